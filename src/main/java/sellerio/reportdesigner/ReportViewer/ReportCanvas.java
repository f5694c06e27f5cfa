/*
 * Draws a report page into an off-screen image and copies it onto an AWT canvas, which sits either
 * alone or inside a CScrollPane in a panel that can also hold a ReportToolBar. The canvas
 * hit-tests the image map produced by each draw, so it can show hover hints, follow bookmarks,
 * hyperlinks and drill-down links, and keep a back history of visited reports. It also handles
 * section and page stepping, zoom, a designer layout with rulers, printing, reload, and export to
 * a local file or to a servlet. State shared across methods is the current report, its lazily
 * built ReportUI, the page and section counters, two off-screen images and the image map.
 * setReport clears reportUI and the first image, so the next update builds a new ReportUI and
 * redraws; hint drawing works on the second image, which starts as a copy of the first.
 */
package sellerio.reportdesigner.ReportViewer;

import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Vector;

import sellerio.common.awt.Arc;
import sellerio.common.client.ServerMessage;
import sellerio.common.param.OrderedParameterSet;
import sellerio.common.param.Parameters;
import sellerio.common.paramquery.EnterParamDialog;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.swing.SwingUtil;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbBrowseDirectories;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.ZoomGraphics;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.ImageMapNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.PaginatedReport;
import sellerio.reportdesigner.report.PrintReport;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportUI;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportMain;

/**
 * Registers itself as mouse and motion listener in the constructor and as key listener on the
 * first paint that has a report.
 */
public class ReportCanvas extends CCanvas  implements Runnable,
  MouseListener, MouseMotionListener, KeyListener{

  /**
   * Servlet URL used by exportServlet and showExportInBrowser; it stays null until
   * setExportServlet is called.
   */
  String exportServlet=null;
  /**
   * When true, export asks for a local file and writes it; when false, the exported bytes are
   * posted to exportServlet.
   */
  boolean exportTarget=true;
  /**
   * Dynamic-export settings applied to the report by setupDynamicExport; once
   * hasDefaultDynamicExportParam is true the server dialog is not shown again.
   */
  boolean isDynamicExport=false;
  String serverName="localhost";
  int serverPort=8080;
  String servletDir="servlet/";
  boolean hasDefaultDynamicExportParam = false;

  BrowseDirectories browseDir;

  private Report report;

  Image offScreenImage;
  Image offScreenImage2;
  Graphics backBuffer, backBuffer2;
  /**
   * Default only; every constructor overwrites it with the value it is given.
   */
  int scrollBarOption = 1;
  boolean loading = false;
  boolean isRefreshEnabled = true;
  boolean isExportEnabled = true;
  /**
   * Size last requested through setSize while a scroll pane is shown; it is never smaller than the
   * scroll pane's view at that time.
   */
  int prefWidth = 500;
  int prefHeight = 500;
	CScrollPane scrollPane;
	private boolean showScrollPane;
  /**
   * Set on the first paint with a report, when the key listener is added; removeCanvasListener
   * removes the key listener only if this is true.
   */
  private boolean isKeyReady = false;

  private ReportUI reportUI;

  /**
   * One-based page and section counters; update redraws whenever they differ from the ones
   * reportUI reports.
   */
  int page=1;
  int section=1;

  /**
   * Popup state: mousePressed records the press position and clears the flags, and mouseReleased
   * shows the menu only if the release is at that same position.
   */
  boolean isPopupMenuOp;
  boolean isPopupTrigger;
  int lastx, lasty;
  /**
   * Cursor saved before long operations and restored after them; showDataBox also restores it when
   * the pointer leaves every link.
   */
  Cursor currentCursor;

  /**
   * ImageMapNode hit areas from the last draw, in unzoomed page coordinates; null until the first
   * draw.
   */
  Vector imageMap;//must re-init when reload

  /**
   * Default colours and font used for hover hints by the short displayHint overload.
   */
  Color dataBgColor=new Color(253,250,217), dataFontColor=Color.black;
  Font dataFont=new Font("TimesRoman", Font.PLAIN, 10);
  /**
   * Offsets added to the pointer position before a hint box is placed.
   */
  int hintX=0, hintY=0;

  MouseThread mouseThread=null;

  /**
   * True while a hint box is on screen, so removeDataBox knows it has to repaint the clean page.
   */
  boolean isDataPointSelected;

  /**
   * Set to true when event 'mouse over' is desired.
   */
  boolean showDataHint=true;

  /** This vector store all the links clicked.
   */
  public  Vector linkHistory = new Vector();

  /**
   * Back navigation is a double click with the right-click mask; forward navigation is a single
   * click whose modifiers are zero once BUTTON1_MASK is removed, so a plain left click.
   */
  private int backLinkMask = IOUtil.getRightMouseClickMask();
  private int forwLinkMask = 0;
  private int forwLinkClickCount = 1;
  private int backLinkClickCount = 2;
	private IReportMain reportMain;
  private MouseListener mouseListener=null;
  private MouseMotionListener mouseMotionListener=null;
  /**
   * Scale applied to the page image; zoom keeps it at 0.2 or above, and setZoomFactor limits it to
   * 2.0.
   */
  private double zoomFactor = 1.0;
  /**
   * In designer mode the page is drawn on a gray backdrop 50 pixels in from the top-left corner,
   * and translate subtracts that offset from mouse positions.
   */
  private boolean designer=false;
  private CRuler xRuler, yRuler;
  private Color canvasBackgroundColor = Color.white;
  /**
   * Must match the g.translate(50,50) used in update and initBackImage, or hit-testing in designer
   * mode misses its targets.
   */
  public static final int PAGELAYOUT_OFFSET = 50;
  public boolean menuVisible=true;
  public boolean sectionMenuVisible=true;
  public boolean pageMenuVisible=true;
  public boolean outputMenuVisible=true;
  public boolean backMenuItemVisible=true;
  public boolean refreshMenuItemVisible=true;
  public boolean goToMenuItemVisible=true;
  public boolean sortMenuVisible=true;
  public boolean zoomMenuItemVisible=true;
  public boolean multiDrillDownVisible=true;
  public boolean toolbarMenuVisible=true;
  /**
   * Names of menu items to hide, created on first use by the set...MenuItemVisible methods.
   */
  public Vector invisibleSectionMenuItem;
  public Vector invisiblePageMenuItem;
  public Vector invisibleOutputMenuItem;
  private ReportToolBar reportToolBar;
  private Container toolbarContainer;

	/**
	 * Passes scroll-bar option 0 to the main constructor.
	 */
	public ReportCanvas(Report report){
		this(report, 0);
	}

  /**
   * Any exception while building the canvas is printed and swallowed, which leaves a partly built
   * canvas.
   */
  public ReportCanvas(Report report, int scrollBarOption){
    try{
      browseDir = new QbBrowseDirectories();
      // Runs while showScrollPane is still false, so the setSize call inside setReport goes
      // straight to the component and skips the scroll-pane branch.
      setReport(report);
      setBackground(Color.white);
    	if (report!=null)
    		canvasBackgroundColor = report.getBackgroundColor();
     ServerMessage.setComponent(this);
     this.scrollBarOption = scrollBarOption;
		 if (scrollBarOption == CScrollPane.NEVER)
			 showScrollPane = false;
		 else{
			 showScrollPane = true;
       scrollPane = new CScrollPane(this, scrollBarOption);
      Adjustable vAdjust = scrollPane.getVAdjustable();
      Adjustable hAdjust = scrollPane.getHAdjustable();
      // Makes one scroll-arrow step five times the default unit increment.
      vAdjust.setUnitIncrement(5*vAdjust.getUnitIncrement());
      hAdjust.setUnitIncrement(5*hAdjust.getUnitIncrement());
      // Makes the canvas the page size in pixels plus a 100-pixel margin in each direction.
      setSize(QbUtil.toPixel(report.getPageWidth())+100,
              QbUtil.toPixel(report.getPageHeight())+100);
		 }
      // The toolbar is created here but only shown after setReportToolBarVisible(true) adds it to
      // the south of the panel.
      reportToolBar = new ReportToolBar(this);
			CPanel mainPanel = new CPanel();
      // The scroll pane, which wraps this canvas, or else the bare canvas fills the panel;
      // getReportComponent returns that panel.
      if (showScrollPane)
         mainPanel.add("Center", scrollPane);
      else
         mainPanel.add("Center", this);
      toolbarContainer = mainPanel;
      addMouseListener(this);
      addMouseMotionListener(this);
      // The mouse thread gets motion events apart from the forwarding in mouseMoved;
      // removeCanvasListener detaches it and stops it.
      mouseThread = new MouseThread(this);
      addMouseMotionListener(mouseThread);
      mouseThread.setPriority(Thread.MIN_PRIORITY);
      mouseThread.start();
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }

  public ReportToolBar getReportToolBar(){ return reportToolBar; }

  /**
   * Adds the toolbar to the south of the panel or removes it, then revalidates so the layout
   * updates at once; does nothing without a panel.
   */
  public void setReportToolBarVisible(boolean b) {
    if (toolbarContainer == null) return;
    if (!b) {
      toolbarContainer.remove(reportToolBar);
      toolbarContainer.validate();
    } else {
      toolbarContainer.add("South", reportToolBar);
      toolbarContainer.validate();
    }
  }

  /**
   * Reports the toolbar as visible only if it is currently a direct child of the panel.
   */
  public boolean isReportToolBarVisible() {
    if (toolbarContainer == null) return false;
    for (int i = 0; i < toolbarContainer.getComponentCount(); i++) {
      if (toolbarContainer.getComponent(i) == reportToolBar) return true;
    }
    return false;
  }

	protected Container getToolbarContainer(){
		return toolbarContainer;
	}


 public void setExportEnabled(boolean b){ isExportEnabled = b; }
 public boolean isExportEnabled(){ return isExportEnabled; }
 public void setRefreshEnabled(boolean b){ isRefreshEnabled = b; }
 public boolean isRefreshEnabled(){ return isRefreshEnabled; }

 public boolean isExportToMultiPages(){
     return report.isExportToMultiPages();
 }

 public void setExportToMultiPages(boolean state){
     report.setExportToMultiPages(state);
 }
 public void setExportToSingleWPagination(boolean state){
   report.setExportToSingleWPagination(state);
 }

  /**
   * Detaches the canvas's own listeners and stops the mouse thread; the key listener is removed
   * only if paint has added it.
   */
  private void removeCanvasListener(){
    if (mouseThread != null) {
      try {
        removeMouseMotionListener(mouseThread);
        mouseThread.pleaseStop();
      } catch (Exception e) {}
      mouseThread = null;
    }
    removeMouseListener(this);
    removeMouseMotionListener(this);
    if(isKeyReady ){
        removeKeyListener(this);
    }
  }

  protected void finalize() throws Throwable{
    removeCanvasListener();
  }

  public Report getReport(){
    return report;
  }

  /**
   * Wraps the current report through QbReport.createQbReport on every call, or returns null when
   * there is no report.
   */
  public QbReport getQbReport(){
    if (report==null)
      return null;
    return QbReport.createQbReport(report);
  }

	/**
	 * Returns the panel holding the canvas or scroll pane and any toolbar, which is the component
	 * to place in a UI.
	 */
	public Component getReportComponent(){
		return toolbarContainer;
	}

  public void setReport(Report report) throws Exception{
    setReport(report, null);
  }
  /**
   * Installs a new report. Both back buffers are painted gray first, so no stale page shows before
   * the redraw. Resource paths are then copied onto the new report, the canvas is resized, page
   * and section go back to 1, and reportUI is cleared so the next update builds a ReportUI for the
   * new report.
   */
  public void setReport(Report report, Report parentReport) throws Exception{

    Dimension d=getSize();

    if (backBuffer!=null){
      backBuffer.setColor(java.awt.Color.gray);
      backBuffer.fillRect(0,0, (int)d.getWidth(),(int)d.getHeight() );
    }
    if (backBuffer2!=null){
      backBuffer2.setColor(java.awt.Color.gray);
      backBuffer2.fillRect(0,0, (int)d.getWidth(),(int)d.getHeight() );
    }

    //Carry over the chart, image, sub-report, drill-down and domain paths
    if(parentReport != null && parentReport.currentNode != null){
    	// The parent report's current node wins. Its domain path comes from the parent report's
    	// own field, and an empty string is not copied.
    	if(parentReport.currentNode.getChartPath() != null)
    		report.setChartPath(parentReport.currentNode.getChartPath());
    	if(parentReport.currentNode.getImagePath() != null)
        report.setImagePath(parentReport.currentNode.getImagePath());
    	if(parentReport.currentNode.getSubReportPath() != null)
    		report.setSubReportPath(parentReport.currentNode.getSubReportPath());
    	if(parentReport.currentNode.getDrillDownPath() != null)
    		report.setDrillDownPath(parentReport.currentNode.getDrillDownPath());
    	if (parentReport.domainPath!=null && !parentReport.domainPath.equals(""))
    		report.domainPath = parentReport.domainPath;
    }else if(this.report != null && this.report.currentNode != null){
    	// Without a parent, paths come from the outgoing report's current node, which is why
    	// this.report is replaced only afterwards.
    	if(this.report.currentNode.getChartPath() != null)
    		report.setChartPath(this.report.currentNode.getChartPath());
    	if(this.report.currentNode.getImagePath() != null)
        report.setImagePath(this.report.currentNode.getImagePath());
    	if(this.report.currentNode.getSubReportPath() != null)
    		report.setSubReportPath(this.report.currentNode.getSubReportPath());
    	if(this.report.currentNode.getDrillDownPath() != null)
    		report.setDrillDownPath(this.report.currentNode.getDrillDownPath());
			if ((this.report.currentNode.getDomainPath()!=null) && ! this.report.currentNode.getDomainPath().equals(""))
				report.domainPath = this.report.currentNode.getDomainPath();
    }


    // Assigned only after the copying above, because the else branch reads the previous report.
    this.report = report;
    setSize(QbUtil.toPixel(report.getPageWidth())+100,
            QbUtil.toPixel(report.getPageHeight())+100);
    // Runs before reportUI is set to null, so the old ReportUI's page state is reset too.
    resetPages();
    resetOffScreenImage();
    reportUI=null;

  }

  public void setSize(Dimension d){
    setSize(d.width, d.height);
  }

	/**
	 * Without a scroll pane the size passes straight through. With one, each dimension becomes the
	 * larger of the request and the current view, for example view 800x600 and request 700x900
	 * give 800x900, and the result is remembered as the preferred size.
	 */
	public void setSize(int w, int h){
		if( !showScrollPane ) {
			super.setSize(w,h);
			return;
		}
		if (scrollPane!=null){
			Dimension size = scrollPane.getViewSize();
			prefWidth	 = Math.max(size.width, w);
			prefHeight = Math.max(size.height, h);
		}else{
			prefWidth = w;
			prefHeight = h;
		}
		super.setSize(prefWidth, prefHeight);
  }

  /**
   * With a scroll pane, each dimension is the larger of the page's pixel size and the last size
   * set.
   */
  public Dimension getPreferredSize(){
		if( !showScrollPane ) return super.getPreferredSize();

    if (report==null)
      return new Dimension(prefWidth, prefHeight);
    return new Dimension (
      Math.max(QbUtil.toPixel(report.getPageWidth()), prefWidth),
      Math.max(QbUtil.toPixel(report.getPageHeight()), prefHeight)
      );
  }

	/**
	 * Without a scroll pane this returns the component's preferred size, not its minimum size.
	 */
	public Dimension getMinimumSize(){
		if( !showScrollPane ) return super.getPreferredSize();
		return new Dimension(prefWidth, prefHeight);
	}

  /**
   * Switches to the report held by the IReport and clears the off-screen image so the next paint
   * redraws it.
   */
  public void setRepaint(IReport report){
        try {
            setReport(report.getReportInfo());
            resetOffScreenImage();
            repaint();
        }catch(Exception ex){
            ex.printStackTrace();
        }
  }

  /**
   * With no report it falls back to default painting. Otherwise the first such paint adds the key
   * listener for Ctrl+R, and drawing is delegated to update.
   */
  public void paint(Graphics g){
    if (report==null){
      super.paint(g);
      return;
    }
    if(!isKeyReady ){
        addKeyListener(this);
        isKeyReady = true;
    }
    update(g);
  }

  /**
   * Paints the page through the off-screen image, which is rebuilt only when missing or when page
   * or section changed; otherwise the cached image is just copied, which keeps repaints cheap.
   */
  public void update(Graphics g){
		if(showScrollPane){
			scrollPane.doLayout();
			// With a scroll pane all drawing goes through the pane's clipped graphics.
			g = scrollPane.getClippedGraphics(g);
		}
    boolean redrawBG = false;

    // Designer mode paints its own gray backdrop and page frame, so the background fill below is
    // skipped.
    if (designer) {
      if (xRuler != null) xRuler.setZoomFactor(zoomFactor);
      if (yRuler != null) yRuler.setZoomFactor(zoomFactor);
      Dimension d=getSize();
      g.setColor(java.awt.Color.gray);
      g.fillRect(0,0, (int)d.getWidth(),(int)d.getHeight() );
      g.setColor(Color.black);
      // The frame starts at 49 and is one pixel wider than the zoomed page, so it encloses a page
      // drawn from 50.
      g.drawRect(
        49,
        49,
        1 + (int)Math.floor(QbUtil.toPixel(report.getPageWidth())*zoomFactor), 1 + (int)Math.floor(QbUtil.toPixel(report.getPageHeight())*zoomFactor)
      );
      // A black rectangle offset to 53 sits behind the page and shows as a 4-pixel band past its
      // right and bottom edges.
      g.fillRect(
        53,
        53,
        1 + (int)Math.floor(QbUtil.toPixel(report.getPageWidth())*zoomFactor), 1 + (int)Math.floor(QbUtil.toPixel(report.getPageHeight())*zoomFactor)
      );
      // Moves the origin to the page corner; translate(int) undoes this offset for mouse
      // positions.
      g.translate(50,50);
    } else if (canvasBackgroundColor != null) {
      redrawBG = true;
    } else if (isSwing()) {
		  redrawBG = true;
    }

    try{
      currentCursor=getCursor();
      // ReportUI is built lazily from this Graphics, with image mapping on so each draw collects
      // the hit areas used by hints and links; reportMain is told the current page and section.
      if(reportUI==null){
        reportUI=new ReportUI(report, g);
        reportUI.setImageMapEnabled(true);
				if(reportMain!=null)
					reportMain.goToPageSection(page, section);
      }
      if(offScreenImage==null || page!=reportUI.getPage() || section!=reportUI.getSection()){
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        flushImage();
        // The image is the zoomed page size, so a zoom of 0.5 gives half the page's pixel width
        // and height.
        offScreenImage=createImage(
          QbUtil.toPixel(report.getPageWidth()*zoomFactor),
          QbUtil.toPixel(report.getPageHeight()*zoomFactor) );
        backBuffer=offScreenImage.getGraphics();
        // ZoomGraphics takes the unzoomed page size and the factor, so reportUI can keep drawing
        // in page coordinates.
        if (zoomFactor != 1)
            backBuffer = new ZoomGraphics(backBuffer, QbUtil.toPixel(report.getPageWidth()), QbUtil.toPixel(report.getPageHeight()), zoomFactor, zoomFactor);
        reportUI.draw(backBuffer, page, section);
        // Refreshed after every redraw so hit-testing matches the page now shown.
        imageMap=reportUI.getImageMap();
      }
      if (redrawBG) {
          Dimension d=getSize();
          if (canvasBackgroundColor != null)
              g.setColor(canvasBackgroundColor);
          else
              g.setColor(Color.white);
          g.fillRect(0,0, (int)d.getWidth(),(int)d.getHeight() );
      }

      g.drawImage(offScreenImage, 0, 0, this);

      if(reportToolBar!=null)
        reportToolBar.setEnabled();
			setCursor(currentCursor);
    }catch (OutOfMemoryError mem) {
      setCursor(currentCursor);
      System.out.println("Release Memory ...");
      System.gc();
      this.repaint();
      return;
    }catch(Exception ex){
    	setCursor(currentCursor);
      ex.printStackTrace();
      return;
    }finally{
      // Runs after success too, so the cursor ends as the default rather than the one restored
      // above.
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * True only if the current image map has at least one drill-down link; false before the first
   * draw.
   */
  boolean isBackButtonVisible(){
    if( imageMap==null )
      return false;
    for(int i=0; i<imageMap.size(); i++){
      ImageMapNode node=(ImageMapNode)imageMap.elementAt(i);
      if(node.isDrillDownLink())
        return true;
    }
    return false;
  }

  /**
   * To show up data hint when mouse is moved over a data point.
   * If the data point has no hint, nothing happens.
   */
    void showDataBox(int xpos, int ypos) throws Exception {
    // Does nothing when hints are turned off; with no report the canvas detaches its listeners.
    if (!showDataHint) return;
    if (report == null) {
      removeCanvasListener();
      return;
    }

    // Mouse coordinates are turned into unzoomed page coordinates before the image map is
    // searched.
    ImageMapNode link=getImageMapNode(translate(xpos), translate(ypos));
    if(link!=null){
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // The hint is positioned in page coordinates; displayHint scales it back by the zoom
        // factor.
        isDataPointSelected = displayHint(link.getHint(), translate(xpos), translate(ypos));
    }else{
        setCursor(currentCursor);
    }

  }

  /**
   * To remove hint when mouse is moved away from a data point
   */
    void removeDataBox(int xpos, int ypos) throws Exception {
        // Acts only when the pointer is over no link and a hint is showing, so plain movement over
        // the page does not repaint.
        if (report == null) {
          removeCanvasListener();
          return;
        }

        ImageMapNode link=getImageMapNode(translate(xpos), translate(ypos));
        if(link==null){
            if(isDataPointSelected){
                // Copying the clean page into the second buffer paints over the hint drawn there.
                initBackImage(true);
                Graphics graphics=getGraphics();
								if(showScrollPane)
									graphics = scrollPane.getClippedGraphics(graphics);
                Dimension d=getSize();
								if(showScrollPane)
									graphics = scrollPane.getClippedGraphics(graphics);
                if (canvasBackgroundColor != null)
                    graphics.setColor(canvasBackgroundColor);
                else
                    graphics.setColor(Color.white);
                graphics.fillRect(0,0, (int)d.getWidth(),(int)d.getHeight() );

                graphics.drawImage(offScreenImage2, 0, 0, this);
                isDataPointSelected=false;
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Returns the first node in image-map order whose Rectangle, Polygon or Arc contains the
     * point; nodes with other shapes are never matched, and the result is null before the first
     * draw.
     */
    ImageMapNode getImageMapNode(int xpos, int ypos){
        if(imageMap==null)
            return null;
        for(int i=0; i<imageMap.size(); i++){
            ImageMapNode node=(ImageMapNode)imageMap.elementAt(i);
	    if(node.getObject() instanceof Rectangle){
	    	if(((Rectangle)node.getObject()).contains(xpos, ypos))
	    		return node;
	    }
	    if(node.getObject() instanceof Polygon){
	    	if(((Polygon)node.getObject()).contains(xpos, ypos))
	    		return node;
	    }
	    if(node.getObject() instanceof Arc){
	    	if(((Arc)node.getObject()).contains(xpos, ypos))
	    		return node;
	    }
        }
        return null;
    }

    private boolean displayHint(String str, int x, int y){
        return displayHint(str, dataBgColor, dataFontColor, dataFont, x + hintX, y + hintY);
    }

    /**
     * A null or blank hint draws nothing and returns false. Otherwise the clean page is copied
     * into the second buffer, the box is measured from the font, pushed inside the zoomed page,
     * drawn, and the whole buffer is copied straight onto the screen.
     */
    private boolean displayHint(String str, Color bgColor, Color fnColor, Font font, int x, int y){
        if(str==null || str.trim().equals(""))
            return false;
				initBackImage(true);
				x = (int) Math.ceil(x * zoomFactor);
				y = (int) Math.ceil(y * zoomFactor);
        FontMetrics fm=backBuffer2.getFontMetrics(font);
        // The box is the text width plus two widths of "A": text 60 pixels wide with "A" at 7
        // gives w = 74, with the text starting 7 pixels in.
        int cw=fm.stringWidth("A");
        int w=fm.stringWidth(str);
				w+=2*cw;
        int txtheight=fm.getMaxAscent()+fm.getMaxDescent();
        int h=txtheight + 4;
        // Clamps the box to the page edge so it is not clipped; the bound uses the zoomed page
        // size.
        if ( x+ w > QbUtil.toPixel(report.getPageWidth()*zoomFactor))
        	x=QbUtil.toPixel(report.getPageWidth()*zoomFactor)-w;
        // For example, a zoomed page 600 pixels high with y = 590 and h = 18 moves y to 582.
        if ( y+ h > QbUtil.toPixel(report.getPageHeight()*zoomFactor))
        	y=QbUtil.toPixel(report.getPageHeight()*zoomFactor)-h;

        backBuffer2.setColor(bgColor);
        // The raised box starts 2 pixels left of x; the text baseline sits at y plus the full
        // ascent and descent.
        backBuffer2.fill3DRect(x-2, y, w, h, true);
        backBuffer2.setColor(fnColor);
        backBuffer2.setFont(font);
        backBuffer2.drawString(str, x+cw, y+txtheight);

        // Drawn straight to the screen instead of through repaint; a later full paint copies
        // offScreenImage, which has no hint, and so removes it.
        Graphics graphics=getGraphics();
        Dimension d=getSize();
				if(showScrollPane)
					graphics = scrollPane.getClippedGraphics(graphics);
			if (canvasBackgroundColor != null)
					graphics.setColor(canvasBackgroundColor);
			else
        graphics.setColor(Color.white);
        graphics.fillRect(0,0, (int)d.getWidth(),(int)d.getHeight() );
        graphics.drawImage(offScreenImage2, 0, 0, this);

        return true;
    }

    boolean gotoHyperLink(String target, String link){
        if(link==null || link.trim().equals(""))
            return false;
        if(link.trim().equals("http://") || link.trim().equals("https://"))
            return false;
        Object obj = do_openReport(link, target, null, -1, null);
        if(obj!=null)
            linkHistory.addElement(obj);
        return true;
    }

    /**
     * The bookmark's y is in report units, so the top margin is added before converting to pixels;
     * the view scrolls to x = 0 at that position and the page is redrawn.
     */
    void gotoBookmark(int pageNumber, int section, double y){
        try{
            setPage(pageNumber);
            setSection(section);
            if (reportMain != null)
                reportMain.updatePreviewToolBar();
			int xPos = 0;
			int yPos = QbUtil.toPixel(y + report.getTopMargin());
            if (scrollPane != null)
                scrollPane.setScrollPosition(new Point(xPos, yPos));
			resetOffScreenImage();
            repaint();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Tries, in order, a report object carried by the link, a linked file listed in the sub-files
     * table, and report bytes in the link. Parameters marked "UnMapped" are prompted for or set to
     * defaults. Any exception makes it return false without navigating.
     */
    boolean gotoDrillDownLink(Report ddReport, byte[] bytearray, String link, Object[] params, int nodeIndex, String parentFile){
        if(link==null || link.trim().equals(""))
            return false;
        if(link.trim().equals("http://") || link.trim().equals("https://"))
            return false;
        try{
            if(ddReport!=null){
            	Parameters ps=ddReport.getParametersInSequence();

 				// Counts link parameters that have no mapped value.
 				int unMappedCt=0;
 				if(params!=null){
					for(int i=0; i < params.length; i++)
						if(params[i].equals("UnMapped"))
							unMappedCt++;
		 		}

		 		if (unMappedCt > 0){//at least one parameter is unMapped
         	DBInfoBasic dbInfo=ddReport.dbInfo;
         	QueryFileInfo queryFileInfo=(QueryFileInfo)dbInfo;
         	QueryInParam [] queryInParam=queryFileInfo.getInSet().getParameter();

         	// With prompting, mapped values are preset, parameters are arranged in prompt order
         	// and the parameter dialog is shown.
         	if (ddReport.isPrevParamPrompt){
						int paramCt=ps.size();
						// Row i holds the parameters of prompt group i and column j their position
						// within that group.
						QueryInParam [][]paramInPromptSequence=new QueryInParam[paramCt][paramCt];
         		OrderedParameterSet ops = report.getParametersInSequence(
         			report.currentNode.getChildAt(nodeIndex), true);
         		unMappedCt=0;
						// Mapped values are written to the query parameter with the same index as
						// the link parameter.
						for(int i=0; i<params.length; i++){
							if(!params[i].equals("UnMapped"))
								queryInParam[i].setValue(params[i]);
         		}
         		// to read in order
         		for( int i=0; i<ops.getOrderCount(); i++){
         			// Each query parameter is placed by matching its name to the ordered entry at
         			// group i, position j.
         			for( int j=0; j<ops.getParamsAt(i).size(); j++){
         				for (int k=0; k<queryInParam.length; k++){
         					if ( queryInParam[k].getParamName().equals(ops.get(i, j).name()) ){
         					  paramInPromptSequence[i][j]=queryInParam[k];
         					}
         				}
         			}
         		}

         		// Builds a new connection description from the existing one, either by JNDI name
         		// or by URL, driver and credentials.
         		DBInfoBasic newDBInfo;
   					if(dbInfo.isUseJNDIDataSource()){
   						newDBInfo=new DBInfoBasic(dbInfo.getJNDIName(), dbInfo.getQuery(), dbInfo.getEnvProperties());
   					}else{
   						newDBInfo= new DBInfoBasic(dbInfo.getURLString() , dbInfo.getDriverName() , dbInfo.getUserID() ,
    						dbInfo.getPassword(), dbInfo.getQuery(), dbInfo.getAdditionalDb() );
   					}

         		QueryFileInfo qfi = new QueryFileInfo(queryFileInfo.getProductName(),queryFileInfo.getVersion(),
          	       newDBInfo,new QueryInParamSet(queryInParam ,paramInPromptSequence));

             	// The report's dbInfo is swapped only while the dialog is open and is put back
             	// before the cancel check.
             	ddReport.dbInfo=qfi;

         		EnterParamDialog dialog = new EnterParamDialog(SwingUtil.findFrameParent(this), ddReport, queryFileInfo, null, 1, true, null, null);
         		dialog.setVisible(true);
         		ddReport.dbInfo=dbInfo;
         		// Cancelling leaves the current report in place and adds no history entry.
         		if (dialog.isCancelled())
         			return false;
          }else{
 						// Without prompting, each unmapped parameter falls back to its default
 						// value.
 						for(int i=0; i<ps.size(); i++){
 							if(!params[i].equals("UnMapped"))
 								ps.get(i).setValue(params[i]);
 							else
 								ps.get(i).setValue(ps.get(i).getDefaultValue() );
 						}
 					 }

		 			}else{
            // With every parameter mapped, values are assigned by position.
            for(int i=0; i<ps.size(); i++)
                ps.get(i).setValue(params[i]);
		 			}

		 			// The data is reloaded with the new values, and the current report with its
		 			// page and section goes onto the history so going back returns to the same
		 			// place.
		 			ddReport = ReloadReport.reloadData(ddReport, false);
              linkHistory.addElement(new PaginatedReport(report, page, section));
						  setReport(ddReport);
	            repaint();
	            return true;
            }else if(Report.fileExists(reportMain.getSubFilesTable(), link)){
	            Object obj = do_openReport(link, "", params, nodeIndex, parentFile);
	            if(obj!=null)
	                linkHistory.addElement(obj);
	            return true;
            }else if (bytearray != null){
                // The parameters are wrapped in a Vector, the form LoadReport.loadReport takes.
                Vector vect=new Vector();
                vect.addElement(params);
                Report newReport=(new LoadReport()).loadReport(new DataInputStream(new ByteArrayInputStream(bytearray)), vect);
                if(newReport==null) return false;
                linkHistory.addElement(new PaginatedReport(report, page, section));
                setReport(newReport);
            			repaint();
            			return true;
            }
            // Returns false when none of the three sources is present.
            return false;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Pops the newest history entry. A PaginatedReport is reopened at its saved page and section,
     * and a name is reopened as a file; the entry that call returns is dropped, so going back adds
     * nothing to the history.
     */
    boolean goBackHyperLink(){
        if (linkHistory.size() <= 0) return false;

        Object obj=linkHistory.lastElement();
        linkHistory.removeElement(obj);

        if(obj instanceof PaginatedReport)
            do_openReport((PaginatedReport)obj);
        else
            do_openReport((String)obj, "EspressChart", null, -1, null);
        return true;
    }

  int countLinkHistory(){
    return linkHistory.size();
  }

    /**
     * setReport puts the page and section back to 1, so for a PaginatedReport the saved section
     * and page are restored afterwards; a repaint happens only in that case.
     */
    boolean do_openReport(Report newReport){
        try{
            setReport(newReport);
			if (newReport instanceof PaginatedReport){
					setSection(((PaginatedReport)newReport).getLastBrowseSection());
					setPage(((PaginatedReport)newReport).getLastBrowsePage());
            repaint();
			}
			return true;
        }catch(Exception ex){
            return false;
        }
    }

    /**
     * Names that do not end in .pak, .rpt or .xml, in any case, are opened as web links and give
     * null. A report file is loaded, given its drill-down node and installed. The return value is
     * the history entry for the report being left: its name if it has one, otherwise a snapshot of
     * it with its page and section.
     */
    Object do_openReport(String s, String target, Object []params, int nodeIndex, String parentFile){
        if (!s.toLowerCase().endsWith(".pak") && !s.toLowerCase().endsWith(".rpt") && !s.toLowerCase().endsWith(".xml")){
            try{
                // JNLP launching is tried first; otherwise an applet context is needed, and
                // relative links are resolved against the applet's document base.
                if(QbUtil.openLinkInBrowserFromJNLP(s)) return null;
                Applet applet = ServerMessage.getApplet();
                if(applet==null){
                    System.out.println("Cannot open link - applet is null: " + s);
                    return null;
                }
                if (!s.startsWith("http:") && !s.startsWith("https:")){
                    applet.getAppletContext().showDocument(
                            new URL(applet.getDocumentBase(), s), target);
                } else {
                    applet.getAppletContext().showDocument(
                            new URL(s), target);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }

            return null;
        }
        try{
            currentCursor=getCursor();
            Report parentReport = null;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Object obj=null;
            Report rpt;
            // Without parameters the file is loaded as is, and the loader's drill-down node is
            // used when it has one.
            if(params==null){
            	LoadReport lr = new LoadReport();
            	lr.setSubFilesTable(report.getSubFilesTable());
            	if (report!=null)
            		lr.setSecurityLevel(report.getPreviewSecurityLevel());
              rpt=lr.loadReportFromFile(s);
              if(rpt == null) return null;
              if (lr.getDrillDownNode() != null) {
                rpt.currentNode = lr.getDrillDownNode();
              }
            }else{
                Vector vect=new Vector();
                vect.addElement(params);
                LoadReport lr = new LoadReport();
                lr.setSubFilesTable(report.getSubFilesTable());
				if ( reportMain!=null)
				lr.setRelativeDomainPath(reportMain.getRelativeDomainPath());
                if (report!=null)	lr.setSecurityLevel(report.getPreviewSecurityLevel());

                // The node for unmapped parameters is passed only when nodeIndex is less than the
                // current node's child count.
                if(report.currentNode.getChildCount() > nodeIndex)
	                lr.setNodeForUnmappedDrillDown(report.currentNode.getChildAt(nodeIndex));
                rpt=lr.loadReportFromFile(s, vect, false, true);
                if(rpt == null) return null;

                // take the drill-down node from the sub-report the link came from, if any
                boolean sub = false;
                // Looks for the sub-report whose file name equals parentFile; the drill-down node
                // is then taken from that sub-report's tree, not the main one.
                for(int i = 0; report.subReports!=null&&i<report.subReports.size(); i++){
                	if(report.subReports.elementAt(i).getFileName().equals(parentFile)){
                		SubReportObject sro = report.subReports.elementAt(i);
                		try{
                			// If QbReport cannot be loaded, the exception sends the lookup to the
                			// precomputed sub-report array at the same index.
                			Class.forName("sellerio.reportdesigner.ReportAPI.QbReport");
                			parentReport = ((IReport)sro.getSubReport(false, false, true, report)).getReportInfo();
                		}catch(Exception ex){
                			parentReport=report.getSubReportArray()[i];
                		}
                		try{
                			rpt.currentNode = parentReport.currentNode.getChildAt(nodeIndex);
                			sub = true;
                		}catch(Exception e){}
                    }
                }
                // If no sub-report supplied a node, the child at nodeIndex of the main report's
                // current node is used.
                if(!sub)
                	rpt.currentNode = report.currentNode.getChildAt(nodeIndex);

        		ReportTable tbl=rpt.getReportTables().elementAt(0);
      		  	// In the first table, a column-break column with no drill-down name takes the
      		  	// drill-down name from its column info.
      		  	for(int j=0; j<tbl.getColumnCount(); j++){
      		  		if(rpt.colInfo[rpt.getColInfoIndex(tbl.getColumn(j))].isColumnBreak() &&
      		  														tbl.getColumn(j).getDrillDownName()==null)
      		  			tbl.getColumn(j).setDrillDownName(rpt.colInfo[rpt.getColInfoIndex(tbl.getColumn(j))].getDrillDownName());
      		  	}
            }

            setCursor(currentCursor);

            // The history entry is taken before setReport replaces the current report.
            String reportName =  report.getName();
            if (reportName != null && !reportName.equals("")) {
              // remember previous report via its name
              obj = reportName;
            } else {
              // remember previous report
              obj = new PaginatedReport(report, page, section);
            }
            // parentReport is non-null only when the link came from a sub-report, and setReport
            // then copies paths from its node.
            setReport(rpt, parentReport);
						repaint();
            return obj;
        }catch(Exception ex){
          ex.printStackTrace();
          setCursor(currentCursor);
          System.out.println(ex.toString());
            if(s.toLowerCase().endsWith(".rpt"))
                return null;
            return null;
        } finally {
    			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Prepares the second image used for hints; it does nothing before reportUI exists. The image
     * is rebuilt only when missing or when page or section changed. It has the unzoomed page size,
     * plus 100 pixels each way with a scroll pane, and the designer frame is repeated. With copy
     * true and a first image present it copies that image; otherwise it draws the page itself and
     * refreshes the image map.
     */
    void initBackImage(boolean copy){
        if( reportUI==null )
            return;
        try{

            if(offScreenImage2==null || page!=reportUI.getPage() || section!=reportUI.getSection()){
	            flushImage2();
              int width = QbUtil.toPixel(report.getPageWidth());
              int height = QbUtil.toPixel(report.getPageHeight());
              if(showScrollPane) {
	              width += 100;
	              height += 100;
              }
							offScreenImage2 = createImage(width, height);
	            backBuffer2=offScreenImage2.getGraphics();
              if (designer) {
	              Dimension d=getSize();
	              backBuffer2.setColor(java.awt.Color.gray);
	              backBuffer2.fillRect(0,0, (int)d.getWidth(),(int)d.getHeight() );
	              backBuffer2.setColor(Color.black);
	              backBuffer2.drawRect(
	                49,
	                49,
	                1 + (int)Math.floor(QbUtil.toPixel(report.getPageWidth())*zoomFactor), 1 + (int)Math.floor(QbUtil.toPixel(report.getPageHeight())*zoomFactor)
	              );
	              backBuffer2.fillRect(
	                53,
	                53,
	                1 + (int)Math.floor(QbUtil.toPixel(report.getPageWidth())*zoomFactor), 1 + (int)Math.floor(QbUtil.toPixel(report.getPageHeight())*zoomFactor)
	              );
	              backBuffer2.translate(50,50);
              } else {
  	            if (canvasBackgroundColor != null)
                  backBuffer2.setColor(canvasBackgroundColor);
  	            else
                  backBuffer2.setColor(Color.white);
								backBuffer2.fillRect(0, 0, width, height);
              }
            }
            if (copy && offScreenImage!=null)
		            backBuffer2.drawImage(offScreenImage, 0, 0, this);
				 	  else{
	            reportUI.draw(backBuffer2, page, section);
	            imageMap=reportUI.getImageMap();
			}
        }catch(Exception ex){ex.printStackTrace();}
    }

  /**
   * Releases the image's resources and clears the field so update creates a new one.
   */
  void flushImage(){
    if(offScreenImage!=null){
      offScreenImage.flush();
      offScreenImage=null;
    }
  }

    void flushImage2(){
        if(offScreenImage2!=null){
    	    offScreenImage2.flush();
    	    offScreenImage2=null;

        }
    }

  /**
   * Clears the reference without flush, which forces update to redraw.
   */
  void resetOffScreenImage(){
    offScreenImage = null;
  }

  public void run(){
 	}

  /**
   * With a custom listener the click goes only to it; otherwise the popup-trigger flag is
   * recorded, since AWT may report the trigger on press, release or click depending on the
   * platform.
   */
  public void mouseClicked(MouseEvent e){
    if (mouseListener!=null)
      mouseListener.mouseClicked(e);
    else if (!isPopupTrigger)
      isPopupTrigger=e.isPopupTrigger();
  }

  public void mouseEntered(MouseEvent e) {
    if (mouseListener!=null)
    	mouseListener.mouseEntered(e);
  }

  public void mouseExited(MouseEvent e) {
    if (mouseListener!=null)
    	mouseListener.mouseExited(e);
  }

  /**
   * Built-in handling runs only without a custom listener. A right-button double click goes back
   * if the history has entries. A plain single left click on a link follows a bookmark, a
   * drill-down link or a hyperlink, in that order. A single right click prepares the popup for
   * mouseReleased.
   */
  public void mousePressed(MouseEvent e){
    if(mouseListener==null){
        try{

              lastx = e.getX();
              lasty = e.getY();
              isPopupTrigger=false;
              isPopupMenuOp=false;

              //non-popup mouse clicks
              int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;
              if (mouseMask == backLinkMask && e.getClickCount()==backLinkClickCount){
                  if(goBackHyperLink())
			          	    return;
				    }


              ImageMapNode link=getImageMapNode( translate(lastx), translate(lasty) );
              if(link!=null){
					    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
									if (mouseMask == forwLinkMask && e.getClickCount()==forwLinkClickCount) {
									if(link.isBookmark()){
                                        gotoBookmark(link.getPageNumber(), link.getSection(), link.getY());
										return;
									}
                                    else if(link.isDrillDownLink() ) {
                                        if(gotoDrillDownLink(link.getDrillReport(), link.getByteArray(), link.getLink(), link.getParameters(),
													link.getDrillDownNodeIndex(), link.getParentFile()))
                                            return;
                                    }
	                            else if (gotoHyperLink(link.getTarget(), link.getLink()))
	                                return;
				          	}
				        }

              //right click prepares the popup menu
              if (mouseMask == IOUtil.getRightMouseClickMask()&& e.getClickCount()==1) {
                isPopupMenuOp=true;
                if (!isPopupTrigger) {
                  isPopupTrigger = e.isPopupTrigger();
                  return;
                }
              }
         }catch(Exception ex){ex.printStackTrace();}
        return;

	    }

		// A custom listener gets the press instead of all built-in link and popup handling.
		mouseListener.mousePressed(e);
  }


  /**
   * With menus hidden, releases are ignored completely, even by a custom listener.
   */
  public void mouseReleased(MouseEvent e){
		if (!menuVisible)
			return;
		if (mouseListener!=null)
			mouseListener.mouseReleased(e);
		else{

        int x=e.getX();
        int y=e.getY();
        if (!isPopupTrigger)
          isPopupTrigger=e.isPopupTrigger();

        //popup menu
        if (isPopupMenuOp && x==lastx && y==lasty && isPopupTrigger){
          try{
            PopupMenuForReport popupMenu=new PopupMenuForReport(this, reportMain, report);
            // An empty menu is not shown; the menu is added to the canvas and opened at the
            // release point.
            if(popupMenu.getItemCount()>0){
              add(popupMenu);
              popupMenu.show((Component)popupMenu.getParent(),x, y);
            }
          }catch(Exception ex){
            ex.printStackTrace();
            System.out.println("REPORT CANVAS: cannot display popup menu!");
          }
          return;
        }
    }
  }

	/**
	 * Motion events go only to a custom listener; the mouse thread gets them through its own
	 * registration.
	 */
	public void mouseDragged(MouseEvent e){
		if (mouseMotionListener!=null)
	    mouseMotionListener.mouseDragged(e);
  }

    public void mouseMoved(MouseEvent e){
        if (mouseMotionListener!=null)
    	    mouseMotionListener.mouseMoved(e);
    }

    public void keyTyped(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}
    /**
     * Ctrl+R reloads the report when refresh is enabled.
     */
    public void keyPressed(KeyEvent e) {
         int key = e.getKeyCode();
                        if (e.isControlDown() && key == KeyEvent.VK_R && isRefreshEnabled==true)
                           do_Reload();
  }

	public int getPage(){
		return page;
	}

	public int getSection(){
		return section;
	}

	public void setPage(int p){
		page=p;
	}

	public void setSection(int s){
		section=s;
	}

	/**
	 * Totals are -1 until the first paint has built reportUI.
	 */
	public int getTotalPages(){
		if(reportUI!=null)
			return reportUI.getTotalPages();
		return -1;
	}

	public int getTotalSections(){
		if (reportUI != null)
			return reportUI.getTotalSections();
		return -1;
	}

	public boolean isNextPageEnabled(){
		if (reportUI == null)
			return false;
		else
			return page < reportUI.getTotalPages();
	}

	public boolean isPrevPageEnabled(){
		return (page > 1);
	}

	public boolean isNextSectionEnabled(){
		if (reportUI == null)
			return false;
		else
			return section < reportUI.getTotalSections();
	}

	public boolean isPrevSectionEnabled(){
		return (section > 1);
	}

	/**
	 * Moves back one section; from section 1 it goes to the last section of the previous page, so
	 * page 3 section 1 with 4 sections becomes page 2 section 4. It only changes the counters, and
	 * the next paint redraws.
	 */
	public void goToPreviousAvailPage(){
		if (!isPrevAvailPageEnabled())
			return;
		if (section == 1) {
			setSection(reportUI.getTotalSections());
			setPage(page-1);
		} else {
			setSection(section-1);
		}
	}

	/**
	 * Moves forward one section; from the last section it goes to section 1 of the next page, so
	 * page 2 section 4 of 4 becomes page 3 section 1.
	 */
	public void goToNextAvailPage(){
		if (!isNextAvailPageEnabled())
			return;
		if (section == reportUI.getTotalSections()) {
			setSection(1);
			setPage(page+1);
		} else {
			setSection(section + 1);
		}
	}

	public boolean isPrevAvailPageEnabled(){
		return isPrevPageEnabled() || isPrevSectionEnabled();
	}

	public boolean isNextAvailPageEnabled(){
		return isNextPageEnabled() || isNextSectionEnabled();
	}

	public boolean isGotoEnabled(){
		return true;
	}

	/**
	 * Sets page and section to 1 and resets reportUI's own paging if one exists.
	 */
	public void resetPages() throws Exception{
		page=1;
		section=1;
		if (reportUI != null)
			reportUI.resetPages();
	}

	/**
	 * Prints with Swing printing when Java 2D is available, otherwise with a PrintReport bound to
	 * this canvas; an exception, such as a cancelled job, is printed and the cursor reset.
	 */
	public void print(){
		try{
			currentCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if (IOUtil.isJava2D())
        PrintReport.printUsingSwing(reportUI);
      else
			  new PrintReport(reportUI, this).print();
			setCursor(currentCursor);
		}catch(Exception ex){
			setCursor(currentCursor);
			ex.printStackTrace();
			System.out.println("Print Job Cancelled!");
		}finally{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

 	void setExportTarget(boolean server){
 		exportTarget = server;
 	}

	void export(int format){
		// Maps the format code to a file extension, so 9 gives .xls and 17 gives .xlsx; any code
		// not listed, 4 included, keeps .html.
		String ext = ".html";
		if(format == 2)
			ext = ".pdf";
		else if(format == 3)
			ext = ".csv";
		else if(format == 5)
			ext = ".txt";
		else if(format == 9)
  		ext = ".xls";
		else if(format == 17)
  		ext = ".xlsx";
		else if(format == 13)
	  	ext = ".rtf";
		else if(format == 6 || format == 7)
		  ext = ".xml";
	    try{
				if(exportTarget){
					// The file dialog opens in the templates directory with a default name of the
					// report's file name, or "Untitled", plus the extension.
					String templatesDir = browseDir.getReportTemplatesDirectory();
		      // A trailing separator is added so the file name can be appended directly.
		      if(!(templatesDir.endsWith("/") || templatesDir.endsWith("\\")))
		      	templatesDir += "/";
		      String repFileName = report.getFileNameWithoutExtension();
		      repFileName = repFileName.equals("")? "Untitled":repFileName;
		      sellerio.reportdesigner.ReportViewer.swing.OpenSaveDialog dialog = new sellerio.reportdesigner.ReportViewer.swing.OpenSaveDialog(ServerMessage.getFrame(),
		                  "Please specify the file name :", templatesDir + repFileName + ext, ext);
		      dialog.setCurrentDirectory(templatesDir);
		      dialog.pack();
          dialog.setVisible(true);
		      if(dialog.getSelectedFile()!=null){
						// The chosen directory becomes the new templates directory; cancelling the
						// server dialog ends the export before any file is written.
						browseDir.setReportTemplatesDirectory(dialog.getCurrentDirectory());
						if(setupDynamicExport(format) == false) return;
						System.out.print("Exporting file [" +
							dialog.getSelectedFile() + "]... ");
						currentCursor = getCursor();
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

						export(format, dialog.getSelectedFile());

						setCursor(currentCursor);
						System.out.println("done");
		      }
				}else{//export through the servlet
					System.out.print("Export to client browser...");
					currentCursor = getCursor();
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Only a completed server setup leads to the servlet upload; otherwise the
					// finally block resets the cursor.
					if(setupDynamicExport(format) == true){
						exportServlet(format);
						setCursor(currentCursor);
					}
				}

			}catch(Exception ex){
				setCursor(currentCursor);
	            ex.printStackTrace();
			}finally{
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
	}

	/**
	 * Applies only when the current node has drill-down children and the format is 4, 2 or 6. The
	 * first time, it asks for server, port and servlet directory and returns false on cancel;
	 * later calls reuse those values. The values are applied to the report every time, and true is
	 * returned in all other cases.
	 */
	boolean setupDynamicExport(int format){

		//if export with drill-down, ask for the server name, port and servlet directory
		if(report.currentNode.getChildCount()>0 &&
			(format == 4 || format == 2 || format == 6)){

			if(!hasDefaultDynamicExportParam){
				CServerPortDialog sDialog = new CServerPortDialog(ServerMessage.getFrame());
				sDialog.setVisible(true);
				if(sDialog.isModified() == false ) return false;//cancel
				// The dynamic flag comes from the report at prompt time, not from the dialog.
				isDynamicExport = report.isDynamicExport();
				serverName = sDialog.getServerName();
				serverPort = sDialog.getPortNumber();
				servletDir = sDialog.getServletDirectory();

				hasDefaultDynamicExportParam = true;
			}
			report.setDynamicExport(isDynamicExport, serverName, serverPort);
			report.setServletDirectory(servletDir);
			String msg="dynamic export ["+
						serverName+":"+serverPort+","+servletDir+"]";
			System.out.println(msg);

		}

		return true;
	}

    /**
     * The current node is passed only when it is the tree root; a drilled-down node passes null.
     */
    void export(int format, String file) throws Exception{
        if( report.currentNode == report.currentNode.getRoot() )
            report.export(format, file, report.currentNode);
        else
            report.export(format, file, null);

    }

    /**
     * Renders the export in memory, then writes an int byte count, a Properties object with the
     * format, and the raw bytes to the servlet; the reply is read as a boolean, which is ignored,
     * and an int key. This write and read order must match what the servlet expects.
     */
    void exportServlet(int format) throws Exception{

    			URL servlet = new URL(exportServlet);
    			URLConnection con = servlet.openConnection();

					con.setDoInput(true);
    	      con.setDoOutput(true);
    	      con.setUseCaches(false);
    	      con.setRequestProperty ( "Content-Type", "application/octet-stream" );

  	      ByteArrayOutputStream bao = new ByteArrayOutputStream();
          if( report.currentNode == report.currentNode.getRoot() )
              report.export(format, bao, report.currentNode);
          else
              report.export(format, bao, null);

  	      byte []bytes = bao.toByteArray();
			ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
			out.writeInt(bytes.length);
			Properties info = new Properties();

			info.setProperty("format", String.valueOf(format));

			out.writeObject(info);
  	      out.write(bytes, 0, bytes.length);
  	      out.flush();
          ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(con.getInputStream()));
          in.readBoolean();
          int key = in.readInt();

          // now show an html page from the server
          showExportInBrowser(key);
    }

    /**
     * Opens exportServlet with the key as a query parameter in a browser window named
     * "ExportReport"; this works only inside an applet.
     */
    void showExportInBrowser(int key){
         try{
            Applet applet = ServerMessage.getApplet();
            if(applet == null) {
              System.out.println("Cannot show browser in non Applet");
              return;
            }
            URL url = new URL(exportServlet + "?key="+key);
            applet.getAppletContext().showDocument(url, "ExportReport");
        }catch(Exception ex){ex.printStackTrace();}
    }


  /**
   * Disables the canvas while the data is reloaded. On failure it stops the Viewer applet's reload
   * thread if it has one and re-enables the canvas; on success it re-enables, drops the cached
   * image and repaints.
   */
  public void do_Reload(){
    loading=true;
    Report newReport=null;
    setEnabled(false);
    try{
      currentCursor=getCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			newReport=ReloadReport.reloadData(report, false);
      setReport(newReport);
      setCursor(currentCursor);
    }catch(Exception ex){
      setCursor(currentCursor);
      System.out.println(ex.toString());
      Applet applet = ServerMessage.getApplet();
      if (applet instanceof Viewer)
      		((Viewer)applet).rThread.pleaseStop();
      doneReload();
      return;
    }finally{
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    doneReload();
    resetOffScreenImage();
    repaint();
  }
  /**
   * Clears the loading flag and re-enables the canvas; called on both success and failure of a
   * reload.
   */
  public void doneReload(){
    loading=false;
    setEnabled(true);
  }

	void setReportMain(IReportMain reportMain){
		this.reportMain= reportMain;
	}

	IReportMain getReportMain(){
		return reportMain;
	}

  /**
   * A non-null listener takes over click, press, release, enter and exit handling, so built-in
   * links and popups stop working; null restores them.
   */
  public void setMouseListener(MouseListener listener){
    mouseListener=listener;
  }

	public void setMouseMotionListener(MouseMotionListener listener){
    mouseMotionListener=listener;
  }

  /**
   * Returns a whole percentage, so a factor of 0.333 gives 33.
   */
  public int getZoomFactor() {
    return (int) Math.rint(zoomFactor * 100);
  }

  /**
   * Percentages of 0 or less become 100 and those above 200 become 200; 10 becomes 0.1, which zoom
   * raises to 0.2.
   */
  public void setZoomFactor(int in) {
    if (in <= 0) in = 100;
    if (in > 200) in = 200;
    this.zoom(((float)in) / 100F);
    if(reportToolBar!=null)
    	reportToolBar.updateZoomFactor();
  }

	/**
	 * Keeps the factor at 0.2 or above, discards both cached images only when it changes, and
	 * resizes the canvas to twice the page plus 100 above 1 or to the page plus 100 otherwise; the
	 * rulers get twice the page plus 100 in both cases.
	 */
	public void zoom(double factor) {
	  double oldzoom = zoomFactor;
    if (factor < .2) {
	    zoomFactor = .2;
    } else {
      zoomFactor = factor;
    }

    if (zoomFactor != oldzoom) {
      flushImage();
      flushImage2();
    }
    if (xRuler != null) xRuler.setZoomFactor(zoomFactor);
    if (yRuler != null) yRuler.setZoomFactor(zoomFactor);
    if (zoomFactor > 1) {
      this.setSize(QbUtil.toPixel(report.getPageWidth())*2+100, QbUtil.toPixel(report.getPageHeight())*2+100);
      if (xRuler != null) xRuler.setMaxLength(QbUtil.toPixel(report.getPageWidth())*2 + 100);
      if (yRuler != null) yRuler.setMaxLength(QbUtil.toPixel(report.getPageHeight())*2 + 100);
    } else {
      this.setSize(QbUtil.toPixel(report.getPageWidth())+100, QbUtil.toPixel(report.getPageHeight())+100);
      if (xRuler != null) xRuler.setMaxLength(QbUtil.toPixel(report.getPageWidth())*2 + 100);
      if (yRuler != null) yRuler.setMaxLength(QbUtil.toPixel(report.getPageHeight())*2 + 100);
    }
	}

  /**
   * Sets designer mode; only with a scroll pane are rulers created once as column and row headers,
   * updated on later calls, and a gray panel placed in the upper-left corner; exceptions are
   * ignored.
   */
  public void setFromDesigner(boolean state, boolean isMetric) {
    designer = state;
		if(showScrollPane && designer){
      try {
        if (xRuler == null) {
			  	xRuler = new CRuler(false, isMetric, QbUtil.toPixel(report.getPageWidth())+100, QbUtil.toPixel(report.getPageWidth()), zoomFactor);
          scrollPane.setColumnHeaderView(xRuler);
        } else {
          xRuler.update(false, isMetric, QbUtil.toPixel(report.getPageWidth())+100, QbUtil.toPixel(report.getPageWidth()), zoomFactor);
        }
        if (yRuler == null) {
          yRuler = new CRuler(true, isMetric, QbUtil.toPixel(report.getPageHeight())+100, QbUtil.toPixel(report.getPageHeight()), zoomFactor);
				  scrollPane.setRowHeaderView(yRuler);
				} else {
          yRuler.update(true, isMetric, QbUtil.toPixel(report.getPageHeight())+100, QbUtil.toPixel(report.getPageHeight()), zoomFactor);
        }
        CPanel p = new CPanel();
        p.setBackground(Color.gray);
        scrollPane.setCorner("UPPER_LEFT_CORNER", p);
			} catch (Exception e) {}
    }
  }

  /**
   * Turns a mouse coordinate into an unzoomed page coordinate: in designer mode at zoom 2, x = 250
   * gives 100, and outside it at zoom 0.5, x = 100 gives 200.
   */
  public int translate(int x) {
    if (designer) return (int) ((x-PAGELAYOUT_OFFSET)/zoomFactor);
    else return (int) (x/zoomFactor);
  }


//  to set the background color of this canvas using a color
  public void setCanvasBackgroundColor(Color color) {
    // Null becomes white, so after this call update never reaches its isSwing branch.
    if (color != null )
			canvasBackgroundColor = color;
		else 
			canvasBackgroundColor = Color.white;
  }

	/**
	 * Hiding appends each name, even if it is already listed; showing removes only the first
	 * occurrence, so a name hidden twice must be shown twice to leave the list.
	 */
	public void setPageMenuItemVisible(String[] menuItem, boolean b){
		if (menuItem==null)
			return;
		if(!b){
			if(invisiblePageMenuItem==null)
				invisiblePageMenuItem=new Vector();
			for(int i=0; i<menuItem.length; i++)
				invisiblePageMenuItem.addElement(menuItem[i]);
		}else{
			if(invisiblePageMenuItem==null)
				return;
			for(int i=0; i<menuItem.length; i++)
				invisiblePageMenuItem.remove(menuItem[i]);
		}
	}

	/**
	 * Same add and remove rules as the page menu list, for output menu items.
	 */
	public void setOutputMenuItemVisible(String[] menuItem, boolean b){
		if (menuItem==null)
			return;
		if(!b){
			if(invisibleOutputMenuItem==null)
				invisibleOutputMenuItem=new Vector();
			for(int i=0; i<menuItem.length; i++)
				invisibleOutputMenuItem.addElement(menuItem[i]);
		}else{
			if(invisibleOutputMenuItem==null)
				return;
			for(int i=0; i<menuItem.length; i++)
				invisibleOutputMenuItem.remove(menuItem[i]);
		}
	}

	/**
	 * Same add and remove rules as the page menu list, for section menu items.
	 */
	public void setSectionMenuItemVisible(String[] menuItem, boolean b){
		if (menuItem==null)
			return;
		if(!b){
			if(invisibleSectionMenuItem==null)
				invisibleSectionMenuItem=new Vector();
			for(int i=0; i<menuItem.length; i++)
				invisibleSectionMenuItem.addElement(menuItem[i]);
		}else{
			if(invisibleSectionMenuItem==null)
				return;
			for(int i=0; i<menuItem.length; i++)
				invisibleSectionMenuItem.remove(menuItem[i]);
		}
	}

  /**
   * Opens the drill-down value dialog for this canvas and shows it.
   */
  public void setDrillDownParameterValues() throws Exception{
      DrillDownValueSelectionDialog dDialog =
         new DrillDownValueSelectionDialog(this);
      dDialog.setVisible(true);
  }

  /**
   * Replaces the directory store used for the export file dialog.
   */
  public void setBrowseDirectories( BrowseDirectories dir ){
		browseDir = dir;
	}

  /**
   * Presets the dynamic-export values and marks them as set, so setupDynamicExport does not
   * prompt.
   */
  void setDynamicExport(boolean state, String serverName, int serverPort, String servletDirectory){

		isDynamicExport = state;
		this.serverName = serverName;
		this.serverPort = serverPort;
		servletDir = servletDirectory;
		hasDefaultDynamicExportParam = true;
	}

	void setExportServlet(String url){
    exportServlet=url;
  }

	String getExportServlet(){
    return exportServlet;
  }

  boolean isSwing() {
    // Class.toString starts with "class ", so any "swing" in the package or class name is found at
    // an index above 0; ReportCanvas itself has none, while a class in a swing package matches.
    String className = getClass().toString();
    return className.indexOf("swing") > 0;
  }

}
