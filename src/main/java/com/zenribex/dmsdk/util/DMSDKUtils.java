package com.zenribex.dmsdk.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class DMSDKUtils {

    private static final AtomicInteger sUid = new AtomicInteger(0);

    /**
     * Task uids are unique within the process and always positive.
     */
    public static int generateUid() {
        return sUid.updateAndGet(i -> i == Integer.MAX_VALUE ? 1 : i + 1);
    }

    public static boolean isKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Broadcast address of the Wi-Fi network from the DHCP lease: (ip & netmask) | ~netmask. The
     * lease ints hold the address bytes lowest first.
     */
    public static String getBroadcastAddress(Context context) throws IOException {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp == null) {
            throw new IOException("no DHCP information");
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads).getHostAddress();
    }
}
