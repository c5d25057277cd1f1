/*
 * Contract other classes use to drive the window: set the application, add result documents by id,
 * append log lines.
 */
package de.elbevia.gui;

import de.elbevia.main.Application;
import de.elbevia.text.docs.Document;

public interface ElbeviaGuiInterface {

	public boolean setApplication(Application application);
	
	public boolean addDoc(Integer messageId, Document doc);
	
	public void appendLogText(String text);

}
