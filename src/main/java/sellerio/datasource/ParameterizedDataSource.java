/*
 * Turns parameter input given in prompt order into named values for a data source, and converts
 * query parameters to and from JSON. Input arrives through setParameters(Object[]) as one string
 * array per parameter. It is typed onto the Param objects from getParametersInSequence, flattened
 * by setParameters(Parameters) into a name-keyed HashMap, and handed to the subclass's abstract
 * setParameters(HashMap); subclasses can apply that map with setParametersInternal. The select-all
 * and need-update flag arrays are instance state set by the overloads and read by the array form,
 * indexed like the values. Static helpers write QueryInParam sets to JSON and rebuild them, using
 * toObject to retype scalar text.
 */
package sellerio.datasource;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.formula.Formula;
import sellerio.common.param.OrderedParameterSet;
import sellerio.common.param.Param;
import sellerio.common.param.ParamUtil;
import sellerio.common.param.ParameterPage;
import sellerio.common.param.ParameterSet;
import sellerio.common.param.Parameters;
import sellerio.common.param.QueryParam;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.util.ICustomParameterDateFormat;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasource.parameters.DataSourceParameterPage;
import sellerio.datasource.util.CustomDateMultiValueParam;
import sellerio.datasource.util.CustomDateParam;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * This is a base class for parameterized data sources.
 */

public abstract class ParameterizedDataSource extends DataSource
{
  /**
   * Per-parameter flags in prompt order, telling whether all options of a multi-value parameter
   * were chosen; null means no select-all marker is written. The array is kept by reference across
   * calls.
   */
  private boolean[] selectAllInfo;
  /**
   * Per-parameter flags telling which select-all markers to write. When it is null while
   * selectAllInfo is set, the array form of setParameters fills it with true, and the filled array
   * then stays on the instance.
   */
  private boolean[] needUpdate;
  public static final String ALL_OPTION_ENABLED = "allOptionEnabled";
  public static final String ALL_OPTION_LABEL = "allOptionLabel";

  /**
   * getParametersInSequence returns null when an override returns false.
   */
  public boolean isParameterized()
  {
    return true;
  }

  /**
   * Sets the parameter values, keyed by parameter name.
   */
  public abstract void setParameters(HashMap params) throws Exception;

  public abstract void setDefaultParameters();

  /**
   * Both arrays are stored before delegating so that the array form can read them by index.
   */
  public void setParameters(Object[] values, boolean[] selectAllInfo,
                            boolean[] needUpdate) throws Exception
  {
    this.selectAllInfo = selectAllInfo;
    this.needUpdate = needUpdate;
    setParameters(values);
  }

  /**
   * Any needUpdate array stored earlier is kept; if none is stored, the array form creates one
   * that marks every index.
   */
  public void setParameters(Object[] values, boolean[] selectAllInfo) throws Exception
  {
    this.selectAllInfo = selectAllInfo;
    setParameters(values);
  }

  /**
   * Sets the parameter values in prompt sequence order. Each value is a String
   * array. For multiple selection parameters the select-all information, if
   * given, is stored as the parameter's single value.
   */
  public void setParameters(Object[] values) throws Exception
  {
    // A null values array changes nothing, but flags already stored by the overloads stay set.
    if (values == null)
    {
      return;
    }

    // Defaults every parameter to need an update, sized to selectAllInfo; selectAllInfo must then
    // be at least as long as the parameter list.
    if (needUpdate == null && selectAllInfo != null)
    {
      int len = selectAllInfo.length;
      needUpdate = new boolean[len];
      for (int cnt = 0; cnt < len; cnt++)
      {
        needUpdate[cnt] = true;
      }
    }
    Parameters allParams = this.getParametersInSequence();
    // The counts must match exactly: for example, three parameters and two value arrays throw
    // before any parameter is touched.
    if (allParams.size() != values.length)
    {
      throw new IllegalArgumentException("Wrong number of parameters");
    }
    for (int i = 0; i < allParams.size() && i < values.length; i++)
    {
      Param param = allParams.get(i);
      String dateFormat = param.getDateFormat();
      // Formula parameters always take the single-value branch, even if they are multi-valued.
      if (!param.isFormulaParam() && param.multiValue())
      {
        String[] temp = (String[]) values[i];
        // A parameter not mapped to a column that gets a single string treats it as a packed list
        // and splits it with QbUtil.parseMultiValues; column-mapped parameters keep their array as
        // given.
        if (!param.isMapToColumn() && temp.length <= 1)
        {
          values[i] = QbUtil.parseMultiValues( ( (String[]) values[i])[0]);
        }
        param.setValues(ReportUtil.getMultiValueObject(param.getSqlType(),
          (String[]) values[i], dateFormat));
        // The typed values are already set, so the marker only replaces the single value field;
        // where needUpdate[i] is false, that field is left as it was.
        if (selectAllInfo != null && needUpdate[i])
        {
          if (selectAllInfo[i] == true)
          {
            param.setValue("SELECT_-_ALL_-_MULTIPLE_-_VALUES");
          }
          else
          {
            param.setValue("NOT_-_SELECT_-_ALL_-_MULTIPLE_-_VALUES");
          }
        }
      }
      else
      {
        // Each value must be a String array; a three-element array is read as month, day and year.
        String[] temp = (String[])values[i];
        // three parts are month, day and year
        if (temp.length == 3)
        {
          // An empty or null year part is replaced by a fixed year so that the joined text still
          // has three fields.
          if(temp[2] == null || temp[2].equals(""))
            temp[2] = "2003";
          // For example {"7","4",""} becomes "7/4/2003" and is parsed with MM/dd/yyyy, ignoring
          // the parameter's own date format.
          String date = temp[0] + "/" + temp[1] + "/" + temp[2];
          param.setValue(ReportUtil.getValueObject(param.getSqlType(), date,
            "MM/dd/yyyy"));
        }
        else
        {
          boolean isAll = false;
          // When a query parameter's all option is enabled and the first string equals its label,
          // the label itself is stored without SQL type conversion, and the typed path below is
          // skipped.
          if(param instanceof QueryParam)
          {
            QueryInParam qip=((QueryParam)param).findParam();
            if(qip.isAllOptionEnabled() && qip.getAllOptionLabel() != null &&
               qip.getAllOptionLabel().equals(temp[0]))
            {
              isAll=true;
              param.setValue(qip.getAllOptionLabel());
            }
          }
          if(!isAll)
          {
            param.setValue(ReportUtil.getValueObject(param.getSqlType(), temp[0],
                   dateFormat));
          }
        }
      }
    }
    // Passes the same Param objects, now holding typed values, to the name-keyed form.
    this.setParameters(allParams);
  }

  /**
   * Multi-value parameters map to an Object[] from getValues, which setParametersInternal
   * recognises as several values; single ones map to getValue. If two parameters share a name, the
   * later one wins.
   */
  public void setParameters(Parameters parameters) throws Exception
  {
    HashMap paramHash = new HashMap();
    for (int i = 0; i < parameters.size(); i++)
    {
      Param param = parameters.get(i);

      if (param.multiValue())
      {
        Object[] values = param.getValues().toArray();
        paramHash.put(param.name(), values);
      }
      else
      {
        paramHash.put(param.name(), param.getValue());
      }
    }
    setParameters(paramHash);
  }

  public ParameterPage getParameterPage()
  {
    return this.getParameterPage(null);
  }

  /**
   * The servlet name is passed through unchanged; the no-argument form passes null.
   */
  public ParameterPage getParameterPage(String servletName)
  {
    return new DataSourceParameterPage(this.getParametersInSequence(),
                                       this.getQueryFileInfo(), servletName, null);
  }

  /**
   * Returns all parameters as a single level ordered parameter set, used for
   * parameter page generation.
   */
  public OrderedParameterSet getParametersInSequence()
  {
    if (!this.isParameterized())
    {
      return null;
    }
    // All in-params go into one ParameterSet in getInParam order, wrapped as a single prompt
    // level.
    ParameterSet paramSet = new ParameterSet();
    IQueryFileInfo qi = this.getQueryFileInfo();
    IQueryInParam[] inSet = this.getInParam();
    for (IQueryInParam element : inSet)
    {
      Parameter parameter = new Parameter(element);
      // Each Param is tagged with this data source's toString() text.
      Param param = new QueryParam(this.toString(), parameter);
      // Only the sellerio.datasource.util QueryInParam type carries a SQL select that is copied
      // here; other implementations leave it unset.
      if (element instanceof sellerio.datasource.util.QueryInParam)
      {
        param.setSqlSelect(((sellerio.datasource.util.QueryInParam)element).getSqlSelect());
      }
      param.setQueryFileInfo(qi);
      paramSet.add(param);
    }
    Vector v = new Vector(1);
    v.add(paramSet);
    return new OrderedParameterSet(v);
  }

  /**
   * Builds one level per non-null row and skips null rows and null entries, so {{a,null},null,{b}}
   * gives two levels, [a] and [b].
   */
  public OrderedParameterSet getParametersInSequence(QueryInParam[][] queryParams)
  {
    if (!this.isParameterized())
    {
      return null;
    }
    ParameterSet paramSet;
    Vector<ParameterSet> v = new Vector<ParameterSet>(queryParams.length);
    IQueryFileInfo qi = this.getQueryFileInfo();
    for (QueryInParam[] queryParam : queryParams)
    {
      if (queryParam != null)
      {
        paramSet = new ParameterSet();
        for (QueryInParam element : queryParam)
        {
          if (element != null)
          {
            Parameter parameter = new Parameter(element);
            Param param = new QueryParam(this.toString(), parameter);
            param.setSqlSelect(element.getSqlSelect());
            param.setQueryFileInfo(qi);
            paramSet.add(param);
          }
        }
       v.add(paramSet);
      }
    }
    return new OrderedParameterSet(v);
  }

  /**
   * Always 0 here.
   */
  public int getMaxParameterOrder()
  {
    return 0;
  }

  public abstract IQueryFileInfo getQueryFileInfo();

  /**
   * Entries are applied in HashMap iteration order. An unknown name throws, and entries applied
   * before it stay applied.
   */
  protected void setParametersInternal(IQueryInParam[] queryInParams, HashMap params)
      throws Exception
  {
    if (params == null)
    {
      return;
    }

    Iterator it = params.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry entry = (Map.Entry) it.next();
      String name = (String) entry.getKey();
      IQueryInParam param = findParameterByName(queryInParams, name);
      if (param == null)
      {
        throw new Exception("Parameter " + name + " not found in the data source");
      }
      // An Object[] value means several values; they are copied in order into a new Vector, and a
      // single-value parameter rejects them.
      if (entry.getValue() instanceof Object[])
      {
        if (! (param instanceof IQueryMultiValueInParam))
        {
          throw new Exception("Cannot set multiple values to single value parameter " + name);
        }
        Object[] values = (Object[]) entry.getValue();
        Vector v = new Vector(values.length);
        for (Object value : values)
        {
          v.add(value);
        }
        ((IQueryMultiValueInParam) param).setValues(v);
      }
      else
      {
        // A scalar given to a multi-value parameter becomes a one-element Vector.
        if (param instanceof IQueryMultiValueInParam)
        {
          Vector v = new Vector();
          v.add(entry.getValue());
          ( (IQueryMultiValueInParam) param).setValues(v);
        }
        else
        {
          param.setValue(entry.getValue());
        }
      }
    }
  }

  /**
   * Linear search with exact, case-sensitive names; the first match wins and null means not found.
   */
  private IQueryInParam findParameterByName(IQueryInParam[] queryInParams, String name)
  {
    for (IQueryInParam queryInParam : queryInParams)
    {
      if (queryInParam.getParamName().equals(name))
      {
        return queryInParam;
      }
    }
    return null;
  }

  /**
   * set default parameter values of QueryInParam array
   */
  protected void setDefaultParameters(IQueryInParam[] params)
  {
    // Defaults from the query file's own parameter set are preferred when its entries line up with
    // the given array.
    IQueryFileInfo iQueryFileInfo = this.getQueryFileInfo();
    QueryInParam[] parameters=null;
    if(iQueryFileInfo instanceof QueryFileInfo)
    {
      parameters=ParamUtil.getQueryParamSet((QueryFileInfo)iQueryFileInfo).getParameter();
    }
    for (int i = 0; i < params.length; i++)
    {
      IQueryInParam param = params[i];
      Object defaultValue;
      // A match needs the same index and the same name. For example, if params[2] and
      // parameters[2] are both named "region", the file's default is evaluated against the query
      // file info; otherwise the parameter's own default is used.
      if(parameters!=null && parameters.length>i && parameters[i].getParamName().equals(param.getParamName()))
      {
        defaultValue = parameters[i].getDefaultValue((QueryFileInfo)iQueryFileInfo);
      }
      else
      {
        defaultValue = param.getDefaultValue();
      }

      // A null or empty default is replaced by a per-type dummy, such as 0 for INTEGER or the
      // current date for DATE.
      if (defaultValue == null || defaultValue.equals(""))
      {
        defaultValue = getDummyValue(param.getSqlType());
      }

      // The concrete QueryMultiValueInParam always gets a new Vector holding the default values.
      // Other multi-value implementations take a Vector
      // default as it is.
      if (param instanceof QueryMultiValueInParam)
      {
        Vector v = new Vector();
        if (defaultValue instanceof Vector)
          v.addAll((Vector) defaultValue);
        else
          v.add(defaultValue);
        ((QueryMultiValueInParam)param).setValues(v);
      }
      else if(param instanceof IQueryMultiValueInParam)
      {
        if(defaultValue instanceof Vector)
          ((IQueryMultiValueInParam)param).setValues((Vector) defaultValue);
        else
        {
          // A non-Vector default is wrapped in a one-element Vector here, as in the branch above.
          Vector v = new Vector();
          v.add(defaultValue);
          ((IQueryMultiValueInParam)param).setValues(v);
        }
      }
      else
      {
        param.setValue(defaultValue);
      }
    }
  }

  /**
   * Writes every parameter once under "parameters", and writes the prompt levels as an array of
   * arrays of full parameter objects. A null or empty set gives an empty object with neither key,
   * and a null sequence gives an empty sequence array.
   */
  protected static JSONObject getParamSetJSON(QueryInParamSet paramSet) throws JSONException
  {
    JSONObject json = new JSONObject();
    if(paramSet==null || paramSet.getParameter().length==0)
    {
      return json;
    }
    JSONArray paramArray = new JSONArray();
    QueryInParam[] params=paramSet.getParameter();
    for(QueryInParam param:params)
    {
      paramArray.put(getParamJSON(param));
    }
    json.put("parameters", paramArray);

    JSONArray sequenceArray= new JSONArray();
    QueryInParam[][] paramSeq=paramSet.getParameterInPromptSequence();
    if (paramSeq != null)
    {
      for (QueryInParam[] element : paramSeq)
      {
        JSONArray paramSeqLevelX = new JSONArray();
        // A null level is written as an empty array.
        for (QueryInParam element2 : element == null ? new QueryInParam[0] : element)
        {
          if (element2 == null)
          {
            paramSeqLevelX.put(element2);
          }
          else
          {
            paramSeqLevelX.put(getParamJSON(element2));
          }
        }
        sequenceArray.put(paramSeqLevelX);
      }
    }
    json.put("parameterInPromptSequence", sequenceArray);
    return json;
  }

  /**
   * Returns null when the "parameters" key is missing or when any exception occurs, after printing
   * its stack trace. Sequence entries are matched by paramName to the objects in the parameter
   * array, so both structures share the same instances; unmatched names leave null. Locks on the
   * class.
   */
  protected static synchronized QueryInParamSet getParamSetFromJSON(JSONObject jObj)
  {
    try
    {
      QueryInParam[] params = null;
      if (!jObj.has("parameters"))
      {
        return null;
      }
      JSONArray pArray = jObj.getJSONArray("parameters");
      params = new QueryInParam[pArray.length()];
      for (int i = 0; i < pArray.length(); i++)
      {
        params[i] = getParamFromJSONObject(pArray.getJSONObject(i));
      }
      QueryInParam[][] paramSeq = null;
      if (jObj.has("parameterInPromptSequence"))
      {
        JSONArray psArray = jObj.getJSONArray("parameterInPromptSequence");
        paramSeq = new QueryInParam[psArray.length()][];
        for (int i = 0; i < psArray.length(); i++)
        {
          JSONArray paramNameArray = psArray.getJSONArray(i);
          paramSeq[i] = new QueryInParam[paramNameArray.length()];
          for (int j = 0; j < paramNameArray.length(); j++)
          {
            // A JSON null ends the reading of that level, so any later slots in it stay null.
            if(paramNameArray.isNull(j))
            {
              paramSeq[i][j]=null;
              break;
            }
            JSONObject jsonObj = paramNameArray.getJSONObject(j);
            String paramName = null;
            if(jsonObj != null)
            {
              paramName = jsonObj.getString("paramName");
            }

            // The text "null" also counts as no name.
            if(paramName!=null && !paramName.equalsIgnoreCase("null"))
            {
              for (QueryInParam param : params)
              {
                if(paramName.equals(param.getParamName()))
                {
                  paramSeq[i][j]=param;
                  break;
                }
              }
            }
          }
        }
      }
      return new QueryInParamSet(params,paramSeq);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The multi-value flag comes from the concrete QueryMultiValueInParam class. The SQL type is
   * written as text and read back with Integer.parseInt.
   */
  protected static JSONObject getParamJSON(QueryInParam param) throws JSONException
  {
    JSONObject json = new JSONObject();
    boolean isMultiValue = param instanceof QueryMultiValueInParam;

    json.put("isMultiValue", isMultiValue);
    json.put("isMapToColumn", param.isMapToColumn());
    json.put("isMapToColumnOnly", param.isMapToColumnOnly());
    json.put("isMapToFunctionOnly", param.isMapToFunctionOnly());
    json.put("isMapToSqlSelect", param.isMapToSqlSelect());
    json.put("paramName", param.getParamName());
    json.put("promptName", param.getPromptName());
    json.put("columnName", param.getColumnName());
    json.put("completeName", param.getCompleteName());
    json.put("dateFormat", param.getDateFormat());
    json.put("sqlStr", param.getSqlSelect());
    json.put("sqlType", param.getSqlType()
           + "");
    json.put("tableName", param.getTableName());

    json.put("defaultValue",
             getParamValueJSON(param.getDefaultValue(), isMultiValue));
    json.put("defaultSql",param.getDefaultSql()==null?"":param.getDefaultSql());
    json.put(ALL_OPTION_ENABLED,param.isAllOptionEnabled());
    json.put(ALL_OPTION_LABEL,param.getAllOptionLabel());
    // An absent formula is written as the text "null", which the reader treats as no formula.
    String defValVarStr = "null";
    Formula defValVar = param.getDefaultValueVariable();
    if (defValVar != null)
    {
      defValVarStr = defValVar.toString();
    }
    if(defValVarStr == null) json.put("defaultValueVariable", "null");
    else json.put("defaultValueVariable", defValVarStr);

    // The reader needs this array; without it, the read fails and the reader returns null.
    json.put("paramIndexMap", new JSONArray(param.getParamIndexMap()));

    Vector selChoices = param.getSelectionChoices();
    // Choices are written only when non-empty; on reading, a missing key sets the choices to null.
    if (selChoices != null && selChoices.size() > 0)
    {
      json.put("selectionChoices", new JSONArray(selChoices));
    }

    json.put("value", getParamValueJSON(param.getValue(), isMultiValue));
    String valVarStr = "null";
    Formula valVar = param.getValueVariable();
    if (valVar != null)
    {
      valVarStr = valVar.toString();
    }
    json.put("valueVariable", valVarStr);

    return json;
  }

  /**
   * null becomes the text "null", which getParamFromJSONObject reads as no value. For a
   * multi-value parameter, a non-Vector value becomes a one-element array.
   */
  private static Object getParamValueJSON(Object paramValue, boolean isMultiValue)
  {
    if (paramValue == null)
    {
      return "null";
    }
    if (paramValue instanceof Vector)
    {
      Vector v = (Vector) paramValue;
      return new JSONArray(v);
    }
    if (isMultiValue)
    {
      // For example, the value 5 on a multi-value parameter becomes ["5"].
      return new JSONArray().put(paramValue.toString());
    }
    return paramValue.toString();
  }


  /**
   * "HH" is the 24-hour clock field of SimpleDateFormat, so these default time patterns accept
   * hours 00 to 23.
   */
  private static final String JDBC_DATE_FORMAT = "yyyy-MM-dd";
  private static final String JDBC_TIME_FORMAT = "HH:mm:ss";
  private static final String JDBC_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSSSSS";

  /**
   * Converts text to the Java type for a java.sql.Types code. The text "null" gives null only for
   * date and time types. Integer types use Integer.valueOf, except BIGINT, which uses
   * Long.valueOf. Unknown types return the trimmed string.
   */
  public static Object toObject(int sqlType, String customDateFormat, String value)
            throws NumberFormatException,ParseException {

    if(value==null) return null;

    value = value.trim();
    String pattern = JDBC_DATE_FORMAT;

    // A new formatter is made on each call, and only its pattern changes per type.
    SimpleDateFormat df = new SimpleDateFormat(pattern);
    switch (sqlType)
    {
      case Types.DATE:
      {
        if(value.equals("null")) return null;
        pattern = customDateFormat!=null?customDateFormat:JDBC_DATE_FORMAT;
        df.applyPattern(pattern);
        Date date = df.parse(value);
        return new java.sql.Date(date.getTime());
      }
      case Types.TIME:
      {
        if(value.equals("null")) return null;
        pattern = customDateFormat!=null?customDateFormat:JDBC_TIME_FORMAT;
        df.applyPattern(pattern);
        Date date = df.parse(value);
        return new Time(date.getTime());
      }
      case Types.TIMESTAMP:
      {
        if(value.equals("null")) return null;
        // Without a custom format, Timestamp.valueOf requires JDBC escape text such as yyyy-mm-dd
        // hh:mm:ss with optional fractional seconds, so the default pattern below is reached only
        // when a custom format is given.
        if(customDateFormat==null) return Timestamp.valueOf(value);
        pattern = customDateFormat!=null?customDateFormat:JDBC_TIMESTAMP_FORMAT;
        df.applyPattern(pattern);
        Date date = df.parse(value);
        return new java.sql.Timestamp(date.getTime());
      }
      case Types.BIT:
        // Only "1" or "true" in any case give TRUE; for example, "yes" gives FALSE.
        return value.trim().equals("1")||value.trim().equalsIgnoreCase("true")?  Boolean.TRUE:Boolean.FALSE;
      case Types.BOOLEAN:
        // Unlike BIT, "1" gives FALSE here, because Boolean.valueOf accepts only "true", ignoring
        // case.
        return Boolean.valueOf(value);
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        // Non-integer text such as "3.0" throws NumberFormatException.
        return Integer.valueOf(value);
      case Types.BIGINT:
        return Long.valueOf(value);
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
      case Types.NUMERIC:
        // Every decimal type, DECIMAL and NUMERIC included, becomes a Double.
        return Double.valueOf(value);
      default:
        return value;
    }
  }
  /**
   * Multi-value parameters get their default and value back as Vectors of strings without typing.
   * Single-value text is typed by toObject with no custom format. Any exception prints its trace
   * and returns null.
   */
  protected static synchronized QueryInParam getParamFromJSONObject(JSONObject jObj)
  {
    try
    {
      boolean isMultiValue = jObj.optBoolean("isMultiValue");
      boolean mapToColumn = jObj.optBoolean("isMapToColumn");
      boolean mapToFunction = jObj.optBoolean("isMapToFunctionOnly");

      JSONArray ja = jObj.optJSONArray("paramIndexMap");
      int[] paramIndexMap = new int[ja.length()];
      for (int i = 0; i < ja.length(); i++)
      {
        paramIndexMap[i] = ja.getInt(i);
      }
      String paramName = jObj.optString("paramName");
      String promptName = jObj.optString("promptName");
      String tableName = jObj.optString("tableName");
      String columnName = jObj.optString("columnName");
      String sqlTypeStr = jObj.optString("sqlType");
      // A missing sqlType reads as an empty string, so parseInt throws and the method returns
      // null.
      int sqlType = Integer.parseInt(sqlTypeStr);
      String defaultSql = jObj.optString("defaultSql");
      Object defaultValue = null;
      Object valueObj = null;

      QueryInParam param = null;
      if (isMultiValue)
      {
        Vector dvVect = new Vector();
        JSONArray dv = jObj.optJSONArray("defaultValue");
        if (dv != null)
        {
          for (int i = 0; i < dv.length(); i++)
          {
            dvVect.add(dv.getString(i));
          }
        }
        defaultValue = dvVect;
        Vector valueVect = new Vector();
        JSONArray valArray = jObj.optJSONArray("value");
        for (int i = 0; valArray != null && i < valArray.length(); i++)
        {
          valueVect.add(valArray.getString(i));
        }
        // the single value is the first of the multiple values, if any
        valueObj = valueVect.isEmpty() ? null : valueVect.elementAt(0);
        param = new QueryMultiValueInParam(paramIndexMap, paramName, promptName,
            mapToColumn, mapToFunction, tableName,
            columnName, sqlType, defaultValue, defaultSql,
            false, null, valueObj, valueVect);
      }
      else
      {
        String dvStr = jObj.optString("defaultValue");
        // The text "null" maps back to no value, matching what getParamValueJSON writes.
        if (dvStr.equals("null"))
        {
          defaultValue = null;
        }
        else
        {
          defaultValue = dvStr;
        }
        String valStr = jObj.optString("value");
        if (valStr.equals("null"))
        {
          valueObj = null;
        }
        else
        {
          valueObj = valStr;
        }
        // For example, with INTEGER the text "42" becomes Integer 42, and a DATE value must be in
        // yyyy-MM-dd form.
        if(defaultValue!=null) defaultValue = toObject(sqlType, null, defaultValue.toString());
        if(valueObj!=null) valueObj = toObject(sqlType, null, valueObj.toString());
        param = new QueryInParam(paramIndexMap, paramName, promptName, mapToColumn,
                                 mapToFunction, tableName, columnName, sqlType,
                                 defaultValue, defaultSql, false, null, valueObj);
      }
      JSONArray scArray = jObj.optJSONArray("selectionChoices");
      Vector selectionChoices = null;
      if (scArray != null)
      {
        selectionChoices = new Vector();
        for (int i = 0; i < scArray.length(); i++)
        {
          selectionChoices.add(scArray.getString(i));
        }
      }
      param.setSelectionChoices(selectionChoices);
      // The "sqlStr" key is preferred; "sqlSelect" is read only when "sqlStr" is absent.
      String sqlStr = jObj.optString("sqlStr", null);
      if(sqlStr==null)  sqlStr= jObj.optString("sqlSelect", null);
      param.setSqlSelect(sqlStr);
      // Missing keys leave the all option disabled with a null label.
      param.setAllOptionEnabled(jObj.optBoolean(ALL_OPTION_ENABLED, false));
      param.setAllOptionLabel(jObj.optString(ALL_OPTION_LABEL, null));
      String dvVariableStr = jObj.optString("defaultValueVariable", "null");
      if (!dvVariableStr.equals("null"))
      {
        // The default-value formula is built with the text passed twice; the value formula below
        // uses the one-argument constructor.
        Formula dvVariable = new Formula(dvVariableStr, dvVariableStr);
        param.setDefaultValueVariable(dvVariable);
      }
      String valVariableStr = jObj.optString("valueVariable", "null");
      if (!valVariableStr.equals("null"))
      {
        Formula valVariable = new Formula(valVariableStr);
        param.setValueVariable(valVariable);
      }
      return param;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Time types take the current clock. Every integer type, BIGINT included, returns an Integer 0,
   * and unknown types return an empty string.
   */
  private Object getDummyValue(int sqlType)
  {
    switch (sqlType)
    {
      case Types.TIMESTAMP:
        return new java.sql.Timestamp(System.currentTimeMillis());
      case Types.TIME:
        return new java.sql.Time(System.currentTimeMillis());
      case Types.DATE:
        return new java.sql.Date(System.currentTimeMillis());
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.BIGINT:
        return 0;
      case Types.DECIMAL:
      case Types.NUMERIC:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
        return 0.0d;
      case Types.BIT:
      case Types.BOOLEAN:
        return Boolean.FALSE;
      default:
        return "";
    }
  }
  /**
   * Returns the distinct data values of a column of specified table
   */
  public abstract Vector<Object> getDistinctValues(String tableName, String columnName);

  public abstract IQueryInParam[] getInParam();

  /**
   * A null outer array gives null, and null rows stay null through toReportDesignerParam.
   */
  public static sellerio.reportdesigner.util.IQueryInParam[][] toReportDesignerParam2(
          IQueryInParam[][] params)
  {
    if (params == null)
    {
      return (sellerio.reportdesigner.util.IQueryInParam[][]) null;
    }
    sellerio.reportdesigner.util.IQueryInParam[][] result = new
        sellerio.reportdesigner.util.IQueryInParam[params.length][];
    for (int i = 0; i < params.length; i++)
    {
       result[i] = toReportDesignerParam(params[i]);
    }
    return result;
  }

  /**
   * The result has the same length, and null entries stay null. Multi-value is tested first, so a
   * multi-value parameter with a custom date format becomes CustomDateMultiValueParam. Each
   * custom-date copy is given the source's date format.
   */
  public static sellerio.reportdesigner.util.IQueryInParam[] toReportDesignerParam(
    IQueryInParam[] params)
  {
    if (params == null)
    {
      return null;
    }
    sellerio.reportdesigner.util.IQueryInParam[] result = new
        sellerio.reportdesigner.util.IQueryInParam[params.length];
    for (int i = 0; i < result.length; i++)
    {
      if (params[i] == null)
      {
        continue;
      }
      if (params[i] instanceof IQueryMultiValueInParam)
      {
        result[i] = sellerio.datasource.util.QueryMultiValueInParam.
                    valueOf( (IQueryMultiValueInParam) params[i]);
        if (params[i] instanceof ICustomParameterDateFormat)
        {
          result[i] = sellerio.datasource.util.CustomDateMultiValueParam.valueOf(
                      (sellerio.datasource.util.QueryMultiValueInParam) result[i]);
          ( (CustomDateMultiValueParam)result[i]).setDateFormat(
                                                                ( (ICustomParameterDateFormat) params[i]).
                                                                getDateFormat());
        }
      }
      else
      {
        result[i] = sellerio.datasource.util.QueryInParam.valueOf(params[i]);
        if (params[i] instanceof ICustomParameterDateFormat)
        {
          result[i] = sellerio.datasource.util.CustomDateParam.valueOf(
                      (sellerio.datasource.util.QueryInParam) result[i]);
          ( (CustomDateParam)result[i]).setDateFormat( ( (ICustomParameterDateFormat) params[i]).
            getDateFormat());
        }
      }
    }
    return result;
  }
}
