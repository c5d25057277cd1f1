package de.calbezo.wm.torel.topicextraction.querydb;

import java.io.Serializable;

/**
 * In-memory Author object.
 * 
 */
public class Author implements IAuthor, Serializable {

	private static final long serialVersionUID = 1L;
	private final String name;
	private final String address;
	private final String affiliation;
	/**
	 * The author id of the Hu data files; -1 for authors read from the database.
	 */
	private final int id;

	/**
	 * With no id given, -1 is stored, as for authors read from the database.
	 */
	public Author(String name,String address,String affiliation){
		this(name,address,affiliation,-1);
	}

	public Author(String name,String address,String affiliation,int id){
		this.name = name;
		this.address = address;
		this.affiliation = affiliation;
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public String getAddress() {
		return this.address;
	}

	public String getAffiliation() {
		return this.affiliation;
	}

	/**
	 * Only the name, so lists show the author by name.
	 */
	public String toString(){
		return this.name;
	}

}
