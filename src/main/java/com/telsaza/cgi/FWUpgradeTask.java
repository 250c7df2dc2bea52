/*
 * Pushes firmware to the device through the SDK on an AsyncTask and maps its byte progress onto
 * the shared percent scale. With flag 2 or 4 the upgrade follows a download and covers 33–66. With
 * flag 1 or 3 it covers 0–50. Each SDK progress callback returns mStoped, which stays 0 until
 * stopTask sets it to -1. onPostExecute reports SUCCESS at the end of the segment, and any
 * non-zero result is reported as FAIL.
 */
package com.telsaza.cgi;

import android.os.AsyncTask;
import android.util.Log;

import com.telsaza.api.IFWUpgrade;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.api.IDMSdk;
import com.zenribex.dmsdk.model.DMOTA;
import com.zenribex.dmsdk.model.DMUpgrade;

/**
 * Description:固件升级
 */
public class FWUpgradeTask extends AsyncTask<Void, Integer, Integer> {

    private OnFWUpgradeTaskListener mOnFWUpgradeTaskListener;
    private static final String TAG = "UploadUpgradeFileTask";

    private DMOTA ota;

    /**
     * 操作成功
     **/
    private static final int SUCCESS = 0;
    /**
     * 操作失败
     **/
    private static final int FAIL = 10257;

    private int mStoped;

    public FWUpgradeTask(DMOTA ota, OnFWUpgradeTaskListener mOnFWUpgradeTaskListener) {
        this.ota = ota;
        this.mOnFWUpgradeTaskListener = mOnFWUpgradeTaskListener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return upgradeFW();
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.i(TAG, "result = " + result);
        if (result == 0) {
            int progress = 0;
            // Reports the end of this task's segment: 66 after a download, 50 without one. Any
            // other flag reports 0.
            if (ota.flag == 2 || ota.flag == 4) {
                progress = 66;
            } else if (ota.flag == 1 || ota.flag == 3) {
                progress = 50;
            }
            mOnFWUpgradeTaskListener.onProgresschanaged(IFWUpgrade.UpgradeState.SUCCESS, progress, null);
        } else {
            mOnFWUpgradeTaskListener.onProgresschanaged(IFWUpgrade.UpgradeState.FAIL, -1, null);
        }
    }

    @Override
    protected void onCancelled() {
        mOnFWUpgradeTaskListener.onProgresschanaged(IFWUpgrade.UpgradeState.FAIL, -1, null);
    }

    private int upgradeFW() {
        // offset and step choose the segment. For example, flag 2 with half the bytes sent gives
        // 33 + (50 / 3) = 33 + 16 = 49.
        if (ota.flag == 2 || ota.flag == 4) {
            offset = 33;
            step = 3;
        } else if (ota.flag == 1 || ota.flag == 3) {
            offset = 0;
            step = 2;
        }
        DMUpgrade upgrade = new DMUpgrade(new IDMSdk.FwUpgradeListener() {
            @Override
            public int onProgressChange(long total, long already) {
                System.out.println("zz total:" + total + ",alrady:" + already);
                // For a flag outside 1–4, the initial offset 0 and step 1 map progress straight
                // onto 0–100.
                tmp = offset + ((already * 100 / total) / step);
                // Only changed values reach the listener. oldTmp starts at 33, so a first value of
                // 33 is not sent again.
                if (tmp != oldTmp) {
                    oldTmp = tmp;
                    mOnFWUpgradeTaskListener.onProgresschanaged(IFWUpgrade.UpgradeState.INPROGRESS, (int) oldTmp,null);
                }
                // This value goes back to the SDK on every progress call: 0 until stopTask runs,
                // -1 afterwards.
                return mStoped;
            }
        });
        int res = DMSdk.getInstance().upgradeFW(upgrade);
        System.out.println("upgrade ret:" + res);
        return res;
    }

    long tmp = 0;
    long oldTmp = 33;
    long offset = 0;
    long step = 1;

    public interface OnFWUpgradeTaskListener {
        /**
         * 进度条改变回调
         * @param mUpgradeState
         * @param progresses
         */
        void onProgresschanaged(IFWUpgrade.UpgradeState mUpgradeState, int progresses, IFWUpgrade.ErrorCode e);
    }

    public void stopTask() {
        if (this != null && this.getStatus() == AsyncTask.Status.RUNNING) {
            this.cancel(true);
            // Only set while the task is RUNNING, so the next SDK progress callback returns -1.
            mStoped = -1;
        }
    }
}
