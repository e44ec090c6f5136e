/*
 * Serves a file's raw bytes unchanged. prefetch checks that the path exists, is a regular file and
 * is readable, maps each failure to its own error and returns the file size. writeContent reopens
 * the file and copies it to the output stream. A null MIME override leaves content-type choice to
 * the caller.
 */
package groom.handlers;

import groom.FileTypeHandler;
import groom.GroomException;
import groom.HttpQuery;
import groom.utils.LoggerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handler to deliver text content
 */
public class TextHandler implements FileTypeHandler {

    //<editor-fold defaultstate="collapsed" desc="Attributes">
    /**
     * Reference to logger
     */
    private LoggerInterface _logger;
    /**
     * Empty until setResource supplies the requested path.
     */
    private String _resource = "";
    //</editor-fold>

    public void setResource(HttpQuery iQuery, LoggerInterface iLogger) {
        _resource = iQuery.Resource;
        _logger = iLogger;
    }

    public boolean mustFinalizeHeaders() {
        return true;
    }

    public long prefetch() throws GroomException {
        _logger.log(this, 10,
                "Entered handler to get resource " + _resource);
        File aResourceAsFile = new File(_resource);
        // The order of checks decides the error: a missing path gives FILE_NOT_FOUND, an existing
        // non-file such as a directory gives INTERNAL_ERROR, and an unreadable file gives
        // NOT_AUTHORIZED.
        if (!aResourceAsFile.exists()) {
            throw new GroomException(GroomException.FILE_NOT_FOUND);
        }
        if (!aResourceAsFile.isFile()) {
            throw new GroomException(GroomException.INTERNAL_ERROR);
        }
        if (!aResourceAsFile.canRead()) {
            throw new GroomException(GroomException.NOT_AUTHORIZED);
        }
        // The size in bytes is returned as the content length.
        return aResourceAsFile.length();
    }

    public void writeContent(OutputStream oStream) throws GroomException {
        InputStream input = null;
        try {
            input = new FileInputStream(_resource);
            // transferTo copies all remaining bytes until end of file without an explicit buffer
            // loop.
            input.transferTo(oStream);
        } catch (FileNotFoundException e) {
            throw new GroomException(GroomException.FILE_NOT_FOUND);
        } catch (IOException e) {
            throw new GroomException(GroomException.IO_ERROR);
        } finally {
            // The stream is closed on every path, and a failure while closing is ignored so it
            // cannot hide the original error.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    /* Nothing to do here */ }
            }
        }
    }

    @Override
    public String getOverrideMimeType() {
        return null;
    }

}
