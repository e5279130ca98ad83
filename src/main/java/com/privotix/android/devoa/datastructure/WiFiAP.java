/*
 * Describes one Wi-Fi access point through public fields. It supplies a display name that falls
 * back to "Unknown" for a blank SSID, and a case-insensitive text search across the SSID, BSSID,
 * channel and security label.
 */
package com.privotix.android.devoa.datastructure;

import com.privotix.android.devoa.util.DisplayConversion;
import com.privotix.android.devoa.util.WiFiUtility;

import java.util.Locale;

public class WiFiAP {
	private static final String UNKNOWN_SSID = "Unknown";

	public WiFiAP(){}
	
	/**
	 * Copies each field one by one, so the copy is independent for primitives and shares the same
	 * string and enum values.
	 */
	public WiFiAP(WiFiAP srcW){
		SSID = srcW.SSID;
		BSSID = srcW.BSSID;
		frequency = srcW.frequency;
		signal = srcW.signal;
		band = srcW.band;
		channel = srcW.channel;
		security = srcW.security;
		firstSeenTime = srcW.firstSeenTime;
		lastSeenTime = srcW.lastSeenTime;
		autosampleTime = srcW.autosampleTime; 
	}
	
	public String SSID;
	public String BSSID;
	public int frequency;
	public int signal;
	public WiFiUtility.WiFi_Band band;
	public int channel;
	public WiFiUtility.WiFi_Security security;
	public long firstSeenTime;
	public long lastSeenTime;
	public long autosampleTime;
	
	/**
	 * Hidden or blank networks show the fixed label "Unknown" in place of their SSID.
	 */
	public String getAPSSID4Display(){
		if(isUnkownSSID())
		{
			return UNKNOWN_SSID;
		}
		else
		{
			return SSID;
		}
		
	}
	
	public Boolean isUnkownSSID(){
		// SSID must be non-null. A string of spaces only also counts as unknown.
		if(SSID.isEmpty() || SSID.trim().isEmpty()){
			return true;
		}else
		{
			return false;
		}
	}

	/**
	 * An empty search matches everything. Otherwise matching is a lowercase substring test in
	 * Locale.US against the display SSID, so "unk" finds hidden networks. It also tests the BSSID,
	 * the channel digits (so "6" matches channels 6, 36 and 161) and the security display string.
	 */
	public Boolean matchSearch(String searchText){
		if(searchText.isEmpty()){
			return true;
		}
		
		searchText = searchText.toLowerCase(Locale.US);
		
		if(getAPSSID4Display().toLowerCase(Locale.US).contains(searchText)){
			return true;
		}
		
		if(BSSID.toLowerCase(Locale.US).contains(searchText)){
			return true;
		}
		
		if((String.valueOf(channel).toLowerCase(Locale.US)).contains(searchText)){
			return true;
		}
		
		if(DisplayConversion.GetDisplaySecurityString(security).toLowerCase(Locale.US).contains(searchText)){
			return true;
		}
		
		return false;
	}
}
