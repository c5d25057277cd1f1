/*
 * Runs an external tagger program as a child process and collects what it writes. Three threads
 * are started: one fed by the given LineSegmenter, one for standard output and one for standard
 * error. The constructor blocks until the process exits. Afterwards printOutput dumps both
 * collected buffers, and getTNTIterator wraps the standard-output buffer after that thread has
 * finished.
 */
package te.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import nortavik.LineSegmenter;

public class TNTThreadedRuntime {

	private TNTStdErrThread TNTStdErr;
	private TNTStdOutThread TNTStdOut;
	private TNTStdInThread TNTStdIn;
	private Process TNTProcess;

	public TNTThreadedRuntime(String TNTExecutable, String TNTModel, LineSegmenter segmenter) {

		String[] parameter=null;
		// programm, modell und "-" als einzelne argumente, so bleiben leerzeichen in pfaden erhalten
		try {
			// The argument array is only built when the OS name starts with Windows or Linux;
			// other systems just get a warning.
			if (System.getProperty("os.name").startsWith("Windows")) {
				parameter = new String[] {TNTExecutable, TNTModel, "-"};
			} else if (System.getProperty("os.name").startsWith("Linux")) {
				parameter = new String[] {TNTExecutable, TNTModel, "-"};
			} else {
				System.err.println("unknown system! strange things would happen");
			}
			
			// An IOException here is reported and rethrown as TNTRunTimeException carrying the
			// original message, so no threads are created.
			TNTProcess = Runtime.getRuntime().exec(parameter);
		} catch (IOException e) {
			System.err.println("TNT-execution FAILED in TNTThreadedRuntime (constructor)");
			e.printStackTrace();
			throw new TNTRunTimeException("TNT-execution FAILED in TNTRuntime (constructor)\n"+e.getMessage());
		}
		// The stdin thread gets the segmenter as its input source; the other two get only the
		// process.
		TNTStdIn = new TNTStdInThread(TNTProcess, segmenter);
		TNTStdErr = new TNTStdErrThread(TNTProcess);
		TNTStdOut = new TNTStdOutThread(TNTProcess);
		
		TNTStdIn.start();
		TNTStdOut.start();
		TNTStdErr.start();
		
		// An interrupt only prints a message, and the constructor then returns normally while the
		// threads keep running.
		try {
			TNTProcess.waitFor();
		} catch (InterruptedException e) {
			System.err.println("\n ALGORITHMUS INTERRUPTUS!");
		}

	} 
	
	/**
	 * Both buffers go to standard output, told apart by an "OUTPUT: " or "ERROR : " prefix; only
	 * the end marker goes to standard error.
	 */
	public void printOutput() {
		Iterator iter = TNTStdOut.getBuffer().iterator();
		
		while (iter.hasNext()) {
			System.out.println("OUTPUT: "+(String)iter.next());
		}
		
		Iterator errIter = TNTStdErr.getBuffer().iterator();
		
		while (errIter.hasNext()) {
			System.out.println("ERROR : "+(String)errIter.next());
		}
		
		System.err.println("end of TNT-output");
	}
	
	public TNTIterator getTNTIterator() throws POSTagConverterException {
		try {
			// Joining first means the iterator is built from the buffer only after the stdout
			// thread has ended; an interrupt is printed and the buffer is used as it stands.
			TNTStdOut.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return new TNTIterator (TNTStdOut.getBuffer());
	}
	

	/**
	 * Für Testzwecke.
	 */
	public static void main(String[] args) {
		// Only the buffer's starting capacity depends on these values; the whole file is read at
		// once.
		int line_length = 200;
		int lines_at_once = 1000;
		int bufsize = lines_at_once * line_length;
		
		if (args.length < 1) {
			System.err.println("filename to convert needed");
			System.exit(1);
		}
		
		File file = new File(args[0]);
		
		if (! (file.canRead() && file.isFile() && file.length()>0)) {
			System.err.println("file "+file.getAbsolutePath()+" is not readable or empty");		
			System.exit(3);
		}

		BufferedReader filereader = null;
		try {
			filereader = new BufferedReader (new FileReader (file));
		} catch (FileNotFoundException e) {
			System.err.println("file "+file.getAbsolutePath()+" not found");
			e.printStackTrace();
			System.exit(2);
		}
		System.err.println("file " + file.getName() + " opened. creating buffer (" + bufsize +"");
		
		StringBuffer buffer = new StringBuffer(bufsize);
		String line;
		try {
			while (( line = filereader.readLine()) != null ) {
				buffer.append(line+"\n");
			}
		} catch (IOException ioe) {
			 System.out.println("IOException beim lesen aus file");
			 ioe.printStackTrace();
			 return;
		}
		
		System.err.println("file offen...");
		// Lines keep their breaks here, unlike in TNTFilePreparer, so the segmenter returns one
		// result for each input line.
		LineSegmenter ls = new LineSegmenter(buffer.toString());
		
		TNTThreadedRuntime tnt = new TNTThreadedRuntime("resources/tnt/tnt", "resources/tnt/models/susanne", ls);
		tnt.printOutput();
	}
}
