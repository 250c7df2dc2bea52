/*
 * Binds views from a DiskFixActivity layout to that activity's fields, and clears them again
 * later. The constructor finds each view by id under the given root and casts it to the field's
 * type. unbind() sets the same fields to null and may be called only once per binding.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.CommonWarningTip;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DiskFixActivity_ViewBinding implements Unbinder {
    private DiskFixActivity target;

    @UiThread
    public DiskFixActivity_ViewBinding(DiskFixActivity target) {
        // With no root given, the search covers the whole window's decor view, so the content view
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DiskFixActivity_ViewBinding(DiskFixActivity target, View source) {
        this.target = target;

        target.progress_pb = Utils.findRequiredViewAsType(source, R.id.progress_pb, "field 'progress_pb'", MaterialProgressBar.class);
        target.iv_fix_icon = Utils.findRequiredViewAsType(source, R.id.iv_fix_icon, "field 'iv_fix_icon'", ImageView.class);
        target.tv_fix_disk_name = Utils.findRequiredViewAsType(source, R.id.tv_fix_disk_name, "field 'tv_fix_disk_name'", TextView.class);
        target.warningTip = Utils.findRequiredViewAsType(source, R.id.disk_fix_warning_tip, "field 'warningTip'", CommonWarningTip.class);
        target.ivErrorSend = Utils.findRequiredViewAsType(source,R.id.iv_error_send,"field 'ivErrorSend'",ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiskFixActivity target = this.target;
        // A second unbind() throws instead of doing nothing. Clearing target straight after this
        // check marks the binding as spent.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progress_pb = null;
        target.iv_fix_icon = null;
        target.tv_fix_disk_name = null;
        target.warningTip = null;
        target.ivErrorSend = null;
    }
}
