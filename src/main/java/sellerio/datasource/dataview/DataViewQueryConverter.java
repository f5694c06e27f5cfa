package sellerio.datasource.dataview;

/**
 * Turns a data view query into SQL: the fields of the query, in its column order, become the
 * columns of an SQLQuery over the tables and joins of the data view, with the sorts,
 * aggregations, shown columns and conditions of the query's filters.
 */
public class DataViewQueryConverter {

	/**
	 * @param dv the data view the query reads
	 * @param dvq the query
	 * @param driverName the JDBC driver of the database
	 */
	public static SQLQuery createQuery(DataView dv, DataViewQuery dvq, String driverName) {
		// attributes holds one entry per column of the order; index i is the query column index
		// throughout.
		String[] columnOrder = dvq.getColumnOrder();
		DataViewField[] fields = dv.getFields();
		String[] attributes = new String[columnOrder.length];
		for (int i = 0; i < columnOrder.length; i++) {
			DataViewField field = findField(columnOrder[i], fields);
			// Expression fields use their colname as it is; other fields go through getRealColumn.
			if (field != null && (field.isExp || field.isDVExp))
				attributes[i] = field.colname;
			else
				attributes[i] = dvq.getRealColumn(columnOrder[i], dv);
			// A column that maps to nothing becomes "" so later indexes stay aligned with
			// columnOrder.
			if (attributes[i] == null)
				attributes[i] = "";
		}

		SQLQuery query = new SQLQuery(dv, attributes);
		if (dvq.getAliases() != null)
			query.setAliases(dvq.getAliases());

		// The filter arrays are read at the same index i, so each must be at least as long as
		// columnOrder.
		DataViewQueryFilters filters = dvq.getSelectedFieldsFilters(dv);
		String[] sorts = filters.getSorts();
		String[] aggregations = filters.getAggregations();
		boolean[] show = filters.getShow();
		String[] conditions = filters.getConditions();
		String[] orConditions = filters.getExtraRow();
		for (int i = 0; i < attributes.length; i++) {
			if (show[i])
				query.setVisible(i);
			// equalsIgnoreCase is false for null, so a null sort leaves the column unsorted.
			if (Filters.ASC.equalsIgnoreCase(sorts[i]))
				query.setAscending(i);
			else if (Filters.DESC.equalsIgnoreCase(sorts[i]))
				query.setDescending(i);
			// The aggregation decides where a condition goes: a having condition for aggregated
			// fields, a plain condition otherwise.
			boolean aggregated = setAggregation(query, i, aggregations[i]);
			String condition = combine(attributes[i], conditions[i], orConditions[i]);
			if (condition != null) {
				if (aggregated)
					query.setHavingCondition(i, condition);
				else
					query.setCondition(i, condition);
			}
		}
		// Custom orders are applied only when given; null leaves the query as it is.
		if (filters.getSortOrders() != null)
			query.setCustomSortOrder(filters.getSortOrders());
		if (filters.getAggrOrders() != null)
			query.setCustomAggrOrder(filters.getAggrOrders());
		return query;
	}

	/**
	 * @return true when the field is aggregated; grouping (Group By) is not an aggregation
	 */
	private static boolean setAggregation(SQLQuery query, int index, String aggregation) {
		if (aggregation == null)
			return false;
		if (Filters.SUM.equalsIgnoreCase(aggregation))
			query.setSum(index);
		else if (Filters.AVE.equalsIgnoreCase(aggregation))
			query.setAve(index);
		else if (Filters.COUNT.equalsIgnoreCase(aggregation))
			query.setCount(index);
		else if (Filters.MIN.equalsIgnoreCase(aggregation))
			query.setMin(index);
		else if (Filters.MAX.equalsIgnoreCase(aggregation))
			query.setMax(index);
		else if (Filters.STD_DEV.equalsIgnoreCase(aggregation))
			query.setStdDev(index);
		else if (Filters.VAR.equalsIgnoreCase(aggregation))
			query.setVar(index);
		else if (Filters.FIRST.equalsIgnoreCase(aggregation))
			query.setFirst(index);
		else if (Filters.LAST.equalsIgnoreCase(aggregation))
			query.setLast(index);
		else
			return false;
		return true;
	}

	/**
	 * The condition of a field, or its condition OR its condition of the "or" row; a condition that
	 * starts with an operator applies to the field.
	 */
	private static String combine(String column, String condition, String orCondition) {
		boolean hasCondition = condition != null && condition.trim().length() > 0;
		boolean hasOr = orCondition != null && orCondition.trim().length() > 0;
		// With only one non-blank condition it is returned as is, untrimmed and not qualified;
		// with none, null.
		if (!hasOr)
			return hasCondition ? condition : null;
		if (!hasCondition)
			return orCondition;
		// One pair of parentheses holds both parts, so the OR cannot bind with the other
		// conditions of the query.
		return "(" + qualify(column, condition) + " OR " + qualify(column, orCondition) + ")";
	}

	private static String qualify(String column, String condition) {
		condition = condition.trim();
		// A condition that begins with a parameter marker is read as equality to that parameter.
		if (condition.startsWith(":"))
			condition = "= " + condition;
		String upper = condition.toUpperCase();
		// Matched on the uppercased text, so operators match in any case; every match returns the
		// same form, so the order of OPERATOR_STRING does not matter.
		for (String operator : SQLQuery.OPERATOR_STRING) {
			if (upper.startsWith(operator))
				return column + " " + condition;
		}
		// With no leading operator the trimmed condition is used without the column.
		return condition;
	}

	private static DataViewField findField(String alias, DataViewField[] fields) {
		for (DataViewField field : fields) {
			// Headings are skipped; the first field with an equal alias wins.
			if (field.type != DataViewField.TYPE_HEADING && alias.equals(field.alias))
				return field;
		}
		return null;
	}

	/**
	 * Maps field names of the form parent.alias (or an alias that already holds its parent) to the
	 * real columns they read, table.column, where the table is the field's first parent. A name of
	 * no field of the data view stays as it is.
	 *
	 * @param columns the field names
	 * @param fields the fields of the data view
	 * @param tables the tables of the data view, each {table name, alias}
	 */
	public static String[] toRealColumns(String[] columns, DataViewField[] fields, String[][] tables) {
		// Example: field alias "amt", parent "O", colname "amount", tables {{"Orders","O"}}: both
		// "amt" and "O.amt" become "O.amount".
		String[] result = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			result[i] = columns[i];
			for (DataViewField field : fields) {
				// Only the first parent counts; a field without parents never matches.
				if (field.type == DataViewField.TYPE_HEADING || field.parentNames == null)
					continue;
				String parent = field.parentNames[0];
				if (columns[i].equals(field.alias) || columns[i].equals(parent + "." + field.alias)) {
					// A parent that is not a table of the data view gives the bare colname.
					result[i] = (isTable(parent, tables) ? parent + "." : "") + field.colname;
					break;
				}
			}
		}
		return result;
	}

	private static boolean isTable(String alias, String[][] tables) {
		// With no table list, any non-null parent counts as a table; otherwise it may match a
		// table's name or its alias.
		if (tables == null)
			return alias != null;
		for (String[] table : tables) {
			if (alias != null && (alias.equals(table[1]) || alias.equals(table[0])))
				return true;
		}
		return false;
	}
}
