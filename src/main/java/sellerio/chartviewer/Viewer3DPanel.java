/*
 * Shows a chart inside a BorderLayout panel (`fullPanel`), built around a ViewPanel: the chart
 * component goes in the center, ruler panels go north, west and east for 2D non-circular charts,
 * and a ControlPanel goes south for other charts. New charts arrive through `setChart` or
 * `setrepaint`, which rebuild the rulers and the draw mode. `setViewPanel` swaps in a whole new
 * ViewPanel and passes it on to the control panel and the chart holder. The `do_openChart`
 * overloads load a chart from a file or hand non-chart files to the browser, and `do_Reload`
 * refetches the chart's data while the panel is disabled. `saveText`, `hideText` and `restoreText`
 * snapshot, hide and bring back the labels, axis titles, top value and annotations around
 * animation.
 */
package sellerio.chartviewer;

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

public class Viewer3DPanel extends OurPanel {
   ControlPanel controlPanel;
   public  ViewPanel viewPanel;
   public Chart chart;
   public Chart parentChart=null;
   public String filename = null;
   boolean loading = false;
   /**
    * Ticker label states for axes 0 to 2, captured by `saveText` and written back by
    * `restoreText`.
    */
   boolean oldTickerState[] = new boolean[3];
   boolean oldTopValueState;
   /**
    * True while `controlPanel` is inside `fullPanel`; `toggleNavControl` flips it.
    */
   public boolean navexist=true;
   /**
    * Flipped by `setNavControl`, so that a chart switch in `setChart` keeps the control panel
    * hidden when it was hidden on request.
    */
   boolean hidepanel = false;
   /**
    * Each ruler panel stays null unless `setRuler` created it; `repaintRulerPanels` relies on the
    * visibility flags matching these.
    */
   RulerPanel xRulerPanel, yRulerPanel, sRulerPanel;
   boolean rulerExists;
   AxisRuler ruler;
   OurPanel fullPanel;
   IChartHolder chartHolder = null;
   IHintBoxInfo hintBoxInfo = null;
   Dimension orgChartSize = null;
   public DrillHistory drillHistory = null;
   public Vector originalMetaData = null;
   /**
    * Zoom history; `ZoomFrame` removes its last entry when its dialog is cancelled.
    */
   Vector zoomHistVector = null;
   Vector linkhistory = new Vector();
   boolean isBack = false;

   public Viewer3DPanel( Chart chart ){
		this( chart, null );
	}

   public Viewer3DPanel( Chart chart, IChartHolder chartHolder ){
      this.chart=chart;
      // The first chart is kept here; its drill-down vector later decides whether `setChart`
      // rebuilds the ViewPanel or only repaints it.
      parentChart=chart;
      orgChartSize = chart.getSize();
      this.chartHolder = chartHolder;
      drillHistory = null;
      originalMetaData = null;
      zoomHistVector = new Vector(10);
        setLayout(new BorderLayout());		
        viewPanel = new ViewPanel(this, chart);

	// Metadata is captured once here, and only when the chart drills down dynamically or has
	// drill-down defined; the null test always passes at this point because the field was just
	// cleared.
	if (( parentChart.isDynamicDrillDown||viewPanel.isDrillDownDefined) && originalMetaData==null )
	originalMetaData = ReloadChart.getMetaDataInfo(parentChart);	

        fullPanel = new OurPanel();		
        fullPanel.setLayout(new BorderLayout());		
        
	fullPanel.add("Center", viewPanel.getChartComponent());		
	
	ruler = new AxisRuler(); 
        // Must run after `viewPanel` and `fullPanel` exist, because the ruler panels take the
        // chart component and are added to `fullPanel`.
        setRuler();		
	
	// A 2D chart gets no control panel, and `navexist` is set false so that `toggleNavControl`
	// will not add one later.
	if(!chart.is2DimChart()){
          controlPanel = new ControlPanel(this, viewPanel);
          fullPanel.add("South", controlPanel);
        } else
	navexist = false;		

	add("Center",fullPanel);		
        setDrawMode();			
	// Snapshot of the initial label state, which `restoreText` returns to after an animation
	// stops.
	saveText();			

    }

    	public ControlPanel getControlPanel(){
    		return controlPanel;    	
    	}
    	
    	public Chart getChart(){
    		return chart;    	
    	}
    	
    	public AxisRuler getRuler(){
    		return ruler;
    	}

	final void setRuler(){
		setRuler( ruler );
	}

	/**
	 * Old ruler panels are removed first, so repeated calls do not stack panels. Rulers use axis
	 * indexes 0, 1 and 3, and are built only for 2D non-circular charts; every other chart leaves
	 * all three null and `rulerExists` false.
	 */
	public void setRuler( AxisRuler ruler ){
		this.ruler = ruler;
		if( xRulerPanel != null ) fullPanel.remove( xRulerPanel );
		if( yRulerPanel != null ) fullPanel.remove( yRulerPanel );
		if( sRulerPanel != null ) fullPanel.remove( sRulerPanel );
		xRulerPanel = sRulerPanel = yRulerPanel = null;
		rulerExists = false;

		if( chart.is2DimChart() && ! chart.isCircularChart()){
			if( ruler.isVisibleXRuler()){
				xRulerPanel  = new RulerPanel( chart.axis[0], viewPanel.getChartComponent(), viewPanel, ruler.isVisibleXLabel(), ruler.isVisibleYRuler(), ruler.isVisibleSRuler());
				fullPanel.add( "North", xRulerPanel  );
				rulerExists = true;
			}
	  		if( ruler.isVisibleYRuler() ){
				yRulerPanel  = new RulerPanel( chart.axis[1], viewPanel.getChartComponent(), viewPanel, ruler.isVisibleYLabel());
				fullPanel.add( "West" , yRulerPanel  );
				rulerExists = true;
			}
	  		if( ruler.isVisibleSRuler() ){
				sRulerPanel  = new RulerPanel( chart.axis[3], viewPanel.getChartComponent(), viewPanel, ruler.isVisibleSLabel());
				fullPanel.add( "East", sRulerPanel  );
				rulerExists = true;
			}
		}
		validate();
	}
	
	public void setHintBoxInfo( IHintBoxInfo info ){
		this.hintBoxInfo = info;
	}
	
	public IHintBoxInfo getHintBoxInfo(){
		return hintBoxInfo;
	}
    
    /**
     * The chart is assigned before `setNavToggle` because `toggleNavControl` checks the current
     * chart. Example: switching from a 2D chart to a 3D one with `hidepanel` false calls
     * `setNavToggle(true)`; `navexist` is false, so the control panel is added.
     */
    public void setChart(Chart nchart){
	if(this.chart != null && this.chart.is2DimChart() != nchart.is2DimChart() ){
	this.chart = nchart;
		setNavToggle( ! nchart.is2DimChart() && ! hidepanel ); 	
	} else
	this.chart = nchart;		

	if(controlPanel != null)		
	controlPanel.updatePanel();		
                setRuler();		

   	setDrawMode();			
	// When the parent chart has drill-down entries and the new chart's scroll bar option differs,
	// the ViewPanel is rebuilt; otherwise the existing one is repainted.
	if(parentChart.drillDownVector !=null && parentChart.drillDownVector.size()>0 ){
		if(nchart.getScrollBarOption() != viewPanel.scrollBarOption)			
		setViewPanel(nchart);
		else
		viewPanel.setrepaint(nchart);
	} else
	viewPanel.setrepaint(nchart);
    }

      /**
       * The old component is removed and disposed before the new ViewPanel is created. The control
       * panel and chart holder are then pointed at the new panel, so that neither keeps using the
       * disposed one.
       */
      public void setViewPanel(Chart newChart) {
	fullPanel.remove(viewPanel.getChartComponent());
        viewPanel.disposeObject();
	viewPanel=null; 
	viewPanel = new ViewPanel(this, newChart);
	System.gc();
	fullPanel.add("Center", viewPanel.getChartComponent());        		        
	if(controlPanel!=null) controlPanel.viewPanel=viewPanel;
	if(chartHolder != null){
	    chartHolder.setViewPanel( viewPanel );
	}
	validate();
    }
            
    /**
     * Unlike `setChart`, this leaves the control panel's visibility and the ViewPanel instance
     * unchanged.
     */
    public void setrepaint(Chart chart){
              
                this.chart=chart;
		setRuler();		
                viewPanel.setrepaint(chart);
       		setDrawMode();			
   }               
    
    private void saveText()   {
	
        for(int i=0;i<3;i++)
            oldTickerState[i] = chart.getTickerLabelState(i);
	
        oldTopValueState = chart.getTopValueState();
	
    }
    
    /**
     * Axis titles are always shown again here, whatever their earlier state, because only ticker
     * states and the top value are saved.
     */
    private void restoreText()   {
        
	int i;
	
        for(i=0;i<3;i++){
            chart.setTickerLabelState(i, oldTickerState[i]);
            chart.axis[i].title.bshow=true;
	}
        chart.setTopValueState(oldTopValueState);
	chart.doDrawAnnotation=true;
    }
    
    void hideText(){
        int i;   
	
        // Saving first lets a later `restoreText` return to the state that held just before
        // hiding.
        saveText();
        
	for(i=0;i<3;i++){
            chart.setTickerLabelState(i, false);
            chart.axis[i].title.bshow=false;
	}
        chart.setTopValueState(false);
	chart.doDrawAnnotation=false;
    }

    public final Object getValue(){
       return viewPanel.getValue();
    }

    public final int getModifier(){
       return viewPanel.mouseModifier;
    }

    /**
     * The animation is stopped before the text is restored and repainted, and the navigation
     * controls are re-enabled last.
     */
    void stopAnimation(){
        viewPanel.animation=false;
        viewPanel.stop();
        restoreText();
        viewPanel.repaint();
        if(controlPanel!=null) controlPanel.setEnableNavControl(true);
    }

    public void zooming(double zoom){
        // The zoom is truncated to an int; for example 1.9 becomes 1.
        viewPanel.setZoom((int)zoom);
	viewPanel.repaint();
    }
    
    public void setNavControl(boolean visible){
         // Acts only when the requested visibility differs from the current one, and records the
         // request in `hidepanel`; `setNavToggle` below toggles without touching `hidepanel`.
         if((visible && !navexist) || (!visible && navexist)){
		hidepanel = !hidepanel;
		toggleNavControl();
	}
    }

    private void setNavToggle(boolean visible){
         if((visible && !navexist) || (!visible && navexist))
		toggleNavControl();
    }
    
    void toggleNavControl() {
      // A 2D chart with no control panel showing returns here, so a control panel is never added
      // for a 2D chart.
      if(chart.is2DimChart() && !navexist)
		return; 	
      if (navexist) {
	fullPanel.remove(controlPanel);
       } else {
	if(controlPanel==null)
        controlPanel = new ControlPanel(this, viewPanel);
	// Adding rebuilds `fullPanel` from scratch, while removing only takes the control panel out.
	addControlPanel();
       }
       navexist = !navexist;
       validate();
       viewPanel.repaint();
    }
    
    public void addControlPanel() {
      // The new `fullPanel` holds only the chart component and the control panel; ruler panels are
      // not added to it here.
      remove(fullPanel);
      fullPanel = new OurPanel();
      fullPanel.setLayout(new BorderLayout());
      fullPanel.add("Center", viewPanel.getChartComponent());
      fullPanel.add("South", controlPanel);
    
      add("Center",fullPanel);
      validate();
    }		    				

    public void setDrawMode(){
	if(!chart.is2DChart && controlPanel!=null)
	controlPanel.setDrawMode();
    }

    public void repaint(){
      // Returns early while `viewPanel` is null, so the sizing below never dereferences it.
      if(viewPanel==null)
	return;
      Dimension d = getSize();     
      // The ViewPanel is kept 10 pixels smaller on each side than this panel; for example 400x300
      // gives 390x290.
      viewPanel.setSize(d.width-10, d.height-10);
      super.repaint(); 
      viewPanel.repaint();
    }
    
    public void paint(Graphics g){
      super.paint(g);
    }

    public boolean do_openChart(Chart newchart){
        setChart(newchart);
	
	// Cleared because this chart did not come from a file.
	filename = null; 
	viewPanel.paint();
	return true;
    }
	

    boolean do_openChart(String filename,String target){
        ReadDataFile readdata;
	Chart cht;
        // anything that is not a chart file is shown as a document in the browser
        if(!filename.endsWith(".cht") && !filename.endsWith(".tpl") && !filename.endsWith(".qch") && !filename.endsWith(".pac")){
           try{
               Applet applet= ServerMessage.getApplet();
	       if(filename.startsWith("http:") || filename.startsWith("https:/"))
               applet.getAppletContext().showDocument (new URL(filename),target); 
	       else
	       applet.getAppletContext().showDocument (new URL(applet.getDocumentBase(),filename),target); 
           }catch(Exception e){
		System.out.println(e.toString());
		}
          return false;
	}

	// A chart is not opened from a file while drill-down is defined, nor when loading fails or the
	// loaded chart has its own drill-down entries.
	if(viewPanel.isDrillDownDefined)	
		return false;	

       readdata=new ReadDataFile();
	try{
		// The template flag passed to the loader is true only for ".tpl" names.
		cht=new LoadChart().load(viewPanel, readdata.getInputStream(filename), filename.endsWith(".tpl"), null, true );
	} catch(Exception e) {
	System.out.println(e.toString());
		return false;
	}
	if(cht.drillDownVector !=null && cht.drillDownVector.size()>0 )
		return false;		
	
	setChart(cht);
	this.filename = filename; 
	viewPanel.paint();
	return true;
    }

    /**
     * With no node, the chart is loaded from the file and takes the loader's drill-down node. With
     * a node, it is loaded with that node and becomes the first child of the current chart's node.
     * Returns the previous chart when a node was given or no filename was recorded, otherwise the
     * previous filename, and null if an exception happens before a result is set.
     */
    Object do_openChart( String filename, Object [] node ) {
      Object result = null;
      String chartName = this.filename;
      try{
	 Chart cht;
         if(node==null) {
		LoadChart lr = new LoadChart();
		lr.setSubFilesTable(chart.getSubFilesTable());
            	cht = lr.loadChartFromFile(viewPanel, filename,null);
	    	if(lr.getDrillDownNode()!=null)
	    	cht.currentNode=lr.getDrillDownNode();
	} else {
 		chartName = chart.currentNode.getFileName();
		Vector vect = new Vector();
	    	vect.addElement(node);
		LoadChart lr = new LoadChart();
		lr.setSubFilesTable(chart.getSubFilesTable());
		cht = lr.loadChartFromFile(this, filename,vect);        
		cht.currentNode = chart.currentNode.getChildAt(0);	
	    	result = chart;
      		}
	if(result == null)
	    	if(chartName==null || chartName.equals(""))
	    	result = chart;
	    	else 
	    	result = chartName;
       setChart(cht);
       viewPanel.paint();
      }
      catch(Exception e){
	e.printStackTrace();
	}
      return result;	    
    }
      
    public void do_Reload(){
	   loading=true;
	   // While `loading` is true the panel is disabled; `doneReload` undoes both on success and on
	   // failure.
	   setEnabled(false);
	   Chart newChart=null;
           boolean animationUndo; 
	   chart.gt.keepPosition =true;
	   GraphicsTable.recoverTableSize(chart);
           
	   if ( chart.getTable() != null ){
	      chart.getTable().clear();
	   }
		
	   try{		 	
	   // The used columns are cleared before the reload.
	   chart.usedColumns=null;
           newChart = ReloadChart.reloadData(chart, false);
	   }catch(Exception omg_error) {
	     System.out.println(omg_error.toString());
	     
	     // On failure, the applet's reload thread is asked to stop when the applet is a `Viewer`,
	     // and the panel is re-enabled.
	     Applet applet= ServerMessage.getApplet();	
	     if(applet instanceof Viewer)	
	     ((Viewer)applet).rThread.pleaseStop();	
	     doneReload();		
	     return;			
	  }
	   doneReload();
	   // A running animation that has not been asked to stop is paused around the chart swap and
	   // restarted afterwards.
	   animationUndo = !viewPanel.please_stop && viewPanel.animation;
	   if(animationUndo)
	   viewPanel.stop();    
	   // detach the owner panel while the reloaded chart is applied
	   Viewer3DPanel old = viewPanel.panel3d;		
	   viewPanel.panel3d=null;
	   setrepaint(newChart);
	   // The owner is restored right after the swap, so the ViewPanel refers to this panel again.
	   viewPanel.panel3d = old;
           if (animationUndo) {
              Graphics g = viewPanel.getGraphics();
              viewPanel.update(g);
              viewPanel.start();
           }
           else{
	     viewPanel.paint();
           }
    }
    
    void doneReload(){
       loading = false;
       setEnabled(true);
    }
    
    /**
     * The X ruler takes the horizontal scroll and the Y and S rulers take the vertical one; for
     * example a scroll of (40, 15) gives 40 to X and 15 to Y and S.
     */
    void repaintRulerPanels( Dimension scroll ) {
      if( ! rulerExists ) return;
      if( ! chart.is2DimChart() ) return;
      if( ruler.isVisibleXRuler() ){
         xRulerPanel.setScroll( scroll.width );
         xRulerPanel.invalidate();
         xRulerPanel.repaint();
       }
      if( ruler.isVisibleYRuler() ){
         yRulerPanel.setScroll( scroll.height );
         yRulerPanel.invalidate();
         yRulerPanel.repaint();
       }
      if( ruler.isVisibleSRuler() ){
         sRulerPanel.setScroll( scroll.height );
         sRulerPanel.invalidate();
         sRulerPanel.repaint();
       }
    }
}
