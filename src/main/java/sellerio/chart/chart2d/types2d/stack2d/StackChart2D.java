/*
 * Base class for 2D stacked charts that maps columns to chart dimensions and paints them. The
 * constructors choose the first dimension (mDataMap[0]), the second dimension (mDataMap[1]) and
 * the value column (valueCol), either from the counts of string, integer, real and time columns or
 * from another chart being converted. draw sets the overall paint order (background, grid, chart
 * body, axes and title), and drawChart paints areas, lines, points, the secondary combo series and
 * labels. When the graphics target is IFlashGraphics, drawChart repeats the body once per frame.
 * The static drawLine joins successive non-empty points of each series.
 */
package sellerio.chart.chart2d.types2d.stack2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.chart2d.Chart2D;
import sellerio.chart.chart2d.MultiDimData2D;
import sellerio.chart.chart2d.Overlay2D;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.internal.Composite;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.RenderingChart;

abstract public class StackChart2D extends Chart2D
{
	/**
	 * Delegates with null column-type flags.
	 */
	public StackChart2D(Component component,int chartType,ColData[] data)
	{
		this(component,chartType,data,null);
	}

	/**
	 * Builds the mapping from column counts, for example with no string columns, two integer
	 * columns and one real column: mDataMap[0] = nintcol[0], mDataMap[1] = nintcol[1] and valueCol
	 * = nrealcol[0].
	 */
	public StackChart2D(Component component,int chartType,ColData[] data,boolean[] columnType)
	{
		super(component,chartType,data,columnType);

		if( nstring == 0 )
		{
			if( nint < 1 )	throw notenoughError;
			if( nint + nreal + ntime < 3 )	throw nonumericError;

			int rindex = 0,iindex = 0;

			// With exactly one integer column, that column is kept for mDataMap[1], so mDataMap[0]
			// comes from the real columns.
			mDataMap[0] = nint > 1 ? nintcol[iindex++] : nrealcol[rindex++];
			mDataMap[1] = nintcol[iindex++];//if 3 dim, abscissa serise, else  color series
			valueCol =  nreal > 0 ? nrealcol[rindex++] : nintcol[iindex++];
		}
		else
		{
			// When any string column exists, the first one is always the second dimension.
			mDataMap[1] = nstringcol[0];//if 3 dim, category, else color series

			if( nstring == 1 )
			{
				if( nint + nreal + ntime < 2 )	throw nonumericError;

				int rindex = 0,iindex = 0;

				mDataMap[0] = nint > 0 ? nintcol[iindex++] : nrealcol[rindex++];
				valueCol =  nreal > 0 ? nrealcol[rindex++] : nintcol[iindex++];
			}
			else
			{
				// With two or more string columns, both dimensions are strings and the value comes
				// from the first real column, or else the first integer column.
				mDataMap[0] = nstringcol[1];
				if( nint + nreal + ntime < 1 )	throw nonumericError;

				valueCol =  nreal > 0 ? nrealcol[0] : nintcol[0];
			}
		}

		// makeTable runs only after both dimensions and valueCol are fixed.
		dataDim = 2;

		bvalueCol = true;

		makeTable();
	}

	/**
	 * Converts another chart to this stack type, reusing its mapping where possible before copying
	 * its table.
	 */
	public StackChart2D(int chartType,Chart _chart)
	{
		super(chartType,_chart);

		// Falls back to the source chart's first coordinate column when no value column has been
		// set yet.
		if( !bvalueCol )
		{
			valueCol = _chart.coordCol[0];
			bvalueCol = true;
		}

		if( _chart.dataDim < 3 )
		{
			if( _chart.dataDim == 2 )
			{
				if( _chart.isStackType() && _chart.dataDim == 2 )
				{
					// The same chart type keeps the source order, and a different stack type swaps
					// the two dimensions; every column from index 2 on is then unmapped.
					if( chartType == _chart.chartType )
					{
						mDataMap[0] = _chart.mDataMap[0];
						mDataMap[1] = _chart.mDataMap[1];
					}
					else
					{
						mDataMap[0] = _chart.mDataMap[1];
						mDataMap[1] = _chart.mDataMap[0];
					}

					for( int i=2; i<nCol; i++ )
						bmDataMap[i] = false;

					dataDim = 2;
				}
				else
				{
					// Rotates the three mappings when converting a STACKAREA chart with is2DChart
					// set to one without it, for example [a,b,c] becomes [c,a,b].
					if( !is2DChart && chartType==STACKAREA
						&& _chart.is2DChart && _chart.chartType==STACKAREA && bmDataMap[2] )
					{
						int t = mDataMap[2];
						mDataMap[2] = mDataMap[1];
						mDataMap[1] = mDataMap[0];
						mDataMap[0] = t;
					}
					// Stays three-dimensional only while a third mapping is active.
					dataDim = bmDataMap[2] ? 3 : 2;
				}

			}
			else
			{
				// A source with fewer than two dimensions drops the third mapping and supplies a
				// second dimension if one is missing.
				dataDim = 2;
				bmDataMap[2] = false;

				if( !bmDataMap[1] )
				{
					if( nstring == 0 )
					{
						if( nint + nreal < 2 ) throw notenoughError;

						// Takes the first integer column unless it is already the first dimension
						// and a second exists, for example nintcol = [4,6] with mDataMap[0] = 4
						// gives 6.
						mDataMap[1] = nintcol[0] == mDataMap[0] && nint > 1 ?
									nintcol[1] : nintcol[0];
						addNewColumnFromDataMapping = true;
						bmDataMap[1] = true;

					}
					else if( nstring == 1 )
					{
						if( mDataMap[0] != nstringcol[0] )
						{
							mDataMap[1] = nstringcol[0];
							bmDataMap[1] = true;
						}
						else
						{
							// The only string column is already the category, so the series must
							// come from a numeric column; a chart with none cannot supply one.
							if( nint + nreal == 0 )
								throw notenoughError;

							mDataMap[1] = nint > 0 ?
									nintcol[0] : nrealcol[0];

							addNewColumnFromDataMapping = true;
							bmDataMap[1] = true;
						}
					}
					else
					{
						mDataMap[1] = mDataMap[0] == nstringcol[0] ?
										nstringcol[1] : nstringcol[0];
						addNewColumnFromDataMapping = true;
						bmDataMap[1] = true;
					}
				}
				else if( _chart.isCircularChart() )
				{
					mDataMap[0] = _chart.mDataMap[1];
					mDataMap[1] = _chart.mDataMap[0];
				}
			}
		}
		else
		{
			dataDim = 3;
		}

		// checkSpecialColumn and copyTable run after the mapping is final.
		checkSpecialColumn(2);

		copyTable(_chart);
	}

	/**
	 * In the two-dimensional layout, data.multiData[category].multiData[series] is read, and each
	 * series i is one line whose colour and thickness come from its first category. An empty point
	 * breaks the line, but lastNonNull survives the break. When showNulldataLine is set and the
	 * line style is not applied to null data, a segment with a separate style constant bridges the
	 * gap.
	 */
	public static void drawLine(CGraphics g,MultiDimData data,int[] mDataLen,int dataDim,boolean isDataLimitAtAxisScale)
	{
		Point3D lastpoint = null;
		Point3D lastNonNull = null;

		if( dataDim == 2 )
		{

			for( int i=0; i<mDataLen[1]; i++ )
			{
				Color lineColor = data.multiData[0].multiData[i].area.areaColor;
				int thickness = data.multiData[0].multiData[i].getLineThickness();
				lastpoint = null;
				lastNonNull = null;

				for( int j=0; j<mDataLen[0]; j++ )
				{
					MultiDimData a = data.multiData[j].multiData[i];
					if(a.plotData.isEmpty())
						lastpoint = null;
					else
					{
						Point3D currpoint = a.point;
						// TOOLTIPS FOR FLASH
						boolean setToolTipsForFlash = false;

						// The tooltip and link for point a stay active only while this point's
						// segment is drawn and are reset afterwards.
						if (g.g instanceof IFlashGraphics) {
							setToolTipsForFlash = true;
							((IFlashGraphics) g.g).setToolTipsAndLink(a);
						}

						if (lastpoint != null) {
							// A stepped series draws a horizontal, vertical, horizontal run with
							// the riser at the stepR fraction, for example x from 100 to 140 with
							// stepR 0.5 puts the riser at rX = 120.
							if (g.chart.selectStep != null && g.chart.selectStep.length > i && g.chart.selectStep[i])	{
								double stepR = g.chart.getStepLineRatio2();
								int rX = lastpoint.x+(int)((currpoint.x-lastpoint.x)*stepR);
								((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g,lineColor, lastpoint.x, lastpoint.y, rX, lastpoint.y,thickness,null,lastpoint.shape);
								((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g,lineColor, rX, lastpoint.y, rX, currpoint.y,thickness,null,lastpoint.shape);
								((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g,lineColor, rX, currpoint.y, currpoint.x, currpoint.y,thickness,null,lastpoint.shape);
							} else if ( isDataLimitAtAxisScale &&
									(currpoint.y > g.chart.background.p2.y ||
									 lastpoint.y > g.chart.background.p2.y ||
									 currpoint.y < g.chart.background.p1.y ||
									 lastpoint.y < g.chart.background.p1.y)) 	{
								// Used only when the limit flag is set and at least one endpoint
								// lies outside the background's vertical range, from p1.y to p2.y.
								MultiDimData2D.drawLineSegmentWithLimitAtAxisScaleCheck(
									g,lastpoint.x, lastpoint.y, currpoint.x, currpoint.y,
									lineColor,null, thickness, lastpoint.shape);
							}
							else{
								((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g,lineColor, lastpoint.x, lastpoint.y, currpoint.x, currpoint.y,thickness,null,lastpoint.shape);
							}
						} else if (lastNonNull!=null && g.chart.showNulldataLine && !g.chart.isApplyLineStyleToNullData()) {
							((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g, lineColor, lastNonNull.x, lastNonNull.y, currpoint.x, currpoint.y,thickness,null,0xA0A01);
						}
						lastpoint = currpoint;
						lastNonNull = currpoint;
						if( setToolTipsForFlash ) {
							((IFlashGraphics) g.g).resetToolTipsAndLink();
						}
					}
				}
			}
		}
		else
		{
			// The three-dimensional layout draws one line per pair (i, j) across k. selectStep is
			// indexed by j here, and plain and step segments use shape 0 instead of
			// lastpoint.shape.
			for( int i=0; i<mDataLen[0]; i++ )
			{
				for( int j=0; j<mDataLen[2]; j++ )
				{
					Color lineColor = data.multiData[i].multiData[0].multiData[j].area.areaColor;
					int thickness = data.multiData[i].multiData[0].multiData[j].getLineThickness();
					lastpoint = null;
					lastNonNull = null;

					for( int k=0; k<mDataLen[1]; k++ )
					{
						MultiDimData a = data.multiData[i].multiData[k].multiData[j];
						if(a.plotData.isEmpty())
							lastpoint = null;
						else
						{
							// TOOLTIPS FOR FLASH
							boolean setToolTipsForFlash = false;

							if( g.g instanceof IFlashGraphics )
							{
								setToolTipsForFlash = true;
								((IFlashGraphics)g.g).setToolTipsAndLink( a );
							}

							Point3D currpoint = a.point;
							if( lastpoint != null )
							{
								if( g.chart.selectStep != null && g.chart.selectStep.length > j && g.chart.selectStep[j] )
								{
									double stepR = g.chart.getStepLineRatio2();
									int rX = lastpoint.x+(int)((currpoint.x-lastpoint.x)*stepR);
									((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g,lineColor, lastpoint.x, lastpoint.y, rX, lastpoint.y,thickness,null,0);
									((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g,lineColor, rX, lastpoint.y, rX, currpoint.y,thickness,null,0);
									((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g,lineColor, rX, currpoint.y, currpoint.x, currpoint.y,thickness,null,0);
								}
								else if ( isDataLimitAtAxisScale &&
										(currpoint.y > g.chart.background.p2.y ||
										 lastpoint.y > g.chart.background.p2.y ||
										 currpoint.y < g.chart.background.p1.y ||
										 lastpoint.y < g.chart.background.p1.y)) 	{
									MultiDimData2D.drawLineSegmentWithLimitAtAxisScaleCheck(
										g,lastpoint.x, lastpoint.y, currpoint.x, currpoint.y,
										lineColor,null, thickness, lastpoint.shape);
								}
								else
								{
									((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g, lineColor, lastpoint.x, lastpoint.y, currpoint.x, currpoint.y,thickness,null,0);
								}
							} else if (lastNonNull!=null && g.chart.showNulldataLine && !g.chart.isApplyLineStyleToNullData()) {
								((Chart2D)g.chart).horzVertLine2D.drawLineSegment(g, lineColor, lastNonNull.x, lastNonNull.y, currpoint.x, currpoint.y,thickness,null,0xA0A01);
							}

							lastNonNull = currpoint;
							lastpoint = currpoint;
							if( setToolTipsForFlash )
							{
								((IFlashGraphics)g.g).resetToolTipsAndLink();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void draw(CGraphics g)
	{
		// Layer 0 of the control range and the grid (unless it belongs in front) are painted
		// before the chart so that data covers them.
		background.draw(g, background, null, true, background);

		drawControlRange(g,0);

		if( !isGridInFront() ) {
			axis[0].drawGrid(g);
			axis[1].drawGrid(g);
		}

		if( IOUtil.isJava2D() )
		{
			// g.g is swapped so that drawChart and control-range layer 1 render into the offscreen
			// image, which is then composited onto the real graphics. It must be restored before
			// the axes, which would otherwise land in the buffer.
			Graphics backupG = g.g;
			Image buffImg = Composite.getBufferedImage( backupG, winWidth, winHeight );
			g.g = Composite.createGraphics( backupG, buffImg );
			drawChart( g );
			drawControlRange(g,1);
			Composite.drawImage( backupG, buffImg );
			g.g = backupG;
		}
		else
			drawChart( g );

		if( isGridInFront() ) {
			axis[0].drawGrid(g);
			axis[1].drawGrid(g);
		}

		dataLineSet.drawDataLineList();

		border.draw(g);

		boolean restoreRendering = false;
		if( setAntiAliasForChartOnly && isAntiAliasEnabled() ) {
			restoreRendering = true;
			setAntiAliasEnabled(false);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}

		axis[0].draw(g);
		axis[1].draw(g);

		// The secondary axis exists only when a secondary value column is set.
		if( subvalueCol >=0 )
			axis[3].draw(g);

		mainTitle.draw(g);

		if( legend2.chart != null )
			legend2.chart.cgraphics = g;

		if( restoreRendering ) {
			setAntiAliasEnabled(true);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}

		if( checkZoomStatus() && getZoomOption() != -1 )
			drawScrollBars(g);
	}

	/**
	 * The secondary series' area (stack area or overlay) is filled first so the main series paints
	 * over it. Translucency, when supported, applies to the area fills.
	 */
	@Override
	public void drawChart(CGraphics g)
	{
		boolean isTransparent = false;
		if( subvalueCol >=0 && dataDim == 2 && comboType == COMBO_STACKAREA )
		{
			isTransparent = isTranslucentSupport();
			if( isTransparent )
				Composite.setCompositeSrcOver( g.g, getTranslucentValue() );

			StackAreaChart2D.fillStackArea( g, this, true, mData2 );
			if( drawDataBorder )
				StackAreaChart2D.fillStackArea( g, this, false, mData2 );
		}
		else if( subvalueCol >=0 && comboType == COMBO_OVERLAY && getComboSeries()>=0 )
		{
			Overlay2D.drawArea( g, this, mData2 );
			isTransparent = isTranslucentSupport();
			if( isTransparent )
				Composite.setCompositeSrcOver( g.g, getTranslucentValue() );
		}
		if (g.g instanceof IFlashGraphics) {
			// Each frame recomputes coordinates with flashRatio = (i+1)/flashFrameCount, for
			// example 4 frames give 0.25, 0.5, 0.75 and 1.0, and redraws the full body.
			// setFrame(-1) afterwards leaves frame mode.
			for (int i=0;i<flashFrameCount;i++) {
				((IFlashGraphics)g.g).setFrame(i);
				flashRatio = ((i+1.0d) / (double)flashFrameCount);

				computeCoord( g,chartxorigin, chartxorigin+chartwidth,chartyorigin, chartheight+chartyorigin );
				mData.drawArea(g);
				// restore the normal composite so lines and points are drawn opaque
				if( isTransparent )
					Composite.setOriginalComposite( g.g );
				if (showLine) {
					drawLine(g, mData, mDataLen, dataDim, isDataLimitAtAxisScale());
				}
				if (showPoint) {
					mData.drawPoint(g);
				}

				// A COMBO_OVERLAY combo draws its own lines, while a COMBO_LINE combo reuses
				// drawLine with the main mDataLen.
				if( subvalueCol >=0 && comboType == COMBO_OVERLAY && getComboSeries()>=0 )
				{
					if( showLine2 )
						Overlay2D.drawLine( g, this, mData2 );
					if( showPoint2 )
						mData2.drawPoint( g );
				}
				else if( subvalueCol >=0 && comboType == COMBO_LINE )
				{
					if(showLine2)
					{
						drawLine(g, mData2, mDataLen, dataDim,  isDataLimitAtAxisScale());
					}
					if( showPoint2 )
						mData2.drawPoint( g );
				}
				drawLabel( g );
			}
			((IFlashGraphics)g.g).setFrame(-1);
		} else {
			// Without Flash, the body is drawn once with the coordinates already computed.
			mData.drawArea(g);
			// restore the normal composite so lines and points are drawn opaque
			if( isTransparent )
				Composite.setOriginalComposite( g.g );

			if(showLine) {
				drawLine(g, mData, mDataLen, dataDim,  isDataLimitAtAxisScale());
			}

			if( showPoint ) {
				mData.drawPoint(g);
			}

			if( subvalueCol >=0 && comboType == COMBO_OVERLAY && getComboSeries()>=0 )
			{
				if( showLine2 )
					Overlay2D.drawLine( g, this, mData2 );
				if( showPoint2 )
					mData2.drawPoint( g );
			}
			else if( subvalueCol >=0 && comboType == COMBO_LINE )
			{
				if(showLine2)
				{
					drawLine(g, mData2, mDataLen, dataDim, isDataLimitAtAxisScale());
				}
				if( showPoint2 )
					mData2.drawPoint( g );
			}
			drawLabel( g );
		}
	}
}
