/*
 * Serializes a DataViewQuery in two forms: a binary stream, which the file overload buffers in
 * memory and then saves as a .dvw file, and a JSON object built from the same query. The binary
 * layout is fixed by the order of writes in the OutputStream overload, and the helpers it calls
 * must keep that order. When oldmap and newmap are given, the per-column arrays (column order,
 * aliases, sort and aggregation orders) are reordered by matching values between the two maps
 * before they are written.
 */
package sellerio.datasource.dataview;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.WriteDataFile;

public class DataViewQueryWriter
{
	/**
	 * Single-entry list; getLatestVersion returns element 0, which is the first int of every
	 * binary stream.
	 */
	private static int[] supportedVersions =
	{
			1
	};

	public static int[] getVersions()
	{
		return supportedVersions;
	}

	public static int getLatestVersion()
	{
		return supportedVersions[0];
	}

	public static int getChartVersion()
	{
		return 6612;
	}

	public static boolean saveDataViewQueryFile(
			DataViewQuery dvq,
			String file
			) throws IOException
	{

		return saveDataViewQueryFile(dvq,file,null,null);
	}

	public static boolean saveDataViewQueryFile(
			DataViewQuery dvq,
			String file,
			int oldmap[],
			int newmap[]
			) throws IOException
	{
		// Null or blank names are rejected before any bytes are produced, so no file is created
		// for them.
		if (file==null || file.trim().length()==0) {
			throw new IOException(LanguageEncoder.getText("Please specify a file name."));
		}

		// The whole query is serialized into memory first, so a failure in the stream writer
		// leaves no partial file; 2048 is only the starting buffer capacity.
		ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
		boolean result = saveDataViewQueryFile(dvq,fstream,oldmap,newmap);
		fstream.close();
		WriteDataFile wdfile = new WriteDataFile ();
		// The extension check ignores case: "report.DVW" is kept as is, while "report" becomes
		// "report.dvw".
		if (!file.toUpperCase().endsWith(".dvw".toUpperCase())) {
			file = file+".dvw";
		}
		try {
			wdfile.output(fstream.toByteArray(),file);
		} catch (Exception e) {
			// Any failure from WriteDataFile is turned into an IOException that keeps only the
			// message text.
			throw new IOException(e.getMessage());
		}
		return result;
	}

	public static boolean saveDataViewQueryFile(
			DataViewQuery dvq,
			OutputStream os
			) throws IOException
	{

		return saveDataViewQueryFile(dvq,os,null,null);

	}

	/**
	 * Writes, in order: int version, boolean hasParam, then the chart version int and the
	 * parameter set only if hasParam is true, then the filter count, the field count, per-field
	 * filters, column order, aliases, sort orders and aggregation orders. It returns true whenever
	 * it finishes, since errors surface as IOException. The caller's stream is not closed here.
	 */
	public static boolean saveDataViewQueryFile(
			DataViewQuery dvq,
			OutputStream os,
			int oldmap[],
			int newmap[]
			) throws IOException
	{


		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(getLatestVersion());

		boolean hasParam = dvq.hasParam();

		out.writeBoolean(hasParam);
		if (hasParam) {
			out.writeInt(getChartVersion());
			dvq.getParamSet().write(out);
		}
		int totalFilters = dvq.getTotalFilters();
		int totalFields = dvq.getTotalFields();

		// Both counts are written, but writeFilters emits one group for each field, not for each
		// filter.
		out.writeInt(totalFilters);
		out.writeInt(totalFields);

		writeFilters(dvq, out);
		writeColumnOrder(dvq, out, oldmap, newmap);
		saveAggrAlias(dvq, out, oldmap, newmap);

		writeOrderIntArray(dvq.getFilters().getSortOrders(), out, oldmap, newmap);
		writeOrderIntArray(dvq.getFilters().getAggrOrders(), out, oldmap, newmap);
		return true;
	}


	/**
	 * For each field index below getTotalFields, writes five strings: sort, aggregation, show,
	 * condition and extra row. A filter array shorter than the field count is padded: strings
	 * become null and show becomes "true". For example, with 3 fields and a sorts array of length
	 * 2, the third sort is written as null. Each array is read for its length, so none may be
	 * null.
	 */
	public static void writeFilters(DataViewQuery dvq, DataOutputStream out) throws IOException
	{

		DataViewQueryFilters filters = dvq.getFilters();
		String[] sorts = filters.getSorts();
		String[] aggregations = filters.getAggregations();
		boolean[] show = filters.getShow();
		String[] conditions = filters.getConditions();
		String[] extraRow = filters.getExtraRow();
		String sort, aggregation, conditionRow;
		boolean showRow;
		String extraRowExp;

		for (int i = 0; i < dvq.getTotalFields(); i ++) {
			if (i < sorts.length) {
				sort = sorts[i];
				IOUtil.writeStr(out, sort);
			}
			else {
				IOUtil.writeStr(out, null);
			}

			if (i < aggregations.length) {
				aggregation = aggregations[i];
				IOUtil.writeStr(out, aggregation);
			}
			else {
				IOUtil.writeStr(out, null);
			}

			if (i < show.length) {
				showRow = show[i];
				// The show flag is stored as the text "true" or "false" rather than as a boolean.
				IOUtil.writeStr(out, String.valueOf(showRow));
			}
			else {
				IOUtil.writeStr(out, "true");
			}

			if (i < conditions.length) {
				conditionRow = conditions[i];
				IOUtil.writeStr(out, conditionRow);
			}
			else {
				IOUtil.writeStr(out, null);
			}

			if (i < extraRow.length) {
				extraRowExp = extraRow[i];
				IOUtil.writeStr(out, extraRowExp);
			}
			else {
				IOUtil.writeStr(out, null);
			}
		}
	}

	/**
	 * Writes the selected-field count, then the column order. With a map, each value in map is
	 * looked up in newmap, and the column at the matching index is taken. For example, map {2,0},
	 * newmap {0,1,2} and order {A,B,C} give {C,A}, and the result's unused trailing slots stay
	 * null. A value with no match in newmap is skipped. newmap must be non-null whenever map is.
	 */
	public static void writeColumnOrder(DataViewQuery dvq, DataOutputStream out, int[] map, int[] newmap) throws IOException
	{
		out.writeInt(dvq.getTotalSelectedFields());
		String[] columnOrder = dvq.getColumnOrder();
		if (map!=null)
		{
			String[] result = new String[columnOrder.length];
			int resultIndex=0;
			for (int element:map)
			{
				for (int j=0;j<newmap.length;j++)
				{
					if (newmap[j]==element)
					{
						result[resultIndex] = columnOrder[j];
						resultIndex++;
						break;
					}
				}
			}
			columnOrder = result;
		}
		for (String element:columnOrder)
			IOUtil.writeString(out, element);
	}

	// Writes the orders as a comma separated string, or "none" when there are none
	private static void writeOrderIntArray(int[] orders, DataOutputStream out, int[] map, int[] newMap) throws IOException {

		// A null array is written as the literal "none", which keeps it distinct from an empty
		// array, written as an empty string.
		if (orders == null) {

			IOUtil.writeStr(out, "none");
			return;
		}

		// Uses the same value-matching remap as writeColumnOrder, so newMap must be non-null when
		// map is.
		if (map!=null)
		{
			int[] mappedOrders = new int[orders.length];
			int resultIndex=0;
			for (int element:map)
			{
				for (int j=0;j<newMap.length;j++)
				{
					if (newMap[j]==element)
					{
						mappedOrders[resultIndex] = orders[j];
						resultIndex++;
						break;
					}
				}
			}
			orders = mappedOrders;
		}
		// Joins the values with commas: {3,1,2} becomes "3,1,2".
		String result = "";
		if (orders.length>0)
			result+=orders[0];
		for (int i=1; i<orders.length; i++)
			result += ","+orders[i];

		IOUtil.writeStr(out, result);
	}

	/**
	 * Writes exactly getTotalSelectedFields strings. A null alias array or a null entry is written
	 * as "". The remap runs only when both map and the aliases are present.
	 */
	public static void saveAggrAlias(DataViewQuery dvq, DataOutputStream out, int[] map, int[] newmap) throws IOException
	{
		String[] aggrAlias = dvq.getAliases();
		if (map!=null && aggrAlias!=null)
		{
			String[] result = new String[aggrAlias.length];
			int resultIndex=0;
			for (int element:map)
			{
				for (int j=0;j<newmap.length;j++)
				{
					if (newmap[j]==element)
					{
						result[resultIndex] = aggrAlias[j];
						resultIndex++;
						break;
					}
				}
			}
			aggrAlias = result;
		}
		for (int i=0;i<dvq.getTotalSelectedFields();i++)
		{
			if (aggrAlias==null||aggrAlias[i]==null)
				IOUtil.writeString(out, "");
			else
				IOUtil.writeString(out, aggrAlias[i]);
		}
	}

		/**
		 * Returns null for a null query. version and chartVersion are stored as strings, while
		 * hasParam and totalFields keep their native types. A JSONException is only printed, and
		 * the partly filled object is still returned. The query itself may be changed, because
		 * updateAggrAlias stores default aliases on it.
		 */
		public static JSONObject toJSONObject(DataViewQuery dvq) {
			if (dvq == null)
				return null;

			JSONObject json = new JSONObject();
			try {
				json.put("version", dvq.getVersion() + "");
				json.put("chartVersion", dvq.chartVersion() + "");
				json.put("hasParam", dvq.hasParam());
				json.put("totalFields", dvq.getTotalFields());
				json.put("dataViewQueryFilters", getDVQFiltersJSON(dvq));
				json.put("paramSet", getParamSetJSON(dvq));

				/* aggregation alias should not be null */
				String[] aggrAlias = updateAggrAlias(dvq);

				json.put("aggrAlias", aggrAlias);
				json.put("columnOrder", dvq.getColumnOrder());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public static String toJSONString(DataViewQuery dvq) {
			return DataViewQueryWriter.toJSONObject(dvq).toString();
		}

		/**
		 * Returns the existing aliases when there is at least one. Otherwise it builds one "" per
		 * column-order entry and stores the array on the query with setAliases, so later calls see
		 * it. For example, 3 columns give {"","",""}.
		 */
		private static String[] updateAggrAlias(DataViewQuery dvq) {
			String[] aggrAlias = dvq.getAliases();
			if (aggrAlias != null && aggrAlias.length > 0) {
				return aggrAlias;
			}

			String[] colOrder = dvq.getColumnOrder();
			aggrAlias = new String[colOrder.length];
			for (int i=0; i<colOrder.length; i++) {
				aggrAlias[i] = "";
			}

			dvq.setAliases(aggrAlias);
			return aggrAlias;
		}

		/**
		 * Builds one object per field index, with every value turned into a string through + "",
		 * so a null entry becomes "null". Unlike writeFilters, there is no padding: each filter
		 * array needs at least getTotalFields entries. A null sort-order or aggregation-order
		 * array is written as "null".
		 */
		private static JSONArray getDVQFiltersJSON(DataViewQuery dvq) throws JSONException {
			DataViewQueryFilters dvqf = dvq.getFilters();
			JSONArray json = new JSONArray();

			int numOfFilters = dvq.getTotalFields();
			for (int i=0; i<numOfFilters; i++) {
				JSONObject filterJSON = new JSONObject();
				filterJSON.put("sort", dvqf.getSorts()[i] + "");

				if (dvqf.getSortOrders() == null)
					filterJSON.put("sortOrder", "null");
				else
					filterJSON.put("sortOrder", dvqf.getSortOrders()[i] + "");

				filterJSON.put("aggregation", dvqf.getAggregations()[i] + "");

				if (dvqf.getAggrOrders() == null)
					filterJSON.put("aggrOrder", "null");
				else
					filterJSON.put("aggrOrder", dvqf.getAggrOrders()[i] + "");

				filterJSON.put("show", dvqf.getShow()[i] + "");
				filterJSON.put("condition", dvqf.getConditions()[i] + "");
				filterJSON.put("extraRow", dvqf.getExtraRow()[i] + "");
				json.put(filterJSON);
			}
			return json;
		}


	/**
	 * Returns an empty object when there is no parameter set or it has no parameters. Otherwise it
	 * adds a "parameters" list and "parameterInPromptSequence", an array of levels. Null entries
	 * inside a level are dropped, and the sequence is an empty array when there is none.
	 */
	private static JSONObject getParamSetJSON(DataViewQuery dvq) throws JSONException {
		JSONObject json = new JSONObject();
		QueryInParamSet paramSet = dvq.getParamSet();

		if (paramSet == null || paramSet.getParameter().length == 0)
			return json;

		JSONArray paramArray = new JSONArray();
		QueryInParam params[] = paramSet.getParameter();
		for (QueryInParam param:params)
			paramArray.put(getParamJSON(param));
		json.put("parameters", paramArray);

		JSONArray sequenceArray = new JSONArray();
		QueryInParam[][] paramSeq = paramSet.getParameterInPromptSequence();
		if (paramSeq != null) {
			for (QueryInParam[] element:paramSeq) {
				JSONArray paramSeqLevelX = new JSONArray();
				for (QueryInParam element2:element)
					if (element2 != null)
						paramSeqLevelX.put(getParamJSON(element2));
				sequenceArray.put(paramSeqLevelX); 
			}
		}
		json.put("parameterInPromptSequence", sequenceArray);
		return json;
	}

		/**
		 * Vector values go in as JSON arrays through JSONObject's collection handling. Other
		 * objects are stored with toString, and null is stored as the string "null".
		 */
		private static JSONObject getParamJSON(QueryInParam param) throws JSONException {
			JSONObject json = new JSONObject();
			json.put("paramIndexMap", param.getParamIndexMap());
			json.put("columnName", param.getColumnName());
			json.put("completeName", param.getCompleteName());
			json.put("dateFormat", param.getDateFormat());
			json.put("isMultiValue", (param instanceof IQueryMultiValueInParam));
			json.put("isMapToColumn", param.isMapToColumn());
			json.put("isMapToColumnOnly", param.isMapToColumnOnly());
			json.put("isMapToFunctionOnly", param.isMapToFunctionOnly());
			json.put("isMapToSqlSelect", param.isMapToSqlSelect());
			json.put("defaultSql", param.getDefaultSql() == null ? "" : param.getDefaultSql());

		    Object obj = param.getDefaultValue();
		    if (obj instanceof java.util.Vector) {
		        json.put("defaultValue", (Vector)obj);
		    } else {
		        if (obj != null)
		            json.put("defaultValue", obj.toString());
		        else
		            json.put("defaultValue", "null");
		    }

			if (param.getDefaultValueVariable() == null || param.getDefaultValueVariable().getText() == null)
				json.put("defaultValueVariable", "null");
			else
				json.put("defaultValueVariable", param.getDefaultValueVariable().getText());

			json.put("paramName", param.getParamName());
			json.put("promptName", param.getPromptName());
			json.put("selectionChoices", param.getSelectionChoices());
			json.put("sqlSelect", param.getSqlSelect());
			json.put("sqlType", param.getSqlType() + "");
			json.put("tableName", param.getTableName());

            obj = param.getValue();
            if (obj instanceof java.util.Vector) {
                json.put("value", (Vector)obj);
            } else {
                if (obj != null)
                    json.put("value", obj.toString());
                else
                    json.put("value", "null");
            }

			// This second put replaces the boolean isMultiValue stored earlier, so the output
			// carries the string form.
			if (param instanceof IQueryMultiValueInParam) {
				json.put("isMultiValue", "true");
			} else {
				json.put("isMultiValue", "false");
			}

            if (param instanceof IQueryMultiValueInParam) {
            	QueryMultiValueInParam multiParam = (QueryMultiValueInParam)param;
            	Vector values = multiParam.getValues();
            	if (values != null) {
            		json.put("values", values);
            	} else {
            		json.put("values", "null");
            	}
            }

            if (param.getValueVariable() != null)
                json.put("valueVariable", param.getValueVariable());
            else
                json.put("valueVariable", "null");

			return json;
		}
}
