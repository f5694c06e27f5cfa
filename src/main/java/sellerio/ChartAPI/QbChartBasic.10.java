package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.util.Date;
import java.util.Enumeration;

import sellerio.chart.Chart;
import sellerio.chartviewer.IChartHolder;
import sellerio.chartviewer.Viewer3DPanel;
import sellerio.util.IDataLabelInfo;
import sellerio.util.IDataPointSet;
import sellerio.util.IFormat;
import sellerio.util.IHint;
import sellerio.util.IMapConstants;
import sellerio.util.internal.BooleanCompare;
import sellerio.util.internal.DateCompare;
import sellerio.util.internal.NumberCompare;
import sellerio.util.internal.StringCompare;

public abstract class QbChartBasic extends QbChartPanel implements ActionListener, IMiscConstants, IMapConstants, Externalizable, IChartHolder
{
	/**
	 * Data point set adapter that forwards chart settings (labels, colors, lines,
	 * points, borders, axes and null handling) to the underlying chart.
	 */
	class CDataPointSet implements IDataPointSet
	{
		public final void setStackSectionTotalLabelVisible(boolean b)
		{
			chart.setStackTotalLabelState(b);
		}

		public final boolean isStackSectionTotalLabelVisible()
		{
			return chart.getStackTotalLabelState();
		}
		public void setDataLabelInfo(IDataLabelInfo data)
		{
			chart.setPrimaryDataLabelInfo(data);
		}
		public void setSecondaryDataLabelInfo(IDataLabelInfo data)
		{
			chart.setSecondaryDataLabelInfo(data);
		}
		public boolean isLabelOnPositiveSide()
		{
			return chart.isLabelOnPositiveSide();
		}
		public void setLabelOnPositiveSide(boolean state)
		{
			chart.setLabelOnPositiveSide(state);
			setrepaint(true);
		}
		public boolean isLabelOnNegativeSide()
		{
			return chart.isLabelOnNegativeSide();
		}
		public void setLabelOnNegativeSide(boolean state)
		{
			chart.setLabelOnNegativeSide(state);
			setrepaint(true);
		}

		public boolean isShowSeriesInTopLabel()
		{
			return chart.isShowSeriesInTopLabel();
		}
		public void showSeriesInTopLabel(boolean b)
		{
			chart.showSeriesInTopLabel(b);
		}

		public boolean isJava2DRotateTextEnabled()
		{
			return chart.isJ2DRotateEnabled();
		}

		public void setJava2DRotateTextEnabled(boolean b)
		{
			chart.setJ2DRotateEnabled(b);
		}

		public int getMaxDisplayCharactersForText()
		{
			return chart.getCutOffThresholdForText();
		}

		public void setMaxDisplayCharactersForText(int b)
		{
			chart.setCutOffThresholdForText(b);
		}

		public boolean isDisableJava2DForStraightText()
		{
			return chart.isDisableJava2DForStraightText();
		}

		public void setDisableJava2DForStraightText(boolean b)
		{
			chart.setDisableJava2DForStraightText(b);
		}


		public boolean isUniqueColumnColorForColumnChart()
	    {
	    	return chart.isUniqueColorForCol();
	    }

	    /**
	     * Unique colors per column and a single color for all categories exclude each other, so
	     * setting one clears the other.
	     */
	    public void setUniqueColumnColorForColumnChart(boolean b)
	    {
        	chart.setUniqueColorForCol(b);
        	setSingleColorForCategories(!b);
        }

        /**
         * Bar charts share the same unique-color flag as column charts.
         */
        public void setUniqueBarColorForBarChart(boolean b)
        {
        	chart.setUniqueColorForCol(b);
        	setSingleColorForCategories(!b);
        }

        public final Color[] getColors()
        {
        	return chart.getDataColor();
        }

        /**
         * The first color doubles as the root color, so an empty or null array fails here.
         */
        public final void setColors(Color[] color)
        {
        	setColors(color, color[0]);
        }

        /**
         * Cached chart data is cleared so the new colors take effect on the next draw.
         */
        public final void setColors(Color[] color, Color rootColor)
        {
        	chart.setDataColor(color, rootColor);
        	chart.clearChartDataSet();
       		setrepaint(false);
		}

       	public boolean isSingleColorForCategories()
       	{
       		return chart.isSingleColorForCategories();
       	}

		public void setSingleColorForCategories(boolean b)
		{
			chart.setSingleColorForCategories(b);
		}

		public boolean isSaveColorsForCategories()
       	{
       		return chart.isSaveColorsForCategories();
       	}

		public void setSaveColorsForCategories(boolean b)
		{
			chart.setSaveColorsForCategories(b);
		}

		/**
		 * A new hint object is returned on every call.
		 */
		public final IHint gethHint()
        {
        	return new CDataHint();
        }

		public String getReplacedText(String originalText)
        {
        	return chart.valueTable.findUniqueKeyValue(originalText);
        }

		/**
		 * Stores a text replacement in the chart's value table, keyed by the original text.
		 */
		public final void replace(String originalText, String replacedText)
        {
        	chart.valueTable.addUniqueKeyValue(originalText, replacedText);
        }

		public Enumeration<String> getOriginalTextList()
		{
			return chart.valueTable.getUniqueKeyList();
		}

		public Enumeration<String> getReplacedTextList()
		{
			return chart.valueTable.getUniqueElementList();
		}

		public final float getBarGapToWidthRatio()
		{
			return (float)chart.getBarwidthRatio();
		}

		public final void setBarGapToWidthRatio(float x)
		{
			chart.setBarwidthRatio(x);
		}

		public final float getMaxBarWidthRatioToPlotArea()
		{
			return (float)chart.getMaxBarWidthRatioToPlotArea();
		}

		public final void setMaxBarWidthRatioToPlotArea(float x)
		{
			chart.setMaxBarWidthRatioToPlotArea(x);
		}

		/**
		 * End-to-end is the inverse of the offset ticker setting.
		 */
		public final boolean isEndToEnd()
		{
			return !chart.showOffsetTicker();
		}

		public final void setEndToEnd(boolean b)
		{
			chart.setOffsetTicker(!b);
		}

		public final boolean isBorderVisible()
		{
			return chart.getDataBorder();
		}

		/**
		 * An attached 3D viewer control panel is told to refresh its draw mode so it matches the
		 * border setting.
		 */
		public final void setBorderVisible(boolean b)
		{
			chart.setDataBorder(b);
			if(vpanel3d != null && vpanel3d.getControlPanel() != null)
				vpanel3d.getControlPanel().setDrawMode();
		}

		public final boolean isBlackBorderVisibleForWhiteArea()
		{
			return chart.isDrawBorderForWhiteArea();
		}

		public final void setBlackBorderVisibleForWhiteArea(boolean b)
		{
			chart.setDrawBorderForWhiteArea(b);
		}

		public int getDataBorderThickness()
		{
			return chart.getDataBorderThickness();
		}

		public void setDataBorderThickness(int i)
		{
			chart.setDataBorderThickness(i);
		}

		public Color getDataBorderColor()
		{
			return chart.getDataBorderColor();
		}

		public void setDataBorderColor(Color c)
		{
			chart.setDataBorderColor(c);
		}


		public final boolean areConnectLinesVisible()
		{
			return chart.getLineState();
		}

		public final void setConnectLinesVisible(boolean b)
		{
			chart.setLineState(b);
		}

		public final boolean isShowShadowOnLine()
		{
			return chart.isShowShadowOnLine();
		}

		public final void setShowShadowOnLine(boolean b)
		{
			chart.setShowShadowOnLine(b);
		}

		public final boolean isShowShadowOnPoint()
        {
        	return chart.isShowShadowOnPoint();
        }

        public final void setShowShadowOnPoint(boolean b)
        {
        	chart.setShowShadowOnPoint(b);
        }

        /**
         * Only the first series thickness is reported.
         */
        public final int getLineThickness()
        {
        	return chart.getDataLineThickness()[0];
        }

        public final void setLineThickness(int thickness)
        {
        	chart.setDataLineThickness(thickness);
        }

        public final int getLineXOffset()
        {
        	return chart.get_xshift();
        }

        public final void setLineXOffset(int offset)
        {
        	chart.set_xshift(offset);
        }

        public final boolean isDottedLineForNull()
        {
        	return chart.getNullDataLine();
        }

        /**
         * Resets to the dotted style: line styling is not applied to null data.
         */
        public final void setDottedLineForNull(boolean b)
        {
        	chart.setNullDataLine(b);
        	chart.applyLineStyleToNullData(false);
        }

        /**
         * Passing drawDottedLine as false applies the series line style to the null segments
         * instead of the dotted line.
         */
        public final void setDataLineForNull(boolean b, boolean drawDottedLine)
        {
			chart.setNullDataLine(b);
			chart.applyLineStyleToNullData(!drawDottedLine);
        }

        public final boolean isShowNullInScatter()
        {
        	return chart.isShowNullInScatter();
        }

        public final void setShowNullInScatter(boolean b)
        {
        	chart.setShowNullInScatter(b);
        }

        public final boolean isZeroAsNullData()
        {
        	return chart.isZeroAsNullData();
        }

        public final void setZeroAsNullData(boolean b)
        {
        	chart.setZeroAsNullData(b);
        }

		public final boolean isNullDataAsZero()
        {
        	return chart.isNullDataAsZero();
        }

        public final void setNullDataAsZero(boolean b)
        {
        	chart.setNullDataAsZero(b);
        }

        public final boolean isDrawNullColumn()
        {
        	return chart.isDrawNullColumn();
        }

        public final void setDrawNullColumn(boolean b)
        {
        	chart.setDrawNullColumn(b);
        }

        public final String getNullColumnName()
        {
        	return chart.getNullColumnName();
        }

        public final void setNullColumnName(String str)
        {
        	chart.setNullColumnName(str);
        }

        public final boolean isAreaVisible()
        {
        	return chart.getAreaState();
        }

        public final void setAreaVisible(boolean b)
       	{

        	chart.setAreaState(b);
        }

        public final boolean arePointsVisible()
        {
        	return chart.getPointState();
        }

        public final void setPointsVisible(boolean b)
        {
        	chart.setPointState(b);
        }

        public final boolean arePointsUniformForLine()
        {
        	return chart.isSyncPointColorForLine();
        }

        public final void setPointsUniformForLine(boolean b)
        {
        	chart.setSyncPointColorForLine(b);
        }

		public final boolean isPointBorderVisible()
		{
			return chart.isDrawPointBorder();
		}

		public final void setPointBorderVisible(boolean b)
		{
			chart.setDrawPointBorder(b);
		}

		/**
		 * Only pure black counts; any other border color, including the yellow set below, reads as
		 * false.
		 */
		public final boolean isPointBorderColorBlack()
		{
			return chart.getDrawPointBorderColor().getRGB() == Color.black.getRGB();
		}

		/**
		 * False selects yellow, not the previous border color.
		 */
		public final void setPointBorderColorBlack(boolean b)
		{
			chart.setDrawPointBorderColor(b ? Color.black : Color.yellow);
		}

        public final int[] getPointsShapes()
        {
        	return chart.getDataPtShapes();
        }

        public final void setPointsShapes(int[] shapes)
        {
        	chart.setDataPtShapes(shapes);
       		setrepaint(false);
        }

        public final int[] getPointShapes()
        {
        	return chart.getDataShape();
        }

        public final void setPointShapes(int[] shapes)
        {
        	chart.setDataShape(shapes);
       		setrepaint(false);
        }

        public final int[] getPointSizes()
        {
        	return chart.getDataSize();
        }

        public final void setPointSizes(int[] size)
        {
        	chart.setDataSize(size);
       		setrepaint(false);
        }

        public final int[] getLineStyles()
        {
        	return chart.getLineStyle();
        }

        public final void setLineStyles(int[] style)
        {
        	chart.setLineStyle(style);
       		setrepaint(false);
        }

 		public final int[] getDataLineThickness()
        {
        	return chart.getDataLineThickness();
        }

        public final void setDataLineThickness(int[] thickness)
        {
        	chart.setDataLineThickness(thickness);
       		setrepaint(false);
        }

		public final boolean[] areHidden(int colIndex)
		{
			return chart.getHideDataItems(colIndex);
		}

		public final void setHidden(int colIndex, boolean[] b)
		{
      		chart.setHideDataItems(colIndex, b);
		}

		/**
		 * Grid steps and ticker steps are the same setting.
		 */
		public final int getGridStep(int colIndex)
        {
        	return getTickerStep(colIndex);
        }

        public final void setGridStep(int colIndex, int stepSize)
        {
        	setTickerStep(colIndex, stepSize);
        }

        public final int getTickerStep(int colIndex)
        {
        	return chart.getTickerStepSize(colIndex);
        }

        public final void setTickerStep(int colIndex, int stepSize)
        {
        	chart.setTickerStepSize(colIndex, stepSize);
       		setrepaint(true);
        }

        public IFormat getLabelFormat(int colIndex)
        {
        	return chart.getLabelFormat(colIndex);
        }
        public final void setLabelFormat(int colIndex, IFormat format)
        {
	       	chart.setLabelFormat(colIndex, format);
		    setrepaint(true);
         }

		/**
		 * The column index is used directly on the chart's column array without a bounds check.
		 */
		public final int getLabelUnit(int colIndex)
		{
			return chart.colData[colIndex].sepUnit;
		}

		public final int getLabelStep(int colIndex)
        {
        	return chart.getLabelStepSize(colIndex);
        }

        public final void setLabelStep(int colIndex, int size)
        {
        	chart.setLabelStepSize(colIndex, size);
       		setrepaint(true);
        }

        public final int getMaxLabelAndTickerCount(int colIndex)
        {
        	return chart.getMaxLabelAndTickerCount(colIndex);
        }

		public final void setMaxLabelAndTickerCount(int colIndex, int size)
        {
        	chart.setMaxLabelAndTickerCount(colIndex, size);
       		setrepaint(true);
        }

        public final void setLabelStep(int colIndex, int size, int unit, boolean isAscending, Date startingDate)
        {
        	chart.setLabelStepSize(colIndex, size);
            // The step size is always applied, but unit, ordering and starting date are applied
            // only to date and time columns.
            int type = chart.colData[colIndex].getOriginalDataType();
            // date and time column types
            if(type == 92 || type == 91 || type == 93)
            {
        		chart.setLabelStepSize(colIndex, size);
        		chart.setLabelStepUnit(colIndex, unit);
        		chart.setLabelOrdering(colIndex, isAscending);
        		chart.setLabelStartingDate(colIndex, isAscending, startingDate);
            }
       		setrepaint(true);
        }

        public final void setLimitAtAxisScale(boolean b)
        {
        	chart.setDataLimitAtAxisScale(b);
        }

        public final boolean isLimitAtAxisScale()
        {
        	return chart.isDataLimitAtAxisScale();
        }

        public final boolean isTranslucent()
        {
        	return chart.isTranslucent();
        }

        public final void setTranslucent(boolean b)
        {
        	chart.setTranslucent(b);
        }

        public final float getTranslucentValue()
        {
        	return chart.getTranslucentValue();
        }

        public final void setTranslucentValue(float f)
        {
        	chart.setTranslucentValue(f);
        }

		public final void setPositionFromOrigin(float midPoint)
		{
			chart.setPositionFromOrigin(midPoint);
		}

        /**
         * The width is clamped to the range 0.1 to 1; 1.5 becomes 1 and 0.05 becomes 0.1.
         */
        public final void setCandleStickWidth(float cWidth)
        {
        	cWidth = cWidth > 1 ? 1 : cWidth;
        	cWidth = cWidth < .1f ? .1f : cWidth;
        	chart.setCandleWidth(cWidth);
        }

        public final float getCandleStickWidth()
        {
        	return chart.getCandleWidth();
        }

        public final void setCandleStickColors(Color upTickColor, Color downTickColor)
        {
        	chart.setCandleColors(upTickColor, downTickColor);
        }

        public final Color getCandleStickUpColor()
        {
        	return chart.getCandleUpColor();
        }

        public final Color getCandleStickDownColor()
        {
        	return chart.getCandleDownColor();
        }

		public final void setXAxisDrawnAtTop(boolean bTop)
		{
			chart.setXAxisAtTop(bTop);
		}

		public final boolean isXAxisDrawnAtTop()
		{
			return chart.isXAxisAtTop();
		}

		public final void setConnectLinesInOriginalOrder(boolean origOrder)
		{
			chart.setLineInOriginalOrder(origOrder);
		}

		public final boolean isConnectLinesInOriginalOrder()
		{
			return chart.isLineInOriginalOrder();
		}

		public final void setMaxYCutOffPointForScatter(Double d)
		{
			chart.setAreaCutOffPoint(d);
		}

		public final Double getMaxYCutOffPointForScatter()
		{
			return chart.getAreaCutOffPoint();
		}

		/**
		 * Recolors each category of the first mapped column by threshold bands; value[j] pairs
		 * with color[j], and color[count] is the fallback for a category that matches no band.
		 */
		public final void setColorSeparators(Color[] color, Object[] value, int type)
		{
			// A null array leaves colors and data ordering unchanged.
			if(value == null || color == null) return;
	    	int count = value.length;
			// At least one color is held back as the fallback, so only the first color.length - 1
			// thresholds are used when colors do not outnumber values; with 3 values and 3 colors,
			// only 2 thresholds are checked and color[2] is the fallback.
			if(color.length <= count) count = color.length - 1;
			// Type 0 passes ordering 1 and any other type passes 2; the same type == 0 flag is
			// handed to each greaterThan call below.
			if(type == 0)
    			chart.setDataOrdering(0, 1);
    		else
    			chart.setDataOrdering(0, 2);
    		// The chart is refreshed after the ordering change so that the field names read next
    		// reflect it; a failure is printed and the recoloring goes on with whatever data is
    		// present.
    		try
    			{
    			refresh();
    			}
    			catch(Exception e){e.printStackTrace();}
	       	Object[] fieldName = chart.colData[chart.mDataMap[0]].getFieldName();
	        Color[] newColor = new Color[fieldName.length];
	        for(int i = 0; i < fieldName.length; i++)
	        {
	        	// The first threshold that matches wins, so the order of value[] decides which
	        	// band a category falls into.
	        	for(int j = 0; j < count; j++)
	        	{
	        			if(fieldName[i]instanceof Number && value[j]instanceof Number)
	        			{
	        				NumberCompare f = new NumberCompare((Number)fieldName[i]);
	        				NumberCompare v = new NumberCompare((Number)value[j]);
	        				if(v.greaterThan(type == 0, f))
	        				{
	        					newColor[i] = color[j];
	        					break;
	        				}
	        			}
	        			else if(fieldName[i]instanceof Date && value[j]instanceof Date)
	        			{
	        				DateCompare f = new DateCompare((Date)fieldName[i]);
	        				DateCompare v = new DateCompare((Date)value[j]);
	        				if(v.greaterThan(type == 0, f))
	        				{
	        					newColor[i] = color[j];
	        					break;
	        				}
	        			}
	        			// Categories and thresholds of different types never match, so such a
	        			// category falls through to the fallback color.
	        			if(fieldName[i]instanceof String && value[j]instanceof String)
	        			{
	        				StringCompare f = new StringCompare((String)fieldName[i]);
	        				StringCompare v = new StringCompare((String)value[j]);
	        				if(v.greaterThan(type == 0, f))
	        				{
	        					newColor[i] = color[j];
	        					break;
	        				}
	        			}
	        			if(fieldName[i]instanceof Boolean && value[j]instanceof Boolean)
	        			{
	        				BooleanCompare f = new BooleanCompare((Boolean)fieldName[i]);
	        				BooleanCompare v = new BooleanCompare((Boolean)value[j]);
	        				if(v.greaterThan(type == 0, f))
	        				{
	        					newColor[i] = color[j];
	        					break;
	        				}
	        			}
	        	}

	        	// If there are more values than colors, color[count] is the last color; an empty
	        	// color array makes count -1 and this index fails.
	        	if(newColor[i] == null) newColor[i] = color[count];
	        }
	       	// The whole color array is replaced, and setColors takes newColor[0] as the root
	       	// color.
	       	setColors(newColor);
   		}
   }
   protected Chart chart;
   Viewer3DPanel vpanel3d = null;
}
