/*
 * Declares a drawing target with a frame count and frame rate. It takes shapes, strings, arcs and
 * images, and writes its output to a stream through export.
 */
package sellerio.common.util.internal;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Shape;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.DataFormatException;

public interface IFlashGraphics{

  public void setFrame(int iFrames);
  public void setFrameRate(float fRate);

  public void export(OutputStream os) throws Exception;

  public void drawRotateString(String text, Font font, Color color, float rotateAngle, int x, int y);
  /**
   * The set and reset methods below come in pairs: tool tips and links, top labels, and axes.
   */
  public void setToolTipsAndLink(Object shape);
  public void resetToolTipsAndLink();
  public void setTopLabels();
  public boolean isDrawingTopLabels();
  public void resetTopLabels();
  public void setAxes();
  public void resetAxes();
  public void drawArc(double pnts[][], int count);
  public void setComposite(Composite compoDef);
  public void setGradientPaint(GradientPaint paintDef);
  public void draw(Shape shape);
  public void fill(Shape shape);
  public void resetBuffer();
  /**
   * One image overload reads from a URL and the other from raw bytes, and both may throw
   * DataFormatException.
   */
  public void drawImage(URL imgURL, int x, int y, int imageWidth, int imageHeight, int transparency) throws DataFormatException;
  public void drawImage(byte[] imgData, int x, int y, int imageWidth, int imageHeight, int transparency) throws DataFormatException;

}
