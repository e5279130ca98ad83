/*
 * Serializable heatmap filter choice made of a filter type plus an AP MAC, SSID or channel; it
 * starts as FILTER_NONE with none of these set.
 */
package com.privotix.android.devoa.datastructure;

import java.io.Serializable;

public class HeatmapFilterObj implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public enum FilterTypeEnum
	{
		FILTER_NONE, 
		FILTER_AP, 
		FILTER_SSID, 
		FILTER_CHANNEL
	};
	
	public String mFilterDisplay; 
	public String mApMacAddress=null; 
	public String mSsid=null; 
	public int mChannel=0;
	public FilterTypeEnum mFilterType=FilterTypeEnum.FILTER_NONE;
	
}
