/*
 * Stores and queries backup-file records, each a name, a uuid and a MAC address, in a SQLite table
 * kept in the app's external cache directory. A single helper, built lazily by getInstance, serves
 * all callers, and its public methods are synchronized on it, so they run one at a time. Each
 * method opens the writable database, does its work, and closes the database before returning, so
 * the next call reopens it. MACs are upper-cased on insert; updates and deletes match the upper-
 * or lower-case form, while the single-record lookup matches only the upper-case one.
 */
package com.zenribex.airdiskhdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.model.DMBackupRecordDBBean;
import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * 备份文件记录的db
 */
public class BackupFileRecordDBHelper extends SQLiteOpenHelper {

    /**
     * Holds the lazily built helper; volatile so the double-checked locking in getInstance
     * publishes a fully built object.
     */
    private static volatile BackupFileRecordDBHelper mInstance = null   ;

    private static final String DB_NAME = "BackupFileRecord.db";
    private final String TABLE_NAME = "backupFile";
    private static final int VERSION = 1;

    //属性
    private final String _name = "_name";
    private final String _mac = "_mac";
    private final String _uuid = "_uuid";

    private final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            _name + " TEXT NOT NULL, " +
            _uuid + " TEXT, " +
            _mac + " TEXT NOT NULL);";

    /**
     * The name passed on is an absolute path built by getCachePath, so the database file sits in
     * the cache directory, not the default database folder.
     */
    private BackupFileRecordDBHelper(Context context) {
        super(context, getCachePath() + DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Any version change drops the table and recreates it, so every stored record is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }


    public static BackupFileRecordDBHelper getInstance() {
        if (mInstance == null) {
            synchronized (BackupFileRecordDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new BackupFileRecordDBHelper(BrothersApplication.getInstance());
                }
            }
        }
        return mInstance;
    }

    /**
     * Falls back to "/" when the external cache directory is unavailable; a cache directory of X
     * yields X/BackupFileRecord.db.
     */
    private static String getCachePath() {
        String realPath;
        File cacheFile = BrothersApplication.getInstance().getExternalCacheDir();
        if (cacheFile != null) {
            realPath = cacheFile.getAbsolutePath() + "/";
        } else {
            realPath = "/";
        }
        return realPath;
    }

   /**
    * Returns true only when the row is committed; insertOrThrow turns a failed insert, such as a
    * null name or MAC hitting a NOT NULL column, into an SQLException, which makes this return
    * false.
    */
   public synchronized boolean addBackupFileRecord(DMBackupRecordDBBean bean){
       SQLiteDatabase db = this.getWritableDatabase();
       boolean ret = false;
       db.beginTransaction();
       try {
           ContentValues values = new ContentValues();
           values.put(_name, bean.name);
           values.put(_uuid, bean.uuid);
           // Upper-cases the MAC so the exact-match lookup in getBackupFileRecord finds it.
           values.put(_mac, bean.mac != null ? bean.mac.toUpperCase() : bean.mac);
           db.insertOrThrow(TABLE_NAME, null, values);
           db.setTransactionSuccessful();
           ret = true;
       } catch (SQLException e) {
           ret = false;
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
    * Sets name and uuid on every row whose MAC equals the upper- or lower-case form of the
    * argument, so "aa:bb" matches stored "AA:BB" or "aa:bb" but not "Aa:bB". It returns true
    * unless an SQLException is thrown, even when no row matches.
    */
   public synchronized boolean updateBcAndUuidByMac(String name,String uuid,String mac){
      boolean ret = true;
      SQLiteDatabase db = null;
      try {
          db = this.getWritableDatabase();
          ContentValues values = new ContentValues();
          values.put(_name,name);
          values.put(_uuid,uuid);
          String where = _mac + " =? OR " + _mac + " =? ";
          // A null MAC passes through String.valueOf and becomes the text "null", which matches
          // only rows storing that literal.
          String[] argv = new String[]{String.valueOf(mac != null ? mac.toUpperCase() : mac),String.valueOf(mac != null ? mac.toLowerCase() : mac)};
          db.update(TABLE_NAME, values, where, argv);
      } catch (SQLException e) {
          ret = false;
          e.printStackTrace();
      }finally {
          if (db != null && db.isOpen()) {
              db.close();
          }
      }
      return ret;
   }

    /**
     * Needs both the uuid and the MAC to match, with the MAC compared in upper or lower case; true
     * whenever the delete completes, including zero rows removed, and false only on an exception.
     */
    public synchronized boolean deleteDeviceBean(String uuid,String mac) {
        SQLiteDatabase db = null;
        boolean ret = false;
        try {
            db = this.getWritableDatabase();

            int rows = db.delete(TABLE_NAME, _uuid + "=? AND (" + _mac + "=? OR " + _mac + "=?)", new String[]{uuid, mac != null ? mac.toUpperCase() : mac, mac != null ? mac.toLowerCase() : mac});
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
    * Returns the first row matching the uuid and the upper-cased MAC, or null when none matches or
    * the query fails; the read runs inside a transaction that is ended before the database is
    * closed.
    */
   public synchronized DMBackupRecordDBBean getBackupFileRecord(String uuid, String mac){
       String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + _uuid + " = ? AND " + _mac + "=?";
       Cursor cursor = null;
       DMBackupRecordDBBean bean = null;
       SQLiteDatabase db = this.getWritableDatabase();
       db.beginTransaction();
       try {
           cursor = db.rawQuery(sql, new String[]{uuid, mac != null ? mac.toUpperCase() : mac});
           if (cursor.moveToFirst()) {
               String name = cursor.getString(cursor.getColumnIndex(_name));
               String tempUuid = cursor.getString(cursor.getColumnIndex(_uuid));
               String tempMac = cursor.getString(cursor.getColumnIndex(_mac));
               bean = new DMBackupRecordDBBean(name,tempUuid,tempMac);
           }
           db.setTransactionSuccessful();
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           if (cursor != null) {
               cursor.close();
           }
           if (db != null && db.isOpen()) {
               db.endTransaction();
               db.close();
           }
       }
       return bean;
   }

    /**
     * Reports whether the table holds any row at all, logging the row count.
     */
    public synchronized boolean isHadBackupFileRecord() {
        String sql = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = null;
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(sql, null);
            Logger.i("BackupFileRecord count : " + cursor.getCount());
            if (cursor.getCount() > 0) {
                result = true;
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

        return result;
    }

    /**
     * Empties the table by dropping it and, only if the drop succeeded, recreating it, so the
     * schema still exists for later inserts.
     */
    public synchronized void dropTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean dropped = false;
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            dropped = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // recreate an empty table once the old one is gone
            if (dropped) {
                db.execSQL(CREATE_TABLE);
            }

            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }


}
