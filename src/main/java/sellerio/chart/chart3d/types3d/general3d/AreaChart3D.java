/*
 * Sets up and lays out a 3D area chart. The constructors choose the category, series and value
 * columns, either from the raw column counts or from an existing chart. computeCoord then maps
 * every data point into a 3D space 1000 units high, whose width keeps the aspect of the drawing
 * area. It places the walls, axis grids and tickers, builds the area faces through prepareData,
 * and finishes with labels and scaling. Once the hidden-surface tree exists, later computeCoord
 * calls only resize the space.
 */
package sellerio.chart.chart3d.types3d.general3d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart3d.Chart3D;
import sellerio.chart.chart3d.Grid3D;
import sellerio.common.util.internal.QbUtil;

/**
 * A class to draw a AreaChart3D.
 */
public class AreaChart3D extends Chart3D
{
	public AreaChart3D(Component component, ColData[] colData, boolean[] usedColumns)
	{
		this(component, 7, colData, usedColumns);
	}

	/** A chart of another type laid out as an area chart. */
	protected AreaChart3D(Component component, int type, ColData[] colData, boolean[] usedColumns)
	{
		super(component, type, colData, usedColumns);
		// Without string columns, the first numeric column, integer before real, becomes the
		// category and the next one the value, real preferred. One integer and one real column
		// give category = integer, value = real; two integer columns give category = the first,
		// value = the second.
		if (nstring == 0)
		{
			// At least one integer or real column is needed for the category, and at least two
			// numeric or time columns overall.
			if (nint + nreal == 0)
				throw nocategoryError;
			if ((nint + nreal + ntime) < 2)
				throw nonumericError;
			int rindex=0, iindex=0;
			mDataMap[0] = nint > 0? nintcol[iindex++] : nrealcol[rindex++];
			dataDim = 1;
			valueCol = nreal > 0? nrealcol[rindex++] : nintcol[iindex++];
		}
		else 
		{ //string table
			// With strings, the first string column is the category and a second one, if present,
			// adds a series dimension; the value is the first real column, or else the first
			// integer one.
			mDataMap[0] = nstringcol[0];
			if (nstring == 1)
				dataDim = 1;
			else
			{
				mDataMap[1] = nstringcol[1];
				dataDim = 2;
			}
			if ((nint + nreal + ntime) < 1)
				throw nonumericError;
			valueCol = nreal > 0? nrealcol[0] : nintcol[0];
		}
		bvalueCol = true;
		makeTable();
		
	}
	
	public AreaChart3D(Chart _chart)
    {
        this(7, _chart);
    }

	/**
	 * Derives settings from an existing chart: the value column falls back to its first coordinate
	 * column, and for a stacked two-dimensional chart the two mapping columns are swapped.
	 */
	protected AreaChart3D(int type, Chart _chart)
    {
        super(type, _chart);
        if(!bvalueCol)
        {
            valueCol = _chart.coordCol[0];
            bvalueCol = true;
        }
        if(_chart.isStackType() && _chart.dataDim == 2)
        {
            mDataMap[0] = _chart.mDataMap[1];
            mDataMap[1] = _chart.mDataMap[0];
            dataDim = 2;
        } else
        {
            dataDim = _chart.dataDim < 2 && !bmDataMap[1] ? 1 : 2;
        }
        checkSpecialColumn(1);
        copyTable(_chart);
    }

	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax)
	{
		if (notEnoughData())
			return;
		if (hiddenSurface.treeRoot != null)
		{
			// space already built: only rescale it
			space.resize(xmin, xmax, ymin, ymax);
			space.recomputeColor();
			return;
		}
		// The original pixel size is kept for adjustInitScale; the layout below works in space
		// units starting from 0.
		int orgW = xmax - xmin;
		int orgH = ymax - ymin;
		int noCategory = mDataLen[dataDim - 1];
		int loc[], ymin0=0;
		Point3D scoord[] = null;
		int oldxmin = xmin, oldxmax = xmax;
		int oldymin = ymin, oldymax = ymax;
		ymin=0;
		xmin=0;
		// Width per unit of height: an 800 by 400 area gives a ratio of 2, so xmax becomes 2000
		// against ymax 1000.
		float ratio = (float) (oldxmax - oldxmin) / (oldymax - oldymin);
		
		ymax = 1000; // if change this value, need to change all the 2d data to 3d
		wall_ylength = 1000;
		
		xmax =  (int)(ymax * ratio);
		
		wall_xlength = xmax; 
	
		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		// Target number of y steps is the pixel height divided by three text heights, e.g. 400
		// pixels with 20-pixel text gives 6.
		int fstep = (int) ((oldymax - oldymin) / (3.0 * (fm.getMaxAscent() + fm.getMaxDescent())));

		findMinMaxVal();
		if (subvalueCol >= 0)
		{
			findMinMaxVal2();
		}

		// A joined axis gives both value scales the wider of the two ranges.
		if (isJoinAxis())
		{
			if (maxvalue > maxvalue2)
				maxvalue2 = maxvalue;
			else
				maxvalue = maxvalue2;
			if (minvalue < minvalue2)
				minvalue2 = minvalue;
			else
				minvalue = minvalue2;
		}

		// Y axis steps
		StepSize ystep = new StepSize(a_y, ymax,
                                      ymin,
                                      maxvalue, minvalue, fstep,
                                      getVdec());
		StepSize ystep2 = null;
		if (subvalueCol >= 0)
		{
			ystep2 = new StepSize(a_s, ymax,
                                  ymin,
                                  maxvalue2, minvalue2, fstep,
                                  getSubVdec());
			a_s.setAxisGridY(ystep2, xmax, xmin, 
                             xmax,
                             colData[subvalueCol], axisThickness);
		}

		createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);
		noCategory = mDataLen[dataDim - 1];
		loc = new int[dataDim];
		Point3D coord[] = new Point3D[noCategory];

		// With xmax 2000 and 5 categories the spacing is 500, placing categories at x 0, 500,
		// 1000, 1500 and 2000.
		double delta = xmax / (noCategory - 1.0); // distance between categories
		if (dataDim == 1)
		{
			// Axis3D settings
			double nextx = 0;
			// The single series sits at depth delta on a floor twice that deep; once delta exceeds
			// 500 the floor is capped at 1000 and the series placed at 500.
			double zDelta = delta ;
			wall_zlength = (int)(2.0 * delta);
			if(wall_zlength > 1000) {
				wall_zlength = 1000;
				zDelta = 500;
			} 
			

			for (int category = 0; category < noCategory; category++)
			{
				loc[0] = category;
				double value;
				if (isDataLimitAtAxisScale())
					value = mData.getValue(loc, a_y) * flashRatio;
				else
					value = mData.getValue(loc) * flashRatio;

				// Each point goes at its category x, the interpolated y of the scaled value, and
				// the series depth; the second call receives the point for half the value.
				mData.setPointCoord((int) nextx, ystep.interpolatePixel(value), (int) zDelta, loc);
				mData.setFlashPointCoord((int) nextx,ystep.interpolatePixel(value / 2), (int) zDelta, loc);

				if (ystep2 != null)
				{
					if (isDataLimitAtAxisScale())
						value = mData2.getValue(loc, a_s);
					else
						value = mData2.getValue(loc);
					mData2.setPointCoord((int) nextx, ystep2.interpolatePixel(value), (int) zDelta, loc);
					mData2.setFlashPointCoord((int) nextx, ystep2.interpolatePixel(value / 2), (int) zDelta, loc);

				}

				// Category tick positions lie on the floor at the full wall depth.
				coord[category] = new Point3D((int) nextx, ymin0, wall_zlength);
				nextx += delta;

			}

		}
		else
		{
			int noSeries = mDataLen[0];
			scoord = new Point3D[noSeries];
			// Series sit at z = zdelta, 2.5 zdelta, 4 zdelta and so on, 1.5 spacings apart, with
			// half a spacing after the last. If that exceeds xmax the depth is capped at xmax and
			// the spacing shrunk: 3 series with delta 500 need 2500, so against xmax 2000 the
			// spacing becomes 400 and the series sit at 400, 1000 and 1600.
			wall_zlength = (int)(noSeries * 1.5 * delta + 0.5 * delta);
			
			double zdelta = delta;
			if(wall_zlength > xmax) {
				zdelta = xmax / (noSeries * 1.5 + 0.5);
				wall_zlength = xmax; 
			}
			double nextx = 0;
			for (int i = 0; i < noCategory; i++)
			{
				loc[1] = i;
				double nextz = zdelta;
				for (int j = 0; j < mDataLen[0]; j++)
				{
					loc[0] = j;
					double value;
					if (isDataLimitAtAxisScale())
						value = mData.getValue(loc, a_y) * flashRatio;
					else
						value = mData.getValue(loc) * flashRatio;

					mData.setPointCoord((int) nextx, ystep.interpolatePixel(value), (int) nextz, loc);
					mData.setFlashPointCoord((int) nextx, ystep.interpolatePixel(value / 2), (int) nextz, loc);

					if (ystep2 != null)
					{
						if (isDataLimitAtAxisScale())
							value = mData2.getValue(loc, a_s);
						else
							value = mData2.getValue(loc);
						mData2.setPointCoord((int) nextx, ystep2.interpolatePixel(value), (int) nextz, loc);
						mData2.setFlashPointCoord((int) nextx, ystep2.interpolatePixel(value / 2), (int) nextz, loc);

					}
					// Series tick positions are recorded once, on the first category, at the right
					// edge.
					if (i == 0)
						scoord[j] = new Point3D(xmax, ymin0, (int) nextz);
					nextz += 1.5 * zdelta;

				}

				coord[i] = new Point3D((int) nextx, ymin0, wall_zlength);
				nextx += delta;
			}
			// From here delta holds the series spacing, so the area thickness passed to
			// prepareData follows the depth layout.
			delta = zdelta;
		}

		setAutomatic(ystep2 != null);

		a_y.setAxisGridY(space, ystep, xmax, ymax, wall_zlength,colData[valueCol]);
        a_y.setYWall(space, xmax, ymax, wall_zlength, wallbackground.areaColor);

		if (subvalueCol >= 0)
		{
			a_s.setAxisGridY(space, ystep2, wall_xlength, ymax, wall_zlength, colData[subvalueCol], wall_xlength, 0);
            a_s.setSWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
		}
		a_z.setZWall(space, xmax, ymax, wall_zlength, wallbackground.areaColor);
		a_x.setXWall(space, xmax, ymax, wall_zlength, wallbackground.areaColor);
		
		int colfield = mDataMap[dataDim - 1];
		a_x.setTicker(space, colData[colfield].getFieldName(), coord, false, colData[colfield]);
		
		// Category grid lines use the category x positions at depth 0.
		Point3D coord2[] = new Point3D[noCategory];
		for (int i = 0; i < coord2.length; i++)
			coord2[i] = new Point3D(coord[i].x, ymin0, 0);

		a_x.grid.set(space, coord2, ymax, wall_zlength);
		
		if (dataDim == 2)
		{
			a_z.setTicker(space, colData[mDataMap[0]].getFieldName(), scoord, true, colData[mDataMap[0]]);
			a_z.showTitleTicker = true;
			// extend z grid to 3D
			Point3D coord3[] = new Point3D[scoord.length - 1];
			for (int i = 0; i < coord3.length; i++)
				coord3[i] = new Point3D(0, 0, (scoord[i].z + scoord[i + 1].z) / 2);
			a_z.grid.set(space, coord3, wall_xlength, wall_ylength);
		}
		else
		{
			// With one series there are no series tickers, and the z grid's line list is dropped.
			a_z.setTicker(space, xmax, wall_zlength);
			a_z.showTitleTicker = false;
			((Grid3D)a_z.grid).lineList=null;
		}

		// Area depth is half of thickRatio times the spacing; zeroAxis from the y steps is the
		// base the areas are built down to.
		prepareData(delta * thickRatio/2, ystep.zeroAxis);

		if (subvalueCol >= 0)
			mData2.prepare3DLine(space, delta * thickRatio/2,30.0 * thickRatio);
		
		prepareLabel();

		adjustInitScale(orgW, orgH);

	}

	/** Builds the faces of the data: an area from each series down to the zero of the axis. */
	protected void prepareData(double thick, int zeroAxis)
	{
		mData.prepare3DArea(space, thick, zeroAxis);
	}


	public void draw(CGraphics g)
	{
		draw3D(g, 2);
	}

	public boolean notEnoughData()
	{
		// At least two rows are needed; otherwise computeCoord skips the whole layout.
		return nRow <= 1;
	}
}
