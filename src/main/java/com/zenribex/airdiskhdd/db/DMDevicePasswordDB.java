/*
 * Keeps one password per device MAC in a separate SQLite database, reached through the shared
 * instance from getInstance. Each synchronized method opens the writable database, upper-cases the
 * MAC before writing, reading or deleting, and closes the database in its finally block. Any
 * version upgrade drops and recreates the table, discarding stored passwords.
 */
package com.zenribex.airdiskhdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;

// 设备密码保存表
public class DMDevicePasswordDB extends SQLiteOpenHelper {
    private final String TABLE_NAME = "device_password";
    // mac
    private final String _mac = "_mac";
    // 设备密码
    private final String _password = "_password";

    /**
     * UNIQUE ON CONFLICT REPLACE keeps one row per MAC, so saving a new password for a MAC
     * replaces the old row. The password defaults to an empty string.
     */
    private final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + _password + " TEXT NOT NULL DEFAULT '',"
            + _mac + " TEXT UNIQUE ON CONFLICT REPLACE);";
    private static final int VERSION = 1;
    private static final String DB_NAME = "DMDevicePasswordDB.db";


    public DMDevicePasswordDB(Context context) {
        super(context, DB_NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate also serve as a full reset when onUpgrade calls it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration, so any version change loses all saved passwords.
        onCreate(db);
    }

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed helper.
     */
    private static volatile DMDevicePasswordDB mInstance;

    public static DMDevicePasswordDB getInstance() {

        if (mInstance == null) {
            synchronized (DMDevicePasswordDB.class) {
                if (mInstance == null) {
                    mInstance = new DMDevicePasswordDB(BrothersApplication.getInstance());//getContext() should be app!

                }
            }
        }
        return mInstance;
    }


    /**
     * Returns false if anything throws, including a null bean or null MAC, because the MAC is
     * upper-cased with no null check.
     */
    public synchronized boolean addDevicePasswordBean(DMDevicePasswordBean mDMDevicePasswordBean) {
        boolean status = true;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(_password, mDMDevicePasswordBean.password);
            // Upper-cased so the lookup and delete methods, which also upper-case, match it.
            values.put(_mac, mDMDevicePasswordBean.mac.toUpperCase());

            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return status;
    }


    /**
     * Takes a MAC despite the parameter name. Returns null when no row matches or anything throws,
     * including on a null argument.
     */
    public synchronized DMDevicePasswordBean getDevicePasswordBeanByMac(String Uuid) {
        DMDevicePasswordBean res = null;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + _mac + " =? ";
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            c = db.rawQuery(sql, new String[]{Uuid.toUpperCase()});

            if (c.moveToFirst()) {

                String password = c.getString(c.getColumnIndex(_password));
                String uuid = c.getString(c.getColumnIndex(_mac));


                // The constructor takes the MAC first, then the password.
                DMDevicePasswordBean mDMDevicePasswordBean = new DMDevicePasswordBean(uuid, password);
                res = mDMDevicePasswordBean;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return res;
    }


    /**
     * @param mac mac
     * @return 是否删除成功
     */
    public synchronized boolean deleteDeviceBean(String mac) {
        // Any completed delete reports true, even if no row matched, because delete returns a
        // non-negative count. An exception, including one from a null MAC, gives false.
        boolean status = false;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            int sqlStatus = db.delete(TABLE_NAME, _mac + "=? ", new String[]{mac.toUpperCase()});
            status = (sqlStatus >= 0) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return status;
    }

    /**
     * Removes every row but keeps the table; any exception is swallowed with no log.
     */
    public synchronized void deleteDB() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }
}
