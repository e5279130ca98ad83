/*
 * Keeps a running table of Wi-Fi access points built from repeated platform scans, each entry
 * keyed by BSSID and band and stamped with when it was first and last seen. startScan() starts a
 * scan and sets the flag that the receiver registered in the constructor checks. Each scan-results
 * broadcast then merges the results into the table and drops entries unseen for five minutes.
 * While scanning stays on, it also schedules the next scan 500 ms later. stopScan() only clears
 * the flag, so the loop ends at the next broadcast or delayed run. Lookups, merging and age-out
 * lock mSync.
 */
package com.privotix.android.devoa.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.privotix.android.devoa.datastructure.AmScanResult;
import com.privotix.android.devoa.util.WiFiUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AmWifiManager {
	/**
	 * Five minutes in milliseconds; DoAgeOut removes entries not seen for longer than this.
	 */
	private static final long AGE_OUT_TIME_MS = 300000;

	
	private WifiManager mWifiManager;
	private Context mContext;
	/**
	 * Read by the receiver and by the delayed rescan; while false, scan broadcasts are ignored and
	 * no further scans are started.
	 */
	private boolean mScan;
	private WifiReceiver mWiFiReceiver;
	
	/**
	 * Within this class, entries are added only by FindOrCreateScanResult and removed only by
	 * DoAgeOut.
	 */
	private ArrayList<AmScanResult> mScanResults;
	
	
	private List<WifiConfiguration> mWifiConfigurations;
	private WifiInfo mWifiInfo;
	
	
	
	private Object mSync;
	
	public AmWifiManager(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mScanResults = new ArrayList<AmScanResult>();
		
		mSync = new Object();
		
		mWiFiReceiver = new WifiReceiver();
		
		mContext.registerReceiver(mWiFiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	public void startScan() {
		if(mWifiManager != null) {
			mWifiManager.startScan();
			mScan = true;
		}
	}
	public void stopScan() {
		mScan = false;
	}
	
	public List<WifiConfiguration> getConfiguredNetworks() {
		mWifiConfigurations = mWifiManager.getConfiguredNetworks();
		return mWifiConfigurations;
	}
	
	public WifiInfo getWifiConnectionInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo;
	}
	
	public void addNetwork(WifiConfiguration config) {
		mWifiManager.addNetwork(config);
	}
	
	/**
	 * Returns the live table itself, not a copy.
	 */
	synchronized public ArrayList<AmScanResult> getScanResults() {
		return mScanResults;
	}
	
	
	
	public Boolean getIsWiFiEnabled() {
		return mWifiManager.isWifiEnabled();
	}
	public void enableWiFi() {
		mWifiManager.setWifiEnabled(true);
	}
	public void disableWiFi() {
		mWifiManager.setWifiEnabled(false);
	}
	
	
	/**
	 * BSSIDs compare case-insensitively here; returns null when no entry matches both BSSID and
	 * band.
	 */
	public AmScanResult GetScanResult(String BSSID, WiFiUtility.WiFi_Band band) {
	    synchronized (mSync) {	    	
		    for(AmScanResult r: mScanResults) {
		    	if(r.mScanResult.BSSID.equalsIgnoreCase(BSSID) && r.band == band){
		    		return r;
		    	}
		    }

		    return null;
		}
	}
	
	/**
	 * The receiver calls this while already holding mSync; Java monitors are reentrant, so locking
	 * again does not block. The same BSSID on two bands gives two entries. A new entry gets
	 * firstSeenTime now and leaves lastSeenTime to the caller; either way the latest ScanResult
	 * replaces the stored one.
	 */
	public AmScanResult FindOrCreateScanResult(ScanResult result) {
	    synchronized (mSync) {
		    WiFiUtility.WiFi_Band band = WiFiUtility.getBandFromFrequency(result.frequency); 
		    AmScanResult foundScanResult = null;
		    
		    for(AmScanResult r: mScanResults) {
		    	// Unlike GetScanResult, this BSSID match is case-sensitive.
		    	if(r.mScanResult.BSSID.contentEquals(result.BSSID) && r.band == band){
		    		foundScanResult = r;
		    		break;
		    	}
		    }

		    if(foundScanResult == null){
		    	//create it
		    	foundScanResult = new AmScanResult();
		    	foundScanResult.firstSeenTime = System.currentTimeMillis();
		    	foundScanResult.band = band;
		    	mScanResults.add(foundScanResult);
		    }
		    
		    foundScanResult.mScanResult = result;
		    
		    return foundScanResult;
		}	
	}
	
	public void DoAgeOut() {
	    synchronized (mSync) {	    	
		    long currentTime = System.currentTimeMillis();
		    for (Iterator<AmScanResult> iterator = mScanResults.iterator(); iterator.hasNext();) {
		    	AmScanResult result = iterator.next();
		    	// The test is strictly greater: an entry last seen exactly 300000 ms ago stays,
		    	// one seen 300001 ms ago is removed.
		    	if(currentTime - result.lastSeenTime > AGE_OUT_TIME_MS){
		    		iterator.remove();
		    	}
			}
		}
		
	}
	
	
	/**
	 * Hidden networks with empty SSIDs are left out, and a name seen on several BSSIDs or bands is
	 * added once, using a linear contains check. Sorting runs after the lock is released, on the
	 * local result list.
	 */
	public ArrayList<String> getSsidStringsSortedAlphaAsc(){
	    	ArrayList<String> result = new ArrayList<String>();
	    	synchronized (mSync) {
				for(AmScanResult node : mScanResults) {
		    		if(!result.contains(node.mScanResult.SSID) && !node.mScanResult.SSID.isEmpty()){
		    			Log.d("AmWifiManager", "Adding: " + node.mScanResult.SSID);
		    			result.add(node.mScanResult.SSID);
		    		}else{
		    			Log.d("AmWifiManager", "Not adding duplicate: " + node.mScanResult.SSID);
		    		}
		    	}
			}
	    	
	    	Collections.sort(result, new SortIgnoreCase());
	    	return result;
	}
	
	/**
	 * A BSSID seen on two bands appears once; the sort is plain String order and so is
	 * case-sensitive.
	 */
	public ArrayList<String> getApMacStringsSortedAlphaAsc(){
    	ArrayList<String> result = new ArrayList<String>();
    	synchronized (mSync) {
			for(AmScanResult node : mScanResults) {
	    		if(!result.contains(node.mScanResult.BSSID)){
	    			Log.d("AmWifiManager", "Adding: " + node.mScanResult.BSSID);
	    			result.add(node.mScanResult.BSSID);
	    		}else{
	    			Log.d("AmWifiManager", "Not adding duplicate: " + node.mScanResult.BSSID);
	    		}
	    	}
		}
    	
    	Collections.sort(result);
    	return result;
	}
	
	public class SortIgnoreCase implements Comparator<Object> {	    
	    public int compare(Object o1, Object o2) {
	      String s1 = (String) o1;
	      String s2 = (String) o2;
	      // Lower-casing with Locale.US keeps the order independent of the device locale.
	      return s1.toLowerCase(java.util.Locale.US).compareTo(s2.toLowerCase(java.util.Locale.US));
	    }
	}
	
	
	
	/**
	 * Runs for every scan-results broadcast; registered without a handler, it runs on the main
	 * thread.
	 */
	class WifiReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context c, Intent intent) {
	    	if(mScan) {
	    		List<ScanResult> scanResults = mWifiManager.getScanResults();
	    		synchronized (mSync) {
		    		long currentTime = System.currentTimeMillis();
		    		for(ScanResult s : scanResults) {	
		    			AmScanResult foundScanResult = FindOrCreateScanResult(s);
		    			// All results from one broadcast share one timestamp, so they also age out
		    			// together.
		    			foundScanResult.lastSeenTime = currentTime;
		    		}
				}
	    		
	    		// Age-out runs after merging, so entries seen in this scan have just been
	    		// refreshed and are kept.
	    		DoAgeOut();
	    		
	    		// Keep scanning while enabled
	    		Handler handler = new Handler();
	    		// The flag is checked again when the delay ends, so a stopScan within those 500 ms
	    		// prevents the next scan.
	    		handler.postDelayed(new Runnable() {
	    		  @Override
	    		  public void run() {
	    			  if(mScan) {
	    				  startScan();
	    			  }
	    		  }
	    		}, 500);
	    	}
	    }
	}

}
