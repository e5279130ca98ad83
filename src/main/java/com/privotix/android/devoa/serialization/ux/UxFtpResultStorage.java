/*
 * Flattens an FTP result into two lists. Iterations gets a flat run of six name/value entries per
 * iteration, and the result parameter list gets summary values and a comma-joined throughput
 * string. The status comes from the state's ordinal, and the entry is tagged type "5", "ftp".
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.FtpTest;

public class UxFtpResultStorage extends UxTestResultStorage{
    
    /**
     * For each of GetNumIterations() iterations, six entries are appended in order to the flat
     * Iterations list, so three iterations give 18 entries. times and throughputs must each hold
     * at least that many items, or get(i) throws. Result, WebExceptionStatus and ResultStringKey
     * are constants, and ActualLength repeats the single fileLength for every iteration.
     */
    public UxFtpResultStorage(FtpTest.FtpTestResult result){       

        //for the results we list all params regardless of whether they are used or not.    
        for (int i=0; i<result.GetNumIterations(); i++){
            //        <Iteration>
            //            <Result>0</Result>        
            Iterations.add(new UxTestIterationStorage("Result", "0"));
            //            <WebExceptionStatus>0</WebExceptionStatus>
            Iterations.add(new UxTestIterationStorage("WebExceptionStatus", "0"));        
            //            <ActualTime>0.0000012</ActualTime>
            Iterations.add(new UxTestIterationStorage("ActualTime", Double.toString(result.times.get(i).doubleValue())));
            //            <ActualLength>63104</ActualLength>
            Iterations.add(new UxTestIterationStorage("ActualLength",Long.toString(result.fileLength)));
            //            <Speed>10</Speed>
            Iterations.add(new UxTestIterationStorage("Speed", Float.toString(result.throughputs.get(i).floatValue())));
            //            <ResultStringKey>COMMON_SUCESS</ResultStringKey>
            Iterations.add(new UxTestIterationStorage("ResultStringKey", "COMMON_SUCESS"));
            //        </Iteration>

        }        
        TestResultParamList.add(new UxTestResultParamStorage("testName", result.testName));
        TestResultParamList.add(new UxTestResultParamStorage("successRateThreshold", Float.toString(result.successRateThreshold)));       
        TestResultParamList.add(new UxTestResultParamStorage("SuccessCount", Integer.toString(result.nPassedIterations)));
        TestResultParamList.add(new UxTestResultParamStorage("AvgThroughput", Float.toString(result.GetAvgThroughput())));
        TestResultParamList.add(new UxTestResultParamStorage("url", result.url ));
        TestResultParamList.add(new UxTestResultParamStorage("avgDownloadSpeedMbps", Float.toString(result.avgDownloadSpeedMbps)));
        TestResultParamList.add(new UxTestResultParamStorage("avgDownloadSpeedThresholdMbps", Float.toString(result.avgDownloadSpeedThresholdMbps)));
        TestResultParamList.add(new UxTestResultParamStorage("failReason", result.failReason));
        
        // Each throughput is followed by a comma, so [10.0, 8.5] gives "10.0,8.5," and an empty
        // list gives "".
        String throughputsString = "";
        for (int i = 0; i<result.throughputs.size(); i++){
        	throughputsString +=Float.toString(result.throughputs.get(i).floatValue()) + ","; 
        }

        TestResultParamList.add(new UxTestResultParamStorage("throughputs", throughputsString));
        
        
        // testName and successRateThreshold were already added above, so the list holds two
        // entries under each of these keys.
        TestResultParamList.add(new UxTestResultParamStorage("testName", result.testName));
        TestResultParamList.add(new UxTestResultParamStorage("successRateThreshold", Float.toString(result.successRateThreshold)));       
        
        
        // * State : Pass/Fail
        TestResultStatus = Integer.toString(result.GetState().ordinal());
        
        // Type "5" marks FTP results. Status is the enum position of GetState().
        this.TestResultType = "5";
        this.AndroidTestType = "ftp";
    }    
}
