/*
 * Runs a one-off backup of photos and videos from the chosen phone folders and shows its progress
 * on this screen. The confirm step lists the files on an IO thread, then starts AutoBackupService
 * in media mode. Progress comes back as BackupRefreshEvent messages on RxBus, which onMediaEvent
 * turns into bar, text and result updates. mRunning decides whether the confirm button starts a
 * backup or stops it. setRunning keeps the flag, the progress area and the button label in step.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.BackupRefreshEvent;
import com.zenribex.airdiskhdd.event.BackupStateEvent;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.service.AutoBackupService;
import com.zenribex.airdiskhdd.utils.ConvertUtil;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.RxBus;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Backs up the photos and videos of the chosen phone folders now (AutoBackupService, BUTYPE_MEDIA)
 * and shows its progress; the button stops it.
 */
public class ManualBackupActivity extends AlbumBackupActivity {
    private ProgressBar mProgress;
    private TextView mProgressText;
    /**
     * True from confirm until the listing finds nothing, the service reports a result, or the user
     * stops it; while true the confirm button acts as stop.
     */
    private boolean mRunning;
    /**
     * Subscription of the background file listing, kept so stopping can cancel a listing that has
     * not yet started the service.
     */
    private Subscription mListing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.backup_manual);
        mProgress = (ProgressBar) findViewById(R.id.backup_progress);
        mProgressText = (TextView) findViewById(R.id.backup_progress_text);
        setRunning(false);
        // Handles bus events on the main thread; only BackupRefreshEvent of type 0 reaches the
        // progress handler, and other types are ignored here.
        mSubscriptions.add(RxBus.getDefault().toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event instanceof DisconnectEvent) {
                        finish();
                    } else if (event instanceof BackupRefreshEvent && ((BackupRefreshEvent) event).type == 0) {
                        onMediaEvent(((BackupRefreshEvent) event).message);
                    }
                }));
    }

    private void setRunning(boolean running) {
        mRunning = running;
        // Switching to running also clears the bar and shows the filtering text until the first
        // progress message arrives.
        mProgressLayout.setVisibility(running ? View.VISIBLE : View.GONE);
        mOk.setText(running ? R.string.DM_Backup_Stop_Button : R.string.DM_Backup_Start_Button);
        if (running) {
            mProgress.setProgress(0);
            mProgressText.setText(R.string.DM_Disk_backup_filter_file);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button while running is taken over; every other click, and confirm
        // while idle, goes to the base class.
        if (v.getId() == R.id.backup_ok && mRunning) {
            if (mListing != null) {
                // Cancelling the listing first stops its result from starting the service after
                // the stop below.
                mListing.unsubscribe();
            }
            AutoBackupService.stopService();
            // Announces the cancel on the bus as well as stopping the service, then returns the
            // screen to idle.
            RxBus.getDefault().send(new BackupStateEvent(BackupStateEvent.CANCLE));
            setRunning(false);
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void onConfirm(List<String> folders) {
        // Refuses to start with no folder chosen, or while an album or contacts backup is already
        // flagged as running.
        if (folders.isEmpty()) {
            Toast.makeText(this, R.string.backup_choose_album, Toast.LENGTH_SHORT).show();
            return;
        }
        if (BaseValue.backing_album || BaseValue.backing_contacts) {
            Toast.makeText(this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT).show();
            return;
        }
        // Checkbox states are read here on the main thread and captured by the callable that runs
        // on the IO thread.
        boolean image = mCbImage.isChecked();
        boolean video = mCbVideo.isChecked();
        setRunning(true);
        mListing = Observable.fromCallable(() -> AutoBackupService.getBackupFiles(folders, image, video))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> {
                    // An empty listing ends the run at once with a "no new file" message, and the
                    // service is not started.
                    if (files.isEmpty()) {
                        setRunning(false);
                        Toast.makeText(this, R.string.DM_Disk_have_no_new_file, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The file list and the cleared stop flag go into AutoBackupService's static
                    // fields before startService, so both are set when the intent is sent.
                    AutoBackupService.selectedBackupFilesList = files;
                    AutoBackupService.sShouldStopService = false;
                    Intent intent = new Intent(this, AutoBackupService.class);
                    intent.putExtra("backUp_Type", AutoBackupService.BuckupType.BUTYPE_MEDIA.ordinal());
                    startService(intent);
                }, Throwable::printStackTrace);
        mSubscriptions.add(mListing);
    }

    private void onMediaEvent(Message msg) {
        Bundle data = msg.getData();
        // what 0 is a progress tick: the bar shows KEY_PRO as a percentage of KEY_MAX. For
        // example, 250 of 1000 gives 100*250/1000 = 25. Multiplying in long before dividing keeps
        // small fractions, and a zero max is skipped to avoid division by zero.
        if (msg.what == 0) {
            long max = data.getLong("KEY_MAX");
            if (max != 0) {
                mProgress.setProgress((int) (100L * data.getLong("KEY_PRO") / max));
            }
        } else if (msg.what == 1) {
            // A count message can arrive while the screen is idle, for example when it opens
            // during a running backup, so it switches to running first.
            if (!mRunning) {
                setRunning(true);
            }
            mProgress.setProgress(0);
            mProgressText.setText(String.format(getString(R.string.DM_Remind_Backup_Bak_Left),
                    String.valueOf(data.getLong("KEY_TOTAL_LEFT"))));
        } else if (msg.what == 2) {
            // what 2 ends the run; success with skipped large files shows them one per line in a
            // dialog instead of the plain toast.
            setRunning(false);
            if (data.getBoolean("RESULT_BACKUP", false)) {
                if (BaseValue.bigFiles.isEmpty()) {
                    Toast.makeText(this, R.string.DM_Disk_backup_success_Picture, Toast.LENGTH_LONG).show();
                } else {
                    MessageDialog dialog = new MessageDialog(this, MessageDialog.TYPE_ONE_BUTTON);
                    dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
                    dialog.setMessage(String.format(getString(R.string.DM_Backup_Remind_To_Large_Skip),
                            TextUtils.join("\n", BaseValue.bigFiles)));
                    dialog.setLeftBtn(getString(R.string.DM_Update_Sure), (d, which) -> { });
                    dialog.show();
                }
                return;
            }
            // A missing ERROR_CODE defaults to -1, which falls to the generic exception message in
            // failure.
            Toast.makeText(this, failure(data.getInt("ERROR_CODE", -1), data.getLong("RESULT_BACKEDUP_NUMBER")),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a service error code to a user message; only code 13 includes the count already backed
     * up, and any code not listed gets the generic message.
     */
    private String failure(int errorCode, long done) {
        switch (errorCode) {
            case 0:
                return getString(R.string.DM_Remind_Operate_No_Disk);
            case 13:
                return String.format(getString(R.string.DM_Disk_backup_fail_with_num), String.valueOf(done));
            case 16:
                return getString(R.string.DM_Disk_have_no_new_file);
            case 17:
                return getString(R.string.DM_Remind_Operate_Stop);
            case 18:
                return getString(R.string.DM_Disk_the_selected_file_has_been_backup);
            case 25:
                return String.format(getString(R.string.DM_Fileexplore_Operation_Warn_Airdisk_No_Space),
                        ConvertUtil.convertFileSize(BaseValue.taskTotalSize, 2), ConvertUtil.convertFileSize(BaseValue.diskFreeSize, 2));
            case 26:
                return getString(R.string.DM_Task_Disk_Info_Request_Time_Out);
            case 27:
                return getString(R.string.DM_MDNS_Disk_Connect_PC_2);
            default:
                return getString(R.string.DM_Disk_backup_exception);
        }
    }
}
