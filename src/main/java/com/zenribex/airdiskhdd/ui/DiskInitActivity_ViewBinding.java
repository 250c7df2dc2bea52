/*
 * Binds DiskInitActivity's fields to views in its layout and wires the next-step button to the
 * activity's onClick. The constructor finds each required view under the given root. For next_step
 * it also keeps the view itself, so that unbind can remove its click listener. unbind sets every
 * bound field to null, removes that listener, and may run only once.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.CommonWarningTip;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DiskInitActivity_ViewBinding implements Unbinder {
    private DiskInitActivity target;

    /**
     * Held only so that unbind can detach the click listener from the button.
     */
    private View nextStepView;

    @UiThread
    public DiskInitActivity_ViewBinding(DiskInitActivity target) {
        // With no root given, the lookup covers the window's decor view, so the content view must
        // be set first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DiskInitActivity_ViewBinding(DiskInitActivity target, View source) {
        this.target = target;

        target.progress_pb = Utils.findRequiredViewAsType(source, R.id.progress_pb, "field 'progress_pb'", MaterialProgressBar.class);
        target.text_content_llyt = Utils.findRequiredViewAsType(source, R.id.text_content_llyt, "field 'text_content_llyt'", LinearLayout.class);
        // The description names both the field and the method, and is used in the error raised
        // when the view is missing.
        View view = Utils.findRequiredView(source, R.id.next_step, "field 'next_step' and method 'onClick'");
        target.next_step = Utils.castView(view, R.id.next_step, "field 'next_step'", Button.class);
        nextStepView = view;
        // The debouncing listener drops a click that follows another too closely, so a quick
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
               // The listener holds the activity through the captured target, which is why unbind
               // must remove it.
               target.onClick(p0);
            }
        });
        target.titler_tv = Utils.findRequiredViewAsType(source, R.id.titler_tv, "field 'titler_tv'", TextView.class);
        target.content_titler_tv = Utils.findRequiredViewAsType(source, R.id.content_titler_tv, "field 'content_titler_tv'", TextView.class);
        target.content_text_tv = Utils.findRequiredViewAsType(source, R.id.content_text_tv, "field 'content_text_tv'", TextView.class);
        target.warningTip = Utils.findRequiredViewAsType(source, R.id.disk_init_warning_tip, "field 'warningTip'", CommonWarningTip.class);
        target.ivErrorSend = Utils.findRequiredViewAsType(source,R.id.iv_error_send,"field 'ivErrorSend'",ImageView.class);
        target.titleBackBtn = Utils.findRequiredViewAsType(source,R.id.layout_back,"field 'titleBackBtn'",FrameLayout.class);
        target.titleName = Utils.findRequiredViewAsType(source,R.id.titlebar_title,"field 'titleName'",TextView.class);
        target.mainTip = Utils.findRequiredViewAsType(source,R.id.iv_disk_init_main_tip,"field 'mainTip'",ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiskInitActivity target = this.target;
        // Only one unbind is allowed. target is cleared before the fields, so a second call fails
        // at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progress_pb = null;
        target.text_content_llyt = null;
        target.next_step = null;
        target.titler_tv = null;
        target.content_titler_tv = null;
        target.content_text_tv = null;
        target.warningTip = null;
        target.ivErrorSend = null;
        target.titleBackBtn = null;
        target.titleName = null;
        target.mainTip = null;

        // Without this, the button would keep calling onClick on the activity after the fields are
        // cleared.
        nextStepView.setOnClickListener(null);
        nextStepView = null;
    }
}
