package de.elbevia.p2p;

/**
 * Checked exception for a download that fails, on the requesting or on the sending peer.
 */
public class FileTransferException extends Exception {

	private static final long serialVersionUID = -2870392841537215620L;

	public FileTransferException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message is the cause's toString().
	 */
	public FileTransferException(Throwable cause) {
		super(cause);
	}
}
