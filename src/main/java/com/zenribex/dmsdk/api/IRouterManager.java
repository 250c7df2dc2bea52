/*
 * Router-side calls that return an int result code or a model object. They cover client status,
 * the remote access point list (forget one, add a hidden one), the device's remote AP and Wi-Fi
 * settings, and read-only connect mode, power and wired-link status.
 */
package com.zenribex.dmsdk.api;

import com.zenribex.dmsdk.model.ConnectMode;
import com.zenribex.dmsdk.model.DMAP;
import com.zenribex.dmsdk.model.DMPower;
import com.zenribex.dmsdk.model.DMRemoteAP;
import com.zenribex.dmsdk.model.DMWifiSetting;
import com.zenribex.dmsdk.model.WiredInfo;

import java.util.List;

public interface IRouterManager {
    int getClientStatus();

    int setClientStatus(boolean status);

    List<DMAP> getRemoteAPList();

    int forgetRemoteAp(String ssid, String bssid);

    int addHiddenAP(String ssid, String password);

    DMRemoteAP getDeviceRemoteAPInfo();

    int setDeviceRemoteAP(DMRemoteAP remoteAp);

    DMWifiSetting getDeviceWifiSettingInfo();

    int setDeviceWifiSetting(DMWifiSetting wifisetting);

    ConnectMode getConnectMode();

    DMPower getPowerInfo();

    WiredInfo getWiredInfo();
}
