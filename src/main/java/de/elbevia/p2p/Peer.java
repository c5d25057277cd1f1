package de.elbevia.p2p;

import java.util.Collection;

/**
 * start, run, isAlive, interrupt and setUncaughtExceptionHandler match Thread's signatures, so
 * PeerImpl inherits them from Thread.
 */
public interface Peer extends Runnable {
	/**
	 * Getter method to return the PeerID
	 * @return the PeerID
	 */
	public int getPeerID ();
	
	/**
	 * Starts the thread.
	 */
	public void start();
	
	/**
	 * Thread to connect to the P2PServer
	 */
	public void run ();
	
	/**
	 * Checks if the peer is running.
	 * @return true if the peer ist running, false otherwise
	 */
	public boolean isAlive();
	
	/**
	 * Method to interrupt the peer.
	 */
	public void interrupt();
	
	/**
	 * Checks if the passed object is equal to the current object.
	 * @param peer the peer to check.
	 * @return true if equal, false otherwise
	 */
	public boolean equals(Peer peer);
	
	/**
	 * Method which handles peer message depending on their subclass
	 * @param message the message to handle
	 */
	public void handlePeerMessage(P2PMessage message) throws FileTransferException;
	
	/**
	 * Method to store a peer connection.
	 * @param conn the peerconnection
	 * @return true on success, false otherwise
	 */
	public boolean store (PeerConnection conn);
	
	/**
	 * Method to retrieve the current list of peers that this peer knows. If the
	 * peer doesn't know any peers, an empty collection should be returned.
	 * @return the known connections. If the peer doesn't know
	 * any peers an empty collection
	 */
	public Collection<PeerConnection> getConnections ();
	
	/**
	 * Method to remove a peer connection from the list of peer connections.
	 * @param conn the PeerConnection to remove.
	 */
	public void remove (PeerConnection conn);
	
	/**
	 * Used to add a new {@link P2PMessage} to the buffer
	 * @param message the message
	 */
	public void addMessage(P2PMessage message);
	
    /**
     * Method to check if the message has already received
     * and handled by the current peer.
     * @param message the message to check
     * @return true if has been received, false otherwise
     */
	public boolean hasReceived(P2PMessage message);
	
	/**
	 * Used to send BroadCastMessages with TTL to other peers
	 * @param message the message to send
	 */
	
	public void addBroadCastMessage(BroadCastMessage message);
	
	/**
	 * Method to set the port on which the peer is listening.
	 * @param port the port to set
	 */
	public void setPeerPort (int port);
	
	/**
	 * Method to get the port on which the peer is listening.
	 * @return the port
	 */
	public int getPeerPort ();
	
	/**
	 * Method to get the port on which the server is listening.
	 * @return the port
	 */
	public int getServerPort ();

	/**
	 * This is the host given to the constructor, used as-is to open the socket to the server.
	 */
	public String getServerIP ();
	
	/**
	 * In PeerImpl this returns null when no connection is stored under that id.
	 */
	public PeerConnection getConnection(int peerId);
	
	/**
	 * The receiver is looked up by PeerMessage.getReceiverID. In PeerImpl an unknown receiver
	 * throws PeerException, while a failed socket write returns false.
	 */
	public boolean sendPeerMessage (PeerMessage pm) throws PeerException;
	
	/**
	 * Method to shutdown the peer.
	 */
	public void shutdown () throws PeerException;
	
	/**
	 * A handler set here sees exceptions escaping run, such as P2PCannotConnectException from a
	 * failed server connection.
	 */
	public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler h);
	
}
