/*
 * Stand-in for the language identifier JLanI, which no package repository serves: the checked
 * exception LanIKernel.getInstance() declares when its word lists cannot be had.
 */
package JLanI.kernel;

public class DataSourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataSourceException(String message) {
		super(message);
	}
}
