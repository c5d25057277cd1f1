/*
 * Shows a modal SWT form for editing four settings held in the Application's Properties: peer
 * name, server IP, server port and local port. setApplication must be called before open, because
 * open reads the properties first to fill each field. open lays out every widget with fixed
 * FormLayout offsets, shows the shell and blocks in an event loop until the shell is disposed. OK
 * goes through save_and_dispose, which writes the non-empty fields back and saves them, while
 * Cancel disposes without saving; either way open then returns.
 */
package de.elbevia.gui;

import de.elbevia.main.Application;
import de.elbevia.main.ApplicationImpl;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfigDialog extends Dialog {

	private Shell dialogShell;
	private CLabel cLabel1;
	private CLabel cLabel3;
	private CLabel cLabel5;
	private Button cancelbutton;
	private Button okandsavebutton;
	private StyledText styledText1;
	private Text localport;
	private Text serverport;
	private Text serverip;
	private CLabel cLabel4;
	private CLabel cLabel2;
	private Text peername;

	/**
	 * Stays null until setApplication is called, and both open and save_and_dispose read it.
	 */
	private Application application;
	
	/**
	* Main method to display this 
	* org.eclipse.swt.widgets.Dialog inside a new Shell.
	*/
	public static void main(String[] args) {
		// Standalone launcher: gives the dialog an ApplicationImpl built from settings.ini so
		// there are properties to show; open blocks until the dialog closes.
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(display);
			ConfigDialog inst = new ConfigDialog(shell, SWT.NULL);
			inst.setApplication(new ApplicationImpl("settings.ini", "Applicationthread"));
			
			inst.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ConfigDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	public void setApplication(Application application) {
		this.application = application;
	}
	
	public void save_and_dispose(){
		// An empty field is skipped, so it keeps the stored value rather than clearing it; for
		// example, emptying the server IP field and pressing OK leaves serverip as it was. Values
		// are stored exactly as typed, with no check that a port is numeric.
		Properties prop = application.getProperties();
		
    	if (!localport.getText().equals("")) prop.setProperty("localport", localport.getText());
    	if (!serverport.getText().equals("")) prop.setProperty("serverport", serverport.getText());
    	if (!serverip.getText().equals("")) prop.setProperty("serverip", serverip.getText());
    	if (!peername.getText().equals("")) prop.setProperty("peername", peername.getText());
    	
    	application.saveProperties(prop); 
    	
    	// Disposing the shell ends the event loop in open, which then returns.
    	dialogShell.dispose();
	}
	public void open() {
		//retrieve properties and set gui elements
    	Properties prop = application.getProperties();
		
		// The properties are read before this try, so a null application escapes as an exception
		// instead of reaching the catch below.
		try {
			Shell parent = getParent();
			// APPLICATION_MODAL blocks input to the application's other shells while this one is
			// open.
			dialogShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
			{
				FormLayout dialogShellLayout = new FormLayout();
				dialogShell.setLayout(dialogShellLayout);
				// The size set last overrides whatever pack computed, fixing the shell at 400 by
				// 300 pixels.
				dialogShell.layout();
				dialogShell.pack();
				dialogShell.setSize(400, 300);
			}
			{
				styledText1 = new StyledText(dialogShell, SWT.WRAP | SWT.NO_BACKGROUND);
				styledText1.setText("Die Änderungen werden erst nach einem Neustart von ElbeVia II übernommen!");
				FormData styledText1LData = new FormData();
				styledText1LData.width = 367;
				styledText1LData.height = 54;
				// FormAttachment(numerator, denominator, offset) places an edge at
				// numerator/denominator of the parent plus offset: (0, 1000, 15) is 15 pixels from
				// the left, and (1000, 1000, -12) is 12 pixels in from the right or bottom.
				styledText1LData.left =  new FormAttachment(0, 1000, 15);
				styledText1LData.right =  new FormAttachment(1000, 1000, -12);
				styledText1LData.bottom =  new FormAttachment(1000, 1000, -12);
				styledText1.setLayoutData(styledText1LData);
			}
			{
				cancelbutton = new Button(dialogShell, SWT.PUSH | SWT.CENTER);
				cancelbutton.setText("Abbrechen");
				FormData cancelbuttonLData = new FormData();
				cancelbuttonLData.width = 81;
				cancelbuttonLData.height = 29;
				cancelbuttonLData.left =  new FormAttachment(0, 1000, 12);
				// Rows are pinned by top offsets 12, 41, 70, 99 and 128, 29 pixels apart, and both
				// buttons share the row at 164; labels start at left 12 and fields at left 133.
				cancelbuttonLData.top =  new FormAttachment(0, 1000, 164);
				cancelbutton.setLayoutData(cancelbuttonLData);
				cancelbutton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						System.out.println("cancelbutton.widgetSelected, event=" + evt);
						// Edits in the fields are discarded.
						dialogShell.dispose();
					}
				});
			}
			{
				okandsavebutton = new Button(dialogShell, SWT.PUSH | SWT.CENTER);
				okandsavebutton.setText("OK");
				FormData okandsavebuttonLData = new FormData();
				okandsavebuttonLData.width = 30;
				okandsavebuttonLData.height = 29;
				okandsavebuttonLData.top =  new FormAttachment(0, 1000, 164);
				okandsavebuttonLData.right =  new FormAttachment(1000, 1000, -12);
				okandsavebutton.setLayoutData(okandsavebuttonLData);
				okandsavebutton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						System.out.println("okandsavebutton.widgetSelected, event=" + evt);
						
						//save settings
				    	save_and_dispose();	
					}
				});
			}
			{
				localport = new Text(dialogShell, SWT.BORDER);
				FormData localportLData = new FormData();
				localportLData.width = 239;
				localportLData.height = 14;
				localportLData.left =  new FormAttachment(0, 1000, 133);
				// Attaching both left and right makes the field stretch with the shell width.
				localportLData.right =  new FormAttachment(1000, 1000, -12);
				localportLData.top =  new FormAttachment(0, 1000, 128);
				localport.setLayoutData(localportLData);
				// Each of the four keys must be present: getProperty returns null for a missing
				// key and SWT's setText rejects null, which ends open in the catch below before
				// the shell is shown.
				localport.setText(prop.getProperty("localport"));
			}
			{
				serverport = new Text(dialogShell, SWT.BORDER);
				FormData serverportLData = new FormData();
				serverportLData.width = 239;
				serverportLData.height = 13;
				serverportLData.left =  new FormAttachment(0, 1000, 133);
				serverportLData.right =  new FormAttachment(1000, 1000, -12);
				serverportLData.top =  new FormAttachment(0, 1000, 99);
				serverport.setLayoutData(serverportLData);
				serverport.setText(prop.getProperty("serverport"));
			}
			{
				serverip = new Text(dialogShell, SWT.BORDER);
				FormData serveripLData = new FormData();
				serveripLData.width = 239;
				serveripLData.height = 14;
				serveripLData.left =  new FormAttachment(0, 1000, 133);
				serveripLData.right =  new FormAttachment(1000, 1000, -12);
				serveripLData.top =  new FormAttachment(0, 1000, 70);
				serverip.setLayoutData(serveripLData);
				serverip.setText(prop.getProperty("serverip"));
			}
			{
				cLabel5 = new CLabel(dialogShell, SWT.NONE);
				cLabel5.setText("Server Port");
				FormData cLabel5LData = new FormData();
				cLabel5LData.width = 78;
				cLabel5LData.height = 23;
				cLabel5LData.left =  new FormAttachment(0, 1000, 12);
				cLabel5LData.top =  new FormAttachment(0, 1000, 99);
				cLabel5.setLayoutData(cLabel5LData);
			}
			{
				cLabel4 = new CLabel(dialogShell, SWT.NONE);
				cLabel4.setText("Lokaler Port");
				FormData cLabel4LData = new FormData();
				cLabel4LData.width = 82;
				cLabel4LData.height = 23;
				cLabel4LData.left =  new FormAttachment(0, 1000, 12);
				cLabel4LData.top =  new FormAttachment(0, 1000, 128);
				cLabel4.setLayoutData(cLabel4LData);
			}
			{
				cLabel3 = new CLabel(dialogShell, SWT.NONE);
				cLabel3.setText("Server IP");
				FormData cLabel3LData = new FormData();
				cLabel3LData.width = 63;
				cLabel3LData.height = 23;
				cLabel3LData.left =  new FormAttachment(0, 1000, 12);
				cLabel3LData.top =  new FormAttachment(0, 1000, 70);
				cLabel3.setLayoutData(cLabel3LData);
			}
			{
				cLabel2 = new CLabel(dialogShell, SWT.NONE);
				cLabel2.setText("Interne Daten");
				FormData cLabel2LData = new FormData();
				cLabel2LData.width = 94;
				cLabel2LData.height = 23;
				cLabel2LData.left =  new FormAttachment(0, 1000, 12);
				cLabel2LData.top =  new FormAttachment(0, 1000, 41);
				cLabel2.setLayoutData(cLabel2LData);
			}
			{
				peername = new Text(dialogShell, SWT.BORDER);
				FormData peernameLData = new FormData();
				peernameLData.width = 239;
				peernameLData.height = 14;
				peernameLData.right =  new FormAttachment(1000, 1000, -12);
				peernameLData.left =  new FormAttachment(0, 1000, 133);
				peernameLData.top =  new FormAttachment(0, 1000, 12);
				peername.setLayoutData(peernameLData);
				peername.setText(prop.getProperty("peername"));
			}
			{
				cLabel1 = new CLabel(dialogShell, SWT.NONE);
				cLabel1.setText("Peer-Name");
				FormData cLabel1LData = new FormData();
				cLabel1LData.width = 78;
				cLabel1LData.height = 23;
				cLabel1LData.left =  new FormAttachment(0, 1000, 12);
				cLabel1LData.top =  new FormAttachment(0, 1000, 12);
				cLabel1.setLayoutData(cLabel1LData);
			}
			
			//Open the dialog
			dialogShell.setLocation(getParent().toDisplay(100, 100));
			// The loop below keeps dispatching events, sleeping when none are queued, until a
			// button or the window trim disposes the shell.
			dialogShell.open();
	        Display display = dialogShell.getDisplay();
			while (!dialogShell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
