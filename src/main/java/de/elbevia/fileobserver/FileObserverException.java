/*
 * Checked exception that the file observer classes throw when database setup, reading or writing
 * fails, usually wrapping the SQLException as its cause.
 */
package de.elbevia.fileobserver;

/**
 * Exception for fileobserver
 */
public class FileObserverException
	extends Exception
{

	private static final long serialVersionUID = -4523949997140826121L;

	public FileObserverException()
	{
		super();
	}

	public FileObserverException(String message)
	{
		super(message);
	}

	public FileObserverException(Throwable cause)
	{
		super(cause);
	}

	public FileObserverException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
