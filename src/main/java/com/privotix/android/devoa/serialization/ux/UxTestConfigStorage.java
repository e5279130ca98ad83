package com.privotix.android.devoa.serialization.ux;

import java.util.ArrayList;

/** Container class for a single ux configuration. Reformats a configuration of the ux for storage. */
public class UxTestConfigStorage
{
    public String TestType;
    public String DisplayName;
    public String InDefault;
    public String TestCategory;
    public ArrayList<UxTestParamStorage> TestParams = new ArrayList<UxTestParamStorage>();
    public ArrayList<UxTestThresholdStorage> TestThresholds = new ArrayList<UxTestThresholdStorage>();
    /**
     * Holds the sequence number assigned by UxTestProfileStorage, as a decimal string.
     */
    public String _configID;

    // helpers
    /** Returns the Value for testparam "name" */
    public String GetTestParamValue(String name)
    {
        // Names match case-insensitively and the first match wins. Returns null when nothing
        // matches, including for a null name.
        String value = null;
        for (UxTestParamStorage param : TestParams)
        {
            if (param.Name.equalsIgnoreCase(name))
            {
                value = param.Value;
                break;
            }
        }

        return value;
    }

    /** Returns the Value for test threshold "name" */
    public String GetTestThresholdValue(String name)
    {
        // Same lookup as GetTestParamValue, over thresholds.
        String value = null;
        for (UxTestThresholdStorage threshold : TestThresholds)
        {
            if (threshold.Name.equalsIgnoreCase(name))
            {
                value = threshold.Value;
                break;
            }
        }

        return value;
    }
}
