/*
 * Holds the log file name shared by GroomDroid's save and reload, and a flag whose reads and
 * writes take the class lock.
 */
package net.galrovan.groom.common;

public class Globals
{
	private static boolean sServiceAlive = false;

	public static final String sLogFile = "LogFile.txt";

	public static void setServiceAlive()
	{
		synchronized(Globals.class)
		{
			sServiceAlive = true;
		}
	}

	public static void resetServiceAlive()
	{
		synchronized(Globals.class)
		{
			sServiceAlive = false;
		}
	}

	public static boolean isServiceAlive()
	{
		synchronized(Globals.class)
		{
			return(sServiceAlive);
		}
	}
}
