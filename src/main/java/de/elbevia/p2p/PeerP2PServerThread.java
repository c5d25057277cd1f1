package de.elbevia.p2p;

/**
 * start and interrupt match Thread's, so a Thread subclass implements this interface without extra
 * code.
 */
public interface PeerP2PServerThread extends Runnable {
	/**
	 * Starts the thread.
	 */
	public void start();
	
	/**
	 * Method to interrupt the current thread.
	 */
	public void interrupt();
}
