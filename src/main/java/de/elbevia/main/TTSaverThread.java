/*
 * Saves the database once at start and then once a minute, logging each failed save and carrying
 * on.
 */
package de.elbevia.main;

import de.elbevia.text.Database;
import de.elbevia.text.TextException;

import org.apache.log4j.Logger;

/**
 * This Thread will periodically save the database, once a minute
 *
 */
public class TTSaverThread extends Thread {
	private Database tt;
	private Logger logger;
	
	public TTSaverThread(Database tt){
		super("TTSaverThread");
		this.tt = tt;
		logger = Logger.getLogger(TTSaverThread.class);
	}
	public void run(){
		while(true){
			try {
				tt.save();
			} catch (TextException e1) {
				logger.error("Exception while saving TT", e1);
			}
			// An interrupt that arrives during save is seen here and stops the loop after that
			// save; one that arrives during the sleep ends the loop at once, with no further save.
			if(isInterrupted())
				break;
			else{
				try {
					sleep(60 * 1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}
}
