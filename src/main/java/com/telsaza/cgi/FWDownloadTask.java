/*
 * Runs the SDK firmware download on an AsyncTask and reports it as the first third of a shared
 * 0–100 progress scale. Download progress arrives as 0–33 and success reports 33. A non-zero SDK
 * result becomes FAIL with NETWORK_DISCONNECT. stopTask cancels both the AsyncTask and the SDK
 * download.
 */
package com.telsaza.cgi;

import android.os.AsyncTask;

import com.telsaza.api.IFWUpgrade;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.api.IDMSdk;

/**
 * Description:固件下载
 */
public class FWDownloadTask extends AsyncTask<String, Integer, Integer> {
    private OnFWDownloadTaskListener mOnFWDownloadTaskListener;

    public FWDownloadTask(OnFWDownloadTaskListener mOnFWDownloadTaskListener) {
        this.mOnFWDownloadTaskListener = mOnFWDownloadTaskListener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Integer doInBackground(String... params) {
        int ret = DMSdk.getInstance().downloadFw(new IDMSdk.FwDownloadListener() {
                    @Override
                    public void onProgressChange(long total, long already) {
                        // Scales bytes into 0–33 with integer division: 50 of 200 bytes gives 25,
                        // and 25 / 3 gives 8.
                        int progress = (int) ((already * 100 / total) / 3);
                        mOnFWDownloadTaskListener.onProgresschanaged(IFWUpgrade.UpgradeState.INPROGRESS, progress, null);
                    }
                });
        return ret;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 0) {
            // 33 is the top of the download's share, and the next phase starts counting from
            // there.
            mOnFWDownloadTaskListener.onProgresschanaged(IFWUpgrade.UpgradeState.SUCCESS, 33, null);
        } else {
            mOnFWDownloadTaskListener.onProgresschanaged(IFWUpgrade.UpgradeState.FAIL, -1,
                    IFWUpgrade.ErrorCode.NETWORK_DISCONNECT);
        }
    }

    @Override
    protected void onCancelled() {
        mOnFWDownloadTaskListener.onProgresschanaged(IFWUpgrade.UpgradeState.FAIL, -1, null);
    }

    public void stopTask() {
        if (this != null && this.getStatus() == AsyncTask.Status.RUNNING) {
            this.cancel(true);
            // cancel(true) sends completion to onCancelled, and the SDK download is asked to stop
            // through a separate call.
            DMSdk.getInstance().cancelDownloadFw();
        }
    }

    public interface OnFWDownloadTaskListener {
        /**
         * 进度条改变回调
         * @param mUpgradeState
         * @param progresses
         */
        void onProgresschanaged(IFWUpgrade.UpgradeState mUpgradeState, int progresses, IFWUpgrade.ErrorCode e);
    }
}
