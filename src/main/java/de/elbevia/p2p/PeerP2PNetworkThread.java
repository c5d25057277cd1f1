package de.elbevia.p2p;

/**
 * start and interrupt match Thread's, so a Thread subclass implements this interface without extra
 * code.
 */
public interface PeerP2PNetworkThread extends Runnable {
    
	/**
	 * Starts the thread
	 */
	public void start();
	
	/**
	 * Calls interruption on this thread
	 */
	public void interrupt();
}
