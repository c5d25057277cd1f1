/*
 * Unchecked exception for peer errors, thrown by sendPeerMessage and stopNetworkThread, so callers
 * are not forced to catch it.
 */
package de.elbevia.p2p;

public class PeerException extends RuntimeException {

	private static final long serialVersionUID = 88014407235339184L;

	public PeerException(){
		super();
	}
	
	public PeerException(String message){
		super(message);
	}
	
	public PeerException(Throwable cause){
		super(cause);
	}
	
	public PeerException(String message, Throwable cause){
		super(message, cause);
	}
	
}
