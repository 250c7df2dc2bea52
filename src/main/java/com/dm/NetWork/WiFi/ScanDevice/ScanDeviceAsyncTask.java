/*
 * Scans for Wi-Fi access points repeatedly on the AsyncTask background thread and pushes each
 * non-empty list to an IScanDeviceAsyncTask. Wi-Fi is switched on first if needed. The loop keeps
 * scanning every 4 s while lists come back and ends after maxScanCount empty scans or after
 * destory clears isRun, then calls onDestory. All callbacks run on the background thread.
 */
package com.dm.NetWork.WiFi.ScanDevice;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;

import java.util.List;

public class ScanDeviceAsyncTask extends AsyncTask<Object, Integer, Object> {
    private boolean isRun;
    private int scanCount;
    private int delayTime = 500;
    private Thread delayShowThread;
    /**
     * Total number of empty scans allowed. The counter is not reset after a successful scan, so
     * the empty scans need not come in a row.
     */
    private int maxScanCount = 10;
    private Dialog mProgressDialog;
    /**
     * Passed through unchanged to getWiFiScanListDevice.
     */
    private boolean isFilter;
    Context context;
    WiFiConnectManage mWiFiConnectManage;
    IScanDeviceAsyncTask mIScanDeviceAsyncTask;

    public ScanDeviceAsyncTask(Context context, IScanDeviceAsyncTask mIScanDeviceAsyncTask, boolean isFilter
    ) {
        super();
        this.context = context;
        mWiFiConnectManage = new WiFiConnectManage(context);
        this.mIScanDeviceAsyncTask = mIScanDeviceAsyncTask;
        this.isFilter = isFilter;
    }

    @Override
    protected Object doInBackground(Object... params) {
        isRun = true;
        scanCount = 0;
        //先打开wifi
        if (!NetWorkUtils.isWiFiOpen(context)) {
            if (!mWiFiConnectManage.openWiFi()) {
                // Returns without calling any callback, so onDestory is not sent in this case.
                return ConnectErrorType.ERROR_NOTOPENWIFI;
            } else {
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        while (scanCount < maxScanCount && isRun) {
            List<ScanResult> deviceList = mWiFiConnectManage.getWiFiScanListDevice(isFilter);
            // A null list and an empty list are treated the same way, as a failed scan.
            if (deviceList != null && deviceList.size() > 0) {
                if (mIScanDeviceAsyncTask != null) {
                    mIScanDeviceAsyncTask.onResult(deviceList);
                }
                try {
                    // Waits 4 s between successful scans. continue skips the counter, so a steady
                    // stream of results keeps the loop running until destory.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            } else {
                if (mIScanDeviceAsyncTask != null) {
                    // The count passed to onError is the running total, from 1 up to maxScanCount.
                    scanCount++;
                    mIScanDeviceAsyncTask.onError(scanCount);
                }
            }
        }
        // Reached when the scan limit is exhausted or after destory, but not on the early Wi-Fi
        // failure return.
        if (mIScanDeviceAsyncTask != null) {
            mIScanDeviceAsyncTask.onDestory();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {

        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            // A first value above zero shows the dialog, and zero, a negative value or no value
            // dismisses it. Exceptions from the dialog calls are caught and printed.
            if (values.length > 0 && values[0] > 0) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            } else {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        super.onProgressUpdate(values);
    }

    /**
     * A scan or a 4 s sleep already running still completes before the loop sees the flag.
     */
    public void destory() {
        isRun = false;
    }

    public interface IScanDeviceAsyncTask {
        void onResult(List<ScanResult> list);

        void onError(int ecode);

        void onDestory();
    }
}
