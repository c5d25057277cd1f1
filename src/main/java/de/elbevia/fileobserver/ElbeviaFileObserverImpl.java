package de.elbevia.fileobserver;

import de.elbevia.main.Application;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * FileObserverImpl modified for the use in Elbevia.
 * Forwards found, changed and deleted files to the application.
 * 
 * Errors found in the constructor will throw FileObserverExceptions
 * 
 * @see FileObserverImpl
 * @see FileObserverException
 */
public class ElbeviaFileObserverImpl
	extends FileObserverImpl
{
	/** Reference to application */
	protected Application applicationObj;
	/** Logger */
	protected Logger logger = Logger.getLogger(getClass());

	/**
	 * @param filename Storagefile for derby database
	 * @param application Reference to application
	 * @throws FileObserverException
	 */
	public ElbeviaFileObserverImpl(String filename, Application application)
		throws FileObserverException
	{
		super(filename);
		applicationObj = application;
	}

	/**
	 * Calls method in application, this way, it can forward data to the needed places
	 */
	@Override
	public void foundFile(File newFile)
	{
		logger.info("found file " + newFile);
		if (newFile.isFile())
		{
			applicationObj.fileObserverFoundFile(newFile.getAbsolutePath());
		}
	}

	@Override
	public void deletedFile(File file)
	{
		logger.info("deleted file" + file);
		// a deleted file no longer exists, so it cannot be tested with isFile
		applicationObj.fileObserverDeletedFile(file.getAbsolutePath());
	}

	@Override
	public void changedFile(File file)
	{
		logger.info("changed file " + file);
		if (file.isFile())
		{
			applicationObj.fileObserverChangedFile(file.getAbsolutePath());
		}
	}

	@Override
	public void myOwnFinalize()
	{
		// intentionally does not close the connection
	}
}
