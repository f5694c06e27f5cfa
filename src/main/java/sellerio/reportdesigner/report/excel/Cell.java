/*
 * Holds one value placed in a spreadsheet grid, together with its source report cell, the row and
 * column span it covers, which borders to draw with their colours and styles, and an optional
 * formula. Row and column bounds start at -1 until they are set, and border styles default to
 * thin.
 */
package sellerio.reportdesigner.report.excel;

import java.awt.Color;

import org.apache.poi.ss.usermodel.BorderStyle;

import sellerio.reportdesigner.ReportElements.ReportCell;

public class Cell {
    protected Object value;
    protected ReportCell element;
    protected int startRow;
    protected int startColumn;
    protected int endRow;
    protected int endColumn;
    protected boolean top;
    protected boolean bottom;
    protected boolean left;
    protected boolean right;
    protected Color topColor;
    protected Color bottomColor;
    protected Color leftColor;
    protected Color rightColor;
    protected BorderStyle topStyle;
    protected BorderStyle bottomStyle;
    protected BorderStyle leftStyle;
    protected BorderStyle rightStyle;
    /**
     * When this flag is set, MergedExcelRows reads columnIndex to record where the cell landed for
     * that column.
     */
    protected boolean isColumnCell;
    protected int columnIndex;
    protected String formula;
    
    public Cell(final Object v, final ReportCell elt) {
        this.value = null;
        this.element = null;
        this.startRow = -1;
        this.startColumn = -1;
        this.endRow = -1;
        this.endColumn = -1;
        this.top = false;
        this.bottom = false;
        this.left = false;
        this.right = false;
        this.topColor = null;
        this.bottomColor = null;
        this.leftColor = null;
        this.rightColor = null;
        this.topStyle = BorderStyle.THIN;
        this.bottomStyle = BorderStyle.THIN;
        this.leftStyle = BorderStyle.THIN;
        this.rightStyle = BorderStyle.THIN;
        this.isColumnCell = false;
        this.columnIndex = 999999;
        this.formula = null;
        this.value = v;
        this.element = elt;
    }
    
    @Override
    public String toString() {
        String result = this.value + " (" + this.startColumn + "," + this.startRow + ";" + this.endColumn + "," + this.endRow + ") (";
        result = result + (this.top ? "T" : "");
        result = result + (this.left ? "L" : "");
        result = result + (this.bottom ? "B" : "");
        result = result + (this.right ? "R" : "");
        result += ")";
        return result;
    }
}
