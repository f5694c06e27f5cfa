/*
 * Wraps one database query, reached either through a JDBC driver or a JNDI name, as a report data
 * source that can be parameterized, serialized and queried for data sheets. Everything turns on
 * the dbInfo field. Its runtime class is chosen once by a constructor, and isParameterized tests
 * it by type, so every parameter-related method branches on that one check. Three routes lead into
 * dbInfo and back out again: the XML pair readXMLInternal/writeXmlInternal, the JSON pair
 * readFromJSONObject/toJSONObj, and the direct constructors. The paramSet field holds the
 * parameter set in its common-library form, so JSON output can include it without rebuilding it.
 */
package sellerio.datasource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IJNDIDatabaseInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.ReadSecParamFile;
import sellerio.common.util.SecParamInfoList;
import sellerio.common.util.SecuredParameterException;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.reportdesigner.ReportAPI.DBInfo;
import sellerio.reportdesigner.ReportAPI.DataSheet;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.util.IQueryInParam;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.reportorganizer.data.OrganizerDataImpl;

/**
 * Datasource implementation for database
 * Supports parameterization
 */

public class DatabaseDataSource extends ParameterizedDataSource {

  /**
   * Either a plain DBInfo or a sellerio.datasource.util.QueryFileInfo. isParameterized returns
   * true only when this object implements IQueryFileInfo.
   */
  private DBInfo dbInfo;
  /**
   * Cache filled by getSecuredParamInfoList on the first successful load; it stays null while no
   * secured-parameter file is configured.
   */
  private SecParamInfoList paramInfoList = null;

  //keep track of parameters for JSON serialization purposes
  private QueryInParamSet paramSet;

  /**
   * readXMLInternal decides the type of dbInfo. paramSet can only be derived after that, because
   * getQueryFileInfo reads the parameters back out of dbInfo.
   */
  public DatabaseDataSource(Element source) throws Exception {
    dbInfo = readXMLInternal(source);
    if (isParameterized()) {
      QueryFileInfo qfi = (QueryFileInfo)getQueryFileInfo();
      paramSet = qfi.getInSet();
    }
  }

  /**
   * A null inSet gives an unparameterized DBInfo. Otherwise the query-file variant is created
   * first, because setParametersInternal casts dbInfo to that type.
   */
  public DatabaseDataSource(String urlString, String driverName, String userID,
                            String password, String query, QueryInParamSet inSet) {

    if (inSet == null) {
      dbInfo = new DBInfo(urlString, driverName, userID, password, query);
    }
    else {
      dbInfo = new sellerio.datasource.util.QueryFileInfo(urlString,
              driverName, userID, password, query);
      setParametersInternal(inSet);
    }
    paramSet = inSet;
  }

  /**
   * JNDI counterpart of the driver constructor, with the same rule: dbInfo must be the query-file
   * type before setParametersInternal runs.
   */
  public DatabaseDataSource(String jndiName, Hashtable<String, String> envProp,
                            String query, QueryInParamSet inSet) {

    if (inSet == null) {
      dbInfo = new DBInfo(jndiName, query, envProp);
    }
    else {
      dbInfo = new sellerio.datasource.util.QueryFileInfo(jndiName, query,
              envProp);
      setParametersInternal(inSet);
    }
    paramSet = inSet;
  }

  /**
   * Passes isAdmin as true, so this overload never applies secured-parameter conditions.
   */
  @Override
  public DataSheet getDataSheet(int startIndex, int count) throws Exception, SecuredParameterException {

    return getDataSheet(startIndex, count, true);

  }

  /**
   * Returns an empty sheet as soon as any parameter has no usable value. Otherwise it returns a
   * sheet over dbInfo, or over a copy of dbInfo that carries secured-parameter conditions for
   * non-admin callers.
   */
  @Override
  public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws
          Exception {

    if (isParameterized()) {
      IQueryInParam[] param = ReportUtil.getInParam(dbInfo);
      for (IQueryInParam p : param) {
        Object value = p.getValue();
        // For a multi-value parameter only the first element is checked. An empty Vector counts as
        // null, so a parameter holding an empty list also produces the empty sheet.
        if (value instanceof Vector) {
          Vector v = (Vector) value;
          if (v.size() > 0) {
            value = v.get(0);
          } else {
            value = null;
          }
        }


        // Example: with parameters a="x" and b="", the loop reaches b and returns the one-column
        // "qbCount" sheet, and no query is built.
        if (value == null || value.toString().length() == 0) {
          ColData[] emptyData = new ColData[1];//empty datasheet
          emptyData[0] = new ColData("qbCount", 2, 1);
          return new DataSheet(null, emptyData);
        }
      }
    }

    // for secured parameters
    if (useSecuredParameters && !isAdmin) {
      SecParamInfoList secList = getSecuredParamInfoList();
      if (secList != null) {
        // The conditions are appended to a fresh copy, so the shared dbInfo is never passed to
        // appendConditions.
        DBInfo tmpInfo = cloneDBInfo(dbInfo);
        try {
          secList.appendConditions(tmpInfo,
                  getSecurityLevel());
        } catch (SecuredParameterException e) {
          // When the conditions cannot be applied, the sheet is still built but with a count of 0
          // rows.
          return new DataSheet(null, tmpInfo, false, null, startIndex, 0);
        }

        return new DataSheet(null, tmpInfo, false, null, startIndex, count);
      }
    }

    return new DataSheet(null, dbInfo, false, null, startIndex, count);
  }

  @Override
  public void setDefaultParameters() {

    if (!isParameterized()) {
      return;
    }

    // Unlike getInParam, this passes the report-designer parameter array straight to the inherited
    // default-value logic.
    IQueryInParam[] params = ReportUtil.getInParam(dbInfo);
    setDefaultParameters(params);
  }

  @Override
  public void setParameters(HashMap paramValues) throws Exception {

    // Values are applied to the parameters held in dbInfo itself. For an unparameterized dbInfo,
    // what happens depends on ReportUtil.getInParam.
    setParametersInternal(ReportUtil.getInParam(dbInfo), paramValues);
  }

  @Override
  public boolean isParameterized() {
    return (dbInfo instanceof IQueryFileInfo);
  }

  @Override
  public sellerio.common.util.IQueryInParam[] getInParam() {

    if (!isParameterized()) {
      return null;
    }

    return ReportUtil.getInParam(dbInfo);
  }

  @Override
  public void writeXML(Element el) throws Exception {

    el.setAttribute("Type", "database");
    writeXmlInternal(el);
  }

  /**
   * Converts the report-designer parameters in dbInfo into common-library QueryInParam objects. It
   * returns null when the source is unparameterized or has no parameters.
   */
  @Override
  public IQueryFileInfo getQueryFileInfo() {

    if (!isParameterized()) {
      return null;
    }

    IQueryInParam[] params = ReportUtil.getInParam(dbInfo);
    if (params == null) {
      return null;
    }
    QueryInParam[] inParam = new QueryInParam[params.length];
    for (int i = 0; i < params.length; i++) {
      // Multi-value parameters keep their subtype so that their list semantics survive the
      // conversion.
      if (params[i] instanceof IQueryMultiValueInParam) {
        inParam[i] = new QueryMultiValueInParam((IQueryMultiValueInParam) params[i],
                dbInfo.getQuery());
      }
      else {
        inParam[i] = new QueryInParam(params[i], dbInfo.getQuery());
      }
    }

    QueryInParamSet inSet = new QueryInParamSet(inParam);
    // The prompt-sequence matrix still points at the old report-designer objects. It is rebuilt by
    // looking up each name in the new set, so the matrix and inSet share the same instances.
    IQueryInParam[][] paramInSequence = ReportUtil.getParamInSequence(
            dbInfo);
    if (paramInSequence != null && paramInSequence.length > 0
            && paramInSequence[0] != null) {
      // The row width comes from row 0. Example: [[a,b],[c,null]] becomes a 2x2 matrix of the new
      // a, b and c, and the null slot stays null.
      QueryInParam[][] newParamInSequence = new QueryInParam[paramInSequence.length][paramInSequence[0].
              length];
      for (int i = 0; i < paramInSequence.length; i++) {
        for (int j = 0; j < paramInSequence[i].length; j++) {
          if (paramInSequence[i][j] != null) {
            newParamInSequence[i][j] = inSet.getParameter(paramInSequence[i][j].
                    getParamName());
          }
        }
      }
      inSet = new QueryInParamSet(inParam, newParamInSequence);
    }

    // No file name and index 0: the result describes the in-memory query, not a file that was
    // read.
    return new QueryFileInfo(null, 0,
            new DBInfoBasic(dbInfo), inSet);

  }

  @Override
  public DataSourceInfo getDataSourceInfo() {
    DataSourceInfo dsInfo = new DataSourceInfo();
    dsInfo.setTypeName("Query");
    dsInfo.setSql(dbInfo.getQuery());
    if (isParameterized()){
      QueryFileInfo qfi = (QueryFileInfo)getQueryFileInfo();
      dsInfo.setQueryParamSet(qfi.getInSet());
    }
    // A non-empty JNDI name selects the JNDI node. Otherwise the driver URL and credentials are
    // reported.
    IJNDIDatabaseInfo jndi = dbInfo;
    String jndiName = jndi.getJNDIName();
    if (jndiName != null && !jndiName.equals("")){
      dsInfo.setJndiNodeInfo(new JNDINodeInfo(jndi.getJNDIName(), jndi.getEnvProperties()));
    }
    else {
      dsInfo.setDatabaseNodeInfo(new DatabaseNodeInfo(dbInfo.getURLString(), dbInfo.getDriverName(), dbInfo.getUserID(), dbInfo.getPassword()));
    }

    return dsInfo;
  }

  /**
   * Output order matters because readXMLInternal reads it back in that order: the DATABASE element
   * first, then one PARAMETER per parameter, then one PARAM_ORDER block per prompt-sequence row.
   */
  private void writeXmlInternal(Element el) throws Exception {

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // Everything goes into an in-memory UTF-8 buffer, and the buffer is then parsed into child
    // nodes of el.
    OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");

    DBInfoBasic info = new DBInfoBasic(dbInfo);
    info.writeXML(out);

    if (dbInfo instanceof IQueryFileInfo) {
      IQueryInParam[] params = ReportUtil.getInParam(dbInfo);
      if (params != null) {
        for (IQueryInParam param : params) {
          QueryInParam currP = null;
          if (param instanceof IQueryMultiValueInParam) {
            currP = new QueryMultiValueInParam((IQueryMultiValueInParam) param,
                    dbInfo.getQuery());
          }
          else {
            currP = new QueryInParam(param, dbInfo.getQuery());
          }
          // Each parameter must be a sellerio.datasource.util.QueryInParam, or this cast throws.
          // The SQL select is copied across because the converting constructors are not relied on
          // to carry it.
          currP.setSqlSelect(((sellerio.datasource.util.QueryInParam) param).
                  getSqlSelect());
          currP.writeXML(out);
        }
      }
      sellerio.common.util.IQueryInParam[][] parameterInPromptSequence =
              ReportUtil.getParamInSequence(
                      dbInfo);

      if (parameterInPromptSequence != null) {
        for (sellerio.common.util.IQueryInParam[] element :
                parameterInPromptSequence) {
          out.write("<PARAM_ORDER>\n");
          for (sellerio.common.util.IQueryInParam element2 : element) {
            // Null slots in a row are skipped, so a padded row is written with only its real
            // names.
            if (element2 != null) {
              out.write("<PARAM_NAME>" + element2.getParamName() +
                      "</PARAM_NAME>\n");
            }
          }
          out.write("</PARAM_ORDER>\n");
        }
      }
    }
    // Without the flush, text still buffered in the writer would be missing from os when the
    // children are appended.
    out.flush();
    appendChildrenFromOuputStream(el, os);
  }

  /**
   * Three results are possible. Inline PARAMETER elements build the parameter set directly. A
   * QUERYFILE element loads the set from a file. If neither is present, a plain DBInfo is
   * returned.
   */
  private DBInfo readXMLInternal(Element source) throws Exception {

    NodeList list = source.getElementsByTagName("DATABASE");
    if (list.getLength() == 0) {
      throw new Exception("Missing DATABASE tag in the " + source.getTagName() +
              " tag");
    }
    // The DATABASE element found first anywhere under source supplies the connection and query.
    DBInfoBasic dbInfoBasic =
            DBInfoBasic.readXML(list.
            item(0), 281);

    if (dbInfoBasic == null) {
      throw new Exception("Missing or invalid DATABASE element.");
    }

    String queryFilename = null;

    NodeList nodeList = source.getChildNodes();

    Vector params = new Vector();
    Vector vect2 = new Vector();

    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);

      // The scan stops at the first QUERYFILE. Any PARAMETER or PARAM_ORDER elements after it are
      // never read.
      if (node.getNodeName().equalsIgnoreCase("QUERYFILE")) {
        queryFilename = XMLUtil.readCDATA(node);
        break;
      }
      else if (node.getNodeName().equalsIgnoreCase("PARAMETER")) {

        // Parameters that fail to parse, meaning readXML returned null, are dropped quietly.
        QueryInParam p = QueryInParam.readXML(node, 0);
        if (p != null) {
          params.addElement(p);
        }
      }
      else if (node.getNodeName().equalsIgnoreCase("PARAM_ORDER")) {
        Vector paramName = new Vector();

        NodeList nodeList2 = node.getChildNodes();

        for (int j = 0; nodeList2 != null && j < nodeList2.getLength(); j++) {
          Node child2 = nodeList2.item(j);
          if (child2.getNodeName().equalsIgnoreCase("PARAM_NAME")) {
            paramName.addElement(XMLUtil.readText(child2));
          }
        }
        vect2.addElement(paramName);
      }
    }
    // Inline parameters take precedence: if any were read, queryFilename is ignored even when it
    // is set.
    if ((queryFilename != null && !queryFilename.equals("")) || params.size() != 0) {
      QueryFileInfo tmpInfo;
      if (params.size() > 0) {
        QueryInParam[] pArray = new QueryInParam[params.size()];
        for (int i = 0; i < pArray.length; i++) {
          pArray[i] = (QueryInParam) params.elementAt(i);
        }
        QueryInParamSet inSet = new QueryInParamSet(pArray);
        if (vect2.size() > 0) {
          // One row per PARAM_ORDER block; every row is as wide as the longest block.
          int width = 0;
          for (Object o : vect2) {
            width = Math.max(width, ((Vector) o).size());
          }
          // Example: PARAM_ORDER blocks [a,b] and [c] give width 2 and the matrix
          // [[a,b],[c,null]].
          QueryInParam[][] paramInSequence = new QueryInParam[vect2.size()][width];
          for (int i = 0; i < vect2.size(); i++) {
            Vector paramName = (Vector) vect2.elementAt(i);

            for (int j = 0; j < paramName.size(); j++) {
              // Each name is resolved through the set, so the matrix refers to the same parameter
              // objects that inSet holds.
              paramInSequence[i][j] = inSet.getParameter((String)
                      paramName.elementAt(j));
            }
          }
          inSet.setParameterInPromptSequence(paramInSequence);
        }

        tmpInfo = new QueryFileInfo("", 0, dbInfoBasic, inSet);
      }
      else { //read QueryFileInfo
        tmpInfo = QueryFileInfo.readFile(queryFilename);
      }

      sellerio.datasource.util.QueryFileInfo queryInfo;
      // Only the connection style and query are copied into the report-designer type. The
      // parameters are converted separately below.
      if (tmpInfo.isUseJNDIDataSource()) { //using jndi

        queryInfo = new sellerio.datasource.util.QueryFileInfo(
                tmpInfo.getJNDIName(), tmpInfo.getQuery(), tmpInfo.getEnvProperties());

      }
      else { //using driver
        queryInfo = new sellerio.datasource.util.QueryFileInfo(
                tmpInfo.getURLString(), tmpInfo.
                getDriverName(),
                tmpInfo.getUserID(), tmpInfo.getPassword(), tmpInfo.getQuery());
      }

      queryInfo.setInParam(toReportDesignerParam(tmpInfo.getInParam()));
      queryInfo.setParameterInPromptSequence(toReportDesignerParam2(tmpInfo.
              getParameterInPromptSequence()));
      return queryInfo;
    }

    //return unparameterized DBInfo
    return new DBInfo(dbInfoBasic);
  }

  /**
   * Precondition: dbInfo must already be a sellerio.datasource.util.QueryFileInfo, or the casts
   * throw. Both the parameter list and the prompt sequence are replaced.
   */
  private void setParametersInternal(QueryInParamSet paramSet) {

    ((sellerio.datasource.util.QueryFileInfo) dbInfo).setInParam(
            toReportDesignerParam(paramSet.getParameter()));
    ((sellerio.datasource.util.QueryFileInfo) dbInfo).setParameterInPromptSequence(
            toReportDesignerParam2(paramSet.getParameterInPromptSequence()));
  }

  /**
   * A loaded list is cached. A null result because no file is configured is not cached, so the
   * lookup is retried on every call. A file that fails to load causes an exception.
   */
  private SecParamInfoList getSecuredParamInfoList() {

    if (paramInfoList != null) {
      return paramInfoList;
    }

    // When a file path is configured it is read on each call until a load succeeds and is cached.
    String xmlFile = OrganizerDataImpl.getQuickDesignerSecuredParameters();
    if (xmlFile == null) {
      return null;
    }

    try {
      ReadSecParamFile readFile = new ReadSecParamFile(new File(xmlFile));
      paramInfoList = readFile.createParamInfoList();

    } catch (Exception ex) {
      throw new IllegalStateException("Cannot load secured parameters from " + xmlFile, ex);
    }

    return paramInfoList;

  }

  /**
   * Builds a new object of the same kind as info, choosing JNDI when the name is non-empty. For
   * the query-file type it passes along the array returned by getInParam.
   */
  private DBInfo cloneDBInfo(DBInfo info) {

    if (info instanceof sellerio.datasource.util.QueryFileInfo) {

      if (info.getJNDIName() != null && info.getJNDIName().length() > 0) {
        sellerio.datasource.util.QueryFileInfo tmpInfo = new sellerio.datasource.util.QueryFileInfo(info.
                getJNDIName(),
                info.getQuery(),
                info.getEnvProperties());
        tmpInfo.setInParam(((sellerio.datasource.util.QueryFileInfo) info).
                getInParam());
        return tmpInfo;
      }

      sellerio.datasource.util.QueryFileInfo tmpInfo = new sellerio.datasource.util.QueryFileInfo(info.
              getURLString(), info.getDriverName(),
              info.getUserID(), info.getPassword(), info.getQuery());
      tmpInfo.setInParam(((sellerio.datasource.util.QueryFileInfo) info).
              getInParam());
      return tmpInfo;

    }

    else {
      if (info.getJNDIName() != null && info.getJNDIName().length() > 0) {
        return new DBInfo(info.getJNDIName(), info.getQuery(),
                info.getEnvProperties());
      }
      return new DBInfo(info.getURLString(), info.getDriverName(),
              info.getUserID(), info.getPassword(), info.getQuery());
    }

  }

  /**
   * The "jndi" or "db" marker written here is what readFromJSONObject uses to pick a constructor.
   * On a JSONException the error is printed and jObj is returned partly filled.
   */
  @Override
  protected JSONObject toJSONObj(JSONObject jObj) {
    try {
      String dbType = (dbInfo.isUseJNDIDataSource())?"jndi":"db";
      jObj.put("dbType",dbType);
      jObj.put("dbInfo", DatabaseDataSource.getDbInfoJSON(dbInfo, paramSet));
      jObj.put("fieldNames",new JSONArray(getFieldNames()));
      jObj.put("dataTypes", new JSONArray(getDataTypes()));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jObj;
  }

  @Override
  public String getType() {
    return "database";
  }

  /**
   * Reads the connection through readDBInfoFromJSON and, when hasParam is true, reads the
   * parameter set. It then rebuilds through the public constructors, so a non-null set produces a
   * parameterized source. Any dbType other than "db" is treated as JNDI.
   */
  public static DatabaseDataSource readFromJSONObject(JSONObject jObj)
          throws JSONException{
    String dbType = jObj.getString("dbType");
    JSONObject dbInfoJObj = jObj.getJSONObject("dbInfo");
    DBInfo dbInfo = readDBInfoFromJSON(dbInfoJObj);  
    boolean hasParam = dbInfoJObj.getBoolean("hasParam");
    QueryInParamSet jParamSet = null;
    if (hasParam){
      JSONObject paramSetJObj = dbInfoJObj.getJSONObject("paramSet");
      jParamSet = DatabaseDataSource.getParamSetFromJSON(paramSetJObj);
    }
    if (dbType.equals("db")){
      return new DatabaseDataSource(dbInfo.getURLString(), dbInfo.getDriverName(),
              dbInfo.getUserID(), dbInfo.getPassword(),
              dbInfo.getQuery(), jParamSet);
    }else{
      return new DatabaseDataSource(dbInfo.getJNDIName(),
              dbInfo.getEnvProperties(), dbInfo.getQuery(), jParamSet);
    }

  }

  /**
   * Driver sources get encoded credentials and JNDI sources get naming details. Both kinds get the
   * environment properties, the encoded query, the parameter set and any additional database URLs.
   */
  static JSONObject getDbInfoJSON(DBInfo dbInfo, QueryInParamSet paramSet) {
    JSONObject json = new JSONObject();
    try {
      json.put("isJNDI", dbInfo.isUseJNDIDataSource());
      if (!dbInfo.isUseJNDIDataSource()){
        json.put("driverName", dbInfo.getDriverName());
        json.put("urlString",dbInfo.getURLString());
        json.put("userName", Coder.encode(dbInfo.getUserID()));
        json.put("password", Coder.encode(dbInfo.getPassword()));
      }
      else{
        json.put("jndiName",dbInfo.getJNDIName());
        json.put("providerURL", dbInfo.getProviderURL());
        json.put("contextFactory", dbInfo.getContextFactory());
      }
      if (dbInfo.getEnvProperties() != null) {
        JSONArray envJSON = new JSONArray();
        // Each entry becomes its own {"key","value"} object, so the resulting array follows the
        // Hashtable's enumeration order.
        Enumeration<String> envEnum = dbInfo.getEnvProperties().keys();
        while (envEnum.hasMoreElements()) {
          JSONObject o = new JSONObject();
          String key = envEnum.nextElement();
          String val = dbInfo.getEnvProperties().get(key);
          o.put("key", key);
          o.put("value", val);
          envJSON.put(o);
        }
        json.put("envProperties", envJSON);
      }
      // The query is written with encodeURIComponent and decoded on read with urlDecode.
      json.put("query", QbUtil.encodeURIComponent(dbInfo.getQuery()));
      // hasParam is true only when a set is given and dbInfo is the query-file type. A parameter
      // set with a plain DBInfo is therefore not written.
      if (paramSet != null && dbInfo instanceof sellerio.datasource.util.QueryFileInfo) {
        json.put("hasParam", true);
        json.put("paramSet", getParamSetJSON(paramSet));
      } else {
        json.put("hasParam", false);
      }
      Vector<String> additionalDB = dbInfo.getAdditionalDb();
      if (additionalDB != null && additionalDB.size() > 0) {
        json.put("hasAdditionalDB",true);
        JSONArray addDbJSON = new JSONArray();
        for (int i = 0; i < additionalDB.size(); i++) {
          String dbURL = additionalDB.elementAt(i);
          // Each additional database URL is encoded, and readDBInfoFromJSON decodes the entries.
          addDbJSON.put(QbUtil.urlEncode(dbURL));          
        }
        json.put("additionalDB", addDbJSON);
      } else {
        json.put("hasAdditionalDB",false);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  //  Convenient method to parse DBInfo component from JSON.
  static DBInfo readDBInfoFromJSON(JSONObject jObj) throws JSONException {
    // Missing optional fields become "", except jndiName, which becomes null. A missing isJNDI
    // reads as false, so the source is then treated as a driver source.
    boolean isJNDI = jObj.optBoolean("isJNDI");
    String urlString = jObj.optString("urlString", "");
    String driverName = jObj.optString("driverName", "");
    String userName = jObj.optString("userName", "");
    String password = jObj.optString("password", "");
    String query = jObj.optString("query", "");
    query = QbUtil.urlDecode(query);
    // The Coder.decode calls match the Coder.encode calls in getDbInfoJSON. For a JNDI source the
    // fields are absent, so "" is what gets decoded.
    userName = Coder.decode(userName);
    password = Coder.decode(password);    
    String jndiName = jObj.optString("jndiName", null);
    Hashtable<String, String> envProp = null;
    // When the key is absent envProp stays null, which matches getDbInfoJSON only writing the
    // array for non-null properties.
    if (jObj.has("envProperties")) {
      envProp = new Hashtable<String, String>();
      JSONArray ja = jObj.getJSONArray("envProperties");
      for (int i = 0; i < ja.length(); i++) {
        // entries are written as {"key": ..., "value": ...} objects
        JSONObject pair = ja.getJSONObject(i);
        String key = pair.getString("key");
        String val = pair.getString("value");
        envProp.put(key, val);
      }
    }
    DBInfo result;
    if (isJNDI) {
      result = new DBInfo(jndiName, query, envProp);
    } else {
      result = new DBInfo(urlString, driverName, userName, password, query);
    }
    // This uses getBoolean, not optBoolean, so JSON without hasAdditionalDB throws here.
    // getDbInfoJSON always writes the key.
    boolean hasAdditionalDB = jObj.getBoolean("hasAdditionalDB");
    if (hasAdditionalDB){
      JSONArray ja = jObj.getJSONArray("additionalDB");
      Vector<String> vect = new Vector<String>();
      for(int i=0;i<ja.length();i++){
        vect.add(QbUtil.urlDecode(ja.getString(i)));
      }
      result.setAdditionalDb(vect);
    }
    return result;
  }

  /**
   * Opens a connection that matches dbInfo's style and asks it for the query's result columns. The
   * inherited fieldNames and dataTypes arrays are then replaced in a single synchronized step.
   */
  @Override
  protected synchronized void setFieldNamesAndDataTypes() throws Exception {
      DatabaseInfo databaseInfo = null;
      if (dbInfo.isUseJNDIDataSource()) {
        databaseInfo = new DatabaseInfo(dbInfo.getJNDIName(), dbInfo.getEnvProperties());
      } else {
        databaseInfo = new DatabaseInfo(dbInfo.getDriverName(), dbInfo.getURLString(),
                           dbInfo.getUserID(), dbInfo.getPassword());
      }
      // Each row holds the column name at index 0 and an Integer type code at index 1. For
      // example, a row {"ID", code} gives fieldNames[i]="ID" and
      // dataTypes[i]=DataType.getTypeName(code).
      Object[][] tableInfo = databaseInfo.getTableInfo(dbInfo.getQuery(), true);
      fieldNames = new String[tableInfo.length];
      dataTypes = new String[tableInfo.length];
      for (int i = 0; i< tableInfo.length; i++) {
        fieldNames[i] = (String) tableInfo[i][0];
        dataTypes[i] = DataType.getTypeName((Integer) tableInfo[i][1]);
      }
      databaseInfo.getConnection().finalize();
  }

  /**
   * For an unparameterized source, getQueryFileInfo returns null, and that null is what
   * QueryParser receives.
   */
  @Override
  public Vector<Object> getDistinctValues(String tableName, String columnName) {
      return QueryParser.getDistinctValues((DBInfoBasic)getQueryFileInfo(),tableName,columnName);
  }

  /**
   * Returns the live object, not a copy, so changes made by a caller affect this source.
   */
  public DBInfo getDbInfo() {
    return dbInfo;
  }

}
