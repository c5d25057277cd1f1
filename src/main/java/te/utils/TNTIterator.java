package te.utils;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import te.indexer.Word;

/**
 *	a wrapper especially for the Iterator-like output of the TNT Part-of-Speech tagger
 */
public class TNTIterator implements Iterator {
	private Vector list;
	private int lastelem; 
	private POSTagConverter posConv;
	
	/**
	 * Copies the list while holding its lock, so a producer that also locks the list cannot change
	 * it mid-copy; lines starting with "%%" are dropped.
	 */
	public TNTIterator(List _list) throws POSTagConverterException {
		synchronized (_list) {
			list = new Vector(_list.size());
			Iterator iter = _list.iterator();
			while  (iter.hasNext()) {
				String next = (String) iter.next();
				if (!next.startsWith("%%"))
					list.add(next);
			}
		}
		this.posConv = POSTagConverterManager.getInstance().getConverter(0);
		lastelem = 0;
	}
	
	public void remove() {	
	}

	public boolean hasNext() {
		if(lastelem < list.size()) 
			return true; 
		else 
			return false;
	}
	
	
	private Word String2Word(String s) {
		if (s == null) return null; //and finish
		// A line must be exactly one token and one tag separated by tabs, e.g. "Haus\tNN" gives
		// Word("Haus","NN"); any other shape throws.
		String[] temp = s.split("\t+");
		if (temp.length == 2)
			return new Word(temp[0], temp[1]);
		else
			throw new TNTIteratorException("wrong format in line >"+s+"<");
	}
	
	
	/**
	 * Iterator implementation which returns the next word from the TNT-list with it's 
	 * TNT-POS-tag
	 * 
	 * @return next Word-Object with it's POS-tag right from TNT
	 */
	public Object nextWithOriginalTag() throws TNTRunTimeException {		
		// Checked before the index is increased, so running past the end gives
		// NoSuchElementException.
		if (lastelem >= list.size()) {
			throw new NoSuchElementException();
		}
		try {
			return String2Word((String) list.get(lastelem++));
		} catch (IndexOutOfBoundsException e) {
			throw new TNTRunTimeException("no more elements");
		}		
	}

	/**
	 * returns the next word with its POS-tag converted by the POSTagConverter
	 * 
	 * @return next Word-Object with its converted POS-tag
	 */
	public Object next() throws TNTRunTimeException {
		Word aktWord = (Word) this.nextWithOriginalTag();
		// Converts the tag inside the Word object itself.
		posConv.convert(aktWord);
		return aktWord;
	}


}
