// Stand-in for the old umeng update SDK's UmengUpdateAgent. The stand-in service publishes no newer
// version, so a check answers "no update" (or "no Wi-Fi" when limited to Wi-Fi); the dialog,
// ignore list, download and install steps work on any UpdateResponse given to them.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The listeners and the Wi-Fi flag are static, so one set call affects every later check and
 * download. Check results and all download events are posted to the main looper. Choosing Ignore
 * stores the version in shared preferences, which isIgnore compares against. A download writes to
 * a .part file in the cache directory, reports progress only when the whole percentage changes (0
 * while the length is unknown), and renames the file to its final name before reporting success
 * with that path.
 */
public class UmengUpdateAgent {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static UmengDownloadListener downloadListener;

    // The stand-in service has no accounts, channels, delta packages or UI styles to choose from.
    public static void setAppkey(String appkey) {
    }

    public static void setChannel(String channel) {
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setRichNotification(boolean rich) {
    }

    public static void setUpdateUIStyle(int style) {
    }

    // No newer version is ever published, so there is nothing to pop up automatically.
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    public static void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        report(updateOnlyWifi && !wifi ? 2 : 1);
    }

    public static void forceUpdate(Context context) {
        report(1);
    }

    private static void report(int status) {
        if (updateListener != null) {
            MAIN.post(() -> updateListener.onUpdateReturned(status, null));
        }
    }

    public static boolean isIgnore(Context context, UpdateResponse response) {
        return response.version != null && response.version.equals(
                context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE).getString("ignore", null));
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle(response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("Update", (d, w) -> {
                    click(5);
                    startDownload(context, response);
                })
                .setNegativeButton("Not now", (d, w) -> click(6))
                .setNeutralButton("Ignore", (d, w) -> {
                    context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE).edit()
                            .putString("ignore", response.version).apply();
                    click(7);
                })
                .show();
    }

    private static void click(int status) {
        if (dialogListener != null) {
            dialogListener.onClick(status);
        }
    }

    private static File apkFile(Context context, UpdateResponse response) {
        return new File(context.getCacheDir(), "update_" + response.version + ".apk");
    }

    public static File downloadedFile(Context context, UpdateResponse response) {
        File file = apkFile(context, response);
        return file.exists() ? file : null;
    }

    public static void startDownload(Context context, final UpdateResponse response) {
        final File file = apkFile(context, response);
        final UmengDownloadListener listener = downloadListener;
        new Thread(() -> {
            if (listener != null) {
                MAIN.post(listener::OnDownloadStart);
            }
            File part = new File(file.getPath() + ".part");
            boolean ok = false;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(response.path).openConnection();
                long total = conn.getContentLengthLong();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent && listener != null) {
                            lastPercent = percent;
                            MAIN.post(() -> listener.OnDownloadUpdate(percent));
                        }
                    }
                }
                ok = part.renameTo(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean success = ok;
            if (listener != null) {
                MAIN.post(() -> listener.OnDownloadEnd(success ? 1 : 0, success ? file.getPath() : null));
            }
        }).start();
    }

    public static void startInstall(Context context, File apk) {
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
