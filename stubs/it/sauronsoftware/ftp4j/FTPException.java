/*
 * Stand-in for the ftp4j library, written for this project: a small replacement that covers only
 * what the project calls. It is not the original ftp4j code.
 */
package it.sauronsoftware.ftp4j;

/**
 * The server answered a command with a negative reply.
 */
public class FTPException extends Exception
{
	private int code;
	private String message;

	public FTPException(int code, String message)
	{
		super(message);
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public String toString()
	{
		return getClass().getName() + " [code=" + code + ", message= " + message + "]";
	}
}
