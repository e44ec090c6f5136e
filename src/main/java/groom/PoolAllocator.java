package groom;

import groom.utils.LoggerInterface;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Class: PoolAllocator
 * <p>
 * Define an instanciation pool that allows reusing dead objects to avoid charging the garbage collector. This is in particular
 * used for the Acceptor thread.
 * 
 */
public class PoolAllocator {
	
	/** Logger */
	private LoggerInterface _logger;
	
	/** Hashtable of the dead instances */
	private HashMap _deadReferences = new HashMap();
		
	/** Keep track of the monitored threads */
	private final HashSet _monitoredThreads = new HashSet();
	
	/** Dead references counter */
	private int _deadRefCount 		= 0;
	
	/** Maximum depth for the pool allocator */
	private int _maxPoolSize		= 300;
	
	/** Thread policy to regurlarly check some threads that needs to release their resources */
	private Timer _threadPolicy     = new Timer();

	/** Instance of the pool allocator object (singleton) */
	private static PoolAllocator _poolInstance = null;
	
	/**
	 * Creates a PoolAllocator object, private to define a singleton.
	 */
	private PoolAllocator()
	{
		// Every 2000 ms, starting after 100 ms, monitored threads that have finished are handed
		// back to the pool.
		_threadPolicy.schedule(new TimerTask() {
			  public void run() {
			      try {

		    			// The allocator's own lock, which getObject holds when it adds a thread and
		    			// releaseObject needs: the set is not changed during the scan, and the two
		    			// locks are never taken in opposite orders.
		    			synchronized (PoolAllocator.this) {
		    				_logger.log(this, 10, "Dead references held:" + _deadRefCount);
		    				_logger.log(this, 10, "Monitored threads:" + _monitoredThreads.size());
		
		    				int aSpawnedThreads = 0;
		
		    				/* Iterate over the objects and check if they have died, if so return them to the allocator */
		    				Iterator aMtIterator = ((HashSet) _monitoredThreads
		    						.clone()).iterator();
		
		    				while (aMtIterator.hasNext()) {
		    					Poolable aThreadToWatch = (Poolable) aMtIterator.next();
		
		    					if (!aThreadToWatch.isAlive()) {
		    						_monitoredThreads.remove(aThreadToWatch);
		    						PoolAllocator.GetInstance()
		    								.releaseObject(aThreadToWatch);
		    						aSpawnedThreads++;
		    					}
		    				}
		    				
		    				_logger.log(this, 10, "Spawned threads:" + aSpawnedThreads);
		    			}
			      }
			      catch (ConcurrentModificationException e)
			      {
			    	  /* Discard this run */
			    	  _logger.log(this, 10, "Concurrent modification of monitored threads list, discarding this time");
			      }
			  }
			}, 100, 2000);
	}
	
	/**
	 * Returns the pool allocator instance (singleton creation)
	 * @return Object single instance
	 */
	public static PoolAllocator GetInstance()
	{
		// Lazily created; the first call also starts the timer.
		if (_poolInstance == null)
		{
			_poolInstance  = new PoolAllocator();
		}
		
		return _poolInstance;
	}
	
	/**
	 * Set the default logger
	 * @param iLogger Logger to set
	 */
	public void setLogger(LoggerInterface iLogger)
	{
		_logger = iLogger;
	}
	
	/**
	 * Set the depth of the allocator pool
	 * @param iDepth Pool depth in instances
	 */
	public void setDepth(int iDepth)
	{
		// The depth caps the total number of pooled objects across all class names, not the count
		// for each class.
		_maxPoolSize = iDepth;
	}
	
	/**
	 * Returns a Poolable object with a given classname, check a corresponding dead reference in the object
	 * pool and creates a new instance if not present
	 * @param iClass Classname
	 * @return A Poolable object, or null if it cannot be instanciated
	 */
	public synchronized Poolable getObject(String iClass)
	{
		Poolable aReturnObject;
		
		/* Look for the classname in the dead objects pool */
		if (_deadReferences.containsKey(iClass) && ! ((Set)_deadReferences.get(iClass)).isEmpty())
		{
			// Decremented as the object leaves the pool, keeping the count equal to the number of
			// stored objects.
			_deadRefCount --;
			Set aSetOfObj = (Set)_deadReferences.get(iClass);
			
			/* Get an object from the pool */			
			aReturnObject = (Poolable)aSetOfObj.iterator().next();
			aSetOfObj.remove(aReturnObject);			
			
			/* Cleans it */
			aReturnObject.clean();
		}
		else
		{
			/* Not present in the pool, create a new instance */
			aReturnObject = createNewInstance(iClass);
		}
		
		/* If the poolable object is a thread add it to the monitored thread list */
		if (aReturnObject != null && aReturnObject.isThread())
		{
			// Only threads are tracked; other pooled objects never return to the pool through the
			// timer.
			synchronized (_monitoredThreads) {
				
				/* Pool the object */
				_monitoredThreads.add(aReturnObject);								
			}
		}
		
		return aReturnObject;
	}
	
	/**
	 * Release an object to the pool given a Poolable object
	 * @param iObject Object to add if place is avaiable in the pool.
	 */
	public synchronized void releaseObject(Poolable iObject)
	{
		/* If still places left in the pool */
		if (_deadRefCount < _maxPoolSize)
		{
			/* Get the object classname */
			String aClassName = iObject.getClass().getName();
			
			/* If there already are objects of the same classname in the pool, append this new one */
			if (_deadReferences.containsKey(aClassName))
			{
				Set aSetOfRef = (Set)_deadReferences.get(aClassName);
				aSetOfRef.add(iObject);
			}
			else
			/* Otherwise creates a new corresponding entry in the pool */
			{
				Set aSetOfRef = new HashSet();
				aSetOfRef.add(iObject);
				_deadReferences.put(aClassName,aSetOfRef);
			}
			
			_deadRefCount ++;
		}
	}
	
	/**
	 * Creates a new instance of a given Poolable classname
	 * @param iClass Classname of the object to instanciate
	 * @return Poolable object instance
	 */
	private Poolable createNewInstance(String iClass)
	{
		Poolable aReturnObject = null;
		
		try {
			// Needs an accessible no-argument constructor; a failure is logged and null is
			// returned.
			aReturnObject = (Poolable)Class.forName(iClass).newInstance();
		} catch (ClassNotFoundException ex) {
			_logger.logErr(this, 3, "Cannot instanciate class "+iClass+": "+ex.toString());
		} catch (InstantiationException ex) {
			_logger.logErr(this, 3, "Cannot instanciate class "+iClass+": "+ex.toString());
		} catch (IllegalAccessException ex) {
			_logger.logErr(this, 3, "Cannot instanciate class "+iClass+": "+ex.toString());
		}			 
		
		return aReturnObject;
	}
	
	/**
	 * Return the current state of the pool as a string
	 * @return Debug information
	 */
	public String toString()
	{
        String aReturnStr = "PoolAllocator Stats\n";
        
        aReturnStr += "_deadRefCount   = "+_deadRefCount+"\n";
        aReturnStr += "_deadReferences = "+_deadReferences+"\n";
        
        return aReturnStr;
	}	
}
