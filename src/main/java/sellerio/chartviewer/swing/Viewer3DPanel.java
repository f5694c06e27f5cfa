/*
 * Hosts a chart view inside an inner border-layout panel: the chart component sits in the centre,
 * axis ruler panels sit on three sides for two-dimensional non-circular charts, and a navigation
 * control panel sits below for other charts. The constructor builds the view panel, the rulers and
 * the control panel in that order, and each chart change (setChart, setrepaint, a reload) rebuilds
 * the rulers and draw mode against the new chart. Charts are replaced by opening chart files,
 * loading parameterised sub-charts, or reloading data through ReloadChart, and the panel is
 * disabled while a reload runs. The control panel, view panel and zoom frame read and replace
 * fields such as chart, viewPanel and zoomHistVector directly.
 */
package sellerio.chartviewer.swing;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.net.URL;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.chart.DrillHistory;
import sellerio.chart.GraphicsTable;
import sellerio.chart.LoadChart;
import sellerio.chart.ReadDataFile;
import sellerio.chart.ReloadChart;
import sellerio.common.client.ServerMessage;
import sellerio.util.IHintBoxInfo;

public class Viewer3DPanel extends OurPanel 
{
	ControlPanel		controlPanel;
	public ViewPanel	viewPanel;
	public Chart		chart;
	public Chart		parentChart = null;
	public String 		filename = null;

	boolean loading = false;
	/**
	 * Ticker-label visibility of the first three axes, captured by saveText so restoreText can put
	 * it back after hideText.
	 */
	boolean [] oldTickerState = new boolean[3];
	boolean oldTopValueState;
	public boolean navexist = true;
	/**
	 * Records a hide request made through setNavControl, so setChart does not bring the control
	 * panel back when switching to a three-dimensional chart.
	 */
	boolean hidepanel = false;

	RulerPanel xRulerPanel;
	RulerPanel yRulerPanel;
	RulerPanel sRulerPanel;
	/**
	 * True only while at least one ruler panel is attached; repaintRulerPanels does nothing
	 * otherwise.
	 */
	boolean rulerExists;
	AxisRuler ruler;


	/**
	 * Holds the chart component, rulers and control panel; this panel itself holds only fullPanel
	 * in its centre.
	 */
	OurPanel fullPanel;

	IChartHolder chartHolder = null;

	IHintBoxInfo hintBoxInfo = null;	

	Dimension orgChartSize = null;
	public DrillHistory drillHistory = null;
	public Vector originalMetaData = null;
	/**
	 * Zoom history; ZoomFrame removes its newest entry when zooming is cancelled.
	 */
	Vector zoomHistVector = null;
	Vector linkhistory = new Vector();
	boolean isBack = false;

	public Viewer3DPanel (Chart chart)
	{
		this ( chart, null);
	}
	
	/**
	 * parentChart stays the first chart even after setChart, and its drill-down entries decide
	 * later whether setChart rebuilds the view panel.
	 */
	public Viewer3DPanel (Chart chart, IChartHolder chartHolder)
	{
		this.chart = chart;
		this.parentChart = chart ;
		orgChartSize = chart.getSize () ;
		this.chartHolder = chartHolder;

		drillHistory = null ;
		originalMetaData = null ;
		zoomHistVector = new Vector(10) ;
		setLayout( new BorderLayout() );
		viewPanel = new ViewPanel (this, chart);
		// The view panel must exist first because its isDrillDownDefined flag is read here;
		// metadata is captured once for drill-down charts.
		if( (parentChart.isDynamicDrillDown || viewPanel.isDrillDownDefined) && originalMetaData == null )
			originalMetaData = ReloadChart.getMetaDataInfo(parentChart) ;
		fullPanel = new OurPanel ();
		fullPanel.setLayout (new BorderLayout ());
		fullPanel.add ("Center", viewPanel.getChartComponent ());

		ruler = new AxisRuler ();
		// Runs after fullPanel and viewPanel exist, since setRuler adds panels to the one and
		// reads the other.
		setRuler ();
		
		if (!chart.is2DimChart ()) 
		{
			controlPanel = new ControlPanel (this, viewPanel);
			fullPanel.add ("South", controlPanel);
		} 
		else 
		{
			// Two-dimensional charts start with no control panel, so navexist is cleared to match.
			navexist = false;
		}
		add ("Center", fullPanel);
		setDrawMode ();
		// Captures the starting label states so restoreText has values even if hideText was never
		// called.
		saveText ();
	}

    public ControlPanel getControlPanel() {
        return controlPanel;
    }	

    public Chart getChart() {
        return chart;
    }

    public AxisRuler getRuler() {
        return ruler;
    }	

    final void setRuler () 
    {
        setRuler (ruler);
    }

    /**
     * Removes any ruler panels and rebuilds them from the ruler's flags; only 2D non-circular
     * charts get rulers, using axis 0 for the top, axis 1 for the left and axis 3 for the right
     * ruler, so rulerExists ends true if any was added.
     */
    public void setRuler (AxisRuler ruler)
	{
		this.ruler = ruler;

		if (xRulerPanel != null)
			fullPanel.remove (xRulerPanel);

		if (yRulerPanel != null)
			fullPanel.remove (yRulerPanel);

		if (sRulerPanel != null)
			fullPanel.remove (sRulerPanel);

		sRulerPanel = null;
		yRulerPanel = null;
		xRulerPanel = null;
		rulerExists = false;
		if (chart.is2DimChart () && !chart.isCircularChart ()) 
		{
			if (ruler.isVisibleXRuler ()) 
			{
				xRulerPanel = new RulerPanel (chart.axis[0], 
											  viewPanel.getChartComponent (),
											  viewPanel,
											  ruler.isVisibleXLabel (),
											  ruler.isVisibleYRuler(),
											  ruler.isVisibleSRuler() );
				fullPanel.add ("North", xRulerPanel);
				rulerExists = true;
			}
			if (ruler.isVisibleYRuler ()) 
			{
				yRulerPanel = new RulerPanel (chart.axis[1],
											  viewPanel.getChartComponent (),
											  viewPanel,
											  ruler.isVisibleYLabel () );
				fullPanel.add ("West", yRulerPanel);
				rulerExists = true;
			}
			if (ruler.isVisibleSRuler ()) 
			{
				sRulerPanel = new RulerPanel (chart.axis[3],
											  viewPanel.getChartComponent (),
											  viewPanel,
											  ruler.isVisibleSLabel ());
				fullPanel.add ("East", sRulerPanel);
				rulerExists = true;
			}
		}
		// Lays out the added or removed ruler panels.
		validate ();
	}

    public void setHintBoxInfo( IHintBoxInfo info )
	{
		hintBoxInfo = info ;
	}

	public IHintBoxInfo getHintBoxInfo()
	{
		return hintBoxInfo ;
	}

    /**
     * When the new chart differs from the old one in being two-dimensional, the control panel is
     * shown or hidden to match, unless the user hid it; e.g. going from a 3D to a 2D chart calls
     * setNavToggle(false), which removes a showing panel.
     */
    public void setChart (Chart chart) {
    	if (this.chart != null && this.chart.is2DimChart () != chart.is2DimChart ()) 
    	{    		
    		this.chart = chart;		
    		setNavToggle (!chart.is2DimChart () && !hidepanel);
    	} else 
    	{
    		this.chart = chart;
    	}
    	if (controlPanel != null)
    	{
    		controlPanel.updatePanel ();
    	}
    	this.setRuler ();
    	setDrawMode (); 
    	
    	if (parentChart.drillDownVector != null && parentChart.drillDownVector.size () > 0)
    	{
			// With drill-down entries, a changed scroll-bar option replaces the whole view panel
			// instead of repainting the existing one.
			if (chart.getScrollBarOption () != viewPanel.scrollBarOption)
	    		this.setViewPanel (chart) ;
	    	else 
	    		viewPanel.setrepaint (chart) ;
    	} else
    		viewPanel.setrepaint (chart) ;
    }

    /**
     * The control panel and chart holder keep their own view-panel references, so both are pointed
     * at the new instance before layout.
     */
    public void setViewPanel (Chart newChart) 
    {
    	fullPanel.remove(viewPanel.getChartComponent ()) ;
    	viewPanel.disposeObject () ;
    	viewPanel = null ;
    	viewPanel = new ViewPanel (this, newChart);
    	System.gc () ;
    	fullPanel.add ("Center", viewPanel.getChartComponent ()) ;
    	if (controlPanel != null) {
    		controlPanel.viewPanel = viewPanel ;
    	}
    	if (	chartHolder != null ) {
    		chartHolder.setViewPanel (viewPanel);
    	}
    	validate () ;
    }

    public void setrepaint (Chart chart)
    {
    	this.chart = chart;
    	this.setRuler ();
    	viewPanel.setrepaint (chart);
    	setDrawMode ();
    }

    private void saveText () 
    {
    	for (int i=0; i<3; i++) 
    	{
    		oldTickerState[i] = chart.getTickerLabelState (i);
    	}
    	oldTopValueState = chart.getTopValueState ();
    }
    
    private void restoreText () 
    {
    	for (int i=0; i<3; i++) 
    	{
    		chart.setTickerLabelState (i, oldTickerState[i]);
    		// Restoring always turns axis titles and annotations on, rather than returning them to
    		// saved values.
    		chart.axis[i].title.bshow = true ;
    	}
    	chart.setTopValueState (oldTopValueState);
    	chart.doDrawAnnotation = true ;
    }

    void hideText () 
    {
    	// Saves first, so the following restoreText returns the labels to their state before
    	// hiding.
    	saveText ();
    	for (int i=0; i<3; i++) 
    	{
    		chart.setTickerLabelState (i, false);    	
    		chart.axis[i].title.bshow = false ;
    	}
    	chart.setTopValueState (false);    	
    	chart.doDrawAnnotation = false ;
    }

    public final Object getValue () 
    {
    	return viewPanel.getValue ();
    }
    
    public final int getModifier () 
    {
    	return viewPanel.mouseModifier;
    }
    
    void stopAnimation() {
		viewPanel.animation = false;
		viewPanel.stop ();
		restoreText ();
		viewPanel.repaint ();
		if (controlPanel != null) 
		{
			controlPanel.setEnableNavControl (true);
		}
	}

	public void zooming (double value) {
		viewPanel.setZoom ((int)value);
		viewPanel.repaint ();
	}
	
	/**
	 * Acts only when the requested state differs from the current one, flipping hidepanel to
	 * remember the user's choice; e.g. enable false with navexist true sets hidepanel and removes
	 * the panel.
	 */
	public void setNavControl(boolean enable) {
		if (enable && ! navexist || ! enable && navexist) {
			hidepanel = !hidepanel;
			toggleNavControl ();
		}
	}
	
	/**
	 * Same test as setNavControl but leaves hidepanel alone, for changes driven by the chart type.
	 */
	private void setNavToggle(boolean enable) {
		if (enable && !navexist || !enable && navexist) {
			toggleNavControl ();
		}
	}
	
	void toggleNavControl()
	{
		// A 2D chart never gets a control panel added, though an existing one can still be
		// removed.
		if (chart.is2DimChart () && !navexist)
			return;
		if (navexist)
		{
			fullPanel.remove (controlPanel);
		}
		else
		{
			if (controlPanel == null) 
			{
				controlPanel = new ControlPanel (this, viewPanel);
			}
			addControlPanel ();
		}
		navexist = !navexist;
		validate ();
		viewPanel.repaint ();
	}
	
	/**
	 * Builds a fresh inner panel holding only the chart component and the control panel, then
	 * relays out this panel.
	 */
	public void addControlPanel() {
		remove (fullPanel);
		fullPanel = new OurPanel ();
		fullPanel.setLayout (new BorderLayout ());
		fullPanel.add ("Center", viewPanel.getChartComponent ());
		fullPanel.add ("South", controlPanel);
		add ("Center", fullPanel);
		validate();
	}

	public void setDrawMode () 
	{
		if (!chart.is2DChart && controlPanel != null) 
		{
			controlPanel.setDrawMode ();
		}
	}
	
	public void repaint() 
	{
		if (viewPanel == null) 
			return;
		Dimension d = getSize ();
		// The view panel is kept 10 pixels smaller in each direction, e.g. 400x300 gives 390x290.
		viewPanel.setSize (d.width-10, d.height-10);
		super.repaint ();
		viewPanel.repaint ();
	}

	public void paint (Graphics g) {
		super.paint(g);
	}

    public boolean do_openChart (Chart newchart) 
    {
    	setChart (newchart);
    	// Cleared because the chart was handed in rather than read from a file.
    	this.filename = null;
    	viewPanel.paint ();
    	return true;
    }

    /**
     * Returns true only when a chart file was loaded and shown; other paths, charts with
     * drill-down, and load failures return false and keep the current chart.
     */
    boolean do_openChart (String path, String target) 
    {
		if (	!path.endsWith (".cht") && 
				!path.endsWith (".tpl") && 
				!path.endsWith (".qch") &&
				!path.endsWith (".pac")	) 
		{
			// non-chart files are shown as hyperlinks
			try 
			{    
				Applet applet = sellerio.common.client.ServerMessage.getApplet ();
                // Relative paths are resolved against the applet page's base, so "sub/page.html"
                // opens next to that page in the given target frame.
                if ( !(path.startsWith("http:") || path.startsWith("https:/") ))
                {
                    URL dbase = applet.getDocumentBase();
                    URL re = new java.net.URL (dbase, path);	// set-up relative URL
                    applet.getAppletContext().showDocument( re,target ); 
                }
                else
				    applet.getAppletContext().showDocument( new java.net.URL (path), target ); 

			} 
			catch (Exception ex) 
			{
				System.out.println(ex.toString()); 
			}	
			return false;
        }
        else
        {
		    if (viewPanel.isDrillDownDefined)
			return false;
        }
        
        ReadDataFile readFile = new ReadDataFile ();
		Chart chart;
		try 
		{
			// The flag marks template files, which are loaded differently from plain charts.
			chart = (new LoadChart ()).load (viewPanel, readFile.getInputStream (path), 
											 path.endsWith (".tpl"), null, true);
		} 
		catch (Exception ex) 
		{
			System.out.println(ex.toString());
			return false;
		}	
		if (chart.drillDownVector != null && chart.drillDownVector.size () > 0)
			return false;
	  	setChart (chart);
	  	this.filename = path;
		viewPanel.paint ();
    	return true;
	}
	
	/**
	 * Returns what a caller needs to go back: the outer chart when params are given, otherwise the
	 * previous file name if non-empty, else the previous chart; returns null if loading fails.
	 */
	Object do_openChart (String path, Object [] params) 
	{
		LoadChart lr = null; 
      	Object object = null;
      	Chart cht = null;
      	// Read before setChart, so it names the chart being left.
      	String chartName = this.filename;
        try
        {
			if (params == null)
			{ 
				lr = new LoadChart ();
				lr.setSubFilesTable ( this.chart.getSubFilesTable() ) ;
				cht = lr.loadChartFromFile (viewPanel, path, null);
				if( lr.getDrillDownNode() != null)
			   		cht.currentNode = lr.getDrillDownNode();
			}
			else
			{
				chartName = chart.currentNode.getFileName() ;
		 		Vector vect = new Vector() ;
		 		// The parameter array is wrapped as the single element of the vector the loader
		 		// takes.
		 		vect.addElement(params);
				lr = new LoadChart ();
				lr.setSubFilesTable ( this.chart.getSubFilesTable());
				cht = lr.loadChartFromFile (this, path, vect);
				cht.currentNode = chart.currentNode.getChildAt(0) ;

				// here chart is the outer chart
				object = chart;		
			}
		
			if (object == null)
			{
				if (chartName != null && !chartName.equals("")) 
				{
					object = chartName;
				}
				else
				{
					// Here chart is still the previous chart, since setChart has not yet run.
					object = chart;
				}
			}

			setChart (cht);
			viewPanel.paint ();

		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		return object ;
		
    }

	/**
	 * Disables the panel during reload; on failure the old chart stays, the viewer's reload thread
	 * is told to stop, and the panel is re-enabled.
	 */
	public void do_Reload () 
	{
		loading = true;
		this.setEnabled (false);
		Chart newchart = null;
		// Keeps the table position and restores its size before the chart data is replaced.
		chart.gt.keepPosition = true;
		GraphicsTable.recoverTableSize (chart);
		if (chart.getTable () != null)
			chart.getTable ().clear ();
		try 
		{
			chart.usedColumns = null;
			newchart = ReloadChart.reloadData (chart, false);
		} 
		catch (Exception ex) 
		{
			System.out.println(ex.toString());
			Applet applet = sellerio.common.client.ServerMessage.getApplet ();
			if (applet instanceof Viewer) 
			{
				((Viewer) applet).rThread.pleaseStop ();
			}
			doneReload ();
			return;
		}	  	
		doneReload ();

		// Animation resumes afterwards only if it was running and not asked to stop.
		boolean doAnimation = !viewPanel.please_stop && viewPanel.animation;
		if (doAnimation)
			viewPanel.stop ();
			
		// detach the view panel's owner while it takes the new chart
		Viewer3DPanel prePanel = viewPanel.panel3d ;
		viewPanel.panel3d = null ;
		this.setrepaint (newchart);
		viewPanel.panel3d = prePanel ;
			
		if (doAnimation) {
			Graphics g = viewPanel.getGraphics ();
			viewPanel.update (g);
	  		viewPanel.start();
		} 
		else
		{
	  		viewPanel.paint ();
 		}
	}
	
	void doneReload() {
		loading = false;
		this.setEnabled (true);
	}
    /**
     * Passes the horizontal scroll offset to the top ruler and the vertical one to the side
     * rulers, e.g. scroll (40, 15) gives 40 and 15, 15.
     */
    void repaintRulerPanels(Dimension scroll)
    {
        if( rulerExists && chart.is2DimChart() )
        {
	        if (ruler.isVisibleXRuler ()) 
	        {
	            xRulerPanel.setScroll (scroll.width);
	            xRulerPanel.invalidate () ;
	            xRulerPanel.repaint () ;
	        }

	        if (ruler.isVisibleYRuler ()) 
	        {
	            yRulerPanel.setScroll (scroll.height);
	            yRulerPanel.invalidate () ;
	            yRulerPanel.repaint () ;
	        }

	        if (ruler.isVisibleSRuler ()) 
	        {
	            sRulerPanel.setScroll (scroll.height);
	            sRulerPanel.invalidate () ;
	            sRulerPanel.repaint () ;
	        }
        }
	     
    }

}
