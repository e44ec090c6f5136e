/*
 * Builds a status page for the running server and serves it as HTML. The page shows the server
 * signature, uptime, bytes served and free VM memory, followed by per-resource and per-user-agent
 * counts read from the Stat singleton. When the request carries parameters, the GET and POST
 * parameters are echoed back; every configuration property is listed after that. setResource keeps
 * the whole query, prefetch assembles _content and returns its length, and writeContent sends the
 * bytes. prefetch must therefore be called before writeContent.
 */
package groom.handlers;

import groom.Acceptor;
import groom.FileTypeHandler;
import groom.GroomException;
import groom.HttpQuery;
import groom.Stat;
import groom.utils.Configuration;
import groom.utils.LoggerInterface;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Groom handler that displays life information about the server
 *
 */
public class GroomHandler implements FileTypeHandler {

    //<editor-fold defaultstate="collapsed" desc="Attributes">
    /**
     * HTML content
     */
    private String _content;
    /**
     * Reference to Logger
     */
    private LoggerInterface _logger;
    /**
     * Query object
     */
    private HttpQuery _query;
    /**
     * Resource currently requested
     */
    private String _resource;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public methods">


    public boolean mustFinalizeHeaders() {
        return true;
    }

    /*
     * Initialize with resource name
     */
    public void setResource(HttpQuery iQuery,
            LoggerInterface iLogger) {
        _logger = iLogger;
        // The full query is kept, not just the path, because prefetch reads its GET and POST
        // parameters.
        _query = iQuery;
        _resource = iQuery.Resource;
    }

    /*
     * Compute the HTML content
     */
    public long prefetch() {
        _logger.log(this, 10,
                "Entered handler to get resource " + _resource);
        _content = "<html><body>" +
                "   <h1>Groom - Yet another Java webserver</h1>" +
                "   <i>" + Acceptor.gServerSignature + "</i>" +
                "   <hr>" + getStats() + "   <hr>";
        // The parameter block appears only when the GET string is non-empty or the POST body has
        // bytes. With GET "a=1" and a null POST body, the block still appears, and the POST line
        // shows the string "null", because escapeHtml returns null for null input.
        if ((_query.GetParameters != null &&
                !_query.GetParameters.equals("")) ||
                (_query.PostParameters != null && _query.PostParameters.length != 0)) {
            _content += "   <b>GET :</b> " + StringEscapeUtils.escapeHtml(_query.GetParameters) +
                    "<br>" +
                    "   <b>POST:</b> " + StringEscapeUtils.escapeHtml(_query.PostParameters == null ? null : new String(_query.PostParameters)) +
                    "<br>" +
                    "   <hr>";
        }
        _content += "<b>Static configuration</b>" + getConfiguration() +
                "<hr>";
        _content +=
                "   <i>Jane Doe - 2009 - <a href='http://groom.example'>http://groom.example</a></i><br>" +
                "   This is a free software under GNU General Public License (GPL)" +
                "</body></html>";
        // Returns the character count of the assembled page.
        return _content.length();
    }

    /*
     * Write output
     */
    public void writeContent(OutputStream oStream) throws GroomException {
        try {
            // Uses the platform default encoding to turn the page into bytes.
            oStream.write(_content.getBytes());
        } catch (IOException ex) {
            throw new GroomException(GroomException.INTERNAL_ERROR);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Private methods">

    private String getConfiguration() {
        String aReturn = "<table><tr><td><b>Property</b></td><td><b>Value</b></td></tr>";
        Configuration aConfig = Configuration.getInstance();
        // Walks every key of the configuration map and looks up its value, so rows follow the
        // map's iteration order; each value is rendered with its toString.
        Iterator aIterKey = aConfig.getPropertiesMap().keySet().iterator();
        while (aIterKey.hasNext()) {
            String aKey = (String) aIterKey.next();
            Object aValue = aConfig.getPropertiesMap().get(aKey);
            aReturn += "<tr><td><i>" + aKey + "</i></td><td>" + aValue + "</td></tr>";
        }
        return aReturn + "</table>";
    }

    private String getStats() {
        Stat aStat = Stat.getInstance();
        String aReturn = "";
        // Uptime and byte counts are printed exactly as Stat returns them.
        aReturn += "<b>Uptime:</b> " + aStat.getUptime() + "<br>";
        aReturn += "<b>Bytes served:</b> " + aStat.getServedBytes() + "<br>";
        // Runtime.freeMemory reports bytes currently free in the JVM heap, not total or maximum
        // memory.
        aReturn += "<b>Free memory in VM:</b> " + Runtime.getRuntime().freeMemory() +
                "<br>";
        aReturn += "<br>";
        aReturn += "<table border=1>";
        aReturn += "<tr><td><b>Resource</b></td><td><b>Count</b></td></tr>";
        // Values in this map must be Integer, otherwise the cast below throws ClassCastException;
        // names are HTML-escaped because they come from requests.
        HashMap aServedPages = aStat.getServerPages();
        Iterator aIter = aServedPages.keySet().iterator();
        while (aIter.hasNext()) {
            String aResource = (String) aIter.next();
            String aCount = ((Integer) aServedPages.get(aResource)).toString();
            aReturn += "<tr><td>" + StringEscapeUtils.escapeHtml(aResource) + "</td><td>" + aCount +
                    "</td></tr>";
        }
        aReturn += "</table>";
        aReturn += "<br>\n";
        aReturn += "<table border=1>";
        aReturn += "<tr><td><b>Agent</b></td><td><b>Count</b></td></tr>";
        // Same table layout for user agents, each counted by the number Stat stores for it.
        HashMap aAgents = aStat.getAgents();
        aIter = aAgents.keySet().iterator();
        while (aIter.hasNext()) {
            String aAgent = (String) aIter.next();
            String aCount = ((Integer) aAgents.get(aAgent)).toString();
            aReturn += "<tr><td>" + StringEscapeUtils.escapeHtml(aAgent) + "</td><td>" + aCount +
                    "</td></tr>";
        }
        return aReturn + "</table>";
    }
    //</editor-fold>

    @Override
    public String getOverrideMimeType() {
        // Unlike the directory listing, no charset is declared here.
        return "text/html";
    }
}
