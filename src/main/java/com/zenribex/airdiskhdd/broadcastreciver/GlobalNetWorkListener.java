/*
 * Tracks Wi-Fi connection state from system broadcasts and publishes connect and disconnect events
 * on RxBus. A static AtomicBoolean, seeded from NetHelper.isWifi when the class loads, holds the
 * last known state and is shared by all instances. onReceive publishes only when a broadcast
 * changes that state, so repeated CONNECTED or DISCONNECTED broadcasts yield one event.
 */
package com.zenribex.airdiskhdd.broadcastreciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.event.NetWorkStatuEvent;
import com.zenribex.airdiskhdd.utils.NetHelper;
import com.zenribex.dmsdk.RxBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class GlobalNetWorkListener extends BroadcastReceiver {

    public static AtomicBoolean connected = new AtomicBoolean(false);

    static {
        connected.set(NetHelper.isWifi(BrothersApplication.getInstance()));
    }

    public static void initWifiStatu() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.net.wifi.STATE_CHANGE")) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                // Example: flag false, CONNECTED arrives: flag becomes true, event sent; a repeat
                // CONNECTED finds true and sends nothing.
                if (connected.compareAndSet(false, true)) {
                    handleOutConnected(context);
                }
            } else if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                if (connected.compareAndSet(true, false)) {
                    handleOutDisConnected();
                }
            }
        }
    }

    public void handleOutConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wifiManager != null;
        WifiInfo wifiInfo =  wifiManager.getConnectionInfo();
        // Android wraps a UTF-8 SSID in double quotes; removing them yields the bare name for the
        // event.
        String ssid = wifiInfo.getSSID().replaceAll("\"", "");
        RxBus.getDefault().send(new NetWorkStatuEvent(NetWorkStatuEvent.Statu.CONNECTED, ssid));
    }

    public void handleOutDisConnected() {
        // Cleared before the event is sent, so listeners already see it as null.
        BaseValue.dmota = null;
        RxBus.getDefault().send(new NetWorkStatuEvent(NetWorkStatuEvent.Statu.DISCONNECTED));
    }
}
