/*
 * Runs a video-streaming check on a worker thread. It shows a media surface, waits on a shared
 * lock object, then prepares and plays the configured URL with a MediaPlayer. It waits again until
 * playback completes, the player errors, the surface is destroyed or the configured maximum
 * duration passes. The MediaPlayer and SurfaceHolder callbacks wake the worker by notifying that
 * same lock, and onInfo stamps buffering and lag events into the result. The worker then stops the
 * player, judges pass or fail against the interruption and startup-time thresholds, publishes the
 * result text and tears the player down; the nested result type can also be rebuilt from stored
 * key/value data.
 */
package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;

import java.io.IOException;
import java.util.ArrayList;

public class VideoTest extends RunTestThread
implements
SurfaceHolder.Callback,
MediaPlayer.OnPreparedListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener,
MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnInfoListener
{

	public UserExperienceEngine.VideoTestConfig mConfig;
	public RunUxTestActivity runActivity;
	public MediaPlayer mediaPlayer;
	public SurfaceHolder surfaceHolder;
	public SurfaceView mediaSurface;
	public boolean prepareHappened;
	public VideoTestResult result;

	/**
	 * Monitor shared by the worker thread and the player and surface callbacks. Each wait in run
	 * is capped at mMaxDurationSecs*1000 ms, so a notify that never comes ends the wait by timeout
	 * instead of blocking forever.
	 */
	public Object syncVideo;

	/**
	 * The result is linked into the config so that run, DetermineResult and onInfo all reach it
	 * through mConfig.testResult. The surface callback is registered here, before the surface is
	 * shown, so surfaceCreated can attach the display.
	 */
	VideoTest(Activity activity,UserExperienceEngine.VideoTestConfig config)
	{
		super(activity);
		mediaPlayer = new MediaPlayer();
		Log.d("THREAD_DEBUG", "videoTest CTOR");
		mConfig = config;
		syncVideo = new Object();
		result = new VideoTestResult();
		mConfig.testResult = result;
		runActivity = (RunUxTestActivity)activity;
		surfaceHolder = (runActivity.mediaSurface.getHolder());
		surfaceHolder.addCallback(this);
		result.url = mConfig.mUrl;
		result.testName = mConfig.mVideoTestConfigName;
	}

	@Override public void run()
	{

		LogInfo();
		
		mConfig.testResult.SetRunning();
		HighlightTestblock(mConfig);

		runActivity.ShowMediaSurface(true,syncVideo);
		// give the UI thread some time to truly fire up the media surface
		synchronized(syncVideo)
		{
			try {
				// The wait ends on a notify of syncVideo or at the cap; for example,
				// mMaxDurationSecs of 10 allows up to 10000 ms.
				syncVideo.wait(mConfig.mMaxDurationSecs*1000);
			} catch (InterruptedException e) {
				surfaceHolder.removeCallback(this);
				runActivity.ShowMediaSurface(false,null);
				mediaPlayer.reset();
				mediaPlayer.release();
				Log.d("MediaPlayer","Reset");
				e.printStackTrace();
				return;
			}
		} // end synchronized 
		publishProgress("Starting Video Test...\n");
		
		VideoTestResult result = (VideoTestResult) mConfig.testResult;
		// Emptying the event lists keeps events from an earlier run of the same result out of this
		// run's counts.
		result.unknownErrors.clear();
		result.videoTrackLagging.clear();
		result.bufferingStarts.clear();
		result.bufferingEnds.clear();
		try
		{
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			// The reset returns the player to the idle state, which setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(mConfig.mUrl);
			prepareHappened = false;
			// The prepare time is taken just before the synchronous prepare, so the measured
			// startup time covers both prepare and start.
			result.onPrepareStartTime = System.nanoTime();
			try {
				// onPrepared can notify during this call, but the worker is not waiting then, so
				// that notify has no effect on the later waits.
				mediaPlayer.prepare();
			} catch (IOException e) {
				surfaceHolder.removeCallback(this);
				result.SetFail("Could not prepare video source, please check the URL");
				HighlightTestblock(mConfig);
				runActivity.ShowMediaSurface(false,null);
				publishProgress(result.toString());
				mediaPlayer.reset();
				mediaPlayer.release();
				Log.d("MediaPlayer","Reset");
				return;
			}
		}
		catch(IllegalArgumentException e)
		{
			surfaceHolder.removeCallback(this);
			result.SetFail("Could not set video source, please check the URL");
			HighlightTestblock(mConfig);
			publishProgress(result.toString());
			runActivity.ShowMediaSurface(false,null);
			mediaPlayer.reset();
			mediaPlayer.release();
			Log.d("MediaPlayer","Reset");
			e.printStackTrace();
			return;
		}
		catch(SecurityException e)
		{
			surfaceHolder.removeCallback(this);
			result.SetFail("Could not set video source, please check the URL");
			HighlightTestblock(mConfig);
			publishProgress(result.toString());
			runActivity.ShowMediaSurface(false,null);
			mediaPlayer.reset();
			mediaPlayer.release();
			Log.d("MediaPlayer","Reset");
			e.printStackTrace();
			return;
		}
		catch(IllegalStateException e)
		{
			surfaceHolder.removeCallback(this);
			result.SetFail("Could not set video source, please check the URL");
			HighlightTestblock(mConfig);
			publishProgress(result.toString());
			runActivity.ShowMediaSurface(false,null);
			mediaPlayer.reset();
			mediaPlayer.release();
			Log.d("MediaPlayer","Reset");
			e.printStackTrace();
			return;
		}
		catch(IOException e)
		{
			surfaceHolder.removeCallback(this);
			result.SetFail("Could not set video source, please check the URL");
			HighlightTestblock(mConfig);
			publishProgress(result.toString());
			runActivity.ShowMediaSurface(false,null);
			mediaPlayer.reset();
			mediaPlayer.release();
			Log.d("MediaPlayer","Reset");
			e.printStackTrace();
			return;
		}

		Log.d("THREAD_DEBUG", "mediaPlayer.start");
		mediaPlayer.start();
		// A nonzero onStartReadyTime also stops onPrepared from notifying, so it cannot end the
		// playback wait early.
		result.onStartReadyTime = System.nanoTime();

		synchronized(syncVideo)
		{
			Log.d("THREAD_DEBUG", "Video test again waiting on syncVideo");
			try
			{
				// This wait ends on onCompletion, onError or surfaceDestroyed, or after the same
				// duration cap.
				final long lim = mConfig.mMaxDurationSecs*1000;
				syncVideo.wait(lim);
			} catch (InterruptedException e) {
				surfaceHolder.removeCallback(this);
				runActivity.ShowMediaSurface(false,null);
				mediaPlayer.reset();
				mediaPlayer.release();
				Log.d("MediaPlayer","Reset");
				e.printStackTrace();
				return;
			}
			Log.d("THREAD_DEBUG", "Video test again done waiting on syncVideo");
		}

		if(mediaPlayer.isPlaying() == false)
		{
			Log.d("Video", "Video is not playing");
		}
		else
		{
			Log.d("Video", "Video is playing");
		}
		
		mediaPlayer.stop();
		
		// DetermineResult also runs from onCompletion. Its verdict branch acts only while the
		// state is RUNNING; the stored measures are recomputed on every call.
		DetermineResult();
		
		publishProgress(result.toString());
		publishProgress(mConfig.toString());
		runActivity.ShowMediaSurface(false,null);
		mediaPlayer.reset();
		mediaPlayer.release();
		Log.d("MediaPlayer","Reset (end of test)");
		mediaPlayer.release();
		surfaceHolder.removeCallback(this);
		try
		{
			// Pauses three seconds after teardown before the thread ends. An interrupt here is
			// only logged.
			Thread.sleep(3000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Events from any other MediaPlayer instance are ignored.
		if(mp == mediaPlayer)
		{
			prepareHappened = true;
			Log.d("THREAD_DEBUG", "Mediaplayer onPrepared");
			synchronized (syncVideo)
			{
				Log.d("THREAD_DEBUG", "Notifying syncVideo");
				// Only notifies before playback has started, so the playback wait is not ended.
				if(result.onStartReadyTime == 0)
				{
					syncVideo.notify();
				}
				Log.d("THREAD_DEBUG", "done notifying syncvideo");
			}

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("THREAD_DEBUG", "Surface changed");


	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("THREAD_DEBUG", "surface created");
		// The holder from the callback replaces the stored one. An IllegalStateException from
		// setDisplay is logged and then ignored.
		surfaceHolder = holder;
		if(mediaPlayer != null)
		{
			try
			{
				mediaPlayer.setDisplay(surfaceHolder);
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			}

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("THREAD_DEBUG", "Surface destroyed");
		synchronized(syncVideo)
		{
			// Destroying the surface ends the worker's current wait, so the test finishes instead
			// of waiting out the cap.
			syncVideo.notify();
		}
	}
	
	/**
	 * Interruptions are the count of BUFFERING_START events. The interruption check runs first, so
	 * its reason wins; for example, with mInterruptions of 2, three buffering starts fail the test
	 * even when startup was fast. The startup time is compared in seconds with mStartupTime, and
	 * both checks use strict greater-than, so a value equal to its threshold still passes.
	 */
	public void DetermineResult()
	{
		VideoTestResult result = (VideoTestResult) mConfig.testResult;
		if(result.GetState() == UxTestResult.TEST_STATES.RUNNING)
		{
			if(result.bufferingStarts.size() > mConfig.mInterruptions)
			{
				result.SetFail("Number of interruptions exceeded threshold");
			}
			else if (result.GetStartupTime() > mConfig.mStartupTime)
			{
				result.SetFail("Start up time exceeded threshold");
			}
			else
			{
				result.SetPass();
			}
		}
		HighlightTestblock(mConfig);			
		// These copies are the values read back by the storage constructor.
		result.startupTimeSecs = result.GetStartupTime();
		result.freezeRate = result.GetFreezeRate();
		result.nInterruptions = result.bufferingStarts.size();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("THREAD_DEBUG", "OnCompletion mediaplayer");
		synchronized (syncVideo)
		{
			syncVideo.notify();
		}
		DetermineResult();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("THREAD_DEBUG", "OnError mediaPlayer");
		// Returning false makes MediaPlayer also call onCompletion after this error.
		mConfig.testResult.SetError();
		synchronized (syncVideo)
		{
			syncVideo.notify();
		}
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d("THREAD_DEBUG","onInfo MediaPlayer");
		VideoTestResult result = (VideoTestResult)mConfig.testResult;
		
        // Each code matched here appends a System.nanoTime stamp to its list. Any other code is
        // ignored, and returning false reports the info as unhandled.
        switch(what){
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
        	result.unknownErrors.add(System.nanoTime());
        	break;
        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
        	result.videoTrackLagging.add(System.nanoTime());
        	break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
        	result.bufferingStarts.add(System.nanoTime());
        	break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
        	result.bufferingEnds.add(System.nanoTime());
        	break;
        default:
        	break;
        }
		return false;
	}

	/**
	 * Holds the raw nanosecond timestamps of a run together with the summary numbers derived from
	 * them for display and storage.
	 */
	public static class VideoTestResult extends UxTestResult
	{
		public long onPrepareStartTime, onStartReadyTime;
		public ArrayList<Long> unknownErrors = new ArrayList<Long>();
		public ArrayList<Long> videoTrackLagging = new ArrayList<Long>();
		public ArrayList<Long> bufferingStarts = new ArrayList<Long>();
		public ArrayList<Long> bufferingEnds = new ArrayList<Long>();
		public String url;
		
		public float GetStartupTime()
		{
			// The nanosecond difference divided by 1e9 gives seconds; a prepare stamp of
			// 1000000000 and a start stamp of 3500000000 give 2.5 secs. A start stamp earlier than
			// the prepare stamp, such as an unset 0, would give a negative value, which is clamped
			// to 0.
			float startupTime = (float)((onStartReadyTime - onPrepareStartTime)/1e9);
			if(startupTime < 0)
			{
				startupTime = 0;
			}
			return startupTime;
		}
		
		public float GetFreezeRate()
		{
			return 0;
		}
		
		@Override public String toString()
		{
			String ret = super.toString();

			ret += String.format("Startup Time:\n%.2f secs\n\n", GetStartupTime());
			// In the format string, %% prints a literal percent sign after the value, which is
			// shown to two decimals.
			ret += String.format("Freeze Rate:\n%.2f%%\n\n", GetFreezeRate());
			ret += String.format("Interruptions:\n%d\n\n", bufferingStarts.size());
		
			return ret;
		}
		
		/**
		 * These fields are filled by DetermineResult during a run, or by the storage constructor
		 * when a result is reloaded.
		 */
		public int nInterruptions;
		public float startupTimeSecs;
		public float freezeRate;
		
		VideoTestResult() {}
		
		VideoTestResult(UxTestResultStorage dbResult)
		{
			// The stored status is the ordinal of TEST_STATES, so "0" maps to the first constant.
			// Non-numeric text throws NumberFormatException, and an out-of-range index throws
			// ArrayIndexOutOfBoundsException.
			this.state = TEST_STATES.values()[Integer.parseInt(dbResult.TestResultStatus)];
			// Parameters are read only for non-pending results; a pending result keeps the default
			// field values.
			if(state != TEST_STATES.PENDING)
			{
				testName = dbResult.GetTestResultParamValue("testName");
				url = dbResult.GetTestResultParamValue("url");
				nInterruptions = Integer.parseInt(dbResult.GetTestResultParamValue("nInterruptions"));
				startupTimeSecs = Float.parseFloat(dbResult.GetTestResultParamValue("startupTimeSecs"));
				freezeRate = Float.parseFloat(dbResult.GetTestResultParamValue("freezeRate"));
				failReason = dbResult.GetTestResultParamValue("failReason");
			}			
		}
	}
}
