/*
 * Launches one server for the whole class over a temporary root, with a text handler, a directory
 * handler and extension handlers for txt, groom, hello and php, then sends raw HTTP/1.0 requests
 * and checks the exact status lines, headers and bodies. Each test writes its own files under the
 * shared root, with names no other test uses. Tests that change Configuration at run time set the
 * property back to null in a finally block, so later requests see the default again.
 */
package groom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import groom.utils.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server with the default configuration of groom.conf's kind, in a temporary root.
 */
public class ServerTest {

	private static File sRoot;
	private static int sPort;

	@BeforeClass
	public static void startServer() throws Exception {
		// Root is a child of the temporary folder, so the symlink test can put siblings of it in
		// the parent, outside Root.
		sRoot = new File(Files.createTempDirectory("groom").toFile(), "root");
		sRoot.mkdir();
		sPort = ServerHelper.freePort();
		// Only txt gets a mime entry; other files, such as data.bin, get DefaultMime.
		ServerHelper.launch("Port=" + sPort + "\n"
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
		// Parent folders are made first, so a name like site/index.html works in one call.
		aFile.getParentFile().mkdirs();
		Files.write(aFile.toPath(), iContent);
		return aFile;
	}

	@Test
	public void servesFilesAsTheyAre() throws Exception {
		byte[] aText = "hello line1\nline2\r\n".getBytes();
		// All 256 byte values, so any change to the bytes on the way, to line endings or to the
		// charset, would show in the body.
		byte[] aBinary = new byte[256];
		for (int i = 0; i < aBinary.length; i++)
			aBinary[i] = (byte) i;
		write("lines.txt", aText);
		write("data.bin", aBinary);

		byte[] aResponse = ServerHelper.send(sPort, "GET /lines.txt HTTP/1.0\r\n\r\n");
		// ISO-8859-1 maps each byte to one char, so the headers can be searched without the binary
		// body breaking the decoding.
		String aHead = new String(aResponse, "ISO-8859-1");
		assertTrue(aHead.startsWith("HTTP/1.0 200 OK\r\n"));
		// Content-Length is the file's size in bytes: 19 here, that is 11 for hello line1, 1 for
		// \n, 5 for line2 and 2 for \r\n.
		assertTrue(aHead.contains("Content-Length: " + aText.length + "\r\n"));
		assertTrue(aHead.contains("Content-Type: text/plain\r\n"));
		assertArrayEquals(aText, ServerHelper.body(aResponse));

		aResponse = ServerHelper.send(sPort, "GET /data.bin HTTP/1.0\r\n\r\n");
		aHead = new String(aResponse, "ISO-8859-1");
		assertTrue(aHead.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(aHead.contains("Content-Length: 256\r\n"));
		assertTrue(aHead.contains("Content-Type: application/octet-stream\r\n"));
		assertArrayEquals(aBinary, ServerHelper.body(aResponse));
	}

	@Test
	public void answersIndexesRedirectsAndErrors() throws Exception {
		write("site/index.html", "<p>index</p>".getBytes());

		// A folder URL ending in / is answered with its DefaultIndexes file.
		String aResponse = ServerHelper.get(sPort, "GET /site/ HTTP/1.0\r\n\r\n");
		assertTrue(aResponse.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(aResponse.endsWith("<p>index</p>"));

		// Without the trailing slash the server redirects to the slash form instead of serving the
		// index.
		aResponse = ServerHelper.get(sPort, "GET /site HTTP/1.0\r\n\r\n");
		assertTrue(aResponse.startsWith("HTTP/1.0 301 Moved Permanently\r\n"));
		assertTrue(aResponse.contains("Location: /site/\r\n"));

		assertTrue(ServerHelper.get(sPort, "GET /missing.txt HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 404 "));
		// An empty request gets 400, an unsupported method 501, and a Content-Length that is not a
		// number 506.
		assertTrue(ServerHelper.get(sPort, "\r\n\r\n").startsWith("HTTP/1.0 400 "));
		assertTrue(ServerHelper.get(sPort, "PUT /site/index.html HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 501 "));
		assertTrue(ServerHelper.get(sPort, "POST /site/index.html HTTP/1.0\r\nContent-Length: abc\r\n\r\n")
				.startsWith("HTTP/1.0 506 "));
	}

	@Test
	public void listsDirectoriesWithEscapedNames() throws Exception {
		write("list/sub/x.txt", "x".getBytes());
		write("list/a&b.txt", "a".getBytes());
		write("list/c<d.txt", "c".getBytes());

		String aResponse = ServerHelper.get(sPort, "GET /list/ HTTP/1.0\r\n\r\n");
		assertTrue(aResponse.startsWith("HTTP/1.0 200 OK\r\n"));
		// The plain DirectoryHandler shows folders with a trailing slash in the link text.
		assertTrue(aResponse.contains(">sub/</a>"));
		assertTrue(aResponse.contains(">a&amp;b.txt</a>"));
		assertTrue(aResponse.contains(">c&lt;d.txt</a>"));
		assertFalse(aResponse.contains("c<d"));

		// With Authorize set to false the handler refuses the listing with 403.
		Configuration.getInstance().addProperty("Handler.DirectoryHandler.Authorize", "false");
		try {
			assertTrue(ServerHelper.get(sPort, "GET /list/ HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 403 "));
		} finally {
			Configuration.getInstance().addProperty("Handler.DirectoryHandler.Authorize", null);
		}
	}

	@Test
	public void statusPageShowsRequestAndCounts() throws Exception {
		write("counted.txt", "c".getBytes());
		// This first request gives counted.txt a count of 1 and sends a User-Agent with < and >,
		// which the status page must escape.
		ServerHelper.get(sPort, "GET /counted.txt HTTP/1.0\r\nUser-Agent: probe<1>\r\n\r\n");

		// .groom maps to GroomHandler, which answers with its status page even for x.groom, a file
		// that is never written; the body carries the 8 bytes name=joe.
		String aResponse = ServerHelper.get(sPort, "POST /x.groom?a=1&b=%3C&c=%E6%97%A5 HTTP/1.0\r\n"
				+ "Content-Length: 8\r\n\r\nname=joe");
		assertTrue(aResponse.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(aResponse.contains("Content-Type: text/html\r\n"));
		// Characters above 0x7F become numeric references, so the page is all ASCII and whole
		assertTrue(aResponse.contains("<b>GET :</b> a=1&amp;b=&lt;&amp;c=&#26085;<br>"));
		assertTrue(aResponse.endsWith("</body></html>"));
		assertTrue(aResponse.contains("<b>POST:</b> name=joe<br>"));
		// The resource table keys on the full path under Root, and the agent table on the escaped
		// User-Agent.
		assertTrue(aResponse.contains("<tr><td>" + sRoot.getPath() + "/counted.txt</td><td>1</td></tr>"));
		assertTrue(aResponse.contains("<tr><td>probe&lt;1&gt;</td><td>1</td></tr>"));
		// The configuration is listed too, each key in italics next to its value.
		assertTrue(aResponse.contains("<i>Port</i></td><td>" + sPort + "</td>"));
	}

	@Test
	public void helloHandlerSaysHello() throws Exception {
		// any.hello is never written, yet HelloHandler answers with a fixed text body.
		String aResponse = ServerHelper.get(sPort, "GET /any.hello HTTP/1.0\r\n\r\n");
		assertTrue(aResponse.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(aResponse.contains("Content-Type: text/plain\r\n"));
		assertTrue(aResponse.endsWith("\r\n\r\nHello World"));
	}

	@Test
	public void phpScriptSeesParametersAndSendsHeaders() throws Exception {
		// The script sets a header and echoes one GET and one POST parameter, so the answer shows
		// the query string, the piped body and the script's headers passed through.
		write("php/t.php", "<?php header('X-Script: yes'); echo 'get=' . $_GET['a'] . ' post=' . $_POST['name']; ?>"
				.getBytes());

		String aResponse = ServerHelper.get(sPort, "POST /php/t.php?a=1 HTTP/1.0\r\n"
				+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: 8\r\n\r\nname=joe");
		assertTrue(aResponse.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(aResponse.contains("X-Script: yes\r\n"));
		// Content-Type appears once, the script's own, since CgiHandler asks for no override; the
		// lowercase search catches any spelling of the name.
		assertEquals(aResponse.toLowerCase().indexOf("content-type:"), aResponse.toLowerCase().lastIndexOf("content-type:"));
		assertTrue(aResponse.endsWith("\r\n\r\nget=1 post=joe"));

		// A missing script gives 404 through the file check in CgiHandler.prefetch.
		assertTrue(ServerHelper.get(sPort, "GET /php/none.php HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 404 "));
	}

	private static String getWith(String iUrl, String iCredentials) throws Exception {
		// null sends no Authorization header; otherwise user:password is Base64-encoded, as Basic
		// authentication expects.
		String aHeader = iCredentials == null ? ""
				: "Authorization: Basic " + Base64.getEncoder().encodeToString(iCredentials.getBytes()) + "\r\n";
		return ServerHelper.get(sPort, "GET " + iUrl + " HTTP/1.0\r\n" + aHeader + "\r\n");
	}

	@Test
	public void basicAuthenticationGuardsFolders() throws Exception {
		// The .groom.Basic file holds the realm on its first line and user:password lines after
		// it; a .groom.Bypass file in open lifts the guard for that folder.
		write("secure/.groom.Basic", "Private area\njoe:secret\n".getBytes());
		write("secure/a.txt", "a".getBytes());
		write("secure/sub/b.txt", "b".getBytes());
		write("secure/open/.groom.Bypass", new byte[0]);
		write("secure/open/c.txt", "c".getBytes());

		String aResponse = getWith("/secure/a.txt", null);
		// No credentials give 401 with the realm; wrong ones give 403, and so does text that is
		// not Base64, which Base64.decode turns into an empty array.
		assertTrue(aResponse.startsWith("HTTP/1.0 401 "));
		assertTrue(aResponse.contains("WWW-Authenticate: Basic realm=\"Private area\"\r\n"));
		assertTrue(getWith("/secure/a.txt", "joe:wrong").startsWith("HTTP/1.0 403 "));
		assertTrue(ServerHelper.get(sPort, "GET /secure/a.txt HTTP/1.0\r\nAuthorization: Basic %%%notbase64\r\n\r\n")
				.startsWith("HTTP/1.0 403 "));
		assertTrue(getWith("/secure/a.txt", "joe:secret").startsWith("HTTP/1.0 200 "));
		// The guard also covers sub, which has no file of its own.
		assertTrue(getWith("/secure/sub/b.txt", null).startsWith("HTTP/1.0 401 "));
		assertTrue(getWith("/secure/sub/b.txt", "joe:secret").startsWith("HTTP/1.0 200 "));
		assertTrue(getWith("/secure/open/c.txt", null).startsWith("HTTP/1.0 200 "));
		// The password file itself is refused, even to a valid user.
		assertTrue(getWith("/secure/.groom.Basic", "joe:secret").startsWith("HTTP/1.0 403 "));
	}

	@Test
	public void symlinkPolicyGuardsWhatIsAboveRoot() throws Exception {
		File aOutside = new File(sRoot.getParentFile(), "outside");
		aOutside.mkdir();
		Files.write(new File(aOutside, "o.txt").toPath(), "o".getBytes());
		Files.createSymbolicLink(new File(sRoot, "link").toPath(), aOutside.toPath());

		// A path that climbs above Root with .. is refused under the default policy.
		assertTrue(getWith("/../outside/o.txt", null).startsWith("HTTP/1.0 403 "));
		// A sibling whose name starts with the root's is outside it too
		File aSibling = new File(sRoot.getParentFile(), sRoot.getName() + "side");
		aSibling.mkdir();
		Files.write(new File(aSibling, "s.txt").toPath(), "s".getBytes());
		// With Root at .../root, this sibling is .../rootside.
		assertTrue(getWith("/../" + aSibling.getName() + "/s.txt", null).startsWith("HTTP/1.0 403 "));
		// By default a symlink inside Root is followed, even to a folder outside it.
		assertTrue(getWith("/link/o.txt", null).startsWith("HTTP/1.0 200 "));
		try {
			// strict refuses the symlink, while laxist even lets the .. path out of Root.
			Configuration.getInstance().addProperty("SymlinkPolicy", "strict");
			assertTrue(getWith("/link/o.txt", null).startsWith("HTTP/1.0 403 "));
			Configuration.getInstance().addProperty("SymlinkPolicy", "laxist");
			assertTrue(getWith("/../outside/o.txt", null).startsWith("HTTP/1.0 200 "));
		} finally {
			Configuration.getInstance().addProperty("SymlinkPolicy", null);
		}
	}
}
