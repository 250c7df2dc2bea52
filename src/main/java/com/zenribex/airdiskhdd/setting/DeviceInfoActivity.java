/*
 * Shows a device's network details: its own Wi-Fi, a remote access point it may join, its wired
 * link, the current connection mode and a stored code with a copy button. On each onResume the
 * presenter is asked for Wi-Fi status, wireless info and wired info. It answers through the public
 * on* callbacks, which fill the text views or hide sections the device does not support. The
 * connection mode comes from the static BaseValue.deviceConnectInfo, and the stored code is read
 * from DMDeviceDB by the static BaseValue.mac.
 */
package com.zenribex.airdiskhdd.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.model.ExtNetWorkDisable;
import com.zenribex.airdiskhdd.present.DeviceInfoActivityP;
import com.zenribex.dmsdk.model.DMNetWorkInfo;
import com.zenribex.dmsdk.model.DMRemoteAP;
import com.zenribex.dmsdk.model.DMWifiSetting;
import com.zenribex.dmsdk.model.WiredInfo;
import com.orhanobut.logger.Logger;

import me.yokeyword.fragmentation.SupportActivity;

public class DeviceInfoActivity extends SupportActivity<DeviceInfoActivityP> implements View.OnClickListener {
    /**
     * These six are looked up by hand in initViews rather than bound, so they stay null until
     * initData has run.
     */
    private TextView wifi_ssid, wifi_ip, wifi_mac, net_ssid, net_ip, net_mac;
    @BindView(R.id.llyt_wifi_info)
    LinearLayout llyt_wifi_info;
    @BindView(R.id.llyt_subwifi_info)
    LinearLayout llyt_subwifi_info;
    @BindView(R.id.llyt_wiredless_info)
    LinearLayout llyt_wiredless_info;
    @BindView(R.id.llyt_wired_info)
    LinearLayout llyt_wired_info;
    @BindView(R.id.rlyt_speed_info)
    RelativeLayout rlyt_speed_info;
    @BindView(R.id.tv_wired_ip)
    TextView tv_wired_ip;
    @BindView(R.id.tv_wired_gateway)
    TextView tv_wired_gateway;
    @BindView(R.id.tv_wired_mac)
    TextView tv_wired_mac;
    @BindView(R.id.tv_bc_code)
    TextView tvBCCode;
    @BindView(R.id.tv_bc_code_copy_btn)
    TextView tvBCCopyBtn;
    @BindView(R.id.tv_device_connect_info)
    TextView tvDeviceConnectInfo;
    @BindView(R.id.text_speed)
    TextView tvSpeed;


    private void initViews() {

        TextView mTitle = (TextView) findViewById(R.id.titlebar_title);
        mTitle.setText(R.string.DM_Device_Info);
        FrameLayout layout = (FrameLayout) findViewById(R.id.layout_back);
        ImageView back = (ImageView) findViewById(R.id.titlebar_left);
        back.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        layout.setOnClickListener(this);
        tvBCCopyBtn.setOnClickListener(this);
        wifi_ssid = (TextView) findViewById(R.id.text_wifi_ssid);
        wifi_ip = (TextView) findViewById(R.id.text_wifi_ip);
        wifi_mac = (TextView) findViewById(R.id.text_wifi_mac);
        net_ssid = (TextView) findViewById(R.id.text_remote_ssid);
        net_ip = (TextView) findViewById(R.id.text_remote_ip);
        net_mac = (TextView) findViewById(R.id.text_remote_mac);

        String infoStr = "";
        Logger.d("DeviceConnectInfo : " + BaseValue.deviceConnectInfo);
        // Maps the static connection code to a label: 0 is P2P, 1 relay, 2 LAN and 255 the literal
        // "Not connected". Any other value, for example 7, falls back to the LAN label.
        switch (BaseValue.deviceConnectInfo) {
            case 0:
                infoStr = getString(R.string.DM_App_Device_Connection_Mode_P2p);
                break;
            case 1:
                infoStr = getString(R.string.DM_App_Device_Connection_Mode_Relay);
                break;
            case 2:
                infoStr = getString(R.string.DM_App_Device_Connection_Mode_Lan);
                break;
            case 255:
                infoStr = "Not connected";
                break;
            default:
                infoStr = getString(R.string.DM_App_Device_Connection_Mode_Lan);
                break;
        }
        tvDeviceConnectInfo.setText(infoStr);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so all panels are refreshed each time. The
        // presenter reports back through the callbacks below, and it may call each one again.
        getP().getDeviceWifiStatu();

        getP().getWiredlessInfo();
        getP().getWiredInfo();

        setBCCode();

    }


    public void onNotSupportWifiFunction() {
        llyt_subwifi_info.setVisibility(View.GONE);
    }

    public void onNotSupportWiredlessFunction() {
        llyt_wiredless_info.setVisibility(View.GONE);
        // The outer Wi-Fi panel is hidden only if its Wi-Fi sub-panel is already gone, so callback
        // order matters. If onNotSupportWifiFunction arrives first, both sub-panels and the outer
        // panel end up hidden; in the reverse order the outer panel stays visible.
        if (llyt_subwifi_info.getVisibility() == View.GONE) {
            llyt_wifi_info.setVisibility(View.GONE);
        }
    }

    public void onNotSupportWiredFunction() {
        llyt_wired_info.setVisibility(View.GONE);
    }

    public void onGetDeviceWifiStatu(DMWifiSetting wifi) {
        // Shows both the sub-panel and the outer panel again, undoing any hiding from earlier
        // not-supported callbacks.
        llyt_subwifi_info.setVisibility(View.VISIBLE);
        llyt_wifi_info.setVisibility(View.VISIBLE);
        if (null != wifi) {
            wifi_ssid.setText(wifi.getSsid());
            wifi_ip.setText(wifi.getIp());
            wifi_mac.setText(wifi.getMac());
        } else {
            wifi_ssid.setText(R.string.DM_Sidebar_Unconnect);
            wifi_ip.setText("0.0.0.0");
            wifi_mac.setText("----");
        }
    }


    public void onSetWiredLessNetWorkInfo(DMNetWorkInfo mDMNetWorkInfo) {

        llyt_wiredless_info.setVisibility(View.VISIBLE);
        llyt_wifi_info.setVisibility(View.VISIBLE);
        if (mDMNetWorkInfo != null) {
            // A connected remote AP shows its own SSID, IP and MAC. A disconnected one shows the
            // disconnect label with placeholder values.
            if (mDMNetWorkInfo instanceof DMRemoteAP) {
                DMRemoteAP remoteAP = (DMRemoteAP) mDMNetWorkInfo;
                if (remoteAP.getIsConnect()) {
                    net_ssid.setText(remoteAP.getSsid());
                    net_ip.setText(remoteAP.getIp());
                    net_mac.setText(remoteAP.getMac());
                } else {
                    net_ssid.setText(getString(R.string.DM_Device_Connecting_Disconnect));
                    net_ip.setText("0.0.0.0");
                    net_mac.setText("----");
                }
            } else if (mDMNetWorkInfo instanceof ExtNetWorkDisable) {
                net_ssid.setText(getString(R.string.DM_SetUI_Device_Wireless_Closed));
                net_ip.setText("0.0.0.0");
                net_mac.setText("----");
            }

        } else {
            net_ssid.setText(getString(R.string.DM_Device_Connecting_Disconnect));
            net_ip.setText("0.0.0.0");
            net_mac.setText("----");
        }


    }


    public void onSetWiredNetWorkInfo(WiredInfo mWiredInfo) {
        llyt_wired_info.setVisibility(View.VISIBLE);
        if (mWiredInfo != null) {
            tv_wired_mac.setText(mWiredInfo.mac);
            tv_wired_ip.setText(mWiredInfo.ip);
            tv_wired_gateway.setText(mWiredInfo.gateway);

            // A speed of zero or below hides the speed row. For example, a speed of 100 shows the
            // row with "100Mbps".
            if (mWiredInfo.speed <= 0) {
                rlyt_speed_info.setVisibility(View.GONE);
            } else {
                rlyt_speed_info.setVisibility(View.VISIBLE);
                tvSpeed.setText(mWiredInfo.speed + "Mbps");
            }
        } else {
            // On null input the speed row keeps whatever visibility it already had.
            tv_wired_mac.setText("----");
            tv_wired_ip.setText("0.0.0.0");
            tv_wired_gateway.setText("0.0.0.0");
        }
    }

    private void setBCCode() {

        // A missing row for this MAC and a row with an empty code both show "-".
        DMDeviceDBBean bean = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);

        if (bean != null) {
            if (TextUtils.isEmpty(bean.bcCode)) {
                tvBCCode.setText("-");
            } else {
                tvBCCode.setText(bean.bcCode);
            }
        } else {
            tvBCCode.setText("-");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_bc_code_copy_btn:
                // Copies the text currently shown in the code view to the clipboard as plain text,
                // then shows a short toast; an empty view copies nothing.
                if (!TextUtils.isEmpty(tvBCCode.getText().toString())) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData mClipData = ClipData.newPlainText("Label", tvBCCode.getText().toString());
                    cm.setPrimaryClip(mClipData);

                    Toast.makeText(DeviceInfoActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // initViews attaches a listener to tvBCCopyBtn and writes to tvDeviceConnectInfo, so those
        // bound fields must be set before this runs.
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_info;
    }

    @Override
    public DeviceInfoActivityP newP() {
        // The presenter created here is the one getP returns in onResume.
        return new DeviceInfoActivityP();
    }
}
