/*
 * Generates a self-signed RSA key in a JKS keystore with the JDK's keytool and starts the server
 * with Secured=true and that keystore. It then fetches the root page over HTTPS and expects 200
 * with the content of index.html.
 */
package groom;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

/**
 * HTTPS with Secured=true and a JKS keystore made by the JDK's keytool.
 */
public class SecuredListenerTest {

	@Test
	public void servesOverTls() throws Exception {
		File aRoot = Files.createTempDirectory("groomroot").toFile();
		Files.write(new File(aRoot, "index.html").toPath(), "secret page".getBytes());
		// The keystore sits beside the root folder, not inside it, so it is no file under Root.
		File aKeyStore = new File(aRoot.getParentFile(), aRoot.getName() + ".jks");
		aKeyStore.deleteOnExit();
		// The store and key passwords differ, and the configuration passes each under its own
		// property, KeyStorePassword and KeyPassword.
		Process aKeytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", aKeyStore.getPath(), "-storetype", "JKS", "-storepass", "storepass",
				"-keypass", "keypass", "-alias", "groom", "-keyalg", "RSA", "-dname", "CN=localhost")
				.inheritIO().start();
		// A nonzero exit means there is no keystore, so the test stops here rather than at the
		// launch.
		assertEquals(0, aKeytool.waitFor());
		int aPort = ServerHelper.freePort();
		ServerHelper.launch("Port=" + aPort + "\nRoot=" + aRoot.getPath() + "\nDefaultIndexes=index.html;\n"
				+ "DefaultHandler=groom.handlers.TextHandler\nSecured=true\n"
				+ "KeyStoreFile=" + aKeyStore.getPath() + "\nKeyStorePassword=storepass\nKeyPassword=keypass\n");

		// The certificate is self-signed: this client trusts any.
		SSLContext aContext = SSLContext.getInstance("TLS");
		aContext.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] iChain, String iAuthType) {
			}

			public void checkServerTrusted(X509Certificate[] iChain, String iAuthType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection aConnection = (HttpsURLConnection) new URL("https://127.0.0.1:" + aPort + "/").openConnection();
		aConnection.setSSLSocketFactory(aContext.getSocketFactory());
		aConnection.setHostnameVerifier((iHost, iSession) -> true);
		assertEquals(200, aConnection.getResponseCode());
		assertEquals("secret page", new String(ServerHelper.readAll(aConnection.getInputStream())));
	}
}
