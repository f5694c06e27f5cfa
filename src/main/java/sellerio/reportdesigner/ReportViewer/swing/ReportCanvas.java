/*
 * Shows one page and section of a report in a canvas, optionally inside a scroll pane, and handles
 * hint boxes, links, paging, zoom, printing and export. paint hands off to update, which builds a
 * ReportUI when there is none, renders the current page and section into offScreenImage and copies
 * it to the screen. A second buffer, offScreenImage2, takes a copy of that image plus a hint box
 * so hover hints can be drawn and erased without re-rendering. Mouse presses are tested against
 * imageMap, the shapes recorded by the last render, to follow bookmarks, drill-downs and
 * hyperlinks, and linkHistory keeps the reports left behind so they can be reopened. setReport
 * clears the page position, the cached image and the ReportUI, so the next paint rebuilds
 * everything.
 */
package sellerio.reportdesigner.ReportViewer.swing;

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

import javax.swing.ScrollPaneConstants;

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
import sellerio.common.swing.CScrollPane;
import sellerio.reportdesigner.PageViewer.swing.CCanvas;
import sellerio.reportdesigner.PageViewer.swing.CPanel;
import sellerio.reportdesigner.ReportViewer.CServerPortDialog;

public class ReportCanvas extends CCanvas
    implements Runnable, MouseListener, MouseMotionListener, KeyListener {

  /**
   * Servlet URL used for browser export and for the follow-up document URL; it stays null until
   * setExportServlet is called.
   */
  String exportServlet = null;
  /**
   * True sends export to a local file through a save dialog; false posts the exported bytes to
   * exportServlet.
   */
  boolean exportTarget = true;
  /**
   * Dynamic-export settings applied to the report by setupDynamicExport; once
   * hasDefaultDynamicExportParam is true the server dialog is no longer shown.
   */
  boolean isDynamicExport = false;
  String serverName = "localhost";
  int serverPort = 8080;
  String servletDir = "servlet/";
  boolean hasDefaultDynamicExportParam = false;
  BrowseDirectories browseDir;

  private Report report;
  /**
   * offScreenImage holds the rendered page at zoomed size and is reused until page or section
   * changes or it is cleared; offScreenImage2 is a scratch copy used to overlay hint boxes.
   */
  Image offScreenImage;
  Image offScreenImage2;
  /**
   * May be replaced by a ZoomGraphics wrapper around the image's own graphics when the zoom factor
   * is not 1.
   */
  Graphics backBuffer;
  Graphics backBuffer2;
  /**
   * A value of 2 means no scroll pane; any other value is passed to CScrollPane.
   */
  int scrollBarOption = 1;
  boolean loading = false;
  boolean isRefreshEnabled = true;
  boolean isExportEnabled = true;

  /**
   * Size the canvas asks for when it sits in a scroll pane, kept at least as large as the scroll
   * pane's view by setSize.
   */
  int prefWidth = 500;
  int prefHeight = 500;
  CScrollPane scrollPane;
  private boolean showScrollPane;
  /**
   * Set on the first paint that has a report, when the key listener is added; removeCanvasListener
   * removes that listener only if this is set.
   */
  private boolean isKeyReady = false;
  /**
   * Null forces update to build a new ReportUI for the current report; setReport sets it back to
   * null.
   */
  private ReportUI reportUI;
  /**
   * Current page and section, both counted from 1; update compares them with what the ReportUI
   * last drew to decide whether to render again.
   */
  int page = 1;
  int section = 1;
  /**
   * isPopupMenuOp marks a single right-button press; isPopupTrigger latches whether any of the
   * press, click or release events reported a popup trigger.
   */
  boolean isPopupMenuOp;
  boolean isPopupTrigger;
  /**
   * Press position; the popup menu opens only if the release happens at exactly this pixel.
   */
  int lastx, lasty;
  Cursor currentCursor;
  /**
   * ImageMapNode entries recorded by the last render, searched in order by getImageMapNode.
   */
  Vector imageMap;
  Color dataBgColor = new Color(253, 250, 217); // off yellow
  Color dataFontColor = Color.black;
  Font dataFont = new Font("TimesRoman", Font.PLAIN, 10);
  /**
   * Offsets added to the pointer position before a hint box is placed.
   */
  int hintX = 0;
  int hintY = 0;
  MouseThread mouseThread = null;
  /**
   * True while a hint box is drawn on screen, so removeDataBox knows it must restore the clean
   * page.
   */
  boolean isDataPointSelected;
  boolean showDataHint = true;
  /**
   * Used as a stack: each entry is either a PaginatedReport snapshot or a report name string,
   * popped by goBackHyperLink.
   */
  public Vector linkHistory = new Vector();
  /**
   * A back jump needs the right-button mask with a double click; a forward jump needs no modifier
   * besides button 1 with a single click.
   */
  private int backLinkMask = IOUtil.getRightMouseClickMask();
  private int forwLinkMask = 0;
  private int forwLinkClickCount = 1;
  private int backLinkClickCount = 2;
  private IReportMain reportMain;
  private MouseListener mouseListener = null;
  private MouseMotionListener mouseMotionListener = null;
  /**
   * Scale applied to rendering; zoom never lets it drop below 0.2.
   */
  private double zoomFactor = 1.0d;
  /**
   * In designer mode the page is drawn shifted by PAGELAYOUT_OFFSET with a frame, a shadow and
   * rulers, and translate removes that shift from mouse positions.
   */
  private boolean designer = false;
  private CRuler xRuler;
  private CRuler yRuler;

  private Color canvasBackgroundColor = Color.white;

  /**
   * Offset of the page layout from the top left corner of the canvas.
   * In the designer the page layout is shifted right and downward by this
   * value to leave room for the rulers; mouse coordinates are converted back
   * in {@link #translate(int)}.
   */
  public static final int PAGELAYOUT_OFFSET = 50;

  /**
   * Public visibility switches; menuVisible set to false makes mouseReleased return at once, so
   * neither the popup nor an external listener sees releases.
   */
  public boolean menuVisible = true;
  public boolean sectionMenuVisible = true;
  public boolean pageMenuVisible = true;
  public boolean outputMenuVisible = true;
  public boolean backMenuItemVisible = true;
  public boolean refreshMenuItemVisible = true;
  public boolean goToMenuItemVisible = true;
  public boolean sortMenuVisible = true;
  public boolean zoomMenuItemVisible = true;
  public boolean multiDrillDownVisible = true;
  public boolean toolbarMenuVisible = true;
  /**
   * Names of menu items hidden through the set*MenuItemVisible methods; each Vector stays null
   * until the first item is hidden.
   */
  public Vector invisibleSectionMenuItem;
  public Vector invisiblePageMenuItem;
  public Vector invisibleOutputMenuItem;

  private ReportToolBar reportToolBar;
  /**
   * Panel holding the scroll pane or the canvas at its center; the toolbar is added at its South
   * side only when made visible.
   */
  private Container toolbarContainer;

  /**
   * Scroll bar option 0, so a scroll pane is created.
   */
  public ReportCanvas (Report report) {
    this(report, 0);
  }

  public ReportCanvas (Report report, int scrollBarOption) {
    try {
      browseDir = new QbBrowseDirectories();
      // setReport runs while showScrollPane is still false, so its setSize goes straight to the
      // component; once the scroll pane exists, setSize is called again through the scroll-pane
      // branch.
      setReport(report);
      setBackground(Color.white);
      if (report != null) {
        canvasBackgroundColor = report.getBackgroundColor();
      }
      ServerMessage.setComponent(this);

      this.scrollBarOption = scrollBarOption;
      if (scrollBarOption == 2) {
        showScrollPane = false;
      } else {
        showScrollPane = true;
        scrollPane = new CScrollPane(this, scrollBarOption);
        Adjustable vAdjust = scrollPane.getVAdjustable();
        Adjustable hAdjust = scrollPane.getHAdjustable();
        // Scrolling steps are five times the scroll pane's default unit increment.
        vAdjust.setUnitIncrement(5 * vAdjust.getUnitIncrement());
        hAdjust.setUnitIncrement(5 * hAdjust.getUnitIncrement());
        // Canvas size is the page in pixels plus PAGELAYOUT_OFFSET on every side, so a 600 by 800
        // pixel page gives 700 by 900.
        setSize(QbUtil.toPixel(report.getPageWidth()) + 2 * PAGELAYOUT_OFFSET,
                QbUtil.toPixel(report.getPageHeight()) + 2 * PAGELAYOUT_OFFSET);
      }
      reportToolBar = new ReportToolBar(this);
      CPanel mainPanel = new CPanel();
      if (showScrollPane) {
        mainPanel.add("Center", scrollPane);
      } else {
        mainPanel.add("Center", this);
      }
      toolbarContainer = mainPanel;

      // The canvas listens to its own mouse events, and a MouseThread is registered as a second
      // motion listener and started at minimum priority; removeCanvasListener stops and detaches
      // it.
      addMouseListener(this);
      addMouseMotionListener(this);
      mouseThread = new MouseThread(this);
      addMouseMotionListener(mouseThread);
      mouseThread.setPriority(Thread.MIN_PRIORITY);
      mouseThread.start();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public ReportToolBar getReportToolBar () {
    return reportToolBar;
  }

  /**
   * Adds or removes the toolbar at the panel's South side and validates the panel, so the layout
   * changes at once; it does nothing before the panel exists.
   */
  public void setReportToolBarVisible (boolean b) {
    if (toolbarContainer == null) {
      return;
    }
    if (!b) {
      toolbarContainer.remove(reportToolBar);
      toolbarContainer.validate();
    } else {
      toolbarContainer.add("South", reportToolBar);
      toolbarContainer.validate();
    }
  }

  /**
   * Visible means the toolbar instance is currently one of the panel's child components.
   */
  public boolean isReportToolBarVisible () {
    if (toolbarContainer == null) {
      return false;
    }
    for (int i = 0; i < toolbarContainer.getComponentCount(); i++) {
      if (toolbarContainer.getComponent(i) == reportToolBar) {
        return true;
      }
    }
    return false;
  }

  protected Container getToolbarContainer () {
    return toolbarContainer;
  }

  public void setExportEnabled (boolean b) {
    isExportEnabled = b;
  }

  public boolean isExportEnabled () {
    return isExportEnabled;
  }

  public void setRefreshEnabled (boolean b) {
    isRefreshEnabled = b;
  }

  public boolean isRefreshEnabled () {
    return isRefreshEnabled;
  }

  /**
   * Delegates to the report, so a report must be set.
   */
  public boolean isExportToMultiPages () {
    return report.isExportToMultiPages();
  }

  /**
   * Sets the export as file(s). If state is
   * true then export to multiple files. If state is false
   * export to single file.
   */
  public void setExportToMultiPages (boolean state) {
    report.setExportToMultiPages(state);
  }

  /**
   * Passes the flag straight to the report.
   */
  public void setExportToSingleWPagination (boolean state) {
    report.setExportToSingleWPagination(state);
  }

  /**
   * Removes this component listeners.
   */
  private void removeCanvasListener () {
    // Stops the mouse thread and detaches every listener this canvas registered; called from
    // finalize and when hint handling finds no report.
    if (mouseThread != null) {
      removeMouseMotionListener(mouseThread);
      mouseThread.pleaseStop();
      mouseThread = null;
    }
    removeMouseListener(this);
    removeMouseMotionListener(this);

    if (isKeyReady) {
      removeKeyListener(this);
    }
  }

  protected void finalize ()
      throws Throwable {
    removeCanvasListener();
  }

  public Report getReport () {
    return report;
  }

  /**
   * Builds a new QbReport wrapper for the current report on each call, and returns null when no
   * report is set.
   */
  public QbReport getQbReport () {
    if (report == null) {
      return null;
    }
    return QbReport.createQbReport(report);
  }

  /**
   * Returns the panel rather than the canvas, so callers embed the scroll pane and toolbar along
   * with the canvas.
   */
  public Component getReportComponent () {
    return toolbarContainer;
  }

  public void setReport (Report report)
      throws Exception {
    setReport(report, null);
  }

  /**
   * When a parent report with a current node is given, the new report inherits that node's chart,
   * image, sub-report and drill-down paths and the parent's domain path. Otherwise it inherits
   * them from the current report's node. Each value is copied only when non-null, and the domain
   * path only when also non-empty. The method then installs the report, resizes the canvas,
   * returns to page 1 section 1 and clears the cached image and ReportUI so the next paint starts
   * over.
   */
  public void setReport (Report report, Report parentReport)
      throws Exception {
    Dimension d = getSize();
    // Overwrites whatever the existing buffers hold with grey before the report is replaced.
    if (backBuffer != null) {
      backBuffer.setColor(Color.gray);
      backBuffer.fillRect(0, 0, (int) d.getWidth(), (int) d.getHeight());
    }
    if (backBuffer2 != null) {
      backBuffer2.setColor(Color.gray);
      backBuffer2.fillRect(0, 0, (int) d.getWidth(), (int) d.getHeight());
    }
    if (parentReport != null && parentReport.currentNode != null) {
      if (parentReport.currentNode.getChartPath() != null) {
        report.setChartPath(parentReport.currentNode.getChartPath());
      }
      if (parentReport.currentNode.getImagePath() != null) {
        report.setImagePath(parentReport.currentNode.getImagePath());
      }
      if (parentReport.currentNode.getSubReportPath() != null) {
        report.setSubReportPath(parentReport.currentNode.getSubReportPath());
      }
      if (parentReport.currentNode.getDrillDownPath() != null) {
        report.setDrillDownPath(parentReport.currentNode.getDrillDownPath());
      }
      if (parentReport.domainPath != null && !parentReport.domainPath.equals("")) {
        report.domainPath = parentReport.domainPath;
      }
    } else if (this.report != null && this.report.currentNode != null) {
      if (this.report.currentNode.getChartPath() != null) {
        report.setChartPath(this.report.currentNode.getChartPath());
      }
      if (this.report.currentNode.getImagePath() != null) {
        report.setImagePath(this.report.currentNode.getImagePath());
      }
      if (this.report.currentNode.getSubReportPath() != null) {
        report.setSubReportPath(this.report.currentNode.getSubReportPath());
      }
      if (this.report.currentNode.getDrillDownPath() != null) {
        report.setDrillDownPath(this.report.currentNode.getDrillDownPath());
      }
      if (this.report.currentNode.getDomainPath() != null && !this.report.currentNode.getDomainPath().equals("")) {
        report.domainPath = this.report.currentNode.getDomainPath();
      }
    }

    this.report = report;
    setSize(QbUtil.toPixel(report.getPageWidth()) + 2 * PAGELAYOUT_OFFSET,
            QbUtil.toPixel(report.getPageHeight()) + 2 * PAGELAYOUT_OFFSET);
    resetPages();
    resetOffScreenImage();
    // Dropping the ReportUI makes update create one bound to the new report.
    reportUI = null;
  }

  public void setSize (Dimension d) {
    setSize(d.width, d.height);
  }

  /**
   * In a scroll pane the canvas never gets smaller than the scroll pane's view, so it fills the
   * viewport. For example, a view of 800 by 600 and a request of 700 by 900 give 800 by 900. The
   * result is stored as the preferred size.
   */
  public void setSize (int w, int h) {
    if (!showScrollPane) {
      super.setSize(w, h);
      return;
    }
    if (scrollPane != null) {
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
   * Returns the larger of the page's pixel size, without the layout offset, and the stored
   * preferred size in each direction.
   */
  public Dimension getPreferredSize () {
    if (!showScrollPane) {
      return super.getPreferredSize();
    }
    if (report == null) {
      return new Dimension(prefWidth, prefHeight);
    }
    return new Dimension(
        Math.max(QbUtil.toPixel(report.getPageWidth()), prefWidth),
        Math.max(QbUtil.toPixel(report.getPageHeight()), prefHeight));
  }

  /**
   * Without a scroll pane the minimum size equals the inherited preferred size; with one it equals
   * the stored preferred size.
   */
  public Dimension getMinimumSize () {
    if (!showScrollPane) {
      return super.getPreferredSize();
    }
    return new Dimension(prefWidth, prefHeight);
  }

  /**
   * Repaints the report page with parameter report
   *
   * @param report Report to be rendered
   */
  public void setRepaint (IReport report) {
    // setReport already resets the page position and cached image; repaint then renders the new
    // report.
    try {
      setReport(report.getReportInfo());
      resetOffScreenImage();
      repaint();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Without a report the default painting is used; otherwise the key listener is attached once,
   * and drawing goes through update so both entry points share one path.
   */
  public void paint (Graphics g) {
    if (report == null) {
      super.paint(g);
      return;
    }
    if (!isKeyReady) {
      addKeyListener(this);
      isKeyReady = true;
    }
    update(g);
  }

  public void update (Graphics g) {
    // Drawing is clipped to the scroll pane's visible region.
    if (showScrollPane) {
      scrollPane.doLayout();
      g = scrollPane.getClippedGraphics(g);
    }
    boolean redrawBG = false;

    // Designer mode fills the whole canvas grey, draws a black frame one pixel outside the page
    // and a black block shifted 3 pixels down and right as a shadow, then translates so the page
    // lands at PAGELAYOUT_OFFSET. A 600 pixel page at zoom 1.5 gives a frame width of 1 +
    // floor(900) = 901.
    if (designer) {
      if (xRuler != null) {
        xRuler.setZoomFactor(zoomFactor);
      }
      if (yRuler != null) {
        yRuler.setZoomFactor(zoomFactor);
      }
      Dimension d = getSize();
      g.setColor(Color.gray);
      g.fillRect(0, 0, (int) d.getWidth(), (int) d.getHeight());
      g.setColor(Color.black);
      // leave room for rulers: add PAGELAYOUT_OFFSET to point
      g.drawRect(PAGELAYOUT_OFFSET - 1, PAGELAYOUT_OFFSET - 1,
                 1 + (int) Math.floor(QbUtil.toPixel(report.getPageWidth()) * zoomFactor),
                 1 + (int) Math.floor(QbUtil.toPixel(report.getPageHeight()) * zoomFactor));
      g.fillRect(PAGELAYOUT_OFFSET + 3, PAGELAYOUT_OFFSET + 3,
                 1 + (int) Math.floor(QbUtil.toPixel(report.getPageWidth()) * zoomFactor),
                 1 + (int) Math.floor(QbUtil.toPixel(report.getPageHeight()) * zoomFactor));

      // leave room for rulers: shift the page layout to the right and downward
      g.translate(PAGELAYOUT_OFFSET, PAGELAYOUT_OFFSET);
    } else if (canvasBackgroundColor != null) {
      redrawBG = true;
    } else if (isSwing()) {
      redrawBG = true;
    }
    try {
      currentCursor = getCursor();

      // The first update after setReport builds the ReportUI from this graphics context, enables
      // image maps and tells reportMain to move to the current page and section.
      if (reportUI == null) {
        reportUI = new ReportUI(report, g);
        reportUI.setImageMapEnabled(true);
        if (reportMain != null) {
          reportMain.goToPageSection(page, section);
        }
      }

      // Renders again only when there is no cached image or the page or section differs from the
      // one the ReportUI last drew, so setPage and setSection take effect on the next repaint.
      if (offScreenImage == null ||
          page != reportUI.getPage() ||
          section != reportUI.getSection()) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        flushImage();
        // The image has the zoomed page size, and the ZoomGraphics wrapper is given the unzoomed
        // size together with the zoom factor.
        offScreenImage = createImage(
            QbUtil.toPixel(report.getPageWidth() * zoomFactor),
            QbUtil.toPixel(report.getPageHeight() * zoomFactor));
        backBuffer = offScreenImage.getGraphics();
        if (zoomFactor != 1) {
          backBuffer = new ZoomGraphics(
              backBuffer,
              QbUtil.toPixel(report.getPageWidth()),
              QbUtil.toPixel(report.getPageHeight()),
              zoomFactor, zoomFactor);
        }

        // The image map is refreshed from this render; getImageMapNode is fed positions passed
        // through translate, which removes zoom and the designer offset.
        reportUI.draw(backBuffer, page, section);
        imageMap = reportUI.getImageMap();
      }

      // The background is filled before the page image, so the area outside the page shows the
      // canvas color.
      if (redrawBG) {
        Dimension d = getSize();
        if (canvasBackgroundColor != null) {
          g.setColor(canvasBackgroundColor);
        } else {
          g.setColor(Color.white);
        }
        g.fillRect(0, 0, (int) d.getWidth(), (int) d.getHeight());
      }
      // Drawn at the origin; in designer mode the earlier translate places it at the layout
      // offset.
      g.drawImage(offScreenImage, 0, 0, this);
      if (reportToolBar != null) {
        reportToolBar.setEnabled();
      }
      // The finally block runs last, so the cursor always ends as the default cursor whatever
      // currentCursor held.
      setCursor(currentCursor);
    } catch (Exception ex) {
      setCursor(currentCursor);
      ex.printStackTrace();
    } finally {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * True when any region of the current page is a drill-down link.
   */
  boolean isBackButtonVisible () {
    if (imageMap == null) {
      return false;
    }
    for (int i = 0; i < imageMap.size(); i++) {
      ImageMapNode node = (ImageMapNode) imageMap.elementAt(i);
      if (node.isDrillDownLink()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Shows a hand cursor and a hint box while the pointer is over an image-map region; it does
   * nothing when hints are off, and with no report it detaches the canvas listeners.
   */
  void showDataBox (int xpos, int ypos)
      throws Exception {
    if (!showDataHint) {
      return;
    }
    if (report == null) {
      removeCanvasListener();
      return;
    }
    // Canvas positions are converted with translate before the hit test, because the image map
    // holds positions without zoom or designer offset.
    ImageMapNode link = getImageMapNode(translate(xpos), translate(ypos));
    if (link != null) {
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      isDataPointSelected = displayHint(link.getHint(), translate(xpos), translate(ypos));
    } else {
      setCursor(currentCursor);
    }
  }

  /**
   * Erases the hint only when the pointer has left every region and a hint is showing, by copying
   * the clean page into the second buffer and drawing that buffer on screen.
   */
  void removeDataBox (int xpos, int ypos)
      throws Exception {
    if (report == null) {
      removeCanvasListener();
      return;
    }
    ImageMapNode node = getImageMapNode(translate(xpos), translate(ypos));
    if (node == null) {
      if (isDataPointSelected) {
        initBackImage(true);
        Graphics graphics = getGraphics();
        if (showScrollPane) {
          graphics = scrollPane.getClippedGraphics(graphics);
        }
        graphics.drawImage(offScreenImage2, 0, 0, this);
        isDataPointSelected = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    }
  }

  /**
   * Linear scan that returns the first node whose Rectangle, Polygon or Arc contains the point.
   * Nodes holding other shapes are skipped, and where regions overlap the earliest one in the map
   * wins.
   */
  ImageMapNode getImageMapNode (int xpos, int ypos) {
    if (imageMap == null) {
      return null;
    }
    for (int i = 0; i < imageMap.size(); i++) {
      ImageMapNode node = (ImageMapNode) imageMap.elementAt(i);
      if (node.getObject() instanceof Rectangle) {
        if (((Rectangle) node.getObject()).contains(xpos, ypos)) {
          return node;
        }
      }
      if (node.getObject() instanceof Polygon) {
        if (((Polygon) node.getObject()).contains(xpos, ypos)) {
          return node;
        }
      }
      if (node.getObject() instanceof Arc) {
        if (((Arc) node.getObject()).contains(xpos, ypos)) {
          return node;
        }
      }
    }
    return null;
  }

  private boolean displayHint (String str, int x, int y) {
    // Uses the canvas's hint colors and font and shifts the position by hintX and hintY.
    return displayHint(str, dataBgColor, dataFontColor, dataFont, x + hintX, y + hintY);
  }

  private boolean displayHint (String str, Color bgColor, Color fnColor,
                               Font font, int x, int y) {
    // Blank text draws nothing and returns false, so isDataPointSelected stays false.
    if (str == null || str.trim().equals("")) {
      return false;
    }
    // Copying the clean page into the second buffer first removes any earlier hint box.
    initBackImage(true);
    // Hint coordinates come in as unzoomed report positions, so they are scaled back up here. The
    // box is then moved left or up so that it ends at the zoomed page width and height.
    x = (int) Math.ceil(x * zoomFactor);
    y = (int) Math.ceil(y * zoomFactor);
    FontMetrics fm = backBuffer2.getFontMetrics(font);
    // Box width is the text width plus one letter "A" of padding on each side. If "A" is 7 pixels
    // and the text 70, w is 84; at x 550 on a 600 pixel zoomed page, 634 exceeds 600, so x becomes
    // 516.
    int cw = fm.stringWidth("A");
    int w = fm.stringWidth(str);
    w += 2 * cw;
    int txtheight = fm.getMaxAscent() + fm.getMaxDescent();
    int h = txtheight + 4;
    if (x + w > QbUtil.toPixel(report.getPageWidth() * zoomFactor)) {
      x = QbUtil.toPixel(report.getPageWidth() * zoomFactor) - w;
    }
    if (y + h > QbUtil.toPixel(report.getPageHeight() * zoomFactor)) {
      y = QbUtil.toPixel(report.getPageHeight() * zoomFactor) - h;
    }
    backBuffer2.setColor(bgColor);
    // The box starts 2 pixels left of x, and the text baseline sits one full text height below the
    // box top.
    backBuffer2.fill3DRect(x - 2, y, w, h, true);
    backBuffer2.setColor(fnColor);
    backBuffer2.setFont(font);
    backBuffer2.drawString(str, x + cw, y + txtheight);
    // Paints straight onto the screen rather than through repaint, so the next full update covers
    // the hint.
    Graphics graphics = getGraphics();
    if (showScrollPane) {
      graphics = scrollPane.getClippedGraphics(graphics);
    }
    graphics.drawImage(offScreenImage2, 0, 0, this);
    return true;
  }

  boolean gotoHyperLink (String target, String link) {
    if (link == null || link.trim().equals("") ||
        link.trim().equals("http://") ||
        link.trim().equals("https://")) {
      return false;
    }
    Object obj = do_openReport(link, target, null, -1, null);
    if (obj != null) {
      linkHistory.addElement(obj);
    }
    return true;
  }

  /**
   * Moves to the bookmark's page and section, scrolls to its position and re-renders.
   */
  void gotoBookmark (int pageNumber, int section, double y) {
    try {
      setPage(pageNumber);
      setSection(section);
      if (reportMain != null) {
        reportMain.updatePreviewToolBar();
      }
      int xPos = 0;
      // The bookmark's y is offset by the top margin, and the scroll moves to the left edge.
      // scrollPane is set only when scrollBarOption is not 2.
      int yPos = QbUtil.toPixel(y + report.getTopMargin());
      if (scrollPane != null) {
        scrollPane.setScrollPosition(new Point(xPos, yPos));
      }
      resetOffScreenImage();
      repaint();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Three paths. Without a drill-down report, a link found in the sub-files table is opened as a
   * file; otherwise the report is loaded from the embedded bytes with the parameters. With a
   * drill-down report, its parameters are filled and its data reloaded. After the last two paths
   * the current report is pushed onto the history as a snapshot. Any exception returns false.
   */
  boolean gotoDrillDownLink (Report ddReport, byte[] bytearray, String link,
                             Object[] params, int nodeIndex, String parentFile) {
    if (link == null || link.trim().equals("") ||
        link.trim().equals("http://") ||
        link.trim().equals("https://")) {
      return false;
    }
    try {
      if (ddReport == null) {
        // reportMain must be set here, because its sub-files table decides which path is taken.
        if (Report.fileExists(reportMain.getSubFilesTable(), link)) {
          Object obj = do_openReport(link, "", params, nodeIndex, parentFile);
          if (obj != null) {
            linkHistory.addElement(obj);
          }
        } else {
          if (bytearray == null) {
            return false;
          }
          Vector vect = new Vector();
          vect.addElement(params);
          Report newReport = new LoadReport().loadReport(
              new DataInputStream(new ByteArrayInputStream(bytearray)), vect);
          if (newReport == null) {
            return false;
          }
          linkHistory.addElement(new PaginatedReport(report, page, section));
          setReport(newReport);
          repaint();
          return true;
        }
      } else {
        // A parameter value equal to "UnMapped" marks a parameter that the drill-down link does
        // not supply.
        Parameters ps = ddReport.getParametersInSequence();
        int unMappedCt = 0;
        if (params != null) {
          for (Object param : params) {
            if (param.equals("UnMapped")) {
              unMappedCt++;
            }
          }
        }
        if (unMappedCt > 0) {
          DBInfoBasic dbInfo = ddReport.dbInfo;
          QueryFileInfo queryFileInfo = (QueryFileInfo) dbInfo;
          QueryInParam[] queryInParam = queryFileInfo.getInSet().getParameter();
          // Prompt path: mapped values go into the query parameters by position, and the
          // parameters are then arranged by name into the prompt order given by the drill-down
          // child node.
          if (ddReport.isPrevParamPrompt) {
            int paramCt = ps.size();
            // Row i holds the parameters of prompt group i and column j the parameter's place
            // within that group; the array is square, sized by the parameter count.
            QueryInParam[][] paramInPromptSequence = new QueryInParam[paramCt][paramCt];
            OrderedParameterSet ops = report.getParametersInSequence(report.currentNode.getChildAt(nodeIndex), true);
            unMappedCt = 0;
            for (int i = 0; i < params.length; i++) {
              if (!params[i].equals("UnMapped")) {
                queryInParam[i].setValue(params[i]);
              }
            }
            for (int i = 0; i < ops.getOrderCount(); i++) {
              for (int j = 0; j < ops.getParamsAt(i).size(); j++) {
                for (QueryInParam element : queryInParam) {
                  if (element.getParamName().equals(ops.get(i, j).name())) {
                    paramInPromptSequence[i][j] = element;
                  }
                }
              }
            }
            DBInfoBasic newDBInfo;
            if (dbInfo.isUseJNDIDataSource()) {
              newDBInfo = new DBInfoBasic(dbInfo.getJNDIName(), dbInfo.getQuery(),
                                          dbInfo.getEnvProperties());
            } else {
              newDBInfo = new DBInfoBasic(dbInfo.getURLString(), dbInfo.getDriverName(),
                                          dbInfo.getUserID(), dbInfo.getPassword(), dbInfo.getQuery(),
                                          dbInfo.getAdditionalDb());
            }
            QueryFileInfo qfi = new QueryFileInfo(
                queryFileInfo.getProductName(), queryFileInfo.getVersion(),
                newDBInfo,
                new QueryInParamSet(queryInParam, paramInPromptSequence));
            // The report carries the copy with the prompt order only while the dialog is open; the
            // original query info is put back as soon as the dialog returns.
            ddReport.dbInfo = qfi;
            EnterParamDialog dialog = new EnterParamDialog(SwingUtil.findFrameParent(this), ddReport,
                                                           queryFileInfo, null,
                                                           1, true, null, null);
            dialog.setVisible(true);
            ddReport.dbInfo = dbInfo;
            if (dialog.isCancelled()) {
              return false;
            }
          } else {
            // Without prompting, unmapped parameters fall back to their default values and mapped
            // ones take the link's values, matched by position.
            for (int i = 0; i < ps.size(); i++) {
              if (!params[i].equals("UnMapped")) {
                ps.get(i).setValue(params[i]);
              } else {
                ps.get(i).setValue(ps.get(i).getDefaultValue());
              }
            }
          }
        } else {
          // With every value mapped, parameters are assigned by position.
          for (int i = 0; i < ps.size(); i++) {
            ps.get(i).setValue(params[i]);
          }
        }
        // The report's data is reloaded with the new parameter values before the viewer switches
        // to it.
        ddReport = ReloadReport.reloadData(ddReport, false);
        linkHistory.addElement(new PaginatedReport(report, page, section));
        setReport(ddReport);
        repaint();
        return true;
      }
    } catch (Exception e) {
      return false;
    }
    // Reached after the sub-files path, whether or not that open produced a history entry.
    return true;
  }

  /**
   * Pops the newest history entry. A snapshot is shown again at its saved page and section, and a
   * name is reopened as a report file. Going back never pushes a new entry, and it returns true
   * whenever an entry existed, even if reopening fails.
   */
  boolean goBackHyperLink () {
    if (linkHistory.size() <= 0) {
      return false;
    }
    Object obj = linkHistory.lastElement();
    linkHistory.removeElement(obj);
    if (obj instanceof PaginatedReport) {
      do_openReport((PaginatedReport) obj);
    } else {
      do_openReport((String) obj, "EspressChart", null, -1, null);
    }
    return true;
  }

  int countLinkHistory () {
    return linkHistory.size();
  }

  /**
   * Sets the section before the page and repaints only for snapshots; other reports are installed
   * without an explicit repaint. Returns false if installing fails.
   */
  boolean do_openReport (Report newReport) {
    try {
      setReport(newReport);
      if (newReport instanceof PaginatedReport) {
        setSection(((PaginatedReport) newReport).getLastBrowseSection());
        setPage(((PaginatedReport) newReport).getLastBrowsePage());
        repaint();
      }
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * Names ending in .pak, .rpt or .xml, in any letter case, are loaded as reports. The return
   * value is the history entry for the report being left: a snapshot when it has no name,
   * otherwise its name. Anything else is opened in a browser and returns null.
   */
  Object do_openReport (String s, String target, Object[] params,
                        int nodeIndex, String parentFile) {
    Object object = null;
    if (s.toLowerCase().endsWith(".pak") || s.toLowerCase().endsWith(".rpt") ||
        s.toLowerCase().endsWith(".xml")) {
      try {
        currentCursor = getCursor();
        Report parentReport = null;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Report rpt;
        // Without parameters the file is loaded with the current report's sub-file table and
        // preview security level, and the loader's drill-down node is used as the new current node
        // if it has one.
        if (params == null) {
          LoadReport lr = new LoadReport();
          lr.setSubFilesTable(report.getSubFilesTable());
          if (report != null) {
            lr.setSecurityLevel(report.getPreviewSecurityLevel());
          }
          rpt = lr.loadReportFromFile(s);
          if (rpt == null) {
            return null;
          }
          if (lr.getDrillDownNode() != null) {
            rpt.currentNode = lr.getDrillDownNode();
          }
        } else {
          Vector vect = new Vector();
          vect.addElement(params);
          // With parameters, the loader also receives the relative domain path and, when the
          // current node has that many children, the drill-down child node so it can handle
          // unmapped parameters.
          LoadReport lr = new LoadReport();
          lr.setSubFilesTable(report.getSubFilesTable());
          if (reportMain != null) {
            lr.setRelativeDomainPath(reportMain.getRelativeDomainPath());
          }
          if (report != null) {
            lr.setSecurityLevel(report.getPreviewSecurityLevel());
          }
          if (report.currentNode.getChildCount() > nodeIndex) {
            lr.setNodeForUnmappedDrillDown(report.currentNode.getChildAt(nodeIndex));
          }
          rpt = lr.loadReportFromFile(s, vect, false, true);
          if (rpt == null) {
            return null;
          }
          boolean sub = false;

          // When the link came from the sub-report whose file name equals parentFile, the new
          // report's node is taken from that sub-report's children, and the sub-report is later
          // passed to setReport so its paths are inherited.
          for (int i = 0; report.subReports != null && i < report.subReports.size(); i++) {
            if (report.subReports.elementAt(i).getFileName().equals(parentFile)) {
              SubReportObject sro = report.subReports.elementAt(i);
              try {
                // with the QbReport API available, the sub-report object yields the report
                Class.forName("sellerio.reportdesigner.ReportAPI.QbReport");
                parentReport = ((IReport) sro.getSubReport(false, false, true, this.report)).getReportInfo();
              } catch (Exception ex) {
                // otherwise take the already loaded sub-report
                parentReport = this.report.getSubReportArray()[i];
              }
              try {
                rpt.currentNode = parentReport.currentNode.getChildAt(nodeIndex);
                sub = true;
              } catch (Exception e) {
              }
            }
          }
          // Otherwise the node comes from the current report's children at the same index.
          if (!sub) {
            rpt.currentNode = report.currentNode.getChildAt(nodeIndex);
          }

          // Only the first table is examined: column-break columns without a drill-down name take
          // the one stored in the report's column info.
          ReportTable tbl = rpt.getReportTables().elementAt(0);
          for (int j = 0; j < tbl.getColumnCount(); j++) {
            if (rpt.colInfo[rpt.getColInfoIndex(tbl.getColumn(j))].isColumnBreak()) {
              if (tbl.getColumn(j).getDrillDownName() != null) {
                continue;
              }
              tbl.getColumn(j).setDrillDownName(
                  rpt.colInfo[rpt.getColInfoIndex(tbl.getColumn(j))].getDrillDownName());
            }
          }
        }
        setCursor(currentCursor);
        // The history entry is built before setReport replaces the report it describes.
        String reportName = report.getName();
        if (reportName == null || reportName.equals("")) {
          object = new PaginatedReport(report, page, section);
        } else {
          object = reportName;
        }
        setReport(rpt, parentReport);
        repaint();
        return object;
      } catch (Exception ex) {
        ex.printStackTrace();
        setCursor(currentCursor);
        System.out.println(ex.toString());
        if (s.toLowerCase().endsWith(".rpt")) {
          return null;
        }
        return null;
      } finally {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    } else {
      // Browser links are tried through JNLP first, then through the applet context. Absolute http
      // and https URLs are used as given; other links are resolved against the applet's document
      // base.
      if (QbUtil.openLinkInBrowserFromJNLP(s)) {
        return null;
      }
      Applet applet = ServerMessage.getApplet();
      if (applet == null) {
        System.out.println("Cannot open link - applet is null: " + s);
        return null;
      }
      try {
        if (s.startsWith("http:") || s.startsWith("https:")) {
          applet.getAppletContext().showDocument(new URL(s), target);
        } else {
          applet.getAppletContext().showDocument(
              new URL(applet.getDocumentBase(), s), target);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Builds the second buffer when it is missing or the page or section changed. Its size is the
   * unzoomed page, plus the layout offset on each side when there is a scroll pane. It gets the
   * same designer frame and shift as update, or a canvas-colored fill. With copy set, the cached
   * page image is copied in; otherwise the page is rendered directly and the image map refreshed.
   * Without a ReportUI it does nothing.
   */
  void initBackImage (boolean copy) {
    if (reportUI == null) {
      return;
    }
    try {
      if (offScreenImage2 == null ||
          page != reportUI.getPage() ||
          section != reportUI.getSection()) {
        flushImage2();
        int width = QbUtil.toPixel(report.getPageWidth());
        int height = QbUtil.toPixel(report.getPageHeight());
        if (showScrollPane) {
          width += 2 * PAGELAYOUT_OFFSET;
          height += 2 * PAGELAYOUT_OFFSET;
        }
        offScreenImage2 = createImage(width, height);
        backBuffer2 = offScreenImage2.getGraphics();

        if (designer) {
          Dimension d = getSize();
          backBuffer2.setColor(Color.gray);
          backBuffer2.fillRect(0, 0, (int) d.getWidth(), (int) d.getHeight());
          backBuffer2.setColor(Color.black);
          // leave room for rulers: add PAGELAYOUT_OFFSET to point
          backBuffer2.drawRect(PAGELAYOUT_OFFSET - 1, PAGELAYOUT_OFFSET - 1,
                               1 + (int) Math.floor(QbUtil.toPixel(report.getPageWidth()) * zoomFactor),
                               1 + (int) Math.floor(QbUtil.toPixel(report.getPageHeight()) * zoomFactor));
          backBuffer2.fillRect(PAGELAYOUT_OFFSET + 3, PAGELAYOUT_OFFSET + 3,
                               1 + (int) Math.floor(QbUtil.toPixel(report.getPageWidth()) * zoomFactor),
                               1 + (int) Math.floor(QbUtil.toPixel(report.getPageHeight()) * zoomFactor));

          // leave room for rulers: shift the page layout to the right and downward
          backBuffer2.translate(PAGELAYOUT_OFFSET, PAGELAYOUT_OFFSET);
        } else {
          Dimension d = getSize();
          backBuffer2.setColor(canvasBackgroundColor);
          backBuffer2.fillRect(0, 0, (int) d.getWidth(), (int) d.getHeight());
        }
      }
      if (copy && offScreenImage != null) {
        backBuffer2.drawImage(offScreenImage, 0, 0, this);
      } else {
        reportUI.draw(backBuffer2, page, section);
        imageMap = reportUI.getImageMap();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Releases the image's resources and clears the reference, so the next update creates a new
   * image.
   */
  void flushImage () {
    if (offScreenImage != null) {
      offScreenImage.flush();
      offScreenImage = null;
    }
  }

  /**
   * Same as flushImage for the hint buffer, so initBackImage recreates it.
   */
  void flushImage2 () {
    if (offScreenImage2 != null) {
      offScreenImage2.flush();
      offScreenImage2 = null;
    }
  }

  /**
   * Only drops the reference, without flushing, forcing a fresh render on the next update.
   */
  void resetOffScreenImage () {
    offScreenImage = null;
  }

  public void run () {
  }

  /**
   * An external mouse listener receives the event instead; otherwise the click can set the
   * popup-trigger latch, which is kept once true.
   */
  public void mouseClicked (MouseEvent e) {
    if (mouseListener != null) {
      mouseListener.mouseClicked(e);
    } else {
      if (!isPopupTrigger) {
        isPopupTrigger = e.isPopupTrigger();
      }
    }
  }

  public void mouseEntered (MouseEvent e) {
    if (mouseListener != null) {
      mouseListener.mouseEntered(e);
    }
  }

  public void mouseExited (MouseEvent e) {
    if (mouseListener != null) {
      mouseListener.mouseExited(e);
    }
  }

  /**
   * With no external listener, a press first checks the back gesture, then tests the point against
   * the image map. A plain single left click follows a bookmark, a drill-down link or a hyperlink,
   * in that order. A single right click marks the press as a popup operation for mouseReleased.
   */
  public void mousePressed (MouseEvent e) {
    if (mouseListener == null) {
      try {
        lastx = e.getX();
        lasty = e.getY();
        isPopupTrigger = false;
        isPopupMenuOp = false;
        // Button 1 is masked out, so a plain left click, whose modifiers are just BUTTON1_MASK,
        // yields 0 and matches forwLinkMask.
        int mouseMask = (e.getModifiers() & ~InputEvent.BUTTON1_MASK);
        // The back jump is taken only when the history is not empty; otherwise handling continues
        // as a normal press.
        if (mouseMask == backLinkMask &&
            e.getClickCount() == backLinkClickCount &&
            goBackHyperLink()) {
          return;
        }
        ImageMapNode node = getImageMapNode(translate(lastx), translate(lasty));
        if (node != null) {
          // The hand cursor appears over any region, even when the click does not match the
          // forward gesture.
          setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          if (mouseMask == forwLinkMask &&
              e.getClickCount() == forwLinkClickCount) {
            if (node.isBookmark()) {
              gotoBookmark(node.getPageNumber(), node.getSection(), node.getY());
              return;
            }
            if (node.isDrillDownLink()) {
              if (gotoDrillDownLink(node.getDrillReport(),
                                    node.getByteArray(), node.getLink(), node.getParameters(),
                                    node.getDrillDownNodeIndex(), node.getParentFile())) {
                return;
              }
            } else if (gotoHyperLink(node.getTarget(), node.getLink())) {
              return;
            }
          }
        }
        // If a link handler returns false, processing falls through to here, so the popup check
        // still runs.
        if (mouseMask == IOUtil.getRightMouseClickMask() &&
            e.getClickCount() == 1) {
          isPopupMenuOp = true;
          if (!isPopupTrigger) {
            isPopupTrigger = e.isPopupTrigger();
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      mouseListener.mousePressed(e);
    }
  }

  /**
   * The popup appears only after a single right press with the release on the same pixel, and only
   * if the press, click or release reported a popup trigger. It is added to the canvas and shown
   * at the release point, and only when it has items.
   */
  public void mouseReleased (MouseEvent e) {
    if (!menuVisible) {
      return;
    }
    if (mouseListener != null) {
      mouseListener.mouseReleased(e);
      return;
    } else {
      int x = e.getX();
      int y = e.getY();
      if (!isPopupTrigger) {
        isPopupTrigger = e.isPopupTrigger();
      }
      if (isPopupMenuOp && x == lastx && y == lasty && isPopupTrigger) {
        try {
          PopupMenuForReport popupMenu =
              new PopupMenuForReport(this, reportMain, report);
          if (popupMenu.getItemCount() > 0) {
            add(popupMenu);
            popupMenu.show(popupMenu.getParent(), x, y);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          System.out.println("REPORT CANVAS: cannot display popup menu!");
        }
        return;
      }
    }
  }

  /**
   * Drag events are only forwarded; the canvas does no drag handling of its own.
   */
  public void mouseDragged (MouseEvent e) {
    if (mouseMotionListener != null) {
      mouseMotionListener.mouseDragged(e);
    }
  }

  /**
   * Move events are only forwarded; the canvas itself does nothing on a move.
   */
  public void mouseMoved (MouseEvent e) {
    if (mouseMotionListener != null) {
      mouseMotionListener.mouseMoved(e);
    }
  }

  public void keyTyped (KeyEvent e) {
  }

  public void keyReleased (KeyEvent e) {
  }

  /**
   * Ctrl+R is ignored while refresh is disabled.
   */
  public void keyPressed (KeyEvent e) {
    int key = e.getKeyCode();
    // Ctrl+R reloads the report
    if (e.isControlDown() && (key == KeyEvent.VK_R) && isRefreshEnabled) {
      do_Reload();
      return;
    }
  }

  public int getPage () {
    return page;
  }

  public int getSection () {
    return section;
  }

  /**
   * Stored without bounds checks; the page changes on screen at the next update.
   */
  public void setPage (int p) {
    page = p;
  }

  public void setSection (int s) {
    section = s;
  }

  /**
   * Returns -1 until the first paint has created a ReportUI.
   */
  public int getTotalPages () {
    if (reportUI != null) {
      return reportUI.getTotalPages();
    } else {
      return -1;
    }
  }

  public int getTotalSections () {
    if (reportUI != null) {
      return reportUI.getTotalSections();
    } else {
      return -1;
    }
  }

  /**
   * False before the first paint, because the total is unknown then.
   */
  public boolean isNextPageEnabled () {
    if (reportUI == null) {
      return false;
    }
    return (page < reportUI.getTotalPages());
  }

  public boolean isPrevPageEnabled () {
    return (page > 1);
  }

  public boolean isNextSectionEnabled () {
    if (reportUI == null) {
      return false;
    }
    return (section < reportUI.getTotalSections());
  }

  public boolean isPrevSectionEnabled () {
    return (section > 1);
  }

  /**
   * Steps back one section and wraps to the last section of the previous page, so page 3 section 1
   * of 4 becomes page 2 section 4. Only the numbers change; the caller repaints.
   */
  public void goToPreviousAvailPage () {
    if (!isPrevAvailPageEnabled()) {
      return;
    }
    if (section == 1) {
      setSection(reportUI.getTotalSections());
      setPage(page - 1);
    } else {
      setSection(section - 1);
    }
  }

  /**
   * Steps forward one section and wraps to section 1 of the next page, so page 2 section 4 of 4
   * becomes page 3 section 1.
   */
  public void goToNextAvailPage () {
    if (!isNextAvailPageEnabled()) {
      return;
    }
    if (section == reportUI.getTotalSections()) {
      setSection(1);
      setPage(page + 1);
    } else {
      setSection(section + 1);
    }
  }

  public boolean isPrevAvailPageEnabled () {
    return (isPrevPageEnabled() || isPrevSectionEnabled());
  }

  public boolean isNextAvailPageEnabled () {
    return (isNextPageEnabled() || isNextSectionEnabled());
  }

  public boolean isGotoEnabled () {
    return true; // turn on all the time
  }

  /**
   * Returns to page 1 section 1 and resets the ReportUI's own paging when one exists.
   */
  public void resetPages ()
      throws Exception {
    page = 1;
    section = 1;
    if (reportUI != null) {
      reportUI.resetPages();
    }
  }

  /**
   * Prints through Swing when Java 2D is available, otherwise through the PrintReport instance;
   * the finally block leaves the default cursor.
   */
  public void print () {
    try {
      currentCursor = getCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if (IOUtil.isJava2D()) {
        PrintReport.printUsingSwing(reportUI);
      } else {
        new PrintReport(reportUI, this).print();
      }
      setCursor(currentCursor);
    } catch (Exception ex) {
      setCursor(currentCursor);
      ex.printStackTrace();
      System.out.println("Print Job Cancelled!");
    } finally {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  void setExportTarget (boolean server) {
    exportTarget = server;
  }

  /**
   * Maps the format code to a file extension: 2 pdf, 3 csv, 5 txt, 9 xls, 17 xlsx, 13 rtf, 6 and 7
   * xml, and html for anything else. A local export suggests a file in the templates directory,
   * named after the report or "Untitled", and remembers the directory the user picked. A server
   * export posts to the servlet.
   */
  void export (int format) {
    String ext = ".html";
    if (format == 2) {
      ext = ".pdf";
    } else if (format == 3) {
      ext = ".csv";
    } else if (format == 5) {
      ext = ".txt";
    } else if (format == 9) {
      ext = ".xls";
    } else if (format == 17) {
      ext = ".xlsx";
    } else if (format == 13) {
      ext = ".rtf";
    } else if (format == 6 ||
        format == 7) {
      ext = ".xml";
    }
    try {
      if (exportTarget) { // export to client file
        String templatesDir = browseDir.getReportTemplatesDirectory();
        // A separator is appended if missing, so the directory and file name join correctly.
        if (!templatesDir.endsWith("/") && !templatesDir.endsWith("\\")) {
          templatesDir += "/";
        }
        String repFileName = report.getFileNameWithoutExtension();
        repFileName = repFileName.equals("") ? "Untitled" : repFileName;
        OpenSaveDialog dialog = new OpenSaveDialog(ServerMessage.getFrame(), "Please specify the file name :",
                                                   templatesDir + repFileName + ext, ext);
        dialog.setCurrentDirectory(templatesDir);
        dialog.pack();
        dialog.setVisible(true);
        if (dialog.getSelectedFile() != null) {
          browseDir.setReportTemplatesDirectory(dialog.getCurrentDirectory());
          // Returning from setupDynamicExport with false cancels the export after the file was
          // chosen.
          if (!setupDynamicExport(format)) {
            return;
          }
          System.out.print("Exporting file [" + dialog.getSelectedFile() +
                           "]... ");
          currentCursor = getCursor();
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          export(format, dialog.getSelectedFile());
          setCursor(currentCursor);
          System.out.println("done");
        }
      } else {
        System.out.print("Export to client browser...");
        currentCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (setupDynamicExport(format)) {
          exportServlet(format);
          setCursor(currentCursor);
        }
      }
    } catch (Exception ex) {
      setCursor(currentCursor);
      ex.printStackTrace();
    } finally {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Only when the current node has drill-downs and the format is 4, 2 or 6, the server name, port
   * and servlet directory are applied to the report. The user is asked for them once through
   * CServerPortDialog unless setDynamicExport preset them; cancelling returns false. Every other
   * case returns true unchanged.
   */
  boolean setupDynamicExport (int format) {
    if (report.currentNode.getChildCount() > 0 && ( // some drilldowns
        format == 4 || format == 2 ||
            format == 6)) {
      if (!hasDefaultDynamicExportParam) {
        CServerPortDialog sDialog = new CServerPortDialog(ServerMessage.getFrame());
        sDialog.setVisible(true);
        if (!sDialog.isModified()) {
          return false;
        }
        isDynamicExport = report.isDynamicExport();
        serverName = sDialog.getServerName();
        serverPort = sDialog.getPortNumber();
        servletDir = sDialog.getServletDirectory();
        hasDefaultDynamicExportParam = true;
      }
      report.setDynamicExport(isDynamicExport, serverName, serverPort);
      report.setServletDirectory(servletDir);
      System.out.println("dynamic export [" + serverName + ":" + serverPort +
                         "," + servletDir + "]");
    }
    return true;
  }

  void export (int format, String file)
      throws Exception {
    // The current node is passed only when it is the root; below the root, null is passed.
    if (report.currentNode == report.currentNode.getRoot()) {
      report.export(format, file, report.currentNode);
    } else {
      report.export(format, file, null);
    }
  }

  /**
   * Exports into memory, then writes to an object stream: the byte count, a Properties object
   * holding "format", and the raw bytes. From the reply it reads a boolean, which is not used, and
   * an integer key that names the result for showExportInBrowser.
   */
  void exportServlet (int format)
      throws Exception {
    URL servlet = new URL(exportServlet);
    URLConnection con = servlet.openConnection();
    con.setDoInput(true);
    con.setDoOutput(true);
    con.setUseCaches(false);
    con.setRequestProperty("Content-Type", "application/octet-stream");

    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    if (report.currentNode == report.currentNode.getRoot()) {
      report.export(format, bao, report.currentNode);
    } else {
      report.export(format, bao, null);
    }
    byte[] bytes = bao.toByteArray();

    ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
    out.writeInt(bytes.length);

    Properties info = new Properties();
    info.setProperty("format", String.valueOf(format));
    out.writeObject(info);

    out.write(bytes, 0, bytes.length);
    out.flush();

    ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(con.
        getInputStream()));
    in.readBoolean();
    int key = in.readInt();

    showExportInBrowser(key);
  }

  /**
   * Opens the servlet URL with "?key=" and the key in a browser target named "ExportReport";
   * outside an applet it only prints a message.
   */
  void showExportInBrowser (int key) {
    try {
      Applet applet = ServerMessage.getApplet();
      if (applet == null) {
        System.out.println("Cannot show browser in non Applet");
        return;
      }
      URL url = new URL(exportServlet + "?key=" + key);
      applet.getAppletContext().showDocument(url, "ExportReport");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Disables the canvas and sets loading while the data reloads. On failure it stops the Viewer's
   * thread when the applet is a Viewer and re-enables the canvas. On success it installs the
   * reloaded report, re-enables the canvas and repaints.
   */
  public void do_Reload () {
    loading = true;
    Report newReport = null;
    setEnabled(false);
    try {
      currentCursor = getCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      newReport = ReloadReport.reloadData(report, false);
      setReport(newReport);
      setCursor(currentCursor);
    } catch (Exception ex) {
      setCursor(currentCursor);
      System.out.println(ex.toString());
      Applet applet = ServerMessage.getApplet();
      if (applet instanceof Viewer) {
        ((Viewer) applet).rThread.pleaseStop();
      }
      doneReload();
      return;
    } finally {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    doneReload();
    resetOffScreenImage();
    repaint();
  }

  public void doneReload () {
    loading = false;
    setEnabled(true);
  }

  void setReportMain (IReportMain reportMain) {
    this.reportMain = reportMain;
  }

  IReportMain getReportMain () {
    return reportMain;
  }

  public void setMouseListener (MouseListener listener) {
    mouseListener = listener;
  }

  public void setMouseMotionListener (MouseMotionListener listener) {
    mouseMotionListener = listener;
  }

  /**
   * Percent value rounded to the nearest integer, so 1.25 gives 125.
   */
  public int getZoomFactor () {
    return (int) Math.rint(zoomFactor * 100d);
  }

  /**
   * Values of zero or below become 100, and values above 200 become 200; small positive values are
   * raised to 20 by zoom, so 10 ends up as 0.2.
   */
  public void setZoomFactor (int in) {
    if (in <= 0) {
      in = 100;
    }
    if (in > 200) {
      in = 200;
    }
    zoom(in / 100f);

    if (reportToolBar != null) {
      reportToolBar.updateZoomFactor();
    }
  }

  /**
   * A real change flushes both buffers so they are rebuilt at the new scale. Above 1 the canvas is
   * sized to twice the page plus the offsets whatever the exact zoom, so a 600 pixel page at 1.5
   * gives a width of 1300. Ruler lengths are set to that doubled size in both branches.
   */
  public void zoom (double factor) {
    double oldzoom = zoomFactor;
    if (factor < .2d) {
      zoomFactor = .2;
    } else {
      zoomFactor = factor;
    }

    if (zoomFactor != oldzoom) {
      flushImage();
      flushImage2();
    }
    if (xRuler != null) {
      xRuler.setZoomFactor(zoomFactor);
    }
    if (yRuler != null) {
      yRuler.setZoomFactor(zoomFactor);
    }
    if (zoomFactor > 1) {
      setSize(QbUtil.toPixel(report.getPageWidth()) * 2 + 2 * PAGELAYOUT_OFFSET,
              QbUtil.toPixel(report.getPageHeight()) * 2 + 2 * PAGELAYOUT_OFFSET);
      if (xRuler != null) {
        xRuler.setMaxLength(QbUtil.toPixel(report.getPageWidth()) * 2 + 2 * PAGELAYOUT_OFFSET);
      }
      if (yRuler != null) {
        yRuler.setMaxLength(QbUtil.toPixel(report.getPageHeight()) * 2 + 2 * PAGELAYOUT_OFFSET);
      }
    } else {
      setSize(QbUtil.toPixel(report.getPageWidth()) + 2 * PAGELAYOUT_OFFSET,
              QbUtil.toPixel(report.getPageHeight()) + 2 * PAGELAYOUT_OFFSET);
      if (xRuler != null) {
        xRuler.setMaxLength(QbUtil.toPixel(report.getPageWidth()) * 2 + 2 * PAGELAYOUT_OFFSET);
      }
      if (yRuler != null) {
        yRuler.setMaxLength(QbUtil.toPixel(report.getPageHeight()) * 2 + 2 * PAGELAYOUT_OFFSET);
      }
    }
  }

  /**
   * Rulers are set up only when designer mode is on and there is a scroll pane. They are created
   * once and updated afterwards, each spanning the page plus the offsets, and the upper-left
   * corner gets a grey panel. Exceptions are swallowed.
   */
  public void setFromDesigner (boolean state, boolean isMetric) {
    designer = state;
    if (showScrollPane && designer) {
      try {
        // add PAGELAYOUT_OFFSET to ruler length
        if (xRuler == null) {
          xRuler = new CRuler(false, isMetric,
                              QbUtil.toPixel(report.getPageWidth()) + 2 * PAGELAYOUT_OFFSET,
                              QbUtil.toPixel(report.getPageWidth()),
                              QbUtil.toPixel(report.getLeftMargin()),
                              QbUtil.toPixel(report.getRightMargin()),
                              zoomFactor);
          scrollPane.setColumnHeaderView(xRuler);
        } else {
          xRuler.update(false, isMetric,
                        QbUtil.toPixel(report.getPageWidth()) + 2 * PAGELAYOUT_OFFSET,
                        QbUtil.toPixel(report.getPageWidth()),
                        QbUtil.toPixel(report.getLeftMargin()),
                        QbUtil.toPixel(report.getRightMargin()),
                        zoomFactor);
        }
        if (yRuler == null) {
          yRuler = new CRuler(true, isMetric,
                              QbUtil.toPixel(report.getPageHeight()) + 2 * PAGELAYOUT_OFFSET,
                              QbUtil.toPixel(report.getPageHeight()),
                              QbUtil.toPixel(report.getTopMargin()),
                              QbUtil.toPixel(report.getBottomMargin()),
                              zoomFactor);
          scrollPane.setRowHeaderView(yRuler);
        } else {
          yRuler.update(true, isMetric,
                        QbUtil.toPixel(report.getPageHeight()) + 2 * PAGELAYOUT_OFFSET,
                        QbUtil.toPixel(report.getPageHeight()),
                        QbUtil.toPixel(report.getTopMargin()),
                        QbUtil.toPixel(report.getBottomMargin()),
                        zoomFactor);
        }
        CPanel p = new CPanel();
        p.setBackground(Color.gray);
        scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, p);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Converts a canvas location to a report location: in the designer the
   * page layout offset ({@link #PAGELAYOUT_OFFSET}) is removed first, then
   * the zoom is undone.
   *
   * @param x the original location
   * @return the new positional location
   */
  public int translate (int x) {
    // Division truncates toward zero: in designer mode at zoom 2, x 250 gives (250 - 50) / 2 =
    // 100.
    if (designer) {
      return (int) ((x - PAGELAYOUT_OFFSET) / zoomFactor);
    }
    return (int) (x / zoomFactor);
  }

  /**
   * Null resets the canvas color to white.
   */
  public void setCanvasBackgroundColor (Color color) {
    if (color != null) {
      canvasBackgroundColor = color;
    } else {
      canvasBackgroundColor = Color.white;
    }
  }

  /**
   * Hides menu item of the page menu. A flag setting for visibility of the
   * items.
   *
   * @param menuItem menu items
   * @param b        true for visibility and false for invisibility
   */
  public void setPageMenuItemVisible (String[] menuItem, boolean b) {
    // Hiding appends every name, so duplicates are possible; showing removes only the first match
    // of each name, so hiding "X" twice and showing it once leaves one "X" hidden.
    if (menuItem == null) {
      return;
    }
    if (!b) {
      if (invisiblePageMenuItem == null) {
        invisiblePageMenuItem = new Vector();
      }
      for (String element : menuItem) {
        invisiblePageMenuItem.addElement(element);
      }
    } else {
      if (invisiblePageMenuItem == null) {
        return;
      }
      for (String element : menuItem) {
        invisiblePageMenuItem.remove(element);
      }
    }
  }

  /**
   * Hides menu item of the output menu. A flag setting for visibility of the
   * items.
   *
   * @param menuItem menu items
   * @param b        true for visibility and false for invisibility
   */
  public void setOutputMenuItemVisible (String[] menuItem, boolean b) {
    // Same add and remove rules as the page menu, applied to the output menu's hidden names.
    if (menuItem == null) {
      return;
    }
    if (!b) {
      if (invisibleOutputMenuItem == null) {
        invisibleOutputMenuItem = new Vector();
      }
      for (String element : menuItem) {
        invisibleOutputMenuItem.addElement(element);
      }
    } else {
      if (invisibleOutputMenuItem == null) {
        return;
      }
      for (String element : menuItem) {
        invisibleOutputMenuItem.remove(element);
      }
    }
  }

  /**
   * Hides menu item of the section menu. A flag setting for visibility of the
   * items.
   *
   * @param menuItem menu items
   * @param b        true for visibility and false for invisibility
   */
  public void setSectionMenuItemVisible (String[] menuItem, boolean b) {
    // Same add and remove rules as the page menu, applied to the section menu's hidden names.
    if (menuItem == null) {
      return;
    }
    if (!b) {
      if (invisibleSectionMenuItem == null) {
        invisibleSectionMenuItem = new Vector();
      }
      for (String element : menuItem) {
        invisibleSectionMenuItem.addElement(element);
      }
    } else {
      if (invisibleSectionMenuItem == null) {
        return;
      }
      for (String element : menuItem) {
        invisibleSectionMenuItem.remove(element);
      }
    }
  }

  public void setDrillDownParameterValues ()
      throws Exception {
    // Opens the drill-down value selection dialog for this canvas.
    DrillDownValueSelectionDialog dDialog = new DrillDownValueSelectionDialog(
        this);
    dDialog.setVisible(true);
  }

  public void setBrowseDirectories (BrowseDirectories dir) {
    // Replaces the directory store that export uses to suggest and remember the templates
    // directory.
    browseDir = dir;
  }

  /**
   * Presets the dynamic-export settings and marks them as given, so setupDynamicExport skips the
   * server dialog.
   */
  void setDynamicExport (boolean state, String serverName, int serverPort,
                         String servletDirectory) {
    isDynamicExport = state;
    this.serverName = serverName;
    this.serverPort = serverPort;
    servletDir = servletDirectory;
    hasDefaultDynamicExportParam = true;
  }

  void setExportServlet (String url) {
    exportServlet = url;
  }

  String getExportServlet () {
    return exportServlet;
  }

  boolean isSwing () {
    // The class description begins with "class ", so any "swing" in the class name is found at an
    // index above 0; the package of this class contains it.
    String className = getClass().toString();
    return (className.indexOf("swing") > 0);
  }

}
