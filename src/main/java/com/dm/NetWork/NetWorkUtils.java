/*
 * Static helpers that read the phone's Wi-Fi and connectivity state through WifiManager and
 * ConnectivityManager, test internet reach with the system ping command, and decide from the
 * gateway BSSID whether the phone is on a device's network. The address, SSID and netmask getters
 * catch every exception and return null on failure, so callers must handle null. isWiFiOpen,
 * isWiFiConnected and getCurWiFiState catch nothing.
 */
package com.dm.NetWork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dm.NetWork.WiFi.Service.Connect.MatchDeviceDefault;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetWorkUtils {

    /**
     * 本地局域网获取本机mac 地址
     */
    public static String getLocalMacAddress(Context context) {
        String macAddress = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 本地局域网获取本机Ip 地址
     */
    public static String getLocalIpAddress(Context context) {
        String ipAddress = null;
        try {
            WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
            // DhcpInfo holds the address as an int with the first octet in the low byte;
            // Formatter.formatIpAddress turns it into dotted text, e.g. 0x0100A8C0 becomes
            // 192.168.0.1.
            ipAddress = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipAddress;
    }

    /**
     * 本地局域网获取网关Mac 地址
     */
    public static String getGatewayMacAddress(Context context) {
        String bssid = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // The access point's BSSID stands in for the gateway MAC; getBSSID() returns null when
            // no network is associated, so null can come back without an exception.
            bssid = info.getBSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bssid;
    }

    /**
     * 本地局域网获取网关Ip 地址
     */
    public static String getGatewayIpAddress(Context context) {
        String ipAddress = null;
        try {
            WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
            // Same byte-order conversion as getLocalIpAddress, applied to the gateway field.
            ipAddress = Formatter.formatIpAddress(dhcpInfo.gateway);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipAddress;
    }

    public static String getGatewaySSID(Context context) {
        String ssid = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            ssid = info.getSSID();
            // getSSID() wraps UTF-8 names in double quotes; removing them lets callers compare
            // against a bare name, as CheckIntenetTask does with curSSID.
            ssid = ssid.replace("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }

    public static String getNetmask(Context context) {
        String ipAddress = null;
        try {
            WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
            // The netmask uses the same byte order, e.g. 0x00FFFFFF becomes 255.255.255.0.
            ipAddress = Formatter.formatIpAddress(dhcpInfo.netmask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipAddress;
    }

    /**
     * 判断wifi是否开启
     */
    public static boolean isWiFiOpen(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 是否连接上无线网络
     */
    public static boolean isWiFiConnected(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        return wifi != null && wifi == NetworkInfo.State.CONNECTED;
    }

    /**
     * 获取当前无线网络状态
     */
    public static NetworkInfo.State getCurWiFiState(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    }

    public static boolean isConnectToInternet() {
        // Goes through the ping command; true only when one echo reply arrives before the 1 s
        // deadline.
        return pingIpAddr("www.baidu.com");
    }

    private static boolean pingHost(String host) {
        boolean status = false;
        InetAddress mInetAddress = null;
        // InetAddress.isReachable tries ICMP or a TCP connection to the echo port and waits up to
        // this 5000 ms; a failed name lookup leaves status false.
        int timeOut = 5 * 1000;
        try {
            mInetAddress = InetAddress.getByName(host);
            status = mInetAddress.isReachable(timeOut);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return status;
    }

    private static final boolean pingIpAddr(String ipAddress) {
        try {
            // One packet (-c 1) with a 1 s overall deadline (-w 1); ping exits with status 0 only
            // when a reply came back.
            Process p = Runtime.getRuntime().exec("ping -c 1 -w 1 " + ipAddress);
            // Blocks the calling thread until ping exits, including name resolution, so callers
            // should not run it on the UI thread.
            int status = p.waitFor();
            if (status == 0) {
                return true;
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
        // A non-zero exit, a failure to start the process or an interrupt all end here as false.
        return false;
    }

    /**
     * 判断是否已经连上设备。
     */
    public static boolean isConnectedAirDevice(Context context) {
        // Three gates in order: Wi-Fi enabled, gateway BSSID recognised by
        // MatchDeviceDefault.isDevice, and WiFiUtils reporting CONNECTED; failing any gate returns
        // false.
        if (isWiFiOpen(context)) {//如果是wifi打开才继续

            String BSSID = getGatewayMacAddress(context);
            if (BSSID != null && compareFlag(BSSID)) {

                WiFiUtils.WiFiConnectState mWiFiConnectState = WiFiUtils.getWiFiConnectState(context);
                if (mWiFiConnectState == WiFiUtils.WiFiConnectState.CONNECTED) {
                    return true;
                }

            }
        }
        return false;
    }

    public static boolean compareFlag(String BSSID) {
        // Null-safe wrapper; the BSSID alone decides whether the network belongs to a device.
        return BSSID != null && MatchDeviceDefault.isDevice(BSSID);
    }
}
