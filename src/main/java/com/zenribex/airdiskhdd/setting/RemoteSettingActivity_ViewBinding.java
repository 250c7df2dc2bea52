/*
 * Connects the @BindView fields of RemoteSettingActivity to the views of its layout and clears
 * them again. The one-argument constructor binds from the activity's window decor view. Each
 * lookup is required, so a missing id or a view of the wrong type throws at bind time, with the
 * field named in the message. unbind sets every field and the target to null, and a second call
 * throws IllegalStateException.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class RemoteSettingActivity_ViewBinding implements Unbinder {
    private RemoteSettingActivity target;

    @UiThread
    public RemoteSettingActivity_ViewBinding(RemoteSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RemoteSettingActivity_ViewBinding(RemoteSettingActivity target, View source) {
        this.target = target;

        target.ib_toogle = Utils.findRequiredViewAsType(source, R.id.ib_toogle, "field 'ib_toogle'", Button.class);
        target.tv_remote_statu = Utils.findRequiredViewAsType(source, R.id.tv_remote_statu, "field 'tv_remote_statu'", TextView.class);
        target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
        target.layout_back = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
        target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RemoteSettingActivity target = this.target;
        // Clearing target first means unbind works once; the views are then released so the
        // activity no longer holds them.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ib_toogle = null;
        target.tv_remote_statu = null;
        target.titlebar_title = null;
        target.layout_back = null;
        target.titlebar_left = null;
    }
}
