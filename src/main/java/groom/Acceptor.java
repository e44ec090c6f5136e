package groom;

import groom.utils.LoggerInterface;
import groom.utils.TechnicalException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * An instance of Acceptor is an object able to process an incoming HTTP query.
 * 
 * You need to set the properties (basepath and streams) before calling run().
 * 
 * BEWARE: the default implementation current does not handle the I/O with
 * chunked method. You must implement the chunked directly in your handlers.
 */
public class Acceptor implements Poolable, Runnable {

	/**
	 * Sent as the Server header on every response: the fixed prefix followed by the running JVM's
	 * java.version property.
	 */
	public static final String gServerSignature = new StringBuffer("Groom/1.3 Java/").append(
			System.getProperty("java.version")).toString();

	private LoggerInterface logger = null;

	private String basepath = null;

	private Vector defaultIndexes = null;

	private HashMap handlersList = null;

	private Class defaultHandler = null;

	private HashMap mimeTypes = null;

	private InputStream inputstream = null;

	private OutputStream outputstream = null;

	private Thread innerthread = null;

	/**
	 * One HttpQuery per Acceptor, reused between requests; clean() resets it through
	 * query.clean().
	 */
	private HttpQuery query = new HttpQuery();

	/**
	 * Default constructor, the resulting object needs some propoerties to be
	 * set up before running.
	 */
	Acceptor() {
		// Prepares a fresh inner Thread, so a newly built Acceptor can be started once its
		// properties and streams are set.
		clean();
	}

	
	/**
	 * The client and server addresses go straight into the reused query, so they must be set for
	 * each connection.
	 */
	public void setProperties(LoggerInterface iLogger, String iBasePath, Vector iDefaultIndexes,
			Class iDefaultHandler, HashMap iHandlerMap, HashMap aMimeMap, String iClientAddress,
			String iServerAddress) {
		logger = iLogger;
		basepath = iBasePath;
		defaultIndexes = iDefaultIndexes;
		handlersList = iHandlerMap;
		defaultHandler = iDefaultHandler;
		mimeTypes = aMimeMap;
		query.ClientAddress = iClientAddress;
		query.ServerAddress = iServerAddress;
	}

	public void setStreams(InputStream aIS, OutputStream aOS) {
		inputstream = aIS;
		outputstream = aOS;
	}

	/**
	 * Throws if clean() could not replace the previous thread because it was still alive.
	 */
	public void start() throws TechnicalException {
		if (innerthread == null)
			throw new TechnicalException(
					"Cannot start acceptor if no inner Thread has been instanciated");

		innerthread.start();
	}

	@Override
	public void run() {
		logger.log(this, 10, "Instanciated new HTTP acceptor");
		// The steps must run in this order on one shared reader: request line, then headers up to
		// the blank line, then the body. The GET parameters come from the decoded URL, not from
		// the stream.
		try {
			// Prepare to read incoming data
			BufferedReader aBufferedInput = new BufferedReader(new InputStreamReader(inputstream));
			try {
				decodeRequest(aBufferedInput, query);
				decodeHeaders(aBufferedInput, query);
				decodePostParameters(aBufferedInput, query);
			} catch (GroomException ex) {
				// Rethrown so the outer handler answers with this exception's own status and
				// headers rather than 506.
				throw ex;
			} catch (IOException ex) {
				logger.logErr(this, 4, "Bad Request, trying to answer: " + ex.getMessage());
				throw new GroomException(GroomException.IO_ERROR);
			}
			logger.log(this, 3, (query.Method == HttpQuery.GET ? "GET" : "")
					+ (query.Method == HttpQuery.POST ? "POST" : "") + " request for URL: "
					+ query.Request);

			query.GetParameters = extractGetParam(query.Request);
			
			handle(query, outputstream);
		} catch (GroomException ex) {
			try {
				respondWithError(ex, outputstream);
			} catch (IOException ex1) {
				logger.logErr(this, 4,
						"Unexpected IO Exception at acceptor level (when sending back GroomException): "
								+ ex1.getMessage());
			}
		} catch (IOException ex) {
			logger.logErr(this, 4, "Unexpected IO Exception at acceptor level: "
					+ ex.getMessage());
		}
		try {
			inputstream.close();
			outputstream.close();
		} catch (IOException e) {
			// Do nothing
		}
	}

	/**
	 * Runs after Path and Filename are set by handle(). A control file found while walking up
	 * decides whether Basic credentials are required, and the directory holding it supplies the
	 * realm and the validation.
	 */
	private void checkSecurity(HttpQuery iQuery) throws GroomException {
		try {
			if (Security.IsFileForbidden(iQuery.Filename))
				throw new GroomException(GroomException.NOT_AUTHORIZED);

			File aCurrentDir = new File(new StringBuffer(String.valueOf(basepath)).append(iQuery.Path)
					.toString());
			File aBaseDir = new File(basepath);

			if (Security.IsBeforeRootDir(aCurrentDir, aBaseDir)) {
				logger.log(this, 3, "User tried to dig before root directory: "
						+ aCurrentDir);
				throw new GroomException(GroomException.NOT_AUTHORIZED);
			}

			boolean aFoundControlFile = false;

			// Walk up from the requested directory to the base directory looking for a control file
			if (aCurrentDir.exists() && aCurrentDir.isDirectory()) {
				// The walk ends at a control file, at the base directory, at the filesystem root,
				// or at a directory marked to bypass security. It only runs if the requested
				// directory exists, so aCurrentDir ends up as the directory that holds the control
				// file.
				while (aFoundControlFile == false && aCurrentDir.getParentFile() != null
						&& !Security.DirectoryHasBypassSecurity(aCurrentDir)) {
					aFoundControlFile = Security.DirectoryHasBasicSecurity(aCurrentDir);
					if (aFoundControlFile == false) {
						if (aCurrentDir.equals(aBaseDir))
							break;
						aCurrentDir = aCurrentDir.getParentFile();
					}
				}
			}

			if (aFoundControlFile == true) {
				// Check the headers parameters
				if (iQuery.HeadersMap.containsKey("Authorization") == false) {
					GroomException aGException = new GroomException(GroomException.AUTH_NEEDED);
					aGException.addHeader("WWW-Authenticate", new StringBuffer("Basic realm=\"")
							.append(Security.GetRealms(aCurrentDir)).append("\"").toString());
					throw aGException;
				}

				String[] aMangledCredentialsSplit = ((String) iQuery.HeadersMap
						.get("Authorization")).split(" ");
				// The header must be exactly "<scheme> <credentials>". Any other shape gives 400,
				// and a scheme other than Basic (any case) gives 501.
				if (aMangledCredentialsSplit.length != 2) {
					throw new GroomException(GroomException.BAD_REQUEST);
				}
				if (!aMangledCredentialsSplit[0].toUpperCase().equals("BASIC"))
					throw new GroomException(GroomException.NOT_IMPLEMENTED);

				String aMangledCredentials = aMangledCredentialsSplit[1];
				if (Security.Validate(aCurrentDir, aMangledCredentials) == false) {
					logger.log(this, 5, "Login rejected");
					throw new GroomException(GroomException.NOT_AUTHORIZED);
				} else {
					logger.log(this, 6, "Login accepted");
				}
			}
		} catch (IOException ex) {
			logger.logErr(this, 4, "IOException taken when aplying security: " + ex);
			throw new GroomException(GroomException.INTERNAL_ERROR);
		}
	}

	/**
	 * Decodes the first line of the HTTP request, e.g. "GET /myrandomfile.html
	 * HTTP/1.1"
	 * 
	 * @param aBufferedInput
	 * @throws GroomException
	 * @throws IOException
	 */
	private void decodeRequest(BufferedReader aBufferedInput, HttpQuery oQuery)
			throws GroomException, IOException {

		// A null line (stream ended) and a line with fewer than two space-separated parts both end
		// up as 400. A method other than GET or POST gives 501.
		String aRequest = aBufferedInput.readLine();
		try {
			String aAction = aRequest.split("[ ]")[0].trim().toUpperCase();
			String aUrl = aRequest.split("[ ]")[1];

			oQuery.RawUrl = aUrl;

			if (aAction.equals("GET"))
				oQuery.Method = HttpQuery.GET;
			else if (aAction.equals("POST"))
				oQuery.Method = HttpQuery.POST;
			else
				throw new GroomException(GroomException.NOT_IMPLEMENTED);

			// Request holds the URL-decoded form (URLDecoder also turns "+" into a space). RawUrl
			// keeps the form as sent, which the redirect Location uses.
			oQuery.Request = URLDecoder.decode(oQuery.RawUrl, "UTF-8");
		} catch (ArrayIndexOutOfBoundsException e) {
			logger.logErr(this, 10, "Cannot decode request: " + aRequest);
			throw new GroomException(GroomException.BAD_REQUEST);
		} catch (NullPointerException e) {
			// This is the case if the stream ends before a request line is sent
			logger.logErr(this, 10, "Cannot decode request: " + aRequest);
			throw new GroomException(GroomException.BAD_REQUEST);
		}
	}

	/**
	 * Decodes the headers of the HTTP request.
	 * 
	 * @param aBufferedInput
	 * @throws IOException
	 */
	private void decodeHeaders(BufferedReader aBufferedInput, HttpQuery oQuery)
			throws IOException {
		String aLine = aBufferedInput.readLine();
		// Ends at the blank line or at end of stream. A later duplicate header replaces the
		// earlier one, and names are stored with their case as sent, so lookups such as
		// "Content-Length" must match exactly.
		while (aLine != null && !isEmpty(aLine)) {
			try {
				// A line without ':' makes indexOf return -1 and substring throw; the line is
				// logged and skipped.
				String aKey = aLine.substring(0, aLine.indexOf(':'));
				String aValue = aLine.substring(aLine.indexOf(':') + 1).trim();
				oQuery.HeadersMap.put(aKey, aValue);
			} catch (IndexOutOfBoundsException e) {
				logger.logErr(this, 5, "Cannot decode header: " + aLine);
			}

			aLine = aBufferedInput.readLine();
		}
	}

	/**
	 * Reads the request body, if a Content-Length is given, into PostParameters.
	 * 
	 * @param iIS
	 * @param oQuery
	 */
	private void decodePostParameters(BufferedReader iIS, HttpQuery oQuery) throws IOException {
		if (oQuery.HeadersMap.get("Content-Length") != null
				&& !((String) oQuery.HeadersMap.get("Content-Length")).equals("0")) {
			int aLength;
			try {
				// A non-numeric or negative length becomes an IOException, which run() answers
				// with 506.
				aLength = Integer.parseInt(((String) oQuery.HeadersMap.get("Content-Length")).trim());
			} catch (NumberFormatException e) {
				throw new IOException("Invalid Content-Length: " + oQuery.HeadersMap.get("Content-Length"));
			}
			if (aLength < 0)
				throw new IOException("Invalid Content-Length: " + aLength);

			// The buffer grows with the data actually received, not with the announced length
			char[] achar = new char[Math.min(aLength, 8192)];
			int aTotal = 0;
			// The buffer doubles up to the announced length. For Content-Length 20000 it holds
			// 8192, then 16384, then 20000 chars. Reading also stops once the reader reports no
			// ready data, so only what has already arrived is kept.
			do {
				if (aTotal == achar.length) {
					char[] aGrown = new char[(int) Math.min((long) aLength, (long) achar.length * 2)];
					System.arraycopy(achar, 0, aGrown, 0, aTotal);
					achar = aGrown;
				}
				int aRead = iIS.read(achar, aTotal, achar.length - aTotal);
				if (aRead == -1)
					break;
				aTotal += aRead;
			} while (aTotal < aLength && iIS.ready());

			// Only the aTotal chars actually read are encoded.
			CharBuffer cbuf = CharBuffer.wrap(achar, 0, aTotal);
			oQuery.PostParameters = Charset
					.forName("US-ASCII").encode(cbuf).array();

		} else
			oQuery.PostParameters = null;
	}

	/**
	 * Does the necessary to handle the incoming HTTP exchange.
	 * 
	 * @param oOS
	 *            The OutputStream to which the data is written.
	 * @param iExchange
	 *            The HttpQuery object representing the exchange.
	 * @throws IOException
	 * @throws GroomException
	 */
	private void handle(HttpQuery iExchange, OutputStream oOS) throws GroomException, IOException {
		if (iExchange.HeadersMap.get("User-Agent") != null)
			Stat.getInstance().addAgent((String) iExchange.HeadersMap.get("User-Agent"));

		// If the request is for a directory without the traling slash, move it! The slash goes
		// before the query string, if any.
		if (isEmpty(extractFile(iExchange.Request)) == false
				&& new File(new StringBuffer(String.valueOf(basepath)).append(
						extractPath(iExchange.Request)).append(
						extractFile(iExchange.Request)).append("/").toString())
						.isDirectory()) {
			GroomException aEx = new GroomException(GroomException.MOVED_PERMANENTLY);
			aEx.addHeader("Location", new StringBuffer(String.valueOf(iExchange.RawUrl)).insert((iExchange.RawUrl + "?").indexOf('?'), "/").toString());
			throw aEx;
		}

		iExchange.Path = extractPath(iExchange.Request);
		String aLocalPath = new StringBuffer(String.valueOf(basepath)).append(iExchange.Path).toString();
		iExchange.Filename = extractFile(iExchange.Request);

		// The default indexes are tried in list order, and the first readable regular file wins.
		// If none matches, Filename stays empty and Resource names the directory itself, which
		// getHandler maps to "<DIRECTORY>".
		if (isEmpty(iExchange.Filename)) {
			for (int i = 0; i < defaultIndexes.size(); i++) {
				String aDefaultFileName = (String) defaultIndexes.get(i);
				File aFile = new File(new StringBuffer(aLocalPath).append(aDefaultFileName)
						.toString());
				if (aFile.exists() && aFile.isFile() && aFile.canRead()) {
					iExchange.Filename = aDefaultFileName;
					logger.log(this, 10, "Defaulted file to " + iExchange.Filename);
					break;
				}
			}
		}
		iExchange.Resource = new StringBuffer(aLocalPath).append(iExchange.Filename).toString();

		// Runs before any handler exists, so a refused request writes nothing but the error page.
		checkSecurity(query);

		FileTypeHandler aHandler = getHandler(iExchange.Resource);
		boolean aHeadersSent = false;

		try {
			aHandler.setResource(iExchange, logger);
			long aLength = aHandler.prefetch();
			// -1 means the handler does not know the length. In that case nothing is counted and
			// no Content-Length header is sent.
			if (aLength != -1)
				Stat.getInstance().addServedBytes(aLength);
			Stat.getInstance().addServedResource(iExchange.Resource);

			HashMap aResponseHeadersMap = new HashMap();
			aResponseHeadersMap.put("Server", gServerSignature);
			String aMimeType = getMimeType(iExchange.Resource, aHandler);
			if (aMimeType != null && !isEmpty(aMimeType))
				aResponseHeadersMap.put("Content-Type", aMimeType);
			if (aLength != -1)
				aResponseHeadersMap.put("Content-Length", String.valueOf(aLength));

			// When the handler does not want the headers finalized, it must write any further
			// headers and the blank line itself.
			writeResponseHeaders(oOS, aResponseHeadersMap, 200, aHandler.mustFinalizeHeaders());
			aHeadersSent = true;
			aHandler.writeContent(oOS);
			oOS.flush();
		} catch (GroomException aEx) {
			// Once the 200 headers are out no error page can follow, so the connection is only
			// closed.
			if (aHeadersSent)
				throw new IOException("Handler failed after the headers were sent: " + aEx.getType());
			// Re-pass the exceptions.
			throw aEx;
		} catch (Exception aEx) {
			logger.logErr(this, 1, "Handler " + aHandler.getClass().getName()
					+ " is generating internal server errors." + " Reason: "
					+ aEx.getClass().getName() + ". Message: " + aEx.getMessage());
			if (aHeadersSent)
				throw new IOException("Handler failed after the headers were sent");

			GroomException aGroomEx = new GroomException(GroomException.INTERNAL_ERROR);
			// Carries the handler's stack trace into the 500 page, which prints the trace of this
			// exception.
			aGroomEx.setStackTrace(aEx.getStackTrace());
			throw aGroomEx;
		}
	}

	/**
	 * Prints the error message to an OutputStream.
	 * 
	 * @param iEx
	 *            The GroomException object.
	 * @param oOS
	 *            The OutputStream to which the error message should be sent.
	 * @throws IOException
	 */
	private void respondWithError(GroomException iEx, OutputStream oOS) throws IOException {
		String aContent = iEx.getContent();
		HashMap aResponseHeadersMap = new HashMap();
		aResponseHeadersMap.put("Server", gServerSignature);
		aResponseHeadersMap.put("Content-Type", "text/html");
		// The exception's headers are added last, so they override Server or Content-Type if they
		// share a name.
		aResponseHeadersMap.putAll(iEx.getHeaders());
		writeResponseHeaders(oOS, aResponseHeadersMap, iEx.getType(), true);
		oOS.write(aContent.getBytes());
		oOS.flush();
	}

	/**
	 * Gets the right {@code FileTypeHandler}.
	 * 
	 * @param iResource
	 * @return The appropriate {@code FileTypeHandler} to handle the
	 *         {@code iResource}.
	 * @throws GroomException in case the Handler instanciation did not work. 
	 * 		   An Internal Error will thus be returned to the client.
	 */
	public FileTypeHandler getHandler(String iResource) throws GroomException {
		// The extension is taken from the file part only, before checking whether the resource is
		// a directory.
		String aExtension = extractExtension(iResource);
		if (isEmpty(aExtension))
			logger.log(this, 6, "Extension parsed: none");
		else
			logger.log(this, 6, "Extension parsed: " + aExtension);

		FileTypeHandler aHandler;
		// Directories use the "<DIRECTORY>" key whatever their extension. Unknown keys fall back
		// to defaultHandler. A new handler instance is made for each request.
		if (new File(iResource).isDirectory())
			aExtension = "<DIRECTORY>";
		try {
			if (handlersList.containsKey(aExtension))
				aHandler = (FileTypeHandler) ((Class) handlersList.get(aExtension)).newInstance();
			else
				aHandler = (FileTypeHandler) defaultHandler.newInstance();
			return aHandler;
		} catch (InstantiationException ex) {
			logger.logErr(this, 2,
					"Exception while instanciating handler: " + ex.getLocalizedMessage());
			throw new GroomException(GroomException.INTERNAL_ERROR);
		} catch (IllegalAccessException ex) {
			logger.logErr(this, 2,
					"Exception while instanciating handler: " + ex.getLocalizedMessage());
			throw new GroomException(GroomException.INTERNAL_ERROR);
		} catch (Exception ex) {
			logger.logErr(this, 2,
					"Exception while instanciating handler: " + ex.getLocalizedMessage());
			throw new GroomException(GroomException.INTERNAL_ERROR);
		}
	}

	private String getMimeType(String iResource, FileTypeHandler iHandler) {
		String overrideMimeType;
		// A non-null override from the handler wins. Otherwise the extension is looked up, then
		// the "*" entry. The result may be null, and then no Content-Type is sent.
		if (iHandler.getOverrideMimeType() != null)
			overrideMimeType = iHandler.getOverrideMimeType();
		else {
			String aExt = extractExtension(iResource);
			overrideMimeType = mimeTypes.containsKey(aExt) ? (String) mimeTypes.get(aExt)
					: (String) mimeTypes.get("*");
		}
		return overrideMimeType;
	}

	/**
	 * Writes response headers to an OutputStream.
	 * 
	 * @param oOS
	 *            The OutputStream to send to.
	 * @param iHeaders
	 *            The headers map.
	 * @param iCode
	 *            The HTTP response code (200, 404, 501...).
	 * @param iFinalize
	 *            True iff there should be an additional carriage return to end
	 *            the headers, e.g. iff the data can be directly written after
	 *            this method returns.
	 * @throws IOException
	 */
	private void writeResponseHeaders(OutputStream oOS, HashMap iHeaders, int iCode,
			boolean iFinalize) throws IOException {
		// Always answers HTTP/1.0. A code missing from getReasonPhrase, such as 506, gives an
		// empty reason: "HTTP/1.0 506 \r\n".
		String aBuffer = new StringBuffer("HTTP/1.0 ").append(iCode).append(" ").append(
				getReasonPhrase(iCode)).append("\r\n").toString();
		oOS.write(aBuffer.getBytes());
		for (Iterator aIter = iHeaders.keySet().iterator(); aIter.hasNext();) {
			String aKey = (String) aIter.next();
			String aValue = (String) iHeaders.get(aKey);
			aBuffer = new StringBuffer(aKey).append(": ").append(aValue).append("\r\n").toString();
			oOS.write(aBuffer.getBytes());
		}
		if (iFinalize) {
			aBuffer = "\r\n";
			oOS.write(aBuffer.getBytes());
		}
		oOS.flush();
	}

	/**
	 * Returns the extension (letters after the last '.' character) of the file
	 * part of the resource. iResource can be a URL or a local path.
	 */
	public static String extractExtension(String iResource) {
		String aResource = extractFile(iResource);
		String aExtension = "";
		// Example: "/a/archive.tar.gz?x=1" gives "gz", and "/a.b/file" gives "" because only the
		// file part is searched.
		if (aResource.lastIndexOf(".") != -1)
			aExtension = aResource.substring(aResource.lastIndexOf(".") + 1);
		return aExtension;
	}

	/**
	 * Returns the file of the resource.
	 */
	public static String extractFile(String iResource) {
		String aResource = iResource;
		// The query string is cut first, so a '/' inside it is ignored. Example:
		// "/dir/page.html?x=/y" gives "page.html".
		if (iResource.contains("?"))
			aResource = aResource.substring(0, aResource.indexOf("?"));
		int aSearchBeginIndex = aResource.lastIndexOf("/");
		if (aSearchBeginIndex == -1)
			aSearchBeginIndex = 0;
		return aResource.substring(aSearchBeginIndex + 1);
	}

	/**
	 * Returns the path from iResource. If no path can be found, / is returned.
	 */
	public static String extractPath(String iResource) {
		String aResource = iResource;
		if (iResource.contains("?"))
			aResource = aResource.substring(0, aResource.indexOf("?"));
		int aIndexLastSlash = aResource.lastIndexOf("/");
		// Example: "/dir/page.html?x=1" gives "/dir/", and the result keeps the trailing slash so
		// a file name can be appended directly.
		if (aIndexLastSlash == -1)
			aResource = "/";
		else
			aResource = aResource.substring(0, aIndexLastSlash + 1);
		return aResource;
	}

	/**
	 * Returns the GetParameters of iResource.
	 */
	public static String extractGetParam(String iResource) {
		String aResource = iResource;
		// Example: "/p?a=1&b=2" gives "a=1&b=2", and no '?' gives "". The input is the already
		// decoded URL.
		if (iResource.contains("?"))
			aResource = aResource.substring(aResource.indexOf("?") + 1);
		else
			aResource = "";
		return aResource;
	}

	public static String getReasonPhrase(int iCode) {
		// Unlisted codes return "", which writeResponseHeaders still writes after the code.
		String aReturn = "";
		switch (iCode) {
		case 100:
			aReturn = "Continue";
			break;
		case 101:
			aReturn = "Switching Protocols";
			break;
		// Successful
		case 200:
			aReturn = "OK";
			break;
		case 201:
			aReturn = "Created";
			break;
		case 202:
			aReturn = "Accepted";
			break;
		case 203:
			aReturn = "Non-Authoritative Information";
			break;
		case 204:
			aReturn = "No Content";
			break;
		case 205:
			aReturn = "Reset Content";
			break;
		case 206:
			aReturn = "Partial Content";
			break;
		// Redirection
		case 300:
			aReturn = "Multiple Choices";
			break;
		case 301:
			aReturn = "Moved Permanently";
			break;
		case 302:
			aReturn = "Found";
			break;
		case 303:
			aReturn = "See Other";
			break;
		case 304:
			aReturn = "Not Modified";
			break;
		case 305:
			aReturn = "Use Proxy";
			break;
		case 307:
			aReturn = "Temporary Redirect";
			break;
		// Client Error
		case 400:
			aReturn = "Bad Request";
			break;
		case 401:
			aReturn = "Unauthorized";
			break;
		case 402:
			aReturn = "Payment Required";
			break;
		case 403:
			aReturn = "Forbidden";
			break;
		case 404:
			aReturn = "Not Found";
			break;
		case 405:
			aReturn = "Method Not Allowed";
			break;
		case 406:
			aReturn = "Not Acceptable";
			break;
		case 407:
			aReturn = "Proxy Authentication Required";
			break;
		case 408:
			aReturn = "Request Time-out";
			break;
		case 409:
			aReturn = "Conflict";
			break;
		case 410:
			aReturn = "Gone";
			break;
		case 411:
			aReturn = "Length Required";
			break;
		case 412:
			aReturn = "Precondition Failed";
			break;
		case 413:
			aReturn = "Request Entity Too Large";
			break;
		case 414:
			aReturn = "Request-URI Too Large";
			break;
		case 415:
			aReturn = "Unsupported Media Type";
			break;
		case 416:
			aReturn = "Requested range not satisfiable";
			break;
		case 417:
			aReturn = "Expectation Failed";
			break;
		// Server Error
		case 500:
			aReturn = "Internal Server Error";
			break;
		case 501:
			aReturn = "Not Implemented";
			break;
		case 502:
			aReturn = "Bad Gateway";
			break;
		case 503:
			aReturn = "Service Unavailable";
			break;
		case 504:
			aReturn = "Gateway Time-out";
			break;
		case 505:
			aReturn = "HTTP Version not supported";
			break;
		default:
			// The switch is not total
			// Nothing happens
		}
		return aReturn;
	}

	public boolean isEmpty(String iString) {
		// Throws NullPointerException on null, so callers check null first where it can occur.
		return iString.equals("");
	}

	@Override
	public void clean() {
		query.clean();
		try {
			// A Thread can only be started once, so each reuse needs a new one. If the old one is
			// still running, innerthread becomes null and start() refuses until a later clean()
			// succeeds.
			resetInnerThread();
		} catch (TechnicalException e) {
			// Forget it and simply allocate a new Thread.
			innerthread = null;
		}
	}

	/**
	 * Always returns true, as it is a Thread.
	 */
	@Override
	public boolean isThread() {
		return true;
	}

	@Override
	public boolean isAlive() {
		// No inner thread counts as not alive.
		return (innerthread != null ? innerthread.isAlive() : false);
	}

	/**
	 * Resets {@code innerthread} to a working state.
	 * 
	 * @throws TechnicalException if the current inner Thread is still alive
	 */
	private void resetInnerThread() throws TechnicalException {
		if (innerthread != null && innerthread.isAlive()) {
			throw new TechnicalException("Cannot reset a still living Thread");
		}
		if (innerthread == null) {
			innerthread = new Thread(this, "Acceptor");
		} else {
			// The replacement keeps the previous thread's group and name.
			innerthread = new Thread(innerthread.getThreadGroup(), this, innerthread.getName());
		}
    }

}
