/*
 * Watches registered directory trees, storing the last-modified time of readable, non-hidden,
 * allowed paths in an embedded Derby database and reporting new, changed and deleted files through
 * the foundFile, changedFile and deletedFile hooks. The table added holds registered roots with an
 * allowed flag, and the table paths holds each seen path with its time. Each pass of run() reloads
 * both tables via initialize() and starts a FileIndexer over the allowed roots. The indexer feeds
 * paths back through foundPath into pathqueue, and run() classifies them, writes the differences
 * and sleeps 30 seconds. Queued removePath requests abandon the current pass and are applied
 * before the next one.
 */
package de.elbevia.fileobserver;

import de.elbevia.util.RealSynchronizedBlockingQueue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.log4j.Logger;

public class FileObserverImpl
	extends Thread
	implements FileObserver
{
	/**
	 * Absolute paths queued by the FileIndexer through foundPath and drained by run() during a
	 * pass.
	 */
	protected Queue<String> pathqueue;
	/**
	 * Absolute paths from removePath; run() checks it while draining pathqueue and empties it into
	 * the database between passes.
	 */
	protected Queue<String> removalqueue;
	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * Absolute path to the lastModified value stored in the paths table, rebuilt by initialize()
	 * at the start of each pass.
	 */
	protected Map<String, Long> filesmodifiedmap;
	/**
	 * Roots stored with allowed = 1; these are the starting points handed to the FileIndexer.
	 */
	protected List<String> allowedpathlist;
	/**
	 * Entries stored with any other allowed value; isAllowed rejects each of these paths and
	 * everything below it.
	 */
	protected List<String> disallowedpathlist;
	/**
	 * Single Derby connection shared by all database methods; myOwnFinalize closes it.
	 */
	protected Connection conn;

	public FileObserverImpl(String storagefile)
		throws FileObserverException
	{
		super("FileObserverImpl");
		pathqueue = new RealSynchronizedBlockingQueue<String>(100);
		removalqueue = new RealSynchronizedBlockingQueue<String>(100);
		logger.debug("initialize fileobserver instance");
		filesmodifiedmap = new HashMap<String, Long>();
		allowedpathlist = new LinkedList<String>();
		disallowedpathlist = new LinkedList<String>();
		logger.debug("fileobserver creates connection to db");
		Statement statement;
		String create_table_found;
		String create_table_added;
		try
		{
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
			// create=true makes Derby create the database under storagefile if it does not exist
			// yet.
			conn = DriverManager.getConnection("jdbc:derby:" + storagefile + ";create=true");
			statement = conn.createStatement();
			create_table_found = "CREATE TABLE paths( path varchar(32672) NOT NULL,"
					+ "lastmodified BIGINT NOT NULL)";
			create_table_added = "CREATE TABLE added(path VARCHAR( 32672 ) NOT NULL ,"
					+ "allowed INT NOT NULL)";
		}
		catch (InstantiationException e)
		{
			// Failures loading the Derby driver become unchecked, while connection failures below
			// become FileObserverException.
			logger.debug("converting following exception to runtimeexception", e);
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			logger.debug("converting following exception to runtimeexception", e);
			throw new RuntimeException(e);
		}
		catch (ClassNotFoundException e)
		{
			logger.debug("converting following exception to runtimeexception", e);
			throw new RuntimeException(e);
		}
		catch (SQLException e)
		{
			logger.debug("SQL-Exception in FO will be thrown", e);
			throw new FileObserverException(e);
		}
		try
		{
			statement.execute(create_table_found);
			statement.execute(create_table_added);
		}
		catch (SQLException e)
		{
			// the tables may already exist
			logger.debug("ignoring sql exception");
		}
		finally
		{
			try
			{
				statement.close();
			}
			catch (SQLException e)
			{
				logger.debug("couldn't close statement, throwing exception");
				throw new FileObserverException(e);
			}
		}
	}

	/**
	 * Closes the shared connection and only logs a failure to close; initialize() calls it when
	 * interrupted, and run() calls it when initialize() fails.
	 */
	public void myOwnFinalize()
	{
		try
		{
			conn.close();
		}
		catch (SQLException e)
		{
			logger.error("Closing connection raised exception", e);
		}
	}

	/**
	 * Both conditions must hold, so an unreadable file or a hidden one is skipped by run().
	 */
	protected boolean canReadNotHidden(String path)
	{
		File file = new File(path);
		if (file.canRead() && !file.isHidden())
		{
			return true;
		}
		return false;
	}

	public void removePath(String path)
	{
		String abspath = new File(path).getAbsolutePath();
		removalqueue.add(abspath);
	}

	/**
	 * Deletes each queued path from the added table, so the root is no longer indexed from the
	 * next pass on. Its rows in paths stay until a later pass no longer finds those files and
	 * deletePaths removes them. Any SQL failure stops the loop and leaves later entries in the
	 * queue.
	 */
	protected void emptyRemovalQueue()
		throws FileObserverException
	{
		PreparedStatement sql_delete;
		try
		{
			sql_delete = conn.prepareStatement("DELETE FROM added WHERE path = ?");
		}
		catch (SQLException e)
		{
			logger.error("Problems with creating prepared delete statement", e);
			throw new FileObserverException(e);
		}
		while (!removalqueue.isEmpty())
		{
			String path = removalqueue.poll();
			try
			{
				sql_delete.setString(1, path);
			}
			catch (SQLException e)
			{
				logger.error("Problems with setting path parameter", e);
				throw new FileObserverException(e);
			}
			try
			{
				sql_delete.executeUpdate();
			}
			catch (SQLException e)
			{
				logger.error("Problem with delete statement execution", e);
				throw new FileObserverException(e);
			}
		}
		try
		{
			sql_delete.close();
		}
		catch (SQLException e)
		{
			logger.error("Problem with closing delete statement", e);
			throw new FileObserverException(e);
		}
	}

	/**
	 * Called at the start of every run, reloading the lists and map from the database.
	 */
	protected void initialize()
		throws FileObserverException
	{
		// Clearing first makes the lists and map mirror only the current database state.
		allowedpathlist.clear();
		disallowedpathlist.clear();
		filesmodifiedmap.clear();
		try (Statement statement = conn.createStatement())
		{
			String sql_select = "SELECT path,allowed FROM added";
			logger.debug("fetch data from db, put it into RAM");
			ResultSet result = statement.executeQuery(sql_select);
			while (result.next())
			{
				// was interrupted ?
				if (isInterrupted())
				{
					result.close();
					// On interrupt the connection is closed and the method returns normally,
					// leaving the lists partly filled.
					myOwnFinalize();
					return;
				}
				if (result.getInt(2) == 1)
				{
					allowedpathlist.add(result.getString(1));
				}
				else
				{
					disallowedpathlist.add(result.getString(1));
				}
			}
		}
		catch (SQLException e)
		{
			logger.error("sqlerror in fileobserverimpl initialize, exception thrown", e);
			throw new FileObserverException(e);
		}
		Statement statement;
		try
		{
			statement = conn.createStatement();
			String sql_select = "SELECT path,lastmodified FROM paths";
			logger.debug("fetch data from db, put it into RAM");
			ResultSet result = statement.executeQuery(sql_select);
			while (result.next())
			{
				// was interrupted ?
				if (isInterrupted())
				{
					result.close();
					myOwnFinalize();
					return;
				}
				try
				{
					File file = new File(result.getString("path"));
					// Keys use the absolute form so they match the absolute paths that foundPath
					// puts into pathqueue.
					filesmodifiedmap.put(file.getAbsolutePath(), new Long(result
							.getLong("lastmodified")));
				}
				catch (SQLException e)
				{
					logger.error("Problems reading values from resultset", e);
					throw new FileObserverException(e);
				}
			}
		}
		catch (SQLException e)
		{
			logger.error("sqlerror in fileobserverimpl initialize, exception thrown", e);
			throw new FileObserverException(e);
		}
		if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (SQLException e)
			{
				logger.error("closing statement in initialize()", e);
				throw new FileObserverException(e);
			}
		}
	}

	/**
	 * Lists every ancestor from the nearest upward, e.g. "/a/b/c" gives ["/a/b", "/a", "/"]; a
	 * root has none.
	 */
	protected List<String> getParents(String path)
	{
		List<String> retlist = new LinkedList<String>();
		File parentfile = new File(path).getParentFile();
		while (parentfile != null)
		{
			retlist.add(parentfile.getAbsolutePath());
			parentfile = parentfile.getParentFile();
		}
		return retlist;
	}

	/**
	 * A path counts as changed only when the file is now newer than the stored time; e.g. stored
	 * 1000 and now 2000 gives 1000.compareTo(2000) < 0, so true, while an older time gives false.
	 * New paths always count as changed.
	 */
	protected boolean hasChanged(String path)
	{
		if (isNew(path))
		{
			return true;
		}
		Long mod = new Long(new File(path).lastModified());
		if (filesmodifiedmap.get(path).compareTo(mod) < 0)
		{
			return true;
		}
		return false;
	}

	protected boolean isNew(String path)
	{
		if (filesmodifiedmap.containsKey(path))
		{
			return false;
		}
		return true;
	}

	/**
	 * Deleting before inserting keeps one row per path, so re-adding a path replaces its allowed
	 * flag. The change is only read by initialize() at the next pass. Returns false when any SQL
	 * step fails.
	 */
	public synchronized boolean addPath(String path, boolean allow)
	{
		path = new File(path).getAbsolutePath();
		logger.debug("receiving path " + path);
		try
		{
			PreparedStatement sql_delete_path = conn.prepareStatement("DELETE FROM added WHERE path = ?");
			sql_delete_path.setString(1, path);
			sql_delete_path.execute();
			sql_delete_path.close();
			PreparedStatement sql_insert_path = conn.prepareStatement("INSERT INTO added VALUES ( ?, ?)");
			sql_insert_path.setString(1, path);
			if (allow)
			{
				sql_insert_path.setInt(2, 1);
			}
			else
			{
				sql_insert_path.setInt(2, 0);
			}
			sql_insert_path.execute();
			sql_insert_path.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			logger.error("sqlexception while adding path to fileobserver database", e);
			return false;
		}
		logger.debug("stored path " + path + " successfully");
		return true;
	}

	/**
	 * Calls the changedFile hook for each path before updating its row with the file's current
	 * lastModified; an SQL failure throws after that path's hook has already run.
	 */
	protected void changePaths(Collection<String> pathscoll)
		throws FileObserverException
	{
		List<String> paths = new LinkedList<String>(pathscoll);
		PreparedStatement sql_update;
		try
		{
			sql_update = conn.prepareStatement("UPDATE paths SET lastmodified = ?"
					+ " WHERE path = ?");
		}
		catch (SQLException e)
		{
			// sql exception
			logger.error("Exception in changePaths()", e);
			throw new FileObserverException(e);
		}
		for (String path : paths)
		{
			File file = new File(path);
			changedFile(file);
			try
			{
				sql_update.setString(2, file.getAbsolutePath());
			}
			catch (SQLException e)
			{
				logger.error("Exception in changePaths()", e);
				throw new FileObserverException(e);
			}
			try
			{
				sql_update.setLong(1, file.lastModified());
			}
			catch (SQLException e)
			{
				logger.error("Exception in changePaths()", e);
				throw new FileObserverException(e);
			}
			try
			{
				sql_update.executeUpdate();
			}
			catch (SQLException e)
			{
				logger.error("Exception in changePaths()", e);
				throw new FileObserverException(e);
			}
		}
		try
		{
			sql_update.close();
		}
		catch (SQLException e)
		{
			logger.error("Exception in changePaths()", e);
			throw new FileObserverException(e);
		}
	}

	/**
	 * For each new path, calls foundFile and then inserts a row with the file's lastModified at
	 * the time of writing.
	 */
	protected void addPaths(Collection<String> pathscoll)
		throws FileObserverException
	{
		List<String> paths = new LinkedList<String>(pathscoll);
		PreparedStatement sql_insert;
		try
		{
			sql_insert = conn.prepareStatement("INSERT INTO paths VALUES (?,?)");
		}
		catch (SQLException e)
		{
			// sql exception
			logger.error("Exception in changePaths()", e);
			throw new FileObserverException(e);
		}
		for (String path : paths)
		{
			File file = new File(path);
			foundFile(file);
			try
			{
				sql_insert.setString(1, file.getAbsolutePath());
			}
			catch (SQLException e)
			{
				logger.error("Exception in changePaths()", e);
				throw new FileObserverException(e);
			}
			try
			{
				sql_insert.setLong(2, file.lastModified());
			}
			catch (SQLException e)
			{
				logger.error("Exception in changePaths()", e);
				throw new FileObserverException(e);
			}
			try
			{
				sql_insert.executeUpdate();
			}
			catch (SQLException e)
			{
				logger.error("Exception in changePaths()", e);
				throw new FileObserverException(e);
			}
		}
		try
		{
			sql_insert.close();
		}
		catch (SQLException e)
		{
			logger.error("Exception in changePaths()", e);
			throw new FileObserverException(e);
		}
	}

	/**
	 * Calls deletedFile and then removes the row for each path; run() passes the key set of
	 * filesmodifiedmap here.
	 */
	protected void deletePaths(Collection<String> pathscoll)
		throws FileObserverException
	{
		List<String> paths = new LinkedList<String>(pathscoll);
		PreparedStatement sql_delete;
		try
		{
			sql_delete = conn.prepareStatement("DELETE FROM paths WHERE path = ?");
		}
		catch (SQLException e)
		{
			// sql exception
			logger.error("Exception in changePaths()", e);
			throw new FileObserverException(e);
		}
		for (String path : paths)
		{
			File file = new File(path);
			deletedFile(file);
			try
			{
				sql_delete.setString(1, file.getAbsolutePath());
			}
			catch (SQLException e)
			{
				logger.error("Exception in changePaths()", e);
				throw new FileObserverException(e);
			}
			try
			{
				sql_delete.executeUpdate();
			}
			catch (SQLException e)
			{
				logger.error("Exception in changePaths()", e);
				throw new FileObserverException(e);
			}
		}
		try
		{
			sql_delete.close();
		}
		catch (SQLException e)
		{
			logger.error("Exception in changePaths()", e);
			throw new FileObserverException(e);
		}
	}

	/**
	 * The path itself and its ancestors are checked, so a disallowed path and everything below it
	 * is rejected.
	 */
	protected boolean isAllowed(String path)
	{
		// E.g. with "/a" disallowed, "/a/b/c" is checked as "/a/b", "/a", "/" and "/a/b/c", and
		// the match on "/a" rejects it.
		List<String> parents = getParents(path);
		parents.add(path);
		for (String parentpath : parents)
		{
			if (disallowedpathlist.contains(parentpath))
			{
				return false;
			}
		}
		return true;
	}

	public void run()
	{
		/*
		 * Periodically do the following things:
		 * - look for new paths
		 * - look for paths with changed modified status
		 * - look for deleted paths
		 * for these three scenarios, adjust the database
		 */
		logger.debug("FileObserver was started");
		while (true)
		{
			logger.debug("New run() of fileobserver");
			if (isInterrupted())
			{
				logger.debug("FileObserver was interrupted, exiting");
				return;
			}
			try
			{
				initialize();
			}
			catch (FileObserverException e1)
			{
				logger.error("initialize() failed, shutting down", e1);
				e1.printStackTrace();
				myOwnFinalize();
				return;
			}
			FileIndexer fi = new FileIndexer(this);
			for (String path : allowedpathlist)
			{
				fi.addPath(path);
			}
			fi.start();
			// Spins without pausing until the indexer has queued a path or has finished.
			while (pathqueue.isEmpty() && fi.isAlive())
			{
				// stuck while there isnt anything to do
			}
			Set<String> newpaths = new HashSet<String>();
			Set<String> changedpaths = new HashSet<String>();
			Set<String> allpaths = new HashSet<String>();
			while (true)
			{
				// while there are changes to the paths or the fileindexer is running; the indexer is asked
				// first, so a path it queued just before it ended is still taken
				if (!fi.isAlive() && pathqueue.isEmpty())
				{
					break;
				}
				if (pathqueue.isEmpty())
				{
					try
					{
						// Waits 500 ms for the indexer to queue more paths; an interrupt ends the
						// thread.
						sleep(500);
						continue;
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				String newpath = pathqueue.poll();
				if (!removalqueue.isEmpty())
				{
					logger.debug("removalqueue is not empty, break this run");
					// The path polled just above is not classified; the pass is abandoned without
					// writing any changes.
					break;
				}
				if (!canReadNotHidden(newpath))
				{
					continue;
				}
				if (!isAllowed(newpath))
				{
					continue;
				}
				allpaths.add(newpath);
				// isNew and the second test are exclusive, so a path lands in at most one of the
				// two sets.
				if (isNew(newpath))
				{
					newpaths.add(newpath);
				}
				if (!isNew(newpath) && hasChanged(newpath))
				{
					changedpaths.add(newpath);
				}
			}
			if (!removalqueue.isEmpty())
			{
				try
				{
					// The continue below skips the writes and the 30-second sleep, so a fresh pass
					// starts at once with the reloaded added table.
					emptyRemovalQueue();
				}
				catch (FileObserverException e)
				{
					e.printStackTrace();
					logger.error("Problems with the deletion queue", e);
				}
				continue;
			}
			// keySet is a view, so removeAll also drops these entries from filesmodifiedmap. What
			// remains are stored paths not seen in this pass, and initialize() rebuilds the map
			// next pass.
			Set<String> deletedpaths = filesmodifiedmap.keySet();
			deletedpaths.removeAll(allpaths);
			try
			{
				addPaths(newpaths);
				changePaths(changedpaths);
				deletePaths(deletedpaths);
			}
			catch (FileObserverException e1)
			{
				e1.printStackTrace();
				logger.error("Problem with changed, new or deleted data", e1);
				// A failed write ends the thread without another pass.
				return;
			}
			try
			{
				logger.debug("sleep for 30 seconds");
				sleep(30 * 1000);
				// sleeps half a minute
			}
			catch (InterruptedException e)
			{
				logger.debug("FileObserver was interrupted");
				return;
			}
		}
	}

	public void foundPath(String path)
	{
		// Stored in absolute form so it matches the keys of filesmodifiedmap and the database
		// rows.
		String abspath = new File(path).getAbsolutePath();
		pathqueue.add(abspath);
	}

	public static void main(String[] args)
	{
		try
		{
			FileObserver fc = new FileObserverImpl("asdf");
			fc.addPath("/home/someuser/documents/", true);
			fc.start();
		}
		catch (FileObserverException e)
		{
		}
	}

	/**
	 * Empty hook that subclasses override to react to changes.
	 */
	public void changedFile(File newFile)
	{
		// this is not implemented in this class
	}

	/**
	 * Empty hook that subclasses override; deletePaths calls it for each deleted path before
	 * removing that path's row.
	 */
	public void deletedFile(File file)
	{
		// this is not implemented in this class
	}

	/**
	 * Empty hook that subclasses override; addPaths calls it for each new path before inserting
	 * that path's row.
	 */
	public void foundFile(File file)
	{
		// this is not implemented in this class
	}
}
