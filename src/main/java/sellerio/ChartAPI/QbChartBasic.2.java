package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.Externalizable;

import sellerio.chart.Chart;
import sellerio.chartviewer.IChartHolder;
import sellerio.chartviewer.ViewPanel;
import sellerio.chartviewer.Viewer3DPanel;
import sellerio.util.ColorSpectrum;
import sellerio.util.I3DControlPanel;
import sellerio.util.I3DPropertySet;
import sellerio.util.IFormat;
import sellerio.util.ILabel;
import sellerio.util.IMapConstants;
import sellerio.util.INoDataToPlotMessage;
import sellerio.util.ITextString;
import sellerio.util.Point_3D;
import sellerio.util.Position;

public abstract class QbChartBasic extends QbChartPanel
  implements ActionListener, IMiscConstants, IMapConstants, Externalizable, IChartHolder {

  /************** Vars ********************/

  protected Chart chart; //The Chart object that does the actual job

  Viewer3DPanel vpanel3d = null; //3D Viewer and its control panel
  ViewPanel vpanel = null; //2D Viewer and its control panel

  int width = 500, height = 375;

  /************** Interface implementations ********************/

  protected final class ControlPanel implements I3DControlPanel {
        /**
         * Unlike getColor, these accessors do not check vpanel3d for null; they need the 3D viewer
         * to exist.
         */
        public final boolean isVisible() {return vpanel3d.navexist;}
        public final void setVisible(boolean b) {vpanel3d.setNavControl(b);}
        public final Color getColor() {
           // Falls back to light gray while no 3D viewer exists.
           return (vpanel3d==null)?Color.lightGray
                                  :vpanel3d.getControlPanel().getBackground();
        }
        public final void setColor(Color c){
           // Checks the control panel for null but not vpanel3d itself.
           if(vpanel3d.getControlPanel()!=null)
             vpanel3d.getControlPanel().setBackground(c);
        }

        public boolean isGouraudButtonVisible() {
            return vpanel3d.getControlPanel().getGouraudButton();
        }
        public void setGouraudButtonVisible(boolean b) {
            vpanel3d.getControlPanel().setGouraudButton(b);
        }

        public boolean isAnimationButtonVisible() {
            return vpanel3d.getControlPanel().getAnimateButton();
        }
        public void setAnimationButtonVisible(boolean b) {
            vpanel3d.getControlPanel().setAnimateButton(b);
        }
        public void setAnimationButtonOn(boolean b) {
            vpanel3d.getControlPanel().setAnimationButtonOn(b);
        }

        public boolean isSpeedControlVisible() {
            return vpanel3d.getControlPanel().getSpeedControl();
        }
        public void setSpeedControlVisible(boolean b) {
            vpanel3d.getControlPanel().setSpeedControl(b);
        }

        /**
         * Writes a field of the 2D viewer, so vpanel must be set before use.
         */
        public final void setToggleEnabled(boolean b) {vpanel.btogglepanel = b;}
        public final boolean isToggleEnabled()        {return vpanel.btogglepanel;}

        public void setToolTipEnabled(boolean b) {
          vpanel3d.getControlPanel().setToolTipEnabled(b);
        }
        public boolean isToolTipEnabled() {
          return vpanel3d.getControlPanel().isToolTipEnabled();
        }
  }

  //Manages 3D view
   class C3DPropertySet implements I3DPropertySet {
        /************* ANIMATION ****************/
        public int getAnimationSpeed() {
            // Speed is stored in radians; the public scale maps 50 units to PI radians, so a
            // stored speed of PI/5 reads back as 10. The cast truncates toward zero.
            return (int)(chart.getAnimateSpeed()*50/Math.PI);
        }

        public void setAnimationSpeed(int value) {
            if (value < 0) {
                throw new IllegalArgumentException("Value must be >= 0");
            }
            // Inverse of getAnimationSpeed: 10 becomes PI/5. Zero is accepted; negative values are
            // rejected before the chart is touched.
            chart.setAnimateSpeed(value*Math.PI/50);
        }

        /**************** RENDER MODE ****************/

        public final int getRenderMode() {
             return chart.get3DDrawType();
        }
        public final void setRenderMode(int mode) {
             chart.set3DDrawType(mode);
        }

        /**************** NAVIGATION ****************/

        public final void setViewDirection(Point_3D[] view) {chart.setViewDirection(view);}
        public final Point_3D[] getViewDirection() {return chart.getViewDirection();}
        public final void setViewTranslation(Point_3D p) {chart.setViewTranslation(p);}
        public final Point_3D getViewTranslation() {return chart.getViewTranslation();}
        public final void move(boolean rotateMode, int step, int direction) {
             vpanel3d.getControlPanel().navigate(rotateMode, step, direction);
        }

        /**************** LIGHTING ****************/
        public final void setLightPosition(Point_3D p) {chart.setLightPosition(p);}
        public final Point_3D getLightPosition() {return chart.getLightPosition();}
        public final Color getAmbientLight()      {return chart.getAmbientLight();}
        public final void setAmbientLight(Color c) {chart.setAmbientLight(c);}
        public final Color getLight()             {return chart.getLightIntensity();}
        public final void setLight(Color light)     {chart.setLightIntensity(light);}

        /**************** SPECIAL EFFECTS ****************/

        //Zoom factor
        public int getZoomFactor() {
            // Stored zoom runs from 4000 (public 0) down toward 0; a stored 2000 reads back as 50.
            // The cast truncates, so a value can read back one lower than was set.
            return (int)(100*(1-chart.getZoomfactor()/4000f));
        }

        public final void setZoomFactor(int zoom) {
            // Only 0 through 99 are accepted; 100 would store a zoom of 0.
            if (0 <= zoom && zoom < 100) {
	            // Maps public zoom to the stored range: 0 stores 4000, 25 stores 3000, 99 stores
	            // 40.
	            chart.setZoomfactor((float)(1-zoom/100.)*4*1000f);
                // The 3D viewer may not exist yet; the zoom meter is refreshed only when it does.
                if(vpanel3d!=null)vpanel3d.getControlPanel().setZoomMeter();
            }
            else {
                throw new IllegalArgumentException("The zoom factor must be an integer between 0 and 99");
            }
        }

        //Scaling factors
        public final float getXScale()          {return chart.getX_scale();}
        public final void setXScale(float scale) {
           // scaleSpace takes all three axes at once, so the other two current scales are passed
           // back unchanged to alter only X.
           chart.scaleSpace(scale, chart.getY_scale(), chart.getZ_scale());
           // Keeps the control panel's X slider in step with a scale set through the API.
           if(vpanel3d != null) vpanel3d.getControlPanel().setXScale();
        }
        public final float getYScale()          {return chart.getY_scale();}
        public final void setYScale(float scale) {
           // Only Y changes; X and Z are re-read so they stay as they are.
           chart.scaleSpace(chart.getX_scale(), scale, chart.getZ_scale());
           if(vpanel3d != null) vpanel3d.getControlPanel().setYScale();
        }
        public final float getZScale()          {return chart.getZ_scale();}
        public final void setZScale(float scale) {
           // Only Z changes; X and Y are re-read so they stay as they are.
           chart.scaleSpace(chart.getX_scale(), chart.getY_scale(), scale);
           if(vpanel3d != null) vpanel3d.getControlPanel().setZScale();
        }
        //Bar width & thickness
        public final float getBarWidthToThicknessRatio() {return (float)chart.getThickRatio();}
        public final void setBarWidthToThicknessRatio(float d) {chart.setThickRatio(d);
           // Refreshes the thickness control only when the 3D viewer exists.
           if(vpanel3d != null) vpanel3d.getControlPanel().setThickScale();
        }
        //Scatter cube width
        public final int getScatterCubeWidth() {return chart.getScatterCubeWidth();}
        public final void setScatterCubeWidth(int val) {chart.setScatterCubeWidth(val);}

        public final boolean isWallFrameVisible() {return chart.getWallFrameState();}
        public final void setWallFrameVisible(boolean b) {chart.setWallFrame(b);}
        public final Color getWallColor() {return chart.getWallBackground().areaColor;}
        /**
         * Writes the colour straight into the wall background object rather than through a chart
         * setter.
         */
        public final void setWallColor(Color c) {chart.getWallBackground().areaColor=c;}

        //Color Spectrum
        public final ColorSpectrum getColorSpectrum() {return chart.getColorSpectrum();}
        public void setColorSpectrum(ColorSpectrum colorSpectrum) {
           chart.setColorSpectrum(colorSpectrum);
        }

        //Chart approximation when there are too many data
        public boolean is3DApproximationUsed() {return chart.is3DApproximationUsed;}
        public void set3DApproximationUsed(boolean state) {
           // The one-argument form always resets the threshold to 100 data points.
           set3DApproximationUsed(state, 100);
        }
        public void set3DApproximationUsed(boolean state, int nDataPoint) {
           // Both fields are assigned directly with no check, so the threshold takes any int.
           chart.is3DApproximationUsed = state;
           chart.approximationThreshold = nDataPoint;
        }
        public int getApproximationThreshold() {
           return chart.approximationThreshold;
        }

        public void useDefault3DDisplayView() {
            chart.setAdjust3DDisplayView(true);
        }

        //Draw 3D series value on category or value axes
        public boolean isDrawSeriesOnCategoryAxis(){
          return chart.isDrawSeriesOnCategoryAxis();
        }
        public void setDrawSeriesOnCategoryAxis(boolean b){
          chart.setDrawSeriesOnCategoryAxis(b);
        }
      }

  //Manages main title
  protected final class CMainTitle implements ITextString {
        public final String getValue() {return chart.getTitle();}
        public final void setValue(String value) {chart.setTitle(value);}

        public final Color getColor() {return chart.getMainTitleColor();}
        public final void setColor(Color c) {chart.setMainTitleColor(c);}

        public final Font getFont() {return chart.getMainTitleFont();}
        public final void setFont(Font f) {chart.setMainTitleFont(f);}

        public final int getAngle() {return chart.getMainTitleAngle();}
        public final void setAngle(int angle) {chart.setMainTitleAngle(angle);}

        public Position getPosition() {
            // Position is built fresh from the chart's title offsets, so changing the returned
            // object does not move the title; call setPosition instead.
            return new Position(chart.getTitleXOffset(), chart.getTitleYOffset());
        }
        public final void setPosition(Position pos) {
            chart.setTitleXOffset(pos.getX());
            chart.setTitleYOffset(pos.getY());
        }

        //Offset
        public final Dimension getOffset() {return new Dimension(0, 0);}
        public final void setOffset(Dimension offset) {
            throw new IllegalArgumentException("Offsets not supported for chart title.");
        }
  }

  //Manages "no data to plot" message
  protected class CNoDataToPlotMessage implements INoDataToPlotMessage {
        public final Color getColor() {return chart.getNoDataToPlotMessageColor();}
        public final void setColor(Color c) {chart.setNoDataToPlotMessageColor(c);}

        public final Font getFont() {return chart.getNoDataToPlotMessageFont();}
        public final void setFont(Font f) {chart.setNoDataToPlotMessageFont(f);}

        public final int getAngle() {return chart.getNoDataToPlotMessageAngle();}
        public final void setAngle(int angle) {chart.setNoDataToPlotMessageAngle(angle);}

        //Message
        public final String getMessage() {return chart.getNoDataToPlotMessage();}
        public final void setMessage(String msg) {chart.setNoDataToPlotMessage(msg);}

        public final boolean isVisible() {return chart.isNoDataToPlotMessageVisible();}
        public final void setVisible(boolean b) {chart.setNoDataToPlotMessageVisible(b);}
  }

  //Manages top data values
  protected class CDataTopLabel implements ILabel {
        public final Color getColor() {return chart.getTopValueColor();}
        public final void setColor(Color c) {chart.setTopValueColor(c);}

        public final Font getFont() {return chart.getTopValueFont();}
        /**
         * The chart sets font and angle together, so the current angle is passed back to change
         * only the font.
         */
        public final void setFont(Font f) {chart.setTopValueFont(f,chart.getTopValueAngle());}

        public final int getAngle() {return chart.getTopValueAngle();}
        /**
         * Likewise the current font is passed back so only the angle changes.
         */
        public final void setAngle(int angle) {chart.setTopValueFont(chart.getTopValueFont(), angle);}

        public final boolean isVisible() {return chart.getTopValueState();}
        public final void setVisible(boolean b) {chart.setTopValueState(b);}

        //Offset
        public final Dimension getOffset() {return chart.getTopValueOffset();}
        public final void setOffset(Dimension offset) {
            // Width is taken as the x offset and height as the y offset; a null Dimension throws.
            chart.setTopValueOffset(offset.width, offset.height);
            // Requests a repaint so the moved labels show.
            setrepaint(true);
        }

        /**************Error throwing methods ***************/
        // not supported for this one
        public IFormat getFormat() {
            // Data top labels have no format; both accessors always throw.
            throw new IllegalArgumentException("Format not supported for data top labels.");
        }
        public void setFormat(IFormat f) {
            throw new IllegalArgumentException("Format not supported for data top labels.");
        }
  }

  //Does the same as above but for a second data series
  protected class CDataTopLabel2 implements ILabel {
        public final Color getColor() {return chart.getTopValueColor2();}
        public final void setColor(Color c) {chart.setTopValueColor2(c);}

        public final Font getFont() {return chart.getTopValueFont2();}
        /**
         * Same pairing as the first series: the current second-series angle is kept while the font
         * changes.
         */
        public final void setFont(Font f) {chart.setTopValueFont2(f,chart.getTopValueAngle2());}

        public final int getAngle() {return chart.getTopValueAngle2();}
        /**
         * The current second-series font is kept while the angle changes.
         */
        public final void setAngle(int angle) {chart.setTopValueFont2(chart.getTopValueFont2(), angle);}

        public final boolean isVisible() {return chart.getTopValueState2();}
        public final void setVisible(boolean b) {chart.setTopValueState2(b);}

        //Offset
        public final Dimension getOffset() {return chart.getTopValueOffset2();}
        public final void setOffset(Dimension offset) {
            // Same offset handling as the first series, applied to the second.
            chart.setTopValueOffset2(offset.width, offset.height);
            setrepaint(true);
        }

        /**************Error throwing methods ***************/
        // not supported for this one
        public IFormat getFormat() {
            throw new IllegalArgumentException("Format not supported for data top labels.");
        }
        public void setFormat(IFormat f) {
            throw new IllegalArgumentException("Format not supported for data top labels.");
        }
  }

} //end of abstract class QbChartBasic
