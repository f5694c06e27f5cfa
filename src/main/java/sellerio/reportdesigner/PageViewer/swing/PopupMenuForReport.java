/*
 * Builds the right-click menu for a report canvas and turns each selection into a call on that
 * canvas. The constructor reads the canvas's navigation, feature and visibility flags once and
 * adds the Page, Section, Output and sort submenus plus single items from them. Each item uses its
 * label as its action command, or the label with an "asc "/"des " prefix or a " [Server]"/"
 * [Client]" suffix, and sends its events to this object. Items go through two hide filters:
 * per-group label lists checked in the add helpers, and the canvas's general invisible list
 * checked by display text in the add overloads. actionPerformed ignores events until the menu is
 * fully built, then maps the command string to a canvas call and repaints.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

import sellerio.common.client.ServerMessage;

class PopupMenuForReport extends JPopupMenu implements ActionListener {
  /**
   * Becomes true only at the end of addMenu; while it is false, actionPerformed drops every event.
   */
  private boolean isReady = false;
  /**
   * True when a later page can be reached. It is forced to true while the total page count is
   * still unknown, so paging forward stays possible during loading.
   */
  private boolean isNextPageEnabled   = false;
  /**
   * Whether the canvas already knows the total page count; Last Page and Go To are enabled only
   * when it does.
   */
  private boolean isTotalPagesReady = false;
  ReportCanvas  reportCanvas;
  CMenu pageMenu;
  CMenu sectionMenu;
  CMenu sortMenu;
  CMenu sortMenu2;
  CMenu outputMenu;
  CMenu serverMenu;
  CMenu clientMenu;

  public PopupMenuForReport(ReportCanvas rptc) {
    reportCanvas=rptc;
    this.addMenu();
  }

  /**
   * The canvas state is read once here, so enabled states reflect the canvas at construction and
   * nothing in this class updates them later. The order of the calls below sets the order of
   * groups in the menu.
   */
  private void addMenu() {
    isTotalPagesReady = reportCanvas.isTotalPagesReady();
    // For example, if the total is not ready the canvas's own next-page answer is ignored and the
    // flag is true; once it is ready, the canvas decides.
    if (!isTotalPagesReady) {
      isNextPageEnabled = true;
    } else {
      isNextPageEnabled = reportCanvas.isNextPageEnabled();
    }
    isReady = false;

    if (reportCanvas.sectionMenuVisible)
      this.addSectionMenu();
    if (reportCanvas.pageMenuVisible)
      this.addPageMenu();
    // Export, refresh, sort and multi-drill-down items each need the server mode flag and the
    // matching canvas or report feature, and then the menu's own visibility flag.
    if(ServerMessage.useServer && reportCanvas.isExportEnabled()){
      if (reportCanvas.outputMenuVisible)
        this.addOutputMenu();
    }

    if (ServerMessage.useServer && reportCanvas.isRefreshEnabled()) {
      if (reportCanvas.refreshMenuItemVisible)
        this.addRefreshMenuItem();
    }

    if (reportCanvas.backMenuItemVisible) this.addBackMenuItem();
    if (reportCanvas.goToMenuItemVisible) this.addGoToMenuItem();
    if (reportCanvas.zoomMenuItemVisible) this.addZoomMenuItem();

    if (ServerMessage.useServer && reportCanvas.reportInfo.sortingEnabled()) {
      if (reportCanvas.sortMenuVisible)
        this.addSortMenu();
    }

    if (ServerMessage.useServer && reportCanvas.reportInfo.showMultiDrillDownSelectionOption()) {
      if (reportCanvas.multiDrillDownVisible)
        this.addMultiDrillDownMenuItem();
    }

    // Print is offered only when no applet is registered with ServerMessage.
    if (ServerMessage.getApplet()==null) {
      this.addSeparator();
      add(newMenuItem("Print"));
    }

    if(reportCanvas.getToolbarContainer()!=null){
      this.addSeparator();
      String rptToolBar = " Report Toolbar";
      // The label must come out as exactly "Hide Report Toolbar" or "Show Report Toolbar", the
      // strings actionPerformed compares against; the leading space in the base string joins it to
      // the prefix.
      if(reportCanvas.isReportToolBarVisible()) rptToolBar="Hide"+rptToolBar;
      else rptToolBar="Show"+rptToolBar;
      if(reportCanvas.toolbarMenuVisible)
        add(newMenuItem(rptToolBar));
    }

    isReady = true;
  } // end of addMenu()

  private void addPageMenu() {
    // When paging is possible in neither direction, no Page submenu is created at all.
    if (!reportCanvas.isPrevPageEnabled() && !isNextPageEnabled) return;
    pageMenu = new CMenu("Page");
    CMenuItem f1 = newMenuItem("First Page");
    f1.setEnabled(reportCanvas.isPrevPageEnabled());
    // invisiblePageMenuItem hides single items by label; the add overload then also checks the
    // general invisible list.
    if (reportCanvas.invisiblePageMenuItem == null ||
      !reportCanvas.invisiblePageMenuItem.contains("First Page"))
      add(pageMenu, f1);

    CMenuItem c1 = newMenuItem("Previous Page");
    c1.setEnabled(reportCanvas.isPrevPageEnabled());
    if (reportCanvas.invisiblePageMenuItem == null ||
      !reportCanvas.invisiblePageMenuItem.contains("Previous Page"))
      add(pageMenu, c1);

    CMenuItem c2 = newMenuItem("Next Page");
    // Next Page also needs the first file to be available, unlike Last Page, which needs the total
    // page count instead.
    c2.setEnabled(reportCanvas.isFirstFileAvail()&&isNextPageEnabled);
    if (reportCanvas.invisiblePageMenuItem == null ||
      !reportCanvas.invisiblePageMenuItem.contains("Next Page"))
      add(pageMenu, c2);

    CMenuItem f2 = newMenuItem("Last Page");
    f2.setEnabled(isTotalPagesReady && isNextPageEnabled);
    if (reportCanvas.invisiblePageMenuItem == null ||
      !reportCanvas.invisiblePageMenuItem.contains("Last Page"))
      add(pageMenu, f2);

    // The submenu is added even if every item was filtered out, unless "Page" itself is in the
    // general invisible list.
    add(pageMenu);
  }

  private void addSectionMenu() {
    // The same pattern as the Page menu, but driven directly by the canvas's section flags.
    if (!reportCanvas.isPrevSectionEnabled() && !reportCanvas.isNextSectionEnabled()) return;
    sectionMenu = new CMenu("Section");
    CMenuItem f1 = newMenuItem("First Section");
    f1.setEnabled(reportCanvas.isPrevSectionEnabled());
    if (reportCanvas.invisibleSectionMenuItem == null ||
      !reportCanvas.invisibleSectionMenuItem.contains("First Section"))
      add(sectionMenu, f1);
    CMenuItem c1 = newMenuItem("Previous Section");
    c1.setEnabled(reportCanvas.isPrevSectionEnabled());
    if (reportCanvas.invisibleSectionMenuItem == null ||
      !reportCanvas.invisibleSectionMenuItem.contains("Previous Section"))
      add(sectionMenu, c1);
    CMenuItem c2 = newMenuItem("Next Section");
    c2.setEnabled(reportCanvas.isNextSectionEnabled());
    if (reportCanvas.invisibleSectionMenuItem == null ||
      !reportCanvas.invisibleSectionMenuItem.contains("Next Section"))
      add(sectionMenu, c2);
    CMenuItem f2 = newMenuItem("Last Section");
    f2.setEnabled(reportCanvas.isNextSectionEnabled());
    if (reportCanvas.invisibleSectionMenuItem == null ||
      !reportCanvas.invisibleSectionMenuItem.contains("Last Section"))
      add(sectionMenu, f2);
    add(sectionMenu);
  }

  /**
   * Builds an ascending and a descending submenu from the same column list. For a column "Price",
   * both show "Price Column", with the commands "asc Price Column" and "des Price Column";
   * actionPerformed turns these into setOrder(true, "Price") or setOrder(false, "Price").
   */
  private void addSortMenu() {
    this.sortMenu = new CMenu("Sort by (ascend)");
    this.sortMenu2 = new CMenu("Sort by (descend)");
    for(int i=0; i<2; i++){
      CMenu menu;
      String actionCmd;
      if(i==0){
        menu= this.sortMenu;
        actionCmd="asc";
      }
      else{
        menu= this.sortMenu2;
        actionCmd="des";
      }
      // Clears the submenu before refilling it, so the items are not duplicated.
      menu.removeAll();
      String[] colList = reportCanvas.reportInfo.columnList;
      for (int j=0; j<colList.length; j++) {
        add(menu, newMenuItem(colList[j] + " Column", actionCmd+" "+colList[j] + " Column"));
      }
    }
    this.sortMenu.addActionListener(this);
    this.sortMenu2.addActionListener(this);
    add(this.sortMenu);
    add(this.sortMenu2);
  }

  /**
   * The Server submenu is always built. The Client submenu is built only when an applet, an export
   * servlet and dynamic export are all present.
   */
  private void addOutputMenu(){
    outputMenu=new CMenu("Output");
    add(outputMenu);

    serverMenu=new CMenu("Server");
    addOutputMenu(serverMenu," [Server]");
    outputMenu.add(serverMenu);

    if(ServerMessage.getApplet()!=null && reportCanvas.getExportServlet()!=null && reportCanvas.reportInfo.isDynamicExport){
      clientMenu=new CMenu("Client");
      addOutputMenu(clientMenu," [Client]");
      outputMenu.add(clientMenu);
    }

  }

  /**
   * Each format item's command is its label plus the given suffix. The invisibleOutputMenuItem
   * check uses the bare label, so hiding a format hides it under both Server and Client.
   */
  private void addOutputMenu(CMenu outputMenu, String appendCommand){
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Single Page)"))
      add(outputMenu, newMenuItem("Generate DHTML (Single Page)","Generate DHTML (Single Page)" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Multiple Pages)"))
      add(outputMenu, newMenuItem("Generate DHTML (Multiple Pages)","Generate DHTML (Multiple Pages)" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate DHTML (Paginated Single Page)"))
      add(outputMenu, newMenuItem("Generate DHTML (Paginated Single Page)","Generate DHTML (Paginated Single Page)" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate PDF"))
      add(outputMenu, newMenuItem("Generate PDF","Generate PDF" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate CSV"))
      add(outputMenu, newMenuItem("Generate CSV","Generate CSV" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate RTF"))
      add(outputMenu, newMenuItem("Generate RTF","Generate RTF" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate Excel (XLS)"))
      add(outputMenu, newMenuItem("Generate Excel (XLS)","Generate Excel (XLS)" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate Excel 2007 (XLSX)"))
      add(outputMenu, newMenuItem("Generate Excel 2007 (XLSX)", "Generate Excel 2007 (XLSX)" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate TXT"))
      add(outputMenu, newMenuItem("Generate TXT","Generate TXT" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate XML (Data + Format)"))
      add(outputMenu, newMenuItem("Generate XML (Data + Format)","Generate XML (Data + Format)" + appendCommand));
    if(reportCanvas.invisibleOutputMenuItem==null ||
      !reportCanvas.invisibleOutputMenuItem.contains("Generate XML (Pure Data)"))
      add(outputMenu, newMenuItem("Generate XML (Pure Data)","Generate XML (Pure Data)" + appendCommand));
  }

  private void addBackMenuItem() {
    // Back is shown only when the link history has at least one entry.
    if (reportCanvas.countLinkHistory() > 0) {
      this.addSeparator();
      add(newMenuItem("Back"));
    }
  }

  private void addMultiDrillDownMenuItem() {
    if (!reportCanvas.reportInfo.showMultiDrillDownSelectionOption()) return;
    this.addSeparator();
    add(newMenuItem("Select Multiple Drill-Down Values"));
  }

  private void addRefreshMenuItem() {
    if (!reportCanvas.isRefreshEnabled()) return;
    this.addSeparator();
    add(newMenuItem("Refresh"));
  }

  /**
   * Go To is left out when neither page nor section navigation is possible, and it is enabled only
   * once the total page count is known.
   */
  private void addGoToMenuItem() {
    if (!reportCanvas.isPrevPageEnabled() &&
      !isNextPageEnabled &&
      !reportCanvas.isPrevSectionEnabled() &&
      !reportCanvas.isNextSectionEnabled()) return;
    this.addSeparator();
    CMenuItem f2 = newMenuItem("Go To ...");
    f2.setEnabled(isTotalPagesReady);
    add(f2);
  }

  private void addZoomMenuItem() {
    this.addSeparator();
    CMenuItem f2 = newMenuItem("Zoom ...");
    add(f2);
  }

  /**
   * Uses the label as the action command.
   */
  private CMenuItem newMenuItem(String s) {
    return newMenuItem(s, s);
  }

  /**
   * Every item built here sends its events to this object's actionPerformed.
   */
  private CMenuItem newMenuItem(String showText, String cmd) {
    CMenuItem m = new CMenuItem(showText);
    m.setActionCommand(cmd);
    m.addActionListener(this);
    return m;
  }

  /**
   * Each add overload filters by display text, not by command. Sort items are therefore hidden by
   * "Price Column", and export items by their label without the suffix.
   */
  public void add(CMenuItem item) {
    if (isItemVisible(item.getText()))
      super.add(item);
  }

  public void add(CMenu item) {
    if (isItemVisible(item.getText()))
      super.add(item);
  }

  public void add(CMenu menu,CMenuItem item) {
    if (isItemVisible(item.getText()))
      menu.add(item);
  }

  public void add(CMenu menu,CMenu item) {
    if (isItemVisible(item.getText()))
      menu.add(item);
  }

  /**
   * A null list hides nothing; matching is exact and case-sensitive.
   */
  private boolean isItemVisible(String str) {
    String[] list = this.reportCanvas.getInvisibleMenuItemList();
    if (list == null) return true;
    for (int i = 0; i < list.length; i++) {
      if (str.equals(list[i])) return false;
    }
    return true;
  }

  public void actionPerformed(ActionEvent e) {
    if (!isReady) return;
    String menustr = e.getActionCommand();
    // The suffix chooses the export target before the dispatch below. Both suffixes are 9
    // characters long, so "Generate PDF [Server]" becomes "Generate PDF", with the target set to
    // server.
    if(menustr.endsWith(" [Server]")){
      reportCanvas.setExportTarget(true);
      menustr=menustr.substring(0,menustr.length()-9);
    }
    else if(menustr.endsWith(" [Client]")){
      reportCanvas.setExportTarget(false);
      menustr=menustr.substring(0,menustr.length()-9);
    }

    // Each branch compares the full command. Next and Previous step the current value by one,
    // while First and Last use 1 and the canvas totals. Range handling is left to setPage and
    // setSection.
    if (menustr.equals("Next Page"))
      reportCanvas.setPage(reportCanvas.getPage() + 1);
    else if (menustr.equals("Previous Page"))
      reportCanvas.setPage(reportCanvas.getPage() - 1);
    else if (menustr.equals("Next Section"))
      reportCanvas.setSection(reportCanvas.getSection() + 1);
    else if (menustr.equals("Previous Section"))
      reportCanvas.setSection(reportCanvas.getSection() - 1);
    else if(
      menustr.equals("First Page")) reportCanvas.setPage(1);
    else if (menustr.equals("Last Page")) reportCanvas.setPage(reportCanvas.getAllAvailPages());
    else if(
      menustr.equals("First Section")) reportCanvas.setSection(1);
    else if (menustr.equals("Last Section")) reportCanvas.setSection(reportCanvas.getTotalSections());
    else if(
      menustr.equals("Go To ...")) {
      (new GoToDialog(reportCanvas.reportInfo.getParent(),reportCanvas)).setVisible(true);
    }
    else if(
      menustr.equals("Zoom ...")) {
      (new ZoomDialog(reportCanvas.reportInfo.getParent(), reportCanvas)).setVisible(true);
    }
    else if(
      menustr.equals("Generate DHTML (Single Page)")) reportCanvas.export(4);
    else if(
      menustr.equals("Generate DHTML (Multiple Pages)")) reportCanvas.export(4, true);
    else if(
      menustr.equals("Generate DHTML (Paginated Single Page)")) reportCanvas.export(4, false ,true);
    else if(
      menustr.equals("Generate PDF"))
      reportCanvas.export(2);
    else if(
      menustr.equals("Generate CSV"))
      reportCanvas.export(3);
    else if(
      menustr.equals("Generate RTF"))
      reportCanvas.export(13);
    else if(
      menustr.equals("Generate Excel (XLS)"))
      reportCanvas.export(9);
    else if(
      menustr.equals("Generate Excel 2007 (XLSX)"))
      reportCanvas.export(17);
    else if(
      menustr.equals("Generate TXT"))
      reportCanvas.export(5);
    else if(
      menustr.equals("Generate XML (Data + Format)"))
      reportCanvas.export(6);
    else if(
      menustr.equals("Generate XML (Pure Data)"))
      reportCanvas.export(7);
    else if(
      menustr.equals("Print"))
      reportCanvas.print();
    else if(
      menustr.equals("Refresh"))
      reportCanvas.do_Reload();
    else if(
      menustr.equals("Select Multiple Drill-Down Values")) {
      reportCanvas.doMultiDrillDown(reportCanvas.reportInfo.getNextLevelReport(), null, 0);
    }
    else if(
      menustr.equals("Back")) {
      // Checked again at click time, so going back is skipped if the history is empty by then.
      if (reportCanvas.countLinkHistory() > 0) {
        reportCanvas.goBackHyperLink();
      }
    }
    else if (menustr.endsWith(" Column")) {
      String[] colList = reportCanvas.reportInfo.columnList;
      for (int i=0; i<colList.length; i++) {
        if (menustr.equals("asc " + colList[i] + " Column"))
          reportCanvas.setOrder(true, colList[i]);
        else if (menustr.equals("des " + colList[i] + " Column"))
          reportCanvas.setOrder(false, colList[i]);
      }
    }
    else if(
      menustr.equals("Hide Report Toolbar"))
      reportCanvas.setReportToolBarVisible(false);
    else if(
      menustr.equals("Show Report Toolbar"))
      reportCanvas.setReportToolBarVisible(true);
    // Repaint runs after every event that passed the isReady check, including commands that match
    // no branch.
    reportCanvas.repaint();
  } // end of actionPerformed(ActionEvent     e)
} // end of class PopupMenuForReport
