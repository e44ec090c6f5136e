package groom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server with the default configuration of groom.conf's kind, in a temporary root.
 */
public class ServerTest {

	private static File sRoot;
	private static int sPort;
	private static ServerHelper sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		sRoot = Files.createTempDirectory("groomroot").toFile();
		sPort = ServerHelper.freePort();
		sServer = ServerHelper.launch("Port=" + sPort + "\n"
				+ "Root=" + sRoot.getPath() + "\n"
				+ "DefaultIndexes=index.html;\n"
				+ "DefaultHandler=groom.handlers.TextHandler\n"
				+ "DirectoryHandler=groom.handlers.DirectoryHandler\n"
				+ "Extensions=txt;groom;hello;php\n"
				+ "Extensions.txt.mime=text/plain\n"
				+ "Extensions.groom.handler=groom.handlers.GroomHandler\n"
				+ "Extensions.hello.handler=groom.handlers.HelloHandler\n"
				+ "Extensions.php.handler=groom.handlers.PhpHandler\n"
				+ "Handler.PhpHandler.Binary=php-cgi\n"
				+ "DefaultMime=application/octet-stream\n");
	}

	private static File write(String iName, byte[] iContent) throws Exception {
		File aFile = new File(sRoot, iName);
		aFile.getParentFile().mkdirs();
		Files.write(aFile.toPath(), iContent);
		return aFile;
	}

	@Test
	public void servesFilesAsTheyAre() throws Exception {
		byte[] aText = "hello line1\nline2\r\n".getBytes();
		byte[] aBinary = new byte[256];
		for (int i = 0; i < aBinary.length; i++)
			aBinary[i] = (byte) i;
		write("lines.txt", aText);
		write("data.bin", aBinary);

		byte[] aResponse = ServerHelper.send(sPort, "GET /lines.txt HTTP/1.0\r\n\r\n");
		String aHead = new String(aResponse, "ISO-8859-1");
		assertTrue(aHead.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(aHead.contains("Content-Length: " + aText.length + "\r\n"));
		assertArrayEquals(aText, ServerHelper.body(aResponse));

		aResponse = ServerHelper.send(sPort, "GET /data.bin HTTP/1.0\r\n\r\n");
		aHead = new String(aResponse, "ISO-8859-1");
		assertTrue(aHead.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(aHead.contains("Content-Length: 256\r\n"));
		assertArrayEquals(aBinary, ServerHelper.body(aResponse));
	}
}
