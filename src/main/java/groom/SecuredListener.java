package groom;

import groom.utils.LoggerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Vector;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listen for HTTPS requests
 *
 */
public class SecuredListener extends Listener {
	/** absolute paths of the certificate file*/
	private String keystore;

	/** the keystore password */
	private char[] keystorepass;
	
	/** the key password */
	private char[] keypassword;
	

	

	/**
	 * Create a new instance of a listener
	 * @param iLogger the logger this listener will use for logging
	 * @param iPort the port this listener will listen to
	 * @param iBasePath the root directory of this web server
	 * @param iDefaultIndexes an ordered list of page generic default name
	 * ("index.html", ...)
	 * @param iDefaultHandler the class that will handle <b>all</b> the request
	 * by default
	 * @param aMimeMap mapping between file extension and mime type
	 * 
	 */
	SecuredListener(LoggerInterface iLogger, int iPort, String iBasePath, 
			Vector iDefaultIndexes, Class iDefaultHandler, HashMap iHandlerMap,
			HashMap aMimeMap,
			String iKeyStore, char[]iKeystorepass, char[] iKeypass) throws Exception {
		super(iLogger, iPort, iBasePath, iDefaultIndexes, iDefaultHandler, 
				iHandlerMap, aMimeMap);
		keystore = iKeyStore;
		keystorepass = iKeystorepass;
		keypassword = iKeypass;
 	}
	
	
	/**
	 * @throws Exception in case of trouble that may occur when creating the
	 * server
	 */
	public void bringUpServer() throws Exception {
		try {
			File aCertificate = new File(keystore);
			if (!aCertificate.exists() || !aCertificate.isFile() ||
					!aCertificate.canRead()) {
				throw new Exception("Certificate in file " + keystore + 
						" not readable");
			}
			FileInputStream aInputStream = new FileInputStream(keystore);
			KeyStore aKeyStore = KeyStore.getInstance("JKS");
			aKeyStore.load(aInputStream, keystorepass);
			
			KeyManagerFactory aKeyManagerFactory =
            KeyManagerFactory.getInstance("SunX509");
			aKeyManagerFactory.init(aKeyStore, keypassword);
			
			SSLContext aSslContext =
            SSLContext.getInstance("TLS");
			aSslContext.init(
									aKeyManagerFactory.getKeyManagers(),
									null,
									null);
			
			
			ServerSocketFactory aSocketFactory = aSslContext.getServerSocketFactory();
			server = aSocketFactory.createServerSocket(port);

			logger.log(this, 2, "HTTPS listener ready "+
					"listening on port "+port);
		} catch (KeyManagementException ex) {
			logger.logErr(this, 10, 
					"Exception when creating front end listener: " +
					ex.getMessage());
			throw new Exception(ex);
		} catch (UnrecoverableKeyException ex) {
			logger.logErr(this, 10, 
					"Exception when creating front end listener: " +
					ex.getMessage());
			throw new Exception(ex);
		} catch (IOException ex) {
			logger.logErr(this, 10, 
					"Exception when creating front end listener: " +
					ex.getMessage());
			throw new Exception(ex);
		} catch (NoSuchAlgorithmException ex) {
			logger.logErr(this, 10, 
					"Exception when creating front end listener: " +
					ex.getMessage());
			throw new Exception(ex);
		} catch (CertificateException ex) {
			logger.logErr(this, 10, 
					"Exception when creating front end listener: " +
					ex.getMessage());
			throw new Exception(ex);
		} catch (KeyStoreException ex) {
			logger.logErr(this, 10, 
					"Exception when creating front end listener: " +
					ex.getMessage());
			throw new Exception(ex);
		}
	}
}
