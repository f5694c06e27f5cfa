package sellerio.common.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.parser.ConditionNode;
import sellerio.common.paramquery.parser.GenericParser;
import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.IJNDIDatabaseInfo;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;

/**
 * Client side of the distinct-value, select and test-SQL requests. Every public method opens its
 * own connection, sends one message and reads one reply. The connection is closed on success and
 * on every failure path.
 */
public class ReadDBdistinct {

    public static final String IS_NULL = "IS NULL";
    
	/**
	 * A paramorder of -1 means no prompt values are substituted. A QueryFileInfo query only has
	 * its comments stripped.
	 */
	public static Vector getDistinct(IDatabaseInfo dbInfo,String tablename, String columnname)throws Exception{
		return getDistinct(dbInfo,tablename,columnname,-1);
	}
	
	public static Vector getDistinct(IDatabaseInfo dbInfo,String tablename, String columnname,int paramorder)throws Exception{

		// switch the query according to the dbInfo
		dbInfo=modifyQuery(dbInfo,paramorder, tablename, columnname);
	
		
		// The connection is opened only after the query is rewritten, so a rewrite that throws
		// leaves no connection to close.
		sellerio.common.network.IConnection socket = ServerMessage.createConnection();

		// send a get distinct values message to the server
		sendMessage(socket, dbInfo, tablename, columnname);

		Vector result = receiveReply(socket); // receive the reply from the server
		return result;
	}
	
	/**
	 * In the JNDI variant a paramorder of -1 returns dbInfo unchanged; its comments are not
	 * stripped.
	 */
	public static Vector getDistinct(IJNDIDatabaseInfo dbInfo,String tablename,String columnname)throws Exception{
		return getDistinct(dbInfo,tablename,columnname,-1);
	}
	
	/**
     * Get the distinct values of one column
     * @param dbInfo IJNDIDatabaseInfo
     * @param tablename String
     * @param columnname String
     * @param paramorder int number of prompt levels whose values are substituted into the query; <=0 keeps the query
     * @return Vector
     */
    public static Vector getDistinct(IJNDIDatabaseInfo dbInfo,String tablename, String columnname,int paramorder)throws Exception{
          
		// switch the query according to the dbInfo
		dbInfo=modifyQuery(dbInfo,paramorder, tablename, columnname);
    	
        sellerio.common.network.IConnection socket = ServerMessage.createConnection();
        
        // for jndi DataSource
        sendMessage(socket,dbInfo,tablename,columnname); // send a get distinct values message to the server
        Vector result = receiveReply(socket); // receive the reply from the server
        return result;
    }



	/**
	 * useDefaultValue is sent to the server and also shapes the reply. In mode 2 the data type is
	 * appended to the value list.
	 */
	public static Vector executeSqlSelect(IDatabaseInfo dbInfo,String sql,int useDefaultValue)throws Exception{
	
		sellerio.common.network.IConnection socket = ServerMessage.createConnection();

		sendMessage(socket, dbInfo, sql, useDefaultValue); // send a select sql message to the server

		Vector result = receiveReply_sqlSelect(socket, useDefaultValue); // receive the reply from the server
		return result;
	}

	/**
	 * No mode int is sent, and the reply is read as mode 0, so no data type is appended.
	 */
	public static Vector executeSqlSelect(IJNDIDatabaseInfo dbInfo,String sql)throws Exception{
		sellerio.common.network.IConnection socket = ServerMessage.createConnection();

		sendMessage(socket, dbInfo, sql); // send a select sql message to the server

		Vector result = receiveReply_sqlSelect(socket); // receive the reply from the server
		return result;
	}
	
	/**
	 * Returns the server's test result text. A non-success status is thrown as an Exception
	 * carrying the server's message.
	 */
	public static String testSqlSelect(IDatabaseInfo dbInfo,String sql,boolean isDefaultSQL)throws Exception{

		sellerio.common.network.IConnection socket = ServerMessage.createConnection();

		// send a test sql message to the server
		sendMessage(socket, dbInfo, sql, isDefaultSQL);

		String result = receiveReply_testSql(socket); // receive the reply from the server
		return result;
	}


	/*@!
	 * web server -> paramquery server:
	 * 		short			message signature (test sql)
	 * 		DatabaseInfo	database connection information
	 *		String			sql statement
	 *  	boolean			whether the sql is the default sql
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,IDatabaseInfo dbInfo, String sql,boolean isDefaultSQL) throws Exception {
		// The whole message is built in memory first, so the content length can be set before any
		// byte reaches the connection.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.PREPARE_SQL_SLAVE);
		(new DBInfoBasic(dbInfo)).write(dout);
		// The SQL uses the long string form, while table and column names use writeString. The
		// server must read each field with the matching reader, in this order.
		IOUtil.writeLongString(dout, Coder.encode(sql));
        dout.writeBoolean(isDefaultSQL);
		// If sending fails, the connection is closed before rethrowing, so the caller is never
		// left holding it.
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			socket.close();
			throw ex;
		}
	}

	/*@!
	 * web server -> paramquery server:
	 * 		short			message signature (execute select sql)
	 * 		DatabaseInfo	database connection information
	 *		String			sql statement
	 *  	int				default value mode
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,IDatabaseInfo dbInfo, String sql,int defaultValue) throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.SQL_SELECT_SLAVE);
		(new DBInfoBasic(dbInfo)).write(dout);
		IOUtil.writeLongString(dout, Coder.encode(sql));
        // The mode follows the SQL. The same value is passed to receiveReply_sqlSelect.
        dout.writeInt(defaultValue);
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			socket.close();
			throw ex;
		}
	}

	/*@!
	 * web server -> paramquery server:
	 * 		short			message signature (get distinct values)
	 * 		DatabaseInfo	database connection information
	 *		String			table name
	 *  	String			column name
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,IDatabaseInfo dbInfo
                        , String tableName, String columnName) throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.DBDISTINCT_SLAVE);
		(new DBInfoBasic(dbInfo)).write(dout);
                IOUtil.writeString(dout, Coder.encode(tableName));
                // The table name comes before the column name; the order must match the server's
                // reader.
                IOUtil.writeString(dout, Coder.encode(columnName));
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
		    socket.close();
			throw ex;
		}
	}

	/*@!
	 * web server -> paramquery server:
	 * 		short			message signature (execute select sql)
	 * 		DatabaseInfo	database connection information
	 *		String			sql statement
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,IJNDIDatabaseInfo dbInfo, String sql) throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.SQL_SELECT_SLAVE);
		(new DBInfoBasic(dbInfo)).write(dout);
		IOUtil.writeLongString(dout, Coder.encode(sql));
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			socket.close();
			throw ex;
		}
	}

	/*@!
	 * web server -> paramquery server:
	 * 		short			message signature (get distinct values)
	 * 		DatabaseInfo	database connection information
	 *		String			table name
	 *  	String			column name
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,IJNDIDatabaseInfo dbInfo
                        , String tableName, String columnName) throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.DBDISTINCT_SLAVE);
		
		//*** use the same class to save
		(new DBInfoBasic(dbInfo)).write(dout);
        IOUtil.writeString(dout, Coder.encode(tableName));
        IOUtil.writeString(dout, Coder.encode(columnName));
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
		    socket.close();
			throw ex;
		}
	}
	/*@!
	 * paramquery server -> web server:
	 * 		int				status, 0 if no error
	 * 		String			error message if status is not 0, otherwise the test result
	 */	
	 private static String receiveReply_testSql(sellerio.common.network.IConnection socket) throws Exception {
		 try {
              
		     DataInputStream dstream = new DataInputStream(socket.getInputStream());
			 // On a non-success status, an error string follows in place of the result.
			 int status = dstream.readInt();
			 if (status != ServerMessage.SUCCESS)
				 throw new Exception(IOUtil.readString(dstream, true));
			 String message = IOUtil.readString(dstream, true);
			 dstream.close();
			 socket.close();
			 return message;
		 } catch (Exception ex) {
			 // Close is wrapped in its own try, so a failing close cannot replace the original
			 // exception.
			 try { socket.close(); } catch (Exception ignore) {}
			 throw ex;
		 } catch (Error err) {
			 try { socket.close(); } catch (Exception ignore) {}
			 // Errors are rethrown as a plain Exception that keeps only the message, not the type
			 // or stack trace.
			 throw new Exception(err.getMessage());
		 }
	 }


	 private static Vector receiveReply(sellerio.common.network.IConnection socket) throws Exception {
		 try {
            
		     DataInputStream dstream = new DataInputStream(socket.getInputStream());
			 int status = dstream.readInt();
			 if (status != ServerMessage.SUCCESS)
				 throw new IOException(IOUtil.getErrorString(status) + IOUtil.readString(dstream, true));
			 int dataType = dstream.readInt();
			 // A count of zero or less yields an empty vector.
			 int nDistinctValue = dstream.readInt();
             // the "has strings" flag is not used for distinct values
             dstream.readBoolean();

			 Vector output = new Vector();

			 for (int i=0; i<nDistinctValue; i++) {
				// Every value is decoded with the one column data type and the current protocol
				// version.
				Object value = DataType.read(dstream, dataType, ServerMessage.getVersion(), true);
				output.addElement(value);
			 }
			 dstream.close();
			 socket.close();
			 return output;
		 } catch (Exception ex) {
			 try { socket.close(); } catch (Exception ignore) {}
			 throw ex;
		 } catch (Error err) {
			 try { socket.close(); } catch (Exception ignore) {}
			 throw new Exception(err.getMessage());
		 }
	 }

    private static Vector receiveReply_sqlSelect(
                          sellerio.common.network.IConnection socket) throws Exception {
        return receiveReply_sqlSelect(socket, 0);
    }

	 /*@!
	     * paramquery server -> web server:
	     *      int             status, 0 if no error
	     *      String          error message if status is not 0
	     *      int             data type
	     *      int             number of values
	     *      boolean         whether each value is preceded by a string
	     *      values
		 */
    private static Vector receiveReply_sqlSelect(
                          sellerio.common.network.IConnection socket, int defaultValue) throws Exception {
        try {
            DataInputStream dstream = new DataInputStream(
                 socket.getInputStream()
                 );
            int status = dstream.readInt();
            if (status != ServerMessage.SUCCESS)
                throw new IOException(IOUtil.getErrorString(status) + IOUtil.readString(dstream, true));
            int dataType = dstream.readInt();
            // A count of zero or less yields empty lists.
            int nDistinctValue = dstream.readInt();
            boolean hasStrings = dstream.readBoolean();

            Vector output = new Vector();
			Vector returnOutput=new Vector();
            Vector output1 = null;
            // With strings, output holds the strings and output1 the values, paired by index. The
            // result is then [output, output1]; otherwise it is [output]. For example, mode 2 with
            // three values and no strings gives [[v1, v2, v3, dataType]].
            if (hasStrings) {
                output1 = new Vector();
                //if hasStrings, read the string first, then the object
                for (int i = 0; i < nDistinctValue; i++) {
                    String tmpstr = IOUtil.readString(dstream, true);
                    output.addElement(tmpstr);
                    Object value = DataType.read(dstream, dataType, ServerMessage.getVersion(), true);
                    output1.addElement(value);
                }
            }
            else{
                for (int i = 0; i < nDistinctValue; i++) {
                    Object value = DataType.read(dstream, dataType, ServerMessage.getVersion(), true);
                    output.addElement(value);
                }
			}

			// in mode 2 the data type is appended after the values
			if(defaultValue == 2)
				output.addElement(dataType);

			returnOutput.addElement(output);
			if(output1!=null)
				returnOutput.addElement(output1);

			dstream.close();
            socket.close();
			return  returnOutput;
        } catch (Exception ex) {
            // The stack trace is printed, but the exception still reaches the caller.
            ex.printStackTrace();
            try {
                socket.close();
            } catch (Exception ignore) {}
            throw ex;
        } catch (Error err) {
            try {
                socket.close();
            } catch (Exception ignore) {}
            throw new Exception(err.getMessage());
        }
    }
 /*@!
  * Switch the query according to the dbinfo.
  * @param dbInfo IDatabaseInfo type: DatabaseInfo or QueryFileInfo
  * @return IDatabaseInfo the switched query
  */
 private static IDatabaseInfo modifyQuery(IDatabaseInfo dbInfo,int paramorder,String tablename,String columnname){

     String originalquery;
     String modifiedquery;
	 //if it is queryfile
	 if(dbInfo instanceof QueryFileInfo && paramorder>0){

		originalquery = dbInfo.getQuery();
        // Comments are removed before the alias lookup and substitution, so both see the same
        // text.
        originalquery=QueryParser.removeComments(originalquery);
        String tablealias=null;

		//get the alias for that table
		String[] tablenames=QueryParser.getAllTableNames(originalquery,false,true,false);
		// Names and aliases are paired by index only when both lists have the same length.
		// Otherwise tablealias stays null and the column is left unqualified.
		String[] aliasnames=QueryParser.getAllTableNames(originalquery,false,false,false);
		if(tablenames!=null && aliasnames !=null){
			if(tablenames.length==aliasnames.length){
				for(int i=0;i<tablenames.length;i++){
					// The match is exact and case-sensitive. tablename must not be null when the
					// query names any table.
					if(tablename.equals(tablenames[i])){
						tablealias=aliasnames[i];
						break;
					}
				}
			}
		}
		
		// get the parameters with order less than paramOrder
		Vector params = new Vector();
		QueryInParam[][] paramInSequence = ((QueryFileInfo)dbInfo).getInSet().getParameterInPromptSequence();

        // paramorder must not exceed the number of prompt levels. For example, paramorder 2 takes
        // every non-null parameter of levels 0 and 1.
        for(int i=0; i<paramorder;i++){
                for(int j=0; j< paramInSequence[i].length; j++){
                    if (paramInSequence[i][j] != null) {
                        params.add(paramInSequence[i][j]);
                    }
                }
            }

		//construct the parameter array
		Object[][] paramValue= new Object[params.size()][2];
		try{
			for(int i=0;i<params.size();i++) {
				paramValue[i][0] = ((QueryInParam)params.elementAt(i)).getParamName();
			    if(params.elementAt(i) instanceof IQueryMultiValueInParam) {
				    //get the selected values of the parameter
				    Vector selectvalue = ((IQueryMultiValueInParam)params.elementAt(i)).getValues(); 
				    Vector<String> selectvalueStr = new Vector<>();
				    if(selectvalue != null) { 
					    for(int j = 0; j < selectvalue.size(); j++) {
						    Object value = selectvalue.elementAt(j);
						    // A null value becomes the literal IS NULL. A null selection list
						    // becomes a single IS NULL entry.
						    String valueString = IS_NULL;
						    if (value != null) {
							  valueString = value.toString();
						    }		 
						    // get the DBNAME
                            ReadDatabase readDB = new ReadDatabase(dbInfo.getURLString(), dbInfo.getDriverName(), dbInfo.getUserID(), dbInfo.getPassword());
                            String DBName = readDB.getProductName();
							if (value instanceof String) {
								// Strings are single-quoted with embedded quotes doubled: O'Brien
								// becomes 'O''Brien'.
								valueString = "\'" + ((String)value).replace("'", "''") + "\'";
							} else if (value instanceof Timestamp) {
								// For ACCESS, a timestamp is wrapped in # and cut to its first 19
								// characters, so the fractional seconds (e.g. ".0") are dropped.
								// Other types keep their plain toString form, unquoted.
								if (DBName.equalsIgnoreCase("ACCESS"))
								    valueString = "#" + value.toString().substring(0, 19) + "#";
							    else 
								    valueString = "\'" + value + "\'";
							} else if (value instanceof Date) {
								if (DBName.equalsIgnoreCase("ACCESS"))
								    valueString = "#" + value + "#";
							    else 
								    valueString = "\'" + value + "\'";
							}
						    selectvalueStr.addElement(valueString);
					    }
				    } else {
					    selectvalueStr.addElement(IS_NULL);
				    }
					paramValue[i][1]= selectvalueStr;
 				} else {
					Object value = ((QueryInParam)params.elementAt(i)).getValue();
					String valueString = IS_NULL;
					if (value != null) {
						valueString = value.toString();
					}
					if (paramorder >= 1)
					{
						// a first-level parameter set to its "All" option adds no condition
						QueryInParam qip = (QueryInParam)params.get(i);
						int paramOrder = ((QueryFileInfo)dbInfo).getInSet().getParameterOrder(qip.getParamName());

						// The skipped row keeps a null value and no quoting is applied.
						if ( (0 == paramOrder) && (value != null) && value.equals(qip.getAllOptionLabel()) )
						{
							paramValue[i][1] = null;
							continue;
						}

					}

					// get the DBNAME
					ReadDatabase readDB = new ReadDatabase(dbInfo.getURLString(), dbInfo.getDriverName(), dbInfo.getUserID(), dbInfo.getPassword());
					String DBName = readDB.getProductName();
					// Same quoting rules as the multi-value branch above.
					if (value instanceof String) {
						valueString = "\'" + ((String)value).replace("'", "''") + "\'";
					} else if (value instanceof Timestamp) {
						if (DBName.equalsIgnoreCase("ACCESS"))
							valueString = "#" + value.toString().substring(0, 19) + "#";
						else 
							valueString = "\'" + value + "\'";
					} else if (value instanceof Date) {
						if (DBName.equalsIgnoreCase("ACCESS"))
							valueString = "#" + value + "#";
						else 
							valueString = "\'" + value + "\'";
					}
					paramValue[i][1]	= valueString;
				}
			}
 		}catch(Exception ex){
			ex.printStackTrace();
		}
		//substitute the query with parameters
		modifiedquery=QueryParser.substituteParameters(originalquery,paramValue);

		// Without a condition tree, the substituted query is used unchanged.
		ConditionNode root=GenericParser.getConditionTree(modifiedquery);
		
		if(root!=null){
			//remove the parameter condition 
			root=GenericParser.removeParameterConditions(root);
			//remove the condition in which the columnname=... after parameter substitution
			root=GenericParser.removeCondition(root, columnname);

			//if root is not null,construct the modified query
			if(root!=null)
				modifiedquery="Select Distinct "+(tablealias==null ? columnname: tablealias+"."+columnname)
			                   +" From "+GenericParser.getQueryPart(originalquery, GenericParser.FROM)
							   +" Where "+root.toString();
			
		}

		//setQuery
		dbInfo=new DBInfoBasic(dbInfo);
        ((DBInfoBasic)dbInfo).setQuery(modifiedquery);
		
 }else if(dbInfo instanceof QueryFileInfo && paramorder<=0){
	    //remove the comments

	    originalquery = dbInfo.getQuery();
        // With no prompt levels to apply, only the comments are removed.
        modifiedquery=QueryParser.removeComments(originalquery);
	
		//setQuery
		dbInfo=new DBInfoBasic(dbInfo);
        ((DBInfoBasic)dbInfo).setQuery(modifiedquery);
	 }
	 	 
	 return dbInfo;
	  }
    
	/*@!
	 * Switch the query according to the dbinfo.
     * @param dbInfo IJNDIDatabaseInfo type: DatabaseInfo or QueryFileInfo
     * @return IJNDIDatabaseInfo the switched query
	 */
	private static IJNDIDatabaseInfo modifyQuery(IJNDIDatabaseInfo dbInfo,int paramorder,String tablename,String columnname){
	    
	    String originalquery;
	    String modifiedquery;
		//if it is queryfile
		if(dbInfo instanceof QueryFileInfo && paramorder>0){

			originalquery = dbInfo.getQuery();

			String tablealias=null;

			//get the alias for that table
			String[] tablenames=QueryParser.getAllTableNames(originalquery,false,true,false);
			String[] aliasnames=QueryParser.getAllTableNames(originalquery,false,false,false);
			if(tablenames!=null && aliasnames !=null){
				if(tablenames.length==aliasnames.length){
					for(int i=0;i<tablenames.length;i++){
						if(tablename.equals(tablenames[i])){
							tablealias=aliasnames[i];
							break;
						}
					}
				}
			}
			
			// get the parameters with order less than paramOrder
			Vector params = new Vector();
			QueryInParam[][] paramInSequence = ((QueryFileInfo)dbInfo).getInSet().getParameterInPromptSequence();			

	        for(int i=0;i<paramorder;i++){
	            for(int j=0;j<paramInSequence[i].length;j++){
	                if(paramInSequence[i][j]!=null)
	                    params.add(paramInSequence[i][j]);
	            }
	        }
			
			//construct the parameter array
			String[][] paramValue= new String[params.size()][2];
			for(int i=0;i<params.size();i++) {
				paramValue[i][0] = ((QueryInParam)params.elementAt(i)).getParamName();
				Object value = ((QueryInParam)params.elementAt(i)).getValue();
				String valueString = IS_NULL;
				if (value != null) {
					valueString = value.toString();
				}
				// Strings get their quotes doubled; Date and Timestamp values are always
				// single-quoted; other types stay unquoted.
				if (value instanceof String)
					valueString = "\'" + ((String)value).replace("'", "''") + "\'";
				else if (value instanceof Date || value instanceof Timestamp)
					valueString = "\'" + value + "\'";
				paramValue[i][1]= valueString;
			}
			
			//substitute the query with parameters
			modifiedquery=QueryParser.substituteParameters(originalquery,paramValue);

			ConditionNode root=GenericParser.getConditionTree(modifiedquery);
			
			if(root!=null){
				//remove the parameter condition 
				root=GenericParser.removeParameterConditions(root);
				//remove the condition in which the columnname=... after parameter substitution
				root=GenericParser.removeCondition(root, columnname);

				//if root is not null,construct the modified query
				if(root!=null)
					modifiedquery="Select Distinct "+(tablealias==null ? columnname: tablealias+"."+columnname)
					               +" From "+GenericParser.getQueryPart(originalquery, GenericParser.FROM)
								   +" Where "+root.toString();
				
			}
			
			//setQuery
			dbInfo=new DBInfoBasic(dbInfo);
            ((DBInfoBasic)dbInfo).setQuery(modifiedquery);
			
        }
		return dbInfo;
    }

}
