/*
 * Collects one surveyed access point's identity, radio details, database row id, estimated
 * position and the sampling points it was seen at; spidStrongest starts at -1.
 */
package com.privotix.android.devoa.datastructure;

import java.util.ArrayList;
import java.util.List;

public class ApSurveyData {

	public String name;
	public String mac;
	public String ssid = "";
	public int channel = 0;
	public int freq = 0;
	public String Cap = "";
	
	public int dbRowId = 0;
	
	public float x = 0;
	public float y = 0;
	
	public boolean bLocationFound;
	public int spidStrongest = -1;
	public int maxSignal;

	public List<SamplingPoint> SamplingPointList = new ArrayList<SamplingPoint>();
	
}
