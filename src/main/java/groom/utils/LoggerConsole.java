package groom.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Logger printing to the console.
 * <br>Messages with a severity lower than or equal to the log level are printed;
 * every message is also forwarded to the chained logger, if any.
 */
public class LoggerConsole implements LoggerInterface{

	private LoggerInterface chained;
	private int loglevel;

	
	/**
	 * Basic contructor, without chained logger
	 * @param iLogLevel
	 */
	public LoggerConsole(int iLogLevel) {
		chained = null;
		loglevel = iLogLevel;
	}
	
	/**
	 * Forwards every message to the chained logger, only takes into account the 
	 * log level for printing on the console
	 * @param iLog
	 * @param iLogLevel
	 */
	public LoggerConsole(LoggerInterface iLog, int iLogLevel){
		chained = iLog;
		loglevel = iLogLevel;
	}

		
	@Override
	public void log(Object iCaller, int iSeverity, String iMessage) {
		// Lower values are more severe: with level 5, severities 3 and 5 print but 10 does not.
		if(iSeverity <= loglevel) {
			System.out.println(this.getLogText(iCaller, iSeverity, "[N"+iSeverity+"] "+iMessage));
		}
		if(chained != null){
			// The chained logger always gets the message, whatever this logger's level, and
			// without the "[N..]" prefix, so it applies its own filtering.
			chained.log(iCaller, iSeverity, iMessage);
		}
	}
	
	@Override
	public void logErr(Object iCaller, int iSeverity, String iMessage) {
		if(iSeverity <= loglevel) {
			System.err.println(this.getLogText(iCaller, iSeverity, "[E"+iSeverity+"] "+iMessage));
		}
		if(chained != null){
			chained.logErr(iCaller, iSeverity, iMessage);
		}
	}



	/**
	 * Returns a string representing the log message prefixed with date, thread id and caller class.
	 * @param iCaller
	 * @param iSeverity
	 * @param iMessage
	 * @return the formatted log line
	 */
	private String getLogText(Object iCaller, int iSeverity, String iMessage) {
		Date aCurDate = new Date();
		// A new DateFormat is made on every call; DateFormat instances are not thread-safe, so
		// none is shared between threads.
		DateFormat aDateFt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.
				
				MEDIUM);
		
		return "[" + aDateFt.format(aCurDate)+ "][TID:"+Thread.currentThread().getId()+"][" +
				iCaller.getClass().getSimpleName() + "]" + iMessage;
	}

}
