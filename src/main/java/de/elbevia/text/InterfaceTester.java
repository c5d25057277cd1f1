/*
 * Runs interface tests over a set of numbered test files and holds the neighbour limits used by
 * those tests. The constructor builds File objects test/1 through test/amount, reporting on stderr
 * whether each one is a regular file. It also seeds the random generator with amount. main sets
 * the neighbour fields and then calls test3. file2string reads a whole file into one string.
 */
package de.elbevia.text;

import de.elbevia.text.docs.Document;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.LinkedList;
import java.util.Random;

public class InterfaceTester {

	public String path = "test/";

	public LinkedList filenames;

	private Database db = new Database();
	private Random rand;

	// for the neighbour test
	public int nachbarn_cluster;
	public int nachbarn_egoistisch;
	public int	nachbarn_intergroup;
	public int nachbarn_anzahl_einzufuegen;
	public int nachbarn_max;

	public InterfaceTester (int amount) {

		filenames = new LinkedList();

		// Both bounds are inclusive, so amount 3 gives test/1, test/2 and test/3. Zero or a
		// negative amount leaves the list empty.
		for (int i=1; i<=amount; i++) {
			File newfile = new File(path+i);
			System.err.println(newfile + " " + newfile.isFile());
			filenames.add(newfile);
		}

		// Seeding with amount makes the random sequence repeat across runs with the same file
		// count.
		rand = new Random(amount);

	}

	private Document makeOwnDocument (String filename) {
		return null;
	}

	private Document makeDocument (String filename) {
		return null;

	}

	private Document makeDocument (File filename) {
		return makeDocument (filename.toString());
	}

	private Document makeOwnDocument (File filename) {
		return makeOwnDocument (filename.toString());
	}


	public boolean test3() {

		return false;

	}



	public boolean test1() {

		return false;
	}

	public boolean test2() throws IOException {

		// The values cover negative, zero, small and very large counts, and 2000000000 lies just
		// below Integer.MAX_VALUE.
		testmetadocs(-5);
		testmetadocs(0);
		testmetadocs(1);
		testmetadocs(25);
		testmetadocs(10);
		testmetadocs(2000000000);

		return false;
	}

	private void testmetadocs (int n) {

	}



	/**
	 * Each line is followed by a line break. Any read failure ends the whole process with exit
	 * code 1.
	 */
	public String file2string(String datei) {

		StringBuffer sio = new StringBuffer();

		try {
			LineNumberReader r = new LineNumberReader(new FileReader(datei));
			String line;

			while ((line = r.readLine()) != null) {
				// readLine drops each line terminator, so appending '\n' turns a file holding a,
				// CR LF, b into a\nb\n.
				sio.append(line).append('\n');
			}

		} catch (java.lang.Exception e) {
			System.err.println("Exception gefangen!");
			e.printStackTrace();
			System.exit(1);
		}

		return sio.toString();

	}

	public String file2string(File datei) {
		System.out.println(datei);
		return file2string(datei.toString());
	}




	public static void main(String[] args) throws IOException {
		InterfaceTester tester;

		if (args.length > 0) {
			 tester = new InterfaceTester (Integer.parseInt(args[0]));
			 // One argument sets both the file count and the number of neighbours to insert. A
			 // non-numeric argument throws NumberFormatException.
			 tester.nachbarn_anzahl_einzufuegen = Integer.parseInt(args[0]);
		} else {
			 tester = new InterfaceTester (150);
			 tester.nachbarn_anzahl_einzufuegen = 150;
		}

		tester.nachbarn_egoistisch 	= 25;
		tester.nachbarn_intergroup 	= 25;
		tester.nachbarn_cluster 	= 50;
		tester.nachbarn_max 					= 50;

		tester.test3();

	}

}
