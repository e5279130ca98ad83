/*
 * Pairs an x,y point with per-axis scale ratios that default to 1.
 */
package com.privotix.android.devoa.datastructure;

public class DimensionPoint {
	public float x = 0;
	public float y = 0;
	public float xScaleRatio = 1;
	public float yScaleRatio = 1;
}
