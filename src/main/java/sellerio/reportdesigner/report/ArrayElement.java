/*
 * An operand that addresses one element of an ArraySet through an index operand. Reading evaluates
 * the index and fetches that element, and calculate evaluates an assigned expression and stores
 * the result at the evaluated index. The constructor picks a default value from the array's
 * datatype code.
 */
package sellerio.reportdesigner.report;

import java.util.Date;
import java.util.Vector;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;

public class ArrayElement extends Operand {
    ArraySet array;
    Operand index;
    Operand expression;
    Object value;
    Object initValue;

    /**
     * Datatype code 0 defaults to 0.0, 1 to "", 2 to FALSE, and 3 to 5 to the current date; any
     * other code leaves both value and initValue null.
     */
    public ArrayElement(ArraySet array, Operand index) {
        this.array = array;
        this.index = index;
        switch (array.datatype) {
        case 0:
            value = 0.0;
            initValue = 0.0;
            break;
        case 1:
            value = "";
            initValue = "";
            break;
        case 2:
            value = Boolean.FALSE;
            initValue = Boolean.FALSE;
            break;
        case 3:
        case 4:
        case 5:
            value = new Date();
            initValue = new Date();
            break;
        default:
            value = null;
        }
    }

    public Operand getExpression() {
        return expression;
    }

    public void setExpression(Operand op) {
        expression = op;
    }

    public Object getValue(ReportTable table, int row, int page, int section,
            int totalpages, int totalsections, Report r, ReportCell cell,
            Object dataobj, boolean secondRound) throws Exception {
        return getValue(table, row, page, section, totalpages, totalsections,
            r, cell, dataobj, secondRound, null, null);
    }

    public Object getValue(ReportTable table, int row, int page, int section,
            int totalpages, int totalsections, Report r, ReportCell cell,
            Object dataobj, boolean secondRound, Vector preAggCol, Vector resultCol) throws Exception {
        return getValue(table, row, page, section, totalpages, totalsections, r, cell, dataobj, secondRound, preAggCol, resultCol, null);
    }
    
    /**
     * The index operand must evaluate to a Number, which is truncated with intValue; any other
     * result type fails the cast.
     */
    public Object getValue(ReportTable table, int row, int page, int section,
            int totalpages, int totalsections, Report r, ReportCell cell,
            Object dataobj, boolean secondRound, Vector preAggCol, Vector resultCol, ColData[] colData) throws Exception {
        int idx = ((Number) index.getValue(table, row, page, section,
            totalpages, totalsections, r, cell, dataobj, secondRound))
            .intValue();
        Object object = array.getElement(idx);
        // The inherited datatype is refreshed from the array on every read, so later getDatatype
        // calls skip the lazy lookup.
        datatype = array.getDatatype(r);
        
        return object;
    }

    public String toString() {
        return array.toString() + "[" + index.toString() + "]";
    }

    /**
     * A negative datatype means it has not been resolved yet, so it is fetched from the array once
     * and then cached.
     */
    public int getDatatype (Report report) {
    	if (datatype < 0) {
	    	datatype = array.getDatatype(report);
    	}
        return datatype;
    }

    /**
     * setExpression must have been called first. The index is evaluated before the expression, and
     * the computed value is both kept in value and written into the array.
     */
    public void calculate(ReportTable table, int row, int page, int section,
            int totalpages, int totalsections, Report report, ReportCell cell,
            Object dataobj, boolean secondRound) throws Exception {
        int idx = ((Number) index.getValue(table, row, page, section,
            totalpages, totalsections, report, cell, dataobj, secondRound))
            .intValue();
        value = expression.getValue(table, row, page, section, totalpages,
            totalsections, report, cell, dataobj, secondRound);
        array.setElement(idx, value);
    }
}
