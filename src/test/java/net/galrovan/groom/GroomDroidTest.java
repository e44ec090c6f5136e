/*
 * Drives the GroomDroid activity under Robolectric against a real embedded server. Before each
 * test, /sdcard/groom.conf is written with a free port and a temporary root holding index.html,
 * and a ServerService instance is registered so that bindService gets its binder. Each test builds
 * the activity, waits for the server's log lines in the LogPanel text view and fetches / over a
 * socket. The tests cover the start-up lines, the options menu with log level, clear and kill, and
 * the panel across pause and recreation.
 */
package net.galrovan.groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import net.galrovan.groom.service.ServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/**
 * GroomDroid under Robolectric, which plays the host: it creates the service and hands its binder
 * to bindService. The embedded server reads /sdcard/groom.conf, the path the app names.
 */
@RunWith(RobolectricTestRunner.class)
public class GroomDroidTest {

	private static final File sConf = new File("/sdcard/groom.conf");
	private boolean _madeSdcard;
	private int _port;
	private Application _application;

	@Before
	public void writeConfiguration() throws java.lang.Exception {
		File aRoot = Files.createTempDirectory("groomroot").toFile();
		Files.write(new File(aRoot, "index.html").toPath(), "embedded".getBytes());
		// Binding port 0 and then closing the socket gives a port that is free at that moment for
		// the configuration.
		try (java.net.ServerSocket aSocket = new java.net.ServerSocket(0)) {
			_port = aSocket.getLocalPort();
		}
		// mkdir returns true only when this test made /sdcard, so the cleanup removes that folder
		// only then.
		_madeSdcard = sConf.getParentFile().mkdir();
		Files.write(sConf.toPath(), ("Port=" + _port + "\nRoot=" + aRoot.getPath()
				+ "\nDefaultIndexes=index.html;\nDefaultHandler=groom.handlers.TextHandler\n").getBytes());

		_application = RuntimeEnvironment.getApplication();
		// setupService runs the service's onCreate; its onBind binder is then what bindService
		// hands to the activity for that component.
		ServerService aService = Robolectric.setupService(ServerService.class);
		shadowOf(_application).setComponentNameAndServiceForBindService(
				new ComponentName(_application, ServerService.class), aService.onBind(new Intent()));
	}

	@After
	public void removeConfiguration() {
		sConf.delete();
		if (_madeSdcard)
			sConf.getParentFile().delete();
	}

	/**
	 * Runs the main looper, which takes the log lines into the panel, until the panel shows iText.
	 */
	private static void waitFor(TextView iPanel, String iText) throws java.lang.Exception {
		// At most 200 rounds of 50 ms, about ten seconds, before the assertion reports the panel's
		// text.
		for (int i = 0; i < 200 && !iPanel.getText().toString().contains(iText); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(iPanel.getText().toString(), iPanel.getText().toString().contains(iText));
	}

	private static TextView panel(ActivityController<GroomDroid> iController) {
		return (TextView) iController.get().findViewById(R.id.LogPanel);
	}

	private ActivityController<GroomDroid> startServer() throws java.lang.Exception {
		// setup takes the activity through create, start and resume, and the wait holds until the
		// server logs that it listens on the configured port.
		ActivityController<GroomDroid> aController = Robolectric.buildActivity(GroomDroid.class).setup();
		waitFor(panel(aController), "HTTP listener ready listening on port " + _port);
		return aController;
	}

	private String fetch() throws java.lang.Exception {
		try (Socket aSocket = new Socket("127.0.0.1", _port)) {
			aSocket.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
			String aResponse = new String(aSocket.getInputStream().readAllBytes());
			// Idling after the answer lets the connection's log line reach the panel before the
			// caller counts it.
			shadowOf(Looper.getMainLooper()).idle();
			return aResponse;
		}
	}

	private static int count(TextView iPanel, String iText) {
		// split with limit -1 keeps trailing empty strings, so a match at the end still counts:
		// "xAyA" split on "A" gives 3 parts, that is 2 matches. iText is taken as a regular
		// expression.
		return iPanel.getText().toString().split(iText, -1).length - 1;
	}

	@Test
	public void startsTheEmbeddedServer() throws java.lang.Exception {
		TextView aPanel = panel(startServer());
		waitFor(aPanel, "Waiting for server service to start... OK");
		assertTrue(aPanel.getText().toString().contains(":GroomDroid v1.0 compatibility layer init..."));
		assertTrue(aPanel.getText().toString().contains(":Starting embedded Groom Webserver..."));
		assertTrue(aPanel.getText().toString().contains("[Main] Groom Web Server is starting"));

		String aResponse = fetch();
		assertTrue(aResponse.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(aResponse.endsWith("\r\n\r\nembedded"));
	}

	@Test
	public void menuClearsKillsAndSetsTheLogLevel() throws java.lang.Exception {
		ActivityController<GroomDroid> aController = startServer();
		GroomDroid aActivity = aController.get();
		TextView aPanel = panel(aController);
		PopupMenu aMenu = new PopupMenu(aActivity, aPanel);
		assertTrue(aActivity.onCreateOptionsMenu(aMenu.getMenu()));
		// The three items are LogLevel, Clear and Kill.
		assertEquals(3, aMenu.getMenu().size());

		aActivity.onOptionsItemSelected(aMenu.getMenu().findItem(R.id.LogLevel));
		// LogLevel opens Preferences, whose LogLevel list starts at "3" and offers "1" among its
		// values.
		Intent aStarted = shadowOf(aActivity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), aStarted.getComponent().getClassName());
		Preferences aPreferences = Robolectric.buildActivity(Preferences.class, aStarted).setup().get();
		ListPreference aLevel = (ListPreference) aPreferences.findPreference("LogLevel");
		assertEquals("3", aLevel.getValue());
		assertTrue(Arrays.asList(aLevel.getEntryValues()).contains("1"));

		// A connection is logged with severity 3: shown at level 3, not at level 1.
		fetch();
		assertEquals(1, count(aPanel, "New incoming connection"));
		aLevel.setValue("1");
		fetch();
		assertEquals(1, count(aPanel, "New incoming connection"));

		aActivity.onOptionsItemSelected(aMenu.getMenu().findItem(R.id.Clear));
		assertEquals("", aPanel.getText().toString());

		// Kill stops ServerService and kills the app's own process, which the shadow records.
		aActivity.onOptionsItemSelected(aMenu.getMenu().findItem(R.id.Kill));
		assertEquals(ServerService.class.getName(),
				shadowOf(_application).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void panelSurvivesPauseAndRecreation() throws java.lang.Exception {
		ActivityController<GroomDroid> aFirst = startServer();
		waitFor(panel(aFirst), "Waiting for server service to start... OK");
		// The text is read after pause and stop, which is the state a new activity should bring
		// back.
		aFirst.pause().stop();
		String aSaved = panel(aFirst).getText().toString();

		// From now on the service is running: a new activity reloads the saved panel.
		ActivityManager.RunningServiceInfo aRunning = new ActivityManager.RunningServiceInfo();
		// Utils.isServiceExisting matches on the class name, so this entry alone makes it report
		// ServerService as running.
		aRunning.service = new ComponentName(_application, ServerService.class);
		shadowOf((ActivityManager) _application.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Arrays.asList(aRunning));
		ActivityController<GroomDroid> aSecond = Robolectric.buildActivity(GroomDroid.class).setup();
		waitFor(panel(aSecond), "HTTP listener ready listening on port " + _port);
		assertEquals(aSaved, panel(aSecond).getText().toString());

		// Re-created, it shows the saved state, and the server's later lines reach the new panel.
		aSecond.recreate();
		TextView aPanel = panel(aSecond);
		assertTrue(aPanel.getText().toString().startsWith(aSaved));
		// Up to 50 requests, until a connection line shows in the recreated panel.
		for (int i = 0; i < 50 && count(aPanel, "New incoming connection") == 0; i++)
			fetch();
		// The saved text held no connection line, so any that shows now was added after
		// recreation.
		assertFalse(aSaved.contains("New incoming connection"));
		assertTrue(count(aPanel, "New incoming connection") > 0);
	}
}
