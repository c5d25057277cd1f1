/*
 * Provides a single shared placeholder profile with one NaN-weighted entry. Every method declared
 * here except the constructor, getInstance and main throws UnsupportedOperationException, so
 * reading weights, expanding, adding or cutting fails on first use. Inherited behaviour such as
 * toString, size and iteration still works on the one entry.
 */
package de.elbevia.text.description;

import java.io.Serializable;
import java.util.Map;

public class DummyProfile extends Description implements Serializable {

	private static final long serialVersionUID = -5251575996267292633L;
	private static DummyProfile _instance = null;

	private DummyProfile() {
		// super.put reaches Description.put, where NaN != 0.0 holds, so the entry is kept rather
		// than removed.
		super.put("This is a dummy profile", Double.NaN);
	}

	public static DummyProfile getInstance() {
		// Created on the first call and returned by every later one, including through
		// Description.getDummyProfile.
		if (_instance == null)
			_instance = new DummyProfile();
		return _instance;
	}

	public Object put(String key, double val) {
		throw new UnsupportedOperationException(
				"this is a dummy profile\nyou can't put any terms into it.");
	}

	public Object putExpanded(String key, double val) {
		throw new UnsupportedOperationException(
				"this is a dummy profile\nthere's no expanded part to put terms in it");
	}

	public double get(String key) {
		throw new UnsupportedOperationException("this is a dummy profile");
	}

	public double getExpanded(String key) {
		throw new UnsupportedOperationException(
				"this is a dummy profile\nthere's no expanded part to get terms from");
	}

	public Description getExpandedPart() {
		throw new UnsupportedOperationException(
				"this is a dummy profile\nthere's no expanded part");
	}

	public Description expand() {
		throw new UnsupportedOperationException(
				"this is a dummy profile\nthere's nothing to expand");
	}

	public double sim(Description desc) {
		throw new UnsupportedOperationException("this is a dummy profile");
	}

	public double simplesim(Description desc) {
		throw new UnsupportedOperationException("this is a dummy profile");
	}

	public double enhancedSim(Description desc) {
		throw new UnsupportedOperationException("this is a dummy profile");
	}

	public double expandSim(Description desc) {
		throw new UnsupportedOperationException("this is a dummy profile");
	}

	public double cosSim(Map desc) {
		throw new UnsupportedOperationException("this is a dummy profile");
	}

	public Description add(Description desc) {
		throw new UnsupportedOperationException("this is a dummy profile");
	}

	public Description cut(int l) {
		throw new UnsupportedOperationException("this is a dummy profile");
	}

	/**
	 * Prints the inherited, possibly shortened toString of the single entry.
	 */
	public static void main(String args[]) {
		System.out.println(DummyProfile.getInstance());
	}

}
