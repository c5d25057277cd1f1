package de.elbevia.p2p;

/**
 * interrupt matches Thread's signature; PeerP2PServerImpl redefines it to close its server socket.
 */
public interface PeerP2PServer extends Runnable {
	/**
	 * Start the P2PServer.
	 */
	public void start();
	
	/**
	 * Interrupt the current thread
	 */
	public void interrupt();
}
