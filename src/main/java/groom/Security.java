package groom;

import groom.utils.Base64;
import groom.utils.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Collection of helper procedures for an authenticated access to
 * groom
 *
 */
public class Security {
     /**
     * Basic Realms security file name.
     */
    private static String sSecurityFileNameBasic = ".groom.Basic";
    
    /**
     * Basic Realms bypass, meaning don't authenticate access.
     */
    private static String sSecurityFileNameBypass = ".groom.Bypass";
    
     /**
     * Does the file pointed to by iFilename is considered as forbidden by 
     * the server? (that is an internal groom file, not to be sent to anyones)
     * @param iFilename a file (with a path)
     * @return true if iFilename is forbidden
     */
    static boolean IsFileForbidden(String iFilename) {
    	return iFilename.startsWith(".groom.");
    } 
    
     /**
     * list only security file in a directory
     * @param iFilename security file name
     * @return a filter, which will be used by file.listFiles method
     */
	private static FilenameFilter CreateSecurityFileFilter(final String iFilename) {
            return new FilenameFilter() {
                public boolean accept(File dir, String name) {
                        return name.equals(iFilename);
                }
            };
	}
	
	
	/**
     * is the current path point to something before the root dir.
     * (with regards to the SymlinkPolicy)
     * @param aCurrentDir current requested directiry
     * @param aBaseDir the base dir of the server
     * @return true if current directory is forbidden and the user isn't ok to
     * see it
     */
	public static boolean IsBeforeRootDir(File aCurrentDir, File aBaseDir) 
				throws IOException {
    	boolean aResult = true;
    	String aPolicy = "normal";
    	
    	// we try to fetch the policy, and in case of trouble we
    	// keep the default policy
    	try {
    		aPolicy = Configuration.getInstance().getProperty("SymlinkPolicy");
    		if (! (aPolicy.equals("strict") || aPolicy.equals("laxist"))) {
    			// bad value, returning to normal
    			aPolicy = "normal";
    		}
    	} catch (Exception e) { /* in case of exception we keep the default */ }
    	
    	if(aPolicy.equals("strict")) {
    		// we don't allow any directory before the root one
    		// including any direct access to the root one
    		if (aCurrentDir.getCanonicalFile().toPath().startsWith(aBaseDir.getCanonicalFile().toPath())) {
    			aResult = false;
    		} else {
    			aResult = true;
    		}
    	} else if (aPolicy.equals("normal")){
        	
    		// normal case, we forbid access to everything above the root dir,
    		// unless this is the root one
        	if ( (! aCurrentDir.getCanonicalFile().toPath().startsWith(
                aBaseDir.getCanonicalFile().toPath())) &&
                	aCurrentDir.toString().contains("..")  ) {
        		// we have no right to see this directory
        		aResult = true;
        	}
        	else {
        		// we have right to see this directory
        		aResult = false;
        	}
    	} else if (aPolicy.equals("laxist")) {
    		// all directories are accessible
    		aResult = false;
    	}
    	
    	return aResult;
    }
	
    /**
     * does the directory requires basic realms ?
     * @param iDirectory a directory
     * @return true if it requires basic realms
     * @throws IOException if the directory cannot be listed
     */
    public static boolean DirectoryHasBasicSecurity(File iDirectory) throws IOException {
    	String[] aList = iDirectory.list(CreateSecurityFileFilter(sSecurityFileNameBasic));
    	if (aList == null)
    		throw new IOException("Cannot list " + iDirectory);
		return aList.length == 1;
    }	
    
    
    /**
     * does the directory requires bypass basic realms ?
     * @param iDirectory a directory
     * @return true if it has bypass basic realms
     * @throws IOException if the directory cannot be listed
     */
    public static boolean DirectoryHasBypassSecurity(File iDirectory) throws IOException {
    	String[] aList = iDirectory.list(CreateSecurityFileFilter(sSecurityFileNameBypass));
    	if (aList == null)
    		throw new IOException("Cannot list " + iDirectory);
		return aList.length == 1;
    }

    /**
     * get the realms
     * @param iDirectory a directory
     * @return the realms described in the directory
     */
    public static String GetRealms(File iDirectory) {
    	String aRealms;
    	File aSecurityFile = 
    		iDirectory.listFiles(CreateSecurityFileFilter(sSecurityFileNameBasic))[0];
    	
    	try {
        	BufferedReader aReader = new BufferedReader(new FileReader(aSecurityFile));
        	aRealms = aReader.readLine();
        	aReader.close();
    	} catch(Exception e) {
    		aRealms = "Unknown Realms";
    	}
    	
    	return aRealms;
    }

    /**
     * validate a basic security
     * @param iDirectory a directory
     * @param iMangledCredentials base64(user:passwd)
     * @return true if user:passwd is allowed to access the iDirectory
     */
    public static boolean Validate(File iDirectory, String iMangledCredentials) {
    	byte[] aDemangledBytes = Base64.decode(iMangledCredentials);
    	String aUser = "";
    	String aPassword = "";
    	boolean aFoundSep = false;
    	for (int i = 0 ; i < aDemangledBytes.length ; i++) {
    		if ((char)aDemangledBytes[i] == ':') {
    			aFoundSep = true;
    		} else if (aFoundSep) {
    			aPassword += (char)aDemangledBytes[i];
    		} else {
    			aUser += (char)aDemangledBytes[i];
    		}
    	}
    	
    	File aSecurityFile = 
    		iDirectory.listFiles(CreateSecurityFileFilter(sSecurityFileNameBasic))[0];    	
    	boolean aResult = false;
    	
    	BufferedReader aReader = null;
    	try {
        	aReader = new BufferedReader(new FileReader(aSecurityFile));
        	String aLine = aReader.readLine(); // we skip the first line containing the realms
        	
        	while (null != (aLine = aReader.readLine())) {
        		String[] aLineS = aLine.split("[:]");
        		if (aLineS.length == 2 && aLineS[0].equals(aUser) && aLineS[1].equals(aPassword)) {
        			aResult = true;
        			break;
        		}
        	}
    	} catch(Exception e) {  
    		// we left it to aResult == false  
    	} finally {
    		// closing the reader, if the file could be opened
    		try {
    			if (aReader != null)
    				aReader.close();    		
    		} catch(IOException e) {
    			// nothing to do
    		}
    	}
    	
    	return aResult;
    }
}
