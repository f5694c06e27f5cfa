/*
 * Builds the report designer's scrollable canvas: a JScrollPane whose view stacks one
 * ReportElementPanel per report section and sub-section, in print order, inside nested vertical
 * JSplitPanes. A horizontal ruler is the column header, and a button column plus vertical ruler
 * form the row header, with an inch/centimetre toggle in the corner. panelList keeps the panels in
 * display order, and drawReport ends it with a filler panel, which is why most loops stop at
 * size() - 1 before casting. Dragging a divider reaches propertyChange, which writes the new
 * height in inches back to the section or table. The group-format methods walk each panel's
 * groupFormat selection, plus the optional master-section panel, to apply or read one shared
 * property. Cut, copy and paste move selections through clipBoard, with positions stored relative
 * to the selection's top-left corner.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.BorderSide;
import sellerio.reportdesigner.ReportElements.CBAggrColHeader;
import sellerio.reportdesigner.ReportElements.CBColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.report.ReportUI;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * Registers itself as the PropertyChangeListener of every split pane it builds, so divider moves
 * on any section boundary come back to propertyChange.
 */
public class RulerPanel extends JScrollPane implements PropertyChangeListener {

	private static final Logger LOGGER = Logger.getLogger(RulerPanel.class
			.getName());

	/**
	 * Built once by createMainPanel and placed in the viewport; it holds the outermost split pane
	 * at its BorderLayout centre.
	 */
	JPanel mainPanel; // the single component held by this scroll pane
	ReportMain reportMain; // reference to main window

	/**
	 * Static, so the value computed in initialize is shared by every RulerPanel and reused by
	 * later sizing; it is measured in inches and converted with PIXEL_PER_INCH or QbUtil.toPixel.
	 */
	static int MAX_XWIDTH = 20; // number of inches wide; can be overriden by
	// width of paper

	static int MAX_YHEIGHT = 20; // number of inches long
	/**
	 * Display order from top to bottom, including panels hidden by conditions; drawReport appends
	 * a non-section filler panel last, so code that casts entries to ReportElementPanel stops at
	 * size() - 1.
	 */
	public Vector<JPanel> panelList; // list of panels to be displayed
	/**
	 * Column of section buttons built from the visible panels so that each button block lines up
	 * with its section; it sits at the centre of rowHeader.
	 */
	JPanel buttonPanel; // for updating on height change
	/**
	 * Row header view: the button column in the centre and the vertical ruler with its etched
	 * strips on the east side.
	 */
	JPanel rowHeader;

	/**
	 * Factor between inches and pixels for ruler and strip sizes; if it were 96, a 20-inch width
	 * plus one spare inch would give (20 + 1) * 96 = 2016 pixels.
	 */
	public static final int PIXEL_PER_INCH = QbUtil.getPixelPerInch();

	public Ruler xRuler; // horizontal ruler
	public Ruler yRuler; // vertical ruler

	private JToggleButton isMetric; // toggle button for choosing between cms
	// and inches

	// vars for tracking rectangular selections

	public boolean isSelecting = false;
	/**
	 * All four coordinates start at -1, meaning no rectangular selection point has been recorded
	 * yet.
	 */
	public int selectionOriginX = -1;
	public int selectionOriginY = -1;
	public int selectionEndX = -1;
	public int selectionEndY = -1;

	/**
	 * Elements waiting to be pasted, each positioned relative to the top-left of the selection it
	 * came from; the public constructor takes over the previous ruler panel's vector so copy and
	 * paste survive a rebuild.
	 */
	Vector<ReportElement> clipBoard = new Vector<ReportElement>();
	/**
	 * 0 when empty or reset; otherwise REPORTSECTION or REPORTTABLE, set from the kind of panel
	 * the clipboard was last filled from.
	 */
	int panelType = 0;

	public static final int REPORTSECTION = 1; // indicates clipboard contains
	// contents from reportsection
	public static final int REPORTTABLE = 2; // indicates clipboard contains
	// contents from reportable
	boolean isCutOp = false;

	/**
	 * Paste target in pixels; pasteFromClipBoard converts it with QbUtil.toInch and adds each
	 * clipboard element's relative offset to it.
	 */
	int pasteX = 0;
	int pasteY = 0;

	/**
	 * Index into a visible panel list, set by setStartPanel; it stays at its previous value when
	 * the given panel is not found.
	 */
	int startPanel = -1; // starting index of the panel which can be scrolled
	// till end

	boolean pastingSubReport = false; // indicates if one is pasting a
	// subreport

	private ReportElementPanel masterSectionPanel;

	/**
	 * Only built for side-by-side layouts; null otherwise or when building the master section
	 * failed.
	 */
	private JScrollPane masterSectionScrollPane;

	private ReportSection masterSection;

	/**
	 * Read from the split panes as they are built and returned by getDividerSize; setViewPosition
	 * adds it once per section above the target.
	 */
	int dividerSize = -1; // divider size of the section split panes

	ButtonGroup sectionButtonGroup = new ButtonGroup();

	/**
	 * Formulas made by getFormula for copied columns; they are added to the report only when a
	 * plain cell is pasted into a section, after which the list is cleared.
	 */
	public Vector<Formula> pasteToAddFormula = new Vector<Formula>();

	/**
	 * Constructor for RulerPanel requires ReportMain object which this class
	 * will use to access when required
	 * 
	 * @param reportMain
	 *            ReportMain object from application
	 */
	public RulerPanel(ReportMain reportMain) {
		// initialize reads reportMain.report straight away, so reportMain has to be non-null here.
		this.reportMain = reportMain;
		initialize();
		try {
			// When reportMain already holds a ruler panel, its clipboard and panel type are
			// carried over; any failure is logged at FINEST and only costs the clipboard contents.
			if (reportMain != null && reportMain.designPanel != null
					&& reportMain.designPanel.rulerPanel != null) {
				panelType = reportMain.designPanel.rulerPanel.panelType;
				clipBoard = reportMain.designPanel.rulerPanel.clipBoard;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to keep old clipboard content", ex);
		}
	}

	/**
	 * Constructor for use by subclass only
	 */
	protected RulerPanel() {

	}

	/**
	 * initializes rulerpanel nto the state to show the report. Everything else
	 * is handled by the panels created from reportmain object
	 */
	private void initialize() {
		getVerticalScrollBar().setUnitIncrement(16); // set the unit
		// increment (scroll by 16
		// px)

		if (reportMain.report == null) {
			// Without a report there is nothing to lay out, so only a blank view is shown; rulers,
			// row header, toggle and panelList are not created in this branch.
			getViewport().add(new JPanel());
		} else {
			// Canvas width starts as the screen width in whole inches by integer division; e.g.
			// 1920 pixels at 96 per inch gives 20.
			MAX_XWIDTH = getToolkit().getScreenSize().width / PIXEL_PER_INCH;

			double reportMinWidth = reportMain.report.getMinWidth();
			// A report wider than the screen widens the canvas to its minimum width plus 3 plus
			// one page width, truncated; e.g. minimum width 25 and page width 8.5 give (int) 36.5
			// = 36.
			if (reportMinWidth > MAX_XWIDTH) {
				MAX_XWIDTH = (int) (reportMinWidth
						+ 3.0 + reportMain.report.getActualPageWidth());
			}
			// The canvas is also kept at least two page widths wide; e.g. a page width of 8.5
			// gives 17, which only replaces MAX_XWIDTH if larger.
			reportMinWidth = reportMain.report.getActualPageWidth() * 2;
			if (reportMinWidth > MAX_XWIDTH) {
				MAX_XWIDTH = (int) reportMinWidth;
			}
			// Height is one and a half page heights, truncated; e.g. an 11-inch page gives 16.
			MAX_YHEIGHT = (int) (reportMain.report.getPageHeight() * 1.5);

			// getMainPanel builds the section panels and buttonPanel as a side effect, so it must
			// run before buttonPanel is placed in rowHeader below.
			getViewport().add(getMainPanel());
			//
			// set the correct width of the ruler
			//
			xRuler = new Ruler(0, reportMain.isCm, reportMain); // horizontal

			// The ruler and both 7-pixel etched strips are one inch wider than MAX_XWIDTH so they
			// cover the whole canvas width.
			xRuler.setPreferredWidth((MAX_XWIDTH + 1) * PIXEL_PER_INCH);

			JPanel xRulerPanel = new JPanel();
			JPanel xTopBorder = new JPanel();
			xTopBorder
					.setPreferredSize(new Dimension((MAX_XWIDTH + 1)
							* PIXEL_PER_INCH, 7));
			xTopBorder.setBorder(BorderFactory.createEtchedBorder());

			JPanel xBottomBorder = new JPanel();
			xBottomBorder.setPreferredSize(new Dimension((MAX_XWIDTH + 1)
					* PIXEL_PER_INCH, 7));
			xBottomBorder.setBorder(BorderFactory.createEtchedBorder());

			xRulerPanel.setLayout(new BorderLayout());
			xRulerPanel.add(BorderLayout.NORTH, xTopBorder);
			xRulerPanel.add(BorderLayout.SOUTH, xBottomBorder);
			xRulerPanel.add(BorderLayout.CENTER, xRuler);

			// As the column header the ruler scrolls horizontally with the sections but stays
			// fixed vertically.
			setColumnHeaderView(xRulerPanel);

			// do the same as above for the verticla ruler
			rowHeader = new JPanel();
			rowHeader.setLayout(new BorderLayout());
			// buttonPanel was assigned by createMainPanel during the getMainPanel call above.
			rowHeader.add(BorderLayout.CENTER, buttonPanel);

			yRuler = new Ruler(1, reportMain.isCm, reportMain); // vertical
			// Same one-inch margin as the horizontal ruler, applied to MAX_YHEIGHT.
			yRuler.setPreferredHeight((MAX_YHEIGHT + 1) * PIXEL_PER_INCH);

			JPanel yRulerPanel = new JPanel();
			yRulerPanel.setLayout(new BorderLayout());
			JPanel yLeftBorder = new JPanel();
			yLeftBorder.setPreferredSize(new Dimension(7, (MAX_YHEIGHT + 1)
					* PIXEL_PER_INCH));
			yLeftBorder.setBorder(BorderFactory.createEtchedBorder());

			JPanel yRightBorder = new JPanel();
			yRightBorder.setPreferredSize(new Dimension(7, (MAX_YHEIGHT + 1)
					* PIXEL_PER_INCH));
			yRightBorder.setBorder(BorderFactory.createEtchedBorder());

			yRulerPanel.add(BorderLayout.WEST, yLeftBorder);
			yRulerPanel.add(BorderLayout.EAST, yRightBorder);
			yRulerPanel.add(BorderLayout.CENTER, yRuler);

			rowHeader.add(BorderLayout.EAST, yRulerPanel);

			setRowHeaderView(rowHeader);

			// The label names the current unit, and the toggle starts selected when
			// reportMain.isCm is true; UnitsListener updates label, rulers and grids on each
			// change.
			String choice = "in";
			if (reportMain.isCm) {
				choice = "cm";
			}

			isMetric = new JToggleButton(choice, reportMain.isCm);

			isMetric.setFont(new Font("SansSerif", Font.PLAIN, 12));
			isMetric.setMargin(new Insets(2, 2, 2, 2));
			isMetric.setPreferredSize(new Dimension(26, 26));

			isMetric.addItemListener(new UnitsListener());
			// place button in corner
			JPanel buttonCorner = new JPanel();
			buttonCorner.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonCorner.add(isMetric);

			// The unit toggle sits in the corner where the two rulers meet.
			setCorner(JScrollPane.UPPER_LEFT_CORNER, buttonCorner);

		} // end else

	} // end initialize

	// update view when a section is removed/added

	void updateButtonPanel() {
		// Reinstalls rowHeader as the row header view so the scroll pane picks up a changed button
		// column after sections are added or removed.
		setRowHeaderView(rowHeader);
	}

	/**
	 * 
	 * @return JPanel the main panel used by this ruler
	 */
	private JPanel getMainPanel() {
		// Lazily built: the section panels are created once and later calls return the same
		// instance.
		if (mainPanel != null) {
			return mainPanel; // return immediately if exists already
		}
		// Preferred size of this scroll pane comes from the inch limits converted by
		// QbUtil.toPixel.
		setPreferredSize(new Dimension(QbUtil.toPixel(MAX_XWIDTH),
				QbUtil.toPixel(MAX_YHEIGHT)));
		// drawReport sets mainPanel through createMainPanel; if drawing fails before that point,
		// mainPanel stays null and null is returned.
		drawReport();

		return mainPanel;

	} // end getMainPanel

	/**
	 * Draws the graphics content for this reportruler
	 * 
	 */
	private void drawReport() {
		try {

			// One design-mode ReportUI is shared by every section panel built below, after its
			// page size has been initialised.
			ReportUI reportUI = new ReportUI(reportMain.report, reportMain
					.getGraphics(), false);

			reportUI.setDesignMode(true);

			reportUI.initPageSize();

			panelList = new Vector<JPanel>();

			// draw up report header
			ReportTable table = null;
			// Only the first report table gets panels; with no tables, table is null, drawTable
			// throws on tbl.getHeader(), and the catch below logs it with the later sections,
			// filler and main panel never built.
			Vector<ReportTable> vec = reportMain.report.getReportTables();
			table = vec.size() > 0 ? vec.elementAt(0) : null;
			// Sections are appended in top-to-bottom print order: report header, page header, the
			// table's sections, page footer, report footer, each immediately followed by its
			// sub-sections.
			ReportSection section = reportMain.report.getReportHeader();

			ReportElementPanel reportHeader = new ReportElementPanel(
					reportMain, reportUI, section, table, LanguageEncoder
							.getText("Report Header"));

			panelList.addElement(reportHeader);
			// add sub-sections

			addSubSections(section, panelList, reportUI, table, "RH Sub_");

			section = reportMain.report.getPageHeader();

			ReportElementPanel pageHeader = new ReportElementPanel(reportMain,
					reportUI, section, table, LanguageEncoder
							.getText("Page Header"));

			panelList.addElement(pageHeader);

			// add sub-sections
			addSubSections(section, panelList, reportUI, table, "PH Sub_");

			// Table header, group headers, data, group footers and table footer go between the
			// page header and page footer.
			drawTable(reportUI, table, panelList);

			section = reportMain.report.getPageFooter();
			ReportElementPanel pageFooter = new ReportElementPanel(reportMain,
					reportUI, section, table, LanguageEncoder
							.getText("Page Footer"));

			panelList.addElement(pageFooter);

			// add sub-sections

			addSubSections(section, panelList, reportUI, table, "PF Sub_");

			section = reportMain.report.getReportFooter();

			ReportElementPanel reportFooter = new ReportElementPanel(reportMain,
					reportUI, section, table, LanguageEncoder
							.getText("Report Footer"));
			panelList.addElement(reportFooter);

			// add sub-sections

			addSubSections(section, panelList, reportUI, table, "RF Sub_");
			// add an empty panel to show the bottom of the last section

			panelList.addElement(createEmptyPanel());
			createMainPanel(panelList);
			// Only side-by-side layouts get the separate master-section scroll pane; otherwise it
			// is cleared so getMasterSectionScrollPane returns null.
			if (reportMain.report.isSideBySideLayout()) {
				createMasterSection(reportUI);
			} else {
				masterSectionScrollPane = null;
			}
		} catch (Exception ex) {
			// Any failure is logged and leaves whatever panels were already appended in panelList.
			LOGGER.log(Level.WARNING, "Cannot draw report panels", ex);
		}
	} // end drawReport

	/**
	 * Only visible panels enter the split-pane chain and the button column, while panelList itself
	 * keeps hidden panels too.
	 */
	private JPanel createMainPanel(Vector<JPanel> panelList) {					
		mainPanel = new JPanel();

		mainPanel.setLayout(new BorderLayout());
		Vector<JPanel> visiblePanel = getVisiblePanel(panelList);
		
		// Nests one split pane per visible panel, starting with the first panel on top.
		JSplitPane jsp = createSplitPane(visiblePanel, 0);							
		
		// The main panel is at least MAX_YHEIGHT inches tall: if the stacked sections are shorter,
		// minimum, preferred and current height all use QbUtil.toPixel(MAX_YHEIGHT); otherwise the
		// split pane's own height. Width always follows the split pane.
		if (jsp.getPreferredSize().getHeight() < QbUtil
				.toPixel(MAX_YHEIGHT)) {
			Dimension spDimension = jsp.getPreferredSize();
			mainPanel.setMinimumSize(new Dimension(Double.valueOf(
					spDimension.getWidth()).intValue(), QbUtil
					.toPixel(MAX_YHEIGHT)));
			mainPanel.setPreferredSize(new Dimension(Double.valueOf(
					spDimension.getWidth()).intValue(), QbUtil
					.toPixel(MAX_YHEIGHT)));
			mainPanel.setSize(new Dimension(Double
					.valueOf(spDimension.getWidth()).intValue(), QbUtil
					.toPixel(MAX_YHEIGHT)));
		} else {
			Dimension spDimension = jsp.getPreferredSize();
			mainPanel.setMinimumSize(new Dimension(Double.valueOf(
					spDimension.getWidth()).intValue(), Double.valueOf(
					spDimension.getHeight()).intValue()));
			mainPanel.setPreferredSize(new Dimension(Double.valueOf(
					spDimension.getWidth()).intValue(), Double.valueOf(
					spDimension.getHeight()).intValue()));
			mainPanel.setSize(new Dimension(Double.valueOf(
					spDimension.getWidth()).intValue(), Double.valueOf(
					spDimension.getHeight()).intValue()));
		}
		mainPanel.add(BorderLayout.CENTER, jsp);
		// Kept for getDividerSize, which setViewPosition uses to add one divider per section when
		// locating an element.
		dividerSize = jsp.getDividerSize();
		// Built from the same visible list as the split panes so each button block matches its
		// section.
		buttonPanel = createButtonPanel(visiblePanel);
		return mainPanel;
	}

	/**
	 * Returns the panel showing the given element
	 * 
	 * @param elt
	 * @return
	 */
	public ReportElementPanel getPanel(ReportTableElement elt) {
		// Panels are matched by element ID rather than object identity, so a different object with
		// the same ID still finds the panel; the filler is skipped by the instanceof check.
		for (int i = 0; i < panelList.size(); i++) {
			if (panelList.elementAt(i) instanceof ReportElementPanel) {
				ReportElementPanel panel = (ReportElementPanel) panelList
						.elementAt(i);
				if (panel.getElement().getID().equals(elt.getID())) {
					return panel;
				}
			}
		}
		// The master-section panel is checked only after every panel in panelList; null means no
		// panel shows the element.
		if (masterSectionPanel != null) {
			if (masterSectionPanel.getElement().getID().equals(elt.getID())) {
				return masterSectionPanel;
			}
		}
		return null;
	}

	public Vector<JPanel> getVisiblePanel() {
		return getVisiblePanel(panelList);
	}

	/**
	 * Filter the input jpanel Vector and removes from the list any elements
	 * which return false for isElementVisible() method, i.e. these elements are
	 * removed due to dynamic hide/show based on conditions
	 * 
	 * @param panelList
	 * @return
	 */
	private Vector<JPanel> getVisiblePanel(Vector<JPanel> panelList) {
		// Entries that are not ReportElementPanels, such as the filler, are kept unconditionally;
		// a null list gives an empty vector.
		Vector<JPanel> vec = new Vector<JPanel>();
		if (panelList == null) {
			return vec;
		}
		for (int i = 0; i < panelList.size(); i++) {
			if (panelList.elementAt(i) instanceof ReportElementPanel) {
				if (((ReportElementPanel) panelList.elementAt(i))
						.isElementVisible()) {
					vec.addElement(panelList.elementAt(i));
				}
			} else {
				vec.addElement(panelList.elementAt(i));
			}
		}
		return vec;

	} // end getVisiblePanel

	/**
	 * Creates one ColumnWrap at x in each section and table except headers and footers, links them
	 * in panel order with setNextLine, and returns the head of that chain; null when no eligible
	 * panel exists.
	 */
	ColumnWrap createColumnWrap(double x) {
		Vector<ReportElement> panelElt = getPanelElement();
		ColumnWrap prevCol = null;
		for (int i = 0; i < panelElt.size(); i++) {
			// getPanelElement returns only sections and original tables, so this cast holds for
			// every entry.
			ReportTableElement panel = (ReportTableElement) panelElt
					.elementAt(i);
			if (isHeaderFooter(panel)) {
				continue;
			}
			ColumnWrap col = new ColumnWrap(x);
			// Sections take the wrap as data; tables take it through addImage.
			if (panel instanceof ReportSection) {
				((ReportSection) panel).addData(col);
			} else {
				((ReportTable) panel).addImage(col);
			}
			if (prevCol != null) {
				prevCol.setNextLine(col);
			}
			prevCol = col;
		}
		if (prevCol != null) {
			// getHeadNode walks back to the first wrap created, which is returned as the chain's
			// handle.
			return (ColumnWrap) prevCol.getHeadNode();
		} else {
			return null;
		}
	} // end createColumnWrap

	/**
	 * Remove from all ReportTableElement's vector of ReportElement the given
	 * GuideLine
	 * 
	 * @param cell
	 */
	void removeGuideLine(ReportLine cell) {
		// Starts from the chain's head so every linked line is removed, whichever member was
		// passed in; each line is removed from every section and table, not only the one that
		// holds it.
		for (cell = cell.getHeadNode(); cell != null; cell = cell.next()) {
			for (int i = 0; i < panelList.size() - 1; i++) { // panellist
				// has an extta
				// element at
				// the end for
				// space

				ReportElementPanel panel = (ReportElementPanel) panelList
						.elementAt(i);

				// Table-data panels are cleaned through their original report table rather than
				// the element the panel shows.
				if (panel.getElement() instanceof ReportSection) {
					((ReportSection) panel.getElement()).removeData(cell);
				} else {
					panel.getOriginalReportTable().removeImage(cell);
				}
			}
		}
	} // end removeGuideLine

	/**
	 * Vertical guide lines span the whole report: one per section and table, chained with
	 * setNextLine and previous IDs, with the head returned. Horizontal lines belong only to elt
	 * and are returned directly.
	 */
	GuideLine createGuideLine(double x, double y, boolean isVertical,
			ReportElement elt) {
		if (isVertical) {
			Vector<ReportElement> panelElt = getPanelElement();
			GuideLine prev = null;
			for (int i = 0; i < panelElt.size(); i++) {
				ReportTableElement panel = (ReportTableElement) panelElt
						.elementAt(i);
				GuideLine gl = null;

				// The grid step follows the current unit: gridStepSize in inches, cmGridStepSize
				// in centimetres.
				if (!reportMain.isCm) {
					gl = new GuideLine(x, isVertical, reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
				} else {
					gl = new GuideLine(x, isVertical, reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.cmGridStepSize);					
				}
								
				if (panel instanceof ReportSection) {
					((ReportSection) panel).addData(gl);
				} else {
					((ReportTable) panel).addImage(gl);
				}
				// Each line keeps both an object link from the previous line and the previous
				// line's ID.
				if (prev != null) {
					prev.setNextLine(gl);
					gl.setPreviousID(prev.getID());
				}
				prev = gl;
			}
			if (prev != null) {
				return (GuideLine) prev.getHeadNode();
			} else {
				return null;
			}
		} else {							
			GuideLine gl = null;
			
			if (!reportMain.isCm) {
				gl = new GuideLine(y, isVertical, reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
			} else {
				gl = new GuideLine(y, isVertical, reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.cmGridStepSize);				
			}
			
			
			// elt must be a ReportSection or a ReportTable; any other type fails the cast in the
			// else branch.
			if (elt instanceof ReportSection) {
				((ReportSection) elt).addData(gl);
			} else {
				((ReportTable) elt).addImage(gl);
			}
			return gl;
		}
	} // end createGuideLine

	/**
	 * Tables are never treated as header or footer; sections are when they are one of the four
	 * top-level header/footer sections by identity, or when their ID starts with RPT_HDR or
	 * RPT_FTR.
	 */
	private boolean isHeaderFooter(ReportTableElement elt) {
		if (!(elt instanceof ReportSection)) {
			return false;
		}
		return elt == reportMain.report.getPageHeader() || // page header
				elt == reportMain.report.getPageFooter() || // page footer
				elt == reportMain.report.getReportHeader() || // report header
				elt == reportMain.report.getReportFooter() || // report footer
				elt.getID().startsWith("RPT_HDR")
				|| elt.getID().startsWith("RPT_FTR");

	}

	/**
	 * Retrieve the sections and original tables shown by all panels
	 * 
	 * @return
	 */
	public Vector<ReportElement> getPanelElement() {
		// Collects what each section panel edits; for table-data panels this is the original
		// ReportTable rather than the element the panel displays, and the filler is skipped by the
		// instanceof check.
		Vector<ReportElement> vec = new Vector<ReportElement>();
		for (int i = 0; i < panelList.size(); i++) {
			if (panelList.elementAt(i) instanceof ReportElementPanel) {
				ReportElementPanel panel = (ReportElementPanel) panelList
						.elementAt(i);
				if (panel.getElement() instanceof ReportSection) {
					vec.addElement(panel.getElement());
				} else { // report table report elements
					vec.addElement(panel.getOriginalReportTable());
				}
			}
		}
		return vec;
	}

	/**
	 * uses recursion to create a split page which contains the next element in
	 * the panel list as pageFooter and rest of the elements as page header.
	 */
	private JSplitPane createSplitPane(Vector<JPanel> panel, int index) {
		// Recursive: the top is panel[index] and the bottom is another split pane while at least
		// two more entries follow, otherwise the last entry. E.g. for A, B, filler, index 0 gives
		// split(A, split(B, filler)); at least two entries are needed.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				(JPanel) panel.elementAt(index), (panel.size() > index + 2 ? createSplitPane(
						panel, index + 1)
						: (JPanel) panel.elementAt(index + 1)));

		splitPane.setBorder(null);
		// Non-continuous layout resizes the components when the drag ends, so propertyChange sees
		// the final divider position rather than every step.
		splitPane.setContinuousLayout(false);
		splitPane.addPropertyChangeListener(this);

		return splitPane;

	} // end createSplitPane

	/**
	 * function to create button panel to go in the left hand side of the ruler
	 */
	private JPanel createButtonPanel(Vector<JPanel> panel) {
		// Wraps the recursive column so the outer panel is what rowHeader shows.
		JPanel bPanel = new JPanel();
		bPanel.setLayout(new BorderLayout());
		bPanel.add(BorderLayout.CENTER, createButtonPanel(panel, 0));
		return bPanel;

	} // end create buttonPanel

	/**
	 * Each section's button panel goes NORTH and the rest of the column goes into CENTER, nesting
	 * downwards; the first entry that is not a ReportElementPanel ends the recursion with a blank
	 * panel, so the list must contain one.
	 */
	private JPanel createButtonPanel(Vector<JPanel> panel, int index) {
		JPanel bPanel = new JPanel();

		bPanel.setLayout(new BorderLayout());
		JPanel tmp = panel.elementAt(index);

		if (tmp instanceof ReportElementPanel) {
			bPanel.add(BorderLayout.NORTH, ((ReportElementPanel) tmp)
					.getButtonPanel());
			bPanel.add(BorderLayout.CENTER, createButtonPanel(panel, index + 1));
		} else {
			Vector<JPanel> tempvect = new Vector<JPanel>();
			for (int i = 0; i < panel.size() - 1; i++) {
				tempvect.add(panel.elementAt(i));
			}
			bPanel.add(BorderLayout.CENTER, createEmptyButton());
		}
		return bPanel;
	} // end createButtonPanel

	/**
	 * Blank panel that keeps the default background, used at the end of the button column.
	 */
	private JPanel createEmptyButton() {
		return createEmptyPanel(null);
	}

	/**
	 * Gray filler used as the last entry of panelList.
	 */
	private JPanel createEmptyPanel() {
		return createEmptyPanel(Color.gray);
	}

	// returns an empty panel of width designPanel and height remaining which
	// does not have any button but has the footer color on left

	private JPanel createEmptyPanel(Color color) {
		JPanel ePanel = new JPanel();

		ePanel.setBorder(null);

		if (color != null) {
			ePanel.setBackground(color);
		}
		return ePanel;
	} // end createEmptyPanel

	/**
	 * Appends the table's sections in print order: header and its sub-sections, group headers,
	 * data, group footers, then footer and its sub-sections.
	 */
	private void drawTable(ReportUI reportUI, ReportTable tbl,
			Vector<JPanel> panelList) {
		ReportElementPanel header = new ReportElementPanel(reportMain,
				reportUI, tbl.getHeader(), tbl, LanguageEncoder
						.getText("Table Header"));
		panelList.addElement(header);
		// create subsections

		addSubSections(tbl.getHeader(), panelList, reportUI, tbl, "TH Sub_");

		// Multi-section tables show the first inner table's data while still passing mTbl as the
		// owning table.
		if (tbl instanceof ReportMultiSectionTable) {
			ReportMultiSectionTable mTbl = (ReportMultiSectionTable) tbl;
			for (int i = 0; i < mTbl.countRowBreakHeader(); i++) {
				ReportElementPanel mheader = new ReportElementPanel(reportMain,
						reportUI, mTbl.getRowBreakHeader(i), mTbl,
						LanguageEncoder.getText("Group Header") + i);
				panelList.addElement(mheader);

				// create subsections

				addSubSections(mTbl.getRowBreakHeader(i), panelList, reportUI,
						mTbl, "GH" + i + " Sub_");
			}

			ReportElementPanel tPanel = new ReportElementPanel(reportMain,
					reportUI, mTbl.getFirstTable(), tbl, LanguageEncoder
							.getText("Table Data"));

			panelList.addElement(tPanel);

			// Group footers are added from the highest index down, so headers 0, 1 are followed by
			// data and then footers 1, 0.
			for (int i = mTbl.countRowBreakFooter() - 1; i >= 0; i--) {
				ReportElementPanel mfooter = new ReportElementPanel(reportMain,
						reportUI, mTbl.getRowBreakFooter(i), mTbl,
						LanguageEncoder.getText("Group Footer") + i);
				panelList.addElement(mfooter);
				// create subsections

				addSubSections(mTbl.getRowBreakFooter(i), panelList, reportUI,
						mTbl, "GF" + i + " Sub_");

			}

		} else {
			// A plain table's data panel uses the constructor taking the table alone.
			ReportElementPanel tPanel = new ReportElementPanel(reportMain,
					reportUI, tbl, LanguageEncoder.getText("Table Data"));
			panelList.addElement(tPanel);
		}

		ReportElementPanel footer = new ReportElementPanel(reportMain, reportUI,
				tbl.getFooter(), tbl, LanguageEncoder.getText("Table Footer"));
		panelList.addElement(footer);

		// create subsections

		addSubSections(tbl.getFooter(), panelList, reportUI, tbl, "TF Sub_");
	} // end drawTable

	void setStartPanel(JPanel panel) {
		Vector<JPanel> vec;

		// A section panel is located in its own visible-panel list; anything else is searched for
		// in this ruler's visible panels.
		if (panel instanceof ReportElementPanel) {
			vec = ((ReportElementPanel) panel).getVisiblePanels();
		} else {
			vec = getVisiblePanel();
		}
		for (int i = 0; i < vec.size(); i++) {
			if (vec.elementAt(i) == panel) {
				startPanel = i;
				return; // stop further processing
			}
		}

	} // end setStartPanel
	// react on divider change

	public void propertyChange(PropertyChangeEvent evt) {	
		// Divider events are ignored while the report is being updated, so layout changes during a
		// rebuild do not write heights back.
		if (reportMain.isUpdating()) {	
			return; // no processing updating report
		}
		// In this class only split panes register this listener, so the cast holds; every property
		// change of a split pane arrives here, not only divider moves.
		JSplitPane splitPane = (JSplitPane) evt.getSource();
		propertyChange(splitPane); // process spage
	}
	
	private synchronized void propertyChange(JSplitPane splitPane) {
		
		Component topPanel = splitPane.getTopComponent();

		// new height of the top panel in inches
		double val = (double) splitPane.getDividerLocation()
				/ QbUtil.getPixelPerInch();

		// JSplitPane reports -1 before a divider location is set; negative values are ignored.
		if (val < 0.0) {
			return; // do no action
		}
		if (topPanel instanceof ReportElementPanel) {
			// Returns early when the divider sits within 0.001 pixels of the panel's current
			// height, which filters out events that did not move it.
			double existingHeight = ((ReportElementPanel) topPanel).getHeight();
			if (existingHeight - 0.001 < splitPane.getDividerLocation()
					&& splitPane.getDividerLocation() < existingHeight + 0.001) {
				// noop
				return;
			}				
						
			// Also returns when the model height in inches already equals val, read from the
			// section for section panels and from the report table otherwise.
			if (((ReportElementPanel) topPanel).isReportSection()) {
				if (val == ((ReportElementPanel) topPanel).getElement()
						.getHeight()) {
					return;
				}
			} else {
				if (val == ((ReportElementPanel) topPanel).getReportTable()
						.getHeight()) {
					return;
				}
			}
			// The backup is taken before setHeight so the resize can be undone; afterwards the
			// selection is reset, the report marked modified and updateYRuler flagged so the
			// vertical ruler is refreshed.
			reportMain.createBackupReport();
			((ReportElementPanel) topPanel).setHeight(val);
			reportMain.resetSelectedObject(true);
			reportMain.setModified();
			reportMain.updateYRuler = true;
		}

	}

	/**
	 * On each toggle: updates the label and both rulers, stores the unit and grid step through
	 * setIsCm, then redraws the grid of every visible section panel in the new unit.
	 */
	class UnitsListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {

				isMetric.setText("cm");
				xRuler.setIsMetric(true);
				yRuler.setIsMetric(true);
				setIsCm(true);
				// Reads the panel list through reportMain.designPanel.rulerPanel rather than this
				// instance's field.
				int size = reportMain.designPanel.rulerPanel.panelList.size();
				// redraw the grid of the visible ReportElementPanels
				for (int i = 0; i < size; i++) {
					Object ele = reportMain.designPanel.rulerPanel.panelList
							.elementAt(i);
					if (ele != null && ele instanceof ReportElementPanel) {
						ReportElementPanel rep = (ReportElementPanel) ele;
						// Hidden sections are not redrawn.
						boolean isVisible = rep.isElementVisible();
						if (isVisible) {
							rep.drawGridAndPointInCM();
						}
						if (masterSectionPanel != null) {
							masterSectionPanel.drawGridAndPointInCM();
						}
					}
				}

			} else {
				// Same steps as above with inches and drawGridAndPointInINCH.
				isMetric.setText("in");
				xRuler.setIsMetric(false);
				yRuler.setIsMetric(false);
				setIsCm(false);
				int size = reportMain.designPanel.rulerPanel.panelList.size();
				// redraw the grid of the visible ReportElementPanels
				for (int i = 0; i < size; i++) {
					Object ele = reportMain.designPanel.rulerPanel.panelList
							.elementAt(i);
					if (ele != null && ele instanceof ReportElementPanel) {
						ReportElementPanel rep = (ReportElementPanel) ele;
						boolean isVisible = rep.isElementVisible();
						if (isVisible) {
							rep.drawGridAndPointInINCH();
						}
						if (masterSectionPanel != null) {
							masterSectionPanel.drawGridAndPointInINCH();
						}
					}
				}
			} // end else

		} // end itemStateChanged

	} // end UnitsListener

	/**
	 * 
	 * Sync the report isCM option and also update the report snap to grid
	 * custom name to proper value
	 * 
	 * @param isCm
	 */
	public void setIsCm(boolean isCm) {
		// Stores the unit on reportMain, then reapplies the report's current snapToGrid flag with
		// the step for that unit, e.g. cmGridStepSize after switching to centimetres.
		reportMain.isCm = isCm;
		if (!isCm) {
			reportMain.report.setSnapToGrid(reportMain.report.snapToGrid,
					reportMain.isCm, reportMain.report.gridStepSize);
		} else {
			reportMain.report.setSnapToGrid(reportMain.report.snapToGrid,
					reportMain.isCm, reportMain.report.cmGridStepSize);
		}
	}

	/**
	 * Use this method to repaint all report element panels in this ruler
	 * panels. Need to reset their offscreen image first then repaint them
	 * 
	 */
	public void repaintPanel() {
		// The loop bound comes from this panel's list while the entries are read from
		// reportMain.designPanel.rulerPanel.panelList; the last entry is the filler.
		int size = panelList.size();

		for (int i = 0; i < size - 1; i++) {
			// panel list also includes an additional panel, which should be
			// skipped
			Object temp = reportMain.designPanel.rulerPanel.panelList
					.elementAt(i);
			if (temp instanceof ReportElementPanel) {
				ReportElementPanel elt = (ReportElementPanel) temp;
				// Discarding the offscreen image makes the next paint redraw the section from the
				// model.
				elt.resetOffScreenImage();
				elt.repaint();
			}
		}
	
		if (masterSectionPanel != null) {
			masterSectionPanel.resetOffScreenImage();
			masterSectionPanel.repaint();
		}	
	}

	//
	// *********************Group Format**********************//
	//
	private void deselectFormatGroup() {
		// Clears every panel's group selection, the master panel included, then turns off
		// groupSetWidthOp on both rulers and repaints them; a failure on the vertical ruler is
		// only logged.
		Vector<JPanel> temp = panelList;

		for (int i = 0; i < temp.size(); i++) {
			if (temp.elementAt(i) instanceof ReportElementPanel) {
				ReportElementPanel panel = (ReportElementPanel) temp
						.elementAt(i);

				panel.deselectFormatSection();
			}
		}
		if (masterSectionPanel != null) {
			masterSectionPanel.deselectFormatSection();
		}
		xRuler.groupSetWidthOp = false;
		xRuler.repaintNull();

		try {
			yRuler.groupSetWidthOp = false;
			yRuler.repaintNull();
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Cannot repaint yRuler", ex);
		}
	}

	/**
	 * With shift held, each selected element is widened through its section's or table's shift by
	 * the difference, e.g. width 2.0 on a 1.5-wide element shifts by 0.5; otherwise setWidth is
	 * applied to each element directly. The master panel is not visited here.
	 */
	public void setWholeGroupWidth(double width) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				if (reportMain.isShiftSelected) { // Apply to
					// shift
					for (int j = 0; j < panel.groupFormat.size(); j++) {
						ReportElement t = panel.groupFormat.elementAt(j);
						double change = width - t.getWidth();
						if (panel.isReportSection()) {
							// panel.elt is cast as a section because isReportSection said so;
							// table panels go through the original report table instead.
							ReportSection rs = (ReportSection) panel.elt;
							rs.shift(t, true, change);
						} else {
							ReportTable rt = panel.getOriginalReportTable();
							rt.shift(t, true, change);
						}
					}
				} else {
					for (int j = 0; j < panel.groupFormat.size(); j++) {
						ReportElement t = panel.groupFormat.elementAt(j);
						t.setWidth(width);
					}

				}
				repaintPanel();
			}
		}
	}

	/**
	 * Sets the same z value on every selected element; master-panel elements are included when
	 * masterSection is set, which createMasterSection assigns together with masterSectionPanel.
	 */
	public void groupFormatSetZIndex(int z) {

		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					t.setZ(z);
				}
			}
		}
		
		if (masterSection != null) {			
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				t.setZ(z);
			}
		}

		repaintPanel();
	}

	/**
	 * Sets the height directly on each selected element, without shifting neighbours.
	 */
	public void groupFormatSetHeight(double h) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					t.setHeight(h);
				}
			}
		}
		
		if (masterSection != null) {			
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				t.setHeight(h);
			}
		}
		repaintPanel();
	}

	/**
	 * Sets the same rotation angle on each selected element, master panel included, then repaints.
	 */
	public void groupFormatSetRotation(double rot) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					t.setRotateAngle(rot);
				}
			}
		}
						
		if (masterSectionPanel != null) {
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				t.setRotateAngle(rot);
			}
		}
		repaintPanel();
	}

	/**
	 * A negative w or h leaves that dimension unchanged, so callers pass -1 to change only one.
	 * Changes go through shift with the difference, true for width and false for height; e.g. h
	 * 0.5 on a 0.3-high element shifts by 0.2.
	 */
	public void groupFormatSetBounds(double w, double h) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				if (w >= 0) {
					for (int j = 0; j < panel.groupFormat.size(); j++) {
						ReportElement t = panel.groupFormat.elementAt(j);
						double change = w - t.getWidth();
						if (panel.isReportSection()) {
							ReportSection rs = (ReportSection) panel.elt;
							rs.shift(t, true, change);
						} else {
							ReportTable rt = panel.getOriginalReportTable();
							rt.shift(t, true, change);
						}
					}
				}
				if (h >= 0) {
					for (int j = 0; j < panel.groupFormat.size(); j++) {
						ReportElement t = panel.groupFormat.elementAt(j);
						double change = h - t.getHeight();
						if (panel.isReportSection()) {
							ReportSection rs = (ReportSection) panel.elt;
							rs.shift(t, false, change);
						} else {
							ReportTable rt = panel.getOriginalReportTable();
							rt.shift(t, false, change);
						}
					}
				}
			}
		}
		
		ReportElement[] relt = null;
		if (masterSectionPanel != null) {	
			// The master panel has no section object to shift with, so the static shift works on
			// the master section's data array.
			relt = ((ReportSection)masterSectionPanel.getElement()).getData();
			if (w >= 0) {
				for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
					ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
					double change = w - t.getWidth();
					ReportElement.shift(t, relt, true, change);					
				}
			}
			if (h >= 0) {
				for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
					ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
					double change = h - t.getHeight();
					ReportElement.shift(t, relt, false, change);					
				}
			}						
		}				
		repaintPanel();
	}


	/**
	 * Only text-bearing elements (Label, Formula, Column, ColumnHeader, Title) take the font; the
	 * master-panel check lists the same types without Title.
	 */
	public void groupFormatSetFont(Font font) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						t.setFont(font);
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					t.setFont(font);
				}
			}			
		}				
		repaintPanel();
	}

	public void groupFormatSetFontBold(boolean doBold) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						Font font = t.getRefFont();
						// Style is rebuilt from scratch: 1 for bold plus 2 if the current font is
						// italic, matching Font.BOLD and Font.ITALIC; e.g. bold on an italic font
						// gives 3, and turning bold off on it gives 2.
						int style = 0;
						if (doBold) {
							style++;
						}
						if (font.isItalic()) {
							style += 2;
						}
						t.setFont(FontTable.newFont(font.getName(), style, font
								.getSize()));

					}
				}
			}
			
		}
		
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					Font font = t.getRefFont();
					int style = 0;
					if (doBold) {
						style++;
					}
					if (font.isItalic()) {
						style += 2;
					}
					t.setFont(FontTable.newFont(font.getName(), style, font
							.getSize()));
				}
			}			
		}

		
		repaintPanel();
	}

	public void groupFormatSetFontItalic(boolean doItalic) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						Font font = t.getRefFont();
						// Mirror of the bold case: 2 for italic plus 1 if the current font is
						// bold, e.g. italic on a bold font gives 3.
						int style = 0;
						if (doItalic) {
							style += 2;
						}
						if (font.isBold()) {
							style++;
						}
						t.setFont(FontTable.newFont(font.getName(), style, font
								.getSize()));
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					Font font = t.getRefFont();
					int style = 0;
					if (doItalic) {
						style += 2;
					}
					if (font.isBold()) {
						style++;
					}
					t.setFont(FontTable.newFont(font.getName(), style, font
							.getSize()));
				}
			}			
		}

		repaintPanel();
	}

	public void groupFormatSetFontUnderline(boolean doUnderline) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						// Underline is an element flag rather than a font style, so the font
						// itself is left alone.
						t.setUnderline(doUnderline);
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					t.setUnderline(doUnderline);
				}
			}			
		}

		repaintPanel();
	}

	public void groupFormatSetFontSize(int size) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						// Keeps the current name and style and changes only the size.
						Font font = t.getRefFont();
						t.setFont(FontTable.newFont(font.getName(), font
								.getStyle(), size));

					}
				}
			}
		}
		
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					Font font = t.getRefFont();
					t.setFont(FontTable.newFont(font.getName(), font
							.getStyle(), size));
				}
			}			
		}

		repaintPanel();
	}

	public void groupFormatSetFontFace(String fontFace) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						// Keeps the current style and size and changes only the face.
						Font font = t.getRefFont();
						t.setFont(FontTable.newFont(fontFace, font.getStyle(),
								font.getSize()));
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					Font font = t.getRefFont();
					t.setFont(FontTable.newFont(fontFace, font.getStyle(),
							font.getSize()));
				}
			}			
		}

		repaintPanel();
	}

	public void groupFormatSetFontColor(Color color){

	    //Obtain a reference to the current Report.

	    Report backup = reportMain.createBackupReport();

	    // The backup taken above is handed to markUndoCheckPoint after the loops, so the undo
	    // entry holds the state from before the colour change.
	    for (int i=0; i < panelList.size()-1; i++){
	      ReportElementPanel panel = (ReportElementPanel)panelList.elementAt(i);
	      if (panel.groupFormat.size()!=0){
	        for (int j=0; j< panel.groupFormat.size();j++){
	          ReportElement t = panel.groupFormat.elementAt(j);
					  String type = ReportElement.getElementType(t);
	          if (type == "Label" || type == "Formula" || type == "Column"
						|| type == "ColumnHeader"|| type == "Title") {
						t.setFontColor(color);
	          }
		    }
	    }
	  }

	  if (masterSectionPanel!= null){
	    for (int j=0; j < masterSectionPanel.groupFormat.size(); j++){
	      ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				 String type = ReportElement.getElementType(t);
	       if (type == "Label" || type == "Formula" || type == "Column"
						|| type == "ColumnHeader"){
					 t.setFontColor(color);
	       }
	    }
	  }

	  //Reuse what functions exists in ReportMain to update the undo list.

	    reportMain.markUndoCheckPoint(backup);

	    repaintPanel();
	  }
	  

	/**
	 * Sections inside a selection are skipped; ReportUtil.setBgColor receives forLine as passed,
	 * and panels are repainted after each panel with a selection.
	 */
	public void groupFormatSetBackgroundColor(Color color, boolean forLine) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					if (!(t instanceof ReportSection)) { // do not set
						// background for a
						// section
						ReportUtil.setBgColor(t, color, forLine);
					}

				}
				repaintPanel();
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				if (!(t instanceof ReportSection)) { // do not set
					ReportUtil.setBgColor(t, color, forLine);
				}
			}							
		}
	}

	/**
	 * Returns the findGroupElementType code shared by all selected elements in section panels, or
	 * -1 when they differ; an empty selection also gives -1 because type1 never leaves its start
	 * value.
	 */
	public int getGroupEditElementType() {
		int type1 = -1;
		int type2;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement elt = panel.groupFormat
							.elementAt(j);
					type2 = ReportElement.findGroupElementType(elt);
					if (type1 == -1) {
						type1 = type2;
					}
					if (type1 != type2) {
						return -1;
					}
				}
			}
		}
		return type1;
	}

	/**
	 * Returns the font shared by the selection or null on any difference. Non-text elements leave
	 * font2 at the previous text font and so do not break a match; if the first element is not
	 * text, font1 and font2 are null, equals returns false, and null is returned.
	 */
	public Font groupFormatInitFont() {
		Font font1 = null;
		Font font2 = null;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						font2 = t.getFont();
					}
					if (font1 == null) {
						font1 = font2;
					}
					if (!equals(font1, font2)) {
						return null;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					font2 = t.getFont();
				}
				if (font1 == null) {
					font1 = font2;
				}
				if (!equals(font1, font2)) {
					return null;
				}
			}							
		}
		return font1;
	}

	/**
	 * Returns the shared underline flag; false both when flags differ and when the first selected
	 * element is not text, since both values are then null.
	 */
	public boolean groupFormatInitFontUnderline() {
		Boolean underline1 = null;
		Boolean underline2 = null;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						underline2 = t.isUnderline();
					}
					if (underline1 == null) {
						underline1 = underline2;
					}
					if (underline1 == null || underline2 == null) {
						return false;
					}
					if (underline1.booleanValue() != underline2.booleanValue()) {
						return false;
					}
				}
			}
		}
		
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					underline2 = t.isUnderline();
				}
				if (underline1 == null) {
					underline1 = underline2;
				}
				if (underline1 == null || underline2 == null) {
					return false;
				}
				if (underline1.booleanValue() != underline2.booleanValue()) {
					return false;
				}
			}							
		}
		
		if (underline1 != null) {
			return underline1.booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * Same scheme as groupFormatInitFont but comparing font names; a missing font gives a null
	 * name and thus a null result.
	 */
	public String groupFormatInitFontName() {
		String font1 = null;
		String font2 = null;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						font2 = getFontName(t.getFont());
					}
					if (font1 == null) {
						font1 = font2;
					}
					if (!equals(font1, font2)) {
						return null;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					font2 = getFontName(t.getFont());
				}
				if (font1 == null) {
					font1 = font2;
				}
				if (!equals(font1, font2)) {
					return null;
				}
			}							
		}
		return font1;
	}

	/**
	 * -1 serves both as the not-yet-set marker and the mixed result; if the first element is not
	 * text, font1 stays -1 and takes the next text element's style, since -1 != -1 is false.
	 */
	public int groupFormatInitFontStyle() {
		int font1 = -1;
		int font2 = -1;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						font2 = getFontStyle(t.getFont());
					}
					if (font1 == -1) {
						font1 = font2;
					}
					if (font1 != font2) {
						return -1;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					font2 = getFontStyle(t.getFont());
				}
				if (font1 == -1) {
					font1 = font2;
				}
				if (font1 != font2) {
					return -1;
				}
			}							
		}
		return font1;
	}

	/**
	 * Unlike the underline check, null values from non-text elements are skipped: font1 takes the
	 * first non-null value and only two non-null values are compared. Returns false when mixed or
	 * when no text element is selected.
	 */
	public boolean groupFormatInitFontItalic() {
		Boolean font1 = null;
		Boolean font2 = null;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						font2 = isFontItalic(t.getFont());
					}
					if (font1 == null) {
						if (font2 != null) {
							font1 = font2;
						}
					}
					if (font1 != null && font2 != null) {
						if (font1.booleanValue() != font2.booleanValue()) {
							return false;
						}
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					font2 = isFontItalic(t.getFont());
				}
				if (font1 == null) {
					if (font2 != null) {
						font1 = font2;
					}
				}
				if (font1 != null && font2 != null) {
					if (font1.booleanValue() != font2.booleanValue()) {
						return false;
					}
				}
			}							
		}
		if (font1 == null) {
			return false;
		} else {
			return font1.booleanValue();
		}
	}

	/**
	 * Same scheme as the italic check, using isFontBold.
	 */
	public boolean groupFormatInitFontBold() {
		
		Boolean font1 = null;
		Boolean font2 = null;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						font2 = isFontBold(t.getFont());
					}
					if (font1 == null) {
						if (font2 != null) {
							font1 = font2;
						}
					}
					if (font1 != null && font2 != null) {
						if (font1.booleanValue() != font2.booleanValue()) {
							return false;
						}
					}
				}
			}
		}		

		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					font2 = isFontBold(t.getFont());
				}
				if (font1 == null) {
					if (font2 != null) {
						font1 = font2;
					}
				}
				if (font1 != null && font2 != null) {
					if (font1.booleanValue() != font2.booleanValue()) {
						return false;
					}
				}
			}							
		}
		if (font1 == null) {
			return false;
		} else {
			return font1.booleanValue();
		}

	}

	/**
	 * Same scheme as the style check: -1 when sizes differ, when nothing is selected, or when no
	 * text element has a font.
	 */
	public int groupFormatInitFontSize() {
		int font1 = -1;
		int font2 = -1;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						font2 = getFontSize(t.getFont());
					}
					if (font1 == -1) {
						font1 = font2;
					}
					if (font1 != font2) {
						return -1;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					font2 = getFontSize(t.getFont());
				}
				if (font1 == -1) {
					font1 = font2;
				}
				if (font1 != font2) {
					return -1;
				}
			}							
		}
		return font1;
	}

	
	/**
	 * Shared font colour or null when colours differ; null too when the first element is not text,
	 * because equals treats two nulls as different.
	 */
	public Color groupFormatInitFontColor() {
		Color color1 = null;
		Color color2 = null;
		
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						color2 = t.getFontColor();
					}
					if (color1 == null) {
						color1 = color2;
					}
					if (!equals(color1, color2)) {
						return null;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					color2 = t.getFontColor();
				}
				if (color1 == null) {
					color1 = color2;
				}
				if (!equals(color1, color2)) {
					return null;
				}
			}							
		}
		return color1;
	}

	/**
	 * Shared background colour of the selected text elements, following the same rules as the font
	 * colour.
	 */
	public Color groupFormatInitBackgroundColor() {
		Color color1 = null;
		Color color2 = null;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						color2 = t.getBgColor();
					}
					if (color1 == null) {
						color1 = color2;
					}
					if (!equals(color1, color2)) {
						return null;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					color2 = t.getBgColor();
				}
				if (color1 == null) {
					color1 = color2;
				}
				if (!equals(color1, color2)) {
					return null;
				}
			}							
		}
		return color1;
	}

	/**
	 * Compares the secondary-colour settings of selected columns; col2 keeps the last column seen,
	 * and compareDualColors fails on null, so a first element that is not a column yields null.
	 */
	public ReportColumn groupFormatDualColorsInitColumn() {
		ReportColumn col1 = null;
		ReportColumn col2 = null;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Column") {
						col2 = (ReportColumn) t;
					}
					if (col1 == null) {
						col1 = col2;
					}
					if (!compareDualColors(col1, col2)) {
						return null;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Column") {
					col2 = (ReportColumn) t;
				}
				if (col1 == null) {
					col1 = col2;
				}
				if (!compareDualColors(col1, col2)) {
					return null;
				}
			}							
		}
		return col1;
	}

	/**
	 * Lines supply their background colour as their border colour, which matches
	 * groupFormatSetBorderColor setting both on lines.
	 */
	public Color groupFormatInitBorderColor() {
		Color color1 = null;
		Color color2 = null;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					if (t instanceof ReportLine) {
						color2 = t.getBgColor();
					} else {
						color2 = t.getBorderColor();
					}
					if (color1 == null) {
						color1 = color2;
					}
					if (!equals(color1, color2)) {
						return null;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				if (t instanceof ReportLine) {
					color2 = t.getBgColor();
				} else {
					color2 = t.getBorderColor();
				}
				if (color1 == null) {
					color1 = color2;
				}
				if (!equals(color1, color2)) {
					return null;
				}
			}							
		}
		
		return color1;
	}

	/**
	 * Returns the thickness shared by every selected element on the given side; 0 both when
	 * thicknesses differ and when nothing is selected.
	 */
	public int groupFormatInitBorderThickness(BorderSide borderSide) {
		int thickness1 = -1;
		int thickness2 = -1;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					thickness2 = t.getBorder(borderSide);
					if (thickness1 == -1) {
						thickness1 = thickness2;
					}
					if (thickness1 != thickness2) {
						return 0;
					}
				}
			}
		}
		
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				thickness2 = t.getBorder(borderSide);
				if (thickness1 == -1) {
					thickness1 = thickness2;
				}
				if (thickness1 != thickness2) {
					return 0;
				}
			}							
		}
		
		if (thickness1 == -1) {
			return 0;
		}
		return thickness1;
	}

	/**
	 * Same scheme as the border thickness: 0 for differing radii or an empty selection.
	 */
	public int groupFormatInitRoundCornerRadius() {
		int roundCornerRadius1 = -1;
		int roundCornerRadius2 = -1;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					roundCornerRadius2 = t.getRoundCornerRadius();
					if (roundCornerRadius1 == -1) {
						roundCornerRadius1 = roundCornerRadius2;
					}
					if (roundCornerRadius1 != roundCornerRadius2) {
						return 0;
					}
				}
			}
		}
		
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				roundCornerRadius2 = t.getRoundCornerRadius();
				if (roundCornerRadius1 == -1) {
					roundCornerRadius1 = roundCornerRadius2;
				}
				if (roundCornerRadius1 != roundCornerRadius2) {
					return 0;
				}
			}							
		}
		
		if (roundCornerRadius1 == -1) {
			return 0;
		}
		return roundCornerRadius1;
	}

	/**
	 * Returns the corner flags of the first selected element without comparing the others; all
	 * four false when nothing is selected.
	 */
	public boolean[] groupFormatInitRoundCornersArray() {
		boolean[] roundCornersArray1 = new boolean[] { false, false, false,
				false };

		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				ReportElement t = panel.groupFormat
						.elementAt(0);
				return t.getRoundCornersArray();
			}
		}
		
		if (masterSectionPanel != null && masterSectionPanel.groupFormat.size() > 0) {							
				ReportElement t = masterSectionPanel.groupFormat.elementAt(0);
				return t.getRoundCornersArray();				
		}
		return roundCornersArray1;
	}

	/**
	 * Returns {width, height} only when every selected element shares both; e.g. two 1.0 x 0.25
	 * elements give {1.0, 0.25}, and a third 2.0 wide gives null. An empty selection also gives
	 * null.
	 */
	public double[] groupFormatInitBounds() {
		double w1 = -1;
		double w2 = -1;
		double h1 = -1;
		double h2 = -1;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					w2 = t.getWidth();
					h2 = t.getHeight();
					if (w1 == -1) {
						w1 = w2;
					}
					if (h1 == -1) {
						h1 = h2;
					}
					if (w1 != w2) {
						return null;
					}
					if (h1 != h2) {
						return null;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				w2 = t.getWidth();
				h2 = t.getHeight();
				if (w1 == -1) {
					w1 = w2;
				}
				if (h1 == -1) {
					h1 = h2;
				}
				if (w1 != w2) {
					return null;
				}
				if (h1 != h2) {
					return null;
				}
			}							
		}
		
		if (w1 == -1 || h1 == -1) {
			return null;
		}
		return new double[] { w1, h1 };
	}

	/**
	 * -1 means the angles differ; it is also the result when nothing is selected.
	 */
	public double groupFormatInitRotation() {
		double rot1 = -1;
		double rot2 = -1;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					rot2 = t.getRotateAngle();
					if (rot1 == -1) {
						rot1 = rot2;
					}
					if (rot1 != rot2) {
						return -1;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				rot2 = t.getRotateAngle();
				if (rot1 == -1) {
					rot1 = rot2;
				}
				if (rot1 != rot2) {
					return -1;
				}
			}							
		}
		return rot1;
	}

	/**
	 * -1 when horizontal alignments differ or nothing is selected; otherwise the shared value.
	 */
	public int groupFormatInitHAlignment() {
		int align2 = -1;
		int align1 = -1;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					align2 = t.getAlign();
					if (align1 == -1) {
						align1 = align2;
					}
					if (align1 != align2) {
						return -1;
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				align2 = t.getAlign();
				if (align1 == -1) {
					align1 = align2;
				}
				if (align1 != align2) {
					return -1;
				}
			}							
		}
		return align1;
	}

	/**
	 * -1 when vertical alignments differ or nothing is selected; otherwise the shared value.
	 */
	public int groupFormatInitVAlignment() {
		int valign2 = -1;
		int valign1 = -1;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					valign2 = t.getVAlign();
					if (valign1 == -1) {
						valign1 = valign2;
					}
					if (valign1 != valign2) {
						return -1;
					}
				}
			}
		}
				
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				valign2 = t.getVAlign();
				if (valign1 == -1) {
					valign1 = valign2;
				}
				if (valign1 != valign2) {
					return -1;
				}
			}							
		}
		return valign1;
	}

	/**
	 * Columns match only when alternate-row setting, row-break flag, secondary background, font
	 * colour, font, underline and the column index arrays agree element by element; since equals
	 * treats two nulls as different, unset secondary colours or fonts make the columns differ.
	 */
	private boolean compareDualColors(ReportColumn col1, ReportColumn col2) {
		if (col1 == null || col2 == null) {
			return false;
		}
		if (col1.getAlternateRow() != col2.getAlternateRow()) {
			return false;
		}
		if (col1.isDualColorOnRowBreak() != col2.isDualColorOnRowBreak()) {
			return false;
		}
		if (!equals(col1.getBgColor2(), col2.getBgColor2())) {
			return false;
		}
		if (!equals(col1.getFontColor2(), col2.getFontColor2())) {
			return false;
		}
		if (!equals(col1.getFont2(), col2.getFont2())) {
			return false;
		}
		if (col1.isUnderline2() != col2.isUnderline2()) {
			return false;
		}
		int[] index1 = col1.getDualColorColInfoIndex();
		int[] index2 = col2.getDualColorColInfoIndex();
		// Two null index arrays count as equal here, unlike the colour and font checks above.
		if (index1 == null && index2 == null) {
			return true;
		}
		if (index1 == null || index2 == null) {
			return false;
		}
		if (index1.length != index2.length) {
			return false;
		}
		for (int i = 0; i < index1.length; i++) {
			if (index1[i] != index2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Two nulls count as different, so an init method that has seen no value ends up returning its
	 * mixed result.
	 */
	private boolean equals(Color c1, Color c2) {
		if (c1 == null && c2 == null) {
			return false;
		}
		if (c1 == null || c2 == null) {
			return false;
		}
		return c1.equals(c2);
	}

	private boolean equals(Font f1, Font f2) {
		if (f1 == null && f2 == null) {
			return false;
		}
		if (f1 == null || f2 == null) {
			return false;
		}
		return f1.equals(f2);
	}

	private boolean equals(String f1, String f2) {
		if (f1 == null && f2 == null) {
			return false;
		}
		if (f1 == null || f2 == null) {
			return false;
		}
		return f1.equals(f2);
	}

	/**
	 * Null-safe accessors: a missing font yields null or -1, the same values the init methods use
	 * for unset.
	 */
	private String getFontName(Font font) {
		if (font == null) {
			return null;
		}
		return font.getName();
	}

	private int getFontStyle(Font font) {
		if (font == null) {
			return -1;
		}
		return font.getStyle();
	}

	private Boolean isFontItalic(Font font) {
		if (font == null) {
			return null;
		}
		return Boolean.valueOf(font.isItalic());
	}

	private Boolean isFontBold(Font font) {
		if (font == null) {
			return null;
		}
		return Boolean.valueOf(font.isBold());
	}

	private int getFontSize(Font font) {
		if (font == null) {
			return -1;
		}
		return font.getSize();
	}

	// resize to fit content

	public void groupResizeToFitContent(boolean isFit) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader"
							|| type == "Title") {
						t.setResizeToFitContent(isFit);
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Label" || type == "Formula"
						|| type == "Column" || type == "ColumnHeader") {
					t.setResizeToFitContent(isFit);
				}
			}							
		}

		repaintPanel();
	}

	// word wrap

	public void groupWordwrap(boolean isWrap) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);

					if (t instanceof SubReportObject
							|| t instanceof ReportRTFObject) {
						// do nothing
					} else {
						String type = ReportElement.getElementType(t);
						if (type == "Label" || type == "Formula"
								|| type == "Column" || type == "ColumnHeader"
								|| type == "Title") {
							t.setNoWrap(!isWrap);
						}
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				if (t instanceof SubReportObject
						|| t instanceof ReportRTFObject) {
					// do nothing
				} else {
					String type = ReportElement.getElementType(t);
					if (type == "Label" || type == "Formula"
							|| type == "Column" || type == "ColumnHeader") {
						t.setNoWrap(!isWrap);
					}
				}
			}							
		}
		repaintPanel();
	}

	// Apply render columns with dual colors

	public void groupFormatSetColumnDualColors(int rowIndex,
			boolean rowBreak, int[] colInfoIndex, Color bgColor,
			Color fontColor, Font fontStyle, boolean isUnderline) {

		// Only Column elements receive the secondary settings; the same colInfoIndex array and
		// colour objects are handed to every column.
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);
					if (type == "Column") {
						ReportColumn c = (ReportColumn) t;

						c.setAlternateRow(rowIndex);
						c.setDualColorOnRowBreak(rowBreak);
						c.setDualColorColInfoIndex(colInfoIndex);
						c.setBgColor2(bgColor);
						c.setFontColor2(fontColor);
						c.setFont2(fontStyle);
						c.setUnderline2(isUnderline);

					}
				}
			}
		}
		
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);
				if (type == "Column") {
					ReportColumn c = (ReportColumn) t;

					c.setAlternateRow(rowIndex);
					c.setDualColorOnRowBreak(rowBreak);
					c.setDualColorColInfoIndex(colInfoIndex);
					c.setBgColor2(bgColor);
					c.setFontColor2(fontColor);
					c.setFont2(fontStyle);
					c.setUnderline2(isUnderline);

				}

			}							
		}
		
		repaintPanel();

	}

	// Add Web Link

	public void groupFormatSetWebLink(String link, String hint, String target) {
		// Setting a web link clears each element's drill-down name, so the link replaces any
		// drill-down.
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					t.setLink(link);
					t.setHint(hint);
					t.setTarget(target);
					t.setDrillDownName(null);

				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				t.setLink(link);
				t.setHint(hint);
				t.setTarget(target);
				t.setDrillDownName(null);
			}							
		}
		repaintPanel();
	}

	// border thickness

	public void groupFormatSetBorderThickness(int thickness, BorderSide borderSide) {
		// forLine is derived per element here, true for ReportLine, whereas
		// groupFormatSetBorderRoundCorners takes it from the caller for every element.
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					ReportUtil.setBorderThickness(t, thickness,
							t instanceof ReportLine, borderSide);
				}
			}
		}		
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				ReportUtil.setBorderThickness(t, thickness,
						t instanceof ReportLine, borderSide);

			}							
		}
		repaintPanel();
	}

	// border round corners

	public void groupFormatSetBorderRoundCorners(int thickness,
			int roundCornerRadius, boolean[] roundCornersArray,
			boolean forLine, BorderSide borderSide) {
		// Thickness, radius and corner flags are applied together to each selected element.
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					ReportUtil.setBorderThickness(t, thickness, forLine, borderSide);
					t.setRoundCornerRadius(roundCornerRadius);
					t.setRoundCornersArray(roundCornersArray);
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				ReportUtil.setBorderThickness(t, thickness, forLine, borderSide);
				t.setRoundCornerRadius(roundCornerRadius);
				t.setRoundCornersArray(roundCornersArray);

			}							
		}
		
		repaintPanel();
	}

	// border color

	public void groupFormatSetBorderColor(Color color) {
		// Table-of-contents objects keep their border colour; lines also get the colour as
		// background, which is what groupFormatInitBorderColor reads back for them.
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);

					if (t instanceof TableOfContents) {
					} else {
						if (t instanceof ReportLine) {
							t.setBgColor(color);
						}
						t.setBorderColor(color);
					}
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);

				if (t instanceof TableOfContents) {
				} else {
					if (t instanceof ReportLine) {
						t.setBgColor(color);
					}
					t.setBorderColor(color);
				}
			}							
		}
		
		repaintPanel();
	}

	// alignment

	public void groupFormatSetAlign(short align) {
		// Sets the same horizontal alignment on every selected element, then repaints.
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					t.setAlign(align);
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				t.setAlign(align);
			}							
		}
		repaintPanel();
	}

	// valign

	public void groupFormatSetVAlign(short align) {
		// Sets the same vertical alignment on every selected element, then repaints.
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					t.setVAlign(align);
				}
			}
		}
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				t.setVAlign(align);
			}							
		}

		repaintPanel();
	}

	// delete group

	public void deleteGroup() {
		// Elements and their owning panels are collected into parallel lists first, so deleteElt
		// never runs while groupFormat is being walked; plList.elementAt(i) is the panel that
		// holds eltList.elementAt(i).
		Vector<ReportElement> eltList = new Vector<ReportElement>();
		Vector<ReportElementPanel> plList = new Vector<ReportElementPanel>();

		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					eltList.add(panel.groupFormat.elementAt(j));
					plList.add(panel);
				}
			}
		}

		for (int i = 0; i < eltList.size(); i++) {
			reportMain.deleteElt(eltList.elementAt(i), plList.elementAt(i),
					false);

		}

		// After deletion, panels that drew a bounding box drop it; other panels that still have a
		// selection stop any resize or drag.
		for (int j = 0; j < panelList.size() - 1; j++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(j);
			if (panel.drawBoundingBox) {
				panel.drawBoundingBox = false;
				panel.isBoundingBoxOp = false;
			} else if (panel.groupFormat.size() > 0) {
				panel.isResizeOp = false;
				panel.isDragOp = false;
			}
		}
		if (masterSectionPanel != null) {
			if (masterSectionPanel.groupFormat.size() > 0) {
				// Copied first for the same reason: deleting from the master panel must not
				// disturb the vector being walked.
				Vector<ReportElement> masterElts = new Vector<ReportElement>(
						masterSectionPanel.groupFormat);
				for (int i = 0; i < masterElts.size(); i++) {
					ReportElement t = masterElts.elementAt(i);
					reportMain.deleteElt(t, masterSectionPanel, false);
				}
			}

			if (masterSectionPanel.drawBoundingBox) {
				masterSectionPanel.drawBoundingBox = false;
				masterSectionPanel.isBoundingBoxOp = false;
			} else if (masterSectionPanel.groupFormat.size() > 0) {
				masterSectionPanel.isResizeOp = false;
				masterSectionPanel.isDragOp = false;
			}
		}
		// Finally clears all selections and the rulers' group-width state.
		deselectFormatGroup();
	}

	/**
	 * Formulas with no format get a default one built from their SQL type and the report's locale
	 * and time zone, so isFormatAppliabled has a format to compare; initFormat is what gets
	 * applied when the check passes.
	 */
	public void groupFormatSetDataFormat(IFormat selectedFormat,
			IFormat initFormat) {

		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				for (int j = 0; j < panel.groupFormat.size(); j++) {
					ReportElement t = panel.groupFormat.elementAt(j);
					String type = ReportElement.getElementType(t);

					if (type == "Formula") {
						IFormat elementFormat = ((ReportCell) t)
								.getDataFormat();

						if (elementFormat == null) {
							((ReportCell) t)
									.setDataFormat(FormatUtil.createFormat(
											DataType
													.mapType(((ReportCell) t)
															.getSQLType()),
											reportMain.report.getLocale(),
											reportMain.report.getTimeZone()));

							elementFormat = ((ReportCell) t).getDataFormat();
						}

						// apply only if the selected format fits the element's format
						if (FormatUtil.isFormatAppliabled(selectedFormat,
								elementFormat)) {
							((ReportCell) t).setDataFormat(initFormat);
						}
					} else if (type == "Column") {
						IFormat elementFormat = ((ReportColumn) t)
								.getDataFormat();

						if (FormatUtil.isFormatAppliabled(selectedFormat,
								elementFormat)) {
							((ReportColumn) t).setDataFormat(initFormat);
						}
					}
				}
			}
		}

		// In the master panel only formulas are considered.
		if (masterSectionPanel != null) {	
			for (int j = 0; j < masterSectionPanel.groupFormat.size(); j++) {
				ReportElement t = masterSectionPanel.groupFormat.elementAt(j);
				String type = ReportElement.getElementType(t);

				if (type == "Formula") {
					IFormat elementFormat = ((ReportCell) t).getDataFormat();

					if (elementFormat == null) {
						((ReportCell) t)
								.setDataFormat(FormatUtil.createFormat(DataType
										.mapType(((ReportCell) t)
												.getSQLType()),
										reportMain.report.getLocale(),
										reportMain.report.getTimeZone()));

						elementFormat = ((ReportCell) t).getDataFormat();
					}

					// apply only if the selected format fits the element's format
					if (FormatUtil.isFormatAppliabled(selectedFormat,
							elementFormat)) {
						((ReportCell) t).setDataFormat(initFormat);
					}
				}
			}
		}

		repaintPanel();

	}

	/**
	 * True when no panel, the master panel included, has any selected element.
	 */
	public boolean isNullSelection() {
		int counter = 0;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				counter++;
			}
		}
		if (masterSectionPanel != null) {
			if ( masterSectionPanel.groupFormat.size() != 0) {
				counter++;
			}
		}
		if (counter == 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when exactly one panel, counting the master panel, has a selection; e.g. three elements
	 * in one section still count as one.
	 */
	public boolean isSinglePanel() {
		int counter = 0;
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				counter++;
			}
		}
		if (masterSectionPanel != null) {
			if ( masterSectionPanel.groupFormat.size() != 0) {
				counter++;
			}
		}
		if (counter == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Section panels are checked in display order before the master panel; null when nothing is
	 * selected.
	 */
	public ReportElementPanel getSinglePanel() {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				return panel;
			}
		}
		
		if (masterSectionPanel != null) {
			if ( masterSectionPanel.groupFormat.size() != 0) {
				return masterSectionPanel;
			}
		}
		return null;
	}

	/**
	 * Index of the first section panel with a selection; with none the loop ends at size() - 1,
	 * the filler's index, so loops that start here do nothing.
	 */
	public int getStartPanel() {

		int i;
		for (i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				break;
			}
		}
		return i;
	}

	/**
	 * Index of the last section panel with a selection, or 0 when nothing is selected.
	 */
	public int getEndPanel() {
		int selectedPanel = 0;
		for (int i = getStartPanel(); i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				selectedPanel = i;
			}
		}
		return selectedPanel;
	}

	public void setGroupAlignment(short align) {
		// The bounding box is first unified across panels so every panel aligns against the same
		// rectangle; panels from the start index on are called even if they hold no selection.
		setBoundingBoxForGroupAlign();
		for (int i = getStartPanel(); i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			panel.setGroupAlignment(align, false);
		}
		if (masterSectionPanel != null) {	
			masterSectionPanel.setGroupAlignment(align, false);
		}
	}

	public void setGroupVerticalAlignment(short align) {
		setBoundingBoxForGroupAlign();
		for (int i = getStartPanel(); i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			panel.setGroupVerticalAlignment(align, false);
		}
		if (masterSectionPanel != null) {	
			masterSectionPanel.setGroupVerticalAlignment(align, false);
		}
	}

	public void snapLeft(ReportElement elt) {
		// Every panel from the first selected one onwards snaps against elt, then the group option
		// is turned off in reportMain.
		for (int i = getStartPanel(); i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			panel.snapLeft(elt);
		}

		// deselect the group button.

		reportMain.deselectGroupOption();

	}

	public void snapMidlineV(ReportElement elt) {
		for (int i = getStartPanel(); i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			panel.snapMidlineV(elt);
		}

		// deselect the group button.

		reportMain.deselectGroupOption();

	}

	public void snapRight(ReportElement elt) {
		for (int i = getStartPanel(); i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			panel.snapRight(elt);
		}

		// deselect the group button.

		reportMain.deselectGroupOption();

	}

	/**
	 * Unlike snapLeft, covers every section panel from the top and leaves the group option alone.
	 */
	public void snapAllLeft(ReportElement elt) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			panel.snapAllLeft(elt);
		}
	}

	public void snapAllMidlineV(ReportElement elt) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			panel.snapAllMidlineV(elt);
		}
	}

	public void snapAllRight(ReportElement elt) {
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			panel.snapAllRight(elt);
		}

	}

	/**
	 * Use this method to reset all drag and resize and popup trigger in the
	 * rulerpanel to false. Does not modify anything in reportMain variables.
	 * Usually after calling this, some of the panel might not have selected
	 * report element some might not. 1st step in handling a mouse down event
	 * 
	 */
	public void resetDragAndResizeAndPopupOps() {
		// Clears the flags on every section panel and the master panel, leaving selections and
		// reportMain untouched.
		for (int i = 0; i < panelList.size() - 1; i++) { // panellist
			// has an
			// extta
			// element
			// at the
			// end for
			// space

			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			panel.isPopupTrigger = false;
			panel.isResizeOp = false;
			panel.isDragOp = false;
		}
		if (masterSectionPanel != null) {
			masterSectionPanel.isPopupTrigger = false;
			masterSectionPanel.isResizeOp = false;
			masterSectionPanel.isDragOp = false;
		}
	}

	private void cutToClipBoard(ReportElementPanel panel) {
		// The undo checkpoint is taken before anything is moved or deleted.
		reportMain.markUndoCheckPoint();

		// A non-empty clipboard is replaced by a new vector rather than emptied, so a vector taken
		// over from a previous ruler panel is left as it was.
		if (clipBoard.size() != 0) {
			panelType = 0;

			clipBoard = new Vector<ReportElement>();
		}
		pasteToAddFormula.clear();
		isCutOp = true;

		ReportElement[] rpt = new ReportElement[panel.groupFormat.size()];

		for (int i = 0; i < panel.groupFormat.size(); i++) {
			rpt[i] = panel.groupFormat.elementAt(i);
		}

		// The selection's top-left, converted with QbUtil.toInch, becomes the origin for relative
		// positions.
		double x0 = QbUtil.toInch(ReportElement.findMinX(rpt));
		double y0 = QbUtil.toInch(ReportElement.findMinY(rpt));

		Vector<ReportElement> temp = panel.groupFormat;

		// Cut moves the original elements themselves; e.g. elements at x 2.0 and 3.5 with origin
		// 2.0 end up at 0.0 and 1.5.
		for (int i = 0; i < temp.size(); i++) {
			ReportElement relt = temp.elementAt(i);
			double x = relt.getX();
			double y = relt.getY();
			relt.setX(x - x0);
			relt.setY(y - y0);

		}

		// columns are put on the clipboard as formulas referencing the column
		for (int j = 0; j < temp.size(); j++) {
			ReportElement relt = temp.elementAt(j);

			// Table columns go onto the clipboard as formula cells referencing them; everything
			// else goes on as is.
			if (relt instanceof ReportColumn) {
				ReportColumn column = (ReportColumn) relt;
				ReportCell formula = null;
				formula = getFormula(column);
				clipBoard.addElement(formula);
			} else {
				clipBoard.addElement(relt);
			}

		}

		if (panel.getElement() instanceof ReportSection) {
			panelType = REPORTSECTION;
		} else {
			panelType = REPORTTABLE;
		}

		// deleteElt may remove the element from groupFormat itself, since temp is that vector;
		// when the size shrinks the index steps back so the next element is not skipped.
		for (int k = 0; k < temp.size(); k++) {
			ReportElement relt = temp.elementAt(k);
			int tempSize = temp.size();
			reportMain.deleteElt(relt, panel, false);
			if (tempSize > temp.size()) {
				k--;
			}
		}
		panel.deselectFormatSection();

		// Paste is enabled only when something actually reached the clipboard.
		if (clipBoard.size() != 0) {
			enablePaste();
		}
	}

	/**
	 * Copy leaves the originals in place and puts new objects on the clipboard, positioned
	 * relative to the selection's top-left.
	 */
	private void copyToClipBoard(ReportElementPanel panel) {

		if (clipBoard.size() != 0) {
			panelType = 0;

			clipBoard = new Vector<ReportElement>();
		}
		isCutOp = false;

		pasteToAddFormula.clear();

		ReportElement[] rpt = new ReportElement[panel.groupFormat.size()];

		for (int i = 0; i < panel.groupFormat.size(); i++) {
			rpt[i] = panel.groupFormat.elementAt(i);
		}

		double x0 = QbUtil.toInch(ReportElement.findMinX(rpt));
		double y0 = QbUtil.toInch(ReportElement.findMinY(rpt));

		Vector<ReportElement> temp = new Vector<ReportElement>();

		for (int i = 0; i < panel.groupFormat.size(); i++) {
			ReportElement relt = panel.groupFormat.elementAt(i);
			temp.addElement(relt);
		}

		for (int j = 0; j < temp.size(); j++) {
			ReportElement element = temp.elementAt(j);
			ReportCell cell = new ReportCell();
			// Everything from a section, and non-column elements from a table panel, is duplicated
			// by type; columns from a table panel become formula cells.
			if (panel.getElement() instanceof ReportSection
					|| (panel.getElement() instanceof ReportTable && !(element instanceof ReportColumn))) {

				// In this if-else chain the first matching type wins, so CBColumnHeader,
				// CBAggrColHeader and RBColumnHeader are tested before ColumnHeader.
				if (element instanceof ReportGrid) {
					ReportGrid newGrid = new ReportGrid();
					newGrid.copy((ReportGrid) element);
					cell = newGrid;
				} else if (element instanceof ReportLine) {
					ReportLine newLine = new ReportLine();
					newLine.copy((ReportLine) element);
					cell = newLine;
				} else if (element instanceof ReportChartObject) {
					ReportChartObject newChart = new ReportChartObject();
					newChart.copy((ReportChartObject) element);
					cell = newChart;
				} else if (element instanceof ReportImage) {
					ReportImage newImage = new ReportImage();
					newImage.copy((ReportImage) element);
					cell = newImage;
				} else if (element instanceof SubReportObject) {
					SubReportObject newSubReport = new SubReportObject();
					newSubReport.copy((SubReportObject) element);
					cell = newSubReport;
				} else if (element instanceof ReportRTFObject) {
					ReportRTFObject newrtf = new ReportRTFObject(null);
					newrtf.copy((ReportRTFObject) element);
					cell = newrtf;
				} else if (element instanceof CBColumnHeader) {
					CBColumnHeader newch = new CBColumnHeader();
					newch.copy((CBColumnHeader) element);
					cell = newch;
				} else if (element instanceof CBAggrColHeader) {
					CBAggrColHeader newch = new CBAggrColHeader();
					newch.copy((CBAggrColHeader) element);
					cell = newch;
				} else if (element instanceof RBColumnHeader) {
					RBColumnHeader newch = new RBColumnHeader();
					newch.copy((RBColumnHeader) element);
					cell = newch;
				} else if (element instanceof ColumnHeader) {
					ColumnHeader newch = new ColumnHeader();
					newch.copy((ColumnHeader) element);
					cell = newch;

				} else if (element instanceof TableOfContents) {
					TableOfContents newtoc = new TableOfContents();
					newtoc.copy((TableOfContents) element);
					cell = newtoc;
				} else {

					// Any remaining element is copied as a plain ReportCell, so it must be a
					// ReportCell.
					cell.copy((ReportCell) element);
				}

				double x = cell.getX();
				double y = cell.getY();
				cell.setX(x - x0);
				cell.setY(y - y0);
				clipBoard.addElement(cell);

			} else {
				if (panel.getElement() instanceof ReportTable
						&& element instanceof ReportColumn) {
					ReportColumn column = (ReportColumn) element;
					ReportCell formula = null;
					formula = getFormula(column);
					cell = formula;

					double x = cell.getX();
					double y = cell.getY();
					cell.setX(x - x0);
					cell.setY(y - y0);
					clipBoard.addElement(cell);
				}

			}

		}

		if (panel.getElement() instanceof ReportSection) {
			panelType = REPORTSECTION;
		} else {
			panelType = REPORTTABLE;
		}

		if (clipBoard.size() != 0) {
			enablePaste();
		}

	}

	// creates a formula cell referencing the given column
	private ReportCell getFormula(ReportColumn column) {
		// The cell takes the column's position; cut and copy then make it relative.
		ReportCell formulaCell = new ReportCell();
		formulaCell.setX(column.getX());
		formulaCell.setY(column.getY());
		String tablename = column.getDBTableName();
		String referencename = column.getText();

		// Formula text is {table.column} when the column has a table name, else {column}; e.g.
		// table ORDERS and column TOTAL give {ORDERS.TOTAL}.
		if (tablename != null && tablename.length() > 0) {
			referencename = tablename + "." + referencename;
		}

		Formula formula = new Formula(nextFormulaName(), "{" + referencename
				+ "}");
		// the formula is added to the report on paste, not here; keep it in
		// pasteToAddFormula until then
		pasteToAddFormula.add(formula);
		formulaCell.setFormulaObj(formula);

		return formulaCell;
	}

	private String nextFormulaName() {
		// Needs reportMain.selectedPanel to be set.
		return reportMain.selectedPanel.nextFormulaName();
	}

	public ReportElement[] getSelectedGroup(ReportElementPanel panel) {
		if (panel == null) {
			return new ReportElement[0];
		}
		// Returns the selection as an array and clears it from the panel; a null panel gives an
		// empty array.
		ReportElement[] rpt = new ReportElement[panel.groupFormat.size()];

		for (int i = 0; i < panel.groupFormat.size(); i++) {
			rpt[i] = panel.groupFormat.elementAt(i);
		}

		panel.deselectFormatSection();
		return rpt;

	}

	/**
	 * Pastes the content of the clipboard, which contains group of copy/cut
	 * selected elements into targeted panel.
	 * 
	 * @param panel
	 */
	public void pasteFromClipBoard(ReportElementPanel panel) {
		// -1 for both sizes keeps copied subreports at their original size.
		pasteFromClipBoard(panel, -1, -1);
	}

	/**
	 * Pastes the content of the clipboard, which contains group of copy/cut
	 * selected elements into targeted panel.
	 * 
	 * @param panel
	 *            target panel to paste into
	 * @param w
	 *            new width for subreport objects if desired. use this value if
	 *            the width > 0
	 * @param h
	 *            new height for subreport objects if desired. use this value if
	 *            the height > 0
	 */
	public void pasteFromClipBoard(ReportElementPanel panel, double w, double h) {
		// Pasting into a section adds fresh copies each time, so the clipboard itself is not
		// consumed and can be pasted repeatedly.
		ReportElement elt = panel.getElement();

		for (int i = 0; i < clipBoard.size(); i++) {
			ReportElement element = clipBoard.elementAt(i);

			if (elt instanceof ReportSection) {

				ReportCell cell = new ReportCell();

				if (element instanceof ReportGrid) {
					ReportGrid newGrid = new ReportGrid();
					newGrid.copy((ReportGrid) element);
					cell = newGrid;
				} else if (element instanceof ReportLine) {
					ReportLine newLine = new ReportLine();
					newLine.copy((ReportLine) element);
					cell = newLine;
				} else if (element instanceof ReportChartObject) {
					ReportChartObject newChart = new ReportChartObject();
					newChart.copy((ReportChartObject) element);
					cell = newChart;
				} else if (element instanceof ReportImage) {
					ReportImage newImage = new ReportImage();
					newImage.copy((ReportImage) element);
					cell = newImage;
				} else if (element instanceof SubReportObject) {
					SubReportObject newSubReport = new SubReportObject();
					newSubReport.copy((SubReportObject) element);
					// w and h replace the copied size only when neither is -1, w is not 1 and h is
					// not .3.
					if (w != -1 && h != -1 && w != 1 && h != .3) {
						newSubReport.setWidth(w);
						newSubReport.setHeight(h);
					}
					cell = newSubReport;
				} else if (element instanceof ReportRTFObject) {
					ReportRTFObject newrtf = new ReportRTFObject(null);
					newrtf.copy((ReportRTFObject) element);
					cell = newrtf;
				} else if (element instanceof CBColumnHeader) {
					CBColumnHeader newCh = new CBColumnHeader();
					newCh.copy((CBColumnHeader) element);
					cell = newCh;
				} else if (element instanceof CBAggrColHeader) {
					CBAggrColHeader newCh = new CBAggrColHeader();
					newCh.copy((CBAggrColHeader) element);
					cell = newCh;
				} else if (element instanceof RBColumnHeader) {
					RBColumnHeader newCh = new RBColumnHeader();
					newCh.copy((RBColumnHeader) element);
					cell = newCh;
				} else if (element instanceof ColumnHeader) {
					ColumnHeader newch = new ColumnHeader();
					newch.copy((ColumnHeader) element);
					cell = newch;

				} else if (element instanceof TableOfContents) {
					// Table of Contents only goes in report or table headers
					if (isReportHeader(elt) || isTableHeader(elt)) {
						// A table of contents is accepted only in a section whose ID marks a
						// report header or table header, and only while the report has none;
						// otherwise a warning is shown and just this element is skipped.
						if (reportMain.report.getTableOfContentsObject() != null) {
							new JMessageDialog(
									reportMain,
									LanguageEncoder.getText("Warning"),
									LanguageEncoder
											.getText("Can only have one table of Content Object per report"));
							continue;
						} else {
							TableOfContents newtoc = new TableOfContents();
							newtoc.copy((TableOfContents) element);
							cell = newtoc;
						}
					} else {
						new JMessageDialog(reportMain, LanguageEncoder
								.getText("Warning"), LanguageEncoder
								.getText("Can only place TableOfContents in Report Header or Table Header section/sub-section."));
						continue;
					}

				} else {

					// add the formulas created for copied columns
					if (pasteToAddFormula.size() != 0) {
						// Pending formulas from copied columns are added to the report the first
						// time a plain cell is pasted, then cleared, so a later paste does not add
						// them again.
						Iterator iter = pasteToAddFormula.iterator();
						while (iter.hasNext()) {
							Formula f = (Formula) iter.next();
							try {
								reportMain.selectedPanel.addFormula(f);
							} catch (Exception e) {
								LOGGER.log(Level.WARNING, "Can't add formula", e);
							}

						}
						pasteToAddFormula.clear(); // clear the pasteToAddFormula
					}

					cell.copy((ReportCell) element);
				}
				cell.setSnapToGrid(reportMain.report.snapToGrid,
						reportMain.isCm, reportMain.report.gridStepSize);
				// Final position is the paste point in inches plus the stored offset; e.g. a paste
				// point of 2.0 inches and an offset of 0.5 gives 2.5.
				cell.setX(QbUtil.toInch(pasteX) + cell.getX());
				cell.setY(QbUtil.toInch(pasteY) + cell.getY());
				// The pasted cell carries no ID and no horizontal or vertical snap values from its
				// source.
				cell.setID("");
				cell.setSnap((short) 0);
				cell.setVSnap((short) 0);

				((ReportSection) elt).addData(cell);

			} else if (elt instanceof ReportTable) {// handle the pasting the
				// object within a table
				if (element instanceof TableOfContents) {
					// alerts user only reportheader or table header can have
					// table of content object.
					new JMessageDialog(reportMain, LanguageEncoder
							.getText("Warning"), LanguageEncoder
							.getText("Can only place TableOfContents in Report Header or Table Header section/sub-section."));
				} else {

					// only images, RTF objects and subreports may be pasted
					// into the table data
					if (isFormulaForTableData(element)) {
						// Anything other than an image, RTF object or subreport stops the whole
						// paste with a warning; elements earlier in the clipboard stay pasted.
						String msg = LanguageEncoder
								.getText("Cannot paste Label or Formula to Table Data section.");
						new JMessageDialog(reportMain, LanguageEncoder
								.getText("Warning"), msg);
						return;
					}
					ReportCell cell = (ReportCell) element;
					ReportTable table = (ReportTable) elt;

					// In a table the clipboard object itself is added rather than a copy, and it
					// is positioned after being added.
					if (cell instanceof ReportImage) {
						table.addImage((ReportImage) cell);
					} else if (cell instanceof ReportRTFObject) {
						table.addRTFObject((ReportRTFObject) cell);
					} else if (cell instanceof SubReportObject) {
						table.addSubReport((SubReportObject) cell);
					}
					// handle the new positioning of the pasted object
					cell.setSnapToGrid(reportMain.report.snapToGrid,
							reportMain.isCm, reportMain.report.gridStepSize);
					cell.setX(QbUtil.toInch(pasteX) + cell.getX());
					cell.setY(QbUtil.toInch(pasteY) + cell.getY());
					cell.setID("");
					cell.setSnap((short) 0);
					cell.setVSnap((short) 0);
				}

			}
		}

		panel.repaintPanel();

		// With an empty clipboard paste is switched off in both menu and toolbar.
		if (clipBoard.size() == 0) {
			disablePaste();
		}

	}

	private static boolean isFormulaForTableData(ReportElement cell) {
		// True for any element that is not an image, RTF object or subreport, i.e. one that cannot
		// go into table data.
		return !(cell instanceof ReportImage)
				&& !(cell instanceof ReportRTFObject)
				&& !(cell instanceof SubReportObject);
	}

	/**
	 * reset clip board
	 */
	void resetClipBoard() {
		// A new vector rather than clear(), so a vector shared with another ruler panel keeps its
		// contents.
		clipBoard = new Vector<ReportElement>();
		panelType = 0;

	}

	void enablePaste() {
		// Menu and toolbar are kept in step.
		reportMain.menuBar.setPasteEnabled(true);
		reportMain.designPanel.designToolBar.setPasteEnabled(true);

	}

	void disablePaste() {
		reportMain.menuBar.setPasteEnabled(false);
		reportMain.designPanel.designToolBar.setPasteEnabled(false);

	}

	void cutToClipBoard() {

		// Acts on reportMain.selectedPanel, which must be set.
		ReportElementPanel panel = reportMain.selectedPanel;

		cutToClipBoard(panel);
		resetBoundingBox(panel);
	}

	// implement Copy to ClipBoard Option

	void copyToClipBoard() {

		copyToClipBoard(reportMain.selectedPanel);

		resetBoundingBox(reportMain.selectedPanel);
	}

	private void resetBoundingBox(ReportElementPanel panel) {
		// Marks the report modified and turns copy/cut off, then returns the panel's drag and
		// selection offsets to -1 and ends rectangular selection.
		reportMain.setModified();
		panel.isResizeBoundingBoxOp = false;
		panel.drawBoundingBox = false;

		reportMain.setCopyCutEnabled(false);

		panel.diffY = -1;
		panel.diffX = -1;
		panel.previousY = -1;
		panel.previousX = -1;
		panel.selectionPreviousY = -1;
		panel.selectionPreviousX = -1;
		panel.selectionDiffY = -1;
		panel.selectionDiffX = -1;
		isSelecting = false;

	}

	void repaintButtons() {
		// Lets each section panel restore its button state.
		for (int i = 0; i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);

			panel.buttonReleased();

		}
	}

	// use sub-panels again to support master data section
	private void createMasterSection(ReportUI reportUI) {
		try {
			// The first report table must be a ReportTreeTable; if it is not, or anything else
			// fails, the error is logged and masterSectionScrollPane is null so no master pane is
			// shown.
			ReportTreeTable treeTable = (ReportTreeTable) reportMain.report
					.getReportTables().elementAt(0);
			masterSection = treeTable.getMasterSection();
			masterSectionPanel = new MasterSectionPanel(reportMain, reportUI,
					masterSection, treeTable.getFirstTable(),"Master Section");
													
			// A single split pane of the master panel over a blank panel, registered with this
			// listener so divider moves resize the master section too.
			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
					masterSectionPanel, createEmptyPanel(null));
			splitPane.setBorder(null);
			splitPane.setContinuousLayout(false);
			splitPane.addPropertyChangeListener(this);
			masterSectionScrollPane = new JScrollPane();

			// A local panel separate from the mainPanel field, sized by the same MAX_YHEIGHT rule
			// as createMainPanel.
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			if (splitPane.getPreferredSize().getHeight() < QbUtil
					.toPixel(MAX_YHEIGHT)) {
				Dimension spDimension = splitPane.getPreferredSize();
				mainPanel.setMinimumSize(new Dimension(Double.valueOf(
						spDimension.getWidth()).intValue(), QbUtil
						.toPixel(MAX_YHEIGHT)));
				mainPanel.setPreferredSize(new Dimension(Double.valueOf(
						spDimension.getWidth()).intValue(), QbUtil
						.toPixel(MAX_YHEIGHT)));
				mainPanel.setSize(new Dimension(Double
						.valueOf(spDimension.getWidth()).intValue(), QbUtil
						.toPixel(MAX_YHEIGHT)));
			} else {
				Dimension spDimension = splitPane.getPreferredSize();
				mainPanel.setMinimumSize(new Dimension(Double.valueOf(
						spDimension.getWidth()).intValue(), Double.valueOf(
						spDimension.getHeight()).intValue()));
				mainPanel.setPreferredSize(new Dimension(Double.valueOf(
						spDimension.getWidth()).intValue(), Double.valueOf(
						spDimension.getHeight()).intValue()));
				mainPanel.setSize(new Dimension(Double.valueOf(
						spDimension.getWidth()).intValue(), Double.valueOf(
						spDimension.getHeight()).intValue()));
			}
			mainPanel.add(BorderLayout.CENTER, splitPane);
			// Overwrites dividerSize with this pane's divider size.
			dividerSize = splitPane.getDividerSize();
			masterSectionScrollPane.getViewport().add(mainPanel);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to create master section", ex);
			masterSectionScrollPane = null;
		}
	}

	JScrollPane getMasterSectionScrollPane() {
		return masterSectionScrollPane;
	}

	/**
	 * @return the masterSectionPanel
	 */
	ReportElementPanel getMasterSectionPanel() {
		return masterSectionPanel;
	}

	/**
	 * Adds one panel per sub-section named prefix plus index, e.g. TH Sub_0; a panel that fails to
	 * build is logged at FINE and skipped, so the following sub-sections are still added.
	 */
	private void addSubSections(ReportSection parent, Vector<JPanel> panellist,
			ReportUI reportUI, ReportTable table, String prefix) {
		ReportElementPanel epanel = null;
		if (parent.getSectionCount() > 0) {
			for (int i = 0; i < parent.getSectionCount(); i++) {
				try {
				epanel = new ReportElementPanel(reportMain, reportUI,
						parent.getSection(i), table, prefix + i);
				
				panellist.addElement(epanel);
				} catch (Exception ex) {
					// ignore error
					LOGGER.log(Level.FINE, "Cannot add subsection panel", ex);
				}
			}
		}
	} // end method addSubSections
	
	/**
	 * Retrurns the divider Size. This is a fixed value
	 * @return
	 */
	int getDividerSize() {
		return dividerSize;
	}
	
	private void setBoundingBoxForGroupAlign() {
		// Each selected panel computes its own box and the union is kept; e.g. boxes at (10, 20)
		// sized 30 x 40 and at (50, 5) sized 20 x 10 merge into x 10, y 5, width 60, height 55.
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = 0;
		int maxY = 0;
		for (int i = getStartPanel(); i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);
			if (panel.groupFormat.size() != 0) {
				panel.setBoundingBoxForGroupAlign();	
				if (panel.boundingX < minX) {
					minX = panel.boundingX;
				}
				if (panel.boundingY < minY) {
					minY = panel.boundingY;
				}
				if (panel.boundingX + panel.boundingWidth > maxX) {
					maxX = panel.boundingX + panel.boundingWidth;
				}
				if (panel.boundingY + panel.boundingHeight > maxY) {
					maxY = panel.boundingY + panel.boundingHeight;
				}					
			}
		}
						
		if (masterSectionPanel != null && masterSectionPanel.groupFormat.size() > 0) {
				masterSectionPanel.setBoundingBoxForGroupAlign();
				if (masterSectionPanel.boundingX < minX) {
					minX = masterSectionPanel.boundingX;
				}
				if (masterSectionPanel.boundingY < minY) {
					minY = masterSectionPanel.boundingY;
				}
				if (masterSectionPanel.boundingX + masterSectionPanel.boundingWidth > maxX) {
					maxX = masterSectionPanel.boundingX + masterSectionPanel.boundingWidth;
				}
				if (masterSectionPanel.boundingY + masterSectionPanel.boundingHeight > maxY) {
					maxY = masterSectionPanel.boundingY + masterSectionPanel.boundingHeight;
				}					
		}		
		// The union is written back to every panel from the start index on, including those
		// without a selection, and to the master panel only if it has one.
		for (int i = getStartPanel(); i < panelList.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel) panelList
					.elementAt(i);						
			panel.boundingX = minX;			
			panel.boundingWidth = maxX - minX;			
			panel.boundingY = minY;			
			panel.boundingHeight = maxY - minY;							
		}
		if (masterSectionPanel != null && masterSectionPanel.groupFormat.size() > 0) {
			masterSectionPanel.boundingX = minX;			
			masterSectionPanel.boundingWidth= maxX - minX;			
			masterSectionPanel.boundingY = minY;			
			masterSectionPanel.boundingHeight = maxY - minY;								
		}
	}

	/**
	 *  
	 * Sets the scroll bar position to show the reportelement in a good position
	 * for end user
	 * @param panel
	 * @param element
	 */
	public void setViewPosition(ReportElementPanel panel,  ReportElement element) {
		// y is the element's offset from the canvas top: height plus one divider for every visible
		// section panel above the target, then the element's Y when it lies within the panel; e.g.
		// two 100-pixel panels with divider 5 give 210 first.
		int x = element.getXPos();
		int y = 0;
		Vector<JPanel> panels = getVisiblePanel();
		for (Object obj: panels) {			
			if (!(obj instanceof ReportElementPanel) ) {
				continue;
			}
			ReportElementPanel p = (ReportElementPanel) obj;
			if (p == panel) {
				break;
			}
			y += p.getHeight();
			y += this.getDividerSize();
		}
		
		if (element.getYPos() < panel.getHeight()) {
			y+= element.getYPos();
		}
		JViewport viewport = this.getViewport();
		Point pt = viewport.getViewPosition();
		Rectangle rect = viewport.getBounds();

		// Nothing scrolls when the element's whole rectangle already lies inside the viewport.
		if (x >= pt.getX() && y >= pt.getY() && x + element.getWidthOfElement() <= pt.getX() + rect.width
				&& y + element.getHeightOfElement() <= pt.getY() + rect.height) {
			return; // element already visible
		}

		// scroll to make the element visible
		int resX = x - rect.width / 2 + element.getWidthOfElement() / 2;
		// The element's centre is placed at the viewport centre, clamped at 0; e.g. x 900, width
		// 100 and a 600-pixel viewport give 900 - 300 + 50 = 650.
		if (resX < 0) {
			resX = 0;
		}

		int resY = y - rect.height / 2 + element.getHeightOfElement() / 2;
		if (resY < 0) {
			resY = 0;
		}

		viewport.setViewPosition(new Point(resX, resY));		
	}
	
	  private static boolean isReportHeader(ReportElement e) {
		    // Judged only by the RPT_HDR prefix of the ID.
		    return e.getID().startsWith("RPT_HDR");
		  }

		  /**
		   * Returns whether or not the ReportElement is a table header
		   * section, judged by its ID.
		   */
		  private static boolean isTableHeader(ReportElement e) {
		    // True when the ID starts with TBL and contains HDR anywhere after that.
		    return e.getID().startsWith("TBL") && e.getID().indexOf("HDR") != -1;
		  }

} // end class
