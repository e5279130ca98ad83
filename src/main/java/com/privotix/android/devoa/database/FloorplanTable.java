/*
 * Declares the single project table that stores one floor plan per row: its image path, scale,
 * calibration points, sampling options and timestamps. CreateTable builds it with every column.
 * UpgradeTable moves an older database forward by adding the datapoints-converted column and then
 * stamping the new version.
 */
package com.privotix.android.devoa.database;

import android.database.sqlite.SQLiteDatabase;

public class FloorplanTable {

	public static final String KEY_ROWID = "id";
	public static final String KEY_FLOORPATH = "floorPlanPath";
	public static final String KEY_NAME = "name";
	public static final String KEY_OWNER = "owner";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_MYSSID = "mySSID";
	public static final String KEY_XSCALE = "xScale";
	public static final String KEY_YSCALE = "yScale";
	public static final String KEY_UNIT = "unit";
	public static final String KEY_AUTOSAMPLINGON = "autoSampling";
	public static final String KEY_SAMPLINGPERIOD = "samplingPeriod";
	public static final String KEY_AUTOLOCATEAP = "autoLocateAP";
	public static final String KEY_APSIGNAL = "apSignal";
	public static final String KEY_THROUGHTPUTON = "throughput";
	public static final String KEY_THROUGHTPUTURL = "url";
	public static final String KEY_CALIBRATEX = "recalibrateX";
	public static final String KEY_CALIBRATEY = "recalibrateY";
	public static final String KEY_HEATMAP = "heatmap";
	public static final String KEY_PROPAGATION = "propagation";
	public static final String KEY_DESCRIPTON = "description";
	public static final String KEY_LASTUPDATEDTIME = "timeStamp";
	public static final String KEY_WALKED = "walked";
	public static final String KEY_PRJPATH = "projectpath";
	public static final String KEY_CALIBRATEX2 = "recalibrateX2";
	public static final String KEY_CALIBRATEY2 = "recalibrateY2";
	public static final String KEY_ACTUALDIST = "actualdist";
	public static final String KEY_DATAPOINTS_CONVERTED = "datapointsconverted";
	/**
	 * Unlike the other tables, this one has a fixed name and a complete create statement, so no
	 * caller-chosen name is joined in.
	 */
	public static final String PROJECT_TABLE_NAME = "projectTable";
	/**
	 * SQLite does not enforce the VARCHAR lengths; it only gives those columns TEXT affinity,
	 * while the NUMERIC flag columns such as autoSampling and heatmap get NUMERIC affinity.
	 */
	public static final String PROJECT_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS " + PROJECT_TABLE_NAME + "(" +
					FloorplanTable.KEY_ROWID + " INTEGER NOT NULL," +
					FloorplanTable.KEY_FLOORPATH + " VARCHAR(100)," +
					FloorplanTable.KEY_NAME + " VARCHAR(25)," +
					FloorplanTable.KEY_OWNER + " VARCHAR(25)," +
					FloorplanTable.KEY_LOCATION + " VARCHAR(50)," +
					FloorplanTable.KEY_MYSSID + " VARCHAR(100)," +
					FloorplanTable.KEY_XSCALE + " REAL," +
					FloorplanTable.KEY_YSCALE + " REAL," +
					FloorplanTable.KEY_UNIT + " INTEGER," +
					FloorplanTable.KEY_AUTOSAMPLINGON + " NUMERIC," +
					FloorplanTable.KEY_SAMPLINGPERIOD + " INTEGER," +
					FloorplanTable.KEY_AUTOLOCATEAP + " NUMERIC," +
					FloorplanTable.KEY_APSIGNAL + " INTEGER," +
					FloorplanTable.KEY_THROUGHTPUTON + " NUMERIC," +
					FloorplanTable.KEY_THROUGHTPUTURL + " VARCHAR(100)," +
					FloorplanTable.KEY_CALIBRATEX + " REAL," +
					FloorplanTable.KEY_CALIBRATEY + " REAL," +
					FloorplanTable.KEY_HEATMAP + " NUMERIC," +
					FloorplanTable.KEY_PROPAGATION + " INTEGER," +
					FloorplanTable.KEY_DESCRIPTON + " VARCHAR(100)," +
					FloorplanTable.KEY_LASTUPDATEDTIME + " NUMERIC," +
					FloorplanTable.KEY_WALKED + " NUMERIC," +
					FloorplanTable.KEY_PRJPATH + " VARCHAR(100)," +
					FloorplanTable.KEY_CALIBRATEX2 + " REAL," +
					FloorplanTable.KEY_CALIBRATEY2 + " REAL," +
					FloorplanTable.KEY_ACTUALDIST + " REAL," + 
					FloorplanTable.KEY_DATAPOINTS_CONVERTED + " NUMERIC," +
					"PRIMARY KEY (id));";
	
	public static void CreateTable(SQLiteDatabase db)
	{
		db.execSQL(PROJECT_TABLE_CREATE);
	}

	/**
	 * Steps are keyed on oldVersion. Opening a version 1 database at version 2 runs the ALTER
	 * once, while going from 2 to 3 only updates the stored version.
	 */
	public static void UpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// SQLite rejects ADD COLUMN for a name the table already has, so this branch must only see
		// tables that lack datapointsconverted.
		if (oldVersion < 2)
		{
			String ALTER_TBL = "ALTER TABLE " + PROJECT_TABLE_NAME + 
					" ADD COLUMN " + KEY_DATAPOINTS_CONVERTED + " NUMERIC;";
			db.execSQL(ALTER_TBL);
		}

		// Sets SQLite's user_version to newVersion even when no step ran, so the next open
		// compares against it.
		db.setVersion(newVersion);
	}
}
