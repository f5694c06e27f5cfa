/*
 * An operand that holds one fixed value. Every getValue overload returns that value and ignores
 * the table, row, page, report and column arguments.
 */
package sellerio.reportdesigner.report;

import java.util.Vector;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;

public class Constant extends Operand {
    Object value;
    String originalText;

    /**
     * originalText stays null here, so toString returns null for constants built this way.
     */
    public Constant(int datatype, Object value) {
        this.datatype = datatype;
        this.value = value;
    }

    public Constant(int datatype, String originalText, Object value) {
        this.datatype = datatype;
        this.originalText = originalText;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections, Report r, ReportCell cell, Object dataobj,boolean secondRound) throws Exception{
        return value;
    }

    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections, Report r, ReportCell cell, Object dataobj,boolean secondRound, Vector preAggCol, Vector resultCol) throws Exception{
        return value;
    }

    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections, Report r, ReportCell cell, Object dataobj,boolean secondRound, Vector preAggCol, Vector resultCol, ColData colData[]) throws Exception{
        return value;
    }

    /**
     * Gives the source text of the constant, not its value. It is null unless the three-argument
     * constructor was used.
     */
    public String toString() {
        return originalText;
    }

}
