package de.elbevia.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ServerImplTest {

	/** sends the listening port as a client does and returns the first address line the server hands back */
	private String join(int serverPort, int clientPort) throws Exception {
		Socket socket = new Socket("127.0.0.1", serverPort);
		PrintWriter writer = new PrintWriter(socket.getOutputStream());
		writer.println(clientPort);
		writer.flush();
		String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		socket.close();
		return line;
	}

	@Test
	public void handsTheSecondClientTheFirstClientsAddress() throws Exception {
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
		Thread.sleep(500);
		assertNull(join(port, 7001));
		assertEquals("127.0.0.1:7001", join(port, 7002));
	}
}
