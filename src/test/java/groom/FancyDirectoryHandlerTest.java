/*
 * Starts a server whose DirectoryHandler is FancyDirectoryHandler, over a temporary root of its
 * own, and checks the listing's title, its folder links and the escaping of file names. It then
 * sets the handler's Authorize property to false and expects the same request to answer 403.
 */
package groom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import groom.utils.Configuration;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The fancy directory listing, which needs a configuration of its own.
 */
public class FancyDirectoryHandlerTest {

	@Test
	public void listsDirectoriesWithEscapedNames() throws Exception {
		File aRoot = Files.createTempDirectory("groomroot").toFile();
		new File(aRoot, "list/sub").mkdirs();
		// These names hold & and <, which the listing must show as &amp; and &lt;, so the raw c<d
		// must appear nowhere in the answer.
		Files.write(new File(aRoot, "list/a&b.txt").toPath(), "a".getBytes());
		Files.write(new File(aRoot, "list/c<d.txt").toPath(), "c".getBytes());
		int aPort = ServerHelper.freePort();
		ServerHelper.launch("Port=" + aPort + "\nRoot=" + aRoot.getPath() + "\nDefaultIndexes=index.html;\n"
				+ "DefaultHandler=groom.handlers.TextHandler\n"
				+ "DirectoryHandler=groom.handlers.FancyDirectoryHandler\n");

		String aResponse = ServerHelper.get(aPort, "GET /list/ HTTP/1.0\r\n\r\n");
		assertTrue(aResponse.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(aResponse.contains("Directory Listing for <span style='font-family: Courier New;'>list</span>"));
		assertTrue(aResponse.contains("<a href='sub/'>sub</a>"));
		assertTrue(aResponse.contains(">a&amp;b.txt</a>"));
		assertTrue(aResponse.contains(">c&lt;d.txt</a>"));
		assertFalse(aResponse.contains("c<d"));

		Configuration.getInstance().addProperty("Handler.FancyDirectoryHandler.Authorize", "false");
		assertTrue(ServerHelper.get(aPort, "GET /list/ HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 403 "));
	}
}
