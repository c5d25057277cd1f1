/*
 * Keeps a peer's local text store: it indexes its own documents into keyword profiles, holds
 * documents learned from other peers, and keeps three neighbour lists (cluster, intergroup,
 * egoistic). Meta documents and the cluster and intergroup lists are built around the
 * own-documents profile and get the new profile each time an own document is added. The
 * constructor builds every collection with default limits, lets database.ini override them, and
 * only then loads saved state; save writes that state back. Search and forwarding merge the
 * collections' results into sets sorted by similarity. Query helpers turn keyword text into
 * Descriptions, optionally tagged and stemmed.
 */
package de.elbevia.text;

import JLanI.kernel.DataSourceException;
import JLanI.kernel.LanIKernel;
import JLanI.kernel.Request;
import JLanI.kernel.RequestException;
import JLanI.kernel.Response;

import de.elbevia.text.description.Description;
import de.elbevia.text.docs.Document;
import de.elbevia.text.docs.DocumentID;
import de.elbevia.text.docs.DocumentsBySimFieldComparator;
import de.elbevia.text.docs.MetaDocuments;
import de.elbevia.text.docs.OwnDocuments;
import de.elbevia.text.neighbours.EgoisticNeighboursComparator;
import de.elbevia.text.neighbours.IntergroupNeighboursComparator;
import de.elbevia.text.neighbours.Neighbour;
import de.elbevia.text.neighbours.Neighbours;
import de.elbevia.text.neighbours.NeighboursBySimFieldComparator;
import de.elbevia.text.neighbours.NeighboursBySimpleSimilarityComparator;
import de.elbevia.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;

import te.indexer.Indexer;
import te.indexer.Word;
import te.utils.BaseTaggerConvertIterator;
import te.utils.POSTagConverterException;
import te.utils.POSTagConverterManager;
import te.utils.Parameters;
import te.utils.Porter;
import te.utils.QTagIterator;
import te.utils.Stemmer;
import te.utils.TNTInterface;

public class Database implements Serializable,TextAnalysatorInterface {

	/* static members */

	/** class serial version id */
	private static final long serialVersionUID = 3257286941694047032L;
	
	/** default directory where data is stored */
	public static String DATADIR = "data";
	
	/* instance members */
	
	/** preprocessor/indexer for document texts */
	private Indexer _indexer;
	
	/** list of neighbours whose profiles are similar to my own profile */
	private Neighbours _clusterNeighbours;
	
	/** list of egoistic neighbours */
	private Neighbours _egoisticNeighbours;
	
	/** list of documents, which are owned by the current system */
	private OwnDocuments _ownDocuments;
	
	/** list of documents found on other peers */
	private MetaDocuments _metaDocuments;
	
	/** some neighbours in the rest of the group */
	private Neighbours _intergroupNeighbours;
	
	/** maximal description length to send to other neighbours */
	private int _maxDescriptionLength;
	
	/**
	 * Joins the data paths built in the constructor; the homedir join there uses File.separator,
	 * which holds the same platform value.
	 */
	private String _separator = System.getProperty("file.separator");
	
	/**
	 * Base names handed, together with the matching _SD directory path, to the load and save calls
	 * of each collection.
	 */
	private String _SclusterNeighbours = "clusterNeighbours";
	private String _SegoisticNeighbours = "egoisticNeighbours";
	private String _SmetaDocuments = "metaDocuments";
	/**
	 * The _SD paths and the config path stay null until the constructor fills them from the data
	 * directory.
	 */
	private String _SDmetaDocuments;
	private String _SownDocuments = "ownDocuments";
	private String _SDownDocuments;
	private String _SDegoisticNeighbours;
	private String _SDclusterNeighbours;
	private String _SDconfig;

	private static final Logger logger = Logger.getLogger(Database.class);
	
	/**
	 * Uses the current directory as home, so data is read from ./data relative to the working
	 * directory.
	 */
	public Database() {
		this(".");
	}
	
	public Database(String homedir) {
		logger.info("initializing database object");
		// The data paths lie in DATADIR under homedir; DATADIR itself stays as it is for later
		// instances.
		String datadir = (homedir == null) ? DATADIR : homedir + File.separator + DATADIR;
		_SDmetaDocuments = datadir + _separator + "meta_documents";
		_SDownDocuments = datadir + _separator + "own_documents";
		_SDegoisticNeighbours = datadir + _separator + "egoistic_neighbours";
		_SDclusterNeighbours = datadir + _separator + "cluster_neighbours";
		_SDconfig = datadir + _separator + "database.ini";
		// Defaults that apply when database.ini is missing or has no entry for a key.
		_maxDescriptionLength = 10;
		int defMaxClusterNeighbours = 20;
		int defMaxEgoisticNeighbours = 20;
		int defMaxIntergroupNeighbours = 20;
		int defMaxMetaDocuments = 1000;
		_indexer = new Indexer();
		_ownDocuments = new OwnDocuments();
		// Meta documents and the cluster and intergroup comparators take the own profile here; the
		// egoistic comparator gets none, so that list is ranked without reference to it.
		_metaDocuments = new MetaDocuments(defMaxMetaDocuments,_ownDocuments.getProfile());
		_clusterNeighbours = new Neighbours(defMaxClusterNeighbours,new NeighboursBySimpleSimilarityComparator(_ownDocuments.getProfile()),_ownDocuments.getProfile());
		_intergroupNeighbours = new Neighbours(defMaxIntergroupNeighbours,new IntergroupNeighboursComparator(_ownDocuments.getProfile()),_ownDocuments.getProfile());
		_egoisticNeighbours = new Neighbours(defMaxEgoisticNeighbours,new EgoisticNeighboursComparator());
		
		// read config file
		logger.debug("evaluating database config file " + _SDconfig);
		// A missing config file only logs a warning and keeps the defaults; any other read error
		// aborts construction with a RuntimeException.
		try {
			BufferedReader configReader = new BufferedReader(new FileReader(_SDconfig));
			String line = null;
			String fields[] = null;
			while ((line = configReader.readLine()) != null) {
				// For example "maxClusterNeighbours = 30" yields ["maxClusterNeighbours", "30"]; a
				// value that is not a number makes Integer.parseInt throw NumberFormatException
				// out of the constructor.
				fields = split(line," = ");
				// An empty line yields no tokens and is skipped; unknown keys match none of the
				// tests and are ignored.
				if (fields.length > 0) {
					if (fields[0].compareTo("maxClusterNeighbours") == 0) {
						_clusterNeighbours.setMaxNeighbours(Integer.parseInt(fields[1]));
						logger.debug("maxClusterNeighbours = " + _clusterNeighbours.getMaxNeighbours());
					}
					if (fields[0].compareTo("maxIntergroupNeighbours") == 0) {
						_intergroupNeighbours.setMaxNeighbours(Integer.parseInt(fields[1]));
						logger.debug("maxIntergroupNeighbours = " + _intergroupNeighbours.getMaxNeighbours());
					}
					if (fields[0].compareTo("maxEgoisticNeighbours") == 0) {
						_egoisticNeighbours.setMaxNeighbours(Integer.parseInt(fields[1]));
						logger.debug("maxEgoisticNeighbours = " + _egoisticNeighbours.getMaxNeighbours());
					}
					if (fields[0].compareTo("maxMetaDocuments") == 0) {
						_metaDocuments.setMaxDocuments(Integer.parseInt(fields[1]));
						logger.debug("maxMetaDocuments = " + _metaDocuments.getMaxDocuments());
					}
					if (fields[0].compareTo("maxDescriptionLength") == 0) {
						_maxDescriptionLength = Integer.parseInt(fields[1]);
						logger.debug("maxDescriptionLength = " + _maxDescriptionLength);
					}
				}
			}
		} catch (FileNotFoundException e) {
			logger.warn("database config file '" + _SDconfig + "' cannot be found! filenotfoundexception caught and ignored:",e);
		} catch (IOException e) {
			logger.error("ioexception caught while reading from database config file!",e);
			throw new RuntimeException(e);
		}
		logger.debug("database config file read successful");
		
		// Loading runs after the limits are set, so the configured limits are already in place
		// when saved entries are read.
		_metaDocuments.load(_SDmetaDocuments,_SmetaDocuments);
		_ownDocuments.load(_SDownDocuments,_SownDocuments);
		_clusterNeighbours.load(_SDclusterNeighbours,_SclusterNeighbours);
		// Ages the loaded cluster neighbours by one step, using the same call updateTimestamps
		// makes with its dt.
		_clusterNeighbours.updateTimestamps(1);
		_egoisticNeighbours.load(_SDegoisticNeighbours,_SegoisticNeighbours);
		logger.debug("database initialization successful");
	}
	
	/**
	 * Fixed at 10; database.ini does not change it.
	 */
	public int getMaxTTL() {return 10;}

	/**
	 * The parent of the config path is the data directory, created first so the collection paths
	 * under it can be written. Saves run in a fixed order, and the first IOException stops the
	 * rest and is rethrown as TextException.
	 */
	public void save() throws TextException {
		new File(_SDconfig).getParentFile().mkdirs();
		try {
			_metaDocuments.save(_SDmetaDocuments,_SmetaDocuments);
		} catch (IOException e) {
			logger.error("error when saving metadocuments",e);
			throw new TextException(e);
		}
		try {
			_ownDocuments.save(_SDownDocuments,_SownDocuments);
		} catch (IOException e) {
			logger.error("error when saving owndocuments",e);
			throw new TextException(e);
		}
		try {
			_clusterNeighbours.save(_SDclusterNeighbours,_SclusterNeighbours);
		} catch (IOException e) {
			logger.error("error when saving cluster neighbours",e);
			throw new TextException(e);
		}
		try {
			_egoisticNeighbours.save(_SDegoisticNeighbours,_SegoisticNeighbours);
		} catch (IOException e) {
			logger.error("error when saving egoistic neighbours",e);
			throw new TextException(e);
		}
	}

	/**
	 * Negative limits are rejected with false and leave the limit unchanged; zero is accepted. The
	 * other limit setters below follow the same rule.
	 */
	public boolean setMaxClusterNeighbours(int n) {
		if (n >= 0) {_clusterNeighbours.setMaxNeighbours(n); return true;}
		else return false;
		
	}

	public int getMaxClusterNeighbours() {
		return _clusterNeighbours.getMaxNeighbours();
	}

	public boolean setMaxIntergroupNeighbours(int n) {
		if (n >= 0) {_intergroupNeighbours.setMaxNeighbours(n); return true;}
		else return false;
		
	}

	public int getMaxIntergroupNeighbours() {
		return _intergroupNeighbours.getMaxNeighbours();
	}
	
	public boolean setMaxEgoisticNeighbours(int n) {
		if (n >= 0) {_egoisticNeighbours.setMaxNeighbours(n); return true;}
		else return false;
		
	}

	public int getMaxEgoisticNeighbours() {
		return _egoisticNeighbours.getMaxNeighbours();
	}

	public boolean setMaxNumberMetaDocs(int n) {
		if (n >= 0) {_metaDocuments.setMaxDocuments(n); return true;}
		else return false;
		
	}

	public int getMaxNumberMetaDocs() {
		return _metaDocuments.getMaxDocuments();
	}

	/**
	 * Stored limit is applied by search and getMyProfile through cutFast.
	 */
	public boolean setMaxDescriptionLength(int n) {
		if (n >= 0) {_maxDescriptionLength = n; return true;}
		else return false;
	}

	public int getMaxDescriptionLength() {
		return _maxDescriptionLength;
	}

	
		/**
		 * Asks the LanI kernel for per-language scores and keeps the highest strictly positive
		 * one. "de" maps to 0 and "en" maps to 1; any other winning key also returns 0. If no
		 * score exceeds 0.0, the winner stays "REST" and a RuntimeException is thrown. Example:
		 * scores {de=0.3, en=0.6} give "en", so the result is 1.
		 */
		private int _getLanguage(DocumentID docID, String docText){
		//-- use of LanI to determine language
		
			LanIKernel lk;
			Request req=null;
			
			try {
				lk=LanIKernel.getInstance();
			} catch (DataSourceException e) {
				logger.error("datasourceexception caught while initializing a lanikernel instance!",e);
				throw new RuntimeException(e);
			}
			
			try {
				req = new Request();
				req.setSentence(docText);
				req.setReduce(true);
				// Checks at least 30 words: a 400-character text gives sqrt 20, so 30 is used; a
				// 10000-character text gives 100.
				req.setWordsToCheck((int) Math.max(Math.sqrt(docText.length()),30));
			} catch (RequestException requestEx){
				logger.error("requestexception caught while building a request object for lani",requestEx);
				throw new RuntimeException(requestEx);
			}
			
			Response res=null;
			try {
				res = lk.evaluate(req);
			} catch (Exception evalEx){
				logger.error("exception caught while evaluating the request object in lani and determining the given language!",evalEx);
				throw new RuntimeException(evalEx);
			}
			
			// Raw map whose values are cast to Double below; among equal top scores, the key that
			// HashMap iteration reaches first wins.
			HashMap tempmap = res.getResult();//result table of hashmap
			
			String key=null;
			double val=0.0;
			String winner="REST";
			
			Iterator iter = tempmap.keySet().iterator();
			while(iter.hasNext()){
				key = (String)iter.next();
				if(((Double)tempmap.get(key)) > val){
					winner=key;
					val =(Double)tempmap.get(key);
				}
			}
			
			int languagevalue=0;
			
			if(winner.equalsIgnoreCase("de")){
				languagevalue=0;
				logger.debug("found german document");
			} else if(winner.equalsIgnoreCase("en")){
				languagevalue=1;
				logger.debug("found englich document");
			} else if (winner.equalsIgnoreCase("REST")){
				throw new RuntimeException("Database.add(): cannot determine the language of document "+docID.toString()+"!");
			}
			logger.debug("document from file '" + docID.getFileName() + "' is written in language '" + winner + "' (" + languagevalue + ")");
			return languagevalue;
		}
	


	/**
	 * Detects the language and configures the indexer before prepare, so indexing runs for that
	 * language. Terms filtered with "N" become the document profile with their significance as
	 * weight. All types become the index. Keys are lower-cased before being put, so words that
	 * differ only in case map to the same key. The result is that of add(Document, Description).
	 */
	public boolean add(DocumentID docID, String docText) {
		_indexer.setLanguage(_getLanguage(docID, docText));
		//-- end-of-use of LanI
		_indexer.prepare(docText);
		List<Word> terms = _indexer.getFilteredTerms("N");
		List<Word> fullterms = _indexer.getTypes();
		if (logger.isDebugEnabled()) {
			logger.debug("terms extracted from document '" + docID.getFileName() + "': " + Strings.shortString(terms,200));
			logger.debug("all terms in document '" + docID.getFileName() + "': " + Strings.shortString(fullterms,200));
		}
		Description docProfile = new Description();
		for (Word curWord : terms) {
			docProfile.put(curWord.getWordStr().toLowerCase(),new Double(curWord.getSig()));
		}
		Description docIndex = new Description();
		for (Word curWord : fullterms) {
			docIndex.put(curWord.getWordStr().toLowerCase(),new Double(curWord.getSig()));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("terms extracted from document: " + Strings.shortString(docProfile, 200));
			logger.debug("all terms in document: " + Strings.shortString(docIndex, 200));
		}
		Document doc = new Document(docID,docProfile);
		return add(doc,docIndex);
	}

	/**
	 * Always throws; callers go through add instead.
	 */
	public boolean readd(Document doc) {
		throw new RuntimeException("NOT IMPLMENTED! DEPRECATED! use add()");
	}
	
	/**
	 * not supported by this database, always throws an UnsupportedOperationException
	 */
	 
	public boolean addDocument(DocumentID id) {
			throw new UnsupportedOperationException("Database.addDocument: nur für simulierte Peers zum Zugriff auf Dokumente auf TTServer");
	   }

	/**
	 * Returns false for a document already held or one that OwnDocuments refuses. Only after a
	 * successful add is the own profile, which now includes the new document's terms, passed to
	 * meta documents and to the cluster and intergroup neighbours.
	 */
	public boolean add(Document doc, Description docIndex) {
		if (!_ownDocuments.contains(doc)) {	
			if (_ownDocuments.add(doc,docIndex)) {
				_metaDocuments.updateProfile(_ownDocuments.getProfile());
				_clusterNeighbours.updateProfile(_ownDocuments.getProfile());
				_intergroupNeighbours.updateProfile(_ownDocuments.getProfile());
				return true;
			}
		}
		return false;
	}

	public Document getDoc(DocumentID docID) {
		return _ownDocuments.getDoc(docID);
	}
	
	private Description getDocIndexTerms(DocumentID docID) {
		return _ownDocuments.getTerms(docID);
	}

	public void removeDocument(DocumentID docID) {
		_ownDocuments.remove(docID);
	}

	/**
	 * Own and meta hits are copied with profiles trimmed to the maximum description length, and
	 * their similarity is carried over. Because TreeSet drops an element its comparator ranks
	 * equal to one already present, own documents, added first, win such ties over meta documents.
	 */
	public SortedSet<Document> search(Description query) {
		Set<Document> ownDocs = _ownDocuments.search(query);
		Set<Document> metaDocs = _metaDocuments.search(query);
		SortedSet<Document> sortedDocs = new TreeSet<Document>(new DocumentsBySimFieldComparator());
		for (Document doc : ownDocs) {
			Document newDoc = new Document(doc.getID(),doc.getProfile().cutFast(_maxDescriptionLength));
			newDoc.setSimilarity(doc.getSimilarity());
			sortedDocs.add(newDoc);
		}
		for (Document doc : metaDocs) {
			Document newDoc = new Document(doc.getID(),doc.getProfile().cutFast(_maxDescriptionLength));
			newDoc.setSimilarity(doc.getSimilarity());
			sortedDocs.add(newDoc);
		}
		return sortedDocs;
	}
	
	/**
	 * All three lists get the timestamp reset and then the profile update for the same neighbours,
	 * in that order.
	 */
	public void resetTimestamps(Set<Neighbour> neighs) {
		_clusterNeighbours.resetTimestamps(neighs);
		_egoisticNeighbours.resetTimestamps(neighs);
		_intergroupNeighbours.resetTimestamps(neighs);
		_clusterNeighbours.updateProfiles(neighs);
		_egoisticNeighbours.updateProfiles(neighs);
		_intergroupNeighbours.updateProfiles(neighs);
	}

	/** update time stamps since last update/refresh of the neighbours 
	 * (i.e. all time stamps of all neighbours are added with val dt)*/
	public void updateTimestamps(int dt) {
		_clusterNeighbours.updateTimestamps(dt);
		_intergroupNeighbours.updateTimestamps(dt);
		_egoisticNeighbours.updateTimestamps(dt);
	}
	
	/**
	 * Keeps only the first neighbour of the sorted forward array, since the loop breaks once i
	 * reaches anz (1). It maps that neighbour to ttl - 1, so ttl 5 gives 4. An empty array gives
	 * an empty map; ttl is not checked, so 0 gives -1.
	 */
	public SortedMap<Neighbour,Integer> forward(Description query, int ttl) {
		SortedMap<Neighbour,Integer> ret = new TreeMap<Neighbour,Integer>();
		Neighbour[] forwarded = forward(query);
		int nttl = ttl - 1;
		int anz = 1;
		int i = 0;
		for (Neighbour n: forwarded) {
			ret.put(n,new Integer(nttl));
			if (++i >= anz) {break;}
		}
		return ret;
	}

	/**
	 * search for neighbors with similar profiles
	 * @param query query expressed as Description
	 * @return array of Neighbours sorted by similarity
	 */
	public Neighbour[] forward(Description query) {
		// Each list picks its own candidates for the query; the TreeSet then merges them and
		// orders them by similarity field.
		Set<Neighbour> clusterNeighs = _clusterNeighbours.forward(query);
		Set<Neighbour> intergroupNeighs = _intergroupNeighbours.forward(query);
		Set<Neighbour> egoisticNeighs = _egoisticNeighbours.forward(query);
		TreeSet<Neighbour> sortedNeighs = new TreeSet<Neighbour>(new NeighboursBySimFieldComparator());
		for (Neighbour newNeigh: clusterNeighs) {
			sortedNeighs.add(newNeigh.clone());
		}
		for (Neighbour newNeigh: intergroupNeighs) {
			sortedNeighs.add(newNeigh.clone());
		}
		for (Neighbour newNeigh: egoisticNeighs) {
			sortedNeighs.add(newNeigh);
		}
		// With no candidate from any list, one random intergroup neighbour is tried, then one
		// random cluster neighbour. If both lists are empty, an empty array is returned.
		if (sortedNeighs.size() == 0) {
			logger.info("no semantically similar peer found. choose one randomly.");
			Neighbour n = _intergroupNeighbours.getRandomNeighbour();
			if (n != null) {
				Neighbour[] neighs = new Neighbour[1];
				neighs[0] = n;
				return neighs;
			} else {
				logger.debug("no random peer in intergroup neighbourhood, choose one from cluster neighbourhood randomly");
				n = _clusterNeighbours.getRandomNeighbour();
				if (n == null) {
					logger.info("Database.forwards: no random peer found. giving up...");
					return new Neighbour[0];
				} else {
					Neighbour[] neighs = new Neighbour[1];
					neighs[0] = n;
					return neighs;
				}
			}
		} else {
			Neighbour[] neighs = new Neighbour[sortedNeighs.size()];
			neighs = sortedNeighs.toArray(neighs);
			return neighs;
		}
	}
	
	public boolean addMetaDocument(Document doc) {
		return _metaDocuments.add(doc);
	}

	/**
	 * Stores the answer count on neigh before it is offered to the lists, so their ranking can use
	 * it. The debug branch only logs common terms between this profile and the neighbour profiles
	 * before it adds.
	 */
	public boolean addNeighbour(Neighbour neigh,int answers) {
		boolean status;
		neigh.setNumberOfAnswers(answers);
		if (logger.isDebugEnabled()) {
			Set myProf = new HashSet(getMyProfile().keySet());
			Set tempProf = new HashSet();
			tempProf.addAll(myProf);
			Set otherProf = new HashSet(neigh.getProfile().keySet());
			int myProfSize = myProf.size();
			int otherProfSize = otherProf.size();
			myProf.retainAll(otherProf);
			logger.debug("my profile: " + getMyProfile());
			logger.debug(" > " + neigh + " (before) " + _clusterNeighbours.getAllNeighbours() + _intergroupNeighbours.getAllNeighbours() + _egoisticNeighbours.getAllNeighbours() + "\n      intersection: " + myProf + " [" + myProfSize + "," + otherProfSize + "]");
			int i = 0;
			Set commonTerms;
			for (Neighbour n: _clusterNeighbours.getAllNeighbours()) {
				commonTerms = new HashSet();
				commonTerms.addAll(tempProf);
				commonTerms.retainAll(n.getProfile().keySet());
				logger.debug(n.getID().toString() + commonTerms + "| ");
			}
			// The non-short-circuit | offers neigh to every list even after an earlier add
			// returned true; the result is true if any list took it.
			status = _clusterNeighbours.add(neigh) | _egoisticNeighbours.add(neigh) | _intergroupNeighbours.add(neigh);
			logger.debug("DATABASE: (status)" + status + " (after) " + _clusterNeighbours.getAllNeighbours() + _intergroupNeighbours.getAllNeighbours() + _egoisticNeighbours.getAllNeighbours());
			return status;
		} else {
			// Removes every entry equal to neigh from each list, looping until contains is false,
			// so the add below can store the fresh copy with its new answer count.
			while (_clusterNeighbours.contains(neigh)) {
				_clusterNeighbours.removeNeighbour(neigh);
			}
			while (_egoisticNeighbours.contains(neigh)) {
				_egoisticNeighbours.removeNeighbour(neigh);
			}
			while (_intergroupNeighbours.contains(neigh)) {
				_intergroupNeighbours.removeNeighbour(neigh);
			}

			status = _clusterNeighbours.add(neigh) | _egoisticNeighbours.add(neigh) | _intergroupNeighbours.add(neigh);
			return status;
		}
	}
	
	/** return this system's profile with keywords being taken from user's documents */
	public Description getMyProfile() {
		// Trimmed to the maximum description length, which is the size sent to other peers.
		return _ownDocuments.getProfile().cutFast(_maxDescriptionLength);
	}

	/**
	 * construct a query description from a list of keywords
	 * @param keywords list of keyword strings
	 * @return query encoded as a Description object
	 */
	public Description makeQueryDescription(Vector keywords) {
		// Each keyword gets weight 1; elements are cast to String, so another element type throws
		// ClassCastException.
		Description desc = new Description();
		Iterator it = keywords.iterator();
		while (it.hasNext()) {
			desc.put((String) it.next(),new Integer(1));
		}
		return desc;
	}

	/**
	 * construct a query description from a query string received from a web interface
	 * @param keywords query string received from a web interface
	 * @return query encoded as a Description object
	 */
	public Description makeQueryDescription(String keywords) {
		logger.debug("Database.makeQueryDescription: received query string: " + keywords);
		// Splits on spaces only, with no case change or stemming; an empty string gives an empty
		// Description.
		StringTokenizer st = new StringTokenizer(keywords, " ");
		Description desc = new Description();
		String curWord;
		while (st.hasMoreTokens()) {
			curWord = st.nextToken();
			desc.put(curWord,new Integer(1));
		}
		return desc;
	}
	
	/**
	 * Weights from the Vector are dropped, because stemQuery(Description) uses only the keys.
	 */
	public Description makeStemmedQueryDescription(Vector keywords) {
			return stemQuery(makeQueryDescription(keywords));
	}
	
	/**
 	 * stem a query String received from a web interface;
 	 * lower case words are added together with their upper case beginning variant (e.g. fahrrad Fahrrad),
 	 * then every word is stemmed as German and as English word and the stems become keywords of a Description object
 	 * @param q query string received from a web interface
 	 * @return query encoded as a Description object
 	 */   	  
	public Description stemQuery(String q) {
		Description desc = new Description();
		String curWord;
		// Built by string concatenation, with a trailing space after every word.
		String unstemmedQuery = "";
		StringTokenizer st = new StringTokenizer(q, " ");
		while (st.hasMoreTokens()) {
			curWord = st.nextToken();
			// A token equal to its lower-case form, which includes one with no letters, is added
			// twice. Example: "fahrrad Bahn" becomes "fahrrad Fahrrad Bahn ". Tokens are never
			// empty, so substring(0, 1) is in range.
			if (curWord.toLowerCase().equals(curWord)) {
				String firstLetter = curWord.substring(0, 1);
				String rest = curWord.substring(1, curWord.length());
				String upper = firstLetter.toUpperCase()+rest;
				unstemmedQuery =  unstemmedQuery + curWord + " " + upper + " ";
			} else {//word with upper case beginning
				unstemmedQuery =  unstemmedQuery + curWord + " ";
			}
		}
		
		logger.debug("Database.stemQuery: Query before stemming: " + unstemmedQuery);
		
		try {
			// The tagger number from Parameters picks the iterator, and 0, 1 and 2 each register
			// their tag map file first. Any other value logs a warning and uses
			// BaseTaggerConvertIterator without registering a tag map file.
			Parameters parameters  = new Parameters(true);
			Iterator tagged = null;
			int tagger = parameters.getTagger(); 
			POSTagConverterManager posConvMan = POSTagConverterManager.getInstance();
			if (tagger == 0) {
				posConvMan.setTagfileForTagger("TNT", Parameters.getTagmapfile(tagger, 0));
				TNTInterface tnt = new TNTInterface(unstemmedQuery,0);
				tagged = tnt.getIter();	// tagged elements are returned
			} else if (tagger == 1) {
				posConvMan.setTagfileForTagger("BT", Parameters.getTagmapfile(tagger, 0));
				tagged = new BaseTaggerConvertIterator(unstemmedQuery,0);
			} else if (tagger == 2) {
				posConvMan.setTagfileForTagger("QT", Parameters.getTagmapfile(tagger, 0));
				tagged = new QTagIterator(unstemmedQuery,parameters);
			} else {
				logger.warn("unknown tagger option: " + tagger + "; using now the basetagger!");
				tagged = new BaseTaggerConvertIterator(unstemmedQuery,0);
			}
			
			// Every tagged word adds two keys with weight 1, the Stemmer lemma based on its POS
			// tag and the Porter stem of its lower-cased form. Both are lower-cased, so equal
			// stems merge into a single key.
			while (tagged.hasNext()) {
				Word curWord2 = (Word) tagged.next(); //tagged words are returned as Word objects
				String curWordStr = curWord2.getWordStr();
				
				// Get singleton for stemming the German words
				Stemmer stemmer = Stemmer.getInstance();
				String curLemma = stemmer.lemmatize(curWordStr, curWord2.getPos());
				logger.debug("added German stemmed word "+curLemma);
				desc.put(curLemma.toLowerCase(), new Integer(1));
				
				Porter port = new Porter(); //stem English word
				String curLemma2 = port.stem(curWordStr.toLowerCase());
				logger.debug("Database.stemQuery: added English stemmed word " + curLemma2);
				desc.put(curLemma2.toLowerCase(), new Integer(1));
			}
			logger.debug("Database.stemQuery: Created stemmed query: "+desc);
			return desc;
		} catch (POSTagConverterException ptce) {
			ptce.printStackTrace();
			StringTokenizer st2 = new StringTokenizer(unstemmedQuery,  " ");
			while (st2.hasMoreTokens()) {
				curWord = st2.nextToken();
				desc.put(curWord.toLowerCase(), new Integer(1));
			}
			return desc;
		}			
	}
	
	/**
	 * Only the keys are joined with spaces; their weights are discarded before stemming.
	 */
	public Description stemQuery(Description query) {
		String q = "";
		for (Iterator it = query.keySet().iterator(); it.hasNext();) {
			q =  q + (String) it.next() + " ";
		}
		return stemQuery(q);
	}

	/**
	 * Appends the expanded part when Description.expand produced one; otherwise returns the same
	 * query object.
	 */
	public Description expandQuery(Description query) {
		Description tmp = query.expand().getExpandedPart();
		if (tmp != null) {
			return Description.add(query,tmp);
		} else {
			return query;
		}
	}

	/** get all of the current system's own documents */
	public Set<Document> getAllOwnDocuments() {
		return _ownDocuments.getAllDocumentsFast();
	}

	/** get all of the current system's meta documents */
	public Set<Document> getAllMetaDocuments() {
		return _metaDocuments.getAllDocumentsFast();
	}

	/** get a copy of all the different neighbours (i.e. cluster, intergroup and egoistic neighbours) */
	public Set<Neighbour> getAllNeighbours() {
		// A new HashSet, so a neighbour present in more than one list, by equals, appears once.
		Set<Neighbour> allNeighbours = new HashSet<Neighbour>();
		allNeighbours.addAll(_clusterNeighbours.getAllNeighboursFast());
		allNeighbours.addAll(_egoisticNeighbours.getAllNeighboursFast());
		allNeighbours.addAll(_intergroupNeighbours.getAllNeighboursFast());
		return allNeighbours;
	}

	/* private utility methods */
	
	/** split a string by delimiter */
	private static String[] split(String aString, String delimiter) {
		// StringTokenizer treats the delimiter as a set of single characters, not as one sequence.
		// Thus "a=b", "a = b" and "a == b" all give ["a", "b"], runs of delimiters never make
		// empty tokens, and a value containing spaces is split as well.
		StringTokenizer st = new StringTokenizer(aString,delimiter);
		String[] result = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			result[i++] = st.nextToken();
		}
		return result;
	}
	
}
