/*
 * Keeps two user-edited path sets, allowed and disallowed, in an embedded Derby table and reports
 * each change to an Application. The constructor opens or creates the database and the gui_paths
 * table. open() then builds a modal window with two tabs, fills each tab's list from the table and
 * blocks in the SWT event loop until the window is closed. Each add button writes a row with
 * allowed and isfile flags, appends the path to its list and calls tellFileObserver. Each remove
 * button drops the selected entries from the list, the Application and the table. setApplication
 * must be called before any button is used, since the handlers call the Application.
 */
package de.elbevia.gui;

import de.elbevia.main.Application;
import de.elbevia.main.ApplicationImpl;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class FileObserverDialog extends Dialog {

	private Shell dialogShell;
	/**
	 * Single connection opened in the constructor and shared by the table setup, both list loads
	 * and every button handler; no code here closes it.
	 */
	protected Connection conn;
	private List disallowedList;
	private Button removeDisallowedPathButton;
	private Button addAllowedFileButton;
	private Button removeAllowedPathButton;
	private Button addDisallowedDirButton;
	private Button addDisallowedFileButton;
	private List allowedList;
	private Button addAllowedDirButton;
	private Composite composite2;
	private Composite composite1;
	private CTabItem cTabItem2;
	private CTabItem cTabItem1;
	private CTabFolder cTabFolder1;
	
	/**
	 * Receives the add and remove notifications; it stays null until setApplication is called.
	 */
	private Application appl;
	
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Standalone start with a parent shell, a Derby database named fodialog resolved against the
	 * working directory, and an Application built from settings.ini; open() returns only after the
	 * dialog is closed.
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(display);
			FileObserverDialog inst = new FileObserverDialog(shell, SWT.NULL, "fodialog");
			inst.setApplication(new ApplicationImpl("settings.ini", "Applicationthread"));
			inst.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the Application that the button handlers notify; the result is true in every case.
	 */
	public boolean setApplication(Application appl) {
		this.appl = appl;
		return true;
	}

	/**
	 * Loads the embedded Derby driver, opens the database named by storagefile, and makes sure the
	 * gui_paths table exists. With create=true Derby creates the database if it is absent.
	 * Failures to load the driver or to connect are rethrown as GuiException.
	 */
	public FileObserverDialog(Shell parent, int style, String storagefile) throws GuiException {
		super(parent, style);
		try {
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
		} catch (InstantiationException e) {
			throw new GuiException(e);
		} catch (IllegalAccessException e) {
			throw new GuiException(e);
		} catch (ClassNotFoundException e) {
			throw new GuiException(e);
		}
		try {
			conn = DriverManager.getConnection("jdbc:derby:" + storagefile + ";create=true");
		} catch (SQLException e) {
			throw new GuiException(e);
		}
		
		Statement statement;
		String create_table;
		
		try {
			statement = conn.createStatement();
			// allowed is 1 for the allowed tab and 0 for the disallowed tab; isfile is 1 for a
			// file and 0 for a directory. 32672 is the largest VARCHAR length Derby accepts.
			create_table = "CREATE TABLE gui_paths(path varchar(32672), allowed INT, isfile INT)";
		} catch (SQLException e) {
			logger.error("Problem with creating statement", e);
			throw new GuiException(e);
		}
		try {
			// Once the database persists, later runs find the table already there and CREATE TABLE
			// fails. Any failure here is only logged at debug level, so the constructor goes on.
			statement.execute(create_table);
		} catch (SQLException e) {
			logger.debug("Ignoring exception " + e.getMessage());
		}
		try {
			statement.close();
		} catch (SQLException e) {
			logger.error("Problem with closing statement", e);
			throw new GuiException(e);
		}
	}

	/**
	 * Builds all widgets and then runs the event loop, so the call blocks until the dialog shell
	 * is disposed. An exception while building is printed and ends the method.
	 */
	public void open() {
		try {
			Shell parent = getParent();
			dialogShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
			FormLayout dialogShellLayout = new FormLayout();
			dialogShell.setLayout(dialogShellLayout);
			dialogShell.layout();
			dialogShell.pack();
			// The fixed size set after pack() is what decides the window size of 800 by 600
			// pixels.
			dialogShell.setSize(800, 600);
			{
				cTabFolder1 = new CTabFolder(dialogShell, SWT.NONE);
				FormData cTabFolder1LData = new FormData();
				cTabFolder1LData.width = 561;
				cTabFolder1LData.height = 326;
				// FormAttachment(numerator, denominator, offset) puts an edge at
				// numerator/denominator of the parent plus offset. For example, 0/1000 + 12 is 12
				// px from the left or top, and 1000/1000 - 12 is 12 px from the right or bottom,
				// so the folder fills the shell with a 12 px margin.
				cTabFolder1LData.left = new FormAttachment(0, 1000, 12);
				cTabFolder1LData.top = new FormAttachment(0, 1000, 12);
				cTabFolder1LData.right = new FormAttachment(1000, 1000, -12);
				cTabFolder1LData.bottom = new FormAttachment(1000, 1000, -12);
				cTabFolder1.setLayoutData(cTabFolder1LData);
				{
					cTabItem1 = new CTabItem(cTabFolder1, SWT.NONE);
					cTabItem1.setText("Erlaubte Dateien");
					{
						composite1 = new Composite(cTabFolder1, SWT.NONE);
						FormLayout composite1Layout = new FormLayout();
						composite1.setLayout(composite1Layout);
						cTabItem1.setControl(composite1);
						{
							allowedList = new List(
									composite1, SWT.MULTI | SWT.V_SCROLL);
							FormData allowedListLData = new FormData();
							allowedListLData.width = 355;
							allowedListLData.height = 302;
							allowedListLData.left = new FormAttachment(0, 1000, 12);
							allowedListLData.top = new FormAttachment(0, 1000, 12);
							allowedListLData.bottom = new FormAttachment(1000, 1000, -12);
							// The right offset of -176 leaves room for the button column: a 12 px
							// margin plus the 158 px button width plus a 6 px gap.
							allowedListLData.right = new FormAttachment(1000, 1000, -176);
							allowedList.setLayoutData(allowedListLData);
							// Rows with allowed = 1 are added in the order the query returns them.
							// A failure is printed and leaves the list holding whatever rows were
							// read before it.
							try {
								Statement statement = conn.createStatement();
								String sql_select = "(SELECT path FROM gui_paths WHERE allowed = 1)";
								ResultSet result = statement.executeQuery(sql_select);
								while (result.next()) {
									String path = result.getString("path");
									allowedList.add(path);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						{
							addAllowedFileButton = new Button(composite1, SWT.PUSH | SWT.CENTER);
							addAllowedFileButton.setText("Datei hinzuf\u00fcgen");
							FormData addAllowedFileButtonLData = new FormData();
							addAllowedFileButtonLData.width = 158;
							addAllowedFileButtonLData.height = 29;
							// The three buttons stack at tops 12, 47 and 82: each 29 px button
							// plus a 6 px gap gives the 35 px step.
							addAllowedFileButtonLData.top = new FormAttachment(0, 1000, 12);
							addAllowedFileButtonLData.right = new FormAttachment(1000, 1000, -12);
							addAllowedFileButton.setLayoutData(addAllowedFileButtonLData);
							addAllowedFileButton.addSelectionListener(
								new SelectionAdapter() {
									// Der Button ist gedrueckt worden.
									// Ein FileDialog wird angezeigt, mit dem das User eine Datei auswaehlen kann
									@Override
									public void widgetSelected(SelectionEvent evt) {
										System.out.println("addAllowedFileButton.widgetSelected, event=" + evt);
										FileDialog fd = new FileDialog(dialogShell, SWT.MULTI);
										fd.setText("Wählen");
										String [] filterExt = {"*.txt", "*.doc", "*.pdf", "*.*"};
										fd.setFilterExtensions(filterExt);
										String path;
										String pre_sql_insert = "INSERT INTO gui_paths (allowed,isfile,path) VALUES (1, 1, ?)";
										// open() returns null when the user cancels. With several
										// files chosen it returns only the first one, so the loop
										// uses getFileNames, whose names are relative to
										// getFilterPath.
										if ((path = fd.open()) != null) {
											String[] paths = fd.getFileNames();
											String fpath = fd.getFilterPath();
											// Each chosen file gets its own prepared INSERT; for
											// example, filter path /data with names a.txt and
											// b.pdf yields the rows /data/a.txt and /data/b.pdf.
											for(int i = 0; i<paths.length;i++) {
												// Der Pfad (und der Dateiname identifiziert die Datei)
												path = fpath + "/" + paths[i];
												PreparedStatement statement;
												try {
													statement = prepareStatement(pre_sql_insert);
												} catch (GuiException e1) {
													Logger.getLogger(getClass()).error("Error when creating statement", e1);
													// If preparing the statement fails, the handler
													// returns, so the remaining chosen files are not
													// added.
													return;
												}
												
												try {
													// The list and the Application are updated only
													// after the INSERT succeeds. If it throws, this file
													// is skipped and the loop goes on with the next one.
													statement.setString(1, path);
													statement.execute();
													allowedList.add(path);
													tellFileObserver(path, true);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								});
						}
						{
							addAllowedDirButton = new Button(composite1, SWT.PUSH | SWT.CENTER);
							addAllowedDirButton.setText("Verzeichnis hinzuf\u00fcgen");
							FormData addAllowedDirButtonLData = new FormData();
							addAllowedDirButtonLData.width = 158;
							addAllowedDirButtonLData.height = 29;
							addAllowedDirButtonLData.top = new FormAttachment(0, 1000, 47);
							addAllowedDirButtonLData.right = new FormAttachment(1000, 1000, -12);
							addAllowedDirButton.setLayoutData(addAllowedDirButtonLData);
							addAllowedDirButton.addSelectionListener(
								new SelectionAdapter() {
									// Der Button ist gedrueckt worden.
									@Override
									public void widgetSelected(SelectionEvent evt) {
										DirectoryDialog dd = new DirectoryDialog(dialogShell);
										dd.setText("Wählen");
										String path;
										// DirectoryDialog.open returns null on cancel; a chosen
										// directory is stored with isfile = 0 and reported as
										// allowed.
										if ((path = dd.open()) != null) {
											Logger.getLogger(getClass()).debug("User has chosen path " + path);
											String sql_insert = "INSERT INTO gui_paths (allowed, isfile, path) VALUES (1, 0, ?)";
											PreparedStatement statement;
											try {
												statement = prepareStatement(sql_insert);
											} catch (GuiException e1) {
												Logger.getLogger(getClass()).error("Error when creating statement", e1);
												return;
											}
											try {
												statement.setString(1, path);
												statement.execute();
												allowedList.add(path);
												tellFileObserver(path, true);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
						}
						{
							removeAllowedPathButton = new Button(composite1, SWT.PUSH | SWT.CENTER);
							removeAllowedPathButton.setText("Eintrag entfernen");
							FormData removeAllowedPathButtonLData = new FormData();
							removeAllowedPathButtonLData.width = 158;
							removeAllowedPathButtonLData.height = 30;
							removeAllowedPathButtonLData.top = new FormAttachment(0, 1000, 82);
							removeAllowedPathButtonLData.right = new FormAttachment(1000, 1000, -12);
							removeAllowedPathButton.setLayoutData(removeAllowedPathButtonLData);
							removeAllowedPathButton.addSelectionListener(
								new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent evt) {
										System.out.println("removeAllowedPathButton.widgetSelected, event=" + evt);
										String pre_delete_sql = "DELETE FROM gui_paths WHERE path = ?";
										// An empty selection makes the loop below run zero times.
										int[] selection = allowedList.getSelectionIndices();
										// Von hinten entfernen, damit die uebrigen Indizes gueltig bleiben
										Arrays.sort(selection);
										// Example: selected indices 4, 1, 2 sort to 1, 2, 4 and
										// are removed as 4, then 2, then 1.
										for (int i = selection.length - 1; i >= 0; i--) {
											PreparedStatement statement;
											try {
												statement = prepareStatement(pre_delete_sql);
											} catch (GuiException e1) {
												Logger.getLogger(getClass()).error("Error when creating statement", e1);
												return;
											}
											// The text is read before the item is removed, because
											// it names both the Application entry and the table
											// rows to delete.
											String path = allowedList.getItem(selection[i]);
											allowedList.remove(selection[i]);
											allowedList.redraw();
											appl.removePathFromFileObserver(path);
											try {
												statement.setString(1, path);
												// The DELETE matches on path alone, so every row
												// with this path is removed, whatever its allowed
												// and isfile values.
												statement.execute();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
						}
					}
				}
				{
					cTabItem2 = new CTabItem(cTabFolder1, SWT.NONE);
					cTabItem2.setText("Verbotene Dateien");
					{
						composite2 = new Composite(cTabFolder1, SWT.NONE);
						FormLayout composite2Layout = new FormLayout();
						composite2.setLayout(composite2Layout);
						cTabItem2.setControl(composite2);
						{
							addDisallowedFileButton = new Button(composite2, SWT.PUSH | SWT.CENTER);
							FormData button1LData = new FormData();
							button1LData.width = 158;
							button1LData.height = 29;
							button1LData.top = new FormAttachment(0, 1000, 12);
							button1LData.right = new FormAttachment(1000, 1000, -12);
							addDisallowedFileButton.setLayoutData(button1LData);
							addDisallowedFileButton.setText("Datei hinzuf\u00fcgen");
							addDisallowedFileButton.addSelectionListener(
								new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent evt) {
										System.out.println("addDisallowedFileButton.widgetSelected, event=" + evt);
										FileDialog fd = new FileDialog(dialogShell, SWT.MULTI);
										fd.setText("Wählen");
										String [] filterExt = {"*.txt", "*.doc", "*.pdf", "*.*"};
										fd.setFilterExtensions(filterExt);
										String pre_sql_insert = "INSERT INTO gui_paths (allowed, isfile, path) VALUES (0, 1, ?)";
										String path;
										// Same flow as the allowed file button, but with allowed =
										// 0 and the path joined with the platform File.separator.
										// Results go to disallowedList and are reported with allow
										// set to false.
										if ((path = fd.open()) != null) {
											String fpath = fd.getFilterPath();
											String[] paths = fd.getFileNames();
											for (int i = 0; i < paths.length; i++) {
												path = fpath + File.separator + paths[i];
												PreparedStatement statement;
												try {
													statement = prepareStatement(pre_sql_insert);
												} catch (GuiException e1) {
													Logger.getLogger(getClass()).error("Error when creating statement", e1);
													return;
												}
												try {
													statement.setString(1, path);
													statement.execute();
													disallowedList.add(path);
													tellFileObserver(path, false);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								});
						}
						{
							addDisallowedDirButton = new Button(composite2, SWT.PUSH | SWT.CENTER);
							FormData button2LData = new FormData();
							button2LData.width = 158;
							button2LData.height = 29;
							button2LData.top = new FormAttachment(0, 1000, 47);
							button2LData.right = new FormAttachment(1000, 1000, -12);
							addDisallowedDirButton.setLayoutData(button2LData);
							addDisallowedDirButton.setText("Verzeichnis hinzuf\u00fcgen");
							addDisallowedDirButton.addSelectionListener(
								new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent evt) {
										System.out.println("addDisallowedDirButton.widgetSelected, event=" + evt);
										DirectoryDialog dd = new DirectoryDialog(dialogShell);
										dd.setText("Wählen");
										String path;
										// Same as the allowed directory button except allowed = 0,
										// so the directory lands in disallowedList and the
										// Application gets allow false.
										if ((path = dd.open()) != null) {
											Logger.getLogger(getClass()).debug("User has chosen path " + path);
											String sql_insert = "INSERT INTO gui_paths (allowed, isfile, path) VALUES (0, 0, ?)";
											PreparedStatement statement;
											try {
												statement = prepareStatement(sql_insert);
											} catch (GuiException e1) {
												Logger.getLogger(getClass()).error("Error when creating statement", e1);
												return;
											}
											try {
												statement.setString(1, path);
												statement.execute();
												disallowedList.add(path);
												tellFileObserver(path, false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
						}
						{
							removeDisallowedPathButton = new Button(composite2, SWT.PUSH | SWT.CENTER);
							FormData button3LData = new FormData();
							button3LData.width = 158;
							button3LData.height = 30;
							button3LData.top = new FormAttachment(0, 1000, 82);
							button3LData.right = new FormAttachment(1000, 1000, -12);
							removeDisallowedPathButton.setLayoutData(button3LData);
							removeDisallowedPathButton.setText("Eintrag entfernen");
							removeDisallowedPathButton.addSelectionListener(
								new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent evt) {
										System.out.println("removeDisallowedPathButton.widgetSelected, event="+evt);
										String pre_delete_sql = "DELETE FROM gui_paths WHERE path = ?";
										// Mirrors the allowed remove handler: indices are sorted
										// and removed from highest to lowest, and then the
										// Application and the table are updated for each path.
										int[] selection = disallowedList.getSelectionIndices();
										// Von hinten entfernen, damit die uebrigen Indizes gueltig bleiben
										Arrays.sort(selection);
										for (int i = selection.length - 1; i >= 0; i--) {
											PreparedStatement statement;
											try {
												statement = prepareStatement(pre_delete_sql);
											} catch (GuiException e1) {
												Logger.getLogger(getClass()).error("Problem with creating statement", e1);
												return;
											}
											String path = disallowedList.getItem(selection[i]);
											disallowedList.remove(selection[i]);
											disallowedList.redraw();
											appl.removePathFromFileObserver(path);
											try {
												statement.setString(1, path);
												statement.execute();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
						}
						{
							disallowedList = new List(
									composite2, SWT.MULTI | SWT.V_SCROLL);
							FormData list1LData = new FormData();
							list1LData.width = 355;
							list1LData.height = 302;
							// This list is placed 8 px from the left and 179 px from the right,
							// next to the 158 px button column.
							list1LData.right = new FormAttachment(1000, 1000, -179);
							list1LData.top = new FormAttachment(0, 1000, 12);
							list1LData.left = new FormAttachment(0, 1000, 8);
							list1LData.bottom = new FormAttachment(1000, 1000, -12);
							disallowedList.setLayoutData(list1LData);
							try {
								// DB connection wird nur einmal gemacht und dann laufend offen gehalten
								Statement statement = conn.createStatement();
								// Rows with allowed = 0 fill the disallowed list the same way the
								// allowed list is filled.
								String sql_select = "(SELECT path FROM gui_paths WHERE allowed = 0)";
								ResultSet result = statement.executeQuery(sql_select);
								while (result.next()) {
									String path = result.getString("path");
									disallowedList.add(path);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Index 0 shows the allowed tab first.
				cTabFolder1.setSelection(0);
			}
			// toDisplay converts the point 100,100 in the parent's coordinates to screen
			// coordinates, so the dialog opens offset from the parent's top-left corner.
			dialogShell.setLocation(getParent().toDisplay(100, 100));
			dialogShell.open();
			Display display = dialogShell.getDisplay();
			// readAndDispatch returns false when no event is waiting, and sleep then blocks until
			// the next event arrives, so the loop does not spin.
			while (!dialogShell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards a newly added path and whether it belongs to the allowed set to the Application. It
	 * is called for both lists and returns true in every case.
	 */
	public boolean tellFileObserver(String path, boolean allow) {
		logger.debug("FileObserverDialog.tellFileObserver: Adding new path to " +
				"Application: " + path);
		appl.guiAddedNewFile(path, allow);
		return true;
	}
	
	/**
	 * Creates a plain Statement on the shared connection; an SQLException is logged and rethrown
	 * as GuiException.
	 */
	public Statement getStatement() throws GuiException {
		try {
			return conn.createStatement();
		} catch (SQLException e) {
			logger.error("Error when creating statement", e);
			throw new GuiException(e);
		}
	}

	/**
	 * Each call prepares a new statement on the shared connection for a button handler. A failure
	 * is logged and wrapped in GuiException, which the handlers catch to stop.
	 */
	private PreparedStatement prepareStatement(String sql) throws GuiException {
		try {
			return conn.prepareStatement(sql);
		} catch (SQLException e) {
			logger.error("Error when creating statement", e);
			throw new GuiException(e);
		}
	}
}
