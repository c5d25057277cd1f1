/*
 * Gives lazy access to one document's row in the documents table and its rows in the authors and
 * relations tables. Only the connection and the id are stored, and each getter runs a fresh SELECT
 * keyed by that id, so results always reflect the current database. Document's constructor calls
 * every getter once to make a detached copy. The connection is transient, so after deserialization
 * setCon must run before any getter.
 */
package de.calbezo.wm.torel.topicextraction.querydb;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * This class provides select access to a document in the CiteSeerX dataset.
 */
public class DocumentDBWrapper implements IDocument, Serializable {

  protected transient Connection con;
  protected int id;
  protected transient SoftReference<String> cachedtitle=null;
  
  /**
   * No query runs here, so a wrapper for a nonexistent id is created without error and fails only
   * on its first getter.
   */
  public DocumentDBWrapper(Connection con,int id){
    this.con=con;
    this.id=id;
  }
  
  /**
   * Meant for serialization, so it is possible to set the connection later using @setCon
   */
  public DocumentDBWrapper(){ }
  /**
   * Returns the ID of the document.
   * 
   * @return
   */
  public int getId(){
  	return this.id;
  }

  /**
   * Returns the date of this document
   * @return
   */
  public Date getDate(){
  	try{
	    try(Statement stmt = this.con.createStatement();
	    		ResultSet rs = stmt.executeQuery("SELECT dt FROM documents WHERE id='" + this.id + "'")){
	    // The row is assumed to exist; for an unknown id the read below has no current row, which
	    // JDBC reports as an SQLException, rethrown here wrapped.
	    rs.next();
	    return rs.getDate("dt");
	    }
  	}catch(SQLException e){
  		throw new RuntimeException(e);
  	}
  }
  /**
   * Returns the title, but returns an empty string in case of SQL Errors.
   */
  public String getTitle(){
  	try{
    try(Statement stmt = this.con.createStatement();
    		ResultSet rs = stmt.executeQuery("SELECT title FROM documents WHERE id='" + this.id + "'")){
    rs.next();
    String data="";
    try{
    	// Only this column read is guarded, so a missing row logs "ignoring <id>" and returns "",
    	// while a SQL NULL title returns null.
    	data=rs.getString("title");
    }catch(SQLException e){
    	System.err.println("ignoring <"+this.id+">: "+e.toString());
    }
    return data;
    }
  	}catch(SQLException e){
  		throw new RuntimeException(e);
  	}
  }
  /**
   * Returns the description.
   */
  public String getDescription(){
	  try{
		    try(Statement stmt = this.con.createStatement();
		    		ResultSet rs = stmt.executeQuery("SELECT description FROM documents WHERE id='" + this.id + "'")){
		    rs.next();
		    String data="";
		    // This overwrites the "" default, so a NULL description returns null and a missing row
		    // throws a wrapped exception.
		    data=rs.getString("description");
		    return data;
		    }
	  	}catch(SQLException e){
	  		throw new RuntimeException(e);
	  	}    
  }
  
  /**
   * Unlike the getters above, this one and the next three let SQLException reach the caller.
   */
  public String getContributor() throws SQLException {
	    try(Statement stmt = this.con.createStatement();
	    		ResultSet rs = stmt.executeQuery("SELECT contributor FROM documents WHERE id='" + this.id + "'")){
	    rs.next();
	    return rs.getString("contributor");    
	    }
  }
  public String getFormat() throws SQLException {
	    try(Statement stmt = this.con.createStatement();
	    		ResultSet rs = stmt.executeQuery("SELECT format FROM documents WHERE id='" + this.id + "'")){
	    rs.next();
	    return rs.getString("format");    
	    }
  }
  public String getSource() throws SQLException {
	    try(Statement stmt = this.con.createStatement();
	    		ResultSet rs = stmt.executeQuery("SELECT source FROM documents WHERE id='" + this.id + "'")){
	    rs.next();
	    return rs.getString("source");    
	    }
  }
  public String getLanguage() throws SQLException {
	    try(Statement stmt = this.con.createStatement();
	    		ResultSet rs = stmt.executeQuery("SELECT language FROM documents WHERE id='" + this.id + "'")){
	    rs.next();
	    return rs.getString("language");    
	    }
  }
  /**
   * Returns all authors of this document.
   * @return
   */
  public List<IAuthor> getAuthors(){
  	try{
	    try(Statement stmt = this.con.createStatement();
	    		ResultSet rs = stmt.executeQuery("SELECT * FROM authors WHERE id='" + this.id + "'")){
	    List<IAuthor> authors = new Vector<IAuthor>();
	    while(rs.next()){
	    	// Builds one Author per matching row from the name, address and affiliation columns; a
	    	// document with no author rows gives an empty list.
	    	Author newAuthor = new Author(rs.getString("name"),rs.getString("address"),rs.getString("affiliation"));
	    	authors.add(newAuthor);
	    }
	    return authors;
	    }
		}catch(SQLException e){
			throw new RuntimeException(e);
		}
  }
	/**
	 * Returns all relations of this document, each with its stored type.
	 */
	public List<Relation> getRelations() throws SQLException{
    try(Statement stmt = this.con.createStatement();
    		ResultSet rs = stmt.executeQuery("SELECT * FROM relations WHERE id='" + this.id + "'")){
    List<Relation> relations = new Vector<Relation>();
    while(rs.next()){
    	// Each row becomes a Relation from its integer type and uri columns; the list keeps
    	// database order and includes every type.
    	Relation r = new Relation(rs.getInt("type"),rs.getInt("uri"));
    	relations.add(r);
    }
    return relations;	
    }
	}
	
	
	/**
	 * Type 1 is the in-link type and type 2 the out-link type, matching the filters in getInLinks
	 * and getOutLinks.
	 */
	public static boolean isInLinkType(int type){
		if(type==1) return true;
		else return false;
	}
	
	public static boolean isOutLinkType(int type){
		if(type==2) return true;
		else return false;
	}

  /**
   * Any int is accepted as a type; a type with no rows returns an empty list rather than an error.
   */
  public List<Relation> getRelationsByType(int type) throws SQLException{
    try(Statement stmt = this.con.createStatement();
    		ResultSet rs = stmt.executeQuery("SELECT * FROM relations WHERE id='" + this.id + "' AND type='"+type+"'")){
    List<Relation> relations = new Vector<Relation>();
    while(rs.next()){
    	Relation r = new Relation(rs.getInt("type"),rs.getInt("uri"));
    	relations.add(r);
    }
    return relations;  
    }
  }
	/**
	 * Returns a list of Relation objects indicating IN links from other document.
	 * Relations with a type!=1 will be ignored.
	 * 
	 * @return
	 */
	public List<Relation> getInLinks() throws SQLException{
    // Same result as getRelationsByType(1).
    try(Statement stmt = this.con.createStatement();
    		ResultSet rs = stmt.executeQuery("SELECT * FROM relations WHERE id='" + this.id + "' AND type='1'")){
    List<Relation> relations = new Vector<Relation>();
    while(rs.next()){
    	Relation r = new Relation(rs.getInt("type"),rs.getInt("uri"));
    	relations.add(r);
    }
    return relations;	
    }
	}
	/**
	 * Returns a list of Relation objects indicating OUT links from other document.
	 * Relations with a type!=2 will be ignored.
	 * @return
	 */
	public List<Relation> getOutLinks() throws SQLException{
    // Same result as getRelationsByType(2).
    try(Statement stmt = this.con.createStatement();
    		ResultSet rs = stmt.executeQuery("SELECT * FROM relations WHERE id='" + this.id + "' AND type='2'")){
    List<Relation> relations = new Vector<Relation>();
    while(rs.next()){
    	Relation r = new Relation(rs.getInt("type"),rs.getInt("uri"));
    	relations.add(r);
    }
    return relations;	
    }
	}
  public String getText(){
  	// As in Document.getText, title and description are joined with a space.
  	return getTitle()+" "+getDescription();
  }
  /**
   * Runs a title query on every call, so it needs an open connection.
   */
  public String toString(){
    return "Document id=" + this.getId() + " title=" + this.getTitle();
  }
  
  public boolean equals(Object o) {
      if (this == o) return true;
      if ((o == null) || (this.getClass() != o.getClass())) {
         return false;
      }

      // Only the id decides equality; two wrappers over different connections but with the same id
      // are equal.
      final DocumentDBWrapper document = (DocumentDBWrapper)o;
      if (this.id==document.id) {
         return true;
      } else {
         return false;
      }
  }

  public int hashCode() {
      return this.id;
  }
  /**
   * Required after deserialization or after the no-argument constructor, since con is otherwise
   * null.
   */
  public void setCon(Connection con) {
  	this.con=con;
  }

}
