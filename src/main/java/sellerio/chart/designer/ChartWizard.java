/*
 * Runs a modal, multi-step dialog that gets a data source from the user, loads its columns into
 * ColData arrays, lets the user choose a chart type and preview it, and then hands the finished
 * Chart to ChartMain. Control usually runs from a constructor into the data source Manager, then
 * through next(), which reads the manager's selection and fetches data according to the numeric
 * sourceData code, then through step panels that swapPanel exchanges, and ends in doneWizard or
 * cancel. Shared fields carry state between these steps: colData, dbInfo, sourceData, the
 * EJB/SOAP/SalesForce/Excel info and the registry IDs. They must be filled, by next() or by the
 * constructor's dbInfo path, before doneWizard copies them onto the chart. The same class also
 * builds parameterized drill-down child charts and can re-run the data sources of saved chart
 * templates to refresh them in bulk.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.chart.DataFileInput;
import sellerio.chart.DrillDownNode;
import sellerio.chart.EJBAccess;
import sellerio.chart.ExcelAccess;
import sellerio.chart.LoadChart;
import sellerio.chart.SOAPAccess;
import sellerio.chart.SalesForceAccess;
import sellerio.chart.SaveChart;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.CustomizeElement;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.IDataInterchange;
import sellerio.common.util.internal.IInterchange;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.datasourcemanager.manager.ClassFileNode;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.datasourcemanager.manager.DataViewQueryNode;
import sellerio.datasourcemanager.manager.DatabaseNode;
import sellerio.datasourcemanager.manager.DefaultDataSourceNode;
import sellerio.datasourcemanager.manager.DisplayMsgDialog;
import sellerio.datasourcemanager.manager.EJBNode;
import sellerio.datasourcemanager.manager.ExcelFileNode;
import sellerio.datasourcemanager.manager.JNDIDataSourceNode;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.datasourcemanager.manager.QueryNode;
import sellerio.datasourcemanager.manager.SOAPViewNode;
import sellerio.datasourcemanager.manager.SalesForceQueryNode;
import sellerio.datasourcemanager.manager.TextFileNode;
import sellerio.datasourcemanager.manager.UpdateDialog;
import sellerio.datasourcemanager.manager.XMLFileNode;
import sellerio.datasourcemanager.manager.XMLQueryNode;
import sellerio.util.internal.TransposeRS;

/**
 * Chart Wizard
 */
public class ChartWizard extends QbDialog implements IDataInterchange {
	private static final Logger LOGGER = Logger.getLogger(ChartWizard.class.getName());
	  
    /** Step 1. */
    WizardStep1 step1;
    
    /** Step 2. */
    WizardStep2 step2;
    
    /** Step 3. */
    WizardStep3 step3;
    
    /** Step 3-2. */
    WizardStep32 step32;
    
    /** Step 3-3. */
    WizardStep33 step33;
    
    /** Step 4. */
    WizardStep4 step4;
    
    /** Step 5. */
    WizardStep5 step5;

    /**
     * Panel that getFromFile swaps in for step2; it is created on first use and reused after that,
     * and getStep2(false) removes it again.
     */
    WizardStep31 step31;

    WizardStep31 step21;

    /**
     * Result panel, rebuilt on each call to displayResult or newchartType(ColData[], int);
     * getStep4 passes it as the panel that the new step4's back action returns to.
     */
    WizardStep41 step41;
    
    /**
     * Result panel built with the single-argument WizardStep41 constructor by displayMergeResult;
     * it is kept separate from step41.
     */
    WizardStep41 stepMerge41;
    
    /**
     * Multi-data panel, created lazily by getMultiSource and reused on later calls.
     */
    WizardStepMultiData stepMulti;
    
    /**  Handle to main chart program.   */
    ChartMain chartmain;
    
    /**  Data set before transposing.   */
    ColData[] originalData;
    /**  Evaluated data set.   */
    ColData[] colData;
    /**  Holds list of lists of evaluated data sets.   */
    Vector<ColData[]> colDataList = new Vector<ColData[]>();
    /**  Source information of each data set.   */
    Vector sourceInfo = new Vector<String>();
    /**  Source type of each data set.   */
    Vector<Integer> sourceType = new Vector<Integer>();
    /**  Specifies whether to transpose data.   */
    Vector<Boolean> doTranspose = new Vector<Boolean>();
    /**  Specifies which columns to transpose.  */
    Vector<boolean[]> transposeColList = new Vector<boolean[]>();
    /**  Screen size. */
    Dimension screensize;
    
    /**  Database information. */
    DBInfoBasic dbInfo;
    /**  Data source file. */
    String sourceFile;
    /**  XML file query information. */
    XMLFileQueryInfo xmlFileQueryInfo;
    /**  SalesForce Query file information. */
    SalesForceQueryFileInfo sfQueryInfo;
    /**
     * Set in next() for sourceData 13 from the manager's selection, then copied onto the chart by
     * doneWizard.
     */
    ExcelFileInfo excelInfo;
    /**  Query file name.  */
    String queryFilename = "";
    /**  Type of the chart's data source.   */
    int sourceData;
    /**  Representation of a chart.   */
    Chart chart;
    /** Determines whether data is transposed. */
    boolean isTransposed;
    /** Determines whether column data is transposed. */
    boolean[] transposeCol;

    /**
     * Manager object
     */
    Manager manager;
    
    // Parent panel of manager
    private JPanel managerPreviousPanel;   
    
    /**
     * Flag that specifies if this wizard is to add a drilldown to a chart.
     */
    boolean isDrillDownOp;

    /**
     * Maps each parameter of the drill-down query to a column index of the parent chart.
     */
    private int[] drillDownMapping = null;
    
    /**
     * Parameter values of the selected query
     */
    Vector<QueryInParamSet> sqlParams = null;
    
    /**
     * Flag that indicates whether the wizard is called from the designer
     */
    private boolean fromDesigner = true;
    /**
     * Flag that indicates whether clicking the 'Cancel' button
     * closes the application
     */
    private boolean exitOnCancel = false;
    
    /** Determines whether the wizard modifies an existing chart */
    private boolean isModifyWizard = false;
    
    /**
     * Only stored and exposed through its getter and setter in this class.
     */
    private boolean doNotOpenPresetManager = false;

    boolean stepMultiOp = true;
    
    /**
     * EJB call settings, filled from the manager in next() when sourceData is 5; doneWizard copies
     * all six onto the chart.
     */
    public String jndiName;
    public String homeName;
    public String remoteName;
    public String selectedMethodName;
    public Object[] selectedMethodParamVal;
    public Hashtable<String, String> environment;
    
    /**
     * Filled in next() for sourceData 12; when it reports isParameterized it also becomes dbInfo,
     * and doneWizard installs it as the chart's query file info.
     */
    public SOAPQueryFileInfo soapInfo;
    /**Holds the dbSourceType value loaded from the template file */
    protected int dbSourceType = -1;
    /**Holds the fileBytes value loaded from the template file */
    protected byte[][] dbFileBytes = null;
    
    /**
     * Set true by cancel, by backToDataSourceManager after a failed load, and by getStep3 when
     * control returns to a report; callers read it through isCancelled().
     */
    private boolean isCancelled = false;
    /**
     * When non-null, getStep3 hands control back through its back() instead of reopening the
     * manager, and displayResult builds step41 with its second argument true.
     */
    IInterchange toReport;
    /**
     * These three IDs are captured from the manager in next() and stamped onto the chart in
     * doneWizard and on the drill-down chart in openChart.
     */
    public String registryID;
    public String dataSourceID;
    public String dataSourceLoc;
    /**
     * Template names chosen in UpdateDialog; doUpdateCharts walks this vector by index while
     * updateDrillDown appends to it, so a drill-down child added during the walk is visited later
     * in the same loop.
     */
    Vector<String> selectedNames;
    /**
     * When true, doUpdateCharts keeps each template's data and rewrites only its database
     * connection fields.
     */
    boolean connectionOnly;
    /**
     * Collects one line per template during a bulk update, whether it succeeded or failed.
     */
    DisplayMsgDialog displayMsgDialog;
    /**
     * Builds the modal dialog holding only the main program handle; it neither reads the screen
     * size nor adds a panel, and newchartType(ColData[], int) does both.
     */
    public ChartWizard(ChartMain f, String title)
    {
        super(f, title, true); // Always modal for wizard...must wait to complete
        chartmain=f;
    }

    /**
     * Constructor using the preset database information of the main chart program.
     * @param f Handle to main chart program.
     */
    public ChartWizard(ChartMain f) {
	// Starts from the main program's preset database info and parameter set, with newChart false,
	// so the step1 page is shown unless the preset query path applies.
	this(f,f.getPresetDBInfo(), f.getPresetQueryInParamSet(), false);
	}

    /**
     * Constructor
     * @param f Handle to main chart program.
     * @param dbInfo Database information.
     * @param inSet QueryInParamSet object with data for input parameters in a query.
     * @param newChart Specifies whether this is a new chart or not
     */
    public ChartWizard(ChartMain f, DBInfoBasic dbInfo, QueryInParamSet inSet, boolean newChart) {
    	// Defaults to being called from the designer, and Cancel does not exit the application.
    	this (f,dbInfo,inSet,newChart,true,false);
    }
    /**
     * Constructor
     * @param f Handle to main chart program
     * @param dbInfo Database information
     * @param inSet QueryInParamSet object with data for input parameters in a query.
     * @param newChart Specifies whether this is a new chart or not
     * @param fromDesigner Specifies if chart wizard is called from the designer or 
     * from some other class
     * @param exit_on_cancel Determines whether clicking the 'Cancel' button closes the application
     */
    public ChartWizard(ChartMain f, DBInfoBasic dbInfo, QueryInParamSet inSet, boolean newChart,boolean fromDesigner,boolean exit_on_cancel ) {
    	// Passes no preset manager, so the constructor chooses between the new-chart paths and
    	// step1.
    	this(f,dbInfo,inSet,null, newChart,fromDesigner,exit_on_cancel);    }
    
	public ChartWizard(ChartMain f, DBInfoBasic dbInfo, QueryInParamSet inSet, Manager presetManager, boolean newChart,boolean fromDesigner,boolean exit_on_cancel ) {
		// The main program serves as both the owner frame and the chart program; there is no
		// report target, no report-chart creation, no transposition and no previous panel.
		this(f,f,dbInfo,inSet,presetManager,newChart,fromDesigner,exit_on_cancel, null,false,false,null,null);
	}
    
    /**
     * Constructor
     * @param f Handle to main chart program
     * @param dbInfo Database information
     * @param inSet QueryInParamSet object with data for input parameters in a query.
     * @param newChart Specifies whether this is a new chart or not
     * @param fromDesigner Specifies if chart wizard is called from the designer or 
     * from some other class
     * @param exit_on_cancel Determines whether clicking the 'Cancel' button closes the application
     */
    public ChartWizard(Frame frame,ChartMain f, DBInfoBasic dbInfo, QueryInParamSet inSet, Manager presetManager, boolean newChart,boolean fromDesigner,boolean exit_on_cancel, IInterchange toReport,
    		boolean fromCreateReportChart, boolean isTransposed, boolean[] transposeCol, JPanel prevPanel ) {
    	super(frame,LanguageEncoder.getText("Chart Wizard"), true);
    	// setpos uses this value to centre the dialog, so it must be read before any setpos call
    	// below.
    	screensize = getToolkit().getScreenSize();
        chartmain=f;
        this.toReport = toReport;
        exitOnCancel = exit_on_cancel;
        this.fromDesigner = fromDesigner;
        
	setBackground(Color.lightGray);
	// A supplied dbInfo is queried right away; getData reports its own errors and returns null, so
	// colData can be null here while sourceData is still set to 1.
	if(dbInfo!=null) {
	  	this.dbInfo=dbInfo;
	  	 try {
	  	colData = getData(dbInfo,inSet);
	} catch (Exception ex) {
		LOGGER.log(Level.WARNING, "Failed to load data from database", ex);
	}
	    sourceData = 1;
	}
	// Startup choice, in order: a preset manager goes straight to next(); a new chart with dbInfo
	// goes to the chart-type step; a new chart with a preset registry opens the manager; otherwise
	// step1 is shown.
	if (presetManager != null)
	{
	  	manager = presetManager;
	    // next() reads the selection from manager, so the field must be assigned first.
	    next(fromCreateReportChart, isTransposed, transposeCol, prevPanel);
	}
	else if (newChart && dbInfo != null)
	{
		// Shows the chart-type step for the colData fetched above, without opening the manager.
		newchartType();
	}
	else if (newChart && chartmain.getPresetDataRegistry() != null)
	{
		// Opens the data source manager with no back button and no previous panel.
		newChart(false, null);
	}
	else
	{
		step1=new WizardStep1(this,dbInfo);
		JPanel contentPane=(JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
	
		setBackground(Color.lightGray);
		contentPane.add("Center",step1);
		// pack sets the preferred size that setpos then uses to centre the dialog.
		pack();
		validate();
		setpos();
	}
    }

    /**
     * Returns true if called from designer else returns false
     * @return boolean value
     */
    private boolean fromDesigner (){
    	return fromDesigner;
    }
    /**
     * Re-centres the dialog for its current preferred size.
     */
    public void init() {
		setpos();
	}
    /**
     * Centres the dialog on the screen size captured at construction; for example, a 1920x1080
     * screen and a 600x400 preferred size give x = 660 and y = 340.
     */
    void setpos() {
		Dimension dim = getPreferredSize();
		int x = (screensize.width - dim.width) / 2;
		int y = (screensize.height - dim.height) / 2;
		setBounds(x, y, dim.width, dim.height);
		setSize(dim);
	}
    
    /**
     * IDataInterchange hooks: this wizard never acts as a report or a data registry manager, so
     * the setter ignores its argument.
     */
    public boolean isReport(){
    	return false;
    }
    public void setIsReport(boolean b){
    	
    }
    public boolean isDataRegistryManager() {
		return false;
	}
    /**
     * Lets the user pick chart templates to refresh from the given data source node; a cancel in
     * UpdateDialog stops here before any template is touched.
     */
    public void updateReports(DefaultMutableTreeNode node) {
    	 UpdateDialog dialog = new UpdateDialog(manager,false);		
    	 dialog.setCurrentDirectory(chartmain.getBrowseDirectories().getChartTemplatesDirectory());
    	 dialog.setVisible(true);
    	 if (dialog.isCancelled)
    		 return;
    	 selectedNames = dialog.getSelectedNames();
    	 connectionOnly = dialog.isConnectionOnly();
    	 // The message dialog is shown before the walk starts so that doUpdateCharts can append
    	 // results to it as it goes.
    	 displayMsgDialog = new DisplayMsgDialog(manager);
    	 displayMsgDialog.setVisible(true);    	 
    	 doUpdateCharts((DefaultDataSourceNode)node);
    }
    /**
     * Walks the data source tree. At a leaf it reloads each selected template bound to that node,
     * fetches fresh data from the node, swaps the data in when the column layout still matches,
     * and saves the template again. A branch only recurses into its children.
     */
    private void doUpdateCharts(DefaultDataSourceNode node) {
    	
    	if (node.isLeaf())
    	{
    		for (int i = 0; selectedNames != null && i < selectedNames.size(); ++i)
    		{
    	    	String templatename =   selectedNames.elementAt(i);
    	    	try
    	    	{
 	    	    	// result[0] is compared with the manager's registry ID and result[1] with the
 	    	    	// node ID; a null result skips the template.
 	    	    	String[] result = LoadChart.loadDataSourceID(templatename);

 	    	    	
	    	    	if (result != null)
	    	    	{
	    	    	  	String registryID = result[0];
		    	    	String dataSourceID = result[1];
		    	    	// Templates bound to another data source or registry are skipped; a node
		    	    	// with a null or empty ID skips every template.
		    	    	if (node.getID() == null || node.getID().equals("")
		    	    			|| !node.getID().equals(dataSourceID)
		    	    			|| !manager.getRegistryID().equals(registryID))
		    	    	{
	    	    	  		continue;
		    	    	}
		
  			    	    LoadChart loadChart =  new LoadChart();
	 			    	// Loads the template against an off-screen component with no parameter
	 			    	// values.
	 			    	Chart loadedChart = loadChart.loadChartFromFile(IOUtil.getOffScreenComponent(),templatename,(Vector)null,true);
	 			    	Chart chart = null;
		 			    	
	 			    	boolean hasDrillDown = false;
	 			    	boolean isDrillDown = false;
	 			    	// A template whose current drill-down node has children is marked so that
	 			    	// those children's template files are queued for update as well.
	 			    	if (loadedChart.currentNode != null && loadedChart.currentNode.getChildCount() > 0)
	 			    	{
	 			    		hasDrillDown = true;
	 			    	}
	 			    	// Set when the loader returns no drill-down node. This flag requires a
	 			    	// parameterized query with compatible parameter types below and decides
	 			    	// whether the saved file gets a drill-down node.
	 			    	if (loadChart.getDrillDownNode() == null)
	 			    	{
	 			    		isDrillDown = true;
	 			    	}
	    	    	  	if (node instanceof QueryNode || node instanceof DataViewQueryNode)
	    	    	  	{   
	    	    	  		String query = null;
	    	    	  		DefaultDataSourceNode ddsNode = null;
	    	    	  	    DatabaseNode dbNode = null;
	    	    	  	    JNDIDataSourceNode jndiNode = null;
	    	    	  	    // Connection-only mode keeps the loaded chart and its data and copies
	    	    	  	    // just the connection settings from the data source ancestor: two
	    	    	  	    // levels up for a QueryNode, three for a DataViewQueryNode.
	    	    	  	    if (connectionOnly)
	    	    	  	    {
	    	    	  	    	if (node instanceof QueryNode)
	    	    	  	    	{
	    	    	  	    	    
	    	    	  	    		ddsNode = (DefaultDataSourceNode)node.getParent().getParent();	    	    	  	    		
	    	    	  	    	}
	    	    	  	    	else if (node instanceof DataViewQueryNode)
	    	    	  	    	{
	    	    	  	    		ddsNode = (DefaultDataSourceNode)node.getParent().getParent().getParent();
	    	    	  	    	}
	    	    	  	    	chart = loadedChart;
	    	    	  	    	if (ddsNode instanceof JNDIDataSourceNode)
		 			    		{
			  	    	    		jndiNode = (JNDIDataSourceNode)ddsNode;
									chart.dbInfo.setUseJNDIDataSource(true);
									chart.dbInfo.setJNDIName(jndiNode.getJNDIName());
									chart.dbInfo.setEnvProperties(jndiNode.getEnvProperties());
		 			    		}
		 			    		else
		 			    		{
		 			    			// If ddsNode is null the cast yields null, and the null check
		 			    			// below then leaves the chart's connection fields untouched.
		 			    			dbNode = (DatabaseNode)ddsNode;
						  			chart.dbInfo.setUseJNDIDataSource(false);
	    	    	  		    	if (dbNode != null)
	    	    	  		    	{
		   	    	  	    			chart.dbInfo.setURLString(dbNode.getURL());
		   	    	  	    			chart.dbInfo.setDriverName(dbNode.getDriver());
		   	    			    		// A null user name or password is stored as an empty
		   	    			    		// string.
		   	    			    		chart.dbInfo.setUserID( dbNode.getUserName() != null ? dbNode.getUserName() : "" );
		   	    			    		chart.dbInfo.setPassword( dbNode.getPassword() != null ? dbNode.getPassword() : "" );
	    	    	  		    	}
		 			    		}
	    	    	  	    }
	    	    	  	    else
	    	    	  	    {
		    	    	  		// Full refresh: re-run the node's current SQL with its parameter
		    	    	  		// set and keep its stored query file bytes.
		    	    	  		QueryInParamSet paramSet = null;
		    	    	  		byte[][] queryFileBytes = null;
		    	    	  		if (node instanceof QueryNode)
		    	    	  		{
		    	    	  			query = ((QueryNode)node).getSQL();
		    	    	  			ddsNode = (DefaultDataSourceNode)node.getParent().getParent();
		    	    	  			paramSet = ((QueryNode)node).getInSet();
		    	    	  			queryFileBytes = ((QueryNode)node).getBytes();
		    	    	  		}
		    	    	  		else if (node instanceof DataViewQueryNode)
		    	    	  		{
		    	    	  			query = ((DataViewQueryNode)node).getSQL();
		    	    	  			ddsNode = (DefaultDataSourceNode)node.getParent().getParent().getParent();
		    	    	  			paramSet = ((DataViewQueryNode)node).getInSet();
		    	    	  			queryFileBytes = ((DataViewQueryNode)node).getBytes();
		    	    	  		}
		
		    
		    	    	  		DBInfoBasic dbInfo;
		    	    	  		if (ddsNode instanceof JNDIDataSourceNode)
		    			    	{
		    	    	  			jndiNode = (JNDIDataSourceNode)ddsNode;
							    	dbInfo = new DBInfoBasic (jndiNode.getJNDIName(), query, jndiNode.getEnvProperties());
			    			    }
							    else
							    {
							    	dbNode = (DatabaseNode)ddsNode;
							    	dbInfo = new DBInfoBasic (dbNode.getURL(), dbNode.getDriver(), 
									    		dbNode.getUserName() != null ? dbNode.getUserName() : "",
									    		dbNode.getPassword() != null ? dbNode.getPassword() : "",
									    		query, dbNode.getAdditionalDb());
								}
		    	    	  	   
	    				    	Vector<QueryInParamSet> sqlParams;
	    				    	// A query with no parameters runs with sqlParams null; a template
	    				    	// marked isDrillDown is refused here, because its child chart is
	    				    	// driven by parameters.
	    				    	if (!QueryParser.hasParameters(query))
	    				    	{
	    				    		sqlParams = null;
	    				    		if (isDrillDown)
	    				    		{
    	    			    				LOGGER.finest(templatename + " : update failed. Drill-down chart requires query with parameter.");
	    				    	    	    	displayMsgDialog.appendMessage(templatename + ": update failed.\n\tDrill-down chart requires query with parameter.\n");
	    				    	    	    	continue;
	    				    		}
	    				    	}
	    				    	else
	    				    	{
	    				    		if (isDrillDown)
	    				    		{
	    				    			// Old and new parameters must match in count and in SQL
	    				    			// type, position by position; otherwise the template is
	    				    			// reported as failed and skipped.
	    				    			IQueryInParam[] oldParams = ((QueryFileInfo)loadedChart.dbInfo).getInParam();
	    				    			IQueryInParam[] newParams = paramSet.getParameter();
	    				    			
	    				    			if (!isParamCompatible(oldParams, newParams))
		    				    		{
		    				    			LOGGER.finest(templatename + ": update failed. Parameter(s) for this drill-down chart are not compatible.");
		    				    			
	    				    				displayMsgDialog.appendMessage(templatename + ": update failed.\n\tparameter(s) for this drill-down chart are not compatible.\n");
	    				    					continue;
	    				    				
		    				    		}
	    				    		}
		    				    	sqlParams = new Vector<QueryInParamSet>();
		    				    	
		    	    			    // Wraps the connection with the node's parameters so that the
		    	    			    // chart keeps a QueryFileInfo as its dbInfo after saving.
		    	    			    QueryFileInfo qfInfo = new QueryFileInfo("", 0, dbInfo, 
		    	    			    	new QueryInParamSet(paramSet.getParameter()));
		    	    			    
		    	    			    sqlParams = QueryFileInfo.getParameter(qfInfo,false, true,false);
		  	                        dbInfo = qfInfo;		                        
	 			                    
	    				    	}
	    	    			    // Runs the query; a failure throws into the per-template catch,
	    	    			    // which logs it and moves on to the next template.
	    	    			    ColData[] colData = DBAccess.retrieveResult(sqlParams, dbInfo,true, false,null,null,null,0,1);
	    	    			    
	    	    			    // updateChart returns null when the fresh columns no longer match
	    	    			    // the template; such a template is skipped without a message.
	    	    			    chart = updateChart(loadedChart, colData);
	    	    			    if (chart == null)
	    	    			    {
	    	    			    	
					    			continue;
	 			    		}
	    	    			    
	    	    			    chart.dbInfo = dbInfo;
			    				    	chart.setQueryFileBytes(queryFileBytes);
	 			    		
					    	}
					    	// After a database refresh the chart's origin resets to a plain
					    	// sourceData 1, memory-source data is dropped, and the template's DB
					    	// source type is kept.
					    	chart.setOriginalSourceData(-1);
					    chart.sourceData = 1;
					    chart.originalColDataFromMemSource = null;
					    chart.setDBSourceType(loadedChart.getDBSourceType());
	    	    	  	}
	    	    	  	else if (node instanceof TextFileNode || node instanceof ClassFileNode || node instanceof XMLFileNode || node instanceof XMLQueryNode)
	    	    	  	{
	    	    	  		String sourceFile = null;
	    	    	  		if (node instanceof TextFileNode)
	    	    	  			sourceFile = ((TextFileNode)node).getFile();
	    	    	  		if (node instanceof ClassFileNode)
	    	    	  			sourceFile = ((ClassFileNode)node).getFile();
	    	    	  		if (node instanceof XMLFileNode)
	    	    	  			sourceFile = ((XMLFileNode)node).getFile();
	    	    	  		if (node instanceof XMLQueryNode)
	    	    	  			sourceFile = ((XMLFileNode)node.getParent()).getFile();
	    	    	  	
			    	    	DBInfoBasic dbInfo = null;
			    	    	XMLFileQueryInfo xmlInfo = null;
			    	    	ColData[] colData;
			    	    	// A template with sourceData 6 whose class file is parameterized reads
			    	    	// data through the class's own parameter set, and the class info
			    	    	// becomes dbInfo.
			    	    	if (loadedChart.sourceData == 6 &&
							    				ClassFileUtil.isParameterized(sourceFile))
								    {
							    		QueryClassFileInfo classInfo = 
						    				new QueryClassFileInfo(sourceFile);
						    				QueryInParamSet paramSet = classInfo.getInSet();
						    			colData = (new DataFileInput()).readProcessedData(sourceFile,false,null,null,null,paramSet);
						    			dbInfo = classInfo;
								    }
			    	    	else				    				
							    {
					    	// For sourceData 7 the node is selected in the manager just long
					    	// enough to read its XML query info, and the user's selection is then
					    	// restored; the SOAP, SalesForce and Excel branches use the same
					    	// pattern.
					    	if(loadedChart.sourceData == 7)
					    		{
					    			DefaultMutableTreeNode original = manager.getSelectedNode();
					    		    manager.setSelectedNode(node);	
					    		    xmlInfo = manager.getXMLFileQueryInfo();
					    		    manager.setSelectedNode(original);					    			
					    		    // Only an XML query node that carries an input parameter set
					    		    // gets a QueryXMLFileInfo as dbInfo; otherwise dbInfo stays
					    		    // null.
					    		    if (((XMLQueryNode)node).getInSet() != null)
					    		    {  dbInfo = new QueryXMLFileInfo(xmlInfo);
					    		    	((QueryXMLFileInfo)dbInfo).getInSet();
					    		    	
					    		    } 
					    		}
					    	// The read type passed to DataFileInput follows the node class, and
					    	// any node type not listed falls through to 7.
					    	int dataType = -1;
            						if (node instanceof TextFileNode)
            							dataType = 2;
            						else if (node instanceof ClassFileNode)
            							dataType = 6;
	    	    	      				else  if (node instanceof XMLFileNode)
            							dataType = 4;
	    	    	      				else
	    	    	      					dataType = 7;
	    	    	      				
						    	colData=(new DataFileInput()).readProcessedData(sourceFile,false,null,null,null,xmlInfo,dataType);
				
					    		}
			    	    	
			    	    	    chart = updateChart(loadedChart, colData);
			    	    		if (chart == null)
			    	    		{
			    	    			continue;
			    	    		}
			    	    		// The chart's sourceData is set again from the node class, so it
			    	    		// follows the node and not the value stored in the template.
			    	    		if (node instanceof TextFileNode)
			    	    			chart.sourceData = 2;
			    	    		if (node instanceof ClassFileNode)
			    	    			chart.sourceData = 6;
			    	    		if (node instanceof XMLFileNode)
			    	    			chart.sourceData = 4;
            					if (node instanceof XMLQueryNode)
            						chart.sourceData = 7;				
			    	    		chart.setOriginalSourceData(-1);
			    	    		
			    	    		chart.originalColDataFromMemSource = null;

			    	    		chart.sourceFile = sourceFile;
						    	chart.dbInfo = dbInfo;
				    	        chart.setXMLFileQueryInfo(xmlInfo);
			    			
	    	    	  	}			    	    	  
	    	    	  	else if (node instanceof SOAPViewNode)
	    	    	  	{
	    		    	  	// SOAP views re-run the service call; the chart keeps the query info
	    		    	  	// as dbInfo only when it is parameterized.
	    		    	  	DefaultMutableTreeNode original = manager.getSelectedNode();
	    		    	    manager.setSelectedNode(node);	
	    		    	    SOAPQueryFileInfo sqfi = manager.getSOAPQueryFileInfo();
	    		    	    manager.setSelectedNode(original);
	    		    	    
	    		    	    ColData[] colData = SOAPAccess.retrieveResult(sqfi);
	    		    	    
	    		    	    chart = updateChart(loadedChart, colData);
	    		    	    if (chart == null)
	    		    	    {
	    		    	    	continue;
	    		    	    }
	    		    	    
    		    	    	chart.sourceData = 12;
    		    	    	chart.soapInfo = sqfi;
    		    	    	if (sqfi.isParameterized())
    		    	    		chart.dbInfo = sqfi;
	    	    	  	}
	    	    	  	else if (node instanceof SalesForceQueryNode)
	    	    	  	{
		    	    	  	// SalesForce queries refresh through SalesForceAccess, and the query
		    	    	  	// info becomes dbInfo only when it is parameterized.
		    	    	  	DefaultMutableTreeNode original = manager.getSelectedNode();
		    	    	    manager.setSelectedNode(node);	
		    	    	    SalesForceQueryFileInfo sfQfi= manager.getSalesForceQueryInfo();
		    	    	    manager.setSelectedNode(original);
		    	    	    
		    	    	    ColData[] colData = SalesForceAccess.getColData(sfQfi);
		    	    	    
		    	    	    chart = updateChart(loadedChart, colData);
		    	    	    if (chart == null)
		    	    	    {
		    	    	    	continue;
		    	    	    }
		    	    	    
	    		    	    chart.sourceData = 11;
	    		    	    chart.sfQueryInfo = sfQfi;
	    		    	    if (sfQfi.isParameterized())
	    		    	    	chart.dbInfo = sfQfi;
	    	    	  	}
	    	    	  	else if (node instanceof ExcelFileNode)
	    	    	  	{
	    	    	  		 // Excel sources refresh through ExcelAccess; only sourceData is
	    	    	  		 // changed on the chart.
	    	    	  		 DefaultMutableTreeNode original = manager.getSelectedNode();
	    	    	  		 manager.setSelectedNode(node);	
	    	    	  		 ExcelFileInfo excelInfo = manager.getExcelFileInfo();
	    	    	  		 manager.setSelectedNode(original);
	    	    	  		 
	    	    	  		 ColData[] colData = ExcelAccess.getColData(excelInfo);

	    	    	  		 chart = updateChart(loadedChart, colData);
	    	    	  		 if (chart == null)
	    	    	  		 {
	    	    	  			 continue;
	    	    	  		 }
	    	    	  		 
	    	    	  		chart.sourceData = 13;
	    	    	  	}
	    		    	else if (node instanceof EJBNode)
	    		    	{
	    					// EJB sources re-invoke the node's selected method with its stored
	    					// parameters, and the call settings are copied onto the chart.
	    					EJBNode ejbnode = (EJBNode)node;
	    					String jndiName = ejbnode.getJNDIName();
	    					String homeName = ejbnode.getHomeName();
	    					String remoteName = ejbnode.getRemoteName();
	    					String selectedMethodName = ejbnode.getSelectedMethod();
	    					Object[] selectedMethodParamVal = ejbnode.getParam(selectedMethodName);
	    					Hashtable<String, String> environment = ejbnode.getEnvironment();
	    		    	    ColData[] colData = EJBAccess.retrieveResult(jndiName,
	    							  homeName, 
	    							  remoteName, 
	    							  selectedMethodName,
	    							  selectedMethodParamVal,
	    							  environment,
	    							  false,null,null,null);
	    		    	    chart = updateChart(loadedChart, colData);
	    		    	    if (chart == null)
	    		    	    {
	    		    	    	continue;
	    		    	    }
	    		    	    
	    		    		chart.sourceData = 5;
		    		    	chart.jndiName = jndiName;
		    		    	chart.homeName = homeName;
		    		    	chart.remoteName = remoteName;
		    		    	chart.selectedMethodName = selectedMethodName;
		    		    	chart.selectedMethodParamVal = selectedMethodParamVal;
		    		    	chart.environment = environment;    		    		
	    		    	}	    	    			
	    	    	  	
	    	    	  	// The drill-down children of this template are queued so that the outer
	    	    	  	// loop refreshes them too.
	    	    	  	if (hasDrillDown && chart != null)
	    	    	  	{
	    	    	  		updateDrillDown(chart.currentNode);
	    	    	  	}
				    	SaveChart saveChart = new SaveChart(chart);
				    	// The drill-down node is written into the saved file only when the
				    	// template was not marked isDrillDown.
				    	if (!isDrillDown && chart != null)
				    	{
				    		saveChart.setDrillDownNode(chart.currentNode);
				    	}
				    	// Drops the last four characters of the name before saving; for example,
				    	// "sales.tpl" is saved under "sales".
				    	saveChart.saveToFile(templatename.substring(0, templatename.length() - 4));	    	    	
					    LOGGER.finest(templatename + " updated successfully.");
					    			
					    displayMsgDialog.appendMessage(templatename + ": updated successfully.\n");
	    	    	  	
		    	    }
	    	    	
	    		}
	    		catch (Exception ex)
	    		{
	    			// A failure for one template is logged and the loop carries on with the next
	    			// template; no message is appended for it.
	    			LOGGER.log(Level.WARNING, "Failed to update charts", ex);
	    		}
    		}
    	}
    	else
    	{
			// Every child is cast to DefaultDataSourceNode, so the tree below a data source node
			// must hold only that type.
			int ct = node.getChildCount();
			for (int i = 0; i < ct; ++i)
    		{
    		  	DefaultDataSourceNode tmp = (DefaultDataSourceNode)node.getChildAt(i);
    		  
    		  	doUpdateCharts(tmp);
    		}
    	}
    	   	
    }
    /**
     * Queues the template file of each direct child of the given drill-down node so that
     * doUpdateCharts refreshes it later in the same loop.
     */
    private void updateDrillDown(DrillDownNode parent)
    {
    	int ct = parent.getChildCount();
    	for (int i = 0; i < ct; ++i)
    	{ 
    		selectedNames.addElement(parent.getChildAt(i).getFileName());
    	}
    }
    
    /**
     * Swaps in the new data only when ColData.isColDataCompatible accepts the old and new column
     * sets; otherwise it returns null and the caller skips the template.
     */
    private Chart updateChart(Chart loadedChart, ColData[] colData)
    {
	    if (ColData.isColDataCompatible(loadedChart.colData, colData))
	    {
	    	return loadedChart.setNewData(colData);
	    }
	    return null;
    }

    /**
     * Compatibility means the same parameter count and the same SQL type at each position; names
     * and defaults are not compared. For example, old [INTEGER, VARCHAR] against new [INTEGER,
     * VARCHAR] passes, while against [INTEGER] it fails on length.
     */
    private boolean isParamCompatible(IQueryInParam[] oldParams, IQueryInParam[] newParams)
    {
    	if (oldParams.length != newParams.length) return false;
    	for (int j = 0; j < oldParams.length; ++j)
    	{
    		if (oldParams[j].getSqlType() != newParams[j].getSqlType())
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    public boolean isCancelled() {
    	return isCancelled;
    }
    
    public void setCancelled(boolean isCancelled) {
    	this.isCancelled = isCancelled;
    }

	public boolean isDoNotOpenPresetManager() {
		return doNotOpenPresetManager;
	}

	public void setDoNotOpenPresetManager(boolean doNotOpenPresetManager) {
		this.doNotOpenPresetManager = doNotOpenPresetManager;
	}

    /**
     * Hides and disposes the wizard first. Outside drill-down mode it only delegates to the main
     * program's Open. In drill-down mode it loads a template, maps its parameters to the parent
     * chart's columns, and installs it as a new named child of the current drill-down node.
     */
    void openChart(){
		setVisible(false);
		dispose();
		
		if (isDrillDownOp)
		{
			String file="";
			Cursor currentCursor = getCursor();
	
			try {
				OpenFileDialog openDialog = new OpenFileDialog(chartmain, LanguageEncoder.getText("Open File..."), "",
						new String[] {"TPL", "PAC", "CHT"}, 
						chartmain.getBrowseDirectories().getChartTemplatesDirectory());
				openDialog.setVisible(true);
				// Closing the file dialog without a choice does nothing more.
				if (openDialog.getSelectedFile() != null)
				{
					chartmain.getBrowseDirectories().setChartTemplatesDirectory(openDialog.getCurrentDirectory());
		    		
					file = openDialog.getSelectedFile();
					LoadChart lr = new LoadChart();
					
					lr.loadChartFromFile(this, file, null);
		    			
		    		dbInfo = lr.getDBInfo();
		    		// Because && binds tighter than ||, this throws when the source type is
		    		// neither 1 nor 6, or when dbInfo is missing or is not a QueryFileInfo.
		    		if (lr.getSourceDataType() != 1 &&
		    				lr.getSourceDataType() != 6 || dbInfo == null ||
						!(dbInfo instanceof QueryFileInfo))
		    		{
		    			throw new Exception(LanguageEncoder.getText("Chart template must use a parameterized query."));
		    		}
		    			
					DrillDownColumnMapDialog dDialog = new DrillDownColumnMapDialog(this, chartmain.chart, ((QueryFileInfo)dbInfo).getInSet());
					dDialog.setVisible(true);
					if (!dDialog.isModified())
					{
						// The message "CANCELED" marks a user cancel; the catch below logs it
						// quietly and shows no error.
						throw new Exception("CANCELED");
					}
		    			
		    		//
		    		// Get user input for drill chart name here and then set up 
		    		// associated drill-down node here for the new drill-down chart
		    		//
		    		DrillDownNode parentNode = chartmain.chart.currentNode;

		    		boolean failed = true;
		    		String chartName = "";
		    		String text = LanguageEncoder.getText("Drill-Down Chart Name:");
		    		// Keeps prompting until a unique non-blank name is given: a null reply
		    		// cancels, a blank reply asks again, and a name already used by a child of the
		    		// parent node changes the prompt text and asks again.
		    		while (failed)
		    		{
		    			chartName = JOptionPane.showInputDialog(this,LanguageEncoder.getText("Please enter drill-down chart name:"), text, JOptionPane.PLAIN_MESSAGE);
		    			
		    			if (chartName == null || chartName.trim().equals(""))
		    			{
		    				if (chartName == null)
		    				{
		    					throw new Exception("CANCELED");
		    				}
		    				continue;
		    			}
		    			chartName = chartName.trim();

		    			boolean ok = true;
		    			for (int i = 0; i < parentNode.getChildCount(); ++i)
		    			{
		    				if (parentNode.getChildAt(i).getUserObject().equals(chartName))
		    				{
		    					text = "'" + chartName +
			        	    		LanguageEncoder.getText("' already exists. Please enter another name:");
		    					ok = false;
		    					// Setting i to the child count ends the scan after the first
		    					// duplicate is found.
		    					i = parentNode.getChildCount();
		    				}
		    			}
		    			if (ok)
		    			{
		    				failed = false;
		    			}		    			
		    		}
		    		drillDownMapping = dDialog.getColInfoIndices();
		    		
		    		//
		    		// Create new query in param set with updated default values for new drill parent here
		    		//
		    		QueryInParam[] paramArray = new QueryInParam[drillDownMapping.length];
		    		
		    		// For each parameter, the first row of the mapped parent column becomes the
		    		// value and overrides the template default; an index out of range, or an empty
		    		// column, leaves the value null and keeps the default.
		    		for (int i = 0; i < drillDownMapping.length; ++i)
		    		{
		    			
		    			Object value = null;
		    			try
		    			{
		    				value = chartmain.chart.colData[drillDownMapping[i]].getDataSet().elementAt(0);
		    			}
		    			catch (ArrayIndexOutOfBoundsException arrayEx)
		    			{
		    					LOGGER.log(Level.FINEST, "Array index out of bounds", arrayEx);
		    			}
		    				
		    				chartmain.setModified();
		    			// Parameter i of the template is paired with mapping entry i, so the
		    			// mapping must have one entry per template parameter in the same order.
		    			QueryInParam currParam = ((QueryFileInfo)dbInfo).getInSet().getParameter()[i];
		    			
		    			Object defaultValue = currParam.getDefaultValue((QueryFileInfo)dbInfo);
		    			if(value != null)
		    				defaultValue = value;
		    			paramArray[i] = new QueryInParam(currParam.getParamIndexMap(),
		    											currParam.getParamName(),
		    											currParam.getPromptName(), false, "", "",
		    											currParam.getSqlType(),
		    											defaultValue,
		    											currParam.getDefaultSql(),
		    											currParam.isAllOptionEnabled(),
		    											currParam.getAllOptionLabel(),
		    											value);
		    		}
		    		
		    		QueryInParamSet paramSet = new QueryInParamSet(paramArray);
		    		Vector<QueryInParamSet> params = new Vector<QueryInParamSet>();
		    		params.add(paramSet);
	    	    	
		    		//Re-Load template
		    	    Chart chart1 = new LoadChart().loadChartFromFile(this, file, params);
		    	    
		    	    //Setup the drill-down....
		    	    String oldFile =chartmain.getTitle();
					
		    	    JTree drillDownTree = chartmain.getDrillDownTree();
					
					chartmain.do_Save();
					chartmain.do_Close();
					DrillDownNode newNode = parentNode.createNewChild(chartName);
					newNode.setColumnMapping(drillDownMapping);
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					//Re-display the new chart
		    		chartmain.setChart(chart1, false);
		    		
		    		chartmain.chart.currentNode = newNode;
		  	        newNode.setSelected(true);
					
		  	        if (oldFile != null) 
						chartmain.setFileName(oldFile);
			
		  	        chartmain.setDrillDownTree(drillDownTree);
			
		    		chart1.dataSourceID = dataSourceID;
		    		chart1.dataSourceLoc = dataSourceLoc;
		    		chart1.registryID = registryID;
		    		
		    		chartmain.enableNonDrillDownMenu(true);
		    		
		    		
		    						    			  
		    		chartmain.setModified();
		    		chartmain.do_Save();
		    		
		    		
		    		setVisible(false);
		    		
		    	    dispose();
		    	    return;
		    			
				}
			}
			catch(Exception e)
			{
				// Restores the cursor; any error other than a user cancel is shown to the user.
				setCursor(currentCursor);
		    	if (!"CANCELED".equals(e.getMessage()))
		    	{
		    		LOGGER.log(Level.WARNING, "Failed to open chart", e);
		    		new JMessageDialog(this, LanguageEncoder.getText("Error"), e.getMessage());
		    	}
		    	else
		    	{
		    		LOGGER.log(Level.FINEST, "User canceled", e);
		    	}
			}
		}
		else
		{
			chartmain.do_Open();
		}
    }

    /**
     * Installs a loaded chart in the main chart program and enables its buttons and menus.
     * @param chart The loaded chart.
     * @param file File name of the loaded chart.
     */
    void doneloading(Chart chart, String file){
	chartmain.setNewChart(chart);
	if(chartmain.hasBean()) {
            chartmain.setModified();
        }
	chartmain.setFileName(file);
	
        chartmain.do_enable(); //Enable buttons
	chartmain.toFront();
	chartmain.parentChart=chart;
	
        if(chart.drillDownVector!=null && chart.drillDownVector.size()>0)
	{chartmain.isDrillDownDefined=true;

            chartmain.enableNonDrillDownMenu(true);
		chartmain.enableZoomHistOptions(false);
	}
	else
	{chartmain.isDrillDownDefined=false;
            chartmain.enableNonDrillDownMenu(true);
		chartmain.enableZoomHistOptions(true);}
	chartmain.drillTemplateName=chart.drillTemplateName;
	chartmain.originalMetaData=null;
	chartmain.originalColData=null;
	chartmain.drillHistory=null;
	setVisible(false);
    }

    /**
     * Opens the manager with a back button and a back button on its startup page.
     */
    public void newChart() {
        newChart(true, true);
    }
    
    /**
     * Opens the data source manager for a new chart.
     *
     * @param showBackButton Specifies whether to show the 'back' button
     * @param prevPanel Previous panel when back button is pressed
     */
    void newChart(boolean showBackButton, JPanel prevPanel) {
        newChart(showBackButton, prevPanel, true);
    }
    
    /*
     * Opens the data source manager for a new chart, going back to the
     * manager's previous panel or to step 1.
     *
	 * @param showBackButton   true if back button is to be displayed
     * @param showStartupBackButton true if back button on startup page is to be displayed
     */
    public void newChart(boolean showBackButton, boolean showStartupBackButton) {
        // Back returns to the manager's previous panel when one is recorded, otherwise to step1.
        newChart(showBackButton, managerPreviousPanel != null ? managerPreviousPanel : step1, showStartupBackButton);
    }
    
    /**
     * Opens the data source manager for a new chart.
     * @param showBackButton Specifies whether or not to show the back
     * button.
     * @param prevPanel Previous panel when back button is pressed
     * @param showStartupBackButton true if back button on startup page is to be displayed
     */
    public void newChart(boolean showBackButton, JPanel prevPanel, boolean showStartupBackButton)
    {
    	// In change-registry mode a preset data registry is required; without one an error is
    	// shown and the manager is not opened.
    	if (chartmain.isChangeDataRegistryEnabled())
    	{
    		if (getPresetDataRegistry() == null)
    		{
	    		String errorMsg = LanguageEncoder.getText("There are no available data registries.") + " " + LanguageEncoder.getText("Please create a new registry, or modify user privileges");
	    		new JMessageDialog(this, LanguageEncoder.getText("Error"), errorMsg);
	    		return;
    		}
    		
			boolean showChangeButton = true;
   			manager=new Manager
   			(this,this,showChangeButton, chartmain.getChangeDataRegObj(), chartmain.canModify());
   		}
   		else
   		{
		manager=new Manager(this,this, showBackButton, false, showStartupBackButton, null);
   		}
   		manager.setDefaultParamNames(chartmain.getDefaultParamNames());
        manager.setDataSourceManagerListeners(chartmain.getDataSourceManagerListeners());
        // Recorded so that next() can return to this panel, and cleared by swapPanel when the
        // panel is removed.
        managerPreviousPanel = prevPanel;
   		// If the manager fails to initialize, the wizard is cancelled, which may also exit the
   		// application when exitOnCancel is set.
   		if (manager.initialize(chartmain.getAbsoluteDataRegistryPath(), fromDesigner(), 
				chartmain.getDataRegistryHiddenNodes()))
		{
	    	setVisible(false);
	    	manager.setVisible(true);
	    	manager.toFront();
		}
		else
		{
			cancel();
		}
    }
    
    /**
     * Data registry settings and browse directories are read from and written to the main chart
     * program.
     */
    @Override
    public void setPresetDataRegistry(String data) {
    	chartmain.setPresetDataRegistry(data);
    }
    
    @Override
    public String getPresetDataRegistry() {
    	return chartmain.getPresetDataRegistry();
    }
    
    @Override
    public BrowseDirectories getBrowseDirectories() {
        return chartmain.getBrowseDirectories();
    }	
    
    public void setDataRegistryHiddenNodes(Vector<String> vec) {
    	chartmain.setDataRegistryHiddenNodes(vec);
	}
	
	public Vector<String> getDataRegistryHiddenNodes() {
		return chartmain.getDataRegistryHiddenNodes();
	}
	
    /**
     * Raises the wizard and the manager, each only if it is currently visible.
     */
    public void toFront()
    {
    	if (isVisible())
    	{
    		super.toFront();
    	}
    	if (manager != null && manager.isVisible())
    	{
    		manager.toFront();
    	}
    }
    
    /**
     * Creates step3 on first use and shows it in place of step2.
     */
    void getFromDB(){
	if(step3==null) step3=new WizardStep3(this);
	swapPanel(step2,step3);
	}

    /**
     * step32 is rebuilt from step3's query info when coming from step3 or on first use; if
     * building fails, an error is shown and the current panel stays.
     */
    void getStep32(boolean fromStep3){
	if(step32==null || fromStep3) {
		try {
			step32=new WizardStep32(this,step3.getQueryFileInfo());
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to open wizard step 32", ex);
			new MessageDialog(chartmain, LanguageEncoder.getText("Error")).
				show(ex.toString());
			return;
		}
	}
	if(fromStep3)
		swapPanel(step3,step32);
	else
		swapPanel(step33,step32);
    }

    /**
     * Always rebuilt, so it reflects step32's current query info.
     */
    void getStep33(){
		step33=new WizardStep33(this,step32.getQueryFileInfo());
		swapPanel(step32,step33);
    }


    void getFromFile(){
	if(step31==null) step31=new WizardStep31(this);
	swapPanel(step2,step31);
    }
    
    void getMultiSource(JPanel prevPanel){
	if(stepMulti==null) stepMulti=new WizardStepMultiData(this);
	swapPanel(prevPanel,stepMulti);
    }    
    
    
    /**
     * Returns to step1, removing step2 for a new chart or step21 otherwise.
     */
    void getStep1(boolean fromNew){
	if(fromNew)
	swapPanel(step2,step1);
	else
	swapPanel(step21,step1);
    }
    
    void getStep2(boolean fromdb){
	setVisible(false);
	if(fromdb)
	swapPanel(step3,step2);
	else
	swapPanel(step31,step2);
    }
    
     
    /**
     * The second argument is true when the main program has no preset manager or when a report
     * target is set.
     */
    void displayResult(JPanel removedPanel){
    	step41=new WizardStep41(this,chartmain.getPresetManager() == null || toReport != null);
	swapPanel(removedPanel, step41);
	}
    
    void displayMergeResult(JPanel removedPanel){
    	stepMerge41=new WizardStep41(this);
	swapPanel(removedPanel, stepMerge41);
	}
    /**
     * Entry point for callers that already hold data: stores the data and its source code, then
     * shows a fresh result panel as the only content and centres the dialog.
     */
    public void newchartType(ColData[] colData, int sourceData){
	this.colData = colData;
	this.sourceData = sourceData;
	
    
	setBackground(Color.lightGray);
	JPanel contentPane=(JPanel)getContentPane();
	contentPane.setLayout(new BorderLayout());
	
	setBackground(Color.lightGray);
	contentPane.add("Center",step41=new WizardStep41(this,false));
	screensize = getToolkit().getScreenSize();
	pack();
	validate();
	setpos();
    }
    /**
     * Used by the constructor's dbInfo path: adds step4 as the first content without removing any
     * panel.
     */
    private  void newchartType(){
	
	JPanel	newPanel = newStep4(null);

	JPanel contentPane=(JPanel)getContentPane();
		contentPane.add
		    ("Center",newPanel);

	pack();
	validate();
	setpos();
    }
    
    /**
     * Replaces prevPanel with a rebuilt step4 whose back action returns to prevPanel.
     */
    void newchartType(boolean fromdb, JPanel prevPanel){

	swapPanel(prevPanel, newStep4(prevPanel));
    }
    
    /**
     * Adds a rebuilt step4 without removing any panel; used after next() when a report chart is
     * created.
     */
    void newchartType(JPanel prevPanel){

	swapPanel(null, newStep4(prevPanel));
    }
    
    /**
     * Back from the result step: a report target takes control back and the wizard counts as
     * cancelled; otherwise the panel is removed and the manager shown again.
     */
    void getStep3(JPanel removedPanel){
	setVisible(false);
	
	if (toReport != null)
	{
		isCancelled = true;
		toReport.back();
		return;
	}
	
	JPanel contentPane=(JPanel)getContentPane();
	if (removedPanel != null)
	{
		contentPane.remove(removedPanel);
	}
   
		manager.setVisible(true);
		manager.toFront();
		// A data view source that stored exactly two file byte arrays reopens its data view query
		// in the manager.
		if (dbSourceType == Manager.DATAVIEW && dbFileBytes != null && dbFileBytes.length == 2)
		{
			manager.openDataViewQuery();
		}

    }
    
    /**
     * Builds the preview for the chosen type; on failure an error is shown and step4 stays in
     * place.
     */
    void newPreview(int ctype,boolean is2D, String gaugeTemplate){
    	try 
    	{
			step5 = new WizardStep5(this,ctype,is2D,gaugeTemplate);
		} 
    	catch (Exception ex) {
    		// chart type 12 is the 3D surface chart
    		if (ctype == 12)
    		{
    			LOGGER.log(Level.FINEST, "The data cannot plot a 3D surface chart", ex);
    			new MessageDialog(chartmain, LanguageEncoder.getText("Error")).
    				show(LanguageEncoder.getText("The data cannot plot a 3D surface chart"));
    		}
    		else
    		{
    			LOGGER.log(Level.WARNING, "Error opening wizard step 5", ex);
    			new MessageDialog(chartmain, LanguageEncoder.getText("Error")).
    				show(ex.toString());
    		}
    		
    		return;
		}
	swapPanel(step4,step5);
    }
    /**
     * When step4 is rebuilt, the previously chosen chart type, 2D flag and gauge template are
     * carried over to the new panel.
     */
    private JPanel newStep4(JPanel prevPanel) {
    	if(step4!=null) {
	  	boolean is2d = step4.chartType.is2DChart;
	  	String gaugeTemplate = step4.chartType.gaugeTemplate;
	  	int ctype = step4.chartType.chartType;
	    	step4 = new WizardStep4(this, prevPanel);
	    	step4.chartType.setType(ctype,is2d, gaugeTemplate);
    	} else {
    		step4 = new WizardStep4(this, prevPanel);
    	}
    	return step4;
    	
    }
    /**
     * Back from the preview rebuilds step4, with step41 as its back panel.
     */
    void getStep4(){
    	swapPanel(step5, newStep4(step41));
    }
    /**
     * Swaps the centred panel while the dialog is hidden, then packs, re-centres and shows it
     * again; a null oldPanel just adds the new one.
     */
    void swapPanel(JPanel oldPanel, JPanel newPanel)
    {
	setVisible(false);
	JPanel contentPane=(JPanel)getContentPane();
	if(oldPanel!=null) {
		contentPane.remove(oldPanel);
	}
	
	// Clearing the record stops a later newChart from offering a panel that is no longer in the
	// dialog.
	if (oldPanel == managerPreviousPanel)
	{
		managerPreviousPanel = null;
	}
	contentPane.add
	    ("Center",newPanel);
	pack();
	validate();
	setpos();
	setVisible(true);
    }
    
    /** Finishes the wizard and hands the chart to the main chart program.
     * @param chart Representation of a chart.
     */
    void doneWizard(Chart chart)
    {
	// Outside the report version, the wizard and the manager are closed here without exiting the
	// application; Cancel can no longer exit after this point.
	if (!chartmain.isReportVersion()) { exitOnCancel = false; turnOff(); }
	chart.sourceData = sourceData;
	chart.registryID = registryID;
	chart.dataSourceID = dataSourceID;
	chart.dataSourceLoc = dataSourceLoc;
		
	// Copies the source settings onto the chart according to sourceData; codes without their own
	// branch keep only sourceFile and dbInfo.
	if(sourceData==1) {
	 	if (dbInfo instanceof QueryFileInfo)
	 	{
	 		chart.setQueryFileInfo((QueryFileInfo)dbInfo);
	 	}
	 	else
	 	{
	 		chart.setQueryFileInfo(null);
	 	}
	 	chart.dbInfo = dbInfo;
	 	chart.setDBSourceType(dbSourceType);
	 	chart.setQueryFileBytes(dbFileBytes);   	
	}    	
	else if(sourceData==3) {
	// The multi-source vectors are copied index by index, so doTranspose, sourceType and
	// transposeColList need at least as many entries as sourceInfo.
	chart.sourceList = new Object[sourceInfo.size()];
	chart.sourceType = new int[sourceInfo.size()];
	chart.doTranspose = new boolean[sourceInfo.size()];
	chart.transposeColList = new Object[sourceInfo.size()];
		for(int i=0;i<sourceInfo.size();i++) {
			chart.sourceList[i] = sourceInfo.elementAt(i);
			chart.sourceType[i] = sourceType.elementAt(i).intValue();
			chart.doTranspose[i] = doTranspose.elementAt(i).booleanValue();
			chart.transposeColList[i] = transposeColList.elementAt(i);
		}
	}
	else if (sourceData == 12)
	{
		chart.soapInfo = soapInfo;
		chart.dbInfo = dbInfo;
    	if (soapInfo.isParameterized())
    	{
	 		chart.setQueryFileInfo(soapInfo);
    	}
	}
	else if (sourceData == 11)
	{
		chart.sfQueryInfo = sfQueryInfo;
		chart.dbInfo = dbInfo;
    	if (sfQueryInfo.isParameterized())
    	{
	 		chart.setQueryFileInfo(sfQueryInfo);
    	}
	}
	else if (sourceData == 13)
	{
		chart.excelInfo = excelInfo;
	}
	else if (sourceData == 5)
	{
		chart.jndiName = jndiName;
		chart.homeName = homeName;
		chart.remoteName = remoteName;
		chart.selectedMethodName = selectedMethodName;
		chart.selectedMethodParamVal = selectedMethodParamVal;
		chart.environment = environment;    		
	}
	else if (sourceData == 7)
	{
		chart.sourceFile=sourceFile;
		chart.setXMLFileQueryInfo(xmlFileQueryInfo);
		if (dbInfo instanceof QueryXMLFileInfo)
	 	{
	 		chart.setQueryFileInfo((QueryXMLFileInfo)dbInfo);
	 	}
	 	else
	 	{
	 		chart.setQueryFileInfo(null);
	 	}
    		chart.dbInfo = dbInfo;
		
	}	
	else{
		chart.sourceFile=sourceFile;
    	chart.dbInfo = dbInfo;
	}
	
    	DrillDownNode newNode = null;
    	String oldFile = null;
    	JTree drillDownTree = null;
    	// Drill-down mode asks for a unique child name in the same way as openChart, but a null
    	// reply returns at once without creating the child.
    	if (isDrillDownOp)
    	{
    		//
    		// Get user input for drill chart name here and then set up 
    		// associated drill-down node here for the new drill-down chart
    		//
    		DrillDownNode parentNode = chartmain.chart.currentNode;

    		boolean failed = true;
    		String chartName = "";
    		String text = LanguageEncoder.getText("Drill-Down Chart Name:");
    		while (failed)
    		{
    			chartName = JOptionPane.showInputDialog(this,LanguageEncoder.getText("Please enter drill-down chart name:"), text, JOptionPane.PLAIN_MESSAGE);
    			
    			if (chartName == null || chartName.trim().equals(""))
    			{
    				if (chartName == null)
    				{
    					return;
    				}
    				continue;
    			}
    			chartName = chartName.trim();

    			boolean ok = true;
    			for (int i = 0; i < parentNode.getChildCount(); ++i)
    			{
    				if (parentNode.getChildAt(i).getUserObject().equals(chartName))
    				{
    					text = "'" + chartName +
    		    	    		LanguageEncoder.getText("' already exists. Please enter another name:");
    					ok = false;
    					i = parentNode.getChildCount();
    				}
    			}
    			if (ok)
    			{
    				failed = false;
    			}		    			
    		}
    		
    		// Only a non-empty column mapping marks the parent chart as modified before it is
    		// saved.
    		if (drillDownMapping != null && drillDownMapping.length > 0)
    		{
				chartmain.setModified();
    		}

    		try
    		{
	    		newNode = parentNode.createNewChild(chartName);
	    		newNode.setColumnMapping(drillDownMapping);
    		}
    		catch(Exception ex)
    		{
    			LOGGER.log(Level.FINE, "Failed to create drill-down chart", ex);
    			
    			new JMessageDialog(this, LanguageEncoder.getText("Error"), 
    				LanguageEncoder.getText("Failed to create drill-down chart.\n") +
    				LanguageEncoder.getText("Please open the root chart and try again."));
    			return;
    		}
    		// The parent is saved only if modified, then closed; its file name and drill-down tree
    		// are kept to restore after the new chart is installed.
    		try
    		{
    			oldFile = chartmain.filename;
    			
    			drillDownTree = chartmain.getDrillDownTree();
    			
	    		if (chartmain.isModified())
	    		{
	    			chartmain.do_Save();
	    		}
				
				chartmain.do_Close();
    		}
    		catch(Exception ex)
    		{
    			LOGGER.log(Level.FINE, "Failed to close parent chart", ex);
    			new JMessageDialog(this, LanguageEncoder.getText("Error"),
    				LanguageEncoder.getText("Failed to close parent chart.\n") +
    				LanguageEncoder.getText("Please make sure parent chart is saved."));
    			return;
    		}
    	}
    	else if (!isModifyWizard && !chartmain.isReportVersion())
    	{
			chartmain.setFileName(null);
			chartmain.chartPanel.firstPanel=true;
			
            if (CustomizeElement.isERES())
                chartmain.setTitle(CustomizeElement.getCustomData("[ERES Organizer][Text][Chart Designer Title]", LanguageEncoder.getText ("Chart Designer")));
	        else
                chartmain.setTitle(CustomizeElement.getCustomData("[Organizer][Text][Chart Designer Title]", LanguageEncoder.getText ("Chart Designer")));
    	}
    	Cursor currentCursor = getCursor();
    	try
    	{
    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    	chart.newSurface();
	    	chartmain.setNewChart(chart);
			
			chartmain.parentChart = null;
			chartmain.isDrillDownDefined = false;
			chartmain.drillTemplateName = null;
			chartmain.originalMetaData = null;
			chartmain.originalColData = null;
			chartmain.drillHistory = null;
			chartmain.oldTitle = null;
			chartmain.setModified();
    		chartmain.enableNonDrillDownMenu(true);
    		chartmain.enableZoomHistOptions(true);
	    	chartmain.do_enable(); //Enable buttons
	    	
	    	// A chart that is not a drill-down child gets a fresh drill-down tree with a single
	    	// ROOT node.
	    	if (newNode == null)
	    	{
	    		newNode = new DrillDownNode("ROOT");
	    		chartmain.chart.currentNode = newNode;
	    		chartmain.setDrillDownTree(new JTree(new DrillDownTreeModel(newNode)));
	    	}
	    	chartmain.chart.currentNode = newNode; 
  	        newNode.setSelected(true);
  	        
  	        // For a drill-down child, the parent's file name and tree are put back so the child
  	        // belongs to them.
  	        if (isDrillDownOp)
  	        {
				if (oldFile != null) 
					chartmain.setFileName(oldFile);
	    	
  	        	chartmain.setDrillDownTree(drillDownTree);
  	        }
    	}
    	catch(Exception ex)
    	{
    		LOGGER.log(Level.FINEST, "Error resetting chart settings", ex);
    	}
        finally
        {
        	setCursor(currentCursor);
        }
    	
        chartmain.do_enable(); //Enable buttons
	    chartmain.toFront();
	    // A drill-down child is saved at once into the parent's file.
	    if (isDrillDownOp)
	    {
	    	chartmain.do_Save();
	    }
    	this.dispose(); 
        chartmain.qbrepaint();
        chartmain.updatePanelSize();
    }
    

    public void launchAggregateDialog(boolean secondaryAxisExists, int categoryType) {
	 chartmain.launchAggregateDialog(secondaryAxisExists, categoryType,true);
    }
    
    /**
     * Marks the wizard as cancelled and closes it; turnOff may also exit the application.
     */
    public void cancel(){
	isCancelled = true;
	turnOff();
    }
    /**
     * Closes the manager, disables the main controls when no chart is loaded, and closes the
     * wizard. When exitOnCancel is set it exits the application, and if that exit throws it only
     * hides and disposes the main window.
     */
    private void turnOff(){
    	if (manager != null)
    	{
    		manager.setVisible(false);
    		manager.dispose();
    	}
    	if (chartmain.chart == null)
    	{
    		chartmain.do_disable();
    	}
    	
	setVisible(false);
	
	dispose();
	if(exitOnCancel) {
		try
		{
			chartmain.do_exit(false);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.FINEST, "Failed to close chart", ex);
			//Failed exit, do this
		    chartmain.setVisible(false);
		    chartmain.dispose();
		}
	}
	else {
		return;
	}
    }
    
    public void next()
    {
    	next(false, false, null, null);
    }
    
    /**
     * Reads the manager's selection, fetches data for its sourceData code, then closes the manager
     * and moves on. On a load error or user cancel it instead calls backToDataSourceManager and
     * leaves the manager open.
     */
    public void next(boolean fromCreateReportChart, boolean isTransposed, boolean[] transposeCol, JPanel prevPanel)
    {
		sourceData = manager.getSourceData();
		DefaultMutableTreeNode node = manager.getSelectedNode();
		if (node instanceof DefaultDataSourceNode)
		{
			// A data view node takes the manager's last ID instead of the node's own ID.
			if (node instanceof DataViewNode){
				//Saves id of the query in case of dataview
				dataSourceID = manager.getLastID();
			}
			else{	
				dataSourceID = ((DefaultDataSourceNode)node).getID();
			}
		}
		registryID = manager.getRegistryID();
		dataSourceLoc = manager.managerPane.dataSourceLoc;
		ColData[] colData2 = null;
	
		// The manager's title is saved so that it can be restored after the wait title, on success
		// and on failure alike.
		String tmp = manager.getTitle();
		manager.setTitle(Manager.WAIT_TITLE);
		manager.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	if((sourceData==2) || (sourceData==6) || (sourceData == 4) || (sourceData == 7)) {
		String loc = manager.getFileName();
		
		// Parameterized class files take their values either from the drill-down mapping dialog or
		// from the user's parameter prompt; a null result counts as a cancel.
		if (sourceData == 6 && ClassFileUtil.isParameterized(loc))
		{
			try
			{
				QueryClassFileInfo classInfo = new QueryClassFileInfo(loc);

				Vector<QueryInParamSet> paramV = null;
				if (isDrillDownOp)
				{
					QueryInParamSet tempParamSet = classInfo.getInSet();
					drillDownMapping = setupDrillDownMapping(manager, chartmain.chart, tempParamSet);
					paramV = new Vector<QueryInParamSet>();
					paramV.addElement(tempParamSet);
				}
				else
				{
					QueryFileInfo.setParentDialog(manager);
	                paramV = QueryFileInfo.getParameter(classInfo, false, false,true);
				}
				
		        if(paramV == null)
		        {
		        	throw new Exception("CANCELED");
		        }
		        	        
				DataFileInput dataFileInput=new DataFileInput();
                colData2=dataFileInput.readProcessedData(loc,false, null,null,null, paramV.elementAt(0));
				colData = colData2;
				dbInfo = classInfo;
			}
			catch (Exception ex)
			{
				// A user cancel returns to the manager quietly; any other error is shown first.
				if (!"CANCELED".equals(ex.getMessage()))
				{
					LOGGER.log(Level.FINE, "Failed to process parameterized class file", ex);
					new JMessageDialog(this, LanguageEncoder.getText("Error"), 
						"An error occured with the parameterized class file data source.\n" + ex.getMessage());
				}
				else
				{
					LOGGER.log(Level.FINEST, "Cancelled processing parameterized class file", ex);	
				}
				
			
				backToDataSourceManager(tmp);
				return;
			}
		}
		else if(sourceData == 7)
    	{
    	    XMLFileQueryInfo xmlInfo = manager.getXMLFileQueryInfo(); 
    	    // An XML condition with parameters gets a QueryXMLFileInfo as dbInfo; in drill-down
    	    // mode the mapping dialog fills its parameters first.
    	    if(QueryParser.hasParameters(xmlInfo.getCondition()))
    	    {
    	    	try {
        	    	QueryXMLFileInfo xmlFileInfo = new QueryXMLFileInfo(xmlInfo);
        			if (isDrillDownOp)
    				{
    					QueryInParamSet tempParamSet = xmlFileInfo.getInSet();
    					drillDownMapping = setupDrillDownMapping(manager, chartmain.chart, tempParamSet);
    				}
    	    		
    				DataFileInput dataFileInput=new DataFileInput();
					colData2=dataFileInput.readProcessedData(loc,false, null,null,null, xmlInfo, sourceData);
					colData = colData2;
					dbInfo = xmlFileInfo;
				} catch (Exception ex) {
					LOGGER.log(Level.FINE, "Failed to process XML", ex);
	        		MessageDialog.showError(manager,true,ex.toString());
	        		backToDataSourceManager(tmp);
	        		return;
				}
    	    	
    	    }
    	    else
    	    {
    	    	try {
    	    		if (isDrillDownOp)
    	    		{
    	    			// Drill-down charts are refused for XML files without parameters.
    	    			throw new Exception(LanguageEncoder.getText("Parameter drill-down charts require a database query."));
    	    		}
    				DataFileInput dataFileInput=new DataFileInput();
    				colData2=dataFileInput.readProcessedData(loc,false, null,null,null, xmlInfo, sourceData);
					colData = colData2;
					dbInfo = null;
				} catch (Exception ex) {
    	    		LOGGER.log(Level.FINE, "Failed to set up drill-down", ex);
    	    		MessageDialog.showError(manager,true,ex.toString());
    	    		backToDataSourceManager(tmp);
    	    		return;
				}
    	    }
    	    
			// Kept only for sourceData 7; doneWizard copies it onto the chart.
			xmlFileQueryInfo = xmlInfo;
    	}
    	else
    	{
    		try {
    			// Plain file sources cannot feed a drill-down chart, and their dbInfo is cleared.
    			if (isDrillDownOp)
    			{
    				throw new Exception(LanguageEncoder.getText("Parameter drill-down charts require a database query."));
    			}	    			
				DataFileInput dataFileInput=new DataFileInput();
				colData2=dataFileInput.readProcessedData(loc,false, null,null,null,null, sourceData);
				colData = colData2;
				dbInfo = null;
			} catch (Exception ex) {
    	    	LOGGER.log(Level.FINE, "Failed to set up drill-down", ex);
    	    	MessageDialog.showError(manager,true,ex.toString());
    	    	backToDataSourceManager(tmp);
    	    	return;
			}
    	}
		sourceFile=loc;
	}
	else if(sourceData==1) {
	 	// Kept so that doneWizard can store the DB source type and query file bytes on the chart.
	 	dbSourceType=manager.getDBSourceType();
    	dbFileBytes = manager.getFileBytes();
				 	
	 	String query=manager.getSQL();
	 	if (manager.isUseJNDIDataSource())
	 	{
	 		dbInfo = new DBInfoBasic(manager.getLookupName(), query,manager.getEnvProperties());
	 	}
	 	else
	 	{
	 		dbInfo = new DBInfoBasic(manager.getURL(),manager.getDriver(),manager.getUserName(),manager.getPassword(),query, manager.getAdditionalDb());
	 	}

		// err_msg decides the outcome: empty means run the query, "CANCELED" means return to the
		// manager quietly, and any other text is shown as an error.
		String err_msg = "";
		boolean hasParameters = QueryParser.hasParameters(query);
		if (isDrillDownOp && !hasParameters)
		{
			err_msg = LanguageEncoder.getText("Query must be parameterized for drill down charts.");
		}
		try {
			if (!hasParameters)
			{
				sqlParams = null;
		    }
			else
			{
				if (isDrillDownOp)
				{
					try
					{
				     	QueryInParamSet tempParamSet = manager.getInSet();
				     	drillDownMapping = setupDrillDownMapping(manager, chartmain.chart, tempParamSet);
				     	sqlParams = new Vector<QueryInParamSet>();
				     	sqlParams.add(tempParamSet);
					  	
						// In drill-down mode the mapped parameter set wraps the connection, so
						// that the chart keeps a QueryFileInfo.
						dbInfo = new QueryFileInfo("", 0, dbInfo, tempParamSet);
					}
					catch(Exception excep)
					{
						// Matches the "CANCELED" exception thrown by setupDrillDownMapping when
						// the mapping dialog is closed unchanged.
						if (excep.toString().equals("java.lang.Exception: CANCELED"))
						{
							LOGGER.log(Level.FINEST, "Mapping to column: canceled", excep);
							err_msg = "CANCELED";
						}
						else
						{
							LOGGER.log(Level.FINE, "An error occured while mapping to an existing column", excep);
							err_msg = LanguageEncoder.getText("An error occured while mapping to an existing column.\n") + 
								toString(excep);
						}
					}

					
				}
				else
				{
					// A parameterized query is refused once multi-source data has been collected
					// in colDataList.
					if (colDataList.size() > 0)
					{
						err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
						throw new Exception();
					}
					
					QueryInParam[] paramarray = manager.getInSet().getParameter();
				    for (int i = 0; i < paramarray.length; ++i )
				    { 
				    	// Values are cleared so that the parameter prompt starts empty.
				    	paramarray[i].setValue(null);
				    	
				    }
			
					
	    			QueryFileInfo qfInfo = new QueryFileInfo("", 0, dbInfo, 
	    					new QueryInParamSet(manager.getInSet().getParameter()));
	    			
	    			sqlParams = QueryFileInfo.getParameter(qfInfo,true, false,true);
	    			if (sqlParams == null)
	    				{
	    					throw new Exception("CANCELED");
	    				}
	    			
	    				dbInfo = qfInfo;
				}
		    }
		} catch (Exception ex) {
			sqlParams = null;
			String err_tmp = ex.getMessage();
			if (err_tmp != null && err_tmp.equals("CANCELED"))
			{
				err_msg = err_tmp;
			}
			LOGGER.log(Level.FINER, err_msg, ex);
		}
		try
		{
			if (!err_msg.equals(""))
			{
				// Throwing leads into the shared handler, which shows err_msg and returns to the
				// manager.
				throw new Exception();
			}
			else
			{
	    		colData2=DBAccess.retrieveResult(sqlParams, dbInfo,true, false,null,null,null,0,-1);
			}
		}
		catch(Exception ex)
		{
			if (err_msg.equals(""))
			{
				err_msg = LanguageEncoder.getText("Failed to retrieve result set from database.\n") + ex.toString();
			}
			if (!err_msg.equals("CANCELED"))
			{
		    	MessageDialog.showError(manager,true,err_msg);
			}
	    	LOGGER.log(Level.FINE, "Failed to perform action: " + err_msg, ex);
	    	backToDataSourceManager(tmp);
		    return;
		}
		colData = colData2;
	}	
	else if (sourceData == 5)
	{
		jndiName = manager.getJNDIName();
		homeName = manager.getHomeName();
		remoteName = manager.getRemoteName();
		
		selectedMethodName = manager.getMethodName();
		selectedMethodParamVal = manager.getParam();
		environment = manager.getEnvironment();
		
		// An EJB source needs a selected method; without one an error is shown and the manager
		// stays open.
		if (selectedMethodName == null)
		{
			new JMessageDialog(this, LanguageEncoder.getText("Error"), 
			"You didn't specify the method name for this EJB component.");
	
			backToDataSourceManager(tmp);
			return;
		}
	
		try
		{
			if (isDrillDownOp)
			{
				throw new Exception(LanguageEncoder.getText("Parameter drill-down charts require a database query."));
			}	    			
			colData2 = EJBAccess.retrieveResult(jndiName,
						    			  homeName, 
						    			  remoteName, 
						    			  selectedMethodName,
						    			  selectedMethodParamVal,
						    			  environment,
						    			  false,null,null,null);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.FINE, "Invalid EJB settings", ex);
			    		
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
	
			backToDataSourceManager(tmp);
			return;
		}
		colData = colData2;
    }
	else if (sourceData == 11)
	{
		// SalesForce query info becomes dbInfo only when parameterized; parameter values go into
		// the query info itself, which SalesForceAccess then reads.
		sfQueryInfo = manager.getSalesForceQueryInfo();
		
		String err_msg = "";
		boolean hasParameters = sfQueryInfo.isParameterized();
		if(hasParameters)
			dbInfo = sfQueryInfo;
		if (isDrillDownOp && !hasParameters)
		{
			err_msg = LanguageEncoder.getText("Query must be parameterized for drill down charts.");
		}
		try
		{
			if (!hasParameters)
			{
				sqlParams = null;
			}
			else
			{
				if (isDrillDownOp)
				{
					try
					{
				     	QueryInParamSet tempParamSet = manager.getInSet();
				     	drillDownMapping = setupDrillDownMapping(manager, chartmain.chart, tempParamSet);
				     	sqlParams = new Vector<QueryInParamSet>();
				     	sqlParams.add(tempParamSet);
					  	// The mapped parameter set is stored in the query info so that
					  	// SalesForceAccess runs with the drill-down values.
					  	sfQueryInfo.setInSet(tempParamSet);
					}
					catch(Exception excep)
					{
						LOGGER.log(Level.FINER, "An error occured while mapping to an existing column", excep);
						err_msg = LanguageEncoder.getText("An error occured while mapping to an existing column.\n") + 
							toString(excep);
					}
					
				}
				else
				{
					if (colDataList.size() > 0)
					{
						err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
						throw new Exception();
					}
					
					QueryInParam[] paramarray = manager.getInSet().getParameter();
				    for (int i = 0; i < paramarray.length; ++i )
				    { 
				    	paramarray[i].setValue(null);
				    	
				    }
					SalesForceQueryFileInfo.setParentDialog(manager);
			    	sfQueryInfo.setInSet(manager.getInSet());
			    	sqlParams = QueryFileInfo.getParameter(sfQueryInfo,true, false,true);
			    	if (sqlParams == null)
			    	{
			    		throw new Exception("CANCELED");
			    	}
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINER, "Failed to get parameter value(s)", ex);
			sqlParams = null;
			String err_tmp = ex.getMessage();
			if (err_tmp != null && err_tmp.equals("CANCELED"))
			{
				err_msg = err_tmp;
			}
		}
		try
		{
			if (!err_msg.equals(""))
			{
				throw new Exception();
			}
			else
			{
				colData2 = SalesForceAccess.getColData(sfQueryInfo);
			}
		}
		catch (Exception ex)
		{
			if (err_msg.equals(""))
			{
				err_msg = LanguageEncoder.getText("Failed to retrieve result set from SalesForce.\n") +
					    ex.toString();
			}
	    	
	    	if (!err_msg.equals("CANCELED"))
	    	{
	    		MessageDialog.showError(manager,true,err_msg);
	    	}
	    	LOGGER.log(Level.FINE, "Failed to perform action: " + err_msg, ex);
	        backToDataSourceManager(tmp);

	    	return;
		}
		colData = colData2;
	}
	else if (sourceData == 12)
	{		
		// The SOAP path mirrors the SalesForce one: the query info becomes dbInfo only when
		// parameterized, and its own parameter set receives the values.
		soapInfo = manager.getSOAPQueryFileInfo();
		
		String err_msg = "";
		boolean hasParameters = soapInfo.isParameterized();
		if (hasParameters)
			dbInfo = soapInfo;
		if (isDrillDownOp && !hasParameters)
		{
			err_msg = LanguageEncoder.getText("Query must be parameterized for drill down charts.");
		}
		try
		{
			if (!hasParameters)
			{
				sqlParams = null;
			}
			else
			{
				if (isDrillDownOp)
				{
					try
					{
				     	QueryInParamSet tempParamSet = soapInfo.getInSet();
				     	drillDownMapping = setupDrillDownMapping(manager, chartmain.chart, tempParamSet);
				     	sqlParams = new Vector<QueryInParamSet>();
				     	sqlParams.add(tempParamSet);
				     	soapInfo.setInSet(tempParamSet);
					  	
					}
					catch(Exception excep)
					{
						LOGGER.log(Level.FINER, "An error occured while mapping to an existing column", excep);
						err_msg = LanguageEncoder.getText("An error occured while mapping to an existing column.\n") + 
							toString(excep);
					}
					
				}
				else
				{
					if (colDataList.size() > 0)
					{
						err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
						throw new Exception();
					}
					
					QueryInParam[] paramarray = soapInfo.getInSet().getParameter();
				    for (int i = 0; i < paramarray.length; ++i )
				    { 
				    	paramarray[i].setValue(null);
				    	
				    }
				    SOAPQueryFileInfo.setParentDialog(manager);
	    			sqlParams = SOAPQueryFileInfo.getParameter(soapInfo,true, false,true);
	    			if (sqlParams == null)
	    				{
	    					throw new Exception("CANCELED");
	    				}
				}
			}
		} catch (Exception ex) {
			sqlParams = null;
			String err_tmp = ex.getMessage();
			if (err_tmp != null && err_tmp.equals("CANCELED"))
			{
				err_msg = err_tmp;
			}
			if (err_tmp != null)
			{
				LOGGER.log(Level.FINER, "Failed to get parameter value(s): " + err_msg, ex);
			}
			else
			{
				LOGGER.log(Level.FINER, "Failed to get parameter value(s)", ex);
			}
		}
		try
		{
			if (!err_msg.equals(""))
			{
				throw new Exception();
			}
			else
			{
			  colData2 = SOAPAccess.retrieveResult(soapInfo);
			}
		}
		catch (Exception ex)
		{
			if (err_msg.equals(""))
			{
				err_msg = LanguageEncoder.getText("Failed to retrieve result set from SOAP service.") +
					    "\n" + ex.toString();
			}
	    	
	    	if (!err_msg.equals("CANCELED"))
	    	{
	    		MessageDialog.showError(manager,true,err_msg);
	    	}
	    	LOGGER.log(Level.FINE, "Failed to perform action: " + err_msg, ex);
	    	backToDataSourceManager(tmp);
		    return;
		}
		
		colData = colData2;
	} 
	else if (sourceData == 13)
	{
		// Excel files cannot feed a drill-down chart; any read error is shown and the manager
		// stays open.
		excelInfo = manager.getExcelFileInfo();
		
		try
		{
			if (isDrillDownOp)
			{
				throw new Exception(LanguageEncoder.getText("Parameter drill-down charts require a database query."));
			}	    			
			colData2 = ExcelAccess.getColData(excelInfo);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.FINE, "Excel: invalid file", ex);    			
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
	
			backToDataSourceManager(tmp);
			return;
		}
		colData = colData2;
    }
	
	
    	
	// Data is loaded, so the manager's cursor and title are restored and the manager is disposed
	// before the next step is shown.
	manager.setCursor(Cursor.getDefaultCursor());
	manager.setTitle(tmp);
   	manager.setVisible(false);
    	
   	manager.dispose();
	
	if (fromCreateReportChart)
	{
		// When creating a report chart with transposition, the untransposed data is kept in
		// originalData and colData is replaced by the transposed columns; a failed transpose is
		// logged and leaves colData untransposed.
		if (colData != null && isTransposed && transposeCol != null) {
		    try {
		    	originalData = colData;
		    	colData = ColData.getColData(TransposeRS.doTranspose(colData, transposeCol));
            	this.isTransposed = isTransposed;
		    	this.transposeCol = transposeCol;
		    } 
		    catch (Exception ex) {
		    	LOGGER.log(Level.WARNING, "Error transposing column data", ex);	
		    }
        }

		newchartType(prevPanel);
	}
	else
	{
    	// Otherwise the result step is shown, replacing the manager's previous panel if one is
    	// recorded.
    	displayResult(managerPreviousPanel);
	}
    }
    
    /**
     * Strips the generic exception prefix; 21 is its length. For example, "java.lang.Exception:
     * Bad mapping" becomes "Bad mapping", while other exception classes keep their full text.
     */
    private String toString(Exception ex)
    {
    	String str = ex.toString();
    	if (str.startsWith("java.lang.Exception: "))
    	{
    		str = str.substring(21);
    		return str.trim();
    	}
    	else
    	{
    		return ex.toString();
    	}
    }
    
    /**
     * Sets the query as drill down 
     * @param state Value indicating whether it is drill-down or not
     */
    public void setFieldDrillDownOp(boolean state)
	{
	  this.isDrillDownOp = state;
	}
    
    public void back()
    {
    	setVisible(true);
    }
    
    /**
     * Closing the window behaves like Cancel.
     */
    @Override
    public void windowClosing(WindowEvent e)
	{
        cancel();
	}

	/**
	 * Evaluates the query of the given database information
	 * and returns its data, or null on error.
	 * @param dbInfo Database information
     * @param inSet QueryInParamSet object with data for input parameters in a query.
	 * @return ColData[] with data or null on error
	*/
	private ColData[] getData(DBInfoBasic dbInfo, QueryInParamSet inSet) 
	{
		ColData[] colData = null;
		String query = dbInfo.getQuery();
		String err_msg = "";
		Vector<QueryInParamSet> params = null;
		try {
			// A parameterized query prompts the user for values against the main program's frame;
			// a null result is treated as a cancel.
			if(QueryParser.hasParameters(query))
				{
			    	// Refused once colDataList holds data sets, as in next().
			    	if (colDataList.size() > 0)
			    	{
			    		err_msg = "Parameterized query cannot be used with multiple datasources.";
			    		throw new Exception();
			    	}
					
					QueryInParam[] paramarray = inSet.getParameter();
				    for (int i = 0; i < paramarray.length; ++i )
				    { 
				    	paramarray[i].setValue(null);
				    	
				    }
					
			    	QueryFileInfo qfInfo = new QueryFileInfo("", 0, dbInfo, 
			    			new QueryInParamSet(inSet.getParameter()));
			    	QueryFileInfo.setParentFrame(chartmain);
			    	params = QueryFileInfo.getParameter(qfInfo,true, false,true);
			      if (params == null)
			      {
			    	  throw new Exception("CANCELED");
			      }
			      
			      // The chart keeps the QueryFileInfo with the chosen values as its dbInfo.
			      dbInfo = qfInfo;
				}
		
		} catch (Exception ex) {
			params = null;
			if ("CANCELED".equals(ex.getMessage())) err_msg = ex.getMessage();
				LOGGER.log(Level.FINER, "Error getting parameter value(s): " + err_msg, ex);
	        
		}

		try
		{
			// A cancel returns null without a message; other errors show a message, then return
			// null.
			if (!err_msg.equals(""))
			{
				throw new Exception();
			}
			
			colData = DBAccess.retrieveResult(params, dbInfo, true, false,null,null,null,0,-1);
		}
		catch(Exception ex)
		{
			if (err_msg.equals(""))
			{
				err_msg = "Failed to retrieve result set from database.\n" + ex.toString();
			}
	    	
	    	if (!err_msg.equals("CANCELED"))
	    	{
		    	new MessageDialog(chartmain, LanguageEncoder.getText("Error")).
	    		show(err_msg);
			}
	    	LOGGER.log(Level.FINE, "Failed to configure parameter values: " + err_msg, ex);
	        return null;
		}
	    
		return colData;

	}
	
	public boolean isModifyWizard() {
		return isModifyWizard;
	}
	
	/**
	 Sets the modifyWizard variable.
	 */
	public void setModifyWizard (boolean b) {
		isModifyWizard = b;	
	}
	/**
	 * Keeps the manager open for another choice: marks the wizard as cancelled and restores the
	 * manager's cursor and saved title.
	 */
	private void backToDataSourceManager(String tmp)
	{
		isCancelled = true;
    	manager.setCursor(Cursor.getDefaultCursor());
    	manager.setTitle(tmp);
    	manager.toFront();
	}
	/**
	 * Shows the column-map dialog for the parent chart and throws "CANCELED" if it is closed
	 * unchanged. It then writes into the given parameter set, using the parent's first-row value
	 * for each mapped column as both value and default, and returns the mapping.
	 */
	private int[] setupDrillDownMapping(JDialog dialog, Chart chart, QueryInParamSet paramSet) throws Exception
	{
		DrillDownColumnMapDialog dDialog = new DrillDownColumnMapDialog(dialog, chart, paramSet);
    	dDialog.setVisible(true);
    	if (!dDialog.isModified())
    	{
    		throw new Exception("CANCELED");
    	}
    	
    	int[] ret = dDialog.getColInfoIndices();
    	QueryInParam[] paramArray = paramSet.getParameter();
    	for (int i = 0; i < ret.length; ++i)
    	{
    		Object value = null;
    		// A negative index means the parameter is not mapped; it then falls back to the parent
    		// query's default when the parent has a QueryFileInfo. For example, mapping [2, -1]
    		// takes row 0 of column 2 for the first parameter and the parent default for the
    		// second.
    		if (ret[i] >= 0)
    		{
    			try
    			{
	    			value = chart.colData[ret[i]].getDataSet().elementAt(0);
    		    }
    			catch (ArrayIndexOutOfBoundsException arrayEx)
    			{
    				LOGGER.log(Level.FINEST, "Array index is out of bounds", arrayEx);
    			}
    		}
    		else if (chart.dbInfo instanceof QueryFileInfo)
    		{
    			value = paramArray[i].getDefaultValue((QueryFileInfo)chart.dbInfo);
    		}
        	// Values are written back only when the parent chart's dbInfo is a QueryFileInfo;
        	// otherwise the parameter set is left unchanged.
        	if (chart.dbInfo instanceof QueryFileInfo)
        	{
        		Object defaultValue = paramArray[i].getDefaultValue((QueryFileInfo)chart.dbInfo);
        		if(value != null)
        			defaultValue = value;
        		paramArray[i].setDefaultValue(defaultValue);	
		    	paramArray[i].setValue(value);
        	}
    	}
    	
    	return ret;
	}
}
