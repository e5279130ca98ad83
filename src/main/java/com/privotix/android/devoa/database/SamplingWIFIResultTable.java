/*
 * Holds the per-access-point readings taken at sampling points. Each row links a sampling point id
 * to a MAC, a signal value and integer X,Y coordinates, in a table named by the caller.
 */
package com.privotix.android.devoa.database;

import android.database.sqlite.SQLiteDatabase;

public class SamplingWIFIResultTable {

	
	
	public static final String KEY_ROWID = "id";



	
	public static final String  KEY_MAC = "MacAddress" ;
	public static final String KEY_SIGNAL = "Signal";
	public static final String KEY_SPID = "SamplingPointId";
	public static final String KEY_X = "X";
	public static final String KEY_Y = "Y";


	public static final String SAMPLINGWIFIRESULT_TABLE_NAME = "SamplingWIFIResultTable";
	/**
	 * SamplingPointId is NOT NULL, so every insert must supply the point the reading belongs to.
	 */
	public static final String SAMPLINGWIFIRESULT_TABLE_CREATE =
			"(" +
							KEY_ROWID + " INTEGER NOT NULL," +
							KEY_SPID + " INTEGER NOT NULL,"+ //sampling points id
							KEY_MAC + " VARCHAR(18)," + 
							KEY_SIGNAL + " INTEGER," +
							KEY_X + " INTEGER," +
							KEY_Y + " INTEGER," +
							"PRIMARY KEY (id));";

	
	
	public static void CreateTable(SQLiteDatabase db,String tableName){

		String TableCreate = "CREATE TABLE IF NOT EXISTS " + tableName + SAMPLINGWIFIRESULT_TABLE_CREATE;
		db.execSQL(TableCreate); 
	}

	/**
	 * Leaves both the schema and the database version unchanged.
	 */
	public static void UpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, String tablename) 
	{
	}
}
