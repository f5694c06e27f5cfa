/*
 * Reads a chart file from a DataInput and builds a Chart from it. It checks the 22071 header and
 * reads a format version. A normal file then holds a preamble (version, optional id strings, a
 * query-file flag and optional embedded columns), and every file has a body that loadData parses:
 * version again, ids, drill-down tree, a data-source header, plotting data and then a long fixed
 * sequence of style fields, each gated on the version. loadDataHeader fills this object's fields
 * (sourceData, dbInfo, transpose and drill-down settings); processColData uses them to fetch or
 * restore the columns, and processChart copies them onto the new Chart. Setters such as
 * setSubFilesTable, setParameterField, setUsingBackupData and modifyDataSource take effect only
 * when called before a load.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.chart2d.Axis2D;
import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.paramquery.UseDefaultParam;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.util.ControlRange;
import sellerio.util.HyperLink;
import sellerio.util.IAnnotation;
import sellerio.util.IFormat;
import sellerio.util.LogicalFormat;
import sellerio.util.PolyLine;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.TransposeRS;

/**
 * Fields are not reset between loads. fontMapping and environment, for example, are only created
 * when null and are then added to, so reusing one instance for a second file carries state over.
 */
public class LoadChart
{
	private static final Logger LOGGER = Logger.getLogger(LoadChart.class.getName());
	
	/**
	 * Connection and query description for the data source. It is a plain DBInfoBasic for source
	 * 1, or a parameterized wrapper (a QueryFileInfo, QueryClassFileInfo, QueryXMLFileInfo,
	 * soapInfo or sfQueryInfo). It stays null for sources that carry neither; processColData
	 * decides how to fetch parameters by testing it with instanceof QueryFileInfo.
	 */
	protected DBInfoBasic dbInfo;
	Connection connection;
	String filename = null;
	/**
	 * Format version of the file being read. Nearly every optional field is gated on it. loadData
	 * re-reads it from the body and maps 7001 to 6611 before any gate is tested.
	 */
	protected int version;

	/**
	 * Parameter sets chosen by processColData. loadData reads them back after that call, and
	 * processChart copies them to the chart.
	 */
	protected Vector parameters;
	
	/**
	 * Code for the kind of data source, read first in loadDataHeader, and it picks which block
	 * follows. 1 reads database info, 2/4/6 a file name, 3 a list of sub-sources, 5 JNDI lookup
	 * data, 7 an XML query, 10 OLAP strings, 12 SOAP info, 0/14 embedded columns. processColData
	 * rewrites it to 14 or 0 when it falls back to backup columns.
	 */
	protected int sourceData;
	/**
	 * Stays -1 unless processColData replaced the data with backupColData. In that case it keeps
	 * the source code that was in effect before the switch, and processChart hands it to the
	 * chart.
	 */
	protected int originalSourceData = -1;

	protected String sourceFile;
	protected XMLFileQueryInfo xmlFileQueryInfo;
	protected SOAPQueryFileInfo soapInfo;
	protected SalesForceQueryFileInfo sfQueryInfo;
	protected ExcelFileInfo excelInfo;
	
	protected String jndiName;
	protected String homeName;
	protected String remoteName;
	protected String selectedMethodName;
	protected Object[] selectedMethodParamVal;
	protected Hashtable<String, String> environment;
	
	protected String mondrianConnectionString;
	protected String MDXQuery;
	protected String xmlaURI;
	protected String xmlaDataSource;
	protected String xmlaCatalog;
	protected int inputMethod;
	/**
	 * Column set that in-memory charts (source 0 or 14) derive their plotted data from. It is also
	 * pointed at the backup columns whenever processColData falls back to them, or at the
	 * untransposed columns of a transposed report.
	 */
	protected ColData[] originalColDataFromMemSource;
	/**
	 * Copy of the plotted columns stored in the file for every source other than 0 and 14 from
	 * format 280 on. processColData uses it when usingBackupData is set, when retrieval throws, or
	 * when retrieval yields null.
	 */
	protected ColData[] backupColData;
	
	/**
	 * sourceList, sourceType, doTranspose and transposeColList are parallel arrays with one slot
	 * per sub-source, filled only when sourceData is 3.
	 */
	protected Object[] sourceList;
	protected int[] sourceType;
	protected boolean[] doTranspose;
	protected Object[] transposeColList;
	/**
	 * Read from the preamble. When false, the columns are embedded right after it. When true, a
	 * database header ends in a query file name instead of inline parameters.
	 */
	boolean hasQueryFilename;
	protected String queryFilename;

	protected QueryFileInfo queryFileInfo;

	/**
	 * Set by loadTemplate. While true, loadData still reads every field so the stream stays
	 * aligned, but it skips applying data-bound ones (drill-down state, chart-type mapping, field
	 * order, histogram settings) to the chart it was given.
	 */
	protected boolean istemplate = false;
	/**
	 * Passed to every string read. load sets it before reading the embedded columns, and loadData
	 * forces it to true for the whole body.
	 */
	boolean isUTFString;
	protected boolean isTransposed;
	protected boolean[] transposeCol;
	
	/**
	 * Drill-down settings from the end of the data-source header. loadData copies them to the
	 * chart unless loading a template.
	 */
	boolean drillDownPresent = false;
	boolean isDynamicDrillDown = false;
	int primaryAggregate = -1;
	int secondaryAggregate = -1;
	String drillTemplateName = null;
	Vector drillVector = null;
	
	/**
	 * Overrides stored by modifyDataSource. Each one that is non-null replaces the matching value
	 * read from the header, so a caller can point a saved chart at another query, file or
	 * transpose setting.
	 */
	protected Boolean modTranspose;
	protected boolean[] modTransposeCol;
	protected boolean[] modTransposeArr;
	protected String[] modDataSourceArr;
	protected Object[] modTransposeColArr;
	
	/**
	 * Set by getColInfo. loadData then returns right after the chart type and coordinates are set
	 * up, skipping every style field after that point.
	 */
	boolean retrieveColInfoOnly = false;

	/**
	 * Set by loadChartFromReport when columns are supplied. It makes transposed data be transposed
	 * here and keeps transpose settings applied even for templates.
	 */
	private boolean forReport = false;

	/**
	 * Font name substitutions read from the body and handed to the chart as one shared map.
	 */
	Hashtable<String, String> fontMapping = null;
	
	/**
	 * Root of the drill-down tree read by loadTree, or null when the file stores none. A null root
	 * makes loadData mark the chart as a sub-field drill-down chart.
	 */
	protected DrillDownNode drillDownNode = null;
	/**
	 * Child drill-down nodes read near the end of the body by readDrillDownNodes, each without its
	 * own children.
	 */
	protected Vector<DrillDownNode> childDrillDownNodes = null;

	/**
	 * Parameters given by the caller. Its first element is either a QueryInParamSet used as is, or
	 * an Object[] of values matched by index to the query's parameters.
	 */
	protected Vector preSetParams = null;
	/**
	 * When true, processColData fills every parameter with its default value even where it would
	 * otherwise ask getParameter for values.
	 */
	protected boolean useDefaults = false;
	
	protected Color axisColor = null;
	/**
	 * Table of files held in memory. ReadDataFile looks in it before the named location, and new
	 * charts receive it through processChart.
	 */
	protected FileInMemTable subFilesTable = null;
	protected boolean pack = false;
	/**
	 * Stack trace of the retrieval failure when processColData fell back to backup columns. It
	 * stays null otherwise.
	 */
	protected String errorMessage = null;
	
	/**
	 * Makes processColData use backupColData straight away, without touching the live source,
	 * whenever the file stored backup columns.
	 */
	protected boolean usingBackupData = false;
	
	/**
	 * When true, the sub-files packed at the end of the stream are still read, so the stream stays
	 * aligned, but they are not put into the chart's memory table.
	 */
	private boolean dontExpandSubFilesForPac = false;
	
    /* Loads the style of a chart file into an existing chart, keeping
     * the chart's own data.
     */
    public Chart loadTemplate(Chart chart, DataInput in) throws IOException {
        // Applies a file's style to a chart that already exists. Only the header int is checked
        // here; loadData then reads the version and the whole body. Passing the chart makes
        // loadData skip processChart, so the chart keeps its own columns and istemplate stops
        // data-bound fields from being applied.
        if (in.readInt() != 22071){
            throw(new IOException("Not a valid chart file format !\n"));
        }
    	istemplate = true;
    	return loadData(chart.component, in, chart.colData, chart, false, true); 
    }

    /**
     * Loads a normal chart file with its preamble, with no columns given and not for the
     * enterprise server.
     */
    public Chart load(Component component, DataInput in) throws IOException {
    	return load(component, in, false, null);
    }

	/**
	 * Columns given here make the file be read as a template body, without the preamble, and those
	 * columns become the plotted data. Without columns the file is read as a normal chart file.
	 */
	public Chart loadChartFromReport(DataInput in, ColData colData[]) throws IOException {
		if(colData != null)
			forReport = true;
		Component comp = ServerMessage.getComponent();
		Chart tmpChart = load(comp, in, colData != null, colData, true);
		// Whatever source the file names, the returned chart is marked with code 0, the in-memory
		// kind, because the report supplies its data.
		tmpChart.sourceData = 0;
		return tmpChart;
	}
	
	/**
	 * Same as above, but the caller decides whether the stream is a template body or a full file
	 * with a preamble.
	 */
	public Chart loadChartFromReport(DataInput in, ColData colData[], boolean isTemplate) throws IOException {
		if(colData != null)
			forReport = true;
		Component comp = ServerMessage.getComponent();
		Chart tmpChart = load(comp, in, isTemplate, colData, true);
		tmpChart.sourceData = 0;
		return tmpChart;
	}
	
	public Chart load(Component component, DataInput in, boolean template, ColData colData[]) throws IOException {
		return load(component, in, template, colData, false);
	}
	
	/**
	 * Main entry. A non-template stream holds magic, version, optional three id strings, the
	 * query-file flag, optional embedded columns and then the body, which starts with the version
	 * again. A template stream goes straight from the magic to the body.
	 */
	public Chart load(Component component, DataInput in, boolean template, ColData colData[], boolean forEntpServer) throws IOException {
	int magicNo = in.readInt();
	    if(magicNo != 22071){
	        throw(new IOException("Not a valid chart file!"));
	    }
	    
	if(!template){
        version = in.readInt();
        // From format 302 the preamble carries three id strings. They are skipped here; loadData
        // reads the copies in the body, and loadDataSourceID returns them.
        if (version >= 302)
        {
        	IOUtil.readString(in, true);
        	IOUtil.readString(in, true);
        	IOUtil.readString(in, true);
        }
        // Files below format 79 are rejected before anything else is read.
        if(version < 79){
     		throw(new IOException("Load: EspressChart 1.4 file is not suppoted!"));
        }
        else{
        	hasQueryFilename = false;
        	hasQueryFilename = in.readBoolean();
        	// Without a query file name, the plotted columns are embedded here and replace any
        	// columns the caller passed in. A chart without a query file keeps these embedded
        	// columns as its data, because processColData only fetches when a query file or
        	// template needs it.
        	if (!hasQueryFilename)
        	{
        		isUTFString = true;
        		colData = createColData(in, version);
        	}
            // loadData reads the body's own version, so `version` is overwritten with the value
            // stored there.
            return(loadData(component, in, colData, null, false, forEntpServer));
        }
    }
    //Now it is the some template which is being loaded.
    else{
        // Template bodies follow the magic number directly, with no preamble.
        return(loadData(component, in, colData, null, true, forEntpServer));
    }
}

	public Chart loadChartFromFile(Component comp, String urlName, Vector params) throws Exception {
		return loadChartFromFile(comp, urlName, params, false);
	}
    
	/**
	 * Must be set before loadChartFromFile or loadDataHeaderOnly so that files held in memory are
	 * found before the named location.
	 */
	public void setSubFilesTable(FileInMemTable subTbl){
		subFilesTable = subTbl;
	}
	
	public void setDontExpandSubFilesForPac(boolean b){
		dontExpandSubFilesForPac = b;
	}
	
	/**
	 * Same effect as the params argument of loadChartFromFile, but set ahead of a load that takes
	 * no parameters.
	 */
	public void setParameterField(Vector<QueryInParamSet> params){
		preSetParams = params;
	}
	
	/**
	 * Takes effect only for files that stored backup columns (format 280 and up, with a
	 * non-embedded source).
	 */
	public void setUsingBackupData(boolean b){
		usingBackupData = b;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	/**
	 * A name that ends in .tpl, in any letter case, is loaded as a template body. preSetParams is
	 * overwritten with params, null included, so an earlier setParameterField is lost. After
	 * loading, a packed file's name becomes the top name of the chart's sub-file table, and the
	 * caller's in-memory table is merged into it.
	 */
	public Chart loadChartFromFile(Component component, String urlName, Vector<QueryInParamSet> params, boolean isEntpServer) throws Exception {
		//The file may be in the Memory Table; read its content and pass it through deserialization
			
		ReadDataFile readFile = new ReadDataFile();
		DataInput in = readFile.getInputStream(subFilesTable, urlName);
		preSetParams = params;
		Chart tmp = load(component, in, urlName.toUpperCase().endsWith(".TPL"), null, isEntpServer);
		// a packed chart holds its drill-down files; the table knows it by the name of the pack
		if (SaveChart.isPacFile(urlName))
			tmp.getSubFilesTable().setTopName(urlName);
		tmp.mergeSubFilesTable(subFilesTable);
		((DataInputStream)in).close();
		readFile.close();
		return tmp;
	}
	
	/**
	 * Stores overrides applied by the next loadDataHeader. For a single source only element 0 of
	 * dataSource is used; for source 3, dataSource, doTranspose and transposeColList are indexed
	 * by sub-source, so they need at least as many entries as the file has sub-sources. A null
	 * argument keeps the file's value.
	 */
	public void modifyDataSource(Boolean transpose, boolean transposeCol[], boolean doTranspose[], Object transposeColList[], String dataSource[])
	{
		this.modTranspose = transpose;
		this.modTransposeCol = transposeCol;
		this.modTransposeArr = doTranspose;
		this.modDataSourceArr = dataSource;
		this.modTransposeColArr = transposeColList;
	}
	
    /**
     * Reads magic, version, optional ids, drill-down tree and data-source header, in that order,
     * and stops. The results stay in this object for getSourceDataType and getDBInfo. isUTFString
     * is not set here, so on a fresh instance the header strings are read with it false.
     */
    public void loadDataHeaderOnly(String urlname) throws Exception {
        ReadDataFile readfile = new ReadDataFile();
        DataInput in = readfile.getInputStream(subFilesTable, urlname);

        int magicNo = in.readInt();
        if(magicNo != 22071){
            throw(new IOException("Not a valid chart file!"));
        }

        version = in.readInt();
        if (version >= 302)
        {
        	IOUtil.readString(in, true);
        	IOUtil.readString(in, true);
        	IOUtil.readString(in, true);
        }
        
        // Trees are only stored from format 230, the same gate loadData uses.
        if(version >= 230)
	   	    loadTree(in);
	    
        loadDataHeader(in);
        readfile.close();
    }
    
    /**
     * Opens the named file without the in-memory sub-file table and returns its three id strings,
     * or null for files below format 302.
     */
    public static String[] loadDataSourceID(String filename) throws Exception
    {
        ReadDataFile readfile = new ReadDataFile();
        String[] result = loadDataSourceID(readfile.getInputStream(filename));
        readfile.close();
        return result;
    }
    
    /**
     * Skips the magic without checking it and reads the version. Three strings follow only from
     * format 302; below that the result is null.
     */
    public static String[] loadDataSourceID(DataInput in) throws Exception
    {
        String[] result = null;
        in.readInt();

        int version = in.readInt();
        if (version >= 302)
        {
           	result = new String[3];
           	result[0] = IOUtil.readString(in, true);
           	result[1] = IOUtil.readString(in, true);
           	result[2] = IOUtil.readString(in, true);
        }
        
	    return result;
    }
    
    /**
     * Reads the data-source block and its common tail (transpose settings and drill-down info)
     * into fields. It must run before processColData and processChart, which read everything from
     * those fields. Blocks are chosen by sourceData, and each branch reads a fixed sequence of
     * fields whose length decides where the next field starts.
     */
    void loadDataHeader(DataInput in) throws IOException {
        sourceData = in.readInt();
        
		backupColData = null;

		// Sources 0 and 14 already embed their columns further down, so only the other sources
		// store a backup copy here.
		if(version >= 280 && sourceData != 0 && sourceData != 14)
    		backupColData = createColData(in, version);

    	if(sourceData == 1)
        {
        	String urlText = null;
        	String driverText = null;
        	String nameText = null;
        	String query = null;
        	String pwdText = null;
        	// From format 92 the connection is one DBInfoBasic record. A query override in
        	// modDataSourceArr[0] replaces the stored query but keeps the connection.
        	if(version > 91)
        	{
        		dbInfo = DBInfoBasic.read(in, version);
                if (modDataSourceArr != null)
                	dbInfo.setQuery(modDataSourceArr[0]);
        	}
        	else
        	{
	        	// Older files store five coded strings in the order URL, driver, user, query,
	        	// password. The DBInfoBasic constructor takes them as URL, driver, user, password,
	        	// query.
	        	urlText = Coder.decode(IOUtil.readString(in, isUTFString),version);
	        	driverText = Coder.decode(IOUtil.readString(in, isUTFString),version);
	        	nameText = Coder.decode(IOUtil.readString(in, isUTFString),version);
	        	query = Coder.decode(IOUtil.readString(in, isUTFString),version);
	        	pwdText = Coder.decode(IOUtil.readString(in, isUTFString),version);

	        	if(modDataSourceArr!=null) {
	        		query = modDataSourceArr[0];
	        	}

	        	dbInfo = new DBInfoBasic(urlText, driverText, nameText, pwdText, query);
        	}
        	
        	
        	// With a query file, the header ends in its name. Otherwise, from format 208, an
        	// inline list of parameters follows.
        	if (hasQueryFilename)
        	{
	        	queryFilename = Coder.decode(IOUtil.readString(in, isUTFString),version);
        	}
        	else if (version > 207)
        	{
        		// An empty list leaves dbInfo a plain DBInfoBasic. A non-empty one wraps it in a
        		// QueryFileInfo with empty name and version 0, which later sends processColData
        		// down the parameter path.
        		int n = in.readInt();
        		QueryInParam[] params = new QueryInParam[n];
        		if (n > 0)
        		{
            		for (int i = 0; i < n; i++)
            		{
            			params[i] = QueryInParam.read(in, 0);
            		}
            		if (Chart.isForExportOnly())
                		dbInfo = new QueryFileInfo("", 0, dbInfo, new QueryInParamSet(params));
            		else
                		dbInfo = new QueryFileInfo("", 0, dbInfo, new QueryInParamSet(params));
        		}

       		// Inline parameters mean no query file, so both query-file fields are cleared and the
       		// check below is skipped.
       		queryFileInfo = null;
       		queryFilename = null;
       	}

        // A named query file replaces dbInfo with the contents of that file. Outside export-only
        // mode it is also kept in queryFileInfo, which processColData uses for parameters and
        // loadData hands to the chart.
        if(queryFilename!=null && !queryFilename.equals("")){
            	if (Chart.isForExportOnly())
            		dbInfo = QueryFileInfo.readFile(queryFilename);
            	else
	        	dbInfo = queryFileInfo = QueryFileInfo.readFile(queryFilename);
        } 
    }

    else if(sourceData == 2 || sourceData == 6 || sourceData == 4)
    {
    	    // Sources 2, 4 and 6 store a file name, which an override in modDataSourceArr[0]
    	    // replaces. From format 233 a flag says whether the file comes with a parameter class,
    	    // and that class becomes dbInfo for processColData.
    	    sourceFile = Coder.decode(IOUtil.readString(in, isUTFString),version);
            if(modDataSourceArr!=null) {
                    sourceFile = modDataSourceArr[0];
            }
            dbInfo = null;
            if (version >= 233)
            {
            	boolean isParamClass = in.readBoolean();
            	if (isParamClass)
            	{
                    dbInfo = new QueryClassFileInfo(sourceFile);
            	}
            }
    }
    else if(sourceData == 7)
    {
    			if (version >= 381)
    			{
        			// From format 381 a flag marks a stored SOAP block. Its strings, optional byte
        			// block and key/value pairs must be read in full so the XML query info that
        			// follows starts at the right byte, even though nothing is kept.
        			boolean soap = in.readBoolean();
            		if (soap)
                	{
                		// legacy SOAP settings are read and skipped
	               		Coder.decode(IOUtil.readString(in, true));
    	           		Coder.decode(IOUtil.readString(in, true));
        	       		Coder.decode(IOUtil.readString(in, true));
        	       		
        	       		// The extra SOAP fields exist only in formats 392 to 420 and from 426 on.
        	       		if( ((version >= 392) && (version <= 420)) ||
                    	    ((version >= 426))) {
        	       		   	Coder.decode(IOUtil.readString(in, true));
    	           	   		boolean hasTemplateBytes = in.readBoolean();
    	           	   		if (hasTemplateBytes) {
    	           	   			int byteLength = in.readInt();
    	           	   			byte[] soapTemplateBytes = readBytes(in, byteLength);
    	           	   		}

    	           	   		int propCount = in.readInt();
    	           	   		for (int i = 0; i < propCount; i++) {
    	           	   			Coder.decode(IOUtil.readString(in, true));
    	           	   			Coder.decode(IOUtil.readString(in, true));
    	           	   		}
        	       		}
        	       		
    	           		// Switching to code 9 makes processColData use backupColData for this
    	           		// chart instead of reading the XML file.
    	           		sourceData = 9;
                    	}
    			}
            	
            	// The XML query info is read in every case, including after the switch to code 9.
            	xmlFileQueryInfo = XMLFileQueryInfo.read(in);
            	sourceFile = xmlFileQueryInfo.getFileName();
    			if (version >= 318)
    			{
			    	// From format 318 a flag says whether the XML query takes parameters. If so,
			    	// the query is wrapped as dbInfo.
			    	boolean isParamQuery = in.readBoolean();
			    	if (isParamQuery)
			    	{
			    		dbInfo = new QueryXMLFileInfo(xmlFileQueryInfo);
			    	}
    			}
    } 
    else if (sourceData == 9)
    {
        	    	// Code 9 stores three coded strings that are read only to move past them.
        	    	Coder.decode(IOUtil.readString(in, true));
                        Coder.decode(IOUtil.readString(in, true));
                        Coder.decode(IOUtil.readString(in, true));
    }
    else if (sourceData == 12)
    {
    	// The SOAP record is read through a VersioningDataInput tagged 6612. It becomes dbInfo
    	// only when parameterized, so processColData's parameter branch ignores an unparameterized
    	// one.
    	soapInfo = SOAPQueryFileInfo.readSOAPQueryFileInfo(new VersioningDataInput(in, (short) 6612));
    	if (soapInfo.isParameterized())
    	{
    		dbInfo = soapInfo;
    	}
    }
    else if (sourceData == 11)
    {
        // As with SOAP, sfQueryInfo is only promoted to dbInfo when it has parameters.
        sfQueryInfo = SalesForceQueryFileInfo.readSalesForceQueryInfo(in, version);
    	if (sfQueryInfo.isParameterized())
    	{
    		dbInfo = sfQueryInfo;
    	}
    }
    else if (sourceData == 13)
    {
    	excelInfo = ExcelFileInfo.read(in, version);
    }
    else if (sourceData == 10)
    {
        // Five OLAP strings followed by an input-method code, which processColData hands to
        // OLAPAccess.retrieveResult.
        mondrianConnectionString = Coder.decode(IOUtil.readString(in, true));
        MDXQuery = Coder.decode(IOUtil.readString(in, true));
        xmlaURI = Coder.decode(IOUtil.readString(in, true));
        xmlaDataSource = Coder.decode(IOUtil.readString(in, true));
        xmlaCatalog = Coder.decode(IOUtil.readString(in, true));
        inputMethod = in.readInt();
    }
    else if(sourceData == 5)
    {
    	// The record carries its own sub-version. Method arguments are stored as type/value string
    	// pairs that EJBUtil.getRuntimeInputValue turns into objects, and the lookup environment
    	// exists only from sub-version 2.
    	int ejbversion = in.readInt();
        jndiName = Coder.decode(IOUtil.readString(in, isUTFString), version);
        homeName = Coder.decode(IOUtil.readString(in, isUTFString), version);
        remoteName = Coder.decode(IOUtil.readString(in, isUTFString), version);
        selectedMethodName = Coder.decode(IOUtil.readString(in, isUTFString), version);
        
        int count = in.readInt();
        selectedMethodParamVal = new Object[count];
        for(int i = 0; i < count; i++)
        {
        	String paramType = Coder.decode(IOUtil.readString(in, isUTFString), version);
        	selectedMethodParamVal[i] = EJBUtil.getRuntimeInputValue(paramType
        		, Coder.decode(IOUtil.readString(in, isUTFString), version));
        }
        
        // Entries are added to an environment map that may already exist, so a reused loader
        // merges environments.
        if (ejbversion >= 2)
        {
            int envsize = in.readInt();
            if (envsize > 0)
            {
            	if (environment == null)
            	{
            		environment = new Hashtable<String, String>();
            	}
            	for (int i = 0; i < envsize; i++)
            	{
            		String key = Coder.decode(IOUtil.readString(in, isUTFString), version);
            		String val = Coder.decode(IOUtil.readString(in, isUTFString), version);
            		environment.put(key, val);
            	}
            }
        }
    }
    else if(sourceData == 3 && version >= 146)
    {
    	// Multi-source charts from format 146 store a count, then per sub-source a type code using
    	// the same numbers as sourceData. A type other than 1, 2, 4, 5, 6 or 7 reads nothing and
    	// leaves its slot null.
    	int count = in.readInt();
    	sourceList = new Object[count];
    	sourceType = new int[count];
    	doTranspose = new boolean[count];
    	transposeColList = new Object[count];
    	
    	for(int i = 0; i < count; i++)
    	{
    		// For example, type 1 stores a DBInfoBasic, type 2 a coded file name and type 5 a full
    		// JNDI record with its own environment map.
    		int type = in.readInt();
    		sourceType[i] = type;
    		if(type == 1)
    		{
    			sourceList[i] = DBInfoBasic.read(in, version);
                if (modDataSourceArr!=null) {
                        ((DBInfoBasic)sourceList[i]).setQuery(modDataSourceArr[i]);
                }
    		}
       		else if(type == 2 || type == 6 || type == 4)
       		{
    			sourceList[i] = Coder.decode(IOUtil.readString(in, isUTFString),version);
    			if (modDataSourceArr!=null) {
    				sourceList[i] = modDataSourceArr[i];
    			}
       		}
    		else if(type == 7){
                sourceList[i] = XMLFileQueryInfo.read(in);
    		}
    		else if(type == 5)
    		{
               	int ejbversion = in.readInt();
            	String thisJNDIName = Coder.decode(IOUtil.readString(in, isUTFString), version);
            	String thisHomeName = Coder.decode(IOUtil.readString(in, isUTFString), version);
            	String thisRemoteName = Coder.decode(IOUtil.readString(in, isUTFString), version);
            	String thisSelectedMethodName = Coder.decode(IOUtil.readString(in, isUTFString), version);
            	
				int paramCount = in.readInt();
				Object[] thisSelectedMethodParamVal = new Object[paramCount];
				for(int k = 0; k < paramCount; k++)
				{
		 			String paramType = Coder.decode(IOUtil.readString(in, isUTFString), version);
		 			thisSelectedMethodParamVal[k] = EJBUtil.getRuntimeInputValue(paramType
		 				, Coder.decode(IOUtil.readString(in, isUTFString), version));
				}
            	
				Hashtable<String, String> thisEnvironment = null;
		        if (ejbversion >= 2)
		        {
		            int envsize = in.readInt();
		            if (envsize > 0)
		            {
		            	thisEnvironment = new Hashtable<String, String>();
		            	for (int k = 0; k < envsize; k++)
		            	{
		            		String key = Coder.decode(IOUtil.readString(in, isUTFString), version);
		            		String val = Coder.decode(IOUtil.readString(in, isUTFString), version);
		            		thisEnvironment.put(key, val);
		            	}
		            }
		        }
		        
            	sourceList[i] = new EJBInfo(thisJNDIName, thisHomeName, thisRemoteName,
            		thisSelectedMethodName, thisSelectedMethodParamVal, thisEnvironment);
		            		
    		}
    		// Each sub-source ends with its transpose flag and, from format 186, the list of
    		// columns to transpose. Overrides from modifyDataSource are indexed by the same i.
    		doTranspose[i] = in.readBoolean();
    		if (version >= 186 ) {
    			transposeColList[i] = IOUtil.readBooleans(in);
    		}
            if (modTransposeArr!=null) {
                    doTranspose[i] = modTransposeArr[i];
            }
    		if (modTransposeColArr!=null) {
    				transposeColList[i] = modTransposeColArr[i];
            }
    	}
    }
    
    else if((sourceData == 0 || sourceData == 14) && version >= 144)
    {
        // In-memory sources from format 144 carry a flag, and when it is set their embedded column
        // set follows.
        if(in.readBoolean())
            originalColDataFromMemSource = createColData(in, version);
    }
    
    // The common tail follows every source kind. An override from modifyDataSource replaces the
    // stored transpose flag.
    isTransposed = in.readBoolean();
    if(modTranspose!=null) {
            isTransposed = modTranspose.booleanValue();
    }
    
    if (version >= 186 ) {
        transposeCol = IOUtil.readBooleans(in);
    }
    if (modTransposeCol!=null) {
            transposeCol = modTransposeCol;
    }    
 
    // The drill-down block exists in all formats but is only filled when this flag is set.
    drillDownPresent = in.readBoolean();

    if(drillDownPresent){
    	// From format 89 a drill-down can be dynamic. Dynamic ones store no static DrillDownInfo
    	// list, so that list is only read for older files or static drill-downs.
    	if(version >= 89)
    		isDynamicDrillDown = in.readBoolean();
		primaryAggregate = in.readInt();
		secondaryAggregate = in.readInt();
		drillTemplateName = Coder.decode(IOUtil.readString(in, isUTFString), version);
		if ((version < 89) || (isDynamicDrillDown == false)) {
			drillVector = DrillDownInfo.read(in, version);
		}
    }
    
	}
	
	/**
	 * Loads the chart with retrieveColInfoOnly set. The data are still fetched through
	 * processColData, but loading stops after the chart type and coordinates, so the result
	 * carries its columns with only early style fields. A null name returns null.
	 */
	public static Chart getColInfo(Component comp, String urlname) throws Exception {
		if(urlname == null){
			return null;
		}
		LoadChart loadCHT = new LoadChart();
		loadCHT.retrieveColInfoOnly = true;
		return loadCHT.loadChartFromFile(comp, urlname, null);
	}

	/**
	 * Reads the body's version, maps 7001 to 6611 and, for every format except 366, parses the
	 * body once with patterns. Format 366 is buffered so it can be parsed twice: first with
	 * patterns read, then, if that throws, again with patterns skipped.
	 */
	private Chart loadData(Component component, DataInput orgIn, ColData colData[], Chart chart, boolean template, boolean forEntpServer) throws IOException {	
		
		version = orgIn.readInt();
		if (version == 7001) {
			version = 6611;
		}

		if (version != 366) {
			return loadData(component, orgIn, colData, chart, template, forEntpServer,
					true);
		}
		
		ByteArrayOutputStream aout = new ByteArrayOutputStream(2048);
		try {
			// The loop ends only when readByte throws, normally at end of stream, so `data` holds
			// everything after the version int.
			for(;;) {
				aout.write(orgIn.readByte());
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to write data to ByteArrayOutputStream", ex);
		}

		// Keeping the bytes in memory lets each attempt start from the same position with a fresh
		// stream.
		byte data[] = aout.toByteArray();
		
		try {
			DataInput in = new DataInputStream(new ByteArrayInputStream(data));
			return loadData(component, in, colData, chart, template, forEntpServer,
					true);
		} catch (Exception ex) {
			//Ignore and retry without reading the patterns
			LOGGER.log(Level.FINEST, "Failed to load data", ex);
		}

		// The second pass passes readPattern false, which is handed on to the DataAttribute
		// reader.
		DataInput in = new DataInputStream(new ByteArrayInputStream(data));
		return loadData(component, in, colData, chart, template, forEntpServer,
				false);
	}
	
	/**
	 * Parses the body in its fixed order: ids, tree, data-source header, preprocessing info, data
	 * retrieval, chart creation, then style blocks gated on format, chart type and template mode.
	 * Any change to the order of reads shifts every field after it, so on-disk order must be kept
	 * exactly even where a value is thrown away.
	 */
	private Chart loadData(Component component, DataInput orgIn, ColData colData[], Chart chart, boolean template, boolean forEntpServer, boolean readPattern) throws IOException 
{
	PreprocInfo tsInfo = null;
	boolean isTSChart = false;
	boolean histogram = false;
	boolean showPercentage = false;
	int binNumber = 0;
	boolean isAggregatedChart = false;
	boolean isPrevParamPrompt = true;
	DataInput in = orgIn;
	// From format 394 the stream is wrapped in a VersioningDataInput tagged 6612 unless it already
	// is one. Later blocks cast `in` to that type, or test for it, to read fields tagged with
	// their own versions.
	if (version >= 394 && !(orgIn instanceof VersioningDataInput)) {
		in = new VersioningDataInput(orgIn, (short) 6612);		 
	}
	
	
	// The whole body is read with UTF strings, whatever load set for the preamble.
	isUTFString = true;
	String registryID = null;
	String dataSourceID = null;
	String dataSourceLoc = null;
	// The ids are kept in locals and only set on the chart near the end, after all other fields
	// are read.
	if (version >= 302)
	{

    	registryID = IOUtil.readString(in, true);
    	dataSourceID = IOUtil.readString(in, true);
    	dataSourceLoc = IOUtil.readString(in, true);
	}
	
	
	// Files before format 230 store no tree, so they get a bare ROOT node and never null.
	if(version >= 230) {
		loadTree(in);
	} else {
		drillDownNode = new DrillDownNode("ROOT");
	}
	    	
    loadDataHeader(in);
	    	
	// The four flags tested below decide whether preprocessing info is stored. processColData
	// reuses the same test to decide whether to pass tsInfo to the data source.
	isTSChart = in.readBoolean();
	histogram = in.readBoolean();
	if (version >= 6606)
	{
		showPercentage = in.readBoolean();
	}
	if (version >= 6607)
	{
		binNumber = in.readInt();
	}
	if (version >= 410)
	{
		isAggregatedChart = in.readBoolean();
	}
	if (isTSChart || histogram || drillDownPresent || isAggregatedChart)
	{
		tsInfo = new PreprocInfo(0);
		tsInfo.readAsStream(in, version, true);
	}
	
	// For aggregated charts the first aggregation operator overrides the primary aggregate read in
	// the drill-down header.
	if (isAggregatedChart && (tsInfo != null) && tsInfo.getAggrOps().length > 0)
	{
		primaryAggregate = tsInfo.getAggrOps()[0];
	}
	
	if (version >= 383)
	{
		isPrevParamPrompt = in.readBoolean();
	}
		
	Vector<QueryInParamSet> parameter = null;
	
	// Data are fetched here, mid-stream and before the chart type is read. A failed retrieval with
	// no backup columns throws an IOException and aborts the load. The chosen parameters come back
	// through the `parameters` field, not through the argument.
	colData = processColData(colData, template, forEntpServer, isTSChart, histogram, showPercentage, binNumber, isAggregatedChart, tsInfo, parameter, isPrevParamPrompt);
	parameter = parameters;
	
	int chartType = in.readInt();
int comboType = 0;

	boolean is2DChart = in.readBoolean();
	
	// From format 411 the null-column settings are read here and copied onto every column. They
	// are read again later for the chart and per column.
	if (version >= 411)
	{
		boolean drawNullColumn = in.readBoolean();
		
		String nullColumnName = IOUtil.readString(in, true);

		if (colData != null) {
			for (ColData element : colData) {
				element.setDrawNullColumn(drawNullColumn);
				element.setNullColumnName(nullColumnName);
			}
		}		
	}

	// A chart given by loadTemplate is kept. Otherwise processChart creates a new one of the
	// stored type and copies the source fields onto it.
	if(chart == null){
	    chart = processChart(colData, component, chartType, is2DChart, isTSChart, histogram, isAggregatedChart, tsInfo, parameter);
	}

	if (!istemplate)
	{
		// isSubFieldDrillDownChart ends up true exactly when the file stored no drill-down tree.
		chart.currentNode = drillDownNode;
		chart.isSubFieldDrillDownChart = (drillDownNode == null) ? true : false;
		chart.setQueryFileInfo(queryFileInfo);
		if (queryFileInfo != null)
		{
			chart.getQueryFileInfo().setParameter(parameter);
		}
	}

	chart.setPrevParamPrompt(isPrevParamPrompt);
	
	if(!istemplate){
        chart.summaryChart = drillDownPresent;
	chart.isDynamicDrillDown = isDynamicDrillDown;
	chart.primaryAggregate = primaryAggregate;
	chart.secondaryAggregate = secondaryAggregate;
	chart.drillTemplateName = drillTemplateName;
	chart.drillDownVector = drillVector;
	}
	    	
	// From format 65 the transpose settings are applied to the chart, except for templates not
	// loaded for a report.
	if (version >= 65 && (!istemplate || this.forReport)){
	        chart.setTransposed(isTransposed, transposeCol);
	    }
	    	
	if (version >= 60)
	{
            int width = in.readInt();
            int height = in.readInt();
            chart.setSize(width, height);
        }

	    	LOGGER.finer("VERSION = " + version);
	    	// The pack flag exists only in formats 503 to 7099 and 4000 to 4999. The same ranges
	    	// guard reading the packed sub-files at the very end, so both checks must change
	    	// together.
	    	if (
	    		((version <= 7099) && (version >= 503)) ||
	    		((version <= 4999) && (version >= 4000))
	    		)
	    	{
    			LOGGER.finest("Read pack check");
	    		pack = in.readBoolean();
	    		
    			LOGGER.finest("READ PACK = " + pack);
	    	}
	
    if (version >= 81) {
            int opt = in.readInt();
            chart.setScrollBarOption(opt);
    }
    if (version >= 94) {
            boolean autorotate = in.readBoolean();
            chart.setAutoRotate(autorotate);    	
    }
    // Font adjustment defaults to off and is only turned on by files from format 282 that store
    // it.
    chart.setAdjustFont(false);
    if (version >= 282) {
    	boolean adjust = in.readBoolean();
    	chart.setAdjustFont(adjust);
    }    	
    // The dimension and type menu flags are only stored when the popup menu is enabled, so a
    // disabled menu means two fewer booleans in the stream.
    if (version >= 87) {
            boolean popmenu = in.readBoolean();
            chart.setPopupMenuEnabled(popmenu);
            if(chart.isPopupMenuEnabled()) {
                    popmenu = in.readBoolean();
                    chart.setDimMenuEnabled(popmenu);
                    popmenu = in.readBoolean();
                    chart.setTypeMenuEnabled(popmenu);
                    
            }
    }

	

	// Axis settings exist only for non-circular chart types, so pie-like charts skip this whole
	// block.
	if (!Chart.isCircularChart(chartType))
	{
		axisColor = IOUtil.readColor(in);

		// Files from format 31 store four axes, older ones three. The axis colour is applied only
		// after all axes are read.
		int axisNo = (version >= 31) ? 4 : 3;
		for( int i = 0; i < axisNo; i++){
			readAxis(chart.axis[i], version, in);
		}
		chart.setAxisColor(axisColor);
		
		if (version > 77)
		{
			boolean isSwapAxis = in.readBoolean();
			chart.setSwapAxis(isSwapAxis);
		}
			
		if (version > 112)
		{
			boolean isJoinAxis = in.readBoolean();
			chart.setJoinAxis(isJoinAxis);
		}	
		if (version >= 301)
		{
			boolean isSynRadarAxis = in.readBoolean();
			chart.setSynchronizeRadarAxis(isSynRadarAxis);
		}
		if (version >= 362)
		{
			boolean isDrawCircularGrid = in.readBoolean();
			chart.setDrawCircularGrid(isDrawCircularGrid);
		}
		
		//Area Cut-off point
		if(version >= 363)
		{
			// A cleared flag resets the cut-off point to null rather than keeping the chart's
			// previous value.
			boolean isAreaCutOffEnabled = in.readBoolean();
			if(isAreaCutOffEnabled)
			{
				double cutOffPt = in.readDouble();
				chart.setAreaCutOffPoint(cutOffPt);
			}
			else
			{
				chart.setAreaCutOffPoint(null);
			}
		}
		if(version >= 166)
		{
			boolean selection = in.readBoolean();
			chart.setGridAlignedWithTicker(selection);
			
			boolean gridInFront = in.readBoolean();
			chart.setGridInFront(gridInFront);
		}
	}
			// Each chart type stores its own block here, and types not listed store none. The
			// block is chosen by the type stored in the file, so a template of one type applied to
			// another kind of chart still reads its own fields.
			switch (chartType)
			{
				case Chart.SCATTER :
					if (version >= 278)
					{
                        // Scatter charts from format 278 store two flags per axis for three axes,
                        // six booleans in all.
                        for(int i = 0; i < 3; i++){
				    		boolean displayTime = in.readBoolean();
				    		chart.setLabelDateTimeDisplay(i, displayTime);
				    		boolean displayByWeek = in.readBoolean();
				    		chart.setDisplayByWeek(i, displayByWeek);
                        }
					}
						
					if (version >= 6604)
					{
				    		boolean lineInOriginalOrder = in.readBoolean();
						chart.setLineInOriginalOrder(lineInOriginalOrder);
						
				    		boolean drawConnectLineArrows = in.readBoolean();
						chart.setDrawConnectLineArrows(drawConnectLineArrows);
					}
				break;
				case Chart.LINE :
				// The line blocks appear in on-disk order, not version order: the format-191 step
				// flags come before the format-187 step fields.
				if (version >= 191)
				{
					boolean tempArray[] = IOUtil.readBooleans(in);
					if(tempArray != null) {
						chart.setSelectiveStepLineState(tempArray, true);
					}					
				}
				if (version >= 187)
				{
					boolean stepline = in.readBoolean();
					chart.setStepLineState(stepline);
					double ratio = in.readDouble();
					chart.setStepLineRatio(ratio);
				}
				if (version >= 114)
				{
					boolean showDoubleValue = in.readBoolean();
					chart.setShowDoubleValueForLine(showDoubleValue);
				}		    	
				if (version >= 171)
				{
					boolean show = in.readBoolean();
					chart.setSyncPointColorForLine(show);
				}		    	
				if (version >= 164)
				{
				    boolean showDropBar = in.readBoolean();
		    		chart.setShowDropBarForLine(showDropBar);
		    		if (showDropBar)
		    		{
				    	boolean show = in.readBoolean();
				    	chart.setDropBarBorderState(show);
				    	Color color = IOUtil.readColor(in);
				    	chart.setDropBarColor(color);
				    	
                                    if( version >= 167 ) {
                                       Color color2 = IOUtil.readColor(in);
                                       chart.setDropBarColor2(color2);
                                    }   
				    	
				    	int series = in.readInt();
				    	chart.setDropBarSeries1(series);
				    	
				    	series = in.readInt();
				    	chart.setDropBarSeries2(series);
		    		}
				}
				if (version >= 188)
				{
					int layout = in.readInt();
					chart.setLayout(layout);		    	
				}
				break;	   
				case Chart.PIE :
				case Chart.DOUGHNUT :
				    // Pie fields must be read even when the target chart is not a pie. In that
				    // case they go into a separate pie chart of type 6 or 20 (doughnut), which is
				    // not attached to `chart`, only so the stream stays aligned.
				    IPieChart ipchart;
				    if (chart instanceof IPieChart)
				    {
				    	ipchart = (IPieChart)chart;
				    }
				    else if (chartType == Chart.PIE)
				    {
				    	ipchart = (IPieChart)Chart.createChart(component, 6, true, null, chart.colData); 
				    }
				    else
				    {
				    	ipchart = (IPieChart)Chart.createChart(component, 20, true, null, chart.colData); 
				    }
				    PieChart pieChart = ipchart.getPieChart();
					boolean pieInSeries = false;
					int pieCt = 1;
					if (version >= 57)
					{
						pieChart.pieSectors = in.readInt();
					}
					
					// The ring width is read through the versioning stream's readInt tagged 501,
					// and only when the stream was wrapped.
					if ((((version <= 7099) && (version >= 501)) ||
							((version <= 4999) && (version >= 4000))) &&
							(in instanceof VersioningDataInput))
					{
						// the width of the ring, which the pie takes when it is laid out
						chart.setDoughnutArcLength(((VersioningDataInput)in).readInt((short)501));
					}
					
					// The cast holds because format 6609 and above is at least 394, which always
					// wraps the stream.
					if (version >= 6609) {
						pieChart.concentricDoughnut = ((VersioningDataInput)in).readBoolean((short)6609);
					}
					
				    pieChart.fontdistance = in.readDouble();
				    pieChart.sliceDistance = in.readDouble();
				    pieChart.initangle = in.readInt();
					pieChart.pieLabelFont = IOUtil.readFont(in, isUTFString);
					pieChart.pieValueFont = IOUtil.readFont(in, isUTFString);
					pieChart.piePercentFont = IOUtil.readFont(in, isUTFString);
					pieChart.pieLabelColor = IOUtil.readColor(in);
					pieChart.pieValueColor = IOUtil.readColor(in);
					pieChart.piePercentColor = IOUtil.readColor(in);
					pieChart.pieLabelAngle = in.readDouble();
					pieChart.pieValueAngle = in.readDouble();
					pieChart.piePercentAngle = in.readDouble();
					pieChart.showLabel = in.readBoolean();
					pieChart.showPercent = in.readBoolean();
					pieChart.showValue = in.readBoolean();
					if (version >= 36)
					{
						pieChart.smartlabel = in.readBoolean();
					}
	               	// The value-in-legend flag exists in formats 319 to 350 and from 366.
	               	if ((version >= 366) ||
	               			( (version >= 319) && (version <= 350) ))
					{
						pieChart.valInLegend = in.readBoolean();
					}
					
					if (version >= 161)
					{
					    pieChart.setSectorGapEnabled(in.readBoolean());
					}
					
					// The extend-line flag exists in formats 198 to 204 and from 209.
					if ((version >= 198 && version < 205) ||
						 version >= 209)
					{
						pieChart.pieExtendLine = in.readBoolean();
					}
	
					if (version >= 315)
					{	
						pieChart.labelAtTheSide = in.readBoolean();
					}
	
					// From format 231 a chart can show several pies. These fields set their
					// layout, and pieInSeries decides whether per-pie category label offsets
					// follow.
					if (version >= 231)
					{	
						pieInSeries = in.readBoolean();
						pieChart.catLabelDistance = in.readDouble();
						pieChart.catLabelFont = IOUtil.readFont(in, isUTFString);
						pieChart.catLabelColor = IOUtil.readColor(in);
						pieChart.catLabelAngle = in.readDouble();
						pieChart.showCategory = in.readBoolean();
						pieChart.setBestFit(in.readBoolean());
						pieChart.setDrawLinearly(in.readBoolean());
						pieChart.piePerRow = in.readInt();
						pieChart.setGapRatioBetweenPies(in.readDouble());
					}			
	
				    // Label offsets are stored per pie and per slice. Before format 231 there is
				    // one pie. For example, 2 pies of 3 slices read 2 × 3 × 6 = 36 floats, plus 2
				    // × 2 more when pieInSeries is set.
				    if (version >= 8)
	   		    	{
						if (version >= 231)
						{
							pieCt = in.readInt();	
						}
					    int len = in.readInt();
					    pieChart.allocateLabel(pieCt, len);
		 		         for (int h = 0; h < pieCt; h++)
						 {
						    for(int i = 0; i < len; i++){
						        pieChart.pieLabel[h][i].xoffset = in.readFloat();
						        pieChart.pieLabel[h][i].yoffset = in.readFloat();
						        pieChart.pieValue[h][i].xoffset = in.readFloat();
						        pieChart.pieValue[h][i].yoffset = in.readFloat();
						        pieChart.piePercent[h][i].xoffset = in.readFloat();
						        pieChart.piePercent[h][i].yoffset = in.readFloat();
						    }            
							if (pieInSeries)
							{
								    pieChart.catLabel[h].xoffset = in.readFloat();
								    pieChart.catLabel[h].yoffset = in.readFloat();
							}
						}  	      	
					}
				break;   	   
				case Chart.SURFACE :
					// Surface colour and links are stored here from format 103. Formats 90 to 102
					// store them near the end of the body instead.
					if (version >= 103)
					{
					    Color surfaceColor = IOUtil.readColor(in);
					    chart.set3DSurfaceColor(surfaceColor);

					    chart.readSurfaceHyperLinkList(in, isUTFString);
					}
				break;	   
				case Chart.BUBBLE :
					if (version >= 103)
					{
		                chart.bubbleDrawMode = in.readInt();

						chart.axisUnitToRadiusRatio = in.readDouble();
					}
					if(version >= 192)
					{
						chart.bubble3D = in.readBoolean();
						chart.bubble3DLight = in.readInt();
					}
				break;
		   		case Chart.OVERLAY :
					// Only formats 128 to 142 store overlay translucency here. From 143 it is read
					// later for every chart type.
					if ( (version >= 128) && (version < 143) )
					{
					    chart.setTranslucent(in.readBoolean());
					}
				break;
		   		case Chart.BOX :
		   			if (version >= 168)
		   			{
		   				int layout = in.readInt();
		   				chart.setLayout(layout, true);
		   			}
		   		break;
		   		case Chart.RADAR : {
		   			if (version >= 145) {
		   				readLabelOffset(in, chart);
		   			}
		   		}
		   		break;
		   		case Chart.DIAL :
		   			// Dial label offsets start at format 145, inside the block that starts at 142.
		   			if (version >= 142) {
		   				//read label offset
		   				if (version >= 145) {
		   					readLabelOffset(in, chart);
		   				}
		   				
		   				chart.setStartAngleForDial(in.readDouble());
		   				chart.setEndAngleForDial(in.readDouble());
		   				
		   				if (version >= 162) {
		   					chart.setRadiusForInternalDial(in.readDouble());
		   					Color centerColor = IOUtil.readColor(in);
		   					chart.setCenterColorForDial(centerColor);
		   				}
		   				
                        if ((version >= 351)) {
		   					chart.setDrawFullCircleForDial(in.readBoolean());
	                    }

		   				if (version >= 386) {
		   					chart.setSubTickerLength(in.readInt());
		   					chart.setTickerLength(in.readInt());
		   					chart.set3DShadowForTickerOn(in.readBoolean());
		   					chart.setSubTickerCount(in.readInt());
		   					chart.setSubTickerThickness(in.readInt());
		   					chart.setPointerUsed(in.readBoolean());	   					
		   				}

	   					// Files before 410 store no needle option. If those files turn the pointer
	   					// off, the needle option is set to 0.
	   					if (version >= 410) {
	   						chart.setNeedleOption(in.readInt());
	   					} else {
	   						if (!chart.isPointerUsed()) {
	   							chart.setNeedleOption(0);
	   						}
	   					}
		   			}
		   		break;
		   		case Chart.GANTT:
			   			// Gantt charts from format 193 store date display and by-week flags for
			   			// the first axis only.
			   			if(version >= 193)
			   			{
				   			boolean displayTime = in.readBoolean();
				   			chart.setLabelDateTimeDisplay(0, displayTime);
				   			chart.displayByWeek[0] = in.readBoolean();
				   		}
			   			if(version >= 234)
			   			{
				   			chart.setGanttArrowsDrawn(in.readBoolean());
				   		}
						break;	
				case Chart.POLAR:
				{
					// Polar charts from format 304 store section count, start angle, unit and
					// direction, followed by label offsets.
					if (version >= 304) {
		   				chart.setNoSectionForPolar(in.readInt());
		   				chart.setStartAngleForPolar(in.readDouble());
		   				chart.setRadianForPolar(in.readBoolean());
		   				chart.setClockWiseForPolar(in.readBoolean());
		   				
		   				readLabelOffset(in, chart);
					}
				}
				break;
		   	}
	    		
	    	chart.mainTitle = IOUtil2.readCString(in, isUTFString);
	    	if (version >= 210)
	    	{
	    	    	float fontRatio = in.readFloat();
	    	    	chart.setFontResizeRatio(fontRatio);
	    	}
                // The second legend exists from format 31, the same gate as the fourth axis.
                loadLegend(in, chart.legend, version, chart);

                if (version >= 31){
                    loadLegend(in, chart.legend2, version, chart);
                }
	   
	   // The font mapping exists in formats 288 to 300 and from 312.
	   if ((version >= 312) || ((version >= 288) && (version <= 300)))
	   {
	   		int fontMappingSize = in.readInt();
	   		if (fontMappingSize > 0)
	   		{
	   			String key, val;
	   			// An existing map is reused and added to, so keys from an earlier load on this
	   			// instance stay in it.
	   			if (fontMapping == null)
	   			{
	   				fontMapping = new Hashtable<String, String>();
	   			}
	   			for (int i = 0; i < fontMappingSize; i++)
	   			{
                    key = IOUtil.readString(in, true);
                    val = IOUtil.readString(in, true);
	   				fontMapping.put(key, val);
	   			}
	   		}
	   }
	   chart.fontMapping = fontMapping;

	 	boolean valueState;
	    	// Top value label settings from format 7. The label font, colour, angle and offsets
	    	// are stored only when top values are shown.
	    	if(version >= 7){
	    	    	valueState = in.readBoolean();
	    	    	chart.setTopValueState(valueState);
	    	    	if (version >= 195)
	    	    	{
	    	    		valueState = in.readBoolean();
	    	    		chart.setStackLabelState(valueState);
	    	    	}
	    	    	if (version >= 314)
	    	    	{
	    	    		chart.setStackTotalLabelState(in.readBoolean());
	    	    	}
	    	    	if (chart.getTopValueState()){
	    				if (version >= 313)
	    				{
	    	    		    	chart.topLabel_Alignment = in.readInt();
	    				}
	    				if (version >= 314)
	    				{
	    	    		    	chart.stackLabel_Alignment = in.readInt(); 
	    				}
	    		    	chart.topvalueLabel_font = IOUtil.readFont(in, isUTFString);
	    		    	chart.topvalueLabel_color = IOUtil.readColor(in);
				    	if ( version >= 388 ) {
				      		boolean tmpB = in.readBoolean();
				        		if ( tmpB ) {
				                	chart.topvalueNegativeLabel_color = IOUtil.readColor(in);
				        		}
				    	}
	    		    	chart.topvalueLabel_angle = in.readInt();
	    		    	// Offsets go into the 2D or the 3D fields depending on the file's 2D flag,
	    		    	// not the chart's.
	    		    	if(is2DChart) {
	    		    		chart.toplabel_offset_up = in.readInt();
	    		        	chart.toplabel_offset_side = in.readInt();
	    		    	} else {
	    		    		chart.toplabel_offset3D_up = in.readInt();
	    		    		chart.toplabel_offset3D_side = in.readInt();
	    		    	}
	    	    	}
	
	    	    	// The second top-label set is read from format 117 when top values are shown.
	    	    	// From format 365 its flag is stored even when they are off.
	    	    	if((version >= 365 || chart.getTopValueState()) && version >= 117){
	    		    	    	valueState = in.readBoolean();
	    		    	    	chart.setTopValueState2(valueState);
	    		    	    	if (chart.getTopValueState2()){
	    		        		chart.topvalueLabel2_font = IOUtil.readFont(in, isUTFString);
	    					    chart.topvalueLabel2_color = IOUtil.readColor(in);
	    		                    chart.topvalueLabel2_angle = in.readInt();    	                
	    		                    if(is2DChart) {
	    		                    	chart.toplabel2_offset_up = in.readInt();
	    		    		    	chart.toplabel2_offset_side = in.readInt();
	    		                    } else {
	    		                    	chart.toplabel2_offset3D_up = in.readInt();
	    		                    	chart.toplabel2_offset3D_side = in.readInt();
	    		                    }
	    		    	    	} 
	    	    	}
	    	    	if(version >= 365 || chart.getTopValueState()){
	    		    	// Formats below 93, except 83 to 86, store no positive-side flag. It is
	    		    	// derived as true for 3D charts and false for 2D ones.
	    		    	if (version < 93 && (version < 83 || version > 86))
	    		    	{
                                    chart.setLabelOnPositiveSide(!is2DChart);
	    		    	}
	    		    	else
	    		    	{
                                    chart.setLabelOnPositiveSide(in.readBoolean());
	    		    	}
                                if (version >= 130)
                                {
		    		    	chart.setLabelOnNegativeSide(in.readBoolean());
                                }
                                if (version >= 110) {
		    		    	chart.showSeriesInTopLabel(in.readBoolean());                        				
                                }
	    	    	}

	    	}
	    	// Histogram settings are applied only for non-templates, so a template never changes
	    	// the target chart's histogram mode.
	    	if (version >= 66 && !istemplate){
	    		chart.setHistogram(histogram);
	    		chart.setShowPercentage(showPercentage);
	    		chart.setBinNumber(binNumber);
	    	}
	    	if (version >= 410 && !istemplate)
	    	{
	    		chart.setAggregationChart(isAggregatedChart);
	    	}
	    	
	    	int[] processedMap = null;
	    	int processedDim = 0;
	    	int subvalueCol = -1;
	    	int valueCol = -1;
	    	HiLowMap hiLowMap = new HiLowMap();
	    	
	    	// From format 62 a flag says whether a processed mapping is stored. Templates read the
	    	// flag and map too, but keep the chart's own processed state.
	    	if(version >= 62){
	    	    	boolean bol = false;
	    	    	if(!istemplate){
	    	    	    chart.processedChart = in.readBoolean();
	    	    	    bol = chart.processedChart;
	    	    	}
	    	    	else{
	    	    	    bol = in.readBoolean();
	    	    	}
	    	    	if(bol){
	    		    processedDim = in.readInt();
	    		    processedMap = IOUtil.readInts(in, processedDim);
	    		    subvalueCol = in.readInt();
	    		    valueCol = in.readInt();
	    		    chart.originalMap = IOUtil.readInts(in, 5);
				    // Hi-low maps for processed charts exist only in formats 4100 to 7099.
				    if ( (version <= 7099) && (version >= 4100) ) {
				        hiLowMap = HiLowMap.read(in, version);
				        chart.originalHiLowMap = HiLowMap.read(in, version);
				    }
	    	      }
	        }   	

	    	// Column mapping with one entry per dimension. dataDim also sets how many field-order
	    	// lists are read later.
	    	int dataDim = in.readInt();

	    	int[] map = IOUtil.readInts(in, dataDim);
		
	    	int oldSubValueCol = -1;
	    	// From format 31 the sub-value column is stored. For non-templates the secondary data
	    	// set is reset before the chart type is set.
	    	if (version >= 31){
	    	    if (!istemplate){
	    	    	oldSubValueCol = in.readInt();
	    	    	chart.mData2 = chart.setMultiDimData(0, chart, (MultiDimData)null);
	    	    }
	    	    else{
	    			oldSubValueCol = in.readInt();
	    	    }
	    	}          
	    	
	    	if (version >= 149)
	    		chart.setComboSeries(in.readInt());
	    					
	    	// Coordinate charts store three more ints and are set up from the plain mapping,
	    	// ignoring any processed one.
	    	if (Chart.isCoordinateType(chartType))
	    	{
	    	 int[] val = IOUtil.readInts(in, 3);
	    	 if (!istemplate)
	    	 {
                    chart.setChartType(map, dataDim, val);
	    	 }
	    	 
	    	}
	    	else if (chartType != Chart.HLCO && chartType != Chart.HILOW && chartType != Chart.GANTT)
	    	{
	    		// The value column comes from the plain mapping, or from the processed mapping
	    		// when the chart was processed. A template reads one int and ignores it.
	    		if (!istemplate)
	    		{
	    			if (version >= 62)
	    			{
	    	    	    int oldValueCol = in.readInt();
	                    if(!chart.processedChart){
	    	    	        chart.setChartType(map, dataDim, oldValueCol, oldSubValueCol);
	                    }
	                    else{
				            chart.setChartType(processedMap, processedDim, valueCol, subvalueCol);
				        }
	    			}
	    		}
	    		else
	    		{
	    			in.readInt();
	    		}
	    	}
	    	else
	    	{
	    	 	// HLCO, hi-low and Gantt charts store a HiLowMap instead of a value column.
	    	 	HiLowMap oldHiLowMap = HiLowMap.read(in, version);
	    		
	    	 	if (!istemplate)
	    	 	{
	                if(!chart.processedChart)
	                {
	 				   chart.setChartType(map, dataDim, oldHiLowMap, oldSubValueCol);
				    }
			        else
			      	   chart.setChartType(processedMap, processedDim, hiLowMap, subvalueCol);
	    	 	}
	    	}
	    	// A chart loaded for export has not been drawn yet, so it has no CGraphics of its own;
	    	// one on an off-screen graphics measures the text, as ControlRange makes it.
	    	if (!istemplate && chart.cgraphics == null)
	    		chart.cgraphics = new CGraphics(null, chart.component, chart.winHeight, chart.winWidth, chart);
	    	// Coordinates are computed right after the mapping so a column-info-only load can
	    	// return a usable chart.
	    	if (!istemplate)
	       		chart.computeCoord(chart.cgraphics, chart.chartxorigin, chart.chartxorigin + chart.chartwidth,
	                    					chart.chartyorigin, chart.chartheight + chart.chartyorigin);
	    	
	    	// getColInfo's loads stop here. Everything after this point is read only for full
	    	// loads.
	    	if (retrieveColInfoOnly)
	    	{
	    		return chart;
	    	}			

	    	// Positions and sizes are stored as proportions of the chart area, not pixels.
	    	chart.legend_XProp = in.readFloat();
	    	chart.legend_YProp = in.readFloat();
			if (version >= 31){
				chart.legend2_XProp = in.readFloat();
				chart.legend2_YProp = in.readFloat();
			}
	    	chart.title_XProp = in.readFloat();
	    	chart.title_YProp = in.readFloat();
	    	chart.chart_XProp = in.readFloat();
	    	chart.chart_YProp = in.readFloat();
	    	chart.chart_widthProp = in.readFloat();
	    	chart.chart_heightProp = in.readFloat();
	    	
	    	 // From format 279 a source type and an optional list of query file byte blocks
	    	 // follow. Each slot has its own presence flag and length.
	    	 if (version >= 279)
	        {
	        	chart.setDBSourceType(in.readInt());
	        	
	        	boolean hasBytes = in.readBoolean();
	        	if (!hasBytes)
	        	{
	        		chart.setQueryFileBytes((byte[][])null);
	        	}
	        	else
	        	{
	        		int count = in.readInt();
	        		
	        		byte[][] bytes;
	        		bytes = new byte[count][];
	        		
	        		for (int i = 0; i < bytes.length; i++)
	        		{
	        			hasBytes = in.readBoolean();
	        			if (!hasBytes)
	        			{
	        				bytes[i] = null;
	        			}
	        			else
	        			{
	        				count = in.readInt();
	        				bytes[i] = readBytes(in, count);
	        			}
	        		}
	        		chart.setQueryFileBytes(bytes);
	        	}
	        }

	        //ChartLayout
                int lineThickness = 2; /* Backward compatibility */

                // lineThickness stays 2 for files from format 173, which no longer store it here.
                // It is passed on to the DataAttribute readers.
                Area ar = IOUtil2.readArea(in, version, chart);
                if (version >= 25){
                        ar.appearance = in.readInt();
                        ar.depth = in.readInt();
                        if(version < 173){
                                lineThickness = in.readInt();
                        }    
                        chart.axisThickness = in.readInt();
                } 
                chart.setBackground(ar);

                Area chartBorder = IOUtil2.readArea(in, version, chart);
                chart.setBorder(chartBorder);
                if (version >= 26) {
                        int borderThickness = in.readInt();
                        chart.setBorderThickness(borderThickness);    	
                }
                if (version >= 147) {
                        boolean state = in.readBoolean();
                        chart.setAreaState(state);    	
                }	    	

                //PointState, LineState and arrowState
                boolean pointState = in.readBoolean();
            if(!istemplate || chart.chartType != Chart.BUBBLE){
                // The point state is ignored for bubble templates. A surface chart is rebuilt when
                // the point state changes, before the new state is set.
                if(chart.chartType == Chart.SURFACE && chart.getPointState() != pointState)
                    chart.newSurface();
                chart.setPointState(pointState);
            }
                if (version >= 163)
                {
                    boolean draw = in.readBoolean();
                    chart.setDrawPointBorder(draw);
                }
			    if( (((version <= 7099) && (version >= 413))) ||
			        (((version <= 2999) && (version >= 2002))) ||
			        (((version <= 4999) && (version >= 4002))) )
			    {
			        Color color = IOUtil.readColor(in);
			        chart.setDrawPointBorderColor(color);
			    }
		
		boolean lineState = in.readBoolean();
                // The line state from a template is ignored when the target is a line chart.
                if(!istemplate || chart.chartType != Chart.LINE){
                    chart.setLineState(lineState);
                }
                if (version >= 32){
                        boolean pointState2 = in.readBoolean();
                        chart.setPointState2(pointState2);

				if (version >= 163)
				{
					boolean draw = in.readBoolean();
					chart.setDrawPointBorder2(draw);
				}
				
				    if( (((version <= 7099) && (version >= 413))) ||
				        (((version <= 2999) && (version >= 2002))) ||
				        (((version <= 4999) && (version >= 4002))) )
				    {
						Color color = IOUtil.readColor(in);
						chart.setDrawPointBorderColor2(color);
					}
			        
				    
                        boolean lineState2 = in.readBoolean();
                        chart.setLineState2(lineState2);
                         
                        boolean arrowState = in.readBoolean();
                        chart.setArrowState(arrowState);
                }
                if (version >= 194)
                {
		    			boolean xTopState = in.readBoolean();
		    			chart.setXAxisAtTop(xTopState);
		    		}
		    		
				// The anti-alias flag is absent in format 206 alone.
				if (version >= 196 && version != 206)
				{
					boolean antiAliased = in.readBoolean();
					chart.setAntiAliasEnabled(antiAliased);
				}		
				
				if (version >= 387)
				{
					chart.setAntiAliasForChartOnly = in.readBoolean();
				}
			    		
			    		if (version >= 116)
			    			{
			    		boolean showShadow = in.readBoolean();
			    		chart.setShowShadowOnLine(showShadow);
			    		}

			if (version >= 6605)
				chart.setShowShadowOnPoint(in.readBoolean());
				
	     if (version >= 191)
		 {
			 boolean tempArray[] = IOUtil.readBooleans(in);
			 if(tempArray != null) {
				 chart.setSelectiveStepLineState2(tempArray, true);
			 }	

			 boolean stepline = in.readBoolean();
			 chart.setStepLineState2(stepline);
			 double ratio = in.readDouble();
			 chart.setStepLineRatio2(ratio);
		 }		
		 
		 chart.setTopValueState(in.readBoolean());
		 
	    	if (version >= 2){
	    	    	boolean wallFrame = in.readBoolean();
	    	    	chart.setWallFrame(wallFrame);
	    	    	double animateSpeed = in.readDouble();
	    	    	chart.setAnimateSpeed(animateSpeed);
	    	}
	
	    	//Desktop area
	    	Area desktopArea = IOUtil2.readArea(in, version, chart);
	    	chart.setDesktopArea(desktopArea);
	    	
	    	if (version >= 111)
	    	{
	    	    boolean isBackgroundTransparent = in.readBoolean();
	    	    chart.setBackgroundTransparent(isBackgroundTransparent);
	    	}

		if (version >= 143)
	    	{
	    	    boolean isTranslucent = in.readBoolean();
	    	    chart.setTranslucent(isTranslucent);
	    	}
		
		if (version >= 410)
	    	{
	    	    float transparentVal = in.readFloat();
	    	    chart.setTranslucentValue(transparentVal);
	    	}		

		if (version >= 189)
		{
		    chart.setJ2DRotateEnabled(in.readBoolean());
		}
		
		if (version >= 309)
		{
			chart.setDisableJava2DForStraightText(in.readBoolean());
		}
		
		if(version >= 310)
		{
			chart.setCutOffThresholdForText(in.readInt());
		}
		short[] versionsAndType = null;
		if (in instanceof VersioningDataInput) {
       		versionsAndType = ((VersioningDataInput)in).getFeatureVersionAndType();
		}
		// The no-data message block is read only from a versioning stream whose type is not 6 and
		// whose format is in range. After it, versionsAndType is cleared so xshift is read as a
		// plain int.
		if (versionsAndType != null && versionsAndType[1] != 6
				&& (((version <= 7099) && (version >= 412)) || ((version > 7099) && (version >= 2000)))) {
			chart.setNoDataToPlotMessage(IOUtil.readString(
				(VersioningDataInput) in, versionsAndType[0], versionsAndType[1]));
			
			chart.setNoDataToPlotMessageAngle(in.readInt());
			chart.setNoDataToPlotMessageColor(IOUtil.readColor(in));
			chart.setNoDataToPlotMessageFont(IOUtil.readFont(in, true));
			chart.setNoDataToPlotMessageVisible(in.readBoolean());												
			versionsAndType = null;
		}
	    	
		    if (version >= 38)
		    {
		    		int xshift;		 		    	    	
		    	  
            // If the message block was skipped on a versioning stream, xshift is read through the
            // versioned readInt with the stream's own version and type.
            if (versionsAndType != null) {
            	xshift = ((VersioningDataInput)in).readInt(
            		versionsAndType[0], versionsAndType[1]);
            } else {
            	xshift = in.readInt();
            }

            chart.set_xshift(xshift);
		    	    	
		    	    	if (version >= 39)
		    	    	{
					boolean dataBorder = in.readBoolean();
					chart.setDataBorder(dataBorder);

					if (version >= 364)
					{
						boolean dataBorder2 = in.readBoolean();
						chart.setDrawBorderForWhiteArea(dataBorder2);
					}

					if(version >= 308)
					{
		     				Color color = IOUtil.readColor(in);
		     				chart.setDataBorderColor(color);
		     				
		     				int thickness = in.readInt();
		     				chart.setDataBorderThickness(thickness);
					}
					else if(chart.is2DimChart() && !chart.isCircularChart())
					{
			    				// Before format 308, 2D non-circular charts store no border colour
			    				// and have data borders turned off.
			    				chart.setDataBorder(false);
					}
		    	    		
		    	    		if (version >= 44)
		                	    {
		     				double barWidthRatio = in.readDouble();
		     				chart.setBarwidthRatio(barWidthRatio);
		     				
		     				if(version >= 104){
		     					boolean offsetTicker = in.readBoolean();
		     					chart.setOffsetTicker(offsetTicker);
		     				}
		     			
		     				if (version >= 45)
		    				{
		    					int xlabelrow = in.readInt();
		    					chart.set_xlabelrow(xlabelrow);
		    				
		    					if (version >= 49)
		    					{
		    					    boolean nullDataLine = in.readBoolean();
		    					    chart.setNullDataLine(nullDataLine);
		    					    
		    					    if(version >= 132){
		    					    	boolean applyLineStyleToNull = in.readBoolean();
		    					    	chart.applyLineStyleToNullData(applyLineStyleToNull);
		    					    }
		    					    if(version >= 285){
		    					    	boolean showNullInScatter = in.readBoolean();

		    					    	// One stored flag feeds two settings. Scatter charts keep
		    					    	// it as show-nulls, other types store its negation as
		    					    	// null-as-zero.
		    					    	if(chart.getChartType() == Chart.SCATTER)
		    					    		chart.setShowNullInScatter(showNullInScatter);	
		    					    	else
		    					    		chart.setNullDataAsZero(!showNullInScatter);

		    					    	if(version >= 6612)
		    					    		chart.setZeroAsNullData(in.readBoolean());
		    					    }
		    					    if(version >= 411)
		    					    {
		    					    	chart.setDrawNullColumn(in.readBoolean());
		    					    	chart.setNullColumnName(IOUtil.readString(in, true));
		    					    }

		    					    if (version >= 53)
		    					    {
		    				    		boolean formatHint = in.readBoolean();
		    				    		chart.setFormatHint(formatHint);
		    				    
		    				    		if (version >= 55)
		    				    		{
				        						comboType = in.readInt();
		    				        					
		    				        		// The combo type is applied only when the file's chart
		    				        		// type matches the chart's, so a template of another
		    				        		// type keeps the chart's own combo.
		    				        		if(chartType == chart.chartType)
		    				        			chart.setComboType(comboType);
		    				        			
		    				        		if (version >= 56)
		    				        		{
		    				            		boolean candleStick = in.readBoolean();
		    				            		chart.setCandleStick(candleStick);
		    				        	        }	    
		    				        	}   	
		    					    }
		    					}
		    				}
		                    }
		    	    	}
		    }
	    	
		    //3D
		    if(!is2DChart){
		    		// 3D settings are always read for a 3D file. They are applied only when the
		    		// chart is 3D, which may differ for a template applied to a 2D chart.
		    		double thickRatio = in.readDouble();
		    		chart.setThickRatio(thickRatio);
		    		
		    	 	Area wallBackground = IOUtil2.readArea(in, version, chart);
		    	 	chart.setWallBackground(wallBackground);

		    	 	int ThreeDDrawType = in.readInt();
		    	 	float[] viewPoint = IOUtil.readFloats(in, 6);
		    	 	float[] viewTranslate = IOUtil.readFloats(in, 3);
		    	 	float[] light = IOUtil.readFloats(in, 3);
		    	 	float[] ambient = IOUtil.readFloats(in, 3);
		    	 	float[] intensity = IOUtil.readFloats(in, 3);
		    	 	float zoomfactor = in.readFloat();
					if(!chart.is2DChart){
						chart.set3DDrawType(ThreeDDrawType);
						chart.setViewPoint(viewPoint);
						chart.setViewTranslate(viewTranslate);
						chart.setLightPos(light);
						chart.setAmbient(ambient);
						chart.setIntensity(intensity);
						chart.setZoomfactor(zoomfactor);
					}
					
					if(version>=6){
						float XScaleSpace = in.readFloat();
						float YScaleSpace = in.readFloat();
						float ZScaleSpace = in.readFloat();
						if(!chart.is2DChart)
							chart.scaleSpace(XScaleSpace, YScaleSpace, ZScaleSpace);
					}
					
					 if (version >= 19)
					    {
					    	// From format 19 the thick ratio is stored again as a float and
					    	// overwrites the value set by setThickRatio.
					    	chart.thickRatio = in.readFloat();
					    }
		    }
	    	
		    //Strings
		    int size = in.readInt();
		    // Free text strings replace the chart's list. Each one is placed with placement code
		    // 6.
		    chart.stringList.removeAllElements();
		    for(int i = 0; i < size; i++){
		        PropCString pstring = IOUtil2.readPropCString(in, isUTFString);
		        pstring.setPlacement(6);
		        chart.stringList.addElement(pstring);
		    }
		    //Retrieve the pie label names and aggregation limit
		    if (version >= 307)
		    {
		        String name = IOUtil.readString(in, true);
		        double limit = in.readDouble();
		        double threshold = -500;
		        Color[] colors = null;
		        if (version >= 389) {
			        threshold = in.readDouble();
			        colors = IOUtil.readColorList(in);
		        }
		        
		        // The suffix "#CANDLE_STICK#" is 14 characters long and marks candle stick
		        // settings. With colours present, a two-entry list holds the candle colours. In a
		        // longer list the last two entries do, so of 5 colours, colors[3] and colors[4]
		        // are used.
		        if (name.endsWith("#CANDLE_STICK#"))
		        {
		        	chart.setPieGroupOthersName(name.substring(0, name.length() - 14));
		        	chart.setPieGroupOthersLimit(limit);
		        	
		        	if (version >= 389) {
			        	chart.setColorThresholdForPie(threshold);
		        		
		        		if (colors != null) {
		        			if (colors.length == 2) {
				        		chart.setCandleColors(colors[0], colors[1]);
		        			} else {
		        				Color[] newColor = new Color[colors.length - 2];
		        				for(int i = 0; i <newColor.length; i++) {
		        					newColor[i] = colors[i];
		        				}
				        		chart.setCandleColors(colors[colors.length - 2], colors[colors.length-1]);
		        			}
		        		}
		        	}        
		        }
		        else
		        {
				        chart.setPieGroupOthersName(name);
				        chart.setPieGroupOthersLimit(limit);
			        	if (version >= 389) {
					        chart.setColorThresholdForPie(threshold);
					        chart.setColorArrayForPieThreshold(colors);
			        	}
		        }
		        
		        // The group-others setting may require the chart's table to be rebuilt.
		        if (chart.remakeTable)
        				chart.reCreateTable();
		    }
		    
		    if( version >= 316 ) {
		     		chart.setUniqueColorForCol(in.readBoolean());
		    }    
		    
		    if((version <= 7099) && 
		    		(version >= 4102))
		    {
		    		chart.setMaxNumberOfCategories(in.readInt());    		
		    } 
		    
		    // Field order comes as dataDim lists of names. From format 30 they sit in a
		    // length-prefixed block that IOUtil.decode turns back into a stream.
		    if(version >= 3){
			    //For version >= 30, the field order info is encrypted.
			    //We decrypt it first.
			    DataInput newin;
			    if(version >= 30){
				byte[] encrypb = readBytes(in, in.readInt());
				newin = new DataInputStream(new ByteArrayInputStream(IOUtil.decode(encrypb, version)));
			    }
			    else{
			    	newin = in;
			    }
			    for(int i = 0; i < dataDim; i++){
			    	int len = newin.readInt();
			    	String[] name = new String[len];
			    	for(int j = 0; j < len; j++){
			    		name[j] = IOUtil.readString(newin, isUTFString); 
			    	}
					if(!istemplate){ 
			    	chart.setFieldOrder(i, name);
					}
			    }
		    }
    		
		    // Shapes and sizes from the data attributes are used only when the chart has none of
		    // its own, so a template keeps the target's.
		    DataAttribute dat = new DataAttribute(in,false,is2DChart,chartType,dataDim,version,lineThickness,readPattern,chart.isUniqueColorForCol(),chart.mData,null);
		    if (chart.getDataPtShapes() == null)
		    	chart.setDataPtShapes(dat.dataShape);
		    if (chart.getDataPtSizes() == null)
		    	chart.setDataPtSizes(dat.dataSize);
		    
		    DataAttribute dat2 = null;
		    // From format 31 a flag marks secondary data attributes. For overlay combos they are
		    // read as chart type 14 with two dimensions.
		    if( version >= 31 && in.readBoolean() ) {
		    	int secChartType = chartType;
		    	int secDim = dataDim;
		    	if(comboType == Chart.COMBO_OVERLAY) {
		    		secChartType = 14;
		    		secDim = 2;
		    	}
		    
		    	dat2 = new DataAttribute(in, is2DChart, secChartType, secDim, version, lineThickness,readPattern);
		    }
		    
		    chart.refreshInterval = in.readLong();
		    chart.disableSchedule = in.readBoolean();
			
		    //image background for application.
		    if (version >= 10)
			  {
			  	// A background image stores a URL, from format 395 a relative URL (empty means
			  	// none) and an option code. A bad URL is logged and skipped; the bytes after it
			  	// are still read.
			  	boolean hasImage = in.readBoolean();
			  	if(hasImage)
			  	{
			  		String url = IOUtil.readString(in, isUTFString);
			  		String relativeURL = null;
			  		if (version >= 395)
			  			relativeURL = IOUtil.readString(in, isUTFString);
			  		int option = in.readInt();
			  		if(relativeURL != null && relativeURL.equals(""))
			  			relativeURL = null;
			  	  try
			  	  {
			  		chart.setBackgroundImage(new URL(url), relativeURL, option);
			  	  }catch(Exception ex){LOGGER.log(Level.WARNING, "Failed to set background image", ex);}
			  	  
			  	  if(version >= 281)
			  	  {
			  		// From format 281 the image bytes may be packed in the file, so the image can
			  		// be shown without the URL.
			  		boolean pack = in.readBoolean();
			  		if(pack)
			  		{
			  			int count = in.readInt();
			  			byte[] bytes = readBytes(in, count);
			  			chart.setBackgroundImageByteArray(bytes);
			  		}
			  	  }
			  	}
			  	else
			  	  chart.setBackgroundImage(null, 3);
			  }
			  //Dial foreground and background images
			  if (version >= 406)		    {
			  	// From format 406 the dial foreground image follows the same layout, with a size
			  	// ratio read before the URL is used.
			  	boolean hasImage = in.readBoolean();
			  	if(hasImage)			  	{
			  		String url = IOUtil.readString(in, isUTFString);
			  		String relativeURL = IOUtil.readString(in, isUTFString);
			  		int option = in.readInt();
			  		chart.setDialPlotFGRatio(in.readDouble());
			  		if(relativeURL != null && relativeURL.equals(""))
			  			relativeURL = null;
			  	  try
			  	  {
			  		chart.setDialPlotFGImage(new URL(url), relativeURL, option);
			  	  }catch(Exception ex){LOGGER.log(Level.WARNING, "Failed to set dial image", ex);}
			  	  boolean pack = in.readBoolean();
			  	  if(pack)			  	  {
			  		  int count = in.readInt();
			  		  byte[] bytes = readBytes(in, count);
			  		  chart.setDialPlotFGImageByteArray(bytes);
			  	  }
			  	}			  	else
			  		chart.setDialPlotFGImage(null, null, 3);
			  }
			  // The dial background image uses the same layout as the foreground.
			  if (version >= 406)		    {
			  	boolean hasImage = in.readBoolean();
			  	if(hasImage)			  	{
			  		String url = IOUtil.readString(in, isUTFString);
			  		String relativeURL = IOUtil.readString(in, isUTFString);
			  		int option = in.readInt();
			  		chart.setDialPlotBGRatio(in.readDouble());			  		
			  		
			  		if(relativeURL != null && relativeURL.equals(""))
			  			relativeURL = null;
			  	  try
			  	  {
			  		chart.setDialPlotBGImage(new URL(url), relativeURL, option);
			  	  }catch(Exception ex){LOGGER.log(Level.WARNING, "Failed to set background image", ex);}
			  	  boolean pack = in.readBoolean();
			  	  if(pack)			  	  {
			  		  int count = in.readInt();
			  		  byte[] bytes = readBytes(in, count);
			  		  chart.setDialPlotBGImageByteArray(bytes);
			  	  }
			  	}			  	else
			  		chart.setDialPlotBGImage(null, null, 3);
			  }
			  // Lines replace the chart's list from format 11.
			  if (version >= 11)
			  {
			  	chart.lineList.removeAllElements();
			  	size = in.readInt();
			  	for (int i = 0; i < size; i++)
			  	{
			  		chart.addLine(PolyLine.read(in, version));
			  	}
			  }
			  
			  // Per-column axis settings from format 23 are first read into temporary arrays for
			  // all stored columns. They are then copied into at most as many columns as the
			  // current data has, so the file may describe more columns than are loaded.
			  if (version >= 23){
				      int len = in.readInt();
					    int[][] buffer = new int[len][];
					    long[][] time = new long[len][];
					    boolean[] isAsc = new boolean[len];
					    IFormat[] dataFormat = new IFormat[len];
					    int len2;
					    boolean[][] b = new boolean[len][];
					    boolean[][] b2 = new boolean[len][];
					    int[][] fieldType = new int[len][];
					    int[][] axisPosition = new int[len][];
					    int[][] org_fieldType = new int[len][];
					    int[][] org_axisPosition = new int[len][];
					    int handLen;
					    double[][] handLength = new double[len][];
					    boolean[] drawNullColumn = new boolean[len];
					    String[] nullColumnName = new String[len];
					    int[] dataOrdering = new int[len];
					    for (int i=0; i<len; i++)
					    {
						// On disk the order is sep size, ticker sep (41), max ticker count (409),
						// axis type, then sep unit (from 105). The max ticker count is stored in
						// slot 4 but read before slot 2.
						if (version > 104)
						{
							buffer[i] = new int[5];
						    time[i] = new long[2];
						}
						else
						{
							buffer[i] = new int[3];
						}
						buffer[i][0] = in.readInt();
						if (version >= 41)
						{
							buffer[i][1] = in.readInt();
						}
						if (version >= 409)
						{
							buffer[i][4] = in.readInt();
						}
						buffer[i][2] = in.readInt();
						if (version > 104)
						{
							buffer[i][3] = in.readInt();
							// -1 marks a date that is not stored, and such dates are not applied
							// to the column.
							if (in.readBoolean())
							{
						    time[i][0] = in.readLong();
							}
							else
							{
								time[i][0] = -1;
							}
							if (in.readBoolean())
							{
						    time[i][1] = in.readLong();
							}
							else
							{
								time[i][1] = -1;
							}
							isAsc[i] = in.readBoolean();
						}
						
						if(version >= 411)
						{
							drawNullColumn[i] = in.readBoolean();
							nullColumnName[i] = IOUtil.readString(in, true);
						}
						
						// Files before format 504 get data order 3.
						if (version >= 504)
							dataOrdering[i] = in.readInt();
						else
			                dataOrdering[i] = 3;      
						
						 // Formats up to 81, plus 87, store the format without a type tag. It is
						 // chosen by the axis type code: 0 logical, 8 to 10 date and time, 99
						 // numeric, anything else no format.
						 if(version <= 87 && (version < 82 || version > 86)){
						 	switch (buffer[i][2]) {
						 		case 0:
						 			dataFormat[i] = new LogicalFormat(in.readInt());
						 			break;
						 		case 8:
						 		case 9:
						 		case 10:
						 			dataFormat[i] = IOUtil.readDateTimeFormat(in, version);
						 			break;
						 		case 99:
						 			dataFormat[i] = IOUtil.readNumericFormat(in);
						 			break;
						 		default:
						 			break;
						 	}
			    		}
			    		else{
			    			dataFormat[i] = readDataFormat(in, version);
			    		}
					    if (version >= 52)
					    {
						    len2 = in.readInt();
						    int newLength;
						    // Hide flags are kept only up to the length of the column's current
						    // hide array. For example, 5 stored flags against a current length of
						    // 3 keep the first 3; with no current array, all are read and dropped.
						    if (i < colData.length)
						    	newLength = colData[i].getHideLegend() == null ? 0 : colData[i].getHideLegend().length;
						    else
						    	newLength = 0;
						    if( len2 > 0 ) {
						        if (newLength > 0)
						        {
						            b[i] = new boolean[newLength];
						            b2[i] = new boolean[newLength];
						        }
						        for (int j=0; j<len2; j++)
						        {
						    	boolean temp = in.readBoolean();
						    	if (j < newLength)
						    		b[i][j] = temp;
							    	if (version >= 55)
							    	{
							    		temp = in.readBoolean();
								    	if (j < newLength)
								    		b2[i][j] = temp;
							        }
						        }
						    }
					    }
					    // Field-type arrays take the larger of the current and the stored length.
					    // Stored values overwrite the defaults from initFieldType, and axis
					    // positions default to -1.
					    if (version >= 107)
					    {
						    int temp3 = -1;
						    int newLength;
						    if (i < colData.length)
						    	newLength = colData[i].getFieldType() == null ? 0 : colData[i].getFieldType().length;
						    else 
						    	newLength = 0;
						    int typeLen = in.readInt();
						    if (newLength < typeLen)
						    	newLength = typeLen;
						    org_fieldType[i] = new int[typeLen];
						    org_axisPosition[i] = new int[typeLen];
				    			if (newLength > 0)
				    			{
							    	fieldType[i] = initFieldType(new int[newLength]);
							    	axisPosition[i] = new int[newLength];
							    	for (int w=0; w<newLength; w++)
							    	{
								    	axisPosition[i][w] = -1;
							    	}
				    			}
						    for (int j=0; j<typeLen; j++)
						    {
							    int temp2 = in.readInt();
							    // Formats 141 to 231 store a right-axis flag turned into -2
							    // (right) or -1. From 232 the position is stored as an int.
							    if (version >= 141 && version < 232)
							    {
								    boolean rightType = in.readBoolean();
								    if (rightType)
								    {
								    	temp3 = -2;
								    }
								    else
								    {
								    	temp3 = -1;
								    }
							    }
							    else if (version >= 232)
							    {
							    	temp3 = in.readInt();
							    }
							    	
							    org_fieldType[i][j] = temp2;
							    org_axisPosition[i][j] = temp3;
							    	
							    fieldType[i][j] = temp2;
							    axisPosition[i][j] = temp3;
						    }
					    }
							 // Hand lengths start from initHandLength's defaults and are kept only
							 // up to the current array length. Without a current array, every
							 // stored value is dropped.
							 if (version >= 142)
							    {
										double temp4 = 0.9;
										int newLength;
										if (i < colData.length)
									    	newLength = colData[i].getHandLength() == null ? 0 : colData[i].getHandLength().length;
										else
											newLength = 0;
							    handLen = in.readInt();
							    if (newLength > 0)
							    	handLength[i] = initHandLength(new double[newLength]);
							    for (int j=0; j<handLen; j++)
							    {
							    	temp4 = in.readDouble();
							    	if (j < newLength)
							    		handLength[i][j] = temp4;
							    }
							    }
					    }
					    // Only columns present in both the file and the loaded data receive
					    // settings.
					    for( int i=0; i<colData.length && i<len; i++ )
					    {
					        colData[i].sepSize = buffer[i][0];
						if (version >= 41)
						{
							colData[i].tickerSepSize = buffer[i][1];
						}
						// The stored format is applied only when the column still has the stored
						// axis type, so a column whose type changed keeps its own format.
						if(colData[i].axisType == buffer[i][2])
							colData[i].dataFormat = dataFormat[i];
						
						if (version > 104)
						{
							colData[i].sepUnit =buffer[i][3];
							colData[i].isAscending = isAsc[i];
							if (time[i][0] != -1)
								colData[i].setStartingDate(new Date(time[i][0]));
							if (time[i][1] != -1)
								colData[i].setEndingDate(new Date(time[i][1]));				    	
						}
						if(version >= 411)
						{
							colData[i].setDrawNullColumn(drawNullColumn[i]);
							colData[i].setNullColumnName(nullColumnName[i]);
						}
		                colData[i].setDataOrder(dataOrdering[i]); 
		                if (version >= 409)
		                {
		                	colData[i].maxNumOfTickerAndLabel = buffer[i][4];
		                }
						if (version >=52)
							colData[i].setHideLegend(b[i]);
						if (version >= 55)
							colData[i].setHideData(b2[i]);
							if (version >= 107)
								colData[i].setFieldType(fieldType[i]);
							if (version >= 141)
								colData[i].setAxisPosition(axisPosition[i]);
							if (version >= 142)
								colData[i].setHandLength(handLength[i]);
							if(version >= 411)
							colData[i].setDrawNullColumn(drawNullColumn[i]);
							colData[i].org_fieldType = org_fieldType[i];
							colData[i].org_showAxis = org_axisPosition[i];
					}
				}	
				// From format 133 a secondary axis may be stored. It starts as a copy of the value
				// column, and the stored format replaces its own only when its format type is
				// below 3.
				if (version >= 133)
				{
					if (in.readBoolean())
					{
						chart.secData = new ColData(colData[chart.valueCol].getName(), colData[chart.valueCol].getOriginalDataType(), colData.length);
						chart.secData.copyAttributes(colData[chart.valueCol]);
						chart.secData.sepSize = in.readInt();
						chart.secData.tickerSepSize = in.readInt();
						if (version >= 409)
						{
						    	chart.secData.maxNumOfTickerAndLabel = in.readInt();
						}
						IFormat dataFormat = readDataFormat(in, version);
	          				if( chart.secData.dataFormat.getFormatType() < 3 )
	     					    chart.secData.dataFormat = dataFormat;
					}
				}		
				// From format 232 extra value axes are stored slot by slot, each behind a presence
				// flag. Each one gets a new axis with an empty title before its settings are read.
				if (version >= 232)
				{
					if (in.readBoolean())
					{
						int ct = in.readInt();
						ColData tmpAxisData[] = new ColData[ct];
						Font f = new Font("Courier", Font.BOLD, 12);
						Axis tmpColDataAxis[] = new Axis[ct];
						for (int i = 0; i < ct; i++)
						{
							if (in.readBoolean())
							{
								tmpAxisData[i] = new ColData(colData[chart.valueCol].getName(), colData[chart.valueCol].getOriginalDataType(), tmpAxisData.length);
								tmpAxisData[i].copyAttributes(colData[chart.valueCol]);
								tmpAxisData[i].sepSize = in.readInt();
								tmpAxisData[i].tickerSepSize = in.readInt();
								if (version >= 409)
								{
									tmpAxisData[i].maxNumOfTickerAndLabel = in.readInt();
								}
								
								IFormat dataFormat = readDataFormat(in, version);

								if( tmpAxisData[i].dataFormat == null || tmpAxisData[i].dataFormat.getFormatType() < 3 )
						     		tmpAxisData[i].dataFormat = dataFormat;

								tmpColDataAxis[i] = chart.setAxis(1, new CString("", f, 4), false);
								readAxis(tmpColDataAxis[i], version, in);
							}
						}
						// Templates copy only the axes in slots that exist on the chart already
						// and keep its axis data.
						if (!istemplate)
						{
							chart.axisData = tmpAxisData;
							chart.colDataAxis = tmpColDataAxis;
						}
						else if (chart.colDataAxis != null)
						{
							for (int i = 0; i < chart.colDataAxis.length && i < tmpColDataAxis.length; i++)
							{
								chart.colDataAxis[i] = tmpColDataAxis[i];
							}
						
						}
						// A copy of each extra axis is kept on the column named by the first
						// multi-dim mapping entry, when that column exists.
						if (chart.colDataAxis != null && chart.mDataMap != null && chart.mDataMap.length > 0 && chart.mDataMap[0] < colData.length && colData[chart.mDataMap[0]] != null)
						{
							colData[chart.mDataMap[0]].org_colDataAxis = new Axis[chart.colDataAxis.length];
							for (int i = 0; i < chart.colDataAxis.length; i++)
							{
								if (chart.colDataAxis != null && chart.colDataAxis[i] != null)
								{
									colData[chart.mDataMap[0]].org_colDataAxis[i] = new Axis2D((Axis2D)chart.colDataAxis[i]);
								}
							}
						}
					}
					chart.setAutoAxisPosition(in.readBoolean());
					chart.setAxisGapOffset(in.readInt());
				}
				
				// From format 505 the index of a colour set follows. Its colour list is read only
				// for an index inside ChartColorSet.colorSetArr. Failures are logged and reading
				// goes on.
				if (version >= 505)
				{
					try 
					{
						int index = in.readInt();
						if (index >= 0 && index < (ChartColorSet.colorSetArr.length))
						{
							Color colorArr[] = IOUtil.readColorList(in);
							chart.chartColorSet.setColorSetIndex(index);
							chart.chartColorSet.setChartDataPointsColors(colorArr);
						}
					}
					catch (Exception ex)
					{
						LOGGER.log(Level.WARNING, "Failed to set color set for the value axis", ex);
					}
				}
                if (version >= 506) {
                   try{
                	// From format 506 a flag says whether colours are saved per category. When it
                	// is set, or for overlay charts, the primary attributes are merged into the
                	// chart's unused attributes.
                	boolean saveColors = in.readBoolean();
                    	chart.setSaveColorsForCategories(saveColors);
                    	chart.chartColorSet.setDataPointsColorsMapped(saveColors);
                    	if (saveColors || (chart.getChartType() == Chart.OVERLAY))
                    		chart.unusedDataAttribute = dat.join(chart.unusedDataAttribute);
                    	// A secondary colour index is stored only when secondary attributes were
                    	// read. It is applied only when the chart has secondary data with a
                    	// sub-value mapping.
                    	if (dat2 != null) {
	                   	int index2 = in.readInt();
					Color[] colorArr2 = null;
	                   	if (index2 >= 0 && index2 < (ChartColorSet.colorSetArr.length))
	                   		{
					     		 colorArr2 = IOUtil.readColorList(in);
				     		}
	                   	if( chart.mData2!=null && chart.getSubValueMap() >= 0 ) {
	                   		chart.chartColorSet2.setDataPointsColorsMapped(chart.isSaveColorsForCategories());
	                   		chart.chartColorSet2.setColorSetIndex(index2);
	                   		chart.chartColorSet2.setChartDataPointsColors(colorArr2);
	                   		if (saveColors)
	                   			chart.unusedDataAttribute2 = dat2.join(chart.unusedDataAttribute2);
	                   	}
               		 }
                   }catch(Exception ex){
                		   LOGGER.log(Level.WARNING, "Failed to load chart colors", ex);
                	   }
               }
                
			// Files before format 507 get per-category single colour turned off.
			if (version >= 507)
			{
				chart.setSingleColorForCategories(in.readBoolean());
			}
			else
			{
				chart.setSingleColorForCategories(false);
			}

				// Hyperlinks from format 27; hint text for each link follows from format 64.
				if (version >= 27)
				{
					size = in.readInt();
					for (int i = 0; i < size; i++)
					{
						HyperLink hl = HyperLink.read(in, version >= 34, isUTFString);
						if (version >= 64 && hl != null)
							hl.readHint(in, isUTFString);
						chart.updateHyperLink(hl);
					}
				}
				
				// The show-data flag exists in formats 174 to 185 and from 190.
				if(version >= 190 || (version >= 174 && version <= 185)) {
					chart.setShowDataState(in.readBoolean());
				}
				
				if( (version <= 7099) && (version >= 502) ||
					(version <= 4999) && (version >= 4005) ) {
				    chart.flashEnableHintBox = in.readBoolean();
				}   
				if( (version <= 7099) && (version >= 500) ||
					(version <= 4999) && (version >= 4004) ) {
					chart.flashHintFont = IOUtil.readFont(in, isUTFString);
				    chart.flashHintFontColor = IOUtil.readColor(in);
				    chart.flashHintBgColor = IOUtil.readColor(in);
				    chart.flashHintBorderColor = IOUtil.readColor(in); 
				}
				if (version >= 147)
				{
					// Formats 147 to 161 store a control range thickness before the list. Entries
					// that read as null are left out.
					if (version < 162)
					{
						chart.setControlRangeThickness(in.readInt());
					}
					
					int ct = in.readInt();
					ControlRange code;
					Vector<ControlRange> colorCodeList = new Vector<ControlRange>();
					for (int i = 0; i < ct; i++)
					{
						code = ControlRange.read(in, version);
						if (code != null)
							colorCodeList.addElement(code);
					}
					chart.setControlRangeList(colorCodeList);
						
			    	}
			    	//DataLine
			    	chart.dataLineSet.read(in, version);
			   	
			   	//Annotation
			    	chart.annotationSet.read(in, version);
			    
			    	//Value Table
			    	chart.valueTable.read(in, version);
			 		
			 		// From format 87 table settings follow. Coordinate charts read theirs into a
			 		// dummy table, because the value table above is their only one.
			 		if (version > 86){
			 			if (!Chart.isCoordinateType(chart.chartType)){
				 			chart.tableInPanel = in.readBoolean();
				 			if ((version >= 305) ||
				 					((version >= 286) && (version <= 300)))
				 			{
				 				chart.setSecondaryDataShownInPrimaryTab(in.readBoolean());
				 			}
				 			if (chart.showTable()){
				 				GraphicsTable.loadTable(in, version, chart, isUTFString, istemplate);
				 			}
			 			} else{
			 				boolean showTable = in.readBoolean();
				 			if ((version >= 305) ||
				 					((version >= 286) && (version <= 300)))
				 			{
				 				chart.setSecondaryDataShownInPrimaryTab(in.readBoolean());
				 			}
			 				if (showTable) GraphicsTable.loadDummyTable(in, version, chart,
			 						isUTFString);
			 			}
			 		}
			 		
					// Surface colour and links for formats 90 to 102, which store them here
					// instead of in the chart-type block.
					if (version < 103 && chartType == Chart.SURFACE)
					{
						if (version >= 90)
						{
						    Color surfaceColor = IOUtil.readColor(in);
						    chart.set3DSurfaceColor(surfaceColor);
						}
						if( version >= 96 ) {
							chart.readSurfaceHyperLinkList(in, isUTFString);
						}
					}
					
				   	chart.colorSpectrum = IOUtil.readColorSpectrum(in, version);
				   	if ( version >= 108 ) {
      				chart.is3DApproximationUsed = in.readBoolean();
      				if (version > 108){
	      				chart.approximationThreshold = in.readInt();
					}
		    	        }
		    	        
					if (version >= 382)
					{
						chart.getPrimaryDataGradientSupport().setGradientEnabled(in.readBoolean());					
				    }
					
					if (version >= 384)
					{
						chart.getPrimaryDataGradientSupport().set3DShadingEnabled(in.readBoolean());
					}
					
					// The gradient-on-data-only flag exists in formats 414 to 7099, 2003 to 2999
					// and 4003 to 4999.
					if ( ((version <= 7099) && (version >= 414)) ||
					        ((version <= 2999) && (version >= 2003)) ||
					        ((version <= 4999) && (version >= 4003)) )
					{
						chart.getPrimaryDataGradientSupport().setApplyGradientToChartDataOnly(in.readBoolean());
					}
					
					if (version >= 410)
					{
						chart.getPrimaryDataGradientSupport().setGradientStartX(in.readDouble());
						chart.getPrimaryDataGradientSupport().setGradientStartY(in.readDouble());
						chart.getPrimaryDataGradientSupport().setGradientEndX(in.readDouble());
						chart.getPrimaryDataGradientSupport().setGradientEndY(in.readDouble());						
	    					
	    					boolean tmpB = in.readBoolean();
	    					if (tmpB)
	    					{
	    						chart.getPrimaryDataGradientSupport().setGradientDesColor(IOUtil.readColor(in));
	    					}						
						chart.getPrimaryDataGradientSupport().setGradientShade(in.readInt());
						chart.getPrimaryDataGradientSupport().setGradientCyclic(in.readBoolean());
					}
					if ((version <= 7099) && (version >= 4103))
					{
						chart.getSecondaryDataGradientSupport().setGradientEnabled(in.readBoolean());
						chart.getSecondaryDataGradientSupport().set3DShadingEnabled(in.readBoolean());
						chart.getSecondaryDataGradientSupport().setGradientStartX(in.readDouble());
						chart.getSecondaryDataGradientSupport().setGradientStartY(in.readDouble());
						chart.getSecondaryDataGradientSupport().setGradientEndX(in.readDouble());
						chart.getSecondaryDataGradientSupport().setGradientEndY(in.readDouble());						
	    					
	    					boolean tmpB = in.readBoolean();
	    					if (tmpB)
	    					{
	    						chart.getSecondaryDataGradientSupport().setGradientDesColor(IOUtil.readColor(in));
	    					}						
						chart.getSecondaryDataGradientSupport().setGradientShade(in.readInt());
						chart.getSecondaryDataGradientSupport().setGradientCyclic(in.readBoolean());
						
					}
					
					// Files before 4103 store one gradient setting. It is copied to the secondary
					// data and, unless it was limited to chart data, also to the desktop,
					// background, legends, control ranges and annotations.
					if ((version < 4103)
							&& (chart.getPrimaryDataGradientSupport().isGradientEnabled()))
					{
						// The flag is captured before being forced to true, so the copy decision
						// uses the value from the file.
						boolean applyToChartDataOnly = chart.getPrimaryDataGradientSupport().isApplyGradientToChartDataOnly();
						chart.getPrimaryDataGradientSupport().setApplyGradientToChartDataOnly(true);
						chart.getSecondaryDataGradientSupport().copy(chart.getPrimaryDataGradientSupport());
						if (!applyToChartDataOnly)
						{
							if (chart.desktopArea != null)
								GradientSupport.copy(chart.getPrimaryDataGradientSupport(), chart.desktopArea);
							if (chart.background != null)
								GradientSupport.copy(chart.getPrimaryDataGradientSupport(), chart.background);
							if (chart.legend != null)
								GradientSupport.copy(chart.getPrimaryDataGradientSupport(), chart.legend.area);
							if (chart.legend2 != null)
								GradientSupport.copy(chart.getPrimaryDataGradientSupport(), chart.legend2.area);
							
							Vector<ControlRange> controlList = chart.getControlRangeList();
							if (controlList != null)
							{
								for (ControlRange element : controlList) {
									GradientSupport.copy(chart.getPrimaryDataGradientSupport(), element);
								}
							}
							
							Vector<IAnnotation> annotationList = chart.getAnnotations();
							if (annotationList != null)
							{
								for (IAnnotation element : annotationList) {
									GradientSupport.copy(chart.getPrimaryDataGradientSupport(), element);
								}
							}
						}
							
					}
					
					if (version >= 129)
					{
						chart.setDrawSeriesOnCategoryAxis(in.readBoolean());
					}
					
					if(version >= 148)
					{
						chart.setXMLChartLocation(IOUtil.readString(in, isUTFString) );
					}
			// Column sort runs after all column settings are applied. From format 306 a value sort
			// follows.
			chart.performColDataSort();
			if (version >= 306)
			{
				chart.setSortValue(in.readInt());
				chart.performValueSort();
			}
			if (chart.colDataHasChangedBecauseOfAggrHistZoom)
				chart.colDataHasChangedBecauseOfAggrHistZoom = false;
			
			// From format 506 attributes are matched against the colour sets read above. Older
			// files build new colour sets from the attributes, and colours are mapped by name only
			// when the attributes carry names.
			if( version >= 506 ) {
				try {
					dat.matchData(chart.mData.chart.dataDim, false, is2DChart, chartType, chart.isUniqueColorForCol(), chart.mData, chart.unusedDataAttribute, chart.chartColorSet);
					dat.loadAttribute(chart.mData, chart.is2DChart, chart.chartType,
							chart.isUniqueColorForCol());
					if(dat2 != null && chart.mData2 != null && chart.getSubValueMap() >= 0){
						dat2.matchData(chart.mData2.chart.dataDim,true,chart.mData2.chart.is2DChart,chart.mData2.chart.chartType, 
								chart.isUniqueColorForCol(), chart.mData2, chart.unusedDataAttribute2, chart.chartColorSet2);
						dat2.loadAttribute(chart.mData2, chart.mData2.chart.is2DChart, chart.mData2.chart.chartType);
					}
				}catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Failed to load chart colors", ex);
				}
			} else {
				chart.chartColorSet = new ChartColorSet(false);
				chart.chartColorSet.setDataPointsColorsMapped(true);
				DataAttribute mergedDA = dat.join(chart.unusedDataAttribute);
				chart.unusedDataAttribute = mergedDA;
				chart.chartColorSet.setChartDataPointsColors(mergedDA.dataColor.clone());
				if(dat.name != null)
					dat.matchData(chart.mData.chart.dataDim,false,chart.mData.chart.is2DChart,chart.mData.chart.chartType, 
						chart.isUniqueColorForCol(), chart.mData, chart.unusedDataAttribute, chart.chartColorSet);
				else
					chart.chartColorSet.setDataPointsColorsMapped(false);
				dat.loadAttribute(chart.mData, chart.is2DChart, chart.chartType,chart.isUniqueColorForCol());
				if(chart.mData2!=null){
					chart.chartColorSet2 = new ChartColorSet(true);
					chart.chartColorSet2.setDataPointsColorsMapped(true);
					if(dat2 != null && chart.getSubValueMap() >= 0){
						DataAttribute mergedDA2 = dat2.join(chart.unusedDataAttribute2);
						chart.unusedDataAttribute2 = mergedDA2;
						chart.chartColorSet2.setChartDataPointsColors(mergedDA2.dataColor.clone());
						if( dat2.name != null )
							dat2.matchData(chart.mData2.chart.dataDim,true,chart.mData2.chart.is2DChart,chart.mData2.chart.chartType, 
								chart.isUniqueColorForCol(), chart.mData2, chart.unusedDataAttribute2, chart.chartColorSet2);
						else
							chart.chartColorSet2.setDataPointsColorsMapped(false);
						dat2.loadAttribute(chart.mData2, chart.mData2.chart.is2DChart,	chart.mData2.chart.chartType);
					}
				}
			}

		// From format 230 child drill-down nodes follow. When the chart has no current node, a
		// ROOT node holding these children becomes its tree, and failures are only logged.
		if (version >= 230)
		{
			readDrillDownNodes(in);
			if (chart.currentNode == null)
			{
				try{
				   DrillDownNode root = new DrillDownNode("ROOT");
				   if(childDrillDownNodes != null){
					   for(int i = 0; i < childDrillDownNodes.size(); i++){
						   root.add((DrillDownNode)(childDrillDownNodes.elementAt(i)));
				   }
				}
				chart.currentNode = root;
			} catch (Exception ex) {
				LOGGER.log(Level.FINER, "Failed to add child drilldown nodes to drilldown tree", ex);
			}
		}
		}
		
		// The ids read at the start of the body are set only now, after every other field.
		chart.registryID = registryID;
		chart.dataSourceID = dataSourceID;
		chart.dataSourceLoc = dataSourceLoc;
		
		chart.setTickerOrder();
		
		// Packed files end with sub-files, each a name and a length-prefixed byte block, stored
		// into the chart's memory table. The bytes are read even when expansion is turned off.
		if (
			(pack) && 
    		( 
    			((version <= 7099) && (version >= 503)) ||
    			((version <= 4999) && (version >= 4000)) 
    		)
    	)
    	{
			int subFilesCt = in.readInt();
			
			for(int i = 0; i < subFilesCt; i++){
				String subFileName = IOUtil.readString(in, true);
				int count = in.readInt();
				byte bytes[] = readBytes(in, count);
				if(!dontExpandSubFilesForPac)
					chart.putChartFileIntoMemoryTable(subFileName, bytes);
			}
		
		}
		
	return chart;    	    	
}

    /**
     * Reads one legend in its stored order: font with an int, colours, areas, layout flag, then
     * optional fields by format.
     */
    private void loadLegend(DataInput in, Legend legend, int version, Chart ch) throws IOException {
    	legend.setFont(IOUtil.readFont(in, isUTFString), in.readInt());

		if (version >= 391)
			legend.setPointSizeRatio(in.readInt());
	
    legend.setfontColor(IOUtil.readColor(in));
    legend.setBackground(IOUtil2.readArea(in, version, ch));
    legend.setBorder(IOUtil2.readArea(in, version, ch));
    if (version >= 7)
    		legend.area.appearance = in.readInt();
    if (version >= 25)
    		legend.area.depth = in.readInt();
    // The layout flag is read in every format. Formats 4101 to 7099 follow it with an int layout
    // and a column count that replace it.
    legend.setLayout(in.readBoolean() ? 1 : 0);   
		if ((version <= 7099) && (version >= 4101))
		{
			legend.setLayout(in.readInt());
			legend.setFixedColumnCount(in.readInt());
		}
    legend.showLegend = in.readBoolean();
	// The cast holds because format 6610 is above 394, which always wraps the stream.
	if (version >= 6610)
		legend.useOneLegendSet = ((VersioningDataInput)in).readBoolean();

    if (version >= 9) {
            legend.reverse = in.readBoolean();
    }
    if (version >= 74)
    		legend.drawSymbols = in.readBoolean();
    }
    
    /**
     * Reads the embedded column set with UTF strings.
     */
    private ColData[] createColData(DataInput in, int version) throws IOException {
    	return createColData(in, version, true);
    }
    
    /**
     * Reads column count, row count and then each column's name, type code and that many values.
     * From format 30 the set sits in a length-prefixed block passed through IOUtil.decode.
     */
    static ColData[] createColData(DataInput in, int version, boolean isUTFString) throws IOException {
    	DataInput newin;
	    if(version >= 30){
		byte[] encrypb = readBytes(in, in.readInt());
		newin = new DataInputStream(new ByteArrayInputStream(IOUtil.decode(encrypb, version)));
    	    }
    	    else{
    	    	newin = in;
	    }
	int nCol = newin.readInt();
	int nRow = newin.readInt();
	
	ArrayList<ColData> colData = new ArrayList<ColData>();
	for (int i = 0; i < nCol; i++) {
		int dtype;
		ColData column = new ColData(IOUtil.readString(newin, isUTFString), 
		    dtype = newin.readInt(), nRow, nCol);
		
		for (int j = 0; j < nRow; j++) {
			column.add(DataType.read(newin, dtype, version, isUTFString));
		}
		
		colData.add(column);
	}

	// always have a qbCount column
	if (!"qbCount".equals(colData.get(colData.size() - 1).getName())) {
		// A qbCount column holding row indexes is added unless the last column already has that
		// name. For example, 2 columns of 3 rows become 3 columns, the last holding 0, 1, 2.
		ColData column = new ColData("qbCount", 4, nCol);
		for (int i = 0; i < nRow; i++) {
			column.add(i);
		}
		
		colData.add(column);
	}
	
	return colData.toArray(new ColData[colData.size()]);
    }
    
    /**
     * A negative length is rejected before the array is made. readFully throws EOFException when
     * fewer bytes remain.
     */
    private static byte[] readBytes(DataInput in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid data length: " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
    
    /**
     * Reads a type tag and the matching format: 0 logical, 1 numeric, 2 locale numeric, 3 date and
     * time, 4 locale date and time. Any other tag returns null with nothing more read.
     */
    private IFormat readDataFormat(DataInput in, int version) throws IOException {
    		IFormat dataFormat = null;
    	
    		int formatType = in.readInt();
    	
    		switch(formatType) {
    			case 0:
    				dataFormat = new LogicalFormat(in.readInt());
    				break;
    			case 1:
    				dataFormat = IOUtil.readNumericFormat(in);
    				break;
    			case 2:
    				dataFormat = IOUtil.readLocaleNumericFormat(in, version);
    				break;
    			case 3:
    				dataFormat = IOUtil.readDateTimeFormat(in, version);
    				break;
    			case 4:
    				dataFormat = IOUtil.readLocaleDateTimeFormat(in, version);
    				break;
		}
		
		return dataFormat;
    }
    
	/**
	 * Default field types for arrays of two or more: 7, then 0, then 3 for the rest. For example,
	 * length 4 gives [7, 0, 3, 3]. Shorter arrays come back unchanged.
	 */
	private int[] initFieldType(int[] fieldType){
		if(fieldType!=null && fieldType.length > 1){
			for(int i = 0; i < fieldType.length; i++){
				if(i == 0){
					fieldType[i] = 7;
				}
				else if(i == 1){
					fieldType[i] = 0;
				}
				else{
					fieldType[i] = 3;
				}
			}
			
			return fieldType;
		}
		
		return fieldType;
	}
	
    /**
     * Default hand lengths fall in equal steps from 0.9. For example, 3 hands get 0.9, 0.6 and 0.3
     * (0.3 × 3, 0.3 × 2, 0.3 × 1).
     */
    private double[] initHandLength(double[] handLength){
    	if(handLength!=null && handLength.length > 0){
    		double sector = 0.9 / handLength.length;
    		for(int i = 0; i < handLength.length; i++){
    	    		handLength[i] = sector * (handLength.length - i);
    	    	}
    	    	return handLength;
    	}
    	
    	return handLength;
    }
    
    /**
     * A count followed by that many x/y int pairs, set on the chart as label offsets.
     */
    private void readLabelOffset(DataInput in, Chart chart)
    				throws IOException {
    	int labelCount = in.readInt();
    	
    	Dimension[] dim = new Dimension[labelCount];
    	for(int i = 0; i < labelCount; i++){
    			dim[i] = new Dimension(in.readInt(), in.readInt());
    	}
    	chart.setLabelOffset(dim);
    }

    public int getSourceDataType() {
    	return sourceData;
    }
    
    public DBInfoBasic getDBInfo(){
    	return dbInfo;
    }
    
    /**
     * Names with a known extension are kept as is; the "pac" test has no dot. Other names are
     * tried with .xml, then .tpl, and otherwise get .cht, which is also used when a probe throws.
     * For example, "sales" becomes "sales.xml" when that file exists.
     */
    public static String generateFullName(String file) {
    		String fullname;
    		if (file.toLowerCase().endsWith(".cht") || file.toLowerCase().endsWith(".tpl")
    						|| file.toLowerCase().endsWith(".qch") || file.toLowerCase().endsWith("pac")
    						|| file.toLowerCase().endsWith(".xml"))   {
    				fullname = file;
    		}else{
    			FileInfo fInfo = new FileInfo(file + ".xml");
    			try{
    				if(fInfo.exists()){
    					fullname = file + ".xml";
    				}else{
    					fInfo = new FileInfo(file + ".tpl");
    					if(fInfo.exists()){
    						fullname = file + ".tpl";
    					}
    					else{
    						fullname = file + ".cht";
    					}
    				}
    			}catch(Exception ex){LOGGER.log(Level.FINEST, "Failed to check if file exists", ex);
    				fullname = file + ".cht";
    			}
    		}

    		return fullname;
    }

    /**
     * A false flag means no tree, and the root is set to null.
     */
    protected void loadTree(DataInput in) throws IOException
    {
        boolean existed = in.readBoolean();
        if(!existed){
        	drillDownNode = null;
        	return;
        }
        
        drillDownNode = loadTreeNode(in, true);
    }

	/**
	 * A node stores name, file name and column mapping, then, when children are loaded, a count
	 * and each child in turn, depth first.
	 */
	private DrillDownNode loadTreeNode(DataInput in, boolean loadChildren)
					throws IOException {
		String nodeName = IOUtil.readString(in, true);
		DrillDownNode node = new DrillDownNode(nodeName);
		
		String nodeFileName = IOUtil.readString(in, true);
		node.setFileName(nodeFileName);
		
		int count = in.readInt();
		int mapping[] = new int[count];
		for(int i = 0; i < count; i++){
			mapping[i] = in.readInt();
		}

		node.setColumnMapping(mapping);
		
		if(loadChildren){
			count = in.readInt();
			for(int i = 0; i < count; i++){
				node.add(loadTreeNode(in, true));
			}
		}
		
		return node;
	}
	
	/**
	 * Nodes at this level store no children of their own, so each is read with loadChildren false.
	 */
	private void readDrillDownNodes(DataInput in)
	throws IOException {
        boolean existed = in.readBoolean();
        if(!existed){
        	childDrillDownNodes = null;
        	return;
        }
        
        childDrillDownNodes = new Vector<DrillDownNode>();
        
        int count = in.readInt();
        for(int i = 0; i < count; i++){
        	childDrillDownNodes.addElement(loadTreeNode(in, false));
        }
	}

	public Vector<DrillDownNode> getChildNodes(){
		return childDrillDownNodes;	
	}
	
	public DrillDownNode getDrillDownNode(){
		return drillDownNode;
	}
    
    /**
     * Reads one axis in stored order: visibility, title, colours, grid, log scale, scaling, shift
     * and an optional ticker block.
     */
    private void readAxis(Axis ax, int version, DataInput in) throws IOException {
        ax.bshow = in.readBoolean();
        ax.title = IOUtil2.readCString(in, isUTFString);
        ax.titleoffset = in.readInt();
        if (version >= 5) {
                ax.titlevoffset = in.readInt();
        }
        if (version >= 232)
        {
        	Color color = IOUtil.readColor(in);
        	ax.color = color;
        }
        //grid color
        Color color = IOUtil.readColor(in);
        ax.grid.color = color;
        ax.grid.bshow = in.readBoolean();
        if (version >= 25) {
                ax.gridThickness = in.readInt();
        }
                if (version>=6608){
                	ax.gridLineStyle=in.readInt();
        }

        ax.logScale = in.readBoolean();
                if (version >= 131)
                {
                	ax.setShowLogValue(in.readBoolean());
                ax.setBaseForLog(in.readDouble());
                }

                if (version >= 277)
                {
                	ax.setShowSubTickers(in.readBoolean());
                }

        ax.autoscale = in.readBoolean();
                if (version >= 80) {
                        ax.autoOrigin = in.readBoolean();
                }
                
                if( version >= 303 ) {
                    ax.addAxisPadding = in.readBoolean();
                }

	       if(version >= 112) {
                       ax.setLabelOutsidePlotArea(in.readBoolean());
		}
                
        // From format 12 scale values are always stored. Older files store them only for axes that
        // do not autoscale.
        if(!ax.autoscale || version >= 12){
                    ax.maxScale = in.readDouble();
                    ax.minScale = in.readDouble();
                    ax.stepScale = in.readDouble();
                    if (version >= 278)
                    ax.stepScaleMonth = in.readInt();
                    
                    // A step of -99.0 marks dynamic autoscaling.
                    if(ax.stepScale == -99.0) { 
                        	ax.setDynamicAutoScale(true);
                    }
        }
				if (version >= 59)
				{
					double axisShift = in.readDouble();
					ax.setAxisShift(axisShift);
				}

	        
        // Ticker settings follow only when this flag is set. Storing them also makes the ticker
        // non-automatic.
        boolean readTicker = in.readBoolean();
        if (readTicker)
        {
        		    ax.showTicker = in.readBoolean();
                color = IOUtil.readColor(in);
                ax.ticker.color = color;

                if(version >= 75) {
                        color = IOUtil.readColor(in);
                    ax.ticker.label_color = color;
                } else {
                    // Before format 75 tick labels take the tick colour.
                    ax.ticker.label_color = ax.ticker.color;
                }

                ax.ticker.setFont(IOUtil.readFont(in, isUTFString));
            ax.ticker.angle = in.readInt();
            ax.ticker.automatic = false;
            ax.ticker.twidth = in.readInt();
        if (version >= 5) {
                        ax.ticker.displacement = in.readInt();
                }
                
                if (version >= 46) {
                        ax.ticker.showline = in.readBoolean();
                }
                
                if (version >= 276) {
                	ax.ticker.tickerInward = in.readBoolean();
                }
                
                if(version >= 170)
                {
	                int count = in.readInt();
	                if (count > 0)
	                {
		                ax.ticker.tickerLabel = new String[count];
			            for(int q = 0; q < count; q++)
			            {
			            ax.ticker.tickerLabel[q] = IOUtil.readString(in, isUTFString);   
			            }
	            	}
                }       
                
                if (version >= 317)
                {
					ax.ticker.radarXOffset = in.readInt();
					ax.ticker.radarYOffset = in.readInt();
                }
        }
}


	/**
	 * **************************************************
	 ********** TO RETRIEVE THE DATA ***********
	 ****************************************************
	 */
	protected ColData[] processColData(ColData[] colData, boolean template, boolean forEntpServer, 
				boolean isTSChart, boolean histogram,
				boolean isAggregatedChart, PreprocInfo tsInfo, 
				Vector<QueryInParamSet> parameter, boolean isPrevParamPrompt)
	throws IOException
	{
		// Runs the full version with percentage display off and bin number 0.
		return processColData(colData, template, forEntpServer, isTSChart, histogram, 
				false, 0, isAggregatedChart, tsInfo, parameter, isPrevParamPrompt);
	}
		
	protected ColData[] processColData(ColData[] colData, boolean template, boolean forEntpServer, 
				boolean isTSChart, boolean histogram, boolean showPercentage, int binNumber,
				boolean isAggregatedChart, PreprocInfo tsInfo, 
				Vector<QueryInParamSet> parameter, boolean isPrevParamPrompt)
	throws IOException
	{
		// Gets the columns to plot and settles query parameters. With backup data requested and
		// present, the live source is never touched and the source becomes code 14.
		if (usingBackupData && backupColData != null)
		{
			colData = backupColData;
			originalColDataFromMemSource = colData;
			originalSourceData = sourceData;
			sourceData = 14;
			return colData;
		}
		
		try
		{
		// A named query file always gets its parameters through getParameter.
		if (queryFileInfo != null)
		{
			parameter = QueryFileInfo.getParameter(queryFileInfo, false, forEntpServer, true, false, true);
		}		
		//Chart loaded from file with parameters
		else if (dbInfo instanceof QueryFileInfo)
		{
			if (preSetParams == null ||
				(preSetParams.size() < 1))
			{
				// With no preset values, defaults are used when no drill-down tree exists and the
				// previous prompt is off, or when useDefaults is set. Otherwise getParameter
				// supplies the values.
				if ((drillDownNode == null && !isPrevParamPrompt) || useDefaults)
				{
					try
					{
						QueryInParam[] pArray = ((QueryFileInfo)dbInfo).getInSet().getParameter();
						for (QueryInParam element : pArray) {
							element.setValue(element.getDefaultValue((QueryFileInfo)dbInfo));
						}

						parameter = new Vector<QueryInParamSet>();
						parameter.addElement(((QueryFileInfo)dbInfo).getInSet());
					}
					catch (Exception ex)
					{
						LOGGER.log(Level.FINE, "Failed to use default parameter values", ex);
					}
				}
				if (parameter == null)
				{
					parameter = QueryFileInfo.getParameter((QueryFileInfo)dbInfo, false, forEntpServer, true, false, true);
				}
			}
			else
			{
				// A preset QueryInParamSet replaces the query's parameter set and is used as it
				// is.
				if (preSetParams.elementAt(0) instanceof QueryInParamSet)
				{
					if (preSetParams.size() > 0)
					{
						((QueryFileInfo)dbInfo).setInSet((QueryInParamSet)preSetParams.elementAt(0));
					}
					
					parameter = preSetParams;
				}
				else
				{
					// Preset values are matched to parameters by index. "UnMapped" marks values
					// the caller could not supply.
					QueryInParam ps[] = ((QueryFileInfo)dbInfo).getInSet().getParameter();
					Object[] values = (Object[])preSetParams.elementAt(0);
					
					int unMappedCt = 0;
					for (Object value : values) {
						if (value != null && value.equals("UnMapped")) {
							unMappedCt++;
						}
					}
					// With prompting on, only unmapped parameters go to getParameter, through a
					// copy of the query using the same connection. For example, values ["A",
					// "UnMapped", "C"] ask for one value, which fills the second parameter.
					if (unMappedCt > 0) {
						if (isPrevParamPrompt) {
							QueryInParam unMappedParam[] = new QueryInParam[unMappedCt];
							unMappedCt = 0;
							for (int i = 0; i < values.length; i++) {
								if (values[i] != null
										&& values[i].equals("UnMapped")) { 
									unMappedParam[unMappedCt++] = ps[i];
								}
							}
							DBInfoBasic newDBInfo;
							if (dbInfo.isUseJNDIDataSource()) {
								newDBInfo = new DBInfoBasic(dbInfo
										.getJNDIName(), dbInfo.getQuery(), dbInfo
										.getEnvProperties());
							} else {
								newDBInfo = new DBInfoBasic(dbInfo
										.getURLString(), dbInfo
										.getDriverName(), dbInfo.getUserID(), dbInfo
										.getPassword(), dbInfo.getQuery(), dbInfo
										.getAdditionalDb());
							}
							QueryFileInfo qfi = new QueryFileInfo(
									((QueryFileInfo) dbInfo)
											.getProductName(),
									((QueryFileInfo) dbInfo)
											.getVersion(), newDBInfo,
									new QueryInParamSet(unMappedParam));

							parameter = QueryFileInfo.getParameter(qfi, false, forEntpServer, true, false, true);
							unMappedCt = 0; 
							QueryInParam[] params = parameter.elementAt(0)
									.getParameter();
							for (int i = 0; i < values.length; i++) {
								if (values[i] != null
										&& values[i].equals("UnMapped")) {
									ps[i].setValue(params[unMappedCt++].getValue());
								} else {
									ps[i].setValue(values[i]);
								}
							}
						} else {
							// Without prompting, an unmapped parameter keeps its current value and
							// gets its default only when that value is null or "UnMapped".
							for (int i = 0; i < values.length; i++) {
								if (values[i] != null
										&& values[i].equals("UnMapped")) {
									if (ps[i].getValue() == null || "UnMapped".equals(ps[i].getValue())) {
										// Set to default value if there are no parameter values
										ps[i].setValue(ps[i]
												.getDefaultValue((QueryFileInfo) dbInfo));
									}
								} else {
									ps[i].setValue(values[i]);
								}
							}
						}
					} else {
						// With every value mapped, Vectors go to multi-value parameters and
						// UseDefaultParam markers become defaults.
						for (int i = 0; i < ps.length; i++) {
							if(ps[i] instanceof QueryMultiValueInParam 
									&& values[i] instanceof Vector){
								((QueryMultiValueInParam)ps[i]).setValues((Vector)values[i]);
							}
							else{
								if (values[i] != null
										&& values[i] instanceof UseDefaultParam) {
									ps[i].setValue(ps[i].getDefaultValue((QueryFileInfo) dbInfo));
								}
								else {
									ps[i].setValue(values[i]);
								}
							}
						}
					}
					parameter = new Vector<QueryInParamSet>();
					parameter.addElement(((QueryFileInfo)dbInfo).getInSet());
				}
			}
			// From here on the query info doubles as queryFileInfo, so loadData hands it to the
			// chart.
			queryFileInfo = (QueryFileInfo)dbInfo;
		}
		
		// Transposed report data keep the untransposed columns. Columns three and two from the end
		// are renamed when called ColumnLabel or Value before transposing, so at least three
		// columns are needed.
		if (forReport && isTransposed){
			originalColDataFromMemSource = colData;
			int len = colData.length;
			if (colData[len - 2].colName.equals("Value"))
			{
				colData[len - 2].colName = "reportValue";
			}
			if (colData[len - 3].colName.equals("ColumnLabel"))
			{
				colData[len - 3].colName = "reportColumnLabel";
			}
			colData = ColData.getColData(TransposeRS.doTranspose(colData, transposeCol));
		}
		else if (queryFileInfo != null || dbInfo instanceof QueryFileInfo || (template && colData == null))
		{
			// Data are fetched only when a query or query file is present, or a template comes
			// without data. Otherwise columns passed in or embedded in the file are kept.
			if(sourceData == 1){
				boolean hasNull = false;
				if(!hasNull){
					colData = DBAccess.retrieveResult(parameter, dbInfo, true, isTransposed, transposeCol, null, tsInfo);
				}
			}
			else if(sourceData != 2 && sourceData != 4 && sourceData != 6 && sourceData != 7){
				// Code 9 has no live source and uses the backup columns.
				if(sourceData == 9)
					colData = backupColData;
				else if (sourceData == 12)
				{
					colData = SOAPAccess.retrieveResult(soapInfo, isTransposed, transposeCol);
				}
				else if (sourceData == 11)
				{
					colData = SalesForceAccess.getColData(sfQueryInfo, isTransposed, transposeCol, tsInfo);
				}
				else if (sourceData == 13)
					colData = ExcelAccess.getColData(excelInfo, isTransposed, transposeCol, tsInfo, 0, -1);
				else if (sourceData == 10)
				{
					OLAPAccess olapAccess = new OLAPAccess(null, mondrianConnectionString
							, MDXQuery, xmlaURI, xmlaDataSource, xmlaCatalog);
					colData = olapAccess.retrieveResult(inputMethod);
				}
				else if(sourceData == 5){
					// Preprocessing info goes to the source only when one of the four flags that
					// stored it is set.
					if(isTSChart || histogram || drillDownPresent || isAggregatedChart){
						colData = EJBAccess.retrieveResult(jndiName, homeName, remoteName, selectedMethodName, selectedMethodParamVal, 
								environment, isTransposed, transposeCol, null, tsInfo);
					}
					else{
						colData = EJBAccess.retrieveResult(jndiName, homeName, remoteName, selectedMethodName, selectedMethodParamVal, 
								environment, isTransposed, transposeCol, null, null);
					}
				}
				else if(sourceData == 3){
					// Multi-source data are combined first, then preprocessed as one result set,
					// and only then transposed.
					if(isTSChart || histogram || drillDownPresent || isAggregatedChart){
						colData = ColData.getColData(sourceList, sourceType, doTranspose, transposeColList, false, null, false);
						colData = ColData.getColData(DBAccess.processResultSet(ColData.getResultSet(colData), false, isTransposed, transposeCol, null, tsInfo));
					}
					else{
						colData = ColData.getColData(sourceList, sourceType, doTranspose, transposeColList, isTransposed, transposeCol, false);
					}
				}
				else {
					// Any other source code reaching here is an error. Codes 0 and 14 derive the
					// data from the embedded columns.
					if (sourceData != 0 && sourceData != 14) {
						throw(new IOException("No plotting data and no data source available !"));
					}
					if(originalColDataFromMemSource != null){
						if(isTSChart || histogram || drillDownPresent || isAggregatedChart){
							colData = ColData.getColData(DBAccess.processResultSet(ColData.getResultSet(originalColDataFromMemSource),
									false, isTransposed, transposeCol, null, tsInfo));
						}
						else{
							// Data already transposed are used without processing again.
							if(ColData.isTransposed(originalColDataFromMemSource)){
								LOGGER.finer("Original data are already transposed. Use them without processing");
								colData = originalColDataFromMemSource;
							}
							else{
								colData = ColData.getColData(DBAccess.processResultSet(ColData.getResultSet(originalColDataFromMemSource),
										false, isTransposed, transposeCol, null, null));
							}
						}
					}
				}
			}
			else {
				PreprocInfo procInfo = null;
				if(isTSChart || histogram || drillDownPresent || isAggregatedChart){
					procInfo = tsInfo;
				}
				// Code 6 with a parameter class reads the file with that class's parameter set.
				// Other file and XML sources pass the XML query info and source code.
				if (sourceData == 6 && dbInfo != null && dbInfo instanceof QueryClassFileInfo) {
					colData = new DataFileInput().readProcessedData(sourceFile, isTransposed, transposeCol, null, procInfo,
							((QueryClassFileInfo) dbInfo).getInSet());
				}
				else {
					colData = new DataFileInput().readProcessedData(sourceFile, isTransposed, transposeCol, null, procInfo,
							xmlFileQueryInfo, sourceData);
				}
			}
		}
				} catch (Exception ex) {
					// Without backup columns a failure becomes an IOException. With them, the
					// backup is used, the source becomes 0 and the stack trace is kept in
					// errorMessage.
					if (backupColData == null)
					{
						LOGGER.log(Level.SEVERE, "Failed to get data", ex);
						throw new IOException("Failed to get data :" + ex.toString());
					}
					colData = backupColData;
					originalColDataFromMemSource = colData;
					originalSourceData = sourceData;
					sourceData = 0;
					
					errorMessage = IOUtil.getStackTrace(ex);
					LOGGER.log(Level.WARNING, "Failed to load chart data, using backup data.", ex);
				}
		
		// A source that returned nothing also falls back to backup columns, which may themselves
		// be null.
		if (colData == null)
		{
			colData = backupColData;
			originalColDataFromMemSource = colData;
			originalSourceData = sourceData;
			sourceData = 0;
		}

		parameters = parameter;
		// Histograms shown as percentages are converted once. A second column whose name already
		// starts with "probability" marks data that are converted already.
		if (histogram && showPercentage && !colData[1].getName().startsWith("probability"))
		{
			colData = QbUtil.probabilityHistogram(colData);
		}
		
		return colData;
	}
	
	/**
	 * **************************************************
	 ************* Let's read the Chart *************
	 ****************************************************
	 */
	protected Chart processChart(ColData colData[], Component component, int chartType, boolean is2DChart, boolean isTSChart, boolean histogram, 
													boolean isAggregatedChart, PreprocInfo tsInfo, Vector parameter)
			{
		Chart chart = null;
 		// Creates the chart of the stored type over the columns and copies the loader's source
 		// fields onto it so it can fetch its data again later.
 		chart = Chart.createChart(component,chartType,is2DChart,null,colData);
 		
 		if (subFilesTable != null)
 			chart.setSubFilesTable(subFilesTable);
		chart.setChanging3DChartType(false);
		chart.isTSChart = isTSChart;
		// Preprocessing info is attached only for time-series, histogram and aggregated charts,
		// not for drill-down ones.
		if(isTSChart || histogram || isAggregatedChart)
	    	chart.tsInfo = tsInfo;
		chart.sourceData = sourceData;
		chart.originalSourceData = originalSourceData;
		chart.dbInfo = dbInfo;
		chart.sourceFile = sourceFile;
		chart.xmlFileQueryInfo = xmlFileQueryInfo;
		chart.sfQueryInfo = sfQueryInfo;
		chart.excelInfo = excelInfo;
		chart.soapInfo = soapInfo;
		chart.excelInfo = excelInfo;
		chart.jndiName = jndiName;
		chart.homeName = homeName;
		chart.remoteName = remoteName;
		chart.selectedMethodName = selectedMethodName;
		chart.selectedMethodParamVal = selectedMethodParamVal;
		chart.environment = environment;
		chart.mondrianConnectionString = mondrianConnectionString;
		chart.MDXQuery = MDXQuery;
		chart.xmlaURI = xmlaURI;
		chart.xmlaDataSource = xmlaDataSource;
		chart.xmlaCatalog = xmlaCatalog;
		chart.inputMethod = inputMethod;
		chart.originalColDataFromMemSource = originalColDataFromMemSource;
		chart.sourceList = sourceList;
		chart.sourceType = sourceType;
		chart.doTranspose = doTranspose;
		chart.transposeColList = transposeColList;
		chart.queryFilename = queryFilename;
		chart.parameters = parameters;
		
		return chart;
    }

		
}
