package de.elbevia.p2p;

/**
 * Implements basic peer connection methods
 */
public class PeerConnectionImpl implements PeerConnection
{
	private static final long serialVersionUID = -4234489983176992192L;
	protected String ip;
	protected int port;
	protected int peerid;
	
	public PeerConnectionImpl(int peerid, String ip, int port){
		this.peerid = peerid;
		this.ip = ip;
		this.port = port;
	}
	
	public int getPeerId(){
		return peerid;
	}
	/**
	 * Call this method to retrieve the IP of the peer.
	 * @return the IP of the peer
	 */
	public String getIP() {
		return ip;
	}
	/**
	 * Call this method to retrieve the port of the connection.
	 * @return the port of the connection
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * Checks if the passed peer connection is equal to the current connection
	 * @param c
	 *            the PeerConnection to check
	 * @return true if the connection i sequal, false otherwise
	 */
	public boolean equals(PeerConnection c) {
	    // Only peer ids are compared, so the same id at a different address or port counts as
	    // equal.
	    if (c.getPeerId() == this.getPeerId()) {
	        return true;
	    }
	    else {
	        return false;
	    }
	    
	}
	
	/**
	 * The format is id, ip:port, for example "42, somehost:5433".
	 */
	public String toString() {
	    return String.valueOf(peerid) + ", " + ip + ":" + String.valueOf(port);
	}

}
