/*
 * Flattens an audio test result into name/value string pairs on the inherited result list, in a
 * fixed order. Measured values come from the result's getters and fields. A block of standard keys
 * is filled with constant zeros, and extra keys carry the test name, URL, interruptions, startup
 * time, freeze rate and fail reason. The constructor finishes by setting the pass/fail status and
 * the type codes that mark the entry as audio.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.AudioTest;

public class UxAudioResultStorage extends UxTestResultStorage {

	public UxAudioResultStorage(AudioTest.AudioTestResult result){

		//for the results we list all params regardless of whether they are used or not.
		
		TestResultParamList.add(new UxTestResultParamStorage("Preparing", Float.toString(result.GetStartupTime())));
		// The buffering count is the number of recorded buffering starts, so an empty collection
		// stores "0".
		TestResultParamList.add(new UxTestResultParamStorage("BufferingCount", Integer.toString(result.bufferingStarts.size())));
		TestResultParamList.add(new UxTestResultParamStorage("BufferRatio", Float.toString(result.GetFreezeRate())));
		//android supplied
		TestResultParamList.add(new UxTestResultParamStorage("onPrepareStartTime", Long.toString(result.onPrepareStartTime)));
		// Both timestamps are written as plain decimal longs, with no conversion or unit change.
		TestResultParamList.add(new UxTestResultParamStorage("onStartReadyTime", Long.toString(result.onStartReadyTime)));

		//--------------------------------------
		//below are params that are always stored as zero
		TestResultParamList.add(new UxTestResultParamStorage("ActualPlayTimeRatio", "0"));			
		TestResultParamList.add(new UxTestResultParamStorage("BufferingTotal", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("PlayingTotal", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("PlaybackTotal", "0"));			
		TestResultParamList.add(new UxTestResultParamStorage("Elapse", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("PlaybackQuality", "0"));		
		TestResultParamList.add(new UxTestResultParamStorage("ErrorMsgKey", "0"));
		
		// these are custom additions
		TestResultParamList.add(new UxTestResultParamStorage("testName", result.testName));
		TestResultParamList.add(new UxTestResultParamStorage("url", result.url ));
		
		// * Interruptions : number of discontinuities in stream 
		TestResultParamList.add(new UxTestResultParamStorage("nInterruptions", Integer.toString(result.nInterruptions)));					

		TestResultParamList.add(new UxTestResultParamStorage("startupTimeSecs", Float.toString(result.startupTimeSecs)));

		TestResultParamList.add(new UxTestResultParamStorage("freezeRate", Float.toString(result.freezeRate)));
		TestResultParamList.add(new UxTestResultParamStorage("failReason", result.failReason));				
		
		// * State : Pass/Fail
		TestResultStatus = Integer.toString(result.GetState().ordinal());		

		// Result type "6" and the name "audio" set this storage apart from its siblings, which use
		// "0" for connection, "1" for dns, "5" for ftp and "7" for browse. The status above is the
		// enum position of GetState(), so reordering that enum's constants changes the stored
		// numbers.
		this.TestResultType = "6";
		this.AndroidTestType = "audio";
		
	}
}
