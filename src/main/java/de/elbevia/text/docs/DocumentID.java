/*
 * Identifies a document by file name, peer ID, peer name, timestamp, hash and length, and
 * round-trips through a delimited string. toString writes the fields after a DOCID label, each
 * followed by the character with code 1, and the String constructor splits that form back into
 * fields. BerkeleyIndex uses this string as its database key. Equality, ordering and hash code
 * depend on the hash field alone.
 */
package de.elbevia.text.docs;

import java.io.Serializable;

public class DocumentID implements Comparable, Serializable, Cloneable {
	
	private static final long serialVersionUID = -17726629773333373L;
	
	private String _filename;
	private int _peerID;
	private long _timestamp;
	private String _hash;
	private long _length;
	private String _pName;
	
	/**
	 * Character with code 1; for parsing to work it must not appear in the hash, peer name or
	 * numeric fields.
	 */
	public char separator = (char)1;
	
	/**
	 * Sets every field except the length, which the callers set on their own.
	 */
	public void init(String fn, int peerID, long timestamp, String hash, String pName) {
		_filename = fn;
		_peerID = peerID;
		_timestamp = timestamp;
		_hash = hash;  
		_pName = pName;
	}
	
	/**
	 * Length stays 0 with this constructor.
	 */
	public DocumentID(String fn, int peerID, long ts, String hash, String pName) {
		init(fn, peerID, ts, hash, pName);
		
	}
	
	public DocumentID(String fn, int peerID, long ts, String hash, long length, String pName) {
		init(fn, peerID, ts, hash, pName);
		_length = length;
	}
	
	/**
	 * 1:hash;2:length;3;peerName;4;timestamp;5;peerId;6:filename
	 * @param fromString
	 */
	public DocumentID(String fromString) {
		// split drops trailing empty strings, so a string with an empty file name yields six parts
		// and is rejected.
		String[] splitted = fromString.split(Character.toString(separator));
		// The non-short-circuit | evaluates both tests; failing either one rejects the string.
		if ((splitted.length < 7) | !fromString.startsWith("DOCID" + separator)) {
			throw new RuntimeException("DocumentID: cannot build DocID from string " +
							"with wrong format:  " + fromString);
		} else if (splitted.length==7){
			// String order is label, hash, length, peer name, timestamp, peer ID, file name, so
			// index 6 holds the file name and index 1 the hash.
			init(splitted[6], Integer.parseInt(splitted[5]), Long.parseLong(splitted[4]),
					splitted[1], splitted[3]);
			setLength(Long.parseLong(splitted[2]));
		} else if (splitted.length > 7) {
			// the filename contains separators itself, so it is taken as the whole rest of the string
			int l = splitted[0].length() + 1 + // DOCID-Label
					splitted[1].length() + 1 + // hash
					splitted[2].length() + 1 + // len
					splitted[3].length() + 1 + // peerName
					splitted[4].length() + 1 + // tstamp
					splitted[5].length() + 1;  // peerId (len x ; hence +1)
			
			init(fromString.substring(l), Integer.parseInt(splitted[5]), Long.parseLong(splitted[4]),
					splitted[1], splitted[3]);
			setLength(Long.parseLong(splitted[2]));
		}
	}
	

	/**
	 * Accepts 0 and above; a negative length throws IllegalArgumentException.
	 */
	public void setLength(long l) throws IllegalArgumentException{
		if(l<0) {
			throw new IllegalArgumentException("Length of document must be a positive " +
					"integer!");
		}
		this._length = l;
	}
	
	
	public long getLength() {
		return _length;
	}
	
	
	
	public void setFileName(String fn) {
		_filename = fn;
	}
	
	public void setPeerName(String pName) {
		_pName = pName;
	}
	
	public String getPeerName() {
		return _pName;
	}
	
	public void setPeerID(int peerID) {
		_peerID = peerID;
	}
	/**
	 * Takes an int, which is widened into the long field.
	 */
	public void setTimestamp(int ts) {
		_timestamp = ts;
	}
	public void setHash(String hash) {
		_hash = hash;
	}
	
	public String getFileName() {
		return _filename;
	}
	public int getPeerID() {
		return _peerID;
	}
	public long getTimestamp() {
		return _timestamp;
	}
	public String getHash() {
		return _hash;
	}
	
	/**
	 * fuehrendes String "DOCID" + sep wird vom Konstruktor der Klasse erwartet..
	 */
	public String toString() {
		// Example: hash h1, length 5, peer p, timestamp 7, peer ID 2 and file a.txt give DOCID,
		// h1, 5, p, 7, 2, a.txt joined by the code-1 separator, the form the String constructor
		// parses.
		return new StringBuffer(200)
			.append("DOCID").append(separator)
			.append(_hash).append(separator)   //hash
			.append(_length).append(separator)     //length
			.append(_pName).append(separator)//peerName
			.append(_timestamp).append(separator)//timestamp
			.append(_peerID).append(separator)     //peerId
			.append(_filename) //filename
			.toString();
	}
	
	public boolean equals(Object o) {
		// Only the hash is compared: IDs that differ in file name, peer or timestamp but share a
		// hash are equal, consistent with compareTo and hashCode.
		DocumentID docID = (DocumentID) o;
		return this._hash.equals(docID.getHash());
	}
	
	public int compareTo(Object o) {
		DocumentID docID = (DocumentID) o;
		return this._hash.compareTo(docID.getHash());
	}
	
	public int hashCode() {
		return _hash.hashCode();
	}
	
	public DocumentID clone() {
		// Uses the six-argument constructor so the length is copied too.
		return new DocumentID(_filename, _peerID, _timestamp, _hash, _length, _pName);
	}
	
}
