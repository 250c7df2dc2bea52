/*
 * Implements the upgrade interface with its own check, dialog and download flow, and reports
 * through the same listener types the Umeng update library uses. update() starts a
 * SoftwareUpdateCheckTask. Its callback turns the server reply into a status through praseJson,
 * passes a numeric code to the update listener and, when auto popup is on, opens the normal or the
 * forced dialog. Accepting in either dialog, or calling startDownload directly, runs a
 * SoftwareDownloadTask, and its end callback hands the saved file to startInstall. The fields hold
 * the latest parsed response, the one live dialog, and the current check and download tasks; a new
 * dialog or task replaces the old one after stopping or dismissing it.
 */
package com.galmevia.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.TextView;

import com.galmevia.api.IDMSoftwareUpgrade;
import com.galmevia.api.R;
import com.galmevia.model.UpgradeInfo;
import com.galmevia.util.SoftwareDownloadTask;
import com.galmevia.util.SoftwareUpdateCheckTask;
import com.galmevia.util.UDiskTextViewDialog;
import com.google.gson.Gson;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 内部升级实现
 */
public class GalmeViaImpl implements IDMSoftwareUpgrade {
    /**
     * This listener and the next two are optional. Every call through them is guarded by a null
     * check, so leaving one unset only silences that kind of event.
     */
    private UmengUpdateListener mUmengUpdateListener;
    private UmengDialogButtonListener mUmengDialogButtonListener;
    private UmengDownloadListener mUmengDownloadListener;
    /**
     * Written by praseJson and read straight afterwards by the check callback and the dialogs.
     * Each parse starts with a fresh empty response, so fields from an earlier reply are not
     * carried into a parse that finds no update.
     */
    private UpdateResponse mUpdateResponse;
    /**
     * The check in flight. update() stops any previous one before it creates and stores the next.
     */
    private SoftwareUpdateCheckTask mSoftwareUpdateCheckTask;
    /**
     * Defaults to true, so a found update opens a dialog unless setUpdateAutoPopup turns this off.
     */
    private boolean isAutoPopup = true;
    /**
     * Both show methods dismiss and drop the dialog held here before they build a new one, so at
     * most one is kept.
     */
    private UDiskTextViewDialog updateDialog;
    /**
     * Shared by both dialogs and by startDownload. Each new download first stops the task held
     * here.
     */
    private SoftwareDownloadTask mSoftwareDownloadTask;
    /**
     * When true, update() checks Wi-Fi before it parses anything and reports NOWIFI if Wi-Fi is
     * neither connected nor connecting.
     */
    private boolean isOnlyWifi;
    private int newVerCode;
    /**
     * The check callback maps these internal codes to the numbers passed to onUpdateReturned:
     * YES_NORMAL to 6, YES_FORCE to 0, NO to 1, NOWIFI to 2 and TIMEOUT to 3.
     */
    private final static int YES_NORMAL = 0; // 有更新
    private final static int YES_FORCE = 1; //强制更新
    private final static int NO = 2;  //没有更新
    private final static int NOWIFI = 3; //非wifi条件下
    private final static int TIMEOUT = 4; //超时

    @Override
    public void setAppkey(String appkey) {

    }

    @Override
    public void setChannel(String channel) {

    }

    @Override
    public void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        isOnlyWifi = updateOnlyWifi;
    }

    @Override
    public void setDeltaUpdate(boolean deltaUpdate) {

    }

    @Override
    public void setUpdateAutoPopup(boolean updateAutoPopup) {
        isAutoPopup = updateAutoPopup;
    }

    @Override
    public void setRichNotification(boolean richNotification) {

    }

    @Override
    public void setUpdateUIStyle(int style) {

    }

    @Override
    public void setUpdateListener(UmengUpdateListener mUmengUpdateListener) {
        this.mUmengUpdateListener = mUmengUpdateListener;
    }

    @Override
    public void setDialogListener(UmengDialogButtonListener mUmengDialogButtonListener) {
        this.mUmengDialogButtonListener = mUmengDialogButtonListener;
    }

    @Override
    public void setDownloadListener(UmengDownloadListener mUmengDownloadListener) {
        this.mUmengDownloadListener = mUmengDownloadListener;
    }

    @Override
    public void update(final Context mContext) {
        // Ends the older check before the field points at the new one.
        if (null != mSoftwareUpdateCheckTask) {
            mSoftwareUpdateCheckTask.stopTask();
            mSoftwareUpdateCheckTask = null;
        }
        SoftwareUpdateCheckTask.SoftwareUpdateCheckListener mSoftwareUpdateCheckListener = new SoftwareUpdateCheckTask.SoftwareUpdateCheckListener() {
            @Override
            public void getUpdateInfo(String updateInfo) {
                // Stays -1 only when praseJson gets a null reply. That value matches no case, so
                // neither a listener call nor a dialog follows.
                int ret = -1;
                // With Wi-Fi only set and no Wi-Fi, the reply is never parsed and NOWIFI is
                // reported.
                if (isOnlyWifi) {
                    if (!checkNetworkInfo(mContext)) {
                        ret = NOWIFI;
                    } else {
                        ret = praseJson(updateInfo);
                    }
                } else {
                    ret = praseJson(updateInfo);
                }
                // The response object goes to the listener only for the two update cases; the
                // other outcomes pass null.
                if (null != mUmengUpdateListener) {
                    switch (ret) {
                        case YES_NORMAL:
                            mUmengUpdateListener.onUpdateReturned(6, mUpdateResponse);
                            break;

                        case YES_FORCE:
                            mUmengUpdateListener.onUpdateReturned(0, mUpdateResponse);
                            break;

                        case NO:
                            mUmengUpdateListener.onUpdateReturned(1, null);
                            break;

                        case NOWIFI:
                            mUmengUpdateListener.onUpdateReturned(2, null);
                            break;

                        case TIMEOUT:
                            mUmengUpdateListener.onUpdateReturned(3, null);
                            break;

                        default:
                            break;
                    }
                }
                // Runs after the listener has been told. A forced update opens the one-button
                // dialog and a normal one opens the two-button dialog. Nothing pops up for other
                // outcomes or when auto popup is off.
                if (isAutoPopup && ret == YES_FORCE) {
                    showForceUpdateDialog(mContext, mUpdateResponse);
                } else if (isAutoPopup && ret == YES_NORMAL) {
                    showUpdateDialog(mContext, mUpdateResponse);
                }
            }
        };
        // The result of this check comes back through getUpdateInfo above.
        mSoftwareUpdateCheckTask = new SoftwareUpdateCheckTask(mContext, mSoftwareUpdateCheckListener);
        mSoftwareUpdateCheckTask.execute();
    }

    @Override
    public boolean isIgnore(Context context, UpdateResponse ui) {
        return false;
    }

    /**
     * Parses the JSON reply with Gson into UpgradeInfo, fills mUpdateResponse with the first
     * description, the download URL and the version, and returns a status code. For example,
     * errorCode 0, force 0 and status 1 give YES_NORMAL, while force 1 gives YES_FORCE whatever
     * the status is. A nonzero errorCode, missing data, or any exception while parsing or walking
     * the nested objects gives NO. A null reply returns -1 and leaves the response empty.
     */
    public int praseJson(String strResult) {

        int nRet = -1;
        mUpdateResponse = new UpdateResponse(new JSONObject());
        if (null != strResult) {
            try {
                Gson gson = new Gson();
                UpgradeInfo upgradeInfo = gson.fromJson(strResult, UpgradeInfo.class);
                if (upgradeInfo == null
                        || upgradeInfo.getErrorCode() != 0
                        || upgradeInfo.getData() == null) {
                    nRet = NO;
                } else {
                    UpgradeInfo.DataBean data = upgradeInfo.getData();
                    List<UpgradeInfo.DataBean.VersionInfoBean.DescriptionBean> list = data.getVersionInfo().getDescription();
                    // Only the first description entry is used. An empty list or a null first
                    // entry sets updateLog to an empty string, so the dialog shows no log text.
                    if (list.size() > 0 && list.get(0) != null) {
                        mUpdateResponse.updateLog = upgradeInfo.getData().getVersionInfo().getDescription().get(0).getDescription();
                    } else {
                        mUpdateResponse.updateLog = "";
                    }
                    mUpdateResponse.path = upgradeInfo.getData().getVersionInfo().getUrl();
                    mUpdateResponse.version = upgradeInfo.getData().getVersionInfo().getVersion();

                    if (data.getForce() == 1) {
                        nRet = YES_FORCE;
                    } else if (data.getStatus() == 1) {
                        nRet = YES_NORMAL;
                    } else {
                        nRet = NO;
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a null versionInfo or description list, turns the result
                // into NO. Fields already copied into mUpdateResponse stay set.
                e.printStackTrace();
                nRet = NO;
            }
        }

        return nRet;
    }

    //update dialog
    @Override
    public void showUpdateDialog(final Context context, final UpdateResponse ui) {

        // Both dialogs format DM_Update_Info with the version first and the update log second, so
        // that resource must take two format arguments in that order.
        String verName = ui.version;
        String upadateLog = ui.updateLog;
        String mtitle = context.getResources().getString(R.string.DM_Update_Tips);
        String upadatedesc = String.format(context.getResources().getString(R.string.DM_Update_Info), verName, upadateLog);
        // Dismissing the earlier dialog first keeps repeated checks from stacking dialogs.
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
        updateDialog = new UDiskTextViewDialog(context, UDiskTextViewDialog.TYPE_TWO_BUTTON);
        updateDialog.setTitleContent(mtitle);
        updateDialog.setClickButtonDismiss(true);
        updateDialog.setContent(upadatedesc);
        // The left button only reports 6 to the dialog listener. The right button reports 5 and
        // then starts the download.
        updateDialog.setLeftBtn(context.getString(R.string.DM_Update_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != mUmengDialogButtonListener) {
                    mUmengDialogButtonListener.onClick(6);
                }
            }
        });
        updateDialog.setRightBtn(context.getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != mUmengDialogButtonListener) {
                    mUmengDialogButtonListener.onClick(5);
                }
                // Stopping the running download first leaves at most one download task in the
                // field, even after repeated taps.
                if (null != mSoftwareDownloadTask) {
                    mSoftwareDownloadTask.stopTask();
                    mSoftwareDownloadTask = null;
                }
                SoftwareDownloadTask.SoftwareDownloadListener mSoftwareDownloadListener = new SoftwareDownloadTask.SoftwareDownloadListener() {
                    @Override
                    public void OnDownloadStart() {
                        if (null != mUmengDownloadListener) {
                            mUmengDownloadListener.OnDownloadStart();
                        }
                    }

                    @Override
                    public void OnDownloadUpdate(int percent) {
                        if (null != mUmengDownloadListener) {
                            mUmengDownloadListener.OnDownloadUpdate(percent);
                        }
                    }

                    @Override
                    public void OnDownloadEnd(boolean isComplete, String path) {
                        // On success the download listener gets 1 and the saved path, and
                        // installation then starts from that file. On failure it gets 0 and null,
                        // and nothing is installed.
                        if (isComplete) {
                            if (null != mUmengDownloadListener) {
                                mUmengDownloadListener.OnDownloadEnd(1, path);
                            }
                            startInstall(context, new File(path));
                        } else {
                            if (null != mUmengDownloadListener) {
                                mUmengDownloadListener.OnDownloadEnd(0, null);
                            }
                        }
                    }
                };
                mSoftwareDownloadTask = new SoftwareDownloadTask(context, mSoftwareDownloadListener);
                // ui.path holds the download URL set by praseJson, passed as the task's single
                // argument.
                mSoftwareDownloadTask.execute(new String[]{ui.path});
            }
        });
        updateDialog.show();
    }

    //force update dialog
    @Override
    public void showForceUpdateDialog(final Context context, final UpdateResponse ui) {
        String verName = ui.version;
        String upadateLog = ui.updateLog;
        String mtitle = context.getResources().getString(R.string.DM_Update_Tips);
        String upadatedesc = String.format(context.getResources().getString(R.string.DM_Update_Info), verName, upadateLog);
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
        // A single-button dialog. Back-key cancelling and outside touches are turned off below, so
        // the button is the way to close it.
        updateDialog = new UDiskTextViewDialog(context, UDiskTextViewDialog.TYPE_ONE_BUTTON);
        updateDialog.setTitleContent(mtitle);
        updateDialog.setClickButtonDismiss(true);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        // Left-aligns the content text in this dialog only; the normal dialog keeps the view's
        // default gravity.
        TextView contentcont = updateDialog.getTextView();
        contentcont.setGravity(Gravity.LEFT);
        updateDialog.setContent(upadatedesc);
        // The single button is set through setLeftBtn but carries the accept label, reports 5, and
        // starts the same download-and-install flow as the normal dialog.
        updateDialog.setLeftBtn(context.getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != mUmengDialogButtonListener) {
                    mUmengDialogButtonListener.onClick(5);
                }
                if (null != mSoftwareDownloadTask) {
                    mSoftwareDownloadTask.stopTask();
                    mSoftwareDownloadTask = null;
                }
                SoftwareDownloadTask.SoftwareDownloadListener mSoftwareDownloadListener = new SoftwareDownloadTask.SoftwareDownloadListener() {
                    @Override
                    public void OnDownloadStart() {
                        if (null != mUmengDownloadListener) {
                            mUmengDownloadListener.OnDownloadStart();
                        }
                    }

                    @Override
                    public void OnDownloadUpdate(int percent) {
                        if (null != mUmengDownloadListener) {
                            mUmengDownloadListener.OnDownloadUpdate(percent);
                        }
                    }

                    @Override
                    public void OnDownloadEnd(boolean isComplete, String path) {
                        if (isComplete) {
                            if (null != mUmengDownloadListener) {
                                mUmengDownloadListener.OnDownloadEnd(1, path);
                            }
                            startInstall(context, new File(path));
                        } else {
                            if (null != mUmengDownloadListener) {
                                mUmengDownloadListener.OnDownloadEnd(0, null);
                            }
                        }
                    }
                };
                mSoftwareDownloadTask = new SoftwareDownloadTask(context, mSoftwareDownloadListener);
                mSoftwareDownloadTask.execute(new String[]{ui.path});
            }
        });


        updateDialog.show();
    }


    //downloaded file, null if it does not exist; ui.path is the download URL, and the file is
    //where SoftwareDownloadTask saves it
    @Override
    public File downloadedFile(Context context, final UpdateResponse ui) {
        File retFile = null;
        if ((null != ui) && (null != ui.path)) {
            retFile = new File(SoftwareDownloadTask.pathNameOf(ui.path));
            // Null means no file is saved yet at the path derived from the URL.
            if (!retFile.exists()) {
                retFile = null;
            }
        }
        return retFile;
    }

    //install apk
    @Override
    public void startInstall(Context context, File file) {
        // ACTION_VIEW with the APK MIME type hands the file to the system package installer.
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
        Intent intent_apk = new Intent(Intent.ACTION_VIEW);
        // Must run before startActivity, because on newer releases it also adds the read-grant
        // flag to this intent.
        Uri uri = getConfigUir(context,file,intent_apk);
        intent_apk.setDataAndType(uri, "application/vnd.android.package-archive");
        intent_apk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent_apk);

    }

    //download apk, then install it
    @Override
    public void startDownload(final Context context, final UpdateResponse ui) {
        // The same download-and-install flow the dialog buttons start, but with no dialog and no
        // dialog-listener call.
        if (null != mSoftwareDownloadTask) {
            mSoftwareDownloadTask.stopTask();
            mSoftwareDownloadTask = null;
        }
        SoftwareDownloadTask.SoftwareDownloadListener mSoftwareDownloadListener = new SoftwareDownloadTask.SoftwareDownloadListener() {
            @Override
            public void OnDownloadStart() {
                if (null != mUmengDownloadListener) {
                    mUmengDownloadListener.OnDownloadStart();
                }
            }

            @Override
            public void OnDownloadUpdate(int percent) {
                if (null != mUmengDownloadListener) {
                    mUmengDownloadListener.OnDownloadUpdate(percent);
                }
            }

            @Override
            public void OnDownloadEnd(boolean isComplete, String path) {
                if (isComplete) {
                    if (null != mUmengDownloadListener) {
                        mUmengDownloadListener.OnDownloadEnd(1, path);
                    }
                    startInstall(context, new File(path));
                } else {
                    if (null != mUmengDownloadListener) {
                        mUmengDownloadListener.OnDownloadEnd(0, null);
                    }
                }
            }
        };
        mSoftwareDownloadTask = new SoftwareDownloadTask(context, mSoftwareDownloadListener);
        mSoftwareDownloadTask.execute(new String[]{ui.path});
    }

    /**
     * True only when the Wi-Fi network's state is CONNECTED or CONNECTING. Any other state gives
     * false, even when mobile data is up.
     */
    private boolean checkNetworkInfo(Context mContext) {
        boolean ret = false;
        ConnectivityManager cwjManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 检查wifi是否已连接或正在连接
        NetworkInfo.State wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            ret = true;
        }
        return ret;
    }

    public static Uri getConfigUir(Context ctx,File file,Intent intent) {
        Uri data = null;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                data = FileProvider.getUriForFile(ctx,"com.zenribex.airdiskhdd.fileprovider",file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            data = Uri.fromFile(file);
        }
        return data;
    }

    @Override
    public void forceUpdate(Context context) {
        // Runs the same check as update. Whether the dialog is the forced one depends on the
        // server reply, not on this call.
        update(context);
    }
}
