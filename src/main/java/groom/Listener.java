package groom;

import groom.utils.Configuration;
import groom.utils.LoggerInterface;
import groom.utils.TechnicalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Class: Listener
 * <p>
 * This class implement an HTTP listener
 * 
 */
public class Listener {
	
	/** Socket server */
	protected ServerSocket server;
	
	/** Logger */
	protected LoggerInterface logger;
	
	/** Web root */
	protected String basepath;
	
	/** Default indexes */
	protected Vector defaultIndexes;
	
	/** Handlers list associated with extensions */
	protected HashMap handlersList;
	
	/** Default handler */
	protected Class defaultHandler;
	
	/** Mime types list */
	protected HashMap mimeTypes;
	
	/** Port to listen */
	protected int port;
	
	/** 
	 * 
	 * Constructor for listener based on a logger, a web root, default indexes, default handler, handlers
	 * list and mime-types list.
	 * 
	 * @param iLogger Logger to use
	 * @param iPort Port to listen
	 * @param iBasePath Web root
	 * @param iDefaultIndexes Default indexes list
	 * @param iDefaultHandler Default handler
	 * @param iHandlerMap Handlers hashtable
	 * @param aMimeMap Mime-types hashtable
	 * @throws Exception Any unchecked exception that occured
	 * 
	 */
	Listener(LoggerInterface iLogger,int iPort,String iBasePath,Vector iDefaultIndexes,Class iDefaultHandler,HashMap iHandlerMap,HashMap aMimeMap) throws Exception
	{
			// Only stores the settings; no socket is opened until bringUpServer, which must run
			// before accept.
			logger 		  	 = iLogger;
	        basepath 		 = iBasePath;
	        defaultIndexes 	 = iDefaultIndexes;
	        handlersList 	 = iHandlerMap;
	        defaultHandler 	 = iDefaultHandler;
	        mimeTypes		 = aMimeMap;
			port 			 = iPort;
	}

	/** 
	 * 
	 * Bring up a server on the given port based on the attributes passed to the constructor.
	 * 
	 */	
	public void bringUpServer() throws Exception
	{
		 try
		 {
			 // A bind failure, such as a port already in use, is logged and rethrown so that
			 // Launch returns 1.
			 server = new ServerSocket(port);
			 
			 logger.log(this,2,"HTTP listener ready listening on port "+port);
			 
		 }
		 catch (java.io.IOException ex)
		 {
			 logger.logErr(this, 10, "Exception when creating front end listener: "+ex.getMessage());
			 throw ex;
		 }
	}

	/** 
	 * 
	 * Start the server by waiting incoming connections and spawing off acceptor threads.
	 * 
	 */	
	public void accept()
	{
		
	     // Never returns: every exception is caught inside, so one bad connection does not stop
	     // the listener.
	     while (true)
	     {
	    	 Socket aClientSocket 					= null;
	    	 // Set on failure or refusal; a socket passed to an acceptor is then left to that
	    	 // acceptor and is not closed here.
	    	 boolean aListenerMustCloseSocket 		= false;
	    	 
	    	 try
	    	 {
	    		 // Blocks until a client connects.
	    		 aClientSocket  = server.accept();
	    		 
	    		 /* Logs the connection */
	    		 logger.log(this, 3, "New incoming connection from client: "+aClientSocket.getInetAddress().getHostAddress());
	    		    	    		    		 
	    		 /* Check if parrallel acceptor threads limit is not reached */
	    		 if (IsAuthorized())
	    		 {
		    		 /* Accept the client connection */
		    		 InputStream aIS  = aClientSocket.getInputStream();
		    		 OutputStream aOS = aClientSocket.getOutputStream();
		    	        		        	        	                        
		             /* Create an acceptor */
		    		 Acceptor aAcceptor;
		             
		    		 /* If pool allocator enabled get an object from the pool, otherwise instanciate a new one */
		    		 if (Configuration.getInstance().has("Internal.EnablePoolAllocator"))
		    			 aAcceptor = (Acceptor)PoolAllocator.GetInstance().getObject("groom.Acceptor");
		    		 else
		    			 aAcceptor = new Acceptor();
		    			   
			         /* Sets the thread properties */
			         aAcceptor.setProperties(logger,basepath,defaultIndexes,defaultHandler,handlersList,mimeTypes,aClientSocket.getInetAddress().getHostAddress(),aClientSocket.getLocalAddress().getHostAddress());
			         // The acceptor gets the streams, not the socket, and properties and streams
			         // are set before start so the new thread sees them.
			         aAcceptor.setStreams(aIS,aOS);
			         aAcceptor.start();
	    		 }
	    		 else
	    		 {
	    			 logger.logErr(this, 4, "Cannot instanciate acceptor, authorization refused (too many connections).");
	    			 aListenerMustCloseSocket = true;
	    		 }	    		 
	    	 }
	    	 catch (TechnicalException ex)
	    	 {
		    	 logger.logErr(this, 2, "Cannot accept connexion on port "+port+": "+ex.toString());
		    	 aListenerMustCloseSocket = true;
	    	 }
	    	 catch (Exception ex)
	    	 {
		    	 logger.logErr(this, 2, "Cannot accept connexion on port "+port+": "+ex.toString());
		    	 aListenerMustCloseSocket = true;
	    	 }
	    	 
	    	 // Closes only a socket that was accepted and is still open; a close error is ignored
	    	 // so the loop keeps going.
	    	 if (aListenerMustCloseSocket && aClientSocket != null && ! aClientSocket.isClosed())
	    	 {
	    		 try
	    		 {
	    			 aClientSocket.close();
	    		 }
	    		 catch (IOException ex)
	    		 {
	    			 /* Do not log locally */
	    		 }
	    	 }
	     }
		
	}
	
	/**
	 * 
	 * Check if it is allowed to create a new thread according to the number of acceptor currently
	 * running.
	 * @throws Exception when an internal error occurs
	 * @return True if authorized to parralel
	 * 
	 */
	public static boolean IsAuthorized() throws Exception
	{
		// Without a Limit.Parallel property every connection is allowed; otherwise threads named
		// "Acceptor" are counted, e.g. a limit of 10 with 10 running refuses the next one.
		boolean aReturnValue = false;
		
		/* Check that number of threads */
		if (Configuration.getInstance().has("Limit.Parallel"))
		{
			/* Compute limit */
			int aLimit = Configuration.getInstance().getPropertyInt("Limit.Parallel");
			
			/* Create enumeration placeholder */
			Thread[] aThreadArray = new Thread[1000]; 
			
			try
			{
				/* Get all threads */
				Thread.enumerate(aThreadArray);
				
				/* Parse the array and count how many Acceptor threads they are */
				int aAcceptorsCount = 0;
				
				for (int i=0;i<aThreadArray.length;i++)
				{
					// enumerate fills only the leading slots, so the remaining entries stay null
					// and are skipped.
					if (aThreadArray[i] != null)
					{
						if (aThreadArray[i].getName().equals("Acceptor"))
						{
							aAcceptorsCount++;
						}
					}
				}
			
				/* Compare acceptor count with limit */
				if (aAcceptorsCount < aLimit)
				{
					aReturnValue = true;
				}
			}
			catch (Exception e)
			{
				// Wrapped as a plain Exception so that accept logs it and closes the client
				// socket.
				throw new Exception("Exception while checking parrallel access control: "+e.toString());
			}
		}
		else
		{
			aReturnValue = true;
		}
		
		return aReturnValue;	
	}
}
