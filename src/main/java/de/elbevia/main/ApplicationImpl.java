package de.elbevia.main;

import de.elbevia.fileobserver.FileObserver;
import de.elbevia.fileobserver.FileObserverException;
import de.elbevia.fileobserver.ElbeviaFileObserverImpl;
import de.elbevia.files2text.FileConverter;
import de.elbevia.files2text.FileConverterImpl;
import de.elbevia.gui.ElbeviaGui;
import de.elbevia.gui.ElbeviaGuiInterface;
import de.elbevia.gui.ElbeviaGuiThreadImpl;
import de.elbevia.p2p.DownloadAnswerMessageImpl;
import de.elbevia.p2p.DownloadRequestMessageImpl;
import de.elbevia.p2p.FileTransferException;
import de.elbevia.p2p.Peer;
import de.elbevia.p2p.PeerConnection;
import de.elbevia.p2p.PeerException;
import de.elbevia.p2p.PeerMessage;
import de.elbevia.p2p.QueryAnswerMessageImpl;
import de.elbevia.p2p.QueryMessageImpl;
import de.elbevia.p2p.ElbeviaGossipServerThreadImpl;
import de.elbevia.p2p.ElbeviaPeerImpl;
import de.elbevia.text.Database;
import de.elbevia.text.TextException;
import de.elbevia.text.description.Description;
import de.elbevia.text.docs.Document;
import de.elbevia.text.docs.DocumentID;
import de.elbevia.text.neighbours.Neighbour;
import de.elbevia.util.FileUtils;
import de.elbevia.util.Pair;
import de.elbevia.util.RealSynchronizedBlockingQueue;
import de.elbevia.util.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Logger;

/**
 * Main class of the System. Starts all parts of Elbevia for running.
 * Offers methods to be accessed by other parts of the application.
 * Decides what to do with requests from other parts, to be sent through different means, for example a search request from the Gui.
 */
public class ApplicationImpl extends Thread implements Application, Serializable {

	protected Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Filled by guiNewQuery, drained by run, so it is used from two threads.
	 */
	protected Queue<Pair<Description, Integer>> localqueue;
	
	/**
	 * Only the constructor taking a gui creates it; run starts it only when present.
	 */
	protected TTSaverThread ttsaver;
	
	
	
	private static final long serialVersionUID = 47110815L;

	protected FileConverter fileconverter;

	protected int peerid;

	protected String peername;

	protected Database tt;

	/**
	 * holds thread in which the gui will run
	 */
	protected ElbeviaGuiThreadImpl guiThread;

	protected ElbeviaGuiInterface gui;

	protected Properties properties;

	protected FileObserver fileobserver;

	/**
	 * performs Host to Peer communication
	 */
	protected Peer peer;

	/**
	 * performs Neighbour to Neighbour communication
	 */
	protected Neighbour neighbour;

	/**
	 * Maps information about shared files to one or more FileID's
	 */
	@SuppressWarnings("unused")
	protected List pathDocIdMapList;
	
	/**
	 * For retrieving document IDs by the path of the documents
	 * We can't calculate the hash in fileObserverDeletedFile, so we save them before.
	 */
	protected HashMap<String, DocumentID> filename2docid;
	
	/**
	 * Reverse of filename2docid. isSharedFile decides downloads from its values alone.
	 */
	protected HashMap<DocumentID, String> docid2filename;


	/**
	 * Performs P2P gossipping with other ElbeVia clients
	 */
	protected ElbeviaGossipServerThreadImpl gossip;

	/**
	 * For storing information about received queries
	 */
	protected HashMap queryMap;
		
	/**
	 * maps queries (key) to their private messageIDs (entry)
	 */
	protected HashMap<Integer,Integer> messageMap;
	
	/**
	 * path to file containing the settings
	 */
	protected String settingsFile;

	/**
	 * Main method for starting ElbeVia with the settings from settings.ini. Starts the application thread.
	 *
	 */
	public static void main(String[] args) {
		Logger mainLogger = Logger.getLogger(ApplicationImpl.class);

		// create the application
		Application application = new ApplicationImpl("settings.ini", "Applicationthread");
		
		// start the threads of the application
		application.start();
		// sleep for 10s to give the application a chance to startup
		mainLogger.debug("going to sleep for 10s");
		// Only the main thread waits; the application thread keeps running after main returns.
		try {
			sleep(10000);
		} catch (Exception e) {
			mainLogger.error("exception caught while sleeping in main()-loop", e);
			return;
		}
		mainLogger.debug("waking up after 10s sleep");
		// just show the profile after 10s
		if(mainLogger.isInfoEnabled()) {
			mainLogger.info(new StringBuilder("my profile after sleeping for 10s: ").append(application.getNeigh()).toString());
		}
		mainLogger.info("reaching end of main(). run() should keep running");
	}

	public Neighbour getNeigh() {
		return this.neighbour;
	}

	public FileObserver getFileObserver() {
		return this.fileobserver;
	}

	/**
	 * Overwrites the whole settings file with the given properties; any failure gives false.
	 */
	public boolean saveProperties(Properties properties) {
		try {
			FileOutputStream fos = new FileOutputStream(new File(this.settingsFile));
			properties.store(fos, "");
			fos.close();
			return true;
		} catch(Exception e) {
			this.logger.error(new StringBuilder("exception caught while saving properties to file ").append(this.settingsFile).toString(), e);
			return false;
		}
	}

	public PeerConnection getPeerConnection(int peerid) {
		return this.peer.getConnection(peerid);
	}

	public boolean removePathFromFileObserver(String path) {
		this.fileobserver.removePath(path);
		return true;
	}

	public ApplicationImpl(
			ElbeviaGuiInterface gui,
			String homedir,
			String settingsfile,
			String name) {
		super(name);
		this.logger.debug("initialize application instance");
		this.localqueue = new RealSynchronizedBlockingQueue<Pair<Description, Integer>>(100);
		this.settingsFile = settingsfile;
		try {
			this.properties = new Properties();
			InputStream is = new BufferedInputStream(new FileInputStream(settingsfile));
			this.properties.load(is);
		} catch(IOException ioe) {
			this.logger
			.error(
					"exception caught while loading properties",
					ioe);
		}
		
		this.peername = this.properties.getProperty("peername", "default");
		String fostorage = this.properties.getProperty("fileobserverfile", "fileobserver_storage");
		String serverip = this.properties.getProperty("serverip", "192.168.0.1");
		// A non-numeric value throws NumberFormatException out of the constructor. If the settings
		// file cannot be read, every value below falls back to its default.
		int serverport =
			(new Integer(this.properties.getProperty("serverport", "5543")))
			.intValue();
		int localport =
			(new Integer(this.properties.getProperty("localport", "5433")))
			.intValue();
		int temp_peerid =
			(new Integer(this.properties.getProperty("peerid", "0")))
			.intValue();

		// now create the instances
		try {
			// use properties and fill in all the important values
		    System.out.println("create instance of fileobserverimpl");
			this.logger.debug("Create instance of FileObserverImpl");
			this.fileobserver = new ElbeviaFileObserverImpl(fostorage, this);
		} catch(FileObserverException foe) {
		    System.out.println("fileobserverexception caught, shutting down");
		    foe.printStackTrace();
			this.logger.error(
					"FileObserverException caught, shutting down",
					foe);
			this.logger.info("An unhandable error ocurred, so ElbeVia is shut down!");
			System.out.println("an unhandable error ocurred, so elbevia is shut down");
			this.saveAndStopThings();
			return;
		}

		this.fileconverter = new FileConverterImpl();

		/*
		 * there are two possiblilties: 
		 *  - the peerid is not known, so the user must connect to the server to get a unique id. 
		 *  - the peerid is known, so just startup the system
		 */

		if(temp_peerid == 0) {
			this.peer = new ElbeviaPeerImpl(serverip, serverport, this);
			this.peerid = this.peer.getPeerID();
			// if the peerid was 0, there is no id in the properties file --> save the new one
			this.properties.setProperty("peerid", new StringBuilder().append(this.peerid).toString());
			// save the new id to the properties file
			this.saveProperties(this.properties);
		} else {
			this.peer = new ElbeviaPeerImpl(serverip, serverport, temp_peerid, this);
			this.peerid = this.peer.getPeerID();
		}
		
		this.peer.setUncaughtExceptionHandler(new ApplicationExceptionHandlerImpl(this));
		
		// set port for peer-to-peer communication
		this.peer.setPeerPort(localport);

		// set user specific gui or new gui to display search results
		this.gui = gui;
		
		// startup database and content manager
		this.tt = new Database(homedir);

		// thread for saving the timetable
		this.ttsaver = new TTSaverThread(this.tt);
		
		// create neighbour instance for this peer with the newest profile from timetable
		this.neighbour = new Neighbour(this.peer.getPeerID(), this.tt.getMyProfile());
		
		this.logger.debug(new StringBuilder("my profile after startup: ").append(this.tt.getMyProfile().toString()).toString());

		// initialize the hashmap for the gui-/filesearch
		this.filename2docid = new HashMap<String, DocumentID>();
		this.docid2filename = new HashMap<DocumentID, String>();
		// Needs the database and both maps created above.
		this.mapOwnDocuments();

		// initialize the messagemap to store the query ids
		this.messageMap = new HashMap<Integer,Integer>();

		// initialize gossiping server
		this.gossip = new ElbeviaGossipServerThreadImpl(this);

		this.logger.debug("initialization of application done successful");
	}

	
	/**
	 * Same startup as the other constructor, but reads the "gui" property (default "yes"), uses
	 * Database() and creates no table saver, so run skips it.
	 */
	public ApplicationImpl(
			String settingsfile,
			String name) {
		super(name);
		this.logger.debug("initialize application instance");
		this.settingsFile = settingsfile;
		this.localqueue = new RealSynchronizedBlockingQueue<Pair<Description, Integer>>(100);
		try {
			this.properties = new Properties();
			InputStream is = new BufferedInputStream(new FileInputStream(settingsfile));
			this.properties.load(is);
		} catch(Exception e) {
			this.logger
			.error(
					"exception caught while loading properties",
					e);
		}
		Boolean withgui = false;
		if(this.properties.getProperty("gui", "yes").equals("yes")) {
			this.logger.debug("starting with gui");
			withgui = true;
		} else {
			this.logger.debug("starting without gui");
			withgui = false;
		}
		this.peername = this.properties.getProperty("peername", "default");
		String fostorage = this.properties.getProperty("fileobserverfile", "fileobserver_storage");
		String serverip = this.properties.getProperty("serverip", "192.168.0.1");
		int serverport =
			(new Integer(this.properties.getProperty("serverport", "5543")))
			.intValue();
		int localport = 
			(new Integer(this.properties.getProperty("localport", "5433")))
			.intValue();
		int temp_peerid =
			(new Integer(this.properties.getProperty("peerid", "0")))
			.intValue();

		// now create the instances
		try {
			// use properties and fill in all the important values
			this.fileobserver = new ElbeviaFileObserverImpl(fostorage, this);
		} catch(FileObserverException foe) {
			this.logger.error(
					"FileObserverException caught, shutting down",
					foe);
			this.logger.info("An unhandable error ocurred, so ElbeVia is shut down!");
			this.saveAndStopThings();
			return;
		}

		this.fileconverter = new FileConverterImpl();

		/*
		 * there are two possiblilties: 
		 *  - the peerid is not known, so the user must connect to the server to get a unique id. 
		 *  - the peerid is known, so just startup the system
		 */

		if(temp_peerid == 0) {
			this.peer = new ElbeviaPeerImpl(serverip, serverport, this);
			this.peerid = this.peer.getPeerID();
			// if the peerid was 0, there is no id in the properties file --> save the new one
			this.properties.setProperty("peerid", new StringBuilder().append(peerid).toString());
			// save the new id to the properties file
			this.saveProperties(this.properties);
		} else {
			this.peer = new ElbeviaPeerImpl(serverip, serverport, temp_peerid, this);
			this.peerid = this.peer.getPeerID();
		}
		
		this.peer.setUncaughtExceptionHandler(new ApplicationExceptionHandlerImpl(this));

		// set port for peer-to-peer communication
		this.peer.setPeerPort(localport);

		if(withgui) {
			// set user specific gui or new gui to display search results
			guiThread = new ElbeviaGuiThreadImpl(this);
			gui = guiThread.getGui();
		} else {
			this.guiThread = null;
			// read the files that can be used for the fileobserver from
			// a configured file
			String filename = this.properties.getProperty("allowedfileslist", "./freigaben.txt");
			try {
				BufferedReader in = new BufferedReader(new FileReader(filename));
				String s;
				while((s = in.readLine()) != null) {
					this.guiAddedNewFile(s.trim(), true);
				}
				in.close();
			} catch(IOException ioe) {
				this.logger.error(
						new StringBuilder("exception caught while reading ").append(filename).toString(),
						ioe);
				this.logger.warn("There were no files added!");
			}
		}

		// startup database and content manager
		this.tt = new Database();
		// create the neighbour instance with the profile loaded from database 
		this.neighbour = new Neighbour(this.peer.getPeerID(), this.tt.getMyProfile());
		this.logger.debug(new StringBuilder("my profile after startup: ").append(this.tt.getMyProfile().toString()).toString());

		// initialize the hashmap for the gui-/filesearch
		this.filename2docid = new HashMap<String, DocumentID>();
		this.docid2filename = new HashMap<DocumentID, String>();
		this.mapOwnDocuments();

		// initialize the messagemap to store the query ids
		this.messageMap = new HashMap<Integer,Integer>();

		// initialize gossiping server
		this.gossip = new ElbeviaGossipServerThreadImpl(this);

		this.logger.debug("initialization of application done successful");
	}

	public boolean setGui(ElbeviaGui gui) {
		this.gui = gui;
		return true;
	}

	/**
	 * Returns the individual identification number of the peer
	 * @return The unique individual id of the local peer
	 */
	public int getPeerId() {
		return peerid;
	}

	/**
	 * Returns a reference to the local data base of document- or neighbour-information 
	 * @return The documents parts of the local database
	 */
	public Database getDatabase() {
		return tt;
	}

	/**
	 * Returns a reference to the local properties of the application
	 * @return The local properties of the application.
	 */
	public Properties getProperties() {
		return this.properties;
	}

	public Peer getPeer() {
		return this.peer;
	}

	public Neighbour getNeighbour() {
		return this.neighbour;
	}

	/**
	 * Starts the peer, the file observer, gossiping and, when present, the table saver, then
	 * either starts the gui thread or, with neither gui thread nor gui, waits on the console. With
	 * a gui passed to the first constructor neither branch runs and the method goes straight to
	 * the local search loop.
	 */
	public void run() {
		this.logger.debug("entering run()-method of application");
		// if the guithread is not null then there exists a seperate thread
		// for the gui. if there is no gui at all, wait on the console until
		// the user wants to exit the application

		this.logger.info("starting peer");
		this.peer.start();
		this.logger.info("starting fileobserver");
		System.out.println("starting fileobserver");
		this.fileobserver.start();
		this.logger.info("starting gossiping");
		this.gossip.start();
		
		if (this.ttsaver != null)
			this.ttsaver.start();
		
		
		if(this.guiThread != null) {
			this.logger.debug("starting gui");
			// startup gui in seperate thread after all instances are made
			this.guiThread.start();
		} else if(this.gui == null) {
			// The start value only has to be non-empty. If readLine fails, input keeps its last
			// value and the prompt repeats; an empty line or end of input (null) ends the wait.
			String input = "n";
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			do {
				System.out.println("Zum Beenden RETURN druecken.");
				try {
					input = br.readLine();
				} catch(IOException ioe) {
					this.logger.error("exception caught while waiting for user input", ioe);
				}
			} while (input != null && !input.equals(""));
			this.logger.info("user wants to exit the application. stopping peer.");
			this.logger.debug(new StringBuilder("peer profile before profile save and shutdown: ").append(this.tt.getMyProfile().toString()).toString());
			// saveAndStopThings interrupts this very thread, so the loop below returns at its
			// first sleep or right after its next search.
			this.saveAndStopThings();
			this.logger.debug("save and stop thing done");
		}
		this.logger.debug("waiting for startup of the peer and file observer instance...");
	
		this.logger.info("reached  end of run()-method, waiting for local searches");

		// Local searches from guiNewQuery run here, one at a time, in this thread. An empty queue
		// is polled again after 1s. An interrupt during the sleep ends the loop at once; after a
		// search the interrupt flag is checked instead.
		while(true) {
			if (!this.localqueue.isEmpty())  {
				Pair<Description, Integer> p = this.localqueue.poll();
				this.doLocalSearch(p.getFirst(), p.getSecond());
				if (this.isInterrupted())
					return;
			}
			else 
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
		}
		
	}

	/**
	 * Adds new file with given path to timetable
	 * @param path Path/filename of the file found by fileobserver
	 */
	public void fileObserverFoundFile(String path) {
		this.logger.debug(new StringBuilder("Adding new file to TT: ").append(path).toString());
		File file = new File(path);
		String content = this.fileconverter.convertFile(file);
		if(content == null || content.equals("")) return;
		if (logger.isDebugEnabled())
			this.logger.debug(
					new StringBuilder()
					.append("found file ")
					.append(path)
					.append(" with content ")
					.append(Strings.shortString(content, 200))
					.toString());
			
		String hash = FileUtils.getDigest(file);
		DocumentID docid = new DocumentID(
				file.getAbsolutePath(),
				this.peerid,
				file.lastModified(),
				hash,
				this.peername);
		boolean flag;
		try {
			flag = this.tt.add(docid, content);
		} catch(RuntimeException re) {
			// a text whose language cannot be determined is not added, and the observer goes on
			this.logger.warn(new StringBuilder("file ").append(path).append(" is not added").toString(), re);
			return;
		}
		if (logger.isInfoEnabled())
			this.logger.info(
				new StringBuilder()
				.append("added file ")
				.append(file.getAbsolutePath())
				.append(" to tt with return value ")
				.append(flag)
				.toString());
		if(flag == false) {
			this.logger.debug("adding document to tt was false!");
			this.logger.debug("new profile for gossiping is:");
			System.out.println(this.tt.getMyProfile().toString());
		}
		// add document ID to hashmap
		this.filename2docid.put(path, docid);
		this.docid2filename.put(docid, path);
	}

	/**
	 * Maps the path of each document the loaded database holds to its id and back.
	 */
	private void mapOwnDocuments() {
		for(Document doc : this.tt.getAllOwnDocuments()) {
			this.filename2docid.put(doc.getID().getFileName(), doc.getID());
			this.docid2filename.put(doc.getID(), doc.getID().getFileName());
		}
	}

	/**
	 * Called whenever a known document has changed.
	 * This method removes the document from the database, then adds the new document as fresh document. 
	 * @param path 
	 */
	public void fileObserverChangedFile(String path) {
		// Removes the old document first, then adds the file as new; without a known id it is just
		// added.
		DocumentID docid = this.filename2docid.get(path);
		if(docid != null) this.tt.removeDocument(docid);
		this.fileObserverFoundFile(path);
	}

	/**
	 * Called by the file observer after it has found a deleted file
	 * @param path
	 */
	public void fileObserverDeletedFile(String path) {
		// Scans the reverse map so every id pointing at the path is dropped, not just the one from
		// filename2docid; iter.remove avoids a ConcurrentModificationException.
		DocumentID docid = this.filename2docid.remove(path);
		if(docid != null) this.tt.removeDocument(docid);
		// remove path from hashmaps
		for(Iterator<DocumentID> iter = this.docid2filename.keySet().iterator(); iter.hasNext();) {
			DocumentID olddocid = iter.next();
			String oldpath = this.docid2filename.get(olddocid);
			if(oldpath.equals(path)) {
				iter.remove();
			}
		}

	}

	/**
	 * Called in case that the gui has been used to add new files to be observed.
	 */
	public void guiAddedNewFile(String path, boolean allow) {
		System.out.println(new StringBuilder("new path from gui: ").append(path).append(", ").append(allow).toString());
		this.logger.debug(new StringBuilder("New path from gui: ").append(path).append(", ").append(allow).toString());
		this.fileobserver.addPath(path, allow);
	}

	/**
	 * Called by the gui to start a new search in the whole P2P network
	 * @param queryS Search query
	 */
	public List guiNewQuery(String queryS) {
		this.logger.debug(new StringBuilder("New query from gui: ").append(queryS).toString());
		int queryH = queryS.hashCode();

		
		// Splits on single spaces, each lowercased term weighted 1.0; a repeated word is stored
		// once. Example: "Java  Threads" gives "java", "" and "threads", since two spaces leave an
		// empty term.
		String[] splitted = queryS.split(" ");
		Description queryD = new Description();
		
		for(int i = 0; i < splitted.length; i++) {
			queryD.put(splitted[i].toLowerCase(), 1.0);
		}

		Map neighswithttl;
		try{
			neighswithttl = this.tt.forward(queryD, this.tt.getMaxTTL());
		}catch (RuntimeException e){
			this.logger.error("Exception caught, stop guiNewQuery()",e);
			return new LinkedList();
		}
		

		Set neighs = neighswithttl.keySet();
		Iterator it = neighs.iterator();
		Neighbour neigh;
		Integer ttl;
		Peer localPeer = this.peer;
		QueryMessageImpl qm;
		PeerConnection pc;
		
		//stores the id of each message, that this client creates for querying others
		//The gui must note :-) this id, to prevent working with answers it has received for other queries
		List messageids = new LinkedList(); 
		this.logger.debug(new StringBuilder("Start sending query messages with query: ").append(queryS).append(", receiver: ").append(neighs).toString());
		while(it.hasNext()) {
			neigh = (Neighbour) it.next();
			ttl = (Integer) neighswithttl.get(neigh);
			pc = this.peer.getConnection(neigh.getID());
			qm = new QueryMessageImpl(localPeer.getPeerID(), pc.getPeerId());
			messageids.add(new Integer(qm.getId()));
			// Keyed by the hash of the query string, so only the id of the last message sent for a
			// query stays; the same text typed twice shares one key.
			this.messageMap.put(queryH,qm.getId());//remember the id of the message sent for this query
			qm.setDescription(queryD);
			qm.addHop(this.neighbour);
			qm.setTTL(ttl.intValue());
			qm.setSenderPort(this.peer.getPeerPort());
			try {
				this.peer.sendPeerMessage(qm);
				this.logger.debug(new StringBuilder("QueryMessage successfully sent, receiver: ").append(qm.getReceiverID()).append(", id of message: ").append(qm.getId()).toString());
			} catch(PeerException pe) {
				this.logger.error("could not send query from gui", pe);
			}
			
		}
		this.logger.debug("Stop sending query messages");
	    
		// list the local results for debugging
		if (this.logger.isDebugEnabled()) {
			// Runs the search a second time only for the debug listing; the results the gui gets
			// come from doLocalSearch.
			SortedSet<Document> docs = this.tt.search(queryD);
			this.logger.debug(
					new StringBuilder()
					.append("+begin listing of documents for given query ")
					.append(queryS)
					.toString());
			for(Document doc : docs) {
				this.logger.debug(new StringBuilder().append("|").append(doc).toString());
			}
			this.logger.debug("+end of listing");
		}
		
		// An arbitrary int of any sign; local results are delivered to the gui under this id.
		int queryid = new Random().nextInt();
		
		
		messageids.add(new Integer(queryid));
		
		// put query into local queue to perform the local search
		this.localqueue.add(new Pair<Description, Integer>(queryD, new Integer(queryid)));
		return messageids;
	}
	
	protected void doLocalSearch(Description queryD, int queryid) {
		SortedSet<Document> docs = this.tt.search(queryD);
		for(Document doc : docs) {
			// check if gui was crated
			if (gui == null) {
				this.gui = this.guiThread.getGui();
			}
			this.logger.debug("adding doc to gui");
			this.gui.addDoc(queryid,doc);
		}
	}

	/**
	 * Sends download request to peer, who owns the requested file. 
	 */
	public void download(DocumentID docID, String storagePath) {
		logger.info("Neuer Download wurde angesto\u00dfen");
		logger.info(docID + " soll nach " + storagePath + " gespeichert werden.");
		// get sender and receiver id from documentid and the application data
		int senderID = this.peerid;
		int receiverID = docID.getPeerID();
		
		PeerMessage downloadmsg = new DownloadRequestMessageImpl(senderID, receiverID, docID);
		// the owner answers and sends the file on the connection that carried the request
		PeerConnection conn = this.peer.getConnection(receiverID);
		try {
			Socket socket = new Socket(conn.getIP(), conn.getPort());
			ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
			oos.writeObject(downloadmsg);
			oos.flush();
			DownloadAnswerMessageImpl answer = (DownloadAnswerMessageImpl) new ObjectInputStream(socket.getInputStream()).readObject();
			answer.setSocket(socket);
			try {
				this.downloadAnswerReceived(answer);
			} finally {
				socket.close();
			}
		} catch(Exception e) {
			this.logger.error(new StringBuilder("download of ").append(docID.getFileName()).append(" failed").toString(), e);
		}
	}
	
	public void downloadAnswerReceived(DownloadAnswerMessageImpl message) throws FileTransferException {
		// get the socket from the message
		Socket inSocket = message.getSocket();
		this.logger.debug(new StringBuilder("DownloadAnswerMessageImpl received with status: ").append(message.status).toString());
		String targetPath = (String) this.getProperties().get("downloadpath");
		targetPath = (targetPath == null ? "./" : targetPath);
		// The result is not checked; if the directory cannot be made, creating the file fails
		// later with a FileTransferException.
		new File(targetPath).mkdirs();
		File downloadedFile = new File(
				new StringBuilder()
				.append(targetPath)
				.append("/")
				.append(new File(message.docID.getFileName()).getName())
				.toString());
		// Only FILESTREAMFOLLOWS reads data; every other status, known or not, ends in a
		// FileTransferException carrying the sender's payload where there is one.
		if (message.status == DownloadAnswerMessageImpl.STATUS.FILESTREAMFOLLOWS) {
			// try to download the file
			this.logger.debug(
					new StringBuilder("try to download file '")
					.append(downloadedFile.getAbsolutePath())
					.append("'")
					.toString());
			this.receiveFileFromSocket(inSocket, downloadedFile, DownloadAnswerMessageImpl.STATUS.BLOCKSIZE);
			this.logger.info(
					new StringBuilder("file '")
					.append(downloadedFile.getAbsolutePath())
					.append("' received successfully")
					.toString());
		} else if (message.status == DownloadAnswerMessageImpl.STATUS.FILEMOVED) {
			throw new FileTransferException(
					new StringBuilder()
					.append("file moved permanently to unknown location on remote peer. cannot transfer file. sender says: ")
					.append(message.payload)
					.toString()
			);
		} else if (message.status == DownloadAnswerMessageImpl.STATUS.ERROR) {
			throw new FileTransferException(
					new StringBuilder()
					.append("an error occured on the remote peer! cannot receive the requested file because of a failure in the other side's peer software! sender says: ")
					.append(message.payload)
					.toString()
			);
		} else {
			throw new FileTransferException(
					"unknown error occured! received a unknown download message status. this is probably a local bug or the remote peer uses a client software which is incompatible."
			);
		}
	}
	
	/**
	 * Copies everything from the socket into the file until end of stream, blocksize bytes at a
	 * time. Rejects a blocksize below 1, a null file or socket, a target that is a directory or
	 * not writable, and a closed or unconnected socket, all before the file is touched. An
	 * existing file is truncated by the output stream.
	 */
	private void receiveFileFromSocket(Socket inSocket, File file, int blocksize) throws FileTransferException {
		// some tests for the parameters
		if(blocksize < 1) {
			throw new FileTransferException(
					new StringBuilder()
					.append("given blocksize ")
					.append(blocksize)
					.append(" is too small")
					.toString()
			);
		}
		if(file == null) {
			throw new NullPointerException("given parameter 'file' cannot be null!");
		}
		if(inSocket == null) {
			throw new NullPointerException("given parameter 'inSocket' cannot be null!");
		}
		// test if file cant be written
		if(file.exists() && file.isDirectory()) {
			throw new FileTransferException(
					new StringBuilder()
					.append("file '")
					.append(file.getAbsolutePath())
					.append("' exists and is a directory! cannot overwrite!")
					.toString()
			);
		}
		if(file.exists() && !(file.canWrite())) {
			throw new FileTransferException(
					new StringBuilder()
					.append("file '")
					.append(file.getAbsolutePath())
					.append("' exists, but is not writeable! cannot overwrite!")
					.toString()
			);
		}
		// if the socket is closed or not connected skip the transfer
		if(inSocket.isClosed() || !inSocket.isConnected()) {
			throw new FileTransferException(
					"socket is closed. cannot start the file transfer from remote host!"
			);
		}
		InputStream inStream;
		try {
			inStream = inSocket.getInputStream();
		} catch(IOException ioe) {
			this.logger.error(
					"cannot get an inputstream object from given socket",
					ioe
			);
			throw new FileTransferException(
					ioe
			);
		}
		// create file if it doesnt exist
		if(!(file.exists())) {
			try {
				file.createNewFile();
			} catch(IOException ioe) {
				this.logger.error(
						new StringBuilder()
						.append("cannot create new file '")
						.append(file.getAbsolutePath())
						.append("' for downloading! check parent dir (existence and permissions)")
						.toString(),
						ioe
				);
				throw new FileTransferException(
						ioe
				);
			}
		}
		byte[] buffer = new byte[blocksize];
		OutputStream outStream;
		try {
			outStream = new BufferedOutputStream(new FileOutputStream(file));
		} catch(FileNotFoundException fnfe) {
			// file cant be found --> exception ;)
			throw new FileTransferException(
					fnfe
			);
		}
		
		this.logger.debug(
				"starting file transfer. reading file data from socket"
		);
		// transfer data to the file
		try {
			int read;
			while((read = inStream.read(buffer)) != -1) {
				// after reading with the inputstream write to the fileoutputstream
				outStream.write(buffer, 0, read);
			}
		} catch(IOException ioe) {
			this.logger.error(
					new StringBuilder()
					.append("cannot write data to file while downloading '")
					.append(file.getAbsolutePath())
					.append("'")
					.toString(),
					ioe
			);
			throw new FileTransferException(
					ioe
			);
		}
		
		try {
			outStream.close();
		} catch(IOException ioe) {
			this.logger.error(
					new StringBuilder()
					.append("error while closing file '")
					.append(file.getAbsolutePath())
					.append("'")
					.toString(),
					ioe
			);
			throw new FileTransferException(
					ioe
			);
		}
		
	}

	/**
	 * Answers a download request on the socket that carried it: first an answer object, then, only
	 * for FILESTREAMFOLLOWS, the raw file bytes.
	 */
	public void downloadRequestReceived(DownloadRequestMessageImpl message) throws FileTransferException {
		// get the socket from the message
		Socket outSocket = message.getSocket();

		// if the socket is closed or not connected skip the transfer
		if(outSocket.isClosed() || !outSocket.isConnected()) {
			// we cant return the exception because the socket could be broken
			throw new FileTransferException(
					new StringBuilder()
					.append("socket is not ready (closed or not connected) to send file to remote peer ")
					.append(message.getReceiverID())
					.toString());
		}

		// parse the docid that the downloadmessageimpl contained
		DocumentID requestedDoc = message.docID;

		// open the file
		File requestedFile = new File(requestedDoc.getFileName());
		
		// check whether the file is valid and can be read
		DownloadAnswerMessageImpl answer;
		// The share check comes first, so a path that is not shared gets ERROR whether or not it
		// exists. Missing files get FILEMOVED; directories, unreadable and hidden files get ERROR.
		if(!this.isSharedFile(requestedFile)) {
			answer = new DownloadAnswerMessageImpl(
					this.getPeer().getPeerID(), 
					message.getSenderID(), 
					requestedDoc, 
					DownloadAnswerMessageImpl.STATUS.ERROR
			);
			answer.payload = "file is not shared!";
		} else if(!requestedFile.exists()) {
			answer = new DownloadAnswerMessageImpl(
					this.getPeer().getPeerID(), 
					message.getSenderID(), 
					requestedDoc, 
					DownloadAnswerMessageImpl.STATUS.FILEMOVED
			);
			answer.payload = "file doesn't exist (anymore)";
		} else if(requestedFile.isDirectory()) {
			answer = new DownloadAnswerMessageImpl(
					this.getPeer().getPeerID(), 
					message.getSenderID(), 
					requestedDoc, 
					DownloadAnswerMessageImpl.STATUS.ERROR
			);
			answer.payload = "file is a directory!";
		} else if(!(requestedFile.canRead())) {
			answer = new DownloadAnswerMessageImpl(
					this.getPeer().getPeerID(), 
					message.getSenderID(), 
					requestedDoc, 
					DownloadAnswerMessageImpl.STATUS.ERROR
			);
			answer.payload = "cannot read file!";
		} else if(requestedFile.isHidden()) {
			answer = new DownloadAnswerMessageImpl(
					this.getPeer().getPeerID(), 
					message.getSenderID(), 
					requestedDoc, 
					DownloadAnswerMessageImpl.STATUS.ERROR
			);
			answer.payload = "file is hidden!";
		} else {
			answer = new DownloadAnswerMessageImpl(
					this.getPeer().getPeerID(), 
					message.getSenderID(), 
					requestedDoc, 
					DownloadAnswerMessageImpl.STATUS.FILESTREAMFOLLOWS
			);
		}
		
		// try to get an outputstream from given socket where the answer and the filestream can be written
		OutputStream outStream;
		try {
			outStream = outSocket.getOutputStream();
		} catch(IOException ioe) {
			this.logger.error(
					new StringBuilder()
					.append("cannot get outputstream from socket!")
					.toString(), ioe);
			throw new FileTransferException(ioe);
		}
		
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(outStream);
		} catch(IOException ioe) {
			this.logger.error(
					new StringBuilder()
					.append("cannot build objectoutputstream to write an answer object to socket")
					.toString(), ioe);
			throw new FileTransferException(ioe);
		}
		// write the answer which can be EOF, hidden, OK, ...
		try {
			oos.writeObject(answer);
		} catch(IOException ioe) {
			this.logger.error("exception caught while writing answer object to socket", ioe);
			throw new FileTransferException(ioe);
		}
		// send the answer at once; the connection stays open for the file data and closes after it
		try {
			oos.flush();
			// Without a file stream the answer is the last thing sent, so the stream is closed
			// here. With a stream the socket must stay open for the bytes below.
			if(answer.status != DownloadAnswerMessageImpl.STATUS.FILESTREAMFOLLOWS) oos.close();
		} catch(IOException ioe) {
			this.logger.error("exception caught while closing objectoutputstream after writing the answer object", ioe);
			throw new FileTransferException(ioe);
		}

		// if we got not the green light for transfering a stream
		// of the file return immediately.
		if(answer.status != DownloadAnswerMessageImpl.STATUS.FILESTREAMFOLLOWS) {
			return;
		}

		// if the green light is there try to open an inputstream for the 
		// neighbour to read
		InputStream fileStream;
		try {
			fileStream = new BufferedInputStream(new FileInputStream(requestedFile));
		} catch(FileNotFoundException fnfe) {
			// this shouldnt happen because we tested for the file to be readable
			this.logger.error(
					new StringBuilder()
					.append("exception caught while opening file '")
					.append(requestedFile.getAbsolutePath())
					.append("' for reading!")
					.toString(),
					fnfe
			);
			throw new FileTransferException(fnfe);
		}
		byte[] buffer = new byte[DownloadAnswerMessageImpl.STATUS.BLOCKSIZE];
		// write file data to the outputstream
		try {
			int read;
			while((read = fileStream.read(buffer)) != -1) {
				// The file bytes go to the plain socket stream, not through the object stream,
				// directly after the answer object.
				outStream.write(buffer, 0, read);
			}
		} catch(IOException ioe) {
			this.logger.error(
					"exception caught while transferring file to remote host!"
					, ioe
			);
			throw new FileTransferException(
					ioe
			);
		}
		try {
			fileStream.close();
			// Closing the socket is the only end-of-file mark; the receiver reads until the stream
			// returns -1.
			outSocket.close();
		} catch(IOException ioe) {
			this.logger.error(
					"exception caught while closing file after transfer to remote host"
					, ioe
			);
			throw new FileTransferException(
					ioe
			);
		}

	}
	
	/**
	 * Checks whether the given file is one of the files reported by the file observer.
	 */
	private boolean isSharedFile(File file) {
		if(this.docid2filename == null) {
			return false;
		}
		try {
			String requested = file.getCanonicalPath();
			for(String path : this.docid2filename.values()) {
				if(new File(path).getCanonicalPath().equals(requested)) {
					return true;
				}
			}
		} catch(IOException ioe) {
			this.logger.error("exception caught while resolving path of requested file", ioe);
		}
		return false;
	}
	
	/**
	 * Is called by the peer after another client has answered a search
	 * @param qa Result of a search (Query answer set)
	 */
	public void answerReceived(QueryAnswerMessageImpl qa) {
		this.logger.info(new StringBuilder("answer received for queryID ").append(qa.getAnsweringQueryId()).toString());
		//if its a gossipping message, add the attached hops to the tt
		if(qa.isGossippingMessage()) {
			List<Neighbour> hops = qa.getHops();
			for(Neighbour hop : hops) {
				if(!hop.equals(this.neighbour)) {
					this.logger.debug(new StringBuilder("ApplicationImpl.answerReceived: Add neighbour to tt: ").append(hop).toString());
					this.tt.addNeighbour(hop, 0);
				}
			}
			return;
		}
		for(Document doc : qa.getDocs()) {
			this.logger.debug(new StringBuilder("ApplicationImpl.answerReceived: Found document: ").append(doc).toString());
			this.tt.addMetaDocument(doc);
			if(this.gui == null && this.guiThread != null) this.gui = this.guiThread.getGui();
			if(this.gui == null) {
				this.logger.error("gui is null, exiting");
				return;}
			this.gui.addDoc(qa.getAnsweringQueryId(), doc);
		}
	}

	/**
	 * Learns every hop except this peer, answers the first connection directly, then forwards
	 * while TTL is above 0. A null description still records the hops but stops before answering.
	 */
	public void queryReceived(QueryMessageImpl q) {
		this.logger.debug(new StringBuilder("Received a new query message; sender: ").append(q.getSenderID()).append(", query: ").append(q.getDescription()).toString());
		this.logger.debug(new StringBuilder("Is gossipping message: ").append(q.isGossippingMessage()).toString());
		List<Neighbour> hops = q.getHops();
		for(Neighbour hop : hops) {
			if(!hop.equals(this.neighbour)) {
				this.tt.addNeighbour(hop, 0);
			}
		}

		if(q.getDescription() == null) {
			this.logger.error("Description is null, no further action!");
			return;
		}
		this.logger.debug("Creating answer message");
		SortedSet<Document> docs = this.tt.search(q.getDescription());
		this.logger.debug(new StringBuilder("Docs in that answer: ").append(docs).toString());
		this.logger.debug(new StringBuilder("Gossipping: ").append(q.isGossippingMessage()).toString());
		// the first connection of the query is the peer that started it
		PeerConnection asking = q.getConnections().get(0);
		// The asking peer is stored with the peer before the answer is addressed to it.
		this.peer.store(asking);
		QueryAnswerMessageImpl qa = new QueryAnswerMessageImpl(this.peer.getPeerID(), asking.getPeerId());
		qa.setGossippingMessage(q.isGossippingMessage());
		qa.setAnsweringQueryId(q.getId());
		qa.addDocs(docs);
		try {
			this.peer.sendPeerMessage(qa);
		} catch(PeerException pe) {
			this.logger.error("Could not send query answer message", pe);
		}

		if(q.getTTL() > 0) {
			Map neighswithttl = this.tt.forward(q.getDescription(), q.getTTL());
			Set neighs = neighswithttl.keySet();
			Iterator it = neighs.iterator();
			Neighbour neigh;
			Integer ttl;
			PeerConnection pc;
			while(it.hasNext()) {
				neigh = (Neighbour) it.next();
				ttl = (Integer) neighswithttl.get(neigh);
				pc = this.peer.getConnection(neigh.getID());
				// The same message object is changed and sent once for each chosen neighbour, each
				// with the TTL the table gives for that neighbour.
				q.setTTL(ttl.intValue());
				q.setSenderID(this.peer.getPeerID());
				q.setSenderPort(this.peer.getPeerPort());
				q.setReceiverID(pc.getPeerId());			
				q.addHop(this.neighbour);
				try {
					this.peer.sendPeerMessage(q);
				} catch(PeerException pe) {
					this.logger.error("Could not forward message", pe);
				}
			}
		}
	}

	/**
	 * The file observer is interrupted before the table is saved, the peer is shut down after it;
	 * a failed save is only logged so the rest still stops. This thread is interrupted last.
	 */
	public void saveAndStopThings() {
		this.logger.debug("interrupting file observer");
		this.fileobserver.interrupt();
		
		this.logger.debug("saving tt state while shutting down");
		try {
			tt.save();
		} catch (TextException e) {
			logger.error("Problems with tt.save", e);
		}
		this.logger.debug("interrupting gossiping");
		this.gossip.interrupt();
		this.logger.debug("interrupting peer");
		try {
			this.peer.shutdown();
		} catch(PeerException pe) {
			this.logger.warn("error while stopping peer");
		}
		this.logger.debug("saving and stopping successful");
		this.interrupt();
	}

	
    /**
     * Example: "42" gives 42; null or non-numeric text throws NumberFormatException.
     */
    public static int string2int( String str ) {
    	
    	return Integer.valueOf(str).intValue();
    }
    
    /**
     * Example: -5 gives "-5".
     */
    public static String int2String( int i ) {
    	    	
    	return new StringBuilder().append(i).toString();
    }
	
}
