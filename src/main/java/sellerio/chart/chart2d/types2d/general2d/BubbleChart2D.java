/*
 * Builds a bubble chart whose x, y and size coordinates come from three numeric columns, each data
 * row becoming one point. The constructors only pick the columns and the data dimension: one picks
 * from raw column data, the other adapts the mapping of an existing chart. computeCoord runs at
 * layout time. It finds the coordinate ranges, builds an x and a y step scale sized to the
 * available pixels and font, and sets both axis grids. It then converts every non-null coordinate
 * element into pixel positions before handing over to Chart2D. draw then paints the points through
 * draw2D.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Coordinate;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Chart2D;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;

public class BubbleChart2D extends Chart2D {
// ===============================
//  Constructor
// ===============================

	public BubbleChart2D(Component _window, ColData[] _colData) {
		// Collects the first three numeric columns in order into coordCol[0..2]; with fewer, the
		// first one found fills the empty slots, so numeric columns 3 and 5 give {3, 5, 3} and a
		// single column 4 gives {4, 4, 4}.
		super(_window, 13, _colData);
		showPoint = true;
		mDataMap[0] = nCol;
		if(nint + nreal + ntime < 1)
			throw nonumericError;
		int[] coordColOrder = new int[] {0, 1, 2};
		int j = 0;
		for(int i = 0; i < nCol; i++)
			if(DataType.isNumeric(colData[i].dataType)) {
				coordCol[coordColOrder[j++]] = i;
				if(j == 3)
					break;
			}
		// When j is 1, this step raises it to 2, so the next check also runs and both remaining
		// slots receive the first column.
		if(j == 1)
			coordCol[coordColOrder[j++]] = coordCol[coordColOrder[0]];
		if(j == 2)
			coordCol[coordColOrder[j++]] = coordCol[coordColOrder[0]];
		dataDim = 1;
		bcoordCol[0] = bcoordCol[1] = bcoordCol[2] = true;
		makeTable();
		enableTypeMenu = false;
		enableDimMenu = false;
	}

	public BubbleChart2D(Chart _chart) {
		super(13, _chart);
		// Without an x mapping, the source chart's value column becomes x; y and size are then
		// chosen by how many int or real columns exist.
		if(!bcoordCol[0]) {
			coordCol[0] = valueCol;
			if(nreal + nint < 2)
				coordCol[1] = coordCol[2] = valueCol;
			else if(nreal + nint < 3) {
				coordCol[1] = valueCol;
				addNewColumnFromDataMapping = true;
				if(nreal > 0) {
					if(nrealcol[0] != valueCol)
						coordCol[2] = nrealcol[0];
					else coordCol[2] = nreal > 1 ? nrealcol[1] : nintcol[0];
				} else { // nint > 0
					if(nintcol[0] != valueCol)
						coordCol[2] = nintcol[0];
					else coordCol[2] = nintcol[1];
				}
			} else {
				// With three or more, y and size take the first two numeric columns in column
				// order, even if one of them is also the x column.
				int k = 1;
				addNewColumnFromDataMapping = true;
				for(int i = 0; i < nCol; i++)
					if(DataType.isNumeric(colData[i].dataType)) {
						coordCol[k++] = i;
						if(k == 3)
							break;
					}
			}
			bcoordCol[0] = bcoordCol[1] = bcoordCol[2] = true;
			dataDim = 1;
			mDataMap[0] = nCol;
		} else if((_chart.chartType == SCATTER || _chart.chartType == BUBBLE)) {
			dataDim = _chart.dataDim;
		} else {
			dataDim = 1;
			mDataMap[0] = nCol;
		}
		// A missing size mapping falls back to the y column.
		if(!bcoordCol[2]) {
			bcoordCol[2] = true;
			coordCol[2] = coordCol[1];
		}
		copyTable(_chart);
		enableTypeMenu = false;
		enableDimMenu = false;
	}

// ===============================
//  plotting
// ===============================

	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
		if(notEnoughData())
			return;
		findMinMaxCoord();
		FontMetrics ftm;
		ftm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		// The tick count is the plot height divided by twice the font line height: 300 px with a
		// 15 px ascent plus descent gives 10 steps.
		StepSize ystep = new StepSize(a_y,
									  ymax, ymin,
									  maxCoord.y, minCoord.y,
									  (int)((ymax - ymin)/(2.0*(ftm.getMaxAscent() + ftm.getMaxDescent()))),
									  getCoorddec(coordCol[1]));
		ftm = g.getFontMetrics(QbUtil.resizeViewerFont(a_x.font, mData.chart.isAdjustFont()));
		// The x tick count allows five '8' glyph widths per label: 400 px with 8 px digits gives
		// 10 steps.
		StepSize xstep = new StepSize(a_x,
									  xmax, xmin,
									  maxCoord.x, minCoord.x,
									  (int)((xmax - xmin)/(5.0*ftm.charWidth('8'))),
									  getCoorddec(coordCol[0]));

		// Each axis is drawn where the other scale has its zero, so the grids cross at the origin
		// when it lies inside the range.
		a_y.setAxisGridY(ystep, xstep.zeroAxis, xmin, xmax, colData[coordCol[1]], axisThickness);
		a_x.setAxisGridX(xstep, ystep.zeroAxis, ymin, ymax, colData[coordCol[0]], axisThickness);

		// y axis lies inside the plot area: change the placement of the label below it
		if(xstep.zeroAxis != xmin && xstep.zeroAxis != xmax) {
			CString s = a_y.ticker.label[ystep.stepBelow];
			s.setPlacement(s.getPlacement() == 2 ? 5 : 8);
		}

		int noCategory = mDataLen[dataDim-1];
		int[] loc = new int[dataDim];
		// With one dimension each element is a point; otherwise series containers are marked
		// non-automatic and their category points automatic.
		if(dataDim == 1)
			for(int i = 0; i < noCategory; i++) {
				loc[0] = i;
				setPointCoord(xstep, ystep, loc);
				mData.multiData[i].point.automatic = true;
			}
		else {
			int noSeries = mDataLen[0];
			for(int i = 0; i < noSeries; i++) {
				loc[0] = i;
				mData.multiData[i].point.automatic = false;
				for(int j = 0; j < noCategory; j++) {
					loc[1] = j;
					setPointCoord(xstep, ystep, loc);
					mData.multiData[i].multiData[j].point.automatic = true;
				}
			}
		}
		// Points are sorted and labels prepared before Chart2D finishes layout, so the super call
		// must stay last.
		setAutomatic(false);
		mData.sortPoint();
		prepareLabel();
		super.computeCoord(g, xmin, xmax, ymin, ymax);
	}

// ================ draw (not abstract) ==================

	public void draw(CGraphics g) {
		draw2D(g, 2);
	}

	private void setPointCoord(StepSize xstep, StepSize ystep, int[] loc) {
		Coordinate coord = (Coordinate)mData.getElement(loc);
		// Missing elements get no pixel coordinates and are left out of the plot.
		if(coord == null)
			return;
		mData.setPointCoord(xstep.interpolatePixel(coord.x), ystep.interpolatePixel(coord.y), loc);
	}

}
