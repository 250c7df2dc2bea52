/*
 * Runs one update check in the background through HttpUrlConnection.httpGet and hands the raw
 * reply, possibly null, to the listener on the UI thread; stopTask cancels both the task and the
 * pending HTTP request.
 */
package com.galmevia.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * @title SoftwareUpdateCheckTask类，用于检查软件新版本
 */

public class SoftwareUpdateCheckTask extends AsyncTask<String, Integer, String> {

    private SoftwareUpdateCheckListener mSoftwareUpdateCheckListener;
    private Context mContext;
    private HttpUrlConnection mHttpUrlConnection;

    public interface SoftwareUpdateCheckListener {

        void getUpdateInfo(String result);
    }

    public SoftwareUpdateCheckTask(Context context, SoftwareUpdateCheckListener listener) {
        this.mContext = context;
        this.mSoftwareUpdateCheckListener = listener;

        mHttpUrlConnection = new HttpUrlConnection(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // The params are ignored; the URL is built inside HttpUrlConnection.
        return mHttpUrlConnection.httpGet();
    }

    @Override
    protected void onPostExecute(String result) {
        // result is null when the request failed or got no 2xx reply.
        if (mSoftwareUpdateCheckListener != null) {
            mSoftwareUpdateCheckListener.getUpdateInfo(result);
        }
    }

    public void stopTask() {
        // Only a running task is stopped; the HTTP call is cancelled too so the blocking execute()
        // ends, and since onPostExecute is skipped after a cancel the listener gets no result.
        if (this.getStatus() == AsyncTask.Status.RUNNING) {
            this.cancel(true);
            if (mHttpUrlConnection != null) {
                mHttpUrlConnection.stopHttpGet();
                mHttpUrlConnection = null;
            }
        }
    }

}
