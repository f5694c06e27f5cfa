/*
 * Declares the chart's drawing surface: size, font scaling, scroll bars, fitting, chart and
 * background visibility, background color or image, and the AWT component that displays it.
 * Gradient settings come in through IGradientPropertySet.
 */
package sellerio.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

public interface ICanvas extends IGradientPropertySet{ 
	/**
	 * Codes for the scroll-bar option read and set below.
	 */
	public static final int SCROLLBARS_AS_NEEDED = 0, 
	SCROLLBARS_ALWAYS = 1, SCROLLBARS_NEVER = 2;
	
	public Dimension getSize();
	public void setSize(Dimension d);
	
    public float getFontResizeRatio();
    public void setFontResizeRatio(float fontResizeRatio);
	
    public int getScrollBarOption();
    public void setScrollBarOption(int scrollBarOption);
    
    public boolean isFitOnCanvas();
    public void setFitOnCanvas(boolean fitOnCanvas);
	
	//a flag indicating if the chart should be drawn
  public boolean isChartVisible();
  public void setChartVisible(boolean b);
	
	 public boolean isBackgroundVisible();
  public void setBackgroundVisible(boolean b);
  public Color getBackgroundColor();
  public void setBackgroundColor(Color color);
  
  public URL getBackgroundImageURL();
  public void setBackgroundImageURL(URL backgroundImageURL);
  public int getImageMode();
  public void setImageMode(int mode);

  public Component getCanvasArea();
  public boolean isReferenceAtTop();
  public void setReferenceAtTop(boolean b);
}
