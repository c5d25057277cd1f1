/*
 * Splits compound words with a single lazily built Zerleger. The Zerleger is initialised once from
 * three tree files resolved against the indexer base directory, and each dekompost call delegates
 * to it.
 */
package te.utils;

import java.io.File;
import java.util.Vector;

import te.indexer.Indexer;

public class Dekompost {
  private Zerleger zerleger = null;
  private static Dekompost instance = null;

  protected String treevv = "resources/trees/kompVVic.tree";
  protected String treevh = "resources/trees/kompVHic.tree";
  protected String treegrf = "resources/trees/grfExt.tree";


  private Dekompost() {
    zerleger = new Zerleger();
    File baseDir = Indexer.getBaseDir();
    zerleger.init(new File(baseDir, this.treevv),
                  new File(baseDir, this.treevh),
                  new File(baseDir, this.treegrf));
  }

  public static Dekompost getInstance() {
    if (instance == null)
      instance = new Dekompost();
    return instance;
  }

  public Vector dekompost(String compound) {
    return zerleger.kZerlegung (compound);
  }

}
