/*
 * Runs a timed YouTube playback test on a worker thread and grades it against the configured
 * startup-time and interruption limits. run shows the player and asks the UI thread to initialize
 * the player fragment. It then waits on syncVideo until an initialization callback notifies or the
 * time limit passes, loads the video, and waits again for the playback window. The listener
 * callbacks record buffering timestamps and errors into the shared YoutubeTestResult, which
 * DetermineResult turns into a pass or fail and the summary fields.
 * RunUxTestActivity.waitForYoutubeRelease is raised before playback and cleared on the UI thread
 * after the player is released.
 */
package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.util.Log;

import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.util.ArrayList;

public class YoutubeTest extends RunTestThread implements OnInitializedListener, 
                                                          PlaybackEventListener,
                                                          PlayerStateChangeListener 
{ 
    //Class for holding the result of the test.
	public static class YoutubeTestResult extends UxTestResult
	{          
		/**
		 * Summary value filled by DetermineResult or read back from storage; the stamp fields
		 * below are only the raw inputs.
		 */
		public float startupTimeSecs;
		public float freezeRate;
		public ArrayList<Long> unknownErrors = new ArrayList<Long>();
		public ArrayList<Long> videoTrackLagging = new ArrayList<Long>();
		/**
		 * One nanoTime stamp per buffering start reported by onBuffering; its size is the
		 * interruption count that DetermineResult checks.
		 */
		public ArrayList<Long> bufferingStarts = new ArrayList<Long>();
		public ArrayList<Long> bufferingEnds = new ArrayList<Long>();
		public int nInterruptions;
		public String url;
		/**
		 * Stamped just before the player is initialized; together with onStartReadyTime it gives
		 * the startup span.
		 */
		public long onPrepareStartTime;
		public long onStartReadyTime;
	
		public float GetStartupTime()
		{
			// Converts the nanosecond gap to seconds, e.g. 1,500,000,000 ns / 1E9 = 1.5 secs. It
			// measures initialization up to readiness, before loadVideo is called.
			float startupTime = (float)(((onStartReadyTime - onPrepareStartTime))/1E9);
			// A result whose ready stamp was never set (still 0) would give a negative span, so it
			// is clamped to zero.
			if(startupTime < 0)
			{
				startupTime = 0;
			}
			return startupTime;
		}
		
		public float GetFreezeRate()
		{			
			return 0f;
		}
		
		YoutubeTestResult()
	    {            
		}
		
		//Used when restoring a result from stored parameters.
		YoutubeTestResult(UxTestResultStorage result)
		{  
			// The stored status is the ordinal of the state enum, e.g. "2" selects
			// TEST_STATES.values()[2]; a non-numeric value throws NumberFormatException.
			state = TEST_STATES.values()[Integer.parseInt(result.TestResultStatus)];
			
			// A pending result has no measured values stored, so the parameter lookups and parses
			// are skipped for it.
			if(state != TEST_STATES.PENDING)
			{
				testName = result.GetTestResultParamValue("testName");
				url = result.GetTestResultParamValue("url");
				nInterruptions = Integer.parseInt(result.GetTestResultParamValue("nInterruptions"));
				startupTimeSecs = Float.parseFloat(result.GetTestResultParamValue("startupTimeSecs"));
				freezeRate = Float.parseFloat(result.GetTestResultParamValue("freezeRate"));
			    failReason = result.GetTestResultParamValue("failReason");				
			}
		}	
		
		//Text summary of the result.
		public String toString()
		{
			String ret = super.toString();				
			// Startup time and interruptions come from the summary fields, which DetermineResult
			// fills and a restored result reads from storage.
			ret += String.format("Startup Time:\n" 
				  + "%.2f secs\n\n", startupTimeSecs);
			ret += String.format("Freeze Rate:\n" 
			    + "%.2f" + "%%\n\n", GetFreezeRate());
			ret += String.format("Interruptions:\n"
					+ "%d\n\n", nInterruptions);
			return ret;
		}
	}
    
	/**
	 * Static and overwritten by every run, so all instances share the most recently extracted ID.
	 */
	public static String VIDEO_ID = "";
    public YoutubeTestResult result;   
    public YouTubePlayerFragment youtubeFragment;      
    public YouTubePlayer youtubePlayer;    
    public RunUxTestActivity runActivity;
    /**
     * Monitor shared by the worker thread in run and the player callbacks on the UI thread; the
     * callbacks notify it to end the first wait early.
     */
    public Object syncVideo;
    /**
     * Set by onInitializationSuccess before it notifies, so run can tell success apart from a
     * failure callback or a timeout.
     */
    public boolean prepareHappened;    
    public UserExperienceEngine.YoutubeTestConfig mConfig;
           
    YoutubeTest(Activity activity, UserExperienceEngine.YoutubeTestConfig config)
    { 
        super(activity);
        Log.d("THREAD_DEBUG", "youtubeTest CTOR");
    	mConfig = config;        
    	syncVideo = new Object();
    	result = new YoutubeTestResult();
        // Links the config to this result, so run and DetermineResult, which read
        // mConfig.testResult, work on the same object as the field.
        config.testResult = result;
    	runActivity = (RunUxTestActivity) activity;
    	    	
    	result.url = config.mUrl;
    	result.testName = config.mYoutubeTestConfigName;
    }      
    
    //Displays result of test on the table 
    public void UpdateTable(YoutubeTestResult result)
    {
    	// While the display is marked dirty the table is left untouched; any exception from the
    	// row calls is only logged.
    	if(!RunUxTestActivity.dirtyDisplay)
    	{
    		try
    		{
	    		ClearAllRows();
	    		
	    		//displays results
	    		AddRow(result.testName, result.GetStateString(), true, true);
	    		AddRow("URL", result.url, false, false);
	    		AddRow("Pass/Fail", result.GetStateString(), true, true);
	    		AddRow("Failure Reason", result.failReason, false, false);    	    	    	
	    		AddRow("Start-up Time", String.format("%.2f seconds", result.startupTimeSecs), 
	    				false, false);
	    		AddRow("Freeze Rate", String.format("%.2f", result.freezeRate), 
	    				false, false);
	    		AddRow("Interruptions", Integer.toString(result.nInterruptions), false, false);	    	   
    		}
    		catch(Exception e)
    		{        	  
    			Log.d("View Result",e.toString());
    		}
    	}        	      
    }

    public void run()
    {
    	LogInfo();
    	mConfig.testResult.SetRunning();
    	// Takes the last 11 characters of the URL as the video ID, e.g. a URL ending in
    	// "v=abcdefghijk" yields "abcdefghijk"; a URL shorter than 11 characters throws.
    	VIDEO_ID = mConfig.mUrl.substring(mConfig.mUrl.length() - 11);
    	Log.d("Youtube", VIDEO_ID);
    	HighlightTestblock(mConfig);   

        // Shows the table before playback with the initial values, written with Float.toString
        // rather than the two-decimal format UpdateTable uses.
        if(!RunUxTestActivity.dirtyDisplay)
        {
    		ClearAllRows();
    		
    		//displays results
    		AddRow(result.testName, result.GetStateString(), true, true);
    		AddRow("URL", result.url, false, false);
    		AddRow("Pass/Fail", result.GetStateString(), true, true);
    		AddRow("Failure Reason", result.failReason, false, false);    	    	    	
    		AddRow("Start-up Time", Float.toString(result.startupTimeSecs) + " seconds", 
    				false, false);
    		AddRow("Freeze Rate", Float.toString(result.freezeRate), 
    				false, false);
    		AddRow("Interruptions", Integer.toString(result.nInterruptions), false, false);	    	   
        }  
    	
    	runActivity.ShowYoutube(true);
    	// Raised here and cleared on the UI thread after the player is released, on each of the
    	// return paths below.
    	RunUxTestActivity.waitForYoutubeRelease = true;    	
        publishProgress("Starting Youtube Test...\n");
        
        YoutubeTestResult result = (YoutubeTestResult)mConfig.testResult;
        
        //Clearing old iterations for the test.           
        result.unknownErrors.clear();
        // Clears timestamps from an earlier iteration, so the interruption count covers only this
        // run.
        result.videoTrackLagging.clear();
        result.bufferingStarts.clear();
        result.bufferingEnds.clear();
        prepareHappened = false;

        result.onPrepareStartTime = System.nanoTime(); 
        
        youtubeFragment = RunUxTestActivity.youTubePlayerFragment;     
        
        //Initialize the player on the UI thread.
        runActivity.runOnUiThread(new Runnable() {
			public void run() {
		        // Initialization is asynchronous; one of the two initialization callbacks later
		        // reports back through syncVideo.
		        youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", YoutubeTest.this);
			}
        });
        
        // If the success callback already ran before this thread reached the lock, waiting would
        // only burn the full timeout, so it is skipped.
        if(!prepareHappened)
        {
	        synchronized(syncVideo)
	        {
	        	Log.d("THREAD_DEBUG", "Video test waiting on syncvideo");

	        	try 
	        	{
	        		// Bounded wait: after mMaxDurationSecs seconds it returns with no
	        		// notification, and prepareHappened is then still false.
	        		syncVideo.wait(mConfig.mMaxDurationSecs * 1000);
	        	} 
	        	catch (InterruptedException e) 
	        	{	        		
	        		e.printStackTrace();
	        		runActivity.ShowYoutube(false);	        		
	        		result.SetSkipped();
	        		runActivity.runOnUiThread(new Runnable() {
	        			public void run() {
	        				if(youtubePlayer != null)
	        					youtubePlayer.release();
	        				RunUxTestActivity.waitForYoutubeRelease = false;
	        			}
	        		});
	        		return;
	        	}	        	
	        	Log.d("THREAD_DEBUG", "video test done waiting on syncvideo");
	        	
	        	// Reached on a timeout or after onInitializationFailure, which also notifies but
	        	// leaves prepareHappened false.
	        	if(!prepareHappened)        
	        	{
	        		result.SetFail("Could not prepare video source, please check the URL");
	        		HighlightTestblock(mConfig);
	        		runActivity.ShowYoutube(false);
	        		runActivity.runOnUiThread(new Runnable() {
	        			public void run() {
	        				if(youtubePlayer != null)
	        					youtubePlayer.release();
	        				RunUxTestActivity.waitForYoutubeRelease = false;
	        			}
	        		});
		            publishProgress(result.toString());
	        		return;
	        	}
	        }            
        }
                
    	Log.d("THREAD_DEBUG", "mediaPlayer.start");
        // Stamped once the player is ready, so GetStartupTime covers initialization only.
        result.onStartReadyTime = System.nanoTime();                 
        
        runActivity.runOnUiThread(new Runnable() {
			public void run() {
	        	// Player calls are made on the UI thread, like the initialize call above.
	        	youtubePlayer.loadVideo(VIDEO_ID);
			}
		});        
	
        synchronized(syncVideo)
        {
        	Log.d("THREAD_DEBUG", "Video test again waiting on syncVideo");
                	
        	try 
        	{            		
        		// The only notify calls in this class are in the initialization callbacks, so this
        		// wait normally runs the full mMaxDurationSecs and serves as the playback window
        		// in which onBuffering records events.
        		syncVideo.wait(mConfig.mMaxDurationSecs * 1000);                  		
			} 
        	catch (InterruptedException e) 
			{				
        		runActivity.ShowYoutube(false);
				e.printStackTrace();
				runActivity.runOnUiThread(new Runnable() {
					public void run() {
						youtubePlayer.release();
						RunUxTestActivity.waitForYoutubeRelease = false;
					}
				});    
        		result.SetSkipped();
				return;
			}                    	
			
        	Log.d("THREAD_DEBUG", "Video test again done waiting on syncVideo");
        }    	    
                            
        runActivity.ShowYoutube(false);         
    	
    	// Grading happens only after the playback window, when the buffering lists are complete.
    	DetermineResult();
    	publishProgress(result.toString());
        publishProgress(mConfig.toString());
        UpdateTable(result);
        
		runActivity.runOnUiThread(new Runnable() {
			public void run() {
				youtubePlayer.release();
				RunUxTestActivity.waitForYoutubeRelease = false;
			}
		});                    	
   }
                  
   public void DetermineResult()
   {
       YoutubeTestResult result = (YoutubeTestResult)mConfig.testResult;
       // Only a result still RUNNING is graded, so an outcome set earlier by onError or another
       // path is kept. The checks run in order: interruptions first, then startup time.
       if(result.GetState() == UxTestResult.TEST_STATES.RUNNING)
       {
          //If number of interruptions are larger than max interruptions mark as fail.
          if (result.bufferingStarts.size() > mConfig.mInterruptions)
          {			
      	     result.SetFail("Number of interruptions exceeded threshold");
          }		
          else
          if (result.GetStartupTime() > mConfig.mStartupTime)
          {
      	     result.SetFail("Start up time exceeded threshold");
          }
          else
             result.SetPass();
	   }
       HighlightTestblock(mConfig);
       // The summary fields are filled for any state, so the table and toString show measured
       // values even for a failed result.
       result.startupTimeSecs = result.GetStartupTime();
       result.freezeRate = result.GetFreezeRate();
       result.nInterruptions = result.bufferingStarts.size();
   }  
		
   @Override
   public void onInitializationFailure(Provider provider,
		                               YouTubeInitializationResult initResult) 
   {
       result.SetFail("Could not initialize youtube player");
       // Keeps the flag false so the waiting thread takes its not-prepared branch once notified.
       prepareHappened = false;
	   synchronized(syncVideo)
	   {
		   syncVideo.notify();
	   }
	   Log.d("Youtube fail", "youtube fail");
   }

   @Override
   public void onInitializationSuccess(Provider api, YouTubePlayer player,
                                       boolean wasRestored)
   {
       // The test already ended without this player, so it is released at once.
       if(result.GetState() != UxTestResult.TEST_STATES.RUNNING)
       {
           player.release();
           return;
       }
       youtubePlayer = player;
       // Registers this object for the buffering and error callbacks that feed the result.
       youtubePlayer.setPlaybackEventListener(this);
       youtubePlayer.setPlayerStateChangeListener(this);
       // Set before notify so the waiting thread sees success when it checks the flag after
       // waking.
       prepareHappened = true;
       synchronized(syncVideo)
       {
           syncVideo.notify();
       }
   }

   @Override
   public void onAdStarted() {
   }

   @Override
   public void onLoaded(String videoId) {
   }

   @Override
   public void onLoading() {
   }

   @Override
   public void onVideoEnded() {
   }

   @Override
   public void onVideoStarted() {
   }	      
       
    
   @Override
   public void onBuffering(boolean isBuffering) {
	   // A true value marks the start of an interruption and false its end; each adds one nanoTime
	   // stamp to its list.
	   if (isBuffering)
		   result.bufferingStarts.add(System.nanoTime());
	   else
		   result.bufferingEnds.add(System.nanoTime());
   }

   @Override
   public void onPaused() {
   }

   @Override
   public void onPlaying() {
   }

   @Override
   public void onSeekTo(int newPositionMillis) {
   }

   @Override
   public void onStopped() 
   {
   }

   @Override
   public void onError(ErrorReason reason) 
   {
	   Log.d("Youtube Error", reason.toString());
	   // Maps each player error to a readable failure reason. Unlisted reasons fall to the default
	   // and get the same text as INTERNAL_ERROR.
	   switch(reason)
	   {
	   		case UNKNOWN:
	   			result.SetFail("YouTube: Unknown error");
	   			break;
	   		case INTERNAL_ERROR:
	   			result.SetFail("YouTube: Could not play video");
	   			break;
	   		case UNEXPECTED_SERVICE_DISCONNECTION:
	   			result.SetFail("YouTube: Unexpected service disconnection");
	   			break;
	   		case USER_DECLINED_HIGH_BANDWIDTH:
	   			result.SetFail("YouTube: User declined high bandwidth");
	   			break;
	   		case USER_DECLINED_RESTRICTED_CONTENT:
	   			result.SetFail("YouTube: Restricted content");
	   			break;
	   		case PLAYER_VIEW_TOO_SMALL:
	   			result.SetFail("YouTube: View too small");
	   			break;
	   		case NETWORK_ERROR:
	   			result.SetFail("YouTube: Network error");
	   			break;
	   		case NOT_PLAYABLE:
	   			result.SetFail("YouTube: Video not in playable state");
	   			break;	
	   		case BLOCKED_FOR_APP:
	   			result.SetFail("YouTube: Content owner blocked app");
	   			break;
	   		case EMBEDDING_DISABLED:
	   			result.SetFail("YouTube: Embedding not allowed");
	   			break;
	   		default:
	   			result.SetFail("YouTube: Could not play video");
	   }
   }
}
