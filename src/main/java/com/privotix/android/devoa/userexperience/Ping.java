/*
 * Runs the system ping command in a child process and turns its text output into a PingSummary.
 * DoPing blocks the caller while it copies the process output one byte at a time into a pipe; at
 * each newline it reads whole lines back through a LineNumberReader and sorts them by substring
 * into TTL-exceeded replies, error counts, a single-packet timeout, normal echo replies, the
 * packets-transmitted statistics and the rtt line. Replies go into the summary's list and totals
 * into its fields. The pipe is made once in the constructor and closed at the end of a DoPing that
 * completes without error, so it serves one call per instance.
 */
package com.privotix.android.devoa.userexperience;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;

/**
 * Runs the system ping command and parses its output.
 */
public class Ping {

	//ping process and the pipe used to read its output line by line
	private PipedInputStream  mPipedInput;
	/**
	 * Receives the raw process bytes that mLineReader later reads back as lines.
	 */
	private PipedOutputStream mPipedOutput;
	private LineNumberReader  mLineReader;
	/**
	 * Set only while DoPing runs; it is destroyed and cleared in its finally block.
	 */
	private Process			  mProcess;

	/**
	 * Totals keep their zero defaults when the matching output line is missing or fails to parse.
	 */
	public static class PingSummary
	{
		public ArrayList<PingResult> mPingResults;
		public int numPacketsTx;
		public int numPacketsRx;
		public float packetLossPercentage;
		public int totalTime;
		public float rttMin;
		public float rttAvg;
		public float rttMax;
		public float rttMdev;
		
		public PingSummary()
		{
			mPingResults = new ArrayList<PingResult>();
		}
		
		/**
		 * Prints one line per reply, then the totals in the layout of ping's own statistics lines.
		 */
		public String toString()
		{
			String stringToReturn = new String();

			for (int i = 0; i < mPingResults.size(); i++)
			{
				PingResult result = mPingResults.get(i);
				stringToReturn = stringToReturn + result.toString();
			}
			stringToReturn = stringToReturn + Integer.toString(numPacketsTx) + " packets transmitted, " + 
					Integer.toString(numPacketsRx) + " packets received, " +
					Float.toString(packetLossPercentage) + "% packet loss, time " +
					Integer.toString(totalTime) + "\n" + 
					"rtt min/avg/max/mdev = " + Float.toString(rttMin) + "/" +
					Float.toString(rttAvg) + "/" + Float.toString(rttMax) + "/" +
					Float.toString(rttMdev) + " ms\n";
			return stringToReturn;
		}
	};
	
	/**
	 * Sets up the pipe used to read the ping output line by line.
	 */
	public Ping()
	{		
		Log.d("THREAD_DEBUG", "Ping CTOR");
		mPipedOutput = new PipedOutputStream();
		try 
		{
			// Connecting the two pipe ends makes the bytes written in DoPing readable through
			// mLineReader in the same thread.
			mPipedInput = new PipedInputStream(mPipedOutput);
			mLineReader = new LineNumberReader(new InputStreamReader(mPipedInput));
		} 
		catch (IOException e) 
		{
			Log.d("EXCEPTION", e.toString());
		}
	}
	
	/**
	 * Pings the given host in the caller's thread, blocking until the ping is complete
	 */
	public PingSummary DoPing(String host, int pingCount, int ttl)
	{
		Log.d("THREAD_DEBUG", "Ping doPing");
		PingSummary pingSummary = new PingSummary();
		
		try 
		{
			//Build the ping command
			ProcessBuilder builder = new ProcessBuilder();
			//ping -w (timeout in seconds) -W (timeout in seconds) -c (number of packets to send) -t (ttl) hostname.ext 
			builder.command("ping", "-w", "5", "-W", "5", "-c", Integer.toString(pingCount), "-t", Integer.toString(ttl), host);
			// Error output is merged into standard output, so messages such as unknown host arrive
			// in the same stream.
			builder.redirectErrorStream(true);

			//Issue the ping command
			mProcess = builder.start();
			
			//Obtain the input and output streams from the ping process
			InputStream in = mProcess.getInputStream();
			OutputStream out = mProcess.getOutputStream();
			
			//write the ping output to the pipe and parse it line by line
			int length;
			// A one-byte buffer lets a newline be seen as soon as it is written; lines are drained
			// at each newline, which keeps the pipe's 1024-byte buffer from filling while the same
			// thread writes to it.
			byte[] buffer = new byte[1];
			while ((length = in.read(buffer)) != -1)
			{
				mPipedOutput.write(buffer, 0, length);
				
				while(buffer[0] == '\n' && mLineReader.ready())
				{
					String pingResultText = new String();
					pingResultText = mLineReader.readLine();
					Log.d("PING", pingResultText);
				
					// Header, blank, banner and unknown-host lines add nothing; an unknown host
					// therefore leaves the list empty, and the placeholder at the end is used.
					if (	   (pingResultText.equals("")) 
							|| (pingResultText.indexOf("PING") != -1) 
							|| (pingResultText.indexOf("ping statistics") != -1) 
							|| (pingResultText.indexOf("unknown host") != -1))
						continue;
					
					//received when the ping ttl (time to live packet time) has been exceeded
					//the 'From' argument and the parenthetical indication are distinct
					else if (pingResultText.indexOf("Time to live exceeded") != -1)
					{
						if (pingResultText.indexOf("(") != -1)
						{
							PingResult result = new PingResult();
							result.host = pingResultText.substring(pingResultText.indexOf("From ") + 5, pingResultText.indexOf("(") - 1);
							result.ipAddress = pingResultText.substring(pingResultText.indexOf("(") + 1, pingResultText.indexOf(")"));
							result.icmpSeq = Integer.parseInt(pingResultText.substring(pingResultText.indexOf("icmp_seq=") + 9, pingResultText.indexOf("Time to live") - 1));
							pingSummary.mPingResults.add(result);
						}
						else
						{
							PingResult result = new PingResult();
							// Without parentheses the host ends at the colon, or at the space
							// before "icmp" when there is no colon.
							if (pingResultText.indexOf(":") != -1)
								result.host = pingResultText.substring(pingResultText.indexOf("From ") + 5, pingResultText.indexOf(":"));
							else
								result.host = pingResultText.substring(pingResultText.indexOf("From ") + 5, pingResultText.indexOf("icmp") - 1);
							
							result.ipAddress = result.host;
							result.icmpSeq = Integer.parseInt(pingResultText.substring(pingResultText.indexOf("icmp_seq=") + 9, pingResultText.indexOf("Time to live") - 1));
							pingSummary.mPingResults.add(result);
						}
						continue;
					}
					
					//error count, e.g. "+N errors"
					else if (pingResultText.indexOf("errors") != -1)
					{
						Log.d("PING", "Error result occurred");
						PingResult result = new PingResult();
						// The count lies between "+" and the space before "errors", so "+3 errors"
						// gives 3. A statistics line that reports errors goes on to the statistics
						// block below.
						result.errors = Integer.parseInt(pingResultText.substring(pingResultText.indexOf("+") + 1, pingResultText.indexOf("errors") - 1));
						pingSummary.mPingResults.add(result);
						// An errors line that is also the statistics line falls through to the
						// statistics parsing below.
						if (pingResultText.indexOf("packets transmitted") == -1)
							continue;
					}
					
					//Ping timeout
					//1 packets transmitted, 0 received, 100% packet loss, time 0ms 
					else if (pingResultText.indexOf("1 packets transmitted, 0 received, 100% packet loss, time 0ms") != -1)
					{
						Log.d("PING", "Timeout");
						
						PingResult result = new PingResult();
						result.timeout = true;
						result.host = host;
						result.ipAddress = host;
						
						pingSummary.numPacketsTx = 1;
						pingSummary.numPacketsRx = 0;
						pingSummary.packetLossPercentage = 100.0f;
						pingSummary.mPingResults.add(result);
						continue;
					}
					
					//normal result
					else if (pingResultText.indexOf("bytes from ") != -1)
					{
						try
						{
							int bytesIndex = pingResultText.indexOf("bytes");
							int icmpIndex = pingResultText.indexOf("icmp_seq=");
							int ttlIndex = pingResultText.indexOf("ttl=");
							int timeIndex = pingResultText.indexOf("time=");
							int msIndex = pingResultText.indexOf("ms");
							
							PingResult result = new PingResult();
							// The echoed byte count runs from the start of the line to the space
							// before "bytes".
							result.numBytesEchoed = Integer.parseInt(pingResultText.substring(0, bytesIndex - 1));
							int itemParse = -1;
							
							if ((itemParse = pingResultText.indexOf("(")) != -1)
							{
								result.host = pingResultText.substring(pingResultText.indexOf("bytes from ") + 11, pingResultText.indexOf("(") - 1);
								result.ipAddress = pingResultText.substring(pingResultText.indexOf("(") + 1, pingResultText.indexOf(")"));
							}
							else
							{
								result.host = pingResultText.substring(pingResultText.indexOf("bytes from ") + 11, pingResultText.indexOf(":"));
								result.ipAddress = result.host;
							}
							
							result.icmpSeq = Integer.parseInt(pingResultText.substring(icmpIndex + 9, ttlIndex - 1));
							result.ttl = Integer.parseInt(pingResultText.substring(ttlIndex + 4, timeIndex - 1));
							result.rtt = Float.parseFloat(pingResultText.substring(timeIndex + 5, msIndex - 1));
							pingSummary.mPingResults.add(result);
						}
						catch (IndexOutOfBoundsException e)
						{
							Log.d("EXCEPTION", e.toString());
							e.printStackTrace();
						}
						catch (NumberFormatException e)
						{
							Log.d("EXCEPTION", e.toString());
							e.printStackTrace();
						}
					}
					
					//Ping statistics
					//10 packets transmitted, 10 received, 0 duplicates, 0% packet loss, time 9344ms 
					if (pingResultText.indexOf("packets transmitted") != -1)
					{
						try
						{
							pingSummary.numPacketsTx = Integer.parseInt(pingResultText.substring(0, pingResultText.indexOf("packets transmitted") - 1));
							int rxIndex = pingResultText.indexOf("transmitted, ");
							int receivedIndex = pingResultText.indexOf("received");
							int endPacketLossIndex = pingResultText.indexOf("%");
							int packetLossIndex = pingResultText.lastIndexOf(", ", endPacketLossIndex);
							int timeIndex = pingResultText.indexOf("time ");
							int timeMsIndex = pingResultText.indexOf("ms");
							
							pingSummary.numPacketsRx = Integer.parseInt(pingResultText.substring(rxIndex + 13, receivedIndex - 1));
							pingSummary.packetLossPercentage = Float.parseFloat(pingResultText.substring(packetLossIndex + 2, endPacketLossIndex));
							pingSummary.totalTime = Integer.parseInt(pingResultText.substring(timeIndex + 5, timeMsIndex));
						}
						catch (IndexOutOfBoundsException e)
						{
							Log.d("EXCEPTION", e.toString());
						}
						catch (NumberFormatException e)
						{
							Log.d("EXCEPTION", e.toString());
						}							
					}
					
					//rtt min/avg/max/mdev = 193.202/193.970/198.971/1.614 ms, pipe 
					if (pingResultText.indexOf("min/avg/max") != -1)
					{
						try
						{
							// For "rtt min/avg/max/mdev = 193.202/193.970/198.971/1.614 ms" the
							// part after " = " is split on slashes, and the last field is cut at
							// the space before "ms", giving 1.614.
							String results = pingResultText.split(" = ")[1];
							String[] rttResults = results.split("/");
							pingSummary.rttMin = Float.parseFloat(rttResults[0]);
							pingSummary.rttAvg = Float.parseFloat(rttResults[1]);
							pingSummary.rttMax = Float.parseFloat(rttResults[2]);
							pingSummary.rttMdev = Float.parseFloat(rttResults[3].substring(0, rttResults[3].indexOf("ms") - 1));
						}
						catch (IndexOutOfBoundsException e)
						{
							Log.d("EXCEPTION", e.toString());
						}
						catch (NumberFormatException e)
						{
							Log.d("EXCEPTION", e.toString());
						}							
					}
				}
			}
			
			//cleanup the pipes used by the ping process
			out.close();
			in.close();
			mPipedOutput.close();
			mPipedInput.close();
			
		} 
		catch (IOException e) {
			Log.d("EXCEPTION", e.toString());
		}
		finally
		{
			Log.d("THREAD_DEBUG", "Ping destoying process");
			// The process is destroyed even after a read error, so no ping process outlives this
			// call.
			if (mProcess != null)
				mProcess.destroy();
			mProcess = null;
		}
		
		// A placeholder entry keeps the returned list from ever being empty.
		if (pingSummary.mPingResults.size() < 1)
		{
			PingResult result = new PingResult();
			result.host = "Invalid ping result";
			result.ipAddress = "Invalid ping result";
			pingSummary.mPingResults.add(result);
		}
		
		return pingSummary;
	}

}
