/*
 * Builds the stored config for a connection test from a connection config. It sets fixed metadata,
 * then adds parameters that mix constants with config values: SSID, MAC, timeout, security type
 * and the hotspot flag turned into 1/0. The key is Base64-encoded through the static encrypt
 * helper before storage. The success-rate threshold is a constant, and the id is stored as text.
 */
package com.privotix.android.devoa.serialization.ux;

import android.util.Base64;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UxConnectionConfigStorage  extends UxTestConfigStorage {

	public UxConnectionConfigStorage(UserExperienceEngine.ConnectionTestConfig config, int id){		
		
		this.TestType = "Connection";
		this.DisplayName = config.mConnectionName;
		this.InDefault = "0";
		this.TestCategory = "Physical";

		// The AP name is always stored blank and the connection type as 0.
		TestParams.add(new UxTestParamStorage("APName", ""));
		TestParams.add(new UxTestParamStorage("ConnectionType", Integer.toString(0)));
		TestParams.add(new UxTestParamStorage("InHotSpot", Integer.toString(config.mHotspotAuthReqd?1:0))); //1 when hotspot authentication is required, else 0

		
        TestParams.add(new UxTestParamStorage("NumOfTests",Integer.toString(1)));
        TestParams.add(new UxTestParamStorage("SSID",config.mSSID)); //ssid the thing connects too, in any mode
        TestParams.add(new UxTestParamStorage("SelectedAPorSSID",Integer.toString((config.mMacAddress==null)?0:1))); // null = 0, non null = 1
        TestParams.add(new UxTestParamStorage("UseConnectionProfile",Integer.toString(0)));  
        TestParams.add(new UxTestParamStorage("APMac", config.mMacAddress));//NULL if unused, else non-null		
        TestParams.add(new UxTestParamStorage("APMedia",Integer.toString(0)));//Always 0
        TestParams.add(new UxTestParamStorage("Timeout",Integer.toString(config.timeOutSeconds))); 
        TestParams.add(new UxTestParamStorage("SecurityType",config.mSecurityType)); 
        // A null or empty key stores an empty Key entry. Otherwise the key is encoded, and if
        // encrypt throws any of its declared exceptions, the stack trace is printed and no Key
        // entry is added, so the parameter list ends up one entry shorter.
        if (config.key!=null && !config.key.isEmpty()){
	        	try {
					String encryptedKey = encrypt(config.key);
					TestParams.add(new UxTestParamStorage("Key", encryptedKey));
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
        }
        else TestParams.add(new UxTestParamStorage("Key", ""));
		
		// The success-rate threshold is fixed at 60 and does not come from the config.
		TestThresholds.add(new UxTestThresholdStorage("SuccessRate", Integer.toString(60)));

		_configID = Integer.toString(id);
	}
	
	
	/** Encodes the given text as URL-safe Base64; this is an encoding, not encryption. */
	public static String encrypt(String data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		// getBytes() uses the platform default charset. URL_SAFE uses '-' and '_' in place of '+'
		// and '/', keeps padding, and without NO_WRAP wraps long output and ends it with a
		// newline, so "abc" encodes to "YWJj" plus a newline. A null argument throws
		// NullPointerException.
		return new String(Base64.encode(data.getBytes(),Base64.URL_SAFE));
	}
	
	
}
