package de.elbevia.util;

/**
 * Callers receive the ID as a plain Object of implementation-chosen type.
 */
public interface Identifiable 
{
	/**
	 * Ermittelt die Id für ein Objekt
	 * Es wird empfohlen die Methode threadsafe zu implementieren, muss aber nicht
	 * @return Id des Objektes
	 */
	public Object getID();
}
