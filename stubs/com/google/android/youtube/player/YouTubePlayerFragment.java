/*
 * STAND-IN for the YouTube Android Player API, written for this project: a small replacement that
 * lets the project's code compile and run. It is not the original library: there is no video
 * service behind it. initialize() always succeeds, and the player only simulates a short playback
 * by calling its listeners on the main looper.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider
{
	// How long the simulated video plays before onVideoEnded.
	private static final long PLAY_DURATION_MILLIS = 5000;

	public YouTubePlayerFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// An empty area where the real player would draw the video.
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * Hands a new player to listener.onInitializationSuccess, posted to the main looper as the real
	 * service answers later too.
	 */
	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onInitializationSuccess(YouTubePlayerFragment.this, new StandInPlayer(), false);
			}
		});
	}

	private static class StandInPlayer implements YouTubePlayer
	{
		private final Handler handler = new Handler(Looper.getMainLooper());
		private PlaybackEventListener playbackEventListener;
		private PlayerStateChangeListener playerStateChangeListener;

		public void setPlaybackEventListener(PlaybackEventListener listener)
		{
			playbackEventListener = listener;
		}

		public void setPlayerStateChangeListener(PlayerStateChangeListener listener)
		{
			playerStateChangeListener = listener;
		}

		public void loadVideo(final String videoId)
		{
			// A new video replaces whatever was playing.
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable()
			{
				public void run()
				{
					if (playerStateChangeListener != null)
					{
						playerStateChangeListener.onLoading();
						playerStateChangeListener.onLoaded(videoId);
						playerStateChangeListener.onVideoStarted();
					}
					if (playbackEventListener != null)
					{
						playbackEventListener.onPlaying();
					}
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (playerStateChangeListener != null)
							{
								playerStateChangeListener.onVideoEnded();
							}
						}
					}, PLAY_DURATION_MILLIS);
				}
			});
		}

		public void release()
		{
			handler.removeCallbacksAndMessages(null);
			playbackEventListener = null;
			playerStateChangeListener = null;
		}
	}
}
