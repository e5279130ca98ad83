/*
 * One tooltip row's fields; isThroughput chooses throughput or signal for display.
 */
package com.privotix.android.devoa.survey;

public class ToolTipElement
{
	String SSID;
	String mac;
	int signal;
	int Channel;
	float throughput;
	Boolean isThroughput = false;

}
