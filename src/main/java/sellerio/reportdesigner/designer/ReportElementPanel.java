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

public class ReportElementPanel extends JPanel {

    private static final Logger LOGGER = Logger.getLogger(ReportElementPanel.class.getName());

    private RptEltMouseAdapter mAdapter = new RptEltMouseAdapter(this);

    private RptEltKeyAdapter kAdapter = new RptEltKeyAdapter(this);

    // flag for skipping drag
    private boolean skipDrawDraggedObjects = false;

    // flag for adjusting drawing points of dragged line
    public int dragDashYOffset = 0;
    public int draggedDy = 0;

    private Vector<ReportElement> resizedLines;
    private Vector<ReportElement> resizedReAdd = new Vector<ReportElement>();

    public ReportMain reportMain;

    ReportElement elt;

    ReportUI reportUI;

    ReportTable reportTable;

    public ReportElement selectedObject = null;

    boolean isDragOp = false, isResizeOp = false, isPopupTrigger = false,
            isDragOpFromRuler = false, isResizeOpFromRuler = false,
            isMetricSystem = false;

    int previousX = -1, previousY = -1, diffX = -1, diffY = -1, deltaX = 0,
            deltaY = 0;

    private boolean isSelectOp = false;

    int selectionDiffX = -1, selectionDiffY = -1;

    boolean isDrawSelectionBoxOp = false;

    int selectionPreviousX = -1, selectionPreviousY = -1;

    int originX = -1, originY = -1, endX = -1, endY = -1;

    int boundingX = 0, boundingY = 0, boundingWidth = 0, boundingHeight = 0;

    ReportElementPanel[] lastSpanPanels;

    boolean isBoundingBoxOp = false, isDragBoundingBoxOp = false,
            isResizeBoundingBoxOp = false, drawBoundingBox = false;

    Rectangle boundingBox = new Rectangle();

    PopupMenuForReportElement popupMenu;

    String sectionID = LanguageEncoder.getText("Report Designer");

    protected int panelHeight;

    public Vector<ReportElement> groupFormat;

    public Vector<Object> draggedObjects = new Vector<Object>();

    public Vector<Object> selectingBox;

    Image offScreenImage;

    AbstractButton button;

    JPanel buttonPanel;

    int BUTTONGAP = 5;

    int row = 0;

    Vector<Integer> treeStructure;

    int selectionOriginX = -1, selectionOriginY = -1;

    double rowHeight;

    Vector<ReportElement> prevSelectedElts = new Vector<ReportElement>(), curSelectedElts = new Vector<ReportElement>();
    int selectedIndex = -1;

    boolean applyScript = false;

    public double[] prevX, prevY, prevW, prevH;
    
    private int databaseType = -1;

    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportElement elt,
            final ReportTable reportTable, final String sectionID) {
        this(reportMain, reportUI, elt, reportTable, sectionID, 0, Color.white);
    }

    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportTable reportTable,
            final String sectionID) {
        this(reportMain, reportUI, reportTable, sectionID, 0);
    }

    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportTable reportTable,
            final String sectionID, final int row) {
        this(reportMain, reportUI, reportTable, reportTable, sectionID, row,
                Color.white);
    }

    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportElement elt,
            final ReportTable reportTable, final String sectionID, Color color) {
        this(reportMain, reportUI, elt, reportTable, sectionID, 0, color);
    }

    public ReportElementPanel(final ReportMain reportMain,
            final ReportUI reportUI, final ReportElement elt,
            final ReportTable reportTable, final String sectionID,
            final int row, Color color) {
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
        if (elt != null) {
            rowHeight = elt.getHeight();
            panelHeight = QbUtil.toPixel(elt.getHeight());
        } else {
            // Without an element the panel defaults to 0.30 inch, converted to pixels by QbUtil.
            rowHeight = .30;
            panelHeight = QbUtil.toPixel(.30);
        }
        // A table row or a section keyed by the tree structure may carry its own height, which
        // overrides the element height; a section height below zero means none is stored.
        if (elt instanceof ReportTable) {
            final FormattedRow formattedRow = ((ReportTable) elt)
                    .getFormattedRow(row, treeStructure);
            if (formattedRow != null) {
                rowHeight = formattedRow.getRowHeight();
                panelHeight = QbUtil.toPixel(rowHeight);
            }
        } else if (elt instanceof ReportSection) {
            final double height = ((ReportSection) elt)
                    .getHeight(treeStructure);
            if (height >= 0) {
                rowHeight = height;
                panelHeight = QbUtil.toPixel(rowHeight);
            }
        }
        double panelWidth = RulerPanel.MAX_XWIDTH;
        setPreferredSize(new Dimension(QbUtil.toPixel(panelWidth), panelHeight));
        setMinimumSize(new Dimension(0, 0));
        addMouseListener(mAdapter);
        addMouseMotionListener(mAdapter);
        addKeyListener(kAdapter);
        popupMenu = new PopupMenuForReportElement(reportMain, this);
        add(popupMenu);
        groupFormat = new Vector<ReportElement>();
        selectingBox = new Vector<Object>();
    }

    /**
     * The toggle button and its panel are created lazily once and then reused; setHeight relies on
     * this having run first, because it uses buttonPanel directly.
     */
    JComponent getButtonPanel() {
        if (button == null) {
            button = new JToggleButton(sectionID);
            reportMain.designPanel.rulerPanel.sectionButtonGroup.add(button);
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BorderLayout());
            buttonPanel.add("Center", button);
            Dimension dim = buttonPanel.getPreferredSize();
            // The button panel is sized to the panel height plus the gap so the section buttons
            // line up with their panels next to the ruler; on Mac the gap is 6 instead of 5.
            dim.height = panelHeight + BUTTONGAP;
            buttonPanel.setPreferredSize(dim);
            button.setToolTipText(sectionID);
            button.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(final MouseEvent e) {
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

                void popupMenu(final MouseEvent e) {
                    // The popup is only rebuilt and shown when it is not already visible, so the
                    // press and click events of one mouse action do not open it twice.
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

    @Override
    public void paintComponent(final Graphics g) {
        paintComponent(g, false);
    }

    private void paintComponent(final Graphics g,
            final boolean drawBackgroundOnly) {
        try {
            // A panel built without an element gets an empty table on first paint, so later calls
            // to elt never see null.
            if (elt == null) {
                elt = new ReportTable();
            }
            final double orgHeight = elt.getHeight();
            final int h = QbUtil.toPixel(orgHeight);
            // The back buffer is rebuilt on the first paint and again whenever the element's
            // height no longer matches the cached panel height, so a resized section never paints
            // into a stale, wrongly sized image.
            if (offScreenImage == null || panelHeight != h) {
                // A table panel that holds its own copy is refreshed from the shared report table
                // before the buffer is rebuilt, so edits made through the shared table show up
                // here.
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
            reportUI.initCurrentPosition();
            final PageGraphics pgg = new PageGraphics(reportUI, backBuffer,
                    0., 0.);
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
                if (reportMain.groupFormatFlag()) {
                    reportMain.designPanel.designToolBar2.setGroupObject();
                }
                final Graphics bufGraphics = backBuffer;
                // This draws the buffer onto its own graphics; the visible result comes only from
                // the final drawImage onto g below.
                bufGraphics.drawImage(offScreenImage, 0, 0, this);
                drawDraggedObjectsBorder(bufGraphics);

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

                if (drawBoundingBox) {
                    drawBoundingBox(bufGraphics, 0, 0, 0, 0);
                }

                g.drawImage(offScreenImage, 0, 0, this);
            }
            if (reportMain.updateYRuler) {
                reportMain.designPanel.rulerPanel.yRuler.updateYRuler();
            }
            // The flag is cleared whether or not the ruler was updated, so one paint consumes a
            // pending vertical ruler refresh.
            reportMain.updateYRuler = false;
        } catch (final Exception ex) {
            LOGGER.log(Level.FINE, "Failed to paint component", ex);
        }
        // The off-screen image is released after every paint, even one that failed, so each paint
        // allocates a fresh buffer and the size check above mostly serves the table template copy.
        flushImage();
    }

    private void flushImage() {
        if (offScreenImage == null) {
            return;
        }
        offScreenImage.flush();
        offScreenImage = null;
    }

    public void resetOffScreenImage() {
        offScreenImage = null;
    }

    private void drawComponent(final PageGraphics g) throws Exception {
        if (elt instanceof ReportTable) {
            reportUI.drawCells(g, (ReportTable) elt, row, treeStructure, -1, -1);
        } else if (elt instanceof ReportSection) {
            reportUI.drawSection(g, (ReportSection) elt, reportTable,
                    treeStructure);
        }
    }

    private void drawGuideLine(final PageGraphics g) throws Exception {
        reportUI.drawGuideLine(g, reportTable, elt);
    }

    public boolean isReportSection() {
        return elt instanceof ReportSection;
    }

    public ReportElement getElement() {
        return elt;
    }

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
     * The new height is written to the element and, for a table panel, also to the shared report
     * table, and the button panel is resized to match.
     */
    void setHeight(final double inches) {
        ((ReportElement) elt).setHeight(inches);
        if (elt instanceof ReportTable) {
            reportTable.setHeight(inches);
        }
        final Dimension dim = buttonPanel.getPreferredSize();
        dim.height = QbUtil.toPixel(inches) + BUTTONGAP;
        buttonPanel.setPreferredSize(dim);
        reportMain.designPanel.rulerPanel.updateButtonPanel();
    }

    /**
     * For a table the height is stored on the formatted row for this row and tree structure, and a
     * formatted row is created when none exists yet.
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
            final ReportTable table = (ReportTable) reportMain.report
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

    public void selectedPanel() {
        reportMain.editPanel.setLabel(sectionID);
        reportMain.editPanel.setField(sectionID);
        reportMain.editPanel.repaint();
        buttonPressed();
    }

    private boolean isGridLine(final ReportElement cell) {
        return cell != null
                && (cell instanceof ReportLine || cell instanceof ReportGrid);
    }

    public double getTotalHeight(final ReportElement cell) {
        return getTotalHeight(cell, false);
    }

    private double getTotalHeight(final ReportElement cell,
            final boolean includeY) {
        return getTotalHeight(cell, getVisiblePanels(), includeY);
    }

    /**
     * Line and grid heights are summed node by node in whole pixels and converted back to inches,
     * so each node is rounded on its own; other elements use height plus y.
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
     * A node height of zero or more is used directly; a negative height means the node takes its
     * height from the section or table that holds it, and 0 is returned when no visible panel
     * holds it.
     */
    private static double getCellHeight(final ReportImage node,
            final Vector<JPanel> visiblePanel, final boolean includeY) {
        if (includeY && node.getHeight() >= 0) {
            return node.getHeight() + node.getY();
        } else if (node.getHeight() >= 0) {
            return node.getHeight();
        } else {
            // The last visible panel is never searched, here and in getCellY and getPanel.
            for (int i = 0; i < visiblePanel.size() - 1; ++i) {
                final ReportElementPanel panel = (ReportElementPanel) visiblePanel.elementAt(i);
                if (panel.getElement() instanceof ReportSection) {
                    if (((ReportSection) panel.getElement()).update(node) > -1) {
                        return ((ReportSection) panel.getElement())
                                .getHeight();
                    }
                } else {
                    // A table panel is searched in the shared table first and then in its own
                    // table, since a node may live in either.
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
     * The y offset is the sum of the heights of all visible panels above the one holding the
     * element, plus the element's own y. For example, with panels of 1.0 and 0.5 inches above it
     * and y of 0.2, the result is 1.7.
     */
    private double getCellY(final ReportElement elt) {
        double y = 0;
        final Vector<JPanel> visiblePanel = getVisiblePanels();
        for (int i = 0; i < visiblePanel.size() - 1; ++i) {
            final ReportElementPanel panel = (ReportElementPanel) visiblePanel.elementAt(i);
            ReportElement[] elems = panel.getPanelElements();
            // Section panels are searched by their panel elements, while table panels are searched
            // by every element in the shared table.
            if (!(panel.getElement() instanceof ReportSection)) {
                elems = panel.getOriginalReportTable().getAllTableElements();
            }
            boolean found = false;
            for (final ReportElement elem : elems) {
                if (elem == elt) {
                    found = true;
                }
            }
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
     * Starting at the head node, this walks forward to the first node that lies in a visible
     * panel. When none does, it returns the last node of the chain.
     */
    public static ReportElement getHeadNode(final ReportElement cell,
            final Vector<JPanel> visiblePanel) {
        if (cell instanceof ReportLine) {
            ReportLine line = ((ReportLine) cell).getHeadNode();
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
     * Returns the index of the visible panel that holds the node, or -1 when none does. Callers
     * treat a negative result as meaning the node is not shown.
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

    void drawBorder(final Graphics g, final int diffX, final int diffY,
            final int deltaX, final int deltaY, final ReportElement cell) {
        drawBorder(g, diffX, diffY, deltaX, deltaY, cell, true);
    }

}
