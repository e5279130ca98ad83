package com.privotix.android.devoa.serialization.ux;

/** Container class for a single ux parameter. Reformats a parameter of the ux for storage. */
public class UxTestParamStorage
{
    public String Name;
    public String Value;

    /**
     * Value is kept as given, null included; no substitution with "".
     */
    public UxTestParamStorage(String name, String value)
    {
        Name = name;
        Value = value;
    }
}
