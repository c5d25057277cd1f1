/*
 * Breaks text into one token per line so that it can be fed to a tagger line by line. The
 * constructor wraps the text in a reader and stores a fixed set of named punctuation patterns.
 * Each readLine call takes the next input line, cuts it at single spaces and rewrites every piece
 * with those patterns in a fixed order. It returns the rewritten pieces joined into one multi-line
 * string.
 */
package nortavik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LineSegmenter extends BufferedReader {
	
	/**
	 * Raw map from a pattern name to its compiled Pattern, filled once in the constructor;
	 * readLine fetches entries by these same keys and casts them back, so a renamed key must be
	 * changed in both places.
	 */
	private TreeMap patterncontainer;

	public LineSegmenter(String data) {
		super(new StringReader(data));
		
		patterncontainer = new TreeMap();
		
		// Each entry pairs a symbol with one rewrite in readLine: sentence marks get a line of
		// their own, separators get a line break before them, and opening and closing marks get a
		// break after or before them.
		patterncontainer.put("dot", Pattern.compile("\\." , Pattern.UNIX_LINES|Pattern.MULTILINE));
		patterncontainer.put("exclamation", Pattern.compile("\\!" , Pattern.MULTILINE));
		patterncontainer.put("interrogation", Pattern.compile("\\?" , Pattern.MULTILINE));
		patterncontainer.put("newline", Pattern.compile("\n" , Pattern.MULTILINE));
		patterncontainer.put("semicolon", Pattern.compile(";"));
		patterncontainer.put("colon", Pattern.compile(":"));
		patterncontainer.put("comma", Pattern.compile(","));
		patterncontainer.put("apostrophe_f", Pattern.compile("^\'"));
		patterncontainer.put("apostrophe_e", Pattern.compile("\'$"));
		patterncontainer.put("quote_f", Pattern.compile("^\""));
		patterncontainer.put("quote_e", Pattern.compile("\"$"));
		patterncontainer.put("squared_f", Pattern.compile("\\["));
		patterncontainer.put("squared_e", Pattern.compile("\\]"));
		patterncontainer.put("braces_f", Pattern.compile("\\{"));
		patterncontainer.put("braces_e", Pattern.compile("\\}"));
		patterncontainer.put("bracket_f", Pattern.compile("\\("));
		patterncontainer.put("bracket_e", Pattern.compile("\\)"));		
	}
	
	public String readLine() throws IOException {
	
		// Returns null once the wrapped reader is exhausted, which ends callers' read loops.
		String buffer = super.readLine();
		
		if ( buffer == null )
			return null;
		
		char [] braces_open={};
		Pattern p=(Pattern)patterncontainer.get("newline");
		Matcher m=p.matcher(buffer);
		buffer=m.replaceAll(" ");
		
		int bufferlength = 1;
		// Consecutive spaces yield empty items; they skip the rewrite, add nothing to the result
		// and are not counted in bufferlength.
		String [] items =  buffer.split(" ");	
	
		for (int i = 0; i < items.length; i++) {
			if (items[i].length() > 0) {
				String s = items[i];

				// Example: the item "world." becomes "world\n.\n", then the appended break makes
				// it "world\n.\n\n", so a sentence end leaves an empty line after the mark.
				p = (Pattern) patterncontainer.get("dot");
				m = p.matcher(s);
				s = m.replaceAll("\n.\n");
				
				p = (Pattern) patterncontainer.get("exclamation");
				m = p.matcher(s);
				s = m.replaceAll("\n!\n");
				
				p = (Pattern) patterncontainer.get("interrogation");
				m = p.matcher(s);
				s = m.replaceAll("\n?\n");
				
				// Commas, semicolons and colons only get a break before them; the final appended
				// break ends their line, so "Hello," becomes "Hello\n,\n".
				p = (Pattern) patterncontainer.get("comma");
				m = p.matcher(s);
				s = m.replaceAll("\n,");
				
				p = (Pattern) patterncontainer.get("semicolon");
				m = p.matcher(s);
				s = m.replaceAll("\n;");
				
				p = (Pattern) patterncontainer.get("colon");
				m = p.matcher(s);
				s = m.replaceAll("\n:");

				// These patterns have no MULTILINE flag, so ^ and $ anchor to the whole item as it
				// stands after the earlier rewrites, not to each of its lines.
				p = (Pattern) patterncontainer.get("apostrophe_f");
				m = p.matcher(s);
				s =  m.replaceFirst("'\n");
				
				p = (Pattern) patterncontainer.get("apostrophe_e");
				m = p.matcher(s);
				s = m.replaceAll("\n'");
			
				p = (Pattern) patterncontainer.get("quote_f");
				m = p.matcher(s);
				s = m.replaceAll("\"\n");
				
				p = (Pattern) patterncontainer.get("quote_e");
				m = p.matcher(s);
				s = m.replaceAll("\n\"");
				
				p = (Pattern) patterncontainer.get("squared_f");
				m = p.matcher(s);
				s = m.replaceAll("[\n");
				
				p = (Pattern) patterncontainer.get("squared_e");
				m = p.matcher(s);
				s = m.replaceAll("\n]");
				
				p = (Pattern) patterncontainer.get("braces_f");
				m = p.matcher(s);
				s = m.replaceAll("{\n");
				
				p = (Pattern) patterncontainer.get("braces_e");
				m = p.matcher(s);
				s = m.replaceAll("\n}");
				
				p = (Pattern) patterncontainer.get("bracket_f");
				m = p.matcher(s);
				s = m.replaceAll("(\n");
				
				p = (Pattern) patterncontainer.get("bracket_e");
				m = p.matcher(s);
				s = m.replaceAll("\n)");
												
				// Each item ends with a break, so the next item starts on a new line.
				s = s + "\n";

				items[i] = s;
				bufferlength += s.length();							
			} 
		}
		
		// The capacity is the summed length of all rewritten items plus one, so appending them
		// needs no regrowth.
		StringBuffer ret = new StringBuffer(bufferlength);
		
		for (int i = 0; i < items.length; i ++) {
			ret.append(items[i]);	
		}
		
		return ret.toString();		
	}


}
