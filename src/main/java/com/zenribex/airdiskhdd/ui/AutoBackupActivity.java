/*
 * Runs the phone-backup settings screen for the connected disk: it lets the user pick
 * photos/videos and contacts, set the auto-backup options, and start or stop a backup run. The
 * settings row for the disk is loaded by BaseValue.mac from BackupSettingDB, and each accepted
 * switch change is written back to it. The start button launches AutoBackupService and puts the
 * screen into progress mode. Progress then arrives as BackupRefreshEvent messages on RxBus, and
 * type 0 goes to dealMediaEvent while type 1 goes to dealContactEvent. The global
 * BaseValue.backing_album and backing_contacts flags lock most controls while a run is active, and
 * the inited flag limits event and switch handling to the span between onResume and onStop.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.BackupCLogDBManager;
import com.zenribex.airdiskhdd.db.BackupSelectFolderRecordByMacDB;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.event.BackupRefreshEvent;
import com.zenribex.airdiskhdd.event.BackupStateEvent;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.model.BakSetBean;
import com.zenribex.airdiskhdd.model.LogContactBean;
import com.zenribex.airdiskhdd.service.AutoBackupService;
import com.zenribex.airdiskhdd.utils.ConvertUtil;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.NetHelper;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.utils.ScreenOnUtil;
import com.zenribex.airdiskhdd.utils.TransTools;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.MsgWidthCheckBoxDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.xdandroid.hellodaemon.IntentWrapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 自动备份
 */
public class AutoBackupActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView titlebar_left;
    private RelativeLayout layout_contacts_backup;
    private RelativeLayout layout_album_backup;
    private RelativeLayout layout_select_album;
    private RelativeLayout layout_select_contacts;
    /**
     * Idle-mode picture panel; changeUiMode shows it when idle and shows layout_progress instead
     * while a backup runs.
     */
    private RelativeLayout layout_img;
    private RelativeLayout layout_progress;
    private ProgressBar mProgressBar;
    private Button button_start;

    /**
     * Album and contacts switches; the start button is enabled only while at least one of them is
     * checked, a rule applied in both onResume and onCheckedChanged.
     */
    private SwitchButton cb_album;
    private SwitchButton cb_contacts;
    /**
     * Auto-backup switch plus its two sub-options; the rows holding the sub-options are visible
     * only while auto backup is on (see showAutoBackupConfigUi).
     */
    private SwitchButton sb_open_auto_backup, sb_backup_only_wifi, sb_backup_on_lowpower;
    private RelativeLayout rtly_backup_only_wifi, rtly_unbackup_on_lowpower;

    private ImageView iv_backup;
    private CheckBox cb_auto;
    /**
     * Besides showing status, its text acts as a phase marker: onClick refuses to stop a run while
     * it still shows either filter-phase string.
     */
    private TextView text_left;
    private TextView text_backfolder;
    private TextView text_contacts_time;
    private LinearLayout layout_auto;
    /**
     * Turns contact-log timestamps (epoch milliseconds) into minute-precision text for the
     * last-contacts-backup label.
     */
    private SimpleDateFormat sfdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Handle returned by DMSdk.attachListener; onDestroy passes it back to removeListener so the
     * disk callback stops after the screen is gone.
     */
    private long cookie_disk;
    /**
     * True from the end of onResume until onStop. While false, bus refresh events are dropped and
     * album/contacts switch changes are neither permission-checked nor saved.
     */
    private boolean inited = false;
    /**
     * Contact backup log database; it stays null if opening it threw IOException in initContacts,
     * so every reader checks for null first.
     */
    private BackupCLogDBManager manager;
    /**
     * The mobile-network warning currently held, if any; closeMsgWidthCheckBoxDialog dismisses it
     * and clears the reference.
     */
    MsgWidthCheckBoxDialog msgWidthCheckBoxDialog;
    public ImmersionBar mImmersionBar;

    RxPermissions rxPermissions;
    /**
     * Holds the RxBus subscription made in initViews so that onDestroy can cancel it in one call.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Glide options for the current-file thumbnail: center-cropped to 200x200 with no animation,
     * and the failure drawable shown when loading fails.
     */
    RequestOptions DOWNLOAD_ONLY_OPTIONS = new RequestOptions()
            .centerCrop()
            .dontAnimate()
            .override(200, 200)
            .error(R.drawable.filemanager_photo_fail);

    /**
     * The order of steps matters: initViews binds text_contacts_time before initContacts writes to
     * it. rxPermissions is created last, which works because it is used only from click and switch
     * callbacks that come after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_backup);
        initViews();
        initContacts();
        attachDiskListener();
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.main_green)
                .fitsSystemWindows(true)
                .init();
        rxPermissions = new RxPermissions(this);
    }

    /**
     * Rebuilds the album switch and start button on every return to the screen, so that changes
     * saved elsewhere for this disk show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AutoBackupScreen");
        MobclickAgent.onResume(this);

        // current is null when no settings row exists for this disk; the album switch then shows
        // off.
        BakSetBean current = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
        cb_album.setCheckedNoEvent(current != null ? (current.bakAlum == 1) : false);

        // Even when the saved setting says album backup is on, the switch is forced off and the
        // folder-select row hidden if no folders are recorded for this disk mac. Only the switch
        // is changed; the stored setting is not rewritten.
        boolean isExits = BackupSelectFolderRecordByMacDB.getInstance().isExitsFoldersByMac(BaseValue.mac);
        if (isExits) {
            layout_select_album.setVisibility(View.VISIBLE);
        } else {
            cb_album.setCheckedNoEvent(false);
            layout_select_album.setVisibility(View.GONE);
        }

        // Same start-button rule as the end of onCheckedChanged: enabled when either content
        // switch is checked.
        if (cb_album.isChecked() || cb_contacts.isChecked()) {
            button_start.setEnabled(true);
        } else {
            button_start.setEnabled(false);
        }

        // Refreshes the last contacts-backup label in case a run finished while the screen was not
        // visible; it is skipped when the log database failed to open.
        if (null != manager) {
            LogContactBean bean = manager.getContactLastRecord();
            if (null != bean) {
                String lastBakdate = sfdDate.format(new Date(bean.time));
                String lastBakTimeToShow = String.format(getResources().getString(R.string.DM_Backup_Last_C_Bak_Time), lastBakdate);
                text_contacts_time.setText(lastBakTimeToShow);
            }
        }
        // Set only after the switches are restored. setCheckedNoEvent does not call the listeners,
        // so the handlers start acting only on later user changes.
        inited = true;
        // The screen-on state set here is switched off again only in onDestroy.
        ScreenOnUtil.setScreenOn(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AutoBackupScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Clearing the flag stops refresh events from reaching the progress views while the screen is
     * hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        inited = false;
    }

    /**
     * Binds the views, restores the saved switch states through setCheckedNoEvent before any
     * listener is attached (so restoring writes nothing back), then subscribes to the bus. With no
     * saved row, the defaults are auto off, only-Wi-Fi on, low-power on and contacts off. The
     * album switch is left to onResume.
     */
    private void initViews() {
        TextView text_title = (TextView) findViewById(R.id.titlebar_title);
        text_title.setText(R.string.DM_Sidebar_PhoneBackup);
        FrameLayout back = (FrameLayout) findViewById(R.id.layout_back);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        back.setOnClickListener(this);
        layout_album_backup = (RelativeLayout) findViewById(R.id.layout_album_backup);
        layout_album_backup.setOnClickListener(this);
        layout_contacts_backup = (RelativeLayout) findViewById(R.id.layout_contacts_backup);
        layout_contacts_backup.setOnClickListener(this);
        layout_select_album = (RelativeLayout) findViewById(R.id.layout_select_album);
        layout_select_album.setOnClickListener(this);
        layout_select_contacts = (RelativeLayout) findViewById(R.id.layout_select_contacts);
        layout_select_contacts.setOnClickListener(this);
        layout_img = (RelativeLayout) findViewById(R.id.layout_img);
        layout_progress = (RelativeLayout) findViewById(R.id.layout_progress);
        rtly_backup_only_wifi = (RelativeLayout) findViewById(R.id.rtly_backup_only_wifi);
        rtly_unbackup_on_lowpower = (RelativeLayout) findViewById(R.id.rtly_unbackup_on_lowpower);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        iv_backup = (ImageView) findViewById(R.id.iv_backup);

        text_left = (TextView) findViewById(R.id.text_left);
        text_backfolder = (TextView) findViewById(R.id.text_backfolder);
        // The destination label is built from the phone's model name, giving a per-device folder
        // name.
        text_backfolder.setText(" airdisk/" + Build.MODEL);
        text_contacts_time = (TextView) findViewById(R.id.text_contacts_time);
        button_start = (Button) findViewById(R.id.button_start);
        button_start.setClickable(false);
        button_start.setOnClickListener(this);

        sb_open_auto_backup = (SwitchButton) findViewById(R.id.sb_open_auto_backup);

        // Auto backup counts as on only when a settings row exists and its autoBak field is
        // exactly 1.
        boolean isAutoOpening = false;
        BakSetBean current = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
        if (current != null) {
            if (current.autoBak == 1) {
                isAutoOpening = true;
            }
        }
        sb_open_auto_backup.setCheckedNoEvent(isAutoOpening);
        showAutoBackupConfigUi(isAutoOpening);
        sb_backup_only_wifi = (SwitchButton) findViewById(R.id.sb_backup_only_wifi);
        sb_backup_only_wifi.setCheckedNoEvent(current != null ? (current.onlyWifi == 1) : true);

        sb_backup_on_lowpower = (SwitchButton) findViewById(R.id.sb_backup_on_lowpower);
        sb_backup_on_lowpower.setCheckedNoEvent(current != null ? (current.lowPower == 1) : true);

        cb_contacts = (SwitchButton) findViewById(R.id.cb_contacts);
        cb_contacts.setCheckedNoEvent(current != null ? (current.bakContacts == 1) : false);
        cb_album = (SwitchButton) findViewById(R.id.cb_album);
        // Listeners are attached only after all the initial states are set, so the restore does
        // not start permission requests or database writes.
        sb_open_auto_backup.setOnCheckedChangeListener(this);
        cb_album.setOnCheckedChangeListener(this);
        cb_contacts.setOnCheckedChangeListener(this);
        sb_backup_only_wifi.setOnCheckedChangeListener(this);
        sb_backup_on_lowpower.setOnCheckedChangeListener(this);

        // When the screen is reopened while a run is still active, it starts directly in progress
        // mode.
        if (BaseValue.backing_album || BaseValue.backing_contacts) {
            changeUiMode(true);
        }

        // The subscription is delivered on the main thread because the handlers touch views. A
        // DisconnectEvent closes the screen at any time. BackupRefreshEvent is handled only while
        // inited, with type 0 routed to media handling, type 1 to contacts handling, and any other
        // type ignored.
        Subscription s = RxBus.getDefault().toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        if (event != null) {
                            if (event instanceof DisconnectEvent) {
                                finish();
                            } else if (event instanceof BackupRefreshEvent) {
                                if (inited) {
                                    BackupRefreshEvent backupRefreshEvent = (BackupRefreshEvent) event;
                                    if (backupRefreshEvent.type == 0) {
                                        dealMediaEvent(backupRefreshEvent.message);
                                    } else if (backupRefreshEvent.type == 1) {
                                        dealContactEvent(backupRefreshEvent.message);
                                    }
                                }
                            }
                        }
                    }
                });
        mSubscriptions.add(s);
    }

    /**
     * Shows or hides both auto-backup sub-option rows together.
     */
    public void showAutoBackupConfigUi(boolean isShow) {
        rtly_backup_only_wifi.setVisibility(isShow ? View.VISIBLE : View.GONE);
        rtly_unbackup_on_lowpower.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the contact backup log and shows when contacts were last backed up. If opening throws
     * IOException, manager stays null and the label keeps the "none" text. It also keeps that text
     * when the log has no record.
     */
    private void initContacts() {
        boolean isException = false;
        String lastBakTimeToShow = getResources().getString(R.string.DM_Disk_recently_contacts_backup_time_none);

        try {
            manager = new BackupCLogDBManager(this, TransTools.CONTACTS_DB_FOLDER_PATH, TransTools.C_BAKLOG_DBNAME);
        } catch (IOException e) {
            e.printStackTrace();
            isException = true;
        }

        if (!isException) {
            LogContactBean bean = manager.getContactLastRecord();
            if (null != bean) {
                String lastBakdate = sfdDate.format(new Date(bean.time));
                lastBakTimeToShow = String.format(getResources().getString(R.string.DM_Backup_Last_C_Bak_Time), lastBakdate);
            }
        }
        text_contacts_time.setText(lastBakTimeToShow);
    }

    /**
     * Registers for disk mount changes. Only a disconnect (false) is acted on: the stop is posted
     * to the UI thread because stopBackup changes views. A reconnect does nothing here.
     */
    private void attachDiskListener() {
        cookie_disk = DMSdk.getInstance().attachListener(new DMSdk.DMDeviceStatusChangeListener() {
            @Override
            public void onDiskMountChanged(boolean bConnected) {
                if (!bConnected) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopBackup();
                        }
                    });
                }
            }
        });
    }

    /*
     * 切换备份中/未备份的界面
     */
    private void changeUiMode(boolean backuping) {
        if (backuping) {
            layout_img.setVisibility(View.GONE);
            layout_progress.setVisibility(View.VISIBLE);

            button_start.setText(R.string.DM_Backup_Stop_Button);
            iv_backup.setImageResource(R.drawable.backup_default_icon);


            if (BaseValue.backing_contacts) {//正在进行联系人备份
                text_left.setText(R.string.DM_Disk_backup_filter_contact);
                iv_backup.setImageResource(R.drawable.contacts_backup_logo);
            } else {//还在进行视频备份
                text_left.setText(R.string.DM_Disk_backup_filter_file);
                iv_backup.setImageResource(R.drawable.backup_default_icon);
            }
        } else {
            button_start.setText(R.string.DM_Backup_Start_Button);
            iv_backup.setImageResource(R.drawable.backup_default_icon);

            layout_img.setVisibility(View.VISIBLE);
            layout_progress.setVisibility(View.GONE);

            text_left.setText("");
        }
    }

    /**
     * Handles taps on the title-bar back button, the start/stop button, the two content rows and
     * the two selection rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.button_start:
                // The button's current label is the only record of the mode: the start label means
                // idle, and any other label means a run is showing.
                if (button_start.getText().equals(getString(R.string.DM_Backup_Start_Button))) {
                    /* 手机网络备份检查提示*/
                    if (SPUtils.get(getApplicationContext(), "BackupMobileNetworkTip", true) &&
                            NetHelper.isMobileNetwork(getApplicationContext())) {
                        showMobileNetworkTips();
                        return;
                    }

                    startBackup();
                } else {
                    // Stopping is refused during the filtering phase, that is, while text_left
                    // still shows a filter string. It becomes possible once updateMediaImageUI
                    // replaces the text with a remaining count, or dealContactEvent clears it on
                    // the first contacts progress.
                    String text = text_left.getText().toString();
                    if (text_left.getVisibility() == View.VISIBLE && (text.equals(getString(R.string.DM_Disk_backup_filter_contact)) || text.equals(getString(R.string.DM_Disk_backup_filter_file)))) {
                        Toast.makeText(this, "Cannot stop backup during file filtering", Toast.LENGTH_SHORT).show();
                    } else {
                        stopBackup();
                    }
                }

                break;
            case R.id.layout_album_backup:
                // Toggling is blocked while any backup is running. The switch changes through
                // onCheckedChanged, which saves the setting and updates the start button.
                if (BaseValue.backing_album || BaseValue.backing_contacts) {
                    Toast.makeText(this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT).show();
                } else {
                    if (cb_album.isChecked()) {
                        cb_album.setChecked(false);
                    } else {
                        cb_album.setChecked(true);
                    }
                }
                break;
            // Same lock as the album row; setChecked fires onCheckedChanged, which checks contacts
            // permission and saves the choice.
            case R.id.layout_contacts_backup:
                if (BaseValue.backing_album || BaseValue.backing_contacts) {
                    Toast.makeText(this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT).show();
                } else {
                    if (cb_contacts.isChecked()) {
                        cb_contacts.setChecked(false);
                    } else {
                        cb_contacts.setChecked(true);
                    }
                }
                break;
            // Opens the album folder picker with BACKUP_TYPE 1. It is blocked during a run, just
            // like the content switches.
            case R.id.layout_select_album:
                if (BaseValue.backing_album || BaseValue.backing_contacts) {
                    Toast.makeText(this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                Intent mIntent = new Intent(this, AlbumBackupActivity.class);
                mIntent.putExtra("BACKUP_TYPE", 1);
                startActivity(mIntent);
                break;

            // Opening the contacts history needs both contacts permissions; if either is refused,
            // only a toast is shown. Unlike the rows above, this one is not blocked while a run is
            // active.
            case R.id.layout_select_contacts:
                rxPermissions
                        .request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    Intent mIntent = new Intent(AutoBackupActivity.this, ContactsHistoryRecordActivity.class);
                                    startActivity(mIntent);
                                } else {
                                    Toast.makeText(getApplication(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Reacts to all five switches, then recomputes whether the start button is enabled. For album
     * and contacts the permission request is asynchronous, so the final button check runs right
     * after the request is made, not after its result.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_album:
                // When not inited the switch keeps its new state, but nothing is requested or
                // saved.
                if (inited) {
                    rxPermissions.request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe
                            (new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // A run started while the permission prompt was open still
                                        // blocks the change. The switch is reverted without an
                                        // event so that this handler is not entered again.
                                        if (BaseValue.backing_album || BaseValue.backing_contacts) {
                                            cb_album.setCheckedNoEvent(!cb_album.isChecked());
                                            Toast.makeText(AutoBackupActivity.this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // When the select row is hidden, meaning onResume found no
                                        // recorded folders for this disk, turning the switch on
                                        // sends the user to the folder picker.
                                        if (isChecked && layout_select_album.getVisibility() == View.GONE) {
                                            //跳出来选择
                                            Intent mIntent = new Intent(AutoBackupActivity.this, AlbumBackupActivity.class);
                                            mIntent.putExtra("BACKUP_TYPE", 1);
                                            startActivity(mIntent);

                                        }
                                        if (isChecked) {
                                            layout_select_album.setVisibility(View.VISIBLE);
                                        }

                                        /*开启视频备份*/
                                        BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);

                                        if (null != bean) {
                                            bean.bakAlum = isChecked ? 1 : 0;
                                            BackupSettingDB.getInstance().updateDiskMac(bean);
                                        }
                                    } else {
                                        // When permission is refused, the switch is flipped back
                                        // silently and the stored setting stays unchanged.
                                        cb_album.setCheckedNoEvent(!cb_album.isChecked());
                                        Toast.makeText(getApplication(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
                break;
            case R.id.cb_contacts:
                if (inited) {
                    rxPermissions
                            .request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        if (BaseValue.backing_album || BaseValue.backing_contacts) {
                                            cb_contacts.setCheckedNoEvent(!cb_contacts.isChecked());
                                            Toast.makeText(AutoBackupActivity.this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // This analytics event is logged on every accepted change,
                                        // whether the switch is turned on or off.
                                        MobclickAgent.onEvent(AutoBackupActivity.this, "Backup_Address_Open");
                                        BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);

                                        if (null != bean) {
                                            bean.bakContacts = isChecked ? 1 : 0;
                                            BackupSettingDB.getInstance().updateDiskMac(bean);
                                        }
                                    } else {
                                        cb_contacts.setCheckedNoEvent(!cb_contacts.isChecked());
                                        Toast.makeText(getApplication(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
                break;
            // Turning auto backup on only opens the confirmation dialog, which does the saving.
            // Turning it off saves autoBak 0, hides the sub-options and calls stopBackup, which
            // asks the service to stop, sends the cancel event and resets the UI to idle.
            case R.id.sb_open_auto_backup:
                if (BaseValue.backing_album || BaseValue.backing_contacts) {
                    sb_open_auto_backup.setCheckedNoEvent(!sb_open_auto_backup.isChecked());
                    Toast.makeText(this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (isChecked) {
                    showAutoBackupDialog();
                } else {
                    BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);

                    if (null != bean) {
                        bean.autoBak = 0;
                        BackupSettingDB.getInstance().updateDiskMac(bean);
                    }
                    showAutoBackupConfigUi(false);
                    stopBackup();
                }
                break;
            // Saves the only-Wi-Fi choice as 1 or 0, with the same in-progress lock and silent
            // revert as the other switches.
            case R.id.sb_backup_only_wifi:
                if (BaseValue.backing_album || BaseValue.backing_contacts) {
                    sb_backup_only_wifi.setCheckedNoEvent(!sb_backup_only_wifi.isChecked());
                    Toast.makeText(this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT).show();
                    break;
                }
                BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                if (null != bean) {
                    bean.onlyWifi = isChecked ? 1 : 0;
                    BackupSettingDB.getInstance().updateDiskMac(bean);
                }
                break;
            // Saves the low-power choice as 1 or 0 under the same rules as only-Wi-Fi.
            case R.id.sb_backup_on_lowpower:
                if (BaseValue.backing_album || BaseValue.backing_contacts) {
                    sb_backup_on_lowpower.setCheckedNoEvent(!sb_backup_on_lowpower.isChecked());
                    Toast.makeText(this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT).show();
                    break;
                }
                BakSetBean bean2 = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                if (null != bean2) {
                    bean2.lowPower = isChecked ? 1 : 0;
                    BackupSettingDB.getInstance().updateDiskMac(bean2);
                }
                break;
        }

        // The isEnabled checks only skip redundant calls; the result is always enabled exactly
        // when at least one content switch is checked.
        if (cb_album.isChecked() || cb_contacts.isChecked()) {
            //必须开启照片/视频或联系人才能备份
            if (button_start.isEnabled() == false) {
                button_start.setEnabled(true);
            }
        } else {
            if ((cb_album.isChecked() == false && cb_contacts.isChecked() == false) && button_start.isEnabled()) {
                button_start.setEnabled(false);
            }
        }
    }

    /*
     * 开启自动备份的提示对话框
     */
    private void showAutoBackupDialog() {
        MessageDialog dialog = new MessageDialog(this, MessageDialog.TYPE_ONE_BUTTON);
        dialog.setMessage(getString(R.string.DM_Settings_Auto_Backup_Note));
        dialog.setTitleContent(getString(R.string.DM_Public_Tips));
        dialog.setLeftBtn(getString(R.string.DM_Control_Know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                if (null != bean) {
                    if (bean.autoBak == 1) {
                        bean.autoBak = 0;
                        BackupSettingDB.getInstance().updateDiskMac(bean);
                        sb_open_auto_backup.setCheckedNoEvent(false);
                    } else {
                        bean.autoBak = 1;
                        BackupSettingDB.getInstance().updateDiskMac(bean);
                        showAutoBackupConfigUi(true);
                    }
                }
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                if (null != bean) {
                    bean.autoBak = 1;
                    BackupSettingDB.getInstance().updateDiskMac(bean);
                }
                showAutoBackupConfigUi(true);
                // Asks through IntentWrapper for the backup service to be allowed to keep running,
                // passing a description of that need.
                IntentWrapper.whiteListMatters(AutoBackupActivity.this, "核心服务的持续运行");
            }
        });
        dialog.show();
    }

    /*
     * 移动网络有省流量的提示
     */
    public void showMobileNetworkTips() {
        closeMsgWidthCheckBoxDialog();
        msgWidthCheckBoxDialog = new MsgWidthCheckBoxDialog(this);

        msgWidthCheckBoxDialog.setCheckText(getString(R.string.DM_Dialog_No_More_Warn));
        msgWidthCheckBoxDialog.setMessage(getString(R.string.DM_Remotely_Connect_4G_No_Wi_Fi));
        msgWidthCheckBoxDialog.setTitleContent(getString(R.string.DM_Remotely_Connect_4G_No_WiFi_Tips));
        msgWidthCheckBoxDialog.setLeftBtn(getString(R.string.DM_Remotely_Connect_4G_No_Wi_Fi_Giveup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                msgWidthCheckBoxDialog.dismiss();
            }
        });
        msgWidthCheckBoxDialog.setRightBtn(getString(R.string.DM_Remotely_Connect_4G_No_Wi_Fi_Go_On), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                if (msgWidthCheckBoxDialog.getChecked()) {
                    SPUtils.put(getApplicationContext(), "BackupMobileNetworkTip", false);
                }
                startBackup();
            }
        });

        msgWidthCheckBoxDialog.show();
    }

    /**
     * Only a dialog that is still showing is dismissed and forgotten; a reference to one that is
     * already hidden is kept.
     */
    public void closeMsgWidthCheckBoxDialog() {
        if (msgWidthCheckBoxDialog != null && msgWidthCheckBoxDialog.isShowing()) {
            msgWidthCheckBoxDialog.dismiss();
            msgWidthCheckBoxDialog = null;
        }
    }

    /*
     * 更新多媒体备份情况UI
     */
    private void updateMediaImageUI(Message msg) {
        Bundle bundle = msg.getData();

        String leftFormat = getResources().getString(R.string.DM_Remind_Backup_Bak_Left);
        String leftFinalStr = String.format(leftFormat, String.valueOf(bundle.getLong("KEY_TOTAL_LEFT")));
        text_left.setText(leftFinalStr);
        mProgressBar.setProgress(0);
        String filePath = bundle.getString("KEY_PATH");

        String uriToUse = FileUtil.encodeUri("file://" + filePath);
        // Clearing first cancels any earlier load that is still pending, so an older picture
        // cannot replace the new one.
        Glide.with(this).clear(iv_backup);
        Glide.with(this)
                .load(uriToUse)
                .apply(DOWNLOAD_ONLY_OPTIONS)
                .into(iv_backup);
    }

    /*
     * 开始备份
     */
    private void startBackup() {
        System.out.println("startAutoBackup");

        if (AutoBackupService.sShouldStopService) {
            stopBackup();//强行停止
        }

        AutoBackupService.sShouldStopService = false;
        Intent mIntent = new Intent(this, AutoBackupService.class);
        mIntent.putExtra("backUp_Type", AutoBackupService.BuckupType.BUTYPE_ALL.ordinal());
        startService(mIntent);
        changeUiMode(true);

        if (!cb_album.isChecked()) {//无照片
            text_left.setText(R.string.DM_Disk_backup_filter_contact);
            iv_backup.setImageResource(R.drawable.contacts_backup_logo);
        } else {//还有照片
            text_left.setText(R.string.DM_Disk_backup_filter_file);
        }
    }

    /*
     * 停止备份
     */
    private void stopBackup() {
        System.out.println("stopBackup");
        AutoBackupService.stopService();

        RxBus.getDefault().send(new BackupStateEvent(BackupStateEvent.CANCLE));
        changeUiMode(false);
    }

    /**
     * Releases what the screen registered: the disk listener by its cookie, any open warning
     * dialog, the bus subscription and the screen-on state set in onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DMSdk.getInstance().removeListener(cookie_disk);
        closeMsgWidthCheckBoxDialog();
        mSubscriptions.unsubscribe();
        ScreenOnUtil.setScreenOff(this);
    }

    /*
     * 处理多媒体备份情况
     */
    private void dealMediaEvent(Message msg) {
        if (msg.what == 0) {
            Bundle bundle = msg.getData();

            long tmpProgress = bundle.getLong("KEY_PRO");
            long max = bundle.getLong("KEY_MAX");
            if (max != 0) {
                int progress = (int) ((100L * tmpProgress / max));
                mProgressBar.setProgress(progress);
            }
        } else if (msg.what == 1) {
            Logger.d("updateMediaImageUI");
            updateMediaImageUI(msg);
        } else if (msg.what == 2) {
            mProgressBar.setProgress(0);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // On success, skipped large files listed in BaseValue.bigFiles are shown in a
                // dialog whose button gives the success toast; otherwise the toast shows at once.
                // After that, if contacts backup is on, the screen moves to the contacts filter
                // phase, and if not it goes idle.
                boolean ret = bundle.getBoolean("RESULT_BACKUP", false);
                if (ret) {
                    if (BaseValue.bigFiles.size() > 0) {
                        showAlertDialog(1);
                    } else {
                        Toast.makeText(this, getString(R.string.DM_Disk_backup_success_Picture), Toast.LENGTH_LONG).show();
                    }

                    if (cb_contacts.isChecked()) {//还有联系人需要备份
                        iv_backup.setBackgroundColor(0);
                        iv_backup.setImageResource(R.drawable.contacts_backup_logo);
                        text_left.setText(R.string.DM_Disk_backup_filter_contact);
                    } else {
                        changeUiMode(false);
                    }
                } else {
                    // A missing code reads as -1 and falls to the ignored default. Codes 0, 13,
                    // 14, 16 and 18 show their message and then continue to contacts or go idle,
                    // as on success; 13 also includes RESULT_BACKEDUP_NUMBER in its text. Code 17
                    // always goes idle, and 25 shows the no-space dialog and goes idle. Codes 26
                    // and 27 show a toast and leave the screen in progress mode.
                    int errorCode = bundle.getInt("ERROR_CODE", -1);
                    switch (errorCode) {
                        case 0:
                            Toast.makeText(this, getString(R.string.DM_Remind_Operate_No_Disk), Toast.LENGTH_LONG).show();
                            if (cb_contacts.isChecked()) {//还有联系人需要备份
                                iv_backup.setBackgroundColor(0);
                                iv_backup.setImageResource(R.drawable.contacts_backup_logo);
                                text_left.setText(R.string.DM_Disk_backup_filter_contact);
                            } else {
                                changeUiMode(false);
                            }
                            break;
                        case 13:
                            long num = bundle.getLong("RESULT_BACKEDUP_NUMBER");
                            Toast.makeText(this, String.format(getString(R.string.DM_Disk_backup_fail_with_num), String.valueOf(num)), Toast.LENGTH_LONG).show();
                            if (cb_contacts.isChecked()) {//还有联系人需要备份
                                iv_backup.setBackgroundColor(0);
                                iv_backup.setImageResource(R.drawable.contacts_backup_logo);
                                text_left.setText(R.string.DM_Disk_backup_filter_contact);
                            } else {
                                changeUiMode(false);
                            }
                            break;
                        case 14:
                            Toast.makeText(this, getString(R.string.DM_Disk_backup_exception), Toast.LENGTH_LONG).show();
                            if (cb_contacts.isChecked()) {//还有联系人需要备份
                                iv_backup.setBackgroundColor(0);
                                iv_backup.setImageResource(R.drawable.contacts_backup_logo);
                                text_left.setText(R.string.DM_Disk_backup_filter_contact);
                            } else {
                                changeUiMode(false);
                            }
                            break;
                        case 16:
                            Toast.makeText(this, getString(R.string.DM_Disk_have_no_new_file), Toast.LENGTH_LONG).show();
                            if (cb_contacts.isChecked()) {//还有联系人需要备份
                                iv_backup.setBackgroundColor(0);
                                iv_backup.setImageResource(R.drawable.contacts_backup_logo);
                                text_left.setText(R.string.DM_Disk_backup_filter_contact);
                            } else {
                                changeUiMode(false);
                            }
                            break;
                        case 17:
                            Toast.makeText(this, getString(R.string.DM_Remind_Operate_Stop), Toast.LENGTH_LONG).show();
                            changeUiMode(false);
                            break;
                        case 18:
                            Toast.makeText(this, getString(R.string.DM_Disk_the_selected_file_has_been_backup), Toast.LENGTH_LONG).show();
                            if (cb_contacts.isChecked()) {//还有联系人需要备份
                                iv_backup.setBackgroundColor(0);
                                iv_backup.setImageResource(R.drawable.contacts_backup_logo);
                                text_left.setText(R.string.DM_Disk_backup_filter_contact);
                            } else {
                                changeUiMode(false);
                            }
                            break;
                        case 25:
                            showAlertDialog(2);
                            changeUiMode(false);
                            break;
                        case 26:
                            Toast.makeText(this, R.string.DM_Task_Disk_Info_Request_Time_Out, Toast.LENGTH_LONG).show();
                            break;
                        case 27:
                            Toast.makeText(this, R.string.DM_MDNS_Disk_Connect_PC_2, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /*
     * 提示对话框：1 跳过的大文件，2 磁盘空间不足
     */
    private void showAlertDialog(final int type) {
        MessageDialog builder = new MessageDialog(this, MessageDialog.TYPE_ONE_BUTTON);
        builder.setTitleContent(getString(R.string.DM_Remind_Tips));
        String message = "";

        if (type == 1) {
            StringBuilder fileNames = new StringBuilder();
            for (String name : BaseValue.bigFiles) {
                fileNames.append(name + "\n");
            }
            message = String.format(getString(R.string.DM_Backup_Remind_To_Large_Skip), fileNames.toString());
        } else if (type == 2) {
            message = String.format(getString(R.string.DM_Fileexplore_Operation_Warn_Airdisk_No_Space),
                    ConvertUtil.convertFileSize(BaseValue.taskTotalSize, 2),
                    ConvertUtil.convertFileSize(BaseValue.diskFreeSize, 2));
        }
        builder.setMessage(message);
        builder.setLeftBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    Toast.makeText(AutoBackupActivity.this, getString(R.string.DM_Disk_backup_success_Picture), Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.show();
    }

    /*
     * 处理联系人备份情况
     */
    private void dealContactEvent(Message msg) {
        if (msg.what == 0) {
            if (text_left.getText().equals(getString(R.string.DM_Disk_backup_filter_contact)))
                text_left.setText("");
            Bundle bundle = msg.getData();
            long tmpProgress = bundle.getLong("KEY_PRO");
            long max = bundle.getLong("KEY_MAX");
            int progress = (int) ((100L * tmpProgress / max));
            mProgressBar.setProgress(progress);

        } else if (msg.what == 2) {
            changeUiMode(false);
            mProgressBar.setProgress(0);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                boolean ret = bundle.getBoolean("RESULT_BACKUP", false);
                if (ret) {
                    int errorCode = bundle.getInt("ERROR_CODE", -1);

                    if (errorCode != 23 && errorCode != 22) {
                        Toast.makeText(this, getString(R.string.DM_Disk_backup_success_Contacts), Toast.LENGTH_LONG).show();
                        if (null != manager) {
                            LogContactBean bean = manager.getContactLastRecord();
                            if (null != bean) {
                                String lastBakdate = sfdDate.format(new Date(bean.time));
                                String lastBakTimeToShow = String.format(getResources().getString(R.string.DM_Backup_Last_C_Bak_Time), lastBakdate);
                                text_contacts_time.setText(lastBakTimeToShow);
                            }
                        }
                    }
                } else {
                    // Failure codes only pick a toast, because the screen was already returned to
                    // idle above. Unknown codes, including the -1 default, show nothing.
                    int errorCode = bundle.getInt("ERROR_CODE", -1);
                    switch (errorCode) {
                        case 0:
                            Toast.makeText(this, getString(R.string.DM_Remind_Operate_No_Disk), Toast.LENGTH_LONG).show();
                            break;
                        case 13:
                            Toast.makeText(this, getString(R.string.DM_Disk_backup_fail_Contacts), Toast.LENGTH_LONG).show();
                            break;
                        case 14:
                            Toast.makeText(this, getString(R.string.DM_Disk_backup_exception), Toast.LENGTH_LONG).show();
                            break;
                        case 16:
                            Toast.makeText(this, getString(R.string.DM_Disk_have_no_contacts), Toast.LENGTH_LONG).show();
                            break;
                        case 17:
                            Toast.makeText(this, getString(R.string.DM_Remind_Operate_Stop), Toast.LENGTH_LONG).show();
                            break;
                        case 18:
                            Toast.makeText(this, getString(R.string.DM_Disk_contacts_has_been_backup), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

}
