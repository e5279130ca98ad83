/*
 * Defines the column names and column list of a per-survey access-point table, and creates such a
 * table under whatever name the caller passes. AP_TABLE_CREATE holds only the parenthesised column
 * list, so CreateTable must put the table name in front of it.
 */
package com.privotix.android.devoa.database;

import android.database.sqlite.SQLiteDatabase;

public class APSurveyTable {

	public static final String KEY_ROWID = "id";
	public static final String KEY_MAC = "MacAddress";
	public static final String KEY_SSID = "SSID";
	public static final String KEY_FREQ = "Freq";
	public static final String KEY_CAP = "Cap";
	public static final String KEY_CH = "Channel";
	public static final String KEY_X = "x";
	public static final String KEY_Y = "y";

	public static final String AP_TABLE_NAME = "AP_Table";
	public static final String AP_TABLE_CREATE =
			"(" +
					KEY_ROWID + " INTEGER NOT NULL," +
					KEY_MAC + " VARCHAR(18)," +
					KEY_SSID + " VARCHAR(50)," +
					KEY_FREQ + " INTEGER," +
					KEY_CAP + " VARCHAR(100)," +
					KEY_CH + " INTEGER," +
					KEY_X + " REAL," +
					KEY_Y + " REAL," +
					"PRIMARY KEY (id));";
	
	/**
	 * Runs CREATE TABLE IF NOT EXISTS, so a second call for an existing name does nothing;
	 * tableName goes into the SQL unquoted and must be a valid identifier.
	 */
	public static void CreateTable(SQLiteDatabase db, String tableName)
	{
		String TableCreate = "CREATE TABLE IF NOT EXISTS "+ tableName + AP_TABLE_CREATE;
		db.execSQL(TableCreate);
	}

	public static void UpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, String tablename) 
	{
	}
}
