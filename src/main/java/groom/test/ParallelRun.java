/*
 * Load test that creates 100 ParallelRun threads, then from go()'s own thread connects every
 * socket first and only afterwards sends one HTTP/1.0 GET on each in list order, so all
 * connections are open before any request. run() has no body, so the started threads end at once
 * and join() does not wait on network work. Each request prints elapsed time, a rate and the first
 * 50 characters of the reply.
 */
package groom.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;

public class ParallelRun extends Thread implements Test {
	
	public static int aOtherThreads = 0;
	/**
	 * Set by connect() and closed at the end of request(), so each instance serves one request.
	 */
	private Socket sock = null;
	
	public void connect(){
		int port = 10000;
		
		try {
			SocketAddress sockaddr = new InetSocketAddress("127.0.0.1", port);
            sock = new Socket();
            // Connect with 1 s timeout
            int timeoutMs = 1000;
            sock.connect(sockaddr, timeoutMs);
		} catch (Exception e) {
			System.out.println(this.getName() + " Connection refused: " + e.toString());
		}
	}
	
	public void request(){
		// A failed connect leaves sock created but unconnected; this check skips the request then,
		// and also when connect() was never called.
		if(sock == null || !sock.isConnected())
			return;
		String aRequest = "GET /.groom HTTP/1.0\r\n\r\n";
		
		try{
			long aSpeed = 0 ;
			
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
			
			try {
				aTime = System.currentTimeMillis() - aTime;
				
				// Zero elapsed milliseconds throws ArithmeticException, caught below, leaving
				// aSpeed at 0; e.g. 3000 characters in 12 ms gives 250.
				aSpeed = aBuffer.length() / aTime;
			} catch (java.lang.ArithmeticException e) {
				
			}
			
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
	public void run() {
		
	}

	@Override
	public boolean go() {
		int aNbrParConn = 100;
		
		System.out.println("Opening "+aNbrParConn+" connections in parallel");
		
		LinkedList aThList = new LinkedList();
		aOtherThreads = Thread.activeCount();
		
		for (int i = 0; i < aNbrParConn; i++) {
			Thread aTh = new ParallelRun();
			aTh.setName("" + i);
			aTh.start();
			aThList.add(aTh);
		}
		
		for (int i = 0; i < aThList.size(); i++) {
			((ParallelRun) aThList.get(i)).connect();
		}
		
		for (int i = 0; i < aThList.size(); i++) {
			((ParallelRun) aThList.get(i)).request();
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
		return "Run several queries in parallel to test the server behaviour and check the security limit";
	}

	@Override
	public String getTitle() {
		return "Parallel run: True Parallel";
	}

}
