/*
 * Wraps a platform ScanResult with first and last seen times, its band and a rogue flag that
 * starts false.
 */
package com.privotix.android.devoa.datastructure;

import android.net.wifi.ScanResult;

import com.privotix.android.devoa.util.WiFiUtility;

public class AmScanResult {

	public ScanResult mScanResult;
	public long lastSeenTime;
	public long firstSeenTime;
	public WiFiUtility.WiFi_Band band;
	public boolean isRogue=false;
	
	
}
