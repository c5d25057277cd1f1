/*
 * Holds only an empty constructor and an empty main.
 */
package te.utils;

public class KnowledgeBaseTester {

  public KnowledgeBaseTester() {}


  public static void main(String[] args) {
    
  }
  
}
