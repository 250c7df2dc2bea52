/*
 * Loads the device's contacts backup records on an io thread through BackupInfoFactory and lists
 * them, each row with restore and delete buttons. A button asks for confirmation, then start hands
 * the record to AutoBackupService and sets mRunning. Progress and completion arrive as
 * BackupRefreshEvent messages on RxBus and are handled only while mRunning is true. Completion
 * hides the progress, shows a result toast and reloads the list. A DisconnectEvent closes the
 * screen.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.backup.AbstractBackupInfoDscreption;
import com.zenribex.airdiskhdd.backup.BackupInfoFactory;
import com.zenribex.airdiskhdd.event.BackupRefreshEvent;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.model.BackupInfoType;
import com.zenribex.airdiskhdd.model.ContactsConfig;
import com.zenribex.airdiskhdd.service.AutoBackupService;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.RxBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The contacts backups on the device, newest first; each can be restored into the phone's
 * contacts or deleted (AutoBackupService, BUTYPE_RECOVER / BUTYPE_DELETE).
 */
public class ContactsHistoryRecordActivity extends Activity implements View.OnClickListener {
    /**
     * Minute-precision local time, used both in the rows and in the confirmation text.
     */
    private final SimpleDateFormat mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final List<ContactsConfig> mRecords = new ArrayList<>();
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private RecordAdapter mAdapter;
    private TextView mEmpty;
    private View mProgressLayout;
    private ProgressBar mProgress;
    private TextView mProgressText;
    /**
     * True from start until the completion message; it blocks new actions and gates the event
     * handler.
     */
    private boolean mRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_activity_contacts_history);
        findViewById(R.id.layout_back).setOnClickListener(this);
        mEmpty = (TextView) findViewById(R.id.backup_empty);
        mProgressLayout = findViewById(R.id.backup_progress_layout);
        mProgress = (ProgressBar) findViewById(R.id.backup_progress);
        mProgressText = (TextView) findViewById(R.id.backup_progress_text);
        mAdapter = new RecordAdapter();
        ((ListView) findViewById(R.id.backup_list)).setAdapter(mAdapter);
        // Bus events are observed on the main thread until onDestroy unsubscribes.
        mSubscriptions.add(RxBus.getDefault().toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event instanceof DisconnectEvent) {
                        finish();
                    } else if (event instanceof BackupRefreshEvent && ((BackupRefreshEvent) event).type == 1 && mRunning) {
                        onContactsEvent(((BackupRefreshEvent) event).message);
                    }
                }));
        load();
    }

    private void load() {
        mSubscriptions.add(Observable.fromCallable(() -> {
            List<ContactsConfig> ret = new ArrayList<>();
            // Each description is cast to ContactsConfig; any other kind throws, and the load
            // falls into the error branch.
            for (AbstractBackupInfoDscreption d : BackupInfoFactory.getInstance(BackupInfoType.CONTACTS, this, null)
                    .getBackupInfoDscreptionList()) {
                ret.add((ContactsConfig) d);
            }
            return ret;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(records -> {
            mRecords.clear();
            mRecords.addAll(records);
            mEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }, e -> {
            mRecords.clear();
            mEmpty.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(this, R.string.DM_Remind_Operate_No_Disk, Toast.LENGTH_LONG).show();
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
            return;
        }
        // Restore and delete buttons carry their row's record as tag, set in getView.
        ContactsConfig record = (ContactsConfig) v.getTag();
        // Refuses while this screen's action, or any album or contacts backup, is running.
        if (mRunning || BaseValue.backing_album || BaseValue.backing_contacts) {
            Toast.makeText(this, R.string.DM_Remind_Operate_Backingup, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any tagged button other than restore is treated as delete.
        boolean restore = id == R.id.backup_contacts_restore;
        String date = mDate.format(new Date(record.time));
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitleContent(getString(R.string.DM_Public_Tips));
        dialog.setMessage(restore ? String.format(getString(R.string.backup_restore_confirm), record.count, date)
                : String.format(getString(R.string.backup_delete_confirm), date));
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (d, which) -> { });
        dialog.setRightBtn(getString(R.string.DM_Update_Sure), (d, which) -> start(restore
                ? AutoBackupService.BuckupType.BUTYPE_RECOVER : AutoBackupService.BuckupType.BUTYPE_DELETE, record));
        dialog.show();
    }

    private void start(AutoBackupService.BuckupType type, ContactsConfig record) {
        mRunning = true;
        mProgress.setProgress(0);
        mProgressText.setText(type == AutoBackupService.BuckupType.BUTYPE_RECOVER ? R.string.backup_restoring : R.string.DM_Task_Delete);
        mProgressLayout.setVisibility(View.VISIBLE);
        // The record and the stop flag go to AutoBackupService through its static fields, set
        // before the service starts; the type travels as its ordinal in backUp_Type.
        AutoBackupService.selectedContactsConfig = record;
        AutoBackupService.sShouldStopService = false;
        Intent intent = new Intent(this, AutoBackupService.class);
        intent.putExtra("backUp_Type", type.ordinal());
        startService(intent);
    }

    private void onContactsEvent(Message msg) {
        Bundle data = msg.getData();
        // what 0 carries progress and what 2 completion; other values are ignored.
        if (msg.what == 0) {
            long max = data.getLong("KEY_MAX");
            // Percent is 100 * KEY_PRO / KEY_MAX in long arithmetic, e.g. 37 of 120 gives 30; a
            // zero max leaves the bar unchanged.
            if (max != 0) {
                mProgress.setProgress((int) (100L * data.getLong("KEY_PRO") / max));
            }
        } else if (msg.what == 2) {
            mRunning = false;
            mProgressLayout.setVisibility(View.GONE);
            // ERROR_CODE defaults to -1 when absent, which falls through to the restore-failed
            // text.
            int code = data.getInt("ERROR_CODE", -1);
            String text;
            // On success, code 23 selects the deleted text; any other code reports the restored
            // count.
            if (data.getBoolean("RESULT_BACKUP", false)) {
                text = code == 23 ? getString(R.string.backup_deleted)
                        : String.format(getString(R.string.backup_restored), data.getLong("RESULT_BACKEDUP_NUMBER"));
            } else if (code == 17) {
                text = getString(R.string.DM_Remind_Operate_Stop);
            } else if (code == 0) {
                text = getString(R.string.DM_Remind_Operate_No_Disk);
            } else {
                text = getString(code == 24 ? R.string.backup_delete_failed : R.string.backup_restore_failed);
            }
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            // Reloads the records so the list matches the device after the action, e.g. a deleted
            // record disappears.
            load();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscriptions.unsubscribe();
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public ContactsConfig getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.backup_item_contacts, parent, false);
            ContactsConfig record = getItem(position);
            ((TextView) view.findViewById(R.id.backup_contacts_time)).setText(mDate.format(new Date(record.time)));
            ((TextView) view.findViewById(R.id.backup_contacts_count)).setText(
                    String.format(getString(R.string.backup_contacts_count), record.count));
            // Both buttons get this row's record each time, since a recycled row may still carry
            // an earlier one.
            for (int id : new int[]{R.id.backup_contacts_restore, R.id.backup_contacts_delete}) {
                View button = view.findViewById(id);
                button.setTag(record);
                button.setOnClickListener(ContactsHistoryRecordActivity.this);
            }
            return view;
        }
    }
}
