/*
 * Builds the list of column name and SQL type pairs that a chart data source will produce, from
 * column arrays, XML field descriptions, data files, database queries, EJB, SOAP, SalesForce and
 * Excel sources. When transposition is requested, columns flagged in the boolean array are
 * collapsed into a trailing "ColumnLabel" VARCHAR column and a "Value" column, while unflagged
 * columns keep their order. ServerMessage flags decide whether file and database metadata comes
 * from the message classes or is computed locally. Single pairs are serialized by write and
 * restored by read in the same field order.
 */
package sellerio.chart;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;
import java.util.logging.Level;

import sellerio.chart.message.ReadDBqueryMeta;
import sellerio.chart.message.ReadDataFileMeta;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;
import sellerio.util.StreamResultSet;
import sellerio.util.internal.Coder;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.TransposeRS;

public class ColMetaData
{
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ColMetaData.class.getName());
	String columnName;
	int sqlType;

	public ColMetaData(String columnName, int sqlType)
	{
		this.columnName = columnName;
		this.sqlType = sqlType;
	}
	public String getColumnName()
	{
		return columnName;
	}
	public int getSQLType()
	{
		return sqlType;
	}
	/**
	 * Writes the Coder-encoded name and then the type as an int; read must consume them in this
	 * same order.
	 */
	public void write(java.io.DataOutputStream dout) throws java.io.IOException
	{
		IOUtil.writeString(dout, Coder.encode(columnName));
		dout.writeInt(sqlType);
	}
	/**
	 * The stream version is passed to Coder.decode so that names written under other versions
	 * decode correctly.
	 */
	public static ColMetaData read(java.io.DataInputStream din, int version) throws java.io.IOException
	{
		String columnName = Coder.decode(IOUtil.readString(din, true), version);
		int sqlType = din.readInt();
		return new ColMetaData(columnName, sqlType);
	}
	/**
	 * Only entries 0 through length-2 become pairs, so an array of 4 ColData yields 3 entries; an
	 * empty array yields an empty vector.
	 */
	public static Vector<ColMetaData> getVector(ColData[] colData)
	{
		Vector<ColMetaData> output = new Vector<ColMetaData>();
		int nColumn = colData.length - 1;
		for (int i = 0; i < nColumn; i++)
			output.addElement(new ColMetaData(colData[i].getName(), colData[i].getOriginalDataType()));

		return output;
	}
	/**
	 * doTranspose must be at least as long as xmlInfo; the non-transposed branch uses every field,
	 * in order.
	 */
	public static Vector<ColMetaData> getVector(XMLFieldInfo[] xmlInfo, boolean transposeData, boolean[] doTranspose)
	{
		Vector<ColMetaData> output = new Vector<ColMetaData>();
		if (transposeData)	{	//	transform data as multi-dimension data
			int[] transposeCol = new int[TransposeRS.countTransposeColumn(doTranspose)];
			// Example: 4 fields with 2 flagged give 4 - 2 + 2 = 4 slots, the two unflagged fields
			// followed by ColumnLabel and Value.
			final int NCOL = doTranspose.length - transposeCol.length + 2;
			String[] colNames = new String[NCOL];
			int[] colTypes = new int[NCOL];
			Object[] seriesName = new Object[transposeCol.length];
			int j = 0, k = 0;
			// Unflagged columns fill the leading slots in order, while every flagged column
			// overwrites the Value type, so the last flagged column's type is what bestMap
			// receives.
			for (int i = 0; i < doTranspose.length; i++)	{	//	assuming doTranspose.length == xmlInfo.length
				if (!doTranspose[i])	{
					colNames[j] = xmlInfo[i].getAlias();
					colTypes[j++] = getDataType(xmlInfo[i]);
				}
				else	{
					colTypes[colNames.length - 1] = getDataType(xmlInfo[i]);
					seriesName[k++] = xmlInfo[i].getAlias();
				}
			}
			colNames[colNames.length - 2] = "ColumnLabel";
			colNames[colNames.length - 1] = "Value";
			colTypes[colNames.length - 2] = Types.VARCHAR;
			// Called only after every slot of colTypes is filled, with the aliases of the flagged
			// fields in field order.
			TransposeRS.bestMap(seriesName, colTypes);

			for (int i = 0; i < colNames.length; i++)
				output.addElement(new ColMetaData(colNames[i], colTypes[i]));

			return output;
		}

		int nColumn = xmlInfo.length;
		for (int i = 0; i < nColumn; i++)
			output.addElement(new ColMetaData(xmlInfo[i].getAlias(), getDataType(xmlInfo[i])));
		return output;
	}
	/**
	 * XML type 1 takes the element's data type and type 2 the attribute's; any other kind yields
	 * -1 as the column type.
	 */
	private static int getDataType(XMLFieldInfo leafNode)
	{
		if (leafNode.getXMLType() == 1)
			return DataType.findType(leafNode.getElementDataType());
		else if (leafNode.getXMLType() == 2)
			return DataType.findType(leafNode.getAttributeDataType());
		return -1;
	}
	public static Vector<ColMetaData> getEJBVector(String remoteName, boolean transpose, boolean[] transposeCol)
	{
		return EJBAccess.getColMetaData(remoteName, transpose, transposeCol);
	}
	/**
	 * Uses data type 2 as the default.
	 */
	public static Vector<ColMetaData> getVector(String dataFilename, boolean transposeData, boolean[] transposeCol) throws Exception
	{
		return getVector(dataFilename, transposeData, transposeCol, 2);
	}
	public static Vector<ColMetaData> getVector(String dataFilename, boolean transposeData, boolean[] transposeCol, int dataType) throws Exception
	{
		return getVector(dataFilename, transposeData, transposeCol, dataType, null);
	}
	/**
	 * Failures are logged and turned into null, so callers must check for null rather than catch
	 * an exception; transposition is already applied by the access class.
	 */
	public static Vector<ColMetaData> getVector(SOAPQueryFileInfo soapInfo, boolean transposeData, boolean[] transposeCol)
	{
		try	{
			return getVector(SOAPAccess.retrieveResult(soapInfo, transposeData, transposeCol));
		} catch (Exception ex)	{
			LOGGER.log(Level.WARNING, "Failed to get data from SOAP", ex);
			return null;
		}
	}
	public static Vector<ColMetaData> getVector(SalesForceQueryFileInfo sfQueryInfo, boolean transposeData, boolean[] transposeCol)
	{
		try	{
			return getVector(SalesForceAccess.getColData(sfQueryInfo, transposeData, transposeCol));
		} catch (Exception ex)	{
			LOGGER.log(Level.WARNING, "Failed to get data from SalesForce", ex);
			return null;
		}
	}
	public static Vector<ColMetaData> getVector(ExcelFileInfo excelInfo, boolean transposeData, boolean[] transposeCol)
	{
		try	{
			return getVector(ExcelAccess.getColData(excelInfo, transposeData, transposeCol));
		} catch (Exception ex)	{
			LOGGER.log(Level.WARNING, "Failed to get data from Excel file", ex);
			return null;
		}
	}
	/**
	 * Opens the stream before choosing a reader and closes it in finally whichever branch runs,
	 * including the XML and class branches that do not read from it.
	 */
	private static Vector<ColMetaData> makeFromLocalDataFile(String dataFilename, boolean transposeData, boolean[] transposeCol, int dataType) throws Exception
	{
		InputStream inputStream = new ReadDataFile().getInputStream(dataFilename);
		Vector<ColMetaData> output = new Vector<ColMetaData>();
		try	{
			IResultSet rs;
			// XML format or data type 4 selects the XML reader, data type 6 the class reader, and
			// anything else parses the opened stream.
			if (IOUtil.isXMLFormat(dataFilename) || dataType == 4)
				rs = new ReadDataFile().createXMLResultSet(dataFilename);	//	ex. itemlist.xml
			else	{
				if (dataType == 6)	{
					rs = new ReadDataFile().getClassResultSet(dataFilename);
				} else	{
					rs = new StreamResultSet(inputStream);
				}
			}
			IRSMetaData metaData = rs.getMetaData();
			int nColumn = metaData.getColumnCount();
			// Result set metadata is 1-based, so i runs from 1 to the column count inclusive.
			for (int i = 1; i <= nColumn; i++)
				output.addElement(new ColMetaData(metaData.getColumnName(i), metaData.getColumnType(i)));
			rs.close();
		} finally	{
			if (inputStream != null)
				inputStream.close();
		}

		// Transposition is applied after the result set has been closed, working only on the
		// collected pairs.
		if (transposeData)
			return transposeVector(output, transposeCol);
		return output;
	}

//		Vector patameters specify array of parameter used for "select xxx from yyy where ?=aaa AND ?=bbb".
//		The vector may contain input parameter values(QueryInParamSet) for prepared-stmt or callable-stmt
	public static Vector<ColMetaData> getVector(Vector parameters, DBInfoBasic dbInfo, boolean transposeData, boolean[] transposeCol) throws Exception
	{
		if (ServerMessage.useServer)	{
			return ReadDBqueryMeta.getMeta(parameters, dbInfo, transposeData, transposeCol);
		}
		return makeFromLocalDB(parameters, dbInfo, transposeData, transposeCol);
	}
//		Vector patameters specify array of parameter used for "select xxx from yyy where ?=aaa AND ?=bbb".
//		The vector may contain input parameter values(QueryInParamSet) for prepared-stmt or callable-stmt
	public static Vector<ColMetaData> makeFromLocalDB(Vector parameters, DBInfoBasic dbInfo, boolean transposeData, boolean[] transposeCol) throws Exception
	{
		Vector<ColMetaData> output = new Vector<ColMetaData>();
		// Opened before the try, so a failure here leaves nothing for the finally block to close.
		Connection conn = dbInfo.openConnection();
		Statement stmt = null;
		PreparedStatement pStmt = null;
		CallableStatement callstmt = null;
		ResultSet rs = null;
		String query = dbInfo.getQuery();
		try	{
			boolean hasParameter = QueryFileInfo.hasParameter(parameters);
			if (QueryParser.isCallableStmt(query))	{	//	"{call sp_aaa}" or "{call sp_aaa(?, 'X', ?)}" or "{? = call spxxx}"
				// The query text is converted before preparing the call, and values are bound only
				// after preparation, since binding needs the prepared statement.
				if (hasParameter)
					query = findInParam(parameters).convertToJDBCquery(query);
				callstmt = conn.prepareCall(query);
				if (hasParameter)
					findInParam(parameters).setStmtValue(callstmt);
				rs = callstmt.executeQuery();
				// stmt is pointed at whichever statement ran so that the finally block closes it
				// along with the result set and connection.
				stmt = callstmt;
			}
			else if (QueryParser.isPreparedStmt(query))	{	//	"select xxx from yyy where mm='AA' AND nn=?"
				if (hasParameter)
					query = findInParam(parameters).convertToJDBCquery(query);
				pStmt = conn.prepareStatement(query);
				if (hasParameter)
					findInParam(parameters).setStmtValue(pStmt);
				rs = pStmt.executeQuery();
				stmt = pStmt;
			}
			else	{	//	"select xxx from yyy where mm='AA' AND nn=Cql"
				stmt = conn.createStatement();
				rs = stmt.executeQuery(query);
			}
			ResultSetMetaData rsmd = rs.getMetaData();
			int nColumn = rsmd.getColumnCount();
			for(int j = 1; j <= nColumn; j++)	{
				int sqlType = rsmd.getColumnType(j);
				String columnName = rsmd.getColumnName(j);
				output.addElement(new ColMetaData(columnName, sqlType));
			}
		} finally	{
			CloseUtils.close(rs);
			CloseUtils.close(callstmt);
			CloseUtils.close(stmt);
			CloseUtils.close(conn);
		}

		if (transposeData)
			return transposeVector(output, transposeCol);
		return output;
	}
	/**
	 * Returns the first QueryInParamSet in the vector, or null when none is present.
	 */
	private static QueryInParamSet findInParam(Vector parameter)
	{
		for (int i = 0; i < parameter.size(); i++)	{
			Object target = parameter.elementAt(i);
			if (target instanceof QueryInParamSet)
				return (QueryInParamSet)target;
		}

		return null;
	}
//		the Value column takes the type of the transposed columns, or DOUBLE if they differ
	static Vector<ColMetaData> transposeVector(Vector<ColMetaData> target, boolean[] transposeCol) throws IllegalArgumentException
	{
		// A null flag array is replaced by TransposeRS's default for this column count; otherwise
		// it needs at least target.size() entries.
		if (transposeCol == null)
			transposeCol = TransposeRS.getDefaultTransposeColumn(target.size());
		Vector<ColMetaData> output = new Vector<ColMetaData>();
		// BIGINT serves as the starting value, so the first flagged column's type is taken as is;
		// flagged INTEGER and INTEGER give INTEGER, while INTEGER and FLOAT give DOUBLE.
		int type = Types.BIGINT;
		for (int i = 0; i < target.size(); i++)	{
			if (transposeCol[i] == false)
				output.addElement(target.elementAt(i));
			else	{
				if (type == Types.BIGINT)
					type = target.elementAt(i).getSQLType();
				else if (target.elementAt(i).getSQLType() != type)
					type = Types.DOUBLE;
			}
		}
		output.addElement(new ColMetaData("ColumnLabel", Types.VARCHAR));
		output.addElement(new ColMetaData("Value", type));
		return output;
	}
	public static Vector<ColMetaData> getVector(String dataFilename, boolean transposeData, boolean[] transposeCol, int dataType, QueryInParamSet inSet) throws Exception 
	{
		// Local reading happens only when the server is not used and the load-balancer flag is
		// set; every other combination goes through ReadDataFileMeta.
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer)	{
			return makeFromLocalDataFile(dataFilename, transposeData, transposeCol, dataType, inSet);
		}
		return ReadDataFileMeta.getMeta(dataFilename, transposeData, transposeCol, dataType, inSet);
	}
	/**
	 * With a parameter set, the class result set is built from those parameters; without one, this
	 * falls back to the four-argument reader, which ignores inSet.
	 */
	private static Vector<ColMetaData> makeFromLocalDataFile(String dataFilename, boolean transposeData, boolean[] transposeCol, int dataType, QueryInParamSet inSet) throws Exception
	{
		if (inSet != null)	{
			IResultSet rs = DataFileInput.getClassResultSet(dataFilename, inSet);
			IRSMetaData metaData = rs.getMetaData();
			Vector<ColMetaData> output = new Vector<ColMetaData>();
			int nColumn = metaData.getColumnCount();
			for (int i = 1; i <= nColumn; i++)
				output.addElement(new ColMetaData(metaData.getColumnName(i), metaData.getColumnType(i)));
			rs.close();
			if (transposeData)
				return transposeVector(output, transposeCol);
			return output;
		}
		return makeFromLocalDataFile(dataFilename, transposeData, transposeCol, dataType);
	}
}
