/*
 * Runs an if statement of a report script: the condition is evaluated on the script's current cell
 * and one of two statement lists runs in order. testExecute instead runs both lists, so every
 * branch gets checked, and setThisDataType passes the current cell's type down to the condition
 * and to every nested statement.
 */
package sellerio.reportdesigner.report;

import java.util.Vector;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * if (condition) { then statements } else { else statements } of a report script.
 */
public class IfStatement implements ERStatement
{
	Operand condition;
	Vector thenStmts;
	Vector elseStmts;

	public IfStatement(Operand cnd, Vector thenStmts, Vector elseStmts) {
		this.condition = cnd;
		this.thenStmts = thenStmts;
		this.elseStmts = elseStmts;
	}

	public Operand getCondition() {
		return condition;
	}

	public Vector getThenStmts() {
		return thenStmts;
	}

	public Vector getElseStmts() {
		return elseStmts;
	}

	@Override
	public void execute(Script script) throws Exception
	{
		Object o = condition.getValue(script.table, script.index, script.page, script.section, script.totalPages, script.totalSections, script.report, script.cell, script.dataobj, true);
		// The type is checked only after the condition has been evaluated; any type other than 2,
		// which the error message calls boolean, stops the script with an exception.
		if(condition.getDatatype(script.report) != 2) {
			throw new Exception(LanguageEncoder.getText("if condition has to have a boolean value"));
		}
		// Only Boolean.TRUE picks the then list. False or null picks the else list, and a null
		// list runs nothing.
		Vector stmts = Boolean.TRUE.equals(o) ? thenStmts : elseStmts;
		for(int i=0; stmts != null && i<stmts.size(); i++) ((ERStatement) stmts.elementAt(i)).execute(script);
	}

	@Override
	public void testExecute(Script script) throws Exception
	{
		condition.getValue(script.table, script.index, script.page, script.section, script.totalPages, script.totalSections, script.report, script.cell, script.dataobj, true);
		if(condition.getDatatype(script.report) != 2) {
			throw new Exception(LanguageEncoder.getText("if condition has to have a boolean value"));
		}
		for(int i=0; thenStmts != null && i<thenStmts.size(); i++) ((ERStatement) thenStmts.elementAt(i)).testExecute(script);
		for(int i=0; elseStmts != null && i<elseStmts.size(); i++) ((ERStatement) elseStmts.elementAt(i)).testExecute(script);
	}

	@Override
	public void setThisDataType(int datatype) {
		condition.setThisDataType(datatype);
		for(int i=0; thenStmts != null && i<thenStmts.size(); i++) ((ERStatement) thenStmts.elementAt(i)).setThisDataType(datatype);
		for(int i=0; elseStmts != null && i<elseStmts.size(); i++) ((ERStatement) elseStmts.elementAt(i)).setThisDataType(datatype);
	}
}
