/*
 * ServiceConnection that records the bound ServerService; the system calls it back on bind and
 * disconnect, and GroomDroid's threads poll getService and bound until they see it.
 */
package net.galrovan.groom.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

// ***** Service binding code *****
public class Connection
	implements ServiceConnection
{
	private ServerService _BoundService = null;
	private boolean _alreadyBound = false;

	public void onServiceConnected(
		ComponentName iClassName,
		IBinder iService)
	{
		Log.d(this.getClass().getName(), "onServiceConnected");
		// The cast works only for a binder from ServerService.onBind, a local binder in this
		// process.
		_BoundService = ((ServerService.ServiceBinder) iService).getService();
		_alreadyBound = true;
	}

	public void onServiceDisconnected(
		ComponentName iClassName)
	{
		Log.d(this.getClass().getName(), "onServiceDisconnected");
		// getService returns null again until a new connect.
		_BoundService = null;
		_alreadyBound = false;
	}

	public ServerService getService()
	{
		Log.d(this.getClass().getName(), "getService");
		return(_BoundService);
	}
	
	public boolean bound()
	{
		Log.d(this.getClass().getName(), "bound");
		return(_alreadyBound);
	}
}
