package de.galridor.asv.wordserver;

import de.galridor.asv.wordserver.indexfile.BinFileStrCol;
import de.galridor.asv.wordserver.indexfile.BinFileStrColPreparer;
import de.galridor.asv.wordserver.trie.Trie;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Wordserver, der auf der übergebenen Binärdatei arbeitet. 
 * 
 */
public class FileReader implements WordServer {

    /**
     * Numbers handed out by addNewWord. It starts at 1 and is reset by endNewWordlist, so every
     * new list is numbered from 1 again.
     */
    private int WordNumCounter = 1;

    /* die bin- und idx-Datei */
    protected BinFileStrCol indexFile = null;

    /* Temp-Datei für neu hinzugefügte Wörter */
    private final static String tempFileName = "wordserverTempFile.txt";

    protected Trie trie = null;


    /**
     * @param binFileName
     * @param prepared true, wenn die .bin-, .idx- und .trie-Dateien schon
     *        vorhanden sind; sonst werden sie aus binFileName erzeugt.
     *        Ohne Dateinamen und mit prepared=false können neue Wörter
     *        hinzugefügt werden.
     * @throws IllegalArgumentException bei fehlender oder leerer Datei
     */
    public FileReader(String binFileName, boolean prepared) {
        // If prepared is true but any of .trie, .bin or .idx is missing or empty, control falls to
        // the else branch. With prepared true, that branch ends in the exception.
        if (prepared && checkBinFiles(binFileName)) {
        	trie = new Trie(binFileName + ".trie");
        	indexFile = new BinFileStrCol(binFileName);
        } else {
            /* Muß erst neu vorbereitet werden */
            if (!prepared && (binFileName == null || binFileName.length() < 1)) {
                // Without a file, trie and indexFile stay null. Lookups of non-empty words and
                // getMin/MaxWordNumber then throw NullPointerException until endNewWordlist builds
                // them.
                System.err.println("Warning, constructed an instance of " +
                                   "Wordserver FileReader without a binFile. " + 
                                   "You can add new words now.");
                
            } else if (!prepared && new File(binFileName).exists()  && 
                        new File(binFileName).length() > 0) {
                // Order matters: the preparer runs before BinFileStrCol opens the files, and
                // makeTrie runs before the .trie file is read.
                new BinFileStrColPreparer(binFileName);
                indexFile = new BinFileStrCol(binFileName);
                Trie.makeTrie(binFileName);
                trie = new Trie(binFileName + ".trie");

            } else {
                // Reached for prepared=true with missing or empty dump files, or for
                // prepared=false with a missing or empty text file.
                throw new IllegalArgumentException("Tried to construct FileReader with"    +
                        " filename " + binFileName + " and prepared=" + prepared + 
                        " and there was a problem with the file.");
            }
            
        }
    }

    private FileReader() {
    }

    /**
     * hängt das Wort an die Temp-Datei an.
     * Die Nummer wird fortlaufend vergeben.
     * @param word
     */
    public void addNewWord(String word) {
        try {
            // Append mode lets words from earlier calls collect in the same file until
            // endNewWordlist moves it.
            FileWriter writer = new FileWriter(tempFileName, true);

            // Line format is number, tab, word, tab, 1; e.g. the third word "Haus" gives
            // "3\tHaus\t1\n". The counter only advances when the write succeeds.
            writer.write(WordNumCounter + "\t" + word + "\t1\n"); 
            WordNumCounter++;

            writer.close();
        } catch (Exception ex) {
            // Failures are only logged, so the caller is not told the word was lost.
            System.err.println("Couldn't write to tempFile " + tempFileName);
            ex.printStackTrace();
        }
    }

    /**
     * @param binFiles
     *
     * @return true, wenn es .bin, .idx und .trie-Datei, nicht-0-Laenge,
     * gibt, false sonst.
     */
    private boolean checkBinFiles(String binFiles) {
        /* Prüft ob zu binfiles:
         * .trie-Datei
         * .bin-Datei
         * .idx-Datei
         * vorhanden sind.    
         */ 
        File trie = new File(binFiles + "" + ".trie");
        File bin = new File(binFiles + "" + ".bin");
        File idx = new File(binFiles + "" + ".idx");

        // All three files must exist with non-zero length; one empty file counts as missing.
        if (trie.exists() && trie.length() > 0 && 
        	bin.exists() && bin.length() > 0 && 
        	idx.exists() && idx.length() > 0) {
            return true;
        }
        return false;
    }

    /**
       @param fileName

    ersetzt die trie, bin und idx Datei durch die Wortnummern aus der 
    temporären Datei wordserverTempFile.txt
    */
    public void endNewWordlist(String fileName) {
        // The old .bin, .idx and .trie files are deleted before the rebuild so it cannot pick up
        // stale files. The delete results are not checked.
        File tempFile2 = new File(fileName + "" + ".bin");
        if (tempFile2.exists()) {
            tempFile2.delete();
        }
        tempFile2 = new File(fileName + "" + ".idx");
        if (tempFile2.exists()) {
            tempFile2.delete();
        }
        tempFile2 = new File(fileName + "" + ".trie");
        if (tempFile2.exists()) {
            tempFile2.delete();
        }
        File tempFile = new File(tempFileName);
        try {
            /* ersetzt eine vorhandene Datei, auch über Dateisysteme hinweg */
            Files.move(tempFile.toPath(), new File(fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            /* die Temp-Datei mit den neuen Wörtern bleibt erhalten */
            throw new RuntimeException("Couldn't move " + tempFileName + " to " + fileName, ex);
        }
        // After a successful move the temp file no longer exists, so this delete normally finds
        // nothing.
        tempFile2 = new File(tempFileName);
        tempFile2.delete();
        
        /* Neu erzeugen der bin, idx und trie-Datei */
        new BinFileStrColPreparer(fileName);
        indexFile = new BinFileStrCol(fileName);
        Trie.makeTrie(fileName);
        trie = new Trie(fileName + ".trie");
        
        /* Temp-Datei löschen */
        tempFile2 = new File(fileName);
        // After this only .bin, .idx and .trie remain. A later FileReader(fileName, false) would
        // throw, because the text file is gone.
        tempFile2.delete();
   
        // Restarts numbering so the next list begins at 1.
        WordNumCounter = 1;
    }
    
    public Integer getMaxWordNumber() {
        return new Integer(indexFile.getMaxWordNr());
    }
    
    public Integer getMinWordNumber() {
        return new Integer(indexFile.getMinWordNr());
    }
    
    /**
       durchsucht den Trie nach dem Wort
         * @param word 
       @return die Nummer des Wortes oder null, falls das Wort null, leer
       oder nicht vorhanden ist.
    */
    public Integer getNumberForWord(String word) {
        // The null/empty check comes before trie is touched, so these inputs return null even
        // while trie is null.
        if (word == null || word.length() < 1) {
            return null;
        } else {
            return trie.search(word);
        }
    }

    /**
       durchsucht das Index File nach der Wortnummer
       
       @param number
       @return das Wort zu dieser Nummer
     */
    public String getWordForNumber(Integer number) {
        return indexFile.getWord(number);
    }

    public static void main(String[] args) {
        // Building with prepared=false regenerates .bin, .idx and .trie from args[0] on every run.
        if (args == null || args.length < 1) {
            System.out.println("Sorry, need one more parameter.");
            System.out.println("Usage: WordServer.jar filename.txt");
            System.out.println("The contents of the file will be transformed into a binary wordserver.");
            System.exit(-1);
        }
        WordServer wserver = new FileReader(args[0], false);
        System.out.println("Number of word Marco: " + wserver.getNumberForWord("Marco"));
        // Starts at -1 to exercise a number below the usual range.
        for (int i = -1; i < 10; i++) {
            String word = wserver.getWordForNumber(new Integer(i));
            System.out.println("Testing number " + i + ":" + word);
            Integer num = wserver.getNumberForWord(word);
            System.out.println("Testing word " + word + ":" + num);
        }
        System.out.println("Testing number 9296824: " + 
                           wserver.getWordForNumber(new Integer(9296824)));
        System.out.println("Testing number 9296825: " + 
                           wserver.getWordForNumber(new Integer(9296825)));
        System.out.println("Testing number 9296826: " + 
                           wserver.getWordForNumber(new Integer(9296826)));
        System.out.println("Testing too small number -20: \"" + 
                           wserver.getWordForNumber(new Integer(-20)) + "\"");
        System.out.println("Testing too big number 20000000: \"" + 
                           wserver.getWordForNumber(new Integer(20000000)) + "\"");
        System.out.println("Testing non-existant word aaaaaaaaaa: " + 
                           wserver.getNumberForWord("aaaaaaaaa"));
        System.out.println("Testing some other words: Augenzeuge: " + 
                           wserver.getNumberForWord("Augenzeuge"));

        System.out.println("Test to get word and it's number again: ");
        Integer num = new Integer(5);
        System.out.println("number is: " + num);
        String word = wserver.getWordForNumber(num);
        System.out.println("word is: " + word);
        Integer num2 = wserver.getNumberForWord(word);
        System.out.println("number2 is: " + num2);
        // Exits with -1 only when both numbers exist and differ. A null from either lookup passes.
        if (num2 != null && num != null && num2.intValue() != num.intValue()) {
            System.out.println("Warning: Test failed!");
            System.exit(-1);
        }
    }
}
