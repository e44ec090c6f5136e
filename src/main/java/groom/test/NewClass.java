package groom.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Test client that opens one connection per thread to a server on local port 10000 and times a
 * single request on each.
 */
public class NewClass {

     public static void main(String[] args) throws java.io.IOException
     { 
       System.out.print("Content-Type: text/html\n\n");

       // Echoes standard input after a CGI-style header; the blank line after the Content-Type
       // header ends the header block.
       BufferedReader aRIN = new BufferedReader(new InputStreamReader(System.in));
       
       String aReadline = aRIN.readLine();
       
       while(aReadline != null) {
    	   // readLine strips line terminators, so each line is re-terminated with CRLF.
    	   System.out.print(aReadline+"\r\n");
           aReadline = aRIN.readLine();
       }

       System.out.print("\r\n");
       System.out.print("\r\n");
      }	
}
