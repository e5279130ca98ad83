/*
 * Flattens a connection test result into string name/value pairs. It stores the connection time,
 * SSID, hotspot flag, thresholds, signal strength, addresses, fail reason and test name. Optional
 * entries are added only when DHCP or Wi-Fi info objects are present, and a fixed block reports
 * success codes. The status comes from the result state's ordinal, and the entry is tagged type
 * "0", "connection".
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.ConnectionTest;

public class UxConnectionResultStorage extends UxTestResultStorage {

	public UxConnectionResultStorage(ConnectionTest.ConnectionTestResult result){
		// * ConnectionMilliseconds : total connection time
		TestResultParamList.add(new UxTestResultParamStorage("ConnectionMilliseconds",Long.toString(result.totalConnectionTimeMs)));
		/*Also needed are*/
		TestResultParamList.add(new UxTestResultParamStorage("ssidAp", result.ssidAp));
		// The boolean hotspot flag is stored as "1" or "0".
		TestResultParamList.add(new UxTestResultParamStorage("hotspot", result.hotspot?"1":"0"));
		TestResultParamList.add(new UxTestResultParamStorage("connectionTimeThreshold", Integer.toString(result.connectionTimeThreshold)));
		TestResultParamList.add(new UxTestResultParamStorage("apSignalStrength", Integer.toString(result.apSignalStrength)));		
		TestResultParamList.add(new UxTestResultParamStorage("dhcpAddress", result.dhcpAddress));
		TestResultParamList.add(new UxTestResultParamStorage("gatewayAddress", result.gatewayAddress));
		TestResultParamList.add(new UxTestResultParamStorage("failReason", result.failReason ));
		TestResultParamList.add(new UxTestResultParamStorage("testName", result.testName ));
	
		// These DHCP entries appear only when dhcpInfo is non-null, so the number and positions of
		// later entries vary. Gateway and IP address are written as the raw int values held by
		// DhcpInfo, not dotted text.
		if ((result.dhcpInfo)!=null){
			
			TestResultParamList.add(new UxTestResultParamStorage("GatewayIPaddress","" + ( result.dhcpInfo.gateway) ));
			TestResultParamList.add(new UxTestResultParamStorage("IPaddress","" +( result.dhcpInfo.ipAddress) ));
			TestResultParamList.add(new UxTestResultParamStorage("dhcpInfoString", result.dhcpInfo.toString()));
		}	
		
		//--------------------------------------
		//below are params with fixed values
		TestResultParamList.add(new UxTestResultParamStorage("NotificationReason", ""));				
		TestResultParamList.add(new UxTestResultParamStorage("ReasonStringKey", "COMMON_SUCESS"));
		TestResultParamList.add(new UxTestResultParamStorage("Result", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("ReturnValueCode", "0"));
		// Signal takes the RSSI from wifiInfo only when that object exists. Without it, both
		// Signal and wifiInfoString are absent.
		if ((result.wifiInfo)!=null){
			TestResultParamList.add(new UxTestResultParamStorage("Signal", Integer.toString(result.wifiInfo.getRssi())));
			TestResultParamList.add(new UxTestResultParamStorage("wifiInfoString", result.wifiInfo.toString()));
		}
		

		// * State : Pass/Fail
		TestResultStatus = Integer.toString(result.GetState().ordinal());				
		
		// Type "0" marks connection results. Status is the enum position of GetState().
		this.TestResultType = "0";
		this.AndroidTestType = "connection";
		
	}
}
