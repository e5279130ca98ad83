/*
 * Downloads a configured URL up to five times on a test thread, measuring each download's
 * throughput and judging each iteration against a Mbps threshold. The constructor copies the URL
 * and thresholds from the config into a fresh result and gives that same result back to the
 * config, so the progress made in run() can be seen through the config. run() draws placeholder
 * table rows, runs the iterations, refreshes the table after each measured download, and finally
 * sets pass or fail from the success rate unless the state is already FAIL. The nested result type
 * can also be rebuilt from stored string parameters.
 */
package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.util.Log;

import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class HttpTest extends RunTestThread{
	
	// Result of an HTTP test, built on the common UxTestResult info
	public static class HttpTestResult extends UxTestResult{
		public String url;
		/**
		 * Values are in bits per second; every display divides by 1024*1024 to show Mbps.
		 */
		public ArrayList<Float> throughputs = new ArrayList<Float>();
		/**
		 * Download durations in milliseconds, one per measured iteration.
		 */
		public ArrayList<Double> times = new ArrayList<Double>();
		public Long fileLength;
		public float avgDownloadSpeedMbps;
		public float avgDownloadSpeedThresholdMbps;
		
		public HttpTestResult(UxTestResultStorage ux_result)
		{
			super();
			// The status is stored as an ordinal string: a non-numeric value throws
			// NumberFormatException and an out-of-range number throws
			// ArrayIndexOutOfBoundsException.
			state = UxTestResult.TEST_STATES.values()[Integer.parseInt(ux_result.TestResultStatus)];
			// A PENDING result keeps its defaults and reads no parameters.
			if (state != UxTestResult.TEST_STATES.PENDING)
			{
				successRateThreshold = Float.parseFloat(ux_result.GetTestResultParamValue("successRateThreshold"));
				avgDownloadSpeedThresholdMbps =  Float.parseFloat(ux_result.GetTestResultParamValue("avgDownloadSpeedThresholdMbps"));
				String temp_throughputs = ux_result.GetTestResultParamValue("throughputs");
				// Splitting an empty string gives one empty element, which is why the first
				// element is checked before parsing.
				String []temp_throughputs_parsed = temp_throughputs.split(",");
				if (!temp_throughputs_parsed[0].isEmpty())
				{
					for (int i = 0; i < temp_throughputs_parsed.length; i++)
					{
						throughputs.add(Float.parseFloat(temp_throughputs_parsed[i]));
						// Pass counts are rebuilt with the same rule as the table: 4,194,304 bit/s
						// / 1,048,576 = 4.0 Mbps passes a 4.0 threshold because the test is >=.
						if (Float.parseFloat(temp_throughputs_parsed[i]) / (1024 * 1024) >= avgDownloadSpeedThresholdMbps)
							nPassedIterations++;
						else
							nFailedIterations++;
					}
				}
				testName = ux_result.GetTestResultParamValue("testName");
				url = ux_result.GetTestResultParamValue("url");
				failReason = ux_result.GetTestResultParamValue("failReason");
				avgDownloadSpeedMbps =  Float.parseFloat(ux_result.GetTestResultParamValue("avgDownloadSpeedMbps"));
			}
		}
		
		public HttpTestResult(){}
		
		/**
		 * Arithmetic mean in bits per second, or 0 for an empty list; for example [2,097,152,
		 * 6,291,456] gives 4,194,304.
		 */
		public float GetAvgThroughput()
		{
			float avgThroughput = 0.0f;
			
			if ((throughputs == null) || (throughputs.size() < 1))
				return 0;
			
			for (int i = 0; i < throughputs.size(); i++)
				avgThroughput = avgThroughput + throughputs.get(i);
			avgThroughput = avgThroughput / throughputs.size();
			
			return avgThroughput;
		}
		
		// Returns the result of the http test as a string
		public String toString()
		{
			String stringToReturn = super.toString();
			stringToReturn += "Success Rate:\n";
			// The success rate is scaled to a percentage and truncated to an int, so 0.666 prints
			// as 66%.
			stringToReturn += Integer.toString((int)(GetSuccessRate()*100.0f)) + "%\n\n";
			
			stringToReturn += "Test Results:\n";
			stringToReturn += Integer.toString(nPassedIterations) + "/" + Integer.toString(nPassedIterations + nFailedIterations) + " Tests Passed\n\n";
			stringToReturn += String.format("Average Throughput:\n%.2f Mbps\n\n", GetAvgThroughput() / (1024 * 1024));
			for (int i = 0; i < throughputs.size(); i++)
				stringToReturn += String.format("Iteration %d: %.2f Mbps\n", i+1, throughputs.get(i) / (1024 * 1024));
			stringToReturn += "\n";
			return stringToReturn;
		}		
	}
	
	//configuration data for the current test
	public UserExperienceEngine.HttpTestConfig mConfig; 
	public HttpTestResult result;

	HttpTest(Activity activity, UserExperienceEngine.HttpTestConfig config)
	{
		super(activity);
		mConfig = config;
		
		// Initializing result
		result = new HttpTestResult();
		// The config and this thread share the same result object, so later state changes are
		// visible through mConfig.testResult.
		mConfig.testResult = result;
		result.testName = mConfig.mHttpTestName;
		result.avgDownloadSpeedThresholdMbps = mConfig.mAvgThroughputMbps;
		result.url = mConfig.mUrl;
		// This is a percentage, compared with the success rate times 100 at the end of run().
		result.successRateThreshold = mConfig.mSuccessRate;
	}
	
	/**
	 * Rebuilds every row from the result, but only when the display is not marked dirty; any
	 * exception is logged so that a display problem does not end the test thread.
	 */
	public void UpdateTable(HttpTestResult result)
	{
		try
		{
			if (RunUxTestActivity.dirtyDisplay == false)
			{
				ClearAllRows();

				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("URL", result.url, false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				AddRow("Failure Reason", result.failReason, false, false);
				AddRow("Success Rate", Float.toString(result.GetSuccessRate()*100.0f) + "%", false, false);
				AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%",false , false);
				AddRow("Test Result", Integer.toString(result.nPassedIterations) + "/" + Integer.toString(result.GetNumIterations()) + " passed", false, false);
				AddRow("Avg Download Speed", String.format("%.2f Mbps", result.avgDownloadSpeedMbps), false, false);
				AddRow("Download Avg Speed Threshold", String.format("%.2f Mbps", result.avgDownloadSpeedThresholdMbps), false, false);

				String iterations = "";
				for (int i = 0; i < result.throughputs.size(); i++)
				{
					// Each iteration is labelled Pass when its Mbps is at least the threshold,
					// matching the counting rule used when rebuilding from storage.
					iterations += String.format("%s: %.2f Mbps", ((result.throughputs.get(i)/(1024*1024))>=(result.avgDownloadSpeedThresholdMbps) ? "Pass" : "Fail"), (result.throughputs.get(i) / (1024 * 1024)));
					iterations += "\n\n";
				}
				AddRow("Iterations", iterations, false, false);
			}
		}
		catch(Exception e)
		{
			Log.d("View Result", e.toString());
		}
	}
	
	public void run() 
	{
		
		LogInfo();
		
		result.SetRunning();
		
		HighlightTestblock(mConfig);
		
		// Placeholder rows are drawn before any download; UpdateTable fills them after each
		// measured iteration.
		if (RunUxTestActivity.dirtyDisplay == false)
		{
			ClearAllRows();
			
			AddRow(result.testName, result.GetStateString(), true, true);
			AddRow("URL", result.url, false, false);
			AddRow("Pass/Fail", "", true, true);
			AddRow("Failure Reason", result.failReason, false, false);
			AddRow("Success Rate", "", false, false);
			AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%",false , false);
			AddRow("Test Result", "", false, false);
			AddRow("Avg Download Speed", "", false, false);
			AddRow("Download Avg Speed Threshold", "", false, false);
			AddRow("Iterations", "", false, false);
		}
		
		// The number of iterations is fixed, so with five iterations each passing one adds 20% to
		// the success rate.
		final int maxIterations = 5; //number of times to run the test

		URL url;
		try
		{
			url = new URL(mConfig.mUrl);
		} 
		catch (MalformedURLException e)
		{
			// An invalid URL ends the run here, before the final pass or fail evaluation and
			// before the average speed is set.
			result.SetError();
			publishProgress("ERROR: HTTP URL is not valid!\n");
			return;
		}

		publishProgress("Starting HTTP Test...\n");
		for (int i = 0; i < maxIterations; i++)
		{
			InputStream input = null;
			HttpURLConnection connection = null;
			
			try 
			{
				// A skipped test ends here without a final pass/fail evaluation
				if (this.isInterrupted()) {
					result.SetSkipped();
					HighlightTestblock(mConfig);
					publishProgress("Skipping test!\n");
					return;
				}
				
				// A new connection is opened for each iteration, so no connection state carries
				// over between downloads.
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// expect HTTP 200 OK
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// A non-200 response marks the test failed and counts the iteration as neither
					// passed nor failed; the final evaluation is then skipped because the state is
					// FAIL, and the finally block still closes the connection.
					result.SetFail(String.format("HTTP response code: %d", connection.getResponseCode()));
					publishProgress(
							"Server returned code: " 
									+ Integer.toString(connection.getResponseCode()) + 
									"...\n"
							);
					continue;
				}

				// download the file
				input = connection.getInputStream();

				byte data[] = new byte[4096];
				long total = 0;
				long startTime = System.currentTimeMillis();
				int count;
				// Reads in 4096-byte chunks until the end of the stream or until one of the two
				// limits below.
				while ((count = input.read(data)) != -1)
				{
					total += count;

					// Stop the download once the max size is reached
					if (total > (mConfig.mMaxSizeMB * 1024 * 1024))
					{
						// The size limit is checked only after each chunk has been counted, so the
						// total can pass the cap by up to one chunk.
						publishProgress("Download max size reached, aborting download");
						break;
					}
					  // Stop the download once the max time has expired
					if (((System.currentTimeMillis() - startTime) / 1000) > mConfig.mMaxTimeSecs)
					{
						// Elapsed time is truncated to whole seconds before comparing, so with a
						// 5-second limit the download stops after 6000 ms.
						publishProgress("Max time reached, aborting download");
						break;
					}
				}
				long endTime = System.currentTimeMillis();
				// Whether the download was aborted or ran to the end, the length is the bytes
				// actually read.
				int fileLength = (int) total;
				
				//Disconnect from the server
				connection.disconnect();
				
				// The timing starts after the input stream is obtained, so the connection setup is
				// not included in the throughput.
				double difference = (double)(endTime - startTime);
				Log.d("HTTP", "File downloaded in " + Double.toString(difference) + "ms");
				
				result.times.add(difference);
				// This field is overwritten on each iteration and keeps only the last download's
				// length.
				result.fileLength = (long)fileLength;
				
				// Time calculations
				if (difference < 1000)
					publishProgress(Long.toString(fileLength) + " bytes downloaded in " + 
							String.format("%.2f",difference) + " milliseconds");
				else
					publishProgress(Long.toString(fileLength) + " bytes downloaded in " + 
							String.format("%.2f", difference / 1000.0) + " seconds");
				
				
				// Track statistics
				publishProgress("HTTP Download complete");
				float throughput = 0.0f;
				// Example: 1,048,576 bytes in 2000 ms is 524,288 B/s, times 8 gives 4,194,304
				// bit/s, or 4.00 Mbps. An empty download leaves 0, which is still recorded and
				// counted as a failed iteration.
				if (fileLength > 0)
				{
					throughput = (float)(((double)fileLength/(difference/1000.0)));
					throughput = throughput * 8; //(bits per second)
					
					publishProgress(String.format("%.2f Mbps\n", (float)(throughput/(1024*1024))));
				}
				
				result.throughputs.add(throughput);
				
				// An empty download fails even when the threshold is zero or less.
				if (((throughput/(1024*1024)) < mConfig.mAvgThroughputMbps) || (fileLength < 1))
					result.nFailedIterations++;
				else
					result.nPassedIterations++;
				
				UpdateTable(result);

				if (connection != null)
					connection.disconnect();
			} 
			catch (Exception e) 
			{
				// An exception marks the test as an error and the loop moves on to the next
				// iteration.
				result.SetError();
				publishProgress(e.getMessage());
				e.printStackTrace();
			} 
			finally
			{
				try 
				{
					if (input != null)
						input.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				if (connection != null)
					connection.disconnect();
			}
		}

		// For example, with 4 of 5 iterations passed the rate is 0.8, and 80 meets a threshold of
		// 80, so the test passes.
		if (result.GetState() != UxTestResult.TEST_STATES.FAIL)
		{
			if (result.GetSuccessRate()*100.0f >= mConfig.mSuccessRate)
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
		}
		
		// The average covers every recorded iteration, including zero-throughput ones, converted
		// to Mbps.
		result.avgDownloadSpeedMbps = result.GetAvgThroughput() / (1024 * 1024);
		
		// Display result
		publishProgress(result.toString());
		
		publishProgress(mConfig.toString());
		HighlightTestblock(mConfig);
		
	}
}
