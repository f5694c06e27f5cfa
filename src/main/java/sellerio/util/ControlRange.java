/*
 * ControlRange describes one shaded band drawn on a chart. The band is bounded by a primary pair
 * of limits (startScale/endScale) on the value direction and, optionally, a secondary pair
 * (startScale2/endScale2) on the other direction, together with drawing options such as colour,
 * border, label and gradient. The constructors all funnel into two field-setting constructors, and
 * copy duplicates every field except debug. write and read serialize the fields in one fixed
 * order, gated by stream version. getX1, getX2, getY1 and getY2 turn the limits into pixel
 * positions using the chart's axes, and they return -1 when the band falls outside the axis; in
 * percentage mode the limits are first scaled by an axis maximum.
 */
package sellerio.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ChartColorSet;
import sellerio.chart.DataLine;
import sellerio.chart.Point3D;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.util.internal.Coder;
import sellerio.util.internal.IOUtil;

/**
 * The gradient getters and setters near the end of the class satisfy IGradientPropertySet; all
 * other members are plain range and label settings.
 */
public class ControlRange implements IGradientPropertySet{

  /**
   * When true, getX1 through getY2 print a tag from "X 1" to "Y 10" naming the branch they took,
   * which helps trace how a pixel was chosen.
   */
  private boolean debug=false;
  private Color color;
  /**
   * Primary limits in axis units; when percentage is true they are percents of the value axis
   * maximum scale instead.
   */
  private double startScale,endScale;
  /**
   * Secondary limits along the other direction, only consulted when scale2Enable is true; in
   * percentage mode they are percents of the category axis maximum limit.
   */
  private double startScale2=20,endScale2=60;
  /**
   * With scale1Enable false the band spans the whole value axis, from minScale to maxScale,
   * instead of using startScale/endScale.
   */
  private boolean scale1Enable=true;
  private boolean scale2Enable=false;
  private boolean showInLegend=false;
  private String title;
  /**
   * Set only by the appear/depth constructors, by setters, or by read for stream versions 172 and
   * up; the pixel methods here do not use them.
   */
  private int  appear = 0;
  private int depth   = 0;

  private boolean drawBorder=false;
  private boolean drawFullBorder=false;
  private int thickness=5;
  private int offset;
  /**
   * Stays non-null, because the constructor and setCenter ignore null and copy takes another
   * range's non-null center; write depends on this when it reads center.x.
   */
  private Point  center = new Point(0,0);
  private boolean showLabel=true;
  private Dimension slabelOffset=new Dimension(0,0),
                   elabelOffset=new Dimension(0,0);
  private Color labelColor = Color.black;
  private Font labelFont   = CString.defaultfont;
  private boolean showAxis = true;
  /**
   * A value of 1 makes a range on a coordinate chart horizontal; see isHorizontalRange.
   */
  private int direction = 0;
  private boolean highlightOverlapArea = false;

  /**
   * The raw flags; isGradientEnabled and is3DShadingEnabled additionally require Java2D.
   */
  private boolean isGradientOn = false;
  private boolean is3DShadingOn = false;
  private double gradientStartX  = 0;
  private double gradientStartY  = 0;
  private double gradientEndX  = 1;
  private double gradientEndY  = 1;
  /**
   * Null means no destination colour; write stores a presence flag before it so that read knows
   * whether a colour follows.
   */
  private Color  gradientDesColor  = null;
  private int gradientShade = -2;
  private boolean gradientCyclic = true;
  /**
   * When true, every getter that takes a Chart rescales the stored limit as a percent of an axis
   * maximum.
   */
  private boolean percentage=false;

  /**
  * Constructs a ControlRange object that has control limits.
  */
  public ControlRange(double startScale, double endScale,
                      String title, boolean legend) {
    // Delegates with a random colour, thickness 5, offset 0, center at the origin, no border and
    // showAxis true; legend becomes showInLegend.
    this(startScale, endScale, ChartColorSet.getRandomColor(),
         title, 5, 0, new Point(0,0), false, legend);
  }

  public ControlRange(double startScale, double endScale, String title,
                      int th, int os, Point cp, boolean db, boolean sl) {
    this(startScale, endScale, ChartColorSet.getRandomColor(),
         title, th, os, cp, db, sl);
  }

  public ControlRange(double startScale, double endScale, String title,
                      int th, int os, Point cp, boolean db, boolean sl, 
                      boolean showAxis) {
    this(startScale, endScale, ChartColorSet.getRandomColor(),
         title, th, os, cp, db, sl, showAxis);
  }

  public ControlRange(double startScale, double endScale, Color color,
                      String title,boolean legend) {
    this(startScale, endScale, color, title, 5, 0, new Point(0,0),false, legend);
  }

  public ControlRange(double startScale, double endScale, Color color,
                      String title, int th, int os, Point cp, boolean db, boolean sl) {
    this(startScale, endScale, color, title, th, os, cp, db, sl, true);
  }

  /**
   * The main field-setting constructor: a null cp keeps the default origin center, db sets
   * drawBorder and sl sets showInLegend.
   */
  public ControlRange(double startScale, double endScale, Color color,
                      String title, int th, int os, Point cp, boolean db, 
                      boolean sl, boolean showAxis) {
    this.startScale=startScale;
    this.endScale=endScale;
    this.color=color;
    this.title=title;
    this.thickness=th;
    this.offset=os;
    if(cp!=null) this.center=cp;
    this.showAxis = showAxis;

    this.drawBorder=db;
    this.showInLegend=sl;
  }

  public ControlRange(double startScale, double endScale, String title, int appear, int depth, boolean showInLegend){
    this(startScale, endScale, ChartColorSet.getRandomColor(),title,appear,depth,showInLegend);
  }

  /**
   * Leaves thickness, offset, center, border and showAxis at their declared defaults, and sets
   * only appearance, depth and legend.
   */
  public ControlRange(double startScale, double endScale, Color color,
                      String title,int appear, int depth, boolean showInLegend){
    this.startScale=startScale;
    this.endScale=endScale;
    this.color=color;
    this.title=title;
    this.appear = appear;
    this.depth = depth;
    this.showInLegend = showInLegend;
  }

  /**
   * The fields start at their declared defaults and copy then overwrites them all; Color, Point,
   * Dimension and Font objects are shared with cr rather than duplicated.
   */
  public ControlRange(ControlRange cr){
    copy(cr);
  }

  /**
   * Returns null for a null list and an empty Vector for an empty one; each element must be a
   * ControlRange or the cast throws ClassCastException. The random colour picked by the
   * constructor is overwritten by copy.
   */
  public static Vector copy(Vector crl){
    if(crl == null) return null;
    Vector newList = new Vector();
    for(int i=0; i<crl.size(); i++){
      ControlRange tmp = (ControlRange)crl.elementAt(i);
      ControlRange newRange = new ControlRange(tmp.startScale,tmp.endScale,tmp.title,tmp.showInLegend);
      newRange.copy(tmp);
      newList.add(newRange);
    }
    return newList;
  }

  /**
   * Copies every setting except debug; mutable Point and Dimension references end up shared
   * between the two ranges.
   */
  public void copy(ControlRange cr){
    color = cr.color;
    startScale=cr.startScale;
    endScale=cr.endScale;
    startScale2=cr.startScale2;
    endScale2=cr.endScale2;
    scale1Enable=cr.scale1Enable;
    scale2Enable=cr.scale2Enable;
    showInLegend=cr.showInLegend;
    title=cr.title;
    appear=cr.appear;
    depth=cr.depth;
    drawBorder=cr.drawBorder;
    drawFullBorder=cr.drawFullBorder;
    thickness=cr.thickness;
    offset=cr.offset;
    center=cr.center;
    showLabel=cr.showLabel;
    slabelOffset=cr.slabelOffset;
    elabelOffset=cr.elabelOffset;
    labelColor=cr.labelColor;
    labelFont=cr.labelFont;
    showAxis=cr.showAxis;
    direction=cr.direction;
    highlightOverlapArea=cr.highlightOverlapArea;
    isGradientOn=cr.isGradientOn;
    is3DShadingOn=cr.is3DShadingOn;
    gradientStartX=cr.gradientStartX;
    gradientStartY=cr.gradientStartY;
    gradientEndX=cr.gradientEndX;
    gradientEndY=cr.gradientEndY;
    gradientDesColor=cr.gradientDesColor;
    gradientShade=cr.gradientShade;
    gradientCyclic=cr.gradientCyclic;
    percentage=cr.percentage;
  }

  public double getStartScale(){
    return startScale;
  }

  public double getStartScale(Chart chart){
    // Example: startScale 25 in percentage mode with a value axis max scale of 200 gives
    // 25/100*200 = 50; without percentage it stays 25.
    return percentage ? startScale/100*getMaxScaleOnAxis(chart)
                      : startScale;
  }

  public void setStartScale(double scale){
    startScale = scale;
  }

  public double getEndScale(){
    return endScale;
  }

  public double getEndScale(Chart chart){
    return percentage ? endScale/100*getMaxScaleOnAxis(chart)
                      : endScale;
  }

  public void setEndScale(double scale){
    endScale = scale;
  }

  public double getStartScale2(){
    return startScale2;
  }

  public double getStartScale2(Chart chart){
    // Uses the category axis limit, which can be a tick count: 50 percent with a limit of 4 gives
    // 2.
    return percentage ? startScale2/100*getMaxValueOnCategoryAxis(chart)
                      : startScale2;
  }

  public void setStartScale2(double scale){
    startScale2 = scale;
  }

  public double getEndScale2(){
    return endScale2;
  }

  public double getEndScale2(Chart chart){
    return percentage ? endScale2/100*getMaxValueOnCategoryAxis(chart)
                      : endScale2;
  }

  public void setEndScale2(double scale){
    endScale2 = scale;
  }

  public boolean isScale1Enabled(){
    return scale1Enable;
  }

  public void setScale1Enabled(boolean b){
    scale1Enable = b;
  }

  public boolean isScale2Enabled(){
    return scale2Enable;
  }

  public void setScale2Enabled(boolean b){
    scale2Enable = b;
  }

  public boolean isOverlapAreaHighlighted(){
    return highlightOverlapArea;
  }

  public void setOverlapAreaHighlighted(boolean b){
    highlightOverlapArea = b;
  }

  public Color  getColor(){
	return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public String getTitle(){
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getThickness(){
	   return thickness;
  }

  public void setThickness(int t) {
	  thickness = t;
  }

  public int getOffset(){
	return offset;
  }

  public void setOffset(int offset){
	this.offset = offset;
  }

  public Point getCenter() {
	  return center;
  }

  public void setCenter(Point center) {
	if(center!=null) this.center = center;
  }

  public boolean isDrawBorder() {
    return drawBorder;
  }

  public void setDrawBorder(boolean state) {
    drawBorder = state;
  }

  public boolean isDrawFullBorder() {
    return drawFullBorder;
  }

  public void setDrawFullBorder(boolean state) {
    drawFullBorder = state;
  }

  public boolean isShowInLegend(){
    return showInLegend;
  }

  public void setShowInLegend(boolean showInLegend) {
    this.showInLegend = showInLegend;
  }

  public int getAppearance() {
    return appear;
  }

  public void setAppearance(int appear) {
    this.appear = appear;
  }

  public int getDepth(){
    return depth;
  }

  public void setDepth(int depth){
    this.depth = depth;
  }

  public int getDirection(){
    return direction;
  }

  public void setDirection(int direction){
    this.direction = direction;
  }

  /**
   * The order here must match read's order: base fields first, then depth/appearance/direction,
   * then the second scale and the overlap flag, with title passing through Coder.encode.
   */
  public void write(DataOutput dout) throws IOException{
    dout.writeDouble(startScale); // start scale
    dout.writeDouble(endScale); // end scale
    IOUtil.writeColor(dout, color);
    IOUtil.writeString(dout, Coder.encode(title));
    dout.writeInt(thickness);
    dout.writeInt(offset);
    dout.writeInt(center.x);
    dout.writeInt(center.y);
    dout.writeBoolean(drawBorder);
    dout.writeBoolean(showInLegend);
    dout.writeInt(depth);
    dout.writeInt(appear);
    dout.writeInt(direction);
    dout.writeDouble(startScale2); // start scale2
    dout.writeDouble(endScale2); // end scale2
    dout.writeBoolean(scale1Enable); // scale1 enable
    dout.writeBoolean(scale2Enable); // scale2 enable
    dout.writeBoolean(highlightOverlapArea);
    // Only a VersioningDataOutput receives the later fields, each tagged with a short number equal
    // to the version threshold read checks for that field (408, 4103, 6603). A plain DataOutput
    // stops after highlightOverlapArea.
    if(dout instanceof VersioningDataOutput){
      VersioningDataOutput vdo = (VersioningDataOutput)dout;
      vdo.writeBoolean(showAxis,(short)408);
    VersioningDataOutput vOut = vdo;
    // Writes the effective values from the getters, so without Java2D the gradient and shading
    // flags are saved as false.
    vOut.writeBoolean(isGradientEnabled(),(short)4103);
    vOut.writeBoolean(is3DShadingEnabled(),(short)4103);
    vOut.writeDouble(getGradientStartX(),(short)4103);
    vOut.writeDouble(getGradientStartY(),(short)4103);
    vOut.writeDouble(getGradientEndX(),(short)4103);
    vOut.writeDouble(getGradientEndY(),(short)4103);
	  // The presence flag comes first so that read knows whether a colour follows.
	  vOut.writeBoolean(getGradientDesColor()!=null,(short)4103);
	  if(getGradientDesColor()!=null)
		  IOUtil.writeColor(vOut,getGradientDesColor(),(short)4103);
    vOut.writeInt(getGradientShade(),(short)4103);
    vOut.writeBoolean(isGradientCyclic(),(short)4103);
    vOut.writeBoolean(percentage,(short)6603);
    }
  }

  /**
   * Returns null for versions below 142, so callers must handle a missing range. Because Java
   * evaluates constructor arguments left to right, the order of the din reads inside each
   * constructor call is exactly the order of the stream.
   */
  public static ControlRange read(DataInput din, int version) throws IOException{
    if(version < 142){
		return null;
    }else if(version < 162){
      // Versions 142 to 161 hold only the limits, colour, title and legend flag; every other field
      // keeps its default.
      return new ControlRange(
                 din.readDouble(), // start scale
				 din.readDouble(), // end scale
				 IOUtil.readColor(din), // color
				 Coder.decode(IOUtil.readString(din, true),version), // title
				 din.readBoolean());
    }else{
      // From version 162 on, the stream also carries thickness, offset, center x then y,
      // drawBorder and showInLegend, in that order.
      ControlRange range = new ControlRange(
                 din.readDouble(), // start scale
				 din.readDouble(), // end scale
				 IOUtil.readColor(din), // color
				 Coder.decode(IOUtil.readString(din, true),version), // title
                 din.readInt(), // thickness
                 din.readInt(), // offset
                 new Point(din.readInt(),din.readInt()),
                 din.readBoolean(),
                 din.readBoolean());

      if(version>=172){
	      range.setDepth(din.readInt());
	      range.setAppearance(din.readInt());
        range.setDirection(din.readInt());
      }

      if(version>=283){
        range.setStartScale2(din.readDouble());
        range.setEndScale2(din.readDouble());
        range.setScale1Enabled(din.readBoolean());
        range.setScale2Enabled(din.readBoolean());
      }

      if(version>=284){
        range.setOverlapAreaHighlighted(din.readBoolean());
      }

      if(version>=408){
        range.setShowAxis(din.readBoolean());
      }

      // The gradient block is read only for versions 4103 through 7099 inclusive; the destination
      // colour is read only when the preceding flag is true.
      if(version<=7099 && version>=4103){
        range.setGradientEnabled(din.readBoolean());
        range.set3DShadingEnabled(din.readBoolean());
        range.setGradientStartX(din.readDouble());
        range.setGradientStartY(din.readDouble());
        range.setGradientEndX(din.readDouble());
        range.setGradientEndY(din.readDouble());
		    if(din.readBoolean())
	        range.setGradientDesColor(IOUtil.readColor(din));
        range.setGradientShade(din.readInt());
        range.setGradientCyclic(din.readBoolean());
      }

      // Streams older than 6603 carry no percentage flag, so it is forced to false and the limits
      // are taken as absolute values.
      if(version>=6603){
        range.setPercentage(din.readBoolean());
      }else{
        range.setPercentage(false);
      }

	    return range;
    }
  }

  /**
   * Bar-type charts are always horizontal; coordinate charts are horizontal only when direction is
   * 1. This choice decides which axis each scale pair is mapped onto in getX1 through getY2.
   */
  public boolean isHorizontalRange(Chart chart){
    return (DataLine.isBarChartType(chart) ||
	       (Chart.isCoordinateType(chart.getChartType()) &&
		    this.getDirection()==1));
  }

  /*
  * Return the startpoint.x of the range including the ticker shift.
  * @param chart
  * @return startpoint.x including the ticker shift
  */
  public int getX1(Chart chart) {
    // In a horizontal range the primary start lies on the x axis. A start at or past maxScale
    // returns -1, and a start below minScale is clamped; with min 0 and max 100, a start of -10
    // maps to the pixel for 0 and a start of 120 gives -1.
    Axis a_x = chart.a_x;
    if (isHorizontalRange(chart)) {
      if (scale1Enable) {
        double start = getStartScale(chart);
        if (start >= a_x.maxScale)
          return -1;
        if (start < a_x.minScale)
          start = a_x.minScale;
        if (debug) System.out.println("X 1");
        return a_x.stepsize.interpolatePixel(start);
      } else {
        if (debug) System.out.println("X 2");
        return a_x.stepsize.interpolatePixel(a_x.minScale);

      }
    } else if (scale2Enable) {
      // Coordinate charts have a numeric x axis, so the secondary start is clamped and
      // interpolated just like a primary limit.
      if (Chart.isCoordinateType(chart.getChartType())) {
        double start = getStartScale2(chart);
        if (start >= a_x.maxScale)
          return -1;
        if (start < a_x.minScale)
          start = a_x.minScale;
        if (debug) System.out.println("X 3");
        return a_x.stepsize.interpolatePixel(start);
      } else {
        // Category axes are positioned from tick points, so the ticks are computed first if they
        // do not exist yet.
        setTickerPosition(chart);
        Point3D p[] = chart.a_x.ticker.point;
        int len = p.length;
        if (debug) System.out.println("X 4");
        if (len > 1) {
          // The pixel is the first tick plus (value minus shift) times the tick spacing. The shift
          // is 0.5 when the first tick sits right of the axis start, i.e. ticks centred in
          // categories. With ticks at 100, 150, 200, 250 and startp.x 75, a value of 1 gives 100 +
          // 0.5*50 = 125.
          return (int)Math.round(p[0].x +   (getStartScale2(chart)
                                             - ((chart.a_x.startp != null &&
                                                 (p[0].x - chart.a_x.startp.x) > 0) ?
                                                0.5 : 0
                                                ))
                                 * (p[len - 1].x - p[0].x) / (len - 1));
        } else {
          // With fewer than two ticks there is no spacing, so the value is taken as a fraction of
          // the axis length capped at 1; with startp 50 and endp 250, 0.5 gives 150.
          int minX = a_x.startp.x;
          int maxX = a_x.endp.x;
          return (int)Math.round(minX + (getStartScale2(chart)>1 ? 1:getStartScale2(chart)  ) * (maxX - minX));
        }
      }
    } else {
      // A vertical range without a second scale spans the full x axis, starting at its start
      // pixel.
      if (debug) System.out.println("X 5");
      return a_x.startp.x;
    }
  }

  /*
* Return the endpoint.x of the range.
* @param chart
* @return endpoint.x
*/
  public int getX2(Chart chart) {
    // Mirrors getX1 for the end edge, but returns -1 when the end is not above the start (an empty
    // or inverted band, e.g. start 30 and end 20). The end is clamped down to maxScale.
    Axis a_x = chart.a_x;
    if (isHorizontalRange(chart)) {
      if (scale1Enable) {
        double end = getEndScale(chart);
        // The comparison uses the scaled start before any clamping, so a start below minScale does
        // not change this test.
        if (end <= getStartScale(chart))
          return -1;
        if (end > a_x.maxScale)
          end = a_x.maxScale;
        if (debug) System.out.println("X 6");
        return a_x.stepsize.interpolatePixel(end);
      } else {
        if (debug) System.out.println("X 7");
        return a_x.stepsize.interpolatePixel(a_x.maxScale);
      }
    } else if (scale2Enable) {
      if (Chart.isCoordinateType(chart.getChartType())) {
        double end = getEndScale2(chart);
        if (end <= getStartScale2(chart))
          return -1;
        if (end > a_x.maxScale)
          end = a_x.maxScale;
        if (debug) System.out.println("X 8");
        return a_x.stepsize.interpolatePixel(end);
      } else {
        // Same tick interpolation as getX1, applied to the secondary end value.
        setTickerPosition(chart);
        Point3D p[] = chart.a_x.ticker.point;
        int len = p.length;
        if (debug) System.out.println("X 9");
        if (len > 1) {
          return (int)Math.round(p[0].x +  (getEndScale2(chart)
                                              - ((chart.a_x.startp != null &&
                                                  (p[0].x - chart.a_x.startp.x) > 0) ?
                                                 0.5 : 0
                                                 ))
                                 * (p[len - 1].x - p[0].x) / (len - 1));
        } else {
          int minX = a_x.startp.x;
          int maxX = a_x.endp.x;
          // Same fraction-of-axis fallback as getX1, with the end value capped at 1.
          return (int)Math.round(minX + (getEndScale2(chart)>1 ? 1:getEndScale2(chart)  ) * (maxX - minX));
        }
      }
    } else {
      if (debug) System.out.println("X 10");
      // A vertical range without a second scale ends at the x axis end pixel.
      return a_x.endp.x;
    }
  }

  /*
* Return the start point y of the range including the ticker shift.
* @param chart
* @return start point y including the ticker shift
*/
  public int getY1(Chart chart) {
    // The roles are swapped from getX1: a horizontal range puts its secondary scale on the y axis,
    // and a vertical range puts its primary scale there.
    Axis a_y = chart.a_y;
    if (isHorizontalRange(chart)) {
      if (scale2Enable) {
        if (Chart.isCoordinateType(chart.getChartType())) {
          double start = getStartScale2(chart);
          if (start >= a_y.maxScale)
            return -1;
          if (start < a_y.minScale)
            start = a_y.minScale;
          if (debug) System.out.println("Y 1");
          return a_y.stepsize.interpolatePixel(start);
        } else {
          setTickerPosition(chart);
          Point3D p[] = chart.a_y.ticker.point;
          int len = p.length;
          if (debug) System.out.println("Y 2");
          if (len > 1) {
            // The y version of the tick interpolation in getX1, using the y spacing and a 0.5
            // shift when the first tick sits below or after startp.y.
            return (int)Math.round(p[0].y +  (getStartScale2(chart)
                                                - ((chart.a_y.startp != null &&
                                                    (p[0].y - chart.a_y.startp.y) > 0) ?
                                                   0.5 : 0
                                                   ))
                                   * (p[len - 1].y - p[0].y) / (len - 1));
          } else {
            int minY = a_y.startp.y;
            int maxY = a_y.endp.y;
            return (int)Math.round(minY + (getStartScale2(chart)>1 ? 1:getStartScale2(chart)  ) * (maxY - minY));
          }
        }
      } else {
        if (debug) System.out.println("Y 3");
        // Without a second scale a horizontal range spans the full y axis, starting at its start
        // pixel.
        return a_y.startp.y;
      }
    } else if (scale1Enable) {
      // A vertical range clamps its primary start to the y axis exactly as getX1 does on x,
      // returning -1 at or past maxScale.
      double start = getStartScale(chart);
      if (start >= a_y.maxScale)
        return -1;
      if (start < a_y.minScale)
        start = a_y.minScale;
      if (debug) System.out.println("Y 4");
      return a_y.stepsize.interpolatePixel(start);
    } else {
      if (debug) System.out.println("Y 5");
      // With scale1 disabled the band starts at the y axis minimum.
      return a_y.stepsize.interpolatePixel(a_y.minScale);
    }
  }

  /*
* Return the endpoint.y of the range.
* @param chart
* @return endpoint.y
*/
  public int getY2(Chart chart) {
    // Mirrors getY1 for the end edge, with the same -1 result when the end is not above the start.
    Axis a_y = chart.a_y;
    if (isHorizontalRange(chart)) {
      if (scale2Enable) {
        if (Chart.isCoordinateType(chart.getChartType())) {
          double end = getEndScale2(chart);
          if (end <= getStartScale2(chart))
            return -1;
          if (end > a_y.maxScale)
            end = a_y.maxScale;
          if (debug) System.out.println("Y 6");
          return a_y.stepsize.interpolatePixel(end);
        } else {
          setTickerPosition(chart);
          Point3D p[] = chart.a_y.ticker.point;
          int len = p.length;
          if (debug) System.out.println("Y 7");
          if (len > 1) {
            // The same tick interpolation applied to the secondary end value on y.
            return (int)Math.round(p[0].y + (getEndScale2(chart)
                                                - ((chart.a_y.startp != null &&
                                                    (p[0].y - chart.a_y.startp.y) > 0) ?
                                                   0.5 : 0
                                                   ))
                                   * (p[len - 1].y - p[0].y) / (len - 1));
          } else {
            int minY = a_y.startp.y;
            int maxY = a_y.endp.y;
            return (int)Math.round(minY + (getEndScale2(chart)>1 ? 1:getEndScale2(chart)  ) * (maxY - minY));
          }
        }
      } else {
        if (debug) System.out.println("Y 8");
        return a_y.endp.y;
      }
    } else if (scale1Enable) {
      // The end is tested against the scaled start before clamping down to maxScale.
      double end = getEndScale(chart);
      if (end <= getStartScale(chart))
        return -1;
      if (end > a_y.maxScale)
        end = a_y.maxScale;
      if (debug) System.out.println("Y 9");
      return a_y.stepsize.interpolatePixel(end);
    } else {
      if (debug) System.out.println("Y 10");
      // With scale1 disabled the band reaches the y axis maximum.
      return a_y.stepsize.interpolatePixel(a_y.maxScale);
    }
  }

  /**
   * Computes coordinates only when either axis still lacks a ticker; when both exist nothing
   * happens. The else belongs to the inner if, so both branches call computeCoord over the plot
   * bounds, and a CGraphics is created and stored on the chart first if it has none.
   */
  private void setTickerPosition(Chart chart) {
    if (chart.a_y.ticker == null || chart.a_x.ticker ==  null)
      if (chart.cgraphics == null) {
        chart.cgraphics = new CGraphics(null, chart.component,  chart.winHeight, chart.winWidth, chart);
        chart.computeCoord(chart.cgraphics, chart.chartxorigin, chart.chartxorigin + chart.chartwidth,chart.chartyorigin, chart.chartheight + chart.chartyorigin);
      } else
        chart.computeCoord(chart.cgraphics, chart.chartxorigin, chart.chartxorigin + chart.chartwidth,chart.chartyorigin, chart.chartheight + chart.chartyorigin);
  }

  /**
   * The value axis is y on vertical charts and x otherwise; a null chart yields Double.MIN_VALUE,
   * which is the smallest positive double, not a negative number.
   */
  public static double getMaxValueOnValueAxis(Chart chart){
    if(chart != null){
      Axis ax =chart.isVertical()?chart.a_y:chart.a_x;
      return getMaxLimit(ax);
    }
    return Double.MIN_VALUE;
  }

  /**
   * Picks the opposite axis from getMaxValueOnValueAxis; it feeds the percentage form of the
   * secondary limits.
   */
  public static double getMaxValueOnCategoryAxis(Chart chart){
    if(chart != null){
      Axis ax =chart.isVertical()?chart.a_x:chart.a_y;
      return getMaxLimit(ax);
    }
    return Double.MIN_VALUE;
  }

  /**
   * Prefers the step size's maxlimit. Without one it counts ticks, minus one when the first tick
   * sits exactly on the axis start, so five ticks with the first at the start give 4. With no axis
   * and no ticks it returns Double.MIN_VALUE.
   */
  private static double getMaxLimit(Axis ax){
    if(ax != null){
      if(ax.stepsize!=null){
        return ax.stepsize.maxlimit;
      }else{
        if(ax.ticker != null && ax.ticker.point != null){
          // one tick less when the first tick sits on the axis start point
          return (ax.startp!=null && ((ax.startp.x-ax.ticker.point[0].x)==0 && (ax.startp.y-ax.ticker.point[0].y)==0) ) ? (double)(ax.ticker.point.length -1) :  (double)ax.ticker.point.length ;
        }
      }
    }
    return Double.MIN_VALUE;
  }

  /**
   * Feeds the percentage form of the primary limits through the value axis's own max scale.
   */
  public static double getMaxScaleOnAxis(Chart chart){
    if(chart != null){
      Axis ax =chart.isVertical()?chart.a_y:chart.a_x;
      return getMaxScale(ax);
    }
    return Double.MIN_VALUE;
  }

  private static double getMaxScale(Axis ax){
    if(ax != null){
      return ax.getMaxScale();
    }
    return Double.MIN_VALUE;
  }

  public void setShowLabel(boolean b){
    showLabel = b;
  }

  public boolean isShowLabel(){
    return showLabel;
  }

  public Dimension getStartLabelOffset(){
    return slabelOffset;
  }

  public void setStartLabelOffset(Dimension d){
    slabelOffset = d;
  }

  public Dimension getEndLabelOffset(){
    return elabelOffset;
  }

  public void setEndLabelOffset(Dimension d){
    elabelOffset = d;
  }

  public Color getLabelColor(){
    return labelColor;
  }

  public void setLabelColor(Color c){
    labelColor = c;
  }

  public Font getLabelFont(){
    return labelFont;
  }

  public void setLabelFont(Font f){
    labelFont = f;
  }

  @Override
  public String toString(){
    // May return null, since title is never defaulted.
    return title;
  }

  public void setShowAxis(boolean b){
    showAxis = b;
  }

  public boolean isShowAxis(){
    return showAxis;
  }

  @Override
  public boolean isGradientEnabled() {
    // Reports true only when the flag is set and IOUtil.isJava2D() holds, so callers see gradients
    // off on platforms without Java2D.
    return isGradientOn && IOUtil.isJava2D();
  }

  @Override
  public void setGradientEnabled(boolean b) {
    isGradientOn = b;
  }

  @Override
  public boolean is3DShadingEnabled(){
    return is3DShadingOn && IOUtil.isJava2D();
  }

  @Override
  public void set3DShadingEnabled(boolean b){
    is3DShadingOn = b;
  }

  @Override
  public double getGradientStartX(){
    return gradientStartX;
  }

  @Override
  public double getGradientStartY(){
    return gradientStartY;
  }

  @Override
  public double getGradientEndX(){
    return gradientEndX;
  }

  @Override
  public double getGradientEndY(){
    return gradientEndY;
  }

  @Override
  public Color getGradientDesColor(){
    return gradientDesColor;
  }

  @Override
  public int getGradientShade(){
    return gradientShade;
  }

  @Override
  public boolean isGradientCyclic(){
    return gradientCyclic;
  }

  @Override
  public void setGradientStartX(double x){
    gradientStartX = x;
  }

  @Override
  public void setGradientStartY(double y){
    gradientStartY = y;
  }

  @Override
  public void setGradientEndX(double x){
    gradientEndX = x;
  }

  @Override
  public void setGradientEndY(double y){
    gradientEndY = y;
  }

  @Override
  public void setGradientDesColor(Color c){
    gradientDesColor = c;
  }

  @Override
  public void setGradientShade(int s){
    gradientShade = s;
  }

  @Override
  public void setGradientCyclic(boolean c){
    gradientCyclic = c;
  }

  public boolean isPercentage() {
    return percentage;
  }

  public void setPercentage(boolean percentage) {
    this.percentage = percentage;
  }
}
