/*
 * Draws one AWT Image inside a canvas, loading it from a URL through the default Toolkit or taking
 * a ready Image. While the image is incomplete, paint shows a loading message and getPreferredSize
 * reports 300x25. imageUpdate, called by AWT as pixels arrive, re-lays out every ancestor and
 * repaints once all bits are in, so the canvas then takes the image's own size. justify picks
 * where the image sits or whether it is stretched.
 */
package sellerio.common.swing;

import java.awt.Canvas;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import sellerio.common.util.internal.LanguageEncoder;

public class ImageCanvas extends Canvas implements ImageObserver {
  private Image im = null;

  private URL url = null;

  private String justify = "Center";

  private boolean bDontCheck = false;

  public ImageCanvas() {
  }

  public ImageCanvas(URL imURL) {
    getImage(imURL);
  }

  public ImageCanvas(Image im) {
    this.im = im;
  }

  public void setJustify(String justify) {
    this.justify = justify;
  }

  public void getImage(URL imURL) {
    try {
      this.im = Toolkit.getDefaultToolkit().getImage(imURL);
      // prepareImage starts the asynchronous load with this canvas as observer, so imageUpdate
      // receives its progress.
      prepareImage(im, this);
      this.url = imURL;
    } catch (Exception ex) {
      System.out.println("Failed to load " + imURL);
      this.im = null;
      this.url = null;
    }
  }

  public void clear() {
    im = null;
    repaint();
  }

  public void paint(Graphics g) {
    Dimension d = getSize();

    if (im == null) {
      g.drawString(LanguageEncoder.getText("No Image"), 10, d.height / 2);
      return;
    }

    if (!bDontCheck && (checkImage(im, null) & ImageObserver.ALLBITS) == 0) {
      g.drawString(LanguageEncoder.getText("Loading")+
          (url == null ? LanguageEncoder.getText("something") : url.getFile()), 10, d.height / 2);
      return;
    }

    int x, y;
    int w = im.getWidth(null);
    int h = im.getHeight(null);

    // Names are compared case-sensitively and anything else centers; a 300-wide canvas and
    // 100-wide image give x = 100, while a larger image gets a negative offset and is clipped on
    // both sides.
    if (justify.equals("Left")) {
      x = 0;
      y = (d.height - h) / 2;
    } else if (justify.equals("Right")) {
      x = d.width - w;
      y = (d.height - h) / 2;
    } else if (justify.equals("Top")) {
      x = (d.width - w) / 2;
      y = 0;
    } else if (justify.equals("Bottom")) {
      x = (d.width - w) / 2;
      y = d.height - h;
    } else if (justify.equals("Fill")) {
      x = 0;
      y = 0;
      w = d.width;
      h = d.height;
    } else // centered
    {
      x = (d.width - w) / 2;
      y = (d.height - h) / 2;
    }
    g.drawImage(this.im, x, y, w, h, this);
  }

  public boolean imageUpdate(Image im, int infflags, int x, int y, int w, int h) {
    // Returning true asks AWT for further updates until ALLBITS arrives; returning false
    // afterwards stops them.
    if ((infflags & ALLBITS) <= 0)
      return true;

    // image fully loaded: relayout all ancestors
    for (Container container = getParent(); container != null; container = container
        .getParent()) {
      container.doLayout();
    }
    repaint();
    return false;
  }

  public Dimension getPreferredSize() {
    if (im == null)
      return new Dimension(300, 25);

    if (!bDontCheck && (checkImage(im, null) & ImageObserver.ALLBITS) <= 0)
      return new Dimension(300, 25);

    int width = im.getWidth(null);

    int height = im.getHeight(null);

    return new Dimension(width, height);
  }
}
