/*
 * Draws a row by col grid of QbPattern cells separated by shaded gray bars, and lets a mouse press
 * pick one cell. The selection is held in selectrow and selectcol, which paint, getPattern and
 * setSelect share. A press updates them and fires an event so a listener can read getPattern.
 * Grids built from row and col alone are regenerated from patternColor on every paint, while a
 * supplied palette is drawn as given.
 */
package sellerio.common.swing.color;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import sellerio.chart.QbPattern;
import sellerio.common.swing.CanvasAction;

public class PatternPalette
    extends CanvasAction {
  int row;
  int col;
  QbPattern[][] palette;
  final static int GAP = 3;
  /**
   * Both start at 0, so the top-left cell is selected until setSelect or a press changes it.
   */
  int selectrow, selectcol;
  Color[] grayColor;
  Color patternColor;
  boolean rebuildCells;

  public PatternPalette() {
    this(6, 6);
  }

  /**
   * Leaves rebuildCells false and patternColor null, so the given cells are painted unchanged;
   * paint indexes the array up to row by col.
   */
  public PatternPalette(int row, int col, QbPattern[][] palette) {
    this.row = row;
    this.col = col;
    this.palette = palette;
    setGrayColor();
  }

  public PatternPalette(int row, int col) {
    this.row = row;
    this.col = col;
    this.patternColor = Color.red;
    this.rebuildCells = true;
    palette = new QbPattern[row][col];
    for (int i = 0; i < row; i++) {
      for (int j = 0; j < col; j++) {
        palette[i][j] = new QbPattern(Color.red, (i * row + j) % 6);
      }
    }
    setGrayColor();
  }

  void drawHorizontalBar(Graphics g, int x, int y, int w) {
    for (int i = 0; i < GAP; i++) {
      g.setColor(grayColor[i]);
      g.drawLine(x, y + i, w, y + i);
    }
  }

  void drawVerticalBar(Graphics g, int x, int y, int h) {
    for (int i = 0; i < GAP; i++) {
      g.setColor(grayColor[i]);
      g.drawLine(x + i, y, x + i, h);
    }
  }

  void drawBorder(Graphics g, int x, int y, int w, int h) {
    g.setColor(Color.black);
    for (int i = 0; i < GAP; i++) {
      // Draws three nested black rectangles, each one pixel further in and two pixels smaller; the
      // first starts one pixel up and left of the cell.
      g.drawRect(x + i - 1, y + i - 1, w - 2 * i, h - 2 * i);
    }
  }

  void setGrayColor() {
    grayColor = new Color[GAP];
    for (int i = 0; i < GAP; i++) {
      // With GAP 3 the step is 85, giving shades 255, 170 and 85 for the first to last line of
      // each bar.
      int c = 255 - i * (255 / GAP);
      grayColor[i] = new Color(c, c, c);
    }
  }

  public void setPatternColor(Color color) {
    this.patternColor = color;
    for (int i = 0; i < palette.length; i++) {
      for (int j = 0; j < palette[i].length; j++) {
        // Each cell keeps its type ID and takes only the new color.
        palette[i][j] = new QbPattern(color, palette[i][j].getPatternTypeID());
      }
    }
    repaint();

  }

  public void paint(Graphics g) {
    int width = getSize().width;
    int height = getSize().height;
    if (width * height <= 0) {
      return;
    }

    Image offScreenImage = createImage(width, height);
    Graphics backbuffer = offScreenImage.getGraphics();
    backbuffer.setColor(this.getBackground());
    // Cell size after subtracting the row + 1 gaps: height 200 with 6 rows gives (200 - 21) / 6 ≈
    // 29.83, so row 1 starts at (int) 32.83 + 3 = 35.
    double lh = ( (double) height - (row + 1) * GAP) / row;
    double lw = ( (double) width - (col + 1) * GAP) / col;
    // The screen context's paint is put back on the back buffer after each textured fill.
    Paint gPaint = ( (Graphics2D) g).getPaint();
    int i;
    for (i = 0; i < row; i++) {
      for (int j = 0; j < col; j++) {
        // A generated palette is rebuilt on every paint with the current color and type
        // (i * col + j) % 30, so types here follow col, not the constructor's formula.
        if (rebuildCells) {
          palette[i][j] = new QbPattern(patternColor, (i * col + j) % 30);
        }
        // Each cell is one pixel larger than the truncated size to cover what the (int) casts
        // drop.
        Rectangle2D r = new Rectangle2D.Float( (int) (j * (lw + GAP)) + GAP,
            (int) (i * (lh + GAP)) + GAP, (int) lw + 1, (int) lh + 1);
        BufferedImage mImage = palette[i][j].getPatternImage();
        if (mImage == null) {
          backbuffer.setColor(palette[i][j]);
          ( (Graphics2D) backbuffer).fill(r);
        }
        else {
          Rectangle2D tr = new Rectangle2D.Double(0, 0,
                                                  mImage.getWidth(),
                                                  mImage.getHeight());
          TexturePaint tp = new TexturePaint(mImage, tr);
          ( (Graphics2D) backbuffer).setPaint(tp);
          ( (Graphics2D) backbuffer).fill(r);
          ( (Graphics2D) backbuffer).setPaint(gPaint);
        }
        if (i == selectrow && j == selectcol) {
          drawBorder(backbuffer, (int) (j * (lw + GAP)) + GAP, (int) (i * (lh + GAP)) + GAP,
                     (int) lw + 1, (int) lh + 1);
        }
      }

    }
    // Bars are drawn after the cells, at each boundary i * (lh + GAP), and the outer edges are
    // added last.
    for (i = 1; i < row; i++) {
      drawHorizontalBar(backbuffer, 0, (int) (i * (lh + GAP)), width);
    }
    for (i = 0; i < col; i++) {
      drawVerticalBar(backbuffer, (int) (i * (lw + GAP)), 0, height);
    }
    drawVerticalBar(backbuffer, width - GAP, 0, height);
    drawHorizontalBar(backbuffer, 0, 0, width);
    drawHorizontalBar(backbuffer, 0, height - GAP, width);
    ( (Graphics2D) g).drawImage(offScreenImage, 0, 0, this);
  }

  public QbPattern getPattern() {
    return palette[selectrow][selectcol];
  }

  /**
   * With 6 columns, ID 14 selects row 2, column 2.
   */
  public void setSelect(int patternID) {
    //set the selected rectangle
    if (patternID > 30 || patternID < 0) {
      return;
    }
    selectrow = patternID / col;
    selectcol = patternID % col;
    repaint();
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void mousePressed(MouseEvent e) {
    int width = getSize().width;
    int height = getSize().height;
    // Hit testing uses equal integer cells of width / col and ignores the gap bars. Bounds are
    // inclusive and the loop does not stop, so x 40 with width 120 and 6 columns matches columns 1
    // and 2, ends on 2 and fires twice.
    int cellw = width / col;
    int cellh = height / row;
    int x = e.getX();
    int y = e.getY();
    for (int i = 0; i < row; i++) {
      for (int j = 0; j < col; j++) {
        //judge if the point locates in the rectangle
        if (x >= j * cellw && x <= (j + 1) * cellw
            && y >= i * cellh && y <= (i + 1) * cellh) {
          selectrow = i;
          selectcol = j;
          repaint();
          fireEvent(this, 0);
        }
      }
    }
  }
}
