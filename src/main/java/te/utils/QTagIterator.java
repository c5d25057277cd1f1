package te.utils;

import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import qtag.Tagger;

import te.indexer.Word;

import nortavik.LineSegmenter;

/**
 * Iterator over the words of a text, tagged by QTag
 */
public class QTagIterator implements Iterator {

    /**
     * Joined directly to the language code to form the tagger data path, e.g. prefix "qtag/" plus
     * "de" gives "qtag/de".
     */
    private String __dataprefix = null;
    private Parameters __params = null;

    private Tagger __qt = null;

    private POSTagConverter posConv;

    private Word[] __taggedData = null;
    private int __lastIndex = 0;


	/**
	 * uninitiated Object
	 * 
	 * @throws RuntimeException  
	 */
	private QTagIterator() {
		// Always throws, so an instance can only be built with input data and Parameters.
		throw new RuntimeException("method not implemented, don't use this");
	}
	
	/**
	 * create iterator using the language and the qtag-prefix from the Parameters-Object
	 * 
	 * @param data
	 * @param parameters
	 * @throws POSTagConverterException 
	 */
	public QTagIterator(String data, Parameters parameters) throws POSTagConverterException  {
		String lang = null;
		// Language 0 maps to "de" and 1 to "en"; any other value leaves lang null, and the tagger
		// path then ends in "null".
		if (parameters.getLanguage() == 0) {
			lang = "de";
		} else if (parameters.getLanguage() == 1) {
			lang = "en";		
		}
		String[] splittedData;
		try {
			// IOException is wrapped unchecked, so callers only have to handle
			// POSTagConverterException.
			splittedData = StringToArray(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Parameters must be set before the prefix is read from them.
		this.__params = parameters;
		this.__dataprefix = __params.getQtagPrefix();
		__init(splittedData,lang);
	}

	/**
	 * create iterator with user-defined language and qtag-prefix
	 * 
	 * @param data
	 * @param language
	 * @param dataprefix
	 * @param parameters
	 * @throws POSTagConverterException 
	 */
	public QTagIterator(String data, String language, String dataprefix,Parameters parameters) throws POSTagConverterException {
		String[] splittedData;
		try {
			splittedData = StringToArray(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		this.__params = parameters;
		this.__dataprefix = dataprefix;
		__init(splittedData,language);
	}

	/**
	 * create iterator with user-defined language and qtag-prefix from the Parameters-Object
	 * 
	 * @param data
	 * @param language
	 * @param parameters
	 * @throws POSTagConverterException 
	 */
	public QTagIterator(String[] data, String language, Parameters parameters) throws POSTagConverterException {
		this.__params = parameters;
		this.__dataprefix = __params.getQtagPrefix();
		__init(data,language);
	}

	
	/**
	 * create iterator with user-defined language and qtag-prefix
	 * 
	 * @param data
	 * @param language
	 * @param dataprefix
	 * @param parameters
	 * @throws POSTagConverterException 
	 */
	public QTagIterator(String[] data, String language, String dataprefix,Parameters parameters) throws POSTagConverterException {
		this.__params = parameters;
		this.__dataprefix = dataprefix;
		__init(data,language);
	}

	/**
	 * do our initialization 
	 * 
	 * @param data
	 * @param language
	 * @throws POSTagConverterException 
	 */
	private void __init(String[] data, String language) throws POSTagConverterException {
		// Loads the tagger, tags the whole input in one call and pairs data[i] with tagged[i], so
		// the tagger must return one tag per token.
		try {
			this.__qt = new Tagger(this.__dataprefix+language);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		posConv = POSTagConverterManager.getInstance().getConverter(2);
		String[] tagged = __qt.tag(data);
		
		__taggedData = new Word[tagged.length];
		for (int i = 0; i<tagged.length;  i++) {
			this.__taggedData[i] = new Word(data[i], tagged[i]);
			// Entries of the caller's array are cleared, so an array passed to the String[]
			// constructors is empty afterwards.
			data[i] = null;
			tagged[i] = null;
		}
		this.__lastIndex = 0;
	}
	
	
	/**
	 * reads in data through the LineSegmenter and splits each segment at line breaks
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	private String[] StringToArray(String data)  throws IOException {
		LineSegmenter tntfp = new LineSegmenter(data);		//tnt file preparer, preprocesses our data
		LinkedList list = new LinkedList();
		String line = null;
		while ((line = tntfp.readLine()) != null) {
			// A segment may span several lines; each line becomes its own token.
			String[] splitted = line.split("\\n");
			for(int i = 0; i < splitted.length; i++) {
				list.add(splitted[i]);
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
	

	public boolean hasNext() {
		if (this.__lastIndex < this.__taggedData.length) 
			return true;
		else 
			return false;
	}
	

	/**
	 * return a next element with the original pos-tag right from qtag 
	 * 
	 * @return
	 */
	public Object nextWithOriginalTag() {
		// Returns the Word exactly as QTag tagged it; next() converts the same object in place.
		if (this.hasNext()) {
			return __taggedData[this.__lastIndex++];
		} else {
			throw new NoSuchElementException();
		}
	}

	/**
	 * return the next element of this iterator with its pos tag converted by the POSTagConverter
	 * 
	 * @return Object (a Word-Object)
	 */
	public Object next() {
		Word aktWord = (Word) this.nextWithOriginalTag();
		// The converter changes the Word itself, so the returned object is the converted one.
		posConv.convert(aktWord);
		return aktWord;
	}

	
	public void remove() {
	}

	/**
	 * Demo only: reads posaunen.txt from the working directory character by character and prints
	 * every word.
	 */
	public static void main(String[] args) throws Exception {
		StringBuffer text = new StringBuffer();
    	FileReader fis = new FileReader("posaunen.txt");
    	int c;
    	while ((c = fis.read()) != -1) {
    		text.append((char) c);
    	}

		Parameters parameters = new Parameters(true);
		//set the language explicitly
		parameters.setLanguage(0); 
		POSTagConverterManager.getInstance().setTagfileForTagger("QT", Parameters.getTagmapfile(2, 0));
        //create a new iterator
		Iterator iter = new QTagIterator(text.toString(), parameters);

		int i = 0;
		while (iter.hasNext()) {
			System.out.println("WORD("+ ++i +"):\t "+iter.next());
		}
	}
	
}
