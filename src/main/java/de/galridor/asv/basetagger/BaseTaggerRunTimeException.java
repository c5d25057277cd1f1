/*
 * Unchecked exception carrying a message; only code in this package can construct it.
 */
package de.galridor.asv.basetagger;

public class BaseTaggerRunTimeException extends RuntimeException {
  private static final long serialVersionUID = 1855645899442355322L;

  BaseTaggerRunTimeException(String arg) {
    super(arg);
  }
}
