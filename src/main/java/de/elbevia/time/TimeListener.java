package de.elbevia.time;

/**
 * Callback for TimeService, which calls it every getPeriod() seconds.
 */
public interface TimeListener { 
	/**
	 * Soll, nachdem die gewuenschte Anzahl an Sekunden (getPeriod) vergangen ist, in dieser Funktion alle noetigen Operationen einleiten.
	 */
 	public void notifytimeupdate();
	/**
	 * Period in seconds, which must be positive; zero would make the modulo check in
	 * TimeService.run throw.
	 */
	public int getPeriod();	
}
