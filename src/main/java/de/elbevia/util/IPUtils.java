/*
 * Reads a list of text lines, either from a local file or from a URL's response body, and returns
 * them as a String array with one entry per line. Both readers collect the lines in a Vector and
 * copy it into an array sized to the line count, so an empty source gives an empty array.
 */
package de.elbevia.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class IPUtils 
{
	public IPUtils() 
	{
	}
	public static String[] getIPFromFile(String filename) throws IOException
	{
			FileInputStream stream = new FileInputStream(filename);
		  	BufferedReader breader = new BufferedReader(new InputStreamReader(stream));
		  	    	
          	String line = breader.readLine();
          	Vector lines = new Vector();
          	while (line != null) { 
          			// Lines starting with "rem " (the trailing space included) are dropped as
          			// comments; a line that is just "rem" is kept.
          			if(!line.startsWith("rem ")){
          				lines.addElement(line);
          			}
          	line=breader.readLine();
          	}
          	stream.close();
          	breader.close();
          	String[] inp = new String[lines.size()];
      		return (String[])lines.toArray(inp);

	}
	public  static String[] getIPFromServer(String url_str) throws IOException
	{
    			System.out.println("IPUTils.getIPFromServer: Try to get IP of rendezvous");
    			
          		URL url = new URL(url_str);
          		System.out.println("IPUTils.getIPFromServer: Build url to server "+url);
          		InputStream stream = null;
    			try
    			{
    				URLConnection conn = url.openConnection();
    				stream =conn.getInputStream();
    			}
    			catch(Exception e)
    			{
    					System.out.println("IPUtils.getIPFromServer: Unable to connect Server "+(url_str));
    				return null;
    			}
    			System.out.println("IPUTils.getIPFromServer: Opened Stream to Server");
    		  	BufferedReader breader = new BufferedReader(new InputStreamReader(stream));
    		  	    	
              	String line = breader.readLine();
              	Vector lines = new Vector();
              	// Unlike getIPFromFile, every line is kept here, with no comment filtering.
              	while (line != null) { 
    				lines.addElement(line);
              	line=breader.readLine();
              	}
              	System.out.println("IPUTils.getIPFromServer: Red Server from IP");
              	stream.close();
              	breader.close();
              	System.out.println("IPUTils.getIPFromServer: Closed Connection to server");
          		String[] inp = new String[lines.size()];
              	return (String[])lines.toArray(inp);
	  }

	public static void main(String[] args) 
	{
	}

}
