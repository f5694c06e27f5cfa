package sellerio.reportdesigner.report;
import java.io.OutputStream;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.excel.ExcelReport;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IExportThreadListener;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.IStringCustomizer;
import sellerio.reportdesigner.util.LocaleNumericFormat;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class Report implements IReportTypeConstants, IReport, IAlertable {

	private static final Logger LOGGER = Logger.getLogger(Report.class.getName());

	public int reportType = 0;
	public ColInfo[] colInfo;
	public int[] breakColIndex; //This is a internal array to store grand total col of cross table 
    public ColData[] colData;
    public int sourceData;
    public String serverName = "127.0.0.1";
    public int servletRunnerPort = 8080;
    public DrillDownNode currentNode = null;
    public Vector<SubReportObject> subReports = null;
    public boolean autoDelete = true;
    boolean isDynamicExport = false;
    int dynamicExportTimeout = -1;
    private Vector<ReportTable> reportTables = new Vector<ReportTable>();
    private boolean showRowAggregationGrandTotal = true;
    private boolean doAggregation = false;
    private TimeZone timeZone; 
    private Locale locale;
    private boolean isHttpsDynamicExport = false;
    private String httpsServerName = "127.0.0.1";
    private int httpsServletRunnerPort = 8443;
    private boolean exportToMultiPages = false;
    private IStringCustomizer stringCustomizer = null;
    private String previewSecurityLevel = null;
    private boolean relativeUrlToServlets = false;
    private FileInMemTable subFilesTable = new FileInMemTable();//filename is Key, file byte array is Value.
	

	/**
	 * 
	 * This method exports report to the selected format, from a specified node
	 * of the drill down Tree. If node is null then the complete report is
	 * exported. If export Specific page is true, only the page having the
	 * position specified by exportPage is exported.
	 * 
	 * @param format
	 *            Format of the export file, format can be PDF/ DHTML/ CSV/
	 *            XML/R_C_D_XML(pure data export)/Excel/SaveReport.
	 * @param out
	 *            OutputStream used for the export.
	 * @param fileName
	 *            FileName used for generating the export file.
	 * @param node
	 *            Node of the drill down tree from where the report will be
	 *            generated.
	 * @param exportSpecificPage
	 *            true to export specified page.
	 * @param exportPage
	 *            Actual position of the page(starting from 0).
	 * @param userPass --- User password for pdf file.
	 * @param ownerPass --- Owner password for pdf file.
	 * @param permissions ---Permission Integer.
	 * @param saveAllData an boolean to indicate if all detail data of report should be saved.
	 * @param expListener a handler for dhtml export trigger.
	 * @param skipFormatTable if chart json, datamap json, colinfo are saved along with report data.
	 * Formatting can be skipped as it is loaded from table in client(only in dhtml version).
	 * @throws java.lang.Exception
	 */
	public synchronized void export(int format, OutputStream out,
			String fileName, DrillDownNode node, boolean exportSpecificPage,
			int exportPage, String userPass, String ownerPass, int permissions,
			boolean saveAllData, IExportThreadListener expListener, 
			String javaScript, boolean limitExcelCellSplit, boolean skipFormatTable) throws Exception {
	    // The method is synchronized because it changes shared state on this report: paths,
	    // exportToMultiPages and the sub-report files.
	    clearTriggeredAlerts();
		// In export-only mode only format codes 4, 2, 5, 3, 13 and 7 are accepted. Any other code
		// logs a warning and returns before anything is written to out, so the cleanup at the end
		// does not run.
		if ((isForExportOnly())
				&& (format != 4)
				&& (format != 2)
				&& (format != 5)
				&& (format != 3)
				&& (format != 13)
				&& (format != 7))
		{
			LOGGER.warning("Optimize memory export is only for PDF/DHTML/TXT/CSV/RTF/XML_PURE_DATA!");
			return;
		}

		SaveReport sr = null;
		// This method only ever sets the flag to true, so it stays on for later exports through
		// this instance.
		if (exportSpecificPage)
			exportToMultiPages = true;

		// Paths from the node are applied to this report itself, so they remain in effect after
		// the export.
		if (node != null) {
			if (node.getChartPath() != null)
				setChartPath(node.getChartPath());

			if (node.getImagePath() != null)
				this.setImagePath(node.getImagePath());

			if (node.getSubReportPath() != null)
				this.setSubReportPath(node.getSubReportPath());

			if (node.getDrillDownPath() != null)
				this.setDrillDownPath(node.getDrillDownPath(), true);
		}

		LOGGER.finer("Report export started");
		long start = System.currentTimeMillis();

		switch (format) {

			case 1 :
				sr = new SaveReport(this);
				sr.setDrillDownNode(node);
				sr.setSubReports(subReports);
				sr.setSaveAllData(saveAllData);
				sr.exportReport(out);
				break;

			case 2 :
				// In export-only mode the exporter is chosen by report type, with 0 and 4 sharing
				// one. A report type outside 0..4 writes nothing. The same dispatch repeats for
				// DHTML, TXT, CSV and RTF.
				if (isValidForExportOnly())
				{
					if((this.getReportType()==0) || (this.getReportType()==4))
					{
						PDFReportColumnar pss = new PDFReportColumnar(this);
						pss.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
					}
					else if(this.getReportType()==1)
					{
						PDFReportSummary psum = new PDFReportSummary(this);
						psum.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
					}
					else if(this.getReportType()==2)
					{
						PDFReportCrossTab pct = new PDFReportCrossTab(this);
						pct.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
					}	
					else if(this.getReportType()==3)
					{
						PDFReportMasterDetails pmin = new PDFReportMasterDetails(this);
						pmin.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
					}
				}
				else
				{
					PDFReport pr = new PDFReport(this, skipFormatTable);
					pr.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
				}
				break;

			case 4 :
				if (isValidForExportOnly())
				{
					if((this.getReportType()==0) || (this.getReportType()==4))
					{
						DHTMLReportColumnar ds = new DHTMLReportColumnar(this);
						ds.exportDHTML(out, fileName);
					}
					else if(this.getReportType()==1)
					{
						DHTMLReportSummary dsum = new DHTMLReportSummary(this);
						dsum.exportDHTML(out, fileName);
					}
					else if(this.getReportType()==2)
					{
						DHTMLReportCrossTab dct = new DHTMLReportCrossTab(this);
						dct.exportDHTML(out, fileName);
					}	
					else if(this.getReportType()==3)
					{
						DHTMLReportMasterDetails dm = new DHTMLReportMasterDetails(this);
						dm.exportDHTML(out, fileName);
					}
				}
				else
				{
					// exportPage is used only here. Every other format ignores it.
					if (exportSpecificPage) {
						DHTMLReport dr = new DHTMLReport(this, skipFormatTable);
						dr.exportDHTML(out, fileName, exportPage);
					} else {
						DHTMLReport dr = new DHTMLReport(this, skipFormatTable);
						dr.exportDHTML(out, fileName);
					}
				}
				break;

			case 5 :
				if (isValidForExportOnly())
				{
					if((this.getReportType()==0) || (this.getReportType()==4))
					{
						CSVReportColumnar sc = new CSVReportColumnar(this);
						sc.exportTXT(out);
					}
					else if(this.getReportType()==1)
					{
						CSVReportSummary csum = new CSVReportSummary(this);
						csum.exportTXT(out);
					}
					else if(this.getReportType()==2)
					{
						CSVReportCrossTab cct = new CSVReportCrossTab(this);
						cct.exportTXT(out);
					}	
					else if(this.getReportType()==3)
					{
						CSVReportMasterDetails cm = new CSVReportMasterDetails(this);
						cm.exportTXT(out);
					}
				}
				else
				{
					CSVReport sr1 = new CSVReport(this, skipFormatTable);
					sr1.exportTXT(out);
				}
				break;

			case 3 :
				if (isValidForExportOnly())
				{
					if((this.getReportType()==0) || (this.getReportType()==4))
					{
						CSVReportColumnar cr = new CSVReportColumnar(this);
						cr.exportCSV(out);
					}
					else if(this.getReportType()==1)
					{
						CSVReportSummary csum = new CSVReportSummary(this);
						csum.exportCSV(out);
					}
					else if(this.getReportType()==2)
					{
						CSVReportCrossTab cct = new CSVReportCrossTab(this);
						cct.exportCSV(out);
					}	
					else if(this.getReportType()==3)
					{
						CSVReportMasterDetails cm = new CSVReportMasterDetails(this);
						cm.exportCSV(out);
					}
				}
				else
				{
					CSVReport c = new CSVReport(this, skipFormatTable);
					c.exportCSV(out);
				}
				break;

			case 6 :
				XMLReport x = new XMLReport(this, skipFormatTable);
				x.exportXML(out, fileName);
				break;

			case 7 :
				// The export-only data variant is used only when sourceData is 0 or 1. Otherwise
				// the general variant runs, even in export-only mode.
				if (isForExportOnly() && (this.sourceData == 1 || this.sourceData == 0)) {
					XMLReportPureDataExport xpd = new XMLReportPureDataExport(this);
					xpd.exportXML(out);
				} else {
					XMLReportPureData xpd = new XMLReportPureData(this);
					xpd.exportXML(out);
				}
				break;

			case 8 :
				sr = new SaveReport(this);
				// Charts held in subFilesTable are written to the file system before exportReport,
				// so the saved XML can refer to them.
				sr.generateXMLFile(true);
				sr.setDrillDownNode(node);		
				sr.setSubReports(subReports);
				sr.setSubFilesTable(subFilesTable);
				sr.saveAllChartsFromTheMemoryTableToFileSystem();
				sr.exportReport(out);
				break;

			case 10 :
			case 18 : // save all data
				sr = new SaveReport(this);
				sr.generatePAKFile(true);
				sr.setDrillDownNode(node);
				sr.setSubReports(subReports);
				// Format 18 always saves all data, whatever saveAllData says.
				sr.setSaveAllData(saveAllData || format == 18);
				sr.exportReport(out);
				break;

			case 9 :
			case 17 :
				ExcelReport er = new ExcelReport(this, skipFormatTable);
				// Both Excel codes share one exporter, which receives the format code to tell them
				// apart.
				er.exportExcel(out, format, limitExcelCellSplit);
				break;
			
			case 13 :
				if (isValidForExportOnly())
				{
					if((this.getReportType()==0) || (this.getReportType()==4))
					{
						RTFReportColumnar rc = new RTFReportColumnar(this);
						rc.exportRTF(out);						
					}
					else if(this.getReportType()==1)
					{
						RTFReportSummary rsum = new RTFReportSummary(this);
						rsum.exportRTF(out);
					}
					else if(this.getReportType()==2)
					{
						RTFReportCrossTab rct = new RTFReportCrossTab(this);
						rct.exportRTF(out);
					}	
					else if(this.getReportType()==3)
					{
						RTFReportMasterDetails rm = new RTFReportMasterDetails(this);
						rm.exportRTF(out);						
					}
				}
				else
				{
					RTFReport rr = new RTFReport(this, skipFormatTable);
					rr.exportRTF(out);
				}
				break;
				
			case 14 :
				PageReport prpt = new PageReport(this);
				prpt.export(out, fileName, previewSecurityLevel, expListener);
			break;

			case 15 :
				sr = new SaveReport(this);
				sr.saveReportWithData();
				sr.setDrillDownNode(node);
				sr.setSubReports(subReports);
				sr.exportReport(out);
				break;
				
			// An unknown format writes nothing but still reaches the cleanup below.
			default :
				break;
		}

		// Cleanup runs only after a normal return. An exception from an exporter propagates past
		// it.
		if (autoDelete)
		    deleteSubReportColDataFiles();
		// Requires at least one report table. Vector.elementAt(0) throws
		// ArrayIndexOutOfBoundsException on an empty vector.
		getReportTables().elementAt(0).releaseDiskBuffer();
		LOGGER.finer("Report export finished in " + (System.currentTimeMillis() - start) + " ms");
	}

	/**
	 * A null sub-report array or a null element counts as no drill down. A non-null element must
	 * have a non-null currentNode.
	 */
	public boolean hasSubReportDrillDown() {
		Report[] srarray = getSubReportArray();
		if (srarray == null)
			return false;
		for (Report element : srarray) {
			if (element != null && element.currentNode.getChildCount() > 0)
				return true;
		}
		return false;
	}

	/**
	 * 
	 * This method if called with state ='true' then all the exports use dynamic
	 * html even though server support available from server is not specified
	 * 
	 * @param state
	 *            - true if dynamic Export has to be made ON
	 * @param serverName
	 *            - name of Server pointing to ServerApi used for dynamic
	 *            export. usually the same server that is running the application
	 *            that initiates the export.
	 * @param servletRunnerPort
	 *            - port no. of the above server
	 * 
	 */
    public void setDynamicExport(boolean state, String serverName,
			int servletRunnerPort) {
		// -1 is the timeout used when none is given.
		setDynamicExport(state, serverName, servletRunnerPort, -1);
	}

    public void setDynamicExport(boolean state, String serverName,
			int servletRunnerPort, int timeoutDuration) {
		isDynamicExport = state;
		this.serverName = serverName;
		this.servletRunnerPort = servletRunnerPort;
		dynamicExportTimeout = timeoutDuration;
	}

    /**
     * Leaves the server name, port and timeout as they were.
     */
    public void setDynamicExport(boolean state, boolean relativeUrlToServlets) {
		this.isDynamicExport = state;
		this.relativeUrlToServlets = relativeUrlToServlets;
	}
	
    public boolean relativeUrlToServlets() {
		return relativeUrlToServlets;
	}
	
    public void setHttpsDynamicExport(boolean state, String serverName,
			int servletRunnerPort) {
		setHttpsDynamicExport(state, serverName, servletRunnerPort, -1);
	}

    public void setHttpsDynamicExport(boolean state, String serverName,
			int servletRunnerPort, int timeoutDuration) {
		isHttpsDynamicExport = state;
		this.httpsServerName = serverName;
		this.httpsServletRunnerPort = servletRunnerPort;
		// HTTP and HTTPS dynamic export share one timeout, so the last setter called decides it
		// for both.
		dynamicExportTimeout = timeoutDuration;
	}
	
	/**
	 * Whether the report table data is associated with a column-break/row-break/GrandTotal 
	 * and its dataformat would then be changed accordingly.
	 * 
	 * @return true if the report data is in aggregation, false otherwise.
	 */
    public boolean isAggregationOn() {
		return doAggregation;
	}

	/**
	 * The final flag is true for report types 1, 2 and 3, and false for 0 and 4.
	 */
	ReportColumn createColumn(int colInfoIndex, int noOfCol)
	{
		return new ReportColumn(getColumnName(colInfoIndex),
				getDBTableName(colInfoIndex),
				getDataFormat(colInfoIndex),
				getColumnDisplaySize(colInfoIndex),
				noOfCol,(reportType == 1 || reportType == 2 || reportType == 3));
	}
	
	ReportColumn createColumn(int colInfoIndex, 
			Hashtable<FormattedRowKey, FormattedCell> formattedCellsTable, int noOfCol)
	{
		return new ReportColumn(getColumnName(colInfoIndex),
				getDBTableName(colInfoIndex),
				getDataFormat(colInfoIndex),
				getColumnDisplaySize(colInfoIndex), 
				formattedCellsTable,
				noOfCol,(reportType == 1 || reportType == 2 || reportType == 3));
	}	
	
	public int getSQLType(int colInfoIndex) {
		return getSQLType(colInfo[colInfoIndex]);
	}

	int getSQLType(ColInfo cInfo) {
		return getSQLType(cInfo, false);
	}

	/**
	 * The order of the checks matters. A formula column (negative mapping) returns its stored
	 * type. A column break header reads the type of the column-break-value column unless the
	 * original cross-tab type is asked for. With aggregation off, or on a row break, the original
	 * type is kept. Only after those checks do aggregation codes 5, 4 and 11 replace it.
	 */
	private int getSQLType(ColInfo cInfo, boolean originalCrossTabType) {

		int map = cInfo.getMapping();

		if (map < 0) // Formuala Column
			return cInfo.getDataType();

        if (cInfo.isColumnBreak() && !originalCrossTabType) // col break header
	        map = getColumnBreakValueMapping();

		ColData cData = colData[map];
		if (originalCrossTabType) return cData.getOriginalDataType();
		
		if (!isAggregationOn())
			return cData.getOriginalDataType();

		if (cInfo.isRowBreak())
			return cData.getOriginalDataType();

		if (cInfo.getAggregation() == 5)
			return Types.DOUBLE;

		if (cInfo.getAggregation() == 4)
			return Types.INTEGER;
		
		if (cInfo.getAggregation() == 11)
		    return Types.INTEGER;

		return cData.getOriginalDataType();
	}
	
	public int getSQLType(int colInfoIndex, boolean originalCrossTabType) {
		return getSQLType(colInfo[colInfoIndex], originalCrossTabType);
	}

	public int getDataType(int colInfoIndex) {
		return DataType.mapType(getSQLType(colInfoIndex));
	}

	/**
	 * Follows the same branch order as getSQLType, so the format agrees with the reported SQL
	 * type.
	 */
	IFormat getDataFormat(int colInfoIndex) {
		ColInfo cInfo = colInfo[colInfoIndex];

		int map = cInfo.getMapping();
		if (map < 0) // Formuala Column
		{
		    if(cInfo.getFormulaObj() != null) cInfo.getFormulaObj().getDatatype(this); //Make sure datatype of formula is set.
		    
		    // The datatype is read only after the formula object has had the chance to set it
		    // above.
		    return FormatUtil.createFormat(DataType.mapType(cInfo.getDataType()));
		}

		if (cInfo.isColumnBreak())
			map = getColumnBreakValueMapping();

		ColData cData = colData[map];

		if (!isAggregationOn())
			return cData.dataFormat;

		if (cInfo.isRowBreak())
			return cData.dataFormat;

		return getAggregationDataFormat(cInfo.getAggregation(), cData.dataFormat);
	}
	
	/**
	 * Formula is checked first, so a formula column never reports its break role. In report type 3
	 * every other column falls into one of the three master-details labels. The aggregation code
	 * must be a valid index into ColInfo.AGGR.
	 */
	public String getColumnType(int colInfoIndex){
		ColInfo cInfo = colInfo[colInfoIndex];
		
		if(cInfo.getFormula() != null)
			return "FORMULA";
		else if(getReportType() == 3 && cInfo.isPrimaryKey()) 
			return "PRIMARY KEY";
		else if(getReportType() == 3 && cInfo.isMaster()) 
			return "MASTER";
		else if(getReportType() == 3)
			return "DETAILS";
		else if(getReportType() == 2  && cInfo.isColumnBreakValue())
			return "ROW BREAK VALUE (AGGR : " + ColInfo.AGGR[cInfo.getAggregation()] + ")";
		else if(getReportType() == 2  && cInfo.isColumnBreak()) 
			return "COLUMN BREAK";
		else if(cInfo.isRowBreak()) 
			return "ROW BREAK";
		else if(getReportType()== 0 || getReportType() == 4)
			return "DATA";
		else 
			return "DATA (AGGR : " + ColInfo.AGGR[cInfo.getAggregation()] + ")";
	}

	/**
	 * Codes 4 and 5 always replace the format. Code 1 keeps a numeric format, and every other code
	 * keeps the format it was given, which may be null.
	 */
	private IFormat getAggregationDataFormat(short agg, IFormat format) {
		switch (agg) {
			case 1 :
				// keep an existing numeric format, otherwise fall back to a default one
				if (format != null && (format instanceof NumericFormat || format instanceof LocaleNumericFormat))
					return format;
				return FormatUtil.createFormat(4, locale, timeZone);
			case 4 : return FormatUtil.createFormat(2, locale, timeZone);
			case 5 : return FormatUtil.createFormat(4, locale, timeZone);
			default :
				return format;
		}
	} 
	

	private String getColumnName(int colInfoIndex) {
		if(colInfo == null)
			LOGGER.warning("COLINFO is null");
		if(colInfo[colInfoIndex] == null)
			LOGGER.warning("COLINFO["+colInfoIndex+"] is null");
		String name = colInfo[colInfoIndex].getName();
		if (name == null)
			name = colData[colInfo[colInfoIndex].getMapping()].getName();
		return name;
	}

	private int getColumnDisplaySize(int colInfoIndex) {
		if(colInfo == null)
			LOGGER.warning("COLINFO is null");
		if(colInfo[colInfoIndex] == null)
			LOGGER.warning("COLINFO["+colInfoIndex+"] is null");
		int map = colInfo[colInfoIndex].getMapping();
		if(map > 0)
			return colData[map].getMaxCharForRecordFile();
		else
			return ServerMessage.getMaxFieldSize();
	}

	private String getDBTableName(int colInfoIndex) {
		if(colInfo == null)
			LOGGER.warning("COLINFO is null");
		if(colInfo[colInfoIndex] == null)
			LOGGER.warning("COLINFO["+colInfoIndex+"] is null");
		String name = colInfo[colInfoIndex].getDBTableName();
		// Falls back to the colData table name only when the mapping is a valid colData index.
		// Formula columns without a name of their own return null.
		if (name == null 
				&& colInfo[colInfoIndex].getMapping() >= 0
				&& colData.length > colInfo[colInfoIndex].getMapping())
			name = colData[colInfo[colInfoIndex].getMapping()].getTableName();
		return name;
	}

	public int getColumnIndex(ReportColumn rpc)
	{
		if(reportTables == null || reportTables.size() == 0)
		    return -1;
		
		ReportTable tbl = reportTables.elementAt(0);
		return tbl.getColumnIndex(rpc);
	}
	
	/**
	 * Each tree entry selects a sub-table one level deeper. Once a non-tree table is reached, the
	 * remaining entries are ignored. Columns are matched by identity, not equals.
	 */
	public int getColumnIndex(ReportColumn rpc,Vector<Integer> tree)
	{
		if(reportTables == null || reportTables.size() == 0)
		    return -1;
		
		ReportTable tbl = reportTables.elementAt(0);
		for(int i=0;tree!=null && i < tree.size() ;i++){
			if(tbl instanceof ReportTreeTable)
				tbl = ((ReportTreeTable)tbl).getSubTable(tree.elementAt(i).intValue());		
		}
		
		for(int i = 0; i < tbl.getColumnCount(); i++) 
		{
			if(tbl.getColumn(i)==rpc)
				return i;
		}
		return -1;
	}

	public int getColInfoIndex(ReportColumn rpc)
	{
		return getColInfoIndex(getColumnIndex(rpc));
	}
	
	public int getColInfoIndex(ReportColumn rpc,Vector<Integer> tree){
		return getColInfoIndex(getColumnIndex(rpc,tree));
	}
	
	/**
	 * Inverse direction for report type 2: indexes up to the break start stay the same, later ones
	 * shift by breakCount-1. With break start 2 and breakCount 3, colInfo index 3 becomes column
	 * 5. The grand-total shifts of getColInfoIndex are not applied here.
	 */
	public int getColumnIndex(int colInfoIndex) {
		if (colInfoIndex >= 0 && getReportType() == 2) {

			ReportTable tbl = getReportTables().elementAt(0);
			int breakRowIndex = tbl.getStartOfColumnBreakColumn();
			if (colInfoIndex <= breakRowIndex) return colInfoIndex;

			int breakCount = tbl.getColumnBreakColumnCount();
			return colInfoIndex + breakCount - 1;
		}
		//for the other report types, report column index and colInfo index is same
		return colInfoIndex;
	}

	
	/**
	 * Maps a displayed column index back to its colInfo index. Only a CrossTabTable needs mapping;
	 * every other table, and a negative index, returns colIndex unchanged. With breakRowIndex 2
	 * and breakCount 3, indexes 0..2 stay the same, 3 and 4 map to 2, and 5 maps to 5-3+1 = 3
	 * before the adjustments below.
	 */
	public int getColInfoIndex(int colIndex)
	{
		Vector<ReportTable>  reportTbls = getReportTables();
		
		if(reportTbls == null ||  reportTbls.size() == 0)
		    return colIndex;
		
		ReportTable tbl = reportTbls.elementAt(0);
		
		if(colIndex < 0 || !(tbl instanceof CrossTabTable)) 
		    return colIndex;
		
		//If code reaches here report type is cross table
		int breakRowIndex = tbl.getStartOfColumnBreakColumn();
		if(colIndex <= breakRowIndex) return colIndex; 
		
		int breakCount = tbl.getColumnBreakColumnCount();
		// All expanded column-break columns share the single colInfo entry at breakRowIndex.
		if(colIndex < breakRowIndex+breakCount) 
			return breakRowIndex;
	
		int returnIndex = colIndex-breakCount+1;
		
		// Hiding the row aggregation grand total shifts the result past one more colInfo entry.
		if(!showRowAggregationGrandTotal) returnIndex++;
		
		// Walks the last getColumnBreakCount()-1 entries of breakColIndex. Each entry at or below
		// returnIndex pushes it up by one, and the walk stops at the first entry above it. With
		// entries {6, 9} and returnIndex 6, the result is 7.
		for(int i = breakColIndex.length-getColumnBreakCount()+1;i< breakColIndex.length;i++){
			if(returnIndex < breakColIndex[i]) return returnIndex;
			else returnIndex++;
		}
		return returnIndex;
	}
	
	/**
	 * A tree table counts the rows of all its sub-tables recursively, not rows of its own.
	 */
	public int getRowCount(ReportTable tbl)
	{
		if(tbl instanceof ReportTreeTable){
			int ct = 0;
			ReportTreeTable mtbl = (ReportTreeTable) tbl;
			for(int i = 0 ;i < mtbl.countSubTable();i++){				 
				ReportTable subtbl = mtbl.getSubTable(i);
				ct += getRowCount(subtbl);
			}
			return ct;
		}
		return tbl.getRowCount();
	}
	
	/**
	 * For row break columns, blank "" cells are filled with the last non-blank value above them. A
	 * null cell resets the carried value to null. With ["", "A", "", "B", ""], the first pass
	 * gives ["", "A", "A", "B", "B"].
	 */
	public Object[] getColumnData(int reportColumnIndex,ReportTable tbl )
	{
			
		if(tbl instanceof ReportTreeTable){
			Vector<Object []> vec = new Vector<Object []>();
			ReportTreeTable mtbl = (ReportTreeTable) tbl;
			for(int i = 0 ;i < mtbl.countSubTable();i++){				 
				ReportTable subtbl = mtbl.getSubTable(i);
				vec.addElement(getColumnData(reportColumnIndex,subtbl));
			}
			return convertToObjectArray(vec,reportColumnIndex);
			
		}else{
			ReportColumn col = tbl.getColumn(reportColumnIndex);
			// In a cross tab the column index differs from the colInfo index, so the row break
			// flag must be looked up through the mapping.
			int colInfoIndex = getColInfoIndex(reportColumnIndex);
			Object[] data = new Object[col.getDataCount()];
			Object tmp = "";
			for(int i = 0; i < data.length; i++){			
				data[i] = col.getData(i);
				if(colInfo[colInfoIndex].isRowBreak()){
					if(data[i] != null && data[i].equals(""))
						data[i] = tmp;
					else
						tmp = data[i]; 
				}
			}	
			if(!colInfo[colInfoIndex].isRowBreak()) return data;
			//Now fill missing values.
			for(int i = 0; i < data.length; i++){			
				if(data[i] != null && data[i].equals(""))
					data[i] = tmp;
			}
			return data;

		}	
	}
	
	
	/**
	 * Concatenates the sub-table arrays in sub-table order, then runs one forward fill across the
	 * whole result for row break columns.
	 */
	private Object[] convertToObjectArray(Vector vec ,int reportColumnIndex){
		int len = 0;
		for(int i = 0; i < vec.size(); i++)
			len += ((Object[])vec.elementAt(i)).length;

		Object[] data = new Object[len];
		int ct = 0;
		
		for(int i = 0; i < vec.size(); i++)
		{
			Object[] obj = (Object[])vec.elementAt(i);
			System.arraycopy(obj, 0, data, ct, obj.length);
			ct += obj.length;
		}
		
		int colInfoIndex = getColInfoIndex(reportColumnIndex);
		Object tmp = "";
		if(!colInfo[colInfoIndex].isRowBreak()) return data;
		
		for(int i = 0; i < data.length; i++){			
			if(data[i] != null && data[i].equals(""))
				data[i] = tmp;
			else
				tmp = data[i]; 
		}
		return data;
	}
	
	/**
     * This method returns the StringCustomizer which is use to manipulate data displayed on report.
     * @return IStringCustomizer that manipulate data displayed on report
     */
    public IStringCustomizer getStringCustomizer()
    {
        return stringCustomizer;
    }

    /**
     * This method sets an instance of a class, which implements the IStringCustomizer Interface. All the strings
     * that are added to the generated report, will be passed onto this instance before adding it.
     *
     * @param customizer IStringCustomizer Instance
     */
    public void setStringCustomizer(IStringCustomizer customizer)
    {
        this.stringCustomizer = customizer;
    }

	
}
