package de.galridor.asv.wordserver;

import de.galridor.asv.util.DBConnection;

/**
 * Wordserver, der die Wortnummern aus einer Datenbank liest.
 * 
 * DatabaseReader implementiert das Interface WordServer
 * nicht vollständig:
 * - kann kein neues Wort speichern
 */
public class DatabaseReader implements WordServer {

    protected static String db = "jdbc:mysql://db.wordserver.example/de";

    protected DBConnection dbConnection = null;
    protected static String login = "<db-user>";
    protected static String pw = "<db-password>";

    /**
     * Rejecting null here lets every lookup use dbConnection without a null check. The connection
     * is only stored, never opened or closed by this class.
     */
    public DatabaseReader(DBConnection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("Can't read wordnumbers from" +
                                             " connection=null in" +
                                         " DatabaseReader.DataBaseReader(DBConnection)");
        }
        dbConnection = connection;
    }

    /**
     * Builds its own connection from the static db, login and pw fields.
     */
    public DatabaseReader() {
        dbConnection = new DBConnection(db, login, pw);
    }

    /**
     * @param word
     *
     * implementiert nur einen Teil der WordServer-Funktionalität,
     * fügt das übergebene word nicht in die Datenbank ein.
     */
    public void addNewWord(String word) {
        // Only logs to stderr. The word is dropped and callers get no exception.
        System.err.println("The DatabaseReader Wordserver doesn't support adding" +
                           " new words (yet)!");
    }

    /**
     * @param dbName
     *         
     * gibt nur eine Fehlermeldung aus.
     */
    public void endNewWordlist(String dbName) {
        // dbName is ignored. Nothing is saved and no exception is raised.
        System.err.println("The DatabaseReader Wordserver doesn't support adding" +
                           " new words (yet)!");

    }

    /** liefert die höchste Wortnummer oder null
     */
    public Integer getMaxWordNumber() {
        Integer number = null;
        // Sorting descending with limit 1 yields the largest wort_nr. Only the first cell of the
        // first row is read, and a null result gives null.
        String query = "select wort_nr from wortliste w order by w.wort_nr desc limit 1";
        String[][] result = dbConnection.executeQuery(query);
        if (result != null) {
            // The cell arrives as a String, so a non-numeric value throws NumberFormatException.
            number = new Integer(result[0][0]);
        }
        return number;
    }
    
    public Integer getMinWordNumber() {
        Integer number = null;
        // Same as getMaxWordNumber, but sorting ascending yields the smallest wort_nr.
        String query = "select wort_nr from wortliste w order by w.wort_nr asc limit 1";
        String[][] result = dbConnection.executeQuery(query);
        if (result != null) {
            number = new Integer(result[0][0]);
        }
        return number;
    }
    
    /**
     * @param word
     *
     * @return die Nummer des Wortes oder null, falls nicht vorhanden
     */
    public Integer getNumberForWord(String word) {
        Integer number = null;
        // Matches on the wort_bin column, the same column getWordForNumber returns.
        String q = "select wort_nr from wortliste where wort_bin=?";
        // das Wort geht als Parameter in die Abfrage, nicht in ihren Text
        String[][] result = dbConnection.executeQuery(q, word);
        if (result != null) {
            number = new Integer(result[0][0]);
        }
        return number;
    }

    /**
     * @param number
     * @return das Wort oder null
     */
    public String getWordForNumber(Integer number) {
        String word = null;
        String query = "select wort_bin from wortliste where wort_nr=" + number;
        String[][] result = dbConnection.executeQuery(query);
        if (result != null) {
            word = result[0][0];
        }
        return word;
    }

    public static void main(String[] args) {
        DatabaseReader dbReader = new DatabaseReader();
        String word = "Mark";
        System.out.println("Wortnummer von " + word + ": " + dbReader.getNumberForWord(word));
        Integer number = new Integer(1000);
        System.out.println("Word mit Nummer " + number + ": " + dbReader.getWordForNumber(number));
    }
}
