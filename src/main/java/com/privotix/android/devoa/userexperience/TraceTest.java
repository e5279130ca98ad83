/*
 * Runs a route trace to a host on its own thread in two phases and holds the results. The first
 * phase sends single pings whose third DoPing argument rises from 1 to 30, collecting one summary
 * per hop in pingSummariesForTracePrep. It stops when a reply comes from the target host or
 * repeats the previous hop's host. The second phase pings each discovered hop host again within
 * the configured time budget and appends to pingSummaries, a list the result object shares, so
 * UpdateTable shows hops as they arrive. The test passes if it is still running after both phases,
 * and the last re-pinged hop gives the destination RTT.
 */
package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.util.Log;

import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;

import java.util.ArrayList;

// Class that encompasses logic to run a trace test and a class that holds
// the results of the trace test.  
public class TraceTest extends RunTestThread {
    // Class that holds the results of a trace test - state (pass/fail/skipped), ping summaries per hop, etc
    // Pass/Fail/etc comes from the super class (UxTestResult)
    public static class TraceTestResult extends UxTestResult
    {
    	public ArrayList<Ping.PingSummary> pingSummaries;		// Ping summaries, one for each hop
    	/**
    	 * Hop summaries from the discovery phase, including hops that returned no host;
    	 * pingSummaries holds the later re-pings.
    	 */
    	public ArrayList<Ping.PingSummary> pingSummariesForTracePrep;
    	public String hostName;
    	/**
    	 * Text that toString appends when there are no hop summaries.
    	 */
    	public String hopList;
    	public float destinationRtt;
    	
    	
    	TraceTestResult()
    	{
    		super();
    		this.pingSummaries = new ArrayList<Ping.PingSummary>();
    		this.pingSummariesForTracePrep = new ArrayList<Ping.PingSummary>();
    	}

		TraceTestResult(UxTestResultStorage testResult)
		{
			super();
			// Decodes the stored status string as a TEST_STATES ordinal; an out-of-range value
			// throws.
			this.state = TEST_STATES.values()[Integer.parseInt(testResult.TestResultStatus)];
			this.pingSummaries = new ArrayList<Ping.PingSummary>();
			
			if (this.state != TEST_STATES.PENDING)
			{
				this.hopList = testResult.GetTestResultParamValue("HopList");
				this.testName = testResult.GetTestResultParamValue("testName");
				this.hostName = testResult.GetTestResultParamValue("hostName");
				this.destinationRtt = Float.parseFloat(testResult.GetTestResultParamValue("destinationRtt"));
				
				String rttsStr = testResult.GetTestResultParamValue("rtts");
				String ipsStr = testResult.GetTestResultParamValue("ips");
				String hostsStr = testResult.GetTestResultParamValue("hosts");
				
				// rtts, ips and hosts are parallel comma lists indexed together, so ips and hosts
				// need at least as many entries as rtts. For rtts 12.5,30 two single-result
				// summaries are built, hop 1 with rtt 12.5 and hop 2 with rtt 30.
				String [] rtts = rttsStr.split(",");
				String [] ips = ipsStr.split(",");
				String [] hosts = hostsStr.split(",");
				
				// Splitting an empty string yields one empty element, so this check leaves the
				// list empty for a stored trace with no hops.
				if (rtts[0].isEmpty() == false)
				{
					for (int i = 0; i < rtts.length; i++)
					{
						Ping.PingSummary s = new Ping.PingSummary();
						PingResult result = new PingResult();
						
						s.mPingResults.add(result);
						
						// rtt, host and ip are restored. rttMax, which toString prints, is
						// set from rtt.
						result.rtt = Float.parseFloat(rtts[i]);
						s.rttMax = result.rtt;
						result.host = hosts[i];
						result.ipAddress = ips[i];
						
						this.pingSummaries.add(s);
					}
				}
			}
		}
    	
	
		@Override
		public String toString()
    	{
    		String str = super.toString();
    		
    		if ((this.pingSummaries != null) && (this.pingSummaries.size() > 0))
    		{
    			// The last summary is taken as the destination; if it holds no ping result, only
    			// the base text is returned.
    			Ping.PingSummary destination = this.pingSummaries.get(this.pingSummaries.size() - 1);
    			if (destination.mPingResults.size() > 0)
    			{
    				str += String.format("Destination RTT (%s): %.2fms\n\n", destination.mPingResults.get(0).host, destination.rttMax);
	    			str += "Route Hops:\n";
		    			
		    			for (int i = 0; i < this.pingSummaries.size(); i++)
		    			{
		    				Ping.PingSummary hop = this.pingSummaries.get(i);
		    				if (hop.mPingResults.size() == 0)
		    					str += String.format("Hop #%d\nTimeout/Failure\n\n", i+1);
		    				else
		    					str += String.format("Hop #%d\n(%s/%s):\n%.2fms\n\n", i+1, hop.mPingResults.get(0).host, hop.mPingResults.get(0).ipAddress, hop.rttMax);
		    			}
    			}
    		}
    		else
    		{
    			str += this.hopList;
    		}
    		
    		return str;
    	}
    }

	public UserExperienceEngine.TraceTestConfig mConfig;
	/**
	 * Filled during run and handed to the result at the start of the trace, so both refer to the
	 * same list objects.
	 */
	public ArrayList<Ping.PingSummary> pingSummaries;
	public ArrayList<Ping.PingSummary> pingSummariesForTracePrep;
	public TraceTestResult testResult;

	/**
	 * The result, its host and its name are set up before the thread starts, and the config is
	 * pointed back at the result.
	 */
	TraceTest(Activity activity, UserExperienceEngine.TraceTestConfig config)
	{
		super(activity);
		Log.d("THREAD_DEBUG", "Trace test CTOR");
		this.mConfig = config;
		this.pingSummaries = new ArrayList<Ping.PingSummary>();
		this.pingSummariesForTracePrep = new ArrayList<Ping.PingSummary>();
		this.testResult = new TraceTestResult();
		this.mConfig.testResult = this.testResult;
		testResult.hostName= config.mHostToTrace;
		testResult.testName = config.mTraceTestName;
	}
	
	/**
	 * Rebuilds the table from the result, skipping while dirtyDisplay is set and logging any
	 * exception instead of letting it end the thread.
	 */
	public void UpdateTable(TraceTestResult result)
	{
		try
		{
			if (RunUxTestActivity.dirtyDisplay)
				return;
			
			ClearAllRows();
			
			AddRow(result.testName, result.GetStateString(), true, true);
			AddRow("Hostname", result.hostName, false, false);
			AddRow("Pass/Fail", result.GetStateString(), true, true);
			AddRow("Destination RTT", Float.toString(result.destinationRtt), false, false);
			
			// Hops
			String str = "";
			if (result.pingSummaries != null)
			{
				for (int i = 0; i < result.pingSummaries.size(); i++)
				{
					if (result.pingSummaries.get(i).mPingResults.size() > 0)
					{
						str += String.format("%.2f ms: %s (%s)", result.pingSummaries.get(i).mPingResults.get(0).rtt, result.pingSummaries.get(i).mPingResults.get(0).host, result.pingSummaries.get(i).mPingResults.get(0).ipAddress);
						// An rtt of exactly 0 is treated as a timeout; the formatted line is still
						// shown, followed by the marker.
						if (result.pingSummaries.get(i).mPingResults.get(0).rtt == 0)
							str += " - Timeout";
					}
					else
					{
						str += "Invalid trace result";
					}
					str += "\n\n";
				}
				AddRow("Hops", str, false, false);
			}
		}
		catch (Exception e)
		{
			Log.d("View Result", e.toString());
		}
	}
	
	@Override
	public void run()
	{
			testResult.SetRunning();
			LogInfo();
			HighlightTestblock(mConfig);

	    	if (RunUxTestActivity.dirtyDisplay == false)
	    	{
		    	ClearAllRows();
				AddRow(testResult.testName, "Running", true, true);
				
				AddRow("Hostname", testResult.hostName, false, false);
				AddRow("Pass/Fail", "", true, true);
				AddRow("Destination RTT", "", false, false);
				AddRow("Hops", "", false, false);
				
	    	}
			
	    	try
	    	{
		    	publishProgress("Starting Trace Test...\n");
		    	testResult.SetRunning();
				
		    	// Sharing the lists rather than copying them lets UpdateTable and toString see
		    	// hops as they are appended below.
		    	testResult.pingSummaries = pingSummaries;
		    	testResult.pingSummariesForTracePrep = pingSummariesForTracePrep;

		    	// Discover the route hop by hop
		    	String lastHost=null;
		    	int i;
		    	// At most 30 hops are probed, and i is also passed as DoPing's third argument.
		    	for (i = 1; i < 31; i++)
				{  
					if (isInterrupted())
					{
						testResult.SetSkipped();	
						HighlightTestblock(mConfig);
						publishProgress("Skipping test!\n");
						return;
					}
					Log.d("TRACE", "Hop #" + Integer.toString(i + 1));
					
					Ping p = new Ping();
					
					// Each probe assumes at least one ping result; an empty list throws, and the
					// outer catch then marks the test as an error.
					Ping.PingSummary summary = p.DoPing(this.mConfig.mHostToTrace, 1, i);
					
					publishProgress(summary.toString());
					// Save the trace hop for the sake of checking it after the pings are finished
					if (summary.mPingResults.get(0).host != null)
					{
						// The hop that reached the target is the last one kept, so the list is never
						// empty when the first hop is already the target.
						if (summary.mPingResults.get(0).host.equalsIgnoreCase(mConfig.mHostToTrace))
						{
							this.pingSummariesForTracePrep.add(summary);
							break;
						}
						else if (summary.mPingResults.get(0).host.equalsIgnoreCase(lastHost))
						{
							Log.d("Trace", "Breaking out for repeat hostname");
							// A repeated host ends the probing without adding the repeated hop.
							break;
						}
					}
					// Hops with no host are kept too, so hop numbering in the second phase follows
					// the probe order.
					this.pingSummariesForTracePrep.add(summary);
					lastHost = summary.mPingResults.get(0).host;
				}
		    	
		    	// The time budget covers only the second phase, measured from here.
		    	long startTime = System.nanoTime();
		    	// Take that data and ping those hosts
		    	for (i = 0; i < pingSummariesForTracePrep.size(); i++)
		    	{
		    		if (isInterrupted())
					{
						testResult.SetSkipped();
						HighlightTestblock(mConfig);
						publishProgress("Skipping test!\n");
						return;
					}
		    		
		    		long elapsedTime = System.nanoTime() - startTime;
		    		// Nanoseconds are converted to seconds before comparing with mTimeoutSecs:
		    		// 12,300,000,000 ns is 12.3 s, which exceeds a limit of 10 and fails the test.
		    		// Setting fail here also keeps the later pass check from applying.
		    		if ((elapsedTime / 1000000000.0) > mConfig.mTimeoutSecs)
		    		{
		    			// We've timed out
		    			publishProgress("*** Timeout reached ***\n\n");
		    			testResult.SetFail("Timeout reached");
		    			HighlightTestblock(mConfig);
		    			break;
		    		}
		    		Log.d("TRACE", "Ping Hop #" + Integer.toString(i+1));
		    		Ping.PingSummary traceSummary = pingSummariesForTracePrep.get(i);
		    		
		    		PingResult traceResult = traceSummary.mPingResults.get(0);
		    		
		    		// Hops that returned no host are not re-pinged, so pingSummaries can be
		    		// shorter than the discovery list, and its indices need not match hop numbers.
		    		if (traceResult.host != null)
		    		{
		    			Ping p = new Ping();
		    			Ping.PingSummary pingSummary = p.DoPing(traceResult.host, 1, 64);
		    			this.pingSummaries.add(pingSummary);
		    		
		    			publishProgress("Hop #" + Integer.toString(i + 1) + "\n" +  pingSummary.toString());
		    		}
		    		else
		    		{
		    			
		    			publishProgress("Hop #" + Integer.toString(i + 1) + "\n*** Timeout ***\n");
		    		}

					UpdateTable(testResult);
		    		
		    	}
		    	// Only a result that is still running becomes a pass, so a timeout failure set
		    	// above is kept.
		    	if (testResult.GetState() == UxTestResult.TEST_STATES.RUNNING)
		    	{
		    		testResult.SetPass();
	    			publishProgress("*** Test passed ***\n\n");
		    	}
				HighlightTestblock(mConfig);
    			// The destination RTT is taken from the last hop's ping summary
    			if (pingSummaries.size() > 0)
    			{
    				// This is the last hop that was re-pinged, which is the target only if
    				// discovery reached it; with no re-pings, destinationRtt stays 0.
    				Ping.PingSummary destinationRTT = pingSummaries.get(pingSummaries.size() -1);
    				testResult.destinationRtt= destinationRTT.rttMax;
    			}
    			
		    	publishProgress(testResult.toString());
		    	publishProgress(mConfig.toString());
		    	
	    	}
	    	catch (Exception e)
	    	{
	    		Log.d("DEBUG", e.toString());
	    		testResult.SetError();
	    	}
	}
}
