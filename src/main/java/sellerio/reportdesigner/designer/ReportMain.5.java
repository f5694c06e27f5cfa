package sellerio.reportdesigner.designer;
import java.awt.Cursor;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IReportMain;

/**
 * Main frame of the report designer.
 */
public class ReportMain extends JFrame
implements WindowListener, ChangeListener, KeyListener, IReportMain {

	private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());
	
	public Report report;

	
	
	protected ReportWizard wizard;
	private String title=SaveReport.VERSIONNAME; //main frame's title
	String wait=LanguageEncoder.getText("Please Wait...");


	private boolean saveWithNoData = false;

	JTabbedPane reportDesignerPane;
	public ReportMenuBar menuBar; //main menu bar
	public PreviewPanel previewPanel; //JPanel that holds preview panel

	public DesignPanel designPanel; //JPanel that holds design panel

	EditPanel editPanel; //edit field panel
	Cursor currentCursor; //report cursor
	ReportElement selectedObject; //selected Item
	ReportElementPanel selectedPanel; //ReportElementPanel that holds selected element
	public boolean isDesignMode = true;

	//drill down navigation related
	private JTree drillDownTree = null;
	protected DrillDownNavigationFrame drillDownNavigationFrame = null;
	protected Vector<SubReportObject> subReports = new Vector<SubReportObject>();
	public int displayRow = -1;

	/**
	 * Flag that indicates if the data in the report is live (i.e. freshly
	 * retrieved or refreshed), or not.
	 */
	public boolean useLiveData = false;

	DatabaseFieldDialog dbFieldDialog = null;

	boolean removeSubReport = false;
	public ScriptDialog scriptDialog;
	
	protected boolean isReportOpenedInPakFormat = false;
	private String reportMainTitle = null; //for STL reports
	
	/**
	 * Removes sub-report.
	 */
	public void removeSubReport(String subReportName) {
		if ((subReports == null) || (subReportName == null) || subReportName.equals(""))
			return;

		JMessageDialog msgDialog = new JMessageDialog(this, "Question", LanguageEncoder.getText("Do you want to permanently remove '")+subReportName+LanguageEncoder.getText(isReportOpenedInPakFormat() ? "'?" : "' and save changes?"), 2);
		int response = msgDialog.getResponse();
		if (response == 5)
			return;


		SubReportObject existing = null;
		int removeIndex = -1;
		for (int i = 0; i < subReports.size(); i++) {
			try {
				// Tab 0 is the main design tab, so sub-report i sits at tab i + 1; a failed title
				// lookup is logged and that index is skipped.
				if (reportDesignerPane.getTitleAt(i + 1).equals(subReportName)) {
					existing = subReports.elementAt(i);
					removeIndex = i;
					// Setting i to the size ends the loop at the first title match, so only the
					// first sub-report with this name is removed.
					i = subReports.size();
				}
			}
			catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Searching for sub-report with matching name failed", ex);
			}
		}
		// No tab matched the name, so nothing is saved or removed.
		if (existing == null) {
			return;
		}
		// The current state is saved before the sub-report's parameter links are changed.
		save();
		reportDesignerPane.setSelectedIndex(0);


		// This array is indexed like subReports, so removeIndex names the same sub-report in both.
		Report[] subReportArray = report.getSubReportArray();
		if (subReportArray[removeIndex] != null) {
			Vector<Parameter> queryParam = subReportArray[removeIndex].getQueryParameters();
			for (int i = 0; i < queryParam.size(); i++) {
				Parameter parameter = queryParam.elementAt(i);
				Vector<Parameter> mainQueryParam = report.getQueryParameters();
				for (int k = 0; k < mainQueryParam.size(); k++) {
					Parameter param = mainQueryParam.elementAt(k);
					
					// Main-report parameters that took their value from the removed sub-report are
					// unshared, since their source is going away.
					if (param.isShared() && existing.getParamShareReportID().equals(param.getSharedReportName())) {
						param.setShared(false);
						param.setSharedReportName(null);
						param.setSharedParamName(null);
					}
					
					// A main-report parameter that the removed sub-report's parameter shared from
					// (marked by "MAIN_REPORT") loses one reference.
					if (param.isShareReferenced() && parameter.isShared() && parameter.getSharedReportName().equals("MAIN_REPORT") && parameter.getSharedParamName().equals(param.getName())) {
						param.decReferenceDegree();
					}
				}
				
				for(int j = 0; j < subReportArray.length; j++) {
					if(j != removeIndex) {
						Vector<Parameter> subQueryParam = subReportArray[j].getQueryParameters();
						for (int k = 0; k < subQueryParam.size(); k++) {
							Parameter param = subQueryParam.elementAt(k);
							if (param.isShared() && existing.getParamShareReportID().equals(param.getSharedReportName())) {
								param.setShared(false);
								param.setSharedReportName(null);
								param.setSharedParamName(null);
								// The modified flag marks which sibling sub-reports are written
								// back to file below.
								subReportArray[j].modified = true;
							}
							if (param.isShareReferenced() && parameter.isShared() && parameter.getSharedReportName().equals(subReports.elementAt(j).getParamShareReportID()) && parameter.getSharedParamName().equals(param.getName())) {
								param.decReferenceDegree();
								subReportArray[j].modified = true;
							}
						}
					}
				}
			}
			
			// Formula parameters get the same unsharing and reference updates as the query
			// parameters above.
			Vector<Parameter> formulaParam = subReportArray[removeIndex].getFormulaParameters();
			for (int i = 0; i < formulaParam.size(); i++) {
				Parameter parameter = formulaParam.elementAt(i);
				Vector<Parameter> mainFormulaParam = report.getFormulaParameters();
				for (int k = 0; k < mainFormulaParam.size(); k++) {
					Parameter param = mainFormulaParam.elementAt(k);
					
					if (param.isShared() && existing.getParamShareReportID().equals(param.getSharedReportName())) {
						param.setShared(false);
						param.setSharedReportName(null);
						param.setSharedParamName(null);
					}
					
					if (param.isShareReferenced() && parameter.isShared() && parameter.getSharedReportName().equals("MAIN_REPORT") && parameter.getSharedParamName().equals(param.getName())) {
						param.decReferenceDegree();
					}
				}
				
				for(int j = 0; j < subReportArray.length; j++) {
					if(j != removeIndex) {
						Vector<Parameter> subFormulaParam = subReportArray[j].getFormulaParameters();
						for (int k = 0; k < subFormulaParam.size(); k++) {
							Parameter param = subFormulaParam.elementAt(k);
							if (param.isShared() && existing.getParamShareReportID().equals(param.getSharedReportName())) {
								param.setShared(false);
								param.setSharedReportName(null);
								param.setSharedParamName(null);
								subReportArray[j].modified = true;
							}
							if (param.isShareReferenced() && parameter.isShared() && parameter.getSharedReportName().equals(subReports.elementAt(j).getParamShareReportID()) && parameter.getSharedParamName().equals(param.getName())) {
								param.decReferenceDegree();
								subReportArray[j].modified = true;
							}
						}
					}
				}				
			}

			// A failed sibling save is only logged; the removal still goes ahead.
			try {
				for (int i = 0; i < subReportArray.length; i++) {
					if (subReportArray[i].modified) {
						SaveReport sr = new SaveReport(subReportArray[i], isDesignMode);
						sr.setSaveNoData(saveWithNoData);
						SubReportObject sro = subReports.elementAt(i);
						saveToFile(sr, sro.getFileName(), isReportOpenedInPakFormat);
					}
				}
			}
			catch (Exception ex) {
				LOGGER.log(Level.FINE, "Failed to save sub-reports", ex);
			}
		}

		// remove sub-report
		removeSubReport = true;
		// removeTabAt can fire change events to this frame; removeSubReport is true only while
		// they run.
		reportDesignerPane.removeTabAt(removeIndex + 1);
		removeSubReport = false;
		// The vector entry is removed after the tab, so both stay aligned at the same index.
		subReports.removeElementAt(removeIndex);

		// remove sub-report section
		Vector<JPanel> panelList = designPanel.rulerPanel.panelList;
		if (panelList != null && panelList.size() > 0) {
			for (int i = 0; i < panelList.size(); i++) {
				Object ePanelObject = panelList.elementAt(i);
				if (ePanelObject instanceof ReportElementPanel && ((ReportElementPanel) ePanelObject).getElement() instanceof ReportSection) {
					((ReportSection) ((ReportElementPanel) ePanelObject).getElement()).removeSubReportWithFileName(existing.getFileName());
				}
			}
		}

		((ReportTable)report.getReportTables().elementAt(0)).removeSubReportWithFileName(existing.getFileName());

		// update tab titles
		for (int i = 1; i < reportDesignerPane.getTabCount() - 1; i ++) {
			reportDesignerPane.setTitleAt(i, LanguageEncoder.getText("Sub-Report_") + i);
		}
		menuBar.setUndoEnabled(false);

		setUpdateReport();
		updatePanel();
		
		// The main report is saved without the sub-report before the sub-report's file is deleted.
		save(isReportOpenedInPakFormat);
		new DeleteFile(existing.getFileName()).delete(); //delete the local sub-report
	}

	/**
	 * Displays the drill-down navigation frame.
	 */
	public void showDrillDownNavigationFrame() {
		// The frame is built once, on first use; if construction fails it stays null, so the next
		// call tries again.
		if (drillDownNavigationFrame == null) {
			try {
				drillDownNavigationFrame = new DrillDownNavigationFrame(this);
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, "Cannot initialize drill-down navigation frame", e);
				errorMessage(e.toString());
				return;
			}
		}
		drillDownNavigationFrame.updateTree(drillDownTree);
		drillDownNavigationFrame.setPosition();//reset
		drillDownNavigationFrame.setVisible(true);
	}

	/**
	 * Moves the selection to obj in pPanel and clears it in the previously selected panel. pPanel
	 * must not be null.
	 */
	void setSelectedObject(ReportElement obj, ReportElementPanel pPanel) {
		if (selectedObject != null && selectedPanel != null && selectedPanel != pPanel) {
			selectedPanel.resetSelectedObject();
			designPanel.rulerPanel.xRuler.repaintNull();
			designPanel.rulerPanel.yRuler.repaintNull();
			
			
			selectedPanel.repaint();
		}
		// The panel's own selectedObject is not set when obj is the panel's section element or its
		// table.
		if(obj!=pPanel.getElement() && obj!=pPanel.reportTable) 
		pPanel.selectedObject = obj;

		selectedObject=obj;
		selectedPanel=pPanel;

		designPanel.rulerPanel.xRuler.repaintNull();
		designPanel.rulerPanel.yRuler.repaintNull();

		
		selectedPanel.repaint();//repaint selected panel
		if (selectedPanel != null)
			editPanel.setLabel(selectedPanel.sectionID);
		if (obj != null) {
			if (obj instanceof ReportCell) {
				String formula = ((ReportCell) obj).getFormula();
				if (formula != null) {
					editPanel.setField(formula);
				}
				else {
					editPanel.setField(obj.getText());
				}
			}
			else {
				editPanel.setField(obj.getText());
			}
		}
		setCopyCutEnabled();
		editPanel.repaint();
		if (dbFieldDialog != null) {
			dbFieldDialog.toFront();
		}
		if (scriptDialog != null && scriptDialog.isVisible()) {
			scriptDialog.update(this);
		}
	}

	ReportElement getSelectedObject(){
		return selectedObject;
	}


	void resetSelectedObject() {
		resetSelectedObject(false);
	}

	/**
	 * Group format is cleared only when resetGroupFormat is true.
	 */
	void resetSelectedObject(boolean resetGroupFormat) {
		selectedObject = null;
		if (designPanel.rulerPanel.xRuler != null) {
			designPanel.rulerPanel.xRuler.repaintNull();
		}
		if (designPanel.rulerPanel.yRuler != null) {
			designPanel.rulerPanel.yRuler.repaintNull();
		}
		designPanel.designToolBar2.resetObject();
		if (selectedPanel != null) {
			ReportElementPanel sp = (ReportElementPanel)selectedPanel;
			sp.resetSelectedObject();
			if (resetGroupFormat)
				sp.groupFormat.clear();
		}
		selectedPanel=null;
	}

	void setSelectedPanel(ReportElementPanel panel){
		selectedPanel=panel;
	}

	public ReportElementPanel getSelectedPanel(){
		return selectedPanel;
	}
	public ReportElementPanel findPanel(GuideLine gl) {
		Vector<JPanel> list = designPanel.rulerPanel.getVisiblePanel();
		// The loop stops before the last visible panel, so that panel is never checked. Each entry
		// is cast to ReportElementPanel.
		for (int i = 0; i < list.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel)list.elementAt(i);
			ReportElement elt = panel.getElement();
			if (elt instanceof ReportSection) {
				if (((ReportSection)elt).hasCell(gl))
					return panel;
			}
			if (elt instanceof ReportTable) {
				if (((ReportTable)elt).indexOf(gl) >= 0)
					return panel;
			}
		}
		return null;
	}

	/**
	 * Gets a default file name. Used when saving reports.
	 * 
	 * @param type The code of the format to save to.
	 * @return The default file name.
	 */
	private String getDefaultName(int type) {
		// An untitled report, or one with no file name, gets an empty default name.
		if (title.equals(SaveReport.VERSIONNAME) || report == null || report.getFileName() == null)
			return "";
	
		String filename = report.getFileName();
	
		// Whichever separator comes last marks the start of the bare file name, so both Windows
		// and Unix paths work.
		int backSlashIndex = filename.lastIndexOf('\\');
		int forwardSlashIndex = filename.lastIndexOf('/');
		if (backSlashIndex != -1 || forwardSlashIndex != -1) {
			if (backSlashIndex > forwardSlashIndex) {
				filename = filename.substring(backSlashIndex + 1, filename.length());
			}
			else {
				filename = filename.substring(forwardSlashIndex + 1, filename.length());
			}
		}
	
		// The name is cut at its first dot. Example: "C:\\reports\\sales.v2.rpt" becomes "sales",
		// and type 2 gives "<templates dir>/sales.pdf".
		int indexOfDot = filename.indexOf('.');
		if (indexOfDot != -1)
			filename = filename.substring(0, indexOfDot);
	
		String tmp = getBrowseDirectories().getReportTemplatesDirectory();
		if (!tmp.endsWith("/") && !tmp.endsWith("\\"))
			tmp += "/";
		tmp += filename;
		boolean XMLtitle = SaveReport.isXMLFile(filename);
	
		switch (type) {
			case 1:
				return tmp + ".rpt";
			case 2:
				return tmp + ".pdf";
			case 3:
				return tmp + ".csv";
			case 4:
				return tmp + ".html";
			case 5:
				return tmp + ".txt";
			case 6:
			// Types 6 and 7 both give .xml; "_EXPORT" is added when SaveReport.isXMLFile accepts
			// the stripped name.
			case 7:
				if (XMLtitle)
					return tmp + "_EXPORT.xml";
				else
					return tmp + ".xml";
			case 9:
				return tmp + ".xls";
			case 13:
				return tmp + ".rtf";
			case 14:
				return tmp + ".view";
			case 17:
				return tmp + ".xlsx";
			case 10:
				return tmp + ".pak";
			default:
				return tmp;
		}
	}

	/**
	 * A null name becomes VERSIONNAME, which getFileName and getDefaultName treat as untitled.
	 */
	void setFileName(String fileName) {
		if (fileName == null)
			fileName = SaveReport.VERSIONNAME;

		title = fileName;
		setTitle(fileName);
	}

	/**
	 * {@inheritDoc} Override setTitle to save a record of the title.
	 * Used for STL.
	 */
	@Override
	public void setTitle(String t) {
		// The title as passed in is recorded, and getTitle returns it, even when a different name
		// is displayed.
		reportMainTitle = t;
		// A PAK report opened from a name ending in ".rpt" shows ".pak" in the frame title.
		// Example: "sales.rpt" becomes "sales.pak".
		if(SaveReport.isRPTFile(t) && isReportOpenedInPakFormat) {
			t = t.substring(0, t.length()-4) + ".pak";
		}
		super.setTitle(t);
		// The menu bar is not null-checked, so it must exist before any setTitle call; the design
		// and preview panels may still be null.
		this.getReportMenuBar().setMenuForSTL();
		if (this.designPanel != null) {
			this.designPanel.designToolBar.setToolbarForSTL();
		}
		if (this.previewPanel != null) {
			this.previewPanel.previewToolBar.setToolbarForSTL();
		}
	}

	/**
	 * {@inheritDoc} Override getTitle to return the recorded title.
	 * Used for STL.
	 */
	@Override
	public String getTitle() {
		if (reportMainTitle == null)
			return super.getTitle();
		return reportMainTitle;
	}

	public String getFileName() {
		String fileName = this.getTitle();
		// VERSIONNAME marks an untitled report, which has no file name.
		if(fileName.equals(SaveReport.VERSIONNAME)) {
			return null;
		}
		
		return fileName;
	}
	
	/**
	 * Get report file name with ".rpt" suffix disregarding it in .pak or .rpt format.
	 * It is used to provide a standard RPT-style filename for reporting, especially in PAK case.
	 * @return file name with ".rpt" suffix. Such as: **.rpt
	 */
	public String getRPTFileName() {
		return getRPTFileName(this.getTitle());
	}
	
	/**
	 * Get file name with ".rpt" suffix disregarding it in .pak or .rpt format.
	 * It is used to provide a standard RPT-style filename for reporting, especially in PAK case.
	 * @param fileName the file name string
	 * @return file name with ".rpt" suffix. Such as: **.rpt
	 */
	private String getRPTFileName(String fileName) {
		if(fileName.equals(SaveReport.VERSIONNAME)) {
			return null;
		}
		
		// The last four characters are swapped, so "sales.pak" becomes "sales.rpt"; other names
		// are returned unchanged.
		if (SaveReport.isPAKFile(fileName)) {
			fileName = fileName.substring(0, fileName.length()-4) + ".rpt";
		}
		
		return fileName;
	}

	//================================ Functions for Menu ==========================
	void do_enable(){
		LOGGER.finest("ReportMain: do_enable");
	}
	

	void aboutReportDesigner(){
		LogoDialog logoDialog = new LogoDialog(this);
		logoDialog.setVisible(true);
	}

	protected void showDocumentation() {
		QbUtil.showDocumentation();
	}
	//show error message
	private void errorMessage(Exception ex){
		errorMessage(IOUtil.getStackTrace(ex));
	}
	void errorMessage(String msg) {
		new JMessageDialog(this,
			LanguageEncoder.getText("Error"),
			msg);
	}

	//retrieve data
	private synchronized void do_retrieve() {
		do_retrieve(isDesignMode);
	}

	/**
	 * Retrieves report using isDesignMode.
	 */
	private synchronized void do_retrieve(boolean isDesignMode) {
		try {
			if (report == null)
				return;
			// Group formatting is deselected before the report is replaced.
			if (groupFormatFlag()) {
				deselectGroupOption();
			}
			Cursor cursor = getCursor();
			// The frame title shows the wait text during the reload and is restored from the title
			// field afterwards, not from getTitle.
			setTitle(wait);
			Report newReport = reloadData(isDesignMode);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if(newReport != null) {
				setReport(newReport, false);
			}
			setCursor(cursor);
			setTitle(title);
			// When the last tab (the preview) is selected, the preview menus are set again for the
			// new report.
			if (reportDesignerPane.getSelectedIndex()==(reportDesignerPane.getTabCount() -1)) {
				menuBar.setMenuForPreview();
			}
		}
		catch (OutOfMemoryError e) {
			// A reload too large for memory is reported to the user, who is pointed to the display
			// row setting.
			LOGGER.log(Level.FINE, "Out of Memory, go to Data menu and change display row", e);
			new JMessageDialog(this,
				LanguageEncoder.getText("Error"),
				LanguageEncoder.getText("Out of Memory, go to Data menu and change display row."));
		}
	}

	/**
	 * Retrieves designer without refreshing its data.
	 */
	public synchronized void do_retrieveWithoutDataUpdate(boolean isDesignMode) {
		try {
			if (report == null)
				return;
			if (groupFormatFlag()) {
				deselectGroupOption();
			}
			Cursor cursor = getCursor();
			setTitle(wait);
			// The report is rebuilt from its existing column data, so the database is not queried
			// again.
			Report newReport = report.setNewData(report.colData, report.colInfo, report.reportType, report.colDataSorted, isDesignMode);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (newReport != null) {
				setReport(newReport, false);
			}
			setCursor(cursor);
			setTitle(title);
			if (reportDesignerPane.getSelectedIndex() == (reportDesignerPane.getTabCount() - 1)) {
				menuBar.setMenuForPreview();
			}
		}
		catch (OutOfMemoryError e) {
			LOGGER.log(Level.FINE, "Out of Memory, go to Data menu and change display row", e);
			new JMessageDialog(this,
				LanguageEncoder.getText("Error"),
				LanguageEncoder.getText("Out of Memory, go to Data menu and change display row."));
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to retrieve report without data update", e);
		}
	}

	/**
	 * On any failure, the current report is returned, so the caller keeps showing the existing
	 * data.
	 */
	private synchronized Report reloadData(boolean isDesignMode) {
		Report newReport = null;
		try {
			newReport = ReloadReport.reloadData(report, true, null, 0, displayRow, isDesignMode);
		} catch (SQLException e) {
			LOGGER.log(Level.FINE, "Failed to reload report data", e);

			try {
				// A numeric SQLException message is an error code and is shown as its error text;
				// any other message is shown as is.
				int i = Integer.valueOf(e.getMessage());
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						IOUtil.getErrorString(i));
			} catch (NumberFormatException nfex) {
				LOGGER.log(Level.FINER, "Failed to get error code", nfex);
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						e.getMessage());
			}

			// restore report data
			newReport = report;
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Failed to reload report data", e);

			new JMessageDialog(this, LanguageEncoder.getText("Error"),
					"The report cannot be previewed correctly because of the following:\n"
							+ e.toString());

			// restore report data
			newReport = report;

		}
			return newReport;
	}

	/**
	 * Updates report data and displays it in current view (design/preview).
	 *
	 * If the flag <tt>useLiveData</tt> is <tt>true</tt>, the report regenerates
	 * queries and reloads new data. Otherwise, the method merely displays the
	 * existing data on the current view.
	 */
	@Override
	public synchronized void do_Refresh(){
		if (report == null)
			return;
		if (groupFormatFlag()) {
			deselectGroupOption();
		}
		selectedObject = null;
		currentCursor = getCursor();
		// The wait text is shown in the title only on Mac.
		if (IOUtil.isMac())
			setTitle(wait);
		Report newReport = null;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Only live data clears the sub-report caches and reloads from the source; otherwise the
		// current report is simply displayed again.
		if (useLiveData) {
			try {
				report.useBackupData = false;
				SubReportObject[] subReportObjects = report.getSubReports();
				for (int i = 0; subReportObjects != null && i < subReportObjects.length; i++) {
					SubReportObject sro = subReportObjects[i];
					sro.clearReportCache(1.0);
				}
				newReport = ReloadReport.reloadData(report, false, null, 0, displayRow, isDesignMode);
			}
			catch (Exception ex) {
				// On failure newReport stays null, so the current report is kept.
				LOGGER.log(Level.FINE, "Failed to refresh report", ex);
				errorMessage(ex);
			}
		}
		else {
			newReport = report;
		}
		if(newReport != null) {
			setReport(newReport, false);
		}
		setCursor(currentCursor);
		if (IOUtil.isMac())
			setTitle(title);
		if (reportDesignerPane.getSelectedIndex() == (reportDesignerPane.getTabCount() - 1)) {
			menuBar.setMenuForPreview();
		}
	}

	/**
	 * Display the report wizard to allow user to change <br/>
	 * database column data mapping.
	 */
	void redoDataMapping() {
		String msg = null;
		if (report == null) {
			msg = LanguageEncoder.getText("Please open a report first!");
		}
		// Without an open report, the wizard is not shown.
		if (msg != null) {
			new JMessageDialog(this,
					LanguageEncoder.getText("Warning"),
					msg);
			return;
		}
		if (groupFormatFlag()) {
			deselectGroupOption();
		}
		wizard = new ReportWizard(this, true);
		wizard.setVisible(true);
	}

}
