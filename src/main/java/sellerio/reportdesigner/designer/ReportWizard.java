/*
 * Runs the report wizard as a modal dialog: it gets a data source (through the data source
 * Manager, a preset connection, a class file or an external provider), fetches column data, and
 * steps through panels such as format selection, query result and column mapping. It then builds a
 * Report and hands it to the owning ReportMain. Beyond new reports, it also redoes the data
 * mapping of an open report, creates drill-down children and sub-reports, and batch-updates saved
 * reports and charts against a changed data source. Most methods share mutable fields: colData,
 * colInfo, dbInfo, sourceData, reportType and the operation flags. The usual order of calls is:
 * set the operation flags, call newReport, let next() fetch data and show the result step, then
 * build with createReport or reUseReport, and finish with doneWizard.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import sellerio.chart.Chart;
import sellerio.chart.LoadChart;
import sellerio.chart.SaveChart;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.IDataInterchange;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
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
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.designer.globalformat.ImportGlobalFormat;
import sellerio.reportdesigner.report.ChartObject;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.DataFileInput;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.EJBAccess;
import sellerio.reportdesigner.report.ExcelAccess;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.LoadReportStyle;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SOAPAccess;
import sellerio.reportdesigner.report.SalesForceAccess;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.TransformQuery;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IDBProvider;
import sellerio.reportdesigner.util.ReportEvent;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * ReportWizard is dialog class wrapper of all wizard dialogs.
 * 
 */

@SuppressWarnings({"unchecked", "rawtypes"})
public class ReportWizard extends JDialog implements IDataInterchange
{
    private final static Logger LOGGER = Logger.getLogger(ReportWizard.class.getName());
    
	// Wizard panels live in the content pane one at a time and are exchanged by swapPanel. step41
	// is rebuilt on every displayResult call, while selectFormat and stepMulti are created on
	// first use and then reused.
	WizardStep1 step1;
	WizardStep41 step41;
	WizardStep41 stepMerge41;
	WizardStepMultiData stepMulti;
	SelectReportFormat selectFormat;
	ReportMain reportmain;

	// colData holds the rows currently fetched for the report. It is replaced by next(), getData,
	// getAllRows and, when live data is on, by createReport. colInfo is the column mapping; the
	// redo-mapping constructor fills it with only the non-formula columns of the open report.
	ColData colData[];
	ColInfo colInfo[];
	// In this class the list is only tested for holding any entry, and if it does, every
	// parameterized-query path refuses to continue.
	Vector<ColData[]> colDataList = new Vector<ColData[]>();

	// Four parallel vectors that are indexed together, one entry per source. The redo-mapping
	// constructor fills them from the report's arrays, and doneWizard copies them back into new
	// arrays when sourceData is 3.
	Vector<Object> sourceInfo = new Vector<Object>();
	Vector<Integer> sourceType = new Vector<Integer>();
	Vector<Boolean> doTranspose = new Vector<Boolean>();
	Vector<Object> transposeColList = new Vector<Object>();

	// isTransposed and transposeCol are passed to DBAccess.retrieveResult. When either transposing
	// or keepDataSourceOrder is set, createReport skips the query rewrite done by TransformQuery.
	boolean isTransposed;
	boolean[] transposeCol;
    boolean keepDataSourceOrder;

    // Connection and query of the current source. For parameterized sources it is replaced by a
    // wrapper info object (QueryFileInfo, QueryClassFileInfo, QueryXMLFileInfo, or the
    // SOAP/SalesForce info), and later code tests those types with instanceof.
    DBInfoBasic dbInfo;
	String sourceFile;
	XMLFileQueryInfo xmlFileQueryInfo;
	String jndiName;
	String homeName;
	String remoteName;
	String selectedMethodName;
	Object[] selectedMethodParamVal;
	Hashtable<String, String> environment;
	SOAPQueryFileInfo soapInfo;
	SalesForceQueryFileInfo sfQueryInfo;
	ExcelFileInfo excelInfo;
	String queryFilename = "";
	// Source kind code read from Manager.getSourceData(). It selects the fetch block in next() and
	// the set of source fields that doneWizard copies into the report.
	int sourceData;

	Report report;
	// Stays -1 until set. It selects the table type in createReport, which cross-tab options
	// apply, the row limits in next(), and how much setPos widens the mapping panel.
	int reportType = -1;

	Manager manager;
	// The panel that should be replaced once the Manager returns control. swapPanel clears it when
	// that panel is removed, so a stale panel is never removed twice.
	private JPanel managerPreviousPanel;

	// Mutually exclusive operation modes. setDrillDownOp and setSubReportOp each clear the other
	// flags, and doneWizard, cancel and openReport branch on them.
	boolean isRedoDataMappingOp = false;
	private boolean isDrillDownOp = false;
	private boolean crossTabDrillDown = false;
	// Used by redo-mapping: when true, doneWizard applies the open report's layout to the rebuilt
	// one. reUseReport sets it to false as a side effect.
	boolean applyTemplate = true;
	boolean applyFormula = false;
	// Parameter sets gathered by next() for database, SOAP and SalesForce sources. getAllRows
	// reuses them to re-run the query without prompting again.
	Vector<QueryInParamSet> sqlParams = null;
	private boolean exitOnCancel = false;
	private boolean fromDesigner = true;
	// A topN of 0 or less means the report is not top-N (see isTopNReport).
	private int topN;
	private boolean ascending = true;
	public boolean allowPreviewEdit;
	Vector<Parameter> queryParameters;

	// Holds one entry per query parameter of the drill-down target: 0 to 999 is a column index,
	// 1000 to 1999 is a query-parameter index plus 1000, 2000 and up is a formula-parameter index
	// plus 2000, and a negative value means the parameter's own default is used.
	private int[] drillDownMapping = null;
	private boolean isSubReportOp = false;
	private ReportElement subReportOpSelectedObject = null;
	private ReportElementPanel subReportOpSelectedPanel = null;

	// Layout and aggregation options set by the wizard panels. createReport ANDs most of them with
	// the report type, so they only reach the Report for the matching type.
	protected boolean sideBySide = false;
    private boolean crossTabFreeForm = false;
	private boolean reOrderColumns = true;
	private boolean showRowAggregationGrandTotal = true;
	private boolean showRowAggregationSubtotal = true;	
	private boolean rowAggregationSubtotalOnLeft = false;
	private boolean rowAggregationGrandTotalOnLeft = false;
	private boolean showColumnAggregation = true;
	private boolean columnAggregationInFooter = true;
	private boolean alignCrossTabColBkValHori = true;
    private IDBProvider dbProvider = null;

	protected boolean modified = false;
	// Copied into the report for database sources. getStep3 reopens a data view query when the
	// type is Manager.DATAVIEW and exactly two byte arrays are held.
	protected int dbSourceType = -1;
	protected byte[][] dbFileBytes = null;

	// Registry and data source identity of the chosen node. Every report built or reused here gets
	// these values copied onto it.
	public String registryID;
	public String dataSourceID;
	public String dataSourceLoc;
	public Vector<SubReportObject> subReports;
	// File names still to update in doUpdateReports. The loop there re-reads the size on each
	// pass, so drill-down children and sub-report files appended during the run are processed in
	// the same run.
	Vector<String> selectedNames;
	// Charts collected from each updated report by addCharts. doUpdateCharts handles them after
	// all reports are done.
	Vector<ReportChartObject> charts;
	boolean connectionOnly;
	DisplayMsgDialog displayMsgDialog;
	// Name of the report file currently being updated, used in the status and log messages of
	// updateReport.
	String filename;
	private boolean isCancelled = false;
    private boolean gotError = false;
    private IDataInterchange toChart;
	
	/**
	 * Constructs the dialog.
	 */

	public ReportWizard (ReportMain reportMain, String title)
	{
		// Only sets the owner and title: no window listener, no content panel and no data are set
		// up here.
		super (reportMain, title, true);
		reportmain = reportMain;
	}

	public ReportWizard (ReportMain reportMain)
	{
		// Uses the preset connection and parameters of the main window. Because newReport is false
		// and no manager is given, the dialog ends up showing WizardStep1.
		this(reportMain, reportMain.getPresetDBInfo(), reportMain.getPresetQueryInParamSet(), false, false);
	}
	
	/**
	 * Constructs the dialog.
	 */

	public ReportWizard (ReportMain root_frame, 
	        DBInfoBasic defaultDBInfo, 
	        QueryInParamSet defaultQueryInParamSet, 
	        boolean newReport,
	        boolean exit_on_cancel)
	{
		this(root_frame, defaultDBInfo, defaultQueryInParamSet, null, newReport, exit_on_cancel, true);
	}
	
	/**
	 * Constructs the dialog.
	 */

	public ReportWizard (ReportMain root_frame, 
                         DBInfoBasic defaultDBInfo, 
                         String defaultClassFileName, 
                         QueryInParamSet defaultQueryInParamSet, 
                         boolean newReport,
                         boolean exit_on_cancel, 
                         boolean fromDesigner)
	{
		this(root_frame, root_frame, defaultDBInfo, defaultClassFileName, 
		        defaultQueryInParamSet, null, newReport, exit_on_cancel, fromDesigner, 
		        LanguageEncoder.getText("Report Wizard"), null);
	}
    	
    /**
     * Constructs the dialog.
     */

    public ReportWizard (ReportMain root_frame, 
                         DBInfoBasic defaultDBInfo, 
                         QueryInParamSet defaultQueryInParamSet, 
                         Manager preSetManager,
                         boolean newReport,
                         boolean exit_on_cancel, 
                         boolean fromDesigner)
    {
        this(root_frame, root_frame, defaultDBInfo, defaultQueryInParamSet, 
                preSetManager, newReport, exit_on_cancel, fromDesigner, 
                LanguageEncoder.getText("Report Wizard"), null);
    }
    
    /**
     * Constructs the dialog.
     */

    public ReportWizard (Frame parent, 
                         ReportMain root_frame, 
                         DBInfoBasic defaultDBInfo, 
                         QueryInParamSet defaultQueryInParamSet, 
                         Manager preSetManager,
                         boolean newReport,
                         boolean exit_on_cancel, 
                         boolean fromDesigner,
                         String title,
                         IDataInterchange toChart)
    {
        this(parent, root_frame, defaultDBInfo, (String)null, defaultQueryInParamSet, 
                preSetManager, newReport, exit_on_cancel, fromDesigner, title, toChart);
    }
          
	/**
	 * Constructs the dialog.
	 */

	public ReportWizard (Frame parent, 
                         ReportMain root_frame, 
                         DBInfoBasic defaultDBInfo, 
                         String defaultClassFileName, 
                         QueryInParamSet defaultQueryInParamSet,
                         Manager preSetManager,
                         boolean newReport, 
                         boolean exit_on_cancel,
                         boolean fromDesigner,
                         String title,
                         IDataInterchange toChart)
	{
		// The constructor overloads all end here. The dialog is modal and parented to the given
		// frame, while reportmain may be a different object.
		super (parent, title, true);
		reportmain = root_frame;
		this.toChart = toChart;
		this.exitOnCancel = exit_on_cancel;
		this.fromDesigner = fromDesigner;
        this.toChart = toChart;
        
		// When a chart target is supplied, the main window gets a reference to this wizard.
		if (toChart != null) {
		    reportmain.wizard = this;
		}
		
		setBackground (Color.lightGray);
		// Closing the window goes through cancel(), so sub-report cleanup and exit-on-cancel also
		// happen when the window is closed by the frame button.
		addWindowListener (new WindowAdapter()
		{
			@Override
			public void windowClosing (WindowEvent evt)
			{
				cancel();
			}
		}
		);

		// A preset connection is queried right away through getData, which may prompt for
		// parameters, limited to the display-row count. A failure only logs, leaving colData null,
		// and sourceData is set to 1 either way.
		if (defaultDBInfo != null)
		{
			dbInfo = defaultDBInfo;
			try
			{
				colData = getData(defaultQueryInParamSet, reportmain.getDisplayRow());
			}
			catch (Exception ex) {
            	LOGGER.log(Level.WARNING, "Cannot get data", ex);
			}
			sourceData = 1;
		}
		else if (defaultClassFileName != null)
		{
			// Parameterized class files use the caller's parameter set if one is given, else the
			// class's own set, and the class info becomes dbInfo. Other class files are read with
			// source kind 6.
			sourceFile = defaultClassFileName;
			try
			{ 
			    if (ClassFileUtil.isParameterized(sourceFile))
				{
					if (ClassFileUtil.isParameterized(sourceFile))
					{
						QueryClassFileInfo classInfo = new QueryClassFileInfo(sourceFile);
						QueryInParamSet paramSet = null;
						if (defaultQueryInParamSet != null) {
							paramSet = defaultQueryInParamSet;
						}
						else {
							paramSet = classInfo.getInSet();
						}
						colData = new DataFileInput().readProcessedData(sourceFile, false, null, null, null, 
						    0, -1, paramSet);
						dbInfo = classInfo;
					}
				}
				else {
					colData = new DataFileInput().readProcessedData(sourceFile, false, null, null, null, 
					    0, -1, null, 6);
				}
			}
			catch (Exception ex) {
            	LOGGER.log(Level.WARNING, "Cannot use class file as data source", ex);
			}
			sourceData = 6;
		}

		// The first matching case decides. A new report with a preset source goes straight to
		// format selection. A new report without one opens the Manager. A preset manager runs
		// next() at once, reading its current selection. Any other case shows WizardStep1.
		if (newReport && (defaultDBInfo != null || defaultClassFileName != null))
		{
			newreportType();
		}
		else if (newReport)
		{
			newReport(false,true, null);
		}
		else if (preSetManager != null) {
	        manager = preSetManager;
            next(false, false, null, null);
		}
		else {
		    step1 = new WizardStep1(this, defaultDBInfo);
            JPanel contentPane = (JPanel)getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.setBackground(Color.lightGray);
            contentPane.add("Center", step1);
			pack();
			setPos(false);
		}		
	}

	// Redo-data-mapping entry point: it copies every source and layout setting from the open
	// report, so the rebuilt report keeps the same source, then shows the column mapping panel
	// directly.
	public ReportWizard (ReportMain root_frame, boolean _isRedoDataMappingOp)
	{
		super (root_frame, LanguageEncoder.getText("Report Wizard"), true);
		modified = false;
		reportmain = root_frame;
		setBackground (Color.lightGray);
		report = reportmain.report;
		isRedoDataMappingOp = _isRedoDataMappingOp;

			colData = report.colData;
			registryID = report.registryID;
			dataSourceID = report.dataSourceID;
			dataSourceLoc = report.dataSourceLoc;
			subReports = report.subReports;
			isTransposed = report.isTransposed;
        keepDataSourceOrder = report.isKeepDataSourceOrder();
			transposeCol = report.transposeCol;
	
		addWindowListener (new WindowAdapter()
		{
			@Override
			public void windowClosing (WindowEvent evt)
			{
				cancel();
			}
		}
		);

        //remove virtual columns that are formula
        Vector<ColInfo> temp = new Vector<ColInfo>();
        // For example, five columns of which two have formulas give a three-element colInfo in the
        // original order. Formula columns are added back in createReport only when applyFormula is
        // set.
        for (int i = 0; i < Array.getLength(report.colInfo); i ++) {
            if (report.colInfo[i].getFormula() == null) {
                temp.addElement(report.colInfo[i]);
            }
        }
        colInfo = new ColInfo[temp.size()];
        for (int j = 0; j < temp.size(); j ++) {
            colInfo[j] = temp.elementAt(j);
        }

		// Assumes that sourceType, doTranspose and transposeColList have the same length as
		// sourceList.
		if (report.sourceList != null)
		{
			for (int i = 0; i < Array.getLength(report.sourceList); i ++)
			{
				sourceInfo.addElement(Array.get(report.sourceList, i));
				sourceType.addElement(report.sourceType[i]);
				doTranspose.addElement(report.doTranspose[i]);
				transposeColList.addElement(Array.get(report.transposeColList,i));
			}
		}
			dbInfo =report.dbInfo;
		sourceFile = report.sourceFile;
        xmlFileQueryInfo = report.getXMLFileQueryInfo();
		jndiName = report.jndiName;
		homeName = report.homeName;
		remoteName = report.remoteName;
		selectedMethodName = report.selectedMethodName;
		selectedMethodParamVal = report.selectedMethodParamVal;
		environment = report.environment;
		soapInfo = report.soapInfo;
		sfQueryInfo = report.sfQueryInfo;
		excelInfo = report.excelInfo;
		sourceData = report.sourceData;
		reportType = report.reportType;
		sideBySide = report.isSideBySideLayout();
		reOrderColumns = report.isReOrderColumns();
		showRowAggregationGrandTotal = report.isShowRowAggregationGrandTotal();
        crossTabFreeForm = report.crossTabFreeForm;
		showRowAggregationSubtotal = report.isShowRowAggregationSubtotal();
        rowAggregationSubtotalOnLeft = report.isRowAggregationSubtotalOnLeft();
        rowAggregationGrandTotalOnLeft = report.isRowAggregationGrandTotalOnLeft();
        showColumnAggregation = report.isShowColumnAggregation();
		// The report stores header placement, while the wizard keeps the opposite flag, "in
		// footer".
		columnAggregationInFooter = !report.isColumnAggregationInHeader();
		alignCrossTabColBkValHori = report.isAlignCrossTabColBkValHori();
		dbSourceType = report.getDBSourceType();
		dbFileBytes = report.getQueryFileBytes();

			ColInfoMappingPanel col = new ColInfoMappingPanel(this, _isRedoDataMappingOp);
			JPanel contentPane = (JPanel)getContentPane();
			contentPane.setLayout(new BorderLayout());
			contentPane.setBackground(Color.lightGray);
			contentPane.add("Center", col);
	
		pack();
		validate();
		// Passing true lets setPos widen the dialog for the mapping panel according to the report
		// type.
		setPos(true);
	}

	void setModified()
	{
		this.modified = true;
	}

	boolean isModified()
	{
		return this.modified;
	}

	public boolean isReport() {
	    return true;
	}
	
	public void setIsReport(boolean b) {
	}
	
	public boolean isDataRegistryManager() {
	    return false;
	}
	
	public void init() {
		setPos(false);
	}

	void setPos()
	{
		setPos(false);
	}
	
	// Sizes and centres the dialog from its preferred size. For example, on a 1920x1080 screen
	// with a preferred 700x500 mapping panel and reportType 2, the width becomes 700*15/8 = 1312
	// (under 1920, so kept), the height stays 500 (under 864), and the dialog lands at (304, 290).
	// Without mapping, the width is capped at two thirds of the screen; in every case the height
	// is capped at four fifths.
	private void setPos(boolean colInfoMapping)
	{
		Dimension screensize = getToolkit().getScreenSize();
		Dimension dim = getPreferredSize();
		if (colInfoMapping) {
            if (reportType == 2) {
                dim = new Dimension((int)(dim.getWidth() * 15.0 / 8), (int)dim.getHeight());
            }
            else if (reportType == 1) {
                dim = new Dimension((int)(dim.getWidth() * 11.0 / 8), (int)dim.getHeight());
            }
            if (dim.getWidth() > screensize.getWidth()) {
                dim = new Dimension((int)(screensize.getWidth() * 9.0 / 10), (int)dim.getHeight());
            }
		}
		else if (dim.getWidth() > screensize.getWidth() * 2.0 / 3) {
			dim = new Dimension((int)(screensize.getWidth() * 2.0 / 3), (int)dim.getHeight());				
		}
        if (dim.getHeight() > screensize.getHeight() * 4.0 / 5) {
            dim = new Dimension((int)dim.getWidth(), (int)(screensize.getHeight() * 4.0 / 5));               
        }

		int x = (screensize.width - dim.width) / 2;
		int y = (screensize.height - dim.height) / 2;

		this.setBounds (x, y, dim.width, dim.height);
		// setBounds already applied the size; the extra setSize call is skipped on Mac unless
		// IOUtil.isJava14() is true.
		if (!IOUtil.isMac() || IOUtil.isJava14())
		    this.setSize (dim);
	}

	// Hides and disposes this dialog first, then picks one of three routes: inserting a sub-report
	// from a file, the plain open-file command, or linking an existing report file as a drill-down
	// child of the current report.
	void openReport()
	{
		setVisible (false);
		dispose();
		if ( isSubReportOp )
			openFileForSubReport();
		else if (!isDrillDownOp)
		{
			reportmain.openFile();
		}
		else
		{
        		// Declared outside the try so the finally block can release the lock. It stays
        		// empty when the user cancels the file dialog.
        		String file = "";
			Cursor currentCursor = getCursor();
			try
			{
				String drillDownDirectory = reportmain.getBrowseDirectories().getReportTemplatesDirectory();
				OpenFileDialog openDialog = new OpenFileDialog (reportmain, LanguageEncoder.getText("Open File..."), "", new String[] {"RPT", "XML", "PAK"}, drillDownDirectory);
				openDialog.setVisible (true);
				if (openDialog.getSelectedFile() != null) // user pressed open
				{
					file = openDialog.getSelectedFile();
					// Stops a sub-report from linking back to its own main report as a drill-down
					// target.
					if ( reportmain.isSubReport() && file.equals(reportmain.getRPTFileName()) ) {
						new JMessageDialog ( reportmain, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("You cannot insert the main report as a drilldown to the sub report!") );
						return;
					}
					reportmain.getBrowseDirectories().setReportDrillDownDirectory(openDialog.getCurrentDirectory());

					// Only the data header is loaded, which is enough to check the template's data
					// source before any mapping starts.
					LoadReport lr = new LoadReport(true);
					lr.loadDataHeaderOnly( file );
					dbInfo = lr.getDBInfo();
                    // Cross-tab drill-downs need more than one parameter. For example, a
                    // QueryFileInfo with one parameter fails here but passes the plain check
                    // below. Class-file sources (type 6) pass both checks whatever their parameter
                    // count.
                    if (crossTabDrillDown) {
                        int paramCt = 0;
                        if ( dbInfo != null && dbInfo instanceof QueryFileInfo )
                            paramCt = ((QueryFileInfo)dbInfo).getInSet().getParameter().length;
                        if ( lr.getSourceDataType() != 7
                                && dbInfo != null && dbInfo instanceof QueryXMLFileInfo )
                            paramCt = ((QueryXMLFileInfo)dbInfo).getInSet().getParameter().length;
        
					    if (!( 
					        ( dbInfo != null && dbInfo instanceof QueryFileInfo && paramCt > 1) || 
					        lr.getSourceDataType() == 6 ||
			                ( lr.getSourceDataType() == 7 && dbInfo != null && dbInfo instanceof QueryXMLFileInfo && paramCt > 1)
					    )) {
					        throw new Exception(LanguageEncoder.getText("Report template must use a parameterized query with at least 2 parameters."));
					    }
                    }
                    else {
                        if (!( 
                            ( dbInfo != null && dbInfo instanceof QueryFileInfo ) || 
                            lr.getSourceDataType() == 6 ||
                            ( lr.getSourceDataType() == 7 && dbInfo != null && dbInfo instanceof QueryXMLFileInfo )
                        )) {
                            throw new Exception(LanguageEncoder.getText("Report template must use a parameterized query."));
                        }
                    }                        

					/* mapping drill down dialog */
					DrillDownColumnMapDialog dDialog = new DrillDownColumnMapDialog(this, reportmain.report, ((QueryFileInfo)dbInfo).getInSet(), crossTabDrillDown);
					dDialog.setVisible(true);
					// Closing the mapping dialog without changes throws "CANCELED", which the
					// catch below logs quietly without an error box.
					if(!dDialog.isModified()) {
						throw new Exception("CANCELED");
					}

					/* create a new drill down node */
					DrillDownNode parentNode = reportmain.report.currentNode;
					boolean failed = true;
					String reportName = "";
					String text = LanguageEncoder.getText("Drill-Down Report Name:");
					// Loops until it gets a usable name. Cancel (null) aborts through "CANCELED",
					// a blank entry asks again, and a name equal to an existing child's user
					// object changes the prompt and asks again. Setting i to the child count ends
					// the scan early.
					while (failed) {
						reportName = JOptionPane.showInputDialog (this, LanguageEncoder.getText("Please enter drill-down report name:"), text, JOptionPane.PLAIN_MESSAGE);
						if (reportName == null || reportName.trim().equals("")) {
							if (reportName == null) {
								throw new Exception ("CANCELED");
							}
						} else {
							reportName = reportName.trim();
							boolean ok = true;
							for (int i = 0; i < parentNode.getChildCount(); i ++) {
								if (parentNode.getChildAt(i).getUserObject().equals(reportName)) {
									text = "'" + reportName + LanguageEncoder.getText("' already exists. Please enter another name:");
									ok = false;
									i = parentNode.getChildCount();
								}
							}
							if (ok) failed = false;
						}
					}
					/* set up the default values */
					drillDownMapping = dDialog.getColInfoIndices();
					QueryInParam paramArray[] = new QueryInParam[drillDownMapping.length];
					
					// Looks up a value for each mapped parameter. Tree tables are descended
					// through their first sub-table to reach a table that has columns.
					for (int i = 0; i < drillDownMapping.length; i ++)
						{
				                	Object value = null;
						try{
				                	ReportTable table = reportmain.report.getReportTables().elementAt(0);
				                	while (table instanceof ReportTreeTable)
				                		table= ((ReportTreeTable) table).getSubTable(0);
				                	
				                	//set link to columns
				                	if ( (drillDownMapping[i] >=0) && (drillDownMapping[i] < 1000) ) //existing columns
									{
					                	// For cross-tab column-break columns, the header text is
					                	// used as the value; otherwise the value is the first data
					                	// row of the column.
					                	if (crossTabDrillDown) {
					                	    if (reportmain.report.colInfo[drillDownMapping[i]].isColumnBreak()) {
					                	        value = table.getColumn(drillDownMapping[i]).getText();
					                	    }
					                	    else {
					                	        value = table.getColumn(drillDownMapping[i]).getData(0);
					                	    }                			            
					                	}
					                	else {
					                		value = table.getColumn(drillDownMapping[i]).getData(0);
					                	}
					                	
					                	
					                	//linking columns
					                	if (crossTabDrillDown) {
					                	    ReportTable tbl = reportmain.report.getReportTables().elementAt(0);                                	    
				                	        // A break column may appear as several table columns,
				                	        // so every column whose colInfo index equals the
				                	        // mapping gets the drill-down name. Other columns are
				                	        // found through the colInfo mapping.
				                	        if (reportmain.report.colInfo[drillDownMapping[i]].isColumnBreak()) {
				                	            for (int j=0; j<tbl.getColumnCount(); j++)  {
				                	                if (reportmain.report.getColInfoIndex(tbl.getColumn(j)) == drillDownMapping[i])  {
				                	                    reportmain.report.colInfo[drillDownMapping[i]].setDrillDownName(reportName);
				                	                    tbl.getColumn(j).setDrillDownName(reportName);
				                	                }
				                	            }
				                	        }
				                	        else {
				                	            tbl.getColumn(reportmain.report.colInfo[drillDownMapping[i]].getMapping()).setDrillDownName(reportName);
				                	        }
					                	}
					                	else {
				                			reportmain.report.getReportTables().elementAt(0).getColumn(drillDownMapping[i]).setDrillDownName(reportName);
					                	}
									}
				                	else if ( (drillDownMapping[i] >=1000) && (drillDownMapping[i] < 2000) ) //parameters
				                		value = reportmain.report.getQueryParameters().elementAt(drillDownMapping[i]-1000).getValue();
				                	else if ( drillDownMapping[i] >=2000 ) //formula parameters
				                		value = reportmain.report.getFormulaParameters().elementAt(drillDownMapping[i]-2000).getValue();
				                	else
				                		value = ((QueryFileInfo)dbInfo).getInSet().getParameter()[i].getDefaultValue((QueryFileInfo)dbInfo);
		
				        			reportmain.setModified();
				                } catch (ArrayIndexOutOfBoundsException arrayEx) {
				                	LOGGER.log(Level.FINEST, "Column is empty", arrayEx);
				                }
				                QueryInParam currParam = (((QueryFileInfo)dbInfo).getInSet().getParameter())[i];

					// the parameter's default value is used as the value
					Object defaultValue = currParam.getDefaultValue((QueryFileInfo)dbInfo);
					if (defaultValue != null) {
					    value = defaultValue;
					}
					else {
					    value = null;
					}		        			
				        // Multi-value parameters get a one-element list so that they carry a value
				        // in the same form as a normal selection.
				        if( currParam instanceof QueryMultiValueInParam ){
				        	Vector<Object> vs = new Vector<Object>();
				        	vs.addElement( value );
				        	paramArray[i] = new QueryMultiValueInParam( currParam.getParamIndexMap(), currParam.getParamName(), currParam.getPromptName(), currParam.isMapToColumn(), currParam.getTableName(), currParam.getColumnName(), currParam.getSqlType(), defaultValue, value, vs );
				        }else{
				        	paramArray[i] = new QueryInParam (currParam.getParamIndexMap(), currParam.getParamName(), currParam.getPromptName(), currParam.isMapToColumn(), currParam.getTableName(), currParam.getColumnName(), currParam.getSqlType(), defaultValue, value);
				        }
					}
					QueryInParamSet paramSet = new QueryInParamSet(paramArray);
					Vector<QueryInParamSet> params = new Vector<QueryInParamSet>();
					params.add(paramSet);

					// Loads the chosen template with the parameter set built above, sharing the
					// main window's sub-file table and domain path.
					LoadReport loadReport = new LoadReport(true);
					loadReport.setSubFilesTable(reportmain.report.getSubFilesTable());
					loadReport.setBackupDataUsed(true);
					loadReport.setRelativeDomainPath(reportmain.relativeDomainPath);
					Report report = loadReport.loadReportFromFile(file, params);

					report.resetSourceData();
					String oldFile = reportmain.getTitle();

					JTree drillDownTree = reportmain.getDrillDownTree();
					// The new child node remembers the template file, the column mapping and the
					// cross-tab flag, which later navigation uses to pass values down.
					DrillDownNode newNode = parentNode.createNewChild(reportName, reportmain.getSubFilesTable());
					if (file != null)
						newNode.setFileName(file);
					newNode.setColumnMapping(drillDownMapping);
					newNode.setCrossTabDrillDown(crossTabDrillDown);
					DrillDownNode destDDNode = loadReport.getDrillDownNode();
					// Copies the template's own drill-down descendants below the new node so its
					// existing chain stays reachable.
					includeDestDrillDownTree( destDDNode, newNode );

					// The parent is saved and closed before the template is loaded into the
					// designer, so its new child node is written out first.
					reportmain.setModified();
					reportmain.save();
					reportmain.close();

					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					reportmain.setReport(report);
					reportmain.report.currentNode = newNode;
					if ( !reportmain.report.isRootReport() ) 
						reportmain.report.rootNode = newNode.getRoot();
					newNode.setSelected(true);
					if (oldFile != null)
						reportmain.setFileName(oldFile);
					reportmain.setDrillDownTree(drillDownTree);
					if ( loadReport.getSubReports() != null )
						reportmain.setSubReports(loadReport.getSubReports());
					else
						reportmain.setSubReports(new Vector<SubReportObject>());
					reportmain.menuBar.setMenuForDrillDown();
					reportmain.designPanel.designToolBar.setToolbarForDrillDown();

					reportmain.setModified();
					reportmain.save();
					reportmain.close();

					newNode.setSelected( false ); 

					// reload the root report
					LoadReport rootLoadReport = new LoadReport(true);
		            rootLoadReport.setSubFilesTable(reportmain.getSubFilesTable());
		            rootLoadReport.setRelativeDomainPath(reportmain.relativeDomainPath);
					Report rootReport = rootLoadReport.loadReportFromFile( oldFile );
					reportmain.setReport(rootReport);
					reportmain.report.currentNode = rootLoadReport.getDrillDownNode();
					reportmain.report.rootNode = rootLoadReport.getDrillDownNode().getRoot();
					reportmain.setDrillDownTree(new JTree(rootLoadReport.getDrillDownNode()));
					reportmain.report.rootNode.setSelected( true );
					if ( rootReport.subReports != null )
					    reportmain.setSubReports(rootReport.subReports);
					else {
					    if ( !reportmain.isSubReport() )
					        reportmain.setSubReports(new Vector<SubReportObject>());
					}

					SaveDialog saveAsDialog = new SaveDialog(reportmain);
					saveAsDialog.setSaveAllData (false);
					saveAsDialog.setHTML (false);
					saveAsDialog.setXML (false);
					saveAsDialog.setPAK( reportmain.isReportOpenedInPakFormat() );
					saveAsDialog.setSwing (false);
					saveAsDialog.setPageViewer (false);
			                // For example, "sales.rpt" becomes "sales"; names without one of the
			                // three extensions are passed unchanged.
			                String rootFileNameNoExt = oldFile;
			                if ( oldFile != null &&
							( oldFile.toUpperCase().endsWith(".RPT") ||
							  oldFile.toUpperCase().endsWith(".XML") ||
							  oldFile.toUpperCase().endsWith(".PAK") ) ) {
			                    rootFileNameNoExt = oldFile.substring(0, oldFile.length()-4);
			                }
					reportmain.setFileName(oldFile);
					reportmain.saveAs(rootFileNameNoExt, saveAsDialog, true);
					// Finds the new node by name in the reloaded tree, then prefers a direct child
					// of the current node with that name, which is the node handed to the
					// navigation frame for editing.
					DrillDownNode ddnode = findDrillDownNode(reportmain.report, newNode, true);

					// prefer a direct child of the current node with the same name
					for( int i=0 ; i < reportmain.report.currentNode.getChildCount(); i++ ) {						
						DrillDownNode cn = reportmain.report.currentNode.getChildAt( i );
						if( cn.getName().equals( newNode.getName() ) ) {
							ddnode = cn;
						}
					}
					if (reportmain.drillDownNavigationFrame != null)
						reportmain.drillDownNavigationFrame.doEdit(ddnode);
					setVisible(false);
					dispose();
				} // user pressed open
			} catch (Exception e) {
				setCursor(currentCursor);
				if (!"CANCELED".equals(e.getMessage())) {
	            	LOGGER.log(Level.WARNING, "Cannot open report", e);
					new JMessageDialog ( this, LanguageEncoder.getText("Error"), e.toString() );					
				}
				else {
		            LOGGER.log(Level.FINEST, "Open report: canceled", e);
				}
			} finally {
				// Runs on success, error and cancel, so the lock taken on the chosen file is
				// released in every case, including when the name is still empty.
				try {
	        		IOUtil.releaseFileLock(file);
	        	} 
	        	catch (Exception exc) {
		            LOGGER.log(Level.FINEST, "Failed to release file lock", exc);
	        	}
			}
		} //drill down
	}

	// Depth-first search by node name. Below the first level, when a node's subtree has no match,
	// the node's own report file is loaded and its sub-reports are searched too. The first match
	// wins and load failures are only logged.
	private DrillDownNode findDrillDownNode(DrillDownNode node, DrillDownNode target, boolean firstLevel) {
		if ( node == null )
			return null;
		if ( node.getName().equals( target.getName() ) )
			return (node);
		for ( int i=0; i < node.getChildCount(); i++ ) {
			DrillDownNode n = findDrillDownNode( node.getChildAt(i), target, false );
			if ( n != null ) return n;
		}
		if ( !firstLevel ) {
			try {
			
                LoadReport lr = new LoadReport(true);
                lr.setSubFilesTable(reportmain.getSubFilesTable());
                lr.setBackupDataUsed(true);
                lr.setRelativeDomainPath(reportmain.relativeDomainPath);
				Report report = lr.loadReportFromFile( node.getFileName() );
				DrillDownNode n = findDrillDownNode(report, target, false);
				if ( n == null ) return null;
				return n;
				
			} catch (Exception e) {
            	LOGGER.log(Level.WARNING, "Failed to load drill-down report", e);
			}		
		}
		return null;
	}
	
	// Checks the report's current node, then its tree (first level only), then each sub-report's
	// tree. Visiting a sub-report also sets the designer's drill-down tree to that sub-report's
	// tree.
	private DrillDownNode findDrillDownNode(Report report, DrillDownNode target, boolean firstLevel) {
		if ( report == null )
			return null;
		
		if ( report.currentNode.getName().equals( target.getName() ) ) { return report.currentNode; }		
		if ( firstLevel ) {
			DrillDownNode n = findDrillDownNode(report.currentNode, target, true);
			if ( n != null ) return n;			
		}
		
		Report[] sros = report.getSubReportArray(true);
		for ( int i=0; sros != null && i< sros.length; i++ ) {
			Report subreport = sros[i]; 
			reportmain.setDrillDownTree(new JTree(subreport.currentNode));
			DrillDownNode n = findDrillDownNode( subreport.currentNode, target, true );
			if ( n != null ) return n;
		}
			
		return null;
	}
				
	// Recursively copies the drill-down descendants of a loaded template under newNode. Each child
	// report is loaded, re-rooted, saved under the new child's file name, and then has its own
	// children copied. A failing child is logged and skipped.
	private void includeDestDrillDownTree( DrillDownNode destDDNode, DrillDownNode newNode ) throws Exception {
        if ( destDDNode == null ) return; //no child

        for ( int i=0; i < destDDNode.getChildCount(); i++ ) {
            try {
                DrillDownNode cn = destDDNode.getChildAt(i); //original drill down node
                LoadReport ldestChild = new LoadReport(true);
            	ldestChild.setSubFilesTable(reportmain.getSubFilesTable());
				ldestChild.setBackupDataUsed(true);
                ldestChild.setRelativeDomainPath(reportmain.relativeDomainPath);
                Report destChild = ldestChild.loadReportFromFile( cn.getFileName() );
                destChild.resetSourceData();       
				DrillDownNode newCn = newNode.createNewChild( cn.getName(), destChild.getSubFilesTable() );
				newCn.setColumnMapping( cn.getColumnMapping() ); //keep old columnMapping also!
				newCn.setCrossTabDrillDown( cn.isCrossTabDrillDown() ); //keep old drilldown flag!
				destChild.rootNode = newNode.getRoot();
                SaveReport sr = new SaveReport (destChild);
                sr.setSubFilesTable(reportmain.getSubFilesTable());
                sr.setSubReports( ldestChild.getSubReports() );
                sr.saveToFile(newCn.getFileName());
                
                includeDestDrillDownTree( cn, newCn );
            } catch (Exception ex) {
            	LOGGER.log(Level.FINEST, "Failed to include destination drill-down tree", ex);
            }
        } //for
	}

	// The report is marked modified only when the main window has a bean.
	void doneloading(Report report, String file){
		reportmain.setReport(report);
		if( reportmain.hasBean() )
			reportmain.setModified();
		reportmain.setFileName(file);
		reportmain.do_enable();
		reportmain.toFront();
		setVisible(false);
	}
	
	public void newReport(){
        // Returns to the panel the Manager was opened from, falling back to step1.
        newReport(true, true, managerPreviousPanel != null ? managerPreviousPanel : step1);
    }

    // Opens the data source Manager for normal work, or whenever no provider is set. Drill-down
    // and sub-report operations with a DB provider instead run the provider in a thread while the
    // wizard is hidden.
    public void newReport(boolean showStartupBackButton, boolean showBackButton, JPanel prevPanel) {
		if ( (!isSubReportOp && !isDrillDownOp) || dbProvider==null )
		{
			if (manager == null)
			{
				// When data registries may be changed but none is preset, the wizard stops with an
				// error and no Manager is built. An existing manager is reused and only has its
				// settings refreshed.
				if (reportmain.isChangeDataRegistryEnabled()) {
				    if (getPresetDataRegistry() == null) {
				        String errorMsg = LanguageEncoder.getText("There are no available data registries.") + " " +
				            LanguageEncoder.getText("Please create a new registry, or modify user privileges");
    		            new JMessageDialog(this, LanguageEncoder.getText("Error"), errorMsg);
				        return;				        
				    }
				    else {
        				boolean showChangeButton = true;
        				manager = new Manager(this, (IDataInterchange)this,
                        showChangeButton,
        				reportmain.getChangeDataRegObj(),
        				reportmain.canModify());
				    }
				}
				else {
    				manager = new Manager (this, (IDataInterchange)this,
                        showBackButton, false, showStartupBackButton, null);
				}
			}
			manager.setCanModify(reportmain.canModify());
			manager.setDefaultParamNames (reportmain.getDefaultParamNames());
			manager.setDataSourceManagerListeners (reportmain.getDataSourceManagerListeners());
			manager.setDefaultValueRequiredForParameters(reportmain.isDefaultValueRequiredForParameters());
			managerPreviousPanel = prevPanel;
			// A false result from initialize disposes the manager and returns focus to the main
			// window.
			if (manager.initialize(getPresetDataRegistry(), fromDesigner(), getDataRegistryHiddenNodes()))
			{
				setVisible(false);
		    	manager.setVisible(true);
			}
			else
			{
				manager.setVisible(false);
				manager.dispose();
				reportmain.toFront();
			}
		}
		else
		{
			// The event code is 1 for a sub-report operation and 0 for a drill-down.
			int op=0;
			if ( isSubReportOp )
				op = 1;
			ReportEvent event = new ReportEvent(op);
			setVisible(false);
			ProviderRunnerThread runner = new ProviderRunnerThread(dbProvider, event, this);
			runner.start();
		}
	}
	
	public void setPresetDataRegistry(String data) {
	    reportmain.setPresetDataRegistry(data);
	}
	
	public String getPresetDataRegistry() {
	    return reportmain.getPresetDataRegistry();
	}

    public BrowseDirectories getBrowseDirectories() {
	    return reportmain.getBrowseDirectories();
	}

    public void setDataRegistryHiddenNodes (Vector<String> vec) {
    	reportmain.setDataRegistryHiddenNodes(vec);
    }

    public Vector<String> getDataRegistryHiddenNodes () {
    	return reportmain.getDataRegistryHiddenNodes();
    }

    // Takes the provider's connection, fetches data through getData and moves on to format
    // selection. A missing connection, null data (cancelled prompt or error) or an exception each
    // end in cancel().
    public void providerHook(ReportEvent event){
    	if ( event != null && event.getDBInfo() != null ) {
			dbInfo = event.getDBInfo();
		    try {
				colData = getData(event.getInSet(), reportmain.getDisplayRow());
				if ( colData == null ) {
					cancel();
					return;
				}
		    }
 		    catch (Exception ex) {
 		    	LOGGER.log(Level.WARNING, "Failed to get data", ex);
		    	cancel();
		    	return;
		    }
		    sourceData = 1;

			JPanel contentPane = (JPanel)getContentPane();
			if (step1 != null)
				contentPane.remove(step1);
			newreportType();

			pack();
			setPos(false);
			setVisible(true);
    	}
    	else {
    		cancel();
    	}
    }
    
	@Override
    public void toFront() {	    
        // Brings this dialog forward only if it is visible, and always brings a visible manager
        // forward too.
        if (isVisible())
            super.toFront();
		if (manager != null && manager.isVisible())
			manager.toFront();
	}

	void getMultiSource(JPanel prevPanel)
	{
		if (stepMulti == null)
		{
			stepMulti = new WizardStepMultiData(this);
		}
		swapPanel(prevPanel, stepMulti);
	}

	void displayResult (JPanel removedPanel)
	{
        // The back button on the result step is shown only when the main window has no preset
        // manager.
        displayResult(removedPanel, reportmain.getPresetManager() == null, toChart);
    }
    
    private void displayResult (JPanel removedPanel, boolean showBack, IDataInterchange toChart)
    {
        // A fresh result panel is built on every call. If the removed panel was itself a result
        // step, it is chained as the previous panel for back navigation.
        step41 = new WizardStep41(this, showBack, toChart, reportmain.isInReadOnlyFolder());
        if (removedPanel instanceof WizardStep41)
        {
            step41.previousPanel = (WizardStep41) removedPanel;
        }
        JPanel contentPane = (JPanel) getContentPane();
        if (step1 != null)
        {
            contentPane.remove(step1);
        }
        // When the query-result step is skipped, doOK runs at once and the panel is never shown.
        if (reportmain.isSkipQueryResultStep()) {
            step41.doOK(removedPanel);
        }
        else {
            swapPanel(removedPanel, step41);
        }
    }

    void displayMergeResult(JPanel removedPanel) 
	{
		stepMerge41 = new WizardStep41(this);
        if (reportmain.isSkipQueryResultStep()) {
            stepMerge41.doOK(removedPanel);
        }
        else {
            swapPanel(removedPanel, stepMerge41);
        }
	}

	// Used when the content pane has no wizard panel to swap out, as in the constructor and
	// providerHook.
	private void newreportType()
	{
		JPanel newPanel = newSelectReport(null);
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.add("Center", newPanel);
		pack();
		validate();
		setPos(false);
	}

	void newreportType (JPanel prevPanel)
	{
		swapPanel (prevPanel, newSelectReport(prevPanel));
	}

	// The format panel is built once. Later calls return the same instance, so the prevPanel they
	// pass is ignored.
	private JPanel newSelectReport(JPanel prevPanel)
	{
		if (selectFormat == null)
		{
			selectFormat = new SelectReportFormat(this, prevPanel);
		}		
		return selectFormat;
	}

	// Goes back from the wizard to the Manager: hides the wizard, refreshes the data source
	// location and shows the manager again, reopening a data view query when the stored bytes have
	// the two-part form.
	void getStep3 (JPanel removedPanel)
	{
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.remove(removedPanel);
		setVisible(false);
		manager.managerPane.updateDataSource(dataSourceLoc, false);
        manager.setVisible(true);
        manager.toFront();
        if (dbSourceType == Manager.DATAVIEW &&
                dbFileBytes != null && dbFileBytes.length == 2) {
            manager.openDataViewQuery();
        }
	}

    
	void getStep3 (JPanel removedPanel, JPanel addedPanel)
	{
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.remove(removedPanel);
		setVisible(false);
		if (addedPanel != null) {
			contentPane.add("Center", addedPanel);
		}
		pack();
		validate();
        setPos(false);
		manager.managerPane.updateDataSource(dataSourceLoc, false);
		manager.setVisible(true);
	}

	void doMultiDataBack (JPanel oldPanel, JPanel newPanel)
	{
        // With the result step skipped, going back leads to the Manager instead of the previous
        // panel.
        if (reportmain.isSkipQueryResultStep()) {
            getStep3 (oldPanel);
        }
        else {
            swapPanel (oldPanel, newPanel);
        }
    }

	void doReportTypeBack (JPanel oldPanel, JPanel newPanel)
	{	    
        if (reportmain.isSkipQueryResultStep()) {
            getStep3 (oldPanel);
        }
        else {
    		swapPanel(oldPanel, newPanel);
        }		
	}

	// Removes oldPanel if given, adds newPanel, then repacks and re-centres. The mapping panel
	// gets the wider sizing, and the dialog is made visible.
	void swapPanel (JPanel oldPanel, JPanel newPanel)
	{
		JPanel contentPane = (JPanel)getContentPane();
		if (oldPanel != null) {
		    contentPane.remove(oldPanel);
		}
		
		if (oldPanel == managerPreviousPanel) {
		    managerPreviousPanel = null;
		}
		
		contentPane.add ("Center", newPanel);
		pack();
		validate();
		setPos(newPanel instanceof ColInfoMappingPanel);
		setVisible(true);
	}

	// Builds a new Report from colData and colInfo. For database sources with reportType 1 to 3,
	// and when live data is on, it first re-runs the query. A failed fetch is logged and the
	// report falls back to the data already held.
	Report createReport (int reportStyle) throws Exception
	{
		boolean sorteddata = false;

		if (applyFormula && report != null) {
		    colInfo = Report.addFormulaColumn(colInfo, report.colInfo);
		}

		try
		{
			if (sourceData == 1
					&& ( reportType == 1 || reportType == 2 || reportType == 3 )
			)
			{
				// The SQL is rewritten by TransformQuery from colInfo and run over the same
				// connection, through a JNDI or direct DBInfoBasic. A successful fetch sets
				// colDataSorted on the report.
				if ( !keepDataSourceOrder && !isTransposed ) 
				{
                	String sqlstr = dbInfo.getQuery();
					sqlstr = TransformQuery.transform(sqlstr, colInfo);
                	DBInfoBasic tempdbInfo; 
                	if (dbInfo.isUseJNDIDataSource()) {
                        tempdbInfo = new DBInfoBasic(dbInfo.getJNDIName(),
                                sqlstr, dbInfo.getEnvProperties());
                	}
                	else {
                    	tempdbInfo =
                            new DBInfoBasic(dbInfo.getURLString(),
                                dbInfo.getDriverName(),
                                dbInfo.getUserID(),
                                dbInfo.getPassword(), sqlstr,
                    			dbInfo.getAdditionalDb());
                    }
                	Vector<QueryInParamSet> params = null;
                	if (dbInfo instanceof QueryFileInfo) 
                	{
						// Parameterized queries keep their parameter set by wrapping the temporary
						// connection. The values are taken without prompting (false).
						tempdbInfo = new QueryFileInfo("", 0, 
						                               tempdbInfo, ((QueryFileInfo)dbInfo).getInSet());
                              QueryFileInfo.setParentFrame(reportmain);
						params = QueryFileInfo.getParameter((QueryFileInfo)dbInfo, false);
                	}
					if (reportmain.useLiveData) {
	                	try
	                	{
	                		// reportType 1 fetches only up to the display-row count; types 2 and 3
	                		// fetch all rows.
	                		if (reportType == 1)
	                		{
							    colData = DBAccess.retrieveResult(params, tempdbInfo, true, false, null, null, null, 
							                                      0, reportmain.getDisplayRow(), false);
	                		}
	                		else
	                		{
	                		    colData = DBAccess.retrieveResult(params, tempdbInfo, true, false, null, null, null, false);
	                		}
					    	sorteddata = true;
	                	}
	                	catch (Exception ex) {
	                		LOGGER.log(Level.WARNING, "Failed to retrieve live data", ex);
	                	}
					}
                }
                else
				{
                	Vector<QueryInParamSet> params = null;
                    if ( dbInfo instanceof QueryFileInfo )
                 	   params = QueryFileInfo.getParameter((QueryFileInfo)dbInfo, false);
					if (reportmain.useLiveData) {
                    	colData = DBAccess.retrieveResult(params, dbInfo, true, isTransposed, transposeCol, null, null, false);
					}
                }
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot get data from database", e);
		}

		Report report = new Report(colData);
		report.reportStyle = reportStyle;
		report.colDataSorted = sorteddata;
				
		if ( reportType == 3 && sideBySide)
			report.setSideBySideLayout( true );
			
		if (reportType == 2 && !showRowAggregationGrandTotal) 
			report.setShowRowAggregationGrandTotal( false );
		
		// Each cross-tab option is ANDed with reportType 2, so other report types always get
		// false. For example, reportType 1 with showRowAggregationSubtotal true still stores
		// false.
		report.setReOrderColumns( reportType == 2 && reOrderColumns );
        report.crossTabFreeForm = (reportType == 2
            && crossTabFreeForm);		
        
		report.setShowRowAggregationSubtotal(reportType == 2 && showRowAggregationSubtotal);        
        report.setRowAggregationSubtotalOnLeft(reportType == 2 && rowAggregationSubtotalOnLeft);
        report.setRowAggregationGrandTotalOnLeft(reportType == 2 && rowAggregationGrandTotalOnLeft);

		// Aggregates go in the header only for a cross-tab whose column aggregation is shown and
		// not placed in the footer.
		report.setColumnAggregationInHeader(reportType == 2 && !columnAggregationInFooter && showColumnAggregation);
		report.setShowColumnAggregation(reportType == 2 && showColumnAggregation);
		
		report.setAlignCrossTabColBkValHori(reportType == 2 && alignCrossTabColBkValHori);
		report.createTable(reportType, colInfo, true, true);
		report.setTopN(topN);
		report.setAscending(ascending);
		report.setSnapToGrid( report.snapToGrid, report.gridStepSize, report.cmGridStepSize );
			report.allowPreviewEdit = allowPreviewEdit;
			report.registryID = registryID;
			report.dataSourceID = dataSourceID;
			report.dataSourceLoc = dataSourceLoc;
			report.subReports = subReports;
        report.setSubFilesTable(reportmain.getSubFilesTable());
		return report;
	}

	// Returns true when the report must be rebuilt: either the template is not applied, or the
	// chosen type differs from the open report's type.
	boolean redoReport()
	{
		if (!applyTemplate) 
			return true;
		else if ( report.getReportType() != reportType)
			return true;
		else
			return false;
	}

	// Keeps the open report's layout and only refreshes its top-N, order and identity fields.
	// Clearing applyTemplate here also affects doneWizard's redo branch afterwards.
	Report reUseReport()
	{
		applyTemplate = false;
		report.setTopN( topN );
		report.setAscending(ascending);
		report.setKeepDataSourceOrder ( this.keepDataSourceOrder );
		report.setSnapToGrid( report.snapToGrid, report.gridStepSize, report.cmGridStepSize );
			report.allowPreviewEdit = allowPreviewEdit;
			report.registryID = registryID; 
			report.dataSourceID = dataSourceID;
			report.dataSourceLoc = dataSourceLoc;
			report.subReports = subReports;
		return report;
	}
	
	void setApplyTemplate (boolean b)
	{
		applyTemplate = b;
	}

	void setApplyFormula (boolean b)
	{
		applyFormula = b;
	}

	void doneWizard (Report report)
	{
		doneWizard (report, true);
	}
	
	// Finishes the wizard: copies the source fields for the current source kind, runs the
	// drill-down, redo or sub-report branch, installs the report in the main window with a
	// drill-down node, updates the menus, and then disposes the manager and this dialog.
	void doneWizard (Report report, boolean autoFitColumns)
	{
		DrillDownNode newNode = null;

			report.registryID = registryID;
			report.dataSourceID = dataSourceID;
			report.dataSourceLoc = dataSourceLoc;
			report.subReports = subReports;

		/* set up source-related properties in report */
		report.sourceData = sourceData;
		report.setTransposed (isTransposed, transposeCol);
		report.setKeepDataSourceOrder ( this.keepDataSourceOrder );
		if ( sourceData == 1 )
		{
			report.dbInfo = dbInfo;
			report.setDBSourceType(dbSourceType);
			report.setQueryFileBytes(dbFileBytes);
		}
		else if ( sourceData == 3 )
		{
			report.sourceList = new Object[sourceInfo.size()];
			report.sourceType = new int[sourceInfo.size()];
			report.doTranspose = new boolean[sourceInfo.size()];
			report.transposeColList = new Object[sourceInfo.size()];
			for (int i = 0; i < sourceInfo.size(); i ++)
			{
				report.sourceList[i] = sourceInfo.elementAt(i);
				report.sourceType[i] = sourceType.elementAt(i).intValue();
				report.doTranspose[i] = doTranspose.elementAt(i).booleanValue();
				report.transposeColList[i] = transposeColList.elementAt(i);
			}
		}
		else if ( sourceData == 5 )
		{
			report.jndiName = jndiName;
			report.homeName = homeName;
			report.remoteName = remoteName;
			report.selectedMethodName = selectedMethodName;
			report.selectedMethodParamVal = selectedMethodParamVal;
			report.environment = environment;
		}
		else if ( sourceData == 7 )
		{
			report.sourceFile = sourceFile;
            report.setXMLFileQueryInfo(xmlFileQueryInfo);
			report.dbInfo = dbInfo;
		}
		else if ( sourceData == 12 )
		{
			report.soapInfo = soapInfo;
			report.dbInfo = dbInfo;
		}
		else if ( sourceData == 11 )
		{
			report.sfQueryInfo = sfQueryInfo;
			report.dbInfo = dbInfo;
		}
		else if ( sourceData == 13 )
		{
			report.excelInfo = excelInfo;
		}
		else
		{
			// Source kinds with no branch of their own keep the file name and dbInfo.
			report.sourceFile = sourceFile;
			report.dbInfo = dbInfo;
		}

		String oldFile = null;
		JTree drillDownTree = null;
		if (isDrillDownOp) {  //create a new drill down node
			DrillDownNode parentNode = reportmain.report.currentNode;
			// A parent node without a file name takes the main window's current file name.
			if ( parentNode.getFileName().equals("") ) {
				parentNode.setFileName( reportmain.getFileName() );
			}
			boolean failed = true;
			String reportName = "";
			String text = LanguageEncoder.getText("Drill-Down Report Name:");
			// Same naming loop as in openReport, except that cancelling sets isCancelled and
			// returns, leaving the dialog open.
			while (failed) {
				reportName = JOptionPane.showInputDialog (this, LanguageEncoder.getText("Please enter drill-down report name:"), text, JOptionPane.PLAIN_MESSAGE);
				if (reportName == null || reportName.trim().equals("")) {
					if (reportName == null) {
						isCancelled = true;
						return;
					}
				} else {
					reportName = reportName.trim();
					boolean ok = true;
					for (int i = 0; i < parentNode.getChildCount(); i ++) {
						if (parentNode.getChildAt(i).getUserObject().equals(reportName)) {
							text = "'" + reportName + LanguageEncoder.getText("' already exists. Please enter another name:");
							ok = false;
							i = parentNode.getChildCount();
						}
					}
					if (ok)
						failed = false;
				}
			}
			
			for (int i = 0; i < drillDownMapping.length; i++)
                        {
                                // Negative entries are skipped. In cross-tab mode only
                                // column-break columns are tagged; otherwise only column indices
                                // under 1000 are tagged, since parameter codes name no table
                                // column.
                                if (drillDownMapping[i] >= 0) {
                                        try
                                        {
                                                if (crossTabDrillDown) 
                                                {
                                                	ReportTable tbl = reportmain.report.getReportTables().elementAt(0);
                                                        if (reportmain.report.colInfo[drillDownMapping[i]].isColumnBreak()) {
                                                        	for( int j=0; j<tbl.getColumnCount(); j++ ) {
                                                        		if ( reportmain.report.getColInfoIndex( tbl.getColumn(j) ) == drillDownMapping[i] ) {                                                        		
																reportmain.report.colInfo[drillDownMapping[i]].setDrillDownName(reportName);
                                                                tbl.getColumn(j).setDrillDownName(reportName);
                                                        		}
                                                        	}
                                                        }
                                                }
                                                else if (drillDownMapping[i] < 1000) {
                                                        reportmain.report.getReportTables().elementAt(0).getColumn(drillDownMapping[i]).setDrillDownName(reportName);
                                                }
                                     	  	reportmain.setModified();
                                    	}
                                    	catch (ArrayIndexOutOfBoundsException arrayEx) {
                                        	LOGGER.log(Level.FINEST, "Failed to set column drill-down links", arrayEx);
                                    	}
                            	}
                    	}

			try {
				// Inserting through the tree model at the last index lets the visible drill-down
				// tree show the new child.
				newNode = parentNode.createNewChild(reportName, reportmain.report.getSubFilesTable());
				parentNode.setSelected(false);
				newNode.setColumnMapping(drillDownMapping);
				newNode.setCrossTabDrillDown(crossTabDrillDown);
				((DefaultTreeModel)reportmain.getDrillDownTree().getModel()).insertNodeInto(newNode, (MutableTreeNode)newNode.getParent(), newNode.getParent().getChildCount() - 1);
			} catch (Exception ex) {
	            LOGGER.log(Level.FINE, "Cannot create drill-down report", ex);
				new JMessageDialog (this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to create drill-down report.\n") 
						+ LanguageEncoder.getText("Please open the root report and try again.") );
				return;
			}

			/* close parent report */
			try {
				oldFile = reportmain.getFileName();
				drillDownTree = reportmain.getDrillDownTree();

				report.currentNode = newNode;
				report.rootNode = reportmain.report.rootNode == null ? reportmain.report.currentNode : reportmain.report.rootNode;
				SaveReport saveReport = new SaveReport (report);
				saveReport.setSubFilesTable(reportmain.getSubFilesTable());
				
				// An unpacked and modified parent is written to disk: the new report to the
				// child's file, then the parent, which is then closed. Otherwise both are written
				// to memory, the parent in PAK form with its drill-down node if it is the root.
				if ( !reportmain.isReportOpenedInPakFormat() && reportmain.isModified() ) {
					saveReport.saveToFile(newNode.getFileName());
					reportmain.save(reportmain.getRPTFileName());
					reportmain.close();
				} else { // in-memory
					saveReport.saveFileToMemory( newNode.getFileName() );

					saveReport = new SaveReport ( reportmain.report );
					saveReport.generatePAKFile(true);
					saveReport.setSubFilesTable(reportmain.getSubFilesTable());
					saveReport.setSubReports( reportmain.report.subReports );
					if (reportmain.report.isRootReport())
						saveReport.setDrillDownNode( reportmain.report.currentNode );
					saveReport.saveFileToMemory( reportmain.report.currentNode.getFileName() );
				}
				newNode.setSelected(true);

			}
			catch (Exception ex) {
	            LOGGER.log(Level.FINE, "Cannot close parent report", ex);
				new JMessageDialog (this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to close parent report.\n") 
						+ LanguageEncoder.getText("Please make sure parent report is saved.") );
				return;
			}
		} else if (isRedoDataMappingOp) {
            // Visibility chosen in the mapping panel is captured before the template is applied
            // and written back afterwards, so applyReport cannot leave its own visibility values.
            Vector<Boolean> temp = new Vector<Boolean>() ;
			for (int j = 0; j < Array.getLength(report.colInfo); j ++) {
				boolean b = report.colInfo[j].isVisible();
				temp.addElement(b);
			}
			boolean isVisible[] = new boolean[temp.size()];
			for (int k = 0; k < temp.size(); k ++) {				
				isVisible[k] = temp.elementAt(k).booleanValue();
			}
			if ( applyTemplate ) {
				// The fixed-field style is used only when both the rebuilt and the open report are
				// fixed-field cross-tabs.
				if (report.isCrossTabFixedField() && reportmain.report.isCrossTabFixedField())
					report.applyFixedFieldStyle(reportmain.report, false, applyFormula, true);
                else
					report.applyReport(reportmain.report, false, applyFormula, true);
				if ( isTopNReport() ) {
					report.setTopN(topN);
					report.setAscending(ascending);
				}
			}
			report.setReOrderColumns(reOrderColumns);
			report.setShowRowAggregationGrandTotal(showRowAggregationGrandTotal);
            report.crossTabFreeForm = crossTabFreeForm;
			report.setShowRowAggregationSubtotal(showRowAggregationSubtotal);
            report.setRowAggregationSubtotalOnLeft(rowAggregationSubtotalOnLeft);
            report.setRowAggregationGrandTotalOnLeft(rowAggregationGrandTotalOnLeft);
			report.setColumnAggregationInHeader(!columnAggregationInFooter);
			report.setShowColumnAggregation(showColumnAggregation);
			report.setAlignCrossTabColBkValHori(alignCrossTabColBkValHori);
			for (int k = 0; k < Array.getLength(isVisible); k ++) {				
				report.colInfo[k].setVisible(isVisible[k]);
			}

			// Type 4 reports show no table headers or footers, so these are hidden after the
			// template is applied.
			if( report.getReportType() == 4 ){
				// hide table headers/footers
				for ( int i=0; i < report.getReportTables().size(); i++ ) {
					ReportTable tbl = report.getReportTables().elementAt( i );
					tbl.getHeader().setVisible( false );
					tbl.getFooter().setVisible( false );
				}
			}
			
			//restore the default drill-down node
			newNode = reportmain.report.currentNode;
			report.parentNode = reportmain.report.parentNode;		
			
			/* remove ruler guide lines when the template isn't applied */
			if ( !applyTemplate ) {
				reportmain.designPanel.rulerPanel.xRuler.xgl = null;
				reportmain.designPanel.rulerPanel.yRuler.ygl = null;
				reportmain.designPanel.rulerPanel.xRuler.repaint();
				reportmain.designPanel.rulerPanel.yRuler.repaint();			
			}
			report.setQueryParameters( queryParameters );
		} else if ( isSubReportOp ) { //subReportOp
			doneWizardSubReport(report);
			return;
		} else { //first time open
			// A first-time report starts with no file name.
			reportmain.setFileName(null);
		}
		
		/* update visibility */
		if( report.getReportType() != 2 ){
			ReportColumn column[] = report.getReportTables().elementAt(0).getColumn();
			for (int i = 0; i < Array.getLength(report.colInfo); i ++)
				column[i].setVisible(report.colInfo[i].isVisible());
		}
		Cursor currentCursor = getCursor();
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			reportmain.setReport(report);
			// Without a drill-down node (a new report), a fresh ROOT node, tree and empty
			// sub-report list are set up.
			if ( newNode == null ) {//new page
				newNode = new DrillDownNode("ROOT");
				newNode.setDomainPath( reportmain.relativeDomainPath );
				reportmain.setDrillDownTree(new JTree(newNode));
				reportmain.setSubReports(new Vector<SubReportObject>());
			}
			reportmain.report.currentNode = newNode;
			if ( !reportmain.report.isRootReport() ) {
				reportmain.report.rootNode = newNode.getRoot();
				reportmain.report.rootNode.setSelected( false );
			}
			if ( drillDownTree != null ) {
				drillDownTree.validate();
				drillDownTree.repaint();
			}
			newNode.setSelected(true);

			// After a drill-down child is created, the designer keeps the parent's file name and
			// tree and switches menus and toolbar to drill-down mode.
			if ( isDrillDownOp ) {
				if (oldFile != null) reportmain.setFileName(oldFile);
				reportmain.setDrillDownTree( drillDownTree );
				reportmain.setSubReports(new Vector<SubReportObject>());
				reportmain.menuBar.setMenuForDrillDown();
				reportmain.designPanel.designToolBar.setToolbarForDrillDown();
			}
		}
		catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Operation failed", ex);
		}
		finally {
			setCursor(currentCursor);
		}
		boolean showOutline = reportmain.report.showCellOutline;
		boolean showFormulaName = reportmain.report.showFormulaNameSelected;
		reportmain.menuBar.showCellOutline.setSelected (showOutline);
		reportmain.menuBar.formulaName.setSelected (showFormulaName);
		reportmain.menuBar.prevParamPrompt.setSelected (reportmain.report.isPrevParamPrompt);
		reportmain.menuBar.setUndoEnabled(false);
		reportmain.setModified();
		reportmain.do_enable();
		reportmain.toFront();

		if ( isDrillDownOp ) {
			reportmain.save();
		}
	
		// The manager is set to null so that a later newReport call builds a new one.
		if (manager != null)
		{
			manager.setVisible (false);
			manager.dispose();
			manager = null;
		}
		setVisible(false);
		dispose();
		
		// Runs after the dialog is disposed, on the report now installed in the main window.
		if (autoFitColumns) {
		    reportmain.autoFitColumns();
		}		
	}

	public boolean isCancelled()
	{
		return isCancelled;
	}
	
    public boolean gotError()
    {
        return gotError;
    }
    
	// Marks the wizard cancelled. In a sub-report operation it removes the placeholder element: an
	// element with no text or a missing file is deleted directly, otherwise the stored element is
	// deselected in its panel before deletion. With exitOnCancel set, the whole application exits
	// softly, or the main window is hidden and disposed if that fails.
	public void cancel()
	{
		isCancelled = true;
		if ( isSubReportOp ) {
			try {
				// the insert of subreport is called but user cancelled it
				if (reportmain.selectedObject != null
						&& reportmain.selectedObject instanceof SubReportObject
						&& (reportmain.selectedObject.getText() == null || 
								reportmain.selectedObject.getText().equals("") ||
								!reportmain.fileExists( reportmain.selectedObject.getText() )) ) {
					reportmain.deleteElt();
				} else { //normal
					subReportOpSelectedPanel.select(subReportOpSelectedObject, false);
					reportmain.deleteElt();					
				}
				reportmain.setInsertSubReport( false );
				reportmain.menuBar.setUndoEnabled(false);
			} catch (Exception ex) {
            	LOGGER.log(Level.FINEST, "Failed to remove sub-report cell from report", ex);
			}		
		}
		setVisible (false);
		dispose();
		if (exitOnCancel) {
		    try {
		        reportmain.softExit();
		    }
 		    catch (Exception ex) {
 		            LOGGER.log(Level.FINEST, "Exit failed", ex);
		            reportmain.setVisible(false);
		            reportmain.dispose();
		    }		    
		}
	}

	// Returns false when the new columns can be mapped onto the open report without a full redo.
	// Each new column must equal one of the operational columns (mapping 0 or more), and without
	// applyFormula the counts must match. For example, 3 operational columns and 3 matching new
	// ones give false, while 4 new ones without applyFormula give true.
	public boolean redoColInfo(ColInfo[] newColInfo) {
	    Vector<ColInfo> availColInfo = new Vector<ColInfo>() ;
        for (ColInfo element : report.colInfo) {
            if (element.getMapping() >= 0) { //operational column
                availColInfo.addElement(element);
            }
        }
	    if (applyFormula || availColInfo.size() == newColInfo.length) {
	        // Null entries mark operational columns that no new column matched; those keep their
	        // repeat-break flag.
	        Boolean[] availColInfoRPT = new Boolean [availColInfo.size()];
	        ColInfo targetColInfo;
	        for (ColInfo element : newColInfo) {
	            boolean foundIt = false;
	            for (int j = 0; j < availColInfo.size(); j ++) {
	                targetColInfo = availColInfo.elementAt(j);
	                if (element.equals(targetColInfo, false)) {
	                    availColInfoRPT[j] = element.isRepeatBreakField();
	                    foundIt = true;
	                    break;
	                }
	            }
	            if (!foundIt) {
	                return true;
	            }
	        }	    
	        for (int j = 0; j < availColInfo.size(); j ++) {
	            targetColInfo = availColInfo.elementAt(j);
	            if (availColInfoRPT[j] != null) {
	                targetColInfo.setRepeatBreakField(availColInfoRPT[j]);
	            }
	            // Indexes newColInfo by position j. Positions beyond its length keep their
	            // current topN setting.
	            if (j < newColInfo.length) {
	                targetColInfo.setTopN(newColInfo[j].isTopN());
	            }
	        }	    
	        return false;
	    }
	    else {
	        return true;
	    }
	}
	
    @Override
    public void next() {
        next(false, false, null, null);
    }

	// Called once the Manager has a selection. It reads the source kind and identity, fetches the
	// data with a wait title and cursor, and either returns to the Manager on error or closes it
	// and shows the result step.
	@Override
    public void next (boolean fromCreateReportChart, boolean isTransposed, boolean[] transposeCol, 
        JPanel previousPanel)
	{
        sourceData = manager.getSourceData();
		DefaultMutableTreeNode node = manager.getSelectedNode();
		// Data view nodes are identified by the manager's last ID rather than the node's own ID.
		if ( node instanceof DefaultDataSourceNode ) {
			if ( node instanceof DataViewNode ) {
		    	dataSourceID = manager.getLastID();
			} else {
		    	dataSourceID = ((DefaultDataSourceNode) node).getID();
			} 
		}
		registryID = manager.getRegistryID();
		dataSourceLoc = manager.managerPane.dataSourceLoc;
		ColData colData2[] = null;
		String err_msg;
		String tmp = manager.getTitle();
		// The original title is kept in tmp so every error path can restore it through
		// backToDataSourceManager.
		manager.setTitle(Manager.WAIT_TITLE);
		manager.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// File-based kinds share the location from manager.getFileName(), and sourceFile is set
		// only after a successful read.
		if ( sourceData == 2 || sourceData == 4
				|| sourceData == 6 || sourceData == 7 )
		{
			String loc = manager.getFileName();
			// Parameterized class files take their values from the drill-down mapping dialog or
			// from a prompt; a null result counts as cancel. Cross-tabs (type 2) read every row,
			// other types up to the display-row count.
			if ( sourceData == 6 && ClassFileUtil.isParameterized( loc ) ) {
			    
				try { 
				    QueryClassFileInfo classInfo = new QueryClassFileInfo( loc );
					Vector<QueryInParamSet> paramV = null;
					if (isDrillDownOp) {
						QueryInParamSet tempParamSet = classInfo.getInSet();						
						drillDownMapping = setupDrillDownMapping(manager, reportmain.report, tempParamSet);
						paramV = new Vector<QueryInParamSet>();
						paramV.addElement(tempParamSet);					
					}
					else {  
					    QueryFileInfo.setParentDialog(manager);
					    paramV = QueryFileInfo.getParameter( classInfo, true );
					}
					if ( paramV == null ) throw new Exception("CANCELED");
					colData2 = new DataFileInput().readProcessedData( loc, false, null, null, null, 0, 
					    reportType == 2 ? -1 : reportmain.getDisplayRow(), 
					    paramV.elementAt(0) );
					colData = colData2;
					dbInfo = classInfo;
				}
				catch (Exception ex) {
					if (!"CANCELED".equals(ex.getMessage())) {
			            LOGGER.log(Level.FINE, "An error occured with the parameterized class file data source", ex);
						new JMessageDialog ( this, LanguageEncoder.getText("Error"),
								"An error occured with the parameterized class file data source.\n" 
								+ ex.getMessage() );
					}
					else {
			            LOGGER.log(Level.FINEST, "Use parameterized class file: cancelled", ex);
					}
					manager.setCursor(Cursor.getDefaultCursor());
					manager.setTitle(tmp);
					manager.toFront();
					return;
				}
			}
			else if (sourceData == 7) {
                XMLFileQueryInfo xmlInfo = manager.getXMLFileQueryInfo();
                // Parameters are detected in the XML query's condition. A plain XML read is
                // refused for drill-down operations, which need a parameterized source.
                if (QueryParser.hasParameters(xmlInfo.getCondition())) {
                    try { 
                        QueryXMLFileInfo xmlFileInfo = new QueryXMLFileInfo(xmlInfo);
                        Vector<QueryInParamSet> paramV = null;
                        if (isDrillDownOp) {
                            QueryInParamSet tempParamSet = xmlFileInfo.getInSet();
                            drillDownMapping = setupDrillDownMapping(manager, reportmain.report, tempParamSet);
                            paramV = new Vector<QueryInParamSet>();
                            paramV.addElement(tempParamSet);                    
                        }
                        else {  
                            QueryFileInfo.setParentDialog(manager);
                            paramV = QueryFileInfo.getParameter( xmlFileInfo, true );
                        }
                        if ( paramV == null ) throw new Exception("CANCELED");
                        colData2 = new DataFileInput().readProcessedData( loc, false, null, null, null, 0, -1, 
                            xmlInfo, sourceData );
                        colData = colData2;
                        dbInfo = xmlFileInfo;
                    }
                    catch (Exception ex) {
                        if (!"CANCELED".equals(ex.getMessage())) {
                            LOGGER.log(Level.FINE, "An error occured with the parameterized class file data source", ex);
                            new JMessageDialog ( this, LanguageEncoder.getText("Error"),
                                    "An error occured with the parameterized class file data source.\n" 
                                    + ex.getMessage() );
                        }
                        else {
                            LOGGER.log(Level.FINEST, "Using parameterized class file: canceled", ex);
                        }
                        backToDataSourceManager(tmp);
                        return;
                    }
			    }
			    else {                         
                    try {
    					if (isDrillDownOp) {
    						throw new Exception( LanguageEncoder.getText("Drill-down reports require a database query.") );
    					} else {
    						colData2 = new DataFileInput().readProcessedData( loc, false, null, null, null, 0, 
    						    -1, xmlInfo, sourceData );
    					}					
    				}
    				catch (Exception ex) {
    			        LOGGER.log(Level.FINE, "This is not a supported file format", ex);
                        String message = "This is not a supported file format!";
                        gotError = true;
                        message += "\n" + ex.getMessage();
                        new JMessageDialog (this, LanguageEncoder.getText("Error"), message);
    					backToDataSourceManager(tmp);
    					return;
    				}
    				colData = colData2;
    				dbInfo = null;
                }
                // Reached only after a successful read in one of the two XML branches.
                xmlFileQueryInfo = xmlInfo;
            }
		 	else{
				try {
					if (isDrillDownOp) {
						throw new Exception( LanguageEncoder.getText("Drill-down reports require a database query.") );
					} else {
						colData2 = new DataFileInput().readProcessedData( loc, false, null, null, null, 0, -1, 
						    null, sourceData );
					}					
				}
				catch (Exception ex) {
			        LOGGER.log(Level.FINE, "This is not a supported file format", ex);
                    String message = "This is not a supported file format!";
                    gotError = true;
                    message += "\n" + ex.getMessage();
                    new JMessageDialog (this, LanguageEncoder.getText("Error"), message);
					backToDataSourceManager(tmp);
					return;
				}
				colData = colData2;
				dbInfo = null;
			}
			sourceFile = loc;
		}
		else if (sourceData == 13) {
			excelInfo = manager.getExcelFileInfo();
			try{
				if (isDrillDownOp) {
					throw new Exception( LanguageEncoder.getText("Drill-down reports require a database query.") );
				} else {
					colData2 = ExcelAccess.getColData(excelInfo);
				}				
			}
			catch (Exception ex) {
	            LOGGER.log(Level.FINE, "Failed to get excel column data", ex);
				new JMessageDialog ( this, LanguageEncoder.getText("Error"), ex.getMessage() );
				backToDataSourceManager(tmp);
				return;
			}
			colData = colData2;
		}
		else if (sourceData == 5) {
			jndiName = manager.getJNDIName();
			homeName = manager.getHomeName();
			remoteName = manager.getRemoteName();
			selectedMethodName = manager.getMethodName();
			selectedMethodParamVal = manager.getParam();
			environment = manager.getEnvironment();

			// An EJB source without a chosen method returns to the Manager before any call is
			// made.
			if (selectedMethodName == null) {
				new JMessageDialog ( this, LanguageEncoder.getText("Error"), "You didn't specify the method name for this EJB component." );
				backToDataSourceManager(tmp);
				return;
			}
			try {
				if (isDrillDownOp) {
					throw new Exception( LanguageEncoder.getText("Drill-down reports require a database query.") );
				}
				else colData2 = EJBAccess.retrieveResult(jndiName, homeName, remoteName, selectedMethodName, selectedMethodParamVal, environment);
			} catch (Exception ex) {
				new JMessageDialog ( this, LanguageEncoder.getText("Error"), ex.getMessage() );
				backToDataSourceManager(tmp);
				return;
			}
			colData = colData2;
		}
		else if (sourceData == 12) {
			soapInfo = manager.getSOAPQueryFileInfo();
			// Only a parameterized SOAP query becomes dbInfo, so a drill-down can pass parameter
			// values to it.
			if (soapInfo.isParameterized()) {
				dbInfo = soapInfo;
			}

			err_msg = "";
			// A preset err_msg is not fatal by itself: it lets parameter handling run, then stops
			// the fetch in the next try block.
			if ( isDrillDownOp && !soapInfo.isParameterized() )
				err_msg = LanguageEncoder.getText("Query must be parameterized for drill down reports.");
				try {
					if (!soapInfo.isParameterized()) sqlParams = null;
						else if (isDrillDownOp) {
							try {
								QueryInParamSet tempParamSet = soapInfo.getInSet();
								drillDownMapping = setupDrillDownMapping(manager, reportmain.report, tempParamSet);
	
								sqlParams = new Vector<QueryInParamSet>();
								sqlParams.add(tempParamSet);
								soapInfo.setInSet(tempParamSet);
							}
							catch (Exception excep) {
								/* cancel button in the mapping dialog was clicked */
								if (excep.getMessage().equals("CANCELED")) {
						            LOGGER.log(Level.FINEST, "Parameter mapping: canceled", excep);
									throw excep;
								}
								else {
						            LOGGER.log(Level.FINE, "An error occured while mapping to an existing column", excep);
									err_msg = LanguageEncoder.getText("An error occured while mapping to an existing column.\n") 
											+ excep.toString();
								}
							}
						} //isDrillDownOp
						else {
                            if (colDataList.size() > 0) {
                                err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
                                throw new Exception();
                            }
							SOAPQueryFileInfo.setParentDialog(manager);
						  	sqlParams = SOAPQueryFileInfo.getParameter(soapInfo, true);
							if (sqlParams == null) throw new Exception("CANCELED"); 
					}
				}
				catch (Exception ex) {
					sqlParams = null;
		            LOGGER.log(Level.FINE, "Failed to get parameter values", ex);
					if (ex.getMessage() != null && ex.getMessage().equals("CANCELED")) {
						err_msg = ex.getMessage();
					}
				}
				// Every parameter needs a value, or a value list for multi-value ones. If several
				// are missing, the message names the last one.
				if ( sqlParams != null )
				{
					QueryInParamSet inSet = sqlParams.elementAt(0);
					if ( inSet != null )
					{
						QueryInParam inParam[] = inSet.getParameter();
						for ( QueryInParam element : inParam )
							if ( element instanceof QueryMultiValueInParam )
								{
								if ( ( (QueryMultiValueInParam) element ).getValues() == null )
									err_msg = "Invalid parameter values for parameter \"" 
											+ element.getParamName() +"\"";
							} else if ( element.getValue() == null ) {
								err_msg = "Invalid parameter values for parameter \"" 
										+ element.getParamName() +"\"";
							}
					}
				}
				try
				{
					if (!(err_msg.equals("")))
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
	            	if (err_msg.equals("")) {
	            		err_msg = LanguageEncoder.getText("Failed to retrieve result from SOAP service.\n") + ex.toString();
	            	}
	            	// "CANCELED" is only logged; any other message is shown to the user before
	            	// returning to the Manager.
	            	if (!(err_msg.equals("CANCELED")))
					{
	            		LOGGER.log(Level.FINE, "Error retrieving results: " + err_msg, ex);
						new JMessageDialog ( this, LanguageEncoder.getText("Error"), err_msg );
					}
					else {
			            LOGGER.log(Level.FINEST, "Retrieve SOAP results: canceled", ex);
					}
					backToDataSourceManager(tmp);
					return;
				}
	       		colData = colData2;
		}
		else if (sourceData == 11) {
		    sfQueryInfo = manager.getSalesForceQueryInfo();
			if (sfQueryInfo.isParameterized()) {
				dbInfo = sfQueryInfo;
			}

			err_msg = "";
			if ( isDrillDownOp && !sfQueryInfo.isParameterized() )
				err_msg = LanguageEncoder.getText("Query must be parameterized for drill down reports.");
				try {
					if (!sfQueryInfo.isParameterized()) 
					    sqlParams = null;
						else if (isDrillDownOp) {
							try {
								QueryInParamSet tempParamSet = manager.getInSet();
								drillDownMapping = setupDrillDownMapping(manager, reportmain.report, tempParamSet);
	
								sqlParams = new Vector<QueryInParamSet>();
								sqlParams.add(tempParamSet);
								sfQueryInfo.setInSet(tempParamSet);
							}
							catch (Exception excep) {
								/* cancel button in the mapping dialog was clicked */
								if (excep.getMessage().equals("CANCELED")) {
						            LOGGER.log(Level.FINEST, "Mapping: canceled", excep);
									throw excep;
								}
								else {
						            LOGGER.log(Level.FINE, "An error occured while mapping to an existing column", excep);
									err_msg = LanguageEncoder.getText("An error occured while mapping to an existing column.\n") 
											+ excep.toString();
								}
							}
						} //isDrillDownOp
						else {
                            if (colDataList.size() > 0) {
                                err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
                                throw new Exception();
                            }
							SalesForceQueryFileInfo.setParentDialog(manager);
						  	sqlParams = QueryFileInfo.getParameter(sfQueryInfo, true);
							if (sqlParams == null) throw new Exception("CANCELED"); 
					}
				}
				catch (Exception ex) {
					sqlParams = null;
					if (ex.getMessage() != null && ex.getMessage().equals("CANCELED")) {
						LOGGER.log(Level.FINEST, "Canceled getting param values", ex);
						err_msg = ex.getMessage();
					}
					else {
						LOGGER.log(Level.FINE, "Cannot get parameter values", ex);
					}
				}
				if ( sqlParams != null )
				{
					QueryInParamSet inSet = sqlParams.elementAt(0);
					if ( inSet != null )
					{
						QueryInParam inParam[] = inSet.getParameter();
						for ( QueryInParam element : inParam )
							if ( element instanceof QueryMultiValueInParam )
								{
								if ( ( (QueryMultiValueInParam) element ).getValues() == null )
									err_msg = "Invalid parameter values for parameter \"" 
											+ element.getParamName() +"\"";
							} else if ( element.getValue() == null ) {
								err_msg = "Invalid parameter values for parameter \"" 
										+ element.getParamName() +"\"";
							}
					}
				}
				try
				{
					if (!(err_msg.equals("")))
					{
		                throw new Exception();
					}
					else
					{
						// Cross-tabs fetch all SalesForce rows; other report types fetch rows
						// starting at 0 with a count of 20.
						if (reportType == 2) {
							colData2 = SalesForceAccess.getColData(sfQueryInfo); //cross-report
						}
						else {
							colData2 = SalesForceAccess.getColData(sfQueryInfo, 0, 20); //display-row
						}
					}
				}
				catch (Exception ex)
				{ 
	            	if (err_msg.equals("")) {
	            		err_msg = LanguageEncoder.getText("Failed to retrieve result from SalesForce.\n") + ex.toString();
	            	}
	            	if (!(err_msg.equals("CANCELED")))
					{
			            LOGGER.log(Level.FINE, "Cannot retrieve data from SalesForce", ex);
						new JMessageDialog ( this, LanguageEncoder.getText("Error"), err_msg );
					}
					else {
			            LOGGER.log(Level.FINEST, "Retrieving data from SalesForce: canceled", ex);
					}
					backToDataSourceManager(tmp);
					return;
				}
	       		colData = colData2;
		}
		else if (sourceData == 1) {
			// Builds the connection from the manager's current settings, using either a JNDI
			// lookup name or URL, driver and login.
			dbSourceType = manager.getDBSourceType();
			dbFileBytes = manager.getFileBytes();
			String query = manager.getSQL();
			if (manager.isUseJNDIDataSource()) {
				dbInfo = new DBInfoBasic (manager.getLookupName(), query, manager.getEnvProperties());
			}
			else {
				dbInfo = new DBInfoBasic (manager.getURL(), manager.getDriver(),
									manager.getUserName(), manager.getPassword(), 
				query, manager.getAdditionalDb());
			}
			err_msg = "";
			if (isDrillDownOp && !QueryParser.hasParameters(query))
				err_msg = LanguageEncoder.getText("Query must be parameterized for drill down reports.");
				try {
					if (!QueryParser.hasParameters(query)) {
						sqlParams = null;
                    }
					else if (isDrillDownOp) {
						try {
							QueryInParamSet tempParamSet = manager.getInSet();
							// A cross-tab drill-down needs at least two query parameters, as in
							// openReport.
							if (crossTabDrillDown) {
							    int paramCt = tempParamSet.getParameter().length;
							    if (paramCt < 2) {
							        throw new Exception(LanguageEncoder.getText("Report template must use a parameterized query with at least 2 parameters."));
							    }
							}
							drillDownMapping = setupDrillDownMapping(manager, reportmain.report, tempParamSet);
	
							sqlParams = new Vector<QueryInParamSet>();
							sqlParams.add(tempParamSet);					
							// Wrapping the connection with the mapped set lets later queries
							// re-run with these values.
							dbInfo = new QueryFileInfo("", 0, dbInfo, tempParamSet);
						}
						catch (Exception excep) {
							/* cancel button in the mapping dialog was clicked */
							if (excep.getMessage().equals("CANCELED")) {
								LOGGER.log(Level.FINEST, "Mapping: canceled", excep);
								throw excep;
							}
							else {
			                    LOGGER.log(Level.FINE, "An error occured while mapping to an existing column", excep);
								err_msg = LanguageEncoder.getText("An error occured while mapping to an existing column.\n") 
										+ excep.toString();
							}
						}
					} //isDrillDownOp
					else {
                        if (colDataList.size() > 0) {
                            err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
                            throw new Exception();
                        }
                        QueryInParam[] paramarray = manager.getInSet().getParameter();
                        // Single-value parameters are cleared before prompting, while multi-value
                        // parameters keep their values. The prompt runs on a copy that keeps the
                        // prompt order.
                        for (QueryInParam element : paramarray) {
                            if (!(element instanceof QueryMultiValueInParam)) {
                                element.setValue(null);
                            }
                        }
					  	QueryFileInfo qfInfo = new QueryFileInfo("", 0, dbInfo,
                                new QueryInParamSet(manager.getInSet().getParameter(), 
                                manager.getInSet().getParameterInPromptSequence()));
					  	QueryFileInfo.setParentDialog(manager);
					  	sqlParams = QueryFileInfo.getParameter(qfInfo, true);
						if (sqlParams == null) {
							throw new Exception("CANCELED");
						}
					  	dbInfo = qfInfo; 
					}
				}
				catch (Exception ex) {
					sqlParams = null;
					if (ex.getMessage() != null && ex.getMessage().equals("CANCELED")) {
						LOGGER.log(Level.FINEST, "Getting parameter values: canceled", ex);
						err_msg = ex.getMessage();
					}
					else {
			            LOGGER.log(Level.FINE, "Error getting parameter values", ex);
					}
				}
	
				try
				{
					if (!(err_msg.equals("")))
					{
						throw new Exception();
					}
					else
					{
						// Cross-tabs fetch every row; other types fetch a preview starting at row
						// 0 with a count of 20.
						if (reportType == 2 ) {
							colData2 = DBAccess.retrieveResult(sqlParams,
									dbInfo, true, isTransposed, transposeCol,
									null, null, false);
						}
						else {
							colData2 = DBAccess.retrieveResult(sqlParams,
									dbInfo, true, isTransposed, transposeCol,
									null, null, 0, 20, false);
						}
					}
				}
				catch(Exception ex)
				{   
					if (err_msg.equals("")) {
						err_msg = LanguageEncoder.getText("Failed to retrieve result set from database.\n") + ex.toString();
					}
					if (!(err_msg.equals("CANCELED")))
					{
			            LOGGER.log(Level.FINE, "Error retrieving data from database", ex);
						new JMessageDialog (this, LanguageEncoder.getText("Error"), err_msg);
					}
					else {
			            LOGGER.log(Level.FINEST, "Retrieving data from database: canceled", ex);
					}
					gotError = true;
					backToDataSourceManager(tmp);
					return;
				}
	       		colData = colData2;
		}
		manager.setCursor(Cursor.getDefaultCursor());
		manager.setTitle(tmp);
		// The queued task runs after this method returns, so displayResult below shows the result
		// step before the manager is hidden and disposed after a half-second pause.
		SwingUtilities.invokeLater(new Runnable()
		{
		        public void run(){
			          try{Thread.sleep(500);}catch(InterruptedException e){};
				  manager.setVisible(false);
				  manager.dispose();
				}
		  }); 
		displayResult(managerPreviousPanel);
	}

    private void backToDataSourceManager(String tmp) {
        manager.setCursor(Cursor.getDefaultCursor());
        manager.setTitle(tmp);
        manager.toFront();
    }
	
	public void formatReport (int style) {
		formatReport (style, false);
	}

	// Maps style codes -1 to 4 to the built-in style classes; any other code leaves the report
	// unchanged.
	public void formatReport (int style, boolean changingStyle)
	{
		ReportStyle reportStyle = null;
		switch (style)
		{
			case -1:
				reportStyle = new DefaultReportStyle (); break;
			case 0:
				reportStyle = new ReportStyle1 (); break;
			case 1:
				reportStyle = new ReportStyle2 (); break;
			case 2:
				reportStyle = new ReportStyle3 (); break;
			case 3:
				reportStyle = new ReportStyle4 (); break;
			case 4:
				reportStyle = new ReportStyle5 (); break;
		}
		if (reportStyle != null) {
			reportStyle.applyFormat(reportmain, changingStyle);
		}
	}

	// Applies the global format of a saved style file, then its element styles, then refreshes the
	// panel. Failures are logged only.
	public void formatReport (String styleFile)
	{
        try {
		    LoadReportStyle lrs = new LoadReportStyle();
	        Report reportStyle = lrs.loadReportFromFile(styleFile);

	        ImportGlobalFormat import_global_format = new ImportGlobalFormat(reportmain);
            import_global_format.applyGlobalFormat(reportStyle.getSetting());
            reportmain.report.applyStyle(reportStyle);
            reportmain.updatePanel();
        }
        catch (Exception ex) {
        	LOGGER.log(Level.WARNING, "Failed to apply style file", ex);
        }
	}

	// A display-row value of -1 means every row is fetched. Only database sources are re-queried,
	// using the sqlParams saved by next().
	public void getAllRows()
	{
		reportmain.setDisplayRow( -1 ); //get all rows

		if (sourceData == 1)
		{
			try
			{
				colData = DBAccess.retrieveResult(sqlParams, 
											dbInfo, true, false, null, null, null, 0, 
											reportmain.getDisplayRow(), 
											false);
			}
			catch (Exception ex) {
            	LOGGER.log(Level.FINE, "Failed to retrieve result set from database", ex);
				String err_msg = LanguageEncoder.getText("Failed to retrieve result set from database.\n") + ex.toString();
				new JMessageDialog (this, LanguageEncoder.getText("Error"), err_msg);
			}
		}
	}

	@Override
    public void back()
	{
		setVisible(true);
	}

	// Turning drill-down on clears the redo and sub-report modes; turning it off changes nothing
	// else.
	public void setDrillDownOp(boolean _state) {
		isDrillDownOp = _state;
		if ( isDrillDownOp ) {
			isRedoDataMappingOp = false;
			isSubReportOp = false;
		}
	}

	public void setCrossTabDrillDown(boolean _state) {
		crossTabDrillDown = _state;
	}

	boolean fromDesigner() {
		return this.fromDesigner;
	}

	// The element and its panel are kept for doneWizardSubReport and for the cleanup in cancel().
	public void setSubReportOp(ReportElement selectedObject, ReportElementPanel selectedPanel) {
		subReportOpSelectedObject = selectedObject;
		subReportOpSelectedPanel = selectedPanel;
		isSubReportOp = true;
		isRedoDataMappingOp = false;
		isDrillDownOp = false;
	}

	// Installs the finished report as the selected sub-report under its own ROOT node and closes
	// the dialogs. It then reloads the main report from disk and links parameters with equal name,
	// datatype and multi-value flag, so the sub-report can share them with the main report or
	// earlier sub-reports.
	private void doneWizardSubReport(Report report) {
		if ( report.getReportType() != 2 ) {
			ReportColumn column[] = report.getReportTables().elementAt(0).getColumn();
			for (int i = 0; i < Array.getLength(report.colInfo); i ++) {			
				column[i].setVisible(report.colInfo[i].isVisible());
			}
		}
		Cursor currentCursor = getCursor();
        try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			DrillDownNode newNode = new DrillDownNode("ROOT");
			newNode.setDomainPath( reportmain.relativeDomainPath );
			newNode.setFileName( ((SubReportObject)subReportOpSelectedObject).getFileName() );
			report.currentNode = newNode;
			newNode.setSelected(true);
			reportmain.setSubReport(report, (SubReportObject)subReportOpSelectedObject);
        } catch (Exception ex) {
        	LOGGER.log(Level.WARNING, "Failed to set ROOT node", ex);
        } finally {
        	setCursor(currentCursor);
        }

		reportmain.menuBar.setUndoEnabled(false);
		reportmain.do_enable();
		reportmain.toFront();
		
		if (manager != null) manager.dispose();
		setVisible(false);
		dispose();
		
		/* share parameters with the main report and its other sub-reports */
		try {
		    LoadReport lr = new LoadReport(true);
            lr.setSubFilesTable(reportmain.getSubFilesTable());
            lr.setRelativeDomainPath(reportmain.relativeDomainPath);
            Report mainReport = lr.loadReportFromFile(reportmain.getFileName());
            
			//share query parameter
	        Vector<Parameter> queryParam = report.getQueryParameters();
	        Vector<Parameter> mainQueryParam = mainReport.getQueryParameters();
	        Report[] subReport = mainReport.getSubReportArray();
	                
	        for (int i = 0; i < queryParam.size(); i ++) {
	            Parameter parameter = queryParam.elementAt(i);
	            // Query parameters are linked to the main report only when both use the same data
	            // source. Every match increments the main parameter's reference count.
	            if (report.hasSameDataSource( mainReport ) ) {
			        for (int j = 0; j < mainQueryParam.size(); j ++) {
			            Parameter param = mainQueryParam.elementAt(j);
			            if ( parameter.getName().equals(param.getName()) && 
							 parameter.getDatatype(report) == param.getDatatype(mainReport) && parameter.isMultiValueParam() == param.isMultiValueParam() ) {
			                parameter.setShared(true);
							parameter.setSharedReportName("MAIN_REPORT");
			                parameter.setSharedParamName( param.getName() );
							param.incReferenceDegree();
							report.modified = true;
							mainReport.modified = true;
			            }
					}//for
				}
				// Earlier sub-reports are matched only for parameters not yet shared, and the
				// share target is that sub-report's share ID.
				for ( int j=0; j<subReport.length-1; j++ ) { //there is the new report as the last sub report
		            if (report.hasSameDataSource( subReport[j] ) ) {
						Vector<Parameter> subQueryParam = subReport[j].getQueryParameters();
						for (int k = 0; k < subQueryParam.size(); k ++) {
							Parameter param = subQueryParam.elementAt(k);
							if ( parameter.getName().equals(param.getName()) && 
								 parameter.getDatatype(report) == param.getDatatype(mainReport) && parameter.isMultiValueParam() == param.isMultiValueParam()
							&& !parameter.isShared() ) {
								parameter.setShared(true);
								parameter.setSharedReportName(mainReport.subReports.elementAt(j).getParamShareReportID());
								parameter.setSharedParamName( param.getName() );
								param.incReferenceDegree();
								report.modified = true;
								subReport[j].modified = true;
							}
						}//for
					}//if same source
				}//for sub report
			}//for query param

			// Formula parameters are matched without any data source check.
			Vector<Parameter> formulaParam = report.getFormulaParameters();
			Vector<Parameter> mainFormulaParam = mainReport.getFormulaParameters();
			for (int i = 0; i < formulaParam.size(); i ++) {
				Parameter parameter = formulaParam.elementAt(i);
                for (int j = 0; j < mainFormulaParam.size(); j ++) {
                        Parameter param = mainFormulaParam.elementAt(j);
                        if ( parameter.getName().equals(param.getName()) &&
                                         parameter.getDatatype(report) == param.getDatatype(mainReport) && parameter.isMultiValueParam() == param.isMultiValueParam() ) 
						{
                                parameter.setShared(true);
						// Like query parameters, a formula parameter gets the shared report and
						// name and a reference count only on a matching main-report parameter.
						parameter.setSharedReportName("MAIN_REPORT");
                        parameter.setSharedParamName( param.getName() );
						param.incReferenceDegree();
						report.modified = true;
						mainReport.modified = true;						
						}
                }//for
				for ( int j=0; j<subReport.length-1; j++ ) {
					Vector<Parameter> subFormulaParam = subReport[j].getFormulaParameters();
					for (int k = 0; k < subFormulaParam.size(); k ++) {
						Parameter param = subFormulaParam.elementAt(k);
						if ( parameter.getName().equals(param.getName()) &&
							parameter.getDatatype(report) == param.getDatatype(subReport[j]) &&
							parameter.isMultiValueParam() == param.isMultiValueParam() 
							&& !parameter.isShared() ) {
							parameter.setShared(true);
							parameter.setSharedReportName(mainReport.subReports.elementAt(j).getParamShareReportID());
							parameter.setSharedParamName( param.getName() );
							report.modified = true;
							param.incReferenceDegree();
							subReport[j].modified = true;						
						}
					}//for
				}//for sub report
			}

			// Only the reports whose modified flag was set above are written back.
			if ( mainReport.modified ) {
				SaveReport saveReport = new SaveReport ( mainReport );
				saveReport.setSaveAllData(reportmain.saveAllData);
				saveReport.setSubReports( mainReport.subReports );
				saveReport.setDrillDownNode( mainReport.currentNode );					
				reportmain.saveToFile( saveReport, reportmain.getFileName() );
			}

			if ( report.modified && mainReport.subReports!=null && mainReport.subReports.size() > 0 ) {
				SaveReport sr = new SaveReport ( report );
                // The new sub-report is the last entry, so it is saved to that entry's file, in
                // PAK form when the name says so.
                reportmain.saveToFile(sr, mainReport.subReports.elementAt(subReport.length-1).getFileName(), 
                    SaveReport.isPAKFile( mainReport.subReports.elementAt(subReport.length-1).getFileName() ) );
			}

			for ( int i=0; i<subReport.length-1; i++ ) {
				if ( subReport[i].modified ) {
					SaveReport sr = new SaveReport ( subReport[i] );		
                    reportmain.saveToFile(sr, reportmain.subReports.elementAt(i).getFileName(), 
                        SaveReport.isPAKFile(reportmain.subReports.elementAt(i).getFileName())); 
				}
			}
		} catch (Exception ex) {
           	LOGGER.log(Level.WARNING, "Failed to create sub-report", ex);
		}
	}

	// Lets the user pick an existing report file as the sub-report. Files that contain sub-reports
	// are rejected. The loaded report's guide lines are added to the rulers: vertical ones
	// converted to pixels, horizontal ones offset by the panel they belong to. Any failure,
	// including cancel, calls cancel() to remove the placeholder.
	private void openFileForSubReport() {
		Cursor currentCursor = getCursor();
		try {
			OpenFileDialog openDialog = new OpenFileDialog
            (reportmain, LanguageEncoder.getText("Open File..."), "", new String[] {"RPT", "XML", "PAK"},
            		reportmain.getBrowseDirectories().getReportTemplatesDirectory());
			openDialog.setVisible(true);
			if (openDialog.getSelectedFile() == null) throw new Exception("CANCELED"); // user pressed cancel
			String file = openDialog.getSelectedFile();
			// Always non-null here, because a null selection already threw "CANCELED".
			if (file != null) {
				reportmain.getBrowseDirectories().setSubReportTemplatesDirectory(openDialog.getCurrentDirectory());
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            LoadReport loadReport = new LoadReport(true);
            loadReport.setSubFilesTable(reportmain.getSubFilesTable());
            loadReport.setRelativeDomainPath(reportmain.relativeDomainPath);
            Report loadedReport = loadReport.loadReportFromFile(file);

			if ( loadReport.getSubReports() != null && loadReport.getSubReports().size() > 0 )
				throw new Exception(LanguageEncoder.getText("File cannot be used as a sub-report because it contains sub-reports itself.\n"));

			reportmain.setSubReport(loadedReport, (SubReportObject)subReportOpSelectedObject);
			if ( loadedReport.vGuideLines != null ) {
				for ( int i=0; i<loadedReport.vGuideLines.size(); i++ ) {
					reportmain.designPanel.rulerPanel.xRuler.addGuideLineToXRuler( 
						QbUtil.toPixel( loadedReport.vGuideLines.elementAt(i).getX() )
					);
				}
			}
			if ( loadedReport.hGuideLines != null ) {
				for ( int i=0; i<loadedReport.hGuideLines.size(); i++ ) {
					GuideLine gl = loadedReport.hGuideLines.elementAt(i);
					int y = QbUtil.toPixel( gl.getY() );
					int index = ReportElementPanel.getPanel(gl, reportmain.designPanel.rulerPanel.getVisiblePanel());
					ReportElementPanel panel = (ReportElementPanel)reportmain.designPanel.rulerPanel.panelList.elementAt( index );
					y += panel.getOffSet( index );
					reportmain.designPanel.rulerPanel.yRuler.addGuideLineToYRuler(y);
				}
			}
        } catch (Exception ex) {
        	if ( !"CANCELED".equals(ex.getMessage()) ) {
	        	LOGGER.log(Level.FINE, "Error opening sub-report from file", ex);
				new JMessageDialog (this, LanguageEncoder.getText("Error"), ex.getMessage());
        	} else {
	            LOGGER.log(Level.FINEST, "Opening sub-report from file: canceled", ex);
        	}
        	cancel();//delete the object
        	return;
        } finally {
    		setCursor(currentCursor);
    		reportmain.menuBar.setUndoEnabled(false);
        }
	}

	// Fetches up to displayRow rows from dbInfo, prompting for parameter values (or using the
	// drill-down mapping) when the query has parameters. It returns null on any error or cancel,
	// with an error box unless cancelled, and may replace dbInfo with a parameterized wrapper.
	private ColData[] getData(QueryInParamSet inSet, int displayRow) {
		String query = dbInfo.getQuery();
		String err_msg = "";
		if (isDrillDownOp && !QueryParser.hasParameters(query)) {
			err_msg = LanguageEncoder.getText("Query must be parameterized for drill down reports.");
 	    }
		Vector<QueryInParamSet> params = null;
    	try {
    		if (QueryParser.hasParameters(query)) {
    			if (isDrillDownOp) {
    				try {
    					drillDownMapping = setupDrillDownMapping(reportmain, reportmain.report, inSet);
    					params = new Vector<QueryInParamSet>();
    					params.add(inSet);
    					dbInfo = new QueryFileInfo("", 0, dbInfo, inSet);
    				}
    				catch (Exception excep) {           
		                LOGGER.log(Level.FINE, "An error occured while mapping to an existing column", excep);
    					err_msg = LanguageEncoder.getText("An error occured while mapping to an existing column.\n") 
    						+ excep.toString();
    				}
    			}
    			else { //get the parameters by prompting user
                    if (colDataList.size() > 0) {
                        err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
                        throw new Exception();
                    }
                    QueryInParam[] paramarray = inSet.getParameter();
                    // Unlike next(), every parameter is cleared here, including multi-value ones,
                    // before the prompt.
                    for (QueryInParam element : paramarray) {
                        element.setValue(null);
                    }
                    QueryFileInfo qfInfo = new QueryFileInfo("", 0, dbInfo,
                            new QueryInParamSet(inSet.getParameter(), inSet.getParameterInPromptSequence()));
                    QueryFileInfo.setParentFrame(reportmain);
                    params = QueryFileInfo.getParameter(qfInfo, true);
                    if (params == null) {
                        throw new Exception("CANCELED");
                    }
                    dbInfo = qfInfo; 
    			}
    		}
		} catch (Exception ex) {
			params = null;
			if ("CANCELED".equals(ex.getMessage())) {
                LOGGER.log(Level.FINEST, "Getting parameter values: canceled", ex);
				err_msg = ex.getMessage();
			}
			else {
	            LOGGER.log(Level.FINE, "Failed to get parameter values", ex);
			}
		}
		try {
			if (!(err_msg.equals(""))) {
                throw new Exception();
			}
            else {
            	return DBAccess.retrieveResult(params, dbInfo, true, false, null, null, null, 0, displayRow, false);                
			}
		}
		catch(Exception ex) {   
			if (err_msg.equals("")) {
				err_msg = LanguageEncoder.getText("Failed to retrieve result set from database.\n") + ex.toString();
			}
			if (!(err_msg.equals("CANCELED"))) {
                LOGGER.log(Level.FINE, "Cannot retrieve results", ex);
				new JMessageDialog ( this, LanguageEncoder.getText("Error"), err_msg );
			}
			else {
                LOGGER.log(Level.FINEST, "Retrieving results: canceled", ex);
			}
		}
		return null;
    }

	public void setDBProvider(IDBProvider provider){
		dbProvider=provider;
	}

	public boolean isTopNReport() {
		if ( topN > 0 ) return true;
		return false;
	}
	
	public void setTopN(int i) {
		topN = i;
	}	
	
    public boolean isRowAggregationSubtotalOnLeft() {
        return rowAggregationSubtotalOnLeft;
    }
    
    public void setRowAggregationSubtotalOnLeft(boolean rowAggregationSubtotalOnLeft) {
        this.rowAggregationSubtotalOnLeft = rowAggregationSubtotalOnLeft;
    }
	
	public boolean isShowRowAggregationSubtotal() {
		return showRowAggregationSubtotal;
	}

	public void setShowRowAggregationSubtotal(boolean showRowAggregationSubtotal) {
		this.showRowAggregationSubtotal = showRowAggregationSubtotal;
	}

    public boolean isRowAggregationGrandTotalOnLeft() {
        return rowAggregationGrandTotalOnLeft;
    }
    
    public void setRowAggregationGrandTotalOnLeft(boolean rowAggregationGrandTotalOnLeft) {
        this.rowAggregationGrandTotalOnLeft = rowAggregationGrandTotalOnLeft;
    }
    
	public boolean isShowRowAggregationGrandTotal() {
		return showRowAggregationGrandTotal;
	}

	public boolean isReOrderColumns() {
		return reOrderColumns;
	}

	public void setReOrderColumns(boolean reOrderColumns) {
		this.reOrderColumns = reOrderColumns;
	}

	public void setShowRowAggregationGrandTotal(boolean generateGrandTotalColumn) {
		this.showRowAggregationGrandTotal = generateGrandTotalColumn;
	}

	public boolean isShowColumnAggregation() {
		return showColumnAggregation;
	}

	public void setShowColumnAggregation(boolean showColumnAggregation) {
		this.showColumnAggregation = showColumnAggregation;
	}

	public boolean isColumnAggregationInFooter() {
		return columnAggregationInFooter;
	}

	public void setColumnAggregationInFooter(boolean columnAggregationInFooter) {
		this.columnAggregationInFooter = columnAggregationInFooter;
	}

	public boolean isAlignCrossTabColBkValHori() {
		return alignCrossTabColBkValHori;
	}

	public void setAlignCrossTabColBkValHori(boolean alignColBkValHori) {
		this.alignCrossTabColBkValHori = alignColBkValHori;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean b) {
		ascending = b;
	}

	// The two overloads differ only in the owner of the mapping dialog; both hand off to the
	// worker below.
	private int[] setupDrillDownMapping(JFrame frame, Report report, QueryInParamSet paramSet) throws Exception{
		DrillDownColumnMapDialog dDialog = new DrillDownColumnMapDialog(frame, report, paramSet, crossTabDrillDown);	
		return setupDrillDownMapping(dDialog, report, paramSet);
	}

	private int[] setupDrillDownMapping(JDialog dialog, Report report, QueryInParamSet paramSet) throws Exception{
		DrillDownColumnMapDialog dDialog = new DrillDownColumnMapDialog(dialog, report, paramSet, crossTabDrillDown);	
		return setupDrillDownMapping(dDialog, report, paramSet);
	}

	// Shows the mapping dialog; closing it without changes throws "CANCELED". It then fills each
	// parameter with a value and default. For example, a mapping of [3, 1001, -1] gives parameter
	// 0 row 0 of column 3, parameter 1 the value of query parameter 1, and parameter 2 its own
	// default.
	private int[] setupDrillDownMapping(DrillDownColumnMapDialog drilldownDialog, Report report, QueryInParamSet paramSet) throws Exception{
		/* mapping drill down dialog */
		drilldownDialog.setVisible(true);
		if(!drilldownDialog.isModified()) {
			throw new Exception("CANCELED");
		}
		int[] ret = drilldownDialog.getColInfoIndices();
		QueryInParam[] paramArray = paramSet.getParameter();

		/* set up the default values */
		for (int i = 0; i < ret.length; i ++) {
			Object value = null;
			try{
	                	ReportTable table = reportmain.report.getReportTables().elementAt(0);
	                	while(table instanceof ReportTreeTable) 
	                		table= ((ReportTreeTable) table).getSubTable(0);
	                	
	                	if ( (ret[i] >=0) && (ret[i] < 1000) )
					{
	                		// Cross-tab column mappings take the parameter's default instead of a
	                		// cell, because a break column has no single data value.
	                		if ( crossTabDrillDown ) {
                            	if (dbInfo instanceof QueryFileInfo) {
                            	    value = paramArray[i].getDefaultValue((QueryFileInfo)dbInfo);
                            	}
                            	else {
                            	    value = paramArray[i].getDefaultValue();
                            	}
                    		}
	                		else {
		                		value = table.getColumn( ret[i] ).getData(0);
	                		}
					}
	                	else if ( (ret[i] >=1000) && (ret[i] < 2000) )
	                		value = reportmain.report.getQueryParameters().elementAt( ret[i]-1000 ).getValue();
	                	else if ( ret[i] >=2000 )
	                		value = reportmain.report.getFormulaParameters().elementAt( ret[i]-2000 ).getValue();
                		else if (dbInfo instanceof QueryFileInfo) {                        	    
                    	    value = paramArray[i].getDefaultValue((QueryFileInfo)dbInfo);
                    	}
                    	else {
                    	    value = paramArray[i].getDefaultValue();
                    	}
	                } catch (ArrayIndexOutOfBoundsException arrayEx) {
	                	LOGGER.log(Level.FINEST, "Column is empty", arrayEx);
	                }
			Object defaultValue = null;	
            if (dbInfo instanceof QueryFileInfo) {
                defaultValue = paramArray[i].getDefaultValue((QueryFileInfo)dbInfo);
            }
            else {
                defaultValue = paramArray[i].getDefaultValue();
            }            	  
			// A non-null found value replaces the default, so the parameter's value and default
			// end up equal.
			if (value != null) {
			    defaultValue = value;
			}
			paramArray[i].setDefaultValue(defaultValue);
			paramArray[i].setValue(value);
		}
		return ret;
	}

	// Asks which saved reports to update and whether only the connection changes, then opens a
	// message window and updates the reports first and their charts after.
	public void updateReports(DefaultMutableTreeNode node) {
		UpdateDialog dialog = new UpdateDialog(manager);	
		dialog.setCurrentDirectory(reportmain.getTemplatesDirectory());
		dialog.setVisible(true);
		if (dialog.isCancelled) { return; }
		reportmain.setTemplatesDirectory(dialog.getCurrentDirectory());
		selectedNames = dialog.getSelectedNames();
		connectionOnly = dialog.isConnectionOnly();		
        displayMsgDialog = new DisplayMsgDialog(manager);
        displayMsgDialog.setVisible(true);
		doUpdateReports ( (DefaultDataSourceNode)node );
		doUpdateCharts ( (DefaultDataSourceNode)node );		
	}

	// Depth-first search for the leaf whose non-empty ID equals dataSourceID, provided the
	// manager's current registry equals registryID. The first match wins.
	private DefaultDataSourceNode getNode( DefaultDataSourceNode node, String registryID, String dataSourceID ) {
		if ( node.isLeaf() ) {
			if ( node.getID() != null && !node.getID().equals("") && node.getID().equals( dataSourceID ) 
				&& manager.getRegistryID().equals(registryID) ) 
			{
					return node;
			}
			return null; //not found
		}
		int ct = node.getChildCount();		
		for ( int i=0; i<ct; i++ ) {
			DefaultDataSourceNode tmp = (DefaultDataSourceNode)node.getChildAt(i);
			DefaultDataSourceNode result = getNode(tmp, registryID, dataSourceID);
			if ( result != null ) return result;
		}
		return null;
	}

	// For each listed file whose stored data source is under ddsnode, it reloads the report,
	// rebuilds its data from the node, queues its drill-down children and sub-reports, collects
	// its charts, and saves it over the same file. Each step logs its result in the message
	// window, and failures move on to the next file.
	private void doUpdateReports ( DefaultDataSourceNode ddsnode ) {
		for ( int i=0; selectedNames!=null && i < selectedNames.size(); i++ ) {
			Report report = null;
			this.filename = selectedNames.elementAt(i); 
			try{
				String[] result = LoadReport.loadDataSourceID( filename );
				if ( result != null ) {
					String registryID = result[0];
					String dataSourceID = result[1];
					DefaultDataSourceNode node = this.getNode(ddsnode, registryID, dataSourceID);
					if ( node == null ) continue; // go to next report

					LoadReport loadReport = new LoadReport(true);
					Report loadedReport = loadReport.loadReportFromFile(filename, null, null, true, false);
					// A report stored with source -1 but a valid original source is switched back
					// to the original before updating.
					if ( loadedReport.sourceData == -1 && loadedReport.getOriginalSourceData() > -1 )
					{
						loadedReport.sourceData = loadedReport.getOriginalSourceData();
						loadedReport.setOriginalSourceData( -1 );
					}
					boolean hasDrillDown = false;
					boolean isDrillDown = false;
					boolean hasSubReport = false;
					if ( loadedReport.currentNode != null && loadedReport.currentNode.getChildCount() > 0 ) {
						hasDrillDown = true;
					}
					
					// A report with no drill-down node of its own is treated as a drill-down
					// child, which needs a parameterized query and must not save a root node.
					if ( loadReport.getDrillDownNode() == null )
						isDrillDown = true;

					if ( loadedReport.subReports != null && loadedReport.subReports.size() > 0 )
						hasSubReport = true;
					
					if ( node instanceof QueryNode || node instanceof DataViewQueryNode ) {
						String query = null;				
						DefaultDataSourceNode ddsNode = null;
						DatabaseNode dbNode = null;
						JNDIDataSourceNode jndiNode = null;
						DBInfoBasic dbInfo = null;
						if ( loadedReport.sourceData == 1 ) {
							dbInfo = loadedReport.dbInfo;
						}
						else if ( loadedReport.sourceData == 3 ) 						 
						{
							// For multi-source reports, the last database entry's connection is
							// the one updated.
							for ( int j=0; j<loadedReport.sourceType.length; j++ ) {
								if ( loadedReport.sourceType[j] == 1 ) {
									dbInfo = (DBInfoBasic)loadedReport.sourceList[j];
								}								
							}
						}
                        if (connectionOnly) {
                            // The connection node is two levels above a query node and three
                            // levels above a data view query node.
                            if ( node instanceof QueryNode ) {
                                ddsNode = (DefaultDataSourceNode)node.getParent().getParent();
                            } else if ( node instanceof DataViewQueryNode ) {
                                ddsNode = (DefaultDataSourceNode)node.getParent().getParent().getParent();
                            } 
                            
                            report = loadedReport;
                            if ( ddsNode instanceof DatabaseNode ) {
                                dbNode = (DatabaseNode)ddsNode;
                                dbInfo.setUseJNDIDataSource( false );
                                dbInfo.setURLString( dbNode.getURL() );
                                dbInfo.setDriverName( dbNode.getDriver() );
                                dbInfo.setUserID( dbNode.getUserName()!=null ? dbNode.getUserName() : "" );
                                dbInfo.setPassword( dbNode.getPassword()!=null ? dbNode.getPassword(): "" );
                            } else if ( ddsNode instanceof JNDIDataSourceNode ) {
                                jndiNode = (JNDIDataSourceNode)ddsNode;
                                dbInfo.setUseJNDIDataSource( true );
                                dbInfo.setJNDIName( jndiNode.getJNDIName() );
                                dbInfo.setEnvProperties( jndiNode.getEnvProperties() );
                            }
                            
                            if ( report.sourceData == 1 ) {
                                report.dbInfo = dbInfo;
                                report.setOriginalSourceData( -1 );
                                report.sourceData = 1; //in case sourceData is original data
                                report.originalColDataFromMemSource = null;
                            } else if ( report.sourceData == 3 ) {							
                                report.sourceType = loadedReport.sourceType;
                                report.sourceList = loadedReport.sourceList;
                            }
                            report.setDBSourceType(loadedReport.getDBSourceType());
                        }
                        else {
                            QueryInParamSet paramSet = null; 
                            byte[][] queryFileBytes = null;
                            if ( node instanceof QueryNode ) {                        
                                query = ( (QueryNode)node ).getSQL();
                                ddsNode = (DefaultDataSourceNode)node.getParent().getParent();
    						
                                paramSet = ((QueryNode)node).getInSet();
                                queryFileBytes = ((QueryNode)node).getBytes();
                            } else if ( node instanceof DataViewQueryNode ) {
                                query = ( (DataViewQueryNode)node ).getSQL();
                                ddsNode = (DefaultDataSourceNode)node.getParent().getParent().getParent();
                                
                                paramSet = ((DataViewQueryNode)node).getInSet();
                                queryFileBytes = ((DataViewQueryNode)node).getBytes();
                            }
                            
                            if ( ddsNode instanceof DatabaseNode ) {
                                dbNode = (DatabaseNode)ddsNode;
                                dbInfo = new DBInfoBasic( dbNode.getURL(), dbNode.getDriver(),                                                          
                                                        dbNode.getUserName()!=null ? dbNode.getUserName() : "",
                                                        dbNode.getPassword()!=null ? dbNode.getPassword() : "",
                                                        query,
                                                        dbNode.getAdditionalDb() );
                            } else if ( ddsNode instanceof JNDIDataSourceNode ) {
                                jndiNode = (JNDIDataSourceNode)ddsNode;
                                dbInfo = new DBInfoBasic(jndiNode.getJNDIName(), query, jndiNode.getEnvProperties());
                            } 
                        
                            Vector<QueryInParamSet> sqlParams = null;
                            if (!QueryParser.hasParameters(query)) {
                                if (isDrillDown) { //drill down require query with parameters
                                    LOGGER.finest(filename + ": update failed. " + 
                                            "Drill-down report requires query with parameter");
                                    displayMsgDialog.appendMessage
                                    (filename + ": update failed.\n\tDrill-down report requires query with parameter.\n");
                                    continue;
                                }
                            } else {
                                // Compatibility means the same parameter count and the same SQL
                                // type at each position (see isParamCompatible).
                                if ( isDrillDown ) {
                                    //check for compatible, just the number of params and their type
                                    IQueryInParam[] oldParams = ReportUtil.getInParam(loadedReport.dbInfo);
                                    IQueryInParam[] newParams = paramSet.getParameter();
                                    if ( !isParamCompatible(oldParams, newParams) ) {
                                        //skip this report
                                        LOGGER.finest(filename + ": update failed. Parameter(s) for this drill-down report are not compatible");
                                        displayMsgDialog.appendMessage
                                        (filename + ": update failed.\n\tparameter(s) for this drill-down report are not compatible.\n");						
                                        continue;
                                    }
                                }
                                sqlParams = new Vector<QueryInParamSet>();								
                                QueryFileInfo qfInfo = new QueryFileInfo("", 0, dbInfo,
                                    new QueryInParamSet(paramSet.getParameter(), paramSet.getParameterInPromptSequence()));
                                sqlParams = QueryFileInfo.getParameter(qfInfo, false, true, false);
                                dbInfo = qfInfo;
                            }
                            // Only one row is fetched (start 0, count 1), which is enough to check
                            // column compatibility and rebuild the layout.
                            ColData[] colData = DBAccess.retrieveResult(sqlParams,
                                    dbInfo, true, false, null, null, null, 0, 1, 
                                    false);
                            report = updateReport(loadedReport, colData);
                            if (report == null) continue;
                            report.setOriginalSourceData( -1 );
                            report.sourceData = 1; //in case sourceData is original data
                            report.originalColDataFromMemSource = null;
                            report.dbInfo = dbInfo;
    					
                            report.setDBSourceType(loadedReport.getDBSourceType());
                            report.setQueryFileBytes(queryFileBytes);
                        }
					} else if ( node instanceof TextFileNode || node instanceof ClassFileNode || node instanceof XMLFileNode || node instanceof XMLQueryNode) {
						String sourceFile = null;
						if ( node instanceof TextFileNode )                                             
							sourceFile = ((TextFileNode)node).getFile();
						if ( node instanceof ClassFileNode )                                             
							sourceFile = ((ClassFileNode)node).getFile();
						if (node instanceof XMLFileNode)
							sourceFile = ((XMLFileNode)node).getFile();
						// An XML query node takes its file from the parent XML file node.
						if (node instanceof XMLQueryNode)
							sourceFile = ((XMLFileNode)node.getParent()).getFile();							
						
						DBInfoBasic dbInfo = null;
						XMLFileQueryInfo xmlInfo = null;
						ColData[] colData;
						if ( loadedReport.sourceData == 6 && ClassFileUtil.isParameterized( sourceFile ) ) {
							QueryClassFileInfo classInfo = new QueryClassFileInfo( sourceFile );
							QueryInParamSet paramSet = classInfo.getInSet();
							colData = new DataFileInput().readProcessedData( sourceFile, false, null, null, null, 0, -1, paramSet );
							dbInfo = classInfo;
						} else {							
							if ( loadedReport.sourceData == 7) {
								// The manager's selection is switched to this node briefly to read
								// its query info, then restored. The SOAP, SalesForce and Excel
								// branches do the same.
								DefaultMutableTreeNode original = manager.getSelectedNode();
								manager.setSelectedNode(node);
								xmlInfo = manager.getXMLFileQueryInfo();
								manager.setSelectedNode(original);
									if ( ((XMLQueryNode)node).getInSet() != null ) {
									QueryXMLFileInfo xmlFileInfo = new QueryXMLFileInfo( xmlInfo );
									dbInfo = xmlFileInfo;
								}
							}
							colData = new DataFileInput().readProcessedData( sourceFile, false, null, null, null, 0, -1, 
								xmlInfo, loadedReport.sourceData );
						}
						report = updateReport(loadedReport, colData);
						if (report == null) continue;
						if ( node instanceof TextFileNode )
							report.sourceData = 2;
						if ( node instanceof ClassFileNode )
							report.sourceData = 6;
						if (node instanceof XMLFileNode)
							report.sourceData = 4;
						if (node instanceof XMLQueryNode)
							report.sourceData = 7;
						report.setOriginalSourceData( -1 );		
						report.originalColDataFromMemSource = null;
						report.sourceFile = sourceFile;
						report.dbInfo = dbInfo;
						report.setXMLFileQueryInfo(xmlInfo);
					} else if ( node instanceof SOAPViewNode ) {
						DefaultMutableTreeNode original = manager.getSelectedNode();
						manager.setSelectedNode(node);
						SOAPQueryFileInfo sqfi = manager.getSOAPQueryFileInfo();
						manager.setSelectedNode(original);
						ColData[] colData = SOAPAccess.retrieveResult(sqfi);
						report = updateReport(loadedReport, colData);
						if (report == null) continue;
						report.sourceData = 12;
						report.soapInfo = sqfi;
						if (sqfi.isParameterized()) {
							report.dbInfo = sqfi;
						}
					} else if ( node instanceof EJBNode ) {
						EJBNode ejbnode = (EJBNode)node;
						String jndiName = ejbnode.getJNDIName();
						String homeName = ejbnode.getHomeName();
						String remoteName = ejbnode.getRemoteName();
						String selectedMethodName = ejbnode.getSelectedMethod();
						Object[] selectedMethodParamVal = ejbnode.getParam(selectedMethodName);
						Hashtable<String, String> environment = ejbnode.getEnvironment();
						ColData[] colData = EJBAccess.retrieveResult(jndiName, homeName, remoteName,
								selectedMethodName, selectedMethodParamVal, environment);
						report = updateReport(loadedReport, colData);
						if (report == null) continue;
						report.sourceData = 5;
						report.jndiName = jndiName;
						report.homeName = homeName;
						report.remoteName = remoteName;
						report.selectedMethodName = selectedMethodName;
						report.selectedMethodParamVal = selectedMethodParamVal;
						report.environment = environment;
					} else if ( node instanceof SalesForceQueryNode ) {
						DefaultMutableTreeNode original = manager.getSelectedNode();
						manager.setSelectedNode(node);
						SalesForceQueryFileInfo sfQfi = manager.getSalesForceQueryInfo();
						manager.setSelectedNode(original);
						ColData[] colData = SalesForceAccess.getColData(sfQfi);
						report = updateReport(loadedReport, colData);
						if (report == null) continue;
						report.sourceData = 11;
						report.sfQueryInfo = sfQfi;
						if (sfQfi.isParameterized()) {
							report.dbInfo = sfQfi;
						}
					} else if (node instanceof ExcelFileNode ) {
						DefaultMutableTreeNode original = manager.getSelectedNode();
						manager.setSelectedNode(node);
						ExcelFileInfo excelInfo = manager.getExcelFileInfo();
						manager.setSelectedNode(original);
						ColData[] colData = ExcelAccess.getColData(excelInfo);
						report = updateReport(loadedReport, colData);
						if (report == null) continue;
						report.sourceData = 13;						
					}
						
					// Only direct children are queued here; deeper levels are queued when each
					// child is processed in a later pass.
					if ( hasDrillDown ) {
						updateDrillDown(report.currentNode); 	//get all children of drill down nodes and add to selectedNames
					}
	
					if ( hasSubReport )
						updateSubReport(report);
	
					addCharts(report);
	 
					SaveReport saveReport = new SaveReport (report);
					saveReport.setSubFilesTable(reportmain.getSubFilesTable());
					saveReport.setSubReports( report.subReports );
					
					if ( !isDrillDown )
						saveReport.setDrillDownNode(report.currentNode); //save the original root drill down node
	
					saveReport.saveToFile(filename);
					LOGGER.finest(filename + ": updated successfully");						
					displayMsgDialog.appendMessage(filename + ": updated successfully.\n");
				}
	    	}catch (Exception ex) {
            	LOGGER.log(Level.WARNING, "Cannot update reports!", ex);
			}
		} //for reports
	}

	// Walks the data source tree recursively. At each leaf, every collected chart that does not
	// use report data and whose stored ID and registry match that leaf is reloaded, rebuilt from
	// the leaf's data and saved. Failures are logged per chart.
	private void doUpdateCharts ( DefaultDataSourceNode node ) {
		if ( node.isLeaf() ) {
			for ( int i=0; charts!=null && i < charts.size(); i++ ) {
				ReportChartObject rco = charts.elementAt(i);
				if ( !rco.isReportDataUsed() ) {
					Chart chart = null;
					String templatename = rco.getText();
	
					try{
						String[] result = LoadChart.loadDataSourceID( templatename );
						if ( result != null ) {
							String registryID = result[0];
							String dataSourceID = result[1];
							if ( node.getID() != null && node.getID().equals(dataSourceID)
								&& manager.getRegistryID().equals(registryID) )
							{								
								Vector preSetParams = ChartObject.getPresetParams(null, null, rco);	
								LoadChart lc = new LoadChart();						
								Chart loadedChart = lc.loadChartFromFile(IOUtil.getOffScreenComponent(), 
								                                         templatename, preSetParams, true);								
								boolean hasDrillDown = false;
								boolean isDrillDown = false;
								if ( loadedChart.currentNode != null && loadedChart.currentNode.getChildCount() > 0 ) {
									hasDrillDown = true;
								}
								if ( lc.getDrillDownNode() == null ) {
									isDrillDown = true;
								}
								if ( node instanceof QueryNode || node instanceof DataViewQueryNode ) {
									String query = null;				
									DefaultDataSourceNode ddsNode = null;	
									DatabaseNode dbNode = null;
									JNDIDataSourceNode jndiNode = null;
									if(connectionOnly) {
										if ( node instanceof QueryNode ) {
											ddsNode = (DefaultDataSourceNode)node.getParent().getParent();
										} else if ( node instanceof DataViewQueryNode ) {
											ddsNode = (DefaultDataSourceNode)node.getParent().getParent().getParent();
										}
										
										chart = loadedChart;
										if ( ddsNode instanceof DatabaseNode ) {
											dbNode = (DatabaseNode)ddsNode;
											chart.dbInfo.setURLString( dbNode.getURL() );
											chart.dbInfo.setDriverName( dbNode.getDriver() );
											chart.dbInfo.setUserID( dbNode.getUserName()!=null ? dbNode.getUserName() : "" );
											chart.dbInfo.setPassword( dbNode.getPassword()!=null ? dbNode.getPassword(): "" );
										} else if ( ddsNode instanceof JNDIDataSourceNode ) {
											jndiNode = (JNDIDataSourceNode)ddsNode;
											chart.dbInfo.setJNDIName( jndiNode.getJNDIName() );
											chart.dbInfo.setEnvProperties( jndiNode.getEnvProperties() );
										}					
									}
									else {
										QueryInParamSet paramSet = null; 
										byte[][] queryFileBytes = null;
										if ( node instanceof QueryNode ) {
											query = ( (QueryNode)node ).getSQL();
											ddsNode = (DefaultDataSourceNode)node.getParent().getParent();                                     
											paramSet = ((QueryNode)node).getInSet();
											queryFileBytes = ((QueryNode)node).getBytes();
										} else if ( node instanceof DataViewQueryNode ) {
											query = ( (DataViewQueryNode)node ).getSQL();
											ddsNode = (DefaultDataSourceNode)node.getParent().getParent().getParent();
											paramSet = ((DataViewQueryNode)node).getInSet();
											queryFileBytes = ((DataViewQueryNode)node).getBytes();
										}
										DBInfoBasic dbInfo = null;
										if ( ddsNode instanceof DatabaseNode ) {
											DatabaseNode databaseNode = (DatabaseNode)ddsNode;
											dbInfo = new DBInfoBasic( databaseNode.getURL(), databaseNode.getDriver(),
												databaseNode.getUserName()!=null ? databaseNode.getUserName() : "",
												databaseNode.getPassword()!=null ? databaseNode.getPassword() : "",
													query, databaseNode.getAdditionalDb() );																		
										} else if ( ddsNode instanceof JNDIDataSourceNode ) {
											JNDIDataSourceNode jndiDSNode = (JNDIDataSourceNode)ddsNode;
											dbInfo = new DBInfoBasic(jndiDSNode.getJNDIName(), query, jndiDSNode.getEnvProperties());
										}
										
										Vector<QueryInParamSet> sqlParams = null;
										if (QueryParser.hasParameters(query)) {
											sqlParams = new Vector<QueryInParamSet>();
											QueryFileInfo qfInfo = new QueryFileInfo("", 0, dbInfo,
												new QueryInParamSet(paramSet.getParameter(), paramSet.getParameterInPromptSequence()));
											sqlParams = QueryFileInfo.getParameter(qfInfo, false, true, false);
											dbInfo = qfInfo;
										}
										
										sellerio.chart.ColData[] colData = sellerio.chart.DBAccess.retrieveResult(sqlParams, dbInfo, 
										                                                           true, false, null, null, 
										                                                           null, 0, 1);
										chart = updateChart(loadedChart, colData);
										// An incompatible chart is skipped without a message.
										if (chart == null) continue;
										chart.dbInfo = dbInfo;
										chart.setQueryFileBytes(queryFileBytes);
									}
								
									chart.setOriginalSourceData( -1 );
									chart.sourceData = 1; //in case sourceData is original data
									chart.originalColDataFromMemSource = null;
									chart.setDBSourceType(loadedChart.getDBSourceType());
								}  else if ( node instanceof TextFileNode || node instanceof ClassFileNode || node instanceof XMLFileNode || node instanceof XMLQueryNode) {
									String sourceFile = null;
									DBInfoBasic dbInfo = null;
									XMLFileQueryInfo xmlInfo = null;
									if ( node instanceof TextFileNode )                                             
										sourceFile = ((TextFileNode)node).getFile();
									if ( node instanceof ClassFileNode )                                             
										sourceFile = ((ClassFileNode)node).getFile();
									if (node instanceof XMLFileNode)
										sourceFile = ((XMLFileNode)node).getFile();
									if (node instanceof XMLQueryNode)
										sourceFile = ((XMLFileNode)node.getParent()).getFile();
									
									sellerio.chart.ColData[] colData;
									if ( loadedChart.sourceData == 6 && ClassFileUtil.isParameterized( sourceFile ) ) {
										QueryClassFileInfo classInfo = new QueryClassFileInfo( sourceFile );
										QueryInParamSet paramSet = classInfo.getInSet();
										colData = new sellerio.chart.DataFileInput().readProcessedData( sourceFile, false, null, null, null, paramSet );
										dbInfo = classInfo;
									} else {
										if ( loadedChart.sourceData == 7) {
											DefaultMutableTreeNode original = manager.getSelectedNode();
											manager.setSelectedNode(node);
											xmlInfo = manager.getXMLFileQueryInfo();
											manager.setSelectedNode(original);
											if ( ((XMLQueryNode)node).getInSet() != null ) {
												QueryXMLFileInfo xmlFileInfo = new QueryXMLFileInfo( xmlInfo );
												dbInfo = xmlFileInfo;
											}
										}
										colData = new sellerio.chart.DataFileInput().readProcessedData( sourceFile, false, 
										                                                                null, null, null, 
										                                                                xmlInfo, 
										                                                                loadedChart.sourceData );
									}
									chart = updateChart(loadedChart, colData);
									if (chart == null) continue;
									if ( node instanceof TextFileNode )
										chart.sourceData = 2;
									if ( node instanceof ClassFileNode )
										chart.sourceData = 6;
									if (node instanceof XMLFileNode)
										chart.sourceData = 4;
									if (node instanceof XMLQueryNode)
										chart.sourceData = 7;
									chart.setOriginalSourceData( -1 );		
									chart.originalColDataFromMemSource = null;
									chart.sourceFile = sourceFile;
									chart.dbInfo = dbInfo;
									chart.setXMLFileQueryInfo(xmlInfo);
								} else if ( node instanceof SOAPViewNode ) {
									DefaultMutableTreeNode original = manager.getSelectedNode();
									manager.setSelectedNode(node);
									SOAPQueryFileInfo sqfi = manager.getSOAPQueryFileInfo();
									manager.setSelectedNode(original);
									sellerio.chart.ColData[] colData = sellerio.chart.SOAPAccess.retrieveResult(sqfi);
									chart = updateChart(loadedChart, colData);
									if (chart == null) continue;
									chart.sourceData = 12;
									chart.soapInfo = sqfi;
									if (sqfi.isParameterized()) {
										chart.dbInfo = sqfi;
									}
								} else if ( node instanceof EJBNode ) {
									EJBNode ejbnode = (EJBNode)node;
									String jndiName = ejbnode.getJNDIName();
									String homeName = ejbnode.getHomeName();
									String remoteName = ejbnode.getRemoteName();
									String selectedMethodName = ejbnode.getSelectedMethod();
									Object[] selectedMethodParamVal = ejbnode.getParam(selectedMethodName);
									Hashtable<String, String> environment = ejbnode.getEnvironment();
									sellerio.chart.ColData[] colData = sellerio.chart.EJBAccess.retrieveResult(jndiName, homeName, remoteName,
											selectedMethodName, selectedMethodParamVal, environment, false, null, null, null);
									chart = updateChart(loadedChart, colData);
									if (chart == null) continue;
									chart.sourceData = 5;
									chart.jndiName = jndiName;
									chart.homeName = homeName;
									chart.remoteName = remoteName;
									chart.selectedMethodName = selectedMethodName;
									chart.selectedMethodParamVal = selectedMethodParamVal;
									chart.environment = environment;
								} else if ( node instanceof SalesForceQueryNode ) {
									DefaultMutableTreeNode original = manager.getSelectedNode();
									manager.setSelectedNode(node);
									SalesForceQueryFileInfo sfQfi = manager.getSalesForceQueryInfo();
									manager.setSelectedNode(original);
									sellerio.chart.ColData[] colData = sellerio.chart.SalesForceAccess.getColData(sfQfi);
									chart = updateChart(loadedChart, colData);
									if (chart == null) continue;
									chart.sourceData = 11;
									chart.sfQueryInfo = sfQfi;
									if (sfQfi.isParameterized()) {
										chart.dbInfo = sfQfi;
									}
								} else if ( node instanceof ExcelFileNode ) {
									DefaultMutableTreeNode original = manager.getSelectedNode();
									manager.setSelectedNode(node);
									ExcelFileInfo excelInfo = manager.getExcelFileInfo();
									manager.setSelectedNode(original);
									sellerio.chart.ColData[] colData = sellerio.chart.ExcelAccess.getColData(excelInfo);
									chart = updateChart(loadedChart, colData);
									if (chart == null) continue;
									chart.sourceData = 13;
								}									
							
								if ( hasDrillDown ) {
										updateDrillDown(chart.currentNode); 	//get all children of drill down nodes and add to selectedNames							
								}
								
								SaveChart saveChart = new SaveChart (chart);									
								if ( !isDrillDown )
									saveChart.setDrillDownNode(chart.currentNode); //save the original root drill down node
								// The last four characters of the template name are dropped before
								// saving, for example a dot and a three-letter extension.
								saveChart.saveToFile( templatename.substring (0, templatename.length() - 4) );
								LOGGER.finest(templatename + ": updated successfully");						
								displayMsgDialog.appendMessage(templatename + ": updated successfully.\n");
							}
						}
					}catch (Exception ex) {
                		LOGGER.log(Level.WARNING, "Cannot update charts", ex);
				    }
				}	
			}
			return;
		}
		//non-leaf nodes
		int ct = node.getChildCount();
		for ( int i=0; i<ct; i++ ) {
			DefaultDataSourceNode tmp = (DefaultDataSourceNode)node.getChildAt(i);
			doUpdateCharts(tmp);
		}		
	}

	// Rebuilds the report only when the new data matches the old in column count and types;
	// otherwise it records the failure and returns null so the caller skips the file.
	private Report updateReport(Report loadedReport, ColData[] colData) {
		if ( ColData.isColDataCompatible(loadedReport.colData, colData) ) {				
			try {
				Report report = createReport(loadedReport, colData);
				done(report, loadedReport);
				return report;
			} catch (Exception ex) {
               	LOGGER.log(Level.FINE, filename + ": update failed", ex);
				displayMsgDialog.appendMessage(filename + ": update failed.\n\t" + ex.getMessage() + "\n");
				return null;
			}
    	} else {		
			LOGGER.finest(filename + ": update failed. Number of columns or data type of columns are not the same as in the report");
			displayMsgDialog.appendMessage(filename + ": update failed.\n\t.Number of columns or data type of columns are not the same as in the report.\n");
			return null;
		}
	}

	private Chart updateChart(Chart loadedChart, sellerio.chart.ColData[] colData) {
		if ( sellerio.chart.ColData.isColDataCompatible(loadedChart.colData, colData) ) {				
			return loadedChart.setNewData(colData);
		}
		return null;
	}

	// For example, old (INTEGER, VARCHAR) and new (INTEGER, VARCHAR) are compatible, while new
	// (VARCHAR, INTEGER) or a third parameter are not.
	private boolean isParamCompatible(IQueryInParam[] oldParams, IQueryInParam[] newParams) {
		if ( oldParams.length != newParams.length )
			return false;
		for (int j = 0; j < oldParams.length; j++)
		{
		    if (oldParams[j].getSqlType() != newParams[j].getSqlType())
		    {
		        return false;
		    }
		}
		return true;
	}

	// Renames each non-formula column after the new data column it maps to, adds back the formula
	// columns, copies the cross-tab options and builds the table with the old report type.
	private Report createReport(Report loadedReport, ColData[] colData) throws Exception {
        Vector<ColInfo> temp = new Vector<ColInfo>();
        for (int i = 0; i < Array.getLength(loadedReport.colInfo); i ++) {
            if (loadedReport.colInfo[i].getFormula() == null) {
                temp.addElement(loadedReport.colInfo[i]);
            }
        }
        ColInfo[] colInfo = new ColInfo[temp.size()];
        for (int j = 0; j < temp.size(); j ++) {
            colInfo[j] = temp.elementAt(j);
		    ColData tmpCol = colData[colInfo[j].getMapping()];
		    colInfo[j].setName(tmpCol.getName());
        }
        colInfo = Report.addFormulaColumn(colInfo, loadedReport.colInfo);		
		
		Report report = new Report(colData);
		report.setReOrderColumns( loadedReport.isReOrderColumns() );
		report.setShowRowAggregationGrandTotal( loadedReport.isShowRowAggregationGrandTotal() );
        report.crossTabFreeForm = loadedReport.crossTabFreeForm;
		report.setColumnAggregationInHeader( loadedReport.isColumnAggregationInHeader() );
		report.setShowRowAggregationSubtotal( loadedReport.isShowRowAggregationSubtotal() );
        report.setRowAggregationSubtotalOnLeft( loadedReport.isRowAggregationSubtotalOnLeft() );
        report.setRowAggregationGrandTotalOnLeft( loadedReport.isRowAggregationGrandTotalOnLeft() );
		report.setAlignCrossTabColBkValHori( loadedReport.isAlignCrossTabColBkValHori() );
		report.createTable(loadedReport.reportType, colInfo);
		return report;
	}

	// Copies the old report's layout onto the rebuilt one, clears its query parameters and
	// restores the visibility captured before the copy. It then hides type 4 headers and footers
	// and syncs column visibility for non-cross-tab reports.
	private void done (Report report, Report loadedReport){
        Vector<Boolean> temp = new Vector<Boolean>() ;
		for (int j = 0; j < Array.getLength(report.colInfo); j ++) {
			boolean b = report.colInfo[j].isVisible();
			temp.addElement(b);
		}
		boolean isVisible[] = new boolean[temp.size()];
		for (int k = 0; k < temp.size(); k ++) {				
			isVisible[k] = temp.elementAt(k).booleanValue();
		}

		report.copyReport(loadedReport);
		report.setQueryParameters(null);
		
		for (int k = 0; k < Array.getLength(isVisible); k ++) {				
			report.colInfo[k].setVisible(isVisible[k]);
		}
		
		if( report.getReportType() == 4 ){
			// hide table headers/footers
			for ( int i=0; i < report.getReportTables().size(); i++ ) {
				ReportTable tbl = report.getReportTables().elementAt( i );
				tbl.getHeader().setVisible( false );
				tbl.getFooter().setVisible( false );
			}
		}

		if( report.getReportType() != 2 ){
			ReportColumn column[] = report.getReportTables().elementAt(0).getColumn();
		
			/* update visibility */
			for (int i = 0; i < Array.getLength(report.colInfo); i ++) {			
				column[i].setVisible(report.colInfo[i].isVisible());
			}
		}	
	}

	private void updateDrillDown ( DrillDownNode parent ) {
		int ct = parent.getChildCount();
		for ( int i=0; i<ct; i++ ) {
			selectedNames.addElement( parent.getChildAt(i).getFileName() );
		}
	}
	
	private void updateDrillDown ( sellerio.chart.DrillDownNode parent ) {
		int ct = parent.getChildCount();
		for ( int i=0; i<ct; i++ ) {
			selectedNames.addElement( parent.getChildAt(i).getFileName() );
		}
	}

	private void updateSubReport ( Report parent ) {
		for ( int i=0; i< parent.subReports.size(); i++ ) {
			selectedNames.addElement( parent.subReports.elementAt(i).getFileName() );
		}
	}

	// Collects every chart returned by getAllCharts for the chart pass in doUpdateCharts, creating
	// the list on first use.
	private void addCharts ( Report parent ) {
		if ( charts == null )
			charts = new Vector<ReportChartObject>();
		for ( int i=0; i< parent.getAllCharts().size(); i++ ) { //get all sub-reports charts
			charts.addElement( parent.getAllCharts().elementAt(i) ); 
		}
	}
}
