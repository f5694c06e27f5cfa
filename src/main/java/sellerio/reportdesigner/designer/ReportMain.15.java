package sellerio.reportdesigner.designer;
import java.awt.Cursor;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.RecentFiles;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.LoadReportStyle;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.IReportMain;

public class ReportMain extends JFrame implements
		WindowListener, ChangeListener, KeyListener, IReportMain {
	private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());

	private FileInMemTable subFilesTable = new FileInMemTable();

	private String title = sellerio.reportdesigner.report.SaveReport.VERSIONNAME;

	private boolean saveWithNoData = false; // Flag to save with no data.

	JTabbedPane reportDesignerPane;
	public ReportMenuBar menuBar;
	public PreviewPanel previewPanel;
	public DesignPanel designPanel;
	Cursor currentCursor;
	ReportElement selectedObject;
	ReportElementPanel selectedPanel;
	public boolean isDesignMode = true;

	private MasterSectionDialog masterSectionDialog = null;

	private JTree drillDownTree = null;

	private JTree old_drillDownTree = null;

	private int currentReportIndex = 0;

	protected Vector<SubReportObject> subReports = new Vector<SubReportObject>();

	private String securityLevel = null;

	boolean saveAllData;

	public String relativeDomainPath = "";

	public Script currentScript;

	public boolean showWarningDialog = true;

	protected boolean isReportOpenedInPakFormat = false;

	String reportFileName = null;

	public boolean loadFile(String drillDownFile, String file, String oldtitle,
			boolean rememberThisFile, Report parentReport, byte[] pakData) {
		menuBar.setPasteEnabled(false);

		// check the security access
		if (!overrideFileLock(file))
			return false;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if (oldtitle == null)
				oldtitle = title;
			// Style (.STL) files skip all drill-down and sub-report handling. They only replace
			// the report and the title.
			if (file.toUpperCase().endsWith(".STL")) {
				LoadReportStyle lrs = new LoadReportStyle();
				Report loadedReport = lrs.loadReportFromFile(file);
				setReport(loadedReport);
				setCursor(currentCursor);
				title = file;
				setTitle(title);
				if (rememberThisFile)
					insertLastOpenedFile(file);
				return true;
			}
			LoadReport loadReport = new LoadReport(true);
			loadReport.setSubFilesTable(subFilesTable);
			loadReport.setBackupDataUsed(true);
			loadReport.setDesignerDesignMode(isDesignMode);
			loadReport.setSecurityLevel(securityLevel);
			loadReport.setRelativeDomainPath(relativeDomainPath);
			loadReport.setDesignerDesignMode(true);
			loadReport.setShowWarningDialog(showWarningDialog);
			Report loadedReport = null;
			if (pakData != null)
				loadedReport = loadReport.loadPakReportFromByteArray(file, pakData);
			else
				loadedReport = loadReport.loadReportFromFile(file);
			// On a null result, release the lock on file before returning false.
			if (loadedReport == null) {
				setCursor(Cursor.getDefaultCursor());
				try {
					IOUtil.releaseFileLock(file);
				} catch (Exception exc) {LOGGER.log(Level.FINEST, "Cannot release file lock", exc);}
				setCursor(currentCursor);
				return false;
			}
			// started client designer on no key, drop subreport/chart drill down report
			if (LCKey.isFree()
					&& (loadedReport.getSubReports().length > 0
							|| loadedReport.currentNode.children().hasMoreElements() || loadedReport
							.getReportChartObjects().length > 0)) {
				setCursor(Cursor.getDefaultCursor());
				new JMessageDialog(this, LanguageEncoder.getText("EspressReport"), "This report contains charts/subreports/drilldowns,\n" + "and only can be opened in full version,\n" + "please contact sales@vendor.example for more information.");
				setCursor(currentCursor);
				return false;
			}
			loadedReport.setFileName(file);
			showWarningDialog = loadReport.getShowWarningDialog();
			loadedReport.resetSourceData();
			// Keep the path as opened, because file may be replaced by the save link below. The
			// sub-report lookup and the recent-files list both need the opened path.
			String original_file = file;
			saveAllData = loadedReport.saveAllData;
			LOGGER.finest("loadFile:" + file);
			// Without a drillDownFile, only a report with no parentNode and a drill-down node from
			// the loader may be opened on its own.
			if (drillDownFile == null
					&& (loadedReport.parentNode != null || loadReport
							.getDrillDownNode() == null))
				throw new Exception(LanguageEncoder.getText("Sub-reports and drill-down reports cannot be opened individually.\n")+ LanguageEncoder.getText("Please first open the root report and select the sub report tab or navigate to the specific drill-down for editing."));

			boolean isDrillDownFromSubReport = false;
			// A drill-down tree whose root file lies under "SubReport/" belongs to a sub-report.
			// Such a tree is rebuilt here rather than taken from the loader.
			if (drillDownTree != null && ((DrillDownNode) drillDownTree.getModel().getRoot()).getFileName().indexOf("SubReport/") >= 0)
				isDrillDownFromSubReport = true;
			// The first clause is covered by the second. This branch runs whenever the loader
			// found no drill-down node, or the tree comes from a sub-report.
			if ((loadReport.getDrillDownNode() == null && !loadedReport.isSubReport())
					|| loadReport.getDrillDownNode() == null || isDrillDownFromSubReport) {
				if (loadedReport.rootNode != null
						&& Report.fileExists(subFilesTable,
								loadedReport.rootNode.getFileName(loadedReport.getSubFilesTable()))) {
					LoadReport lr = new LoadReport(true);
					lr.setSubFilesTable(subFilesTable);
					lr.setBackupDataUsed(true);
					lr.setRelativeDomainPath(relativeDomainPath);

					String fname = loadedReport.rootNode.getFileName(loadedReport.getSubFilesTable());
					if (SaveReport.isPAKFile(fname) && subFilesTable.containsKey(fname))
						lr.loadPakReportFromByteArray(fname, subFilesTable.get(fname));
					else
						lr.loadReportFromFile(fname);
					setDrillDownTree(new JTree(lr.getDrillDownNode()));
					loadedReport.currentNode = getCurrentNode(lr.getDrillDownNode(), file);
					if (loadedReport.currentNode != null)
						loadedReport.currentNode.setSelected(true);
				} else { // new drill down tree
					// The previous tree is kept so that reopening a node inside it restores that
					// tree. It is cleared once reused.
					if (old_drillDownTree == null)
						old_drillDownTree = drillDownTree;
					DrillDownNode ddn = null;
					if (old_drillDownTree != null)
						ddn = getCurrentNode((DrillDownNode)old_drillDownTree.getModel().getRoot(), file);
					if (ddn != null) {
						loadedReport.currentNode = ddn;
						drillDownTree = old_drillDownTree;
						old_drillDownTree = null;
					} else {
						loadedReport.currentNode = new DrillDownNode();
						loadedReport.currentNode.setFileName(file);
					}
				}
			} else {
				loadReport.getDrillDownNode().setSelected(true);
				setDrillDownTree(new JTree(loadReport.getDrillDownNode()));
				loadedReport.currentNode = loadReport.getDrillDownNode();
				// The stored node name differs from the path the report was opened from. Rename
				// the node, point the children at it and save, so the saved tree matches the
				// current location.
				if (!file.equals(loadedReport.currentNode.getFileName(subFilesTable))) {
					loadedReport.currentNode.setFileName(file);
					updateChildrenRootNode(loadedReport.currentNode, loadedReport);
					SaveReport sr = new SaveReport(loadedReport);
					sr.setSaveNoData(saveWithNoData);
					sr.setDrillDownNode(loadedReport.currentNode);
					sr.setSubReports(loadedReport.subReports);
					sr.setSubFilesTable(loadedReport.getSubFilesTable());
					file = ServerMessage.getSaveFileLink(file);
					// PAK reports are written to memory, other formats to the file.
					if (SaveReport.isPAKFile(loadedReport.getFileName()))
						sr.saveFileToMemory(file);
					else
						sr.saveToFile(file);
				}
			}

			if (loadedReport.isSubReport()) {
				LoadReport lr = new LoadReport(true);
				lr.setRelativeDomainPath(relativeDomainPath);
				lr.setBackupDataUsed(true);
				lr.setSubFilesTable(subFilesTable);
				String s = loadedReport.parentNode.getFileName(subFilesTable);
				// Give the parent's file name the same extension format as the opened title.
				s = getFileNameWithExtension(s, oldtitle);
				// Reload the parent when none was passed, or when its sub-report count differs
				// from the tabs currently held.
				if (parentReport == null
						|| (parentReport != null && parentReport.subReports != null && subReports != null && parentReport.subReports
								.size() != subReports.size())) {
					try {
						parentReport = lr.loadReportFromFile(s);
					} catch (Exception ex) {
						LOGGER.log(Level.FINEST, "Failed to load report from file", ex);
						try {
							// check for xml
							if (s.endsWith(".xml")) {
								s = s.substring(0, s.length() - 4) + ".rpt";
								parentReport = lr.loadReportFromFile(s);
							} else
								parentReport = lr.loadReportFromFile(oldtitle);
						} catch (IOException ioe) {
							LOGGER.log(Level.FINEST, "Failed to load report from file", ex);
							s = s.replace('\\', '/');
							s = s.substring(s.lastIndexOf('/') + 1, s.length());
							parentReport = lr.loadReportFromFile(getTemplatesDirectory() + s);
						}
					}
				}

				if (parentReport.subReports != null) {
					boolean found = false;
					int index;
					// The loop increments index once more after the match is found, so index ends
					// as the 1-based position of the matching sub-report. For example, a match at
					// element 0 leaves index 1, and no match leaves index equal to the size.
					for (index = 0; !found && index < parentReport.subReports.size(); index++) {
						SubReportObject sro = parentReport.subReports
								.elementAt(index);
						if (sro.getFileName().equals(original_file))
							found = true;
					}
					setSubReports(parentReport.subReports, index);
				}
			} else if (loadReport.getSubReports() != null) { // subreport in
				// this report
				if ((drillDownTree != null && drillDownFile != null)
						|| !isSubReport()) {
					// At the sub-report level the current tabs are kept. Only the parameter map of
					// the selected sub-report is copied into the loaded report.
					setSubReports(loadReport.getSubReports());
				} else { // at the sub-report level, so reset the subreport
					// state
					loadedReport.subReports = subReports; // retain the
					// current state

					SubReportObject sro = subReports.elementAt(currentReportIndex - 1);
					loadedReport.setSubReportParameterMap(sro.getFileName(), sro.getParameterMap());
				}
			} else if (loadReport.getDrillDownNode() != null
					|| loadedReport.rootNode != null) {
				setSubReports(new Vector<SubReportObject>());
			}
			// Tab 0 holds the main report, so tab n maps to sub-report element n-1. Tab 2 selects
			// subReports element 1, and tab 0 gives -1, which is skipped.
			int idx = reportDesignerPane.getSelectedIndex() - 1;
			if ((drillDownTree == null || drillDownFile == null) && subReports != null && idx >= 0 && subReports.elementAt(idx) != null)
				loadedReport.subReportObject = subReports.elementAt(idx);
			setReport(loadedReport);
			if (loadedReport.vGuideLines != null)
				for (int i = 0; i < loadedReport.vGuideLines.size(); i++)
					designPanel.rulerPanel.xRuler.addGuideLineToXRuler(QbUtil.toPixel(loadedReport.vGuideLines.elementAt(i).getX()));
			if (loadedReport.hGuideLines != null)
				for (int i = 0; i < loadedReport.hGuideLines.size(); i++) {
					// Horizontal guide lines store y relative to their own panel. The panel's
					// offset turns this into a ruler position. Vertical lines need no offset.
					GuideLine gl = (GuideLine) loadedReport.hGuideLines.elementAt(i);
					int y = QbUtil.toPixel(gl.getY());
					int index = ReportElementPanel.getPanel(gl, designPanel.rulerPanel.getVisiblePanel());
					if (index >= 0) {
						ReportElementPanel panel = (ReportElementPanel) designPanel.rulerPanel.panelList.elementAt(index);
						y += panel.getOffSet(index);
					}
					designPanel.rulerPanel.yRuler.addGuideLineToYRuler(y);
				}

			if (drillDownTree != null && drillDownFile == null) {
				menuBar.setMenuEnabled(true);
				try {
					designPanel.designToolBar.setEnabled(true);
					designPanel.designToolBar2.setEnabled(true);
					previewPanel.previewToolBar.setEnabled(true);
				} catch (Exception ex) {
					LOGGER.log(Level.FINEST, "Can't enable toolbars", ex);
				}
				title = file;
				setTitle(title);
				if (reportFileName == null)
					reportFileName = title;
			} else if (drillDownTree != null && drillDownFile != null) {
				// In a PAK report the top-level file keeps the full toolbar. Every other
				// drill-down report gets the reduced drill-down menus.
				if ((isReportOpenedInPakFormat() && !drillDownFile.equals(subFilesTable.getTopName())) || !isReportOpenedInPakFormat()) {
					designPanel.designToolBar.setToolbarForDrillDown();
					menuBar.setMenuForDrillDown();
				}
				title = oldtitle;
				setTitle(title);
			}
			checkDataSource();
			setCursor(currentCursor);
			// PAK reports keep their modified state after loading.
			if (!isReportOpenedInPakFormat())
				setModified(false);
			designPanel.rulerPanel.repaintPanel();
			// Record the path as the user opened it, not the save link.
			if (rememberThisFile)
				insertLastOpenedFile(original_file);
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot load file", ex);
			setCursor(currentCursor);
			String msg = ex.getMessage();
			errorMessage(msg);
			return false;
		}
	}

	/**
	 * Walks the drill-down children of loadedReport recursively. Each child whose stored root name
	 * differs from rootNode is rewritten to point at rootNode and saved. The same rootNode is
	 * passed down every level. A failure on one child is logged and the rest are still processed.
	 */
	private void updateChildrenRootNode(DrillDownNode rootNode, Report loadedReport) {
		if (loadedReport.currentNode == null || loadedReport.currentNode.children() == null)
			return;

		for (Enumeration<DrillDownNode> children = loadedReport.currentNode.children(); children
				.hasMoreElements();) {
			DrillDownNode child = (DrillDownNode) children.nextElement();
			LoadReport lr = new LoadReport(true);
			lr.setBackupDataUsed(true);
			lr.setRelativeDomainPath(relativeDomainPath);
			lr.setShowWarningDialog(false);
			lr.setSubFilesTable(loadedReport.getSubFilesTable());

			try {
				Report r = lr.loadReportFromFile(child.getFileName(subFilesTable));
				if (r.rootNode != null && !rootNode.getFileName(subFilesTable).equals(
						r.rootNode.getFileName())) {
					r.rootNode.setFileName(rootNode.getFileName(subFilesTable));

					SaveReport sr = new SaveReport(r);
					sr.setSaveNoData(saveWithNoData);
					sr.setSubReports(r.subReports);
					sr.setSubFilesTable(subFilesTable);

					String fName = child.getFileName(subFilesTable);
					// The format is chosen by the ".pak" suffix, case-insensitive.
					boolean isPak = fName.toLowerCase().endsWith(".pak");
					sr.saveToOutput(fName, !isPak, isPak);
				}
				updateChildrenRootNode(rootNode, r);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Failed to update drill-down nodes", e);
			}
		}
	}

	private void updateFileMenu() {
		String[] recentFiles = RecentFiles
				.getFilePaths(getLoginUser(), 1);
		updateFileMenu(recentFiles);
	}

	private void updateFileMenu(String[] recentFiles) {
		menuBar.updateRecentFiles(recentFiles);
	}

	/**
	 * Copy and cut are enabled only when exactly one panel has a selection and no guide line is
	 * among the selected objects. While the master section dialog is shown, only the master
	 * section panel counts.
	 */
	public void setCopyCutEnabled() {
		int countPanelWithSelectedObj = 0;
		Vector<JPanel> panels = designPanel.rulerPanel.getVisiblePanel();
		if (masterSectionDialog != null && masterSectionDialog.isVisible()) {
			panels.removeAllElements();
			panels.addElement(designPanel.rulerPanel.getMasterSectionPanel());
		}
		for (Object obj : panels) {
			if (obj instanceof ReportElementPanel) {
				ReportElementPanel p = (ReportElementPanel) obj;
				for (Object element : p.groupFormat) {
					if (element instanceof GuideLine) {
						setCopyCutEnabled(false);
						return;
					}
				}
				if (p.groupFormat.size() != 0)
					countPanelWithSelectedObj++;
			}
			// Stop as soon as a second panel with a selection is seen.
			if (countPanelWithSelectedObj > 1) {
				setCopyCutEnabled(false);
				return;
			}
		}
		setCopyCutEnabled(countPanelWithSelectedObj > 0);
	}

	public void setCopyCutEnabled(boolean state) {
		menuBar.setCopyCutEnabled(state);
		designPanel.designToolBar.setCopyCutEnabled(state);
	}

	public void clearAllDraggedObjects() {
		Vector<JPanel> panels = designPanel.rulerPanel.getVisiblePanel();
		for (Object obj : panels) {
			if (obj instanceof ReportElementPanel) {
				ReportElementPanel p = (ReportElementPanel) obj;
				p.clearAllDraggedObjects();
				return;
			}
		}
	}

	/**
	 * When a report is opened as xml report, "title" has XML extension,
	 * therefore it is ok to append xml to the report.
	 */
	private String getFileNameWithExtension(String s, String title) {
		// Examples: with title "A.xml", "P.rpt" becomes "P.xml" and "P" becomes "P.xml". With
		// title "A.rpt", "P.pak" becomes "P.rpt". With no title, "P" becomes "P.rpt"; that check
		// is case-sensitive.
		if (title != null && title.toUpperCase().endsWith(".XML")) {
			if (s.toUpperCase().endsWith(".RPT")) {
				s = s.substring(0, s.length() - 4) + ".xml";
			} else if (!s.toUpperCase().endsWith(".XML")) {
				s = s + ".xml";
			}
		} else if (title != null && title.toUpperCase().endsWith(".RPT")) {
			// check for pak too
			if (s.toUpperCase().endsWith(".XML")
					|| s.toUpperCase().endsWith(".PAK"))
				s = s.substring(0, s.length() - 4) + ".rpt";
			else if (!s.toUpperCase().endsWith(".RPT"))
				s = s + ".rpt";
		} else if (title == null && !s.endsWith(".rpt") && !s.endsWith(".xml")) {
			s = s + ".rpt";
		}
		return s;
	}

	@Override
	public String getRelativeDomainPath() {
		return this.relativeDomainPath;
	}

	/**
	 * Selects the first element using currentScript in the first visible panel that has one. Shows
	 * a dialog and returns false when no element uses it.
	 */
	public boolean findFirstElementWithCurrentScript() {
		Vector<JPanel> panelList = designPanel.rulerPanel.panelList;
		if (panelList != null && panelList.size() > 0) {
			for (int i = 0; i < panelList.size(); i++) {
				Object ePanelObject = panelList.elementAt(i);
				if (ePanelObject instanceof ReportElementPanel
						&& ((ReportElementPanel) ePanelObject).isVisible()) {
					ReportElement relt = ((ReportElementPanel) ePanelObject)
							.findNextElementWithScript(currentScript);
					if (relt != null) {
						if (selectedObject != null)
							selectedPanel.unselect(selectedObject);
						((ReportElementPanel) ePanelObject).select(relt,
								false);
						selectedPanel.repaintFromScratch();
						((ReportElementPanel) ePanelObject).repaintFromScratch();
						((ReportElementPanel) ePanelObject).updateRulers(relt);
						return true;
					}
				}
			}
		}
		new JMessageDialog(this, "info",
				LanguageEncoder.getText("Script is not applied to any cell/section"));
		return false;
	}

	/**
	 * Searches forward from the selected element in the current panel, then through the later
	 * panels. It then wraps to panel 0 and ends at the current panel, searching it with the
	 * opposite direction flag. Returns false with a dialog when nothing is found.
	 */
	public boolean findNextElementWithCurrentScript() {
		Vector<JPanel> panelList = designPanel.rulerPanel.panelList;
		if (panelList != null && panelList.size() > 0) {
			// If selectedPanel is not in the list, the search starts from panel 0.
			int currentPanelIndex = 0;
			for (int i = 0; i < panelList.size(); i++) {
				if (panelList.elementAt(i) == selectedPanel) {
					currentPanelIndex = i;
					break;
				}
			}

			for (int i = currentPanelIndex; i < panelList.size(); i++) {
				Object ePanelObject = panelList.elementAt(i);
				if (ePanelObject instanceof ReportElementPanel
						&& ((ReportElementPanel) ePanelObject).isVisible()) {
					ReportElement relt = null;
					if (i == currentPanelIndex)
						relt = ((ReportElementPanel) ePanelObject)
								.findNextElementWithScript(currentScript,
										selectedObject, true);
					else
						relt = ((ReportElementPanel) ePanelObject)
								.findNextElementWithScript(currentScript);
					if (relt != null) {
						if (selectedObject != null) {
							selectedPanel.unselect(selectedObject);
							selectedPanel.repaintFromScratch();
						}
						selectedObject = null;
						// selecting is expected to set selectedObject
						while(selectedObject == null){
							((ReportElementPanel) ePanelObject).select(relt, false);
						}
						((ReportElementPanel) ePanelObject).repaintFromScratch();
						((ReportElementPanel) ePanelObject).updateRulers(relt);
						return true;
					}
				}
			}

			for (int i = 0; i <= currentPanelIndex; i++) {
				Object ePanelObject = panelList.elementAt(i);
				if (ePanelObject instanceof ReportElementPanel
						&& ((ReportElementPanel) ePanelObject).isVisible()) {
					ReportElement relt = null;
					if (i == currentPanelIndex)
						relt = ((ReportElementPanel) ePanelObject)
								.findNextElementWithScript(currentScript,
										selectedObject, false);
					else
						relt = ((ReportElementPanel) ePanelObject)
								.findNextElementWithScript(currentScript);
					if (relt != null) {
						if (selectedObject != null) {
							selectedPanel.unselect(selectedObject);
							selectedPanel.repaintFromScratch();
						}
						selectedObject = null;
						// selecting is expected to set selectedObject
						while(selectedObject == null){
							((ReportElementPanel) ePanelObject).select(relt, false);
						}
						((ReportElementPanel) ePanelObject).repaintFromScratch();
						((ReportElementPanel) ePanelObject).updateRulers(relt);
						return true;
					}
				}
			}
		}

		new JMessageDialog(this, "info",
				LanguageEncoder.getText("No more element has this script applied!"));
		return false;
	}
}
