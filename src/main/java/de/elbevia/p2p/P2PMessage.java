package de.elbevia.p2p;

import java.io.Serializable;

/**
 * Messages are written with ObjectOutputStream, so every field of an implementation must be
 * serializable or transient.
 */
public interface P2PMessage extends Serializable {

	/**
	 * Setter for senderport
	 * 
	 * @param port
	 *            the senderport
	 * @return true if the port has been set, false otherwise
	 */
	public boolean setSenderPort(int port);

	/**
	 * Getter for senderport
	 * 
	 * @return the senderport
	 */
	public int getSenderPort();

	/**
	 * Getter for senderID
	 * 
	 * @return the senderID
	 */
	public int getSenderID();

	/**
	 * Getter for the message id
	 * 
	 * @return the id of the message
	 */
	public int getId();
}
