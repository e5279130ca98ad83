/*
 * Flattens a YouTube test result into the string name/value list inherited from the result storage
 * base class, plus a status code and a type code. Startup time, buffering count and freeze rate
 * come from the result's getters or list size. Seven further standard keys carry the literal "0",
 * and the raw result fields follow as extra entries.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.YoutubeTest;

public class UxYoutubeResultStorage extends UxTestResultStorage
{
	public UxYoutubeResultStorage(YoutubeTest.YoutubeTestResult result) 
	{
		TestResultParamList.add(new UxTestResultParamStorage("Preparing", Float.toString(result.GetStartupTime())));
		// The count is the size of the bufferingStarts list, so three recorded buffering starts
		// give "3".
		TestResultParamList.add(new UxTestResultParamStorage("BufferingCount", Integer.toString(result.bufferingStarts.size())));
		TestResultParamList.add(new UxTestResultParamStorage("BufferRatio", Float.toString(result.GetFreezeRate())));
		// These seven keys are always written as "0" whatever the result holds.
		TestResultParamList.add(new UxTestResultParamStorage("ActualPlayTimeRatio", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("BufferingTotal","0"));
		TestResultParamList.add(new UxTestResultParamStorage("PlayingTotal","0"));
		TestResultParamList.add(new UxTestResultParamStorage ("PlaybackTotal","0"));
		TestResultParamList.add(new UxTestResultParamStorage("Elapse","0"));
		TestResultParamList.add(new UxTestResultParamStorage("PlaybackQuality","0"));
		TestResultParamList.add(new UxTestResultParamStorage("ErrorMsgKey","0"));
		// Additional fields
		TestResultParamList.add(new UxTestResultParamStorage ("testName",result.testName));
		// Unlike the standard keys above, these copy the result's fields directly, so startup time
		// and freeze rate appear twice, once via the getters and once raw.
		TestResultParamList.add(new UxTestResultParamStorage ("url",result.url));
		TestResultParamList.add(new UxTestResultParamStorage ("nInterruptions",Integer.toString(result.nInterruptions)));
		TestResultParamList.add(new UxTestResultParamStorage ("startupTimeSecs",Float.toString(result.startupTimeSecs)));
		TestResultParamList.add(new UxTestResultParamStorage ("freezeRate",Float.toString(result.freezeRate)));
		TestResultParamList.add(new UxTestResultParamStorage ("failReason",result.failReason));
		
		// The status is the ordinal of the state enum, so reordering that enum's constants changes
		// the stored number.
		TestResultStatus = Integer.toString(result.GetState().ordinal());
		TestResultType = "8";
		AndroidTestType = "youtube";
	}
}
