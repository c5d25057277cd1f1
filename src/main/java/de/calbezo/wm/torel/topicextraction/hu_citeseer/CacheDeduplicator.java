package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * In case the {@link CacheWritingHuReader} was fed with a huge number of
 * requests that results with a caching of much information, the same information
 * may be duplicatedly written into the cache files. Others also may occur with
 * a high number of repetition, like the same two docs being edged twice or
 * any. This class reads the citation and publication-author cache files,
 * removes redundant entries, and writes them back into the respective files,
 * enabling a more efficient reading.
 * 
 */
public class CacheDeduplicator {

	/**
	 * Defaults to the caching reader's directory unless a directory is passed in.
	 */
	private String CACHEDIR = CachingHuReader.CACHEDIR;

	private static final String CITES = "citeseer_cites";
	private static final String PUB2AUTH = "citeseer_pub2authorid";

	/**
	 * Constructs the deduplicator and does what needs to be done in that case
	 */
	public CacheDeduplicator() {
		// rectify cache references
		dedup(new File(CACHEDIR + CITES));
		dedup(new File(CACHEDIR + PUB2AUTH));

	}

	public CacheDeduplicator(final String CACHEDIR) {
		this.CACHEDIR = CACHEDIR;
		dedup(new File(CACHEDIR + CITES));
		dedup(new File(CACHEDIR + PUB2AUTH));
	}

	/**
	 * deduplicates the given file if map-structured. deduplicates in a way that
	 * values to identical keys (that means that many lines begin with the same
	 * keys) are joined to one line and the duplicate space-seperated entries
	 * are removed.
	 * 
	 * @param citationFile
	 */
	private void dedup(final File citationFile) {
		try {
			System.out
					.println("deduplicating " + citationFile.getCanonicalPath());
			// read in whole file
			final Map<Integer, List<Integer>> map = readCitations(citationFile);
			// write file again
			citationFile.delete();
			citationFile.createNewFile();
			writeCitations(map, citationFile);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Reads citation info from the given file, eliminates duplicates 
	 * 
	 * @param citationFile
	 * @return
	 * @throws IOException
	 */
	private Map<Integer, List<Integer>> readCitations(final File citationFile)
			throws IOException {
		final Map<Integer, List<Integer>> result = new HashMap<Integer, List<Integer>>();

		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(citationFile)), 10 * 1024 * 1024);
		String line = reader.readLine();
		while (line != null) {
			// Lines without a tab-separated value part are skipped and dropped when the file is
			// rewritten.
			final String[] tabdel = line.split("\t");
			if (tabdel.length >= 2) {
				final String from = tabdel[0];
				final int fromKey = Integer.parseInt(from);
				final String right = tabdel[1];
				final String[] spaceDel = right.split(" ");

				if (!result.containsKey(fromKey)) {
					result.put(fromKey, new LinkedList<Integer>());
				}
				final List<Integer> values = result.get(fromKey);
				for (final String to : spaceDel) {
					final int toKey = Integer.parseInt(to);
					// The contains check on a linked list is linear, but keeps the first order of
					// values while dropping repeats.
					if (!values.contains(toKey)) {
						values.add(toKey);
					}
				}
			}
			line = reader.readLine();
		}
		reader.close();
		return result;
	}

	/**
	 * writes citations read from the citationfile to the respective target
	 * file.
	 * 
	 * @param map
	 * @param citationFile
	 * @throws IOException
	 */
	private void writeCitations(final Map<Integer, List<Integer>> map,
			final File citationFile) throws IOException {
		final BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(citationFile)),
				10 * 1024 * 1024);

		// Keys come out in hash map order, not file order; each line ends with a trailing space
		// after its last value.
		for (final int key : map.keySet()) {
			writer.write(key + "\t");
			for (final int val : map.get(key)) {
				writer.write(val + " ");
			}
			writer.newLine();
		}
		writer.close();

	}

	public static void main(final String[] args) {
		new CacheDeduplicator();
	}

	/**
	 * call this method if the citeseer files are large, there is a restricted
	 * amount of writing performance (the IO-operations) and it is assumed that
	 * many duplicate entities are written into the citeseer cache files. This
	 * method rewrites the citation and publication-author cache files so that
	 * their duplicate entities are eliminated.
	 */
	public static void deduplicate(final String CACHEDIR) {
		new CacheDeduplicator(CACHEDIR);
	}

}
