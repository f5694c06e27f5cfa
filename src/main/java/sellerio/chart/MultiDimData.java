/*
 * Abstract node of a tree of chart data. Interior nodes hold one child array per dimension, and
 * nodes at level chart.dataDim hold a PlotData leaf. Most public methods take an index array loc
 * and step down through multiData[loc[level]] until level reaches chart.dataDim, then act on that
 * leaf. Others walk every child to widen min/max ranges kept in shared Chart fields, to assign
 * colors, or to draw. The setAreaCoord overloads store geometry in area, area2 and point, which
 * drawArea and drawPoint later read. Top-N trimming keeps the full child list in originalMultiData
 * so lookups and reordering can still reach hidden children.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.Polygon;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.IFlashGraphics;

/**
 * Multi Dimensional data object.
 * <br> a node in the chart's data tree, holding its drawing geometry and labels.
 */
public abstract class MultiDimData {

	/**
	 * One logger serves all nodes. It records copy and lookup failures at warning level and zoom
	 * clipping traces at finest level.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(MultiDimData.class.getName());

	/**
	 * Drawing box of this node, filled by the setAreaCoord overloads and colored by assignColors;
	 * drawArea reads it.
	 */
	public Area area;

	/**
	 * Created only when a close value is present (vclose is not -Double.MAX_VALUE), by copying
	 * area and splitting both boxes at the close coordinate; drawArea paints it a shade darker.
	 */
	public Area area2;						// second piece of the area as HLCO

	/**
	 * Hi/low data handed to the HLCO setAreaCoord overloads, stored at the leaf; drawArea uses a
	 * non-null value to choose drawHLCOArea.
	 */
	public HiLowData hilow;

	/**
	 * Second hi/low argument (orgData) of the HLCO setAreaCoord overloads, kept beside hilow; the
	 * horizontal overload does not update it.
	 */
	public HiLowData orgHilow;
	
	/**
	* line/point chart's point object
	*/
	public Point3D point;
	/*
	 * flash export :  line/point chart's point object
	 */

	public Point3D flashPoint;
	
	
	/**
	 * Default width of 2, pushed down the tree by setLineThickness and used by drawLine(cg).
	 */
	protected int lineThickness = 2;
	
	/**
	* child nodes at the next level
	**/
	public MultiDimData[] multiData;
	/**
	* full child list kept while only a top-N subset is shown
	**/
	public MultiDimData[] originalMultiData;

	/**
	* link to the upper level, null for the root of the multiDimData
	**/
	public MultiDimData parent;
	/**
	 * Leaf value holder; methods read it only once level has reached chart.dataDim.
	 */
	public PlotData plotData;

	/**
	 * depth in the tree, 0 for the root
	 */
	public int level;

	/**
	 * pie chart's angle object
	 */
	public ArcAngle arcAngle;
	/**
	 * drawing order of the children, sorted by x
	 */

	public int[] order;
	
	/**
	 *  the chart this data belongs to
	 */
	public Chart chart;
	
	/**
	 * outlier positions
	 */
	private int[] outilerPos;
	
	/*
	 * top label information for drawing
	 */
	public CString topLabel = null;
	
   /*
    * flash :  top label information for drawing
	*/	
	public CString flashLabel = null;
	
	/*
	 * stack total label to be shown
	 */
	public CString stackTotalLabel = null;

	/**
	 * Stores depth, owning chart and parent. Child arrays, plotData and geometry stay null here
	 * and must be assigned before most methods can run.
	 */
	public MultiDimData(int lv, Chart _chart, MultiDimData p) {
		chart = _chart;
		parent = p;
		level = lv;
	}

    /**
     * Leaves every field unset; copyMultiDimData(newData) is what fills a node built this way.
     */
    protected MultiDimData() {}

    /**
     * Undoes topNMultiDimData. A node with no hidden list is returned as is. Otherwise a shallow
     * copy gets the full original child list, and every child's parent is moved to the copy, so
     * the children no longer point back to this node.
     */
    public MultiDimData resortOriginalMultiDimData() {
		if(originalMultiData == null) {
			return this;
		}
		// The copy first takes and re-parents the visible children; the loop below then replaces
		// that array with the full list.
		MultiDimData newData = copyMultiDimData();
		newData.multiData = new MultiDimData[originalMultiData.length];
		for(int i=0;i<originalMultiData.length;i++) {
			newData.multiData[i] = originalMultiData[i];
			newData.multiData[i].parent = newData;
		}
		// With the hidden list cleared, a second call on the copy returns the copy itself.
		newData.originalMultiData = null;
		return newData;
	}
	
	
	/**
	 * Shallow copy that shows only the first len children and keeps the full array in
	 * originalMultiData. len is capped at the child count, so 5 children with len 8 give 5. The
	 * copy step has already re-parented all children, hidden ones included, to the new node.
	 */
	public Object topNMultiDimData(int len) {
		MultiDimData newData = copyMultiDimData();
		if(newData.multiData.length < len)
			len = newData.multiData.length;
		newData.originalMultiData = this.multiData;
		newData.multiData = new MultiDimData[len];
		for(int i=0;i<len;i++) {
			newData.multiData[i] = this.multiData[i];
		}
		return newData;
	}
	
	/**
	 * Subclasses create the concrete node type; the protected helper below copies the shared
	 * fields into it.
	 */
	public abstract MultiDimData copyMultiDimData();
	
	/**
	 * Shallow copy: the child array is new but holds the same child objects, and each child's
	 * parent is reassigned to newData. Geometry, labels and data are shared references. If an
	 * exception occurs, it is logged and the partly filled newData is returned. For example, a
	 * null multiData fails on the first line, so nothing is copied.
	 */
	protected MultiDimData copyMultiDimData(MultiDimData newData) {
		try {
			newData.multiData = new MultiDimData[multiData.length];
			for(int i=0;i<newData.multiData.length;i++) {
				newData.multiData[i] = multiData[i];
				newData.multiData[i].parent = newData;
			}
			
			newData.parent = parent;
			newData.plotData = plotData;
			newData.chart  = chart;
			newData.level = level;
			
			newData.area = area;
			newData.area2 = area2;
			
			newData.hilow = hilow;
			newData.orgHilow = orgHilow;
			
			newData.point = point;
			newData.flashPoint = flashPoint;
			
			newData.lineThickness = lineThickness;
			newData.arcAngle = arcAngle;
			newData.order = order;
			newData.outilerPos = outilerPos;
			newData.topLabel = topLabel;
			newData.flashLabel = flashLabel;
			newData.stackTotalLabel = stackTotalLabel;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Failed to copy multi dimensional data", e);
		}
		return newData;
	}
	
	/**
	 * Multiplies child counts along the first branch only, which assumes every sibling has the
	 * same shape. Three children with four leaves each give 3 * 4 * 1 = 12. A leaf or an empty
	 * array counts as 1.
	 */
	public int count() {
		if (multiData == null || multiData.length == 0)
			return 1;
		return multiData.length * multiData[0].count();
	}

	/**
	 * Uses one index of loc per level, so loc needs at least chart.dataDim entries. Any failure,
	 * such as a bad index or a null child, is logged and rethrown as IllegalArgumentException.
	 * Because each level on the path catches the exception again, one deep failure is logged and
	 * wrapped once per level.
	 */
	public double getValue(int[] loc) {
		try{
			
			if (level < chart.dataDim) {
				return multiData[loc[level]].getValue(loc);
			}else{
				return plotData.getValue();
			}
		}catch(Exception ex){
			LOGGER.log(Level.WARNING, "Failed to get value", ex);
			throw new IllegalArgumentException(ex.toString());
		}
	}

	/**
	 * Clamps the leaf value to the axis' scale range.
	 */
	public double getValue(int[] loc, Axis axis){
		return getValue(loc, axis.maxScale, axis.minScale);
	}

	/**
	 * Clamps the leaf value to the step size's value range.
	 */
	public double getValue(int[] loc, StepSize sp){
		return getValue(loc, sp.maxvalue, sp.minvalue);
	}

	/**
	 * Clamps the leaf value into [min, max]: with max 100 and min 0, a value of 130 gives 100 and
	 * -5 gives 0. If min exceeds max, the max test runs first and wins. Exceptions pass through
	 * without wrapping.
	 */
	public double getValue(int[] loc, double max, double min) {
		if (level < chart.dataDim) {
			return multiData[loc[level]].getValue(loc, max, min);
		} else {
			double tmp = plotData.getValue();
			if(tmp > max) return max;
			if(tmp < min) return min;
			return tmp;
		}
	}

	/**
	 * Climbs to the root and compares it by identity with chart.mData.
	 */
	public boolean isPrimary() {
		MultiDimData cur = this;
		while (cur.parent != null)
			cur = cur.parent;
		return cur == chart.mData;
	}

	/**
	 * Same climb, compared with chart.mData2; a tree attached to neither chart field answers false
	 * here and in isPrimary.
	 */
	public boolean isSecondary() {
		MultiDimData cur = this;
		while (cur.parent != null)
			cur = cur.parent;
		return cur == chart.mData2;
	}

	/**
	 * Follows loc down to the leaf and returns its PlotData without clamping.
	 */
	public PlotData getPlotData(int[] loc) {
		if (level < chart.dataDim)
			return multiData[loc[level]].getPlotData(loc);
		else
			return plotData;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public int[] getOutilerPosition() {
		return outilerPos;
	}
	
	public void setOutilerPosition(int[] newPos) {
		outilerPos = newPos;
	}
	
	/**
	 * Routes the percentage to the single leaf addressed by loc.
	 */
	public void setPercentage(int[] loc, float percent) {
		if (level < chart.dataDim) {
			 multiData[loc[level]].setPercentage(loc, percent);
		} else {
			 plotData.setPercentage(percent);
		}
	}

	/**
	 * Always follows the first child. With dataDim 2, the root (level 0) recurses to its first
	 * child (level 1), and that node returns its own first child (level 2). A node at or below
	 * dataDim, or one with a null child array, returns itself.
	 */
	public MultiDimData getAnyLeafNode() {
		if (level + 1 < chart.dataDim)
			return multiData[0].getAnyLeafNode();
		else if (multiData != null)
			return multiData[0];
		return this;
	}

	/**
	 * A loc index beyond the visible children is served from originalMultiData, so elements hidden
	 * by a top-N cut remain addressable. Only trimmed nodes have that array set.
	 */
	public Object getElement(int[] loc) {
		if (level < chart.dataDim) {
			if(loc[level] < multiData.length)
				return multiData[loc[level]].getElement(loc);
			return originalMultiData[loc[level]].getElement(loc);
		} else {
			return plotData.element;
		}
	}
	
	
	/**
	 * Sets this node's point shape, then recurses through all children down to the leaves; every
	 * node reached needs a non-null point.
	 */
	public void setShape(int shape) {
		point.shape = shape;
		if (level < chart.dataDim) {
			for (MultiDimData element : multiData) {
				element.setShape(shape);
			}
		}
	}

	/**
	 * Same recursive push as setShape, for the point size.
	 */
	public void setSize(int size) {
		point.size = size;
		if (level < chart.dataDim) {
			for (MultiDimData element : multiData) {
				element.setSize(size);
			}
		}
	}

	public int getLineThickness() {
		return lineThickness;
	}
	
	/**
	 * Stores the width here and in every descendant, so drawLine uses one width throughout the
	 * subtree.
	 */
	public void setLineThickness(int thick) {
		lineThickness = thick;
		if (level < chart.dataDim) {
			for (MultiDimData element : multiData) {
				element.setLineThickness(thick);
			}
		}
	}
	
	/**
	 * True as soon as this node's area, or any descendant's, has a QbPattern color with an image.
	 * The search stops at the first hit.
	 */
	public boolean isPatternOn() {
		if (area.areaColor instanceof QbPattern && ((QbPattern)area.areaColor).getPatternImage() != null)
			return true;
		if (level < chart.dataDim) {
			for (MultiDimData element : multiData) {
				if (element.isPatternOn())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets area, point and face color together so they stay in step.
	 */
	public void setColor(Color color) {
		area.setColor(color);
		point.color = color;
		setFaceColor(color);
	}

	public Color getColor() {
		return area.areaColor;
	}
	
	/**
	 * 3D HLCO variant. At the leaf the box spans vlow to vhi. When a close value exists, area is
	 * cut at close on p1.y and area2 on p2.y. The point sits centred in x and z, at close if
	 * present, else at vhi.
	 */
	public void setAreaCoord(int xmin, int xmax, HiLowData hilow,
			HiLowData orgData, int zmin, int zmax, int[] loc) {
		if (level < chart.dataDim) {
			multiData[loc[level]]
					.setAreaCoord(xmin, xmax, hilow, orgData, zmin, zmax, loc);
		} else {
			// The private 3D helper also sets the point; the point fields it writes are
			// overwritten just below.
			setAreaCoord(xmin, xmax, (int) hilow.vlow, (int) hilow.vhi, zmin, zmax);
			if (hilow.vclose != -Double.MAX_VALUE) { 
				// area2 must be copied before area is cut, so that both pieces start from the full
				// box.
				area2 = chart.copyArea(area);
				area.p1.y = (int) hilow.vclose;
				area2.p2.y = (int) hilow.vclose;
			}
			point.x = (xmin+xmax)/2;
			point.z = (zmin+zmax)/2;
			if (hilow.vclose != -Double.MAX_VALUE)
			    point.y = (int)hilow.vclose;
			else
				point.y = (int)hilow.vhi;
			point.color = area.areaColor;
			this.hilow = hilow;
			orgHilow = orgData;
		}

	}
	/**
	 * Area coordinate setting for 3D
	 */
	private void setAreaCoord(int xmin, int xmax, int ymin, int ymax, int zmin, int zmax) {
		if (chart.isStackType()) {
			point.x = (xmin+xmax)/2;
			point.y = ymin;
			if (ymin <= ymax)
				area.setpos(xmin, ymin, zmin, xmax, ymax, zmax);
			else
				area.setpos(xmin, ymax, zmin, xmax, ymin, zmax);
		} else {
			point.x = xmin;
			point.y = (ymin+ymax)/2;
			if (xmin <= xmax)
				area.setpos(xmin, ymin, zmin, xmax, ymax, zmax);
			else
				area.setpos(xmax, ymin, zmin, xmin, ymax, zmax);
		}
		point.z = (zmin+zmax)/2;
		point.color = area.areaColor;
	}
	
	/**
	 * Routes the 3D box to the leaf addressed by loc.
	 */
	public void setAreaCoord(int xmin, int xmax, int ymin, int ymax, int zmin, int zmax, int[] loc) {
		if (level < chart.dataDim) {
			multiData[loc[level]].setAreaCoord(xmin, xmax, ymin, ymax, zmin, zmax, loc);
		} else {
			setAreaCoord(xmin, xmax, ymin, ymax, zmin, zmax);
		}
	}

	/**
	 * 2D HLCO variant. At the leaf, category zoom remaps x and clips it to the plot, and value
	 * zoom clamps the y values and the close value. The box is then stored and split at close when
	 * present.
	 */
	public void setAreaCoord(int xmin, int xmax, HiLowData hilow,
			HiLowData orgData, int[] loc) {
		if (level < chart.dataDim) {
			multiData[loc[level]].setAreaCoord(xmin, xmax, hilow, orgData, loc);
		} else {
			this.hilow = hilow;
			this.orgHilow = orgData;
			
			//CHECK IF THE CATEGORY AXIS IS ZOOMED
			if(chart.isCatZoom()){
				xmin =  chart.calculateZoomedX(xmin);
				xmax =  chart.calculateZoomedX(xmax);
				
				LOGGER.finest("XMIN = " + xmin + ", XMAX = " + xmax);
				
				if (xmin > xmax) {
					int tmp = xmin;
					xmin = xmax;
					xmax = tmp;
				}
				int chartXMin = chart.chartxorigin;
				int chartXMax = chart.chartxorigin + chart.chartwidth;
				
				if(xmin < chartXMin){
					//CHECK FOR BOTH < MIN (bad case)
					if(xmax < chartXMin){
						xmin = -1;
						xmax = -1;
					}else{
						//MIN < CHART MIN , MAX > CHART MIN
						xmin = chartXMin;
					}
				}
				
				
				if (xmax > chartXMax) {
					//CHECK FOR BOTH > MAX (bad case)
					if(xmin > chartXMax){
						xmin = -1;
						xmax = -1;
					}else{
						xmax = chartXMax;
					}
				}
			}
			
			
			// ymin takes vhi and ymax takes vlow, and they reach area.setpos in that order.
			int ymin = (int) hilow.vhi;
			int ymax = (int) hilow.vlow;
			int close = (int) hilow.vclose;
			
			// Each y is clamped into [chartyorigin, chartyorigin+chartheight]. With origin 20 and
			// height 300, a ymin of 350 becomes 320. close is clamped only when a close value
			// exists.
			if(chart.isValueZoom()){
				LOGGER.finest("MULTIDIMDATA:  ADJUST COL VALUE");
				int origin = chart.chartyorigin;
				int top = chart.chartyorigin + chart.chartheight;
				
				LOGGER.finest("OLD ymin = " + ymin  + ", ymax = " + ymax);
				
				LOGGER.finest("CHART TOP = " + top + ", ORG = " + origin);
				
				if(ymin > top) ymin = top;
				if(ymin < origin) ymin = origin;
				if(ymax < origin) ymax = origin;
				if(ymax > top) ymax = top;
				
				if(hilow.vclose != -Double.MAX_VALUE){
					if(close < origin){
						close = origin;
					}
					if(close > top){
						close = top;
					}
				}
				LOGGER.finest("NEW ymin = " + ymin  + ", ymax = " + ymax);
			}
			
			// This 2D split cuts area at p2.y and area2 at p1.y, the opposite ends from the 3D
			// overload.
			area.setpos(xmin, ymin, xmax, ymax);
			if (hilow.vclose != -Double.MAX_VALUE) {
				area2 = chart.copyArea(area);
				area.p2.y = close;
				area2.p1.y = close;
				point.y = close;
			} else
				point.y = ymin;
			
			point.x = (xmin + xmax) / 2;
			point.color = area.areaColor;
		}
	}
	
	
	/*
	 * horizontal variant: the hi/low values give the x range
	 */
	public void setAreaCoord(HiLowData hilow, int ymin, int ymax, int[] loc) {
		if (level < chart.dataDim) {
			multiData[loc[level]].setAreaCoord(hilow, ymin, ymax, loc);
		} else {

			this.hilow = hilow;
			
			area.setpos((int) hilow.vlow, ymin, (int) hilow.vhi, ymax);
			
			if (hilow.vclose != -Double.MAX_VALUE) {
				area2 = chart.copyArea(area);
				area.p2.x = (int) hilow.vclose;
				area2.p1.x = (int) hilow.vclose;
				point.x = (int) hilow.vclose;
			} else {
				point.x = (int) hilow.vhi;
			}
			
			point.y = (ymin + ymax) / 2;
			point.color = area.areaColor;
		}
	}

	/**
	 * Passes false for isCatZoomed. The flag is only handed down the recursion and is not read in
	 * the leaf body.
	 */
	public void setAreaCoord(int xmin, int xmax, int ymin, int ymax, int[] loc) {
		setAreaCoord(xmin, xmax, ymin, ymax, loc, false);
	}
	
	/**
	 * Bar and column boxes. At the leaf, category zoom remaps and clips the category axis, value
	 * zoom clamps the value axis, and the box and point are stored.
	 */
	public void setAreaCoord(int xmin, int xmax, int ymin, int ymax, int[] loc, boolean isCatZoomed) {
		
		if (level < chart.dataDim) {
			multiData[loc[level]].setAreaCoord(xmin, xmax, ymin, ymax, loc, isCatZoomed);
		} else {
			
			//CHECK IF THE CATEGORY AXIS IS ZOOMED
			
			if(chart.isCatZoom()){
				
				// A vertical chart has its categories on x, so x is remapped; otherwise the y
				// branch below applies the same swap-and-clip rule to y.
				if(chart.isVertical()){
					LOGGER.finest("X AXIS IS CAT");
					
					xmin =  chart.calculateZoomedX(xmin);
					xmax =  chart.calculateZoomedX(xmax);
					
					LOGGER.finest("XMIN = " + xmin + ", XMAX = " + xmax);
					
					if (xmin > xmax) {
						int tmp = xmin;
						xmin = xmax;
						xmax = tmp;
					}
					int chartXMin = chart.chartxorigin;
					int chartXMax = chart.chartxorigin + chart.chartwidth;
					
					if(xmin < chartXMin){
						//CHECK FOR BOTH < MIN (bad case)
						if(xmax < chartXMin){
							xmin = -1;
							xmax = -1;
						}else{
							//MIN < CHART MIN , MAX > CHART MIN
							xmin = chartXMin;
						}
					}
					
					
					if (xmax > chartXMax) {
						//CHECK FOR BOTH > MAX (bad case)
						if(xmin > chartXMax){
							xmin = -1;
							xmax = -1;
						}else{
							xmax = chartXMax;
						}
					}
					
					
				}else{
					ymin =  chart.calculateZoomedY(ymin);
					ymax =  chart.calculateZoomedY(ymax);
					
					LOGGER.finest("Y AXIS IS CAT");
					
					LOGGER.finest("YMIN = " + ymin + ", YMAX = " + ymax);
					
					if (ymin > ymax) {
						int tmp = ymin;
						ymin = ymax;
						ymax = tmp;
					}
					
					int chartYMin = chart.chartyorigin;
					int chartYMax = chart.chartyorigin + chart.chartheight;
					
					if(ymin < chartYMin){
						//CHECK FOR BOTH < MIN (bad case)
						if(ymax < chartYMin){
							ymin = -1;
							ymax = -1;
						}else{
							//MIN < CHART MIN , MAX > CHART MIN
							ymin = chartYMin;
						}
					}
					
					
					if (ymax > chartYMax) {
						//CHECK FOR BOTH > MAX (bad case)
						if(ymin > chartYMax){
							ymin = -1;
							ymax = -1;
						}else{
							ymax = chartYMax;
						}
					}
					
				}
			}
			
			// Saves the ends after category zoom but before value clamping, so the point test
			// below sees values that lie outside the plot.
			int oymin = ymin;
			int oxmin = xmin;
	  
			
			// The value axis is y for vertical charts and x otherwise; each end is clamped to the
			// plot span of that axis.
			if(chart.isValueZoom()){
				LOGGER.finest("MULTIDIMDATA:  ADJUST COL VALUE");
				
				if(chart.isVertical()){
					int origin = chart.chartyorigin;
					int top = chart.chartyorigin + chart.chartheight;
					
					LOGGER.finest("OLD ymin = " + ymin  + ", ymax = " + ymax);
					
					LOGGER.finest("CHART TOP = " + top + ", ORG = " + origin);
					
					if(ymin > top) ymin = top;
					if(ymin < origin) ymin = origin;
					if(ymax < origin) ymax = origin;
					if(ymax > top) ymax = top;
					
					LOGGER.finest("NEW ymin = " + ymin  + ", ymax = " + ymax);
				}else{
					
					int origin = chart.chartxorigin;
					int wide = chart.chartxorigin + chart.chartwidth;
					
					LOGGER.finest("OLD xmin = " + xmin  + ", xmax = " + xmax);
					
					LOGGER.finest("CHART WIDE = " + wide + ", ORG = " + origin);
					
					if(xmax > wide) xmax = wide;
					if(xmin < origin) xmin = origin;
					if(xmin > wide) xmin = wide;
					if(xmax < origin) xmax = origin;
					
					LOGGER.finest("NEW xmin = " + xmin  + ", xmax = " + xmax);
				}
				
			}
			// The six-argument setpos also receives xmin and xmax in its depth positions.
			area.setpos(xmin, ymin, xmin, xmax, ymax, xmax);
			
			// the point is hidden at -100 when the unclipped value lies outside the plot
			if(chart.chartType == Chart.BAR || chart.chartType == Chart.STACKBAR  || chart.chartType == Chart.GANTT){
				// With origin 40 and width 300, an unclamped oxmin of 360 lies past 340, so
				// point.x becomes -100 even though the box was clamped to the edge.
				int origin = chart.chartxorigin;
				int top = chart.chartxorigin + chart.chartwidth;
				if(oxmin <= top && oxmin >= origin){
					point.x = oxmin;
				}else{
					point.x = -100;
				}
				point.y = (ymax+ymin)/2;
			}else{
			
				// With origin 20 and height 200, an unclamped oymin of 260 lies past 220, so
				// point.y becomes -100, while point.x is centred on the box.
				int origin = chart.chartyorigin;
				int top = chart.chartyorigin + chart.chartheight;
				if(oymin <= top && oymin >= origin){
					point.y = oymin;
				}else{
					point.y = -100;
				}
				point.x = (xmin+xmax)/2;
			}
			
			point.color = area.areaColor;
		}
	}

	/**
	 * Chart types other than scatter, bubble and polar always count as visible. For those three,
	 * the Coordinate element is log-transformed on log axes, rejected above the area cut-off, and
	 * range-checked: scatter with bcoordCol[2] also checks z, and polar checks only |y|. Polar y
	 * of -12 against a range of [0, 10] gives 12, so the point is not visible.
	 */
	protected boolean isPointVisible(){
		if(	!(chart.chartType == Chart.SCATTER ||
				chart.chartType == Chart.BUBBLE ||
				chart.chartType == Chart.POLAR))
				return true;

		if(plotData.isEmpty()) return false;

		// The cast requires the element of these chart types to be a Coordinate.
		Coordinate coord = (Coordinate)plotData.element;
		if(coord == null) return false;
		double x = coord.x;
		double y = coord.y;
		StepSize xstep = chart.a_x.stepsize;
		StepSize ystep = chart.a_y.stepsize;

		if(xstep.axis.logScale)
			x = xstep.axis.log(x);
		if(ystep.axis.logScale)
			y = ystep.axis.log(y);

		// The cut-off is compared after any log transform of y.
		if (chart.isAreaCutOffSupport()) {
			if (y > chart.getAreaCutOffPoint()) {
				return false;
			}
		}
		
		if(chart.bcoordCol[2] && (chart.chartType == Chart.SCATTER)){
			double z = coord.z;
			StepSize zstep = chart.a_z.stepsize;
			
			if(x < xstep.minvalue ||
					x > xstep.maxvalue ||
					y < ystep.minvalue ||
					y > ystep.maxvalue ||
					z < zstep.minvalue ||
					z > zstep.maxvalue)
				return false;
		} else if(chart.chartType == Chart.POLAR)
		{
			//since y value may be negative here, we take abs
			double tmpY = Math.abs(y);//Math.abs will not affect numbers >=0
			if(
					tmpY < ystep.minvalue ||
						tmpY > ystep.maxvalue )
				return false;
		}
		else{
			if(x < xstep.minvalue ||
					x > xstep.maxvalue ||
					y < ystep.minvalue ||
					y > ystep.maxvalue )
				return false;
		}
		return true;
	}

	public abstract void setPointCoord(int x, int y, int[] loc);
	public abstract void setFlashPointCoord(int x, int y, int[] loc);

	
	public abstract void setPointCoord(int x, int y, int z, int[] loc);
	public abstract void setFlashPointCoord(int x, int y, int z, int[] loc);
	

	/**
	 * Widens pChart's ranges from the leaves, while dataDim and chartType come from this node's
	 * own chart. Ranges only widen, so the starting values come from the caller. Box charts on the
	 * first value use getValue(1) as the high candidate, getValue(2) as the low candidate, and the
	 * first and last outliers as the extremes. HiLowData leaves always update the primary range,
	 * whatever firstvalue is.
	 */
	public void findMinMaxVal(Chart pChart, boolean firstvalue) {
		if (level < chart.dataDim) {
			for (MultiDimData element : multiData) {
				element.findMinMaxVal(pChart, firstvalue);
			}
		} else {
			double val;
			if (chart.chartType == Chart.BOX && firstvalue) {
				if ((val = plotData.getValue(1)) > pChart.maxvalue) {
					pChart.maxvalue = val;
				}
				if ((val = plotData.getValue(2)) < pChart.minvalue) {
					pChart.minvalue = val;
				}
				double[] out = plotData.getOutiler();
				if (out != null) {
					if (out[0] < pChart.minvalue)
						pChart.minvalue = out[0];
					if (out[out.length - 1] > pChart.maxvalue)
						pChart.maxvalue = out[out.length - 1];
				}
			} else {
				if (plotData.isEmpty())
					return;
				if (!(plotData.element instanceof HiLowData)) {
					if (firstvalue) {
						// val is assigned inside the first test and reused by the second, so the
						// two tests must stay in this order.
						if ((val = plotData.getValue()) > pChart.maxvalue) {
							pChart.maxvalue = val;
						}
						if (val < pChart.minvalue) {
							pChart.minvalue = val;
						}
					} else {
						if ((val = plotData.getValue()) > pChart.maxvalue2) {
							pChart.maxvalue2 = val;
						}
						if (val < pChart.minvalue2) {
							pChart.minvalue2 = val;
						}
					}
				} else {
					val = ((HiLowData) plotData.element).max();
					if (val > pChart.maxvalue) {
						pChart.maxvalue = val;
					}
					val = ((HiLowData) plotData.element).min();
					if (val < pChart.minvalue) {
						pChart.minvalue = val;
					}
				}
			}
		}
	}

	//Returns {sum, count}, adding the leaf value reached through the first branch.
	public double[] getAvgVal(Chart pChart, double sum, int count) {
		// The loop returns on its first pass, so only multiData[0]'s branch is visited. An empty
		// child array falls through and returns the inputs unchanged. A leaf value of 5 with sum
		// 10 and count 2 gives {15, 3}.
		if (level < chart.dataDim) {
			for (MultiDimData element : multiData) {
				return element.getAvgVal(pChart,sum,count);
			}
		} else {
			if(plotData.isEmpty()) return new double[] {sum, count};
			sum = sum + plotData.getValue();
			count++;
		}
		return new double[] {sum, count};
	}
	
	/**
	 * Leaves widen chart.minCoord and chart.maxCoord on each axis. A null element counts as the
	 * origin (0, 0, 0), and empty leaves are skipped.
	 */
	public void findMinMaxCoord() {
		if (level < chart.dataDim) {
			for (MultiDimData element : multiData) {
				element.findMinMaxCoord();
			}
		} else {
			if (plotData.isEmpty())
				return;

			if (plotData.element == null) {
				double x ;
				if ((x = 0.0) > chart.maxCoord.x) {
					chart.maxCoord.x = x;
				}
				if (x < chart.minCoord.x) {
					chart.minCoord.x = x;
				}
				double y;
				if ((y = 0.0) > chart.maxCoord.y) {
					chart.maxCoord.y = y;
				}
				if (y < chart.minCoord.y) {
					chart.minCoord.y = y;
				}
				double z;
				if ((z = 0.0) > chart.maxCoord.z) {
					chart.maxCoord.z = z;
				}
				if (z < chart.minCoord.z) {
					chart.minCoord.z = z;
				}
				return;
			}

			double x;
			if ((x = ((Coordinate) plotData.element).x) > chart.maxCoord.x) {
				chart.maxCoord.x = x;
			}
			if (x < chart.minCoord.x) {
				chart.minCoord.x = x;
			}
			double y;
			if ((y = ((Coordinate) plotData.element).y) > chart.maxCoord.y) {
				chart.maxCoord.y = y;
			}
			if (y < chart.minCoord.y) {
				chart.minCoord.y = y;
			}
			double z;
			if ((z = ((Coordinate) plotData.element).z) > chart.maxCoord.z) {
				chart.maxCoord.z = z;
			}
			if (z < chart.minCoord.z) {
				chart.minCoord.z = z;
			}
		}
		// Runs after the loop at every interior node and after each leaf with a coordinate. Leaves
		// that return early skip it, but their parent applies it afterwards. A maxCoord.y of 80
		// with a cut-off of 50 becomes 50.
		if (chart.isAreaCutOffSupport()) {
			if (chart.maxCoord.y > chart.getAreaCutOffPoint())
				chart.maxCoord.y = chart.getAreaCutOffPoint();
		}
	}

	/**
	 * Polar range: only |y| is used, so y = -7 widens the range with 7.
	 */
	public void findMinMaxRadial() {
		if (level < chart.dataDim) {
			for (MultiDimData element : multiData) {
				element.findMinMaxRadial();
			}
		} else {
			if (plotData.isEmpty())
				return;
			double y;
			if ((y = Math.abs(((Coordinate) plotData.element).y)) > chart.maxCoord.y) {
				chart.maxCoord.y = y;
			}
			if (y < chart.minCoord.y) {
				chart.minCoord.y = y;
			}
		}
	}

	/**
	 * Works at each node whose children are leaves. Positive values add to sum1 and zero or
	 * negative values to sum2, and both running sums are compared after every child. Values 5, -3,
	 * 4 give sum1 5, 5, 9 and sum2 0, -3, -3. Because sum2 starts at 0, chart.minvalue drops to at
	 * most 0 once any such node has a child.
	 */
	public void findMinMaxSum() {
		if (level < chart.dataDim - 1) {
			for (MultiDimData element : multiData) {
				element.findMinMaxSum();
			}
		} else {
			double sum1 = 0;
			double sum2 = 0;
			double t;
			for (MultiDimData element : multiData) {
				if ((t = element.plotData.getValue()) > 0) {
					sum1 += t;
				} else {
					sum2 += t;
				}
				if (sum1 > chart.maxvalue) {
					chart.maxvalue = sum1;
				}
				if (sum2 < chart.minvalue) {
					chart.minvalue = sum2;
				}
			}
		}
	}

	/**
	 * Checks every prefix of the running sum against the primary or secondary range, chosen by
	 * firstvalue. Values 3, -5, 4 give prefixes 3, -2, 2, so max reaches at least 3 and min at
	 * most -2.
	 */
	public void findMinMaxCumSum(boolean firstvalue) {
		if (level < chart.dataDim - 1) {
			for (MultiDimData element : multiData) {
				element.findMinMaxCumSum(firstvalue);
			}
		} else {
			double sum = 0;
			for (MultiDimData element : multiData) {
				sum += element.plotData.getValue();
				if (firstvalue) {
					if (sum > chart.maxvalue) {
						chart.maxvalue = sum;
					}
					if (sum < chart.minvalue) {
						chart.minvalue = sum;
					}
				} else {
					if (sum > chart.maxvalue2) {
						chart.maxvalue2 = sum;
					}
					if (sum < chart.minvalue2) {
						chart.minvalue2 = sum;
					}
				}
			}
		}
	}

	/**
	 * Routes the record number to the single leaf addressed by loc.
	 */
	public void add(int[] loc, int recNo, boolean firstvalue) {
		if (level < chart.dataDim) {
			multiData[loc[level]].add(loc, recNo, firstvalue);
		} else {
			plotData.add(recNo, firstvalue);
		}
	}

	//major drawing things
	public abstract void drawFace(CGraphics cg);

	/**
	 * Draws with this node's own point and thickness.
	 */
	public void drawLine(CGraphics cg) {
		drawLine(cg, point, lineThickness);
	}

	public abstract void drawLine(CGraphics cg, Point3D p, int lineThickness);

	/**
	 * Same as drawLine(cg), with primaryData passed on to the subclass.
	 */
	public void drawLine(CGraphics cg, MultiDimData primaryData) {
		drawLine(cg, point, lineThickness, primaryData);
	}

	public abstract void drawLine(CGraphics cg, Point3D p, int lineThickness, MultiDimData primaryData);

	public abstract void prepare3DPoint(Object graphics, double zval,
			Point3D tmpPoint3D);

	public abstract void prepare3DLine(Object graphics, double x, double y,
			Point3D tmpPoint3D, boolean is2DReqd);

	/**
	 * At nodes whose children are leaves, pairs each child index with that child's point.x and
	 * stores the sorted indices in order. order must already be allocated, and its length decides
	 * how many children take part.
	 */
	public void sortPoint() {
		if (level < chart.dataDim - 1) {
			for (MultiDimData element : multiData) {
				element.sortPoint();
			}
		} else {
			KeyPair pair[] = new KeyPair[order.length];
			for (int i = 0; i < order.length; i++) {
				pair[i] = new KeyPair(i, multiData[i].point.x);
			}
			Object[] result = KeyPair.sortkey(pair);
			for (int i = 0; i < order.length; i++) {
				order[i] = ((Integer) result[i]).intValue();
			}
		}
	}

	/**
	 * Starts the recursive area drawing with this node's own area as the parent area.
	 */
	public void drawArea(CGraphics cg) {
		drawArea(cg, area);
	}

	public void drawPoint(CGraphics cg) {
		drawPoint(cg, point);
	}

	public abstract void prepare3DBox(Object gc);

	public abstract void prepare3DPie(Object gc, double zval);

	public abstract void prepare3DDoughnut(Object gc, double zval);

	public abstract void prepare3DPoint(Object gc, double z);

	public abstract void prepare3DLine(Object gc, double x, double y, boolean is2DReqd);

	public abstract void prepare3DLine(Object gc, double x, double y);

	public abstract void prepare3DArea(Object gc, double x, int y);

	public abstract void prepare3DStackArea(Object gc, double x, int y);

	public abstract void prepare3DArea(Object gc, double x, int y, Area area);

	public abstract void prepare3DStackArea(Object gc, double x, int y, Area area);

	public abstract void addArea(Object gc, Point3D point3D, Point3D point3D2,
			Point3D point3D3, Point3D point3D4, double z, Area area2);

	public abstract void prepare3DPie(Object gc, double x, Area area);

	public abstract void drawHLCOArea(CGraphics cg, Area parentArea);

	/**
	 * Top-level entry, starting at pie index 0.
	 */
	private void drawArea(CGraphics cg, Area parentArea) {
		drawArea( cg, parentArea, 0);
	}

	/**
	 * The threshold is a percentage and a full pie is 360 degrees, so each percent is 3.6 degrees;
	 * a threshold of 5 catches slices of 18 degrees or less. The check is off when the color array
	 * is null or empty, or the threshold is not positive.
	 */
	public boolean isAngleLessThanThreshold(){
	    if(chart.colorArrayForPieThreshold == null) return false;
	    if(chart.colorArrayForPieThreshold.length == 0) return false;
	    if(chart.colorThresholdForPie <= 0) return false;
	    return arcAngle.angle <= 3.6*chart.colorThresholdForPie;
	}

		/**
		 * idx starts at -1, rises once for each small sibling before this one, and once more on
		 * reaching this node. For siblings small, big, small, this, idx ends at 2, which with two
		 * colors selects index 0. A pattern keeps its type and any custom image; a plain color is
		 * rebuilt with the same RGBA values.
		 */
		public Color getThresholdColor(Color originalColor){
	   int idx = -1;
	   for(MultiDimData element : parent.multiData){
        if(element == null) continue;
        
			if(element == this){
				idx ++;
				break;
			}
			if(element.isAngleLessThanThreshold())
				idx++;
		}
		Color c = chart.colorArrayForPieThreshold[
		          idx % chart.colorArrayForPieThreshold.length];
	    if(originalColor instanceof QbPattern){
	    	QbPattern newColor = new QbPattern(c, ((QbPattern)originalColor).getPatternTypeID()); 
	    	if(((QbPattern)originalColor).getPatternTypeID() == QbPattern.CUSTOMPATTERN){
	    		newColor.setPatternImage((((QbPattern)originalColor).getPatternImage()));  

	    	}
	    	return newColor;
	    }else{
	    	return new Color(c.getRed(),c.getGreen(),c.getBlue(),c.getAlpha());
	    }

	}

	/**
	 * Interior nodes pass down the parent area when their own area is automatic, and pass the
	 * child index as the pie index when dataDim exceeds 1. Gantt charts visit children in reverse;
	 * others go forward. Either way the Gantt end point is cleared before the first child drawn,
	 * so arrows only join leaves that follow each other under one parent.
	 */
	private void drawArea(CGraphics cg, Area parentArea, int pieIndex) {
		if (level < chart.dataDim) {
			if(chart.chartType == Chart.GANTT){
				for (int i=multiData.length - 1;i>=0;i--) {
					if(i == (multiData.length - 1))
						chart.setGanttEndPoint(null);

					multiData[i].drawArea(cg, area.automatic ? parentArea : area, chart.dataDim == 1 ? 0 : i);
				}
			}else{
				for (int i=0;i<multiData.length;i++) {
					if(i == 0)
						chart.setGanttEndPoint(null);
					multiData[i].drawArea(cg, area.automatic ? parentArea : area, chart.dataDim == 1 ? 0 : i);
				}
			}
		} else {
			// In a two-dimension pie the slice takes its parent's color. A white slice draws a
			// border when isDrawBorderForWhiteArea allows it.
			if (chart.chartType == Chart.PIE) {
				PieChart pchart = ((IPieChart)chart).getPieChart();
				// For PIE chart of series2D the area uses the parent area's color
				if(chart.dataDim == 2)
					area.areaColor = parentArea.areaColor;

				cg.setColor(area.areaColor);
				boolean drawBorder = chart.drawDataBorder;

				if(area.areaColor.getRGB() == Color.white.getRGB() &&
						chart.isDrawBorderForWhiteArea())
					drawBorder = true;
				// Only one piece of data, so a full 360-degree ellipse is drawn and nothing else
				// is done.
				if (chart.mDataLen[0] == 1) { //if only one piece in data
					cg.fillArc(pchart.center[pieIndex].x, pchart.center[pieIndex].y, pchart.piewidth[pieIndex], pchart.pieheight[pieIndex], 0, 360, this, drawBorder, false,
							chart.getPieBorderColor());
					return;
				} else { //more than one piece and plain
					// Slices with no positive angle draw nothing.
					if (arcAngle.angle > 0) {
					// A small slice takes a threshold color, but only a one-dimension pie stores
					// it back into area. The white test then re-reads area's color, which keeps
					// the original color in the two-dimension case.
					if(isAngleLessThanThreshold()){
						Color originalColor = area.areaColor;
						Color c = getThresholdColor(originalColor);
							
						if(chart.dataDim == 1){
							area.areaColor = c;
						}
						cg.setColor(c);
						
						if(area.areaColor.getRGB() == Color.white.getRGB() &&
								chart.isDrawBorderForWhiteArea())
							drawBorder = true;
						

					}
				
					// A slice is drawn exploded when it is flagged, the slice distance is
					// non-zero, and either sector gaps are off or the slice is under 320 degrees.
					if (plotData.bSlice && pchart.sliceDistance != 0.0 &&
						 (!pchart.isSectorGapEnabled() || arcAngle.angle < 320)) {
						// Plain explode: the ellipse moves along the slice's mid-angle by half the
						// size times sliceDistance. With width 200, distance 0.1 and mid-angle 0,
						// x moves by 10.
						if (!pchart.isSectorGapEnabled() || 
							 (pchart.sliceDistance <= 0)) {
							double angle = (arcAngle.start+arcAngle.angle/2)*Math.PI/180.0;
							cg.fillArc((int) (pchart.center[pieIndex].x + pchart.piewidth[pieIndex] * pchart.sliceDistance * Math.cos(angle) / 2),
									(int) (pchart.center[pieIndex].y + pchart.pieheight[pieIndex] * pchart.sliceDistance * Math.sin(angle) / 2),
									pchart.piewidth[pieIndex],
									pchart.pieheight[pieIndex], (int) Math.floor(arcAngle.start), (int) Math.ceil(arcAngle.angle), this, drawBorder, true,
									chart.getPieBorderColor());
						} else{
							// Gap mode: d is the offset. a = d / sin(half angle) is how far the
							// centre moves so that both straight edges end up d away, and the
							// ellipse shrinks by 2a. With d 10 and a 60-degree slice, a is 20, and
							// a width of 200 becomes 160.
							double d = pchart.piewidth[pieIndex] * pchart.sliceDistance / 2;
							double gap = Math.asin(d / 2 / pchart.piewidth[pieIndex] / 2) * 4 * 180 / Math.PI;
							double a = d / Math.sin(arcAngle.angle / 2 * Math.PI / 180);			//height of triangle, where depth at the top = d
							double rw = pchart.piewidth[pieIndex] - a * 2;
							double rh = pchart.pieheight[pieIndex] - a * 2;
							double angle = (arcAngle.start + arcAngle.angle / 2) * Math.PI / 180;
							// The shifted, shrunk arc is drawn only when a, rw and rh are all
							// positive; otherwise the slice is not drawn.
							if (pchart.isExplodedAll() && pchart.isSectorAlike()) {
								if (a > 0 && rw > 0 && rh > 0)
								 	//x = center x + a * cos(angle), y = center y + a * sin(angle), w = rw, h = rh
									cg.fillArc((int)Math.rint(pchart.center[pieIndex].x + a * Math.cos(angle)), (int)Math.rint(pchart.center[pieIndex].y + a * Math.sin(angle)), (int)Math.rint(rw), (int)Math.rint(rh), (int)Math.rint(arcAngle.start), (int)Math.rint(arcAngle.angle), this, drawBorder, true, chart.getPieBorderColor());
							} else {
								// For a 10-degree slice with a gap of 6: 12 > 8, so the gap
								// becomes floor(4) = 4, and the arc starts 4 degrees later and
								// spans 2.
								if (gap * 2 > arcAngle.angle - 2) { //if gap > arcangle, gap = (arcangle - 2)/2 if >= 0 and gap = 0 if arcangle - 2 < 0
									gap = Math.floor((arcAngle.angle - 2) / 2);
									if (gap < 0)
										gap = 0;
								}
								cg.fillArc((int)Math.rint(pchart.center[pieIndex].x), (int)Math.rint(pchart.center[pieIndex].y), pchart.piewidth[pieIndex], pchart.pieheight[pieIndex], (int)Math.rint(arcAngle.start + gap), (int)Math.rint(arcAngle.angle - 2 * gap), this, drawBorder, true, chart.getPieBorderColor());
							}
						}
					} else {
						// The start is floored and the span ceiled, so a slice from 10.4 spanning
						// 20.3 is drawn from 10 spanning 21.
						cg.fillArc(pchart.center[pieIndex].x, pchart.center[pieIndex].y, pchart.piewidth[pieIndex], pchart.pieheight[pieIndex],
								(int) Math.floor(arcAngle.start), (int) Math.ceil(arcAngle.angle), this, drawBorder, true, chart.getPieBorderColor());
					}

				}
			}

			}
			else if (chart.chartType == Chart.DOUGHNUT) {
				// Doughnut version of the pie branch, using the ring thickness. The single-piece
				// case uses pieThickness[0] for the full ring.
				PieChart pchart = ((IPieChart)chart).getPieChart();
				// For PIE chart of series2D the area uses the parent area's color
				if(chart.dataDim == 2)
					area.areaColor = parentArea.areaColor;

				cg.setColor(area.areaColor);
				boolean drawBorder = chart.drawDataBorder;

				if(area.areaColor.getRGB() == Color.white.getRGB() &&
						chart.isDrawBorderForWhiteArea())
					drawBorder = true;

				if (chart.mDataLen[0] == 1) { //if only one piece in data
					cg.fillDoughnutArc(pchart.center[pieIndex].x, pchart.center[pieIndex].y, pchart.piewidth[pieIndex], pchart.pieheight[pieIndex], 0, 360, this, drawBorder, false,
								chart.getPieBorderColor(), pchart.pieThickness[0]);
				} else { //more than one piece and plain
					if (arcAngle.angle > 0) {
						if(isAngleLessThanThreshold()){
							Color originalColor = area.areaColor;
							Color c = getThresholdColor(originalColor);

							if(chart.dataDim == 1){
								area.areaColor = c;
						}
							cg.setColor(c);

							if(area.areaColor.getRGB() == Color.white.getRGB() &&
									chart.isDrawBorderForWhiteArea())
								drawBorder = true;
						}

						if (plotData.bSlice && pchart.sliceDistance != 0.0 &&
						     (!pchart.isSectorGapEnabled() || arcAngle.angle < 320)) {
							if (!pchart.isSectorGapEnabled() || 
								 (pchart.sliceDistance <= 0)) {
								double angle = (arcAngle.start + arcAngle.angle / 2) * Math.PI / 180;
								cg.fillDoughnutArc((int) (pchart.center[pieIndex].x + pchart.piewidth[pieIndex] * pchart.sliceDistance * Math.cos(angle) / 2),
									(int) (pchart.center[pieIndex].y + pchart.pieheight[pieIndex] * pchart.sliceDistance * Math.sin(angle) / 2),
									pchart.piewidth[pieIndex],
									pchart.pieheight[pieIndex],
									(int) Math.floor(arcAngle.start),
									(int) Math.ceil(arcAngle.angle),
									this,
									drawBorder,
									true,
									chart.getPieBorderColor(), pchart.pieThickness[pieIndex]);
							} else{
									// The sizes at index 0 serve only as the a, rw, rh gate. The
									// angular gap is rint(sliceDistance * 90) per side: a distance
									// of 0.1 gives 9, so the start moves 9 degrees and the span
									// shrinks by 19.
									double d = pchart.piewidth[0] * pchart.sliceDistance / 2;
									double a = d / Math.sin(arcAngle.angle / 2 * Math.PI / 180);			//height of triangle, where depth at the top = d
									double rw = pchart.piewidth[0] - a * 2;
									double rh = pchart.pieheight[0] - a * 2;
									
									int gap = (int)Math.rint(pchart.sliceDistance * 360/ 4);
								if (a > 0 && rw > 0 && rh > 0)
									cg.fillDoughnutArc((int)Math.rint(pchart.center[pieIndex].x), (int)Math.rint(pchart.center[pieIndex].y), pchart.piewidth[pieIndex], pchart.pieheight[pieIndex], (int)Math.rint(arcAngle.start) + gap, (int)Math.rint(arcAngle.angle) - (gap * 2 + 1), this, drawBorder, true, chart.getPieBorderColor(), pchart.pieThickness[pieIndex]);
							}
						} else {
							cg.fillDoughnutArc(pchart.center[pieIndex].x, pchart.center[pieIndex].y, pchart.piewidth[pieIndex], pchart.pieheight[pieIndex],
									(int) Math.floor(arcAngle.start), (int) Math.ceil(arcAngle.angle), this, drawBorder, true, chart.getPieBorderColor(), pchart.pieThickness[pieIndex]);
						}

					}
				}
			} else if (plotData.isEmpty())
				return;
			else {
				// HLCO leaves that hold hi/low data hand drawing to the subclass.
				if (chart.chartType == Chart.HLCO && hilow != null)
					drawHLCOArea(cg, parentArea);
				else {
					// The area's depth, black-border flag and border color are overridden with the
					// chart's data-border settings only for this draw, then restored, so the
					// stored area keeps its own values.
					if (chart.getDataBorder()
							&& chart.getDataBorderThickness() > 0
							&& (chart.is2DimChart() || chart.get3DDrawType() != 0)) {
						int depth = area.depth;
						boolean drawBlackBorder = area.drawBlackBorder;
						Color borderColor = area.borderColor;

						area.depth = chart.getDataBorderThickness();
						area.drawBlackBorder = true;
						area.borderColor = chart.getDataBorderColor();
						area.draw(cg, area.automatic ? parentArea : area, this,
								chart.isShowShadowOnPoint()); // check for
						// automatic Area

						area.depth = depth;
						area.drawBlackBorder = drawBlackBorder;
						area.borderColor = borderColor;

					} else
						area.draw(cg, area.automatic ? parentArea : area, this, chart.isShowShadowOnPoint());
					// Draws an elbow connector from the previous bar's end, stored on the chart,
					// to this bar, then an arrowhead, and finally records this bar's end for the
					// next leaf.
					if(chart.chartType == Chart.GANTT && chart.isGanttArrowsDrawn()){
						Point3D p = getPreviousPoint();
						if(p!=null){
							Point3D current = getCurrentPoint(p);
							cg.setColor(Color.black);
							cg.fillLine(p.x,p.y,current.x,p.y,2);
							cg.fillLine(current.x,p.y,current.x,current.y,2);
							int x[] = new int[5];
							int y[] = new int[5];
							x[0] = current.x -1;
							x[1] = x[0]+2;
							x[2] = x[0]+6;
							x[3] = x[0]-4;
							x[4] = x[0];
							y[0] = y[1] = y[4] = current.y;
							// The arrowhead's base is offset from the tip by one seventh of the
							// vertical gap. With previous y 100 and current y 170, yAdj is 10, so
							// the base sits at 160 and the tip at 170.
							int yAdj = (current.y - p.y)/7;
							y[2] = y[3] = y[0] - yAdj;
							Polygon poly = new Polygon(x,y,5);
							cg.fillPolygon(poly,null);
						}
						setPreviousPoint();
					}
					// The second HLCO piece is always recolored one shade darker, taken from the
					// parent color when area is automatic.
					if (area2 != null) {
						area2.setColor(area.automatic ? parentArea.areaColor.darker() : area.areaColor.darker());
						area2.draw(cg, area2, this, chart.isShowShadowOnPoint());
				}
			}
		}
	}
	}

	protected abstract void drawPoint3D(CGraphics cg, Point3D pParentPoint);

	/**
	 * Children whose point is automatic inherit the parent's point. For Flash graphics, each
	 * leaf's tooltip and link are set before drawing and reset afterwards.
	 */
	private void drawPoint(CGraphics cg, Point3D pParentPoint) {
		if (level < chart.dataDim) {
			for (MultiDimData element : multiData) {
				element.drawPoint(cg, point.automatic ? pParentPoint : point);
			}
		} else {
			if (plotData.isEmpty())
				return;
			if (cg.g instanceof IFlashGraphics) {
				((IFlashGraphics) cg.g).setToolTipsAndLink(this);
			}
			drawPoint3D(cg, pParentPoint);
			if (cg.g instanceof IFlashGraphics) {
				((IFlashGraphics) cg.g).resetToolTipsAndLink();
			}
		}
	}
	
	private Point3D getPreviousPoint() {
		return chart.getGanttEndPoint();
	}
	
	/**
	 * The Gantt end point is the bar's right edge at its vertical middle.
	 */
	private void setPreviousPoint(){
		Point3D p = new Point3D();
		p.x = area.p1.x > area.p2.x ? area.p1.x : area.p2.x;
		p.y = (area.p1.y + area.p2.y)/2;
		chart.setGanttEndPoint(p);
	}
	
	/**
	 * Arrow target: the bar's left edge, kept at least 5 px right of the previous end, on the bar
	 * edge nearer the previous point. With previous y 100 and a bar spanning 150..170, the target
	 * y is 150.
	 */
	private Point3D getCurrentPoint(Point3D p){
		Point3D q = new Point3D();
		q.x = area.p1.x < area.p2.x ? area.p1.x : area.p2.x;
		if(p.x + 5 > q.x){
			q.x = p.x + 5;
		}
		if(area.p1.y > p.y){
			q.y = area.p1.y > area.p2.y ? area.p2.y : area.p1.y;
		}else{
			q.y = area.p1.y < area.p2.y ? area.p2.y : area.p1.y ;
		}
		
		return q;
	}

	/**
	 * Assigns non-gray colors from a fresh color set.
	 */
	public void randomColor(Area area) {
		assignColors(area, false, null);
	}
	
	public void assignColors(Area parentArea, boolean grayScale, ChartColorSet chartColorSet) {
		// Recursive calls pass the set along, so siblings draw from one color sequence.
		if(chartColorSet == null) chartColorSet = new ChartColorSet(false);
		// Stack charts color per series rather than recursively. With two dimensions, each series
		// i of category 0 takes the next color, and the i-th node of every other category copies
		// that color, shape and size. With three dimensions the middle index plays the category
		// role. The two-dimension loop returns early once j reaches the number of categories held.
		if (Chart.stackType(chart.chartType)) {
			chartColorSet.resetColorIndex();
			if (chart.dataDim == 2) {
				for (int i = 0; i < chart.mDataLen[1]; i++) {
					MultiDimData b = multiData[0].multiData[i];
					b.area.automatic = false;
					int shape = b.point.shape;
					int size = b.point.size;
					b.point.automatic = false;
					b.point.color = b.area.areaColor = chartColorSet.getNextColor(b.area.areaColor);
				      chart.mddSetColor(b, b);
					b.setFaceColor(b.area.areaColor);
					for (int j = 1; j < chart.mDataLen[0]; j++) {
						if (j >= multiData.length)
							return;
						MultiDimData a = multiData[j].multiData[i];
						chart.mddSetColor(a, b);
						a.setFaceColor(b.area.areaColor);
						a.area.automatic = false;
						a.point.automatic = false;
						a.point.setShape(shape);
						a.point.setSize(size);
						a.point.setColor(b.point.color);

					}
				}
			} else if (chart.dataDim == 3) {
				for (int i = 0; i < chart.mDataLen[0]; i++) {
					for (int j = 0; j < chart.mDataLen[2]; j++) {
						MultiDimData b = multiData[i].multiData[0].multiData[j];
						b.area.automatic = false;
						int shape = b.point.shape;
						int size = b.point.size;
						b.point.automatic = false;
						b.point.color = b.area.areaColor = chartColorSet.getNextColor(b.area.areaColor);
						chart.mddSetColor(b, b);
						b.setFaceColor(b.area.areaColor);
						for (int k = 1; k < chart.mDataLen[1]; k++) {
							MultiDimData a = multiData[i].multiData[k].multiData[j];
						    chart.mddSetColor(a, b);
							a.setFaceColor(b.point.color);
							a.area.automatic = false;
							a.point.automatic = false;
							a.point.setShape(shape);
							a.point.setSize(size);
							a.point.setColor(b.point.color);
						}
					}
				}
			}
		} else {
			// Automatic areas take the parent's color. A non-automatic interior node whose first
			// child is automatic takes the next color, which that child then inherits.
			if (level < chart.dataDim) {
				if (area.automatic)
					area.setColor(chart.getSpace(), parentArea.areaColor);
				else if (multiData.length > 0 && multiData[0].area.automatic) 
					area.areaColor = point.color = chartColorSet
							.getNextColor(area.areaColor);
				for (MultiDimData element : multiData) {
					element.assignColors(area, grayScale, chartColorSet);
				}
				// After recursion the node adopts its first child's color, so it needs at least
				// one child.
				area.areaColor = point.color = multiData[0].area.areaColor;
			} else {
				// Leaves: automatic areas take the parent's color; others take a random gray or
				// the next color, depending on grayScale.
				if (area.automatic) {
					area.setColor(chart.getSpace(), parentArea.areaColor);
				} else {
					if (grayScale)
						area.areaColor = point.color = chartColorSet
								.getRandomGrayScale();
					else
						area.areaColor = point.color = chartColorSet
								.getNextColor(area.areaColor);
					area.setColor(chart.getSpace(), area.areaColor);
				}
				if (area2 != null) {
					area2.setColor(chart.getSpace(), area.automatic ?
						 parentArea.areaColor.darker() :
						 area.areaColor.darker());
				}
			}
		}
	}
	 
	public abstract void randomColor(Point3D point);
	
	public abstract void setFaceColor(Area area);
	
	public abstract void setFaceColor(Color color);

	public abstract void prepare3DBox(Object gc, Area area);

	public Object select(CGraphics cg, int x, int y) {
		return select(cg, x, y, chart.chartType);
	}

	public Object select(CGraphics cg, int x, int y, int chartType) {
		return select(cg, x, y, chartType, false);
	}
	
	/**
	 * Returns null here, so selection through these overloads finds nothing unless a subclass
	 * overrides it.
	 */
	public Object select(CGraphics cg, int x, int y, int chartType, boolean useLast) {
		return null;
	}

	public abstract Object select2(CGraphics cg, int x, int y);

	public abstract int selectLine(CGraphics cg, int x, int y);

	public abstract MultiDimData selectArea(CGraphics cg, int x, int y);
	
	public abstract MultiDimData selectStackArea(CGraphics cg, int x, int y);

	public abstract MultiDimData selectPie(CGraphics cg, int x, int y);

	/**
	 * A point is inside the ring when it lies in the outer sector but not in the inner one, which
	 * is narrower by half the width in both axes. With width and height 200, the ring lies between
	 * radii 50 and 100.
	 */
	public boolean insideDoughnutArc(int tx, int ty, int width, int height, int startAngle, int arcAngle, int cx, int cy) {
		int arcLen = width/2;
		if(!insideArc(tx,ty,width,height,startAngle,arcAngle,cx,cy))
			return false;

		if(insideArc(tx,ty,width-arcLen,height-arcLen,startAngle,arcAngle,cx,cy))
			return false;

		return true;
	}
	/**
	* Check if Point cx,cy is inside an segment of an ellipse
	*/
	public boolean insideArc(int tx, int ty, int width, int height, int startAngle, int arcAngle, int cx, int cy) {
		//Check if the point is inside the ellipse

		width/=2;
		height/=2;

		if((tx - cx) * (tx - cx)/((double) width * width) + ((ty - cy) * (ty - cy))/((double) height * height) > 1)
			return false;

		//Now check if the angle is in segment of ellips
		if (startAngle >= 360) startAngle %= 360;
		if(arcAngle - startAngle >= 360) return true; //ecllips
		arcAngle += startAngle;
		//NOTE: tx,ty is the centre and cx,cy the selected point
		//atan2 requires (y,x) order; screen y grows downward
		double angle = Math.atan2((ty-cy), (cx-tx));
		if(angle < 0) angle += 2*Math.PI;
		angle *= 180/Math.PI;

		startAngle %= 360;
		arcAngle %= 360;
		if(startAngle > arcAngle) arcAngle += 360;
		if(angle >= startAngle && angle <= arcAngle){
			return true;
		}

		angle += 360;
		if(angle >= startAngle && angle <= arcAngle){
			return true;
		}
		return false;
	}

	/**
	 * At depth lv the children are rearranged by neworder, which needs at least as many entries as
	 * there are visible children. Indices past the visible list come from originalMultiData: with
	 * 3 of 5 visible, {4, 0, 1} gives hidden child 4, then children 0 and 1.
	 */
	public void reorder(int[] neworder, int lv) {
		if (level < lv) {
			for (MultiDimData element : multiData) {
				element.reorder(neworder, lv);
			}
		} else {
			MultiDimData[] newMultiData = new MultiDimData[multiData.length];
			for(int i=0;i<multiData.length;i++) {
				if(neworder[i] < multiData.length)
					newMultiData[i] = multiData[neworder[i]];
				else
					newMultiData[i] = originalMultiData[neworder[i]];
			}
			multiData = newMultiData;
		}
	}

	public abstract void prepare_stacklabel(boolean bcreate);
	
	public abstract void prepare_label(boolean bcreate);

	public abstract void prepare_secondary_label(boolean bcreate);
	
	public abstract void prepare_label(boolean bcreate, MultiDimData aroundData);

	public abstract void prepare_label3D(boolean bcreate);

	public abstract void prepare_secondary_label3D(boolean bcreate);

	public abstract void prepare_stacklabel3D(boolean bcreate);

	/**
	 * Adds left/right offsets to labels based on their alignment
	 */
	protected int getOffsetLeft(int align) {
		if(align == 4)
			return chart.dataBorderThickness/2 + 2;
		else if(align == 3)
			return -(chart.dataBorderThickness/2 + 2);
		else
		return 0;
	}
	
	/**
	 * Measures a sample string in the top-label font and angle; returns 0 when there is no chart
	 * or graphics to measure with.
	 */
	public int getTopLabelHeight() {
		if(chart != null && chart.cgraphics != null) {
			CString str = new CString("ABC48yg", chart.topvalueLabel_font, null, chart.topvalueLabel_color,0,chart.topvalueLabel_angle);
			return str.getFontHeight(chart.cgraphics);
		}
		return 0;
	}

	/**
	 * Follows parent links up to the node whose parent is null.
	 */
	public MultiDimData getRootMData() {
		MultiDimData rootMData = this; 
		while (rootMData.parent != null) {
		  rootMData = rootMData.parent;
		}
		return rootMData;
	}
	
	/**
	 * Attaches the label to this node, with no Flash point.
	 */
	protected void addLabels(boolean bcreate, Color c, Point3D p, String label, int align) {
		addLabels(bcreate, c, p, label, align, this, null);
	}

	protected void addLabels(boolean bcreate, Color c, Point3D p, String label, int align,
			MultiDimData dataObj, Point3D flashPt) {
		addLabels(bcreate, c, p, label, align, dataObj, flashPt, true);
	}
	
	/**
	 * The create pass appends a new CString to chart.topLabels. The separate Flash label is not
	 * added to the list. The reuse pass takes the entry at chart.toplabel_count, restyles it and
	 * advances the counter, so it must visit labels in the same order as the create pass.
	 */
	protected void addLabels(boolean bcreate, Color c, Point3D p, String label, int align,
			MultiDimData dataObj, Point3D flashPt,boolean showLabelInFlash) {
		if (bcreate) {
			dataObj.topLabel = new CString(label,
					chart.topvalueLabel_font, p, c, align,
					chart.topvalueLabel_angle);
			dataObj.topLabel.showLabelInFlash = showLabelInFlash;
			chart.topLabels.addElement(dataObj.topLabel);

//			 flash :  for flash
			if (flashPt != null) {
				dataObj.flashLabel = new CString(label,
						chart.topvalueLabel_font, flashPt, c, align,
						chart.topvalueLabel_angle);
			dataObj.flashLabel.showLabelInFlash = showLabelInFlash;
			
			}
			// end flash : for flash
		} else {
			CString s = chart.topLabels.elementAt(chart.toplabel_count);
			s.setFont(chart.topvalueLabel_font, chart.topvalueLabel_angle);//when show anywhere topvalueLabel_angle is stored
			s.setColor(c);
			s.setString(label);
			s.setpos(p);
			dataObj.topLabel = s;
			dataObj.topLabel.showLabelInFlash = showLabelInFlash;
			
//			 flash : for flash
			if (flashPt != null) {
				// This is the same list entry as s, so topLabel and flashLabel end up sharing one
				// object, positioned at flashPt.
				CString s2 = chart.topLabels.elementAt(chart.toplabel_count);
				s2.setFont(chart.topvalueLabel_font, chart.topvalueLabel_angle);//when show anywhere topvalueLabel_angle is stored
				s2.setColor(c);
				s2.setString(label);
				s2.setpos(flashPt);
				dataObj.flashLabel = s2;
			    dataObj.flashLabel.showLabelInFlash = showLabelInFlash;
			}
			// end flash :  for flash
			
			chart.toplabel_count++;
		}
	}
	
	/**
	 * Add StackTotal Labels for Bar Chart.
	 */
	protected void addStackTotalLabel(boolean bcreate, Color c, Point3D p, String label) {
		int align;
		MultiDimData dataObj = multiData[multiData.length-1];
		if (bcreate) {
			align = getCStringAlignForBarChart(chart.topLabel_Alignment, false);		
			dataObj.stackTotalLabel = new CString(label,
					chart.topvalueLabel_font, p, c, align,
					chart.topvalueLabel_angle);
			chart.topLabels.addElement(dataObj.stackTotalLabel);
		}else{
			CString s = chart.topLabels.elementAt(chart.toplabel_count);
			s.setFont(chart.topvalueLabel_font, chart.topvalueLabel_angle);//when show anywhere topvalueLabel_angle is stored
			s.setColor(c);
			s.setString(label);
			s.setpos(p);
			dataObj.stackTotalLabel = s;
			chart.toplabel_count++;
		}
	}

	/**
	 * Secondary labels use their own list and counter, and the result replaces this node's
	 * topLabel reference.
	 */
	protected void addLabels2(boolean bcreate, Point3D p, String label, int align) {
		if (bcreate)
		{
			chart.topLabels2.addElement(topLabel = new CString(label,
					chart.topvalueLabel2_font, p, chart.topvalueLabel2_color, align,
					chart.topvalueLabel2_angle));
		} else {
			topLabel = chart.topLabels2.elementAt(chart.toplabel2_count);
			topLabel.setFont(chart.topvalueLabel2_font, chart.topvalueLabel2_angle);//when show anywhere topvalueLabel2_angle is stored
			topLabel.setColor(chart.topvalueLabel2_color);
			topLabel.setString(label);
			topLabel.setpos(p);
			chart.toplabel2_count++;
		}

	}
	/**
	 * Maps the top label alignment to a CString alignment.
	 */
	protected int getCStringAlignForBarChart(int topLabel_Alignment, boolean negativeFlag){
		int align;		
		switch(topLabel_Alignment) {
// Horizontal Alignments are mirrored for negative bars
		case 0:
		case 4:
			align = negativeFlag? 4: 2;
			break;
		case 2:		
		case 3:
			align = negativeFlag? 2: 4;
			break;
		default:
			align = 0;
		}
		return align;
	}

}
