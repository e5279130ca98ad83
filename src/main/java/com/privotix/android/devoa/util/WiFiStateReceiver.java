/*
 * Stores the Wi-Fi state from each received broadcast in a public field that other code can read;
 * -1 is stored when the intent has no state extra.
 */
package com.privotix.android.devoa.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WiFiStateReceiver extends BroadcastReceiver {

	public int lastWifiState;
	
	@Override
	public void onReceive (Context context, Intent intent)
	{
		lastWifiState = intent.getIntExtra (WifiManager.EXTRA_WIFI_STATE, -1);
		switch (lastWifiState)
		{
			default:
				break;
		}
	}
}
