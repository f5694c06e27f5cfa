/*
 * Opens a chart designer window over a report so that a chart element can be created or edited,
 * then writes the result back into the report when the window closes. The static loadChartEditor
 * is the entry point: it either reuses a visible editor or builds a new one, then calls
 * createChart, which starts the wizard, or openChart, which loads from bytes, the report's
 * sub-file table or a file. When a ReportTable is passed, the chart's column data comes from the
 * report cells and many menus stay disabled. While the editor is open the report is covered by an
 * empty glass pane. dispose restores that pane, copies the chart name, column mapping, sub-files
 * and size back to the element, then drops reportMain.
 */
package sellerio.reportdesigner.designer;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTree;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.LoadChart;
import sellerio.chart.ReadDataFile;
import sellerio.chart.designer.ChartMain;
import sellerio.chart.designer.ChartPanel;
import sellerio.chart.designer.ChartWizard;
import sellerio.chart.designer.DrillDownTreeModel;
import sellerio.chart.designer.QbChartDesigner;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.OrgUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.IChangeDataRegistry;
import sellerio.datasourcemanager.manager.IChangeDataRegistryPlus;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.ChartObject;
import sellerio.reportdesigner.report.Report;
import sellerio.reportorganizer.manager.OrganizerClient;
import sellerio.util.internal.TransposeRS;

public class ChartEditor extends ChartMain {
 		
	private static final Logger LOGGER = Logger.getLogger(ChartEditor.class.getName());
	/**
	 * Static, so the canvas-resize warning in updatePanelSize appears at most once across all
	 * editor instances.
	 */
	private static boolean isWarningShown = false;
	/**
	 * When true, dispose reselects the chart object and then the master section, and afterwards
	 * clears this flag, masterSectionParentPanel and reportChartObject.
	 */
	boolean reopenMasterSection = false;
	JPanel masterSectionParentPanel;
	
	/**
	 * The report element that receives the chart name, column mapping and size on dispose. If it
	 * is null, several methods fill it from reportMain.selectedObject when that is a
	 * ReportChartObject.
	 */
	ReportChartObject reportChartObject;
	ReportElementPanel reportChartPanel;
	private ReportMain reportMain;
	private boolean iconified = false;
	/**
	 * True only when a ReportTable was supplied. It selects the report-data loading path and the
	 * reduced menu set.
	 */
	private boolean useReportData = true;
	/**
	 * Chooses between the new-chart and edit-existing branches both in loading and in dispose.
	 */
	private boolean createFile = false;
	/**
	 * Chart captured when the editor is reused while iconified; windowDeiconified reapplies it and
	 * clears it.
	 */
	private Chart reloadFile = null;
	/**
	 * Glass pane of the report window before this editor covered it; dispose puts it back.
	 */
	private Component oldGlassPane = null;

	/**
	 * One-shot flags: updatePanelSize fits the canvas to the report element, and updateRptEltSize
	 * fits the element to the chart. Each method clears its flag on first use.
	 */
	private boolean updatePanelSize = false;
	private boolean updateRptEltSize = false;
	/**
	 * Column data taken from the report. On dispose its column names become the element's
	 * colDataMapping.
	 */
	private ColData[] rptColData = null;
	
	/**
	 * Registry settings are copied from reportMain before init so the designer starts with them.
	 * The chart handle is then processed before any chart is created or opened.
	 */
	private ChartEditor(ReportMain reportMain, Report report, ReportTable tbl, ReportCell[] cells, 
			boolean useSummaryData, String[] colDataMapping, String fileName, byte[] bytes, boolean createFile, boolean importExistingChart) throws Exception {
		super(new ChartPanel(null));
		setPresetDataRegistry(reportMain.getPresetDataRegistry());
		setBrowseDirectories(reportMain.getBrowseDirectories());
		setDataRegistryHiddenNodes(reportMain.getDataRegistryHiddenNodes());
		useReportData = tbl != null;
		this.reportMain = reportMain;
		this.createFile = createFile;
		init();
		processQbChartDesigner();
		
		if (createFile) {
			createChart(report,tbl,cells,useSummaryData,fileName,importExistingChart);
		} else {
			openChart(report,tbl,cells,useSummaryData,colDataMapping,fileName,bytes);
		}
	}
		
	
	/**
	 * Returns the editor shown, or null on any failure. editorObject is cast to ChartEditor, so it
	 * must be null or a ChartEditor.
	 */
	static Object loadChartEditor(ReportMain reportMain, Report report, ReportTable tbl, 
			ReportCell[] cells, boolean useSummaryData, String[] colDataMapping, 
			Object editorObject, String fileName, byte[] bytes, boolean createFile, boolean importExistingChart) {
		try {
			ChartEditor editor = null;
			if (editorObject != null && ((ChartEditor)editorObject).isVisible() ) {
				editor = (ChartEditor)editorObject;
				editor.createFile = createFile;
				editor.setReportMain(reportMain);
				editor.useReportData = tbl != null;
				// The current chart is closed before the new one is loaded into the reused window.
				editor.do_CloseChart();
				
				if (createFile) {
					editor.createChart(report,tbl,cells,useSummaryData,fileName,importExistingChart);
				} else {
					editor.openChart(report,tbl,cells,useSummaryData,colDataMapping,fileName,bytes);
				}
				// windowDeiconified closes and resets the chart, so the freshly loaded chart is
				// kept here to be put back.
				if (editor.iconified) {
					editor.reloadFile = editor.getChart();
				}
			} else {
				editor = new ChartEditor(reportMain,report,tbl,cells,useSummaryData,colDataMapping,fileName,bytes,createFile,importExistingChart);
			}
			// The current pane is saved before the blocking EmptyGlassPane replaces it.
			editor.oldGlassPane = reportMain.getGlassPane();
			editor.setRecentColors(reportMain.getRecentColors());
			EmptyGlassPane p = new EmptyGlassPane();
			reportMain.setGlassPane(p);
			p.setVisible(true);
			editor.setVisible(true);
			editor.toFront();
			if (editor.chartWizard != null) {
				editor.chartWizard.toFront();
			}
			return editor;
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Failed to load chart editor", ex);
			// openChart throws an Exception with message "CANCEL" when the user backs out of
			// opening a file; that case returns null without a dialog.
			if ("CANCEL".equals(ex.getMessage())) {
				return null;
			}
			new JMessageDialog(reportMain,LanguageEncoder.getText("Warning"),ex.toString());
			return null;
		} 
	}
	
	protected void setPosition(){
		super.setPosition();
		setLocationRelativeTo(reportMain);
	}

	private void processQbChartDesigner() {
		if (reportMain.getChartHandle() != null) {
			reportMain.getChartHandle().processDesigner(new QbChartDesigner(null,this));
		}		
	}
	
	/**
	 * The frame is raised only when visible, but the wizard is raised either way.
	 */
	public void toFront() {
		if (isVisible()) {
			super.toFront();
		}
		if (chartWizard != null) {
			chartWizard.toFront();
		}
	}
	
	private void setReportMain(ReportMain main) {
		if (main != null) {
		  reportMain = main;
		}
	}
	 
	/**
	 * updatePanelSize is set so the new chart's canvas is later fitted to the report element's
	 * size.
	 */
	private void createChart(Report report, ReportTable tbl, ReportCell[] cells, 
			boolean useSummaryData, String fileName, boolean importExistingChart) {
		
		updatePanelSize = true;
		
		if (fileName != null && !fileName.equals("")) {
			setFileName(fileName);
		}
		
				
		if (useReportData) {
			chartWizard = new ChartWizard(this,LanguageEncoder.getText("Insert Chart"));
			// The wizard gets the report's column data, which is also kept in rptColData for the
			// mapping written on dispose.
			chartWizard.newchartType(rptColData=ChartObject.getColData(report,tbl,cells,useSummaryData,null),3);
			chartWizard.setVisible(true);
			if (chartPanel.chart != null) {
				chartPanel.chart.sourceData = 0;
				// The report columns are stored on the chart as its original in-memory source,
				// which dispose reads for transposed charts.
				chartPanel.chart.originalColDataFromMemSource = rptColData;
			}
		} else {
			setVisible(true);
			chartWizard = new ChartWizard(this);
			chartWizard.init();
			// Outside report-data mode the window is shown first; importExistingChart opens an
			// existing file through do_Open instead of starting a new chart.
			if (importExistingChart) {
				do_Open();
			} else {
				chartWizard.newChart(true,false);
			}
		}
	}
	
	/**
	 * In report-data mode the chart is read from the element's bytes when present, else by name
	 * from the report's sub-file table, with report columns mapped through colDataMapping.
	 */
	private void openChart(Report report, ReportTable tbl, ReportCell[] cells, 
			boolean useSummaryData, String[] colDataMapping, String fileName, byte[] bytes) throws Exception {
		
		Chart chart = null;
		if (useReportData) {
			if (bytes != null) {
				chart = ChartObject.openChart(new ByteArrayInputStream(bytes),
					rptColData=ChartObject.getColData(report,tbl,cells,useSummaryData,colDataMapping),true,null);
			} else {
				chart = ChartObject.openChart(report.getSubFilesTable(),fileName,rptColData=ChartObject.getColData(report,tbl,cells,useSummaryData,colDataMapping),null);
			}
			ColData[] reportColData = ChartObject.getUnmappedColData(report,tbl,cells,useSummaryData);
			ColData[] chartColData = chart.colData;
			// The comparison uses the report's unmapped columns, transposed on chart.transposeCol
			// first when the chart is transposed. That way both sides have the same shape.
			ColData[] colData =   chart.isTransposed ? 
				ColData.getColData(TransposeRS.doTranspose(reportColData,chart.transposeCol)) : 
				reportColData;
					
			boolean colDataCompatible = ColData.isColDataCompatible(colData,chartColData); 
			// On a mismatch the chart is rebuilt on the report's columns, and openNewChart is told
			// the data changed.
			if (!colDataCompatible) {
				chart = chart.setNewData(colData,true);
				chart.originalColDataFromMemSource = reportColData; 
			}
			chart.setSubFilesTable(report.getSubFilesTable());	
			openNewChart(chart,fileName,!colDataCompatible);
			setDrillDownTree(new JTree(new DrillDownTreeModel(getChart().currentNode)));
			do_enable();
		} else {
			// Without report data, a chart stored in the report's sub-files is read directly; a
			// name ending in ".tpl" (any case) is loaded with the template flag.
			if (report.getSubFilesTable() != null &&
					report.getSubFilesTable().containsKey(fileName)) {
				ReadDataFile readfile = new ReadDataFile();
				DataInput in = readfile.getInputStream(report.getSubFilesTable(),fileName);
				LoadChart loadChart = new LoadChart();
				chart = loadChart.load(null,in,fileName.toLowerCase().endsWith(".tpl"),null);
				openNewChart(chart,fileName);
				chart.setSubFilesTable(report.getSubFilesTable());
				setDrillDownTree(new JTree(new DrillDownTreeModel(getChart().currentNode)));
				do_enable();			
			} else {
				// Otherwise the chart is opened through the normal file path; a false result
				// becomes the "CANCEL" exception handled in loadChartEditor.
				if (!do_openChart(fileName,bytes)) {
					throw(new Exception("CANCEL"));
				}
				do_enable();
			}
		}
	}

	public void do_New() {
		super.do_New();
		// After a new chart, the canvas will be fitted to the report element.
		updatePanelSize = true;
	}
	
	/**
	 * Opening a file reverses the sizing direction: the canvas keeps the file's size and the
	 * report element is resized to match it right away.
	 */
	public void do_Open() {
		updatePanelSize = false;
		super.do_Open();
		updateRptEltSize = true;
		updateRptEltSize();
	}
	
	protected void do_disable() {
		super.do_disable();
		// New and Open are only disabled in report-data mode.
		if (!useReportData) {
			return;
		}
		// Disable the New and Open
		newitem.setEnabled(false);
		openitem.setEnabled(false);
	}
	
	protected void do_enable() {
		super.do_enable();
		saveasitem.setEnabled(true);
		exportitem.setEnabled(true);
		// Save As and Export are enabled in both modes; the rest of the method applies only to
		// report-data mode.
		allowOpeningSaveAsDialogForSaveColorsForCategories = true;
		
		if (!useReportData) {
			return;
		}
		
		// In report-data mode the data comes from the report, so menus that would change the data
		// source, close the chart or refresh it are kept off.
		modifydataitem.setEnabled(false);
		modifyparamitem.setEnabled(false);
		newitem.setEnabled(false);
		openitem.setEnabled(false);
		closeitem.setEnabled(false);
		refreshitem.setEnabled(false);
		schedulerefreshitem.setEnabled(false);
		histogramitem.setEnabled(false);
		aggregationItem.setEnabled(false);
		zoomitem.setEnabled(false);
		aboutitem.setEnabled(false);
		drillDownmenu.setEnabled(false);
	}
	
	public void windowIconified(WindowEvent e) {
		// Iconify state is only tracked when running under an applet, which also gates
		// windowDeiconified.
		if (ServerMessage.getApplet() != null) {
			iconified = true;	
		}
	}
	
	public void windowDeiconified(WindowEvent e) {
		if (reloadFile != null && iconified && ServerMessage.getApplet() != null) {
			do_CloseChart();
			setNewChart(reloadFile);
			reloadFile = null;
			iconified = false;
		}
	}
	
	/**
	 * The new registry and hidden nodes are stored before the wizard restarts a new chart with
	 * them.
	 */
	public void launchNewDataReg(String dataReg, Vector<String> invisibleNodes) {
		setPresetDataRegistry(dataReg);
		setDataRegistryHiddenNodes(invisibleNodes);
		toFront();
		if (chartWizard != null) {
			chartWizard.toFront();
			chartWizard.newChart();
		}
	}
	
	 public void dispose() {
		 try {
			 // A null reportMain means write-back already happened, so only the frame is disposed.
			 if (reportMain == null) {
				 try {
					 super.dispose();
					 return;
				 } catch (Exception ex) {
					 LOGGER.log(Level.FINEST,"Can't dispose of ChartMain", ex); 
					 return;
				 }				 
			 }
			 
			 // The registry choices made here are passed back to the report before the window is
			 // hidden and the glass pane restored.
			 reportMain.setPresetDataRegistry(getPresetDataRegistry());
			 reportMain.setDataRegistryHiddenNodes(getDataRegistryHiddenNodes());
			 setVisible(false);
			 reportMain.getGlassPane().setVisible(false);
			 reportMain.setGlassPane(oldGlassPane);
			 
			 if (reopenMasterSection) {
				 try {
					 reportMain.selectedObject = reportChartObject;
					 reportMain.selectedPanel = reportMain.designPanel.rulerPanel.getMasterSectionPanel();
				 } catch (Exception e) {
					 LOGGER.log(Level.FINEST, "Cannot select the chart",e);
				 }
			 }
			 
			 if (createFile) {
				 String chtName = getChartFile();
				 //if report is pack format and create a new chart,
				 //then chart data need to be store at pak as well
				 if (chtName!=null && (OrgUtil.isPackChartData(chtName) || this.reportMain.isReportOpenedInPakFormat() || 
						 (this.reportMain.getFileName() != null && this.reportMain.getFileName().toUpperCase().endsWith(".PAK"))))
				 {
				   Chart chart = getChart();
				   if (chart != null) {
				     reportMain.mergeSubFilesTable(chart.getSubFilesTable());
				   }
				 }
				 if (chtName != null && reportMain.fileExists(chtName)) {
					 reportMain.setModified(true);
					 reportChartObject.setText(chtName);
					 Chart chart = getChart();
					 // Unless the report-data-changed dialog is showing, the mapping comes from
					 // the chart. Transposed charts use the original report columns, not the
					 // transposed ones.
					 if (!isShowReportDataHasChangedDialog() && chart != null) {
						 if (!chart.isTransposed) {
							 rptColData = chart.colData;
						 } else {
							 rptColData = chart.originalColDataFromMemSource; 
						 }
					 }
					 if (chart != null && rptColData != null) {
						 // For example, three columns named A, B and C give the mapping
						 // {"A","B","C"}.
						 String colDataMap[] = new String[rptColData.length];
						 for (int i=0;i<rptColData.length;i++) {
							 colDataMap[i]=rptColData[i].getName();
						 }
						 reportChartObject.setColDataMapping(colDataMap);
					 }
					 reportMain.repaintPanel(reportMain.selectedPanel);
				 } else if (reportMain.selectedObject == null) {  // if after master section closed we still want to delete chart element
					reportMain.setInsertChart(true);
					reportMain.deleteElt(reportChartObject,reportChartPanel,false,0,null);
					reportMain.setInsertChart(false);
				} else {
					reportMain.setInsertChart(true);
					reportMain.deleteElt();
					reportMain.setInsertChart(false);
				 }
			 } else {
				 // Existing-chart branch: chtName is dereferenced below without a null check, so
				 // getChartFile must return a name here.
				 String chtName = getChartFile();
				 Chart chart = getChart();
				 if (chart != null) {
				    reportMain.mergeSubFilesTable(chart.getSubFilesTable());
				 }
				 if (reportChartObject == null && reportMain.selectedObject instanceof ReportChartObject) {
					reportChartObject = (ReportChartObject)reportMain.selectedObject;
				 }
				 if (chart != null && rptColData != null) {
					 if (!isShowReportDataHasChangedDialog()) {
						 if (!chart.isTransposed) {
							 rptColData = chart.colData;
						 } else {
							 rptColData = chart.originalColDataFromMemSource;
						 }
					 }
					 String colDataMap[] = new String[rptColData.length];
					 for (int i=0;i<rptColData.length;i++) {
						 colDataMap[i]=rptColData[i].getName();
					 }
					 reportChartObject.setColDataMapping(colDataMap);
				 }
				 if (!chtName.equals(reportChartObject.getText())) {
					 reportChartObject.setText(chtName);
					 reportMain.repaintPanel(reportMain.selectedPanel);
				 }
				 // The stored bytes are refreshed from the chart's sub-files only when the element
				 // already carried bytes.
				 if (reportChartObject.getBytes() != null && chart != null) {
				   reportChartObject.setBytes(chart.getSubFilesTable().get(chtName));
				 }
				 // An element whose chart file no longer exists is deleted from the report.
				 if (!reportMain.fileExists(chtName)) {
				   reportMain.deleteElt();
				 }
			 }
			 if (reportChartObject != null) {
			     Chart chart = getChart();
			     if (chart != null) {
				   // The element takes the chart's final size, converted to inches.
				   reportChartObject.setWidth(QbUtil.toInch(chart.getSize().getWidth()));
				   reportChartObject.setHeight(QbUtil.toInch(chart.getSize().getHeight()));
			     }
			 }
			 reportMain.setInsertChart(false);
			 if (reopenMasterSection) {
				 try {
				   reportMain.selectedObject = reportMain.designPanel.rulerPanel.getMasterSectionPanel().getElement();
				   reportMain.setEltText(masterSectionParentPanel);
				 } catch (Exception e) {
					 LOGGER.log(Level.FINEST, "Cannot select the master section",e);
				 }
				 reopenMasterSection = false;
				 masterSectionParentPanel = null;				
				 reportChartObject = null;
			 }
			 // Clearing reportMain makes a later dispose take the early path at the top.
			 reportMain = null;
			 super.dispose();
			 Runtime.getRuntime().gc();
		 } catch (Exception ex) {
			 LOGGER.log(Level.FINEST,"Can't dispose of ChartEditor", ex); 
		 }
	 }
	 
	 protected boolean isReportVersion() {
			return true; 
	 }
	 
		
	protected boolean isUsingReportToolBar() {
		return useReportData;
	}
	
    public void windowDeactivated (WindowEvent e) {
    	if (reportMain != null) {
    		// Marks the report window so it brings this editor back to the front.
    		reportMain.bringChartEditorToFront = true;
    	}
    }

	/**
	 * Runs once per set flag. The canvas takes the report element's width and height, and an
	 * existing chart is recomputed and repainted at once.
	 */
	public void updatePanelSize() {
		if (!updatePanelSize) {
			return;
		}
		updatePanelSize = false;
		
		if (reportChartObject == null && reportMain.selectedObject instanceof ReportChartObject) {
			reportChartObject = (ReportChartObject)reportMain.selectedObject;
		}

		if (chartPanel != null && reportChartObject != null) {
			if (!isWarningShown) {
				new JMessageDialog(this,LanguageEncoder.getText("Warning"),LanguageEncoder.getText("Chart canvas size is going to change base on the size of chart cell in the report."));
				isWarningShown=true;
			}
			chartPanel.setSize(reportChartObject.getWidthOfElement(),reportChartObject.getHeightOfElement(),true);
			if (chartPanel.chart != null) {
				chartPanel.setRecompute();
				chartPanel.paint(chartPanel.getGraphics());
			}
		}
	}
	
	/**
	 * Runs once per set flag: the element takes the loaded chart's size in inches.
	 */
	private void updateRptEltSize() {
		if (!updateRptEltSize) {
			return;
		}
		updateRptEltSize = false;
		
		if (reportChartObject == null && reportMain.selectedObject instanceof ReportChartObject) {
			reportChartObject = (ReportChartObject)reportMain.selectedObject;
		}

		if (chartPanel != null && reportChartObject != null && chartPanel.chart != null) {
			  reportChartObject.setWidth(QbUtil.toInch(chartPanel.chart.getSize().getWidth()));
			  reportChartObject.setHeight(QbUtil.toInch(chartPanel.chart.getSize().getHeight()));
		  }		
	}
	
	/**
	 * This method and the ones after it delegate to reportMain, so they rely on dispose not having
	 * cleared it yet.
	 */
	public String getLoginUser() {
		return reportMain.getLoginUser();
	}

	public boolean isChangeDataRegistryEnabled() {
		return reportMain.isChangeDataRegistryEnabled();
	}

	public IChangeDataRegistry getChangeDataRegObj() {
		return reportMain.getChangeDataRegObj(this);
	}

	public IChangeDataRegistryPlus getChangeDataRegPlusObj() {
		return reportMain.getChangeDataRegPlusObj();
	}

	public boolean canModify() {
		return reportMain.canModify();
	}
	
	/**
	 * A non-empty sub-file table on the report is what marks it as a pak file.
	 */
	public boolean isReportPakFile() {
		return reportMain.getSubFilesTable() != null &&
		    reportMain.getSubFilesTable().size() > 0;
	} 

	public boolean useReportData() {
		return useReportData;
	} 

	/**
	 * The editor counts as launched from the organizer when the report supplies the extended
	 * change-data-registry object.
	 */
	public boolean isFromOrganizer() {
		return getChangeDataRegPlusObj() != null;
	} 
	
	public void setModified() {
		if (isFromOrganizer()) {
			//reset session timeout counter when editing in designer
			OrganizerClient.resetJavaScriptSessionTimeout();
		}
		super.setModified();
	}	
	
	public boolean isSaas() {
		// The SaaS flag is only consulted from the server when running from the organizer.
		if (isFromOrganizer()) {
			return ServerMessage.isSaas();
		} else {
			return false;
		}
	}
	
}
