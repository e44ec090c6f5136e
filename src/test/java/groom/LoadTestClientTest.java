/*
 * Runs the jar's two side programs in this JVM by calling their main methods, with System.out
 * swapped for a buffer and, for the echo program, System.in too, then checks what they printed;
 * the load-test client first needs a server launched on the port it targets.
 */
package groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import groom.test.NewClass;
import groom.test.Tests;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The other programs in the jar: the load-test client against a server on port 10000, and the
 * CGI-style echo program.
 */
public class LoadTestClientTest {

	@Test
	public void loadTestClientRunsItsThreeRuns() throws Exception {
		// Port 10000 is fixed, not a free one, since it is the port the client connects to.
		ServerHelper.launch("Port=10000\nRoot=" + Files.createTempDirectory("groomroot") + "\n"
				+ "DefaultIndexes=index.html;\nDefaultHandler=groom.handlers.TextHandler\n"
				+ "Extensions=groom;\nExtensions.groom.handler=groom.handlers.GroomHandler\n");
		PrintStream aOut = System.out;
		ByteArrayOutputStream aPrinted = new ByteArrayOutputStream();
		System.setOut(new PrintStream(aPrinted));
		// The finally puts the real stream back even when main throws, so output from later tests
		// is printed normally.
		try {
			Tests.main(new String[0]);
		} finally {
			System.setOut(aOut);
		}
		String aText = aPrinted.toString();
		for (int i = 1; i <= 3; i++)
			assertTrue(aText.contains("[" + i + "] +OK"));
		assertTrue(aText.contains(" took "));
		assertTrue(aText.contains("Result: HTTP/1.0 200 OK"));
	}

	@Test
	public void newClassEchoesItsInput() throws Exception {
		PrintStream aOut = System.out;
		InputStream aIn = System.in;
		ByteArrayOutputStream aPrinted = new ByteArrayOutputStream();
		System.setOut(new PrintStream(aPrinted));
		System.setIn(new ByteArrayInputStream("name=joe\nline2\n".getBytes()));
		try {
			NewClass.main(new String[0]);
		} finally {
			System.setOut(aOut);
			System.setIn(aIn);
		}
		// A header line and its blank line come first, then each input line ending in \r\n, then
		// two more \r\n.
		assertEquals("Content-Type: text/html\n\nname=joe\r\nline2\r\n\r\n\r\n", aPrinted.toString());
	}
}
