package groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import groom.utils.Configuration;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The acceptor pool and the limit of parallel requests.
 */
public class AcceptorPoolTest {

	private static int sPort;
	private static ServerHelper sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		File aRoot = Files.createTempDirectory("groomroot").toFile();
		Files.write(new File(aRoot, "index.html").toPath(), "pooled".getBytes());
		sPort = ServerHelper.freePort();
		sServer = ServerHelper.launch("Port=" + sPort + "\nRoot=" + aRoot.getPath() + "\nDefaultIndexes=index.html;\n"
				+ "DefaultHandler=groom.handlers.TextHandler\n"
				+ "Core.Poolallocator.Enable=true\nCore.Poolallocator.Depth=3\n");
	}

	@Test
	public void pooledAcceptorsAreReused() throws Exception {
		// The pool takes finished acceptors back every two seconds.
		for (int aRound = 0; aRound < 3; aRound++) {
			for (int i = 0; i < 5; i++)
				assertTrue(ServerHelper.get(sPort, "GET / HTTP/1.0\r\n\r\n").endsWith("\r\n\r\npooled"));
			Thread.sleep(2500);
		}
		assertTrue(sServer.hasLogged("Pool Allocator enabled"));
		// Some finished acceptors went back to the pool, and the later rounds took them again.
		assertTrue(sServer._messages.stream().anyMatch(aMessage -> aMessage.matches("Spawned threads:[1-9]")));
	}

	@Test
	public void parallelLimitRefusesTheNextConnection() throws Exception {
		Configuration.getInstance().addProperty("Limit.Parallel", 1);
		try (Socket aHeld = new Socket("127.0.0.1", sPort)) {
			Thread.sleep(500);
			try (Socket aRefused = new Socket("127.0.0.1", sPort)) {
				aRefused.setSoTimeout(5000);
				// Closed at once, without an answer
				assertEquals(-1, aRefused.getInputStream().read());
			}
			assertTrue(sServer.hasLogged("authorization refused (too many connections)"));
		} finally {
			Configuration.getInstance().addProperty("Limit.Parallel", null);
		}
	}

	@Test(timeout = 10000)
	public void timerScanAndGetObjectDoNotDeadlock() throws Exception {
		PoolAllocator aPool = PoolAllocator.GetInstance();
		// An acceptor that never ran: the timer's next scan hands it back to the pool, while this
		// thread holds the allocator and asks for another acceptor.
		aPool.getObject("groom.Acceptor");
		synchronized (aPool) {
			Thread.sleep(2500);
			aPool.getObject("groom.Acceptor");
		}
	}

	@Test
	public void classThatCannotBeMadeGivesNull() {
		assertNull(PoolAllocator.GetInstance().getObject("groom.NoSuchClass"));
		assertTrue(sServer.hasLogged("Cannot instanciate class groom.NoSuchClass"));
	}
}
