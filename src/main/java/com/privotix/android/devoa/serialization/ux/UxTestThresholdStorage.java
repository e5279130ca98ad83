package com.privotix.android.devoa.serialization.ux;

/** Container class for a single ux threshold. Reformats a threshold of the ux for storage. */
public class UxTestThresholdStorage
{
    public String Name;
    public String Value;

    /**
     * Package-private, so thresholds can be built only within this package.
     */
    UxTestThresholdStorage(String name, String value)
    {
        Name = name;
        Value = value;
    }
}
