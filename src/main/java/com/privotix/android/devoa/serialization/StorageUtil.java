package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.util.WiFiUtility.WiFi_Band;
import com.privotix.android.devoa.util.WiFiUtility.WiFi_Security;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper util class to serialization WiFi data structures.
 *
 */

public class StorageUtil {

    /**
     * Fetched once when the class is initialised; every AP query below reads through this
     * reference.
     */
    static private DevoWiFiDataSet mDevoTaskWiFiEnv = DevoAndroidApplication.GetWifiObj();

    /**
     * Stored form of the band: 2.4 GHz is 1, 5 GHz is 2, and any other band is 0.
     */
    public static int BandConverter(WiFi_Band band) {
        int ret = 0;
        switch(band) {
            case Frq_2_4GHz:
                ret = 1;
                break;

            case Frq_5GHz:
                ret = 2;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Reverse of BandConverter. Any value other than 1 or 2, including the 0 written for other
     * bands, loads as 2.4 GHz.
     */
    public static WiFi_Band BandConverterBack( int band ){
        WiFi_Band ret = WiFi_Band.Frq_2_4GHz;
        switch(band){
            case 1:
                ret = WiFi_Band.Frq_2_4GHz;
                break;
            case 2:
                ret = WiFi_Band.Frq_5GHz;
                break;
            default:
                break;
        }

        return ret;
    }


    /**
     * When save to file, we need to save this enum to a int.
     * @param security  the input WiFi Security enum.
     * @return a int to represents the Security type.
     */
    public static int SecurityConverter(WiFi_Security security){
        int ret = 0 ;
        switch(security){
            case OPEN:
                ret = 1 ;
                break;
            case WEP :
                ret = 2 ;
                break;
            case WPA :
                ret = 3 ;
                break;
            case WPA_PSK :
                ret = 4 ;
                break;
            case WPA_ENT :
                ret = 5 ;
                break;
            case WPA2 :
                ret = 6 ;
                break;
            case WPA2_PSK :
                ret = 7 ;
                break;
            case WPA2_ENT :
                ret = 8 ;
                break;
            case ENCRYPTED  :
                ret = 9 ;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * When Load from file, we need to change back from a int to the enum.
     * @param storage  the security type store in file.
     * @return enum of WiFi Security.
     */
    public static WiFi_Security SecurityConverterBack(int storage){
        // An unknown code, such as the 0 from SecurityConverter, returns WEP. The assert below
        // only fires when assertions are enabled.
        WiFi_Security ret = WiFi_Security.WEP;
        switch(storage){
            case 1:
                ret = WiFi_Security.OPEN;
                break;
            case 2:
                ret = WiFi_Security.WEP;
                break;
            case 3:
                ret = WiFi_Security.WPA;
                break;
            case 4:
                ret = WiFi_Security.WPA_PSK ;
                break;
            case 5:
                ret = WiFi_Security.WPA_ENT;
                break;
            case 6:
                ret = WiFi_Security.WPA2;
                break;
            case 7:
                ret = WiFi_Security.WPA2_PSK ;
                break;
            case 8:
                ret = WiFi_Security.WPA2_ENT;
                break;
            case 9:
                ret = WiFi_Security.ENCRYPTED;
                break;
            default:
                assert (false):"SecurityConverterBack";
        }
        return ret;
    }

    /**
     * Get all APs that's belong to certain SSID.
     * @param ssid the selected SSID.
     * @return a list of APs.
     */
    public static List<APStorage> GetApListBySSID(String ssid){
        // Always returns a new list, which is empty when the data set has no AP list or nothing
        // matches.
        List<APStorage> apList = new ArrayList<APStorage>();
        List<WiFiAP> wiFiApList = mDevoTaskWiFiEnv.GetAllAPList();

        if(wiFiApList!= null) {
            // The name "Unknown" selects APs whose SSID is empty, so they can be saved under that
            // label.
            if (ssid.equals("Unknown")) {
                for (int i = 0; i < wiFiApList.size(); i++) {
                    WiFiAP ap = wiFiApList.get(i);
                    if (ap.SSID.isEmpty()) {
                        APStorage storage = new APStorage(ap);
                        apList.add(storage);
                    }
                }
            } else {
                for (int i = 0; i < wiFiApList.size(); i++) {
                    WiFiAP ap = wiFiApList.get(i);
                    if (ap.SSID.equals(ssid)) {
                        APStorage storage = new APStorage(ap);
                        apList.add(storage);
                    }
                }
            }
        }

        return apList;
    }

    /**
     * Get all APs that's belong to certain Channel.
     * @param channelID the selected channel Id.
     * @return a list of APs.
     */
    public static List<APStorage> GetApListByChannel(int channelID){
        // Matches on the exact channel number. The result is empty when the data set has no AP
        // list.
        List<APStorage> apList = new ArrayList<APStorage>();
        List<WiFiAP> wiFiApList = mDevoTaskWiFiEnv.GetAllAPList();

        if(wiFiApList!= null){

            for(int i = 0; i< wiFiApList.size(); i++){
                WiFiAP ap = wiFiApList.get(i);
                if( ap.channel == channelID ){
                    APStorage storage = new APStorage(ap);
                    apList.add(storage);
                }
            }
        }

        return apList;
    }
}
