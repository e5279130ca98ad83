/*
 * Runs an FTP download throughput test on its own thread and reports it to the UI table and
 * progress log. The constructor links a fresh FtpTestResult to the config; run() logs in
 * anonymously, downloads the URL's path five times through an FtpListener that aborts each
 * transfer past a size or time cap, and records each iteration's throughput. An iteration passes
 * when its throughput reaches the Mbps threshold, and the test passes when the pass percentage
 * reaches the success-rate threshold. FtpTestResult can also be rebuilt from stored key/value
 * fields, recounting the passes from the saved throughputs.
 */
package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.util.Log;

import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class FtpTest extends RunTestThread
{
	/**
	 * Not assigned anywhere in this class; run() creates a new FtpListener for each download.
	 */
	public FtpListener ftpListener;
	/**
	 * Its testResult field is pointed at this test's result in the constructor, so the config and
	 * the thread share one result object.
	 */
	public UserExperienceEngine.FtpTestConfig mConfig; // the configuration of this test
	public FtpTestResult result; // the result of this test
	
	// Constructor
	FtpTest(Activity activity, UserExperienceEngine.FtpTestConfig config)
	{
		super(activity);
		mConfig = config;
		result = new FtpTestResult();
		mConfig.testResult = result;
		result.testName = mConfig.mFtpTestName;
		result.avgDownloadSpeedThresholdMbps = mConfig.mAvgThroughputMbps;
		result.url = mConfig.mUrl;
		result.successRateThreshold = mConfig.mSuccessRate;
	}

	// Ui Thread update handlers
	public void UpdateTable(FtpTestResult result)
	{ 
		try{
			// While the static dirtyDisplay flag is set, the table is left untouched.
			if(RunUxTestActivity.dirtyDisplay==true){
				return;
			}
			ClearAllRows();
	        AddRow(result.testName, result.GetStateString(), true, true);
			AddRow("URL", result.url, false, false);
			AddRow("Pass/Fail", result.GetStateString(), true, true);
			AddRow("Failure Reason", result.failReason, false, false);
			AddRow("Success Rate", Float.toString(result.GetSuccessRate()*100) + "%", false, false);
			AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
			AddRow("Test Result", Integer.toString(result.nPassedIterations) + "/" + Integer.toString(result.GetNumIterations()) + " passed", false, false);
			AddRow("Avg Download Speed", String.format("%.2f Mbps", result.avgDownloadSpeedMbps), false, false);
			AddRow("Download Avg Speed Threshold", String.format("%.2f Mbps", result.avgDownloadSpeedThresholdMbps), false, false);
			String iterations = "";
			// Throughputs are stored in bits per second and divided by 1024*1024 to get Mbps. Each
			// one is marked Pass or Fail with the same rule run() uses: reaching the threshold
			// passes.
			for (int i=0; i<result.throughputs.size(); i++)
			{
				iterations += String.format("%s: %.2f Mbps", (result.throughputs.get(i)
						/(1024.f*1024.f) >= result.avgDownloadSpeedThresholdMbps ? "Pass" : "Fail"), result.throughputs.get(i)/(1024.f*1024.f));
				iterations += "\n\n";
			}
			AddRow("Iterations", iterations, false, false);
		}catch(Exception e){
    		Log.d("View Result",e.toString());
    		return;
		}

	}
	
	@Override
	public void run()
	{
		result.SetRunning();
		LogInfo();
		HighlightTestblock(mConfig);
		
		// Puts placeholder rows in place so the table has its full layout before the first
		// iteration fills it in.
		if(RunUxTestActivity.dirtyDisplay==false){
			ClearAllRows();
			AddRow(result.testName, result.GetStateString(), true, true);
			AddRow("URL", result.url, false, false);
			AddRow("Pass/Fail", "", true, true);
			AddRow("Success Rate", "", false, false);
			AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
			AddRow("Test Result", "", false, false);
			AddRow("Avg Download Speed", "", false, false);
			AddRow("Download Avg Speed Threshold", "", false, false);
			AddRow("Iterations", "", false, false);
		}


		// Declared outside the try so the finally block can disconnect it whatever path run()
		// takes.
		FTPClient client = null;
		try
		{
			// parse the entered URL
			URL url = new URL(mConfig.mUrl);
			publishProgress("Starting FTP Test...\n");
			
			// Create new FTPClient
			client = new FTPClient();
			
			// Connect to server
			publishProgress("Connecting to host " + url.getHost());
			// Only the host is used; the port is the client's default and the URL's path is
			// downloaded later.
			client.connect(url.getHost());
			
			// Log in
			publishProgress("Logging in");
			client.login("anonymous", "anonymous");
			
			publishProgress("Log in successful");
			
			// Define temp file to download
			File downloadedFile = new File("/mnt/sdcard/ftp.tmp");

			// Download 5 files
			for (int i=0; i<5; i++)
			{
				// Zero until the timer starts, so if the abort handler runs it uses the time taken
				// just before the download.
				long startTime = 0;

				// check if we've been interrupted to skip test
				if (this.isInterrupted())
				{
					result.SetSkipped();
					HighlightTestblock(mConfig);
					publishProgress("Skipping test!\n");
					return;
				}
				
				// Errors caught inside this try only fail the current iteration and let the loop
				// go on. Errors from the URL, the connect or the login reach the outer catches and
				// end the test.
				try
				{
					// Attempt to download file
					publishProgress("Iteration #"+Integer.toString(i+1));
					
					startTime = System.nanoTime(); /****START TIMER****/

					// downloads the file
					client.download(url.getPath(), downloadedFile, new FtpListener(mConfig.mMaxSizeMB*1024*1024, client, (long) (mConfig.mMaxTimeSecs*1000.)));

					long endTime = System.nanoTime();/****END TIMER****/
					double diffms = ((double)(endTime-startTime))/1e6;
					result.times.add(diffms);
					Log.d("FTP", "File downloaded in " + Double.toString(diffms) + "ms");	
						
					// show the number of bytes downloaded
					if (diffms < 1000.)
					{
						publishProgress(Long.toString(downloadedFile.length()) + " bytes downloaded in " + String.format("%.2f", diffms) + " milliseconds");
					} 
					else 
					{
						publishProgress(Long.toString(downloadedFile.length()) + " bytes downloaded in " + String.format("%.2f", diffms/1000.) + " seconds");
					}
					
					result.fileLength = downloadedFile.length();
					
					// calculate bits per second
					float throughput = (float) ((downloadedFile.length() / (diffms / 1000.)) * 8.);
					
					publishProgress(String.format("%.2f Mbps\n", throughput/(1024.f*1024.f)));
					result.throughputs.add(throughput);

					// Below the threshold fails; equal or above passes.
					if (throughput/(1024.f*1024.f) < mConfig.mAvgThroughputMbps)
					{
						result.nFailedIterations++;
					}
					else
					{
						result.nPassedIterations++;
					}
					
					// Update the ui with the test iteration results
					UpdateTable(result);
				} 
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
					publishProgress("Test FAILED - Illegal state exception: " + e.toString());    		
		    		result.SetFail("Illegal state exception: " + e.toString());
		    		HighlightTestblock(mConfig);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress("Test FAILED - IO exception: " + e.toString());
		    		result.SetFail("IO exception: " + e.toString());

		    		HighlightTestblock(mConfig);
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
					publishProgress("Test FAILED - Illegal reply exception: " + e.toString());
		    		result.SetFail("Illegal reply : " + e.toString());
		    		HighlightTestblock(mConfig);
				} catch (FTPException e) {
					e.printStackTrace();
					publishProgress("Test FAILED - FTP exception: " + e.toString());
		    		result.SetFail("FTP exception: " + e.toString());
		    		HighlightTestblock(mConfig);
				} catch (FTPDataTransferException e) {
					e.printStackTrace();
					publishProgress("Test FAILED - FTP transfer exception: " + e.toString());
		    		result.SetFail("Data Transfer exception: " + e.toString());
		    		HighlightTestblock(mConfig);
				} catch (FTPAbortedException e) {
					publishProgress("*** FTP aborted due to max size or time reached ***\n");

					long endTime = System.nanoTime();/****END TIMER****/
					double diffms = ((double)(endTime-startTime))/1e6;
					result.times.add(diffms);
					Log.d("FTP", "File downloaded in " + Double.toString(diffms) + "ms");
						
					// show the number of bytes downloaded
					if (diffms < 1000.)
					{
						publishProgress(Long.toString(downloadedFile.length()) + " bytes downloaded in " + String.format("%.2f", diffms) + " milliseconds");
					} 
					else 
					{
						publishProgress(Long.toString(downloadedFile.length()) + " bytes downloaded in " + String.format("%.2f", diffms/1000.) + " seconds");
					}
	
					
					// calculate bits per second
					float throughput = (float) ((downloadedFile.length() / (diffms / 1000.)) * 8.);
					
					publishProgress(String.format("%.2f Mbps\n", throughput/(1024.f*1024.f)));
	
					result.fileLength = downloadedFile.length();
					result.throughputs.add(throughput);

					if (throughput/(1024.f*1024.f) < mConfig.mAvgThroughputMbps)
					{
						result.nFailedIterations++;
					}
					else
					{
						result.nPassedIterations++;
					}
					
					// Update the ui with the test iteration results
					UpdateTable(result);
				}
			}
			
			// Finish off the test with some messages
			publishProgress("FTP test complete");
			
			// GetSuccessRate is a fraction, so it is scaled to a percent to compare with
			// mSuccessRate. This verdict is set after the loop and replaces the state left by any
			// earlier iteration.
			if (result.GetSuccessRate()*100 >= mConfig.mSuccessRate)
			{
				result.SetPass();
				publishProgress("Test passed");
			}
			else
			{
				result.SetFail();
				result.failReason = "Not enough iterations passed";
				publishProgress("Test failed");
			}
			
			// Mean of the per-iteration bits-per-second values, converted to Mbps for display.
			result.avgDownloadSpeedMbps = result.GetAvgThroughput()/(1024f*1024f);

			// Update the ui with the overall test result
			UpdateTable(result);
			
			HighlightTestblock(mConfig);
			
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
			publishProgress("Test FAILED - Illegal state exception: " + e.toString());    		
    		result.SetFail("Illegal state exception: " + e.toString());
    		HighlightTestblock(mConfig);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			publishProgress("Test FAILED - IO exception: " + e.toString());
    		result.SetFail("IO exception: " + e.toString());
    		HighlightTestblock(mConfig);
		} 
		catch (FTPIllegalReplyException e) 
		{
			e.printStackTrace();
			publishProgress("Test FAILED - Illegal reply exception: " + e.toString());
    		result.SetFail("Illegal reply exception: " + e.toString());
    		HighlightTestblock(mConfig);
		} 
		catch (FTPException e) 
		{
			e.printStackTrace();
			publishProgress("Test FAILED - FTP exception: " + e.toString());
    		result.SetFail("FTP exception: " + e.toString());
    		HighlightTestblock(mConfig);
		} 
		finally
		{
			if (client != null && client.isConnected())
			{
				try {
					// true asks ftp4j to send QUIT before closing. Errors here are only printed,
					// so cleanup cannot hide the test result.
					client.disconnect(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		publishProgress(result.toString());
		publishProgress(mConfig.toString());
	}
	
	// class to handle FTP download callbacks
	public class FtpListener implements FTPDataTransferListener 
	{
		/**
		 * An int counter, so it holds up to about 2 GB per transfer.
		 */
		public int byteCount = 0;
		public int maxBytes;
		public long startTime;
		public long maxDuration;
		public FTPClient client;
		
		public FtpListener(int max, FTPClient ftpClient, long maxTimeMillis)
		{
			maxBytes = max;
			client = ftpClient;
			maxDuration = maxTimeMillis;
		}
		
		public void aborted() 
		{
		}

		public void completed() 
		{
		}

		public void failed()
		{
		}
		public void started() 
		{
			// The time limit counts from the start of the data transfer, not from the connect.
			startTime = System.currentTimeMillis();
		}

		public void transferred(int length)  
		{
			byteCount += length;
			
			// if we've downloaded the maximum number of bytes, or we've been connected longer than the max time, abort the connection
			if (byteCount >= maxBytes || System.currentTimeMillis() - startTime > maxDuration)
			{				
				// abort the open ftp connection (on a separate thread)
				Thread killFtp = new Thread()
				{
					public void run()
					{
						try {
							client.abortCurrentDataTransfer(false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FTPIllegalReplyException e) {
							e.printStackTrace();
						}
					}
				};
				killFtp.start();
			}
		}
	}
	

	/**
	 * Throughputs are kept in bits per second, times in milliseconds, and average speeds in Mbps.
	 * fileLength holds the size from the most recent iteration.
	 */
	public static class FtpTestResult extends UxTestResult
	{
		public String url;

		public float avgDownloadSpeedMbps;
		public float avgDownloadSpeedThresholdMbps;

		public long fileLength;

		public ArrayList<Float> throughputs = new ArrayList<Float>();
		public ArrayList<Double> times = new ArrayList<Double>();
		
		public FtpTestResult() { super(); }
		
		public FtpTestResult(UxTestResultStorage r)
		{
			// The stored status is the ordinal of the TEST_STATES value, so it depends on the enum
			// order.
			state = TEST_STATES.values()[Integer.parseInt(r.TestResultStatus)];
			
			// if this test result hasn't run yet, don't read the stored values
			if (state == TEST_STATES.PENDING) return;
			
			// reconstruct the result from the stored fields
			successRateThreshold = Float.parseFloat(r.GetTestResultParamValue("successRateThreshold"));
			avgDownloadSpeedThresholdMbps = Float.parseFloat(r.GetTestResultParamValue("avgDownloadSpeedThresholdMbps"));
			// Throughputs are stored as one comma-separated string. The pass and fail counts are
			// not stored; they are rebuilt below against the stored threshold.
			String [] readThroughputs = r.GetTestResultParamValue("throughputs").split(",");
			// split gives a one-element array when you pass it an empty string, so we have to do this
			if (!readThroughputs[0].isEmpty())
			{
				for (int i=0; i<readThroughputs.length; i++)
				{
					// add the throughput
					throughputs.add(Float.parseFloat(readThroughputs[i]));
	
					// keep track of the count of passing/failing tests
					if (Float.parseFloat(readThroughputs[i])/(1024.f*1024.f) >= avgDownloadSpeedThresholdMbps)
					{
						nPassedIterations++;
					}
					else
					{
						nFailedIterations++;
					}
				}
			}
			testName = r.GetTestResultParamValue("testName");
			url = r.GetTestResultParamValue("url");
			avgDownloadSpeedMbps = Float.parseFloat(r.GetTestResultParamValue("avgDownloadSpeedMbps"));
			failReason = r.GetTestResultParamValue("failReason");
		}

		/**
		 * Arithmetic mean in bits per second. Returns 0 for a null or empty list, which also
		 * avoids dividing by zero.
		 */
		public float GetAvgThroughput() 
		{
			float sum = 0.f;
			if (throughputs == null || throughputs.size() < 1) return sum;
			else 
			{
				float avg = 0.f;
				
				for (int i=0; i<throughputs.size(); i++)
				{
					avg += throughputs.get(i);
				}			
				avg /= throughputs.size();
				return avg;
			}
		}
		
		public String toString()
		{
			String s = super.toString();
			
			s += "Success Rate:\n";
			// The percentage is truncated to a whole number, so 0.999 shows as 99%.
			s += Integer.toString((int)(GetSuccessRate()*100)) + "%\n\n";
			
			s += "Test Results:\n";
			// The total here is passed plus failed, counted from the fields rather than from the
			// throughput list.
			s += Integer.toString(nPassedIterations) + "/" + Integer.toString((nPassedIterations+nFailedIterations)) +	" Tests Passed\n\n";
			
			s += String.format("Average Throughput:\n" + "%.2f Mbps\n\n", GetAvgThroughput()/(1024.f*1024.f));
			
			for (int i=0; i<throughputs.size(); i++)
			{
				s += String.format("Iteration %d: %.2f Mbps\n", i+1, throughputs.get(i)/(1024.f*1024.f) );
			}
			s += "\n";
			return s;
		}
	}
}
