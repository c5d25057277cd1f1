/*
 * Answers data queries from a cache directory first and falls back to a second reader, built over
 * both the data and the cache directory, for whatever the cache lacks. Single-id lookups fall back
 * when the cache reader throws EntityNotFoundException. Batch lookups work out which requested ids
 * the cache answered with null, nothing or an empty list, ask the fallback for those ids alone,
 * and merge its answer into the map the cache reader returned. The two citation batch methods
 * instead pass every requested id to the fallback. System properties read once at class load
 * choose the cache subdirectory, whether batch lookups fall back at all, and whether the cache is
 * wiped on construction.
 */
package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * When asked for an ID, this reader looks whether the value is contained in the cache.
 * If not, it reads it through a CacheWritingHuReader from the data directory.
 * This Reader should provide a cache speedup to increase performance.
 *
 */
public class CachingHuReader implements Serializable, IHuReader {

	/**
	 * The last path segment comes from the system property torel.cachefile and defaults to
	 * "cache", so different runs can keep separate caches under the same dataset folder.
	 */
	protected static final String CACHEDIR = "data" + File.separator + "hub-datensatz" + File.separator + System.getProperty("torel.cachefile", "cache") + File.separator;
	protected static final String DIR = "data" + File.separator + "hub-datensatz" + File.separator;
	protected static final String REDUCED = "data" + File.separator + "hub-datensatz" + File.separator + "reduced" + File.separator;
	
	private static final boolean DEBUG = true;
	
	/**
	 * Boolean.parseBoolean yields true only for the text "true" in any case, so any other value of
	 * torel.caching turns off the fallback in every batch method; the single-id methods fall back
	 * regardless.
	 */
	private static final boolean CACHING = Boolean.parseBoolean(System.getProperty("torel.caching", "true"));
	private static final boolean RECACHE = Boolean.parseBoolean(System.getProperty("torel.recache", "false"));
	private static final boolean CACHE_DEDUP = true;

	
	/**
	 * Reads only the cache directory; its batch results are later filled in with putAll, so its
	 * implementation must return mutable maps.
	 */
	private final IHuReader cacheReader;
	private final CacheWritingHuReader cacheWriter;


	/**
	 * Uses the default dataset folder and the cache folder chosen by torel.cachefile.
	 */
	public CachingHuReader() {
		this(DIR, CACHEDIR);
	}

	/**
	 * Both readers are built before any wipe or deduplication runs. With torel.recache=true the
	 * cache directory is emptied. With recache and caching both false, the existing cache is
	 * deduplicated instead. With caching on and recache off, neither step runs.
	 */
	public CachingHuReader(String readDir, String cachedir) {
		// prepare reading from cache
		cacheReader = new BasicHuReader(cachedir);
		// prepare writing to cache
		cacheWriter = new CacheWritingHuReader(readDir, cachedir);

		// if recache is enabled
		if(RECACHE) {
			// clear the cache
			clearDir(new File(cachedir));
		}
		// if neither recache nor caching is enabled
		if(!(RECACHE || CACHING)) {
			// deduplicate the cache
			CacheDeduplicator.deduplicate(cachedir);
		}	
	}
	
	

	/**
	 * Recursively deletes everything inside dir but keeps dir itself; a directory that does not
	 * exist is left alone, and failed deletions are not reported.
	 */
	private void clearDir(File dir) {
		if(!dir.exists()) {
			return;
		}
		for (File todel : dir.listFiles()) {
			// A subdirectory is emptied first because File.delete does not remove a directory that
			// still has entries.
			if(todel.isDirectory()) {
				clearDir(todel);
				todel.delete();
				System.out.println("deleted dir " + todel.getAbsolutePath() );
			} else {
				todel.delete();
				System.out.println("delete " + todel.getAbsolutePath() );
			}
		}
	}
	
	/**
	 * Single-id pattern shared with the title, abstract and full-text lookups: a miss surfaces as
	 * the unchecked EntityNotFoundException from the cache reader, and the same id is then asked
	 * of the fallback reader, whose own failure propagates to the caller.
	 */
	@Override
	public String getAuthorNameByID(int authorId) throws IOException {
		try {
			return cacheReader.getAuthorNameByID(authorId);
		} catch (EntityNotFoundException e) {
			if(DEBUG)
				System.out.println("loading uncached authorname for id " + authorId);
			return cacheWriter.getAuthorNameByID(authorId);
		}
	}


	@Override
	public String getTitleByID(int docId) throws IOException {
		try {
			return cacheReader.getTitleByID(docId);
		} catch (EntityNotFoundException e) {
			System.out.println("loading uncached title for id " + docId);
			return cacheWriter.getTitleByID(docId);
		}
	}


	@Override
	public String getAbstractByID(int docId) throws IOException {
		try {
			return cacheReader.getAbstractByID(docId);
		} catch (EntityNotFoundException e) {
			if(DEBUG)
				System.out.println("loading uncached abstract for id " + docId);
			return cacheWriter.getAbstractByID(docId);
		}
	}


	@Override
	public Map<Integer, String> getAuthorNamesByID(List<Integer> authorIds) throws IOException {
		// Example: for ids [1, 2, 3] the cache returns {1="A", 2=null}; getNullKeys yields [2] and
		// getMissingKeys adds 3, so the fallback is asked for [2, 3] and its entries overwrite
		// those keys.
		Map<Integer, String> mapping = cacheReader.getAuthorNamesByID(authorIds);
		if(CACHING) {
			List<Integer> emptyKeys = getNullKeys(mapping);
			emptyKeys.addAll(getMissingKeys(mapping, authorIds));
			if(!emptyKeys.isEmpty()) {
				if(DEBUG)
					System.out.println("loading uncached authornames for ids " + emptyKeys);
				Map<Integer, String> additionalMapping = cacheWriter.getAuthorNamesByID(emptyKeys);
				mapping.putAll(additionalMapping);
			}
		}	
		return mapping;
	}




	
	@Override
	public Map<Integer, String> getAbstractsByID(Collection<Integer> docIds) throws IOException {
		Map<Integer, String> mapping = cacheReader.getAbstractsByID(docIds);
		if(CACHING) {
			List<Integer> emptyKeys = getNullKeys(mapping);
			emptyKeys.addAll(getMissingKeys(mapping, docIds));
			if(!emptyKeys.isEmpty()) {
				System.out.println("loading uncached abstracts for ids " + emptyKeys);
				Map<Integer, String> additionalMapping = cacheWriter.getAbstractsByID(emptyKeys);
				mapping.putAll(additionalMapping);
				// Ids the fallback also left out stay in the result with whatever the cache gave,
				// possibly a null value, and are only reported on stderr.
				emptyKeys.removeAll(additionalMapping.keySet());
				if(!emptyKeys.isEmpty()) {
					System.err.println("Abstracts for the following ids not found: " + emptyKeys);
				}
			}
		}	
		return mapping;
	}
	
	
	
	@Override
	public Map<Integer, String> getTitlesByID(Collection<Integer> docIds) throws IOException {
		Map<Integer, String> mapping = cacheReader.getTitlesByID(docIds);
		if(CACHING) {
			List<Integer> emptyKeys = getNullKeys(mapping);
			emptyKeys.addAll(getMissingKeys(mapping, docIds));
			if(!emptyKeys.isEmpty()) {
				System.out.println("loading uncached titles for ids " + emptyKeys);
				Map<Integer, String> additionalMapping = cacheWriter.getTitlesByID(emptyKeys);
				mapping.putAll(additionalMapping);
				emptyKeys.removeAll(additionalMapping.keySet());
				if(!emptyKeys.isEmpty()) {
					System.err.println("Titles for the following ids not found: " + emptyKeys);
				}
			}
		}	
		return mapping;
	}




	/**
	 * Returns the given ids that are not keys of the mapping.
	 */
	private Collection<Integer> getMissingKeys(Map<Integer, ?> mapping, Collection<Integer> ids) {
		Collection<Integer> ids_ = new HashSet<>(ids);
		ids_.removeAll(mapping.keySet());
		return ids_;
	}
	
	/**
	 * Returns the given ids that occur in none of the mapping's value collections.
	 */
	private Collection<Integer> getMissingVals(Map<Integer, ? extends Collection<Integer>> mapping, Collection<Integer> ids) {
		Collection<Integer> ids_ = new HashSet<>(ids);
		Collection<Integer> availableVals = new HashSet<Integer>();
		for (Collection<Integer> val : mapping.values()) {
			availableVals.addAll(val);
		}
		ids_.removeAll(availableVals);
		return ids_;
	}




	@Override
	public Map<Integer, List<Integer>> getAuthorsOfPublication(Collection<Integer> pubIds) throws IOException {		
		Map<Integer, List<Integer>> mapping = cacheReader.getAuthorsOfPublication(pubIds);
		if(CACHING) {
			// Only keys the cache returned with an empty author list are fetched again; requested
			// ids absent from the cache's map are not re-requested.
			List<Integer> emptyKeys = getEmptyKeys(mapping);
			if(!emptyKeys.isEmpty()) {
				System.out.println("loading uncached Authors for pub ids " + emptyKeys);
				Map<Integer, List<Integer>> additionalMapping = cacheWriter.getAuthorsOfPublication(emptyKeys);
				mapping.putAll(additionalMapping);
				emptyKeys.removeAll(additionalMapping.keySet());
				if(!emptyKeys.isEmpty()) {
					System.err.println("Authors for the following pub ids not found: " + emptyKeys);
				}
			}
		}
		return mapping;
	}


	@Override
	public Map<Integer, ? extends Collection<Integer>> getCitations(Collection<Integer> citingDocIds) throws IOException {
		// The double cast through the raw Map gives the wildcard result a concrete value type so
		// the fallback's map can be merged with putAll; the cast is unchecked.
		Map<Integer, Collection<Integer>> mapping = (Map<Integer, Collection<Integer>>) (Map) cacheReader.getCitations(citingDocIds);
		if(CACHING) {
			// Every requested id goes to the fallback, so whenever caching is on the fallback's
			// entries replace the cached ones for each key it returns.
			List<Integer> emptyKeys = new ArrayList<Integer>(citingDocIds);
			if(!emptyKeys.isEmpty()) {
				System.out.println("loading uncached Citations for ids " + emptyKeys);
				Map<Integer, Collection<Integer>> additionalMapping = (Map<Integer, Collection<Integer>>) (Map) cacheWriter.getCitations(emptyKeys);
				mapping.putAll(additionalMapping);
				emptyKeys.removeAll(additionalMapping.keySet());
				if(!emptyKeys.isEmpty()) {
					System.err.println("Citations for the following ids not found: " + emptyKeys);
				}
			}
		}
		return mapping;
	}


	@Override
	public Map<Integer, ? extends Collection<Integer>> getCitings(Collection<Integer> citedDocIds) throws IOException {
		Map<Integer, Collection<Integer>> mapping = (Map<Integer, Collection<Integer>>) (Map) cacheReader.getCitings(citedDocIds);
		if(CACHING) {
			List<Integer> emptyVals = new ArrayList<Integer>(citedDocIds);
			if(!emptyVals.isEmpty()) {
				System.out.println("loading uncached Citatings for ids " + emptyVals);
				Map<Integer, Collection<Integer>> additionalMapping = (Map<Integer, Collection<Integer>>) (Map) cacheWriter.getCitings(emptyVals);
				mapping.putAll(additionalMapping);
				// Ids are counted as found when they appear among the returned value collections
				// rather than as keys, so the not-found report depends on where the fallback
				// places the cited ids.
				emptyVals.removeAll(flatten(additionalMapping.values()));
				if(!emptyVals.isEmpty()) {
					System.err.println("Citations for the following ids not found: " + emptyVals);
				}
			}
		}
		return mapping;
	}



	/**
	 * Returns the given ids that occur in none of the mapping's value collections.
	 */
	private List<Integer> getEmptyValues(Map<Integer, Collection<Integer>> mapping, Collection<Integer> citedDocIds) {
		Set<Integer> containedVals = flatten(mapping.values());
		
		List<Integer> missingVals = new ArrayList<>(citedDocIds);
		missingVals.removeAll(containedVals);
		
		return missingVals;
	}
	
	/**
	 * Merges all given collections into a single set.
	 */
	private Set<Integer> flatten(
			Collection<Collection<Integer>> collecsOfCollects) {
		Set<Integer> result = new HashSet<>();
		for (Collection<Integer> col : collecsOfCollects) {
			result.addAll(col);
		}
		return result;
	}

	/**
	 * Wraps the id in a singleton set so the batch path, including its fallback, handles it.
	 */
	@Override
	public Map<Integer, ? extends Collection<Integer>> getCitations(int docId) throws IOException {
		return getCitations(Collections.singleton(docId));
	}

	@Override
	public Map<Integer, ? extends Collection<Integer>> getCitings(int docId) throws IOException {
		return getCitings(Collections.singleton(docId));
	}


	@Override
	public Map<Integer, List<Integer>> getPublicationsForAuthorIDs(Collection<Integer> authorids, boolean includeNewAuthors) throws IOException {
		// The result maps publication ids to author ids, which is why missing authors are detected
		// in the values.
		Map<Integer, List<Integer>> mapping = cacheReader.getPublicationsForAuthorIDs(authorids, includeNewAuthors);
		if(CACHING) {
			List<Integer> emptyKeys = new ArrayList<Integer>();
			// Adds author ids that appear in no publication's author list. The keys of this map
			// are publication ids, so they are not passed on as author ids.
			emptyKeys.addAll(getMissingVals(mapping, authorids));
			if(!emptyKeys.isEmpty()) {
				System.out.println("loading uncached docid->authorid mappings for authorids " + emptyKeys);
				Map<Integer, List<Integer>> additionalMapping = cacheWriter.getPublicationsForAuthorIDs(emptyKeys, includeNewAuthors);
				mapping.putAll(additionalMapping);
			}
		}
		return mapping;
	}


	@Override
	public Map<Integer, String> getAuthorIdsByName(List<String> authorNames) throws IOException {
		// The result maps author id to name, so names are checked against the values; removeAll
		// drops every occurrence of a found name, including duplicates in the request.
		Map<Integer, String> mapping = cacheReader.getAuthorIdsByName(authorNames);
		if(CACHING) {
			List<String> notfoundAuthorNames = new ArrayList<>(authorNames);
			notfoundAuthorNames.removeAll(mapping.values());
			if(!notfoundAuthorNames.isEmpty()) {
				System.out.println("loading uncached authorids for names " + notfoundAuthorNames);
				Map<Integer, String> additionalMapping = cacheWriter.getAuthorIdsByName(notfoundAuthorNames);
				mapping.putAll(additionalMapping);
			}
		}	
		return mapping;
	}

	
	@Override
	public String getFullTextByID(int pubId) throws IOException {
		try {
			return cacheReader.getFullTextByID(pubId);
		} catch (EntityNotFoundException e) {
			System.out.println("loading uncached fulltext for id " + pubId);
			return cacheWriter.getFullTextByID(pubId);
		}
	}

	
	

	/**
	 * Collects keys whose collection is empty; each key in the map must have a non-null
	 * collection.
	 */
	private List<Integer> getEmptyKeys(Map<Integer, ? extends Collection<?>> mapping) {
		List<Integer> emptyKeys = new ArrayList<>();
		for(int key : mapping.keySet()) {
			Collection<?> collection = mapping.get(key);
			if(collection.isEmpty()) {
				emptyKeys.add(key);
			}
		}
		return emptyKeys;
	}


	/**
	 * Returns a fresh ArrayList so callers can append the missing keys to it with addAll.
	 */
	private List<Integer> getNullKeys(Map<Integer, String> mapping) {
		List<Integer> emptyKeys = new ArrayList<>();
		for(int key : mapping.keySet()) {
			String val = mapping.get(key);
			if(val == null) {
				emptyKeys.add(key);
			}
		}
		return emptyKeys;
	}



	
	
}
