package de.elbevia.fileobserver;

import java.io.File;

/**
 * Declares the Thread methods so callers can drive an implementation through this interface alone.
 */
public interface FileObserver
	extends Runnable
{
	public abstract void run();
	
	public abstract void start();

	public abstract void interrupt();

	public abstract boolean isAlive();

	/**
	 * Called by FileIndexer, adds found path to queue
	 * 
	 * @param path Found path (file or directory)
	 */
	public abstract void foundPath(String path);

	/**
	 * Can add a new path to the fileobserver.<br>
	 * Must be allowed to be called before the run() of the fileobserver was called.
	 * @param path path to add to list of stuff to watch
	 * @param allow whether the started thread shall enter these paths into it's internal list of stuff to consider
	 * @return true, if everything is fine, false on a failure
	 */
	public abstract boolean addPath(String path, boolean allow);
	
	/**
	 * Adds a path to the removalqueue
	 * @param path Path to remove
	 */
	public abstract void removePath(String path);

	/**
	 * To be called when a new file has been found
	 * @param newFile New file
	 */
	public abstract void foundFile(File newFile);

	/**
	 * To be called when a file has been deleted
	 * @param file deleted file
	 */
	public abstract void deletedFile(File file);

	/**
	 * To be called when a file has been changed
	 * @param file changed file
	 */
	public abstract void changedFile(File file);
	
	/**
	 * To be called before the FileObserver is deleted, disconnects connection to db.
	 */
	public abstract void myOwnFinalize();
}
