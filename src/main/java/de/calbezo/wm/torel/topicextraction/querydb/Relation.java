/*
 * A mutable pair of a relation type and an integer uri, as read from a relations row; type 1 marks
 * in-links and type 2 marks out-links.
 */
package de.calbezo.wm.torel.topicextraction.querydb;

import java.io.Serializable;

/**
 * A relation between documents.
 * 
 */
public class Relation implements Serializable,Cloneable {

	private int type;
	private int uri;
  
  /**
   * Leaves type and uri at 0 until the setters run.
   */
  public Relation() { }
  public Relation(int type,int uri) {
  	this.type=type;
  	this.uri=uri;
  }
  public int getType() {
    return this.type;
  }
  
  public int getURI() {
    return this.uri;
  }
  
  public void setType(int type) {
    this.type=type;
  }
  
  public void setURI(int uri) {
    this.uri=uri;
  }
  
}
