/*
 * Lays out and draws a 2D pie or doughnut chart, keeping sizes, centers and slice options in a
 * shared PieChart object. computeCoord finds how many pies there are (one, or one per entry of the
 * second data dimension), sizes them, and places their centers in the given box, either nested on
 * one center for a concentric doughnut or in a grid. It then calls assignCoordinates and the
 * superclass. draw renders once for ordinary graphics; for a flash target it reruns computeCoord
 * on each frame, with a rising flashRatio and optionally a growing slice distance.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Component;
import java.util.logging.Logger;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.IPieChart;
import sellerio.chart.PieChart;
import sellerio.chart.Point3D;
import sellerio.chart.chart2d.Chart2D;
import sellerio.common.util.internal.IFlashGraphics;

public class PieChart2D extends Chart2D implements IPieChart{

	private static final Logger LOGGER = Logger.getLogger(PieChart2D.class.getName());

    /**
     * Holds the pie-specific state: computeCoord fills its arrays and draw reads them through
     * mData; pieChart is still null while the superclass constructor runs.
     */
    PieChart	pieChart;

	/** Constructor
 	  *<p>
 	  * Constructs a pie chart from a given data
 	  *
 	  *@param component Container component.
 	  *@param colData collection of data to be charted
 	  *@param usedColData boolean array indicating which column is required.
 	  */
	public PieChart2D(Component component, ColData[] colData, boolean[] usedColData) {
		// Passes chart type 6 to the package constructor, which also turns the data border on.
		this(component, 6, colData, usedColData);
	}

	/** Constructor
 	  *<p>
 	  * Constructs a pie chart with data copied from another chart object
 	  *
 	  *@param chart Base chart which provides the data
 	  */
	public PieChart2D(Chart chart) {
		// Uses the same chart type as the data constructor but takes settings from the given
		// chart, and does not call setDataBorder.
		this(6, chart);
	}

	PieChart2D(Component component, int chartType, ColData[] colData, boolean[] usedColArr) {
		super(component, chartType, colData, usedColArr);
		pieChart = new PieChart(this);
		setDataBorder(true);
	}

	PieChart2D(int chartType, Chart chart) {
		super(chartType, chart);
		pieChart = new PieChart(this, chart);
	}

	public PieChart getPieChart() {
		return pieChart;
	}

	public void copyAttributes(IPieChart pieChart2D) {
		pieChart.copyAttributes(pieChart2D.getPieChart());
	}

	/**
	 * Pie layouts have no point transform, so calling this only logs a warning.
	 */
	public void transformPoint(Point3D point) {
		LOGGER.warning("PieChart2D: should not happen 1");
	}

	public void resetHiddenSurface() {
		LOGGER.warning("PieChart2D: should not happen 2");
	}

	/**
	 * Compute coord.
	 * Determine number of pies per row and number of rows
	 *
	 */
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
		// With no rows the pie arrays keep their old values and the superclass layout is skipped.
		if(notEnoughData()){
			return;
		}

		// concentric doughnut
		if(chartType == DOUGHNUT && pieChart.concentricDoughnut) {
			int pieCount = 0;
			if (dataDim == 1) {
				pieCount = 1;
			} else {
				pieCount = mDataLen[1];
			}
			pieChart.pieheight		= new int[pieCount];
			pieChart.piewidth		= new int[pieCount];
			pieChart.pieThickness	= new int[pieCount];	// Ratio of line thickness to pie width or height
			// Only index 0 gets the arc length here; the other entries are derived below.
			pieChart.pieThickness[0] = getDoughnutArcLength();

			// Centers are reallocated only when the pie count changes, so repeated calls such as
			// animation frames reuse them.
			if((pieChart.center == null) || (pieCount != pieChart.center.length)) {
				pieChart.allocateLabel(pieCount, mDataLen[0]);
			}

			int xwidth = xmax - xmin;
			int ywidth = ymax - ymin;
			// A box of zero width or height leaves every ring size at 0, but the superclass layout
			// still runs.
			if(xwidth != 0 && ywidth != 0){
				int maxChartHeight = (xwidth < ywidth) ? xwidth : ywidth;
				// Innermost ring diameter is 2*min/(2+pieCount); for a smaller side of 300 and 4
				// pies this is 600/6 = 100.
				pieChart.pieheight[0] = pieChart.piewidth[0] = (2 * maxChartHeight) / (2 + pieCount);
				pieChart.center[0].x = (xmin + xmax)/2;
				pieChart.center[0].y = (ymin + ymax)/2;

				for (int i = 1; i < pieCount; i++) {
					pieChart.center[i].y = pieChart.center[0].y;
					pieChart.center[i].x = pieChart.center[0].x;
					// Each ring grows by the fixed width pieheight[0]*thickness/100; with 100 and
					// 20 the rings are 100, 120, 140.
					pieChart.pieheight[i] = pieChart.piewidth[i] = pieChart.pieheight[i-1] + (pieChart.pieheight[0] * pieChart.pieThickness[0])/100;
					// Rescales thickness as a percentage of this ring so the drawn width stays
					// near 20: (100*20)/120 truncates to 16.
					pieChart.pieThickness[i] = (pieChart.pieheight[0] * pieChart.pieThickness[0])/ pieChart.pieheight[i];
				}
				//for the pie chart label & area
		    	pieChart.assignCoordinates();
			}
		   	super.computeCoord(g, xmin, xmax, ymin, ymax);
			return;
		}
		double gapRatio = pieChart.getGapRatioBetweenPies();
		int pieCount = 0;
		if (dataDim == 1){
			pieCount = 1;
		} else {
			pieCount = mDataLen[1];
		}
		pieChart.pieheight		= new int[pieCount];
		pieChart.piewidth		= new int[pieCount];
		pieChart.pieThickness	= new int[pieCount];	// Ratio of line thickness to pie width or height
		pieChart.pieThickness[0] = getDoughnutArcLength();

		if((pieChart.center == null) || (pieCount != pieChart.center.length)) {
			pieChart.allocateLabel(pieCount, mDataLen[0]);
		}

		int xwidth = xmax - xmin;
		int ywidth = ymax - ymin;
		if (pieCount == 1) {
			int maxChartHeight = (xwidth < ywidth) ? xwidth : ywidth;
			pieChart.pieheight[0] = pieChart.piewidth[0] = maxChartHeight;
			pieChart.center[0].x = (xmin + xmax)/2;
			pieChart.center[0].y = (ymin + ymax)/2;
		} else {	// allocate space equally first
			int col = 1;
			int row = 1;
			if (pieChart.isBestFit()) {
				if(pieChart.isExploded()) {
					// In best fit, exploded slices widen the gap by half the slice distance.
					gapRatio += pieChart.sliceDistance/2.0;
				}

				double a = (1.0 + gapRatio) * ywidth;
				double b = (xwidth - ywidth) * gapRatio;
				double d = (1.0 + gapRatio) * xwidth * pieCount;
				// Takes the positive root of a*c*c + b*c - d = 0, rounded; for a square 100 by 100
				// box, gap 0 and 4 pies this gives c = 400/200 = 2, so 2 rows.
				col = (int)Math.rint((-b + Math.sqrt(b*b + 4.0 * a * d)) / (2.0 * a));
				if (col <= 0) col = 1;	// just in case
				row = (int)Math.ceil(pieCount/(double)col);
			} else {
				if (pieChart.isDrawLinearly()) { // bar like or line like
					col = pieCount;
					row = 1;
				} else {
					col = (pieChart.piePerRow > pieCount)? pieCount : pieChart.piePerRow;
					if (col <= 0) col = 1;	// just in case
					row = (int)Math.ceil(pieCount/(double)col);
				}
			}

			// c pies with gaps span diameter*(c + (c-1)*gap), so d1 and d2 are the largest
			// diameters fitting width and height; for width 400, 3 columns and gap 0.5, d1 = 400/4
			// = 100.
			int d1 = (int)Math.floor(xwidth / (col + col * gapRatio - gapRatio));
			int d2 = (int)Math.floor(ywidth / (row + row * gapRatio - gapRatio));
			pieChart.pieheight[0] = pieChart.piewidth[0] = (d1 < d2)? d1 : d2;

			// Offsets center the grid in the leftover space and are clamped at 0.
			int xOffset = (int)Math.floor((xwidth - pieChart.pieheight[0] * (col + gapRatio * col - gapRatio)) / 2.0);
			if (xOffset < 0) xOffset = 0;
			int yOffset = (int)Math.floor((ywidth - pieChart.pieheight[0] * (row + gapRatio * row - gapRatio)) / 2.0);
			if (yOffset < 0) yOffset = 0;

			for(int i=0; i<pieCount; i++) {
				if (row == 1) {
					pieChart.center[i].y = (ymin + ymax)/2;
				} else {
					// Grid row is i/col, and y = ymax - d*(cRow*(1+gap) + 0.5) - yOffset, so row 0
					// sits nearest ymax.
					int cRow = (int)Math.floor((double)i/col);
					pieChart.center[i].y = ymax - (int)Math.rint(pieChart.pieheight[0] *
										  (cRow * gapRatio + (cRow+1)/2.0 + cRow/2.0)) - yOffset;
				}

				if (col == 1) {
					pieChart.center[i].x = (xmin + xmax)/2;
				} else {
					// Columns run from xmin with x = xmin + d*(cCol*(1+gap) + 0.5) + xOffset.
					int cCol = i%col;
					pieChart.center[i].x = xmin + (int)Math.rint(pieChart.pieheight[0] *
										   (cCol * gapRatio + (cCol+1)/2.0 + cCol/2.0)) + xOffset;
				}

				pieChart.pieheight[i] = pieChart.piewidth[i] = pieChart.pieheight[0];
				pieChart.pieThickness[i] = pieChart.pieThickness[0];
			}
		}

		pieChart.assignCoordinates();
    	super.computeCoord(g, xmin, xmax, ymin, ymax);
	}

	public void drawLabel(CGraphics g){
		pieChart.drawLabel(g);
	}

	public void draw(CGraphics g){
		if(g.g instanceof IFlashGraphics) {
			int k=0;
			int loopCt=1;
			boolean isExploded = false;
			double sliceDistance = pieChart.getSliceDistance();
			// With more than one frame there are two loops, or three when exploded; the slice
			// distance is zeroed so the pies first grow unexploded, and the saved value is
			// restored over the final loop.
			if(flashFrameCount >1) {
				isExploded = pieChart.isExploded();
				loopCt = 2;
				if(isExploded){
					loopCt = 3;
					if(flashFrameCount==2)loopCt=2;
					pieChart.setSliceDistance(0.0);
				}
			}

			int framePerLoop = flashFrameCount / loopCt;
			// The final loop takes the leftover frames; for 10 frames and 3 loops, 3 per loop and
			// 10 - 9 + 3 = 4 last.
			int lastFramePerLoop = flashFrameCount - (loopCt * framePerLoop) + framePerLoop;
			// With exactly two frames and explosion, one growth frame and one explosion frame are
			// drawn.
			if(isExploded && (flashFrameCount==2)) {
				framePerLoop = 1;
				lastFramePerLoop = 1;
			}

			// When exploded the final loop runs separately below, so only loopCt-1 loops run here,
			// each with framePerLoop frames.
			for (int i=0; i<(isExploded? loopCt-1 : loopCt ) ; ++i) {
				if(i == 0) {
					flashIsFirstLoopForPie = true;
				}
				boolean isLastLoop = ((i+1) >= (isExploded? loopCt-1 : loopCt));
				for(int j=1; j<=(((!isExploded) && isLastLoop)? lastFramePerLoop : framePerLoop) ; ++j) {
					((IFlashGraphics) g.g).setFrame(k);
					// flashRatio climbs from 1/n to 1 within each loop, while k numbers frames
					// across all loops.
					flashRatio = j/(double)(((!isExploded) && isLastLoop)? lastFramePerLoop : framePerLoop);
					computeCoord(g, chartxorigin, (chartxorigin+chartwidth), chartyorigin, (chartheight+chartyorigin));
					mData.drawArea(g);
					k++;
				}
				flashIsFirstLoopForPie = false;
			}

			if(isExploded) {
				for(int j=1; j<=lastFramePerLoop ; ++j) {
					((IFlashGraphics) g.g).setFrame(k);
					// Scales the saved slice distance from 1/n up to its full value on the last
					// frame.
					pieChart.setSliceDistance((j/(double)lastFramePerLoop)*sliceDistance);
					computeCoord(g, chartxorigin, (chartxorigin+chartwidth), chartyorigin, (chartheight+chartyorigin));
					mData.drawArea(g);
					k++;
				}
			}

			((IFlashGraphics) g.g).setTopLabels();
			// Labels are drawn once inside the top-label section, and the title after the frame is
			// set to -1.
			drawLabel(g);
			((IFlashGraphics) g.g).resetTopLabels();
			((IFlashGraphics) g.g).setFrame(-1);
			mainTitle.draw(g);
		} else {
			mData.drawArea(g);
			drawLabel(g);
			mainTitle.draw(g);
		}
	}

  	/**
  	 * True only when nRow is zero or negative.
  	 */
  	public boolean notEnoughData() {
  		if(nRow <= 0)  {
  			return true;
  		} else {
  			return false;
  		}
  	}
}
