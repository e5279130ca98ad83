/*
 * An empty class with no fields or methods.
 */
package com.privotix.android.devoa.serialization;

public class GlobalSettingStorage {
}
