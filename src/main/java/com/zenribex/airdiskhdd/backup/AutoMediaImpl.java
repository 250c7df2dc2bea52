package com.zenribex.airdiskhdd.backup;

import android.content.Context;

import com.zenribex.airdiskhdd.model.BackupDMFile;

import java.util.LinkedHashMap;

/**
 * Automatic backup of the new photos and videos of the chosen folders (AutoBackupService has
 * already left out the recorded ones): files the device already holds are skipped; when none is
 * left it reports 16.
 */
public class AutoMediaImpl extends AbstractBackupFile {

    public AutoMediaImpl(Context context) {
        super(context);
    }

    @Override
    protected LinkedHashMap<String, BackupDMFile> filter(LinkedHashMap<String, BackupDMFile> files) {
        return filterOnDevice(files);
    }

    @Override
    protected int nothingToBackup() {
        return 16;
    }
}
