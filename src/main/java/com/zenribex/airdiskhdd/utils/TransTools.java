package com.zenribex.airdiskhdd.utils;

import com.zenribex.airdiskhdd.BrothersApplication;

import java.io.File;

/**
 * Values shared by the backup screens and AutoBackupService.
 */
public class TransTools {
    /** Phone folder (ending in "/") that holds the contacts backup log database. */
    public static final String CONTACTS_DB_FOLDER_PATH = contactsFolder();
    public static final String C_BAKLOG_DBNAME = "contacts_bak_log.db";
    public static volatile boolean isUserStop = false;

    private static String contactsFolder() {
        BrothersApplication app = BrothersApplication.getInstance();
        File dir = app.getExternalFilesDir("contacts");
        if (dir == null) {
            dir = new File(app.getFilesDir(), "contacts");
        }
        return dir.getAbsolutePath() + "/";
    }
}
