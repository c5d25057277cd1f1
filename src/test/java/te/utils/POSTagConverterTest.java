/*
 * Checks that POSTagConverter, built from the map file Parameters.getTagmapfile(0, 1) gives,
 * rewrites a Word's tag in place, returns false and keeps the tag when the map has no entry for
 * it, and throws IOException for a map file it rejects.
 */
package te.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

import te.indexer.Word;

public class POSTagConverterTest {

  @Test
  public void convertsToTheCommonTagSet() throws Exception {
    POSTagConverter converter = new POSTagConverter(Parameters.getTagmapfile(0, 1));
    Word plural = new Word("trombones", "NN2");
    Word unknown = new Word("xyz", "FOO");
    assertTrue(converter.convert(plural));
    assertEquals("NN", plural.getPos());
    assertFalse(converter.convert(unknown));
    assertEquals("FOO", unknown.getPos());
    // convertAll is expected to return true although "FOO" has no mapping, so its result does not
    // hinge on every word converting.
    assertTrue(converter.convertAll(Arrays.asList(new Word("played", "VVD"), new Word("x", "FOO"))));
  }

  @Test
  public void rejectsAMalformedMapFile() throws Exception {
    File map = File.createTempFile("tags", ".map");
    map.deleteOnExit();
    FileWriter out = new FileWriter(map);
    out.write("# comment\nNN1 NN\nVVD  VVFIN\n");
    out.close();
    try {
      new POSTagConverter(map);
      fail();
    } catch (IOException expected) {
    }
  }
}
