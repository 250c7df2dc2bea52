/*
 * Runs a firmware update of the connected device: show offers it in a dialog, and startUpgrade
 * runs the chosen engine while a progress dialog follows it. The engine's callbacks are posted to
 * the main looper and handled in onProgress, which updates the bar while the update runs and, at
 * the end, shows success, a toast or a retry dialog. mStopped and mUpgrade are shared between
 * startUpgrade, stopTask and onProgress, so a stopped update's late callbacks are ignored. In
 * MODE_FORCE every dialog has a single button and cannot be dismissed.
 */
package com.zenribex.airdiskhdd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.telsaza.api.IFWUpgrade;
import com.telsaza.impl.FWUpgradeImpl;
import com.telsaza.impl.FWUpgradeV2Impl;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.ui.FWOTAFocusUpdateActivity;
import com.zenribex.airdiskhdd.ui.FWOTAUpdateStatusActivity;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMOTAV2;
import com.zenribex.dmsdk.model.IDMOTA;

import java.util.Locale;

/**
 * Firmware update of the connected device: the "new firmware" dialog (show), then the update
 * itself with a progress dialog (startUpgrade), run by the v1 (download, then upgrade) or
 * v2 (device-side) engine. When it is installed the device restarts and the app searches for it
 * again. MODE_FORCE (the mandatory-update screen) offers no way out but the update.
 */
public class OTAFwUpgradeHepler {
    /**
     * The mode is compared only with MODE_FORCE; any other value, such as MODE_SETTING, gives the
     * cancellable dialogs.
     */
    public static final int MODE_SETTING = 2;
    public static final int MODE_FORCE = 4;

    public enum OTAVersion {
        V1, V2
    }

    private final Activity mActivity;
    private final int mMode;
    private final IDMOTA mOTA;
    private final OTAVersion mVersion;
    /**
     * Carries engine callbacks onto the main thread, where the dialogs are touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The running engine, or null when none runs.
     */
    private IFWUpgrade mUpgrade;
    private ProgressDialog mProgressDialog;
    /**
     * Set by stopTask so that callbacks arriving after a stop are dropped.
     */
    private boolean mStopped;

    public OTAFwUpgradeHepler(Activity activity, int mode, IDMOTA ota, OTAVersion version) {
        mActivity = activity;
        mMode = mode;
        mOTA = ota;
        mVersion = version;
    }

    /** Asks the user whether to install the new firmware. */
    public void show() {
        // A forced update gets a one-button dialog whose only button starts the update.
        MessageDialog dialog = new MessageDialog(mActivity, mMode == MODE_FORCE ? MessageDialog.TYPE_ONE_BUTTON : MessageDialog.TYPE_TWO_BUTTON);
        dialog.setTitleContent(String.format(mActivity.getString(R.string.DM_setting_mandatory_update_found_newFW2), mOTA.name));
        String lang = Locale.getDefault().getLanguage();
        dialog.setMessage(String.format(mActivity.getString(R.string.DM_setting_update_content1), mOTA.version) + "\n"
                + String.format(mActivity.getString(R.string.DM_setting_update_content2), ConvertUtil.convertFileSize(mOTA.size, 2)) + "\n"
                + String.format(mActivity.getString(R.string.DM_setting_update_content3), mOTA.getDescription("zh".equals(lang) ? 0 : 1)));
        if (mMode == MODE_FORCE) {
            dialog.setCancelable(false);
            dialog.setLeftBtn(mActivity.getString(R.string.DM_Update_Sure), (d, w) -> startUpgrade());
        } else {
            dialog.setLeftBtn(mActivity.getString(R.string.DM_Update_No), null);
            dialog.setRightBtn(mActivity.getString(R.string.DM_Update_Sure), (d, w) -> startUpgrade());
        }
        dialog.show();
    }

    /** Starts the update and shows its progress until it ends. */
    public void startUpgrade() {
        // Stopping a previous engine first keeps a retry from leaving two updates running, and
        // clearing mStopped lets the new run's callbacks through.
        stopEngine();
        mStopped = false;
        mProgressDialog = new ProgressDialog.Builder(mActivity)
                .setStyle(mMode == MODE_FORCE ? ProgressDialog.TYPE_NO_BUTTON : ProgressDialog.TYPE_ONE_BUTTON)
                .setTitler(mActivity.getString(R.string.DM_setting_getotaupgrade_successful_tips)).build();
        if (mMode != MODE_FORCE) {
            // Only a non-forced update can be cancelled from the progress dialog.
            mProgressDialog.setLeftBtn(mActivity.getString(R.string.DM_Control_Cancel), (d, w) -> stopTask());
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
        mUpgrade = mVersion == OTAVersion.V2 ? new FWUpgradeV2Impl() : new FWUpgradeImpl();
        // Posting makes onProgress run on the main thread, whichever thread the engine reports
        // from.
        mUpgrade.upgradeTask(mOTA, (state, progress, code) -> mHandler.post(() -> onProgress(state, progress, code)));
    }

    private void onProgress(IFWUpgrade.UpgradeState state, int progress, IFWUpgrade.ErrorCode code) {
        // Ignores callbacks after stopTask or once the activity is finishing, so no dialog is
        // shown on a closing screen.
        if (mStopped || mActivity.isFinishing()) {
            return;
        }
        if (state == IFWUpgrade.UpgradeState.INPROGRESS) {
            // A negative progress value leaves the bar where it was.
            if (mProgressDialog != null && progress >= 0) {
                mProgressDialog.setProgress(progress);
            }
            return;
        }
        // Any state other than INPROGRESS ends the update, so the progress dialog is closed before
        // the result is shown.
        dismissProgress();
        if (state == IFWUpgrade.UpgradeState.SUCCESS) {
            // BaseValue.dmota is cleared once the update succeeds.
            BaseValue.dmota = null;
            MessageDialog done = new MessageDialog(mActivity, MessageDialog.TYPE_ONE_BUTTON);
            done.setTitleContent(mActivity.getString(R.string.DM_setting_getotaupgrade_successful_tips));
            done.setMessage(mActivity.getString(R.string.DM_setting_getotaupgrade_successful_tips_content));
            done.setCancelable(false);
            done.setLeftBtn(mActivity.getString(R.string.DM_Update_Sure), (d, w) -> {
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.putExtra("reScan", true);
                intent.putExtra("isAutoConnect", true);
                mActivity.startActivity(intent);
                // MainActivity is reopened with the reScan and isAutoConnect extras; any other
                // activity is finished, but MainActivity stays because it is the one being
                // reopened.
                if (!(mActivity instanceof MainActivity)) {
                    mActivity.finish();
                }
            });
            done.show();
        } else if (code == IFWUpgrade.ErrorCode.NO_NEED_UPDATE) {
            Toast.makeText(mActivity, R.string.DM_setting_getotaupgrade_is_the_latest_version, Toast.LENGTH_LONG).show();
        } else {
            MessageDialog failed = new MessageDialog(mActivity, mMode == MODE_FORCE ? MessageDialog.TYPE_ONE_BUTTON : MessageDialog.TYPE_TWO_BUTTON);
            failed.setTitleContent(mActivity.getString(R.string.DM_setting_upgrade_warn));
            // TIME_OUT has its own message; every other failure shows the general failure text.
            failed.setMessage(mActivity.getString(state == IFWUpgrade.UpgradeState.TIME_OUT ? R.string.addons_ota_timeout : R.string.addons_ota_failed));
            // A forced update's failure dialog cannot be dismissed: retrying is the only way on.
            failed.setCancelable(mMode != MODE_FORCE);
            if (mMode == MODE_FORCE) {
                failed.setLeftBtn(mActivity.getString(R.string.addons_retry), (d, w) -> startUpgrade());
            } else {
                failed.setLeftBtn(mActivity.getString(R.string.DM_Control_Cancel), null);
                failed.setRightBtn(mActivity.getString(R.string.addons_retry), (d, w) -> startUpgrade());
            }
            failed.show();
        }
    }

    /** Stops following (and, where the engine can, running) the update. */
    public void stopTask() {
        // Setting mStopped first makes callbacks already posted to the handler be ignored.
        mStopped = true;
        stopEngine();
        dismissProgress();
    }

    private void stopEngine() {
        if (mUpgrade != null) {
            // The engine reference is dropped after stopping it, so a second call does nothing.
            mUpgrade.stopTask();
            mUpgrade = null;
        }
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later progress callback finds no
        // dialog to update.
        mProgressDialog = null;
    }

    /**
     * Called off the main thread when connecting answers "firmware too old": asks the device for
     * its new firmware and, when the update is mandatory, opens the mandatory-update screen.
     */
    public static boolean fwOTANeedToFocusUpdate(Context context, OTAVersion version, DMAllDevice device) {
        // With no device or no IP address nothing is checked and false is returned.
        if (device == null || TextUtils.isEmpty(device.ip)) {
            return false;
        }
        IDMOTA ota;
        if (version == OTAVersion.V2) {
            // V2 asks the device at its IP address, with the same language index as show; V1 calls
            // checkNewFw without an address.
            DMOTAV2 v2 = DMSdk.getInstance().checkNewFwV2("zh".equals(Locale.getDefault().getLanguage()) ? 0 : 1, device.ip);
            if (v2 != null) {
                // The V2 result gets the device's address, which the update needs later.
                v2.deviceIp = device.ip;
            }
            ota = v2;
        } else {
            ota = DMSdk.getInstance().checkNewFw();
        }
        // A mandatory update is reported only when a result exists, its errorCode is 0 and it says
        // it must be installed.
        boolean force = ota != null && ota.errorCode == 0 && ota.needToForceUpdate();
        if (force) {
            // The caller runs off the main thread, so the screen is started through a main-looper
            // handler.
            new Handler(Looper.getMainLooper()).post(() -> FWOTAFocusUpdateActivity.startActivity(context, ota));
        }
        return force;
    }

    /** The device at deviceIp is installing firmware: shows the screen that waits for it. */
    public static void fwOTAUpdating(Context context, String deviceIp) {
        // Without an address no screen is opened.
        if (!TextUtils.isEmpty(deviceIp)) {
            Bundle bundle = new Bundle();
            bundle.putString(FWOTAUpdateStatusActivity.DEVICE_IP, deviceIp);
            new Handler(Looper.getMainLooper()).post(() -> FWOTAUpdateStatusActivity.startActivity(context, bundle));
        }
    }
}
