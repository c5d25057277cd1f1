/*
 * Runs the TNT tagger over a text: the constructor picks binary and model from the operating
 * system and language, init starts a TNTThreadedRuntime over a LineSegmenter of the text, and
 * getIter hands out its TNTIterator once. main tags a named file with the English model.
 */
package te.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import te.indexer.Indexer;

import nortavik.LineSegmenter;

/**
 * Interface to the TNT tagger: picks binary and model for the system and language
 * and hands out a TNTIterator over the tagged data.
 */
public class TNTInterface {
	//private member vars:
	private String tnt_bin; 
	private String tnt_model;
	private String tnt_model_en;
	private String tnt_model_de;

		
	private LineSegmenter segmenter;

	private TNTThreadedRuntime tnt;
	private TNTIterator iter;


	/**
	 * Language 1 selects the susanne model and 0 the negra model; any other value leaves tnt_model
	 * null.
	 */
	public TNTInterface(String data, int language) throws POSTagConverterException {
		String separator=System.getProperty("file.separator");
		String baseDir   = Indexer.getBaseDir().getPath() + separator;
		
		// Linux must match exactly, Windows only as a prefix; both share the model files. Any
		// other system exits with status 1.
		if (System.getProperty("os.name").equals("Linux")) {
			tnt_bin = baseDir+"resources"+separator+"tnt"+separator+"tnt";
			tnt_model_en = baseDir+"resources"+separator+"tnt"+separator+"models"+separator+"susanne"; 
			tnt_model_de = baseDir+"resources"+separator+"tnt"+separator+"models"+separator+"negra";
		} else { 
			// neben "Windows_NT" sind hier auch die "Windows_*" varianten mitenthalten
			if (System.getProperty("os.name").startsWith("Windows")) {
				tnt_bin = baseDir+"resources"+separator+"tnt_win"+separator+"tnt.exe";
				tnt_model_en = baseDir+"resources"+separator+"tnt"+separator+"models"+separator+"susanne"; 
				tnt_model_de = baseDir+"resources"+separator+"tnt"+separator+"models"+separator+"negra";
			} else {
				System.err.println("i don't know your system '"+System.getProperty("os.name")+"', i haven't a tnt-binary for that. :(");
				System.exit(1);
			}
		}
		if(language==1) this.tnt_model = this.tnt_model_en;
		if(language==0) this.tnt_model = this.tnt_model_de;
		
		this.init(data);
	}
	
	/** initialization-method, starts the TNT runtime for the given data
	 * @param data
	 */
	private void init(String data) throws POSTagConverterException {
		// On empty text no runtime starts and all fields keep their earlier values, so after the
		// constructor getIter returns null.
		if (data.length() == 0) {
			return;
		}
		//prepare the TNT:
		this.segmenter = new LineSegmenter(data);

		//check and start the TNT runtime:
		this.tnt = new TNTThreadedRuntime(tnt_bin,tnt_model, this.segmenter);

		this.iter = this.tnt.getTNTIterator();
	}

	/**
	 * returns the instanciated TNTIterator once, later calls return null
	 *
	 * @return
	 */
	public TNTIterator getIter() {
		// The field is cleared so a second call returns null; the caller must keep the iterator.
		TNTIterator ret =iter;
		iter=null;
		return ret;
	}
	
	/**
	 * Starts a new runtime on new text with the same binary and model.
	 */
	public void reset(String data) throws POSTagConverterException {
		init(data);
	}
	
	
	public static void main(String[] args) throws Exception {
		int bufsize = 10000000;

		if (args.length < 1) {
			System.err.println("filename to convert needed");
			System.exit(1);
		}

		File file = new File(args[0]);
		// Exit status is 1 for a missing argument, 3 for an unreadable or empty file and 2 if
		// opening fails.
		if ((!file.canRead()) || (!file.isFile()) || (file.length()<=0)) {
			System.err.println("file "+file.getAbsolutePath()+" is not readable or empty");
			System.exit(3);
		}
		BufferedReader filereader=null;
		try {
			filereader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.err.println("file "+file.getAbsolutePath()+" not found");
			e.printStackTrace();
			System.exit(2);
		}
		System.err.println("file "+file.getName()+" opened. creating buffer ("+bufsize+"b)");

		StringBuffer buffer= new StringBuffer(bufsize);
 		String line;
 
		try {
			while((line=filereader.readLine())!=null) { 
				// readLine drops line ends, so each line gets \n back, the last one too.
				buffer.append(line+"\n"); 
			}
		} catch (IOException e2) {
			System.out.println("IOException beim lesen aus file");
			e2.printStackTrace();
			return;
		} 
		
		System.err.println("file open, buffersize="+buffer.capacity());

			// The TNTIterator constructor fetches converter 0 from the manager, so the tag map
			// must be registered before the interface is built.
			POSTagConverterManager.getInstance().setTagfileForTagger("TNT", Parameters.getTagmapfile(0, 1));
			TNTInterface ifc = new TNTInterface(buffer.toString(), 1);//creates TNT Interface object 
		
			TNTIterator iter = ifc.getIter();
			while(iter.hasNext()) { 
				System.out.println("OUTWORD: "+iter.next());
			}
		System.err.println("\n_done_");
	}


}
