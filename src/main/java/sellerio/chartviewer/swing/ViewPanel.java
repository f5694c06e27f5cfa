package sellerio.chartviewer.swing;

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
import java.sql.Types;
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
 * Creates a Panel in which for the 2D charts release a image on the Panel and
 * releases all graphics on the graphics object. For 3D space repaints the
 * gaphics. The mouse clicks and key presses are handled so that double click
 * shows the navigator dialog and for right clicks data values/hyperlinks are
 * displayed if they are avialable on mouse coordinates. Gives a list of
 * options to be performed on the charts through a popupmenu
 */
public class ViewPanel extends PanelAction implements Runnable,
		HintInterface, KeyListener
{

	public Chart chart;
	/** OffScreenImage on which all 2D chart drawings are done. */
	public Image offScreenImage, offScreenImage2;

	/**
	 * Graphics object which holds the offScreenImage on which graphics can be
	 * painted.
	 */
	Graphics backbuffer,backbuffer2;

	/**
	 * Preferred width of view panel. If it not explicitly set in the program
	 * default value of 400 is assigned to it
	 */
	public int prefWidth = 400;

	/**
	 * Preferred height of view panel. If it not explicitly set in the program
	 * default value of 300 is assigned to it
	 */
	public int prefHeight = 300;

	/**
	 * used for keeping current width of the chart window to check if it has
	 * been resized so gthe 0ffscreen image can be resized accordingly
	 */
	public int width;

	/**
	 * used for keeping current height of the chart window to check if it has
	 * been resized so the 0ffscreen image can be resized accordingly
	 */
	public int height;

	public Chart firstChart;

	/**
	 * name kept in the link history for a chart which has no file name
	 */
	static final String NONAME = "EspressChartV1.3.abc.xyz.noname";

	boolean please_stop;

	/**
	 * special flags fro 3D
	 */
	boolean repaintflag = true;

	Thread animator = null;

	boolean animation = false;

	/**
	 * A thread which handles mousemoves that trigger tool tips
	 */
	MouseThread mouseThread = null;

	/**
	 * Flag used for handling the drag/resize events.
	 */
	boolean dragResizeInit = false;

	/**
	 * An object which holds information on what chart component is being draged
	 * or resized.
	 */
	Object dragtarget = null;

	/** stores previous x and y coordinates of the area which holds the chart */
	int lastx, lasty, dx, dy;

	/** stores first x and y coordinates on dragging the chart with the mouse */
	int firstX, firstY;

	/**
	 * stores second time x and y coordinates on dragging the chart with the
	 * mouse
	 */
	int previousX, previousY;

	/**
	 * stores clicked x and y coordinates on dragging the chart with the mouse
	 */
	int lastX, lastY;

	int drillX, drillY;

	/** used as a holder to hold previous dimensions of the chart */
	float old_XProp, old_YProp;

	boolean isResizeOp, isDragOp, isResizeCanvasOp;

	boolean isNextDrillOp = false;

	boolean isNextFieldDrillOp = false;

	boolean isPrevDrillOp = false;

	boolean isPopupMenuOp = false;

	boolean isPopupTrigger = false;

	int axisDim;

	HyperLink selecthyperLink;

	Viewer3DPanel panel3d;

	/** special flags fro 3D */
	public boolean btogglepanel = true;

	boolean dragChart = true;

	boolean resizeChart = true;

	boolean resizeCanvas = true;

	boolean goForwLink = true;

	boolean goBackLink = true;

	AppletContext appletcontext;

	Applet applet;

	public Object eventArg;

	public boolean showLink = true;


	public Color linkFontColor = Color.black;

	public Color linkBgColor = Color.yellow;

	public Color linkBorderColor = null;

	public Color dataFontColor = Color.black;

	public Color dataBgColor = Color.yellow;

	public Color dataBorderColor = null;

	public Font dataFont = CString.defaultFontForViewer;

	public Font linkFont = CString.defaultFontForViewer;

	public boolean printing = true;

	public boolean refreshData = true;

	boolean firstTime = true;

	public int mouseModifier;

	CScrollPane pane;

	int scrollBarOption = 0;

	Adjustable vAdjust;

	Adjustable hAdjust;

	boolean isZoomOp = false;

	PickData startZoom = null;

	PickData endZoom = null;

	boolean origChartProcessed = false;
	
	int hintX = 0;

	int hintY = 0;

	int linkX = 0;

	int linkY = 0;

	
	public boolean isDrillDownDefined = false;


	boolean handleZEvents = true;

	/** The Base Mask for Drag every body must start with 00 0 **/
	private int dragMask = 0;

	/** The Base Mask Click Count for Drag 1 **/
	private int dragClickCount = 1;

	/** The Start Mask for Zoom and Hint data every body must start with 00 **/
	private int zoomMask = InputEvent.CTRL_MASK;

	/** The Click Count for Zoom 1 **/
	private int zoomClickCount = 1;

	/** The Start Mask for Resize/Data popup every body must start with 00 **/
	private int resizeMask = IOUtil.getRightMouseClickMask();

	/** The Click Count for Resize Start Operation 1 **/
	private int resizeClickCount = 1;

	/** The Start Mask for Resize Canvas/Data popup every body must start with 00 **/
	private int resizeCanvasMask = InputEvent.BUTTON2_MASK
			| InputEvent.BUTTON3_MASK;

	/** The Click Count for Resize Canvas Operation 1 **/
	private int resizeCanvasClickCount = 1;

	/** The Base Mask for Forw Link every body must start with 00 0 **/
	private int forwLinkMask = 0;

	/** The Forw Link Click Count 1 **/
	private int forwLinkClickCount = 1;

	/** The Base Mask for Back BackLink every body must start with 00 0 **/
	private int backLinkMask = IOUtil.getRightMouseClickMask();

	/** The BackLink Copy/PopUp Click Count 1 **/
	private int backLinkClickCount = 1;

	/** The Drill Down Click Count 1 **/
	private int drillDownClickCount = 1;

	/** The Base Mask for UndoZoom every body must start with 00 **/
	private int undoZoomMask = InputEvent.CTRL_MASK
			| InputEvent.BUTTON3_MASK;

	/** The Click Count for UndoZoom 1 **/
	private int undoZoomClickCount = 1;

	boolean dataPointSelected = false;

	float newChartWidth, newChartHeight;

	CPopupMenu popupMenu;

	boolean changeTableSize = false;

	boolean changeTabSize = false;

	boolean changeTablePosition = false;

	int cell;

	int tabNum;

	private boolean showScrollPane = true;// false: turn of scroll pane listener

	/**
	 * Creates a new ViewPanel object
	 * 
	 * @param chart
	 *            Instance of Chart, the class which stores information on the
	 *            chart and which handles the calculations for drawing the chart
	 */
	public ViewPanel(Viewer3DPanel viewer3DPanel, Chart chart)
	{

		setLayout(null);

		addMouseListener(this);
		addMouseMotionListener(this);

		this.chart = chart;
		this.panel3d = viewer3DPanel;

		try
		{

			if (chart != null)
			{
				scrollBarOption = chart.getScrollBarOption();
			}

			// option 2: no scroll pane
			if (scrollBarOption == 2)
			{
				showScrollPane = false;
			}
			else
			{
				pane = new CScrollPane(this, scrollBarOption);
				setPane(pane);
			}

			applet = ServerMessage.getApplet();

			if (applet != null)
			{
				appletcontext = applet.getAppletContext();
			}

			
			// This reads panel3d, so the viewer must not be null. An exception here is only
			// printed, and the mouse thread is then never started.
			if (panel3d.parentChart.drillDownVector != null && panel3d.parentChart.drillDownVector.size()>0)
			{
				isDrillDownDefined = true;
			}
			else
			{
				isDrillDownDefined = false;
			}

			mouseThread = new MouseThread(this);
			addMouseMotionListener(mouseThread);
			mouseThread.setPriority(Thread.MIN_PRIORITY);
			mouseThread.start();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * remove the key listener and then set null the chart refence
	 */
	public void disposeObject()
	{

		removeViewPanelListener();

		chart = null;
		firstChart = null;
		applet = null;
		appletcontext = null;
		pane = null;
		panel3d = null;

	}

	/**
	 * remove the listener on this view panel
	 */
	public void removeViewPanelListener()
	{

		// remove the mouse motion listener
		if (mouseThread != null)
		{
			removeMouseMotionListener(mouseThread);
			mouseThread.pleaseStop();
			mouseThread = null;
		}

		removeMouseListener(this);
		removeMouseMotionListener(this);
		
		// The key listener is added only on the first paint, so before that there is nothing to
		// remove.
		if (!firstTime)
			removeKeyListener(this);

	}

	/**
	 * Sets the horizontal and vertical scroll bar adjustable to scrollpane
	 */
	public void setPane(CScrollPane p)
	{
		pane = p;
		vAdjust = pane.getVAdjustable();
		hAdjust = pane.getHAdjustable();
		vAdjust.setUnitIncrement(5 * vAdjust.getUnitIncrement());
		hAdjust.setUnitIncrement(5 * hAdjust.getUnitIncrement());
		
		setSize(chart.getSize());
		
	}

	/**
	 * Method overrides PreferredSize() and returns default size, if the chart
	 * object is null. Otherwise returns current size of the user window.
	 */
	public Dimension getPreferredSize()
	{

		// when pane is not shown, view panel becomes same size of the window
		if (!showScrollPane)
		{
			return super.getPreferredSize();
		}
		if (chart == null)
			return new Dimension(prefWidth, prefHeight);

		if (panel3d != null && panel3d.orgChartSize != null)
		{
			return new Dimension(Math.max(panel3d.orgChartSize.width, prefWidth),
					Math.max(panel3d.orgChartSize.height, prefHeight));
		}
		else
		{
			return new Dimension(prefWidth, prefHeight);
		}
	}

	/**
	 * Method overrides MinimumSize() and is being handled similar to
	 * PreferredSize() method.
	 */
	public Dimension getMinimumSize()
	{

		if (!showScrollPane)
		{
			return super.getPreferredSize();
		}
		return new Dimension(prefWidth, prefHeight);
	}

	/**
	 * Set the size.
	 */
	public void setSize(Dimension d)
	{

		setSize(d.width, d.height);
	}

	/**
	 * Override the ui obj size, set the prefWidth and prefHeight to be used in
	 * getPreferedSize().
	 */
	public void setSize(int w, int h)
	{
		Dimension oldSize = chart.getSize();
		// Only a real size change resizes the chart, so an unchanged size does not set off a
		// relayout.
		if (oldSize.width != w || oldSize.height != h) // only resize the chart
														// when the size changed
		{
			chart.setSize(w, h);
		}

		if (!showScrollPane)
		{
			super.setSize(w, h);

		}
		else
		{
			// Handle Divider Bar drag
			// ensure the prefWidth/prefHeight is >= size of the panel when the
			// nav panel is not shown; otherwise w h are used to size canvas.
			if (panel3d != null && !panel3d.navexist)
			{
				Dimension size = panel3d.getSize();
				prefWidth = Math.max(size.width, w);
				prefHeight = Math.max(size.height, h);
			}
			else
			{
				prefWidth = w;
				prefHeight = h;
			}

			
			super.setSize(prefWidth, prefHeight);
		}

	}

	public Component getChartComponent()
	{

		if (showScrollPane)
			return pane;
		else
			return this;
	}

	/**
	 * Background switching setting. Called after the background (chart border
	 * area) is switched
	 */
	public void setPanelBorder(Object border)
	{

		super.setPanelBorder(border);

		if (pane != null)
		{
			pane.setPanelBorder(border);
		}

	}

	/**
	 * Change the scroll pane to be opaque or not.
	 */
	public void setOpaque(boolean b)
	{

		super.setOpaque(b);

		if (pane != null)
			pane.setOpaque(b);

	}

	/**
	 * paints the the component releasing the offscreen image on the graphics
	 */
	public void paint()
	{

		if (getGraphics() != null)
			paint(getGraphics());

	}

	/**
	 * repaints the the component releasing the offscreen image on the graphics
	 */

	public void repaint()
	{
		super.repaint();
	}

	/**
	 * repaints the the component releasing the offscreen image on the graphics
	 */
	public void repaint(Rectangle r)
	{
		super.repaint();
	}

	/**
	 * Update method for the 2D Charts handles the repaint of the screen
	 * releasing the offscreen image on the graphics
	 */
	public void update(Graphics g)
	{

		if (g == null || chart == null)
			return;

		int oldwidth = width;
		int oldheight = height;

		width = getSize().width;
		height = getSize().height;

		if (showScrollPane)
		{ // set scrollbar visible when needed
			pane.doLayout();
			g = pane.getClippedGraphics(g);
		}

		if (width <= 0 || height <= 0)
			return;

		try
		{

			// The buffer is rebuilt on the first paint, on a resize, or after setrepaint.
			// Otherwise the existing image is drawn over again.
			if ((offScreenImage == null) || (oldwidth != width)
					|| (oldheight != height) || repaintflag)
			{
				flushImage();
				offScreenImage = createImage(width, height);
				backbuffer = offScreenImage.getGraphics();
			}
			repaintflag = false;

			chart.draw(backbuffer, this, width, height);
			g.drawImage(offScreenImage, 0, 0, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// the size may have been changed meanwhile
		width = getSize().width;
		height = getSize().height;

		if (applet instanceof Viewer)
		{
			((Viewer) applet).startThread();
		}

	}

	/**
	 * Repaints the canvas and sets repaintflag to true
	 * 
	 * @param chart
	 *            requires instance of Chart, the chart which has to be redrawn
	 */
	public void setrepaint(Chart chart)
	{
		this.chart = chart;
		repaintflag = true;
		setSize(chart.getSize());

	}

	/**
	 * sets offScreen Image to 0 so that the image is recalculated on update
	 */
	public void redoOffScreenImage()
	{
		offScreenImage = null;
	}

	/**
	 * Paint method for the 2D Charts handles the repaint of the screen
	 */
	public void paint(Graphics g)
	{

		if (animation && backbuffer != null)
		{ // animation in progress,don't
			return;
		}

		// The key listener is registered lazily, on the first paint.
		if (firstTime)
		{
			addKeyListener(this);
			firstTime = false;
		}

		update(g);

		panel3d.repaintRulerPanels(getScrollCoord());

	}

	/**
	 * Paint method for the 3D Charts handles the repaint threads paint
	 */
	public synchronized void threadPaint(Graphics g)
	{

		backbuffer.setColor(getBackground());
		backbuffer.fillRect(0, 0, width, height);
		chart.draw(backbuffer);

		if (showScrollPane)
			g = pane.getClippedGraphics(g);

		g.drawImage(offScreenImage, 0, 0, this);

	}

	/**
	 * Method to start the 3D space animation Creates a thread for the animation
	 */
	public synchronized void start()
	{

		if (showScrollPane)
			pane.setScrollingEnabled(false);

		please_stop = false;

		if (animator == null)
			animator = new Thread(this);

		animator.setPriority(Thread.MIN_PRIORITY);
		animator.start();

	}

	/** Method to stop the 3D space animation */
	public synchronized void stop()
	{

		if (showScrollPane)
			pane.setScrollingEnabled(true);

		if (animator != null)
		{
			please_stop = true;
			animator.interrupt();
			animator = null;
		}

	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Do the zooming. While zoom, Alt+Z and dragging the chart
	 */
	public void do_Zoom()
	{

		int categoryType = chart.getCategoryType();
		ZoomFrame zFrame = null;

		if (chart.showTable())
			GraphicsTable.recoverTableSize(chart);

		zFrame = new ZoomFrame(panel3d, categoryType);

		if (panel3d.zoomHistVector.size() == 0)
		{

			if (chart.isTimeChart())
			{
				// for trellis chart which having child node, the more
				// zoomFrame.zoomOrgChart() is called, so need set it to
				// true so that do reset range should work.
				origChartProcessed = true;
			}
			else
			{
				origChartProcessed = false;
			}

		}

		panel3d.zoomHistVector
				.addElement(new ZoomHistory(zFrame.zoomOpts
						.getRangeValue(0), zFrame.zoomOpts.getRangeValue(1),
						zFrame.zoomOpts.getScaleValue(), zFrame.zoomOpts
								.getScaleUnit(), zFrame.zoomOpts
								.isLinearScale()));

		
		zFrame.setVisible(true);
	}

	/**
	 * Handles the keyboard shortcuts (zoom, export, refresh, query, zoom reset)
	 */
	public void keyPressed(KeyEvent e)
	{

		int categoryType = chart.getCategoryType();
		int key = e.getKeyCode();
		String s;
		ZoomFrame zFrame = null;

		if ((handleZEvents) && e.isAltDown() && key == KeyEvent.VK_Z
				&& (categoryType == Types.DATE
						|| categoryType == Types.TIME || categoryType == Types.TIMESTAMP)
				&& chart.isTimeChart() && !isDrillDownDefined)
		{

			do_Zoom();
		}

		if (e.isControlDown() && printing
				&& (key == KeyEvent.VK_P || key == KeyEvent.VK_J || key == KeyEvent.VK_G)
				&& applet != null)
		{

			try
			{

				// The export name is the chart file name, or the page name without folder and
				// extension, placed beside the document base. PNG opens an HTML page, the other
				// types open the image itself.
				s = (panel3d.filename != null) ? panel3d.filename : applet
						.getDocumentBase()
						+ "";
				s = s.replace('\\', '/');
				int idx = s.lastIndexOf('/');
				if (idx >= 0)
				{
					s = s.substring(idx + 1);
				}

				idx = s.lastIndexOf('.');
				if (idx >= 0)
				{
					s = s.substring(0, idx);
				}

				String base = applet.getDocumentBase() + "";
				idx = base.lastIndexOf('/');
				if (idx >= 0)
				{
					base = base.substring(0, idx);
				}

				base += ("/" + s);

				appletcontext.showStatus("Exporting... Please wait...");

				int exportType = 5; // gif
				String extension = ".gif";

				if (key == KeyEvent.VK_P)
				{
					exportType = 4; // png
					extension = "_PNG.html";
				}
				else if (key == KeyEvent.VK_J)
				{
					exportType = 3; // jpeg
					extension = ".jpg";
				}

				IOUtil2.exportToServer(exportType, offScreenImage, base, true,
						99);

				appletcontext.showDocument(new URL(base + extension), "chart");
			}
			catch (Exception ex)
			{
				System.out.println(ex);
			}
			finally
			{
				appletcontext.showStatus("");
			}
		}
		else if (e.isControlDown() && key == KeyEvent.VK_R && refreshData)
		{

			do_Refresh();
		}
		else if (e.isControlDown() && key == KeyEvent.VK_E
				&& chart.getQueryFileInfo() != null)
		{

			do_Query();
		}// Resume action when click Home key.
		else if (key == KeyEvent.VK_HOME && chart.checkZoomStatus())
		{

			if (chart.isXZoomed)
				chart.setXZoom(0f, 1f, false);
			if (chart.isYZoomed)
				chart.setYZoom(0f, 1f, false);

			// flush the old images and regenerate them when update() is
			// called so the image shown does not flicker.
			flushImage();
			flushImage2();// make the zoom image is clean, since it will do new
							// zoom.
			update(getGraphics());

			redoOffScreenImage();
			initBackImage(true);

			repaint();
			

		}

	}

	/**
	 * Refresh the data.
	 */
	void do_Refresh()
	{
		if (appletcontext != null)
			appletcontext.showStatus("Refresh Data...");

		try
		{

			panel3d.do_Reload();
			repaint();
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}
		finally
		{
			if (appletcontext != null)
				appletcontext.showStatus("");
		}

	}

	void do_Query()
	{

		java.util.Vector parameter = null;

		try
		{

			if (chart.queryFilename != null)
			{
				parameter = QueryFileInfo.getParameter(chart.dbInfo.getQuery(),
						chart.queryFilename, true);
			}
			else
			{
				parameter = QueryFileInfo.getParameter(chart
						.getQueryFileInfo(), true, false, true, false, true);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}

		if (parameter != null)
		{

			chart.getQueryFileInfo().setParameter(parameter);
			chart.usedColumns = null;

			chart = ReloadChart.reloadData(chart, true);
			panel3d.setChart(chart);
			if (chart.showTable())
				GraphicsTable.recoverTableSize(chart);
			repaint();
		}

	}

	/**
	 * Method which handles the repaint of the 3D space.
	 */
	public void run()
	{

		if (chart == null || chart.is2DimChart())
			return;

		// wait until the backbuffer is available
		if (!please_stop)
		{
			if (animation && backbuffer == null)
			{
				// The wait stops only once update has created the backbuffer. This loop does not
				// check please_stop.
				while (backbuffer == null)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		Space s = (Space) chart.getSpace();
		if (s == null)
			return;
		float scale = s.spaceScale;
		// Spherical angles are taken from the current view vector, so the orbit begins at the
		// present camera position and keeps the same elevation and distance.
		double alpha = Math.atan2(-s.viewVec.k, -s.viewVec.i);
		double beta = Math.asin(-s.viewVec.j);
		double gamma = 2.0 * Math.PI;
		double rhop = Math.cos(beta) * scale;
		double rhoz = Math.sin(beta) * scale;

		// Each loop iteration moves the camera around the look-to point and repaints
		// synchronously. Any paint failure ends the thread.
		while (!please_stop && animation)
		{

			chart.setlookfrom_x((float) (rhop * Math.cos(alpha) + chart
					.getlookto_x()));
			chart.setlookfrom_y((float) (rhoz + chart.getlookto_y()));
			chart.setlookfrom_z((float) (rhop * Math.sin(alpha) + chart
					.getlookto_z()));
			s.lookat(chart.getlookfrom_x(), chart.getlookfrom_y(), chart
					.getlookfrom_z(), chart.getlookto_x(), chart.getlookto_y(),
					chart.getlookto_z());

			try
			{
				threadPaint(getGraphics());
			}
			catch (Exception ex)
			{
				return;
			}
			// The angle is wrapped at 2*pi so it does not grow without bound while the animation
			// runs.
			alpha += chart.getAnimateSpeed();
			if (alpha > gamma)
			{
				alpha -= gamma;
			}
		}

	}

	/**
	 * sets the cursor according to the position of the mouse over the table
	 */
	public void mouseMoved(MouseEvent e)
	{

		int x = e.getX(), y = e.getY();

		if (chart == null)
			return;

		if (chart.showTable() && !chart.gt.clear)
		{
			if (chart.showLegend2() && chart.gt.atAxisTab(x, y) >= 0)
			{

				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else if (chart.gt.tabPanel && (chart.gt.atSeriesTab(x, y) >= 0))
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else if (!(chart.gt.atCBorder(x, y) >= 0)
					&& !(chart.gt.atTBorder(x, y) >= 0))
			{

				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			else
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			}
		}
	}

	/**
	 * remembers whether the click was a popup trigger
	 */
	public void mouseClicked(MouseEvent e)
	{

		if (!isPopupTrigger)
			isPopupTrigger = e.isPopupTrigger();
	}

	/**
	 * removes the listeners of this view panel
	 */
	protected void finalize() throws Throwable
	{
		removeViewPanelListener();
	}

	/**
	 * Displays the hint box of respective object
	 * 
	 * @param x,
	 *            y The x ,y coordinates requires for finding appropriate object
	 *            for which hint has to be displayed
	 */
	public void showDataBox(int x, int y)
	{

		CGraphics cg;

		if (animation)
			return;

		if (chart == null)
		{
			removeViewPanelListener();
			return;
		}

		Graphics g = getGraphics();
		if (showScrollPane)
		{
			g = pane.getClippedGraphics(g);
		}
		cg = new CGraphics(g, this, height, width, chart);

		Object selectobj = chart.select(cg, x, y);

		if ((selectobj instanceof MultiDimData)
				|| (selectobj instanceof CString)
				|| (selectobj instanceof Ticker))
		{
			if ((popupMenu == null) || !popupMenu.isVisible())
			{
				initBackImage(true);
				if (selectobj instanceof MultiDimData)
				{
					dataPointSelected = true;
					eventArg = chart.pickdata;
					if (chart.getShowDataState())
					{
						displayHint(chart.pickdata, dataBgColor,
								dataBorderColor, dataFontColor, dataFont, x
										+ hintX, y + hintY);
					}
				}
				else if ((selectobj instanceof CString)
						&& (chart.getShowDataState()))
				{
					String str = ((CString) selectobj).getRunTimeValue(cg);
					displayHint(str, dataBgColor, dataBorderColor, dataFontColor,
							dataFont, x + hintX, y + hintY);
				}
				g.drawImage(offScreenImage2, 0, 0, this);
				
			}

		}

	}

	/**
	 * Removes the Databox on OnMousedragged event
	 * 
	 * @params x,y is the x and y coordinates of the mouse pointer
	 */
	public void removeDataBox(int x, int y)
	{

		CGraphics cg;

		if (animation)
			return;

		if (chart == null)
		{
			removeViewPanelListener();
			return;
		}

		Graphics g = getGraphics();
		if (showScrollPane)
		{
			g = pane.getClippedGraphics(g);
		}
		cg = new CGraphics(g, this, height, width, chart);

		Object selectobj = chart.select(cg, x, y);

		if (!(selectobj instanceof MultiDimData) && dataPointSelected)
		{
			repaint();
			dataPointSelected = false;
		}
	}

	/**
	 * Returns a PickData Object (which contains all the data information for
	 * that particular point) of the required data object
	 * 
	 * @params x,y is the x and y coordinates of the mouse pointer
	 */
	public PickData getPickData(int x, int y)
	{
		CGraphics cg;

		Graphics g = getGraphics();
		if (showScrollPane)
		{
			g = pane.getClippedGraphics(g);
		}
		cg = new CGraphics(g, this, height, width, chart);

		Object selectobj = chart.select(cg, x, y);

		if (selectobj instanceof MultiDimData && chart.pickdata != null)
		{
			PickData tmp = new PickData(chart.pickdata);
			chart.pickdata.clear();
			return tmp;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Handles mouse presses: starts drag, resize and zoom operations, follows
	 * hyperlinks, prepares drill down and popup menu, and shows hints.
	 */
	public void mousePressed(MouseEvent e)
	{

		CGraphics g;
		Object selectobj;
		HyperLink lnk;
		Vector svec;
		String link;
		String hyperHint;
		FaceData faceData;

		// ignore the left button bit so only the modifier keys are compared
		int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;

		if (animation)
		{ // repaint the canvas
			if (mouseMask == 0 && e.getClickCount() >= 2)
			{
				toggle3DControlPanel();
			}

			return;
		}

		Graphics graphics = getGraphics();
		if (showScrollPane)
		{
			graphics = pane.getClippedGraphics(graphics);
		}

		int x = e.getX();
		int y = e.getY();

		previousX = firstX = x;
		previousY = firstY = y;

		isPopupTrigger = false;
		isPopupMenuOp = false;
		isNextDrillOp = false;
		isNextFieldDrillOp = false;
		isPrevDrillOp = false;

		g = new CGraphics(graphics, this, height, width, chart);

		if (chart.showTable())
		{

			int axisTab = chart.gt.atAxisTab(x, y);
			if (chart.showLegend2() && axisTab >= 0)
			{
				if (axisTab == 0)
					chart.gt.setData(chart, chart.mData);
				else
					chart.gt.setData(chart, chart.mData2);

				chart.gt.select_axis = axisTab;
				chart.gt.cBorder = null;
				chart.gt.paint();
				paint();
			}

			int seriesTab = chart.gt.atSeriesTab(x, y);
			if (chart.gt.tabPanel && (seriesTab >= 0))
			{
				chart.gt.select_tab = seriesTab;
				chart.gt.paint();
				paint();
			}

			cell = chart.gt.atCBorder(x, y);
			if (cell >= 0)
			{
				changeTableSize = true;
			}
			if (chart.gt.atHead(x, y))
			{
				this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				changeTablePosition = true;

			}
			tabNum = chart.gt.atTBorder(x, y);
			if (tabNum >= 0)
			{
				changeTabSize = true;
				chart.gt.dragged = true;
			}

		}

	
		dragtarget = null;

		// mouseModifier == 1: right mouse clicked
		mouseModifier = IOUtil.isRightMouseClicked(e) ? 1 : 0;

		// When a zoom option is set, a press drags whatever the mask and the dragChart setting.
		isDragOp = (chart.getZoomOption() != -1 || dragChart)
				&& (mouseMask == dragMask || chart.getZoomOption() != -1)
				&& e.getClickCount() == dragClickCount;

		if (isDragOp)
		{

			if (chart.legend.select(g, x, y) != null)
			{ // dragging the legend
				old_XProp = chart.getLegendXOffset();
				old_YProp = chart.getLegendYOffset();
				dragtarget = chart.legend;

				// The legend is hidden only while the snapshot is made, so the drag frame draws it
				// over a background without it.
				chart.setLegendState(false);
				initBackImage(false);
				chart.setLegendState(true);
			}
			else if (chart.showLegend2() && chart.legend2.select(g, x, y) != null)
			{ // dragging the second legend if
				// available
				old_XProp = chart.getLegendXOffset2();
				old_YProp = chart.getLegendYOffset2();
				dragtarget = chart.legend2;

				chart.setLegendState2(false);
				initBackImage(false);
				chart.setLegendState2(true);
			}

			if (chart.showTable())
			{
				int dy = chart.gt.y;
				if (chart.gt.tabPanel)
				{
					dy += chart.gt.tab_height;
				}
				// The area of the table header tab row is left out, so clicks on tabs do not start
				// a table drag.
				if (x > chart.gt.x && x < chart.gt.x + chart.gt.totalLength
						&& y > dy && y < dy + chart.gt.getHeight()
								- chart.gt.tInterval)
				{
					dragtarget = chart.gt;
					initBackImage(false);
				}
			}

			// dragging the chart
			if (dragtarget == null && chart.inside(x, y))
			{
				old_XProp = chart.getChart_XProp();
				old_YProp = chart.getChart_YProp();
				dragtarget = chart;
				initBackImage(false);
			}

			// dragging the horizontal zoom scrollbar (zoom option x or xy).
			if ((dragtarget == null)
					&& (chart.getZoomOption() == 0 || chart
							.getZoomOption() == 2))
			{

				// This is the 9-pixel horizontal zoom bar just below the x axis.
				Rectangle xBar = new Rectangle(chart.chartxorigin,
						chart.winHeight - chart.chartyorigin,
						chart.chartwidth, 9);

				if (xBar.contains(x, y))
				{
					dragtarget = "XSCROLLBAR";
					initBackImage(false);
				}
			}

			// dragging the vertical left zoom scrollbar (zoom option y or xy).
			if ((dragtarget == null)
					&& (chart.getZoomOption() == 1 || (chart
							.getZoomOption() == 2)))
			{
				// This is the 9-pixel vertical zoom bar, 11 pixels left of the y axis.
				Rectangle yBar = new Rectangle(chart.chartxorigin - 11,
						chart.winHeight - chart.chartyorigin - chart.chartheight,
						9, chart.chartheight);
				if (yBar.contains(x, y))
				{
					dragtarget = "YSCROLLBAR";
					initBackImage(false);
				}
			}

		}

		if ((dragtarget == null) && chart.inside(x, y))
		{

			// check if want to resize the chart
			isResizeOp = ((mouseMask == resizeMask)
					&& resizeChart && e.getClickCount() == resizeClickCount);

			isResizeCanvasOp = !isResizeOp
					&& (showScrollPane
							&& mouseMask == resizeCanvasMask
							&& resizeCanvas && e.getClickCount() == resizeCanvasClickCount);

			if (isResizeOp || isResizeCanvasOp)
			{
				old_XProp = chart.getChartWidthProp();
				old_YProp = chart.getChartHeightProp();
				dragtarget = chart;
				initBackImage(false);
			}
		}

		if ((dragtarget != null) && (isDragOp || isResizeOp || isResizeCanvasOp))
		{

			dragResizeInit = true;
			lastx = x;
			lasty = y;
		}

		selectobj = chart.select(g, x, y);

		if (mouseMask == zoomMask && e.getClickCount() == zoomClickCount
				&& handleZEvents)
		{

			if (chart.isTimeChart() && !isDrillDownDefined)
				isZoomOp = true;

			initBackImage(true);

			if (selectobj instanceof MultiDimData)
			{
				eventArg = chart.pickdata;
				startZoom = new PickData((PickData) eventArg);
			}
			else
			{
				startZoom = null;
			}

			fireEvent(this, 0);
			return;
		}

		if ((selectobj instanceof DataLine)
				&& ((popupMenu == null) || !popupMenu.isVisible()))
		{

			initBackImage(true);
			if (mouseMask == 0 && chart.getShowDataState())
			{
				Vector vec = new Vector();
				vec.addElement(chart.targetName);
				DataLine dLine = (DataLine) selectobj;

				if (dLine.getShowHintValue())
				{
					vec.addElement(dLine.getValueHint() + " "
							+ dLine.getLineValue());
				}

				displayHint(vec, dataBgColor, dataBorderColor, dataFontColor,
						dataFont, x + hintX, y + hintY);
			}
			graphics.drawImage(offScreenImage2, 0, 0, this);

			eventArg = chart.targetName;

			fireEvent(this, 0);

			return;
		}

		// To go forward a link click
		if (goForwLink && mouseMask == forwLinkMask)
		{
			if ((selectobj instanceof MultiDimData)
					&& e.getClickCount() == drillDownClickCount
					&& isDrillDownDefined && panel3d.parentChart != null &&
					panel3d.parentChart.isDrillDownDefined())
			{

				drillX = x;
				drillY = y;
				isNextDrillOp = true;
			}
			else if ((selectobj instanceof MultiDimData)
					&& e.getClickCount() == drillDownClickCount
					&& isFieldDrillDownEnabled())
			{

				drillX = x;
				drillY = y;
				isNextFieldDrillOp = true;
			}
			else if (e.getClickCount() == forwLinkClickCount
					&& gotoHyperLink(chart.select(g, x, y), x, y))
			{
				fireEvent(this, 0);
				return;
			}
		}

		// To go back a link, previous drill down or show the popup menu.
		if (goBackLink
				&& mouseMask == backLinkMask
				&& e.getClickCount() == drillDownClickCount)
		{

			drillX = x;
			drillY = y;

			// if any drill is defined and any drill is done
			// shows the previous drill down data
			if (isDrillDownDefined && panel3d.parentChart != null && panel3d.parentChart.getDrillNumber() > 0)
			{
				if (!chart.isPopupMenuEnabled())
				{
					isPrevDrillOp = true;
				}
				else
				{
					if (selectobj instanceof MultiDimData)
					{
						isPrevDrillOp = true;
					}
					else
					{
						// When drill levels exist, a right click on a data point goes back one
						// level. On empty space it opens the popup menu if that is enabled.
						if (!isPopupTrigger)
							isPopupTrigger = e.isPopupTrigger();
						isPopupMenuOp = true;
					}
				}
			}
			else if (selectobj instanceof MultiDimData)
			{

				// A right click on a data point first tries the link history. If there is none and
				// the point has a hyperlink, nothing is done, so the link is not hidden by the
				// menu.
				if (e.getClickCount() == backLinkClickCount && goBackHyperLink())
				{
					fireEvent(this, 0);
					return;
				}
				else if (isHyperLinkExisted(chart.select(g, x, y)))
				{
					// hyper link existed, do nothing for the
					// right mouse click.
				}
				else if (chart.isPopupMenuEnabled())
				{
					if (!isPopupTrigger)
						isPopupTrigger = e.isPopupTrigger();
					isPopupMenuOp = true;
				}
			}
			else if (chart.isPopupMenuEnabled() )
			{
				if (!isPopupTrigger)
					isPopupTrigger = e.isPopupTrigger();
				isPopupMenuOp = true;
			}
			else if (e.getClickCount() == backLinkClickCount && goBackHyperLink())
			{
				fireEvent(this, 0);
				return;
			}
		}

		if (((selectobj instanceof MultiDimData)
				|| (selectobj instanceof FaceData))
				&& ((popupMenu == null) || !popupMenu.isVisible()))
		{
			initBackImage(true);
			if (mouseMask == 0)
			{
				if (!(selectobj instanceof MultiDimData))
				{

					fireEvent(this, 0);
					return;
				}

				dataPointSelected = true;
				eventArg = chart.pickdata;
				if (chart.getShowDataState())
				{
					displayHint(chart.pickdata, dataBgColor,
							dataBorderColor, dataFontColor, dataFont, x
									+ hintX, y + hintY);
				}
			}

			else if(mouseMask == IOUtil.getRightMouseClickMask())
			{
				link = null;
				hyperHint = null;
				if (selectobj instanceof MultiDimData)
				{
					lnk = getLink();
					if (lnk == null)
					{
						fireEvent(this, 0);
						return;
					}
					link = lnk.link;
					hyperHint = lnk.getHintValue();
				}

				else
				{
					faceData = (FaceData) selectobj;
					if (faceData == null || faceData.getHyperLink() == null
							|| faceData.getHyperLink().trim().equals(""))
					{
						fireEvent(this, 0);
						return;
					}
					link = faceData.getHyperLink();
					hyperHint = faceData.getHint();
				}
				svec = new Vector();
				if (hyperHint==null || hyperHint.trim().equals(""))
				{
					svec.addElement(link);
				}
				else
				{
					svec.addElement(hyperHint);
				}
				eventArg = selecthyperLink;

				if (showLink)
				{
					displayHint(svec, linkBgColor, linkBorderColor,
							linkFontColor, linkFont, x + linkX, y + linkY);
				}
			}

			graphics.drawImage(offScreenImage2, 0, 0, this);
			fireEvent(this, 0);
		}

		if ((selectobj != null) && !(selectobj instanceof String))
		{
			eventArg = chart.targetName;
			fireEvent(this, 0);

		}

		// zoom undo processing
		if (zoomUndo(e))
			return;

		// Note the mouseMask is set to be e.getModifiers() & ~BUTTON1_MASK, not
		// e.getModifiers.
		if (mouseMask == 0 && e.getClickCount() >= 2)
		{
			toggle3DControlPanel();
		}

	}

	/**
	 * A double click only toggles the navigator on 3D charts.
	 */
	private void toggle3DControlPanel()
	{
		if (btogglepanel && !chart.is2DimChart())
		{
			panel3d.hidepanel = !panel3d.hidepanel;// toggle the switch
			panel3d.toggleNavControl();
		}
	}

	/**
	 * used for drag and resize of 2d chart.
	 */
	public void mouseDragged(MouseEvent e)
	{

		int x = e.getX();
		int y = e.getY();
		
		// Out of bounds check .. we don't want to draw lines if the X & Y
		// are out of bounds of the display area. Otherwise, the
		// markers are drawn in the scrollpane.

		if ((Math.abs(lastx - x) < 5 && Math.abs(lasty - y) < 5) || x <= 5
				|| x >= width - 5 || y <= 5 || y >= height - 5)
			return;

		// changing the table border or position
		if (chart.showTable())
		{

			if (changeTableSize)
			{
				int change = x - lastx;
				chart.gt.cBorder[cell] = Math
						.max(0, chart.gt.cBorder[cell] + change);
				update(getGraphics());
				lastx = x;
				return;
			}

			if (changeTablePosition)
			{
				int changex = chart.gt.ox + x - lastx;
				int changey = chart.gt.oy + y - lasty;
				chart.gt.rect = true;
				chart.gt.ox = changex;
				chart.gt.oy = changey;
				lastx = x;
				lasty = y;

			}

		}

		// moving the cursor
		if (isDragOp)
		{
			if (dragtarget == chart && chart.getZoomOption() == -1)
			{
				chart.setChart_XProp(old_XProp + (float) (x - lastx)
						/ ((float) width));
				chart.setChart_YProp(old_YProp + (float) (y - lasty)
						/ ((float) height));

				// table below the chart
				if (chart.gt.direction == 2)
				{
					chart.gt.x = (int) (chart.winWidth * chart.chart_XProp + chart.aTCX);
					chart.gt.y = (int) (chart.winHeight
							* (chart.chart_YProp + chart.chart_heightProp) + chart.aTCY);
				}
				else
				{
					chart.gt.x = (int) (chart.winWidth
							* (chart.chart_XProp + chart.chart_widthProp) + chart.aTCX);
					chart.gt.y = (int) (chart.winHeight * chart.chart_YProp + chart.aTCY);
				}
			}
			else if (dragtarget == chart.legend)
			{
				chart.setLegendXOffset(old_XProp + (float) (x - lastx) / width);

				if (!chart.isReferenceAtTop())
					chart.setLegendYOffset(old_YProp - (float) (y - lasty)
							/ height);
				else
					chart.setLegendYOffset(old_YProp + (float) (y - lasty)
							/ height);
			}
			else if (dragtarget == chart.legend2)
			{
				chart.setLegendXOffset2(old_XProp + (float) (x - lastx) / width);

				if (!chart.isReferenceAtTop())
					chart.setLegendYOffset2(old_YProp - (float) (y - lasty)
							/ height);
				else
					chart.setLegendYOffset2(old_YProp + (float) (y - lasty)
							/ height);
			}
			else
			{
				dx = x - lastx;
				dy = y - lasty;
			}

			drawFrame();
			// end of dragging elements
			return;

		}

		// Unlike mousePressed, this compares the full modifiers, so the resize only continues
		// while exactly the starting mask is held; releasing or adding a key ends it for the rest
		// of the drag.
		isResizeOp = isResizeOp && e.getModifiers() == resizeMask;
		isResizeCanvasOp = isResizeCanvasOp && !isResizeOp
				&& e.getModifiers() == resizeCanvasMask;

		// re-sizing the cursor
		if (isResizeOp || isResizeCanvasOp)
		{
			if (dragtarget == chart)
			{
				// New width proportion is the old pixel width plus the horizontal drag, over the
				// panel width. Example: 0.5 of 400 is 200, plus 40 is 240, and 240/400 gives 0.6.
				// Values outside the open range 0.1 to 1 are ignored, so the last accepted size is
				// kept.
				float tempWidth = (((chart.chart_widthProp * width) + (x - lastx)) / width);
				if (tempWidth > 0.1 && tempWidth < 1)
					newChartWidth = tempWidth;

				float tempHeight = (((chart.chart_heightProp * height) + (y - lasty)) / height);
				if (tempHeight > 0.1 && tempHeight < 1)
					newChartHeight = tempHeight;
			}
			drawFrame();
		}
		else
		{ // zooming the cursor
			if (isZoomOp)
			{ // check if is zoom operation.
				// The zoom ends as soon as the held modifiers stop matching zoomMask; the rubber
				// band is then erased by a repaint instead of being drawn.
				isZoomOp = isZoomOp
						&& (e.getModifiers() & ~InputEvent.BUTTON1_MASK) == zoomMask;
				if (isZoomOp)
				{ // Still zoom operation.
					previousX = x;
					previousY = y;
					drawRubberBandLine();

					return;
				}
				else
					repaint();
			}
		}
	}

	/**
	 * method to find where the mouse is relased after moving or resizing the
	 * chart 2 objects should be set to null after this function
	 */
	public void mouseReleased(MouseEvent e)
	{

		int x = e.getX();
		int y = e.getY();

		if (chart.showTable())
		{
			if (changeTablePosition)
			{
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

		if (isNextDrillOp && x == this.drillX && y == this.drillY)
		{
			isNextDrillOp = false;
			nextDrillDown();
			return;
		}
		if (isNextFieldDrillOp && x == this.drillX && y == this.drillY)
		{
			isNextFieldDrillOp = false;
			nextFieldDrillDown();
			return;
		}
		if (isPrevDrillOp && x == this.drillX && y == this.drillY)
		{
			isPrevDrillOp = false;
			previousDrillDown();
			return;
		}

		if (isPopupMenuOp && x == this.drillX && y == this.drillY)
		{
			isPopupMenuOp = false;

			// Some platforms report the popup trigger only on press, others only on release, so
			// the value is kept from both.
			if (!isPopupTrigger)
				isPopupTrigger = e.isPopupTrigger();

			// show the popup menu
			if (isPopupTrigger)
			{

				removeDataBox(x, y);

				popupMenu = new CPopupMenu(panel3d);

				if (popupMenu.getItemCount() > 0)
				{

					add(popupMenu);
					// show it
					popupMenu.show(this, x, y);
				}
				return;
			}
		}

		if (dragResizeInit)
		{

			dragResizeInit = false;

			if (isResizeOp)
			{

				isResizeOp = false;

				// A zero means no size was accepted during this drag, so the chart proportions are
				// left alone.
				if (newChartWidth != 0 && newChartHeight != 0)
				{
					chart.reCalculateAnnotationTextPosition(
							chart.chart_widthProp, newChartWidth,
							chart.chart_heightProp, newChartHeight);
					chart.chart_widthProp = newChartWidth;
					chart.chart_heightProp = newChartHeight;
					redoOffScreenImage();
				}

			}
			else if (isResizeCanvasOp)
			{

				isResizeCanvasOp = false;

				if (showScrollPane)
				{
					setSize(width + (x - lastx), height + (y - lasty));
					redoOffScreenImage();// regenerate the offscreen image
				}

			}
			else if (isDragOp && dragtarget != null)
			{

				isDragOp = false;

				if (dragtarget == chart)
				{

					// zoom option 0: x, 1: y, 2: x and y
					if (chart.getZoomOption() == 0)
					{
						processZoomX(x, !e.isControlDown()); // Control key
																// back to
																// original
					}
					else if (chart.getZoomOption() == 1)
					{
						processZoomY(y, !e.isControlDown());
					}
					else if (chart.getZoomOption() == 2)
					{
						processZoomY(y, !e.isControlDown());
						processZoomX(x, !e.isControlDown());
					}

				}
				// add scrollbar zoom responses.
				else if (dragtarget.toString().equals("XSCROLLBAR"))
				{
					// The scrollbar thumb moved dx pixels. Dividing by the plot width gives the
					// fraction of the visible range, and dividing by xratio turns that into data
					// space. The ratio argument is always 1 here.
					chart.setXZoom((float) dx / chart.chartwidth / chart.xratio, 1, true);
				}
				else if (dragtarget.toString().equals("YSCROLLBAR"))
				{
					// The sign is flipped because dragging down moves the y range toward lower
					// values.
					chart.setYZoom(-(float) dy / chart.chartheight / chart.yratio, 1, true);
				}

				update(getGraphics());
				redoOffScreenImage();
			}

			repaint();

			dragtarget = null;
			return;
		}

		ZoomFrame zFrame = null;
		java.sql.Timestamp ts1 = null, ts2 = null;
		int categoryType = chart.getCategoryType();

		if (isZoomOp
				&& (categoryType == Types.DATE
						|| categoryType == Types.TIME || categoryType == Types.TIMESTAMP))
		{

			Graphics g = getGraphics();

			if (showScrollPane)
				g = pane.getClippedGraphics(g);

			lastX = x;
			lastY = y;

			CGraphics cgraphics = new CGraphics(g, this, height, width, chart);
			Object selectobj = chart.select(cgraphics, x, y);

			if (selectobj instanceof MultiDimData)
			{
				endZoom = new PickData(chart.pickdata);
			}
			else
			{
				endZoom = null;
			}

			if (startZoom != null)
			{
				ts1 = getZoomBound(startZoom);
			}
			else
			{
				ts1 = getClosestBound(0);
			}

			if (endZoom != null)
			{
				ts2 = getZoomBound(endZoom);
			}
			else
			{
				ts2 = getClosestBound(1);
			}

			// Zoom is applied only when both bounds resolve and the start is not after the end. If
			// a bound cannot be found, the release does nothing.
			if (ts1 != null && ts2 != null && !ts1.after(ts2))
			{

				zFrame = new ZoomFrame(panel3d, chart.getCategoryType());

				if (panel3d.zoomHistVector.size() == 0)
				{

					if (chart.isTimeChart())
					{
						// for trellis chart which having child node, the more
						// zoomFrame.zoomOrgChart() is called, so need set it to
						// true so that do reset range should work.
						origChartProcessed = true;
					}
					else
					{
						origChartProcessed = false;
					}
				}

				panel3d.zoomHistVector
						.addElement(new ZoomHistory(
								zFrame.zoomOpts.getRangeValue(0),
								zFrame.zoomOpts.getRangeValue(1),
								zFrame.zoomOpts.getScaleValue(),
								zFrame.zoomOpts.getScaleUnit(),
								zFrame.zoomOpts.isLinearScale()));

				// The range is stored low to high. The equal case goes to the else branch, which
				// gives the same result.
				if (ts1.before(ts2))
				{

					zFrame.zoomOpts.setRangeValue(0, ts1);
					zFrame.zoomOpts.setRangeValue(1, ts2);

					zFrame.zoomOpts.setScaleUnit(DateTime.getAutoScaleUnit(ts1,
							ts2));
				}
				else
				{
					zFrame.zoomOpts.setRangeValue(0, ts2);
					zFrame.zoomOpts.setRangeValue(1, ts1);

					zFrame.zoomOpts.setScaleUnit(DateTime.getAutoScaleUnit(ts2,
							ts1));
				}

				zFrame.zoomOpts.disableLowerBound.setState(false);
				zFrame.zoomOpts.disableUpperBound.setState(false);
				zFrame.performZoom(true);
			}
		}
		// Handle Zoom END

		// if isZoonOp is true, repaint
		if (isZoomOp)
		{
			isZoomOp = false;
			repaint();
			return;
		}

		if (dataPointSelected)
		{
			repaint();
			dataPointSelected = false;
		}
	}

	// converts the category of the picked data point to a timestamp
	Timestamp getZoomBound(PickData pdObject)
	{

		int categoryType = chart.getCategoryType();
		Timestamp tsValue = null;

		switch (categoryType)
		{
		case Types.DATE:
			tsValue = new java.sql.Timestamp((Date
					.valueOf(pdObject.category)).getTime());
			break;
		case Types.TIME:
			tsValue = new java.sql.Timestamp((Time
					.valueOf(pdObject.category)).getTime());
			break;
		case Types.TIMESTAMP:
			tsValue = java.sql.Timestamp.valueOf(pdObject.category);
			break;
		}
		return tsValue;
	}

	// get the from/to point is the mouse bound. this is when user drag from
	// outside of the chart area.
	Timestamp getClosestBound(int highBound)
	{

		Timestamp tsValue = null;
		java.util.Date lValue = null;
		int categoryType = chart.getCategoryType();

		// lastX was set just before in mouseReleased. The low bound is the least upper tick at the
		// press x, and the high bound is the greatest lower tick at the release x.
		int smallX = firstX, bigX = lastX;

		if (highBound == 1)
		{
			lValue = (java.util.Date) chart.a_x.ticker.getGLBound(bigX);
		}
		else
		{
			lValue = (java.util.Date) chart.a_x.ticker.getLUBound(smallX);
		}

		if (lValue == null)
			return null;

		// The bound is parsed back from its toString form. This needs the ticker value to print in
		// the matching JDBC escape format, or valueOf throws.
		String lString = lValue.toString();
		switch (categoryType)
		{
		case Types.DATE:

			tsValue = new java.sql.Timestamp((Date
					.valueOf(lString)).getTime());

			break;
		case Types.TIME:

			tsValue = new java.sql.Timestamp((Time
					.valueOf(lString)).getTime());
			break;
		case Types.TIMESTAMP:

			tsValue = java.sql.Timestamp.valueOf(lString);
			break;
		}

		return tsValue;
	}

	int oldZoom = 20;

	void setZoom(int value)
	{

		// Every step of the zoom value changes the width by 4 pixels. The height changes in
		// proportion to keep the aspect ratio; integer division truncates. Example: 400x300 going
		// from zoom 20 to 25 gives 420x315.
		int delta = 4 * (value - oldZoom);
		setSize(width + delta, height + delta * height / width);
		oldZoom = value;

	}

	/**
	 * returns the argument of the last fired event.
	 */
	public final Object getValue()
	{

		return eventArg;
	}

	/**
	 * gets the modifier
	 */
	public final int getModifier()
	{

		return mouseModifier;
	}

	/**
	 * creates an off-screen image for the view prepares to draw the chart on
	 * backbuffer2
	 */
	void initBackImage(boolean copy)
	{

		// The second buffer holds a clean snapshot that hints and drag frames are drawn over. It
		// is rebuilt only when the size changes.
		if ((offScreenImage2 == null)
				|| (offScreenImage2.getHeight(null) != height)
				|| (offScreenImage2.getWidth(null) != width))
		{

			flushImage2();
			offScreenImage2 = createImage(width, height);
			backbuffer2 = offScreenImage2.getGraphics();
		}

		// copy reuses the finished screen image. Otherwise the chart is redrawn, which shows it
		// without whichever legend the caller has just turned off.
		if (copy && offScreenImage != null)
		{
			backbuffer2.drawImage(offScreenImage, 0, 0, this);
		}
		else
		{
			chart.draw(backbuffer2 );
		}

	}

	/**
	 * draws the rubber band lines marking the zoom range while the mouse is
	 * dragged
	 */
	void drawRubberBandLine()
	{

		// chart types without rubber band zoom
		if (chart.isCircularChart() || chart.chartType == 8
				|| chart.chartType == 1 || chart.chartType == 5
				|| chart.chartType == 2 || chart.chartType == 17
				|| chart.chartType == 16 || chart.chartType == 19)
		{
			isZoomOp = false;
			return;
		}

		backbuffer.drawImage(offScreenImage2, 0, 0, this);
		if (chart.border.areaColor.equals(chart.desktopArea.areaColor))
		{
			Color c = chart.desktopArea.areaColor;
			// When the border matches the desktop color, the inverted color is used so the frame
			// stays visible.
			backbuffer.setColor(new Color(255 - c.getRed(),
					255 - c.getGreen(), 255 - c.getBlue()));
		}
		else
		{
			backbuffer.setColor(chart.border.areaColor);
		}
		
		backbuffer.drawLine(firstX, 0, firstX, height);
		backbuffer.drawOval(firstX - 5, firstY - 5, 9, 9);
		if (previousX > firstX)
		{
			backbuffer.drawLine(previousX, 0, previousX, height);
			backbuffer.drawOval(previousX - 5, previousY - 5, 9, 9);
		}
		Graphics g = getGraphics();
		if (showScrollPane)
			g = pane.getClippedGraphics(g);

		g.drawImage(offScreenImage, 0, 0, this);

		panel3d.repaintRulerPanels(getScrollCoord());
	}

	void drawFrame()
	{

		int xMin, yMin, cwidth, cheight;

		if (dragtarget == null)
		{
			return;
		}

		if ((dragtarget != chart)
				&& !(dragtarget instanceof String))
		{ // dragging a legend or the table
			CGraphics cg = new CGraphics(backbuffer, this, height, width, chart);
			cg.chart = chart;
			backbuffer.drawImage(offScreenImage2, 0, 0, this);

			if (dragtarget instanceof Legend)
			{
				chart.legend.draw(cg);
				chart.legend2.draw(cg);
			}
			else if (chart.showTable() && dragtarget instanceof GraphicsTable)
			{
				int adx = 0;
				if (!chart.gt.clear && chart.gt.tabPanel)
				{
					adx = chart.gt.tab_height;
				}
				backbuffer.setColor(Color.black);
				backbuffer.drawRect(chart.gt.ox, chart.gt.oy + adx,
						chart.gt.totalLength,
						chart.gt.rrow * chart.gt.heightPerCell);
			}
		}
		else if (dragtarget instanceof String)
		{ // dragging a zoom scrollbar
			if (dragtarget.toString().equals("XSCROLLBAR"))
			{
				xMin = chart.chartxorigin;
				cwidth = chart.chartwidth;
				yMin = chart.winHeight - chart.chartyorigin;
				int newX = xMin + 1
						+ (int) (cwidth * chart.xmin) + dx;
				int newW = (int)(cwidth * chart.xratio);
				// The thumb is clamped so it never leaves the track, whichever way dx pushes it.
				if(newX < xMin+1) newX = xMin+1;
				else if(newX + newW > xMin + cwidth) newX = xMin+cwidth-newW;
				backbuffer.drawImage(offScreenImage2, 0, 0, this);
				backbuffer.setColor(Color.black);
				backbuffer.drawRect(xMin + 1, yMin, cwidth, 9);
				backbuffer.setColor(Color.white);
				backbuffer.fillRect(xMin + 2, yMin + 1, cwidth - 2, 7);
				backbuffer.setColor(Color.black);
				backbuffer.fillRect(newX, yMin + 2, newW, 5);
			}
			else if (dragtarget.toString().equals("YSCROLLBAR"))
			{
				yMin = chart.winHeight - chart.chartyorigin - chart.chartheight;
				cheight = chart.chartheight;
				xMin = chart.chartxorigin;
				int newY = 0;

				// The thumb top is measured from the top, so the top position is 1 - ymin -
				// yratio. It is then clamped to stay inside the bar.
				newY = yMin + 1 + (int) (cheight * (1 - chart.ymin - chart.yratio)) + dy;
				int newH = (int)(cheight * chart.yratio);
				if(newY < yMin) newY = yMin;
				else if(newY + newH > yMin + cheight) newY = yMin + cheight - newH;
				backbuffer.drawImage(offScreenImage2, 0, 0, this);
				backbuffer.setColor(Color.black);
				backbuffer.drawRect(xMin - 11, yMin, 9, cheight);
				backbuffer.setColor(Color.white);
				backbuffer.fillRect(xMin - 10, yMin + 1, 7, cheight - 2);
				backbuffer.setColor(Color.black);
				backbuffer.fillRect(xMin - 9, newY, 5, newH);
			}
		}
		else
		{
			backbuffer.drawImage(offScreenImage2, 0, 0, this);
			if (chart.border.areaColor.equals(chart.desktopArea.areaColor))
			{
				Color c = chart.desktopArea.areaColor;
				backbuffer.setColor(new Color(255 - c.getRed(),
						255 - c.getGreen(), 255 - c.getBlue()));
			}
			else
			{
				backbuffer.setColor(chart.border.areaColor);
			}
			if (chart.is2DChart)
			{

				if (isResizeOp || isResizeCanvasOp)
				{
					int h = (int) (height * newChartHeight);
					int w = (int) (width * newChartWidth);
					backbuffer.drawRect((int) (width * chart.chart_XProp),
							(int) (height * chart.chart_YProp), w, h);

				}
				else
				{
					if (chart.getZoomOption() == -1)
					{
						int h = (int) (height * chart.chart_heightProp);
						int w = (int) (width * chart.chart_widthProp);
						backbuffer.drawRect((int) (width * chart.chart_XProp),
								(int) (height * chart.chart_YProp), w, h);

					}
					else
					{
						backbuffer.drawRect(((dx < 0) ? (lastx + dx) : lastx),
								((dy < 0) ? (lasty + dy) : lasty),
								((dx < 0) ? -dx : dx), ((dy < 0) ? -dy : dy));
					}
				}

			}
			else
			{

				if (isResizeOp || isResizeCanvasOp)
				{

					int oldWidth = chart.xboundmax - chart.xboundmin;
					int oldHeight = chart.yboundmax - chart.yboundmin;
					// The aspect ratio of the 3D bounding box is kept, so whichever side grows
					// relatively more is cut back to match the other.
					float oldRatio = oldWidth / (float) oldHeight;
					int newWidth = chart.xboundmax
							- chart.xboundmin
							+ (int) ((newChartWidth - chart.chart_widthProp) * width);
					int newHeight = chart.yboundmax
							- chart.yboundmin
							+ (int) ((newChartHeight - chart.chart_heightProp) * height);

					float newRatio = newWidth / (float) newHeight;

					// Keep the aspect ratio, so the frame is not distorted
					if (newRatio > oldRatio)
					{
						newWidth = (int) ((oldWidth * newHeight) / (float) oldHeight);
					}
					else if (newRatio < oldRatio)
					{
						newHeight = (int) ((oldHeight * newWidth) / (float) oldWidth);
					}

					backbuffer.drawRect(chart.xboundmin, chart.yboundmin,
							newWidth, newHeight);
				}
				else
				{
					chart.computeBoundingBox();
					backbuffer.drawRect(chart.xboundmin, chart.yboundmin,
							chart.xboundmax - chart.xboundmin, chart.yboundmax
									- chart.yboundmin);
				}
			}
			chart.validatePosition();

		} // end of the dragtarget == chart
		Graphics g = getGraphics();
		if (showScrollPane)
			g = pane.getClippedGraphics(g);
		if (offScreenImage != null)
			g.drawImage(offScreenImage, 0, 0, this);
		g.dispose();
		panel3d.repaintRulerPanels(getScrollCoord());

	}

	private boolean isHyperLinkExisted(Object selectobj)
	{
		if (selectobj instanceof MultiDimData)
		{
			HyperLink lnk = getLink();
			if (lnk == null)
			{
				return false;
			}
		}
		else
		{
			if (!(selectobj instanceof FaceData))
			{
				return false;
			}
			FaceData faceData = (FaceData) selectobj;
			if (faceData == null || faceData.getHyperLink() == null
					|| faceData.getHyperLink().trim().equals(""))
			{
				return false;
			}
		}

		return true;

	}

	boolean gotoHyperLink(Object selectobj)
	{
		return gotoHyperLink(selectobj, -1, -1);
	}

	/**
	 * Using multidim to get the datapoint and field
	 * 
	 */
	boolean gotoHyperLink(Object selectobj, int x, int y)
	{

		if (chart.cgraphics == null)
			return false;

		String currentName;
		HyperLink lnk;
		String link = null;
		String target = null;
		
		
		// If no hit map has been built yet but hyperlinks exist, the chart is drawn first so that
		// the map exists.
		if (chart.cgraphics.maplist==null && chart.getHyperLinkList() != null && chart.getHyperLinkList().size()>0)
		{
			chart.draw(getGraphics());
		}
		
        
		if (selectobj instanceof MultiDimData)
		{

			lnk = getLink();
			if (lnk == null)
			{
				return false;
			}
			link = lnk.link;
			target = lnk.target;

		}
		else if (selectobj instanceof FaceData)
		{

			FaceData faceData = (FaceData) selectobj;
			if (faceData == null || faceData.getHyperLink() == null
					|| faceData.getHyperLink().trim().equals(""))
			{
				return false;
			}
			link = faceData.getHyperLink().trim();
			target = faceData.getTarget();

		}
		else
		{
			if (!chart.cgraphics.imagemap)
				return false;	
			
			String[] lnkInfo = chart.cgraphics.findLinkContaining(x, y);
			if (lnkInfo == null)
				return false;
			
			link = lnkInfo[0].trim();
			target = lnkInfo[1];
			
		}

		currentName = panel3d.filename;

		if (currentName == null)
		{

			firstChart = chart;
			currentName = NONAME;
		}

		if (panel3d.do_openChart(link, target))
		{

			// The current name is recorded only when the link opened, so that going back returns
			// here. The old zoom history is cleared because it belongs to the previous chart.
			panel3d.linkhistory.addElement(currentName);
			// clear all the zoomhistory, otherwise, when back, the chart does
			// not zoom out to the previous chart
			panel3d.zoomHistVector.removeAllElements();

		}

		// This returns true whenever a link was found, even if it failed to open, so the press is
		// treated as handled.
		return true; // indicate using goto functionality

	}

	/**
	 * opens the previous chart of the link history
	 */
	boolean goBackHyperLink()
	{

		
		Chart tmpCht;
		String previousName;

		if (panel3d.linkhistory.size() > 0)
		{

			if (panel3d.linkhistory.lastElement() instanceof Chart)
			{

				tmpCht = (Chart) panel3d.linkhistory.lastElement();
				panel3d.linkhistory.removeElement(tmpCht);
				panel3d.do_openChart(tmpCht);
			}
			else
			{

				previousName = (String) panel3d.linkhistory.lastElement();
				panel3d.linkhistory.removeElementAt(panel3d.linkhistory.size() - 1);
				// clear all the zoomhistory, otherwise, when back, the chart
				// does not zoom out to the previous chart
				panel3d.zoomHistVector.removeAllElements();

				if (previousName.equals(NONAME))
				{
					panel3d.do_openChart(firstChart);
				}
				else
				{
					panel3d.do_openChart(previousName, "");
				}
			}
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Presently displays only one hyperlink anchor at a time
	 */
	HyperLink getLink()
	{

		String s;

		selecthyperLink = new HyperLink(chart.pickdata)
				.findNewLink(chart.getHyperLinkList());
		if (selecthyperLink == null)
		{
			return null;
		}
		s = selecthyperLink.link.trim();
		if (s.equals(""))
		{
			return null;
		}
		return selecthyperLink;

	}

	/**
	 * requires applet context,if not null displays hint of an object on the
	 * status bar
	 * 
	 * @param s
	 *            The string required to be displayed
	 */
	public void displayHint(String s)
	{

		if (appletcontext != null)
			appletcontext.showStatus(s);
	}

	/**
	 * flushes off-screen image
	 */
	public void flushImage()
	{

		if (offScreenImage != null)
		{
			offScreenImage.flush();
			offScreenImage = null;
		}
	}

	/**
	 * flushes off-screen image2
	 */
	public void flushImage2()
	{

		if (offScreenImage2 != null)
		{
			offScreenImage2.flush();
			offScreenImage2 = null;
		}
	}

	/**
	 * displays hint on the screen
	 * 
	 * @param pd
	 *            the picked data whose hint is displayed with specified font,
	 *            font color, background and border color in a box
	 */
	private void displayHint(PickData pd, Color bgColor, Color borderColor,
			Color fnColor, Font font, int x, int y)
	{
		if (panel3d.getHintBoxInfo() != null && 
				panel3d.getHintBoxInfo().getHint(pd) != null)
		{
			displayHint(
					panel3d.getHintBoxInfo().getHint(pd), 
					bgColor, borderColor, fnColor, dataFont, x, y);
		}
		else
		{
			displayHint(pd.toVec(), bgColor, borderColor, fnColor, dataFont, x, y);
		}
	}

	/**
	 * displays hint on the screen
	 * 
	 * @param str
	 *            Str is a string containing the hint to be displayed with
	 *            specified length, font, font color, background and border color
	 *            is displayed in a box
	 */
	private void displayHint(String str, Color bgColor, Color borderColor,
			Color fnColor, Font font, int x, int y)
	{
		StringTokenizer st = new StringTokenizer(str, "\n\r");
		Vector vec = new Vector();

		while (st.hasMoreTokens())
		{
			vec.addElement(st.nextToken());
		}

		displayHint(vec, bgColor, borderColor, fnColor, dataFont, x, y);

	}
	
	public Dimension getHintBoxOffset()
	{
		return new Dimension(hintX, hintY);
	}

	public void setHintBoxOffset(Dimension dimension)
	{
		hintX = dimension.width;
		hintY = dimension.height;
	}

	public Dimension getHyperLinkOffset()
	{
		return new Dimension(linkX, linkY);
	}

	public void setHyperLinkOffset(Dimension dimension)
	{
		linkX = dimension.width;
		linkY = dimension.height;
	}

	
	/**
	 * displays hint on the screen
	 * 
	 * @param svec
	 *            parameter is a Vector object containing the hint to be
	 *            displayed with specified length, font, font color, background
	 *            and border color is displayed in a box
	 */
	private void displayHint(Vector svec, Color bgColor, 
			Color borderColor, Color fnColor, Font font, int x, int y)
	{
		int i, w, h;
		FontMetrics fm = backbuffer2.getFontMetrics(font);
		int cw = fm.stringWidth("A");
		w = 0;

		for (i = 0; i < svec.size(); i++)
		{
			w = Math.max(w, fm.stringWidth((String) svec.elementAt(i)));
		}

		w += (2 * cw);
		int txtheight = fm.getMaxAscent() + fm.getMaxDescent();
		h = txtheight * svec.size() + 4;

		// The box is moved left or up so that it stays inside the panel. It can still go past the
		// left or top edge when it is bigger than the panel.
		if (x + w > width)
			x = width - w;
		if (y + h > height)
			y = height - h;

		if (borderColor != null)
		{
			backbuffer2.setColor(bgColor);
			backbuffer2.fillRect(x - 2, y, w, h);
			backbuffer2.setColor(borderColor);
			backbuffer2.drawRect(x - 2, y, w, h);
		}
		else
		{
			backbuffer2.setColor(bgColor);
			backbuffer2.fill3DRect(x - 2, y, w, h, true);
		}

		backbuffer2.setColor(fnColor);
		backbuffer2.setFont(font);

		if (chart != null)
			chart.doChartRendering(backbuffer2);

		for (i = 0; i < svec.size(); i++)
			backbuffer2.drawString(svec.elementAt(i).toString(), x + cw, y
					+ (i + 1) * txtheight);

	}

	/**
	 * Method to get current Scroll position.
	 */
	Dimension getScrollCoord()
	{

		Dimension d = new Dimension();

		if (showScrollPane)
		{

			// The scroll fraction times the panel size gives the pixel offset used to line up the
			// rulers.
			double delta = (double) vAdjust.getValue()
					/ (double) (vAdjust.getMaximum() - vAdjust.getMinimum());
			d.height = (int) (delta * (double) getSize().height);
			delta = (double) hAdjust.getValue()
					/ (double) (hAdjust.getMaximum() - hAdjust.getMinimum());
			d.width = (int) (delta * (double) getSize().width);

			return d;
		}

		return d;
	}

	/**
	 * Method to undo zoom.
	 */
	final boolean zoomUndo(MouseEvent e)
	{

		// The full modifiers, including the mouse button bits, must equal undoZoomMask.
		if ((handleZEvents)
				&& undoZoomMask == e.getModifiers()
				&& e.getClickCount() == undoZoomClickCount)
		{
			return zoomUndo();
		}

		return false;

	}

	/** Function performs the actual Undo */

	final boolean zoomUndo()
	{

		ZoomFrame zFrame = null;

		if (panel3d.zoomHistVector.size() == 0)
			return false;

		zFrame = new ZoomFrame(panel3d, chart.getCategoryType());

		// if the user has zoomed to the odlest one of the chart and want zoom
		// out again, should changes its range to the original chart one.
		if ((1 == panel3d.zoomHistVector.size() && !origChartProcessed))
		{
			zFrame.zoomOpts.cancelZoom(true);// set the range to be original
												// chart range and don't perform
												// zoom
		}

		ZoomHistory lastZoom = (ZoomHistory) panel3d.zoomHistVector
				.lastElement();

		zFrame.zoomOpts.setRangeValue(0, lastZoom.ts1);
		zFrame.zoomOpts.setRangeValue(1, lastZoom.ts2);

		zFrame.zoomOpts.setScaleValue(lastZoom.scaleValue);
		zFrame.zoomOpts.setScaleUnit(lastZoom.scaleUnit);
		zFrame.zoomOpts.setLinearScale(lastZoom.linearScale);

		zFrame.performZoom();
		panel3d.zoomHistVector.removeElement(lastZoom);
		return true;

	}

	/**
	 * Goes back to the previous drill down level and opens it in the view
	 * panel
	 */
	public void previousDrillDown()
	{
		String tplName = null;

		if (panel3d.parentChart == null)
			return;

		// Going back to level zero reloads the parent chart and discards the drill history.
		panel3d.parentChart.decrementDrillNumber();

		if(panel3d.parentChart.getDrillNumber()<=0)
		{
			// back at the first level: reload the data of the parent chart
			panel3d.parentChart.usedColumns = null;

			if (panel3d.parentChart.showTable())
				GraphicsTable.recoverTableSize(panel3d.parentChart);

			
			panel3d.parentChart = ReloadChart.reloadData(panel3d.parentChart, true);
			
			panel3d.drillHistory = null;
			chart.valueTable.setDrillHistory(null);// make sure the valueTable
													// will not access this
													// drillHistory object.
			panel3d.do_openChart(panel3d.parentChart);
			
			return;
		}

		if (panel3d.parentChart == null || !panel3d.parentChart.isDrillDownDefined())
		{
			return;
		}

		
		if (panel3d.drillHistory == null)
		{
			return;
		}

		if (panel3d.originalMetaData == null)
		{
			panel3d.originalMetaData = ReloadChart.getMetaDataInfo(panel3d.parentChart);
		}

		int dim, cType;
		int[] map;
		boolean dType;
		// the drill down settings are read one more level back
		panel3d.parentChart.decrementDrillNumber();
		map = panel3d.parentChart.getDrillDownMap();
		dim = panel3d.parentChart.getDrillDownDimension();
		cType = panel3d.parentChart.getDrillDownType();
		dType = panel3d.parentChart.isDrillDown2D();
		panel3d.parentChart.incrementDrillNumber();

		int valCol, subvalCol;
		
		valCol = panel3d.parentChart.getValueMap();
		subvalCol = panel3d.parentChart.getSubValueMap();
		if (panel3d.parentChart.summaryChart)
		{
			// Summary charts keep remapped columns, so the column indexes are turned back into
			// source columns through originalMap.
			valCol = panel3d.parentChart.originalMap[valCol];
			if (subvalCol >= 0)
				subvalCol = panel3d.parentChart.originalMap[subvalCol];
		}

		PreprocInfo tsInfo = panel3d.drillHistory.createPreprocInfo(map, dim,
				valCol, subvalCol, cType, dType, 
				panel3d.parentChart.primaryAggregate, 
				panel3d.parentChart.secondaryAggregate);
		ValueTable valueTableSave = chart.valueTable;

		chart = Chart.createChart(this, cType, dType, null, 
				panel3d.drillHistory.previousDrill(tsInfo),
				null);

		chart.setSubFilesTable(panel3d.parentChart.getSubFilesTable());

		panel3d.drillHistory.setChartType(chart, tsInfo);
		
		if(valueTableSave!=null)
		{
			chart.valueTable = new ValueTable(chart, valueTableSave);
		}
		tplName = createDrillTemplateName();	
		if(null != tplName && doesTemplateFileExist(tplName))
		{
			do_loadTemplate(tplName);
			if(chart.showTable())
				GraphicsTable.recoverTableSize(chart);
		}
		else
		{
			if(chart.showTable())
				GraphicsTable.recoverTableSize(chart);
			panel3d.do_openChart(chart);
		}
	}
	
	//Code to check if analysis drilldown can be performed
	boolean isFieldDrillDownEnabled()
	{
	
		if(chart.currentNode == null)
 			return false;

 		if(chart.currentNode.getChildCount()<=0)	
 			return false;
	
		return true;
	}
	
	void nextFieldDrillDown()
	{
		// Field drill down always follows the first child node. Each mapped column is filled from
		// the picked value, series or category; a column matching none of them is left null.
		DrillDownNode cNode=chart.currentNode.getChildAt(0);
		int mapping[]=cNode.getColumnMapping();
		
		if(mapping==null) System.out.println("MAPPING IS NULL");
		
		Object value[]=new Object[mapping.length];
		for(int i=0;i<mapping.length;i++)
		{

			String param=chart.colData[ mapping[i]].getName();
			
			if(param.equals(chart.pickdata.valueName))
			{
				try
				{						
					value[i]=DataType.createObject(chart.pickdata.value+"", 
							chart.colData[ mapping[i]].getDataType());
				}
				catch(Exception ex)
				{
					System.out.println("VIEWPANEL:  CANNOT GET FIELD DATA!");
					value[i]="";
				}
			}	
			else if(param.equals(chart.pickdata.seriesName))
			{			
				value[i]=chart.pickdata.series;
			}	
			else if(param.equals(chart.pickdata.categoryName))
			{			
				value[i]=chart.pickdata.category;
			}
		}
		
		Object obj=panel3d.do_openChart(cNode.getFileName(), value);
		
		if(obj!=null)
		{
			 panel3d.linkhistory.addElement(obj);
		 	 // clear all the zoomhistory, otherwise 
		 	 // when back, the chart does not zoom out to the previous chart
			 panel3d.zoomHistVector.removeAllElements(); 

 		}
		
	}
	
	
	/**
	 * Obtains current Drill down action and opens file in new view panel
	 */
	public void nextDrillDown()
	{
		if(panel3d.parentChart == null)
			panel3d.parentChart = chart;

		if(panel3d.parentChart == null || !panel3d.parentChart.isDrillDownDefined())
		{
			return;
		}

		if (panel3d.drillHistory == null)
		{
			if (panel3d.originalMetaData == null)
			{
				panel3d.originalMetaData = ReloadChart.getMetaDataInfo(panel3d.parentChart);
			}
			panel3d.drillHistory = new DrillHistory(panel3d.parentChart, panel3d.originalMetaData);
			chart.valueTable.setDrillHistory(panel3d.drillHistory);
		}
		if(panel3d.parentChart.drillDownVector.size()> 0)
			isDrillDownDefined = true;
		else
			isDrillDownDefined = false;

		int dim, cType;
		int[] map;
		boolean dType;
		map = panel3d.parentChart.getDrillDownMap();
		dim = panel3d.parentChart.getDrillDownDimension();
		cType = panel3d.parentChart.getDrillDownType();
		dType = panel3d.parentChart.isDrillDown2D();

		int valCol, subvalCol;
		valCol = panel3d.parentChart.getValueMap();
		subvalCol = panel3d.parentChart.getSubValueMap();
		
		if(panel3d.parentChart.summaryChart) {
			valCol    = panel3d.parentChart.originalMap[valCol];
			if(subvalCol>=0)
				subvalCol = panel3d.parentChart.originalMap[subvalCol];
		} 	
		
		PreprocInfo tsInfo = panel3d.drillHistory.createPreprocInfo(map, dim, 
				valCol, subvalCol, cType, dType, 
				panel3d.parentChart.primaryAggregate,
				panel3d.parentChart.secondaryAggregate);
		ValueTable valueTableSave = chart.valueTable;
		
		Chart tempChart;
		tempChart = Chart.createChart(
			this, 
			cType, 
			dType, 
			null, 
			panel3d.drillHistory.nextDrill(chart.pickdata, tsInfo), 
			null);
		tempChart.setSubFilesTable(panel3d.parentChart.getSubFilesTable());
		
		// When there is not enough data, the drill is undone and the current chart and level stay
		// unchanged.
		if(tempChart.notEnoughData()){
			OurMessageDialog.showWarning(this, true,
     			"Not enough data available to plot");
			panel3d.drillHistory.removeLastDrill();
		}else{
			chart=tempChart;	
			panel3d.drillHistory.setChartType(chart, tsInfo);
			panel3d.parentChart.incrementDrillNumber();
			
			// Passing the Drilled Down Data to the new chart
			if(valueTableSave!=null)
			{
				chart.valueTable = new ValueTable(chart, valueTableSave);
			}

			
			String tplName = createDrillTemplateName();
			if(doesTemplateFileExist(tplName))
			{
				do_loadTemplate(tplName);
				if(chart.showTable())
					GraphicsTable.recoverTableSize(chart);
			}
			else
			{
				
				if(chart.showTable())
					GraphicsTable.recoverTableSize(chart);
				panel3d.do_openChart(chart);
			}
		}
	}

	
	/**
	 * Loads the template file onto the current chart and opens the result.
	 */
	public void do_loadTemplate(String file)
	{
		if (file == null)
			return;
		
		String directory = file;

		if (!directory.endsWith(".tpl"))
			directory += ".tpl";

		Chart newChart;
		ReadDataFile readfile = new ReadDataFile();
		DataInputStream din = null;
		try
		{
			din = readfile.getInputStream(chart, directory);
			newChart = null;
		}
		catch (Exception ex)
		{
			System.out.println(LanguageEncoder.getText("Error") + ex.toString());
			return;
		}
		
		try
		{
			newChart = new LoadChart().loadTemplate(chart, din);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			try
			{
				readfile.close();
			} catch (Exception ex1)
			{
			}
			return;
		}
		catch (Error err)
		{
			try
			{
				readfile.close();
			} catch (Exception ex)
			{
			}
			return;
		}

		try
		{
			readfile.close();
		}
		catch (Exception ex)
		{
		}

		chart = newChart;
		panel3d.do_openChart(chart);
	}
	
	/**
	 * Creates unquie file name for template drill down
	 * 
	 */
	public String createDrillTemplateName()
	{
		if(panel3d.parentChart == null)
			panel3d.parentChart = chart;

		if(panel3d.parentChart.drillDownVector.size()> 0)
			isDrillDownDefined = true;
		else
			isDrillDownDefined = false;
		
		if(panel3d.parentChart.drillDownVector.size()<=0)
			return null;
		
		// The template suffix is the level just entered, starting at 0. Example: drill number 2
		// selects name + "1.tpl". Dynamic drill down always uses a single template.
		int num = panel3d.parentChart.getDrillNumber() - 1;
		if (num < 0) num = 0;

		// A colon is taken to mean a full path or URL, so no template path is put in front.
		int index = panel3d.parentChart.drillTemplateName.indexOf(':');
		String drillTName = null;

	
		if(panel3d.parentChart.isDynamicDrillDown)
		{
			if(index<0) 
				drillTName = panel3d.parentChart.drillTemplatePath + panel3d.parentChart.drillTemplateName;
			else
				drillTName = panel3d.parentChart.drillTemplateName;
			if(!drillTName.endsWith(".tpl"))
				drillTName += ".tpl";
		} 
		else
		{		
			if (index < 0)
				drillTName = panel3d.parentChart.drillTemplatePath
						+ panel3d.parentChart.drillTemplateName + num + ".tpl";
			else
				drillTName = panel3d.parentChart.drillTemplateName + num
						+ ".tpl";
		}
		return drillTName;

	}
	
	/**
	 * 
	 * @param file  checks to see if template file to open exists
	 */
	public boolean doesTemplateFileExist(String file)
	{
		if (file == null)
			return false;

		String directory = file;

		if (!directory.endsWith(".tpl"))
			directory += ".tpl";

		ReadDataFile readfile = new ReadDataFile();
		DataInputStream din = null;
		try
		{
			din = readfile.getInputStream(chart, directory);		
		}
		catch (Exception ex)
		{
			try {readfile.close();} catch (Exception e){}
			return false;
		}
		
		try
		{
			readfile.close();
		}

		catch (Exception ex)
		{
		}	
		return true;

	}

	/**
	 * returns the drag modifier mask.
	 */
	public final int getDragModifier()
	{
		return dragMask;
	}

	/**
	 * returns the drag click count.
	 */
	public final int getDragClickCount()
	{
		return dragClickCount;
	}

	/**
	 * returns the zoom modifier mask.
	 */
	public final int getZoomModifier()
	{
		return zoomMask;
	}

	/**
	 * returns the zoom click count.
	 */
	public final int getZoomClickCount()
	{
		return zoomClickCount;
	}

	/**
	 * returns the resize modifier mask.
	 */
	public final int getResizeModifier()
	{
		return resizeMask;
	}

	/**
	 * returns the resize click count.
	 */
	public final int getResizeClickCount()
	{
		return resizeClickCount;
	}

	/**
	 * returns the resize canvas modifier mask.
	 */
	public final int getResizeCanvasModifier()
	{
		return resizeCanvasMask;
	}

	/**
	 * returns the resize canvas click count.
	 */
	public final int getResizeCanvasClickCount()
	{
		return resizeCanvasClickCount;
	}

	/**
	 * returns the forward link modifier mask.
	 */
	public final int getForwardLinkModifier()
	{
		return forwLinkMask;
	}

	/**
	 * returns the forward link click count.
	 */
	public final int getForwardLinkClickCount()
	{
		return forwLinkClickCount;
	}

	/**
	 * returns the backlink modifier mask.
	 */
	public final int getBackLinkModifier()
	{
		return backLinkMask;
	}

	/**
	 * returns the backlink click count.
	 */
	public final int getBackLinkClickCount()
	{
		return backLinkClickCount;
	}

	/**
	 * returns the undo zoom modifier mask.
	 */
	public final int getUndoZoomModifier()
	{
		return undoZoomMask;
	}

	/**
	 * returns the undo zoom click count.
	 */
	public final int getUndoZoomClickCount()
	{
		return undoZoomClickCount;
	}

	/**
	 * returns true if zoom events are enabled, otherwise, returns false.
	 */
	public final boolean areZoomEventsEnabled()
	{
		return handleZEvents;

	}

	/**
	 * returns true if drag is enabled, otherwise, returns false.
	 */
	public final boolean isDragEnabled()
	{
		return dragChart;
	}

	/**
	 * returns true if resize is enabled, otherwise, returns false.
	 */

	public final boolean isResizeEnabled()
	{
		return resizeChart;
	}

	/** returns true if resize canvas is enabled, otherwise, returns false. */
	public final boolean isResizeCanvasEnabled()
	{
		return resizeCanvas;
	}

	/**
	 * returns true if forward link is enabled, otherwise, returns false.
	 */
	public final boolean isForwardLinkEnabled()
	{
		return goForwLink;
	}

	/**
	 * returns true if backlink is enabled, otherwise, returns false.
	 */
	public final boolean isBackLinkEnabled()
	{
		return goBackLink;
	}

	/**
	 * sets the drag modifier mask.
	 */
	public final void setDragModifier(int m)
	{
		dragMask = m;
	}

	/**
	 * sets the drag click count.
	 */
	public final void setDragClickCount(int c)
	{
		dragClickCount = c;
	}

	/**
	 * sets the zoom modifier mask.
	 */
	public final void setZoomModifier(int m)
	{
		zoomMask = m;
	}

	/**
	 * sets the zoom click count.
	 */
	public final void setZoomClickCount(int c)
	{
		zoomClickCount = c;
	}

	/**
	 * sets the resize modifier mask.
	 */
	public final void setResizeModifier(int m)
	{
		resizeMask = m;
	}

	/**
	 * sets the resize click count.
	 */
	public final void setResizeClickCount(int c)
	{
		resizeClickCount = c;
	}

	/**
	 * sets the resize canvas modifier mask.
	 */
	public final void setResizeCanvasModifier(int m)
	{
		resizeCanvasMask = m;
	}

	/**
	 * sets the resize canvas click count.
	 */
	public final void setResizeCanvasClickCount(int c)
	{
		resizeCanvasClickCount = c;
	}

	/**
	 * sets the forward link modifier mask.
	 */
	public final void setForwardLinkModifier(int m)
	{
		forwLinkMask = m;
	}

	/**
	 * sets the forward link click count.
	 */
	public final void setForwardLinkClickCount(int c)
	{
		forwLinkClickCount = c;
	}

	/**
	 * sets the back link modifier mask.
	 */
	public final void setBackLinkModifier(int m)
	{
		backLinkMask = m;
	}

	/**
	 * sets the back link click count.
	 */
	public final void setBackLinkClickCount(int c)
	{
		backLinkClickCount = c;
	}

	/**
	 * sets the zoom undo modifier mask.
	 */
	public final void setUndoZoomModifier(int m)
	{
		undoZoomMask = m;
	}

	/**
	 * sets the zoom undo click count.
	 */
	public final void setUndoZoomClickCount(int c)
	{
		undoZoomClickCount = c;
	}

	/**
	 * true: enable zoom events. false: disable them.
	 */
	public final void setZoomEventsEnabled(boolean b)
	{
		handleZEvents = b;
	}

	/**
	 * set if drag is enabled.
	 */
	public final void setDragEnabled(boolean b)
	{
		dragChart = b;
	}

	/**
	 * set if resize is enabled.
	 */
	public final void setResizeEnabled(boolean b)
	{
		resizeChart = b;
	}

	/**
	 * set if resize canvas is enabled.
	 */
	public final void setResizeCanvasEnabled(boolean b)
	{
		resizeCanvas = b;
	}

	/**
	 * set if forward link is enabled.
	 */
	public final void setForwardLinkEnabled(boolean b)
	{
		goForwLink = b;
	}

	/**
	 * set if back link is enabled.
	 */
	public final void setBackLinkEnabled(boolean b)
	{
		goBackLink = b;
	}

	/**
	 * ZoomHistory is a class to implement ZoomHistory data structure
	 */
	private class ZoomHistory
	{

		Timestamp ts1 = null;

		Timestamp ts2 = null;

		String scaleValue = null;

		int scaleUnit = 0;

		boolean linearScale = false;

		ZoomHistory(Timestamp lb, Timestamp ub, String sValue, int sUnit,
				boolean lScale)
		{

			// Bounds are stored in order whichever way they were given. Equal bounds go to the
			// else branch.
			if (lb.before(ub))
			{
				ts1 = lb;
				ts2 = ub;
			}
			else
			{
				ts1 = ub;
				ts2 = lb;
			}

			scaleValue = sValue;
			scaleUnit = sUnit;
			linearScale = lScale;

		}

	}

	/**
	 * Process the zoom operation. 
	 * 
	 * isZoomIn distinguishes the direction of the zoom. 
	 */
	void processZoomX(int currX, boolean isZoomIn)
	{
		int minXPix = chart.chartxorigin;
		int deltaXPix = chart.chartwidth; 
		int maxXPix = minXPix + deltaXPix;
		// This can be both ways now
		if (currX < minXPix)
		{ 
			// A press to the left of the plot is clamped to its left edge, and dx becomes the
			// distance the press was outside the plot.
			dx = lastx - minXPix;
			lastx = minXPix;
		}
		else if (currX > maxXPix)
		{
			dx = maxXPix - lastx;
		}

		// For a right-to-left drag, the release x becomes the start and the width is made
		// positive. startX and ratio are fractions of the plot width; for example, with origin 50,
		// width 200, lastx 100 and dx 50, the result is start 0.25 and ratio 0.25.
		if (dx < 0)
		{
			lastx = currX; 
			dx = -dx;
		}
		
		float startX = (float) (lastx - minXPix) / deltaXPix ;
		float ratio = (float) dx / deltaXPix;
		chart.setXZoom(startX, ratio, isZoomIn);
	}

	/**
	 * Zooms the chart vertically over the dragged range.
	 */
	void processZoomY(int currY, boolean isZoomIn)
	{

		int maxYPix = chart.winHeight - chart.chartyorigin;
		int deltaYPix = chart.chartheight;
		int minYPix = maxYPix - deltaYPix;

		if (currY < minYPix)
		{
			dy = minYPix - lasty;
		}
		else if (currY > maxYPix)
		{	
			dy = maxYPix - lasty;
			currY = maxYPix;
		}

		if (dy < 0)
			dy = -dy;
		else
			lasty = currY;
		
		float ratio = (float) dy / deltaYPix;
		float startY = 0;			

		// Pixel y grows downward but zoom fractions grow upward, so the start is measured up from
		// the bottom edge maxYPix.
		startY = (float) (maxYPix - lasty) / deltaYPix;

		chart.setYZoom(startY, ratio, isZoomIn);
	}



}// end of class viewpanel
