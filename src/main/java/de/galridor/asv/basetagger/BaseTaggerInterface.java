/*
 * Opens an input file and an optional output file and builds a BaseTaggerIterator over them, kept
 * in a static field that every constructor overwrites. Each file-based constructor passes through
 * the string init, which checks and opens the files, and then through the reader init, which
 * creates the iterator. getIter hands that iterator to the caller and clears the field, so it has
 * to be called after construction and only once per construction. The main method drives the same
 * static iterator from the command line and prints base forms to standard output.
 */
package de.galridor.asv.basetagger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

public class BaseTaggerInterface {

  private static boolean debug = false;
  private static BufferedReader fileReader;
  /**
   * Shared by all instances; the latest constructor's iterator replaces any earlier one that
   * getIter has not yet taken.
   */
  private static BaseTaggerIterator iter;

  
  public  BaseTaggerInterface(String inFilename, String outFilename, String language) {
    init(inFilename, outFilename, language, true, true, true, BaseTaggerIterator.RESOURCE_PATH);
  }
  
  public  BaseTaggerInterface(String inFilename, String outFilename, String language, boolean printWord, boolean printTag, boolean printBase) {
    init(inFilename, outFilename, language, printWord, printTag, printBase, BaseTaggerIterator.RESOURCE_PATH);
  }
  
  public  BaseTaggerInterface(String inFilename, String outFilename, String language, boolean printWord, boolean printTag, boolean printBase, String treePath) {
    init(inFilename, outFilename, language, printWord, printTag, printBase, treePath);
  }

  public  BaseTaggerInterface(BufferedReader reader, BufferedWriter writer, String language, boolean printWord, boolean printTag, boolean printBase, String treePath) {
    init(reader, writer, language, printWord, printTag, printBase, treePath);
  }


  private static void init(BufferedReader reader, BufferedWriter writer, String language, boolean printWord, boolean printTag, boolean printBase, String treePath) {
    iter = new BaseTaggerIterator(reader, writer, language, printWord, printTag, printBase, treePath);
  }

  private static void init(String inFilename, String outFilename, String language, boolean printWord, boolean printTag, boolean printBase, String treePath) {
    File file = new File(inFilename);
    // Directories, unreadable files and zero-length files are rejected before opening, with exit
    // status 3.
    if(!file.canRead() || !file.isFile() || file.length() <= 0){
      System.err.println("file "+file.getAbsolutePath()+" is not readable or empty");
      System.exit(3);
    }
    fileReader = null;
    try {
      fileReader = new BufferedReader(new FileReader(file));
    } catch (FileNotFoundException e) {
      System.err.println("file "+file.getAbsolutePath()+" not found");
      e.printStackTrace();
      System.exit(2);
    }
    if (debug) {
      System.err.println("file " + file.getName() + " opened. ");
    }

    BufferedWriter writer = null;
    try {
      // A null or empty output name gets a NullWriter, so the iterator can write its formatted
      // lines without checking for a missing output.
      if (outFilename != null && ! outFilename.equals(""))
        writer = new BufferedWriter(new FileWriter(outFilename));
      else {
        // no output file given: discard the tagged text
        writer = new NullWriter(new StringWriter());
      }
    } catch (IOException e1) {
      e1.printStackTrace();
      System.exit(1);
    }

    init(fileReader, writer, language, printWord, printTag, printBase, treePath);
  }

  /**
   * Returns the iterator once; a second call yields null until another constructor runs.
   */
  public BaseTaggerIterator getIter(){
    BaseTaggerIterator it = iter;
    iter = null;
    return it;
  }

  
  public static void main(String[] args) {

    if (args.length < 3) {
      System.err.println("Parameters (3): infilename , outfilename,  en/de[, wtb [treePath]])");
      System.err.println("  w: print word");
      System.err.println("  t: print tag");
      System.err.println("  b: print baseform");
      System.exit(1);
    }

    
    boolean printBase = true;
    boolean printTag = true;
    boolean printWord = true;
    
    
      

    // The fourth argument is a set of flag letters in any order: for example "wb" gives printWord
    // true, printTag false and printBase true; any letter that is absent turns its field off.
    if (args.length > 3) {
      printWord = args[3].indexOf('w') >= 0;
      printTag = args[3].indexOf('t') >= 0;
      printBase = args[3].indexOf('b') >= 0;
    } 
    if (args.length > 4) {
      init(args[0], args[1], args[2], printWord, printTag, printBase, args[4]);
    } else {
      init(args[0], args[1], args[2], printWord, printTag, printBase, BaseTaggerIterator.RESOURCE_PATH);
    }

    // By the time nextChunk returns a sentence, its formatted line has already gone to the output
    // file; here only base forms are echoed, space-separated, one sentence per line.
    while (iter.hasNext()) {
      WordBase bases[] = iter.nextChunk();
      for (int j = 0; j < bases.length; j++) {
        System.out.print(bases[j].getBase()+" ");
      }
      System.out.println();
    }

  }

}
