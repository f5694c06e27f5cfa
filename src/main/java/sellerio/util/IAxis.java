/*
 * Declares the settings of one chart axis as getter and setter pairs: line look, automatic or
 * fixed scaling, logarithmic scale, labels and tickers, grid lines and date-time display. Scale
 * limits, step and offset are boxed Number values. Label text is formatted through an IFormat, of
 * which DateTimeFormat is one implementation. Title and label objects are reachable only through
 * getters.
 */
package sellerio.util;

import java.awt.Color;

public interface IAxis {
	 public Color getColor();
	 public void setColor(Color color);
	 
	 public boolean hasArrowhead();
	 public void setArrowhead(boolean flag);
	 
	 public int getThickness();
	 public void setThickness(int thck);
	 
	 public boolean isVisible();
	 public void setVisible(boolean flag);
	 
    public boolean isScaleAutomatic();
    public void setScaleAutomatic(boolean flag);
    public boolean isOriginAutomatic();
    public void setOriginAutomatic(boolean flag);
    public boolean isAxisPaddingAdded();
    public void setAxisPaddingAdded(boolean flag);
    public boolean isLogScale();
    public void setLogScale(boolean flag);
    /**
     * Log base, sub-ticker and log-value display settings, which sit alongside the isLogScale flag
     * above.
     */
    public double getBaseForLog();
    public void setBaseForLog(double base);
    public boolean getLogSubTickersState();
    public void setLogSubTickersState(boolean minor);    
    public boolean isShowLogValue();
    public void setShowLogValue(boolean flag);
    
    /**
     * Title and label objects are reached through the ITextString and ILabel interfaces; this
     * interface declares no setters for them.
     */
    public ITextString gethTitle();
    public ILabel gethLabel();    
    
    public int getLabelRowCount();
    public void setLabelRowCount(int count);
    
    public boolean isLabelOutsidePlotArea();
    public void setLabelOutsidePlotArea(boolean flag);
    
    public Object[] getOriginalTickerLabels(boolean useFormat);
    public int getTickerLabelsCount();
    public void setTickerLabels(String []labels);    

	 public boolean areTickersVisible();
	 public void setTickersVisible(boolean flag);
	 public boolean areTickersInward();
	 public void setTickersInward(boolean flag);
    
	 public Color getTickerColor();
	 public void setTickerColor(Color color);
	 
	 public Color getGridColor();
     public void setGridColor(Color color);
	 
	 public int getGridLineStyle();
     public void setGridLineStyle(int style);
	 
	 public int getGridThickness();
     public void setGridThickness(int thck);
	 
    public boolean isGridVisible();
    public void setGridVisible(boolean flag); 

    /**
     * Only this getter and setGridHeightRatio use a double for grid settings; the other grid
     * settings are ints, booleans or a Color.
     */
    double getGridHeightRatio();
    
    public void setGridHeightRatio(double gridHeightRatio);
     
    public boolean isSkipGridOffset();
    public void setSkipGridOffset(boolean flag);
    public boolean isGridAlignedWithTicker();
    public void setGridAlignedWithTicker(boolean flag);
    public boolean isGridInFront();
    public void setGridInFront(boolean flag);
	    
    public Number getMinScale();
    public void setMinScale(Number min);
    
    public Number getMaxScale();
    public void setMaxScale(Number max);
    
    public Number getScaleStep();
    public void setScaleStep(Number step);
    
    public Number getOffset();
    public void setOffset(Number offset);       
    
    public boolean isDisplayLabelAsDate();
    public void setDisplayLabelAsDate(boolean flag);
    
    /**
     * An int overload next to the Number-based setScaleStep. Its label, ticker and labelunit
     * arguments correspond to getLabelStep, getTickerStep and getLabelUnit declared below.
     */
    public void setScaleStep(int major, int minor, int label, int ticker, int labelunit);
    
    public boolean isDateTimeDisplay();
    public void setDateTimeDisplay(boolean flag);
    
    public boolean isDisplayByWeek(); 
    public void setDisplayByWeek(boolean bydate);
    
    public int getTickerStep();
    public void setTickerStep(int step);
    
    /**
     * Accepts any IFormat implementation.
     */
    IFormat getLabelFormat();
    void setLabelFormat(IFormat format);
    
    int getLabelUnit();
    int getLabelStep();
    void setLabelStep(int step);

    int getMaxLabelAndTickerCount();
    void setMaxLabelAndTickerCount(int max);
}
