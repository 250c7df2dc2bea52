/*
 * Scans for Wi-Fi access points on a dedicated thread and reports each result to an
 * IScanDeviceService, optionally showing a ProgressBar through a Handler. The constructor creates
 * the thread and execute starts it. Since a Thread can be started only once, each instance runs a
 * single scan session. The loop stops after maxScanCount empty scans, after one pass when scanOnce
 * is set, or when destory clears isRun and interrupts the thread. isRun is shared between the
 * worker and the caller of destory, which is why it is volatile.
 */
package com.dm.NetWork.WiFi.ScanDevice;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;

import java.util.List;

public class ScanDeviceService {
    public static String TAG = ScanDeviceService.class.getSimpleName();
    public interface IScanDeviceService {
        void onResult(List<ScanResult> list);

        /**
         * The return value decides whether the empty or null list is still passed to onResult:
         * false passes it on.
         */
        boolean onError(int ecode);

        void onDestory();
    }

    private volatile boolean isRun;
    private int scanCount;
    private int delayTime = 500;
    /**
     * Total empty scans allowed. It is never reset, so successes in between do not restore the
     * budget.
     */
    private int maxScanCount = 10;
    private boolean isFilter;
    Context context;
    WiFiConnectManage mWiFiConnectManage;
    IScanDeviceService mIScanDeviceService;
    private boolean scanOnce;
    private ProgressBar progressbar;
    private Handler handler;
    private Thread myThread;

    public ScanDeviceService(Context context, IScanDeviceService mIScanDeviceService, boolean isFilter,
                             boolean scanOnce, Handler handler, ProgressBar progressbar) {
        super();
        this.context = context;
        mWiFiConnectManage = new WiFiConnectManage(context);
        this.mIScanDeviceService = mIScanDeviceService;
        this.isFilter = isFilter;
        this.scanOnce = scanOnce;
        this.progressbar = progressbar;
        this.handler = handler;

        myThread = new Thread(myRunnable);

    }

    public void execute() {
        // Sets isRun before start so the loop condition holds from the first check.
        if (myThread != null) {
            isRun = true;
            myThread.start();
        }

    }


    private void showProgressBar() {
        if (progressbar != null) {
            // Visibility is read on the calling thread but changed through handler.post. handler
            // is used without a check whenever progressbar is set.
            if (progressbar.getVisibility() != View.VISIBLE) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    private void hideProgressBar() {
        if (progressbar != null) {
            if (progressbar.getVisibility() == View.VISIBLE) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // INVISIBLE keeps the bar's layout space, unlike GONE.
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }


    Runnable myRunnable = new Runnable() {

        @Override
        public void run() {
            showProgressBar();
            scanCount = 0;
            int loopCount = 0;
            //先打开wifi
            if (!NetWorkUtils.isWiFiOpen(context)) {
                // On failure the listener still gets onDestory and the bar is hidden, so callers
                // see the same end signal as for a normal finish.
                if (!mWiFiConnectManage.openWiFi()) {
                    if (mIScanDeviceService != null) {
                        mIScanDeviceService.onDestory();
                    }
                    hideProgressBar();
                    isRun = false;
                    return;
                }
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            // with scanOnce set, only a single pass is made
            while (scanCount < maxScanCount && isRun && !(scanOnce && loopCount > 0)) {
                ++loopCount;
                Log.d(TAG, "scan wifi start");
                List<ScanResult> deviceList = mWiFiConnectManage.getWiFiScanListDevice(isFilter);
                Log.d(TAG, "scan wifi finish");
                // Example: three empty scans in a row send onError(1), onError(2), onError(3). If
                // onError returns false each time, onResult also receives the null or empty list
                // each time.
                if (deviceList == null || deviceList.size() <= 0) {
                    if (mIScanDeviceService != null) {
                        scanCount++;
                        if (!mIScanDeviceService.onError(scanCount)) {
                            mIScanDeviceService.onResult(deviceList);
                        }
                    }
                    continue;
                } else {
                    // If destory ran during the scan, the result is dropped. Returning here skips
                    // onDestory, and the bar was already hidden by destory.
                    if (!isRun) {
                        return;
                    }
                    if (mIScanDeviceService != null) {
                        mIScanDeviceService.onResult(deviceList);
                    }
                    // loopCount is already at least 1 here, so with scanOnce the loop always
                    // breaks and only repeated scans sleep 4 s.
                    if (!(scanOnce && loopCount > 0)) {
                        try {
                            // An interrupt from destory ends this sleep early. The catch clears
                            // the interrupt, and the loop head then sees isRun false.
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
            if (mIScanDeviceService != null) {
                mIScanDeviceService.onDestory();
            }
            // Skipped after destory, which has already hidden the bar itself.
            if (isRun) {
                hideProgressBar();
            }
            isRun = false;
        }
    };


    /**
     * Stops the loop at its next check. A scan already in progress still finishes; a sleep is interrupted.
     */
    public void destory() {
        if (isRun) {
            hideProgressBar();
        }
        isRun = false;
        try {
            // Exceptions here are swallowed, so destory never throws.
            if (myThread.isAlive()) {
                myThread.interrupt();
            }
        } catch (Exception e) {
        }
    }
}
