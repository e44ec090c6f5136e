/*
 * Sample handler that answers every request with the plain text "Hello World", logging the
 * requested resource and reporting write failures as IO_ERROR.
 */
package groom.handlers;

import groom.FileTypeHandler;
import groom.GroomException;
import groom.HttpQuery;
import groom.utils.LoggerInterface;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Simple Hello World content handler
 * This class is just a sample
 */
public class HelloHandler implements FileTypeHandler {
    
    //<editor-fold defaultstate="collapsed" desc="Attributes">
    
    private String _Display;
    private LoggerInterface _Logger;
    //</editor-fold>

    public void setResource (HttpQuery iQuery,
            LoggerInterface iLogger)
    {
        _Logger = iLogger;
        // Logs at level 10, the same level the other handlers use when they enter.
        _Logger.log(this, 10, "In the place");
        _Logger.log(this, 10,
                "Requested resource: "+iQuery.Resource);
    }

    public long prefetch () throws GroomException
    {
        // The reply is fixed text, so the returned length is always 11.
        _Display = "Hello World";
        return _Display.length();
    }

    public void writeContent (OutputStream oStream)
            throws GroomException
    {
        try {
            oStream.write(_Display.getBytes());
            // Flushes so the short reply leaves at once rather than sitting in a buffer.
            oStream.flush();
        } catch (IOException ex) {
            // Logs on the error channel first, then converts the failure to IO_ERROR for the
            // caller.
            _Logger.logErr(this, 10,
                    "Damned, we got an error !");
            throw new GroomException (GroomException.IO_ERROR);
        }

    }
    
    @Override
    public String getOverrideMimeType ()
    {
        return "text/plain";
    }
    
    @Override
    public boolean mustFinalizeHeaders ()
    { return true; }
}
