/*
 * Service that owns the Groom server thread. GroomDroid binds it, reaches the instance through
 * ServiceBinder, hands it a Logger with init and then calls startServer, which launches one
 * ProcessControlThread.
 */
package net.galrovan.groom.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import net.galrovan.groom.Logger;

public class ServerService
	extends Service
{
	private Logger _logger = null;
	private ProcessControlThread _ControlThread = null;
	private final IBinder _binder = new ServiceBinder();

	public ServerService()
	{
		Log.w(this.getClass().getName(), "Constructor");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Return the interface
		return _binder;
	}

	public void onCreate()
	{
		super.onCreate();
	}

	public void onStart(
		Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	public int getPID()
	{
		return(android.os.Process.myPid());
	}

	// ***** Service binding code *****
	public class ServiceBinder
		extends Binder
	{
		ServerService getService()
		{
			return(ServerService.this);
		}
	}

	public void init(
		Logger iLogger)
	{
		// The first logger is kept for the server thread; later ones only redirect it to their
		// handler via Logger.replace.
		if(_logger == null)
			_logger = iLogger;
		else
			_logger.replace(iLogger);
	}

	public void startServer()
		throws net.galrovan.groom.Exception
	{
		// Once a thread has been created, every later call throws here, even after that thread has
		// ended.
		if(_ControlThread != null)
			throw new net.galrovan.groom.Exception("Service already running");

		if(_logger == null)
			throw new net.galrovan.groom.Exception("Logger not initialized");

		_ControlThread = new ProcessControlThread(_logger);

		_ControlThread.start();
	}
}
