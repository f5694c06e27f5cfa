/*
 * Builds a context popup for the report canvas and turns menu picks back into canvas calls. The
 * constructor reads the canvas's navigation, export and visibility flags once and adds submenus
 * and items in a fixed order, so the menu shows the state at the moment it was built. Every item
 * uses this object as its listener and carries an action command. actionPerformed strips any
 * export-target suffix, matches the command, calls the matching canvas method and then repaints.
 * Items pass two filters: per-submenu invisible lists on the canvas, and a global invisible-label
 * list checked by the add overloads.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sellerio.common.client.ServerMessage;
import sellerio.reportdesigner.ReportViewer.CMenu;
import sellerio.reportdesigner.ReportViewer.CMenuItem;

// This class holds menu items and renders the popup menu for the report viewer.
//
class PopupMenuForReport extends PopupMenu implements ActionListener  {

    /**
     * Source of all state read while building the menu and target of every action; set once in the
     * constructor.
     */
    ReportCanvas reportCanvas; 

    // additional menu items
    CMenu pageMenu;
    CMenu sectionMenu;
    /**
     * Ascending and descending sort submenus, each holding one item per report column.
     */
    CMenu sortMenu;
    CMenu sortMenu2;
    /**
     * Top-level export submenu holding the Server submenu and, when allowed, the Client submenu.
     */
    CMenu outputMenu;
    CMenu serverMenu;
    CMenu clientMenu;

/**
 * False while addMenu runs; actionPerformed ignores events until this becomes true at the end of
 * construction.
 */
private boolean isReady = false;
/**
 * Shared by the page and Go To builders, which test this field instead of asking the canvas again.
 */
private boolean isNextPageEnabled = false;
/**
 * Snapshot of whether the total page count is known; it controls whether Last Page and Go To are
 * enabled.
 */
private boolean isTotalPagesReady = false;

    //constructor
    //receives a canvas that points to actual component
    public PopupMenuForReport(ReportCanvas canvas) {
        super();
        reportCanvas = canvas;
        // The whole menu is built here, so a new instance is needed to show later canvas state.
        addMenu();
    }

    private void addMenu() {
// The page flags are captured first because addPageMenu and addGoToMenuItem read these fields
// rather than the canvas.
isTotalPagesReady = reportCanvas.isTotalPagesReady();

if (isTotalPagesReady == false)
{
	// total pages not known yet, so moving forward stays possible
	isNextPageEnabled = true;
}
else
{
	isNextPageEnabled = reportCanvas.isNextPageEnabled();	
}

isReady = false;

	// The order of the calls below is the order items appear in the popup: Section, Page, Output,
	// Refresh, Back, Go To, Zoom, sort menus, multi drill-down, Print, toolbar toggle.
	if (reportCanvas.sectionMenuVisible)
        addSectionMenu();

    if (reportCanvas.pageMenuVisible)
        addPageMenu();

// Export and refresh need server mode, the canvas capability and the visibility flag all to be
// true.
if (ServerMessage.useServer && reportCanvas.isExportEnabled() && reportCanvas.outputMenuVisible) addOutputMenu();
if (ServerMessage.useServer && reportCanvas.isRefreshEnabled() && reportCanvas.refreshMenuItemVisible) addRefreshMenuItem();
if (reportCanvas.backMenuItemVisible) addBackMenuItem();

if (reportCanvas.goToMenuItemVisible) addGoToMenuItem(); 
if (reportCanvas.zoomMenuItemVisible) addZoomMenuItem();
    	
if (ServerMessage.useServer && reportCanvas.reportInfo.sortingEnabled() && reportCanvas.sortMenuVisible) addSortMenu();

if (ServerMessage.useServer && reportCanvas.reportInfo.showMultiDrillDownSelectionOption() && 
	reportCanvas.multiDrillDownVisible) {
    addMultiDrillDownMenuItem();
}

// printing is not offered when running as an applet
if (ServerMessage.getApplet() == null) {
	addSeparator();		
	add(newMenuItem("Print"));
}


if (reportCanvas.getToolbarContainer() != null) { //there is toolbar in viewer
    addSeparator();
    // The leading space lets the prefix form the full label, e.g. "Hide Report Toolbar", which
    // actionPerformed matches exactly.
    String rptToolBar =" Report Toolbar";	
    if (reportCanvas.isReportToolBarVisible())
        rptToolBar = "Hide" + rptToolBar;
    else
        rptToolBar = "Show" + rptToolBar;

    if (reportCanvas.toolbarMenuVisible)
		add(newMenuItem(rptToolBar));
 }

isReady = true;
}

    private void addPageMenu() {
	
        // No Page submenu is built when the page can move neither backward nor forward.
        if (reportCanvas.isPrevPageEnabled() == false
            && isNextPageEnabled== false)
		    return;
        pageMenu = new CMenu("Page");
        CMenuItem menuItem = newMenuItem("First Page");
        menuItem.setEnabled(reportCanvas.isPrevPageEnabled());
        // An item is dropped when the canvas's page-item list is non-null and contains its label;
        // add(pageMenu, menuItem) then also checks the global invisible list, so either list can
        // hide it.
        if (reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("First Page"))
            add(pageMenu, menuItem);
        menuItem = newMenuItem("Previous Page");
        menuItem.setEnabled(reportCanvas.isPrevPageEnabled());
        if (reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("Previous Page"))
            add(pageMenu, menuItem);
        menuItem = newMenuItem("Next Page");
        // Next Page also needs the first file to be available, while Last Page needs the total
        // page count; with an unknown total, Next is enabled but Last is disabled.
        menuItem.setEnabled(reportCanvas.isFirstFileAvail() && 
			isNextPageEnabled);
        if (reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("Next Page"))
            add(pageMenu, menuItem);
        menuItem = newMenuItem("Last Page");
        menuItem.setEnabled(isTotalPagesReady && 
			isNextPageEnabled);
        if (reportCanvas.invisiblePageMenuItem == null || !reportCanvas.invisiblePageMenuItem.contains("Last Page"))
            add(pageMenu, menuItem);

        // The submenu itself is added only if "Page" is not in the global invisible list.
        add(pageMenu);
    }


     private void addSectionMenu() {
         // Built only when the section can move in some direction; First and Previous follow the
         // backward flag, Next and Last follow the forward flag.
         if (reportCanvas.isPrevSectionEnabled() 
		       || reportCanvas.isNextSectionEnabled())
         {
             sectionMenu = new CMenu("Section");
             CMenuItem menuItem = newMenuItem("First Section");
             menuItem.setEnabled(reportCanvas.isPrevSectionEnabled());
             if (reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("First Section"))
                 add(sectionMenu, menuItem);

             menuItem = newMenuItem("Previous Section");
             menuItem.setEnabled(reportCanvas.isPrevSectionEnabled());
             if (reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("Previous Section"))
                 add(sectionMenu, menuItem);

             menuItem = newMenuItem("Next Section");
             menuItem.setEnabled(reportCanvas.isNextSectionEnabled());
             if (reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("Next Section"))
                 add(sectionMenu, menuItem);

             menuItem = newMenuItem("Last Section");
             menuItem.setEnabled(reportCanvas.isNextSectionEnabled());
             if (reportCanvas.invisibleSectionMenuItem == null || !reportCanvas.invisibleSectionMenuItem.contains("Last Section"))
                 add(sectionMenu, menuItem);
             
             add(sectionMenu);
         }
     }

	private void addSortMenu() {
		sortMenu = new CMenu("Sort by (ascend)");
		sortMenu2 = new CMenu("Sort by (descend)");
		CMenu usedMenu;	//reference to sortMenu or sortMenu2
		for (int i = 0; i < 2; i++) {
			String actionCmd;
			if (i == 0) {
				usedMenu = sortMenu;
				actionCmd = "asc";
			}
			else {
				usedMenu = sortMenu2;
				actionCmd = "des";
			}
			usedMenu.removeAll();	//remove all previous
			// An empty column list leaves both sort submenus empty.
			String [] colList = reportCanvas.reportInfo.columnList;
			for (String element : colList) {
				// the action command prefix tells the sorting order
				CMenuItem menuItem = newMenuItem(element + " Column", actionCmd + " " + element + " Column");
				add(usedMenu, menuItem);
			}
		}
		sortMenu.addActionListener(this);
		sortMenu2.addActionListener(this);
		//add reference to topmenu
		add(sortMenu);
		add(sortMenu2);
	}
	
    private void addOutputMenu() {
        outputMenu = new CMenu("Output");
        add(outputMenu);

        serverMenu = new CMenu("Server");
        // The Server submenu is always built; its commands end in " [Server]" so actionPerformed
        // can route the export.
        addOutputMenu(serverMenu, " [Server]");
        outputMenu.add(serverMenu);

        // A Client submenu needs an applet context, an export servlet and dynamic export enabled
        // on the report.
        if (ServerMessage.getApplet() != null
                && reportCanvas.getExportServlet() != null
                && reportCanvas.reportInfo.isDynamicExport) {
            clientMenu = new CMenu("Client");
            addOutputMenu(clientMenu, " [Client]");
            outputMenu.add(clientMenu);
        }
    }

	/**
	 * Fills the given submenu (the parameter hides the field of the same name). Each label is the
	 * format name and each command is that name plus the suffix, e.g. "Generate PDF [Client]".
	 * Filtering uses the label, so hiding a format hides it in both submenus.
	 */
	private void addOutputMenu(CMenu outputMenu, String appendCommand) {
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Single Page)"))
			add(outputMenu, newMenuItem("Generate DHTML (Single Page)", "Generate DHTML (Single Page)" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Multiple Pages)"))
			add(outputMenu, newMenuItem("Generate DHTML (Multiple Pages)", "Generate DHTML (Multiple Pages)" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Paginated Single Page)"))
                  add(outputMenu, newMenuItem("Generate DHTML (Paginated Single Page)", "Generate DHTML (Paginated Single Page)" + appendCommand));
            if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate PDF"))
			add(outputMenu, newMenuItem("Generate PDF", "Generate PDF" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate CSV"))
			add(outputMenu, newMenuItem("Generate CSV", "Generate CSV" + appendCommand));
      	if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate RTF"))
			add(outputMenu, newMenuItem("Generate RTF", "Generate RTF" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate Excel (XLS)"))
			add(outputMenu, newMenuItem("Generate Excel (XLS)", "Generate Excel (XLS)" + appendCommand));
            if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate Excel 2007 (XLSX)"))
                  add(outputMenu, newMenuItem("Generate Excel 2007 (XLSX)", "Generate Excel 2007 (XLSX)" + appendCommand));
      	if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate TXT"))
			add(outputMenu, newMenuItem("Generate TXT", "Generate TXT" + appendCommand));
		// XML output
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate XML (Data + Format)"))
			add(outputMenu, newMenuItem("Generate XML (Data + Format)","Generate XML (Data + Format)" + appendCommand));
		if (reportCanvas.invisibleOutputMenuItem == null || !reportCanvas.invisibleOutputMenuItem.contains("Generate XML (Pure Data)"))
			add(outputMenu, newMenuItem("Generate XML (Pure Data)", "Generate XML (Pure Data)" + appendCommand));
	}	
	
	private void addBackMenuItem() {
            // Back appears only when there is link history to return to.
            if (reportCanvas.countLinkHistory() > 0) {
                addSeparator();
                add(newMenuItem("Back"));
            }
	}

	private void addMultiDrillDownMenuItem() {
		if (!reportCanvas.reportInfo.showMultiDrillDownSelectionOption())
			return;

		addSeparator();
		add(newMenuItem("Select Multiple Drill-Down Values"));
	}

	private void addRefreshMenuItem() {
		if (!reportCanvas.isRefreshEnabled())
			return;

		addSeparator();
		add(newMenuItem("Refresh"));
	}

	private void addGoToMenuItem() {
	// Go To is left out when neither pages nor sections can move.
	if (reportCanvas.isPrevPageEnabled() == false
		&& isNextPageEnabled == false 
		&& reportCanvas.isPrevSectionEnabled() == false
		&& reportCanvas.isNextSectionEnabled() == false)
	    return;

		addSeparator();
		CMenuItem menuItem = newMenuItem("Go To ...");
		menuItem.setEnabled(isTotalPagesReady == true); // pages may not be fully prepared when the menu opens
		add(menuItem);
	}
    
	private void addZoomMenuItem() {
		addSeparator();
		CMenuItem menuItem = newMenuItem("Zoom ...");
		add(menuItem);
	}
    
    private CMenuItem newMenuItem(String item) {
		// Plain items use their label as their action command.
		return newMenuItem(item, item);
	}

	/**
	 * Every item created here reports to this menu's actionPerformed; dispatch uses the command,
	 * not the label.
	 */
	private CMenuItem newMenuItem(String item, String cmd) {
		CMenuItem menuItem = new CMenuItem(item);
		menuItem.setActionCommand(cmd);
		menuItem.addActionListener(this);
		return menuItem;
	}
    
// adds the item only if it is not listed as invisible
public void add(CMenuItem menuItem) {
	// Arguments typed as CMenuItem or CMenu resolve to these overloads, which apply the global
	// invisible-label list before delegating to PopupMenu.
	if (isItemVisible(menuItem.getLabel()))
		super.add(menuItem);
}

public void add(CMenu menu) {
	if (isItemVisible(menu.getLabel()))
		super.add(menu);
}

/**
 * Adds into a submenu rather than the popup; only the item label is tested.
 */
public void add(CMenu menu, CMenuItem menuItem) {
	if (isItemVisible(menuItem.getLabel()))
		menu.add(menuItem);
}

private boolean isItemVisible(String itemLabel) {
	// A null list means nothing is hidden; matching is exact and case-sensitive, so "Print" does
	// not hide "print".
	String [] list = reportCanvas.getInvisibleMenuItemList();
	if (list == null)
		return true;
		
	for (String element : list)
		if (itemLabel.equals(element)) {
			return false;
		}
				
	return true;
}

// action handler
public void actionPerformed(ActionEvent e) {
// Events that arrive before construction has finished are ignored.
if (isReady==false)  return;

	String menustr = e.getActionCommand();
    // Both suffixes are nine characters long, so removing nine characters leaves the bare format
    // name: "Generate CSV [Server]" sets the server target and becomes "Generate CSV". The target
    // is set before the export call below.
    if (menustr.endsWith(" [Server]")) {
        reportCanvas.setExportTarget(true);
        menustr = menustr.substring(0, menustr.length() - 9);
    } else if (menustr.endsWith(" [Client]")) {
        reportCanvas.setExportTarget(false);
        menustr = menustr.substring(0, menustr.length() - 9);
    }

	if (menustr.equals("Next Page")) {
      // Relative moves start from the canvas's current page or section; the bounds are left to the
      // canvas.
      reportCanvas.setPage(reportCanvas.getPage() + 1);
    } else if (menustr.equals("Previous Page")) {
      reportCanvas.setPage(reportCanvas.getPage() - 1);
    } else if (menustr.equals("Next Section")) {
      reportCanvas.setSection(reportCanvas.getSection() + 1);
    } else if (menustr.equals("Previous Section")) {
      reportCanvas.setSection(reportCanvas.getSection() - 1);
    } else if (menustr.equals("First Page")) {
      reportCanvas.setPage(1);
    } else if (menustr.equals("Last Page")) {
      // Last Page jumps to the count of pages available so far.
      reportCanvas.setPage(reportCanvas.getAllAvailPages());
    } else if (menustr.equals("First Section")) {
      reportCanvas.setSection(1);
    } else if (menustr.equals("Last Section")) {
      reportCanvas.setSection(reportCanvas.getTotalSections());
    } else if (menustr.equals("Go To ...")) {
		// Go To and Zoom open dialogs parented to the report's frame, each given the canvas.
		GoToDialog popup = new GoToDialog(reportCanvas.reportInfo.getParent(), reportCanvas);
		popup.setVisible(true);
	} else if (menustr.equals("Zoom ...")) {
		ZoomDialog popup = new ZoomDialog(reportCanvas.reportInfo.getParent(), reportCanvas);
		popup.setVisible(true);
    } else if (menustr.equals("Generate DHTML (Single Page)")) {
		// Each export format maps to a fixed numeric code passed to the canvas; the three DHTML
		// variants share one code and differ by the extra arguments.
		reportCanvas.export(4);
    } 
    else if (menustr.equals("Generate DHTML (Multiple Pages)")) {
		reportCanvas.export(4, true);
    }
        else if (menustr.equals("Generate DHTML (Paginated Single Page)")) {
                  reportCanvas.export(4, false, true);
        }
    else if (menustr.equals("Generate PDF")) {
		reportCanvas.export(2);
    } 
    else if (menustr.equals("Generate CSV")) {
		reportCanvas.export(3);
    } 
    else if (menustr.equals("Generate RTF")) {
		reportCanvas.export(13);
    } 
    else if (menustr.equals("Generate Excel (XLS)")) {
        reportCanvas.export(9);
    } 
            else if (menustr.equals("Generate Excel 2007 (XLSX)")) {
        reportCanvas.export(17);
    } 
    else if (menustr.equals("Generate TXT")) {
        reportCanvas.export(5);
    } 
    else if (menustr.equals("Generate XML (Data + Format)")) {
        reportCanvas.export(6);
    } 
    else if (menustr.equals("Generate XML (Pure Data)")) {
        reportCanvas.export(7);
    }
    else if (menustr.equals("Print")) {
		reportCanvas.print();
    }
	else if (menustr.equals("Refresh")) {
		reportCanvas.do_Reload();
		}
	else if (menustr.equals("Select Multiple Drill-Down Values")) {
		reportCanvas.doMultiDrillDown(reportCanvas.reportInfo.getNextLevelReport(),
				null, 0);
		}	
	else if (menustr.equals("Back")) {
            // Link history is checked again, since it may have changed after the menu was built.
            if (reportCanvas.countLinkHistory() > 0) {
                reportCanvas.goBackHyperLink();
            }
	}
	else if (menustr.endsWith(" Column")) {	//this is sort menu
		String [] colList = reportCanvas.reportInfo.columnList;
		for (String element : colList) {
			if (menustr.equals("asc " + element + " Column")) {
				reportCanvas.setOrder(true, element);
			}
			else if (menustr.equals("des " + element + " Column")) {
				reportCanvas.setOrder(false, element);
			}
		}
        }
	else if (menustr.equals("Hide Report Toolbar")) {
	    reportCanvas.setReportToolBarVisible(false);
	}
	else if (menustr.equals("Show Report Toolbar")) {
	    reportCanvas.setReportToolBarVisible(true);
	}
   
    // repaint
    reportCanvas.repaint();
}
}
