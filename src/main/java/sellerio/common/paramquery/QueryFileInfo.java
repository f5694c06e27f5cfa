package sellerio.common.paramquery;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.Vector;

import javax.swing.JDialog;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.ICustomParameterDateFormat;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.IQueryParamValuesProvider;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.common.util.internal.WriteDataFile;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.util.IQbQueryFileInfo;
import sellerio.util.SimpleQueryFileInfo;
import sellerio.util.SimpleQueryInParam;
import sellerio.util.SimpleQueryMultiValueInParam;
import sellerio.util.internal.QbUtil;

/**
 * Defines a parameterized DB Access database information and query.
 *
 * @see sellerio.common.util.internal.DBInfoBasic DBInfoBasic
 * @see QueryInParamSet QueryInParamSet
 */
 
public class QueryFileInfo extends DBInfoBasic implements IQueryFileInfo{
    public static final String ESPRESSREPORT = "EspressReport";
    public static final String ESPRESSCHART = "EspressChart";

    String productName;
    int version;

    QueryInParamSet inSet;

    private static Frame parentFrame = null;
    private static JDialog parentDialog = null;

    /**
     * @param productName   name of the product (see QueryFileInfo.ESPRESSREPORT)
     * @param version       version of the product
     * @param dbInfo        database information
     * @param inSet         set of input parameters
     */
    public QueryFileInfo(String productName, int version, DBInfoBasic dbInfo, QueryInParamSet inSet){
        super(dbInfo);
        this.productName = productName;
        this.version = version;
        this.inSet = inSet;
    }

    /**
     * Creates a QueryFileInfo object from any of the IQueryFileInfo implementations.
     *
     * @param info original IQueryFileInfo object
     */
    public QueryFileInfo(IQueryFileInfo info) {
      this(info, true);
    }

    /**
     * Creates a QueryFileInfo object from any of the IQueryFileInfo implementations.
     *
     * @param info original IQueryFileInfo object
     * @param verify defines whether the info should be verified
     */
    public QueryFileInfo(IQueryFileInfo info, boolean verify) throws IllegalArgumentException
    {
        super(info);
        IQueryInParam[] inParam = null;
        if(info instanceof QueryFileInfo)
        {
            inParam = ((QueryFileInfo)info).getInParam();
        }
        else if(info instanceof sellerio.util.IQueryFileInfo)
        {
            inParam = ((sellerio.util.IQueryFileInfo)info).getInParam();
        }
        else if(info instanceof sellerio.reportdesigner.util.IQueryFileInfo)
        {
            inParam = ((sellerio.reportdesigner.util.IQueryFileInfo)info).getInParam();
        }

        // Stays null when the source has no parameters, which makeVector and getInParam treat as
        // no parameter set.
        inSet = null;

        if(inParam!=null){
            // Creates an array of QueryInParam from the original parameters.
            int[][] inParamMap = QueryInParamSet.makeParamMap(query);
            int nInParam = inParam.length;
            // The map comes from the query text, so parameters beyond the number of parameter
            // names found in the query are dropped; extra query names with no declared parameter
            // are left for verify to catch.
            if(inParamMap.length < nInParam)
            {
                nInParam = inParamMap.length;
            }
            QueryInParam[] tempIn = new QueryInParam[nInParam];
            for(int i=0;i<nInParam;i++){
                IQueryInParam currIn = inParam[i];
                // Multi-value parameters are checked first because they are also single-value
                // parameters through the shared interface.
                if(currIn instanceof IQueryMultiValueInParam)  // multi-value parameter

                  {
                    tempIn[i] = new QueryMultiValueInParam(inParamMap[i],
                                        currIn.getParamName(),
                                        currIn.getPromptName(),
                                        currIn.isMapToColumn(),
                                        currIn.getTableName(),
                                        currIn.getColumnName(),
                                        currIn.getSqlType(),
                                        currIn.getDefaultValue(),
                                        currIn.getDefaultSql(),
                                        currIn.getValue(),
                                        ((IQueryMultiValueInParam)currIn).getValues());

                    // get Query in parameter from designer/invoker/anyreport model
                    IQueryInParam tmpCurrIn = currIn;
                    if(currIn instanceof ReportUtil.CQueryMultiValueInParam)
                    {
                     tmpCurrIn = ((ReportUtil.CQueryMultiValueInParam)currIn).getQueryInParam();
                    }
                    else
                    {
                      if(currIn instanceof QbUtil.CQueryMultiValueInParam)
                      {
                        tmpCurrIn = ((QbUtil.CQueryMultiValueInParam)currIn).getQueryInParam();
                      }
                    }

                    // These settings are not part of IQueryInParam, so they are copied only for
                    // known concrete types; unknown types keep the constructor's values.
                    if(tmpCurrIn instanceof QueryMultiValueInParam)
                    {
                      QueryMultiValueInParam qmvipCurrIn = (QueryMultiValueInParam)tmpCurrIn;

                      tempIn[i].setMapToFunction(qmvipCurrIn.isMapToFunctionOnly());
                      tempIn[i].setMapToColumn(qmvipCurrIn.isMapToColumnOnly());
                      tempIn[i].setDefaultValueVariable(qmvipCurrIn.getDefaultValueVariable());
                      tempIn[i].setValueVariable(qmvipCurrIn.getValueVariable());
                      tempIn[i].setSqlSelect(qmvipCurrIn.getSqlSelect());
                      tempIn[i].setDefaultSql(qmvipCurrIn.getDefaultSql());
                      tempIn[i].setAllOptionEnabled(qmvipCurrIn.isAllOptionEnabled());
                      tempIn[i].setAllOptionLabel(qmvipCurrIn.getAllOptionLabel());
                    }
                    if(tmpCurrIn instanceof SimpleQueryMultiValueInParam)
                    {
                      SimpleQueryMultiValueInParam sqmvipCurrIn = (SimpleQueryMultiValueInParam)tmpCurrIn;
                      tempIn[i].setMapToFunction(sqmvipCurrIn.isMapToFunctionOnly());
                      tempIn[i].setMapToColumn(sqmvipCurrIn.isMapToColumnOnly());
                      tempIn[i].setDefaultValueVariable(sqmvipCurrIn.getDefaultValueVariable());
                      tempIn[i].setValueVariable(sqmvipCurrIn.getValueVariable());
                      tempIn[i].setSqlSelect(sqmvipCurrIn.getSqlSelect());
                      tempIn[i].setDefaultSql(sqmvipCurrIn.getDefaultSql());
                      tempIn[i].setAllOptionEnabled(sqmvipCurrIn.isAllOptionEnabled());
                      tempIn[i].setAllOptionLabel(sqmvipCurrIn.getAllOptionLabel());
                      }
                    else if(tmpCurrIn instanceof sellerio.reportdesigner.util.SimpleQueryMultiValueInParam)
                    {
                      sellerio.reportdesigner.util.SimpleQueryMultiValueInParam sqmvipCurrIn = (sellerio.reportdesigner.util.SimpleQueryMultiValueInParam)tmpCurrIn;
                      tempIn[i].setMapToFunction(sqmvipCurrIn.isMapToFunctionOnly());
                      tempIn[i].setMapToColumn(sqmvipCurrIn.isMapToColumnOnly());
                      tempIn[i].setDefaultValueVariable(sqmvipCurrIn.getDefaultValueVariable());
                      tempIn[i].setValueVariable(sqmvipCurrIn.getValueVariable());
                      tempIn[i].setSqlSelect(sqmvipCurrIn.getSqlSelect());
                      tempIn[i].setDefaultSql(sqmvipCurrIn.getDefaultSql());
                      tempIn[i].setAllOptionEnabled(sqmvipCurrIn.isAllOptionEnabled());
                      tempIn[i].setAllOptionLabel(sqmvipCurrIn.getAllOptionLabel());
                      }
                }
                else
                {
                    // single value parameter
                    tempIn[i] = new QueryInParam(inParamMap[i],
                                        currIn.getParamName(),
                                        currIn.getPromptName(),
                                        currIn.isMapToColumn(),
                                        currIn.getTableName(),
                                        currIn.getColumnName(),
                                        currIn.getSqlType(),
                                        currIn.getDefaultValue(),
                                        currIn.getValue());

                    // get Query in parameter from designer/invoker/anyreport model
                    IQueryInParam tmpCurrIn = currIn;
                    if(currIn instanceof ReportUtil.CQueryInParam)
                    {
                      tmpCurrIn = ((ReportUtil.CQueryInParam)currIn).getQueryInParam();
                    }
                    else
                    {
                      if(currIn instanceof QbUtil.CQueryInParam)
                      {
                        tmpCurrIn = ((QbUtil.CQueryInParam)currIn).getQueryInParam();
                      }
                    }

                    if(tmpCurrIn instanceof QueryInParam)
                    {
                       QueryInParam qipCurrIn = (QueryInParam)tmpCurrIn;

                      tempIn[i].setMapToFunction(qipCurrIn.isMapToFunctionOnly());
                      tempIn[i].setMapToColumn(qipCurrIn.isMapToColumnOnly());
                      tempIn[i].setDefaultValueVariable(qipCurrIn.getDefaultValueVariable());
                      tempIn[i].setValueVariable(qipCurrIn.getValueVariable());
                      tempIn[i].setSqlSelect(qipCurrIn.getSqlSelect());
                      tempIn[i].setDefaultSql(qipCurrIn.getDefaultSql());
                      tempIn[i].setAllOptionEnabled(qipCurrIn.isAllOptionEnabled());
                      tempIn[i].setAllOptionLabel(qipCurrIn.getAllOptionLabel());
                    }
                    if(tmpCurrIn instanceof SimpleQueryInParam)
                    {
                      SimpleQueryInParam sqipCurrIn = (SimpleQueryInParam)tmpCurrIn;
                      tempIn[i].setMapToFunction(sqipCurrIn.isMapToFunctionOnly());
                      tempIn[i].setMapToColumn(sqipCurrIn.isMapToColumnOnly());
                      tempIn[i].setDefaultValueVariable(sqipCurrIn.getDefaultValueVariable());
                      tempIn[i].setValueVariable(sqipCurrIn.getValueVariable());
                      tempIn[i].setSqlSelect(sqipCurrIn.getSqlSelect());
                      tempIn[i].setDefaultSql(sqipCurrIn.getDefaultSql());
                      tempIn[i].setAllOptionEnabled(sqipCurrIn.isAllOptionEnabled());
                      tempIn[i].setAllOptionLabel(sqipCurrIn.getAllOptionLabel());
                    }
                    else if(tmpCurrIn instanceof sellerio.reportdesigner.util.SimpleQueryInParam)
                    {
                      sellerio.reportdesigner.util.SimpleQueryInParam sqipCurrIn = (sellerio.reportdesigner.util.SimpleQueryInParam)tmpCurrIn;
                      tempIn[i].setMapToFunction(sqipCurrIn.isMapToFunctionOnly());
                      tempIn[i].setMapToColumn(sqipCurrIn.isMapToColumnOnly());
                      tempIn[i].setDefaultValueVariable(sqipCurrIn.getDefaultValueVariable());
                      tempIn[i].setValueVariable(sqipCurrIn.getValueVariable());
                      tempIn[i].setSqlSelect(sqipCurrIn.getSqlSelect());
                      tempIn[i].setDefaultSql(sqipCurrIn.getDefaultSql());
                      tempIn[i].setAllOptionEnabled(sqipCurrIn.isAllOptionEnabled());
                      tempIn[i].setAllOptionLabel(sqipCurrIn.getAllOptionLabel());
                    }
                    else if(tmpCurrIn instanceof sellerio.datasource.util.QueryInParam)
                    {
                      sellerio.datasource.util.QueryInParam qipCurrIn = (sellerio.datasource.util.QueryInParam)tmpCurrIn;
                      tempIn[i].setMapToFunction(qipCurrIn.isMapToFunctionOnly());
                      tempIn[i].setMapToColumn(qipCurrIn.isMapToColumnOnly());
                      tempIn[i].setDefaultValueVariable(qipCurrIn.getDefaultValueVariable());
                      tempIn[i].setValueVariable(qipCurrIn.getValueVariable());
                      tempIn[i].setSqlSelect(qipCurrIn.getSqlSelect());
                      tempIn[i].setDefaultSql(qipCurrIn.getDefaultSql());
                      tempIn[i].setAllOptionEnabled(qipCurrIn.isAllOptionEnabled());
                      tempIn[i].setAllOptionLabel(qipCurrIn.getAllOptionLabel());
                    }
                }
                // Date format and selection choices come from the original parameter, not the
                // unwrapped one.
                if (currIn instanceof ICustomParameterDateFormat)
                {
                  tempIn[i].setDateFormat(((ICustomParameterDateFormat)currIn).getDateFormat());
                }
                if (currIn instanceof IQueryParamValuesProvider)
                {
                  tempIn[i].setSelectionChoices(((IQueryParamValuesProvider)currIn).getSelectionChoices());
                }
            }
              // Creates QueryInParamSet from the array of QueryInParam.
            inSet = new QueryInParamSet(tempIn);
              // get Query in parameter in prompt sequence from designer/invoker/anyreport model
              IQueryInParam[][] paramInSequence = null;
              // Simple infos carry no prompt sequence, so only richer implementations are asked
              // for one.
              if(!(info instanceof SimpleQueryFileInfo))
              {
                if(info instanceof QueryFileInfo)
                {
                   paramInSequence = ((QueryFileInfo)info).getParameterInPromptSequence();
                }
                else if(info instanceof IQbQueryFileInfo)
                {
                    paramInSequence = ((IQbQueryFileInfo)info).getParameterInPromptSequence();
                }
            else if(info instanceof sellerio.reportdesigner.util.IQbQueryFileInfo)
                {
                    paramInSequence = ((sellerio.reportdesigner.util.IQbQueryFileInfo)info).getParameterInPromptSequence();
                }
                else if(info instanceof ReportUtil.CQueryFileInfo)
                {
                // in Report designer
                    ReportUtil.CQueryFileInfo cInfo = (ReportUtil.CQueryFileInfo) info;
                    paramInSequence = cInfo.getParamInSequence();
                }
              }

              // Without a source sequence the new set keeps whatever prompt sequence its
              // constructor gives it.
              if(paramInSequence != null && paramInSequence.length > 0)
              {
                // The prompt sequence is rebuilt as a square nInParam by nInParam table so each
                // level can hold every parameter; unused slots stay null.
                QueryInParam[][] newParamInSequence = new QueryInParam[nInParam][nInParam];
                // iterator all parameters in prompt sequence
                for(int i=0; i<nInParam && i<paramInSequence.length; i++)
                {
                  // iterator paramters in the level i
                  for(int j=0; j<paramInSequence[i].length && j<nInParam; j++)
                  {
                    // Null slots in the source sequence are skipped and stay null here, so readers
                    // of the sequence must tolerate null entries.
                    if(paramInSequence[i][j] != null)
                    {
                      // get new in parameter object from new QueryInParamSet
                      newParamInSequence[i][j] = inSet.getParameter(paramInSequence[i][j].getParamName());
                    }
                  } // end of j
                } // end of i
                inSet.setParameterInPromptSequence(newParamInSequence);
              } // end of if
        } // end of if(inParam!=null)

        // Verification runs after the copy is complete because it reads the parameters and query
        // of this object.
        if(verify) {
          verify(this);
        }
    }

    /**
     * Verifys if a query is valid for this object and DB.
     *
     * @param info query information
     * @exception  IllegalArgumentException when an error is detected
     */
    public static void verify (IQueryFileInfo info) throws IllegalArgumentException{
        // Building a copy with the default constructor also verifies, so a non-QueryFileInfo
        // argument is verified through the other overload.
        QueryFileInfo param = new QueryFileInfo(info);
        verify(param);
    }

    /**
     * Verifys if a query is valid for this object and DB.
     *
     * @param param query information
     * @exception  IllegalArgumentException when an error is detected
     */
    public static void verify (QueryFileInfo param) throws IllegalArgumentException{
    	String query = param.getQuery();
    	String[] completeList = QueryParser.getCompleteParam(query);
    	int nComplete = 0;
	    if(completeList!=null)
		{
	    	nComplete = completeList.length;
	    }
	    String[] uniqueList = QueryParser.getAllParameters(query);
	    int nUnique = 0;
	    if(uniqueList!=null)
		{
	    	nUnique = uniqueList.length;
	    }
	    int[][] map = QueryInParamSet.makeParamMap(query);
		int matchCount = 0;
		for(int i=0;i<nUnique;i++)
		{
			// Each unique name maps to the positions where it occurs, so summing the lengths
			// counts every occurrence; for a query using a twice and b once, 2 plus 1 must equal 3
			// complete parameters.
			matchCount += map[i].length;
		}
		// Checks the number of parameters in the query and declared parameters.
		if (matchCount!=nComplete){
			throw new IllegalArgumentException("Parameter names do not match the query");
		}

		IQueryInParam[] inParam = param.getInParam();
		int nInParam = (inParam == null) ? 0 : inParam.length;

		// Checks the consistency between the query and the info for prompt query.
		String tableName = null;
		String columnName = null;
		IQueryInParam currParam = null;
		// Fetching distinct values for each column-mapped parameter checks the table and column
		// against the live database; any failure is reported as an invalid table or column for the
		// parameter being checked.
		try{
			for(int i=0;i<nInParam;i++){
				currParam = inParam[i];
				if( currParam.isMapToColumn() ){
					tableName = currParam.getTableName();
					columnName = currParam.getColumnName();
					QueryParser.getDistinctValues(param, tableName, columnName);
				}
			}  // for(int i=0;i<nInParam;i++)
		}  // try
		catch(Exception ex){
			throw new IllegalArgumentException("Input Parameter: " +
							(currParam != null ? currParam.getParamName() : null) + "\n" +
							"\tInvalid table name: " + tableName +
							"and/or column name: " + columnName +
			        		"\tPlease check database information");
		}
    }

    /**
     * Returns prompt information (including the connection
     * information) for the specified query file information.
     *
     * @param queryFileInfo information about the query file
     * @return parameter information
     * @exception Exception exception raised
     */
    public static Vector<QueryInParamSet> getDBAccessParameter(QueryFileInfo queryFileInfo) throws Exception{
      // Verification throws before any parameters are filled, so an invalid query never reaches
      // the prompting logic.
      verify(queryFileInfo);
      return getParameter(queryFileInfo, false, false, true);
    }

    /**
     * Returns prompt information (including the connection
     * information) for the specified query file information.
     *
     * @param queryFileInfo information about the query file
     * @return parameter information
     * @exception Exception exception raised
     */
    public static Vector<QueryInParamSet> getDBAccessParameter(QueryFileInfo queryFileInfo, boolean isEntpServer) throws Exception{
      verify(queryFileInfo);
      return getParameter(queryFileInfo, false, isEntpServer, true);
    }


    /**
     * Writes the contents of this object.
     *
     * @param dout data stream to be written to
     */

    public void write(DataOutputStream dout) throws IOException{
        // The order written here is product name, version, database block, then a flag and the
        // optional parameter set; read must consume fields in exactly this order.
        IOUtil.writeString(dout, Coder.encode(ServerMessage.getProductName()));
        // The current server product and version are written, not the fields of this object, so a
        // file always records the writer's version.
        dout.writeInt(ServerMessage.getVersion());
        super.write(dout);
        boolean hasInSet = (inSet!=null);
        dout.writeBoolean(hasInSet);
        if(hasInSet)
                inSet.write(dout);
    }


    /**
     * Loads the contents of QueryFileInfo object.
     *
     * @param din data stream to read from
     * @return query file information
     * @exception IOException  when an error occurs while reading the stream
     */

    private static QueryFileInfo read(DataInputStream din) throws IOException{
        String temp = IOUtil.readString(din, true);
        int version = din.readInt();
        // The product name can only be decoded after the version is read, because decoding depends
        // on the version.
        String productName = Coder.decode(temp, version);
        DBInfoBasic dbInfo;
        // Report files and files with a version above 91 carry the database block in the current
        // layout; anything else is read as five encoded strings in the order driver, url,
        // username, password, query.
        if(productName.equals(ESPRESSREPORT) || version > 91){
            dbInfo = DBInfoBasic.read(din, version);
        }
        else
        {
          // read old db access or EspressChart db parameter information
          String driver = Coder.decode(IOUtil.readString(din, true), version);
          String url    = Coder.decode(IOUtil.readString(din, true), version);
          String username = Coder.decode(IOUtil.readString(din, true), version);
          String password = Coder.decode(IOUtil.readString(din, true), version);
          String query  = Coder.decode(IOUtil.readString(din, true), version);
          dbInfo = new DBInfoBasic(url, driver, username, password, query);
        }

        // The flag mirrors the one in write; without it a file with no parameter set could not be
        // told apart from one that has one.
        boolean hasInSet = din.readBoolean();
        QueryInParamSet inSet = null;
        if(hasInSet)
            inSet = QueryInParamSet.read(din, version);
        return new QueryFileInfo(productName, version, dbInfo, inSet);
    }


    /**
     * Returns parameter information in a vector.
     *
     * @param query        parameterized query string
     * @param queryFilename     input parameter file name
     * @return parameter information
     * @exception IOException  when an error occurs while reading the parameter file
     */
    public static Vector<QueryInParamSet> getParameter(String query, String queryFilename) throws IOException
    {
        return getParameter(query, queryFilename, false);
    }


  /**
   * Returns parameter information in a vector.
   *
   * @param query        parameterized query string
   * @param queryFilename     input parameter file name
   * @param showCancelButton     Whether to show the Cancel button in the prompt All mode
   * @return parameter information
   * @exception IOException  when an error occurs while reading the parameter file
   */
  public static Vector<QueryInParamSet> getParameter(String query, String queryFilename, boolean showCancelButton) throws IOException
  {
    if(query==null){
      return null;
    }

    Vector<QueryInParamSet> DBAccessParameter = null;

    // A parameter file is read only when the query has parameters; otherwise null is returned, as
    // for a null query.
    if (QueryParser.hasParameters(query)){
          QueryFileInfo queryFileInfo = readFile(queryFilename);
          DBAccessParameter = getParameter(queryFileInfo, showCancelButton);
    }
    return DBAccessParameter;
  }


    /**
     * Returns parameter information in a vector.
     *
     * @param queryFileInfo query information
     * @return parameter information
     */

    public static Vector<QueryInParamSet> getParameter(QueryFileInfo queryFileInfo){
      return getParameter(queryFileInfo, false);
    }


  /**
   * Returns parameter information in a vector.
   *
   * @param queryFileInfo query information
   * @param showCancelButton     Whether to show the Cancel button in the prompt All mode
   * @return parameter information
   */
  public static Vector<QueryInParamSet> getParameter(QueryFileInfo queryFileInfo, boolean showCancelButton){
    return getParameter(queryFileInfo, showCancelButton, false);
  }


    /**
     * Returns parameter information in a vector.
     *
     * @param queryFileInfo query information
     * @param showCancelButton     Whether to show the Cancel button in the prompt All mode
     * @param isEntpServer         Whether the call is from Entp
     * @return parameter information
     */
    public static Vector<QueryInParamSet> getParameter(QueryFileInfo queryFileInfo, boolean showCancelButton, boolean isEntpServer){
      return getParameter(queryFileInfo, showCancelButton, isEntpServer,false);
    }


  /**
   * Returns parameter information in a vector.
   *
   * @param queryFileInfo query information
   * @param showCancelButton     Whether to show the Cancel button in the prompt All mode
   * @param isEntpServer         Whether the call is from Entp
   * @param fromAPI              Whether the call is from API
   * @return parameter information
   */
  public static Vector<QueryInParamSet> getParameter(QueryFileInfo queryFileInfo, boolean showCancelButton, boolean isEntpServer, boolean fromAPI){
      return getParameter(queryFileInfo, showCancelButton, isEntpServer, fromAPI, false);
  }

  /**
     * Returns parameter information in a vector.
     *
     * @param queryFileInfo query information
     * @param showCancelButton     Whether to show the Cancel button in the prompt All mode
     * @param isEntpServer         Whether the call is from Entp
     * @param fromAPI              Whether the call is from API
     * @param useBackupData        Whether to use the backup data read from filter io object.
     * @return parameter information
     */
    public static Vector<QueryInParamSet> getParameter(QueryFileInfo queryFileInfo, boolean showCancelButton, boolean isEntpServer, boolean fromAPI, boolean useBackupData){
      return getParameter(queryFileInfo, showCancelButton, isEntpServer, fromAPI, useBackupData, false);
    }

    /**
     * Returns parameter information in a vector.
     *
     * @param queryFileInfo query information
     * @param showCancelButton     Whether to show the Cancel button in the prompt All mode
     * @param isEntpServer         Whether the call is from Entp
     * @param fromAPI              Whether the call is from API
     * @param useBackupData        Whether to use the backup data read from filter io object.
     * @param changeValue          Whether to change the value to default
     * @return parameter information
     */
    public static Vector<QueryInParamSet> getParameter(QueryFileInfo queryFileInfo, boolean showCancelButton, boolean isEntpServer, boolean fromAPI, boolean useBackupData, boolean changeValue){
      boolean hasNull = false;

      QueryInParamSet inSet = queryFileInfo.getInSet();
      QueryInParam[] inParam = inSet.getParameter();
      for(int i=0;i<inParam.length;i++)
      {
        // A parameter is filled in when changeValue is set or when its value is null or an empty
        // string; parameters that already have a value are otherwise left alone.
        if( changeValue || inParam[i].getValue()==null || inParam[i].getValue().equals(""))
          {
          // With backup data the stored default is used, or a zero-like value of the parameter's
          // SQL type when there is no default.
          if(useBackupData)
          {
            if(inParam[i].getDefaultValue()!=null)
            {
              inParam[i].setValue(inParam[i].getDefaultValue());
            }
            else
            {
              inParam[i].setValue(getEmptyValue(inParam[i].getSqlType()));
            }
          }
          else
          {
            if(!isEntpServer)
            {
              // An API call with no value stops at the first such parameter and falls through to
              // the input dialog instead of filling defaults.
              if(fromAPI)
              {
                hasNull = true;
                break;
              }
              else
              {
                    inParam[i].setValue(inParam[i].getDefaultValue(queryFileInfo));
                }
            }
            else
            {
                // On the enterprise server a blank default is treated as absent, and then the
                // first value of the mapped column is used, or a zero-like value if the column
                // gives none.
                if(inParam[i].getDefaultValue(queryFileInfo)!=null &&
                  !inParam[i].getDefaultValue(queryFileInfo).toString().trim().equals(""))
                {
                  inParam[i].setValue(inParam[i].getDefaultValue(queryFileInfo));
                }
                else
                {
                  Object val = QueryParser.getFirstValue(queryFileInfo, inParam[i].getTableName(), inParam[i].getColumnName());
                  if(val != null)
                    inParam[i].setValue(val);
              	 else
                   inParam[i].setValue(getEmptyValue(inParam[i].getSqlType()));
                }
              }
        }
      }
      }
      // The dialog is shown only for the API case that found a missing value.
      if(hasNull)
      {
        try
        {
          IEnterInParamDialog enterDialog = newEnterInParamDialog(queryFileInfo, showCancelButton);
          enterDialog.show();
          // When no cancel button is shown the loop ends on the first pass either by returning on
          // cancel or by breaking otherwise.
          while(!showCancelButton)
          {
            if(enterDialog.isCancelled())
            {
              return queryFileInfo.makeVector();
            }
            else
            {
              if(!enterDialog.isCancelled())
              {
                break;
              }
              enterDialog = newEnterInParamDialog(queryFileInfo, showCancelButton);
              enterDialog.show();
              if(showCancelButton)
              {
                break;
              }
            }
          }
          // A cancelled dialog makes this method return null, unlike the other exits, which return
          // the parameter vector.
          if(!enterDialog.isCancelled())
          {
            // Values entered in the dialog replace those in the set held by queryFileInfo.
            inSet.setParameter(enterDialog.getInParamValue());
          }
          else
          {
            return null;
          }
        }

        catch(Exception ex){
          return queryFileInfo.makeVector();
        }
      }
      return queryFileInfo.makeVector();
    }

      /**
     * Saves the parameter information on a specified file.
     *
     * @param filename file name to save
     * @exception Exception  when an error occurs while saving to the file
     */
    public void saveFile(String filename) throws Exception{
        // The name is trimmed and given the .qry extension if missing, the same rule readFile
        // applies, so a saved file can be found again by the same name.
        String saveName = filename.trim();
                if(!saveName.endsWith(".qry")){
                        saveName = saveName + ".qry";
                }

        // The whole object is serialized to memory first and then handed to the file writer in one
        // piece.
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        DataOutputStream dout = new DataOutputStream(fstream);
        write(dout);

        WriteDataFile wdfile = new WriteDataFile();
        // Write to the output stream
        wdfile.output(fstream.toByteArray(), saveName);

        dout.close();
        fstream.close();
    }

    /**
     * Loads the parameter information from a specified file.
     *
     * @param filename file name to load
     *
     * @return QueryFileInfo object
     *
     * @exception IOException  when an error occurs while reading from the file
     */
    public static QueryFileInfo readFile(String filename) throws IOException{
        QueryFileInfo queryFileInfo = null;
        try{
        	// Null and blank names are rejected before any file access; the message is replaced by
        	// the generic one in the catch below.
        	if( filename == null )
					throw new IOException("Query file name cannot be null");

			String file = filename.trim();
			if( file.equals("") )
					throw new IOException("Query file name cannot be empty");

			if ( !file.endsWith(".qry") )
					file += ".qry";

			 ReadDataFile readfile = new ReadDataFile();
			 DataInputStream din = readfile.getInputStream(file);
             // available never returns a negative number for a normal stream, so reading proceeds
             // in practice.
             if (din.available() < 0)
             {
               readfile.close();
               throw new IOException("Input stream of query file is not available");
             }
			 queryFileInfo = read(din);
             readfile.close();
        }  // try
        catch(Exception ex){
            ex.printStackTrace();
            throw new IOException("Cannot read query file " + filename);
        }
        return queryFileInfo;
    }

    /**
     * Saves this object into a Vector.
     */
    public Vector<QueryInParamSet> makeVector(){
        Vector<QueryInParamSet> output = new Vector<QueryInParamSet>();
        if(inSet!=null){
            output.addElement(inSet);
        }
        return output;
    }

    /**
     * Puts the specified prameter information into this object.
     */
    public void setParameter(Vector parameter){
        // A null vector leaves the current set unchanged; when several sets are present the last
        // one wins.
        if(parameter==null) return;
        for(int i=0;i<parameter.size();i++){
            Object target = parameter.elementAt(i);
            if(target instanceof QueryInParamSet){
                inSet = (QueryInParamSet)target;
            }
        }
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public QueryInParamSet getInSet()
    {
        return inSet;
    }

    public IQueryInParam[] getInParam()
    {
      // Returns null rather than an empty array when there is no parameter set.
      if(inSet==null) return null;
       return inSet.getParameter();
    }

    public void setInSet(QueryInParamSet inSet)
    {
        this.inSet = inSet;
    }

  /**
   * Get the all in parameters in the sequence order of prompt
   *
   * @return QueryInParam[][] - the array of in parameters
   */
  public IQueryInParam[][] getParameterInPromptSequence()
  {
	if(inSet==null) return (IQueryInParam[][])null;
    return inSet.getParameterInPromptSequence();
  }

    /**
     * True when any element is a parameter set; a null vector has none.
     */
    public static boolean hasParameter(Vector target){
        if(target==null) return false;
        int size = target.size();
        for(int i=0;i<size;i++){
            if(target.elementAt(i) instanceof QueryInParamSet){
                return true;
            }
        }
        return false;
    }


    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("<< QueryFileInfo >>\n");
        sb.append(super.toString());
        if(inSet != null)
            sb.append(inSet.toString());
        return sb.toString();
    }


    /**
     * Frame and dialog parents are mutually exclusive, so setting one clears the other; the dialog
     * parent takes priority when creating the input dialog.
     */
    public static void setParentFrame(Frame frame){
        parentFrame = frame;
        parentDialog = null;
    }

    public static void setParentDialog(JDialog dialog){
        parentDialog = dialog;
        parentFrame = null;
    }

    public static Frame getParentFrame(){
        return parentFrame;
    }

    public static JDialog getParentDialog(){
        return parentDialog;
    }

    public static IEnterInParamDialog newEnterInParamDialog(Frame parent, QueryFileInfo fileInfo, boolean showCancelButton) throws Exception {
        return new EnterInParamDialog(parent, fileInfo, showCancelButton);
    }

    public static IEnterInParamDialog newEnterInParamDialog(Dialog parent, QueryFileInfo fileInfo, boolean showCancelButton) throws Exception {
        return new EnterInParamDialog(parent, fileInfo, showCancelButton);
    }

    /**
     * Both parents may be null, in which case the frame overload is called with a null parent.
     */
    public static IEnterInParamDialog newEnterInParamDialog(QueryFileInfo fileInfo, boolean showCancelButton) throws Exception {
        if(parentDialog != null){
            return newEnterInParamDialog(parentDialog, fileInfo, showCancelButton);
        }
        else{
            return newEnterInParamDialog(parentFrame, fileInfo, showCancelButton);
        }
    }

    public static boolean containsNullValue(QueryInParamSet inSet)
    {
      boolean hasNull = false;

      QueryInParam[] parameter = inSet.getParameter();
      if(parameter != null && parameter.length > 0)
      {
        int i = 0;
        while(!hasNull && i < parameter.length)
        {
		  // A parameter counts as empty only when it has no default and its value prints as an
		  // empty string; the value must not be null here.
		  hasNull = parameter[i].getDefaultValue() == null && parameter[i].getValue().toString().equals("");
          i++;
        }
      }

      return hasNull;
    }
    
    /**
     * Returns the index of the highest prompt level that holds any parameter, or 0 when there is
     * no sequence or every level is empty.
     */
    public int getMaxParameterOrder()
    {
      // The parameter set must be non-null here.
      IQueryInParam[][] paramInSequence = inSet.getParameterInPromptSequence();
      if(paramInSequence != null)
      {
        for(int i=paramInSequence.length-1; i>=0; i--)
        {
          for(int j=0; j< paramInSequence[i].length; j++)
          {
            if(paramInSequence[i][j] != null)
            {
              return i;
            }
          }
        }
      }
      return 0;
    }
    /**
     * Returns a zero-like placeholder for a SQL type after mapping it with DataType.mapType;
     * date-like codes give the epoch date and unknown codes give an empty string.
     */
    public static Object getEmptyValue(int type)
     {
          // type codes as returned by DataType.mapType
          type = DataType.mapType(type);
         	if(type == 13)
         		return Long.valueOf(0);
         	else if(type == 0)
         		return Boolean.FALSE;
         	else if(type == 11)
         		return(byte)0;
         	else if(type == 12)
         	    return(short)0;
         	else if(type == 2)
         		return 0;
         	else if(type == 1)
         		return Long.valueOf(0);
         	else if(type == 3)
         		return 0F;
         	else if(type == 4)
         		return 0.0D;
         	else if (type == 8||type == 9||type == 10)
         		return new Date(0);
         	else
         		return "";
     }

  }
