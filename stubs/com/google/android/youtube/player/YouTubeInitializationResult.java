/*
 * STAND-IN for the YouTube Android Player API, written for this project: a small replacement that
 * lets the project's code compile and run. It is not the original library and plays no video.
 */
package com.google.android.youtube.player;

/**
 * Why a player could not be initialized. The stand-in player always initializes, and the project
 * never reads a value, so no reasons are listed.
 */
public enum YouTubeInitializationResult
{
}
