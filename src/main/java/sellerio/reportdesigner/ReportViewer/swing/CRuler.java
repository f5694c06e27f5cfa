/*
 * The constructor delegates to update, so every construction and every update checks that the page
 * length does not exceed the maximum length. setZoomFactor and setIsMetric change only the drawing
 * and repaint. setMaxLength changes the preferred size and revalidates. paintComponent draws
 * fills, then the unit label, then ticks, and fill() turns each span along the axis into a
 * rectangle for either orientation.
 */
package sellerio.reportdesigner.ReportViewer.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import sellerio.common.util.internal.QbUtil;

/**
 * Ruler strip of the Swing report canvas in the designer, SIZE pixels thick: gray over MAXLENGTH,
 * white for the zoomed page from a 50-pixel offset with its margins in light gray, and ticks every
 * 1/20 unit. It is the Swing form of the AWT viewer's CRuler, with the page margins added.
 */
public class CRuler extends JPanel {

  /**
   * Thickness in pixels across the axis, used by getPreferredSize, fill and the tick line ends.
   */
  public static final int SIZE = 19;

  private boolean isVertical;

  private boolean isMetric;

  private int MAXLENGTH;

  private int pageLength;

  private int startMargin;

  private int endMargin;

  private double zoomFactor;

  public CRuler(boolean vertical, boolean metric, int maxLength, int pageLen,
                int startMargin, int endMargin, double zoom) throws IllegalArgumentException
  {
    update(vertical, metric, maxLength, pageLen, startMargin, endMargin, zoom);
  }

  public void update(boolean vertical, boolean metric, int maxLength, int pageLen,
                     int startMargin, int endMargin, double zoom) throws IllegalArgumentException {
    // Only page against maximum length is checked; equal lengths pass, and margins and zoom are
    // not validated.
    if (pageLen > maxLength) {
      throw new IllegalArgumentException("Max length must be greater than page length.");
    }
    isVertical = vertical;
    isMetric = metric;
    MAXLENGTH = maxLength;
    pageLength = pageLen;
    this.startMargin = startMargin;
    this.endMargin = endMargin;
    zoomFactor = zoom;
    // revalidate lets the enclosing scroll pane pick up a changed preferred size; repaint redraws
    // with the new settings.
    revalidate();
    repaint();
  }

  public void setZoomFactor(double zoom) {
    if (zoom == zoomFactor) {
      return;
    }
    // The equality test uses the raw argument, and values below 0.2 are raised to 0.2.
    zoomFactor = zoom < .2 ? .2 : zoom;
    repaint();
  }

  void setMaxLength(int maxLength) {
    MAXLENGTH = maxLength;
    revalidate();
  }

  public void setIsMetric(boolean isMetric) {
    this.isMetric = isMetric;
    repaint();
  }

  public boolean isMetric() {
    return isMetric;
  }

  /**
   * The scroll pane sizes its header from this: the ruler's length along its axis, SIZE across.
   */
  public Dimension getPreferredSize() {
    return isVertical ? new Dimension(SIZE, MAXLENGTH) : new Dimension(MAXLENGTH, SIZE);
  }

  public void paintComponent(Graphics g) {
    int increment;
    // Ticks thin out at low zoom: inches every 20, 5 or 2 twentieths (1, 1/4, 1/10 inch) and
    // centimetres every 40, 20 or 5 (2, 1, 1/4 cm) as zoom crosses 0.5 and 0.75.
    if (!isMetric) {
      increment = zoomFactor < .5 ? 20 : zoomFactor < .75 ? 5 : 2;
    }
    else {
      increment = zoomFactor < .5 ? 40 : zoomFactor < .75 ? 20 : 5;
    }

    Graphics2D g2 = (Graphics2D) g;
    // Lengths are scaled to screen pixels, so at zoom 0.5 a 600-pixel page paints 300 pixels.
    int page = (int) (pageLength * zoomFactor);
    int start = (int) (startMargin * zoomFactor);
    int end = (int) (endMargin * zoomFactor);

    // Later fills overwrite earlier ones: the margins stay light gray only because the white fill
    // is shorter by start plus end.
    g2.setColor(Color.gray);
    fill(g2, 0, MAXLENGTH);
    g2.setColor(Color.lightGray);
    fill(g2, 50, page);
    g2.setColor(Color.white);
    fill(g2, 50 + start, page - start - end);

    g2.setFont(new Font("SansSerif", Font.PLAIN, 10));
    g2.setColor(Color.black);
    String text = isMetric ? "cm" : "in";
    if (!isVertical) {
      g2.drawString(text, 52, 8);
    }
    else {
      g2.drawString(text, 1, 59);
    }

    // Turns a count of inches into centimetres, so the same loop serves both units.
    double multipler = isMetric ? 2.54 : 1;
    // Number of twentieth-unit steps across the page.
    int steps = (int) Math.ceil((double) pageLength / QbUtil.toPixel(1) * multipler * 20);
    // If pageLength is 8.5 times QbUtil.toPixel(1), steps is 170 in inches, or ceil(8.5 × 2.54 ×
    // 20) = 432 in centimetres. Starting at 1 draws no tick at the origin.
    for (int i = 1; i < steps; i++) {
      if (i % increment != 0) {
        continue;
      }
      // Each tick is placed from its unzoomed length times zoom, offset by the same 50 pixels as
      // the page fill.
      int x = 50 + QbUtil.toPixel(i / 20.0 / multipler * zoomFactor);
      // Whole units get a 4-pixel tick and a number; other drawn steps get a 2-pixel tick.
      int tickLength = i % 20 == 0 ? 4 : 2;
      if (!isVertical) {
        g2.drawLine(x, 18, x, SIZE - tickLength - 1);
      }
      else {
        g2.drawLine(18, x, SIZE - tickLength - 1, x);
      }
      if (i % 20 == 0) {
        text = Integer.toString(i / 20);
        if (!isVertical) {
          // The label sits 3 pixels left of a horizontal tick, or 3 pixels below a vertical one.
          g2.drawString(text, x - 3, 8);
        }
        else {
          g2.drawString(text, 1, x + 3);
        }
      }
    }
  }

  /**
   * Maps a span along the axis to a rectangle spanning the full SIZE thickness.
   */
  private void fill(Graphics2D g2, int from, int length) {
    if (!isVertical) {
      g2.fillRect(from, 0, length, SIZE);
    }
    else {
      g2.fillRect(0, from, SIZE, length);
    }
  }
}
