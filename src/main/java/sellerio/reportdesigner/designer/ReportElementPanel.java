/*
 * Shows one band of a report layout, either a ReportSection or one row of a ReportTable, as an
 * editable Swing panel, and handles selecting, dragging, resizing, aligning, snapping and
 * inserting elements on it. Painting builds an off-screen image of the grid, the elements and the
 * guide lines, then adds XOR dashed outlines and the rubber-band box on top. The mouse and key
 * adapters set the drag, resize and box flags and offsets that the drawing code reads. Panels work
 * together through the ruler panel's visible panel list: each keeps its own groupFormat selection
 * and draggedObjects, and lines and grids that cross bands are handled as per-panel segments.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.designer.adapter.RptEltKeyAdapter;
import sellerio.reportdesigner.designer.adapter.RptEltMouseAdapter;
import sellerio.reportdesigner.report.PageGraphics;
import sellerio.reportdesigner.report.ReportUI;
import javax.swing.JSplitPane;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.reportdesigner.ReportElements.CrossTabReportSection;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.report.ReportGraphics;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.designer.adapter.NormalAdapter;
import java.awt.Font;
import java.lang.reflect.Array;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.designer.groupformat.GroupAlignmentDialog;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.ReportElements.BorderSide;
import sellerio.reportdesigner.util.internal.ReportUtil;
import java.awt.Cursor;
import java.util.Iterator;
import java.sql.Types;
import sellerio.common.util.internal.DataType;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.common.client.ReadDatabase;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.querybuilder.query.QueryBuilder;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.IAggregateConstants;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.ParseException;
import sellerio.reportdesigner.report.Script;

public class ReportElementPanel extends JPanel {

    private static final Logger LOGGER = Logger.getLogger(ReportElementPanel.class.getName());

    /**
     * Registered by the constructor as both mouse listener and mouse-motion listener, so press,
     * drag and release handling on this band starts there; it is given this panel so it can set
     * the drag and resize state read by the drawing code.
     */
    private RptEltMouseAdapter mAdapter = new RptEltMouseAdapter(this);

    /**
     * Keyboard handler registered in the constructor; the panel is made focusable when
     * IOUtil.isJava14() returns true so that key events can reach it.
     */
    private RptEltKeyAdapter kAdapter = new RptEltKeyAdapter(this);

    // flag for skipping drag
    private boolean skipDrawDraggedObjects = false;

    // flag for adjusting drawing points of dragged line
    public int dragDashYOffset = 0;
    /**
     * Set on the destination panel by setupDraggedDestPanel; drawBorder adds it, minus
     * dragDashYOffset, to the Y of dragged elements that this band's element does not contain, so
     * outlines of elements coming from another band appear at the drop position.
     */
    public int draggedDy = 0;

    /**
     * Head nodes already resized during one resizeGridOrVertLines pass; a line or grid spanning
     * several bands sits in the groupFormat of each of them, and this list keeps it from being
     * resized once per band.
     */
    private Vector<ReportElement> resizedLines;
    /**
     * Replacement lines and grids produced by that pass; selectResizedReAddedLines selects them
     * and reinserts them into the explorer once every panel has been processed.
     */
    private Vector<ReportElement> resizedReAdd = new Vector<ReportElement>();

    /**
     * Owner window; holds the report, the selected panel and object, the insert-mode flags, the
     * ruler panel and the explorer that this panel reads and updates.
     */
    public ReportMain reportMain;

    /**
     * Element drawn by this panel: a ReportTable for a table row band, otherwise a ReportSection.
     * paintComponent substitutes a new ReportTable when it is null.
     */
    ReportElement elt;

    /**
     * Renderer used to draw the cells, sections and guide lines into the off-screen image.
     */
    ReportUI reportUI;

    /**
     * Table this panel was created with; for table row bands elt may be a copy that paintComponent
     * refreshes from it with copyTemplate, and hit tests, row heights and shifts go through this
     * field.
     */
    ReportTable reportTable;

    /**
     * Element whose outline and ruler marks this panel shows; null when nothing is selected here.
     * setSelectedObject also records it in ReportMain.
     */
    public ReportElement selectedObject = null;

    /**
     * Mode flags for the current gesture; drawBorder reads isDragOp, isResizeOp and the ruler
     * variants to choose which dashed outline to draw, and isMetricSystem selects centimetre grid
     * drawing.
     */
    boolean isDragOp = false, isResizeOp = false, isPopupTrigger = false,
            isDragOpFromRuler = false, isResizeOpFromRuler = false,
            isMetricSystem = false;

    /**
     * Pointer position and offsets in pixels. mousePressedFromRuler records previousX/previousY
     * and zeroes diffX/diffY; mouseReleasedFromRuler compares against them and resets all four to
     * -1. deltaX/deltaY hold a second offset that drawBorder draws only when it differs from
     * diffX/diffY.
     */
    int previousX = -1, previousY = -1, diffX = -1, diffY = -1, deltaX = 0,
            deltaY = 0;

    /**
     * True while setSelectedObject holds a non-null element; drawBorder treats it like a resize
     * and draws the outline grown by the offsets.
     */
    private boolean isSelectOp = false;

    int selectionDiffX = -1, selectionDiffY = -1;

    boolean isDrawSelectionBoxOp = false;

    int selectionPreviousX = -1, selectionPreviousY = -1;

    int originX = -1, originY = -1, endX = -1, endY = -1;

    /**
     * Rubber-band rectangle in pixels relative to this panel; setDrawBoundingBox stores it with
     * non-negative width and height, while drawSpanningBox may give neighbour panels a boundingY
     * of -1 so the top edge falls outside them.
     */
    int boundingX = 0, boundingY = 0, boundingWidth = 0, boundingHeight = 0;

    /**
     * Panels the bounding box spilled into on the last drawSpanningBox call.
     */
    ReportElementPanel[] lastSpanPanels;

    boolean isBoundingBoxOp = false, isDragBoundingBoxOp = false,
            isResizeBoundingBoxOp = false, drawBoundingBox = false;

    Rectangle boundingBox = new Rectangle();

    PopupMenuForReportElement popupMenu;

    /**
     * Label and tooltip text of this band's section button; the constructor replaces this default
     * with its sectionID argument.
     */
    String sectionID = LanguageEncoder.getText("Report Designer");

    /**
     * Height of the band in pixels; paintComponent resets it from the element height whenever the
     * two disagree and rebuilds the off-screen image.
     */
    protected int panelHeight;

    /**
     * Elements currently selected on this band, in selection order. It is also the target list of
     * the groupFormatSet methods, of alignment and of snapping, most of which clear it when done;
     * selectHelper adds to it and unselect removes from it.
     */
    public Vector<ReportElement> groupFormat;

    /**
     * Elements whose dashed outlines are drawn during a drag; may hold elements from other bands,
     * added by setupDraggedDestPanel, and temporary line or grid segments built by setupHead,
     * setupBody and setupTail.
     */
    public Vector<Object> draggedObjects = new Vector<Object>();

    public Vector<Object> selectingBox;

    /**
     * Back buffer for painting; paintComponent flushes it at the end of each paint, so every paint
     * draws into a newly created image.
     */
    Image offScreenImage;

    AbstractButton button;

    JPanel buttonPanel;

    /**
     * Pixels added to the section button height so the button column lines up with the band and
     * its divider; 6 on Mac, 5 otherwise.
     */
    int BUTTONGAP = 5;

    /**
     * Index of the table row drawn by this band; 0 for sections.
     */
    int row = 0;

    /**
     * Path into nested tree tables passed to formatted-row, height and formatted-cell lookups; the
     * constructor sets it to null.
     */
    Vector<Integer> treeStructure;

    int selectionOriginX = -1, selectionOriginY = -1;

    /**
     * Height of the row or section in inches; panelHeight holds its pixel value.
     */
    double rowHeight;

    /**
     * Hit lists from the current and previous findSelectedObject calls; when both hold the same
     * elements in the same order, repeated clicks cycle through them with selectedIndex.
     */
    Vector<ReportElement> prevSelectedElts = new Vector<ReportElement>(), curSelectedElts = new Vector<ReportElement>();
    int selectedIndex = -1;

    /**
     * Passed to copyTemplate when a table copy is refreshed before painting.
     */
    boolean applyScript = false;

    public double[] prevX, prevY, prevW, prevH;
    
    /**
     * Cached result of QueryBuilder.mapDatabaseType for the report's connection; -1 until
     * insertFieldToSQL first fills it.
     */
    private int databaseType = -1;

    /**
     * Band for row 0 with a white background.
     */
    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportElement elt,
            final ReportTable reportTable, final String sectionID) {
        this(reportMain, reportUI, elt, reportTable, sectionID, 0, Color.white);
    }

    /**
     * Table band for row 0; delegates to the row constructor.
     */
    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportTable reportTable,
            final String sectionID) {
        this(reportMain, reportUI, reportTable, sectionID, 0);
    }

    /**
     * Table row band; the table is passed both as the element and as reportTable, so elt and
     * reportTable are the same object.
     */
    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportTable reportTable,
            final String sectionID, final int row) {
        this(reportMain, reportUI, reportTable, reportTable, sectionID, row,
                Color.white);
    }

    /**
     * Row 0 with a chosen background colour.
     */
    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportElement elt,
            final ReportTable reportTable, final String sectionID, Color color) {
        this(reportMain, reportUI, elt, reportTable, sectionID, 0, color);
    }

    /**
     * Stores the references, works out the initial height and width, and registers the listeners
     * and the popup menu. The height comes from the element, then from the row's FormattedRow for
     * tables or from the section height table for sections; with no element it is 0.30 inch.
     */
    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportElement elt,
            final ReportTable reportTable, final String sectionID,
            final int row, Color color) {
        // Focus is needed for the key adapter to receive key presses.
        if (IOUtil.isJava14()) {
            setFocusable(true);
        }
        if (IOUtil.isMac()) {
            BUTTONGAP = 6;
        }
        setBackground(color);
        setBorder(null);
        this.reportMain = reportMain;
        this.elt = elt;
        this.reportTable = reportTable;
        this.reportUI = reportUI;
        this.sectionID = sectionID;
        this.row = row;
        treeStructure = null;
        isMetricSystem = reportMain.isCm;
        // Default height comes from the element itself; a band without an element uses 0.30 inch
        // converted to pixels.
        if (elt != null) {
            rowHeight = elt.getHeight();
            panelHeight = QbUtil.toPixel(elt.getHeight());
        } else {
            rowHeight = .30;
            panelHeight = QbUtil.toPixel(.30);
        }
        // A table row with its own FormattedRow overrides the table height; with treeStructure
        // null here the top-level row is looked up.
        if (elt instanceof ReportTable) {
            final FormattedRow formattedRow = ((ReportTable) elt)
                    .getFormattedRow(row, treeStructure);
            if (formattedRow != null) {
                rowHeight = formattedRow.getRowHeight();
                panelHeight = QbUtil.toPixel(rowHeight);
            }
        } else if (elt instanceof ReportSection) {
            // A negative section height means no stored height for this tree path, and the element
            // height is kept.
            final double height = ((ReportSection) elt)
                    .getHeight(treeStructure);
            if (height >= 0) {
                rowHeight = height;
                panelHeight = QbUtil.toPixel(rowHeight);
            }
        }
        // The width covers the whole horizontal ruler so elements placed anywhere on it can be
        // drawn and hit.
        double panelWidth = RulerPanel.MAX_XWIDTH;
        setPreferredSize(new Dimension(QbUtil.toPixel(panelWidth), panelHeight));
        setMinimumSize(new Dimension(0, 0));
        addMouseListener(mAdapter);
        addMouseMotionListener(mAdapter);
        addKeyListener(kAdapter);
        // The popup menu is created once per band and reused by the section button and by
        // popupMenu(x, y, re).
        popupMenu = new PopupMenuForReportElement(reportMain, this);
        add(popupMenu);
        groupFormat = new Vector<ReportElement>();
        selectingBox = new Vector<Object>();
    }

    /**
     * Builds the section toggle button on the first call and returns the same wrapper afterwards.
     * The button joins the ruler panel's button group, so pressing one section button releases the
     * others, and the wrapper is panelHeight plus BUTTONGAP high so it lines up with the band.
     */
    JComponent getButtonPanel() {
        if (button == null) {
            button = new JToggleButton(sectionID);
            reportMain.designPanel.rulerPanel.sectionButtonGroup.add(button);
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BorderLayout());
            buttonPanel.add("Center", button);
            Dimension dim = buttonPanel.getPreferredSize();
            dim.height = panelHeight + BUTTONGAP;
            buttonPanel.setPreferredSize(dim);
            button.setToolTipText(sectionID);
            button.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(final MouseEvent e) {
                    // Pressing the section button clears the explorer and group selection, then
                    // selects the whole band: the original table for a table row, the section
                    // otherwise.
                    if (reportMain.explorer != null) {
                        reportMain.explorer.clearSelection();
                    }
                    reportMain.deselectGroupOption();
                    reportMain
                            .setSelectedObject(elt instanceof ReportTable ? reportTable
                                    : elt, ReportElementPanel.this);
                    reportMain.designPanel.rulerPanel.repaintButtons();
                    selectedPanel();
                    popupMenu(e);
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                // popup menu support
                @Override
                public void mouseClicked(final MouseEvent e) {
                    popupMenu(e);
                }

                // Both press and click call this; the visibility check keeps the click from
                // reopening a menu the press already showed.
                void popupMenu(final MouseEvent e) {
                    if (!popupMenu.isVisible()) {
                        popupMenu.setAddPasteOp(false);
                        popupMenu.addMenu(reportMain.getSelectedObject());
                        popupMenu.show(button, e.getX(), e.getY());
                    }
                }

            });
        }
        return buttonPanel;
    }

    /**
     * Swing entry point; paints the full band including outlines and the bounding box.
     */
    @Override
    public void paintComponent(final Graphics g) {
        paintComponent(g, false);
    }

    /**
     * Draws the band into the off-screen image and copies it to g. The order matters: background,
     * grid, page-width line, elements, grid points and guide lines come first, and the XOR
     * outlines go on top so content does not cover them. drawBackgroundOnly skips the outlines and
     * the final copy; every call in this class passes false.
     */
    private void paintComponent(final Graphics g,
            final boolean drawBackgroundOnly) {
        // Any exception while painting is logged at FINE and drawing stops there; flushImage still
        // runs after the catch.
        try {
            if (elt == null) {
                elt = new ReportTable();
            }
            final double orgHeight = elt.getHeight();
            final int h = QbUtil.toPixel(orgHeight);
            // The image is recreated when the element height no longer matches panelHeight, for
            // example after a row grows from 0.30 to 0.50 inch. A table copy is refreshed from the
            // original table first so it shows its latest layout.
            if (offScreenImage == null || panelHeight != h) {
                if (elt instanceof ReportTable && elt != reportTable) {
                    ((ReportTable) elt).copyTemplate(reportTable, applyScript,
                            false, true);
                }
                panelHeight = h;
                flushImage();
                offScreenImage = createImage(
                        QbUtil.toPixel(RulerPanel.MAX_XWIDTH), h);
            }
            final Graphics backBuffer = offScreenImage.getGraphics();
            super.paintComponent(backBuffer);
            // Positions restart at zero for each band, since PageGraphics here draws at a zero
            // offset.
            reportUI.initCurrentPosition();
            final PageGraphics pgg = new PageGraphics(reportUI, backBuffer,
                    0., 0.);
            // Selected elements are handed to the renderer as highlights.
            pgg.setHighlights(groupFormat);
            DesignGraphics.drawGrid(backBuffer, RulerPanel.MAX_XWIDTH,
                    orgHeight, isMetricSystem);
            DesignGraphics.drawLine(backBuffer,
                    reportMain.report.getActualPageWidth(), orgHeight);
            drawComponent(pgg);
            DesignGraphics.setGridStepSize(reportMain.report.gridStepSize);
            DesignGraphics
                    .setCmGridStepSize(reportMain.report.cmGridStepSize);
            DesignGraphics.drawPoint(backBuffer, RulerPanel.MAX_XWIDTH,
                    orgHeight, isMetricSystem);

            drawGuideLine(pgg);

            if (!drawBackgroundOnly) {
                backBuffer.setColor(Color.black);
                // In group-format mode the toolbar shows the group rather than one element.
                if (reportMain.groupFormatFlag()) {
                    reportMain.designPanel.designToolBar2.setGroupObject();
                }
                final Graphics bufGraphics = backBuffer;
                bufGraphics.drawImage(offScreenImage, 0, 0, this);
                drawDraggedObjectsBorder(bufGraphics);

                // A multi-selection draws an outline for each selected element; otherwise the
                // single selected element is shown in the toolbar, guide lines excepted.
                if (groupFormat.size() != 0) {
                    drawSelectedObjectsBorder(bufGraphics);
                } else if (selectedObject == null
                        || selectedObject instanceof GuideLine) {
                    // do nothing for selected guide line
                } else {
                    if (!reportMain.groupFormatFlag()) {
                        reportMain.designPanel.designToolBar2
                                .setObject(selectedObject);
                    } else {
                        reportMain.designPanel.designToolBar2.setGroupObject();
                    }
                }

                // The rubber-band box is drawn after the outlines so it stays on top.
                if (drawBoundingBox) {
                    drawBoundingBox(bufGraphics, 0, 0, 0, 0);
                }

                // Only now does the assembled image reach the screen graphics.
                g.drawImage(offScreenImage, 0, 0, this);
            }
            // A pending vertical ruler refresh runs once and the flag is cleared, whichever panel
            // requested it.
            if (reportMain.updateYRuler) {
                reportMain.designPanel.rulerPanel.yRuler.updateYRuler();
            }
            reportMain.updateYRuler = false;
        } catch (final Exception ex) {
            LOGGER.log(Level.FINE, "Failed to paint component", ex);
        }
        // Runs after every paint, so the next paint allocates a new image; resetOffScreenImage and
        // repaintFromScratch only drop the reference.
        flushImage();
    }

    /**
     * Releases the image's resources before dropping it; a null image is ignored.
     */
    private void flushImage() {
        if (offScreenImage == null) {
            return;
        }
        offScreenImage.flush();
        offScreenImage = null;
    }

    /**
     * Drops the image without flushing it; the next paint builds a new one at the current height.
     */
    public void resetOffScreenImage() {
        offScreenImage = null;
    }

    /**
     * Tables draw only this band's row; sections draw with the original table passed along. Any
     * other element type draws nothing.
     */
    private void drawComponent(final PageGraphics g) throws Exception {
        if (elt instanceof ReportTable) {
            reportUI.drawCells(g, (ReportTable) elt, row, treeStructure, -1, -1);
        } else if (elt instanceof ReportSection) {
            reportUI.drawSection(g, (ReportSection) elt, reportTable,
                    treeStructure);
        }
    }

    /**
     * Guide lines belonging to this band are drawn over the content.
     */
    private void drawGuideLine(final PageGraphics g) throws Exception {
        reportUI.drawGuideLine(g, reportTable, elt);
    }

    public boolean isReportSection() {
        return elt instanceof ReportSection;
    }

    public ReportElement getElement() {
        return elt;
    }

    /**
     * The element itself when it is a table, otherwise the table the band was created with, so
     * section bands return that table or null.
     */
    ReportTable getReportTable() {
        if (elt instanceof ReportTable) {
            return (ReportTable) elt;
        } else {
            return reportTable;
        }
    }

    public ReportTable getOriginalReportTable() {
        return reportTable;
    }

    /**
     * Sets the band height in inches; a table copy also resizes the original table. buttonPanel is
     * dereferenced, so getButtonPanel must have run first. The button wrapper gets the new pixel
     * height plus BUTTONGAP, and the ruler relays out its buttons.
     */
    void setHeight(final double inches) {
        elt.setHeight(inches);
        if (elt instanceof ReportTable) {
            reportTable.setHeight(inches);
        }
        final Dimension dim = buttonPanel.getPreferredSize();
        dim.height = QbUtil.toPixel(inches) + BUTTONGAP;
        buttonPanel.setPreferredSize(dim);
        reportMain.designPanel.rulerPanel.updateButtonPanel();
    }

    /**
     * Changes the height of this row only. For tables the row's FormattedRow in reportTable is
     * created or updated, and the same row of the report's first table is kept in step; for
     * sections the height is stored for the tree path through addToHeightTable. Other element
     * types change nothing.
     */
    void setOneRowHeight(final double inches) {
        if (elt instanceof ReportTable) {
            rowHeight = inches;
            panelHeight = QbUtil.toPixel(rowHeight);
            FormattedRow formattedRow = reportTable.getFormattedRow(row,
                    treeStructure);
            if (formattedRow == null) {
                formattedRow = new FormattedRow(inches, null);
                reportTable.addFormattedRow(row, treeStructure, formattedRow);
            } else {
                formattedRow.setRowHeight(inches);
            }

            // keep the first report table's row height in step
            final ReportTable table = reportMain.report
                    .getReportTables().elementAt(0);
            formattedRow = table.getFormattedRow(row, treeStructure);
            if (formattedRow == null) {
                formattedRow = new FormattedRow(inches, null);
                table.addFormattedRow(row, treeStructure, formattedRow);
            } else {
                formattedRow.setRowHeight(inches);
            }
        } else if (elt instanceof ReportSection) {
            rowHeight = inches;
            panelHeight = QbUtil.toPixel(rowHeight);
            ((ReportSection) elt).addToHeightTable(inches, treeStructure);
        }
    }

    /**
     * Shows this band's name in the edit panel and presses its button.
     */
    public void selectedPanel() {
        reportMain.editPanel.setLabel(sectionID);
        reportMain.editPanel.setField(sectionID);
        reportMain.editPanel.repaint();
        buttonPressed();
    }

    /**
     * Horizontal and vertical lines and grids count; a null cell does not.
     */
    private boolean isGridLine(final ReportElement cell) {
        return cell != null
                && (cell instanceof ReportLine || cell instanceof ReportGrid);
    }

    /**
     * Bottom edge of the cell in inches; for line and grid chains it is the summed segment height
     * instead.
     */
    public double getTotalHeight(final ReportElement cell) {
        return getTotalHeight(cell, false);
    }

    private double getTotalHeight(final ReportElement cell,
            final boolean includeY) {
        return getTotalHeight(cell, getVisiblePanels(), includeY);
    }

    /**
     * For a line or grid chain, walks from the head segment and sums the segment heights, rounding
     * each to pixels before adding, then converts back to inches; a segment with negative height
     * counts as the height of the band holding it. Example: segments of 0.5 and 1.0 inch give 1.5
     * inch with includeY false. Other elements return getY() plus getHeight(), so callers subtract
     * getY() to get a height.
     */
    private static double getTotalHeight(final ReportElement cell,
            final Vector<JPanel> visiblePanel, final boolean includeY) {
        double tmp = 0;
        if (cell instanceof ReportLine) {
            for (ReportLine node = ((ReportLine) cell).getHeadNode(); node != null; node = node
                    .next()) {
                tmp += QbUtil.toPixel(getCellHeight(node, visiblePanel,
                        includeY));
            }
            return QbUtil.toInch(tmp);
        } else if (cell instanceof ReportGrid) {
            for (ReportGrid node = ((ReportGrid) cell).getHeadNode(); node != null; node = node
                    .next()) {
                tmp += QbUtil.toPixel(getCellHeight(node, visiblePanel,
                        includeY));
            }
            return QbUtil.toInch(tmp);
        } else {
            return cell.getHeight() + cell.getY();
        }
    }

    /**
     * A non-negative height is used as is, plus the node's Y when includeY is set. A negative
     * height marks a segment that fills its band, so the height of the first visible band whose
     * section or table accepts the node through update is returned, or 0 when none does.
     */
    private static double getCellHeight(final ReportImage node,
            final Vector<JPanel> visiblePanel, final boolean includeY) {
        if (includeY && node.getHeight() >= 0) {
            return node.getHeight() + node.getY();
        } else if (node.getHeight() >= 0) {
            return node.getHeight();
        } else {
            // The scan stops one short of the list size, so the last visible panel is not
            // examined.
            for (int i = 0; i < visiblePanel.size() - 1; ++i) {
                final ReportElementPanel panel = (ReportElementPanel) visiblePanel.elementAt(i);
                if (panel.getElement() instanceof ReportSection) {
                    if (((ReportSection) panel.getElement()).update(node) > -1) {
                        return ((ReportSection) panel.getElement())
                                .getHeight();
                    }
                } else {
                    // Table bands are checked against the original table first, then against the
                    // band's own table copy.
                    if (panel.getOriginalReportTable().update(node) > -1) {
                        return panel.getOriginalReportTable().getHeight();
                    } else {
                        // also look the node up in the panel's own table
                        if (panel.getReportTable().update(node) > -1) {
                            return panel.getReportTable().getHeight();
                        }
                    }
                }
            }
            return 0d;
        }
    }

    /**
     * Y of elt in inches from the top of the first visible band: the heights of the bands above
     * the one holding elt plus elt's own Y. Table bands are searched through all elements of their
     * original table, sections through their data.
     */
    private double getCellY(final ReportElement elt) {
        double y = 0;
        final Vector<JPanel> visiblePanel = getVisiblePanels();
        for (int i = 0; i < visiblePanel.size() - 1; ++i) {
            final ReportElementPanel panel = (ReportElementPanel) visiblePanel.elementAt(i);
            ReportElement[] elems = panel.getPanelElements();
            if (!(panel.getElement() instanceof ReportSection)) {
                elems = panel.getOriginalReportTable().getAllTableElements();
            }
            boolean found = false;
            for (final ReportElement elem : elems) {
                if (elem == elt) {
                    found = true;
                }
            }
            // Adding stops at the holding band; if no band holds elt, the heights of all bands but
            // the last are added.
            if (found) {
                break;
            }
            if (panel.getElement() instanceof ReportSection) {
                y += ((ReportSection) panel.getElement()).getHeight();
            } else {
                y += panel.getOriginalReportTable().getHeight();
            }
        }
        return y + elt.getY();
    }

    public ReportElement getHeadNode(final ReportElement cell) {
        return getHeadNode(cell, getVisiblePanels());
    }

    /**
     * First segment of a line or grid chain that lies in a visible band; if none does, the last
     * segment. Other elements come back unchanged. Callers use this head as the identity of a line
     * that spans bands.
     */
    public static ReportElement getHeadNode(final ReportElement cell,
            final Vector<JPanel> visiblePanel) {
        if (cell instanceof ReportLine) {
            ReportLine line = ((ReportLine) cell).getHeadNode();
            // The loop body is empty: the update clause advances along the chain until getPanel
            // finds the segment or the chain ends.
            for (int i = getPanel(line, visiblePanel); i < 0
                    && line.next() != null; i = getPanel(line = line.next(),
                    visiblePanel)) {
                ;
            }
            return line;
        } else if (cell instanceof ReportGrid) {
            ReportGrid grid = ((ReportGrid) cell).getHeadNode();
            for (int i = getPanel(grid, visiblePanel); i < 0
                    && grid.next() != null; i = getPanel(grid = grid.next(),
                    visiblePanel)) {
                ;
            }
            return grid;
        } else {
            return cell;
        }
    }

    public int getPanel(final ReportImage node) {
        return getPanel(node, getVisiblePanels());
    }

    /**
     * Index in visiblePanel of the band whose section or table accepts the node through update, or
     * -1. Sections are asked directly; table bands are asked through the original table and then
     * through their own copy.
     */
    public static int getPanel(final ReportImage node,
            final Vector<JPanel> visiblePanel) {
        for (int i = 0; i < visiblePanel.size() - 1; ++i) {
            final ReportElementPanel panel = (ReportElementPanel) visiblePanel.elementAt(i);
            if (panel.getElement() instanceof ReportSection) {
                if (((ReportSection) panel.getElement()).update(node) > -1) {
                    return i;
                }
            } else {
                if (panel.getOriginalReportTable().update(node) > -1) {
                    return i;
                }
                // also look the node up in the panel's own table
                if (panel.getReportTable().update(node) > -1) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Draws the outline and disposes g afterwards; the private overload can leave g open for
     * further drawing.
     */
    void drawBorder(final Graphics g, final int diffX, final int diffY,
            final int deltaX, final int deltaY, final ReportElement cell) {
        drawBorder(g, diffX, diffY, deltaX, deltaY, cell, true);
    }

    /**
     * Draw's the border rectangle
     *
     * @param g
     * @param diffX
     * @param diffY
     */
    private void drawBorder(Graphics g, int diffX, int diffY, int deltaX, int deltaY, ReportElement cell, boolean dispose) {

        // outside design mode a table column is drawn using its formatted cell
        if (!reportMain.isDesignMode) {
            // Outside design mode a column's outline uses the FormattedCell of this row when there
            // is one, so the box matches the cell as laid out; a failed lookup keeps the column.
            if (cell instanceof ReportColumn) {
                ReportColumn rc = (ReportColumn) cell;
                try {
                    ReportElement relt = rc.getFormatCell(row);
                    if (relt instanceof FormattedCell) {
                        cell = relt;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to format cell", ex);
                }
            }
        }

        // XOR painting lets a second draw of the same outline erase it; it is skipped only on Mac
        // when IOUtil.isJava14() returns false.
        if (!IOUtil.isMac() || IOUtil.isJava14()) {
            g.setXORMode(getBackground()); //Xor mode, not used on Mac with newer Java
        }

        // Used to extend ruler marks for lines and grids that continue into other bands.
        GridLine gl = new GridLine(getVisiblePanels());

        // With no cell a default box of 1 inch by 0.3 inch is drawn at the offset.
        if (cell == null) {
            ReportGraphics.drawDashRect(diffX, diffY, QbUtil.toPixel(1.0), QbUtil.toPixel(0.3), g);
            if (diffX != deltaX || diffY != deltaY) {
                ReportGraphics.drawDashRect(deltaX, deltaY, QbUtil.toPixel(1.0), QbUtil.toPixel(.3), g);
            }
        } else if (isDragOp) {

            // During a drag onto a crosstab section, or a table band of a crosstab report, a
            // warning is shown and nothing is drawn unless ReportMain allows crosstab moves.
            if (!reportMain.isAllowCrosstabElementMove() && ((reportMain.selectedPanel.getElement() instanceof CrossTabReportSection) || (reportMain.selectedPanel.getElement() instanceof ReportTable && reportMain.report.isCrossTab()))) {
                new JMessageDialog(reportMain, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("You cannot insert element to CrossTab report section!"));
                return;
            }

            // Grid and vertical line outlines are drawn even while skipDrawDraggedObjects is set.
            if (!skipDrawDraggedObjects || isGridOrVertLine(cell)) {
                int newY;
                // With dragged objects present, lines, grids and this band's own elements move by
                // diffY, while elements from another band are placed by draggedDy less
                // dragDashYOffset. Example: cell Y of 48 pixels, draggedDy 20 and dragDashYOffset
                // 5 give 63 pixels.
                if (draggedObjects.size() > 0) {
                    if (isGridOrVertLine(cell)) {
                        newY = QbUtil.toPixel((cell.getY())) + diffY;
                    } else if (contains(elt, cell)) {
                        newY = QbUtil.toPixel((cell.getY())) + diffY;
                    } else {
                        newY = QbUtil.toPixel((cell.getY())) + draggedDy - dragDashYOffset;
                    }
                } else {
                    newY = QbUtil.toPixel(cell.getY()) + diffY;
                }

                drawDashRect(cell, QbUtil.toPixel(cell.getX()) + diffX,
                        newY,
                        QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()), g);
            }
            // A second outline at deltaX/deltaY is drawn only when it differs from the first, and
            // the rulers are updated to show the element's new extent.
            if (diffX != deltaX || diffY != deltaY) {

                if (draggedObjects.size() == 0) {
                    drawDashRect(cell, QbUtil.toPixel(cell.getX()) + deltaX, QbUtil.toPixel(cell.getY()) + deltaY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()), g);
                } else if (isGridOrVertLine(cell)) {
                    //do nothing
                } else if (contains(elt, cell)) {
                    drawDashRect(cell, QbUtil.toPixel(cell.getX()) + deltaX, QbUtil.toPixel(cell.getY()) + deltaY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()), g);
                }

                // Pixel bounds used for ruler marks; for chains the height runs over all segments.
                int i = QbUtil.toPixel(cell.getX());
                int j = QbUtil.toPixel(cell.getY());
                int w = QbUtil.toPixel(cell.getWidth());
                int h = QbUtil.toPixel(getTotalHeight(cell) - cell.getY());
                int index = getPanelIndex();
                // A line or grid is measured from the band holding its head segment rather than
                // from this band.
                if (isGridLine(cell)) {
                    index = getPanel((ReportImage) cell);
                }
                // Converts a band-local Y to the stacked ruler Y by adding the heights of the
                // bands above.
                int ht = getOffSet(index);
                // A position left of the first pixel is shown at pixel 1 so the mark stays
                // visible; horizontal lines mark the X ruler, other elements except lines mark it
                // too.
                if (QbUtil.toPixel((cell.getX())) + deltaX >= 1) {
                    if ((selectedObject instanceof ReportLine)) {
                        if (!((ReportLine) selectedObject).isVertical()) {
                            reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i + deltaX, i + deltaX + w);
                        }
                    }
                    if (!(selectedObject instanceof ReportLine)) {
                        reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i + deltaX, i + deltaX + w);
                    }
                } else {
                    if ((selectedObject instanceof ReportLine)) {
                        if (!((ReportLine) selectedObject).isVertical()) {
                            reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(1, 1 + w);
                        }
                    }
                    if (!(selectedObject instanceof ReportLine)) {
                        reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(1, 1 + w);
                    }
                }
                // Vertical lines and grids extend their Y ruler mark by the GridLine offset for
                // the bands they cross; a selected horizontal line leaves the Y ruler alone.
                if (isGridLine(cell)) {
                    if (!(selectedObject instanceof ReportLine) || ((ReportLine) selectedObject).isVertical()) {
                        reportMain.designPanel.rulerPanel.yRuler.
                                repaintYRuler(j + deltaY + ht,
                                j + deltaY + h + ht + gl.getOffset(index, j + deltaY, j + deltaY + h));
                    }
                } else if (QbUtil.toPixel(cell.getY()) + deltaY >= 1) {
                    reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(j + deltaY + ht, j + deltaY + h + ht);
                } else {
                    reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(ht + 1, ht + 1 + h);
                }
            }
        } else {
            // Neither resize nor selection: only ruler-started gestures draw here, a box grown by
            // the offsets for ruler resizes or a moved box for ruler drags.
            if (!isResizeOp && !isSelectOp) {
                if (isResizeOpFromRuler) {
                    ReportGraphics.drawDashRect(QbUtil.toPixel((cell.getX())), QbUtil.toPixel((cell.getY())), QbUtil.toPixel(cell.getWidth()) + diffX, QbUtil.toPixel(cell.getHeight()) + diffY, g);
                    if (diffX != deltaX || diffY != deltaY) {
                        ReportGraphics.drawDashRect(QbUtil.toPixel((cell.getX())), QbUtil.toPixel((cell.getY())), QbUtil.toPixel(cell.getWidth()) + deltaX, QbUtil.toPixel(cell.getHeight()) + deltaY, g);
                    }
                } else {
                    if (isDragOpFromRuler) {
                        ReportGraphics.drawDashRect(QbUtil.toPixel((cell.getX())) + diffX, QbUtil.toPixel((cell.getY())) + diffY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel((cell.getHeight())), g);
                        if (diffX != deltaX || diffY != deltaY) {
                            ReportGraphics.drawDashRect(QbUtil.toPixel((cell.getX())) + deltaX, QbUtil.toPixel((cell.getY())) + deltaY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()), g);
                        }
                    }
                }
            } else {
                // Resize or selection: the box keeps its top-left corner and grows by the offsets;
                // when the second offset differs it is drawn and the rulers follow the new size.
                if (diffX == deltaX && diffY == deltaY) {
                    drawDashRect(cell, QbUtil.toPixel((cell.getX())), QbUtil.toPixel((cell.getY())), QbUtil.toPixel(cell.getWidth()) + diffX, QbUtil.toPixel(cell.getHeight()) + diffY, g);
                } else {
                    drawDashRect(cell, QbUtil.toPixel((cell.getX())), QbUtil.toPixel((cell.getY())), QbUtil.toPixel(cell.getWidth()) + deltaX, QbUtil.toPixel(cell.getHeight()) + deltaY, g);
                    int xInPx = QbUtil.toPixel((cell.getX()));
                    int yInPx = QbUtil.toPixel((cell.getY()));
                    int w = QbUtil.toPixel(cell.getWidth());
                    int h = QbUtil.toPixel(getTotalHeight(cell) - cell.getY());
                    int index = getPanelIndex();
                    if (isGridLine(cell)) {
                        index = getPanel((ReportImage) cell);
                    }
                    int ht = getOffSet(index);
                    if ((selectedObject instanceof ReportLine)) {
                        if (!((ReportLine) selectedObject).isVertical()) {
                            reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(xInPx, xInPx + deltaX + w);
                        }
                    }
                    if (!(selectedObject instanceof ReportLine)) {
                        // The extra 2 pixels widen the ruler mark to cover the outline itself.
                        reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(xInPx, xInPx + deltaX + w + 2);
                        reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(yInPx + ht, yInPx + ht + deltaY + h + 2);
                    }
                    if ((selectedObject instanceof ReportLine)) {
                        if (((ReportLine) selectedObject).isVertical()) {
                            reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(yInPx
                                    + ht,
                                    yInPx + ht + deltaY + h
                                    + 2 + gl.getOffset(index, yInPx, yInPx + ht + deltaY + h + 2));
                        }
                    }
                }
            }
        }
        // Only the public overload disposes; callers drawing several outlines into one buffer pass
        // false.
        if (dispose) {
            g.dispose();
        }
    }

    /**
     * Does nothing before getButtonPanel has created the button.
     */
    public void buttonReleased() {
        if (button == null) {
            return;
        }
        button.setSelected(false);
    }

    public void buttonPressed() {
        if (button == null) {
            return;
        }
        button.setSelected(true);
    }

    /**
     * Position of this band in the visible panel list, compared by identity, or -1 when it is not
     * shown.
     */
    public int getPanelIndex() {

        Vector<JPanel> vec = getVisiblePanels();
        int size = vec.size();
        boolean found = false;
        int i = 0;
        // The continue skips the increment, so i holds the found index when the loop ends.
        while (i < size && !found) {
            if (vec.elementAt(i) == this) {
                found = true;
                continue;
            }
            i++;
        }
        if (found) {
            return i;
        }

        return -1;

    }

    /**
     * Pixel Y where the band at index starts in the stacked view: the heights of visible bands
     * above it plus one divider each, with the divider size taken from a newly built JSplitPane.
     * Example: bands of 40 and 60 pixels and a 5-pixel divider give 110 for index 2. Hidden bands
     * add nothing.
     */
    public int getOffSet(int index) {
        int height = 0;
        for (int i = 0; i < index; i++) {
            ReportElementPanel ele = ((ReportElementPanel) (getVisiblePanels().elementAt(i)));
            boolean isVisible = ele.isElementVisible();
            if (isVisible) {
                height += (ele.getHeight()) + (new JSplitPane()).getDividerSize();
            }
        }
        return height;

    }

    /**
     * Starts a ruler-driven gesture: records the start point and whether it is a drag or a resize,
     * and zeroes the offsets.
     */
    public void mousePressedFromRuler(int h, int v, boolean Drag, boolean Resize) {

        previousX = h;
        previousY = v;
        diffY = 0;
        diffX = 0;
        this.isDragOpFromRuler = Drag;
        this.isResizeOpFromRuler = Resize;
    }

	/**
	 * Completes a ruler-driven move or resize at h, v. Lines and grids are rebuilt through
	 * GridLine, guide lines are replaced by new guide lines, plain elements change in place, and
	 * in shift mode the section or table shifts the selection through shiftOnMove or shift. The
	 * flags and coordinates are reset at the end in every case.
	 */
	public void mouseReleasedFromRuler(int h, int v) {
		// Drag outlines are no longer needed on any band.
		clearAllDraggedObjects();
		int x = h;
		int y = v;
		if (previousX != x || previousY != y) {
			if (isDragOpFromRuler) {
				// Without a selection, or on a band whose elements may not move, only a repaint
				// happens.
				if (selectedObject == null
						|| NormalAdapter.isNonMovableElement(this)) {
					repaintPanel();
					return;
				}
				ReportElement cell = selectedObject;
				// A ColumnWrap is not moved from the ruler; the selection is dropped instead.
				if (selectedObject instanceof ColumnWrap) {
					resetSelectedObject();
					updateRulers();
					return;
				}
				// An undo backup is made only for moves of at least 2 pixels across or more than 2
				// down, so pointer jitter creates no undo step.
				if (Math.abs(previousX - x) >= 2
						|| Math.abs(previousY - y) > 2)
					reportMain.createBackupReport();
				if (!reportMain.isShiftSelected) {
					if (isGridLine(cell)) {
						boolean isVert = (cell instanceof ReportLine)
								&& ((ReportLine) cell).isVertical();
						// Locked lines and grids stay where they are and are only reselected.
						if (cell.isLocked()) {
							reportMain.setSelectedObject(cell,
									reportMain.selectedPanel);
							updateRulers();
						} else {
							// A guide line is replaced: a new one is created at the shifted
							// position, takes over the attached elements and realigns them, and
							// the old one is removed from the report and the ruler. Undo is
							// disabled for this change.
							if (cell instanceof GuideLine) {

								// Pixel deltas become inches by dividing by pixels per inch; for
								// example 48 pixels at 96 per inch is 0.5 inch.
								double xx = cell.getX()
										+ (double) (x - previousX)
										/ QbUtil.getPixelPerInch();
								double yy = cell.getY()
										+ (double) (y - previousY)
										/ QbUtil.getPixelPerInch();
								GuideLine gl = reportMain.designPanel.rulerPanel
										.createGuideLine(xx, yy, isVert, elt);
								gl.copyElts((GuideLine) cell);
								gl.alignElts();
								reportMain.report.replaceGuideLine(
										(GuideLine) cell, gl);

								reportMain.designPanel.rulerPanel
										.removeGuideLine((GuideLine) cell);
								reportMain.menuBar.setUndoEnabled(false);
								reportMain.setSelectedObject(gl,
										reportMain.selectedPanel);
							} else {
								// A line or grid is rebuilt from its head segment by GridLine.set
								// with pixel corners; a head snapped to a horizontal guide keeps
								// its Y.
								cell = getHeadNode(cell);
								GridLine gl = new GridLine(getVisiblePanels());
								int deltaY = y - previousY;
								if (cell.getSnap() > 0)
									deltaY = 0;
								ReportElement newcell = gl.set(
										getPanel((ReportImage) cell),
										QbUtil.toPixel(cell.getX())
												+ (x - previousX),
										QbUtil.toPixel(cell.getY()) + deltaY,
										QbUtil.toPixel(cell.getWidth()
												+ cell.getX())
												+ (x - previousX),
										QbUtil.toPixel(getTotalHeight(cell))
												+ deltaY,
										cell instanceof ReportLine, isVert,
										cell);

								// Guide lines holding the old element are pointed at the
								// replacement so snapping carries over.
								if (cell.getSnap() > 0
										|| cell.getVSnap() > 0) {
									Vector<GuideLine> guidelines = findGuideLines(cell);
									for (int i = 0; i < guidelines.size(); i++) {
										guidelines.elementAt(i).replace(newcell, cell);
									}
								}
								// Selecting the old element with toggle removes it from the
								// selection before the replacement is selected and the old one is
								// removed from the bands.
								reportMain.selectedPanel.select(cell, true);
								reportMain.selectedPanel.select(newcell, false);
								gl.remove(cell);
								cell = newcell;
								updateRulers(newcell);
							}
						}
					} else {
						// Plain elements move by the pixel delta converted to inches.
						cell.setX(cell.getX() + (double) (x - previousX)
								/ QbUtil.getPixelPerInch());
						cell.setY(cell.getY() + (double) (y - previousY)
								/ QbUtil.getPixelPerInch());
						updateRulers();
					}
				} else {
					// Shift mode: the delta in inches goes to shiftOnMove of the section or
					// original table with the selected element, once across and once down.
					double w = (double) (x - previousX)/ QbUtil.getPixelPerInch();
					double h0 = (double) (y - previousY)/ QbUtil.getPixelPerInch();
					if (cell instanceof GuideLine) {
						cell = getHeadNode(cell);
						boolean isVert = (cell instanceof ReportLine)
								&& ((ReportLine) cell).isVertical();
						double xx = cell.getX() + w;
						double yy = cell.getY() + h0;
						GuideLine gl = reportMain.designPanel.rulerPanel
								.createGuideLine(xx, yy, isVert, elt);
						gl.copyElts((GuideLine) cell);
						gl.alignEltsWithShift(reportMain.designPanel.rulerPanel
								.getPanelElement(), w, h0);
						reportMain.report
								.replaceGuideLine((GuideLine) cell, gl);

						reportMain.designPanel.rulerPanel
								.removeGuideLine((GuideLine) cell);
						reportMain.menuBar.setUndoEnabled(false);
						reportMain.setSelectedObject(gl,
								reportMain.selectedPanel);
					} else {
						reportMain.createBackupReport();
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shiftOnMove(selectedObject, true, w);
							rs.shiftOnMove(selectedObject, false, h0);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shiftOnMove(selectedObject, true, w);
							rt.shiftOnMove(selectedObject, false, h0);
						}
					}
				}
				// Lines, grids and guide lines may touch other bands, so the whole design
				// repaints; other moves repaint only this band.
				reportMain.setModified();
				if (!isGridLine(cell) && !(cell instanceof GuideLine))
					repaintPanel();
				else
					reportMain.repaintPanel();
			} else if (isResizeOpFromRuler) {
				// Nothing to resize without a selection; guide lines and column wraps are not
				// resized from the ruler.
				if (selectedObject == null) {
					return;
				}
				if (selectedObject instanceof GuideLine || selectedObject instanceof ColumnWrap) {
					resetSelectedObject();
					updateRulers();
					return;
				}
				if (!NormalAdapter.isNonMovableElement(this))
					if (Math.abs(previousX - x) >= 2
							|| Math.abs(previousY - y) > 2)
						reportMain.createBackupReport();
				ReportElement cell = selectedObject;
				if (!reportMain.isShiftSelected) {
					cell = getHeadNode(cell);
					// A new size below 0.02 inch falls back to 0.01 inch. Example: width 0.1 inch
					// dragged 10 pixels left at 96 per inch gives about -0.004, so 0.01 is used.
					double resW = 0.01;
					double resH = 0.01;
					if (cell.getWidth() + (double) (x - previousX)
							/ QbUtil.getPixelPerInch() >= .02) {
						resW = cell.getWidth() + (double) (x - previousX)
								/ QbUtil.getPixelPerInch();
					}
					// For chains the height is the summed height from the head's top.
					double th = getTotalHeight(cell) - cell.getY();
					if (th + (double) (y - previousY)
							/ QbUtil.getPixelPerInch() >= .02) {
						resH = th
								+ (double) (y - previousY)
								/ QbUtil.getPixelPerInch();
					}
					// Locked lines and grids are only reselected.
					if (isGridLine(cell) && cell.isLocked()) {
						reportMain.setSelectedObject(cell,
								reportMain.selectedPanel);
						updateRulers();
					} else if (isGridLine(cell)) {
						boolean isVert = (cell instanceof ReportLine)
								&& ((ReportLine) cell).isVertical();
						cell = getHeadNode(cell);
						GridLine gl = new GridLine(getVisiblePanels());
						ReportElement newcell;
						int index = getPanel((ReportImage) cell);
						newcell = gl.set(index, QbUtil.toPixel(cell.getX()),
								QbUtil.toPixel(cell.getY()), QbUtil
										.toPixel(resW
												+ cell.getX()), QbUtil
										.toPixel(resH
												+ cell.getY()),
								cell instanceof ReportLine, isVert,
								cell);

						if (cell.getSnap() > 0
								|| cell.getVSnap() > 0) {
							Vector<GuideLine> guidelines = findGuideLines(cell);

							for (int i = 0; i < guidelines.size(); i++) {
								guidelines.elementAt(i).replace(newcell, cell);
							}
						}
						reportMain.selectedPanel.select(cell, true);
						gl.remove(cell);
						cell = newcell;
						reportMain.selectedPanel.select(newcell, false);
						updateRulers(newcell);
					} else {
						// Other elements take the new size directly.
						cell.setWidth(resW);
						cell.setHeight(resH);
					}
				} else {
					// Shift-mode resize: w and h0 are the new size in pixels and w1, h1 the change
					// in inches. An axis whose new size falls under one pixel shifts by minus the
					// old size instead, as though the element shrank to nothing on that axis.
					double width = cell.getWidth();
					double height = cell.getHeight();
					int w = QbUtil.toPixel(width) + (x - previousX);
					int h0 = QbUtil.toPixel(height) + (y - previousY);

					double w1 = (double) (x - previousX) / QbUtil.getPixelPerInch();
					double h1 = (double) (y - previousY) / QbUtil.getPixelPerInch();
					double x0 = cell.getWidth();
					double y0 = cell.getHeight();
					reportMain.createBackupReport();
					reportMain.menuBar.setUndoEnabled(false);
					if (w >= 1 && h0 >= 1) {
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shift(cell, true, w1);
							rs.shift(cell, false, h1);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shift(cell, true, w1);
							rt.shift(cell, false, h1);
						}
					} else if (w < 1 && h0 >= 1) {
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shift(cell, true, -x0);
							rs.shift(cell, false, h1);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shift(cell, true, -x0);
							rt.shift(cell, false, h1);
						}
					} else if (w >= 1 && h0 < 1) {
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shift(cell, true, w1);
							rs.shift(cell, false, -y0);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shift(cell, true, w1);
							rt.shift(cell, false, -y0);
						}
					} else {
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shift(cell, true, -x0);
							rs.shift(cell, false, -y0);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shift(cell, true, -x0);
							rt.shift(cell, false, -y0);
						}
					}
				}
				reportMain.setModified();
				if (!isGridLine(cell) && !(cell instanceof GuideLine)) {
					repaintPanel();
				} else {
					reportMain.repaintPanel();
				}
			}
		}
		// Reset on every path, including the one where the pointer did not move.
		isDragOpFromRuler = false;
		isResizeOpFromRuler = false;
		diffX = diffY = previousX = previousY = -1;
	}


	/**
	 * Empties this band's selection without touching the explorer or other bands.
	 */
	public void deselectFormatSection() {
		groupFormat.clear();
	}

	/**
	 * Clears the selection here and disables cut and copy.
	 */
	void resetSelectedObject() {
		selectedObject = null;
		reportMain.setCopyCutEnabled(false);
		reportMain.designPanel.designToolBar2.resetObject();
	}

	/**
	 * Hit test at x, y in inches. Collects every element under the point in a fixed order (tables:
	 * images, row elements, columns, sub-reports, RTF objects, master section; sections: TOC,
	 * images, then cells) and returns the one whose ID equals eltID when given. Otherwise a new or
	 * changed hit list starts at its first element, and an unchanged one returns the element at
	 * selectedIndex, advanced by one when next is set, so repeated clicks cycle. Secured elements
	 * come back as null.
	 */
	public ReportElement findSelectedObject(double x, double y, boolean next, String eltID) {
		curSelectedElts = new Vector<ReportElement>();
		int[] iarray;
		try {
			if (elt instanceof ReportTable) {
				iarray = reportTable.findImageIndex(x, y);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(reportTable.getImage(i));
					}
				}

				iarray = reportTable.findRowElementIndex(x, y, row);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(reportTable.getRowElement(
								row, i));
					}
				}

				iarray = reportTable.findReportColumnIndex(x, y, row);
				if (iarray != null) {
					for (int i : iarray) {
						// Outside design mode a column's formatted cell for this row is listed
						// just before the column and is given its column index.
						if (!reportMain.isDesignMode
								&& reportTable.getColumn(i).getFormattedCellAtRow(row) != null) {
							FormattedCell cell = (FormattedCell) reportTable.getColumn(i).getFormatCell(row);
							cell.setColumnIndex(i);
							curSelectedElts.addElement(cell);
						}
						curSelectedElts.addElement(reportTable.getColumn(i));
					}
				}

				iarray = reportTable.findSubReportIndex(x, y);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(reportTable.getSubReport(i));
					}
				}

				iarray = reportTable.findRTFObjectIndex(x, y);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(reportTable.getRTFObject(i));
					}
				}

				if (reportTable.findMasterSection(x, y) != null) {
					curSelectedElts
							.addElement(reportTable.findMasterSection(x, y));
				}

				if (eltID != null) {
					for (int j = 0; j < curSelectedElts.size(); j++) {
						ReportElement jElt = curSelectedElts.elementAt(j);
						if (jElt.getID().equals(eltID)) {
							return filterElementForSecurity(jElt);
						}
					}
				}

				// The lists are compared by size and then element by element by identity.
				if (prevSelectedElts.size() != curSelectedElts.size()) {
					prevSelectedElts = curSelectedElts;
					selectedIndex = 0;
					return filterElementForSecurity(curSelectedElts, 0);
				}

				for (int j = 0; j < prevSelectedElts.size(); j++) {
					if (prevSelectedElts.elementAt(j) != curSelectedElts.elementAt(j)) {
						prevSelectedElts = curSelectedElts;
						selectedIndex = 0;
						return filterElementForSecurity(curSelectedElts, 0);
					}
				}
			} else if (elt instanceof ReportSection) {

				if (((ReportSection) elt).findTOC(x, y) != null) {
					curSelectedElts.addElement(((ReportSection) elt).findTOC(x,
							y));
				}

				iarray = ((ReportSection) elt).findImageIndex(x, y,treeStructure);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(((ReportSection) elt)
								.getData(i));
					}
				}
				// Outside design mode section cells and formatted cells are offered in place of
				// the plain cells under the point.
				if (!reportMain.isDesignMode) {
					iarray = ((ReportSection) elt).findSectionCellIndex(x, y, treeStructure); 
					if (iarray != null) {
						for (int i : iarray) {
							curSelectedElts.addElement(((ReportSection) elt).getSectionCell(i, treeStructure));
						}
					}	

					iarray = ((ReportSection) elt).findReportCellIndex(x, y, treeStructure); 
					if (iarray != null) {
						for (int i : iarray) {
							ReportCell cell = ((ReportSection) elt).getData(i);
							if (!reportMain.isDesignMode && ((ReportSection) elt).hasFormattedCell(cell, treeStructure)) {
								curSelectedElts.addElement(((ReportSection) elt).getFormattedCell(cell, treeStructure));
							} else {
								curSelectedElts.addElement(cell);
							}
						}
					}
				} else {
					iarray = ((ReportSection) elt).findReportCellIndex(x, y, treeStructure);
					if (iarray != null) {
						for (int i : iarray) {
							ReportCell cell = ((ReportSection) elt).getData(i);
							curSelectedElts.addElement(cell);
						}
					}
				}

				if (eltID != null) {
					for (int j = 0; j < curSelectedElts.size(); j++) {
						ReportElement jElt = curSelectedElts.elementAt(j);
						if (jElt.getID().equals(eltID)) {
							return filterElementForSecurity(jElt);
						}
					}
				}
				if (prevSelectedElts.size() != curSelectedElts.size()) {
					prevSelectedElts = curSelectedElts;
					selectedIndex = 0;
					return filterElementForSecurity(curSelectedElts, 0);
				}

				for (int j = 0; j < prevSelectedElts.size(); j++) {
					if (prevSelectedElts.elementAt(j) != curSelectedElts.elementAt(j)) {
						prevSelectedElts = curSelectedElts;
						selectedIndex = 0;
						return filterElementForSecurity(curSelectedElts, 0);
					}
				}
			} else {
				return null;
			}

			// Same elements under the cursor as last time: cycle through them
			if (next)
				selectedIndex++;
			// Cycling wraps: with three hits and selectedIndex 2, next gives 3, which becomes 0.
			if (selectedIndex == prevSelectedElts.size())
				selectedIndex = 0;
			return filterElementForSecurity(curSelectedElts, selectedIndex);
		} catch (Exception e) {
			LOGGER.log(Level.FINER, "Cannot find selected object", e);
			return null;
		}
	}

	/**
	 * Element at index with the security filter applied; null for a null list or an index out of
	 * range.
	 */
	private ReportElement filterElementForSecurity(Vector<ReportElement> elements, int index) {
		if (elements == null || index < 0 || index >= elements.size()) {
			return null;
		}
		return filterElementForSecurity(elements.elementAt(index));
	}

	/**
	 * In secure mode elements with a defined security level are hidden from selection and editing
	 * by returning null.
	 */
	private ReportElement filterElementForSecurity(ReportElement element) {
		if (reportMain != null && element != null && reportMain.isSecureMode() && element.isSecurityLevelDefined()) {
			return null;
		}
		return element;
	}

	/**
	 * Columns of the original table for table bands, section data for sections, null otherwise.
	 * Snapping and getCellY iterate this array.
	 */
	private ReportElement[] getPanelElements() {
		ReportElement[] elts = null;
		if (elt instanceof ReportTable) {
			Vector<ReportColumn> columns = reportTable.getColumns();
			elts = new ReportElement[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				elts[i] = (ReportElement) columns.elementAt(i);
			}
		} else if (elt instanceof ReportSection) {
			elts = ((ReportSection) elt).getData();
		}
		return elts;
	}

	/**
	 * Checks if the panel's element is visible.
	 * 
	 * @return true if it is rendered.
	 */
	boolean isElementVisible() {
		// Only ReportTableElement instances can be hidden; other elements count as visible.
		if (elt instanceof ReportTableElement) {
			return ((ReportTableElement) elt).isVisible();
		} else {
			return true;
		}
	}

	/**
	 * Makes this section visible or invisible.
	 * 
	 * @param b
	 *            false if this panel is invisible.
	 */
	void setElementVisible(boolean b) {
		// Sections change their own visibility; table bands change the original table rather than
		// a copy.
		if (elt instanceof ReportSection) {
			((ReportTableElement) elt).setVisible(b);
		} else if (elt instanceof ReportTable) {
			reportTable.setVisible(b);
		}
	}

	/**
	 * Gets the panel's id. This may be based on the resource file.
	 * 
	 * @return the element's id.
	 */
	public String getElementName() {
		return sectionID;
	}

	/**
	 * Draws the grid and the points and sets up the lines to be measured in
	 * inches.
	 */
	void drawGridAndPointInINCH() {
		// Dropping the image makes the next paint redraw the grid with inch steps.
		resetOffScreenImage();
		isMetricSystem = false;
		repaint();
	}

	/**
	 * Draws the grid and the points and sets up the lines to be measured in
	 * centimeters.
	 */
	void drawGridAndPointInCM() {
		// Same as the inch variant, with centimetre steps.
		resetOffScreenImage();
		isMetricSystem = true;
		repaint();
	}

	public int getEndX() {
		return endX;
	}

	public int getEndY() {
		return endY;
	}

	public int getOriginY() {
		return originY;
	}

	public int getOriginX() {
		return originX;
	}

	public void setOriginX(int x) {
		originX = x;
	}

	/**
	 * Draws the rubber-band box in XOR mode: the stored rectangle when drawBoundingBox is set,
	 * otherwise a moved or resized box during box drags. paintComponent passes zero offsets.
	 * Disposes g when done.
	 */
	private void drawBoundingBox(Graphics g, int diffX, int diffY, int deltaX,
			int deltaY) {
		if (!IOUtil.isMac() || IOUtil.isJava14())
			g.setXORMode(getBackground());

		if (drawBoundingBox) {
			g.drawRect(boundingX, boundingY, boundingWidth, boundingHeight);
		} else if (isDragBoundingBoxOp) {
			g.drawRect(boundingX + diffX, boundingY + diffY, boundingWidth,
					boundingHeight);
			if (diffX != deltaX || diffY != deltaY) {
				g.drawRect(boundingX + deltaX, boundingY + deltaY,
						boundingWidth, boundingHeight);
			}
		} else if (isResizeBoundingBoxOp) {
			g.drawRect(boundingX, boundingY, boundingWidth + diffX,
					boundingHeight + diffY);
			if (diffX != deltaX || diffY != deltaY) {
				g.drawRect(boundingX, boundingY, boundingWidth + deltaX,
						boundingHeight + deltaY);
			}
		}
		g.dispose();
	}

	/**
	 * Marks the report modified and redraws this panel.
	 */
	public void repaintPanel() {
		reportMain.setModified();
		resetOffScreenImage();
		repaint();
	}

	/**
	 * Drops the off-screen image and redraws this panel from scratch.
	 */
	public void repaintFromScratch() {
		offScreenImage = null;
		repaint();
	}

	
	/**
	 * Recomputes the bounding box from the selection first.
	 */
	public void setGroupVerticalAlignment(short align) {
		setGroupVerticalAlignment(align, true);
	}

	/**Aligns more than one report element vertically*/
	public void setGroupVerticalAlignment (short align, boolean recalcBoundingBox) {
		// Backs up the report and stacks the selected groups of elements, leaving lines and grids
		// out. Groups come from ReportElement.sortElementHorizontally and are reversed for align
		// 2. The first group is set to its smallest Y for align 1 or its largest for align 2, and
		// each following group goes one running maximum height further down for align 1 or up
		// otherwise. Example with align 1: first group at 1.0 inch with tallest 0.3 inch puts the
		// next group at 1.3.
		reportMain.createBackupReport();
		reportMain.menuBar.setUndoEnabled(false);
		if (recalcBoundingBox) {
			setBoundingBoxForGroupAlign();
		}
		
		Vector<ReportElement> vct = new Vector<ReportElement>();
		for (int i = 0; i < groupFormat.size(); i++) {
			ReportElement relt = groupFormat.elementAt(i);
			if (!(relt instanceof ReportLine) && !(relt instanceof ReportGrid)) {
				vct.addElement(relt);
			}
		}
		ReportElement[] re = new ReportElement[vct.size()];
		for (int i = 0; i < vct.size(); i++) {
			re[i] = vct.elementAt(i);
		}
		// The bounding box is recomputed before sorting, but the vertical layout uses only element
		// positions.
		Vector<ReportElement[]> temp = ReportElement.sortElementHorizontally(re);
		if (temp.size() > 0) {
			if (align == 2) {
				Vector<ReportElement[]> temp2 = new Vector<ReportElement[]>();
				for (int i = 0; i < temp.size(); i++) {
					temp2.addElement(temp.elementAt(temp.size() - 1 - i));
				}
				temp = temp2;
			}
			ReportElement row1[] = temp.elementAt(0);
			if (row1 != null && row1.length > 0) {
				double y = findYValue(row1, align);
				double h = row1[0].getHeight();
				for (int j = 0; j < Array.getLength(row1); j++) {
					ReportElement relt = row1[j];
					relt.setY(y);
					if (row1[j].getHeight() > h) {
						h = row1[j].getHeight();
					}
				}
			for (int i = 1; i < temp.size(); i++) {
				ReportElement[] row = temp.elementAt(i);
				if (align == 1) {
					y += h;
				} else {
					y -= h;
				}
				for (int j = 0; j < Array.getLength(row); j++) {
					ReportElement relt = row[j];
					relt.setY(y);
					if (row[j].getHeight() > h) {
						h = row[j].getHeight();
					}
				}
			}
			}
		}
		repaintPanel();
	}
	
	/**
	 * Smallest Y for align 1, largest for align 2, the first element's Y for other values.
	 */
	private double findYValue(ReportElement re[], short align) {
		double y = re[0].getY();
		for (int i = 1; i < Array.getLength(re); i++) {
			if (align == 1 && re[i].getY() < y) {
				y = re[i].getY();
			} 
			if (align == 2 && re[i].getY() > y) {
				y = re[i].getY();
			}
		}
		return y;
	}
	
	/**
	 * Recomputes the bounding box from the selection first.
	 */
	public void setGroupAlignment(short align) {
		setGroupAlignment(align, true);
	}

	/**Aligns more than one report element horizontally*/
	public void setGroupAlignment(short align, boolean recalcBoundingBox){
		// Packs or centres the selected elements horizontally, leaving lines and grids out. align
		// 1 starts each group at the bounding box left edge and places each following element at
		// the previous one's right edge; align 2 does the mirror image from the bounding box right
		// edge; align 0 centres the whole selection on the page where it starts.
		reportMain.createBackupReport();
		reportMain.menuBar.setUndoEnabled(false);
		if (recalcBoundingBox) {
			setBoundingBoxForGroupAlign();
		}
		
		Vector<ReportElement> vct = new Vector<ReportElement>();
		for (int i = 0; i < groupFormat.size(); i++) {
			ReportElement relt = groupFormat.elementAt(i);
			if (!(relt instanceof ReportLine) && !(relt instanceof ReportGrid)) {
				vct.addElement(relt);
			}
		}
		ReportElement[] re = new ReportElement[vct.size()];
		for (int i = 0; i < vct.size(); i++) {
			re[i] = vct.elementAt(i);
		}
		Vector<ReportElement[]> temp = ReportElement.sortElementHorizontally(re);
		
		if (align == 1) {
			for (int j = 0; j < temp.size(); j++) {
				ReportElement[] r = temp.elementAt(j);
				if (r == null || r.length == 0) {
					continue;
				}
				ReportElement t0 = r[0];
				// Dividing by the pixel count of one inch turns boundingX back into inches.
				t0.setX(((double)boundingX) / QbUtil.toPixel(1.0));
				// Positions are carried in whole pixels from element to element, then converted to
				// inches.
				int x_pixel = t0.getXPos() + t0.getWidthOfElement();
				for (int k = 0; k < Array.getLength(r) - 1; k++) {
					ReportElement t2 = r[k + 1];
					t2.setX(QbUtil.toInch(x_pixel));
					x_pixel += t2.getWidthOfElement();
				}
			}
		} else if (align == 2) {
			for (int j = 0; j < temp.size(); j++) {
				ReportElement[] r = temp.elementAt(j);
				if (r == null || r.length == 0) {
					continue;
				}
				ReportElement t0 = r[r.length - 1];
				t0.setX((boundingX + (double)boundingWidth) / QbUtil.toPixel(1.0) - t0.getWidth());
				int x_pixel = t0.getXPos();
				for (int k = r.length - 1; k > 0; k--) {
					ReportElement t2 = r[k - 1];
					x_pixel -= t2.getWidthOfElement();
					t2.setX(QbUtil.toInch(x_pixel));
				}
			}
			} else if (align == 0) {
				// Example with an 8-inch page: elements spanning 9 to 11 inches lie on page 1,
				// their midpoint 10 is 2 inches into that page, so each moves right by 4 minus 2,
				// that is 2 inches, centring at 12. An element that would end left of 0 is set to
				// 0.
				double pageWidth = reportMain.report.getActualPageWidth();
				double minX = ReportElement.getMinX(re);
				int page = (int)Math.floor(minX / pageWidth);
				double groupMidPoint = (minX + ReportElement.getMaxXr(re)) / 2;
				groupMidPoint -= (pageWidth * page);
				double difference = pageWidth / 2 - groupMidPoint;
				for (ReportElement element : re) {
					element.setX(element.getX() + difference);
					if (element.getX() < 0) {
						element.setX(0.0);
					}
				}
			}
		repaintPanel();
	}

	/**Popups group alignment dialog where user specifies different alignments*/
	void popupAlignmentDialog(){
		// Only creates and shows GroupAlignmentDialog; the chosen alignment is applied elsewhere.
		GroupAlignmentDialog alignment = new GroupAlignmentDialog(reportMain);
		alignment.setVisible(true);
	}


	/**To select a column in a table*/
	public void setSelectColumn(ReportElement selectedElt){
		// Over every visible band except report and page headers and footers, selects each element
		// that is selectedElt or overlaps it horizontally, skipping secured elements and guide
		// lines. Table bands are searched through this panel's original table. The single selected
		// object is cleared afterwards and the report marked modified.
		reportMain.createBackupReport();
		Vector<JPanel> panel = getVisiblePanels();
		int startPanel = -1;
		for (int i = 0; i < panel.size(); i++){
			Object temp = panel.elementAt(i);
			if (temp instanceof ReportElementPanel){
				ReportElementPanel reportElementPanel = (ReportElementPanel) temp;				
				if (isTablePanel(reportElementPanel)){
					ReportElement elt = reportElementPanel.getElement();
				
					if (elt instanceof ReportSection) {
						ReportCell rc[] = ((ReportSection)elt).getData();
						for (int j = 0; j < Array.getLength(rc); j++){
							ReportElement t = filterElementForSecurity(rc[j]);
							if (t == null || t instanceof GuideLine){
								continue;
							}
							if (selectedElt == t || isOverLapping_in_X(selectedElt,t)){
								if (startPanel == -1) startPanel = i;
								reportElementPanel.select(t, false);
							}		
						}
					}
					if (elt instanceof ReportTable) {			
						ReportTable rt = getOriginalReportTable();
						ReportElement rc[] = rt.getTableElements();
						for (int j = 0; j < Array.getLength(rc); j++){
							ReportElement t = filterElementForSecurity(rc[j]);
							if (t == null || t instanceof GuideLine){
								continue;
							}
							if (selectedElt == t || isOverLapping_in_X(selectedElt,t)){
								if (startPanel == -1) startPanel = i;
								reportElementPanel.select(t, false);
							}		
						}
					}
					selectedObject = null;
					reportMain.setModified();
				}
			}
		}
	}
	
	/**To select a row in a table*/
	public void setSelectRow(ReportElement selectedElt){				
		// Selects every element of this band that overlaps selectedElt vertically. In design mode
		// each match goes through select; otherwise formatted cells replace plain cells, section
		// cells and row elements are included, and matches are appended to groupFormat directly.
		// The single selection is then cleared and the selected panel becomes the ruler panel's
		// single panel in design mode, this band otherwise.
		reportMain.createBackupReport();	
		if (elt instanceof ReportSection){
			if (reportMain.isDesignMode){
				ReportCell rc[] = ((ReportSection)elt).getData();
				for (int j = 0; j < Array.getLength(rc); j++){
					ReportElement t = filterElementForSecurity(rc[j]);
					if (t == null || t instanceof GuideLine){
						continue;
					}
					if (selectedElt == t || isOverLapping_in_Y(selectedElt,t)){
						select(t, false);
					}	
			}
			}else{
				ReportCell cells[] = ((ReportSection)elt).getData();
				for (int i = 0 ; i < cells.length ; i++ )
				if (((ReportSection)elt).hasFormattedCell(cells[i], treeStructure))
					cells[i] = ((ReportSection)elt).getFormattedCell(cells[i], treeStructure);
				// create ReportCell object from formattedCell object
				Vector<ReportCell> sectionCells =  ((ReportSection)elt).getSectionCells(treeStructure); 
				int sectionCellSize = 0;
				if (sectionCells != null)
					sectionCellSize = sectionCells.size();
				ReportCell[] rc = new ReportCell[cells.length + sectionCellSize];
				for (int i = 0 ; i < cells.length ; i++){
					rc[i] = cells[i];
				}
				for (int i = 0 ; i < sectionCellSize ; i++){
					rc[cells.length + i] = sectionCells.elementAt(i);
				}
		
			for (int j = 0; j < Array.getLength(rc); j++){
				ReportElement t = ((ReportElement)rc[j]);
				if (t == null || t instanceof GuideLine){
					continue;
				}
				if (selectedElt == t || isOverLapping_in_Y(selectedElt,t)){
					groupFormat.addElement(t);
				}		
			}
			}
		}
		if (elt instanceof ReportTable){			
			if (reportMain.isDesignMode){
				ReportTable rt = getOriginalReportTable();
				ReportElement rc[] = rt.getTableElements();
				for (int j = 0; j < Array.getLength(rc); j++){
					ReportElement t = filterElementForSecurity(rc[j]);
					if (t == null || t instanceof GuideLine){
						continue;
					}
					if (selectedElt == t || isOverLapping_in_Y(selectedElt,t)){
						select(t, false);
					}		
				}
			}else{		
				// For a table row outside design mode each column contributes its formatted cell
				// for this row, or the column itself, followed by the row's own extra elements.
				ReportTable rt = getOriginalReportTable();	
				Vector<ReportColumn> col = rt.getColumns();
				Vector<ReportElement> relt = new Vector<ReportElement>();
				// create ReportElemnt vector from all elements in row
				for (int i = 0 ; i < col.size() ; i++){
					ReportColumn column = col.elementAt(i);
					FormattedCell cell = column.getFormattedCellAtRow(row);
					if (cell != null)
						relt.addElement(cell);
					else
						relt.addElement(column);
				}
				FormattedRow formattedRow = rt.getFormattedRow(row, treeStructure);
				if (formattedRow != null) {
					Vector<ReportElement> rowElements = formattedRow.getRowElements();
			   		if (rowElements != null) {
						int rowElementsSize = rowElements.size() ;
						for (int i = 0 ; i < rowElementsSize ; i++){
							relt.addElement(rowElements.elementAt(i));
						}	
			   		}
				}
				// create ReportElement Vector , rc[] from all elements of row
				ReportElement rc[] = new ReportElement[relt.size()];
				for (int i = 0 ; i < relt.size() ; i++){
					rc[i] = relt.elementAt(i);
				}		
				
				for (int j = 0; j < Array.getLength(rc); j++){
					ReportElement t = rc[j];				
					if (t == null || t instanceof GuideLine){
						continue;
					}
					if (selectedElt == t || isOverLapping_in_Y(selectedElt,t)){
						groupFormat.addElement(t);
					}		
				}

			}
		}	
		reportMain.selectedObject = null;
		selectedObject = null;
		reportMain.setModified();
		ReportElementPanel panel1;
		if (reportMain.isDesignMode){
			reportMain.groupSetWidth();
			panel1 = reportMain.designPanel.rulerPanel.getSinglePanel();
		}else{
			panel1 = this;
		}
		reportMain.setSelectedPanel(panel1);
		if (panel1.getElement() instanceof ReportSection){
			reportMain.setCopyCutEnabled();
		}
		ReportElement rt[] = new ReportElement[panel1.groupFormat.size()];
		for (int j = 0; j < (panel1.groupFormat).size(); j++){
			rt[j] = panel1.groupFormat.elementAt(j);
		}
	}
	
	/**
	 * Half-open overlap test on the Y ranges. Example: 0 to 1 and 1 to 2 touch but do not overlap;
	 * 0 to 1 and 0.5 to 2 overlap.
	 */
	private boolean isOverLapping_in_Y(ReportElement elt1, ReportElement elt2){
		double y11 = elt1.getY();
		double y12 = elt1.getY() + elt1.getHeight();
		double y21 = elt2.getY();
		double y22 = elt2.getY() + elt2.getHeight();
		return ((y11 >= y21 && y11 < y22) || (y21 >= y11 && y21 < y12));
	}
	
	/**
	 * False for sections of the report header, page header, report footer or page footer; true for
	 * everything else, table bands included.
	 */
	private boolean isTablePanel(ReportElementPanel panel){
		if (panel.getElement() instanceof ReportSection){
			ReportSection rs = (ReportSection) (panel.getElement());
			if (reportMain.report.getReportHeader().containsSection(rs)) return false;
			else if (reportMain.report.getPageHeader().containsSection(rs)) return false;
			else if (reportMain.report.getReportFooter().containsSection(rs)) return false;
			else if (reportMain.report.getPageFooter().containsSection(rs)) return false;
		}
		return true;
	}
	
	/**
	 * Same half-open test on the X ranges.
	 */
	private boolean isOverLapping_in_X(ReportElement elt1, ReportElement elt2){
		double x11 = elt1.getX();
		double x12 = elt1.getX() + elt1.getWidth();
		double x21 = elt2.getX();
		double x22 = elt2.getX() + elt2.getWidth();
		return ((x11 >= x21 && x11 < x22) || (x21 >= x11 &&  x21 < x12));
	}
	
	/**Repaints horizontal and vertical rulers*/
	public void updateRulers(){
		// In group mode the rulers show no mark. With a selection the rulers mark its extent in
		// the stacked view: horizontal lines mark only X, vertical lines only Y, grids and other
		// elements both, and chains extend by the GridLine offset. With no selection the band
		// itself is selected and the rulers cleared.
		if (reportMain.groupFormatFlag()){
			reportMain.designPanel.rulerPanel.xRuler.repaintNull();
			reportMain.designPanel.rulerPanel.yRuler.repaintNull();
			reportMain.designPanel.rulerPanel.repaintButtons();
		}
		else if (selectedObject != null) {
			reportMain.setSelectedObject(selectedObject, this);
			reportMain.designPanel.rulerPanel.repaintButtons();
			buttonPressed();
			int i, j, h, w;
			// Chains are measured from their head segment.
			ReportElement selObj = getHeadNode(selectedObject);		
			i = QbUtil.toPixel(selObj.getX()); 
			j = QbUtil.toPixel(selObj.getY());
			w = QbUtil.toPixel(selObj.getWidth());
			h = QbUtil.toPixel((getTotalHeight(selObj) - selObj.getY()));
			int index = getPanelIndex();
			if (isGridLine(selObj)){
				index = getPanel((ReportImage)selObj); 
			}
			int ht = getOffSet(index);	
			if (selObj instanceof ReportLine) {
				if(!((ReportLine)selObj).isVertical()) {
					reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i , i + w + 2);
					reportMain.designPanel.rulerPanel.yRuler.repaintNull();
				} else {
					reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(j + ht , j + ht + h + 2 + (new GridLine(getVisiblePanels())).getOffset(index, j + ht , j + ht + h + 2));
					reportMain.designPanel.rulerPanel.xRuler.repaintNull();
				}
				} else if (selObj instanceof ReportGrid) {
				reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i, i + w + 2);					
				reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(j + ht, j + ht + h + 2 + (new GridLine(getVisiblePanels())).getOffset(index, j + ht , j + ht + h + 2));
			} else {
				reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i , i + w + 2);
				reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(j + ht, j + ht + h + 2);
			}
		} else{
			reportMain.designPanel.rulerPanel.repaintButtons();
			selectedPanel();
			reportMain.designPanel.rulerPanel.xRuler.repaintNull();
			reportMain.designPanel.rulerPanel.yRuler.repaintNull();
		}
	}
	
	/**Gets all the visible panels from the vertical panel.*/
	public Vector<JPanel> getVisiblePanels(){
		return reportMain.designPanel.rulerPanel.getVisiblePanel();
	}

	/**This function is used to set the data format of the group elements */
	public void groupFormatSetDataFormat(IFormat selectedFormat, IFormat initFormat) {
		// Applies initFormat to each selected element whose format FormatUtil.isFormatAppliabled
		// accepts against selectedFormat, then clears the selection. In a table band a column
		// itself is not changed: a FormattedCell for this row gets the format and is added to the
		// column and to the same column index of the report's first table. In a section a
		// formatted or section cell changes in place, and a plain cell gets a formatted copy,
		// ColumnHeader cells staying ColumnHeader.
		if(groupFormat == null) return; 
		if(elt instanceof ReportTable) {
			for(int i = 0; i < groupFormat.size(); i++) {
				ReportElement t  = groupFormat.elementAt(i);
				if(t instanceof ReportCell && FormatUtil.isFormatAppliabled (selectedFormat ,((ReportCell) t).getDataFormat())){
					((ReportCell)t).setDataFormat(initFormat);
				} else if (t instanceof ReportColumn && FormatUtil.isFormatAppliabled (selectedFormat ,((ReportColumn) t).getDataFormat())) {
				try {
				ReportElement relt = ((ReportColumn)t).getFormatCell(this.row);
				if (relt instanceof ReportCell) {
				 FormattedCell cell = new FormattedCell ((ReportCell)relt,row);
				 cell.setDataFormat(initFormat);
				 ((ReportColumn) t).addFormattedCell(cell); 
				 int index = 0;
				 // Index of the column by identity; when it is absent the loop ends at the column
				 // count.
				 for (; index < this.reportTable.getColumnCount(); index++) {
						if (this.reportTable.getColumn(index) == t)
							break;
					}
				  ReportTable mainTable = this.reportMain.report.getReportTables().elementAt(0);
				  mainTable.getColumn(index).addFormattedCell (this.row,treeStructure,cell);   
				 }
				 }
				 catch (Exception ex) {
                     LOGGER.log(Level.FINEST, "Failed to apply format", ex);
					}
			} 
			}
		} 
		if(elt instanceof ReportSection) {
			for(int i = 0; i < groupFormat.size(); i++) {
				ReportElement t  = groupFormat.elementAt(i);
				if(t instanceof ReportCell && FormatUtil.isFormatAppliabled (selectedFormat ,((ReportCell) t).getDataFormat())){
					if (((ReportSection)elt).hasThisFormattedCell ((ReportCell)t,treeStructure) ||
					    ((ReportSection)elt).hasSectionCell((ReportCell)t,treeStructure))
						((ReportCell)t).setDataFormat(initFormat);
					else if (((ReportSection)elt).hasCell((ReportCell)t)){
						ReportCell newCell ;
						if (!(t instanceof ColumnHeader)){
							newCell = new ReportCell(); 
							newCell.copy((ReportCell)t);
						}
						else{
							newCell = new ColumnHeader();
							newCell.copy((ColumnHeader)t);
						}
						newCell.setDataFormat(initFormat);
						((ReportSection)elt).addFormattedCell(newCell,(ReportCell)t,treeStructure); 
						}
				} 
			}
		}
		deselectFormatSection();
	}
	
	
	/**This function is used to set the font of the group elements */
	public void groupFormatSetFont(Font font) {
		// Same pattern as groupFormatSetDataFormat without the compatibility check: table cells
		// change in place, columns get a per-row FormattedCell mirrored in the first table, and
		// section cells change in place or through a formatted copy.
		if(groupFormat == null) return;
		if(elt instanceof ReportTable) {
			for(int i = 0; i < groupFormat.size(); i++) {
				ReportElement t  = groupFormat.elementAt(i);
				if(t instanceof ReportCell ){
					t.setFont(font);
				} 
				else if (t instanceof ReportColumn) {
				try {
							ReportElement relt = ((ReportColumn)t).getFormatCell(this.row);
							if (relt instanceof ReportCell) {
								FormattedCell cell = new FormattedCell ((ReportCell)relt,row);
								cell.setFont(font);
								((ReportColumn) t).addFormattedCell(cell); 
								int index = 0;
								for (; index < this.reportTable.getColumnCount(); index++) {
									if (this.reportTable.getColumn(index) == t)
										break;
								}
								ReportTable mainTable = this.reportMain.report.getReportTables().elementAt(0);
								 mainTable.getColumn(index).addFormattedCell (this.row,treeStructure,cell);
							}
				   }	
					 catch (Exception ex) {
						  LOGGER.log(Level.FINEST, "Failed to apply format", ex);
				     }
				} 
			}
		} 
		if(elt instanceof ReportSection) {
			for(int i = 0; i < groupFormat.size(); i++) {
				ReportElement t  = groupFormat.elementAt(i);
				if(t instanceof ReportCell  ){
					if (((ReportSection)elt).hasThisFormattedCell ((ReportCell)t,treeStructure) ||
					    ((ReportSection)elt).hasSectionCell((ReportCell)t,treeStructure))
						t.setFont(font);
					else if (((ReportSection)elt).hasCell((ReportCell)t)){
							ReportCell newCell;
						 if (!(t instanceof ColumnHeader)){
							 newCell = new ReportCell(); 
							 newCell.copy((ReportCell)t);
						 }
						 else{
							 newCell = new ColumnHeader();
							 newCell.copy((ColumnHeader)t);
						 }
							 newCell.setFont(font);
							((ReportSection)elt).addFormattedCell(newCell,(ReportCell)t,treeStructure);
					}
				} 
			}
		}
		deselectFormatSection();
	}

    /**
     * Underline version of the group formatting pattern; every selected cell or column is changed,
     * then the selection is cleared.
     */
    public void groupFormatSetFontUnderline(boolean underline) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    t.setUnderline(underline);
                } else if (t instanceof ReportColumn) {
                    try {
                        ReportElement relt = ((ReportColumn) t).getFormatCell(row);
                        if (relt instanceof ReportCell) {
                            FormattedCell cell = new FormattedCell((ReportCell) relt, row);
                            cell.setUnderline(underline);
                            ((ReportColumn) t).addFormattedCell(cell);

                            // locate the column's position to mirror the format in the main table
                            int index = 0;
                            // Stops at the column count when t is not found in this table.
                            while (index < reportTable.getColumnCount() && reportTable.getColumn(index) != t) {
                                index++;
                            }
                            ReportTable mainTable = reportMain.report.getReportTables().elementAt(0);
                            mainTable.getColumn(index).addFormattedCell(row, treeStructure, cell);
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINEST, "Failed to apply format", ex);
                    }
                }
            }
        }
        if (elt instanceof ReportSection) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    if (((ReportSection) elt).hasThisFormattedCell((ReportCell) t, treeStructure) || ((ReportSection) elt).hasSectionCell((ReportCell) t, treeStructure)) {
                        ((ReportCell) t).setUnderline(underline);
                    } else if (((ReportSection) elt).hasCell((ReportCell) t)) {
                        ReportCell newCell;
                        if (!(t instanceof ColumnHeader)) {
                            newCell = new ReportCell();
                            newCell.copy((ReportCell) t);
                        } else {
                            newCell = new ColumnHeader();
                            newCell.copy((ColumnHeader) t);
                        }
                        newCell.setUnderline(underline);
                        ((ReportSection) elt).addFormattedCell(newCell, (ReportCell) t, treeStructure);
                    }
                }
            }
        }
        deselectFormatSection();
    }

    /**
     * Font colour version of the same pattern.
     */
    public void groupFormatSetFontColor(Color color) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    t.setFontColor(color);
                } else if (t instanceof ReportColumn) {
                    try {
                        ReportElement relt = ((ReportColumn) t).getFormatCell(row);
                        if (relt instanceof ReportCell) {
                            FormattedCell cell = new FormattedCell((ReportCell) relt, row);
                            cell.setFontColor(color);
                            ((ReportColumn) t).addFormattedCell(cell);
                            int index = 0;
                            while (index < reportTable.getColumnCount() && reportTable.getColumn(index) != t) {
                                index++;
                            }
                            ReportTable mainTable = reportMain.report.getReportTables().elementAt(0);
                            mainTable.getColumn(index).addFormattedCell(row, treeStructure, cell);
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINEST, "Failed to apply format", ex);
                    }
                }
            }
        }
        if (elt instanceof ReportSection) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    if (((ReportSection) elt).hasThisFormattedCell((ReportCell) t, treeStructure) || ((ReportSection) elt).hasSectionCell((ReportCell) t, treeStructure)) {
                        ((ReportCell) t).setFontColor(color);
                    } else if (((ReportSection) elt).hasCell((ReportCell) t)) {
                        ReportCell newCell;
                        if (!(t instanceof ColumnHeader)) {
                            newCell = new ReportCell();
                            newCell.copy((ReportCell) t);
                        } else {
                            newCell = new ColumnHeader();
                            newCell.copy((ColumnHeader) t);
                        }
                        newCell.setFontColor(color);
                        ((ReportSection) elt).addFormattedCell(newCell, (ReportCell) t, treeStructure);
                    }
                }
            }
        }
        deselectFormatSection();
    }

    /**
     * Background colour version; forLine is passed through to ReportUtil.setBgColor.
     */
    public void groupFormatSetBackgroundColor(Color color, boolean forLine) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    ReportUtil.setBgColor(t, color, forLine);
                } else if (t instanceof ReportColumn) {
                    try {
                        ReportElement relt = ((ReportColumn) t).getFormatCell(row);
                        if (relt instanceof ReportCell) {
                            FormattedCell cell = new FormattedCell((ReportCell) relt, row);
                            ReportUtil.setBgColor(cell, color, forLine);
                            ((ReportColumn) t).addFormattedCell(cell);

                            int index = 0;
                            while (index < reportTable.getColumnCount() && reportTable.getColumn(index) != t) {
                                index++;
                            }
                            ReportTable mainTable = reportMain.report.getReportTables().elementAt(0);
                            mainTable.getColumn(index).addFormattedCell(row, treeStructure, cell);
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINEST, "Failed to apply format", ex);
                    }
                }
            }
        }
        if (elt instanceof ReportSection) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    if (((ReportSection) elt).hasThisFormattedCell((ReportCell) t, treeStructure) || ((ReportSection) elt).hasSectionCell((ReportCell) t, treeStructure)) {
                        ReportUtil.setBgColor(t, color, forLine);
                    } else if (((ReportSection) elt).hasCell((ReportCell) t)) {
                        ReportCell newCell;
                        if (!(t instanceof ColumnHeader)) {
                            newCell = new ReportCell();
                            newCell.copy((ReportCell) t);
                        } else {
                            newCell = new ColumnHeader();
                            newCell.copy((ColumnHeader) t);
                        }
                        ReportUtil.setBgColor(newCell, color, forLine);
                        ((ReportSection) elt).addFormattedCell(newCell, (ReportCell) t, treeStructure);
                    }
                }
            }
        }
        deselectFormatSection();
    }

    /**
     * Border colour version of the same pattern.
     */
    public void groupFormatSetBorderColor(Color color) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    t.setBorderColor(color);
                } else if (t instanceof ReportColumn) {
                    try {
                        ReportElement relt = ((ReportColumn) t).getFormatCell(row);
                        if (relt instanceof ReportCell) {
                            FormattedCell cell = new FormattedCell((ReportCell) relt, row);
                            cell.setBorderColor(color);
                            ((ReportColumn) t).addFormattedCell(cell);
                            int index = 0;
                            while (index < reportTable.getColumnCount() && reportTable.getColumn(index) != t) {
                                index++;
                            }
                            ReportTable mainTable = reportMain.report.getReportTables().elementAt(0);
                            mainTable.getColumn(index).addFormattedCell(row, treeStructure, cell);
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINEST, "Failed to apply format", ex);
                    }
                }
            }
        }
        if (elt instanceof ReportSection) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    if (((ReportSection) elt).hasThisFormattedCell((ReportCell) t, treeStructure) || ((ReportSection) elt).hasSectionCell((ReportCell) t, treeStructure)) {
                        t.setBorderColor(color);
                    } else if (((ReportSection) elt).hasCell((ReportCell) t)) {
                        ReportCell newCell;
                        if (!(t instanceof ColumnHeader)) {
                            newCell = new ReportCell();
                            newCell.copy((ReportCell) t);
                        } else {
                            newCell = new ColumnHeader();
                            newCell.copy((ColumnHeader) t);
                        }
                        newCell.setBorderColor(color);
                        ((ReportSection) elt).addFormattedCell(newCell, (ReportCell) t, treeStructure);
                    }
                }
            }
        }
        deselectFormatSection();
    }

    /**
     * Border thickness version; thickness, forLine and borderSide are passed through to
     * ReportUtil.setBorderThickness.
     */
    public void groupFormatSetThickness(int thickness, boolean forLine, BorderSide borderSide) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    ReportUtil.setBorderThickness(t, thickness, forLine, borderSide);
                } else if (t instanceof ReportColumn) {
                    try {
                        ReportElement relt = ((ReportColumn) t).getFormatCell(row);
                        if (relt instanceof ReportCell) {
                            FormattedCell cell = new FormattedCell((ReportCell) relt, row);
                            ReportUtil.setBorderThickness(cell, thickness, forLine, borderSide);
                            ((ReportColumn) t).addFormattedCell(cell);
                            int index = 0;
                            while (index < reportTable.getColumnCount() && reportTable.getColumn(index) != t) {
                                index++;
                            }
                            ReportTable mainTable = reportMain.report.getReportTables().elementAt(0);
                            mainTable.getColumn(index).addFormattedCell(row, treeStructure, cell);
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINEST, "Failed to apply format", ex);
                    }
                }
            }
        }
        if (elt instanceof ReportSection) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    if (((ReportSection) elt).hasThisFormattedCell((ReportCell) t, treeStructure) || ((ReportSection) elt).hasSectionCell((ReportCell) t, treeStructure)) {
                        ReportUtil.setBorderThickness(t, thickness, forLine, borderSide);
                    } else if (((ReportSection) elt).hasCell((ReportCell) t)) {
                        ReportCell newCell;
                        if (!(t instanceof ColumnHeader)) {
                            newCell = new ReportCell();
                            newCell.copy((ReportCell) t);
                        } else {
                            newCell = new ColumnHeader();
                            newCell.copy((ColumnHeader) t);
                        }
                        ReportUtil.setBorderThickness(newCell, thickness, forLine, borderSide);
                        ((ReportSection) elt).addFormattedCell(newCell, (ReportCell) t, treeStructure);
                    }
                }
            }
        }
        deselectFormatSection();
    }

    /**
     * Delegates to ReportMain.
     */
    protected void groupSetWidth() {
        reportMain.groupSetWidth();
    }

    /**
     * Snaps the left edge of each selected element to the vertical guide at the head of relt and
     * records it with the guide. An element already right-snapped but not to this guide (VSnap 3)
     * keeps its right edge and is stretched, getting VSnap 4; others move and get VSnap 1.
     * Example: X 1.0 and width 2.0 with VSnap 3, guide at 0.5, give X 0.5 and width 2.5. Secured
     * elements are skipped and the selection is cleared.
     */
    void snapLeft(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                // an element already snapped on its right side gets stretched to both guides
                if (elt.getVSnap() == 3 && (gl.getRightBottomElts() == null || !gl.getRightBottomElts().contains(elt))) {
                    double x2 = elt.getX() + elt.getWidth();
                    elt.setXX(gl.getX());
                    elt.setWidth(x2 - gl.getX());
                    elt.setVSnap((short) 4);
                    gl.addLeftTopElt(elt);
                } else {
                    elt.setXX(gl.getX());
                    elt.setVSnap((short) 1);
                    gl.addLeftTopElt(elt);
                }
            }
        }
        deselectFormatSection();
        drawBoundingBox = false;
    }

    /**
     * Centres each selected element on the guide; width 1.0 and a guide at 3.0 give X 2.5. VSnap
     * becomes 2.
     */
    void snapMidlineV(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                elt.setXX(gl.getX() - elt.getWidth() / 2.0);
                elt.setVSnap((short) 2);
                gl.addMidlineElt(elt);
            }
        }
        deselectFormatSection();
        drawBoundingBox = false;
    }

    /**
     * Right edge to the guide. An element already left-snapped but not to this guide (VSnap 1)
     * keeps its X and gets width guide X minus X with VSnap 4; others move so their right edge
     * meets the guide and get VSnap 3.
     */
    void snapRight(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                if (elt.getVSnap() == 1 && (gl.getLeftTopElts() == null || !gl.getLeftTopElts().contains(elt))) {
                    elt.setWidth(gl.getX() - elt.getX());
                    elt.setVSnap((short) 4);
                    gl.addRightBottomElt(elt);
                } else {
                    elt.setXX(gl.getX() - elt.getWidth());
                    elt.setVSnap((short) 3);
                    gl.addRightBottomElt(elt);
                }
            }
        }
        deselectFormatSection();
        drawBoundingBox = false;
    }

    /**
     * Horizontal counterpart of snapLeft using Y, height and the Snap field; the guide is relt
     * itself rather than a head node, and the band repaints.
     */
    void snapTop(ReportElement relt) {
        GuideLine gl = (GuideLine) relt;
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                if (elt.getSnap() == 3 && (gl.getRightBottomElts() == null || !gl.getRightBottomElts().contains(elt))) {
                    double y2 = elt.getY() + elt.getHeight();
                    elt.setYY(gl.getY());
                    elt.setHeight(y2 - gl.getY());
                    elt.setSnap((short) 4);
                    gl.addLeftTopElt(elt);
                } else {
                    elt.setYY(gl.getY());
                    elt.setSnap((short) 1);
                    gl.addLeftTopElt(elt);
                }
            }
        }
        deselectFormatSection();
        drawBoundingBox = false;
        repaintPanel();
    }

    /**
     * Centres each selected element vertically on the guide; Snap becomes 2.
     */
    void snapMidlineH(ReportElement relt) {
        GuideLine gl = (GuideLine) relt;
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                elt.setYY(gl.getY() - elt.getHeight() / 2.0);
                elt.setSnap((short) 2);
                gl.addMidlineElt(elt);
            }
        }
        deselectFormatSection();
        drawBoundingBox = false;
        repaintPanel();
    }

    /**
     * Bottom edge to the guide, counterpart of snapRight using Y, height and Snap.
     */
    void snapBottom(ReportElement relt) {
        GuideLine gl = (GuideLine) relt;
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                if (elt.getSnap() == 1 && (gl.getLeftTopElts() == null || !gl.getLeftTopElts().contains(elt))) {
                    elt.setHeight(gl.getY() - elt.getY());
                    elt.setSnap((short) 4);
                    gl.addRightBottomElt(elt);
                } else {
                    elt.setYY(gl.getY() - elt.getHeight());
                    elt.setSnap((short) 3);
                    gl.addRightBottomElt(elt);
                }
            }
        }
        deselectFormatSection();
        drawBoundingBox = false;
        repaintPanel();
    }

    /**
     * Works on every element of this band instead of the selection and leaves any selection in
     * place. Example: a guide at 2.0 snaps elements whose X lies from 1.9 to 2.1; guide lines
     * themselves are skipped.
     */
    void snapAllLeft(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        ReportElement[] elts = getPanelElements();
        if (elts == null) {
            return;
        }

        for (ReportElement elt2 : elts) {
            ReportElement elt = elt2;
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                // only elements lying on the guide line (within 0.1) are snapped
                if ((elt instanceof GuideLine) || elt.getX() < gl.getX() - 0.1 || elt.getX() > gl.getX() + 0.1) {
                    continue;
                }
                if (elt.getVSnap() == 3 && (gl.getRightBottomElts() == null || !gl.getRightBottomElts().contains(elt))) {
                    double x2 = elt.getX() + elt.getWidth();
                    elt.setXX(gl.getX());
                    elt.setWidth(x2 - gl.getX());
                    elt.setVSnap((short) 4);
                    gl.addLeftTopElt(elt);
                } else {
                    elt.setXX(gl.getX());
                    elt.setVSnap((short) 1);
                    gl.addLeftTopElt(elt);
                }
            }
        }
        repaintPanel();
    }

    /**
     * Elements whose horizontal centre is within 0.1 inch of the guide are centred on it.
     */
    void snapAllMidlineV(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        ReportElement[] elts = getPanelElements();
        if (elts == null) {
            return;
        }

        for (ReportElement elt2 : elts) {
            ReportElement elt = elt2;
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                if ((elt instanceof GuideLine) || elt.getX() + elt.getWidth() / 2.0 < gl.getX() - 0.1 || elt.getX() + elt.getWidth() / 2.0 > gl.getX() + 0.1) {
                    continue;
                }
                elt.setXX(gl.getX() - elt.getWidth() / 2.0);
                elt.setVSnap((short) 2);
                gl.addMidlineElt(elt);
            }
        }
        repaintPanel();
    }

    /**
     * Elements whose right edge is within 0.1 inch of the guide, with the same stretching rule as
     * snapRight.
     */
    void snapAllRight(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        ReportElement[] elts = getPanelElements();
        if (elts == null) {
            return;
        }

        for (ReportElement elt2 : elts) {
            ReportElement elt = elt2;
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                if ((elt instanceof GuideLine) || elt.getX() + elt.getWidth() < gl.getX() - 0.1 || elt.getX() + elt.getWidth() > gl.getX() + 0.1) {
                    continue;
                }
                if (elt.getVSnap() == 1 && (gl.getLeftTopElts() == null || !gl.getLeftTopElts().contains(elt))) {
                    elt.setWidth(gl.getX() - elt.getX());
                    elt.setVSnap((short) 4);
                    gl.addRightBottomElt(elt);
                } else {
                    elt.setXX(gl.getX() - elt.getWidth());
                    elt.setVSnap((short) 3);
                    gl.addRightBottomElt(elt);
                }
            }
        }
        repaintPanel();
    }

    /**
     * Elements whose top is within 0.1 inch of the horizontal guide, with the same stretching rule
     * as snapTop.
     */
    void snapAllTop(ReportElement relt) {
        GuideLine gl = (GuideLine) relt;
        ReportElement[] elts = getPanelElements();
        if (elts == null) {
            return;
        }

        for (ReportElement elt2 : elts) {
            ReportElement elt = elt2;
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                if ((elt instanceof GuideLine) || elt.getY() < gl.getY() - 0.1 || elt.getY() > gl.getY() + 0.1) {
                    continue;
                }
                if (elt.getSnap() == 3 && (gl.getRightBottomElts() == null || !gl.getRightBottomElts().contains(elt))) {
                    double y2 = elt.getY() + elt.getHeight();
                    elt.setYY(gl.getY());
                    elt.setHeight(y2 - gl.getY());
                    elt.setSnap((short) 4);
                    gl.addLeftTopElt(elt);
                } else {
                    elt.setYY(gl.getY());
                    elt.setSnap((short) 1);
                    gl.addLeftTopElt(elt);
                }
            }
        }
        repaintPanel();
    }

    
    /**
     * Snap the elements of this panel whose vertical midline lies on the 
     * guide line to the guide line.
     */
    void snapAllMidlineH(ReportElement relt) {
        // The centre is Y plus half the height; Y 1.0 and height 0.4 give 1.2, which is snapped
        // when the guide lies from 1.1 to 1.3.
        GuideLine gl = (GuideLine)relt;
        ReportElement[] elts = getPanelElements();
        if(elts==null)
            return;
        for(ReportElement elt : elts) {
            elt = filterElementForSecurity(elt);
            if(elt==null)
                continue;
            if(elt instanceof GuideLine)
                continue;
            if(elt.getY()+elt.getHeight()/2 < gl.getY()-0.1)
                continue;
            if(elt.getY()+elt.getHeight()/2 > gl.getY()+0.1)
                continue;
            elt.setYY(gl.getY()-elt.getHeight()/2);
            elt.setSnap((short) 2);
            gl.addMidlineElt(elt);
            continue;
        }
        repaintPanel();
    }

    /**
     * Snap the elements of this panel whose bottom lies on the guide line 
     * to the guide line.
     */
    void snapAllBottom(ReportElement relt) {
        // Same stretching rule as snapBottom: an element top-snapped elsewhere keeps its Y and
        // changes height.
        GuideLine gl = (GuideLine)relt;
        ReportElement[] elts = getPanelElements();
        if(elts==null)
            return;
        for(ReportElement elt : elts) {
            elt = filterElementForSecurity(elt);
            if(elt==null)
                continue;
            if(elt instanceof GuideLine)
                continue;
            if(elt.getY()+elt.getHeight() < gl.getY()-0.1)
                continue;
            if(elt.getY()+elt.getHeight() > gl.getY()+0.1)
                continue;
            if(elt.getSnap()==1
                    && (gl.getLeftTopElts()==null 
                            || gl.getLeftTopElts().contains(elt)==false)) {
                elt.setHeight(gl.getY()-elt.getY());
                elt.setSnap((short) 4);
                gl.addRightBottomElt(elt);
            } else {
                elt.setYY(gl.getY()-elt.getHeight());
                elt.setSnap((short) 3);
                gl.addRightBottomElt(elt);
            }
            continue;
        }
        repaintPanel();
    }
    
    /**
     * Read by paintComponent when it refreshes a table copy.
     */
    public void setApplyScript(boolean apply) {
        this.applyScript = apply;
    }
    
    public boolean getApplyScript() {
        return applyScript;
    }

    /**
     * Every vertical and horizontal guide line of the report that holds elt; used to swap elt for
     * its replacement after a rebuild.
     */
    private Vector<GuideLine> findGuideLines(ReportElement elt) {
        Vector<GuideLine> guidelines = new Vector<GuideLine>();
        if(reportMain.report.vGuideLines != null) {
            for(int i=0; i<reportMain.report.vGuideLines.size(); i++) {
                GuideLine gl = reportMain.report.vGuideLines.elementAt(i);
                if(gl.containsElement(elt))
                    guidelines.addElement(gl);
            }
        }
        if(reportMain.report.hGuideLines != null) {
            for(int i=0; i<reportMain.report.hGuideLines.size(); i++) {
                GuideLine gl = reportMain.report.hGuideLines.elementAt(i);
                if(gl.containsElement(elt))
                    guidelines.addElement(gl);
            }
        }
        return guidelines;
    }
        
    /**
     * Stores the selection here and in ReportMain and shows it in the toolbar unless in group
     * mode. Failures in ReportMain or the toolbar are logged at FINEST and ignored.
     */
    public void setSelectedObject(ReportElement selectedObject) {
        this.isSelectOp = selectedObject!=null;
        this.selectedObject = selectedObject;
        try{
            this.reportMain.setSelectedObject(selectedObject, this);
        }catch(Exception e){
            LOGGER.log(Level.FINEST, "Failed to set selected object", e);
        }
        try{
            if(isSelectOp && !reportMain.groupFormatFlag()){
                reportMain.designPanel.designToolBar2.setObject(selectedObject);
            }
       }catch(Exception e){
            LOGGER.log(Level.FINEST, "Failed to set selected object", e);
        }
    }

    /**
     * Drag preview that stays on this band.
     */
    public void setDrawDragDashBox(boolean state, int dx, int dy) {
        setDrawDragDashBox(state, dx, dy, this, 0, 0);
    }
    
    /**
     * Turns the drag preview on or off with offsets dx, dy. While on, the move cursor is shown,
     * line and grid segments are prepared, and a different destination band receives the selection
     * in its draggedObjects. Every visible band then gets the same flag and offsets and repaints
     * at once, so outlines crossing bands stay in step.
     */
    public void setDrawDragDashBox(boolean state, int dx, int dy, ReportElementPanel destPanel, int destDy, int yOffset) {
        this.isDragOp = state;
        this.dragDashYOffset = yOffset;
        //set editing cursor
        if(isDragOp) {
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            setupDraggedVertGridLine(dx, dy);
            if(destPanel!=null && destPanel!=this) {
                setupDraggedDestPanel(destPanel, destDy, yOffset);
            }
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
        diffX = dx;
        diffY = dy;
        // Painting through getGraphics draws immediately instead of waiting for a queued repaint.
        paintComponent(getGraphics());

        Vector<JPanel> panels = getVisiblePanels();
        for(Object obj : panels) {
            if(obj==this)
                continue;
            if(!(obj instanceof ReportElementPanel))
                continue;
            ReportElementPanel p = (ReportElementPanel)obj;
            p.isDragOp = state;
            p.diffX = diffX;
            p.diffY = diffY;
            p.paintComponent(p.getGraphics());
        }

    }
    
    public boolean isDrawDragDashBox() {
        return this.isDragOp;
    }
    
    /**
     * If one object is being dragged, draw the border of the destination object
     * for the dragged object. 
     */
    private void drawDraggedObjectsBorder(Graphics g) {
        // Lines and grids use a zero first offset because their prepared segments already carry
        // the moved X; other outlines use diffX and diffY.
        if(draggedObjects.size()==0) 
            return;
        for(Object element: draggedObjects) {
            ReportElement e = (ReportElement)element;
            if(isGridOrVertLine(e))
                drawBorder(g, 0, 0, deltaX, deltaY, e, false);
            else
                drawBorder(g, diffX, diffY, deltaX, deltaY, e, false);
        }
    }
    
    /**
     * Draw border for each selected report element. When one report element
     * is moved or resized, this method is used to update the selection border. 
     */
    private void drawSelectedObjectsBorder(Graphics g) {
        // Lines and grids are left out; their outlines come from draggedObjects.
        for(Object element: groupFormat) {
            ReportElement e = (ReportElement)element;
            if(isGridOrVertLine(e))
                continue;
            drawBorder(g, diffX, diffY, deltaX, deltaY, e, false);
        }
    }

    /**
     * Set whether a bounding box is drawn on the ReportElementPanel. The bounding
     * box is usually used when the user clicks and drags a mouse to select objects.
     * 
     * @param state whether the bounding box is drawn
     */    
    public void setDrawBoundingBox(boolean state) {
        this.drawBoundingBox = state;
    }
    
    /**
     * Stores the box with non-negative size: x 100 and w -30 give boundingX 70 and width 30.
     * Paints this band, then updates the parts of the box that fall in other bands.
     */
    public void setDrawBoundingBox(boolean state, int x, int y, int w, int h) {
        this.drawBoundingBox = state;
        if(w<0) {
            this.boundingX = x + w;
            this.boundingWidth = -w;
        } else {
            this.boundingX = x;
            this.boundingWidth = w;
        }
        if(h<0) {
            this.boundingY = y + h;
            this.boundingHeight = -h;
        } else { 
            this.boundingY = y;
            this.boundingHeight = h;
        }
        paintComponent(getGraphics());
        // make other panels repaint themselves
        drawCrossPanelBB();
    }
    
    /**
     * When the box is off, every other band drops its box too; then any spill into neighbours is
     * worked out.
     */
    private void drawCrossPanelBB() {
        if(drawBoundingBox == false) {
            Vector<JPanel> visiblePanels = getVisiblePanels();
            for(Object obj : visiblePanels) {
                if(obj==this)
                    continue;
                if(!(obj instanceof ReportElementPanel))
                    continue;
                ReportElementPanel p = (ReportElementPanel)obj;
                p.drawBoundingBox = false;
                p.paintComponent(p.getGraphics());
            }
        }        
        
        drawSpanningBox(boundingX, boundingY, boundingWidth, boundingHeight);
    }

    /**
     * True when the box runs past the bottom of this band.
     */
    private boolean spanBottomPanel(int y, int h) { 
        return y+h > getHeight();
    }
    
    /**
     * Finds the neighbours the box spills into: upward when its top is above the band, otherwise
     * downward when its bottom passes the band. Bands above are stored nearest first by filling
     * the array from its end, bands below in display order. Neighbours no longer covered drop
     * their box, and the height left over is passed on: the part above for upward spills, the
     * overflow for downward ones, e.g. band 100, y 80, h 50 gives 30.
     */
    private void drawSpanningBox(int x, int y, int w, int h) {
        boolean spanTop = false;
        boolean spanBottom = false;
        if(y<0)
            spanTop = true;
        else if(spanBottomPanel(y, h))
            spanBottom = true;
        if(spanTop==false && spanBottom==false)
            return;
        //store the spanning pages
        Vector<JPanel> visiblePanels = getVisiblePanels();
        ReportElementPanel[] panels = new ReportElementPanel[visiblePanels.size()];
        int count = 0;
        if(spanTop) {
            //search from bottom
            int i = panels.length-1;
            for(Object obj : visiblePanels) {
                if(obj==this)
                    break;
                if(obj instanceof ReportElementPanel) {
                    panels[i] = (ReportElementPanel)obj;
                    count++;
                }
                i--;
            }
        } else {
            boolean start = false;
            int i = 0;
            for(Object obj : visiblePanels) {
                if(start) {
                    if(obj instanceof ReportElementPanel) {
                        panels[i] = (ReportElementPanel)obj;
                        count++;
                    }
                }
                if(obj==this) {
                    start = true;
                }
                i++;
            }
        }
        ReportElementPanel[] result = new ReportElementPanel[count];
        int j = 0;
        for(ReportElementPanel panel : panels) {
            if(panel!=null) {
                result[j] = panel;
                j++;
            }
        }
        undrawSpanningBox(result);
        
        lastSpanPanels = result;
        
        drawSpanningBox(result, spanTop, x, w, 
                spanTop?-y:h-(getHeight()-y));
    }

    /**
     * Bands that show a box but are not among the new spanning bands clear it and repaint.
     */
    private void undrawSpanningBox(ReportElementPanel[] newSpanningPanels) {
        Vector<ReportElementPanel> newSpanPanels = 
            new Vector<ReportElementPanel>();
        for(ReportElementPanel newSpanningPanel : newSpanningPanels) {
            newSpanPanels.add(newSpanningPanel);
        }
        Vector<JPanel> visiblePanels = getVisiblePanels();
        for(Object obj : visiblePanels) {
            if(!(obj instanceof ReportElementPanel))
                continue;
            ReportElementPanel p = (ReportElementPanel)obj;
            if(p==this)
                continue;
            if(newSpanPanels.contains(p)==false && p.drawBoundingBox) {
                p.drawBoundingBox = false;
                p.paintComponent(p.getGraphics());
            }
        }
    }
    
    /**
     * Gives each spanning band its slice of the remaining height, removing one divider per step. A
     * fully covered band gets a box from -1 to its height plus 1 so the top and bottom edges fall
     * outside it; the last partly covered band gets its top part when spilling downward and its
     * bottom part when spilling upward. Bands past the end drop their box.
     */
    private void drawSpanningBox(ReportElementPanel[] panels, boolean spanTop, 
            int x, int w, int h) {
        //subtract the height of divider, 
        //or the bounding box will be extended to the next pdf page.
        h = h - reportMain.designPanel.rulerPanel.getDividerSize();
        int i = 0;
        for(; i<panels.length && h>0; 
                h -= (panels[i].getHeight() + reportMain.designPanel.rulerPanel.getDividerSize()) ,
                    i++) {
            panels[i].boundingX = x;
            panels[i].boundingWidth = w;
            if(h>=panels[i].getHeight()) {
                panels[i].boundingY = -1;
                panels[i].boundingHeight = panels[i].getHeight()+1;
            }
            else if(spanTop==false) {
                panels[i].boundingY = -1;
                panels[i].boundingHeight = h;
            } else {
                panels[i].boundingY = panels[i].getHeight()-h;
                panels[i].boundingHeight = h;
            }
            panels[i].drawBoundingBox = true;
            panels[i].paintComponent(panels[i].getGraphics());
        }
        //for the remaining panels, make sure they don't draw the bounding boxes.
        for(; i<panels.length; i++) {
            if(panels[i].drawBoundingBox) {
                panels[i].drawBoundingBox = false;
                panels[i].paintComponent(panels[i].getGraphics());
            }
        }
    }
    
    /**
     * Selects every element of this band whose pixel rectangle meets the rubber-band box, skipping
     * secured elements and guide lines. Lines and grids with negative height count as the full
     * band height and are selected without toggling, so one already chosen on another band stays
     * selected; other elements toggle.
     */
    public void selectBoundedObjects() {
        if(!drawBoundingBox) return;
        Rectangle bounded = new Rectangle(boundingX, boundingY, boundingWidth, boundingHeight);
        int xi, yi, wi, hi;
        ReportElement[] rc = null;
        if(elt instanceof ReportTable) {
            ReportTable rt = getOriginalReportTable();
            rc = rt.getTableElements();
        } else {
            rc = ((ReportSection)elt).getData();
        }
        for(int j=0; j<Array.getLength(rc); j++) {
            ReportElement t = filterElementForSecurity(((ReportElement)Array.get(rc,j)));
            if(t==null)
                continue;
            if(t instanceof GuideLine)
                continue;
            xi = QbUtil.toPixel(t.getX());
            yi = QbUtil.toPixel(t.getY());
            wi = QbUtil.toPixel(t.getWidth());
            hi = QbUtil.toPixel(t.getHeight());

            if((t instanceof ReportLine || t instanceof ReportGrid) && hi<0)
                hi = this.getHeight();
            Rectangle r = new Rectangle(xi, yi, wi, hi);
            if(bounded.intersects(r)) {
                select(t, !(t instanceof ReportLine || t instanceof ReportGrid));
            }
        }
    }
    
    /**
     * Select the provided ReportObject. The following steps need to be performed:
     * <ul>
     * <li> Highlight the ReportObject on the panel
     * <li> Set the ReportObject the selected object in the ReportMain.
     * <li> Update the DesignTool object
     * <li> Update the Explorer window, if it is visible. 
     * </ul>
     *  @param e 
     *  @param toggle whether it should select the reportObject if provided reportObject has been selected
     */
    public void select(ReportElement e, boolean toggle) {
        // Selecting anything presses this band's button.
        buttonPressed();
        
        // A non-master section or a table selects the band itself and nothing more.
        if(masterSection(e)==false 
                && (e instanceof ReportSection || e instanceof ReportTable)) {
            // non-master sections and tables select the panel's own element instead
            reportMain.setSelectedObject(e instanceof ReportTable ? reportTable : elt, this);
            return;            
        }

        // A ColumnWrap is exclusive: it can be selected only when nothing is selected or it
        // already is, and while one is selected on any band no other element can join.
        if(isExclusiveSelectObject(e)) {
            if(reportMain.hasNoSelectedObject()==false && isSelected(e)==false) {
                return;
            }
        } else {
            if(selectedExclusiveObject())
                return;            
        }
        
        // Lines and grids are selected on every band they cross: from the start to the end band
        // given by findStartEndPanel, each band selects the next segment of the chain. All drag
        // outlines are then rebuilt for the new selection.
        if(isGridOrVertLine(e)) {
            boolean isLine = (e instanceof ReportLine);
            ReportElement headNode = getHeadNode(e);
            Vector<JPanel> panels = getVisiblePanels();
            GridLine gl = new GridLine(panels);
            int startPanel = getPanel((ReportImage)headNode);
            int y1=QbUtil.toPixel(headNode.getY()); 
            int y2=QbUtil.toPixel(getTotalHeight(headNode));
            int[] res = gl.findStartEndPanel(startPanel, y1, y2, false);
            if(res!=null) {
                for(int i=res[0]; i<=res[2]; i++) {
                    // select the lines on each panel
                    if(headNode!=null) {
                        Object obj = panels.get(i);
                        if(obj instanceof ReportElementPanel) {
                            ReportElementPanel p = (ReportElementPanel)obj;
                            p.selectHelper(headNode, toggle);
        
                            if(i+1<=res[2]) {
                                if(isLine)
                                    headNode = ((ReportLine)headNode).next();
                                else
                                    headNode = ((ReportGrid)headNode).next();
                            }
                        }
                    }
                }
            }

            for(Object obj : panels) {
                if(obj instanceof ReportElementPanel==false)
                    continue;
                ReportElementPanel panel = (ReportElementPanel)obj;
                panel.draggedObjects.clear();
            }
            this.setupAllDraggedVertGridLine(0, 0);
            
        } else  {
            selectHelper(e, toggle);
        }
                
        
    }
    
    /**
     * A null element selects the band itself and requests a Y ruler refresh. With toggle set an
     * already selected element is removed and the last one left becomes the selected object;
     * otherwise it is added once, selected, and marked in the explorer.
     */
    private void selectHelper(ReportElement e, boolean toggle) {
        if(e==null) {
            ReportElement elt = this.getElement();
            elt = (elt instanceof ReportTable) ? reportTable : elt;
            this.setSelectedObject(elt);
            reportMain.updateYRuler = true;
            return;
        }
        
        if(toggle && groupFormat.contains(e)) {
            unselect(e);
            if(groupFormat.size()>0) {
                // set selected object
                setSelectedObject(groupFormat.get(groupFormat.size()-1));
            }
        } else {
            if(groupFormat.contains(e)==false) {
                groupFormat.addElement(e);
            }
            setSelectedObject(e);
            selectItemInExplorer(e, true);
        }
    }
    
    private boolean isExclusiveSelectObject(ReportElement e) {
        if(e instanceof ColumnWrap)
            return true;
        return false;
    }
    
    /**
     * True when any visible band has e in its selection.
     */
    private boolean isSelected(ReportElement e) {
        Vector<JPanel> panels = getVisiblePanels();
        for(Object o : panels) {
            if(o instanceof ReportElementPanel==false)
                continue;
            ReportElementPanel panel = (ReportElementPanel)o;
            if(panel.groupFormat.contains(e))
                return true;
        }
        return false;
    }
    
    private boolean selectedExclusiveObject() {
        Vector<JPanel> panels = getVisiblePanels();
        for(Object o : panels) {
            if(o instanceof ReportElementPanel==false)
                continue;
            ReportElementPanel panel = (ReportElementPanel)o;
            for(Object obj : panel.groupFormat) {
                if(isExclusiveSelectObject((ReportElement) obj))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * When an ReportElement is unselected, 
     * <ul>
     * <li> the ReportElement should be removed from the groupFormat list
     * <li> the ReportElement should be unselected on the designer panel
     * <li> the selection status in the explorer should be removed
     * </ul>
     * @param e
     */
    public void unselect(ReportElement e) {
        // Removes the first occurrence of e, by identity, from this band's selection, clears the
        // selected object and updates the explorer; other bands are left alone.
        int i = 0;
        if(groupFormat!=null) {
            Iterator<ReportElement> it = groupFormat.iterator();
            while(it.hasNext()) {
                if(it.next()==e) {
                    if(groupFormat.size()>i) {
                        groupFormat.remove(i);
                        break;
                    }
                }
                i++;
            }
        }
        setSelectedObject(null);
        //unselect the item in explorer treetable.
        selectItemInExplorer(e, false);
    }
    
    /**
     * set the resize dashed lines should be displayed or not.
     * 
     * @param state whether to draw or undraw the dashed lines
     */
    public void setResizeElement(boolean state, int deltaX, int deltaY) {
        // Sets the resize flag and offsets, painting at once while on and repainting with the
        // report marked modified when turned off. Without a selection only the flag changes.
        isResizeOp = state;
        if(selectedObject==null)
            return;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        
        if(state)
            paintComponent(getGraphics());
        else
            repaintPanel();
    }

    /**
     * Moves the selection to pixel x, y; lines and grids are ignored since their position is held
     * in segments.
     */
    public void setElementPosition(int x, int y) {
        if(selectedObject==null)
            return;
        if(isGridOrVertLine(selectedObject))
            return;
        selectedObject.setX((double)x/QbUtil.getPixelPerInch());
        selectedObject.setY((double)y/QbUtil.getPixelPerInch());
    }

    /*
     * Set the size of the selected ReportObject in pixels; -1 keeps the current value.
     */
    public void setElementSize(int w, int h) {
        // Pixel size; -1 for either argument leaves that dimension unchanged.
        if(isGridOrVertLine(selectedObject))
            return;
        setElementSize(selectedObject, w, h);
    }
    
    private void setElementSize(ReportElement re, int w, int h) {
        if(re==null) return;
        if(w!=-1)
            re.setWidth((double)w/QbUtil.getPixelPerInch());
        if(h!=-1)
            re.setHeight((double)h/QbUtil.getPixelPerInch());
    }

    /**
     * Size in inches; ignored for lines and grids.
     */
    public void setElementSize(double w, double h) {
        if(isGridOrVertLine(selectedObject))
            return;
        selectedObject.setWidth(w);
        selectedObject.setHeight(h);
    }
    
    private void clearExplorer() {
    	if(reportMain.explorer!=null)
    		reportMain.explorer.clearSelection();
    }
    
    private void selectItemInExplorer(ReportElement elt, boolean selecting) {
    	if(reportMain.explorer!=null)
    	    reportMain.explorer.setSelection(elt, selecting);
    }
    
    /**
     * Popup a pop-up menu at the specified location.
     * 
     * @param x
     * @param y
     */
    public void popupMenu(int x, int y) {
    	popupMenu(x, y, reportMain.getSelectedObject());
    }
    
    /**
     * In group mode, a non-guide element that is a master section or not a section at all opens
     * the alignment dialog instead of the menu. Otherwise the menu is built for re and shown at x,
     * y, which it also records as the click location.
     */
    public void popupMenu(int x, int y, ReportElement re) { 
        if(re instanceof GuideLine==false 
                && reportMain.groupFormatFlag() 
                && (isMasterSection(re) || re instanceof ReportSection==false) ) {
            popupAlignmentDialog();
            return;
        }
        popupMenu.setClickLocation(x, y);
        popupMenu.addMenu(re);
        popupMenu.show(this, x, y);      
    }    
    
    /**
     * Sections whose ID starts with "MTR"; masterSection checks the longer "MTR_" prefix.
     */
    private static boolean isMasterSection(ReportElement e) {
        if(e==null)
            return false;
        if(e instanceof ReportSection==false)
            return false;
        ReportSection s = (ReportSection)e;
        return s.getID().startsWith("MTR");
    }    
            
    // following methods are used to check the state of the mouse click (for 
    // creating a new object)
    public boolean isInsertObject() {
        // These report ReportMain's current insert mode; insertObject checks the same flags.
        return reportMain.isInsertObject();
    }

    public boolean isInsertLabel() {
        return reportMain.isInsertLabel();
    }

    public boolean isInsertFormula() {
        return reportMain.isInsertFormula();
    }

    public boolean isInsertDatabaseField() {
        return reportMain.isInsertDatabaseField();
    }

    public boolean isInsertChart() {
        return reportMain.isInsertChart();
    }
    
    public boolean isInsertImage() {
        return reportMain.isInsertImage();
    }
    
    public boolean isInsertLine() {
        return reportMain.isInsertLine();
    }

    public boolean isVerticalLine() {
        return reportMain.isVerticalLine();
    }

    public boolean isInsertGrid() {
        return reportMain.isInsertGrid();
    }
    
    public boolean isInsertBoundingBox() {
        return reportMain.isInsertBoundingBox();
    }

    public boolean isPasteOp() {
        return reportMain.isPasteOp();
    }

    public boolean isInsertSubReport() {
        return reportMain.isInsertSubReport();
    }

    public boolean isInsertRichTextField() {
        return reportMain.isInsertRichTextField();
    }

    public boolean isInsertColumnHeader() {
        return reportMain.isInsertColumnHeader();
    }

    public boolean isInsertTOC() {
        return reportMain.isInsertTOC();
    }

    public boolean isInsertGuideLine() {
        return reportMain.isInsertGuideLine();
    }
    
    /***
     * Insert a ReportElement into the ReportExplorer
     * 
     * @param where
     * @param what
     */
    private void insertToExplorer(ReportElement where, ReportElement what) {
        // Needs reportMain.explorer to be set.
        reportMain.explorer.insertIntoNode(where, what);
    }
    
    /** 
     * Insert a new object of the default size at the given location.
     */ 
    public void insertObject(int ulX, int ulY) {
        // Uses the default size for the current insert mode, converted to pixels.
        double w = getDefaultWidth();
        double h = getDefaultHeight();
        insertObject(ulX, ulY, QbUtil.toPixel(w), QbUtil.toPixel(h));
    }     

    /**
     * Creates the element chosen by ReportMain's insert mode with its top-left at ulX, ulY and a
     * size of w by h pixels, adds it to this band and selects it; at the end the new column, or
     * else the new cell, is inserted into the explorer. All selections are cleared first, and
     * crosstab bands refuse the insert with a warning unless crosstab moves are allowed.
     */
    public void insertObject(int ulX, int ulY, int w, int h) {
        int eX = ulX;
        int eY = ulY;

        unselectAll();

        ReportCell newCell = null;
        ReportColumn col = null;
        if (!reportMain.isAllowCrosstabElementMove() && (
                elt instanceof CrossTabReportSection ||
                        (elt instanceof ReportTable &&
                                (reportMain.report.isCrossTab())))) {
            new JMessageDialog(reportMain, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("You cannot insert element to CrossTab report section!"));
            return;
        }

        // A guide line goes into the report and onto the ruler; a horizontal one is placed on the
        // Y ruler at the stacked position of its band.
        if (reportMain.isInsertGuideLine()) {
            int x = eX;
            int y = eY;
            GuideLine guideLine = reportMain.designPanel.rulerPanel.createGuideLine(
                    QbUtil.toInch(x), QbUtil.toInch(y),
                    reportMain.isVerticalGuideLine(), elt);
            reportMain.report.addGuideLine(guideLine);
            if (reportMain.isVerticalGuideLine()) {
                x = QbUtil.toPixel(guideLine.getX());

                reportMain.designPanel.rulerPanel.xRuler.addGuideLineToXRuler(x);
            } else {
                y = QbUtil.toPixel(guideLine.getY());
                y += getOffSet(getPanel(guideLine));
                reportMain.designPanel.rulerPanel.yRuler.addGuideLineToYRuler(y);
            }
            reportMain.setSelectedPanel(this);
            reportMain.setInsertGuideLine(false);
            reportMain.setVerticalGuideLine(false);
            previousY = -1;
            previousX = -1;
            reportMain.repaintPanel();
        } else if (reportMain.isInsertLabel()) {
            // In design mode a section keeps the label in its data and drops it again when
            // reportMain.setEltText returns false. Outside design mode the label becomes a section
            // cell for this tree path and is deleted in the same case.
            if (elt instanceof ReportSection) {
                // Report Header, Page Header, Details, Page Footer and Report Footer
                if (reportMain.isDesignMode) {
                    newCell =
                            new ReportCell("NEW LABEL");
                    newCell.applyTemplate(reportMain.report.labelSetting);
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                    newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(newCell, w, h);
                    ((ReportSection) elt).addData(newCell);
                    reportMain.setSelectedObject(newCell, this);
                    repaint();
                    if (!reportMain.setEltText(this)) {
                        ((ReportSection) elt).removeData(newCell);
                        newCell = null;
                        repaintPanel();
                    }
                } else {
                    newCell =
                            new ReportCell("NEW LABEL");
                    newCell.applyTemplate(reportMain.report.labelSetting);
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                    newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(newCell, w, h);
                    ((ReportSection) elt).addSectionCell(newCell, treeStructure);
                    reportMain.setSelectedObject(newCell, this);
                    repaint();
                    if (!reportMain.setEltText(this)) {
                        reportMain.deleteElt();
                        newCell = null;
                    }
                }
            } else {
                // Detail
                if (reportMain.isDesignMode) {
                    // In a table band in design mode a label becomes a string formula column: a
                    // free name formula1, formula2 and so on is chosen, registered as a VARCHAR
                    // column, and the first table's last column takes the first matching column
                    // template, position and size.
                    newCell = new ReportCell("NEW LABEL");
                    reportMain.setSelectedObject(newCell, this);
                    setWidthHeight(newCell, w, h);
                    repaint();
                    if (reportMain.setEltText(this)) {
                        // insert formula to report
                        String text = reportMain.getSelectedObject().getText();
                        int j = 1;
                        String name = "formula" + j;
                        boolean ok = false;
                        // The whole list is rescanned after each bump; with formula1 and formula2
                        // taken the result is formula3.
                        while (!ok) {
                            ok = true;
                            for (int i = 0; i < reportMain.report.formulas.size(); i++) {
                                if (reportMain.report.formulas.elementAt(i).getName().equals(name)) {
                                    j++;
                                    name = "formula" + j;
                                    ok = false;
                                }
                            }
                        }
                        // The label text is escaped and quoted so the formula is a string literal.
                        Formula formula = new Formula(name, "\"" + QbUtil.escapeFormulaText(text) + "\"");
                        reportMain.addColInfo(new ColInfo(formula, name, Types.VARCHAR));
                        reportMain.report.formulas.addElement(formula);
                        // append a column to the table
                        ReportTable tbl = reportMain.report.getReportTables().elementAt(0);
                        col = tbl.getColumn(tbl.getColumnCount() - 1);
                        ReportColumn[] column = reportMain.report.column;
                        for (int i = 0; i < Array.getLength(column); i++) {
                            if (FormatUtil.isFormatAppliabled(col.getDataFormat(), column[i].getDataFormat())) {
                                col.applyTemplate(column[i]);
                                break;
                            }
                        }
                        // Alternating row colours follow the table's first column.
                        col.setBgColor2(tbl.getColumn(0).getBgColor2());
                        col.setAlternateRow(tbl.getColumn(0).getAlternateRow());
                        col.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                        col.setX((double) (eX) / QbUtil.getPixelPerInch());
                        col.setY((double) (eY) / QbUtil.getPixelPerInch());
                        setWidthHeight(col, w, h);
                    } else {
                        newCell = null;
                    }
                } else {
                    // Outside design mode the label joins this row's FormattedRow in the sub-table
                    // reached through treeStructure, and also the main table's row when that
                    // sub-table differs; treeStructure is dereferenced here.
                    newCell =
                            new ReportCell("NEW LABEL");
                    newCell.applyTemplate(reportMain.report.labelSetting);
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                    newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(newCell, w, h);
                    ReportTable mainTable = reportMain.report.getReportTables().elementAt(0);
                    ReportTable tbl = mainTable;
                    for (int i = 0; i < treeStructure.size(); i++) {
                        if (tbl instanceof ReportTreeTable) {
                            int ind = treeStructure.elementAt(i);
                            tbl = ((ReportTreeTable) tbl).getSubTable(ind);
                        }
                    }
                    FormattedRow formattedRow = tbl.getFormattedRow(row,
                            treeStructure);
                    if (formattedRow == null) {
                        formattedRow = new FormattedRow(tbl.getHeight(),
                                null);
                    }
                    formattedRow.addElement(newCell);
                    tbl.addFormattedRow(row, treeStructure, formattedRow);
                    if (tbl != mainTable) {
                        formattedRow = mainTable.getFormattedRow(row,
                                treeStructure);
                        if (formattedRow == null) {
                            formattedRow = new FormattedRow(
                                    tbl.getHeight(), null);
                        }
                        formattedRow.addElement(newCell);
                        mainTable.addFormattedRow(row, treeStructure,
                                formattedRow);
                    }
                    reportMain.setSelectedObject(newCell, this);
                    repaint();
                    if (!reportMain.setEltText(this)) {
                        reportMain.deleteElt();
                        newCell = null;
                    }
                }
            }
            reportMain.setInsertLabel(false);
            previousY = -1;
            previousX = -1;
        } else if (reportMain.isInsertColumnHeader()) {
            // Column headers are created only in sections in design mode; elsewhere only the mode
            // is cleared.
            if (elt instanceof ReportSection && reportMain.isDesignMode) {
                newCell =
                        new ColumnHeader();
                newCell.applyTemplate(reportMain.report.columnHeaderSetting);
                newCell.setFormulaObj(reportMain.getSelectedFormula());
                newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                setWidthHeight(newCell, w, h);
                ((ReportSection) elt).addData(newCell);
                reportMain.setSelectedObject(newCell, this);
                reportMain.setModified();
                repaint();
            }
            reportMain.setInsertColumnHeader(false);
            reportMain.repaintPanel(this);
        } else if (reportMain.isInsertFormula()) {
            // The cell takes the selected formula, a data format from its SQL type and the first
            // formula template whose format fits, then its position and size; date, time and page
            // formulas resize to content. A section holds it as data in design mode or as a
            // section cell otherwise.
            reportMain.designPanel.rulerPanel.resetDragAndResizeAndPopupOps();
            if (elt instanceof ReportSection) {
                // Report Header, Page Header, Details, Page Footer and Report Footer
                newCell = new ReportCell();
                Formula form = reportMain.getSelectedFormula();
                form.getDatatype(reportMain.report);
                newCell.setFormulaObj(form);
                ReportCell[] formula = reportMain.report.formula;
                newCell.setDataFormat(FormatUtil.createFormat(DataType.mapType(newCell.getSQLType())));
                for (int i = 0; i < Array.getLength(formula); i++) {
                    if (FormatUtil.isFormatAppliabled(newCell.getDataFormat(), formula[i].getDataFormat())) {
                        newCell.applyTemplate(formula[i]);
                        break;
                    }
                }
                newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                setWidthHeight(newCell, w, h);
                formatCellBaseOnFormula(newCell, form);
                if (reportMain.isDesignMode) {
                    ((ReportSection) elt).addData(newCell);
                } else {
                    ((ReportSection) elt).addSectionCell(newCell, treeStructure);
                }
                reportMain.setSelectedObject(newCell, this);
                reportMain.setModified();
            } else {
                // Detail
                if (reportMain.isDesignMode) {
                    // In a table band in design mode the formula becomes a new column; braces
                    // around the formula name are stripped for the column name, so {total} becomes
                    // total.
                    newCell = new ReportCell();
                    setWidthHeight(newCell, w, h);
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    Formula formula = reportMain.getSelectedFormula();
                    formula.getDatatype(reportMain.report);
                    newCell.setFormulaObj(formula);
                    reportMain.setSelectedObject(newCell, this);
                    // append a column to table
                    String str = newCell.getFormulaName();
                    if (str.startsWith("{") && str.endsWith("}")) {
                        str = str.substring(1, str.length() - 1);
                    }
                    int insertColumnIndex = reportMain.addColInfo(new ColInfo(newCell.getFormulaObj(), str, newCell.getSQLType()));
                    ReportTable tbl = reportMain.report.getReportTables().elementAt(0);
                    col = tbl.getColumn(reportMain.report.getTableColumn(insertColumnIndex, tbl));
                    ReportColumn[] column = reportMain.report.column;
                    col.setDataFormat(FormatUtil.createFormat(DataType.mapType(newCell.getSQLType())));
                    for (int i = 0; i < Array.getLength(column); i++) {
                        if (FormatUtil.isFormatAppliabled(col.getDataFormat(), column[i].getDataFormat())) {
                            col.applyTemplate(column[i]);
                            break;
                        }
                    }
                    col.setBgColor2(tbl.getColumn(0).getBgColor2());
                    col.setAlternateRow(tbl.getColumn(0).getAlternateRow());
                    col.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    col.setX((double) (eX) / QbUtil.getPixelPerInch());
                    col.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(col, w, h);
                    formatCellBaseOnFormula(col, formula);
                    reportMain.setModified();
                } else {
                    // Outside design mode a formula cell joins this row's FormattedRow the same
                    // way as a label and is deleted when editing returns false.
                    newCell = new ReportCell();
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    Formula form = reportMain.getSelectedFormula();
                    form.getDatatype(reportMain.report);
                    newCell.setFormulaObj(form);
                    ReportCell[] formula = reportMain.report.formula;
                    newCell.setDataFormat(FormatUtil.createFormat(DataType.mapType(newCell.getSQLType())));
                    for (int i = 0; i < Array.getLength(formula); i++) {
                        if (FormatUtil.isFormatAppliabled(newCell.getDataFormat(), formula[i].getDataFormat())) {
                            newCell.applyTemplate(formula[i]);
                            break;
                        }
                    }
                    newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                    newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(newCell, w, h);
                    ReportTable mainTable = reportMain.report.getReportTables().elementAt(0);
                    ReportTable tbl = mainTable;
                    for (int i = 0; i < treeStructure.size(); i++) {
                        if (tbl instanceof ReportTreeTable) {
                            int ind = treeStructure.elementAt(i);
                            tbl = ((ReportTreeTable) tbl).getSubTable(ind);
                        }
                    }
                    FormattedRow formattedRow = tbl.getFormattedRow(row,
                            treeStructure);
                    if (formattedRow == null) {
                        formattedRow = new FormattedRow(tbl.getHeight(),
                                null);
                    }
                    formattedRow.addElement(newCell);
                    tbl.addFormattedRow(row, treeStructure, formattedRow);
                    if (tbl != mainTable) {
                        formattedRow = mainTable.getFormattedRow(row,
                                treeStructure);
                        if (formattedRow == null) {
                            formattedRow = new FormattedRow(
                                    tbl.getHeight(), null);
                        }
                        formattedRow.addElement(newCell);
                        mainTable.addFormattedRow(row, treeStructure,
                                formattedRow);
                    }
                    reportMain.setSelectedObject(newCell, this);
                    if (!reportMain.setEltText(this)) {
                        reportMain.deleteElt();
                        newCell = null;
                    }
                }
            }
            reportMain.insertFormula = false;
            previousY = -1;
            previousX = -1;
        } else if (reportMain.isInsertDatabaseField()) {
            // Database fields are inserted by the two helpers as formulas; failures are logged and
            // the field dialog is brought to the front again.
            reportMain.designPanel.rulerPanel.resetDragAndResizeAndPopupOps();
            try {
                if (elt instanceof ReportSection) {
                    insertDatabaseFieldToReportSection(ulX, ulY, w, h);
                } else {
                    insertDatabaseFieldToReportTable(ulX, ulY, w, h);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Failed to insert database field into report", ex);
            }
            reportMain.insertDatabaseField = false;
            previousY = -1;
            previousX = -1;
            if (reportMain.dbFieldDialog != null) {
                reportMain.dbFieldDialog.setVisible(true);
                reportMain.dbFieldDialog.toFront();
            }
        } else if (reportMain.isInsertChart()) {
            // Charts are added as section data or as table images; when reportMain.setEltChart
            // returns false newCell is cleared, so the explorer is not updated.
            newCell =
                    new ReportChartObject();
            newCell.applyTemplate(reportMain.report.chartSetting);
            newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
            newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
            newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
            setWidthHeight(newCell, w, h);
            if (elt instanceof ReportSection) {
                ((ReportSection) elt).addData(newCell);
            } else {
                reportTable.addImage(
                        (ReportChartObject) newCell);
            }
            select(newCell, false);
            repaint();
            if (!reportMain.setEltChart(this)) {
                newCell = null;
            }
            previousY = -1;
            previousX = -1;
        } else if (reportMain.isInsertImage()) {
            // Images are added before their dialog; only when it succeeds do they get the image
            // template, with or without its bounds, and the click position. The requested w and h
            // are not applied.
            newCell =
                    new ReportImage();
            if (elt instanceof ReportSection) {
                ((ReportSection) elt).addData(newCell);
            } else {
                reportTable.addImage((ReportImage) newCell);
            }
            select(newCell, false);
            repaint();
            if (reportMain.setEltImage(this)) {
                if (reportMain.report.isApplyBoundSelected()) {
                    newCell.applyImageTemplate(reportMain.report.imageSetting);
                } else {
                    newCell.applyImageTemplateExceptBound(reportMain.report.imageSetting);
                }
                newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                previousY = -1;
                previousX = -1;
            } else {
                newCell =
                        null;
            }
            reportMain.setInsertImage(false);
        } else if (reportMain.isPasteOp()) {
            // Paste places the clipboard contents at the click with the drawn size in inches,
            // after an undo backup.
            reportMain.designPanel.rulerPanel.resetDragAndResizeAndPopupOps();
            reportMain.designPanel.rulerPanel.pasteX = eX;
            reportMain.designPanel.rulerPanel.pasteY = eY;
            reportMain.createBackupReport();
            reportMain.designPanel.rulerPanel.pasteFromClipBoard(this,
                    QbUtil.toInch(w), QbUtil.toInch(h));
            reportMain.setIsPasteOp(false);
            previousY = -1;
            previousX = -1;
        } else if (reportMain.isInsertLine() || reportMain.isInsertGrid()) {
            // In design mode lines and grids are built by GridLine.set from this band as start
            // panel, then take the colour and style of the line or grid template; a vertical line
            // uses the template height as its width.
            if (reportMain.isDesignMode) {
                Vector<JPanel> visiblePanels = getVisiblePanels();
                GridLine gl
                        = new GridLine(visiblePanels);
                reportMain.designPanel.rulerPanel.selectionOriginX = ulX;
                reportMain.designPanel.rulerPanel.selectionOriginY = ulY;
                reportMain.designPanel.rulerPanel.setStartPanel(this);
                newCell = gl.set(reportMain.designPanel.rulerPanel.startPanel,
                        ulX, ulY, ulX + w, ulY + h,
                        reportMain.isInsertLine(), reportMain.isVerticalLine(), null, true, true);
                newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                reportMain.setModified();
            }

            if (newCell instanceof ReportLine) {
                newCell.setBgColor(reportMain.report.lineSetting.getBgColor());
                ((ReportLine) newCell).setLineStyle(reportMain.report.lineSetting.getLineStyle());
                if (((ReportLine) newCell).isVertical()) {
                    newCell.setWidth(reportMain.report.lineSetting.getHeight());
                } else {
                    newCell.setHeight(reportMain.report.lineSetting.getHeight());
                }
            } else if (newCell instanceof ReportGrid) {
                newCell.setBorderThickness(reportMain.report.gridSetting.getBorderThickness());
                newCell.setBorderColor(reportMain.report.gridSetting.getBorderColor());
                newCell.setBgColor(reportMain.report.gridSetting.getBgColor());
                ((ReportGrid) newCell).setGridStyle(reportMain.report.gridSetting.getGridStyle());
            }

            reportMain.setSelectedObject(newCell, this);
            if (!reportMain.isDesignMode) {
                resetOffScreenImage();
                repaint();
            }
            reportMain.setInsertGrid(false);
            reportMain.setInsertLine(false);
            reportMain.setVerticalLine(false);
            reportMain.setVerticalGuideLine(false);
        } else if (reportMain.isInsertTOC()) {
            // A table of contents is accepted only in the report header or the first table's
            // header and their sub-sections.
            ReportSection rs = (ReportSection) getElement();
            if (!reportMain.report.getReportHeader().containsSection(rs) &&
                    !reportMain.report.getReportTables().elementAt(0).getHeader().containsSection(rs)) {
                reportMain.errorMessage(LanguageEncoder.getText("Table of contents object can be inserted to Report Header/Table Header and sub-sections only"));
            } else {
                TableOfContents toc = new TableOfContents(reportMain.report);
                ((ReportSection) elt).addData(toc);
                select(toc, false);
                toc.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                toc.setX((double) (eX) / QbUtil.getPixelPerInch());
                toc.setY((double) (eY) / QbUtil.getPixelPerInch());
                setWidthHeight(toc, w, h);
                reportMain.setEltTableOfContents(this, true);
                reportMain.setModified();
            }
            previousY = -1;
            previousX = -1;
            repaint();
        } else if (reportMain.isInsertSubReport()) {

            // The sub-report records the current file name, taken from ReportMain when the node
            // has none or only ".rpt".
            if (reportMain.report.currentNode.getFileName() == null ||
                    reportMain.report.currentNode.getFileName().equals("") ||
                    reportMain.report.currentNode.getFileName().equals(".rpt")) {
                reportMain.report.currentNode.setFileName(reportMain.getFileName());
            }
            SubReportObject newSubRepCell =
                    new SubReportObject(reportMain.report.currentNode.getFileName(), null, reportMain.relativeDomainPath, reportMain.getSubFilesTable());

            newSubRepCell.setDomainPath(reportMain.relativeDomainPath);
            if (elt instanceof ReportSection) {
                ((ReportSection) elt).addData(newSubRepCell);
            } else {
                reportTable.addSubReport(newSubRepCell);
            }
            select(newSubRepCell, false);
            newSubRepCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
            newSubRepCell.setX((double) (eX) / QbUtil.getPixelPerInch());
            newSubRepCell.setY((double) (eY) / QbUtil.getPixelPerInch());
            setWidthHeight(newSubRepCell,
                    w, h);
            reportMain.setEltSubReport(this);
            previousY = -1;
            previousX = -1;
            repaint();
        } else if (reportMain.isInsertRichTextField()) {
            // Rich text objects follow the chart pattern; newCell is cleared when
            // reportMain.setEltRTF returns false.
            newCell = new ReportRTFObject(null);
            if (elt instanceof ReportSection) {
                ((ReportSection) elt).addData(newCell);
            } else {
                reportTable.addRTFObject(
                        (ReportRTFObject) newCell);
            }
            select(newCell, false);
            repaint();
            newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
            newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
            newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
            setWidthHeight(newCell, w, h);
            if (!reportMain.setEltRTF(this, true)) {
                newCell = null;
            }
            reportMain.setInsertRichTextField(false);
            previousY = -1;
            previousX = -1;
        }
        // The explorer receives the new column when one was created, otherwise the new cell.
        if (col != null) {
            insertToExplorer(elt, col);
        } else if (newCell != null) {
            insertToExplorer(elt, newCell);
        }
    }

    /** Inserts the database field selected in the database field list into a report section.
    */
    private void insertDatabaseFieldToReportSection(int ulX, int ulY, int w, int h) {

    	// Makes sure the chosen field is a report column, adding it to the SQL and reloading data
    	// when needed, and keeps that column hidden in the table. It then builds a formula
    	// referencing the column and reruns insertObject in formula mode so the field appears in
    	// this section as a formula cell.
    	String[] tmp = this.reportMain.getSelectedDatabaseField();
        String dbAggr = this.reportMain.getSelectedDatabaseFieldAggr();
    	String tblName = tmp[0], colName = tmp[1];   // tblName and colName of db field selected
    	short colAggr = this.reportMain.getSelectedColumnAggrIndex();

        // report's col info
        ColInfo[] colInfo = reportMain.report.colInfo;
        // report's col data
        ColData[] colData = reportMain.report.colData;

        // report's dbInfo
        DBInfoBasic dbInfo = reportMain.report.dbInfo;

        // table to which field in the database field list is to be inserted
        ReportTable tbl = reportMain.report.getReportTables().elementAt(0);

        boolean makeColInvisible = false;	// is new field should be made invisible ?

        // get the index of db field in the colData data structure of the report
        int colDataIdx= getColDataIndex(colName, tblName);

        // is column present in the SQL of the report?
        try {
            // A field already in the query but not yet used by a column only needs a new hidden
            // column info.
            if(QueryParser.isColumnPresent(tblName,colName,dbInfo.getQuery()) && colDataIdx >= 0) {
                // db field is already present in the SQL
            	if(!isColumnSelected(colDataIdx)) {
                    ColInfo newColInfo = new ColInfo(colDataIdx);
                    newColInfo.setVisible(false);   // invisible

                    // set aggregation as selected by the designer
                    if(reportMain.report.isAggregationOn()) {
                        // With aggregation on, an aggregation index of 0 or less is replaced by 6.
                        if(colAggr<= 0) colAggr=6;
                        newColInfo.setAggregation(isAggregatedColumn(colInfo),colAggr);
                    }

                    // refresh the column info of report with the newly added column
                    colInfo = reportMain.report.getNewColInfoSet(newColInfo);

                    Report newReport = reportMain.report.setNewData(colData, colInfo, false, reportMain.report.getReportType(),
																			false);
			        			     
                    reportMain.setReport(newReport);
                    makeColInvisible = true;
        	    }
    	    }
    		else {  // DB field is not present in the SQL of the report. REFRESH REPORT - ADD FIELD TO SQL
                // add new field to SQL
    			String newSQL = insertFieldToSQL(tblName, colName, dbAggr); 
                // The field is added to the SQL, the column data reloaded with the row range 0 to
                // 20 as passed, and a new hidden column info built from it.
                reportMain.report.dbInfo.setQuery( newSQL );
                // reload the column data of the report
                colData = ReloadReport.getOriginalColData(reportMain.report,true,0,20);
                colDataIdx=colData.length-2;
                // refresh column info from column data
                ColInfo newColInfo = new ColInfo(colDataIdx);
                newColInfo.setVisible(false);   // invisible

                // set aggregation as selected by the designer
	            if(reportMain.report.isAggregationOn()) {
	                if(colAggr<= 0) colAggr=6;
	                newColInfo.setAggregation(isAggregatedColumn(colInfo),colAggr);
	            }
	
	            colDataIdx=colData.length-2;
	            // refresh the column info of report with the newly added column
	            colInfo = reportMain.report.getNewColInfoSet(newColInfo);
	
	            Report newReport = reportMain.report.setNewData(colData, colInfo, false, reportMain.report.getReportType(),																	false);
	            reportMain.setReport(newReport);
	
	            makeColInvisible=true;
            }
        }
        catch (Exception ex) {
        	LOGGER.log(Level.WARNING, "Failed to perform action", ex);
        }

        // now find index of the column in table column structure and insert the column in table
        int colInfoIdx = getColInfoIndex(colDataIdx);
        // Maps the column data index to the column info index and then to the table column index.
        int colIndex = reportMain.report.getTableColumn(colInfoIdx,tbl);
        tbl = reportMain.report.getReportTables().elementAt(0);

        if(makeColInvisible) tbl.getColumn(colIndex).setVisible(false);

        // build the formula referencing the column
        String formula = "";
        int sqlType = reportMain.report.getSQLType(reportMain.report.getColInfoIndex(colIndex));

        // The formula is {table.column}, or {column} when the column has no table name, wrapped in
        // the name from IAggregateConstants.AGGR when colAggr is non-zero. Example: table ORDERS,
        // column AMOUNT and no aggregation give {ORDERS.AMOUNT}.
        if(colAggr != 0) {  // if report needs aggregation
            formula= IAggregateConstants.AGGR[colAggr]+'(';
            if (!DataType.isNumeric(DataType.mapType(sqlType))) {
                if(colAggr==4 || colAggr==11) sqlType=4; // counting a non-numeric column gives a numeric result
            }
        }

        String tablename = tbl.getColumn(colIndex).getDBTableName();
        String referencename = tbl.getColumn(colIndex).getText();

        if(tablename != null) referencename = tablename +"."+referencename;
        formula += '{' + referencename + '}';
        if(colAggr != 0) formula +=')';

		reportMain.setInsertFormula(true, formula, formula, sqlType);		

        // The insert reruns on the band the ruler panel maps this element to, now in formula mode.
        reportMain.designPanel.rulerPanel.getPanel(((ReportTableElement)elt)).insertObject(ulX, ulY, w, h);
	}

	/** Inserts the database field selected in the database field list into the report table. */
	
    private void insertDatabaseFieldToReportTable(int ulX, int ulY, int w, int h) {

		// Adds the chosen field as a visible table column. A field missing from the SQL is added
		// and the data reloaded; a field in the SQL without a column gets a new column info; an
		// existing hidden column is made visible, while an existing visible one is inserted as a
		// formula cell instead and the method returns. The column then takes the first matching
		// template, the first column's alternating colours, and the drop position and size.
		String[] tmp = this.reportMain.getSelectedDatabaseField();
        String dbAggr = this.reportMain.getSelectedDatabaseFieldAggr();
    	String tblName = tmp[0], colName = tmp[1];
    	short colAggr = this.reportMain.getSelectedColumnAggrIndex();

        // report's col info
        ColInfo[] colInfo = reportMain.report.colInfo;
        // report's col data
        ColData[] colData = reportMain.report.colData;

        // report's dbInfo
        DBInfoBasic dbInfo = reportMain.report.dbInfo;

        // table to which field in the database field list is to be inserted
        ReportTable tbl = reportMain.report.getReportTables().elementAt(0);

        // get the index of db field in the colData data structure of the report
        int colDataIdx= getColDataIndex(colName, tblName);


        ReportColumn col = null;
        // is column present in the SQL of the report?
        try {
            if(!QueryParser.isColumnPresent(tblName,colName,dbInfo.getQuery()) || colDataIdx < 0) {  // DB field is not present in the SQL of the report. REFRESH REPORT - ADD FIELD TO SQL
                // add new field to SQL
    			String newSQL = insertFieldToSQL(tblName, colName, dbAggr); 
	            reportMain.report.dbInfo.setQuery( newSQL );
	            // reload the column data of the report
	            colData = ReloadReport.getOriginalColData(reportMain.report,true,0,20);
	            colDataIdx=colData.length-2;
	            // refresh column info from column data
	            ColInfo newColInfo = new ColInfo(colDataIdx);
	            newColInfo.setVisible(true);   // visible

	            // set aggregation as selected by the designer
	            if(reportMain.report.isAggregationOn()) {
	                if(colAggr<= 0) colAggr=6;
	                newColInfo.setAggregation(isAggregatedColumn(colInfo),colAggr);
	            }
	
	            colDataIdx=colData.length-2;
	            // refresh the column info of report with the newly added column
	            colInfo = reportMain.report.getNewColInfoSet(newColInfo);
	
	            Report newReport = reportMain.report.setNewData(colData, colInfo, false, reportMain.report.getReportType(),
																		false);
	            reportMain.setReport(newReport);

                int colInfoIdx = getColInfoIndex(colDataIdx);
                int colIndex = reportMain.report.getTableColumn(colInfoIdx,tbl);
                tbl = reportMain.report.getReportTables().elementAt(0);
                col = tbl.getColumn(colIndex);
            }
        	else if(!isColumnSelected(colDataIdx)) {
	   	     ColInfo newColInfo = new ColInfo(colDataIdx);
            newColInfo.setVisible(true);   // visible

            // set aggregation as selected by the designer
            if(reportMain.report.isAggregationOn()) {
                if(colAggr<= 0) colAggr=6;
                newColInfo.setAggregation(isAggregatedColumn(colInfo),colAggr);
            }

            // refresh the column info of report with the newly added column
            colInfo = reportMain.report.getNewColInfoSet(newColInfo);

            Report newReport = reportMain.report.setNewData(colData, colInfo, false, reportMain.report.getReportType(),																	false);
	        reportMain.setReport(newReport);

            int colInfoIdx = getColInfoIndex(colDataIdx);
            int colIndex = reportMain.report.getTableColumn(colInfoIdx,tbl);
            tbl = reportMain.report.getReportTables().elementAt(0);
            col = tbl.getColumn(colIndex);
        }
        else {
			int colInfoIdx = getColInfoIndex(colDataIdx);
			int colIndex = reportMain.report.getTableColumn(colInfoIdx,tbl);
        	col = tbl.getColumn(colIndex);

			// The column info and the table column are made visible together.
			if (!col.isVisible()) {
				reportMain.report.colInfo[colInfoIdx].setVisible(true);
		    	col.setVisible(true);
            }
            else {
        		String formula = "";
                int sqlType = reportMain.report.getSQLType(reportMain.report.getColInfoIndex(
                                                           colIndex));
                if(colAggr != 0) { // if report needs aggregation
                        formula+=IAggregateConstants.AGGR[colAggr] + "(";
                        if (!DataType.isNumeric(DataType.mapType(sqlType))) {
                            if(colAggr==4 || colAggr==11) sqlType=4; // counting a non-numeric column gives a numeric result
                        }
                }

                String tablename = tbl.getColumn(colIndex).getDBTableName();
                String referencename = tbl.getColumn(colIndex).getText();

                if(tablename != null) referencename = tablename +"."+referencename;
			
                formula += '{' + referencename + '}';
                        if(colAggr != 0) formula +=')';
             	reportMain.setInsertFormula(true, formula, formula, sqlType);
        		insertObject(ulX, ulY, w, h);
        	return;    		
        	}
        }
        }
        catch (Exception ex) {
        	LOGGER.log(Level.WARNING, "Failed to perform action", ex);
        }

        // col stays null when an exception happens before it is set, and then no template,
        // position or size is applied.
        ReportColumn[] column = reportMain.report.column;
        if(col != null) {
	        for (int i=0; i < Array.getLength(column); i++) {
   	            // is format appliable ?
	            if (FormatUtil.isFormatAppliabled(col.getDataFormat(),column[i].getDataFormat())) {
	                col.applyTemplate(column[i]);
	                break;
	            }
	        }

		col.setBgColor2(tbl.getColumn(0).getBgColor2());
    		col.setAlternateRow(tbl.getColumn(0).getAlternateRow());
			col.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
            col.setX((double)ulX/QbUtil.getPixelPerInch());
            col.setY((double)ulY/QbUtil.getPixelPerInch());	

			setWidthHeight(col, w, h);
	}
	}

    /**
     * Returns true if there is any aggregated column among in the column list
     */
    private boolean isAggregatedColumn(ColInfo[] cInfo) {
       // True when any column info is aggregated.
       for(ColInfo element: cInfo) if(element.isAggregatedColumn()) return true;
       return false;
    }

    // The method to get the index of a column from its name and table name
    private int getColDataIndex(String colName, String tblName) {
    	// Case-insensitive on both names; a column with no table name matches any table. The first
    	// match is returned.
    	ColData[] colData = reportMain.report.colData;
        // Table names must match, unless the column has no table name
    	for (int i=0; i<colData.length; i++)
      		if(colName.equalsIgnoreCase(colData[i].getName()) &&
                ( tblName.equalsIgnoreCase(colData[i].getTableName()) ||
                 		colData[i].getTableName()==null || colData[i].getTableName().equals(""))) return i;
      	return -1;	// could not find the column, probably not part of the select list
    }


    // The method to get the index of colInfo for which mapping is given mappingIdx
    private int getColInfoIndex(int mappingIdx) {
    	// First column info mapped to mappingIdx that is neither a column break nor a column break
    	// value.
    	ColInfo[] colInfo = reportMain.report.colInfo;
		for(int i=0;i<colInfo.length;i++) if(colInfo[i].getMapping()==mappingIdx && !colInfo[i].isColumnBreak() && !colInfo[i].isColumnBreakValue()) return i;
		return -1;	// no such column in colInfo
    }

    // The method to check whether the column is already part of the select list
    private boolean isColumnSelected(int colIndex) {
    	return getColInfoIndex(colIndex)!= -1;
    }

    // this method adds new field to the SQL of the report
    private String insertFieldToSQL(String tblName, String colName, String agg ) throws Exception {

        // Returns the report SQL with the field added to the select list just before the first "
        // FROM ", after line breaks are turned into spaces. For the group-by choice the field
        // expression is also appended to GROUP BY, before any ORDER BY, HAVING or semicolon that
        // follows it, or a new GROUP BY is appended. Example: SELECT a FROM t GROUP BY a ORDER BY
        // a becomes SELECT a, expr FROM t GROUP BY a, expr ORDER BY a.
        DBInfoBasic dbInfo = reportMain.report.dbInfo;

        ReadDatabase readDB = null;
        // A ReadDatabase is made from the JNDI name or from URL, driver and credentials; its
        // product name is mapped once to databaseType, which is then passed to
        // QueryBuilder.printExpression.
        if(dbInfo.isUseJNDIDataSource()) readDB = new ReadDatabase(dbInfo.getJNDIName(),
                                                             dbInfo.getEnvProperties());
        else readDB = new ReadDatabase(dbInfo.getURLString(), dbInfo.getDriverName(),
                                       dbInfo.getUserID(), dbInfo.getPassword());


    	if(databaseType == -1) databaseType = QueryBuilder.mapDatabaseType(readDB.getProductName());

        // get the sql of the report
		String sql = dbInfo.getQuery();

        // remove new lines
        sql=sql.replace('\n', ' ');
        sql=sql.replace('\r', ' ');

        String upperSQL = sql.toUpperCase();

        // get the index of the 'FROM ' string in sql
        int idx = upperSQL.indexOf(" FROM ");

        // add the new field to the select list
        sql = sql.substring(0,idx) + ", " + getDisplayName(tblName, colName, agg,databaseType) + sql.substring(idx);

        // a grouped field is also added to the GROUP BY clause
        if(agg != null && !agg.trim().equals("") && agg.equals(DatabaseFieldDialog.DBAGGR[DatabaseFieldDialog.GROUPBY])) {
            String val=QueryBuilder.printExpression(databaseType, tblName,colName);
            upperSQL = sql.toUpperCase();
            int groupByIdx = upperSQL.indexOf(" GROUP BY ");
            // The later clauses are searched from the GROUP BY position; with no GROUP BY,
            // groupByIdx is -1 and the search covers the whole query.
            int orderByIdx = upperSQL.indexOf(" ORDER BY ", groupByIdx);
            int havingIdx =  upperSQL.indexOf(" HAVING ", groupByIdx);
            int semiIdx =    upperSQL.indexOf(";",          groupByIdx);
            int lastIdx =    upperSQL.length();

            // stop before ORDER BY
            if(orderByIdx > groupByIdx && orderByIdx < lastIdx) lastIdx=orderByIdx;

            // stop before HAVING
            if(havingIdx > groupByIdx && havingIdx < lastIdx) lastIdx=havingIdx;

            // stop before a semicolon
            if(semiIdx > groupByIdx && semiIdx < lastIdx) lastIdx=semiIdx;

            // add the field at the end of the group by list, or start one when there is none
            String sep = groupByIdx < 0 ? " GROUP BY " : ", ";
            if(lastIdx == upperSQL.length()) sql +=  sep+val;
            else sql =sql.substring(0,lastIdx)+ sep+val + sql.substring(lastIdx);
        }
		return sql;
    }

    // returns the select list expression for a field, aggregated fields get a generated alias
    private String getDisplayName(String tblName, String colName, String agg, int databaseType) {
       // Group-by and empty aggregates give the plain expression; any other aggregate gives
       // agg(expression) with an alias of NW followed by the current time in milliseconds, so
       // repeated inserts get different aliases.
       String val=QueryBuilder.printExpression(databaseType, tblName,colName);
      if(agg != null && !agg.trim().equals("") && !agg.equals(DatabaseFieldDialog.DBAGGR[DatabaseFieldDialog.GROUPBY])) return agg + '(' + QueryBuilder.printExpression(databaseType, tblName,colName)+") AS NW" + System.currentTimeMillis();
        return val;
    }

    // cells showing date/time or page formulas resize to fit their content, the longer ones start wider
    private static void formatCellBaseOnFormula(ReportElement elt,Formula formula) {
    	// Only exact text matches count; the current date-time text and the "Page x of y" text
    	// also start twice as wide.
    	String fText[] = {"getCurrentDate()","getCurrentDateTime()","getCurrentTime()","\"Page \"+getPage()","\"Page \"+getPage()+ \" of \"+getTotalPages()"};
        for(int i=0; i < fText.length; i++) {
        	if(formula.getText().equals(fText[i])) {
            		elt.setResizeToFitContent(true);
            		if(i == 1 || i == 4)
				elt.setWidth(elt.getWidth()*2);
				return;
			}
        }
    }

    /**
     * Converts the pixel size to inches; a null element is ignored.
     */
    private static void setWidthHeight(ReportElement elt, int w, int h) {
    	if(elt == null) return;
		elt.setWidth((double)w/QbUtil.getPixelPerInch());
		elt.setHeight((double)h/QbUtil.getPixelPerInch());
    }


    /**
     * Draws a dashed outline, adjusted for lines and grids that span bands: a negative height
     * first becomes the band height, the first segment of a chain runs from its Y to the band
     * bottom, middle ones cover the whole band, and the last runs from the band top to its bottom
     * edge. The eight flags passed to ReportGraphics.drawDashRect depend on the segment's place in
     * the chain; other elements get all false unless they are ReportMain's selected object, where
     * the array stays null.
     */
    private void drawDashRect(ReportElement cell, int x, int y, int w, int h, Graphics g) {

    	boolean[] corners = null;

        // is it line ?
        if(cell instanceof ReportLine) {
            if(h<0) h=getHeight();

        	ReportLine line=(ReportLine)cell;
        	boolean isVert=((ReportLine)cell).isVertical();

        	if(isVert) {
        		if(line.previous()==null && line.next()!=null) {
                	h=getHeight();
                }
                else if(line.previous()!=null && line.next()!=null) {
                	y=0;
                	h=getHeight();
				} else if(line.previous()!=null && line.next()==null) {
                	h=y+h;
                	y=0;
                }

                // A ColumnWrap gets all eight flags false.
                if(cell instanceof ColumnWrap) corners = new boolean[] { false,false,false,false,false,false,false,false };
                else                           corners = new boolean[] { false,line.previous()==null,false,false,false,
                														 false,line.next()==null,false };
        	} else {
                corners = new boolean[] { false,false,false,true            ,true,false,false,false };
        	}
        } 
        else if (cell instanceof ReportGrid) {
        	if(h<0) h=getHeight();

        	ReportGrid grid=(ReportGrid)cell;
        	if(grid.previous()==null && grid.next()!=null) {
        		h=getHeight();
        	}
        	else if(grid.previous()!=null && grid.next()!=null) {
        		y=0;
        		h=getHeight();
        	} else if(grid.previous()!=null && grid.next()==null) {
        		h=y+h;
        		y=0;
        	}

        	boolean top=grid.previous()==null;
        	boolean bottom=grid.next()==null;

			corners = new boolean[] { top,top,top,false,false,bottom,bottom,bottom };
        }
        else {	// selection mark for other elements
            if(cell!=reportMain.selectedObject) corners = new boolean[] { false,false,false,false,false,false,false,false };
        }

   	    ReportGraphics.drawDashRect(x, y, w, h, corners, g);

   }



	   /**
	    * Height in pixels of the divider between stacked bands.
	    */
	   public int getDividerSize() {
	    	return reportMain.designPanel.rulerPanel.getDividerSize();
	    }

		/**
		 * While set, drawBorder skips the first outline of dragged elements other than grids and
		 * vertical lines.
		 */
		public void skipDrawDraggedObjects(boolean state) {
    		skipDrawDraggedObjects = state;
    	}

    	public boolean isShiftMode() {
    		return reportMain.isShiftSelected;
		}

        /**
         * Shift-mode move by pixels: converts to inches and lets the section or original table
         * shift the selected element along each axis, then enables undo.
         */
        public void shiftOnMove(int dx, int dy) {

            double w = (double)dx/QbUtil.getPixelPerInch();
            double h = (double)dy/QbUtil.getPixelPerInch();

            if(isReportSection()) {
            	ReportSection rs = (ReportSection)elt;
             	rs.setDesignerSecuredMode(reportMain.isSecureMode());
             	rs.shiftOnMove(selectedObject, true, w);
				rs.shiftOnMove(selectedObject, false, h);
			}
            else
            {
            	ReportTable rt = getOriginalReportTable();
            	rt.setDesignerSecuredMode(reportMain.isSecureMode());
            	rt.shiftOnMove(selectedObject, true, w);
				rt.shiftOnMove(selectedObject, false, h);
            }

     		reportMain.menuBar.setUndoEnabled(true);
		}

		/**
		 * Shift-mode resize by pixel deltas, with the same four cases as in
		 * mouseReleasedFromRuler. Example: width 30 pixels and dx -40 give a new width of -10
		 * pixels, so the width shift is minus the old width.
		 */
		public void shiftOnResize(int dx, int dy) {
			double width = selectedObject.getWidth();
    		double height = selectedObject.getHeight();
            int w = QbUtil.toPixel(width) + dx;
            int h = QbUtil.toPixel(height) + dy;
    		
            double w1 = (double)dx/QbUtil.getPixelPerInch();
            double h1 = (double)dy/QbUtil.getPixelPerInch();
            
            double x0 = selectedObject.getWidth();
            double y0 = selectedObject.getHeight();

            reportMain.createBackupReport();
            reportMain.menuBar.setUndoEnabled(false);

	    		if(w >= 1 && h >= 1) {
	    			if(isReportSection()) {
	    				ReportSection rs = (ReportSection)elt;
	    				rs.setDesignerSecuredMode(reportMain.isSecureMode());
	    				rs.shift(selectedObject, true, w1);
						rs.shift(selectedObject, false, h1);
	    			}
            		else {
            	ReportTable rt = getOriginalReportTable();
            	rt.setDesignerSecuredMode(reportMain.isSecureMode());
            	rt.shift(selectedObject, true, w1);
				rt.shift(selectedObject, false, h1);
            		}
				} else if(w < 1 && h >= 1) {
					if(isReportSection()) {
						ReportSection rs = (ReportSection)elt;
						rs.setDesignerSecuredMode(reportMain.isSecureMode());
            		rs.shift(selectedObject, true, -x0);
					rs.shift(selectedObject, false, h1);
					} else {
	        	ReportTable rt = getOriginalReportTable();
	        	rt.setDesignerSecuredMode(reportMain.isSecureMode());
            	rt.shift(selectedObject, true, -x0);
				rt.shift(selectedObject, false, h1);
	        }
				} else if(w >= 1 && h < 1) {
					if(isReportSection()) {
						ReportSection rs = (ReportSection)elt;
						rs.setDesignerSecuredMode(reportMain.isSecureMode());
						rs.shift(selectedObject, true, w1);
			 			rs.shift(selectedObject, false, -y0);
					}
        	else {
        		ReportTable rt = getOriginalReportTable();
        		rt.setDesignerSecuredMode(reportMain.isSecureMode());
            	rt.shift(selectedObject, true, w1);
				rt.shift(selectedObject, false, -y0);
	}
            }
				else {
	            		if(isReportSection()) {
					ReportSection rs = (ReportSection)elt;
					rs.setDesignerSecuredMode(reportMain.isSecureMode());
		            	rs.shift(selectedObject, true, -x0);
					rs.shift(selectedObject, false, -y0);
	    		}
                else {
	            	ReportTable rt = getOriginalReportTable();
	            	rt.setDesignerSecuredMode(reportMain.isSecureMode());
	            	rt.shift(selectedObject, true, -x0);
					rt.shift(selectedObject, false, -y0);
                }
            }

	        reportMain.menuBar.setUndoEnabled(true);
		}



  // sets up the dragged grid and vertical lines of all visible panels, each line only once.
  private void setupAllDraggedVertGridLine(int dx, int dy)
  {
      // Builds drag segments for every selected line and grid on all visible bands; the skip list
      // of head nodes keeps a line selected on several bands from getting segments more than once.
      Vector<ReportElement> skip = new Vector<ReportElement>();
      
      Vector<JPanel> panels = getVisiblePanels();
      for (JPanel jPanel : panels)
      {
          Object obj = jPanel;
          if (!(obj instanceof ReportElementPanel))
              continue;
          ReportElementPanel p = (ReportElementPanel)obj;
          p.setupDraggedVertGridLine(dx, dy, skip);
          
          for (Object element : p.groupFormat)
          {
              ReportElement e = (ReportElement)element;              
              if (isGridOrVertLine(e))
              {
                  ReportElement head = getHeadNode(e);
                                  skip.add(head);
              }
          }
      }
  }

  /**
   * Same without a skip list.
   */
  private void setupDraggedVertGridLine(int dx, int dy)
  {
      setupDraggedVertGridLine(dx, dy, null);
  }

//to return the information of grid line in a pass.
  // if the height is > remaining of panel, it will map into more than one panel.
  private void setupDraggedVertGridLine(int dx, int dy, Vector<ReportElement> skip)
  {

      // For each selected line or grid, finds the start and end bands for its shifted extent and
      // builds per-band segments. res holds the start band index, the start Y in it, the end band
      // index and the end Y. A ColumnWrap keeps its Y and moves only across.
      for (Object element : this.groupFormat)
      {
          ReportElement obj = (ReportElement)element;            

          if (isGridOrVertLine(obj))
          {
              ReportElement head = getHeadNode(obj);   

              if (skip != null && skip.contains(head))
                  continue;

              Vector<JPanel> panels = getVisiblePanels();
              GridLine gl = new GridLine(panels);
                            
              int totalHeight = QbUtil.toPixel(getTotalHeight(head, true)); // get the accumulative height                
              int tempDy = head instanceof ColumnWrap ? 0 : dy;

              int res[] = gl.findStartEndPanel(getPanel((ReportImage)head), QbUtil.toPixel(head.getY()) + tempDy, totalHeight + tempDy, false);
              if (res == null) return; // the grid line does not map to any pages in the group (set of pages)

                   double newX = head.getX() + ((double)dx) / QbUtil.getPixelPerInch();

                   setupGridLine(res, panels, QbUtil.toPixel(head.getHeight()), newX, head);
          }
      }
  }


//the node that is selected to be moved/repainted
// it will generate the nodes to paint later. the start/end panel to paint as well.
// corresponding to panel 0-n.
// in head, we work with only real grid line (the top-most node)
  private void setupGridLine(int res[], Vector<JPanel> panels, int headHeight, double newX, ReportElement head)
  {
      // No width change.
      setupGridLine(res, panels, headHeight, newX, head, 0);
  }

  /**
   * Head segment on the start band, full-height body segments on the bands strictly between, and a
   * tail on the end band when it differs. Example: a span from band 1 to band 4 gives a head on 1,
   * bodies on 2 and 3 and a tail on 4.
   */
  private void setupGridLine(int res[], Vector<JPanel> panels, int headHeight, double newX, ReportElement head, double dw) // dw is only for resizing
  {
      setupHead(res, panels, headHeight, newX, head, dw);
      for (int i=res[0]+1; i < res[2]; i++) // start from 1.
          setupBody(panels, i, newX, head, dw);
      if (res[0] != res[2])
          setupTail(res, panels, newX, head, dw);
  }

//draw the grid line on the first page that includes the start node
    // based on the height of remaining in the panel
  private void setupHead(int res[], Vector<JPanel> panels, int headHeight, double newX, ReportElement head, double dw)
  {
          // Builds the first segment at the new X and the start Y, linking a dummy next node when
          // the chain continues so drawDashRect treats it as a chain start. Its height is -1 when
          // it passes the band bottom; a negative headHeight uses the total height minus getCellY
          // plus getCellPanelY, otherwise headHeight in inches.
          ReportElementPanel p = (ReportElementPanel)panels.get(res[0]);

              ReportElement line = null;
              if (head instanceof ColumnWrap)
                  line = new ColumnWrap(head.getX());
              else if (head instanceof ReportLine)
              {
                  line = new ReportLine(true);
              }
              else
                  line = new ReportGrid();
              line.setX(newX);
              line.setWidth(head.getWidth() + dw);
              line.setY((double)res[1] / QbUtil.getPixelPerInch());
              
              if (res[0] != res[2])
              {
                  if (line instanceof ReportLine)
                      ((ReportLine)line).setNext(new ReportLine(true));
                  else if (line instanceof ReportGrid)
                      ((ReportGrid)line).setNext(new ReportGrid());
              }

              // draw fully in the panel if the line goes past the panel's bottom.
              if (res[1] + headHeight > p.getHeight())
                  line.setHeight(-1);
              else if (headHeight < 0)
                  line.setHeight(getTotalHeight(head, true) - getCellY(head) + getCellPanelY(head));
              else 
                  line.setHeight((double)headHeight / QbUtil.getPixelPerInch());

              p.draggedObjects.add(line);
  }

  private double getCellPanelY(ReportElement re)
  {
      // Y in inches of the top of the band holding re, matched by identity or ID; 0 when no band
      // but the last holds it.
      double y = 0;
      Vector<JPanel> visiblePanel = getVisiblePanels();
      for (int i = 0; i < visiblePanel.size() -1; i ++)
      {
          ReportElementPanel panel = (ReportElementPanel)visiblePanel.elementAt(i);
          ReportElement[] elems = panel.getPanelElements();    // get the last elems
          if (!(panel.getElement() instanceof ReportSection))
               elems = panel.getOriginalReportTable().getAllTableElements(); // must use this own table object
          
          boolean found = false;
          for (ReportElement elem : elems)
          {
              if (elem == re || elem.getID().equals(re.getID()))
                  found = true;
          }
          if (found)
              return y;
          
          if (panel.getElement() instanceof ReportSection)
              y += ((ReportSection)panel.getElement()).getHeight();
          else
              y += panel.getOriginalReportTable().getHeight();
      }
      return 0;
      
  }

//draw the grid line on the 2nd page to second last pages, one by one
  private void setupBody(Vector<JPanel> panels, int i, double newX, ReportElement head, double dw)
  {
          // Middle segment at Y 0 with height -1 and dummy previous and next nodes, so
          // drawDashRect draws it over the whole band.
          ReportElementPanel p = (ReportElementPanel)panels.get(i);

                   ReportElement line = null;
                   if (head instanceof ColumnWrap)
                       line = new ColumnWrap(head.getX());
                   else if (head instanceof ReportLine)
                       line = new ReportLine(true);
                   else
                       line = new ReportGrid();
                   line.setWidth(head.getWidth() + dw);
                   line.setX(newX);
                   line.setY(0);
                   line.setHeight(-1);
                   
                   if (line instanceof ReportLine)
                   {
                       ((ReportLine)line).setNext(new ReportLine(true));
                       ((ReportLine)line).setPrevious(new ReportLine(true));
                   }
                   else if (line instanceof ReportGrid)
                   {
                       ((ReportGrid)line).setNext(new ReportGrid());
                       ((ReportGrid)line).setPrevious(new ReportGrid());
                   }
                   p.draggedObjects.add(line);
  }

//draw the grid line on the last page that includes the last node
  private void setupTail(int res[], Vector<JPanel> panels, double newX, ReportElement head, double dw)
  {
          // Last segment from the top of the end band down to the end Y, with a dummy previous
          // node.
          ReportElementPanel p = (ReportElementPanel)panels.get(res[2]);

                   ReportElement line = null;
                   if (head instanceof ColumnWrap)
                       line = new ColumnWrap(head.getX());
                   else if (head instanceof ReportLine)
                       line = new ReportLine(true);
                   else
                       line = new ReportGrid();
                   line.setWidth(head.getWidth() + dw);
                   line.setX(newX);
                   line.setY(0);
                   line.setHeight((double)res[3] / QbUtil.getPixelPerInch());
                   
                   if (line instanceof ReportLine)
                       ((ReportLine)line).setPrevious(new ReportLine(true));
                   else if (line instanceof ReportGrid)
                       ((ReportGrid)line).setPrevious(new ReportGrid());
                   p.draggedObjects.add(line);
  }



  /**
   * Copies the selection, except lines and grids, into the destination band's dragged objects and
   * gives it the drag offsets. A crosstab destination shows a warning and receives nothing unless
   * crosstab moves are allowed.
   */
  private void setupDraggedDestPanel(ReportElementPanel destPanel, int dy, int yOffset)
  {
      destPanel.dragDashYOffset = yOffset;
      destPanel.draggedDy = dy;
      Object obj;
          for (int i = 0; i < groupFormat.size(); i++)
          {
              obj = groupFormat.get(i);
              if (isGridOrVertLine(obj))
                 continue;
              // elements may not be moved into a crosstab section unless allowed
              if (!reportMain.isAllowCrosstabElementMove() && (
                    destPanel.getElement() instanceof CrossTabReportSection ||
                    (destPanel.getElement() instanceof ReportTable && reportMain.report.isCrossTab()))) {
                  new JMessageDialog(reportMain, LanguageEncoder.getText("Warning"),
                                     LanguageEncoder.getText("You cannot insert element to CrossTab report section!"));
                  return;
              }

              destPanel.draggedObjects.add(obj);
          }
  }


  //returns true if this obj is a vertical line
  public static boolean isVerticalLine(Object obj)
  {
      // Only a ReportLine marked vertical counts.
      if (obj == null)
          return false;
      
      if (obj instanceof ReportLine)
      {
          if (((ReportLine)obj).isVertical())
              return true;
      }
      return false;
  }

//to return the information of grid line in a pass
  public void setupDraggedResizeGridLines(int dy, int dh)
  {
    // Vertical resize only.
    setupDraggedResizeGridLines(0, dy, 0, dh);
  }

  /**
   * Clears this band's outlines and builds resize segments for the selected lines and grids of
   * every visible band.
   */
  public void setupDraggedResizeGridLines(int dx, int dy, int dw, int dh)
  {
      draggedObjects.clear(); // reset this panel.

                 Vector<JPanel> panels = getVisiblePanels();
                 for (JPanel jPanel : panels)
                 {
                     Object obj = jPanel;
                     if (!(obj instanceof ReportElementPanel))
                         continue;
                     setupDraggedResizeGridLines((ReportElementPanel)obj, dx, dy, dw, dh);
                 }
  }

  private void setupDraggedResizeGridLines(ReportElementPanel p, int dx, int dy, int dw, int dh)
  {
      // Only head segments are used; the start Y moves by dy and the end by dh. When start and end
      // fall in one band at the same Y they are pulled one pixel apart so the outline keeps a
      // height, e.g. both at 50 with dh 0 give 49 to 50.
      for (Object obj : p.groupFormat)
      {
          if (!isGridOrVertLine(obj))
              continue;
          ReportElement line = (ReportElement)obj;
          ReportElement head = getHeadNode(line);
          if (head != line)
              continue; // for resizing, only the top most will do.

          Vector<JPanel> panels = getVisiblePanels();
          GridLine gl = new GridLine(panels);
          int totalHeight = QbUtil.toPixel(getTotalHeight(head, true));
          int res[] = gl.findStartEndPanel(getPanel((ReportImage)head), QbUtil.toPixel(head.getY()) + dy, totalHeight + dh, false);
          if (res == null)
              continue; // the line does not map to any visible panel
          
          double newX = head.getX() + ((double)dx) / QbUtil.getPixelPerInch();

          // In one band the head height becomes end Y minus start Y; otherwise the total pixel
          // height is passed on, clamped at 0.
          int headHeight = totalHeight; // default in ruler.
          if (res[0] == res[2]) // same panel.
              headHeight += dh;
          if (headHeight < 0)
              headHeight = 0;

          if (res[0] == res[2])
          {
              if (res[1] >= res[3]) // both on the same ypos...
              {
                  if (dh == 0) // no direction
                  {
                      res[1] = res[3] - 1; // set start point 1 pixel before end point
                  }
                  else
                      res[3] = res[1] + 1; // set end point 1 pixel after start point.
              }

              headHeight = res[3] - res[1];
          }
          setupGridLine(res, panels, headHeight, newX, head, ((double)dw) / QbUtil.getPixelPerInch());
      }
  }

  /**
   * Proportional resize about startX and startY by the given ratios.
   */
  public void resizePropGridOrVertLines(double startX, double startY, double ratioW, double ratioH)
  {
      resizeGridOrVertLines(-1, -1, -1, -1, startX, startY, ratioW, ratioH);      
  }

  /**
   * Resize by pixel deltas; the -1 values select the delta path.
   */
  public void resizeGridOrVertLines(int dx, int dy, int dw, int dh)
  {
      resizeGridOrVertLines(dx, dy, dw, dh, -1, -1, -1, -1);      
  }

/**
 * Resizes every selected line and grid of all visible bands once, removes them from every
 * selection and the explorer, then selects the replacements after all bands are done.
 */
private void resizeGridOrVertLines(int dx, int dy, int dw, int dh, double startX, double startY, double ratioW, double ratioH)
{
    resizedReAdd.clear();

      Vector<JPanel> panels = getVisiblePanels();          
      resizedLines = new Vector<ReportElement>(); // to check to see if a panel's grid line has been resized alr
                 for (JPanel jPanel : panels)
                 {
                     Object obj = jPanel;
                     if (!(obj instanceof ReportElementPanel))
                         continue;
                     resizeGridOrVertLines((ReportElementPanel)obj, dx, dy, dw, dh, startX, startY, ratioW, ratioH);
                     ((ReportElementPanel)obj).repaint();
                 }

      // must do this here as we do not want the new group lines to contain new elements that are dropped.
      selectResizedReAddedLines();         
  }

  private void resizeGridOrVertLines(ReportElementPanel p, int dx, int dy, int dw, int dh, double startX, double startY, double ratioW, double ratioH)
  {
      // Each processed line is removed from this list, which is why the index steps back
      // afterwards.
      for (int i=0; i<p.groupFormat.size(); i++)
      {
          Object obj = p.groupFormat.get(i);
          if (isGridOrVertLine(obj))
          {
                ReportElement line = (ReportElement)obj;
                ReportElement head = p.getHeadNode(line);

                if (resizedLines.contains(head))
                    continue;
                ReportElement result = resizeGridOrVertLine(head, dx, dy, dw, dh, startX, startY, ratioW, ratioH);
                resizedReAdd.add(result);
                resizedLines.add(head);

                removeFromSelected(head);

                removeAllSelectedObjects();

                // simply remove and re-add, ID must be preserved
                reportMain.explorer.deleteNode(line.getID());
                result.setID(line.getID());

          --i; // crucial to reduce i by 1 since one of the deleted in the group format is missing
          }
      }
  }

private void removeFromSelected(ReportElement headNode)
{
    // this will remove the selected object throughout all panels
    if (headNode == null)
        return;

      // Walks the chain alongside the bands: each band holding the current segment drops it, and
      // the search continues with the next segment.
      Vector<JPanel> panels = getVisiblePanels();
      for (JPanel jPanel : panels)
      {
          Object obj = jPanel;
          if (!(obj instanceof ReportElementPanel))
              continue;
          ReportElementPanel p = (ReportElementPanel)obj;
          if (p.groupFormat.contains(headNode))
          {
              p.groupFormat.remove(headNode);
              if (headNode instanceof ReportLine)
                  headNode = ((ReportLine)headNode).next();
              else
                  headNode = ((ReportGrid)headNode).next();
          }
      }    
}

// remove all selected objects.
private void removeAllSelectedObjects()
{      
      // Clears the single selection of every visible band.
      Vector<JPanel> panels = getVisiblePanels();
      for (JPanel jPanel : panels)
      {
          Object obj = jPanel;
          if (!(obj instanceof ReportElementPanel))
              continue;
          ReportElementPanel p = (ReportElementPanel)obj;
          p.selectedObject = null;
      }
}

/**
 * Rebuilds one line or grid through GridLine.set, keeping colour and style, and for grids
 * thickness and rounded corners; a locked element is returned unchanged. With all four
 * proportional values at -1 the head moves and grows by the pixel deltas. Otherwise X and width
 * scale about startX, and Y and height also scale about startY when it is given.
 */
private ReportElement resizeGridOrVertLine(ReportElement headNode, int dx, int dy, int dw, int dh, double startX, double startY, double ratioW, double ratioH)
{
    if (headNode.isLocked())
        return headNode;

          GridLine gl = new GridLine(getVisiblePanels());
          ReportElement newCell = null;

    if (startX == -1 && startY == -1 && ratioW == -1 && ratioH == -1) // normal resizing (dx or dy = 0), or dragged out
    {        
    newCell = gl.set(getPanel((ReportImage)headNode), QbUtil.toPixel(headNode.getX()) + dx, QbUtil.toPixel(headNode.getY()) + dy, QbUtil.toPixel(headNode.getX() + headNode.getWidth()) + dw, QbUtil.toPixel(getTotalHeight(headNode, true)) + dh, headNode instanceof ReportLine, isVerticalLine(headNode), null, true);
    }
    else // proportional resizing (x & y is fixed, resized based on ratioX & ratioY)
    {
        // new x & y
        double offsetX = headNode.getX() - startX;
        // GridLine.set takes right and bottom edges, so newWidth and newHeight hold edges, not
        // sizes. Example: startX 1, X 2, width 1 and ratioW 2 give X 3 and right edge 5.
        double newX = startX + offsetX *ratioW;
        double newY = headNode.getY();

        // new width
        double newWidth = headNode.getWidth() * ratioW + newX;

        // new height
        double newHeight = getTotalHeight(headNode); // for here, start from head
        if (startY != -1 && ratioH != -1)
        {
        double offsetY = headNode.getY() - startY;
        newY = startY + offsetY *ratioH;
        newHeight = getTotalHeight(headNode) - headNode.getY(); // height minus y to get original height        
        newHeight = newHeight * ratioH + newY;
        }

        newCell = gl.set(getPanel((ReportImage)headNode), QbUtil.toPixel(newX), QbUtil.toPixel(newY), QbUtil.toPixel(newWidth), QbUtil.toPixel(newHeight), headNode instanceof ReportLine, isVerticalLine(headNode), null, true);
    }
          if (newCell != null) // copy properties of the old line
          {
              if (newCell instanceof ReportLine)
              {
                  newCell.setBgColor(((ReportLine)headNode).getBgColor());
                  ((ReportLine)newCell).setLineStyle(((ReportLine)headNode).getLineStyle());

                  // A line keeps its thickness: the width for vertical lines, the height for
                  // horizontal ones.
                  if (((ReportLine)newCell).isVertical())
                      newCell.setWidth(((ReportLine)headNode).getWidth());
                  else
                      newCell.setHeight(((ReportLine)headNode).getHeight());
              }
              else if (newCell instanceof ReportGrid)
              {
                  newCell.setBorderThickness(((ReportGrid)headNode).getBorderThickness());
                  newCell.setBorderColor(((ReportGrid)headNode).getBorderColor());
                  newCell.setBgColor(((ReportGrid)headNode).getBgColor());
                  ((ReportGrid)newCell).setGridStyle(((ReportGrid)headNode).getGridStyle());
                  ((ReportGrid)newCell).setRoundCornerRadius(((ReportGrid)headNode).getRoundCornerRadius());
                  ((ReportGrid)newCell).setRoundCornersArray(((ReportGrid)headNode).getRoundCornersArray());
              }
              gl.remove(headNode); // remove from Gl since already resized
          }

          // When set returns null the old head is kept.
          return newCell != null ? newCell : headNode;
}


/**
 * Each replacement is inserted into the explorer under the band of its head segment and selected
 * there; ReportMain's selected object ends as the last replacement.
 */
private void selectResizedReAddedLines()
{
      Vector<JPanel> panels = getVisiblePanels();
      ReportElementPanel p;
      for (Object obj : resizedReAdd)
      {
          ReportElement head = getHeadNode((ReportElement)obj);
          p = (ReportElementPanel)panels.get(getPanel((ReportImage)head));
          reportMain.explorer.insertIntoNode(p.getElement(), head == null ? (ReportElement)obj : head);

          p.select(head, false);
          reportMain.setSelectedObject((ReportElement)obj, this);
      }
}


  /**
   * Sections whose ID starts with "MTR_".
   */
  static boolean masterSection(ReportElement e)
  {
      if (e == null) return false;
      if (!(e instanceof ReportSection)) return false;
      return e.getID().startsWith("MTR_");
  }

  /**
   * Grids and vertical lines, the elements handled as per-band segments.
   */
  public static boolean isGridOrVertLine(Object e)
  {
      if (e instanceof ReportGrid)
          return true;
      if (e instanceof ReportLine)
          return ((ReportLine)e).isVertical();
      return false;
  }
  /**
   * Draws a default-size preview outline at x, y by turning the drag and box flags on for one
   * immediate paint only; all drag offsets are zeroed first and the dragged objects replaced by
   * the preview cell.
   */
  public void drawInsertObjectBox(int x, int y)
  {
      diffX = 0;
      diffY = 0;
      deltaX = 0;
      deltaY = 0;
      dragDashYOffset = 0;
      draggedDy = 0;
      draggedObjects.clear();
      ReportCell cell = new ReportCell();
      cell.setX(QbUtil.toInch(x));
      cell.setY(QbUtil.toInch(y));
      cell.setWidth(getDefaultWidth());
      cell.setHeight(getDefaultHeight());
      
      draggedObjects.add(cell);
      
      drawBoundingBox = true;
      isDragOp = true;
      paintComponent(getGraphics());
      drawBoundingBox = false;
      isDragOp = false;
  }
  
  /**
   * Width template for the current insert mode; database fields use the string formula template,
   * and other modes fall back to 1 inch.
   */
  private double getDefaultWidth() {
      if (reportMain.isInsertLabel()) {
          return reportMain.report.labelSetting.getWidth();
      } else if (reportMain.isInsertColumnHeader()) {
          return reportMain.report.columnHeaderSetting.getWidth();
      } else if (reportMain.isInsertFormula()) {
          return reportMain.report.stringFormulaSetting.getWidth();
      } else if (reportMain.isInsertDatabaseField()) {
          return reportMain.report.stringFormulaSetting.getWidth();
      } else if (reportMain.isInsertChart()) {
          return reportMain.report.chartSetting.getWidth();
      } else if (reportMain.isInsertImage()) {
          return reportMain.report.imageSetting.getWidth();
      }
      return 1;
  }
  
  /**
   * Height counterpart with a 0.3 inch fallback.
   */
  private double getDefaultHeight() {
      if (reportMain.isInsertLabel()) {
          return reportMain.report.labelSetting.getHeight();
      } else if (reportMain.isInsertColumnHeader()) {
          return reportMain.report.columnHeaderSetting.getHeight();
      } else if (reportMain.isInsertFormula()) {
          return reportMain.report.stringFormulaSetting.getHeight();
      } else if (reportMain.isInsertDatabaseField()) {
          return reportMain.report.stringFormulaSetting.getHeight();
      } else if (reportMain.isInsertChart()) {
          return reportMain.report.chartSetting.getHeight();
      } else if (reportMain.isInsertImage()) {
          return reportMain.report.imageSetting.getHeight();
      }
      return .3;
  }
  
  /**
   * Parses the formula text as UTF-8 against the formulas of this report and of each loaded
   * sub-report plus the query and formula parameters, stores the parsed result, and adds the
   * formula to the report; parse errors propagate to the caller.
   */
  public void addFormula(Formula formulaObj) throws IOException, ParseException {
     Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
     formulaVec.add(reportMain.report.formulas);
     for (int i = 0; (reportMain.report.subReports != null) && (i < reportMain.report.subReports.size()); i++) {
        Report rpt = reportMain.report.getSubReportArray()[i];
        if (rpt != null) { formulaVec.add(rpt.formulas); }
     }
     ByteArrayInputStream inputStream = new ByteArrayInputStream(formulaObj.getText().getBytes("UTF-8"));
     InputStreamReader inputStreamReader = new InputStreamReader (inputStream, "UTF-8");
     NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
     formulaObj.setFormula(parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(), formulaObj.getName()));          
     reportMain.report.formulas.addElement(formulaObj);
  }
  
  /**
   * First free name formula_0, formula_1 and so on, checking both the report formulas and those
   * waiting to be pasted.
   */
  public String nextFormulaName() {
      String result = "formula_";
      int i = 0;
      while (isDuplicateFormulaName(result + i)) {
          ++i;
      }
      return result + i;
  }
  
  private boolean isDuplicateFormulaName(String name) {
      Vector<Formula> formulas = reportMain.report.formulas;
      for (Formula f: formulas) {
          if (f.getName().equals(name)) {
              return true;
          }
      }
      //names from the formulas to be pasted
      for (Object obj: reportMain.designPanel.rulerPanel.pasteToAddFormula) {
          Formula f = (Formula)obj;
          if (f.getName().equals(name)) {
              return true;
          }
      }
      return false;
  }

	/**
	 * Opens text editing for the selected element; lines and grids are skipped.
	 */
	public void editElement() {
		ReportElement selected= reportMain.getSelectedObject();
		if (selected instanceof ReportLine || selected instanceof ReportGrid)
			return;
		reportMain.setEltText(this);
	}
	public void unselectAll() {
		unselectAll(true,null);
	}
	/**
	 * Clears the selection on every visible band, keeping the elements in skip, and repaints each
	 * band from scratch; the explorer selection is cleared first when asked.
	 */
	public void unselectAll(boolean clearExplorer,Vector<ReportElement> skip) {
		if(clearExplorer) clearExplorer();
		Vector<JPanel> panels=getVisiblePanels();
		for (JPanel jPanel : panels) {
			Object obj=jPanel;
			if (obj instanceof ReportElementPanel) {
				ReportElementPanel p=(ReportElementPanel) obj;
				unselectAll(p,skip);
				p.repaintFromScratch();
			}
		}
	}
	/**
	 * Removes the unkept elements, stepping the index back after each removal so none is skipped,
	 * then clears the band's selected object.
	 */
	private static void unselectAll(ReportElementPanel p,Vector<ReportElement> skip) {
		p.draggedObjects.clear();
		if (skip!=null) {
			for (int i=0;i<p.groupFormat.size();i++) {
				ReportElement unselElt=p.groupFormat.get(i);
				if (!skip.contains(unselElt)) {
					p.groupFormat.remove(i);
					p.selectItemInExplorer(unselElt, false);
					i--;
				}
			}
		} else {
			for (int i=0;i<p.groupFormat.size();i++) {
				ReportElement unselElt=p.groupFormat.get(i);
				p.selectItemInExplorer(unselElt, false);
			}
			p.groupFormat.clear();
		}
		p.setSelectedObject(null);
	}
	/**
	 * Sets the bounding box to the union of the selected elements' pixel extents; an empty
	 * selection leaves it unchanged.
	 */
	void setBoundingBoxForGroupAlign() {
		if (this.groupFormat.size()==0) return;
		ReportElement[] rt=new ReportElement[groupFormat.size()];
		int i=0;
		for (ReportElement elt: groupFormat) {
			rt[i]=elt;
			i++;
		}
		var panel1=this;
		panel1.boundingX=ReportElement.findMinX(rt);
		panel1.boundingY=ReportElement.findMinY(rt);
		panel1.boundingWidth=ReportElement.findMaxXr(rt)-panel1.boundingX;
		panel1.boundingHeight=ReportElement.findMaxYd(rt)-panel1.boundingY;
	}
	public void setInsertBoundingBox(boolean state) {
		reportMain.setInsertBoundingBox(state);
	}
	/**
	 * Clears the drag outlines of every visible band.
	 */
	void clearAllDraggedObjects() {
		Vector<JPanel> panels=getVisiblePanels();
		for (JPanel jPanel : panels) {
			Object obj=jPanel;
			if (obj instanceof ReportElementPanel) {
				ReportElementPanel p=(ReportElementPanel) obj;
				p.draggedObjects.clear();
			}
		}
	}
	public void markUndoCheckPoint() {
		reportMain.markUndoCheckPoint();
	}
	public ReportElement getSelectedObject() {
		return reportMain.selectedObject;
	}
	/**
	 * Selects the head segment on its start band and updates the rulers from that band.
	 */
	public void updateRulerForGridLine(ReportElement gridVertLine) {
		var headNode=getHeadNode(gridVertLine);
		var panels=getVisiblePanels();
		var startPanel=getPanel((ReportImage)headNode);
		Object obj=panels.get(startPanel);
		if (obj instanceof ReportElementPanel) {
			ReportElementPanel p=(ReportElementPanel) obj;
			p.setSelectedObject(headNode);
			p.updateRulers();
		}
	}
	
	/**
	 * For a section only a ReportCell it holds counts; tables decide through ReportTable.contains,
	 * and anything else gives false.
	 */
	static boolean contains(ReportElement container,ReportElement cell) {
		if (container instanceof ReportSection) {
			if (cell instanceof ReportCell) {
				return ((ReportSection) container).hasCell((ReportCell)cell);
			}
		} else if (container instanceof ReportTable) {
			return ((ReportTable) container).contains(cell);
		}
		return false;
	}
	/**
	 * For a line or grid the first band whose own selected object is a line or grid updates the
	 * rulers. With null, when the selection holds only lines and grids, the rulers follow a line's
	 * head band. Otherwise this band updates them.
	 */
	public void updateRulers(ReportElement selected) {
		if (isGridOrVertLine(selected)) {
			Vector<JPanel> panels=getVisiblePanels();
			for (JPanel jPanel : panels) {
				Object obj=jPanel;
				if (obj instanceof ReportElementPanel) {
					ReportElementPanel p=(ReportElementPanel) obj;
					if (isGridOrVertLine(p.selectedObject)) {
						p.updateRulers();
						return;
					}
				}
			}
		} else if (selected==null) {
			ReportElement nonGridVertLine=null;
			ReportElement gridVertLine=null;
			for(Object er:this.groupFormat ) {
				ReportElement e=(ReportElement)er;
				if (!isGridOrVertLine(e)) nonGridVertLine=e;
				else gridVertLine=e;
			}
			if (nonGridVertLine==null && gridVertLine!=null) {
				updateRulerForGridLine(gridVertLine);
				return;
			}
		} 
		updateRulers();
	}
	public boolean groupFormatFlag() {
		return reportMain.groupFormatFlag();
	}
	/**
	 * Last element of this band with an equal script: section cells scanned from the end, then
	 * visible table elements in X order from the end, then the band's own element.
	 */
	public ReportElement findPrevElementWithScript(Script script) {
		if (elt instanceof ReportSection) {
			ReportCell[] cells=((ReportSection)elt).getCells();
			for (int i=cells.length-1;i>=0;i--) {
				if (cells[i].getScriptObj()!=null && cells[i].getScriptObj().equals(script)) {
					return cells[i];
				}
			}
		}
		if (elt instanceof ReportTable) {
			ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
			for (int i=elts.length-1;i>=0;i--) {
				if (elts[i].getScriptObj()!=null && elts[i].getScriptObj().equals(script)) {
					return elts[i];
				}
			}
		}
		if (elt.getScriptObj()!=null && elt.getScriptObj().equals(script)) {
			return elt;
		}
		return null;
	}
	
	/**
	 * Backward search relative to selectedObject. With after false, the first match met after
	 * passing selectedObject going backwards is returned, the band's own element last. With after
	 * true, a match met before reaching selectedObject is returned, and null once it is reached.
	 */
	public ReportElement findPrevElementWithScript(Script script,ReportElement selectedObject,boolean after) {
		if (!after) {
			boolean found=false;
			if (elt instanceof ReportSection) {
				ReportCell[] cells=((ReportSection)elt).getCells();
				for (int i=cells.length-1;i>=0;i--) {
					if (cells[i]==selectedObject) found=true;
					else if (found && cells[i].getScriptObj()!=null && cells[i].getScriptObj().equals(script)) {
						return cells[i];
					}
				}
				
			}
			if (elt instanceof ReportTable) {
				ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
				for (int i=elts.length-1;i>=0;i--) {
					if (elts[i]==selectedObject) found=true;
					else if (found && elts[i].getScriptObj()!=null && elts[i].getScriptObj().equals(script)) {
						return elts[i];
					}
				}
			}

			
			// The panel's own element comes last in the backwards scan, so it counts only once
			// the selected object has been passed and its script matches.
			if (found && elt.getScriptObj()!=null && elt.getScriptObj().equals(script)) {
				return elt;
			}
		} else {
			if (elt instanceof ReportSection) {
				ReportCell[] cells=((ReportSection)elt).getCells();
				for (int i=cells.length-1;i>=0;i--) {
					if (cells[i]==selectedObject) return null;
					if (cells[i].getScriptObj()!=null && cells[i].getScriptObj().equals(script)) {
						return cells[i];
					}
				}
				
			}
			if (elt instanceof ReportTable) {
				ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
				for (int i=elts.length-1;i>=0;i--) {
					if (elts[i]==selectedObject) return null;
					if (elts[i].getScriptObj()!=null && elts[i].getScriptObj().equals(script)) {
						return elts[i];
					}
				}
			}
		}
		return null;
	}
	/**
	 * First element with an equal script, checking the band's own element, then section cells or
	 * visible table elements in X order.
	 */
	public ReportElement findNextElementWithScript(Script script) {
		if (elt.getScriptObj()!=null && elt.getScriptObj().equals(script)) {
			return elt;
		}
		if (elt instanceof ReportSection) {
			ReportCell[] cells=((ReportSection)elt).getCells();
			for (ReportCell cell : cells) {
				if (cell.getScriptObj()!=null && cell.getScriptObj().equals(script)) {
					return cell;
				}
			}
		}
		if (elt instanceof ReportTable) {
			ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
			for (ReportElement elt2 : elts) {
				if (elt2.getScriptObj()!=null && elt2.getScriptObj().equals(script)) {
					return elt2;
				}
			}
		}
		return null;
	}
	
	/**
	 * Forward counterpart: with after true, the first match after selectedObject, where the band's
	 * own element counts as a start position; with after false, a match before selectedObject, and
	 * null once it is reached.
	 */
	public ReportElement findNextElementWithScript(Script script,ReportElement selectedObject,boolean after) {
		if (after) {
			boolean found=false;
			if (elt==selectedObject) found=true;
			if (elt instanceof ReportSection) {
				ReportCell[] cells=((ReportSection)elt).getCells();
				for (ReportCell cell : cells) {
					if (cell==selectedObject) found=true;
					else if (found && cell.getScriptObj()!=null && cell.getScriptObj().equals(script)) {
						return cell;
					}
				}
				
			}
			if (elt instanceof ReportTable) {
				ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
				for (ReportElement elt2 : elts) {
					if (elt2==selectedObject) found=true;
					else if (found && elt2.getScriptObj()!=null && elt2.getScriptObj().equals(script)) {
						return elt2;
					}
				}
			}
		} else {
			if (elt==selectedObject) return null;
			if (elt instanceof ReportSection) {
				ReportCell[] cells=((ReportSection)elt).getCells();
				for (ReportCell cell : cells) {
					if (cell==selectedObject) return null;
					if (cell.getScriptObj()!=null && cell.getScriptObj().equals(script)) {
						return cell;
					}
				}
				
			}
			if (elt instanceof ReportTable) {
				ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
				for (ReportElement elt2 : elts) {
					if (elt2==selectedObject) return null;
					if (elt2.getScriptObj()!=null && elt2.getScriptObj().equals(script)) {
						return elt2;
					}
				}
			}
		}
		return null;
	}

}
