/*
 * Drives an app update check from an Activity: it can first test reachability off the main thread,
 * then confirm an active network, configure the shared GalmeVia updater, install a result listener
 * and start update(). One instance is kept in a static field, and each getInstance call swaps in
 * the newest Activity (and listener), so later toasts and dialogs use that Activity. Results
 * arrive in onUpdateReturned, which first notifies the optional UpgradeListener. In doUpdateChk it
 * then picks a toast or dialog by status code, while doOnlyForceUpdateChk forwards every status to
 * the listener unchanged.
 */
package com.galmevia.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.galmevia.api.GalmeVia;
import com.galmevia.api.R;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppUpgradeHelper {

    private Activity mActivity;
    /**
     * Shared by both getInstance overloads; it is created on the first call and reused afterwards.
     */
    private static AppUpgradeHelper instance = null;
    private GalmeVia mGalmeVia;
    private UpgradeListener upgradeListener;

    public AppUpgradeHelper(Activity activity) {
        this.mActivity = activity;
        mGalmeVia = GalmeVia.getInstance();
    }

    public AppUpgradeHelper(Activity activity, UpgradeListener listener) {
        this.mActivity = activity;
        this.upgradeListener = listener;
        mGalmeVia = GalmeVia.getInstance();
    }

    /**
     * The one-argument form keeps whatever listener an earlier call set, since only mActivity is
     * replaced on reuse.
     */
    public static synchronized AppUpgradeHelper getInstance(Activity activity) {

        if (instance == null) {
            instance = new AppUpgradeHelper(activity);
        } else {
            instance.mActivity = activity;
        }

        return instance;
    }

    /**
     * On reuse both the Activity and the listener are overwritten, so passing null clears a
     * listener set earlier.
     */
    public static synchronized AppUpgradeHelper getInstance(Activity activity, UpgradeListener listener) {

        if (instance == null) {
            instance = new AppUpgradeHelper(activity, listener);
        } else {
            instance.mActivity = activity;
            instance.upgradeListener = listener;
        }

        return instance;
    }

    /**
     * The reachability test runs on the io scheduler and its Boolean is delivered on the main
     * thread, so the toast and doUpdateChk run there.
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

                // The result of NetWorkUtil.manyPing over the three hosts above; true lets the
                // update check go ahead.
                return mNetWorkUtil.manyPing(list);
            }
        }).onBackpressureBuffer().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean ret) {
                if (ret) {
                    doUpdateChk();
                } else {
                    Toast.makeText(mActivity, R.string.DM_Seeting_no_connected_network, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void doUpdateChk() {

        // A second, local check: with a null Activity or no active network the user gets the
        // no-update toast and no request is made.
        if (isNetworkConnected(mActivity)) {

            mGalmeVia.setmUpdateModeType(GalmeVia.UpdateModeType.DM);
            mGalmeVia.setUpdateOnlyWifi(false);
            // Installed before update() so the reply to this request is routed to the switch
            // below.
            mGalmeVia.setUpdateListener(new UmengUpdateListener() {

                @Override
                public void onUpdateReturned(final int updateStatus, final UpdateResponse updateInfo) {
                    // Called for every status, before any toast or dialog is shown.
                    if (upgradeListener != null) {
                        upgradeListener.onUpgradeBefore();
                    }

                    switch (updateStatus) {
                        case 0: // 强制更新新线上版本
                            if (upgradeListener != null) {
                                upgradeListener.onFroceUpgrade(updateStatus, updateInfo);
                            }
                            forceUpgrade(updateInfo);
                            break;
                        case 1: // has no update
                            Toast.makeText(mActivity, mActivity.getString(R.string.DM_Remind_Set_NoUpdate), Toast.LENGTH_SHORT).show();
                            break;
                        case 2: // none wifi
                            Toast.makeText(mActivity, mActivity.getString(R.string.DM_MDNS_Disconect_WiFi), Toast.LENGTH_SHORT).show();
                            break;
                        case 3: // time out
                            Toast.makeText(mActivity, mActivity.getString(R.string.DM_Remind_Set_NoUpdate), Toast.LENGTH_SHORT).show();
                            break;
                        // Status 6 hands the response to the normal update dialog; statuses not
                        // listed are ignored.
                        case 6:
                            mGalmeVia.showUpdateDialog(mActivity, updateInfo);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Auto popup is off so that only this listener decides what is shown.
            mGalmeVia.setUpdateAutoPopup(false);
            mGalmeVia.update(mActivity);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.DM_Remind_Set_NoUpdate), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same setup as doUpdateChk, but it shows nothing itself: every status, not only a forced one,
     * goes to onFroceUpgrade, so the listener must check updateStatus.
     */
    public void doOnlyForceUpdateChk() {

        if (isNetworkConnected(mActivity)) {

            mGalmeVia.setmUpdateModeType(GalmeVia.UpdateModeType.DM);
            mGalmeVia.setUpdateOnlyWifi(false);
            mGalmeVia.setUpdateListener(new UmengUpdateListener() {

                @Override
                public void onUpdateReturned(final int updateStatus, final UpdateResponse updateInfo) {
                    if (upgradeListener != null) {
                        upgradeListener.onUpgradeBefore();
                    }
                    if (upgradeListener != null) {
                        upgradeListener.onFroceUpgrade(updateStatus, updateInfo);
                    }
                }
            });
            mGalmeVia.setUpdateAutoPopup(false);
            mGalmeVia.update(mActivity);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.DM_Remind_Set_NoUpdate), Toast.LENGTH_SHORT).show();
        }
    }

    private void forceUpgrade(UpdateResponse updateInfo) {
        mGalmeVia.showForceUpdateDialog(mActivity, updateInfo);
    }

    /**
     * @title 判断网络是否已连接 @param context @return true已连接 false未连接
     */

    private boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when no network is active; otherwise it reports
        // whether the active network is available.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Optional callbacks; within one reply onUpgradeBefore always runs before onFroceUpgrade.
     */
    public interface UpgradeListener {

        void onUpgradeBefore();

        void onFroceUpgrade(final int updateStatus, final UpdateResponse updateInfo);

    }
}
