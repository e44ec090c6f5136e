package groom.utils;

/**
 * Logger Interface for common logging API 
 *
 */
public interface LoggerInterface {

	/**
	 * Standard output log method.
	 * @param iCaller : Caller instance
	 * @param iSeverity: Log level severity, lower values being more severe
	 * @param iMessage : Text details of the log message
	 * 
	 */
	public void log(Object iCaller, int iSeverity, String iMessage);
	
	/**
	 * Error output log method.
	 * @param iCaller : Caller instance
	 * @param iSeverity: Log level severity, lower values being more severe
	 * @param iMessage : Text details of the log message
	 */
	public void logErr(Object iCaller, int iSeverity, String iMessage);

}
