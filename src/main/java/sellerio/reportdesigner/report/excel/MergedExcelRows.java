/*
 * Collects the pieces of one band of Excel rows (cells with their start Y, Y boundaries, and grids
 * and lines), and writeRows turns them into a MatrixGriddedSection starting at the report's
 * current row. While supplementary gridded sections are pending, rows are appended into
 * rowGriddedSection and any supplement shorter than it is merged in. The result is exported only
 * once no supplements remain, and writeSupplementSections flushes whatever is still pending.
 * resetRowData clears the cell and Y data between bands, while writeRows clears the grids and
 * lines itself.
 */
package sellerio.reportdesigner.report.excel;

import java.awt.Point;
import java.util.Vector;

import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportTable;

public class MergedExcelRows {
    private Vector<AddableCell> addableCells;
    private Vector<Double> yPos;
    /**
     * Counted by incMergedRows; any nonzero value makes writeRows move out-of-bounds cells after
     * the others.
     */
    private int mergedRows;
    /**
     * Upper bound writeRows uses to drop Y positions when removeLargerThanSectionHeightCells is
     * set.
     */
    private double mergedRowHeight;
    private Vector<MatrixGriddedSection> supplementGriddedSections;
    /**
     * Accumulates appended row sections and merged supplements until they can be exported
     * together.
     */
    private MatrixGriddedSection rowGriddedSection;
    private ExcelReport excel;
    private Vector<ReportImage> gridsAndLines;
    
    public MergedExcelRows(final ExcelReport excel) {
        this.gridsAndLines = new Vector<ReportImage>();
        this.addableCells = new Vector<AddableCell>();
        this.yPos = new Vector<Double>();
        this.mergedRows = 0;
        this.mergedRowHeight = 0.0;
        this.supplementGriddedSections = new Vector<MatrixGriddedSection>();
        this.rowGriddedSection = null;
        this.excel = excel;
    }
    
    public Vector<AddableCell> getAddableCells() {
        return this.addableCells;
    }
    
    public void setAddableCells(final Vector<AddableCell> addableCells) {
        this.addableCells = addableCells;
    }
    
    public Vector<Double> getYPos() {
        return this.yPos;
    }
    
    public void setYPos(final Vector<Double> yPos) {
        this.yPos = yPos;
    }
    
    public int getMergedRows() {
        return this.mergedRows;
    }
    
    public void incMergedRows() {
        ++this.mergedRows;
    }
    
    public void setMergedRows(final int mergedRows) {
        this.mergedRows = mergedRows;
    }
    
    public double getMergedRowHeight() {
        return this.mergedRowHeight;
    }
    
    public void setMergedRowHeight(final double mergedRowHeight) {
        this.mergedRowHeight = mergedRowHeight;
    }
    
    public Vector<MatrixGriddedSection> getSupplementGriddedSections() {
        return this.supplementGriddedSections;
    }
    
    public void setSupplementGriddedSections(final Vector<MatrixGriddedSection> supplementGriddedSections) {
        this.supplementGriddedSections = supplementGriddedSections;
    }
    
    public MatrixGriddedSection getRowGriddedSection() {
        return this.rowGriddedSection;
    }
    
    public void setRowGriddedSection(final MatrixGriddedSection rowGriddedSection) {
        this.rowGriddedSection = rowGriddedSection;
    }
    
    protected void writeSupplementSections() throws Exception {
        // Merges every pending supplement into rowGriddedSection, taking the first as the base
        // when none exists, and exports the result; nothing happens when the list is empty.
        if (this.supplementGriddedSections.size() > 0) {
            for (int i = 0; i < this.supplementGriddedSections.size(); ++i) {
                final MatrixGriddedSection subGS = this.supplementGriddedSections.elementAt(i);
                if (this.rowGriddedSection == null) {
                    this.rowGriddedSection = subGS;
                }
                else {
                    this.rowGriddedSection.merge(subGS);
                }
            }
            this.excel.exportGriddedSection(this.rowGriddedSection);
        }
    }
    
    protected void writeRows(final ReportTable tbl, final boolean removeLargerThanSectionHeightCells) throws Exception {
        // The Y boundaries are first passed through groupPositionHelper with the minimum row
        // height, before the grid is built.
        this.setYPos(this.excel.groupPositionHelper(this.getYPos(), this.excel.ROW_MINIMUM_HEIGHT));
        if (removeLargerThanSectionHeightCells) {
            // Walks backwards so removals do not shift indexes still to be checked; with
            // mergedRowHeight 0.5 and a minimum of 0.05, every position above 0.55 is dropped.
            for (int i = this.getYPos().size() - 1; i >= 0; --i) {
                if (this.getYPos().get(i) > this.mergedRowHeight + this.excel.ROW_MINIMUM_HEIGHT) {
                    this.getYPos().remove(i);
                }
            }
        }
        final double[] yPoss = new double[this.getYPos().size()];
        for (int j = 0; j < this.getYPos().size(); ++j) {
            yPoss[j] = this.getYPos().elementAt(j);
        }
        // The new section starts at the report's current row and uses the shared column positions.
        final MatrixGriddedSection gridSection = new MatrixGriddedSection(this.excel, tbl, null, this.excel.getRowNum(), this.excel.xPositions, yPoss);
        if (this.getMergedRows() > 0) {
            this.setAddableCells(this.rearrangeAddableCells(this.getAddableCells()));
        }
        for (int j = 0; j < this.getAddableCells().size(); ++j) {
            final AddableCell addableCell = this.getAddableCells().elementAt(j);
            final Cell c = addableCell.getCell();
            final double startY = addableCell.getStartY();
            gridSection.add(c, startY);
            // For a column cell, records its start column and absolute row (section row plus
            // current row) in that column's mapping, if the mapping has a non-null slot for the
            // index.
            if (c.isColumnCell) {
                final int colIndex = c.columnIndex;
                if (this.excel.getColumnPositionMapping() != null && this.excel.getColumnPositionMapping().length > colIndex && this.excel.getColumnPositionMapping()[colIndex] != null) {
                    this.excel.getColumnPositionMapping()[colIndex].add(new Point(c.startColumn, c.startRow + this.excel.getRowNum()));
                }
            }
        }
        // Only visible lines and grids are drawn, at offset 0,0; other image types are skipped.
        for (final ReportImage element : this.gridsAndLines) {
            if (element instanceof ReportLine) {
                if (!element.isVisible()) {
                    continue;
                }
                gridSection.addReportLine((ReportLine)element, 0.0, 0.0);
            }
            else {
                if (!(element instanceof ReportGrid)) {
                    continue;
                }
                if (!element.isVisible()) {
                    continue;
                }
                gridSection.addReportGrid((ReportGrid)element, 0.0, 0.0);
            }
        }
        // Cleared so the same grids and lines are not drawn again in the next band.
        this.gridsAndLines.clear();
        // With supplements pending, this band is appended to the accumulated section, and each
        // supplement now shorter than it is merged in and removed, iterating from the end so
        // removal keeps the indexes valid.
        if (this.supplementGriddedSections.size() > 0) {
            if (this.rowGriddedSection == null) {
                this.rowGriddedSection = gridSection;
            }
            else {
                this.rowGriddedSection.append(gridSection);
            }
            for (int k = this.supplementGriddedSections.size() - 1; k >= 0; --k) {
                final MatrixGriddedSection subGS2 = this.supplementGriddedSections.elementAt(k);
                if (this.rowGriddedSection.getTotalHeight() > subGS2.getTotalHeight()) {
                    this.rowGriddedSection.merge(subGS2);
                    this.supplementGriddedSections.removeElementAt(k);
                }
            }
            // Export waits until all supplements have been absorbed; until then the rows stay in
            // rowGriddedSection.
            if (this.supplementGriddedSections.size() == 0) {
                this.excel.exportGriddedSection(this.rowGriddedSection);
            }
        }
        else {
            this.excel.exportGriddedSection(gridSection);
        }
    }
    
    protected Vector<AddableCell> rearrangeAddableCells(final Vector<AddableCell> addableCells) {
        // Splits the cells into in-bounds and out-of-bounds groups, keeping the order within each
        // group, and returns the in-bounds cells first.
        final Vector<AddableCell> inBoundCells = new Vector<AddableCell>();
        final Vector<AddableCell> outOfBoundCells = new Vector<AddableCell>();
        for (final AddableCell addableCell : addableCells) {
            if (addableCell.isOutOfBounds()) {
                outOfBoundCells.add(addableCell);
            }
            else {
                inBoundCells.add(addableCell);
            }
        }
        inBoundCells.addAll(outOfBoundCells);
        return inBoundCells;
    }
    
    public void addAddableCell(final AddableCell cellV) {
        this.addableCells.add(cellV);
    }
    
    /**
     * Clears cells, Y positions and merge counters, but not grids and lines, supplements or
     * rowGriddedSection.
     */
    public void resetRowData() {
        this.addableCells = new Vector<AddableCell>();
        this.yPos = new Vector<Double>();
        this.mergedRows = 0;
        this.mergedRowHeight = 0.0;
    }
    
    public void addReportGridOrLine(final ReportImage cell) {
        this.gridsAndLines.add(cell);
    }
    
    /**
     * Only lines and grids are kept; other images are ignored.
     */
    public void addReportGridsAndLines(final ReportImage[] images) {
        for (final ReportImage image : images) {
            if (image instanceof ReportLine || image instanceof ReportGrid) {
                this.addReportGridOrLine(image);
            }
        }
    }
}
