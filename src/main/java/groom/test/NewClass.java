/*
 * Acts as a CGI responder: writes a text/html header, then copies standard input line by line with
 * CRLF endings, and ends with two blank lines.
 */
package groom.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * CGI-style program that prints a Content-Type header and echoes its standard input.
 */
public class NewClass {

     public static void main(String[] args) throws java.io.IOException
     { 
       // The empty line after the header ends the header block.
       System.out.print("Content-Type: text/html\n\n");

       BufferedReader aRIN = new BufferedReader(new InputStreamReader(System.in));
       
       String aReadline = aRIN.readLine();
       
       while(aReadline != null) {
    	   System.out.print(aReadline+"\r\n");
           aReadline = aRIN.readLine();
       }

       System.out.print("\r\n");
       System.out.print("\r\n");
      }	
}
