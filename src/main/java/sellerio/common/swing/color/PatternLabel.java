/*
 * Paints a fixed 50 by 20 label with a QbPattern: a plain fill in the pattern's own color when it
 * has no image, otherwise the image tiled across the label. setPattern swaps the pattern and
 * repaints.
 */
package sellerio.common.swing.color;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import sellerio.chart.QbPattern;

public class PatternLabel
    extends JLabel {
  QbPattern pattern;

  public PatternLabel(QbPattern pattern) {
    this.pattern = pattern;
    super.setMinimumSize(new Dimension(50, 20));
    super.setPreferredSize(new Dimension(50, 20));
  }

  /**
   * paint is overridden without calling super, so label text and icons are never drawn and the
   * whole bounds are filled.
   */
  public void paint(Graphics g) {
    BufferedImage mImage = pattern.getPatternImage();
    Rectangle2D r = new Rectangle2D.Float(0, 0,
                                          getSize().width, getSize().height);

    if (mImage == null) {
      g.setColor(pattern);
      ( (Graphics2D) g).fill(r);
    }
    else {
      Rectangle2D tr = new Rectangle2D.Double(0, 0,
                                              mImage.getWidth(),
                                              mImage.getHeight());
      TexturePaint tp = new TexturePaint(mImage, tr);
      ( (Graphics2D) g).setPaint(tp);
      ( (Graphics2D) g).fill(r);
    }
  }

  public void setPattern(QbPattern pattern) {
    this.pattern = pattern;
    repaint();
  }
}
