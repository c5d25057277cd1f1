/*
 * Holds documents split into clusters, an array of BertTreeSet with one Description profile per
 * slot, starting with one cluster whose profile is the peer profile given to the constructor. add
 * puts every new document into cluster 0 and its terms into a BerkeleyIndex. clusterDocs gathers
 * the documents of all clusters, lets an HAClusterer build the new cluster array and then
 * reallocates _profiles to that length. getProfile merges the per-cluster profiles into one new
 * Description.
 */
package de.elbevia.text.docs;

import de.elbevia.text.description.Description;
import de.elbevia.util.BertTreeSet;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OwnDocumentsCluster extends OwnDocuments implements Serializable {

	private static final long serialVersionUID = 5512387462384762871L;
	private BertTreeSet[] _docclusters;
	private IndexInterface _index;
	private Description[] _profiles;
	private DocClusterer _clusterer;
	
	public OwnDocumentsCluster(Description peerProfile){
		_docclusters=new BertTreeSet[1];
		_docclusters[0]=new BertTreeSet();
		_index = new BerkeleyIndex();
		_profiles=new Description[1];
		_profiles[0]=peerProfile;
		_clusterer=new HAClusterer(); 
	}

	public boolean contains(Document doc){
		boolean ret=false;
		// Checks every cluster without stopping early; true if any of them holds the document.
		for (BertTreeSet c : _docclusters) {
			ret|=c.contains(doc);
		}
		return ret;
	}
	public boolean add(Document doc, Description terms){
		int i =0;
		// Cluster 0 takes each new document; only clusterDocs moves documents to other clusters.
		if(_docclusters[i].add(doc)){
			_index.add(doc.getID(), terms);
			_addProfile(doc.getProfile(),i);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Collected into a HashSet, so cluster order is not kept and equal documents appear once.
	 */
	public Set getAllDocuments() {
		Set retDocs=new HashSet();
		for (BertTreeSet c :_docclusters) {
			for (Iterator it = c.iterator(); it.hasNext();) {
				retDocs.add(it.next());
			}
		}
		return retDocs;
	}

	public boolean remove(DocumentID docID) {
		return false;
	}
	
	public Document getDoc(DocumentID docID) {
		return null;
	}

	public Set<Document> search(Description query){
		return null;		
	}

	private void _addProfile(Description desc, int i){

	}   

	private void _removeProfile(Description desc) {
	}  
	public void clusterDocs(){
		Set allDocs=new HashSet();
		for (BertTreeSet c : _docclusters) {
			for (Iterator it = c.iterator(); it.hasNext();) {
				allDocs.add(it.next());
			}
		}
		_docclusters=_clusterer.cluster(allDocs);
		calculateProfiles();
	}
	private Description[] calculateProfiles() {
		_profiles=new Description[_docclusters.length];
		return null;
	}
	private Description calculateProfile(int i){
		return null;
	}
	public Description[] getProfiles() {
		return _profiles;
	}

	public Description getProfile() {
		Description ret=new Description();
		for (Description d : _profiles) {
			ret.add(d);
		}
		return ret;
	}
    public String toString() {
        String ret="(";
        
        for (int i=0;i<_docclusters.length;i++) {
        	// Pairs cluster i with _profiles[i], so both arrays need the same length.
        	ret+="("+_profiles[i]+",(";
        	for (Iterator it = _docclusters[i].iterator(); it.hasNext();) {
                Object element = it.next();
                ret+=element+",";
        	}
        	ret+=")),";
		}
        ret+=")";
        return ret;
    }  
}
