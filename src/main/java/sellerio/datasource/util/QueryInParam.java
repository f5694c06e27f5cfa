package sellerio.datasource.util;

import java.util.Vector;

import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryParamValuesProvider;
import sellerio.reportdesigner.util.SimpleQueryInParam;

/**
 * An IN parameter of a data source, copied from the parameter of a query file with the settings
 * (SQL select, default SQL, all option, formulas) that the parameter page and the query need.
 */
public class QueryInParam extends SimpleQueryInParam implements IQueryParamValuesProvider {

	private Vector selectionValues;

	/**
	 * Copies the parameter; the settings beyond IQueryInParam come along from a query file
	 * parameter or another parameter of this kind.
	 */
	protected QueryInParam(IQueryInParam source) {
		// The base fields and the default SQL are copied from any IQueryInParam.
		super(source.getParamName(), source.getPromptName(), source.isMapToColumn(), source.getTableName(),
				source.getColumnName(), source.getSqlType(), source.getDefaultValue(), source.getValue());
		setDefaultSql(source.getDefaultSql());
		// Any other IQueryInParam keeps only the base settings: no SQL select, all option or value
		// variables are set.
		if (source instanceof sellerio.common.paramquery.QueryInParam) {
			sellerio.common.paramquery.QueryInParam qip = (sellerio.common.paramquery.QueryInParam) source;
			setMapToColumn(qip.isMapToColumnOnly());
			setMapToFunction(qip.isMapToFunctionOnly());
			setSqlSelect(qip.getSqlSelect());
			setAllOptionEnabled(qip.isAllOptionEnabled());
			setAllOptionLabel(qip.getAllOptionLabel());
			setDefaultValueVariable(qip.getDefaultValueVariable());
			setValueVariable(qip.getValueVariable());
		} else if (source instanceof SimpleQueryInParam) {
			SimpleQueryInParam sqip = (SimpleQueryInParam) source;
			setMapToColumn(sqip.isMapToColumnOnly());
			setMapToFunction(sqip.isMapToFunctionOnly());
			setSqlSelect(sqip.getSqlSelect());
			setAllOptionEnabled(sqip.isAllOptionEnabled());
			setAllOptionLabel(sqip.getAllOptionLabel());
			setDefaultValueVariable(sqip.getDefaultValueVariable());
			setValueVariable(sqip.getValueVariable());
		}
		// Without a values provider as source, the selection choices stay null.
		if (source instanceof IQueryParamValuesProvider)
			selectionValues = ((IQueryParamValuesProvider) source).getSelectionChoices();
	}

	public Vector getSelectionChoices() {
		return selectionValues;
	}

	/**
	 * Always builds a new parameter.
	 */
	public static QueryInParam valueOf(IQueryInParam param) {
		return new QueryInParam(param);
	}
}
