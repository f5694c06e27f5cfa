/*
 * Builds and draws a 3D scatter chart whose x, y and optional z positions come from numeric or
 * date-time columns chosen into coordCol and flagged in bcoordCol. computeCoord maps data into a
 * space 1000 units high and derives axis step sizes from font metrics. It converts each Coordinate
 * to space positions through those steps, then builds axis grids, walls, point cubes and labels.
 * For Flash output, draw rebuilds the layout per frame while flashRatio grows, so points spread
 * out to their final positions. Without a z column, points lie at a fixed depth and the z title
 * and grid lines are hidden.
 */
package sellerio.chart.chart3d.types3d.general3d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Coordinate;
import sellerio.chart.StepSize;
import sellerio.chart.chart3d.Chart3D;
import sellerio.chart.chart3d.Grid3D;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.RenderingChart;

public class ScatterChart3D extends Chart3D
{
    public ScatterChart3D(Component parentComponent, ColData colData[])
    {
        // Requires at least one int, real or date-time column, else nonumericError is thrown.
        super(parentComponent, 2, colData);
        showPoint = true;
        mDataMap[0] = nCol;
        if(nint + nreal + ndatetime < 1)
            throw nonumericError;
        dataDim = 1;
        // A single numeric column serves as both x and y.
        if(nint + nreal + ndatetime == 1)
        {
            if(nint > 0)
            {
                mDataMap[0] = mDataMap[1] = nintcol[0];
                coordCol[0] = coordCol[1] = nintcol[0];
            }
            else if(nreal > 0)
            {
                mDataMap[0] = mDataMap[1] = nrealcol[0];
                coordCol[0] = coordCol[1] = nrealcol[0];
            }
            else if(ndatetime > 0)
            {
                mDataMap[0] = mDataMap[1] = ndatetimecol[0];
                coordCol[0] = coordCol[1] = ndatetimecol[0];
            }
        } else
        {
            int i = 0;
            int nrealCt = 0;
            int ntimeCt = 0;
            int nintCt = 0;
            int coordCt = 2;
            // A third coordinate is used only for 3D charts with more than two numeric columns.
            if(!is2DChart && (nint + nreal + ndatetime) > 2)
                coordCt = 3;
            // With just one int or real column beside date-time ones, x takes the first date-time
            // column; later slots prefer real, then int, then date-time, so one real and two
            // date-time columns in 3D give x = date-time 0, y = real 0, z = date-time 1.
            if((nint + nreal) == 1)
                coordCol[i++] = ndatetimecol[ntimeCt++];
            for(; i < coordCt; i++)
                if(nreal > nrealCt)
                    coordCol[i] = nrealcol[nrealCt++];
                else if(nint > nintCt)
                    coordCol[i] = nintcol[nintCt++];
                else if(ndatetime > ntimeCt)
                    coordCol[i] = ndatetimecol[ntimeCt++];
        }
        boolean[] bcoordCol;
        (bcoordCol = this.bcoordCol)[1] = bcoordCol[0] = true;
        if(!is2DChart && (nint + nreal + ndatetime) > 2)
            this.bcoordCol[2] = true;
        makeTable();
        setDateTimeAxes();
    }

    public ScatterChart3D(Chart _chart)
    {
        super(2, _chart);
        showPoint = true;
        // A source without scatter coordinates uses its value column as x, and as y too when fewer
        // than two int or real columns exist; otherwise y is another real column, or failing that
        // an int one.
        if(!bcoordCol[0])
        {
            coordCol[0] = valueCol;
            if(nreal + nint < 2)
                coordCol[1] = valueCol;
            else
            {
                addNewColumnFromDataMapping = true;
                if(nreal > 0)
                {
                    if(nrealcol[0] != valueCol)
                        coordCol[1] = nrealcol[0];
                    else if(nreal > 1)
                        coordCol[1] = nrealcol[1];
                    else
                        coordCol[1] = nintcol[0];
                } else
                if(nintcol[0] != valueCol)
                    coordCol[1] = nintcol[0];
                else
                    coordCol[1] = nintcol[1];
            }
            boolean[] bcoordCol;
            (bcoordCol = this.bcoordCol)[1] = bcoordCol[0] = true;
            this.bcoordCol[2] = false;
            dataDim = 1;
            mDataMap[0] = nCol;
        } else
        {
            if(!is2DChart && !bcoordCol[2])
                bcoordCol[2] = false;
            // Only a scatter source keeps its data dimension; any other falls back to one
            // dimension.
            if(_chart.chartType == SCATTER)
                dataDim = _chart.dataDim;
            else
            {
                dataDim = 1;
                mDataMap[0] = nCol;
            }
        }
        copyTable(_chart);
        setDateTimeAxes();
    }

    private void setDateTimeAxes(){
    	// Each axis shows date labels when its coordinate column's axis type is date-time.
    	labelDateTime[0] = DataType.isDateTime(colData[coordCol[0]].axisType);
		labelDateTime[1] = DataType.isDateTime(colData[coordCol[1]].axisType);
		labelDateTime[2] = DataType.isDateTime(colData[coordCol[2]].axisType);

		a_x.displayLabelAsDate = labelDateTime[0];
		a_y.displayLabelAsDate = labelDateTime[1];
		a_z.displayLabelAsDate = labelDateTime[2];

		a_x.setTimeChart(true);
		a_y.setTimeChart(true);
		a_z.setTimeChart(true);
    	
    }
    
    public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax)
    {
        if(notEnoughData())
            return;
        // An existing hidden-surface tree keeps the built geometry; only the projection is
        // refitted.
        if(hiddenSurface.treeRoot != null)
        {
            space.resize(xmin, xmax, ymin, ymax);
            return;
        }
        int orgW = xmax - xmin;
        int orgH = ymax - ymin;
        int oldxmin = xmin;
        int oldxmax = xmax;
        int oldymin = ymin;
        int oldymax = ymax;
        ymin = 0;
        xmin = 0;
        // Layout works in a space 1000 units high and 1000*aspect wide; the pixel size is kept for
        // createSpace and adjustInitScale.
        float ratio = (float)(oldxmax - oldxmin) / (float)(oldymax - oldymin);
        ymax = 1000;
        wall_ylength = ymax;
        xmax = (int)(ymax * ratio);
        wall_xlength = xmax;
        // Depth matches the x length when a z column exists, otherwise three cube widths, so the
        // 1.5-width depth used in setPointCoord places points mid-depth.
        if(bcoordCol[2])
            wall_zlength = wall_xlength;
        else
            wall_zlength = 3 * getScatterCubeWidth();
        findMinMaxCoord();
        FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
        int textHeight = fm.getMaxAscent() + fm.getMaxDescent();
        // The y tick count is pixel height over three text lines, e.g. 400 pixels and 16-pixel
        // text give 400 / 48 = 8.
        StepSize ystep = new StepSize(a_y, ymax, ymin, maxCoord.y, minCoord.y, (int)((oldymax - oldymin) / (textHeight * 3.0D)), getCoorddec(coordCol[1]), DataType.isDateTime(colData[coordCol[1]].axisType));
        int maxTextWidth = g.getFontMetrics(QbUtil.resizeViewerFont(a_x.font, mData.chart.isAdjustFont())).charWidth('8');
        // X and z tick counts are pixel width over seven digit widths.
        int rowno = (int)((oldxmax - oldxmin) / (maxTextWidth * 7.0D));
        StepSize xstep = new StepSize(a_x, xmax, xmin, maxCoord.x, minCoord.x, rowno, getCoorddec(coordCol[0]), DataType.isDateTime(colData[coordCol[0]].axisType));
        StepSize zstep = new StepSize(a_z, xmax, xmin, maxCoord.z, minCoord.z, rowno, bcoordCol[2] ? getCoorddec(coordCol[2]) : 1, DataType.isDateTime(colData[coordCol[2]].axisType));
        createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);
        // One-dimensional data has mDataLen[0] points; two-dimensional data loops series by
        // category, marking only the category points automatic.
        int noCategory = mDataLen[dataDim - 1];
        int loc[] = new int[dataDim];
        if(dataDim == 1)
        {
            for(int i = 0; i < noCategory; i++)
            {
                loc[0] = i;
                setPointCoord(xstep, ystep, zstep, loc);
                mData.multiData[i].point.automatic = true;
            }

        } else
        {
            int noSeries = mDataLen[0];
            for(int i = 0; i < noSeries; i++)
            {
                loc[0] = i;
                mData.multiData[i].point.automatic = false;
                for(int j = 0; j < noCategory; j++)
                {
                    loc[1] = j;
                    setPointCoord(xstep, ystep, zstep, loc);
                    mData.multiData[i].multiData[j].point.automatic = true;
                }

            }

        }
        a_x.setAxisGridX(space, xstep, xmax, ymax, wall_zlength, colData[coordCol[0]]);
        a_x.setXWall(space, wall_xlength, wall_ylength, wall_zlength, wallbackground.areaColor);
        a_y.setAxisGridY(space, ystep, xmax, ymax, wall_zlength, colData[coordCol[1]]);
        a_y.setYWall(space, wall_xlength, wall_ylength, wall_zlength, wallbackground.areaColor);
        a_z.setAxisGridZ(space, zstep, xmax, ymax, wall_zlength, bcoordCol[2] ? colData[coordCol[2]] : null);
        a_z.setZWall(space, wall_xlength, wall_ylength, wall_zlength, wallbackground.areaColor);
        mData.prepare3DPoint(space, getScatterCubeWidth() * thickRatio / 2D);
        prepareLabel();
        adjustInitScale(orgW, orgH);
    }

        /**
         * Converts the data element at loc to space positions through the step sizes and stores
         * them back through mData.
         */
        private void setPointCoord(StepSize xstep, StepSize ystep, StepSize zstep, int []loc){
            Coordinate coord = (Coordinate)mData.getElement(loc);
            int zdistance = (int)(getScatterCubeWidth() * 1.5);
            // Missing elements get no coordinates.
            if(coord == null)
                return;
			double x = coord.x;
			double y = coord.y;
			// During Flash frames x and y are scaled toward half their step ranges; with range
			// 0..100, ratio 0.5 and x 90, x becomes 70.
			if(flashRatio != 1.0)
			{
			    double avgX = (xstep.maxvalue - xstep.minvalue) / 2.0;
			    double avgY = (ystep.maxvalue - ystep.minvalue) / 2.0;
			    x = (coord.x - avgX) * flashRatio + avgX;
			    y = (coord.y - avgY) * flashRatio + avgY;
			}
            if(bcoordCol[2])
            {
                double z = coord.z;
                mData.setPointCoord(xstep.interpolatePixel(x), ystep.interpolatePixel(y),
                                 zstep.interpolatePixel(z), loc);
            } else
            {
                mData.setPointCoord(xstep.interpolatePixel(x), ystep.interpolatePixel(y),
                                 zdistance, loc);
            }
        }

		public void draw(CGraphics g)
		{
            if (g.g instanceof IFlashGraphics)
            {
                // Frame i uses flashRatio (i+1)/count, so the last frame shows final positions.
                for(int i = 0; i < flashFrameCount; i++)
                {
                     ((IFlashGraphics)g.g).setFrame(i);
					 flashRatio = (i + 1.0) / (double)flashFrameCount;
                     hiddenSurface.reset();
        			 computeCoord(g, chartxorigin, chartxorigin + chartwidth, chartyorigin,chartheight + chartyorigin);
                     draw_INTERNAL(g);
                }
                ((IFlashGraphics)g.g).setFrame(-1);
            }
            else
                draw_INTERNAL(g);
		}

		private void draw_INTERNAL(CGraphics g)
		{
			// Without a z column the z title and grid lines are suppressed.
			if(!bcoordCol[2])
			{
				a_z.showTitleTicker = false;
				((Grid3D)a_z.grid).lineList = null;
			} else
			{
				a_z.showTitleTicker = true;
			}
			g.chart = this;

			// Without hidden-surface drawing, points, axes and data lines are drawn directly in
			// that order; otherwise the hidden-surface tree draws them.
			if(drawType == 0 && hiddenSurface.treeRoot == null)
			{
				space.transform();
				mData.drawPoint(g);
				drawAllAxis(g);
				dataLineSet.drawDataLineList();
			} else
			{
				hiddenSurface.draw(g, space);
			}

	        boolean restoreRendering = false;

	        // When anti-aliasing is meant for the chart body only, labels and title are drawn with
	        // it off and it is switched back on afterwards.
	        if (setAntiAliasForChartOnly && isAntiAliasEnabled())
	        {
	        	restoreRendering = true;
	        	setAntiAliasEnabled(false);
	        	// turn off anti alias
	        	RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
	        }
	        

			drawLabel(g);
			mainTitle.draw(g);
			
	        if (restoreRendering)
	        {
	        	setAntiAliasEnabled(true);
	        	// restore anti alias
	        	RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);

	        }
        }


/**
 * End of Class ScatterChart3D
**/
}
