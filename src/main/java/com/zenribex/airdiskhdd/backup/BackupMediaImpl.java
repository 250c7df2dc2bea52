package com.zenribex.airdiskhdd.backup;

import android.content.Context;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.BackupFileRecordDBHelper;
import com.zenribex.airdiskhdd.model.BackupDMFile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manual backup of the files the user picked: files already backed up to this device (by the
 * record or by the device) are skipped; when none is left it reports 18.
 */
public class BackupMediaImpl extends AbstractBackupFile {

    public BackupMediaImpl(Context context) {
        super(context);
    }

    @Override
    protected LinkedHashMap<String, BackupDMFile> filter(LinkedHashMap<String, BackupDMFile> files) {
        LinkedHashMap<String, BackupDMFile> ret = new LinkedHashMap<>();
        for (Map.Entry<String, BackupDMFile> e : files.entrySet()) {
            if (BackupFileRecordDBHelper.getInstance().getBackupFileRecord(e.getKey(), BaseValue.mac) == null) {
                ret.put(e.getKey(), e.getValue());
            }
        }
        return filterOnDevice(ret);
    }

    @Override
    protected int nothingToBackup() {
        return 18;
    }
}
