package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.net.URL;

import sellerio.chart.Chart;
import sellerio.chart.Legend;
import sellerio.chartviewer.IChartHolder;
import sellerio.util.IAxis;
import sellerio.util.ILegend;
import sellerio.util.IMapConstants;
import sellerio.util.IText;
import sellerio.util.ITextString;
import sellerio.util.Position;

public abstract class QbChartBasic extends QbChartPanel implements ActionListener, IMiscConstants, IMapConstants, Externalizable, IChartHolder 

{

    protected Chart chart;
    /**
     * These are the default panel size in pixels, 500 by 375, which is a 4:3 ratio.
     */
    int width = 500;
    int height = 375;
	
	// Exposes the primary or secondary legend through ILegend
	class CLegend implements ILegend {
        boolean isPrimary;
        
        CLegend(boolean primary) {
            isPrimary = primary;
        }
        
        public final IText gethText() {
            // The legend is chosen once, when gethText is called. The returned IText keeps editing
            // that Legend object even if chart.legend or legend2 is later replaced.
            final Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return new IText() {
                        public final Color getColor() {
                            return l.getfontColor();
                        }
                        public final void setColor(Color c) {
                            l.setfontColor(c);
                        }
                        public final Font getFont() {
                            return l.getFont();
                        }
                        public final void setFont(Font f) {
                            // Changing the font keeps the legend's current angle, because Legend
                            // takes the font and the angle together and this setter is given only
                            // a font.
                            l.setFont(f, l.getAngle());
                        }
                        public final int getAngle() {
                            return l.getAngle();
                        }
                        public final void setAngle(int angle) {
                            l.setAngle(angle);
                        }
                    };
        }
        
        public boolean isVisible() {
            // Visibility is kept on the chart and not on the Legend object, so this uses the
            // chart's state accessors.
            return isPrimary? QbChartBasic.this.chart.getLegendState() : QbChartBasic.this.chart.getLegendState2();
        }
        public final void setVisible(boolean b) {
            if(isPrimary) QbChartBasic.this.chart.setLegendState(b);
            else QbChartBasic.this.chart.setLegendState2(b);
        }
        public final int getAppearance() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBackground().getAppearance();
		}
        public final void setAppearance(int x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBackground().setAppearance(x);
		}
		
        public final Position getPosition() {
            // A new Position is built on every call from the chart's stored offsets, so changing
            // the returned object does not move the legend. Use setPosition to move it.
            if(isPrimary) return new Position(QbChartBasic.this.chart.getLegendXOffset(), QbChartBasic.this.chart.getLegendYOffset());
            else return new Position(QbChartBasic.this.chart.getLegendXOffset2(), QbChartBasic.this.chart.getLegendYOffset2());
		}
        public final void setPosition(Position p) {
            // The X and Y offsets are written as two separate calls, so p must not be null.
            if(isPrimary) {
                QbChartBasic.this.chart.setLegendXOffset(p.getX());
                QbChartBasic.this.chart.setLegendYOffset(p.getY());
            } else {
                QbChartBasic.this.chart.setLegendXOffset2(p.getX());
                QbChartBasic.this.chart.setLegendYOffset2(p.getY());
            }
		}
		
        public final int getDepth() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBackground().depth;
		}
        public final void setDepth(int x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBackground().depth = x;
		}
		
        public final int getLayout() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getLayout();
        }
        public final void setLayout(int x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.setLayout(x);
        }

        public final int getNumberOfFixedColumn() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getNumberOfFixedColumn();
        }
        public final void setNumberOfFixedColumn(int val) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.setNumberOfFixedColumn(val);
        }

        public final boolean isBackgroundVisible() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBackground().drawArea;
		}
        public final void setBackgroundVisible(boolean b) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBackground().drawArea = b;
		}
        public final Color getBackgroundColor() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBackground().areaColor;
        }
        public final void setBackgroundColor(final Color c) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBackground().areaColor = c;
        }
        
        public final Color getBorderColor() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBorder().areaColor;
        }
        
         public final void setBorderColor(final Color c) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBorder().areaColor =c;
        }
		
		public final boolean isBorderVisible() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBorder().drawBorder;
		}
        public final void setBorderVisible(boolean b) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBorder().drawBorder = b;
		}
        /**
         * Border thickness is not backed by the legend. The getter always returns 0 and the setter
         * ignores its value.
         */
        public final int getBorderThickness() {
            return 0;
		}
        public final void setBorderThickness(int x) {
		}

        public final boolean areLabelsReversed() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getReverse();
		}
        public final void setLabelsReversed(boolean b) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.setReverse(b);
		}
		
        /**
         * Hidden items are looked up by column index on the chart itself and not per legend. The
         * primary and secondary wrappers therefore read the same data.
         */
        public final boolean[] areItemsHidden(int colIndex) {
            return QbChartBasic.this.chart.getLegendItems(colIndex);
		}
        /**
         * This writes the same chart-level table for both legends, regardless of isPrimary.
         */
        public final void setItemsHidden(int colIndex, boolean[] b) {
            QbChartBasic.this.chart.setLegendItems(colIndex, b);
		}
                
        public final float getRelativeWidth() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            // The result is the legend width as a fraction of the chart window width. For example,
            // a 125 pixel legend in a 500 pixel window gives 0.25. A winWidth of 0 gives Infinity
            // or NaN instead of throwing, because this is float division.
            return ((float) l.getWidth()) / ((float) QbChartBasic.this.chart.winWidth);
		}
        public final void setRelativeWidth(float width) {
            // The legend is sized by the chart, so a relative width can be read but never set.
            // Every call throws, whatever the value.
            throw new IllegalArgumentException("Resizing not enabled for legend.");
		}
        public final float getRelativeHeight() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            // The result is the legend height as a fraction of the chart window height. For
            // example, a 75 pixel legend in a 375 pixel window gives 0.2. As with the width, a
            // winHeight of 0 yields Infinity or NaN.
            return ((float) l.getHeight()) / ((float) QbChartBasic.this.chart.winHeight);
		}
        
        public final void setDrawSymbols(boolean drawSym)        // To Draw symbol in legend
        {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            l.drawSymbols(drawSym);
        }
        
        public final boolean areSymbolsDrawn()                   //Check if symbols are drawn or not
        {    
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            return l.areSymbolsDrawn();
        }
        
        public final void setDrawSymbolWithLine(boolean drawSymWithLine)        // To draw symbol with line in legend
        {    
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            l.setDrawSymbolWithLine(drawSymWithLine);
        }
        
        public final boolean isDrawSymbolWithLine()                   //Check if symbols are drawn with line or not
        {    
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            return l.isDrawSymbolWithLine();
        }
        
        
        /**
         * Like setRelativeWidth, this always throws, so relative height is read-only for legends.
         */
        public final void setRelativeHeight(float height) {
            throw new IllegalArgumentException("Resizing not enabled for legend.");
		}

        /**
         * The dial background and foreground members below exist only to satisfy ILegend. Setters
         * do nothing, and getters return false, null or 0.0.
         */
        public final void setDialBGState(boolean state) {
        }
        public final void setDialBGImage(URL url, String relativeURL, int option) {
        }
        public final void setDialBGRatio(double ratio) {
        }		
        public final void setDialBGImage(URL url, int option) {
        }
        public final boolean getDialBGState() {
            return false;
        }
        public final URL getDialBGImageURL() {
            return null;
        }
        public final String getDialBGImageRelativeURL() {
            return null;
        }
        public final double getDialBGRatio() {
            return 0.0;
        }
        
        public final void setDialFGState(boolean state) {
        }	
        public final void setDialFGImage(URL url, String relativeURL, int option) {
        }
        public final void setDialFGRatio(double ratio) {
        }	
        public final void setDialFGImage(URL url, int option) {
        }
        public final boolean getDialFGState() {
            return false;
        }
        public final URL getDialFGImageURL() {
            return null;
        }
        public final String getDialFGImageRelativeURL() {
            return null;
        }
        public final double getDialFGRatio() {
            return 0.0;
        }    
		
		public void setGradientEnabled(boolean b) {
		    Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.area.setGradientEnabled(b);
        }
		
		public boolean isGradientEnabled() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.isGradientEnabled();
        }
		
        public void set3DShadingEnabled(boolean b) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.area.set3DShadingEnabled(b);
            
        }
        
        public boolean is3DShadingEnabled() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.is3DShadingEnabled();
        }
		public double getGradientStartX() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientStartX();
        }
		public double getGradientStartY() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientStartY();
        }
		public double getGradientEndX() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientEndX();
        }
		public double getGradientEndY() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientEndY();
        }
		public Color getGradientDesColor() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientDesColor();
        }
		public int getGradientShade() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientShade();
        }
		
        public boolean isGradientCyclic() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.isGradientCyclic();
        }
		
		public void setGradientStartX(double x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientStartX(x);
        }
		
        public void setGradientStartY(double y) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientStartY(y);
        }
		
        public void setGradientEndX(double x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientEndX(x);
        }
		
        public void setGradientEndY(double y) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientEndY(y);
        }
		
        public void setGradientDesColor(Color c) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientDesColor(c);
        }
		
        public void setGradientShade(int s) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientShade(s);
        }
		
        public void setGradientCyclic(boolean c) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.area.setGradientCyclic(c);
        }
		
        public final int getCutCornerWidth() 
        {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            return l.area.getCutCornerWidth();
            
        }
        
        public final void setCutCornerWidth(int w) 
        {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            l.area.setCutCornerWidth(w);
            // The cut corner width is applied to both the fill area and the frame area, so the
            // border follows the same clipped corners as the background.
            l.framearea.setCutCornerWidth(w);
        }
        
        public final void setSymbolSizeRatio(int ratio) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.setPointSizeRatio(ratio);
        }
        
        public final int getSymbolSizeRatio() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getPointSizeRatio();
        }
    }
    
    
    
    
    // Exposes one chart axis through IAxis
    class CAxis implements IAxis {
        int axisId;
        int columnIndex;
		boolean isOffsetCalled = false;
        
        CAxis(int axisId, int columnIndex) {
            this.axisId = axisId;
            this.columnIndex = columnIndex;
        }
        
        public final Color getColor() {
            return QbChartBasic.this.chart.getAxisColor(axisId);
        }
        public final void setColor(Color c) {
            QbChartBasic.this.chart.setAxisColor(c, axisId);
        }       
        public final boolean hasArrowhead() {
            // The arrowhead flag is global to the chart, so toggling it through one axis changes
            // every axis.
            return QbChartBasic.this.chart.getArrowState(); //NOTE: shared by all axes
        }
        public final void setArrowhead(boolean b) {
            QbChartBasic.this.chart.setArrowState(b); //NOTE: shared by all axes
        }
        public final int getThickness() {
            // Thickness also takes no axisId, so every axis shares a single value.
            return QbChartBasic.this.chart.getAxisThickness();
        }
        public final void setThickness(int t) {
            QbChartBasic.this.chart.setAxisThickness(t);
        }
        public final boolean isVisible() {
            return QbChartBasic.this.chart.getAxisState(axisId); 
        }
        public final void setVisible(boolean b) {
            QbChartBasic.this.chart.setAxisState(axisId, b);
        }
        public final boolean isScaleAutomatic() {
            return QbChartBasic.this.chart.getAxisAutoScale(axisId);
        }
        public final void setScaleAutomatic(boolean b) {
            // Settings that change scale, origin, padding, log mode or label format can change the
            // axis layout. These setters call setrepaint(true) after writing, while colour,
            // visibility and title setters do not.
            QbChartBasic.this.chart.setAxisAutoScale(axisId, b);
            QbChartBasic.this.setrepaint(true);
        }
        
        public final boolean isDisplayLabelAsDate() {
            return QbChartBasic.this.chart.getAxisDisplayLabelAsDate(axisId);
        }
        public final void setDisplayLabelAsDate(boolean b) {
            QbChartBasic.this.chart.setAxisDisplayLabelAsDate(axisId, b);
            QbChartBasic.this.setrepaint(true);
        }
		
        public final boolean isOriginAutomatic() {
            return QbChartBasic.this.chart.getAxisAutoOrigin(axisId);
        }
        public final void setOriginAutomatic(boolean b) {
            QbChartBasic.this.chart.setAxisAutoOrigin(axisId, b);
            QbChartBasic.this.setrepaint(true);
        }
        
        public final boolean isAxisPaddingAdded() {
            return QbChartBasic.this.chart.isAxisPaddingAdded(axisId);
        }
        
        public final void setAxisPaddingAdded(boolean b) {
            QbChartBasic.this.chart.setAxisPaddingAdded(axisId, b);
            QbChartBasic.this.setrepaint(true);
        }
        public final boolean isLogScale() {
            return QbChartBasic.this.chart.getAxisLogScale(axisId);
        }
        public final void setLogScale(boolean b) {
            QbChartBasic.this.chart.setAxisLogScale(axisId, b);
            QbChartBasic.this.setrepaint(true);	
        }
        
        public final boolean isShowLogValue() {
            return QbChartBasic.this.chart.isShowLogValue(axisId);
        }
        public final void setShowLogValue(boolean b) {
            QbChartBasic.this.chart.setShowLogValue(axisId, b);
            QbChartBasic.this.setrepaint(true);	
        }
        
        public final boolean getLogSubTickersState() {
            return QbChartBasic.this.chart.getLogSubTickersState(axisId);
        }
        public final void setLogSubTickersState(boolean b) {
            QbChartBasic.this.chart.setLogSubTickersState(axisId, b);
            QbChartBasic.this.setrepaint(true);	
        }
        
        public final double getBaseForLog() {
            return QbChartBasic.this.chart.getBaseForLog(axisId);
        }
        public final void setBaseForLog(double b) {
            QbChartBasic.this.chart.setBaseForLog(axisId,b);
            QbChartBasic.this.setrepaint(true);	
        }

        public final ITextString gethTitle() {
            // A new wrapper is returned on each call. It reads the chart live on every access
            // through axisId, so it always reflects the current title settings.
            return new ITextString() {
                        public final String getValue() {
                            return QbChartBasic.this.chart.getAxisTitle(axisId);
                        }
                        public final void setValue(String value) {
                            QbChartBasic.this.chart.setAxisTitle(value, axisId);
                        }
                        public final Color getColor() {
                            return QbChartBasic.this.chart.getAxisTitleColor(axisId);
                        }
                        public final void setColor(Color c) {
                            QbChartBasic.this.chart.setAxisTitleColor(c, axisId);
                        }
                        public final Font getFont() {
                            return QbChartBasic.this.chart.getAxisTitleFont(axisId);
                        }
                        public final void setFont(Font f) {
                            // The chart stores font and angle together. The font setter therefore
                            // passes the current angle back in, and the angle setter passes the
                            // current font back in, so each keeps the other value.
                            QbChartBasic.this.chart.setAxisTitleFont(axisId, f, getAngle());
                        }
                        public final int getAngle() {
                            return QbChartBasic.this.chart.getAxisTitleAngle(axisId);
                        }
                        public void setAngle(int angle) {
                            QbChartBasic.this.chart.setAxisTitleFont(axisId, getFont(), angle);
                        }
                        public final Dimension getOffset() {
                            // The horizontal offset maps to Dimension.width and the vertical
                            // offset to height. For example, an H offset of 10 and a V offset of
                            // -5 give Dimension(10, -5).
                            return new Dimension(QbChartBasic.this.chart.getAxisTitle_HOffset(axisId), QbChartBasic.this.chart.getAxisTitle_VOffset(axisId));
                        }
                        public final void setOffset(Dimension offset) {
                            QbChartBasic.this.chart.setAxisTitle_HOffset(axisId, offset.width);
                            QbChartBasic.this.chart.setAxisTitle_VOffset(axisId, offset.height);                        
                        }
                        public final Position getPosition() {
                            // An axis title is placed by offsets and not by a Position. Both
                            // position accessors always throw, so callers must use getOffset and
                            // setOffset.
                            throw new IllegalArgumentException("Get position not supported for axis title.");
                        }
                        public final void setPosition(Position pos) {
                            throw new IllegalArgumentException("Set position not supported for axis title.");
                        }
                    };
        }
	}
}
