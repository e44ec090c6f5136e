package groom;

import groom.utils.LoggerInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Starts the server as groom.Main does and speaks HTTP to it over plain sockets.
 */
public class ServerHelper implements LoggerInterface {

	/** Every message logged by the server */
	public final Vector<String> _messages = new Vector<String>();

	public void log(Object iCaller, int iSeverity, String iMessage) {
		_messages.add(iMessage);
	}

	public void logErr(Object iCaller, int iSeverity, String iMessage) {
		_messages.add(iMessage);
	}

	public boolean hasLogged(String iText) {
		for (String aMessage : new Vector<String>(_messages))
			if (aMessage.contains(iText))
				return true;
		return false;
	}

	public static int freePort() throws IOException {
		try (ServerSocket aSocket = new ServerSocket(0)) {
			return aSocket.getLocalPort();
		}
	}

	/**
	 * Writes the configuration to a file, runs Main.Launch on a thread and waits until it listens.
	 */
	public static ServerHelper launch(String iConfiguration) throws Exception {
		File aConf = File.createTempFile("groom", ".conf");
		aConf.deleteOnExit();
		Files.write(aConf.toPath(), iConfiguration.getBytes());
		final String aPath = aConf.getPath();
		final ServerHelper aLogger = new ServerHelper();
		Thread aServer = new Thread() {
			public void run() {
				Main.Launch(aPath, aLogger);
			}
		};
		aServer.setDaemon(true);
		aServer.start();
		for (int i = 0; i < 100 && !aLogger.hasLogged("listening on port"); i++)
			Thread.sleep(100);
		return aLogger;
	}

	/**
	 * Sends the raw request and returns all that the server answers until it closes.
	 */
	public static byte[] send(int iPort, String iRequest) throws IOException {
		try (Socket aSocket = new Socket("127.0.0.1", iPort)) {
			aSocket.setSoTimeout(10000);
			aSocket.getOutputStream().write(iRequest.getBytes());
			return readAll(aSocket.getInputStream());
		}
	}

	public static String get(int iPort, String iRequest) throws IOException {
		return new String(send(iPort, iRequest), "ISO-8859-1");
	}

	public static byte[] readAll(InputStream iIS) throws IOException {
		ByteArrayOutputStream aOut = new ByteArrayOutputStream();
		iIS.transferTo(aOut);
		return aOut.toByteArray();
	}

	/**
	 * The body of a response, after the blank line.
	 */
	public static byte[] body(byte[] iResponse) {
		String aText = new String(iResponse, java.nio.charset.StandardCharsets.ISO_8859_1);
		int aStart = aText.indexOf("\r\n\r\n") + 4;
		return java.util.Arrays.copyOfRange(iResponse, aStart, iResponse.length);
	}
}
