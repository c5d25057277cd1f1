package de.galridor.asv.wordserver;

/**
 * Interface fuer eine Wordserver-Implementierung.
 * 
 * Es koennen neue Worte angefuegt werden, indem addNewWord()
 * aufgerufen wird; nach vollstaendigem Einfuegen der neuen Worte wird
 * mit endNewWordlist() der Wordserver gespeichert und erneut initialisiert.
 * (vgl. de.galridor.asv.wordserver.FileReader)
 * 
 * Aufgaben einer Implementation:
 * 
 * 1. liefert zur angeforderten Wortnummer das jeweilige Wort 
 * 2. minimale sowie maximale Wortnummer; 
 * 3. liefert für ein Wort seine Nummer (oder null)
 * 4. Erzeugen einer normalen Wortliste und abspeichern als Binärdatei
 * 5. speichert ein weiteres Wort in die Wordlist
 * 
 */
public interface WordServer {

    /* speichert ein neues Wort ein.
     * @param word
     */
    public void addNewWord(String word);

    /**
     * schließt die Liste der neuen Worte ab und speichert sie unter
     * dem angegebenen Namen.
     */
    public void endNewWordlist(String DBName);

    /**
     * @return die Nummer des Wortes oder null, falls es nicht vorhanden ist.
      */
    public Integer getNumberForWord(String word);

    /**
     * 
     * @param number
     * @return das Wort mit dieser Nummer oder null, falls es keines gibt.
    */
    public String getWordForNumber(Integer number);
    
    /**
     * @return die kleinste beim Wordserver benutzte Nummer
     */
     public Integer getMinWordNumber();


     /* @return die hoechste beim Wordserver benutzte Nummer
      */
    public Integer getMaxWordNumber();
}
