package de.elbevia.text.description;

import java.util.List;

/**
 * Implementations return terms that can be added to a descriptor for the given term.
 */
public interface ExpanderInterface {
    /**
     * bekommt einen term übergeben und liefert die Terme, um die ein Deskriptor damit ergänzt werden kann
     * @param query
     * @return
     */
    public List expand(String query);	
}
