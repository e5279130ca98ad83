/*
 * Fixed integer codes for security types and frequency bands, plus two file-extension strings.
 */
package com.privotix.android.devoa.serialization;

public class Constants {
	
	/**
	 * These inner classes hold only compile-time constants, so values are read as
	 * Constants.SecurityType.WPA without any instance.
	 */
	public class SecurityType {
    	public static final int UNKNOWN = 0;
    	public static final int OPEN = 1; 
    	public static final int WEP = 2;
    	public static final int WPA = 3;
    	public static final int WPA_PSA = 4;
    	public static final int WPA_ENT = 5;
    	public static final int WPA2 = 6;
    	public static final int WPA2_PSA = 7;
	    public static final int WPA2_ENT = 8;
    	public static final int ENCRYPTED = 9;
	}
	
	public class Band {
		public static final int Band_NA = 0;
    	public static final int Band24G = 1; 
    	public static final int Band5G = 2;
    	public static final int Band_24G_5G = 3;
	}
	
	public static final String Ext_Finder_Profile = "AFP";
	public static final String Ext_Finder_Result = "AFR";
}
