package sellerio.reportdesigner.ReportAPI;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LCKey;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.LoadXMLReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.ICustomDefinedFunctions;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.IStringCustomizer;

/**
 * Wraps one Report and mostly delegates to it. Creation and load failures are recorded in
 * errorMessage rather than always thrown.
 */
public class QbReport implements IReportTypeConstants, IExportConstants, IReportPropertiesConstants, IReport, IAlertable
{
    /**
     * createReport and applyTemplate replace this object entirely, so a reference obtained earlier
     * still points to the old report. Delegating methods throw NullPointerException while it is
     * null.
     */
    public Report report;
    private String errorMessage;
	private DrillDownNode root = null;
    private Object[] colValue = null;
    /**
     * This value is passed to the loader when a report is read from a file.
     */
    private boolean promptForParamValue = true;
 
    /**
     * The shorter overloads default sorteddata to false, optimizeMemory to false, the cross-tab
     * grand-total column to true, and the break-aggregation arrays and properties to null.
     */
    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, boolean sideBySideLayout)
    {
        createReport(reportType, data, mapping, templatename, false, sideBySideLayout);
    }           

    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, boolean sorteddata, boolean sideBySideLayout)
    {
        createReport(reportType, data, mapping, templatename, sorteddata, sideBySideLayout, false);
    }

    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, boolean sorteddata, boolean sideBySideLayout, boolean optimizeMemory)
    {
        createReport(reportType, data, mapping, templatename, sorteddata, sideBySideLayout, optimizeMemory, true);
    }

    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, 
                             boolean sorteddata, boolean sideBySideLayout, boolean optimizeMemory, boolean generateCrossTabGrandTotalColumn)
    {
        createReport(reportType, data, mapping, templatename, sorteddata, sideBySideLayout, optimizeMemory, generateCrossTabGrandTotalColumn, null, null, null);
    }

    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, 
        boolean sorteddata, boolean sideBySideLayout, boolean optimizeMemory, boolean generateCrossTabGrandTotalColumn,
        boolean[] rowBreakAggrIncluded, boolean[] colBreakAggrIncluded, Properties props)
    {
        // Once errorMessage is set, every later createReport call on this instance returns here at
        // once, and nothing in this class resets it to null.
        if(errorMessage!=null) return;
        try
        {
            if(data!=null)
            {
                report = new Report(data,optimizeMemory);
                report.colDataSorted = sorteddata;
                
                // Each new Report starts without the stored distinct column values, so both
                // branches copy colValue over again.
                if(colValue != null)
                {
                	report.distColValue = colValue;
                }
            }
            else
            {
                // With null data the current report is copied, so a report must already exist.
                // Otherwise the exception is caught above and only recorded in errorMessage.
                if(report==null)
                    throw new IllegalArgumentException("Null data argument");
                report = new Report(report);
                
                if(colValue != null)
                {
                	report.distColValue = colValue;
                }
            }
            // The side-by-side flag is used only for type 3, and the grand-total,
            // break-aggregation and property arguments only for type 2. For other types these
            // arguments are ignored.
            if( reportType == 3 )
            {
				report.setSideBySideLayout(sideBySideLayout);
            }
            if( reportType == 2 )
            {
            	report.setShowRowAggregationGrandTotal(generateCrossTabGrandTotalColumn);
            	report.rowBreakAggrIncluded = rowBreakAggrIncluded;
            	report.colBreakAggrIncluded = colBreakAggrIncluded;
            	// set properties to report
            	if(props != null) {
            		// The index positions must match the order of the array returned by
            		// parseProperties. For example, pr[13] is read as the free-form flag and
            		// pr[18] as the row subtotal flag.
            		Object[] pr = parseProperties(props);
            		report.crossTabFreeForm = (Boolean)pr[13];
            		report.setShowRowAggregationSubtotal((Boolean)pr[18]);
            		report.setRowAggregationSubtotalOnLeft((Boolean)pr[14]);
            		report.setShowColumnAggregation((Boolean)pr[17]);
            		// The header placement of column aggregation is applied only when column
            		// aggregation is shown, so pr[15] has no effect otherwise.
            		if (report.isShowColumnAggregation()) {
                		report.setColumnAggregationInHeader((Boolean)pr[15]);
            		}
            		report.setAlignCrossTabColBkValHori((Boolean)pr[16]);
            	}
            }
            report.createTable(reportType, mapping);
        }catch(Exception ex)
        {
            errorMessage = IOUtil.getStackTrace(ex);
        }
        // A template replaces the report built above. If loading fails, its message overwrites any
        // creation error stored earlier.
        if(templatename!=null)
        {
            try
            {
                report = loadTemplate(templatename);
            }catch(Exception ex)
            {
                errorMessage = "Failed to load template " + ex.toString();
            }
        }
		// This runs whether creation and template loading succeeded or failed, on whatever report
		// is current at this point.
		initDrillDownTree(report,null);
		setSubReports(report,new Vector<>());
    }
        
    public boolean isForDeploy()
    {
        return report.isForDeploy();
    }
    
    public void setForDeploy(boolean state)
    {
        report.setForDeploy(state);
    }
    
    public boolean isMultiPageExp()
    {
        return report.isExportToMultiPages();
    }
    
    public void setMultiPageExp(boolean state)
    {
        report.setExportToMultiPages(state);
    }
    
    @Deprecated
	public boolean isUsingIE55DHTMLRendering()
    {
        return report.isUsingIE55DHTMLRendering();
    }
    
    @Deprecated
	public void setUsingIE55DHTMLRendering(boolean b)
    {
        report.setUsingIE55DHTMLRendering(b);
    }
    
    @Deprecated
	public void setUseStyleSheet(boolean state)
    {
    }
    
    public void setExternalStyleSheetName(String css)
    {
        report.setExternalStyleSheetName(css);
    }
    
    public String getHTMLTitle()
    {
    	return report.getHTMLTitle();
    }
    
    public void setHTMLTitle(String title)
    {
    	report.setHTMLTitle(title);
    }
    
    public void setExportDelimiter(int delimiter)
    {
        report.setExportDelimiter(delimiter);
    }
    
    public void setExportNewlineDelimiter(int nlDelimiter)
    {
    	report.setExportNewlineDelimiter(nlDelimiter);
    }
    
    public Vector<String> getExportedFiles()
    {
        // This returns the report's own Vector, not a copy.
        return report.exportedFiles;
    }
    
    public void cleanExportedFiles()
    {
        // After this call getExportedFiles returns null.
        report.exportedFiles = null;
    }

	@Deprecated
	public void setApplyExcelFormat(boolean state)
	{
		report.setApplyExcelFormat(state);
	}
    
    public void applyTemplate(String templatename) throws Exception
    {
		applyTemplate(templatename, false);
    }
	
    public void applyTemplate(String templatename, boolean applyFormula) throws Exception
	{
		report = loadTemplate(templatename, applyFormula, true);
	}
		
	public void applyTemplate(String templatename, boolean applyFormula, boolean applyEmptySection) throws Exception
	{
		report = loadTemplate(templatename, applyFormula, applyEmptySection);
	}

	public void applyTemplate(byte[] data, boolean isRPTFormat) throws Exception
	{
        report = loadTemplate(data, isRPTFormat);
	}
        
    Report loadTemplate(String templatename) throws Exception
    {
		return loadTemplate(templatename, false, true);
	}
        
	Report loadTemplate(String templatename, boolean applyFormula, boolean applyEmptySection) throws Exception
	{
		Report newreport = null;
        try
        {
			LoadReport loadReport = new LoadReport();
			loadReport.setCopyEmptySection(applyEmptySection);
            newreport = loadReport.loadTemplateFromFile(templatename, applyFormula, report);
            return newreport;
        }catch(Exception ex)
        {
            // The full trace stays in errorMessage, while the thrown IOException carries only
            // ex.toString(), not the original exception.
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IOException(ex.toString());
        }
    }

    Report loadTemplate(byte[] data, boolean isRPTFormat) throws Exception
	{
		Report newreport = null;
        try
        {
			// When the flag is true the bytes are read as the binary report format through a
			// DataInputStream; when it is false they are parsed as XML.
			if(isRPTFormat)
			{
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				DataInputStream datain = new DataInputStream(in);
				newreport = new LoadReport().loadTemplate(report, datain);
				datain.close();
				in.close();
			}
			else
				newreport = new LoadXMLReport().loadTemplateFromByteArray(data, report);
            return newreport;
        }catch(Exception ex)
        {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IOException(ex.toString());
        }
    }
        
    private Report loadReportFromFile(String urlname, 
                                      Vector<QueryInParamSet> parameters, 
                                      Vector<Object[]> formulaParams, 
                                      boolean isEnterpriseServer, 
                                      boolean optimizeMemory, boolean useBackupData, String securityLevel,
                                      String relativeDomainPath, FileInMemTable subFilesTable) throws IOException
    {
        Report newreport = null;
        try
        {
            LoadReport ld = new LoadReport(false,optimizeMemory);
            ld.setSecurityLevel(securityLevel);
    		ld.setBackupDataUsed(useBackupData);
    		ld.setRelativeDomainPath(relativeDomainPath);
    		ld.readOnly = true;
    		// A supplied sub-file table is used as is. Otherwise a name ending in ".pak", in any
    		// case, turns on the in-memory sub-file table with this name as top; any other name
    		// turns it off.
    		if(subFilesTable!=null)
    			ld.setSubFilesTable(subFilesTable);
    		else if(urlname.toLowerCase().endsWith(".pak")) {
    			ld.getSubFilesTable().setTopName(urlname);
    			ld.getSubFilesTable().setFileInMemEnabled(true);
    		}
    		else {
    			ld.getSubFilesTable().setTopName(null);
    			ld.getSubFilesTable().setFileInMemEnabled(false);
			}

            newreport = ld.loadReportFromFile(urlname, parameters, formulaParams, isEnterpriseServer, promptForParamValue);
            // In free mode, a report with subreports, drill-down children or chart objects is
            // rejected after loading. This check runs before the drill-down tree is built; the
            // byte-array loader runs it after.
            if (LCKey.isFree() && (newreport.getSubReports().length > 0 || newreport.currentNode.children().hasMoreElements() || newreport.getReportChartObjects().length > 0)){
            	throw new Exception("This report contains charts/subreports/drilldowns,\n"+
						"and only can be opened in full version,\n"+
						"please contact sales@vendor.example for more information.");
            }
            newreport.setNullDataOption(newreport.getNullDataOption(), true);

Vector<DrillDownNode> childNodes = ld.getChildNodes();
initDrillDownTree(newreport,ld.getDrillDownNode(),childNodes);
setSubReports(newreport,ld.getSubReports());
            // The loader can report an error even when loading returns a report, so a successful
            // call may still leave errorMessage set.
            if(ld.getErrorMessage()!=null)
                errorMessage = ld.getErrorMessage();
            return newreport;
        }catch(Exception ex)
        {
        	ex.printStackTrace();
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IOException(ex.toString());
        }
    }        

    private Report loadReportFromByteArray(byte[] reportData, 
				                           Vector<QueryInParamSet> parameters, 
				                           Vector formulaParams,
				                           boolean isEnterpriseServer, 
				                           boolean optimizeMemory,
				                           boolean useBackupData,
				                           String securityLevel,
				                           Hashtable<String, byte[]> rptTable) throws IOException
    {
        Report newreport = null;
        try
        {
            LoadReport ld = new LoadReport(false,optimizeMemory);
            ld.setSecurityLevel(securityLevel);
            ld.setBackupDataUsed(useBackupData);
            ld.setDrillDownReportTable(rptTable);
            ByteArrayInputStream bstream = new ByteArrayInputStream(reportData);
            DataInputStream inputstream = new DataInputStream(bstream);
            newreport = ld.loadReport(inputstream, parameters, formulaParams, isEnterpriseServer);
            newreport.setNullDataOption(newreport.getNullDataOption(), true);

Vector<DrillDownNode> childNodes = ld.getChildNodes();
initDrillDownTree(newreport,ld.getDrillDownNode(),childNodes);
setSubReports(newreport,ld.getSubReports());
            if (LCKey.isFree() && (newreport.getSubReports().length > 0 || newreport.currentNode.children().hasMoreElements() || newreport.getReportChartObjects().length > 0)){
            	throw new Exception("This report contains charts/subreports/drilldowns,\n"+
						"and only can be opened in full version,\n"+
						"please contact sales@vendor.example for more information.");
            }
            return newreport;
        }catch(Exception ex)
        {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IOException(ex.toString());
        }
    }        

	/**
	 * Return the parent reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final Object getParent()
	{
		// ServerMessage is called statically, so this parent setting is shared by all QbReport
		// instances, not kept per report.
		return ServerMessage.getParent();
	}

	/**
	 * Pass in a parent frame reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final void setParent(Object parent)
	{
		ServerMessage.setParent(parent);
	}


    /**
	 * Return the parent frame reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final Frame getFrame()
	{
		return ServerMessage.getFrame();
	}

	/**
	 * Pass in a parent frame reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final void setFrame(Frame parent)
	{
		ServerMessage.setFrame(parent);
	}
				
    /**
	 * Return the parent applet reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final Applet getApplet()
	{
		return ServerMessage.getApplet();
	}

	/**
	 * Pass in a parent applet reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final void setApplet(Applet parent)
	{
		ServerMessage.setApplet(parent);
	}
	                    
    /**
     * Return runtime exception during compute process
    */
    public final String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Return Customized Defined Function Interface
     * @return ICustomDefinedFunctions
     */
    public ICustomDefinedFunctions getCustomDefinedFunctions() {
        return Report.getCustomDefinedFunctions();
    }

    /**
     * Set Customized Defined Function
     * @param f ICustomDefinedFunctions
     */
    public void setCustomDefinedFunctions(ICustomDefinedFunctions f) {
        // The functions are set on Report statically, so they apply to every report, not just this
        // one.
        Report.setCustomDefinedFunctions( f );
    }

	public final void loadFile(String fileName) throws IOException
    {
    	//Meaningless operation for local HtmlReport
    }
    
    public Report getReportObj()
    {
        return report;
    }
    
    public final void setStringCustomizer(IStringCustomizer stringCustomizer)
    {
        report.setStringCustomizer(stringCustomizer);
    }

public TableOfContents getTableOfContentsObject()
{
    return report.getTableOfContentsObject();
}

public ReportSection getPageHeader()
{
    return report.getPageHeader();
}

public void setPageHeader(ReportSection sec)
{
    report.setPageHeader(sec);
}

public ReportSection getReportHeader()
{
    return report.getReportHeader();
}

public void setReportHeader(ReportSection sec)
{
    report.setReportHeader(sec);
}

public ReportSection getReportFooter()
{
    return report.getReportFooter();
}

public void setReportFooter(ReportSection sec)
{
    report.setReportFooter(sec);
}

public ReportSection getPageFooter()
{
    return report.getPageFooter();
}

public void setPageFooter(ReportSection sec)
{
    report.setPageFooter(sec);
}

public double getPageWidth()
{
    return report.getPageWidth();
}

public void setPageWidth(double w)
{
    report.setPageWidth(w);
}

public double getPageHeight()
{
    return report.getPageHeight();
}

public void setPageHeight(double h)
{
    report.setPageHeight(h);
}

public int getOrientation()
{
    return report.getOrientation();
}

public void setOrientation(int orient)
{
    // Unlike the other page setters, this one passes true as a second argument to the report.
    report.setOrientation(orient, true);
}

public double getTopMargin()
{
    return report.getTopMargin();
}

public void setTopMargin(double m)
{
    report.setTopMargin(m);
}

public double getBottomMargin()
{
    return report.getBottomMargin();
}

public void setBottomMargin(double m)
{
    report.setBottomMargin(m);
}

public double getLeftMargin()
{
    return report.getLeftMargin();
}

public void setLeftMargin(double m)
{
    report.setLeftMargin(m);
}

public double getRightMargin()
{
    return report.getRightMargin();
}

public void setRightMargin(double m)
{
    report.setRightMargin(m);
}

public double getDHTMLTopMargin()
{
    return report.getDHTMLTopMargin();
}
public void setDHTMLTopMargin(double m)
{
    report.setDHTMLTopMargin(m);
}
public boolean isDHTMLTopMarginRepeatOnEveryPage()
{
    return report.isDHTMLTopMarginRepeatOnEveryPage();
}
public void setDHTMLTopMarginRepeatOnEveryPage(boolean state)
{
    report.setDHTMLTopMarginRepeatOnEveryPage(state);
}
public boolean isAdjustFont()
{
    return report.isAdjustFont();
}
public void setAdjustFont(boolean state)
{
    report.setAdjustFont(state);
}

public void setFontMapping(String fontName,int style,String ttf)
{
	 // This overload passes a null encoding, so its embed value of true is never stored.
	 setFontMapping(fontName,style,ttf,null,true);
}
public void setFontMapping(String fontName,int style,String ttf,String encoding,boolean embed)
{
	// The report's existing map is changed in place and added to; a new map is created only when
	// the report has none.
	Hashtable<String, String> fontMapping = report.getFontMapping();
	if(fontMapping==null)
	{
		fontMapping=new Hashtable<String, String>();
	}
	// The map key is the font name followed by the style. For example, "Arial" with Font.BOLD
	// gives "Arial BOLD". Any style other than bold, italic or both gives " PLAIN".
	String key=fontName;
	if(style==Font.BOLD)
	{
		key+=" BOLD";
	}
	else if(style==Font.ITALIC)
	{
		key+=" ITALIC";
	}
	else if(style==(Font.BOLD|Font.ITALIC))
	{
		key+=" BOLDITALIC";
	}
	else
	{
		key+=" PLAIN";
	}
	String fontStr=null;
	// With an encoding, ("x.ttf", "Cp1252", true) is stored as "x.ttf&ENC=Cp1252&EMBED=TRUE".
	// Without one, only the file name is stored and embed is ignored.
	if(encoding!=null)
	{
		fontStr=ttf+"&ENC="+encoding+"&EMBED="+(embed?"TRUE":"FALSE");
	}
	else
	{
		fontStr=ttf;
	}
	// An existing entry with the same name and style is replaced.
	fontMapping.put(key, fontStr);
	report.setFontMapping(fontMapping);
}
public Hashtable<String, String> getFontMapping()
{
	 return report.getFontMapping();
}
public void setFontMapping(Hashtable<String, String> fontMapping)
{
	report.setFontMapping(fontMapping);
}
public String[][] getRichTextFonts()
{
    return report.getRichTextFonts();
}
public void setRichTextFonts(String[][] fontList)
{
    report.setRichTextFonts(fontList);
}

public ReportTable getTable()
{
   // Returns null when the report has no table; otherwise returns only the first one.
   if(report.getReportTables().size()==0) return null;
   return (ReportTable)report.getReportTables().elementAt(0);
}

/**
 * For interactive cross tab report; its report must set crossTabFreeForm to false first,
 * otherwise null is returned.
 * @return FixedFieldCrossTabReport
 */
public FixedFieldCrossTabReport getFixedFieldCrossTabReport()
{
	//create fixedFieldCrossTabReport only when report is fixedField cross tab report,
	if(!report.crossTabFreeForm)
		return new FixedFieldCrossTabReport(report);
	return null;
	
}

//load all chart objects in advance
public void preloadChartObjects()
{
    sellerio.reportdesigner.report.ChartObject.preLoadCharts(report, null);
}

/**
 * Every overload that takes no permissions argument passes 3900.
 */
public void export(int format, String fileName) throws Exception
{
	export( format, fileName, null, null, 3900 );
}

public void export(int format, String fileName, boolean saveAllData) throws Exception {
    export(format, fileName, null, null, 3900, saveAllData);
}

public void export(int format, String fileName, String userPass, String ownerPass, int permissions) 
	throws Exception
{
	export(format, fileName, userPass, ownerPass, permissions, false, null);
}

/**
 * Export with javascript added to the exported PDF file.
 * @param format ExportFormat
 * @param fileName String
 * @param userPass String
 * @param ownerPass String
 * @param permissions int
 * @param javaScript String
 * @throws Exception
 */
public void export(int format, String fileName, String userPass, String ownerPass, int permissions, String javaScript)
	throws Exception
{
	export(format, fileName, userPass, ownerPass, permissions, false, javaScript);
}

@Deprecated
public void export(int format, String fileName, String userPass, String ownerPass, int permissions, boolean saveAllData)
	throws Exception
{
	export(format, fileName, userPass, ownerPass, permissions, saveAllData, null);
}

private void export(int format, String fileName, String userPass, String ownerPass, int permissions, boolean saveAllData, String javaScript) 
	throws Exception
{
	// Absent passwords and JavaScript are left out because Properties, being a Hashtable, rejects
	// null values. The permissions and saveAllData values are stored as strings, such as "3900"
	// and "false".
	Properties props = new Properties();
	if(userPass!=null)props.put("usrPass", userPass);
	if(ownerPass!=null)props.put("ownerPass", ownerPass);
	props.put("permission", permissions+"");
	props.put("saveAllData", saveAllData+"");
	if(javaScript!=null) props.put("javaScript", javaScript);
    export(format, fileName, props, null);
}

public void export(int format, OutputStream out) throws Exception
{
    export(format, out, false);
}

public void export(int format, OutputStream out, boolean skipFormatTable) throws Exception
{
    export( format, out, null, null, 3900, false, null, null, skipFormatTable );
}

public void export(int format, OutputStream out, String filename) throws Exception
{
    export( format, out, null, null, 3900, false, null, filename, false );
}

public void export(int format, OutputStream out, boolean saveAllData, boolean skipFormatTable) throws Exception {
    export(format, out, null, null, 3900, saveAllData, null, null, skipFormatTable);
}

public void export(int format, OutputStream out, String userPass, String ownerPass, int permissions)
	throws Exception
{
	export(format, out, userPass, ownerPass, permissions, false, null);
}

/**
 * Export with javascript added to the exported PDF file.
 * @param format ExportFormat
 * @param out OutputStream
 * @param userPass String
 * @param ownerPass String
 * @param permissions int
 * @param javaScript String
 * @throws Exception
 */
public void export(int format, OutputStream out, String userPass, String ownerPass, int permissions, String javaScript)
	throws Exception
{
	export(format, out, userPass, ownerPass, permissions, false, javaScript);
}

@Deprecated
public void export(int format, OutputStream out, String userPass, String ownerPass, int permissions, boolean saveAllData)
	throws Exception
{
	export(format, out, userPass, ownerPass, permissions, saveAllData, null);
}

private void export(int format, OutputStream out, String userPass, String ownerPass, int permissions, boolean saveAllData, String javaScript)
	throws Exception
{
    export(format, out, userPass, ownerPass, permissions, saveAllData, javaScript, null, false);
}

public void export(int format, OutputStream out, String userPass, String ownerPass, int permissions,
                   boolean saveAllData, String javaScript, String filename, boolean skipFormatTable) throws Exception
{
    // Overloads that reach this one never limit the Excel cell split; only the full overload
    // exposes that option.
    export(format, out, userPass, ownerPass, permissions, saveAllData, javaScript, filename, false, skipFormatTable);
}

/**
 * @param format It was defined in the IExportConstant
 * @param out    Output stream for exporting
 * @param userPass User password for protecting the pdf file
 * @param ownerPass Owner password for pdf protection
 * @param permissions Controlled user behavior: print, modify, copy, annotation
 * @param saveAllData For drill down reports, if this drill down contains sub drill down
 *        reports, true for saving all of data in the exported file, including
 *        sub drill down reports' data; false for saving only this drill down
 *        report's data in the exported files, without sub drill down reports' data; 
 * @param limitExcelCellSplit If export to excel format, whether to limit the value length in one cell
 * 											instead of splitting the value in multiple excel cells.
 * @throws Exception
 */
public synchronized void export(int format, OutputStream out, String userPass, String ownerPass,
                   int permissions, boolean saveAllData, String javaScript, String filename,
                   boolean limitExcelCellSplit, boolean skipFormatTable) throws Exception
{
    // Only formats 1 and 15 also save subreports and charts under "TEMP" and pass true when saving
    // drill-down reports. All other formats save drill-down reports only, with false.
    if(format == 1 || format == 15)
    {
		saveDrillDownReports(report.currentNode, true, saveAllData, report.getSubFilesTable()); //Export drill down sub reports firstly
		saveSubReports("TEMP", true, saveAllData, format);
		saveCharts("TEMP", true);
    }
    else
    {
		saveDrillDownReports(report.currentNode, false, saveAllData, report.getSubFilesTable()); //Export drill down sub reports firstly
    }
    
    // The drill-down node is passed to the export only when a drill-down root exists and is the
    // current node; otherwise null is passed.
    if(root!=null && report.currentNode.equals(root)) //drill down report
    {
        if(getFileName()!=null) report.currentNode.setFileName(getFileName());
        report.export(format, out, filename, report.currentNode, false, -1, userPass, ownerPass, permissions, saveAllData, null, javaScript, limitExcelCellSplit, skipFormatTable);
    }
    else
        report.export(format, out, filename, null, false, -1, userPass, ownerPass, permissions, saveAllData, null, javaScript, limitExcelCellSplit, skipFormatTable);
}

/**
 * @param format It was defined in the IExportConstant
 * @param out    Output stream for exporting
 * @param exportPage Page to export
 * @throws Exception
 */
public void export(int format, OutputStream out, int exportPage) throws Exception
{
    export( format, out, exportPage, null, null, 3900, false, null, false );
}

public void export(int format, OutputStream out, int exportPage, boolean saveAllData, boolean skipFormatTable) throws Exception
{
    export( format, out, exportPage, null, null, 3900, saveAllData, null, skipFormatTable );
}

public void export(int format, OutputStream out, int exportPage, boolean saveAllData) throws Exception
{
    export( format, out, exportPage, null, null, 3900, saveAllData );
}


public void export(int format, OutputStream out, int exportPage, String userPass, String ownerPass,
                   int permissions, String javaScript) throws Exception
{
    export(format, out, exportPage, userPass, ownerPass, permissions, false, javaScript, false);
}

@Deprecated
public void export(int format, OutputStream out, int exportPage, String userPass, String ownerPass,
                   int permissions, boolean saveAllData) throws Exception
{
    export(format, out, exportPage, userPass, ownerPass, permissions, saveAllData, null, false);
}

}
