/*
 * Lays out and draws a three-dimensional pie or doughnut chart. Per-pie centers, sizes and
 * thicknesses go into a PieChart helper created with this chart. computeCoord fills those arrays,
 * then has mData build 3D pie or doughnut geometry in the space and fits the result to the pixel
 * area. Once a hidden-surface tree exists, computeCoord only resizes and reassigns coordinates.
 * For Flash output, draw recomputes the layout for every frame while flashRatio grows; exploded
 * pies get a final pass that moves the slices out.
 */
package sellerio.chart.chart3d.types3d.general3d;

import java.awt.Component;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.IPieChart;
import sellerio.chart.PieChart;
import sellerio.chart.Point3D;
import sellerio.chart.chart3d.Chart3D;
import sellerio.common.util.internal.IFlashGraphics;

public class PieChart3D extends Chart3D implements IPieChart
{
    /**
     * Holds the center, pieheight, piewidth and pieThickness arrays that computeCoord writes, plus
     * the slice options read during layout.
     */
    PieChart pieChart;

    public PieChart3D(Component parentComponent, ColData colData[], boolean usedColumns[])
    {
        this(parentComponent, 6, colData, usedColumns);
    }

    public PieChart3D(Chart _chart)
    {
        this(6, _chart);
    }

    PieChart3D(Component parentComponent, int type, ColData colData[], boolean usedColumns[])
    {
        super(parentComponent, type, colData, usedColumns);
        pieChart = new PieChart(this);
    }

    public PieChart3D(int type, Chart _chart)
    {
        super(type, _chart);
        pieChart = new PieChart(this, _chart);
    }

    public PieChart getPieChart()
    {
        return pieChart;
    }

    public void copyAttributes(IPieChart _chart)
    {
        pieChart.copyAttributes(_chart.getPieChart());
    }

    public void transformPoint(Point3D point)
    {
        space.transform(point);
    }

    public void resetHiddenSurface()
    {
        if(hiddenSurface != null)
            hiddenSurface.reset();
    }
    public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax)
    {
        if(notEnoughData())
            return;
        // An existing hidden-surface tree means geometry was already built, so the projection is
        // only fitted to the new bounds and coordinates and colors are refreshed; the full layout
        // below is skipped.
        if(hiddenSurface.treeRoot != null)
        {
            space.resize(xmin, xmax, ymin, ymax);
            pieChart.assignCoordinates();
            space.recomputeColor();
            return;
        }
        // Concentric doughnut: one ring per series, all sharing one center, laid out directly in
        // the pixel bounds rather than the normalized space used below.
        if(chartType == DOUGHNUT && pieChart.concentricDoughnut)
        {
            int pieCount = 0;
            if(dataDim == 1)
                pieCount = 1;
            else
            	pieCount = mDataLen[1];
            pieChart.pieheight = new int[pieCount];
            pieChart.piewidth = new int[pieCount];
            pieChart.pieThickness = new int[pieCount];
            pieChart.pieThickness[0] = getDoughnutArcLength();
            if(pieChart.center == null || pieCount != pieChart.center.length)
                pieChart.allocateLabel(pieCount, mDataLen[0]);
            int xwidth = xmax - xmin;
            int ywidth = ymax - ymin;
            if(xwidth != 0 && ywidth != 0)
            {
                int i;
                int maxChartHeight = xwidth < ywidth ? xwidth : ywidth;
                // The innermost ring takes 2/(2+pieCount) of the shorter side; a shorter side of
                // 600 with 4 rings gives 1200/6 = 200.
                pieChart.pieheight[0] = pieChart.piewidth[0] = (2 * maxChartHeight) / (2 + pieCount);
                pieChart.center[0].x = (xmin + xmax) / 2;
                pieChart.center[0].y = (ymin + ymax) / 2;
                for(i = 1; i < pieCount; i++)
                {
                    pieChart.center[i].y = pieChart.center[0].y;
                    pieChart.center[i].x = pieChart.center[0].x;
                    // Each ring grows by the same absolute band, pieheight[0]*thickness/100, and
                    // its thickness percentage is rescaled to keep that band: with 200 and 30,
                    // ring 1 is 260 and its thickness 200*30/260 = 23.
                    pieChart.pieheight[i] = pieChart.piewidth[i] = pieChart.pieheight[i - 1] + (pieChart.pieheight[0] * pieChart.pieThickness[0]) / 100;
                    pieChart.pieThickness[i] = (pieChart.pieheight[0] * pieChart.pieThickness[0]) / pieChart.pieheight[i];
                }

                pieChart.assignCoordinates();
            }
            mData.prepare3DDoughnut(space, wall_zlength);
            adjustInitScale(xwidth, ywidth);
        }
		else
		{
             // Keeps the pixel size for adjustInitScale; the layout works in a space 1000 units
             // high and 1000*aspect wide, so 800x400 pixels gives xmax 2000.
             int orgW = xmax - xmin;
             int orgH = ymax - ymin;
			 double gapRatio = pieChart.getGapRatioBetweenPies() * 3.0;
			 int oldxmin = xmin;
			 int oldxmax = xmax;
			 int oldymin = ymin;
			 int oldymax = ymax;
			 ymin = 0;
			 xmin = 0;
			 float ratio = (float)(oldxmax - oldxmin) / (float)(oldymax - oldymin);
             ymax = 1000;
             xmax = (int)(ymax * ratio);
			 wall_ylength = ymax;
			 wall_xlength = xmax;
			 wall_zlength = (int)(100 * 2 * thickRatio);
			 createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);

            int pieCount = 0;
            if(dataDim == 1)
                pieCount = 1;
			else
            	pieCount = mDataLen[1];
            pieChart.pieheight = new int[pieCount];
            pieChart.piewidth = new int[pieCount];
            pieChart.pieThickness = new int[pieCount];
            pieChart.pieThickness[0] = getDoughnutArcLength();
            if(pieChart.center == null || pieCount != pieChart.center.length)
                pieChart.allocateLabel(pieCount, mDataLen[0]);
            int xwidth = xmax / 2;
            int ywidth = ymax / 2;
            int i;
            if(pieCount == 1)
            {
                // A lone pie takes half the shorter normalized side, e.g. min(1000, 500) = 500
                // when xmax is 2000.
                pieChart.pieheight[0] = pieChart.piewidth[0] = xwidth < ywidth ? xwidth : ywidth;
				pieChart.center[0].x = xmax / 2;
				pieChart.center[0].y = ymax / 2;
            }
			else
			{
			     int col = 1, row = 1;
			     if(pieChart.isBestFit())
			     {
			        if(pieChart.isExploded())
			            gapRatio += pieChart.sliceDistance / 2.0D;
			        // Solves a*col^2 + b*col - d = 0 for the column count at which width-limited
			        // and height-limited pie sizes match; with no gap, 8 pies and xmax 2000, col =
			        // sqrt(8*2000/1000) = 4 and row = 2.
			        double a = ymax * (gapRatio + 1);
			        double b = gapRatio * (xmax - ymax);
			        double d = pieCount * xmax * (1 + gapRatio);

			        col = (int)Math.rint ((-b + Math.sqrt(b * b + 4*a*d))/(2*a));
			        if (col <= 0) col = 1;
			        row = (int)Math.ceil (((double)pieCount) / ((double)col));
			     }
			     else if(pieChart.isDrawLinearly())
			     {
			         col = pieCount;
			         row = 1;
			     }
			     else
			     {
    			     // Fixed pies per row, capped at the pie count and kept at least one.
    			     col = pieChart.piePerRow > pieCount ? pieCount : pieChart.piePerRow;
    			     if(col <= 0)
    			         col = 1;
    			     row = (int)Math.ceil ((double)pieCount / (double)col);
			     }

                 for (i = 0; i < pieCount; i++)
                 {
                    // col pies plus col-1 gaps of gapRatio pie sizes must fit the width, and rows
                    // likewise the height; the smaller fit is the pie size and the offsets centre
                    // the grid.
                    double d1 = Math.floor ((double)xmax / (col + col * gapRatio - gapRatio));
                    double d2 = Math.floor ((double)ymax / (row + row * gapRatio - gapRatio));
					pieChart.pieheight[i] = pieChart.piewidth[i] = d1 < d2 ? (int)d1 : (int)d2;
					int xOffset = (int)Math.floor((xmax - pieChart.pieheight[i] * ( col + gapRatio * col - gapRatio)) / 2.0d);
					if(xOffset < 0)
					    xOffset = 0;
					int yOffset = (int)Math.floor((ymax - pieChart.pieheight[i] * ( row + gapRatio * row - gapRatio)) / 2.0d);
					if(yOffset < 0)
					    yOffset = 0;

					if(row == 1)
					    pieChart.center[i].y = ymax / 2;
					else
					{
                       // Row 0 sits nearest ymax and column 0 nearest x = 0, each step moving one
                       // pie plus one gap; for 8 pies in 4x2 with no gap and size 500, pie 5 gets
                       // y = 1000 - 750 = 250 and x = 750.
                       int cRow = (int)Math.floor(i / (double)col);
            		   pieChart.center[i].y = ymax - (int)Math.rint(pieChart.pieheight[i] * (cRow * gapRatio + (cRow + 1) / 2.0d + cRow / 2.0d)) - yOffset;
					}

					if(col == 1)
					    pieChart.center[i].x = xmax / 2;
					else
					{
                       int cCol = i % col;
            	       pieChart.center[i].x = (int)Math.rint(pieChart.pieheight[i] * (cCol * gapRatio + (cCol + 1) / 2.0d + cCol / 2.0d)) + xOffset;
					}
					pieChart.pieThickness[i] = pieChart.pieThickness[0];
				 }
			}
            pieChart.assignCoordinates();
            if(this instanceof DoughnutChart3D)
                mData.prepare3DDoughnut(space, wall_zlength);
            else
                mData.prepare3DPie(space, wall_zlength);
            adjustInitScale(orgW, orgH);
		}
    }
    public void drawLabel(CGraphics g)
    {
        if (g.g instanceof IFlashGraphics)
        {
            ((IFlashGraphics)g.g).setTopLabels();
    		pieChart.drawLabel(g);
            ((IFlashGraphics)g.g).resetTopLabels();
        }
        else
    		pieChart.drawLabel(g);
    }
    
    public void draw(CGraphics g)
    {
        // Frames are split into growth loops plus, for exploded pies, a closing loop; the slice
        // distance is zeroed during growth.
        if (g.g instanceof IFlashGraphics)
		{
		     int k = 0;
		     boolean isExploded = false;
		     double sliceDistance = pieChart.getSliceDistance();
		     int loopCt = 1;
		     if(flashFrameCount > 1)
		     {
		          isExploded = pieChart.isExploded();
		          loopCt = 2;
		          if(isExploded)
		          {
		              loopCt = 3;
		              if(flashFrameCount == 2)
		                  loopCt = 2;
		              pieChart.setSliceDistance(0.0D);
		          }
		     }
		     // Leftover frames go to the last loop: 10 frames exploded gives loopCt 3,
		     // framePerLoop 3 and lastFramePerLoop 10 - 9 + 3 = 4, so two growth loops of 3 and an
		     // explosion of 4.
		     int framePerLoop = flashFrameCount / loopCt;
		     int lastFramePerLoop = flashFrameCount - (loopCt * framePerLoop) + framePerLoop;
		     if(isExploded && flashFrameCount == 2)
		     {
		         framePerLoop = 1;
		         lastFramePerLoop = 1;
		     }

		     for(int i = 0; i < (isExploded ? loopCt - 1 : loopCt); i++)
            {
		         if(i == 0)
		             flashIsFirstLoopForPie = true;
                 boolean isLastLoop = i + 1 >= (isExploded ? loopCt - 1 : loopCt);
                 // Non-exploded charts give the remainder to their final growth loop; exploded
                 // ones keep it for the explosion loop.
                 int no = (isExploded || !isLastLoop) ? framePerLoop : lastFramePerLoop;
                 for(int j = 1; j <= no; j++)
                 {
                     ((IFlashGraphics)g.g).setFrame(k);
                     // flashRatio runs from 1/no up to 1 within each loop, and the layout is
                     // recomputed after resetting the hidden surface.
                     flashRatio = (double)j / (double)no;
                     hiddenSurface.reset();
                     computeCoord(g, chartxorigin, chartxorigin + chartwidth, chartyorigin, chartheight + chartyorigin);
                     draw_3D(g, 3);
                     k++;
                 }
                 flashIsFirstLoopForPie = false;
		     }
		     if(isExploded)
		     {
                 for(int j = 1; j <= lastFramePerLoop; j++)
                 {
                     ((IFlashGraphics)g.g).setFrame(k);
                     // The last explosion frame restores the slice distance saved before it was
                     // zeroed.
                     pieChart.setSliceDistance((double)j / (double)lastFramePerLoop * sliceDistance);
                     hiddenSurface.reset();
                     computeCoord(g, chartxorigin, chartxorigin + chartwidth, chartyorigin, chartheight + chartyorigin);
                     draw_3D(g, 3);
                     k++;
                 }
		     }
            ((IFlashGraphics)g.g).setFrame(-1);
		}
        else
    		draw_3D(g, 3);
	}

    @Override
	public boolean notEnoughData()
    {    
    	return nRow <= 0 ? true : false;
    }

/**
 * End of Class PieChart3D
**/
}
