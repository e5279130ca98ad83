/*
 * Integer result codes for file delete and create operations; zero means success in both groups,
 * so a code only has meaning next to the operation that returned it.
 */
package com.privotix.android.devoa.util;

public class FileHandleStatus {
	// Delete file status
	public static final int delete_succeed = 0;
	public static final int delete_failed_readonly = 1;
	public static final int delete_failed_not_exist = 2;
	public static final int delete_failed_unknown = 3;
	
	// Create file status
	public static final int create_succeed = 0;
	public static final int create_failed_duplicate_name = 1;
	public static final int create_failed_invalid_name = 2;
        public static final int create_failed_no_external_storage = 3;

}
