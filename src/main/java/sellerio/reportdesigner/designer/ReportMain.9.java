package sellerio.reportdesigner.designer;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import sellerio.chart.designer.ChartToolbar;
import sellerio.chart.designer.IChartIO;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.CBColumnFooter;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.groupformat.SetWholeGroupDataFormat;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IReportMain;
import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Main report designer window. It holds the open report, the current selection and the chart
 * editor, and applies the formatting, visibility, swap and chart-insert actions to the selected
 * element.
 */
public class ReportMain extends JFrame
	implements
		WindowListener,
		ChangeListener,
		KeyListener,
		IReportMain {
	
	private static final Logger LOGGER = Logger.getLogger(ReportMain.class
			.getName());

	public Report report;

	private FileInMemTable subFilesTable = new FileInMemTable();
	/**
	 * While this still equals SaveReport.VERSIONNAME, createChartFileName names new charts from a
	 * timestamp rather than from the report file name.
	 */
	private String title = SaveReport.VERSIONNAME;
	String wait = LanguageEncoder.getText("Please Wait...");

	private boolean isModified = false;

	public ReportMenuBar menuBar;

	public DesignPanel designPanel;

	ReportElement selectedObject;
	ReportElementPanel selectedPanel;
	public boolean isDesignMode = true;
	private MasterSectionDialog masterSectionDialog = null;

	Object chartEditor;

	public int displayRow = -1;
	public int displayRowState = 0;

	/**
	 * Parallel vectors: the entries at the same index across the _menu, _item and _enabled vectors
	 * describe one menu item, menu or toolbar button. Each time a chart editor is opened, these
	 * enabled states are applied to it, so the vectors of each group must have equal lengths.
	 */
	Vector<Integer> chartMenuItem_menu;
	Vector<Integer> chartMenuItem_item;
	Vector<Boolean> chartMenuItem_enabled;
	Vector<Integer> chartMenu_menu;
	Vector<Boolean> chartMenu_enabled;
	Vector<Integer> chartToolbarItem_item;
	Vector<Boolean> chartToolbarItem_enabled;
	boolean disableChartDataSource = false;
	IChartIO chartIO;

	static final String SAVE_RPT_BEFORE_INSERTING_CHART = LanguageEncoder
			.getText("Current Report must be saved before inserting a chart. Continue?");

	static final String SAVE_RPT_BEFORE_EDIT_TPL = LanguageEncoder
			.getText("Current Report must be saved before editing a chart and the qrp file may not be able to open in quickdesigner again.  Continue?");

	public String relativeDomainPath = "";
	protected boolean isReportOpenedInPakFormat = false;

	public void swapReportCell() {
		Vector<ReportElement[]> eltList = new Vector<ReportElement[]>();
		Vector<ReportElementPanel> eltPanel = new Vector<ReportElementPanel>();
		String msg = null;
		if (groupFormatFlag()) {
			// The last entry of panelList is never examined. In group-format mode, a pair is
			// collected from every panel that has a group selection, and the warning appears only
			// when no panel yields exactly two cells.
			for (int i = 0; i < designPanel.rulerPanel.panelList.size() - 1; i++) {
				ReportElementPanel panel = (ReportElementPanel) designPanel.rulerPanel.panelList
						.elementAt(i);
				if (panel.groupFormat.size() != 0) {
					ReportElement[] elt = (ReportElement[]) designPanel.rulerPanel
							.getSelectedGroup(panel);
					elt = getCellAndColumns(elt);
					if (elt != null && elt.length == 2) {
						eltPanel.addElement(panel);
						eltList.addElement(elt);
					}
				}
			}
			if (eltList.size() == 0)
				msg = LanguageEncoder
						.getText("Please select 2 cells that you want to swap within a same section!");
		} else {
			ReportElement[] elt = (ReportElement[]) designPanel.rulerPanel
					.getSelectedGroup(selectedPanel);
			elt = getCellAndColumns(elt);
			if (elt != null && elt.length == 2) {
				eltPanel.addElement(selectedPanel);
				eltList.addElement(elt);
			} else
				msg = LanguageEncoder
						.getText("Please select 2 cells that you want to swap within a same section!");
		}
		if (msg != null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}
		for (int i = 0; i < eltList.size(); i++) {
			ReportElementPanel panel = eltPanel.elementAt(i);
			ReportElement[] elt = eltList.elementAt(i);
			// Section panels swap within the section data; any other panel's element is treated as
			// a ReportTable and swaps within its table elements.
			if (panel.getElement() instanceof ReportSection)
				ReportElement.swapElements(elt[0], elt[1],
						((ReportSection) panel.getElement()).getData());
			else
				ReportElement.swapElements(elt[0], elt[1],
						((ReportTable) panel.getElement()).getTableElements());
		}
		// Selection and group options are cleared after a swap, so a second call needs a fresh
		// selection.
		setModified();
		if (selectedPanel != null)
			repaintPanel(selectedPanel);
		resetSelectedObject();
		deselectGroupOption();
	}

	private void setColumnVisible(boolean b, JPanel panel, int row,
			Vector<Integer> tree) {
		setColumnVisible(selectedObject, b, panel, row, tree);
	}

	public void setColumnVisible(ReportElement selectedObject, boolean b, JPanel panel, int row,
			Vector<Integer> tree) {
		// Does nothing unless a ReportColumn is selected.
		if (selectedObject != null && (selectedObject instanceof ReportColumn)) {
			// Design mode hides the whole column and keeps the report's colInfo entry in step.
			// Otherwise only the cell at the given row becomes a formatted cell.
			if (isDesignMode) {
				((ReportColumn) selectedObject).setVisible(b);
				report.colInfo[report
						.getColInfoIndex((ReportColumn) selectedObject)]
						.setVisible(b);
				
				ReportElementPanel p = (ReportElementPanel)panel;
				p.unselect(selectedObject);
			} else {
				try {
					ReportElement relt = ((ReportColumn) selectedObject)
							.getFormatCell(row);
					if (relt instanceof ReportCell) {
						FormattedCell cell = new FormattedCell(
								(ReportCell) relt, row);
						cell.setVisible(b);
						((ReportColumn) selectedObject).addFormattedCell(cell);
						ReportTable mainTable = (ReportTable) (report
								.getReportTables().elementAt(0));
						ReportTable table = mainTable;
						// Descends one subtable per tree index while the table is a
						// ReportTreeTable; the remaining indices are ignored once a plain table is
						// reached.
						for (int i = 0; i < tree.size(); i++) {
							if (table instanceof ReportTreeTable) {
								table = ((ReportTreeTable) table)
										.getSubTable(((Integer) tree
												.elementAt(i)).intValue());
							}
						}
						// The column is matched by identity in the subtable, and its index is then
						// applied to the main table's column. Any exception on this path is only
						// logged at FINEST.
						int i;
						for (i = 0; i < table.getColumnCount(); i++) {
							if (table.getColumn(i) == selectedObject) {
								break;
							}
						}
						mainTable.getColumn(i).addFormattedCell(row, tree, cell);
					}
				} catch (Exception ex) {
					LOGGER.log(Level.FINEST, "Cannot add formatted cell", ex); //$NON-NLS-1$
				}
			}
			menuBar.setUndoEnabled(true);
			setModified();
			repaintPanel(panel);
			resetSelectedObject();
			return;
		}
	}

	public void setEltFormat() {
		// Row 0 with no tree path.
		setEltFormat(0, null);
	}

	public void setEltFormat(int row, Vector<Integer> tree) {
		// A section on its own cannot be formatted, but group-format mode needs no selection.
		if ((selectedObject == null
				|| (selectedObject instanceof ReportSection)) && !groupFormatFlag()) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select a cell / column first!")); //$NON-NLS-1$
			return;
		}
		if (groupFormatFlag()) {
			SetWholeGroupDataFormat dataFormat = new SetWholeGroupDataFormat(
					this);
			dataFormat.setVisible(true);
			return;
		}
		if (selectedObject instanceof ReportColumn) {
			// Columns whose mapped data type is 15 get no format dialog. The same test guards the
			// cell branches below.
			if (report.getDataType(report.getColInfoIndex(
					(ReportColumn) selectedObject, tree)) == 15)
				return;
			ReportColumn column = (ReportColumn) selectedObject;
			FormatDialog formatDialog = new FormatDialog(
					this,
					column.getDataFormat(),
					report.getDataType(report.getColInfoIndex(column, tree)));
			formatDialog.setVisible(true);
			// Design mode changes the column format itself. Otherwise the new format goes on a
			// FormattedCell for this row only, found through the same tree walk as in
			// setColumnVisible.
			if (isDesignMode)
				column.setDataFormat(formatDialog.getFormat());
			else {
				try {
					ReportElement relt = column.getFormatCell(row);
					if (relt instanceof ReportCell) {
						FormattedCell cell = new FormattedCell(
								(ReportCell) relt, row);
						cell.setDataFormat(formatDialog.getFormat());
						column.addFormattedCell(cell);
						ReportTable mainTable = (ReportTable) (report
								.getReportTables().elementAt(0));
						ReportTable table = mainTable;
						for (int i = 0; i < tree.size(); i++) {
							if (table instanceof ReportTreeTable) {
								table = ((ReportTreeTable) table)
										.getSubTable(((Integer) tree
												.elementAt(i)).intValue());
							}
						}
						int i;
						for (i = 0; i < table.getColumnCount(); i++) {
							if (table.getColumn(i) == column) {
								break;
							}
						}
						mainTable.getColumn(i).addFormattedCell(row, tree, cell);
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to add formatted cell", e); //$NON-NLS-1$
				}
			}
			setModified();
			repaintPanel(selectedPanel);
		} else if (selectedObject instanceof FormattedCell) {
			if (DataType.mapType(((ReportCell) selectedObject).getSQLType()) == 15)
				return;
			FormattedCell cell = (FormattedCell) selectedObject;
			ReportTable table = (ReportTable) (report.getReportTables()
					.elementAt(0));
			ReportColumn column = table.getColumn(cell.getColumnIndex());
			// A default format built from the column type, locale and time zone gives the dialog a
			// starting point.
			if (cell.getDataFormat() == null)
				cell.setDataFormat(FormatUtil.createFormat(report
						.getDataType(report.getColInfoIndex(column)), report
						.getLocale(), report.getTimeZone()));
			FormatDialog formatDialog = new FormatDialog(
					this,
					cell.getDataFormat(),
					report.getDataType(report.getColInfoIndex(column)));
			formatDialog.setVisible(true);
			cell.setDataFormat(formatDialog.getFormat());
			setModified();
			repaintPanel(selectedPanel);
		} else if (selectedObject instanceof ColumnHeader) {
			return;
		} else if (selectedObject instanceof ReportCell) {
			if (DataType.mapType(((ReportCell) selectedObject).getSQLType()) == 15)
				return;
			ReportCell cell = (ReportCell) selectedObject;
			// Cells without a formula get no format dialog.
			if( cell.getFormula() == null)
				return;	
			if (cell.getDataFormat() == null) {
				cell.setDataFormat(FormatUtil.createFormat(DataType.mapType(cell
						.getSQLType()), report.getLocale(), report.getTimeZone()));
			}

			FormatDialog formatDialog = new FormatDialog(this, cell
					.getDataFormat(), DataType.mapType(cell.getSQLType()));
			formatDialog.setVisible(true);
			if (isDesignMode)
				cell.setDataFormat(formatDialog.getFormat());
			else {
				// Outside design mode the original cell is left untouched; a copy carrying the new
				// format is added to the section as an override. This assumes the selected panel
				// holds a ReportSection.
				ReportCell newCell = new ReportCell();
				newCell.copy(cell);
				newCell.setDataFormat(formatDialog.getFormat());

				ReportSection section = (ReportSection) selectedPanel
						.getElement();
				section.addFormattedCell(newCell, cell, tree);
			}
			setModified();
			repaintPanel(selectedPanel);
		} else
			return;

	}

	private String createChartFileName(ReportChartObject chartObj)
			throws Exception {
		// An unsaved report has no file name to derive from, so the chart base name comes from the
		// current time.
		if (title.equals(SaveReport.VERSIONNAME)) {
			return chartObj.getNewChartName(subFilesTable, "CHART_" //$NON-NLS-1$
					+ System.currentTimeMillis());
		}
		return chartObj.getNewChartName(subFilesTable, new File(title).getName());
	}

	public boolean isChartEditorVisible() {
		// chartEditor is typed Object, so anything other than a ChartEditor reports not visible.
		if (chartEditor != null && (chartEditor instanceof ChartEditor))
			return ((ChartEditor) chartEditor).isVisible();
		return false;
	}

	public Object getChartEditor() {
		return chartEditor;
	}

	boolean setEltChart(JPanel panel) {
		String msg = null;
		if (!(selectedObject instanceof ReportChartObject)) {
			msg = LanguageEncoder.getText("Please select chart object first!"); //$NON-NLS-1$
		}
		
		//Need to ask the user to save before editing.
		String rfile = getFileName();
		//if the qrp file has been opened by quickdesigner, prompt the saving dialog
		if(rfile != null && rfile.toUpperCase().endsWith("QRP")){
			JMessageDialog msgDialog = new JMessageDialog(this,"Question", SAVE_RPT_BEFORE_EDIT_TPL, 2);
			if (!saveReportBeforeInsertingChart(msgDialog.getResponse()))
				return false;
		}
		else if (rfile == null && isModified() && isReportOpenedInPakFormat) {
			JMessageDialog msgDialog = new JMessageDialog(this,"Question", SAVE_RPT_BEFORE_INSERTING_CHART, 2);
			if (!saveReportBeforeInsertingChart(msgDialog.getResponse()))
				return false;
			rfile = getFileName();
		}
		if (msg != null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg); //$NON-NLS-1$
			setInsertChart(false);
			return false;
		}
		try {
			boolean importExistingChart = false;
			boolean createFile = false;
			setTitle(wait);
			ReportChartObject chartObj = (ReportChartObject) selectedObject;

			// Empty text marks a new chart object: its options are gathered here and a template
			// name is assigned. An existing chart opens its current file with createFile false.
			if ((chartObj.getText() == null) || chartObj.getText().equals("")) {
				chartObj.setDomainPath(relativeDomainPath);
				ReportCell footerElt = null;
				if (selectedPanel.getElement() instanceof ReportSection) {
					footerElt = ((ReportSection)selectedPanel.getElement()).getFirstCBColumnFooter(0);
				}

				// Summary data is offered only for a cross-tab fixed-field report whose selected
				// section has a CBColumnFooter as its first column footer, and only when column
				// aggregation is shown.
				boolean disableSummaryData = !report.isCrossTabFixedField() || !(selectedPanel.getElement() instanceof ReportSection) || footerElt == null || !(footerElt instanceof CBColumnFooter);
				if (!report.isShowColumnAggregation())
					disableSummaryData = true;
				InsertChartDialog chartDialog = new InsertChartDialog(this,	disableChartDataSource, disableSummaryData);
				chartDialog.setVisible(true);
				// Cancelling removes the placeholder chart element that was just placed.
				if (chartDialog.isCancelled()) {
					setTitle(title);
					deleteElt();
					setInsertChart(false);
					return false;
				}

				importExistingChart = chartDialog.importChart();

				String tplName = createChartFileName(chartObj);
				chartObj.setText(tplName);

				if (!chartDialog.useReportData() && !chartDialog.useSummaryData()) {
					chartObj.setReportDataUsed(false);
				} else {
					chartObj.setReportDataUsed(true);
					chartObj.setSummaryDataUsed(chartDialog.useSummaryData());
					// Summary data implies section data.
					chartObj.setSectionDataIncluded(chartDialog.useSectionData() 
							|| chartDialog.useSummaryData());
				}
				createFile = true;
			}
			ReportTable tbl = null;
			ReportCell[] cells = null;
			Report newReport = report;
			if (chartObj.isReportDataUsed()) {
				try {
					// Cross-tab fixed-field reports chart a freshly reloaded, formatted copy. If
					// the reload throws, newReport stays the current report.
					if( report.isCrossTabFixedField()) {
						displayRow = -1;
						newReport = reloadData(false);
						newReport.formatTable(); // format the reloaded report
						displayRowState = 2;	
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Failed to reload data", ex); //$NON-NLS-1$
				}

				tbl = getChartTable(selectedPanel, newReport);
				if (chartObj.isSectionDataIncluded())
					cells = getChartCells(selectedPanel, newReport);
			}
			chartEditor = ChartEditor.loadChartEditor(this, newReport, tbl,
					cells, chartObj.isSummaryDataUsed(),
					chartObj.getColDataMapping(), chartEditor, chartObj.getText(), null,
					createFile, importExistingChart);
			if (chartObj.getText() == null || chartObj.getText().equals("")) {
				((ChartEditor) chartEditor).reportChartObject = chartObj;
				((ChartEditor) chartEditor).reportChartPanel = selectedPanel;
			}

			// The master section dialog is hidden while the chart editor is open, and the editor
			// is told to reopen it afterwards.
			if (masterSectionDialog != null && masterSectionDialog.isVisible()) {
				masterSectionDialog.setVisible(false);
				if (chartEditor instanceof ChartEditor) {
					((ChartEditor) chartEditor).reopenMasterSection = true;
					((ChartEditor) chartEditor).reportChartObject = chartObj;
					((ChartEditor) chartEditor).masterSectionParentPanel = masterSectionDialog
							.getParentPanel();
				}
			}
			if (chartEditor instanceof ChartEditor) {
				// A chart that uses report data but produced no chart is abandoned and its editor
				// disposed. A chart without report data continues even when no chart exists.
				if (((ChartEditor) chartEditor).chartPanel.chart != null) {
					((ChartEditor) chartEditor).chartPanel.setSize(
							chartObj.getWidthOfElement(), chartObj
									.getHeightOfElement(), true);
					((ChartEditor) chartEditor).chartPanel.setRecompute();
					((ChartEditor) chartEditor).chartPanel
							.paint(((ChartEditor) chartEditor).chartPanel
									.getGraphics());
				} else if (chartObj.isReportDataUsed()) {
					// data is not available
					((ChartEditor) chartEditor).dispose();
					setTitle(title);
					setInsertChart(false);
					return false;
				}
				if (chartMenuItem_menu != null) {
					JMenuBar chartMenuBar = ((ChartEditor) chartEditor)
							.getChartMenuBar();
					for (int i = 0; i < chartMenuItem_menu.size(); i++) {
						int j = ((Integer) chartMenuItem_menu.elementAt(i))
								.intValue();
						JMenu menu = chartMenuBar.getMenu(j);
						int k = ((Integer) chartMenuItem_item.elementAt(i))
								.intValue();
						JMenuItem item = menu.getItem(k);
						boolean enabled = ((Boolean) chartMenuItem_enabled
								.elementAt(i)).booleanValue();
						item.setEnabled(enabled);
					}
				}
				if (chartMenu_menu != null) {
					JMenuBar chartMenuBar = ((ChartEditor) chartEditor)
							.getChartMenuBar();
					for (int i = 0; i < chartMenu_menu.size(); i++) {
						int j = ((Integer) chartMenu_menu.elementAt(i))
								.intValue();
						JMenu menu = chartMenuBar.getMenu(j);
						boolean enabled = ((Boolean) chartMenu_enabled
								.elementAt(i)).booleanValue();
						menu.setEnabled(enabled);
					}
				}

				if (chartToolbarItem_item != null) {
					ChartToolbar chartToolBar = (ChartToolbar) ((ChartEditor) chartEditor)
							.getChartToolBar();
					for (int i = 0; i < chartToolbarItem_item.size(); i++) {
						int j = ((Integer) chartToolbarItem_item.elementAt(i))
								.intValue();
						boolean enabled = ((Boolean) chartToolbarItem_enabled
								.elementAt(i)).booleanValue();
						chartToolBar.setEnabled(j, enabled);
					}
				}
				if (chartIO != null)
					((ChartEditor) chartEditor).setChartIO(chartIO);

				setRecentColors(((ChartEditor) chartEditor).getRecentColors());
			}
			setTitle(title);
			repaintPanel(panel);
			setInsertChart(false);
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to insert chart", ex); //$NON-NLS-1$
			setTitle(title);
			errorMessage(ex.toString());
			setInsertChart(false);
		}
		return false;
	}

	private boolean saveReportBeforeInsertingChart(int response) {
		// A response of 5 removes the chart element and aborts.
		if(response == 5) {
			deleteElt(selectedObject, selectedPanel, false, 0, null);
			deleteElt();
			setInsertChart(false);
			return false;
		}
		// The report is marked modified so that save always writes. The selection is held across
		// the save and put back afterwards.
		setModified();
		boolean old_state = isModified();
		ReportElementPanel tmpPanel = selectedPanel;
		ReportElement tmpObject = selectedObject;
		save(isReportOpenedInPakFormat());
		selectedObject = tmpObject;
		selectedPanel = tmpPanel;
		// Still modified after save means the save did not complete. The earlier flag is restored
		// and the chart element is removed.
		if(isModified()) {
			setModified(old_state);
			deleteElt(selectedObject, selectedPanel, false, 0, null);
			setInsertChart(false);
			return false;
		}
		return true;
	}
	
	private ReportTable getChartTable(ReportElementPanel panel,
			Report newReport) {
		ReportTable tbl = (ReportTable) (panel.getReportTable());
		// A reloaded report supplies its own first table in place of the panel's table.
		if (report != newReport) {
			tbl = (ReportTable) (newReport.getReportTables().elementAt(0));
		}

		if (panel.getElement() instanceof ReportTable)
			return tbl;
		if (!(tbl instanceof ReportTreeTable))
			return tbl;
		// Page and report headers and footers, and table headers and footers, chart the whole tree
		// table. These tests run against the current report, not the reloaded one.
		if (report.getPageHeader().sameSection(panel.getElement(), true)
				|| report.getPageFooter().sameSection(panel.getElement(), true)
				|| report.getReportHeader().sameSection(panel.getElement(),
						true)
				|| report.getReportFooter().sameSection(panel.getElement(), true)) {
			return tbl;
		}
		boolean found = false;
		for (int i = 0; i < report.getReportTables().size(); i++) {
			ReportTable tmpTbl = (ReportTable) (report.getReportTables()
					.elementAt(i));
			if (tmpTbl.getHeader().sameSection(panel.getElement(), true)
					|| tmpTbl.getFooter().sameSection(panel.getElement(), true)) {
				found = true;
				break;
			}
		}
		if (!found) {
			// Any other section of a tree table charts its first subtable.
			return ((ReportTreeTable) tbl).getSubTable(0);
		}
		return tbl;
	}

}
