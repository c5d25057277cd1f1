package de.elbevia.p2p;

import java.io.Serializable;

public interface PeerConnection extends Serializable {
	/**
	 * Call this method to retrieve the port of the connection.
	 * @return the port of the connection
	 */
	public int getPort ();
	
	/**
	 * equals compares only this id, and PeerImpl keys its connections by it; IP and port play no
	 * part.
	 */
	public int getPeerId ();
	/**
	 * Call this method to retrieve the IP of the peer.
	 * @return the IP of the peer
	 */
	public String getIP ();
	
	/**
	 * Checks if the passed peer connection is equal
	 * to the current connection
	 * @param c the PeerConnection to check
	 * @return true if the connection i sequal, false otherwise
	 */
	public boolean equals (PeerConnection c);
}
