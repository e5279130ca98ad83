package com.privotix.android.devoa.datastructure;

/**
 * A throughput record linked to a sampling point through spid.
 */
public class SamplingPointTP {
	public int dbRowId = 0;
	public int spid = 0; //id of the sampling point record to which it is related.
	public long bytesPerSec = 0;
	public long timeStamp = 0;
	public String mac = "";
	public String SSID = "";
	public int channel = 0;
	public int speed = 0;
	public int signal = -100;
	
	public int getdbRowId() {
		return dbRowId;
	}
}
