/*
 * Checks that the running Java version is at least the one given as the sole argument. If it is
 * lower, it shows a warning dialog and then exits.
 */
package com.weltevia.util;

import java.math.BigDecimal;

import javax.swing.JOptionPane;

public class JvmTester 
{
	private JvmTester()
	{}
	
	public final static void main(String[] args)
	{
		// Exactly one argument, a numeric minimum version such as 1.4, is required.
		if (args.length != 1)
		{
			printUsage();
			return;
		}
		BigDecimal currentVersion = parseVersion(System.getProperty("java.version"));
		BigDecimal requiredVersion = new BigDecimal(args[0]);
		// Both versions are compared as decimal numbers.
		if (currentVersion.compareTo(requiredVersion) == -1) 
		{
			JOptionPane.showMessageDialog(null, "You need JVM version " + requiredVersion + " but only have version " + currentVersion + ".  You may address this problem after installation.", "Invalid JVM", JOptionPane.WARNING_MESSAGE);
			// The program exits with status 0 after the warning.
			System.exit(0);
		}
	}
	
	private final static void printUsage()
	{
		System.out.println("java com.weltevia.util.JvmTester [min version]");
	}

	/**
	 * Take version strings like 1.4.0_02 and make them a BigDecimal value
	 * by dropping trailing characters until the rest parses.
	 * 
	 * @param javaVersion
	 * @return
	 */
	private final static BigDecimal parseVersion(String javaVersion)
	{
		String sanitized = javaVersion;
		try
		{
			return new BigDecimal(sanitized);
		}
		catch (NumberFormatException e)
		{
			// Example: "1.4.0_02" fails to parse, and characters are dropped one by one through
			// "1.4.0" and "1.4." until "1.4" parses, giving 1.4.
			return parseVersion(sanitized.substring(0, sanitized.length() - 1));
		}
	}
}
