/*
 * Stand-in for the ftp4j library, written for this project: a small replacement that covers only
 * what the project calls. It is not the original ftp4j code.
 */
package it.sauronsoftware.ftp4j;

/**
 * Receives the progress of a data transfer. All calls come from the thread doing the transfer.
 */
public interface FTPDataTransferListener
{
	public void started();

	// length is the number of bytes moved since the previous call
	public void transferred(int length);

	public void completed();

	public void aborted();

	public void failed();
}
