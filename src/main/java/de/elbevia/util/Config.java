/*
 * Serializable holder of paths, each stored with a boolean flag.
 */
package de.elbevia.util;

import java.io.Serializable;

public interface Config extends Serializable {
	public void addPath(String path, boolean inc);
	public void removePath(String path);	
	public String[] getPaths(boolean inc);
}
