/*
 * Turns the scan table held by the application's AmWifiManager into three views for the UI: one
 * WiFiAP per table entry, one WiFiChannel per channel and band, and one WiFiSSID per displayed
 * SSID, each with an access-point count and its strongest signal. Each public getter except
 * getAPsignal first calls updateWiFiData(), which rebuilds all three lists from scratch at most
 * once per 100 ms; some getters then filter or sort with the stored SortBy for that view. Getters
 * and rebuild share this object's lock, so a rebuild cannot interleave with a read. getAPsignal
 * skips the cached lists and reads the scan table directly.
 */
package com.privotix.android.devoa.engine;

import android.util.Log;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.datastructure.AmScanResult;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.util.DisplayConversion;
import com.privotix.android.devoa.util.SortingComparator;
import com.privotix.android.devoa.util.WiFiUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DevoWiFiDataSet {
	private AmWifiManager mWiFiManager = null;
	
	private List<WiFiAP> WiFiAPList = new ArrayList<WiFiAP>();
	private List<WiFiSSID> WiFiSSIDList = new ArrayList<WiFiSSID>();
	private List<WiFiChannel> WiFiCHList = new ArrayList<WiFiChannel>();
	
	/**
	 * Used by GetAPListByFilter, GetChannelList and GetSSIDList; the setters only store a value,
	 * which takes effect on the next call.
	 */
	private SortBy APSorting = SortBy.MAC_UP;
	private SortBy CHSorting = SortBy.CH_UP;
	private SortBy SSIDSorting = SortBy.SSID_UP;
	
	/**
	 * After construction this class only ever sets these to true, so once a band has been seen the
	 * flag stays true across rebuilds.
	 */
	public boolean any24GDevice = false ;
	public boolean any5GDevice = false ;

	
	public enum SortBy {
		SSID_UP,
		SSID_DOWN,
		CH_UP,
		CH_DOWN,
		BAND_UP,
		BAND_DOWN,
		NUM_AP_UP,
		NUM_AP_DOWN,
		SIGNAL_UP,
		SIGNAL_DOWN,
		MAC_UP,
		MAC_DOWN,
		MEDIA_UP,
		MEDIA_DOWN,
	}
	
	public class WiFiSSID {
		public String SSID;
		public WiFiUtility.WiFi_Security security;
		public int maxSignal;
		public int numAP;
		public WiFiUtility.WiFi_Band band;
		
		/**
		 * A null search matches everything; otherwise it matches a case-insensitive substring of
		 * the SSID or, failing that, of the displayed security name. An empty string matches all,
		 * since every string contains it.
		 */
		public boolean matchSearch(String searchText) {
			boolean matchName = true;
			if (searchText != null) {				
				searchText = searchText.toLowerCase(java.util.Locale.US);
				matchName = this.SSID.toLowerCase(java.util.Locale.US).contains(searchText);
				
				if (!matchName) {
					String SecurityForDisplay = DisplayConversion.GetDisplaySecurityString(this.security);
					matchName = SecurityForDisplay.toLowerCase(java.util.Locale.US).contains(searchText);
				}
			}
			return matchName;
		}
	}
	
	public class WiFiChannel {
		public int CH;
		public int maxSignal;
		public int numAP;
		public WiFiUtility.WiFi_Band band;
		
		/**
		 * Matches on the channel number's decimal text, so "1" matches channels 1, 11 and 149.
		 */
		public boolean matchSearch(String searchText) {
			boolean matchName = true;
			if (searchText != null) {
				searchText = searchText.toLowerCase(java.util.Locale.US);
				matchName = String.valueOf(this.CH).toLowerCase(java.util.Locale.US).contains(searchText);
			}
			return matchName;
		}
	}

	/**
	 * The manager comes from the application object; this class does not create one.
	 */
	public DevoWiFiDataSet() {
		if(mWiFiManager == null)
			mWiFiManager = DevoAndroidApplication.GetWiFiManager();
	}
	
	public void SetAPSorting(SortBy s) {
		this.APSorting = s;
	}
	
	public void SetCHSorting(SortBy s) {
		this.CHSorting = s;
	}
	
	public void SetSSIDSorting(SortBy s) {
		this.SSIDSorting = s;
	}
	
	public boolean StartScan() {
		mWiFiManager.startScan();
		return true;
	}
	
	public boolean StopScan() {
		mWiFiManager.stopScan();
		return true;
	}
	
	private long lastupdateTime = 0;
	
	synchronized public void updateWiFiData() {
			long currenttime = System.currentTimeMillis();
			// Rebuild at most once every 100 ms
			if(lastupdateTime == 0 || (currenttime-lastupdateTime) >= 100 )	{		
							
				// A lastupdateTime of 0 forces the first build; after a build at 1000 ms, a call
				// at 1050 leaves the lists as they were and one at 1100 rebuilds.
				lastupdateTime=currenttime;	
				Log.d("WiFiDataSet","update WiFi dataset for UI at " + lastupdateTime);
				 
				// The three lists are cleared and rebuilt together; the maps below exist only to
				// find an existing aggregate quickly during this pass.
				WiFiAPList.clear();
				WiFiCHList.clear();
				WiFiSSIDList.clear();
				
				HashMap<String, WiFiChannel> WiFiChannelMap = new HashMap<String, WiFiChannel>();  
				HashMap<String, WiFiSSID> WiFiSSIDMap = new HashMap<String, WiFiSSID>(); 
						
				ArrayList<AmScanResult> list = mWiFiManager.getScanResults();
							
				for (AmScanResult item : list) {
								
					WiFiAP AP = new WiFiAP();
					AP.SSID = item.mScanResult.SSID;
					AP.BSSID = item.mScanResult.BSSID;
					AP.frequency = item.mScanResult.frequency;
					AP.signal = item.mScanResult.level;
					AP.channel = WiFiUtility.getChannelfromFrequency(item.mScanResult.frequency);
					AP.security = WiFiUtility.getSecurityFromCapabilities(item.mScanResult.capabilities);
					AP.band = item.band;
					
					if(AP.band == WiFiUtility.WiFi_Band.Frq_5GHz){
						any5GDevice = true ;
					}
					
					if(AP.band == WiFiUtility.WiFi_Band.Frq_2_4GHz){
						any24GDevice = true ;
					}
					
					AP.firstSeenTime = item.firstSeenTime;
					AP.lastSeenTime = item.lastSeenTime;
					
					this.WiFiAPList.add(AP);
									
					// The key is the channel number followed by the band's toString, so the same
					// number on different bands yields separate WiFiChannel entries.
					String key = Integer.toString(AP.channel) + AP.band.toString();
					WiFiChannel CHNode = WiFiChannelMap.get(key);
											
					if (CHNode == null)	{
						CHNode = new WiFiChannel();
						CHNode.CH = AP.channel;
						CHNode.band = AP.band;
						// The first AP seeds maxSignal; levels are dBm, so -55 is stronger than
						// -70.
						CHNode.maxSignal = AP.signal;
						
						WiFiChannelMap.put(key, CHNode);
						this.WiFiCHList.add(CHNode);
					}
					
					CHNode.numAP ++;
					
					if (AP.signal > CHNode.maxSignal)
						CHNode.maxSignal = AP.signal;						
							
					// SSIDs are grouped by their display form, not by the raw SSID.
					String ssid = AP.getAPSSID4Display();
					WiFiSSID SSIDNode = WiFiSSIDMap.get(AP.getAPSSID4Display());
					
					if (SSIDNode == null) 	{
						SSIDNode = new WiFiSSID();
						SSIDNode.SSID = ssid;
						SSIDNode.security = AP.security;
						SSIDNode.maxSignal = AP.signal;
						SSIDNode.band = AP.band;
							
						WiFiSSIDMap.put(ssid, SSIDNode);
						this.WiFiSSIDList.add(SSIDNode);
					} 
					else {
						// An SSID whose APs disagree on security is marked Multiple.
						if (SSIDNode.security != AP.security) {
							SSIDNode.security = WiFiUtility.WiFi_Security.Multiple;
						}
					}
					
					SSIDNode.numAP ++;
					
					if (AP.signal > SSIDNode.maxSignal){
						SSIDNode.maxSignal = AP.signal;
					}
							
					// For example, "Home" seen as one 2.4 GHz AP at -70 and one 5 GHz AP at -55
					// ends with numAP 2, maxSignal -55 and band Frq_2_4_5GHz.
					if (SSIDNode.band != AP.band){
						SSIDNode.band = WiFiUtility.WiFi_Band.Frq_2_4_5GHz;
					}					
				}				
			}
		}
	
	/**
	 * Builds a new list by passing each cached AP through the WiFiAP(WiFiAP) constructor, in table
	 * order and unsorted.
	 */
	synchronized public List<WiFiAP> GetAllAPList() {
		updateWiFiData();
		
		List<WiFiAP> apList = new ArrayList<WiFiAP>();
		
		for(WiFiAP ap : this.WiFiAPList) {
			WiFiAP wifiap = new WiFiAP(ap);
			apList.add(wifiap);
		}
		
		return apList;
	}
	
	/**
	 * A CHFilter of 0 turns off the channel test; otherwise both channel and band must match. An
	 * empty SSIDFilter turns off the SSID test; otherwise it must equal the display SSID exactly.
	 * ("Home", 0, any band) returns every Home AP on all channels.
	 */
	synchronized public List<WiFiAP> GetAPListByFilter(String SSIDFilter, int CHFilter, WiFiUtility.WiFi_Band BandFilter) {
		updateWiFiData();
		
		List<WiFiAP> apList = new ArrayList<WiFiAP>();
		
		for(WiFiAP AP : this.WiFiAPList) {
			Boolean remove = false;
			
			if (CHFilter != 0) {
				if (CHFilter != AP.channel || BandFilter != AP.band)
					remove = true;
			}
			
			if (SSIDFilter.length() > 0) {
				if (!SSIDFilter.equals(AP.getAPSSID4Display())) {
					remove = true;
				}
			}
			
			if (!remove)
				apList.add(AP);
		}
		
		return SortingComparator.sortAP(apList, this.APSorting);
	}
	
	synchronized public List<WiFiSSID> GetSSIDList() {
		updateWiFiData();
		
		return SortingComparator.sortSSID(this.WiFiSSIDList, this.SSIDSorting);
	}
	
	synchronized public List<WiFiChannel> GetChannelList() {
		updateWiFiData();
		
		return SortingComparator.sortChannel(this.WiFiCHList, this.CHSorting);
	}
	
	/**
	 * Matches the BSSID case-insensitively and returns the cached WiFiAP itself, or null; a later
	 * rebuild drops it from the list.
	 */
	synchronized public WiFiAP getAPbyMac(String mac) {
		updateWiFiData();
		for (int i = 0; i < this.WiFiAPList.size(); i++) {
			WiFiAP ap = this.WiFiAPList.get(i);
			if (ap.BSSID.compareToIgnoreCase(mac) == 0) {
				return ap;
			}
		}
		return null;
	}

	/**
	 * Reads the live scan table, so the 100 ms rebuild limit does not apply. Returns -100 when no
	 * entry matches or, with a nonzero timeout, when the entry is that old: timeout 5000 with last
	 * sight 6000 ms ago gives -100, while timeout 0 returns the stored level however old.
	 */
	synchronized public int getAPsignal(String BSSID, WiFiUtility.WiFi_Band band, long timeout) {
		AmScanResult result = mWiFiManager.GetScanResult(BSSID, band);
		long currentTime = System.currentTimeMillis();
		if(result == null || (timeout != 0 && currentTime - result.lastSeenTime >= timeout)){
			return -100;
		}else{
			return result.mScanResult.level;	
		}
	}
}
