package de.elbevia.p2p;

/**
 * Nothing here bounds the TTL at zero; callers decide when a message stops being forwarded.
 */
public interface BroadCastMessage extends P2PMessage {

	/**
	 * @return the time to live of the current communication
	 */
	public int getTTL();
	
	/**
	 * Decreases the TTL by one
	 */
	public void decreaseTTL();

}
