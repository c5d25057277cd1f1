/*
 * Runs one background thread that wakes every g seconds, where g is the greatest common divisor of
 * all registered listener periods. On each wake it calls every listener whose period divides the
 * elapsed time. getTimeService creates the single instance and starts the thread on its first
 * call.
 */
package de.elbevia.time;

import java.math.BigInteger;
import java.util.Vector;

public class TimeService implements Runnable {
	
	private static TimeService _instance = null;
	private Vector _listeners = new Vector();
	private Thread _thread = null;
	private int _gcd = 0;


	public static TimeService getTimeService() {
		if ( _instance == null) {
			_instance = new TimeService();
		} 	
		return _instance;
	}
	
	///// privater Konstruktor ////
	private TimeService() {
		_thread = new Thread(this);	
		_thread.start();
	}
	
	////// Listener registrieren jeder Listener sollte sich um die Arbeit kuemmern und diese nicht direkt in der Funktion machen

	public void registerListener(TimeListener l) {
		BigInteger gcdbint = BigInteger.valueOf(_gcd);	
		if (_gcd != 0) {
			// Folding the new period into the running gcd keeps every registered period a whole
			// multiple of the tick length.
			gcdbint = gcdbint.gcd(BigInteger.valueOf(l.getPeriod()));
			_gcd = gcdbint.intValue(); 
		}
		else 
			_gcd = l.getPeriod();
		
		_listeners.addElement(l);
	}
	
	public void run() {
		int j = 0;
		while (true) {
			try {
				while (true) {
					Thread.sleep(_gcd*1000);
					j++;
					
					for (int i = 0; i < _listeners.size(); i++) {
						TimeListener l = (TimeListener)_listeners.get(i);
						// Example: periods 4 and 6 give g = 2; at tick j = 3 (6 s) only the 6 s
						// listener fires, and at j = 6 (12 s) both fire.
						if ((j*_gcd % l.getPeriod()) == 0)
							l.notifytimeupdate();
					}				
				}
			} catch (InterruptedException e) {
				// After an interruption the outer loop resumes sleeping, so the thread does not
				// stop.
				e.printStackTrace();
			}
		}
	}
}
