package net.galrovan.groom;

import android.app.ActivityManager;
import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Helpers for GroomDroid: the running services and the device's address.
 */
public class Utils
{
	/**
	 * True when the ActivityManager lists a running service of that class name.
	 */
	public static boolean isServiceExisting(
		Context iContext,
		String iClassName)
	{
		ActivityManager aManager = (ActivityManager) iContext.getSystemService(Context.ACTIVITY_SERVICE);

		for(ActivityManager.RunningServiceInfo aService : aManager.getRunningServices(Integer.MAX_VALUE))
		{
			if(aService.service.getClassName().equals(iClassName))
				return(true);
		}

		return(false);
	}

	/**
	 * The first address of this device that is not a loopback one, or null.
	 */
	public static String getLocalIpAddress()
	{
		try
		{
			for(NetworkInterface aInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for(InetAddress aAddress : Collections.list(aInterface.getInetAddresses()))
				{
					if(! aAddress.isLoopbackAddress())
						return(aAddress.getHostAddress());
				}
			}
		}
		catch(final SocketException e) { }

		return(null);
	}
}
