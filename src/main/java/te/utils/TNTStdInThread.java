/*
 * Feeds each line from a LineSegmenter into a process's stdin on its own thread, then closes the
 * stream so the process sees end of input.
 */
package te.utils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import nortavik.LineSegmenter;

public class TNTStdInThread extends Thread {


	private OutputStreamWriter out;
	private Process tnt;
	private LineSegmenter segmenter;
	
	public void run() {
		this.out = new OutputStreamWriter(this.tnt.getOutputStream());
	
		String temp = null;
		try {
			while ((temp = segmenter.readLine()) != null) {
				// Lines are written as given; no separator is added between them.
				this.out.write(temp);
			}
		} catch (IOException e) {
			System.err.println("IOException in TNTStdInThread cought!");
			e.printStackTrace();
		}
		// STDIN-EOF to stop the underlying TNT-process
		try {
			this.out.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}
	
	
	public TNTStdInThread(Process tnt, LineSegmenter segmenter) {
		super();
		
		this.tnt = tnt;
		this.segmenter = segmenter;
	}
}
