/*
 * Collects a process's stdout lines on its own thread into a list, skipping empty lines. Read the
 * list only after the thread has ended, as it is filled without locking.
 */
package te.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

public class TNTStdOutThread extends Thread {

	private BufferedReader in;
	private LinkedList buffer = new LinkedList();
	private Process tnt;
	
	public void run() {
		this.in = new BufferedReader(new InputStreamReader(this.tnt.getInputStream()));
	
		String temp = null;
		try {
			while ((temp = this.in.readLine()) != null) {
				// Only exactly empty lines are dropped; whitespace-only lines are kept.
				if (temp.equals("")) continue; 
				this.buffer.add(temp);
			}
		} catch (IOException e) {
			System.err.println("IOException in TNTStdOutThread cought!");
			e.printStackTrace();
			return;
		}
		try {
			this.in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	public TNTStdOutThread(Process tnt) {
		super();
		
		this.tnt = tnt;
	}
	
	public LinkedList getBuffer() {
		return this.buffer;
	}
	
}
