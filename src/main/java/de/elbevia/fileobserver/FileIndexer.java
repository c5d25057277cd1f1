package de.elbevia.fileobserver;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * Traverses a filetree, adds the files and folders to the paths-list in {@link FileObserver}.
 * 
 * @see FileObserver
 * @see FileObserverImpl
 * @see org.apache.log4j.Logger
 * @see java.io.File
 */
public class FileIndexer
	extends Thread
{
	/** Queue, where paths are putted into from FileObserver, paths get traversed here for new entries */
	private Queue<String> pathqueue;
	/** Receiver of the found paths */
	private FileObserver fileobserver;
	/** Logger, for logging messages */
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * @param filechecker Fileobserver for adding new paths to his paths-list
	 */
	public FileIndexer(FileObserver filechecker)
	{
		super("FileIndexer");
		// Not synchronized, so addPath is expected to be called before start().
		pathqueue = new LinkedList<String>();
		fileobserver = filechecker;
	}

	/**
	 * Adds new paths to the FileIndexer
	 * 
	 * @param path path to traverse
	 * @return always true
	 */
	public boolean addPath(String path)
	{
		logger.debug("Adding path to FileIndexer");
		pathqueue.add(path);
		return true;
	}

	/**
	 * Run of the Thread, traverses the paths in the paths-queue until it's empty
	 */
	public void run()
	{
		logger.debug("starting run of indexer");
		// Breadth-first walk: directories are reported, then their entries are queued, so the loop
		// ends only when no directory adds more entries.
		while (!pathqueue.isEmpty())
		{
			String firstpath = pathqueue.poll();
			// was interrupted ?
			if (isInterrupted())
			{
				return;
			}
			File tfile = new File(firstpath);
			// Unreadable or hidden paths are skipped along with their whole subtree.
			if (tfile.canRead())
			{
				if (!tfile.isHidden())
				{
					if (tfile.isFile())
					{
						fileobserver.foundPath(firstpath);
					}
					if (tfile.isDirectory())
					{
						fileobserver.foundPath(firstpath);
						File[] dircontent = tfile.listFiles();
						// listFiles returns null when the directory cannot be listed; that
						// directory is still reported but not descended.
						if (dircontent == null)
						{
							continue;
						}
						for (int i = 0; i < dircontent.length; i++)
						{
							pathqueue.add(dircontent[i].getAbsolutePath());
						}
					}
				}
			}
		}
		logger.debug("ending run of fileindexer");
	}
}
