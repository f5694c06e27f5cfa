/*
 * Holds a named script value that report expressions read and scripts update. The typed
 * constructor seeds both the current and the initial value, while setExpression and setInitValue
 * take values only from Constant operands. init restores the initial value, and calculate replaces
 * the value by evaluating the expression with the report context. Every getValue overload just
 * returns the stored value and ignores its arguments.
 */
package sellerio.reportdesigner.report;

import java.util.Date;
import java.util.Vector;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;

public class Variable extends Operand
{
	String 	name;
	Operand expression;
	Object  value;
	Object  initValue;

	public Variable(String name) {
		this.name = name;
	}

	/**
	 * Codes 0, 1 and 2 start at 0.0, "" and false, and codes 3, 4 and 5 at the current time. Any
	 * other code leaves value null and initValue unset, so init has nothing to restore.
	 */
	public Variable(int datatype, String name) {
		this.name = name;
		this.datatype = datatype;

		switch(datatype) {
		case 0: value = 0.0; initValue = 0.0; break;
		case 1: value = ""; initValue = ""; break;
		case 2: value = Boolean.FALSE; initValue = Boolean.FALSE; break;
		case 3:
		case 4:
		case 5: value = new Date(); initValue = new Date(); break;
		default: value = null; break;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Operand getExpression() {
		return expression;
	}

	public void setExpression(Operand op) {
		expression = op;
		// Only a Constant sets the value at once; any other operand is evaluated later by
		// calculate.
		if(op instanceof Constant) value = ((Constant) op).getValue();
	}

	public void setInitValue(Operand op) {
		if(op instanceof Constant) initValue = ((Constant) op).getValue();
	}

	public void init() {
		if(initValue != null) value = initValue;
	}

	public void calculate(ReportTable table, int row, int page, int section, int totalPages, int totalSections, Report report, ReportCell cell, Object dataobj, boolean secondRound) throws Exception {
		// An expression must be set first; the result overwrites value whatever its type.
		value = expression.getValue(table, row, page, section, totalPages, totalSections, report, cell, dataobj, secondRound);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Object getValue(ReportTable table, int index, int page,int section, int totalpages, int totalsections, Report r, ReportCell cell, Object dataobj, boolean secondRound) throws Exception
	{
		return value;
	}

	@Override
	public Object getValue(ReportTable table, int index, int page,int section, int totalpages, int totalsections,Report r, ReportCell cell, Object dataobj, boolean secondRound, Vector preAggCol, Vector resultCol) throws Exception
	{
		return value;
	}

	@Override
	public Object getValue(ReportTable table, int index, int page,int section, int totalpages, int totalsections,Report r, ReportCell cell, Object dataobj, boolean secondRound, Vector preAggCol, Vector resultCol, ColData[] colData) throws Exception
	{
		return value;
	}

}
