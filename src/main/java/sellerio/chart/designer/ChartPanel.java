package sellerio.chart.designer;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import sellerio.chart.Area;
import sellerio.chart.Axis;
import sellerio.chart.CAnnotation;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DataLine;
import sellerio.chart.FaceData;
import sellerio.chart.GraphicsTable;
import sellerio.chart.Grid;
import sellerio.chart.HiLowMap;
import sellerio.chart.Legend;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.util.Position;
import sellerio.chart.Ticker;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.common.swing.CScrollPane;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.ControlRange;
import sellerio.util.HyperLink;
import sellerio.util.PickData;
import sellerio.util.PolyLine;
import sellerio.util.Point_2D;

/**
 * The chart designer's drawing surface. It draws its chart (at the chart's own canvas size) into
 * an off-screen image and shows it in its scroll pane, and lets the user work on the chart with
 * the mouse: a click selects the object under the mouse (selectobj, with its colour as getValue)
 * and tells the listeners (the designer frame); the right button opens the designer's popup menu
 * for the selected object; the legends and the plot area are dragged with the left button;
 * moving over a data point or face with a hyperlink hands the link to the listeners as a hint.
 * setMode(3) places the annotation that the text dialog made at the next click, and do_AddLine
 * collects the points of a new floating line until the right button is pressed. 3D charts
 * rotate while the animation runs. In a dialog (setDialog) the panel is a preview and only draws.
 */
public class ChartPanel extends JPanel implements Runnable, MouseListener, MouseMotionListener {

	private static final Logger LOGGER = Logger.getLogger(ChartPanel.class.getName());

	/** Modes of the mouse: select and drag, add the points of a line, place an annotation. */
	static final int SELECT_MODE = 0, LINE_MODE = 1, ANNOTATION_MODE = 3;

	/**
	 * Whether a chart that fails to draw is reported to the user; the chart options turn it off
	 * while they report the failure themselves.
	 */
	public static boolean printException = true;

	public Chart chart;

	/** The object of the chart that the user selected last, or null. */
	public Object selectobj;

	/** Whether a 3D chart rotates; the animation thread draws while it is set. */
	public boolean animation = false;

	/** Whether the next drawing goes straight to the screen, so that it shows as it is drawn. */
	public boolean progressiveDraw = true;

	/** Whether the chart is laid out and drawn again at the next paint. */
	public boolean recompute = true;

	/** Set for a chart that the wizard has just made: the view starts at its top left corner. */
	public boolean firstPanel = false;

	/** The scroll bar option of the chart that the panel was made for. */
	int scrollBarOption = 0;

	private CScrollPane scrollPane;
	private ChartMain chartMain;
	private QbDialog dialog;
	private transient ActionListener actionListener;
	private PopupMenuForChart popupMenu;

	private Image offScreenImage;
	private Graphics backbuffer;
	private int imageWidth, imageHeight;
	/** The size of a panel without a chart. */
	private int prefWidth = 400, prefHeight = 300;

	/** The value of the last event: the selected object's colour, or a hyperlink or face. */
	private Object value;

	private int mode = SELECT_MODE;
	private Vector<Point_2D> linePoints;

	private Object dragtarget;
	private int lastx, lasty;
	private float oldXProp, oldYProp;
	private boolean dragged;

	private Thread animator;
	private volatile boolean pleaseStop;
	private boolean errorShown = false;

	public ChartPanel(Chart chart) {
		setLayout(null);
		setBackground(Color.lightGray);
		addMouseListener(this);
		addMouseMotionListener(this);
		if (chart != null) {
			scrollBarOption = chart.getScrollBarOption();
		}
		setChart(chart);
	}

	/**
	 * A preview panel of the given size, showing a chart of the type made from the data, with the
	 * attributes of the given chart.
	 */
	public ChartPanel(int chartType, boolean is2DChart, ColData[] colData, Chart chart, Dimension size) {
		this(null);
		// this(null) leaves the option at 0, so it is taken from the attribute chart here.
		if (chart != null) {
			scrollBarOption = chart.getScrollBarOption();
		}
		setChart(Chart.createChart(this, chartType, is2DChart, chart, colData, null), size);
	}

	public void setChart(Chart chart) {
		this.chart = chart;
		selectobj = null;
		value = null;
		if (chart != null) {
			chart.component = this;
			revalidate();
		}
		// Only sets recompute; the image is made again at the next paint when the size has
		// changed.
		redoOffScreenImage();
	}

	public void setChart(Chart chart, Dimension size) {
		setChart(chart);
		if (size != null) {
			// true, so that the chart's canvas takes the preview size too.
			setSize(size.width, size.height, true);
		}
	}

	/** Maps the data of the chart anew, as the chart options choose it. */
	public void setChartType(int[] map, int dim, HiLowMap hilow, int subvalue) {
		chart.setChartType(map, dim, hilow, subvalue);
		setRecompute();
	}

	/**
	 * Maps the data of the chart anew; value holds the value column, or the x, y and z columns of
	 * a coordinate chart.
	 */
	public void setChartType(int[] map, int dim, int[] value, int subvalue) {
		// A coordinate chart takes all its value columns, any other only the first, with the sub
		// value.
		if (Chart.isCoordinateType(chart.chartType)) {
			chart.setChartType(map, dim, value);
		} else {
			chart.setChartType(map, dim, value[0], subvalue);
		}
		setRecompute();
	}

	public void setFrame(ChartMain chartMain) {
		this.chartMain = chartMain;
	}

	/** The panel is the preview of this dialog. */
	public void setDialog(QbDialog dialog) {
		this.dialog = dialog;
	}

	public synchronized void addActionListener(ActionListener l) {
		// The listeners are chained; synchronized so that adds and removes made at once are not
		// lost.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	/** Stops the animation and the mouse handling, before the panel is thrown away. */
	public void removeChartPanelListener() {
		stop();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	private void fireEvent() {
		// The field is read once, so a listener removed meanwhile cannot leave a null to call.
		ActionListener l = actionListener;
		if (l != null) {
			// The command of the event is the chart's targetName, or null without a chart.
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, chart == null ? null : chart.targetName));
		}
	}

	/** The value of the last event: the colour of the selected object, or a hyperlink or face. */
	public Object getValue() {
		return value;
	}

	/** The scroll pane that shows the panel; the scroll bar option of the chart sets its bars. */
	public Component getScrollPane() {
		if (scrollPane == null) {
			// Made at the first request; the scroll bar option is read only then.
			scrollPane = new CScrollPane(this, scrollBarOption);
		}
		return scrollPane;
	}

	public boolean isLineMode() {
		return mode == LINE_MODE;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Starts a new floating line; its points are added at each click of the left button. */
	public void do_AddLine() {
		linePoints = new Vector<Point_2D>();
		mode = LINE_MODE;
	}

	// ---------------------------------------------------------------- size

	/** The canvas size of the chart, so that the scroll pane scrolls over the whole canvas. */
	public Dimension getPreferredSize() {
		if (chart != null) {
			Dimension d = chart.getSize();
			// A chart without a canvas size yet gives the 400 by 300 default.
			if (d.width > 0 && d.height > 0) {
				return new Dimension(d.width, d.height);
			}
		}
		return new Dimension(prefWidth, prefHeight);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Sets the size of the panel; the scroll pane may make it larger to fill its view, and the
	 * chart keeps its canvas size.
	 */
	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}

	public void setSize(int w, int h) {
		setSize(w, h, false);
	}

	/**
	 * Sets the size of the panel, and with resizeChart set that of the chart's canvas too.
	 */
	public void setSize(int w, int h, boolean resizeChart) {
		if (resizeChart && chart != null) {
			Dimension old = chart.getSize();
			// The chart is laid out again only when its size really changed.
			if (old.width != w || old.height != h) {
				chart.setSize(w, h);
				recompute = true;
			}
			// getPreferredSize follows the chart, so the scroll pane must lay the panel out again.
			revalidate();
		}
		super.setSize(w, h);
	}

	// ---------------------------------------------------------------- drawing

	/** The next paint lays the chart out and draws it again. */
	public void setRecompute() {
		recompute = true;
	}

	public void redoOffScreenImage() {
		recompute = true;
	}

	/** Draws the chart again, at once when the panel shows. */
	public void update() {
		recompute = true;
		// The jump to the top left corner is made once, for the first update.
		if (firstPanel && scrollPane != null) {
			scrollPane.setScrollPosition(new Point(0, 0));
			firstPanel = false;
		}
		revalidate();
		paint();
	}

	public void paint() {
		// getGraphics is null while the panel does not show, and then repaint is left to do the
		// drawing.
		Graphics g = getGraphics();
		if (g != null) {
			paint(g);
		} else {
			repaint();
		}
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		if (g == null) {
			return;
		}
		// The animation thread draws while it runs.
		if (animation && animator != null) {
			return;
		}
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (chart == null) {
			return;
		}
		Dimension d = chartSize();
		if (d.width <= 0 || d.height <= 0) {
			return;
		}
		try {
			// Drawn straight on the screen at every paint; recompute stays set so that buffered
			// drawing redraws when it is turned on.
			if (progressiveDraw) {
				chart.draw(g, this, d.width, d.height);
				recompute = true;
			} else {
				// The image is made only when the size changes, and the old one flushed to free
				// its resources.
				if (offScreenImage == null || imageWidth != d.width || imageHeight != d.height) {
					if (offScreenImage != null) {
						offScreenImage.flush();
					}
					offScreenImage = createImage(d.width, d.height);
					backbuffer = offScreenImage.getGraphics();
					imageWidth = d.width;
					imageHeight = d.height;
					recompute = true;
				}
				// Without recompute the cached image is copied, so a repaint alone does not draw
				// the chart again.
				if (recompute) {
					backbuffer.setColor(getBackground());
					backbuffer.fillRect(0, 0, d.width, d.height);
					chart.draw(backbuffer, this, d.width, d.height);
					recompute = false;
				}
				g.drawImage(offScreenImage, 0, 0, this);
			}
			// A good drawing lets the next failure show its message again.
			errorShown = false;
		} catch (Exception ex) {
			reportError(ex);
		}
		// The points of a new line show even when the chart failed to draw.
		drawLinePoints(g);
	}

	/** The canvas size of the chart, or that of the panel before the chart has one. */
	private Dimension chartSize() {
		Dimension d = chart.getSize();
		if (d.width <= 0 || d.height <= 0) {
			d = new Dimension(getWidth(), getHeight());
		}
		return d;
	}

	private void reportError(Exception ex) {
		if (!printException) {
			LOGGER.log(Level.FINE, "Failed to draw the chart", ex);
			return;
		}
		LOGGER.log(Level.WARNING, "Failed to draw the chart", ex);
		// One message for each run of failures; the rest are only logged until a drawing succeeds.
		if (errorShown) {
			return;
		}
		errorShown = true;
		final String message = ex.toString();
		// A preview reports to its dialog, the designer to its frame.
		final Component owner = dialog != null ? dialog : chartMain;
		// The message is shown after the paint, which it would otherwise interrupt.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MessageDialog(QbDialog.findFrame(owner), LanguageEncoder.getText("Error")).show(message);
			}
		});
	}

	/** The points of the line being added, joined as they are clicked. */
	private void drawLinePoints(Graphics g) {
		if (mode != LINE_MODE || linePoints == null || linePoints.size() == 0) {
			return;
		}
		g.setColor(Color.black);
		Point last = null;
		for (Point_2D p : linePoints) {
			// The points hold fractions of the plot area; transformCoord makes a window point of
			// each, counted from the bottom, and toScreen flips it.
			Point cur = toScreen(chart.transformCoord(p));
			// A 5 by 5 square centred on the point.
			g.fillRect(cur.x - 2, cur.y - 2, 5, 5);
			if (last != null) {
				g.drawLine(last.x, last.y, cur.x, cur.y);
			}
			last = cur;
		}
	}

	// ---------------------------------------------------------------- animation

	public synchronized void start() {
		// Only 3D charts rotate, and only one thread runs at a time.
		if (chart == null || chart.is2DimChart() || animator != null) {
			return;
		}
		pleaseStop = false;
		animator = new Thread(this);
		// The low priority leaves the processor to the event thread first.
		animator.setPriority(Thread.MIN_PRIORITY);
		animator.start();
	}

	public synchronized void stop() {
		if (animator != null) {
			pleaseStop = true;
			// The flag and the interrupt end the loop; clearing animator lets start make a new
			// thread.
			animator.interrupt();
			animator = null;
		}
		recompute = true;
	}

	/** Turns the view of a 3D chart around its look-to point until the animation stops. */
	public void run() {
		Space s = (Space) chart.getSpace();
		if (s == null) {
			return;
		}
		float scale = s.spaceScale;
		// The eye sits at lookto + scale * (cos β cos α, sin β, cos β sin α); α and β come back
		// from the reversed view vector, whose j must lie in -1..1 for asin.
		double alpha = Math.atan2(-s.viewVec.k, -s.viewVec.i);
		double beta = Math.asin(-s.viewVec.j);
		double rhop = Math.cos(beta) * scale;
		double rhoz = Math.sin(beta) * scale;
		// Only alpha changes, so the eye circles at a fixed height and distance.
		while (!pleaseStop && animation) {
			chart.setlookfrom_x((float) (rhop * Math.cos(alpha) + chart.getlookto_x()));
			chart.setlookfrom_y((float) (rhoz + chart.getlookto_y()));
			chart.setlookfrom_z((float) (rhop * Math.sin(alpha) + chart.getlookto_z()));
			s.lookat(chart.getlookfrom_x(), chart.getlookfrom_y(), chart.getlookfrom_z(),
					chart.getlookto_x(), chart.getlookto_y(), chart.getlookto_z());
			Graphics g = getGraphics();
			if (g == null) {
				// The panel no longer shows, so the animation ends.
				return;
			}
			try {
				Dimension d = chartSize();
				// Each frame is drawn whole off screen and then copied, so the turning view does
				// not flicker.
				Image frame = createImage(d.width, d.height);
				Graphics fg = frame.getGraphics();
				fg.setColor(getBackground());
				fg.fillRect(0, 0, d.width, d.height);
				chart.draw(fg, this, d.width, d.height);
				g.drawImage(frame, 0, 0, this);
				fg.dispose();
			} catch (Exception ex) {
				// A failing frame ends the animation, and the failure is logged only at FINE.
				LOGGER.log(Level.FINE, "Animation stopped", ex);
				return;
			}
			alpha += chart.getAnimateSpeed();
			// Alpha wraps round after a full turn.
			if (alpha > 2 * Math.PI) {
				alpha -= 2 * Math.PI;
			}
		}
	}

	// ---------------------------------------------------------------- mouse

	private CGraphics cgraphics() {
		return new CGraphics(getGraphics(), this, chart.winHeight, chart.winWidth, chart);
	}

	/** The object of the chart at a point: the chart's own pick, else a data line. */
	private Object pick(int x, int y) {
		try {
			CGraphics g = cgraphics();
			// A pick can change targetName and pickdata; mouseMoved puts them back.
			Object obj = chart.select(g, x, y);
			if (obj == null) {
				obj = chart.selectDataLine(g, x, y);
			}
			return obj;
		} catch (RuntimeException ex) {
			// A chart that is not laid out yet has nothing to pick.
			LOGGER.log(Level.FINEST, "Nothing to pick", ex);
			return null;
		}
	}

	/** A point of the window, in the bottom-up coordinates of the chart, on the screen. */
	private Point toScreen(Point p) {
		// The chart counts y up from the bottom of its window, the screen down from the top.
		return new Point(p.x, chart.winHeight - p.y);
	}

	private boolean isDesigning() {
		// The mouse works on the chart only in the designer frame, not in a preview dialog nor
		// while the chart rotates.
		return chart != null && chartMain != null && dialog == null && !animation;
	}

	public void mousePressed(MouseEvent e) {
		if (!isDesigning()) {
			return;
		}
		int x = e.getX();
		int y = e.getY();
		// The popup trigger counts too, on platforms that report it at the press.
		boolean right = SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger();
		if (mode == LINE_MODE) {
			addLinePoint(x, y, right);
			return;
		}
		if (mode == ANNOTATION_MODE) {
			if (!right) {
				placeAnnotation(x, y);
			}
			return;
		}
		// The event carries the colour of the new selection, so value is set before firing.
		selectobj = pick(x, y);
		value = colorOf(selectobj);
		fireEvent();
		if (right) {
			showPopupMenu(x, y);
			return;
		}
		dragged = false;
		dragtarget = null;
		if (selectobj == chart.legend || (chart.legend != null && selectobj == chart.legend.area)) {
			dragtarget = chart.legend;
			// The offsets at the press: the drag adds the whole travel from the press to them, not
			// each single step.
			oldXProp = chart.getLegendXOffset();
			oldYProp = chart.getLegendYOffset();
		} else if (chart.showLegend2() && (selectobj == chart.legend2 || selectobj == chart.legend2.area)) {
			dragtarget = chart.legend2;
			oldXProp = chart.getLegendXOffset2();
			oldYProp = chart.getLegendYOffset2();
		} else if (selectobj == chart) {
			dragtarget = chart;
			oldXProp = chart.getChart_XProp();
			oldYProp = chart.getChart_YProp();
		}
		// The press point stays fixed for the whole drag.
		lastx = x;
		lasty = y;
	}

	public void mouseDragged(MouseEvent e) {
		if (dragtarget == null || !isDesigning()) {
			return;
		}
		int x = e.getX();
		int y = e.getY();
		// Small moves are taken for a click.
		if (!dragged && Math.abs(lastx - x) < 3 && Math.abs(lasty - y) < 3) {
			return;
		}
		if (!dragged) {
			// The backup is made once a drag, before its first change.
			chartMain.createBackupChart();
			dragged = true;
		}
		float width = chart.winWidth;
		float height = chart.winHeight;
		// Offsets of the legends count from the bottom unless the reference is at the top.
		float dyProp = (chart.isReferenceAtTop() ? 1 : -1) * (y - lasty) / height;
		if (dragtarget == chart) {
			chart.setChart_XProp(oldXProp + (x - lastx) / width);
			// For example, in a window 800 high a drag of 80 pixels down adds 0.1 to the chart's
			// YProp; a legend counted from the bottom loses 0.1.
			chart.setChart_YProp(oldYProp + (y - lasty) / height);
		} else if (dragtarget == chart.legend) {
			chart.setLegendXOffset(oldXProp + (x - lastx) / width);
			chart.setLegendYOffset(oldYProp + dyProp);
		} else if (dragtarget == chart.legend2) {
			chart.setLegendXOffset2(oldXProp + (x - lastx) / width);
			chart.setLegendYOffset2(oldYProp + dyProp);
		}
		// Each move redraws at once, so the target follows the mouse.
		update();
	}

	public void mouseReleased(MouseEvent e) {
		if (dragtarget != null && dragged && chartMain != null) {
			// A press without a real move does not mark the chart modified.
			chartMain.setModified();
		}
		dragtarget = null;
		dragged = false;
		// Some platforms report the popup trigger only at the release.
		if (isDesigning() && mode == SELECT_MODE && e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e)) {
			showPopupMenu(e.getX(), e.getY());
		}
	}

	/** Hands the hyperlink of the data point or face under the mouse to the listeners as a hint. */
	public void mouseMoved(MouseEvent e) {
		if (!isDesigning() || mode != SELECT_MODE) {
			return;
		}
		String targetName = chart.targetName;
		PickData pickdata = new PickData(chart.pickdata);
		Object hint = null;
		try {
			Object obj = pick(e.getX(), e.getY());
			if (obj instanceof MultiDimData) {
				// The link is found from the pickdata that the pick left.
				hint = new HyperLink(chart.pickdata).findNewLink(chart.getHyperLinkList());
			} else if (obj instanceof FaceData) {
				hint = obj;
			}
		} finally {
			// The selection of the designer stays as it was.
			chart.targetName = targetName;
			chart.pickdata = pickdata;
		}
		if (hint != null) {
			// The hint goes out as the value of one event only; the colour of the selection is put
			// back after.
			Object selected = value;
			value = hint;
			fireEvent();
			value = selected;
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	private void showPopupMenu(int x, int y) {
		if (popupMenu == null) {
			// Made once and filled again at each showing.
			popupMenu = new PopupMenuForChart(this);
		}
		popupMenu.addMenu(chartMain);
		popupMenu.show(this, x, y);
	}

	/**
	 * Adds a point of the floating line at a left click; the right button ends the line, which
	 * joins the chart when it has two points or more.
	 */
	private void addLinePoint(int x, int y, boolean end) {
		if (!end) {
			// Points are kept as fractions of the plot area, y from its bottom: x 250 with origin
			// 50 and width 400 gives 0.5.
			float px = (float) (x - chart.chartxorigin) / chart.chartwidth;
			float py = (float) (chart.winHeight - y - chart.chartyorigin) / chart.chartheight;
			linePoints.addElement(new Point_2D(px, py));
			repaint();
			return;
		}
		mode = SELECT_MODE;
		setCursor(Cursor.getDefaultCursor());
		// A line of fewer than two points is dropped.
		if (linePoints.size() >= 2) {
			PolyLine line = new PolyLine();
			line.set(linePoints.elements(), Color.black);
			chart.addLine(line);
			chartMain.setModified();
		}
		// Without points drawLinePoints draws nothing more.
		linePoints = null;
		update();
		fireEvent();
	}

	/** Puts the annotation that the text dialog made where the user clicked. */
	private void placeAnnotation(int x, int y) {
		mode = SELECT_MODE;
		setCursor(Cursor.getDefaultCursor());
		CAnnotation anno = TextDialog.saveAnno;
		// Taken once, so a second click places nothing; an empty one still ends the mode.
		TextDialog.saveAnno = null;
		if (anno == null) {
			return;
		}
		// The position is a fraction of the window, counted from the bottom unless the reference
		// is at the top: a click at y 150 in a window 600 high gives 0.75.
		float py = chart.isReferenceAtTop() ? y : chart.winHeight - y;
		chart.addAnnotation(anno);
		anno.setPosition(new Position((float) x / chart.winWidth, py / chart.winHeight));
		chartMain.setModified();
		update();
	}

	// ---------------------------------------------------------------- colour of the selection

	/**
	 * The colour of a selected object, as the designer's colour panel shows it, or null for an
	 * object without one.
	 */
	Object colorOf(Object obj) {
		if (obj == null) {
			return null;
		}
		// An empty name lets the tests below run without a null check.
		String name = chart.targetName == null ? "" : chart.targetName;
		// Only a face of chart type 12 takes the surface colour.
		if (obj instanceof FaceData && chart.chartType == 12) {
			return chart.get3DSurfaceColor();
		} else if (obj instanceof GraphicsTable) {
			GraphicsTable gt = (GraphicsTable) obj;
			// select picks the part: 0 the head, 1 the cells, 2 the head text, any other the cell
			// text.
			switch (gt.select) {
			case 0:
				return gt.headColor;
			case 1:
				return gt.cellColor;
			case 2:
				return gt.headTextColor;
			default:
				return gt.cellTextColor;
			}
		} else if (obj instanceof MultiDimData) {
			return chart.getDataColor((MultiDimData) obj);
		} else if (obj instanceof Axis) {
			return ((Axis) obj).color;
		} else if (obj instanceof Area) {
			if (name.equals("Drop bar")) {
				// An automatic drop bar shows the first drop bar colour, any other the second.
				return ((Area) obj).automatic ? chart.getDropBarColor() : chart.getDropBarColor2();
			}
			return ((Area) obj).areaColor;
		} else if (obj instanceof Grid) {
			return ((Grid) obj).color;
		} else if (obj instanceof Ticker) {
			// A ticker whose target is an axis label shows the label colour, any other the tick
			// colour.
			return name.indexOf(" axis label") != -1 ? ((Ticker) obj).label_color : ((Ticker) obj).color;
		} else if (obj instanceof CString) {
			return ((CString) obj).getColor();
		} else if (obj instanceof CString[]) {
			CString[] s = (CString[]) obj;
			// An array shows the colour of its first string; an empty one, or a null first, gives
			// null.
			return s.length > 0 && s[0] != null ? s[0].getColor() : null;
		} else if (obj instanceof CString[][]) {
			CString[][] s = (CString[][]) obj;
			return s.length > 0 && s[0].length > 0 && s[0][0] != null ? s[0][0].getColor() : null;
		} else if (obj instanceof Legend) {
			return ((Legend) obj).getfontColor();
		} else if (obj instanceof CAnnotation) {
			CAnnotation anno = (CAnnotation) obj;
			// An annotation with an area shows the area's colour instead of its font colour.
			if (anno.selectedObj instanceof Area) {
				return ((Area) anno.selectedObj).areaColor;
			}
			return anno.getfontColor();
		} else if (obj == chart.topLabels) {
			return chart.topvalueLabel_color;
		} else if (obj == chart.topLabels2) {
			return chart.topvalueLabel2_color;
		} else if (obj instanceof PolyLine) {
			return ((PolyLine) obj).getColor();
		} else if (obj instanceof Point3D) {
			return ((Point3D) obj).color;
		} else if (obj instanceof DataLine) {
			return ((DataLine) obj).getColor();
		} else if (obj instanceof ControlRange) {
			return ((ControlRange) obj).getColor();
		}
		return null;
	}
}
