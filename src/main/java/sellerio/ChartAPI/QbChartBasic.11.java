package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.Externalizable;

import sellerio.chart.Chart;
import sellerio.chartviewer.IChartHolder;
import sellerio.util.IAggregationInfo;
import sellerio.util.IAxis;
import sellerio.util.IAxisRuler;
import sellerio.util.IHistogramInfo;
import sellerio.util.ILegend;
import sellerio.util.IMapConstants;
import sellerio.util.ISecondaryChart;
import sellerio.util.ITable;
import sellerio.util.Position;

public abstract class QbChartBasic extends QbChartPanel implements ActionListener, IMiscConstants, IMapConstants, Externalizable, IChartHolder 
{	
	protected Chart chart;
	int width = 500;
	
class CSecondaryChart implements ISecondaryChart
{
	/**
	 * Returns the chart combination type.
	 *
	 * @return	the combination type
	**/
	@Override
	public final int getCombinationType() { return chart.getComboType(); }
	
	/**
	 * Specifies the combination type of the chart.
	 *
	 * @param comboType		the combination type of the chart
	**/
	@Override
	public final void setCombinationType(int comboType)
	{
		// Changing the combination type forces a full repaint (true) only for charts that are not
		// two-dimensional; two-dimensional charts are not repainted here.
		chart.setComboType(comboType);
		// The flag passed to setrepaint is true here, unlike the style setters below, which pass
		// false.
		if (!chart.is2DimChart()) setrepaint(true);
	}
			
	/**
	 * Returns the secondary legend.
	 * @return the legend
	**/
	@Override
	public final ILegend gethLegend() { return new CLegend(false); }

	/**
	 * Returns the secondary axis.
	 * @return the axis
	**/
	@Override
	public final IAxis gethAxis() { return new CAxis(3, chart.getSecondaryIndex()); }

	/**
	 * Returns the style of each secondary line.
	 *
	 * @return	the line style array
	**/
	@Override
	public final int[] getLineStyles() { return chart.getLineStyle2(); }

	/**
	 * Sets the styles of the secondary lines.
	 *
	 * @param style		an array of line styles
	**/
	@Override
	public final void setLineStyles(int[] style)
	{
		// Style-only changes request a repaint with false, unlike structural changes, which pass
		// true.
		chart.setLineStyle2(style);
		setrepaint(false);
	}

	/**
	 * Returns the line thickness of each secondary line.
	 *
	 * @return	the dataline thickness array
	**/
	@Override
	public final int[] getDataLineThickness() { return chart.getDataLineThickness2(); }

	/**
	 * Sets the line thickness of each secondary line.
	 *
	 * @param thickness		an array with dataline thicknesses
	**/
	@Override
	public final void setDataLineThickness(int[] thickness)
	{
		chart.setDataLineThickness2(thickness);
		setrepaint(false);
	}

	/**
	 * Returns <i>true</i> if points are shown on the secondary series.
	 *
	 * @return	<i>true</i> if points are drawn
	**/
	@Override
	public final boolean arePointsVisible() { return chart.getPointState2(); }
	
	/**
	 * Specifies whether points are drawn on the secondary series.
	 *
	 * @param b		<i>true</i> to show the points otherwise <i>false</i>
	**/
	@Override
	public final void setPointsVisible(boolean b) {
		// No repaint is requested here; the new state appears on the next repaint.
		chart.setPointState2(b);
	}

	/**
	 * Returns <i>true</i> if the points' borders are drawn on the secondary series.
	 *
	 * @return	<i>true</i> if points' border is drawn
	**/
	@Override
	public final boolean isPointBorderVisible() { return chart.isDrawPointBorder2(); }
	
	/**
	 * Specifies if the points on the secondary series are drawn with a border.
	 *
	 * @param b		<i>true</i> if the border is drawn for the points otherwise <i>false</i>
	**/
	@Override
	public final void setPointBorderVisible(boolean b) {
		chart.setDrawPointBorder2(b);
	}

	/**
	 * Returns <i>true</i> if the color of the points' borders is black.
	 *
	 * @return	<i>true</i> if the color of points' borders is black
	**/
	@Override
	public final boolean isPointBorderColorBlack() {
		return (chart.getDrawPointBorderColor().getRGB()==Color.black.getRGB());
	}
	
	/**
	 * Specifies if the border color of the points on the secondary series is black instead of yellow.
	 *
	 * @param b		<i>true</i> if the border color is black otherwise <i>false</i> if it is yellow
	**/
	@Override
	public final void setPointBorderColorBlack(boolean b) {
		// Only black and yellow can be set through this flag.
		chart.setDrawPointBorderColor2(b ? Color.black : Color.yellow);
	}

	/**
	 * Specifies if connecting lines are drawn on the secondary series.
	 *
	 * @param b		<i>true</i> if the lines are drawn otherwise the lines are removed
	**/
	@Override
	public final void setConnectLinesVisible(boolean b) {
		chart.setLineState2(b);
	}
	
	/**
	 * Returns <i>true</i> if connecting lines are drawn on the secondary series.
	 *
	 * @return	true if connect lines are drawn otherwise <i>false</i>
	**/
	@Override
	public final boolean areConnectLinesVisible() { return chart.getLineState2(); }

	/**
	 * Returns <i>true</i> if a step line is drawn for the secondary line.
	 *
	 * @return	the step line state
	**/
	@Override
	public final boolean isStepLineDrawn() { return chart.getStepLineState2(); }

	/**
	 * Gets the ratio of the secondary step line.
	 *
	 * @return	the step line ratio
	**/
	@Override
	public final double getStepLineRatio() { return chart.getStepLineRatio2(); }
	
	/**
	 * Sets the ratio of the secondary step line.
	 *
	 * @param ratio	the step line ratio
	**/
	@Override
	public final void setStepLineRatio(double ratio) {
		chart.setStepLineRatio2(ratio);
	}
	
	/**
	 * Specifies whether step lines are drawn for the secondary series, with a ratio of 1.0.
	 *
	 * @param b		<i>true</i> if step lines are drawn otherwise <i>false</i>
	**/
	@Override
	public final void setStepLineDrawn(boolean b) { setStepLineDrawn(b, 1.0); }

	/**
	 * Sets step lines per data point on the secondary series.
	 *
	 * @param b		<i>true</i> if step lines are enabled otherwise <i>false</i>
	**/
	@Override
	public final void setSelectiveStepLineDrawn(boolean[] b) {
		chart.setSelectiveStepLineState2(b);
	}

	/**
	 * Gets the step line states per data point on the secondary series.
	 *
	 * @return	step lines
	**/
	@Override
	public final boolean[] getSelectiveStepLineDrawn() { return chart.getSelectiveStepLineState2(); }

	/**
	 * Notifies if step lines are selectively used per data point on the secondary series.
	 *
	 * @return	true when used otherwise false
	**/
	@Override
	public final boolean isSelectiveStepLineUsed() { return chart.isSelectiveStepLineUsed2(); }

	/**
	 * Specifies whether step lines are drawn for the secondary series and their ratio.
	 *
	 * @param	b <i>true</i> if step lines are drawn otherwise false
	 * @param	r the step line ratio
    **/
	@Override
	public final void setStepLineDrawn(boolean b, double r) {
		// The state is set before the ratio; both are always written, even when b is false.
		chart.setStepLineState2(b);
		chart.setStepLineRatio2(r);
	}

	/**
	 * Specifies the sort order by which secondary data values are sorted.
	 *
	 * @param type       0 for descending order, any other value for ascending order
	**/
	@Override
	public final void setValueSortOrder(int type) {
		// Type 0 selects one sort code and every other value selects the other, so any nonzero
		// type counts as ascending.
		if (type==0) chart.sortValue = 3; else chart.sortValue = 4;
		// The first argument false addresses the secondary values; the second is true only for
		// descending order.
		chart.setValueOrder(false, type==0);
		// Re-sorting changes data order, so a full repaint is requested.
		setrepaint(true);
	}
	
	/**
	 * Returns the shapes used for the points of the secondary series.
	 *
	 * @return	an array of shapes
	**/
	@Override
	public final int [] getPointShapes() { return chart.getDataShape2(); }
	
	/**
	 * Specifies the shapes used for the points of the secondary series.
	 *
	 * @param shape		an array of point shapes
	**/
	@Override
	public final void setPointShapes(int[] shape)
	{
		chart.setDataShape2(shape);
		setrepaint(false);
	}

	/**
	 * Returns the sizes of the points of the secondary series.
	 *
	 * @return	an array containing point sizes
	**/
	@Override
	public final int[] getPointSizes() { return chart.getDataSize2(); }

	/**
	 * Specifies the sizes of the points of the secondary series.
	 *
	 * @param size		an array of point sizes
	**/
	@Override
	public final void setPointSizes(int[] size) {
		chart.setDataSize2(size);
		setrepaint(false);
	}
	
	/**
	 * Returns the array of colors used by the secondary series of values.
	 *
	 * @return	array of colors
	**/
	@Override
	public final Color[] getColors() { return chart.getDataColor2(); }	
	
	/**
	 * Specifies the colors used for the secondary data series in the chart.
	 *
	 * @param color		secondary color list
	 * @see #getColors
	**/
	@Override
	public final void setColors(Color[] color) {
		chart.setDataColor2(color);
		// The cached secondary data set is cleared so the next draw picks up the new colors.
		chart.clearChartDataSet2();
		// Only a light repaint (false) is requested; the color change is carried by the cleared
		// data set.
		setrepaint(false);
	}

	/**
	 * Returns the AxisRuler object of secondary data.
	 * @return the axisRuler
	**/
	@Override
	public final IAxisRuler gethAxisRuler() { return new CAxisRuler(3); }			

	/** 
	 * Specifies whether the axes of the chart are swapped.
	 *
	 * @param	state <i>true</i> to swap the axes
	**/
	@Override
	public final void setSwapAxis(boolean state) { chart.setSwapAxis(state); }
	
	/** 
	 * Returns whether the axes of the chart are swapped.
	 * @return the swap state
	**/
	@Override
	public final boolean isSwapAxis() { return chart.isSwapAxis(); }
	
	/** 
	 * If set to <i>true</i>, both axes use the scale of the primary axis.
	 * @param	state the value
	**/
	@Override
	public final void setAlignAxisScale(boolean state) { chart.setJoinAxis(state); }

	/** 
	 * Returns if both axes use the scale of the primary axis.
	 * @return the value
	**/
	@Override
	public final boolean isAlignAxisScale() { return chart.isJoinAxis(); }

	/** 
	 * If set to <i>true</i> the secondary data points take the scale of the primary y-axis.
	 * @param	state the value
	**/
	@Override
	public final void setUsingPrimaryAxis(boolean state) { chart.setShowDoubleValueForLine(state); }

	/** 
	 * Returns whether the secondary data points take the scale of the primary y-axis.
	 * @return the value
	**/
	@Override
	public final boolean isUsingPrimaryAxis() { return chart.isShowDoubleValueForLine(); }
	
	/** 
	 * Sets whether the gradient painting for the secondary data is enabled or disabled.
	**/
	@Override
	public void setGradientEnabled(boolean b) { chart.getSecondaryDataGradientSupport().setGradientEnabled(b); }

	/** 
	 * Returns whether the gradient painting for the secondary data is enabled.
	**/
	@Override
	public boolean isGradientEnabled() { return chart.getSecondaryDataGradientSupport().isGradientEnabled(); }

	/** 
	 * Sets whether 3D shading effect for gradient painting for the secondary data is enabled or disabled.
	**/
	@Override
	public void set3DShadingEnabled(boolean b) { chart.getSecondaryDataGradientSupport().set3DShadingEnabled(b); }

	/** 
	 * Returns whether the 3D shading effect for the gradient painting for the secondary data is enabled.
	**/
	@Override
	public boolean is3DShadingEnabled() { return chart.getSecondaryDataGradientSupport().is3DShadingEnabled(); }

	/** 
	 * Returns the x co-ordinates of the start point of the gradient vector used for the secondary data.
	**/
	@Override
	public double getGradientStartX() { return chart.getSecondaryDataGradientSupport().getGradientStartX(); }

	/** 
	 * Returns the y co-ordinates of the start point of the gradient vector used for the secondary data.
	**/
	@Override
	public double getGradientStartY() { return chart.getSecondaryDataGradientSupport().getGradientStartY(); }

	/** 
	 * Returns the x co-ordinates of the end point of the gradient vector used for the secondary data.
	**/
	@Override
	public double getGradientEndX() { return chart.getSecondaryDataGradientSupport().getGradientEndX(); }

	/** 
	 * Returns the y co-ordinates of the end point of the gradient vector used for the secondary data.
	**/
	@Override
	public double getGradientEndY() { return chart.getSecondaryDataGradientSupport().getGradientEndY(); }

	/** 
	 * Returns the destination color of the gradient applied to the secondary data.
	**/
	@Override
	public Color getGradientDesColor() { return chart.getSecondaryDataGradientSupport().getGradientDesColor(); }

	/** 
	 * Returns the shade of the gradient color applied to the secondary data.
	**/
	@Override
	public int getGradientShade() { return chart.getSecondaryDataGradientSupport().getGradientShade(); }

	/** 
	 * Returns whether the gradient for the secondary data is cyclic.
	**/
	@Override
	public boolean isGradientCyclic() { return chart.getSecondaryDataGradientSupport().isGradientCyclic(); }

	/** 
	 * Sets the x co-ordinates of the start point of the gradient vector used for the secondary data.
	**/
	@Override
	public void setGradientStartX(double x) { chart.getSecondaryDataGradientSupport().setGradientStartX(x); }
  	 
	/** 
	 * Sets the y co-ordinates of the start point of the gradient vector used for the secondary data.
	**/
	@Override
	public void setGradientStartY(double y) { chart.getSecondaryDataGradientSupport().setGradientStartY(y); }
  
	/** 
	 * Sets the x co-ordinates of the end point of the gradient vector used for the secondary data.
	**/
	@Override
	public void setGradientEndX(double x) { chart.getSecondaryDataGradientSupport().setGradientEndX(x); }

	/** 
	 * Sets the y co-ordinates of the end point of the gradient vector used for the secondary data.
	**/
	@Override
	public void setGradientEndY(double y) { chart.getSecondaryDataGradientSupport().setGradientEndY(y); }

	/** 
	 * Sets the destination color of the gradient applied to the secondary data.
	**/
	@Override
	public void setGradientDesColor(Color c) { chart.getSecondaryDataGradientSupport().setGradientDesColor(c); }

	/** 
	 * Sets the shade of the gradient color applied to the secondary data.
	**/
	@Override
	public void setGradientShade(int s) { chart.getSecondaryDataGradientSupport().setGradientShade(s); }

	/** 
	 * Sets whether the gradient for the secondary data is cyclic.
	**/
	@Override
	public void setGradientCyclic(boolean c) { chart.getSecondaryDataGradientSupport().setGradientCyclic(c); }
}

class CHistogramInfo implements IHistogramInfo
{
	/** Retrieves the histogram property. **/
	@Override
	public final boolean isHistogram() { return chart.isHistogram(); }
	
	/** 
	 * Specifies whether to show histogram or not. Not allowed for time, date and timestamp categories.
	 *
	 * @param histState		the histogram property is set to true or false
	 **/
	@Override
	public final void setHistogram(boolean histState)
	{
		// The histogram is refused for the time, date and timestamp category types listed below.
		int categoryType = chart.getCategoryType();
		// 92, 91, 93: time, date and timestamp category types
		if((categoryType == 92) ||
			(categoryType == 91) ||
			(categoryType == 93))
		{
			// When this throws, the histogram state is left unchanged.
			throw new IllegalArgumentException("Can't set histogram for Time\tDate\tTimestamp");
		}
		else chart.setHistogram(histState);
	}

	/** Whether the histogram shows percentages. **/
	public final boolean isShowPercentage() { return chart.isShowPercentage(); }
	
	/** Sets whether the histogram shows percentages. **/
	public final void setShowPercentage(boolean showPercentage) { chart.setShowPercentage(showPercentage); }

	/**
	 * Gets the number of bins in a histogram.
	 *
	 * @return	the binnumber of the histogram
     **/
    public final int getBinNumber() { return chart.getBinNumber(); }

	/**
	 * Returns whether the histogram uses a linear scale.
	 *
	 * @return	the state
    **/
    @Override
    public final boolean isLinearScale() { return chart.getPreprocInfo().isLinear; }

    /**
     * Sets whether the histogram uses a linear scale.
	 *
	 * @param isLinear the state
    **/
	@Override
	public void setLinearScale(boolean isLinear)
	{
	   // This writes the shared preprocessing info directly; no repaint is requested, so the
	   // change appears on the next redraw.
	   chart.getPreprocInfo().isLinear = isLinear;
	}

	/**
	 * Gets the lower bound set for the histogram.
     *
	 * @return	the lower bound of the histogram
	**/
	@Override
	public final Object getLowerBound() { return chart.getPreprocInfo().lBound; }

	/**
	 * Sets the lower bound for the histogram.
	 *
	 * @param lowerBound the lower bound of the histogram
	 */
	@Override
	public void setLowerBound(Object lowerBound) {
		// The bound is stored as given, with no type or range check against the upper bound.
		chart.getPreprocInfo().lBound = lowerBound;
	}

	/**
	 * Gets the upper bound set for the histogram.
     *
	 * @return	the upper bound of the histogram
	**/
	@Override
	public final Object getUpperBound() { return chart.getPreprocInfo().uBound; }

	/**
	 * Sets the upper bound for the histogram.
	 *
	 * @param upperBound the upper bound of the histogram
	 */
	@Override
	public void setUpperBound(Object upperBound){
		chart.getPreprocInfo().uBound = upperBound;
	}

	/**
	 * To know if bins boundaries are rounded.
	 *
	 * @return boolean
	 */
	@Override
	public final boolean isRounded() {
		return chart.getPreprocInfo().bRounded ;
    }

	/**
	 * Specifies if bins boundaries are rounded.
	 *
	 * @param rounded true if need to be rounded
	 */
	@Override
	public final void setRounded(boolean rounded){
		chart.getPreprocInfo().bRounded = rounded;
	}
	/**
	 * Gets the scale interval for bins.
	 *
	 * @return	the scale interval(Number type) of the histogram bins
	**/
    @Override
    public final Number getScale()
	{
		return chart.getPreprocInfo().intervalNum;
	}

	/**
	 * Sets the scale interval for bins.
	 *
	 * @param value the scale interval(Number type) for the bins
	**/
	@Override
	public final void setScale(Number value)
	{
		// The interval is stored as given; null and non-positive values are not rejected here.
		chart.getPreprocInfo().intervalNum = value;
	}

}

class CAggregationInfo implements IAggregationInfo
{
    /**
	 * Gets the aggregated chart property.
	 *
	 * @return	<i>true</i> if aggregation is set
    **/
	@Override
	public final boolean isAggregatedChart() { return chart.isAggregationChart(); }

	/**
	 * Sets the aggregated chart property.
	 *
	 * @param state <i>true</i> to aggregate the chart
	**/
	@Override
	public final void setAggregatedChart(boolean state) { chart.setAggregationChart(state); }

	/**
	 * Sets the primary aggregate operator.
	 *
	 * @param aggOp the primary aggregate operator
    **/
	@Override
	public final void setAggregateOperator(int aggOp) { chart.primaryAggregate = aggOp; }
	
  /**
	 * Gets the primary aggregate operator.
	 *
	 * @return	the aggregation operator
   **/
	@Override
	public final int getAggregateOperator() { return chart.primaryAggregate; }
	
  /**
	 * Sets the secondary aggregate operator.
	 *
	 * @param aggOp the secondary aggregate operator
   **/
	@Override
	public final void setSecondaryAggregateOperator(int aggOp) { chart.secondaryAggregate = aggOp; }

  /**
	 * Gets the secondary aggregate operator.
	 *
	 * @return	the aggregation operator
   **/
	@Override
	public final int getSecondaryAggregateOperator() { return chart.secondaryAggregate;}
}

class CTable implements ITable
{
  /** Does nothing. **/
  @Override
  public final void update() {  }
  
  /** Sets the visibility of the table. */
	@Override
	public final void setVisible(boolean show) 	{ 
		// The chart is passed so the table can attach to or detach from it, and a full repaint
		// follows because the layout changes.
		chart.gt.setVisible(chart, show); 
		setrepaint(true);
	}
	
	/** 
	 * Specifies whether the color symbols for the table cells should be displayed.
	 * <code>true</code> if color symbols should be shown otherwise <code>false</code>
	**/
	public final void setColorSymbolsVisible(boolean showColorSymbols) {
		// The flag is stored even when the table is hidden, and takes effect when it is shown.
		chart.gt.setShowColorSymbols(showColorSymbols);
		setrepaint(true);
	}
 
 /**
	 * Returns true if the table is visible along with the chart.
   *
   * @return the setting
   *
	 * @see     #setVisible
	 */
  @Override
  public final boolean isVisible() { return chart.showTable(); }

  /**
   * Specifies the relative position of the table.
   *
   * @param	position is the position.
   * @see     #setRelativePosition
   */
  @Override
  public final void setPosition(Position position)
  {
    // Only the relative coordinates are set; the absolute x and y used by moveTable are left as
    // they are.
    chart.gt.relX = position.getX();
    chart.gt.relY = position.getY();
  }
	
  /**
   * Specifies the x and y coordinates of the top left corner of the table.
   *
   * @param	x is the x-coordinate.
   * @param	y is the y-coordinate.
   */
  @Override
  public final void moveTable(int x, int y)   
  {
    // The absolute origin is written even when the table is hidden, and no repaint is requested.
    chart.gt.x = x;
    chart.gt.y = y;
  }
	
	/**
	 * Does nothing.
	 */
  @Override
  public final void refreshTable()  
  {
  }
	
  /**
   * Specifies whether the table is transposed. A visible table is rebuilt at its current position.
   *
   * @param  isTranspose true if the values of table need to transpose.
   *
   */
  @Override
  public final void setTranspose(boolean isTranspose)  
  {
	// Visibility, the transpose difference and the position are all read before the table is
	// hidden, because getTranspose and getTablePosition return false and (0, 0) once the table is
	// not shown.
	boolean isVisible = chart.showTable();
	boolean isDifferent = getTranspose() != isTranspose;
        // The position is captured here so the rebuilt table can be put back where it was, rather
        // than at the origin reported for a hidden table.
        Point pos = getTablePosition();
	// The table is hidden only when it is visible and the transpose state actually changes; an
	// unchanged or hidden table just gets the new flag.
	if (isVisible && isDifferent) { setVisible(false);   setrepaint(true); }
    // The table stores the opposite sense: horizontal means not transposed.
    chart.gt.isHorizontal = !isTranspose;
	// The cached table is cleared before it is shown again so it is rebuilt with the new
	// orientation, and then moved back to the saved position.
	if (isVisible && isDifferent) { chart.gt.clearNoSave(); setVisible(true);  moveTable(pos.x, pos.y); setrepaint(true); }
  }

  /** 
	 * To get the status of transpose for the attached table, false if the table is not shown.
	 *
	 * @see    #setTranspose
	 */
  @Override
  public final boolean getTranspose()  
  {
	// A hidden table always reports false, whatever its stored orientation.
	if (chart.showTable()) return !chart.gt.isHorizontal; else return false;
  }

 /**
	 * Specifies whether the secondary data is shown in the primary tab of the table.
	 *
	 * @param	b a boolean to indicate whether to show secondary data in the primary tab
	**/	
	@Override
	public void setSecondaryDataShownInPrimaryTab(boolean b)  { chart.setSecondaryDataShownInPrimaryTab(b); }

	/**
	 * Returns a boolean to indicate whether the secondary data is shown in the primary tab.
	**/	
	@Override
	public boolean isSecondaryDataShownInPrimaryTab(){ return chart.isSecondaryDataShownInPrimaryTab();}
	
	 /**
	  * Specifies the alignment of the header title in the table.
	  *
	  * @param	alignment the alignment of the header title
	**/
	@Override
	public void setHeaderTitleAlignment(short alignment) { chart.gt.alignCatTitle = alignment; }

	/**
	 * Gets the alignment of the header title in the table.
	**/
	@Override
	public short getHeaderTitleAlignment() { return chart.gt.alignCatTitle; }

	 /**
	  * Specifies the alignment of header values in the table.
	  *
	  * @param	alignment the alignment of header values
	 **/
	@Override
	public void setHeaderValueAlignment(short alignment)  { chart.gt.alignCatValue = alignment; }

	/**
	 * Gets the alignment of header values in the table.
	 *
	 * @return the alignment
	 **/
	@Override
	public short getHeaderValueAlignment()  { return chart.gt.alignCatValue; }

	 /**
	  * Specifies the alignment of the titles in the primary content of the table.
	  *
	  * @param	alignment the alignment of the titles
	 **/
	@Override
	public void setContentTitleAlignment(short alignment)  { chart.gt.alignPrimTitle = alignment; }

	/**
	 * Gets the alignment of the titles in the primary content of the table.
	 *
	 * @return the alignment
	 **/
	@Override
	public short getContentTitleAlignment() { return chart.gt.alignPrimTitle; }

	/**
	 * Specifies the alignment of the values in the primary content of the table.
	 *
	 * @param	alignment the alignment of the values
	**/
	@Override
	public void setContentValueAlignment(short alignment) { chart.gt.alignPrimValue = alignment; }
	
	/**
	 * Gets the alignment of the values in the primary content of the table.
	 *
	 * @return the alignment
	**/
	@Override
	public short getContentValueAlignment() { return chart.gt.alignPrimValue; }

	 /**
	  * Specifies the alignment of the titles in the secondary content of the table.
	  *
	  * @param	alignment the alignment of the titles
	 **/
	@Override
	public void setSecondaryTitleAlignment(short alignment)  { chart.gt.alignSecTitle = alignment; }

	/**
	 * Gets the alignment of the titles in the secondary content of the table.
	 *
	 * @return the alignment
	 **/
	@Override
	public short getSecondaryTitleAlignment() { return chart.gt.alignSecTitle; }

    /**
	 * Specifies the alignment of the values in the secondary content of the table.
	 *
	 * @param	alignment the alignment of the values
	**/
	@Override
	public void setSecondaryValueAlignment(short alignment) { chart.gt.alignSecValue = alignment; }

	/**
	 * Gets the alignment of the values in the secondary content of the table.
	 *
	 * @return the alignment
	**/
	@Override
	public short getSecondaryValueAlignment() { return chart.gt.alignSecValue; }

  /** 
   * Specifies the position of the table relative to the chart. A visible table is rebuilt.
	**/
  @Override
  public final void setRelativePosition(int direction)  
  {
	// Both values are read before hiding, since getRelativePosition returns -1 once the table is
	// not shown.
	boolean isVisible = chart.showTable();
	boolean isDifferent = getRelativePosition() != direction;
	// The same hide, update, rebuild sequence as setTranspose, skipped when the table is hidden or
	// the direction is unchanged.
	if (isVisible && isDifferent) { setVisible(false);  setrepaint(true); }
    chart.gt.direction = direction;
	// Clearing before showing again makes the table rebuild at the new direction; no saved
	// position is restored here.
	if (isVisible && isDifferent) { chart.gt.clearNoSave(); setVisible(true); setrepaint(true); }
  }

    /**
    * Returns the position of the table relative to the chart, or -1 if the table is not shown.
  **/
  @Override
  public final int getRelativePosition()  
  {
	// -1 marks a hidden table.
	if (chart.showTable()) return chart.gt.direction;
    return (-1);
  }
	
  /**
   * Gets the position of the upper left corner of the table, or (0, 0) if the table is not shown.
   *
   * @return The point representing the origin of the table
   *
   * @see     #moveTable
	 */
  @Override
  public final Point getTablePosition()  
  {
	// A hidden table reports the origin, not its stored coordinates.
	if (chart.showTable()) return new Point(chart.gt.x, chart.gt.y);
    return (new Point(0, 0));
  }
	
  /** 
   * Returns the width of the table in pixels, or 0 if the table is not shown.
	**/
  @Override
  public final int getTableWidth()  
  {
	if (chart.showTable()) return chart.gt.getWidth();
    return 0;
  }
	
  /**
   *  Gets the number of columns in the table, or 0 if the table is not shown.
   *
   * @return the number of columns
   */
   @Override
   public final int getColumnCount()  
   {
    if (!chart.showTable()) return 0;
		// The column count is the length of the column border array, so it always matches the
		// widths set by setColumnWidth.
		return chart.gt.cBorder.length;
   }

  /**
   * Sets the width of the table by giving every column an equal share.
   *
   * @param  width    the width of the table
   *
   */
  @Override
  public final void setTableWidth(int width)  
  {
		// A hidden table keeps its column widths unchanged.
		if (!chart.showTable()) return;
		int ct = getColumnCount();
		// Each column gets the rounded equal share, so the total can differ from the request; for
		// example 500 over 3 columns gives 167 each, 501 in all. With no columns the loop does not
		// run.
		int cWidth = (int)Math.rint((double)width/ct);
		for (int i=0; i<ct; i++) setColumnWidth(i, cWidth);
  }

  /**
   * Set the width of a column of the table.
   *
   * @param columnIndex the index of the column
   * @param width       the width of the column
   */
  @Override
  public final void setColumnWidth(int columnIndex, int width)  
  {
		if (!chart.showTable()) return;
		// columnIndex is not range-checked; an index outside the column array throws
		// ArrayIndexOutOfBoundsException.
		chart.gt.cBorder[columnIndex] = width;
  }

  /**
   * Get the width of a column of the table, or -1 if the table is not shown.
   *
   * @param columnIndex the index of the column
   */
  @Override
  public final int getColumnWidth(int columnIndex)  
  {
                // -1 marks a hidden table, which no real column width returned here uses.
                if (!chart.showTable()) return (-1);
		return chart.gt.cBorder[columnIndex];
  }

  /** Returns the height of the table, or 0 if the table is not shown.**/
  @Override
  public final int getTableHeight()  {
		if (chart.showTable()) return chart.gt.getHeight();
    return 0;
  }

  /**
   * Obtain if the table is visible on the chart.
   *
   * @return false if the table is invisible otherwise true
   */
  @Override
  public final boolean isTableDrawn()  { return isVisible(); } 

  /**
   * Sets the table to visible or invisible.
   *
   * @param  drawn   the visibility parameter.
   */
  @Override
  public final void setTableDrawn(boolean drawn)  { setVisible(drawn); } 

	/**
	 * Returns if the table supports pager tabs.
	**/
	@Override
	public final boolean hasTabPanel() {
		// A hidden table always reports no tab panel.
		if (chart.showTable()) return chart.gt.tabPanel;
		return false;
	}
	
	/**
	 * Sets the background color of the table header
	**/
	@Override
	public void setHeaderBackgroundColor(Color headerColor) { chart.gt.headColor = headerColor; }
	
	/**
	 * Returns the background color of the table header
	**/
	@Override
	public final Color getHeaderBackgroundColor() { return chart.gt.headColor; }

	/**
	 * Sets the table cells background color
	**/
	@Override
	public final void setCellBackgroundColor(Color cellColor) {	chart.gt.cellColor = cellColor;	}
	
	/**
	 * Returns the background color of the table cells
	**/
	@Override
	public final Color getCellBackgroundColor() { return chart.gt.cellColor; }

	/**
	 * Sets the text color of the table header
	**/
	@Override
	public void setHeaderTextColor(Color headerTextColor) { chart.gt.headTextColor = headerTextColor; }
	
	/**
	 * Returns the text color of the table header
	**/
	@Override
	public final Color getHeaderTextColor() { return chart.gt.headTextColor; }

	/**
	 * Sets the text color of the table cells
	**/
	@Override
	public void setCellTextColor(Color cellTextColor) {	chart.gt.cellTextColor = cellTextColor; }
	
	/**
	 * Returns the text color of the table cells
	**/
	@Override
	public final Color getCellTextColor() { return chart.gt.cellTextColor; }

	/**
	 * Specifies the font of the table header and resizes the table.
	**/
	@Override
	public final void setHeaderFont(Font headerFont) {
		chart.gt.headFont = headerFont;
		// The table is resized after the font is stored, so the sizes follow the new font metrics.
		chart.gt.resizeTableByFontSize();
		setrepaint(true);
		// The repaint flag is set and an immediate repaint is requested so the resized table shows
		// at once.
		repaint();
	}

	/**
	 * Gets the font of table header
	**/
	@Override
	public final Font getHeaderFont() { return chart.gt.headFont; }

	/**
	 * Specifies the font of the table cells and resizes the table.
	**/
	@Override
	public final void setCellFont(Font cellFont) {
		chart.gt.cellFont = cellFont;
		// As with the header font, the resize must follow the assignment.
		chart.gt.resizeTableByFontSize();
		setrepaint(true);
		repaint();
	}
	
	/**
	 * Gets the font of Cell
	**/
	@Override
	public final Font getCellFont() { return chart.gt.cellFont; }

}


}
