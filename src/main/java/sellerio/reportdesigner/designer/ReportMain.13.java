package sellerio.reportdesigner.designer;

import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.event.ChangeListener;
import sellerio.common.param.Param;
import sellerio.common.paramquery.EnterParamDialog;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.DataSourceManagerListener;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.IDBProvider;
import sellerio.reportdesigner.util.IReportMain;

/**
 * Main designer window. It holds the open report, the current selection and the sub-report file
 * table, and runs the parameter, sub-section and appearance dialogs against the open report.
 */
public class ReportMain extends JFrame implements WindowListener, ChangeListener, KeyListener, IReportMain 
{
	
	private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());  

	public Report report;


	/**
	 * Shared with LoadReport and SaveReport. When a report is opened in pak format, sub-files are
	 * read from and written to this table by file name.
	 */
	private FileInMemTable subFilesTable = new FileInMemTable();  




	protected ReportWizard wizard;


	private boolean saveWithNoData = false; 

	public ReportWizard getReportWizard()
	{
		return wizard;
	}


	public ReportMenuBar menuBar;

	public DesignPanel designPanel;


	ReportElement selectedObject;
	ReportElementPanel selectedPanel;

	public boolean isDesignMode = true;



	Formula selectedFormula = null;
	Script selectedScript = null;
	String[] selectedDatabaseField = null;
	String selectedDatabaseFieldAggr = null;
	short selectedColumnAggrIndex = -1;
	/**
	 * Used as a 1-based position. setSubReportParameterSharing writes to slot currentReportIndex -
	 * 1 of the main report's sub-report array, so the value 0 there ends in the error dialog.
	 */
	private int currentReportIndex = 0;


	/**
	 * Must stay in the same order as the main report's sub-report array. The save loop in
	 * setSubReportParameterSharing pairs the two by index.
	 */
	protected Vector<SubReportObject> subReports = new Vector<SubReportObject>();







	public boolean isFromOrganizer()
	{
		return false;
	}

	public String getURL(String file)
	{
		return null;
	}

	public int displayRowState = 0;

	private IDBProvider dbProvider = null;

	private boolean forceNewReport = false;
	private String[] defaultParamNames = null;

	private boolean defaultValueRequiredForParameters = false;

        /**
         * Stays null until the first listener is added, so getDataSourceManagerListeners can
         * return null.
         */
        private Vector<DataSourceManagerListener> managerListeners = null;
	public String relativeDomainPath = "";
	
	protected boolean isReportOpenedInPakFormat = false;



	public void setDBProvider(IDBProvider provider)
	{
		dbProvider = provider;
	}



	/**
	 * Reloads the main report from disk instead of using the one in memory. When the open report
	 * has a parent node, it loads the parent's file. Only a FileNotFoundException starts the
	 * fallbacks; other load errors reach the caller.
	 */
	private Report getMainReport() throws Exception
	{


		LoadReport lr = new LoadReport(true);
		lr.setSubFilesTable(subFilesTable);
		lr.setRelativeDomainPath(relativeDomainPath);

		lr.setBackupDataUsed(true);



		String filename = getFileName();
		if (report.parentNode != null)
		{
			filename = report.parentNode.getFileName();
		}







		Report mainReport = null; 

		try
		{
			// In pak format the bytes come from subFilesTable, but only when the table has an
			// entry for this exact file name.
			if ((isReportOpenedInPakFormat() == true) && subFilesTable.containsKey(filename))
			{
				mainReport = lr.loadPakReportFromByteArray(filename, subFilesTable.get(filename));
			}
			else
				mainReport = lr.loadReportFromFile(filename);
		}
		catch (FileNotFoundException ex)
		{
			LOGGER.log(Level.FINEST,"Failed to load report from file", ex);
			// fall back to the .rpt file, then to the templates directory
			try
			{
				// Example: "C:\rep\a.xml" is first retried as "C:\rep\a.rpt". If that also fails,
				// the retry is "a.rpt" in the templates directory. A failure there is not caught.
				if (filename.endsWith(".xml"))
				{
					filename = filename.substring(0, filename.length() - 4) + ".rpt";
				}
				mainReport = lr.loadReportFromFile(filename);

			} 
			catch (IOException ioe) 
			{
				LOGGER.log(Level.FINEST,"Failed to load report from file", ioe);
				// Backslashes are turned into slashes first, so the bare file name is cut out the
				// same way for either separator.
				filename = filename.replace('\\', '/');
				filename = filename.substring(filename.lastIndexOf('/') + 1, filename.length());
				mainReport = lr.loadReportFromFile(getTemplatesDirectory() + filename);
			}
		}




		return mainReport;





	}


	public void setSubReportParameterSharing() 
	{


		try
		{

			Report mainReport = getMainReport();    

			Report[] subArray = mainReport.getSubReportArray();
			// Puts the in-memory sub-report being edited into the loaded main report. The dialog
			// and the saves below then see unsaved edits rather than the copy on disk.
			subArray[currentReportIndex - 1] = report;				



			ParameterShareDialog pDialog = new ParameterShareDialog(this, mainReport, report, currentReportIndex);
			pDialog.setVisible(true);

			// Only modified sub-reports are written, each to the file of the SubReportObject at
			// the same index.
			for (int i = 0; (subArray != null) && (i < subArray.length); i++)
			{
				if ((subArray[i] != null) && subArray[i].modified)
				{
					SaveReport saveReport = new SaveReport(subArray[i], this.isDesignMode);
					saveReport.setSaveNoData(saveWithNoData);
					saveReport.setSubFilesTable(subFilesTable);						
					SubReportObject sro = subReports.elementAt(i);
					saveToFile(saveReport, sro.getFileName(), isReportOpenedInPakFormat());
					// After a pak-format save the new bytes are in subFilesTable. They are copied
					// into the SubReportObject so it matches what was saved.
					if((subFilesTable != null)  && 
							(subFilesTable.containsKey(sro.getFileName())) )
					{



						sro.setByteArray(subFilesTable.get(sro.getFileName()));
					}
				}
			}


			// The main report is saved after its sub-reports, together with the subReports list
			// and file table.
			if (mainReport.modified)
			{



				SaveReport saveReport = new SaveReport(mainReport, this.isDesignMode);
				saveReport.setSaveNoData(saveWithNoData);
				saveReport.setSubReports(subReports);
				saveReport.setSubFilesTable(subFilesTable);						
				saveReport.setDrillDownNode(mainReport.currentNode);

				String filename = getFileName();	    		
				saveToFile(saveReport, filename, isReportOpenedInPakFormat());					  		        

			}		

			if (pDialog.isModified())setModified();

		} 
		catch (Exception ex) 
		{
			LOGGER.log(Level.FINE,"Failed to set sub-report parameter mapping", ex);
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
		}	  	



	}

	public void setSubReportParameters() 
	{

		try
		{
			SubReportParameterDialog sDialog = new SubReportParameterDialog(this, report, subReports);			
			sDialog.setVisible(true);

			if (sDialog.isModified())setModified();





		} catch (Exception ex) 
		{
			LOGGER.log(Level.FINE,"Failed to set sub-report parameters", ex);
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
		}

	}


	public void setChartParametersMapping() 
	{
		try
		{
			ChartParameterMappingDialog sDialog = new ChartParameterMappingDialog(this, report);

			sDialog.setVisible(true);

			if (sDialog.isModified())setModified();

		} catch (Exception ex) 
		{
			LOGGER.log(Level.FINE,"Failed to set chart parameters mapping", ex);
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
		}


	}

	public void setForceNewReport(boolean state)
	{
		forceNewReport = state;
	}

	public boolean  isForceNewReport()
	{
		return forceNewReport;
	}








	/**
	 * Inserts a new section right after the selected one in its parent. The backup is taken before
	 * the change so undo can restore it, and undo stays disabled while the change is made.
	 */
	void addSubSection() 
	{
		if ((selectedObject != null) && (selectedObject instanceof ReportSection)) 
		{
			createBackupReport();
			menuBar.setUndoEnabled(false);
			ReportSection section = (ReportSection) selectedObject;
			ReportSection parent = section.getParentSection();

			if (parent != null) {
				try {
					int index = parent.getSectionIndex(section);

					// A negative index means the parent does not list the section, so the new one
					// goes at the end.
					if (index < 0)
						index = parent.getSectionCount();
					else
						index++;

					parent.insertSection(index);
				} catch (Exception ex) 
				{
					// If insertion fails, the parent appends a section instead, so the user still
					// gets one.
					LOGGER.log(Level.FINEST,"Failed to insert section, adding it as a new one", ex);
					parent.addSection();
				}
			} else 
			{
				// With no parent, the new section becomes the first child of the selected section.
				try {
					section.insertSection(0);
				} catch (Exception ex) 
				{
					LOGGER.log(Level.FINEST,"Failed to insert section, adding it as a new one", ex);
					section.addSection();
				}
			}

			setModified();
			menuBar.setUndoEnabled(true);
			updatePanel();
			updateReportExplorer();
			designPanel.rulerPanel.yRuler.updateYRuler();



			// recreate the guide lines so they follow the new section layout
			if (this.report.vGuideLines == null) return;
			for(int i = 0; i < this.report.vGuideLines.size(); i++)
			{
				GuideLine cell = this.report.vGuideLines.elementAt(i);
				GuideLine gl = designPanel.rulerPanel.createGuideLine(cell.getX(),cell.getY(),true, null); 
				gl.copyElts(cell);
				gl.alignElts();

				this.report.replaceGuideLine(cell,gl);
				designPanel.rulerPanel.removeGuideLine(cell);
			}



			repaintPanel();





		}
	}

	void removeSubSection() 
	{
		if ((selectedObject != null) && (selectedObject instanceof ReportSection)) 
		{
			createBackupReport();
			menuBar.setUndoEnabled(false);
			ReportSection section = (ReportSection) selectedObject;

			ReportSection parent = section.getParentSection();
			// A section with no parent is not removed, yet the report is still marked modified and
			// the views are refreshed.
			if (parent != null)
				parent.removeSection(section);

			setModified();
			menuBar.setUndoEnabled(true);
			updatePanel();
			designPanel.rulerPanel.yRuler.updateYRuler();
			updateReportExplorer();
		}
	}


	public void setSelectedFormula(Formula formula) 
	{
		selectedFormula = formula;
	}

	public Formula getSelectedFormula() 
	{
		return selectedFormula;
	}

	public void setSelectedScript(Script script) 
	{
		selectedScript = script;
	}

	public Script getSelectedScript() 
	{
		return selectedScript;
	}

	public void setSelectedDatabaseField(String[] df) 
	{
		selectedDatabaseField = df;
	}

	public String[] getSelectedDatabaseField() 
	{
		return selectedDatabaseField;
	}

	public void setSelectedDatabaseFieldAggr(String aggr) 
	{
		selectedDatabaseFieldAggr = aggr;
	}

	public String getSelectedDatabaseFieldAggr() 
	{
		return selectedDatabaseFieldAggr;
	}

	public void setSelectedColumnAggrIndex(short cAggrIdx) 
	{
		selectedColumnAggrIndex = cAggrIdx;
	}

	public short getSelectedColumnAggrIndex() 
	{
		return selectedColumnAggrIndex;
	}


	/**
	 * Prompts for parameter values before a preview. It returns false only when the user cancels a
	 * dialog; true means the preview may go on.
	 */
	private boolean promptParamValue() {

		// Reports whose original source data is above 0 are never prompted.
		if (report.getOriginalSourceData() > 0) {
			return true;
		}


		if ((report.dbInfo != null) && (report.dbInfo instanceof SalesForceQueryFileInfo))
		{
			if (((SalesForceQueryFileInfo)report.dbInfo).isParameterized() == false) 
			{
				return true;
			}
		}        
		Report[] subReportArray = report.getSubReportArray();




		if(subReportArray != null)
		{
			// For each sub-report with a security parameter map, the preview security level's
			// values are copied into the sub-report's query parameters. securityParams is read by
			// the same index as masterParams.
			for(Report element : subReportArray)
			{
				if ((element != null) && (element.getSecurityQueryParameterMap() != null)&& 
						(report.getPreviewSecurityLevel() != null )&&
						(element.dbInfo instanceof QueryFileInfo))
				{
					QueryInParam[] masterParams = ((QueryFileInfo)element.dbInfo).getInSet().getParameter();                      


					IQueryInParam[] securityParams = QueryParser.verifyParameters(masterParams, (IQueryInParam[]) element.getSecurityQueryParameterMap().get(report.getPreviewSecurityLevel()));
					if (securityParams != null) 
					{

						boolean different = false;

						for (int j = 0; j < masterParams.length; j++) 
						{
							// Multi-value parameters carry a Vector of values, so they are
							// compared and copied with getValues and setValues instead of
							// getValue.
							if (masterParams[j] instanceof QueryMultiValueInParam) 
							{
								Object sourceObj = ((QueryMultiValueInParam) securityParams[j]).getValues();

								if (!different) 
								{      
									Object destObj = ((QueryMultiValueInParam) masterParams[j]).getValues();                                                

									if ((sourceObj != null) && (destObj != null)) 
									{
										if (!sourceObj.equals(destObj)) 
										{
											different = true;
										}
									} else if ((sourceObj != null) || (destObj != null)) 
									{
										different = true;
									}
								}
								((QueryMultiValueInParam) masterParams[j]).setValues((java.util.Vector) sourceObj);
							} else 
							{
								Object sourceObj = securityParams[j].getValue();

								if (!different) 
								{
									Object destObj = masterParams[j].getValue();
									if ((sourceObj != null) && (destObj != null)) 
									{
										if (!sourceObj.equals(destObj)) 
										{
											different = true;
										}
									} else if ((sourceObj != null) || (destObj != null)) 
									{
										different = true;
									}
								}
								masterParams[j].setValue(sourceObj);
							}
						}
					}

				}

			}
		}






		// The main report's security-level values are applied the same way. Parameters the level
		// leaves null are collected so the user can be asked for just those.
		if (report.getPreviewSecurityLevel() != null
				&& report.getSecurityQueryParameterMap() != null
				&& report.dbInfo != null
				&& report.dbInfo instanceof QueryFileInfo) 
		{
			QueryInParam[] masterParams = ((QueryFileInfo) report.dbInfo).getInSet().getParameter();

			IQueryInParam[] securityParams = QueryParser.verifyParameters(masterParams, (IQueryInParam[]) report.getSecurityQueryParameterMap().get(report.getPreviewSecurityLevel()));
			Vector<QueryInParam> unselectedParameters = new Vector<QueryInParam>();
			if (securityParams != null) 
			{

				boolean different = false;


				for (int i = 0; i < masterParams.length; i++) 
				{
					if (masterParams[i] instanceof QueryMultiValueInParam) 
					{
						Object sourceObj = ((QueryMultiValueInParam) securityParams[i]).getValues();
						if (!different) 
						{
							Object destObj = ((QueryMultiValueInParam) masterParams[i]).getValues();                                                

							if ((sourceObj != null) && (destObj != null)) 
							{
								if (!sourceObj.equals(destObj)) 
								{
									different = true;
								}
							} 
							else if ((sourceObj != null) || (destObj != null)) 
							{
								different = true;
							}
						}

						if (sourceObj == null)
							unselectedParameters.addElement(masterParams[i]);

						((QueryMultiValueInParam) masterParams[i]).setValues((java.util.Vector) sourceObj);
					} else 
					{
						Object sourceObj = securityParams[i].getValue();

						if (!different) 
						{
							Object destObj = masterParams[i].getValue();
							if ((sourceObj != null) && (destObj != null)) 
							{
								if (!sourceObj.equals(destObj)) 
								{
									different = true;
								}
							} 
							else if ((sourceObj != null) || (destObj != null)) 
							{
								different = true;
							}
						}
						if (sourceObj == null)
							unselectedParameters.addElement(masterParams[i]);

						masterParams[i].setValue(sourceObj);
					}
				}



				setUpdateReport(true);
				boolean showDialog = containsParameterInSubReport(report); 
				// With every query parameter set by the security level and no non-shared
				// sub-report parameters, only the formula parameters, if any, are prompted.
				if (unselectedParameters.size() <= 0
						&& showDialog == false) 
				{
					if (report.getFormulaParameters() != null
							&& report.getFormulaParameters().size() > 0) 
					{
						EnterParamDialog dialog;
						dialog = new EnterParamDialog(this, report, null, report
								.getFormulaParameters(), true);
						dialog.setVisible(true);
						if (dialog.isCancelled()) 
						{
							return false;
						}
						different = true;
					}
				} else 
				{
					// prompt only for the parameters the security level leaves unset
					QueryInParam[] unselectedParams = new QueryInParam[unselectedParameters.size()];
					for (int i = 0; i < unselectedParams.length; i++) 
					{
						unselectedParams[i] = unselectedParameters.elementAt(i);
					}

					// Builds a copy of the report's query info holding only the unset parameters.
					// It keeps the JNDI or URL connection settings, so the dialog asks only for
					// what is missing.
					QueryFileInfo reportqfi = (QueryFileInfo) report.dbInfo;
					DBInfoBasic newDBInfo;
					if (reportqfi.isUseJNDIDataSource() == true) 
					{
						newDBInfo = new DBInfoBasic(reportqfi.getJNDIName(), reportqfi.getQuery(), reportqfi.getEnvProperties());
					} else {
						newDBInfo = new DBInfoBasic(reportqfi.getURLString(), reportqfi.getDriverName(), reportqfi.getUserID(), reportqfi.getPassword(), reportqfi.getQuery(), reportqfi.getAdditionalDb());
					}

					QueryFileInfo qfi = new QueryFileInfo(reportqfi.getProductName(), reportqfi.getVersion(), newDBInfo, new QueryInParamSet(unselectedParams));
					EnterParamDialog dialog;
					dialog = new EnterParamDialog(this, report, qfi, report.getFormulaParameters(), true);
					dialog.setVisible(true);
					if (dialog.isCancelled()) 
					{
						return false;
					}
					different = true;
				}
				// Data is retrieved again only when a value may have changed and rows are being
				// displayed (displayRowState != 0). Showing a dialog always counts as a change.
				if (different && displayRowState != 0)
				{		
					do_retrieve();
				}
				return true;
			}
		}
		// When preview parameter prompting is off and no security level applies, no dialog is
		// shown.
		if (report.isPrevParamPrompt == false)return true;


		setUpdateReport(true);
		EnterParamDialog dialog = null;                
		Vector<Parameter> formulaParams = report.getFormulaParameters();
		if (report.dbInfo != null
				&& report.dbInfo instanceof QueryFileInfo
				&& formulaParams != null
				&& formulaParams.size() > 0)
		{
			QueryFileInfo queryFileInfo = (QueryFileInfo) report.dbInfo;
			dialog = new EnterParamDialog(this, report, queryFileInfo, formulaParams, true);
			dialog.setVisible(true);
		}
		else if (formulaParams != null && formulaParams.size() > 0)  
		{
			dialog = new EnterParamDialog(this, report, null, formulaParams, true);
			dialog.setVisible(true);
		}
		else
		{

			// Without formula parameters, a dialog is built only when the report has parameters in
			// sequence. It is shown only if it then reports that it has any.
			boolean showDialog = report.getParametersInSequence().getParamCount() > 0;  
			if (showDialog == false) 
			{
				return true;
			}
			dialog = new EnterParamDialog(this, report, null, formulaParams, true);
			if (dialog.hasParameter() == false)     
			{
				return true;
			}
			dialog.setVisible(true);            
		}                 
		if (dialog.isCancelled())
		{
			return false;
		}                                  
		// Here data is retrieved again only when the dialog says a query parameter changed.
		if (dialog.queryParamHasChanged() && (displayRowState != 0)) 
		{
			do_retrieve();
		}

		return true;
	}



	private boolean containsParameterInSubReport(Report report) 
	{
		Vector<Param> vec =  report.getNonSharedAvailableSubReportParamsAsParam(); 
		return vec != null && vec.size() > 0;
	}



	public void setDefaultParamNames(String[] names)
	{
		defaultParamNames = names;
	}


	public String[] getDefaultParamNames()
	{
		return defaultParamNames;
	}


        public void addDataSourceManagerListener(DataSourceManagerListener listener)
        {
            // Adding the same listener twice keeps two entries. removeDataSourceManagerListener
            // drops every equal entry.
            if(managerListeners == null)
            {
                managerListeners = new Vector<DataSourceManagerListener>();
            }
            
            managerListeners.addElement(listener);                
        }

        public void removeDataSourceManagerListener(DataSourceManagerListener listener)
        {
            if(managerListeners == null)
            {
                return;
            }
            
            // Walks backwards so removing an element does not shift the next one past the loop
            // index.
            for(int i= managerListeners.size()-1; i>=0; i--)
            {
                if(managerListeners.elementAt(i) != null)
                {
                    if(managerListeners.elementAt(i).equals(listener))
                    {
                        managerListeners.removeElementAt(i);                    
                    }
                }
            }
        }
        


        Vector<DataSourceManagerListener> getDataSourceManagerListeners()
        {
            return managerListeners;
        }

	public void setReportBackgroundColor() {
		if (report == null) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please open a report first."));
			return;
		}
		ColorDialog cDialog = new ColorDialog(this, true, -1,
				report.getBackgroundColor());
		cDialog.setVisible(true);
		if (cDialog.isModified()) {
			report.setBackgroundColor(cDialog.getColor());
			setModified();
		}
	}

	public void setReportBackgroundImage() {
		if (report == null) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please open a report first."));
			return;
		}
		ReportImage image = report.getBackgroundImage();
		BackgroundImageDialog bgDialog = new BackgroundImageDialog(this, image,
				true, LanguageEncoder.getText("Choose A Background Image"));
		bgDialog.setVisible(true);
		if (bgDialog.isModified()) {
			// A null URL from the dialog means the background image is cleared.
			if (bgDialog.getImageURL() == null) {
				report.setBackgroundImage(null);
				setModified();
				return;
			}
			// An existing image is edited in place. A new one is created only when the report has
			// none.
			if (image == null)
				image = new ReportImage();   

			image.setImageURL(bgDialog.getImageURL(), true);

			// When the dialog gives a relative URL, it also becomes the image path.
			if (bgDialog.getRelativeURL() != null) {
				image.setRelativePath(bgDialog.getRelativeURL());
				image.setImagePath(bgDialog.getRelativeURL(), true);
			}
			image.setWidth(bgDialog.getImageWidth());
			image.setHeight(bgDialog.getImageHeight());
			image.setImageOption(bgDialog.getDisplayOption());
			report.setBackgroundImage(image);
			setModified();

		}

	}

	public void setFontMapping() {
		if (report == null) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please open a report first."));
			return;
		}


		FontMappingDialog fDialog = new FontMappingDialog(this, report.getFontMapping());
		fDialog.setBrowseDirectories(getBrowseDirectories());
		fDialog.setVisible(true);
		if(fDialog.isModified()) {
			report.setFontMapping(fDialog.getFontMapping());
			setModified();
		}
	}

	public void setViewerFontProperty() {
		ViewerFontSetupDialog fDialog = new ViewerFontSetupDialog(this);
		fDialog.setVisible(true);
		if (fDialog.isModified()) {
			boolean isAdjustFont = fDialog.isAdjustFont();
			// Fonts are rescaled only when the adjust setting changes. Turning it off leaves the
			// fonts as they are, because getGlobalFont then returns them unchanged.
			if(report.isAdjustFont() != isAdjustFont) {

				Font initFont = report.labelSetting.getFont();
				report.labelSetting.setFont(getGlobalFont(initFont, isAdjustFont));
				initFont = report.columnHeaderSetting.getFont();
				report.columnHeaderSetting.setFont(getGlobalFont(initFont, isAdjustFont));

				initFont = report.stringFormulaSetting.getFont();
				report.stringFormulaSetting.setFont(getGlobalFont(initFont, isAdjustFont));
				initFont = report.stringColumnSetting.getFont();
				report.stringColumnSetting.setFont(getGlobalFont(initFont, isAdjustFont));

			}
			report.setAdjustFont(isAdjustFont);
			setModified();
		}
		repaintPanel();
	}

	/**
	 * Keeps name and style and changes only the size, through QbUtil.getAdjustedFont.
	 */
	private Font getGlobalFont(Font font, boolean isAdjustFont) {
		if(isAdjustFont) {
			return new Font(font.getName(), font.getStyle(), QbUtil.getAdjustedFont(font.getSize(), true));
		}
		else
			return font;
	}

	void setDefaultValueRequiredForParameters(boolean state)
	{
		defaultValueRequiredForParameters = state;
	}

	boolean isDefaultValueRequiredForParameters()
	{	
		return defaultValueRequiredForParameters;
	}

	/**
	 * Only ColumnHeader and RBColumnHeader selections get the flag. Any other selection is just
	 * repainted.
	 */
	void setOriginalColumnHeader(boolean b) 
	{
		if(selectedObject instanceof ColumnHeader)
		{
			((ColumnHeader)selectedObject).isFormula = b; 
		}
		if(selectedObject instanceof RBColumnHeader)
		{
			((RBColumnHeader)selectedObject).isFormula = b;
		}
		repaintPanel(selectedPanel);
	}
}
