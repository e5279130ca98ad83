/*
 * Holds one measurement location on a plan: coordinates, signal, throughput, update time, a note,
 * and the names of attached photo, video and audio. copy and equal work on the same set of fields,
 * leaving out mac, throughput and tempDistancesqr.
 */
package com.privotix.android.devoa.datastructure;

public class SamplingPoint {

	public int dbRowId = 0;
	public float x = 0;
	public float y = 0;
	/**
	 * This default of -100 stays until a reading is stored.
	 */
	public int signal = -100;
	public long throughput = 0;
	public long lastUpdateTime = 0;

	public String photoName = "";
	public String note = "";
	public String videoName = "";
	public String audioName = "";

	public boolean bAuto = false;
	public float tempDistancesqr = 1.0f;
	
	// Filter
	public boolean bFiltered = false;

	public String mac = "";

	public SamplingPoint() {
	}

	/**
	 * lastUpdateTime is stored in whole seconds since the epoch, so times within one second
	 * compare equal.
	 */
	public SamplingPoint(int Id, float xPos, float yPos) {
		dbRowId = Id;
		lastUpdateTime = System.currentTimeMillis() / 1000;
		x = xPos;
		y = yPos;
	}

	public int getRowId() {
		return dbRowId;
	}

	//Copy all fields except mac, throughput and tempDistancesqr
	public static void copy(SamplingPoint dst, SamplingPoint src) {


		dst.signal = src.signal;
		dst.dbRowId = src.dbRowId;
		dst.lastUpdateTime = src.lastUpdateTime;
		dst.note = src.note;
		dst.photoName = src.photoName;
		dst.audioName = src.audioName;
		dst.videoName = src.videoName;

		dst.x = src.x;
		dst.y = src.y;

		dst.bFiltered = src.bFiltered;

        dst.bAuto = src.bAuto;

	}

	/**
	 * Compares the same fields that copy writes, so right after copy(dst, src) it returns true
	 * unless x or y is NaN. Strings are compared by reference, which copy keeps.
	 */
	public static boolean equal(SamplingPoint dst, SamplingPoint src) {

		if(dst.signal == src.signal &&
						dst.dbRowId == src.dbRowId &&
						dst.lastUpdateTime == src.lastUpdateTime &&
						dst.note == src.note &&
						dst.photoName == src.photoName &&
						dst.audioName == src.audioName &&
						dst.videoName == src.videoName &&
						dst.x == src.x  &&
						dst.y == src.y &&
						dst.bFiltered == src.bFiltered &&
                        dst.bAuto == src.bAuto )
			return true;

		else
			return false;

	}

}
