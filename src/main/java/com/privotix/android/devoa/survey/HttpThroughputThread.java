package com.privotix.android.devoa.survey;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/*
 *  This Thread performs the background work of the HTTP Throughput engine, and also provides
 *  any queried throughput measurements.
 *
 */
public class HttpThroughputThread extends Thread {

	/**
	 * Throughput is averaged over at least this many seconds of download.
	 */
	private final int mMeasurementIntervalSecs = 3;
	private WifiManager wifi;
	private Activity activity;
	private SurveyActivity surveyActivity;

	private URL mUrl;
	private volatile boolean mRunThread = true;
	private Object mSyncObj = new Object();
	/**
	 * Negative values mean no valid reading. -1000 means not measured or not associated, and -1
	 * means a non-200 HTTP reply. getTPEngineStatus treats anything at or below 0 as not ready.
	 */
	private float mLastHttpThroughput = -1000;
	private String mLastBssid;
	private String mSsid;
	private int mLastChannel = -1;

	// Initialization of the HTTP Throughput engine
	HttpThroughputThread(Activity act, String url, String ssid)
			throws MalformedURLException {
		super();
		this.mSsid = ssid;
		this.mLastBssid = "00:00:00:00:00:00";
		this.activity = act;
		this.surveyActivity = (SurveyActivity) this.activity;
		wifi = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);

		try {
			this.mUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	// Returns the lastest measured throughput
	public float GetHttpLastThroughputMbps() {
		// Lock the sync object and get get most recent throughput measurement
		synchronized (mSyncObj) {
			return this.mLastHttpThroughput;
		}
	}

	// Returns the bssid of the last measured throughput
	public String GetLastBssid() {
		// Lock the sync object and get get currently associated AP's bssid
		synchronized (mSyncObj) {
			// A null or empty BSSID is reported as the all-zero placeholder so callers always get
			// a string.
			return ((this.mLastBssid == null) || (this.mLastBssid.isEmpty())) ? "00:00:00:00:00:00"
					: this.mLastBssid;
		}
	}

	// Start the throughput engine
	public void StartRunning() {

		// This runs on the caller's thread and may block it for 7 seconds while reconnecting.
		SurveyHeatmapFragment.SetThroughputStatus(
				"Starting Throughput Survey...", false);

		// See if the WiFi is connected to the specified SSID
		if (!CheckSSID()) { 
      // WiFi is disconnected, start re-connecting 
      SurveyHeatmapFragment.SetThroughputStatus(
          String.format("Not connected to %s!", this.mSsid), true);
      List<WifiConfiguration> configs = wifi.getConfiguredNetworks();

      // Need to enable the network first
      boolean bFound = false;
      int configId = -1;
      if (configs != null)
      for (WifiConfiguration wifiConfig : configs) {
        String ssid;
        ssid = wifiConfig.SSID;
        // Configured SSIDs are stored in double quotes; the quotes are stripped before comparing.
        if (!ssid.isEmpty() && ssid.startsWith("\""))
          ssid = wifiConfig.SSID.substring(1, ssid.length() - 1);

        if (ssid.equalsIgnoreCase(this.mSsid)) {
          bFound = true;
          configId = wifiConfig.networkId;
          break;
        }
      }

      if (bFound == false) {
        // Specified SSID isnt found in wifi profiles, stopping survey
        SurveyHeatmapFragment.SetThroughputStatus(String.format(
            "%s not found in WiFi Profiles", this.mSsid), true);
        // Without a saved profile there is nothing to enable, so the survey is stopped and the
        // thread is never started.
        SurveyHeatmapFragment.stopSurvey();
		    return;
      }

      SurveyHeatmapFragment.SetThroughputStatus(
          String.format("Enabling connection to %s", this.mSsid), true);

      // Specified SSID is found in wifi profiles, attempt connecting to
      // specified SSID
      if (wifi.enableNetwork(configId, false) == false) {
        SurveyHeatmapFragment.SetThroughputStatus(String.format(
            "Could not enable %s network", this.mSsid), true);

        SurveyHeatmapFragment.stopSurvey();
		    return;
      }
			// If interrupted during this wait, the method returns without starting the thread.
			try {
				// Sleep for 7s to allow connection to go through.
				Thread.sleep(7000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		else
      SurveyHeatmapFragment.SetThroughputStatus(String.format("Connected to %s", this.mSsid),
          false);

		// Start up this thread, calls run()
		start();
	}

	// Stop the Throughput thread
	public void StopRunning() {
		// The run loop checks this flag between reads, so the current read finishes before the
		// thread stops.
		mRunThread = false;
	}

	/**
	 * Integer division maps 5 MHz steps to channel numbers: 2437 gives 6, 5180 gives 36 and 5825
	 * gives 165. Any other frequency gives -1.
	 */
	public static int convertFrequencyToChannel(int freq) {
		if (freq >= 2412 && freq <= 2484) {
			return (freq - 2412) / 5 + 1;
		} else if (freq >= 5170 && freq <= 5825) {
			return (freq - 5170) / 5 + 34;
		} else {
			return -1;
		}
	}

	// Check that WiFi is connected to the SSID specified in our constructor
	public boolean CheckSSID() {
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null) {
			synchronized (mSyncObj) {
				// Side effect: every check refreshes mLastBssid, and mLastChannel too when the
				// BSSID appears in the scan results.
				this.mLastBssid = info.getBSSID();
			}
			String ssid = info.getSSID();
			if (ssid == null || ssid.isEmpty()) {
				return false;
			}

			if (!ssid.isEmpty() && ssid.startsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}

			// Check that we are associated to the SSID..
			if (ssid.compareToIgnoreCase(mSsid) == 0) {
				List<ScanResult> scanResults = wifi.getScanResults();

				// Get the most recent scan and find our AP
				for (ScanResult scanResult : scanResults) {
					// If the BSSID is not in the latest scan, mLastChannel keeps its old value and
					// the SSID check still succeeds.
					if (scanResult.BSSID.equalsIgnoreCase(info.getBSSID())) {
						mLastChannel = convertFrequencyToChannel(scanResult.frequency);
						Log.d("THROUGHPUT", Integer.toString(mLastChannel));
						break;
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		
	  this.setPriority(Thread.MAX_PRIORITY);

		while (this.mRunThread) {
			// Check that we are associated to required SSID
			if (!CheckSSID()) {
				SurveyHeatmapFragment.SetThroughputStatus(String.format(
						"Not connected to %s!", this.mSsid), true);
				// Not associated, so reset values that UI will show..
				synchronized (mSyncObj) {
					// Resetting these makes the UI show no reading while disconnected; association
					// is retried every 2 seconds.
					mLastHttpThroughput = -1000;
					mLastBssid = "00:00:00:00:00:00";
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
				if (mLastHttpThroughput < 0)
					SurveyHeatmapFragment.SetThroughputStatus(String.format(
							"Waiting for HTTP download..."), false);
			
			InputStream input = null;
			HttpURLConnection urlConnection = null;
			try {
				// Check if thread is interrupted
				if (isInterrupted())
					break;

				// Obtain URL connection
				urlConnection = (HttpURLConnection) mUrl
						.openConnection();
				urlConnection.connect();

				int responseCode = urlConnection.getResponseCode();
				// Check response, if 200, begin looping
				if (responseCode != HttpURLConnection.HTTP_OK) {

					// Make throughput negative to signify error
					synchronized (mSyncObj) {
						mLastHttpThroughput = -1;
					}

					SurveyHeatmapFragment.SetThroughputStatus(String.format(
							"HTTP response code: %d!", responseCode), true);
					// Throw exception
					throw new Exception("HTTP Response code not HTTP_OK");
				}

				urlConnection.getContentLength();

				input = urlConnection.getInputStream();

				BufferedInputStream bInput = new BufferedInputStream(input);

				byte[] data = new byte[50];

				// Throughput measurements variables
				long lastStartTime = System.currentTimeMillis(); // initialize
																	// last
																	// start
																	// time
				long bytesReadInInterval = 0;

				int bytesRead;
				// When the download ends, the outer loop opens a new connection, so downloads
				// repeat until stopped.
				while ((bytesRead = bInput.read(data, 0, data.length)) != -1) {
					if (!mRunThread) {
						// Returning here still runs the finally block, which closes the input
						// stream.
						urlConnection.disconnect();
						return;
					}
					bytesReadInInterval += (long) bytesRead;

					// Get timeInstant of this measurement
					long lastEndTime = System.currentTimeMillis();

					double timeSecs = (lastEndTime - lastStartTime) / 1000.0; // convert
																				// ms
																				// to
																				// sec

					// if we've been downloading for at least the measurement
					// interval constant
					if (timeSecs >= mMeasurementIntervalSecs) {
						synchronized (mSyncObj) {
							// The stored value is bits per second, and the status line divides it
							// by 1048576. For example, 1,200,000 bytes in 3.0 s gives 3,200,000
							// bit/s, shown as 3.05 Mbps.
							this.mLastHttpThroughput = (float) ((double) bytesReadInInterval
									/ timeSecs * 8);
							Log.d("THORUGHPUT",
									Float.toString(mLastHttpThroughput));
							SurveyHeatmapFragment
									.SetThroughputStatus(String.format(
											"Current throughput: %.2f Mbps",
											this.mLastHttpThroughput / 1048576),
											false);
						}
						// reset values
						lastStartTime = System.currentTimeMillis();
						bytesReadInInterval = 0;
					}
				}

				/* Disconnect. */
				urlConnection.disconnect();
			}

			catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Close stream if not closed.
				try {
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		}
	}

	public int getSignal() {

		WifiInfo info = wifi.getConnectionInfo();

		int rssi = info.getRssi();

		return rssi;
	}

	public int getLinkSpeed() {

		WifiInfo info = wifi.getConnectionInfo();

		int rssi = info.getLinkSpeed();

		return rssi;
	}

	public boolean getIsConnected() {

		WifiInfo info = wifi.getConnectionInfo();

		SupplicantState state = info.getSupplicantState();
		info.getSupplicantState();

		boolean isConnectedState = false;

		isConnectedState = (state == SupplicantState.COMPLETED);

		return isConnectedState;
	}

	public int getChannel() {

		return mLastChannel;
	}

	// Checks the status of the engine.
	public String getTPEngineStatus() {
		// Null means connected to the SSID with a positive throughput reading.
		String errorMsg = null;
		// CheckSSID also refreshes the cached BSSID and channel.
		if (getIsConnected() && CheckSSID()) {
			// If throughtput is 0 or less we dont consider ourselves to be up
			// and running
			if (this.GetHttpLastThroughputMbps() <= 0) {
				errorMsg = "Calculating throughput value";
				Log.d("THROUGHPUT", errorMsg);
			}

		} else {
			errorMsg = "Attempting to connect to Wireless Network: "
					+ this.mSsid;
			Log.d("THROUGHPUT", errorMsg);

		}
		return errorMsg;
	}

}
