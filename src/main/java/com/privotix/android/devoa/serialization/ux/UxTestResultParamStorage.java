package com.privotix.android.devoa.serialization.ux;

/** Container class for a single ux result parameters. Reformats a results parameters of the ux for storage. */
public class UxTestResultParamStorage
{
    public String Name;
    public String Value;

    public UxTestResultParamStorage(String name, String value)
    {
        Name = name;
        Value = value;
        // Null values become "", so every stored result parameter has a non-null Value.
        // GetTestResultParamValue returns null only when no name matches.
        if (Value == null)
        {
            Value = "";
        }
    }
}
