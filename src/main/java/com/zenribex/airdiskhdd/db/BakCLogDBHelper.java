/*
 * Opens a SQLite file at dbPath joined to dataBaseName, holding one contact table of backup
 * records with count, node and time columns. onUpgrade does nothing, so raising the version leaves
 * existing tables as they are.
 */
package com.zenribex.airdiskhdd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建一个数据库,里面有个联系人的表
 */
public class BakCLogDBHelper extends SQLiteOpenHelper {

	public static final String CONTACT_TABLE = "contact";

	private static final int DATABASE_VERSION = 2;

	public BakCLogDBHelper(Context context, String dbPath, String dataBaseName) {
		// The two strings are concatenated as-is, so dbPath must end with a path separator.
		super(context, dbPath + dataBaseName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//bak_time，联系人备份时间
		String contactTable = "CREATE TABLE IF NOT EXISTS " + CONTACT_TABLE
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, bak_num INTEGER, bak_node INTEGER, bak_time LONG)";

		
		db.execSQL(contactTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		

	}

}
