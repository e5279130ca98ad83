/*
 * Runs one Wi-Fi connection test on a worker thread. It builds a WifiConfiguration from the test
 * config, makes sure Wi-Fi is on, and adds or reuses a saved network. It then enables that network
 * and polls association, supplicant state and DHCP until each step succeeds or its retries run
 * out. The ConnectionTestResult is created in the constructor, handed to the config and filled in
 * as run proceeds; every failure path calls SetFail, redraws the table with UpdateTable,
 * re-highlights the test block and returns. When hotspot authentication is required, run blocks on
 * BrowserSync until a dialog button notifies it.
 */
package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;
import com.privotix.android.devoa.util.Utility;

import java.util.List;

public class ConnectionTest extends RunTestThread 
{
	/**
	 * Request code passed to startActivityForResult when the browser is launched for hotspot
	 * authentication.
	 */
	public final int BROWSER_DONE = 10100;
	/**
	 * Monitor shared by the worker thread and the UI dialog: run waits on it and the "HotSpot Auth
	 * Complete" button notifies it. Because it is static, every ConnectionTest instance shares
	 * this one monitor.
	 */
	public static Object BrowserSync = new Object();
	
	/**
	 * Result of one connection test, either filled live by run or rebuilt from stored test data
	 * through the UxTestResultStorage constructor.
	 */
	public static class ConnectionTestResult extends UxTestResult
	{
		public boolean hotspot;
		public String ssidAp;
		public int connectionTimeThreshold;
		public int apSignalStrength;
		public String dhcpAddress;
		public String gatewayAddress;
		public long totalConnectionTimeMs=0;	
		public String dhcpInfoString = "";
		public String wifiInfoString = "";
		/**
		 * Live objects are set only while run executes; toString prefers them and falls back to
		 * the stored strings when they are null, as for a restored result.
		 */
		public WifiInfo wifiInfo;	
		public DhcpInfo dhcpInfo;
		
		public ConnectionTestResult()
		{
			super();
		}
		
		/**
		 * The state comes from TestResultStatus read as a TEST_STATES ordinal, so "0" selects the
		 * first constant. Parameters are read only when the state is not PENDING, so a pending
		 * record keeps the defaults (time 0, empty info strings). A non-numeric stored number
		 * throws NumberFormatException.
		 */
		public ConnectionTestResult(UxTestResultStorage testdata)
		{
			super();
			state = TEST_STATES.values()[Integer.parseInt(testdata.TestResultStatus)];
			
			if (state != TEST_STATES.PENDING)
			{
				totalConnectionTimeMs = Long.parseLong(testdata.GetTestResultParamValue("ConnectionMilliseconds"));
				dhcpInfoString = testdata.GetTestResultParamValue("dhcpInfoString");
				wifiInfoString = testdata.GetTestResultParamValue("wifiInfoString");
				ssidAp = testdata.GetTestResultParamValue("ssidAp");
				// Hotspot is stored as an integer: "1" gives true and any other integer gives
				// false.
				hotspot = (Integer.parseInt(testdata.GetTestResultParamValue("hotspot")) == 1 ? true : false);
				connectionTimeThreshold = Integer.parseInt(testdata.GetTestResultParamValue("connectionTimeThreshold"));
				apSignalStrength = Integer.parseInt(testdata.GetTestResultParamValue("apSignalStrength"));
				dhcpAddress = testdata.GetTestResultParamValue("dhcpAddress");
				gatewayAddress = testdata.GetTestResultParamValue("gatewayAddress");
				failReason = testdata.GetTestResultParamValue("failReason");
				testName = testdata.GetTestResultParamValue("testName");
			}
		}
		
		/**
		 * Appends the live Wi-Fi and DHCP info, or the stored strings when the live objects are
		 * null, each followed by a blank line, then the total connection time in ms.
		 */
		public String toString()
		{
			String myString = super.toString();
			
			if (wifiInfo != null)
				myString = myString + wifiInfo.toString() + "\n\n";
			else
				myString = myString + wifiInfoString + "\n\n";
			
			if (dhcpInfo != null)
				myString = myString + dhcpInfo.toString() + "\n\n";
			else
				myString = myString + dhcpInfoString + "\n\n";

			myString += "Total connection time: " + Long.toString(totalConnectionTimeMs) + "ms\n";
			
			return myString;
		}
	}
	
	
	public ConnectionTestResult result;

	/**
	 * Attaches the result to the config, so whoever holds the config can read it through
	 * mConfig.testResult. ssidAp joins the SSID and BSSID, so SSID "Lab" and MAC
	 * "aa:bb:cc:dd:ee:ff" give "Lab / aa:bb:cc:dd:ee:ff". The threshold is kept in seconds.
	 */
	ConnectionTest(Activity parentActivity, UserExperienceEngine.ConnectionTestConfig config) {
		super(parentActivity);
		mConfig = config;

		result = new ConnectionTestResult();
		
		mConfig.testResult = result;
		
		result.ssidAp = mConfig.mSSID;
		if (mConfig.mMacAddress != null && !mConfig.mMacAddress.isEmpty())
		{
			result.ssidAp+=" / " + mConfig.mMacAddress;
		}
			
		result.hotspot = mConfig.mHotspotAuthReqd;
		result.connectionTimeThreshold = mConfig.timeOutSeconds;
		result.testName = mConfig.mConnectionName;
	}

	
	public UserExperienceEngine.ConnectionTestConfig mConfig;
	
	/**
	 * Decides whether a WEP key is passed raw as hex or quoted as an ASCII key. Null gives false.
	 * "0123456789" is 10 characters, all hex, so it gives true. "abcde" fails the length check, so
	 * run stores it quoted.
	 */
	private boolean isHexWepKey(String wepKey) {
		
		if(wepKey == null)
		    return false;
		final int len = wepKey.length();
		// Hex key lengths for 40, 104 and 232 bit WEP keys
		if (len != 10 && len != 26 && len != 58) {
		    return false;
		}
		for (int i = 0; i < len; ++i) {
		    char c = wepKey.charAt(i);
		    if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
		        continue;
		    }
		    return false;
		}

		return true;
	}


	/**
	 * Redraws all ten rows from the current result, and does nothing while dirtyDisplay is set.
	 * Exceptions are only logged, so a drawing failure does not abort the test path that called
	 * it.
	 */
	public void UpdateTable()
	{
		try
		{
			if (RunUxTestActivity.dirtyDisplay)
				return;

			ClearAllRows();
	
			AddRow(result.testName, result.GetStateString(), true, true);		
			AddRow("SSID/AP", result.ssidAp, false, false);		
			AddRow("Hotspot Auth Req'd", result.hotspot ? "Yes" : "No", false, false);
			AddRow("Pass/Fail", result.GetStateString(), true, true);
			AddRow("Failure Reason", result.failReason, false, false);
			AddRow("Connection Time", Long.toString(result.totalConnectionTimeMs) + " ms", false, false);
			AddRow("Connection Time Threshold", Integer.toString(result.connectionTimeThreshold) + " seconds", false, false);	
			AddRow("AP Signal Strength", Integer.toString(result.apSignalStrength) + " dBm", false, false);
			AddRow("DHCP Address", result.dhcpAddress, false, false);
			AddRow("Gateway IP Address", result.gatewayAddress, false, false);
		}
		catch(Exception e)
		{
			Log.d("View Result", e.toString());
		}
	}
	
	/**
	 * Every early return leaves the result in whatever state SetFail set. An interrupt during any
	 * sleep returns without setting a failure.
	 */
	@Override
	public void run() 
	{
		result.SetRunning();
		HighlightTestblock(mConfig);
		
		if (!RunUxTestActivity.dirtyDisplay)
		{
			// Pre-fills the table with blank placeholders so the rows exist before values are
			// known; UpdateTable later replaces them.
			ClearAllRows();
	
			AddRow(mConfig.mConnectionName, result.GetStateString(), true, true);		
			AddRow("SSID/AP", result.ssidAp, false, false);		
			AddRow("Hotspot Auth Req'd", result.hotspot ? "Yes" : "No", false, false);
			AddRow("Pass/Fail", "", true, true);
			AddRow("Failure Reason", "", false, false);
			AddRow("Connection Time", "", false, false);
			AddRow("Connection Time Threshold", Integer.toString(result.connectionTimeThreshold) + " seconds", false, false);	
			AddRow("AP Signal Strength", "", false, false);
			AddRow("DHCP Address", "", false, false);
			AddRow("Gateway IP Address", "", false, false);
		}
		
		publishProgress("Starting connection test...");
		
		
		publishProgress("");
		
		
		
		WifiConfiguration wifiConf = new WifiConfiguration();
		
		// WifiConfiguration expects an ASCII SSID wrapped in double quotes, so Lab becomes "Lab"
		// including the quote characters.
		wifiConf.SSID = "\"".concat(mConfig.mSSID).concat("\"");
		if (mConfig.mMacAddress != null && !mConfig.mMacAddress.isEmpty())
		{
			wifiConf.BSSID = mConfig.mMacAddress;
		}
		
		// Security types configured here: None (Open), WEP, WPA/WPA2 PSK; 802.1x uses an existing profile

		if (mConfig.mSecurityType.equalsIgnoreCase("WPA/WPA2 PSK")) {
		    // The passphrase is quoted so it is taken as ASCII. Allowing both RSN and WPA with
		    // CCMP and TKIP lets either a WPA or a WPA2 access point match.
		    wifiConf.preSharedKey = "\"".concat(mConfig.key).concat("\"");
		    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		    wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		} else if (mConfig.mSecurityType.equalsIgnoreCase("WEP")) {
		    if (isHexWepKey(mConfig.key)) {
		    	// Hex keys are stored as-is and ASCII keys quoted, following isHexWepKey.
		    	wifiConf.wepKeys[0] = mConfig.key;
		    } else {
		    	wifiConf.wepKeys[0] = "\"".concat(mConfig.key).concat("\"");
		    }

		    // The transmit key index points at slot 0, the only slot filled above.
		    wifiConf.wepTxKeyIndex = 0;
		    wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		    wifiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		    wifiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		} else if (mConfig.mSecurityType.equalsIgnoreCase("None (Open)")) {
		    wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		    // An open network uses no key management, and its auth algorithm set is emptied.
		    wifiConf.allowedAuthAlgorithms.clear();
		    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		} 
		
		// A security type that matches none of the three branches leaves wifiConf with only the
		// SSID and the optional BSSID. For 802.1x that config is never added, because an existing
		// profile is used instead.
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		
		// Check for WiFi being not enabled
		publishProgress("Checking for WiFi enabled...");
		
		// Up to 5 enable attempts 2 s apart, about 10 s in all, before the loop breaks.
		int wifiOnRetry = 0;
		
		while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
		{
			if (wifiOnRetry < 5)
			{
				publishProgress("WiFi is not enabled, enabling WiFi");
				wifiManager.setWifiEnabled(true);
				
				wifiOnRetry++;

				try {
					Thread.sleep(2000);
				} catch (InterruptedException ee) {
					ee.printStackTrace();
					return;
				}
			}
			else
			{
				break;
			}
		}
	
		// Checked again because the loop can also exit through the break after the retries run
		// out.
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
		{
			List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();	
			
			// Stays -1 unless a saved profile's SSID matches the configured one.
			int networkId = -1;
			
			boolean skipaddnetwork = false;
			
			String ssid;
			
			boolean b8021x = mConfig.mSecurityType.equalsIgnoreCase("802.1x");
			boolean bFound8021xNet = false;
			
			if (configuredNetworks != null)
			for (WifiConfiguration net : configuredNetworks)
			{
				ssid = net.SSID;

				// Saved SSIDs are normally quoted, so the first and last characters are stripped:
				// "Lab" in quotes becomes Lab. The match is case-insensitive.
				if(!ssid.isEmpty() && ssid.startsWith("\"")) {
					ssid = net.SSID.substring(1, ssid.length()-1);
				}
				
				if (ssid.equalsIgnoreCase(mConfig.mSSID))
				{
					// Without 802.1x the loop keeps going, so networkId ends as the last matching
					// profile. With 802.1x it stops at the first match whose key management
					// includes IEEE8021X.
					networkId = net.networkId;
					
					if (b8021x)
					{
				    	if (net.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
				    	{
							publishProgress("Found matching 802.1x WiFi Profile");
				    		bFound8021xNet = true;
				    		break;
				    	}
					}
				}
			}

			// 802.1x needs a profile already set up in Android; its id is reused and addNetwork is
			// skipped.
			if (b8021x)
			{
				if (!bFound8021xNet)
				{
					publishProgress("ERROR: Could not find matching 802.1x WiFi profile in Android");
					result.SetFail("Could not find matching 802.1x WiFi profile in Android");
					UpdateTable();
					HighlightTestblock(mConfig);
					return;
				}

				skipaddnetwork = true;
			}
			
			if (!skipaddnetwork)
			{
				publishProgress("Adding WiFi configuration...");
				
				// addNetwork returns -1 on failure. If a same-SSID profile exists, the code
				// enables and reconnects it instead. If one of those calls throws before the
				// assignment, addedNetworkId stays -1 and the test fails below.
				int addedNetworkId = wifiManager.addNetwork(wifiConf);
				
				if (addedNetworkId == -1 && networkId >= 0) // AddNetwork failed maybe because we're trying to add again, so try and reconfigure
				{
					Log.d("addNetwork", "addNetwork failed on existing one: "+ mConfig.mSSID);
					
					try {
						wifiManager.disconnect();
						wifiManager.enableNetwork(networkId, true);
						wifiManager.reconnect();
						addedNetworkId = networkId;
					} catch (Exception e)
					{
						Log.e("Exception :", e.getMessage());
					}
				}
				
				
				if (addedNetworkId == -1)
				{
					publishProgress("ERROR: Could not add WiFi configuration!");
					result
					.SetFail("Could not add WiFi configuration!");
					UpdateTable();
					HighlightTestblock(mConfig);
					return;
				}
				
				networkId = addedNetworkId;
			
				if (configuredNetworks != null)
					configuredNetworks.size();
				
			}
					
		
			
			// Timing starts before the enable call, so the total includes the fixed 7 s wait
			// below.
			long startTimeMs = System.currentTimeMillis();
			
			publishProgress("Enabling WiFi network ...");
			
			// The true argument asks the platform to disable other networks, so the device tries
			// to join this one.
			if (wifiManager.enableNetwork(networkId, true) == false)
			{
				publishProgress("ERROR: Could not enable WiFi network!");
				result
				.SetFail("Could not enable WiFi network");
				UpdateTable();
				HighlightTestblock(mConfig);
				return;
			}
			else
			{
			
				try {
					// Waits a fixed 7 s, then reads the connection again after 10 s and after 5 s
					// more if the SSID is still null, up to 22 s of sleeping.
					Thread.sleep(7000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				
				// Let's verify connected network
				result
				.wifiInfo = wifiManager.getConnectionInfo();
				
				
				String currentSSID = result.wifiInfo.getSSID();
				
	
				if (result.wifiInfo == null || currentSSID == null)
				{
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				
					result
					.wifiInfo = wifiManager.getConnectionInfo();
					currentSSID = result.wifiInfo.getSSID();
				}
	
				if (result.wifiInfo == null || currentSSID == null)
				{
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				
					result
					.wifiInfo = wifiManager.getConnectionInfo();
					currentSSID = result.wifiInfo.getSSID();
				}
				
				
				
				if (result.wifiInfo != null && currentSSID != null)
				{
					// Strips the quotes around the SSID as in the profile scan above before
					// comparing case-insensitively.
					if (!currentSSID.isEmpty() && currentSSID.startsWith("\""))
						currentSSID = result
						.wifiInfo.getSSID().substring(1, currentSSID.length()-1);	
					
					if (!currentSSID.equalsIgnoreCase(mConfig.mSSID))
					{
						publishProgress("ERROR: Not associated to configured network!");
						result
						.SetFail("Could not associate to configured network");
						UpdateTable();
						HighlightTestblock(mConfig);
						return;
					}
					else
					{
						// The BSSID is checked only when a MAC address is configured, and the
						// comparison ignores case.
						if (mConfig.mMacAddress != null && !mConfig.mMacAddress.isEmpty() && !result.wifiInfo.getBSSID().equalsIgnoreCase(mConfig.mMacAddress))
						{
							publishProgress("ERROR: Not associated to configured BSSID!");
							result
							.SetFail("Could not associate to configured BSSID");
							UpdateTable();
							HighlightTestblock(mConfig);
							return;
						}
					}
				}
				else
				{
					publishProgress("Could not retrieve WiFi network configuration!");
					result
					.SetFail("Could not retrieve WiFi network configuration");
					UpdateTable();
					HighlightTestblock(mConfig);
					return;
				}
				
				// Verify that WiFi radio is enabled
				switch (wifiManager.getWifiState())
				{
				// Any radio state other than ENABLED fails the test; ENABLED only reports
				// progress.
				case WifiManager.WIFI_STATE_DISABLED:
				case WifiManager.WIFI_STATE_DISABLING:
				case WifiManager.WIFI_STATE_ENABLING:
				case WifiManager.WIFI_STATE_UNKNOWN:
					publishProgress("ERROR: WiFi state is not enabled!");
					result
					.SetFail("WiFi state is not enabled");
					UpdateTable();
					HighlightTestblock(mConfig);
					return;
				case WifiManager.WIFI_STATE_ENABLED:
					publishProgress("WiFi enabled...");
				}
				
				// Verify that supplicant is completed
				int retrySupplicantCount = 0;
				boolean supplicantCompleted = false;
				// Up to 5 reads 3 s apart. Each listed in-progress state counts one retry. If
				// COMPLETED appears on the third read, two retries have passed, about 6 s.
				while (retrySupplicantCount < 5 && !supplicantCompleted)
				{
				
				  	result
			    	.wifiInfo = wifiManager.getConnectionInfo();
				
			    	publishProgress(result.wifiInfo.toString());
			    	
					switch(result.wifiInfo.getSupplicantState())
					{
						case DISCONNECTED:
						case INACTIVE:
						case SCANNING:
						case DORMANT:
						case UNINITIALIZED:
						case INVALID:
						case ASSOCIATED:
						case ASSOCIATING:
						case GROUP_HANDSHAKE:
						case FOUR_WAY_HANDSHAKE:
						case INTERFACE_DISABLED:
						case AUTHENTICATING:
							retrySupplicantCount ++;
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}	
						
							publishProgress("Waiting for supplicant state to be completed...");

							continue;
						case COMPLETED:
							supplicantCompleted = true;
					}
				}

				if (supplicantCompleted == false)
				{
					publishProgress("ERROR: Supplicant state is not completed!");
					result
					.SetFail("Authentication could not be completed");
					UpdateTable();
					HighlightTestblock(mConfig);
					return;
				}
				
				// Signal strength is taken only after authentication completes, and the table
				// shows it in dBm.
				result
				.apSignalStrength = result.wifiInfo.getRssi();
				
				// Get DHCP/Gateway info
				int retryDhcpCount = 0;
				
				result
				.dhcpInfo = wifiManager.getDhcpInfo();
				
				publishProgress(result.dhcpInfo.toString());
				
				// A gateway of 0 means no DHCP lease yet; the code polls up to 5 more times 3 s
				// apart.
				while (result.dhcpInfo.gateway == 0 && retryDhcpCount < 5)
				{
					retryDhcpCount ++;
					
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				
					result
					.dhcpInfo = wifiManager.getDhcpInfo();
					publishProgress(result.dhcpInfo.toString());
				}
					
				if (result.dhcpInfo.gateway == 0)
				{
					publishProgress("ERROR: DHCP failure!");
					result
					.SetFail("DHCP failure");
					UpdateTable();
					HighlightTestblock(mConfig);
					return;
				}
				
				// The integer IP and gateway fields are turned into dotted strings by
				// Utility.intToIp.
				result
				.dhcpAddress = Utility.intToIp(result.dhcpInfo.ipAddress);
				
				result
				.gatewayAddress = Utility.intToIp(result.dhcpInfo.gateway);
				
				long finishTimeMs = System.currentTimeMillis();
				
				// With start 1000 and finish 13500 the total is 12500 ms. Against a 10 s
				// threshold, which is 10000 ms, the test fails even though the network connected.
				result
				.totalConnectionTimeMs = finishTimeMs - startTimeMs;
				
				if (result
						.totalConnectionTimeMs > mConfig.timeOutSeconds*1000)
				{
					result
					.SetFail("Connection took longer than Timeout Setting");
					UpdateTable();
				}
				else
				{
					result
					.SetPass();
					UpdateTable();
				}
				
				HighlightTestblock(mConfig);
				
				// The pass or fail result is recorded before the hotspot step. Two dialogs are
				// shown on the UI thread: OK opens a browser view with request code BROWSER_DONE,
				// and "HotSpot Auth Complete" notifies BrowserSync.
				if (mConfig.mHotspotAuthReqd)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							AlertDialog alert = null;
	
						
							builder.setCancelable(false)
							       .setPositiveButton("HotSpot Auth Complete", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                 synchronized(BrowserSync)
							                 {
									   			BrowserSync.notify();
							                 }
							           }
							       });
	
							alert = builder.create();
							alert.show();
									
					        AlertDialog.Builder builder2 = new AlertDialog.Builder(ConnectionTest.this.activity);
					        builder2.setMessage("Press OK to launch browser and perform HotSpot Authentication. Then press 'HotSpot Auth Complete'")
					               .setCancelable(false)
					               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					                   public void onClick(DialogInterface dialog, int id) {
					         
					                	   activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/")), BROWSER_DONE);
					                	   
					                   }
					               });
					        AlertDialog alert2 = builder2.create();
					        alert2.show();
					        
						}				
					});
					
				    // Waits on the same monitor the dialog button notifies, so run does not finish
				    // until the user presses it. An interrupt only prints the stack trace, and run
				    // then returns normally.
				    synchronized(BrowserSync)
				    {
			    	    try
				   	    {
					   		BrowserSync.wait();
				   	    }
				   	    catch(InterruptedException e)
				   	    {
				   	  	    e.printStackTrace();
				   	    }
				    }
				}
			}
		}
		else
		{
			// Reached when Wi-Fi is still not enabled after the enable retries.
			publishProgress("ERROR: Could not enable WiFi!");
			result
			.SetFail("Could not enable WiFi");
			UpdateTable();
			HighlightTestblock(mConfig);
			return;
		}
	}
	
	/**
	 * Takes and releases BrowserSync without waiting or notifying, so the browser returning does
	 * not wake run; only the dialog button does.
	 */
	protected synchronized void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		synchronized(BrowserSync)
		{
		}
    }

}
