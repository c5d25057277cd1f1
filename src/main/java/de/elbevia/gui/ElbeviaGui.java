/*
 * Builds the SWT main window of the search application: a search field and button that open one
 * result tab per query, a tab folder whose lists fill with documents, and a log text area below a
 * draggable sash. Each query's tab list is stored under every message id the application returns
 * for it, and addDoc later finds that list by id on the UI thread. Log lines pass through a queue:
 * appendLogText produces them, blocking at max entries while the log is shown, and a background
 * thread started in initialize consumes them and hands each one to the UI thread. Closing the
 * shell stops the log flow and tells the application to save and stop.
 */
package de.elbevia.gui;

import de.elbevia.main.Application;
import de.elbevia.main.ApplicationImpl;
import de.elbevia.text.docs.Document;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ElbeviaGui  extends org.eclipse.swt.widgets.Composite implements Runnable, ElbeviaGuiInterface{

	private Menu menu;
	private Button searchButton;
	private MenuItem closeItem;
	private Menu configMenu;
	private MenuItem addFilesItem;
	private MenuItem aboutItem;
	private Menu helpMenu;
	private MenuItem configItem;
	private ConfigDialog configDialog;
	private MenuItem helpItem;
	private CLabel searchLabel;
	private Text searchInput;
	private CTabFolder tabfolder;
	private Application appl;
	/**
	 * Maps each message id from guiNewQuery to its tab's result list, so several ids can share one
	 * list; it is written in newQuery and read in addDoc's runnable on the UI thread.
	 */
	private HashMap<Integer, List> queryMap;
	private MenuItem changeConfigItem;
	private FileObserverDialog foDialog;
	private CTabItem cTabItem1;
	private Text loggerOutputArea;

	private Logger logger;
	private Thread mythread;
	
	/**
	 * Hand-off between appendLogText and run; every size check, add and poll happens while holding
	 * its monitor, which also carries the wait and notify signals.
	 */
	private Queue<String> loglist;
	/**
	 * Capacity of loglist: while the log is shown, producers block once it holds this many lines.
	 */
	private int max;
	/**
	 * Cleared by the shell's dispose listener on the UI thread; volatile so the log thread and
	 * blocked producers see the change.
	 */
	private volatile boolean showlog;
	/**
	 * Set only by showGUI(Application); the no-argument showGUI leaves it unchanged.
	 */
	private static ElbeviaGui instance;
	
	/**
	 * Main method to display this composite class
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs the whole window on the main thread; this call returns only after the shell is
		// disposed.
		showGUI(new ApplicationImpl("settings.ini", "Applicationthread"));
	}
	
	public boolean setApplication(Application application) {
		appl=application;
		return true;
	}

	public static ElbeviaGui getInstance() {
		return instance;
	}
	
	/**
	 * Creates a closable tab, selects it and fills it with a list, then registers that list under
	 * every id returned by guiNewQuery; returns true in every case.
	 */
	public boolean newQuery(String query) {
		
		final CTabItem newtab = new CTabItem(tabfolder,SWT.CLOSE);
		String tabtext = query;
		// Titles keep the first 10 characters, so "distributed systems" becomes "distribute...".
		if(query.length()>10)
			tabtext = query.substring(0,10)+"...";
		newtab.setText(tabtext);
		tabfolder.setSelection(newtab);
		
		Composite composite = new Composite(tabfolder, SWT.NONE);
		FillLayout composite1Layout = new FillLayout(org.eclipse.swt.SWT.HORIZONTAL);
		composite.setLayout(composite1Layout);
		newtab.setControl(composite);
		final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(composite, SWT.NONE);
		composite.layout();
		// a double-click on a result downloads its document
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent evt) {
				// Data is keyed by item text, so two results with the same text both return the
				// document stored last for that text; the file goes to the downloadpath property.
				Document doc = (Document) list.getData(list.getItem(list.getSelectionIndex()));
				appl.download(doc.getID(), appl.getProperties().getProperty("downloadpath"));
			}
		});
		
		// Results are looked up on this UI thread, so they wait until these ids are registered.
		java.util.List<Integer> queryidlist = appl.guiNewQuery(query);
		for (Integer i : queryidlist) {
			queryMap.put(i, list);
		}
		return true;
	}
	
	/**
	 * Creates the shell on the default display, sizes it, and runs the SWT event loop on the
	 * calling thread until the shell is disposed.
	 */
	public static void showGUI(Application application) {
		Display display = Display.getDefault();

		Shell shell = new Shell(display,SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.TITLE);
		ElbeviaGui inst = new ElbeviaGui(shell, SWT.NULL,application);
		// Published before the event loop starts, so other classes can reach this window through
		// getInstance.
		instance = inst;
		Point size = inst.getSize();
		shell.setLayout(new FillLayout());
		shell.layout();
		// A zero size means the composite got none and is packed; otherwise, as after setSize(800,
		// 600), computeTrim adds the border and title bar so the client area stays 800x600.
		if(size.x == 0 && size.y == 0) {
			inst.pack();
            shell.pack();
		} else {
			Rectangle shellBounds = shell.computeTrim(0, 0, size.x, size.y);
            shell.setSize(shellBounds.width, shellBounds.height);
		}
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	
	/**
	 * Same startup without an Application: appl stays null and instance is not set.
	 */
	public static void showGUI() {
		
		Display display = Display.getDefault();

		Shell shell = new Shell(display,SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.TITLE);
		ElbeviaGui inst = new ElbeviaGui(shell, SWT.NULL);
		Point size = inst.getSize();
		shell.setLayout(new FillLayout());
		shell.layout();
		if(size.x == 0 && size.y == 0) {
			inst.pack();
            shell.pack();
		} else {
			Rectangle shellBounds = shell.computeTrim(0, 0, size.x, size.y);
            shell.setSize(shellBounds.width, shellBounds.height);
		}
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Takes one line at a time under the queue's monitor, wakes producers waiting for room,
		// then leaves the Text update to the UI thread, since SWT widgets may only be touched
		// there.
		for (;;) {
			final String text;
			synchronized (loglist) {
				while(loglist.isEmpty()) {
					try {
						loglist.wait();
					} catch (InterruptedException e1) {}
				}
				text=loglist.poll();
				loglist.notifyAll();
			}
			// Once the window is closed the loop ends here, dropping the line just taken rather
			// than writing to a disposed widget.
			if (!showlog)
				return;
			// asyncExec does not wait, so this thread goes straight back to the queue.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					loggerOutputArea.append(text+"\n");
				}
				});
		}
	}

	/**
	 * Appends the document text to the list registered for this id by newQuery, keeping the
	 * document behind the entry. It always returns true, even when no list is registered for the id.
	 */
	public boolean addDoc(final Integer messageId, final Document doc) {
		// The same string is both the visible entry and the key under which the document is
		// stored.
		final String text = doc.toString();
		logger.debug("extracted text to show in list: "+text);
		// The list lookup and the add are handed to the UI thread, where newQuery registers the ids.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				final List list = queryMap.get(messageId);
				// An id that newQuery never registered drops the document without notice.
				if (list == null) return;
				list.add(text);
				list.setData(text, doc);
				// Dispatches at most one further pending event before this runnable ends.
				Display.getDefault().readAndDispatch();
			}
		});
		return true;
	}
	
	private void initLogger() {
		logger = Logger.getLogger(this.getClass());
	}	
	
	public ElbeviaGui(Composite parent, int style) {
		super(parent, style);
		initialize();
	}
	
	public ElbeviaGui(Composite parent, int style, Application application) {
		super(parent, style);
		setApplication(application);
		initialize();
	}

	/**
	 * The GUI, and with it the log appender, is built before the queue exists, so early log lines
	 * land in appendLogText's null catch; the queue and showlog are set before the thread starts,
	 * so run never sees a null queue.
	 */
	public void initialize() {
		//set log4j
		initLogger();
		initGUI();
		
		// prepare data exchange for log
		loglist = new ConcurrentLinkedQueue<String>();
		max = 100;
		// start thread
		mythread = new Thread(this);
		showlog = true;
		mythread.start();
		queryMap = new HashMap<Integer, List>();
	}
	
	private void initGUI() {
		Shell shell = getShell();
		
		// Runs when the window closes by any route; waking waiters lets blocked producers see
		// showlog false and return.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				showlog = false;
				// wakes the log lines waiting for a drain that no longer comes
				synchronized (loglist) {
					loglist.notifyAll();
				}
				logger.info("stop main application now from gui");
				appl.saveAndStopThings();
				mythread = null;
				} 
			});
		// Name of the Shell (window)
		shell.setText("ElbeVia");
		
		// get rootlogger and add the custom logging appender with its own append method
		Logger rootlogger = Logger.getRootLogger();
		rootlogger.addAppender(new GuiLoggingAppender(this));
		
		// The tab folder's bottom and the log area's top are both attached to this sash, so
		// dragging it resizes both.
		final Sash sash = new Sash(this, SWT.BORDER | SWT.SMOOTH);
		FormData data = new FormData();
		data.top = new FormAttachment(50, 0); //50% from top
		data.left = new FormAttachment(0, 0); //0% from left
		data.right = new FormAttachment(100, 0); //100% from left (i.e. on the right-hand side)
		sash.setLayoutData(data);
		
		sash.addSelectionListener(new SelectionAdapter() {
			// Replaces the initial 50% position with an absolute offset, so a drag to y=200 keeps
			// the sash 200 pixels from the top even when the window is resized later.
			public void widgetSelected(SelectionEvent event) {
				//Re-position the sash
				((FormData)sash.getLayoutData()).top = new FormAttachment(0, event.y);
				//Tell the parent to re-layout
				sash.getParent().layout();
				}
			});
		
		// An exception while building widgets is only printed; the window then opens with whatever
		// was built before it.
		try {

			{
				FormLayout thisLayout = new FormLayout();
				this.setLayout(thisLayout);
				this.setSize(800, 600);
				
				{
					loggerOutputArea = new Text(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
					FormData loggerOutputAreaLData = new FormData();
					loggerOutputAreaLData.width = 754;
					loggerOutputAreaLData.height = 260;
					loggerOutputAreaLData.top=new FormAttachment(sash, 5);
					// FormAttachment(0, 1000, 12) means 0/1000 of the parent's width plus 12
					// pixels, and (1000, 1000, -16) the far edge minus 16, so the area spans the
					// width minus 28 pixels.
					loggerOutputAreaLData.left = new FormAttachment(0, 1000, 12);
					loggerOutputAreaLData.right = new FormAttachment(1000, 1000, -16);
					loggerOutputAreaLData.bottom = new FormAttachment(1000, 1000, -9);
					loggerOutputArea.setLayoutData(loggerOutputAreaLData);
				}
				{
					searchButton = new Button(this, SWT.PUSH | SWT.CENTER | SWT.BORDER);
					searchButton.setText("ok");
					FormData searchButtonLData = new FormData();
					searchButtonLData.width = 27;
					searchButtonLData.height = 29;
					searchButtonLData.top = new FormAttachment(0, 1000, 12);
					// Width 27 against the right edge minus 16 puts the button from 43 to 16
					// pixels left of the edge; the search field ends at 49, leaving a 6-pixel gap.
					searchButtonLData.right = new FormAttachment(1000, 1000, -16);
					searchButton.setLayoutData(searchButtonLData);
					searchButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							Logger.getLogger(this.getClass()).debug("event caught: " + evt);
							newQuery(searchInput.getText());
							// Clearing happens only here; pressing Enter in the field starts the
							// same query but keeps the text.
							searchInput.setText("");
						}
					});
				}
				{
					configDialog = new ConfigDialog(this.getShell(),SWT.DIALOG_TRIM);
					configDialog.setApplication(appl);
					
					// Falls back to the name guistoragefile when the guifile property is missing;
					// appl must already be set, or this line throws and the remaining widgets are
					// not built.
					String guifile = appl.getProperties().getProperty("guifile", "guistoragefile");
					foDialog = new FileObserverDialog(this.getShell(),SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,guifile);
					foDialog.setApplication(appl);
				}
				{
					searchLabel = new CLabel(this, SWT.NONE);
					searchLabel.setText("Suche");
					FormData searchLabelLData = new FormData();
					searchLabelLData.width = 46;
					searchLabelLData.height = 29;
					searchLabelLData.left = new FormAttachment(0, 1000, 12);
					searchLabelLData.top = new FormAttachment(0, 1000, 12);
					searchLabel.setLayoutData(searchLabelLData);
				}
				{
					searchInput = new Text(this, SWT.BORDER);
					FormData searchInputLData = new FormData();
					searchInputLData.width = 498;
					searchInputLData.height = 19;
					// Starts at 64 pixels, right after the label that spans 12 to 58.
					searchInputLData.left = new FormAttachment(0, 1000, 64);
					searchInputLData.right = new FormAttachment(1000, 1000, -49);
					searchInputLData.top = new FormAttachment(0, 1000, 12);
					searchInput.setLayoutData(searchInputLData);
					searchInput.addKeyListener(new KeyAdapter() {
						public void keyPressed(KeyEvent evt) {
							Logger.getLogger(this.getClass()).debug("event caught: " + evt);
							// Only Enter starts a query; an empty field is sent as an empty query
							// with an empty tab title.
							if(evt.keyCode==SWT.CR) {
								newQuery(searchInput.getText());
							}
						}
					});
				}
				{
					tabfolder = new CTabFolder(this, SWT.NONE);
					FormData tabfolderLData = new FormData();
					tabfolderLData.width = 768;
					tabfolderLData.height = 228;
					tabfolderLData.left = new FormAttachment(0, 1000, 12);
					tabfolderLData.right = new FormAttachment(1000, 1000, -16);
					// An offset of 53 keeps the tabs below the search row, which ends at 12 + 29 =
					// 41 pixels.
					tabfolderLData.top = new FormAttachment(0, 1000, 53);
					tabfolderLData.bottom = new FormAttachment(sash, 5);
					tabfolder.setLayoutData(tabfolderLData);
					tabfolder.setSelection(0);
				}
				{
					menu = new Menu(this.getShell(), SWT.BAR);
					this.getShell().setMenuBar(menu);
					configItem = new MenuItem(menu, SWT.CASCADE);
					configItem.setText("Einstellungen");
				}
				{
					helpItem = new MenuItem(menu, SWT.CASCADE);
					helpItem.setText("Hilfe");
				}
				{
					configMenu = new Menu(this.getShell(), SWT.DROP_DOWN);
					configItem.setMenu(configMenu);
					{
						addFilesItem = new MenuItem(configMenu, SWT.PUSH);
						addFilesItem.setText("Dateien hinzufügen/entfernen");
						addFilesItem.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								Logger.getLogger(this.getClass()).debug("event caught: " + evt);
								foDialog.open();
							}
						});
					}
					{
						changeConfigItem = new MenuItem(configMenu, SWT.PUSH);
						changeConfigItem.setText("Einstellungen ändern");
						changeConfigItem.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								Logger.getLogger(this.getClass()).debug("event caught: " + evt);
								configDialog.open();
							}
						});
					}
					{
						closeItem = new MenuItem(configMenu, SWT.PUSH);
						closeItem.setText("Schließen");
						closeItem.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								logger.info("Gui will be closed");
								// saveAndStopThings runs here and again in the dispose listener
								// that close() triggers.
								appl.saveAndStopThings();
								getShell().close();
							}
						});
					}
				}
				{
					helpMenu = new Menu(this.getShell(), SWT.DROP_DOWN);
					helpItem.setMenu(helpMenu);
					aboutItem = new MenuItem(helpMenu, SWT.PUSH);
					aboutItem.setText("Über Elbevia");
				}
				this.layout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Callable from any thread; it returns once the line is queued, without waiting for it to be
	 * shown.
	 */
	public void appendLogText(String text) {
			try {
				synchronized (loglist) {
					// Blocks the caller until the consumer drains below max lines; once the window
					// is closed nothing drains, so nothing blocks.
					while(showlog && loglist.size() >= max) {
					try {
						loglist.wait();
					} catch (InterruptedException e2) {}
				}
				// With max at 100 and 100 lines queued, a caller gets here only after run has
				// polled one.
				loglist.add(text);
				// Wakes the log thread if it waits on an empty queue.
				loglist.notifyAll();
			}
			} catch (NullPointerException e) { // loglist is not initialized yet
		}
		
	}

}
