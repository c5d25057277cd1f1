/*
 * Holds a weighted term profile: an insertion-ordered map from trimmed term keys to numeric
 * weights, in which storing a weight of 0.0 removes the term. A second Description inside the
 * object holds expanded terms. These come from putExpanded, or from expand, which asks the
 * co-occurrence expander from ExpanderFactory for related terms. add merges profiles by summing
 * weights, and cut keeps the highest weights using DescriptionEntriesByValueComparator. cutFast
 * reuses the last cut until put, putExpanded, add, clear or remove discards it.
 */
package de.elbevia.text.description;

import de.elbevia.text.docs.MemoryIndex;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Description
 * 
 * Diese Klasse stellt die Repräsentation von Objekten dar. Sie ist eine
 * erweiterte Map. Description stellt damit generell eine Profilklasse dar, in
 * der Objekte und ihre Wichtigkeiten dargestellt sind.
 * In den Profilen sind sie als Objekte enthalten, wobei jedes Objekt einen
 * Namen und eine Wichtigkeit besitzen.
 * Ein Objekt in dieser Klasse besteht nun aus einem String (dem Key) und einem
 * Number (dem Value).
 */
public class Description extends LinkedHashMap<String, Number> implements
		Serializable, Cloneable {

	private static final long serialVersionUID = -525157599626729263L;
	/**
	 * toString sollte die Anzahl der signifikanten Nachkommastellen der Werte
	 * ausgeben
	 */
	static public int digits = 3;

	/**
	 * Weight given to terms added by put(String) and to every term that expand places in the
	 * expanded part.
	 */
	static public double DEFAULTWEIGHT = 1.0;
	/**
	 * falls sich die expandierten Terme nicht im Profil selbst befinden, kommen
	 * sie hier rein
	 */
	private Description _expandPart = null;

	/**
	 * The key is trimmed first, so " foo" and "foo" are the same entry. A weight of exactly 0.0
	 * removes the key instead of storing it, so zero weights never sit in the map. A null value
	 * fails at doubleValue with a NullPointerException.
	 */
	@Override
	public Number put(String key, Number value) {
		cachedCuttedDescription = null;
		if (value.doubleValue() != 0.0)
			return super.put(key.trim(), value);
		else
			return super.remove(key.trim());
	}
	
	/**
	 * Last result of cutFast, set back to null by the mutating methods; being transient, it is not
	 * serialized and is null after deserialization.
	 */
	private transient Description cachedCuttedDescription = null;
	/**
	 * puts a new key with a value of DEFAULTWEIGHT in the first part of the Description
	 * @param key
	 */
	public Object put(String key) {
		// Goes through put(String, Number), so the key is trimmed and the cache is reset.
		return put(key, new Double(DEFAULTWEIGHT));
	}
	
	/**
	 * trägt einen String key in den erweiterten Teil mit value val
	 * 
	 * @param key
	 * @param val
	 */
	public Object putExpanded(String key, double val) {
		cachedCuttedDescription = null;
		// The expanded part is created lazily; until then getExpandedPart returns null and
		// getExpanded returns 0.
		if (_expandPart == null)
			_expandPart = new Description();
		return _expandPart.put(key.trim(), new Double(val));
	}

	/**
	 * Overloads the inherited get(Object) with a primitive result; since put never stores 0.0, a
	 * result of 0 means the trimmed key is absent.
	 */
	public double get(String key) {
		key = key.trim();
		if (this.containsKey(key))
			return super.get(key).doubleValue();
		else
			return 0;
	}

	public double getExpanded(String key) {
		key = key.trim();
		if (_expandPart != null)
			return _expandPart.get(key);
		else
			return 0;

	}

	public Description getExpandedPart() {
		return _expandPart;
	}

	/**
	 * gibt einen erweiterten Deskriptor zurück, die Wichtigkeit hängt im
	 * Moment nicht vom Orginal-Deskriptor ab!
	 */
	public Description expand() {
		// On first use ExpanderFactory builds this expander from the corpus resource files and
		// keeps it for later calls.
		ExpanderInterface coocc = ExpanderFactory.getInstance().create("cooccaccess");
		Description ret = new Description();
		String aktKey;
		double aktValue;
		for (Iterator<String> it = keySet().iterator(); it.hasNext();) {
			aktKey = it.next();
			aktValue = get(aktKey);
			// Each original term is copied with its weight into the result's main part; this
			// Description itself is not changed.
			ret.put(aktKey, aktValue);
			List aktExpandedTerms = coocc.expand(aktKey);
			for (Iterator inneriter = aktExpandedTerms.iterator(); inneriter.hasNext();) {
				String innerElem = (String) inneriter.next();
				// Null and blank expansions are skipped. A term returned for several keys is
				// stored once, because each later putExpanded overwrites it with the same
				// DEFAULTWEIGHT.
				if (innerElem != null && !(innerElem.trim().equals("")))
					ret.putExpanded(innerElem, DEFAULTWEIGHT);
			}
		}
		return ret;
	}
	
	

	/**
	 * addiert ein Description-Objekt desc auf dieses auf und speichert das
	 * Ergebnis intern.
	 * 
	 * @param desc
	 * @return this
	 */
	public Description add(Description desc) {
		// Sums weights key by key: 2 here and 3 in desc gives 5, and a key new to this map takes
		// desc's weight. A sum of 0, as with 2 and -2, removes the key through put. Expanded parts
		// are not merged.
		cachedCuttedDescription=null;	
		Set keywords = desc.keySet();
		for (Iterator keyIt = keywords.iterator(); keyIt.hasNext();) {
			String keyword = (String) keyIt.next();
			if (containsKey(keyword))
				put(keyword, new Double(get(keyword) + desc.get(keyword)));
			else
				put(keyword, new Double(desc.get(keyword)));
		}
		return this;
	}

	/**
	 * adds desc1 and desc2 together in a new object and returns that object
	 * 
	 * @param desc1
	 * @param desc2
	 * @return
	 */
	public static Description add(Description desc1, Description desc2) {
		// Starting from an empty Description leaves both arguments unchanged; the result lists
		// desc1's keys first, then keys found only in desc2.
		return new Description().add(desc1).add(desc2);
	}

	static public Description getDummyProfile() {
		return DummyProfile.getInstance();
	}

	/**
	 * liefert die len Einträge mit den höchsten Werten
	 * 
	 * @param len
	 * @return
	 */
	public Description cut(int len) {
		// When len is at least the current size this object itself is returned, not a copy.
		if (len < this.size()) { // nur wenn die gewueschte Laenge kleiner als
									// die alte ist, wird
			// gekuerzt
			TreeSet<Object[]> tmp = new TreeSet<Object[]>(new DescriptionEntriesByValueComparator());
			{
				String aktKey;
				double aktVal;
				// Keys of a map are distinct, so no two entries compare equal under the comparator
				// and none is dropped from the TreeSet.
				for (Iterator<String> it = this.keySet().iterator(); it.hasNext();) {
					aktKey = it.next();
					aktVal = get(aktKey);
					Object[] aktEntry = new Object[2];
					aktEntry[0] = aktKey;
					aktEntry[1] = new Double(aktVal);
					tmp.add(aktEntry);
				}
			}
			Description newDesc = new Description();
			Iterator<Object[]> it2 = tmp.iterator();
			// Takes the first len entries, highest weight first; for d5 in main, cut(3) keeps
			// a=1000, c=300 and j=120 in that order. A negative len gives an empty Description.
			for (int i = 0; i < len
					&& i < tmp.size(); i++) {
				Object[] aktEntry;
				aktEntry = it2.next();
				newDesc.put((String) aktEntry[0], (Double) aktEntry[1]); // setze
																			// die
																			// neuen
																			// Werte
																			// ein!
			}
			return newDesc;
		} else {
			// wenn gewünschte Lange gleich oder größer der alten dann
			return this;
		}
	}

	/**
	 * The cache is reused only while its size equals l. Any other length, or an l at or above the
	 * map's size, runs cut again. The result may be this object itself, as with cut.
	 */
	public Description cutFast(int l) {
		if (cachedCuttedDescription == null
				|| cachedCuttedDescription.size() != l)
			cachedCuttedDescription = cut(l);
		return cachedCuttedDescription;
	}

	/**
	 * deletes all values from description.
	 */
	public void clear() {
		cachedCuttedDescription = null;
		super.clear();
	}

	public void putAll(Map<? extends String, ? extends Number> t) {
		throw new RuntimeException("not implemented yet");
	}

	/**
	 * Deletes an object from the Description
	 */
	public Number remove(Object key) {
		cachedCuttedDescription = null;
		return super.remove(key);
	}

	/**
	 * The map entries are copied by LinkedHashMap.clone, but the expanded part is the same object
	 * in both, so putExpanded on either one is seen by the other once that part exists.
	 */
	public Description clone() {
		Description cloneD = (Description) super.clone();
		cloneD._expandPart = _expandPart;
		cloneD.cachedCuttedDescription = cachedCuttedDescription;
		return cloneD;
	}

	/**
	 * 
	 * @param desc
	 * @return
	 * @throws Exception
	 *             immer, die Methode ist veraltet
	 */
	public double expandSim(Description desc) throws Exception {
		throw new Exception("deprecated");
	}

	public double enhancedSim(Description desc) throws Exception {
		throw new Exception("deprecated");
	}

	/**
	 * Anything longer than 40 characters is shortened to its first 40 plus "...".
	 */
	public String toString() {
		String returnstr = super.toString();
		if (returnstr.length() > 40)
			return returnstr.substring(0, 40) + "...";
		else
			return returnstr;
	}

	/*########### TESTFELD ###########*/

	static public void main(String args[]) {

		// Manual run: prints two small profiles and walks their key sets side by side. It then
		// compares them with the similarity objects, expands one profile, cuts a larger one and
		// times repeated cutFast calls.
		Description d = new Description();
		Set k;
		Set e;
		d.put("Erwin", 1);
		d.put("B", 1);
		d.put("Chaplin", 1);
		d.put("Q", 1);
		d.put("R", 1);
		d.put("S", 1);
		k = d.keySet();
		String akt;
		for (Iterator it = k.iterator(); it.hasNext();) {
			akt = (String) (it.next());
			System.out.println(akt + "\t" + d.get(akt));
		}
		System.out.println();
		e = d.entrySet();
		for (Iterator ite = e.iterator(); ite.hasNext();) {
			Map.Entry entry = (Map.Entry) ite.next();
			System.out.println(entry.getKey() + "\t" + entry.getValue());
		}
		System.out.println();
		System.out.println();
		Description d2 = new Description();
		Set k2;
		d2.put("D", new Double(2));
		d2.put("A", 2);
		d2.put("B", 2);
		d2.put("F", 2);
		k2 = d2.keySet();
		for (Iterator it = k2.iterator(); it.hasNext();) {
			akt = (String) (it.next());
			System.out.println(akt + "\t" + d2.get(akt));
		}
		System.out.println();

		// The empty string marks a side whose keys are used up. Each step prints and advances side
		// two when its current key compares smaller or side one is empty; otherwise it advances
		// side one.
		Iterator itd2 = k2.iterator();
		Iterator itd1 = k.iterator();
		String a1 = "";
		String a2 = "";
		while ((itd1.hasNext() || !a1.equals(""))
				&& (itd2.hasNext() || !a2.equals(""))) {
			if (a1.equals("") && a2.equals("")) {
				a1 = (String) itd1.next();
				a2 = (String) itd2.next();
			}
			if (a1.equals(a2))
				System.out.println("GLEICH\t" + a1 + "\t" + a2);
			System.out.println("\t\t\t\t" + a1 + "\t" + a2);
			if (a1.compareTo(a2) > 0 && !a2.equals("") || a1.equals("")) {
				System.out.println(a2 + "\t" + d2.get(a2));
				if (itd2.hasNext())
					a2 = (String) itd2.next();
				else
					a2 = "";
			} else {
				System.out.println(a1 + "\t" + d.get(a1));
				if (itd1.hasNext())
					a1 = (String) itd1.next();
				else
					a1 = "";
			}
		}
		System.out.println("\twhile vorbei\teine leer");
		// Once one side is used up, the other side's current key and its remaining keys are
		// printed.
		if (a2.equals("")) {
			System.out.println(a1 + "\t" + d.get(a1) + "\t\t Rest a1");
			a1 = "";
			while (itd1.hasNext()) {
				akt = (String) itd1.next();
				System.out.println(akt + "\t" + d.get(akt)
						+ "\t\t Rest in d1");
			}
		} else {
			System.out.println(a2 + "\t" + d2.get(a2) + "\t\t Rest a2");
			a2 = "";
			while (itd2.hasNext()) {
				akt = (String) itd2.next();
				System.out.println(akt + "\t" + d2.get(akt)
						+ "\t\t Rest in d2");
			}

		}
		System.out.println("\u00c3\u0084hnlichkeit zwischen");
		System.out.println(d);
		System.out.println(d2);
		System.out.println("\u00c3\u0084hnlichkeit = "
				+ SimilarityFactory.getInstance().getSimilarityObject("scalar").sim(
						d, d2) + " = "
				+ SimilarityFactory.getInstance().getSimilarityObject("scalar").sim(
						d2, d));
		System.out.println();
		System.out.println("Zus-fhrung beider:");
		// The static add leaves d unchanged; d.add(d2) then sums d2 into d itself.
		System.out.println(add(d, d2));
		System.out.println(d.add(d2));
		System.out.println("d.equals(d2) " + d.equals(d2));
		System.out.println("d.get(\"B\") = " + d.get("B"));
		System.out.println("d.get(\"nicht enthalten\") = "
				+ d.get("nicht enthalten"));
		Description q = new Description();
		Description p = new Description();
		q.put(new String("Stoiber"), new Double(1));
		q.put(new String("Schr\u00c3\u00b6der"), new Double(1));
		p.put(new String("Politiker"), new Double(1));
		p.put(new String("Schr\u00c3\u00b6der"), new Double(1));
		p.put(new String("Rede"), new Double(1));
		p.put(new String("Angela"), new Double(1));
		p.put(new String("Politik"), new Double(1));
		p.put(new String("CDU"), new Double(1));
		p.put(new String("CSU"), new Double(1));
		p.put(new String("SPD"), new Double(1));
		p.put(new String("Bundeskanzler"), new Double(1));
		System.out.println("Erweiterte \u00c3\u0084hnlichkeit zwischen");
		System.out.println(q);
		System.out.println(p);

		System.out.println("qe = q.expand");
		Description qe = q.expand();
		System.out.println("qe.expandedPart = " + qe.getExpandedPart());

		System.out.println("((TreeMap)q).getClass() = " + q.getClass());

		Description d5 = new Description();
		d5.put("j", 120);
		d5.put("i", 19);
		d5.put("h", 8);
		d5.put("g", 7);
		d5.put("f", 60);
		d5.put("e", 5);
		d5.put("d", 4);
		d5.put("c", 300);
		d5.put("b", 2);
		d5.put("a", 1000);
		System.out.println(" d5 = " + d5);
		// cut(3) and cut(5) build new profiles, while cut(10) and cut(30) return d5 itself, since
		// it has ten entries.
		System.out.println(" d5.cut(3) = " + d5.cut(3));
		System.out.println(" d5.cut(5) = " + d5.cut(5));
		System.out.println(" d5.cut(10) = " + d5.cut(10));
		System.out.println(" d5.cut(30) = " + d5.cut(30));

		System.out.println("\u00c3\u0084hnlichkeiten zwischen");
		System.out.println(d);
		System.out.println(d2);
		System.out.println("sim = "
				+ SimilarityFactory.getInstance().getSimilarityObject("scalar").sim(
						d, d2)
				+ " = "
				+ SimilarityFactory.getInstance().getSimilarityObject("scalar").sim(
						d2, d));
		System.out.println("simplesim = "
				+ SimilarityFactory.getInstance().getSimilarityObject("simple").sim(
						d, d2)
				+ " = "
				+ SimilarityFactory.getInstance().getSimilarityObject("simple").sim(
						d2, d));
		System.out.println("cosSim = "
				+ SimilarityFactory.getInstance().getSimilarityObject("cosine").sim(
						d, d2)
				+ " = "
				+ SimilarityFactory.getInstance().getSimilarityObject("cosine").sim(
						d2, d));

		MemoryIndex index = new MemoryIndex();
		try {
			System.out.println("MemoryIndex.cosine = " + index.cosine(d, d2)
					+ " = " + index.cosine(d2, d));
		} catch (Exception ex) {
		}

		System.out.println();
		System.out.println("\u00c3\u0084hnlichkeiten von");
		System.out.println(d5);
		System.out.println("mit sich selbst");
		System.out.println("sim = "
				+ SimilarityFactory.getInstance().getSimilarityObject("scalar")
						.sim(d5, d5));
		System.out.println("simplesim = "
				+ SimilarityFactory.getInstance().getSimilarityObject("simple")
						.sim(d5, d5));
		System.out.println("cosSim = "
				+ SimilarityFactory.getInstance().getSimilarityObject("cosine")
						.sim(d5, d5));
		System.out.println("MemoryIndex.cosine = " + index.cosine(d5, d5));

		System.out.println();

		// Timing check: 100000 random 50-byte keys, each with weight 0.5, then 500 cutFast(99400)
		// calls. Later calls reuse the cache whenever the first cut has exactly 99400 entries.
		Random rand = new Random();
		Description desc = new Description();
		byte wordByte[] = new byte[50];
		String word;
		double value;
		for (int i = 0; i < 100000; i++) {
			rand.nextBytes(wordByte);
			word = new String(wordByte);
			value = 0.5;
			desc.put(word, new Double(value));
		}
		System.err.println("SIZE: " + desc.size());
		long start = System.currentTimeMillis();
		for (int i = 0; i < 500; i++) {
			desc.cutFast(99400);
			System.err.print(".");
		}
		System.err.println();
		System.err.println("zeit: "
				+ ((System.currentTimeMillis() - start) / 1000.0) + "s  ");

	}

}
