package groom;

import groom.utils.Configuration;
import groom.utils.LoggerConsole;
import groom.utils.LoggerInterface;

import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Class: Main
 * <p>
 * This class represents the main program of the HTTP web server. It also provides the ability to be
 * launched as a simple function.
 * 
 */
public class Main 
{
	/** 
	 * 
	 * Print out the usage header when called with option '-h'
	 * 
	 */	
	public static void help()
	{
		System.out.println("Groom Webserver ["+Acceptor.gServerSignature+"]");
		System.out.println("Alex Martin, Apr. 2009 - Under GNU General Public License (GPL)");
		System.out.println("Visit http://www.webserver.example to get more help");
		System.out.println("Syntax: (Java Execution Command) [Options] Configfile");
		System.out.println("Options:");
		System.out.println("   -h  : Print this help screen and quit");
		System.out.println("   -v n: Set verbosity level to n (between 1 and 9)");
	}
	
	/**
	 * 
	 * Main function
	 * 
	 * @param args Command line arguments
	 * 
	 */
	public static void main(String[] args)
	{
		String 	aConfigFile = "";
		
		/* Default log level */
		int 	aLogLevel   = 3;
		
		/* Parse command line */
		try
		{
			// Any argument that is not an option becomes the configuration file, so the last one
			// wins.
			for (int aIdxArg = 0;aIdxArg < args.length;aIdxArg ++)
			{
				String aArg = args[aIdxArg];
			
				/* Check options */
				if (aArg.startsWith("-h"))
				{
					help();
					System.exit(0);
				}
				else if (aArg.startsWith("-v"))
				{
					// Accepts both "-v5" and "-v 5"; a non-numeric level throws and is handled by
					// the catch below.
					if (! aArg.equals("-v"))
					{
						aLogLevel = Integer.parseInt(aArg.substring(2));
					}
					else
					{
						aIdxArg++;
						
						if (aIdxArg >= args.length || args[aIdxArg]==null)
						{
							// Caught below, which prints the help and exits with 1.
							throw new Exception("Verbosity level missing");
						}
						else
						{
							aLogLevel = Integer.parseInt(args[aIdxArg]);
						}
					}
				}
				else
				{
					aConfigFile = aArg;
				}
			}
		}
		catch (Exception ex)
		{
			System.err.println("Cannot parse arguments: "+ex.getLocalizedMessage());
			help();
			System.exit(1);
		}
		
		// Created only after parsing so that the chosen verbosity applies from the first message.
		LoggerInterface aLogger = new LoggerConsole(aLogLevel);
		
		/* Let's launch the server */
		int aRc = Launch(aConfigFile,aLogger);
		
		/* Exit */
		System.exit(aRc);
	
	}
	
	/**
	 * 
	 * Entry point for the Groom Web Server process when launching alone.
	 * <p>
	 * The return code has to be set accordingly to the error encoutered during configuration.
	 * 
	 * @param iConfigFile Configuration file name
	 * @param iLogger Logger to use (may be redirected with web consoles etc.)
	 * 
	 * @return The program return code, zero if OK number above otherwise
	 * 
	 */
	public static int Launch(String iConfigFile, LoggerInterface iLogger)
	{
		/* Shortcut for the logger */
		LoggerInterface aLogger = iLogger;
		
		/* Create an object of this class to get a sender */
		Main aInstance = new Main();
		
		/* Print out a hello message */
		aLogger.log(aInstance,2,"Groom Web Server is starting");
		aLogger.log(aInstance,2,"Alex Martin, May. 2010 - Under GNU General Public License version 3 (GPLv3)");
		aLogger.log(aInstance,2,"Server ID is: "+Acceptor.gServerSignature);
				
		/* Configuration */
		Configuration aConfiguration	= Configuration.getInstance(aLogger);
		
		/* Return code initialization */
		int aRc = 0;
		
		/* Check configuration file provided */
		if (iConfigFile.equals(""))
		{
			aLogger.logErr(aInstance, 1, "No configuration file provided, exiting");
			return 1;
		}
		else
		{
			/* Loads the configuration */
			int aConfStatus = aConfiguration.loadConfiguration(iConfigFile);
			
			// Every listed error code returns 1; an unlisted code falls to default and startup
			// carries on.
			switch (aConfStatus)
			{
				case Configuration.UNKNOWN:
					aLogger.logErr(aInstance,1,"Configuration singleton inconsistent.");
					aRc = 1;
					break;
					
				case Configuration.NOT_FOUND:
					aLogger.logErr(aInstance,1,"Configuration file cannot be found.");
					aRc = 1;
					break;
					
				case Configuration.NOT_READABLE:
					aLogger.logErr(aInstance,1,"Configuration file not readable.");
					aRc = 1;
					break;
					
				case Configuration.SYNTAX_ERROR:
					aLogger.logErr(aInstance,1,"Syntax error in configuration file. Raise verbosity for more details.");
					aRc = 1;
					break;
	
				case Configuration.LOADED:
					aLogger.log(aInstance,10,"The following configuration was loaded: "+aConfiguration.toString());
					break;
					
				default:
					/* Do nothing */					
			}
			
			/* If conf went wrong to not go further */
			if (aRc!=0)
				return aRc;
							
			/* Check the mandatory parameters: Port, Root and DefaultIndexes */
			
			/* Check port */
			if (! (aConfiguration.has("Port") 
				&& aConfiguration.getPropertyType("Port")==Configuration.INTEGER))
			{
				aLogger.logErr(aInstance,1,"Property 'Port' not correctly set (mandatory");
				return 1;
			}
			
			/* Check root */
			if (! (aConfiguration.has("Root") 
				&& aConfiguration.getPropertyType("Root")==Configuration.SIMPLE))
			{
				aLogger.logErr(aInstance,1,"Property 'Root' not correctly set (mandatory");
				return 1;
			}

			/* Check default indexes */
			if (! (aConfiguration.has("DefaultIndexes") 
				&& aConfiguration.getPropertyType("DefaultIndexes")==Configuration.COMPOSITE))
			{
				aLogger.logErr(aInstance,1,"Property 'DefaultIndexes' not correctly set (mandatory");
				return 1;
			}

			/* Read default configuration */
			int aBasePort;
			String aRoot;
			Vector aDefaultIndexes;
			boolean aSecuredServer = false;
			
			try
			{
				aBasePort 		= aConfiguration.getPropertyInt("Port");
				aRoot 			= aConfiguration.getProperty("Root");
				aDefaultIndexes = aConfiguration.getPropertyComposite("DefaultIndexes");
			}
			catch (Exception ex)
			{
				aLogger.logErr(aInstance,1,"Exception when reading configuration: "+ex.getMessage());
				return 1;
			}
			
			try
			{
				// Only a value equal to "true" in any case turns security on; a missing or
				// unreadable value leaves it off, and a port other than 443 only logs a warning.
				if (aConfiguration.has("Secured") && aConfiguration.getProperty("Secured").toUpperCase().equals("TRUE"))
				{
					aSecuredServer = true;
					
					if (aBasePort!=443)
						aLogger.logErr(aInstance, 2, "WARNING: Secured server port should be 443");
				}
			}
			catch (Exception ex)
			{
				/* Not set, not activated */
			}
			
			/* Get needed information for a secured socket */
			String aKeyStore 		= "";
			char[] aKeyStorePassword = null;
			char[] aKeyPassword 	= null;
			
			if (aSecuredServer)
			{
				try
				{
					// If any of the three key properties cannot be read, startup stops.
					aKeyStore 		 = aConfiguration.getProperty("KeyStoreFile");
					aKeyStorePassword = aConfiguration.getProperty("KeyStorePassword").toCharArray();
					aKeyPassword 	 = aConfiguration.getProperty("KeyPassword").toCharArray();
				}
				catch (Exception ex)
				{
					aLogger.logErr(aInstance,1,"Properties 'KeyStoreFile', 'KeyStorePassword' and 'KeyPassword' are mandatory for secured servers");
					return 1;
				}
			}
						
			/* Reading configuration properties optional attributes */
			
			/* Getting pool allocator status */
			try 
			{
				// Stored as Internal.EnablePoolAllocator, which Listener.accept checks for every
				// connection; a missing value lands in the catch and leaves pooling off.
				if (aConfiguration.getProperty("Core.Poolallocator.Enable").toUpperCase().equals("TRUE"))
				{					
					aConfiguration.addProperty("Internal.EnablePoolAllocator", "true");
					
					/* Instanciate the pool allocator singleton */
					PoolAllocator.GetInstance().setLogger(aLogger);
					
					/* Setup pool depth */
					try
					{
						// A missing or unreadable depth keeps the allocator's default of 300.
						PoolAllocator.GetInstance().setDepth(aConfiguration.getPropertyInt("Core.Poolallocator.Depth"));
					}
					catch (Exception ex)
					{
						/* Default depth */
					}
					
					// The logger is set straight after the singleton is created because its timer
					// starts logging 100 ms later.
					aLogger.log(aInstance,4,"Pool Allocator enabled");					
				}
			}
			catch (Exception ex)
			{
				aLogger.log(aInstance,4,"Pool Allocator disabled");
			}
			
			
			/* Create the static handler map */
			HashMap aHandlerMap = new HashMap();
			
			/* Get the list of extensions configured */
			Vector aExtList = new Vector();
			
			try
			{
				aExtList = aConfiguration.getPropertyComposite("Extensions");			 	 
			}
			catch (Exception ex)
			{
				aLogger.logErr(aInstance,2,"No supported extension list or parsing error, continuing");
			}
			
			// An extension whose handler class fails to load is logged and left out of the map;
			// the loop continues with the next one.
			for (int i=0;i<aExtList.size();i++)
			{
				/* Get the extension */
				String aExtension =  (String)aExtList.get(i);
				
				/* If there is a handler load its class */
				if (aConfiguration.has("Extensions."+aExtension+".handler"))
				{
					try
					{
						String aHandlerText = aConfiguration.getProperty("Extensions."+aExtension+".handler");
						
						try
						{
							Class aHandler = Class.forName(aHandlerText);
							aHandlerMap.put(aExtension, aHandler);
							
							aLogger.log(aInstance,4,"Handler "+aHandlerText+" preloaded successfully");				
						}
						catch (Exception ex)
						{
							/* Extension exists but cannot load the handler */
							aLogger.logErr(aInstance,1,"Handler "+aHandlerText+" cannot be loaded, discard and continue ("+ex.getMessage()+")");
						}
					}
					catch (Exception ex)
					{
						/* It is just that there is no such a handler */
						aLogger.logErr(aInstance,4,"Handler defined for extension "+aExtension+" but not applied due to exception: "+ex.getMessage());
					}
				}
			}
			
			/* Add the "dynamic" directory handler */
			try
			{
				String aHandlerClass = aConfiguration.getProperty("DirectoryHandler");
				
				try
				{
					Class aHandler = Class.forName(aHandlerClass);
					// "<DIRECTORY>" shares the map with the extension keys, so it must not be used
					// as an extension name.
					aHandlerMap.put("<DIRECTORY>", aHandler);
					aLogger.log(aInstance,4,"Directory handler "+aHandlerClass+" preloaded sucessfully");
					
				}
				catch (Exception ex)
				{
					/* The handler class cannot be loaded */
					aLogger.logErr(aInstance,1,"Directory handler "+aHandlerClass+" cannot be loaded, discard and continue ("+ex.getLocalizedMessage()+")");
				}
			}
			catch (Exception ex)
			{
				/* No handler defined, continue */
				aLogger.logErr(aInstance,1,"No directory handler found, discard and continue");
			}

			/* Get the default handler */
			Class aDefaultHandler;			
			
			try
			{
				// Unlike the per-extension handlers, the default handler is mandatory: a missing
				// or unloadable class returns 1.
				String aHandlerClass = aConfiguration.getProperty("DefaultHandler");
				
				try
				{
					aDefaultHandler = Class.forName(aHandlerClass);
					aLogger.log(aInstance,4,"Default handler "+aHandlerClass+" preloaded sucessfully");
				}
				catch (Exception ex)
				{
					/* The handler class cannot be loaded */
					aLogger.logErr(aInstance,1,"Default handler "+aHandlerClass+" cannot be loaded, exiting ("+ex.getLocalizedMessage()+")");
					
					return 1;
				}
			}
			catch (Exception ex)
			{
				/* No handler defined, quit */
				aLogger.logErr(aInstance,1,"No default handler found (mandatory)");
				
				return 1;
			}
			
			/* Create the mime type map */
			HashMap aMimeMap = new HashMap();
			
			/* Go through extensions and try to find mime-type */
			for (int i=0;i<aExtList.size();i++)
			{
				/* Get the extension */
				String aExtension =  (String)aExtList.get(i);
				
				/* If there is a mime type register it */
				if (aConfiguration.has("Extensions."+aExtension+".mime"))
				{
					try
					{
						String aMimeType = aConfiguration.getProperty("Extensions."+aExtension+".mime");
						
						/* Fill the hashtable */
						aMimeMap.put(aExtension, aMimeType);
				
						aLogger.log(aInstance,4,"Mime type "+aMimeType+" associated with extension "+aExtension);										
					}
					catch (Exception ex)
					{
						/* The mime type cannot be read */
						aLogger.logErr(aInstance,2,"Mime type defined for extension "+aExtension+" but not applied due to exception: "+ex.getLocalizedMessage()); 
					}
				}
			}
			
			/* Get the default mime-type */
			if (aConfiguration.has("DefaultMime"))
			{
				try
				{
					String aMimeType = aConfiguration.getProperty("DefaultMime");
					
					/* Fill the hashtable */
					aMimeMap.put("*", aMimeType);

					aLogger.log(aInstance,4,"Default mime type set to "+aMimeType);
				}
				catch (Exception ex)
				{
					/* It is just that the configuration parser cannot return such a mime type */
					aLogger.log(aInstance,4,"Default mime type provided but not applied due to exception: "+ex.getLocalizedMessage());
				}
			}
								
			/* Ok now we can bring the server up */
		    
	        /* Initialize statistics */
	        Stat.getInstance().init();
	        
	        /* Listen loop */
	        try
	        {
	             /* Create server listener */
	        	 Listener aListener;
	        	 
	        	 // The secured variant also receives the keystore file and both passwords read
	        	 // above.
	        	 if (aSecuredServer)
	        	 {
	        		aListener = new SecuredListener(aLogger,aBasePort,aRoot,aDefaultIndexes,aDefaultHandler,aHandlerMap,aMimeMap,aKeyStore,aKeyStorePassword,aKeyPassword);
	        	 }
	        	 else
	        	 {
	        		 aListener = new Listener(aLogger,aBasePort,aRoot,aDefaultIndexes,aDefaultHandler,aHandlerMap,aMimeMap);
	        	 }
	              
	              /* Bring up the server */
	             aListener.bringUpServer();
	
	              /* Accept connexions */
	             aListener.accept();
	        }
	        catch (Exception e)
	        {
	             /* We cannot continue, exit */
	             aLogger.logErr(aInstance,1,"Cannot start Listener: "+e.getMessage());
	             // accept only ends by throwing, so in practice Launch returns only on a startup
	             // failure.
	             return 1;
	        }
	     }
	         
		return 0;
	}
}
