package de.galridor.asv.basetagger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A Writer that doesn't write anything and throws away the words.
 */
public class NullWriter extends BufferedWriter {

  public NullWriter(Writer out) {
    super(out);
  }

  public void write(char[] cbuf, int off, int len) throws IOException {
  }

  public void write(String s, int off, int len) throws IOException {
  }

  public void write(int c) throws IOException {
  }

  /**
   * Flush and close do nothing, so the wrapped writer is never flushed or closed through this one.
   */
  public void flush() throws IOException {
  }

  public void close() throws IOException {
  }

}
