package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A HuReader that writes its read information additionally into a cache.
 * 
 */
class CacheWritingHuReader extends BasicHuReader {

	private final String writeDir;

	/**
	 * @param readdir
	 *            directory of HuCitations files to be read. If user like to read
	 *            standard files, then the constructor
	 *            {@link BasicHuReader#BasicHuReader()} may be used.
	 * @param writedir
	 *            directory where the read entities also can be written to
	 */
	public CacheWritingHuReader(final String readdir, final String writedir) {
		super(readdir);
		this.writeDir = writedir;
	}

	/**
	 * Constructs the path of the caching file of a certain entity type
	 * 
	 * @param entitytype
	 * @return
	 */
	protected String getCachingFile(final String entitytype) {
		// The directory string is joined without a separator, so writedir must end with a path
		// separator.
		return writeDir + entitytype;
	}

	protected int getAuthorIdByName(final String name, final String file)
			throws IOException {
		final int id = super.getAuthorIdByName(name, file);
		// The result is appended even when no author matched, writing a line with id -1.
		writeEntity(id, name, file);
		return id;
	}

	@Override
	protected Map<Integer, String> getTextEntitiesBulkById(
			final Collection<Integer> ids_, final String file)
			throws IOException {
		final Map<Integer, String> result = super.getTextEntitiesBulkById(ids_,
				file);
		for (final int id : result.keySet()) {
			final String entity = result.get(id);
			writeEntity(id, entity, file);
		}
		return result;
	}

	protected Map<Integer, List<Integer>> getManyManyRelationsById(
			final Collection<Integer> docIds, final String file)
			throws IOException {
		final Map<Integer, List<Integer>> result = super
				.getManyManyRelationsById(docIds, file);
		// Each relation pair is written as its own line, so one key spans many lines;
		// CacheDeduplicator merges them.
		for (final int from : result.keySet()) {
			for (final int to : result.get(from)) {
				writeEntity(from, to + "", file);
			}
		}
		return result;
	}

	protected Map<Integer, List<Integer>> getReverseManyManyRelationsById(
			final Collection<Integer> docIds, final String file)
			throws IOException {
		final Map<Integer, List<Integer>> result = super
				.getReverseManyManyRelationsById(docIds, file);
		for (final int from : result.keySet()) {
			for (final int to : result.get(from)) {
				writeEntity(from, to + "", file);
			}
		}
		return result;
	}

	public Map<Integer, List<Integer>> getPublicationsForAuthorIDs(
			final Collection<Integer> authorids, final boolean includeNewAuthors) throws IOException{
		final Map<Integer, List<Integer>> result = super
				.getPublicationsForAuthorIDs(authorids, includeNewAuthors);
		if (!includeNewAuthors) {
			// The lists hold only the asked authors; only whole author lists are cached.
			return result;
		}
		for (final int pubid : result.keySet()) {
			String authString = "";
			for (final int authId : result.get(pubid)) {
				authString += authId + " ";
			}
			// The author list keeps a trailing space, as a deduplicated file does.
			writeEntity(pubid, authString + "", PUB2AUTH);
		}
		return result;
	}

	protected String getTextEntityById(final int id, final String file)
			throws IOException {
		final String entity = super.getTextEntityById(id, file);
		writeEntity(id, entity, file);
		return entity;
	}

	/**
	 * reads the full text of a publication from the citeseer dataset, which
	 * is not always present, and appends it to the caching full text file
	 * 
	 * @throws EntityNotFoundException
	 */
	public String getFullTextByID(final int pubId) throws IOException {
		// The base method throws EntityNotFoundException when no text file exists, so nothing is
		// cached then.
		final String fulltext = super.getFullTextByID(pubId);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(getCachingFulltextFile(pubId), true)),
				10 * 1024 * 1024);
		writer.write(fulltext + "\n");
		writer.close();
		return fulltext;
	}

	private String getCachingFulltextFile(final int pubId) {
		return writeDir + pubId + ".txt";
	}

	private void writeEntity(final int id, final String entity,
			final String file) throws IOException {
		// Each call opens, appends one line and closes the file, so every entity written costs a
		// full open and close.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(getCachingFile(file),
						true)),10 * 1024 * 1024);
		writer.write(id + "\t" + entity + "\n");

		writer.close();

	}
}
