/*
 * Snapshots lists of SSIDs, channels and APs into storage objects and records the save time.
 * fillWiFiList rebuilds runtime objects from the stored copies and appends them to the lists the
 * caller supplies.
 */
package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.util.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscoveryStorage {	
	private List<SSIDStorage> SSIDList;
	private List<ChannelStorage> ChannelList;
	private List<APStorage> APList;
	private String SaveTimestamp;
	
	public DiscoveryStorage(List<DevoWiFiDataSet.WiFiSSID> ssidlist, List<DevoWiFiDataSet.WiFiChannel> channellist, List<WiFiAP> aplist)
	{
		// A null input list leaves its field null, and fillWiFiList then restores nothing of that
		// kind.
		if(ssidlist!=null){
			SSIDList = new ArrayList<SSIDStorage>();			
			for(int m=0;m<ssidlist.size();m++){
				DevoWiFiDataSet.WiFiSSID ssid = ssidlist.get(m);
				SSIDList.add(new SSIDStorage(ssid));
			}
		}

		if(channellist!=null){
			ChannelList = new ArrayList<ChannelStorage>(channellist.size());

			for(int m=0;m<channellist.size();m++){
				DevoWiFiDataSet.WiFiChannel channel = channellist.get(m);
				ChannelList.add(new ChannelStorage(channel));
			}
		}

		if(aplist!=null){
			APList = new ArrayList<APStorage>();

			for(int r=0;r<aplist.size();r++){
				WiFiAP ap = aplist.get(r);
				APList.add(new APStorage(ap));
			}
		}

		// The timestamp is taken when this snapshot is built.
		this.SaveTimestamp = Utility.FormatDateToString((new Date()));
	}

	public void fillWiFiList(List<DevoWiFiDataSet.WiFiSSID> ssidlist, List<DevoWiFiDataSet.WiFiChannel> channellist, List<WiFiAP>aplist)
	{
		// The WiFiSSID and WiFiChannel types are inner classes, so this instance serves only as
		// the outer object needed to create them.
		DevoWiFiDataSet taskDiscovery = new DevoWiFiDataSet();
		// Results are appended without clearing. Nothing is added for a null caller list, and null
		// stored items are skipped.
		if(ssidlist!=null){
			if(SSIDList!=null){
				for(SSIDStorage item: SSIDList){
					if(item!=null){
						DevoWiFiDataSet.WiFiSSID ssid = taskDiscovery.new WiFiSSID();
						item.fillWiFiSSID(ssid);
						ssidlist.add(ssid);
					}
				}
			}
		}
		
		if(channellist!=null){
			if(ChannelList!=null){
				for(int m=0;m<ChannelList.size();m++){
					ChannelStorage item = ChannelList.get(m);
					if(item!=null){
						DevoWiFiDataSet.WiFiChannel channel = taskDiscovery.new WiFiChannel();
						item.fillWiFiChannel(channel);
						channellist.add(channel);
					}
				}
			}
		}
		
		if(aplist!=null){
			if(APList!=null){
				for(APStorage item: APList){
					if(item!=null){
						WiFiAP ap = new WiFiAP();
						item.fillWiFiAP(ap);
						aplist.add(ap);					
					}
				}
			}
		}
	}
}
