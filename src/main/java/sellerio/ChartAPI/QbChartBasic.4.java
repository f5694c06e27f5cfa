package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;

import sellerio.chart.Chart;
import sellerio.chart.GraphicsTable;
import sellerio.chartviewer.AxisRuler;
import sellerio.chartviewer.ViewPanel;
import sellerio.chartviewer.Viewer3DPanel;
import sellerio.util.IAxis;
import sellerio.util.IAxisRuler;
import sellerio.util.ICanvas;
import sellerio.util.IFormat;
import sellerio.util.ILabel;
import sellerio.util.IMapConstants;
import sellerio.util.internal.ImageData;

public abstract class QbChartBasic extends QbChartPanel 
	implements 
		java.awt.event.ActionListener, IMiscConstants, IMapConstants, 
		java.io.Externalizable, sellerio.chartviewer.IChartHolder
{
	/**
	 * Static, so it switches every chart instance between resizing the chart directly and resizing
	 * its view panel.
	 */
	protected static boolean forExportOnly = false;// used to ignore viewpanel updates


	/*
	 * ############### Chart API ###################
	 */
	
	// axis ids: 0 = X, 1 = Y, 3 = secondary axis
	class CAxis implements IAxis
	{
		int axisId, columnIndex;		// data column index
		boolean isOffsetCalled = false;
		
		public final ILabel gethLabel()
		{
			return new ILabel() 
				{
					public final Color getColor() { return chart.getLabelColor(axisId); }
					public final void setColor(Color c) { chart.setLabelColor(axisId, c); }
					public final Font getFont() { return chart.getTickerFont(axisId); }
					public void setFont(Font f) { chart.setTickerFont(axisId, f, chart.getTickerAngle(axisId)); }
					public final int getAngle() { return chart.getTickerAngle(axisId); }
					public void setAngle(int angle) { chart.setTickerFont(axisId, chart.getTickerFont(axisId), angle); }
					public final boolean isVisible() { return chart.getTickerLabelState(axisId); }
					public final void setVisible(boolean b) { chart.setTickerLabelState(axisId, b); }
					// The Dimension carries two separate values: width is the ticker displacement
					// and height is the ticker width. It is not a pixel size.
					public final Dimension getOffset() { return new Dimension(chart.getTickerDisplacement(axisId), chart.getTickerWidth(axisId)); }
					public final void setOffset(Dimension offset)
					{ 
						chart.setTickerDisplacement(axisId, offset.width);
						chart.setTickerWidth(axisId, offset.height);
					}
					// The format source is picked in a fixed order: Y axis of chart type 11, then
					// the secondary data when columnIndex is -1, then axisData for columns above 3
					// (at columnIndex - 4, when it exists), and otherwise colData[columnIndex].
					public final IFormat getFormat() 
					{ 	
						if(axisId == 1 && chart.chartType == 11) 
							return chart.getSpecNumericFormat(); 
						else if(columnIndex == -1 && chart.secData!=null)
							return chart.secData.dataFormat;
						else if(columnIndex > 3 && chart.axisData!=null && chart.axisData.length>columnIndex-4 && chart.axisData[columnIndex-4]!=null)
							return chart.axisData[columnIndex-4].dataFormat;
						else
							return chart.colData[columnIndex].dataFormat; 
					}
					// Unlike getFormat, any axisId up to 3 writes to colData before axisData is
					// checked. For those axes, setting a format on a column above 3 does not
					// update the entry that getFormat reads.
					public final void setFormat(IFormat f) 
					{  
						if(axisId == 1 && chart.chartType == 11) 
							chart.setSpecNumericFormat(f); 
						else if(columnIndex == -1 && chart.secData!=null)
							chart.secData.dataFormat = f;
						else if(axisId <= 3)
							chart.colData[columnIndex].dataFormat = f;
						else if(columnIndex > 3 && chart.axisData!=null)
							chart.axisData[columnIndex-4].dataFormat = f;
						else
							chart.colData[columnIndex].dataFormat = f;
					}
				};
		}

		public final int getLabelRowCount()
		{
			// Only the X axis has label rows. Any other axis reports -1.
			if(axisId == 0)
				return chart.get_xlabelrow();
			else
				return -1;
		}
		
		public final void setLabelRowCount(int numRows)
		{
			// Other axes reject the call rather than ignoring it, unlike setLabelOutsidePlotArea.
			if(axisId == 0)
				chart.set_xlabelrow(numRows);
			else
				throw new IllegalArgumentException("Rows applicable only to X axis.");
		}
		
		public final boolean isLabelOutsidePlotArea()
		{
			// Only X and Y carry this setting. Other axes report false, and setting it on them is
			// silently ignored.
			if(axisId == 0 || axisId == 1)
				return chart.isLabelOutsidePlotArea(axisId);
			else
				return false;
		}

		public final void setLabelOutsidePlotArea(boolean b)
		{
			if(axisId == 0 || axisId == 1)
				chart.setLabelOutsidePlotArea(axisId, b);
		}
		
		public final boolean areTickersVisible()
		{
			return chart.getTickerLineState(axisId);
		}
		
		public final void setTickersVisible(boolean b)
		{
			chart.setTickerLineState(axisId, b);
		}
		
		public final boolean areTickersInward()
		{
			return chart.isTickerDrawInward(axisId);
		}
		
		public final void setTickersInward(boolean b)
		{
			chart.setTickerDrawInward(axisId, b);
		}
		
		public final Color getTickerColor()
		{
			return chart.getTickerColor(axisId);
		}
		
		public final void setTickerColor(Color c)
		{
			chart.setTickerColor(axisId, c);
		}
		
		public final Color getGridColor()
		{
			return chart.getGridColor(axisId);
		}
		
		public final void setGridColor(Color c)
		{
			chart.setGridColor(axisId, c);
		}
		
		public final int getGridThickness()
		{
			return chart.getGridThickness(axisId);
		}
		
		public final void setGridThickness(int t)
		{
			chart.setGridThickness(axisId, t);
		}
		
		public final int getGridLineStyle()
		{
			return chart.getGridLineStyle(axisId);
		}

		public final void setGridLineStyle(int t)
		{
			chart.setGridLineStyle(axisId, t);
		}

		public final boolean isSkipGridOffset()
		{
			return chart.isSkipGridOffset(axisId);
		}

		public final void setSkipGridOffset(boolean t)
		{
			chart.setSkipGridOffset(axisId, t);
		}

		public final boolean isGridVisible()
		{
			return chart.getGridState(axisId);
		}
		
		public final void setGridVisible(boolean b)
		{
			chart.setGridState(axisId, b);
		}
		
		public final double getGridHeightRatio()
		{
			return chart.getGridLine2DRatio(axisId);
		}
		
		public final void setGridHeightRatio(double b)
		{
			chart.setGridLine2DRatio(axisId, b);
		}
		
		/**
		 * Grid alignment and grid-in-front are chart-wide, so setting them through one axis
		 * affects all axes.
		 */
		public final boolean isGridAlignedWithTicker()
		{
			return chart.isGridAlignedWithTicker();
		}
		
		public final void setGridAlignedWithTicker(boolean b)
		{
			chart.setGridAlignedWithTicker(b);
		}
		
		public final boolean isGridInFront()
		{
			return chart.isGridInFront();
		}
		
		public final void setGridInFront(boolean b)
		{
			chart.setGridInFront(b);
		}

		public final Number getMinScale() 
		{ 
			return ((chart.getAxisMinScale(axisId)));
		}

		/**
		 * Fixing a scale bound switches the origin back to automatic, unless setOffset was called
		 * on this axis earlier. Once an explicit offset is set, later scale changes keep the user
		 * origin.
		 */
		public final void setMinScale(Number minScale)
		{
			chart.setAxisMinScale(axisId, minScale.doubleValue());
			if(!isOffsetCalled && !isOriginAutomatic())
				setOriginAutomatic(true);
			setrepaint(true);
		}
		
		public final Number getMaxScale() 
		{ 
			return chart.getAxisMaxScale(axisId); 
		}

		public final void setMaxScale(Number maxScale)
		{
			chart.setAxisMaxScale(axisId, maxScale.doubleValue());
			if(!isOffsetCalled && !isOriginAutomatic())
				setOriginAutomatic(true);
			setrepaint(true);
		}
		
		/**
		 * Reports months and absolute size as one number: each month counts as 732 hours, so a
		 * step of 2 months plus 0 gives 732 * 2 * 3600000 = 5270400000 ms. This does not
		 * round-trip, because setScaleStep(Number) writes the whole value back as a plain step
		 * size only.
		 */
		public final Number getScaleStep() 
		{ 
			// months converted to milliseconds at 732 hours each
			return new Double( 732L * chart.getAxisStepMonth(axisId) * 3600000L + chart.getAxisStepSize(axisId) );
		}

		public final void setScaleStep(Number step)
		{
			chart.setAxisStepSize(axisId, step.doubleValue());
			setrepaint(true);
		}
		
		public final Number getOffset() 
		{
			if(axisId == 0)
				return chart.getUserOriginX();
			else if(axisId == 1)
				return chart.getUserOriginY();
			else
				return new Double(0.0);
		}

		/**
		 * Marks the offset as user-chosen before anything else, so later setMinScale or
		 * setMaxScale calls leave the origin manual. The flag stays set even when this throws for
		 * an axis other than X or Y.
		 */
		public final void setOffset(Number num) 
		{
			isOffsetCalled = true;
			if((isOriginAutomatic()))
				setOriginAutomatic(false);
			if(axisId == 0)
				chart.setUserOriginX(num.doubleValue());
			else if(axisId == 1)
				chart.setUserOriginY(num.doubleValue());
			else
				throw new IllegalArgumentException("Offset applicable only to X and Y axes.");
			setrepaint(true);
		}

		public final Object[] getOriginalTickerLabels(boolean formatedLabel) 
		{ 
			// Positions are computed first, so ticker labels can be read before the chart has been
			// laid out.
			if (!chart.isComputed()) 
				chart.validatePosition(); 
			return chart.getOriginalTickerLabels(axisId, formatedLabel); 
		}
		
		/**
		 * Unlike getOriginalTickerLabels, this does not validate position first, so the count may
		 * reflect a chart that is not yet computed.
		 */
		public final int getTickerLabelsCount() { return chart.getOriginalTickerLabels(axisId, false).length; }
		public final void setTickerLabels(String[] label) { chart.setTickerLabels(axisId, label); }
		public final void setDateTimeDisplay(boolean b) { chart.setLabelDateTimeDisplay(axisId, b); }
		public final boolean isDateTimeDisplay() { return chart.isLabelDateTimeDisplay(axisId); }
		public final void setScaleStep(int y, int m, int d, int hr, int min) 
		{ 
			chart.setAxisStepSize(axisId, y, m, d, hr, min);
			setrepaint(true);
		}
		public final boolean isDisplayByWeek() { return chart.isDisplayByWeek(axisId); }
		public final void setDisplayByWeek(boolean b) { chart.setDisplayByWeek(axisId, b); }
		public final int getTickerStep() { return chart.getTickerStepSizeByAxis(axisId);} 
		public final void setTickerStep(int stepSize) 
		{
			chart.setTickerStepSizeByAxis(axisId, stepSize);
			setrepaint(true);
		}

		public IFormat getLabelFormat() 
		{ 
			return chart.getLabelFormatByAxis(axisId); 
		}
		public final void setLabelFormat(IFormat format)
		{
			chart.setLabelFormatByAxis(axisId, format);
			setrepaint(true);
		}
		public final int getLabelUnit() { return chart.getAxisByID(axisId).columnField.sepUnit; }
		public final int getLabelStep() { return chart.getLabelStepSizeByAxis(axisId);}
		public final void setLabelStep(int size)
		{
			chart.setLabelStepSizeByAxis(axisId, size);
			setrepaint(true);
		}
		
		public final int getMaxLabelAndTickerCount() { return chart.getMaxLabelAndTickerCountByAxis(axisId);}
		public final void setMaxLabelAndTickerCount(int size)
		{
			chart.setMaxLabelAndTickerCountByAxis(axisId, size);
			setrepaint(true);
		}
	}

	/**
	 * Visibility is stored on the 3D view panel's ruler, so vpanel3d must be set before any of
	 * these methods are used. Axis ids other than 0, 1 and 3 read as false and ignore writes.
	 */
	public class CAxisRuler implements IAxisRuler
	{
		int axisId;
		
		CAxisRuler(int ax) { axisId = ax; }
	
		public final boolean isVisible()
		{
			AxisRuler ruler = vpanel3d.getRuler();
			switch(axisId)
			{
				case 0:	return ruler.isVisibleXRuler();
				case 1:	return ruler.isVisibleYRuler();
				case 3:	return ruler.isVisibleSRuler();
				default:		return false;
			}
		}
		
		public final void setVisible(boolean b)
		{
			AxisRuler ruler = vpanel3d.getRuler();
			switch(axisId)
			{
				case 0:	ruler.setVisibleXRuler(b); break;
				case 1:	ruler.setVisibleYRuler(b); break;
				case 3:	ruler.setVisibleSRuler(b); break;
			}
			setrepaint(true);
		}
		
		public final boolean isLabelVisible()
		{
			AxisRuler ruler = vpanel3d.getRuler();
			switch(axisId)
			{
				case 0:	return ruler.isVisibleXLabel();
				case 1:	return ruler.isVisibleYLabel();
				case 3:	return ruler.isVisibleSLabel();
				default:		return false;
			}
		}
		
		public final void setLabelVisible(boolean b)
		{
			AxisRuler ruler = vpanel3d.getRuler();
			switch(axisId)
			{
				case 0:	ruler.setVisibleXLabel(b); break;
				case 1:	ruler.setVisibleYLabel(b); break;
				case 3:	ruler.setVisibleSLabel(b); break;
			}
			setrepaint(true);
		}
	}
	
	class CCanvas implements ICanvas
	{
		public final Dimension getSize() { return new Dimension(chart.getSize()); }
		public final void setSize(Dimension d) 
		{ 
			// Both dimensions must be positive. Zero or negative values throw, so the ratio below
			// never divides by a zero new size.
			if(d.width>0 && d.height>0)
			{
				// The table position is scaled by the ratio of the new size to winWidth and
				// winHeight, and this happens before the chart itself is resized.
				if(chart.showTable()) 
				{ 
					GraphicsTable gt = chart.gt;
					gt.x = (int) (gt.x * ((double)d.width/chart.winWidth)); 
					gt.y = (int) (gt.y * ((double)d.height/chart.winHeight)); 
				}
				Dimension od = chart.getSize();
				// The font change is the mean of the relative width and height changes. Going from
				// 500x375 to 750x375 gives (0.5 + 0)/2 = 0.25.
				float ratio = ((((float)(d.width - od.width))/od.width + ((float)(d.height - od.height))/od.height)/2.0f);
				chart.resizeFont(ratio);
				// During export no view panel is updated, so the chart is resized directly.
				// Otherwise the view panel gets the new size.
				if(forExportOnly) 
					chart.setSize(d);
				else 
					vpanel.setSize(d); 
			}
			else
				throw new IllegalArgumentException("Size must be greater than zero");
				
		}
		
		public final float getFontResizeRatio() { return chart.getFontResizeRatio(); }
		public final void setFontResizeRatio(float ratio) { chart.setFontResizeRatio(ratio); }
		
		public final int getScrollBarOption() { return chart.getScrollBarOption(); }
		public final void setScrollBarOption(int option) 
		{
			chart.setScrollBarOption(option);
			// The view panel is rebuilt from the chart so the new scroll bar option takes effect.
			vpanel3d.setViewPanel(chart);	
		}

		public final Component getCanvasArea() { return vpanel; } 
		
		public final boolean isFitOnCanvas() { return chart.isFitOnCanvas(); }
		public final void setFitOnCanvas(boolean state) {chart.setFitOnCanvas(state);}
		public final boolean isChartVisible() { return chart.isChartVisible(); }
		public final void setChartVisible(boolean b) { chart.setChartVisible(b); }
		
		public final boolean isBackgroundVisible() { return chart.getDesktopArea().drawArea; }
		public final void setBackgroundVisible(boolean b) { chart.getDesktopArea().drawArea = b; }
		
		public final Color getBackgroundColor() { return chart.getDesktopArea().areaColor; }
		public final void setBackgroundColor(Color c) { chart.getDesktopArea().areaColor = c; }
		
		public final URL getBackgroundImageURL() { return chart.getBackgroundImage().getUrl(); }
		/**
		 * The URL is recorded on the chart first, then the image is loaded with this chart as the
		 * owner.
		 */
		public final void setBackgroundImageURL(URL url)
		{
			chart.setBackgroundImage(url, 0);
			chart.getBackgroundImage().setImage(ImageData.retrieveImage(url, QbChartBasic.this));
		}
		
		public final int getImageMode() { return chart.getBackgroundImage().getOption(); }
		public final void setImageMode(int x) { chart.getBackgroundImage().setOption(x); }
		
		public final boolean isReferenceAtTop() { return chart.isReferenceAtTop(); }
		public final void setReferenceAtTop(boolean b) { chart.setReferenceAtTop(b); }

		public void setGradientEnabled(boolean b) { chart.getDesktopArea().setGradientEnabled(b);}
		public boolean isGradientEnabled() { return chart.getDesktopArea().isGradientEnabled();}
		public void set3DShadingEnabled(boolean b) { chart.getDesktopArea().set3DShadingEnabled(b);}
		public boolean is3DShadingEnabled() { return chart.getDesktopArea().is3DShadingEnabled();}
		public double getGradientStartX() { return chart.getDesktopArea().getGradientStartX();}
	    public double getGradientStartY() { return chart.getDesktopArea().getGradientStartY();}
	    public double getGradientEndX() { return chart.getDesktopArea().getGradientEndX();}
	    public double getGradientEndY() { return chart.getDesktopArea().getGradientEndY();}	    
	    public Color getGradientDesColor() { return chart.getDesktopArea().getGradientDesColor();}
	    public int getGradientShade() { return chart.getDesktopArea().getGradientShade();}
	    public boolean isGradientCyclic() { return chart.getDesktopArea().isGradientCyclic();}
	    
	    public void setGradientStartX(double x) { chart.getDesktopArea().setGradientStartX(x);} 
	    public void setGradientStartY(double y) { chart.getDesktopArea().setGradientStartY(y);}
	    public void setGradientEndX(double x) { chart.getDesktopArea().setGradientEndX(x);}
	    public void setGradientEndY(double y) { chart.getDesktopArea().setGradientEndY(y);}
	    public void setGradientDesColor( Color c) { chart.getDesktopArea().setGradientDesColor(c);}
	    public void setGradientShade(int s) { chart.getDesktopArea().setGradientShade(s);}
	    public void setGradientCyclic(boolean c) { chart.getDesktopArea().setGradientCyclic(c);}
	}

	protected Chart chart;

	Viewer3DPanel vpanel3d = null;
	ViewPanel vpanel = null;
	
	/**
	 * Default chart size in pixels.
	 */
	int width = 500, height = 375;

}
