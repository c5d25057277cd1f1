/*
 * Drives ElbeviaGui and its dialogs inside a real SWT shell by firing their widgets' listeners
 * directly, then pumps the display until results appear. client writes a settings file with free
 * loopback ports, starts a bootstrap server thread and builds an ApplicationImpl that a test
 * either starts or hands to a dialog. Other tests replace Application with a reflection proxy that
 * answers only the calls they need. After each test, queued events are run, the shell is disposed,
 * a running client is saved and stopped, and the window's log appenders are removed from the root
 * logger.
 */
package de.elbevia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.elbevia.main.Application;
import de.elbevia.main.ApplicationImpl;
import de.elbevia.p2p.ServerImpl;
import de.elbevia.text.description.Description;
import de.elbevia.text.docs.Document;
import de.elbevia.text.docs.DocumentID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The window on a display (Xvfb in CI), driven through its widgets' own listeners. */
public class ElbeviaGuiTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so each test gets its own shell on the thread's
	 * one default display.
	 */
	Display display = Display.getDefault();
	Shell shell = new Shell(display);
	/**
	 * Set by client, so close can stop a client that a test started.
	 */
	ApplicationImpl app;

	@After
	public void close() {
		while (display.readAndDispatch());
		// The empty loop above runs queued events, including asyncExec work, until readAndDispatch
		// reports none are left; only then is the shell disposed.
		shell.dispose();
		// Only a client that is still running is saved and stopped; one that was never started is
		// left alone.
		if (app != null && app.isAlive()) app.saveAndStopThings();
		// the window's log appender would keep the log lines of later tests once its window is gone
		for (Enumeration e = Logger.getRootLogger().getAllAppenders(); e.hasMoreElements();) {
			Object appender = e.nextElement();
			if (appender instanceof GuiLoggingAppender) Logger.getRootLogger().removeAppender((GuiLoggingAppender) appender);
		}
	}

	/** a client in its own folder that shares the folder docs; not started */
	ApplicationImpl client() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "docs").mkdir();
		// Port 0 lets the system choose a free port. Both sockets stay open until the settings are
		// written, so the two ports differ, and are then closed so the server and the client can
		// bind them.
		ServerSocket s = new ServerSocket(0), t = new ServerSocket(0);
		FileWriter w = new FileWriter(new File(dir, "settings.ini"));
		w.write("peername=alt\nserverip=127.0.0.1\nserverport=" + s.getLocalPort() + "\nlocalport=" + t.getLocalPort()
				+ "\nfileobserverfile=" + new File(dir, "fo") + "\nguifile=" + new File(dir, "gui") + "\n");
		w.close();
		// Kept as a final string because the anonymous thread below reads it.
		final String serverPort = String.valueOf(s.getLocalPort());
		s.close();
		t.close();
		// the bootstrap server: a client that cannot reach it stops
		Thread server = new Thread() {
			public void run() {
				ServerImpl.main(new String[] { serverPort });
			}
		};
		// Daemon, because ServerImpl.main is never stopped by the tests and must not keep the JVM
		// running.
		server.setDaemon(true);
		server.start();
		// The window argument is null; a test that needs the window sets it with setGui before
		// start.
		return app = new ApplicationImpl(null, dir.getPath(), new File(dir, "settings.ini").getPath(), "gui-test");
	}

	void await(Callable<Boolean> condition) throws Exception {
		// At most 1500 rounds of 20 ms, about 30 seconds, each running one pending event on this
		// UI thread so listeners and asyncExec work proceed. The final assert fails if the
		// condition never held.
		for (int i = 0; i < 1500 && !condition.call(); i++) {
			display.readAndDispatch();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	static <T> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			// A Text is matched on its own text and any other control is cast to Button, so a
			// non-null text is only meaningful for Text or Button types. With null text, the first
			// control of the type wins.
			if (type.isInstance(c) && (text == null || text.equals(c instanceof Text ? ((Text) c).getText() : ((Button) c).getText())))
				return type.cast(c);
			// The search is depth-first; a match inside a child composite is found twice, once to
			// test it and once to return it, and both walks give the same control.
			if (c instanceof Composite && find((Composite) c, type, text) != null) return find((Composite) c, type, text);
		}
		return null;
	}

	/** types the query into the search field and presses Return; gives the new tab's result list */
	static org.eclipse.swt.widgets.List search(ElbeviaGui gui, String query) {
		Text field = null;
		// The search field is taken as the last single-line Text among the window's direct
		// children.
		for (Control c : gui.getChildren())
			if (c instanceof Text && (c.getStyle() & SWT.SINGLE) != 0) field = (Text) c;
		field.setText(query);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		// A KeyDown event with keyCode CR goes straight to the field's listeners, as if Return
		// were pressed, without a real key event from the system.
		field.notifyListeners(SWT.KeyDown, enter);
		CTabFolder tabs = find(gui, CTabFolder.class, null);
		// The selected tab is taken to be the new query's tab, and the first child of its
		// composite is the result list.
		return (org.eclipse.swt.widgets.List) ((Composite) tabs.getSelection().getControl()).getChildren()[0];
	}

	@Test
	public void aSearchFillsAResultTabWithALocalHit() throws Exception {
		client();
		Files.write(new File(tmp.getRoot(), "docs/rad.txt").toPath(),
				"Das Fahrrad steht im Keller, und der Fahrer fährt mit dem Fahrrad in die Stadt.".getBytes("UTF-8"));
		// The docs folder is handed over with true before start, so the client indexes rad.txt
		// once it runs.
		app.guiAddedNewFile(new File(tmp.getRoot(), "docs").getPath(), true);
		ElbeviaGui gui = new ElbeviaGui(shell, SWT.NULL, app);
		app.setGui(gui);
		// setGui comes before start, so hits reach this window.
		app.start();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The query is sent only after the client has indexed its one file, so a local hit
				// exists.
				return app.getDatabase().getAllOwnDocuments().size() == 1;
			}
		});
		final org.eclipse.swt.widgets.List results = search(gui, "Fahrrad");
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The height check makes sure the list was also laid out with a visible size, not
				// just filled.
				return results.getItemCount() == 1 && results.getItem(0).contains("rad.txt") && results.getSize().y > 0;
			}
		});
	}

	@Test
	public void aDoubleClickOnAResultDownloadsItsDocument() throws Exception {
		final Properties props = new Properties();
		props.setProperty("guifile", new File(tmp.getRoot(), "gui").getPath());
		props.setProperty("downloadpath", "downloads");
		final List<Object[]> downloads = new LinkedList<Object[]>();
		// The proxy gives the props for getProperties, message id 42 for guiNewQuery, and records
		// the arguments of download. It returns null for every other call, which makes the
		// window's other calls harmless.
		Application appl = (Application) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Application.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getProperties")) return props;
						if (method.getName().equals("guiNewQuery")) return Collections.singletonList(42);
						if (method.getName().equals("download")) downloads.add(args);
						return null;
					}
				});
		ElbeviaGui gui = new ElbeviaGui(shell, SWT.NULL, appl);
		final org.eclipse.swt.widgets.List results = search(gui, "rosen");
		DocumentID id = new DocumentID("/home/b/garten.txt", 7, 1L, "hash", "b");
		// The document is delivered for message 42, the id the proxy returned for the query, so it
		// belongs to that query's tab.
		gui.addDoc(42, new Document(id, new Description()));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return results.getItemCount() == 1;
			}
		});
		results.select(0);
		// DefaultSelection is the SWT event for a double click or Return on a list item; it should
		// start a download of the selected row's document.
		results.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(1, downloads.size());
		assertEquals(id, downloads.get(0)[0]);
		// The second download argument is the downloadpath property exactly as set.
		assertEquals("downloads", downloads.get(0)[1]);
	}

	@Test
	public void logLinesAfterTheWindowIsClosedDoNotWait() throws Exception {
		final Properties props = new Properties();
		props.setProperty("guifile", new File(tmp.getRoot(), "gui").getPath());
		final ElbeviaGui gui = new ElbeviaGui(shell, SWT.NULL, (Application) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Application.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getProperties") ? props : null;
					}
				}));
		// The shell is disposed before any logging, so appendLogText runs with the window gone.
		shell.dispose();
		Thread logging = new Thread() {
			public void run() {
				// These calls come from a thread other than the display's, while the test thread
				// sits in join and runs no event loop. All 200 must return within 10 seconds, so
				// no log call may wait for the UI thread.
				for (int i = 0; i < 200; i++) gui.appendLogText("Zeile " + i);
			}
		};
		logging.start();
		logging.join(10000);
		assertFalse(logging.isAlive());
	}

	@Test
	public void theFilesDialogHandsAFolderToTheFileObserver() throws Exception {
		client();
		FileObserverDialog dialog = new FileObserverDialog(shell, SWT.NULL, new File(tmp.getRoot(), "gui").getPath());
		dialog.setApplication(app);
		String folder = new File(tmp.getRoot(), "docs").getPath();
		// The true flag is stored in the allowed column, which reads back as 1.
		dialog.tellFileObserver(folder, true);
		// Opens the file observer's Derby database at the fileobserverfile path that client wrote
		// into the settings.
		ResultSet rs = DriverManager.getConnection("jdbc:derby:" + new File(tmp.getRoot(), "fo"))
				.createStatement().executeQuery("SELECT path, allowed FROM added");
		assertTrue(rs.next());
		assertEquals(folder, rs.getString(1));
		assertEquals(1, rs.getInt(2));
	}

	@Test
	public void theSettingsDialogSavesAChangedPeerName() throws Exception {
		client();
		final ConfigDialog dialog = new ConfigDialog(shell, SWT.NULL);
		dialog.setApplication(app);
		// dialog.open blocks in its own event loop until the dialog closes, so the edit is queued
		// first with asyncExec. It runs inside that loop, takes the newest shell as the dialog's,
		// replaces alt with neu and presses OK.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialogShell = display.getShells()[display.getShells().length - 1];
				find(dialogShell, Text.class, "alt").setText("neu");
				find(dialogShell, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
			}
		});
		dialog.open();
		Properties saved = new Properties();
		// Reading settings.ini after open returns shows that OK wrote the changed peer name to the
		// file.
		saved.load(new FileInputStream(new File(tmp.getRoot(), "settings.ini")));
		assertEquals("neu", saved.getProperty("peername"));
	}
}
