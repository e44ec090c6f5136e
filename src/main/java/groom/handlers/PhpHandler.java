/*
 * Serves resources by running an external PHP CGI executable, relying on CgiHandler for the query,
 * the logger, the CGI environment and path extraction. The constructor reads the command from
 * configuration and fails construction when that lookup throws. runBinary splits the command into
 * words, appends the resource path, and starts the process in the resource's directory with the
 * CGI environment variables. It then returns the started Process to its caller.
 */
package groom.handlers;

import groom.FileTypeHandler;
import groom.GroomException;
import groom.utils.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Parse resources with the help of PHP-CGI
 */
public class PhpHandler extends CgiHandler implements FileTypeHandler {
    
    //<editor-fold defaultstate="collapsed" desc="Attributes">
    /**
     * Path to PHP binary executable
     * Must include binary name
     */
    private String _phpExe;
    //</editor-fold>

    public PhpHandler ()
            throws Exception
    {
        try {
            // The property may hold the executable followed by arguments, because buildCommand
            // splits it on whitespace.
            _phpExe = Configuration.getInstance().getProperty(
                    "Handler.PhpHandler.Binary");
        } catch (Exception e)
        {
            throw new Exception("Property Handler.PhpHandler.Binary is not set");
        }
    }
    
    //<editor-fold defaultstate="collapsed" desc="Protected methods">
    protected Process runBinary (String iGetParameters,
            byte[] iPostParameters)
            throws GroomException
    {
        Process aProcess = null;
        try {
            String[] aEnvVar = new String[1];
            // toArray reuses the one-element array only if the list fits in it; otherwise it
            // allocates an array of the list's size.
            aEnvVar = (String[])(getEnvironmentVariables(iGetParameters,iPostParameters).toArray(aEnvVar));
            _logger.log(this,6,
                    "Running PHP-CGI in "+_phpExe+" to parse "+_query.Resource);
            // The working directory is the path that extractPath derives from the resource, so
            // relative includes inside the script resolve there.
            aProcess = Runtime.getRuntime().exec(buildCommand(_query.Resource),
                    aEnvVar,
                    new File(extractPath(_query.Resource)));
            return aProcess;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            if (aProcess != null)
                aProcess.destroy();
            throw new GroomException (GroomException.IO_ERROR);
        }
    }
    //</editor-fold>

    private String[] buildCommand (String iResource)
    {
        // For example, a setting of "php-cgi -q" with resource "index.php" yields {"php-cgi",
        // "-q", "index.php"}.
        StringTokenizer aTokens = new StringTokenizer(_phpExe);
        String[] aCommand = new String[aTokens.countTokens() + 1];
        for (int i = 0; aTokens.hasMoreTokens(); i++)
            aCommand[i] = aTokens.nextToken();
        // The resource is always the last argument.
        aCommand[aCommand.length - 1] = iResource;
        return aCommand;
    }
}
