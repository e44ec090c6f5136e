package groom;

import java.util.HashMap;

/**
 * Listener statistics
 *
 */
public class Stat {
	/** map of served resources */
	HashMap servedResource; 
	
	/** map of named user-agent */
	HashMap agents;
	
	/** number of bytes served since the start of the listening prosecc */
	private long servedBytes;
	
	/** starttime of the whole server */
	private long starttime;
	
	//----------------------------------------------
	//  Singleton sing - singleton sing 
	//----------------------------------------------
	/** the unique instance of Stat */
	private static Stat instance=null;

		
	/**
	 * Singleton. No instances
	 */
	private Stat () {
		servedResource = new HashMap();
		agents = new HashMap();
	}
	
	
	/**
	 * Singleton accessor
	 */
	public static Stat getInstance() {
		if (instance == null) {
			instance = new Stat();
		}
		
		return instance;
	}
	
	//----------------------------------------------
	//  end of Singleton sing - singleton sing chorus
	//----------------------------------------------
	

	
	/**
	 * init counters
	 */
	public void init() {
		servedBytes = 0;
		starttime = System.currentTimeMillis();
		servedResource.clear();
	}
	
	/**
	 * adds served bytes counter
	 * @param iNumberOfBytes number of served bytes to add to the overall counter
	 */
	public synchronized void addServedBytes(long iNumberOfBytes) {
		servedBytes += iNumberOfBytes;
	}
	
	/**
	 * add a user agent count
	 * @param iAgent user agent to add
	 */
	public synchronized void addAgent(String iAgent) {
		if (agents.containsKey(iAgent)) {
			Integer aCount = (Integer)agents.get(iAgent);
			agents.remove(iAgent);
			aCount++;
			agents.put(iAgent, aCount);
		} else {
			agents.put(iAgent, 1);
		}
	}
	
	/**
	 * add a served resource count
	 * @param iResource adds one "count" to the resource
	 */
	public synchronized void addServedResource(String iResource) {
		if (servedResource.containsKey(iResource)) {
			Integer aCount = (Integer)servedResource.get(iResource);
			servedResource.remove(iResource);
			aCount++;
			servedResource.put(iResource, aCount);
		} else {
			servedResource.put(iResource, 1);
		}
	}
	
	/**
	 * return the number of served bytes
	 * @return number of served bytes
	 */
	public long getServedBytes() {
		return servedBytes;
	}
	
	/**
	 * get all the served server pages
	 * @return collection of couple <resournce name, #of hit on it>
	 */
	public HashMap getServerPages() {
		return servedResource;
	}
	
	/**
	 * get collection of agents and number of user for each
	 * @return HashMap such that HashMap[user agent] = number of users
	 */
	public HashMap getAgents() {
		return agents;
	}
	

	
	/**
	 * get the uptime, formatted as hours:minutes:second
	 * @return a string
	 */
	public String getUptime() {
		long aUptime = System.currentTimeMillis() - starttime;
		long aHour = aUptime / 3600000;
		long aMinutes = (aUptime % 3600000) / 60000;
		long aSecond = aUptime / 1000 - ( 60 * aMinutes) - (60*aHour*60);
		
		String aSHour = aHour + "";
		if (aSHour.length() == 1) {
			aSHour = "0" + aSHour;
		}
		String aSMinutes = aMinutes + "";
		if (aSMinutes.length() == 1) {
			aSMinutes = "0" + aSMinutes;
		}
		String aSSecond = aSecond + "";
		if (aSSecond.length() == 1) {
			aSSecond = "0" + aSSecond;
		}
						
		
		return aSHour + ":" + aSMinutes + ":" + aSSecond;
	}
}
