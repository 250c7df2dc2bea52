/*
 * Runs a polling worker thread that waits for the phone to leave the Wi-Fi named curSSID and
 * rejoin it, then waits until DMSdk reports the device on a remote AP whose SSID equals
 * connectRemoteAp's, and reports success to the listener. The constructor only builds the thread
 * through check(); start() runs it, and stop() interrupts it and drops the reference, after which
 * start() does nothing. Each loop pass handles one CheckState and then sleeps 500 ms. Here the
 * listener is only ever called with (true, CONNECTED).
 */
package com.dm.NetWork;

import android.content.Context;
import android.util.Log;

import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.android.utils.MLog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMRemoteAP;

import java.io.IOException;

/*
 * 1判断当前是否是认证的wIFi,否切换到认证wifi；
 * 2判断设备是否已连接到认证的远程AP。
 */
public class CheckIntenetTask {


    private CheckIntenetTaskListener checkIntenetTaskListener;
    /**
     * Network the phone must leave and then return to; compared with the quote-stripped name from
     * NetWorkUtils.getGatewaySSID.
     */
    private String curSSID;
    /**
     * Target remote AP; only its SSID is compared, and it must be non-null because getSsid() is
     * called on it.
     */
    private DMRemoteAP connectRemoteAp;
    private Context context;

    public CheckIntenetTask(Context mContext, String curSSID, DMRemoteAP connectRemoteAp, CheckIntenetTaskListener listener) {
        this.context = mContext;
        this.curSSID = curSSID;
        this.connectRemoteAp = connectRemoteAp;
        this.checkIntenetTaskListener = listener;
        // Only creates the thread; nothing runs until start().
        check();
    }

    private boolean check() {
        checkConnectThread = new Thread() {
            private static final String TAG = "checkConnectThread";
            // Loop flag for run(); cleared after a successful checkRemoteAP and by interrupt().
            private boolean isRun;

            /**
             * 判断设备当前的远程AP是否为目标AP，获取不到时抛出IOException。
             */
            private boolean isConnectedRemoteAP(DMRemoteAP connectRemoteAp) throws IOException {
                DMRemoteAP mRemoteAP = DMSdk.getInstance().getDeviceRemoteAPInfo();
                if (mRemoteAP == null) {
                    throw new IOException();
                }
                return mRemoteAP.getSsid().equals(connectRemoteAp.getSsid());
            }

            /**
             * 远程AP匹配时通知连接成功并结束检测。
             */
            private boolean checkRemoteAP() throws IOException {
                if (isConnectedRemoteAP(connectRemoteAp)) {
                    try {
                        // The 4 s wait comes after the match and before reporting; an interrupt
                        // here returns false without notifying, and interrupt() has already
                        // cleared isRun, so the loop ends.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return false;
                    }
                    if (checkIntenetTaskListener != null) checkIntenetTaskListener.onResult(true, Detail.CONNECTED);
                    isRun = false;
                    return true;
                }
                return false;
            }

            @Override
            public void run() {
                // Starts expecting the phone to leave curSSID first.
                CheckState mCheckState = CheckState.ToDisconnect;
                isRun = true;
                WiFiConnectManage mWiFiConnectManage = new WiFiConnectManage(context);
                while (isRun) {
                    /**
                     * 获取当前连接的wifi名
                     */
                    final String ssid = NetWorkUtils.getGatewaySSID(context);
                    Log.d(TAG, "mCheckState = " + mCheckState);
                    Log.d(TAG, "ssid = " + ssid + "; curSSID = " + curSSID);
                    // A null SSID, meaning getGatewaySSID failed, keeps waiting; only a different
                    // non-null name moves on.
                    if (mCheckState == CheckState.ToDisconnect && ssid != null && !ssid.equals(curSSID)) {
                        mCheckState = CheckState.DisConnected;
                    } else if (mCheckState == CheckState.DisConnected) {
                        //如果检测到有与连接的wifi名一致则连接
                        WifiAPData mWifiAPData = WiFiUtils.findDevice(context, curSSID);
                        Log.d(TAG, "mWifiAPData = " + mWifiAPData);
                        if (mWifiAPData != null) {

                            WiFiUtils.WiFiConnectState mWiFiConnectState = WiFiUtils.getWiFiConnectStateBySSID(context, curSSID);
                            Log.d(TAG, "mWiFiConnectState = " + mWiFiConnectState);
                            // Already on curSSID: wait 2 s, then check the remote AP; an
                            // IOException, meaning no AP info yet, gets one retry after another 2
                            // s. State is Connected either way, so later passes keep polling.
                            if (mWiFiConnectState == WiFiUtils.WiFiConnectState.CONNECTED) {
                                mCheckState = CheckState.Connected;
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    checkRemoteAP();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        checkRemoteAP();
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            } else {
                                // Only sends the request; the next pass sees the outcome through
                                // getWiFiConnectStateBySSID.
                                boolean ret = WiFiUtils.connect(context, mWifiAPData);
                                if (ret) {
                                    Log.d(TAG, "请求连接发送成功 = " + mWifiAPData.getSSID());
                                } else {
                                    Log.d(TAG, "请求连接发送失败 = " + mWifiAPData.getSSID());
                                }


                            }
                        }
                    } else if (mCheckState == CheckState.Connected) {
                        try {
                            // Polled each pass until the remote AP matches; an IOException is
                            // logged and the next pass retries.
                            checkRemoteAP();
                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                    }

                    /**
                     * 检查设备的远程AP是否已是目标AP
                     */
                    if (mCheckState == CheckState.ToDisconnect) {
                        DMRemoteAP mRemoteAP = DMSdk.getInstance().getDeviceRemoteAPInfo();
                        if (mRemoteAP != null) {
                            MLog.d(this, "" + mRemoteAP);
                            if (connectRemoteAp.getSsid().equals(mRemoteAP.getSsid())) {
                                try {
                                    Thread.sleep(4000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                if (checkIntenetTaskListener != null) checkIntenetTaskListener.onResult(true, Detail.CONNECTED);
                                return;
                            }
                        }
                    }
                    try {
                        // An interrupt here is only logged; the while test then sees isRun already
                        // cleared by interrupt().
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isRun = false;
                // The thread was built without a Runnable, so super.run() has nothing to call.
                super.run();
            }

            // Overrides Thread.interrupt() (Thread.destroy() is gone from the JVM), so stop()
            // reaches this through the plain Thread reference.
            public void interrupt() {
                // isRun is cleared before super.interrupt(), so a pass woken from sleep by the
                // interrupt finds the flag already false.
                try {
                    isRun = false;
                    super.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return false;
    }

    /**
     * Set once by check(); null after stop().
     */
    private Thread checkConnectThread;

    public void start() {
        // A Thread can start only once; a second start() before stop() throws
        // IllegalThreadStateException.
        if (checkConnectThread != null)
            checkConnectThread.start();
    }

    public void stop() {
        if (checkConnectThread != null) {
            checkConnectThread.interrupt();
            // Later start() and stop() calls become no-ops; the interrupted thread leaves its loop
            // at the next isRun check.
            checkConnectThread = null;
        }
    }


    // 认证信息状态
    public enum Detail {
        CONNECTED,
        ERROR_TIMEOUT,
        ERROR_PASSWORD,
    }

    public interface CheckIntenetTaskListener {
        /**
         * Invoked on the worker thread, not on the thread that called start().
         */
        void onResult(boolean isSuccess, Detail detail);
    }

    /**
     * Progress order: ToDisconnect, then DisConnected, then Connected; the state never moves
     * backwards.
     */
    private enum CheckState {
        ToDisconnect,
        DisConnected,
        Connected,
    }

}
