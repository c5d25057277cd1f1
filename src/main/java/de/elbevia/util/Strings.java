/*
 * Cuts a value to at most l characters; the String version also turns each run of disallowed
 * characters into one underscore.
 */
package de.elbevia.util;

public class Strings 
{
	public static String shortString(String s, int l)
	{
		s = s.substring(0,Math.min(s.length(),l));
		s = s.replaceAll("[^0-9a-zA-ZüäöÜÄÖß.,;:°!\"§'$%&/()+= ?*#<>|-]+", "_");
		return s;
	}
	public static String shortString(Object o, int l)
	{
		return o.toString().substring(0,Math.min(o.toString().length(),l));
	}

}
