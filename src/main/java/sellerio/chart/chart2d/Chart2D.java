package sellerio.chart.chart2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

import sellerio.chart.Area;
import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.ControlLine;
import sellerio.chart.DataLine;
import sellerio.chart.DataLineSet;
import sellerio.chart.ExportChart;
import sellerio.chart.HorzVertLine;
import sellerio.chart.Line;
import sellerio.chart.MultiDimData;
import sellerio.chart.StackChart;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.ControlRange;
import sellerio.util.Point_2D;
import sellerio.util.Point_3D;
import sellerio.util.PolyLine;
import sellerio.util.internal.Composite;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.RenderingChart;

/** A 2D class of chart.
 */
public abstract class Chart2D extends Chart
{
	protected boolean isSwapAxis;
	public HorzVertLine2D horzVertLine2D = null;

	/** Constructor for a 2D chart.
	 * @param type	int denoting the chart type.
	 * @param _chart	chart. It is an original chart.
	 */
	public Chart2D(int type, Chart _chart){
		super(type,true,_chart);
		horzVertLine2D = new HorzVertLine2D(this);
	}

	/** Constructor for a 2D chart. Setting data.
	 * @param component	a component to draw a chart.
	 * @param type	int denoting the chart type.
	 * @param _colData	an array of ColData is needed by a dimensional chart.
	 */
	public Chart2D(Component component, int type, ColData [] _colData) {
		super(component, type, true, _colData);
		horzVertLine2D = new HorzVertLine2D(this);
	}

	/** Constructor for a 2D chart. Setting data.
	 * @param component	a component to draw a chart.
	 * @param type	int denoting the chart type.
	 * @param _colData	an array of ColData is needed by a dimensional chart.
	 * @param usedColumnsList	a boolean array specifing which columns in _colData are used to draw chart.
	 */
	public Chart2D(Component component, int type, ColData [] _colData, boolean [] usedColumnsList) {
		super(component, type, true, _colData, usedColumnsList);
		horzVertLine2D = new HorzVertLine2D(this);
	}

	/** Computes the coordinate transformation.
	 * @param g a CGraphics object to paint upon.
	 * @param xmin, xmax, ymin, ymax range to transform to.
	 */
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax)
	{
		horzVertLine2D.setRangeColor(this);
	}

	/** Returns exporting chart Image Object of this chart in a particular size.
	 * @param w	width of the image.
	 * @param h	height of the image.
	 * @return	an Image object of this chart.
	 */
	public Image exportImageObject(int w, int h) {
		ExportChart2D exportchart = new ExportChart2D(this);
		return exportchart.createChartImage(w, h, component, false, false);
	}

	/**
	 * Returns the ExportChart need to generate images.
	 */
	public ExportChart createExportChart() {
		return new ExportChart2D(this);
	}

	/* no 3D components & features for 2D chart */

	/** computes for the location of an observer in 3D chart.
	 * @return -1.
	 */
	public float getlookfrom_x(){return -1;}

	/** computes for the location of an observer in 3D chart.
	 * @return -1.
	 */
	public float getlookto_x(){return -1;}

	/** computes for the location of light source in 3D chart.
	 * @return -1.
	 */
	public float getlightpos_x(){return -1;}

	/** computes for the location of an observer in 3D chart.
	 * @return -1.
	 */
	public float getlookfrom_y(){return -1;}

	/** computes for the location of an observer in 3D chart.
	 * @return -1.
	 */
	public float getlookto_y(){return -1;}

	/** computes for the location of light source in 3D chart.
	 * @return -1.
	 */
	public float getlightpos_y(){return -1;}

	/** computes for the location of an observer in 3D chart.
	 * @return -1.
	 */
	public float getlookfrom_z(){return -1;}

	/** computes for the location of an observer in 3D chart.
	 * @return -1.
	 */
	public float getlookto_z(){return -1;}

	/** computes for the location of light source in 3D chart.
	 * @return -1.
	 */
	public float getlightpos_z(){return -1;}

	/** just sets location of an observer in a 3D chart.
	 */
	public void setlookfrom_x(float x){}

	/** just sets location of an observer in a 3D chart.
	 */
	public void setlookfrom_y(float y){}

	/** just sets location of an observer in a 3D chart.
	 */
	public void setlookfrom_z(float z){}

	/** returns a 3D space of this chart.
	 * @return null.
	 */
	public Object getSpace(){return null;}

	/** returns a FrameSurface of this 3D chart.
	 * @return null.
	 */
	public Object gethiddenSurface(){return null;}

	/* features of 2D chart */

	/** Creates a new Area for a data series.
	 * @return a new Area for a data series.
	 */
	public Area newArea(){
		return new Area2D();
	}

	/** Creates a new Area for a data series in a particular color.
	 * @param c	a Color to set.
	 * @return a new Area for a data series.
	 */
	public Area newArea(Color c){
		return new Area2D(c);
	}

	/** Creates a copy of existing Area object.
	 * @param ar	an original Area to copy from.
	 * @return	a copy of input Area object.
	 */
	public Area copyArea(Area ar){
		Area2D newArea = new Area2D();
		return ar.copyArea(newArea);
	}

	/** Creates a copy of existing Axis object.
	 * @param ax	an original Axis to copy from.
	 * @return a copy of input Axis object.
	 */
	public Axis copyAxis(Axis ax){
		Axis2D newAxis = new Axis2D(ax.orient, ax.title.copy(), ax.bshow);
		Grid2D newGrid = new Grid2D(ax.grid.orient, ax.grid.bshow);
		Ticker2D newTicker = new Ticker2D(newAxis);
		return ax.copy(newAxis, newGrid, newTicker);
	}

	/** Creates a new DataLineSet.
	 * @return a new DataLineSet.
	 * @see DataLineSet
	 */
	protected DataLineSet newDataLineSet(){
		return new DataLineSet2D(this);
	}

	/** Creates a new DataLineSet specified old DataLineSet.
	 * @param oldSet	an original DataLineSet to copy from.
	 * @return a new DataLineSet.
	 * @see DataLineSet
	 */
	protected DataLineSet newDataLineSet(DataLineSet oldSet){
		return new DataLineSet2D(this, oldSet);
	}

	/** Copies and sets 3D attributes of old chart.
	 * @param _chart	an original chart to copy 3D attributes from.
	 */
	public void copyChartAttributes3D(Chart _chart){}

	/** Prepares labels for 2D chart.
	 * @param bcreate	true for new Label Strings, otherwise existing Label Strings are updated.
	 */
	public void prepareLabel(boolean bcreate)
	{
		if(bcreate) topLabels.removeAllElements();
		else toplabel_count = 0;
		if(bcreate) topLabels2.removeAllElements();
		else toplabel2_count = 0;

		// generate labels of multiple data
		if(isShowDoubleValueForLine()) {
			mData.prepare_label(bcreate,mData2);
		}
		else {
			// generate labels of the primary data
			if(is2DChart)
			{
				// Stack charts other than type 11 use stacked label positions.
				if(chartType != PERCENTCOL && isStackType())
					mData.prepare_stacklabel(bcreate);
				else
					mData.prepare_label(bcreate);

				// generate labels of the secondary data
				if(showLegend2())
				{
					// copying parameters from primary chart to secondary
					// for use of secondary data label
					mData2.chart.toplabel2_count = this.toplabel2_count;
					mData2.chart.toplabel2_offset_up = this.toplabel2_offset_up;
					mData2.chart.toplabel2_offset_side = this.toplabel2_offset_side;
					mData2.chart.topvalueLabel2_color = this.topvalueLabel2_color;
					mData2.chart.topvalueLabel2_font = this.topvalueLabel2_font;
					mData2.chart.topvalueLabel2_angle = this.topvalueLabel2_angle;

					// In an overlay the secondary layer is drawn as a primary chart, so the
					// secondary label info is set as its primary info.
					if(!isOverlayCombo())
						mData2.chart.setSecondaryDataLabelInfo(this.getSecondaryDataLabelInfo());
					else // must set primary label property when combine layers in overlay
						mData2.chart.setPrimaryDataLabelInfo(this.getSecondaryDataLabelInfo());
					mData2.prepare_secondary_label(bcreate);
				}
			}
		}
	}

	/** Sets MultiDimData for this 2D chart.
	 * @param level	a dimension level of MultiDimData tree.
	 * @param _chart	a Chart which owns MultiDimData.
	 * @param parent	a parent of MultiDimData.
	 * @return	a new MultiDimData.
	 */
	public MultiDimData setMultiDimData(int level, Chart _chart, MultiDimData parent) {
		return new MultiDimData2D(level, _chart, parent);
	}

	/** Sets an Axis for this 2D chart.
	 * @param direction X or Y axis defined in Chart, and these correspond with an horizontal or an vertical.
	 * @param name the text title of the axis.
	 * @param showgrid flag to show grids.
	 * @return a new Axis2D object.
	 */
	public Axis setAxis(int direction, CString name, boolean showgrid) {
		return new Axis2D(direction, name, showgrid);
	}

	/** Recreate a table MultiDimData and show it.
	 */
	public void reCreateTable(){
		makeTable(mData, mData2);
		remakeTable = false;
	}

	/** Sets field order of field dimension.
	 * @param dimension	a dimension to re-order.
	 * @param order	an order to set.
	 * @param reorderColData	false to avoid reordering ColData itself.
	 */
	public void setFieldOrder(int dimension, int [] order, boolean reorderColData) {
		if(reorderColData) {
			colData[mDataMap[dimension]].setFieldOrder(order);
			// For chart type 14 each field has its own axis, so axisData and colDataAxis are
			// permuted with the fields; copies are taken first because order reads old positions
			// while the arrays are overwritten.
			if(dimension == 0 && axisData != null && getChartType() == OVERLAY && order.length == axisData.length) {
				ColData [] tmpData = new ColData[axisData.length];
				Axis [] tmpAxis = new Axis[axisData.length];
				for(int i=0;i<tmpAxis.length;i++) {
					tmpData[i] = axisData[i];
					tmpAxis[i] = colDataAxis[i];
				}
				for(int i=0;i<tmpAxis.length;i++)
				{
					axisData[i] = tmpData[order[i]];
					colDataAxis[i] = tmpAxis[order[i]];
				}
			}
		}
		mData.reorder(order,dimension);

		if(showLegend2())
		{
			if(!isOverlayCombo())
				mData2.reorder(order,dimension);
			else {
				// In an overlay combo the secondary data has its own layout; only these dimension,
				// stack and dataDim combinations map onto its dimension 1.
				if((dataDim == 1 && dimension == 0) ||
						(dataDim > 1 && dimension == 1 && !isStackType())||
						(dataDim == 2 && dimension == 0 && isStackType())||
						(dataDim >= 3 && dimension == 1 && isStackType())) {
					mData2.reorder(order,1);
				}
			}
		}
		// Clearing init makes the legends rebuild in the new order.
		if(legend!=null)
			legend.init = false;
		if(legend2!=null)
			legend2.init = false;
	}

	/** Sets "shift" key status to the 3D chart.
	 * @param random1	a random Color to specify the status when user press "shift" key.
	 */
	public void setRandomColor3D(Color random1) {}

	/** Sets random color from another MultiDimData to input MultiDimData.
	 * @param dest	a MultiDimData to set random color.
	 * @param src	a MultiDimData which is a source to be set as random color.
	 */
	public void mddSetColor(MultiDimData dest, MultiDimData src)
	{
		dest.area.setColor(null, src.area.areaColor);
	}

	/** Sets the Color of the axes.
	 * @param color	a Color to set.
	 */
	public void setAxisColor(Color color)
	{
		axis[0].setColor(color);
		axis[1].setColor(color);
		axis[3].setColor(color);
	}

	 /** Sets a state of displaying or hiding an Axis.
	 * @param _axis	an Axis to set the state.
	 * @param state	true for showing an Axis. Otherwise, an Axis isn't shown.
	 */
	public void setAxisState(int _axis,boolean state)
	{
		if(_axis > 3 && colDataAxis != null) {
			// Axis numbers above 3 refer to the per-field axes, offset by 4; when colDataAxis is
			// null they index the main axis array.
			colDataAxis[_axis - 4].bshow = state;
		}
		else
			axis[_axis].bshow = state;
	}

	/** Checks whether mouse cursor is inside the chart.
	 * @param x	x coord of cursor.
	 * @param y	y coord of cursor.
	 * @return true for the mouse cursor is in chart.
	 */
	public boolean inside(int x, int y){
		if(!isChartVisible())
			return false;
		// Cursor y is top-down while chartyorigin is kept bottom-up, so y is flipped first; with
		// winHeight 600 a click at y = 100 is tested as 500.
		y = winHeight - y;
        return (x>=chartxorigin && x<=(chartxorigin+chartwidth)
			&& y>=chartyorigin && y<=(chartyorigin+chartheight));
    }

	/** Checks whether intersection point of mouse cursor and an object is in a Component 2D page.
	 * @param g	a graphics object.
	 * @param x	x coord of cursor.
	 * @param y	y coord of cursor.
	 * @param target	an intersection point of mouse cursor and an object.
	 * @param i	last index of stable array.
	 * @param stable	an array for strings to select.
	 * @return	an instance of an object located in a Canvas 2D page.
	 */
	public Object insideSelect(CGraphics g, int x, int y, Object target, int i, String [] stable)
	{
        if (is2DChart) {
        	if(IOUtil.isJava2D()) {
        		// Under Java2D, highlighted control ranges are drawn over the data, so they are
        		// hit-tested before anything else.
        		target = selectControlRange(g, x, y, CONTRANGE_DRAW_HIGHLIGHT);
        		if(target != null) {
        			ControlRange controlRange = (ControlRange)target;
        			targetName = controlRange.getTitle()+" "+controlRange.getStartScale(this)+" to "+controlRange.getEndScale(this);
        			return target;
        		}
        	}
			// For chart type 4 the secondary values can be picked only when comboType is 0.
			if (showLegend2() && ((chartType != STACKCOL) || // legend2 values only when second chart exists
			    ((chartType == STACKCOL) && (comboType == COMBO_LINE)) ) ) {
	            if((target=mData2.select2(g,x,y)) != null) {
	            	targetName = getInformation((MultiDimData)target);
	            	// When a hit carries plotData, the parent node is returned so the whole series
	            	// is selected instead of one point.
	            	if (chartType == LINE && ((MultiDimData)target).plotData != null)
	            		target = ((MultiDimData)target).parent;
    		        return(target);
    		    }
    		}

            if(showLegend2() && isOverlayCombo()) {
            	if((target=((MultiDimData2D)mData2).selectOverlayLine(g,x,y)) != null) {
            		targetName = getInformation((MultiDimData)target);
            		return target;
            	}
    		    else if(chartType == STACKAREA  && (target = ((MultiDimData2D)mData2).selectOverlayArea(g, x,y)) != null) {
    		    	targetName = getInformation((MultiDimData)target);
    		    	return target;
    		    }
            }

			if (( target = mData.select(g,x,y)) != null){
            	targetName = getInformation((MultiDimData)target);

            	if ((chartType == LINE || chartType == SCATTER || chartType == BUBBLE || chartType == POLAR) && ((MultiDimData)target).plotData != null)
            		target = ((MultiDimData)target).parent;
                return(target);
            }

            if((target = selectDropBar(g, x, y)) != null) {
            	targetName = "Drop bar";
            	return target;
            }

			if(showLegend2()) {
				if((chartType == STACKCOL) && (comboType == COMBO_STACKAREA))
				{
					if((target = mData2.selectStackArea(g,x,y)) != null){
						targetName = getInformation((MultiDimData)target);
            	        return(target);
            	   	}
				}

				if( isOverlayCombo() && // return Secondary Axis layer only for overlay
				    (target = ((MultiDimData2D)mData2).selectOverlayArea(g, x, y)) != null){
            	    targetName = getInformation((MultiDimData)target);
            	    return(target);
            	}

				if ((comboType == COMBO_COL) && isHiLow() && // only for HiLow combination
				    (target = mData2.select(g,x,y)) != null) {
            	    targetName = getInformation((MultiDimData)target);
            	    return(target);
            	}
			}

			// check whether the user selects a stack line
            if(isStackType() && showLine)
    		{
        		target = StackChart.selectLine(g, x, y, mData, mDataLen, dataDim);
        		if(target != null) {
        			targetName = getInformation((MultiDimData)target);
        			return(target);
        		}
    		}

        	if ((target = selectDataLine(g, x, y)) != null) {
	    		targetName = ((DataLine)target).getTitle();
	    		if(target instanceof ControlLine)
	    			targetName = targetName + " " + ((ControlLine)target).getCalculatedValue();
	    		else if(target instanceof HorzVertLine)
	    			targetName = targetName + " " + ((HorzVertLine)target).getLineValue();
	    		return target;
            }

			// check whether the user selects an axis
			if(!isCircularChart(chartType)) {
				// Index 2 is never tested, and index 3 (secondary axis) only when it is shown; the
				// ticker is tested only when both its line and text are visible.
				for(i=0;i<4;++i) { // check ticks
					if(i!=2 && (i!=3 || showSecAxis()) &&
					   axis[i].ticker != null && axis[i].ticker.showline && axis[i].ticker.showText &&
					   (axis[i].ticker.select(g,x,y)) )
					{
						targetName = stable[i]+" ticker";
						return axis[i].ticker;
					}
				}

				for(i=0;i<2;++i){
					if(axis[i].select(g,x,y))
					{
						targetName = stable[i]+" axis";
						return axis[i];
					}
				}
				if(showSecAxis() && axis[3].select(g,x,y)) {
					targetName = stable[3]+" axis";
					return axis[3];
				}

				if(border.drawBorder && border.borderSelect(g, x, y)) {
					targetName = "chart border";
					return border;
				}

				// check whether grid is hit
				for(i=0;i<2;++i){
					if(axis[i].grid.select(g,x,y))
					{
						targetName = stable[i]+" grid";
						return axis[i].grid;
					}
				}
			}

			if(chartType == OVERLAY && colDataAxis != null) {
				for(i=0;i<colDataAxis.length;i++) {
					if(colDataAxis[i] != null) {
					if(colDataAxis[i].ticker != null && colDataAxis[i].ticker.showline && colDataAxis[i].ticker.showText &&
						   (colDataAxis[i].ticker.select(g,x,y)) )
					{
							// Parallel axes of chart type 14 are named after the field of column
							// dimension 0 at the same index.
							targetName = colData[mDataMap[0]].getFieldName()[i]+" ticker";
							return colDataAxis[i].ticker;
					}
						if(colDataAxis[i].select(g,x,y))
						{
							targetName = colData[mDataMap[0]].getFieldName()[i]+" axis";
							return colDataAxis[i];
						}
						if(colDataAxis[i].grid.select(g,x,y))
						{
							targetName = colData[mDataMap[0]].getFieldName()[i]+" grid";
							return colDataAxis[i].grid;
						}
					}
				}
			}

			// Ranges that are not highlighted are tested only after every chart element, so data
			// drawn over them takes precedence.
			target =selectControlRange(g, x, y, CONTRANGE_SKIP_HIGHLIGHT);
			if(target != null) {
				ControlRange controlRange = (ControlRange)target;
				targetName = controlRange.getTitle()+" "+controlRange.getStartScale(this)+" to "+controlRange.getEndScale(this);
				return target;
			}

			if (background.drawArea && background.select(g,x,y)) {
				targetName = "chart background";
				return(background);
			}
		}
		return null;
	}

	private ControlRange selectControlRange(CGraphics g, int x, int y, int rangeOption) {
		// Chart type 16 and circular charts have no control ranges to hit.
		if(getChartType() == RADAR || isCircularChart(chartType))
			return null;

		Vector<ControlRange> controlRangeList = getControlRangeList();
		// Walks from the last range back to the first so that the range drawn on top wins when
		// ranges overlap.
		for(int i=controlRangeList.size()-1;i>=0;i--)
		{
			ControlRange controlRange = controlRangeList.elementAt(i);
			// In highlight mode only ranges flagged as overlap-highlighted can be picked; other
			// modes test every range.
			if(rangeOption == CONTRANGE_DRAW_HIGHLIGHT && !controlRange.isOverlapAreaHighlighted())
				continue;
			int x1 = controlRange.getX1(this);
			int x2 = controlRange.getX2(this);
			int y1 = controlRange.getY1(this);
			int y2 = controlRange.getY2(this);
			if(x1 != -1 && x2 != -1 && y1 != -1 && y2 != -1)
				if(g.containsArea(x1,y1,x2,y2,x,y))
					return controlRange;
		}
		return null;
	}

	public Object selectDropBar(CGraphics g, int x, int y) {
		return null;
	}

	/** Checks if a string is selected.
	 * @param g	a CGraphics object to paint upon.
	 * @param x,y	coordinates of the cursor location.
	 * @return CString if it is selected. otherwise, null.
	 */
	public CString selectTopLabel(CGraphics g, int x, int y)
	{
		Object target;
		if(showTopValue && is2DChart){
        	if( (target = CString.selectStrings(g, x, y, topLabels)) != null)
        		return (CString)target;
        }
		return null;
	}

	/** Checks if a string 2 is selected.
	 * @param g	a CGraphics object to paint upon.
	 * @param x,y	coordinates of cursor location.
	 * @return CString if it is selected. otherwise, null.
	 */
	public CString selectTopLabel2(CGraphics g, int x, int y)
	{
		Object target;
		if(getTopValueState2() && showLegend2() && is2DChart)
		{
			if ((target = CString.selectStrings(g, x, y, topLabels2)) != null)
				return (CString)target;
		}
		return null;
	}

	/** Calculates cordinates to draw on canvas.
	 * @param height	height of Canvas.
	 */
	public void calcForDraw(int height)
	{
		// Converts chartyorigin between bottom-up and top-down by reflecting the chart box;
		// applying it twice restores the original value.
		chartyorigin = height - chartyorigin - chartheight;
	}

	/** Donothing on base class, but 3D class override this function.
	 */
	public void doNewSurface(){}

	/** Computes values of data lines to draw a chart.
	 */
	public void doComputeDataLines()
    {
    	dataLineSet.computeDataLines(!is2DChart);
    }

	/** donothing on base class, but override for 3D charts.
	 */
	public void drawLabel3D(CGraphics g){}

	/** draws the Lines of the line list on Canvas.
	 * @param cgraphics a CGraphics object to paint upon.
	 */
	public void drawLineList(CGraphics cgraphics)
	{
		Graphics g=cgraphics.g;


		for(int i=0;i<lineList.size();i++)
		{
			PolyLine line = lineList.elementAt(i);
			int len;
			// A line with fewer than two points draws nothing.
			if((len = line.getPoints().size()) >= 2)
			{
				g.setColor(line.getColor());
				if(line.getPoints().elementAt(0) instanceof Point_2D)
				{
					if(line.isFillArea())
					{
						Polygon polygon = new Polygon();
						for(int j=0;j<len;j++)
						{
							Point currp = transformCoord((Point_2D)line.getPoints().elementAt(j));
							polygon.addPoint(currp.x, currp.y);
						}
						cgraphics.fillPolygon(polygon, null);
					}
					else {
						Point lastp = transformCoord((Point_2D)line.getPoints().firstElement());
						for(int j=1;j<len;j++)
						{
							Point currp = transformCoord((Point_2D)line.getPoints().elementAt(j));
							cgraphics.fillLine(lastp.x, lastp.y, currp.x, currp.y,line.getThickness(),null,line.getLineStyle());
							// The start arrow is drawn once on the first segment and points back
							// toward point 0; the end arrow is drawn on the last segment.
							if(line.isArrowAtStartPointVisible() && j == 1)
								cgraphics.drawArrow(currp.x, currp.y,lastp.x, lastp.y, line.getThickness());
							if(line.isArrowAtEndPointVisible() && j == (len-1))
								cgraphics.drawArrow(lastp.x, lastp.y,currp.x, currp.y, line.getThickness());
							lastp = currp;
						}
					}
				}
				else
				{
					if(line.isFillArea())
					{
						Polygon polygon = new Polygon();
						for(int j=0;j<len;j++)
						{
							Point_3D p = (Point_3D)line.getPoints().elementAt(j);
							Point currp = backTransformCoord(p.getX(), p.getY());
							// backTransformCoord already flips y, and winHeight - y flips it back,
							// so drawing through cgraphics works in bottom-up coordinates here
							// while selectLineList compares the unflipped point with the cursor.
							polygon.addPoint(currp.x, winHeight - currp.y);
						}
						cgraphics.fillPolygon(polygon, null);
					}
					else
					{
						Point_3D p = (Point_3D)line.getPoints().firstElement();
						Point lastp = backTransformCoord(p.getX(), p.getY());
						for(int j=1;j<len;j++)
						{
							p = (Point_3D)line.getPoints().elementAt(j);
							Point currp = backTransformCoord(p.getX(), p.getY());
							cgraphics.fillLine(lastp.x, winHeight - lastp.y, currp.x, winHeight - currp.y,line.getThickness(),null,line.getLineStyle());
							if(line.isArrowAtStartPointVisible() && j == 1)
								cgraphics.drawArrow(currp.x, winHeight - currp.y,lastp.x, winHeight - lastp.y, line.getThickness());
							if(line.isArrowAtEndPointVisible() && j == (len-1))
								cgraphics.drawArrow(lastp.x, winHeight - lastp.y,currp.x, winHeight - currp.y, line.getThickness());
							lastp = currp;
						}
					}
				}
			}
		}
	}

	/** selects line in a line list.
	 * @param x,y	coordinates of cursor position.
	 * @return	selected PolyLine object.
	 */
	protected PolyLine selectLineList(int x, int y)
	{
		for(int i=0;i<lineList.size();i++)
		{
			PolyLine line = lineList.elementAt(i);
			if(line.getPoints().size() >= 2)
			{
				if(line.getPoints().elementAt(0) instanceof Point_2D)
				{
					if(line.isFillArea())
					{
						Polygon polygon = new Polygon();
						for(int j=0;j<line.getPoints().size();j++)
						{
							Point currp = transformCoord((Point_2D)line.getPoints().elementAt(j));
							// Here the transformed point is flipped by winHeight so the polygon is
							// in the same top-down space as the cursor x, y; the drawing path adds
							// points without this flip.
							polygon.addPoint(currp.x, winHeight - currp.y);
						}
						if(polygon.contains(x, y))
							return line;
					}
					else {
						Point lastp = transformCoord((Point_2D)line.getPoints().firstElement());
						lastp.y = winHeight - lastp.y;
						for(int j=1;j<line.getPoints().size();j++)
						{
							Point currp = transformCoord((Point_2D)line.getPoints().elementAt(j));
							currp.y = winHeight - currp.y;
							if(Line.pickLine(currp.x, currp.y, lastp.x, lastp.y,x,y))
								return line;
							lastp = currp;
						}
					}
				}
				else
				{
					if(line.isFillArea())
					{
						Polygon polygon = new Polygon();
						for(int j=0;j<line.getPoints().size();j++)
						{
							Point_3D p = (Point_3D)line.getPoints().elementAt(j);
							Point currp = backTransformCoord(p.getX(), p.getY());
							// No winHeight flip here, because backTransformCoord already returns
							// top-down screen y that matches the cursor.
							polygon.addPoint(currp.x, currp.y);
						}

						if(polygon.contains(x, y))
							return line;
					}
					else
					{
						Point_3D p = (Point_3D)line.getPoints().firstElement();
						Point lastp = backTransformCoord(p.getX(), p.getY());
						for(int j=1;j<line.getPoints().size();j++)
						{
							p = (Point_3D)line.getPoints().elementAt(j);
							Point currp = backTransformCoord(p.getX(), p.getY());

							if(Line.pickLine(currp.x, currp.y, lastp.x, lastp.y,x,y))
								return line;
							lastp = currp;
						}
					}
				}
			}
		}
		return null;
	}

	/** Draws 3D chart.
	 * @param g	a CGraphics object to paint upon.
	 * @param ctype	this parameter is used to distinguish drawing one from creating image of a chart,
	 * 1 for creating an Image to draw on doublebuffer.
	 */
	public void draw3D(CGraphics g, int ctype){}
	public void drawAllAxis(CGraphics g){}

	/** Draws 2D chart.
	 * @param g	a CGraphics object to paint upon.
	 * @param ctype	this parameter is used to distinguish drawing one from creating image of a chart,
	 * 1 for creating an Image to draw on doublebuffer.
	 */
	public void draw2D(CGraphics g, int ctype)
	{
		if(g.g instanceof IFlashGraphics) {

			switch(chartType) {
			case SCATTER:
				((IFlashGraphics)g.g).setFrameRate(10.0f);
				break;
			// Chart type 6 draws nothing on flash graphics.
			case PIE:
				return;
			}

			// Each flash frame recomputes coordinates with a rising flashRatio, from 1/n up to 1
			// at the last frame, which gives the build-up animation; setFrame(-1) ends frame mode.
			for(int i=0;i<flashFrameCount;i++)
			{
				((IFlashGraphics)g.g).setFrame(i);
				flashRatio = (i + 1.0)/(flashFrameCount);
				computeCoord(g , chartxorigin , chartxorigin+chartwidth , chartyorigin , chartheight+chartyorigin);
				draw_2D(g, ctype);
			}
			((IFlashGraphics)g.g).setFrame(-1);
		}
		else
			draw_2D(g, ctype);
	}
	private void draw_2D(CGraphics g, int ctype) {
		background.draw(g,background,null,true,background);

		// draw control ranges that are not highlighted
		drawControlRange(g, CONTRANGE_SKIP_HIGHLIGHT);
		// check grid
		if(!isGridInFront()){
			a_x.drawGrid(g);
			a_y.drawGrid(g);
		}
		// draw border
		border.draw(g);

        if(IOUtil.isJava2D()) {
        	Graphics backupG = g.g;
        	// Data is drawn into a window-sized off-screen image so highlighted control ranges can
        	// be composited onto it with SrcIn before it is copied back; g.g must be restored
        	// after.
        	Image buffImg = Composite.getBufferedImage(backupG, winWidth, winHeight);

        	g.g = Composite.createGraphics(backupG, buffImg);

        	if(g instanceof IFlashGraphics) {
    			for(int i=0;i<flashFrameCount;i++)
    			{
    				((IFlashGraphics)g).setFrame(i);
    				flashRatio = (i + 1.0)/(flashFrameCount);
        			drawChart2D(g, ctype);
    			}
    			((IFlashGraphics)g).setFrame(-1);
        	}

    		drawChart2D(g, ctype);
    		drawControlRange(g, CONTRANGE_DRAW_HIGHLIGHT);
    		Composite.drawImage(backupG, buffImg);
            g.g = backupG;
        }
        else
        	drawChart2D(g, ctype);

        // data line
		dataLineSet.drawDataLineList();

		boolean restoreRendering = false;
		// When anti-aliasing is meant only for the chart body, it is turned off for axes, labels
		// and titles and switched back on near the end.
		if(setAntiAliasForChartOnly && isAntiAliasEnabled()) {
			restoreRendering = true;
			setAntiAliasEnabled(false);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}

		// draw axes
		a_y.draw(g);
		if(xAxisAtTop)
		{
			// With the x axis at the top, it is moved to the larger y end of the y axis.
			int tmpY = a_y.getEnd().y > a_y.getStart().y ? a_y.getEnd().y : a_y.getStart().y;
			a_x.setY(tmpY);
			a_x.ticker.setY(tmpY);
		}
		a_x.draw(g);

		if(showLegend2())
			a_s.draw(g);

        if(IOUtil.isJava2D())
        {
        	Graphics backupG = g.g;
        	Image buffImg = Composite.getBufferedImage(backupG, winWidth, winHeight);
        	g.g = Composite.createGraphics(backupG, buffImg);
        	boolean oldImageMap = g.imagemap;
        	// Image-map output is turned off while points are drawn into the off-screen buffer.
        	g.imagemap = false;
    		drawPoints(g);
    		g.imagemap = oldImageMap;

    		drawControlRange(g, CONTRANGE_DRAW_OVER_CANVAS);
    		Composite.drawImage(backupG, buffImg);
            g.g = backupG;
        }

        // check grid
		if(isGridInFront()){
			a_x.drawGrid(g);
			a_y.drawGrid(g);
		}

		drawLabel(g);

		mainTitle.draw(g);
		if(legend2.chart != null)
			legend2.chart.cgraphics = g;

		if(restoreRendering) {
			setAntiAliasEnabled(true);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}

		if(checkZoomStatus() && getZoomOption() != -1)
			drawScrollBars(g);
	}

	/**
	 * Draws the data points.
	 */
	public void drawPoints(CGraphics g)
	{
		if(showPoint)
			mData.drawPoint(g);
		if(showLegend2() && showPoint2)
			mData2.drawPoint(g);
	}

	/**
	 * Draws bars of 2D chart.
	 * @param g	a CGraphics object to paint upon.
	 * @param ctype	this parameter is used to distinguish drawing one from creating image of a chart,
	 * 1 for creating an Image to draw on doublebuffer.
	 */
	public void drawChart2D(CGraphics g, int ctype) {
		// Translucency applies to overlay combos, charts with control ranges and types 18 and 13,
		// and only when it is supported.
		boolean isTransparent = (isOverlayCombo() || getControlRangeList().size() > 0 || chartType == GANTT || chartType == BUBBLE) && isTranslucentSupport();
		if(showLegend2() && isOverlayCombo())
			Overlay2D.drawArea(g, this, mData2);

    	if(isTransparent)
			Composite.setCompositeSrcOver(g.g, getTranslucentValue());

		if(ctype == 1)
			mData.drawArea(g);
		else if(chartType == SCATTER && showArea)
			mData.drawArea(g);

		// For image creation (ctype 1) only the area fill is translucent; otherwise lines and
		// points are too.
		if(ctype == 1 && isTransparent)
			Composite.setOriginalComposite(g.g);

		if(showLine)
			mData.drawLine(g);

		if(showPoint)
			mData.drawPoint(g);

		if(ctype != 1 && isTransparent)
			Composite.setOriginalComposite(g.g);

		// Draw secondry chart types on top of primary chart
		if(showLegend2())
		{
			if(isOverlayCombo())
			{
				if(showLine2)
					Overlay2D.drawLine(g, this, mData2);
			}
			else if(comboType == COMBO_COL && isHiLow())
				mData2.drawArea(g);
			else if(showLine2)
				mData2.drawLine(g);

			if(showPoint2)
				mData2.drawPoint(g);
		}
	}

	/**
	 * Draws the control ranges.
	 */
	public void drawControlRange(CGraphics g, int drawOption)
	{
		float highLightAlpha = 1f;
		Vector<ControlRange> controlRangeList = getControlRangeList();
		boolean isTransparent = (controlRangeList.size() > 0) && isTranslucentSupport();
		if(isTransparent) {
			// Non-highlighted ranges share the chart translucency; highlighted ones draw at half
			// alpha through a SrcIn composite, so they tint only pixels already painted in the
			// buffer.
			if(drawOption != CONTRANGE_DRAW_HIGHLIGHT && drawOption != CONTRANGE_DRAW_OVER_CANVAS)
				Composite.setCompositeSrcOver(g.g, getTranslucentValue());
			else
				highLightAlpha = 0.5f;
		}

		for(int i=0;i<controlRangeList.size();i++)
		{
			ControlRange controlRange = controlRangeList.elementAt(i);
			if(drawOption == CONTRANGE_SKIP_HIGHLIGHT && controlRange.isOverlapAreaHighlighted())
				continue;
			if((drawOption == CONTRANGE_DRAW_HIGHLIGHT || drawOption == CONTRANGE_DRAW_OVER_CANVAS ) && !controlRange.isOverlapAreaHighlighted())
				continue;
			int x1 = controlRange.getX1(this);
			// When drawing over the whole canvas, a range touching an axis end is stretched to the
			// canvas edge: x1 at the axis start becomes 0 and x2 at the axis end becomes the full
			// width.
			x1 = (x1 == a_x.startp.x && drawOption == CONTRANGE_DRAW_OVER_CANVAS)?0:x1;
			int x2 = controlRange.getX2(this);
			x2 = (x2 == a_x.endp.x && drawOption == CONTRANGE_DRAW_OVER_CANVAS)?getSize().width:x2;
			int y1 = controlRange.getY1(this);
			int y2 = controlRange.getY2(this);
			// A range is drawn only when all four corners resolved (-1 marks failure) and its x2
			// and y2 lie inside the axes; the over-canvas mode lets x2 pass the axis end, since it
			// may have been stretched above.
			if(x1 != -1 && x2 != -1 && y1!= -1 && y2 != -1
			   &&(x2 <= a_x.endp.x || drawOption == CONTRANGE_DRAW_OVER_CANVAS)
			   && x2 >= a_x.startp.x && y2 <= a_y.endp.y && y2 >= a_y.startp.y)
			{
				g.setColor(controlRange.getColor());
				if(drawOption == CONTRANGE_DRAW_HIGHLIGHT || drawOption == CONTRANGE_DRAW_OVER_CANVAS) {
					Composite.setCompositeSrcIn(g.g, highLightAlpha);
				}
				g.fillArea(x1, y1, x2, y2, controlRange.getAppearance(), controlRange.getDepth(), null,false,0, controlRange);
			}
		}
		// Highlight modes change the composite for every range, so the original composite is
		// restored even when translucency is off.
		if(isTransparent || drawOption == CONTRANGE_DRAW_HIGHLIGHT || drawOption == CONTRANGE_DRAW_OVER_CANVAS)
			Composite.setOriginalComposite(g.g);
	}

	/**
	 * Draws the zoom scrollbars along the axes.
	 */
	public void drawScrollBars(CGraphics g)
	{
		int yMax, newX, newW, yMin, newY, newH;
		if(getZoomOption() == 0 || getZoomOption() == 2)
		{
			yMax = winHeight - chartyorigin;
			// The 1 skips the axis base line; xmin and xratio are fractions of the width, so with
			// chartwidth 400, xmin 0.25 and xratio 0.5 the thumb starts 101 px in and is 200 px
			// wide.
			newX = chartxorigin + 1 + (int)(chartwidth*xmin); // 1 is the base Line
			newW = (int)(chartwidth*xratio);
			g.setColor(Color.black);
			g.drawRect(chartxorigin + 1,yMax,chartwidth,9);
			g.setColor(Color.white);
			g.fillRect(chartxorigin + 2,yMax + 1,chartwidth - 2,7);
			g.setColor(Color.black);
			g.fillRect(newX,yMax + 2,newW,5);
		}
		if(getZoomOption() == 1 || getZoomOption() == 2)
		{
			yMin = winHeight - chartyorigin - chartheight;
			// The y thumb is measured from the top, so its start is 1 - ymin - yratio of the
			// height.
			newY = yMin + 1 + (int)(chartheight*(1-ymin-yratio)); // 1 is the base Line
			newH = (int)(chartheight*yratio);
			g.setColor(Color.black);
			g.drawRect(chartxorigin - 11,yMin,9,chartheight);
			g.setColor(Color.white);
			g.fillRect(chartxorigin - 10,yMin + 1,7,chartheight - 2);
			g.setColor(Color.black);
			g.fillRect(chartxorigin - 9,newY,5,newH);
		}
	}

	/* features for 3D chart */

	/** computes a View Point in a 3D view. 3D chart only.
	 * @return null.
	 */
	public float [] getViewPoint(){return null;}

	/** just sets a View Point in a 3D view. 3D chart only.
	 * @param view	a View Point to set before applying to 3D view.
	 */
	public void setViewPoint(float [] view){}

	/** computes a View Direction in a 3D view. 3D chart only.
	 * @return null.
	 */
	public Point_3D [] getViewDirection(){return null;}

	/** just sets a View Direction in a 3D view. 3D chart only.
	 * @param view	a View Direction to set before applying to 3D view.
	 */
	public void setViewDirection(Point_3D [] view){}

	/** computes a View Translate in a 3D view. 3D chart only.
	 * @return null.
	 */
	public float [] getViewTranslate(){return null;}

	/** just sets a View Translate in a 3D view. 3D chart only.
	 * @param trans	a View Translate to set before applying to 3D view.
	 */
	public void setViewTranslate(float [] trans){}

	/** computes a Translation Position in a 3D view.
	 * @return null.
	 */
	public Point_3D getViewTranslation(){return null;}

	/** just sets a View Translation in a 3D view. 3D chart only.
	 * @param p	a View Translation to set before applying to 3D view.
	 */
	public void setViewTranslation(Point_3D p){}

	/** computes a Light Position in a 3D view. 3D chart only.
	 * @return null.
	 */
	public float [] getLightPos(){return null;}

	/** just sets a Light Position in a 3D view. 3D chart only.
	 * @param light	a Light Position to set before applying to 3D view.
	 */
	public void setLightPos(float [] light){}

	/** computes a Light Position in a 3D view. 3D chart only.
	 * @return null.
	 */
	public Point_3D getLightPosition(){return null;}

	/** just sets a Light Position in a 3D view. 3D chart only.
	 * @param p	a Light Position to set before applying to 3D view.
	 */
	public void setLightPosition(Point_3D p){}

	/** just sets a ambient light in a 3D view. 3D chart only.
	 * @param c	a ambient light to set before applying to 3D view.
	 */
	public void setAmbientLight(Color c){}

	/** computes a ambient Lighting color in a 3D view. 3D chart only.
	 * @return null.
	 */
	public float [] getAmbient(){return null;}

	/** just sets a ambient lighting color in a 3D view. 3D chart only.
	 * @param ambient	a ambient lighting color to set before applying to 3D view.
	 */
	public void setAmbient(float [] ambient){}

	/** computes an intensity in a 3D view. 3D chart only.
	 * @return null.
	 */
	public float [] getIntensity(){return null;}

	/** just sets an intensity in a 3D view. 3D chart only.
	 * @param intensity	an intensity to set before applying to 3D view.
	 */
	public void setIntensity(float [] intensity){}

	/** computes an intensity in a 3D view. 3D chart only.
	 * @return null.
	 */
	public Color getLightIntensity(){return null;}

	/** just sets an intensity in a 3D view. 3D chart only.
	 * @param c	an intensity to set before applying to 3D view.
	 */
	public void setLightIntensity(Color c){}

	/** computes the ambient light in a 3D view. 3D chart only.
	 * @return null.
	 */
	public Color getAmbientLight(){return null;}

	/** computes the animating speed in a 3D view. 3D chart only.
	 * @return 3.0*Math.PI/180.0.
	 */
	public double getAnimateSpeed(){return 3.0*Math.PI/180.0;}

	/** just sets the animating speed in a 3D view.  3D chart only.
	 * @param speed	an animating speed to apply before creating 3D view.
	 */
	public void setAnimateSpeed(double speed){}

	/** gets a type of drawing in 3D view.
	 * @return -1.
	 */
	public int get3DDrawType(){return -1;}

	/** sets a type of drawing in 3D view.
	 * @param drawType	a type of drawing in 3D view to apply.
	 */
	public void set3DDrawType(int drawType){}

	/** computes a zoom factor in a 3D view.
	 * @return -1.
	 */
	public float getZoomfactor(){return -1;}

	/** just sets a zoom factor in a 3D view. 3D chart only.
	 * @param zoomfactor	a zoom factor to set before applying to 3D view.
	 */
	public void setZoomfactor(float zoomfactor){}

	/** computes the length of X axis in a 3D view.
	 * @return -1.
	 */
	public float getX_scale(){return -1;}

	/** computes the length of Y axis in a 3D view.
	 * @return -1.
	 */
	public float getY_scale(){return -1;}

	/** computes the length of Z axis in a 3D view.
	 * @return -1.
	 */
	public float getZ_scale(){return -1;}

	public void setSwapAxis(boolean state) {
		// For bar types 1, 5 and 18 the x axis is swapped, for others the y axis; the secondary
		// axis follows the state in all cases.
		boolean isBarType = (chartType == BAR || chartType == STACKBAR || chartType == GANTT);
		((Axis2D)a_x).doSwap = state && isBarType;
		((Axis2D)a_y).doSwap = state && !isBarType;
		((Axis2D)a_s).doSwap = state;
		isSwapAxis = state;
	}

	public boolean isSwapAxis() {
		return isSwapAxis;
	}

	/** Computes the bounding rectangle of input chart.
	 */
	public void computeBoundingBox()
	{
		// Each value is a fraction of the window; with winWidth 800 and chart_XProp 0.1,
		// chartxorigin is 80.
		chartxorigin = (int)(this.winWidth * chart_XProp);
		chartyorigin = (int)(this.winHeight * chart_YProp);
		chartwidth = (int)(this.winWidth * chart_widthProp);
		chartheight = (int)(this.winHeight * chart_heightProp);

    	if(is2DChart)
    	{
		    // Only 2D charts reflect the origin into top-down form and set the bound fields; other
		    // charts return with the proportional values unchanged.
		    chartyorigin = this.winHeight - chartyorigin - chartheight;
		    // computing the boundary
    		xboundmin = chartxorigin;
    		xboundmax = chartxorigin + chartwidth;
    		yboundmin = chartyorigin;
    		yboundmax = chartyorigin + chartheight;
    		return;
		}
	}

	/**
	 * Create 3D Space form chart information.
	 * @param xmin	relative x axis position of 3D Space.
	 * @param xmax	relative y axis position of 3D Space.
	 * @param ymin	relative min. z axis position of 3D Space.
	 * @param ymax	relative max. z axis position of 3D Space.
	 * @param ratio	relative ratio of c.Height and c.Width.
	 */
	public void createSpace(int xmin,int xmax,int ymin,int ymax,float ratio){}

	/**
	 * Create FrameSurface of 3D Space.
	 */
	public void newSurface(){}

	/** Finds a screen point from a logical 3D point.
	 * @param x x coord of point in 3D space.
	 * @param y y coord of point in 3D space.
	 * @return a Point2D(2D Point) corresponding with the input Point3D in current 3D space setting.
	 * @see #transformCoord(Point_2D)  counter part
	 */
	private Point backTransformCoord(float x, float y)
	{
		// Maps a point in 0..1000 logical units onto the chart box and flips y to screen space;
		// with chartwidth 400 and chartxorigin 50, x = 500 gives 500*400/1000+50 = 250.
		return new Point((int)(x * chartwidth / 1000.0f + chartxorigin),(int)(winHeight - (y * chartheight / 1000.0f + chartyorigin)));
	}

	/** 3D zoom test.
	 * @param factor	small factor gives zoom out effect.
	 */
	public void zoomSpace(float factor) {}

	/** rotating 3D chart on x y and z plane test.
	 * @param xTheta	amount of rotation on x plane.
	 * @param yTheta	amount of rotation on y plane.
	 * @param zTheta	amount of rotation on z plane.
	 */
	public void translateSpace(float xTheta,float yTheta,float zTheta) {}

	/** Scales 3D chart.
	 * @param xscale	scale value for x.
	 * @param yscale	scale value for y.
	 * @param zscale	scale value for z.
	 */
	public void scaleSpace(float xscale,float yscale,float zscale) {}

	/** Sets Lighting on 3D Space.
	 */
	public void setLighting() {}

	public static final int CONTRANGE_ALL = 0;
	public static final int CONTRANGE_DRAW_HIGHLIGHT = 1;
	public static final int CONTRANGE_DRAW_OVER_CANVAS = 2;
	/**
	 * CONTRANGE_SKIP_HIGHLIGHT has the same value as CONTRANGE_ALL, so code comparing against one
	 * also matches the other; drawControlRange tests only SKIP, so an ALL request also skips
	 * highlighted ranges.
	 */
	public static final int CONTRANGE_SKIP_HIGHLIGHT = 0;

}
