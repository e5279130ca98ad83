/*
 * Turns Wi-Fi scan values into on-screen text and icons: a security enum becomes a short label, a
 * signal level picks one of five signal drawables, and a band enum becomes a frequency label. Each
 * method is static and independent of the others.
 */
package com.privotix.android.devoa.util;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.util.WiFiUtility.WiFi_Band;
import com.privotix.android.devoa.util.WiFiUtility.WiFi_Security;

public class DisplayConversion {
    public static String GetDisplaySecurityString(WiFi_Security sec){
        String str = new String();
        // ENCRYPTED shares the "WEP" label and Multiple shows an ellipsis; any value without its
        // own case falls to "UNKNOWN".
        switch(sec){
        case OPEN: str="OPEN";                break;
        case WEP: str="WEP";                  break;
        case WPA: str="WPA";                  break;
        case WPA_PSK: str="WPA-PSK";          break;  
        case WPA_ENT: str="WPA-ENT";          break;
        case WPA2: str="WPA2";                break;
        case WPA2_PSK: str="WPA2-PSK";        break;
        case WPA2_ENT: str="WPA2-ENT";        break;
        case ENCRYPTED: str="WEP";            break;
        case Multiple: str="...";             break;
        default: str="UNKNOWN";               break;
        }
        return str;
    }
      
    public static int GetSignalImage(int Signal){
        int signalId = R.drawable.wifi_signal;
        // The first threshold the value is below wins: -80 is not below -90 but is below -75, so
        // it gets wifi_signal2, while -30 or higher keeps wifi_signal.
        if(Signal < -90)    signalId = R.drawable.wifi_signal1;
        else if(Signal < -75) signalId = R.drawable.wifi_signal2;
        else if(Signal < -55) signalId = R.drawable.wifi_signal3;
        else if(Signal < -30) signalId = R.drawable.wifi_signal4;
        else signalId = R.drawable.wifi_signal;

        return signalId;
    }
    
    public static String GetDisplayBand(WiFi_Band band){
        // A band with no case leaves the result null, so callers that display it must handle null.
        String str=null;
        switch (band)
        {
        case Frq_2_4GHz: str = "2.4GHz"; break;
        case Frq_5GHz: str = "5GHz"; break;
        case Frq_2_4_5GHz: str = "2.4/5GHz"; break;
        }
        
        return str;
    }
}
