/*
 * Turns raw scan values into display data: a frequency in MHz becomes a channel number or a band,
 * and a capabilities string becomes a security type.
 */
package com.privotix.android.devoa.util;

public class WiFiUtility {

    public enum WiFi_Security
    {
        OPEN, WEP, WPA, WPA_PSK, WPA_ENT, WPA2, WPA2_PSK, WPA2_ENT, ENCRYPTED, Multiple;
    }

    public enum WiFi_Band
    {
        Frq_2_4GHz, Frq_5GHz, Frq_2_4_5GHz;
    }

    public static final int MIN_SIGNAL_STRENGTH = -100;
    
    public static int getChannelfromFrequency(int freq)
    {
        int channel; 
        if(freq < 3000)
        {
            // 2484 MHz falls in this gap and maps to channel 14.
            if(freq > 2477 && freq < 2489)
            {
                channel = 14;
            }
            else if(freq < 2478)
            {
                // Example: 2412 gives (2412-2407)/5 = 1, and 2437 gives 6.
                channel = ((freq)-(2407))/5;
            }
            else
            {
                channel = 15 + ((freq)-(2512))/20;
            }
        }
        else
        {
            // Example: 5180 gives (5180-5000)/5 = 36.
            channel = (int) ((freq -5000)/5);
        }
        
        // Frequencies below 2412, such as 2400 giving -1, are clamped to 0.
        if( channel <= 0 )
            channel = 0;
        
        return channel;
    }

    public static WiFi_Security getSecurityFromCapabilities (String capabilities)
    {
        // This starting value is always overwritten below; a string with none of the tokens ends
        // as OPEN.
        WiFi_Security ret = WiFi_Security.WEP;

        // WPA2 is tested before WPA because "WPA2" also contains "WPA"; ENCRYPTED and Multiple are
        // never returned here.
        if(capabilities.contains("WPA2") && capabilities.contains("PSK"))
        {
            ret = WiFi_Security.WPA2_PSK;
        }
        else if(capabilities.contains("WPA2") && capabilities.contains("EAP"))
        {
            ret = WiFi_Security.WPA2_ENT;
        }
        else if (capabilities.contains("WPA2"))
        {
            ret = WiFi_Security.WPA2;
        }
        else if(capabilities.contains("WPA") && capabilities.contains("PSK"))
        {
            ret = WiFi_Security.WPA_PSK;
        }
        else if(capabilities.contains("WPA") && capabilities.contains("EAP"))
        {
            ret = WiFi_Security.WPA_ENT;
        }
        else if (capabilities.contains("WPA"))
        {
            ret = WiFi_Security.WPA;
        }
        else if (capabilities.contains("WEP"))
        {
            ret = WiFi_Security.WEP;
        }
        else
        {
            ret = WiFi_Security.OPEN;
        }

        return ret;
    }

    public static WiFi_Band getBandFromFrequency (int freq)
    {
        // Anything above 2484 MHz counts as 5 GHz; Frq_2_4_5GHz is never returned here.
        return freq <= 2484 ? WiFi_Band.Frq_2_4GHz : WiFi_Band.Frq_5GHz;
    }

}
