/*
 * Binds DeviceInfoActivity's annotated view fields to the views in its layout, and clears them
 * again in unbind. Only fields are bound here: no click listeners are attached, and the six
 * hand-found text views of the activity are left untouched.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
    private DeviceInfoActivity target;

    @UiThread
    public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set for the required lookups to succeed.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another class; the
        // quoted text names the field in that message.
        target.llyt_wifi_info = Utils.findRequiredViewAsType(source, R.id.llyt_wifi_info, "field 'llyt_wifi_info'", LinearLayout.class);
        target.llyt_subwifi_info = Utils.findRequiredViewAsType(source, R.id.llyt_subwifi_info, "field 'llyt_subwifi_info'", LinearLayout.class);
        target.llyt_wiredless_info = Utils.findRequiredViewAsType(source, R.id.llyt_wiredless_info, "field 'llyt_wiredless_info'", LinearLayout.class);
        target.llyt_wired_info = Utils.findRequiredViewAsType(source, R.id.llyt_wired_info, "field 'llyt_wired_info'", LinearLayout.class);
        target.rlyt_speed_info = Utils.findRequiredViewAsType(source, R.id.rlyt_speed_info, "field 'rlyt_speed_info'", RelativeLayout.class);
        target.tv_wired_ip = Utils.findRequiredViewAsType(source, R.id.tv_wired_ip, "field 'tv_wired_ip'", TextView.class);
        target.tv_wired_gateway = Utils.findRequiredViewAsType(source, R.id.tv_wired_gateway, "field 'tv_wired_gateway'", TextView.class);
        target.tv_wired_mac = Utils.findRequiredViewAsType(source, R.id.tv_wired_mac, "field 'tv_wired_mac'", TextView.class);
        target.tvBCCode = Utils.findRequiredViewAsType(source, R.id.tv_bc_code, "field 'tvBCCode'", TextView.class);
        // The copy button is only stored here. Its click listener is attached by the activity's
        // initViews.
        target.tvBCCopyBtn = Utils.findRequiredViewAsType(source, R.id.tv_bc_code_copy_btn, "field 'tvBCCopyBtn'", TextView.class);
        target.tvDeviceConnectInfo = Utils.findRequiredViewAsType(source, R.id.tv_device_connect_info, "field 'tvDeviceConnectInfo'", TextView.class);
        target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.text_speed, "field 'tvSpeed'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceInfoActivity target = this.target;
        // target is cleared on the first call, so unbinding a second time fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field keeps the activity from holding views after unbind; any later
        // use of them throws a NullPointerException.
        target.llyt_wifi_info = null;
        target.llyt_subwifi_info = null;
        target.llyt_wiredless_info = null;
        target.llyt_wired_info = null;
        target.rlyt_speed_info = null;
        target.tv_wired_ip = null;
        target.tv_wired_gateway = null;
        target.tv_wired_mac = null;
        target.tvBCCode = null;
        target.tvBCCopyBtn = null;
        target.tvDeviceConnectInfo = null;
        target.tvSpeed = null;
    }
}
