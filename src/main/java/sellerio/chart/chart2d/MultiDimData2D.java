/*
 * Builds and walks a tree of chart data nodes for flat charts. Inner nodes hold an array of
 * children sized from the chart's per-level lengths, and nodes at the deepest level hold one
 * PlotData value and its screen point. Drawing methods recurse to the level whose children are
 * points, then join those points into straight, step or paired segments, clipping each one to the
 * plot rectangle before handing it to the chart's horzVertLine2D drawer. Hit-testing methods
 * follow the same recursion to map a mouse position back to a node. The label methods compute text
 * positions from each node's area or point and pass them to addLabels. Lines, labels and hit tests
 * all read the points stored through setPointCoord, so those coordinates are expected to be in
 * place first.
 */
package sellerio.chart.chart2d;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.logging.Logger;

import sellerio.chart.Area;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.Coordinate;
import sellerio.chart.DataLine;
import sellerio.chart.HiLowData;
import sellerio.chart.IHLCOChart;
import sellerio.chart.IPieChart;
import sellerio.chart.Line;
import sellerio.chart.MultiDimData;
import sellerio.chart.PieChart;
import sellerio.chart.PlotData;
import sellerio.chart.Point3D;
import sellerio.chart.StackChart;
import sellerio.common.util.internal.IFlashGraphics;

public class MultiDimData2D extends MultiDimData {
    private final static Logger LOGGER = Logger.getLogger(MultiDimData2D.class.getName());

    /**
     * Shared by every instance. When true, showStackY accepts any height, so stacked column and
     * area labels are placed even on thin segments. The width test in showStackX for stacked bars
     * ignores it.
     */
    public static boolean SHOW_STACK_LABEL_REGARDLESS_OF_SIZE = false;

    /**
     * Minimum size in pixels a stacked segment needs before its label is shown, and the unit used
     * by the alignment offsets. It starts at 10. set2DLabelHeight overwrites it only when the
     * label height is 0 or above 10, and copyMultiDimData carries it over.
     */
    int labelHeight2D = 10;

    /**
     * Recursively builds the subtree below one level. A node whose level is below chart.dataDim
     * gets mDataLen[level] children one level deeper. For example, dataDim 2 with mDataLen {3,4}
     * gives a root with 3 children, each with 4 leaves: 16 nodes in all. A node at level dataDim
     * gets a PlotData instead. Every node gets its own Area2D, Point3D and flash Point3D.
     */
    public MultiDimData2D(int level, Chart ichart, MultiDimData parent) {
        super(level, ichart, parent);
        if (this.level < ichart.dataDim) {
            int len = ichart.mDataLen[this.level];
            multiData = new MultiDimData[len];
            for (int i = 0; i < len; i++)
                multiData[i] = new MultiDimData2D(this.level + 1, ichart, this);
            area = new Area2D();
        } else {
            plotData = new PlotData(ichart);
            area = new Area2D();
        }
        // Nodes one level above the leaves start with the identity order 0..n-1. The drawing and
        // hit-test loops reach leaf children through this array rather than by raw index.
        if (this.level == ichart.dataDim - 1) {
            this.order = new int[ichart.mDataLen[this.level]];
            for (int i = 0; i < this.order.length; i++)
                this.order[i] = i;
        }
        point = new Point3D();
        flashPoint = new Point3D();
    }

    /**
     * Bare instance for copyMultiDimData, which hands it to the base copy; it builds no children
     * or points of its own.
     */
    private MultiDimData2D() {

    }

    /**
     * Draws a segment clipped only against the vertical extent of the chart background, p1.y to
     * p2.y. An end beyond a bound keeps the x where the line crosses that bound; x itself is never
     * limited here.
     */
    public static void drawLineSegmentWithLimitAtAxisScaleCheck(CGraphics g, int x1, int y1, int x2, int y2, Color lineColor, MultiDimData data, int thickness, int shape) {
        Point lastpoint = new Point(x1, y1);
        Point currpoint = new Point(x2, y2);

        // Rise over run: (0,0) to (10,20) gives m = 2.
        double m = (double) (currpoint.y - lastpoint.y) / (currpoint.x - lastpoint.x);
        int cx = currpoint.x;
        int cy = currpoint.y;
        int lx = lastpoint.x;
        int ly = lastpoint.y;

        // Both ends beyond the same vertical bound means the segment lies wholly outside that
        // range, so nothing is drawn.
        if ((currpoint.y > g.chart.background.p2.y && lastpoint.y > g.chart.background.p2.y) || (currpoint.y < g.chart.background.p1.y && lastpoint.y < g.chart.background.p1.y)) {
            return;
        }
        // clip the end points to the background bounds along the segment
        if (lastpoint.y > g.chart.background.p2.y) {
            // Solves the line through the last point for x at the p2.y bound: (p2.y - ly + m*lx)/m
            // equals lx + (p2.y - ly)/m.
            lx = (int) (((g.chart.background.p2.y - lastpoint.y + m * lastpoint.x) / m));
            ly = g.chart.background.p2.y;
        }
        if (lastpoint.y < g.chart.background.p1.y) {
            lx = (int) (((g.chart.background.p1.y - lastpoint.y + m * lastpoint.x) / m));
            ly = g.chart.background.p1.y;
        }
        if (currpoint.y < g.chart.background.p1.y) {
            // The current end is also solved from the last point's coordinates; both points lie on
            // the same line, so the crossing is the same.
            cx = (int) (((g.chart.background.p1.y - lastpoint.y + m * lastpoint.x) / m));
            cy = g.chart.background.p1.y;
        }
        if (currpoint.y > g.chart.background.p2.y) {
            // Example: (0,0) to (10,20) with p2.y = 10 gives cx = (10 - 0 + 2*0)/2 = 5, so the
            // drawn segment ends at (5,10).
            cx = (int) (((g.chart.background.p2.y - lastpoint.y + m * lastpoint.x) / m));
            cy = g.chart.background.p2.y;
        }

        // A vertical segment has an infinite slope, so its clipped ends keep their x.
        if (currpoint.x == lastpoint.x) { lx = lastpoint.x; cx = currpoint.x; }
        ((Chart2D) g.chart).horzVertLine2D.drawLineSegment(g, lineColor, lx, ly, cx, cy, thickness, data, shape, false);
    }


    /**
     * labelHeight2D belongs to this class, so it is set on the bare copy here before the base copy
     * runs.
     */
    @Override
    public MultiDimData copyMultiDimData() {
        MultiDimData2D newData = new MultiDimData2D();
        newData.labelHeight2D = labelHeight2D;
        return super.copyMultiDimData(newData);
    }

    /**
     * Applies the color through the base class and then pushes it to every child. Two cases stop
     * the push and let the children keep their own colors: a one-dimension LINE chart that does
     * not sync point colors, and the root of any one-dimension chart that shows lines. Leaves have
     * no children to visit.
     */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
        if (chart.getChartType() == Chart.LINE && chart.dataDim == 1 && !chart.isSyncPointColorForLine())
        { return; }

        if (chart.dataDim == 1 && chart.showLine && parent == null)
        { return; }

        if (level < chart.dataDim) {
            for (MultiDimData element : multiData) {
                element.setColor(color);
            }
        }
    }

    /**
     * Follows loc down the tree, using loc[level] as the child index at each level, and stores x
     * and y on the leaf it reaches. With dataDim 2, loc {2,5} goes to child 2 of the root and then
     * to that child's child 5. loc needs at least dataDim entries, each within its level's length,
     * or an array index exception is thrown.
     */
    @Override
    public void setPointCoord(int x, int y, int[] loc) {
        if (level < chart.dataDim)
            multiData[loc[level]].setPointCoord(x, y, loc);
        else {
            point.x = x;
            point.y = y;
        }
    }

    /**
     * Same walk as setPointCoord, but it writes the separate flashPoint that the AREA and stack
     * label code reads for its alternate position.
     */
    @Override
    public void setFlashPointCoord(int x, int y, int[] loc) {
        if (level < chart.dataDim)
            multiData[loc[level]].setFlashPointCoord(x, y, loc);
        else {
            flashPoint.x = x;
            flashPoint.y = y;
        }
    }


    /**
     * Like the other 3D-only overrides in this class, this does nothing in the 2D node.
     */
    @Override
    public void setPointCoord(int x, int y, int z, int[] loc) {
    }

    @Override
    public void setFlashPointCoord(int x, int y, int z, int[] loc) {
    }

    @Override
    public void drawFace(CGraphics g) {
    }

    /**
     * Recurses down to level dataDim-2, then draws each series. A node whose point is automatic
     * passes down the inherited point style and thickness; otherwise its own point and
     * lineThickness replace them for everything below it. With dataDim 1, the root draws its
     * leaves directly.
     */
    @Override
    public void drawLine(CGraphics g, Point3D p, int thickness) {
        if (chart.dataDim > 1) {
            if (level < chart.dataDim - 2) {
                for (MultiDimData element : multiData) {
                    ((MultiDimData2D) element).drawLine(g, point.automatic ? p : point, point.automatic ? thickness : lineThickness);
                }
            } else {
                // For non-overlay charts, selectStep may be null or shorter than the child count;
                // a missing entry means a connected line. Step lines use stepRatio for primary
                // data and stepRatio2 otherwise. An overlay draws this node itself, stepped only
                // when showStepLine2 is set.
                if(chart.chartType!=Chart.OVERLAY){
                  for (int i=0;i<multiData.length;i++) {
                      if (chart.selectStep!=null && i<chart.selectStep.length && chart.selectStep[i])
                          ((MultiDimData2D) multiData[i]).drawStepLine(g, point.automatic ? p : point, point.automatic ? thickness : lineThickness,isPrimary()?chart.stepRatio:chart.stepRatio2);
                      else
                          ((MultiDimData2D) multiData[i]).drawConnectLine(g, point.automatic ? p : point, point.automatic ? thickness : lineThickness);
                  }
                }else if(!chart.showStepLine2){
                    drawConnectLine(g, point.automatic ? p : point, point.automatic ? thickness : lineThickness);
                }else{
                        drawStepLine(g, point.automatic ? p : point, point.automatic ? thickness : lineThickness, chart.stepRatio2);
                }

            }
        } else {
            // One-dimension charts: primary data follows showStepLine with stepRatio, and
            // secondary data follows showStepLine2 with stepRatio2.
            if(isPrimary()){
                if (chart.showStepLine) {
                    drawStepLine(g, p, thickness,chart.stepRatio);
                } else {
                    drawConnectLine(g, p, thickness);
                }
            }else{
                if (chart.showStepLine2) {
                    drawStepLine(g, p, thickness,chart.stepRatio2);
                } else {
                    drawConnectLine(g, p, thickness);
                }
            }
        }
    }

    /**
     * Joins the points of this node's children in order, skipping empty ones. Color, shape and
     * thickness come from the inherited point p when this node's point is automatic. Each segment
     * goes through the cut-off drawer when an area cut-off is set; otherwise it goes through
     * drawLineSegment, which clips it first. The children's stored points are read and, under
     * category zoom, rewritten.
     */
    private void drawConnectLine(CGraphics g, Point3D p, int thickness) {
        Color defaultColor = point.automatic ? p.color : point.color;
        // RADAR and POLAR fade the line by the chart's flashRatio: alpha is rint(255 *
        // flashRatio), so 0.5 gives 128 (rint rounds 127.5 to the even 128). flashRatio must stay
        // within 0..1, because Color rejects an alpha outside 0..255.
        if(chart.getChartType()==Chart.RADAR||chart.getChartType()==Chart.POLAR){
            defaultColor = new Color(defaultColor.getRed(), defaultColor.getGreen(), defaultColor.getBlue(),(int)(Math.rint(255.0*g.chart.flashRatio)));
        }
        Point3D lastpoint = null;
        Point3D lastNonNull = null;
        int shape = point.automatic ? p.shape : point.shape;
        int dataLineThickness = point.automatic ? thickness : lineThickness;
        MultiDimData data = null;
        int dataLen = multiData.length;
        // Arrowheads are requested only for SCATTER charts that have connect-line arrows enabled.
        boolean drawArrow=chart.getChartType()==Chart.SCATTER&&chart.isDrawConnectLineArrows();
        // one extra pass closes the line back to the first point
        if(chart.getChartType()==Chart.RADAR)
            dataLen++;
        // Nodes above level dataDim-1 get no order from the constructor, so an identity order is
        // built lazily here.
        if (this.order == null) {
            this.order = new int[chart.mDataLen[this.level]];
            for (int i = 0; i < this.order.length; i++)
                this.order[i] = i;
        }
        // -1 means no cut-off. When a cut-off is supported, its value is converted to a pixel y by
        // the y axis step size, and any result of 0 or more switches joined segments to
        // drawCutOffLineSegment.
        int cutOffY=-1;
        if(chart.isAreaCutOffSupport()){
            cutOffY=chart.a_y.stepsize.interpolatePixel(chart.getAreaCutOffPoint());
        }

        // For RADAR, the extra pass (i == multiData.length) reuses the first ordered child so the
        // shape closes. SCATTER with isLineInOriginalOrder, and every POLAR chart, walk children
        // by raw index; all other types go through order.
        for (int i = 0; i < dataLen; i++) {
			if(i==multiData.length)
				data=multiData[order[0]];
			else if((chart.chartType==Chart.SCATTER&&chart.isLineInOriginalOrder())||
				chart.chartType==Chart.POLAR)
				{data=multiData[i];}
			else{
            	data=multiData[order[i]];
			}
			// An empty child breaks the line. lastpoint is cleared, but lastNonNull keeps the last
			// drawn point, so the next non-empty child can be bridged across the gap below.
			if(data.plotData==null ||data.plotData.isEmpty()) { lastpoint=null; continue;}
            Point3D currpoint = data.point;
            chart.getControlRangeList();
   			// On the first pass, an anchor at (x, hLineY) is registered before the point itself;
   			// on the last pass, another follows it with the flag set to true. Points are
   			// registered with their unzoomed x because zoom is applied afterwards. If the first or
   			// last child is empty, the continue above skips the matching anchor.
   			if(i==0)
   				((Chart2D)chart).horzVertLine2D.addThisPoint(g,currpoint.x,chart.hLineY,false);
            ((Chart2D) chart).horzVertLine2D.addThisPoint(g,currpoint.x,currpoint.y,false);

            // The zoomed x is written back into the child's stored point, so every later reader of
            // that point sees the zoomed value.
            if (chart.isCatZoom() && chart.isVertical()){
                currpoint.x = chart.calculateZoomedX(currpoint.x);
            }

            // Adjacent non-empty points are joined with the full series style.
            if (lastpoint != null) {
            	if(cutOffY>=0){
            		((Chart2D) chart).horzVertLine2D.drawCutOffLineSegment(g, defaultColor, lastpoint.x, lastpoint.y, currpoint.x, currpoint.y, dataLineThickness, data, shape,false,cutOffY,drawArrow);
            	}else{
                    drawLineSegment(g, defaultColor, lastpoint.x, lastpoint.y, currpoint.x, currpoint.y, dataLineThickness, data, shape,drawArrow);
                }
            } else {
                // Bridging a gap: BUBBLE and POLAR always join the last non-empty point to this
                // one in the full style. Other types join only when showNulldataLine is set. They
                // use thickness 1 and a fixed shape value, unless isApplyLineStyleToNullData asks
                // for the series style. A bridge never goes through the cut-off drawer.
                if (lastNonNull != null) {
                    if ((chart.chartType == Chart.BUBBLE) || (chart.chartType == Chart.POLAR)) {
                        drawLineSegment(g, defaultColor,lastNonNull.x, lastNonNull.y, currpoint.x, currpoint.y, dataLineThickness,data, shape,drawArrow);
                    } else {
                        if (chart.showNulldataLine) {
                            if (!chart.isApplyLineStyleToNullData()) {
                                drawLineSegment(g, defaultColor,lastNonNull.x, lastNonNull.y, currpoint.x, currpoint.y, 1, data,657921,drawArrow);
                            } else {
                                drawLineSegment(g, defaultColor,lastNonNull.x, lastNonNull.y, currpoint.x, currpoint.y, dataLineThickness,data, shape,drawArrow);
                            }
                        }
                    }
                }
            }

            // The closing anchor is added only when the last pass reaches this point; for RADAR,
            // that is the pass that revisits the first child.
            if (i == dataLen-1) {
                ((Chart2D) chart).horzVertLine2D.addThisPoint(g,currpoint.x, currpoint.y, false);
               ((Chart2D) chart).horzVertLine2D.addThisPoint(g,currpoint.x,chart.hLineY,true);
            }

            // Both trackers move together; they differ only after an empty child has reset
            // lastpoint.
            lastpoint = currpoint;
            lastNonNull = currpoint;
        }
    }
    /**
     * Clips the segment to the plot rectangle with getDrawingPoints and draws nothing when that
     * returns null. If the chart limits data to the axis scale and a clipped end still lies
     * outside the background's vertical range, the slope-based clip is applied instead, and the
     * arrow flag is not passed on.
     */
    private void drawLineSegment(CGraphics g, Color defaultColor, int x1, int y1, int x2, int y2, int thick, MultiDimData data, int shape,boolean drawArrow){
                Point[] pt = getDrawingPoints(x1,y1,x2,y2);
                if(pt==null)
                	{return;}
                if(g.chart.isDataLimitAtAxisScale() && (pt[1].y>g.chart.background.p2.y || pt[0].y>g.chart.background.p2.y||pt[1].y<g.chart.background.p1.y || pt[0].y<g.chart.background.p1.y))
                {
                    drawLineSegmentWithLimitAtAxisScaleCheck(g, pt[0].x, pt[0].y, pt[1].x, pt[1].y, defaultColor, data, thick, shape);
                }else{
            		((Chart2D) chart).horzVertLine2D.drawLineSegment(g, defaultColor, (int)pt[0].getX(), (int)pt[0].getY(), (int)pt[1].getX(), (int)pt[1].getY(), thick, data, shape,drawArrow);
          		}
    }

    public Polygon getPolygonForArea(int x1, int y1, int x2, int y2){
    	return getPolygonForArea(x1,y1,x2,y2,-100);
    }

    // a zeroAxis of -100 keeps the chart's own y origin
    public Polygon getPolygonForArea(int x1, int y1, int x2, int y2,int zeroAxis){
   		// Builds the fill polygon between a segment and the baseline yOrigin, clipped horizontally
   		// to the plot, or returns null when the segment lies wholly outside. Example with origin
   		// (0,0), width 100 and height 50: the segment (10,20)-(40,30) gives (40,0), (10,0),
   		// (10,20), (40,30).
   		int xOrigin = chart.chartxorigin;
   		int yOrigin = chart.chartyorigin;
    	if(zeroAxis!=-100) yOrigin=zeroAxis;

  		int xTop = xOrigin + chart.chartwidth;
  		int yTop = yOrigin + chart.chartheight;

	  	// xLeft and xRight clamp the segment's x range to the plot width; y is not clamped at this
	  	// step.
	  	int xLeft = x1<xOrigin?xOrigin:x1;
	  	int xRight = x2>xTop?xTop:x2;

	  	Polygon p=new Polygon();
	  	// Both ends above yTop: the fill is the full band from yOrigin to yTop between xLeft and
	  	// xRight, and no clipping pass runs. With x from 10 to 40 and the plot above, this gives
	  	// (40,0), (10,0), (10,50), (40,50).
	  	if(y1>yTop && y2>yTop){
	  		p.addPoint(xRight,yOrigin);
	  		p.addPoint(xLeft,yOrigin);
	  		p.addPoint(xLeft,yTop);
	  		p.addPoint(xRight,yTop);
 	  		return p;
	  	}

	  	// Inside getDrawingPoints, clipping always uses the chart's own y origin and height, even
	  	// when a zeroAxis override has moved yOrigin.
	  	Point[] pts = getDrawingPoints(x1, y1, x2, y2,xOrigin);
      	if(pts==null)
      		{return null;}

      	// A clipped end that lies on the baseline narrows the base, so the polygon does not extend
      	// past the point where the segment meets it.
      	if(pts[0].x>xLeft && pts[0].y == yOrigin) {xLeft=pts[0].x;}
      	if(pts[1].x<xRight && pts[1].y == yOrigin) { xRight=pts[1].x;}


		// Point order: base right, base left, then up the left side to the first end when that end
		// lies right of xLeft, along the segment, and down the right side when the second end lies
		// left of xRight. For (-10,20)-(40,30) with the same plot, the first end clips to (0,22)
		// and xLeft is 0, so the points are (40,0), (0,0), (0,22), (40,30).
		p.addPoint(xRight,yOrigin);
	  	LOGGER.finest("PT 1 = " + xRight + ", " + yOrigin);
		p.addPoint(xLeft,yOrigin);
		LOGGER.finest("PT 2 = " + xLeft + ", " + yOrigin);
		if(pts[0].x>xLeft){
			p.addPoint(xLeft,pts[0].y);
			LOGGER.finest("PT 3 = " + xLeft + ", " + pts[0].y);
		}
		p.addPoint(pts[0].x,pts[0].y);
	  	LOGGER.finest("PT 4 = " + pts[0].x + ", " + pts[0].y);
		p.addPoint(pts[1].x,pts[1].y);
		LOGGER.finest("PT 5 = " + pts[1].x + ", " + pts[1].y);
		if(pts[1].x<xRight){
			p.addPoint(xRight,pts[1].y);
			LOGGER.finest("PT 6 = " + xRight + ", " + pts[1].y);
		}

		return p;
	}
    /**
     * Clips a segment to the rectangle from (chartxorigin, chartyorigin) to the origin plus
     * chartwidth and chartheight; the bounds count as inside.
     */
    private Point[] getDrawingPoints(int x1, int y1, int x2, int y2){
    	return getDrawingPoints(x1,y1,x2,y2,chart.chartxorigin);
    }
    private Point[] getDrawingPoints(int x1, int y1, int x2, int y2,int xOrigin){
    	// POLAR segments are returned unclipped.
    	if(chart.getChartType()==Chart.POLAR){
    		Point[] pts = new Point[2];
    		pts[0]  = new Point(x1,y1);
    		pts[1] = new Point(x2,y2);
       		return pts;
    	}
    	boolean outOfBound1 = false, outOfBound2 = false;
  		int xTop = xOrigin + chart.chartwidth;
   		int yOrigin = chart.chartyorigin;
  		int yTop = yOrigin + chart.chartheight;

  		LOGGER.finest("Origin = (" + xOrigin + ", " + yOrigin + ")");
  		LOGGER.finest("TOP = (" + xTop + ", " + yTop + ")");
  		// An end counts as outside when either of its coordinates leaves the inclusive bounds.
  		if(x1 < xOrigin || x1 > xTop)  {outOfBound1 = true;}
  		if(y1 < yOrigin || y1 > yTop)  {outOfBound1 = true;}
  		if(x2 < xOrigin || x2 > xTop)  {outOfBound2 = true;}
  		if(y2 < yOrigin || y2 > yTop)  {outOfBound2 = true;}
  		// Both ends outside and beyond the same edge: the segment cannot cross the plot, so null
  		// is returned without solving any intersection. Ends outside past different edges still go
  		// to calcIntersection, which returns null if it finds too few crossings.
  		if(outOfBound1 && outOfBound2){
	  		if((y1 < yOrigin && y2 < yOrigin) || (y1 > yTop && y2 > yTop) ||
	  			(x1 < xOrigin && x2 < xOrigin) ||(x1 > xTop && x2 > xTop))
				{ return null; }
		}
    	// Both ends inside: the result holds new Point copies of the ends.
    	if(!outOfBound1 && !outOfBound2){
    		Point[] pts = new Point[2];
    		pts[0]  = new Point(x1,y1);
    		pts[1] = new Point(x2,y2);
       		return pts;
    	}
       	Point[] pt = calcIntersection(x1,y1,x2,y2,xOrigin,yOrigin,xTop,yTop,outOfBound1,outOfBound2);
		if(pt==null)
			{return null;}
		else{
			return pt;
		}
    }
    /**
     * Finds where the segment crosses the plot edges, testing top, left, bottom and right in that
     * order. getPt1 and getPt2 say which ends need replacing. A crossing fills pts[0] while end 1
     * still needs one, and pts[1] after that. A crossing counts only if it lies in both the
     * segment's and the plot's padded bounding boxes. Returns null unless every needed end has
     * been filled.
     */
    private Point[] calcIntersection(int x1, int y1, int x2, int y2,int xOrigin,int yOrigin,int xTop,int yTop,boolean getPt1,boolean getPt2){
    	LOGGER.finest("**************FIND INTERSECTION ***************");
		// Both boxes are padded by 1 pixel. Rectangle.contains excludes the right and bottom
		// edges, and the truncated crossing can fall a pixel short, so without the padding a
		// crossing exactly on xTop or yTop would be rejected.
		Rectangle plane = getPlane(x1,y1,x2,y2);
		Rectangle plane2 = getPlane(xOrigin,yOrigin,xTop,yTop);

		Point[] pts = new Point[2];
		if(!getPt1) {pts[0] = new Point(x1,y1);}
		if(!getPt2) {pts[1] = new Point(x2,y2);}

    	// Example with origin (0,0), size 100 by 50 and segment (-10,20)-(40,30): the top line
    	// y=50 is met at (140,50), outside the segment's box, so it is rejected. The left line
    	// then gives (0,22), which fills pts[0] and returns.
    	Point pt = findIntersection(x1,y1,x2,y2,xOrigin,yTop,xTop,yTop);
		if(contains(plane,plane2,pt)) {
			LOGGER.finest("INTERSECT WITH UPPER LINE: " + pt);
			if(getPt1){ pts[0]  = pt; getPt1=false; }
			else if(getPt2) { pts[1] = pt; getPt2=false; }
			if(!getPt1 && !getPt2)
    				return pts;
		}

		pt = findIntersection(x1,y1,x2,y2,xOrigin,yOrigin,xOrigin,yTop);
		if(contains(plane,plane2,pt)) {
			LOGGER.finest("INTERSECT WITH LEFTMOST LINE: " + pt);
			if(getPt1){ pts[0]  = pt; getPt1=false; }
			else if(getPt2) { pts[1] = pt; getPt2=false; }
			if(!getPt1 && !getPt2)
    				return pts;
		}

		pt = findIntersection(x1,y1,x2,y2,xOrigin,yOrigin,xTop,yOrigin);
		if(contains(plane,plane2,pt)) {
			LOGGER.finest("INTERSECT WITH BOTTOM LINE: " + pt);
			if(getPt1){ pts[0]  = pt; getPt1=false; }
			else if(getPt2) { pts[1] = pt; getPt2=false; }
			if(!getPt1 && !getPt2)
    				return pts;
		}

		pt = findIntersection(x1,y1,x2,y2,xTop,yOrigin,xTop,yTop);
		if(contains(plane,plane2,pt)) {
			LOGGER.finest("INTERSECT WITH RIGHTMOST LINE: " + pt);
  			if(getPt1){ pts[0]  = pt; getPt1=false; }
			else if(getPt2) { pts[1] = pt; getPt2=false; }
			if(!getPt1 && !getPt2)
    				return pts;
		}

		return null;

    }
    /**
     * Intersects the infinite line through the first pair with the line through the second pair
     * and returns the point at parameter u along the first. den is zero for parallel or collinear
     * lines, which gives null. The int casts truncate toward zero. Example: (-10,20)-(40,30)
     * against (0,0)-(0,50) gives den = 50*50 - 0*10 = 2500 and num = 0*20 - 50*(-10) = 500, so u =
     * 0.2 and the point is (0,22).
     */
    private Point findIntersection(int x1, int y1, int x2, int y2,int x3, int y3, int x4, int y4){
    	double den  =(y4-y3)*(x2-x1)-(x4-x3)*(y2-y1);
    	if(den==0){
			return null;
		}
		double num = (x4-x3)*(y1-y3)-(y4-y3)*(x1-x3);
		double u = num / den;
		int x = (int)(x1+u*(x2-x1));
		int y = (int)(y1+u*(y2-y1));
		return new Point(x,y);
    }

    /**
     * Builds the bounding box of a segment, padded by delta on every side. The width is |x2 - x1|,
     * so the ends may come in either order.
     */
    private Rectangle getPlane(int x1, int y1, int x2, int y2){
    	int delta = 1;
    	int minX = x1>x2?x2:x1;
    	int minY = y1>y2?y2:y1;
    	int w = Math.abs(x2-x1);
    	int h = Math.abs(y2-y1);
    	return new Rectangle(minX-delta,minY-delta,w+delta*2,h+delta*2);
    }
    /**
     * A null point, from parallel lines, is never a crossing; any other point must fall inside
     * both boxes.
     */
    private boolean contains(Rectangle plane, Rectangle plane2,Point pt){
    	if(pt==null)
    		{return false;}
		if(!plane.contains(pt))
			{return false;}
		if(!plane2.contains(pt))
			{return false;}
		return true;
    }

    /**
     * Draws a connector from each secondary point to the primary point at the same ordered index,
     * recursing through primaryData's children in step with this node's. The end with the lower y
     * is passed first. primaryData needs at least as many children as this node, because a length
     * mismatch is only logged before indexing. A pair where either side is empty is skipped.
     */
    @Override
    public void drawLine(CGraphics g, Point3D p, int thickness, MultiDimData primaryData) {
        if (level < chart.dataDim - 1) {
            for (int i = 0; i < multiData.length; i++) {
                multiData[i].drawLine(g, point.automatic ? p : point, point.automatic ? thickness : lineThickness, primaryData.multiData[i]);
            }
        } else {
            MultiDimData data = null, pdata = null;
            Color defaultColor = point.automatic ? p.color : point.color;
            int shape = point.automatic ? p.shape : point.shape;
            int dataLineThickness = point.automatic ? thickness : lineThickness;

            if (multiData.length != primaryData.multiData.length){
                LOGGER.finest("primaryData.length = " + primaryData.multiData.length);
                LOGGER.finest("secondaryData.length = " + multiData.length);
            }

            for (int i = 0; i < multiData.length; i++) {
                data = multiData[order[i]];
                pdata = primaryData.multiData[order[i]];
                if (data.plotData.isEmpty() || pdata.plotData.isEmpty()){
                    continue;
                }
                Point3D pcurrpoint = pdata.point;
                Point3D currpoint = data.point;

                if (currpoint.y > pcurrpoint.y) {
                    ((Chart2D) chart).horzVertLine2D.drawLineSegment(g, defaultColor, pcurrpoint.x, pcurrpoint.y, currpoint.x, currpoint.y, dataLineThickness, data, shape);
                } else {
                    ((Chart2D) chart).horzVertLine2D.drawLineSegment(g, defaultColor, currpoint.x, currpoint.y, pcurrpoint.x, pcurrpoint.y, dataLineThickness, data, shape);

                }
            }
        }
    }
    /**
     * Draws this node's children as a step line. Each pair of non-empty points is joined with
     * three axis-parallel pieces whose turn sits stepRatio of the way along. Layout 0 steps
     * horizontally first; any other layout steps vertically first. Every piece carries cutOffY,
     * which stays -1 when no cut-off applies. Gaps are bridged from lastNonNull only when
     * showNulldataLine is set.
     */
    private void drawStepLine(CGraphics g, Point3D p,int thickness, double stepRatio) {
         Color defaultColor = point.automatic ? p.color : point.color;
         Point3D lastpoint = null;
         Point3D lastNonNull = null;
         int shape = point.automatic ? p.shape : point.shape;
         int dataLineThickness = point.automatic ? thickness : lineThickness;
         int rX = 0, rY = 0;
         MultiDimData data = null;
         int dataLen = multiData.length;
         if (this.order == null) {
             this.order = new int[chart.mDataLen[this.level]];
             for (int i = 0; i < this.order.length; i++)
                 this.order[i] = i;
         }
         int cutOffY=-1;
         if(chart.isAreaCutOffSupport()){
             cutOffY=chart.a_y.stepsize.interpolatePixel(chart.getAreaCutOffPoint());
         }

         // Unlike drawConnectLine, SCATTER and POLAR both need isLineInOriginalOrder to walk raw
         // indexes; otherwise children are reached through order.
         for (int i = 0; i < dataLen; i++) {
 			if(i==multiData.length)
 				data=multiData[order[0]];
 			else if((chart.chartType==Chart.SCATTER||chart.chartType==Chart.POLAR)&&chart.isLineInOriginalOrder())
 				data=multiData[i];
 			else{
             	data=multiData[order[i]];
 			}
 			// As in drawConnectLine, a child without plotData is skipped like an empty point.
 			if(data.plotData==null || data.plotData.isEmpty() ) { lastpoint=null;continue;}
             Point3D currpoint = data.point;
              if(chart.getLayout()==0){
                 if (lastpoint != null) {
                       // Example: last (10,20), current (30,50), ratio 0.5 gives rX = 10 + 10 =
                       // 20, so the pieces are (10,20)-(20,20), (20,20)-(20,50) and
                       // (20,50)-(30,50).
                       rX=lastpoint.x+(int)((currpoint.x - lastpoint.x)*stepRatio);
                        ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, lastpoint.x, lastpoint.y,rX , lastpoint.y, dataLineThickness, data, shape,cutOffY);
                        ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, rX, lastpoint.y,rX, currpoint.y, dataLineThickness, data, shape,cutOffY);
                        ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, rX,  currpoint.y,currpoint.x,currpoint.y, dataLineThickness, data, shape,cutOffY);
                 } else {
                    if(lastNonNull!=null && chart.showNulldataLine){
                        if(!chart.isApplyLineStyleToNullData()){
                            rX=lastNonNull.x+(int)((currpoint.x -lastNonNull.x)*stepRatio);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, lastNonNull.x, lastNonNull.y,rX , lastNonNull.y, 1, data, 657921,cutOffY);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, rX, lastNonNull.y,rX, currpoint.y, 1, data, 657921,cutOffY);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, rX,  currpoint.y,currpoint.x,currpoint.y, 1, data, 657921,cutOffY);
                          }else{
                            rX=lastNonNull.x+(int)((currpoint.x -lastNonNull.x)*stepRatio);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, lastNonNull.x, lastNonNull.y,rX , lastNonNull.y, dataLineThickness, data, shape,cutOffY);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, rX, lastNonNull.y,rX, currpoint.y, dataLineThickness, data, shape,cutOffY);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, rX,  currpoint.y,currpoint.x,currpoint.y, dataLineThickness, data, shape,cutOffY);
                           }
                    }
                 }
              }else{
                 if (lastpoint != null) {
                       // Vertical-first version: last (10,20), current (30,50), ratio 0.5 gives rY
                       // = 20 + 15 = 35, so the pieces are (10,20)-(10,35), (10,35)-(30,35) and
                       // (30,35)-(30,50).
                       rY=lastpoint.y+(int)((currpoint.y - lastpoint.y)*stepRatio);
                        ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, lastpoint.x, lastpoint.y,lastpoint.x , rY, dataLineThickness, data, shape,cutOffY);
                        ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, lastpoint.x, rY, currpoint.x, rY, dataLineThickness, data, shape,cutOffY);
                        ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, currpoint.x, rY,currpoint.x, currpoint.y, dataLineThickness, data, shape,cutOffY);
                 } else {
                    if(lastNonNull!=null && chart.showNulldataLine){
                        if(!chart.isApplyLineStyleToNullData()){
                            rY=lastNonNull.y+(int)((currpoint.y -lastNonNull.y)*stepRatio);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, lastNonNull.x, lastNonNull.y,lastNonNull.x , rY, 1, data, 657921,cutOffY);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, lastNonNull.x, rY, currpoint.x, rY, 1, data, 657921,cutOffY);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, currpoint.x, rY,currpoint.x, currpoint.y, 1, data, 657921,cutOffY);
                          }else{
                            rY=lastNonNull.y+(int)((currpoint.y -lastNonNull.y)*stepRatio);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, lastNonNull.x, lastNonNull.y,lastNonNull.x , rY, dataLineThickness, data, shape,cutOffY);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, lastNonNull.x, rY, currpoint.x, rY, dataLineThickness, data, shape,cutOffY);
                            ((Chart2D)chart).horzVertLine2D.drawLineSegment(g, defaultColor, currpoint.x, rY,currpoint.x, currpoint.y, dataLineThickness, data, shape,cutOffY);
                           }
                    }
                 }
              }
            lastpoint = currpoint;
            lastNonNull = currpoint;
         }
    }

    @Override
    public void prepare3DPoint(Object sp, double thick, Point3D p) {
    }

    @Override
    public void prepare3DLine(Object sp, double thick, double height, Point3D p, boolean bvertical) {
    }

    @Override
    public void prepare3DBox(Object sp) {
    }

    @Override
    public void prepare3DPie(Object sp, double thick) {
    }

    @Override
    public void prepare3DDoughnut(Object sp, double thick) {
    }

    @Override
    public void prepare3DPoint(Object sp, double thick) {
    }

    @Override
    public void prepare3DLine(Object sp, double thick, double height, boolean bvertical) {
    }

    @Override
    public void prepare3DLine(Object sp, double thick, double height) {
    }

    @Override
    public void prepare3DArea(Object sp, double thick, int zeroAxis) {
    }

    @Override
    public void prepare3DStackArea(Object sp, double thick, int zeroAxis) {
    }

    @Override
    public void prepare3DArea(Object sp, double thick, int zeroAxis, Area parea) {
    }

    @Override
    public void prepare3DStackArea(Object sp, double thick, int zeroAxis, Area parea) {
    }

    @Override
    public void addArea(Object sp, Point3D p1, Point3D p2, Point3D p3, Point3D p4, double thick, Area parea) {
    }

    @Override
    public void prepare3DPie(Object sp, double thick, Area parea) {
    }

    /**
     * Draws the high-low-close symbol between the area's x edges, in the parent area's color when
     * this area is automatic. chart must implement IHLCOChart, or the cast throws.
     */
    @Override
    public void drawHLCOArea(CGraphics g, Area parea) {
        ((IHLCOChart) chart).drawSym(g, area.automatic ? parea.areaColor : area.areaColor, area.p1.x, area.p2.x, hilow,this,chart.candleStick);
    }

    /**
     * Moves an out-of-plot coordinate to -100 before drawing. The write goes into the stored
     * point, so later hit tests and labels also read -100. x and y are checked separately, so a
     * point that is outside only vertically keeps its x. BUBBLE draws a bubble sized by the z of
     * its Coordinate element; other types draw a marker with the primary or secondary border and
     * gradient settings.
     */
    @Override
    public void drawPoint3D(CGraphics g, Point3D p) {
        int originx = chart.chartxorigin;
        int topx = chart.chartxorigin + chart.chartwidth;
        if(point.x> topx|| point.x< originx)
        	point.x=-100;

        int originy = chart.chartyorigin;
        int topy = chart.chartyorigin + chart.chartheight;
        if(point.y> topy || point.y< originy)
        	point.y=-100;

        if(!isPointVisible()){
            return;
        }

        if (chart.chartType == Chart.BUBBLE) {
            point.drawBubble(g, point.automatic ? p.color : point.color, ((Coordinate)plotData.element).z);
        } else {
        	point.setBorderColor(isPrimary()?chart.getDrawPointBorderColor():chart.getDrawPointBorderColor2());
            point.drawPt(g, point.automatic ? p : point, isPrimary()?chart.isDrawPointBorder():chart.isDrawPointBorder2(),isPrimary()?chart.getDrawPointBorderColor():chart.getDrawPointBorderColor2(),this,isPrimary()? chart.getPrimaryDataGradientSupport():chart.getSecondaryDataGradientSupport());
        }
    }

    @Override
    public void randomColor(Point3D p) {
    }

    @Override
    public void setFaceColor(Area parea) {
    }

    @Override
    public void setFaceColor(Color color) {
    }

    @Override
    public void prepare3DBox(Object sp, Area parea) {
    }

    /**
     * Entry point for hit testing; idx starts at 0 and carries a child index down for the pie and
     * doughnut lookups.
     */
    @Override
    public Object select(CGraphics g, int x, int y, int chartType, boolean isStep) { return select(g,x,y,chartType,isStep,0); }
    /**
     * OVERLAY, AREA and STACKAREA are resolved at any level by their own polygon searches.
     * Otherwise inner nodes recurse and leaves test their own shape. The result is the node that
     * was hit, or null.
     */
    private Object select(CGraphics g, int x, int y, int chartType, boolean isStep,int idx) {
        if (chartType == Chart.OVERLAY) {
            return selectOverlay(g, x, y);
        } else if (chartType == Chart.AREA) {
            return selectArea(g, x, y);
        } else {
            if (chartType == Chart.STACKAREA) {
                return selectStackArea(g, x, y);
            }
        }

        if (level < chart.dataDim) {
            if (chart.dataDim > 1) {
                int lineno;

                // At the level just above the leaves, a hit on the series line is checked before
                // any point test, and it returns the child at the nearer end.
                if (level == chart.dataDim - 1 && chart.showLine && (lineno = selectLine(g, x, y,isStep)) >= 0) {
                    return (multiData[lineno]);
                }

                Object target = null;
                int i = 0;
                int tmpLen = multiData.length - 1;
                // GANTT tries children first to last; other types try them last to first, so when
                // children overlap, the later one is returned. Each child gets its own selectStep
                // flag, which is false where the array is null or too short, and gets its index as
                // idx.
                if (chartType == Chart.GANTT){
                    for (i = 0; i <= tmpLen; i++) {
                        if ((target = ((MultiDimData2D) multiData[i]).select(g, x, y, chartType,(chart.selectStep!=null && i<chart.selectStep.length)?chart.selectStep[i]:false,i)) != null) {
                            return target;
                        }
                    }
                }else{
                    for (i = tmpLen; i >= 0; i--) {
                        if ((target = ((MultiDimData2D) multiData[i]).select(g, x, y, chartType,(chart.selectStep!=null && i<chart.selectStep.length)?chart.selectStep[i]:false,i)) != null)
                            return target;
                    }
                }
                return null;

            } else {
                int lineno;
                // With one dimension, the first selectStep entry (or false when the array is null)
                // decides step picking. A line hit on COL or BAR returns the root node instead of
                // the nearer point.
                if (chart.showLine && (lineno = selectLine(g, x, y,chart.selectStep==null?false:chart.selectStep[0])) >= 0) {
                    if(chart.dataDim==1 && (chart.getChartType()==Chart.COL||chart.getChartType()==Chart.BAR))
                        return this;
                    else
                        return (multiData[lineno]);
                } else {
                    Object target = null;
                    int i = 0;

                    for (i = multiData.length - 1; i >= 0; i--) {
                        // Children are called through the public signature, so idx restarts at 0
                        // below this level.
                        if ((target = multiData[i].select(g, x, y, chartType,chart.selectStep==null?false:chart.selectStep[0])) != null) {
                            return target;
                        }
                    }
                    return null;
                }
            }
        } else
        if (chart.showPoint && chartType == Chart.BUBBLE) {
            if(!isPointVisible()) return null;
            return (point.isInsideBubble(g,((Coordinate)plotData.element).z, x, g.height - y) ? this : null);
        }
        // Point hit: the squared distance must be under 40, which is a radius of about 6.3 pixels.
        // Example: point (50,30), height 200, mouse (52,168) gives dx = 2 and dy = 200 - 30 - 168
        // = 2, so 4 + 4 = 8 < 40 and the point is hit. A scatter with area state first accepts a
        // hit on its area.
        if (chart.showPoint && (chartType == Chart.SCATTER || chartType == Chart.POLAR || chartType == Chart.LINE || chartType == Chart.RADAR)) {
            if(chartType==Chart.SCATTER && chart.getAreaState() && area.select(g,x,y)) return this;
            if((chartType == Chart.SCATTER || chartType==Chart.POLAR)&&!isPointVisible()) return null;
            if(plotData.isEmpty()) return null;
            x -= point.x;
            y = g.height - point.y - y;
            return (x * x + y * y < 40 ? this : null);

        }else if(chart.chartType==Chart.PIE){
            return selectPie(g,x,y,idx);

        }else if(chart.chartType==Chart.DOUGHNUT){
        	return selectDoughnut(g,x,y,idx);
        }else {

            // Other types test the bar area first, then the optional second area.
            if (area.select(g, x, y)) {
                return this;
            } else {
                return area2 == null ? null : area2.select(g, x, y) ? this : null;
            }
        }
    }

    /**
     * Hit test for secondary data; the first selectStep entry, or false for a null array, seeds
     * the step flag.
     */
    @Override
    public Object select2(CGraphics g, int x, int y) { return select2(g,x,y,chart.selectStep==null?false:chart.selectStep[0]); }
    private Object select2(CGraphics g, int x, int y,boolean isStep) {
        // Stack types hand the whole search to StackChart.selectLine.
        if(chart.isStackType())  return StackChart.selectLine(g,x,y,this,chart.mDataLen,chart.dataDim);

        if (level < chart.dataDim) {
            int lineno;
            if (level == chart.dataDim - 1 && chart.showLine2 && (lineno = selectLine(g, x, y,isStep)) >= 0) {
                return (multiData[lineno]);
            }

            Object target = null;
            int i = 0;
            int tmpLen = multiData.length;
            // Unlike select, children are tried first to last, and no type-specific polygon search
            // runs.
            for (i = 0; i < tmpLen; i++) {
                if ((target = ((MultiDimData2D) multiData[i]).select2(g, x, y,(chart.selectStep!=null && i<chart.selectStep.length)?chart.selectStep[i]:false)) != null) {
                    return target;
                }
            }
            return null;

        } else
        if (chart.showPoint2 && isPointVisible()) {
            if(plotData.isEmpty()) return null;
            x -= point.x;
            y = g.height - point.y - y;
            return (x * x + y * y < 40 ? this : null);
        }
        return null;
    }

    /**
     * Overlay search: one-dimension charts fall back to the base select with chart type 0;
     * otherwise line series are tried before column and area series.
     */
    private Object selectOverlay(CGraphics g, int x, int y){
        Object target=null;
        if(chart.dataDim==1)
        	return select(g,x,y,0);

        target=selectOverlayLine(g,x,y);
        if(target!=null)
        	return target;

        target=selectOverlayArea(g,x,y);
        if(target!=null)
        	return target;

        return target;

    }

    /**
     * Tries each LINE series from last to first. showLine is forced on for the child call so that
     * its line test runs, and then restored to the caller's setting.
     */
    Object selectOverlayLine(CGraphics g, int x, int y) {
        Object target=null;

 		int chartType;
        int[] seriesType=chart.getSeriesType();
        for(int i=chart.getSeriesType().length-1;i>=0;i--){
            chartType=seriesType[i];
            if(chartType==Chart.LINE){
            	boolean tmp = chart.showLine;
            	chart.showLine=true;
            	target=multiData[i].select(g,x,y,chartType);
            	chart.showLine=tmp;
            	if(target!=null)
            		return target;
            }
        }
        return target;
   }

   /**
    * Columns are tried from last to first, then AREA series. For an area series, each gap between
    * adjacent points j and j+1 forms a quad down to yAxisCenter at the x-axis tick positions, with
    * y flipped. The inner loop does not stop on a hit, so the last containing quad of a series
    * wins. An empty left point yields its right neighbour. The category count comes from
    * mDataLen[1].
    */
   Object selectOverlayArea(CGraphics g, int x, int y) {
        Object target=null;

 		int chartType;
        int[] seriesType=chart.getSeriesType();
        for(int i=chart.getSeriesType().length-1;i>=0;i--){
            chartType=seriesType[i];
            if(chartType==Chart.COL){
            	target=multiData[i].select(g,x,y,chartType);
            	if(target!=null)
            		return target;
            }
		}
        for(int i=chart.getSeriesType().length-1;i>=0;i--){
			chartType=seriesType[i];
			if(chartType==Chart.AREA){
			    Point3D[] points=chart.a_x.ticker.point;
   				for (int j=0;j<chart.mDataLen[1]-1;j++) {
					Polygon p2 = new Polygon();
					p2.addPoint(this.multiData[i].multiData[j].point.x,g.height-this.multiData[i].multiData[j].point.y);
					p2.addPoint(this.multiData[i].multiData[j+1].point.x,g.height-this.multiData[i].multiData[j+1].point.y);
					p2.addPoint(points[j+1].x,g.height-chart.yAxisCenter);
					p2.addPoint(points[j].x,g.height-chart.yAxisCenter);
					if (p2.contains(x,y)) {
						target=multiData[i].multiData[j].plotData.isEmpty()?multiData[i].multiData[j+1]: multiData[i].multiData[j];
					}
				}
				if(target!=null)
					return target;
			}
		}
		return target;
    }


    /**
     * The public form never tests step shapes.
     */
    @Override
    public int selectLine(CGraphics g, int x, int y) { return selectLine(g,x,y,false); }
    /**
     * Returns the index of the child nearer the mouse on the first segment hit, or -1. Nothing is
     * tested unless lineThickness is above 0. RADAR adds a closing pass back to order[0], and
     * empty children break the line. On a straight segment, pos-1 is returned when the mouse is
     * nearer the earlier x: last x 10, current x 30 and mouse x 12 give 18 > 2, so pos-1.
     */
    private int selectLine(CGraphics g, int x, int y,boolean isStep) {
        Point3D lastpoint = null;
        Point3D currpoint;
        int dataLen=multiData.length;
        int pos;
        if(chart.getChartType()==Chart.RADAR)
            dataLen++;

        if (lineThickness > 0) {
            for (int i = 0; i < dataLen; i++) {
            	pos=order[0];
				if(i<multiData.length) {
					if((chart.chartType==Chart.SCATTER||chart.chartType==Chart.POLAR)&&chart.isLineInOriginalOrder())
					{pos=i;}
					else{
						pos=order[i];
					}
                }
                if(multiData[pos].plotData.isEmpty()){
                    lastpoint=null;
                    continue;
                }
                currpoint = multiData[pos].point;
                if (lastpoint != null) {
                    if (!isStep) {
                        if (Line.pickLine(lastpoint.x, g.height - lastpoint.y, currpoint.x, g.height - currpoint.y, x, y)) {
                            if (Math.abs(currpoint.x - x) > Math.abs(x - lastpoint.x))
                                return pos-1;
                            else
                                return pos;
                        }
                    } else {
                        // Step hit tests rebuild the three pieces with getStepLineRatio or
                        // getStepLineRatio2, with y flipped. Layout 0 compares x distances and
                        // breaks a tie on y; other layouts compare y distances and break a tie on
                        // x.
                        int xr,yr;
                        int y1=g.height - lastpoint.y;
                        int y2=g.height - currpoint.y;
                        int x1=lastpoint.x;
                        int x2=currpoint.x;
                        if(chart.getLayout()==0){
                            xr=x1+(int)((x2 - x1)*(isPrimary()?chart.getStepLineRatio():chart.getStepLineRatio2()));
                            if (Line.pickLine(x1, y1, xr, y1, x, y) ||
                            	Line.pickLine(xr, y1, xr, y2, x, y) ||
                                Line.pickLine(xr, y2, x2, y2, x, y)) {
                                if (Math.abs(x2 - x) > Math.abs(x - x1))    {return pos-1; }
                                else if (Math.abs(x2 - x) == Math.abs(x - x1)) {if (Math.abs(y2 - y) > Math.abs(y - y1)) return pos - 1; else return pos;} else return pos;
                            }
                        }
                        else{
                            yr=y1+(int)((y2 - y1)*(isPrimary()?chart.getStepLineRatio():chart.getStepLineRatio2()));
                            if (Line.pickLine(x1, y1, x1, yr, x, y) ||
                            	Line.pickLine(x1, yr, x2, yr, x, y) ||
                                Line.pickLine(x2, yr, x2, y2, x, y)) {
                                if (Math.abs(y2 - y) > Math.abs(y - y1))    {return pos - 1; }
                                else if (Math.abs(y2 - y) == Math.abs(y - y1)) {if (Math.abs(x2 - x) > Math.abs(x - x1)) return pos - 1; else return pos;} else return pos;
                            }
                        }
                    }
                }
                lastpoint = currpoint;
            }
        }
        return -1;
    }

    /**
     * AREA hit: quads between adjacent points and the yAxisCenter baseline at the x-axis tick
     * positions, in mouse coordinates. With one dimension, the first containing quad returns. With
     * more, series are tried last to first, and the first hit returns. An empty left point returns
     * its right neighbour.
     */
    @Override
    public MultiDimData selectArea(CGraphics g,int x,int y) {
        Point3D[] points=chart.a_x.ticker.point;

 		if(chart.dataDim==1) {
   			for (int i=0;i<chart.mDataLen[0]-1;i++) {
				Polygon p = new Polygon();
				p.addPoint(this.multiData[i].point.x,g.height-this.multiData[i].point.y);
				p.addPoint(this.multiData[i+1].point.x,g.height-this.multiData[i+1].point.y);
				p.addPoint(points[i+1].x,g.height-chart.yAxisCenter);
				p.addPoint(points[i].x,g.height-chart.yAxisCenter);
				if (p.contains(x,y)) {
					return multiData[i].plotData.isEmpty()?multiData[i+1]: multiData[i];
				}
			}
		}else{
   			for (int i=chart.mDataLen[0]-1;i>=0;i--) {
				for (int j=0;j<chart.mDataLen[1]-1;j++) {
					Polygon p = new Polygon();
					p.addPoint(this.multiData[i].multiData[j].point.x,g.height-this.multiData[i].multiData[j].point.y);
					p.addPoint(this.multiData[i].multiData[j+1].point.x,g.height-this.multiData[i].multiData[j+1].point.y);
					p.addPoint(points[j+1].x,g.height-chart.yAxisCenter);
					p.addPoint(points[j].x,g.height-chart.yAxisCenter);
					if (p.contains(x,y)) {
						return multiData[i].multiData[j].plotData.isEmpty()?multiData[i].multiData[j+1]: multiData[i].multiData[j];
					}
				}
			}
		}

		return null;
	}

    /**
     * STACKAREA hit: for each pair of categories i and i+1, layers j are stacked from yAxisCenter
     * up, and each layer's quad runs from the previous layer's edge to its own points. Example:
     * left y values 40 and 70 over yAxisCenter 20 give quads from 20 to 40 and from 40 to 70. A
     * series hidden by the second dimension's hideData is never matched, but it still moves the
     * lower edge up.
     */
    @Override
    public MultiDimData selectStackArea(CGraphics g,int x,int y) {
        Point3D[] points=chart.a_x.ticker.point;
        boolean[] hide=chart.colData[chart.mDataMap[1]].hideData;
        for (int i=0;i<chart.mDataLen[0]-1;i++) {
        	int lastx1=points[i].x;
        	int lastx2=points[i+1].x;
        	int lasty1,lasty2;
        	lasty1=lasty2=chart.yAxisCenter;

			for(int j=0;j<chart.mDataLen[1];j++){
            	Polygon p = new Polygon();
            	p.addPoint(lastx2,g.height-lasty2);
            	p.addPoint(lastx1,g.height-lasty1);

          		lastx1=this.multiData[i].multiData[j].point.x;
          		lasty1=this.multiData[i].multiData[j].point.y;

          		lastx2=this.multiData[i+1].multiData[j].point.x;
          		lasty2=this.multiData[i+1].multiData[j].point.y;

        		p.addPoint(lastx1,g.height-lasty1);
        		p.addPoint(lastx2,g.height-lasty2);

          	    boolean hideDataArea = hide==null?false:hide[j];
           		if (hideDataArea==false && p.contains(x,y)) {

					return this.multiData[i].multiData[j].plotData.isEmpty()? multiData[i+1].multiData[j]: multiData[i].multiData[j];
  				}
			}
		}
		return null;
	}

    /**
     * The public form tests against the first pie.
     */
    @Override
    public MultiDimData selectPie(CGraphics g, int x, int y) {
    	return selectPie(g,x,y,0);
    }
    /**
     * With one dimension, idx is forced to 0. A single category is tested as the whole ellipse. An
     * exploded slice shifts its test center along the slice's middle angle by sliceDistance times
     * half the pie size: start 0, angle 90, width 200 and distance 0.1 shift x by 200*0.1*cos45/2,
     * about 7. Other slices test the arc at the center with y flipped.
     */
    private MultiDimData selectPie(CGraphics g, int x, int y, int idx) {
    	PieChart pchart=((IPieChart)chart).getPieChart();
		if(chart.dataDim==1) idx=0;
		if (chart.mDataLen[0] == 1) {
			return insideArc(pchart.center[idx].x,pchart.center[idx].y,pchart.piewidth[idx],pchart.pieheight[idx],0,360,x,y)?this:null;
		}

		if(plotData.bSlice){
			double angle=(arcAngle.start+arcAngle.angle/2.0)*Math.PI/180.0;
			return insideArc((int)(pchart.center[idx].x+pchart.piewidth[idx]*pchart.sliceDistance*Math.cos(angle)/2.0),
                             (int)(g.height-(pchart.center[idx].y+pchart.pieheight[idx]*pchart.sliceDistance*Math.sin(angle)/2.0)),
				pchart.piewidth[idx],pchart.pieheight[idx],(int)arcAngle.start,(int)arcAngle.angle,x,y)?this :null;
		}

		return insideArc(pchart.center[idx].x,g.height-pchart.center[idx].y,pchart.piewidth[idx],pchart.pieheight[idx],(int)arcAngle.start,(int)arcAngle.angle,x,y)?this:null;
    }

    /**
     * Same placement rules as selectPie, but tested against the doughnut ring with
     * insideDoughnutArc.
     */
    private MultiDimData selectDoughnut(CGraphics g, int x, int y,int idx) {
    	PieChart pchart=((IPieChart)chart).getPieChart();
		if(chart.dataDim==1) idx=0;
		if (chart.mDataLen[0] == 1) {
			return insideDoughnutArc(pchart.center[idx].x, pchart.center[idx].y, pchart.piewidth[idx],pchart.pieheight[idx],0,360,x,y)?this:null;
		}

		if(plotData.bSlice){
			double angle=(arcAngle.start+arcAngle.angle/2.0)*Math.PI/180.0;
			return insideDoughnutArc((int)(pchart.center[idx].x+pchart.piewidth[idx]*pchart.sliceDistance*Math.cos(angle)/2.0),
                                     (int)(g.height-(pchart.center[idx].y+pchart.pieheight[idx]*pchart.sliceDistance*Math.sin(angle)/2.0)),
				pchart.piewidth[idx],pchart.pieheight[idx],(int)arcAngle.start,(int)arcAngle.angle,x,y)?this :null;
		}

		return insideDoughnutArc(pchart.center[idx].x,g.height-pchart.center[idx].y,pchart.piewidth[idx],pchart.pieheight[idx],(int)arcAngle.start,(int)arcAngle.angle,x,y)?this:null;
    }

    /**
     * Stack labels use stackLabel_Alignment; getYPos below uses topLabel_Alignment. Both resolve
     * through the three-argument getYPos.
     */
    private int getStackYPos(Area area){
        int alignment=chart.stackLabel_Alignment;
        return getYPos(area,false,alignment);
    }
    private int getYPos(Area area,boolean reverse){
        int alignment=chart.topLabel_Alignment;
        return getYPos(area,reverse,alignment);
    }
    /**
     * Label y from an area and an alignment code: 0 or 3 take p1.y, 2 or 4 take p2.y (swapped when
     * reverse is set), and any other code takes the midpoint. Example: p1.y 100, p2.y 40 and
     * alignment 1 give 70.
     */
    private int getYPos(Area area,boolean reverse,int alignment){

        if(alignment==0||alignment==3){
            return reverse?area.p2.y:area.p1.y;
        }else if(alignment==2||alignment==4){
            return reverse?area.p1.y:area.p2.y;
        }
        return (area.p1.y+area.p2.y)/2;
    }
    /**
     * Bars narrower than twice labelHeight2D always center the label; with the default of 10, a
     * 15-pixel bar gets the midpoint whatever the alignment. Wider bars use p1.x for 0 or 3, p2.x
     * for 2 or 4, and the middle otherwise.
     */
    private int getStackXPos(Area area){
        int alignment=chart.stackLabel_Alignment;
        int areaW=Math.abs(area.p1.x-area.p2.x);
        if(areaW<labelHeight2D*2){
            return (area.p1.x+area.p2.x)/2;
        }else if(alignment==0||alignment==3){
            return (area.p1.x);
        }else if(alignment==2||alignment==4){
            return (area.p2.x);
        }
        return (area.p1.x +area.p2.x)/2;
    }

    /**
     * A stacked segment shows its label only when its height is at least labelHeight2D, unless the
     * static override is set.
     */
    private boolean showStackY(Area area) {
        if(SHOW_STACK_LABEL_REGARDLESS_OF_SIZE){
            return true;
        }else{
            return Math.abs(area.p1.y - area.p2.y) >= labelHeight2D;
        }
    }
    /**
     * Width test for horizontal stacks. The label's rendered width in the top-value font and angle
     * (or labelHeight2D when no graphics exists yet), plus the border thickness and 2 pixels, must
     * fit inside the bar.
     */
    private boolean showStackX(Area area,String label) {
        int width;
        if(chart.cgraphics!=null){
            CString tmpString=new CString(label,chart.topvalueLabel_font,null,chart.topvalueLabel_color,0,chart.topvalueLabel_angle);
            width=tmpString.getWidth(chart.cgraphics);
        }
        else
        {
            width=this.labelHeight2D;
        }
        width=width+chart.dataBorderThickness +2;
        return Math.abs(area.p1.x - area.p2.x) >= width;
    }

    private int getOffsetUp(){
        return getOffsetUp(chart.topLabel_Alignment);
    }
    private int getStackOffsetUp(){
        return getOffsetUp(chart.stackLabel_Alignment);
    }

    /**
     * Shifts the base upward offset by alignment: 3 subtracts one label height, 2 subtracts two, 1
     * subtracts a fixed 10, and other codes subtract nothing. Example: offset_up 5, labelHeight2D
     * 12 and alignment 2 give 5 - 24 = -19.
     */
    private int getOffsetUp(int alignment){
        int offset=chart.toplabel_offset_up;
        if(alignment==3){
            offset-=(labelHeight2D );
        }else if(alignment==2){
            offset-=(labelHeight2D *2);
        }else if(alignment==1){
            offset-=10;
        }
        return offset;
    }
    /**
     * A top label height of 0 sets 300, so showStackY then hides segments shorter than 300 and
     * getStackXPos centers bars narrower than 600. Heights above 10 are used as they are. Heights
     * 1 to 10 leave the field unchanged, so it keeps 10 or whatever an earlier call stored.
     */
    private void set2DLabelHeight(){
        int h=getTopLabelHeight();
        if(h==0) labelHeight2D=300;
        if(h>10) labelHeight2D=h;
    }

    /**
     * Labels stacked segments and their totals at level dataDim-1; shallower levels only recurse.
     * Under an IFlashGraphics target every segment label is added, and the result of the normal
     * size and state checks is passed as the last addLabels argument.
     */
    @Override
    public void prepare_stacklabel(boolean bcreate) {

        if (level < chart.dataDim - 1) {
            for (MultiDimData element : multiData) {
                element.prepare_stacklabel(bcreate);
            }
        } else {
            set2DLabelHeight();
            double total1 = 0,total2=0;
        	Area armin = null,armax=null;
			// STACKCOL: non-negative values add to total1 and negative ones to total2. The last
			// area of each sign, in child order, anchors that sign's total label. Segment labels
			// sit at the area's center x, above the stack-aligned y for positive values and below
			// it for negative ones. A zero that is also empty gets a single space as its text.
			if (chart.chartType == Chart.STACKCOL) {

	            MultiDimData data;
  		        double t=0;
				for (int i=0;i<multiData.length;i++) {
  			        data = multiData[i];
 					if ((t=data.plotData.getValue()) >= 0.0) {
                        total1 += t;
                        armax=data.area;
                        LOGGER.finest("MULTIDIMDATA 2D - CP 1");
                        if (chart.getStackLabelState() && showStackY(armax) || chart.cgraphics.g instanceof IFlashGraphics) {
                            addLabels(bcreate,chart.topvalueLabel_color,new Point3D((armax.p1.x + armax.p2.x) / 2+chart.toplabel_offset_side, getStackYPos(armax)+getStackOffsetUp()),(t == 0.0 && data.plotData.isEmpty()?" ":chart.getFormatValue(this, t)), 0,data,null,chart.getStackLabelState() && showStackY(armax));
                        }
					}else {
                        total2 += t;
                        armin=data.area;
                        Color strColor=chart.topvalueLabel_color;
                        if(chart.topvalueNegativeLabel_color!=null) strColor=chart.topvalueNegativeLabel_color;
                        if (chart.getStackLabelState() && showStackY(armin) || chart.cgraphics.g instanceof IFlashGraphics) {
                            addLabels(bcreate,strColor,new Point3D((armin.p1.x + armin.p2.x) / 2+chart.toplabel_offset_side, getStackYPos(armin)-getStackOffsetUp()),chart.getFormatValue(this,t), 0,data,null,chart.getStackLabelState() && showStackY(armin));
						}
					}
				}
                // Totals appear when total labels are on or segment labels are off. They sit at
                // the alignment-adjusted y from getAreaPoints: above it for the positive total,
                // below it for the negative one.
                if (armax!=null && (chart.getStackTotalLabelState() || !chart.getStackLabelState()) ){
                    int[] pts=getAreaPoints(armax);
                    addLabels(bcreate,chart.topvalueLabel_color,new Point3D((armax.p1.x + armax.p2.x) / 2+chart.toplabel_offset_side,pts[1]+getOffsetUp()),chart.getFormatValue(this, total1), 0);
				}
                if (armin!=null && (chart.getStackTotalLabelState() || !chart.getStackLabelState())){
                    int[] pts=getAreaPoints(armin);
                    Color strColor=chart.topvalueLabel_color;
                    if(chart.topvalueNegativeLabel_color!=null) strColor=chart.topvalueNegativeLabel_color;
                    addLabels(bcreate,strColor,new Point3D((armin.p1.x + armin.p2.x) / 2+chart.toplabel_offset_side,pts[1]-getOffsetUp()),chart.getFormatValue(this, total2), 0);
	            }

            } else if(chart.chartType==Chart.STACKBAR) {
				double t=0;
            	MultiDimData data;
  		        for (int i=0;i<multiData.length;i++) {
  			        data = multiData[i];
					if ((t=data.plotData.getValue()) >= 0.0) {
                    	total1 += t ;
					    armax=data.area;
  					    String label = t==0.0&&data.plotData.isEmpty()?" ":chart.getFormatValue(this,t);
                        if (chart.getStackLabelState() && showStackX(data.area,label) || chart.cgraphics.g instanceof IFlashGraphics) {
                            int align = getCStringAlignForBarChart(chart.stackLabel_Alignment, false);
                            addLabels(bcreate,chart.topvalueLabel_color,new Point3D(getStackXPos(data.area) + getOffsetLeft(chart.stackLabel_Alignment), (armax.p2.y + armax.p1.y) / 2+chart.toplabel_offset_side), label, align,data,null,chart.getStackLabelState() && showStackX(data.area,label));
                        }
			        }else {
                        total2 += t ;
                   	    armin=data.area;
                   	    Color strColor=chart.topvalueLabel_color;
                        String label=chart.getFormatValue(this,t);
                        if(chart.topvalueNegativeLabel_color!=null) strColor=chart.topvalueNegativeLabel_color;
                        if (chart.getStackLabelState() && showStackX(data.area,label) || chart.cgraphics.g instanceof IFlashGraphics) {
                            int align = getCStringAlignForBarChart(chart.stackLabel_Alignment, true);
                            addLabels(bcreate,strColor,new Point3D(getStackXPos(data.area) - getOffsetLeft(chart.stackLabel_Alignment), (armin.p2.y + armin.p1.y) / 2+chart.toplabel_offset_side),label, align,data,null,chart.getStackLabelState() && showStackX(data.area,label));
                        }
			        }
		        }
                if (armax!=null && (chart.getStackTotalLabelState() || !chart.getStackLabelState())){
                    int[] pts=getAreaPoints(armax);
                    int align = getCStringAlignForBarChart(chart.topLabel_Alignment, false);
                    addLabels(bcreate, chart.topvalueLabel_color,new Point3D(pts[0]+getOffsetUp(), (armax.p2.y + armax.p1.y) / 2+chart.toplabel_offset_side),chart.getFormatValue(this, total1), align);
				}
                if (armin!=null && (chart.getStackTotalLabelState() || !chart.getStackLabelState())){
                    int[] pts=getAreaPoints(armin);
                    Color strColor=chart.topvalueLabel_color;
                    int align = getCStringAlignForBarChart(chart.topLabel_Alignment, true);
                    if(chart.topvalueNegativeLabel_color!=null) strColor=chart.topvalueNegativeLabel_color;
                    addLabels(bcreate,strColor,new Point3D(pts[0]-getOffsetUp(),(armin.p2.y + armin.p1.y) / 2+chart.toplabel_offset_side),chart.getFormatValue(this, total2), align);
                }

            } else {
                // Other stack types: total1 is the running sum, and t and t2 are its highest and
                // lowest values along the way. pmax is the point with the greatest y, and pmin,
                // through the else branch, one with a smaller y. Example values -4, 1: the running
                // sums are -4 and -3, so t = -3 and t2 = -4. total1 is negative, so the total
                // label shows -4 below pmin.
                total1 =0;
                Point3D pmax=multiData[0].point;
                Point3D pmin=pmax;
                MultiDimData data;
                double t=-Double.MAX_VALUE,t2=Double.MAX_VALUE;
   		        for (MultiDimData element : multiData) {
                    data = element;
                    total1+= data.plotData.getValue() ;
                    if(total1>t)  t=total1;
                    if(total1<t2) t2=total1;
                    if(data.point.y > pmax.y){
                        pmax=data.point;
                    }else if(data.point.y < pmin.y){
                        pmin=data.point;
                    }
				}
				if (chart.getStackLabelState() || chart.cgraphics.g instanceof IFlashGraphics) {
                    // Each segment runs from the previous stacked y, starting at the y axis zero
                    // pixel, to this point's y. Its height decides showStackY, and its alignment
                    // sets the label y. The flash position uses the flash point, moved up for
                    // non-negative values and down for negative ones.
                    int previousPt = chart.a_y.stepsize.zeroAxis;
                    MultiDimData mData1;
                    Color strColor;
                    double value;
                    boolean isEmpty;
                    for (MultiDimData element : multiData) {
                        mData1 = element;
                        Point3D tmp = mData1.point;
                        Point3D flashtmp = mData1.flashPoint;
                        value = mData1.plotData.getValue();
                        isEmpty = mData1.plotData.isEmpty();
                        strColor = chart.topvalueLabel_color;
                        if (chart.topvalueNegativeLabel_color != null && mData1.plotData.getValue() < 0) {
                            strColor = chart.topvalueNegativeLabel_color;
                        }
                        // segment between the previous stacked point and this one
                        Area ar = new Area2D();
                        ar.p2.y = previousPt;
                        ar.p1.y = tmp.y;
                        if (showStackY(ar) && chart.getStackLabelState() || chart.cgraphics.g instanceof IFlashGraphics) {
                            addLabels(bcreate, strColor, new Point3D(tmp.x + chart.toplabel_offset_side, getStackYPos(ar) + getStackOffsetUp()), (value == 0.0 && isEmpty ? " " : chart.getFormatValue(this, value)), 0, mData1, new Point3D(flashtmp.x + chart.toplabel_offset_side, ((mData1.plotData.getValue() >= 0? flashtmp.y + chart.toplabel_offset_up : flashtmp.y - chart.toplabel_offset_up))),(showStackY(ar) && chart.getStackLabelState()));
                        }
                        previousPt = tmp.y;
					}
				}
                if (chart.getStackTotalLabelState() || !chart.getStackLabelState()){
                    Color strColor = chart.topvalueLabel_color;
                    if (chart.topvalueNegativeLabel_color != null && total1 < 0) {
                        strColor = chart.topvalueNegativeLabel_color;
                    }
                    // The total label sits over pmax when the final sum is non-negative, and under
                    // pmin otherwise.
                    addLabels(bcreate, strColor, new Point3D(pmax.x + chart.toplabel_offset_side, total1 >=0 ? pmax.y + chart.toplabel_offset_up : pmin.y - chart.toplabel_offset_up), chart.getFormatValue(this, total1>=0?t:t2), 0);
                }
			}
		}
	}
    /**
     * Decides whether a non-stacked top label is shown. Non-stack charts and alignments other than
     * 0, 1, 3 and 4 always show it. Otherwise column-like stacks need enough height and bar stacks
     * enough width, as decided by DataLine.isBarChartType.
     */
    private boolean showLabel(Area area,String label) {
        if(!chart.isStackType()) return true;
        if (chart.topLabel_Alignment != 3 &&
            chart.topLabel_Alignment != 1 &&
            chart.topLabel_Alignment != 4 &&
            chart.topLabel_Alignment != 0) {
            return true;
        }
        if(!DataLine.isBarChartType(chart)) {
            return showStackY(area);
        }else{
            return showStackX(area,label);
        }

    }

    /**
     * Returns p1X, p1Y, p2X, p2Y adjusted for the top-label alignment. Alignment 2 or 4 moves both
     * ends to each axis's zero pixel when that axis has a step size; alignment 1 moves them
     * halfway there. Example with alignment 1: p1Y 100 and zero axis 40 give 70.
     */
    private int[] getAreaPoints(Area area){
        int p1Y=area.p1.y,p2Y=area.p2.y;
        int p1X=area.p1.x,p2X=area.p2.x;

        if(chart.topLabel_Alignment==2||chart.topLabel_Alignment==4){
            if(chart.a_y.stepsize!=null){
                p1Y=chart.a_y.stepsize.zeroAxis;
                p2Y=chart.a_y.stepsize.zeroAxis;
            }
            if(chart.a_x.stepsize!=null){
                p1X=chart.a_x.stepsize.zeroAxis;
                p2X=chart.a_x.stepsize.zeroAxis;
            }

        }else if(chart.topLabel_Alignment==1){
            if(chart.a_y.stepsize!=null){
                p1Y=(p1Y+chart.a_y.stepsize.zeroAxis)/2;
                p2Y=(p2Y+chart.a_y.stepsize.zeroAxis)/2;
            }
            if(chart.a_x.stepsize!=null){
                p1X=(p1X+chart.a_x.stepsize.zeroAxis)/2;
                p2X=(p2X+chart.a_x.stepsize.zeroAxis)/2;
            }
        }
        return new int[]{p1X, p1Y, p2X, p2Y};
    }

    /**
     * Places top value labels on leaves; inner nodes only recurse, and leaves with no element add
     * nothing.
     */
    @Override
    public void prepare_label(boolean bcreate) {

        if (level < chart.dataDim) {
            for (MultiDimData element : multiData) {
                element.prepare_label(bcreate);
            }
        } else {
    		if (plotData.element != null) {
                int x = 0, y = 0,fx=0,fy=0;
                double value;
                String s;
                set2DLabelHeight();
                int offset=getOffsetUp();
                Color strColor=chart.topvalueLabel_color;
				// High-low data: the first label shows the close when one is set, or the high
				// while vclose still holds -Double.MAX_VALUE. It takes the negative color when
				// below the y axis shift, which goes through exp on a log axis. Without a close, a
				// second label shows the low, placed by the reverse alignment on area2 when that
				// exists.
				if (plotData.element instanceof HiLowData) {
                    double baseValue=chart.a_y.logScale?chart.a_y.exp(chart.a_y.getAxisShift()):chart.a_y.getAxisShift();
                    HiLowData hilow = ((HiLowData)plotData.element);

                    x = (area.p1.x + area.p2.x) / 2+chart.toplabel_offset_side;
                    y = getYPos(area,false)+offset;
                    boolean bclose=hilow.vclose!=-Double.MAX_VALUE;
                    value=bclose?hilow.vclose:hilow.vhi;
                    if(value<baseValue &&chart.topvalueNegativeLabel_color!=null) strColor=chart.topvalueNegativeLabel_color;
                    addLabels(bcreate,strColor,new Point3D(x, y),chart.getFormatValue(this, bclose ?hilow.vclose:hilow.vhi),0);

                    if (!bclose){
                        x = (area.p1.x + area.p2.x) / 2+chart.toplabel_offset_side;
                        y = (area2==null?getYPos(area,true):getYPos(area2,true))-offset;
                        value=hilow.vlow;
                        strColor=chart.topvalueLabel_color;
                        if(value<baseValue &&chart.topvalueNegativeLabel_color!=null) strColor=chart.topvalueNegativeLabel_color;
                        addLabels(bcreate,strColor,new Point3D(x, y),chart.getFormatValue(this, hilow.vlow),0);
                    }

                } else {
                    int align = 0;
                    double baseValue=0.0;
                    value=plotData.getValue();

                    // For stacked charts, the size check measures the raw value's string rather
                    // than the formatted label.
                    if(!showLabel(area,value+"")) return;

                    int[] pts=getAreaPoints(area);
                    int p1X=pts[0];
                    int p1Y=pts[1];
                    int p2X=pts[2];
                    int p2Y=pts[3];


	    			// COL: x is centred on the bar. y comes from getAreaPoints: on the positive
	    			// side, on the negative side, or beyond p1Y in the value's direction relative
	    			// to the axis shift.
	    			switch(chart.chartType) {
   						case Chart.COL:
                            baseValue=chart.a_y.logScale?chart.a_y.exp(chart.a_y.getAxisShift()):chart.a_y.getAxisShift();
                            x = (area.p1.x + area.p2.x) / 2+chart.toplabel_offset_side;
                            if (chart.isLabelOnPositiveSide()) {
                                y = Math.max(p1Y, p2Y) + offset;
                            } else {
                                if (chart.isLabelOnNegativeSide()) {
                                    y = Math.min(p1Y, p2Y) - offset;
                                } else {
                                    y = p1Y + (value >= baseValue ? offset : -offset);
                                }
                            }
                            if(value<baseValue &&chart.topvalueNegativeLabel_color!=null) strColor=chart.topvalueNegativeLabel_color;
                            s = chart.getFormatValue(this,plotData);
			    			break;
		    			// BAR: the same choices along x, against the x axis shift, with y centred
		    			// on the bar.
		    			case Chart.BAR:
                            baseValue=chart.a_x.logScale?chart.a_x.exp(chart.a_x.getAxisShift()):chart.a_x.getAxisShift();
                            if (chart.isLabelOnPositiveSide()) {
                                x = Math.max(p1X, p2X) + offset;
                            } else {
                                if (chart.isLabelOnNegativeSide()) {
                                    x = Math.min(p1X, p2X) - offset;
                                } else {
                                    x = (p1X + (value >= baseValue?offset:-offset));
                                }
                            }
                            if(value<baseValue && chart.topvalueNegativeLabel_color!=null) strColor=chart.topvalueNegativeLabel_color;
                            y = (area.p2.y + area.p1.y) / 2+chart.toplabel_offset_side;
                            s = chart.getFormatValue(this,plotData);
                    		break;
                        // PERCENTCOL places from the raw area edges: 0 above the top edge, 3 two
                        // label heights lower, 2 two heights down from the lower edge, 4 at the
                        // lower edge, and others at the centre less one height. Without primary
                        // label info, the text is the percent.
                        case Chart.PERCENTCOL:
                            x = (area.p1.x + area.p2.x) / 2+chart.toplabel_offset_side;
                            if (chart.topLabel_Alignment == 0) {
                                y = Math.max(area.p1.y, area.p2.y) + chart.toplabel_offset_up;

                            } else if (chart.topLabel_Alignment == 3) {
                                y = Math.max(area.p1.y, area.p2.y) + chart.toplabel_offset_up - labelHeight2D * 2;
                            } else if (chart.topLabel_Alignment == 2) {
                                y = Math.min(area.p1.y, area.p2.y) + chart.toplabel_offset_up - labelHeight2D * 2;
                            } else if (chart.topLabel_Alignment == 4) {
                                y = Math.min(area.p1.y, area.p2.y) + chart.toplabel_offset_up;
                            } else {
                                y = (area.p1.y + area.p2.y) / 2 + chart.toplabel_offset_up - labelHeight2D;
                            }
    		    			if(chart.isPrimaryDataLabelInfoNull()){
                                chart.getFormatValue(this, plotData);
                                s = chart.getFormatPercent(plotData);
                            } else{
                                s = chart.getFormatValue(this, plotData);
                            }
    	        			break;

                        // The listed point-based types add offset_up to y; all other types
                        // subtract it. AREA also computes a flash position from flashPoint. With
                        // series shown in the top label, the return value of getInformation is
                        // always replaced: pickdata is read for a series string, the formatted
                        // value is the fallback, and pickdata is cleared.
                        default:
                            baseValue=chart.a_y.logScale?chart.a_y.exp(chart.a_y.getAxisShift()):chart.a_y.getAxisShift();
                            if(value<baseValue &&chart.topvalueNegativeLabel_color!=null) strColor=chart.topvalueNegativeLabel_color;
                            x = point.x+chart.toplabel_offset_side;
		    				y = point.y +(chart.chartType==Chart.AREA||chart.chartType==Chart.LINE||chart.chartType==Chart.SCATTER||chart.chartType==Chart.BUBBLE||chart.chartType==Chart.POLAR||chart.chartType==Chart.BOX||chart.chartType==Chart.RADAR||chart.chartType==Chart.DIAL||chart.chartType==Chart.OVERLAY?chart.toplabel_offset_up:-chart.toplabel_offset_up);
		    				if(flashPoint!=null && chart.chartType==Chart.AREA) {
                                fx=flashPoint.x+chart.toplabel_offset_side;
                                fy=flashPoint.y +(chart.chartType==Chart.AREA||chart.chartType==Chart.LINE||chart.chartType==Chart.SCATTER||chart.chartType==Chart.BUBBLE||chart.chartType==Chart.POLAR||chart.chartType==Chart.BOX||chart.chartType==Chart.RADAR||chart.chartType==Chart.DIAL||chart.chartType==Chart.OVERLAY?chart.toplabel_offset_up:-chart.toplabel_offset_up);
		    				}
                            if(!chart.isShowSeriesInTopLabel()) {
                                s = chart.getFormatValue(this, plotData);
                            }else {
                                s = chart.getInformation(this);
                                if (chart.pickdata.category != null && chart.pickdata.series != null){
                        			s=chart.pickdata.s_series;
                                }else {
                                    s = chart.getFormatValue(this, plotData);
                                }
                                chart.pickdata.clear();
                            }
	    					break;
				    }

                    // Labels for points that fail isPointVisible are skipped. Bar types get their
                    // alignment from the top-label alignment and the sign against baseValue, which
                    // stays 0 for PERCENTCOL.
                    if(isPointVisible()){
                        if(chart.getChartType()==Chart.BAR||chart.getChartType()==Chart.STACKBAR){
                            align= getCStringAlignForBarChart(chart.topLabel_Alignment,value<baseValue);
                        }
                        if(flashPoint!=null && chart.chartType==Chart.AREA)
                            addLabels(bcreate,strColor,new Point3D(x, y),s,align,this,new Point3D(fx,fy));
                        else
                           addLabels(bcreate,strColor,new Point3D(x, y),s,align);
                    }
                }
            }
        }

    }

    /**
     * Places secondary-data labels: a stacked-area combo gets one total label per group, and other
     * combos get one label per leaf.
     */
    @Override
    public void prepare_secondary_label(boolean bcreate) {
        // Combo 1 labels only the stacked total, using the same max/min rule as
        // prepare_stacklabel. The running total starts at the first value, which also seeds t
        // and t2. Example: 5, -2 gives t = 5 and t2 = 3.
        if (chart.comboType == Chart.COMBO_STACKAREA) {
            // Only level dataDim-1 sums. It needs at least one child, since the first value seeds
            // the running total and both extremes.
            if (level < chart.dataDim - 1) {
                for (MultiDimData element : multiData) {
                    element.prepare_secondary_label(bcreate);
                }
            } else {
            	double total1 = 0;
            	MultiDimData data;
            	Point3D pmax;
            	Point3D pmin;
  	   	        total1 = multiData[0].plotData.getValue();
                pmax=multiData[0].point;
                pmin=pmax;
                double t=total1,t2=total1;
   		        for (int i=1;i<multiData.length;i++) {
                    data = multiData[i];
                    total1+= data.plotData.getValue() ;
                    if(total1>t)  t=total1;
                    if(total1<t2) t2=total1;
                    if(data.point.y > pmax.y){
                        pmax=data.point;
                    }else if(data.point.y < pmin.y){
                        pmin=data.point;
                    }
				}

           	    // Uses the toplabel2 offsets and formats with the -2 variant; no color and no data
           	    // node are passed.
           	    addLabels2(bcreate,new Point3D( pmax.x+chart.toplabel2_offset_side, (total1 >=0 ? pmax.y +chart.toplabel2_offset_up:pmin.y -chart.toplabel2_offset_up)),chart.getFormatValue(this, total1>=0?t:t2,-2), 0);
		    }
	    } else {
			if (level < chart.dataDim) {
    			for (MultiDimData element : multiData) {
                    element.prepare_secondary_label(bcreate);
                }
            }else{
                if(plotData.element!=null){
                	int x=0,y=0;
                    double value;
                    String s;
                    double baseValue=0.0;
	                // COMBO_COL compares against the secondary axis shift and places labels like
	                // the primary COL case, with the toplabel2 offsets. Other combos place labels
	                // at the point; for BAR and STACKBAR the up offset moves x and the side offset
	                // moves y.
	                switch(chart.comboType) {
					case Chart.COMBO_COL:
            			baseValue=chart.a_s.getAxisShift();
                        value=plotData.getValue();
						x = (area.p1.x + area.p2.x) / 2+chart.toplabel2_offset_side;
						if (chart.isLabelOnPositiveSide()) {
                            y = Math.max(area.p1.y, area.p2.y) + chart.toplabel2_offset_up;
                        } else {
                            if (chart.isLabelOnNegativeSide()) {
                                y = Math.min(area.p1.y, area.p2.y) - chart.toplabel2_offset_up;
                            } else {
                                y = area.p1.y + (value >= baseValue?chart.toplabel2_offset_up:-chart.toplabel2_offset_up);
                            }
                        }
                        s = chart.getFormatValue(this, plotData);
						break;
					default:
	                    value=plotData.getValue();
						if (chart.chartType == Chart.BAR || chart.chartType == Chart.STACKBAR) {
							x = point.x+chart.toplabel2_offset_up;
		    				y = point.y+chart.toplabel2_offset_side;
						} else {
							x = point.x+chart.toplabel2_offset_side;
		    				y = point.y +(chart.toplabel2_offset_up);
		    			}
                        s = chart.getFormatValue(this, plotData, -2);
						break;
					}
					if(isPointVisible()){
    					int align = 0;
                        if(chart.getChartType()==Chart.BAR||chart.getChartType()==Chart.STACKBAR)
    						align= getCStringAlignForBarChart(chart.topLabel2_Alignment,value<baseValue);
                        addLabels2(bcreate,new Point3D(x, y),s,align);
                    }
                }
            }
        }
    }

    /**
     * Labels a primary leaf and its matching secondary leaf together, walking both trees by the
     * same child index. A pair is labelled only when both sides have data, and both labels depend
     * on this node's visibility.
     */
    @Override
    public void prepare_label(boolean bcreate, MultiDimData secondaryData) {

        if (level < chart.dataDim) {
            for (int i = 0; i < multiData.length; i++) {
                multiData[i].prepare_label(bcreate, secondaryData.multiData[i]);
            }
        }else{
            if(plotData.isEmpty() || secondaryData.plotData.isEmpty()){
        		return;
        	}

            if (plotData.element != null) {
                int x = point.x+chart.toplabel_offset_side,y = point.y+chart.toplabel_offset_up;
                String s;
                s= chart.getFormatValue(this,plotData);

                int x2 = secondaryData.point.x+chart.toplabel_offset_side,y2 = secondaryData.point.y+chart.toplabel_offset_up;
                String s2;
                s2= chart.getFormatValue(secondaryData,secondaryData.plotData);

				if(isPointVisible()){
                	addLabels(bcreate,chart.topvalueLabel_color,new Point3D( x, y),s , 0 );
                	addLabels(bcreate,chart.topvalueLabel_color,new Point3D( x2, y2),s2 , 0 );
           		}
            }
        }
    }

    /**
     * The 2D node adds no 3D labels.
     */
    @Override
    public void prepare_label3D(boolean bcreate) {
    }

    @Override
    public void prepare_secondary_label3D(boolean bcreate) {
    }

    @Override
    public void prepare_stacklabel3D(boolean bcreate) {
    }


}
