/*
 * Builds the control strip of a 3D chart viewer and routes every control into the chart and the
 * views. One tab holds the step-size, light-position, axis-scale and thickness sliders with the
 * navigation pad and zoom meter. The other tab holds the draw-mode, in-line-series and animation
 * toggles and the speed meter. Buttons and meters report through actionPerformed and sliders
 * through stateChanged. The shared fields rotateMode, increment and movement are set from slideBar
 * and the navigation pad's mode events, then read by navigate to turn or shift the camera.
 */
package sellerio.chartviewer.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sellerio.chart.Chart;
import sellerio.chart.chart3d.lib3d.HiddenSurface;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;

public class ControlPanel extends JPanel implements ActionListener, ChangeListener
{

      /**
       * Value the zoom meter is reset to at construction and on every setZoomMeter call, including
       * each setEnableNavControl call.
       */
      static final int INIT_ZOOM = 20;
      /**
       * Rotation step in radians, about 0.105 here; slideBar maps it over 0.002 to PI/10.
       */
      double increment = Math.PI / 30;
      /**
       * Translation step in space units; slideBar maps it over 5 to 1000.
       */
      int movement = 33;
      /**
       * rotateMode decides whether slideBar and the direction buttons act on increment (true) or
       * movement (false). showToolTip is read only inside the constructor.
       */
      boolean rotateMode = true, showToolTip = true;
      JTabbedPane tabbedPane;
      JPanel buttonPanel;
      JPanel navzoomPanel;
      JToggleButton animateButton, frameButton, borderButton, gouraudButton, inLineSeriesButton;
      JDSlider xscale_bar, yscale_bar, zscale_bar,thickness_bar;
      JSlider xlight_bar, ylight_bar, zlight_bar;
      NavigatePanel navigateButton;
      ZoomMeter zoomMeter;
      YASpeedMeter speedMeter;
      /**
       * One slider, 0 to 1000, shared by the rotation step and the translation step; its meaning
       * follows rotateMode.
       */
      JDSlider slideBar;
      ViewPanel viewPanel;
      Viewer3DPanel v3DPanel;

      public ControlPanel(Viewer3DPanel vp3d, ViewPanel vp)
      {
         viewPanel = vp;
         v3DPanel = vp3d;
         setBackground(Color.lightGray);
         setBorder(BorderFactory.createLoweredBevelBorder());
         navzoomPanel = new JPanel();
         navzoomPanel.setLayout(new FlowLayout());

         // The chart is read once here to seed every control with its current values.
         Chart chart = v3DPanel.getChart();
         
         JPanel scalePanel= new JPanel();
         scalePanel.setLayout(new GridLayout(1,4));
         Dimension dim = new Dimension(20,70);
         // 1 = vertical orientation
         scalePanel.add(xscale_bar = new JDSlider(1,0.01,5,1));
         xscale_bar.setPreferredSize(dim);
         scalePanel.add(yscale_bar = new JDSlider(1,0.01,5,1));
         yscale_bar.setPreferredSize(dim);
         scalePanel.add(zscale_bar = new JDSlider(1,0.01,5,1));
         zscale_bar.setPreferredSize(dim);
         // Thickness ratio ranges from 0.333 to 3, unlike the 0.01 to 5 axis scales.
         scalePanel.add(thickness_bar = new JDSlider(1,0.333,3,1));
         thickness_bar.setPreferredSize(dim);
         // Knobs are set from the chart before any change listener is attached, so these calls do
         // not write back into the chart.
         setXScale();
         setZScale();
         setYScale();
         setThickScale();
         
         navzoomPanel.add(slideBar = new JDSlider(1,0.0,1000.000,0.0));
         slideBar.setPreferredSize(dim);
         // Light sliders are integer based, from -2000 to 2000.
         navzoomPanel.add(xlight_bar = new JSlider(JSlider.VERTICAL,-2000,2000,0));
         xlight_bar.setPreferredSize(dim);
         navzoomPanel.add(ylight_bar = new JSlider(JSlider.VERTICAL,-2000,2000,0));
         ylight_bar.setPreferredSize(dim);
         navzoomPanel.add(zlight_bar = new JSlider(JSlider.VERTICAL,-2000,2000,0));
         zlight_bar.setPreferredSize(dim);
         
         // The chart's light position is cast to int, dropping any fraction; a value outside the
         // range is clamped by the slider's model.
         xlight_bar.setValue((int)chart.getlightpos_x());
         ylight_bar.setValue((int)chart.getlightpos_y());
         zlight_bar.setValue((int)chart.getlightpos_z());

         navzoomPanel.add(navigateButton = new NavigatePanel(50, 50));
         navigateButton.addActionListener(this);
         navzoomPanel.add(zoomMeter = new ZoomMeter(80, 40, 0, 100, INIT_ZOOM));
         zoomMeter.addActionListener(this);
         navzoomPanel.add(scalePanel);
         // Speed values run from PI/1800 to PI/10 radians.
         speedMeter = new YASpeedMeter(Math.PI / 1800, Math.PI / 10);
         speedMeter.addActionListener(this);
         setSpeedMeter();
         // Inverse of the rotation mapping in stateChanged: with increment PI/30, 1000 * (0.10472
         // - 0.002) / (0.31416 - 0.002) puts the knob at about 329.
         slideBar.setDValue(1000.000 * (increment - 0.002) / (Math.PI / 10 - 0.002));
         setZoomMeter();

         frameButton = new JToggleButton();
         addNewButton(frameButton, LanguageEncoder.getText("Toggle between wireframe and solid mode"), "nav_frame");
         animateButton = new JToggleButton();
         addNewButton(animateButton,LanguageEncoder.getText("Toggle on/off animation"), "nav_animate");
         borderButton = new JToggleButton();
         addNewButton(borderButton,LanguageEncoder.getText("Toggle on/off border drawing"), "nav_flatFrame");
         inLineSeriesButton = new JToggleButton();
         addNewButton(inLineSeriesButton,LanguageEncoder.getText("Toggle on/off draw series in-line"), "nav_inLineSeries");
         gouraudButton = new JToggleButton();
         addNewButton(gouraudButton,LanguageEncoder.getText("Toggle on/off gouraud shading"), "nav_gouraud");
         
         // One row of up to five cells. The gouraud button is built but not added here;
         // setGouraudButton places it.
         buttonPanel=new JPanel();
         buttonPanel.setLayout(new GridLayout(1,5));
         buttonPanel.add(frameButton);
         buttonPanel.add(borderButton); 

         // The in-line button is shown only for chart types that can draw series in-line, with its
         // state taken from the chart.
         if(isInLineSeriesEnabled(chart)){
            buttonPanel.add(inLineSeriesButton);
            inLineSeriesButton.setSelected(chart.isDrawSeriesOnCategoryAxis());            
         }

         buttonPanel.add(animateButton);
         buttonPanel.add(speedMeter);

         // Tabs sit on the left edge, labelled A for navigation and B for the toggles.
         tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
         tabbedPane.add("A", navzoomPanel);
         tabbedPane.add("B", buttonPanel);
         setLayout(new BorderLayout());
         add("Center", tabbedPane);

         if(this.isToolTipEnabled()){
            xscale_bar.setToolTipText("Scaling in X dimension");
            yscale_bar.setToolTipText("Scaling in Y dimension");
            zscale_bar.setToolTipText("Scaling in Z dimension");
            xlight_bar.setToolTipText("Light X position");
            ylight_bar.setToolTipText("Light Y position");
            zlight_bar.setToolTipText("Light Z position");
            thickness_bar.setToolTipText("Thickness of shape");
            slideBar.setToolTipText("Adjust step size of navigation");
            navigateButton.setToolTipText("Navigation - Press the center button to toggle between rotation and translation");
            zoomMeter.setToolTipText("Zoom in / Zoom out");
            speedMeter.setToolTipText("Speed of Animation");
            frameButton.setToolTipText("Toggle between wireframe and solid mode");
            borderButton.setToolTipText("Toggle on/off border drawing");
            inLineSeriesButton.setToolTipText("Toggle on/off draw series in-line");
            gouraudButton.setToolTipText("Toggle on/off Gouraud Shading");
            animateButton.setToolTipText("Toggle on/off animation");

         }
        
         // Change listeners go on last so the initial setValue and setDValue calls above do not
         // reach stateChanged.
         slideBar.addChangeListener(this);
         xlight_bar.addChangeListener(this);
         ylight_bar.addChangeListener(this);
         zlight_bar.addChangeListener(this);
         xscale_bar.addChangeListener(this);
         yscale_bar.addChangeListener(this);
         zscale_bar.addChangeListener(this);
         thickness_bar.addChangeListener(this);
         // Syncs the frame, border and gouraud toggles with the chart's current draw type.
         setDrawMode();
      }
      
      public void setToolTipEnabled(boolean show){
         showToolTip=show;
      }
      
      public boolean isToolTipEnabled(){
         return showToolTip;
      }

      private boolean isInLineSeriesEnabled(Chart chart)
      {
         // Example: type 4 with two data dimensions gives false; type 0 with two gives true.
         int i = chart.getChartType();
         int dataDim = chart.getDataDimension();
         // chart types 0 and 1 need more than one data dimension, types 4, 5 and 11 more than two
         return ((i == 0 ||
               i == 1) && (dataDim > 1)
               || (i == 4 ||
               i == 5 ||
               i == 11) && (dataDim > 2));
      }

      /**
       * Brings the in-line button in line with the chart, which may now have another type or
       * dimension. When the button is added, any shown gouraud and animate buttons are first
       * removed and then re-appended, so the in-line button comes before them.
       */
      void updatePanel()
      {
         boolean ex = findComponent(buttonPanel, inLineSeriesButton);
         if (isInLineSeriesEnabled(v3DPanel.getChart())) {
            if (!ex) {
               boolean animateShown = getAnimateButton();
               if (animateShown)
                  buttonPanel.remove(animateButton);
               boolean gouraudShown = getGouraudButton();
               if (gouraudShown)
                  buttonPanel.remove(gouraudButton);
               
               buttonPanel.add(inLineSeriesButton);
               if(gouraudShown) buttonPanel.add(gouraudButton); 
               if(animateShown) buttonPanel.add(animateButton);                    
            }
            // The selection is refreshed even when the button was already present.
            inLineSeriesButton.setSelected(v3DPanel.getChart().isDrawSeriesOnCategoryAxis());
         }
         else{
            // Nothing to remove, so the panel is not revalidated.
            if (!ex) return; 
            buttonPanel.remove(inLineSeriesButton);
         }
         buttonPanel.validate();
         buttonPanel.repaint();
      }

     private void addNewButton(JToggleButton newBtn,String tip,String img){
          // Icon path is the images path plus the name and ".gif".
          img=ServerMessage.imagesPath + img + ".gif";
          try
          {
         setIcon(newBtn,img);
          } catch (Exception e)
                   { System.out.println("error loading image icon [" + img + "], error [" + e.getMessage() +"]"); }

           // A failed icon load is only logged; the button still gets its tip, zero margins and
           // listener, so it works without an image.
           newBtn.setToolTipText(tip);
           newBtn.setMargin(new Insets(0, 0, 0, 0));
           newBtn.addActionListener(this);
     }
     
     void setIcon(AbstractButton b, String img) throws MalformedURLException
     {
         b.setIcon(IOUtil.getImageIcon(img));
     }
           

      public void setAnimateButton(boolean show)
      {
         // Acts only when visibility changes, so the button is never added twice and the layout is
         // not redone needlessly. Adding re-appends the button at the end of the row.
         if (show != getAnimateButton()) {
            if (show)
               buttonPanel.add(animateButton);
            else
               buttonPanel.remove(animateButton);
            buttonPanel.validate();
            buttonPanel.repaint();
         }
      }

      public boolean getAnimateButton()
      {
         return findComponent(buttonPanel, animateButton);
      }

      public void setAnimationButtonOn(boolean on)
      {
         // Starting hides text, raises the view's animation flag, restarts the view with stop then
         // start, and disables the navigation and draw controls. Stopping is left to the 3D panel.
         if (on) {
            v3DPanel.hideText();
            viewPanel.animation = true;
            viewPanel.stop();
            viewPanel.start();
            setEnableNavControl(false);
         }
         else {
            v3DPanel.stopAnimation();
         }
      }

      public void setSpeedControl(boolean show)
      {
         if (show != getSpeedControl()) {
            // Swing allows one parent per component, so adding the meter here takes it out of the
            // toggle tab. getSpeedControl checks only this panel.
            if (show)
               navzoomPanel.add(speedMeter);
            else
               navzoomPanel.remove(speedMeter);
            navzoomPanel.validate();
            navzoomPanel.repaint();
         }
      }

      public boolean getSpeedControl()
      {
         return findComponent(navzoomPanel, speedMeter);
      }

      public void setGouraudButton(boolean show)
      {
         // No visibility check: adding a gouraud button already present moves it to the end. A
         // shown animate button is taken out first so the gouraud button lands ahead of it.
         if (show) {
            boolean b = getAnimateButton();
            if (b)
               buttonPanel.remove(animateButton);
            buttonPanel.add(gouraudButton);
            if (b)
               buttonPanel.add(animateButton);                 
         }
         else
            buttonPanel.remove(gouraudButton);
         buttonPanel.validate();
         buttonPanel.repaint();
      }

      /**
       * Compares by identity and looks only at direct children, not nested containers.
       */
      static boolean findComponent(Container container, Component comp)
      {
         Component[] comps = container.getComponents();
         for (int i = 0; i < comps.length; i++){
            if (comps[i] == comp) return true;
         }
         return false;
      }
      public boolean getGouraudButton()
      {
         return findComponent(buttonPanel, gouraudButton);
      }

      public void setDrawMode()
      {
         // draw types: 0 frame, 1 flat, 2 flat with border, 3 smooth, 4 smooth with border
         int tp = v3DPanel.getChart().get3DDrawType();
         // Frame is on only for type 0, border for types 2 and 4, gouraud for types 3 and 4; type
         // 1 leaves all three off.
         frameButton.setSelected(tp == 0);
         borderButton.setSelected(tp == 4 || tp == 2);
         gouraudButton.setSelected(tp == 3 || tp == 4);
      }

      public void setZoomMeter()
      {
         // Resets to the fixed starting zoom rather than reading any zoom from the chart.
         zoomMeter.setValue(INIT_ZOOM);
      }

      public void setSpeedMeter()
      {
         speedMeter.setValue(v3DPanel.getChart().getAnimateSpeed());
      }
      public void setXScale(){
         xscale_bar.setDValue(v3DPanel.getChart().getX_scale());
      }
      public void setYScale(){
         yscale_bar.setDValue(v3DPanel.getChart().getY_scale());
      }
      public void setZScale(){
         zscale_bar.setDValue(v3DPanel.getChart().getZ_scale());
      }
      public void setThickScale(){
         thickness_bar.setDValue(v3DPanel.getChart().thickRatio);
      }
      /**
       * Covers the navigation, light, scale and draw controls. The animate button, speed meter and
       * slideBar keep their state, so animation can still be stopped and tuned.
       */
      public void setEnableNavControl(boolean state){
         navigateButton.setEnabled(state);
         zoomMeter.setEnabled(state);
         xscale_bar.setEnabled(state);
         yscale_bar.setEnabled(state);
         zscale_bar.setEnabled(state);
         xlight_bar.setEnabled(state);
         ylight_bar.setEnabled(state);
         zlight_bar.setEnabled(state);
         thickness_bar.setEnabled(state);
         frameButton.setEnabled(state);
         borderButton.setEnabled(state);
         inLineSeriesButton.setEnabled(state);
         gouraudButton.setEnabled(state);
     
         setZoomMeter();
      }

      public void actionPerformed(ActionEvent e)
      {
         // Dispatch is by source identity; the navigation pad puts its command in the event ID.
         Chart chart = v3DPanel.getChart();
         Object target = e.getSource();
         if (target == navigateButton) {
            int argument = e.getID();
            // IDs 0 to 3 move or turn, 4 selects translation, 9 selects rotation; any other ID
            // does nothing.
            switch (argument) {
               // direction buttons
               case 0:
               case 1:
               case 2:
               case 3:
                  navigate(argument);
                  break;
               // switch to translation mode
               case 4:
                  rotateMode = false;
                  slideBar.removeChangeListener(this);
                  // Integer arithmetic: movement 33 gives 28000 / 995 = 28. Read back, that would
                  // be 5 + 28 * 995 / 1000 = 32.86, or 32, so the listener is detached to keep
                  // movement at 33.
                  slideBar.setDValue(1000 * (movement - 5) / 995);
                  slideBar.addChangeListener(this);
                  break;
               // switch to rotation mode
               case 9:
                  // The knob is restored from the current rotation step before rotation mode is
                  // set. The slider is not listened to meanwhile, so the change is not read back
                  // as a step.
                  slideBar.removeChangeListener(this);
                  slideBar.setDValue(1000.000 * (increment - 0.002) / (Math.PI / 10 - 0.002));
                  slideBar.addChangeListener(this);
                  rotateMode = true;
                  break;
            }
         }
         else if (target == zoomMeter)
            v3DPanel.zooming(zoomMeter.getValue());
         else if (target == speedMeter)
            chart.setAnimateSpeed(speedMeter.getValue());
         else if (target == gouraudButton) {
            // Gouraud plus border gives type 4, gouraud alone 3, border alone 2, neither 1.
            // Picking a shading leaves wireframe, and setDrawMode then clears the frame toggle.
            if (gouraudButton.isSelected()) {
               if (borderButton.isSelected())
                  chart.set3DDrawType(4);
               else
                  chart.set3DDrawType(3);
            }
            else if (borderButton.isSelected())
               chart.set3DDrawType(2);
            else
               chart.set3DDrawType(1);
            // Re-syncs all three toggles, since the new type can change more than the clicked one.
            setDrawMode();
            viewPanel.repaint();
         }
         else if (target == borderButton) {
            // Same table as the gouraud case, seen from the border toggle.
            if (!borderButton.isSelected()) {
               if (gouraudButton.isSelected())
                  chart.set3DDrawType(3);
               else
                  chart.set3DDrawType(1);
            }
            else if (gouraudButton.isSelected())
               chart.set3DDrawType(4);
            else
               chart.set3DDrawType(2);
            setDrawMode();
            viewPanel.repaint();
         }
          else if (target == frameButton) {
            // Frame on forces type 0; frame off rebuilds the type from the border and gouraud
            // toggles.
            if (frameButton.isSelected())
               chart.set3DDrawType(0);
            else if (borderButton.isSelected()) {
               if (gouraudButton.isSelected())
                  chart.set3DDrawType(4);
               else
                  chart.set3DDrawType(2);
            }
            else if (gouraudButton.isSelected())
               chart.set3DDrawType(3);
            else
               chart.set3DDrawType(1);
            setDrawMode();
            viewPanel.repaint();
         }
         else if (target == inLineSeriesButton) {
            // Flips in-line drawing; the chart owns the flag and the button only mirrors it.
            chart.setDrawSeriesOnCategoryAxis(inLineSeriesButton.isSelected());           
            viewPanel.repaint();
         }
         else if (target == animateButton)
            setAnimationButtonOn(animateButton.isSelected());
      }

      public void stateChanged(ChangeEvent e){
         Chart chart = v3DPanel.getChart();
         Object target = e.getSource();
	 if (target == slideBar) {
	    // Knob 0 to 1000 maps to increment 0.002 to PI/10, or to movement 5 to 1000 cut to int.
	    // For example, 500 gives about 0.158 rad, or 5 + 497.5 = 502.
	    if (rotateMode)
	       increment = 0.002 + slideBar.getDValue() * 
                   (Math.PI / 10 - 0.002) / 1000;
	    else movement =(int) (5 + slideBar.getDValue() * 
                   (1000 - 5) / 1000);
	 }
        else if(target == thickness_bar){
            // Thickness and scale changes reset hidden-surface data when present and rebuild the
            // off-screen image before repainting; light changes only repaint.
            chart.thickRatio = (float)thickness_bar.getDValue();
            if(chart.gethiddenSurface()!=null)
               ((HiddenSurface) chart.gethiddenSurface()).reset();
            viewPanel.redoOffScreenImage();
            viewPanel.repaint();
         }      
        else if(target == xlight_bar || target == ylight_bar || target == zlight_bar){
           // All three sliders are read, so moving one resends the full light position.
           float[] f = new float[3]; 
           f[0] = xlight_bar.getValue();
           f[1] = ylight_bar.getValue();
           f[2] = zlight_bar.getValue();
	   chart.setLightPos(f);  
           viewPanel.repaint();         
         }      
        else if(target == xscale_bar || target == yscale_bar || target == zscale_bar){
           chart.scaleSpace((float)xscale_bar.getDValue(),(float)yscale_bar.getDValue(),(float)zscale_bar.getDValue());
           if(chart.gethiddenSurface()!=null)
               ((HiddenSurface) chart.gethiddenSurface()).reset();
            viewPanel.redoOffScreenImage();
            viewPanel.repaint();
         }      
      }

      public void navigate(int dir){
          // Uses the panel's own mode and steps, then repaints the view.
          navigate(rotateMode, dir, increment, movement);
          viewPanel.repaint();
      }

      public void navigate(boolean rotateMode, int slidepos,int dir){
          // Converts a raw knob position into a step. slidepos 500 gives inc about 0.158 or, in
          // integer arithmetic, mov 5 + 497500 / 1000 = 502; slidepos 0 gives 0.002 or 5.
          double inc=0.0;
          int mov=0;
          if(rotateMode)
             inc = 0.002 + slidepos * (Math.PI / 10 - 0.002) / 1000;
          else
             mov = 5 + slidepos * (1000 - 5) / 1000;
          navigate(rotateMode, dir, inc, mov);
      }
      
      /**
       * Gets the current azimuth alpha in the x-z plane and the elevation theta from the view
       * vector, adjusts one of them or shifts the space, then places the eye on a sphere of radius
       * spaceScale around the look-to point.
       */
      public void navigate(boolean rotateMode, int dir,double  increment, int movement){
          Chart chart = v3DPanel.getChart();
          Space space= (Space) chart.getSpace();

          float scale = space.spaceScale;

          double alpha = Math.atan2(-space.viewVec.k, -space.viewVec.i);
          double theta = Math.asin(-space.viewVec.j);
          double t,t2;
          switch (dir) {
             // up
             case 0:
                if (rotateMode) {
                   theta -= increment;
                   // Elevation is clamped just inside plus or minus PI/2. This keeps cos(theta)
                   // nonzero so the azimuth can still be recovered from the view vector next time.
                   if (theta < -Math.PI / 2)
                      theta = -Math.PI / 2 + 0.0005;
                }else
                   chart.translateSpace(0,movement,0);
                break;
             // down
             case 1:
                if (rotateMode) {
                   theta += increment;
                   if (theta > Math.PI / 2)
                      theta = Math.PI / 2 - 0.0005;
                }else
                   chart.translateSpace(0,-movement,0);
                break;
             // left
             case 2:
                if (rotateMode) alpha -= increment;
                else chart.translateSpace(-movement,0,0);
                break;
             // right
             case 3:
                if (rotateMode)
                   alpha += increment;
                else
                    chart.translateSpace(movement,0,0);
                break;
          }
          // Example: theta 0 and alpha 0 put the eye at the look-to point plus (scale, 0, 0).
          t= Math.cos(theta) * scale;
          t2= Math.sin(theta) * scale;
          chart.setlookfrom_x((float)(t* Math.cos(alpha)+chart.getlookto_x()));
          chart.setlookfrom_y((float) (t2+chart.getlookto_y()));
          chart.setlookfrom_z((float)(t* Math.sin(alpha)+chart.getlookto_z()));
          // Applies the new eye and target to the space so the next repaint uses them.
          space.lookat(chart.getlookfrom_x(), chart.getlookfrom_y(), chart.getlookfrom_z(),
                                      chart.getlookto_x(), chart.getlookto_y(), chart.getlookto_z());
      }
   }
