package com.privotix.android.devoa.serialization.ux;

/** Container class for a single ux iteration result. Reformats a iteration of the ux for storage. */
public class UxTestIterationStorage
{
    public String Name;
    public String Value;

    /**
     * Value is kept as given, null included; no substitution with "".
     */
    public UxTestIterationStorage(String name, String value)
    {
        Name = name;
        Value = value;
    }
}
