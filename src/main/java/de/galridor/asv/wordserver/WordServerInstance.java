/*
 * Provides one shared WordServer for the whole process, backed by a FileReader over a word list
 * file and created on first request through double-checked locking. The constructors call
 * existsFileDump to choose prepared=true when the binary files already exist, or to build them
 * from the text file otherwise. Whichever getter runs first fixes the file for the rest of the
 * process.
 */
package de.galridor.asv.wordserver;

import de.galridor.asv.wordserver.indexfile.BinFileStrCol;

import java.io.File;

/**
 * Singleton, das den Wordserver (einen FileReader) bereitstellt.
 */
public class WordServerInstance {

    public final static String defaultFile = "data/wordlist.de";
    
    /**
     * Volatile, so the double-checked locking below never hands out a partly constructed instance.
     */
    private static volatile WordServerInstance instance = null;

    private WordServer wordserver = null;

    /**
       Konstruktor via getWordServerInstance(data)
    
     * data ist eine Textdatei mit Worten; fehlen die Binaerdateien,
     * werden sie aus dieser Datei erzeugt.
     */
    private WordServerInstance(String data) {
        if(existsFileDump(data)) {
            wordserver = new FileReader(data, true);
        } else {
            wordserver = new FileReader(data, false);
        }
    }

    private WordServerInstance() {
    	if(existsFileDump(defaultFile)) {
    		wordserver = new FileReader(defaultFile, true);
    	} else {
    		wordserver = new FileReader(defaultFile, false);
    	}
    }

    /**
     * True only when BinFileStrCol reports its dump for this name and a non-empty .trie file
     * exists beside it.
     */
    public static boolean existsFileDump(String file) {
        if (BinFileStrCol.existsFileDump(file) &&
            (new File(file + ".trie")).exists()  && 
            (new File(file + ".trie")).length() > 0) {
            return true;
        }
        return false;
    }

    public static WordServerInstance getInstance() {
        if(instance == null) {
            synchronized(WordServerInstance.class) {
                // Checked again inside the lock, so threads that both saw null create only one
                // instance.
                if(instance == null) {
                    instance = new WordServerInstance();
                }
            }
        }
        return instance;
    }
        
    public WordServer getWordServer() {
        return wordserver;
    }

    /**
     * Once an instance exists, data is ignored, even if getInstance created that instance from
     * defaultFile.
     */
    public static WordServerInstance getWordServerInstance(String data) {
        if(instance == null) {
            synchronized(WordServerInstance.class) {
                if(instance == null) {
                    instance = new WordServerInstance(data);
                }
            }
        }
        return instance;
    }
    
    public static void main(String[] args) {

        // Builds binary files for a different list, but getInstance still serves defaultFile.
        new FileReader("data/wortlisten/n2k.wortliste.de", false);
        WordServerInstance.getInstance();
    }
}
