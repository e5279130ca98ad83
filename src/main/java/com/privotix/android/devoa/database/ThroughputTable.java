/*
 * Lays out a caller-named table of throughput measurements. Each row is tied to a sampling point
 * id and records bytes per second, a timestamp, the AP's MAC, SSID, channel, signal and measured
 * speed.
 */
package com.privotix.android.devoa.database;

import android.database.sqlite.SQLiteDatabase;

public class ThroughputTable {

	public static final String KEY_ROWID = "id";
	public static final String KEY_SPID = "SPID";
	public static final String KEY_THROUGHPUT = "throughputBytesPerSec";
	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String KEY_MAC = "Mac";
	public static final String KEY_SPEED = "Speed";
	/**
	 * Queries must use this constant's value exactly as written; it differs from the Signal column
	 * name used in the other tables.
	 */
	public static final String KEY_SIGNAL = "Singal";
	public static final String KEY_CHANNELL = "Channel";
	public static final String KEY_SSID = "SSID";


	public static final String THROUGHPUT_TABLE_NAME = "ThroughputTable";
	public static final String THROUGHPUT_TABLE_CREATE =
			"(" +
					KEY_ROWID + " INTEGER NOT NULL," +
					KEY_SPID + " INTEGER," +
					KEY_THROUGHPUT + " LONG," +
					KEY_TIMESTAMP + " LONG," + //timestamp
					KEY_MAC + " VARCHAR(18)," +  //AP that this experiment belongs to		
					KEY_SPEED + " INTEGER," +  //measured speed
					KEY_SIGNAL + " INTEGER," +
					KEY_CHANNELL + " INTEGER," +
					KEY_SSID + " VARCHAR(32)," +
					"PRIMARY KEY (id));";


	public static void CreateTable(SQLiteDatabase db,String tableName){

		// IF NOT EXISTS makes a repeat call for the same name do nothing.
		String TableCreate = "CREATE TABLE IF NOT EXISTS  " + tableName + THROUGHPUT_TABLE_CREATE ; 
		db.execSQL(TableCreate);
	}

	public static void UpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, String tablename) 
	{
	}
}
