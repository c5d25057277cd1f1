/*
 * Starts real ApplicationImpl clients against one bootstrap server on loopback and checks what
 * they do together: answering and forwarding queries, gossip, downloading, refusing a download,
 * and stopping. Each peer gets its own temporary folder, a settings file with free ports, a shared
 * docs folder and optionally one German text. peer returns only when every earlier peer holds a
 * connection to the new one and its index has the expected size. Neighbour links are added by hand
 * with knows. The server starts once per class as a daemon thread, and After saves and stops every
 * peer a test made.
 */
package de.elbevia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.elbevia.gui.ElbeviaGuiInterface;
import de.elbevia.p2p.DownloadAnswerMessageImpl;
import de.elbevia.p2p.DownloadRequestMessageImpl;
import de.elbevia.p2p.ElbeviaGossipServerThreadImpl;
import de.elbevia.p2p.ServerImpl;
import de.elbevia.text.docs.Document;
import de.elbevia.text.docs.DocumentID;
import de.elbevia.text.neighbours.Neighbour;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Clients joined as the program joins them: each with its own folder, settings and port, all
 * through one bootstrap server on loopback.
 */
public class ApplicationImplTest {

	/**
	 * Long enough for its language to be told, unlike the two-word note below, and it repeats
	 * Fahrrad so queries for that word hit.
	 */
	static final String GERMAN = "Das Fahrrad steht im Keller. Der Fahrer pumpt die Reifen auf und "
			+ "fährt mit dem Fahrrad in die Stadt, weil das Fahrrad schneller als das Auto ist.";

	/**
	 * Static because BeforeClass sets it once and the peers of every test connect to it.
	 */
	static int serverPort;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	List<ApplicationImpl> peers = new LinkedList<ApplicationImpl>();

	/** collects the documents that reach the window */
	static class Results implements ElbeviaGuiInterface {
		/**
		 * Only read and written through the synchronized methods, since peers deliver documents
		 * from their own threads while the test thread reads.
		 */
		List<Document> docs = new LinkedList<Document>();
		public boolean setApplication(Application application) { return true; }
		public synchronized boolean addDoc(Integer messageId, Document doc) { return docs.add(doc); }
		public void appendLogText(String text) {}
		synchronized boolean has(String fileName) {
			// The end of the file name is matched because document ids hold full paths.
			for (Document doc : docs)
				if (doc.getID().getFileName().endsWith(fileName)) return true;
			return false;
		}
	}

	static int freePort() throws Exception {
		// Port 0 lets the system choose a free port; the socket is closed at once so a peer or the
		// server can bind that port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// At most 300 rounds of 100 ms, about 30 seconds, before the final assert.
		for (int i = 0; i < 300 && !condition.call(); i++) Thread.sleep(100);
		assertTrue(condition.call());
	}

	@BeforeClass
	public static void startServer() throws Exception {
		serverPort = freePort();
		Thread server = new Thread() {
			public void run() {
				ServerImpl.main(new String[] { String.valueOf(serverPort) });
			}
		};
		server.setDaemon(true);
		server.start();
	}

	@After
	public void stopPeers() {
		// After runs even when a test fails, so every peer is stopped and its ports are freed for
		// the next test.
		for (ApplicationImpl peer : peers) peer.saveAndStopThings();
	}

	/** starts a client in folder name that shares its folder docs, holding text as name.txt if given */
	ApplicationImpl peer(String name, String text, Results results) throws Exception {
		File dir = tmp.newFolder(name);
		File docs = new File(dir, "docs");
		docs.mkdir();
		// The text is written before start, so the first indexing finds it.
		if (text != null) Files.write(new File(docs, name + ".txt").toPath(), text.getBytes("UTF-8"));
		File settings = new File(dir, "settings.ini");
		FileWriter w = new FileWriter(settings);
		w.write("serverip=127.0.0.1\nserverport=" + serverPort + "\nlocalport=" + freePort() + "\nfileobserverfile="
				+ new File(dir, "fo") + "\ndownloadpath=" + new File(dir, "downloads") + "\n");
		w.close();
		final ApplicationImpl peer = new ApplicationImpl(results, dir.getPath(), settings.getPath(), name);
		// A copy taken before this peer is added, so the wait below checks only the peers that
		// joined earlier.
		final List<ApplicationImpl> earlier = new LinkedList<ApplicationImpl>(peers);
		peers.add(peer);
		// The docs folder is shared with true, as the window would do it.
		peer.guiAddedNewFile(docs.getPath(), true);
		peer.start();
		// Expected number of own documents: one with a text, none without.
		final int count = text == null ? 0 : 1;
		// indexed its file, and greeted the peers that joined before it
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Each earlier peer must hold a connection keyed by the new peer's id.
				for (ApplicationImpl p : earlier)
					if (p.getPeerConnection(peer.getPeerId()) == null) return false;
				return peer.getDatabase().getAllOwnDocuments().size() == count;
			}
		});
		return peer;
	}

	static void knows(ApplicationImpl peer, ApplicationImpl other) {
		// Adds other, with its current profile, as a neighbour of peer; the link is one-way, and
		// the 0 is passed as given.
		peer.getDatabase().addNeighbour(new Neighbour(other.getPeerId(), other.getDatabase().getMyProfile()), 0);
	}

	@Test
	public void aNoteTooShortToTellItsLanguageIsLeftOut() throws Exception {
		ApplicationImpl peer = peer("a", null, new Results());
		File note = new File(tmp.getRoot(), "a/docs/kurz.txt");
		Files.write(note.toPath(), "Hallo Welt".getBytes("UTF-8"));
		// as the file observer hands it on
		peer.fileObserverFoundFile(note.getPath());
		// The note was handed on directly above, so the database can be checked at once: a text
		// too short for its language must not be indexed.
		assertTrue(peer.getDatabase().getAllOwnDocuments().isEmpty());
	}

	@Test
	public void anotherPeerAnswersAQuery() throws Exception {
		final Results results = new Results();
		ApplicationImpl asking = peer("a", null, results);
		ApplicationImpl owner = peer("b", GERMAN, new Results());
		// Only asking knows owner, so the hit must come back over that one link.
		knows(asking, owner);
		asking.guiNewQuery("Fahrrad");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return results.has("b.txt");
			}
		});
		// Besides reaching the window, the owner's documents are stored as meta documents in the
		// asking peer's database.
		assertTrue(asking.getDatabase().getAllMetaDocuments().containsAll(owner.getDatabase().getAllOwnDocuments()));
	}

	@Test
	public void aQueryIsForwardedToAThirdPeer() throws Exception {
		final Results results = new Results();
		ApplicationImpl asking = peer("a", null, results);
		ApplicationImpl middle = peer("b", null, new Results());
		ApplicationImpl owner = peer("c", GERMAN, new Results());
		knows(asking, middle);
		// asking knows middle and middle knows owner, but asking does not know owner, so a hit can
		// only arrive by forwarding.
		knows(middle, owner);
		// The query is lower case while the text has Fahrrad; the gossip test shows profile keys
		// are lower case too.
		asking.guiNewQuery("fahrrad");
		// the third peer answers the peer that started the query
		await(new Callable<Boolean>() {
			public Boolean call() {
				return results.has("c.txt");
			}
		});
	}

	@Test
	public void gossipMakesThePeerANeighbour() throws Exception {
		final ApplicationImpl gossiping = peer("a", GERMAN, new Results());
		final ApplicationImpl other = peer("b", null, new Results());
		// The gossip thread is started by hand for the peer with the text; the other peer must
		// take it in as a neighbour whose profile has the key fahrrad.
		ElbeviaGossipServerThreadImpl gossip = new ElbeviaGossipServerThreadImpl(gossiping);
		gossip.start();
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Neighbour n : other.getDatabase().getAllNeighbours())
					if (n.getID() == gossiping.getPeerId() && n.getProfile().containsKey("fahrrad")) return true;
				return false;
			}
		});
		gossip.interrupt();
	}

	@Test
	public void aFoundDocumentIsDownloaded() throws Exception {
		ApplicationImpl requester = peer("a", null, new Results());
		ApplicationImpl owner = peer("b", GERMAN, new Results());
		DocumentID id = owner.getDatabase().getAllOwnDocuments().iterator().next().getID();
		requester.download(id, null);
		// The file is compared right after download returns, with no waiting, so download must
		// have finished by then. With null as path, it lands in the downloadpath folder under the
		// original file name.
		File arrived = new File(requester.getProperties().getProperty("downloadpath"), "b.txt");
		assertArrayEquals(Files.readAllBytes(new File(id.getFileName()).toPath()), Files.readAllBytes(arrived.toPath()));
	}

	@Test
	public void aFileThatIsNotSharedIsRefused() throws Exception {
		ApplicationImpl owner = peer("b", GERMAN, new Results());
		// settings.ini lies in the peer's folder but outside docs, so it is not shared.
		String notShared = new File(tmp.getRoot(), "b/settings.ini").getPath();
		DocumentID id = new DocumentID(notShared, owner.getPeerId(), 1L, "h", "b");
		// Talks to the peer's own port directly with Java serialization, as another peer would.
		Socket socket = new Socket("127.0.0.1", owner.getPeer().getPeerPort());
		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		// The request is flushed first, so the peer can read it before the answer is read from the
		// same socket.
		out.writeObject(new DownloadRequestMessageImpl(4711, owner.getPeerId(), id));
		out.flush();
		DownloadAnswerMessageImpl answer = (DownloadAnswerMessageImpl) new ObjectInputStream(socket.getInputStream()).readObject();
		socket.close();
		// Refusal comes as an answer with status ERROR and a message, not as a closed socket.
		assertEquals(DownloadAnswerMessageImpl.STATUS.ERROR, answer.status);
		assertEquals("file is not shared!", answer.payload);
	}

	/** waits until the client has been saved and stopped: it ended after starting its file observer, and so did that */
	static void awaitStopped(final ApplicationImpl peer) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !peer.isAlive() && !peer.getFileObserver().isAlive();
			}
		});
	}

	@Test
	public void aPeerThatCannotReachTheServerSavesAndStops() throws Exception {
		File dir = tmp.newFolder("a");
		// The separate process runs in dir, so the resources folder of the test's working
		// directory is linked in.
		Files.createSymbolicLink(new File(dir, "resources").toPath(), new File("resources").getAbsoluteFile().toPath());
		// gui=no selects the console client, and serverport is a freshly freed port where nothing
		// listens, so the server cannot be reached.
		Files.write(new File(dir, "settings.ini").toPath(), ("gui=no\nserverip=127.0.0.1\nserverport=" + freePort()
				+ "\nlocalport=" + freePort() + "\n").getBytes("UTF-8"));
		// the console client as its start runs it, waiting for RETURN on an input that stays open
		Process client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ApplicationImpl.class.getName()).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
		try {
			// The process must end by itself within 60 seconds; destroyForcibly in finally ends it
			// if it did not.
			assertTrue(client.waitFor(60, TimeUnit.SECONDS));
		} finally {
			client.destroyForcibly();
		}
		// The index file under data shows the client saved its state before it stopped.
		assertTrue(new File(dir, "data/own_documents_index.ser.gz").exists());
	}

	@Test
	public void theConsoleClientSavesAndStopsWhenItsInputEnds() throws Exception {
		InputStream in = System.in;
		// An empty input ends at once, as a closed console input would.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			// A null window gives the console client; the original System.in is restored even if
			// the wait fails.
			awaitStopped(peer("a", null, null));
		} finally {
			System.setIn(in);
		}
	}

	@Test
	public void anyOtherUncaughtExceptionIsLogged() {
		final List<LoggingEvent> events = new LinkedList<LoggingEvent>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) { events.add(event); }
			public void close() {}
			public boolean requiresLayout() { return false; }
		};
		Logger.getLogger(ApplicationExceptionHandlerImpl.class).addAppender(appender);
		// A NumberFormatException, with null passed to the handler's constructor, must produce
		// exactly one log event on the handler's logger.
		new ApplicationExceptionHandlerImpl(null).uncaughtException(Thread.currentThread(), new NumberFormatException());
		// The appender is removed before the assertion, so a failure does not leave it attached
		// for later tests.
		Logger.getLogger(ApplicationExceptionHandlerImpl.class).removeAppender(appender);
		assertEquals(1, events.size());
	}
}
