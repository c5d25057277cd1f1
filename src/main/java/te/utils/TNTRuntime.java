package te.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import nortavik.LineSegmenter;

/**
 * TNT runtime is the 'working unit' of the runtime: it starts the TNT process
 * and feeds the segmented data into its stdin.
 */
public class TNTRuntime extends Thread {
	
		private String TNTExecutable;       //path to TNT-binary
		private String TNTModel;      		//path to TNT-Modell
		private Process TNTProcess;         //TNT-Process
		private BufferedReader TNT_OUT;     //StdOut
		private BufferedWriter TNT_IN;      //StdIn
		private LineSegmenter segmenter;	
		/**
		 * Number of lines fed between two flushes of TNT's stdin.
		 */
		public int lines_at_once=1000;
		
		/**
		 * @param TNTExecutable path to the 'tnt' binary
		 * @param TNTModel path to the TNT model
		 * @param segmenter source of the lines to feed
		 */
		public TNTRuntime(String TNTExecutable, String TNTModel, LineSegmenter segmenter) {
			
			this.TNTExecutable = TNTExecutable;
			this.TNTModel = TNTModel;
			this.segmenter = segmenter;
	
			String[] parameter = null;
			try {
				// Windows gets no flags and Linux gets -v0; on any other system parameter stays
				// null and exec throws a NullPointerException.
				if (System.getProperty("os.name").startsWith("Windows")) {
					parameter = new String[] {this.TNTExecutable, this.TNTModel, "-"};
				} else if (System.getProperty("os.name").startsWith("Linux")) {
					parameter = new String[] {this.TNTExecutable, "-v0", this.TNTModel, "-"}; //set to verbose level 0 -- quiet
				} else {
					System.err.println("unknown system! strange things would happen");
				}
			    this.TNTProcess   = Runtime.getRuntime().exec(parameter);
			    
				System.err.println("done");
			}
			catch (IOException e) {
				System.err.println("TNT-execution FAILED in TNTRuntime (constructor)");
				e.printStackTrace();
			}
	
			this.TNT_IN   = new BufferedWriter (new OutputStreamWriter(TNTProcess.getOutputStream()));
		    this.TNT_OUT  = new BufferedReader (new InputStreamReader(TNTProcess.getInputStream()));
			
		}
	
	
		/**
		 * get direct access to the outputstream from the tnt process
		 *
		 * @return reader to the stdout of the tnt-process
		 */
		public BufferedReader getReader() {
			return this.TNT_OUT;
		}
		
		/**
		 * get a line from the TNT process's stdout
		 *
		 * @return
		 * @throws IOException
		 */
		public String getLine() throws IOException {
			return TNT_OUT.readLine();
		}


		/**
		 * write a line to the stdin of the tnt process
		 *
		 * @param line
		 * @throws IOException
		 */
		private void writeSTDIN(String line) throws IOException { 
			// No line end is appended; each line written must already carry its own terminator.
			TNT_IN.write(line);
		}
		
		/**
		 * main loop of tnt-process feeding the data into the process. run will be called after start
		 */
		@Override
		public void run() {
			String line = null;
			int counter = 0;
			// stderr is read by its own thread while the input is fed, so a full stderr pipe
			// can't block TNT
			TNTStdErrThread errThread = new TNTStdErrThread(this.TNTProcess);
			errThread.start();
			try {
				while ((line = segmenter.readLine()) != null ){
					try {
						feed(line);
						// The post-increment makes flushes happen after lines 1, 1001, 2001 and so
						// on; the loop end flushes the rest.
						if (counter++ % lines_at_once == 0) {
							TNT_IN.flush();
						}
					} catch (IOException e) {
						System.err.println("IOException in feed() ");
						e.printStackTrace();
						throw new TNTRunTimeException("error while feeding data into TNTRuntime.feed()!\n"+e.getMessage());
					}
				}
				TNT_IN.flush();
			} catch (IOException e) {
				System.err.println("IOException in run() (from segmenter's readline()) ");
				e.printStackTrace();
				throw new TNTRunTimeException("search for an error in LineSegmenter.readLine() and below...\n"+e.getMessage());
			}

			// send STDIN-EOF
			try {
				// Closing stdin sends EOF, which lets TNT finish its output.
				TNT_IN.close(); // Send EOF to TNT
			} catch (IOException e1) {
				System.err.println("IOException while closing STDIN !");
				e1.printStackTrace();
				System.err.println("throwing TNTRunTimeException...");
				throw new TNTRunTimeException("error while closing the STDIN-stream of the TNT!\n"+e1.getMessage());
				}

			// print stderr of the tnt process
			String tnterr  = null;
			// Stderr is printed once TNT has closed it, after all input is fed and stdin is closed.
			try {
				errThread.join();
				Iterator errIter = errThread.getBuffer().iterator();
				while (errIter.hasNext()){
					tnterr = (String) errIter.next();
					System.err.println("  TNTERR: "+tnterr);
				}
			} catch (InterruptedException e2) {
				System.err.println("interrupted while reading from tnt's errorstream! but returning successful, anyway");
				e2.printStackTrace();
			}
		}
		/**
		 * send the text to the stdin of the TNT
		 *
		 * @param text
		 * @throws IOException
		 */
		public void feed(String text) throws IOException {
			writeSTDIN(text);	
		}

}
