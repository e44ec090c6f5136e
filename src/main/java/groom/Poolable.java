package groom;

/**
 * 
 * This interface defines an object that can be pooled by the PoolAllocator. It thus defines some
 * methods that a poolable object have to implement to be managed by the PoolAllocator. If you want to use the PoolAllocator
 * police for your threads just implements a class that inherit from Thread and this interface. The PoolAllocator will then
 * be able to check the aliveness of the thread. In your clean method just reinitialize the attributes of your object.
 * 
 */
public interface Poolable {

	/**
	 * Called before reusing an object from the PoolAllocator, should 
	 * clean the references contained in the object to avoid dangling references and memory leak.
	 */
	public void clean();
	
	/**
	 * Called when the object is a thread to determine if the object should stay monitored or be released to the pool.
	 * @return True if thread is alive, false otherwise
	 */
	public boolean isAlive();
	
	/**
	 * Called to determine if the object is a thread or not. Thread leads to different behaviour in the PoolAllocator, mainly
	 * adding it to the monitored threads list.
	 * @return True if the object is a thread, false if it is a simple pool object 
	 */
	public boolean isThread();
}
