/*
 * Shows a report page in an AWT canvas, usually inside a scroll pane, with a toolbar panel, and
 * handles the viewer's mouse actions, navigation, printing and export. Painting goes through
 * `update`, which rebuilds the off-screen image `offScreenImage` whenever it is null
 * (`resetOffScreenImage` and `setReport` null it). Data hints are drawn on a second buffer,
 * `offScreenImage2`, which starts as a copy of the first, so a hint can be erased by copying the
 * clean image back. A mouse press on an image-map node can drill down, follow a hyperlink or jump
 * to a bookmark. Opening a report inside the canvas first pushes the previous `ReportInfo` onto
 * `linkHistory`, and going back pops it and restores the saved page and section. Export picks a
 * file extension from the format code, then either saves to a local file chosen in a dialog or
 * exports through a servlet and shows the result in the browser.
 */
package sellerio.reportdesigner.PageViewer;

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
import sellerio.reportdesigner.ReportViewer.CCanvas;
import sellerio.reportdesigner.ReportViewer.CMessageDialog;
import sellerio.reportdesigner.ReportViewer.CPanel;
import sellerio.reportdesigner.ReportViewer.CScrollPane;
import sellerio.reportdesigner.ReportViewer.CServerPortDialog;

/**
 * This canvas handles print, open report, mouse events, and popup menu
 */
public class ReportCanvas extends CCanvas implements Runnable,
		MouseListener, MouseMotionListener {
	private static final Logger LOGGER = Logger.getLogger(ReportCanvas.class
			.getName());

	/**
	 * Base URL used when `exportTarget` is false; `showExportInBrowser` appends "?key=" and the
	 * key returned by `reportInfo.export`.
	 */
	String exportServlet = "http://localhost:8080/servlet/ViewerExportServlet";
	/**
	 * True makes `export` write to a local file picked in a save dialog; false sends the export
	 * through `exportServlet`.
	 */
	boolean exportTarget = true;
	/**
	 * Supplies the starting directory for the export save dialog and stores the directory last
	 * chosen there.
	 */
	BrowseDirectories browseDir;

	// real report file information
	ReportInfo reportInfo;

	// Report object
	Report report;

	// real report image
	Image offScreenImage, offScreenImage2;

	// graphics object of real report image
	Graphics backBuffer, backBuffer2;

	// databox and databox text color
	Color dataBgColor = new Color(253, 250, 217);
	Color dataFontColor = Color.black;
	Font dataFont = FontTable.newFont("TimesRoman", Font.PLAIN, 10);

	// databox is drawn at offset (hintX,hintY) from the mouse position
	int hintX = 0, hintY = 0;

	// default viewable region
	int prefWidth = 400, prefHeight = 300;

	// use scrollpane for report canvas
	// else just canvas.
	CScrollPane scrollPane;
	/**
	 * When true, the canvas is the view of `scrollPane`, and `setSize`, `getPreferredSize` and
	 * `getMinimumSize` work from `prefWidth`/`prefHeight` instead of plain component sizing.
	 */
	private boolean showScrollPane = true;

	// flag for databox and line linking
	boolean showDataHint = true;
	boolean showLinkHint = true;

	// misc
	int selectedObject;
	/**
	 * True while a hint box is on screen in `offScreenImage2`; `mouseReleased` and `removeDataBox`
	 * repaint the clean image and clear it.
	 */
	boolean isDataPointSelected;
	/**
	 * `isPopupMenuOp` is set by a right single-click press and cleared by a drag; `isPopupTrigger`
	 * is OR-ed over press, click and release because AWT reports the popup trigger on different
	 * events on different platforms.
	 */
	boolean isPopupMenuOp, isPopupTrigger;

	// default is to go back using a right-button double click
	private int backLinkMask = IOUtil.getRightMouseClickMask();
	/**
	 * Zero means a forward link needs no modifier, because `mousePressed` masks off the
	 * left-button bit before comparing.
	 */
	private int forwLinkMask = 0;

	private int forwLinkClickCount = 1;
	private int backLinkClickCount = 2;

	// mouse location of the last press
	private int lastx, lasty;

	// popup menu for report canvas
	boolean isPopupMenuEnabled = true;
	/**
	 * Only stored and returned by this class.
	 */
	String[] invisibleMenuItemList = null;

	// reports visited before, used to go back
	Vector<Object> linkHistory = new Vector<Object>(10);

	/**
	 * Started at minimum priority and registered for motion events; `removeCanvasListener`
	 * detaches it and asks it to stop.
	 */
	MouseThread mouseThread = null;
	Cursor currentCursor;

	boolean printing = true;
	boolean refreshEnabled = true;
	/**
	 * Both are 1-based; `goToNextAvailPage` steps through sections before moving to the next page.
	 */
	int curPage = 1, curSection = 1;
	boolean isExportEnabled = true;

	/**
	 * When set, these delegates take over the matching events entirely, and the canvas's own
	 * handling is skipped.
	 */
	private MouseListener mouseListener = null;
	private MouseMotionListener mouseMotionListener = null;

	private ReportToolBar reportToolBar;
	/**
	 * The panel built in the constructor; the toolbar is added to it at "South".
	 */
	private Container toolbarContainer;

	// for multi drill-down URL feature
	private boolean doMultiDrillDown;

	private Color canvasBackgroundColor = Color.white;

	// menus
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

	// invisible menu
	public Vector<String> invisibleSectionMenuItem;
	public Vector<String> invisiblePageMenuItem;
	public Vector<String> invisibleOutputMenuItem;

	/**
	 * 1.0 is 100%; `setZoomFactor` keeps it in the range 0.01 to 2.0.
	 */
	private float zoomFactor = 1.0f;
	/**
	 * Once true, `setupDynamicExport` no longer shows the server dialog.
	 */
	private boolean hasDefaultDynamicExportParam = false;

	/**
	 * Builds the report, scroll pane and toolbar, sizes the canvas from the report info and zoom,
	 * and starts the mouse thread. Any exception is only logged, which can leave the canvas partly
	 * built.
	 */
	public ReportCanvas(ReportInfo iFile) {
		try {
			browseDir = new QbBrowseDirectories();
			reportInfo = iFile;
			report = new Report(this, iFile);

			scrollPane = new CScrollPane(this, CScrollPane.AS_NEEDED);

			// set scroll speed
			Adjustable vAdjust = scrollPane.getVAdjustable();
			Adjustable hAdjust = scrollPane.getHAdjustable();

			// Five times the default unit increment, so each arrow click scrolls further.
			vAdjust.setUnitIncrement(5 * vAdjust.getUnitIncrement());
			hAdjust.setUnitIncrement(5 * hAdjust.getUnitIncrement());

			reportToolBar = new ReportToolBar(this);

			// Goes through `setSize(double,double)`, which rounds up; at zoom 1 this is the report
			// info's own width and height.
			setSize(iFile.width * zoomFactor, iFile.height * zoomFactor);

			CPanel mainPanel = new CPanel();

			if (showScrollPane) {
				mainPanel.add("Center", scrollPane);
			} else {
				mainPanel.add("Center", this);
			}

			// Callers embed this panel, which `getReportComponent` returns, rather than the canvas
			// itself.
			toolbarContainer = mainPanel;

			// let this canvas itself to handle mouse hit
			addMouseListener(this);
			addMouseMotionListener(this);

			// The thread gets motion events separately from this canvas's own
			// `mouseMoved`/`mouseDragged` handling.
			mouseThread = new MouseThread(this);
			addMouseMotionListener(mouseThread);
			mouseThread.setPriority(Thread.MIN_PRIORITY);
			mouseThread.start();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot create new ReportCanvas", ex);
		}
	}

	public ReportToolBar getReportToolBar() {
		return reportToolBar;
	}

	/**
	 * `validate` lays the panel out again so the toolbar appears or disappears at once.
	 */
	public void setReportToolBarVisible(boolean b) {
		if (toolbarContainer == null)
			return;

		if (!b)
			toolbarContainer.remove(reportToolBar);
		else
			toolbarContainer.add("South", reportToolBar);

		toolbarContainer.validate();
	}

	/**
	 * Checks by identity whether the current toolbar instance is one of the panel's children.
	 */
	public boolean isReportToolBarVisible() {
		if (toolbarContainer == null)
			return false;

		for (int i = 0; i < toolbarContainer.getComponentCount(); i++) {
			if (toolbarContainer.getComponent(i) == reportToolBar)
				return true;
		}

		return false;
	}

	protected Container getToolbarContainer() {
		return toolbarContainer;
	}

	// set parent frame to this reportcanvas
	public void setParent(Frame frame) {
		reportInfo.setParent(frame);
	}

	/**
	 * Called from `finalize`, and from `showDataBox`/`removeDataBox` when there is no report, so a
	 * canvas without a report stops reacting to the mouse.
	 */
	private void removeCanvasListener() {
		if (mouseThread != null) {
			try {
				removeMouseMotionListener(mouseThread);
				mouseThread.pleaseStop();
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to remove mouse motion listener", ex);
			}
			mouseThread = null;
		}

		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	public void setMouseListener(MouseListener listener) {
		mouseListener = listener;
	}

	public void setMouseMotionListener(MouseMotionListener listener) {
		mouseMotionListener = listener;
	}

	protected void finalize() throws Throwable {
		removeCanvasListener();
	}

	public Report getReport() {
		return report;
	}

	public ReportInfo getReportInfo() {
		return reportInfo;
	}

	public Component getReportComponent() {
		return toolbarContainer;
	}

	public boolean isPopupMenuEnabled() {
		return isPopupMenuEnabled;
	}

	public void setPopupMenuEnabled(boolean b) {
		isPopupMenuEnabled = b;
	}

	public String[] getInvisibleMenuItemList() {
		return invisibleMenuItemList;
	}

	public void setInvisibleMenuItemList(String[] list) {
		invisibleMenuItemList = list;
	}

	public void setShowDataHint(boolean b) {
		showDataHint = b;
	}

	public boolean isShowDataHint() {
		return showDataHint;
	}

	/**
	 * Returns a new `Dimension`, so changing it does not move the hint; use `setDataHintOffset`
	 * for that.
	 */
	public Dimension getDataHintOffset() {
		return new Dimension(hintX, hintY);
	}

	public void setDataHintOffset(Dimension dimension) {
		hintX = dimension.width;
		hintY = dimension.height;
	}

	public Color getDataHintBgColor() {
		return dataBgColor;
	}

	public void setDataHintBgColor(Color c) {
		dataBgColor = c;
	}

	public Color getDataHintFontColor() {
		return dataFontColor;
	}

	public void setDataHintFontColor(Color c) {
		dataFontColor = c;
	}

	public Font getDataHintFont() {
		return dataFont;
	}

	public void setDataHintFont(Font f) {
		dataFont = f;
	}

	/**
	 * This mask is compared with the event modifiers after the left-button bit has been cleared.
	 */
	public int getForwardLinkModifier() {
		return forwLinkMask;
	}

	public void setForwardLinkModifier(int m) {
		forwLinkMask = m;
	}

	public int getForwardLinkClickCount() {
		return forwLinkClickCount;
	}

	public void setForwardLinkClickCount(int c) {
		forwLinkClickCount = c;
	}

	public int getBackwardLinkModifier() {
		return backLinkMask;
	}

	public void setBackwardLinkModifier(int m) {
		backLinkMask = m;
	}

	public int getBackwardLinkClickCount() {
		return backLinkClickCount;
	}

	public void setBackwardLinkClickCount(int c) {
		backLinkClickCount = c;
	}

	public boolean isPrintKeyEnabled() {
		return printing;
	}

	public void setPrintKeyEnabled(boolean p) {
		printing = p;
	}

	/**
	 * Refresh is offered only when both the report info's `refreshData` and the local flag allow
	 * it.
	 */
	public boolean isRefreshEnabled() {
		if (reportInfo != null)
			return reportInfo.refreshData && refreshEnabled;
		else
			return refreshEnabled;
	}

	public void setRefreshEnabled(boolean r) {
		refreshEnabled = r;
	}

	public void setExportEnabled(boolean b) {
		isExportEnabled = b;
	}

	public boolean isExportEnabled() {
		if (reportInfo != null)
			return reportInfo.refreshData && isExportEnabled;
		else
			return isExportEnabled;
	}

	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}

	/**
	 * Rounds each side up, e.g. 401 × 1.25 = 501.25 becomes 502, so a zoomed report is never cut
	 * off by a pixel.
	 */
	public void setSize(double w, double h) {
		setSize((int) Math.ceil(w), (int) Math.ceil(h));
	}

	/**
	 * With the scroll pane, the size never drops below the pane's view size, so a small report
	 * still fills the viewport: view 800×600 and request 400×300 give 800×600.
	 */
	public void setSize(int w, int h) {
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
	 * Never smaller than the report's drawn size, so the scroll pane can reach every edge of the
	 * report.
	 */
	public Dimension getPreferredSize() {
		if (!showScrollPane)
			return super.getPreferredSize();

		if (report == null)
			return new Dimension(prefWidth, prefHeight);
		else {
			return new Dimension(Math.max(report.getWidth(), prefWidth), Math
					.max(report.getHeight(), prefHeight));
		}
	}

	/**
	 * Without the scroll pane, the minimum size is the preferred size.
	 */
	public Dimension getMinimumSize() {
		if (!showScrollPane)
			return super.getPreferredSize();

		return new Dimension(prefWidth, prefHeight);
	}

	public void run() {
	}

	/**
	 * Painting goes through `update`, so the screen is always filled from the off-screen buffer.
	 */
	public void paint(Graphics g) {
		if (report == null) {
			super.paint(g);
			return;
		}

		// offscreen technique
		update(g);
	}

	/**
	 * Reloads only when `Report.needToUpdate` reports a change of page or section, shows a wait
	 * cursor meanwhile, invalidates the buffer and refreshes the toolbar's button states.
	 */
	private void updateReportInfo() {
		if (report.needToUpdate(curPage, curSection)) {
			currentCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			report.update(reportInfo, curPage, curSection);

			resetOffScreenImage();
			setCursor(currentCursor);

			if (reportToolBar != null)
				reportToolBar.setEnabled();
		}
	}

	/**
	 * Clips to the scroll pane, reloads if the page changed, rebuilds the buffer when it is null,
	 * then fills the background and draws the buffer at the origin. Errors are logged and the
	 * frame is skipped.
	 */
	public void update(Graphics g) {
		if (showScrollPane) {
			scrollPane.doLayout();
			g = scrollPane.getClippedGraphics(g);
		}

		try {
			// Runs before the null check so that a page or section change resets the buffer in
			// this same paint.
			updateReportInfo();

			if (offScreenImage == null) {
				updateReportInfo();
				flushImage();

				// The buffer matches the canvas size, which `zoomResize`/`setReport` set from the
				// zoomed report size.
				offScreenImage = createImage(getSize().width, getSize().height);
				backBuffer = offScreenImage.getGraphics();

				// Zoom is applied to the report before drawing, so the drawn size matches the
				// canvas.
				report.zoomZoomZOOM(zoomFactor);
				report
						.draw(reportInfo, backBuffer, report.getWidth(),
								report.getHeight(), curPage, curSection);
			}

			Dimension d = getSize();
			// Painting the background first covers any area the report image does not reach.
			g.setColor(canvasBackgroundColor);
			g.fillRect(0, 0, (int) d.getWidth(), (int) d.getHeight());

			g.drawImage(offScreenImage, 0, 0, this);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to update report canvas", ex);
		}
	}

	/**
	 * Converts to a whole percentage, e.g. 1.25 gives 125.
	 */
	public int getZoomFactor() {
		return (int) Math.rint(zoomFactor * 100);
	}

	/**
	 * Clamps the percentage: 0 or below becomes 100, 250 becomes 200, and 50 gives a factor of
	 * 0.5. The canvas is then resized and repainted.
	 */
	public void setZoomFactor(int in) {
		if (in <= 0)
			in = 100;
		if (in > 200)
			in = 200;

		zoomFactor = in / 100.0f;
		zoomResize();
		if (reportToolBar != null)
			reportToolBar.updateZoomFactor();
	}

	public void setPage(int page) {
		curPage = page;
	}

	public void setSection(int section) {
		curSection = section;
	}

	/**
	 * From section 1 it moves to the last section of the previous page; e.g. page 3, section 1
	 * with 4 sections goes to page 2, section 4. The guard ensures page 1, section 1 never steps
	 * back.
	 */
	public void goToPreviousAvailPage() {
		if (!isPrevAvailPageEnabled())
			return;

		if (curSection == 1) {
			setSection(report.getTotalSections());
			setPage(curPage - 1);
		} else
			setSection(curSection - 1);
	}

	/**
	 * Computes the next position (last section wraps to section 1 of the next page), but moves
	 * only if the report info says that page is ready; otherwise it shows a warning and stays put.
	 */
	public void goToNextAvailPage() {
		if (!isNextAvailPageEnabled())
			return;

		int selPage = curPage;
		int selSec = curSection;

		if (curSection == report.getTotalSections()) {
			selSec = 1;
			selPage = curPage + 1;
		} else
			selSec = curSection + 1;

		if (reportInfo.isSelectedPageReady(selPage, selSec)) {
			setSection(selSec);
			setPage(selPage);
		} else {
			String err = "The page that you requested is currently unavailable.  Please wait a few second and try again.";
			CMessageDialog.showWarning(this, true, err);
		}
	}

	public boolean isPrevAvailPageEnabled() {
		return isPrevPageEnabled() || isPrevSectionEnabled();
	}

	/**
	 * While the total page count is still unknown, moving forward is always allowed.
	 */
	public boolean isNextAvailPageEnabled() {
		if (reportInfo.isTotalPagesReady() == false)
			return true;

		boolean isNextSecEn = isNextSectionEnabled();
		boolean isNextPageEn = isNextPageEnabled();
		boolean isFirstFileEn = isFirstFileAvail();

		return isFirstFileEn && (isNextPageEn || isNextSecEn);
	}

	/**
	 * Re-sorts on the given column, refreshes the data, returns to page 1, section 1 and
	 * reinstalls the same report, so size and toolbar are rebuilt.
	 */
	public void setOrder(boolean isAsc, String sortColumn) {
		try {
			reportInfo.setOrder(sortColumn, isAsc);

			reportInfo.refresh(-1);

			curSection = 1;
			curPage = 1;

			report.update(reportInfo, 1, 1);
			setReport(reportInfo, report);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Column ordering failed", ex);
		}
	}

	/**
	 * Parameters are reset only at the root report (empty link history), so a drilled-down report
	 * keeps the parameters it was opened with; sort keys are always reset.
	 */
	public void do_Reload() {
		try {
			if (countLinkHistory() == 0)
				reportInfo.resetParameters();

			reportInfo.resetSortKeys();

			reportInfo.refresh();
			curSection = 1;
			curPage = 1;

			report.update(reportInfo, 1, 1);
			setReport(reportInfo, report);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot reload report", ex);
		}
	}

	/**
	 * Checks, in order: a back-link gesture, then a hit on a data node (drill-down, then
	 * hyperlink, then bookmark, stopping at the first one handled), then a single-click hint, and
	 * finally flags a right single-click for the popup shown on release.
	 */
	public void mousePressed(MouseEvent e) {
		if (reportToolBar != null)
			reportToolBar.setEnabled();

		if (mouseListener != null) {
			mouseListener.mousePressed(e);
			return;
		}

		try {
			isPopupTrigger = false;
			isPopupMenuOp = false;
			currentCursor = getCursor();

			// only handle with the mouse pressed (not drag)
			int x = lastx = e.getX();
			int y = lasty = e.getY();

			// modifiers without the left button bit
			int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;

			// check if we're moving backwards in history
			if (mouseMask == backLinkMask && e.getClickCount() == backLinkClickCount) {
				if (goBackHyperLink())
					return;
			}

			// see if mouse hit within data point area
			ImageMapNode selectedData = report.selectDataMap(x, y);
			if (selectedData != null) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

				// now check if it is drill-down
				if (mouseMask == forwLinkMask && e.getClickCount() == forwLinkClickCount) {
					if (selectedData.isDrillDownLink()
							&& goToDrillDownLink(selectedData.getByteArray(), selectedData.getLink(),
									selectedData.getParameters(), selectedData.getDrillDownNodeIndex())) {
						return;
					}

					// otherwise check if it is http link
					if (gotoHyperLink(selectedData.getTarget(), selectedData.getLink()))
						return;

					if (selectedData.isBookmark()) {
						gotoBookmark(selectedData.getPageNumber(), selectedData.getSection(), selectedData
								.getY());
						return;
					}
				}

				// The hint is still shown on a single click when none of the link actions applied.
				if (e.getClickCount() == 1 && showLinkHint) {
					isDataPointSelected = displayHint(selectedData.getHint(), x, y);
				}
			}

			// if mouse is right click, then popup menu
			if (mouseMask == IOUtil.getRightMouseClickMask() && e.getClickCount() == 1) {
				if (isPopupMenuEnabled()) {
					isPopupMenuOp = true;

					if (isPopupTrigger == false)
						isPopupTrigger = e.isPopupTrigger();
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to perform an action", ex);
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (mouseMotionListener != null) {
			mouseMotionListener.mouseDragged(e);
			return;
		}

		// a drag cancels the popup menu
		isPopupMenuOp = false;
	}

	/**
	 * The popup needs a right press, a release at exactly the press position, and a popup trigger
	 * seen on press, click or release. When `menuVisible` is false, the delegate and popup are
	 * skipped and only hint removal runs.
	 */
	public void mouseReleased(MouseEvent e) {
		if (menuVisible) {
			if (mouseListener != null) {
				mouseListener.mouseReleased(e);
				return;
			}

			// set to original cursor
			setCursor(currentCursor);

			// get selected (x,y)
			int x = e.getX();
			int y = e.getY();

			if (isPopupTrigger == false)
				isPopupTrigger = e.isPopupTrigger();

			if (isPopupMenuOp && x == lastx && y == lasty && isPopupTrigger) {
				try {
					// remove hint before showing the popup menu
					removeDataBox(x, y);

					PopupMenuForReport popupMenu = new PopupMenuForReport(this);

					if (popupMenu.getItemCount() > 0) {
						add(popupMenu);
						popupMenu.show(this, x, y);
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "REPORT CANVAS: cannot display popup menu", ex);
				}
				return;
			}
		}

		// remove databox
		if (isDataPointSelected) {
			// Copying the clean `offScreenImage` into the second buffer and drawing it erases the
			// hint box.
			initBackImage(true);
			Graphics graphics = getGraphics();

			if (showScrollPane)
				graphics = scrollPane.getClippedGraphics(graphics);

			graphics.drawImage(offScreenImage2, 0, 0, this);

			isDataPointSelected = false;
			return;
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (mouseListener != null) {
			mouseListener.mouseClicked(e);
			return;
		}

		if (isPopupTrigger == false)
			isPopupTrigger = e.isPopupTrigger();
	}

	public void mouseEntered(MouseEvent e) {
		if (mouseListener != null)
			mouseListener.mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		if (mouseListener != null)
			mouseListener.mouseExited(e);
	}

	public void mouseMoved(MouseEvent e) {
		if (mouseMotionListener != null) {
			mouseMotionListener.mouseMoved(e);
			return;
		}
	}

	/**
	 * Prints with the Java2D path when available, otherwise with the older AWT printing. The
	 * `finally` block always ends with the default cursor, replacing the cursor restored earlier.
	 */
	public void print() {
		try {
			currentCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (IOUtil.isJava2D()) {
				PrintReport.printUsingSwing(this, reportInfo);
			} else {
				// use old awt printing
				new PrintReport(this, reportInfo).print();
			}
			setCursor(currentCursor);
		} catch (Exception ex) {
			setCursor(currentCursor);
			LOGGER.log(Level.WARNING, "Print job cancelled", ex);
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Asks once for server name, port and servlet directory, only for drill-down reports exported
	 * with format code 2, 4 or 6. Returns false only when the dialog is closed unmodified, which
	 * aborts the export.
	 */
	private boolean setupDynamicExport(int format) {
		// check if this is drill-down report
		if (report.isDrillDownReport()
				&& (format == 4
						|| format == 2 || format == 6)) {
			// now check if dynamic export property is set
			if (!hasDefaultDynamicExportParam) {
				CServerPortDialog sDialog = new CServerPortDialog(ServerMessage
						.getFrame());
				sDialog.setVisible(true);
				if (!sDialog.isModified())
					return false;

				String serverName = sDialog.getServerName();
				int serverPort = sDialog.getPortNumber();
				String servletDir = sDialog.getServletDirectory();
				setDynamicExport(reportInfo.isDynamicExport, serverName,
						serverPort, servletDir);

				hasDefaultDynamicExportParam = true;

				LOGGER.fine("dynamic export [" + serverName + ":" + serverPort + ","
						+ servletDir + "]");
			}
		}

		return true;
	}

	void export(int format) {
		export(format, false);
	}

	void export(int format, boolean exportToMultiPages) {
		export(format, exportToMultiPages, false);
	}

	/**
	 * Unlisted format codes, including 4, keep the ".html" extension. Nothing is exported when the
	 * save dialog returns no file.
	 */
	void export(int format, boolean exportToMultiPages,
			boolean paginatedSinglePage) {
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
		} else if (format == 6
				|| format == 7) {
			ext = ".xml";
		}

		try {
			if (setupDynamicExport(format) == false)
				return;

			reportInfo.setExportTarget(getExportTarget());
			if (getExportTarget()) // export to a local file path
			{
				String templatesDir = browseDir.getReportTemplatesDirectory();
				// Adds a separator so the default name lands inside the directory, e.g. "reports"
				// becomes "reports/Untitled.pdf" for format 2.
				if (!templatesDir.endsWith("/") && !templatesDir.endsWith("\\")) {
					templatesDir += "/";
				}
				// select dialog, get file name
				OpenSaveDialog dialog = new OpenSaveDialog(reportInfo.getParent(),
						"Please specify the file name :", templatesDir
								+ "Untitled" + ext, ext);

				dialog.setCurrentDirectory(templatesDir);
				dialog.pack();
				dialog.setVisible(true);
				currentCursor = getCursor();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				if (dialog.getSelectedFile() != null) {
					// remember which directory user last selected
					browseDir.setReportTemplatesDirectory(dialog
							.getCurrentDirectory());

					reportInfo.export(format, dialog.getSelectedFile(),
							exportToMultiPages, paginatedSinglePage);
				}
			} else {
				// set waiting cursor
				currentCursor = getCursor();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				reportInfo.setExportServlet(exportServlet);
				int key = reportInfo.export(format, null, exportToMultiPages,
						paginatedSinglePage);
				showExportInBrowser(key);
			}
			setCursor(currentCursor);
		} catch (Exception ex) {
			setCursor(currentCursor);
			LOGGER.log(Level.WARNING, "Failed to export report", ex);
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Shows the hint of the data node under the given point; with no report, it detaches the
	 * canvas listeners instead.
	 */
	void showDataBox(int xpos, int ypos) throws Exception {
		if (showDataHint == false)
			return;

		if (report == null) {
			removeCanvasListener();
			return;
		}

		ImageMapNode selectedData = report.selectDataMap(xpos, ypos);

		if (selectedData != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			isDataPointSelected = displayHint(selectedData.getHint(), xpos, ypos);
		}
	}

	/**
	 * Erases the hint only when the point is off every data node and a hint is currently shown,
	 * then restores the default cursor.
	 */
	void removeDataBox(int xpos, int ypos) throws Exception {
		if (report == null) {
			removeCanvasListener();
			return;
		}

		// set back to OffScreenImage, data point not selected now
		ImageMapNode selectedData = report.selectDataMap(xpos, ypos);

		if (selectedData == null && isDataPointSelected) {
			initBackImage(true);
			Graphics graphics = getGraphics();

			if (showScrollPane)
				graphics = scrollPane.getClippedGraphics(graphics);

			graphics.drawImage(offScreenImage2, 0, 0, this);

			isDataPointSelected = false;
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * True when there is history to go back to, or when any node on the current page is a
	 * drill-down link.
	 */
	boolean isBackButtonVisible() {
		// first check backward history
		if (countLinkHistory() > 0)
			return true;

		// now check if any of the data is drill-down link
		java.util.Vector imageMap = report.getDataMap();
		if (imageMap == null)
			return false;

		for (int i = 0; i < imageMap.size(); i++) {
			ImageMapNode node = (ImageMapNode) imageMap.elementAt(i);
			if (node.isDrillDownLink())
				return true;
		}

		return false;
	}

	// shows the hint shifted by the hint offset
	private boolean displayHint(String str, int x, int y) {
		return displayHint(str, dataBgColor, dataFontColor, dataFont, x + hintX,
				y + hintY);
	}

	/**
	 * Returns false for a null or blank string. Otherwise it draws on a copy of the clean image:
	 * the box is as wide as the text plus one "A" width on each side and as tall as the text plus
	 * 4 px. It is pulled inside the report, e.g. report width 600, x 550, w 120 gives x 480.
	 */
	private boolean displayHint(String str, Color bgColor, Color fnColor,
			Font font, int x, int y) {
		if (str == null || str.trim().equals(""))
			return false;

		initBackImage(true);

		FontMetrics fm = backBuffer2.getFontMetrics(font);

		// widen the box by one character on each side
		int cw = fm.stringWidth("A");
		int w = fm.stringWidth(str);
		w += 2 * cw;

		int txtheight = fm.getMaxAscent() + fm.getMaxDescent();
		int h = txtheight + 4;

		if (x + w > report.getWidth())
			x = report.getWidth() - w;

		if (y + h > report.getHeight())
			y = report.getHeight() - h;

		// draw text box
		backBuffer2.setColor(bgColor);
		// The box starts 2 px left of x, and the text starts one character width in.
		backBuffer2.fill3DRect(x - 2, y, w, h, true);

		// draw text
		backBuffer2.setColor(fnColor);
		backBuffer2.setFont(font);
		backBuffer2.drawString(str, x + cw, y + txtheight);

		Graphics graphics = getGraphics();

		if (showScrollPane)
			graphics = scrollPane.getClippedGraphics(graphics);

		graphics.drawImage(offScreenImage2, 0, 0, this);
		return true;
	}

	/**
	 * Passes no byte array, so the link is opened through `do_openReport`, which then prompts for
	 * parameters if `params` is null.
	 */
	boolean doMultiDrillDown(String link, Object[] params, int nodeIndex) {
		doMultiDrillDown = true;
		boolean val = goToDrillDownLink(null, link, params, nodeIndex);
		doMultiDrillDown = false;
		return val;
	}

	private boolean goToDrillDownLink(byte[] bytearray, String link,
			Object[] params, int nodeIndex) {
		if (link == null || link.trim().equals("") || link.trim().equals("http://") || link.trim().equals("https://"))
			return false;

		if (bytearray != null) {
			try {
				Vector vect = new Vector();
				vect.addElement(params);

				ReportInfo object = reportInfo;
				object.backupInfo(curPage, curSection);

				ReportInfo rptInfo = new ReportInfo(link, bytearray,
						params, -1L, reportInfo.parent, reportInfo.securityLevel,
						report.getFileName());

				Report rpt = newReport(rptInfo);

				linkHistory.addElement(object);
				setReport(rptInfo, rpt);
				repaint();
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Cannot go to drilldown link", ex);
				return false;
			}
		} else {
			Object obj = do_openReport(link, "", params);

			if (obj != null) {
				linkHistory.addElement(obj);
				if (reportToolBar != null) {
					reportToolBar.setEnabled();
				}
			}
		}

		return true;
	}

	/**
	 * Returns true for any non-blank link, even if opening failed, so `mousePressed` stops there.
	 */
	private boolean gotoHyperLink(String target, String link) {
		if (link == null || link.trim().equals("") || link.trim().equals("http://") || link.trim().equals("https://"))
			return false;

		Object obj = do_openReport(link, target);

		if (obj != null)
			linkHistory.addElement(obj);
		return true;
	}

	/**
	 * Scales the bookmark's y to canvas pixels, e.g. y 200, report info height 1000, report height
	 * 800, `propy` 1.0 gives 160. It always scrolls to x 0.
	 */
	private void gotoBookmark(int pageNumber, int section, double y) {
		// set page number
		setPage(pageNumber);
		setSection(section);

		// scroll to x, y pos
		int xPos = 0;
		int yPos = (int) Math.rint(y / reportInfo.height * report.height
				* report.propy);

		scrollPane.setScrollPosition(new Point(xPos, yPos));

		repaint();
	}

	/**
	 * Pops the newest saved `ReportInfo` and reopens it at the page and section it was backed up
	 * with.
	 */
	boolean goBackHyperLink() {
		if (linkHistory.size() <= 0)
			return false;

		Object obj = linkHistory.lastElement();
		linkHistory.removeElement(obj);
		do_openReport((ReportInfo) obj);

		return true;
	}

	// to handle next, prev available page

	public boolean isNextPageEnabled() {
		// While the total page count is unknown, a next page is assumed to exist.
		return !reportInfo.isTotalPagesReady() || curPage < reportInfo.getTotalPages();
	}

	public boolean isPrevPageEnabled() {
		return curPage > 1;
	}

	public boolean isNextSectionEnabled() {
		return curSection < report.getTotalSections();
	}

	public boolean isPrevSectionEnabled() {
		return curSection > 1;
	}

	int getPage() {
		return curPage;
	}

	int getSection() {
		return curSection;
	}

	boolean isFirstFileAvail() {
		return reportInfo.isFirstFileAvail();
	}

	boolean isTotalPagesReady() {
		return reportInfo.isTotalPagesReady();
	}

	public int getTotalPages() {
		return reportInfo.getTotalPages();
	}

	public int getTotalSections() {
		return report.getTotalSections();
	}

	int getAllAvailPages() {
		return reportInfo.getAllAvailPages();
	}

	int countLinkHistory() {
		return linkHistory.size();
	}

	// if called from hyperlink
	private Object do_openReport(String location, String target) {
		return do_openReport(location, target, null);
	}

	/**
	 * Saves the current page and section into the current info first. Report files (".pak",
	 * ".rpt", ".xml") open in this canvas, and the previous info is returned for the history. Any
	 * other location opens in the browser through the applet context and returns null, so nothing
	 * is pushed.
	 */
	private Object do_openReport(String location, String target,
			Object[] params) {
		ReportInfo object = reportInfo;
		object.backupInfo(curPage, curSection);

		if (location.endsWith(".pak")
				|| location.endsWith(".rpt")
				|| location.endsWith(".xml")) {
			ReportInfo rptInfo;
			Report rpt;

			try {
				// set waiting cursor
				currentCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				if (doMultiDrillDown && params == null) {
					params = reportInfo.promptMultiDrillDownDialog();
					doMultiDrillDown = false;
				}

				// The root file name is carried down the drill-down chain, so every level refers
				// back to the first report.
				rptInfo = new ReportInfo(location, null, params, -1L,
						reportInfo.parent, reportInfo.securityLevel,
						(reportInfo.rootFileName == null) ? reportInfo.fileName
								: reportInfo.rootFileName);

				if (rptInfo.cancelled == true) {
					setCursor(currentCursor);
					return null;
				}

				rpt = newReport(rptInfo);
				setCursor(currentCursor);
			} catch (Exception ex) {
				setCursor(currentCursor);
				LOGGER.log(Level.WARNING, "Cannot open report", ex);
				return null;
			}

			setReport(rptInfo, rpt);

			return object;
		} else {
			Applet applet = ServerMessage.getApplet();

			if (applet == null) {
				LOGGER.warning("Cannot open link - applet is null: " + location);
				return null;
			}

			try {
				// Absolute http(s) URLs are used as given; anything else is resolved against the
				// applet's document base.
				if (location.startsWith("http:") || location.startsWith("https:")) {
					applet.getAppletContext().showDocument(new URL(location), target);
				} else {
					applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), location), target);
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Cannot open link", ex);
			}
			return null;
		}
	}

	/**
	 * Rebuilds the report at the page and section saved in `backInfo`.
	 */
	private void do_openReport(ReportInfo backInfo) {
		try {
			// set cursor
			currentCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// use previous page & section for this report
			Report rpt = newReport(backInfo, backInfo.getLastBrowsePage(),
					backInfo.getLastBrowseSection());

			setCursor(currentCursor);
			setReport(backInfo, rpt);
		} catch (Exception ex) {
			setCursor(currentCursor);
			LOGGER.log(Level.WARNING, "Cannot open report", ex);
		}
	}

	/**
	 * Resizes to the zoomed report size when in the scroll pane, then forces `update` to redraw at
	 * the new zoom.
	 */
	private void zoomResize() {
		if (showScrollPane)
			setSize(report.getWidth() * zoomFactor, report.getHeight()
					* zoomFactor);
		resetOffScreenImage();
		repaint();
	}

	/**
	 * Installs the new report, resizes the canvas, rebuilds a visible toolbar (keeping its
	 * back-button state) and invalidates the buffer, so the next paint redraws.
	 */
	private void setReport(ReportInfo rptInfo, Report report) {
		reportInfo = rptInfo;
		this.report = report;

		if (showScrollPane)
			setSize(report.getWidth() * zoomFactor, report.getHeight()
					* zoomFactor);

		// rebuild a visible toolbar for the new report
		if (isReportToolBarVisible()) {
			// carry the back button state over to the new toolbar
			boolean showBackBut = false;
			if (reportToolBar != null)
				showBackBut = reportToolBar.isBackButtonVisible();

			// must reset parent first
			setReportToolBarVisible(false);
			reportToolBar = new ReportToolBar(this, showBackBut);
			setReportToolBarVisible(true);
			reportToolBar.setEnabled();
		}

		resetOffScreenImage();
		repaint();
	}

	private Report newReport(ReportInfo reportInfo) {
		return newReport(reportInfo, 1, 1);
	}

	/**
	 * Sets `curPage`/`curSection` before building the `Report`, so it is created for that
	 * position.
	 */
	private Report newReport(ReportInfo reportInfo, int page, int section) {
		curPage = page;
		curSection = section;

		return new Report(this, reportInfo, curPage, curSection);
	}

	// copy current off-screen image to 2nd off-screen image
	private void initBackImage(boolean copy) {
		try {
			if (offScreenImage2 == null
					|| offScreenImage2.getHeight(null) != report.getHeight()
					|| offScreenImage2.getWidth(null) != report.getWidth()) {
				flushImage2();

				offScreenImage2 = createImage(report.getWidth(), report.getHeight());
				backBuffer2 = offScreenImage2.getGraphics();
			}

			Dimension d = getSize();
			backBuffer2.setColor(canvasBackgroundColor);
			backBuffer2.fillRect(0, 0, (int) d.getWidth(), (int) d.getHeight());

			if (copy && offScreenImage != null) {
				backBuffer2.drawImage(offScreenImage, 0, 0, this);
			} else {
				report.draw(reportInfo, backBuffer2);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Cannot initialize background image", ex);
		}
	}

	private void flushImage() {
		if (offScreenImage != null) {
			offScreenImage.flush();
			offScreenImage = null;
		}
	}

	private void flushImage2() {
		if (offScreenImage2 != null) {
			offScreenImage2.flush();
			offScreenImage2 = null;
		}
	}

	/**
	 * The next `update` allocates a new image and redraws the report into it.
	 */
	public void resetOffScreenImage() {
		offScreenImage = null; // new image will be allocated in update.
	}

	public void setBrowseDirectories(BrowseDirectories dir) {
		this.browseDir = dir;
	}

	/**
	 * Null falls back to white.
	 */
	public void setCanvasBackgroundColor(Color color) {
		if (color != null) {
			canvasBackgroundColor = color;
		} else {
			canvasBackgroundColor = Color.white;
		}
	}

	/**
	 * Hiding appends names; showing removes one occurrence per name (`Vector.remove(Object)`), so
	 * a name hidden twice needs two show calls. Show calls before any hide do nothing.
	 */
	public void setPageMenuItemVisible(String[] menuItem, boolean b) {
		if (menuItem == null)
			return;
		if (b == false) {
			if (invisiblePageMenuItem == null) {
				invisiblePageMenuItem = new Vector<String>();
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

	public void setOutputMenuItemVisible(String[] menuItem, boolean b) {
		if (menuItem == null)
			return;
		if (b == false) {
			if (invisibleOutputMenuItem == null) {
				invisibleOutputMenuItem = new Vector<String>();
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

	public void setSectionMenuItemVisible(String[] menuItem, boolean b) {
		if (menuItem == null)
			return;
		if (b == false) {
			if (invisibleSectionMenuItem == null) {
				invisibleSectionMenuItem = new Vector<String>();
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

	boolean getExportTarget() {
		return exportTarget;
	}

	void setExportTarget(boolean server) {
		this.exportTarget = server;
	}

	/**
	 * Opens the servlet URL with the export key in a browser window named "ExportReport"; outside
	 * an applet it only logs.
	 */
	private void showExportInBrowser(int key) {
		try {
			Applet applet = ServerMessage.getApplet();

			if (applet == null) {
				LOGGER.warning("Cannot show browser in non Applet");
				return;
			}

			URL url = new URL(exportServlet + "?key=" + key);
			applet.getAppletContext().showDocument(url, "ExportReport");
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Can't open report in browser", ex);
		}
	}

	public void setExportServlet(String url) {
		exportServlet = url;
	}

	public String getExportServlet() {
		return exportServlet;
	}

	/**
	 * Also marks the parameters as set, so later exports skip the server dialog.
	 */
	public void setDynamicExport(boolean state, String serverName,
			int serverPort, String servletDirectory) {
		reportInfo.setDynamicExport(state, serverName, serverPort,
				servletDirectory);
		hasDefaultDynamicExportParam = true;
	}
}
