/*
 * Shows one chart in a scrollable, double-buffered panel and turns mouse and key input into chart
 * actions: data and link hints, dragging legends, tables and the plot, resizing, time-range zoom,
 * hyperlinks, drill-down, a popup menu and 3D rotation. update draws the chart into
 * offScreenImage. Interactive feedback copies that image into offScreenImage2 with initBackImage,
 * draws on the copy and blits it, so the next repaint removes the overlay. mousePressed sorts a
 * gesture by modifier mask and click count into flags. mouseDragged draws feedback, and
 * mouseReleased commits it. Zoom, link and drill history live on the shared Viewer3DPanel.
 */
package sellerio.chartviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.StringTokenizer;
import java.util.Vector;

import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.DataLine;
import sellerio.chart.DrillDownNode;
import sellerio.chart.DrillHistory;
import sellerio.chart.FaceData;
import sellerio.chart.GraphicsTable;
import sellerio.chart.HintInterface;
import sellerio.chart.IOUtil2;
import sellerio.chart.Legend;
import sellerio.chart.LoadChart;
import sellerio.chart.MultiDimData;
import sellerio.chart.PreprocInfo;
import sellerio.chart.ReadDataFile;
import sellerio.chart.ReloadChart;
import sellerio.chart.Ticker;
import sellerio.chart.ValueTable;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.swing.CScrollPane;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.HyperLink;
import sellerio.util.PickData;
import sellerio.util.internal.DateTime;
import sellerio.util.internal.IOUtil;

/**
 * Runnable drives the 3D rotation thread started by start(). HintInterface lets other code put
 * text on the applet status bar through displayHint(String). The KeyListener is registered on the
 * first paint, not in the constructor.
 */
public class ViewPanel extends PanelAction implements Runnable, HintInterface, KeyListener
{
    // main Chart object
	public Chart chart;
    // offscreen images
    public Image offScreenImage, offScreenImage2;
    /**
     * Graphics of the two offscreen images: backbuffer draws the finished chart, and backbuffer2
     * draws the copy that hints, tooltips and drag frames are painted on.
     */
    Graphics backbuffer, backbuffer2;
    /**
     * Defaults used until setSize runs; setSize rewrites them and getPreferredSize and
     * getMinimumSize read them back.
     */
    public int prefWidth = 400, prefHeight = 300;
    /**
     * Panel size seen at the last update; it is the offscreen image size and the divisor that
     * turns pixel drag distances into chart proportions.
     */
    public int width, height;
    // the chart used in reloading data
    public Chart firstChart;
    
    // the name when no name is specified as file name
    static final String NONAME = "EspressChartV1.3.abc.xyz.noname";
     
    /**
     * Ends the loop in run(); start() clears it and stop() sets it.
     */
    boolean please_stop;
    // flag indicating whether repaint is necessary
    boolean repaintflag = true;
    
    // thread which displays animation
    Thread animator = null;
    // indicate whether chart is being animated
    boolean animation = false;
    // thread which processes mouse moved event
    MouseThread mouseThread = null;

    // drag ops
    boolean dragResizeInit = false;
    /**
     * What the current press grabbed: the chart, chart.legend, chart.legend2, chart.gt, or one of
     * the marker strings "XSCROLLBAR" and "YSCROLLBAR". Null means no drag or resize is in
     * progress.
     */
    Object  dragtarget = null;
    /**
     * Press position. Most drag deltas are measured from it; column and table moves in
     * mouseDragged advance it so their deltas are incremental.
     */
    int lastx;
    int lasty;
    /**
     * Last drag delta for scrollbars and zoom boxes; processZoomX and processZoomY later reuse it
     * as the selected width or height.
     */
    int dx;
    int dy;
    // These are used only for rubber band lines (when zooming)
    int firstX;
    int firstY;
    int previousX;
    int previousY;
    // These are used in handling zoom events
    int lastX;
    int lastY;
    // These are used in handling drill down
    int drillX;
    int drillY;
    
    /**
     * Chart or legend proportion saved at press time, so a drag sets old value plus total delta
     * rather than adding up per-event steps.
     */
    float old_XProp;
    float old_YProp;
    /**
     * Gesture flags set in mousePressed and cleared when mouseReleased commits the gesture.
     */
    boolean isResizeOp;
    boolean isDragOp;
    boolean isResizeCanvasOp;
    /**
     * Drill and popup requests set on press run on release only if the release point equals
     * drillX, drillY exactly, so any movement cancels them.
     */
    boolean isNextDrillOp = false;
    boolean isNextFieldDrillOp = false;
    boolean isPrevDrillOp = false;
    boolean isPopupMenuOp = false;
	/**
	 * Collected across mouseClicked, mousePressed and mouseReleased because a popup trigger may be
	 * reported on any of them; mousePressed resets it each time.
	 */
	boolean isPopupTrigger = false;
    
    // dimensions that are used in lookat computations
    int axisDim;

    // hyperlink in double cllick
    HyperLink selecthyperLink;
    /**
     * Owning viewer; holds the file name, parent chart, drill history, link history and zoom
     * history that this panel reads and changes.
     */
    Viewer3DPanel panel3d;
    // determine whether to toggle the navigation panel when double clicking the panel
    public boolean btogglepanel = true;
    // internally turns on/off the mouse drag event handler
    boolean dragChart = true;
    // internally turns on/off the mouse resize event handler
    boolean resizeChart = true;
    // internally turns on/off the mouse resize canvas event handler
    boolean resizeCanvas = true;
    // internally turns on/off the forward hyperlink event handler
    boolean goForwLink = true;
    // internally turns on/off the back hyperlink event handler
    boolean goBackLink = true;
    // applet and appletcontext are used to display hypperlink address 
    AppletContext appletcontext;
    /**
     * Taken from ServerMessage and may be null; keyboard export works only when it is set, and
     * status messages only when its context is.
     */
    Applet applet;
    
    /**
     * Value passed to listeners through getValue(): pick data, target name or hyperlink, depending
     * on which branch fired the event.
     */
    public Object eventArg;
    // this flag indicates whether hyperlink should be show when mouse placed on shape
    public boolean showLink = true;
	public Color linkFontColor  = Color.black;
    public  Color linkBgColor   = Color.yellow;
    public  Color linkBorderColor = null;
	public Color dataFontColor  = Color.black;
    public  Color dataBgColor   = Color.yellow;
    public  Color dataBorderColor = null;
    public Font dataFont             = CString.defaultFontForViewer;
    public Font linkFont             = CString.defaultFontForViewer;
    /**
     * 1 when the last press was a right-button press, else 0; returned by getModifier().
     */
    public int mouseModifier;
    // flag indicating whether user is allowed to print the chart
    public boolean printing = true;
    // flag indicating whether user can be tempted to redraw chart
    public boolean refreshData = true;
    // indicate whether this is the first time that update is called
    boolean firstTime = true;
    
    // scroll pane used when displaying the chart
    CScrollPane pane;
    /**
     * Passed to CScrollPane; the constructor reads the chart's own option over this default.
     */
    int scrollBarOption = 0;
    // these two are used for scroll bars
    Adjustable vAdjust;
    Adjustable hAdjust;
    
    // flag indicating whether zooming is peformed
    boolean isZoomOp = false;
    // store selection
    PickData startZoom = null;
    /**
     * Copies of the pick data under the mouse at zoom press and release; null when the point is
     * not on a data point, and then the nearest axis tick is used instead.
     */
    PickData endZoom = null;
    // whether the original chart was a time chart when zooming started
    boolean origChartProcessed = false;
    // position of hint box
    int hintX = 0, hintY = 0;
    /**
     * Offsets added to the mouse position to place data hints (hintX, hintY) and hyperlink hints
     * (linkX, linkY).
     */
    int linkX = 0, linkY = 0;
    // check if drill down is defined
    public boolean isDrillDownDefined = false;

    // flag denoting whether we are supposed to handle zoom events
    boolean handleZEvents = true;  
  
    // modifier masks and click counts of the mouse events
    private int     dragMask = 0;
    private int     dragClickCount = 1;
    private int     zoomMask = InputEvent.CTRL_MASK;
    private int     zoomClickCount = 1;
    private int     resizeMask      = IOUtil.getRightMouseClickMask();
    private int     resizeClickCount = 1;
    private int     resizeCanvasMask = InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK;
    private int     resizeCanvasClickCount = 1;
    private int     forwLinkMask    = 0;
    private int     forwLinkClickCount = 1;
    private int     backLinkMask    = IOUtil.getRightMouseClickMask();
    private int     backLinkClickCount = 1;
    /**
     * Shared by forward drill-down and by the back-link gesture, so changing it affects both.
     */
    private int     drillDownClickCount = 1;    
    private int     undoZoomMask = InputEvent.CTRL_MASK | InputEvent.BUTTON3_MASK;
    private int     undoZoomClickCount = 1;
  
    /**
     * Set when a data hint is painted; mouseReleased or removeDataBox then repaints to erase it.
     */
    boolean dataPointSelected = false;
    // resize ops
    float newChartWidth;
    /**
     * Proposed chart width and height proportions during a resize, kept strictly between 0.1 and
     * 1; a resize commits only when both are non-zero.
     */
    float newChartHeight;

    /**
     * Built anew on each popup release; while it is visible, data hints and tooltips are not
     * drawn.
     */
    CPopupMenu popupMenu;
    /**
     * Table edit modes chosen on press over a column border, a tab border or the table head, then
     * used by mouseDragged and cleared on release.
     */
    boolean changeTableSize = false;
    boolean changeTabSize = false;
    boolean changeTablePosition = false;    
    /**
     * Index of the column border (cell) or series tab border (tabNum) under the press point;
     * negative when none.
     */
    int cell;
    int tabNum;
    // flag indicating whether scrollpane will be shown
    private boolean showScrollPane = true;
    
    /**
     * Construct a new ViewPanl
     */
    public ViewPanel(Viewer3DPanel viewer3DPanel, Chart ch) {
    	// The container uses absolute layout, and this panel listens to its own mouse events.
    	super();
        setLayout(null);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        chart=ch;
        panel3d = viewer3DPanel;
        
        // setPane reads chart.getSize(), and the drill check reads panel3d.parentChart, so both
        // must be non-null here. Any exception is printed and construction ends early.
        try {
            if(chart != null)
            	scrollBarOption = chart.getScrollBarOption();
            // option 2 means no scroll pane
            if(scrollBarOption == 2) {
                showScrollPane = false;
            } else {
                pane = new CScrollPane(this, scrollBarOption);         
                setPane(pane);
            }
            
            applet = ServerMessage.getApplet();
            if(applet != null)
                appletcontext = applet.getAppletContext();
            
            // Drill-down is enabled when the parent chart has at least one drill entry;
            // nextDrillDown and createDrillTemplateName refresh this flag.
            if(panel3d.parentChart.drillDownVector != null 
            && panel3d.parentChart.drillDownVector.size() > 0) 
                isDrillDownDefined = true;
            else
                isDrillDownDefined = false;
                
            // Mouse motion also goes to a low-priority MouseThread; removeViewPanelListener stops
            // it.
            mouseThread = new MouseThread(this);
            this.addMouseMotionListener(mouseThread);
            mouseThread.setPriority(Thread.MIN_PRIORITY);
            mouseThread.start();            
        }catch (Exception e) {e.printStackTrace();}
    }

    
    
    /**
     * Detaches listeners, stops the mouse thread and drops the chart, viewer, applet and pane
     * references.
     */
    public void disposeObject() {
        this.removeViewPanelListener();
        chart = null;
        firstChart = null;
        applet = null;
        appletcontext = null;
        pane = null;
        panel3d = null;
    }

    /**
     * remove all listeners
     */
    public void removeViewPanelListener() {
        // The mouse thread is detached and told to stop before the panel's own listeners are
        // removed.
        if(mouseThread != null){
            this.removeMouseMotionListener(mouseThread);
            mouseThread.pleaseStop();
            mouseThread = null;
        }       
        this.removeMouseListener(this);
        this.removeMouseMotionListener(this);
        // The key listener exists only after the first paint, so it is removed only when firstTime
        // is already false.
        if(!firstTime) this.removeKeyListener(this);
    }
    
    /**
     * Set the scrollpane of this panel.
     * @param p scrollpana
     */
    public void setPane(CScrollPane p) {
    	 // Unit increments are multiplied by five, so an increment of 1 becomes 5 pixels per arrow
    	 // click; the panel then takes the chart's size.
    	 pane = p;
    	 vAdjust = pane.getVAdjustable();
         hAdjust = pane.getHAdjustable();
         // Increase speed of scrolling
         vAdjust.setUnitIncrement(5 * vAdjust.getUnitIncrement());
         hAdjust.setUnitIncrement(5 * hAdjust.getUnitIncrement());
         setSize(chart.getSize());
    }
    
    /**
     * get the preferred size of this panel
     */
    public Dimension getPreferredSize() {
        // Without a scroll pane the layout decides. With one, the preferred size is the larger of
        // the original chart size and the stored size in each dimension; for example 600x200
        // against 400x300 gives 600x300.
        if(!showScrollPane)         
        	return super.getPreferredSize();
        if(chart == null)
        	return new Dimension(prefWidth, prefHeight);
        if(panel3d != null && panel3d.orgChartSize!=null)
        	return new Dimension(Math.max(panel3d.orgChartSize.width,prefWidth),
        					 Math.max(panel3d.orgChartSize.height,prefHeight));
        return new Dimension(prefWidth, prefHeight);
    }
    
    /**
     * get the minimum size of this panel
     */
    public Dimension getMinimumSize() {
        // Without a scroll pane this returns the preferred size from the superclass; with one, the
        // stored size.
        if(!showScrollPane) 
            return super.getPreferredSize();
        return new Dimension(prefWidth, prefHeight);
    }
    
    /**
     * set the size of this panel
     */    
    public void setSize(Dimension d) {
    	// Delegates to setSize(int, int), which also resizes the chart.
    	setSize(d.width, d.height);
	}
     
    /**
     * set the size of this panel
     */
	public void setSize(int w, int h) {
        // The chart is resized first, and only when its size differs; chart must be non-null. With
        // no navigation panel, the panel grows to at least the viewer's size so it fills it:
        // viewer 800x600 with w 500, h 700 gives 800x700.
        Dimension oldSize = chart.getSize();
        if(oldSize.width!=w || oldSize.height!=h)
            chart.setSize(w, h);
            
        if(!showScrollPane) { 
            super.setSize(w, h);
            return;
        }
            
        if (panel3d != null && !panel3d.navexist) {
            Dimension size = panel3d.getSize();
            prefWidth = Math.max(size.width, w);
            prefHeight = Math.max(size.height, h);
        } else {
            prefWidth = w;
            prefHeight = h;
        }
        super.setSize(prefWidth, prefHeight);
    }
     
    /**
     * get the scollpane of this panel
     */
    public Component getChartComponent() {
        // Returns what a container should add: the scroll pane wrapping this panel, or the panel
        // itself when there is no pane.
        if(showScrollPane) return pane;
        else return this;
    }
    
    /**
     * set the border
     */
    public void setPanelBorder(Object border) {
        // The border is set on the pane as well, so the wrapped and unwrapped cases look the same.
        super.setPanelBorder(border);
        if(pane != null) pane.setPanelBorder(border);
    }
    
    /**
     * set whether the panel is transparent or not
     */
    public void setOpaque(boolean b) {
        // Opacity is applied to the pane too, so a transparent panel is not hidden behind an
        // opaque pane.
        super.setOpaque(b);
        if(pane != null) pane.setOpaque(b);
    }
        
    /**
     * paint the panel with its own graphics context
     */
    public void paint() {
        // getGraphics() is null while the panel is not displayable, so nothing is drawn then.
        if(getGraphics()!=null) paint(getGraphics());
    }
  
    /**
     * do not call repaint() yourself! OS/JVM will call update() for you in appropriate moment !!!
     */
    public void repaint() {
        super.repaint();
    }
        
    /**
     * do not call repaint() yourself! JVM will call update() for you in appropriate moment !!!
     */
    public void repaint(Rectangle r) {
        // Calls the no-argument repaint, so the whole panel is redrawn whatever rectangle is
        // passed.
        super.repaint();
    }
    
    /**
     * update the components inside this panel. Either this one or paint must be called in order to update
     * the viewing area.
     */
    public void update(Graphics g) {
    	// Needs both a graphics context and a chart; otherwise nothing is drawn.
    	if(g == null || chart == null) return;
        
        //check if size is changed
        int oldwidth = width;
        int oldheight = height;
        // get size
        width = getSize().width;
        height = getSize().height;
        
        // reset the scroll bar
        if(showScrollPane) {
            // The pane is laid out before clipping so the clip matches the current scroll
            // position.
            pane.doLayout();
            // clip the image
            g = pane.getClippedGraphics(g);
        }
        
        // draw the components
        if(width > 0 && height > 0) {
            try {
                // new image will be created if the size is changed
                if(offScreenImage == null 
                || oldwidth != width  || oldheight != height  || repaintflag) {     
                    // The old image is flushed before a new one is made at the new size, because
                    // the chart is drawn into the full width by height.
                    this.flushImage();
                    offScreenImage = this.createImage(width, height);
                    backbuffer = offScreenImage.getGraphics();
                }
                // Cleared so later updates reuse the image until the size changes or setrepaint
                // sets it again.
                repaintflag = false;
                // render the chart into the offscreen image
                chart.draw(backbuffer, this, width, height);
                // draw this to the screen
                g.drawImage(offScreenImage, 0, 0, this);
            }catch (Exception e) {e.printStackTrace();}
            // reset the width, height if they are changed
            width = getSize().width;
            // Size is read again after drawing so the next call compares against the size in
            // effect now.
            height = getSize().height;
            
            // When the applet is a Viewer, its thread is started after each successful draw.
            if(applet instanceof Viewer) ((Viewer)applet).startThread();
        }
    }

    /**
     * set repain based on the chart
     */
    public void setrepaint(Chart chart) {
        // Swaps in another chart, forces a new offscreen image and matches the panel size to the
        // chart.
        this.chart = chart;
        repaintflag=true;
        setSize(chart.getSize());
    }
    
    /**
     * flag the offscreen image to null
     */
    public void redoOffScreenImage() {
		// With the image null, the next update creates one and initBackImage falls back to drawing
		// the chart directly.
		offScreenImage = null;
    }

    /**
     * paint method in Java Swing. Do not call this directly. Java will call it for you in appropriate time.
     */
    public void paint(Graphics g) {
        // While the animation thread owns the back buffer it does all painting, so a system paint
        // is skipped.
        if(animation && backbuffer!= null) return;
        if(firstTime) {
            this.addKeyListener(this);
            firstTime = false;
        }
    	update(g);
        // paint the rulers on the edges of the scroll pane
        panel3d.repaintRulerPanels(getScrollCoord());
    }

    /**
     * paint in the thread involving animation
     */
	public synchronized void threadPaint(Graphics g) {
      // Synchronized so painting cannot overlap start and stop. It clears the buffer with the
      // background colour at the last known size, redraws the chart from its current view point
      // and blits; backbuffer must already exist from an earlier update.
      backbuffer.setColor( getBackground() );
      backbuffer.fillRect( 0, 0, width, height );
      chart.draw(backbuffer);
      // clip the image if the scrollpane is displayed
      if(showScrollPane) g = pane.getClippedGraphics(g);
	  g.drawImage(offScreenImage,0,0, this);
	}
 
    /**
     * start this thread (animation)
     */ 
    public synchronized void start() {
        // disable scrolling
        if(showScrollPane) pane.setScrollingEnabled(false);
        // enable animation
        please_stop = false;
        // A thread is created only when none is held; stop() clears the field, so the next start()
        // after a stop creates a fresh one.
        if (animator == null) {
            animator = new Thread(this);
		}
		animator.setPriority(Thread.MIN_PRIORITY);
		
		animator.start();
	}

    /**
     * stop this thread (animation)
	 */
	 synchronized public void stop() {
	    // enable scrolling
	    if(showScrollPane) pane.setScrollingEnabled(true);
	    // disable animation
		if (animator != null) {
			// The flag ends run()'s loop, and interrupt wakes a thread that is sleeping.
			please_stop = true;
			animator.interrupt();
			animator = null;
		}
	}

    /**
     * key event
     */
    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}    
        
	/**
	 * Restores the table size and opens a ZoomFrame for the chart's category type. On the first
	 * zoom it records whether the chart was already a time chart, which zoomUndo checks. It pushes
	 * the frame's current range and scale as history before showing the frame, so undo can return
	 * to them.
	 */
	public void do_Zoom() {
		// initiate variables
    	int categoryType = chart.getCategoryType();
    	ZoomFrame zFrame = null;
    	if(chart.showTable()) 
    		GraphicsTable.recoverTableSize(chart);
		zFrame = new ZoomFrame(panel3d,categoryType);
		if (panel3d.zoomHistVector.size()==0) {
			if(chart.isTimeChart()) origChartProcessed = true;
			else origChartProcessed = false;
		}
		panel3d.zoomHistVector.addElement(new ZoomHistory(zFrame.zoomOpts.getRangeValue(0),
			zFrame.zoomOpts.getRangeValue(1),zFrame.zoomOpts.getScaleValue(),
			zFrame.zoomOpts.getScaleUnit(),zFrame.zoomOpts.isLinearScale()));

		zFrame.setVisible(true);
	}
	
    /**
     * alt key: z key zoom in and home key zoom out
     */
    public void keyPressed(KeyEvent e) {
        // Key bindings: Alt+Z opens the zoom dialog; Ctrl+P, Ctrl+J and Ctrl+G export the chart;
        // Ctrl+R reloads data; Ctrl+E re-queries with new parameters; Home resets any zoom.
        int categoryType = chart.getCategoryType();
        int key = e.getKeyCode();
		ZoomFrame zFrame = null;
		// 91, 92 and 93 are the date, time and timestamp categories
    	if(handleZEvents && e.isAltDown() && key == KeyEvent.VK_Z 
       	&& (categoryType == 91 || categoryType == 92 
       	|| categoryType == 93)
       	&& chart.isTimeChart() && !isDrillDownDefined)
      	{
			do_Zoom();
		}
	        
	    if(e.isControlDown() && printing && 
	    	(key == KeyEvent.VK_P || key == KeyEvent.VK_J  || key == KeyEvent.VK_G ) && 
	    	applet != null) {
            try {
                // Base name of the export: the chart file name, or the document base, with
                // directories and extension removed. For example "C:\charts\sales.cht" becomes
                // "sales". It is then joined to the directory of the document base, so a base
                // ending in /app/page.html gives .../app/sales.
                String s = panel3d.filename != null ? panel3d.filename : applet.getDocumentBase()+"";
                s = s.replace('\\','/'); // in case the filepath has directry in it
                int idx = s.lastIndexOf('/');
                if(idx >= 0) s = s.substring(idx+1);
                idx = s.lastIndexOf('.');
                if(idx >= 0) s = s.substring(0,idx);
                String base = applet.getDocumentBase()+"";
                idx = base.lastIndexOf('/');
                if(idx >= 0) base = base.substring(0, idx);
                
                base = base + "/" + s;
                appletcontext.showStatus("Exporting... Please wait...");
                
				// export types: 5 = GIF, 4 = PNG, 3 = JPEG
				int exportType = 5;
	        	String extension = ".gif";
	        	if(key == KeyEvent.VK_P)  {
	        		exportType = 4;
	        		extension = "_PNG.html";
	        	} 
	        	else if(key == KeyEvent.VK_J)  {
	        	    exportType = 3;
	        		extension = ".jpg";	
	        	}		
                // What is exported is offScreenImage, the last fully drawn chart, without any hint
                // overlay. The browser is then pointed at the base name plus the extension, in a
                // window named "chart".
                IOUtil2.exportToServer(exportType, offScreenImage, base, true,99);                
				appletcontext.showDocument(new URL(base + extension),"chart");				
            } catch (Exception ex) {
                System.out.println(ex);
            } finally {
            	// The status line is cleared whether the export succeeds or fails; the return then
            	// skips the remaining key checks.
            	appletcontext.showStatus("");
            }
            return;
        } else if(e.isControlDown() && key == KeyEvent.VK_R && refreshData) {
            do_Refresh();
        } else if(e.isControlDown() && key == KeyEvent.VK_E 
        && chart.getQueryFileInfo() != null) {
            do_Query();
        } else if(key == KeyEvent.VK_HOME && chart.checkZoomStatus()) {
            // Start 0 with ratio 1 selects the full axis range, so each zoomed axis goes back to
            // its full extent.
            if(chart.isXZoomed) {
                chart.setXZoom(0, 1, false);
            }
            if(chart.isYZoomed) {
                chart.setYZoom(0,1,false);
            }
            // Both images are flushed so the redraw and the hint background reflect the full
            // range; the back image is rebuilt by copying the fresh render.
            this.flushImage();
            this.flushImage2();
            update(this.getGraphics());
            redoOffScreenImage();
            initBackImage(true);
            this.repaint();
        }
    }
    
    /** 
     * Refresh data with out setting the parameter
     */
    void do_Refresh() {
        // Data is reloaded by the viewer and the panel repainted; errors are printed, and the
        // status line is cleared either way.
        if(appletcontext != null)
            appletcontext.showStatus("Refresh Data...");

        try {
            panel3d.do_Reload();
            repaint();           
        } catch (Exception ex) {
            System.out.println(ex);
        } finally {
            if(appletcontext != null) 
                appletcontext.showStatus("");
        }
    }
    
    
    /**
     * ^e, query the chart from a different query
     */
    void do_Query() {
        // Parameters come from the query template file sent to the server when queryFilename is
        // set, otherwise from the chart's query file info. On an exception nothing changes.
        Vector parameter = null;
        try {
            // if the query frame is a query template file that was sent to server
            if(chart.queryFilename != null) {
                
                parameter = QueryFileInfo.getParameter(
                    chart.dbInfo.getQuery(), chart.queryFilename, true);
            } else {
                parameter = QueryFileInfo.getParameter(
                    chart.getQueryFileInfo(),
                    true, false, true, false, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if(parameter != null) {
            // The parameters are applied and usedColumns cleared before reloadData, which returns
            // a new Chart that replaces this one and is handed to the viewer.
            chart.getQueryFileInfo().setParameter(parameter);
            // reload the data and reposition the panels
            chart.usedColumns = null;
            chart = ReloadChart.reloadData(chart,true);
            // if there is a drawing area behind it, make sure that 3D look is preserved
            panel3d.setChart(chart);
            // 3D makes this revert to default chart size. If graphics table exists, recover its size
            if(chart.showTable()) GraphicsTable.recoverTableSize(chart);
            repaint();
        }
    }
    
    
    /**
     * animate the chart
     */
    public void run() {    
		// Two-dimensional charts are not rotated. If animation starts before update has made a
		// back buffer, the thread polls once a second until it exists.
		if(chart == null || chart.is2DimChart()) return;
        if(!please_stop && animation && backbuffer == null) {
		    // wait until backbuffer is created
			while (backbuffer == null) {
			   try {
				   Thread.sleep(1000);
			   } catch (Exception e) {		
			   }
			}
		}
		
		// The orbit is derived from the current view vector: alpha is the azimuth in the x-z
		// plane, pheta the elevation, t the horizontal radius and t2 the height above the look-at
		// point. For r = 10 and view vector (-1, 0, 0): alpha 0, pheta 0, t 10, t2 0, so the eye
		// sits 10 units along x from the target.
		Space space = (Space)chart.getSpace(); 
		if (space == null) return;
		
		float r = space.spaceScale; //r is the distance from lookfrom to lookat
		double alpha = Math.atan2(-space.viewVec.k, -space.viewVec.i);
		double pheta = Math.asin(-space.viewVec.j);
		
		double pi2 = 2 * Math.PI;
		double t = Math.cos(pheta)*r;
		double t2 = Math.sin(pheta)*r;
		// Each step puts the eye on a circle around the look-at point at a fixed height and
		// redraws. Any painting exception ends the loop.
		while (!please_stop && animation) {			
			//animate it!
			chart.setlookfrom_x((float)(t*Math.cos(alpha)
				+chart.getlookto_x()));
			chart.setlookfrom_y((float)(t2
				+chart.getlookto_y()));
			chart.setlookfrom_z((float)(t*Math.sin(alpha)
				+chart.getlookto_z()));
            space.lookat(chart.getlookfrom_x(), chart.getlookfrom_y(),chart.getlookfrom_z(), 
		    	chart.getlookto_x(), chart.getlookto_y(), chart.getlookto_z());
    		try {
    		    threadPaint(this.getGraphics());
            } catch (Exception ex) {
                break;
            }
			// The azimuth advances by the chart's animate speed and is wrapped back into the range
			// 0 to 2 pi.
			if ((alpha += chart.getAnimateSpeed()) > pi2) alpha -= pi2;			
        }
    }
    
    /**
     * Change the cursor type when mouse is below table border
     */
    public void mouseMoved(MouseEvent e) {
		// Cursor feedback applies only while a graphics table is shown and not cleared: a hand
		// over an axis or series tab, a horizontal resize cursor over column or tab borders, the
		// default elsewhere.
		int x = e.getX();
		int y = e.getY();
		
		if(chart != null && chart.showTable() && !chart.gt.clear) {
			if(chart.showLegend2() && chart.gt.atAxisTab(x,y) >= 0)
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else if(chart.gt.tabPanel && chart.gt.atSeriesTab(x,y) >= 0)
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else if(chart.gt.atCBorder(x,y) >= 0 || chart.gt.atTBorder(x,y) >= 0) 
				setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			else
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
    }
	
	/**
	 * Only records a popup trigger; the flag stays set until the next press resets it.
	 */
	public void mouseClicked(MouseEvent e) {
		if(!isPopupTrigger)
			isPopupTrigger = e.isPopupTrigger();
    }
    
    /**
     * java will call this method when garbage collection is called
     */
    protected void finalize() throws Throwable {
       // Listeners and the mouse thread are released if the panel is collected without
       // disposeObject.
       removeViewPanelListener();
    }

    /**
     * display data box.
     */
    public void showDataBox(int x, int y) {
    	// Nothing is drawn during animation. A null chart means the panel has been disposed, so
    	// listeners are removed instead.
    	if(animation) return;
		
        if(chart == null) {
            removeViewPanelListener();
            return;
        }              
        
        Graphics g = this.getGraphics();
      
        if(showScrollPane) g = pane.getClippedGraphics(g);
        // find out what is beneath the mouse cursor
        CGraphics cg = new CGraphics(g, this, height, width, chart);
        // select hit-tests the point and fills chart.pickdata for data points.
        Object selectobj = chart.select(cg, x, y);
        
	    if((selectobj instanceof MultiDimData || selectobj instanceof CString || selectobj instanceof Ticker) &&
	      (popupMenu == null || !popupMenu.isVisible())) {                   
	            
            // The hint is drawn on a copy of the rendered chart, and the copy is blitted, so
            // offScreenImage stays clean and any repaint erases the hint. A Ticker hit just blits
            // the copy, with no text.
            this.initBackImage(true);
            
            if(selectobj instanceof MultiDimData) {
                dataPointSelected = true;
                eventArg = chart.pickdata;
               //use displayHint instead to display data box in case CAsynchronizer is being used
               if(chart.getShowDataState())     
               	displayHint(chart.pickdata, dataBgColor, dataBorderColor, dataFontColor,dataFont, x + hintX, y + hintY);
            } else if(selectobj instanceof CString) {
               if(chart.getShowDataState()) {
                   String str = ((CString)selectobj).getRunTimeValue(cg);
                   displayHint(str, dataBgColor, dataBorderColor, dataFontColor,dataFont, x + hintX, y + hintY);
               }
            }
            g.drawImage(offScreenImage2, 0, 0, this);
        }
    }
    
    /**
     * Blindly removes the data box. There is no checking to see that one is present or whether it is
     * present in the same location as when displayed.
     */
    public void removeDataBox(int x, int y) {
		// Repaints only when a data hint is showing and the cursor is no longer over a data point.
		if(animation) return;

        if(chart == null) {
            removeViewPanelListener();
            return;
        }                  
        
        Graphics g = this.getGraphics();
        if(showScrollPane) g = pane.getClippedGraphics(g);        
        // find out what is beneath the mouse cursor
        CGraphics cg = new CGraphics(g, this, height, width, chart);
        Object selectobj = chart.select(cg, x, y);
	    if(!(selectobj instanceof MultiDimData) && dataPointSelected) {
           this.repaint();
           dataPointSelected = false;
       }
    }
    
    /**
     * After displayDataBox is displayed, we need to find a pick data object to erase it.
     */
    public PickData getPickData(int x, int y) {
       // Returns a copy of the pick data for a data point and clears the chart's own pick data;
       // returns null for anything else.
       Graphics g = this.getGraphics();       
       if(showScrollPane) g = pane.getClippedGraphics(g);        
       // find out what is beneath the mouse cursor
       CGraphics cg = new CGraphics(g, this, height, width, chart);
       Object selectobj = chart.select(cg, x, y);
	   if(selectobj instanceof MultiDimData && chart.pickdata != null) {
          PickData tmp = new PickData(chart.pickdata);
          chart.pickdata.clear();
          return tmp;
       }
       return null;
    }
    
    
    /**
     * mousedPressed which includes the following functions:
     *  1. display data
     *  2. handle major drag event chart, but not scollbar
     *  3. handle major resize event
     *  4. handle forward and back links
     *  5. handle zooming
     *
     */
    public void mousePressed(MouseEvent e) {
		// ignore the left button bit (0x10)
		int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;
	    // During animation only a plain double click is handled, and it shows or hides the 3D
	    // controls; every other press is ignored.
	    if(animation) {
	        // turn on / off animation if mouse is pressed and left mouse is used
		    if(mouseMask == 0 && e.getClickCount() >= 2) {
		        toggle3DControlPanel();		        
		    }
            return;
        }
	    
        // get graphics context
        Graphics g = this.getGraphics();
        if(showScrollPane) g = pane.getClippedGraphics(g);
	      	
	    int x = e.getX(); 
        int y = e.getY();
        
        // Start point of a possible rubber band or selection.
        previousX = firstX = x;
	    previousY = firstY = y;
	    
	    // isPopupTrigger has to be default here to trigger popup menu.
	    isPopupTrigger = false;
	    // Flags from the previous gesture are cleared so a stale request cannot run on this
	    // release.
	    isPopupMenuOp = false;
	    isPrevDrillOp = false;
	    isNextFieldDrillOp = false;
        isNextDrillOp = false;
	    
		// draw graphics table grid
        CGraphics cg = new CGraphics(g, this, height, width, chart);  
		// Table hits: an axis tab swaps the table between the two data sets, a series tab selects
		// that series, and border or head hits set the modes mouseDragged uses.
		if(chart.showTable()) {
			// find out whether axis text in table is pressed
			int axisTab = chart.gt.atAxisTab(x,y);
			if(chart.showLegend2() && axisTab >= 0) {
				if(axisTab == 0) chart.gt.setData(chart,chart.mData);
				else chart.gt.setData(chart,chart.mData2);
				chart.gt.select_axis = axisTab;
				chart.gt.cBorder = null;
				chart.gt.paint();
				paint();
			}
			// find out whether series text is pressed
		    int seriesTab = chart.gt.atSeriesTab(x,y);
			if(chart.gt.tabPanel && seriesTab >= 0) {
				chart.gt.select_tab = seriesTab;
				chart.gt.paint();
				paint();
			}
			// find out whether a cell bounday is touched 
			cell = chart.gt.atCBorder(x,y);
			if(cell >= 0) changeTableSize = true;

			if(chart.gt.atHead(x,y)) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                changeTablePosition = true;
			}
			
			// find out whether a series name label is touched
	        tabNum = chart.gt.atTBorder(x,y);
			if(tabNum >= 0) {
				changeTabSize = true;
				chart.gt.dragged = true;
			}
		}
			    
	    // mouseModifier records the button kind for getModifier().
	    dragtarget = null;
	    mouseModifier = IOUtil.isRightMouseClicked(e) ? 1 : 0;    
	    // When the chart has a zoom option (not -1), dragging always starts a drag regardless of
	    // dragChart and the mask, because the drag draws the zoom box. Otherwise it needs
	    // dragChart and the drag mask. The click count must match in both cases.
	    isDragOp = (chart.getZoomOption() != -1 || dragChart) 
	    	&& (mouseMask == dragMask || chart.getZoomOption() != -1) 
	    	&& e.getClickCount() == dragClickCount;	
	    // Targets are checked in order: legend, second legend, table, whole chart, x scrollbar, y
	    // scrollbar. The table check runs even after a legend matched, so a press inside the table
	    // takes the table.
	    if(isDragOp) {                 
	    		
	        // request for dragging legend 1
	        if(chart.legend.select(cg, x, y) != null) {
	            old_XProp = chart.getLegendXOffset();
	            old_YProp = chart.getLegendYOffset();
	            dragtarget = chart.legend;
	            // The legend is switched off while the background is drawn so the background lacks
	            // it, then switched back on; drawFrame paints it at its new offset over that
	            // background.
	            chart.setLegendState(false);
	            initBackImage(false);
	            chart.setLegendState(true);
	        // request for dragging legend 2
	        } else if(chart.showLegend2() && chart.legend2.select(cg, x, y) != null) {
	            old_XProp = chart.getLegendXOffset2();
	            old_YProp = chart.getLegendYOffset2();
	            dragtarget = chart.legend2;
	            chart.setLegendState2(false);
	            initBackImage(false);
	            chart.setLegendState2(true);
	        } 
	        // request for draggin tables
			if(chart.showTable()) {
				// The table's hit area starts below the tab strip when tabs are shown and leaves
				// out the last tInterval pixels of height.
				int dy = chart.gt.y;
				if(chart.gt.tabPanel) dy += chart.gt.tab_height;
	        	if(x > chart.gt.x && x < chart.gt.x+chart.gt.totalLength
	        	&& y > dy && y < dy + chart.gt.getHeight()-chart.gt.tInterval) {
	        		dragtarget = chart.gt;
	        		initBackImage(false);
	        	}
			}
	
	        // request for dragging the whole chart
	        if(dragtarget == null && chart.inside(x,y)) {                        
	           old_XProp = chart.getChart_XProp();
	           old_YProp = chart.getChart_YProp();
	           dragtarget = chart;
	           initBackImage(false);              
	        } 
	
	        //dragging x scrollbar
	        if(dragtarget == null && (chart.getZoomOption() == 0 
	        || chart.getZoomOption() == 2)
	        && new Rectangle(chart.chartxorigin, chart.winHeight-chart.chartyorigin,
	        chart.chartwidth, 9).contains(x,y)) {
	            dragtarget = "XSCROLLBAR"; 
	            initBackImage(false);
	        }                    
	
	         //dragging y scrollbar
	         if(dragtarget == null && (chart.getZoomOption() == 1 
	         || chart.getZoomOption() == 2)
	         && new Rectangle(chart.chartxorigin-11, 
	         chart.winHeight-chart.chartyorigin-chart.chartheight, 9, chart.chartheight).contains(x,y)) {
	            dragtarget = "YSCROLLBAR";
	            initBackImage(false);
	         }                     
	    } 
	    
        // resize if inside the border 
        if(dragtarget == null && chart.inside(x,y)) {
            // Chart resize wins over canvas resize, and canvas resize needs a scroll pane; both
            // start only inside the chart when nothing was grabbed for dragging.
            isResizeOp = mouseMask == resizeMask && resizeChart && e.getClickCount() == resizeClickCount;
            isResizeCanvasOp = !isResizeOp && showScrollPane && mouseMask == resizeCanvasMask && resizeCanvas
               && e.getClickCount() == resizeCanvasClickCount;

            if(isResizeOp || isResizeCanvasOp) {
                old_XProp = chart.getChartWidthProp();
                old_YProp = chart.getChartHeightProp();
                dragtarget = chart;
                initBackImage(false);              
            }
        }
        
        if(dragtarget != null && (isDragOp || isResizeOp || isResizeCanvasOp) ) {
           // The press point is kept as the reference for drag and resize deltas only when a
           // target was grabbed.
           dragResizeInit = true;
           lastx = x;
           lasty = y;
        }      
                
        // Hit-test again for the click actions below; it also refreshes chart.pickdata.
        Object selectobj = chart.select(cg, x, y);
        // The zoom gesture prepares a background image and remembers the data point under the
        // press. A rubber band follows only for time charts without drill-down; either way the
        // rest of the press handling is skipped.
        if((mouseMask == zoomMask) 
        && (e.getClickCount() == zoomClickCount)
        && handleZEvents)
        {
            
            if(chart.isTimeChart() && !isDrillDownDefined) isZoomOp = true;                 
            initBackImage(true);              

            // store the current selectobj
            if(selectobj instanceof MultiDimData) {
                eventArg = chart.pickdata;
                startZoom = new PickData((PickData)eventArg);
            } else startZoom = null;
            
            fireEvent(this, 0);
            return;
        }
	    
        // Display DataLine Tooltip
        if(selectobj instanceof DataLine && (popupMenu == null || !popupMenu.isVisible())) {                   
			
		 	// create offscreemimage2:
			initBackImage(true);              
	
			// display datalinetip
			if(mouseMask == 0 && chart.getShowDataState()) {
				Vector vec = new Vector();
				vec.addElement(chart.targetName);
				DataLine dLine = (DataLine)selectobj;
				if(dLine.getShowHintValue())
					vec.addElement(dLine.getValueHint() + " " + dLine.getLineValue());
				displayHint(vec, dataBgColor, dataBorderColor, dataFontColor,dataFont, x + hintX, y + hintY);
			}
			g.drawImage(offScreenImage2, 0, 0, this);
			
			eventArg = chart.targetName;

			fireEvent(this, 0);
			return;
		}

        /*
         * link forward.
         */  
        if(goForwLink && mouseMask == forwLinkMask) {
            if (selectobj instanceof MultiDimData && e.getClickCount()==drillDownClickCount
               && isDrillDownDefined && panel3d.parentChart != null 
               && panel3d.parentChart.isDrillDownDefined()) {
                drillX = x;
                drillY = y;
               
                isNextDrillOp = true;
            } else if (selectobj instanceof MultiDimData && e.getClickCount() == drillDownClickCount
              && isFieldDrillDownEnabled()) {
               
                drillX = x;
                drillY = y;
               
                isNextFieldDrillOp = true;
            } else if(e.getClickCount()==forwLinkClickCount && gotoHyperLink(chart.select(cg, x, y), x, y)) {
                // fire action event in the hyper link is clicked AND follwed
                fireEvent(this, 0);
                    return;
            }
        }

        /*
         * link back.
         */
        if (goBackLink && mouseMask == backLinkMask && e.getClickCount() == drillDownClickCount) {
        
            drillX = x;
            drillY = y;

            if (isDrillDownDefined && panel3d.parentChart != null
             && panel3d.parentChart.getDrillNumber() > 0)
            {
                if (!chart.isPopupMenuEnabled()) {
                    isPrevDrillOp = true;
                } else {
                    if (selectobj instanceof MultiDimData) {
                        isPrevDrillOp = true;
                    } else {
                        if (!isPopupTrigger) {
                            isPopupTrigger = e.isPopupTrigger();
                        }

                        isPopupMenuOp = true;
                    }
                }
            } else if (selectobj instanceof MultiDimData) {
                if (e.getClickCount() == backLinkClickCount && goBackHyperLink()) {
                    // fire action event in the hyper link is clicked AND follwed
                    fireEvent(this, 0);
                    return;
                }

                //user can choose hyperlink or popup menu if isHyperLinkEnable=true and isPopupMenuEnable=true.
                if(!isHyperLinkExisted(chart.select(cg, x, y)) && chart.isPopupMenuEnabled()) {
                    if (!isPopupTrigger) {
                        isPopupTrigger = e.isPopupTrigger();
                    }

                    isPopupMenuOp = true;
                }
            } else {
                if (chart.isPopupMenuEnabled()) {
                    if (!isPopupTrigger) {
                        isPopupTrigger = e.isPopupTrigger();
                    }

                    isPopupMenuOp = true;
                } else {
                    if (e.getClickCount() == backLinkClickCount 
                    && goBackHyperLink()) {
                        // fire action event in the hyper link is clicked AND follwed
                        fireEvent(this, 0);
                        return;
                    }
                }
            }
        }
         
        // display data or slice data
        if((selectobj instanceof MultiDimData || selectobj instanceof FaceData) &&
          (popupMenu == null || !popupMenu.isVisible())) {                   
                
            // Plain left press on data stores the pick data and may draw its hint. Right press
            // shows the data point's or face's hyperlink, preferring the link hint over the raw
            // link. By default the back-link mask is also the right button, so both branches can
            // act on one press.
            this.initBackImage(true);              

  			if(mouseMask == 0) {
                if(!(selectobj instanceof MultiDimData)) {
                    fireEvent(this, 0);
                    return;
                }
                
                dataPointSelected = true;
                eventArg = chart.pickdata;
               	if(chart.getShowDataState())
                	displayHint(chart.pickdata, dataBgColor, dataBorderColor, dataFontColor,dataFont, x + hintX, y + hintY);
            } else if (mouseMask == IOUtil.getRightMouseClickMask()) { 
                String link=null;
                String hyperHint=null;
                if(selectobj instanceof MultiDimData) {
                    HyperLink lnk = getLink();
                    if(lnk == null) {
                        fireEvent(this, 0);
                        return;
                    }
                    link = lnk.link;
                    hyperHint = lnk.getHintValue();
                }
                else{
                    FaceData faceData = (FaceData)selectobj;
                    if (faceData == null ||
                    	faceData.getHyperLink() == null ||
                        faceData.getHyperLink().trim().equals("")) {
                    	fireEvent(this, 0);
                    	return;
                    }
                    link = faceData.getHyperLink();
                    hyperHint = faceData.getHint();
                }
                    
                // to get the current line
                Vector svec = new Vector();
                if(hyperHint!=null && !hyperHint.trim().equals(""))
                	svec.addElement(hyperHint);
                else
                	svec.addElement(link);
                    
                // Holds the link last found by getLink, which is the one for this point in the
                // data-point case.
                eventArg = selecthyperLink;
                if(showLink)
	                displayHint(svec, linkBgColor, linkBorderColor, linkFontColor, linkFont, x + linkX, y + linkY);
			}
            g.drawImage(offScreenImage2, 0, 0, this);
            // fire action event 
            fireEvent(this, 0);
        } 
          
	    // Any selected object other than a String also fires with the target name, so one press
	    // can fire more than one event.
	    if(selectobj != null && !(selectobj instanceof String)) {
	        eventArg = chart.targetName;
	        fireEvent(this, 0); 
	    }
	    
	    // An undo-zoom gesture stops here, so the double-click toggle below is skipped.
	    if(zoomUndo(e)) return;
	    
	    if(mouseMask == 0 && e.getClickCount() >= 2){ 	        	
	        toggle3DControlPanel();	        
	    }
	    
	}
	
	/**
	 * Flips the viewer's hide flag and lets it show or hide the navigation controls; 2D charts and
	 * a cleared btogglepanel leave them alone.
	 */
	private void toggle3DControlPanel(){
		if (btogglepanel && !chart.is2DimChart()) {					        	
		    panel3d.hidepanel = !panel3d.hidepanel;
		    panel3d.toggleNavControl();		    
		    
		}
	}
	
	/**
	 * handle mouse drag event, including resize.
	 */
	public void mouseDragged(MouseEvent e) {
		// Moves of less than 5 pixels in both directions from the press point, and points within 5
		// pixels of any panel edge, are ignored. From a press at (100,100), (103,98) is ignored
		// and (106,100) is handled.
		int x = e.getX();
		int y = e.getY();
		
		if(  Math.abs(lastx-x) < 5 && Math.abs(lasty-y) < 5 ||
			 x <=5 || x >=width-5 || y<=5 || y>=height-5)   return;		
		// resize table
		if(chart.showTable()) {
			// The column border moves by the step since the last event, never below 0, and lastx
			// advances so the next step is incremental; the whole panel is redrawn each time.
			if(changeTableSize) {
				int change = x - lastx;
				chart.gt.cBorder[cell] = Math.max(0,chart.gt.cBorder[cell]+change);
				update(this.getGraphics());
				lastx = x;
				return;
			}
			// drag table
			else if(changeTablePosition) {
				// The table's pending position moves by the step and rect is set; the new position
				// takes effect on release. There is no return, so a table drag also falls into the
				// drag drawing below.
				int changex = chart.gt.ox + x - lastx;
				int changey = chart.gt.oy + y - lasty;
				chart.gt.rect = true;
				chart.gt.ox = changex;
				chart.gt.oy = changey;
				lastx = x;
				lasty = y;
			}
		}
		
		// The chart itself moves only without a zoom option. Its proportion is the saved value
		// plus total delta over size: width 400, saved 0.1, dragged 40 pixels right gives 0.2. The
		// table follows, below the chart for direction 2 and to its right otherwise, shifted by
		// aTCX and aTCY.
		if( isDragOp ) {
			if(dragtarget == chart 
			&& chart.getZoomOption() == -1) {
				chart.setChart_XProp(old_XProp + (float)(x-lastx)/width);
				chart.setChart_YProp(old_YProp + (float)(y-lasty)/height);
				// adjust the graphic table coordinated
				if(chart.gt.direction == 2) {
				    chart.gt.x = (int)(chart.winWidth * chart.chart_XProp + chart.aTCX);
				    chart.gt.y = (int)(chart.winHeight * (chart.chart_YProp + chart.chart_heightProp) + chart.aTCY);
				} else {
				    chart.gt.x = (int)(chart.winWidth * (chart.chart_XProp + chart.chart_widthProp) + chart.aTCX);
				    chart.gt.y = (int)(chart.winHeight * chart.chart_YProp + chart.aTCY);
				}
			} else if(dragtarget == chart.legend) {
				// The vertical legend offset is subtracted unless the reference is at the top,
				// because the offset then runs upward while screen y runs down.
				chart.setLegendXOffset(old_XProp + (float)(x-lastx)/width);
                // consider the orientation of the axis  
                if(!chart.isReferenceAtTop())
                    chart.setLegendYOffset(old_YProp - (float)(y-lasty)/height);
                else
                    chart.setLegendYOffset(old_YProp + (float)(y-lasty)/height);
			} else if(dragtarget == chart.legend2) {
                chart.setLegendXOffset2(old_XProp + (float)(x-lastx)/width);
                // consider the orientation of the axis  
                if(!chart.isReferenceAtTop())
                    chart.setLegendYOffset2(old_YProp - (float)(y-lasty)/height);
                else
                    chart.setLegendYOffset2(old_YProp + (float)(y-lasty)/height);
			} else {
				// Tables, scrollbars and zoom boxes only record the delta from the press point;
				// drawFrame draws them and mouseReleased applies them.
				dx = x - lastx;
				dy = y - lasty;
            }
		   	drawFrame();
		   	return;
        }
        
        // Resizing continues only while the raw modifiers still equal the press mask, so releasing
        // a key or button cancels it.
        isResizeOp = isResizeOp && e.getModifiers() == resizeMask;
        isResizeCanvasOp = isResizeCanvasOp && !isResizeOp && e.getModifiers() == resizeCanvasMask;
		if(isResizeOp || isResizeCanvasOp) {
			if(dragtarget == chart) {
				// New proportion is the old pixel size plus the delta, over the panel size.
				// Proportion 0.6 at width 500 dragged 50 pixels gives (300 + 50) / 500 = 0.7.
				// Values outside 0.1 to 1 are dropped and the last valid one stays.
				float tempWidth = (chart.chart_widthProp * width + (x - lastx))/width;
				if(tempWidth > 0.1 && tempWidth < 1) newChartWidth = tempWidth;

				float tempHeight = (chart.chart_heightProp * height + (y - lasty))/height;
				if(tempHeight > 0.1 && tempHeight < 1) newChartHeight = tempHeight;
			}
			drawFrame();
			return;
		}
        
		if(isZoomOp) {
		    // The rubber band continues only while the zoom modifier is still held; otherwise the
		    // zoom is dropped and the panel repainted.
		    isZoomOp = isZoomOp && (e.getModifiers() & ~InputEvent.BUTTON1_MASK) == zoomMask;
	        if (isZoomOp) {
	            previousX = x;
	            previousY = y;
				// draw a rubber-band line
				drawRubberBandLine();
				return;
			} else 
			    repaint();
		}		
	}
	
    /**
     * handle mouse released event, including mouse dragged event and resize event.
     * It also handles drill down and previous drill down event.
     */
    public void mouseReleased(MouseEvent e) {
		int x = e.getX(); 
        int y = e.getY();
		
		// A table move is committed by copying the pending ox, oy into x, y; all table edit modes
		// end on release.
		if(chart.showTable()) {
			if(changeTablePosition) {
                chart.gt.rect = false;
                chart.gt.x = chart.gt.ox;
                chart.gt.y = chart.gt.oy;
				paint();
		    }
			changeTableSize = false;
			changeTabSize = false;
			changeTablePosition = false;
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
     
        // Drill and popup requests run only when the release is exactly at the press point.
        if(isNextDrillOp && x == drillX && y == drillY) {
            isNextDrillOp = false;
            nextDrillDown();
            return;
        }
        
        if(isNextFieldDrillOp && x == drillX && y == drillY) {
            isNextFieldDrillOp = false;
            nextFieldDrillDown();
            return;
        }
        
        if(isPrevDrillOp && x == drillX && y == drillY) {
            isPrevDrillOp = false;
            previousDrillDown();
            return;
        }
        
        // A fresh menu is built from the viewer each time and shown only if it has items; any data
        // hint is removed first.
        if(isPopupMenuOp && x == drillX && y == drillY) {
            isPopupMenuOp = false;
			if(!isPopupTrigger) isPopupTrigger = e.isPopupTrigger();
            if (isPopupTrigger) {
                removeDataBox(x, y);
                popupMenu = new CPopupMenu(panel3d);                
                if(popupMenu.getItemCount() > 0) {
					add(popupMenu);
					popupMenu.show(this, x, y);
				}
                return;
            }
        }
        
		// Resize commits both proportions after repositioning annotation text. Canvas resize grows
		// the panel by the drag distance. Drags on the chart with a zoom option commit the zoom,
		// and scrollbar drags shift it. Plain chart moves were already applied while dragging.
		if(dragResizeInit) {
            dragResizeInit = false;
            if(isResizeOp) {
                isResizeOp = false;
                // re-assign the chart width and height prop.
                if(newChartWidth != 0 && newChartHeight != 0) {
                	chart.reCalculateAnnotationTextPosition(chart.chart_widthProp,newChartWidth,
                							 chart.chart_heightProp,newChartHeight );
                    chart.chart_widthProp  = newChartWidth;
                    chart.chart_heightProp = newChartHeight;
                    redoOffScreenImage();
                }    
            } else if(isResizeCanvasOp) {
                isResizeCanvasOp = false;
                // for scrollable convas
                if(showScrollPane) {
                    setSize(width + (x-lastx), height + (y-lasty));
                    redoOffScreenImage();
                }                 
            } else if(isDragOp && dragtarget != null) {
                isDragOp = false;
                if(dragtarget == chart) {
                    // zoom options: 0 = x zoom, 1 = y zoom, 2 = x and y zoom
                    if(chart.getZoomOption() == 0) 
                        processZoomX(x, (e.isControlDown() == false));
                    else if(chart.getZoomOption() == 1) 
                        processZoomY(y, (e.isControlDown() == false));
                    else if(chart.getZoomOption() == 2) {
                        // With both axes zoomable, y is processed before x, because processZoomX
                        // may rewrite dx and lastx but not dy or lasty.
                        processZoomY(y, !e.isControlDown());
                        processZoomX(x, !e.isControlDown());
                    }
                } else if(dragtarget.toString().equals("XSCROLLBAR")) {
                    // The drag distance becomes a fraction of the plot size divided by the current
                    // ratio; y is negated because screen y grows downward while the axis grows
                    // upward.
                    chart.setXZoom((float)dx/chart.chartwidth/chart.xratio, 1, true);
                } else if(dragtarget.toString().equals("YSCROLLBAR")) {
                    chart.setYZoom(-(float)dy/chart.chartheight/chart.yratio, 1, true);
                }
                
                // The chart is drawn at the new settings and the image marked stale so the next
                // paint rebuilds it.
                update(this.getGraphics());
                redoOffScreenImage();
            }
            repaint();
            dragtarget = null;
            return;
        }
        
        ZoomFrame zFrame = null;
        Timestamp ts1 = null, ts2 = null;
        int categoryType = chart.getCategoryType();
        // 91, 92 and 93 are the date, time and timestamp categories
        if(isZoomOp && (categoryType == 91 
        || categoryType == 92 
        || categoryType == 93)) {

            // For date, time and timestamp categories, each end of the range comes from the data
            // point under the press or release, or else the nearest axis tick at that x. The zoom
            // is applied only when both ends exist and the start is not after the end.
            Graphics g = this.getGraphics();
            if(showScrollPane) g = pane.getClippedGraphics(g);
            lastX = x;
            lastY = y;
            
            CGraphics cgraphics = new CGraphics(g, this, height, width, chart);
            // find out what is beneath the mouse cursor
            Object selectobj = chart.select(cgraphics, x, y);
            if(selectobj instanceof MultiDimData) endZoom = new PickData(chart.pickdata);
            else endZoom = null;
            
            if(startZoom != null) ts1 = getZoomBound(startZoom);
            else ts1 = getClosestBound(0);
            if(endZoom != null) ts2 = getZoomBound(endZoom); 
            else ts2 = getClosestBound(1);
            if(ts1 != null && ts2 != null && !ts1.after(ts2)) {
            
                zFrame = new ZoomFrame(panel3d, chart.getCategoryType());
                if (panel3d.zoomHistVector.size()==0) {
                    if(chart.isTimeChart()) origChartProcessed = true;
                    else origChartProcessed = false;
                }
                
                // The current range is pushed as history before the new range is set, so zoomUndo
                // can restore it.
                panel3d.zoomHistVector.addElement(
                new ZoomHistory(zFrame.zoomOpts.getRangeValue(0),
                  zFrame.zoomOpts.getRangeValue(1),
                  zFrame.zoomOpts.getScaleValue(),
                  zFrame.zoomOpts.getScaleUnit(),
                  zFrame.zoomOpts.isLinearScale()));
                
                if(ts1.before(ts2)) {
                    zFrame.zoomOpts.setRangeValue(0, ts1);
                    zFrame.zoomOpts.setRangeValue(1, ts2);  
                    zFrame.zoomOpts.setScaleUnit(DateTime.getAutoScaleUnit(ts1, ts2));
                } else {
                    zFrame.zoomOpts.setRangeValue(0, ts2);
                    zFrame.zoomOpts.setRangeValue(1, ts1);
                    zFrame.zoomOpts.setScaleUnit(DateTime.getAutoScaleUnit(ts2, ts1));
                }
                
                // Both bounds are enabled so the exact selected range is applied, with a scale
                // unit picked from its length.
                zFrame.zoomOpts.disableLowerBound.setState(false);
                zFrame.zoomOpts.disableUpperBound.setState(false);              
                zFrame.performZoom(true);
            }
        }
         
        // Any zoom gesture ends here and the rubber band is erased.
        if (isZoomOp) {
			isZoomOp = false;        
            this.repaint();
            return;
        }
        
        // if data arrow point is used
        if(dataPointSelected) {
            this.repaint();
            dataPointSelected = false;
        }       
    }
    
    /**
     * Parses the picked category with the java.sql valueOf formats: Date yyyy-mm-dd, Time
     * hh:mm:ss, Timestamp yyyy-mm-dd hh:mm:ss with optional fraction. Other category types give
     * null; a string in another format throws IllegalArgumentException.
     */
    Timestamp getZoomBound(PickData pdObject) {
        int categoryType = chart.getCategoryType();
        Timestamp tsValue = null;
        switch(categoryType) {
            case 91:
                tsValue = new Timestamp(Date.valueOf(pdObject.category).getTime());
                break;
            case 92:
                tsValue = new Timestamp(Time.valueOf(pdObject.category).getTime());
                break;
            case 93:
                tsValue = Timestamp.valueOf(pdObject.category);
                break;
        }
        return tsValue;
    }

    /**
     * The low end is the least upper tick bound at the press x and the high end the greatest lower
     * tick bound at the release x, so the range snaps inward to ticks. The tick value's toString
     * is re-parsed with the same valueOf formats, so it must print in that form.
     */
    Timestamp getClosestBound(int highBound) {
        Timestamp tsValue=null;
        java.util.Date lValue = null;
        int categoryType = chart.getCategoryType();
        int smallX = firstX;
        int bigX = lastX;
        
        if(highBound == 1) {
            lValue = (java.util.Date)chart.a_x.ticker.getGLBound(bigX);
        } else {
            lValue = (java.util.Date)chart.a_x.ticker.getLUBound(smallX);          
        }

        if(lValue == null) return null;

        String lString = lValue.toString();
        switch(categoryType) {
            case 91:
                tsValue = new Timestamp(Date.valueOf(lString).getTime());
                break;
            case 92:
                tsValue = new Timestamp(Time.valueOf(lString).getTime());
                break;
            case 93:
                tsValue = Timestamp.valueOf(lString);
                break;
        }
        return tsValue;
    }
    
	int oldZoom = 20;
	void setZoom(int value) {
		// Each step of value changes the width by 4 pixels and the height in proportion: at
		// 400x300, going from 20 to 25 gives delta 20 and 20*300/400 = 15, so 420x315.
		int delta = 4 * (value - oldZoom);
		setSize(width + delta, height + (delta * height/width));
		oldZoom = value;
	}
	
    public final Object getValue(){
        // Returns the argument of the last fired event.
        return eventArg;
    }
    
    public final int getModifier(){
    	return mouseModifier;
    }
    
    /**
     * allocate background bitmap
     */
    void initBackImage(boolean copy) {
        // The second image is remade only when missing or of a different size. With copy set, and
        // a rendered image present, it takes a copy of the chart as drawn. Otherwise the chart is
        // drawn into it directly, which drags use after hiding the dragged legend.
        if(offScreenImage2 == null || 
		   offScreenImage2.getHeight(null) != height || offScreenImage2.getWidth(null) != width) {
            this.flushImage2();
            offScreenImage2 = this.createImage(width, height);
            backbuffer2 = offScreenImage2.getGraphics();
        }
        
        if (copy && offScreenImage != null)
            backbuffer2.drawImage(offScreenImage, 0, 0, this);
        else {
        	chart.draw(backbuffer2);
        }
    }

	/*
		draw rubber band line for 2D charts only
	*/
	void drawRubberBandLine() {
		// zooming is cancelled for circular charts and these chart types
		if (chart.isCircularChart() || chart.chartType == 8 || chart.chartType == 1 
		 || chart.chartType == 5 || chart.chartType == 2 ||chart.chartType == 17
		 || chart.chartType == 16 || chart.chartType == 19) {
			// Zooming is cancelled for circular charts and the chart type codes listed, and
			// nothing is drawn.
			isZoomOp = false;
			return;
		}
		// The clean background is copied into the main buffer first, so earlier rubber bands
		// vanish; offScreenImage now holds the band until the next full redraw.
		backbuffer.drawImage(offScreenImage2, 0, 0, this);
		// When the border colour equals the desktop colour, the line uses the inverted colour so
		// it stays visible: white (255,255,255) gives black (0,0,0).
		if(chart.border.areaColor.equals(chart.desktopArea.areaColor)) {
			Color c = chart.desktopArea.areaColor;
			backbuffer.setColor(new Color((255-c.getRed()),(255-c.getGreen()),(255-c.getBlue())));
	    	} else
	    	backbuffer.setColor(chart.border.areaColor);
		// draw rubber-band line
		backbuffer.drawLine(firstX, 0, firstX, height);
		backbuffer.drawOval(firstX-5, firstY-5, 9, 9);
		// The second line and marker appear only after the mouse moves right of the start point.
		if(previousX > firstX) {
			backbuffer.drawLine(previousX, 0, previousX, height);
			backbuffer.drawOval(previousX-5, previousY-5, 9, 9);
		}
		// paint compenent to the screen
	    Graphics graphics = this.getGraphics();
	    if(showScrollPane) graphics = pane.getClippedGraphics(graphics);
	    graphics.drawImage(offScreenImage, 0, 0, this);
	    // draw the ruler
	    panel3d.repaintRulerPanels(getScrollCoord());
	}	

    /**
     * draw frame of intended action
     */
    void drawFrame() {
	    // Nothing grabbed, nothing to draw.
	    if(dragtarget == null)  return;	  
	    
		if (dragtarget ==chart || dragtarget instanceof String ) {
            if (dragtarget instanceof String ) {
                if(dragtarget.toString().equals("XSCROLLBAR")) {                
                        // Thumb position is the track start plus xmin of the width plus the drag,
                        // clamped inside the track. Width 200, xmin 0.25, xratio 0.5, dx 80: newX
                        // = xMin + 131, newW 100, which overflows and clamps to xMin + 100.
                        int xMin = chart.chartxorigin;
                        int cwidth = chart.chartwidth;                        
                        int yMin = chart.winHeight - chart.chartyorigin;
                        int newX = xMin + 1 + (int)(cwidth * chart.xmin) + dx;
                        int newW = (int)(cwidth * chart.xratio);

                        if(newX < xMin + 1) newX = xMin + 1;
                        else if(newX + newW > xMin + cwidth)
                            newX = xMin + cwidth - newW;
                        
                        backbuffer.drawImage(offScreenImage2, 0, 0, this);
		        		// draw X scrollbar
		        		backbuffer.setColor(Color.black);
                        backbuffer.drawRect(xMin + 1, yMin, cwidth, 9);
		        		backbuffer.setColor(Color.white);
		        		backbuffer.fillRect(xMin + 2, yMin + 1, cwidth - 2, 7);
		        		backbuffer.setColor(Color.black);
		        		backbuffer.fillRect(newX, yMin + 2, newW, 5);       		
        		} else if(dragtarget.toString().equals("YSCROLLBAR")) {
                    // The vertical thumb is measured from the top, so it starts at 1 - ymin -
                    // yratio of the height before the drag is added, then is clamped inside the
                    // track.
                    int yMin = chart.winHeight - chart.chartyorigin - chart.chartheight;
                    int cheight = chart.chartheight;
                    int xMin = chart.chartxorigin;                    
                    int newY = 0;                    
                    newY = yMin + 1 + (int)(cheight * (1-chart.ymin - chart.yratio)) + dy;
                    int newH =(int)(cheight * chart.yratio);
                    
                    if(newY < yMin) newY  = yMin;
                    else if(newY + newH > yMin + cheight)
                        newY = yMin + cheight - newH;
                                                                                                
				    backbuffer.drawImage(offScreenImage2, 0, 0, this);        		
		        	// draw Y scrollbar
        		    backbuffer.setColor(Color.black);        		    
                    backbuffer.drawRect(xMin - 11, yMin, 9, cheight);
        		    backbuffer.setColor(Color.white);
                    backbuffer.fillRect(xMin - 10, yMin + 1, 7, cheight - 2);
        		    backbuffer.setColor(Color.black);
        		    backbuffer.fillRect(xMin - 9, newY, 5, newH);       		
		        }
	        } else {
			    // For 2D charts the frame is the resized plot, the moved plot, or, with a zoom
			    // option, the selection box made positive: lastx 100 with dx -30 draws from x 70
			    // with width 30.
			    backbuffer.drawImage(offScreenImage2, 0, 0, this);
			int h, w;
		        if(chart.border.areaColor.equals(chart.desktopArea.areaColor)) {
					Color c = chart.desktopArea.areaColor;
					backbuffer.setColor(new Color((255-c.getRed()),(255-c.getGreen()),(255-c.getBlue())));        		
		        }else
		        	backbuffer.setColor(chart.border.areaColor);
                if(chart.is2DChart) {
                    if(isResizeOp || isResizeCanvasOp) {
                        h = (int)(height*newChartHeight);
                        w = (int)(width*newChartWidth);
                        backbuffer.drawRect((int)(width * chart.chart_XProp), (int)(height * chart.chart_YProp), w, h);
                    } else if(chart.getZoomOption() == -1) {
                        h = (int)(height * chart.chart_heightProp);
                        w = (int)(width * chart.chart_widthProp);
                        backbuffer.drawRect((int)(width * chart.chart_XProp), (int)(height * chart.chart_YProp), w, h);
                 	} else {
				        backbuffer.drawRect((dx < 0 ) ? lastx + dx : lastx, (dy < 0 ) ? lasty + dy : lasty, 
						           (dx < 0) ? -dx : dx,  (dy < 0) ? -dy : dy);
                    }
                }
			else {
                //draw bounding box for drag or resize.
                if(isResizeOp || isResizeCanvasOp) {
                    // 3D resize keeps the old aspect ratio by shrinking the side that grew too
                    // much: old 200x100 and proposed 300x120 give ratio 2.5 over 2, so width
                    // becomes 200*120/100 = 240.
                    int oldWidth = chart.xboundmax - chart.xboundmin;
                    int oldHeight = chart.yboundmax - chart.yboundmin;
                    float oldRatio = (float)(oldWidth)/oldHeight;
                    int newWidth = chart.xboundmax - chart.xboundmin + (int)((newChartWidth - chart.chart_widthProp) * width);
                    int newHeight = chart.yboundmax - chart.yboundmin + (int)((newChartHeight - chart.chart_heightProp) * height);
                    float newRatio = (float)(newWidth)/newHeight;
                    if(newRatio > oldRatio) newWidth = (int)((float)(oldWidth * newHeight)/oldHeight);
                    else if(newRatio < oldRatio)newHeight = (int)((float)(oldHeight * newWidth)/oldWidth);
                    backbuffer.drawRect(chart.xboundmin, chart.yboundmin, newWidth, newHeight);
    		    } else {
                    // For a 3D move the bounding box is recomputed from the chart's current
                    // position.
                    chart.computeBoundingBox();
    		        backbuffer.drawRect(chart.xboundmin, chart.yboundmin, chart.xboundmax-chart.xboundmin,
    				    chart.yboundmax-chart.yboundmin);
                }
			}
			chart.validatePosition();		    
		    }
		} else {
	    	// Legends are drawn at their current offsets over the background; a table gets an
	    	// outline at its pending position, below the tab strip when tabs are shown.
	    	CGraphics g = new CGraphics(backbuffer, this, height, width, chart);
            g.chart = chart;
            backbuffer.drawImage(offScreenImage2, 0, 0, this);
            
			if (dragtarget instanceof Legend) {
	            chart.legend.draw(g);
	            chart.legend2.draw(g);
			} else if(chart.showTable() && dragtarget instanceof GraphicsTable) {
		        	int adx = 0;
					if(!chart.gt.clear && chart.gt.tabPanel) adx=chart.gt.tab_height;
					backbuffer.setColor(Color.black);
					backbuffer.drawRect(chart.gt.ox,chart.gt.oy+adx,chart.gt.totalLength,chart.gt.rrow*chart.gt.heightPerCell);
			}
		}

		// paint to screen
		Graphics graphics = getGraphics();
		if(showScrollPane) graphics = pane.getClippedGraphics(graphics);

		// The second image is never blitted directly; the composed main image is, then the rulers
		// follow the scroll position.
		if(offScreenImage != null) graphics.drawImage(offScreenImage, 0, 0, this);
		graphics.dispose();

		// draw the ruler
		panel3d.repaintRulerPanels(getScrollCoord());
    }
    
    /**
     * See whether the selected object has a hyper link.
     */
    private boolean isHyperLinkExisted(Object selectobj) {
	   	// Only data points with a non-blank link from getLink, and faces with a non-blank
	   	// hyperlink, count as having links. getLink also updates selecthyperLink.
	   	if(selectobj instanceof MultiDimData){
	      	HyperLink lnk = getLink();
            if(lnk == null) return false;
        }else{
        	if(!(selectobj instanceof FaceData)) return false;
            FaceData faceData = (FaceData)selectobj;
            if (faceData.getHyperLink() == null ||
            	faceData.getHyperLink().trim().equals(""))
                return false;
        }
        return true;    	
    }

    boolean gotoHyperLink(Object selectobj) {
    	// -1, -1 is passed as the point, so an image-map lookup has no real position.
    	return gotoHyperLink(selectobj, -1, -1);
    }
     
    /**
     * See whether mouse hits a hyper link. If hits. Goto that link 
     */
    boolean gotoHyperLink(Object selectobj, int x, int y) {        
        // Without chart.cgraphics no link can be found. If it has no map list but the chart has
        // hyperlinks, the chart is drawn to the panel first.
        if(chart.cgraphics == null) return false;
        if(chart.cgraphics.maplist == null 
        && chart.getHyperLinkList() != null
        && chart.getHyperLinkList().size() > 0) 
            chart.draw(this.getGraphics());
            
        String link=null;
        String target=null;
        // find out whether the mouse hit a hyperlink or not 
        if(selectobj instanceof MultiDimData){
        	HyperLink lnk = getLink();
            if(lnk == null) return false;
            else{
	            link = lnk.link;
	            target = lnk.target;
            }
        } else if(selectobj instanceof FaceData){
        	FaceData faceData = (FaceData)selectobj;
            if (faceData.getHyperLink() == null
            || faceData.getHyperLink().trim().equals(""))
            	return false;
            link = faceData.getHyperLink().trim();
            target = faceData.getTarget();
        } else {
        	if(!chart.cgraphics.imagemap)  return false;
            String[] lnkInfo = chart.cgraphics.findLinkContaining(x, y);
            if(lnkInfo == null) return false;
            link = lnkInfo[0].trim();
            target = lnkInfo[1];
        }
        
        // perform hyperlinking
        String prevFile = panel3d.filename;
        if(prevFile == null) {
            firstChart = chart;
            prevFile = NONAME;
        }
        if(panel3d.do_openChart(link, target)) {
			// record link history
			panel3d.linkhistory.addElement(prevFile); 
			// clean zoom history vector
			panel3d.zoomHistVector.removeAllElements();
		}
		
        return true;
    } 
	
    /**
     * Go back to the previous link in the link history
     */
    boolean goBackHyperLink() {
        // History entries are either Chart objects, pushed by nextFieldDrillDown, which are
        // reopened directly, or file names; the NONAME marker reopens firstChart. Zoom history is
        // cleared only for file-name entries.
        if(panel3d.linkhistory.size() > 0) {
            if(panel3d.linkhistory.lastElement() instanceof Chart) {
               Chart tmpCht = (Chart)panel3d.linkhistory.lastElement(); 
               panel3d.linkhistory.removeElement(tmpCht);
               panel3d.do_openChart(tmpCht);
            } else {
                // get hyperlink
                String prevName = (String)panel3d.linkhistory.lastElement();
                panel3d.linkhistory.removeElementAt(panel3d.linkhistory.size() - 1);
                panel3d.zoomHistVector.removeAllElements();
                if(prevName.equals(NONAME)) 
                    panel3d.do_openChart(firstChart);
                else
                    panel3d.do_openChart(prevName, "");
            }
			return true;
        }
        return false;
	}
    
	/**
	 *	return hyperlink for the target
	 */
	HyperLink getLink() {
		// Matches the current pick data against the chart's hyperlink list; a blank link gives
		// null although selecthyperLink still holds it.
		selecthyperLink = new HyperLink(chart.pickdata).findNewLink(
				chart.getHyperLinkList());
	
		if (selecthyperLink == null)
			return null;
	
		String s = selecthyperLink.link.trim();
	
		if (s.equals(""))
			return null;
	
		return selecthyperLink;
	}
	    
    public void displayHint(String s) {
        // Shown on the applet status line when an applet context is present.
        if (appletcontext != null) appletcontext.showStatus(s);
    }
    
    public void flushImage() { 
        // Both flush methods free the image's resources and null the field so it is recreated on
        // demand.
        if(offScreenImage != null) { 
            offScreenImage.flush();
            offScreenImage = null;
        }
    }
    
    public void flushImage2() { 
        if(offScreenImage2 != null) { 
            offScreenImage2.flush();
            offScreenImage2 = null;
        }
    }

    private void displayHint(PickData pd, Color bgColor, Color borderColor, Color fnColor, Font font, int x, int y){
    	// A custom hint from the viewer's hint box info wins over the default lines built from the
    	// pick data.
    	if(panel3d.getHintBoxInfo() != null && panel3d.getHintBoxInfo().getHint(pd) != null)
            displayHint(panel3d.getHintBoxInfo().getHint(pd), bgColor, borderColor, fnColor, dataFont, x, y);
        else
            displayHint(pd.toVec(), bgColor, borderColor, fnColor, dataFont, x, y);
    }
    
    private void displayHint(String str, Color bgColor, Color borderColor, Color fnColor, Font font, int x, int y){
    	// Text is split at CR and LF; StringTokenizer skips empty tokens, so blank lines are
    	// dropped.
    	StringTokenizer st = new StringTokenizer(str, "\n\r");
    	Vector vec = new Vector();
    	while (st.hasMoreTokens()) {
    		vec.addElement(st.nextToken());    			                            	
    	}				    			

    	displayHint(vec, bgColor, borderColor, fnColor, dataFont, x, y);	
    }
    
    public Dimension getHintBoxOffset(){
    	return new Dimension(hintX, hintY);
    }
    
    public void setHintBoxOffset(Dimension dimension){
    	// Offsets are read and written as Dimensions: width is the x offset, height the y offset.
    	this.hintX = dimension.width;
    	this.hintY = dimension.height;
    }

    public Dimension getHyperLinkOffset(){
    	return new Dimension(linkX, linkY);
    }
    
    public void setHyperLinkOffset(Dimension dimension){
    	this.linkX = dimension.width;
    	this.linkY = dimension.height;
    }

    private void displayHint(Vector svec, Color bgColor, Color borderColor, Color fnColor, Font font, int x, int y){
        // The box is the widest line plus the width of two "A" characters, and line height times
        // line count plus 4. Three lines of 14-pixel height give 46. It is shifted left or up to
        // stay inside the panel and drawn on the second image only, so the caller must blit it.
        int w = 0;
		FontMetrics fm = backbuffer2.getFontMetrics(font);
		int cw = fm.stringWidth("A");
		for(int i = 0; i < svec.size(); i++)
			w = Math.max(w, fm.stringWidth((String)svec.elementAt(i)));
		w+=2*cw;
		int txtheight = fm.getMaxAscent() + fm.getMaxDescent();
		int h = txtheight * svec.size()+4;
        
		if(x + w > width) x = width - w;
		if(y + h > height) y = height - h;
		
		// With a border colour the box is filled and outlined in that colour; without one it is a
		// raised 3D rectangle.
		if (borderColor != null) {
			backbuffer2.setColor(bgColor);
            backbuffer2.fillRect(x - 2, y, w, h);
			
			backbuffer2.setColor(borderColor);
            backbuffer2.drawRect(x - 2, y, w, h);
		} else {
			backbuffer2.setColor(bgColor);
            backbuffer2.fill3DRect(x - 2, y, w, h, true);
		}

		backbuffer2.setColor(fnColor);
		backbuffer2.setFont(font);		
    	if(chart != null) chart.doChartRendering(backbuffer2);
		
		// one line per vector element
		for(int i = 0; i < svec.size(); i++) {
			// Each line's baseline is one line height further down, indented by one character
			// width.
			backbuffer2.drawString(svec.elementAt(i).toString(), x+cw, y+(i+1)*txtheight);
		}
    }
    
    /**
     * get the current scroll coord. percentage of viewable space
     */    
    Dimension getScrollCoord() {
        // Each scroll position becomes a fraction of its range times the panel size: value 150 on
        // a 0 to 600 range is 0.25, giving 300 for a 1200-pixel-high panel. Without a scroll pane
        // it is (0, 0).
        Dimension d = new Dimension();
        if(showScrollPane) {        
            // 0 <= x, y <= 1
            double delta = (double)vAdjust.getValue() /(vAdjust.getMaximum() - vAdjust.getMinimum());
            d.height = (int)(delta * getSize().height);
            delta = (double)hAdjust.getValue() /(hAdjust.getMaximum() - hAdjust.getMinimum());
            d.width = (int)(delta * getSize().width);
            return d;
        } 
        return d;
    }

    final boolean zoomUndo(MouseEvent e) {
        // Raw modifiers, button bits included, must equal the undo mask, by default Ctrl plus
        // button 3, with the set click count.
        if(!handleZEvents || undoZoomMask != e.getModifiers() 
        || e.getClickCount() != undoZoomClickCount)
            return false;
        return zoomUndo();
    }
    
    /** 
     * undo zoom 
     */
    final boolean zoomUndo() {
    	// Restores the range and scale saved before the last zoom and pops that entry. When the
    	// last entry is undone and the chart was not a time chart before zooming, the zoom is
    	// cancelled as well.
    	ZoomFrame zFrame = null;
		if(panel3d.zoomHistVector.size() == 0)
			return false;
		else {
			// Undo zoom
			zFrame = new ZoomFrame(panel3d, chart.getCategoryType());
			if (1 == panel3d.zoomHistVector.size() && origChartProcessed==false )
				zFrame.zoomOpts.cancelZoom(true);
			ZoomHistory lastZoom = (ZoomHistory) panel3d.zoomHistVector.lastElement();
			zFrame.zoomOpts.setRangeValue(0, lastZoom.ts1);
			zFrame.zoomOpts.setRangeValue(1, lastZoom.ts2);
			zFrame.zoomOpts.setScaleValue(lastZoom.scaleValue);
			zFrame.zoomOpts.setScaleUnit(lastZoom.scaleUnit);
			zFrame.zoomOpts.setLinearScale(lastZoom.linearScale);
			zFrame.performZoom();
			panel3d.zoomHistVector.removeElement(lastZoom);
		}
        return true;
    }
	
    public void previousDrillDown() {
        
        String tplName = null;
        
        // Going up: at or below level zero the parent chart is reloaded, drill history is dropped
        // and the parent is opened.
        if(panel3d.parentChart == null) return;
           
        panel3d.parentChart.decrementDrillNumber();
        if(panel3d.parentChart.getDrillNumber() <= 0) {
            panel3d.parentChart.usedColumns = null;
            if(panel3d.parentChart.showTable()) GraphicsTable.recoverTableSize(panel3d.parentChart);	
            panel3d.parentChart = ReloadChart.reloadData(panel3d.parentChart,true);
            panel3d.drillHistory = null;
            chart.valueTable.setDrillHistory(null);
            panel3d.do_openChart(panel3d.parentChart);
            return;
        }
        
        if(!panel3d.parentChart.isDrillDownDefined()) return;
        if(panel3d.drillHistory == null) return;
        
        if(panel3d.originalMetaData == null) 
            panel3d.originalMetaData = ReloadChart.getMetaDataInfo(panel3d.parentChart);
        
        // The level is lowered and raised again around reading the drill settings, so they come
        // from the level one step up.
        panel3d.parentChart.decrementDrillNumber();
        int map[] = panel3d.parentChart.getDrillDownMap();
        int dim = panel3d.parentChart.getDrillDownDimension();
        int cType = panel3d.parentChart.getDrillDownType();
        boolean dType = panel3d.parentChart.isDrillDown2D();
        panel3d.parentChart.incrementDrillNumber();
        int valCol = panel3d.parentChart.getValueMap();
        int subvalCol = panel3d.parentChart.getSubValueMap();
        if(panel3d.parentChart.summaryChart) {
        	valCol = panel3d.parentChart.originalMap[valCol];
        	if(subvalCol >= 0) subvalCol = panel3d.parentChart.originalMap[subvalCol];
        }
        
        // Builds the chart from the data of the previous drill step, keeps the value table
        // settings, and opens the level's template if one exists.
        PreprocInfo tsInfo = panel3d.drillHistory.createPreprocInfo(map, dim, valCol, subvalCol, cType, dType,
                                            panel3d.parentChart.primaryAggregate,panel3d.parentChart.secondaryAggregate);
        ValueTable valueTableSave = chart.valueTable;     
                                            
    	chart =  Chart.createChart(this, 
            cType,
            dType,
            null, panel3d.drillHistory.previousDrill(tsInfo), null);
        chart.setSubFilesTable(panel3d.parentChart.getSubFilesTable());
        panel3d.drillHistory.setChartType(chart, tsInfo);
        if(valueTableSave != null) 
            chart.valueTable = new ValueTable(chart,valueTableSave);
                        
        tplName = createDrillTemplateName();
        if(doesTemplateFileExist(tplName)) {
            do_loadTemplate(tplName);
            if(chart.showTable()) GraphicsTable.recoverTableSize(chart);	
        } else {
        	if(chart.showTable()) GraphicsTable.recoverTableSize(chart);	
       	 	panel3d.do_openChart(chart);
        }
        
    }
    
    boolean isFieldDrillDownEnabled() {
        // Field drill-down needs a current node with at least one child.
        if(chart.currentNode == null) return false;
        if(chart.currentNode.getChildCount() <= 0) return false;
        return true;
    }
    
    void nextFieldDrillDown() {
        // The first child node's file is opened with values matched by column name to the picked
        // value, series or category; columns that match none stay null. The opened object is
        // pushed on the link history so goBackHyperLink can reopen it.
        DrillDownNode cNode = chart.currentNode.getChildAt(0);
        
        int mapping[] = cNode.getColumnMapping();
        if(mapping == null) System.out.println("MAPPING IS NULL");
        
        Object value[] = new Object[mapping.length];
        
        for (int i = 0; i < mapping.length; i++) {
            String param = chart.colData[mapping[i]].getName();
            
            if (param.equals(chart.pickdata.valueName)) {
                try {
                    value[i] = DataType.createObject((chart.pickdata.value + ""),
                    chart.colData[mapping[i]].getDataType());
                } catch (Exception ex) {
                    System.out.println("VIEWPANEL:  CANNOT GET FIELD DATA!");
                    value[i] = "";
                }
            }else if (param.equals(chart.pickdata.seriesName))
                value[i] = chart.pickdata.series;
            else if (param.equals(chart.pickdata.categoryName))
                value[i] = chart.pickdata.category;
        }
        
        Object obj = panel3d.do_openChart(cNode.getFileName(), value);
        
		if (obj!=null) {
			// record link history
			panel3d.linkhistory.addElement(obj); 
			// clean zoom history vector
			panel3d.zoomHistVector.removeAllElements();
		}
    }

	public void nextDrillDown() {
		// The first drill makes the current chart the parent and creates the drill history, so
		// later levels share it.
		if (panel3d.parentChart==null) panel3d.parentChart = chart;
		if (!panel3d.parentChart.isDrillDownDefined()) return;
		if (panel3d.drillHistory==null) {
			if(panel3d.originalMetaData == null) 
			panel3d.originalMetaData = ReloadChart.getMetaDataInfo(panel3d.parentChart);
			panel3d.drillHistory = new DrillHistory(panel3d.parentChart,panel3d.originalMetaData);
		    chart.valueTable.setDrillHistory(panel3d.drillHistory);
		}
		if(panel3d.parentChart.drillDownVector.size() > 0) 
			isDrillDownDefined = true;
		else
			isDrillDownDefined = false;
			
		int map[] = panel3d.parentChart.getDrillDownMap();
		int dim = panel3d.parentChart.getDrillDownDimension();
		int cType = panel3d.parentChart.getDrillDownType();
		boolean dType = panel3d.parentChart.isDrillDown2D();
		int valCol = panel3d.parentChart.getValueMap();
		int subvalCol = panel3d.parentChart.getSubValueMap();
		if(panel3d.parentChart.summaryChart) {
			valCol = panel3d.parentChart.originalMap[valCol];
			if(subvalCol >= 0) subvalCol = panel3d.parentChart.originalMap[subvalCol];
		}
	
		PreprocInfo tsInfo = panel3d.drillHistory.createPreprocInfo(map, dim, valCol, subvalCol, cType, dType,
											panel3d.parentChart.primaryAggregate,panel3d.parentChart.secondaryAggregate);
		ValueTable valueTableSave = chart.valueTable;
	
		// The chart for the next level is built first; if it has too little data, a warning is
		// shown and the drill step just added is removed, leaving the current chart and level
		// unchanged.
		Chart tempChart = Chart.createChart(this, 
			cType,
			dType,
			null, panel3d.drillHistory.nextDrill(chart.pickdata,tsInfo), null);
		tempChart.setSubFilesTable(panel3d.parentChart.getSubFilesTable());
        
        if(tempChart.notEnoughData()) {
            OurMessageDialog.showWarning(this, true, "Not enough data available to plot");
            panel3d.drillHistory.removeLastDrill();
		} else {
            // On success the new chart replaces the current one, the level rises, value table
            // settings carry over, and the level's template is loaded if one exists.
            chart = tempChart;
            panel3d.drillHistory.setChartType(chart, tsInfo);
            panel3d.parentChart.incrementDrillNumber();
            if(valueTableSave != null) 
                chart.valueTable = new ValueTable(chart,valueTableSave);
    		String tplName = createDrillTemplateName();
    
            if(doesTemplateFileExist(tplName)) {
                do_loadTemplate(tplName);
                if(chart.showTable()) GraphicsTable.recoverTableSize(chart);
            } else {
                if(chart.showTable()) GraphicsTable.recoverTableSize(chart);	
               	panel3d.do_openChart(chart);
            }
        }
	}
	
	public void do_loadTemplate(String file) {
		// ".tpl" is added when missing. If the stream cannot be opened or loading throws, even an
		// Error, the current chart stays; on success the loaded chart replaces it and the viewer
		// opens it.
		if(file == null) return;
		if(!file.endsWith(".tpl")) file += ".tpl";
		ReadDataFile readfile = new ReadDataFile();

		DataInputStream din = null;
		Chart newChart;
		try {
			din = readfile.getInputStream(chart, file); 
			newChart = null;
		} catch (Exception ex) {
			System.out.println(LanguageEncoder.getText("Error")+ex.toString());
			return;
		}
		try {
			newChart = new LoadChart().loadTemplate(chart, din);
		}catch (Exception ex) {
			ex.printStackTrace();
			try {readfile.close();} catch (Exception e) {}
			return;
		}catch (Error err) {
			try {readfile.close();} catch (Exception e) {}
			return;
		}		
		try {readfile.close();} catch (Exception e){}
		chart=newChart;
		panel3d.do_openChart(chart);		
	}

	public String createDrillTemplateName() {
		if(panel3d.parentChart == null) panel3d.parentChart = chart;
            
        if(panel3d.parentChart.drillDownVector.size() > 0) 
            isDrillDownDefined = true;
        else
            isDrillDownDefined = false;
            
        if(panel3d.parentChart.drillDownVector.size() <= 0) 
            return null;
		// Drill number n uses template index n - 1, never below 0. Dynamic drill-down uses one
		// template name for every level. A name containing ':' is used without the template path
		// in front. Path "tpl/", name "drill", drill number 2 gives "tpl/drill1.tpl".
		int num = panel3d.parentChart.getDrillNumber()-1;
        if(num < 0) num = 0;
		
		int index = panel3d.parentChart.drillTemplateName.indexOf(':');
		String drillTName = null;
		
		if(panel3d.parentChart.isDynamicDrillDown) {
			if (index<0) drillTName = panel3d.parentChart.drillTemplatePath + panel3d.parentChart.drillTemplateName;
			else drillTName = panel3d.parentChart.drillTemplateName;
			if (!drillTName.endsWith(".tpl"))
				drillTName+=".tpl";
		}
		else if (index<0) drillTName = panel3d.parentChart.drillTemplatePath +
							 panel3d.parentChart.drillTemplateName + num + ".tpl";
		else drillTName = panel3d.parentChart.drillTemplateName + num + ".tpl";
		
		return drillTName;
	}

    public boolean doesTemplateFileExist(String file) {
        // A template exists when its stream can be opened; any exception counts as missing.
        if(file == null) return false;
        if(!file.endsWith(".tpl")) file += ".tpl";
        
        ReadDataFile readfile = new ReadDataFile();
		DataInputStream din = null;
        
        try {
            din = readfile.getInputStream(chart, file); 
        } catch (Exception ex) {
            try {
                readfile.close();
            } catch (Exception e) {}
            return false;
        }
        
		try {readfile.close();} catch (Exception e) {};
        return true;
    }

	/**
	 * One zoom undo step: range, scale value, scale unit and linear-scale flag; the constructor
	 * stores the earlier time first.
	 */
	private class ZoomHistory {
		Timestamp ts1 = null;		
		Timestamp ts2 = null;
		String scaleValue = null;
		int scaleUnit = 0;
		boolean linearScale = false;
		ZoomHistory(Timestamp lb, Timestamp ub, String sValue, int sUnit, boolean lScale) {
			if(lb.before(ub)) {
				ts1 = lb;
				ts2 = ub;
			} else {
				ts1 = ub;
				ts2 = lb;
			}
			scaleValue = sValue;
			scaleUnit = sUnit;
			linearScale = lScale;
		}
	}
	
	/****************** ACCESSOR AND MUTATOR METHODS *******************/
	public final int getDragModifier() { return dragMask; }
	/**
	 * Getters for the gesture masks, click counts and enable flags that mousePressed, mouseDragged
	 * and zoomUndo check.
	 */
	public final int getDragClickCount() { return dragClickCount; }
	public final int getZoomModifier() { return zoomMask; }
	public final int getZoomClickCount() { return zoomClickCount; }
	public final int getResizeModifier() { return resizeMask; }
	public final int getResizeClickCount() { return resizeClickCount; }
	public final int getResizeCanvasModifier() { return resizeCanvasMask; }
	public final int getResizeCanvasClickCount() { return resizeCanvasClickCount; }
	public final int getForwardLinkModifier() { return forwLinkMask; }
	public final int getForwardLinkClickCount() { return forwLinkClickCount; }
	public final int getBackLinkModifier() { return backLinkMask; }
	public final int getBackLinkClickCount() { return backLinkClickCount; }
	public final int getUndoZoomModifier() { return undoZoomMask; }
	public final int getUndoZoomClickCount() { return undoZoomClickCount; }
	public final boolean areZoomEventsEnabled() { return handleZEvents; }
	public final boolean isDragEnabled() { return dragChart; }
	public final boolean isResizeEnabled() { return resizeChart; }
	public final boolean isResizeCanvasEnabled() { return resizeCanvas; }
	public final boolean isForwardLinkEnabled() { return goForwLink; }
	public final boolean isBackLinkEnabled() { return goBackLink; }
	
	/**
	 * Setters take effect from the next press. mousePressed compares masks after removing the
	 * left-button bit, but resize dragging and zoomUndo compare raw modifiers.
	 */
	public final void setDragModifier(int m) { dragMask = m; }
	public final void setDragClickCount(int c) { dragClickCount = c; }
	public final void setZoomModifier(int m) { zoomMask = m; }
	public final void setZoomClickCount(int c) { zoomClickCount = c; }
	public final void setResizeModifier(int m) { resizeMask = m; }
	public final void setResizeClickCount(int c) { resizeClickCount = c; }
	public final void setResizeCanvasModifier(int m) { resizeCanvasMask = m; }
	public final void setResizeCanvasClickCount(int c) { resizeCanvasClickCount = c; }
	public final void setForwardLinkModifier(int m) { forwLinkMask = m; }
	public final void setForwardLinkClickCount(int c) { forwLinkClickCount = c; }
	public final void setBackLinkModifier(int m) { backLinkMask = m; }
	public final void setBackLinkClickCount(int c) { backLinkClickCount = c; }
	public final void setUndoZoomModifier(int m) { undoZoomMask = m; }
	public final void setUndoZoomClickCount(int c) { undoZoomClickCount = c; }
	public final void setZoomEventsEnabled(boolean b) { handleZEvents = b; }
	public final void setDragEnabled(boolean b) { dragChart = b; }
	public final void setResizeEnabled(boolean b) { resizeChart = b; }
	public final void setResizeCanvasEnabled(boolean b) { resizeCanvas = b; }
	public final void setForwardLinkEnabled(boolean b) { goForwLink = b; }
	public final void setBackLinkEnabled(boolean b) { goBackLink = b; }
	
	/**
	 * dx is the drag width recorded by mouseDragged. A release left of the plot selects from the
	 * plot's left edge to the press point; right of it, from the press to the right edge. A
	 * leftward drag flips so lastx is the left end. Plot x 50, width 300, press 200, release 120:
	 * dx -80 becomes 80 from 120, start (120-50)/300 = 0.233, ratio 80/300 = 0.267.
	 */
	void processZoomX(int currX, boolean isZoomIn) {
		int minXPix = chart.chartxorigin;
		int deltaXPix = chart.chartwidth;
		int maxXPix = minXPix + deltaXPix;
		if(currX < minXPix) { 
			dx = lastx - minXPix;
			lastx = minXPix;
		} else if(currX > maxXPix) {
			dx = maxXPix - lastx;
		}
		if(dx < 0) {
			lastx = currX;
			dx = -dx;
		}
		float startX = (float)(lastx - minXPix)/deltaXPix;
		float ratio = (float)dx/deltaXPix;		
		chart.setXZoom(startX, ratio, isZoomIn);		
	}
	
	/**
	 * Screen y grows down, so the start is measured up from the plot bottom. Bottom 400, height
	 * 300, press 150, release 250: dy 100 moves lasty to 250, ratio 100/300 = 0.333, start
	 * (400-250)/300 = 0.5. An upward drag keeps the press point as the lower end and negates dy.
	 */
	void processZoomY(int currY, boolean isZoomIn) {
		int maxYPix = chart.winHeight - chart.chartyorigin;
		int deltaYPix = chart.chartheight;
		int minYPix = maxYPix - deltaYPix;
		if(currY < minYPix) { 
			dy = minYPix - lasty;
		} else if(currY > maxYPix) {
			dy = maxYPix - lasty;
			lasty = maxYPix;
		}
		if(dy <= 0) {
			dy = -dy;
		} else {
			lasty = Math.min(currY, maxYPix);
		}
		float ratio = (float)dy/deltaYPix;
		float startY = 0;
		startY = (float)(maxYPix - lasty)/deltaYPix;
		chart.setYZoom(startY, ratio, isZoomIn);
	}	
}
