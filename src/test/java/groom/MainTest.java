/*
 * Checks groom.Main two ways: the command line in a child JVM, since Main ends with System.exit,
 * and Main.Launch called directly with a ServerHelper as logger. For each bad configuration Launch
 * must return 1 and log a matching message.
 */
package groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The command line of groom.Main, and the start-up errors that make Launch return 1.
 */
public class MainTest {

	/**
	 * Runs groom.Main in a JVM of its own, since it ends with System.exit; returns its exit code
	 * and leaves what it printed in oOutput.
	 */
	private static int runMain(StringBuilder oOutput, String... iArgs) throws Exception {
		// Four fixed slots come before the arguments, the java binary, -cp, this JVM's class path
		// and the main class, so the child sees the same classes as the test.
		String[] aCommand = new String[iArgs.length + 4];
		aCommand[0] = System.getProperty("java.home") + "/bin/java";
		aCommand[1] = "-cp";
		aCommand[2] = System.getProperty("java.class.path");
		aCommand[3] = "groom.Main";
		System.arraycopy(iArgs, 0, aCommand, 4, iArgs.length);
		Process aProcess = new ProcessBuilder(aCommand).redirectErrorStream(true).start();
		// All output is read before waitFor; stderr is merged into the same pipe, so error text
		// lands in oOutput too, and the child cannot stall on a full pipe.
		oOutput.append(new String(ServerHelper.readAll(aProcess.getInputStream())));
		return aProcess.waitFor();
	}

	@Test
	public void commandLinePrintsHelp() throws Exception {
		StringBuilder aOutput = new StringBuilder();
		assertEquals(0, runMain(aOutput, "-h"));
		assertTrue(aOutput.toString().contains("Syntax: (Java Execution Command) [Options] Configfile"));

		aOutput = new StringBuilder();
		// -v expects a level after it; without one Main prints the error with the syntax and exits
		// 1.
		assertEquals(1, runMain(aOutput, "-v"));
		assertTrue(aOutput.toString().contains("Verbosity level missing"));
		assertTrue(aOutput.toString().contains("Syntax:"));
	}

	private static File conf(String iContent) throws Exception {
		File aConf = File.createTempFile("groom", ".conf");
		aConf.deleteOnExit();
		Files.write(aConf.toPath(), iContent.getBytes());
		return aConf;
	}

	@Test
	public void launchRefusesBadConfigurations() throws Exception {
		ServerHelper aLogger = new ServerHelper();
		assertEquals(1, Main.Launch("", aLogger));
		assertTrue(aLogger.hasLogged("No configuration file provided"));

		assertEquals(1, Main.Launch("/nonexistent/groom.conf", aLogger));
		assertTrue(aLogger.hasLogged("Configuration file cannot be found."));

		// A file with Root and indexes but no Port is refused, and so is one holding a line that
		// is not key=value.
		assertEquals(1, Main.Launch(conf("Root=/tmp\nDefaultIndexes=index.html;\n").getPath(), aLogger));
		assertTrue(aLogger.hasLogged("Property 'Port' not correctly set"));

		assertEquals(1, Main.Launch(conf("Port=10000\nnot a key value line\n").getPath(), aLogger));
		assertTrue(aLogger.hasLogged("Syntax error in configuration file."));
	}
}
