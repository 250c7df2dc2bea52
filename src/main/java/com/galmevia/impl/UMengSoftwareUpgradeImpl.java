/*
 * Passes every upgrade-interface call straight to the static methods of Umeng's UmengUpdateAgent,
 * so the configuration and the listeners are held by that agent, not by this object. Because that
 * state is static, all instances of this class share one configuration.
 */
package com.galmevia.impl;

import android.content.Context;

import com.galmevia.api.IDMSoftwareUpgrade;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * 友盟实现
 */

public class  UMengSoftwareUpgradeImpl implements IDMSoftwareUpgrade {

    @Override
    public void setAppkey(String appkey) {
        UmengUpdateAgent.setAppkey(appkey);
    }

    @Override
    public void setChannel(String channel) {
        UmengUpdateAgent.setChannel(channel);
    }

    @Override
    public void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        UmengUpdateAgent.setUpdateOnlyWifi(updateOnlyWifi);
    }

    @Override
    public void setDeltaUpdate(boolean deltaUpdate) {
        UmengUpdateAgent.setDeltaUpdate(deltaUpdate);
    }

    @Override
    public void setUpdateAutoPopup(boolean updateAutoPopup) {
        UmengUpdateAgent.setUpdateAutoPopup(updateAutoPopup);
    }

    @Override
    public void setDialogListener(UmengDialogButtonListener umengDialogButtonListener){
        UmengUpdateAgent.setDialogListener(umengDialogButtonListener);
    }

    @Override
    public void setDownloadListener(UmengDownloadListener umengDownloadListener){
        UmengUpdateAgent.setDownloadListener(umengDownloadListener);

    }

    /**
     * The check result arrives through the listener given to setUpdateListener, which is also
     * registered on the agent.
     */
    @Override
    public void update(Context mContext) {
        UmengUpdateAgent.update(mContext);
    }

    @Override
    public void setRichNotification(boolean richNotification) {
        UmengUpdateAgent.setRichNotification(richNotification);
    }

    @Override
    public void setUpdateUIStyle(int dialog) {
        UmengUpdateAgent.setUpdateUIStyle(dialog);
    }

    @Override
    public void setUpdateListener(UmengUpdateListener umengUpdateListener) {
        UmengUpdateAgent.setUpdateListener(umengUpdateListener);
    }

    @Override
    public boolean isIgnore(Context context, UpdateResponse updateInfo ) {
        // Whether an update was ignored is decided by the agent from the given response.
        return UmengUpdateAgent.isIgnore(context, updateInfo);
    }

    @Override
    public void showUpdateDialog(Context context, UpdateResponse updateResponse) {
        UmengUpdateAgent.showUpdateDialog(context, updateResponse);
    }

    @Override
    public void showForceUpdateDialog(Context context, UpdateResponse updateResponse) {

    }

    @Override
    public File downloadedFile(Context context,UpdateResponse updateInfo) {
        // The agent looks up the already downloaded package for this response.
        return UmengUpdateAgent.downloadedFile(context, updateInfo);
    }

    @Override
    public void startInstall(Context context, File apk) {
        UmengUpdateAgent.startInstall(context, apk);
    }

    @Override
    public void startDownload(Context context, UpdateResponse updateInfo) {
        UmengUpdateAgent.startDownload(context, updateInfo);
    }

    @Override
    public void forceUpdate(Context context) {
        // Calls the agent's own forceUpdate rather than its update.
        UmengUpdateAgent.forceUpdate(context);
    }
}
