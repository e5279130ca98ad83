/*
 * Runs one audio playback test on its own thread and grades it against the thresholds in its
 * config. The constructor ties a fresh result object to the config and registers for surface
 * events. run() shows the media surface and waits on syncAudio, then sets up and synchronously
 * prepares the player, timing the prepare, and starts playback. It then waits on syncAudio again
 * until a player callback, surface destruction or the timeout ends playback. After that it grades
 * the run, publishes the outcome and releases the player; onInfo records buffering and other
 * events as nanosecond timestamps in the shared result.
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

public class AudioTest extends RunTestThread implements SurfaceHolder.Callback, 
			  MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			  MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
	
	/**
	 * Created with the test; run() resets and releases it on each path that returns after the
	 * first wait.
	 */
	public MediaPlayer mediaPlayer = new MediaPlayer();
	public UserExperienceEngine.AudioTestConfig mConfig;
	/**
	 * Monitor shared by run() and the callbacks: onPrepared, onCompletion, onError and
	 * surfaceDestroyed notify it, and it is also handed to ShowMediaSurface.
	 */
	public Object syncAudio;
	public RunUxTestActivity runActivity;
	
	public SurfaceHolder surfaceHolder;
	public SurfaceView mediaSurface;
	public AudioTestResult result;
	/**
	 * Cleared just before prepare() and set only by onPrepared for this test's own player.
	 */
	public boolean prepareHappened;
	
	//The test needs the corresponding activity
	AudioTest(Activity act, UserExperienceEngine.AudioTestConfig config) {
		super(act);
		Log.d("THREAD_DEBUG", "AudioTest CTOR");
		mConfig = config;
		syncAudio = new Object();
		result = new AudioTestResult();
		// The config and this test share the same result object, so code that reads
		// mConfig.testResult sees what the callbacks record.
		mConfig.testResult = result;
		
		// The activity must be a RunUxTestActivity, otherwise this cast throws ClassCastException.
		runActivity = (RunUxTestActivity) act;
		
		surfaceHolder = runActivity.mediaSurface.getHolder();
		// Registering here lets surfaceCreated attach the player's display once the surface
		// exists.
		surfaceHolder.addCallback(this);
		
		result.url = mConfig.mUrl;
		result.testName = mConfig.mAudioTestConfigName;
	}
	
	@Override
	public void run() {
		//Log the test runnning in the logcat, useful for debugging
		LogInfo();
		
		//Update the results and show this test to be running
		mConfig.testResult.SetRunning();
		HighlightTestblock(mConfig);

		runActivity.ShowMediaSurface(true, syncAudio);
		// The wait ends on a notify or after mMaxDurationSecs seconds (for example 30 gives 30000
		// ms); a timeout does not stop the test.
		synchronized(syncAudio) {
			try {
				//Wait for the surface to be visible before continuing
				syncAudio.wait(mConfig.mMaxDurationSecs * 1000);
			} catch (InterruptedException e) {
				// On interruption the surface is hidden, the player is released and the callback
				// is removed before returning.
				runActivity.ShowMediaSurface(false, null);
				mediaPlayer.reset();
				mediaPlayer.release();
				surfaceHolder.removeCallback(this);
				Log.d("MediaPlayer", "Reset");
				
				e.printStackTrace();
				return;
			}
		}
		
		publishProgress("Starting Audio Test...\n");
	
		AudioTestResult result = (AudioTestResult) mConfig.testResult;
		// Clears earlier timestamps so the counts in DetermineResult cover only this playback.
		result.unknownErrors.clear();
		result.AudioTrackLagging.clear();
		result.bufferingStarts.clear();
		result.bufferingEnds.clear();
	    
		try {
			// reset() puts the player back in the Idle state, which setDataSource requires.
			mediaPlayer.reset();

			//Callbacks from the MediaPlayer
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			// sets the url or path to the pre-recorded file in the configuration
			mediaPlayer.setDataSource(mConfig.mUrl);

			// synchronous means that the prepare will not return to the caller
			// until it has completed all of its pending work and is ready to start 
			// playback or has encountered an error
			prepareHappened = false;
			// Taken before prepare() so the startup time covers both preparing and starting.
			result.onPrepareStartTime = System.nanoTime();
			try{
				mediaPlayer.prepare();
				
			} catch (IOException e) {
				// A source that cannot be prepared marks the test failed, with the reason shown to
				// the user.
				result.SetFail("Could not prepare audio source, please check the URL");
				HighlightTestblock(mConfig);
				runActivity.ShowMediaSurface(false, null);
				publishProgress(result.toString());
				mediaPlayer.reset();
				mediaPlayer.release();
				surfaceHolder.removeCallback(this);
				Log.d("MediaPlayer", "Reset");
				return;
			}
			
		} catch (IllegalArgumentException e) {
			runActivity.ShowMediaSurface(false, null);
			mediaPlayer.reset();
			mediaPlayer.release();
			surfaceHolder.removeCallback(this);

			Log.d("MediaPlayer", "Reset");
			
			e.printStackTrace();
			return;
		
		} catch (SecurityException e) {
			runActivity.ShowMediaSurface(false, null);
			mediaPlayer.reset();
			mediaPlayer.release();
			surfaceHolder.removeCallback(this);
			Log.d("MediaPlayer", "Reset");
			e.printStackTrace();
			return;
		
		} catch (IllegalStateException e) {
			runActivity.ShowMediaSurface(false, null);
			mediaPlayer.reset();
			mediaPlayer.release();
			surfaceHolder.removeCallback(this);
			Log.d("MediaPlayer", "Reset");
			e.printStackTrace();
			return;
		
		} catch (IOException e) {
			runActivity.ShowMediaSurface(false, null);
			mediaPlayer.reset();
			mediaPlayer.release();
			surfaceHolder.removeCallback(this);
			Log.d("MediaPlayer", "Reset");
			e.printStackTrace();
			return;
		
		}
		
		Log.d("THREAD_DEBUG", "mediaPlayer.start");
		mediaPlayer.start();
		// Once this is nonzero, onPrepared stops notifying, so the playback wait below cannot be
		// cut short by it.
		result.onStartReadyTime = System.nanoTime();
		
		if (!mediaPlayer.isPlaying()) {
			Log.d("Audio", "Audio is not playing");
		} else {
			Log.d("Audio", "Audio is playing");
		}

		//Audio is playing, let the test run until the timeout or completion of stream
		synchronized(syncAudio) {
			Log.d("THREAD_DEBUG", "Audio test again waiting on syncAudio");
			try {
				// Ended by onCompletion, by onError, by surfaceDestroyed or by the timeout,
				// whichever comes first.
				syncAudio.wait(mConfig.mMaxDurationSecs * 1000);
			} catch (InterruptedException e) {
				runActivity.ShowMediaSurface(false, null);
				mediaPlayer.reset();
				mediaPlayer.release();
				surfaceHolder.removeCallback(this);
				Log.d("MediaPlayer", "Reset");
				e.printStackTrace();
				return;
			}	
			Log.d("THREAD_DEBUG", "Audio test again done waiting on syncAudio");
		}
		
		Log.d("Audio", String.format("Location %d", mediaPlayer.getCurrentPosition()));
		mediaPlayer.stop();
		// If onCompletion already graded the run, the state is no longer RUNNING, so this call
		// only refreshes the stored figures.
		DetermineResult();
		publishProgress(result.toString());
		publishProgress(mConfig.toString());
		
		runActivity.ShowMediaSurface(false, null);
		mediaPlayer.reset();
		mediaPlayer.release();
		Log.d("MediaPlayer", "Reset (end of test)");
	
		surfaceHolder.removeCallback(this);

		try {
			// Keeps the thread alive for 3 s after cleanup before it returns.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void onPrepared(MediaPlayer mp) {
		// Ignores callbacks that come from any other player.
		if (mp == mediaPlayer) {
			prepareHappened = true;
			Log.d("THREAD_DEBUG", "Mediaplayer onPrepared");
			synchronized(syncAudio) {
				Log.d("THREAD_DEBUG", "Notifying syncAudio");
				// Only notifies before playback has started, so the playback wait is not ended.
				if (result.onStartReadyTime == 0) {
					syncAudio.notify();
				}
				Log.d("THREAD_DEBUG", "done notifying syncAudio");
				
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("THREAD_DEBUG", "Surface changed");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("THREAD_DEBUG", "surface created");
		// Keeps the newest holder; setDisplay throws IllegalStateException on a player in the
		// wrong state, and that is only logged.
		surfaceHolder = holder;
		try {
			mediaPlayer.setDisplay(surfaceHolder);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("THREAD_DEBUG", "Surface destroyed");
		//In case test is cancelled while it is waiting for the surface
		synchronized(syncAudio) {
			// Wakes run() from whichever wait it is in, so a hidden surface does not leave it
			// blocked until the timeout.
			syncAudio.notify();
		}
	}
	
    public void DetermineResult() {
		//TODO: what do we use as thresholds of goodness?
    	AudioTestResult result = (AudioTestResult) mConfig.testResult;
    	// Grades only a run still in RUNNING, so an error set by onError is kept. Interruptions
    	// are checked first: with a threshold of 2, three buffering starts fail the run even when
    	// startup was fast.
    	if (result.GetState() == UxTestResult.TEST_STATES.RUNNING) {
			if (result.bufferingStarts.size() > mConfig.mInterruptions) {
				result.SetFail("Number of interruptions exceeded threshold");
			} else if (result.GetStartupTime() > mConfig.mStartupTime) {
				result.SetFail("Start up time exceeded threshold");
			} else {
				result.SetPass();
			}
    	}
		HighlightTestblock(mConfig);
		
		// Copies the computed figures into plain fields so they can be shown and stored without
		// the raw timestamps.
		result.startupTimeSecs = result.GetStartupTime();
		result.freezeRate = result.GetFreezeRate();
		result.nInterruptions = result.bufferingStarts.size();
	}
	
	public void onCompletion(MediaPlayer mp) {
		Log.d("THREAD_DEBUG", "OnCompletion mediaplayer");
		synchronized(syncAudio) {
			syncAudio.notify();
		}	
		// Runs on the player's callback thread, independently of run(), which also grades after
		// its wait.
		DetermineResult();
	}
	
	/**
	 * Callback called by MediaPlayer when an error occurs.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("THREAD_DEBUG", "OnError mediaPlayer");
		mConfig.testResult.SetError();
		synchronized(syncAudio) {
			syncAudio.notify();
		}
		// Returning false makes MediaPlayer also call onCompletion, which grades the run.
		return false;
	}

	/**
	 * Callback called by MediaPlayer when there is information about the 
	 * playback.
	 */
	public boolean onInfo(MediaPlayer arg0, int what, int argEx) {
		Log.d("THREAD_DEBUG", "onInfo MediaPlayer");
		AudioTestResult result = (AudioTestResult) mConfig.testResult;
		switch(what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// Each buffering start counts as one interruption in DetermineResult and toString.
				result.bufferingStarts.add(System.nanoTime());
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				result.bufferingEnds.add(System.nanoTime());
				break;
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				result.unknownErrors.add(System.nanoTime());
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				result.AudioTrackLagging.add(System.nanoTime());
				break;
			default:
				break;
		}
		//Return false after processing each message
		return false;
	}
	
	/**
	 * Callback called by MediaPlayer when the video size changes.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d("AUDIO", String.format("onVideoSizeChanged called %d, %d", width, height));
	}
	
	/**
	 * Holds either live timestamps from a test run or the summary values restored from storage.
	 */
	public static class AudioTestResult extends UxTestResult {
		public String url;
		public float startupTimeSecs;
		public float freezeRate;
		public int nInterruptions;
		public ArrayList<Long> unknownErrors;
		public ArrayList<Long> AudioTrackLagging;
		public ArrayList<Long> bufferingStarts;
		public ArrayList<Long> bufferingEnds;

		public long onPrepareStartTime;
		public long onStartReadyTime;

		public float GetFreezeRate() {
			return 0;
		}

		public float GetStartupTime() {
			//nanoseconds to seconds
			float startupTime = (float) ((this.onStartReadyTime - this.onPrepareStartTime) / 1E09);
			if (startupTime < 0) {
				startupTime = 0;
			}
			return startupTime;
		}
		
		AudioTestResult() {
			super();
			unknownErrors = new ArrayList<Long>();
			AudioTrackLagging = new ArrayList<Long>();
			bufferingStarts = new ArrayList<Long>();
			bufferingEnds = new ArrayList<Long>();
		}
		
		public AudioTestResult(UxTestResultStorage result) {
			// The stored status is the ordinal of TEST_STATES. The event lists stay null here, and
			// the summary fields are read only for non-pending results.
			this.state = UxTestResult.TEST_STATES.values()[Integer.parseInt(result.TestResultStatus)];

			if (state != TEST_STATES.PENDING) {
				this.testName = result.GetTestResultParamValue("testName");
				this.url = result.GetTestResultParamValue("url");
				this.nInterruptions = Integer.parseInt(result.GetTestResultParamValue("nInterruptions"));
				this.startupTimeSecs = Float.parseFloat(result.GetTestResultParamValue("startupTimeSecs"));
				this.freezeRate = Float.parseFloat(result.GetTestResultParamValue("freezeRate"));
				this.failReason = result.GetTestResultParamValue("failReason");
			}
		}
		
		@Override
		public String toString() {
			String ret = super.toString();
			
			// Live results compute startup from their timestamps, while restored ones, whose
			// onStartReadyTime stays 0, use the stored value.
			ret += String.format("Startup Time:\n%.2f secs\n\n", onStartReadyTime != 0 ? GetStartupTime() : startupTimeSecs);
			ret += String.format("Freeze Rate:\n%.2f%%\n\n", GetFreezeRate());
			// Restored results have no buffering list, so they fall back to the stored
			// interruption count.
			if (bufferingStarts != null && bufferingStarts.size() > 0) {
				ret += String.format("Interruptions:\n%d\n\n", bufferingStarts.size());
			} else {
				ret += String.format("Interruptions:\n%d\n\n", nInterruptions);
			}

			return ret;
		}
	}
}
