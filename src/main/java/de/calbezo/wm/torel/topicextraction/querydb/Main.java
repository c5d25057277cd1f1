/*
 * Runs the Database API end to end: it opens the default database and prints all fields, authors
 * and relations of document 42. It then probes document 12345 with the lookup that returns null,
 * lists every document, and closes. All the work runs in the constructor, so main only creates an
 * instance. An SQLException prints a message and skips every remaining step, including close.
 */
package de.calbezo.wm.torel.topicextraction.querydb;

import java.sql.SQLException;
import java.util.Iterator;

/**
 * Example usage to query the CiteSeerX database.
 * 
 * 
 */
public class Main {
  
  public Main() {
    
  	// query database
  	Database db = new Database();
  	
  	try {
  		
  		// Must come before any query, since the query methods use the connection it creates.
  		db.open();
  		
      // query document with id 42
      IDocument doc=db.getDocumentById(42);
      System.out.println("\n------------------\n");
      // The Document already holds every value, so these prints run no further queries.
      System.out.println("Id=" + doc.getId());
      System.out.println("Date=" + doc.getDate());
      System.out.println("Title=" + doc.getTitle());  
      System.out.println("Description=" + doc.getDescription()); 
      System.out.println("Contributor=" + doc.getContributor());  
      System.out.println("Format=" + doc.getFormat());  
      System.out.println("Source=" + doc.getSource());  
      System.out.println("Language=" + doc.getLanguage()); 
      // query authors
      System.out.println("Authors:"); 
      // get author iterator      
      Iterator<IAuthor> authorIterator = doc.getAuthors().iterator();      
      while(authorIterator.hasNext()){
        IAuthor author = authorIterator.next();
        System.out.println("\tName=" + author.getName());
        System.out.println("\tAddress=" + author.getAddress());
        System.out.println("\tAffiliation=" + author.getAffiliation());
      }
      
      // query relations
      System.out.println("Relations:"); 
      // get relation iterator
      Iterator<Relation> relationIterator = doc.getRelations().iterator();
      while(relationIterator.hasNext()){
        Relation relation = relationIterator.next();
        System.out.println("\tType=" + relation.getType());
        System.out.println("\tURI=" + relation.getURI());
      }      
      
      // Passing true makes a missing id return null instead of throwing, hence the null check
      // below.
      doc = db.getDocumentById(12345,true);
      if(doc!=null){
          System.out.println("\n------------------\n");
          System.out.println("Id=" + doc.getId());
          System.out.println("\tDate=" + doc.getDate());
          System.out.println("\tTitle=" + doc.getTitle());        	
      }else{
      	System.out.println("no document found");
      }

      
      System.out.println("\n------------------\n");
      
      System.out.println("Documents:");
      // get document iterator
      Iterator<IDocument> docIterator = db.getAllDocuments().iterator();      
      while(docIterator.hasNext()){
        doc = docIterator.next();
        System.out.println(doc.getId() + ": " + doc.getTitle());
      }
      
      // Calling getAllDocuments again reloads every document fully just to count them.
      System.out.println("Total number of docs "+db.getAllDocuments().size());
      
      // close database
      db.close();  
      
    } catch (SQLException e) {
      System.out.println("Error: " + e);
    }
  
  }  
  
  /**
   * Main entry point.
   */
  public static void main(String[] args) {   
    // Creating the instance runs the whole demonstration.
    new Main();
  }
  
}
