/*
 * Builds an HTML page listing the entries of one directory on disk and serves it. The constructor
 * reads once from configuration whether listing is allowed and prepares an HTML entity converter.
 * setResource records the requested path and logger. prefetch checks the path, assembles the whole
 * page into _content and returns its length. writeContent then sends those bytes, so prefetch must
 * run first or _content is still null.
 */
package groom.handlers;

import groom.FileTypeHandler;
import groom.GroomException;
import groom.HttpQuery;
import groom.utils.Configuration;
import groom.utils.LoggerInterface;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.lang.Entities;

/**
 * Generates HTML listing of the asked directory
 *
 */
public class DirectoryHandler implements FileTypeHandler {
    
    //<editor-fold defaultstate="collapsed" desc="Attributes">
    /**
     * HTML content to display
     */
    private String _content;
    
    /**
     * Reference to Logger
     */
    private LoggerInterface _logger;
    
    /**
     * Resource currently requested
     */
    private String _resource;
    
    /**
     * Should we allow handler to display directory listing ?
     */
    private boolean _authorized;

    /**
     * HTML 4.0 entity table used to escape file names wherever they appear as visible text.
     */
    private Entities _CharConverter;

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Constructor">
    
    /**
     * Default constructor
     */
    public DirectoryHandler ()
    {
        // Listing is allowed by default; only the exact value "false" turns it off, and any
        // exception raised by the lookup or the comparison leaves it allowed.
        _authorized = true;
        try {
            // The key is built from the simple class name, giving
            // "Handler.DirectoryHandler.Authorize" for this class.
            if (Configuration.getInstance().getProperty("Handler."+
                        this.getClass().getSimpleName()+".Authorize").equals("false"))
                _authorized = false;
        }
        catch (Exception e) {
        }
        _CharConverter = new Entities();
        // Loads the HTML 4.0 entity names so that escape turns, for example, '<' into "&lt;" and
        // '&' into "&amp;".
        Entities.fillWithHtml40Entities(_CharConverter);
    }
        
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Public methods">
    public boolean mustFinalizeHeaders ()
    {
        return true;
    }
    
    public void setResource (HttpQuery iQuery,
            LoggerInterface iLogger)
    {
        _logger = iLogger;
        _resource = iQuery.Resource;
    }
    
    public long prefetch () throws GroomException
    {
        try {
            _logger.log(this, 10,
                "Entered handler to get resource "+_resource);
            
            // An unauthorized request is refused before the file system is touched.
            if (!_authorized)
                throw new GroomException (
                        GroomException.NOT_AUTHORIZED);
            
            _content = "<html>\n";
            File aDir = new File (_resource);
            if (!aDir.exists())
                throw new GroomException (
                        GroomException.FILE_NOT_FOUND);
            if (!aDir.isDirectory())
                throw new GroomException (
                        GroomException.IO_ERROR);
            
            String aDirName;
            // A File for a root path has an empty name, so the title shows "/" instead of nothing.
            if (aDir.getName().equals(""))
                aDirName = "/";
            else
                aDirName = aDir.getName();
            _content += "<head><title>Directory listing for "+_CharConverter.escape(aDirName)+"</title></head>\n";
            _content += "<body>\n";
            _content += "<h1>Directory listing for <b>"+_CharConverter.escape(aDirName)+"</b></h1>\n";
            _content += "<hr>\n";
            _content += "<table>\n";
            // A fixed link to the parent directory always comes first, ahead of the real entries.
            _content += "<td><a href='..'>..</a></td><td>Directory</td>";
            File[] aFileList = aDir.listFiles();
            // listFiles returns null when the directory cannot be read or an I/O error occurs, and
            // that case is reported as IO_ERROR.
            if (aFileList == null)
                throw new GroomException (
                        GroomException.IO_ERROR);
            for (int i=0;i<aFileList.length;i++)
            {
                _content += "<tr>\n";
                File aSubFile = aFileList[i];
                if (aSubFile.isDirectory())
                {
                    // The href holds the URL-encoded name with a trailing slash, so relative links
                    // from the next listing resolve inside this subdirectory; the link text is
                    // entity-escaped separately.
                    _content += "<td><a href='"+URLEncodeLink(aSubFile.getName())+"/'>"+
                            _CharConverter.escape(aSubFile.getName())+"/</a></td><td>Directory</td>";
                }
                else
                {
                    _content += "<td><a href='"+URLEncodeLink(aSubFile.getName())+"'>"+
                            _CharConverter.escape(aSubFile.getName())+"</a></td><td>File</td>";
                }
                // For directories, File.length is unspecified, so this column is only meaningful
                // for files.
                _content += "<td>"+aSubFile.length()+"</td>";
                _content += "</tr>\n";
            }
            _content += "</table>\n";
            _content += "<hr>\n";
            _content += "<i>Generated by Groom Web Server at "+new Date().toString()+"</i><br>\n";
            _content += "</body>\n";
            _content += "</html>\n";
            return _content.length();
        }
        catch (IOException e)
        {
            // The only checked IOException here is the UnsupportedEncodingException that
            // URLEncodeLink declares.
            throw new GroomException (GroomException.INTERNAL_ERROR);
        }
    }
    
    public void writeContent (OutputStream oStream) throws GroomException
    {
        try {
            oStream.write(_content.getBytes());
        } catch (IOException ex) {
            throw new GroomException (GroomException.INTERNAL_ERROR);
        }
    }
    
    @Override
    public String getOverrideMimeType() {
        return "text/html; charset=US-ASCII";
    }
    //</editor-fold>

    public static String URLEncodeLink (String iLink)
            throws UnsupportedEncodingException
    {
        // Encodes a name as UTF-8 form data and then restores slashes. For example, "a b/c" is
        // encoded to "a+b%2Fc" and becomes "a+b/c", so spaces end up as '+'.
        return URLEncoder.encode(iLink, "UTF-8").replace("%2F","/");        
    }
}
