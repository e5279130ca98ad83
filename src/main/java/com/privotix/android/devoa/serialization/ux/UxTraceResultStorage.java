/*
 * Converts a traceroute result into the generic storage form. It always writes a short iteration
 * header. It joins the per-hop data into three parallel comma-terminated strings. It then adds
 * summary fields, the state ordinal and a fixed type code. The hop data comes from pingSummaries,
 * and the resolved address comes from the last entry of pingSummariesForTracePrep.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.TraceTest;

/**
 * Container class for a single TraceTest ux iteration. Reformats a
 * result of the ux for storage.
 */
public class UxTraceResultStorage extends UxTestResultStorage {
	public UxTraceResultStorage(TraceTest.TraceTestResult traceTestResult)
	{
	 	
	 	// Unlike the HTTP and ping storage, the trace result writes one fixed set of iteration
	 	// entries, not one set per iteration.
	 	Iterations.add(new UxTestIterationStorage("Result","0"));
	 	String rtts="";
    	String ips="";
    	String hosts="";
    	 // These checks guard the lookup of the last prep summary's first ping result. If any step
    	 // is null or empty, no ResolvedIP entry is written.
    	 if(traceTestResult.pingSummariesForTracePrep!=null && traceTestResult.pingSummariesForTracePrep.size()>0 &&
    		 traceTestResult.pingSummariesForTracePrep.get(traceTestResult.pingSummariesForTracePrep.size()-1).mPingResults!=null
    		 && traceTestResult.pingSummariesForTracePrep.get(traceTestResult.pingSummariesForTracePrep.size()-1).mPingResults.size()>0)
    	 {
    		 // The key is ResolvedIP, while the ping result uses ResolvedIPs. Case-insensitive
    		 // lookup does not bridge that difference.
    		 Iterations.add(new UxTestIterationStorage("ResolvedIP",traceTestResult.pingSummariesForTracePrep.get(traceTestResult.pingSummariesForTracePrep.size()-1).mPingResults.get(0).ipAddress));//resolvedip
    	 }
	 	 Iterations.add(new UxTestIterationStorage("ResultStringKey","COMMON_SUCESS"));
	 	
	 	 // pingSummaries itself is not null-checked, so it must exist.
	 	 for(int j=0;j<traceTestResult.pingSummaries.size();j++)
	 	 {
	 		// Hops without ping results are skipped in all three strings together, which keeps
	 		// rtts, ips and hosts aligned. Hops averaging 1.5 and 3.0 give rtts "1.5,3.0,".
	 		if(traceTestResult.pingSummaries.get(j).mPingResults!=null && traceTestResult.pingSummaries.get(j).mPingResults.size()>0)
	 		{
	 			rtts+=Float.toString(traceTestResult.pingSummaries.get(j).rttAvg)+",";
	        	ips+=traceTestResult.pingSummaries.get(j).mPingResults.get(0).ipAddress+",";
	        	hosts+=traceTestResult.pingSummaries.get(j).mPingResults.get(0).host+",";
	 		}
	 	}
	 	TestResultParamList.add(new UxTestResultParamStorage("rtts", rtts));
    	TestResultParamList.add(new UxTestResultParamStorage("ips", ips));
    	TestResultParamList.add(new UxTestResultParamStorage("hosts", hosts));

    	TestResultParamList.add(new UxTestResultParamStorage("SuccessCount", Integer.toString(traceTestResult.nPassedIterations)));
    	TestResultParamList.add(new UxTestResultParamStorage("testName", traceTestResult.testName));
    	TestResultParamList.add(new UxTestResultParamStorage("hostName", traceTestResult.hostName));
    	// A null hopList is stored as "" by UxTestResultParamStorage.
    	TestResultParamList.add(new UxTestResultParamStorage("HopList", traceTestResult.hopList));
    	TestResultParamList.add(new UxTestResultParamStorage("destinationRtt", Float.toString( traceTestResult.destinationRtt)));
    	// The status is stored as an ordinal, so it depends on the order of the state enum.
    	TestResultStatus = Integer.toString(traceTestResult.GetState().ordinal());
    	TestResultType = "3";
        AndroidTestType = "trace";
    }
}
