/*
 * Handler that appends posted text to a TextView, running on the looper of the thread that built
 * it.
 */
package net.galrovan.groom;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class LoggerHandler
	extends Handler
{
	public static final int POST_MESSAGE = 1;

	private TextView _LogPanel;

	public LoggerHandler(
		TextView iLogPanel)
	{
		_LogPanel = iLogPanel;
	}

	@SuppressWarnings("all")
	public void handleMessage(
		Message msg)
	{
		switch(msg.what)
		{
			case POST_MESSAGE:
			{
				_LogPanel.append((String) msg.obj);
			}
			break;

			// Other message codes are ignored.
			default:
			break;
		}
	}
}
