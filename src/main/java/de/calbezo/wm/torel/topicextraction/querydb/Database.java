/*
 * Opens an HSQLDB connection to a file database and turns id queries on the documents and authors
 * tables into lists of in-memory Document objects. The constructor only checks that the database
 * file exists. open() must run before any query method, because each of them uses the connection
 * field it sets. close() sends SHUTDOWN over that same connection. Every query collects ids and,
 * for each one, wraps it in a DocumentDBWrapper over the shared connection and copies that into a
 * Document, so each document's fields are all read at load time.
 */
package de.calbezo.wm.torel.topicextraction.querydb;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

/**
 * This class provides an interface for CiteSeer access methods mapped to Java methods.
 */
public class Database {
  
  /**
   * Default database path used by the no-argument constructor; the existence check appends ".data"
   * to it.
   */
  protected static final String DB_LOCATOR="/home/dbuser/studium/masterarbeit/citeseer/db";
	
	protected String filename;
  protected Connection con;
  public Database(){
  	this(DB_LOCATOR);
  }
  public Database(String filename){
  	this.filename=filename;
  	// Only the ".data" file is checked, so a wrong path fails here with a RuntimeException instead
  	// of HSQLDB quietly creating a new empty database on open().
  	File f = new File(filename + ".data");
  	if(!f.exists()) throw new RuntimeException("Database does not exist at " + filename);
  }
  /**
   * Call this method prior to any other db methods.
   * 
   * @see close
   * @throws SQLException
   */
  public void open() throws SQLException{
  	System.out.println("Opening DB from "+this.filename);
    // Let the drivermanager instantiate a connection
  	try{
	    // Loading the driver class registers it with DriverManager so the "jdbc:hsqldb:" URL can
	    // be resolved.
	    Class.forName("org.hsqldb.jdbcDriver");
	    con = DriverManager.getConnection("jdbc:hsqldb:" + this.filename, "sa", "");
  	} catch (ClassNotFoundException e) {
        System.err.println("Error: HSQLDB not found, please add it to the CLASSPATH");
        // A missing driver ends the whole JVM with status 1, so callers never receive this failure
        // as an exception.
        System.exit(1);
    }
    System.out.println("DB opened.");
  }
  /**
   * Loads a document from the database
   * @param id
   * @return
   */
  public IDocument getDocumentById(int id){
    try {
			// No existence check runs here, so an unknown id fails while the Document copies its
			// fields, and that SQLException comes back wrapped in a RuntimeException.
			return new Document(new DocumentDBWrapper(this.con,id));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
  }
  /**
   * Loads a document from the database. If test is set, returns null when no document with this id exists.
   * @param id
   * @return
   * @throws SQLException
   */
  public IDocument getDocumentById(int id,boolean test) throws SQLException {
	  if(!test){
		  return new Document(new DocumentDBWrapper(this.con,id));
	  }else{
		  // With test set, this extra SELECT probes for the id first, so a missing document yields
		  // null instead of failing during the field copy.
		  Statement stmt = this.con.createStatement();
		    ResultSet rs = stmt.executeQuery("SELECT id FROM documents WHERE id='" + id + "'");
		    if(rs.next()){
		    	return new Document(new DocumentDBWrapper(this.con,id));
		    }
		    return null;		  
	  }
  }
  
  /**
   * Loads all documents from the database
   * @return
   * @throws SQLException
   */
  public List<IDocument> getAllDocuments() throws SQLException {
	  // The assert only fires when assertions are enabled; otherwise a null connection shows up as
	  // a NullPointerException at createStatement.
	  assert con != null : "con==null, use db.open() first.";
    List<IDocument> docs = new Vector<IDocument>();
    Statement stmt = this.con.createStatement();
    ResultSet rs = stmt.executeQuery("SELECT id FROM documents");
    while(rs.next()){
    	docs.add(new Document(new DocumentDBWrapper(this.con,rs.getInt("id"))));
    }
    System.out.println("Size= " + docs.size());
    return docs;
  }
  
  public List<IDocument> getDocuments(int fromRow,int toRow) throws SQLException {
    List<IDocument> docs = new Vector<IDocument>();
    Statement stmt = this.con.createStatement();
    // BETWEEN is inclusive and filters on id values, not row positions: fromRow=10, toRow=12
    // returns whichever of the ids 10, 11 and 12 exist.
    ResultSet rs = stmt.executeQuery("SELECT id FROM documents WHERE id BETWEEN " + fromRow + " AND " + toRow );
    while(rs.next()){
    	docs.add(new Document(new DocumentDBWrapper(this.con,rs.getInt("id"))));
    }    
    return docs;
  }
  public List<IDocument> getDocumentsByAuthor(IAuthor author) throws SQLException {
    // All three fields must match exactly, and a null field never matches because SQL equality
    // with NULL is not true; the id column here is the document id, so a document appears once per
    // matching author row.
    PreparedStatement stmt = this.con.prepareStatement("SELECT id FROM authors WHERE name=? AND address=? AND affiliation=?");
    stmt.setString(1, author.getName());
    stmt.setString(2, author.getAddress());
    stmt.setString(3, author.getAffiliation());
    ResultSet rs = stmt.executeQuery();
    List<IDocument> docs = new Vector<IDocument>();
    while(rs.next()){
    	docs.add(new Document(new DocumentDBWrapper(this.con,rs.getInt("id"))));
    }
    return docs;
  }
  public List<IDocument> getDocumentsByAuthorName(String author) throws SQLException {
    PreparedStatement stmt = this.con.prepareStatement("SELECT id FROM authors WHERE name like ?");
    // The surrounding % makes this a substring match, so "mit" matches "Smith", and % or _ inside
    // the argument act as wildcards.
    stmt.setString(1, "%" + author + "%");
    ResultSet rs = stmt.executeQuery();
    List<IDocument> docs = new Vector<IDocument>();
    while(rs.next()){
    	docs.add(new Document(new DocumentDBWrapper(this.con,rs.getInt("id"))));
    }    
    return docs;
  }
  public List<IDocument> getDocumentsByAffiliationName(String affiliation) throws SQLException {
    PreparedStatement stmt = this.con.prepareStatement("SELECT id FROM authors WHERE affiliation like ?");
    stmt.setString(1, "%" + affiliation + "%");
    ResultSet rs = stmt.executeQuery();
    List<IDocument> docs = new Vector<IDocument>();
    while(rs.next()){
    	docs.add(new Document(new DocumentDBWrapper(this.con,rs.getInt("id"))));
    }
    return docs;
  }
  public List<IDocument> getDocumentsByTitle(String title) throws SQLException {
    // Same substring matching as the author search, but on documents, so each document appears at
    // most once.
    PreparedStatement stmt = this.con.prepareStatement("SELECT id FROM documents WHERE title like ?");
    stmt.setString(1, "%" + title + "%");
    ResultSet rs = stmt.executeQuery();
    List<IDocument> docs = new Vector<IDocument>();
    while(rs.next()){
    	docs.add(new Document(new DocumentDBWrapper(this.con,rs.getInt("id"))));
    }    
    return docs;
  }
  
  public void close() throws SQLException {
    Statement stmt = this.con.createStatement();
    // SHUTDOWN closes the HSQLDB database and its connection, so open() is needed again before any
    // further query.
    stmt.executeQuery("SHUTDOWN");
  }
  
  protected void finalize() throws Throwable{
  	this.close();
  	super.finalize();
  }
  
  /**
   * Returns null until open() has succeeded.
   */
  public Connection getCon(){
  	return this.con;
  }
}
