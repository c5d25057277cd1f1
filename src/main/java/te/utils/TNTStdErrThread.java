/*
 * Drains a process's stderr on its own thread into a list of lines, which TNTRuntime prints after
 * join. The list is filled without locking, so read it only after the thread ends.
 */
package te.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

public class TNTStdErrThread extends Thread {

	private BufferedReader err;
	private LinkedList buffer = new LinkedList();
	private Process tnt;
	
	public void run() {
		this.err = new BufferedReader(new InputStreamReader(this.tnt.getErrorStream()));
	
		String temp = null;
		try {
			while ((temp = this.err.readLine()) != null) {
				this.buffer.add(temp);
			}
		} catch (IOException e) {
			System.err.println("IOException in TNTStdErrThread cought!");
			e.printStackTrace();
			// On an IOException the list keeps the lines read so far.
			return;
		}
		try {
			this.err.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	public TNTStdErrThread(Process tnt) {
		super();
		
		this.tnt = tnt;
	}
	
	public LinkedList getBuffer() {
		return this.buffer;
	}
	
}
