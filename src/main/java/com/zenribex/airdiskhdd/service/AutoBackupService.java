/*
 * Runs phone-to-disk backups of media files and contacts as a long-lived worker service, started
 * either by an intent carrying a BuckupType ordinal or by a one-minute timer that replays the last
 * saved type. Type 0 (media) starts a BUThread at once with the already-chosen file list. Every
 * other type first scans the configured folders off the main thread, drops files that already have
 * a record for this disk when any records exist, and then starts the thread. BUThread dispatches
 * to the media, automatic, contacts, restore, delete or combined routine, whose listeners turn
 * progress and results into BackupRefreshEvents on RxBus and into progress and finish
 * notifications. The volatile isBaking flag keeps one run at a time, and isUserStop reaches a
 * running copy through the listeners' onProgress return value. stopBackup, triggered by a cancel
 * event or a disconnect, or by Wi-Fi loss or low battery during automatic runs, cancels every job
 * and stops the service.
 */
package com.zenribex.airdiskhdd.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.backup.AbstractBackupFile;
import com.zenribex.airdiskhdd.backup.AbstractBackupInfo;
import com.zenribex.airdiskhdd.backup.AutoMediaImpl;
import com.zenribex.airdiskhdd.backup.BackupInfoFactory;
import com.zenribex.airdiskhdd.backup.BackupInfoListener;
import com.zenribex.airdiskhdd.backup.BackupMediaImpl;
import com.zenribex.airdiskhdd.backup.IBackupInfo;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.db.BackupFileRecordDBHelper;
import com.zenribex.airdiskhdd.db.BackupSelectFolderRecordByMacDB;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.event.BackupRefreshEvent;
import com.zenribex.airdiskhdd.event.BackupStateEvent;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.event.NetWorkStatuEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.model.BackupDMFile;
import com.zenribex.airdiskhdd.model.BackupInfoType;
import com.zenribex.airdiskhdd.model.BakSetBean;
import com.zenribex.airdiskhdd.model.ContactsConfig;
import com.zenribex.airdiskhdd.model.DMBackupRecordDBBean;
import com.zenribex.airdiskhdd.task.AutoLoginTask;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.utils.TransTools;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.util.DMFileTypeUtil;
import com.orhanobut.logger.Logger;
import com.xdandroid.hellodaemon.AbsWorkService;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Emitter;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Cancellable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AutoBackupService extends AbsWorkService {


    private static final String Tag = "BackupService";
    public static Disposable timerDisposable;

    /**
     * Static, so the bus handlers, stopBackup and other callers can end the worker without a
     * service instance; it only flips the shared flags and tears down the minute timer, and leaves
     * any job already running on BUThread to stopBackup.
     */
    public static void stopService() {
        //我们现在不再需要服务运行了, 将标志位置为 true
        sShouldStopService = true;
        isRunningWork = false;
        if (timerDisposable != null) {
            // Disposing ends the minute interval, so no more automatic runs are scheduled until
            // startWork creates a new timer.
            timerDisposable.dispose();
        }
        //取消对任务的订阅
        cancelJobAlarmSub();

    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }


    public static final String State_Update_Action = "State_Update_Action";

    /**
     * 参数枚举类
     */
    public enum BuckupType {
        /**
         * These ordinals are what intents and the saved BACKUP_TYPE value carry: 0 media, 1
         * contacts, 2 recover, 3 delete, 4 auto, 5 all. Reordering the constants changes what
         * already-saved values mean.
         */
        BUTYPE_MEDIA,
        BUTYPE_CONTACTS,
        BUTYPE_RECOVER,
        BUTYPE_DELETE,
        /**
         * 自动
         */
        BUTYPE_AUTO,
        /**
         * 手动：联系人和多媒体
         */
        BUTYPE_ALL
    }

    /**
     * Static so isWorkRunning can answer from it; startWork sets it and stopService clears it.
     */
    public static boolean isRunningWork = false;
    /**
     * Shared input to both media backup paths. getBackupFiles' result handler replaces it after
     * each scan, but for type 0 prepareStage and the timer start the thread without scanning, so
     * the list must already hold the files chosen for that run.
     */
    public static ArrayList<BackupDMFile> selectedBackupFilesList;
    /**
     * Read by the contacts restore and delete paths; this class never assigns it, so it must be
     * set before a recover or delete type is requested.
     */
    public static ContactsConfig selectedContactsConfig = null;
    /**
     * Handed out by onBind, so a bound client reaches this instance through
     * BackupBinder.getService.
     */
    private final IBinder mBinder = new BackupBinder();
    private LinkedList<Integer> butaskList = new LinkedList<Integer>();

    public class BackupBinder extends Binder {
        public AutoBackupService getService() {
            return AutoBackupService.this;
        }
    }

    /**
     * Callbacks from the media backup jobs. In this class's implementation onProgress returns the
     * user-stop flag, and onCompleted's total goes into the RESULT_BACKEDUP_NUMBER entry and the
     * finish notification.
     */
    public interface BackupFileListener {
        void onFileChanged(String name, long size, int count, long totalSize);

        boolean onProgress(long progress, long max, int count, long totalProgress, long totalMax, int total, String uuid);

        void onCompleted(boolean bRet, int errorCode, long total);
    }

    /**
     * Kept so stopBackup can cancel whichever manual media, contacts or automatic media job was
     * created last; each is replaced, not cleared, when a new run begins.
     */
    private AbstractBackupFile mediaBackup = null;
    private AbstractBackupInfo backupInfo = null;
    private AbstractBackupFile autoBackup = null;
    /**
     * Set by stopBackup and read through the listeners' onProgress returns. prepareStage, the
     * timer and autoLogin reset it before starting a run, which also re-arms stopBackup's
     * compareAndSet.
     */
    AtomicBoolean isUserStop = new AtomicBoolean(false);
    AtomicBoolean isRunPrepareStage = new AtomicBoolean(false);
    /**
     * Single-run guard shared by the timer thread, BUThread and listener callbacks, hence
     * volatile. backupMediaDir and backupAll set it; onCompleted, the end of backupAll and
     * stopBackup clear it.
     */
    volatile boolean isBaking = false;
    /**
     * Type of the latest run; the Wi-Fi and battery handlers stop a backup only when this is
     * BUTYPE_AUTO.
     */
    public BuckupType curBuckupType = BuckupType.BUTYPE_ALL;


    /**
     * Static record of whether mBatteryReceiver is unregistered. startWork clears it, and stopWork
     * unregisters only when it is false, so a receiver that was never registered is not
     * unregistered.
     */
    private static boolean isUnregisteBatteryReceiver = true;

    public static HashMap<String, BackupDMFile> testMap = new HashMap<>();

    /**
     * 开始服务，
     *
     * @param intent
     * @param flags
     * @param startId
     */
    @Override
    public void prepareStage(Intent intent, int flags, int startId) {


        Logger.d("backup Service prepare");
        // Nothing runs until a disk host is known; without one the minute timer logs in first
        // through autoLogin.
        if (!TextUtils.isEmpty(BaseValue.Host)) {
            // Clearing both stop flags lets a new request run after an earlier stopBackup and
            // re-enables stopBackup's compareAndSet.
            isUserStop.set(false);
            TransTools.isUserStop = false;

            if (intent == null || intent.getExtras() == null) {
                return;
            }

            // The extra holds a BuckupType ordinal; any number other than -1 outside 0..5 makes
            // values()[...] below throw.
            int backUp_Type = -1;
            if (intent != null) {
                backUp_Type = intent.getExtras().getInt("backUp_Type", -1);
            }

            // The type is persisted so that the minute timer and autoLogin can repeat the same
            // kind of backup later without an intent. A contacts restore or delete is done once
            // and is not persisted.
            if (backUp_Type != BuckupType.BUTYPE_RECOVER.ordinal() && backUp_Type != BuckupType.BUTYPE_DELETE.ordinal()) {
                SPUtils.put(getApplicationContext(), "BACKUP_TYPE", backUp_Type);
            }


            Logger.i("backup Service start");
            if (backUp_Type != -1) {
                curBuckupType = BuckupType.values()[backUp_Type];
                // Ordinal 0 is BUTYPE_MEDIA, which backs up the preselected
                // selectedBackupFilesList directly; every other type first rescans the folders
                // through getBackupFiles, which then starts the thread itself.
                if (backUp_Type == 0) {
                    buThread = new BUThread(curBuckupType);
                    buThread.start();
                } else {
                    getBackupFiles();
                }
            } else {
                Log.e("AutoBackupService", "Get backup type error " + backUp_Type);
            }

        }

    }


    private void getBackupFiles() {
        // Scans on the io scheduler and starts BUThread on the main thread once the list arrives.
        // The emitter only ever calls onNext, so the subscriber's onCompleted is not reached.
        rx.Observable.create(new Action1<Emitter<ArrayList<BackupDMFile>>>() {
            @Override
            public void call(Emitter<ArrayList<BackupDMFile>> emitter) {
                final AtomicBoolean unsubscribed = new AtomicBoolean();
                emitter.setCancellation(new Cancellable() {

                    @Override
                    public void cancel() throws Exception {
                        unsubscribed.set(true);
                    }

                });
                boolean bakImage = false;
                boolean bakVideo = false;
                ArrayList<BackupDMFile> tempList = new ArrayList<>();
                // With no saved setting for this disk, both media kinds stay off and the scan
                // yields an empty list.
                BakSetBean current = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                if (current != null) {
                    bakImage = current.bakImage == 1 ? true : false;
                    bakVideo = current.bakVideo == 1 ? true : false;
                }

                List<String> mFolders = getBackupFodlers();
                ArrayList<BackupDMFile> allBackupFiles = getBackupFiles(mFolders,bakImage,bakVideo);
                Logger.d("GetBackupFiles allBackupFiles path : " + DMDeviceDB.getCachePath());
                // Once any record exists, a file is kept only when its generated id has no record
                // for the current mac, so the id is what ties a file to an earlier backup of it.
                if (BackupFileRecordDBHelper.getInstance().isHadBackupFileRecord()) {
                    Logger.d("isHadBackupFileRecord : true");
                    for (BackupDMFile file : allBackupFiles) {
                        String uuid = FileOperationHelper.getInstance().generateFileId(AutoBackupService.this, file);
                        DMBackupRecordDBBean bean = BackupFileRecordDBHelper.getInstance().getBackupFileRecord(uuid, BaseValue.mac);
                        if (bean == null) {
                            tempList.add(file);
                        }
                    }
                    Logger.d("isHadBackupFileRecord size : "+ tempList.size());
                } else {
                    Logger.d("isHadBackupFileRecord : false");
                    // With no records at all, the files are only mapped through their generated
                    // ids by filterBackupFiles, with no database lookup.
                    tempList = filterBackupFiles(allBackupFiles);
                }
                emitter.onNext(tempList);
            }
        }, Emitter.BackpressureMode.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ArrayList<BackupDMFile>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ArrayList<BackupDMFile> backupDMFiles) {

                        Logger.d("isHadBackupFileRecord start");
                        // A null list becomes an empty one, so the backup routines see size 0
                        // instead of null.
                        if (backupDMFiles != null) {
                            selectedBackupFilesList = backupDMFiles;
                        } else {
                            selectedBackupFilesList = new ArrayList<>();
                        }
                        // Started only after the scan, so the media routines read the list this
                        // scan produced.
                        buThread = new BUThread(curBuckupType);
                        buThread.start();

                    }
                });
    }

    private void handlerNetWorkStatu(NetWorkStatuEvent event) {
        // Only DISCONNECTED matters. With the only-Wi-Fi setting on (off when no setting exists),
        // an automatic run is stopped and manual runs continue.
        switch (event.statu) {
            case DISCONNECTED: {
                boolean ONLY_WIFI = false;
                BakSetBean current = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                if (current != null) {
                    ONLY_WIFI = current.onlyWifi == 1 ? true : false;
                }
                if (ONLY_WIFI && curBuckupType == BuckupType.BUTYPE_AUTO) {
                    stopBackup();
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * Errors from the contacts job are reported through backupInfoListener like a normal finish,
     * so the UI receives a type-1 completion event with a failed result and code 24.
     */
    private void deleteCONTACTInfo() {
        backupInfo = BackupInfoFactory.getInstance(BackupInfoType.CONTACTS, this, backupInfoListener);
        try {
            backupInfo.delete(selectedContactsConfig);
        } catch (Exception e) {
            backupInfoListener.onCompleted(false, 24, 0);
        }
    }

    /**
     * Restores in COVER mode from selectedContactsConfig; a thrown exception becomes a failed
     * completion with code 13, the same code the backup path uses.
     */
    private void recoverCONTACTInfo() {
        backupInfo = BackupInfoFactory.getInstance(BackupInfoType.CONTACTS, this, backupInfoListener);
        try {
            backupInfo.recover(IBackupInfo.RecoverMode.COVER, selectedContactsConfig);
        } catch (Exception e) {
            backupInfoListener.onCompleted(false, 13, 0);
        }
    }


    /**
     * Called on BUThread, either from its dispatch or from backupAll; a thrown exception becomes a
     * failed type-1 completion with code 13.
     */
    private void backupCONTACTInfo() {
        backupInfo = BackupInfoFactory.getInstance(BackupInfoType.CONTACTS, this, backupInfoListener);
        try {
            backupInfo.backup();
        } catch (Exception e) {
            backupInfoListener.onCompleted(false, 13, 0);
        }
    }


    /**
     * Manual media backup. The guard makes a second request a no-op while isBaking is set. Every
     * path that does not start BackupMediaImpl calls onCompleted, which clears isBaking again as
     * long as backing_album is not set.
     */
    private void backupMediaDir() {
        if (isBaking) {
            return;
        }
        isBaking = true;
        BackupSettingDB mBackupSettingDB = BackupSettingDB.getInstance();
        BakSetBean bsBean = mBackupSettingDB.getDiskBakSetting(BaseValue.mac);
        // Needs a saved setting for this disk and a non-empty file list; otherwise it reports
        // failure code -1 straight away.
        if (bsBean != null && selectedBackupFilesList != null && selectedBackupFilesList.size() > 0) {
            mediaBackup = new BackupMediaImpl(this);
            mediaBackup.setBackupFileListener(backupFileListener);
            mediaBackup.setBackupFilesList(selectedBackupFilesList);
            try {
                mediaBackup.backup();
            } catch (Exception e) {
                e.printStackTrace();
                backupFileListener.onCompleted(false, -1, 0);
            }
        } else {
            backupFileListener.onCompleted(false, -1, 0);
        }
    }

    /**
     * Automatic media backup used by backupAll, which already holds isBaking, so there is no guard
     * here. It returns AutoMediaImpl's result code, or 0 when the list is empty or backup()
     * throws; backupAll skips contacts only when this is -2.
     */
    private int autoBackupMediaDir() {
        int error = 0;
        if (selectedBackupFilesList != null && selectedBackupFilesList.size() > 0) {
            autoBackup = new AutoMediaImpl(this);
            autoBackup.setBackupFileListener(backupFileListener);
            autoBackup.setBackupFilesList(selectedBackupFilesList);
            try {
                error = autoBackup.backup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty list is reported as a failed completion with code 16, while the method
            // still returns 0.
            backupFileListener.onCompleted(false, 16, 0);
        }
        return error;
    }


    /**
     * Entry for BUTYPE_AUTO. It checks network and battery once, at the start, and then runs
     * backupAll; later changes are handled by handlerNetWorkStatu and BatteryReceiver. With no
     * saved setting, both checks default to on.
     */
    public void autoBackupAll() {
        boolean lowPower = true;
        boolean onlyWifi = true;
        BakSetBean current = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
        if (current != null) {
            lowPower = current.lowPower == 1 ? true : false;
            onlyWifi = current.onlyWifi == 1 ? true : false;
        }
        // Reads the current battery state. A missing level extra counts as 0, which fails
        // the battery check whenever lowPower is on.
        batteryInfoIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryInfoIntent.getIntExtra("level", 0);
        int scale = batteryInfoIntent.getIntExtra("scale", 100);
        // The only-Wi-Fi check comes first. Example: with lowPower on, level 15 and scale 100 give
        // 0.15, which is below 0.2, so the run is skipped and a later tick tries again.
        if (onlyWifi && !GlobalNetWorkListener.connected.get()) {
            return;
        } else if (lowPower && level * 1.0f / scale < 0.2f) {
            return;
        } else {
            backupAll();
        }
    }

    /**
     * Backs up media and then contacts according to the disk's saved settings, sending BACKING
     * first and FINISHED at the end. It runs on BUThread; if stopBackup has interrupted that
     * thread, the closing resets and the FINISHED event are skipped, since stopBackup has already
     * reset the flags.
     */
    public void backupAll() {

        if (isBaking) {
            return;
        }
        isBaking = true;
        Logger.d("BackupStateEvent(BackupStateEvent.BACKING)");
        RxBus.getDefault().send(new BackupStateEvent(BackupStateEvent.BACKING));
        boolean backup_album = false;
        boolean backup_contact = false;
        BakSetBean current = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
        if (current != null) {
            // Both settings default to off, so without a saved setting nothing is copied, but
            // BACKING and FINISHED are still sent.
            backup_album = current.bakAlum == 1 ? true : false;
            backup_contact = current.bakContacts == 1 ? true : false;
        }

        int ret_album = 0;
        if (backup_album) {
            // Marks the album step so backupFileListener.onCompleted leaves isBaking set; without
            // it, the automatic media job's completion would reopen the guard while contacts are
            // still to run.
            BaseValue.backing_album = true;
            List<String> mFolders = getBackupFodlers();
            // An empty folder list skips the album step; the contacts step can still run.
            if (mFolders.size() > 0) {
                boolean bakImage = false;
                boolean bakVideo = false;
                BakSetBean current1 = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                if (current1 != null) {
                    bakImage = current1.bakImage == 1 ? true : false;
                    bakVideo = current1.bakVideo == 1 ? true : false;
                }
                if (!Thread.currentThread().isInterrupted()) {
                    ret_album = autoBackupMediaDir();
                }
            }
            if (!Thread.currentThread().isInterrupted()) {
                BaseValue.backing_album = false;
            }
        }

        if (backup_contact) {
            if (!Thread.currentThread().isInterrupted()) {
                // A -2 result from the album step suppresses the contacts step; any other result,
                // including the 0 returned on failure paths, lets it run.
                if (ret_album != -2) {
                    BaseValue.backing_contacts = true;
                    backupCONTACTInfo();
                    BaseValue.backing_contacts = false;
                }
            }
        }


        // Reopening the guard here, not in the media listener, makes the whole album-plus-contacts
        // run count as one backup for the timer's isBaking check.
        if (!Thread.currentThread().isInterrupted()) {
            isBaking = false;
            RxBus.getDefault().send(new BackupStateEvent(BackupStateEvent.FINISHED));
        }
    }

    private BackupFileListener backupFileListener = new BackupFileListener() {
        @Override
        public void onFileChanged(String name, long size, int count, long totalSize) {
            // what=1 marks the start of a new file; KEY_TOTAL_LEFT is totalSize minus count as
            // passed by the job. Media paths send type-0 refresh events.
            Message mes = new Message();
            mes.what = 1;
            Bundle bundle = new Bundle();
            bundle.putLong("KEY_MAX", size);
            bundle.putString("KEY_PATH", name);
            bundle.putLong("KEY_TOTAL_LEFT", totalSize - count);

            mes.setData(bundle);
            RxBus.getDefault().send(new BackupRefreshEvent(0, mes));
        }

        @Override
        public boolean onProgress(long pro, long max, int count, long totalProgress, long totalMax, int total, String path) {
            Message mes = new Message();
            mes.what = 0;
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_TOTAL_LEFT", total - count);
            bundle.putLong("KEY_PRO", pro);
            bundle.putLong("KEY_MAX", max);
            bundle.putString("KEY_PATH", path);
            bundle.putBoolean("KEY_TOTAL_FINISH", false);
            mes.setData(bundle);
            RxBus.getDefault().send(new BackupRefreshEvent(0, mes));
            notifyNotification("测试", (int) (pro / (float) max * 100), total, count);
            // Returning the stop flag is how stopBackup reaches a copy in progress: once the flag
            // is set, each later progress callback reports true to the job.
            return isUserStop.get();
        }

        @Override
        public void onCompleted(boolean bRet, int errorCode, long total) {
            // Clears the running guard so that the next timer tick or request can start another
            // backup. During backupAll's album step, backupAll clears it itself when it ends.
            if (!BaseValue.backing_album) {
                isBaking = false;
            }
            // what=2 is completion. A positive total replaces the progress notification with the
            // finish one showing that total; a total of 0 only sends the event.
            Message mes = new Message();
            mes.what = 2;
            Bundle bundle = new Bundle();
            bundle.putInt("ERROR_CODE", errorCode);
            bundle.putBoolean("RESULT_BACKUP", bRet);
            bundle.putLong("RESULT_BACKEDUP_NUMBER", total);

            mes.setData(bundle);
            if (total > 0) {
                dismissNotification();
                sendFinishNotify(R.string.DM_Backup_Backgroud_Notice_Done, total);
            }
            RxBus.getDefault().send(new BackupRefreshEvent(0, mes));
        }

    };


    /**
     * Listener for the contacts jobs. It sends type-1 refresh events and returns the stop flag
     * from onProgress like the media listener, but it neither posts notifications nor touches
     * isBaking.
     */
    private BackupInfoListener backupInfoListener = new BackupInfoListener() {

        @Override
        public boolean onProgress(long pro, long max) {
            Message mes = new Message();
            mes.what = 0;
            Bundle bundle = new Bundle();
            bundle.putLong("KEY_PRO", pro);
            bundle.putLong("KEY_MAX", max);
            mes.setData(bundle);
            RxBus.getDefault().send(new BackupRefreshEvent(1, mes));
            return isUserStop.get();
        }

        @Override
        public void onCompleted(boolean bRet, int errorCode, long total) {
            Message mes = new Message();
            mes.what = 2;
            Bundle bundle = new Bundle();
            bundle.putInt("ERROR_CODE", errorCode);
            bundle.putBoolean("RESULT_BACKUP", bRet);
            bundle.putLong("RESULT_BACKEDUP_NUMBER", total);
            mes.setData(bundle);
            RxBus.getDefault().send(new BackupRefreshEvent(1, mes));

        }
    };


    /**
     * compareAndSet makes only the first call act; later calls do nothing until a new run resets
     * isUserStop. It interrupts BUThread so backupAll skips its remaining steps, cancels every job
     * object, stops the timer and service flags, then resets the globals.
     */
    public void stopBackup() {
        if (isUserStop.compareAndSet(false, true)) {
            System.out.println("stopBackup stopBackup");
            if (buThread != null && buThread.isAlive()) {
                buThread.interrupt();
                buThread = null;
            }
            if (autoBackup != null) {
                autoBackup.cancel();
            }
            if (mediaBackup != null) {
                mediaBackup.cancel();
            }
            if (backupInfo != null) {
                backupInfo.cancel();
            }
            stopService();
            // Resets the shared transfer stop flag and the album and contacts markers, so a later
            // run does not start out stopped or marked as mid-album.
            TransTools.isUserStop = false;
            BaseValue.backing_album = false;
            BaseValue.backing_contacts = false;
            isBaking = false;
        }
    }

    /**
     * Folder paths chosen for the current device, looked up by BaseValue.mac.
     */
    private List<String> getBackupFodlers() {
        return BackupSelectFolderRecordByMacDB.getInstance().getBackupFodlersByMac(BaseValue.mac);
    }


    /**
     * Lists only the direct children of each folder, without recursing. Pictures count only when
     * bakImage is set and the file is larger than 1024 bytes, dated by EXIF time if present and by
     * modification time otherwise. Videos count only when bakVideo is set, at any size, dated by
     * modification time. mLastModify is in seconds.
     */
    public static ArrayList<BackupDMFile> getBackupFiles(List<String> folders,boolean bakImage,boolean bakVideo) {
        ArrayList<BackupDMFile> files = new ArrayList<BackupDMFile>();
        for (String path : folders) {
            File dir = new File(path);
            File[] tmp = dir.listFiles();
            // listFiles gives null for a path that is not a readable directory, and an empty array
            // for an empty one; both are skipped.
            if (tmp == null || tmp.length <= 0) {
                continue;
            }
            for (File file : tmp) {
                DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByName(file.getName());
                if (type == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    try {
                        // A picture whose EXIF cannot be read, or whose date has no time part,
                        // throws here; the catch below skips just that file and the scan goes on.
                        long picDate = 0L;
                        String dateTime = getPhotoDate(file);
                        if (TextUtils.isEmpty(dateTime)) {
                            picDate = 0L;
                        } else {
                            picDate = date2Long(dateTime, "yyyy-MM-dd HH:mm:ss");
                        }

                        if (bakImage) {
                            BackupDMFile back = new BackupDMFile();
                            back.mName = file.getName();
                            back.mPath = file.getPath();
                            back.mLocation = 0;
                            // 0 means no usable EXIF date, including one that failed to parse,
                            // since date2Long then returns 0, so the modification time is used.
                            // Both values are milliseconds and are divided down to seconds.
                            if (picDate == 0) {
                                back.mLastModify = file.lastModified() / 1000;
                            } else {
                                back.mLastModify = picDate / 1000;
                            }
                            back.mSize = file.length();
                            back.mType = type;
                            if (back.mSize > 1 * 1024) {
                                files.add(back);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    if (bakVideo) {
                        BackupDMFile back = new BackupDMFile();
                        back.mName = file.getName();
                        back.mPath = file.getPath();
                        back.mLocation = 0;
                        back.mLastModify = file.lastModified() / 1000;
                        back.mSize = file.length();
                        back.mType = type;
                        files.add(back);
                    }
                }
            }
        }
        return files;
    }

    /**
     * Turns the EXIF DateTime value, whose date fields are separated by colons, into the form
     * date2Long parses: only the part before the first space has its colons replaced, so
     * yyyy:MM:dd HH:mm:ss becomes yyyy-MM-dd HH:mm:ss. Returns an empty string when the tag is
     * absent; a value with no space throws ArrayIndexOutOfBoundsException.
     */
    @NonNull
    private static String getPhotoDate(File file) throws IOException {
        ExifInterface exifInterface = new ExifInterface(file.getPath());
        String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
        if (dateTime != null) {
            String[] dateArray = dateTime.split(" ");
            dateTime = dateArray[0].replace(":", "-") + " " + dateArray[1];
        } else {
            dateTime = "";
        }
        return dateTime;
    }

    /**
     * Maps each file to its generated id and returns the files, looked up again through that map,
     * in input order; testMap is only consulted for logging.
     */
    private ArrayList<BackupDMFile> filterBackupFiles(ArrayList<BackupDMFile> files) {
        ArrayList<BackupDMFile> ret = new ArrayList<BackupDMFile>();
        ArrayList<String> infos = new ArrayList<String>();
        HashMap<String, BackupDMFile> uuidAndBackFileHashMap = new HashMap<String, BackupDMFile>();

        for (BackupDMFile file : files) {
            String uuid = FileOperationHelper.getInstance().generateFileId(this, file);
            infos.add(uuid);
            uuidAndBackFileHashMap.put(uuid, file);
        }
        if (infos != null) {

            for (String uuid : infos) {
                BackupDMFile file = uuidAndBackFileHashMap.get(uuid);

                if (file == null) {
                    System.out.println("test 6754 返回了一个 并没有传进去的 uuid:" + uuid);
                } else {
                    ret.add(file);
                }

                BackupDMFile current = testMap.get(uuid);
                if (current != null) {
                    System.out.println("test 6754 重复备份" + current.getPath() + " uuid:" + uuid);
                }
            }
        }
        System.out.println("test 6754: 这次需要备份：" + ret.size());
        return ret;
    }

    /**
     * Parses in the device's default time zone. A string that does not match the pattern is logged
     * and yields 0, the epoch, which getBackupFiles treats as no date.
     */
    private static long date2Long(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(0);
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private Intent batteryInfoIntent;
    private BUThread buThread;
    private BatteryReceiver mBatteryReceiver = new BatteryReceiver();

    /**
     * Runs once when the worker starts. It registers the battery receiver, subscribes to bus
     * events that stop backups, starts the minute timer and prepares both notifications; stopWork
     * undoes the receiver and the subscription.
     */
    @Override
    public void startWork(Intent intent, int flags, int startId) {

        isRunningWork = true;

        //监听电池电量， 当电池为20%以下停止备份
        batteryInfoIntent = AutoBackupService.this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Registering a real receiver also delivers the sticky last battery broadcast at once, so
        // the low-battery check runs immediately.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        isUnregisteBatteryReceiver = false;
        butaskList.offer(1);
        butaskList.offer(0);
        syncObject = new Object();


        Subscription s = RxBus.getDefault().toObservable().subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object ret) {
                if (ret != null) {
                    if (ret instanceof DisconnectEvent) {
                        stopBackup();
                    } else if (ret instanceof BackupStateEvent) {
                        if (((BackupStateEvent) ret).mState == BackupStateEvent.CANCLE) {
                            stopBackup();
                        }
                    } else if (ret instanceof NetWorkStatuEvent) {
                        handlerNetWorkStatu((NetWorkStatuEvent) ret);
                    }
                }
            }
        });
        mSubscriptions.add(s);




        // Fires every minute, the first tick one minute after start, on RxJava's computation
        // scheduler. Each tick that finds no run in progress either logs in when no host is known
        // or replays the type saved by prepareStage, so the same kind of backup repeats until
        // stopService disposes this timer.
        timerDisposable = io.reactivex.Observable.interval(1, TimeUnit.MINUTES)
                .doOnDispose(() -> System.out.println("结束计时器"))
                .subscribe(count -> {
                    //判断是否已经在备份中
                    if (isBaking) {
                        return;
                    }
                    if (TextUtils.isEmpty(BaseValue.Host)) {
                        autoLogin();
                    } else {
                        isUserStop.set(false);
                        TransTools.isUserStop = false;
                        // -1, the default, means no type has been saved yet, and the tick does
                        // nothing.
                        int backUp_Type = SPUtils.get(getApplicationContext(), "BACKUP_TYPE", -1);
                        if (backUp_Type != -1) {
                            Logger.i("backup Service start");
                            curBuckupType = BuckupType.values()[backUp_Type];
                            if (backUp_Type != -1) {
                                if (backUp_Type == 0) {
                                    buThread = new BUThread(curBuckupType);
                                    buThread.start();
                                } else {
                                    getBackupFiles();
                                }
                            }
                        }

                    }
                });


        setNotification();
        setFinishNotification();

        Logger.d("backup Service onCreate");
    }

    /**
     * After a successful login, repeats the timer's start logic for the saved type; a failed login
     * does nothing, so the next tick tries again.
     */
    private void autoLogin() {
        AutoLoginTask mAutoLoginTask = new AutoLoginTask(getApplicationContext());
        mAutoLoginTask.run(new AutoLoginTask.LoginDeviceListener() {
            @Override
            public void onLoginDeviceSuccess(boolean online) {
                isUserStop.set(false);
                TransTools.isUserStop = false;
                int backUp_Type = SPUtils.get(getApplicationContext(), "BACKUP_TYPE", -1);
                if (backUp_Type != -1) {
                    Logger.i("backup Service start");

                    curBuckupType = BuckupType.values()[backUp_Type];
                    if (backUp_Type != -1) {
                        if (backUp_Type == 0) {
                            buThread = new BUThread(curBuckupType);
                            buThread.start();
                        } else {
                            getBackupFiles();
                        }
                    }

                }
            }

            @Override
            public void onLoginDeviceFailed(int errorCode) {
            }
        });
    }


    private NotificationManager mNotificationManager;

    /**
     * Builds the progress notification once; notifyNotification reuses the builder for each
     * update. The channel, needed from Android O on, is created at low importance, which keeps
     * progress updates silent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void setNotification() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mNotificationManager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("").setAutoCancel(true)
                .setShowWhen(false)
                .setContentTitle("收到一条订阅消息")
                .setProgress(100, 0, false);  // the third parameter is indeterminate
        progressNotification = builder.build();
    }

    private Notification progressNotification;
    private Notification finishNotification;
    private NotificationCompat.Builder builder;
    private NotificationCompat.Builder finishBuilder;
    private NotificationManager finishNotificationManager;

    /**
     * Prepares the finish notification on its own high-importance channel; its content intent is a
     * broadcast of an empty Intent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void setFinishNotification() {
        Intent appIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplication(), 0, appIntent, 0);
        finishNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel_id_1", "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
            finishNotificationManager.createNotificationChannel(notificationChannel);
        }
        finishBuilder = new NotificationCompat.Builder(this, "channel_id_1");
        finishBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.DM_Backup_Backgroud_Notice_Done))
                .setContentIntent(pendingIntent)
                .setShowWhen(true)
                .setAutoCancel(true);
        finishNotification = finishBuilder.build();
    }




    public static final String ACTION_STOP_BACKUP = "ACTION_STOP_BACKUP";
    public static final String CHANNEL_ID = "com.hdd.auto.backup.channel";
    public static final String CHANNEL_NAME = "AUTO_BACKUP_CHANNEL";
    public static final int NOTIFICATION_ID = 1002;

    /**
     * Called with (label, percent, file total, files done). Once done reaches total, the progress
     * notification is removed; otherwise any finish notification is cleared and the bar is redrawn
     * at the percent.
     */
    private void notifyNotification(String path, int pro, int max, int progress) {
        if (progress >= max) {
            dismissNotification();
        } else {
            dismissFinishNotificationManager();
            progressNotification = builder.setContentTitle(getString(R.string.DM_Backup_Backgroud_Notice))
                    .setProgress(100, pro, false)
                    .build();
            progressNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, progressNotification);
        }
    }

    /**
     * Cancels only while progressNotification is set, then nulls it, so repeated calls do nothing
     * until notifyNotification builds it again.
     */
    private void dismissNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (progressNotification != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
            progressNotification = null;
        }
    }

    /**
     * The string resource takes the count as its format argument; the notification id is the one
     * dismissFinishNotificationManager cancels.
     */
    private void sendFinishNotify(int contentId, long total) {
        finishNotification = finishBuilder.setContentTitle(String.format(getString(contentId), total)).build();
        finishNotification.flags = Notification.FLAG_AUTO_CANCEL;
        finishNotificationManager.notify(11231, finishNotification);
    }

    /**
     * Called before each progress update, so a finish notice from an earlier run disappears once a
     * new run starts reporting.
     */
    private void dismissFinishNotificationManager() {
        if (finishNotificationManager == null) {
            finishNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (finishNotification != null) {
            finishNotificationManager.cancel(11231);
            finishNotification = null;
        }
    }



    /**
     * Undoes startWork. It drops the bus subscription, unregisters the battery receiver when the
     * static flag says it is registered, then calls stopBackup.
     */
    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        mSubscriptions.unsubscribe();
        if (!isUnregisteBatteryReceiver) {
            try {
                unregisterReceiver(mBatteryReceiver);
                isUnregisteBatteryReceiver = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        stopBackup();
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return isRunningWork;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return mBinder;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        Logger.d("backupService destory");
    }


    /**
     * 电池电量改变时候发出的广播，会停止备份
     */
    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks every battery broadcast while registered. With lowPower on (off when no
            // setting exists, unlike autoBackupAll's default) and the level under 20%, e.g. 19 of
            // 100 giving 0.19, only an automatic run is stopped, and stopBackup then ends the
            // service too.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                boolean lowPower = false;
                BakSetBean current = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                if (current != null) {
                    lowPower = current.lowPower == 1 ? true : false;
                }
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);

                if (lowPower && level * 1.0f / scale < 0.2f) {
                    if (curBuckupType == BuckupType.BUTYPE_AUTO) {
                        stopBackup();
                    }
                }
            }
        }
    }


    /**
     * Holds the bus subscription from startWork, so stopWork can drop it in one call.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * 备份线程任务,可以配置要备份的类型
     */
    private class BUThread extends Thread {
        private BuckupType mBuckupType;

        public BUThread(BuckupType buType) {
            mBuckupType = buType;
        }

        @Override
        public void run() {
            // Dispatches on the type fixed at construction, so a later change to curBuckupType
            // does not affect a thread already running.
            switch (mBuckupType) {
                case BUTYPE_CONTACTS: {
                    backupCONTACTInfo();
                }
                break;
                case BUTYPE_MEDIA: {
                    backupMediaDir();
                }
                break;
                case BUTYPE_AUTO: {
                    autoBackupAll();
                }
                break;
                case BUTYPE_RECOVER: {
                    recoverCONTACTInfo();
                }
                break;
                case BUTYPE_DELETE: {
                    deleteCONTACTInfo();
                }
                break;
                case BUTYPE_ALL: {
                    backupAll();
                    break;
                }
                default:
                    break;
            }

            // Called once on this thread after whichever routine ran, including one that returned
            // early on the isBaking guard or reported a failure.
            DMSdk.getInstance().syncSystem();
        }
    }


    public static boolean sShouldStopService;

    public static Object syncObject;
}
