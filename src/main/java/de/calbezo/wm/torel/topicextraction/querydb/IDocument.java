/*
 * Read access to one document: its id, date, title, description, text, authors and relations to
 * other documents. The metadata and relation getters declare SQLException.
 */
package de.calbezo.wm.torel.topicextraction.querydb;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Interface for document classes.
 * 
 */
public interface IDocument {

	public int getId();

	public Date getDate();

	public String getTitle();

	public String getDescription();

	public String getContributor() throws SQLException;

	public String getFormat() throws SQLException;

	public String getSource() throws SQLException;

	public String getLanguage() throws SQLException;

	public List<IAuthor> getAuthors();

	/**
	 * Type 1 marks an incoming link and type 2 an outgoing one.
	 */
	public List<Relation> getRelations() throws SQLException;

	/**
	 * Returns the relations of the given type code, as described for getRelations.
	 */
	public List<Relation> getRelationsByType(int type) throws SQLException;

	public String getText();

}
