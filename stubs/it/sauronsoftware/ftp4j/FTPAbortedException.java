/*
 * Stand-in for the ftp4j library, written for this project: a small replacement that covers only
 * what the project calls. It is not the original ftp4j code.
 */
package it.sauronsoftware.ftp4j;

/**
 * The data transfer was stopped by abortCurrentDataTransfer.
 */
public class FTPAbortedException extends Exception
{
	public FTPAbortedException()
	{
		super();
	}
}
