package groom.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <h1>Configuration class</h1> 
 * The purpose of this class is to act as a singleton 
 * mapping of configuration elements so that they can be easily shared between objects
 * and be callable from any object from any context. <br>
 * GROOM Configuration can have three different types of data attached to an entry.
 * <ul>
 * <li>Simple values = Strings data type
 * <li>Integer type values
 * <li>Composite values = Vector of values
 * </ul>
 * The reader is encouraged to read API description for the following methods
 * <ul>
 * <li>{@link Configuration#addProperty(String, Object)} addProperty(iKey, iValue)
 * <li>{@link Configuration#getProperty(String)} getProperty(iKey)
 * <li>{@link Configuration#getPropertyComposite(String)} getPropertyComposite(iKey)
 * <li>{@link Configuration#getPropertyInt(String)} getPropertyInt(iKey)
 * </ul>
 * <h1>ABOUT MULTI-THREADING</h1>
 * This class is not synchronized.
 */
public class Configuration {

	/**
	 * Eexternal class variable {@link #getStatus()}: running status unknown
	 */
	public static final int UNKNOWN = -1; //pure application starting status
	/**
	 * External class variable: running status fine
	 */
	public static final int LOADED = 0; //Running status fine
	/**
	 * External class variable: cannot find the configuration file
	 */
	public static final int NOT_FOUND = 1; //cannot find file
	/**
	 * External class variable: cannot read data in the configuration file
	 */
	public static final int NOT_READABLE = 2;
	/**
	 * External class variable: the configuration file was read but could not parse data
	 */
	public static final int SYNTAX_ERROR = 3;
	/**
	 * External class variable: no data attached to a property
	 */
	public static final int EMPTY = -1;
	/**
	 * External class variable: simple data attached to a property 
	 */
	public static final int SIMPLE = 0;
	/**
	 * External class variable: integer data attached to property 
	 */
	public static final int INTEGER = 1;
	/**
	 * External class variable: composite data attached to a property 
	 */
	public static final int COMPOSITE = 2;
	
	/**
	 * Created only once; the logger passed on the first getInstance call is kept and later ones
	 * are ignored.
	 */
	private static Configuration instance;
	
	/**
	 * Main data structure
	 * values can be either
	 * <ul>
	 * <li>a string
	 * <li>an Integer
	 * <li>a vector containing values</ul>
	 */
	HashMap _properties;
	
	int _Status = Configuration.UNKNOWN;
	private LoggerInterface _logger;
	
	
	
	LinkedList _languageList;
	
	
	/**
	 * private default constructor
	 */
	private Configuration(LoggerInterface iLogger){
		// Maps each key to a String, an Integer or a Vector; a null value counts as an undefined
		// key.
		_properties = new HashMap();
		_logger = iLogger;
	}
	
	public static Configuration getInstance(LoggerInterface iLogger){
		if(instance == null){
			// loadConfiguration logs through this logger, so the first call needs a non-null
			// logger before a file is loaded.
			instance = new Configuration(iLogger);
		}
		return instance;
	}
	
	public static Configuration getInstance(){
		return Configuration.getInstance(null);
	}
	
	/**
	 * Gets the running status of Configuration object
	 * @return Class external variables in {Unknown, Loaded, Not_found, Not_readable, Syntax_error} 
	 */
	public int getStatus(){return _Status;}

	public int getPropertyType(String iProperty) {
		
		if (!this.has(iProperty))
			return EMPTY;
		// A value that is neither a String nor an Integer is reported as COMPOSITE.
		return (_properties.get(iProperty) instanceof String)?SIMPLE:
			( ( _properties.get(iProperty) instanceof Integer)?INTEGER:COMPOSITE);
	}

	public String getProperty(String iProperty) throws Exception{
		// Integer values are also accepted and returned as text: 8080 gives "8080".
		if(! (this.getPropertyType(iProperty) == SIMPLE || this.getPropertyType(iProperty) == INTEGER)) 
			throw new Exception("Property type mismatch");
		return String.valueOf(_properties.get(iProperty));	
	}
	
	public int getPropertyInt(String iProperty) throws Exception{
		if(this.getPropertyType(iProperty)!= INTEGER)
			throw new Exception("Property type mismatch");
			return ((Integer) _properties.get(iProperty)).intValue();
	}
	
	public Vector getPropertyComposite(String iProperty) throws Exception{
		if(this.getPropertyType(iProperty)!= COMPOSITE)
			throw new Exception("Property type mismatch");		
		// The returned Vector is the stored one, so changes to it change the configuration.
		return (Vector) _properties.get(iProperty);
	}
	
	/** 
	 * Adds a property with the given value, stored as is.
	 * <br>To have the type of a textual value detected, use {@link #addParsedProperty(String, String)}.
	 * 
	 * @param iProperty: property tag String
	 * @param iValue: property value (String, Integer or Vector)
	 */
	public void addProperty(String iProperty, Object iValue) {
		_properties.put(iProperty, iValue);
	}
	
	
	/**
	 * 
	 * @param iProperty: key attached property
	 * @return true if the property has been defined, false otherwise.
	 * */
	public boolean has(String iProperty) {
		return _properties.get(iProperty) != null;
	}
	
	/**
	 * Updates GROOM configuration system with the specified file.
	 * <br>The expected file is a .ini format file where : 
	 * <br>- keys and values are separated by an equal (=) sign
	 * <br>- # character at the beginning of a line represents a comment
	 * <br>- empty lines and comment lines are neglected 
	 * <br>- any other line that is not a single key=value pair is a syntax error
	 * 
	 * @param iConfigFile String absolute path file name
	 * @return Error code or running state in {Unknown, Loaded, Not_found, Not_readable, Syntax_error}
	 * @see {@link #addParsedProperty(String, String)}
	 * */
	public int loadConfiguration(String iConfigFile) {
		// read file and add each line as a property
		File aConfigFile = new File(iConfigFile);
		String currentLine, aKey, aValue;
		// Counts comment and empty lines too, so the reported line number matches the line in the
		// file.
		int lineCount = 1;//no 0 line, start from 1
		BufferedReader theConfigReader = null;
		try {
			_logger.log(this, 3, "Parsing configuration file "+aConfigFile.getCanonicalPath());
			theConfigReader = new BufferedReader(new FileReader(aConfigFile));
			while( (currentLine = theConfigReader.readLine()) != null){
				// Only a '#' in the first column marks a comment; an indented '#' line goes
				// through key/value parsing.
				if(currentLine.startsWith("#") || currentLine.length() == 0){
					lineCount++;
					continue;//line is not necessary -> pass to the next one
				}
				//process line
				if(!currentLine.matches(".*=.*") || currentLine.split("=").length!=2){
					_logger.logErr(this, 5, "Line "+lineCount+" : Line does not match key/value format");
					_Status = Configuration.SYNTAX_ERROR;
					// Properties read before the bad line stay in the map; the finally block still
					// closes the reader.
					return _Status;
				}
				aKey = currentLine.split("=")[0].trim();
				aValue = currentLine.split("=")[1].trim();
				this.addParsedProperty(aKey, aValue);
			
				lineCount++;
			}
			//end while
			_Status = Configuration.LOADED;
		}catch (FileNotFoundException e) { 
				_Status = Configuration.NOT_FOUND;
				_logger.logErr(this, 10, "Configuration file not found");
		}
		catch (IOException e) {
			// Also covers a failure from getCanonicalPath before the file is opened.
			_Status = Configuration.NOT_READABLE;
			_logger.logErr(this, 10, "Cannot open configuration file");
		}
		finally {
			try {
				if (theConfigReader != null) theConfigReader.close();
			} catch (IOException e) {/*silent mode*/};
		}
		return _Status;
	}//end method
	/**
	 * Returns the map of properties.
	 * <br>Values are either a String, an Integer or a Vector of Strings.
	 * <br>Modifying the returned map modifies the configuration.
	 * @return a Map(Key,Object) containing configuration properties.
	 */public HashMap getPropertiesMap(){
		return _properties;
	}
	/**
	 Parse a key/value defined property given as a String.
	
	 <br><h3> Type detection:</h3>
	 <h4> integer:</h4> 	Property decoded as Integer by the Integer.decode() method <br>
	 <h4> composite:</h4> When data contains a semicolon (;), data will be split
	 and mapped to a Vector object; each value is trimmed.<br>
	 
	 <h4>simple</h4> any other data will be mapped as a string.	 
	 * @param iKey: property tag String
	 * @param iValue: property value text
	  */
	public void addParsedProperty(String iKey, String iValue){
		try{
			// Integer.decode also reads signs, hex and octal: "0x10" gives 16 and "010" gives 8.
			Integer aValueInt = Integer.decode(iValue); //try to decode value as an integer
			this._properties.put(iKey,aValueInt);
			
		}catch(NumberFormatException e){
			if(iValue.contains(";")){
				// Empty parts are skipped and the rest are trimmed: "a; b;;c" gives [a, b, c].
				StringTokenizer aTokenizer = new StringTokenizer(iValue,";");
				Vector aDataVect = new Vector();
				while(aTokenizer.hasMoreTokens())
					aDataVect.add(((String)aTokenizer.nextElement()).trim());
				this._properties.put(iKey, aDataVect);
				return;//avoid the put below
			}
			//for strings it is the classic behaviour
			_properties.put(iKey, iValue);
		}
	}
	/** A string representation of the object containing all data.
	 * <h3>Data format</h3>
	 * <hr>
	 * data representation: key [type] = value <br>
	 * <br> Type is one of SIMPLE, INTEGER, COMPOSITE or OTHER.
	 * <br> Composite values are separated by ";", entries are separated by "|".
	 * <hr>
	 * 	@return a String object representing the configuration setup
	 */
	public String toString(){
		String aReturnString = "";

		Iterator aKeySetIter = this._properties.keySet().iterator();
		while(aKeySetIter.hasNext()){
			String aKey = (String) aKeySetIter.next();
			Object aValue = _properties.get(aKey);
			if(aValue instanceof String)
				aReturnString += aKey + " [SIMPLE] = "+aValue;
			else if(aValue instanceof Integer)
				aReturnString += aKey + " [INTEGER] = "+ aValue;
			else if(aValue instanceof Vector){
				// Composite items are joined with ";": [a, b] gives "k [COMPOSITE] = a;b".
				aReturnString += aKey + " [COMPOSITE] = ";
				Vector aVal = (Vector) aValue;
				for(int i=0; i < aVal.size(); i++){
					aReturnString += aVal.get(i)+";";
				}
				//remove last ;
				aReturnString = aReturnString.substring(0,aReturnString.length()-1);
			}
			else
				aReturnString += aKey + " [OTHER] = "+aValue.toString();
			aReturnString += "|";
		}
		// An empty map yields "", which is returned before the trailing '|' is removed.
		if (aReturnString.isEmpty())
			return aReturnString;
		//remove last |
		return aReturnString.substring(0,aReturnString.length()-1);
	}
}
