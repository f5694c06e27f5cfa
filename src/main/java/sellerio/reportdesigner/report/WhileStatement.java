/*
 * Runs a script loop. The condition is evaluated with the script's current table, row, page,
 * section, report, cell and data object. While it yields true, each body statement executes in
 * Vector order and then the condition is evaluated again. The condition's datatype must be 2,
 * otherwise an exception with localised text is thrown. testExecute evaluates the condition once
 * and runs the body once whatever the result, and setThisDataType passes a datatype down to the
 * condition and every body statement.
 */
package sellerio.reportdesigner.report;

import java.util.Vector;

import sellerio.common.util.internal.LanguageEncoder;

public class WhileStatement implements ERStatement
{
     Operand condition;
     Vector doStmts;

     public WhileStatement(Operand cnd, Vector doStmts) {
          this.condition = cnd;
          this.doStmts = doStmts;
     }

     public Operand getCondition() {
          return condition;
     }

     public void setCondition(Operand cnd) {
          this.condition = cnd;
     }

     public Vector getDoStmts() {
          return doStmts;
     }

     public void setDoStmts(Vector doStmts) {
          this.doStmts = doStmts;
     }

	@Override
	public void execute(Script script) throws Exception
	{
		// The condition is evaluated before its datatype is checked, so an evaluation error
		// surfaces first.
		Object o = condition.getValue(script.table, script.index, script.page, script.section, script.totalPages, script.totalSections, script.report, script.cell, script.dataobj, true);
		// datatype 2 is boolean
		if(condition.getDatatype(script.report) != 2) {
			throw new Exception(LanguageEncoder.getText("if condition has to have a boolean value"));
		}
		// The loop ends only when a body statement changes state that the condition reads.
		while((Boolean) o) {
			for(int i=0; i<doStmts.size(); i++) ((ERStatement) doStmts.elementAt(i)).execute(script);
			o = condition.getValue(script.table, script.index, script.page, script.section, script.totalPages, script.totalSections, script.report, script.cell, script.dataobj, true);
		}
	}

	@Override
	public void testExecute(Script script) throws Exception
     {
     	condition.getValue(script.table, script.index, script.page, script.section, script.totalPages, script.totalSections, script.report, script.cell, script.dataobj, true);
		if(condition.getDatatype(script.report) != 2) {
			throw new Exception(LanguageEncoder.getText("if condition has to have a boolean value"));
		}
		// Here a null body is allowed and skipped.
		if(doStmts != null) {
			for(int i=0; i<doStmts.size(); i++) ((ERStatement) doStmts.elementAt(i)).execute(script);
		}
     }

	@Override
	public void setThisDataType(int datatype) {
		condition.setThisDataType(datatype);
		for(int i=0; doStmts != null && i<doStmts.size(); i++) ((ERStatement) doStmts.elementAt(i)).setThisDataType(datatype);
	}

}
