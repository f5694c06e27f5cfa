/*
 * AWT panel that paints a horizontal or vertical ruler strip SIZE pixels thick, in inches or
 * centimetres. A gray band spans the maximum length and a white band marks the zoomed page, which
 * starts 50 pixels in. Ticks and whole-unit numbers are drawn along the page, and their spacing
 * gets coarser as zoom shrinks.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;

import sellerio.common.util.internal.QbUtil;

public class CRuler extends java.awt.Panel {

  public static final int SIZE = 19;

  private boolean isVertical;

  private boolean isMetric;

  private int MAXLENGTH;

  private int pageLength;

  private double zoomFactor;

  public CRuler(boolean vertical, boolean metric, int maxLength, int pageLen,
                                                 double zoom) throws IllegalArgumentException
  {
    isVertical = vertical;
    isMetric = metric;
    MAXLENGTH = maxLength;
    pageLength = pageLen;
    zoomFactor = zoom;
    // Every field is assigned before this check, so the new values stay set even when the
    // exception is thrown.
    if(pageLength > MAXLENGTH)
    {
      throw new IllegalArgumentException("Max lenght must be greater than page length.");
    }
  }

  public void update(boolean vertical, boolean metric, int maxLength,
                     int pageLen, double zoom) throws IllegalArgumentException {
    isVertical = vertical;
    isMetric = metric;
    MAXLENGTH = maxLength;
    pageLength = pageLen;
    zoomFactor = zoom;
    if (pageLength > MAXLENGTH) {
      throw new IllegalArgumentException(
          "Max lenght must be greater than page length.");
    }
  }

  /**
   * Zoom below 0.2 is stored as 0.2, e.g. 0.1 becomes 0.2; unlike setIsMetric, no repaint is
   * requested.
   */
  public void setZoomFactor(double zoom) {
    if (zoom == zoomFactor) {
      return;
    }
    if (zoom < .2) {
      zoomFactor = .2;
    }
    else {
      zoomFactor = zoom;
    }
  }

  void setMaxLength(int maxLength) {
    MAXLENGTH = maxLength;
  }

  public void setIsMetric(boolean isMetric) {
    this.isMetric = isMetric;
    repaint();
  }

  public boolean isMetric() {
    return isMetric;
  }

  public void paint(Graphics g) {
    paintComponent(g);
  }

  public void paintComponent(Graphics g) {
    int increment = 2;
    // increment is the tick spacing in twentieths of a unit: inches use 2 (tenths) from zoom 0.75
    // up, 5 (quarters) below 0.75 and 20 (whole inches) below 0.5; centimetres use 5, 20 and 40 on
    // the same thresholds.
    if (!isMetric) {
      if (zoomFactor < .5)
        increment = 20;
      else if (zoomFactor < .75)
        increment = 5;
      else
        increment = 2;
    }
    else {
      if (zoomFactor < .5)
        increment = 40;
      else if (zoomFactor < .75)
        increment = 20;
      else
        increment = 5;
    }

    Graphics2D g2 = (Graphics2D) g;

    g2.setColor(Color.gray);
    if (!isVertical) {
      g2.fillRect(0, 0, MAXLENGTH, SIZE);
    }
    else {
      g2.fillRect(0, 0, SIZE, MAXLENGTH);
    }

    g2.setColor(Color.white);
    if (!isVertical) {
      // The white page area starts at offset 50, the same origin the ticks use.
      g2.fillRect(50, 0, (int) (pageLength * zoomFactor), SIZE);
    }
    else {
      g2.fillRect(0, 50, SIZE, (int) (pageLength * zoomFactor));
    }
    g2.setFont(new Font("SansSerif", Font.PLAIN, 10));
    g2.setColor(Color.black);
    String text = isMetric ? "cm" : "in";
    if (!isVertical) {
      g2.drawString(text, 52, 8);
    }
    else {
      g2.drawString(text, 1, 59);
    }

    text = null;
    int tickLength = 2;
    double multipler = 1;
     //for cm, we change inch to cm on coordinates
    if (isMetric) {
      multipler = 2.54;
    }
    // end counts twentieth-of-a-unit steps across the page; e.g. if pageLength / toPixel(1) is
    // 8.5, end is 170 in inches and ceil(431.8) = 432 in centimetres.
    int end = (int)Math.ceil((double) pageLength / QbUtil.toPixel(1) * multipler * 20);
    for(double i = 1; i < end; i += 1)
    {
      int x = 0;
      // Each step is converted back from twentieths, and from centimetres if metric, into
      // toPixel's unit, then zoomed and shifted by 50.
      x = 50 + QbUtil.toPixel(i / 20 /multipler * zoomFactor);
      // Multiples of 20 are whole units and get the label i / 20 and a 4-pixel tick; other
      // selected steps get a 2-pixel tick, both drawn from coordinate 18 toward the text.
      if (i % increment == 0) {
        if (i % 20 != 0) {
          tickLength = 2;text = null;
          if (!isVertical){
            g2.drawLine(x, 18, x, SIZE - tickLength - 1);
          }
          else{
            g2.drawLine(18, x, SIZE - tickLength - 1, x);
          }
        }
        else {
          tickLength = 4;
          text = Integer.toString((int) i / 20);
          if (!isVertical) {
            g2.drawString(text, x - 3, 8);
            g2.drawLine(x, 18, x, SIZE - tickLength - 1);
          }
          else {
            g2.drawString(text, 1, x + 3);
            g2.drawLine(18, x, SIZE - tickLength - 1,  x);
          }
        }
      }
    }
  }
}
