/*
 * Declares the data source of a chart and the rows it holds. The source can be a data file, class
 * file, XML file, database or query file, result set, spreadsheet model, Salesforce query or Excel
 * file, and each kind has its own getter and setter. The row methods then read and edit the loaded
 * data by row id. Setters that load data are declared to throw exceptions, from IOException for
 * files to Exception for database and query sources.
 */
package sellerio.util;

import java.io.IOException;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;

/**
 * The data source of a chart and its rows.
 */
public interface IInputData {
	IColumnMap getColumnMap();
	void setColumnMap(IColumnMap map);
	String getDataFile();
	void setDataFile(String fileName) throws IOException;
	void setDataFile(String fileName, String encoding) throws IOException;
	String getClassFile();
	void setClassFile(String className) throws IOException;
	XMLFileQueryInfo getXMLFileQueryInfo();
	void setXMLFileQueryInfo(XMLFileQueryInfo xmlInfo);
	String getXMLFile();
	void setXMLFile(String xmlFile) throws IOException;
	String getDTDFile();
	boolean isSpreadSheetFormat();
	int[] getTransposedColumn();
	void setTransposedColumn(int[] cols);
	void setSpreadSheetFormat(boolean b);
	/**
	 * Sets the spreadsheet flag and the transposed columns in one call, whereas the one-argument
	 * overload and setTransposedColumn set each on its own.
	 */
	void setSpreadSheetFormat(boolean b, int[] transposeCol);
	IDatabaseInfo getDatabaseInfo();
	void setDatabaseInfo(IDatabaseInfo dbinfo) throws Exception;
	/**
	 * The useNewData flag is passed along with the database information, and the one-argument
	 * overload omits it.
	 */
	void setDatabaseInfo(IDatabaseInfo dbinfo, boolean useNewData) throws Exception;
	String getQueryFilename();
	void setQueryFilename(String filename) throws Exception;
	IQueryFileInfo readQueryFile(String filename) throws Exception;
	void addRow(IRow r);
	void deleteRow(int rowId);
	void updateRow(int rowId, IRow r);
	IRow getRow(int rowId);
	int getRowCount();
	int matchRecord(IRow r);
	IResultSet getData();
	void setData(IResultSet rs) throws Exception;
	/**
	 * The reloadData flag is passed with the result set, and the one-argument overload takes no
	 * flag.
	 */
	void setData(IResultSet rs, boolean reloadData) throws Exception;
	ISpreadSheetModel getSpreadSheetModel();
	void setSpreadSheetModel(ISpreadSheetModel sheet);
	SalesForceQueryFileInfo getSalesForceQueryInfo();
	void setSalesForceQueryInfo(SalesForceQueryFileInfo sfQueryInfo) throws Exception;
	ExcelFileInfo getExcelFileInfo();
	void setExcelFileInfo(ExcelFileInfo excelInfo) throws Exception;
}
