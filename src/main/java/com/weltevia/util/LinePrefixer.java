/*
 * Puts a prefix, a tab by default, at the start of every line of a string or a file's text. main
 * reads the file named in args[0], writes the prefixed text to args[1], and uses args[2] as the
 * prefix when it is given.
 */
package com.weltevia.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public final class LinePrefixer
{
	private final static Logger logger = Logger.getLogger(LinePrefixer.class);

	/**
	 * Default separator for the overloads that do not take one.
	 */
	private final static String lineSeparator = System.getProperty("line.separator");

	private LinePrefixer()
	{}

	public final static String prefix(String toPrefix)
	{
		return prefix(toPrefix, "\t");
	}

	public final static String prefix(String toPrefix, String prefix)
	{
		return prefix(toPrefix, prefix, lineSeparator);
	}

	public final static String prefix(String toPrefix, String prefix, String lineSeparator)
	{
		// Empty input is returned as is, so it does not come back as a lone prefix.
		if ("".equals(toPrefix))
			return toPrefix;
		// The separator is used as a regex pattern, while the replacement is quoted so that $ or \
		// in the prefix stay literal. Example: "a\nb\n" with a tab first becomes "\ta\n\tb\n\t".
		String result = prefix + toPrefix.replaceAll(lineSeparator, Matcher.quoteReplacement(lineSeparator + prefix));
		if (result.endsWith(lineSeparator + prefix))
			result = result.substring(0, result.length() - prefix.length());
		if (logger.isDebugEnabled())
			logger.debug("\nIn:\n" + toPrefix + "\nOut:\n" + result);
		return result;
	}

	public final static String prefix(File fileToPrefix) throws IOException
	{
		return prefix(fileToPrefix, "\t");
	}

	public final static String prefix(File fileToPrefix, String prefix) throws IOException
	{
		FileReader in = new FileReader(fileToPrefix);
		StringWriter text = new StringWriter();
		try
		{
			// Copies the whole file into memory, and the reader is closed even when the copy
			// fails.
			in.transferTo(text);
		}
		finally
		{
			in.close();
		}
		return prefix(text.toString(), prefix);
	}

	public final static void main(String[] args)
	{
		try
		{
			File inputFile = new File(args[0]);
			// false overwrites the output file instead of appending.
			FileWriter out = new FileWriter(args[1], false);
			if (args.length > 2)
				out.write(prefix(inputFile, args[2]));
			else
				out.write(prefix(inputFile));
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			// Errors, including missing arguments, are printed and main returns normally.
			System.err.print("Error: " + e);
			e.printStackTrace();
		}
	}
}
