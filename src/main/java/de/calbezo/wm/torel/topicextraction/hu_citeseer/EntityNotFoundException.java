/*
 * Unchecked exception a reader throws for an absent entity; it may carry one id, several, or none.
 */
package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import java.util.Collection;
import java.util.Collections;

public class EntityNotFoundException extends RuntimeException {
	
	private Collection<Integer> ids = null;

	public EntityNotFoundException() {
		
	}
	
	public EntityNotFoundException(int id) {
		this.ids = Collections.singleton(id);
	}
	
	public EntityNotFoundException(Collection<Integer> ids) {
		this.ids  = ids;
	}
}
