/*
 * Renders a directory on disk as a styled HTML listing page for the web server. The caller passes
 * in a query through setResource. prefetch then checks authorization and confirms the resource is
 * an existing directory that can be listed. writeContent streams the page: a header, a clickable
 * breakdown of the request path, a parent-directory row, one table row per entry (icon, name,
 * size, date, permission flags) and a footer with the generation time. Each piece of HTML comes
 * from a static template whose #NAME# placeholders are filled by String.replace. The templates
 * must be written in the order used, because some open tables that later ones close.
 */
package groom.handlers;

import groom.Acceptor;
import groom.FileTypeHandler;
import groom.GroomException;
import groom.HttpQuery;
import groom.utils.Configuration;
import groom.utils.LoggerInterface;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.lang.Entities;

/**
* Handler classes must implement the FileTypeHandler interface.
* It generates  a listing which is a bit fancy (size, permissions, icons, etc)
*/
public class FancyDirectoryHandler implements FileTypeHandler{

   /**
    * Page opening up to the title banner. String.replace substitutes every occurrence, so both
    * #DIRECTORY# markers (the title element and the heading) get the same escaped directory name.
    * The banner image is embedded as a data URI, so the page pulls in no separate image file.
    */
   private static String sHeader               = "<html><head>  <title>Directory listing for #DIRECTORY#</title></head><body style='height: 14px; background-color: rgb(80, 225, 225); color: rgb(0, 0, 0);' alink='#ee0000' link='#0000ee' vlink='#551a8b'><big> </big><big> </big><!-- Title --><table style='width: 100%; height: 83px;' border='0' cellpadding='2' cellspacing='0'>  <tbody width='9'>    <tr>      <td style='vertical-align: middle; width: 4%;'>&nbsp;&nbsp; <br>      </td>      <td style='width: 10%; background-color: rgb(255, 204, 255); -moz-border-radius-topleft: 10px; -moz-border-radius-bottomleft: 10px;'>&nbsp;&nbsp;<img style='width: 37px; height: 37px;' alt='Folder Image' src='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAABGdBTUEAANkE3LLaAgAAKTZJREFUeNrtfVtwXMeZ3vd3zw0gQAAkJVOSy3G8sStOxWu7UnHWiWwlW9k4ldryOqmkkjy4kjyuX/OYl/VD3uK4at+2nIqqklIllXgt2+tLbK+0a1uibZmUZOtiWdSFtEjwApIAAQyAmTndfx769nfPOQNQ5IAAl8M6nJkzZw7mnO/r/95/A/cff6UfdP8W3PX7TuKZajBh/2zFa75PgMMFMNUBferUqY8y89LRo0c/CmCx3W5/hIgWW63WoxF9Zmxvbz9x48aNP37sscdeEETgO0GE+wS4cyM3A/crX/nK4sc//vGPAcDc3NynmZk6nc6nAEAp9REiWmB2+HU6HRARer0eAGBmZgZKKbRaLWxvb2NtbQ1bW1u4evXqFx599NHHARi/3TYJ6C7dvEkP3se/Tw3vG4F+6qmn3n/8+PH3V1WFubm5jyqlFj2IEVylVASXiNButwEA3W4XANBut6GUQqfTgVJqTz9+dXUVKysrOHfu3Oc/85nPfA3A6E6QgPYB8DAq1PPPP//+hYWF9xtjyBhDAKC1ZgD40Ic+9MMpkiBe5+uvv/5YVVUgIqqqKh6wsLDwaWttPK7Van0qiGCt9fu01u8LoDIzmBmdTmcM5Ha7DSJCq9WC1vqOXsTVq1exsrKy/qUvfenjjz/++GUAQ0GCA0WACDoAffbs2c8dP378P7VarY/sp7yWgMlnCaIftVBKQY5aCV6r1QIRZQDfjYcxBm+++SZ+/etf/8fPfvaz/x3AjifBu5YCrSmCrwG0L168+F/m5+f/sN1uR5EngQg3PIBirZ0KCUpQD+NDa425uTksLCx8CsD/AlD5zbzbc7amCH7n1Vdf/Q9zc3N/2O12o4gswS/37UUnTnsE1v3Gu/E7agFzquV9AHpeAowOEgHgxX77C1/4wkMnT578zxJ8ANja2sJwOMRwOKwVq/KmljdYHj8JjFKKEFHjeaWEqHue9Bkz3xUSGGMUgC6Atr/fdBBUQBj9LQC9z3/+83/QarWOBrCstbhx4wa8AZbdQEmGSTc+vB6NRlFS7AWoSZ+Vv4WZx+wBKRHk+/L1fj2stYEALUGAAyEBWgA6AHof+MAH/lnwa621uH79Okaj0cQbuNtnASilFKy18Zg6EMvPbgXMcO5ylIfXdcTaL2nAzKiqSvl7rQ8SAYLV3wIwo7VearfbMMZgc3MTw+Ewu4i6my9H5aQbH0S8PL6OBOGzMKInnbP8TEqY8rMSkLrvTZMAzBzu9W2BPw0CaK+Xep6lAIB+v5+5XZN0fd0IqyNI00ivA6zuu5NIQERjEqYO6LrPwvf2QRoo1OcO7goBJCPbADrMrKTOLv3x3Yw9eRPrwCuPKfdNki5NhLsVojURpE7N7IOXcmBsABWkgDdUoJRCt9vF9vZ2bUBmNykwiQi3sn830uz2t8O11NklpZqZFOu4E+AbY+4YYNOwARQA5fUUAODkyZPY2NiIhmAZkWtSCVKf1r3ejQTvliBN566TDmHES/0v1UCTQTrtGMV+EqDMhgUC4Kc/eQa/80mX2Zyfn8f8/DwGgwH6/X5kcb/fz2IEk9TAbiDvVUJMOv9eyFC3lcGsJoPwboWR90sCSBLQD3/wI7RnWvg7H/udeFC3205nM7KwqO7Pd8/Nyb3Au1ztgQ1cWHT2ooHGfO9qc9zD1r3uM4bJcRSjChsYTX3RVVM2LLSmXvhm1rXr4UJ6Y6FVUbvLHXFqP+U8DbsGKJr+mK9HK0XQBTnm3Zxm4mGBa7Y+Jp4WTMvQcIgc2mK5Gk8M8GHW/BAUsFeJqX+xNUvsaXAxC0BNnS+sSOU8FhU1mhMnYh5tRR5hdKqf4/XvFuB8/N7gfevv5jbT/nU8N8PveVEQDgqJ6WZBZkxgaS7tdoj4a9ifV5+ZBxG/oEMjphb9jUYYzSVRtrFpSQPCwwyVV5SjfDDxMPcDLtTDJNAknVVkjlLwJTgoGGYASg/j8/BVsA+hOf8L4d2aj8jxh7sM9vg6+1RtTrK7fiHmBt0ng4vtkuB7p3VL6jyKBhWUV9/7fIWqqgwkZfFcrZR1ahu4xMq+Uj3Rcim70TTGGHFMVNyJLtsD3RgGXfeEnd7ooHZLaNZgsYTfB1K5qWfYuFcsBMsIoqvrtuLjeBTaP5wIZlrnNLQ6CEWBFigTYIl7Lb7fmTfGlHVrb7vZL7qSQ8yR+BiKqfe2FEQ0lKlNkeJEZ8FNbnuCdIvMu2HkOvO6/PWfp3utIFDB2aNx8oHT5VSRwbKUAr1qn9BgR2czwy6iY9DijzrOxoN0YSMdSVcZ9x8FerQHBUvP5ej1ppZ49jOBa5nWI8d7+/VlRqyv//vQapy0rhSUZNDgaQdnXkY36gOxWHjzo8WUZo8Y6B1OVkZSBTDQngIQoqxNVw48AcEsCfE98E/QjwoC6VEt+xr1DWT1YGPpcAE6fRsudCRgEIFRcJJS0gROTxXIB52KkFVp8+r0bJ9IM2GMGrSgaZSMhwOk5VTbkn2cSSd4t/LEnp7V1dX0usR+6Zl9bGOy/A1wgdF5JbPiWvNzPbAxOJfD2RHZfOlHoxMdAAxJizxoqCSxLxT8EgOMwyKSX3DAUuT9NqQwwz3fZoaEs75I0LP75Z2dN0o0vXbeT+zwmMA9xaXw+sAhe3X8PE+m8n8fDiGbT4MIrQ7Cc0e9gs+dTtWWb2pKy5SyI0L5OULsn+t8vvVXP3t/xr0tXeDDVkvi20vULK+N1vw0b0kLN1TbtKSvFb4BprG5xqz6p+W88pr0qmCj+8yqE2UGKS5YZXSDJeOEMsAbGCvtPVJf9eXwo5enDE8pJzU45A/bKDFKu7chk4E0J9bQEP1c6EDPtFEb0+z65q+l+0hBVhOGYIm2NUWhSGaSCHLuZB3h5c58TGJs4eARo97E8LqgVVzE6HwKHpDsf1ap7h7OX/8DZaijXOfRuIhBBTkZ/9CqHH38hJuPM4uzPd+lZAL3tcSBg0NGsXY7tdYW+1dJ9YFe0nsqgB8AXX8e2B7GXuHtSRMvhT+aHKSm3RvOJOmQrk07SJFw2EdGqtfZqZ7PdCeu2JFYWcNMqsSP6a4PQcHmGeBpc1fJUo+3S8x3FBgkGbDVE97MXEP0/iyE2tpc3Hxwc1UuKWjt2mcMqPvhBmSs1IoFyyBtg0c1sEHXb7WtJE9FXQPlXVoE1vKY0Oo4Y2/OZkXxhCg5CA3MIXxjaNuDljcW59ASL/+UNFs8vsVZPRmxLH9ccwwG5qGadOzyYlubeSy1CKMoPs6c+uCTaqnhvzxE28vBRe8ovMnlPVRMOQdQ66/bBu2tCWKfzZWgyAZo9xC+/xQ5scY5dPXPv/IZvRS8KN6i65hFcaz2kzYQ/tV61NsbeImUxFcEAeQp6DIPaKaGnMdoxQpNXM7XFamYKgoQ0a2jXtuV6u3j2pW/WW1aV4XwFmO4vyC9kB2TNGj+HtgIr2tpf8Jl8eRC0vTIPWmNGp15dPC0EMKPnFgTR2CJmYfr2h8/a+L1QeTwpUx95xfdZWNRTF/4ydYm7K0HzarSxYIk3BkYd6p4zk5eFZSLGOapKBKiDBVdN6U4G13Lj4NNiTTjqphfuvfHrdb6qvkHCmGwuxOkSwcwL3tjd+SHNZY3MV3hF4hvwDQGPJS+7Exmv4PDRn5/7zPrY6c7dEDbpqsasLD5s8DUOBNHkLRkUXNXWcRGNaEZyZ6FJlhFcjoRhEjlSOaGXoC2PD2SLTFrHwCccExplRX5p6bUhGUnWDGo8WNYbzTAAAAABJRU5ErkJggg=='>      </td>      <td style='vertical-align: middle; width: 80%; background-color: rgb(255, 204, 255); -moz-border-radius-topright: 10px; -moz-border-radius-bottomright: 10px;'>            <h2 style='vertical-align: middle; font-variant: small-caps;'> <big>&nbsp;&nbsp;Directory Listing for <span style='font-family: Courier New;'>#DIRECTORY#</span></big></h2>      </td>      <td style='vertical-align: top; width: 4%;'><br>      </td>    </tr>  </tbody></table><br>";
   /**
    * Closing banner and the end of the document. #SRVSIGN#, #DATE# and #TIME# are filled in
    * writeContent after all rows have been written, so the time shown covers the whole listing.
    */
   private static String sFooter               = "<!-- Footer --><table style='width: 100%; height: 20px;' border='0' cellpadding='2' cellspacing='0'>  <tbody width='9'>    <tr>      <td style='vertical-align: top; width: 4%;'>&nbsp;&nbsp; <br>      </td>      <td style='width: 92%; background-color: rgb(255, 204, 255); -moz-border-radius-topleft: 10px; -moz-border-radius-bottomleft: 10px; -moz-border-radius-topright: 10px; -moz-border-radius-bottomright: 10px;'>&nbsp;&nbsp;<span style='font-family: Courier New;'>Generated by Groom Webserver(#SRVSIGN#) at (#DATE#) in (#TIME#)</span> </td>      <td style='vertical-align: top; width: 4%;'><br>      </td>    </tr>  </tbody></table><br><br></body></html>";
   /**
    * Template for one table row with five cells: icon, file link, size, date and permissions.
    * writeContent fills every placeholder for each row; a placeholder left unreplaced would appear
    * literally in the page.
    */
   private static String sOneLine              = "<tr>    <td style='width: 15px; background-color: rgb(247, 190, 129); vertical-align: top;'>#ICON#</td>    <td style='background-color: rgb(247, 190, 129); vertical-align: top;'>#FILE#</td>    <td style='background-color: rgb(247, 190, 129); vertical-align: top;'>#SIZE#</td>    <td style='background-color: rgb(247, 190, 129); vertical-align: top;'>#DATE#</td>    <td style='background-color: rgb(247, 190, 129); vertical-align: top;'>#PERM#</td></tr>";
   /**
    * Opens the outer payload box and the inner file table, and writes the header row. Both tables
    * stay open, so the rows and then sPayloadFooter must follow it. #DIRBREAKDOWN# receives the
    * path navigation built in writeContent.
    */
   private static String sPayloadHeader        = "<!-- Payload --><br><table style='width: 100%; height: 20px;' border='0' cellpadding='2' cellspacing='0'>  <tbody width='9'>    <tr>      <td style='vertical-align: top; width: 4%;'>&nbsp;&nbsp; <br>      </td>      <td style='width: 92%; background-color: rgb(255, 204, 255); -moz-border-radius-topleft: 10px; -moz-border-radius-bottomleft: 10px; -moz-border-radius-topright: 10px; -moz-border-radius-bottomright: 10px;'><!-- Payload data to be put here -->&nbsp;&nbsp;#DIRBREAKDOWN#<br>      <br>      <table style='width: 95%; height: 50px; text-align: left; margin-left: auto; margin-right: auto;' border='0' cellpadding='2' cellspacing='2'>        <tbody>         <tr>           <td style='width: 15px; background-color: rgb(46, 154, 254); vertical-align: top;'>&nbsp;</td>            <td style='background-color: rgb(46, 154, 254); vertical-align: top;'><b>File</b></td>            <td style='background-color: rgb(46, 154, 254); vertical-align: top;'><b>Size</b></td>            <td style='background-color: rgb(46, 154, 254); vertical-align: top;'><b>Date</b></td>            <td style='background-color: rgb(46, 154, 254); vertical-align: top;'><b>Permissions</b></td>          </tr>";
   /**
    * Closes the inner table and the outer payload box opened by sPayloadHeader. It must be written
    * after the last row and before sFooter.
    */
   private static String sPayloadFooter        = "        </tbody>      </table>      <br>      </td>      <td style='vertical-align: top; width: 4%;'><br>      </td>    </tr>  </tbody></table><br>";
   /**Query related */
   HttpQuery _Query;
   /**Associated directory*/
   private File            _directory;
   /**Logger*/
   private LoggerInterface _logger;
   /**Path of the resource within the current site*/
   private String          _resource;
   /**Utility class for HTML escaping */
   private Entities        _CharConverter = new Entities();
   /**Timestamp page generation time */
   private long _startGenerationMilli ;
   /**Authorization by default*/
   private boolean _authorized;
   /**method Handle*/
   private Method _M_CanExecute;

   /**
   * Constructor
   */
   public FancyDirectoryHandler() {
           // Loads the named HTML 4.0 entity table into this converter. Every later escape() call
           // for directory and file names depends on this table.
           Entities.fillWithHtml40Entities(_CharConverter);
           // The timestamp is taken at construction, not when writeContent starts. The duration
           // printed in the footer therefore also includes any time spent between creating the
           // handler and streaming the page.
           _startGenerationMilli = System.currentTimeMillis();

           // Any exception while reading the setting is swallowed, which leaves the handler
           // authorized.
           try{
        	   // Set to true before the lookup so the default holds whenever the property is
        	   // absent or unreadable.
        	   _authorized = true;
        	   // The key is built from the runtime class's simple name. For this class it reads
        	   // Handler.FancyDirectoryHandler.Authorize; a subclass would be looked up under its
        	   // own name.
        	   String aAuth =  Configuration.getInstance().getProperty(new StringBuffer("Handler.").append(this.getClass().getSimpleName()).append(".Authorize").toString());
        	   // Only the exact, case-sensitive text "false" disables listing. Values such as
        	   // "False" or "no" leave it enabled.
        	   if(aAuth.equals("false"))
        		   _authorized = false;
           }catch(Exception e){}

           //File.canExecute is looked up by reflection
           try{
        	   // If File has no declared canExecute method, getDeclaredMethod throws and the field
        	   // stays null. writeContent then leaves out the execute flag, so permission strings
        	   // are three characters long instead of four.
        	   _M_CanExecute = File.class.getDeclaredMethod("canExecute");
           }catch(Exception e){
        	   // A null handle is the signal writeContent checks before it tries to invoke the
        	   // method.
        	   _M_CanExecute = null;
           }
   }

   /**
    * @see groom.FileTypeHandler#setResource(groom.HttpQuery, groom.utils.LoggerInterface)
    */
   public void setResource(HttpQuery iQuery, LoggerInterface iLogger){
           // setResource must run before prefetch, which logs through _logger and builds the File
           // from _resource.
           _logger    = iLogger;
           // The resource is used as a file-system path, while Request (used later for links) is
           // the path as the client asked for it.
           _resource  = iQuery.Resource;
           // writeContent reads _Query.Request to build both the path breakdown and the parent
           // link.
           _Query     = iQuery;
   }

   /**
   * @see groom.FileTypeHandler#mustFinalizeHeaders()
   */
   public boolean mustFinalizeHeaders(){
           // Always true; this handler has no case where it returns false.
           return true;
   }

   /**
   * @see groom.FileTypeHandler#prefetch()
   */
   public long prefetch() throws GroomException{
           // Logged at level 10 with the handler itself as the source, before any check runs, so
           // even refused requests leave a trace.
           _logger.log(this, 10, new StringBuffer("Entered handler to get resource ").append(_resource).toString() );

           // Authorization is checked before the file system is touched. A disabled handler
           // therefore reports NOT_AUTHORIZED even for paths that do not exist.
           if(!_authorized)
        	   throw new GroomException(GroomException.NOT_AUTHORIZED);

           //Create File access
           _directory = new java.io.File(_resource);

           //Check it exists
           if(!_directory.exists())
                   throw new GroomException(GroomException.FILE_NOT_FOUND);
           //we only manage directory
           if(!_directory.isDirectory())
                   throw new GroomException(GroomException.IO_ERROR);
           //nor one that cannot be listed: writeContent runs after the headers are sent
           if(_directory.list() == null)
                   throw new GroomException(GroomException.IO_ERROR);

           // Returns -1 without measuring anything. The page content is produced only in
           // writeContent.
           return -1;
   }

   /**
   * @see groom.FileTypeHandler#writeContent(java.io.OutputStream)
   */
   public void writeContent(OutputStream oStream) throws GroomException{
           // Every write below can throw IOException. UnsupportedEncodingException from
           // URLEncodeLink is a subclass of it, so both end up as INTERNAL_ERROR.
           try{
                   // Holds the name shown in the page title and heading.
                   String aDirName;
                   // File.getName() returns an empty string for a file-system root such as "/", so
                   // "/" is substituted to keep the title from being blank.
                   if(_directory.getName().equals("")){
                           aDirName = "/";
                   }else{
                           // Only the last path element is used, so the title for /srv/www/docs
                           // shows just "docs".
                           aDirName = _directory.getName();
                   }

                   // Escaping maps characters such as & and < to entities, so a directory name
                   // cannot break the surrounding markup.
                   String aEscapedCurrentDirName = _CharConverter.escape(aDirName);
                   // getBytes() encodes with the platform default charset.
                   oStream.write(sHeader.replace("#DIRECTORY#",aEscapedCurrentDirName).getBytes());

                   //split directory breakdown
                   String[] aDirBreakdown = _Query.Request.split("[/]");
                   // String.split drops trailing empty strings, so a request of exactly "/" yields
                   // an empty array. In that case the else branch writes the request text instead
                   // of a breakdown.
                   if(!(aDirBreakdown.length == 0)){
                       // Accumulates one segment per path element, each prefixed by "/&nbsp;".
                       String aStrBreakdown = "";
                       // Example: Request "/docs/img/" splits into ["", "docs", "img"] (the
                       // leading empty element is kept). Element 0 becomes the root link, "docs"
                       // becomes a link, and "img" is plain text.
                       for(int i=0 ; i<aDirBreakdown.length ; i++){
                               // Relative path that climbs from the current directory to the
                               // directory of element i.
                               String aNewQuery = "";
                               //create a 'cd ../../..' equivalent....
                               for(int j=aDirBreakdown.length-i ; j>1 ; j--){//never add the last one to ..
                                       // Appends length-i-1 copies of "../". For length 3: i=0
                                       // gives "../../", i=1 gives "../" and i=2 gives nothing.
                                       // The current directory therefore needs no climb.
                                       aNewQuery = new StringBuffer(aNewQuery).append("../").toString();
                               }

                               //link to root
                               if(i == 0){
                                    // The root branch is tested first. With a one-element array
                                    // such as a request "abc", that lone element becomes the
                                    // "root" link with an empty href rather than plain text. The
                                    // href is not URL-encoded, but it contains only dots and
                                    // slashes, which encoding would leave unchanged anyway.
                                    aStrBreakdown = new StringBuffer(aStrBreakdown).append("/&nbsp;<a href='").append(aNewQuery).append("'>").append("root").append("</a>&nbsp;").toString();
                               //the 'current directory' is not a link
                               }else if(i == aDirBreakdown.length-1){
                                    // The last element is the directory being listed. It is shown
                                    // escaped but not linked.
                                    aStrBreakdown = new StringBuffer(aStrBreakdown).append("/&nbsp;").append(_CharConverter.escape(aDirBreakdown[i])).append("&nbsp;").toString();
                               //regular case
                               }else{
                                    // Intermediate directories get a link whose href is the "../"
                                    // climb and whose text is the escaped element name.
                                    aStrBreakdown = new StringBuffer(aStrBreakdown).append("/&nbsp;<a href='").append(URLEncodeLink(aNewQuery)).append("'>").append(_CharConverter.escape(aDirBreakdown[i])).append("</a>&nbsp;").toString();
                               }
                       }
                       //write the whole directory breakdown
                       oStream.write(sPayloadHeader.replace("#DIRBREAKDOWN#",aStrBreakdown).getBytes());

                   }else{
                    //simply write the current directory
                    oStream.write(sPayloadHeader.replace("#DIRBREAKDOWN#",_Query.Request).getBytes());
                   }

                   //link to the parent directory
                   String aTablePayload = sOneLine.replace("#FILE#","<a href='"+URLEncodeLink(_Query.Request)+"../"+"'>"+".."+"</a>");
                   // The parent row uses a fixed embedded icon. Its href is the full request path
                   // plus "../", e.g. "/docs/img/" gives "/docs/img/../". That href is absolute,
                   // unlike the relative links on the entry rows.
                   aTablePayload = aTablePayload.replace("#ICON#","<img src='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAIJSURBVDjLpVM9aJNRFD35GsRSoUKKzQ/B0NJJF3EQlKrVgijSCBmC4NBFKihIcXBwEZdSHVoUwUInFUEkQ1DQ4CKiFsQsTrb5xNpgaZHw2Uog5t5zn0NJNFaw0guX97hwzuPcc17IOYfNlIdNVrhxufR6xJkZjAbSQGXjNAorqixSWFDV3KPhJ+UGLtSQMPryrDscPwLnAHOEOQc6gkbUpIagGmApWIb/pZRX4fjj889nWiSQtgYyBZ1BTUEj6AjPa0P71nb0Jfqwa+futIheHrzRn2yRQCUK/lOQhApBJVQJChHfnkCqOwWEQ+iORJHckUyX5ksvAEyGNuJC+s6xCRXNHNxzKMmQ4luwgjfvZp69uvr2+IZcyJ8rjIporrxURggetnV0QET3rrPxzMNM2+n7p678jUTrCiWhphAjVHR9DlR0WkSzf4IHxg5MSF0zXZEuVKWKSlCBCostS8zeG7oV64wPqxInbw86lbVXKEQ8mkAqmUJ4SxieeVhcnANFC02C7N2h69HO2IXeWC8MDj2JnqaFNAMd8f3HKjx6+LxQRmnOz1OZaxKIaF1VISYwB9ARZoQaYY6o1WpYCVYxt+zDn/XzVBv/MOWXW5J44ubRyVgkelFpmF/4BJVfOVDlVyqLVBZI5manPjajDOdcswfG9k/3X9v3/vfZv7rFBanriIo++J/f+BMT+YWS6hXl7QAAAABJRU5ErkJggg==' alt='arrow_undo.png' />");
                   // The parent row has no size, permissions or date, so those placeholders are
                   // emptied rather than left in the output.
                   aTablePayload = aTablePayload.replace("#SIZE#","");
                   aTablePayload = aTablePayload.replace("#PERM#","");
                   aTablePayload = aTablePayload.replace("#DATE#","");
                   // This row is always written first, even when the directory is the root or is
                   // empty.
                   oStream.write(aTablePayload.getBytes());

                   // prefetch already rejected directories whose list() returned null. No sorting
                   // is applied, so rows follow the order listFiles returns.
                   File[] aFileList = _directory.listFiles();
                   // An empty directory writes no rows, but the table is still closed by
                   // sPayloadFooter below.
                   for(int i=0 ; i<aFileList.length ; i++){
                           // Each iteration starts again from the unfilled template.
                           String aTableLine = sOneLine;
                           File aSubFile = aFileList[i];

                           //Escape file name
                           String aEscapedFileName   = _CharConverter.escape(aSubFile.getName());

                           // isDirectory decides both the icon and whether the link gets a
                           // trailing slash.
                           if(aSubFile.isDirectory()){
                                // Directories share one embedded folder icon instead of going
                                // through getIconFromFile.
                                aTableLine = aTableLine.replace("#ICON#","<img src='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAGrSURBVDjLxZO7ihRBFIa/6u0ZW7GHBUV0UQQTZzd3QdhMQxOfwMRXEANBMNQX0MzAzFAwEzHwARbNFDdwEd31Mj3X7a6uOr9BtzNjYjKBJ6nicP7v3KqcJFaxhBVtZUAK8OHlld2st7Xl3DJPVONP+zEUV4HqL5UDYHr5xvuQAjgl/Qs7TzvOOVAjxjlC+ePSwe6DfbVegLVuT4r14eTr6zvA8xSAoBLzx6pvj4l+DZIezuVkG9fY2H7YRQIMZIBwycmzH1/s3F8AapfIPNF3kQk7+kw9PWBy+IZOdg5Ug3mkAATy/t0usovzGeCUWTjCz0B+Sj0ekfdvkZ3abBv+U4GaCtJ1iEm6ANQJ6fEzrG/engcKw/wXQvEKxSEKQxRGKE7Izt+DSiwBJMUSm71rguMYhQKrBygOIRStf4TiFFRBvbRGKiQLWP29yRSHKBTtfdBmHs0BUpgvtgF4yRFR+NUKi0XZcYjCeCG2smkzLAHkbRBmP0/Uk26O5YnUActBp1GsAI+S5nRJJJal5K1aAMrq0d6Tm9uI6zjyf75dAe6tx/SsWeD//o2/Ab6IH3/h25pOAAAAAElFTkSuQmCC' alt='folder.png' />");
                                // The trailing "/" makes the browser treat the target as a
                                // directory. Relative links on the next listing then resolve
                                // inside it, and the "../" climbs in the breakdown line up with
                                // the request path.
                                aTableLine = aTableLine.replace("#FILE#","<a href='" + URLEncodeLink(aSubFile.getName()) + "/" + "'>"+ aEscapedFileName + "</a>");
                           }else{

                                // The icon is picked from the file name's extension by
                                // getIconFromFile and inserted as the image source.
                                aTableLine = aTableLine.replace("#ICON#","<img src='" + getIconFromFile(aSubFile.getName()) + "' />");
                                // The href is relative to the current page, so it resolves inside
                                // the listed directory only when the request path ends with "/".
                                aTableLine = aTableLine.replace("#FILE#","<a href='" + URLEncodeLink(aSubFile.getName()) + "'>" + aEscapedFileName + "</a>");
                           }
                           // Size is the raw byte count from File.length(), with no unit
                           // formatting.
                           aTableLine = aTableLine.replace("#SIZE#",Long.valueOf(aSubFile.length()).toString());
                           // Formatted by Date.toString, e.g. "Mon Jan 05 14:03:22 UTC 2015",
                           // using the server's default time zone.
                           aTableLine = aTableLine.replace("#DATE#",new java.util.Date(aSubFile.lastModified()).toString());

                           //Permissions: hidden, read, write, execute
                           String aPerms = "";
                           // Each flag takes one character, with "." when the flag is off. A
                           // hidden, readable, read-only, executable file gives "hr.x".
                           if(aSubFile.isHidden())
                                   aPerms = new StringBuffer(aPerms).append("h").toString();
                           else
                                   aPerms = new StringBuffer(aPerms).append(".").toString();

                           // Reflects what the server process may do, not the requesting client.
                           if(aSubFile.canRead())
                                   aPerms = new StringBuffer(aPerms).append("r").toString();
                           else
                                   aPerms = new StringBuffer(aPerms).append(".").toString();

                           // Third character: "w" when the server process can write the file, "."
                           // otherwise.
                           if(aSubFile.canWrite())
                                   aPerms = new StringBuffer(aPerms).append("w").toString();
                           else
                                   aPerms = new StringBuffer(aPerms).append(".").toString();



                           // The execute column is added only when the reflective lookup in the
                           // constructor succeeded.
                           if(_M_CanExecute != null){
                                	try {
										// The reflective call returns a Boolean object, which is
										// unboxed on the next line. If invoke throws, the catch
										// adds nothing, so that row's string stays three
										// characters long.
										Boolean aCanExecuteResult = (Boolean)_M_CanExecute.invoke(aSubFile, new Object[0]);
	                                   if(aCanExecuteResult.booleanValue())
	                                	   aPerms = new StringBuffer(aPerms).append("x").toString();
	                                   else
	                                           aPerms = new StringBuffer(aPerms).append(".").toString();
                                	} catch (Exception e) {}
                           }

                           // Replaced last, once all four (or three) flags are known.
                           aTableLine = aTableLine.replace("#PERM#", aPerms);
                           // Rows are written as they are built, so memory use does not grow with
                           // the size of the directory.
                           oStream.write(aTableLine.getBytes());
                   }

                   // Closes the two tables opened by sPayloadHeader. It must come after the last
                   // row and before sFooter.
                   oStream.write(sPayloadFooter.getBytes());
                   // #TIME# is the number of milliseconds since construction, with "ms" appended,
                   // e.g. "37ms". #DATE# is the current server time. Acceptor.gServerSignature
                   // fills #SRVSIGN#.
                   oStream.write(sFooter.replace("#SRVSIGN#",Acceptor.gServerSignature).replace("#DATE#", new java.util.Date().toString()).replace("#TIME#", new StringBuffer(Long.toString(System.currentTimeMillis() -_startGenerationMilli)).append("ms").toString()).getBytes());

           }catch(IOException e){
                   // The original IOException is not kept. Callers only see the INTERNAL_ERROR
                   // code.
                   throw new GroomException(GroomException.INTERNAL_ERROR);
           }
   }

   /**
   * @see groom.FileTypeHandler#getOverrideMimeType()
   */
   public String getOverrideMimeType(){
           //Force to html
           return "text/html; charset=US-ASCII";
   }

   /**
    * Maps a file name to an image URI for the listing. The default icon covers any extension not
    * listed below. The extension is everything after the last dot, lower-cased.
    */
   private static String getIconFromFile(String iName){
           // Fallback for names with no dot or an unrecognised extension.
           String aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAQAAAC1+jfqAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAC4SURBVCjPdZFbDsIgEEWnrsMm7oGGfZrohxvU+Iq1TyjU60Bf1pac4Yc5YS4ZAtGWBMk/drQBOVwJlZrWYkLhsB8UV9K0BUrPGy9cWbng2CtEEUmLGppPjRwpbixUKHBiZRS0p+ZGhvs4irNEvWD8heHpbsyDXznPhYFOyTjJc13olIqzZCHBouE0FRMUjA+s1gTjaRgVFpqRwC8mfoXPPEVPS7LbRaJL2y7bOifRCTEli3U7BMWgLzKlW/CuebZPAAAAAElFTkSuQmCC";
           // "archive.tar.gz" splits into ["archive","tar","gz"]. "Makefile" splits into
           // ["Makefile"], so its whole name is compared as the extension and falls through to the
           // default icon.
           String[] aNameSplit = iName.split("[.]");
           // Lower-casing makes the matches below case-insensitive, so "REPORT.PDF" matches "pdf".
           String aExtension = aNameSplit[aNameSplit.length-1].toLowerCase();

           //special config file
           if(iName.toLowerCase().startsWith(".groom.")){
                   // This icon holds only when the extension matches nothing below. ".groom.conf"
                   // keeps it, while ".groom.txt" is overwritten by the txt icon.
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAJdSURBVDjLpZP7S1NhGMf9W7YfogSJboSEUVCY8zJ31trcps6zTI9bLGJpjp1hmkGNxVz4Q6ilZtXKXzJNbJRaRmrXoeWx8tJOTWptnrNryre5YCYuI3rh+8vL+/m8PA/PkwIg5X+y5mJWrxfOUBXm91QZM6UluUmthntHqplxUml2lciF6wrmdHriI0Wx3xw2hAediLwZRWRkCPzdDswaSvGqkGCfq8VEUsEyPF1O8Qu3O7A09RbRvjuIttsRbT6HHzebsDjcB4/JgFFlNv9MnkmsEszodIIY7Oaut2OJcSF68Qx8dgv8tmqEL1gQaaARtp5A+N4NzB0lMXxon/uxbI8gIYjB9HytGYuusfiPIQcN71kjgnW6VeFOkgh3XcHLvAwMSDPohOADdYQJdF1FtLMZPmslvhZJk2ahkgRvq4HHUoWHRDqTEDDl2mDkfheiDgt8pw340/EocuClCuFvboQzb0cwIZgki4KhzlaE6w0InipbVzBfqoK/qRH94i0rgokSFeO11iBkp8EdV8cfJo0yD75aE2ZNRvSJ0lZKcBXLaUYmQrCzDT6tDN5SyRqYlWeDLZAg0H4JQ+Jt6M3atNLE10VSwQsN4Z6r0CBwqzXesHmV+BeoyAUri8EyMfi2FowXS5dhd7doo2DVII0V5BAjigP89GEVAtda8b2ehodU4rNaAW+dGfzlFkyo89GTlcrHYCLpKD+V7yeeHNzLjkp24Uu1Ed6G8/F8qjqGRzlbl2H2dzjpMg1KdwsHxOlmJ7GTeZC/nesXbeZ6c9OYnuxUc3fmBuFft/Ff8xMd0s65SXIb/gAAAABJRU5ErkJggg==";
           }

           // The chain below is tested only on the last extension, and the first match wins.
           if(aExtension.equals("txt")){
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAQAAAC1+jfqAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAADoSURBVBgZBcExblNBGAbA2ceegTRBuIKOgiihSZNTcC5LUHAihNJR0kGKCDcYJY6D3/77MdOinTvzAgCw8ysThIvn/VojIyMjIyPP+bS1sUQIV2s95pBDDvmbP/mdkft83tpYguZq5Jh/OeaYh+yzy8hTHvNlaxNNczm+la9OTlar1UdA/+C2A4trRCnD3jS8BB1obq2Gk6GU6QbQAS4BUaYSQAf4bhhKKTFdAzrAOwAxEUAH+KEM01SY3gM6wBsEAQB0gJ+maZoC3gI6iPYaAIBJsiRmHU0AALOeFC3aK2cWAACUXe7+AwO0lc9eTHYTAAAAAElFTkSuQmCC";
           }else if(aExtension.equals("pdf")){
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAHhSURBVDjLjZPLSxtRFIfVZRdWi0oFBf+BrhRx5dKVYKG4tLhRqlgXPmIVJQiC60JCCZYqFHQh7rrQlUK7aVUUfCBRG5RkJpNkkswrM5NEf73n6gxpHujAB/fOvefjnHM5VQCqCPa1MNoZnU/Qxqhx4woE7ZZlpXO53F0+n0c52Dl8Pt/nQkmhoJOCdUWBsvQJ2u4ODMOAwvapVAqSJHGJKIrw+/2uxAmuJgFdMDUVincSxvEBTNOEpmlIp9OIxWJckMlkoOs6AoHAg6RYYNs2kp4RqOvfuIACVFVFPB4vKYn3pFjAykDSOwVta52vqW6nlEQiwTMRBKGygIh9GEDCMwZH6EgoE+qHLMuVBdbfKwjv3yE6Ogjz/PQ/CZVDPSFRRYE4/RHy1y8wry8RGWGSqyC/nM1meX9IQpQV2JKIUH8vrEgYmeAFwuPDCHa9QehtD26HBhCZnYC8ucGzKSsIL8wgsjiH1PYPxL+vQvm5B/3sBMLyIm7GhhCe90BaWykV/Gp+VR9oqPVe9vfBTsruM1HtBKVPmFIUNusBrV3B4ev6bsbyXlPdkbr/u+StHUkxruBPY+0KY8f38oWX/byvNAdluHNLeOxDB+uyQQfPCWZ3NT69BYJWkjxjnB1o9Fv/ASQ5s+ABz8i2AAAAAElFTkSuQmCC";
           }else if(aExtension.equals("doc")){
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAKbSURBVBgZBcFNiFVlGADg5/vOuffOdcb5cbKcjUn5V7poFJEiKMKybDYFgdSmKAiiokW1aNHSXWQQuGwR2KJFq2hTkFqUEbZRMzQIJS1nbPxjnHvvOd/b86SI8OSHx1/uT/ZeyslujCGBhEhE0ZTy5/Vr8V26ufzeiSMLQ4AUEQ4c+vHE52/tfiDnNB1UAoAICIu3R47+et0/FwcrZ0+fW/fDkYUB1JCrtK1bV9NnrqpySiSi0EbRNOHOqPX4lrX2bq2dLItromxffuzNr2eOffrsIENKaSIiqm6VdTJ1ospUiZTIEoq5ya6FPXM2be7168nxz6De+c7vhx+a39h/48tF8zN9nYqfrtyx956+4aj49swVMxPTtsyuc+9EpdepbXp41rGf/3oBL+ZmEKfunqiNBfv3TDl+acXqMDyxa8rlxaEUvH5gvQvXkpMXG9+fX9HrVFKdG8iKX26sFM/vGFen7PbSsq29WpWT01eW7Ns2Z02v0utWxrqVsW5HyKQM6mht7lX8duGOj7+5ZPv96y3913r/i8sU9j86Y9QGKUttEjkURAB1jMq4YClluWV6NUlTterSooN7N8opqasgEkFI2kJbgBxDvWiTs+evOvTKg/qdZDgqbq0Uj+yaBEmSIqlzUuVkrJO0TYC6jGKuSnSa0O9mf1weuNHe9PTWDUqEErSFQAki0amyZtiAOrVp6tz5qw6/ep8miqlOdnG59cy+WSWAKlOhkxMoEUaDAvKFr3Z+MBhdX51eW4PXDm7wyds7AAAAQJQwWm1AhmZQSlNKAAAAAADUdS5NWxqoYbTa/jvere6SRuMRkQUFMNWvQQT9TpaS0qnSrbYpf0MNKcVHT717/LmU0nyINQCCQAggwGop5VSdHYX/AYn4JwmEykruAAAAAElFTkSuQmCC";
           }else if(aExtension.equals("xls")){
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAIpSURBVDjLjZNPSFRRFMZ/9707o0SOOshM0x/JFtUmisKBooVEEUThsgi3KS0CN0G2lagWEYkSUdsRWgSFG9sVFAW1EIwQqRZiiDOZY804b967954249hUpB98y/PjO5zzKREBQCm1E0gDPv9XHpgTEQeAiFCDHAmCoBhFkTXGyL8cBIGMjo7eA3YDnog0ALJRFNlSqSTlcrnulZUVWV5elsXFRTHGyMLCgoyNjdUhanCyV9ayOSeIdTgnOCtY43DWYY3j9ulxkskkYRjinCOXy40MDAzcZXCyVzZS38MeKRQKf60EZPXSXInL9y+wLZMkCMs0RR28mJ2grSWJEo+lH9/IpNPE43GKxSLOOYwxpFIpAPTWjiaOtZ+gLdFKlJlD8u00xWP8lO/M5+e5efEB18b70VqjlMJai++vH8qLqoa+nn4+fJmiNNPCvMzQnIjzZuo1V88Ns3/HAcKKwfd9tNZorYnFYuuAMLDMfJ3m+fQznr7L0Vk9zGpLmezB4zx++YggqhAFEZ7n4ft+HVQHVMoB5++cJNWaRrQwMjHM9qCLTFcnJJq59WSIMLAopQDwfR/P8+oAbaqWK2eGSGxpxVrDnvQ+3s++4tPnj4SewYscUdUgIiilcM41/uXZG9kNz9h9aa+EYdjg+hnDwHDq+iGsaXwcZ6XhsdZW+FOqFk0B3caYt4Bic3Ja66NerVACOGttBXCbGbbWrgJW/VbnXbU6e5tMYIH8L54Xq0cq018+AAAAAElFTkSuQmCC";
           }else if(aExtension.equals("ppt")){
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAHeSURBVDjLjZO/i1NBEMc/u+/lBYxiLkgU7vRstLEUDyxtxV68ykIMWlocaGHrD1DxSAqxNf4t115jo6DYhCRCEsk733s7u2PxkuiRoBkYdmGZz3xndsaoKgDGmC3gLBDxbxsA31U1AKCqzCBXsywbO+e8iOgqz7JM2+32W+AiYFX1GGDHOeen06mmabrwyWSio9FI+/2+ioj2ej3tdDoLiJm+bimAhgBeUe9RmbkrT5wgT97RaDQoioIQAt1ud7/Var1h+uq+/s9+PLilw+FwqSRgJ1YpexHSKenHF4DFf/uC3b7CydsPsafraO5IkoTxeEwIARGh2WwCYNUJAOmHZ5y4eY/a7h4hPcIdHvDz/fMSnjviOCZJEiqVCtVqdfEl8RygHkz9DLZWQzOHisd9OizfckcURRhjMMbMm14CQlEC/NfPjPd2CSJQCEEEDWYBsNZijFkaCqu5Ky+blwl5geaOUDg0c8TnNssSClkER1GEtXYZcOruI6ILl1AJqATirW02Hr8sFThBVZfklyXMFdQbbDzdXzm78z4Bx7KXTcwdgzs3yizuzxAhHvVh4avqBzAzaQa4JiIHgGE9C3EcX7ezhVIgeO9/AWGdYO/9EeDNX+t8frbOdk0FHhj8BvUsfP0TH5dOAAAAAElFTkSuQmCC";
           }else if(aExtension.equals("c")){
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAHdSURBVDjLjZNLS+NgFIad+R0KwuzcSQddunTWXraKA4KCuFKcWYqgVbE4TKJWNyqC2oHKoDBeEBF04UpFUVQqUoemSVOTJr2lrb5+5xsTUy+jgYdc3yfnnOQrAVBCsK2U4WFUvUE546OTcwk82WxWz+fzt4VCAS/B7kMQhB9uiVtQReFkMolUKuWQSCSgaRpkWeYSSZIgiqIjscMfSEAPZDIZWJbF94RpmtB1HYqicEE6nQa9xO/3/5OQoM57/qm2a3PGtyzDtxzF/FYMe6c6F1DAMAzEYrFnLfGZ1A9devqC8o2wpmL8jwJhRcbw7ygGAxJYS7xvuxVVVXklkUjkUdAshgP+DRVfureXbPPcuoKe2b/QDKtIQpXQPOLx+KOgf0nGCCu9smHiu7u8IGuDBHRsS6gdmgmJHEHfLwn9wSgqagc6Xvt8RC6X48MlCeEI2ibDIS8TVDYGBHfAO3ONowvTOacqSEBQNY6gpvOkp3cxgq8/Q8ZxyISWsDAwfY32sSscnhk8SFAFBIWLBPQZq1sOvjX5LozOqTBaxSu0jF5iYVV+FnZTJLB/pN0DDTv7WlHvtuQpLwrYxbv/DfIJt47gQfKZDShFN94TZs+afPW6BGUkecdytqGlX3YPTr7momspN0YAAAAASUVORK5CYII=";
           }else if(aExtension.equals("h") || aExtension.equals("hpp")){
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAHtSURBVDjLjZNLS9xQFMe138C9A/0OynyBUjeFQjduROi2MMtCEalS0ToLEdQMdEShoKDWRymKigWxII7PhaB9aBFUJjHJpHlnnvbfe27NJcVIDfwIyT3nd885cOoA1BHsaWQ0MZL/4SHjgciLCJpKpZJVrVava7Ua4mDnkCRpKCqJCpKU7HkefN8X2LYN0zShqiqXKIqCTCYjJGFyPQkooFgsolwu8zfhui4sy4KmaVwQBAHokmw2+1cSClpSUmr12MP7LQunii8klOA4DnRdv9USn0koePRiJDW+aTGBjcOLgAewlnjfYSuFQoFXIsvybQF9jG2avIKFPQtzOyZmcyZMtywkVAnNwzCMeMG7jV+YyFmQ1g30L2kYWitAWtZFJdQOzYREsYLhzwZGGF+OHez/9PD2k4aeeYUHVyoVPheSELGCwRUdA+zG/VMPeycu3iyo6J5WxDxIQFA1QtCauUwPrOpIPh/vSC+qSC/qPHn3u4uu2Su8nsrzZKqAoOR/BO2j+Q+DTPC0/2CdSu79qOLVlIyXk3l0zsjomJYxv6ELQYgQPOk7a2jpOnmcaG57tvuD3fzNxc5XB9sEm0XuyMb5VcCriBI7A/bz9117EMO1ENxImtmAfDq4TzKLdfn2RgQJktxjnUNo9RN/AFmTwlP7TY1uAAAAAElFTkSuQmCC";
           }else if(aExtension.equals("cpp")){
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAH/SURBVDjLjZPNaxNRFMWr/4cFwV13JVKXLuta61apICBIV0rblUqhjYpRcUaNboxIqxFTQgVti4hQQTe1C7FFSUmnmvmM85XJzCSpx3efzmTSRtqBw7yZ9+5v7rl3bg+AHhK7DjClmAZ20UGm/XFcApAKgsBqNptbrVYL3cT2IQjCnSQkCRig4FqtBs/zYtm2DdM0oaoqh8iyDFEUY0gUvI8AdMD3fYRhyO8k13VhWRY0TeOAer0O+kg2m/0LIcDx9LdDgxff5jJzKjJzCmbe6fi0anEABTiOA13Xd1jiNTlxfT01UVB/CfMG7r/WILxScaOo4FpeBrPEfUdWDMPgmVQqlTbgtCjls4sGjl16PxuRny5oGH3yA7oZoPjR4BDbqeHlksLrUa1W24DJWRU3Wer9Qw/Gk+kVmA2lGuDKtMQzsVwfl6c3eE3IUgyYeCFjsqCgb3DqQhJwq/gTY7lyV61Jdhtw7qFUSjNA/8m8kASkc5tYXnN4BvTs1kO23uAdIksx4OjI19Grzys4c7fkfCm5MO0QU483cf5eGcurNq8BWfD8kK11HtwBoDYeGV4ZO5X57ow8knBWLGP49jqevVF5IKnRaOxQByD6kT6smFj6bHb0OoJsV1cAe/n7f3PQRVsx4B/kMCuQRxt7CWZnXT69CUAvQfYwzpFo9Hv/AD332dKni9XnAAAAAElFTkSuQmCC";
           }else if(aExtension.equals("java")){
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAIRSURBVDjLjZPJa1NRFIera/8ECy7dV7txkb2UOoDgzo0R3YuLrFwWIVglWQRtN0GCLkIixJDJQJKGQOYBA4akmec5eSFT/XnPsXlNsWIffOTdd3O+e+6PezcAbBDiuS7YEmz/hxuCq3LdmmBrOp32F4vFyXK5xEWIeWg0mnfrknXBNhWPx2NIkiQzGAzQ6/XQaDRYUqvVoNVqZQkXGwyGm2q1+k00GkUkEkE4HEYwGGQCgQDS6TSKxSILJpMJaBGdTvdHYjKZHvp8vuNsNot6vc7QavRLq1UqFcTjcbhcLrmLFZyJ2+0u9Pt9hC1f8OHpDt4/uoO3928zmscKHD5/gKPPB8jn8yxpNpuoVqtnAqPRiOFwiPGgB/fhPr7uvcJH5S4Ont3Dp5dP8G3/NX4cfedCi8XCeXQ6nTOBzWaT5vM5J0yTFFy325WhtmkbhN1ux2g04gVlgcfj+UmDUqkEh8OBcrnM7xRaLpdDIpHgcSqVYihEYr0DL61O6fv9fhQKBd4vhUrpk6DdbsNsNrN8Nptxt7JApVK9EMW9TCbDEgqI2qUOSELvJPF6vbw9Kj4nEM81pVJ5V6/XH8diMQ6IaLVaLAmFQnA6nfyNslohC05P4RWFQrFLHVitVoYSF2cEyWSSgxOn9Bx/CWggPv761z24gBNZcCq5JQKSaOIyxeK/I769a4JNklziOq+gq7/5Gx172kZga+XWAAAAAElFTkSuQmCC";
           }else if(aExtension.startsWith("php")){
                   // startsWith rather than equals, so "php3", "php5" and "phps" all get this
                   // icon.
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAGsSURBVDjLjZNLSwJRFICtFv2AgggS2vQLDFvVpn0Pi4iItm1KItvWJqW1pYsRemyyNILARbZpm0WtrJ0kbmbUlHmr4+t0z60Z7oSSAx935txzvrlPBwA4EPKMEVwE9z+ME/qtOkbgqtVqUqPRaDWbTegE6YdQKBRkJazAjcWapoGu6xayLIMoilAoFKhEEAQIh8OWxCzuQwEmVKtVMAyDtoiqqiBJEhSLRSqoVCqAP+E47keCAvfU5sDQ8MRs/OYNtr1x2PXdwuJShLLljcFlNAW5HA9khLYp0TUhSYMLHm7PLEDS7zyw3ybRqyfg+TyBtwl2sDP1nKWFiUSazFex3tk45sXjL1Aul20CGTs+syVY37igBbwg03eMsfH9gwSsrZ+Doig2QZsdNiZmMkVrKmwc18azHKELyQrOMEHTDJp8HXu1hostG8dY8PiRngdWMEq467ZwbDxwlIR8XrQLcBvn5k9Gpmd8fn/gHlZWT20C/D4k8eTDB3yVFKjX6xSbgD1If8G970Q3QbvbPehAyxL8SibJEdaxo5dikqvS28sInCjp4Tqb4NV3fgPirZ4pD4KS4wAAAABJRU5ErkJggg==";
           }else if(aExtension.equals("html") || aExtension.equals("htm")){
                   // Both the long and the short HTML extension share this icon.
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAMZSURBVBgZBcFLaFxVHMDh3zn33Dt38poknTSJTVva1LaKxpQ07UJLKlQRTYVUcKNCwWUtCuJWXLkQxIVCl1kIIaCCG0GwXdgkamJS0hLHWs2znbym05m8JjP3nnv+fp8SEQBe+fT21XRT6h2t6ANCQAGgAFEgDuvcfLkot9R26ZOxG4MRgBIRAF7/fGLs2+t9z2itmgU8BAAARACEwm7MyHSZ9ZVaJTd3v3X8xmDNAABoT50KjNf81yaeVgoUiINEHNYK+3HCxacbOX/SMOkKdeJOlwY++KnFAAAotdQ0/PuEV4qeUE0snvg0+Yfp6XqD+rAdjQIcnU0Bg/2d/BKspxfW6oeViHDlm9euvvTsueGXT14Ev5WNSsjufo2NJzkWV6c4f+x9WjPddDc7GtMeKd9QqUa8+9WM9f5sGLsw0Nv33atnLnmSbqa8H7ARBcwXfKCF57sCbt0d5anMc1RshpVywmIx4njW5/vJtUh3tmc/7j/WG/yjEwqR5b8tw9/5mIe1efIHbpNvzHO64yCTuR9IBR5h4BEGPoIGpdGHs50XSiZiubKK5xqYXdwlCUvsHv2NOTPN1KMchw50UCwv4BtN4HmkjMYBImAC46fL1RLFxGeiuEdp2yMIY1pSLxBtHmX/8R/ICUecRPieAgFBkThIHJjt3Z3iKcKuOtvB0rrD+S0s5QP2ZqAuzNLeukZlfwctKZQojAYHhD4kVtC55fkfo60qtfI4qdQKKooIwibCjCXVPMXxTI2Zfx9wpK0XAZyAAL6nsZHFFFe3vvx58tc3L53tP1Jo81mq1YicQRpX6c4+pFaGO/kM2Z63mZuNcQDASIdPXHOY8S+mls5e7728+djMDvR56kRDiE0CGrOWuwtFVosHeevyZ6TSGURABO5tWsQJcdViAKa/nr137sPR6nbhQfrm8ijOWYyfhvoXOdTzHnPlOlTZ4gREK7RTGKOcTZw1AAAublv/aGgouxdLvYhoBBwAkEk7AEQg7SuUwvme2kmsyysRAaD/2s1rNpYhpdQZQeoAABAQQBAAEACqzrk7Gkb+B+5ReIstDYkxAAAAAElFTkSuQmCC";
           }else if(aExtension.equals("gif") || aExtension.equals("jpg") || aExtension.equals("jpeg") || aExtension.equals("png")){
                   // Only these four image extensions are recognised. Other image types get the
                   // default icon.
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAALqSURBVDjLjVPbS9NRHN9T/0BWFBQUVIQKXigCpVIyygcDJUrnZdNEc5hlmZc0TdSF0bxszs3LvM3pXE6Xa3NL0TJTl7pcTY1Ec5rX/WxqCrHhp7NBPaRGD5+Xw/lczud8vzQAtJ0wWhLp+4kbUThSFGrQFwTrB59dE+ryA/3+vreNOMaPOmLkMeUT4mTMaoph1klh7pPApOLAUH4LPTn+X7qzLwXsKDDGj0wy8hibM+oCrI9pYTWGA0ZnWEd8sWZQYvXDC5g0XAzyo6BJP5f/R2C89OYeErlquiUPP9vogNgF1iYfbH10B0zxRMQFC4oszMsz8F3XBOqdBKqUs7a2B6fdHAIkMnu6le1w3WrwBLrjHSKWrhhYh72w2kVHjTIIae3eKFJexkp/I0YlKWhJdKsgZIanoTjMtlHPxSY9BD/YgbA2eGPteRjmWzOJazrmZKl4rL4AQT8TD4nIfPMjzKgKIUtwNtJIyxXftISclICN3GxYfHyw3FEEy1ALLIPNsOhkWGzLw5umCHCUflBLr2O29i4WXgnQwDpB0YY5NyapASmoxlxQrGAsFrAIWQ6D6Da0GecxXBaLFfLmuHI+TgrkCBCIYKqIwVKHEHWxxzZp758GbTrc9AqYu4WYb8kkRcnsLcPejzL5DKi3dfAQSEFX9RKRZkzxQklKIaqjD4PW9+QqVy+IxmdpOkwvOaB6xVjpa8QQOSMtY4DHAPW6GuLSVFwprUJxSQYWlRyMS9JQGXlw3PELZDB8OzN9c0hkdXua1/pYfTKonloHkeoWYVachCkuHZNFwZhrTMeCmov2rIsoY+wL2TaJJLKr4r6HzUyIpso4R9yp4mB8LWFgScPHtJyNjhx/CCOcCnccZTua77jKRkiJy51lmKlJxJK2lJBLoOMxiet+myDcKWXXXbBDGn/KTcI6brO7TUgzMcBl4Pk9d3tkhSB8r+s/l+k36mKOJpKW10VRh/TlzAOFJLLnTvd2Ffhf/AKfTM1hskDhXAAAAABJRU5ErkJggg==";
           }else if(aExtension.equals("exe") || aExtension.equals("cgi") || aExtension.equals("sh") || aExtension.equals("class")){
                   // Script and binary extensions share one icon, whatever the file's actual
                   // permission bits.
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAQAAAC1+jfqAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAEkSURBVCjPbdE9S0JBGIbhxxobWxP8D8r5I60RLg0NNTS21VBRQwg1aA4VOAWBpBVCFhKUtkVJtPQx9GFFWh49x3P0bvAjjsWzXrzvcAtpREEZfQtoACEkpKBVdpouv7NYi3SJkAynWcXExKTCJ6+4PLPeIZJPhksdmzp1vilTwqVGlWhEgR6wsbGpU+OLt94rGfJ1gIOLi4OFSYV3Sjx5QXdtkiHFx//gjiwlTshyT5LV3T8gwy3HFLnhkCuWmB3qA0Uu2WGOZVIUmN/ru5CiwAsLNLCI8cg+i3hAggMeiNOgwQbXRJnwghoX5DkiTow0OcLJ8HAbtLpkkzwJCuTY4pQppgeFFLJNtxMrzSRFtlnhvDXO6Fk7ll8hb+wZxpChoPzoB6aiXIYcSLDWAAAAAElFTkSuQmCC";
           }else if(aExtension.equals("zip") || aExtension.equals("gz") || aExtension.equals("tar") || aExtension.equals("gz")){
                   // Only the final extension is seen, so "archive.tar.gz" matches on "gz".
                   aIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAJmSURBVDjLhZNNS5RRGIav8+HMvDNO5ZhOYqXQF2FgVNRCCKM2EbQ1ok2b/AG16F/0ge5qUwitghbWooikiIhI3AQVFER+VsyMztg7vuecp4U2ORH5wLM5cK7n5r65lYgAoJTaDhQBw/9nAfgiIgEAEWENcjiO43KSJN45J//aOI5lZGTkBtALaBFpAhxNksRXq1Wp1WqNrVQqUiqVZH5+XpxzMjs7K6Ojow2Imri9Z1Dntjwo2dObZr7vpKXFoDVAwFpNvR6za9du+vr6KRQKrKysEEJgbGzs5vDw8DX1/N6Rrx0HOrpfvOqnWs0CCgQkaJTJEkIAHENDFygWi01mWGuP2Vw+KnT3djPUM0eLzZO4L6ikztQz6Dl2i4ePxgk+IYoylMtlQgg45+js7FyFKKUk/llhevplg9zTtR8RC0AmSlGtrGCMxVqF9x5j/gRlRQLZbIbt3fvW4lwmpS0IhCA4FwgEjDForVFK/Ta9oYDa8jdmpt83Hndu86DaEQkgHgkBrXXT5QaA4FuiqI3itl4IPzHWk7G5NQUBQgISUEoBYIxpVlArle9+fCbntFY6qM2Z4BOWazFzS13UPrwjlUqzuFhtXF9NZZ0Cn7hLc59mrly+/uPQ+OO3T+6PP8W7OpH1fJ6cpLU1hUsSphcqRLlNFHK6GXD84nuvlCoDS1FrgZn28+T5zom933jzeoKpyZeY9oPceOJpz1e4erbtLw/WTTBZWVpaVNmcYuvWDk6eOsPAwCCLseHOpCOfNg0vgACg1rXxSL1enzDGZAC9QSOD9345nU4PrgfsWKvzRp9/jwcWfgF7VEKXfHY5kwAAAABJRU5ErkJggg==";
           }

           // The returned value is a full data URI, ready to be used as an img src attribute.
           return aIcon;
   }

   /**
    * Example: "my file/a&b.txt" becomes "my+file/a%26b.txt". Only "%2F" is turned back into "/",
    * so every other reserved character stays percent-encoded.
    */
   public static String URLEncodeLink(final String iLink) throws UnsupportedEncodingException{
           // the java function escapes everything except letters digits and .-*_, and space which is encoded as +
           // path separators are put back unescaped
           return URLEncoder.encode(iLink, "UTF-8").replace("%2F", "/");
   }

}
