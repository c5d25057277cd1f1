package de.elbevia.p2p;

/**
 * This getReceiverID matches PeerMessage's, so one inherited method satisfies both.
 */
public interface NetworkMessage extends P2PMessage {

	/**
	 * @return the receiver id
	 */
	public int getReceiverID (); 
	
}
