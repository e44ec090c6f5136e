/*
 * Thread that runs groom.Main.Launch with a fixed config path and the given logger, logging any
 * exception at severity 1.
 */
package net.galrovan.groom.service;

import groom.Main;

import net.galrovan.groom.Logger;

public class ProcessControlThread
	extends Thread
{
	private Logger _Logger;

	ProcessControlThread(
		Logger iLogger)
	{
		_Logger = iLogger;
	}

	public void run()
	{
		try
		{
			Main.Launch("/sdcard/groom.conf", _Logger);
		}
		catch(Exception ex)
		{
			_Logger.logErr(this, 1, "Exception taken:\n"+ex.toString());
		}
	}
}
