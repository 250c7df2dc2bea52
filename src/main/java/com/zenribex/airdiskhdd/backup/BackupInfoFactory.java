package com.zenribex.airdiskhdd.backup;

import android.content.Context;

import com.zenribex.airdiskhdd.model.BackupInfoType;

/**
 * Makes the backup of one kind of personal data; only contacts are backed up.
 */
public class BackupInfoFactory {

    public static AbstractBackupInfo getInstance(BackupInfoType type, Context context, BackupInfoListener listener) {
        if (type == BackupInfoType.CONTACTS) {
            return new ContactsInfoImpl(context, listener);
        }
        throw new IllegalArgumentException("no backup for " + type);
    }
}
