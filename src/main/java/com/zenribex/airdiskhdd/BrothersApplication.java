/*
 * Application entry point that registers itself as a process-wide singleton and then starts setup
 * in three stages: log recording and Wi-Fi status on a background thread, SDK and database setup
 * posted to the main looper, and the daemon service right away. Once init has run, each move to
 * the foreground checks the clipboard for a shared-device code. checkInternet updates hasNetwork
 * asynchronously from a ping test.
 */
package com.zenribex.airdiskhdd;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.minolix.aodplayer.api.AodPlayer;
import com.galmevia.util.NetWorkUtil;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.service.AutoBackupService;
import com.zenribex.airdiskhdd.ui.QRScanConnectActivity;
import com.jenzz.appstate.RxAppStateMonitor;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.xdandroid.hellodaemon.DaemonEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.litepal.LitePalApplication;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BrothersApplication extends Application {

    public static final String DEFAULT_APPKEY = "YOUR_FEEDBACK_APP_KEY";
    public static final String DEFAULT_APPSECRET = "YOUR_FEEDBACK_APP_SECRET";

    public boolean isHasNetwork() {
        return hasNetwork;
    }

    public void setHasNetwork(boolean hasNetwork) {
        this.hasNetwork = hasNetwork;
    }

    /**
     * Written only by setHasNetwork and by the callback in checkInternet; it is false until one of
     * them runs.
     */
    private boolean hasNetwork;

    /**
     * Set in onCreate, so getInstance returns null if called before that point.
     */
    private static volatile BrothersApplication mInstance = null;

    private String host;

    private long deviceCookie;

    Subscription subscription;

    /**
     * Starts true, is cleared on each FOREGROUND event and is set again when onTrimMemory reports
     * the UI hidden.
     */
    public boolean wasInBackground = true;

    public static BrothersApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the background thread starts, because that thread passes mInstance to
        // RecordLogHandler.
        mInstance = this;
        // Runs off the main thread so that starting log recording and reading the Wi-Fi status do
        // not delay onCreate.
        new Thread(() -> {
            RecordLogHandler.getInstance(mInstance).start();
            GlobalNetWorkListener.initWifiStatu();

        }).start();
        // The Handler is created on the main thread, so init runs there after onCreate returns
        // instead of inline.
        new Handler().post(this::init);
        DaemonEnv.initialize(this, AutoBackupService.class, null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before any class from a secondary dex file is loaded,
        // which is earlier than onCreate.
        MultiDex.install(this);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    private void init() {
        LitePalApplication.initialize(this);
        AodPlayer.getInstance().init(this);
        FeedbackAPI.init(this, DEFAULT_APPKEY, DEFAULT_APPSECRET);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        MobclickAgent.openActivityDurationTrack(false);
        Logger.addLogAdapter(new AndroidLogAdapter());
        FileOperationHelper.getInstance().initDownloadFolder();
        // Only FOREGROUND is handled and other states are ignored. The subscription is kept so
        // that onTerminate can release it.
        subscription = RxAppStateMonitor.monitor(this).subscribe(appState -> {
            switch (appState) {

                case FOREGROUND:
                    wasInBackground = false;
                    onMoveToForeground();
                    break;
            }
        });

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public void onMoveToForeground() {
        // A shared-device code copied to the clipboard opens the connect screen
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData cd2 = cm.getPrimaryClip();
        if (cd2 != null && cd2.getItemCount() > 0) {
            ClipData.Item item = cd2.getItemAt(0);
            if (item != null) {
                CharSequence str2 = item.getText();
                if (str2 != null) {
                    String key = str2.toString();
                    // Accepts text of at least four characters wrapped in asterisks or in double
                    // dashes, then drops two characters from each end: for example, --ab12-- has
                    // length 8, and substring(2, 6) gives ab12.
                    if (key.length() >= 4 && (key.matches("^\\*.*\\*$") || key.matches("^--.*--$"))) {
                        key = key.substring(2, key.length() - 2);
                        Bundle bundle = new Bundle();
                        bundle.putString("bcCode", key);
                        bundle.putInt("BackClass", QRScanConnectActivity.BackClass.SHARED_DEVICE.ordinal());
                        QRScanConnectActivity.startActivity(BrothersApplication.this, bundle);
                        // Clears the clipboard after launching so that the same code does not
                        // reopen the connect screen on the next foreground event.
                        cm.setPrimaryClip(ClipData.newPlainText(null, null));
                    }
                }
            }
        }
    }

    @Override
    public void onTerminate() {
        // Releases the app-state subscription only if init created it and it is still active.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI leaves the screen, so it marks
        // the app as backgrounded.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            wasInBackground = true;
    }


    /**
     * Pings the listed hosts through NetWorkUtil.manyPing on an IO thread and stores the Boolean
     * result in hasNetwork on the main thread. isHasNetwork keeps returning the previous value
     * until this completes.
     */
    public void checkInternet() {

        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NetWorkUtil mNetWorkUtil = new NetWorkUtil();
                List<String> list = new ArrayList<String>() {
                    {
                        add("114.114.114.114");
                        add("www.microsoft.com");
                        add("www.baidu.com");
                    }
                };
                return mNetWorkUtil.manyPing(list);
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        hasNetwork = aBoolean;
                    }
                });
    }
}
