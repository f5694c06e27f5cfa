package sellerio.reportdesigner.report;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.common.client.ReadDatabase;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataSetREF;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class ScriptReportElement extends Operand {
	
	private static final Logger LOGGER = Logger.getLogger(ScriptReportElement.class.getName());
	
	ReportElement elt;
	String tableName;
	String columnName;
	int columnIndex = -1;
	Vector dbColumn;
	String id;
	boolean isThisElt;
	Operand rowIndex;
	Variable var; //Variable type for script-array operand
	int countHelper; 
	boolean useScriptedValue;
	int subReportIndex = -1;
	private Report subReport;

	
	/**
	 * @param tableName
	 * @param columnName
	 */
	public ScriptReportElement(String tableName, String columnName) {	
		this.tableName = tableName;
		this.columnName = columnName;
	}
	
	/**
	 * @param columnIndex
	 */
	public ScriptReportElement(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * @param id
	 */
	public ScriptReportElement(String id) {
		this.id = id;
	}

	/**
	 * @param isThisElt
	 */
	public ScriptReportElement(boolean isThisElt) {
		this.isThisElt = isThisElt;
	}

	public ScriptReportElement(Variable var) {
		this.var = var;
	}
	
	public void setReportElement(ReportElement elt) {
		this.elt = elt;
	}	

	public ReportElement getReportElement() {
		return elt;
	}	
	
	/**
	 * @param columnIndex The columnIndex to set.
	 */
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * @return Returns the columnIndex.
	 */
	public int getColumnIndex(ReportTable table) {
		// This resolves the column lazily and caches the index. When nothing matches, it returns
		// -1 and repeats the search on the next call.
		if(columnIndex < 0 ) {
			LOGGER.finest("table.getColumnCount="+table.getColumnCount());
			LOGGER.finest("columnName="+columnName);
			LOGGER.finest("tableName="+tableName);
			
			for(int i=0; i < table.getColumnCount(); i++) {
				ReportColumn col = table.getColumn(i);
				
				LOGGER.finest("col.getText()="+col.getText());
				
				// When a column carries a DB table name, both the table and the column text must
				// match. Spaces in tableName may also appear as underscores.
				if((tableName != null && col.getDBTableName()!=null && !col.getDBTableName().equalsIgnoreCase(""))) {
					String tableAlias = tableName.replace(' ', '_');
					if((tableName.equalsIgnoreCase(col.getDBTableName()) || tableAlias.equalsIgnoreCase(col.getDBTableName())) && col.getText().trim().equalsIgnoreCase(columnName)) {
						columnIndex = i;
						break;
					}
				}
				else {
					if(col.getText().trim().equalsIgnoreCase(columnName) || col.getText().trim().equalsIgnoreCase(tableName + "." + columnName)) {
						columnIndex = i;
						break;
					}
					else if(col.getID().equalsIgnoreCase(id) || (col.getCustomID() != null && col.getCustomID().equals(id))) {
						columnIndex = i;
						break;
					}
				}
			}
		}
		return columnIndex;
	}
	public void setRowIndex(Operand rowIndex) {
		this.rowIndex = rowIndex;
	}
	public Operand getRowIndex() {
		return rowIndex;
	}
	
	public void setUseScriptedValue(boolean b) {
		useScriptedValue = b;
	}
	
	public boolean isUseScriptedValue() {
		return useScriptedValue;
	}
	
	public String getHeader(ReportTable table) {
		// This shares the match rules of getValue's first pass, so a match here also updates the
		// cached columnIndex.
		if(columnName != null) {
			for(int i=0; i < table.getColumnCount(); i++) {
				ReportColumn col = table.getColumn(i);
				if((tableName != null && col.getDBTableName()!=null && !col.getDBTableName().equalsIgnoreCase(""))) {
					if(tableName.equalsIgnoreCase(col.getDBTableName()) && col.getText().trim().equalsIgnoreCase(columnName)){
						columnIndex = i;
						break;
					}					
				}
				else if(col.getText().trim().equalsIgnoreCase(columnName)) {
					columnIndex = i;
					break;
				}
			}
		}
		if(columnIndex >= 0) {
			ReportColumn column = table.getColumn(columnIndex);
			if(column != null) return column.getText();
		}
		return "";
	}
	@Override
	public Object getValue(ReportTable table, int indexRow, int pageNO,
			int groupNO, int totalPage, int totalNumGroups,
			Report report, ReportCell cell, Object cellvalue,
			boolean forStylingPhase) throws Exception 
		{
		return getValue(table, indexRow, pageNO, groupNO, totalPage, totalNumGroups, 
				report, cell, cellvalue, forStylingPhase, null, null);
	}

	@Override
	public Object getValue(ReportTable table, int indexRow, int pageNO,
			int groupNO, int totalPage, int totalNumGroups,
			Report report, ReportCell cell, Object cellvalue,
			boolean forStylingPhase,Vector preAggCol,Vector resultCol) throws Exception 
		{
		return getValue(table, indexRow, pageNO, groupNO, totalPage, totalNumGroups, 
				report, cell, cellvalue, forStylingPhase, preAggCol, resultCol, null);
	}
	
	@Override
	public Object getValue(ReportTable table, int indexRow, int pageNO,
			int groupNO, int totalPage, int totalNumGroups,
			Report report, ReportCell cell, Object cellvalue,
			boolean forStylingPhase,Vector preAggCol,Vector resultCol,
			ColData[] colData) throws Exception {
		// Evaluate against the referenced sub-report
		if(subReportIndex>=0){
			if(report.subReports.elementAt(subReportIndex).getSubReport().getReportInfo()!= null){
				report = report.subReports.elementAt(subReportIndex).getSubReport().getReportInfo();
			} else {
				report = report.subReports.elementAt(subReportIndex).loadReport(report, table);
			}
			report.formatTable();
			table = report.getReportTables().elementAt(0);
			this.subReport = report;
		}
		
		if (var != null) {
			// A script-array variable overrides any fixed column index on every call. Its value is
			// parsed as a number and truncated to an int.
			this.columnIndex = Double.valueOf(var.getValue().toString()).intValue();
		}

		//to avoid getting data for any image
		if(elt instanceof ReportImage){
			return null;
		}
		
		Object obj = null;
		
		//Optional row index operand: SCRIPT(rownumber)
		int tmpRow;
		if(rowIndex != null) {
			tmpRow = ((Double)rowIndex.getValue(table, indexRow, pageNO, groupNO, totalPage, totalNumGroups, report, cell, cellvalue, forStylingPhase,preAggCol,resultCol,colData)).intValue();
		}
		else {
			tmpRow = indexRow;
		}
		
		// A row index of -1 means "no specific row". It resolves to the first row of the section
		// order when indexArray is set, otherwise to row 0.
		if(tmpRow == -1) {
			tmpRow = 0;
			if(table.indexArray != null)
				tmpRow = table.indexArray[0];
		}
		
		// this() reads the current cell's own value and makes that cell the element.
		if(isThisElt) {
			elt = cell; //use current cell
			obj = cellvalue;
		}
		else if(dbColumn != null && dbColumn.size() > tmpRow) {
			obj = ((Vector)dbColumn.elementAt(tmpRow)).elementAt(0);
		}
		else if (columnName != null) {
			// The name lookup tries three passes in turn: first table plus column name, then the
			// text "table.column", then the column name alone. The first match wins, and the
			// result is kept in columnIndex for later calls.
			for(int i=0; i < table.getColumnCount(); i++) {
				ReportColumn col = table.getColumn(i);
				if((tableName != null && col.getDBTableName()!=null && !col.getDBTableName().equalsIgnoreCase(""))) {
					if(tableName.equalsIgnoreCase(col.getDBTableName()) && col.getText().trim().equalsIgnoreCase(columnName)){
						columnIndex = i;
						break;
					}					
				}
				else if(col.getText().trim().equalsIgnoreCase(columnName)) {
					columnIndex = i;
					break;
				}
			}
			if(columnIndex < 0) {
				for(int i=0; i < table.getColumnCount(); i++) {
					ReportColumn col = table.getColumn(i);
					if(col.getText().trim().equalsIgnoreCase(tableName + "." + columnName)) { 
						columnIndex = i;
						break;
					}
				}
			}
			if(columnIndex < 0) {
				for(int i=0; i < table.getColumnCount(); i++) {
					ReportColumn col = table.getColumn(i);
					if(col.getText().trim().equalsIgnoreCase(columnName)) { 
						columnIndex = i;
						break;
					}
				}
			}
			
			if(columnIndex >= 0) {
				elt = table.getColumn(columnIndex);
				if (elt == null)
					return null;
				if(((ReportColumn)elt).getDataSet() instanceof DataSet){
					//Get proper row based on DataSetREF offsets (crosstab master rows).
					DataSet d = (DataSet)((ReportColumn)elt).getDataSet();
					// Crosstab data held as a DataSetREF is offset by its start index. Only row 0
					// is shifted, so a start index of 5 turns row 0 into -5 before the lookup
					// below.
					if(d.getData() instanceof DataSetREF && report.isCrossTab() && tmpRow==0) {
						if(((DataSetREF)d.getData()).getStartIndex() >0){
							tmpRow -= ((DataSetREF)d.getData()).getStartIndex();
						}
					}
				}
				if (colData != null) {
					// colData takes precedence over the column's own data, and it is indexed by
					// the resolved column position, so colData must have at least columnIndex+1
					// entries.
					obj = colData[columnIndex].getNonEmptyValue(tmpRow);
				}
				else if(tmpRow > ((ReportColumn)elt).getDataCount()){
					//Search through the tree table
					countHelper = tmpRow;
					//code goes till root table in order to find data for the script.
					if(table instanceof ReportTreeTable) {
						obj = findObject(table);
					}
					else {
						obj = findObject(report.getReportTables().elementAt(0));
					}
				}
				else if (tmpRow == ((ReportColumn)elt).getDataCount() && tmpRow>0) 
				{
					//Picking the last available data at the end of table
					obj = getData((ReportColumn)elt, tmpRow-1);					
				}
				else {
					//Checking if the value obtained is null, only then going to the subtable parts.
					obj = getData((ReportColumn) elt, tmpRow);						
					// A null value in a tree table makes the lookup descend one level at a time.
					// Each step takes the subtable picked by the first section index and remaps
					// the row through that subtable's indexArray. It stops at the first non-null
					// value or when no subtables remain.
					while(obj == null && table instanceof ReportTreeTable && ((ReportTreeTable)table).countSubTable() > 0) {
						
						//The "table" object should be taken assuming the main tables(first levels)
						//to be single. Therefore using the code given below.
						//Reading data row from subtable at row 
						int incrementValue = 0;
						if(table.indexArray != null)
							incrementValue = table.indexArray[0];
						table = ((ReportTreeTable)table).getSubTable(incrementValue);
						elt = table.getColumn(columnIndex);
						if (elt == null)
							return null;
						else
						{
							// Use the section index for swapping the rows to show data
							if(table.indexArray != null)
								tmpRow = table.indexArray[tmpRow];
							obj = getData((ReportColumn) elt, tmpRow);
						}
					}
				}
			} // end if columnIndex>=0
			else {
				// A column name with no table name and no match in the table is a parse error.
				// With a table name, the value is read from the database instead.
				if (tableName == null)
					throw new ParseException("Column \"" + columnName + "\" does not exists!");
				
				
				//Non-existing column. Get table name and query the DBInfo
				DBInfoBasic dbInfo = report.dbInfo;
				// The database is queried only when connection info exists and backup data is not
				// in use. Otherwise obj stays null.
				if(dbInfo != null && !report.useBackupData) {
					ReadDatabase readDB;
					if(dbInfo.isUseJNDIDataSource()) {
						readDB = new ReadDatabase(dbInfo.getJNDIName(), dbInfo.getEnvProperties());
					}
					else {
						readDB = new ReadDatabase(dbInfo.getURLString(), dbInfo.getDriverName(), dbInfo.getUserID(), dbInfo.getPassword());
					}

					//Read one column
					String query = QbUtil.buildSelectQuery(readDB, columnName, tableName);
					dbColumn = readDB.excuteQuery(query, 0, -1);
					if(dbColumn != null && dbColumn.size() > tmpRow) {
						obj = ((Vector)dbColumn.elementAt(tmpRow)).elementAt(0);			
					}
				} // end dbInfo
			}
		}
		else if (columnIndex >= 0) {
			elt = table.getColumn(columnIndex);
			if (elt == null)
				return null;
			if (colData != null) {
				obj = colData[columnIndex].getNonEmptyValue(tmpRow);
			}
			else if(tmpRow > ((ReportColumn)elt).getDataCount()){
				countHelper = tmpRow;
				//code goes till root table in order to find data for the script.
				if(table instanceof ReportTreeTable) {
					obj = findObject(table);
				}
				else {
					obj = findObject(report.getReportTables().elementAt(0));
				}
			}
			else if(tmpRow == ((ReportColumn)elt).getDataCount() && tmpRow>0){
				//Picking the last available data at the end of table
				obj = getData((ReportColumn)elt, tmpRow-1);
			}
			else {
				//Checking if the value obtained is null, only then going to the subtable parts.
				obj = getData((ReportColumn)elt, tmpRow);
				while(obj == null && table instanceof ReportTreeTable && ((ReportTreeTable)table).countSubTable() > 0) {
					
					//The "table" object should be taken assuming the main tables(first levels)
					//to be single. Therefore using the code given below.
					//Reading data row from subtable at row 
					int incrementValue = 0;
					if(table.indexArray != null)
						incrementValue = table.indexArray[0];
					table = ((ReportTreeTable)table).getSubTable(incrementValue);
					elt = table.getColumn(columnIndex);
					if (elt == null) {
						return null;
					}
					else
					{
						// Use the section index for swapping the rows to show data
						if(table.indexArray != null)
							tmpRow = table.indexArray[tmpRow];
						obj = getData((ReportColumn) elt, tmpRow);
					}
				}
			}
		} else if (id != null) {
			//Match by ID or custom ID
			for (int i = 0; i < table.getColumnCount(); i++) {
				// No break here, so when several columns share the ID, the last match decides the
				// value.
				if (id.equalsIgnoreCase(table.getColumn(i).getID()) ||
						id.equalsIgnoreCase(table.getColumn(i).getCustomID())) {
					elt = table.getColumn(i);
					obj = getData((ReportColumn)elt, tmpRow);
				}
			}

			if (obj == null) {
				elt = report.getData(id); // look in cells 
				if (elt == null)
					return null;
				
				if(elt instanceof ReportCell && ((ReportCell)elt).getFormulaObj() != null) {
					//Recursion: Check if the cell already has values
					ReportElement tmpElt = table.getData(id);
					// A cell's formula is evaluated directly only once this table already has the
					// cell. Outside the styling phase, a missing cell raises an exception so the
					// value can be computed later.
					if(tmpElt != null) {
						obj = ((ReportCell)elt).getFormulaObj().getValue(table, indexRow, pageNO, groupNO, totalPage, totalNumGroups,        
								report, cell, cellvalue, forStylingPhase,preAggCol,resultCol);
					}
					else if(!forStylingPhase) {
						throw new Exception("can not calculate at this time");
					}
					else {
						//check if any of the parent tables is having the 
						//cell that the script is referring for the current reptab index
						ReportTable tbl = report.getParentTableWithCell(id, table);
						obj = ((ReportCell)elt).getFormulaObj().getValue(tbl, indexRow, pageNO, groupNO, totalPage, totalNumGroups,        
								report, cell, cellvalue, forStylingPhase,preAggCol,resultCol);
					}
				}
				else {
					obj = elt.getText();
				}
			}
		}
		
		//To Map the obj value for datatype
		mapType(obj);
		
		// Need this only for empty data and where cell is given.
		if((obj==null || obj.equals("")) && cell != null ){ 
			//Only for retrieving formatting information
			IFormat format = cell.getDataFormat();
			if(format == null) return obj;
			int type = format.getFormatType();
			obj = "NULL";
			switch (type) {
			case 0:
				obj = FormatUtil.nullBoolean;
				break;
			case 1:
			case 2:
				obj = FormatUtil.nullNumeric;
				break;
			case 3:
			case 4:
				obj = FormatUtil.nullDateTime;
				break;
			case 5:
			case 7:
			case 8:
				obj = FormatUtil.nullString;
				break;
			case 6:
				obj = FormatUtil.nullBarCode;
				break;
			}	
			//return null if empty value
			if(obj.toString().equalsIgnoreCase("NULL"))
				return null;

		}						
		return obj;
	}

	/**
	 * This method maps the object types to internal datatypes 
	 *  
	 */
	private void mapType(Object obj) {
		// This records the value's operand type code in datatype. Date is tested after Time and
		// Timestamp, because both of those extend java.sql.Date's parent java.util.Date and would
		// otherwise be missed.
		if(obj instanceof Boolean){
			datatype = 2;
		}
		else if (obj instanceof Byte || 
				obj instanceof Short || 
				obj instanceof Integer || 
				obj instanceof Long ||
				obj instanceof Float || 
				obj instanceof Double ||
				obj instanceof BigDecimal) {
			datatype = 0;
		}
		else if(obj instanceof String) {
			datatype = 1;
		}
		else if(obj instanceof Time) {
			datatype = 4;
		}
		else if(obj instanceof Timestamp) {
			datatype = 5;
		}
		else if(obj instanceof Date) {
			datatype = 3;
		}
	}

	@Override
	public String toString() {
		if (tableName != null && columnName != null)
			return "{" + tableName + "." + columnName + "}";
		if(columnName != null)
			return "{" + columnName + "}";
		if (columnIndex >= 0)
			return "COL(" + columnIndex + ")";
		if (id != null)
			return "ID(" + id + ")";
		if (isThisElt)
			return "this()";
		return null;
	}

	/* (non-Javadoc)
	 * @see sellerio.reportdesigner.report.Operand#getDatatype(Report)
	 */
	@Override
	public int getDatatype(Report report) {		
		// For sub-report references, getValue must run first so that subReport is set; otherwise
		// this throws.
		if(subReportIndex>=0){
			if(subReport == null)			
				throw new IllegalStateException("Must call getValue before calling getDatatype.");
			
			report = subReport;
		}
		// A name match in colData returns at once. Otherwise the column index and then the ID may
		// each overwrite the type, and the last one that applies wins.
		if(columnName != null) {
			ColData[] data = report.colData;
			for(int  i=0; i < data.length; i++) {
				if(data[i].getName().equalsIgnoreCase(columnName)) {
					this.datatype = Operand.mapToOperandType(data[i].originalType); 
					return this.datatype;
				}
			}						
		}
		
		if(columnIndex >=0) {
				this.datatype = Operand.mapToOperandType(report.getSQLType(report.getColInfoIndex(columnIndex)));
		}
		if(id != null) {
			ReportElement elt = report.getData(id);
			if (elt instanceof ReportCell) {			
				this.datatype = Operand.mapToOperandType(((ReportCell) elt).getSQLType());
			}
			else if (elt instanceof ReportColumn) {
					this.datatype = Operand.mapToOperandType(report.getSQLType(report.getColInfoIndex((ReportColumn) elt)));
			}
		}
		return this.datatype;
	}
	
	@Override
	public void setThisDataType(int datatype) {		
		// Only this() references take their type from the caller, because their value comes from
		// the current cell.
		if(isThisElt)
			this.datatype = datatype;
	}
	
	/**
	 * This method represents recursive calling of this::script(col, row)
	 */
	private Object findObject(ReportTable table) {
		
		// Get value from the tree table
		if(table instanceof ReportTreeTable){
			Object obj = null;
			Vector subTables = ((ReportTreeTable)table).getSubTable();
			for(int i = 0; i < subTables.size(); i++){
				obj = findObject((ReportTable)subTables.elementAt(i));
				// Empty strings count as "not found" here, so the search moves on to the next
				// subtable.
				if(obj!=null && !"".equals(obj)){
					return obj;				
				}
			}			
		}
		else{
			// findObject is a depth-first walk over leaf tables. Each leaf's row count is
			// subtracted from countHelper until the row falls inside one. For example, leaves of 3
			// and 4 rows with countHelper 5 return row 2 of the second leaf.
			if(table.getColumn(columnIndex).getDataCount() > countHelper)
				return getData(table.getColumn(columnIndex), countHelper);
			else //skip past this table's rows
				countHelper -= table.getColumn(columnIndex).getDataCount();
		}
		return null;
	}

	/*
	 * This method returns the data from non scripted/scripted data based on useScriptedValue
	 */
	public Object getData(ReportColumn col, int row) {
		// Script columns keep computed values separately, and this flag picks which store is read.
		if(useScriptedValue)//script columns data stored in scriptedData field. default is data field
			return col.getScriptedData(row);
		else //get Data
			return col.getData(row);
	}
	public void setSubReportIndex(int index) {
		this.subReportIndex = index;		
	}

	public int getSubReportIndex() {
		return subReportIndex;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
}
