/*
 * Daemon thread that streams the parent SyntheticImage to one ImageConsumer row by row, asking the
 * parent to compute each row into a reused buffer. It sends hints, dimensions and color model
 * first, then frames. A static image gets one frame; otherwise frames repeat until useful is
 * cleared.
 */
package sellerio.common.swing.color;

import java.awt.image.ImageConsumer;
import java.security.AccessController;
import java.security.PrivilegedAction;

class SyntheticImageGenerator
    extends Thread {

  /** the image comsumer handed in */
  ImageConsumer ic;
  /** the useful flag */
  boolean useful;
  /** the next thread */
  SyntheticImageGenerator next;

  /** the parent the produced image */
  SyntheticImage parent;

  /**
   * Constructor
   */
  SyntheticImageGenerator(ImageConsumer ic,
                          SyntheticImageGenerator next,
                          SyntheticImage parent) {
    this.ic = ic;
    this.next = next;
    this.parent = parent;

    useful = true;

    setDaemon(true);

  }

  public void run() {
    ImageConsumer ic = this.ic;

    int w = parent.width;
    int h = parent.height;

    int hints = ImageConsumer.TOPDOWNLEFTRIGHT |
        ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS;

    if (parent.isStatic()) {
      hints |= ImageConsumer.SINGLEFRAME;
    }

    ic.setHints(hints);
    ic.setDimensions(w, h);
    ic.setProperties(null);
    ic.setColorModel(SyntheticImage.cm);

    int[] row;
    // A cleared useful flag at this point ends the thread after the header, with no pixels and no
    // imageComplete.
    if (useful) {
      row = new int[w];
    }
    else {
      return;
    }

    // Lowering the priority runs inside doPrivileged, so a security manager's thread access check
    // does not reject it.
    doPrivileged(new Runnable() {
        public void run() {
          Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        }
      }
      );

    do {
      for (int y = 0; y < h && useful; y++) {
        parent.computeRow(y, row);

        // An abort found after a row is computed reports IMAGEABORTED and stops without sending
        // that row.
        if (parent.aborted) {
          ic.imageComplete(ImageConsumer.IMAGEABORTED);
          return;
        }

        ic.setPixels(0, y, w, 1,
                     SyntheticImage.cm,
                     row, 0, w);
      }

      ic.imageComplete(parent.isStatic()
                       ? ImageConsumer.STATICIMAGEDONE
                       : ImageConsumer.SINGLEFRAMEDONE);
    }
    while (! (parent.isStatic() || !useful));
  }

  private static final void doPrivileged(final Runnable doRun) {
    AccessController.doPrivileged(
        new PrivilegedAction() {

      public Object run() {
        doRun.run();
        return null;
      }
    }
        );
  }
}
