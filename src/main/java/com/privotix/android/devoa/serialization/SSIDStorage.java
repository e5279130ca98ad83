/*
 * A storable copy of one SSID: its name, strongest signal, band and security codes, and the APs
 * that StorageUtil lists for that name. fillWiFiSSID restores these fields and sets the AP count
 * from the stored list.
 */
package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.engine.DevoWiFiDataSet;

import java.util.ArrayList;
import java.util.List;

public class SSIDStorage {
	private String Name;
	private int Signal;
	private int Security;
	private int Band;
	/**
	 * Starts empty, but the constructor replaces it with the StorageUtil lookup whenever an SSID
	 * is given.
	 */
	private List<APStorage> APList = new ArrayList<APStorage>();
	
	public SSIDStorage(DevoWiFiDataSet.WiFiSSID ssid)
	{
		if(ssid!=null){
			Name = ssid.SSID;
			Signal = ssid.maxSignal;
			APList = StorageUtil.GetApListBySSID(ssid.SSID);
			Band = StorageUtil.BandConverter(ssid.band);
			Security = StorageUtil.SecurityConverter(ssid.security);
		}
	}
	
	/**
	 * Queries StorageUtil again by name instead of returning the stored list, so the result may
	 * differ from the list used for numAP.
	 */
	public List<APStorage> getAPList()
	{
		return StorageUtil.GetApListBySSID(Name);
	}
	
	public void fillWiFiSSID(DevoWiFiDataSet.WiFiSSID wifissid)
	{
		if(wifissid!=null){
			wifissid.SSID = this.Name;
			wifissid.maxSignal = this.Signal;
			wifissid.band = StorageUtil.BandConverterBack(this.Band);
			wifissid.security = StorageUtil.SecurityConverterBack(this.Security);
			// numAP is the size of the stored list, or 0 when the lookup returned null.
			if(APList!=null)
				wifissid.numAP = APList.size();
			else
				wifissid.numAP = 0;
		}
	}
}
