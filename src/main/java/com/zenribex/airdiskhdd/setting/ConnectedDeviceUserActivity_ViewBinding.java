/*
 * Binds ConnectedDeviceUserActivity's view fields to views in its layout and routes clicks on the
 * back area to the activity's onClick. The constructor looks up each required view under source
 * and stores it in the target's fields, then attaches a debounced click listener. unbind clears
 * both, and it may succeed only once per binding.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.zenribex.airdiskhdd.R;

public class ConnectedDeviceUserActivity_ViewBinding implements Unbinder {
    private ConnectedDeviceUserActivity target;

    private View layoutBackView;

    @UiThread
    public ConnectedDeviceUserActivity_ViewBinding(ConnectedDeviceUserActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set or the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ConnectedDeviceUserActivity_ViewBinding(final ConnectedDeviceUserActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing under source or the view is not of the
        // given class; the quoted string names the field in that error.
        target.rlRefreshBtn = Utils.findRequiredViewAsType(source, R.id.layout_refresh_scan, "field 'rlRefreshBtn'", RelativeLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'tvTitle'", TextView.class);
        target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", XRefreshView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.device_user_recyclerView, "field 'recyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
        // Kept here so unbind can detach the listener, because the back area is not stored in any
        // field of the activity.
        layoutBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // DebouncingOnClickListener only forwards a click after its debounce check passes,
                // so rapid repeated taps reach onClick once.
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ConnectedDeviceUserActivity target = this.target;
        // target is cleared on the first call, so a second unbind fails here instead of nulling
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlRefreshBtn = null;
        target.tvTitle = null;
        target.titlebar_left = null;
        target.swipeRefresh = null;
        target.recyclerView = null;

        // Removing the listener drops the anonymous listener's reference to the former target.
        layoutBackView.setOnClickListener(null);
        layoutBackView = null;
    }
}
