/*
 * Activity that shows a log panel and drives the ServerService running the Groom web server.
 * onCreate wraps the panel in a LoggerHandler and a Logger, then starts and binds the service
 * through a Connection. Whether the service already existed decides between a fresh start and a
 * restart. onStart reloads the panel from the log file when empty, then a background thread waits
 * for the bind and either starts the server or hands the service the new logger. onPause writes
 * the panel to that file.
 */
package net.galrovan.groom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.galrovan.groom.common.Globals;
import net.galrovan.groom.service.Connection;
import net.galrovan.groom.service.ServerService;

public class GroomDroid
	extends Activity
{
	private TextView _LogPanel = null;
	private Logger _logger = null;
	private LoggerHandler _LoggerHandler = null;
	private Connection _connection = null;
	/**
	 * True only between an onCreate that found the service already running and the next onStart,
	 * which reads it and clears it.
	 */
	private boolean _isRestart = false;

	private void log(
		String iLine)
	{
		if(_logger != null)
			_logger.logRaw(iLine);
	}

	private void logR(
		String iLine)
	{
		log(":"+iLine+"\n");
	}

	@Override
	public void onCreate(
		Bundle savedInstanceState)
	{
		Log.d(this.getClass().getName(), "onCreate");
	    super.onCreate(savedInstanceState);
	    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
	    setContentView(R.layout.main);
	    
	    _LogPanel = (TextView) findViewById(R.id.LogPanel);

	    // Fields start null on each new activity instance, so these checks build a fresh handler
	    // and logger bound to this instance's panel.
	    if(_LoggerHandler == null)
	    	_LoggerHandler = new LoggerHandler(_LogPanel);

	    if(_logger == null)
	    	_logger = new net.galrovan.groom.Logger(_LoggerHandler, getBaseContext());

	    // On a fresh start the old log file is dropped before anything is logged, so onStart has
	    // nothing to reload.
	    if(! Utils.isServiceExisting(getBaseContext(), ServerService.class.getName()))
	    {
	    	getBaseContext().deleteFile(Globals.sLogFile);

	    	logR("GroomDroid v1.0 compatibility layer init...");
		    logR("Local IP address is "+Utils.getLocalIpAddress());

			final Intent aIntent = new Intent(this, ServerService.class);

			_connection = new Connection();

			Log.d(this.getClass().getName(), "Starting server service");
			this.startService(aIntent);
			Log.d(this.getClass().getName(), "Binding server service");
			// The bind is asynchronous: Connection only learns of the service later, which is why
			// onStart polls for it on a thread.
			this.bindService(aIntent, _connection, Context.BIND_AUTO_CREATE);
	    }
	    else
	    {
			final Intent aIntent = new Intent(this, ServerService.class);

			_connection = new Connection();

			Log.d(this.getClass().getName(), "Starting and Binding server service");
			this.startService(aIntent);
			this.bindService(aIntent, _connection, Context.BIND_AUTO_CREATE);

			// Panel text saved by onSaveInstanceState under "SCREEN" is put back here, which makes
			// the panel non-empty so onStart skips the file reload.
			if(savedInstanceState != null)
			{
				String aRestoredLogContent = savedInstanceState.getString("SCREEN");

				if(aRestoredLogContent != null)
				{
					Log.d(this.getClass().getName(), "Log Panel restored from saved instance");
					_LogPanel.setText(aRestoredLogContent);
				}
			}

			_isRestart = true;
	    }
	}

	@Override
	public void onStart()
	{
		Log.d(this.getClass().getName(), "onStart");
		super.onStart();

	    // The Logger posts through the handler, so lines logged in onCreate may not yet be in the
	    // panel when this check runs.
	    if(_LogPanel.length() == 0)
	    {
		    try
				{
					BufferedReader aInputFS = new BufferedReader(new InputStreamReader(getBaseContext().openFileInput(Globals.sLogFile)));
	
					while(true)
					{
						String aStrLine = aInputFS.readLine();
	
						if(aStrLine == null)
							break;
	
						_logger.logRaw(aStrLine+"\n");
					}
	
					aInputFS.close();

					Log.d(this.getClass().getName(), "Log Panel restored from drive");
				}
				catch(final java.io.FileNotFoundException e) { }
				catch(final java.io.IOException e)
				{
					logR("Failed to restore previous logs.");
				}
	    }

	    // Starts the server only on a fresh start with no service bound yet; a restart instead
	    // points the running service at this activity's logger.
	    if(! _isRestart && _connection.getService() == null)
	    {
			class GsBootThread
				extends Thread
			{
				@Override
				public void run()
				{
					log(":Waiting for server service to start... ");

					while(true)
					{
						try
						{
							// Polls once a second until onServiceConnected has run; an interrupt
							// is ignored and the loop keeps waiting.
							if(_connection.bound() && _connection.getService() != null)
								break;

							Thread.sleep(1000);
							Log.d(this.getClass().getName(), "Loop waiting for service to start");
						}
						catch(final java.lang.InterruptedException e) { }
					}

					Log.d(this.getClass().getName(), "Service up and bound");

					log("OK\n");

					// Exception here is net.galrovan.groom.Exception, thrown by startServer on a
					// second start or when no logger was given.
					try
					{
						ServerService aSvc = _connection.getService(); 

						// init must come before startServer, which throws when the service has no
						// logger.
						aSvc.init(_logger);

						logR("Starting embedded Groom Webserver...");
						Log.d(this.getClass().getName(), "Starting groom");
						aSvc.startServer();
					}
					catch (final Exception e)
					{
						logR("Cannot start Groom Webserver, exception taken: \n" + e.toString());
						e.printStackTrace();
					}
				}
			};

			new GsBootThread().start();
	    }
	    else if(_isRestart)
	    {
			// On restart the server thread already runs, so this thread only waits for the bind
			// and calls init, which redirects the service's logger to this activity's handler.
			class ReconnectLoggerThread
			extends Thread
			{
				@Override
				public void run()
				{
					while(true)
					{
						try
						{
							if(_connection.getService() != null)
								break;

							Thread.sleep(100);
						}
						catch(final java.lang.InterruptedException e) { }
					}

					_connection.getService().init(_logger);
				}
			};

			new ReconnectLoggerThread().start();
	    }

	    _isRestart = false;
	}

	public void onSaveInstanceState(
		Bundle savedInstanceState)
	{
		Log.d(this.getClass().getName(), "onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString("SCREEN", _LogPanel.getText().toString());
	}

	public void onRestart()
	{
		Log.d(this.getClass().getName(), "onRestart");
		super.onRestart();
	}

	public void onResume()
	{
		Log.d(this.getClass().getName(), "onResume");
		super.onResume();
	}

	public void onPause()
	{
		Log.d(this.getClass().getName(), "onPause");

 		// The file is deleted and rewritten on each pause, so after a successful write it holds
 		// only the current panel text; mode 0 is Context.MODE_PRIVATE and write errors are
 		// ignored.
 		getBaseContext().deleteFile(Globals.sLogFile);

		try {
			BufferedWriter aFileWriter = new BufferedWriter(new OutputStreamWriter(getBaseContext().openFileOutput(Globals.sLogFile, 0)));

			aFileWriter.append(_LogPanel.getText());
			aFileWriter.close();

			Log.d(this.getClass().getName(), "Log Panel saved to drive");
		} catch (FileNotFoundException e1) {
		} catch (IOException e1) {
		}

		super.onPause();
	}

	public void onStop()
	{
		Log.d(this.getClass().getName(), "onStop");
		super.onStop();
	}

	public void onDestroy()
	{
		Log.d(this.getClass().getName(), "onDestroy");
		super.onDestroy();

		// Only unbinds: the service was also started with startService, so it keeps running after
		// the activity goes.
		if(_connection != null)
			unbindService(_connection);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
		    case R.id.Clear:
		    {
		    	// Clears only the screen; the log file is rewritten from this empty panel at the
		    	// next onPause.
		    	_LogPanel.setText("");
		    }
		    break;

		    case R.id.Kill:
		    {
				final Intent aIntent = new Intent(this, ServerService.class);

				Log.d(this.getClass().getName(), "Stopping server service");
				// ServerService.onDestroy does not stop the control thread, so killing the process
				// is what ends the server.
				this.stopService(aIntent);

			    Log.d(this.getClass().getName(), "Killing GroomDroid");
		    	// The service is a local binder in this process, so getPID returns this app's own
		    	// process id, which is also what is killed when the bind has not delivered it yet.
		    	ServerService aSvc = _connection.getService();
		    	android.os.Process.killProcess(aSvc != null ? aSvc.getPID() : android.os.Process.myPid());
		    }
		    break;

		    case R.id.LogLevel:
		    {
                Intent aSettingsActivity = new Intent(this, Preferences.class);
                startActivity(aSettingsActivity);
		    }
		    break;

		    default:
		    break;
	    }

	    return true;
	}
}
