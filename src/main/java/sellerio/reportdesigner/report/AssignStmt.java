/*
 * Script statement that assigns an expression's result to a scalar variable or to one element of
 * an array. execute resolves the target, hands it the right-hand expression and has it calculate
 * in the evaluation context held on the Script. setThisDataType passes a type code down to the
 * right-hand expression when it is one of the kinds that accept one.
 */
package sellerio.reportdesigner.report;

import sellerio.common.util.internal.LanguageEncoder;

public class AssignStmt implements ERStatement {
	Variable var;
	ArrayElement arrayElt;
	String varname;
	String arrayname;
	Operand rightExp;

	public AssignStmt(Variable var, Operand rightExp) {
		this.var = var;
		this.rightExp = rightExp;
	}
	public AssignStmt(ArraySet array, Operand index, Operand rightExp) {
		this.arrayElt = new ArrayElement(array,index);
		this.rightExp = rightExp;
	}
	public Variable getVariable() {
		return var;
	}
	public void setVariable(Variable var) {
		this.var = var;
	}
	public Operand getRightExp() {
		return rightExp;
	}
	public void setRightExp(Operand rightExp) {
		this.rightExp = rightExp;
	}

	/**
	 * The lookup by varname runs only when neither target is set; the first variable whose name
	 * matches exactly is cached in var, so later runs skip the search, and no match throws a
	 * localised not-found message.
	 */
	public void execute(Script script) throws Exception {
		if (var != null || arrayElt != null) ;
		else {
			for (int i = 0; i < script.getVariables().size(); i++) {
				Variable variable = (Variable)script.getVariables().elementAt(i);
				if (variable.getName().equals(varname)) {
					var = variable;
					break;
				}
			}
			if (var == null && arrayElt == null) throw new Exception(LanguageEncoder.getText("Variable") 
				+ " " + varname + " " + LanguageEncoder.getText("not found"));
		}

		// Both kinds of target calculate in the script's current table, row, page and section,
		// with the final flag passed as true.
		if (var != null) {
			var.setExpression(rightExp);
			var.calculate(script.table, script.index, script.page, script.section, 
				script.totalPages,script.totalSections,script.report,script.cell,
				script.dataobj,true);
		}
		if (arrayElt != null) {
			arrayElt.setExpression(rightExp);
			arrayElt.calculate(script.table, script.index, script.page, script.section, 
				script.totalPages,script.totalSections,script.report,script.cell,
				script.dataobj,true);
		}
	}
	/**
	 * A test run performs a real execute, with the same effects on the target.
	 */
	public void testExecute(Script script) throws Exception { 
		execute(script);
	}
	/**
	 * Any other kind of expression is left unchanged.
	 */
	public void setThisDataType(int datatype){
		
		if (rightExp instanceof ScriptReportElement) 
			((ScriptReportElement)rightExp).setThisDataType(datatype);
			else if (rightExp instanceof Function)
				((Function)rightExp).setThisDataType(datatype);
			else if (rightExp instanceof Expression)
				((Expression)rightExp).setThisDataType(datatype);
			}
}
