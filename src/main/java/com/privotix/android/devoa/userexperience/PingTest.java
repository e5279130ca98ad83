/*
 * Runs a ping test on its own thread and holds its results, both for display and for results
 * restored from storage. The constructor links a new PingTestResult into the config. run then
 * resolves the host and pings it in five iterations, counting each as passed or failed and
 * refreshing the result table after each one. At the end it sets pass or fail by comparing the
 * success rate, as a percentage, with the configured threshold. The result object is shared by the
 * thread, the config and the table code: run writes its counters and summary list, and UpdateTable
 * and toString read them.
 */
package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.util.Log;

import com.privotix.android.devoa.serialization.ux.UxTestIterationStorage;
import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

// Class that encompasses logic to run a ping test and a class that holds
// the results of the ping test.  
public class PingTest extends RunTestThread {
    
	/**
	 * Supplies the host, test name, timeout and threshold; the constructor stores the result
	 * object back into it, so the config and this thread share one result.
	 */
	public UserExperienceEngine.PingTestConfig mConfig;
    public static class PingTestResult extends UxTestResult
    {
    	public String hostToPing;
    	public float avgRtt;
    	public float maxRtt;
    	public int timeOut;
    	public ArrayList<Ping.PingSummary> pingSummaries;
    	
    	PingTestResult()
    	{
    		super();
    		pingSummaries = new ArrayList<Ping.PingSummary>();
    	}
    	
    	public PingTestResult(UxTestResultStorage testResult)
    	{
    		super();
    		// TestResultStatus holds the enum ordinal as a string; a value outside the TEST_STATES
    		// range throws an index exception, and a non-number throws NumberFormatException.
    		this.state = TEST_STATES.values()[Integer.parseInt(testResult.TestResultStatus)];
    		this.pingSummaries = new ArrayList<Ping.PingSummary>();
    		
    		// A PENDING result keeps an empty summary list and default fields, since it has no
    		// stored parameters to read.
    		if (this.state != TEST_STATES.PENDING)
    		{
	    		for (UxTestIterationStorage iteration : testResult.Iterations)
	    		{
	    			// Only iterations named RTT, in any case, become summaries, and only their
	    			// rttAvg is restored.
	    			if (iteration.Name.equalsIgnoreCase("RTT"))
	    			{
	    				Ping.PingSummary s = new Ping.PingSummary();
	    				s.rttAvg = Float.parseFloat(iteration.Value);
	    				this.pingSummaries.add(s);
	    			}
	    		}
	    		
	    		this.nPassedIterations = Integer.parseInt(testResult.GetTestResultParamValue("SuccessCount"));
	    		int numOfTests = Integer.parseInt(testResult.GetTestResultParamValue("NumOfTests"));
	    		// Failures are derived rather than stored: NumOfTests 5 and SuccessCount 3 give 2
	    		// failed iterations.
	    		this.nFailedIterations = numOfTests - this.nPassedIterations;
	    		this.timeOut = Integer.parseInt(testResult.GetTestResultParamValue("timeOut"));
	    		this.testName = testResult.GetTestResultParamValue("testName");
	    		this.hostToPing = testResult.GetTestResultParamValue("hostToPing");
	    		this.avgRtt = Float.parseFloat(testResult.GetTestResultParamValue("avgRtt"));
	    		this.maxRtt = Float.parseFloat(testResult.GetTestResultParamValue("maxRtt"));
	    		this.successRateThreshold = Float.parseFloat(testResult.GetTestResultParamValue("successRateThreshold"));
    		}
    	}
    	
    	/**
    	 * Returns the mean of rttAvg over all summaries, or 0 when the list is null or empty; for
    	 * rttAvg values 10, 20 and 30 the sum 60 divided by 3 gives 20.
    	 */
    	public float GetAvgRtt()
    	{
    		float avg = 0.0f;
    		
    		if ((this.pingSummaries == null) || (this.pingSummaries.size() < 1))
    			return 0.0f;
    		
    		for (int i = 0; i < this.pingSummaries.size(); i++)
    		{
    			Ping.PingSummary summary = this.pingSummaries.get(i);
    			avg += summary.rttAvg;
    		}
    		
    		avg /= this.pingSummaries.size();
    		return avg;
    	}
    	
    	/**
    	 * Returns the largest rttMax among the summaries; because max starts at 0 the result is
    	 * never below 0, and a null or empty list also yields 0. For rttMax values 5, 12 and 8 it
    	 * returns 12.
    	 */
    	public float GetMaxRtt()
    	{
    		float max = 0.0f;
    		
    		if ((this.pingSummaries == null) || (this.pingSummaries.size() < 1))
    			return 0.0f;
    		
    		for (int i = 0; i < this.pingSummaries.size(); i++)
    		{
    			Ping.PingSummary summary = this.pingSummaries.get(i);
    			if (summary.rttMax > max)
    				max = summary.rttMax;
    		}
    		
    		return max;
    	}
    	
    	@Override
    	public String toString()
    	{
    		String str = super.toString();
    		
    		str += "Success Rate:\n";
    		// The rate is scaled to a percentage and truncated by the int cast, so 0.999 prints as
    		// 99%.
    		str += Integer.toString((int)(this.GetSuccessRate() * 100)) + "%\n\n";
    		str += "Test Results:\n";
    		str += Integer.toString(this.nPassedIterations) + "/" + Integer.toString(this.nPassedIterations + this.nFailedIterations) + " Tests Passed\n\n";
    		str += String.format("Avg RTT: %.2fms\n\n", this.GetAvgRtt());
    		str += String.format("Max RTT: %.2fms\n\n", this.GetMaxRtt());
    		for (int i = 0; i < this.pingSummaries.size(); i++)
    		{
    			Ping.PingSummary summary = this.pingSummaries.get(i);  
    			// Each iteration line prints that summary's rttMax, numbered from 1.
    			str += String.format("Iteration %d: %.2f\n", i + 1, summary.rttMax);
    		}
    		
    		str += "\n";
    		
    		return str;
    	}
    };
    
    public PingTestResult result;
    
	/**
	 * Fills the result with the name, threshold and timeout from the config before the thread
	 * starts, so UpdateTable and toString have these values even if run stops early.
	 */
	PingTest(Activity activity, UserExperienceEngine.PingTestConfig config)
	{
		super(activity);
		Log.d("THREAD_DEBUG", "Ping test CTOR");
		this.mConfig = config;
		this.result = new PingTestResult();
		this.result.pingSummaries = new ArrayList<Ping.PingSummary>();
		this.mConfig.testResult = result;
		this.result.testName = this.mConfig.mPingTestName;
		this.result.successRateThreshold = this.mConfig.mSuccessRate;
		this.result.timeOut = this.mConfig.mTimeoutMsecs;
	}

	/**
	 * Rebuilds the whole table from the result; it does nothing while
	 * RunUxTestActivity.dirtyDisplay is set, and any exception is only logged so a display problem
	 * cannot end the test thread.
	 */
	public void UpdateTable(PingTestResult result)
	{
		try
		{
			if (RunUxTestActivity.dirtyDisplay)
				return;
			
			ClearAllRows();
			
			AddRow(result.testName, result.GetStateString(), true, true);
			AddRow("Hostname", result.hostToPing, false, false);
			AddRow("Pass/Fail", result.GetStateString(), true, true);
			AddRow("Success Rate", String.format("%.1f%%",  result.GetSuccessRate() * 100), false, false);
			AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
			AddRow("Test Result", Integer.toString(result.nPassedIterations) + "/" + Integer.toString(result.GetNumIterations()) + " passed", false, false);
			// avgRtt and maxRtt are only assigned after the last iteration, so during the run
			// these rows show 0 until the final call.
			AddRow("Average RTT", String.format("%.2f ms", result.avgRtt), false, false);
			AddRow("Max RTT", Float.toString(result.maxRtt) + " ms", false, false);
			
			// Iterations
			String str = "";
			for (int i = 0; i < result.pingSummaries.size(); i++)
			{
				// An rttAvg of exactly 0 is shown as Timeout; otherwise the iteration passes when
				// below timeOut, so with timeOut 200 an rttAvg of 35.5 shows as Pass: 35.50 ms
				// (avg).
				if (result.pingSummaries.get(i).rttAvg != 0)
				{
					str += String.format("%s: %.2f ms (avg)", result.pingSummaries.get(i).rttAvg < result.timeOut ? "Pass" : "Fail", result.pingSummaries.get(i).rttAvg);
				}
				else
				{
					str += "Timeout";
				}
				str += "\n\n";
			}
			AddRow("Iterations", str, false, false);
		}
		catch (Exception e)
		{
			Log.d("View Result", e.toString());
		}
	}
	
	@Override
	public void run()
	{
		LogInfo();
		
		result.SetRunning();
		HighlightTestblock(mConfig);
		result.hostToPing = mConfig.mHostToPing;
		
    	// Placeholder rows are drawn first so the table has its layout while pings run;
    	// UpdateTable later replaces them.
    	if (RunUxTestActivity.dirtyDisplay == false)
    	{
	    	ClearAllRows();
			
			AddRow(result.testName, "Running", true, true);
			AddRow("Hostname", result.hostToPing, false, false);
			AddRow("Pass/Fail", "", true, true);
			AddRow("Success Rate", "", false, false);
			AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
			AddRow("Test Result", "", false, false);
			AddRow("Average RTT", "", false, false);
			AddRow("Max RTT", "", false, false);
			AddRow("Iterations", "", false, false);
			
    	}
		
    	try
    	{
	    	publishProgress("Starting Ping Test...\n");
	    	
	    	// See if we can resolve the host before starting the test - fail if no
	    	try
	    	{
	    		// The resolved address is discarded; the lookup only serves as the check, so an
	    		// unresolvable host ends the test before any summary is added.
	    		InetAddress.getByName(mConfig.mHostToPing);
	    	}
	    	catch (UnknownHostException e)
	    	{
	    		result.SetFail("Unable to resolve host " + mConfig.mHostToPing);
	    		publishProgress("Unable to resolve host " + mConfig.mHostToPing);
	    		publishProgress("*** Test FAILED ***\n");
	    		HighlightTestblock(mConfig);
	    		return;
	    	}
	    	
	    	// Do 5 ping counts
			for (int i = 1; i < 6; i++)
			{
				// Interrupting the thread skips the test; the check runs once per iteration, so an
				// interrupt is noticed only before the next ping starts.
				if (isInterrupted())
				{
					result.SetSkipped();
					HighlightTestblock(mConfig);
					publishProgress("Skipping test!\n");
					return;
				}
				
				Ping p = new Ping();
				publishProgress("\nIteration " + Integer.toString(i) + "\n");
				// Each summary is appended before it is judged, so failed iterations stay in the
				// list and count in GetAvgRtt and GetMaxRtt.
				Ping.PingSummary ps = p.DoPing(mConfig.mHostToPing, 4, 64);
				this.result.pingSummaries.add(ps);
				publishProgress(ps.toString());
				
				if ((ps.rttMax > this.mConfig.mTimeoutMsecs) || (ps.numPacketsRx == 0))	// Bad-OR - can have a timeout and some successful pings in there
					result.nFailedIterations++;
				else
					result.nPassedIterations++;
				
				UpdateTable(result);
			}
			
			// Summarize the ping results and decide pass/fail
			this.result.avgRtt = this.result.GetAvgRtt();
			this.result.maxRtt = this.result.GetMaxRtt();
			// The threshold is a percentage, so the rate is scaled by 100 before comparing;
			// equality counts as a pass.
			if ((this.result.GetSuccessRate() * 100) >= this.mConfig.mSuccessRate)
			{
				result.SetPass();
				publishProgress("*** Test PASSED ***\n");
				HighlightTestblock(mConfig);
			}
			else
			{
				result.SetFail();
				result.failReason =  "Not enough iterations passed";
				publishProgress("*** Test FAILED ***\n");
				HighlightTestblock(mConfig);
			}
			
			UpdateTable(result);
			publishProgress(result.toString());
			publishProgress(mConfig.toString());
    	}
    	catch (Exception e)
    	{
    		// Any exception during the test marks the result as an error, replacing whatever state
    		// it held, and no further table update is made.
    		result.SetError();
    	}
	}
}
