/*
 * Asks an update server for the latest version with a blocking HTTPS GET whose query carries the
 * product id, installed version name, Wi-Fi MAC and locale language. httpGet builds the URL from
 * the static helpers, URI-encodes it and keeps the OkHttp Call in a field so stopHttpGet can
 * cancel it from another thread. Every failure ends as a null result rather than an exception.
 */
package com.galmevia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenribex.commonutils.URIUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @title HttpUrlConnection类，用于http通信
 */

public class HttpUrlConnection {

    private Context mContext;
    /**
     * Set by httpGet and read by stopHttpGet; it holds only the latest request.
     */
    private Call call;
    private final static String CUSTOMCODE = "HDD-Android(C.01)";
    private static String versionflag = "0";

    public HttpUrlConnection(Context context) {
        this.mContext = context;
    }

    /**
     * Blocks until the reply arrives, so it must run off the main thread; returns the body of a
     * 2xx reply, and null for any other status, an exception or a cancel.
     */
    public String httpGet() {
        String ret = null;

        try {

            StringBuffer uriAPI = new StringBuffer("https://update.example/ota/latestVersion?");

            uriAPI.append("productId=").append(CUSTOMCODE);
            uriAPI.append("&version=").append(getVersionName(mContext));
            // A null MAC is appended as the text "null".
            uriAPI.append("&mac=").append(getMac(mContext));
            uriAPI.append("&language=").append(getLanguage(mContext));

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            OkHttpClient httpClient = builder.build();

            // If encoding fails the url is null, the request builder throws, and the catch below
            // makes the result null.
            String url = encodeUri(uriAPI.toString());
            Request request = new Request.Builder().url(url).build();
            call = httpClient.newCall(request);
            Response response = call.execute();

            if (response != null && response.isSuccessful()) {
                ret = response.body().string();
            } else if (response != null) {
                // Unsuccessful replies are closed so their connection is released.
                response.close();
            }

        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Cancelling makes a pending execute() throw, so the waiting httpGet returns null.
     */
    public void stopHttpGet() {
        if (call != null) {
            call.cancel();
        }
    }

    /* 获取软件的版本号 */

    public static String getVersionName(Context context) {
        // Fallback returned when the package lookup fails.
        String ret = "1.0.0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ret = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /* 获取Mac地址 */
    public static String getMac(Context mContext) {

        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Null when there is no Wi-Fi service or no connection info.
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (info != null) {
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

    /* 获取语言 */

    public static String getLanguage(Context mContext) {
        String loc = mContext.getResources().getConfiguration().locale.getLanguage();
        return loc;
    }

    public static String getVersionFlag(Context mContext) {
        PackageManager manager = mContext.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String versionflag;
        if (version.equals("")) {
            versionflag = "0";
        } else {
            String[] arg = version.split("\\.");
            if (arg == null) {
                versionflag = "0";
            } else {
                if (arg.length == 3) {
                    versionflag = "0";
                } else {
                    versionflag = "1";
                }
            }

        }

        return versionflag;

    }

    /** 对地址的路径和查询部分进行URI编码 */
    public static String encodeUri(String path) {
        // Stays null when encoding throws, so callers must handle a null return.
        String ret = null;
        try {
            ret = URIUtil.encodePathQuery(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
