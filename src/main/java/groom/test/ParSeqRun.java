package groom.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;

public class ParSeqRun extends Thread implements Test {

	/**
	 * Thread count taken in go() before any test thread starts; subtracting it from
	 * Thread.activeCount() leaves the test threads still alive.
	 */
	public static int aOtherThreads = 0;
	
	@Override
	public void run() {
		
		Socket sock = new Socket();
		try {
			int port = 10000;
			String aRequest = "GET /.groom HTTP/1.0\r\n\r\n";
			SocketAddress sockaddr = new InetSocketAddress("127.0.0.1", port);

            // Connect with 1 s timeout
            int timeoutMs = 1000;
            sock.connect(sockaddr, timeoutMs);
			
			long aTime = System.currentTimeMillis();
			
			sock.getOutputStream().write(aRequest.getBytes());
			sock.getOutputStream().flush();
			
			BufferedReader aReader = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			
			String aBuffer = "";
			
			// HTTP/1.0 without keep-alive, so readLine returns null once the server closes the
			// stream.
			while (true) {
				String aLine = aReader.readLine();
				
				if (aLine == null) {
					break;
				}
				
				aBuffer = aBuffer + aLine.replace("\n", "|");
			}
			
			aTime = System.currentTimeMillis() - aTime;
			
			// Characters per millisecond, printed as kb/s; e.g. 5000 characters in 20 ms gives
			// 250, and 0 ms gives 0 instead of dividing by zero.
			long aSpeed = aTime == 0 ? 0 : aBuffer.length() / aTime;
			
			aReader.close();
			sock.close();
		
			System.out.println(this.getName() + " took " + aTime +
					"ms ("+aSpeed+"kb/s). Active: "+(Thread.activeCount()-aOtherThreads)+". Result: " + aBuffer.substring(0, Math.min(50, aBuffer.length())));
			
		} catch (Exception e) {
			System.out.println(this.getName() + " Connection refused: " + e.toString());
			try {
				sock.close();
			} catch (java.io.IOException e2) {
			}
		}
	}

	@Override
	public boolean go() {
		int aNbrParConn = 100;
		
		System.out.println("Opening "+aNbrParConn+" connections in parallel");
		
		LinkedList aThList = new LinkedList();
		aOtherThreads = Thread.activeCount();
		
		for (int i = 0; i < aNbrParConn; i++) {
			Thread aTh = new ParSeqRun();
			aTh.setName("" + i);
			aTh.start();
			aThList.add(aTh);
		}
		
		for (int i = 0; i < aThList.size(); i++) {
			try {
				((Thread) aThList.get(i)).join();
			} catch (InterruptedException e) {
			}
		}
		
		return true;
	}

	@Override
	public String getDescription() {
		return "Run several queries in  a mixed parallel/sequential mode to test the server behaviour andcheck the security limit";
	}

	@Override
	public String getTitle() {
		return "Parallel run: Near Parallel";
	}

}
