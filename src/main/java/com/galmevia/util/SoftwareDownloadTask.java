/*
 * Downloads one file from the URL passed to execute() into a folder on external storage while
 * showing a progress dialog. onPreExecute opens the dialog, and doInBackground streams the body
 * into a file named after the URL's last segment and reports whole-percent changes. onPostExecute
 * or onCancelled then closes the dialog, reports the outcome and deletes the file on failure. The
 * stream and connection fields are shared with the dialog's cancel button, which closes them from
 * a helper thread to break a blocked read.
 */
package com.galmevia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.galmevia.api.R;
import com.zenribex.commonutils.URIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @title SoftwareDownloadTask类，用于ota升级包下载
 */

public class SoftwareDownloadTask extends AsyncTask<String, Integer, Boolean> {

    boolean isFirst = true;
    private SoftwareDownloadListener mSoftwareDownloadListener;
    private MyProgressDialog pd;
    private long mFileSize;
    /**
     * Fields rather than locals so the cancel handler can close them while a read is blocked.
     */
    private OutputStream output = null;
    private InputStream input = null;
    private HttpURLConnection conn = null;
    private String pathName;
    private Context context;
    public final static String OTAUPGRADE_FILEPATH = Environment.getExternalStorageDirectory() + File.separator + "damai";

    /** Where a download of this URL is saved: its last segment, in OTAUPGRADE_FILEPATH. */
    public static String pathNameOf(String url) {
        url = url.trim();
        return OTAUPGRADE_FILEPATH + File.separator + url.substring(url.lastIndexOf("/") + 1);
    }

    public interface SoftwareDownloadListener {

        void OnDownloadStart();

        void OnDownloadEnd(boolean bSuccess, String filePathName);

        void OnDownloadUpdate(int progress);
    }

    public SoftwareDownloadTask(Context context, SoftwareDownloadListener listener) {
        this.context = context;
        this.mSoftwareDownloadListener = listener;
        // OnDownloadStart fires when the task is built, before execute() is called.
        if (listener != null) {
            listener.OnDownloadStart();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so pd exists before any progress update
        // arrives.
        CreateProgressWindow();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            String urlStr = params[0].trim();
            URL mURL;
            try {
                // Only the request URL is encoded; the saved file name below comes from the raw
                // parameter.
                urlStr = URIUtil.encodePathQuery(urlStr);
                mURL = new URL(urlStr);
                conn = (HttpURLConnection) mURL.openConnection();
                // 10 s to connect and 5 s for each read to deliver data; a timeout ends the task
                // with false.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5000);
                input = conn.getInputStream();
                // -1 when the server sends no length, which keeps the reported percent at 0.
                mFileSize = conn.getContentLength();

                System.out.println("app ota size:" + mFileSize);

                // 判断文件夹是否存在.没有就建一个
                File dir = new File(OTAUPGRADE_FILEPATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Set before the file exists; the cleanup in onPostExecute and onCancelled deletes
                // the file only when this is non-null.
                pathName = pathNameOf(params[0]);
                File file = new File(pathName);
                if (file.exists()) {
                    // Any earlier file of the same name is replaced.
                    file.delete();
                }

                file.createNewFile();
                output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                long count = 0, oldTmp = 0, tmp;
                int length;
                // Cancellation is checked after each read, so a cancel takes effect at the next
                // chunk or when the read fails.
                while ((length = input.read(data)) != -1 && !isCancelled()) {
                    output.write(data, 0, length);
                    count += length;
                    // Whole percent, e.g. 512000 of 1024000 bytes gives 50; updates go out only
                    // when the value changes, so there are at most about 100.
                    tmp = mFileSize > 0 ? count * 100 / mFileSize : 0;
                    if (oldTmp != tmp) {
                        oldTmp = tmp;
                        // The listener is called on the background thread, and publishProgress
                        // routes the same value to onProgressUpdate on the UI thread.
                        mSoftwareDownloadListener.OnDownloadUpdate((int) oldTmp);
                        this.publishProgress((int) oldTmp);
                    }

                }

                output.flush();
                input.close();
                output.close();
                conn.disconnect();
                // When cancelled, AsyncTask calls onCancelled instead of onPostExecute, so this
                // false never reaches onPostExecute.
                if (isCancelled()) {
                    return false;
                } else {
                    return true;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes again after the normal path or an exception; errors on the repeat close are
            // ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {

        pd.setProgress(progresses[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }

        if (result) {
            mSoftwareDownloadListener.OnDownloadEnd(true, pathName);
        } else {
            mSoftwareDownloadListener.OnDownloadEnd(false, null);
            // A failed download leaves a partial file, which is removed here.
            if (pathName != null) {
                File file = new File(pathName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        mSoftwareDownloadListener.OnDownloadEnd(false, null);
        // 下载文件尚未创建时没有路径
        if (pathName != null) {
            File file = new File(pathName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void stopTask() {
        if (this != null) {
            // cancel(true) also interrupts the worker thread.
            this.cancel(true);
        }

    }

    @SuppressWarnings("deprecation")
    protected void CreateProgressWindow() {

        pd = new MyProgressDialog(context);
        pd.getTitleLinearLayout().setVisibility(View.GONE);
        pd.setMessage(context.getString(R.string.DM_Setting_Upgrade_Downloading));
        pd.setClickButtonDismiss(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setLeftBtn(context.getString(R.string.DM_Update_No), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Acts only while the task runs; the streams and connection are closed on a new
                // thread because they are network I/O, and closing them makes a read blocked in
                // doInBackground fail so the task ends.
                if (SoftwareDownloadTask.this.getStatus() == AsyncTask.Status.RUNNING) {
                    SoftwareDownloadTask.this.cancel(true);
                    new Thread() {

                        @Override
                        public void run() {

                            if (input != null) {
                                try {
                                    input.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Read once into a local so the null check and the call see the same
                            // object.
                            HttpURLConnection c = conn;
                            if (c != null) {
                                c.disconnect();
                            }

                        }
                    }.start();

                }

            }
        });
        pd.show();
    }

}
