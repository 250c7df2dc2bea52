/*
 * Answers network questions from the active network that ConnectivityManager reports, and finds
 * the phone's IPv4 address. The three boolean checks share activeInfo, and getIPAddress uses
 * isWifi to choose between WifiManager's address and a scan of network interfaces.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The phone's network state as ConnectivityManager and WifiManager report it.
 */
public class NetHelper {

    /**
     * A null context or a missing service gives null, which makes every check below return false.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        // The network must be connected, not only present, and of Wi-Fi type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The Wi-Fi address when on Wi-Fi, else the first IPv4 address of a non-loopback interface.
     */
    public static String getIPAddress(Context context) throws SocketException {
        // The Wi-Fi path is tried first; a zero address or a missing WifiManager falls through to
        // the interface scan.
        if (isWifi(context)) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
            if (wi != null && wi.getIpAddress() != 0) {
                int ip = wi.getIpAddress();
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
            }
        }
        // Takes the first non-loopback IPv4 address in the order the interfaces and their
        // addresses are listed; IPv6 addresses are skipped.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                    return addr.getHostAddress();
                }
            }
        }
        // Null when no interface has such an address.
        return null;
    }
}
