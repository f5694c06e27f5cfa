/*
 * Builds the right-click menu for a report canvas in the viewer and carries out its commands.
 * addMenu runs from the constructor and reads the canvas's visibility flags and enable states to
 * append section, page, output, refresh, back, go-to, zoom, sort, drill-down, toolbar and print
 * entries in that order. Each menu item comes from newMenuItem, which makes this object its
 * listener. actionPerformed ignores events until isReady is set at the end of addMenu. It then
 * matches the action command string and either calls the canvas directly or, when reportMain is
 * set, hands navigation, go-to and refresh to reportMain.
 */
package sellerio.reportdesigner.ReportViewer.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReportMain;
import sellerio.reportdesigner.PageViewer.swing.CMenu;
import sellerio.reportdesigner.PageViewer.swing.CMenuItem;
import sellerio.reportdesigner.PageViewer.swing.CPopupMenu;

/**
 * PopupMenu for report in viewer
 */

class PopupMenuForReport extends CPopupMenu implements ActionListener {

	ReportCanvas reportCanvas;
	CMenu pageMenu;
	CMenu sectionMenu;
	CMenu outputMenu;
	CMenu serverMenu;
	CMenu clientMenu;
	CMenu sortMenu;

	CMenu sortMenu2;

	int[] typeMap;

	/**
	 * False while addMenu is building the menu, so actionPerformed drops any event that arrives
	 * before every item exists.
	 */
	private boolean isReady = false;
	private IReportMain reportMain;
	private Report report;
	boolean isAsc;
	Vector<ReportColumn> columnList;

	/**
	 * Leaves reportMain and report null, so page navigation, go-to and refresh act on the canvas
	 * itself.
	 */
	public PopupMenuForReport(ReportCanvas reportCanvas) {
		super();
		this.reportCanvas = reportCanvas;
		addMenu();
	}
	
	/**
	 * With reportMain set, the output menu and zoom item are left out, and page navigation, go-to
	 * and refresh are sent to reportMain.
	 */
	public PopupMenuForReport(ReportCanvas reportCanvas, IReportMain reportMain, Report report) {
		super();
		this.reportCanvas = reportCanvas;
		this.reportMain = reportMain;
		this.report = report;
		addMenu();
	}

	/**
	 * The order of these calls is the order in which the entries appear in the popup.
	 */
	public void addMenu() {
		isReady = false;
		if (reportCanvas.sectionMenuVisible)
			addSectionMenu();
		if (reportCanvas.pageMenuVisible)
			addPageMenu();

		// Both checks are needed, and the output menu appears only when no reportMain is attached.
		if (reportCanvas.isExportEnabled()
				&& (reportCanvas.outputMenuVisible && reportMain == null))
			addOutputMenu();

		if (reportCanvas.isRefreshEnabled()
				&& reportCanvas.refreshMenuItemVisible)
			addRefreshMenuItem();
		if (reportCanvas.backMenuItemVisible)
			addBackMenuItem();
		if (reportCanvas.goToMenuItemVisible)
			addGoToMenuItem();
		
			if (reportCanvas.zoomMenuItemVisible){
				addZoomMenuItem();
			}

		// This separator is always added, even when neither the sort menu nor the drill-down item
		// follows.
		this.addSeparator();
		if (reportCanvas.sortMenuVisible)
			addSortMenu();

		if (reportCanvas.multiDrillDownVisible) 
			addMultiDrillDownMenuItem();

		if (reportCanvas.toolbarMenuVisible
				&& reportCanvas.getToolbarContainer() != null) {

			addSeparator();
			// The leading space makes "Hide"/"Show" plus this text equal the exact commands that
			// actionPerformed compares against.
			String rptToolBar = " Report Toolbar";
			if (reportCanvas.isReportToolBarVisible()) {
				rptToolBar = "Hide" + rptToolBar;
			} else {
				rptToolBar = "Show" + rptToolBar;
			}
			
			this.add(newMenuItem(rptToolBar));
		}

		// Print appears only when ServerMessage reports no applet and the name "Print" is not
		// listed in invisibleOutputMenuItem.
		if (ServerMessage.getApplet() == null && (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Print"))) {
			addSeparator();
			this.add(newMenuItem("Print"));
		}
		// Set only after all items are added, which opens actionPerformed to events.
		isReady = true;
	}

	/**
	 * Fills an ascending and a descending submenu with the same column entries. Each command is
	 * "asc " or "des " followed by the label, for example "asc Price Column", and actionPerformed
	 * takes it apart again.
	 */
	void addSortMenu() {
		sortMenu = new CMenu("Sort by (ascend)");
		sortMenu2 = new CMenu("Sort by (descend)");
		CMenu menu;
		for (int i = 0; i < 2; i++) {
			String actionCmd;
			if (i == 0) {
				menu = sortMenu;
				actionCmd = "asc";
			} else {
				menu = sortMenu2;
				actionCmd = "des";
			}
			menu.removeAll();
			int columnIndex;

			Vector<ReportTable> vector;
			vector = report.getReportTables();
			// Recreated on each of the two passes, so after the loop it holds only the columns
			// gathered on the descending pass.
			columnList = new Vector<ReportColumn>();
			// Outside type 2, every column of every table is a candidate if it is visible. Type 3
			// also admits columns whose colInfo entry at the same index is a master, even when
			// hidden.
			if (report.getReportType() != 2) {
				for (int tableIndex = 0; tableIndex < vector.size(); tableIndex++) {
					ReportTable reporttable = vector.elementAt(tableIndex);
					for (columnIndex = 0; columnIndex < reporttable
							.getColumnCount(); columnIndex++) {
						if (reporttable.getColumn(columnIndex).isVisible()
								|| (report.getReportType() == 3 && report.colInfo[columnIndex]
										.isMaster())) {
							// descend to the innermost sub table of a tree table
							ReportTable tbl = reporttable;
							// Follows the first sub table repeatedly until a table has none, so
							// the data check below looks at the innermost level that holds the
							// actual cells.
							while (tbl instanceof ReportTreeTable) {
								if (((ReportTreeTable) tbl).getSubTable() == null
										|| ((ReportTreeTable) tbl).getSubTable()
												.size() <= 0) {
									break;
								} else {
									tbl = ((ReportTreeTable) tbl)
											.getSubTable().elementAt(0);
								}
							}
							// Only the first data cell is tested; a column whose first cell is an
							// image or document gets no sort entry.
							if (tbl.getColumn(columnIndex).getData(0) instanceof ReportImage
									|| tbl.getColumn(columnIndex).getData(0) instanceof ReportDocument) {
								// ignore Document and Image
								continue;
							}
							// The column recorded is the outer table's column at this index, not
							// the sub table's.
							columnList
									.addElement(reporttable.getColumn(columnIndex));
							menu
									.add(newMenuItem(
											(reporttable.getColumn(columnIndex)
													.getText() + " Column"),
											actionCmd
													+ " "
													+ (reporttable
															.getColumn(columnIndex)
															.getText() + " Column")));
						}
					}
				}
			} else { // Report type == 2
				// Type 2 lists only colInfo entries that are both visible and row breaks, labelled
				// by their colInfo name.
				ColInfo[] colInfo = report.colInfo;
				for (ColInfo element : colInfo) {
					if (element.isVisible()) {
						if (element.isRowBreak()) {
							menu.add(newMenuItem(element.getName() + " Column",
									actionCmd + " " + element.getName()
											+ " Column"));
						}
					}
				}
			}
		}
		// The submenus get this listener too, in addition to each item inside them.
		sortMenu.addActionListener(this);
		sortMenu2.addActionListener(this);
		this.add(sortMenu);
		this.add(sortMenu2);
	}
	
	void addZoomMenuItem() {
		// Zoom is offered only when no reportMain is attached.
		if (reportMain != null) return;
		this.addSeparator();
		CMenuItem zoomItem = newMenuItem("Zoom ...");
		this.add(zoomItem);
	}

	void addPageMenu() {
		// With neither direction available, for example a single page report, no Page menu is
		// added at all.
		if (!reportCanvas.isPrevPageEnabled()
				&& !reportCanvas.isNextPageEnabled())
			return;
		pageMenu = new CMenu("Page");

		CMenuItem firstItem = newMenuItem("First Page");
		// First and Previous follow the backward state; Next and Last follow the forward state.
		// Any item whose name is in invisiblePageMenuItem is built but left out.
		firstItem.setEnabled(reportCanvas.isPrevPageEnabled());
		if (reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("First Page")) pageMenu.add(firstItem);
		
		CMenuItem prevItem = newMenuItem("Previous Page");
		prevItem.setEnabled(reportCanvas.isPrevPageEnabled());
		if (reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("Previous Page")) pageMenu.add(prevItem);

		CMenuItem nextItem = newMenuItem("Next Page");
		nextItem.setEnabled(reportCanvas.isNextPageEnabled());
		if (reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("Next Page")) pageMenu.add(nextItem);

		CMenuItem lastItem = newMenuItem("Last Page");
		lastItem.setEnabled(reportCanvas.isNextPageEnabled());
		if (reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("Last Page")) pageMenu.add(lastItem);

		this.add(pageMenu);
	}

	void addSectionMenu() {
		// Same layout as the Page menu, driven by the section state and invisibleSectionMenuItem.
		try {
			if (!reportCanvas.isPrevSectionEnabled()
					&& !reportCanvas.isNextSectionEnabled())
				return;
			sectionMenu = new CMenu("Section");

			// add section navigation
			CMenuItem firstItem = newMenuItem("First Section");
			firstItem.setEnabled(reportCanvas.isPrevSectionEnabled());
			if (reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("First Section")) sectionMenu.add(firstItem);

			CMenuItem prevItem = newMenuItem("Previous Section");
			prevItem.setEnabled(reportCanvas.isPrevSectionEnabled());
			if (reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("Previous Section")) sectionMenu.add(prevItem);

			CMenuItem nextItem = newMenuItem("Next Section");
			nextItem.setEnabled(reportCanvas.isNextSectionEnabled());
			if (reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("Next Section")) sectionMenu.add(nextItem);

			CMenuItem lastItem = newMenuItem("Last Section");
			lastItem.setEnabled(reportCanvas.isNextSectionEnabled());
			if (reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("Last Section")) sectionMenu.add(lastItem);
			// end section navigation

			this.add(sectionMenu);
		} catch (Exception ex) {}
	}

	void addOutputMenu() {
		// Server export entries are always present. Client entries appear only with an applet, no
		// reportMain, an export servlet and dynamic export enabled.
		outputMenu = new CMenu("Output");
		this.add(outputMenu);

		serverMenu = new CMenu("Server");
		addOutputMenu(serverMenu, " [Server]");
		outputMenu.add(serverMenu);
		if (ServerMessage.getApplet() != null && reportMain == null &&  reportCanvas.getExportServlet() != null && reportCanvas.isDynamicExport) {
			clientMenu = new CMenu("Client");
			addOutputMenu(clientMenu, " [Client]");
			outputMenu.add(clientMenu);
		}
	}

	/**
	 * The label stays plain, but the command carries appendCommand (" [Server]" or " [Client]") so
	 * that actionPerformed knows where the export should go. Each format can be hidden by its
	 * label through invisibleOutputMenuItem.
	 */
	void addOutputMenu(CMenu outputMenu, String appendCommand) {
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Single Page)")) 
			outputMenu.add(newMenuItem("Generate DHTML (Single Page)", "Generate DHTML (Single Page)" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Paginated Single Page)")) 
			outputMenu.add(newMenuItem("Generate DHTML (Paginated Single Page)", "Generate DHTML (Paginated Single Page)" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Multiple Pages)")) 
			outputMenu.add(newMenuItem("Generate DHTML (Multiple Pages)", "Generate DHTML (Multiple Pages)" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate PDF")) 
			outputMenu.add(newMenuItem("Generate PDF", "Generate PDF" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate CSV")) 
			outputMenu.add(newMenuItem("Generate CSV", "Generate CSV" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate Excel (XLS)")) 
			outputMenu.add(newMenuItem("Generate Excel (XLS)", "Generate Excel (XLS)" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate Excel 2007 (XLSX)")) 
			outputMenu.add(newMenuItem("Generate Excel 2007 (XLSX)", "Generate Excel 2007 (XLSX)" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate TXT")) 
			outputMenu.add(newMenuItem("Generate TXT", "Generate TXT" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate RTF")) 
			outputMenu.add(newMenuItem("Generate RTF", "Generate RTF" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate XML (Data + Format)")) 
			outputMenu.add(newMenuItem("Generate XML (Data + Format)", "Generate XML (Data + Format)" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate XML (Pure Data)")) 
			outputMenu.add(newMenuItem("Generate XML (Pure Data)", "Generate XML (Pure Data)" + appendCommand));
		this.add(outputMenu);
	}

	void addBackMenuItem() {
		// Back is offered only when the canvas has link history to return to.
		if (reportCanvas.countLinkHistory() > 0){
			this.addSeparator(); 
			this.add(newMenuItem("Back"));
		 }
	}

	void addRefreshMenuItem() {
		// Checks the canvas field as well as the isRefreshEnabled() test already made in addMenu.
		if (!reportCanvas.isRefreshEnabled) return;
		this.addSeparator();
		this.add(newMenuItem("Refresh"));
	}

	void addGoToMenuItem() {
		// Go To is left out only when no page or section movement is possible in either direction.
		if (!reportCanvas.isPrevPageEnabled() && !reportCanvas.isNextPageEnabled()
				&& !reportCanvas.isPrevSectionEnabled()
				&& !reportCanvas.isNextSectionEnabled()) {
			return;
		}
		this.addSeparator();
		this.add(newMenuItem("Go To ..."));
	}

	void addMultiDrillDownMenuItem() {
		// Shown only when the current drill-down node has exactly one child and that child is a
		// multi-value parameter. A node with two or more children gets no item.
		DrillDownNode node = report.currentNode;
		if (node == null)
			return;
		Enumeration<DrillDownNode> en = node.children();
		if (en.hasMoreElements()) {
			// multi-parameter
			DrillDownNode tmp = en.nextElement();
			if (tmp.isMultiValueParameter(report.getSubFilesTable())) {
				// only when it is the single child
				if (!en.hasMoreElements()) {
					this.addSeparator();
					this.add(newMenuItem("Select Multiple Drill-Down Values..."));
				}
			}
		}
	}

	/**
	 * Uses the label as the action command, so the label text must match a string tested in
	 * actionPerformed.
	 */
	CMenuItem newMenuItem(String s) {
		return newMenuItem(s, s);
	}

	CMenuItem newMenuItem(String s, String cmd) {
		CMenuItem m = new CMenuItem(s);
		m.setActionCommand(cmd);
		m.addActionListener(this);
		return m;
	}

	/**
	 * Every branch is chosen by exact string comparison of the action command, so renaming a label
	 * in a builder without changing it here makes that item do nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!isReady)
			return;
		String menustr = e.getActionCommand();
		// Both suffixes are 9 characters, so cutting 9 leaves the bare command. For example,
		// "Generate PDF [Server]" (21 characters) becomes "Generate PDF" (12 characters), with the
		// server set as the export target.
		if (menustr.endsWith(" [Server]")) {
			reportCanvas.setExportTarget(true);
			menustr = menustr.substring(0, menustr.length()-9);
		} else if(menustr.endsWith(" [Client]")) {
			reportCanvas.setExportTarget(false);
			menustr = menustr.substring(0, menustr.length()-9);
		}
		// Page commands go to reportMain when it is present. Section commands below always act on
		// the canvas.
		if (menustr.equals("Next Page")) {
			if (reportMain == null) reportCanvas.setPage(reportCanvas.getPage() + 1);
			else reportMain.goToNextPage();
		} else if (menustr.equals("Previous Page")) {
			if (reportMain == null) reportCanvas.setPage(reportCanvas.getPage() - 1);
			else reportMain.goToPreviousPage();
		} else if (menustr.equals("Next Section")) {
			reportCanvas.setSection(reportCanvas.getSection() + 1);
		} else if (menustr.equals("Previous Section")) {
			reportCanvas.setSection(reportCanvas.getSection() - 1);
		} else if (menustr.equals("First Page")) {
			if (reportMain == null) reportCanvas.setPage(1);
			else reportMain.goToFirstPage();
		} else if (menustr.equals("Last Page")) {
			if (reportMain == null) reportCanvas.setPage(reportCanvas
				.getTotalPages());
			else reportMain.goToLastPage();
		} else if (menustr.equals("First Section")) {
			reportCanvas.setSection(1);
		} else if (menustr.equals("Last Section")) {
			reportCanvas.setSection(reportCanvas.getTotalSections());
		} else if (menustr.equals("Go To ...")) {
			if (reportMain == null) new GoToDialog(ServerMessage.getFrame(),
				reportCanvas).setVisible(true);
			else reportMain.goTo();
		} else if (menustr.equals("Zoom ...")) {
			new ZoomDialog(ServerMessage.getFrame(),
				reportCanvas).setVisible(true);
		} else if (menustr.equals("Generate DHTML (Single Page)")) {
			reportCanvas.export(4);
		} else if (menustr.equals("Generate DHTML (Paginated Single Page)")) {
			// Paginated and multi-page DHTML set a canvas flag before the same export call as
			// single-page DHTML. Both flags are cleared at the end of this method.
			reportCanvas.setExportToSingleWPagination(true);
			reportCanvas.export(4);
		} else if (menustr.equals("Generate DHTML (Multiple Pages)")) {
			reportCanvas.setExportToMultiPages(true);
			reportCanvas.export(4);
		} else if (menustr.equals("Generate PDF")) {
			reportCanvas.export(2);
		} else if (menustr.equals("Generate CSV")) {
			reportCanvas.export(3);
		} else if (menustr.equals("Generate Excel (XLS)")) {
			reportCanvas.export(9);
		} else if (menustr.equals("Generate Excel 2007 (XLSX)")) {
			reportCanvas.export(17);
		} else if (menustr.equals("Generate TXT")) {
			reportCanvas.export(5);
		} else if (menustr.equals("Generate RTF")) {
			reportCanvas.export(13);
		} else if (menustr.equals("Generate XML (Data + Format)")) {
			reportCanvas.export(6);
		} else if (menustr.equals("Generate XML (Pure Data)")) {
			reportCanvas.export(7);
		} else if (menustr.equals("Print")) {
			reportCanvas.print();
		} else if (menustr.equals("Refresh")) {
			if (reportMain == null) reportCanvas.do_Reload();
			else reportMain.do_Refresh();
		} else if (menustr.equals("Back")) {
			if (reportCanvas.countLinkHistory() > 0)
				reportCanvas.goBackHyperLink();
		} else if (menustr.equals("Hide Report Toolbar")) {
			reportCanvas.setReportToolBarVisible(false);
		} else if (menustr.equals("Show Report Toolbar")) {
			reportCanvas.setReportToolBarVisible(true);
		} else if (menustr.equals("Select Multiple Drill-Down Values...")) {
			try {
				// Any failure while setting the drill-down values is swallowed.
				reportCanvas.setDrillDownParameterValues();
			} catch (Exception ex) {
			}
		} else if (menustr.endsWith(" Column")) {
			// Only the first report table is searched for the column to sort.
			ReportTable table = report.getReportTables()
					.elementAt(0);
			for (int i = 0; i < table.getColumnCount(); i++) {
				ReportColumn reportcolumn = table.getColumn(i);
				// A command can match either the column's text or the colInfo name at the same
				// index, which covers both ways addSortMenu labels its entries.
				if (menustr.equals("asc " + reportcolumn.getText() + " Column")
						|| menustr.equals("asc "
								+ report.colInfo[i].getName() + " Column")) {
					// The boolean selects ascending order. After re-indexing, reportMain is told
					// to update and the canvas repaints the report.
					table.createIndexArray(i, true, report, 0);
					if (reportMain != null) reportMain.setUpdateReport();
					reportCanvas.setRepaint(report);
					// Returning here skips the general repaint and flag reset below. Neither is
					// needed, because sorting never sets the export flags.
					return;
				}
				else if (menustr.equals("des " + reportcolumn.getText()
						+ " Column")
						|| menustr.equals("des " + report.colInfo[i].getName()
								+ " Column")) {
					table.createIndexArray(i, false, report, 0);
					if (reportMain != null) reportMain.setUpdateReport();
					reportCanvas.setRepaint(report);
					return;
				}
			}
		} 
		// Reached by every other command. It clears both DHTML export flags so that the next
		// export defaults to the single-page form.
		reportCanvas.repaint();
		reportCanvas.setExportToMultiPages(false);
		reportCanvas.setExportToSingleWPagination(false);
	}

	/**
	 * Changes where later commands are sent, but does not rebuild items that addMenu has already
	 * created or left out.
	 */
	void setReportMain(IReportMain reportMain) {
		this.reportMain = reportMain;
	}
}
