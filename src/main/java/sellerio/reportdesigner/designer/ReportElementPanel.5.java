package sellerio.reportdesigner.designer;
import java.awt.Color;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;
import sellerio.reportdesigner.ReportElements.BorderSide;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * Panel that applies group formatting and guide-line snapping to the elements held in groupFormat;
 * elt is the table or section being edited and row and treeStructure locate the formatted row.
 */
public class ReportElementPanel extends JPanel {

    private static final Logger LOGGER = Logger.getLogger(ReportElementPanel.class.getName());
    public ReportMain reportMain;
    ReportElement elt;
    ReportTable reportTable;
    boolean drawBoundingBox = false;
    public Vector<ReportElement> groupFormat;
    int row = 0;
    Vector<Integer> treeStructure;

    public void groupFormatSetFontUnderline(boolean underline) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    t.setUnderline(underline);
                } else if (t instanceof ReportColumn) {
                    try {
                        ReportElement relt = ((ReportColumn) t).getFormatCell(row);
                        if (relt instanceof ReportCell) {
                            // A column is formatted per row: the cell for the current row is
                            // wrapped in a FormattedCell, the attribute is set on the wrapper, and
                            // the wrapper is added to the column.
                            FormattedCell cell = new FormattedCell((ReportCell) relt, row);
                            cell.setUnderline(underline);
                            ((ReportColumn) t).addFormattedCell(cell);

                            // locate the column's position to mirror the format in the main table
                            int index = 0;
                            // If t is not among reportTable's columns, index ends at
                            // getColumnCount() and the getColumn call below receives an index one
                            // past the last column; any exception it throws is caught and logged
                            // at FINEST.
                            while (index < reportTable.getColumnCount() && reportTable.getColumn(index) != t) {
                                index++;
                            }
                            // The format is mirrored by column position into the first table of
                            // the report, so this step relies on reportTable and that table having
                            // the same column order.
                            ReportTable mainTable = (ReportTable) reportMain.report.getReportTables().elementAt(0);
                            mainTable.getColumn(index).addFormattedCell(row, treeStructure, cell);
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINEST, "Failed to apply format", ex);
                    }
                }
            }
        }
        // Elements that are not ReportCell, such as columns, are ignored when elt is a section.
        if (elt instanceof ReportSection) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    // A cell that already has a formatted copy or is a section cell for this tree
                    // position is changed directly; otherwise a copy is made below so that the
                    // base cell keeps its formatting.
                    if (((ReportSection) elt).hasThisFormattedCell((ReportCell) t, treeStructure) || ((ReportSection) elt).hasSectionCell((ReportCell) t, treeStructure)) {
                        ((ReportCell) t).setUnderline(underline);
                    } else if (((ReportSection) elt).hasCell((ReportCell) t)) {
                        ReportCell newCell;
                        // The copy keeps the ColumnHeader type when t is one, because a plain
                        // ReportCell copy would lose the header subtype.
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
        // The selection is cleared once the attribute has been applied to the whole group.
        deselectFormatSection();
    }

    /**
     * Sets the font color for the grouped elements, with the same table and section handling as
     * groupFormatSetFontUnderline.
     */
    public void groupFormatSetFontColor(Color color) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
                if (t instanceof ReportCell) {
                    t.setFontColor(color);
                } else if (t instanceof ReportColumn) {
                    try {
                        ReportElement relt = ((ReportColumn) t).getFormatCell(row);
                        if (relt instanceof ReportCell) {
                            FormattedCell cell = new FormattedCell((ReportCell) relt, row);
                            cell.setFontColor(color);
                            ((ReportColumn) t).addFormattedCell(cell);
                            // Finds t's position in reportTable so the main table's column at the
                            // same index gets the same formatted cell; this has the same
                            // out-of-range case as the underline method.
                            int index = 0;
                            while (index < reportTable.getColumnCount() && reportTable.getColumn(index) != t) {
                                index++;
                            }
                            ReportTable mainTable = (ReportTable) reportMain.report.getReportTables().elementAt(0);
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
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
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
     * forLine is passed through to ReportUtil.setBgColor unchanged for every target, including
     * FormattedCell wrappers and section copies.
     */
    public void groupFormatSetBackgroundColor(Color color, boolean forLine) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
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
                            ReportTable mainTable = (ReportTable) reportMain.report.getReportTables().elementAt(0);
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
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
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
     * Sets the border color for the grouped elements, with the same table and section handling as
     * the other group format methods.
     */
    public void groupFormatSetBorderColor(Color color) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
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
                            ReportTable mainTable = (ReportTable) reportMain.report.getReportTables().elementAt(0);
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
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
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
     * thickness, forLine and borderSide are passed through unchanged to
     * ReportUtil.setBorderThickness for each target.
     */
    public void groupFormatSetThickness(int thickness, boolean forLine, BorderSide borderSide) {
        if (groupFormat == null) {
            return;
        }
        if (elt instanceof ReportTable) {
            for (int i = 0; i < groupFormat.size(); i++) {
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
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
                            ReportTable mainTable = (ReportTable) reportMain.report.getReportTables().elementAt(0);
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
                ReportElement t = (ReportElement) groupFormat.elementAt(i);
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
     * Delegates to ReportMain; this panel keeps no width state of its own.
     */
    protected void groupSetWidth() {
        reportMain.groupSetWidth();
    }

    /**
     * Snaps every selected element's left edge to the guide line reached through getHeadNode.
     * VSnap values used here are 1 for left, 2 for midline, 3 for right, and 4 for both edges.
     */
    void snapLeft(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = (ReportElement) groupFormat.elementAt(i);
            // Elements for which filterElementForSecurity returns null are skipped.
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
        // Unlike the snapTop family, the vertical-guide snaps do not call repaintPanel.
        deselectFormatSection();
        drawBoundingBox = false;
    }

    void snapMidlineV(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = (ReportElement) groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                // Centers the element on the guide. Example: guide x=100 and width 40 give x=80.
                elt.setXX(gl.getX() - elt.getWidth() / 2.0);
                elt.setVSnap((short) 2);
                gl.addMidlineElt(elt);
            }
        }
        deselectFormatSection();
        drawBoundingBox = false;
    }

    void snapRight(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = (ReportElement) groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                // An element snapped only on its left side to some other guide is widened up to
                // this guide, keeping its left edge. Example: x=20 and guide x=90 give width 70.
                if (elt.getVSnap() == 1 && (gl.getLeftTopElts() == null || !gl.getLeftTopElts().contains(elt))) {
                    elt.setWidth(gl.getX() - elt.getX());
                    elt.setVSnap((short) 4);
                    gl.addRightBottomElt(elt);
                } else {
                    // Otherwise the element is moved so its right edge touches the guide and its
                    // width is kept.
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
     * Horizontal guides are used directly, without getHeadNode, unlike the vertical snaps. The
     * Snap field here mirrors VSnap: 1 top, 2 midline, 3 bottom, 4 both.
     */
    void snapTop(ReportElement relt) {
        GuideLine gl = (GuideLine) relt;
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = (ReportElement) groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                if (elt.getSnap() == 3 && (gl.getRightBottomElts() == null || !gl.getRightBottomElts().contains(elt))) {
                    // The bottom edge is kept while the top moves to the guide. Example: y=40,
                    // height 20 and guide y=30 give y=30, height 30.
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

    void snapMidlineH(ReportElement relt) {
        GuideLine gl = (GuideLine) relt;
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = (ReportElement) groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                // Centers the element vertically on the guide. Example: guide y=60 and height 10
                // give y=55.
                elt.setYY(gl.getY() - elt.getHeight() / 2.0);
                elt.setSnap((short) 2);
                gl.addMidlineElt(elt);
            }
        }
        deselectFormatSection();
        drawBoundingBox = false;
        repaintPanel();
    }

    void snapBottom(ReportElement relt) {
        GuideLine gl = (GuideLine) relt;
        for (int i = 0; i < groupFormat.size(); i++) {
            ReportElement elt = (ReportElement) groupFormat.elementAt(i);
            elt = filterElementForSecurity(elt);
            if (elt != null) {
                // An element snapped only at its top to another guide is stretched down to this
                // guide. A guide above its top would give a negative height, and that value is not
                // checked here.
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
     * Snaps every panel element whose left edge is already within 0.1 of the guide, rather than
     * only the group selection; this works as a re-attach pass and leaves the selection untouched.
     */
    void snapAllLeft(ReportElement relt) {
        GuideLine gl = (GuideLine) getHeadNode(relt);
        ReportElement[] elts = getPanelElements();
        // A null element array means there is nothing on the panel, so the method returns without
        // repainting.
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
                // The match is on the element's horizontal center. Example: x=80 and width 40 give
                // center 100, which matches a guide at x=100.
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
                // The match is on the right edge, x + width, within 0.1 of the guide.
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
                // The match is on the top edge; guide lines themselves are never snapped to other
                // guides.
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

}
