/*
 * A storable copy of one WiFi channel: its number, band code and strongest signal, plus the APs
 * that StorageUtil lists for that channel number.
 */
package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.engine.DevoWiFiDataSet;

import java.util.List;

public class ChannelStorage {
	private int ChannelId;
	private int Signal;
	private int Band;
	private List<APStorage> APList;
	
	public ChannelStorage(DevoWiFiDataSet.WiFiChannel aChannel)
	{
		if(aChannel!=null){
			ChannelId = aChannel.CH;
			Band = StorageUtil.BandConverter(aChannel.band);
			Signal = aChannel.maxSignal;
			// The AP list comes from a StorageUtil lookup by channel number, not from the channel
			// object.
			APList = StorageUtil.GetApListByChannel(aChannel.CH);
		}
	}
	
	public void fillWiFiChannel(DevoWiFiDataSet.WiFiChannel aChannel)
	{
		if(aChannel!=null){
			aChannel.CH = this.ChannelId;
			aChannel.band = StorageUtil.BandConverterBack(this.Band);
			aChannel.maxSignal = this.Signal;
			
			// numAP is restored as the count of stored APs, and is 0 when no list was kept.
			if(APList!=null){
				aChannel.numAP = APList.size();
			}else
				aChannel.numAP = 0;
		}
	}
}
