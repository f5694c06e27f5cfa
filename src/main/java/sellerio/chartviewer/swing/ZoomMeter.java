package sellerio.chartviewer.swing;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

import sellerio.common.swing.CanShowHint;

/**
 * Zoom Meter, used for zooming in Chartviewer.
 */
public class ZoomMeter extends JBaseComponent {

  int width;
  int height;
  int height2;
  int lastx;

  double max;
  double min;
  int step;
  double value;

  int[] xpoints, ypoints;

  Color darkGreen, darkRed;

  boolean dragmode;

  CanShowHint hint;
  String hintText;
  AppletContext app;


  /**
  * The constructor
** @param width int - The zoom meter width
  * @param height int - The zoom meter height
  * @param min double - The start value
  * @param max double - The end value
  * @param step int - The number of 'slices' used on painting the meter.
  * Bigger number = smoother graphic
  */

  public ZoomMeter(int width, int height, double min, double max, int step) {
    this.width = width;
    this.height = height;
    // The wedge is drawn in the top height - 8 pixels, leaving the bottom band for the red minus
    // and green plus markers painted in paint().
    this.height2 = height - 8;
    // Bounds are normalised so a caller may pass min and max in either order; setValue and
    // mouseDragged clamp against them.
    this.max = Math.max(max, min);
    this.min = Math.min(max, min);
    this.step = step;
    xpoints = new int[4];
    ypoints = new int[4];
    darkGreen = new Color(0, 100, 0);
    darkRed = new Color(100, 0, 0);
  }

  public void setValue(double value) {
    // Clamps into [min, max] before repainting, so getValue never reports an out-of-range value
    // set here.
    this.value = Math.max(min, Math.min(value, max));
    repaint();
  }

  public double getValue() {
    return value;
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paintComponent(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    if (g == null)
      return;

    int next, prev = 0, curr;

    // A zero or negative size would make createImage fail, so nothing is painted.
    if (width * height <= 0)
      return;
    Image offScreenImage = createImage(width, height);
    Graphics og = offScreenImage.getGraphics();
    og.setColor(getBackground());
    og.fillRect(0, 0, width, height);
    for (next = 1; next <= step; next++) {
      // Slice edges are spread evenly, e.g. width 100 and step 4 give edges 25, 50, 75, 100; step
      // 0 would divide by zero.
      curr = next * width / step;

      // A slice is green once the value its right edge stands for exceeds the current value, so the
      // red part grows from the left as the value rises.
      drawTraz(og, prev + 3, curr, fn_y(prev + 3), fn_y(curr),
               fn_v(curr) > value);
      prev = curr;
    }
    og.setColor(Color.red);
    og.fill3DRect(0, height2 + 4, 6, 2, true);
    og.setColor(Color.green);
    og.fill3DRect(width - 6, height2 + 4, 6, 2, true);
    og.fill3DRect(width - 4, height2 + 2, 2, 6, true);

    g.drawImage(offScreenImage, 0, 0, this);
  }

  int fn_y(int x) {
    // Maps x to the top of the wedge, falling linearly from height2 at x = 0 to 0 at x = width.
    return height2 - (x * height2 / width);
  }

  double fn_v(int x) {
    // Maps a pixel offset to a value, e.g. min 0, max 10, width 100 gives fn_v(50) = 5.
    return min + x * (max - min) / width;
  }

  public void drawTraz(Graphics g, int x1, int x2, int y1, int y2,
                       boolean greenColor) {

    xpoints[0] = x1;
    ypoints[0] = height2;

    xpoints[1] = x1;
    ypoints[1] = y1;

    xpoints[2] = x2;
    ypoints[2] = y2;

    xpoints[3] = x2;
    ypoints[3] = height2;

    g.setColor(greenColor ? Color.green : Color.red);
    g.fillPolygon(xpoints, ypoints, 4);
    g.setColor(Color.white);
    g.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);
    g.setColor(greenColor ? darkGreen : darkRed);
    g.drawLine(xpoints[3], ypoints[3], xpoints[2], ypoints[2]);
    g.drawLine(xpoints[3], ypoints[3], xpoints[0], ypoints[0]);
  }

  public Dimension getMinimumSize() {
    return new Dimension(width, height);
  }

  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  public void mousePressed(MouseEvent e) {

    int x = e.getX();
    int y = e.getY();
    // A drag only starts when the press lands inside the wedge, between its slanted top and its
    // base.
    if (y >= fn_y(x) && y <= height2 && x > 0 && x < width) {
      dragmode = true;
      lastx = x;
    }
  }

  public void mouseDragged(MouseEvent e) {
    if (dragmode) {
      int x = e.getX();
      // fn_v(dx) - min is the value change for a move of dx pixels, so the drag works relative to
      // the last position, not the absolute x.
      value += fn_v(x - lastx) - min;

      if (value > max)
        value = max;
      else if (value < min)
        value = min;
      lastx = x;
      repaint();
      // Listeners are notified on every drag step, not only on release.
      fireEvent(this, 0);
    }
  }

  public void mouseReleased(MouseEvent e) {
    dragmode = false;
  }

  public void mouseEntered(MouseEvent e) {
    if (hint != null) {
      hint.showHint(hintText);
    }
    if (app != null) {
      app.showStatus(hintText);
    }
  }

  public void mouseExited(MouseEvent e) {
    if (hint != null) {
      hint.showHint("");
    }
    if (app != null) {
      app.showStatus("");
    }
  }

  /**
  * Sets a window to display help
** @param newHint CanShowHint - The hint object
  * @param newHintText String - The hint text
  */
  public void setHint(CanShowHint newHint, String newHintText) {
    hintText = newHintText;
    hint = newHint;
  }

  /**
  * Sets an application to display help (Use for applets)
** @param newApp AppletContext - the applet
  * @param newHintText String - The hint text
  */
  public void setHint(AppletContext newApp, String newHintText) {
    hintText = newHintText;
    app = newApp;
  }
}
