/*
 * Java2D drawing helpers for table cells: they fill and outline rectangles whose corners can each
 * be rounded and whose sides can each have their own thickness, and they draw aligned text lines
 * inside a box, optionally rotated. drawCellWithRoundCornersBySegments fills the shape from
 * getRoundRectangleGeneralPath when a background is set, then outlines it through
 * drawRoundRectangleBySegments, which gets a stroke per side from getStroke. drawRotateString
 * finds the baseline with the getString helpers. For rotated text it changes the transform of the
 * Graphics2D, or of the one a ZoomGraphics wraps, and undoes the change after drawing. Corner
 * flags are read as top-left, top-right, bottom-right, bottom-left; drawRoundRectangleBySegments
 * reads thicknesses as top, right, bottom, left.
 */
package sellerio.common.util.internal;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

public class Java2DUtil
{
  /**
   * Used only for finest-level tracing of the coordinates computed in drawRotateString.
   */
  private final static Logger LOGGER = Logger.getLogger(Java2DUtil.class.getName());
  /**
   * Values for gridStyle: DOUBLE adds an inner outline in drawCellWithRoundCornersBySegments and
   * DASH makes getStroke dashed; any other value, SOLID included, gives a solid stroke.
   */
  public static final int SOLID = 1;
  public static final int DOUBLE = 2;
  public static final int DASH = 3;
 
  public Java2DUtil()
  {
  }
  
  /**
   * Returns the Graphics of a new RGB image of w by h pixels; when the image can't be created,
   * such as for a zero or negative size, it returns null instead of throwing, so callers must
   * check.
   */
  public static Graphics getBufferedGraphics(int w, int h)
  {
    try
    {
      BufferedImage img = new BufferedImage (w, h, BufferedImage.TYPE_INT_RGB);
      return img.getGraphics();
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Turns antialiasing on and leaves it on, but saves and restores the stroke. The background
   * corners are rounded only when drawRoundCorners is true. The outline is drawn only when
   * borderColor is set and at least one of the four thicknesses is non-zero.
   */
  public static void drawCellWithRoundCornersBySegments(Graphics2D g2d, float rX, float rY, int roundCornerRadius, boolean[] roundCornersArray, 
                                                      float rW, float rH, Color borderColor, Color bgColor, int gridStyle, boolean drawRoundCorners, boolean drawTop, boolean drawBottom, float [] borderThickness) throws Exception
  {
    if (g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING) != RenderingHints.VALUE_ANTIALIAS_ON)
    {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
    Stroke origStroke = g2d.getStroke();
    if (bgColor != null)
    {
      GeneralPath roundRect = getRoundRectangleGeneralPath(rX, rY, drawRoundCorners?roundCornerRadius : 0, roundCornersArray, rW, rH, drawTop, drawBottom, false);
      g2d.setPaint(bgColor);
      g2d.fill(roundRect);
    }
    boolean drawBorder = borderThickness[0] != 0 || borderThickness[1] != 0 || borderThickness[2] != 0 || borderThickness[3] != 0;
    if( borderColor != null && drawBorder)
    {
      // For DOUBLE, an inner outline is drawn first, then the outer one at the cell edge. The
      // inner one is offset by twice the thickness entries and shrunk by four times them; for
      // example, all thicknesses 1 at x 10 with width 100 give an inner outline starting at 12
      // that is 96 wide.
      if (gridStyle == Java2DUtil.DOUBLE)
      {
        g2d.setPaint(borderColor);
        drawRoundRectangleBySegments(g2d, Math.round(rX+2*borderThickness[0]), Math.round(rY+2*borderThickness[3]), roundCornerRadius, roundCornersArray, Math.round(rW-4*borderThickness[1]), Math.round(rH-4*borderThickness[2]), drawTop, drawBottom, true, borderThickness, gridStyle);
      }
      g2d.setPaint(borderColor);
      // Coordinates are rounded to whole pixels for the outline, while the fill above uses the
      // unrounded floats.
      drawRoundRectangleBySegments(g2d, Math.round(rX), Math.round(rY), roundCornerRadius, roundCornersArray, Math.round(rW), Math.round(rH), drawTop, drawBottom, true, borderThickness, gridStyle);
    }       
    g2d.setStroke(origStroke);
  }
 
  /**
   * Builds the cell shape as one path. The radius is capped at half the width and half the height,
   * then rounded; for example, radius 10 on a 12 by 30 cell becomes 6. A false drawTop leaves out
   * the top edge when drawingBorder is set or the top-left corner is rounded. A false drawBottom
   * leaves out the bottom edge for borders.
   */
  public static GeneralPath getRoundRectangleGeneralPath(float x, float y, int roundCornerRadius, boolean[] roundCornersArray, float w, float h, boolean drawTop, boolean drawBottom, boolean drawingBorder)
  {
    boolean topLeft = roundCornersArray[0];
    boolean topRight = roundCornersArray[1];
    boolean bottomRight = roundCornersArray[2];
    boolean bottomLeft = roundCornersArray[3];
    int r = roundCornerRadius;
    float minR = r;
    //when width or height < radius, we should recalculate radius
    if (minR > (w / 2))
    {
      minR = w / 2;
    }
    if (minR > (h / 2))
    {
      minR = h / 2;
    }
    r = Math.round(minR);
    GeneralPath roundRect = new GeneralPath();
    // Without a top edge the path starts at the top-right corner, and the closing left edge stops
    // at the top-left point.
    if( !drawTop && (drawingBorder || topLeft))
    {
      roundRect.moveTo(x + w, y);
    }
    else
    {
      roundRect.moveTo(x, topLeft?y + r:y);
      if (topLeft && r!=0)
      {
        roundRect.quadTo(x, y, x+r, y);
      }
      roundRect.lineTo(x + w - (topRight?r:0), y);
    }
    if (topRight && r!=0)
    {
      roundRect.quadTo(x+w, y, x+w, y+r);
    }
    roundRect.lineTo(x + w, y + h - (bottomRight && drawBottom ?r:0));
    // Without a bottom edge on a border the pen jumps to the bottom-left corner, so the left edge
    // is still traced.
    if( !drawBottom && drawingBorder )
    {
      roundRect.moveTo(x, y + h);
    }
    else
    {
      if (bottomRight && r != 0)
      {
        roundRect.quadTo(x+w, y+h, x+w-r, y+h);
      }
      roundRect.lineTo(x + (drawBottom && bottomLeft ?r:0), y + h);
    }
    if (bottomLeft && r != 0)
    {
      roundRect.quadTo(x, y+h, x, y+h-r);
    }
    roundRect.lineTo(x, y + ( drawTop && topLeft ? r:0));
    // Only a full rectangle is closed. Graphics2D.fill still fills an open path as if it were
    // closed, but stroking one leaves the missing edge undrawn.
    if( drawTop && drawBottom )
    {
      roundRect.closePath();
    }
    return roundRect;
  }
  
  /**
   * Strokes the sides in the order top, right, bottom, left. Consecutive sides of equal thickness
   * share one path and one stroke. At each change of thickness the pending path is drawn, and a
   * new one begins with the next side's stroke. The caller's stroke is restored on return.
   */
  public static void drawRoundRectangleBySegments(Graphics2D g2d,
    int x, int y, int roundCornerRadius, boolean[] roundCornersArray,
    float w, float h, boolean drawTop, boolean drawBottom,
    boolean drawingBorder, float[] borderThickness, int gridStyle)
  {
    boolean topLeft = roundCornersArray[0];
    boolean topRight = roundCornersArray[1];
    boolean bottomRight = roundCornersArray[2];
    boolean bottomLeft = roundCornersArray[3];
    float topBorder = borderThickness[0];
    float rightBorder = borderThickness[1];
    float bottomBorder = borderThickness[2];
    float leftBorder = borderThickness[3];
    int r = roundCornerRadius;
    // Shrinks the size by half the difference of opposite thicknesses: left 4 and right 2 take 1
    // off the width, and equal thicknesses take nothing.
    w -= Math.abs((-rightBorder / 2) + (leftBorder / 2));
    h -= Math.abs((-bottomBorder / 2) + (topBorder / 2));
    float minR = r;
    //when width or height < radius, we should recalculate radius
    if (minR > (w / 2))
    {
      minR = w / 2;
    }
    if (minR > (h / 2))
    {
      minR = h / 2;
    }
    r = Math.round(minR);
    Stroke origStroke = g2d.getStroke();
    GeneralPath roundRect = new GeneralPath();
    g2d.setStroke(getStroke(gridStyle, topBorder));
    // The top is traced only when it has thickness and either drawTop is set or, for a non-border
    // call, the top-left corner isn't rounded; otherwise the pen only moves to the top-right
    // corner. Its ends are shifted by half the thickness difference to the left and right sides.
    if( topBorder > 0 && (drawTop || (!drawingBorder && !topLeft)))
    {
      roundRect.moveTo(x + Math.abs((leftBorder - topBorder) / 2), topLeft?y + r:y);
      if (topLeft && r != 0)
      {
        roundRect.quadTo(x + Math.abs((leftBorder - topBorder) / 2), y, x+r, y);
      }
      roundRect.lineTo(x + w - (topRight?r:0) - Math.abs((rightBorder - topBorder) / 2), y);
    }
    else
    {
      roundRect.moveTo(x+w, y);
    }
    if (topRight && r!=0)
    {
      roundRect.quadTo(x + w - Math.abs((rightBorder - topBorder) / 2), y, x+w-Math.abs((rightBorder - topBorder) / 2), y+r);
    }
    // A thickness change between top and right draws the top with its own stroke and restarts the
    // path below the top-right curve.
    if (rightBorder  != topBorder)
    {
      g2d.draw(roundRect);
      roundRect = new GeneralPath();
      g2d.setStroke(getStroke(gridStyle, rightBorder));
      roundRect.moveTo(x + w, y + (topRight && r != 0 ?r:0) + Math.abs((rightBorder - topBorder) / 2));
    }
    // A zero-thickness side only moves the pen, so nothing is stroked along it.
    if( rightBorder > 0 )
    {
      roundRect.lineTo(x + w, y + h - (bottomRight && drawBottom ?r:0) - Math.abs((rightBorder - bottomBorder) / 2));
    }
    else
    {
      roundRect.moveTo(x + w, y + h - (bottomRight && drawBottom ?r:0));
    }
    if (rightBorder != bottomBorder)
    {
      g2d.draw(roundRect);
      roundRect = new GeneralPath();
      g2d.setStroke(getStroke(gridStyle, bottomBorder));
      roundRect.moveTo(x + w - Math.abs((rightBorder - bottomBorder) / 2), y + h - (bottomRight && drawBottom ?r:0));
    }
    // The bottom is traced when it has thickness and either drawBottom is set or this isn't a
    // border call.
    if( bottomBorder > 0 && (drawBottom || !drawingBorder ))
    {
      if (bottomRight && r != 0)
      {
        roundRect.quadTo(x+w-Math.abs((rightBorder - bottomBorder) / 2), y+h, x+w-r-Math.abs((rightBorder - bottomBorder) / 2), y+h);
      }
      roundRect.lineTo(x + (drawBottom && bottomLeft ?r:0) + Math.abs((leftBorder - bottomBorder) / 2), y + h);
    }
    else
    {
      roundRect.moveTo(x, y + h);
    }
    if (bottomBorder > 0 && bottomLeft && r != 0)
    {
      roundRect.quadTo(x + Math.abs((leftBorder - bottomBorder) / 2), y+h, x + Math.abs((leftBorder - bottomBorder) / 2), y+h-r);
    }
    if (bottomBorder  != leftBorder)
    {
      g2d.draw(roundRect);
      roundRect = new GeneralPath();
      g2d.setStroke(getStroke(gridStyle, leftBorder));
      roundRect.moveTo(x, y + h - (bottomLeft && drawBottom ?r:0) - Math.abs((bottomBorder - leftBorder) / 2));
    }
    // The final draw happens only for a non-zero left side; by then the pending path holds only
    // sides whose thickness equals the left one.
    if(leftBorder > 0)
    {
      roundRect.lineTo(x, y + ( drawTop && topLeft ? r:0) + Math.abs((topBorder - leftBorder) / 2));
      // The path is closed only when all four thicknesses match, so it was never split, and both
      // top and bottom are drawn.
      if (leftBorder == rightBorder && topBorder == bottomBorder && topBorder == leftBorder)
      {
        if( drawTop && drawBottom )
        {
          roundRect.closePath();
        }
      }
      g2d.draw(roundRect);
    }
    g2d.setStroke(origStroke);
  }

  /**
   * Dashed strokes run 10 units on and 5 off, with butt caps and mitred joins; every other style
   * gets a solid stroke with round caps and bevelled joins.
   */
  private static Stroke getStroke( int gridStyle, float borderThickness )
  { 
    Stroke stroke;
    if (gridStyle == Java2DUtil.DASH)
    {
      float[] dashPattern = {10, 5};
      stroke = new BasicStroke(borderThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dashPattern, 0);
    }
    else
    {
      stroke = new BasicStroke(borderThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
    }
    return stroke;
  }

   /**
   * Draws a text rotated by the given angle in degrees.
   * If underline is true, underlines the string.
   */  
  public static void drawRotateString(Graphics g, int x, int y, int w, int h, short align, short valign,
                                boolean isUnderline, double rotation, Font font, String text, int length, int index) 
  {
    FontMetrics fm = g.getFontMetrics(font);
    // A line's height is the maximum ascent plus the maximum descent; it is the step between lines
    // and the unit for vertical alignment.
    int charH = fm.getMaxAscent() + fm.getMaxDescent();
    int strWidth = fm.stringWidth(text);
    int strBaseX = getStringX(strWidth, x, w, align);
    int strBaseY = getStringY(length, y, h, index, charH, valign, fm.getMaxDescent());
    // For rotated text the helpers get the cell's x and width as the vertical pair and its y and
    // height as the horizontal pair, because after the transform the text runs along the cell's
    // height.
    if ( rotation != 0)
    {
      strBaseY = getRotateStringY(length, x, w, index, charH, valign, fm.getMaxDescent(), rotation);
      strBaseX = getRotateStringX(strWidth, y, h, align, rotation);
      LOGGER.finest( "rotate x: "+x+" y: "+y+" rotation: "+rotation+ " h: "+h );
      // Rotation minus 360 degrees is the same turn as rotation. The transform is applied as
      // translate, rotate, translate, on top of the current one. For rotation -90 a point (px, py)
      // ends up at (py, -px), and for 90 at (-py, px), so the rotated position helpers return
      // negated values in some ranges.
      double angle = Math.PI * (rotation - 360) / 180;
      if ( g instanceof Graphics2D )
      {
        ((Graphics2D)g).translate((double)-x, (double)-y);
        ((Graphics2D)g).rotate(angle); 
        if ( (rotation < 0 && rotation > -180) || rotation > 180 )
        {
          ((Graphics2D)g).translate((double)-y, (double)x);
        }
        else
        {
          ((Graphics2D)g).translate((double)y, (double)-x);
        }
      }
      else if (g instanceof ZoomGraphics && ((ZoomGraphics)g).g instanceof Graphics2D)
      {
        Graphics2D g2d = ((Graphics2D)((ZoomGraphics)g).g);
        g2d.translate(-x, -y);
        g2d.rotate(angle); 
        if ( (rotation < 0 && rotation > -180) || rotation > 180 )
        {
          g2d.translate(-y, x);
        }
        else
        {
          g2d.translate(y, -x);
        }
      }
    }
    g.drawString(text, strBaseX, strBaseY);
    LOGGER.finest( "strBaseX: "+strBaseX+" strBaseY: "+strBaseY );
    // Blank text gets no underline; the underline sits one descent below the baseline and spans
    // the measured string width.
    if(isUnderline && !text.trim().equals("")) 
    {
      int underLineY = strBaseY + fm.getDescent();
      g.drawLine(strBaseX, underLineY, strBaseX + strWidth, underLineY);
    }
    // undo the rotation transform
    if ( rotation != 0)
    {
      // Undoes the three steps in reverse order with negated values, so it must take the same
      // branch as above for the same rotation to restore the earlier transform.
      double angle;
      if ( g instanceof Graphics2D )
      {
        angle = Math.PI * (rotation - 360) / 180;
        Graphics2D g2d = (Graphics2D)g;
        if ( (rotation < 0 && rotation > -180) || rotation > 180 )
        {
          g2d.translate((double)y , (double)-x);
        }
        else
        {
          g2d.translate((double)-y, (double)x);
        }
        g2d.rotate(-angle); 
        g2d.translate((double)x, (double)y); 
      }
      else if (g instanceof ZoomGraphics && ((ZoomGraphics)g).g instanceof Graphics2D)
      {
        angle = Math.PI * (rotation - 360) / 180;
        Graphics2D g2d = (Graphics2D)((ZoomGraphics)g).g;
        if ( (rotation < 0 && rotation > -180) || rotation > 180 )
        {
          g2d.translate((double)y , (double)-x);
        }
        else
        {
          g2d.translate((double)-y, (double)x);
        }
        g2d.rotate(-angle); 
        g2d.translate((double)x, (double)y); 
      }
    }
  }  

   /**
   *  Gets x position of a text.
   */  
  private static int getStringX(int strLen, int x, int w, short align)
  {	
    // Align 0 centres the text, 2 right-aligns it, and any other value left-aligns it. For
    // example, width 100 and text width 37 give rint(31.5) = 32, so the text starts at x + 32.
    switch(align)
    {
      case 0:
        return x + (int)Math.rint(((double)(w - strLen))/ 2);
      case 2:	
        return x + w - strLen;
      default:
        return x;
    }
  }
 
  /**
   *  Gets y position of a text.
   */  
  private static int getStringY(int numberOfLines, int y, int h, int lineIndex, int charH, short valign, int descent)
  {	
    int r = 0;
    switch(valign)
    {
      case 0:
        r =(int)Math.rint((double)(h - numberOfLines*charH)/2);
        if(r < 0)
        {
          r = 0;
        }
        return y + r + (lineIndex + 1)*charH - descent;
      case 1:
        return y + (lineIndex + 1)*charH - 2*descent +3;	
      case 2:
        r = h - numberOfLines*charH;
        if(r < 0)
        {
          r = 0;
        }
        return y + r + (lineIndex + 1)*charH -3;          
      default:	
        return y + (lineIndex + 1)*charH - descent;
    }
  }

   /**
   *  Gets x position of a rotated text.
   */  
  private static int getRotateStringX(int strLen, int x, int w, short align, double rotation)
  {
    final int padding = 3;
    // In this range the transform negates the text's run direction, so the box spans -x - w to -x.
    // Align 0 centres with 3 units of padding per side, 1 starts 3 units in, and 2 ends flush with
    // the box end. Any other align returns x unchanged in both ranges.
    if ( (rotation < 0 && rotation > -180) || rotation > 180 )
    {
      switch(align)
      {
        case 0:
          return -x - w +(int)Math.rint(((double)(w - 2*padding - strLen))/ 2) +padding;
        case 2:	
          return -x - strLen;	
        case 1:
          return -x - w + padding;
        default:
          return x;
      }
    }
    switch(align)
    {
      case 0:
        return x +(int)Math.rint(((double)(w - 2*padding - strLen))/ 2) +padding;
      case 2:	
        return x + w - strLen;	
      case 1:
        return x + padding;
      default:
        return x;
    }
  }
 
  /**
   *  Gets y position of a rotated text.
   */  
  private static int getRotateStringY(int numberOfLines, int y, int h, int lineIndex, int charH, short valign, int descent, double rotation)
  {
    int r = 0;
    // Valign 0 and 2 return negated positions for rotations strictly between 0 and 180, matching
    // the transform there; valign 1 also negates below -180. Centring clamps r at 0 as in
    // getStringY.
    switch(valign)
    {
      case 0:
        if( rotation > 0 && rotation < 180 )
        {
          r =(int)Math.rint((double)(h - numberOfLines*charH)/2);
          if(r < 0)
          {
            r = 0;
          }
          return -y - h + r + (lineIndex + 1)*charH - descent;
        }
        r =(int)Math.rint((double)(h - numberOfLines*charH)/2);
        if(r < 0)
        {
          r = 0;
        }
        return y + r + (lineIndex + 1)*charH - descent;
      case 1:
        if( (rotation > 0 && rotation < 180) || rotation < -180)
        {
          return -y - h + (lineIndex + 1)*charH - 2*descent + 3;	
        }
        if( (rotation < 0 && rotation > -180) || rotation > 180 )
        {
          return y + (lineIndex + 1)*charH - 2*descent + 3;	
        }
        return y + (lineIndex + 1)*charH - 2*descent + 3;	
      case 2:
        if( rotation > 0 && rotation < 180 )
        {
          r = numberOfLines*charH;
          if(r < 0)
          {
            r = 0;
          }
          return -y - r + (lineIndex + 1)*charH - 2*descent;
        }
        r = h - numberOfLines*charH;
        if(r < 0)
        {
          r = 0;
        }
        return y + r + (lineIndex + 1)*charH -3;          
      default:
        return y + (lineIndex + 1)*charH - descent;
    }
  }
}
