/*
 * Stand-in for the ftp4j library, written for this project: a small replacement that covers only
 * what the project calls. It is not the original ftp4j code.
 */
package it.sauronsoftware.ftp4j;

/**
 * The server sent a reply that does not follow the FTP reply format.
 */
public class FTPIllegalReplyException extends Exception
{
	public FTPIllegalReplyException()
	{
		super();
	}

	public FTPIllegalReplyException(String message)
	{
		super(message);
	}
}
