/*
 * Stores each path as a single string tagged "1:" or "0:" according to its flag.
 */
package de.elbevia.util;

import java.util.ArrayList;
import java.util.List;

public class ConfigImpl implements Config{

	List paths = new ArrayList();
	
	/**
	 * Ein Serializable-Objekt zum Abspeichern von Settings.
	 */
	public ConfigImpl() {
		
	}
	
	public void addPath(String path, boolean allow) {
		String apath = "1:"+path;
		String dpath = "0:"+path;
		// Both tagged forms are removed first, so each path holds only one flag, and adding it
		// again moves it to the end of the list.
		paths.remove(apath);
		paths.remove(dpath);
		if (allow) paths.add(apath);
		else paths.add(dpath);
	}
	
	public void removePath(String path) {
		String apath = "1:"+path;
		String dpath = "0:"+path;
		paths.remove(apath);
		paths.remove(dpath);
	}
	
	public String[] getPaths(boolean allow) {				
		List ret = new ArrayList();
		for (int i = 0; i < paths.size(); i++) {
			String s = (String)paths.get(i);
			if ((allow)&&(s.startsWith("1")))
				ret.add(s.split(":",2)[1]);
			else if ((!allow)&&(s.startsWith("0")))
				ret.add(s.split(":",2)[1]);
		}
		return (String[])ret.toArray(new String[ret.size()]);		
	}
}
