package sellerio.reportdesigner.report;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IOLAPResultSet;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.reportdesigner.report.message.ReadDBqueryMeta;
import sellerio.reportdesigner.report.message.ReadDataFileMeta;
import sellerio.reportdesigner.util.IRSMetaData;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.StreamResultSet;
import sellerio.reportdesigner.util.internal.TransposeRS;

public class ColMetaData {

  private static final Logger LOGGER = Logger.getLogger(ColMetaData.class.
      getName());

  String columnName;
  int sqlType;

  public ColMetaData(String columnName, int sqlType) {
    this.columnName = columnName;
    this.sqlType = sqlType;
  }

  public String getColumnName() {
    return columnName;
  }

  public int getSqlType() {
    return sqlType;
  }

  /**
   * Write the object data to the data output stream.
   * @param dout DataOutputStream
   */
  public void write(DataOutputStream dout) throws IOException {
    //name
    IOUtil.writeString(dout, Coder.encode(columnName));
    //data type
    dout.writeInt(sqlType);
  }

  public static ColMetaData read(DataInputStream din, int version) throws
      IOException {
    // The name was written through Coder.encode, so it must be decoded with the stream's version.
    String columnName = Coder.decode(IOUtil.readString(din, true), version);
    int sqlType = din.readInt();
    return new ColMetaData(columnName, sqlType);

  }

  /**
   * Creates a vector of ColMetaDatas from the given ColDatas.
   * @param colData ColData[]
   * @return Vector
   */
  public static Vector<ColMetaData> getVector(ColData[] colData) {
    Vector<ColMetaData> output = new Vector<ColMetaData>();
    //ignore qbCount
    int nColumn = colData.length - 1;
    for (int i = 0; i < nColumn; i++) {
      output.addElement(new ColMetaData(colData[i].getName(),
                                        colData[i].getOriginalDataType()));
    }
    return output;
  }

  /**
   * Creates a vector of ColMetaData from the given XMLFieldInfo array.
   * @param xmlInfo XMLFieldInfo[]
   * @return Vector
   */
  public static Vector<ColMetaData> getVector(XMLFieldInfo[] xmlInfo) {
    Vector<ColMetaData> output = new Vector<ColMetaData>();
    //ignore the last entry
    int nColumn = xmlInfo.length - 1;
    for (int i = 0; i < nColumn; i++) {
      output.addElement(new ColMetaData(xmlInfo[i].getAlias(),
                                        getDataType(xmlInfo[i])));
    }
    return output;
  }

  private static int getDataType(XMLFieldInfo leafNode) {
    // XML type 1 takes the element's data type and 2 the attribute's; anything else gives -1.
    if (leafNode.getXMLType() == 1) {
      return DataType.findType(leafNode.getElementDataType());
    }
    else if (leafNode.getXMLType() == 2) {
      return DataType.findType(leafNode.getAttributeDataType());
    }
    else { //ERROR
      return -1;
    }
  }

  /**
   * Creates a vector of ColMetaDatas from a remote ejb server.
   * @param remoteName String
   * @return Vector
   */
  public static Vector<ColMetaData> getVector(String remoteName) {
    return EJBAccess.getColMetaData(remoteName);
  }

  /**
   * Creates a vector of ColMetaDatas from a SOAP web service
   * @param soapInfo SOAPQueryFileInfo
   * @return Vector
   */
  public static Vector<ColMetaData> getVector(SOAPQueryFileInfo soapInfo) {
    // Any failure is logged at FINEST and turns into null, so callers must handle a null vector.
    try {
    return getVector(SOAPAccess.retrieveResult(soapInfo));
    }
    catch (Exception ex) {
      LOGGER.log(Level.FINEST, "Cannot retrieve SOAP vector", ex);
      return null;
    }
  }

  /**
   * Get the columns of a SalesForce query.
   * @param sfQueryInfo SalesForceQueryFileInfo
   * @return Vector
   */
  public static Vector<ColMetaData> getVector(SalesForceQueryFileInfo sfQueryInfo) {
    try {
      return getVector(SalesForceAccess.getColData(sfQueryInfo));
    }
    catch (Exception ex) {
      LOGGER.log(Level.FINEST, "Cannot retrieve SalesForce vector", ex);
      return null;
    }
  }
  /**
   * Get the columns of an Excel query.
   * @param excelInfo ExcelFileInfo
   * @return Vector
   */
  public static Vector<ColMetaData> getVector(ExcelFileInfo excelInfo) {
    try {
      return getVector(ExcelAccess.getColData(excelInfo));
    }
    catch (Exception ex) {
      LOGGER.log(Level.FINEST, "Cannot retrieve Excel vector", ex);
      return null;
    }
  }

  /**
   * Get the columns of an OLAP query.
   * @param olapRS IOLAPResultSet
   * @param connectionString String
   * @param MDXQuery String
   * @param uri String
   * @param datasource String
   * @param catalog String
   * @param reportType int
   * @return Vector
   */
  public static Vector<ColMetaData> getVector(IOLAPResultSet olapRS,
                                       String connectionString,
                                       String MDXQuery,
                                       String uri,
                                       String datasource,
                                       String catalog,
                                       int reportType) {
    try {
      OLAPAccess olapAccess = new OLAPAccess(olapRS,
          connectionString, MDXQuery, uri, datasource, catalog);
      return getVector(olapAccess.retrieveResult(reportType));
    }
    catch (Exception ex) {
      LOGGER.log(Level.FINEST, "Cannot retrieve OLAP vector", ex);
      return null;
    }
  }

  /**
   * Get the columns of a file query.
   * @param dataFilename String
   * @param transposeData boolean
   * @param transposeCol boolean[]
   */
  public static Vector<ColMetaData> getVector(String dataFilename,
                                       boolean transposeData,
                                       boolean[] transposeCol) throws Exception {
    // Data type 2 is used as the default format.
    return getVector(dataFilename,transposeData,transposeCol,2);
  }

  /**
  * Get the columns of a file query.
  * @param dataFilename String
  * @param transposeData boolean
  * @param transposeCol boolean[]
  * @param dataType int the format of the data file
  */
  public static Vector<ColMetaData> getVector(String dataFilename,
                                       boolean transposeData,
                                       boolean[] transposeCol, int dataType) throws Exception {
    return getVector(dataFilename,transposeData,transposeCol,dataType,null);
  }

  /**
   * make a vector of ColMetaData from a local disk data file.
   * XML files (by extension or data type 4) and class data sources (data type 6)
   * are read specially; everything else is read as a stream.
   * @param dataFilename String
   * @param transposeData boolean
   * @param transposeCol true if column is transposed
   * @param dataType int
   * @return Vector
   */
  private static Vector<ColMetaData> makeFromLocalDataFile(String dataFilename,
      boolean transposeData, boolean[] transposeCol, int dataType) throws
      Exception {
      // This stream is opened on every path but only the CSV branch uses it.
      InputStream inputStream = new ReadDataFile().getInputStream(null, dataFilename);
      IResultSet rs;
      // The extension check wins over dataType, so an XML-named file is read as XML whatever type
      // is passed.
      if(IOUtil.isXMLFormat(dataFilename) || dataType == 4)
      {
       if (inputStream != null) inputStream.close();
       rs = new ReadDataFile().createXMLResultSet(dataFilename);
      }
      else if(dataType == 6)
      {
       if (inputStream != null) inputStream.close();
       rs = new ReadDataFile().getClassResultSet(dataFilename);
      }
      else // last format - CSV
 rs = new StreamResultSet(inputStream);
    IRSMetaData metaData = rs.getMetaData();
    Vector<ColMetaData> output = new Vector<ColMetaData>();
    int nColumn = metaData.getColumnCount();
    for (int i = 1; i <= nColumn; i++) {
      output.addElement(new ColMetaData(metaData.getColumnName(i),
                                        metaData.getColumnType(i)));
    }
//close file
    rs.close();
    if (transposeData) {
      return transposeVector(output, transposeCol);
    }
    else{
      return output;
  }
  }


  /**
   * Get the columns of a DB query.
   * @param parameters Vector
   * @param dbInfo DBInfoBasic
   * @param transposeData boolean
   * @param transposeCol boolean[]
   * @throws Exception
   */
  public static Vector<ColMetaData> getVector(Vector parameters, DBInfoBasic dbInfo,
                                       boolean transposeData,
                                       boolean[] transposeCol) throws Exception {
    // With a server in use the metadata is fetched through ReadDBqueryMeta instead of a local
    // connection.
    if (ServerMessage.useServer)
      return ReadDBqueryMeta.getMeta(parameters, dbInfo, transposeData,
                                     transposeCol);
    else
      return makeFromLocalDB(parameters, dbInfo, transposeData,
                             transposeCol);
  }

  private static Vector<ColMetaData> makeFromLocalDB(Vector parameters, DBInfoBasic dbInfo,
                                      boolean transposeData,
                                      boolean[] transposeCol) throws Exception{

    Vector<ColMetaData> output = new Vector<ColMetaData>();
    // Loads the JDBC driver class before the connection is opened.
    Class.forName(dbInfo.getDriverName());
    Connection conn = null;
    Statement stmt = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try {
      conn = dbInfo.openConnection();
      //query parameters
      String query = dbInfo.getQuery();
      boolean hasParameter = QueryFileInfo.hasParameter(parameters);
      if (QueryParser.isCallableStmt(query)) {
        if (hasParameter) {
          // Parameters are rewritten into JDBC form before preparing, since prepareCall needs the
          // final text.
          query = findInParam(parameters).convertToJDBCquery(query);
        }
        CallableStatement callstmt = conn.prepareCall(query);
        //set parameters
        if (hasParameter) {
          findInParam(parameters).setStmtValue(callstmt);
        }
        //get resultset
        rs = callstmt.executeQuery();
        // Kept in stmt so the finally block closes it along with the others.
        stmt = callstmt;
      }
      else if (QueryParser.isPreparedStmt(query)) {
        if (hasParameter) {
          query = findInParam(parameters).convertToJDBCquery(query);
        }
        pStmt = conn.prepareStatement(query);
        if (hasParameter) { //only set the parameters if query has parameters
          findInParam(parameters).setStmtValue(pStmt);
        }
        //gettting the resultset
        rs = pStmt.executeQuery();
        stmt = pStmt;
      }
      else { //normal statement
        stmt = conn.createStatement();
        rs = stmt.executeQuery(query);
      }

      // Only metadata is read; no rows are fetched.
      ResultSetMetaData rsmd = rs.getMetaData();
      int nColumn = rsmd.getColumnCount();
      for (int j = 1; j <= nColumn; j++) {
        int sqlType = rsmd.getColumnType(j);
        String columnName = rsmd.getColumnName(j);
        output.addElement(new ColMetaData(columnName, sqlType));
      }
    }
    finally {
    //close everything
      CloseUtils.close(rs);
      CloseUtils.close(stmt);
      // Closed in reverse order of opening: result set, statement, connection.
      CloseUtils.close(conn);
    }

    if (transposeData) {
      return transposeVector(output, transposeCol);
    }
    else {
      return output;
    }

  }

  private static QueryInParamSet findInParam(Vector parameter) {
    for (int i = 0; i < parameter.size(); i++) {
      Object target = parameter.elementAt(i);
      if (target instanceof QueryInParamSet) {
        return (QueryInParamSet) target;
      }
    }
    // Returns null when no QueryInParamSet is present; callers only get here after hasParameter is
    // true.
    return null;
  }

  //transpose the columns
  static Vector<ColMetaData> transposeVector(Vector<ColMetaData> target,
      boolean[] transposeCol) throws IllegalArgumentException {
    if (transposeCol == null) {
      // Without an explicit mask, a default one sized to the column count is used.
      transposeCol = TransposeRS.getDefaultTransposeColumn(target.size());
    }
    Vector<ColMetaData> output = new Vector<ColMetaData>();
    //-5 marks that no transposed column type has been taken yet
    int type = -5;
    for (int i = 0; i < target.size(); i++) {
      // Untransposed columns keep their order; transposed ones collapse into the two trailing
      // columns.
      if (!transposeCol[i]) {
        output.addElement(target.elementAt(i));
      }
      else {
        if (type == -5) {
          type = target.elementAt(i).getSqlType();
        }
        else if (target.elementAt(i).getSqlType() != type) {
          // Type 8 is used once transposed columns disagree in type, e.g. types 4, 4, 12 give 8.
          type = 8;
        }
      }
    }
    //add extra columns - column label has to be string
    output.addElement(new ColMetaData("ColumnLabel", 12));
    //value
    output.addElement(new ColMetaData("Value", type));

    return output;
  }

  /**
   * Get the columns of a file query.
   * @param dataFilename String
   * @param transposeData boolean
   * @param transposeCol boolean[]
   * @param dataType int the format of the data file
   * @param inSet QueryInParamSet
   */
  public static Vector<ColMetaData> getVector(String dataFilename,
                                       boolean transposeData,
                                       boolean[] transposeCol, int dataType,QueryInParamSet inSet) throws Exception {
    // Reads locally only when no server is in use and the load balancer flag is set.
    if (ServerMessage.useServer || !ServerMessage.isLoadBalancer) {
      return ReadDataFileMeta.getMeta(dataFilename, transposeData,
                                      transposeCol, dataType,inSet);
    }
    else {
      return makeFromLocalDataFile(dataFilename, transposeData, transposeCol,
                                   dataType,inSet);
    }
  }

  /**
   * make a vector of ColMetaData from a local disk data file with a parameter set.
   * @param dataFilename String
   * @param transposeData boolean
   * @param transposeCol true if column is transposed
   * @param dataType int
   * @param inSet QueryInParamSet
   * @return Vector
   */
  public static Vector<ColMetaData> makeFromLocalDataFile(String dataFilename,
                                          boolean transposeData, boolean[] transposeCol, int dataType,QueryInParamSet inSet) throws
      Exception {
    if(inSet!=null)
    {
        // A parameter set means the file is read as a class data source, whatever dataType is.
        IResultSet rs = DataFileInput.getClassResultSet(dataFilename,inSet);
        IRSMetaData metaData = rs.getMetaData();
        Vector<ColMetaData> output = new Vector<ColMetaData>();
        int nColumn = metaData.getColumnCount();
        for (int i = 1; i <= nColumn; i++) {
          output.addElement(new ColMetaData(metaData.getColumnName(i),
                                            metaData.getColumnType(i)));
        }
        //close file
        rs.close();
        if (transposeData) {
          return transposeVector(output, transposeCol);
        }
        else {
          return output;
        }
    }
    else
    return makeFromLocalDataFile(dataFilename,transposeData,transposeCol,dataType);
  }

}
