package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Date;

import sellerio.chart.Chart;
import sellerio.chartviewer.IChartHolder;
import sellerio.util.IBoxPropertySet;
import sellerio.util.IDataPointSet;
import sellerio.util.IDialPropertySet;
import sellerio.util.IFormat;
import sellerio.util.IGanttPropertySet;
import sellerio.util.ILabel;
import sellerio.util.IMapConstants;
import sellerio.util.IPolarPropertySet;

public abstract class QbChartBasic extends QbChartPanel implements ActionListener, IMiscConstants, IMapConstants, java.io.Externalizable, IChartHolder
{
	/**
	 * Primary chart renderer and data model.
	 */
	protected Chart chart;

	/**
	 * Gantt-specific implementation of the IGanttPropertySet interface.
	 * Provides access to Gantt-specific properties like date/time display,
	 * timeline scales, arrows, etc.
	 */
	class CGanttPropertySet implements IGanttPropertySet
	{
		public final boolean isTranslucent()
		{
				return QbChartBasic.this.chart.isTranslucent();	
		}

		public final void setTranslucent(boolean b)
		{
			QbChartBasic.this.chart.setTranslucent(b);	
		}

		public final float getTranslucentValue()
		{
			return QbChartBasic.this.chart.getTranslucentValue();
		}

		public final void setTranslucentValue(float f)
		{
			QbChartBasic.this.chart.setTranslucentValue(f);
		}

		public final boolean isDateTimeDisplay()
		{
			// All Gantt axis settings in this class apply to axis index 0.
			return QbChartBasic.this.chart.isLabelDateTimeDisplay(0);
		}

		public final void setDateTimeDisplay(boolean b)
		{
			QbChartBasic.this.chart.setLabelDateTimeDisplay(0,b);
		}

		public final IFormat getAxisLabelFormat()
		{
			return QbChartBasic.this.chart.getGanttLabelFormat();
		}

		public final void setAxisLabelFormat(IFormat format)
		{
			QbChartBasic.this.chart.setGanttLabelFormat(format);
			// Only some setters request a repaint; translucency, week display and arrow changes do
			// not trigger one here.
			QbChartBasic.this.setrepaint(true);
		}

		public final boolean isOriginAutomatic()
		{
			return QbChartBasic.this.chart.getAxisAutoOrigin(0);
		}
			
		public final void setOriginAutomatic(boolean b)
		{
			QbChartBasic.this.chart.setAxisAutoOrigin(0,b);	
			QbChartBasic.this.setrepaint(true);
		}

		public final boolean isScaleAutomatic()
		{
			return QbChartBasic.this.chart.getAxisAutoScale(0);
		}
			
		public final void setScaleAutomatic(boolean b)
		{
			QbChartBasic.this.chart.setAxisAutoScale(0,b);	
			QbChartBasic.this.setrepaint(true);
		}

		public final long getMinScale()
		{
				return (long)QbChartBasic.this.chart.getAxisMinScale(0);
		}

		/**
		 * Setting a scale bound also switches on the automatic origin when it is off. A null Date
		 * throws NullPointerException before anything is stored.
		 */
		public final void setMinScale(Date minScale)
		{
			QbChartBasic.this.chart.setAxisMinScale(0,minScale.getTime());
			if(! isOriginAutomatic())
				setOriginAutomatic(true);
			QbChartBasic.this.setrepaint(true);	
		}

		public final long getMaxScale()
		{
			return (long)QbChartBasic.this.chart.getAxisMaxScale(0);
		}

		public final void setMaxScale(Date maxScale)
		{
			QbChartBasic.this.chart.setAxisMaxScale(0,maxScale.getTime());
			if(! isOriginAutomatic())
				setOriginAutomatic(true);
			QbChartBasic.this.setrepaint(true);	
		}

		public final long getScaleStep()
		{
			// The month part of the step is converted at 732 hours per month, so a step of 1 month
			// plus 0 size returns 2,635,200,000 ms; the sum is an approximation, not a calendar
			// duration.
			return (QbChartBasic.this.chart.getAxisStepMonth(0) * 732L * 3600000L + (long)QbChartBasic.this.chart.getAxisStepSize(0));
		}

		public final void setScaleStep(Date step)
		{
			// The Date's epoch milliseconds are used as the step length, so the Date is treated as
			// a duration, not a point in time.
			QbChartBasic.this.chart.setAxisStepSize(0,step.getTime());
			QbChartBasic.this.setrepaint(true);	
		}

		public final void setScaleStep(int y,int m,int d,int hr,int min)
		{
			QbChartBasic.this.chart.setAxisStepSize(0,y,m,d,hr,min);
			QbChartBasic.this.setrepaint(true);	
		}

		public final boolean isDisplayByWeek()
		{
			 return QbChartBasic.this.chart.isDisplayByWeek(0);
		}

		public final void setDisplayByWeek(boolean b)
		{
			QbChartBasic.this.chart.setDisplayByWeek(0,b);
		}

		public final boolean isArrowsDrawn()
		{
			return QbChartBasic.this.chart.isGanttArrowsDrawn();
		}
			
		public final void setArrowsDrawn(boolean b)
		{
			QbChartBasic.this.chart.setGanttArrowsDrawn(b);
		}
	}

	/**
	 * Box-specific implementation of the IBoxPropertySet interface.
	 * Provides access to the Box layout option.
	 */
	class CBoxPropertySet implements IBoxPropertySet
	{
		public final void setLayout(int x)
		{
			QbChartBasic.this.chart.setLayout(x);
		}
			
		public final int getLayout() 
		{
			return QbChartBasic.this.chart.getLayout();
		}
	}

	/**
	 * Polar-specific implementation of the IPolarPropertySet interface.
	 * Provides access to Polar-specific properties like sector count,
	 * start angle, etc.
	 */
	class CPolarPropertySet implements IPolarPropertySet
	{
		public int getSectorCount()
		{
			return QbChartBasic.this.chart.getNoSectionForPolar();
		}

		public void setSectorCount(int ct)
		{
			QbChartBasic.this.chart.setNoSectionForPolar(ct);
		}

		public double getStartAngle()
		{
			// The chart keeps the polar start angle in radians. It is converted to degrees here
			// unless the radian flag is set.
			double val = QbChartBasic.this.chart.getStartAngleForPolar();
			if(QbChartBasic.this.chart.isRadianForPolar())
			{
				return val;
			}
			return (val * 180.0 / Math.PI);
		}

		public void setStartAngle(double angle)
		{
			// A caller value in degrees is converted to radians before storing; 90 becomes about
			// 1.5708.
			if(! QbChartBasic.this.chart.isRadianForPolar())
			{
				angle = (angle * Math.PI / 180.0);
			}
			QbChartBasic.this.chart.setStartAngleForPolar(angle);
		}

		public boolean isAngleInRadian()
		{
			return QbChartBasic.this.chart.isRadianForPolar();
		}

		public void setAngleInRadian(boolean b)
		{
			QbChartBasic.this.chart.setRadianForPolar(b);
		}

		public boolean isClockwise()
		{
			return QbChartBasic.this.chart.isClockWiseForPolar();
		}

		public void setClockwise(boolean state)
		{
			QbChartBasic.this.chart.setClockWiseForPolar(state);
		}
		public final java.awt.Dimension getLabelOffset(int index)
		{
			return QbChartBasic.this.chart.getLabelOffset(index);
		}

		public final void setLabelOffset(int index,java.awt.Dimension dim)
		{
			QbChartBasic.this.chart.setLabelOffset(index,dim);
		}

		public final void setLabelOffset(java.awt.Dimension[] dim)
		{
			QbChartBasic.this.chart.setLabelOffset(dim);
		}

		public final int countLabelOffset()
		{
			return QbChartBasic.this.chart.countLabelOffset();
		}
	}

	/**
	 * Dial-specific implementation of the IDialPropertySet interface.
	 * Provides access to Dial-specific properties like start and end angles,
	 * center point radius, center color, etc.
	 */
	class CDialPropertySet implements IDialPropertySet
	{
		public int getNeedleCount()
		{
			return (QbChartBasic.this.chart.getHandLength() != null ? QbChartBasic.this.chart.getHandLength().length : 0);
		}

		public final double getNeedleLength(int i)
		{
			// Returns -1 when there is no needle array or i is past its end. A negative i is not
			// checked and fails on the array access.
			if(QbChartBasic.this.chart.getHandLength() == null || i >= QbChartBasic.this.chart.getHandLength().length)
				return -1;
			return QbChartBasic.this.chart.getHandLength()[i];
		}

		public final void setNeedleLength(int i,double len)
		{
			// The array from getHandLength is changed in place and then passed back, so
			// setHandLength sees the new length. An index out of range is ignored without error.
			double handLength[] = QbChartBasic.this.chart.getHandLength();
			if(handLength == null || i >= handLength.length)
				return;
			handLength[i] = len;
			QbChartBasic.this.chart.setHandLength(handLength);
		}

		public final double getCenterPointRadius()
		{
			return QbChartBasic.this.chart.getRadiusForInternalDial();
		}

		public final void setCenterPointRadius(double r)
		{
			QbChartBasic.this.chart.setRadiusForInternalDial(r);
		}

		public final Color getCenterPointColor()
		{
			return QbChartBasic.this.chart.getCenterColorForDial();
		}

		public final void setCenterPointColor(Color c)
		{
			QbChartBasic.this.chart.setCenterColorForDial(c);
		}

		public final double getStartAngle()
		{
			return QbChartBasic.this.chart.getStartAngleForDial();
		}

		public final void setStartAngle(double angle)
		{
			QbChartBasic.this.chart.setStartAngleForDial(angle);
		}

		public final double getEndAngle()
		{
			return QbChartBasic.this.chart.getEndAngleForDial();
		}

		public final void setEndAngle(double angle)
		{
			QbChartBasic.this.chart.setEndAngleForDial(angle);
		}
		public final java.awt.Dimension getLabelOffset(int index)
		{
			return QbChartBasic.this.chart.getLabelOffset(index);
		}

		public final void setLabelOffset(int index,java.awt.Dimension dim)
		{
			QbChartBasic.this.chart.setLabelOffset(index,dim);
		}

		public final void setLabelOffset(java.awt.Dimension[] dim)
		{
			QbChartBasic.this.chart.setLabelOffset(dim);
		}

		public final int countLabelOffset()
		{
			return QbChartBasic.this.chart.countLabelOffset();
		}

		//
		// aliases of the needle methods
		//
		public int getHandCount()
		{
			return getNeedleCount();
		}

		public final double getHandLength(int i)
		{
			return getNeedleLength(i);
		}

		public final void setHandLength(int i,double len)
		{
			setNeedleLength(i,len);
		}

		public final boolean isDrawFullCircle()
		{
			return QbChartBasic.this.chart.isDrawFullCircleForDial();
		}

		public final void setDrawFullCircle(boolean b)
		{
			QbChartBasic.this.chart.setDrawFullCircleForDial(b);
		}

		public int getSubTickerLength()
		{
			return QbChartBasic.this.chart.getSubTickerLength();
		}
		public void setSubTickerLength(int t)
		{
			QbChartBasic.this.chart.setSubTickerLength(t);
		}
		public int getTickerLength()
		{
			return QbChartBasic.this.chart.getTickerLength();
		}
		public void setTickerLength(int t)
		{
			QbChartBasic.this.chart.setTickerLength(t);
		}
		public boolean is3DShadowForTickerOn()
		{
			return QbChartBasic.this.chart.is3DShadowForTickerOn();
		}
		public void set3DShadowForTickerOn(boolean b)
		{
			QbChartBasic.this.chart.set3DShadowForTickerOn(b);
		}
		public int getSubTickerCount()
		{
			return QbChartBasic.this.chart.getSubTickerCount();
		}
		public void setSubTickerCount(int ct)
		{
			QbChartBasic.this.chart.setSubTickerCount(ct);
		}
		public int getSubTickerThickness()
		{
			return QbChartBasic.this.chart.getSubTickerThickness();
		}
		public void setSubTickerThickness(int t)
		{
			QbChartBasic.this.chart.setSubTickerThickness(t);
		}
		public boolean isPointerUsed()
		{
			return QbChartBasic.this.chart.isPointerUsed();
		}
		public void setPointerUsed(boolean b)
		{
			QbChartBasic.this.chart.setPointerUsed(b);
		}
		public int getNeedleStyle()
		{
			return QbChartBasic.this.chart.getNeedleOption();
		}
		public void setNeedleStyle(int style)
		{
			QbChartBasic.this.chart.setNeedleOption(style);
		}
	}

	//
	// Implementation of IDataPointSet
	//
	class CDataPointSet implements IDataPointSet
	{
		/**
		 * seriesType 0 is category, 1 is series and 2 is sumBy; the dimension index is read from a
		 * fresh ColInfo each time, so it follows the chart's current data.
		 */
		public final String[] getOrder(int seriesType)
		{	
			switch(seriesType)
			{
				case 0 :
					return QbChartBasic.this.chart.getFieldOrder(new ColInfo(QbChartBasic.this.chart).categoryDim);
				case 1 :
					return QbChartBasic.this.chart.getFieldOrder(new ColInfo(QbChartBasic.this.chart).seriesDim);
				case 2 :
					return QbChartBasic.this.chart.getFieldOrder(new ColInfo(QbChartBasic.this.chart).sumByDim);
			}
			// Unknown series types reach this throw only after falling through every case.
			throw new IllegalArgumentException("Unsupported map type :" + seriesType);
		}

		public final void setOrder(int seriesType,String data[])
		{	
			switch(seriesType)
			{
				case 0 :
					// Ordering 3 is set before the field order, matching the custom sort type 3
					// that getSortOrder reports after setOrder.
					QbChartBasic.this.chart.setDataOrdering(new ColInfo(QbChartBasic.this.chart).categoryDim,3);
					QbChartBasic.this.chart.setFieldOrder(new ColInfo(QbChartBasic.this.chart).categoryDim,data);
					break;
				case 1 :
					QbChartBasic.this.chart.setDataOrdering(new ColInfo(QbChartBasic.this.chart).seriesDim,3);
					QbChartBasic.this.chart.setFieldOrder(new ColInfo(QbChartBasic.this.chart).seriesDim,data);
					break;
				case 2 :
					QbChartBasic.this.chart.setDataOrdering(new ColInfo(QbChartBasic.this.chart).sumByDim,3);
					QbChartBasic.this.chart.setFieldOrder(new ColInfo(QbChartBasic.this.chart).sumByDim,data);
					break;
				default :
					throw new IllegalArgumentException("Invalid series type :" + seriesType);
			}
			QbChartBasic.this.setrepaint(true);
		}

    		/**
     		 * reverse drawing order of data series
     		 * @param seriesType The data series type 
     		 */
		public final void reverseOrder(int seriesType) 
		{
			// getOrder throws IllegalArgumentException for a seriesType other than 0, 1 or 2, so
			// nothing changes on bad input. An empty order yields an empty reversed array.
			String[] origArr = getOrder(seriesType);
			String[] replArr = new String[origArr.length];
			for(int i =0 ; i < origArr.length; i++)
			{	
				replArr[i] = origArr[origArr.length - 1 - i];
			}
			setOrder(seriesType,replArr);
			// The legend's reverse flag is toggled on every call, so two calls restore both the
			// field order and the legend direction.
			if(chart.legend.getReverse()) 	
				chart.legend.setReverse(false);
			else
				chart.legend.setReverse(true);
		}

    		/**
     		 * get sort order of the particular dimension
     		 * @param seriesType The data series type 
     		 */
		public final int getSortOrder(int seriesType) 
		{
			int dataDim = -1;
			switch(seriesType)
			{
				case 0 :
					dataDim = new ColInfo(QbChartBasic.this.chart).categoryDim;
					break;
				case 1 :
					dataDim = new ColInfo(QbChartBasic.this.chart).seriesDim;
					break;
				case 2 :
					dataDim = new ColInfo(QbChartBasic.this.chart).sumByDim;
					break;
				default :
					throw new IllegalArgumentException("Invalid series type :" + seriesType);
			}
			// The chart's ordering codes differ from the sort types returned here: ordering 0 maps
			// to 2, 1 to 0, 2 to 1, and 3 stays 3. setSortOrder applies the inverse mapping, so
			// both switches must change together.
			int val = QbChartBasic.this.chart.getDataOrdering(dataDim);
			// map the chart's data ordering to the sort type
			switch(val)
			{
				case 0 :
					return 2;
				case 1 :
					return 0;
				case 2 :
					return 1;
				case 3 :
					return 3;
				default:
					throw new IllegalArgumentException("Invalid data ordering value!");
			}
		}
		public final void setSortOrder(int seriesType,int type)
    	{	
			int dataDim = -1;
			
			switch(seriesType)
			{
				case 0 :
					dataDim = new ColInfo(QbChartBasic.this.chart).categoryDim;
					break;
				case 1 :
					dataDim = new ColInfo(QbChartBasic.this.chart).seriesDim;
					break;
				case 2 :
					dataDim = new ColInfo(QbChartBasic.this.chart).sumByDim;
					break;
				default :
					throw new IllegalArgumentException("Invalid series type :" + seriesType);
			}
			// Each sort type is written as a chart ordering code plus a field order; type 0 stores
			// ordering 1 with ascending field order, type 1 stores ordering 2 with descending, and
			// type 2 stores ordering 0 with the original field names.
			switch(type)
			{
				case 0 :
					QbChartBasic.this.chart.setDataOrdering(dataDim,1);
					QbChartBasic.this.chart.setFieldOrder(dataDim,true /* asce */);
					break;
				case 1 :
					QbChartBasic.this.chart.setDataOrdering(dataDim,2);
					QbChartBasic.this.chart.setFieldOrder(dataDim,false/* desc*/);
					break;
				case 2 :
					QbChartBasic.this.chart.setDataOrdering(dataDim,0);
					// dataDim is never -1 here, because an unknown seriesType has already thrown.
					if(dataDim != -1)
						QbChartBasic.this.chart.setFieldOrder(dataDim,QbChartBasic.this.chart.colData[dataDim].getOriginalFieldName());
					break;
				case 3 :
					// Type 3 always targets the sumBy dimension, whatever seriesType selected, and
					// leaves the field order as it is.
					QbChartBasic.this.chart.setDataOrdering(new ColInfo(QbChartBasic.this.chart).sumByDim,3);
					break;
				default :
					throw new IllegalArgumentException("Invalid order type :" + type);
			}
		}

    		/**
     		 * The data series covered by this function must correspond to a single dimension
     		 * which may be dimension 0 (category),1 (series name), 2 (additional)
     		 * @param seriesType The data series type 
     		 */
		public final void setSortByOriginalOrder(int seriesType) 
		{
			int dim = -1;
			
			switch(seriesType)
			{
				case 0 :
					dim = new ColInfo(QbChartBasic.this.chart).categoryDim;
					break;
				case 1 :
					dim = new ColInfo(QbChartBasic.this.chart).seriesDim;
					break;
				case 2 :
					dim = new ColInfo(QbChartBasic.this.chart).sumByDim;
					break;
				default :
					throw new IllegalArgumentException("Invalid series type :" + seriesType);
			}
			QbChartBasic.this.chart.setDataOrdering(dim,0);
			// Resets the dimension to original field order and order code 0. This repaints,
			// whereas setSortOrder with type 2 does not.
			QbChartBasic.this.chart.setFieldOrder(dim,QbChartBasic.this.chart.colData[dim].getOriginalFieldName());
			QbChartBasic.this.setrepaint(true);
		}

    		/**
     		 * Set category sort order.
     		 * Any type other than ascending or descending restores the original order.
     		 */
		public final void setValueSortOrder(int type)
		{
			// Type 0 (ascending) stores sortValue 1, type 1 (descending) stores 2, and anything
			// else stores 0. getValueSortOrder maps these back to 0, 1 and 2.
			if(type == 0)
			{
				QbChartBasic.this.chart.sortValue = 1;
			}
			else if(type == 1)
			{
				QbChartBasic.this.chart.sortValue = 2;
			}
			else
			{
				QbChartBasic.this.chart.sortValue = 0;
			}
			// A nonzero sortValue sorts by value; the second argument is true only for ascending.
			if(QbChartBasic.this.chart.sortValue != 0)
			{
				QbChartBasic.this.chart.setValueOrder(true,(type == 0));
				QbChartBasic.this.setrepaint(true);
			}
			else
			{
				// Each dimension is restored on its own, so a failure on one does not stop the
				// others. A negative dimension index is skipped.
				int dim = new ColInfo(QbChartBasic.this.chart).categoryDim;
				if(dim >= 0)
				{
					try
					{
						QbChartBasic.this.chart.setDataOrdering(dim,0);
						QbChartBasic.this.chart.setFieldOrder(dim,QbChartBasic.this.chart.colData[dim].getOriginalFieldName());
					}
					catch(Exception e)
					{
						// ignored
					}
				}
				dim = new ColInfo(QbChartBasic.this.chart).seriesDim;
				if(dim >= 0)
				{
					try
					{
						QbChartBasic.this.chart.setDataOrdering(dim,0);
						QbChartBasic.this.chart.setFieldOrder(dim,QbChartBasic.this.chart.colData[dim].getOriginalFieldName());
					}
					catch(Exception e)
					{
						// ignored
					}
				}
				dim = new ColInfo(QbChartBasic.this.chart).sumByDim;
				if(dim >= 0)
				{
					try
					{
						QbChartBasic.this.chart.setDataOrdering(dim,0);
						QbChartBasic.this.chart.setFieldOrder(dim,QbChartBasic.this.chart.colData[dim].getOriginalFieldName());
					}
					catch(Exception e)
					{
						// ignored
					}
				}
				QbChartBasic.this.setrepaint(true);
			}
		}

		public final int getValueSortOrder()
		{
			if(QbChartBasic.this.chart.sortValue == 1)
				return 0;
			else if(QbChartBasic.this.chart.sortValue == 2)
				return 1;
			return 2;
		}

		public final void setSortSeriesByValue(boolean state)
		{
			if(state)
			{
				// Passing false does nothing; it does not undo an earlier sort by value.
				QbChartBasic.this.chart.sortSeriesByValue(); 
				QbChartBasic.this.setrepaint(true);
			}
		}
		
    		/**
     		 * Set Top N categories
     		 */
		public final void setTopNValue(boolean enable, int b) throws Exception
		{
			// Top N needs a chart with only the category dimension. It also needs an ascending
			// order, either by value or by category sort order.
			if(QbChartBasic.this.chart.dataDim != 1)
				throw new Exception("This feature only works with chart with category only.");
			if(getValueSortOrder() != 0 && getSortOrder(0) != 0)
				throw new Exception("This feature only works with ascending data chart");
			// Disabling stores -1 as the category limit.
			if(enable)
				QbChartBasic.this.chart.setMaxNumberOfCategories(b);
			else
				QbChartBasic.this.chart.setMaxNumberOfCategories(-1);
		}

    		/**
     		 * Set Bottom N categories
     		 */
		public final void setBottomNValue(boolean enable, int b) throws Exception
		{
			if(QbChartBasic.this.chart.dataDim != 1)
				throw new Exception("This feature only works with chart with category only.");
			// Bottom N is the mirror of Top N and requires descending order by value or by
			// category. Both share the same category limit, so enabling one replaces the other.
			if(getValueSortOrder() != 1 && getSortOrder(0) != 1)
				throw new Exception("This feature only works with decending data chart");
			if(enable)
				QbChartBasic.this.chart.setMaxNumberOfCategories(b);
			else
				QbChartBasic.this.chart.setMaxNumberOfCategories(-1);
		}

    		/**
     		 * Return Top N categories
     		 */
		public final int getTopNValue()
		{
			// -1 means the limit does not apply to the chart's current dimension count or sort
			// order. It is not a stored value.
			if(QbChartBasic.this.chart.dataDim != 1)
				return -1;
			if(getValueSortOrder() != 0 && getSortOrder(0) != 0)
				return -1;
			return QbChartBasic.this.chart.maxDataLen;
		}

    		/**
     		 * Return Bottom N categories
     		 */
		public final int getBottomNValue()
		{
			if(QbChartBasic.this.chart.dataDim != 1)
				return -1;
			if(getValueSortOrder() != 1 && getSortOrder(0) != 1)
				return -1;
			return QbChartBasic.this.chart.maxDataLen;
		}

		public final Color getTopLabelColorOnNegativeSide()
		{
			return QbChartBasic.this.chart.getTopValueColorOnNegativeSide();
		}

		public final void setTopLabelColorOnNegativeSide(Color c)
		{
			QbChartBasic.this.chart.setTopValueColorOnNegativeSide(c);
		}

		public final int getTopLabelAlignment()
		{
			return QbChartBasic.this.chart.topLabel_Alignment;
		}

		public final void setTopLabelAlignment(int align)
		{
			QbChartBasic.this.chart.topLabel_Alignment = align;
		}
		public final int getStackLabelAlignment()
		{
			return QbChartBasic.this.chart.stackLabel_Alignment;
		}

		public final void setStackLabelAlignment(int align)
		{
			QbChartBasic.this.chart.stackLabel_Alignment = align;
		}
		/**
		 * A new label wrapper is returned on every call.
		 */
		public final ILabel gethLabel()
		{
			return new CDataTopLabel();
		}

		public final ILabel gethSecondaryLabel()
		{
			return new CDataTopLabel2();
		}

		public final void setStackSectionLabelVisible(boolean b)
		{
			QbChartBasic.this.chart.setStackLabelState(b);
		}

		public final boolean isStackSectionLabelVisible()
		{
			return QbChartBasic.this.chart.getStackLabelState();
		}
	}
	
}
