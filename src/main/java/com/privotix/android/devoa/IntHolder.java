/*
 * Mutable box for one int, read and written through its public field.
 */
package com.privotix.android.devoa;

public class IntHolder {

	public int value;

}
