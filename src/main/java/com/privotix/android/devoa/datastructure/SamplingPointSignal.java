/*
 * Holds one signal reading linked to a sampling point through spId, with its position and mac.
 */
package com.privotix.android.devoa.datastructure;

public class SamplingPointSignal {
	public int dbRowId;
	public float x = 0;
	public float y = 0;
	public int signal = -100;
	public int spId; // sampling point id
	public String mac; // mac address
	
	public int getdbRowId() {
		return dbRowId;
	}


}
