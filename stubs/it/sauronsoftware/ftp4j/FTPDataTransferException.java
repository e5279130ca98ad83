/*
 * Stand-in for the ftp4j library, written for this project: a small replacement that covers only
 * what the project calls. It is not the original ftp4j code.
 */
package it.sauronsoftware.ftp4j;

/**
 * The data transfer failed part way (connection lost, read or write error).
 */
public class FTPDataTransferException extends Exception
{
	public FTPDataTransferException()
	{
		super();
	}

	public FTPDataTransferException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
