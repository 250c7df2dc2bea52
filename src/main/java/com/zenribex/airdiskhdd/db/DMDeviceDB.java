/*
 * Stores device records (name, MAC, license, model, barcode) in a SQLite table and reads, updates
 * and deletes them by MAC. Callers use the one shared helper from getInstance. Each public data
 * method is synchronized, opens the writable database, works on the current table and closes the
 * database in its finally block. MACs are written upper-cased, and update and delete match both
 * the upper- and lower-case form. onUpgrade copies rows from an earlier table, chosen by the old
 * schema version, into the current one and then drops the earlier table.
 */
package com.zenribex.airdiskhdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备详细信息表
 */

public class DMDeviceDB extends SQLiteOpenHelper {
    /**
     * Tables from earlier schema versions; onUpgrade only reads from them and drops them.
     */
    private final String OLD_TABLE_NAME = "deviceinfo";
    private final String OLD_TABLE_NAME_1 = "deviceinfo_1";
    private final String OLD_TABLE_NAME_2 = "deviceinfo_2";

    /**
     * Current table; every read and write in this class targets it.
     */
    private final String TABLE_NAME = "deviceinfo_3";
    // 设备名
    private final String _name = "_name";
    // mac
    private final String _mac = "_mac";
    // license
    private final String _license = "_license";
    // 设备型号
    private final String _model = "_model";
    // 设备条形码
    private final String _bc = "_bc";

    /**
     * UNIQUE ON CONFLICT REPLACE on the MAC means a second row with the same MAC string replaces
     * the first. Name, model and MAC must be non-null and non-empty; license and barcode may be
     * null.
     */
    private final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + _name + " TEXT NOT NULL,"
            + _license + " TEXT,"
            + _bc + " TEXT,"
            + _model + " TEXT NOT NULL,"
            + _mac + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,"
            + "check(" + _model + " <> '')"
            + "check(" + _name + " <> '')"
            + "check(" + _mac + " <> ''));";
    /**
     * Raising this makes Android call onUpgrade on an existing database, passing its stored
     * version as oldVersion.
     */
    private static final int VERSION = 10;
    private static final String DB_NAME = "DMDeviceLogin.db";

    /**
     * Computed once, at class initialisation, so the application instance must already exist by
     * then.
     */
    public static String testPath =getCachePath();

    /**
     * Returns the external cache directory with a trailing slash, or "/" when no external cache
     * directory is available.
     */
    public static String getCachePath() {
        String cachePath ;
        File externalFile = BrothersApplication.getInstance().getExternalCacheDir();
        if (externalFile != null){
            cachePath = externalFile.getAbsolutePath() + "/";
        }else {
            cachePath = "/";
        }

        return cachePath;
    }

    public DMDeviceDB(Context context) {
        super(context, DB_NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("upgrade  : "+oldVersion);
        // The three ranges do not overlap, so at most one migration runs per upgrade, and none
        // runs from version 10 up. Versions up to 6 used the oldest table, which had no model
        // column, so only name, license and MAC are copied, from rows where all three are
        // non-null.
        if (oldVersion <= 6) {
             // Created first so the INSERT ... SELECT has a target table.
             db.execSQL(CREATE_TABLE);

            String toNewSql = "INSERT" + " INTO " + TABLE_NAME + "(" + _name + "," + _license + "," + _mac + ")"
                    + " SELECT " + _name + "," + _license + "," + _mac + " FROM " + OLD_TABLE_NAME + " WHERE " + _name + " NOTNULL " + "AND " + _license + " NOTNULL " + "AND " + _mac + " NOTNULL";
            // A failed copy is only printed. The finally block still drops the old table, so its
            // rows are lost instead of stopping the upgrade.
            try {
                db.execSQL(toNewSql);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.execSQL("DROP TABLE IF EXISTS " + OLD_TABLE_NAME);
                // Does nothing if the table exists, because of IF NOT EXISTS.
                db.execSQL(CREATE_TABLE);
            }
        }

        // Versions 7 and 8 used deviceinfo_1, which had a model column. Only rows with name,
        // license, model and MAC all non-null are copied.
        if ( oldVersion >= 7 && oldVersion <= 8){
             db.execSQL(CREATE_TABLE);

            String toNewSql = "INSERT" + " INTO " + TABLE_NAME + "(" + _name + "," + _license + "," + _mac + ","+_model+")"
                    + " SELECT " + _name + "," + _license + "," + _mac+","+_model + " FROM " + OLD_TABLE_NAME_1 + " WHERE " + _name + " NOTNULL " + "AND " + _license + " NOTNULL "+ "AND " + _model + " NOTNULL "  + "AND " + _mac + " NOTNULL";
            try {
                db.execSQL(toNewSql);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.execSQL("DROP TABLE IF EXISTS " + OLD_TABLE_NAME_1);
                db.execSQL(CREATE_TABLE);
            }
        }

        // Version 9 copies every row of deviceinfo_2 with no filter.
        if (oldVersion == 9) {
            db.execSQL(CREATE_TABLE);

            String toNewSql = "INSERT" + " INTO " + TABLE_NAME + "(" + _name + "," + _license + "," + _mac+","+_model+")"
                    + " SELECT " + _name + "," + _license + "," + _mac+","+_model + " FROM " + OLD_TABLE_NAME_2;
            try {
                db.execSQL(toNewSql);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.execSQL("DROP TABLE IF EXISTS " + OLD_TABLE_NAME_2);
                db.execSQL(CREATE_TABLE);
            }
        }

    }

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed helper.
     */
    private static volatile DMDeviceDB mInstance;

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating a helper.
     */
    public static DMDeviceDB getInstance() {

        if (mInstance == null) {
            synchronized (DMDeviceDB.class) {
                if (mInstance == null) {
                    mInstance = new DMDeviceDB(BrothersApplication.getInstance());//getContext() should be app!

                }
            }
        }
        return mInstance;
    }

    /**
     * 添加一条
     *
     * @param mDMDeviceDBBean
     */
    public synchronized boolean addDeviceBean(DMDeviceDBBean mDMDeviceDBBean) {
        // Becomes false only when SQLException is thrown; a -1 from insertWithOnConflict is logged
        // but still returns true.
        boolean status = true;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(_name, mDMDeviceDBBean.name);
            // Upper-cased so getDeviceBeanByMac, which upper-cases its argument, finds the row; a
            // null MAC is passed through unchanged.
            values.put(_mac, (mDMDeviceDBBean.mac!=null)? mDMDeviceDBBean.mac.toUpperCase():mDMDeviceDBBean.mac);
            values.put(_license, mDMDeviceDBBean.license);
            values.put(_model, mDMDeviceDBBean.model);
            values.put(_bc, mDMDeviceDBBean.bcCode);

            // CONFLICT_REPLACE removes any existing row with the same MAC before inserting, so
            // re-adding a device overwrites all five columns.
            long code = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            Logger.e("SAVE_DEVICE_DB_INFO db.insertWithOnConflict : " + code);
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        Logger.e("SAVE_DEVICE_DB_INFO status : " + status);
        return status;
    }

    /**
     * Sets barcode and license on rows whose MAC equals the upper- or lower-case form of the
     * argument. For example, "aa:Bb" matches "AA:BB" or "aa:bb" but not "aa:Bb". Returns true
     * unless SQLException is thrown, even when no row matched.
     */
    public synchronized boolean updateBcAndUuidByMac(String bc,String uuid,String mac){
        boolean status = true;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(_bc,bc);
            values.put(_license,uuid);
            String whereClause = String.format("%s = ? OR %s = ? ", _mac, _mac);
            // String.valueOf turns a null MAC into the text "null" for both arguments.
            String[] whereArgs = {String.valueOf((mac!=null)? mac.toUpperCase():mac),
                    String.valueOf((mac!=null)? mac.toLowerCase():mac)};
            db.update(TABLE_NAME,values,whereClause,whereArgs);
        } catch (SQLException e) {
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
     * @return 返回所有设备记录
     */
    public synchronized List<DMDeviceDBBean> getDeviceBean() {
        // Returned even when the query fails, so callers get an empty or partly filled list
        // instead of an exception.
        List<DMDeviceDBBean> list = new ArrayList<DMDeviceDBBean>();
        String sql = "SELECT * FROM " + TABLE_NAME;
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            c = db.rawQuery(sql, null);

            // Only logs; an empty table still gives an empty list.
            if(c.getCount() < 1){
                System.out.println("DMDeviceDB 数据库损坏了！count : "+c.getCount());
            }

            if (c.moveToFirst()) {
                do {
                    String name = c.getString(c.getColumnIndex(_name));
                    String uuid = c.getString(c.getColumnIndex(_mac));
                    String license = c.getString(c.getColumnIndex(_license));
                    String model = c.getString(c.getColumnIndex(_model));
                    String bc = c.getString(c.getColumnIndex(_bc));

                    // The MAC is upper-cased on the way out. The NOT NULL constraint means it is
                    // never null here.
                    DMDeviceDBBean mDMDeviceDBBean = new DMDeviceDBBean(name, uuid.toUpperCase(), license, model,bc);
                    list.add(mDMDeviceDBBean);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs, closing the cursor and database before the list is
            // returned.
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return list;
    }


    /**
     * Matches only the upper-cased MAC, so a row stored in lower case is not found. Returns null
     * when no row matches or anything throws. Unlike getDeviceBean, the stored MAC is returned
     * unchanged.
     */
    public synchronized DMDeviceDBBean getDeviceBeanByMac(String mac) {
        DMDeviceDBBean res = null;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + _mac + " =? ";
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            c = db.rawQuery(sql, new String[]{mac!=null?mac.toUpperCase():mac});

            // The UNIQUE MAC constraint keeps this at one row at most; more is only logged, and
            // the first row is used.
            if(c.getCount() > 1){
                System.out.println("DMDeviceDB Mac 数据库损坏了！count : "+c.getCount());
            }

            if (c.moveToFirst()) {

                String name = c.getString(c.getColumnIndex(_name));
                String uuid = c.getString(c.getColumnIndex(_mac));
                String license = c.getString(c.getColumnIndex(_license));
                String model = c.getString(c.getColumnIndex(_model));
                String bc = c.getString(c.getColumnIndex(_bc));

                DMDeviceDBBean mDMDeviceDBBean = new DMDeviceDBBean(name, uuid, license, model,bc);
                res = mDMDeviceDBBean;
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
        // Starts false, so an exception leaves it false. delete returns the number of rows
        // removed, never negative, so any completed delete reports true, even one that removed
        // zero rows.
        boolean status = false;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            // Removes rows stored under either the upper- or lower-case form of the MAC.
            int sqlStatus = db.delete(TABLE_NAME, _mac + "=? OR " + _mac + "=?", new String[]{mac!=null?mac.toUpperCase():mac, mac!=null?mac.toLowerCase():mac});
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
}
