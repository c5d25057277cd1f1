/*
 * Keeps elements in a Hashtable keyed by their getID(), so at most one element per ID is held and
 * lookups go by ID instead of equals. A sorted copy is built in a TreeSet with the given
 * comparator only when first or last is called. That copy is cached until add, addAll, remove or
 * clear discards it. iterator and toString use the unsorted Hashtable values, and the bulk and
 * range operations throw UnsupportedOperationException.
 */
package de.elbevia.util;

import de.elbevia.text.docs.Document;

import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class BertTreeSet implements SortedSet {	
	private Hashtable _IDEmap;
	/**
	 * Cached sorted copy; null means it must be rebuilt on the next first or last.
	 */
	private transient SortedSet cachedTreeSet;
	/**
	 * A null comparator makes the TreeSet use natural ordering, so the elements must then be
	 * Comparable.
	 */
	private Comparator _comparator;

	public BertTreeSet() {
		_comparator = null;
		_IDEmap = new Hashtable();
	}

	public BertTreeSet(Comparator comp) {
		_comparator = comp;
		_IDEmap = new Hashtable();
	}

	public int size() {
		return _IDEmap.size();
	}

	public boolean contains(Object o) {
		// Elements match by ID only, so any Identifiable with the same ID counts as contained; an
		// argument that is not Identifiable throws ClassCastException.
		Identifiable e = (Identifiable) o;
		return _IDEmap.containsKey(e.getID());
	}

	/**
	 * Takes the ID itself, not an element.
	 */
	public boolean containsEqual(Object o) {
		return _IDEmap.containsKey(o);
	}

	public boolean add(Object o) {
		Identifiable e = (Identifiable) o;
		// Hashtable rejects null keys, so an element whose getID() returns null throws
		// NullPointerException.
		Object eID = e.getID();

		// A second element with an existing ID is rejected, and the element already stored stays.
		if (contains(e))
			return false;

		_IDEmap.put(eID, e);
		cachedTreeSet = null;
		return true;
	}

	public boolean addAll(Collection c) {

		boolean ret = false;
		for (Object o : c) {
			ret |= this.add(o);
		}
		cachedTreeSet = null;
		return ret;
	}

	public void clear() {
		cachedTreeSet = null;
		_IDEmap.clear();
	}

	public Comparator comparator() {
		return _comparator;
	}

	public boolean remove(Object o) {
		Identifiable e = (Identifiable) o;
		// The cache is discarded even when nothing is removed.
		cachedTreeSet = null;
		if (_IDEmap.remove(e.getID()) != null)
			return true;
		else
			return false;

	}

	public boolean isEmpty() {
		return _IDEmap.isEmpty();
	}

	private void buildCache() {
		if (cachedTreeSet == null)
			cachedTreeSet = this._sortEs();
	}

	/**
	 * On an empty set the TreeSet throws NoSuchElementException.
	 */
	public Object last() {
		buildCache();
		return cachedTreeSet.last();
	}

	public Object first() {
		buildCache();
		return cachedTreeSet.first();
	}

	// Sammle alle Elemente und sortiere sie
	private SortedSet _sortEs() {
		SortedSet ret = new TreeSet(_comparator);
		for (Object o : _IDEmap.keySet())
			ret.add(_IDEmap.get(o));
		return ret;
	}

	/**
	 * Liefert einen Iterator ueber alle enthaltenen Elemente (unsortiert).
	 */
	@SuppressWarnings("unchecked")
	public Iterator iterator() {
		return _IDEmap.values().iterator();
	}
	
	

	/**
	 * Returns the element equal to o.
	 */
	public Object getEqual(Object o) {
		Identifiable e = (Identifiable) o;
		// Returns the stored element with the same ID as o, which can be a different object from
		// o.
		return _IDEmap.get(e.getID());
	}

	public String toString() {
		return _IDEmap.values().toString();
	}

/*===================================================================================================*/
/* UNIMPLEMENTED, OPERATION NOT VALID											     */
/*===================================================================================================*/

	public boolean containsAll(Collection c) {
		throw new  UnsupportedOperationException("Operation not yet implemented.");
	}

	
	public boolean removeAll(Collection c) {
		throw new  UnsupportedOperationException("Operation not yet implemented.");
	}

	public boolean retainAll(Collection c) {
		throw new  UnsupportedOperationException("Operation not yet implemented.");
	}

	public Object[] toArray() {
		throw new  UnsupportedOperationException("Operation not yet implemented.");
	}

	public Object[] toArray(Object[] a) {
		throw new  UnsupportedOperationException("Operation not yet implemented.");
	}

	public SortedSet headSet(Object toElement) {
		throw new  UnsupportedOperationException("Operation not yet implemented.");
	}

	public SortedSet tailSet(Object fromElement) {
		throw new  UnsupportedOperationException("Operation not yet implemented.");
	}

	public SortedSet subSet(Object fromElement, Object toElement) {
		throw new  UnsupportedOperationException("Operation not yet implemented.");
	}
}
