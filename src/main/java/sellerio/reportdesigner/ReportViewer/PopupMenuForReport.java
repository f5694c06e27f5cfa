/*
 * Builds the right-click popup menu of a report viewer and carries out its commands. Both
 * constructors run addMenu, which reads the canvas's visibility and enablement flags to choose the
 * page, section, output, refresh, back, go-to, zoom, sort, drill-down, toolbar and print entries.
 * Items named in the canvas's invisible-item lists are left out. Every item is made by
 * newMenuItem, so it carries an action command and reports to this object. actionPerformed maps
 * that command to calls on the canvas, or on the IReportMain when one is set.
 */
package sellerio.reportdesigner.ReportViewer;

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

class PopupMenuForReport extends CPopupMenu
	implements ActionListener {

	ReportCanvas reportCanvas;
	CMenu pageMenu;
	CMenu sectionMenu;
	CMenu outputMenu;
	CMenu serverMenu;
	CMenu clientMenu;
	CMenu sortMenu;
	CMenu sortMenu2;
	int typeMap[];
	/**
	 * Stays false while addMenu builds the menu, and actionPerformed ignores every command until
	 * it turns true.
	 */
	private boolean isReady = false;
	private IReportMain reportMain;
	private Report report;
	boolean isAsc;
	/**
	 * Holds the sortable columns found by addSortMenu; it is recreated on each of its two passes,
	 * so it ends with the list from the descending pass.
	 */
	Vector<ReportColumn> columnList;

	public PopupMenuForReport(ReportCanvas reportCanvas) {
		this.reportCanvas = reportCanvas;
		addMenu();
	}

	/**
	 * When reportMain is set, page navigation, go-to and refresh go through it and the zoom item
	 * is left out. addSortMenu and addMultiDrillDownMenuItem read report, which only this
	 * constructor sets.
	 */
	public PopupMenuForReport(ReportCanvas reportCanvas, IReportMain reportMain, Report report) {
		this.reportCanvas = reportCanvas;
		this.reportMain = reportMain;
		this.report = report;
		addMenu();
	}

	public void addMenu() {
		// Cleared again so that events fired while items are being added are ignored.
		isReady = false;

		if(reportCanvas.sectionMenuVisible)
			addSectionMenu();

		if(reportCanvas.pageMenuVisible)
			addPageMenu();

		if(reportCanvas.isExportEnabled() && reportCanvas.outputMenuVisible)
			addOutputMenu();

		if(reportCanvas.isRefreshEnabled() && reportCanvas.refreshMenuItemVisible)
			addRefreshMenuItem();

		if(reportCanvas.backMenuItemVisible)
			addBackMenuItem();

		if(reportCanvas.goToMenuItemVisible)
			addGoToMenuItem();

		if(reportCanvas.zoomMenuItemVisible)
			addZoomMenuItem();

		addSeparator();
		if(reportCanvas.sortMenuVisible)
			addSortMenu();

		if(reportCanvas.multiDrillDownVisible)
			addMultiDrillDownMenuItem();

		if(reportCanvas.toolbarMenuVisible && reportCanvas.getToolbarContainer()!=null) {
			addSeparator();
			// The label becomes "Hide Report Toolbar" or "Show Report Toolbar", and
			// actionPerformed matches these exact strings.
			String rptToolBar=" Report Toolbar";
			if(reportCanvas.isReportToolBarVisible())
				rptToolBar="Hide"+rptToolBar;
			else
				rptToolBar="Show"+rptToolBar;
			add(newMenuItem(rptToolBar));
		}

		// Print is offered only when ServerMessage has no applet and "Print" is not listed as
		// invisible.
		if(ServerMessage.getApplet() == null && (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Print"))) {
			addSeparator();
			add(newMenuItem("Print"));
		}

		isReady = true;
	}

	void addSortMenu() {

		// Both menus list the same columns and differ only in the command prefix, "asc" or "des",
		// that actionPerformed parses.
		sortMenu = new CMenu("Sort by (ascend)");
		sortMenu2 = new CMenu("Sort by (descend)");

		String actionCmd;
		CMenu menu;
		for (int i = 0; i < 2; i++) {
			if(i==0) {

				menu = sortMenu;
				actionCmd = "asc";
			} else {
				menu = sortMenu2;
				actionCmd = "des";
			}

			// Emptied first so a rebuild does not add the same entries twice.
			menu.removeAll();
			ReportTable reporttable2;
			Vector<ReportTable> vector = report.getReportTables();
			columnList = new Vector();
			// For report type 2 the entries come from the row-break columns in colInfo, not from
			// the table columns.
			if (report.getReportType() != 2) {
				for (int k = 0; k < vector.size(); k++) {
					ReportTable reporttable = vector.elementAt(k);
					for(int col=0;col < reporttable.getColumnCount();col++){
						// Hidden columns still count for report type 3 when colInfo at the same
						// index marks them as master; colInfo is indexed by column position.
						if(reporttable.getColumn(col).isVisible() || (report.getReportType()==3 && report.colInfo[col].isMaster())) {
							// descend to the innermost sub table to inspect the cell data type
							reporttable2=reporttable;
							// Follows the first sub table at each level, so a tree table is judged
							// by the first row of its innermost table.
							while(reporttable2 instanceof ReportTreeTable
									&& ((ReportTreeTable)reporttable2).getSubTable()!=null
									&& ((ReportTreeTable)reporttable2).getSubTable().size()>0) {
								reporttable2=((ReportTreeTable)reporttable2).getSubTable().elementAt(0);
							}
							// Columns whose first cell is a ReportImage or ReportDocument cannot
							// be sorted, so they get no entry.
							if(reporttable2.getColumn(col).getData(0) instanceof ReportImage || reporttable2.getColumn(col).getData(0) instanceof ReportDocument)
								continue;
							columnList.addElement(reporttable.getColumn(col));
							// For a column titled Amount, the ascending pass adds label "Amount
							// Column" with command "asc Amount Column".
							menu.add(newMenuItem(reporttable.getColumn(col).getText() + " Column", actionCmd + " "+ reporttable.getColumn(col).getText() + " Column"));
						}
					}
				}
			}
			else {
				ColInfo infos[] = report.colInfo;

				for (ColInfo element : infos) {
					if(element.isVisible()) {
						if(element.isRowBreak())
							menu.add(newMenuItem(element.getName() + " Column", actionCmd + " " + element.getName()+ " Column"));
					}
				}
			}
		}

		// Listeners are attached to the submenus as well as to each item made by newMenuItem.
		sortMenu.addActionListener(this);
		sortMenu2.addActionListener(this);

		add(sortMenu);
		add(sortMenu2);

	}

	void addZoomMenuItem() {
		if(reportMain != null) {
			return;
		}

		addSeparator();
		CMenuItem f2 = newMenuItem("Zoom ...");
		add(f2);
	}

	void addPageMenu() {
		// The whole Page menu is skipped when the report cannot move in either direction.
		// Otherwise the items stay present but are disabled when their direction is blocked.
		if(!reportCanvas.isPrevPageEnabled() && !reportCanvas.isNextPageEnabled()) {
			return;
		}
		pageMenu = new CMenu("Page");
		CMenuItem firstItem = newMenuItem("First Page");
		firstItem.setEnabled(reportCanvas.isPrevPageEnabled());
		// A page item is hidden only if its exact label appears in invisiblePageMenuItem.
		if(reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("First Page")) {
			pageMenu.add(firstItem);
		}

		CMenuItem prevItem = newMenuItem("Previous Page");
		prevItem.setEnabled(reportCanvas.isPrevPageEnabled());
		if(reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("Previous Page")) {
			pageMenu.add(prevItem);
		}

		CMenuItem nextItem = newMenuItem("Next Page");
		nextItem.setEnabled(reportCanvas.isNextPageEnabled());
		if(reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("Next Page")) {
			pageMenu.add(nextItem);
		}

		CMenuItem lastItem = newMenuItem("Last Page");
		lastItem.setEnabled(reportCanvas.isNextPageEnabled());
		if(reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("Last Page")) {
			pageMenu.add(lastItem);
		}
		add(pageMenu);
	}

	void addSectionMenu() {
		// Any exception while building is discarded, and the Section menu is then left out,
		// because it is added only as the last step.
		try {
			if(!reportCanvas.isPrevSectionEnabled() && !reportCanvas.isNextSectionEnabled()) {
				return;
			}
			sectionMenu = new CMenu("Section");

			CMenuItem firstItem = newMenuItem("First Section");
			firstItem.setEnabled(reportCanvas.isPrevSectionEnabled());
			if(reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("First Section")) {
				sectionMenu.add(firstItem);
			}

			CMenuItem prevItem = newMenuItem("Previous Section");
			prevItem.setEnabled(reportCanvas.isPrevSectionEnabled());
			if(reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("Previous Section")) {
				sectionMenu.add(prevItem);
			}

			CMenuItem nextItem = newMenuItem("Next Section");
			nextItem.setEnabled(reportCanvas.isNextSectionEnabled());
			if(reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("Next Section")) {
				sectionMenu.add(nextItem);
			}

			CMenuItem lastItem = newMenuItem("Last Section");
			lastItem.setEnabled(reportCanvas.isNextSectionEnabled());
			if(reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("Last Section")) {
				sectionMenu.add(lastItem);
			}
			add(sectionMenu);
		}catch(Exception e) {}
	}

	void addOutputMenu() {
		outputMenu = new CMenu("Output");
		add(outputMenu);

		serverMenu = new CMenu("Server");
		addOutputMenu(serverMenu," [Server]");
		outputMenu.add(serverMenu);

		// The Client submenu also needs an applet, no reportMain, an export servlet and dynamic
		// export turned on.
		if(ServerMessage.getApplet() != null && reportMain == null && reportCanvas.getExportServlet() != null && reportCanvas.isDynamicExport == true) {
			clientMenu = new CMenu("Client");
			addOutputMenu(clientMenu," [Client]");
			outputMenu.add(clientMenu);
		}
	}

	/**
	 * Each command gets the suffix passed in, for example "Generate PDF [Server]", which
	 * actionPerformed strips off to choose the export target.
	 */
	void addOutputMenu(CMenu outputMenu,String appendCommand) {
		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Single Page)"))
			outputMenu.add(newMenuItem("Generate DHTML (Single Page)","Generate DHTML (Single Page)"+appendCommand));

		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Paginated Single Page)"))
			outputMenu.add(newMenuItem("Generate DHTML (Paginated Single Page)","Generate DHTML (Paginated Single Page)"+appendCommand));

		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Multiple Pages)"))
			outputMenu.add(newMenuItem("Generate DHTML (Multiple Pages)","Generate DHTML (Multiple Pages)"+appendCommand));

		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate PDF"))
			outputMenu.add(newMenuItem("Generate PDF","Generate PDF"+appendCommand));

		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate CSV"))
			outputMenu.add(newMenuItem("Generate CSV","Generate CSV"+appendCommand));

		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate Excel (XLS)"))
			outputMenu.add(newMenuItem("Generate Excel (XLS)","Generate Excel (XLS)"+appendCommand));

		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate Excel 2007 (XLSX)"))
			outputMenu.add(newMenuItem("Generate Excel 2007 (XLSX)","Generate Excel 2007 (XLSX)"+appendCommand));

		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate TXT"))
			outputMenu.add(newMenuItem("Generate TXT","Generate TXT"+appendCommand));
		
		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate RTF"))
			outputMenu.add(newMenuItem("Generate RTF","Generate RTF"+appendCommand));

		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate XML (Data + Format)"))
			outputMenu.add(newMenuItem("Generate XML (Data + Format)","Generate XML (Data + Format)"+appendCommand));

		if(reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate XML (Pure Data)"))
			outputMenu.add(newMenuItem("Generate XML (Pure Data)","Generate XML (Pure Data)"+appendCommand));

		add(outputMenu);
	}

	void addBackMenuItem() {
		// Back is shown only when there is link history to return to.
		if(reportCanvas.countLinkHistory() > 0) {
			addSeparator();
			add(newMenuItem("Back"));
		}
	}

	void addRefreshMenuItem() {
		// Also requires the isRefreshEnabled field, besides the isRefreshEnabled() check done in
		// addMenu.
		if(!reportCanvas.isRefreshEnabled){
			return;
		}

		addSeparator();
		add(newMenuItem("Refresh"));
	}

	void addGoToMenuItem() {
		// Go To is useful only when some page or section move is possible.
		if(!reportCanvas.isPrevPageEnabled() && !reportCanvas.isNextPageEnabled()
				&& !reportCanvas.isPrevSectionEnabled() && !reportCanvas.isNextSectionEnabled()) {
			return;
		}

		addSeparator();
		add(newMenuItem("Go To ..."));
	}

	void addMultiDrillDownMenuItem() {
		DrillDownNode node = report.currentNode;
		if(node == null) {
			return;
		}
		Enumeration<DrillDownNode> en = node.children();
		// Shown only when the current drill-down node has exactly one child and that child is a
		// multi-value parameter. Short-circuit order means nextElement runs only when a child
		// exists.
		if(en.hasMoreElements() && en.nextElement().isMultiValueParameter(report.getSubFilesTable()) && !en.hasMoreElements()) {
			addSeparator();
			add(newMenuItem("Select Multiple Drill-Down Values..."));
		}
	}

	CMenuItem newMenuItem(String s) {
		return newMenuItem(s,s);
	}

	/**
	 * The label and the action command can differ, which lets the output and sort menus show short
	 * labels with longer commands.
	 */
	CMenuItem newMenuItem(String s,String cmd) {
		CMenuItem m = new CMenuItem(s);
		m.setActionCommand(cmd);
		m.addActionListener(this);
		return m;
	}

	public void actionPerformed(ActionEvent e) {
		if(!isReady) {
			return;
		}

		String menustr = e.getActionCommand();
		// Both suffixes are 9 characters long, so "Generate PDF [Server]" sets the server target
		// and becomes "Generate PDF" before the comparisons below.
		if(menustr.endsWith(" [Server]")) {
			reportCanvas.setExportTarget(true);	   // from server
			menustr = menustr.substring(0,menustr.length()-9);
		} else if(menustr.endsWith(" [Client]")) {
			reportCanvas.setExportTarget(false);    // from client
			menustr = menustr.substring(0,menustr.length()-9);
		}
		// With no reportMain, the canvas's page number changes directly. Otherwise the move is
		// delegated.
		if(menustr.equals("Next Page")) {
			if(reportMain == null) {
				reportCanvas.setPage(reportCanvas.getPage() + 1);
			} else {
				reportMain.goToNextPage();
			}
		} else if(menustr.equals("Previous Page")) {
			if(reportMain == null) {
				reportCanvas.setPage(reportCanvas.getPage() - 1);
			} else {
				reportMain.goToPreviousPage();
			}
		} else if(menustr.equals("Next Section")) {
			reportCanvas.setSection(reportCanvas.getSection() + 1);
		} else if(menustr.equals("Previous Section")) {
			reportCanvas.setSection(reportCanvas.getSection() - 1);
		} else if(menustr.equals("First Page")) {
			if(reportMain == null) {
				reportCanvas.setPage(1);
			} else {
				reportMain.goToFirstPage();
			}
		} else if(menustr.equals("Last Page")) {
			if(reportMain == null) {
				reportCanvas.setPage(reportCanvas.getTotalPages());
			} else {
				reportMain.goToLastPage();
			}
		} else if(menustr.equals("First Section")) {
			reportCanvas.setSection(1);
		} else if(menustr.equals("Last Section")) {
			reportCanvas.setSection(reportCanvas.getTotalSections());
		} else if(menustr.equals("Go To ...")) {
			if(reportMain == null) {
				new GoToDialog(ServerMessage.getFrame(),reportCanvas).setVisible(true);
			} else {
				reportMain.goTo();
			}
		} else if(menustr.equals("Zoom ...")) {
			new ZoomDialog(ServerMessage.getFrame(),reportCanvas).setVisible(true);
		} else if(menustr.equals("Generate DHTML (Single Page)")) {
			// Each export label selects the numeric format code passed to export. The paginated
			// and multi-page DHTML variants set a canvas flag first, and that flag is cleared
			// after the call.
			reportCanvas.export(4);
		} else if(menustr.equals("Generate DHTML (Paginated Single Page)")) {
			reportCanvas.setExportToSingleWPagination(true);
			reportCanvas.export(4);
		} else if(menustr.equals("Generate DHTML (Multiple Pages)")) {
			reportCanvas.setExportToMultiPages(true);
			reportCanvas.export(4);
		} else if(menustr.equals("Generate PDF")) {
			reportCanvas.export(2);
		} else if(menustr.equals("Generate CSV")) {
			reportCanvas.export(3);
		} else if(menustr.equals("Generate Excel (XLS)")) {
			reportCanvas.export(9);
		} else if(menustr.equals("Generate Excel 2007 (XLSX)")) {
			reportCanvas.export(17);
		} else if(menustr.equals("Generate TXT")) {
			reportCanvas.export(5);
		} else if(menustr.equals("Generate RTF")) {
			reportCanvas.export(13);
		} else if(menustr.equals("Generate XML (Data + Format)")) {
			reportCanvas.export(6);
		} else if(menustr.equals("Generate XML (Pure Data)")) {
			reportCanvas.export(7);
		} else if(menustr.equals("Print")) {
			reportCanvas.print();
		} else if(menustr.equals("Refresh")) {
			if(reportMain == null) {
				reportCanvas.do_Reload();
			} else {
				reportMain.do_Refresh();
			}
		} else if(menustr.equals("Back")) {
			if(reportCanvas.countLinkHistory() > 0) {
				reportCanvas.goBackHyperLink();
			}
		} else if(menustr.equals("Hide Report Toolbar")) {
			reportCanvas.setReportToolBarVisible(false);
		} else if(menustr.equals("Show Report Toolbar")) {
			reportCanvas.setReportToolBarVisible(true);
		} else if(menustr.equals("Select Multiple Drill-Down Values...")) {
			// Any exception from the drill-down value dialog is discarded.
			try {
				reportCanvas.setDrillDownParameterValues();
			}catch(Exception e1) {
			}
		}

		// sort entries from the right-click sort menus
		else if (menustr.endsWith(" Column")) {
			// Sorting always applies to the first report table, whatever table the menu entry was
			// built from.
			ReportTable table = report.getReportTables()
					.elementAt(0);
			for (int i = 0; i < table.getColumnCount(); i++) {
				ReportColumn reportcolumn = table.getColumn(i);

				// A command such as "asc Amount Column" matches column i by its text or by
				// colInfo[i]'s name, so either naming works.
				if (menustr
						.equals("asc " + reportcolumn.getText() + " Column")
						|| menustr.equals("asc " + report.colInfo[i].getName()
								+ " Column")) {

					// The true flag gives an ascending index. The descending branch passes false.
					table.createIndexArray(i, true, report, 0);

					if(reportMain!=null)
							reportMain.setUpdateReport();
					reportCanvas.setRepaint(report);

					// Returns before the repaint and flag reset below, because setRepaint has
					// already redrawn the sorted report.
					return;
				} else if (menustr.equals("des " + reportcolumn.getText()
						+ " Column")
						|| menustr.equals("des "
								+ report.colInfo[i].getName() + " Column")) {
					table.createIndexArray(i, false, report, 0);

					if(reportMain!=null)
						reportMain.setUpdateReport();
					reportCanvas.setRepaint(report);

					return;
				}
			}
		}
		// Clears both DHTML export flags after each command, so pagination or multi-page mode
		// applies only to the export just run.
		reportCanvas.repaint();
		reportCanvas.setExportToMultiPages(false);
		reportCanvas.setExportToSingleWPagination(false);
	}

	/**
	 * Replaces the delegate used for navigation and refresh. The menu items already built are not
	 * rebuilt.
	 */
	void setReportMain(IReportMain reportMain) {
		this.reportMain = reportMain;
	}
}
