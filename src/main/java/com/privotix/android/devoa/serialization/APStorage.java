/*
 * A storable copy of one WiFiAP. The constructor copies the fields, turns band and security into
 * StorageUtil codes and formats the last-seen time as a string. fillWiFiAP writes everything back,
 * reversing the code conversions and parsing the time string.
 */
package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class APStorage {
	private String _SSID;
	private String MACAddress;
	private int Band;
	private int Security;
	private int frequency;
	private int Channel;
	private SignalReadingStorage _signalReading;
	private String LastSeen;
	
	public APStorage(WiFiAP aTestResultAp)
	{
		if(aTestResultAp!=null)
		{
			_SSID = aTestResultAp.SSID;
			Band = StorageUtil.BandConverter(aTestResultAp.band);
			Security = StorageUtil.SecurityConverter(aTestResultAp.security);
			Channel = aTestResultAp.channel;
			MACAddress = aTestResultAp.BSSID;
			LastSeen = Utility.FormatDateToString(new Date(aTestResultAp.lastSeenTime));
			frequency = aTestResultAp.frequency;
			// The reading is stamped with the time this copy is made, not with the AP's last-seen
			// time.
			_signalReading = new SignalReadingStorage(Calendar.getInstance().getTimeInMillis(),aTestResultAp.signal);
		}
	}
	
	public void fillWiFiAP(WiFiAP aTestResultAp)
	{
		if(aTestResultAp!=null)
		{
			aTestResultAp.SSID = this._SSID;
			aTestResultAp.band = StorageUtil.BandConverterBack(this.Band) ;
			aTestResultAp.security = StorageUtil.SecurityConverterBack(this.Security);
			aTestResultAp.channel = this.Channel;
			aTestResultAp.BSSID = this.MACAddress;
			aTestResultAp.frequency = this.frequency;
			// Requires an instance built from a non-null WiFiAP, because only then is a signal
			// reading present.
			aTestResultAp.signal = this._signalReading.getValue();
			
			// When LastSeen is null or does not fit this pattern, parse throws, the trace is
			// printed and lastSeenTime keeps its previous value.
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date mDate = null;
			try {
				mDate = dt.parse(this.LastSeen);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(mDate!=null)
				aTestResultAp.lastSeenTime = mDate.getTime();
		}
	}
}
