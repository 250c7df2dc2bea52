/*
 * Remembers which folder paths were chosen for backup for each MAC address, one row per path, in a
 * SQLite database in the app's default database location. A single instance, set once through a
 * compare-and-set in getInstance, is shared, and its synchronized methods each open the writable
 * database, run one query or a batch of inserts, and close it. MACs are upper-cased on every write
 * and lookup, so callers may pass any case.
 */
package com.zenribex.airdiskhdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenribex.airdiskhdd.BrothersApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 记录每个mac备份的文件夹
 *
 */
public class BackupSelectFolderRecordByMacDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "BackupSelectFolderRecordByMacDB.db";
    private static final int VERSION = 1;
    public static final String TABLE_Name = "bakSelectFolder";
    /**
     * Name of the index on the MAC column, which speeds up every per-MAC query here.
     */
    public static final String macIndex = "macIndex";
    //属性
    public static final String _path = "_path";
    public static final String _mac = "_mac";

    private final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_Name + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
            _mac + " TEXT NOT NULL, " +
            _path + " TEXT NOT NULL);";


    private final String indexOfMac = "CREATE INDEX IF NOT EXISTS " + macIndex + "  ON " + TABLE_Name + "(" + _mac + ")";

    /**
     * Holds the shared helper; compareAndSet lets racing threads build helpers, but only the first
     * stored one is ever returned.
     */
    private static final AtomicReference<BackupSelectFolderRecordByMacDB> INSTANCE = new AtomicReference<>();

    public static BackupSelectFolderRecordByMacDB getInstance() {
        for (; ; ) {
            BackupSelectFolderRecordByMacDB instance = INSTANCE.get();
            if (instance != null)
                return instance;

            // Losing threads discard their helper and loop, then return the winner on the next
            // pass; building one is cheap because SQLiteOpenHelper opens nothing until a database
            // is requested.
            instance = new BackupSelectFolderRecordByMacDB(BrothersApplication.getInstance());
            if (INSTANCE.compareAndSet(null, instance))
                return instance;
        }
    }

    private BackupSelectFolderRecordByMacDB(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Drops any leftover table before creating the table and its MAC index.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_Name);
        sqLiteDatabase.execSQL(CREATE_TABLE);
        sqLiteDatabase.execSQL(indexOfMac);
    }

    /**
     * Left empty, so a version change keeps the existing table and rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }


    //根据Mac获取备份的文件夹路径
    public synchronized List<String> getBackupFodlersByMac(String mac) {
        List<String> folders = new ArrayList<String>();
        String sql = "SELECT * FROM " + TABLE_Name + " WHERE " + _mac + " =? ";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(sql, new String[]{mac != null ? mac.toUpperCase() : mac});
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(_path));
                    folders.add(path);
                } while (cursor.moveToNext());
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

        return folders;
    }

    /**
     * Removes all paths for the upper-cased MAC; true whenever the delete completes, even if no
     * row matched.
     */
    public synchronized boolean deleteBackupFoldersByMac(String mac) {
        SQLiteDatabase db = null;
        boolean ret = false;
        try {
            db = this.getWritableDatabase();

            int rows = db.delete(TABLE_Name, _mac + "=? ", new String[]{mac != null ? mac.toUpperCase() : mac});
            if (rows >= 0) {
                ret = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
        return ret;
    }

    /**
     * Appends each path under the upper-cased MAC without removing or checking for earlier rows,
     * all inside one transaction. An empty list commits nothing and returns true; a null list
     * throws inside the try, so this returns false.
     */
    public synchronized boolean addFoldersByMac(List<String> folders, String mac) {
        SQLiteDatabase db = this.getWritableDatabase();

        boolean ret = false;
        String realMac = mac != null ? mac.toUpperCase() : mac;
        try {
            db.beginTransaction();
            for (String path : folders) {
                ContentValues values = new ContentValues();
                values.put(_path, path);
                values.put(_mac, realMac);
                // insert reports a failed row by returning -1 rather than throwing, and that value
                // is not checked here.
                db.insert(TABLE_Name, null, values);
            }
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }


    /**
     * True when at least one path row exists for the upper-cased MAC, false otherwise or on error.
     */
    public synchronized boolean isExitsFoldersByMac(String mac) {
        String sql = "SELECT * FROM " + TABLE_Name + " WHERE " + _mac + " =? ";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean isExits = false;
        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(sql, new String[]{mac != null ? mac.toUpperCase() : mac});
            if (cursor.moveToFirst()) {
                isExits = true;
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

        return isExits;
    }

}
