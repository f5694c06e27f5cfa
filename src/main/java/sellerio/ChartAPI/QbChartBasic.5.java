package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.chartviewer.IChartHolder;
import sellerio.util.ControlRange;
import sellerio.util.HyperLink;
import sellerio.util.IAnnotation;
import sellerio.util.IAnnotationSet;
import sellerio.util.IControlLine;
import sellerio.util.IControlRangeSet;
import sellerio.util.IDataLine;
import sellerio.util.IDataLineSet;
import sellerio.util.IDropBarSet;
import sellerio.util.IFloatingLineSet;
import sellerio.util.IFloatingTextSet;
import sellerio.util.IFunction;
import sellerio.util.IFunctionLine;
import sellerio.util.IHint;
import sellerio.util.IHorzVertLine;
import sellerio.util.IHyperLinkSet;
import sellerio.util.IMapConstants;
import sellerio.util.IPlot;
import sellerio.util.IReferenceObj;
import sellerio.util.ITextString;
import sellerio.util.ITrendLine;
import sellerio.util.ITrendLineSet;
import sellerio.util.PolyLine;
import sellerio.util.Position;

public abstract class QbChartBasic extends QbChartPanel implements
		ActionListener, IMiscConstants, IMapConstants, Externalizable,IChartHolder {

	protected Chart chart;
	int width=500, height=375;

	/**
	 * The inner set classes hold no state of their own; each call reads or changes the enclosing
	 * chart.
	 */
	class CFloatingTextSet implements IFloatingTextSet {

		public final void add(ITextString t) {
			chart.addText(t);
		}

		public final void remove(ITextString t) {
			chart.removeText(t);
		}

		public final void removeAll() {
			chart.getTextList().removeAllElements();
		}

		public final Enumeration elements() {
			return chart.getTextList().elements();
		}

		public final void set(Enumeration e) {
			// The existing text list is cleared before the enumeration is read, so the enumeration
			// must not be backed by that same list or it ends empty.
			chart.getTextList().removeAllElements();
			while (e.hasMoreElements()) {
				ITextString t = (ITextString) e.nextElement();
				
				// A TextString is unwrapped to its pstring field so the chart list holds that
				// value rather than the wrapper; any other ITextString is added as is.
				if (t instanceof TextString) {
					chart.addText(((TextString) t).pstring);					
				} else 
					chart.addText(t);
									
			}
		}

	}

	/**
	 * Hyperlinks for surface charts (type 12) go through the surface-link calls with x and z
	 * values; all other types use the general hyperlink list.
	 */
	class CHyperLinkSet implements IHyperLinkSet {

		public final void add(HyperLink l) {			
			// chart type 12: surface chart
			if (chart.chartType == 12) {
				// Surface links take a hint string, so a null hint on the link is passed as an
				// empty string instead.
				String hint = "";					
				if (l.hint != null)
					hint = l.hint;
				chart.addNewSurfaceLink(l.link, l.target, hint, l.xValue, l.zValue);				
			}
			else
				chart.updateHyperLink(l);
		}

		public final HyperLink match(HyperLink l) {
			// Surface charts (type 12) keep links in a separate store, so lookup, removal and
			// clearing each branch on the chart type.
			if (chart.chartType == 12)
				return chart.closestMatch(l);
			return l.findNewLink(chart.getHyperLinkList());
		}

		public final void remove(HyperLink l) {
			if (chart.chartType == 12)
				chart.removeSurfaceLink(chart.findSurfaceLink(l));
			else 
				chart.removeHyperLink(chart.findLink(l));
		}

		public final void removeAll() {
			if (chart.chartType == 12)
				chart.removeAllSurfaceLink();
			else				
				chart.getHyperLinkList().removeAllElements();
		}

		/**
		 * Enumeration is only possible for non-surface charts; chart type 12 always throws here.
		 */
		public final Enumeration elements() {
			if (chart.chartType == 12)
				throw new IllegalArgumentException("elements() not supported for surface chart!");
			return chart.getHyperLinkList().elements();			
		}

		public final void set(Enumeration e) {
			// All elements are copied before the surface-chart check, so for chart type 12 the
			// enumeration is consumed and then the call throws.
			Vector v=new Vector();			
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
			if (chart.chartType == 12) 
				throw new IllegalArgumentException("Surface chart does not support set(Enumeration e)");			
			// The collected list goes through checkHyperLinkList before it replaces the chart's
			// hyperlink list.
			chart.setHyperLinkList(checkHyperLinkList(v));			
		}

		public final IHint gethHint() {
			return new CHyperLinkHint();			
		}

	}

	/**
	 * Trend lines share the chart's data line list with the other data line kinds, so removeAll
	 * and set here also drop horizontal/vertical, control and function lines.
	 */
	class CTrendLineSet implements ITrendLineSet {
		public ITrendLine newInstance() {			
			return chart.dataLineSet.newTrendLine(chart);						
		}
		
		public final void add(ITrendLine l) {
			chart.dataLineSet.updateDataLine(l);
		}

		public final void remove(ITrendLine l) {
			chart.dataLineSet.removeDataLine(l);
			// A repaint flag is set only when the chart is not two-dimensional; adding a line sets
			// no flag here.
			setrepaint(!chart.is2DimChart());
		}

		public final void removeAll() {		
			chart.dataLineSet.getDataLineList().removeAllElements();
			setrepaint(!chart.is2DimChart());
		}

		public final Enumeration elements() {
			return chart.dataLineSet.getDataLineList().elements();
		}

		public final void set(Enumeration e) {
			Vector v=new Vector();			
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
			
			// The copied Vector replaces the data line list, so later changes to the caller's
			// source do not reach the chart through this method.
			chart.dataLineSet.setDataLineList(v);
			setrepaint(!chart.is2DimChart());
		}

	}

	/**
	 * Same backing list as CTrendLineSet; both views see and replace the same data lines.
	 */
	class CDataLineSet implements IDataLineSet {
		

		public ITrendLine newTrendLine(int linetype, int coeff,	String title) {
			return chart.dataLineSet.newTrendLine(linetype, coeff, title);			
		}

		public IHorzVertLine newHorzVertLine(int linetype, String label) {
			return chart.dataLineSet.newHorzVertLine(linetype,label);
		}

		public IControlLine newControlLine(int linetype, String label) {
			return chart.dataLineSet.newControlLine(linetype,label);
		}

		public IControlLine newControlLine(int linetype, String label, int level) {
			return chart.dataLineSet.newControlLine(linetype,label,level);					
		}

		public IFunctionLine newFunctionLine(IFunction function, String label) {
				return chart.dataLineSet.newFunctionLine(function,label);
			}
		
		public final void add(IDataLine l) {
			chart.dataLineSet.updateDataLine(l);
		}

		public final void remove(IDataLine l) {
			chart.dataLineSet.removeDataLine(l);
			setrepaint(!chart.is2DimChart());
		}

		public final void removeAll() {	
			chart.dataLineSet.getDataLineList().removeAllElements();							
			setrepaint(!chart.is2DimChart());
		}

		public final Enumeration elements() {
			return chart.dataLineSet.getDataLineList().elements();
		}

		public final void set(Enumeration e) {
			Vector v=new Vector();			
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
			
			chart.dataLineSet.setDataLineList(v);			
			setrepaint(!chart.is2DimChart());
		}

	}
	
	/**
	 * Thin view over the chart's control range Vector; indexes follow Vector rules, so an
	 * out-of-range index throws.
	 */
	class CControlRangeSet implements IControlRangeSet {

		

		public int size() {
			return chart.getControlRangeList().size();
		}

		public int indexOf(ControlRange c) {
			return chart.getControlRangeList().indexOf(c);
		}

		public void addElement(ControlRange c) {
			chart.getControlRangeList().addElement(c);			
		}

		public ControlRange elementAt(int i) {		
			return (ControlRange) chart.getControlRangeList().elementAt(i);
		}

		public void insertElementAt(ControlRange c, int i) {
			chart.getControlRangeList().insertElementAt(c, i);			
		}

		public void removeAllElements() {
			chart.getControlRangeList().removeAllElements();
			
		}

		public void removeElement(ControlRange c) {		
			chart.getControlRangeList().removeElement(c);
			
		}

		public void removeElementAt(int i) {
			chart.getControlRangeList().removeElementAt(i);			
		}
		
		
		public int getThickness() 
		{						
			return chart.getControlRangeThickness();			
		}
		
		public void setThickness(int t) {						
			chart.setControlRangeThickness(t);
		}
		
	}

	class CDropBarSet implements IDropBarSet {

		
		/**
		 * Returns the first entry of mDataLen only when the data has at least two dimensions,
		 * otherwise 0.
		 */
		public int getSeriesCount() {
			if (chart.dataDim >= 2)
			    return chart.mDataLen[0];
			return 0;			
		}		
		
		
		public boolean isVisible() {			
			return chart.isShowDropBarForLine();
		}

		public void setVisible(boolean b) {			
			chart.setShowDropBarForLine(b);
		}
		
		public boolean isBorderVisible() {			
			return chart.getDropBarBorderState();
		}

		public void setBorderVisible(boolean b) {			
			chart.setDropBarBorderState(b);
		}
		
		public Color getUpBarColor() {			
			return chart.getDropBarColor();
		}

		public void setUpBarColor(Color c) {			
			chart.setDropBarColor(c);
		}
		
		public Color getDownBarColor() {			
			return chart.getDropBarColor2();
		}

		public void setDownBarColor(Color c) {			
			chart.setDropBarColor2(c);
		}
		
		/**
		 * The pair is returned as a new two-element array: index 0 is the first drop bar series,
		 * index 1 the second.
		 */
		public int[] getSeriesSet() {			
			int[] range = new int[2];
			range[0] = chart.getDropBarSeries1();
			range[1] = chart.getDropBarSeries2();
			return range;
		}

		public void setSeriesSet(int seriesA, int seriesB) {
			chart.setDropBarSeries1(seriesA);	
			chart.setDropBarSeries2(seriesB);	
		}
		
	}

	class CAnnotationSet implements IAnnotationSet {

		

		public Vector getAnnotationList() {
			return chart.annotationSet.getAnnotationList();
		}

		public IAnnotation newAnnotation(String text) {			
			return chart.annotationSet.newAnnotation(text);
		}
		
		public IAnnotation newAnnotation(String[] text) {			
			return chart.annotationSet.newAnnotation(text);
		}

		public IAnnotation newAnnotation(String[] text, int[] shape,Color[] color) {			
			return chart.annotationSet.newAnnotation(text,shape,color);
		}
		
		public IAnnotation newAnnotation(String text, IReferenceObj refObj) {			
			return chart.annotationSet.newAnnotation(text, refObj);
		}

		public IAnnotation newAnnotation(String[] text, IReferenceObj refObj) {			
			return chart.annotationSet.newAnnotation(text, refObj);
		}
		
		
		public IAnnotation newAnnotation(String[] text, int[] shape, Color[] color, IReferenceObj refObj) {			
			return chart.annotationSet.newAnnotation(text, shape, color, refObj);
		}

		public void addAnnotation(IAnnotation anno) {
			chart.annotationSet.addAnnotation(anno);			
		}

		

		public boolean removeAnnotation(IAnnotation anno) {		
			return chart.annotationSet.removeAnnotation(anno);
		}


				
	}
	
	class CFloatingLineSet implements IFloatingLineSet {
		
		public final void add(PolyLine t) {
			chart.addLine(t);
		}

		public final void remove(PolyLine t) {
			chart.removeLine(t);
		}

		public final void removeAll() {
			chart.removeAllLine();
		}

		public final Enumeration elements() {
			return chart.getLineList().elements();
		}

		public final void set(Enumeration e) {
			// Every element is type-checked before the chart is touched, so a non-PolyLine leaves
			// the existing lines unchanged.
			Vector lines = new Vector();		
			while (e.hasMoreElements()) {
				Object x = e.nextElement();
				if (!(x instanceof PolyLine))					
					throw new IllegalArgumentException("Invalid object type:" + x);											
				lines.addElement(x);								
			}
			// The whole validated list replaces the chart's lines in one call.
			chart.setPolyLines(lines);
		}

	}
	
	class CPlot implements IPlot {
		

		public final float getRelativeWidth() {
			return chart.getChartWidthProp();
		}

		public final void setRelativeWidth(float width) {
			chart.setChartWidthProp(width);			
		}
		
		public final float getRelativeHeight() {
			return chart.getChartHeightProp();
		}

		public final void setRelativeHeight(float height) {
			chart.setChartHeightProp(height);			
		}
		
		/**
		 * A new Position is built on each call, so changing the returned object does not move the
		 * plot; use setPosition.
		 */
		public Position getPosition() {
			return new Position(chart.getChart_XProp(), chart.getChart_YProp());
		}

		public final void setPosition(Position p) {
			chart.setChart_XProp(p.getX());
			chart.setChart_YProp(p.getY());
		}
		
		public final boolean isBorderVisible() {
			return chart.getBorderState();
		}

		public final void setBorderVisible(boolean b) {
			chart.setBorderState(b);
		}		
		
		public final Color getBorderColor() {
			return chart.getBorder().areaColor;
		}

		public final void setBorderColor(Color c) {
			// The border color is written straight into the chart's border area object.
			chart.getBorder().areaColor = c;			
		}
		
		public final int getBorderThickness() {
			return chart.getBorderThickness();
		}

		public final void setBorderThickness(int x) {
			chart.setBorderThickness(x);
		}		
		
		public final boolean isBackgroundVisible() {
			return chart.getBackgroundState();
		}

		public final void setBackgroundVisible(boolean b) {
			chart.setBackgroundState(b);
		}		
		
		public final Color getBackgroundColor() {
			return chart.getBackground().areaColor;
		}

		/**
		 * For non-two-dimensional charts the background color is also pushed to a_x so both stay
		 * in step.
		 */
		public final void setBackgroundColor(Color c) {
			chart.getBackground().areaColor = c;
			if (!chart.is2DimChart())
			  chart.a_x.setColor(c);
		}
		
		public final int getAppearance() {
			return chart.getBackground().appearance;
		}

		public final void setAppearance(int x) {
			chart.getBackground().appearance = x;
		}		
		
		public final int getCutCornerWidth() {
			return chart.getBackground().getCutCornerWidth();
		}

		public final void setCutCornerWidth(int w) {
			chart.getBackground().setCutCornerWidth(w);
		}		
		
		public final int getDepth() {
			return chart.getBackground().depth;
		}

		public final void setDepth(int x) {
			chart.getBackground().depth = x;
		}
		
		// chart type 17: dial chart
		public final void setDialBGState(boolean state) {
			if (chart.chartType == 17)
				 chart.setDialPlotBGImageState(state);
		}		
		
		public final void setDialBGImage(URL url, String relativeURL, int option) {                       
			if (chart.chartType == 17) 
			     chart.setDialPlotBGImage(url, relativeURL, option);
		}
		
		public final void setDialBGRatio(double ratio) {
			if (chart.chartType == 17)
				chart.setDialPlotBGRatio( ratio);			
		}		
		
		public final void setDialBGImage(URL url, int option) {                       
			if (chart.chartType == 17) 
			   chart.setDialPlotBGImage( url, option);			
		}		
		
		public final boolean getDialBGState() {
			return chart.getDialPlotBGImageState();
		}		
		
		/**
		 * Reads the URL from the dial background image object returned by the chart.
		 */
		public final URL getDialBGImageURL() {
			return chart.getDialPlotBGImage().getUrl();
		}		
		
		public final String getDialBGImageRelativeURL() {
			return chart.getDialPlotBGImage().getRelativeUrl();			
		}		
		
		public final double getDialBGRatio() {
			return chart.getDialPlotBGRatio();
		}		
		
		public final void setDialFGState(boolean state) {
			if (chart.chartType == 17)
				 chart.setDialPlotFGImageState( state);
		}		
		
		public final void setDialFGImage(URL url, String relativeURL, int option) {                       
			if (chart.chartType == 17) 
			    chart.setDialPlotFGImage( url, relativeURL, option);
		}		
		
		public final void setDialFGRatio(double ratio) {
			if (chart.chartType == 17)
				chart.setDialPlotFGRatio( ratio);
		}		
		
		public final void setDialFGImage(URL url, int option) {                       
			if (chart.chartType == 17) 
			    chart.setDialPlotFGImage( url, option);
		}		
		
		public final boolean getDialFGState() {
			return chart.getDialPlotFGImageState();			
		}		
		
		public final URL getDialFGImageURL() {
			return chart.getDialPlotFGImage().getUrl();						
		}		
		
		public final String getDialFGImageRelativeURL() {
			return chart.getDialPlotFGImage().getRelativeUrl();						
		}		
		
		public final double getDialFGRatio() {
			return chart.getDialPlotFGRatio();						
		}
		
		public void setGradientEnabled(boolean b) {
			chart.getBackground().setGradientEnabled(b);			
		}
		
		public boolean isGradientEnabled()
		{
			return chart.getBackground().isGradientEnabled();
		}

		/**
		 * set the flag of 3D shading
		 */
		public void set3DShadingEnabled(boolean b)
		{
			chart.getBackground().set3DShadingEnabled(b);
		}
		
		/**
		 * check the 3D shading		 
		 */
		public boolean is3DShadingEnabled()
		{
			return chart.getBackground().is3DShadingEnabled();
		}

		/**
		 * get the horizontal coordinate of the start gradient origin
		 */
		public double getGradientStartX()
		{
			return chart.getBackground().getGradientStartX();			
		}
		
		
		/**
		 * get the vertical coordinate of the start gradient origin
		 */
		public double getGradientStartY()
		{
			return chart.getBackground().getGradientStartY();					
		}
		
		/**
		 * get the horizontal coordinate of the end gradient origin
		 */
		public double getGradientEndX()
		{
			return chart.getBackground().getGradientEndX();								
		}
		
		/**
		 * get the vertical coordinate of the end gradient origin 
		 */
		public double getGradientEndY()
		{
			return chart.getBackground().getGradientEndY();												
		}
		
		/**
		 * get the background color of the destination gradient
		 */
		public Color getGradientDesColor()
		{
			return chart.getBackground().getGradientDesColor();															
		}
		
		/**
		 * get the degree of shading for the gradient
		 */
		public int getGradientShade()
		{
			return chart.getBackground().getGradientShade();																		
		}
		
		/**
		 * get the cyclic flag
		 */
		public boolean isGradientCyclic()
		{
			return chart.getBackground().isGradientCyclic();																					
		}
		
		/**
		 * set the horizontal coordinate of the start gradient origin
		 */
		public void setGradientStartX(double x)
		{
			chart.getBackground().setGradientStartX(x);																								
		}
		
		
		/**
		 * set the vertical coordinate of the start gradient origin
		 */
		public void setGradientStartY(double y)
		{
			chart.getBackground().setGradientStartY(y);																						
		}
		
		/**
		 * set the horizontal coordinate of the end gradient origin
		 */
		public void setGradientEndX(double x)
		{
			chart.getBackground().setGradientEndX(x);																						
		}
		
		/**
		 * set the vertical coordinate of the end gradient origin 
		 */
		public void setGradientEndY(double y)
		{
			chart.getBackground().setGradientEndY(y);																						
		}
		
		/**
		 * set the background color of the destination gradient
		 */
		public void setGradientDesColor(Color c)
		{
			chart.getBackground().setGradientDesColor(c);																						
		}
		
		/**
		 * set the degree of shading for the gradient
		 */
		public void setGradientShade(int s)
		{
			chart.getBackground().setGradientShade(s);																						
		}
		
		/**
		 * set the cyclic flag
		 */
		public void setGradientCyclic(boolean c)
		{
			chart.getBackground().setGradientCyclic(c);																						
		}

	}
	
	
}
