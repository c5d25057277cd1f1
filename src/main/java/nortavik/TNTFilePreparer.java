/*
 * Converts a text file given on the command line into one-token-per-line form on standard output,
 * in blocks. It joins input lines with spaces until a block reaches its size limit. It then hands
 * the block to LineSegmenter and prints the result. Each failure exits with its own code: 1 no
 * argument, 3 unreadable or empty, 2 not found, 4 read error.
 */
package nortavik;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TNTFilePreparer {

	public static void main(String[] args) {
		int line_length = 200;
		int lines_at_once = 30000;
		int bufsize = lines_at_once * line_length;
		
		if (args.length < 1) {
			System.err.println("filename to convert needed");
			System.exit(1);
		}
		File file = new File(args[0]);
		
		if (! (file.canRead() && file.isFile() && file.length()>0)) {
			System.err.println("file "+file.getAbsolutePath()+" is not readable or empty");		
			System.exit(3);
		}

		BufferedReader filereader = null;
		try {
			filereader = new BufferedReader (new FileReader (file));
		} catch (FileNotFoundException e) {
			System.err.println("file "+file.getAbsolutePath()+" not found");
			e.printStackTrace();
			System.exit(2);
		}
		System.err.println("file " + file.getName() + " opened. creating buffer (" + bufsize +"");
		
		StringBuffer buffer = new StringBuffer(bufsize);
		String line;
			
		LineSegmenter ls = null;
		
		try {
			while (true ) {
				line = filereader.readLine();
				
				if ( buffer.length() < lines_at_once && (line != null || buffer.length() == 0)) {
					buffer.append(line + " ");
					
					continue;					
				}
				
				// The block holds no line breaks, since lines were joined with spaces, so the
				// segmenter's readLine yields its whole result in one call and then null.
				ls = new LineSegmenter(buffer.toString());				
				buffer = new StringBuffer();
				String templine;
				
				// The same buffer variable now collects the segmented output instead of raw input.
				while ((templine = ls.readLine()) != null) {
					buffer.append(templine+"\n");
				}
				
				System.out.println(buffer);
				buffer = null;
				buffer = new StringBuffer(bufsize);
				
				if (line == null)
					break;

				// die Zeile, die den Puffer ueberlaufen liess, in den naechsten Block uebernehmen
				buffer.append(line + " ");
			}
			
		} catch (IOException e) {
			System.err.println("error while reading from file!");
			e.printStackTrace();
			System.exit(4);
		} 
	}

}
