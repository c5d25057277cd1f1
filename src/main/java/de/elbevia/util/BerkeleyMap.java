/*
 * Stores Description values under string keys in a Berkeley DB JE database named "index" inside
 * the given environment directory. Keys and values are turned into Java-serialized bytes and kept
 * as ISO-8859-1 strings in a string-to-string StoredMap, so put, get and keySet must all encode
 * and decode in the same way. put replaces any existing entry for a key, and get returns null when
 * there is none. Storage and serialization errors surface as the unchecked BerkeleyException.
 */
package de.elbevia.util;

import com.sleepycat.bind.tuple.StringBinding;
import com.sleepycat.collections.StoredMap;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import de.elbevia.text.description.Description;
import de.elbevia.text.docs.DocumentID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BerkeleyMap {
	
	@SuppressWarnings("unchecked")
	private StoredMap _indexes = null;
	/**
	 * Cache size for the environment, in bytes.
	 */
	private int _cacheSize = 100000;
	private Database _indexesdb;
	private Environment _env;


	public BerkeleyMap(String envHome) {		
		init(envHome);
	}
	
	private void init(String envHome) {				
		try {
						
			// Environment and database opening
			EnvironmentConfig envConfig = new EnvironmentConfig();			
			envConfig.setTransactional(false);			
			envConfig.setAllowCreate(true);
			envConfig.setCacheSize(_cacheSize);
			_env = new Environment(new File(envHome), envConfig);
			_env.cleanLog();
			DatabaseConfig dbconf = new DatabaseConfig();		
			
			dbconf.setAllowCreate(true);
			
			_indexesdb = _env.openDatabase(null, "index", dbconf);
			
			// Wrap the indexes for Maps
			_indexes = new StoredMap(_indexesdb, new StringBinding(), new StringBinding(), true);
			
			_env.cleanLog();
			
			} catch (DatabaseException dbe) {
				System.err.println("BerkeleyMap: DatabaseException cought in constructor:\n");
				dbe.printStackTrace();		
				// The checked DatabaseException is rethrown unchecked, so construction fails
				// without needing a throws clause.
				throw new BerkeleyException(dbe.getMessage());
			} 
		}
						
	public Object put(Object key, Object value) {
		ByteArrayOutputStream sw1 = new ByteArrayOutputStream();
		sw1.reset();
		ObjectOutputStream oos1 = null;
		try {
			oos1 = new ObjectOutputStream(sw1);
			// Only key.toString() is serialized, so any two keys with the same text, such as the
			// String "testkey1" and another object that prints as "testkey1", address the same
			// entry.
			oos1.writeObject(key.toString());
			oos1.close();
			oos1 = null;
		} catch (IOException e) {
			throw  new BerkeleyException(e.getMessage());			
		}
		// ISO-8859-1 keeps every byte, so keySet can read the key back; get must build the key the
		// same way to find the entry.
		String docID = new String(sw1.toByteArray(), StandardCharsets.ISO_8859_1);
		
		
		// The value must be a Description; anything else fails here with ClassCastException before
		// the store is changed.
		Description docIndex = (Description)value;
		System.out.println("BerkeleyMap.put: key = "+docID);
		ByteArrayOutputStream sw = new ByteArrayOutputStream();

		if (_indexes.containsKey(docID))
			_indexes.remove(docID);
		sw.reset();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(sw);
			oos.writeObject(docIndex);
			oos.close();
			oos = null;
		} catch (IOException e) {
			throw new BerkeleyException(e.getMessage());
		}
		System.out.println("BerkeleyMap.put: value = "+sw);
		// ISO-8859-1 maps every byte to one char, so the serialized data survives the round trip
		return _indexes.put(docID, new String(sw.toByteArray(), StandardCharsets.ISO_8859_1));
	}
	
	public Object get(Object key) {
		ByteArrayOutputStream sw1 = new ByteArrayOutputStream();
		sw1.reset();
		ObjectOutputStream oos1 = null;
		try {
			oos1 = new ObjectOutputStream(sw1);
			oos1.writeObject(key.toString());
			oos1.close();
			oos1 = null;
		} catch (IOException e) {
			throw  new BerkeleyException(e.getMessage());			
		}
		String docID = new String(sw1.toByteArray(), StandardCharsets.ISO_8859_1);
		System.out.println("BerkeleyMap.get: key = "+docID);
		Description ret = null;
		
		try 
		{
			// For a missing key _indexes.get returns null and getBytes throws the
			// NullPointerException caught below, so get prints a message to stderr and returns
			// null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(((String)_indexes.get(docID)).getBytes(StandardCharsets.ISO_8859_1)));
			ret = (Description)ois.readObject();
			ois.close();
			ois = null;
		}
		catch (NullPointerException e) 
		{
			System.err.println("NullPointerException while trying to get Terms of "+key);
		}
		catch (IOException e) 
		{
			throw new BerkeleyException(e.getMessage());
		} 
		catch (ClassNotFoundException e) 
		{
			throw new BerkeleyException(e.getMessage());
		} 
		return ret;
	}

	
	/**
	 * The returned DocumentIDs are built from the original key strings, read back from the stored
	 * keys.
	 */
	public Set keySet() {
		
		// Results are collected in a new HashSet, so changing the returned set does not change the
		// store.
		Set ret = new HashSet();
		Iterator it = _indexes.keySet().iterator();
		
		while (it.hasNext())
			try {
				// Each stored key is turned back into bytes with the same charset and read as a
				// String; one unreadable key stops the whole call with BerkeleyException.
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(((String)it.next()).getBytes(StandardCharsets.ISO_8859_1)));
				ret.add(new DocumentID((String)ois.readObject()));
			} catch (IOException | ClassNotFoundException e) {
				throw new BerkeleyException(e.getMessage());
			}
		
			
		return ret;
	}
	
	public String toString() {
		return _indexes.toString();
	}

	/**
	 * Demo: stores three one-entry descriptions in the "testbm" environment, prints the raw map,
	 * then reads each one back.
	 */
	public static void main(String[] args) {
		BerkeleyMap bm = new BerkeleyMap("testbm");
		
		
		Description value1 = new Description();
		value1.put("a", new Double(2));
		Description value2 = new Description();
		value2.put("b", new Double(2));
		Description value3 = new Description();
		value3.put("c", new Double(1));
		
		
		bm.put("testkey1",value1);
		bm.put("testkey2",value2);
		bm.put("testkey3",value3);
		
		System.out.println("bm.toString = " +bm);
		
		System.out.println(bm.get("testkey1"));
		System.out.println(bm.get("testkey2"));
		System.out.println(bm.get("testkey3"));
	}
}
