package groom;

import groom.utils.LoggerInterface;

import java.io.OutputStream;

/**
 * Acceptor creates one instance per request and calls setResource, prefetch, mustFinalizeHeaders,
 * then writeContent, in that order.
 */
public interface FileTypeHandler {

	/**
	 * Tells the handler about the resource to load.
	 * 
	 * @param iQuery
	 *            : The query for this resource
	 * @param iLogger
	 *            : The logger to use
	 */
	public void setResource(HttpQuery iQuery, LoggerInterface iLogger);

	/**
	 * <p>
	 * Should run any necessary operations needed before reading the content.
	 * </p>
	 * 
	 * <p>
	 * For example, it may be a good idea to open a connection with a database
	 * engine.
	 * </p>
	 * 
	 * @return The content length, in bytes, if it is known. If unknown -1.
	 * @throws GroomException
	 */
	public long prefetch() throws GroomException;

	/**
	 * Writes the page to iOS.
	 * 
	 * @param iOS
	 * @throws GroomException
	 */
	public void writeContent(OutputStream iOS) throws GroomException;

	/**
	 * A non-null value replaces the MIME type looked up from the extension. Null lets that lookup
	 * apply.
	 */
	public String getOverrideMimeType();

	/**
	 * Indicates to the caller if this {@code FileTypeHandler} needs to finalize
	 * the HTTP headers by sending \r\n before writing the content.
	 * 
	 * @return True iff the HTTP headers must be terminated before the content
	 *         is sent.
	 */
	public boolean mustFinalizeHeaders();

}
