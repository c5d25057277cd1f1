package de.elbevia.util;

import java.util.Vector;

public class VectorUtils {

	public VectorUtils() 
	{
	}
	public static boolean contains(Vector vec1, Vector vec2)
	{
		// True when every element of vec1 is in vec2 by equals; an empty vec1 gives true.
		for(int i = 0;i<vec1.size();i++)
			if(!vec2.contains(vec1.elementAt(i)))
				return false;
		return true;
	}
   	/**  
	* Transforms a search String in Vector with single Sub-Strings  
	* @param searchStr search String
	* @return the Vector with the quoted phrases followed by the remaining single words
	*/   
	public static Vector parseSearchString(String searchStr)
	{
		int i = 0;
		Vector result = new Vector();
		String rest = new String(searchStr);
		// Example: a "b c" d gives ["b c", "a", "d"]. An unmatched quote stays inside a word.
		while(i<rest.length()){
			int pos1 = rest.indexOf("\"",i);
			int pos2 = -1;
			i = rest.length();
			if(pos1 != -1){
				pos2 = rest.indexOf("\"",pos1+1);
				if(pos2 != -1){
					result.addElement(rest.substring(pos1+1,pos2));
					rest = remove(rest,pos1, pos2);
					// continue searching where the removed phrase started
					i = Math.max(0,pos1-1);
				}
			}
		}
		String parts[] = rest.split(" ");
		for(int k=0;k<parts.length;k++)
		{
			if(!parts[k].trim().equals("")){
				result.addElement(parts[k]);
			}
		}
		return result;
	}

	private static String remove(String str,int begin,int end){
		// Also drops the character just before begin, normally the separating space.
		String str1 = str.substring(0,Math.max(0,begin-1));
		String str2 = str.substring(Math.min(str.length(),end+1), str.length());

		return str1.concat(str2);
	}

}
