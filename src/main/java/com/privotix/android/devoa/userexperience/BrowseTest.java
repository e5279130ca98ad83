package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.util.Log;
import android.webkit.URLUtil;

import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;

import java.util.ArrayList;

/**
 * Loads mConfig.mUrl five times in the activity's web view, waiting on mConfig after each load. It
 * then grades each load time against mMaxTimeSecs and the share of passes against mSuccessRate.
 */
public class BrowseTest extends RunTestThread {
	
	public UserExperienceEngine.BrowseTestConfig mConfig;
	public BrowseTestResult result;
	public RunUxTestActivity runActivity;

	
	BrowseTest(Activity act, UserExperienceEngine.BrowseTestConfig config) {
		super(act);
		mConfig = config;
		result = new BrowseTestResult();
		mConfig.testResult = result;
		runActivity = (RunUxTestActivity) act;
		
		//modify the url scheme so the webview can load it properly
		if (mConfig.mUrl.contains("http://") || mConfig.mUrl.contains("https://")) {
			//already has correct scheme
		} else {
			mConfig.mUrl = "http://" + mConfig.mUrl;
			Log.d("Browse", "Url modified");
		}
		result.testName = mConfig.mBrowseTestConfigName;
		result.url = mConfig.mUrl;
		result.maxTimeThreshold = mConfig.mMaxTimeSecs;
		result.successRateThreshold = mConfig.mSuccessRate;
		
		
	}
	
	@Override
	public void run() {
		//Log the test runnning in the logcat, useful for debugging
		LogInfo();
		
		//Update the results and show this test to be running
		this.result.SetRunning();
		HighlightTestblock(mConfig);

		//true=show, false=hide
		runActivity.ShowWebView(true);
		
		publishProgress("Starting Browse Test...\n");
		
		boolean testingValidUrl = URLUtil.isValidUrl(mConfig.mUrl);
		
		if(testingValidUrl) {
		
			for(int i=0; i<5; i++) {
			
				runActivity.LoadUrlToWebView(mConfig);
								
				
				//Block until notified or the maximum load time has passed
				synchronized(mConfig) {
					try {
						// A threshold of 2.5 secs waits at most 2500 ms for each load.
						mConfig.wait((long) (mConfig.mMaxTimeSecs * 1000.0));
					} catch (InterruptedException e) {
						this.result.SetError();
						e.printStackTrace();
						
						//true=show, false=hide
						runActivity.ShowWebView(false);
						return;
					}
				}
			
			}
		
		} // if valid url
		Log.d("Browse Test", "Completed 5 iterations");
		//At this point, assume there were 5 page load requests sent
		//wait for the corresponding events.

		int waitCount = 0;
		int maxWait = 15;
		
		// This polls once a second, at most 15 times, for five start and five stop times. An
		// interrupted sleep still counts as one pass.
		while ((result.startTimes.size() < 5 || result.stopTimes.size() < 5) && waitCount < maxWait) {
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			waitCount++;
			Log.d("Browse Test", "Waiting for results");
		
		}
		
		//At this stage, we're done. Tell the runUxTest (main) activity we no longer
		//need the result webview.
		runActivity.ShowWebView(false);
		
		if(!testingValidUrl)
			this.result.SetFail("Invalid URL");
			
		//check to see if the test has already failed
		if (this.result.GetState() != UxTestResult.TEST_STATES.FAIL) {
			//Start computing results
			Long diff;
			// Start and stop times are paired by index, up to the shorter list. A negative
			// difference is skipped and counted in neither tally.
			for(int i=0; i<result.startTimes.size() && i<result.stopTimes.size(); i++) {
				diff = result.stopTimes.get(i)- result.startTimes.get(i);
				
				publishProgress("Loaded webpage in " + Float.toString( (float) (diff/1e9) ) + " seconds\n" );
				//nanoseconds to seconds
				if(diff >= 0) {
					this.result.loadTimesSeconds.add((float)(diff/1e9));
					// A load passes only if it is strictly under the limit. 3.0 secs against a
					// 3-second threshold fails.
					if(diff/1e9 < mConfig.mMaxTimeSecs && testingValidUrl)
						this.result.nPassedIterations++;
					else
						this.result.nFailedIterations++;
				}
			}
			
			// GetSuccessRate() is scaled by 100 to compare with mSuccessRate as a percentage. For
			// example, 0.8 against 80 passes.
			if(result.GetSuccessRate()*100 >= mConfig.mSuccessRate) {
				this.result.SetPass();
				publishProgress("Test Passed\n");
			} else {
				this.result.SetFail("Not enough iterations passed");
				publishProgress("Test Failed");
			}
		}
		
		// The average comes back in milliseconds and is stored in seconds. Loads of 1.2 and 1.8
		// secs give 1500 ms, stored as 1.5.
		this.result.avgDownloadTime = this.result.GetAverageLoadTimeMilliseconds()/1000.0f;
		publishProgress(result.toString());
		publishProgress(mConfig.toString());
		
		HighlightTestblock(mConfig);
	}
	
	public static class BrowseTestResult extends UxTestResult {

		public String url;
		public ArrayList<Long> startTimes;
		public ArrayList<Long> stopTimes;
		public ArrayList<Float> loadTimesSeconds;
		public float avgDownloadTime;
		public float maxTimeThreshold;
		
		BrowseTestResult() {
			super();
			startTimes = new ArrayList<Long>();
			stopTimes = new ArrayList<Long>();
			loadTimesSeconds = new ArrayList<Float>();
		}
		
		BrowseTestResult(UxTestResultStorage result) {
			// The ordinal rule is the same as for AudioTestResult. startTimes and stopTimes stay
			// null here.
			this.state = UxTestResult.TEST_STATES.values()[Integer.parseInt(result.TestResultStatus)];
			this.loadTimesSeconds = new ArrayList<Float>();
			if (state != TEST_STATES.PENDING) {
				this.nPassedIterations = Integer.parseInt(result.GetTestResultParamValue("nPassedIterations"));
				this.nFailedIterations = Integer.parseInt(result.GetTestResultParamValue("nFailedIterations"));
				String times = result.GetTestResultParamValue("loadTimesSeconds");
				String[] loadTimesStr = times.split(",");
				//The list has one value in it that is an empty string
				if (!loadTimesStr[0].isEmpty()) {
					for (int i=0;i<loadTimesStr.length;i++) {
						this.loadTimesSeconds.add(Float.parseFloat(loadTimesStr[i]));
					}
				}
				this.testName = result.GetTestResultParamValue("testName");
				this.url = result.GetTestResultParamValue("url");
				this.failReason = result.GetTestResultParamValue("failReason");
				this.avgDownloadTime = Float.parseFloat(result.GetTestResultParamValue("avgDownloadTime"));
				this.maxTimeThreshold = Float.parseFloat(result.GetTestResultParamValue("maxTimeThreshold"));
				this.successRateThreshold = Float.parseFloat(result.GetTestResultParamValue("successRateThreshold"));
			}
		}
		
		public Float GetAverageLoadTimeMilliseconds() {
			Float val = 0f;
			for(int i=0; i<loadTimesSeconds.size(); i++) {
				val += loadTimesSeconds.get(i);
			}
			// With no load times, the float division 0/0 yields NaN.
			return val/loadTimesSeconds.size() * 1000;
		}
		
		@Override
		public String toString() {
			String ret = super.toString();

			ret += "Success Rate:\n";
			ret += Integer.toString((int) (GetSuccessRate() * 100)) + "%\n\n";
			ret += "Test Results:\n";
			ret += Integer.toString(nPassedIterations) + "/"  
		             + Integer.toString(nPassedIterations + nFailedIterations) +  " Tests Passed\n\n";
			
			for(int i=0; i<loadTimesSeconds.size(); i++) {
				ret = ret + String.format("Iteration %d: %.2f seconds for load\n", (int) i+1, loadTimesSeconds.get(i));
			}

			//Add new line before writing additional info
			ret += "\n";
			
			return ret;
		}
	}
	
}
