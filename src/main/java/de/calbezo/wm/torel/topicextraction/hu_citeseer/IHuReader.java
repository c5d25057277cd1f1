/*
 * Query contract over the publication dataset: single-id lookups return one value, batch lookups
 * return maps keyed by id, and CachingHuReader chains two implementations, relying on
 * EntityNotFoundException to signal a single-id miss.
 */
package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface for data queries 
 *
 */
public interface IHuReader extends Serializable {

	public abstract String getAuthorNameByID(int authorId) throws IOException;

	public abstract String getTitleByID(int docId) throws IOException;

	public abstract String getAbstractByID(int docId) throws IOException;
	
 
	/**
	 * Batch results map each found id to its value; CachingHuReader treats null values and absent
	 * keys as misses.
	 */
	public abstract Map<Integer, String> getAuthorNamesByID(
			List<Integer> authorIds) throws IOException;

	public abstract Map<Integer, String> getAbstractsByID(
			Collection<Integer> docIds) throws IOException;

	public abstract Map<Integer, String> getTitlesByID(Collection<Integer> docIds)
			throws IOException;

	public abstract Map<Integer, List<Integer>> getAuthorsOfPublication(
			Collection<Integer> pubIds) throws IOException;

	public abstract Map<Integer, ? extends Collection<Integer>> getCitations(
			Collection<Integer> citingDocIds) throws IOException;

	public abstract Map<Integer, ? extends Collection<Integer>> getCitations(
			int docId) throws IOException;

	public abstract Map<Integer, ? extends Collection<Integer>> getCitings(
			Collection<Integer> citedDocIds) throws IOException;

	public abstract Map<Integer, ? extends Collection<Integer>> getCitings(
			int docId) throws IOException;

	/**
	 * Keys are publication ids and values are author-id lists, the reverse direction of the
	 * argument.
	 */
	public abstract Map<Integer, List<Integer>> getPublicationsForAuthorIDs(
			Collection<Integer> authorids, boolean includeNewAuthors)
			throws IOException;

	public abstract Map<Integer, String> getAuthorIdsByName(
			List<String> authorNames) throws IOException;

	/**
	 * EntityNotFoundException is unchecked; it is listed here only to document it.
	 */
	public abstract String getFullTextByID(int pubId) throws IOException,
			EntityNotFoundException;

}
