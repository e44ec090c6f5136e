/*
 * Runs 10 requests against localhost:10000 strictly one after another: each iteration connects
 * with a 2 s timeout, sends an HTTP/1.0 GET, reads until the server closes and prints elapsed
 * time, a rate and the first 50 reply characters. A failed iteration prints its exception and the
 * loop moves on; go() returns true whatever happened.
 */
package groom.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SequentialRun implements Test {

	@Override
	public boolean go() {
		int aNbrParConn = 10;
		int port = 10000;
		String aRequest = "GET /.groom HTTP/1.0\r\n\r\n";
		
		System.out.println("Opening "+aNbrParConn+" connections sequentially");
		
		for (int i = 0; i < aNbrParConn; i++) {
			Socket sock = new Socket();
			try {

				InetAddress addr = InetAddress.getByName("localhost");
				SocketAddress sockaddr = new InetSocketAddress(addr, port);

	            // Connect with 2 s timeout
	            int timeoutMs = 2000;   // 2 sec
	            sock.connect(sockaddr, timeoutMs);
				
				long aTime = System.currentTimeMillis();
				
				sock.getOutputStream().write(aRequest.getBytes());
				sock.getOutputStream().flush();
				
				BufferedReader aReader = new BufferedReader(new InputStreamReader(sock.getInputStream()));
				
				String aBuffer = "";
				
				while (true) {
					String aLine = aReader.readLine();
					
					if (aLine == null) {
						break;
					}
					
					aBuffer = aBuffer + aLine.replace("\n", "|");
				}
				
				aTime = System.currentTimeMillis() - aTime;
				
				// Characters per millisecond; a reply read within the same millisecond reports 0
				// rather than dividing by zero.
				long aSpeed = aTime == 0 ? 0 : aBuffer.length() / aTime;
				
				aReader.close();
				sock.close();
			
				System.out.println(i + " took " + aTime +
						"ms ("+aSpeed+"kb/s). Result: " + aBuffer.substring(0, Math.min(50, aBuffer.length())));
				
			} catch (Exception e) {
				System.out.println(e.toString());
				try {
					// Closes the socket the failed iteration opened before the next iteration
					// creates a new one.
					sock.close();
				} catch (java.io.IOException e2) {
				}
			}
			
		}
		
		return true;
	}
	

	@Override
	public String getDescription() {
		return "Run several queries sequentially to test the server behaviour";
	}
	

	@Override
	public String getTitle() {
		return "Sequential run";
	}
}
