/*
 * Runs blocking Wi-Fi operations: turning the radio on or off, scanning, connecting and forgetting
 * networks. Each wait runs inside a WatchDog.Runnable, and the method returns WatchDog.start's
 * boolean, with every polling loop ending once isRun() turns false. connectToAP registers a
 * supplicant receiver that sets the shared isAuthenticatingError flag. It then calls connectToAP1
 * and polls the connection state until it succeeds, fails or stops running. WiFiListRunnable hands
 * scan results from its broadcast receiver to its caller through fields read after start returns.
 */
package com.dm.NetWork.WiFi.Service.Connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.android.utils.MLog;
import com.dm.NetWork.common.WatchDog;

import java.util.ArrayList;
import java.util.List;

public class WiFiConnectManage {
    private Context context;
    private WifiAdmin mWifiAdmin;

    public WiFiConnectManage(Context context) {
        super();
        this.context = context;
        mWifiAdmin = new WifiAdmin(context);
    }

    /**
     * Returns true at once if Wi-Fi is already on; otherwise it asks WifiAdmin to enable it and
     * checks again every 100 ms. An interruption makes the run return false, and any other exit
     * from the loop makes it return true.
     */
    public boolean openWiFi() {
        if (NetWorkUtils.isWiFiOpen(context)) {
            return true;
        }
        WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
            @Override
            public boolean run() {
                mWifiAdmin.openWifi();
                while (isRun() && !NetWorkUtils.isWiFiOpen(context)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }
        };
        WatchDog mWatchDog = new WatchDog(mRunnable);
        return mWatchDog.start();
    }

    /**
     * Mirror of openWiFi: it disables the radio and polls every 100 ms until NetWorkUtils no
     * longer reports it open or the run stops.
     */
    public boolean closeWiFi() {
        if (!NetWorkUtils.isWiFiOpen(context)) {
            return true;
        }
        WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
            @Override
            public boolean run() {
                mWifiAdmin.closeWifi();
                while (isRun() && NetWorkUtils.isWiFiOpen(context)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }
        };
        WatchDog mWatchDog = new WatchDog(mRunnable);
        return mWatchDog.start();
    }
    
    /**
     * Returns the list the scan broadcast delivered only when start reports true, and null
     * otherwise; the returned list can still be empty.
     */
    public List<ScanResult> getWiFiScanList() {
        WiFiListRunnable mRunnable = new WiFiListRunnable();
        WatchDog mWatchDog = new WatchDog(mRunnable);
        boolean ret = mWatchDog.start();
        if (ret)
            return mRunnable.wifiReceiverList;
        return null;
    }

    /**
     * A failed run gives null. A successful run either filters by device MAC (isFilter true) or
     * passes the list through as it is.
     */
    public List<ScanResult> getWiFiScanListDevice(boolean isFilter) {
        WiFiListRunnable mRunnable = new WiFiListRunnable();
        WatchDog mWatchDog = new WatchDog(mRunnable);
        boolean ret = mWatchDog.start();
        if (ret) {
            if (mRunnable.wifiReceiverList != null) {
                return getWifiSwitchResult(mRunnable.wifiReceiverList, isFilter);
            } else {
                return mRunnable.wifiReceiverList;
            }
        } else {
            return null;
        }
    }

    /**
     * With filtering on, an empty or null result becomes null rather than an empty list, so
     * callers cannot tell "no matching device" from a failed scan.
     */
    private List<ScanResult> getWifiSwitchResult(List<ScanResult> mScanResultList, boolean isFilter) {
        List<ScanResult> mScanResultAccord = null;
        if (isFilter) {
            mScanResultAccord = CompareScanResult(mScanResultList);
            if (mScanResultAccord == null || mScanResultAccord.size() < 1) {
                MLog.i(this, "mScanResultAccord.size()< 1 || mScanResultAccord == null");
                return null;
            }
        } else {
            mScanResultAccord = mScanResultList;
        }
        return mScanResultAccord;
    }

    /**
     * Null or empty input gives null. Otherwise it returns a new list of the entries whose BSSID
     * passes CompareFlag, in scan order.
     */
    private List<ScanResult> CompareScanResult(List<ScanResult> mScanResultList) {
        List<ScanResult> mScanResultAccord = new ArrayList<>();
        if (mScanResultList != null && mScanResultList.size() >= 1) {
            for (int i = 0; i < mScanResultList.size(); i++) {
                ScanResult mScanResult = mScanResultList.get(i);
                if (CompareFlag(mScanResult.BSSID)) {
                    mScanResultAccord.add(mScanResult);
                }
            }
        } else {
            mScanResultAccord = null;
        }
        return mScanResultAccord;
    }

    /**
     * A null BSSID never matches. Otherwise it is a case-insensitive prefix test against
     * CurMacthDevice, so "84:5D:D7:00:11:22" matches the default "84:5d:d7".
     */
    private boolean CompareFlag(String BSSID) {
        if (BSSID != null) {
            return MatchDeviceDefault.isDevice(BSSID);
        }
        return false;
    }
    /**
     * The branch order decides the path. An open network connects with a null password and type 0.
     * A secured network that is remembered uses its saved configuration, so a supplied password is
     * ignored. Only a secured, unremembered network with a password connects with that password
     * and its security type. Any other case, or any call that fails, gives false.
     */
    public boolean connectToAP1(WifiAPData mWifiAPData) {
        if (!mWifiAPData.getSecurity()) {
            // 是否需要权限验证
            boolean ret = mWifiAdmin.Connect(mWifiAPData.getSSID(),null,0);
            if(ret) return true;
        } else if (mWifiAPData.getRemember()) {
            // 是否是配置链接
            boolean ret = mWifiAdmin.connectConfiguration(mWifiAPData.getSSID());
            if(ret) return true;
        } else if (mWifiAPData.getSecurity() && mWifiAPData.getPassword() != null) {
            boolean ret = mWifiAdmin.Connect(mWifiAPData.getSSID(),mWifiAPData.getPassword(),mWifiAPData.getSecuritytype());
            if(ret) return true;
        }
        return false;
    }
    
    /**
     * 注册认证错误广播 有认证错误就抛出异常告知上层认证错误
     */
    private boolean isAuthenticatingError = false;
    /**
     * Clears the flag before registering so an error from an earlier attempt cannot fail this one.
     * A registration failure is swallowed, and the connect loop then relies on state polling
     * alone.
     */
    private void registerReceiver() {
        isAuthenticatingError = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }
    
    /**
     * Resets the flag and swallows the exception thrown when the receiver is not currently
     * registered.
     */
    private void unRegisterReceiver() {
        isAuthenticatingError = false;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }
    
    /**
     * Authentication failure reaches the caller as an exception and not as a false result. The run
     * stores ERROR_AUTHENTICATING in reserve and returns false. handleReserve, given that value,
     * throws a RuntimeException whose message is the enum name.
     */
    public boolean connectToAP(WifiAPData mWifiAPData) throws RuntimeException {
        WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
            @Override
            protected void handleReserve(Object reserve) {
                if (reserve != null) {
                    if (WifiConnectState.ERROR_AUTHENTICATING.equals(reserve)) {
                        Log.d("ym_test", "handleReserve ERROR_AUTHENTICATING");
                        throw new RuntimeException(WifiConnectState.ERROR_AUTHENTICATING.name());
                    }
                }
                
            }
            @Override
            public boolean run() {
                boolean success = false;
                registerReceiver();
                try {
                    boolean ret = connectToAP1(mWifiAPData);
                    WiFiUtils.WiFiConnectState state = WiFiUtils.WiFiConnectState.UNKNOW;
                    WiFiUtils.WiFiConnectState oldWiFiConnectState = WiFiUtils.WiFiConnectState.UNKNOW;
                    if (ret) {
                        // Checks every 200 ms. An authentication error ends the run, and CONNECTED
                        // for the SSID breaks out as success. A state that falls back to UNKNOW
                        // after being known fails, while UNKNOW from the start keeps waiting.
                        while (isRun()) {
                            if (isAuthenticatingError) {
                                MLog.d("WiFiUtils", "isAuthenticatingError = " + isAuthenticatingError);
                                reserve = WifiConnectState.ERROR_AUTHENTICATING;
                                return false;
                            }
                            WiFiUtils.WiFiConnectState newWiFiConnectState = WiFiUtils.getWiFiConnectStateBySSID(context, mWifiAPData.getSSID());
                            if (newWiFiConnectState == WiFiUtils.WiFiConnectState.CONNECTED) {
                                success = true;
                                break;
                            } else if (oldWiFiConnectState != WiFiUtils.WiFiConnectState.UNKNOW && newWiFiConnectState == WiFiUtils.WiFiConnectState.UNKNOW) {
                                return false;
                            }
                            oldWiFiConnectState = newWiFiConnectState;
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                        // Overwrites success with isRun(), so a run that reached CONNECTED reports
                        // true only while the watchdog still counts it as running. If connectToAP1
                        // failed, success stays false.
                        success = isRun();
                    }
                } finally {
                    // Runs on every exit, error returns included, so the supplicant receiver never
                    // stays registered after the run.
                    unRegisterReceiver();
                }
                return success;
            }
        };
        WatchDog mWatchDog = new WatchDog(mRunnable);
        return mWatchDog.start();
    }
    
    private boolean isConnected() {
        return false;
    }
    
    public boolean forgetAp(WifiAPData mWifiAPData) {
        return WiFiUtils.forget(context, mWifiAPData);
    }

    /**
     * Acts only on supplicant state changes. An EXTRA_SUPPLICANT_ERROR of 1, which WifiManager
     * defines as ERROR_AUTHENTICATING, raises the shared flag, and a missing extra reads as -1 and
     * is ignored.
     */
    class WifiReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION
                    .equals(action)) {
                int errorCode = intent.getIntExtra(
                        WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (errorCode == 1) {
                    isAuthenticatingError = true;
                }
            } 
        }
    }

    /**
     * One instance shared by registerReceiver and unRegisterReceiver, so the same object is
     * removed that was added.
     */
    private BroadcastReceiver receiver = new WifiReceiver();
    /**
     * Its two fields are written on the broadcast thread and read by the caller once start
     * returns. isReceivedResult is reset at the start of each run.
     */
    class WiFiListRunnable extends WatchDog.Runnable {
        List<ScanResult> wifiReceiverList = null;
        boolean isReceivedResult = false;
        @Override
        public boolean run() {
            isReceivedResult = false;
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            class WifiReceiver extends BroadcastReceiver {
                @Override
                public void onReceive(Context context, Intent intent) {

                    MLog.d(this, "WifiReceiver intent.getAction() = "
                            + intent.getAction());
                    // The empty-list case is only logged: it still counts as a delivered result,
                    // so the wait ends with an empty list.
                    if (intent.getAction().equals(
                            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                        MLog.e(this, "WifiReceiver SCAN_RESULTS_AVAILABLE_ACTION");
                        List<ScanResult> retList;
                        retList = wifiManager.getScanResults();
                        wifiReceiverList = retList;
                        if (wifiReceiverList.size() <= 0) {
                            MLog.e(this, "WifiReceiver wifiReceiverList.size () = "
                                    + wifiReceiverList.size());
                        }
                        isReceivedResult = true;
                    }
                }
            }

            WifiReceiver wifiReceiver = new WifiReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // Registered before startScan so that a results broadcast arriving right after the
            // scan request is not missed.
            context.registerReceiver(wifiReceiver, mIntentFilter);

            boolean ret = false;
            try {
                // If the system refuses the scan, ret is false, the wait is skipped and the run
                // reports failure.
                ret = wifiManager.startScan();
                // Waits in 100 ms steps, while the scan was accepted and the run is active, until a
                // broadcast has delivered a list. Any exception, interruption included, makes the
                // run report false.
                while (ret && isRun() && (!isReceivedResult || wifiReceiverList == null)) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            } finally {
                try {
                    // Always unregisters, even after an exception, so each run's local receiver is
                    // removed.
                    context.unregisterReceiver(wifiReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }
    }

    /**
     * Same sequence as the instance openWiFi, but it builds its own WifiAdmin from the given
     * context, so it needs no WiFiConnectManage instance.
     */
    public static boolean openWiFi(Context context) {
        final WifiAdmin mWifiAdmin = new WifiAdmin(context);
        if (NetWorkUtils.isWiFiOpen(context)) {
            return true;
        }
        WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
            @Override
            public boolean run() {
                mWifiAdmin.openWifi();
                while (isRun() && !NetWorkUtils.isWiFiOpen(context)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }
        };
        WatchDog mWatchDog = new WatchDog(mRunnable);
        return mWatchDog.start();
    }

    /**
     * Static counterpart of closeWiFi, with its own WifiAdmin built from the given context.
     */
    public static boolean closeWiFi(Context context) {
        final WifiAdmin mWifiAdmin = new WifiAdmin(context);
        if (!NetWorkUtils.isWiFiOpen(context)) {
            return true;
        }
        WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
            @Override
            public boolean run() {
                mWifiAdmin.closeWifi();
                while (isRun() && NetWorkUtils.isWiFiOpen(context)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }
        };
        WatchDog mWatchDog = new WatchDog(mRunnable);
        return mWatchDog.start();
    }
}
