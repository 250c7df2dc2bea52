/*
 * Uploads a local log file as a multipart form POST over OkHttp while showing a progress dialog
 * that can be cancelled. Either execute method starts uploadAndroidLogFile, which builds the form
 * fields and streams the file through createCustomRequestBody. That body reports the bytes written
 * through ProgressListener. The main-looper handler moves progress updates and results onto the UI
 * thread, where the dialog, the Toast and OnErrorSendListener run. The cancel button and the
 * network callbacks share mCancel and mCall, so a cancelled upload ends without a failure message.
 */
package com.zenribex.airdiskhdd.filemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.view.MsgWidthCheckBoxDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 *         Android日志 和错误日志发送
 */
public class ErrorSendTask {
    /**
     * The dialog's cancel button sets this, and both network callbacks check it to skip the Toast
     * and the listener.
     */
    private boolean mCancel;
    private boolean mSendAppLog;
    private String mProduct;
    private String mVersion;
    private String mDesPath;
    private ProgressDialog dialog;
    private Handler mHandler;
    private File logFile;
    private Context mContext;
    MsgWidthCheckBoxDialog checkDialog;
    private OnErrorSendListener mListener;
    private String mDescrypt = "";
    /**
     * Kept so the cancel button can abort the request in flight; a cancelled call is delivered to
     * onFailure.
     */
    private Call mCall;


    public ErrorSendTask(Context context, File file) {
        mContext = context;
        logFile = file;
        // Bound to the main looper, because the dialog and Toast may only be touched on the UI
        // thread, while OkHttp callbacks arrive on other threads.
        mHandler = new Handler(mContext.getMainLooper());
        mSendAppLog = true;
    }

    /**
     * Same as the two-argument constructor, but also sets the descrypt form field, which is
     * otherwise sent as an empty string.
     */
    public ErrorSendTask(Context context, File file, String descrypt) {
        mContext = context;
        logFile = file;
        mHandler = new Handler(mContext.getMainLooper());
        mSendAppLog = true;
        mDescrypt = descrypt;
    }

    public void execute() {
        // Uploads only if a listener was already set, so calling this before execute(listener)
        // does nothing.
        if (mListener != null && mSendAppLog) {
            uploadAndroidLogFile();
        }
    }

    /**
     * @param listener 发送完成的回调
     * @return ErrorSendTask
     */
    public ErrorSendTask execute(OnErrorSendListener listener) {
        // The listener is stored before the upload starts so the callbacks can reach it; returning
        // this allows chaining.
        mListener = listener;
        if (mSendAppLog) {
            uploadAndroidLogFile();
        }
        return this;
    }

    private void uploadAndroidLogFile() {
        // A missing file ends the upload here silently: no dialog is shown and the listener is
        // never called.
        if (!logFile.exists()) {
            return;
        }
        // Reset so that a cancel from an earlier run does not suppress this run's results.
        mCancel = false;
        dialog = new ProgressDialog(mContext);
        dialog.setProgress(0);
        dialog.setTitleContent(mContext.getString(R.string.DM_Settings_More_Send_Log_Ing));
        dialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCancel = true;
                if (mCall != null) {
                    mCall.cancel();
                }
            }
        });
        dialog.show();
        Logger.d("uploadAndroidLogFile:" + logFile.length());
        // 发送日志
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        OkHttpClient client = httpBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_ HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = simpleDateFormat.format(date);
        String version = AndroidConfig.getVersionName(mContext);
        // The name is the device info, a bar, the Android version, the app version and the
        // timestamp joined by underscores, ending in .zip. Spaces are stripped later when the file
        // part is added.
        String name = AndroidConfig.getDeviceInfo() + "|" + AndroidConfig.getAndroidVersion() + "_" + version + "_" + time + ".zip";

        String xmString = null;
        try {
            // Re-decodes the GBK-encoded bytes of the name as UTF-8.
            xmString = new String(name.getBytes("gbk"), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The form carries a fixed product id, the app version, the user description, and the log
        // file streamed with progress callbacks.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("productId", "HDD-Android(C.01)")
                .addFormDataPart("version", version)
                .addFormDataPart("descrypt", mDescrypt)
                .addFormDataPart("file", xmString.replace(" ", ""),
                        createCustomRequestBody(MultipartBody.FORM, logFile, new ProgressListener() {
                            @Override
                            public void onProgress(long total, long remaining, boolean done) {
                                // Percentage of bytes already written. For example, with a total
                                // of 10000 and 7952 remaining after one 2048-byte chunk,
                                // 2048*100/10000 = 20. Multiplying before dividing keeps integer
                                // precision.
                                final int progress = (int) ((total - remaining) * 100 / total);
                                // onProgress runs on the thread writing the request, so the dialog
                                // update is posted to the main thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setProgress(progress);
                                    }
                                });
                            }
                        })).build();

        Request request = new Request.Builder().url("https://logs.vendor.example/upload/UploadLogServlet").post(requestBody).build();

        mCall = client.newCall(request);
        mCall.enqueue(new Callback() {

            @Override
            public void onFailure(final Call call, final IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed first. After a user cancel the failure is
                        // expected, so nothing more is reported.
                        dialog.dismiss();
                        if (mCancel) {
                            return;
                        }
                        Toast.makeText(mContext, R.string.DM_Settings_More_Send_Log_Fail, Toast.LENGTH_SHORT).show();
                        if (mListener != null) {
                            // call.hashCode() fills the status slot, because a failed call has no
                            // HTTP code.
                            mListener.onSendFinish(false, call.hashCode(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the callback thread, before switching to the main
                // thread, where network reads are not allowed on Android.
                final String string = response.body().string();
                Logger.d("ERRORSEND ： response ----->" + string);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (mCancel) {
                            return;
                        }
                        try {
                            Logger.d("ERRORSEND ： response ----->" + string);
                            if (mListener != null) {
                                // Any response that arrives is reported as a success whatever its
                                // HTTP status; the code and message let the listener tell the
                                // cases apart.
                                mListener.onSendFinish(true, response.code(), response.message());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    interface ProgressListener {
        void onProgress(long total, long remaining, boolean done);
    }

    /**
     * Streams the file into the request chunk by chunk instead of loading it whole into memory,
     * and calls the listener after each chunk.
     */
    private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    Long remaining = contentLength();

                    // Reads up to 2048 bytes per pass until the end of the file (-1). Each write
                    // moves the bytes out of buf, leaving it empty for the next read.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        // Java evaluates arguments left to right, so the done flag tests remaining
                        // after the subtraction and becomes true on the final chunk.
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Non-IO exceptions are wrapped so writeTo keeps its IOException signature and
                    // the failure reaches onFailure.
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                } finally {
                    if (source != null) {
                        // Closed in finally so the file handle is released on success, on error
                        // and on cancel.
                        source.close();
                    }
                }
            }
        };
    }

    /**
     * Returns the external cache directory when external storage is mounted, or the internal cache
     * directory if the external one is null. Otherwise it returns "/".
     */
    private String getCachePath(Context context) {

        String cachePath = "/";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalCacheDir();
            if (file == null) {
                file = context.getCacheDir();
            }
            cachePath = file.getAbsolutePath();
        }
        return cachePath;

    }

    /**
     * Removes / : * ? < > | " newline and tab; for example, "a:b*c.log" becomes "abc.log". The
     * backslash before the colon only escapes it, so backslashes are kept.
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[/\\:*?<>|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * statu carries the HTTP code on success or the call's hash code on failure; msg is the
     * response message or the exception message.
     */
    public interface OnErrorSendListener {
        void onSendFinish(boolean result, int statu, String msg);
    }
}
