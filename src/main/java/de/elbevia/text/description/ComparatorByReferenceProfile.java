/*
 * Raw Comparator that also stores a reference Description profile, set and read through these two
 * methods.
 */
package de.elbevia.text.description;

import java.util.Comparator;

public interface ComparatorByReferenceProfile extends Comparator {

	public void setProfile(Description profile);
	public Description getProfile();
}
