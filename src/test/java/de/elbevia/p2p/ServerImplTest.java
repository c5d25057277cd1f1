/*
 * Runs ServerImpl on a free loopback port in a daemon thread and talks to it with plain sockets as
 * clients do: a line with the listening port goes in, and an address line or end of stream comes
 * back. It also checks that a reset, an empty or a silent connection blocks no later client.
 * Finally it checks that PeerP2PServerThreadImpl forwards a broadcast past a peer whose port is
 * closed and then closes its socket.
 */
package de.elbevia.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ServerImplTest {

	/** sends the listening port as a client does and returns the first address line the server hands back */
	private String join(int serverPort, int clientPort) throws Exception {
		Socket socket = new Socket("127.0.0.1", serverPort);
		PrintWriter writer = new PrintWriter(socket.getOutputStream());
		// The listening port goes as one text line, flushed so the server sees it before the reply
		// is read.
		writer.println(clientPort);
		writer.flush();
		// readLine gives null when the server closes without sending a line, which is what the
		// first client gets.
		String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		socket.close();
		return line;
	}

	/** starts the server on a free port and returns the port */
	private int startServer() throws Exception {
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		Thread server = new Thread() {
			public void run() {
				ServerImpl.main(new String[] { String.valueOf(port) });
			}
		};
		server.setDaemon(true);
		server.start();
		// Half a second for the server thread to bind its port before the first connection.
		Thread.sleep(500);
		return port;
	}

	@Test
	public void handsTheSecondClientTheFirstClientsAddress() throws Exception {
		int port = startServer();
		// The first client hears of no one; the second is given the first's loopback address with
		// the port it sent.
		assertNull(join(port, 7001));
		assertEquals("127.0.0.1:7001", join(port, 7002));
	}

	@Test(timeout = 10000)
	public void clientsThatBreakOffOrSendNothingHoldUpNoOther() throws Exception {
		int port = startServer();
		Socket reset = new Socket("127.0.0.1", port);
		// Linger on with timeout 0 makes close send a reset instead of a normal close.
		reset.setSoLinger(true, 0);
		reset.close();
		// A connection closed without sending anything.
		new Socket("127.0.0.1", port).close();
		// Kept open and silent until the end; the joins below must still be answered within the 10
		// second timeout.
		Socket silent = new Socket("127.0.0.1", port);
		assertNull(join(port, 7001));
		assertEquals("127.0.0.1:7001", join(port, 7002));
		silent.close();
	}

	@Test(timeout = 10000)
	public void aBroadcastPassesAnUnreachablePeerAndItsSocketIsClosed() throws Exception {
		// The overrides make handlePeerMessage and addBroadCastMessage do nothing, so only
		// forwarding is exercised.
		PeerImpl peer = new PeerImpl("127.0.0.1", 0, 1) {
			public void handlePeerMessage(P2PMessage message) {}
			public void addBroadCastMessage(BroadCastMessage message) {}
		};
		ServerSocket gone = new ServerSocket(0);
		ServerSocket live = new ServerSocket(0);
		// peer 2 comes first in the connections
		peer.store(new PeerConnectionImpl(2, "127.0.0.1", gone.getLocalPort()));
		peer.store(new PeerConnectionImpl(3, "127.0.0.1", live.getLocalPort()));
		// Closing this listener after its connection was stored makes peer 2 unreachable.
		gone.close();
		ServerSocket own = new ServerSocket(0);
		// The broadcast is written into one end of a loopback pair, and accept on own gives the
		// other end to the server thread.
		ObjectOutputStream out = new ObjectOutputStream(new Socket("127.0.0.1", own.getLocalPort()).getOutputStream());
		out.writeObject(new BroadCastMessageImpl(4, 2));
		out.flush();
		Socket received = own.accept();
		// run is called directly, so it finishes on this thread before the assertions.
		new PeerP2PServerThreadImpl(received, peer).run();
		assertTrue(received.isClosed());
		P2PMessage forwarded = (P2PMessage) new ObjectInputStream(live.accept().getInputStream()).readObject();
		// The broadcast reached peer 3 although peer 2, stored first, was unreachable, and it
		// still carries sender 4.
		assertEquals(4, forwarded.getSenderID());
	}
}
