/*
 * Presenter behind MainActivity that turns app-wide RxBus events and device SDK queries into view
 * calls, sharing device state with the rest of the app through static BaseValue fields. init
 * starts one main-thread RxBus listener that reacts to unlock results, password changes, menu
 * toggles and local or remote disconnects. getSupportFunctions, checkAndSaveDeviceInfo and
 * checkEncryConfig each run blocking DMSdk calls on the io scheduler and hand their results back
 * on the main thread. Every subscription goes into mSubscriptions, and unInit cancels them all.
 */
package com.zenribex.airdiskhdd.present;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.event.GlobalPasswordDismissEvent;
import com.zenribex.airdiskhdd.event.NetWorkStatuEvent;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.event.RemoteDeviceStatuEvent;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BakSetBean;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.service.AutoBackupService;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.utils.GetBakLocationTools;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMBindInfo;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.DMVaultPath;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.log.XLog;
import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivityP extends SPresent<MainActivity> {
    /**
     * Used to build the disconnect dialog and read its strings, and to start AutoBackupService.
     */
    private Context context;
    public MainActivityP(Context context) {
        this.context = context;
    }
    /**
     * Each call adds another RxBus subscription, so calling it twice before unInit makes every
     * event be handled twice.
     */
    public void init() {
        initListener();
    }

    /**
     * Holds every subscription this presenter starts so that unInit can cancel them together.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    public void initListener() {
        // Results are observed on the main thread because every branch below touches the view.
        Subscription subscription = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tmp -> {
                    // Null events and events of any other type are ignored.
                    if (tmp != null) {
                        if (tmp instanceof DeviceValutEvent) {
                            DeviceValutEvent event = (DeviceValutEvent) tmp;
                            // Only password-result events are handled, and only while
                            // checkViewIsShow returns false. On ret 0 the device's ip, mac, model
                            // and name are copied into BaseValue before the main fragment is
                            // shown, so later SDK and database calls see this device. Any other
                            // ret shows the no-device view.
                            if (event.type == DeviceValutEvent.DEVICE_PASSWORD && !getV().checkViewIsShow()) {
                                if (event.ret == 0) {
                                    BaseValue.Host = event.ip;
                                    BaseValue.mac = event.mac;
                                    BaseValue.model = event.model;
                                    BaseValue.DeviceName = event.name;
                                    getV().showMainFragment();
                                } else {
                                    Logger.e("showNoDeviceView 4");
                                    getV().showNoDeviceView();
                                }
                            }
                        } else if (tmp instanceof PasswordChangeEvent) {
                            // The global password dialog is launched before the view is told about
                            // the change.
                            showPasswordDialog();
                            getV().onPasswordChangeEvent((PasswordChangeEvent) tmp);
                        } else if (tmp instanceof MainActivity.Toggle) {
                            getV().slidingRootNav.closeMenu();
                        } else if (tmp instanceof NetWorkStatuEvent) {
                            handlerNetWorkStatu((NetWorkStatuEvent) tmp);
                        } else if (tmp instanceof DeviceOnChangeEvent) {
                            DeviceOnChangeEvent event = (DeviceOnChangeEvent) tmp;
                            // Only removal events (isAdd false) tear the connection down;
                            // additions need nothing here.
                            if (!event.isAdd) {
                                handlerDeviceDisConnectWithNoReScan();
                            }
                        } else if (tmp instanceof RemoteDeviceStatuEvent) {
                            handlerRemoteDeviceStatu((RemoteDeviceStatuEvent) tmp);
                        }
                    }
                });

        mSubscriptions.add(subscription);
    }

    /**
     * Opens GlobalPasswordDialog for the device currently stored in BaseValue. A null device name
     * is sent as "airdisk".
     */
    public void showPasswordDialog() {
        XLog.e("globle dialog", "MainActivity");
        Intent mIntent = new Intent(BrothersApplication.getInstance(), GlobalPasswordDialog.class);
        mIntent.putExtra("VaultPasswordDialogFlag", 1);
        mIntent.putExtra("VaultPasswordDialogDeviceIpFlag", BaseValue.Host);
        mIntent.putExtra("VaultPasswordDialogDeviceMacFlag", BaseValue.mac);
        mIntent.putExtra("VaultPasswordDialogDeviceModelFlag", BaseValue.model);
        mIntent.putExtra("VaultPasswordDialogDeviceNameFlag", BaseValue.DeviceName == null ? "airdisk" : BaseValue.DeviceName);
        // The activity is started from the application context rather than an Activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BrothersApplication.getInstance().startActivity(mIntent);
    }

    /**
     * Kept so a second remote disconnect does not stack another dialog over one that is still
     * showing.
     */
    private MessageDialog mMessageDialog;
    /**
     * A local network drop tears down the connection and returns to the checking view; a reconnect
     * shows the checking view with different flags. Other states are ignored.
     */
    private void handlerNetWorkStatu(NetWorkStatuEvent event) {
        switch (event.statu) {
            case DISCONNECTED:
                handlerDeviceDisConnectWithReScan();
                break;
            case CONNECTED:
                getV().showCheckingView(true, true);
                break;
            default:
                break;
        }
    }

    /**
     * A plain remote disconnect ends at the no-device view, while a TUTK disconnect asks the user
     * first.
     */
    private void handlerRemoteDeviceStatu(RemoteDeviceStatuEvent event) {
        switch (event.statu) {
            case DISCONNECTED:
                handlerDeviceDisConnectWithNoReScan();
                break;
            case TUTK_DISCONNECTED:
                handlrDeviceTutkDisconnect();
                break;
            default:
                break;
        }
    }

    /**
     * The three teardown helpers share the same first three steps and differ only in the screen
     * shown afterwards. GlobalPasswordDismissEvent and DisconnectEvent are not among the types
     * initListener handles, so sending them does not re-enter this presenter.
     */
    private void handlerDeviceDisConnectWithNoReScan() {
        RxBus.getDefault().send(new GlobalPasswordDismissEvent());
        RxBus.getDefault().send(new DisconnectEvent());
        getV().closeDeviceConnect();
        Logger.e("showNoDeviceView 5");
        getV().showNoDeviceView();
    }

    /**
     * Unlike the helper above, this one goes back to the checking view rather than the no-device
     * view.
     */
    private void handlerDeviceDisConnectWithReScan() {
        RxBus.getDefault().send(new GlobalPasswordDismissEvent());
        RxBus.getDefault().send(new DisconnectEvent());
        getV().closeDeviceConnect();
        getV().showCheckingView(false, true);
    }

    private void handlrDeviceTutkDisconnect() {
        RxBus.getDefault().send(new GlobalPasswordDismissEvent());
        RxBus.getDefault().send(new DisconnectEvent());
        getV().closeDeviceConnect();
        // A new dialog is built only when none exists or the last one has closed. Cancel has no
        // listener; confirm returns to the checking view.
        if (mMessageDialog == null || !mMessageDialog.isShowing()) {
            mMessageDialog = new MessageDialog(context);
            mMessageDialog.setTitleContent(context.getString(R.string.DM_Remind_Tips));
            mMessageDialog.setMessage(context.getString(R.string.DM_MDNS_Network_Caused_Device_Disconnected));
            mMessageDialog.setLeftBtn(context.getString(R.string.DM_Control_Cancel), null);
            mMessageDialog.setRightBtn(context.getString(R.string.DM_Update_Sure), (dialog, which) -> {
                getV().showCheckingView(false,true);
            });
            mMessageDialog.show();
        }
    }

    private boolean isDeviceConnected() {
        // A null or empty host both count as not connected.
        return BaseValue.Host != null && !BaseValue.Host.equals("");
    }

    /**
     * Reads the device's supported functions off the main thread and reports them as codes: 1 once
     * the type is known, then 2 if a vault is supported or 3 if not. onNext maps 1 to
     * onSupportFunction and 2 or 3 to onSupportEncryed(true or false). A type of zero or less
     * raises RetryException, which RetryWithDelay(2, 200) receives; any resubscription reruns the
     * whole body from the top. Errors that reach the subscriber are dropped.
     */
    public void getSupportFunctions() {
        Subscription subscription = Observable.create(new Action1<Emitter<Integer>>() {
            @Override
            public void call(Emitter<Integer> subscriber) {

                int type = DMSdk.getInstance().getSupportFunction().getType1();
                // Both values are stored before the type is checked, so a failed read still leaves
                // them in BaseValue.
                BaseValue.supportFucntion = type;
                BaseValue.supportFucntionList2 = DMSdk.getInstance().getSupportFunction().getType2();
                if (type <= 0) {
                    subscriber.onError(new RetryWithDelay.RetryException("get support fail"));
                    return;
                }

                subscriber.onNext(1);
                boolean isSupportValut = DMSupportFunction.isSupportVault(type);
                if (isSupportValut) {
                    DMVaultPath tmpDMVaultPath = DMSdk.getInstance().getVaultPath();
                    if (tmpDMVaultPath != null && tmpDMVaultPath.errorCode == 0) {
                        // The mount prefix is stripped to match the paths in file lists, e.g.
                        // "/tmp/mnt/disk1/vault" becomes "disk1/vault". On a failed or null reply
                        // ValutPath keeps its earlier value.
                        BaseValue.ValutPath = tmpDMVaultPath.path.replace("/tmp/mnt/", "");
                    }
                }

                if (isSupportValut) {
                    subscriber.onNext(2);
                } else {
                    subscriber.onNext(3);
                }

                // Broadcasts the support flags to other listeners; the SDK is queried again here
                // rather than reusing type.
                RxBus.getDefault().send(new SupportFunctionEvent(DMSdk.getInstance().getSupportFunction().getType1(), DMSdk.getInstance().getSupportFunction().getType2()));

                if (DMSupportFunction.isSupportBackup(type)) {
                    DMBindInfo info = DMSdk.getInstance().getBindInfo();
                    if (info != null) {
                        try {
                            // Backup setup runs only when the bind info reports status 2.
                            if (info.mStatus == 2) {
                                // A default backup setting is written only the first time this mac
                                // is seen; existing settings are never overwritten.
                                if (!BackupSettingDB.getInstance().existDiskMac(BaseValue.mac)) {
                                    BakSetBean bean = new BakSetBean(BaseValue.mac, 0, 1, 0, 0,
                                            info.mId, GetBakLocationTools.getNewMediaBakFolder(context, info.mId),
                                            String.valueOf(info.mTotalSize), 0, 0, 1, 1);
                                    BackupSettingDB.getInstance().addDiskSetting(bean);
                                }
                                if (DMSupportFunction.isSupportBackup(type)) {
                                    boolean autoBak = false;
                                    BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                                    if (bean != null) {
                                        // Auto backup starts only when a stored setting has
                                        // autoBak set to 1; a missing setting leaves it off.
                                        if (bean.autoBak == 1) {
                                            autoBak = true;
                                        } else {
                                            autoBak = false;
                                        }
                                    }
                                    if (autoBak) {
                                        // The stop flag is cleared before the start so the service
                                        // is not told to stop as soon as it runs.
                                        AutoBackupService.sShouldStopService = false;
                                        Intent mIntent = new Intent(context, AutoBackupService.class);
                                        mIntent.putExtra("backUp_Type", AutoBackupService.BuckupType.BUTYPE_AUTO.ordinal());
                                        context.startService(mIntent);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                // Exceptions from the backup setup are swallowed above, so completion is still
                // signalled.
                subscriber.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io()).retryWhen(new RetryWithDelay(2, 200))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer type) {
                if (type == 1) {
                    getV().onSupportFunction();
                } else if (type == 2 || type == 3) {
                    getV().onSupportEncryed(type == 2);
                }
            }
        });
        mSubscriptions.add(subscription);
    }

    /**
     * Mutable holder that lets the emitter and the subscriber share the key; a local String could
     * not be reassigned from inside the anonymous classes.
     */
    static class StringWapper {
        public String key;
    }

    Subscription checkAndSaveDeviceInfoS;
    /**
     * Makes sure the connected device is in DMDeviceDB with either its BC code or, failing that,
     * its remote key. A run already in progress is cancelled first, because removing it from the
     * composite also unsubscribes it.
     */
    public void checkAndSaveDeviceInfo() {
        if (checkAndSaveDeviceInfoS != null) {
            mSubscriptions.remove(checkAndSaveDeviceInfoS);
        }

        StringWapper tmp = new StringWapper();
        checkAndSaveDeviceInfoS = Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(Emitter<String> subscriber) {
                DMP2pKey mDMP2pKey = DMSdk.getInstance().getRemoteKey();
                if (mDMP2pKey != null && mDMP2pKey.errorCode == 0) {
                    // Nothing is looked up when remote access is disabled or the key is empty, or
                    // when the device is already stored with a BC code. Otherwise the key is kept
                    // and passed on for the BC code lookup.
                    if (mDMP2pKey.isEnable && !TextUtils.isEmpty(mDMP2pKey.key)) {
                        DMDeviceDBBean remoteDevice = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);
                        if (remoteDevice != null && !TextUtils.isEmpty(remoteDevice.bcCode)) {
                            subscriber.onCompleted();
                            Logger.e("GET_DEVICE_DB_INFO status : hadDevice");
                        } else {
                            // kept so the key can be saved if the BC code lookup fails
                            tmp.key = mDMP2pKey.key;
                            subscriber.onNext(mDMP2pKey.key);
                        }
                    } else {
                        subscriber.onCompleted();
                    }
                } else {
                    // A null key object and a non-zero error code are logged differently; both end
                    // the stream without saving.
                    if (mDMP2pKey == null) {
                        Logger.e("GET_REMOTE_KEY : null code : ");
                    } else {
                        Logger.e("GET_REMOTE_KEY : mDMP2pKey code : " + mDMP2pKey.errorCode);
                    }
                    subscriber.onCompleted();
                }
            }
        }, Emitter.BackpressureMode.LATEST)
                .flatMap(new Func1<String, Observable<BCCodeBean>>() {
                    @Override
                    public Observable<BCCodeBean> call(String key) {
                        // Errors from the BC code lookup go straight to onError below.
                        return ObeserverHelper.getObeserverOnBcByUuid(key);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BCCodeBean>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached on a lookup error and also called directly from onNext on a bad
                        // reply; either way the device is saved with its key and no BC code.
                        DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, tmp.key, BaseValue.model, null);
                        boolean code = DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                        Logger.e("SAVE_DEVICE Throwable : " + e.getMessage() + " status : " + code);
                    }

                    @Override
                    public void onNext(BCCodeBean bcCodeBean) {
                        // A reply counts only with error_code 0, non-null data and a non-empty
                        // bcCode; anything else falls back to saving the key.
                        if (bcCodeBean != null && bcCodeBean.error_code == 0
                                && bcCodeBean.data != null && bcCodeBean.data.BC != null) {
                            String bcCode = bcCodeBean.data.BC.bcCode;
                            if (bcCode == null || "".equals(bcCode)) {
                                onError(new Exception("get fail and save uuid"));
                                return;
                            }
                            // On success the BC code is stored and the key field is left null.
                            DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, null, BaseValue.model, bcCode);
                            boolean code = DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                            Logger.e("SAVE_DEVICE status : " + code);
                            onCompleted();
                        } else {
                            onError(new Exception("get fail and save uuid"));
                        }
                    }
                });
        mSubscriptions.add(checkAndSaveDeviceInfoS);
    }

    /**
     * Returns the path of the first directory in files whose path equals cur or is a parent folder
     * of cur, or null if there is none or files is empty. For example, cur "disk1/vault" with a
     * directory "disk1" returns "disk1". This is a whole-folder prefix test, not a substring test.
     */
    private String checkPathLegal(List<DMFile> files, String cur) {
        for (DMFile file : files) {
            // Adding "/" makes this a whole-folder test: cur "disk10/vault" does not match a
            // directory "disk1", because it does not start with "disk1/".
            if (file.isDir && (cur.equals(file.mPath) || cur.startsWith(file.mPath + "/"))) {
                return file.mPath;
            }
        }
        return null;
    }

    Subscription checkEncryConfigS;
    /**
     * Checks whether the vault is supported, opened and located outside the given files. While a
     * previous check is still running the new request is dropped; a finished one is removed before
     * starting again.
     */
    public void checkEncryConfig(List<DMFile> files) {
        if (checkEncryConfigS != null && !checkEncryConfigS.isUnsubscribed()) {
            return;
        } else if (checkEncryConfigS != null) {
            mSubscriptions.remove(checkEncryConfigS);
        }
        checkEncryConfigS = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses the cached flag stored by getSupportFunctions, so results depend on that
                // call having run first.
                return DMSupportFunction.isSupportVault(BaseValue.supportFucntion);
            }
        })
                .map(new Func1<Boolean, DMIsOpeningVault>() {
                    @Override
                    public DMIsOpeningVault call(Boolean ret) {
                        // An unsupported device is passed on as null, which the subscriber turns
                        // into the unsupported dialog.
                        return ret ? DMSdk.getInstance().isOpeningVault() : null;
                    }
                })
                .map(new Func1<DMIsOpeningVault, DMIsOpeningVault>() {
                    @Override
                    public DMIsOpeningVault call(DMIsOpeningVault dmIsOpeningVault) {
                        if (dmIsOpeningVault != null && dmIsOpeningVault.errorCode == 0) {
                            if (dmIsOpeningVault.isOpen) {
                                // The path is fetched only when the vault is open and no path is
                                // cached yet; a failed fetch leaves it empty.
                                if (TextUtils.isEmpty(BaseValue.ValutPath)) {
                                    DMVaultPath current = DMSdk.getInstance().getVaultPath();
                                    if (current != null && current.errorCode == 0 && !TextUtils.isEmpty(current.path)) {
                                        BaseValue.ValutPath = current.path.replace("/tmp/mnt/", "");
                                    }
                                }
                            }
                        }
                        return dmIsOpeningVault;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMIsOpeningVault>() {
                    @Override
                    public void call(DMIsOpeningVault ret) {
                        // Null means unsupported; a non-zero error code, or an open vault with no
                        // known path, means the request failed; a closed vault shows the switch
                        // dialog. Otherwise onCheckEncryConfig is told the check passed only if no
                        // directory in files is the vault folder or one of its parents, and that
                        // directory's path is sent along.
                        if (ret != null) {
                            if (ret.errorCode == 0) {
                                if (ret.isOpen) {
                                    if (TextUtils.isEmpty(BaseValue.ValutPath)) {
                                        getV().onRequestValutFail();
                                    } else {
                                        String errorPath = checkPathLegal(files, BaseValue.ValutPath);
                                        getV().onCheckEncryConfig(errorPath == null, files, errorPath);
                                    }
                                } else {
                                    getV().showVaultSwitchDialog();
                                }
                            } else {
                                getV().onRequestValutFail();
                            }
                        } else {
                            getV().showUnSupportVaultDialog();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; the view is not told, and a later call can
                        // start a new check because this one has ended.
                        throwable.printStackTrace();
                    }
                });

        mSubscriptions.add(checkEncryConfigS);
    }

    /**
     * clear rather than unsubscribe keeps the composite usable, so init can subscribe again later.
     */
    public void unInit() {
        mSubscriptions.clear();
    }
}
