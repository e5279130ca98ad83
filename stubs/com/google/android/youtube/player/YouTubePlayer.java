/*
 * STAND-IN for the YouTube Android Player API, written for this project: a small replacement that
 * lets the project's code compile and run. It is not the original library and plays no video.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer
{
	public void setPlaybackEventListener(PlaybackEventListener listener);

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	// Loads the video and starts playing it.
	public void loadVideo(String videoId);

	// Stops playback and drops the listeners; the player is not used afterwards.
	public void release();

	/**
	 * Something that can hand out a player, such as YouTubePlayerFragment.
	 */
	public interface Provider
	{
		public void initialize(String developerKey, OnInitializedListener listener);
	}

	public interface OnInitializedListener
	{
		public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		public void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
	}

	public interface PlaybackEventListener
	{
		public void onPlaying();

		public void onPaused();

		public void onStopped();

		public void onBuffering(boolean isBuffering);

		public void onSeekTo(int newPositionMillis);
	}

	public interface PlayerStateChangeListener
	{
		public void onLoading();

		public void onLoaded(String videoId);

		public void onAdStarted();

		public void onVideoStarted();

		public void onVideoEnded();

		public void onError(ErrorReason reason);
	}

	public enum ErrorReason
	{
		UNKNOWN,
		INTERNAL_ERROR,
		UNEXPECTED_SERVICE_DISCONNECTION,
		USER_DECLINED_HIGH_BANDWIDTH,
		USER_DECLINED_RESTRICTED_CONTENT,
		PLAYER_VIEW_TOO_SMALL,
		NETWORK_ERROR,
		NOT_PLAYABLE,
		BLOCKED_FOR_APP,
		EMBEDDING_DISABLED
	}
}
