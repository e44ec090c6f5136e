package groom.handlers;

import groom.Acceptor;
import groom.FileTypeHandler;
import groom.GroomException;
import groom.HttpQuery;
import groom.utils.LoggerInterface;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Base of the handlers that run a CGI binary: the binary gets the CGI/1.1 environment and the
 * POST body, and its output, headers included, goes to the client as it is.
 */
public abstract class CgiHandler implements FileTypeHandler {

    //<editor-fold defaultstate="collapsed" desc="Attributes">
    /**
     * Reference to logger
     */
    protected LoggerInterface _logger;
    /**
     * Query object
     */
    protected HttpQuery _query;
    //</editor-fold>

    public void setResource (HttpQuery iQuery,
            LoggerInterface iLogger)
    {
        _query = iQuery;
        _logger = iLogger;
    }

    public long prefetch () throws GroomException
    {
        _logger.log(this, 10,
                "Entered handler to get resource "+_query.Resource);
        if (!new File(_query.Resource).isFile())
            throw new GroomException (GroomException.FILE_NOT_FOUND);
        // The length is only known once the binary has run.
        return -1;
    }

    public void writeContent (OutputStream oStream) throws GroomException
    {
        Process aProcess = runBinary(_query.GetParameters, _query.PostParameters);
        try {
            OutputStream aInput = aProcess.getOutputStream();
            if (_query.PostParameters != null)
                aInput.write(_query.PostParameters);
            aInput.close();
            aProcess.getInputStream().transferTo(oStream);
        } catch (IOException ex) {
            throw new GroomException (GroomException.IO_ERROR);
        } finally {
            aProcess.destroy();
        }
    }

    /**
     * Empty, so that Acceptor sends no Content-Type: the binary writes its own.
     */
    @Override
    public String getOverrideMimeType ()
    {
        return "";
    }

    /**
     * The binary writes its own header lines and the blank line.
     */
    @Override
    public boolean mustFinalizeHeaders ()
    {
        return false;
    }

    //<editor-fold defaultstate="collapsed" desc="Protected methods">
    /**
     * Starts the binary for the query; its input and output are left to writeContent.
     */
    protected abstract Process runBinary (String iGetParameters,
            byte[] iPostParameters)
            throws GroomException;

    /**
     * The CGI/1.1 environment of the query, as NAME=value strings.
     */
    protected Vector getEnvironmentVariables (String iGetParameters,
            byte[] iPostParameters)
    {
        Vector aEnv = new Vector();
        aEnv.add("GATEWAY_INTERFACE=CGI/1.1");
        aEnv.add("SERVER_SOFTWARE="+Acceptor.gServerSignature);
        aEnv.add("REQUEST_METHOD="+(_query.Method == HttpQuery.POST ? "POST" : "GET"));
        aEnv.add("QUERY_STRING="+iGetParameters);
        aEnv.add("SCRIPT_FILENAME="+_query.Resource);
        aEnv.add("REMOTE_ADDR="+_query.ClientAddress);
        aEnv.add("SERVER_ADDR="+_query.ServerAddress);
        // Debian's php-cgi refuses to run a script without it.
        aEnv.add("REDIRECT_STATUS=200");
        if (_query.HeadersMap.get("Content-Length") != null)
            aEnv.add("CONTENT_LENGTH="+_query.HeadersMap.get("Content-Length"));
        if (_query.HeadersMap.get("Content-Type") != null)
            aEnv.add("CONTENT_TYPE="+_query.HeadersMap.get("Content-Type"));
        return aEnv;
    }

    /**
     * The folder of the resource, where the binary runs.
     */
    protected String extractPath (String iResource)
    {
        return Acceptor.extractPath(iResource);
    }
    //</editor-fold>
}
