/*
 * Writes and reads the contacts backup log in an SQLite file kept in a chosen folder. Each method
 * takes a database from BakCLogDBHelper and closes it before returning. The methods are
 * synchronized on the manager, so calls on one instance do not overlap.
 */
package com.zenribex.airdiskhdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenribex.airdiskhdd.model.LogContactBean;

import java.io.File;
import java.io.IOException;

/**
 * The contacts backup log (BakCLogDBHelper's contact table): one row per contacts backup.
 */
public class BackupCLogDBManager {
    private final BakCLogDBHelper mHelper;

    /** Opens dbPath + dbName, creating the folder dbPath (which ends with "/") when needed. */
    public BackupCLogDBManager(Context context, String dbPath, String dbName) throws IOException {
        File dir = new File(dbPath);
        // If the folder is missing and cannot be made, the constructor fails and no helper is
        // created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dbPath);
        }
        mHelper = new BakCLogDBHelper(context, dbPath, dbName);
    }

    public synchronized void addContactRecord(int num, long time) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("bak_num", num);
            values.put("bak_time", time);
            // The row id that insert returns is not checked, and bak_node is left unset here.
            db.insert(BakCLogDBHelper.CONTACT_TABLE, null, values);
        } finally {
            db.close();
        }
    }

    /** The latest backup, or null when there is none or the log cannot be read. */
    public synchronized LogContactBean getContactLastRecord() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mHelper.getReadableDatabase();
            // Sorting by bak_time descending with LIMIT 1 returns only the newest row.
            cursor = db.rawQuery("SELECT bak_num, bak_node, bak_time FROM " + BakCLogDBHelper.CONTACT_TABLE
                    + " ORDER BY bak_time DESC LIMIT 1", null);
            if (cursor.moveToFirst()) {
                return new LogContactBean(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return null;
    }
}
