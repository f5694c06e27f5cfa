package sellerio.datasource.dataview;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import sellerio.common.paramquery.QueryInParamSet;

/**
 * Saved query state over a DataView, holding per-field filters and the order of the output
 * columns.
 */
public class DataViewQuery {

	private int version;
	private boolean hasParam;
	private int chartVersion;
	private QueryInParamSet paramSet;
	private int totalFilters;
	private int totalFields;
	private int totalSelectedFields;
	private DataViewQueryFilters filters;
	private String[] columnOrder;
	private String[] aliases;

	public DataViewQuery(int version, boolean hasParam, int chartVersion,
			QueryInParamSet paramSet, int totalFilters, int totalFields, int totalSelectedFields,
			DataViewQueryFilters filters, String[] columnOrder, String[] aliases) {
		this.version = version;
		this.hasParam = hasParam;
		this.chartVersion = chartVersion;
		this.paramSet = paramSet;
		this.totalFilters = totalFilters;
		this.totalFields = totalFields;
		this.totalSelectedFields = totalSelectedFields;
		this.filters = filters;
		this.columnOrder = columnOrder;
		this.aliases = aliases;
	}

	public int getVersion() {
		return version;
	}

	public boolean hasParam() {
		return hasParam;
	}

	public void setHasParam(boolean state) {
		hasParam = state;
	}

	public int chartVersion() {
		return chartVersion;
	}

	public QueryInParamSet getParamSet() {
		return paramSet;
	}

	public void setParamSet(QueryInParamSet params) {
		paramSet = params;
	}

	public int getTotalFilters() {
		return totalFilters;
	}

	public int getTotalFields() {
		return totalFields;
	}

	public int getTotalSelectedFields() {
		return totalSelectedFields;
	}

	public DataViewQueryFilters getFilters() {
		return filters;
	}

	/**
	 * 
	 * @param dv - DataView whose fields are ordered by the column order
	 *            
	 * @return filter data
	 */
	public DataViewQueryFilters getSelectedFieldsFilters(DataView dv) {
		DataViewField[] fields = dv.getFields();
		// Heading entries take no index. For example, with fields [heading, a, b], a maps to 0 and
		// b to 1, which matches the filter array positions.
		Hashtable aliasIndex = new Hashtable();
		//build Hashtable mapping from field alias to field index
		int fieldIndex = 0;
		for (DataViewField field : fields) {
			if(field.type!=DataViewField.TYPE_HEADING) {
				aliasIndex.put(field.alias, fieldIndex);
				fieldIndex++;
			}				
		}

		String[] sorts = new String[columnOrder.length];
		String[] aggregations = new String[columnOrder.length];
		boolean[] show = new boolean[columnOrder.length];
		String[] conditions = new String[columnOrder.length];
		String[] extraRow = new String[columnOrder.length];
		String[] filtersSort = filters.getSorts();
		String[] filtersAgg = filters.getAggregations();
		boolean[] filtersShow = filters.getShow();
		String[] filtersCond = filters.getConditions();
		String[] filtersExt = filters.getExtraRow();
		
		// sort and aggregate functions order
		int[] aggrOrders = filters.getAggrOrders();
		int[] sortOrders = filters.getSortOrders();
		
		int index;
		// This reorders the filters from field order into column order; the sort and aggregation
		// order arrays are passed on unchanged.
		for (int i = 0; i < columnOrder.length; i++) {
			// Every alias in columnOrder must be a non-heading field alias; otherwise get returns
			// null and unboxing it throws.
			index = (Integer) aliasIndex.get(columnOrder[i]);
			sorts[i] = filtersSort[index];
			aggregations[i] = filtersAgg[index];
			show[i] = filtersShow[index];
			conditions[i] = filtersCond[index];
			extraRow[i] = filtersExt[index];
		}

		return new DataViewQueryFilters(sorts, aggregations, show, conditions,
				extraRow,sortOrders,aggrOrders);
	}
	
	/**
	 * 
	 * @param dataView - DataView instance with fields (or aliases) names
	 *           
	 * @return Returns list of visible fields on this report
	 */
	public String[] getVisibleFieldsNames(DataView dataView) {
		List<String> result = new ArrayList<String>();
		DataViewQueryFilters selectedFieldsFilters = getSelectedFieldsFilters(dataView);
		for (int i = 0; i < columnOrder.length; i++) {
			// getShow() here is already in column order, so index i matches columnOrder[i].
			if (selectedFieldsFilters.getShow()[i]) {
				result.add(columnOrder[i]);
			}
		}
		return result.toArray(new String[result.size()]);
		
	}

	/**
	 * 
	 * @return An array String represent column order in the DataView result set
	 */
	public String[] getColumnOrder() {
		return columnOrder;
	}

	/**
	 * 
	 * @param dv
	 * @return real columns names by calling toRealColumns in DataViewQueryConverter of columnOrder array
	 */
	public String[] getRealColumns(DataView dv) {
		// A missing column order gives null, not an empty array.
		if (columnOrder == null)
			return null;
		String[] realColumns = new String[columnOrder.length];
		for (int i = 0; i < columnOrder.length; i++) {
			realColumns[i] = getRealColumn(columnOrder[i], dv);
		}
		return realColumns;
	}

	/**
	 * 
	 * @param alias
	 * @param dv
	 * @return real column name by calling toRealColumns of a alias and table alias.
	 */
	public String getRealColumn(String alias, DataView dv) {
		DataViewField[] fields = dv.getFields();
		for (int i = 0; i < fields.length; i++) {
			// Only the first field with a matching alias is used; expressions have no real column,
			// so they give null.
			if (alias.equals(fields[i].alias)) {
				if (fields[i].isExp) {
					return null;
				}
				String[] column;
				// An alias with no dot is qualified with its first parent name. For example, alias
				// "Price" with parent "Item" becomes "Item.Price".
				if (alias.indexOf('.') == -1) {
					// simple field without parent hierarchy
					column = new String[]{fields[i].parentNames[0] + "."
							+ alias};
				} else {
					// normal resultant field name ( will be parentAlias +
					// fieldName)
					column = new String[]{alias};
				}
				String[] realcolumn = DataViewQueryConverter.toRealColumns(
						column, fields, dv.getTables());
				return realcolumn[0];
			}
		}
		return null;
	}

	public String[] getAliases() {
		return aliases;
	}

	public void setAliases(String[] aliases) {
		this.aliases = aliases;
	}

}
