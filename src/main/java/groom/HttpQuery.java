package groom;

import java.util.HashMap;

/**
 * 
 * This class encapsulate the main information that exist in an HTTP query.
 * <p>
 * This class follow the Bean design pattern.
 * 
 */
public class HttpQuery {
	
	/** Constant to define a GET query */
	public static final int GET = 0;
	
	/** Constant to define a POST query */
	public static final int POST = 1; 

	/** Headers map */
	public HashMap HeadersMap = new HashMap();
	
	/** Method GET or POST */
	public int Method;
	
	/** Full request (raw query) */
	public String Request = "";
	
	/** Raw URL */
	public String RawUrl = "";
	
	/** Resource (without server name, simplified path) */
	public String Resource = "";
	
	/** Filename whithout path */
	public String Filename = null;
	
	/** Path on server file system */
	public String Path = null;
	
	/** POST query parameters, if present otherwise null */
	public byte[] PostParameters = null;
	
	/** GET query parameters, if present otherwise null */
	public String GetParameters = null;
	
	/** Local server address */
	public String ServerAddress = null;
	
	/** Remote client address */
	public String ClientAddress = null;
	
	/**
	 * 
	 * Dumps the HttpQuery content into a string
	 * 
	 * @return The dumped string
	 * 
	 */
	public String toString()
	{
		// The dump shows only Request, Resource, Filename and Path; headers, parameters and
		// addresses are left out.
		String aRtn = "";
		
		aRtn +=	"Request : "+Request+"\n";
		aRtn += "Resource: "+Resource+"\n";
		aRtn += "Filename: "+Filename+"\n";
		aRtn += "Path    : "+Path+"\n";
		
		return aRtn;
	}

    /**
     * Clean the instance to give back it to a pool of reusable items.
     * 
     */
	public void clean() {
	    // Resets the fields so that an instance reused from a pool carries nothing over from the
	    // previous query.
	    this.HeadersMap.clear();
        this.Method = GET;
        this.Request = "";
        this.RawUrl = "";
        this.Resource = "";
        this.Filename = null;
        this.Path = null;
        this.PostParameters = null;
        this.GetParameters = null;
        this.ServerAddress = null;
        this.ClientAddress = null;
	}
}
