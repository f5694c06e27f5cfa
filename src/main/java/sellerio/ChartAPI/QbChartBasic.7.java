package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.Externalizable;

import sellerio.chart.Chart;
import sellerio.chart.IPieChart;
import sellerio.chartviewer.IChartHolder;
import sellerio.chartviewer.ViewPanel;
import sellerio.chartviewer.Viewer3DPanel;
import sellerio.util.IBubblePropertySet;
import sellerio.util.ICustomizeImageMapDataHintBox;
import sellerio.util.IFlashHintBoxPropertySet;
import sellerio.util.IFormat;
import sellerio.util.IHint;
import sellerio.util.IHintBoxInfo;
import sellerio.util.ILabel;
import sellerio.util.IMapConstants;
import sellerio.util.IPiePropertySet;
import sellerio.util.IText;
import sellerio.util.PickData;

/**
 * Base class of the chart API wrappers. It holds the chart engine object and the
 * view panels, and provides the property set classes for hyperlink hints, bubbles,
 * flash hint boxes and pie charts.
 */

public abstract class QbChartBasic extends QbChartPanel implements ActionListener,  IMiscConstants, IMapConstants,Externalizable, IChartHolder{

	// the core chart engine object
	protected Chart chart;

	// the 3D view panel
    Viewer3DPanel vpanel3d = null;

	// the 2D view panel
    ViewPanel vpanel      = null;

	// for keeping track of the width and height of the vpanels
	int width          = 500;
	/**
	 * The initial panel size is 500 by 375 pixels.
	 */
	int height         = 375;

  //*******************************************************************************************************************
  //*
  //* Hyperlinks class
  //*
  //*******************************************************************************************************************
  class CHyperLinkHint implements IHint{
  
	/**
	 * These hint settings read and write vpanel fields directly, so they throw
	 * NullPointerException while vpanel is null. getPickData is the only member here that checks
	 * for null.
	 */
	public final void setEnabled(boolean b)
	{			
		QbChartBasic.this.vpanel.showLink = b;
	}
	
	public final boolean isEnabled()
	{
			return QbChartBasic.this.vpanel.showLink;
	}
	
	public final Color getBackgroundColor()
	{
			return QbChartBasic.this.vpanel.linkBgColor;
	}
	public final void setBackgroundColor(Color c){
	    QbChartBasic.this.vpanel.linkBgColor = c;
	}
	    
	
	public final Color getBorderColor()
	{
			return QbChartBasic.this.vpanel.linkBorderColor;
	}
		
	public final void setBorderColor(Color c)
	{			
		QbChartBasic.this.vpanel.linkBorderColor = c;
	}
	
	public final void setHintBoxInfo(IHintBoxInfo hintBoxInfo)
	{
		// The hint box info is forwarded only to the 3D panel and is silently ignored when
		// vpanel3d is null.
		if(QbChartBasic.this.vpanel3d!=null){
			QbChartBasic.this.vpanel3d.setHintBoxInfo(hintBoxInfo);
		}
	}

	public final PickData getPickData(int x, int y)
	{
		if(QbChartBasic.this.vpanel !=null){
			return QbChartBasic.this.vpanel.getPickData(x, y);
		}
		return null;
	}

	
	public final Dimension getOffset()
	{			
			return QbChartBasic.this.vpanel.getHyperLinkOffset();
	}
	
	public final void setOffset(Dimension offset)
	{			
			QbChartBasic.this.vpanel.setHyperLinkOffset(offset);
	}
	

	public final IText gethText()
	{
		// A new view object is returned on each call, but it keeps no state of its own; every read
		// and write goes to the vpanel fields.
		return new IText(){
			
			public final Color getColor()
			{
				return QbChartBasic.this.vpanel.linkFontColor;
			}

			public final void setColor(Color c)
			{			
				QbChartBasic.this.vpanel.linkFontColor = c;
			}
			
			public final Font getFont()
			{
					return QbChartBasic.this.vpanel.linkFont;
			}
			
			public final void setFont(Font f)
			{			
				QbChartBasic.this.vpanel.linkFont = f;
			}
						
			public final int getAngle()
			{
				return 0;
			}

			// Hint text is always drawn horizontally: getAngle always returns 0 and any attempt to
			// set an angle throws.
			public final void setAngle(int angle)
			{
				throw new IllegalArgumentException("Cannot set angle for hint");	
			}

		};
    }

  }
   //*******************************************************************************************************************
  //*
  //* Bubble properties class
  //*
  //*******************************************************************************************************************
 class CBubblePropertySet  implements IBubblePropertySet{

	/**
	 * Each bubble property reads and writes the chart engine object directly, so the settings take
	 * effect on the shared chart and throw NullPointerException while chart is null.
	 */
	public final int getDrawMode(){
		return QbChartBasic.this.chart.bubbleDrawMode;
	}
		
	public final void setDrawMode(int mode){
		QbChartBasic.this.chart.bubbleDrawMode = mode;
	}
	
	public final void setBlackBorderVisible(boolean visible)
	{
		QbChartBasic.this.chart.setDataBorder(visible);
	}	
	
	public final boolean isBlackBorderVisible(){
		return QbChartBasic.this.chart.getDataBorder();
	}	
	
	public final double getAxisUnitToRadiusRatio(){
		return  QbChartBasic.this.chart.axisUnitToRadiusRatio;
	}

    public void setAxisUnitToRadiusRatio(double ratio){
		QbChartBasic.this.chart.axisUnitToRadiusRatio = ratio;
	}

	public final void setAreaProportionalToValue(boolean state){
		QbChartBasic.this.chart.setBubbleAreaToValue(state);
	}  

	public final boolean isAreaProportionalToValue(){
		return QbChartBasic.this.chart.getBubbleAreaToValue();
	}  

	/**
	 * Without an explicit intensity the light is fixed at 66.
	 */
	public final void set3DShading(boolean state){
		QbChartBasic.this.chart.set3DBubblesDrawn(state, 66);
	}


	public final void set3DShading(boolean state, int light){
	    // clamp the light intensity to 1..100
		light = light > 100 ? 100 : light;
		light = light < 1   ?   1 :light;
		QbChartBasic.this.chart.set3DBubblesDrawn(state, light);
	}

	public final boolean is3DShading(){
		return QbChartBasic.this.chart.is3DBubblesDrawn();
	}
	
	public final int get3DLightIntensity(){
		return  QbChartBasic.this.chart.get3DBubblesLight();
	}
  }

 //*******************************************************************************************************************
  //*
  //* Hint Box properties for flash class
  //*
  //*******************************************************************************************************************
   class CFlashHintBoxPropertySet implements IFlashHintBoxPropertySet{

		/**
		 * The flash hint box properties are stored on the chart engine object, not on the view
		 * panels, so they apply even when no panel exists.
		 */
		public Font getFont(){
			return QbChartBasic.this.chart.flashHintFont;
		}

		public void setFont(Font font){
			QbChartBasic.this.chart.flashHintFont = font;
		}

		public Color getFontColor(){
			return QbChartBasic.this.chart.flashHintFontColor;
		}

		public void setFontColor(Color c){
			QbChartBasic.this.chart.flashHintFontColor = c;
		}

		public Color getBackgroundColor(){
		    return QbChartBasic.this.chart.flashHintBgColor;
		}

		public void setBackgroundColor(Color c){
		    QbChartBasic.this.chart.flashHintBgColor = c;
		}

		public Color getBorderColor(){
			return QbChartBasic.this.chart.flashHintBorderColor;
		}

		public void setBorderColor(Color c){
			QbChartBasic.this.chart.flashHintBorderColor = c;
		}

		public boolean isHintBoxEnabled(){
			return QbChartBasic.this.chart.flashEnableHintBox;
		}
		public void setHintBoxEnabled(boolean b){
			QbChartBasic.this.chart.flashEnableHintBox = b;
		}

		public final void setCustomizeDataHintBoxHandle(ICustomizeImageMapDataHintBox val){
		    QbChartBasic.this.chart.setCustomizeImageMapDataHintBox(val);
		}

		public ICustomizeImageMapDataHintBox getCustomizeDataHintBoxHandle(){
		    return QbChartBasic.this.chart.getCustomizeImageMapDataHintBox();
		}
	}

  //*******************************************************************************************************************
  //*
  //* Pie properties class
  //*
  //*******************************************************************************************************************
 class CPiePropertySet implements IPiePropertySet
 {

	public final int getRotationAngle()
	{
		// Every pie accessor throws IllegalArgumentException when the chart engine object does not
		// implement IPieChart, so these methods are usable only on pie charts.
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return ((IPieChart)QbChartBasic.this.chart).getPieChart().getRotateAngle();
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	public final void setRotationAngle(int angle)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			((IPieChart)QbChartBasic.this.chart).getPieChart().setRotateAngle(angle);
			QbChartBasic.this.setrepaint(true);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}
	
	public final boolean isExploded(int sliceId)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return ((IPieChart)QbChartBasic.this.chart).getPieChart().getPieSlice(sliceId);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}
	
	public final void setExploded(int sliceId, boolean b)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			((IPieChart)QbChartBasic.this.chart).getPieChart().setPieSlice(sliceId, b);
			QbChartBasic.this.setrepaint(true);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	public final boolean isExplodeUsingSectorGap()
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return ((IPieChart)QbChartBasic.this.chart).getPieChart().isSectorGapEnabled();
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	public final void setExplodeUsingSectorGap(boolean state)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			((IPieChart)QbChartBasic.this.chart).getPieChart().setSectorGapEnabled(state);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	/** 
	 * Gets the radial position of the exploded slices.
	 * @return Returns the radial position of the slices.
	 */
	public final float getExplodeRadialPos()
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return (float)((IPieChart)QbChartBasic.this.chart).getPieChart().getSliceDistance();
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	/** 
	 * Sets the radial position of the exploded slices.
	 * @param x the position; values outside 0..2 are clamped to that range.
	 */
	public final void setExplodeRadialPos(float x)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			// Values are clamped to 0..2 before they are stored: -0.5 becomes 0 and 3 becomes 2.
			if(x < 0)
			{
				x = 0;
			}else if(x > 2){
				x = 2;
			}
			((IPieChart)QbChartBasic.this.chart).getPieChart().setSliceDistance(x);
			// The explode position, rotation and exploded slices request a repaint after they are
			// set; the label distance and sector gap setters do not.
			QbChartBasic.this.setrepaint(true);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	/** 
	 * Gets the label font distance (valid only for pie charts).
	 */
	public final float getLabelRadialPos()
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return (float)((IPieChart)QbChartBasic.this.chart).getPieChart().getFontDistance();
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}
	
	/** 
	 * Sets the label font distance (valid only for pie charts). 
	 */
	public final void setLabelRadialPos(float p)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			((IPieChart)QbChartBasic.this.chart).getPieChart().setFontDistance(p);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	/**
	 * Gets the pie label object.
	 * It is used to set the custom angle, font and color of the label.<br/>
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 */
	public final ILabel gethLabel(int sliceId)
	{
    	// The single-argument form always addresses the first pie, index 0.
    	return gethLabel(0,sliceId);
    }

	/**
	 * Gets the pie label object.
	 * It is used to set the custom angle, font and color of the label.<br/>
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 * @param pieId number of pie in multi pie chart (with first pie as 0)
	 */
  	public final ILabel gethLabel(int pieId, int sliceId)
  	{
			// The type check runs once, when the label object is created; the returned object
			// casts the chart again on every call, so it relies on chart staying an IPieChart
			// afterwards.
			if(!(QbChartBasic.this.chart instanceof IPieChart))
			{	
				throw new IllegalArgumentException("Not a pie chart!");	
			}

			// Color, font, angle and visibility apply to the whole chart and ignore pieId and
			// sliceId; only the offset methods use the captured pie and slice indexes.
			return new ILabel(){

					public Color getColor(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getLabelColor();
					}

					public void setColor(Color c){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setLabelColor(c);
					}

					public Font getFont(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getLabelFont();
					}

					public void setFont(Font f){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setLabelFont(f);
					}

					public int getAngle(){
					    return ((IPieChart)QbChartBasic.this.chart).getPieChart().getLabelAngle();
					}

					public void setAngle(int angle){
					    ((IPieChart)QbChartBasic.this.chart).getPieChart().setLabelAngle(angle);
					}

            		// Visibility is a chart-wide label state, so toggling it for one slice shows
            		// or hides the labels of every slice.
            		public final boolean isVisible()
	            	{
				    	return QbChartBasic.this.chart.getLabelState();
            		}

		            public final void setVisible(boolean b)
		            {
		            	QbChartBasic.this.chart.setLabelState(b);
		            }

		            // The value returned is cast straight to int and is not multiplied back by the
		            // pie size, so it is not converted the way setOffset converts its input.
		            public final Dimension getOffset()
		            {
		                // The first argument selects the label kind: 0 for slice labels here, 1
		                // for value labels and 2 for percent labels in the sibling objects. The
		                // boolean selects the horizontal component when true and the vertical one
		                // when false.
		                return new Dimension((int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(0, true, pieId, sliceId), (int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(0, false, pieId, sliceId));
		            }

		            public final void setOffset(Dimension offset)
		            {
		            	int pw, ph;
		            	// pieId indexes piewidth and pieheight directly, so a pieId outside the
		            	// arrays throws ArrayIndexOutOfBoundsException; a pie size of zero gives
		            	// an infinite or NaN fraction rather than an exception, because the
		            	// division is done in float.
		            	if(QbChartBasic.this.chart.is2DChart){
			            	// The stored offset is a fraction of the pie size, not pixels: in 2D
			            	// with piewidth 200, an offset width of 50 is stored as 0.25. In 3D
			            	// the divisor is doubled, so the same 50 pixels against piewidth 200
			            	// is stored as 0.125.
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId];
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId];
		            	}else{
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId] * 2;
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId] * 2;
		            	}
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(0, true, (float)offset.width/pw, pieId, sliceId);
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(0, false, (float)offset.height/ph, pieId, sliceId);
		            }

					// Slice labels have no number format, so both format accessors always throw.
					public final IFormat getFormat()
	            	{
    				      throw new IllegalArgumentException("Format not supported for pie labels.");
            		}

		            public final void setFormat(IFormat f)
		            {
		      	      throw new IllegalArgumentException("Format not supported for pie labels.");
			        }
			};
    }

	/**
	 * Gets the pie value label object.
	 * It is used to set the custom angle, font and color of the value.<br/>
     * Use setVisible(true) to make values visible.
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 */
  	public final ILabel gethValueLabel(int sliceId)
  	{
    	return gethValueLabel(0,sliceId);
    }

	/**
	 * Gets the pie value label object.
	 * It is used to set the custom angle, font and color of the value.<br/>
     * Use setVisible(true) to make values visible.
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 * @param pieId number of pie in multi pie chart (with first pie as 0)
	 */
  	public final ILabel gethValueLabel(int pieId, int sliceId)
  	{
			if(!(QbChartBasic.this.chart instanceof IPieChart))
			{	
				throw new IllegalArgumentException("Not a pie chart!");	
			}

			return new ILabel(){

					public Color getColor(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getValueColor();
					}

					public void setColor(Color c){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setValueColor(c);
					}

					public Font getFont(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getValueFont();
					}

					public void setFont(Font f){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setValueFont(f);
					}

					public int getAngle(){
					    return ((IPieChart)QbChartBasic.this.chart).getPieChart().getValueAngle();
					}

					public void setAngle(int angle){
					    ((IPieChart)QbChartBasic.this.chart).getPieChart().setValueAngle(angle);
					}

            		public final boolean isVisible()
	            	{
				    	return QbChartBasic.this.chart.getValueState();
            		}

		            public final void setVisible(boolean b)
		            {
		            	QbChartBasic.this.chart.setValueState(b);
		            }

		            public final Dimension getOffset()
		            {
		                return new Dimension((int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(1, true, pieId, sliceId), (int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(1, false, pieId, sliceId));
		            }

		            public final void setOffset(Dimension offset)
		            {
		            	int pw, ph;
		            	if(QbChartBasic.this.chart.is2DChart){
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId];
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId];
		            	}else{
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId] * 2;
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId] * 2;
		            	}
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(1, true, (float)offset.width/pw, pieId, sliceId);
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(1, false, (float)offset.height/ph, pieId, sliceId);
		            }

					public final IFormat getFormat()
	            	{
    				      throw new IllegalArgumentException("Format not supported for pie values.");
            		}

		            public final void setFormat(IFormat f)
		            {
		      	      throw new IllegalArgumentException("Format not supported for pie values.");
			        }
			};
    }


	/**
	 * Gets the pie percentage label object.
	 * It is used to set the custom angle, font and color of the percent values.<br/>
     * Use setVisible(true) to make values visible.
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 */
  	public final ILabel gethPercentLabel(int sliceId)
  	{
    	return gethPercentLabel(0,sliceId);
    }

	/**
	 * Gets the pie percentage label object.
	 * It is used to set the custom angle, font and color of the percent values.<br/>
     * Use setVisible(true) to make values visible.
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 * @param pieId number of pie in multi pie chart (with first pie as 0)
	 */
  	public final ILabel gethPercentLabel(int pieId, int sliceId)
  	{
			if(!(QbChartBasic.this.chart instanceof IPieChart))
			{	
				throw new IllegalArgumentException("Not a pie chart!");	
			}

			return new ILabel(){

					public Color getColor(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getPercentColor();
					}

					public void setColor(Color c){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setPercentColor(c);
					}

					public Font getFont(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getPercentFont();
					}

					public void setFont(Font f){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setPercentFont(f);
					}

					public int getAngle(){
					    return ((IPieChart)QbChartBasic.this.chart).getPieChart().getPercentAngle();
					}

					public void setAngle(int angle){
					    ((IPieChart)QbChartBasic.this.chart).getPieChart().setPercentAngle(angle);
					}

            		public final boolean isVisible()
	            	{
				    	return QbChartBasic.this.chart.getPercentState();
            		}

		            public final void setVisible(boolean b)
		            {
		            	QbChartBasic.this.chart.setPercentState(b);
		            }

		            public final Dimension getOffset()
		            {
		                return new Dimension((int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(2, true, pieId, sliceId), (int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(2, false, pieId, sliceId));
		            }

		            public final void setOffset(Dimension offset)
		            {
		            	int pw, ph;
		            	if(QbChartBasic.this.chart.is2DChart){
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId];
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId];
		            	}else{
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId] * 2;
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId] * 2;
		            	}
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(2, true, (float)offset.width/pw, pieId, sliceId);
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(2, false, (float)offset.height/ph, pieId, sliceId);
		            }

					public final IFormat getFormat()
	            	{
      				      return QbChartBasic.this.chart.getSpecNumericFormat();
            		}

		            public void setFormat(IFormat f)
		            {
      				  	// The format is passed through checkNumericFormat before it is stored as
      				  	// the chart-wide numeric format, so it is shared by every pie and slice.
      				  	QbChartBasic.this.chart.setSpecNumericFormat(checkNumericFormat(f));	
    		        }
			};

    }
	}


}
