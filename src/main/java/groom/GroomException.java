/*
 * Carries an HTTP status code and extra response headers from the point where a request fails to
 * Acceptor.run. There, the code becomes the status line, the headers are merged into the response,
 * and getContent is sent as the HTML body. Callers build it from one of the status constants, may
 * add headers such as Location or WWW-Authenticate, and then throw it.
 */
package groom;

import java.util.HashMap;

public class GroomException extends Exception {
	private static final long serialVersionUID = -4466497246778223261L;

	// Statuses
	public static int MOVED_PERMANENTLY = 301;

	public static int FILE_NOT_FOUND = 404;
	
	public static int NOT_AUTHORIZED = 403;
	
	public static int AUTH_NEEDED = 401;

	public static int BAD_REQUEST = 400;

	public static int IO_ERROR = 506;
	
	public static int BAD_GATEWAY = 502;
	
	public static int INTERNAL_ERROR = 500;
	
	public static int NOT_IMPLEMENTED = 501;
	
	/**
	 * Status code given at construction. Acceptor writes it as the response code, and getContent
	 * matches it against the constants above.
	 */
	private int _type;
	
	/**
	 * Starts empty for each instance. Entries added here are copied over the default Server and
	 * Content-Type headers when the error response is written.
	 */
	private HashMap _headers;

	public GroomException(int iType) {
		_type = iType;
		_headers = new HashMap();
	}

	public int getType() {
		return _type;
	}

	/**
	 * Builds one "In frame<br>" line per stack frame. A trace replaced through setStackTrace, as
	 * Acceptor does when a handler fails, is the one shown.
	 */
	private String getPrintableStackTrace() {
		StackTraceElement[] aElements = super.getStackTrace();
		String aReturn = "<i>Stack Trace:</i><br>\n";
		for (int i = 0; i < aElements.length; i++) {
			aReturn = new StringBuffer(aReturn).append("In ").append(aElements[i].toString()).append("<br>\n").toString();
		}
		return aReturn;
	}
	
	/**
	 * Returns the map itself, so a caller's changes to it affect this exception.
	 */
	public HashMap getHeaders() {
		return _headers;
	}

	public void addHeader(String iKey, String iValue) {
		_headers.put(iKey, iValue);
	}

	/**
	 * Returns the HTML page content describing this error.
	 */
	public String getContent() {
		// Only INTERNAL_ERROR and codes matching no constant include the stack trace. For example,
		// 401 yields "401 - Authorization Needed", while 410 falls through to "Unknown Error" plus
		// the trace.
		return _type == MOVED_PERMANENTLY ? new StringBuffer("<html><body><h1>").append(_type)
				.append(" - Moved Permanently</h1></body></html>").toString()
				: _type == FILE_NOT_FOUND ? new StringBuffer("<html><body><h1>").append(_type)
						.append(" - Not Found</h1></body></html>").toString()
						: _type == IO_ERROR ? new StringBuffer("<html><body><h1>").append(_type)
								.append(" - IO Error</h1></body></html>").toString()
								: _type == NOT_AUTHORIZED ? new StringBuffer(
										"<html><body><h1>").append(_type).append(
										" - Not Authorized</h1></body></html>")
										.toString()
										: _type == AUTH_NEEDED ? new StringBuffer(
												"<html><body><h1>").append(_type).append(
												" - Authorization Needed</h1></body></html>")
												.toString()
												: _type == NOT_IMPLEMENTED ? new StringBuffer(
														"<html><body><h1>").append(_type).append(
														" - Not Implemented</h1></body></html>")
														.toString()
														: _type == BAD_GATEWAY ? new StringBuffer(
																"<html><body><h1>").append(_type)
																.append(" - Bad Gateway</h1></body></html>")
																.toString()
																: _type == BAD_REQUEST ? new StringBuffer(
																		"<html><body><h1>")
																		.append(_type).append(
																				" - Bad Request")
																		.append(
																				"</h1></body></html>")
																		.toString()
																		: _type == INTERNAL_ERROR ? new StringBuffer(
																				"<html><body><h1>")
																				.append(_type)
																				.append(" - Internal Server Error</h1>")
																				.append("<hr>")
																				.append(getPrintableStackTrace())
																				.append(
																						"</body></html>")
																				.toString()
																				: new StringBuffer(
																						"<html><body><h1>Unknown Error</h1><hr>")
																						.append(
																								getPrintableStackTrace())
																						.append(
																								"</body></html>")
																						.toString();
	}

}
