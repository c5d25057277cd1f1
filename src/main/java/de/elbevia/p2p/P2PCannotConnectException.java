package de.elbevia.p2p;

/**
 * This is unchecked so that Thread.run can throw it. ApplicationExceptionHandlerImpl recognises it
 * by its fully qualified name, so renaming or moving the class stops the shutdown on connect
 * failure.
 */
public class P2PCannotConnectException extends RuntimeException {

	private static final long serialVersionUID = -3332392142216374552L;

	public P2PCannotConnectException(Exception e){
		super(e);
	}
	
	/**
	 * Constructs a <code>P2PCannotConnectException</code> with the
	 * specified detail message.
	 * 
	 * @param message
	 *            the detail message
	 */
	public P2PCannotConnectException(String message) {
		super(message);
	}

	/**
	 * Constructs a <code>P2PCannotConnectException</code> with the
	 * specified cause.
	 * 
	 * @param cause
	 *            the cause
	 */
	public P2PCannotConnectException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a <code>P2PCannotConnectException</code> with the
	 * specified detail message and cause.
	 * 
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the cause
	 */
	public P2PCannotConnectException(String message, Throwable cause) {
		super(message, cause);
	}
}
