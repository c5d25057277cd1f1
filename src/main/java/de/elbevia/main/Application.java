package de.elbevia.main;

import de.elbevia.fileobserver.FileObserver;
import de.elbevia.gui.ElbeviaGui;
import de.elbevia.p2p.DownloadAnswerMessageImpl;
import de.elbevia.p2p.DownloadRequestMessageImpl;
import de.elbevia.p2p.FileTransferException;
import de.elbevia.p2p.QueryAnswerMessageImpl;
import de.elbevia.p2p.QueryMessageImpl;
import de.elbevia.text.docs.DocumentID;
import de.elbevia.text.neighbours.Neighbour;

import java.util.List;
import java.util.Properties;

/**
 * Represents the main application.
 */
public interface Application extends Runnable {

	/**
	 * Method to pass the Gui to the main application.
	 * 
	 * @param g
	 *            Gui object
	 * @return true if the gui was set, false otherwise
	 */
	public boolean setGui(ElbeviaGui g);

	/**
	 * Checks if the main application is running.
	 * 
	 * @return true if the application is running, false otherwise
	 */
	public boolean isAlive();

	/**
	 * The application main loop.
	 */
	public void run();

	/**
	 * Start the application.
	 */
	public void start();

	/**
	 * Method called by the filewatcher if a new file was detected or a file was
	 * changed.
	 * 
	 * @param path
	 *            the path (filename)
	 */
	public void fileObserverFoundFile(String path);

	/**
	 * Method called by the filewatcher if a file was removed.
	 * 
	 * @param path
	 *            the path (filename)
	 */
	public void fileObserverDeletedFile(String path);

	/**
	 * Method called by the filewatcher if a file was changed.
	 * 
	 * @param path
	 *            the path (filename)
	 */
	public void fileObserverChangedFile(String path);

	/**
	 * Method called by the p2p class if an downloadanswer was received.
	 * 
	 * @param recMessage
	 *            the downloadanswermessage
	 */
	public void downloadAnswerReceived(DownloadAnswerMessageImpl recMessage)
			throws FileTransferException;

	/**
	 * Method called by the p2p class if an downloadrequest was received.
	 * 
	 * @param recMessage
	 *            the downloadrequestmessage
	 */
	public void downloadRequestReceived(DownloadRequestMessageImpl recMessage)
			throws FileTransferException;

	/**
	 * Method called by the p2p class if an query was received.
	 * 
	 * @param recMessage
	 *            the querymessage
	 */
	public void queryReceived(QueryMessageImpl recMessage);

	/**
	 * Method called by the p2p class if an queryanswer was received.
	 * 
	 * @param recMessage
	 *            queryanswermessage
	 */
	public void answerReceived(QueryAnswerMessageImpl recMessage);

	/**
	 * Method to send an query.
	 * 
	 * @param query
	 *            the query
	 */
	@SuppressWarnings("unchecked")
	public List guiNewQuery(String query);

	/**
	 * Method to inform the application that the user manually added a file
	 * 
	 * @param path
	 *            the path of the file
	 * @param scan
	 *            true if the add was a scan
	 */
	public void guiAddedNewFile(String path, boolean scan);
	
	/**
	 * Method to retrieve the fileoberserver
	 */
	public FileObserver getFileObserver();

	/**
	 * Method to remove a path from the file observer
	 */
	public boolean removePathFromFileObserver(String path);

	/**
	 * Retrieve the properties for this application
	 * @return the properties
	 */
	public Properties getProperties();

	/**
	 * Save the properties to main ElbeviaProperties. 
	 * @return true on OK
	 */
	public boolean saveProperties(Properties props);

	/**
	 * @return the neigh
	 */
	public Neighbour getNeigh();

	/**
	 * Saves the application state and stops its running parts.
	 */
	public void saveAndStopThings();

	/**
	 * start, run, isAlive and interrupt have the same signatures as in Thread, so an
	 * implementation that extends Thread gets them without extra code.
	 * ApplicationExceptionHandlerImpl calls saveAndStopThings from an uncaught exception handler
	 * and then calls System.exit(1) right away, so that method has to finish its saving before it
	 * returns.
	 */
	public void interrupt();

	/**
	 * Peer ids are plain ints throughout the p2p package. A PeerImpl built without an explicit id
	 * draws a random int, so the value can be negative.
	 */
	public int getPeerId();

	/**
	 * Downloads the document from the peer that owns it into the download path
	 */
	public void download(DocumentID docID, String storagePath);
}
