/*
 * Describes a sampling-point table, one per caller-chosen name. It holds a point's x,y position,
 * attached photo, video and audio file names, a note, a timestamp, a signal value and a MAC.
 * CreateTable puts that name in front of the shared column list.
 */
package com.privotix.android.devoa.database;

import android.database.sqlite.SQLiteDatabase;

public class SamplingPointsTable {

	public static final String KEY_ROWID = "id";
	public static final String KEY_X = "x";
	public static final String KEY_Y = "y";
	public static final String KEY_AUTO = "bAuto";
	public static final String KEY_PHOTOFILE = "photofile";
	public static final String KEY_VIDEOFILE = "video";
	public static final String KEY_NOTE = "note";
	public static final String KEY_LASTUPDATEDTIME = "timeStamp";
	public static final String KEY_MAXSIGNAL = "Signal";
	public static final String KEY_AUDIOFILE = "audiofile";
	public static final String KEY_MAC = "mac";

	/**
	 * Under SQLite's affinity rules the declared type LONG maps to NUMERIC, since it contains none
	 * of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB.
	 */
	public static final String SAMPLING_TABLE_CREATE =
			"(" +
					KEY_ROWID + " INTEGER NOT NULL," +
					KEY_X + " REAL," +
					KEY_Y + " REAL," +
					KEY_AUTO + " INTEGER," +
					KEY_PHOTOFILE + " VARCHAR(50)," +
					KEY_VIDEOFILE + " VARCHAR(50)," +
					KEY_NOTE + " VARCHAR(200)," +
					KEY_LASTUPDATEDTIME + " LONG," +
					KEY_MAXSIGNAL + " INTEGER," +
					KEY_AUDIOFILE + " VARCHAR(50)," +
					KEY_MAC + " VARCHAR(50)," + //mac of the spot 
					"PRIMARY KEY (id));";

	public static void CreateTable(SQLiteDatabase db, String tableName){
		
		String Tablecreate = "CREATE TABLE IF NOT EXISTS " + tableName + SAMPLING_TABLE_CREATE ;
		db.execSQL(Tablecreate);
	}
	
	/**
	 * Changes no schema and only records newVersion as the database's user_version.
	 */
	public static void UpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, String tablename) 
	{
		db.setVersion(newVersion);
	}
}
