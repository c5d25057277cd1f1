package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import de.calbezo.wm.torel.topicextraction.querydb.Author;
import de.calbezo.wm.torel.topicextraction.querydb.Document;
import de.calbezo.wm.torel.topicextraction.querydb.IAuthor;
import de.calbezo.wm.torel.topicextraction.querydb.IDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * This class is responsible for building a corpus of documents related to a 
 * list of authorids.
 */
public class CorpusAssembly {

	/** all document objects corresponding to that author ids */
	private Map<Integer, IDocument> pubId2DocumentObject = new HashMap<>();
	/** all author objects corresponding to that document ids */
	private final Map<Integer, IAuthor> authId2AuthorObject = new HashMap<>();
	/**
	 * Always a BasicHuReader, so no cache fallback happens during assembly.
	 */
	private IHuReader reader;
	/** author ids for which the corpus is to be built (source) */
	private final List<Integer> authorids;
	private final Map<Integer, String> authId2name = new HashMap<>();


	/**
	 * @param authorids
	 * @throws IOException 
	 */
	public CorpusAssembly(List<Integer> authorids) throws IOException {
		this.authorids = authorids;
		reader = new BasicHuReader();
	}
	
	/**
	 * retrieves a list of corresponding objects to a list of ids. 
	 * This method checks, whether the corresponding object was already created. In this case,
	 * it returns the object found in the {@link #authId2AuthorObject} cache. Otherwise,
	 * it creates a new object, stores it in the cache and returns it. 
	 * @param authorids a list of author IDs
	 * @return the list of objects corresponding to the ids in the given list.
	 * @throws IOException 
	 */
	private List<IAuthor> lookupAuthorObjects(List<Integer> authorids) throws IOException {
		List<IAuthor> result = new ArrayList<>();
		for (int authorid : authorids) {
			result.add(lookupAuthorObject(authorid));
		}
		return result;
	}
	
	
	/**
	 * retrieves the corresponding object to an id. 
	 * This method checks, whether the corresponding object was already created. In this case,
	 * it returns the object found in the {@link #authId2AuthorObject} cache. Otherwise,
	 * it creates a new object, stores it in the cache and returns it. 
	 * @param authorid an author ID
	 * @return the object corresponding to the id.
	 * @throws IOException 
	 */
	private IAuthor lookupAuthorObject(int authorid) throws IOException {
		IAuthor author = authId2AuthorObject.get(authorid);
		if(author == null){
			String name = lookupAuthorName(authorid);
			author = new Author(name, "", "", authorid);
			authId2AuthorObject.put(authorid, author);
		}
		return author;
	}

	/**
	 * Looks up the name of the given authorid
	 * @param authorid the authorid of interest
	 * @return the name related to the given authorid
	 * @throws IOException 
	 */
	private String lookupAuthorName(int authorid) throws IOException {
		String name = authId2name.get(authorid);
		// A null name from the reader is stored as null and re-read on the next call.
		if(name == null) {
			name = reader.getAuthorNameByID(authorid);
			authId2name.put(authorid, name);
		}
		return name;
	}

	/**
	 * Builds one Document per publication of the given authors. Publications already in
	 * pubId2DocumentObject are kept. Missing titles or abstracts become null fields.
	 */
	public void generate() throws IOException {
		System.out.println("reading publications...");
		Map<Integer, List<Integer>> pub2auth = reader.getPublicationsForAuthorIDs(authorids, true);
		System.out.println("pub2auth.keySet() = (" + pub2auth.keySet().size() + ") " + pub2auth.keySet());
		System.out.println("pub2auth.keySet() = (" + pub2auth.keySet().size() + ") " + pub2auth.keySet());
		System.out.println("...publications read");
		
		// The result is only logged; documents are still built for every publication, including
		// those with repeated author combinations.
		BidiMap singleAuthorCombis = onlySingleDocPerCombination(pub2auth);
		System.out.println("singleAuthorCombis.keySet() = (" + singleAuthorCombis.keySet().size() + ") " + singleAuthorCombis.keySet());
		
		Map<Integer, String> abstractsByID = reader.getAbstractsByID(pub2auth.keySet());
		Map<Integer, String> titleByID = reader.getTitlesByID(pub2auth.keySet());
		
		for (int pubId : pub2auth.keySet()) {
			if(!pubId2DocumentObject.containsKey(pubId)) {
				String title = titleByID.get(pubId);
				String abstrac = abstractsByID.get(pubId);
				List<IAuthor> authors = lookupAuthorObjects(pub2auth.get(pubId));
				Document doc = new Document(pubId, title, abstrac, "", 
						authors, "");
				pubId2DocumentObject.put(pubId, doc);
			}
		}
	}
	
	
	public Map<Integer, IAuthor> getAuthId2AuthorObject() {
		return authId2AuthorObject;
	}
	
    public Map<Integer, IDocument> getPubId2DocumentObject() {
        return pubId2DocumentObject;
    }

	/**
	 * This method returns only a single pub id for each author combination
	 * @param pub2authInit A mapping pub_id -> [auth_id]
	 * @return a mapping author combination -> pub_id
	 */
	private BidiMap onlySingleDocPerCombination(Map<Integer, List<Integer>> pub2authInit) {
		BidiMap acombi2Pub = new DualHashBidiMap();
		for (int pub : pub2authInit.keySet()) {
			List<Integer> authors = pub2authInit.get(pub);
			Collections.sort(authors);
			String acombi = "";
			for (int authorId : authors) {
				acombi += " " + authorId;
			}
			if(acombi2Pub.containsKey(acombi)) {
				System.out.println("acombi already contained: " + acombi + " (" + acombi2Pub.get(acombi) + ") ignoring " + pub);
			} else {
				acombi2Pub.put(acombi, pub);
			}
		}
		System.out.println("acombi2pub = " + acombi2Pub);
		return acombi2Pub;
	}

}
