package de.elbevia.p2p;

import java.net.Socket;

/**
 * In PeerMessageImpl the socket is transient, so it is not carried across the wire.
 */
public interface PeerMessage extends P2PMessage {

	/**
	 * Returns the ID of the current receiving peer.
	 * @return peerId of the receiver 
	 */
	public int getReceiverID ();
	
	/**
	 * Setter for the socket to send (used for sending directly)
	 * @param s the Socket
	 * @return true if set, false otherwise
	 */
	public boolean setSocket(Socket s);
	
	/**
	 * Getter for the socket
	 * @return the socket
	 */
	public Socket getSocket();
}
