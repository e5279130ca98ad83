/*
 * Holds three app-wide switches, all true by default. It writes them through SerializationManager
 * to GlobalSetting.config in the directory that Utility.getDevoDirectoryExt returns.
 */
package com.privotix.android.devoa.datastructure;

import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import java.io.File;

public class GlobalSetting 
{
	public boolean isFeetChecked = true;
	public boolean isTutorialEnabled = true;
	public boolean isAutoEnableWifi = true;
	
	public void setIsFeetChecked(boolean isFeetChecked)
	{
		this.isFeetChecked = isFeetChecked;
	}
	public void setIsTutorialEnabled(boolean isTutoril)
	{
		this.isTutorialEnabled = isTutoril;
	}
	public void setIsAutoEnableWifi(boolean isAutoEnable)
	{
		this.isAutoEnableWifi = isAutoEnable;
	}
	
	/**
	 * Returns the serializer's success flag; the path is rebuilt on each call.
	 */
	public Boolean serializeGlobalSetting()
	{
		String path = Utility.getDevoDirectoryExt();
		String fileWithPath = path + File.separator + "GlobalSetting.config" ;
		return SerializationManager.SerializeGlobalSetting(fileWithPath, this);
	}
}
