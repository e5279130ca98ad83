/*
 * Measures download throughput over Wi-Fi by fetching one HTTP URL over and over on a background
 * thread and sampling the byte count once a second. The constructor parses the URL and builds the
 * download thread. StartThroughputThread checks Wi-Fi, mobile data and redirection before starting
 * that thread and a Timer task, and StopThroughputThread ends both. The download thread adds to
 * mCurrentReceivedByte after each read, and the timer task turns the change since its last tick
 * into bytes per second. Every failure inside the download thread reports WIFI_ON_NO_ASSOCIATION
 * instead of its own detail error whenever Wi-Fi is on but not associated.
 */
package com.privotix.android.devoa.datastructure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpThroughputObject {
	
	/**
	 * Period of the Timer task that recomputes throughput; it is passed to schedule with an
	 * initial delay of 0.
	 */
	static final int UPDATE_INTERNAL = 1000; //in msec (milli-sec), period of the throughput update timer
	
	/**
	 * These three are static, so all instances share one status, detail error and HTTP code, and
	 * any instance's ResetCounter or failure overwrites what another reported.
	 */
	private static ThroughputTestDetailError mThroughputDetailError = ThroughputTestDetailError.NO_ERROR;
	private static ThroughputTestStatus mThroughputTestStatus = ThroughputTestStatus.UNKNOWN;
	/**
	 * Last HTTP status code the download thread received; ResetCounter puts it back to 200.
	 */
	private static int mHTTPStatusErrReason = HttpStatus.SC_OK;
	
	public enum ThroughputTestStatus
	{
		OFF, 
		OK, 
		FAILED,  //for general failure, ThroughputTestDetailError gives more details
		UNKNOWN // for INIT status
	};
	
	public enum ThroughputTestDetailError
	{
		NO_ERROR, //For when all is good
		PROTOCOL_ERR, //ClientProtocolException
		FILE_DOWNLOAD_ERR, //IOException
		RESPONSE_ERR, //IllegalStateException
		SERVER_INVALID_CONTENT, //when mHttpEntity.getContentLength() <= 0
		INVALID_SERVER_RESPONSE, //when mHttpEntity == null
		NO_RESPONSE, //when mHttpResponse == null
		INVALID_URL, //when the URL cannot be parsed or used for the request
		HTTP_STATUS_NOT_OK, //when mHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK
		WIFI_NOT_ON, //when ThroughputTestStatus == failed, but state is wifi is not on, return this state
		WIFI_ON_NO_ASSOCIATION,  //when ThroughputTestStatus == failed, but state is wifi is on and tester is not associated, return this state
		MOBILE_DATA_ENABLED, //when Cellular data is enabled
		WEB_LOGIN_REQUIRED,  //when web redirection happens programmatically
		UNKNOWN // for INIT status
	};
	
	private HttpClient mHttpClient = null;
	private HttpGet mHttpGetRequest = null;
	private HttpResponse mHttpResponse = null;
	private HttpEntity mHttpEntity = null;
	private URI mUri = null;
	private Thread mThread = null;
	/**
	 * Loop flag for the download thread, checked before each request and after each read;
	 * StopThroughputThread clears it.
	 */
	private boolean runThroughputThread = false;
	private WifiManager wifiManager = null;
	private Context mContext = null;
	
	/**
	 * Content-Length of the response being downloaded, set once per usable response and zeroed by
	 * resets.
	 */
	private long mTotalReceivedByte = 0;
	private long mCurrentReceivedByte = 0;
	private long mCurrentThroughPut = 0;
	
	/**
	 * Previous timer sample: byte count and time of the last tick, which the next tick subtracts
	 * from its own values.
	 */
	public long mPreviousReceivedByte = 0;
	public long mStartTime = System.currentTimeMillis();
	
	private InputStream mInputStream = null;
	
	/**
	 * Set by a tick that finds Wi-Fi unassociated, so the first associated tick afterwards zeroes
	 * the counters.
	 */
	private boolean mbHasDisassociatedInThisRun = false;
	
	public Exception mLastErr = null;
						
	/**
	 * Created once per object; StopThroughputThread cancels it and nulls mThread, and a cancelled
	 * Timer cannot schedule again, so a start after a stop needs a new instance.
	 */
	private Timer m_Timer = new Timer();

	
	private URL mUrl;
	
	/**
	 * A malformed URL throws from new URL, while a URI syntax failure is only recorded in the
	 * status. isWebLoginRequired opens a connection here, so constructing does network I/O.
	 */
	public HttpThroughputObject(String Url, Context context) throws Exception
	{
		mUrl = new URL(Url);
		mContext = context;
		
		wifiManager = (WifiManager)(mContext.getSystemService(Context.WIFI_SERVICE));
		
		try
		{
			// On failure mUri stays null, and the download thread's run then returns at once
			// without requesting anything.
			mUri = new URI(Url);
		}
		catch (URISyntaxException e)
		{
			Log.v("HttpThroughputObject", "URI: " + Url);
			if(CheckWiFiOnnoAssociated() == true)
			{
				SetThroughputTestStatus(ThroughputTestStatus.FAILED);
				SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
			}
			else
			{
				SetThroughputTestStatus(ThroughputTestStatus.FAILED);
				SetThroughputTestDetailError(ThroughputTestDetailError.INVALID_URL);
			}		
		}
		
		if(isWebLoginRequired())
		{
			SetThroughputTestStatus(ThroughputTestStatus.FAILED);
			SetThroughputTestDetailError(ThroughputTestDetailError.WEB_LOGIN_REQUIRED);
		}
		
		//initialize throughput update thread
		mThread = new Thread()
		{
			// Each loop pass runs one GET and reads the whole body, then starts over; on a failure
			// it records the status and retries with no pause.
			@Override
			public void run() 
			{
				
				
				if (mUri != null) 
				{
					byte[] buffer = new byte[8192];
					// Set by every failure and never cleared, so after the first failure later
					// passes no longer call ResetCounter and the counters keep their values.
					boolean bContinueWithError = false;
					while (runThroughputThread) 
					{
						boolean bError = false;
						
						if (!bContinueWithError)
						{
							// ResetCounter sets the status to UNKNOWN, so the timer reports 0
							// until the next response sets OK.
							ResetCounter();
						}
						
						// Client and request are created lazily and reused for every pass;
						// StopThroughputThread nulls the client.
						if (mHttpClient == null)
						{
							mHttpClient = new DefaultHttpClient();
						}
						
						if (mHttpGetRequest == null)
						{
							mHttpGetRequest = new HttpGet();
						}
						
						mHttpGetRequest.setURI(mUri);
						
						try
						{
							mHttpResponse = mHttpClient.execute(mHttpGetRequest);
						} 
						catch (ClientProtocolException e) 
						{
							SetThroughputTestStatus(ThroughputTestStatus.FAILED);
 							
							if(CheckWiFiOnnoAssociated() == true)
							{
								SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
							}
							else
							{
								SetThroughputTestDetailError(ThroughputTestDetailError.PROTOCOL_ERR);
							}
							
							bError = true;
							bContinueWithError = true;
						} 
						catch (IOException e) 
						{
							SetThroughputTestStatus(ThroughputTestStatus.FAILED);
 							
							if(CheckWiFiOnnoAssociated() == true)
							{
								SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
							}
							else
							{
								SetThroughputTestDetailError(ThroughputTestDetailError.FILE_DOWNLOAD_ERR);
							}
							bError = true;
							bContinueWithError = true;
						}
						catch (IllegalArgumentException e) 
						{
							// The only failure that ends the thread; all others retry.
							SetThroughputTestStatus(ThroughputTestStatus.FAILED);
 							
 							if(CheckWiFiOnnoAssociated() == true)
							{
								SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
							}
							else
							{
								SetThroughputTestDetailError(ThroughputTestDetailError.INVALID_URL);
							}
							//not continue
							return;
						}
						
						if (mHttpResponse != null) 
						{
							StatusLine status = mHttpResponse.getStatusLine();	
							
							// Recorded before the check so that, for example, a 404 stays readable
							// through GetThroughputTestHTTPStatusErrReason.
							SetThroughputTestHTTPStatusErrReason(status.getStatusCode());
							
							if(status.getStatusCode() != HttpStatus.SC_OK)
							{
								SetThroughputTestStatus(ThroughputTestStatus.FAILED);
 								
								if(CheckWiFiOnnoAssociated() == true)
								{
									SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
								}
								else
								{
									SetThroughputTestDetailError(ThroughputTestDetailError.HTTP_STATUS_NOT_OK);
								}
								
								bContinueWithError = true;
								// Retries at once; the error flag keeps the counters from being
								// reset.
								continue;
							}
														
							mHttpEntity = mHttpResponse.getEntity();
							if (mHttpEntity != null) 
							{											
								long  iContentLength = mHttpEntity.getContentLength();
								
								// HttpEntity reports a negative length when it is unknown, so a
								// response without Content-Length lands in SERVER_INVALID_CONTENT
								// like an empty one.
								if (iContentLength > 0)
								{
									//test is successful so far
									SetThroughputTestStatus(ThroughputTestStatus.OK);	
									SetThroughputTestDetailError(ThroughputTestDetailError.NO_ERROR);							
									// For a 10485760-byte file the total is 10485760, and the
									// current count grows toward it as chunks arrive.
									SetTotalReceivedByte(iContentLength);	
									try 
									{									
										mInputStream = mHttpEntity.getContent();
										
										
										
										while (true) 
										{
											// Returns up to 8192 bytes per call, or -1 at end of
											// body.
											long iReadByte = mInputStream.read(buffer, 0, 8192);
											if (iReadByte == -1) 
											{
												//download finished, start the next one
												break;
											}
											
											// Synchronized, so the timer thread reads a whole long
											// between reads.
											AddCurrentReceivedByte(iReadByte);
											
											// Checked after each chunk, so a stop takes effect
											// within one read.
											if (runThroughputThread == false)
											{
												//stopped while downloading, end the thread
												mInputStream.close();
												return;
											}
										}
										
										mInputStream.close();
										
									} 
									catch (IllegalStateException e) 
									{
										SetThroughputTestStatus(ThroughputTestStatus.FAILED);
 										
										if(CheckWiFiOnnoAssociated() == true)
										{
											SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
										}
										else
										{
											SetThroughputTestDetailError(ThroughputTestDetailError.RESPONSE_ERR);
										}
										bError = true;
										bContinueWithError = true;
									}
									catch (IOException e) 
									{
										SetThroughputTestStatus(ThroughputTestStatus.FAILED);
										
										if(CheckWiFiOnnoAssociated() == true)
										{
											SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
										}
										else
										{
											SetThroughputTestDetailError(ThroughputTestDetailError.FILE_DOWNLOAD_ERR);
										}
										bError = true;
										bContinueWithError = true;
									}									
									
									// A full download without exceptions leaves OK; the next pass
									// then resets the counters when no earlier failure occurred.
									if (!bError)
									{
										SetThroughputTestStatus(ThroughputTestStatus.OK);	
										SetThroughputTestDetailError(ThroughputTestDetailError.NO_ERROR);
									}
								}
								else
								{
									SetThroughputTestStatus(ThroughputTestStatus.FAILED);
									if(CheckWiFiOnnoAssociated() == true)
									{
										SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
									}
									else
									{
										SetThroughputTestDetailError(ThroughputTestDetailError.SERVER_INVALID_CONTENT);
									}
									
									bContinueWithError = true;
									continue;
								}
								
								
							} 
							else 
							{
								SetThroughputTestStatus(ThroughputTestStatus.FAILED);
								if(CheckWiFiOnnoAssociated() == true)
								{
									SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
								}
								else
								{
									SetThroughputTestDetailError(ThroughputTestDetailError.INVALID_SERVER_RESPONSE);
								}	
								bContinueWithError = true;
								continue;											
							}
						} 
						else 
						{
							SetThroughputTestStatus(ThroughputTestStatus.FAILED);
							if(CheckWiFiOnnoAssociated() == true)
							{
								SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
							}
							else
							{
								SetThroughputTestDetailError(ThroughputTestDetailError.NO_RESPONSE);
							}
							bContinueWithError = true;
							continue;
						}
					}
				}

			}

		};
		
	}
	
	/**
	 * Zeroes all byte counters and the previous sample, and puts status, detail error and HTTP
	 * code back to their initial values.
	 */
	private synchronized void ResetCounter() 
	{
		SetTotalReceivedByte(0);
		SetCurrentReceivedByte(0);
		mPreviousReceivedByte = 0;
		Log.v("tp thread", "reset tp");
		
		SetThroughputTestStatus(ThroughputTestStatus.UNKNOWN);
		SetThroughputTestHTTPStatusErrReason(HttpStatus.SC_OK);
		SetThroughputTestDetailError(ThroughputTestDetailError.UNKNOWN);
	}

	public synchronized long GetTotalReceivedByte() 
	{
		return mTotalReceivedByte;
	}

	private synchronized void SetTotalReceivedByte(long Byte) 
	{
		mTotalReceivedByte = Byte;
	}

	public synchronized long GetCurrentReceivedByte() 
	{
		return mCurrentReceivedByte;
	}

	private synchronized void SetCurrentReceivedByte(long Byte) 
	{
		mCurrentReceivedByte = Byte;
	}

	/**
	 * Called only by the download thread; the lock pairs it with GetCurrentReceivedByte on the
	 * timer thread.
	 */
	private synchronized void AddCurrentReceivedByte(long Byte) 
	{
		mCurrentReceivedByte = mCurrentReceivedByte + Byte;
	}

	public synchronized long GetCurrentThroughPut() {
		return mCurrentThroughPut;
	}

	private synchronized void SetCurrentThroughPut(long ThroughPut) {
		mCurrentThroughPut = ThroughPut;
	}
	
	public synchronized ThroughputTestDetailError GetThroughputTestDetailError() {
		return mThroughputDetailError;
	}
	
	private synchronized void SetThroughputTestDetailError(ThroughputTestDetailError detailErrType) {
		mThroughputDetailError = detailErrType;
	}
	
	public synchronized ThroughputTestStatus GetThroughputTestStatus() {
		return mThroughputTestStatus;
	}

	private synchronized void SetThroughputTestStatus(ThroughputTestStatus status) {
		mThroughputTestStatus = status;
	}
	
	public synchronized int GetThroughputTestHTTPStatusErrReason() {
		return mHTTPStatusErrReason;
	}

	private synchronized void SetThroughputTestHTTPStatusErrReason(int reason) {
		mHTTPStatusErrReason = reason;
	}
	
	public boolean isWebLoginRequired(){
        boolean retVal = false;
        HttpURLConnection urlConnection = null;
        String originalHost, redirectedHost;
	        
			try {
				urlConnection = (HttpURLConnection) mUrl.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        try {
	          // getInputStream sends the request and follows redirects; the stream itself is not
	          // read, only the connection's final URL matters.
	          new BufferedInputStream(urlConnection.getInputStream());
	
	          //compare the requested host with the host after any redirection
	          originalHost = mUrl.getHost();
	          if (originalHost.startsWith("www.")) {
	            originalHost = originalHost.replace("www.","");
	          }
	          redirectedHost = urlConnection.getURL().getHost();
	          if (redirectedHost.startsWith("www.")) {
	        	  redirectedHost = redirectedHost.replace("www.","");
	          }
	          if (!originalHost.equals(redirectedHost))
	            retVal = true;
	        }
	        catch(IOException e1) {
	          return retVal;
	        }
	        finally {
	          // Runs on both paths, including the early return from the catch.
	          urlConnection.disconnect();
	        }
		return retVal;
	}

	/**
	 * Runs checks in order: Wi-Fi enabled, association, mobile data, redirection. Only when none
	 * fails outright does it start the download thread and the one-second timer.
	 */
	public void StartThroughputThread() 
	{
		boolean bMobileEnabled = true;
		
		// Keeps an INVALID_URL failure from the constructor instead of overwriting it with
		// UNKNOWN.
		if (!(GetThroughputTestStatus() == ThroughputTestStatus.FAILED && GetThroughputTestDetailError() == ThroughputTestDetailError.INVALID_URL))
		{
			ResetCounter();
		}
		runThroughputThread = true;
		
		//Check Wifi status
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) 
		{
			// With Wi-Fi off it fails and stops, so neither the thread nor the timer starts.
			SetThroughputTestStatus(ThroughputTestStatus.FAILED);
			SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_NOT_ON);	
			StopThroughputThread();
		}
		else
		{			
			//Wifi status ok      
			if(CheckWiFiOnnoAssociated() == true)
			{
				// An unassociated radio is recorded but does not stop the start; later branches
				// may overwrite it, and the thread still starts.
				SetThroughputTestStatus(ThroughputTestStatus.FAILED);
				SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);
			}					
			
	        // The default of 1 makes a missing setting count as mobile data enabled.
	        if (Settings.Secure.getInt(mContext.getContentResolver(), "mobile_data", 1) != 1)
	        {
	        	bMobileEnabled = false;
	        }
			
	    	ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo mobile = null;
			 
			 if (connMgr != null)
			 {
				 mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			 }
			 	// The test does not run while cellular data is both available and switched on.
			 	if (mobile != null && mobile.isAvailable() && bMobileEnabled)
			    {
			    	SetThroughputTestStatus(ThroughputTestStatus.FAILED);
			    	SetThroughputTestDetailError(ThroughputTestDetailError.MOBILE_DATA_ENABLED);
					StopThroughputThread();
			    }
				else if(isWebLoginRequired())
				{
					SetThroughputTestStatus(ThroughputTestStatus.FAILED);
					SetThroughputTestDetailError(ThroughputTestDetailError.WEB_LOGIN_REQUIRED);
				}
				else
				{
					mbHasDisassociatedInThisRun = false;
					
					// A Thread can be started only once; calling start again on the same object
					// throws IllegalThreadStateException.
					mThread.start();	
					
					// Runs on the Timer's own thread, first at once and then every UPDATE_INTERNAL
					// ms, repeating the Wi-Fi and mobile checks on each tick.
					m_Timer.schedule(new TimerTask() {
						
						@Override
						public void run() 
						{
							long CurrentReceivedByte = 0, CurrentTime = 0, Throughput = 0;
							
							//Check Wifi status
							if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) 
							{
								SetThroughputTestStatus(ThroughputTestStatus.FAILED);
								SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_NOT_ON);	
								StopThroughputThread();
							}
							else
							{					
						        // Re-read each tick, so switching mobile data on during a test
						        // stops it.
						        boolean bMobileEnabled = Settings.Secure.getInt(mContext.getContentResolver(), "mobile_data", 1) == 1;
								
						    	ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
								 NetworkInfo mobile = null;
								 
								 if (connMgr != null)
								 {
									 mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
								 }
								 	if (mobile != null && mobile.isAvailable() && bMobileEnabled)
								    {
								    	SetThroughputTestStatus(ThroughputTestStatus.FAILED);
								    	SetThroughputTestDetailError(ThroughputTestDetailError.MOBILE_DATA_ENABLED);
										StopThroughputThread();
								    }
								else
								{
									//Wifi status ok
									if (CheckWiFiOnnoAssociated() == true)
									{		
										SetThroughputTestStatus(ThroughputTestStatus.FAILED);
										SetThroughputTestDetailError(ThroughputTestDetailError.WIFI_ON_NO_ASSOCIATION);	
										// The status becomes FAILED, so this tick and later ones
										// report 0 until the download thread sets OK again.
										mbHasDisassociatedInThisRun = true;
									}
									else
									{
										// After reassociation the counters and previous sample
										// restart at zero, so the next delta is not taken against
										// bytes counted before the drop.
										if (mbHasDisassociatedInThisRun)
										{
											SetTotalReceivedByte(0);
											SetCurrentReceivedByte(0);
											mPreviousReceivedByte = 0;
										}
										
										mbHasDisassociatedInThisRun = false;
									}
									
									CurrentReceivedByte = 0;
									CurrentTime = System.currentTimeMillis();
									Throughput = 0;
									
									// Any status other than OK reports throughput 0.
									if (GetThroughputTestStatus() == ThroughputTestStatus.OK)
									{
										CurrentReceivedByte = GetCurrentReceivedByte();
										// Multiplying by 1000 before dividing keeps integer
										// precision, e.g. (5300000 − 4000000) × 1000 / 1040 ms =
										// 1250000 bytes per second.
										CurrentTime = System.currentTimeMillis();
										//bytes per second since the last update
										Throughput = (CurrentReceivedByte - mPreviousReceivedByte) * 1000 / (CurrentTime - mStartTime);
									}
									
									SetCurrentThroughPut(Throughput);
			
									Log.v("HttpThroughputObject", "Current: " + Long.toString(CurrentReceivedByte) + " Byte:" + Long.toString(Throughput) + " Time: " + Long.toString(CurrentTime - mStartTime));
									
									// This tick becomes the baseline for the next one.
									mPreviousReceivedByte = CurrentReceivedByte;
									mStartTime = CurrentTime;
								}
							}
							
						}
					}, 0, UPDATE_INTERNAL);
				}
		}
	}

	/**
	 * Clears the flag first so the download thread exits at its next check, then releases the
	 * timer, request and stream. Also called from StartThroughputThread and the timer task on
	 * failure.
	 */
	public void StopThroughputThread() {
		Log.v("HttpThroughputObject", "Stopping Thread");
		runThroughputThread = false;

		if (mThread != null) 
		{
			mThread.interrupt();
			mThread = null;
		}
		
		if (m_Timer != null)
		{
			// Stops further ticks; this Timer cannot schedule again.
			m_Timer.cancel();
		}

		if (mHttpClient != null) 
		{
			mHttpClient = null;
		}
		
		if (mHttpGetRequest != null)
		{
			 // Aborting makes a blocked execute or read on the download thread fail, after which
			 // its loop sees the cleared flag and exits.
			 mHttpGetRequest.abort();
		}

		if (mHttpEntity != null) 
		{
			try 
			{			
				// Reads out any rest of the body so the entity's stream is closed.
				mHttpEntity.consumeContent();
				
					
			} catch (IOException e) {
				e.printStackTrace();
			}
			mHttpEntity = null;
		}

		if (mInputStream != null) {
			try {
				mInputStream.close();				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when there is no WifiManager.
	 */
	public WifiInfo GetWifiInfo()
	{
		WifiInfo info = null; 
		
		if (wifiManager != null)
			info = wifiManager.getConnectionInfo();
		
		return info;
	}
	
	/**
	 * Counts the radio as unassociated when the connection has no BSSID or the supplicant is
	 * INACTIVE; it does not check whether Wi-Fi is enabled.
	 */
	public boolean CheckWiFiOnnoAssociated()
	{
		WifiInfo info = GetWifiInfo();
		
		if ((info.getBSSID() == null) || (info.getSupplicantState() == SupplicantState.INACTIVE)) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
