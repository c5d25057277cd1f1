package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Basic reader methods for the Hu citeseer data files. Sub-classes implement
 * caching.
 * 
 */
public class BasicHuReader implements IHuReader {

	private static final long serialVersionUID = -3065448945514109260L;

	/*
	 * the following constants define the directory where the Hu data sets (
	 * citation info files) can be found.
	 */
	protected static final String DIR = "/home/someuser/studium/masterarbeit/citeseer/";

	public static final String TITLE = "citeseer_title";
	public static final String TEXT = "citeseer_text";
	public static final String PUB2AUTH = "citeseer_pub2authorid";
	public static final String AUTHOR = "citeseer_id2author";
	public static final String CITES = "citeseer_cites";

	private static final String END_OF_LINE_DELIM = "[\\r\\x0B\\f\\r\\n\\f]"; 

	private String dir;

	/**
	 * Constructs an instance that uses the standard directory that is specified
	 * by the static final string fields in this class.
	 */
	public BasicHuReader() {
		dir = DIR;
	}

	/**
	 * Constructs an instance that uses a user-defined directory for reading
	 * Hu's citation information.
	 * 
	 * @param dir
	 */
	public BasicHuReader(String dir) {
		this.dir = dir;
		File dir_ = new File(dir);
		if (!dir_.exists()) {
			dir_.mkdir();
		}
	}

	/**
	 * Constructs a File object for the citation data file of a given entity
	 * type
	 * 
	 * @param entitytype
	 *            one of the static strings of this class [TEXT, TITLE,
	 *            PUB2AUTH, AUTHOR, CITES], defining which of Hu's citation
	 *            info csv files this file will point to.
	 * 
	 */
	protected File getFile(final String entitytype) throws IOException {
		File dir_ = new File(dir);
		if (!dir_.exists()) {
			dir_.mkdir();
		}
		// The directory string is joined without a separator, so dir must end with a path
		// separator.
		final File file = new File(dir + entitytype);
		try {

			if (!file.exists()) {
				// Creating an empty file on a miss means lookups in a missing data file find
				// nothing instead of failing to open.
				file.createNewFile(); // may throw IOException if somehow the
										// directory couldn't be created
			}
			return file;
		} catch (final IOException e) {
			System.err.println("File not found: " + file.getAbsolutePath());
			System.out.println("entity type = " + entitytype);
			throw e;
		}
	}

	/**
	 * retrieves the name of the author with the given author-id
	 * N.B.: names aren't exactly person names. They're names
	 * extracted from the bibtex entrys.
	 */
	@Override
	public String getAuthorNameByID(final int authorId) throws IOException {
		return getTextEntityById(authorId, AUTHOR);
	}

	/**
	 * retrieves the document title that matches the given document-id
	 */
	@Override
	public String getTitleByID(final int docId) throws IOException {
		return getTextEntityById(docId, TITLE);
	}

	/**
	 * retrieves the abstract of the document with id docid
	 */
	@Override
	public String getAbstractByID(final int docId) throws IOException {
		return getTextEntityById(docId, TEXT);
	}

	/**
	 * retrieves the names of all authors that match to the given author-ids N.B.:
	 * names aren't exactly person names. They're names extracted from the
	 * bibtex entrys.
	 */
	@Override
	public Map<Integer, String> getAuthorNamesByID(final List<Integer> authorIds)
			throws IOException {
		return getTextEntitiesById(authorIds, AUTHOR);
	}

	/**
	 * retrieves the abstracts of all publications in the collection of docids
	 */
	@Override
	public Map<Integer, String> getAbstractsByID(final Collection<Integer> docIds)
			throws IOException {
		return getTextEntitiesBulkById(docIds, TEXT);
	}

	/**
	 * retrieves all titles of the publications in the collection of docids
	 */
	@Override
	public Map<Integer, String> getTitlesByID(final Collection<Integer> docIds)
			throws IOException {
		return getTextEntitiesBulkById(docIds, TITLE);
	}

	/**
	 * retrieves the mapping of documents to author ids (mapping taken from Hu
	 * et al. files)
	 */
	@Override
	public Map<Integer, List<Integer>> getAuthorsOfPublication(
			final Collection<Integer> pubIds) throws IOException {
		return getManyManyRelationsById(pubIds, PUB2AUTH);
	}

	/**
	 * for each docid, retrieves the ids of the publications that have
	 * been cited by this publication
	 */
	@Override
	public Map<Integer, ? extends Collection<Integer>> getCitations(
			final Collection<Integer> citingDocIds) throws IOException {
		return getManyManyRelationsById(citingDocIds, CITES);
	}

	/**
	 * for each docid, retrieves the ids of the publications that have
	 * been cited by this publication
	 */
	@Override
	public Map<Integer, ? extends Collection<Integer>> getCitations(final int docId)
			throws IOException {
		return getManyManyRelationsById(Collections.singleton(docId), CITES);
	}

	/**
	 * retrieves the citation relations of the publications that have
	 * cited the given publications
	 */
	@Override
	public Map<Integer, ? extends Collection<Integer>> getCitings(Collection<Integer> citedDocIds)
			throws IOException {
		return getReverseManyManyRelationsById(citedDocIds, CITES);
	}

	/**
	 * retrieves the citation relations of the publications that have
	 * cited the given publication
	 */
	@Override
	public Map<Integer, ? extends Collection<Integer>> getCitings(final int docId)
			throws IOException {
		return getReverseManyManyRelationsById(Collections.singleton(docId), CITES);
	}

	/**
	 * retrieves entries for multiple ids simultaneously
	 * 
	 * @param ids
	 * @param file
	 * @return maps every found id in ids to the corresponding entry in the given file
	 */
	protected Map<Integer, String> getTextEntitiesById(
			final Collection<Integer> ids, final String file) throws IOException {
		final Map<Integer, String> result = new HashMap<Integer, String>();
		// Ids with no matching line are left out of the result rather than mapped to a
		// placeholder.
		for (final int id : ids) {
			try {
				final String name = getTextEntityById(id, file);
				result.put(id, name);

			} catch (final EntityNotFoundException e) {
			}
		}
		return result;
	}

	protected String getTextEntityById(final int id, final String file)
			throws IOException, EntityNotFoundException {
		boolean found = false;
		// This placeholder is never returned, since a missing id throws EntityNotFoundException
		// instead.
		String textEntity = "not found";
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(getFile(file))),
				10 * 1024 * 1024);
		String line = reader.readLine();
		while (line != null) {
			// Matching on "id\t" keeps id 12 from matching a line for 123; only the first matching
			// line is returned.
			final String prefix = id + "\t";
			if (line.startsWith(prefix)) {
				textEntity = line.substring(prefix.length(), line.length());
				found = true;
				break;
			}
			line = reader.readLine();
		}
		reader.close();
		if (!found) {
			throw new EntityNotFoundException(id);
		}
		return textEntity;
	}

	protected Map<Integer, List<Integer>> getManyManyRelationsById(
			final Collection<Integer> docIds_, final String file)
			throws IOException {
		final Map<Integer, List<Integer>> result = new HashMap<Integer, List<Integer>>();
		// Every requested id gets a list up front, so ids with no line map to an empty list.
		for (final int docId : docIds_) {
			result.put(docId, new ArrayList<Integer>());
		}
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(getFile(file))),
				10 * 1024 * 1024);
		String line = reader.readLine();
		while (line != null) {
			// Each line is tested against every id, so the cost is lines times ids; several lines
			// with one key are merged into one list.
			for (final int docId : docIds_) {

				final String prefix = docId + "\t";
				if (line.startsWith(prefix)) {
					final String textEntity = line.substring(prefix.length(),
							line.length());
					// The values after the tab must be single-space separated integers; a doubled
					// or trailing space makes parseInt fail.
					final String[] subEntities = textEntity.split(" ");
					for (final String sub : subEntities) {
						result.get(docId).add(Integer.parseInt(sub));
					}
				}

			}
			line = reader.readLine();
		}
		reader.close();
		return result;
	}

	/**
	 * @param docIds_
	 * @param file
	 * @return maps every publication whose line ends with one of the docids in
	 *         docIds_ to those docids; every docid in docIds_ is also a key
	 * @throws IOException
	 */
	protected Map<Integer, List<Integer>> getReverseManyManyRelationsById(
			final Collection<Integer> docIds_, final String file)
			throws IOException {
		final Map<Integer, List<Integer>> result = new HashMap<Integer, List<Integer>>();
		for (final int docId : docIds_) {
			result.put(docId, new ArrayList<Integer>());
		}
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(getFile(file))),
				10 * 1024 * 1024);
		String line = reader.readLine();
		while (line != null) {
			for (final int docId : docIds_) {

				// Matching the tab plus id at the line end finds lines whose single value is the
				// id, e.g. "7\t3" gives citing id 7 for docId 3.
				final String postfix = "\t" + docId;
				if (line.endsWith(postfix)) {
					final String textEntity = line.substring(
							0,
							line.length() - postfix.length());
					// Everything before the tab must be one integer; a line with several values
					// ending in this id fails to parse here.
					int citingId = Integer.parseInt(textEntity);
					if (!result.containsKey(citingId)) {
						result.put(citingId, new ArrayList<Integer>());
					}
					result.get(citingId).add(docId);

				}

			}
			line = reader.readLine();
		}
		reader.close();
		return result;
	}

	/**
	 * retrieves entries for multiple ids simultaneously. further speedup is
	 * possible by presorting ids
	 * 
	 * @param ids_
	 * @param file
	 * @return maps every found id in ids to the corresponding entry in the given file
	 */
	protected Map<Integer, String> getTextEntitiesBulkById(
			final Collection<Integer> ids_, final String file)
			throws IOException {
		final Map<Integer, String> result = new HashMap<Integer, String>();
		final List<Integer> ids = new ArrayList<Integer>(ids_);

		String textEntity = "not found";
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(getFile(file))),
				10 * 1024 * 1024);
		String line = reader.readLine();
		while (line != null) {
			// At most one id is removed per line, so a repeated id keeps only its first line's
			// text.
			int removeID = -1;
			for (final int id : ids) {
				final String prefix = id + "\t";
				if (line.startsWith(prefix)) {
					textEntity = line.substring(prefix.length(), line.length());
					result.put(id, textEntity);
					removeID = id;
					break;
				}
			}
			if (removeID != -1) {
				// The cast makes remove take an object, not an index; removing found ids shortens
				// the inner loop for later lines.
				ids.remove((Integer) removeID);
			}

			line = reader.readLine();
		}
		reader.close();
		return result;
	}

	/*
	 * read method for this proprietary Hu dataset lists all pubids of
	 * publications for which the authors specified by authorid have written
	 * that publication by scanning the complete publication-author file
	 */
	@Override
	public Map<Integer, List<Integer>> getPublicationsForAuthorIDs(
			final Collection<Integer> authorids, final boolean includeNewAuthors) throws IOException {
		final Map<Integer, List<Integer>> result = new HashMap<Integer, List<Integer>>();
		for (final int id : authorids) {
			System.out.println("looking for publications of author " + id);
			FileInputStream input = new FileInputStream(getFile(PUB2AUTH));
			Scanner scan = new Scanner(input);
			// A whole line whose author ids contain id, followed by a space or the line's end.
			final String pattern = "(?m)^(\\d+)\\t(?:\\d+ )*" + id + "(?: .*)?$";

			// find one authorid
			String findResult = scan.findWithinHorizon(pattern, 0);
			while (findResult != null) {
				final String docid = scan.match().group(1);
				final int docid_ = Integer.parseInt(docid);
				final List<Integer> authors = new ArrayList<Integer>();
				final String line = scan.match().group(0);
				// split line of author ids
				final Scanner authorscanner = new Scanner(line);
				// Author ids are split on single spaces after the tab.
				authorscanner.useDelimiter("[ ]");
				// set scanner to the position after the tab
				authorscanner.findWithinHorizon("\\t", 0);
				while (authorscanner.hasNext()) {
					final int aid = authorscanner.nextInt();
					if (!includeNewAuthors){
						// Without includeNewAuthors, only authors from the requested set are kept
						// for each publication.
						if (authorids.contains(aid)) {
							authors.add(aid);
						}
					} else {
						authors.add(aid);
					}
				}
				assert !authors.isEmpty() : "authors is empty. id=" + id
						+ " line=" + line;
				// A publication found for several authors is overwritten by the last one's list.
				result.put(docid_, authors);

				// continue from the current position instead of rereading the file
				findResult = scan.findWithinHorizon(pattern, 0);
			}
			scan = null;
			input.close();
			input = null; // free resources from previous round
		}
		return result;
	}

	/**
	 * returns a collection of all author-ids that have the given names as
	 * logical names
	 * 
	 */
	@Override
	public Map<Integer, String> getAuthorIdsByName(
			final List<String> authorNames) throws IOException {
		final Map<Integer, String> result = new HashMap<Integer, String>();
		for (final String name : authorNames) {
			// Names with no match return -1 and are left out; two names with the same id keep only
			// the later name.
			final int id = getAuthorIdByName(name, AUTHOR);
			if (id != -1) {
				result.put(id, name);
			}
		}
		return result;
	}

	/**
	 * 
	 * @param name
	 * @param file
	 *            is the file to read from
	 * @return the id of the first line whose name is the given name, or -1
	 * @throws IOException
	 */
	protected int getAuthorIdByName(final String name, final String file)
			throws IOException {
		int id = -1;
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(getFile(file))),
				10 * 1024 * 1024);
		String line = reader.readLine();
		while (line != null) {
			final String suffix = "\t" + name;
			// The name must be the whole field after the tab; the first such line wins.
			if (line.endsWith(suffix)) {
				final int taboffset = line.indexOf("\t");
				assert (taboffset != -1) : "no tab contained in line " + line;
				final String id_ = line.substring(0, taboffset);
				id = Integer.parseInt(id_);
				break;
			}
			line = reader.readLine();
		}
		reader.close();

		return id;
	}

	/**
	 * retrieves the text of a document, if such a text file exists in this
	 * citeseer dataset. The lines of the file are joined with spaces.
	 */
	@Override
	public String getFullTextByID(final int pubId) throws IOException,
			EntityNotFoundException {
		final StringBuffer result = new StringBuffer();
		final File file = new File(getFulltextFile(pubId));
		if (!file.exists()) {
			throw new EntityNotFoundException(pubId);
		}
		final BufferedReader reader = new BufferedReader(
				new FileReader(file));
		// Every line, including the last, is followed by one space in the result.
		boolean stop = false;
		while (!stop) {
			final String line = reader.readLine();
			if (line != null) {
				result.append(line).append(" ");
			}
			stop = line == null;
		}
		reader.close();
		return result.toString();
	}

	private String getFulltextFile(final int pubId) {
		// Full texts are looked up as "<dir><pubId>.txt".
		return dir + pubId + ".txt";
	}

}
