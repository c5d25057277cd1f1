/*
 * Keeps a local collection of documents in three structures that must stay in step: an ordered set
 * of Document objects, a term index keyed by document ID, and a profile summing every document's
 * keyword weights. add and remove update all three together. save writes the index to a file named
 * after the given path and stores the documents as keys of a JDBM hashtable; load reads both back
 * into the current contents. search either scores the query through the index or compares it with
 * each document's profile by cosine, and writes the score into each returned Document.
 */
package de.elbevia.text.docs;

import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;
import de.elbevia.util.BertTreeSet;
import de.elbevia.util.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jdbm.JDBMEnumeration;
import jdbm.JDBMHashtable;
import jdbm.JDBMRecordManager;

import org.apache.log4j.Logger;

public class OwnDocuments{
    public static boolean DEBUG=true;
	private static final long serialVersionUID = 5511099878670987671L;
	/**
	 * Ordered set of the stored Document objects; what contains, getDoc and both searches can
	 * return comes from here.
	 */
	private BertTreeSet _documents;
	/**
	 * Terms of each document keyed by its ID; searchInIndex scores queries against it, while the
	 * set above holds the Document objects themselves.
	 */
	private IndexInterface _index;
	/**
	 * For each keyword, the sum of its weights over every stored document's profile; add, remove
	 * and load update it step by step instead of rebuilding it.
	 */
	private Description _profile;
	public final boolean _useIndex;
    protected Logger logger = Logger.getLogger(getClass());

    public OwnDocuments() {
        _documents = new BertTreeSet();
		_index = new MemoryIndex();
		_profile = new Description();
		_useIndex=true;
    }
    
    public boolean contains(Document doc){
        return _documents.contains(doc);
    }

    /**
     * Writes the index first, then the document set; an IOException from the table part is logged
     * and rethrown.
     */
    public void save(String filename, String table) throws IOException {
        logger.info("saving owndocuments state to disk");
		_index.save(filename+"_index.ser.gz");
		
        try {
            File lg=new File(filename + ".lg");
            File db=new File(filename + ".db");
            // The record manager's files are deleted first so the table starts empty and
            // afterwards holds exactly the current set.
            if(lg.exists()) lg.delete();
            if(db.exists()) db.delete();
            JDBMRecordManager recman = new JDBMRecordManager(filename);
            JDBMHashtable persDocs = recman.getHashtable(table);
            for (Iterator it = _documents.iterator(); it.hasNext();) {
                Object o = it.next();
                // Only the keys matter, since load reads nothing but the keys; the value is a
                // placeholder.
                persDocs.put(o, "DummyString");
            }
            recman.close();
        } catch (IOException e) {
            logger.warn("ioexception caught while writing owndocuments to disk", e);
            throw e;
        }
        logger.debug("owndocuments serialization to disk successful");
    }

    /**
     * Adds what is stored to the current contents rather than replacing them. A failing index load
     * is only logged and reading the table still goes on; a missing database leaves the documents
     * as they were.
     */
    public void load(String filename, String table) {
        logger.info("start reading owndocuments data from disk");
		try {
			_index.load(filename+"_index.ser.gz");
		} catch (TermIndexException e1) {
			logger.error("cannot restore the termindex from file "+filename+"_index.ser.gz!", e1);
		}
        logger.debug("serialized index object loaded restored successfully");
 		
        try {
            JDBMRecordManager recman = new JDBMRecordManager(filename);
            JDBMHashtable persDocs = recman.getHashtable(table);
            JDBMEnumeration en = persDocs.keys();
            while (en.hasMoreElements()) {
                Document doc = (Document) en.nextElement();
                _documents.add(doc);
                // Each loaded document's profile is summed into _profile, so the profile matches
                // the set without a separate rebuild.
                _addProfile(doc.getProfile());
                logger.debug("OwnDocuments.load(): load "+doc.getID().getFileName());
            }
            recman.close();            	
        }
        catch (FileNotFoundException e) {
            System.err.println("OwnDocuments.load: Database not found. Ignoring that.");
        }
        catch (IOException e) {
            // A table that cannot be read is not taken as loaded: a half-loaded set would be
            // saved over the stored one.
            logger.error("ioexception caught while reading owndocuments from disk", e);
            throw new RuntimeException(e);
        }
        logger.debug("owndocuments restored successfully");
    }

    /**
     * Returns true or throws; it never returns false. A document already present is removed first
     * so its old terms and weights are not counted twice: with {a:1} stored and the document
     * re-added as {a:2}, _profile goes 1, then 0 (dropped), then 2, rather than 3.
     */
    public boolean add(Document doc, Description fullTextIndexTerms) {
		if(DEBUG) System.out.println("OwnDocument.add: versuche doc zu adden:\n"+Strings.shortString(doc,200));
		if(contains(doc)){
			remove(doc.getID());
		}

		if(_documents.add(doc)){
			// If the index refuses the terms, the document is taken back out of the set before the
			// exception below, so set and index stay in step.
			if(_index.add(doc.getID(),fullTextIndexTerms)){
				if(DEBUG) System.out.println("OwnDocument.add: doc geaddet:\n"+Strings.shortString(getDoc(doc.getID()),200));
				_addProfile(doc.getProfile());
				if(DEBUG) System.out.println("OwnDocument.add: own profile = "+Strings.shortString(_profile,200));
				return true;
			}else{
				_documents.remove(doc);
			}
		}
		throw new RuntimeException("inkonsistenter zustand! berttreeset gibt false zurück, obwohl dokument "+doc.getID()+" bereits gelöscht wurde!");
    }

    /**
     * A copy in the set's iteration order, which callers may change freely.
     */
    public Set<Document> getAllDocuments() {
        return new LinkedHashSet<Document>(_documents);
    }
    /**
     * The live set: changes made through it bypass the index and _profile.
     */
    public Set<Document> getAllDocumentsFast() {
        return _documents;
    }
    
    public Description getTerms(DocumentID docID){
    	return _index.getTerms(docID);
    }

    /**
     * The stored instance is fetched with a probe Document holding only the ID, because that
     * instance's profile, not the probe's, must be subtracted. Index and profile are touched only
     * when the set actually removed something.
     */
    public boolean remove(DocumentID docID) {
        Document doc=(Document) _documents.getEqual(new Document(docID,null));
        if(_documents.remove(doc)){
        	_index.remove(docID);
        	_removeProfile(doc.getProfile());
            return true;
        }else{
            return false;
        }
    }

    public Document getDoc(DocumentID docID) {
        Document doc=(Document) _documents.getEqual(new Document(docID,null));
        // Returns null for unknown IDs; searchInIndex skips such IDs.
        if(doc==null)System.out.println("unable to find Document: "+docID.getFileName());
        return doc;
    }


    /**
     * returns the Documents matching the given query, each with its similarity set
     * @param query the query description
     * @return the matching documents
     */
    public Set<Document> search(Description query) {
    	if(DEBUG) System.out.println("OwnDocuments.search: Query = "+Strings.shortString(query,200));
    	// _useIndex is final and the constructor sets it to true, so this class searches the
    	// index.
    	if(_useIndex) return searchInIndex(query);
    	else return searchInProfiles(query);
    }

	private Set<Document> searchInProfiles(Description query) {
		Set<Document> docs=new HashSet<Document>();
        for (Iterator<Document> it = _documents.iterator(); it.hasNext();) {
			Document aktDoc = it.next();
			// Cosine similarity between the query and each document's own profile; a document that
			// scores 0 is left out.
			double sim =SimilarityFactory.getInstance().getSimilarityObject("cosine").sim(query,aktDoc.getProfile());
			if(sim>0)
			{
				// The score is written into the stored Document itself, so a later search
				// overwrites it and every holder of that instance sees the new value.
				aktDoc.setSimilarity(sim);
				docs.add(aktDoc);
			}
        }
        if(DEBUG) System.out.println("OwnDocuments.searchInProfiles: Documents = "+Strings.shortString(docs,200));
		return docs;
	}

	private Set<Document> searchInIndex(Description query) {
		Set<Document> docs=new HashSet<Document>();
		// Maps each matching document ID to the cosine score the index computed for it.
		Map<DocumentID, Double> docIDsigs = _index.getDocsByCosine(query);
		for (DocumentID aktID : docIDsigs.keySet()) {
			Document aktDoc=getDoc(aktID);
			// An ID the index still holds but the document set does not is no result.
			if(aktDoc==null) continue;
			Double sig=docIDsigs.get(aktID);
			aktDoc.setSimilarity(sig);
			docs.add(aktDoc);
		}
        if(DEBUG) System.out.println("OwnDocuments.searchInIndex: Documents = "+Strings.shortString(docs,200));
		return docs;
	}

	/**
	 * Adds each keyword weight of desc into _profile: {a:1.0} plus {a:0.5, b:2.0} gives {a:1.5,
	 * b:2.0}.
	 */
	private void _addProfile(Description desc){
        Set keywords=desc.keySet();
        for (Iterator keyIt = keywords.iterator(); keyIt.hasNext();) {
            String keyword = (String) keyIt.next();
            if(_profile.containsKey(keyword)){
                _profile.put(keyword,Double.valueOf(_profile.get(keyword)+desc.get(keyword)));
            }else{
                _profile.put(keyword,Double.valueOf(desc.get(keyword)));
            }
        }
    }
    
	/**
	 * Undoes _addProfile; a keyword missing from _profile means the two went out of step, which is
	 * reported on stderr and otherwise ignored.
	 */
	private void _removeProfile(Description desc){
        Set keywords=desc.keySet();
        for (Iterator keyIt = keywords.iterator(); keyIt.hasNext();) {
            String keyword = (String) keyIt.next();
            if(_profile.containsKey(keyword)){
                double newSig=_profile.get(keyword)-desc.get(keyword);
            	// A keyword is dropped when its sum is zero but for floating-point leftovers such as
            	// 1e-17.
            	if(Math.abs(newSig)<1e-9){
            		_profile.remove(keyword);
            	}else{
                _profile.put(keyword,Double.valueOf(newSig));
            	}
            }else{
            	System.err.println("OwnDocuments._removeProfile: Fehler in Verwaltung der Profile der lokalen Dokumente aufgetreten");
            }
        }
    }    
    
	private Description calculateProfile(){
        Description newProfile=new Description();
        for (Iterator docIt = _documents.iterator(); docIt.hasNext();) {
            Description desc=((Document) docIt.next()).getProfile();
            Set keywords=desc.keySet();
            for (Iterator keyIt = keywords.iterator(); keyIt.hasNext();) {
                String keyword = (String) keyIt.next();
                if(newProfile.containsKey(keyword)){
                    newProfile.put(keyword,Double.valueOf(newProfile.get(keyword)+desc.get(keyword)));
                }else{
                    newProfile.put(keyword,Double.valueOf(desc.get(keyword)));
                }
            }
        }
        if(newProfile.equals(_profile)) return _profile;
        _profile=newProfile;
        return _profile;
    }

	/**
	 * The live profile object, not a copy.
	 */
	public Description getProfile() {
		return _profile;
	}

	public int size() {
		return _documents.size();
	}
	
    /**
     * Produces "(profile,(doc1,doc2,))", with a comma after every document.
     */
    public String toString() {
        String ret="(";
        ret+=_profile+",(";
        
        for (Iterator it = _documents.iterator(); it.hasNext();) {
            Object element = it.next();
            ret+=element+",";
        }
        ret+="))";
        return ret;
    }    

    public static void main(String[] args) throws Exception {
	}
}
