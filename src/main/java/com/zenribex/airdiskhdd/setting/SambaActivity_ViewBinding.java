/*
 * Binds SambaActivity's title bar, switch button, user-name text and server-info panel by resource
 * id, and routes clicks on the back layout to the activity's onClick. unbind undoes all of this
 * and may be called only once.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class SambaActivity_ViewBinding implements Unbinder {
    private SambaActivity target;

    /**
     * Holds the back layout so that unbind can remove its click listener.
     */
    private View view2131296726;

    @UiThread
    public SambaActivity_ViewBinding(SambaActivity target) {
        // Uses the window's decor view as the root for the id lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SambaActivity_ViewBinding(final SambaActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an exception naming the field if the id is missing or
        // the view has another type.
        target.switchBtn = Utils.findRequiredViewAsType(source, R.id.samba_setting_switch_btn, "field 'switchBtn'", Button.class);
        target.tv_samba_username = Utils.findRequiredViewAsType(source, R.id.tv_samba_username, "field 'tv_samba_username'", TextView.class);
        target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
        target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
        target.llyt_server_info = Utils.findRequiredViewAsType(source, R.id.llyt_server_info, "field 'llyt_server_info'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
        view2131296726 = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so one
        // tap does not call finish several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SambaActivity target = this.target;
        // A second call throws, because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.switchBtn = null;
        target.tv_samba_username = null;
        target.titlebar_left = null;
        target.titlebar_title = null;
        target.llyt_server_info = null;

        view2131296726.setOnClickListener(null);
        view2131296726 = null;
    }
}
