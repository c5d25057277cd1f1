/*
 * Holds one document's fields in final fields, filled either from a DocumentDBWrapper, which costs
 * one query per field, or from given values with fixed defaults for the rest. Once built it needs
 * no connection, so it can be serialized and used after the database is closed. The in-link and
 * out-link subsets are stored next to the full relation list, so getRelationsByType answers
 * without a query. Equality and hashing use only the id.
 */
package de.calbezo.wm.torel.topicextraction.querydb;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * In-memory Document object.
 * 
 */
public class Document implements IDocument, Serializable, Cloneable {
	private static final long serialVersionUID = -6002010969708641280L;
	private final int id;
  private final String title;
  private final String descr;
	private final Date date;
  private final String contributor;
	private final String format;
	private final String source;
	private final String language;
  private final List<IAuthor> authors;
	private final List<Relation> relations;
	private final List<Relation> type1Relations;
	private final List<Relation> type2Relations;
	
	/**
	 * Every wrapper getter except getId runs its own SELECT, so building one Document issues
	 * eleven queries, and the connection must be open for the whole call.
	 */
	public Document(DocumentDBWrapper dbDoc) throws SQLException{
		this.id=dbDoc.getId();
		this.title=dbDoc.getTitle();
		this.descr=dbDoc.getDescription();
		this.date=dbDoc.getDate();
		this.contributor=dbDoc.getContributor();
		this.format=dbDoc.getFormat();
		this.source=dbDoc.getSource();
		this.language=dbDoc.getLanguage();
		this.authors=dbDoc.getAuthors();
		this.relations=dbDoc.getRelations();
		this.type1Relations=dbDoc.getRelationsByType(1);
		this.type2Relations=dbDoc.getRelationsByType(2);
	}
	
	public Document(int id,String title,String descr){
		// Collections.EMPTY_LIST is immutable, so a Document built this way throws
		// UnsupportedOperationException if its author list is modified.
		this(id,title,descr,"",Collections.EMPTY_LIST , "");
	}
	
	public Document(int id,String title,String descr,String source,List<IAuthor> authors, String contributor){
		this.id = id;
		this.title = title;
		this.descr = descr;
		this.source = source;
		this.authors = authors;
		this.contributor = contributor;
		
		// fakes
		this.date = null;
		// Fields that are not passed in get fixed values: the date is null and the language is
		// always "en", so callers must handle a null date.
		this.language = "en";
		this.format = "";
		// These empty immutable lists are what getRelations and getRelationsByType return for
		// documents built without the database.
		this.relations = Collections.EMPTY_LIST;
		this.type1Relations = Collections.EMPTY_LIST;
		this.type2Relations = Collections.EMPTY_LIST;
	}

	/**
	 * @return the authors
	 */
	public List<IAuthor> getAuthors() {
		return this.authors;
	}

	/**
	 * @return the contributor
	 */
	public String getContributor() {
		return this.contributor;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return this.date;
	}

	/**
	 * @return the descr
	 */
	public String getDescription() {
		return this.descr;
	}

	/**
	 * @return the format
	 */
	public String getFormat() {
		return this.format;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return this.language;
	}

	/**
	 * @return the relations
	 */
	public List<Relation> getRelations() {
		return this.relations;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return this.source;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * Only types 1 and 2 are stored; any other type throws a RuntimeException, whereas
	 * DocumentDBWrapper.getRelationsByType returns an empty list.
	 */
	public List<Relation> getRelationsByType(int type) throws SQLException{
		if(type==1){
			return this.type1Relations;
		}else if(type==2){
			return this.type2Relations;
		}else{
			throw new RuntimeException("invalid type "+type+". Must be either 1 or 2.");
		}
	}
  
  public String getText(){
  	// A title "A" and description "B" give "A B"; a null description gives "A null".
  	return this.getTitle() + " " + this.getDescription();
  }
  
  public String toString(){
    return "Document id=" + this.getId() +
 	  " title=" + this.getTitle() +
 	  " authors = " + this.authors;
  }
  
  public boolean equals(Object o) {
      if (this == o) return true;
      // Because getClass is compared, a Document never equals a DocumentDBWrapper with the same
      // id, even though both hash to that id.
      if ((o == null) || (this.getClass() != o.getClass())) {
         return false;
      }

      final IDocument document = (IDocument)o;
      if (this.id==document.getId()) {
         return true;
      } else {
         return false;
      }
  }

  public int hashCode() {
      return this.id;
  }

}
