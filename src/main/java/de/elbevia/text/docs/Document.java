/*
 * Pairs a DocumentID with its term Description and a similarity score that callers set. Equality,
 * ordering and hashing all delegate to the ID, so two documents with equal ID hashes match
 * whatever their profiles or scores.
 */
package de.elbevia.text.docs;

import de.elbevia.text.description.Description;
import de.elbevia.util.Identifiable;

import java.io.Serializable;

public class Document implements Comparable, Serializable, Cloneable, Identifiable {
	
	private static final long serialVersionUID = 1720360391818793107L;
	private DocumentID _id;
	private Description _profile;
	/**
	 * Not set by the constructor, so it stays 0.0 until setSimilarity is called.
	 */
	private double _sim;
	
	public Document(DocumentID id, Description profile) {
		_id = id;
		_profile = profile;
	}
	
	public DocumentID getID() {
		return _id;
	}
	
	public Description getProfile() {
		return _profile;
	}
	
	public double getSimilarity() {
		return _sim;
	}
	
	public void setSimilarity(double sim) {
		_sim = sim;
	}
	
	public String toString() {
		return "(" + _id + "," + _profile + ")";
	}
	
	public boolean equals(Object o) {
		return _id.equals(((Document)o).getID());
	}
	
	public int compareTo(Object o) {
		return _id.compareTo(((Document) o).getID());
	}

	public int hashCode() {
		return _id.hashCode();
	}
	
	public Document clone() {
		// Copies the ID and the profile but not _sim, so the copy's score starts at 0.0.
		return new Document(_id.clone(), _profile.clone());
	}

	/**
	 * replaces internal description with new one
	 * @param d new description
	 */
	public void updateProfile(Description d) {
		// Keeps the given reference, so later changes to d show up in this document.
		_profile=d;
	}
}
