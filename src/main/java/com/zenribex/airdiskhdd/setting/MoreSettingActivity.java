/*
 * Builds the "more settings" screen for a connected storage device, showing or hiding the restart
 * row and the disk check row according to the device's supported-function flags, and re-checking
 * them whenever a SupportFunctionEvent arrives on the RxBus. Clicks lead to CheckDiskActivity, a
 * direct safe-exit call, a device-switch confirmation, a reboot flow or a log zip-and-upload flow.
 * The reboot and log flows are RxJava chains that hop between io and main threads. Their
 * Subscriptions are kept in fields so a second tap while one is running is ignored, and all of
 * them join mSubscriptions, which onDestroy unsubscribes after dismissing the dialogs. A
 * successful reboot drives a progress dialog from an interval timer and then returns to
 * MainActivity with a rescan flag.
 */
package com.zenribex.airdiskhdd.setting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.minolix.aodplayer.util.CommonAsync;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.RecordLogHandler;
import com.zenribex.airdiskhdd.event.RemoteDeviceStatuEvent;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.filemanager.ErrorSendTask;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.utils.ZipUtil;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.airdiskhdd.view.IosBottomDialog;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.airdiskhdd.view.UDiskTextViewDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMReboot;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 更多
 */
public class MoreSettingActivity extends SupportActivity {

    @BindView(R.id.more_shared_log_layout)
    public RelativeLayout more_shared_log_layout;

    @BindView(R.id.more_switch_device_layout)
    public RelativeLayout more_switch_device_layout;

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    @BindView(R.id.llyt_check_disk)
    LinearLayout llyt_check_disk;

    @BindView(R.id.rlty_restart_hdd)
    RelativeLayout rlty_restart_hdd;

    /**
     * Spinner shown while the log is zipped. It is reused only while the field stays non-null, and
     * closeCircleDialog nulls it only when it was showing.
     */
    CircleProgressDialog mCircleDialog;
    /**
     * Kept in a field so the retry buttons in the failure dialogs can call execute() again on the
     * same task, which sends the same zip file.
     */
    private ErrorSendTask mErrorSendTask;
    private MessageDialog mMessageDialog;
    IosBottomDialog mIosBottomDialog;
    ProgressDialog mProgressDialog;
    UDiskTextViewDialog restartDialog;
    /**
     * Handle of the running log chain. When it is non-null and still subscribed, zipLogAndSharedto
     * returns at once, so repeated taps don't start parallel zips.
     */
    private Subscription zipLogAndSharedtoS = null;
    /**
     * Same guard for the reboot request chain used by reStartHdd.
     */
    private Subscription reStartHddS = null;
    /**
     * Timer that drives the reboot progress dialog. Each CreateProgressWindow call replaces it.
     */
    private Subscription intervalS = null;
    /**
     * Collects every chain so onDestroy can cancel them in one call. In RxJava 1, remove() on a
     * CompositeSubscription also unsubscribes the removed entry, and anything added after the
     * composite is unsubscribed is unsubscribed at once.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Ignores savedInstanceState; all setup is in initView.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Setting_More);

        // bindToLifecycle ends this subscription with the activity, and observeOn moves delivery
        // to the main thread because onSupportConfig changes view visibility. Only the event's
        // type matters: its fields are not read, and the rows are refreshed from
        // BaseValue.supportFucntion.
        RxBus.getDefault().toObservable()
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object tmp) {
                        if (tmp != null && tmp instanceof SupportFunctionEvent) {
                            SupportFunctionEvent event = (SupportFunctionEvent) tmp;
                            onSupportConfig();
                        }
                    }
                });

        // Apply the current flags right away, so the rows are correct before any event arrives.
        onSupportConfig();
    }

    /**
     * Both rows read the shared BaseValue.supportFucntion value. The negated test on the disk row
     * still means visible when repair-and-eject is supported and GONE otherwise.
     */
    private void onSupportConfig() {
        //重启设备
        rlty_restart_hdd.setVisibility(DMSupportFunction.isSupportRestart(BaseValue.supportFucntion) ? View.VISIBLE : View.GONE);
        //盘符修复、盘符弹出
        llyt_check_disk.setVisibility(!DMSupportFunction.isSupportRepairAndEject(BaseValue.supportFucntion) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_more;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * One handler for all six clickable rows, dispatched on the view id.
     */
    @OnClick({R.id.layout_back, R.id.llyt_check_disk, R.id.safe_exit_device_layout, R.id.more_switch_device_layout, R.id.rlty_restart_hdd, R.id.more_shared_log_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                this.finish();
                break;
            case R.id.llyt_check_disk:
                Intent intent = new Intent(this, CheckDiskActivity.class);
                // CheckDiskActivity is shared by two rows. show_type 0x00 marks entry from the
                // check-disk row, and 0x01 below marks entry from the safe-exit row.
                intent.putExtra("show_type", 0x00);
                startActivity(intent);
                break;
            case R.id.safe_exit_device_layout:
                // Without repair-and-eject support, safe exit is done here after a confirmation
                // dialog. With support, it is handed to CheckDiskActivity instead.
                if (!DMSupportFunction.isSupportRepairAndEject(BaseValue.supportFucntion)) {
                    showPropDialog();
                } else {
                    Intent safeExitIntent = new Intent(this, CheckDiskActivity.class);
                    safeExitIntent.putExtra("show_type", 0x01);
                    startActivity(safeExitIntent);
                }
                break;
            case R.id.more_switch_device_layout:
                showSwitchDialog();
                break;
            case R.id.more_shared_log_layout:
                zipLogAndSharedto();
                break;
            case R.id.rlty_restart_hdd:
                showRestartDialog();
                break;
        }
    }

    /**
     * Confirmation before safe exit. It cannot be closed by cancelling, only by a button.
     * setClickButtonDismiss(true) lets either button close it, so the empty left listener just
     * dismisses, and the right button calls setSafetyExit.
     */
    protected void showPropDialog() {
        UDiskTextViewDialog dialog = new UDiskTextViewDialog(this, UDiskTextViewDialog.TYPE_TWO_BUTTON);
        dialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
        dialog.setClickButtonDismiss(true);
        dialog.setContent(getString(R.string.DM_Safe_Exit_Remind));
        dialog.setCancelable(false);
        dialog.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
        dialog.setLeftBtn(getString(R.string.DM_Safe_Exit_Remind_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setRightBtn(getString(R.string.DM_Safe_Exit_Remind_Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSafetyExit();
            }
        });
        dialog.show();
    }

    /**
     * Runs DMSdk.safetyExit() through CommonAsync so the device call stays off the UI thread, and
     * hands its return value to the listener's onResult.
     */
    protected void setSafetyExit() {
        CommonAsync.Runnable runnable = new CommonAsync.Runnable() {
            @Override
            public void stop() {

            }

            @Override
            public Object run() {
                System.out.println("setSafetyExit");
                return DMSdk.getInstance().safetyExit();
            }
        };

        CommonAsync.CommonAsyncListener listener = new CommonAsync.CommonAsyncListener() {
            @Override
            public void onResult(Object ret) {
                // The result is cast to Integer. Code 0 counts as success: it shows a success
                // toast and posts a TUTK_DISCONNECTED RemoteDeviceStatuEvent on the RxBus so other
                // subscribers treat the disk as gone. Any other code only shows the failure toast.
                int result = (Integer) ret;
                Logger.e("setSafetyExit code : " + result);
                if (result == 0) {
                    Toast.makeText(MoreSettingActivity.this, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                    //发送U盘已弹出广播
                    RxBus.getDefault().send(new RemoteDeviceStatuEvent(RemoteDeviceStatuEvent.Statu.TUTK_DISCONNECTED));
                } else {
                    Toast.makeText(MoreSettingActivity.this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onDestory() {

            }
        };

        CommonAsync task = new CommonAsync(runnable, listener);
        // Each call builds its own cached thread pool to run this single task.
        ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        task.executeOnExecutor(FULL_TASK_EXECUTOR, new String[0]);
    }

    /**
     * Any earlier restart dialog is closed first, so only one is on screen. It cannot be
     * cancelled, and its right button starts reStartHdd.
     */
    protected void showRestartDialog() {
        closeRestartDialog();
        restartDialog = new UDiskTextViewDialog(this, UDiskTextViewDialog.TYPE_TWO_BUTTON);
        restartDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
        restartDialog.setClickButtonDismiss(true);
        restartDialog.setContent(getString(R.string.DM_Setings_More_Reboot_Tip));
        restartDialog.setCancelable(false);
        restartDialog.setTitleContent(getString(R.string.DM_Setings_More_Reboot));
        restartDialog.setLeftBtn(getString(R.string.DM_Update_No), (dialog, which) -> {
        });
        restartDialog.setRightBtn(getString(R.string.DM_Settings_Device_Settings_Manager_Devices_Reboot), (dialog, which) -> {
            reStartHdd();
        });
        restartDialog.show();
    }

    /**
     * The field is nulled only when the dialog is still showing, so an already dismissed dialog
     * stays referenced until the next call replaces it.
     */
    private void closeRestartDialog() {
        if (restartDialog != null && restartDialog.isShowing()) {
            restartDialog.dismiss();
            restartDialog = null;
        }
    }

    /**
     * If a reboot request is still subscribed, the tap is ignored. A finished one is removed from
     * the composite before the new chain is stored.
     */
    private void reStartHdd() {
        if (reStartHddS != null) {
            if (!reStartHddS.isUnsubscribed()) return;
            else mSubscriptions.remove(reStartHddS);
        }
        // Runs on the io scheduler. A null reply or DMRet.ERROR_NETWORK raises RetryException,
        // which goes to retryWhen(new RetryWithDelay(2, 200)) and may resubscribe, calling
        // rebootAirDisk again. errorCode 0 emits the reply. Any other code emits null, which the
        // subscriber reports as a failure without retrying.
        reStartHddS = rx.Observable.create(new Action1<Emitter<DMReboot>>() {
            @Override
            public void call(Emitter<DMReboot> emitter) {
                DMReboot ret = DMSdk.getInstance().rebootAirDisk();
                if (ret == null || ret.errorCode == DMRet.ERROR_NETWORK) {
                    emitter.onError(new RetryWithDelay.RetryException("get info fail"));
                } else if (ret.errorCode == 0) {
                    emitter.onNext(ret);
                } else {
                    emitter.onNext(null);
                }
                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.LATEST)
                .retryWhen(new RetryWithDelay(2, 200))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMReboot>() {
                    @Override
                    public void call(DMReboot mDMReboot) {
                        if (mDMReboot != null) {
                            // rebootTime is used as the expected reboot duration in seconds. A
                            // value of 0 or less falls back to 60.
                            CreateProgressWindow(mDMReboot.rebootTime > 0 ? mDMReboot.rebootTime : 60);
                        } else {
                            Toast.makeText(MoreSettingActivity.this, getString(R.string.DM_Setings_More_Reboot_Fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached when the error outlives retryWhen or another exception escapes
                        // the chain. It shows the same failure toast as a refused reboot.
                        Toast.makeText(MoreSettingActivity.this, getString(R.string.DM_Setings_More_Reboot_Fail), Toast.LENGTH_SHORT).show();
                    }
                });
        mSubscriptions.add(reStartHddS);
    }

    /**
     * The interval period is seconds * 10 ms, so ticks 0 to 100 span roughly the given time. For
     * 60 s the period is 600 ms: tick 0 comes at 0.6 s, tick 100 at about 60.6 s, and tick 101 at
     * about 61.2 s ends the wait.
     */
    protected void CreateProgressWindow(int seconds) {
        // 创建进度条dialog
        cancelProgressDialog();
        // Removing the old timer from the composite also unsubscribes it, so a second reboot
        // window doesn't run two timers on one dialog.
        if (intervalS != null)
            mSubscriptions.remove(intervalS);
        mProgressDialog = new ProgressDialog.Builder(this)
                .setStyle(ProgressDialog.TYPE_NO_BUTTON)
                .setTitler(getString(R.string.DM_Setings_More_Reboot_Ing))
                .build();
        mProgressDialog.setBackGroundColor(R.drawable.progress_roundcornor_down_wirte);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();

        // takeUntil lets the first value above 100 through and then completes. That value, 101, is
        // the one that triggers navigation below.
        intervalS = rx.Observable.interval(seconds * 10, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return aLong > 100;
                    }
                })
                .distinct()
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Ticks up to 100 go straight to setProgress. Tick 101 closes the dialog
                        // and opens MainActivity with reScan set to true.
                        if (aLong > 100) {
                            // Drops the finished timer from the composite right away rather than
                            // waiting for onDestroy.
                            mSubscriptions.remove(intervalS);
                            cancelProgressDialog();

                            Intent mIntent = new Intent(MoreSettingActivity.this, MainActivity.class);
                            mIntent.putExtra("reScan", true);
                            startActivity(mIntent);
                        } else {
                            mProgressDialog.setProgress(aLong.intValue());
                        }
                    }
                });
        mSubscriptions.add(intervalS);
    }

    /**
     * Unlike the other close helpers, this always clears the field, even when the dialog is no
     * longer showing.
     */
    protected void cancelProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * The chain asks for storage permissions, finds the log on io, shows the spinner on main, zips
     * on io, and then uploads or reports on main. A null File travels through the maps to mean
     * "nothing to send", while only the permission refusal is raised as an error.
     */
    public void zipLogAndSharedto() {
        if (zipLogAndSharedtoS != null) {
            if (!zipLogAndSharedtoS.isUnsubscribed()) return;
            else mSubscriptions.remove(zipLogAndSharedtoS);
        }
        zipLogAndSharedtoS = new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, File>() {
                    @Override
                    public File call(Boolean aBoolean) {
                        // A refused permission throws, which skips the remaining maps and lands in
                        // onError with the permission toast.
                        if (!aBoolean)
                            throw new RuntimeException("no Permissions");

                        // The log path is static in RecordLogHandler. A null path or a missing
                        // file gives null, which ends in the "no log" dialog.
                        if (RecordLogHandler.PATH_LOGCAT != null) {
                            File file = new File(RecordLogHandler.PATH_LOGCAT);
                            if (file != null && file.exists()) {
                                return file;
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        if (file != null) {
                            // The spinner is shown on the main thread, and only when there is a
                            // log to zip.
                            showCircleDialog();
                        }
                        return file;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        File mDestFile = null;
                        if (file != null) {
                            try {
                                //sd卡目录下创建目标文件
                                mDestFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HDDAppLogForAndroid.zip");
                                if (mDestFile != null) {
                                    if (mDestFile.exists())
                                        mDestFile.delete();
                                    mDestFile.createNewFile();
                                    ZipUtil.zip(file, mDestFile);
                                    return mDestFile;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any RuntimeException, including the permission refusal, shows the
                        // permission toast. Other errors show nothing.
                        if (e != null && e instanceof RuntimeException) {
                            Toast.makeText(MoreSettingActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(File mFile) {
                        // Null means no log was found or zipping failed. A one-button dialog
                        // reports it.
                        if (mFile == null) {
                            MessageDialog dialog = new MessageDialog(MoreSettingActivity.this, MessageDialog.TYPE_ONE_BUTTON);
                            dialog.setTitleContent(getString(R.string.DM_Settings_More_Send_Log_Done));
                            dialog.setMessage(getString(R.string.DM_Settings_More_Send_Log_Null));
                            dialog.setLeftBtn(getString(R.string.DM_Control_Definite), (dialogInterface, i) -> {
                            });
                            dialog.show();
                        } else {
                            // ErrorSendTask uploads the zip and calls back with (result, code,
                            // msg). result true with code 200 is success. result true with another
                            // code shows failure with the code appended, for example "(500)".
                            // result false shows failure without a code. Both failure dialogs can
                            // retry the stored task.
                            mErrorSendTask = new ErrorSendTask(MoreSettingActivity.this, mFile)
                                    .execute((result, code, msg) -> {
                                        if (result) {
                                            if (code == 200) {
                                                MessageDialog dialog = new MessageDialog(MoreSettingActivity.this, MessageDialog.TYPE_ONE_BUTTON);
                                                dialog.setTitleContent(getString(R.string.DM_Settings_More_Send_Log_Done));
                                                dialog.setMessage(getString(R.string.DM_Settings_More_Send_Log_Done_Txt));
                                                dialog.setLeftBtn(getString(R.string.DM_Control_Definite), (dialogInterface, i) -> {
                                                });
                                                dialog.show();
                                            } else {
                                                MessageDialog dialog = new MessageDialog(MoreSettingActivity.this);
                                                dialog.setTitleContent(getString(R.string.DM_Settings_More_Send_Log_Done));
                                                dialog.setMessage(getString(R.string.DM_Settings_More_Send_Log_Fail) + "(" + code + ")");
                                                dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (dialogInterface, i) -> {
                                                });
                                                dialog.setRightBtn(getString(R.string.DM_Settings_More_Send_Log_Fail_Retry), (dialogInterface, i) -> {
                                                    mErrorSendTask.execute();
                                                });
                                                dialog.show();
                                            }
                                        } else {
                                            MessageDialog dialog = new MessageDialog(MoreSettingActivity.this);
                                            dialog.setTitleContent(getString(R.string.DM_Settings_More_Send_Log_Done));
                                            dialog.setMessage(getString(R.string.DM_Settings_More_Send_Log_Fail));
                                            dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (dialogInterface, i) -> {
                                            });
                                            dialog.setRightBtn(getString(R.string.DM_Settings_More_Send_Log_Fail_Retry), (dialogInterface, i) -> {
                                                mErrorSendTask.execute();
                                            });
                                            dialog.show();
                                        }
                                    });
                        }
                        // Runs in both branches, right after the upload task is started or the
                        // empty-log dialog is shown.
                        closeCircleDialog();
                    }
                });
        mSubscriptions.add(zipLogAndSharedtoS);
    }

    /**
     * Builds the spinner once with its zipping text, sets it not cancelable, and shows it again on
     * later calls while the field is non-null.
     */
    private void showCircleDialog() {
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            mCircleDialog.setContentText(getString(R.string.DM_Settings_More_Send_Log_Zipping));
            mCircleDialog.setUnCancelable();
        }
        mCircleDialog.show();
    }

    private void closeCircleDialog() {
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }

    /**
     * Closes any earlier switch dialog first. The left button has no listener. Confirming opens
     * MainActivity with reScan true and isAutoConnect false.
     */
    private void showSwitchDialog() {
        closeSwitchDialog();
        mMessageDialog = new MessageDialog(this, MessageDialog.TYPE_TWO_BUTTON);
        mMessageDialog.setTitleContent(getString(R.string.DM_Settings_More_Switch_Device_Dialog_Title));
        mMessageDialog.setLeftBtn(getString(R.string.DM_Settings_More_Switch_Device_Cancel), null);
        mMessageDialog.setRightBtn(getString(R.string.DM_Settings_More_Switch_Device_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent(MoreSettingActivity.this, MainActivity.class);
                mIntent.putExtra("reScan", true);
                mIntent.putExtra("isAutoConnect", false);
                startActivity(mIntent);
            }
        });
        mMessageDialog.setMessage(getString(R.string.DM_Settings_More_Switch_Device_Note));
        mMessageDialog.show();
    }

    /**
     * Like closeRestartDialog, this clears the field only when the dialog is still showing.
     */
    private void closeSwitchDialog() {
        if (mMessageDialog != null && mMessageDialog.isShowing()) {
            mMessageDialog.dismiss();
            mMessageDialog = null;
        }
    }

    /**
     * Dialogs are dismissed because their activity is going away. Unsubscribing the composite
     * stops the reboot, timer and log chains so their callbacks never touch a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCircleDialog();
        closeSwitchDialog();
        closeRestartDialog();
        cancelProgressDialog();
        mSubscriptions.unsubscribe();
    }
}
