/*
 * Stores backup settings per disk as rows keyed by an upper-cased MAC address in the "ssid"
 * column, through one process-wide SQLite helper. existDiskMac lets a caller choose between
 * addDiskSetting, which always inserts a new row, and updateDiskMac, which rewrites rows whose MAC
 * matches; getDiskBakSetting reads one back as a bean. Each read and write holds SYNC_OBJECT,
 * opens the writable database and closes it in finally, so no connection stays open between calls.
 * Exceptions are caught inside each method and surface only as false, null or no effect.
 */
package com.zenribex.airdiskhdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.model.BakSetBean;

public class BackupSettingDB extends SQLiteOpenHelper {

    public static final String TABLE_Name            = "baksetting";
    /**
     * Holds the disk MAC despite the "ssid" column name; every write and lookup upper-cases it, so
     * "aa:bb" and "AA:BB" reach the same row.
     */
    public static final String _mac                  = "ssid";
    public static final String _autoBak              = "autoBak";
    public static final String _bakImage             = "image";
    public static final String _bakVideo             = "video";
    public static final String _bakContacts          = "contacts";
    public static final String _bakDisplay           = "bakDisplay";
    public static final String _bakAlum              = "bakAlum";
    public static final String _diskName             = "disk_name";
    public static final String _mediaFolder          = "media_folder";
    public static final String _allStorage           = "all_storage";
    /**
     * These two columns arrived with schema version 2; onUpgrade appends them to older tables.
     */
    public static final String _onlyWifi             = "_onlyWifi";
    public static final String _lowPower             = "_lowPower";

    private static final String DB_NAME = "BackupSettingDB.db";
    /**
     * A database stored with a lower number makes SQLiteOpenHelper call onUpgrade with that old
     * number when it is opened.
     */
    private static final int VERSION = 2;

    /**
     * Set once by getInstance; volatile makes the fully built helper visible to threads that skip
     * the synchronized block.
     */
    public static volatile BackupSettingDB mInstance;

    private BackupSettingDB(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    private static Object mLock = new Object();

    public static BackupSettingDB getInstance() {
        if (mInstance == null) {
            synchronized (BackupSettingDB.class) {
                if (mInstance == null) {
                    // The second null check stops two threads that both passed the first check
                    // from each building a helper.
                    mInstance = new BackupSettingDB(BrothersApplication.getInstance());
                }
            }
        }
        return mInstance;
    }

    /**
     * Version-1 layout without the two flag columns; onUpgrade brings such a table to the layout
     * of table_version2.
     */
    private static final String table_version1 = "CREATE TABLE IF NOT EXISTS " + TABLE_Name +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, autoBak INTEGER, image INTEGER, video INTEGER, contacts INTEGER, bakDisplay INTEGER, bakAlum INTEGER, disk_name TEXT, media_folder TEXT ,all_storage TEXT )" ;


    /**
     * Column order here must match the twelve positional placeholders in addDiskSetting, whose
     * INSERT names no columns.
     */
    private static final String table_version2 = "CREATE TABLE IF NOT EXISTS " + TABLE_Name +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, autoBak INTEGER, image INTEGER, video INTEGER, contacts INTEGER, bakDisplay INTEGER, bakAlum INTEGER, disk_name TEXT, media_folder TEXT, all_storage TEXT, _onlyWifi INTEGER, _lowPower INTEGER );";


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Clears any leftover table of that name before creating the current layout.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Name);
        db.execSQL(table_version2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going from version 1 adds the two new columns at the end, so stored settings are kept.
        if(oldVersion <= 1){
            // DEFAULT 1 gives rows saved under version 1 the value 1 for both new flags.
            db.execSQL("ALTER TABLE " + TABLE_Name + " ADD COLUMN " + _onlyWifi + " INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE " + TABLE_Name + " ADD COLUMN " + _lowPower + " INTEGER DEFAULT 1");
        }
    }

    /**
     * Removes every settings row but keeps the table; a failure is silently ignored.
     */
    public void deleteDB() {
        SQLiteDatabase db = null;
        synchronized (SYNC_OBJECT) {
            try {
                db = getWritableDatabase();
                db.delete(TABLE_Name, null, null);
            } catch (Exception e) {

            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
    }

    private static final Object SYNC_OBJECT = new Object();

    /**
     * Returns true only when the insert did not throw. No duplicate check is made, so two calls
     * for one MAC leave two rows, and reads then use whichever the query returns first. A null mac
     * throws at toUpperCase inside the try and yields false.
     */
    public boolean addDiskSetting(BakSetBean setBean) {

        boolean isSuccess = false;
        synchronized (SYNC_OBJECT) {
            String sql =
                    "INSERT INTO " + TABLE_Name
                            + " VALUES(null,?, ?, ?, ?, ?,?,?," + "?, ?,?,?,?)";

            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.execSQL(
                        sql,
                        new Object[]{setBean.mac.toUpperCase(), setBean.autoBak,
                                setBean.bakImage, setBean.bakVideo, setBean.bakContacts, setBean.bakDisplay,
                                setBean.bakAlum, setBean.diskName, setBean.media_bak_folder, setBean.allStorage,
                                setBean.onlyWifi, setBean.lowPower});
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }

        return isSuccess;
    }


    /**
     * Returns false for null or empty input without touching the database, otherwise true when at
     * least one row has the upper-cased MAC.
     */
    public boolean existDiskMac(String mac) {
        boolean ishas = false;

        if (TextUtils.isEmpty(mac)) {
            return ishas;
        }

        synchronized (SYNC_OBJECT) {
            String sql =
                    "SELECT * FROM " + TABLE_Name + " WHERE " + _mac + " = ?";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                cursor = db.rawQuery(sql, new String[]{mac.toUpperCase()});
                // moveToFirst is true exactly when the query produced a row.
                ishas = cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
                ishas = false;
            } finally {
                if (cursor != null) cursor.close();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return ishas;
    }


    /**
     * Rewrites all twelve columns of every row whose MAC equals the bean's upper-cased MAC; when
     * none match, nothing changes and no row is inserted. A null mac throws inside the try and is
     * only logged.
     */
    public void updateDiskMac(BakSetBean setBean) {
        SQLiteDatabase db = null;
        synchronized (SYNC_OBJECT) {
            try {
                db = getWritableDatabase();
                ContentValues ctv = new ContentValues();

                ctv.put(_mac, setBean.mac.toUpperCase());
                ctv.put(_autoBak, setBean.autoBak);
                ctv.put(_bakImage, setBean.bakImage);
                ctv.put(_bakVideo, setBean.bakVideo);
                ctv.put(_bakContacts, setBean.bakContacts);
                ctv.put(_diskName, setBean.diskName);
                ctv.put(_mediaFolder, setBean.media_bak_folder);
                ctv.put(_allStorage, setBean.allStorage);
                ctv.put(_bakDisplay, setBean.bakDisplay);
                ctv.put(_bakAlum, setBean.bakAlum);
                ctv.put(_onlyWifi, setBean.onlyWifi);
                ctv.put(_lowPower, setBean.lowPower);
                // Appending "" leaves the upper-cased MAC unchanged.
                db.update(TABLE_Name, ctv, _mac + " = ?", new String[]{setBean.mac.toUpperCase() + ""});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
    }

    /**
     * Holds SYNC_OBJECT so this read does not run alongside an insert, update or delete from
     * another thread.
     */
    public BakSetBean getDiskBakSetting(String mac) {
        synchronized (SYNC_OBJECT) {
            return readDiskBakSetting(mac);
        }
    }

    /**
     * Returns null for null or empty input, when no row matches, or when reading throws; otherwise
     * builds a bean from the first row returned.
     */
    private BakSetBean readDiskBakSetting(String mac) {

        if (TextUtils.isEmpty(mac)) {
            return null;
        }

        BakSetBean obj = null;
        String sql =
                "SELECT * FROM " + TABLE_Name + " WHERE " + _mac + " = ?";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            cursor = db.rawQuery(sql, new String[]{mac.toUpperCase()});
            if (cursor.moveToFirst()) {
                String tMac = cursor.getString(cursor.getColumnIndex(_mac));
                int tAutoBak = cursor.getInt(cursor.getColumnIndex(_autoBak));
                int tImage = cursor.getInt(cursor.getColumnIndex(_bakImage));
                int tVideo = cursor.getInt(cursor.getColumnIndex(_bakVideo));
                int tContacts = cursor.getInt(cursor.getColumnIndex(_bakContacts));
                int tDisplay = cursor.getInt(cursor.getColumnIndex(_bakDisplay));
                // The bakAlum column is read into tOnOff and passed as the tenth constructor
                // argument.
                int tOnOff = cursor.getInt(cursor.getColumnIndex(_bakAlum));
                int onlyWifi = cursor.getInt(cursor.getColumnIndex(_onlyWifi));
                int lowPower = cursor.getInt(cursor.getColumnIndex(_lowPower));
                String tDiskName = cursor.getString(cursor.getColumnIndex(_diskName));
                String tMediaFolder = cursor.getString(cursor.getColumnIndex(_mediaFolder));
                String allStorage = cursor.getString(cursor.getColumnIndex(_allStorage));
                // Argument order differs from the table: disk name, folder and storage come before
                // display and album, then the two flags.
                obj = new BakSetBean(tMac, tAutoBak, tImage, tVideo, tContacts,
                        tDiskName, tMediaFolder,allStorage, tDisplay,
                        tOnOff, onlyWifi, lowPower);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return obj;
    }


}
