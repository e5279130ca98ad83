package com.privotix.android.devoa.userexperience;

/**
 * Class representing the result of a single ping
 */
public class PingResult {
	public String host;
	public String ipAddress;
	/**
	 * Set only by Ping's single-packet timeout case. toString then prints just host and address,
	 * and the other fields keep their defaults.
	 */
	public boolean timeout = false;
	public int errors = 0; //counts the number of errors
	public int numBytesEchoed = 0;
	public int icmpSeq = 0;
	public int ttl = 0;
	public float rtt = 0.0f;

	/**
	 * Get the result of this ping as a string
	 */
	@Override
	public String toString() 
	{
		String stringToReturn = new String();
		
		if (timeout == false)
		{
			stringToReturn = stringToReturn + Integer.toString(numBytesEchoed) + " bytes from " + host + 
					" (" + ipAddress + "): icmp_seq=" + Integer.toString(icmpSeq) +
					" ttl=" + Integer.toString(ttl) + " time=" + Float.toString(rtt) + " ms\n";
		}
		else
			stringToReturn = stringToReturn + host + " (" + ipAddress + "): Timeout\n";
		
		return stringToReturn;
	}
}
