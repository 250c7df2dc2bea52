/*
 * Connects to one Wi-Fi access point in the background and reports the outcome through a listener.
 * The work runs in doInBackground: if Wi-Fi is off it is switched on, then
 * WiFiConnectManage.connectToAP is tried up to maxScanCount times, and an authentication failure
 * stops the attempts early. The optional dialog is shown before the work starts and dismissed
 * after the listener has been called. destory clears isRun, which is checked only between
 * attempts.
 */
package com.dm.NetWork.WiFi.ScanDevice;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Service.Connect.WifiConnectState;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.android.utils.MLog;

public class ConnectToAPAsyncTask extends AsyncTask<WifiAPData, Boolean, Object> {
    private boolean isRun;
    private int scanCount;
    /**
     * Pause in milliseconds after switching Wi-Fi on, before the first connect attempt.
     */
    private int delayTime = 500;
    private Thread delayShowThread;
    /**
     * Number of failed attempts allowed before giving up: with 2, two plain failures move
     * scanCount from 0 to 1 to 2 and end the loop.
     */
    private int maxScanCount = 2;
    private Dialog mProgressDialog;
    Context context;
    WiFiConnectManage mWiFiConnectManage;
    ConnectToAPAsyncTaskListener mConnectToAPAsyncTaskListener;

    /**
     * Null means showDialog and dismissDialog do nothing.
     */
    private Dialog dialog;

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public ConnectToAPAsyncTask(Context context, ConnectToAPAsyncTaskListener mConnectToAPAsyncTaskListener) {
        this(context, mConnectToAPAsyncTaskListener, null);

    }

    public ConnectToAPAsyncTask(Context context, ConnectToAPAsyncTaskListener mConnectToAPAsyncTaskListener, Dialog dialog) {
        super();
        this.context = context;
        mWiFiConnectManage = new WiFiConnectManage(context);
        this.mConnectToAPAsyncTaskListener = mConnectToAPAsyncTaskListener;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        // Calls onProgressUpdate directly instead of publishProgress, so the dialog is shown on
        // the thread that called execute, before doInBackground begins.
        onProgressUpdate(true);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Boolean... values) {
        // Only the first value counts: true shows the dialog and false dismisses it. An empty
        // array would throw.
        boolean isShow = values[0];
        if (isShow) {
            showDialog();
        } else {
            dismissDialog();
        }
        super.onProgressUpdate(values);
    }

    private void showDialog() {
        // The null and isShowing checks make repeated show calls harmless, and dismissDialog does
        // the same for dismiss.
        if (getDialog() != null) {
            if (!getDialog().isShowing()) {
                getDialog().show();
            }
        }
    }

    private void dismissDialog() {
        if (getDialog() != null) {
            if (getDialog().isShowing()) {
                getDialog().dismiss();
            }
        }
    }

    @Override
    protected Object doInBackground(WifiAPData... params) {
        MLog.d(this, "ConnectToAPAsyncTask ");
        WifiAPData mWifiAPData = null;
        // With no parameter, mWifiAPData stays null and is passed to connectToAP as it is.
        if (params != null && params.length > 0) {
            mWifiAPData = params[0];
        }
        isRun = true;
        scanCount = 0;
        WifiConnectState mWifiConnectState = null;
        boolean ret = false;
        //先打开wifi
        if (!NetWorkUtils.isWiFiOpen(context)) {
            // If Wi-Fi cannot be switched on, the task returns the error enum instead of a Boolean
            // and the listener is never called.
            if (!mWiFiConnectManage.openWiFi()) {
                onProgressUpdate(false);
                return ConnectErrorType.ERROR_NOTOPENWIFI;
            } else {
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        //开始连接到设备
        while (scanCount < maxScanCount && isRun) {
            // A RuntimeException leaves ret false. Only a message equal to the name
            // ERROR_AUTHENTICATING is recognised; any other message is counted as an ordinary
            // failed attempt.
            try {
                ret = mWiFiConnectManage.connectToAP(mWifiAPData);
            } catch (RuntimeException e) {
                if (e.getMessage() != null) {

                    if (WifiConnectState.ERROR_AUTHENTICATING.name().equals(e.getMessage())) {
                        mWifiConnectState = WifiConnectState.ERROR_AUTHENTICATING;
                    }
                }
            }

            if (ret) {
                ///成功之后，跳出循环
                break;
            } else {
                // An authentication failure ends the loop at once, without using the remaining
                // attempts. The saved network is forgotten and the data cleared so the user must
                // enter a new password. ret keeps the failed connect result.
                if (mWifiConnectState != null && mWifiConnectState == WifiConnectState.ERROR_AUTHENTICATING) {
                    //表示密码不对 ，忘记次WIFI的配置信息，然好用户设置新的密码
                    mWiFiConnectManage.forgetAp(mWifiAPData);
                    mWifiAPData.setRemember(false);
                    mWifiAPData.setConnected(false);
                    mWifiAPData.setSecurity(true);
                    mWifiAPData.setPassword(null);
                    break;
                } else {
                    scanCount++;
                }
            }

        }
        // fall back to the two-argument callback when the three-argument one does not handle the result
        if (mConnectToAPAsyncTaskListener != null) {
            // A true return from the three-argument callback means it handled the result, so the
            // two-argument one is skipped.
            if (!mConnectToAPAsyncTaskListener.onResult(ret, mWifiAPData, mWifiConnectState)) {
                mConnectToAPAsyncTaskListener.onResult(ret, mWifiAPData);
            }
        }
        // The dialog is dismissed only after the listener has returned.
        onProgressUpdate(false);
        // Autoboxed to Boolean, so the result is either a Boolean or a ConnectErrorType.
        return ret;
    }


    /**
     * A connectToAP call already running still finishes. The flag is read only at the loop head.
     */
    public void destory() {
        isRun = false;
    }

    public interface ConnectToAPAsyncTaskListener {

        public abstract void onResult(boolean ret, WifiAPData data);

        public abstract boolean onResult(boolean ret, WifiAPData data, WifiConnectState mWifiConnectState);

        /**
         * onError is never invoked by this task.
         */
        public void onError(int errCode);
    }
}
