/*
 * Presents an IQueryInParam as a QueryParam by forwarding name, prompt, column mapping, SQL type
 * and value calls to the wrapped object. Features that only some implementations have (multiple
 * values, a custom date format, value formulas, SQL selects) are reached through instanceof
 * checks, and the calls return null or do nothing when the wrapped object lacks them. The query
 * file info and report set here are only stored, but getDefaultValue passes the query file info on
 * when it is a QueryFileInfo. Selection choices come from the wrapped object when it gives a
 * non-empty list, otherwise from the superclass.
 */
package sellerio.common.param;

import java.util.Vector;

import sellerio.common.formula.Formula;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.util.ICustomParameterDateFormat;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.IQueryParamValuesProvider;
import sellerio.reportdesigner.report.Report;
import sellerio.util.internal.QbUtil;

public class RootQueryParam extends QueryParam
{	IQueryInParam qp;
	protected IQueryFileInfo queryFileInfo;
	protected Report        report;

	public RootQueryParam(String parent, IQueryInParam qp)
	{	super(parent, null);
		this.qp = qp;
	}

	public String name()
	{	return qp.getParamName();
	}

	public String getPromptName()
	{	return qp.getPromptName();
	}

	public void setPromptName(String promptName)
	{	qp.setPromptName(promptName);
	}

	/**
	 * True only when qp implements ICustomParameterDateFormat and its format is non-null, so a
	 * true result means getDateFormat returns a usable value.
	 */
	public boolean isCustomDateFormat()
	{   return qp instanceof ICustomParameterDateFormat && ((ICustomParameterDateFormat)qp).getDateFormat() != null;
	}

	public String getDateFormat()
	{	if(qp instanceof ICustomParameterDateFormat)
			return ((ICustomParameterDateFormat)qp).getDateFormat();
		return null;
	}

	public boolean isMapToColumn()
	{	return qp.isMapToColumn();
	}

	public void setMapToColumn(boolean mapToColumn)
	{	qp.setMapToColumn(mapToColumn);
	}

	public String getTableName()
	{	return qp.getTableName();
	}

	public void setTableName(String tableName)
	{	qp.setTableName(tableName);
	}

	public String getColumnName()
	{	return qp.getColumnName();
	}

	public void setColumnName(String columnName)
	{	qp.setColumnName(columnName);
	}

	public int getSqlType()
	{	return qp.getSqlType();
	}

	public void setSqlType(int sqlType)
	{	qp.setSqlType(sqlType);
	}

	/**
	 * Decides the behaviour of getValues and setValues: for a single-value parameter getValues
	 * returns null and setValues does nothing.
	 */
	public boolean multiValue()
	{	return qp instanceof IQueryMultiValueInParam;
	}

	public Object getValue()
	{	return qp.getValue();
	}

	public Vector getValues()
	{	if(!multiValue()) return null;
		return ((IQueryMultiValueInParam)qp).getValues();
	}

	public void setValue(Object value)
	{	qp.setValue(value);
	}

	public void setValues(Vector values)
	{	if(multiValue())
			((IQueryMultiValueInParam)qp).setValues(values);
	}

	/**
	 * With a QueryFileInfo set, each of the four listed types works out its default from that file
	 * info, tested in the order shown; any other type, or a missing or different file info, falls
	 * back to qp.getDefaultValue().
	 */
	public Object getDefaultValue()
	{	if(queryFileInfo instanceof QueryFileInfo)
		{	if(qp instanceof QueryMultiValueInParam)
				return ((QueryMultiValueInParam)qp).getDefaultValue(((QueryFileInfo)queryFileInfo));
			else if(qp instanceof QueryInParam)
				return ((QueryInParam)qp).getDefaultValue(((QueryFileInfo)queryFileInfo));
			else if(qp instanceof QbUtil.CQueryInParam)
				return ((QbUtil.CQueryInParam)qp).getDefaultValue(((QueryFileInfo)queryFileInfo));
			else if(qp instanceof QbUtil.CQueryMultiValueInParam)
				return ((QbUtil.CQueryMultiValueInParam)qp).getDefaultValue(((QueryFileInfo)queryFileInfo));
		}
		return qp.getDefaultValue();
	}

	public void setDefaultValue(Object defaultValue)
	{	qp.setDefaultValue(defaultValue);
	}

	public Vector getSelectionChoices()
	{	Vector result = null;
		if(qp instanceof IQueryParamValuesProvider)
		{	result = ((IQueryParamValuesProvider)qp).getSelectionChoices();
		 }
		// An empty list counts the same as none, so a provider that returns no choices still leads
		// to the superclass choices.
		if(result == null || result.size() == 0) {
		  return super.getSelectionChoices();
		}
		return result;
	}

	public void setQueryFileInfo(IQueryFileInfo qf)
	{	queryFileInfo = qf;
	}

	public IQueryFileInfo getQueryFileInfo()
	{	return queryFileInfo;
	}

	public void setReport(Report r) { report = r;}
	public Report getReport() { return report;}

	/**
	 * The value formulas exist only on QueryInParam; other types read as null, and the setters
	 * ignore them.
	 */
	public Formula getDefaultValueVariable()
	{	if(qp instanceof QueryInParam)
			return ((QueryInParam)qp).getDefaultValueVariable();
		return null;
	}

	public void setDefaultValueVariable(Formula formula)
	{	if(qp instanceof QueryInParam)
			((QueryInParam)qp).setDefaultValueVariable(formula);
	}

	public Formula getValueVariable()
	{	if(qp instanceof QueryInParam)
			return ((QueryInParam)qp).getValueVariable();
		return null;
	}

	public void setValueVariable(Formula formula)
	{	if(qp instanceof QueryInParam)
			((QueryInParam)qp).setValueVariable(formula);
	}

	/**
	 * Three types can report a select, but setSqlSelect stores one only on a QueryInParam.
	 */
	public String getSqlSelect()
	{	if(qp instanceof QueryInParam)
			return ((QueryInParam)qp).getSqlSelect();
		else if(qp instanceof QbUtil.CQueryInParam)
			return ((QbUtil.CQueryInParam)qp).getSqlSelect();
		else if(qp instanceof QbUtil.CQueryMultiValueInParam)
			return ((QbUtil.CQueryMultiValueInParam)qp).getSqlSelect();
		return null;
	}

	public void setSqlSelect(String sql)
	{	if(qp instanceof QueryInParam)
			((QueryInParam)qp).setSqlSelect(sql);
	}

	/**
	 * Same split as the SQL select: three types are read here, and only a QueryInParam is written
	 * by setDefaultSql.
	 */
	public String getDefaultSql()
	{	if(qp instanceof QueryInParam)
			return ((QueryInParam)qp).getDefaultSql();
		else if(qp instanceof QbUtil.CQueryInParam)
			return ((QbUtil.CQueryInParam)qp).getDefaultSql();
		else if(qp instanceof QbUtil.CQueryMultiValueInParam)
			return ((QbUtil.CQueryMultiValueInParam)qp).getDefaultSql();
		return null;
	}

	public void setDefaultSql(String sql)
	{	if(qp instanceof QueryInParam)
			((QueryInParam)qp).setDefaultSql(sql);
	}
}
