/*
 * Displays one page and section of a report on a zoomable, scrollable canvas, and turns mouse
 * actions on the report's image-map nodes into drill-downs, hyperlinks, bookmarks, hint boxes and
 * a popup menu. The reportInfo and report fields are always replaced as a pair through setReport,
 * which resizes the canvas, rebuilds a visible toolbar, drops the rendered page image and
 * repaints. Painting is double-buffered: update re-renders offScreenImage only after it has been
 * nulled, while hint boxes are drawn on a second copy, offScreenImage2, so removing a hint means
 * recopying the clean page. Following a link pushes the previous ReportInfo, with its saved page
 * and section, onto linkHistory, and the back action pops it to reopen that report. Printing and
 * export also run from here, either to a local file chosen in a dialog or through a servlet whose
 * result opens in the browser.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbBrowseDirectories;
import sellerio.reportdesigner.report.ImageMapNode;
import sellerio.common.swing.CScrollPane;
import sellerio.reportdesigner.ReportViewer.CServerPortDialog;
import sellerio.reportdesigner.ReportViewer.swing.OpenSaveDialog;

/**
 * The canvas is its own mouse and mouse-motion listener from construction on, and becomes its own
 * key listener on the first paint that has a report; a MouseThread also receives the motion
 * events.
 */
public class ReportCanvas extends CCanvas 
                          implements Runnable, MouseListener,
                          MouseMotionListener, KeyListener
{
   private static final Logger LOGGER = Logger.getLogger(ReportCanvas.class.getName());

   /**
    * Base URL for server-side export; showExportInBrowser appends "?key=" and the key returned by
    * reportInfo.export to it.
    */
   String exportServlet = "http://localhost:8080/servlet/ViewerExportServlet";
   /**
    * True sends export to a local file picked in a save dialog; false sends it through
    * exportServlet and shows the result in a browser window.
    */
   boolean exportTarget = true;
   BrowseDirectories browseDir;
   /**
    * Set together with report, and only through setReport or the constructor, so the two always
    * describe the same report.
    */
   ReportInfo reportInfo; // for current page
   Report report;         // for current page
   /**
    * Rendered page at the canvas size; update recreates it whenever it is null, so nulling it is
    * how a redraw is forced.
    */
   Image offScreenImage;
   /**
    * Scratch copy of the page, sized to the report, onto which hint boxes are drawn before it is
    * blitted to the screen.
    */
   Image offScreenImage2;
   Graphics backBuffer;
   Graphics backBuffer2;
   Color dataBgColor = new Color(253, 250, 217);
   Color dataFontColor = Color.black;
   Font dataFont = FontTable.newFont("TimesRoman", 0, 10);
   /**
    * Offsets added to the mouse position before a hint box is placed; see setDataHintOffset.
    */
   int hintX = 0;
   int hintY = 0;
   /**
    * Last size requested through setSize in scroll-pane mode, never smaller than the scroll pane's
    * view; also the floor for getPreferredSize.
    */
   int prefWidth = 400;
   int prefHeight = 300;
   CScrollPane scrollPane;
   /**
    * Chooses whether the canvas sits inside scrollPane; sizing, painting and hint drawing each
    * branch on it.
    */
   private boolean showScrollPane = true;
   boolean showDataHint = true;
   boolean showLinkHint = true;
   int selectedObject;
   /**
    * True while a hint box is painted over the page, so mouseReleased and removeDataBox know the
    * clean page must be restored.
    */
   boolean isDataPointSelected;

   /**
    * Set on a right single-click press and cleared by any drag; a popup opens only if it is still
    * set at release.
    */
   boolean isPopupMenuOp;
   /**
    * Collected across press, release and click because AWT platforms report the popup trigger on
    * different events; reset on every press.
    */
   boolean isPopupTrigger;

   /**
    * Defaults: going back needs the right-button mask with a double click, following a link needs
    * no modifiers (a plain left click, once BUTTON1 is masked out) and a single click.
    */
   private int backLinkMask = IOUtil.getRightMouseClickMask();
   private int forwLinkMask = 0;
   private int forwLinkClickCount = 1;
   private int backLinkClickCount = 2;

   /**
    * Press position; the popup opens only when the release happens at exactly the same point.
    */
   private int lastx, lasty;
   boolean isPopupMenuEnabled = true;
   String[] invisibleMenuItemList = null;
   /**
    * Stack of ReportInfo objects for reports left by following a link; goBackHyperLink pops the
    * last one and casts it back to ReportInfo.
    */
   Vector<Object> linkHistory = new Vector<Object>(10);
   MouseThread mouseThread = null;
   Cursor currentCursor;
   /**
    * Records that the key listener was added in paint, so removeCanvasListener removes it only
    * when it was registered.
    */
   private boolean isKeyReady = false;
   // print key and refresh can be disabled.
   boolean printing = true;

   /**
    * Combined with reportInfo.refreshData in isRefreshEnabled; both must be true for refresh to be
    * allowed.
    */
   boolean refreshEnabled = true;

   /**
    * Current page and section, both counted from 1; the page-navigation methods only change these,
    * and update picks them up through report.needToUpdate.
    */
   int curPage = 1;
   int curSection = 1;
   boolean isExportEnabled = true;
   private MouseListener mouseListener = null;
   private MouseMotionListener mouseMotionListener = null;
   private ReportToolBar reportToolBar;
   private Container toolbarContainer;
   /**
    * True only for the duration of a doMultiDrillDown call; do_openReport reads it to prompt for
    * drill-down parameters.
    */
   private boolean doMultiDrillDown;

   private Color canvasBackgroundColor = Color.white;

	public boolean menuVisible = true;
	public boolean sectionMenuVisible = true;
	public boolean pageMenuVisible = true;
	public boolean outputMenuVisible = true;
	public boolean backMenuItemVisible = true;
	public boolean refreshMenuItemVisible = true;
	public boolean goToMenuItemVisible = true;
	public boolean sortMenuVisible = true;
	public boolean multiDrillDownVisible = true;
	public boolean toolbarMenuVisible = true;
	public boolean zoomMenuItemVisible = true;

	/**
	 * These stay null until the first item is hidden through the matching set...MenuItemVisible
	 * method.
	 */
	public Vector<String> invisibleSectionMenuItem;
	public Vector<String> invisiblePageMenuItem;
	public Vector<String> invisibleOutputMenuItem;

   /**
    * Scale applied to the report, 1.0 being 100 percent; setZoomFactor keeps it between 0.01 and
    * 2.0.
    */
   private float zoomFactor = 1.0f;

   /**
    * Once server settings for dynamic export are known, setupDynamicExport no longer shows its
    * dialog.
    */
   private boolean hasDefaultDynamicExportParam = false;

   /**
    * Builds the Report for the given info, wraps the canvas in a scroll pane, creates the toolbar
    * and starts the mouse thread. The toolbar is created but not placed;
    * setReportToolBarVisible(true) adds it. Any exception is only logged, so fields assigned after
    * the failing step stay null.
    */
   public ReportCanvas(ReportInfo iFile)
   {
      try {
         browseDir = new QbBrowseDirectories();
         reportInfo = iFile;
         report = new Report(this, iFile);

         scrollPane = new CScrollPane(this, 0);
         Adjustable vAdjust = scrollPane.getVAdjustable();
         Adjustable hAdjust = scrollPane.getHAdjustable();

         // Scrolling steps are made five times larger, e.g. a unit increment of 1 becomes 5.
         vAdjust.setUnitIncrement(5*vAdjust.getUnitIncrement());
         hAdjust.setUnitIncrement(5*hAdjust.getUnitIncrement());
         reportToolBar = new ReportToolBar(this);
         // Goes through setSize(double, double), which rounds the zoomed size up to whole units.
         this.setSize(iFile.width*zoomFactor, iFile.height*zoomFactor);

         // The panel becomes toolbarContainer, and getReportComponent returns it as the component
         // to embed, not the canvas itself.
         CPanel mainPanel = new CPanel();
         if (showScrollPane) {
            mainPanel.add("Center", scrollPane);
         } else {
            mainPanel.add("Center", this);
         }
         toolbarContainer = mainPanel;
         this.addMouseListener(this);
         this.addMouseMotionListener(this);
         // The thread gets motion events separately from the canvas and runs at minimum priority;
         // removeCanvasListener stops it with pleaseStop.
         mouseThread = new MouseThread(this);
         this.addMouseMotionListener(mouseThread);
         mouseThread.setPriority(Thread.MIN_PRIORITY);
         mouseThread.start();
      } catch (Exception ex) {
         LOGGER.log(Level.WARNING, "Cannot create new ReportCanvas", ex);
      }
   }

   public ReportToolBar getReportToolBar()
   {
      return reportToolBar;
   }

   /**
    * Adds the toolbar at the "South" position of the panel or removes it, then revalidates the
    * layout; does nothing if the constructor failed before the panel existed.
    */
   public void setReportToolBarVisible(boolean visible)
   {
      if(toolbarContainer == null)
         return;
      if(!visible) {
         toolbarContainer.remove(reportToolBar);
         toolbarContainer.validate();
      } else {
         toolbarContainer.add("South", reportToolBar);
         toolbarContainer.validate();
      }
   }
   
   /**
    * Visibility is worked out by scanning the panel's children for the current toolbar instance
    * rather than from a stored flag.
    */
   public boolean isReportToolBarVisible()
   {
      if(toolbarContainer == null)
	 return false;
      for(int i = 0; i < toolbarContainer.getComponentCount(); i++) {
         if(toolbarContainer.getComponent(i) == reportToolBar) {
            return true;
         }
      }
      return false;
   }

   protected Container getToolbarContainer()
   {
      return toolbarContainer;
   }

   public void setParent(Frame frame)
   {
      reportInfo.setParent(frame);
   }

   /**
    * Detaches every listener the canvas registered and stops the mouse thread. A failure while
    * stopping the thread is logged at FINEST, and the reference is cleared anyway, so a repeated
    * call skips that step.
    */
   private void removeCanvasListener()
   {
      if(mouseThread != null) {
	 try{
	    removeMouseMotionListener(mouseThread);
	    mouseThread.pleaseStop();
	 } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to remove mouse motion listener", ex);
	 }
	 mouseThread = null;
      }
      removeMouseListener(this);
      removeMouseMotionListener(this);
      if(isKeyReady)
	 removeKeyListener(this);
   }

   public void setMouseListener(MouseListener listener)
   {
      mouseListener = listener;
   }

   public void setMouseMotionListener(MouseMotionListener listener)
   {
      mouseMotionListener = listener;
   }

   /**
    * Relies on finalization to stop the mouse thread and detach listeners when the canvas is
    * collected.
    */
   protected void finalize() throws java.lang.Throwable
   {
      removeCanvasListener();
   }

   public Report getReport()
   {
      return report;
   }

   public ReportInfo getReportInfo()
   {
      return reportInfo;
   }

   /**
    * Returns the panel holding the scroll pane and toolbar, which is what a host should add to its
    * layout.
    */
   public Component getReportComponent()
   {
      return toolbarContainer;
   }

   public boolean isPopupMenuEnabled()
   {
      return isPopupMenuEnabled;
   }

   public void setPopupMenuEnabled(boolean enabled)
   {
      isPopupMenuEnabled = enabled;
   }

   /*
    * Menu items specifed in invibleMenuItemList array will not be added in
    * the default popup menu
    */
   public String[] getInvisibleMenuItemList()
   {
      return invisibleMenuItemList;
   }

   /*
    * Item names specified must be a valid name of a menu item in a default popup menu.
    * If not, such name will be ignored.
    */
   public void setInvisibleMenuItemList(String[] list)
   {
      invisibleMenuItemList = list;
   }

   /**
     * Indicates if the tool tip is shown when a mouse slides over a data point.
     */
   public void setShowDataHint(boolean show)
   {
      showDataHint = show;
   }

   /**
     * Returns true if the tool tip is enabled.  Otherwise, returns false.
     */
   public boolean isShowDataHint()
   {
      return showDataHint;
   }


   /**
     * Returns the offset of the tool tip.
     */
   public Dimension getDataHintOffset()
   {
      return new Dimension(hintX, hintY);
   }

   /**
     * Sets the position of the tool tip relative to mouse position.
     * The default offset is (0, 0).  If the offset is set to (d, e), the tool tip will be
     * displayed exactly d units on the right and e units below a mouse
     * position.
     */
   public void setDataHintOffset(Dimension dimension)
   {
      hintX = dimension.width;
      hintY = dimension.height;
   }

   /**
     * Returns color data hint's background color.
     */
   public Color getDataHintBgColor()
   {
      return dataBgColor;
   }

   /**
     * Sets data hint's background color.
     */
   public void setDataHintBgColor(Color color)
   {
      dataBgColor = color;
   }

   /**
     * Returns color data hint's font color.
     */
   public Color getDataHintFontColor()
   {
      return dataFontColor;
   }

   /**
     * Sets data hint's font color.
     */
   public void setDataHintFontColor(Color color)
   {
      dataFontColor = color;
   }

   /**
     * Returns font data hint's font.
     */
   public Font getDataHintFont()
   {
      return dataFont;
   }

   /**
     * Sets data hint's font.
     */
   public void setDataHintFont(Font font)
   {
      dataFont = font;
   }

   /**
    * Returns the keyboard mask used to hold down a mouse button for invoking a hyper link.
    * Modifier will be InputEvent.SHIFT_MASK, InputEvent.ALT_MASK, InputEvent.CTRL_MASK,
    * InputEvent.META_MACK, InputEvent.BUTTON1_MASK, etc.
    */
   public int getForwardLinkModifier()
   {
      return forwLinkMask;
   }

   /**
    * Invoke a forward hyper link mouse's button while holding down a
    * zero or more key modifiers such as shift, ctrl, etc.
    * Modifier will be InputEvent.SHIFT_MASK, InputEvent.ALT_MASK, InputEvent.CTRL_MASK,
    * InputEvent.META_MACK, InputEvent.BUTTON1_MASK, etc.
    */
   public void setForwardLinkModifier(int modifier)
   {
      forwLinkMask = modifier;
   }

   /**
    * Returns a forward hyper link mouse's button click to invoke a link.
    */
   public int getForwardLinkClickCount()
   {
      return forwLinkClickCount;
   }

   /**
    * Set the number of forward hyper link mouse's button click to invoke a
    * link. Valid clickCount value are 0 (disable), 1 or 2
    */
   public void setForwardLinkClickCount(int clickCount)
   {
      forwLinkClickCount = clickCount;
   }

   /**
    * Returns the keyboard mask used to hold down a mouse button for requesting
    * a previously displayed page.  Modifier will be InputEvent.SHIFT_MASK, 
    * InputEvent.ALT_MASK, InputEvent.CTRL_MASK, InputEvent.META_MACK, 
    * InputEvent.BUTTON1_MASK, etc.
    */
   public int getBackwardLinkModifier()
   {
      return backLinkMask;
   }

   /**
    * Sets the keyboard mask used to hold down a mouse button for requesting
    * previously displayed page.  Modifier can be InputEvent.SHIFT_MASK, 
    * InputEvent.ALT_MASK, InputEvent.CTRL_MASK, InputEvent.META_MACK, 
    * InputEvent.BUTTON1_MASK, etc.
    */
   public void setBackwardLinkModifier(int modifier)
   {
      backLinkMask = modifier;
   }

   /**
    * Returns a backward hyper link mouse's button click to invoke a link.
    */
   public int getBackwardLinkClickCount()
   {
      return backLinkClickCount;
   }

   /**
    * Set the number of backward hyper link mouse's button click to invoke a
    * link. Valid clickCount value are 0 (disable), 1 or 2
    */
   public void setBackwardLinkClickCount(int clickCount)
   {
      backLinkClickCount = clickCount;
   }


   /**
   * Is report print key enabled?
   */
   public boolean isPrintKeyEnabled()
   {
      return printing;
   }

   /**
   * Enable or disable report print key.
   */
   public void setPrintKeyEnabled(boolean enabled)
   {
      printing = enabled;
   }

   /***
    * Checks if report refresh is enabled. 
    * Refresh is only enabled when the report info allows data refresh.
    */
   public boolean isRefreshEnabled()
   {
      // Without a reportInfo only the local flag counts; with one, the report must also allow data
      // refresh.
      if(reportInfo != null)
         return reportInfo.refreshData && refreshEnabled;
      return refreshEnabled;
   }

   /***
    * Enables or disables report refresh.
    */
   public void setRefreshEnabled(boolean enabled)
   {
      refreshEnabled = enabled;
   }

   /***
    *  Enables or disables report Export.
    */
   public void setExportEnabled(boolean enabled)
   {
      isExportEnabled = enabled;
   }

   /**
   * Gets report's export enable status
   */
   public boolean isExportEnabled()
   {
      // Export is reported as enabled only when the report's refreshData flag is also true,
      // matching the rule for refresh.
      if(reportInfo != null)
         return reportInfo.refreshData && isExportEnabled;
      return isExportEnabled;
   }


   public void setSize(Dimension d)
   {
      setSize(d.width, d.height);
   }

   /**
    * Rounds up so zoomed sizes are not clipped, e.g. 612.4 by 791.2 becomes 613 by 792.
    */
   public void setSize(double w, double h)
   {
      setSize((int)Math.ceil(w), (int)Math.ceil(h));
   }

   /**
    * In scroll-pane mode the size never drops below the scroll pane's view, e.g. a view of 800x600
    * and a request of 500x700 gives 800x700; the result is also stored as the preferred size.
    */
   public void setSize(int w, int h)
   {
      if(!showScrollPane) {
         super.setSize(w , h);
         return;
      }
      if(scrollPane != null) {
	 Dimension size = scrollPane.getViewSize();
	 prefWidth = Math.max(size.width, w);
	 prefHeight = Math.max(size.height, h);
      } else {
	 prefWidth = w;
	 prefHeight = h;
      }
      super.setSize(prefWidth, prefHeight);
   }

   /**
    * With a report, returns the larger of the report's size and the stored preferred size in each
    * dimension, so the scroll pane can always reach the whole page.
    */
   public Dimension getPreferredSize()
   {
      if(!showScrollPane)
         return super.getPreferredSize();
      if(report == null)
	 return new Dimension(prefWidth, prefHeight);
      else
	 return new Dimension(Math.max(report.getWidth(), prefWidth), Math.max(report.getHeight(), prefHeight));
   }

   /**
    * Without the scroll pane this returns the parent's preferred size; otherwise the stored
    * preferred size.
    */
   public Dimension getMinimumSize()
   {
      if(!showScrollPane)
         return super.getPreferredSize();
      return new Dimension(prefWidth, prefHeight);
   }

   public void run()
   {
   }

   /**
    * Routes painting through update so that both paths use the double buffer; the key listener is
    * attached here once, the first time a report is painted.
    */
   public void paint(Graphics g)
   {
      if(report == null) {
	 super.paint(g);
	 return;
      }
      if(!isKeyReady) {
	 addKeyListener(this);
	 isKeyReady = true;
      }
      update(g);
   }

   /**
    * Reloads data only when the report says the current page or section differs from what it
    * holds, showing a wait cursor meanwhile. It drops the page image so the next draw re-renders,
    * and refreshes toolbar button states.
    */
   private void updateReportInfo()
   {
      if(report.needToUpdate(curPage, curSection)) {
         currentCursor = this.getCursor();
         this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         report.update(reportInfo, curPage, curSection);
         resetOffScreenImage();
         this.setCursor(currentCursor);
         if(reportToolBar != null)
            reportToolBar.setEnabled();
      }
   }
   
   /**
    * Lays out the scroll pane, refreshes report data, rebuilds the page image if it was dropped,
    * fills the background and draws the page image at the origin. Any exception is logged, which
    * leaves the screen as it was.
    */
   public void update(Graphics g)
   {
      if(showScrollPane) {
	 // scrollPane.doLayout() handles Scrollbar position
	 scrollPane.doLayout();
	 // change graphics context for scrollbar
	 g = scrollPane.getClippedGraphics(g);
      }

      try {
         updateReportInfo();

         if(offScreenImage == null) {
            updateReportInfo();
            flushImage();
            // The image takes the canvas size, which setSize has already scaled by zoomFactor.
            offScreenImage = createImage(getSize().width, getSize().height);

            backBuffer = offScreenImage.getGraphics();

            // The report is scaled before drawing so that its width and height match the zoomed
            // size passed to draw.
            report.zoomZoomZOOM(zoomFactor);

            report.draw(reportInfo, backBuffer, report.getWidth(), report.getHeight(), curPage, curSection);
         }

         // fill background
         Dimension d = getSize();
         // The background fill covers any area the canvas extends past the page image, e.g. when
         // the viewport is larger than the report.
         g.setColor(canvasBackgroundColor);
         g.fillRect(0, 0, (int)d.getWidth(), (int)d.getHeight());

         g.drawImage(offScreenImage, 0, 0, this);

      } catch (Exception ex) {
         LOGGER.log(Level.WARNING, "Failed to update report canvas", ex);
      }
   }

   /**
    * Converts the stored factor to a rounded percentage, e.g. 1.25 gives 125.
    */
   public int getZoomFactor()
   {
      return (int)Math.rint(zoomFactor * 100);
   }

   /**
    * Sets the zoom factor in percent. Values of 0 or less become 100,
    * values above 200 are capped at 200.
    */
   public void setZoomFactor(int percent)
   {
      // E.g. 0 or -5 becomes 100 percent, 250 becomes 200 percent, and 150 gives a factor of 1.5.
      if(percent <= 0) percent = 100;
      if(percent > 200) percent = 200;

      zoomFactor = percent/100.0f;
      zoomResize();
      if(reportToolBar != null) 
         reportToolBar.updateZoomFactor();
   }

   public void setPage(int page)
   {
      curPage = page;
   }

   public void setSection(int section)
   {
      curSection = section;
   }

   /**
    * Stepping back from section 1 goes to the last section of the previous page, e.g. page 3,
    * section 1 with four sections becomes page 2, section 4. Only the position changes; no repaint
    * is requested here.
    */
   public void goToPreviousAvailPage()
   {
      if(!isPrevAvailPageEnabled()) return;

      if(curSection == 1) {
         setSection(report.getTotalSections());
         setPage(curPage - 1);
      } else {
         setSection(curSection - 1);
      }
   }

   /**
    * Stepping past the last section goes to section 1 of the next page, e.g. page 2, section 4 of
    * 4 becomes page 3, section 1. When reportInfo says that page is not ready, a warning is shown
    * and the position stays.
    */
   public void goToNextAvailPage()
   {
      if(!isNextAvailPageEnabled()) return;

      int selPage = curPage;
      int selSec  = curSection;

      if(curSection == report.getTotalSections()) {
         selSec = 1;
         selPage = curPage + 1;
      } else {
         selSec = curSection + 1;
      }

      if(reportInfo.isSelectedPageReady(selPage, selSec)) {
         setSection(selSec);
         setPage(selPage);
      } else {
         String err = "The page that you requested is currently unavailable.  Please wait a few second and try again.";
         CMessageDialog.showWarning(this, err);
      }
   }

   public boolean isPrevAvailPageEnabled()
   {
      return isPrevPageEnabled() || isPrevSectionEnabled();
   }

   /**
    * While the total page count is unknown this always allows moving forward; once it is known,
    * the first file must be available and a next page or next section must exist.
    */
   public boolean isNextAvailPageEnabled()
   {
      // total page count is not known yet
      if(!reportInfo.isTotalPagesReady()) {
         return true;
      }

      boolean isNextSecEn  = isNextSectionEnabled();
      boolean isNextPageEn = isNextPageEnabled();
      boolean isFirstFileEn = isFirstFileAvail();

      return isFirstFileEn && (isNextPageEn || isNextSecEn);
   }
   
   /** 
    * isAsc == true  ascending
    * isAsc == false descending
    */
   public void setOrder(boolean isAsc, String sortColumn)
   {
      try {
         reportInfo.setOrder(sortColumn, isAsc);
         reportInfo.refresh(-1);
         curSection = 1;
         curPage = 1;
         report.update(this.reportInfo, 1, 1);
         setReport(reportInfo, report);
      } catch (Exception ex) {
         LOGGER.log(Level.WARNING, "Column ordering failed", ex);
      }
   }

   /**
    * Parameters are reset only for the top-level report, with an empty link history, so a
    * drilled-down report keeps the parameters its link supplied; sort keys are always reset.
    */
   public void do_Reload()
   {
      try {
         // request new parameters when no link history exists
         if(countLinkHistory() == 0) {
            reportInfo.resetParameters();
         }
	 reportInfo.resetSortKeys();
         reportInfo.refresh();
         curSection = 1;
         curPage = 1;
         report.update(this.reportInfo, 1, 1);
         setReport(reportInfo, report);
      } catch (Exception ex) {
         LOGGER.log(Level.WARNING, "Cannot reload report", ex);
      }
   }

	/**
	 * When an external mouse listener is set, it replaces all built-in handling after the toolbar
	 * refresh. Otherwise the checks run in this order: back link, then on a data node drill-down,
	 * hyperlink, bookmark and hint, then marking a possible popup; the first navigation that
	 * succeeds ends the handler.
	 */
	public void mousePressed(MouseEvent e)
   {
      // first, update button status
      if(reportToolBar != null)
         reportToolBar.setEnabled();

      if(mouseListener != null) {
         mouseListener.mousePressed(e);
         return;
      }

      try {
         isPopupTrigger = false;
         isPopupMenuOp = false;
         currentCursor = this.getCursor();
         int xpos = lastx = e.getX();
         int ypos = lasty = e.getY();
         // ignore the left button bit so a plain left click matches a zero mask
         int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;

         // go back on-link
         if (mouseMask == backLinkMask && e.getClickCount() == backLinkClickCount) {
            // With an empty link history this returns false and handling continues as for any
            // other press.
            if (goBackHyperLink()) {
               return;
            }
         }

         // hit data point
         ImageMapNode selectedData = report.selectDataMap(xpos, ypos);
         if (selectedData != null) {  
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

	    // drilldown link open
            if (mouseMask == forwLinkMask && e.getClickCount() == forwLinkClickCount) {
               // handling multi-drilldown report first.
               if(selectedData.isDrillDownLink()) {
                  // A blank drill-down link makes this return false, so the same link is then
                  // tried as a hyperlink.
                  if(goToDrillDownLink(selectedData.getByteArray(),
	    	                       selectedData.getLink(), selectedData.getParameters(), selectedData.getDrillDownNodeIndex())) {
	             return;
	          }
               }

               // hyper link open
               if (gotoHyperLink(selectedData.getTarget(), selectedData.getLink())) {
                  return;
               }

               // bookmark open
               if (selectedData.isBookmark()) {
                  gotoBookmark(selectedData.getPageNumber(), selectedData.getSection(), selectedData.getY());
                  return;
               }
            }

	    // The hint is shown only on a single click, so a double click used for navigation does not
	    // draw one.
	    if(e.getClickCount() == 1 && showLinkHint) {
	       isDataPointSelected = displayHint(selectedData.getHint(), xpos, ypos);
	    }
         }

         // popup window
         if (mouseMask == IOUtil.getRightMouseClickMask() && e.getClickCount() == 1 && isPopupMenuEnabled())  {
            isPopupMenuOp = true;
            if(!isPopupTrigger)
               isPopupTrigger = e.isPopupTrigger();
         }
      } catch (Exception ex) {
         LOGGER.log(Level.WARNING, "Failed to perform an action", ex);
      }
   }

	/**
	 * Any drag cancels a pending popup, since mouseReleased requires isPopupMenuOp.
	 */
	public void mouseDragged(MouseEvent e)
   {
      if(mouseMotionListener != null) {
         mouseMotionListener.mouseDragged(e);
         return;
      }
      isPopupMenuOp = false;
   }

	/**
	 * When menuVisible is false, neither the external listener nor the popup runs and only hint
	 * cleanup happens. The popup needs a right single-click press, a release at the same point and
	 * a popup trigger seen on either event; it is shown only if it has items.
	 */
	public void mouseReleased(MouseEvent e)
   {
      if (menuVisible) {
         if (mouseListener != null)
		{
            mouseListener.mouseReleased(e);
            return;
         }
         this.setCursor(currentCursor);

	      int x = e.getX();
			int y = e.getY();
			if(!isPopupTrigger)
				isPopupTrigger = e.isPopupTrigger();
			if(isPopupMenuOp && x == lastx && y == lasty && isPopupTrigger)
			{
				try
				{
					// Clears a hint box first so it is not left on the page beneath the popup.
					removeDataBox(x, y);
					PopupMenuForReport popupMenu = new PopupMenuForReport(this);
					if(popupMenu.getComponentCount() > 0)
					{
						this.add(popupMenu);
						popupMenu.show(this, x, y);
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "REPORT CANVAS: cannot display popup menu", ex);
				}
				return;
			}
        }
      // Erases the hint by copying the clean page image into the scratch buffer and drawing that
      // to the screen.
      if(isDataPointSelected)
      {
	      initBackImage(true);
	      Graphics graphics = this.getGraphics();
	      if(showScrollPane)
		      graphics = scrollPane.getClippedGraphics(graphics);
	      graphics.drawImage(offScreenImage2, 0, 0, this);
	      isDataPointSelected = false;
      }
   }

	public void mouseClicked(MouseEvent e)
   {
      if(mouseListener != null) {
         mouseListener.mouseClicked(e);
         return;
      }

      if(!isPopupTrigger)
         isPopupTrigger = e.isPopupTrigger();
   }

   public void mouseEntered(MouseEvent e)
   {
      if(mouseListener != null)
         mouseListener.mouseEntered(e);
   }

	public void mouseExited(MouseEvent e)
   {
      if(mouseListener != null)
         mouseListener.mouseExited(e);
   }

	public void mouseMoved(MouseEvent e)
   {
      if(mouseMotionListener != null) {
         mouseMotionListener.mouseMoved(e);
         return;
      }

   }

	public void keyPressed(KeyEvent e)
	{
   }
	public void keyReleased(KeyEvent e)
   {
   }

	public void keyTyped(KeyEvent e)
   {
   }
   
	/**
	 * Uses the Swing print path when Java 2D is available, otherwise a PrintReport job. Errors are
	 * logged as a cancelled job, and the finally block always leaves the default cursor, replacing
	 * the cursor restored earlier.
	 */
	public void print()
	{
     	try
      {
	      currentCursor = this.getCursor();
	      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         
	      if (IOUtil.isJava2D()){
		      PrintReport.printUsingSwing(this, reportInfo);
         }
	      else
	      {
		      PrintReport rptPrt = new PrintReport(this, reportInfo);
		      rptPrt.print();
	      }
	      this.setCursor(currentCursor);
      }
      catch (Exception ex)
	   {
	      this.setCursor(currentCursor);
	      LOGGER.log(Level.WARNING, "Print job cancelled", ex);
	      return;
      }
		finally
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
   }

   /**
    * For drill-down reports exported in formats 2, 4 or 6, asks once for server name, port and
    * servlet directory. Returns false, which aborts the export, when the dialog is closed
    * unmodified; otherwise the settings are stored and later exports skip the dialog.
    */
   private boolean setupDynamicExport(int format)
   {
      if(report.isDrillDownReport() && 
         (format == 4 || 
          format == 2 || 
          format == 6) &&
         !hasDefaultDynamicExportParam
       ) {
	 CServerPortDialog sDialog = new CServerPortDialog(ServerMessage.getFrame());
         sDialog.setVisible(true);   
	 if(!sDialog.isModified()) return false;
         String serverName = sDialog.getServerName();
         int serverPort = sDialog.getPortNumber();
         String servletDir = sDialog.getServletDirectory();
         this.setDynamicExport(reportInfo.isDynamicExport, serverName, serverPort, servletDir);
	 hasDefaultDynamicExportParam = true;
         LOGGER.fine("dynamic export ["+serverName+":"+serverPort+","+servletDir+"]");
      }
      return true;
   }

   /**
    * Exports to a single file with pagination off.
    */
   void export(int format)
   {
      export(format, false);
   }
   void export(int format, boolean exportToMultiPages)
   {
      export(format, exportToMultiPages, false);
   }

   /**
    * Only picks the file extension from the format, e.g. 2 gives ".pdf" and 6 or 7 gives ".xml";
    * any unlisted format, such as 4, keeps ".html".
    */
   void export(int format, boolean exportToMultiPages, boolean paginatedSinglePage)
   {
      String ext = ".html";
      if(format == 2)
         ext = ".pdf";
      else if(format == 3)
         ext = ".csv";
      else if(format == 5)
         ext = ".txt";
      else if (format == 9)
         ext=".xls";
      else if (format == 17)
         ext=".xlsx";
      else if(format == 13)
         ext = ".rtf";
      else if(format == 6 || format == 7)
         ext = ".xml";

      OpenSaveDialog dialog;
      try {
	      if(!setupDynamicExport(format)) return;
         // The target decides whether reportInfo.export writes a chosen file or returns a key for
         // the servlet.
         reportInfo.setExportTarget(getExportTarget());

         if(getExportTarget()) {
            String templatesDir = browseDir.getReportTemplatesDirectory();
            // A separator is appended so the suggested name joins correctly, e.g. "reports"
            // becomes "reports/Untitled.pdf".
            if(!templatesDir.endsWith("/") && !templatesDir.endsWith("\\"))
               templatesDir += "/";
            dialog = new OpenSaveDialog(reportInfo.getParent(),
                                            "Please specify the file name :",
                                            templatesDir+"Untitled" + ext,
                                            ext);
            dialog.setCurrentDirectory(templatesDir);
	    dialog.pack();
            dialog.setVisible(true);

            currentCursor = this.getCursor();
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // A null selection means the dialog was cancelled; the directory is remembered only
            // when a file was chosen.
            if(dialog.getSelectedFile() != null) {
               browseDir.setReportTemplatesDirectory(dialog.getCurrentDirectory());
               reportInfo.export(format, dialog.getSelectedFile(), exportToMultiPages, paginatedSinglePage);
            }
         } else {
            currentCursor = this.getCursor();
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            reportInfo.setExportServlet(exportServlet);
            // With no file, export returns a key that showExportInBrowser puts into the servlet
            // URL.
            int key = reportInfo.export(format, null, exportToMultiPages, paginatedSinglePage);
            showExportInBrowser(key);
         }
         this.setCursor(currentCursor);
      } catch (Exception ex) {
         this.setCursor(currentCursor);
         LOGGER.log(Level.WARNING, "Failed to export report", ex);
         return;
      } finally {
         this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }
   
	/**
	 * Shows a hint for the node under the given point, if any, and switches to a hand cursor. Does
	 * nothing when hints are off; with no report, detaches all listeners instead.
	 */
	void showDataBox(int xpos, int ypos) throws Exception
   {
      if(!showDataHint) return;
      if(report == null) {
         removeCanvasListener();
         return;
      }

      ImageMapNode  selectedData = report.selectDataMap(xpos, ypos);
      
      if (selectedData != null) {
     	   this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         isDataPointSelected = displayHint(selectedData.getHint(), xpos, ypos);
      }
   }

	/**
	 * Keeps the hint while the point is still over a node; otherwise restores the clean page and
	 * default cursor if a hint is showing. With no report, detaches all listeners.
	 */
	void removeDataBox(int xpos, int ypos) throws Exception
   {
      Graphics graphics;
      if(report == null) {
         removeCanvasListener();
         return;
      }
      ImageMapNode  selectedData = report.selectDataMap(xpos, ypos);
      if(selectedData != null) return;
      
      if (isDataPointSelected)
      {
         initBackImage(true);
         graphics = this.getGraphics();
         if(showScrollPane)
            graphics = scrollPane.getClippedGraphics(graphics);
	 graphics.drawImage(offScreenImage2, 0, 0, this);
	 isDataPointSelected = false;
         this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

   /**
    * The back button is shown when there is history to return to or when the current page has at
    * least one drill-down node.
    */
   boolean isBackButtonVisible()
   {
      ImageMapNode node;
      if(countLinkHistory() > 0) return true;

      Vector imageMap = report.getDataMap();
      if(imageMap == null) return false;
      for(int i = 0; i < imageMap.size(); i++) {
	 node = (ImageMapNode)imageMap.elementAt(i);
	 if(node.isDrillDownLink()) {
	    return true;
         }
      }
      return false;
   }

   /**
    * Applies the configured offset and the hint's colors and font to the mouse position.
    */
   private boolean displayHint(String text, int x, int y)
   {
      return displayHint(text, dataBgColor, dataFontColor, dataFont, x + hintX, y + hintY);
   }

   /**
    * Returns false for null or blank text so callers do not mark a hint as shown. The box is the
    * text width plus two widths of "A", and the font height plus 4, and it is moved left or up to
    * stay inside the report, e.g. width 74 at x 500 on a 540-wide report moves to x 466.
    */
   private boolean displayHint(String text, Color bgColor, Color fontColor, Font font, int x, int y)
   {
      Graphics graphics;
      int h, w, cw, txtheight;
      
      if((text == null) || text.trim().equals("")) return false;
      
      initBackImage(true);
      
      FontMetrics fm = backBuffer2.getFontMetrics(font);
      cw = fm.stringWidth("A"); 
      w = fm.stringWidth(text);
      w += 2 * cw;
      txtheight = fm.getMaxAscent() + fm.getMaxDescent();
      h = txtheight + 4;
      if(x + w > report.getWidth()) {
         x = report.getWidth() - w;
      }
      if(y + h > report.getHeight()) {
         y = report.getHeight() - h;
      }
      backBuffer2.setColor(bgColor);
      // The box starts 2 units left of x while the text starts one "A" width right of x, giving
      // uneven side padding.
      backBuffer2.fill3DRect(x - 2, y, w, h, true);
      backBuffer2.setColor(fontColor);
      backBuffer2.setFont(font);
      backBuffer2.drawString(text, x + cw, y + txtheight);
      
      graphics = this.getGraphics();
      if(showScrollPane)
         graphics = scrollPane.getClippedGraphics(graphics);
      // Only the scratch copy carries the box; the main page image stays clean, which is what lets
      // a later recopy erase the hint.
      graphics.drawImage(offScreenImage2, 0, 0, this);
      return true;
   }

   /**
    * Passes no byte array so the link is opened as a report by name, with the flag telling
    * do_openReport to prompt for parameters when none are given; the flag is cleared again
    * afterwards.
    */
   boolean doMultiDrillDown(String link, Object[] params, int nodeIndex)
   {
      doMultiDrillDown = true;
      boolean result;
      result = goToDrillDownLink(null, link, params, nodeIndex);
      doMultiDrillDown = false;
      return result;
   }

   private boolean goToDrillDownLink(byte[] bytearray, String link, Object[] params, int nodeIndex)
   {
      ReportInfo rptInfo;
      Report newRpt;

      if((link == null) || link.trim().equals("") || link.trim().equals("http://")
         || link.trim().equals("https://"))
         return false;

      if(bytearray != null) {
      try {
	 Vector<Object[]> vect = new Vector<Object[]>();
	 vect.addElement(params);

	 // goto report with a byte array style
	 ReportInfo current = reportInfo;
	 current.backupInfo(curPage, curSection);
	 rptInfo = new ReportInfo(link, bytearray, params, -1L, reportInfo.parent,
	                          reportInfo.securityLevel,
                                  this.report.getFileName());
	 newRpt = newReport(rptInfo);
	 linkHistory.addElement(current);
         setReport(rptInfo, newRpt);
	 repaint();
      } catch (Exception ex) {
          LOGGER.log(Level.FINEST, "Cannot go to drilldown link", ex);
	 // Only the byte-array path can return false after the link checks; there, failures are logged
	 // at FINEST.
	 return false;
      }
      } else {
      // goto native report refer by link
      Object opened = do_openReport(link, "", params);
      if(opened != null) {
	 linkHistory.addElement(opened);
	 if(reportToolBar != null)
	    reportToolBar.setEnabled();
      }
      }
      return true;
   }


   /**
    * Blank links return false; any other link returns true whether or not it opened, and only an
    * opened report adds a history entry.
    */
   private boolean gotoHyperLink(String target, String link)
   {
      if((link == null) || link.trim().equals("") || link.trim().equals("http://")
         || link.trim().equals("https://"))      return false;
      Object opened = do_openReport(link, target);
      if(opened != null) {
	 linkHistory.addElement(opened);
      }
      return true;
   }

   /**
    * Converts the bookmark's y from report-info units to canvas units, e.g. y 300 with info height
    * 600, report height 800 and propy 1 scrolls to 400; horizontal scroll resets to 0.
    */
   private void gotoBookmark(int pageNumber, int section, double y)
   {
      setPage(pageNumber);
      setSection(section);
      int xPos = 0;
      int yPos = (int)Math.rint(y / reportInfo.height * report.height * report.propy);
      scrollPane.setScrollPosition(new Point(xPos, yPos));
      repaint();
   }
   
   /**
    * Pops the most recent history entry and reopens it at the page and section saved by
    * backupInfo; the reopened report is not pushed again.
    */
   boolean goBackHyperLink()
   {
     if(linkHistory.size() <= 0)  return false;
     Object last = linkHistory.lastElement();
     linkHistory.removeElement(last);
     do_openReport((ReportInfo)last);
     return true;
   }

   /**
    * While the total page count is unknown, moving to a next page is always allowed.
    */
   public boolean isNextPageEnabled()
   {
      return !reportInfo.isTotalPagesReady() || curPage < reportInfo.getTotalPages();
   }

   public boolean isPrevPageEnabled()
   {
      return curPage > 1;
   }

   public boolean isNextSectionEnabled()
   {
      return curSection < this.report.getTotalSections();
   }

   public boolean isPrevSectionEnabled()
   {
      return curSection > 1;
   }

   int getPage()
   {
      return curPage;
   }

   int getSection()
   {
      return curSection;
   }

   boolean isFirstFileAvail()
   {
      return reportInfo.isFirstFileAvail();
   }
   
   boolean isTotalPagesReady()
   {
      return reportInfo.isTotalPagesReady();
   }

   public int getTotalPages()
   {
      return reportInfo.getTotalPages();
   }
   

   public int getTotalSections()
   {
      return report.getTotalSections();
   }

   int getAllAvailPages()
   {
      return reportInfo.getAllAvailPages();
   }

   int countLinkHistory()
   {
      return linkHistory.size();
   }

   private Object do_openReport(String url, String target)
   {
      return do_openReport(url, target, null);
   }
   /**
    * URLs not ending in .pak, .rpt or .xml are shown as documents through the applet context,
    * relative ones resolved against the document base, and return null. Report URLs build a new
    * ReportInfo carrying the root file name, so nested drill-downs keep the top report's name. On
    * success the previous info, with its position saved, is returned for the caller to push.
    */
   private Object do_openReport(String url, String target, Object[] params)
   {
      ReportInfo rptInfo, current;
      Report newRpt;

      current = reportInfo;
      // The position is saved before anything else so that a later back step returns to the same
      // page and section.
      current.backupInfo(curPage, curSection);

      // it is not report ?
      if(!url.endsWith(".pak") && 
         !url.endsWith(".rpt") &&
         !url.endsWith(".xml")) {
         Applet applet = ServerMessage.getApplet();
         if(applet == null) {
            LOGGER.warning("Cannot open link - applet is null: " + url);
            return null;
         }
         try {
            if(url.startsWith("http:") || 
               url.startsWith("https:")) {
               applet.getAppletContext().showDocument(new URL(url), target);
            } else {
               applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), url), target);
            }
         } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot open link", ex);
         }
         return null;
      }

      try {
         // The cursor to restore is fixed to the default rather than read from the canvas.
         currentCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
         this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

         // check if do-multi-drilldown is requested
         if(doMultiDrillDown && (params == null)) {
            params = reportInfo.promptMultiDrillDownDialog();
            doMultiDrillDown = false;
         }
      
	 rptInfo = new ReportInfo(url, null, params, -1L, reportInfo.parent,
      	                          reportInfo.securityLevel,
                                  reportInfo.rootFileName == null ? reportInfo.fileName :
                                                                    reportInfo.rootFileName);
         // A cancelled report info returns null, so nothing is pushed on the history and the
         // current report stays.
         if(rptInfo.cancelled) {
            this.setCursor(currentCursor);
            return null;
         }
         newRpt = newReport(rptInfo);
         this.setCursor(currentCursor);
      } catch (Exception ex) {
         this.setCursor(currentCursor);
         LOGGER.log(Level.WARNING, "Cannot open report", ex);
         return null;
      }
      setReport(rptInfo, newRpt);
      return current;
   }

   /**
    * Rebuilds a report from a saved info at its last browsed page and section, then installs it;
    * failures are logged and leave the current report in place.
    */
   private void do_openReport(ReportInfo backInfo)
   {
      Report rpt;
      try {
         currentCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
         this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

         rpt = newReport(backInfo, backInfo.getLastBrowsePage(),
                                   backInfo.getLastBrowseSection());
         this.setCursor(currentCursor);
         setReport(backInfo, rpt);
      } catch (Exception ex) {
         this.setCursor(currentCursor);
         LOGGER.log(Level.WARNING, "Cannot open report", ex);
         return;
      }
   }

   /**
    * Resizes to the zoomed report size, drops the page image and repaints, so update renders at
    * the new scale.
    */
   private void zoomResize()
   {
      if(showScrollPane)
         setSize(report.getWidth() * zoomFactor, report.getHeight() * zoomFactor);
      resetOffScreenImage();
      repaint();
   }

   /**
    * The toolbar is rebuilt only when it is currently shown, keeping the old back-button
    * visibility; rebuilding goes through hide and show so the new instance takes the old one's
    * place.
    */
   private void setReport(ReportInfo rptInfo, Report report)
   {
      reportInfo = rptInfo;
      this.report = report;

      if(showScrollPane)
         setSize(report.getWidth() * zoomFactor, report.getHeight() * zoomFactor);
      if(isReportToolBarVisible()) {
        // rebuild the toolbar for the new report
        boolean showBackBut = false;
        if(reportToolBar != null)
           showBackBut = reportToolBar.isBackButtonVisible();
	this.setReportToolBarVisible(false);
        reportToolBar = new ReportToolBar(this, showBackBut);
        this.setReportToolBarVisible(true); 
        reportToolBar.setEnabled();
      }
      resetOffScreenImage();
      repaint();
   }

   private Report newReport(ReportInfo reportInfo)
   {
      return newReport(reportInfo, 1, 1);
   }

   /**
    * Sets curPage and curSection as a side effect before building the report, so the canvas
    * position matches the new report.
    */
   private Report newReport(ReportInfo reportInfo, int page, int section)
   {
      curPage = page;
      curSection = section;
      return new Report(this, reportInfo, curPage, curSection);
   }

   /**
    * The scratch image is recreated only when missing or when the report size has changed. It is
    * filled with the background, then given either a copy of the page image or, if copy is false
    * or no page image exists, a fresh draw of the report.
    */
   private void initBackImage(boolean copy)
   {
      try {
	 if( offScreenImage2 == null ||
	     offScreenImage2.getHeight(null) != report.getHeight() ||
	     offScreenImage2.getWidth(null) != report.getWidth()) {
            flushImage2();
            offScreenImage2 = createImage(report.getWidth(), report.getHeight());
            backBuffer2 = offScreenImage2.getGraphics();
         }
         // fill background
         Dimension d = getSize();
         backBuffer2.setColor(canvasBackgroundColor);
         backBuffer2.fillRect(0, 0, (int)d.getWidth(), (int)d.getHeight());
         if(copy && (offScreenImage != null))
	    backBuffer2.drawImage(offScreenImage, 0, 0, this);
         else
            report.draw(reportInfo, backBuffer2);
      } catch (Exception ex) {
         LOGGER.log(Level.FINE, "Cannot initialize background image", ex);
      }
   }

   /**
    * Releases the image's resources before dropping the reference.
    */
   private void flushImage()
   {
      if(offScreenImage != null) {
         offScreenImage.flush();
         offScreenImage = null;
      }
   }

   private void flushImage2()
   {
      if(offScreenImage2 != null) {
         offScreenImage2.flush();
         offScreenImage2 = null;
      }
   }


   /**
    * Only marks the page image stale; the next update builds a new one.
    */
   public void resetOffScreenImage()
   {
      offScreenImage = null;
   }

   public void setBrowseDirectories(BrowseDirectories dir)
   {
      browseDir = dir;
   }


   /**
    * A null color falls back to white.
    */
   public void setCanvasBackgroundColor(Color color)
   {
      if(color != null)
         canvasBackgroundColor = color;
      else
         canvasBackgroundColor = Color.white;
   }

   /**
    * Hiding adds each name to the list and showing removes it. Hiding a name twice stores it
    * twice, and each show removes only one occurrence; showing does nothing while the list has
    * never been created.
    */
   public void setPageMenuItemVisible(String[] menuItem, boolean visible)
   {
	   if(menuItem == null)
		   return;
	   if(!visible)
	   {
		   if(invisiblePageMenuItem == null)
			   invisiblePageMenuItem = new Vector<String>();
			   
		   for(String element : menuItem)
		   {
			   invisiblePageMenuItem.addElement(element);
		   }
	   }
	   else
	   {
		   if(invisiblePageMenuItem == null)
			   return;

		   for(String element : menuItem)
		   {
			   invisiblePageMenuItem.remove(element);
		   }
	  
	   }
   }

   /**
    * Same add and remove rules as setPageMenuItemVisible, applied to the output menu list.
    */
   public void setOutputMenuItemVisible(String[] menuItem, boolean visible)
   {
	   if(menuItem == null)
		   return;
	   if(!visible)
	   {
		   if(invisibleOutputMenuItem == null)
			   invisibleOutputMenuItem = new Vector<String>();
			   
		   for(String element : menuItem)
		   {
			   invisibleOutputMenuItem.addElement(element);
		   }
	   }
	   else
	   {
		   if(invisibleOutputMenuItem == null)
			   return;

		   for(String element : menuItem)
		   {
			   invisibleOutputMenuItem.remove(element);
		   }
	  
	   }
   }

   /**
    * Same add and remove rules as setPageMenuItemVisible, applied to the section menu list.
    */
   public void setSectionMenuItemVisible(String[] menuItem, boolean visible)
   {
	   if(menuItem == null)
		   return;
	   if(!visible)
	   {
		   if(invisibleSectionMenuItem == null)
			   invisibleSectionMenuItem = new Vector<String>();
			   
		   for(String element : menuItem)
		   {
			   invisibleSectionMenuItem.addElement(element);
		   }
	   }
	   else
	   {
		   if(invisibleSectionMenuItem == null)
			   return;

		   for(String element : menuItem)
		   {
			   invisibleSectionMenuItem.remove(element);
		   }
	  
	   }
   }


   boolean getExportTarget()
   {
      return exportTarget;
   }

   void setExportTarget(boolean server)
   {
      exportTarget = server;
   }

   /**
    * Opens the servlet URL with the export key in a browser window named "ExportReport"; outside
    * an applet it only logs a warning.
    */
   private void showExportInBrowser(int key)
   {
      try {
         Applet applet = ServerMessage.getApplet();
         if(applet == null) {
            LOGGER.warning("Cannot show browser in non Applet");
            return;
         }
         URL url = new URL(exportServlet + "?key=" + key);
         applet.getAppletContext().showDocument(url, "ExportReport");
      } catch (Exception ex) {
         LOGGER.log(Level.WARNING, "Can't open report in browser", ex);
      }
   }

   public void setExportServlet(String url)
   {
      exportServlet = url;
   }

   public String getExportServlet()
   {
      return exportServlet;
   }

   /**
    * Passes the settings to the report info and marks them present, so setupDynamicExport skips
    * its dialog.
    */
   public void setDynamicExport(boolean state, String serverName, int serverPort, String servletDirectory)
   {
      reportInfo.setDynamicExport(state, serverName, serverPort, servletDirectory);
      hasDefaultDynamicExportParam = true;
   }
}
