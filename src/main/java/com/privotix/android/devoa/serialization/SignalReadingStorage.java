/*
 * Holds one integer signal value with the time it was read, as a mutable pair whose constructor
 * sets both fields and whose accessors read or replace one each.
 */
package com.privotix.android.devoa.serialization;

/**
 * Storage class to store a timestamped signal reading.
 */

public class SignalReadingStorage {
    private long TimeStamp;
    private int Value;

    public SignalReadingStorage(long _timeStamp,int _value){
        TimeStamp = _timeStamp;
        Value = _value;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    public int getValue() {
        return Value;
    }

    public void setValue(int value) {
        Value = value;
    }
}
