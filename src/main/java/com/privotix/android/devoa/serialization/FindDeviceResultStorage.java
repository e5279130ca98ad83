/*
 * Holds the outcome of one device search: the AP's MAC address, whether it was found, SSID,
 * channel and signal, with a getter for each.
 */
package com.privotix.android.devoa.serialization;

public class FindDeviceResultStorage {
	private String SSID = null;
	/**
	 * A boxed Boolean, so a null passed to the constructor is kept and returned as null by
	 * GetFoundResult.
	 */
	private Boolean IsFound = false;
	private String MacAddressString = null;
	private String Name = null;
	private int Channel = 0;
	private int ChannelExt = 0;
	private int Signal = 0;
	/**
	 * Name, ChannelExt, DeviceType, DeviceMediaType and Coordinator keep their initial values,
	 * because no method here assigns them.
	 */
	private int DeviceType = 1;
	private int DeviceMediaType = 0;
	private int[] Coordinator;
	
	public FindDeviceResultStorage(String APMacAddress, Boolean found, String ssid, int channel, int signal)
	{
		MacAddressString = APMacAddress;
		IsFound = found;
		SSID = ssid;
		Channel = channel;
		Signal = signal;
	}
	
	public String GetFindDeviceMacAddress()
	{
		return MacAddressString;
	}
	
	public Boolean GetFoundResult()
	{
		return IsFound;
	}
	
	public String GetFindDeviceSSID()
	{
		return SSID;
	}
	
	public int GetFindDeviceChannel()
	{
		return Channel;
	}
	
	public int GetFindDeviceSignal()
	{
		return Signal;
	}
	
	public void FillFindDeviceTaskInfo(String APMacAddress, Boolean IsFound)
	{
		String mac = this.MacAddressString;
		Boolean isFound = this.IsFound;
	}
}
