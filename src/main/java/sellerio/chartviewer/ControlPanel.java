/*
 * Builds the AWT control strip of a 3D chart view and turns gestures on it into changes to the
 * chart of the Viewer3DPanel, followed by repaints of the ViewPanel. The constructor creates the
 * scale, light, step, navigation, zoom and speed controls on the west and the drawing-mode toggles
 * on the east, listens to all of them itself, and seeds each control from the chart.
 * actionPerformed dispatches on the event source; the drawing toggles pick a numeric 3D draw type,
 * and setDrawMode then sets every toggle again from that type. Navigation either steps spherical
 * view angles or translates the space, then re-aims the camera.
 */
package sellerio.chartviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import sellerio.awt.ArrowSlideBar;
import sellerio.awt.BorderPanel;
import sellerio.awt.ImageToggle;
import sellerio.awt.NavigatePanel;
import sellerio.awt.YASpeedMeter;
import sellerio.awt.ZoomMeter;
import sellerio.chart.Chart;
import sellerio.chart.chart3d.lib3d.HiddenSurface;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.common.client.ServerMessage;

/**
 * The tool Panel of the three-dimension chart viewer.
 * <br>The control Panel is a <tt>BorderPanel</tt> with bars, meters and buttons for 
 * navigation, zooming, scaling, lighting and drawing mode.
 */
public class ControlPanel extends BorderPanel implements ActionListener
{
    /**
     * Zoom position that setZoomMeter always restores, whatever the chart's current zoom is.
     */
    static final int INIT_ZOOM=20;
    /**
     * Angular step for rotation navigation, tied to slideBar by increment = 0.002 +
     * value*0.3121592653589793/1000, so bar value 0 gives 0.002 and bar value 1000 gives about
     * 0.3142.
     */
    double increment = 0.10471975511965977;
    /**
     * Translation step, tied to slideBar by movement = 5 + value*995/1000, so bar value 0 gives 5
     * and bar value 1000 gives 1000.
     */
    int movement=33;
	/**
	 * Chooses whether slideBar and the navigation arrows work on increment (rotation) or on
	 * movement (translation); navigatePanel events with ID 9 and ID 4 switch it.
	 */
	boolean rotateMode=true;	
	Panel buttonPanel,navzoomPanel;
	ImageToggle animateButton,frameButton,flatframeButton,gouraudButton, inLineSeriesButton;
	ArrowSlideBar xscale_bar,yscale_bar,zscale_bar,xlight_bar,ylight_bar,zlight_bar,thickness_bar;
	NavigatePanel navigatePanel;
	ZoomMeter zoomMeter;
    YASpeedMeter speedMeter;
	ArrowSlideBar slideBar;
	/**
	 * Read only in the constructor when hints are installed, so changing it afterwards does not
	 * add or remove hints that are already set.
	 */
	private boolean showToolTip = true;
	ViewPanel viewPanel;
	Viewer3DPanel v3DPanel;

	public ControlPanel(Viewer3DPanel vp3d,ViewPanel vp)
	{
		viewPanel=vp;
		v3DPanel =vp3d;
		setBackground(Color.lightGray);
		setGap(0);

		navzoomPanel=new Panel();
		navzoomPanel.setLayout(new FlowLayout());
	
		// The chart is read once here to seed the light bars and the in-line button.
		Chart chart=v3DPanel.getChart();
		//scale bar panel
		Panel p=new Panel();
		p.setLayout(new GridLayout(4,1));
		p.add(xscale_bar=new ArrowSlideBar(0.01,5.0,0.5,true));
		p.add(yscale_bar=new ArrowSlideBar(0.01,5.0,0.5,true));							
		p.add(zscale_bar=new ArrowSlideBar(0.01,5.0,0.5,true));
		p.add(thickness_bar=new ArrowSlideBar(0.333,3.0,0.1,true));
		xscale_bar.addActionListener(this);					
		yscale_bar.addActionListener(this);					
		zscale_bar.addActionListener(this);
		thickness_bar.addActionListener(this);
		// The bars are seeded only after all four exist, and each setter reads the chart again
		// through v3DPanel.
		setXScale();
		setZScale();
		setYScale();
		setThickScale();
		
		//slide bar
		navzoomPanel.add(slideBar=new ArrowSlideBar(0.0,1000.0,50.0,false)); 
		//light param panel
		navzoomPanel.add(xlight_bar=new ArrowSlideBar(-1000.0,1000.0,50.0,false));
		navzoomPanel.add(ylight_bar=new ArrowSlideBar(-1000.0,1000.0,50.0,false));
		navzoomPanel.add(zlight_bar=new ArrowSlideBar(-1000.0,1000.0,50.0,false));	   	
		
		slideBar.addActionListener(this);				
		xlight_bar.addActionListener(this);					
		ylight_bar.addActionListener(this);					
		zlight_bar.addActionListener(this);
	  	// The light bars start at the chart's current light position; moving any one of them later
	  	// sends all three values together.
	  	xlight_bar.setValue(chart.getlightpos_x());
		ylight_bar.setValue(chart.getlightpos_y());
		zlight_bar.setValue(chart.getlightpos_z());
	
		//navigate buttons panel
   		navzoomPanel.add(navigatePanel=new NavigatePanel(50,50));
		// navigatePanel reports which button was pressed through the event ID: 0 to 3 step the
		// view, while 4 and 9 switch between translation and rotation mode.
		navigatePanel.addActionListener(this);

		//zoomMeter
	   	navzoomPanel.add(zoomMeter=new ZoomMeter(80,40,0.0,100.0,INIT_ZOOM));
		zoomMeter.addActionListener(this);

		navzoomPanel.add(p);

   		navzoomPanel.add(speedMeter=new YASpeedMeter(0.0017453292519943296,0.3141592653589793));
		speedMeter.addActionListener(this);
		// Places the step bar at the inverse of the increment mapping; the initial increment
		// 0.10471975511965977 gives (0.10272/0.31216)*1000, about 329.
		slideBar.setValue(1000.0*(increment-0.002)/0.3121592653589793);

		// The zoom meter goes to INIT_ZOOM, while the speed meter takes the chart's animation
		// speed.
		setZoomMeter();
		setSpeedMeter();
		setLayout(new BorderLayout());
		add("West", navzoomPanel);

		frameButton=new ImageToggle(getImage("nav_frame"));	
		frameButton.addActionListener(this);
		animateButton=new ImageToggle(getImage("nav_animate"));
		animateButton.addActionListener(this);
		flatframeButton=new ImageToggle(getImage("nav_flatFrame"));
		flatframeButton.addActionListener(this);
		gouraudButton=new ImageToggle(getImage("nav_gouraud"));
		gouraudButton.addActionListener(this);
		inLineSeriesButton=new ImageToggle(getImage("nav_inLineSeries"));
		inLineSeriesButton.addActionListener(this);

		buttonPanel=new Panel();
		// The grid has five cells, but the gouraud button is not added here, so it appears only
		// after setGouraudButton(true).
		buttonPanel.setLayout(new GridLayout(1,5));
		buttonPanel.add(frameButton);
		buttonPanel.add(flatframeButton);
        // The in-line button is placed before the animate button, and only for charts that
        // isInLineSeriesEnabled accepts; it starts with the chart's current in-line setting.
        if(isInLineSeriesEnabled(chart))
        {
            buttonPanel.add(inLineSeriesButton);
            inLineSeriesButton.setState(chart.isDrawSeriesOnCategoryAxis());
        }
		buttonPanel.add(animateButton);

		add("East",buttonPanel);

		//tooltip
		Applet app = ServerMessage.getApplet();
		// Hints are installed only when ServerMessage has an applet and tooltips are enabled;
		// buttons that are not currently in a panel get hints too.
		if (app != null && isToolTipEnabled())
		{
			AppletContext ac = app.getAppletContext();
			xscale_bar.setHint(ac,"Scaling in X dimension");
			yscale_bar.setHint(ac,"Scaling in Y dimension");			
			zscale_bar.setHint(ac,"Scaling in Z dimension");	
			xlight_bar.setHint(ac,"Light X position");
			ylight_bar.setHint(ac,"Light Y position");			
			zlight_bar.setHint(ac,"Light Z position");
			thickness_bar.setHint(ac,"Thickness of shape");
			slideBar.setHint(ac,"Adjust step size of navigation");
			navigatePanel.setHint(ac,"Navigation - Press the center button to toggle between rotation and translation");
			zoomMeter.setHint(ac,"Zoom in / Zoom out");
			speedMeter.setHint(ac,"Speed of Animation");
			frameButton.setHint(ac,"Toggle between wireframe and solid mode");
			flatframeButton.setHint(ac,"Toggle on/off border drawing");
			inLineSeriesButton.setHint(ac,"Toggle on/off draw series in-line");
			gouraudButton.setHint(ac,"Toggle on/off Gouraud Shading");
			animateButton.setHint(ac,"Toggle on/off animation");
		}
		// Syncs the frame, border and gouraud toggles with the chart's current draw type.
		setDrawMode();
	}

	/**
	 * Loads a GIF from the classpath root at "/" + ServerMessage.imagesPath + name + ".gif"; on an
	 * IOException it prints the stack trace and returns null.
	 */
	private Image getImage(String imageName){
		InputStream in = getClass().getResourceAsStream("/"+ServerMessage.imagesPath+imageName+".gif");
		try {
		    return ImageIO.read(in);
		} catch ( IOException e ) {
		    e.printStackTrace();
		    return null;
		}
	}

	/**
	* Turn on or off showing of tool tip text
	*/
	public void setToolTipEnabled(boolean show)
	{
		showToolTip = show;
	}

	/**
	* Check whether tool tip text is shown
	*/
	public boolean isToolTipEnabled()
	{
		return showToolTip;
	}

	/**
	 * Chart types 0 and 1 need a data dimension above 1, and types 4, 5 and 11 need a dimension
	 * above 2; for example, type 4 with dimension 2 gives false, and every other type gives false.
	 */
	private boolean isInLineSeriesEnabled(Chart chart)
	{
		int ct = chart.getChartType();
		int dim = chart.getDataDimension();
		if((ct == 0 || ct == 1) && dim > 1)
		{
			return true;
		}
		else if((ct == 4 || ct == 5 || 
				 ct == 11) && dim > 2)
		{
			return true;
		}
		return false;
	}

	/**
	* Show or hide the series in-line button depending on the current chart
	*/
	void updatePanel()
	{
		// Records whether the button is currently a direct child of buttonPanel.
		boolean on = findComponent(buttonPanel, inLineSeriesButton);
		if(isInLineSeriesEnabled(v3DPanel.getChart()))
		{
			if(!on)
			{
				// AWT add appends at the end, so to keep the in-line button ahead of gouraud and
				// animate, those two are removed when present and re-added after it.
				boolean animateOn = getAnimateButton();
				if(animateOn)
					buttonPanel.remove(animateButton);
				boolean gouraudOn = getGouraudButton();
				if(gouraudOn) 
					buttonPanel.remove(gouraudButton);
				buttonPanel.add(inLineSeriesButton);
				if(gouraudOn) 
					buttonPanel.add(gouraudButton);
				if(animateOn)
					buttonPanel.add(animateButton);
			}
			// The state is refreshed even when the button was already shown, because the current
			// chart may differ.
			inLineSeriesButton.setState(v3DPanel.getChart().isDrawSeriesOnCategoryAxis());
		}
		else if(on)
			buttonPanel.remove(inLineSeriesButton);
		else
			return;
		// This point is skipped only when the button is neither wanted nor shown, which avoids a
		// needless relayout.
		buttonPanel.validate();
		buttonPanel.repaint();
	}

	/**
	* Display or hide the animate button on the control panel
	*/
	public void setAnimateButton(boolean on)
	{
		// Does nothing when the requested visibility already holds, so repeated calls never add
		// the button twice.
		if(on != getAnimateButton())
		{
			if(on)
				buttonPanel.add(animateButton);
			else
				buttonPanel.remove(animateButton);
			buttonPanel.validate();
			buttonPanel.repaint();
		}
	}

	/**
	* Check whether or not the animation button is displayed on the control panel
	* @return <code>true</code> if animate button is displayed
	*/
	public boolean getAnimateButton()
	{
		return findComponent(buttonPanel, animateButton);
	}

	/**
	* Display or hide the speed control meter
	*/
	public void setSpeedControl(boolean on)
	{
		// When shown again, the speed meter is appended at the end of navzoomPanel.
		if(on != getSpeedControl())
		{
			if(on) 
				navzoomPanel.add(speedMeter);
			else
				navzoomPanel.remove(speedMeter);
			navzoomPanel.validate();
			navzoomPanel.repaint();
		}
	}

	/**
	* Check whether or not the speed control meter is displayed on the control panel
	* @return <code>true</code> if speed control meter is displayed
	*/
	public boolean getSpeedControl()
	{
		return findComponent(navzoomPanel, speedMeter);
	}

	/**
	* Display or hide the gouraud toggle button on the control panel
	*/
	public void setGouraudButton(boolean on)
	{
		// Unlike the other setters, there is no check of current visibility here; animate is
		// removed and re-added so that it stays last.
		if(on)
		{
			boolean animateOn = getAnimateButton();
			if(animateOn)
				buttonPanel.remove(animateButton);
			buttonPanel.add(gouraudButton);
			if(animateOn)
				buttonPanel.add(animateButton);
		}
		else 
			buttonPanel.remove(gouraudButton);
		buttonPanel.validate();
		buttonPanel.repaint();
	}

	/**
	 * Compares by identity against direct children only, so a component inside a nested panel is
	 * not found.
	 */
	static boolean findComponent(Panel p, Component c)
	{
		Component list[] = p.getComponents();
		for(Component c2 : list)
			if(c2 == c)
				return true;
		return false;
	}

	/**
	* Check whether or not the gouraud toggle button is displayed on the control panel
	* @return <code>true</code> if gouraud toggle button is displayed
	*/
	public boolean getGouraudButton()
	{
		return findComponent(buttonPanel, gouraudButton);
	}

	/**
	* Set the display status of the buttons based on the drawing mode
	*/
	public void setDrawMode()
	{
  		// Frame is on only for type 0, border only for types 2 and 4, and gouraud only for types 3
  		// and 4; type 1 leaves all three off.
  		int dt=v3DPanel.getChart().get3DDrawType();		
		frameButton.setState((dt==0));
		flatframeButton.setState((dt==4)||(dt==2));
		gouraudButton.setState((dt==3)||(dt==4));
	}

	/**
	* Set the position of zoom meter
	*/
	public void setZoomMeter()
	{
  		zoomMeter.setValue(INIT_ZOOM);
  	}

	/**
	* Set the position of speed meter
	*/
 	public void setSpeedMeter()
	{
		speedMeter.setValue(v3DPanel.getChart().getAnimateSpeed());
	}

	/**
	* Set the position of x-scale bar
	*/
	public void setXScale()
	{
		xscale_bar.setValue(v3DPanel.getChart().getX_scale());
	}

	/**
	* Set the position of y-scale bar
	*/
	public void setYScale()
	{
		yscale_bar.setValue(v3DPanel.getChart().getY_scale());
	}

	/**
	* Set the position of z-scale bar
	*/
	public void setZScale()
	{
		zscale_bar.setValue(v3DPanel.getChart().getZ_scale());
	}

	/**
	* Set the position of thickness scale bar
	*/
	public void setThickScale()
	{
		thickness_bar.setValue(v3DPanel.getChart().thickRatio);
	}

	/**
	* Enable or disable the navigation control buttons and bars
	* @param state <code>true</code> will set navigation control active
	*/
	public void setEnableNavControl(boolean state)
	{
		// Affects the navigation, zoom, scale, light and drawing toggles but not slideBar,
		// speedMeter or animateButton; setAnimationButtonOn passes false here when animation
		// starts, so the animate toggle stays usable.
		navigatePanel.setEnabled(state);
		zoomMeter.setEnabled(state);			
		xscale_bar.setEnabled(state);
		yscale_bar.setEnabled(state);			
		zscale_bar.setEnabled(state);
		xlight_bar.setEnabled(state);
		ylight_bar.setEnabled(state);			
		zlight_bar.setEnabled(state);
		thickness_bar.setEnabled(state);

		frameButton.setEnabled(state);
		flatframeButton.setEnabled(state);
		inLineSeriesButton.setEnabled(state);
		gouraudButton.setEnabled(state);
		// Every call puts the zoom meter back at INIT_ZOOM.
		setZoomMeter();
	}

	/**
	 * Handle events from the control components
	 */
	public void actionPerformed(ActionEvent e)
	{
		Chart chart=v3DPanel.getChart();
		Object obj=e.getSource();	
		if(obj==slideBar)//slide bar
		{
			// Only the step for the active mode changes; for example, bar value 500 gives
			// increment 0.002+0.15608, about 0.158, in rotation mode, or movement 5+497.5,
			// truncated to 502, in translation mode.
			if(rotateMode)          
				increment=0.002+slideBar.getValue()*0.3121592653589793/1000.0;
		    else                
				movement=(int)(5+slideBar.getValue()*(1000-5)/1000.0);
		}		
		else if(obj==thickness_bar) 
		{
			// The off-screen image is rebuilt on every thickness event, but the chart is changed
			// and the hidden surface reset only for events with ID 0.
			viewPanel.redoOffScreenImage();				
			if(e.getID()==0)						
			{
				// For circular 3D charts, thickRatio is pinned to 1.0 and the bar value, scaled by
				// 5/3 so that its maximum of 3.0 becomes 5.0, is passed as the z scale in place of
				// zscale_bar.
				if(chart.isCircularChart() && !chart.is2DimChart())
				{
					chart.thickRatio=1.0;
					float thick = (float)(thickness_bar.getValue()/3.0*5.0);
					chart.scaleSpace((float)xscale_bar.getValue(),(float)yscale_bar.getValue(),thick);
				}
				else
					chart.thickRatio=thickness_bar.getValue();

				((HiddenSurface)chart.gethiddenSurface()).reset();
				viewPanel.repaint();
			}
		}
		else if(obj==xlight_bar||obj==ylight_bar||obj==zlight_bar)//light params
		{
			float[] pos={(float)xlight_bar.getValue(), (float)ylight_bar.getValue(),	(float)zlight_bar.getValue()};
            chart.setLightPos(pos);
			viewPanel.repaint();			
		}
		else if(obj==xscale_bar||obj==yscale_bar||obj==zscale_bar)//scale bar
		{
			// The space is rescaled on every scale event; only ID 0 also resets the hidden
			// surface, and other IDs just repaint.
			chart.scaleSpace((float)xscale_bar.getValue(),(float)yscale_bar.getValue(),(float)zscale_bar.getValue());	
			viewPanel.redoOffScreenImage();				
			if(e.getID()==0)						
			{
				((HiddenSurface)chart.gethiddenSurface()).reset();								
				viewPanel.repaint();
			}
			else {
				viewPanel.repaint();
			}
		}
		else if(obj==gouraudButton)//toggle the state of gouraud shading 
		{					
			// Each toggle handler treats the button's reported state as the one to leave and picks
			// a draw type from it and the other toggles; for example, gouraud false with border
			// true selects type 4, which setDrawMode shows as gouraud and border on.
			if (!gouraudButton.getState())
			{
				if(flatframeButton.getState())
					chart.set3DDrawType(4);
				else
					chart.set3DDrawType(3);
			}
			else
			{
				if(flatframeButton.getState())
					chart.set3DDrawType(2);
				else
					chart.set3DDrawType(1);
			}
			setDrawMode();
			viewPanel.repaint();
		}
		else if(obj==flatframeButton)//toggle the state of border drawing
		{			
			if (flatframeButton.getState())
			{
				if(gouraudButton.getState())
					chart.set3DDrawType(3);
				else
					chart.set3DDrawType(1);
			}
			else
			{
				if(gouraudButton.getState())				
					chart.set3DDrawType(4);
				else
					chart.set3DDrawType(2);
			}
			setDrawMode();
			viewPanel.repaint();
		}
		else if(obj==frameButton)//toggle the state of frame button
		{
			// A true frame state selects a solid type from the border and gouraud states; a false
			// state selects type 0, which setDrawMode shows as only the frame on.
			if (frameButton.getState())
			{
				if(flatframeButton.getState())
				{
					if(gouraudButton.getState())
					    chart.set3DDrawType(4);
					else
						chart.set3DDrawType(2);
				}
				else
				{
					if(gouraudButton.getState())
					    chart.set3DDrawType(3);
					else
						chart.set3DDrawType(1);
				}
			}
			else
				chart.set3DDrawType(0);
			setDrawMode();
			viewPanel.repaint();
		}
		else if(obj==inLineSeriesButton)//toggle the state of series in-line button
		{
			// Flips the chart's in-line setting based on the button state and writes the result
			// back to the button.
			boolean inLine = !inLineSeriesButton.getState();
			chart.setDrawSeriesOnCategoryAxis(inLine);
			inLineSeriesButton.setState(inLine);
			viewPanel.repaint();
		}
		else if(obj==animateButton)//toggle animation
			setAnimationButtonOn(!animateButton.getState());
		else if(obj==navigatePanel)
		{   
			// IDs 0 to 3 step the view; 4 enters translation mode and 9 enters rotation mode, and
			// each moves slideBar to the inverse of that mode's step mapping.
			int argument = e.getID();
		    if ((argument==0)||(argument==1)||(argument==2)||(argument==3))
				navigate(argument);			
		    else if (argument==4)
		    {
		    	rotateMode=false;
				// Uses integer arithmetic: movement 33 gives 1000*28/995 = 28.
				slideBar.setValue(1000*(movement-5)/(1000-5));
		    }
		    else if (argument==9)
		    {
		        slideBar.setValue(1000.0*(increment-0.002)/0.3121592653589793);
				rotateMode=true;	
		    }
		}
		else if(obj==zoomMeter)
			v3DPanel.zooming(zoomMeter.getValue());
		else if(obj==speedMeter)
			chart.setAnimateSpeed(speedMeter.getValue());
	}

	public void setAnimationButtonOn(boolean b)
	{
		if(b)
		{
			// Starting hides the text, sets viewPanel.animation, restarts viewPanel with stop then
			// start, and disables the navigation controls; stopping hands over to
			// v3DPanel.stopAnimation.
			v3DPanel.hideText();
			animateButton.setState(true);
			viewPanel.animation=true;
			viewPanel.stop();
			viewPanel.start();
			setEnableNavControl(false);
		}
		else
		{
			animateButton.setState(false);
			v3DPanel.stopAnimation();
		}
	}

	public void navigate(int argument)
	{
		 // Uses this panel's current mode and steps and then repaints; the four-argument overload
		 // does not repaint by itself.
		 navigate(rotateMode,argument,increment,movement);
		 viewPanel.repaint();
	}

	public void navigate(boolean rotMode, int bar_val, int argument)
	{
    	// Uses the same mappings as actionPerformed, but movement is computed in integer
    	// arithmetic: bar_val 500 gives 5+497500/1000 = 502. Only the step for the chosen mode is
    	// set, and the other stays 0.
    	double inc = 0;
  		int move = 0;		
		if (rotMode)          
  			inc = 0.002+bar_val*0.3121592653589793/1000.0;
	    else                
			move = 5+bar_val*(1000-5)/1000;
		navigate(rotMode, argument, inc, move);
	}

	public void navigate(boolean rotMode, int argument, double increment, int movement)
	{
		Chart chart=v3DPanel.getChart();
		Space space=(Space)chart.getSpace();

		// The camera sits on a sphere of radius spaceScale around the look-to point; theta and phi
		// are recovered from the negated view vector, with phi taken from the asin of its y part.
		float radius=space.spaceScale;
		double theta=Math.atan2(-space.viewVec.k,-space.viewVec.i);
		double phi=Math.asin(-space.viewVec.j);

		// 0 and 1 change the elevation, 2 and 3 the azimuth (or translate in rotation-off mode)
		switch (argument)
		{
			case 0:
			if(rotMode)	
			{
				phi-=increment;
				// Clamping just short of ±π/2 keeps cos(phi) nonzero, so the azimuth still affects
				// the position.
				if(phi<-Math.PI/2)  phi=-(Math.PI/2-0.0005);  
			}
			else chart.translateSpace(0,movement,0);
					break;
			case 1:
			if(rotMode)	
			{
				phi+=increment;
				if(phi>Math.PI/2) 	phi=Math.PI/2-0.0005;	
			}
			else chart.translateSpace(0,-movement,0);
					break;
			case 2:
				// The azimuth is never wrapped here; the next call recomputes it from the view
				// vector with atan2.
				if(rotMode) theta-=increment;
				else	chart.translateSpace(-movement,0,0);
					break;
			case 3:
				if(rotMode) theta+=increment;
				else 	chart.translateSpace(movement,0,0);
					break;
		}

    	// In translation mode the angles are unchanged, so the eye is placed again in the same
    	// direction from the look-to point, which may have moved.
    	double xc=radius*Math.cos(phi)*(Math.cos(theta));
		double yc=radius*Math.sin(phi);
		double zc=radius*Math.cos(phi)*Math.sin(theta);

		chart.setlookfrom_x((float)(xc+chart.getlookto_x()));
		chart.setlookfrom_y((float)(yc+chart.getlookto_y()));
		chart.setlookfrom_z((float)(zc+chart.getlookto_z()));

		// The space is re-aimed from the chart's stored look-from and look-to values only after
		// they have been updated.
		space.lookat(chart.getlookfrom_x(),chart.getlookfrom_y(),chart.getlookfrom_z(),
					       chart.getlookto_x(),chart.getlookto_y(),chart.getlookto_z() );
	}
}
