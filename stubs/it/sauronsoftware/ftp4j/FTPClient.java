/*
 * Stand-in for the ftp4j library, written for this project: a small replacement that covers only
 * what the project calls. It is not the original ftp4j code. The FTP work is done by the commons-net
 * FTP client underneath.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient
{
	private static final int BUFFER_SIZE = 64 * 1024;

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private boolean authenticated = false;

	// abortCurrentDataTransfer runs on another thread, so these are only touched under abortLock.
	private final Object abortLock = new Object();
	private InputStream dataStream = null;
	private boolean aborted = false;
	private boolean sendAbortCommand = false;

	public FTPClient()
	{
	}

	/**
	 * Connects to host on the default FTP port (21) and returns the lines of the welcome message.
	 */
	public String[] connect(String host) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
	{
		if (ftp.isConnected())
		{
			throw new IllegalStateException("Client already connected to " + ftp.getRemoteAddress());
		}
		authenticated = false;
		try
		{
			ftp.connect(host);
		}
		catch (MalformedServerReplyException e)
		{
			disconnectQuietly();
			throw new FTPIllegalReplyException(e.getMessage());
		}
		catch (IOException e)
		{
			disconnectQuietly();
			throw e;
		}
		int code = ftp.getReplyCode();
		if (!FTPReply.isPositiveCompletion(code))
		{
			String message = replyMessage();
			disconnectQuietly();
			throw new FTPException(code, message);
		}
		return ftp.getReplyStrings();
	}

	public void login(String username, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
	{
		if (!ftp.isConnected())
		{
			throw new IllegalStateException("Client not connected");
		}
		authenticated = false;
		boolean loggedIn;
		try
		{
			loggedIn = ftp.login(username, password);
		}
		catch (MalformedServerReplyException e)
		{
			throw new FTPIllegalReplyException(e.getMessage());
		}
		if (!loggedIn)
		{
			throw new FTPException(ftp.getReplyCode(), replyMessage());
		}
		authenticated = true;
	}

	public boolean isConnected()
	{
		return ftp.isConnected();
	}

	/**
	 * Closes the control connection, first sending QUIT when sendQuitCommand is set.
	 */
	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
	{
		if (!ftp.isConnected())
		{
			throw new IllegalStateException("Client not connected");
		}
		authenticated = false;
		try
		{
			if (sendQuitCommand)
			{
				ftp.logout();
			}
		}
		finally
		{
			ftp.disconnect();
		}
	}

	/**
	 * Downloads remoteFileName into localFile (passive mode, binary type), reporting each chunk to
	 * the listener. Blocks until the transfer completes, fails or is aborted.
	 */
	public void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IllegalStateException, FileNotFoundException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException
	{
		if (!ftp.isConnected())
		{
			throw new IllegalStateException("Client not connected");
		}
		if (!authenticated)
		{
			throw new IllegalStateException("Client not authenticated");
		}
		OutputStream out = new FileOutputStream(localFile);
		try
		{
			transfer(remoteFileName, out, listener);
		}
		catch (MalformedServerReplyException e)
		{
			throw new FTPIllegalReplyException(e.getMessage());
		}
		finally
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Stops the transfer running in download() by closing its data connection. With
	 * sendAbortCommand the ABOR command is also sent once the transfer has stopped. Does nothing
	 * when no transfer is running.
	 */
	public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException, FTPIllegalReplyException
	{
		synchronized (abortLock)
		{
			if (dataStream == null || aborted)
			{
				return;
			}
			aborted = true;
			this.sendAbortCommand = sendAbortCommand;
			// Closing the stream closes the data socket, which ends the blocked read in download().
			dataStream.close();
		}
	}

	private void transfer(String remoteFileName, OutputStream out, FTPDataTransferListener listener) throws IOException, FTPException, FTPDataTransferException, FTPAbortedException
	{
		ftp.enterLocalPassiveMode();
		if (!ftp.setFileType(FTP.BINARY_FILE_TYPE))
		{
			throw new FTPException(ftp.getReplyCode(), replyMessage());
		}
		InputStream in = ftp.retrieveFileStream(remoteFileName);
		if (in == null)
		{
			// PASV or RETR was refused
			throw new FTPException(ftp.getReplyCode(), replyMessage());
		}
		synchronized (abortLock)
		{
			dataStream = in;
			aborted = false;
			sendAbortCommand = false;
		}
		listener.started();

		IOException failure = null;
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
				listener.transferred(n);
			}
		}
		catch (IOException e)
		{
			failure = e;
		}

		boolean wasAborted;
		boolean abortCommand;
		synchronized (abortLock)
		{
			dataStream = null;
			wasAborted = aborted;
			abortCommand = sendAbortCommand;
			aborted = false;
		}
		try
		{
			in.close();
		}
		catch (IOException e)
		{
		}

		if (wasAborted || failure != null)
		{
			// The server still sends a final reply for the broken transfer; it is read so the
			// control connection stays in step for the next command.
			try
			{
				ftp.completePendingCommand();
				if (wasAborted && abortCommand)
				{
					ftp.abort();
				}
			}
			catch (IOException e)
			{
			}
			if (wasAborted)
			{
				listener.aborted();
				throw new FTPAbortedException();
			}
			listener.failed();
			throw new FTPDataTransferException("Data transfer failed: " + failure, failure);
		}

		if (!ftp.completePendingCommand())
		{
			listener.failed();
			throw new FTPException(ftp.getReplyCode(), replyMessage());
		}
		listener.completed();
	}

	// The text of the last reply, without the reply code in front of each line.
	private String replyMessage()
	{
		String message = "";
		String[] lines = ftp.getReplyStrings();
		if (lines == null)
		{
			return message;
		}
		for (String line : lines)
		{
			if (line.length() >= 4 && Character.isDigit(line.charAt(0)))
			{
				line = line.substring(4);
			}
			message += (message.length() > 0 ? "\n" : "") + line;
		}
		return message;
	}

	private void disconnectQuietly()
	{
		try
		{
			ftp.disconnect();
		}
		catch (IOException e)
		{
		}
	}
}
