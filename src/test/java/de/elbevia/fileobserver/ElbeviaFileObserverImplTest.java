package de.elbevia.fileobserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.elbevia.main.Application;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElbeviaFileObserverImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** what the observer hands to the application: "fileObserverFoundFile path" and so on */
	List<String> reported = new CopyOnWriteArrayList<String>();

	/**
	 * Every call is recorded as its method name and first argument. Proxies pass null args for
	 * methods without arguments, so only calls with at least one argument can be recorded.
	 */
	Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { Application.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					reported.add(method.getName() + " " + args[0]);
					return null;
				}
			});

	/**
	 * One pass of an observer over the allowed folder, until it reports what is expected and
	 * sleeps; the observer keeps what it saw in its database for the next one.
	 */
	void observe(File storage, String expected) throws Exception {
		observe(new ElbeviaFileObserverImpl(storage.getPath(), application), expected);
	}

	void observe(ElbeviaFileObserverImpl observer, String expected) throws Exception {
		observer.start();
		// Waits at most 200 × 50 ms = 10 s.
		for (int i = 0; i < 200 && !reported.contains(expected); i++) Thread.sleep(50);
		assertTrue(reported.toString(), reported.contains(expected));
		while (observer.getState() != Thread.State.TIMED_WAITING) Thread.sleep(50);
		observer.interrupt();
		// Joining keeps two observers from ever running at once over the same storage.
		observer.join();
	}

	@Test
	public void reportsNewChangedAndDeletedFiles() throws Exception {
		File storage = new File(tmp.getRoot(), "fo");
		File dir = tmp.newFolder("docs");
		File file = new File(dir, "garten.txt");
		Files.write(file.toPath(), "Der Garten".getBytes());
		// The folder is added through a separate instance, so the observers below learn of it only
		// through the shared storage.
		new ElbeviaFileObserverImpl(storage.getPath(), application).addPath(dir.getPath(), true);

		observe(storage, "fileObserverFoundFile " + file.getAbsolutePath());
		// Moving the time 10 s ahead makes the change show even where file times are coarse.
		file.setLastModified(file.lastModified() + 10000);
		observe(storage, "fileObserverChangedFile " + file.getAbsolutePath());
		file.delete();
		observe(storage, "fileObserverDeletedFile " + file.getAbsolutePath());
	}

	@Test
	public void skipsADisallowedFile() throws Exception {
		File storage = new File(tmp.getRoot(), "fo");
		File dir = tmp.newFolder("docs");
		File file = new File(dir, "garten.txt");
		File secret = new File(dir, "secret.txt");
		Files.write(file.toPath(), "Der Garten".getBytes());
		Files.write(secret.toPath(), "Geheim".getBytes());
		ElbeviaFileObserverImpl observer = new ElbeviaFileObserverImpl(storage.getPath(), application);
		observer.addPath(dir.getPath(), true);
		// A single file inside an allowed folder can itself be disallowed.
		observer.addPath(secret.getPath(), false);

		observe(storage, "fileObserverFoundFile " + file.getAbsolutePath());
		assertFalse(reported.toString(), reported.contains("fileObserverFoundFile " + secret.getAbsolutePath()));
	}

	/**
	 * The timeout turns a stuck pass into a failure instead of a hang.
	 */
	@Test(timeout = 30000)
	public void goesOnAfterAFileAtALongPath() throws Exception {
		File storage = new File(tmp.getRoot(), "fo");
		File dir = tmp.newFolder("docs");
		// a path of more than 300 characters
		File file = new File(dir, String.join("", Collections.nCopies(200, "b")) + "/" + String.join("", Collections.nCopies(100, "a")) + ".txt");
		file.getParentFile().mkdir();
		Files.write(file.toPath(), "Der Garten".getBytes());
		new ElbeviaFileObserverImpl(storage.getPath(), application).addPath(dir.getPath(), true);

		// A second pass must still report a file added after the long path was handled.
		observe(storage, "fileObserverFoundFile " + file.getAbsolutePath());
		File later = new File(dir, "rose.txt");
		Files.write(later.toPath(), "Die Rose".getBytes());
		observe(storage, "fileObserverFoundFile " + later.getAbsolutePath());
	}

	@Test
	public void closesTheStatementsOfACycle() throws Exception {
		File dir = tmp.newFolder("docs");
		File file = new File(dir, "garten.txt");
		Files.write(file.toPath(), "Der Garten".getBytes());
		ElbeviaFileObserverImpl observer = new ElbeviaFileObserverImpl(new File(tmp.getRoot(), "fo").getPath(), application);
		observer.addPath(dir.getPath(), true);
		// The real connection is wrapped so every statement it hands out is recorded, and every
		// call is passed on to it.
		final Connection conn = observer.conn;
		final List<Statement> statements = new CopyOnWriteArrayList<Statement>();
		observer.conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						Object result = method.invoke(conn, args);
						if (result instanceof Statement) statements.add((Statement) result);
						return result;
					}
				});

		observe(observer, "fileObserverFoundFile " + file.getAbsolutePath());
		// initialize reads two tables, then new, changed and deleted paths take one statement each
		assertEquals(5, statements.size());
		for (Statement statement : statements) assertTrue(statement.isClosed());
	}
}
