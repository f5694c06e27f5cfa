/*
 * Renders a 2D area chart. The constructors choose the category and value columns, either from raw
 * column data or from an existing chart. computeCoord then builds the main and optional secondary
 * y axes, turns each value into a pixel point and sets the x axis ticks and grid. draw paints the
 * chart in layers, and fillArea joins each pair of neighbouring points into a quadrilateral down
 * to the zero line that computeCoord stores in yAxisCenter, so coordinates must be computed before
 * drawing. For flash output, drawChart recomputes coordinates once per frame with a growing
 * flashRatio.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Chart2D;
import sellerio.chart.chart2d.MultiDimData2D;
import sellerio.common.util.flash.FlashGraphics;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.Composite;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.RenderingChart;

public class AreaChart2D extends Chart2D {
	
	/**
	 * Creates a 2D area chart from the given column data.
	 */
	public AreaChart2D(Component applet, ColData[] colData,boolean[] usedColumns) {
		super(applet, 7, colData,usedColumns);

		// With no string columns the category comes from a numeric column too: integers are
		// preferred for x and reals for the values. The separate indexes stop one column being
		// used twice, e.g. nint=2 and nreal=0 gives x=nintcol[0] and value=nintcol[1].
		if (nstring == 0) {
			if(nint+nreal==0)
				throw nocategoryError;
			if(nint+nreal+ntime<2)
				throw nonumericError;
			int rindex=0;
			int iindex=0;
			mDataMap[0] = (nint>0) ? nintcol[iindex++]:nrealcol[rindex++]; // numeric column used for x axis category
			dataDim = 1;
			valueCol = (nreal>0) ? nrealcol[rindex++]:nintcol[iindex++]; 		// numeric column used for y (or y1) axis values
		}
		else { 						// string data exist
			// 1st string col used for x axis category
			mDataMap[0] = nstringcol[0];
			// One string column gives one category dimension; a second string column adds a
			// grouping stored in mDataMap[1].
			if (nstring == 1) {		// single set of categories
				dataDim = 1;		// do only one D
			}
			else {
				// 2nd string col for 'z' category
				mDataMap[1] = nstringcol[1];
				dataDim = 2;		// do 2D with 2 sets of categories
			}
			if(nint+nreal+ntime<1)
				throw nonumericError;
			// 1st numeric col for y (or y1) axis
			valueCol = (nreal>0) ? nrealcol[0]:nintcol[0];
		}
		// Marks valueCol as chosen; the copy constructor checks the same flag before falling back
		// to the source chart's first coordinate column.
		bvalueCol = true;
		
		makeTable();
		
		
	}
	
	public AreaChart2D(final Chart _chart) {
		
		super(7, _chart);
		
		if (!bvalueCol) {
			valueCol = _chart.coordCol[0];
			bvalueCol = true;
		}
		
		// A stacked source with two dimensions has its mappings swapped, so the source's first
		// dimension lands in mDataMap[1], which computeCoord uses for the x axis.
		if (_chart.isStackType() && _chart.dataDim == 2) 
		{
			mDataMap[0] = _chart.mDataMap[1];
			mDataMap[1] = _chart.mDataMap[0];
			dataDim = 2;
		}
		else 
		{
			// Otherwise the chart is 2D if the source was 2D or a second mapping is already
			// flagged in bmDataMap[1].
			dataDim = (_chart.dataDim < 2 && !bmDataMap[1])? 1: 2;
		}
		
		checkSpecialColumn(1);
		
		
		copyTable(_chart);
		
		
	}
	
	
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
		if (notEnoughData())
			return;
		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		// fstep is how many y labels fit at two line heights each, e.g. a 300 px height with
		// ascent+descent of 15 gives 300/30 = 10.
		int fstep = (int) ((ymax - ymin) / (2.0 * (fm.getMaxAscent() + fm.getMaxDescent())));
		StepSize ystep = null;
		StepSize ystep2 = null;
		
		boolean doSwapAxis = (isSwapAxis && subvalueCol>=0);		
		// Joined axes share one range: main 0..50 and secondary 10..80 both become 0..80.
		if (isJoinAxis()) 
		{
			findMinMaxVal();
			findMinMaxVal2();
			if(maxvalue > maxvalue2)
			{
				maxvalue2 = maxvalue;
			}else{
				maxvalue = maxvalue2;
			}
			
			if(minvalue < minvalue2)
			{
				minvalue2 = minvalue;
			}else{
				minvalue = minvalue2;
			}
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
			a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
			LineChart2D.lineData(dataDim, xmin, xmax, ystep2, mData2, mDataLen, showOffsetTicker());
		}else if(doSwapAxis) 
		{
				findMinMaxVal();
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
				a_y.setAxisGridY(ystep, xmax, xmin, xmax, colData[valueCol], axisThickness);
				findMinMaxVal2();
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
				a_s.setAxisGridY(ystep2, xmin, xmin, xmax, colData[subvalueCol], axisThickness);
				if (subvalueCol>=0)
				{
					findMinMaxVal();
				ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
					a_y.setAxisGridY(ystep, xmax, xmin, xmax, colData[valueCol], axisThickness);
					LineChart2D.lineData(dataDim, xmin, xmax, ystep2, mData2, mDataLen, showOffsetTicker());
				}
			} 
		else 
		{
				// By default the main axis sits at xmin; the secondary axis, if a secondary value
				// column exists, sits at xmax and lays out its line data.
				findMinMaxVal();
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
				a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);
				if (subvalueCol>=0)
				{
					findMinMaxVal2();
				ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
					a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
					LineChart2D.lineData(dataDim, xmin, xmax, ystep2, mData2, mDataLen, showOffsetTicker());
				}
			}
		
		// set the x axis
		final int noCategory = mDataLen[dataDim-1];
		// The x axis uses the last dimension, so noCategory counts the points along x.
		final int[] loc = new int[dataDim];
		final Point3D[] coord = new Point3D[noCategory];
		// Saved as the base line for the area polygons built in getPolygon.
		yAxisCenter = ystep.zeroAxis;
		// Points span both ends: xmin 0, xmax 400 and 5 categories give delta 100 and x at 0, 100,
		// ..., 400.
		double delta = (xmax - xmin) / (noCategory - 1.0);
		double nextx = xmin;
		// Offset tickers centre each point in its slot: 400/5 = 80, so x runs 40, 120, ..., 360.
		if(showOffsetTicker())
		{
		    delta = (double)(xmax - xmin)/noCategory;
            nextx = xmin+delta/2;
		}
		boolean zoomXDir = mData.chart.isXZoomed && (mData.chart.getZoomOption()==0 || mData.chart.getZoomOption()==2);
		if (dataDim==1) 
		{
			for (int i=0; i<noCategory; i++) 
			{
				loc[0]=i;
				double value;
				if(isDataLimitAtAxisScale())
				{
					value = mData.getValue(loc, a_y);
				}else{
					value = mData.getValue(loc);
				}
				// Values are scaled toward axisShift, e.g. axisShift 0, value 80 and ratio 0.5
				// give 40.
				if(flashRatio!=1) // scale the value for the current flash frame
                {
                    value=(value-a_y.axisShift)*flashRatio+a_y.axisShift;
                }
				// Zooming only moves the tick position m; data points keep the unzoomed x, and
				// ticks outside the plot width are sent to -100.
				int m = (int)nextx;
				if(zoomXDir){
		            m = mData.chart.calculateZoomedX(m);
		            if(m<mData.chart.chartxorigin || m>mData.chart.chartxorigin+mData.chart.chartwidth)
		                m = -100;
		        }
				mData.setPointCoord(  (int) nextx, ystep.interpolatePixel(value),loc);
				mData.setFlashPointCoord((int)nextx,ystep.interpolatePixel(value/2),loc);
				coord[i] = new Point3D(m, ystep.zeroAxis, 0);
				nextx += delta;
			} 
		}
		else
		{
			// In 2D every series in mDataLen[0] gets a point at the same x for category i.
			for (int i = 0; i < noCategory; i++) 
			{
				loc[1]=i;
				for (int j = 0; j < mDataLen[0]; j++) 
				{
					loc[0]=j;
					double value;
					if(isDataLimitAtAxisScale())
					{
						value = mData.getValue(loc, a_y);
					}else{
						value = mData.getValue(loc);
					}
					if(flashRatio!=1) // scale the value for the current flash frame
                    {
                        value=(value-a_y.axisShift)*flashRatio+a_y.axisShift;
                    }
					mData.setPointCoord((int) nextx, ystep.interpolatePixel(value),loc);
					mData.setFlashPointCoord((int) nextx, ystep.interpolatePixel(value/2),loc);
				}
				int m = (int)nextx;
	            if(zoomXDir){
	                m = mData.chart.calculateZoomedX(m);
	                if(m<mData.chart.chartxorigin || m>mData.chart.chartxorigin+mData.chart.chartwidth)
	                    m = -100;
	            }
				coord[i] = new Point3D(m, ystep.zeroAxis, 0);
				nextx += delta;
			} 
		} 
		// Automatic mode is on only when a secondary axis was built.
		setAutomatic(ystep2 == null ? false : true);

		final int colfield = mDataMap[dataDim-1];
		// The x axis is drawn along the zero line; the flag is true when that line sits at ymax.
		a_x.set(xmin, ystep.zeroAxis, xmax, ystep.zeroAxis, axisThickness, colData[colfield].getFieldName(), coord,ystep.zeroAxis == ymax, colData[colfield]);
		
		// Grid lines run from ymin at each tick's x position.
		final Point3D[] coord2 = new Point3D[noCategory];
		for (int i = 0; i < coord2.length; i++) 
		{
			int coordx = coord[i].x;
			
			coord2[i] = new Point3D(coordx, ymin, 0);
		}
		a_x.grid.set(coord2, ymin, ymax);
		super.computeCoord(g, xmin, xmax, ymin, ymax);
		
	}
	
	
	
	
	/**
	 * Fills the area between each pair of neighbouring points and the zero line, one colour per
	 * series, under an optional translucent composite that is restored afterwards.
	 */
	private void fillArea(final CGraphics g){
		
		
		
		Polygon p = null;
		boolean isTranslucent = isTranslucentSupport();
		
		if (isTranslucent)
			Composite.setCompositeSrcOver(g.g , getTranslucentValue());
		
		
		if (dataDim == 1){
			
			// n points give n-1 segments.
			for (int i = 0; i < mDataLen[0] - 1; i++)
			{
				MultiDimData md1 = mData.multiData[i];
				MultiDimData md2 = mData.multiData[i + 1];
				int x1 = md1.point.x;
				int x2 = md2.point.x;
				
				if(this.isCatZoom() && this.isVertical())
				{
					x1 = this.calculateZoomedX(md1.point.x);
					x2 = this.calculateZoomedX(md2.point.x);
				}
				
				p = getPolygon(x1, md1.point.y, x2, md2.point.y);
				if (p != null) {
					g.setColor(this.mData.area.areaColor);
					// A segment with an empty end is skipped, which leaves a gap in the area.
					if(md1.plotData.isEmpty() || md2.plotData.isEmpty())
						continue;
					g.fillPolygon(p,md1);
					if(drawDataBorder)
					{
					    // The two flags mark the first and last segment, so the outline can close
					    // the area at its ends.
					    g.drawLineForArea(p,i==0,i==mDataLen[0] - 2,this.mData.area.areaColor.darker());
					}
					// A white area also gets a black outline so it shows against the background.
					if(this.isDrawBorderForWhiteArea() && this.mData.area.areaColor.getRGB()==Color.white.getRGB())
					{
					    g.drawLineForArea(p,i==0,i==mDataLen[0] - 2, Color.black);
					}
				}
			}
		}else{
			
			// In 2D each entry of mData.multiData is a series with its own colour and its own run
			// of segments.
			for(int i=0;i<mDataLen[0];i++)
			{
				MultiDimData md = mData.multiData[i];
				
				for(int j = 0; j < mDataLen[1] - 1; j++)
				{
					MultiDimData md1 = md.multiData[j];
					MultiDimData md2 = md.multiData[j + 1];
					int x1 = md1.point.x;
					int x2 = md2.point.x;
					
					if(this.isCatZoom() && this.isVertical())
					{
						x1 = this.calculateZoomedX(md1.point.x);
						x2 = this.calculateZoomedX(md2.point.x);
					}
					
					p = getPolygon(x1, md1.point.y, x2, md2.point.y);
					if (p != null) {
						g.setColor(md.area.areaColor);
						if(md1.plotData.isEmpty() || md2.plotData.isEmpty())
							continue;
						g.fillPolygon(p,md1);
						if(drawDataBorder)
						{
						    g.drawLineForArea(p,j==0,j==mDataLen[1] - 2, md.area.areaColor.darker());
						}
						if(this.isDrawBorderForWhiteArea() && md.area.areaColor.getRGB()==Color.white.getRGB())
						{
						    g.drawLineForArea(p,j==0,j==mDataLen[1] - 2, Color.black);
						}
					}
					
				}
			}
			
		}
		
		// The original composite is restored after either branch.
		if(isTranslucent)
			Composite.setOriginalComposite(g.g);
		
		// Labels are prepared only after the areas have been filled.
		prepareLabel();
	}
	
	/**
	 * Zoomed charts get their polygon from MultiDimData2D; otherwise a quadrilateral drops from
	 * both points to yAxisCenter.
	 */
	private Polygon getPolygon(int x1, int y1, int x2, int y2)
	{
		if(isCatZoom() || isValueZoom())
		{
			return ((MultiDimData2D)mData).getPolygonForArea(x1, y1, x2, y2);
		}else
		{
			Polygon p = new Polygon();
			p.addPoint( x1, y1);
			p.addPoint( x2, y2);
			p.addPoint( x2, yAxisCenter);
			p.addPoint( x1, yAxisCenter);
			return p;
		}
	}
	
	/**
	 * Paints in layers: background, grid (unless it goes in front), chart data, data lines, axes
	 * and border, points, title, then scroll bars when zoomed.
	 */
	public void draw(CGraphics g) {

		background.draw(g,background,null,true,background);

		drawControlRange(g, 0);

		if(!isGridInFront())
		{
			a_x.drawGrid(g);
			a_y.drawGrid(g);

		}
		
		// With Java2D the chart data goes into an off-screen image that is then drawn onto the
		// real graphics, and g.g is put back afterwards.
		if(IOUtil.isJava2D())
		{
		    Graphics backupG = g.g;
		    
		    Image buffImg = Composite.getBufferedImage(backupG, winWidth, winHeight);
		    
		    g.g = Composite.createGraphics(backupG, buffImg);
		    drawChart(g);
		    drawControlRange(g, 1);
		    Composite.drawImage(backupG, buffImg);
		    g.g = backupG;
		}else{
		    drawChart(g);
		}
		
		dataLineSet.drawDataLineList();

		// set Anti Alias for Chart part only
		boolean restoreRendering = false;
		// Anti-aliasing is switched off for the parts drawn after the chart data and switched back
		// on after the title.
		if(setAntiAliasForChartOnly && isAntiAliasEnabled())
		{
			restoreRendering = true;
			setAntiAliasEnabled(false);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}

				
        // draw grid in front of the data
		if(isGridInFront())
		{
			a_x.drawGrid(g);
			a_y.drawGrid(g);
		}
		
		border.draw(g);
		a_x.draw(g);
		a_y.draw(g);
		if (showLegend2())
			a_s.draw(g);
		
		// Points get their own buffer so they are drawn above the axes and border.
		if(IOUtil.isJava2D())
		{
		    Graphics backupG = g.g;
		    
		    Image buffImg = Composite.getBufferedImage(backupG, winWidth, winHeight);
		    
		    g.g = Composite.createGraphics(backupG, buffImg);
		    drawPoints(g);
		    drawControlRange(g, 2);
		    Composite.drawImage(backupG, buffImg);
		    g.g = backupG;
		}
		
		this.mainTitle.draw(g);
		
		// restore Anti Alias after drawing the chart part
		if(restoreRendering){
			setAntiAliasEnabled(true);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}
		
		if(checkZoomStatus() && getZoomOption()!= -1)
			drawScrollBars(g);
		
	}
	
	
	/**
	 * Draws the chart data; for flash output, one frame per flash step.
	 */
	public void drawChart(CGraphics g) {
	    
	    // Frame i uses ratio (i+1)/count, e.g. count 4 gives 0.25, 0.5, 0.75 and 1.0. With at
	    // least one frame, flashRatio ends at 1, so later coordinates use the full values.
	    if(g.g instanceof IFlashGraphics)
		{
		    ((FlashGraphics) g.g).initFrameSet(flashFrameCount);
		    int k=0;
			for(int i=0;i<flashFrameCount;i++)
			{
			    ((IFlashGraphics) g.g).setFrame(k++);
			    flashRatio=(i+1.0)/(flashFrameCount);
			    //compute coord again for each flash frame
			    computeCoord(g, chartxorigin, chartxorigin + chartwidth,chartyorigin, chartheight + chartyorigin);
			    drawChart_INTERNAL(g);
			}
			((IFlashGraphics) g.g).setFrame(-1);
		}else{
			drawChart_INTERNAL(g);
		}
	}

	/**
	 * Draws the main series' line and points, then fills the areas, then draws the secondary
	 * series and the labels.
	 */
	private void drawChart_INTERNAL(CGraphics g) {
		if (showLine)
			mData.drawLine(g);
		if (showPoint)
				mData.drawPoint(g);
		
		fillArea(g);
		
		if (showLegend2()) 
			{
				if (showLine2)
					mData2.drawLine(g);
				if (showPoint2)
					mData2.drawPoint(g);
			}
		drawLabel(g);
	}
	
	/**
	 * One row gives no pair of points to join, so computeCoord returns at once.
	 */
	public boolean notEnoughData()
	{
		return nRow <= 1;
	}
	
	
	
	
}
