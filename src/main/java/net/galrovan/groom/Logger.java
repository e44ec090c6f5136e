/*
 * Formats log lines and posts them as messages to a LoggerHandler, which appends them to the panel
 * on its own thread. log and logErr reread LogLevel from the default shared preferences on every
 * call and drop lines above it.
 */
package net.galrovan.groom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

import groom.utils.LoggerInterface;

public class Logger
	implements LoggerInterface
{
	private LoggerHandler _lh;
	private Context _context;
	private int _level;
	
	public Logger(
		LoggerHandler iLh,
		Context iCtx)
	{
		_lh = iLh;
		_context = iCtx;

	    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(_context);

	    // Integer.valueOf throws NumberFormatException if the stored value is not a number.
	    _level = Integer.valueOf(p.getString("LogLevel", "0"));
	}

	public void logRaw(
		String iText)
	{
		Message aMsg = Message.obtain();
		aMsg.what = LoggerHandler.POST_MESSAGE;
		aMsg.obj = iText;
		_lh.sendMessage(aMsg);
	}

	public void log(
		Object iObj,
		int iSeverity,
		String iText)
	{
		updateLevelFromPreferences();

		// Lower severities pass: with level 2, severity 1 is posted and severity 3 dropped.
		if(iSeverity <= _level)
		{
			String aStr = "#("+Thread.currentThread().getId()+")["+iObj.getClass().getSimpleName() + "] " + iText + "\n";
		
			logRaw(aStr);
		}
	}
	
	public void logErr(
		Object iObj,
		int iSeverity,
		String iText)
	{
		updateLevelFromPreferences();
		
		if(iSeverity <= _level)
		{
			String aStr = "!("+Thread.currentThread().getId()+")["+iObj.getClass().getSimpleName() + "] " + iText + "\n";
		
			logRaw(aStr);
		}
	}
	
	public void replace(
		Logger iLogger)
	{
		// Only the handler is swapped, so output moves to the new panel while this logger's
		// context stays.
		_lh = iLogger._lh;
	}
	
	public void setLevel(int level)
	{
		_level = level;
	}
	
	private void updateLevelFromPreferences() {
	    SharedPreferences aSharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
     
	    setLevel(Integer.valueOf(aSharedPreferences.getString("LogLevel", String.valueOf(_level))));        
	}
}
