package de.calbezo.wm.torel.topicextraction.querydb;

/**
 * Interface for author classes.
 * 
 */
public interface IAuthor {

	/**
	 * The database query methods pass these values as query parameters.
	 */
	public String getName();

	public String getAddress();

	public String getAffiliation();
	
}
