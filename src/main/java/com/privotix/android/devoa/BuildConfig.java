package com.privotix.android.devoa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
