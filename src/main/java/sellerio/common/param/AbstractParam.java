/*
 * Adapts a report Parameter to the Param interface by forwarding almost every getter and setter to
 * the wrapped parameter object, so reads and writes go straight to it and no state is kept here
 * beyond the parent name. Two methods add logic of their own: getDefaultValue wraps a single
 * default in a Vector for multi-value parameters, and getSelectionChoices queries distinct column
 * values when the parameter is mapped to a column and is a formula parameter. Subclasses must have
 * a non-null parameter before calling any delegating method.
 */
package sellerio.common.param;

import java.util.Vector;

import sellerio.common.formula.Formula;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.reportdesigner.report.Operand;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

public abstract class AbstractParam implements Param {

	/**
	 * Plain name given at construction and returned unchanged by parent(); nothing here reassigns
	 * it.
	 */
	protected String parent;
	protected Parameter parameter;
	
	/**
	 * Leaves parameter null, so a subclass must assign it before any delegating method runs or
	 * that call throws NullPointerException.
	 */
	public AbstractParam(String parent) {
		this.parent = parent;
	}
	
	public AbstractParam(String parent, Parameter parameter) {
		this(parent);
		this.parameter = parameter;
	}
	
	public String parent() {
		return this.parent;
	}
	
	public String name() {
		return parameter.getName();
	}

	
	public String getPromptName() {
		return parameter.getPromptText();
	}
	
	public void setPromptName(String promptName) {
		parameter.setPromptText(promptName);		 
    }

	
	public boolean isCustomDateFormat(){
		return parameter.isCustomDateFormat();
	}

	
	public String getDateFormat() {
		return parameter.getDateFormat();
	}

	
	public boolean isMapToColumn() {
		return parameter.isMapToColumn();
	}
	
	
	public void setMapToColumn(boolean mapToColumn) {
		parameter.setMapToColumn(mapToColumn);
	}
	
	
	public String getTableName() {
		return parameter.getTableName();
	}
	
	
	public void setTableName(String tableName) {
		parameter.setTableName(tableName);
	}

	
	public String getColumnName() {
		return parameter.getColumnName();
	}
	
	
	public void setColumnName(String columnName) {
		parameter.setColumnName(columnName);
	}
	
	
	public int getSqlType() {
		return parameter.getSQLType();
	}
	
	
	/**
	 * The JDBC type is converted through Operand.mapToOperandType and stored as the datatype,
	 * while getSqlType reads getSQLType back, so a round trip yields whatever Parameter derives
	 * from that datatype rather than the exact int passed in.
	 */
	public void setSqlType(int sqlType) {
		parameter.setDatatype(Operand.mapToOperandType(sqlType));
	}

	
	public boolean multiValue() {
		return parameter.isMultiValueParam();
	}
	
	
	public Object getValue() {
		return parameter.getValue();
	}
	
	
	public void setValue(Object value) {
		parameter.setValue(value);
	}
	
	public Vector getValues() {
		return parameter.getValues();
	}

	
	public void setValues(Vector values) {
		parameter.setValues(values);
	}

	
	/**
	 * Example: a multi-value parameter whose default is the String "A" returns a new Vector ["A"];
	 * if the default is already a Vector it is returned as is; a null default on a multi-value
	 * parameter gives a Vector holding one null.
	 */
	public Object getDefaultValue() {
		if (multiValue() && !(parameter.getDefaultValue() instanceof Vector)) {
			Vector values = new Vector();
			values.add(parameter.getDefaultValue());
			return values;
		} else {
			return parameter.getDefaultValue();
		}
	}
	
	
	public void setDefaultValue(Object defaultValue) {
		parameter.setDefaultValue(defaultValue);
	}

	
	public Formula getDefaultValueVariable() {
		return parameter.getDefaultValueVariable();
	}

	
	public void setDefaultValueVariable(Formula formula) {
		parameter.setDefaultValueVariable(formula);
	}
	
	public Formula getValueVariable() {
		return parameter.getValueVariable();
	}
	
	
	public void setValueVariable(Formula formula) {
		parameter.setValueVariable(formula);  
	}

	
	public Vector getSelectionChoices() {
		// Computed choices apply only when both conditions hold; otherwise the list stored on the
		// parameter is returned.
		if (isMapToColumn() && isFormulaParam()) {
			// XML-backed query info reads distinct values from its XML query for the column alone,
			// while any other query info is cast to DBInfoBasic and also needs the table name; a
			// different IQueryFileInfo type would throw ClassCastException.
			if (getQueryFileInfo() instanceof QueryXMLFileInfo) {
				return QueryParser.getDistinctValues(((QueryXMLFileInfo) getQueryFileInfo()).getXMLFileQueryInfo(), getColumnName());		
			} else {
				return QueryParser.getDistinctValues((DBInfoBasic) getQueryFileInfo(), getTableName(), getColumnName());			
			}
		} else if (parameter != null) {
			return parameter.getSelectionChoices();			
		}
		return null;
	}

	
	public IQueryFileInfo getQueryFileInfo() {
		return parameter.getQueryFileInfo();
	}
	
	
	public void setQueryFileInfo(IQueryFileInfo qf) {
		parameter.setQueryFileInfo(qf);
	}
	
	
	public Report getReport() {
		return parameter.getReport();
	}

	public void setReport(Report r) {
		parameter.setReport(r);
	}
	
	public boolean isShared() {
		return parameter.isShared();
	}
	
	public String getSharedReportName() {
		return parameter.getSharedReportName();		
	}
	
	public String getSharedParamName() {
		return parameter.getSharedParamName();
	}
	
	public int getReferenceDegree() {
		return parameter.getReferenceDegree();
	}
	
	
	
	/**
	 * Returns the live wrapped object, so changes made through it are seen by every delegating
	 * method here.
	 */
	public Parameter getParameter() {
		return parameter;
	}
	
	
	public String getSqlSelect() {
		return parameter.getSqlSelect();
	}
	
	
	public void setSqlSelect(String sql) {
		parameter.setSqlSelect(sql);
	}
	
	public String getDefaultSql() {
		return parameter.getDefaultSql();
	}
	
	
	public void setDefaultSql(String sql) {
		parameter.setDefaultSql(sql);
	}
	
	
	/**
	 * Example: sqlSelect "" with mapToColumn false gives true; any non-empty select, or a column
	 * mapping, makes it false.
	 */
	public boolean isUnmapped() {
		return (getSqlSelect() == null || getSqlSelect().equals("")) && !isMapToColumn();
	}
	
}
