package com.dm.NetWork.WiFi.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Service.Connect.WifiAdmin;
import com.dm.NetWork.WiFi.VO.WifiAPData;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi state and networks as WifiAPData.
 */
public class WiFiUtils {

    public enum WiFiConnectState {
        UNKNOW, CONNECTING, CONNECTED
    }

    /**
     * State of the phone's Wi-Fi link, whatever network it is on.
     */
    public static WiFiConnectState getWiFiConnectState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info == null) {
            return WiFiConnectState.UNKNOW;
        }
        switch (info.getState()) {
            case CONNECTED:
                return WiFiConnectState.CONNECTED;
            case CONNECTING:
                return WiFiConnectState.CONNECTING;
            default:
                return WiFiConnectState.UNKNOW;
        }
    }

    /**
     * State of the link to this SSID; UNKNOW while the phone is on another network.
     */
    public static WiFiConnectState getWiFiConnectStateBySSID(Context context, String ssid) {
        if (ssid == null || !ssid.equals(NetWorkUtils.getGatewaySSID(context))) {
            return WiFiConnectState.UNKNOW;
        }
        return getWiFiConnectState(context);
    }

    /**
     * The strongest access point of this SSID in the phone's last scan, or null.
     */
    public static WifiAPData findDevice(Context context, String ssid) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        for (ScanResult r : wm.getScanResults()) {
            if (r.SSID != null && r.SSID.equals(ssid)) {
                results.add(r);
            }
        }
        WifiAPData best = null;
        for (WifiAPData data : getWifiListData(context, results, true)) {
            if (best == null || data.getScanResult().level > best.getScanResult().level) {
                best = data;
            }
        }
        return best;
    }

    /**
     * Sends the request to join this network (saved one, open one, or with its password).
     */
    public static boolean connect(Context context, WifiAPData data) {
        return new WiFiConnectManage(context).connectToAP1(data);
    }

    public static boolean forget(Context context, WifiAPData data) {
        return new WifiAdmin(context).Forget(data.getSSID());
    }

    /**
     * One WifiAPData per scan result. With withState, each also says whether the phone has the
     * network saved and whether it is on it now.
     */
    public static List<WifiAPData> getWifiListData(Context context, List<ScanResult> results, boolean withState) {
        List<WifiAPData> list = new ArrayList<>();
        if (results == null) {
            return list;
        }
        WifiAdmin admin = withState ? new WifiAdmin(context) : null;
        String current = withState && getWiFiConnectState(context) == WiFiConnectState.CONNECTED
                ? NetWorkUtils.getGatewaySSID(context) : null;
        for (ScanResult r : results) {
            WifiAPData data = new WifiAPData(r, AccessPointUtil.getSecurity(r), WifiManager.calculateSignalLevel(r.level, 4));
            if (withState) {
                data.setRemember(admin.find(r.SSID) != null);
                data.setConnected(r.SSID != null && r.SSID.equals(current));
            }
            list.add(data);
        }
        return list;
    }

    /**
     * True when joining needs no typed password: an open, saved, or already typed-in network.
     */
    public static boolean checkWiFiAPDataPassword(WifiAPData data) {
        return !data.getSecurity() || data.getRemember() || !TextUtils.isEmpty(data.getPassword());
    }
}
