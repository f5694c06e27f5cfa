/*
 * Represents a horizontal or vertical trend line of a 3D chart as a thin six-faced box built in
 * the chart's Space. prepare3DLine creates the box from the line type and pixel position and keeps
 * its faces in faceList; setColor recolours those faces in place, drawLine draws them, and
 * getAbsPosition projects the line's anchor to screen coordinates. The chart must be a Chart3D,
 * since each method that touches 3D data casts it.
 */
package sellerio.chart.chart3d;

import java.awt.Color;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.DataLine;
import sellerio.chart.TrendLine;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.util.Point_2D;

public class TrendLine3D extends TrendLine
{
 /**
  * Faces of the box from the last prepare3DLine call; null until then.
  */
 Face faceList[];

 public TrendLine3D(Chart chart)
 {
  super(chart);
 }

 public TrendLine3D(Chart chart, TrendLine tline)
 {
  super(chart,tline);
 }

 public TrendLine3D(Chart chart, int linetype, int coeff, String title)
 {
  super(chart,linetype,coeff,title);
 }

 public final void setColor(Color color)
 {
  this.color=color;

  // realtime color change
  if (faceList!=null && ((Chart3D)chart).space!=null)
   for (Face element : faceList) {
    element.setColor(((Chart3D)chart).space, color);
   }
 }

 /**
  * Clears the error flag, turns off subvalues when the chart has no second data set, and builds
  * the title unless the chart is circular.
  */
 public void compute()
 {
  error_data = false;
  if (chart.mData2 == null) useSubvalue = false;
  if (chart.isCircularChart()) return;
  makeTitle();
 }
 
 public void prepare3DLine()
 {
  int thick = getThickness();
  int lineType = getLineType();
  // 7: horizontal line, 8: vertical line
  if (lineType == 7) {
   int newpixel = 0;
   // Bar charts take the pixel from a different helper than other chart types.
   if (DataLine.isBarChartType(chart))
    newpixel=getHortLineYPixel2();
   else
    newpixel=getHortLineYPixel();
   ((Chart3D)chart).space.addBox(faceList=new Face[6], ((Chart3D)chart).wall_xlength, newpixel + thick,
                                ((Chart3D)chart).wall_zlength,
                                0.0f, newpixel - thick,
                                0.0f, getColor(), true, this);

  } else if (lineType == 8) {
   int newpixel=0;
   // For vertical lines bar charts use getVertLineXPixel and other charts the 2 variant, the
   // reverse of the horizontal pairing; any other line type leaves faceList unchanged.
   if (DataLine.isBarChartType(chart))
    newpixel=getVertLineXPixel();
   else
    newpixel=getVertLineXPixel2();
   ((Chart3D)chart).space.addBox(faceList=new Face[6], newpixel + thick,
                                ((Chart3D)chart).wall_ylength,
                                ((Chart3D)chart).wall_zlength,
                                newpixel - thick,
                                0.0f, 0.0f, getColor(), true, this);
  }
 }

 protected final void drawLine(CGraphics g)
 {
  if (chart.isCircularChart() || error_data==true) return;
  if (chart.is2DChart || calculatemode) return;
 
  // Faces are drawn only for drawType 0 and only after prepare3DLine has built them.
  if (faceList==null || ((Chart3D)chart).drawType!=0) return;
  for (Face element : faceList) {
   element.draw(g, 0);
  }
 }

 protected Point_2D getAbsPosition()
 {
  float x=0,y=0;
  int thick = getThickness();
  // Line types other than 7 and 8 leave the anchor at the origin.
  if (linetype==7) {
   x=0.0f;
   y= absPosY -thick;
  }
  else if (linetype==8) {
   x= absPosX -thick;
   y=0.0f;
  }
  Vertex v= new Vertex(x,y,0.0f);
  ((Chart3D)chart).space.transform(v);
  x=v.screen_x;
  // The projected screen y is flipped against the window height.
  y=chart.winHeight - v.screen_y;
  return new Point_2D(x,y);
 }
}
