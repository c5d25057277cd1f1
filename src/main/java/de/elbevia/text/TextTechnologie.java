package de.elbevia.text;

import de.elbevia.text.description.Description;
import de.elbevia.text.docs.Document;
import de.elbevia.text.docs.DocumentID;
import de.elbevia.text.neighbours.Neighbour;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every method here returns null, false or nothing, so callers must accept those results.
 */
public class TextTechnologie 
{
	/**
	 * Przechowuje dokument (konstrukcja i wysłanie zajmuje manager z net.)
	 * @param docID identyfikator dokumentu
	 * @param docText tekst dokumentu
	 * @return obejrzany dokument
	 */
	public Document putDocument(DocumentID docID, String docText) {
		// Returns null, so callers must check before using the document.
		return null;
	}
	
	/**
	 * usuwa dokument
	 * @param docID identyfikator dokumentu
	 * @return obejrzany dokument
	 */
	public Document removeDocument(DocumentID docID) {
		return null;
	}
	
	/**
	 * wstawia meta dokument (konstrukcja i wysłanie zajmuje manager z net.)
	 * @param doc obejrzany dokument
	 * @return true wstawnienie succesfull, false jesli wstawnienie niedoszło do skutku 
	 */
	public boolean addMetaDocument(Document doc ) {
		// Always returns false, so every meta document insert is reported as failed.
		return false;
	}
	
	/**
	 * usuwa meta dokument
	 * @param docID identyfikator dokumentu
	 * @return  obejrzany dokument
	 */
	public Document removeMetaDocument(DocumentID docID) {
		return null;
	}
	
	/**
	 * dodaje sąsiada do bazy
	 * @param neigh sąsiad
	 * @param anzAnswers liczba odpowiedzi
	 * @return true jeśli się udało dodać
	 */
	public boolean addNeighbour(Neighbour neigh, int anzAnswers) {
		// Always returns false, so no neighbour is ever reported as added.
		return false;
	}

	/**
	 * przeszukuje dokumenty wg. podfanego profilu
	 * @param query profil porownania
	 * @return lista pasujacych dokumentow
	 */
	public List<Document> search(Description query) {
		// Returns null rather than an empty list.
		return null;
	}
	
	/**
	 * Znajduje pasujacych sąsiadów do podanego profilu
	 * @param query profil
	 * @return lista sąsiadow
	 */
	public List<Neighbour> forward(Description query) {
		return null;
	}
	
	/**
	 * rozpocznie rekursywne przeszuikwanie podfanej ilości krokach
	 * @param query profil porownania
	 * @param ttl ilośc powielnia operacji
	 * @return mapa sąsiadów wg. ich pasowań
	 */
	public Map<Neighbour, Integer> forward(Description query, int ttl) {
		// Returns null; callers must not iterate the result without a check.
		return null;
	}
	
	/**
	 * Nowy sąsiad dla listy sąsiadów które przegladaja srpavdan metze
	 * @param neighs sąsiedzi
	 */
	public void resetTimestamps(Set<Neighbour> neighs) {

	}
	
	/**
	 * Does nothing, so timestamps never change through this class.
	 */
	public void updateTimestamps(int dt) {
		
	}
	
	/**
	 * Manager ma pod kontrolem wszystkie inf. o sąsiadach i dokumentach
	 * z ktorych zbuduje profil uzytkownika
	 * @return Profil uzytkownika
	 */
	public Description getOwnProfile() {
		return null;
	}
	
	/**
	 * @return wszystkie lokalne dokumenty
	 */
	public Set<Document> getAllOwnDocuments() {
		return null;
	}
	
	/**
	 * @return wszysktie meta dokumenty
	 */
	public Set<Document> getAllMetaDocuments() {
		return null;
	}
	
	/**
	 * @return wszystkie dodane sąsiady
	 */
	public Set<Neighbour> getAllNeighbours() {
		return null;
	}
}
