/*
 * Runs BaseTaggerInterface.main on a temporary text, passing input, output, language, output
 * format and tree folder, and checks the tagged lines it writes. The wtb format joins word, tag
 * and base with @@, and wb leaves out the tag. NullWriter is also checked to pass nothing on to
 * the writer it wraps.
 */
package de.galridor.asv.basetagger;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class BaseTaggerInterfaceTest {

  @Test
  public void writesWordTagAndBase() throws Exception {
    File in = File.createTempFile("text", ".txt");
    File out = File.createTempFile("tagged", ".txt");
    in.deleteOnExit();
    out.deleteOnExit();
    Files.write(in.toPath(), "Die Kinder lasen  Zeitungen.\n\nThey had \"good\" friends.\n".getBytes(StandardCharsets.UTF_8));
    BaseTaggerInterface.main(new String[] {in.getPath(), out.getPath(), "de", "wtb", "resources/trees"});
    List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
    assertEquals("Die@@ART@@Die Kinder@@NN@@Kind lasen@@VVINF@@lesen Zeitungen@@NN@@Zeitung.@@$.@@.", lines.get(0));

    // The same output file is written again, replacing the German run.
    BaseTaggerInterface.main(new String[] {in.getPath(), out.getPath(), "en", "wb", "resources/trees"});
    lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
    assertEquals("They@@They had@@have \"@@\"good@@good\"@@\" friends@@friend.@@.", lines.get(1));

    // without a tree path the output file is still written, with the trees of resources/trees
    BaseTaggerInterface.main(new String[] {in.getPath(), out.getPath(), "de"});
    lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
    assertEquals("Die@@ART@@Die Kinder@@NN@@Kind lasen@@VVINF@@lesen Zeitungen@@NN@@Zeitung.@@$.@@.", lines.get(0));
  }

  @Test
  public void nullWriterKeepsNothingBeyondItsBuffer() throws Exception {
    StringWriter wrapped = new StringWriter();
    // Roughly 60,000 characters are written without flush or close, and the wrapped writer must
    // still be empty.
    NullWriter writer = new NullWriter(wrapped);
    for (int i = 0; i < 10000; i++) {
      writer.write("Wort");
      writer.newLine();
      writer.write('.');
    }
    assertEquals("", wrapped.toString());
  }
}
