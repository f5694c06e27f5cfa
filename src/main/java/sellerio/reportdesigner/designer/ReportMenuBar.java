/*
 * Builds the report designer's menu bar and sends menu commands to the ReportMain it was given.
 * The constructor runs initMenu, which adds the File, Edit, Insert, Format, View, Data,
 * Drill-Down, Option and Help menus plus a hidden Escape item. isReady stays false until the whole
 * bar is built, so callbacks that arrive earlier are dropped. Most items come from newMenuItem
 * with this bar as their listener, and actionPerformed dispatches on their action command strings,
 * while items under the two sub-report submenus are matched by their parent menu instead.
 * setMenuEnabled and the setMenuFor... methods switch item states for each mode, and menuSelected
 * refills several submenus each time they open, storing what it lists in columnList for
 * actionPerformed to read back.
 */
package sellerio.reportdesigner.designer;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.JLongMenu;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.ColInfo;

/**
 * This class contains the definition of the Menu Bar.
 */

@SuppressWarnings({ "PMD.SystemPrintln", "PMD.ExcessiveClassLength",
    "PMD.TooManyFields", "PMD.TooManyMethods", "PMD.NPathComplexity",
    "PMD.CyclomaticComplexity", "PMD.CommentRequired", "PMD.CommentSize",
    "PMD.AtLeastOneConstructor" })
public class ReportMenuBar extends JMenuBar implements ActionListener,
    MenuListener, ItemListener {
    // Logs failures that the menu code catches and otherwise ignores, at FINEST or FINE level.
    private static final Logger LOGGER = Logger.getLogger(ReportMenuBar.class
        .getName());
    // Translated label of the PAK export item. The same translated string is its action command,
    // so actionPerformed compares the command with this constant rather than with an English
    // literal.
    private static final String GENERATE_PAK_FILE = LanguageEncoder
        .getText("Generate PAK File");
    // False while the bar is being built or a dynamic submenu is being refilled. actionPerformed
    // and menuSelected both return at once while it is false.
    protected boolean isReady = false;
    // Target of nearly every command, and the source of the state the menus depend on: the report,
    // the design and preview panels, and the sub-report list.
    ReportMain reportMain;
    JMenuItem delete;
    JMenuItem copy;
    JMenuItem cut;
    JMenuItem paste;
    JMenuItem undo;
    JMenuItem redo;
    JMenu fileMenu;
    JMenu insertMenu;
    JMenu editMenu;
    JMenu formatMenu;
    JMenu viewMenu;
    JMenu dataMenu;
    JMenu optionMenu;
    JMenu drillMenu;
    // Both long menus hold no fixed items; menuSelected fills them with the hidden columns or
    // sections each time they open.
    JLongMenu visibleColumnMenu;
    JLongMenu visibleSectionMenu;
    JCheckBoxMenuItem showCellOutline;
    JCheckBoxMenuItem shift;
    JCheckBoxMenuItem enableToc;
    JCheckBoxMenuItem formulaName;
    JCheckBoxMenuItem allowPreviewEdit;
    JCheckBoxMenuItem allowCrosstabElementMove;
    JMenuItem saveItem;
    JMenuItem saveItemWithNoData;
    JMenuItem saveAs;
    JMenuItem refresh;
    JMenuItem drillDownLink;
    JMenuItem columnWrap;
    JMenuItem dualColors;
    JMenuItem applyTemplate;
    JMenuItem cellProp;
    JMenuItem security;
    JMenuItem datamapping;
    JMenuItem datasource;
    JMenuItem database;
    JMenuItem dataquery;
    JMenuItem setDisplayRow;
    JMenuItem setSecurityLevel;
    JMenuItem setSecuredQuery;
    JMenuItem chartParamMap;
    JMenuItem subReportParamMap;
    JMenuItem subReportParamShare;
    JMenuItem multiDrillDown;
    JMenuItem insertTableOfContents;
    JMenuItem chartExportFormat;
    JMenuItem insertChart;
    // Check box mirroring report.isPrevParamPrompt; toggling it writes the value back and marks
    // the report modified.
    JCheckBoxMenuItem prevParamPrompt;
    JCheckBoxMenuItem explorerItem;
    JMenu insertSubReport;
    JMenu removeSubReport;
    // Ascending and descending sort submenus. Whichever one opens sets isAsc and is refilled with
    // sortable columns.
    JMenu sortMenu;
    JMenu sortMenu2;
    JMenu exportMenu;
    JMenuItem exportToPakFileMenuItem;
    // Sort direction chosen by the sort submenu opened last: true for the ascending menu, false
    // for the descending one. It is read when a column item from that submenu fires.
    boolean isAsc;
    // Shared listener for recent-file items. Those items use it instead of this bar, so they never
    // pass through the command dispatch in actionPerformed.
    RecentFileOpener recentFileOpener = new RecentFileOpener();
    // Objects behind the entries of the most recently opened dynamic submenu: hidden
    // ReportColumns, hidden ReportElementPanels, or sortable columns. Each refill replaces it, and
    // actionPerformed casts its elements based on the command suffix. The list must therefore
    // belong to the submenu whose item fired.
    private Vector columnList = new Vector();
    private JCheckBoxMenuItem wordWrap;
    private JCheckBoxMenuItem resizeToFitContent;

    // Stores the ReportMain that every command calls into, then builds all menus with a full
    // initMenu, which creates the File menu anew.
    public ReportMenuBar(ReportMain reportMain) {
        this.reportMain = reportMain;
        initMenu();
    }

    // Rebuilds the bar. removeAll drops every top-level menu. initMenu(false) then re-adds the
    // existing File menu, keeping any recent-file entries in it, and recreates all other menus.
    // With no report loaded, everything is disabled afterwards.
    void updateMenu() {
        removeAll();
        initMenu(false);
        if (reportMain.report == null) {
            setMenuEnabled(false);
        }
    }

    // Enables or disables the design-mode items as a group. Some items ignore flag: the View menu,
    // multi drill-down and sub-report parameter sharing are always turned off here. Under a free
    // license the sub-report, drill-down and parameter-mapping items are turned off and
    // relabelled. The PAK export item is visible only when flag is false. The method ends with
    // setMenuForSTL, so .STL restrictions override the states set here.
    public void setMenuEnabled(boolean flag) {
        insertMenu.setEnabled(flag);
        editMenu.setEnabled(flag);
        formatMenu.setEnabled(flag);
        // View holds preview navigation and sorting; setMenuForPreview turns it back on.
        viewMenu.setEnabled(false);
        dataMenu.setEnabled(flag);
        multiDrillDown.setEnabled(false);
        optionMenu.setEnabled(flag);
        subReportParamShare.setEnabled(false);

        // LCKey.isFree() decides whether sub-report insertion, drill-down and the
        // parameter-mapping items may follow flag at all.
        if (!LCKey.isFree()) {
            insertSubReport.setEnabled(flag);

            drillMenu.setEnabled(flag);
            drillDownLink.setEnabled(flag);

            subReportParamMap.setEnabled(flag);
            chartParamMap.setEnabled(flag);
        } else {
            // Free license: these items stay disabled whatever flag is. The sub-report and
            // drill-down menus get the translated full-version notice as label or tooltip.
            insertSubReport.setEnabled(false);
            insertSubReport.setText(LanguageEncoder.getText("Insert "
                + "Sub-Report (Full version only)"));
            insertSubReport
                .setToolTipText(LanguageEncoder
                    .getText("This feature is only included in full "
                        + "version, please contact sales@sellerio.com"
                        + " for more information."));
            drillMenu.setEnabled(false);
            drillMenu.setToolTipText(LanguageEncoder
                .getText("This feature is only included in full "
                    + "version, please contact sales@sellerio.com for more"
                    + " information."));
            drillDownLink.setEnabled(false);
            subReportParamMap.setEnabled(false);
            chartParamMap.setEnabled(false);
        }

        // Removal needs at least one sub-report and a non-free license; otherwise it stays off
        // even when flag is true.
        if (reportMain.subReports != null && reportMain.subReports.size() > 0
            && !LCKey.isFree()) {
            removeSubReport.setEnabled(flag);
        } else {
            removeSubReport.setEnabled(false);
        }

        insertTableOfContents.setEnabled(flag);
        enableToc.setEnabled(flag);

        // Both save items need flag and ReportMain's own permission; flag alone does not enable
        // them.
        saveItem.setEnabled(flag && reportMain.isSaveItemEnabled());
        saveItemWithNoData.setEnabled(flag && reportMain.isSaveItemEnabled());

        // While a drill-down tree exists for a report with a current node, Save As follows
        // isMainReport instead of flag.
        if (reportMain.report != null && reportMain.report.currentNode != null
            && reportMain.getDrillDownTree() != null) {
            saveAs.setEnabled(reportMain.isMainReport());
        } else {
            saveAs.setEnabled(flag);
        }

        // The PAK item is shown only when the rest is disabled. setMenuForDrillDown and
        // setMenuForSubReport show it again after enabling.
        exportToPakFileMenuItem.setVisible(!flag);

        // Column wrap is allowed only for report types 0, 4 and 1. createFormatMenu repeats the
        // same test, so the two have to be kept in step.
        if (reportMain.report == null) {
            setColumnWrapEnabled(false);
        } else {
            setColumnWrapEnabled(
                reportMain.report.getReportType() == 0
                    || reportMain.report.getReportType() == 4
                    || reportMain.report.getReportType() == 1);
        }

        // Each toolbar follows flag. Either panel may be absent, so each is checked for null
        // before its toolbar is touched.
        if (reportMain.designPanel != null) {
            reportMain.designPanel.designToolBar.setEnabled(flag);
            reportMain.designPanel.designToolBar2.setEnabled(flag);
        }
        if (reportMain.previewPanel != null) {
            reportMain.previewPanel.previewToolBar.setEnabled(flag);
        }

        exportMenu.setEnabled(flag);

        // Security, applyTemplate and setSecurityLevel are set again below from the security
        // states, so those later values win.
        applyTemplate.setEnabled(flag);
        cellProp.setEnabled(flag);
        security.setEnabled(flag);
        setDisplayRow.setEnabled(flag);
        setSecurityLevel.setEnabled(flag);
        prevParamPrompt.setEnabled(flag);
        explorerItem.setEnabled(flag);

        // securityState1 is false in secure mode, and securityState2 is false once a preview
        // security level has been applied. Example: flag true, secure mode on, no level applied
        // gives state1 false and state2 true, so the security items go off while the template and
        // data items stay on.
        boolean securityState1 = flag && !reportMain.isSecureMode();
        boolean securityState2 = flag && !reportMain.isSecurityLevelApplied();
        security.setEnabled(securityState1);
        applyTemplate.setEnabled(securityState2);
        setSecurityLevel.setEnabled(securityState1);
        setSecuredQuery.setEnabled(securityState1);

        // if security level Information is not saved then data queries
        // menu items should be enabled
        datamapping.setEnabled(securityState2);
        datasource.setEnabled(securityState2);
        database.setEnabled(securityState2);
        dataquery.setEnabled(securityState2);

        // Undo and redo are restored from ReportMain's history only when enabling. When disabling,
        // the whole Edit menu is already off.
        if (flag) {
            reportMain.enableUndoRedoButtons();
        }
        setMenuForSTL();
    }

    // Sets the bar for the preview panel. Editing menus go off, while View and multi drill-down
    // come on. The data query items depend only on whether a preview security level has been
    // applied. With no report it first disables everything and then still applies the preview
    // states, so View ends up enabled even then.
    public void setMenuForPreview() {
        if (reportMain.report == null) {
            setMenuEnabled(false);
        }

        editMenu.setEnabled(false);
        insertMenu.setEnabled(false);
        formatMenu.setEnabled(false);
        viewMenu.setEnabled(true);
        multiDrillDown.setEnabled(true);
        drillMenu.setEnabled(false);
        optionMenu.setEnabled(false);

        applyTemplate.setEnabled(false);
        cellProp.setEnabled(false);
        security.setEnabled(false);
        setDisplayRow.setEnabled(false);
        setSecurityLevel.setEnabled(false);
        setSecuredQuery.setEnabled(false);
        prevParamPrompt.setEnabled(false);
        subReportParamShare.setEnabled(false);

        // if security level Information is not saved then data queries
        // menu items should be enabled
        boolean securityState2 = !reportMain.isSecurityLevelApplied();
        datamapping.setEnabled(securityState2);
        datasource.setEnabled(securityState2);
        database.setEnabled(securityState2);
        dataquery.setEnabled(securityState2);

        setMenuForSTL();
    }

    // Enables the design menus while a drill-down report is shown. Under a free license it returns
    // and changes nothing. After setMenuEnabled(true) it shows the PAK item again, recomputes both
    // save items from ReportMain alone, and always disables Save As.
    public void setMenuForDrillDown() {
        if (LCKey.isFree()) {
            return;
        }
        setMenuEnabled(true);
        exportToPakFileMenuItem.setVisible(true);
        saveItem.setEnabled(reportMain.isSaveItemEnabled());
        saveItemWithNoData.setEnabled(reportMain.isSaveItemEnabled());
        saveAs.setEnabled(false);
    }

    // Enables the menus for an open sub-report, with a free license again returning early.
    // Drill-down stays available, but sub-reports can be neither inserted nor removed. Parameter
    // mapping gives way to parameter sharing, and table of contents is unchecked and disabled.
    public void setMenuForSubReport() {
        if (LCKey.isFree()) {
            return;
        }
        setMenuEnabled(true);
        exportToPakFileMenuItem.setVisible(true);
        drillMenu.setEnabled(true);
        drillDownLink.setEnabled(true);
        insertSubReport.setEnabled(false);
        removeSubReport.setEnabled(false);
        saveItem.setEnabled(reportMain.isSaveItemEnabled());
        saveItemWithNoData.setEnabled(reportMain.isSaveItemEnabled());
        saveAs.setEnabled(false);

        subReportParamMap.setEnabled(false);
        chartParamMap.setEnabled(false);
        subReportParamShare.setEnabled(true);

        insertTableOfContents.setEnabled(false);
        enableToc.setSelected(false);
        enableToc.setEnabled(false);
    }

    // Applies restrictions only when the window title ends in .STL, compared case-insensitively by
    // upper-casing the title; any other title leaves the menus unchanged. initMenu, setMenuEnabled
    // and setMenuForPreview call it last, so their own settings cannot undo these restrictions.
    public void setMenuForSTL() {
        if (!reportMain.getTitle().toUpperCase().endsWith(".STL")) {
            return;
        }

        drillMenu.setEnabled(false);
        drillDownLink.setEnabled(false);
        insertSubReport.setEnabled(false);
        removeSubReport.setEnabled(false);

        saveItem.setEnabled(reportMain.isSaveItemEnabled());
        saveItemWithNoData.setEnabled(reportMain.isSaveItemEnabled());
        saveAs.setEnabled(false);

        subReportParamMap.setEnabled(false);
        chartParamMap.setEnabled(false);
        subReportParamShare.setEnabled(false);

        exportMenu.setEnabled(false);
        multiDrillDown.setEnabled(false);
    }

    // Full build used by the constructor; the File menu is created from scratch.
    void initMenu() {
        initMenu(true);
    }

    // Adds the menus in bar order. isReady stays false throughout, so callbacks from items still
    // being built are ignored until the whole bar exists.
    private void initMenu(boolean isInit) {
        isReady = false;
        addFileMenu(isInit);

        addEditMenu();
        addInsertMenu();
        addFormatMenu();
        addViewMenu();
        addDataMenu();
        addDrillDownMenu();
        addOptionMenu();
        addHelpMenu();
        setMenuForSTL();
        addHiddenEscapeItem();
        isReady = true;
    }

    /**
     * To trap ESCAPE key to cancel menu operations which did not remove
     * status after cancelled before. For the resons of main body repaint,
     * reset the instance variables before repaint.
     */
    private void addHiddenEscapeItem() {
        JMenuItem hiddenEscapeItem = new JMenuItem();
        hiddenEscapeItem.setVisible(false);
        // Escape with no modifier fires the item. Being invisible, it never shows in the bar
        // itself.
        hiddenEscapeItem
            .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        hiddenEscapeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reportMain.resetInsertion();
                reportMain.repaint();
            }
        });
        // Added directly to the bar after the Help menu, not inside any submenu.
        add(hiddenEscapeItem);
    }

    // Entry point that always builds a fresh File menu.
    void addFileMenu() {
        addFileMenu(true);
    }

    // With isInit false, the File menu built earlier is re-added unchanged. This keeps the
    // recent-file items that updateRecentFiles inserted, and it relies on fileMenu having been set
    // by an earlier full build.
    private void addFileMenu(boolean isInit) {
        if (!isInit) {
            add(fileMenu);
            return;
        }

        // Filled as a local menu and assigned to the field only after it has been added to the
        // bar.
        JMenu fileMenu = new JMenu(LanguageEncoder.getText("File"));

        fileMenu.add(newMenuItem(LanguageEncoder.getText("New..."), "New...",
            KeyEvent.VK_N));
        fileMenu.add(newMenuItem(LanguageEncoder.getText("Open..."), "Open...",
            KeyEvent.VK_O));
        fileMenu.add(newMenuItem(LanguageEncoder.getText("Close"), "Close"));

        // applyTemplate is kept in a field because setMenuEnabled switches it by security state.
        fileMenu.add(applyTemplate = newMenuItem(LanguageEncoder
            .getText("Apply Template..."), "Apply Template..."));

        fileMenu.addSeparator();

        // Both save items start from ReportMain.isSaveItemEnabled, and the setMenu... methods
        // recompute them whenever the mode changes.
        saveItem = newMenuItem(LanguageEncoder.getText("Save"), "Save",
            KeyEvent.VK_S);
        saveItem.setEnabled(reportMain.isSaveItemEnabled());
        fileMenu.add(saveItem);
        saveItemWithNoData = newMenuItem(LanguageEncoder
            .getText("Save With No Data"), "Save With No Data");
        saveItemWithNoData.setEnabled(reportMain.isSaveItemEnabled());
        fileMenu.add(saveItemWithNoData);
        saveAs = newMenuItem(LanguageEncoder.getText("Save As..."),
            "Save As...");
        fileMenu.add(saveAs);

        // Each export item's command is its English label, matched literally in actionPerformed,
        // while the text shown is translated. The two Excel commands spell EXCEL in capitals,
        // unlike their labels.
        exportMenu = new JMenu(LanguageEncoder.getText("Export"));
        exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate DHTML"),
            "Generate DHTML"));
        exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate PDF"),
            "Generate PDF"));
        exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate CSV"),
            "Generate CSV"));
        exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate Excel "
            + "(XLS)"), "Generate EXCEL (XLS)"));
        exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate Excel "
            + "2007 (XLSX)"), "Generate EXCEL 2007 (XLSX)"));
        exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate TXT"),
            "Generate TXT"));
        exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate XML"),
            "Generate XML"));
        exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate Rich "
            + "Text"), "Generate Rich Text"));

        exportToPakFileMenuItem = newMenuItem(GENERATE_PAK_FILE,
            GENERATE_PAK_FILE);

        exportMenu.add(exportToPakFileMenuItem);

        // In SaaS mode the Export submenu is not added to File. It is still created, and
        // setMenuEnabled and setMenuForSTL still change its state.
        if (!reportMain.isSaas()) {
            fileMenu.add(exportMenu);
        }

        // Print is offered only when ServerMessage has no applet. updateRecentFiles uses a base
        // count one lower when an applet is present.
        if (ServerMessage.getApplet() == null) {
            fileMenu.add(newMenuItem(LanguageEncoder.getText("Print"), "Print",
                KeyEvent.VK_P));
        }

        fileMenu.addSeparator();

        fileMenu.add(newMenuItem(LanguageEncoder.getText("Exit"), "Exit"));

        add(fileMenu);
        // Stored after being added so that updateMenu and updateRecentFiles can reach it.
        this.fileMenu = fileMenu;
    }

    // Builds Edit with undo and redo, the clipboard items, delete, and the Remove Sub-Report
    // submenu. Undo, redo and paste start disabled. Copy and cut are left to
    // reportMain.setCopyCutEnabled when a design panel exists.
    void addEditMenu() {
        editMenu = new JMenu(LanguageEncoder.getText("Edit"));

        undo = newMenuItem(LanguageEncoder.getText("Undo"), "Undo",
            KeyEvent.VK_Z);
        redo = newMenuItem(LanguageEncoder.getText("Redo"), "Redo",
            KeyEvent.VK_Y);

        editMenu.add(undo);
        editMenu.add(redo);
        undo.setEnabled(false);
        redo.setEnabled(false);

        editMenu.addSeparator();

        editMenu.add(newMenuItem(LanguageEncoder.getText("Edit"), "Edit"));
        copy = newMenuItem(LanguageEncoder.getText("Copy"), "Copy",
            KeyEvent.VK_C);
        cut = newMenuItem(LanguageEncoder.getText("Cut"), "Cut", KeyEvent.VK_X);
        paste = newMenuItem(LanguageEncoder.getText("Paste"), "Paste",
            KeyEvent.VK_V);

        editMenu.add(copy);
        editMenu.add(cut);
        editMenu.add(paste);

        // A failure here is logged at FINEST and ignored, so building the menu goes on.
        if (reportMain.designPanel != null) {
            try {
                reportMain.setCopyCutEnabled();
            } catch (Exception e) {
                LOGGER.log(Level.FINEST, "Failed to set cut/copy enabled", e);
            }
        }
        setPasteEnabled(false);
        editMenu.addSeparator();

        // On macOS, delete is bound to Backspace with the menu shortcut modifier. Elsewhere it is
        // the Delete key, which newMenuItem binds with no modifier.
        if (IOUtil.isMac()) {
            delete = (newMenuItem(LanguageEncoder.getText("Delete"), "Delete",
                KeyEvent.VK_BACK_SPACE));
        } else {
            delete = (newMenuItem(LanguageEncoder.getText("Delete"), "Delete",
                KeyEvent.VK_DELETE));
        }
        editMenu.add(delete);

        // No items are added here. menuSelected fills this submenu with the current sub-report
        // titles each time it opens, and actionPerformed recognises those items by their parent
        // menu.
        removeSubReport = new JMenu(LanguageEncoder
            .getText("Remove Sub-Report"));
        removeSubReport.setActionCommand("Remove Sub-Report");
        removeSubReport.addMenuListener(this);
        editMenu.add(removeSubReport);
        // The initial state looks only at the sub-report count; setMenuEnabled also applies the
        // license check.
        removeSubReport
            .setEnabled(reportMain.subReports != null
                && reportMain.subReports.size() > 0);

        add(editMenu);
    }

    // Builds Insert. Its commands reach ReportMain's setInsert... methods through actionPerformed.
    void addInsertMenu() {
        JMenu insertMenu = new JMenu(LanguageEncoder.getText("Insert"));

        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Label"),
            "Insert Label", KeyEvent.VK_L));
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Formula"),
            "Insert Formula", KeyEvent.VK_F));
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Column "
            + "Field"), "Insert Column Field"));
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Database "
            + "Field"), "Insert Database Field"));
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Column "
            + "Header"), "Insert Column Header"));
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Parameter "
            + "Value"), "Insert Parameter Value"));
        insertChart = newMenuItem(LanguageEncoder.getText("Insert Chart"),
            "Insert Chart");
        // Disable Chart only for Free Version
        if (LCKey.isFree()) {
            insertChart.setEnabled(false);
            insertChart.setText(LanguageEncoder.getText("Insert "
                + "Chart (Full version only)"));
            insertChart.setToolTipText(LanguageEncoder
                .getText("This feature is only included in full version,"
                    + " please contact sales@sellerio.com for more "
                    + "information."));
        }
        insertMenu.add(insertChart);
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Image"),
            "Insert Image"));
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Rich Text "
            + "Field"), "Insert Rich Text Field"));

        insertTableOfContents = newMenuItem(LanguageEncoder
            .getText("Insert Table Of Contents"), "Insert Table Of Contents");
        insertMenu.add(insertTableOfContents);

        insertMenu.addSeparator();

        JMenu insertLineMenu = new JMenu(LanguageEncoder.getText("Insert Line"));
        insertLineMenu.add(newMenuItem(LanguageEncoder
            .getText("Horizontal Line"), "Horizontal Line"));
        insertLineMenu.add(newMenuItem(LanguageEncoder.getText("Vertical Line"),
            "Vertical Line"));
        insertMenu.add(insertLineMenu);
        // Shown as Insert Rectangle but dispatched under the command Insert Grid. The Rectangle
        // item under Global Format likewise uses Grid.
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Rectangle"),
            "Insert Grid"));

        // The guideline commands are plain Horizontal and Vertical, distinct from Horizontal Line
        // and Vertical Line in the line submenu.
        JMenu guidelineMenu = new JMenu(LanguageEncoder
            .getText("Insert Guideline"));
        guidelineMenu.add(newMenuItem(LanguageEncoder.getText("Horizontal"),
            "Horizontal"));
        guidelineMenu
            .add(newMenuItem(LanguageEncoder.getText("Vertical"), "Vertical"));
        insertMenu.add(guidelineMenu);

        insertMenu.addSeparator();

        // Each date, time and page-number item inserts a formula whose name, expression and
        // numeric code are fixed in actionPerformed.
        JMenu dateMenu = new JMenu(LanguageEncoder.getText("Today's Date"));
        dateMenu.add(newMenuItem(LanguageEncoder.getText("Date"), "Date"));
        dateMenu.add(newMenuItem(LanguageEncoder.getText("Date & Time"),
            "Date & Time"));
        dateMenu.add(newMenuItem(LanguageEncoder.getText("Time"), "Time"));
        insertMenu.add(dateMenu);

        JMenu pageNumberMenu = new JMenu(LanguageEncoder.getText("Page Number"));
        pageNumberMenu.add(newMenuItem(LanguageEncoder.getText("Page Number"),
            "Page Number"));
        pageNumberMenu.add(newMenuItem(LanguageEncoder
            .getText("Page Number Of Total Pages"),
            "Page Number Of Total Pages"));
        insertMenu.add(pageNumberMenu);

        insertMenu.addSeparator();

        // Filled on opening by menuSelected, with a New... item first and then one item per
        // existing sub-report.
        insertSubReport = new JMenu(LanguageEncoder.getText("Insert Sub-Report"));
        insertSubReport.setActionCommand("Insert Sub-Report");
        insertSubReport.addMenuListener(this);
        insertMenu.add(insertSubReport);

        add(insertMenu);
        this.insertMenu = insertMenu;
    }

    // Adds the Format menu built by createFormatMenu, with a trailing separator.
    void addFormatMenu() {
        createFormatMenu();
        formatMenu.addSeparator();

        add(formatMenu);
    }

    // Builds Format and registers this bar as its menu listener. Each time the menu opens, the
    // Wordwrap and Resize To Fit Content check marks are refreshed from the selected element.
    private void createFormatMenu() {
        formatMenu = new JMenu(LanguageEncoder.getText("Format"));
        formatMenu.addMenuListener(this);

        formatMenu
            .add(newMenuItem(LanguageEncoder.getText("Data Format"), "Data Format"));

        chartExportFormat = newMenuItem(LanguageEncoder
            .getText("Chart Export Format"), "Chart Export Format");
        formatMenu.add(chartExportFormat);

        // Chart Export Format is disabled under a free license, and no method here enables it
        // again.
        if (LCKey.isFree()) {
            chartExportFormat.setEnabled(false);
        }

        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Edit Attributes"),
            "Edit Attributes"));

        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder
            .getText("Font Style And Size"), "Font Style And Size"));

        formatMenu.add(newMenuItem(LanguageEncoder.getText("Background Color"),
            "Background Color"));
        dualColors = newMenuItem(LanguageEncoder.getText("Dual Colors"),
            "Dual Colors");
        formatMenu.add(dualColors);

        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Line Color & "
            + "Thickness"), "Line Color & Thickness"));

        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Border"), "Border"));

        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("HyperLink"),
            "HyperLink"));

        formatMenu.addSeparator();
        formatMenu
            .add(newMenuItem(LanguageEncoder.getText("Scripting"), "Scripting"));

        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Rotation"),
            "Rotation"));
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Z-index"),
            "Z-index"));
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Bounds"), "Bounds"));

        // Alignment items dispatch as plain Left, Center, Right, Top, Middle and Bottom, and
        // actionPerformed maps each to a numeric code.
        JMenu alignMenu = new JMenu(LanguageEncoder.getText("Alignment"));
        JMenu horizontalAlign = new JMenu(LanguageEncoder.getText("Horizontal"));
        JMenu verticalAlign = new JMenu(LanguageEncoder.getText("Vertical"));

        horizontalAlign
            .add(newMenuItem(LanguageEncoder.getText("Left"), "Left"));
        horizontalAlign.add(newMenuItem(LanguageEncoder.getText("Center"),
            "Center"));
        horizontalAlign
            .add(newMenuItem(LanguageEncoder.getText("Right"), "Right"));

        verticalAlign.add(newMenuItem(LanguageEncoder.getText("Top"), "Top"));
        verticalAlign.add(newMenuItem(LanguageEncoder.getText("Middle"),
            "Middle"));
        verticalAlign
            .add(newMenuItem(LanguageEncoder.getText("Bottom"), "Bottom"));

        alignMenu.add(horizontalAlign);
        alignMenu.add(verticalAlign);

        formatMenu.add(alignMenu);

        // These two check boxes use item listeners rather than action listeners, so their changes
        // arrive in itemStateChanged.
        addWordwrapMenu(formatMenu);
        addResizeToFitContentMenu(formatMenu);

        visibleColumnMenu = new JLongMenu(LanguageEncoder
            .getText("Make Column Visible"));
        visibleColumnMenu.addMenuListener(this);
        formatMenu.add(visibleColumnMenu);

        visibleSectionMenu = new JLongMenu(LanguageEncoder
            .getText("Make Section Visible"));
        visibleSectionMenu.addMenuListener(this);
        formatMenu.add(visibleSectionMenu);
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Invisible"),
            "Invisible"));

        formatMenu.addSeparator();

        columnWrap = newMenuItem(LanguageEncoder.getText("Column Wrap"),
            "Column Wrap");
        formatMenu.add(columnWrap);
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Auto Fit Columns"),
            "Auto Fit Columns"));
        // Same report-type test as in setMenuEnabled: only types 0, 4 and 1 enable column wrap.
        if (reportMain.report == null) {
            setColumnWrapEnabled(false);
        } else {
            setColumnWrapEnabled(
                reportMain.report.getReportType() == 0
                    || reportMain.report.getReportType() == 4
                    || reportMain.report.getReportType() == 1);
        }

        formatMenu.addSeparator();

        formatMenu.add(newMenuItem(LanguageEncoder.getText("Swap Columns"),
            "Swap Columns"));
    }

    // Builds View: page navigation for the preview, the two sort submenus filled on opening, and a
    // PageViewer item added only when ServerMessage.useServer is set.
    private void addViewMenu() {
        JMenu viewMenu = new JMenu(LanguageEncoder.getText("View"));

        viewMenu.add(newMenuItem(LanguageEncoder.getText("First Page"),
            "First Page"));
        viewMenu.add(newMenuItem(LanguageEncoder.getText("Previous Page"),
            "Previous Page"));
        viewMenu.add(newMenuItem(LanguageEncoder.getText("Next Page"),
            "Next Page"));
        viewMenu
            .add(newMenuItem(LanguageEncoder.getText("Last Page"), "Last Page"));

        viewMenu.addSeparator();
        viewMenu.add(newMenuItem(LanguageEncoder.getText("Go To Page..."),
            "Go To Page..."));

        viewMenu.addSeparator();
        sortMenu = new JMenu(LanguageEncoder.getText("Sort by (ascend)"));
        sortMenu2 = new JMenu(LanguageEncoder.getText("Sort by (descend)"));
        sortMenu.addMenuListener(this);
        sortMenu2.addMenuListener(this);
        viewMenu.add(sortMenu);
        viewMenu.add(sortMenu2);
        // The command has a trailing space after the dots, and actionPerformed matches that exact
        // string.
        viewMenu.add(newMenuItem(LanguageEncoder.getText("Sort by ..."),
            "Sort by ... "));

        if (ServerMessage.useServer) {
            viewMenu.addSeparator();
            viewMenu.add(newMenuItem(
                LanguageEncoder.getText("Launch PageViewer"),
                "Launch PageViewer"));
        }
        add(viewMenu);
        this.viewMenu = viewMenu;
    }

    // Builds Data. Many items are kept in fields so that setMenuEnabled, setMenuForPreview and the
    // sub-report and STL methods can switch them by license, security state or mode.
    private void addDataMenu() {
        JMenu dataMenu = new JMenu(LanguageEncoder.getText("Data"));

        refresh = newMenuItem(LanguageEncoder.getText("Refresh"), "Refresh");
        dataMenu.add(refresh);

        dataMenu.addSeparator();

        // Several commands here differ in case from their labels, such as Change data mapping or
        // Modify query. actionPerformed matches those exact lower-case forms.
        dataMenu.add(datamapping = newMenuItem(LanguageEncoder
            .getText("Change Data Mapping"), "Change data mapping"));
        dataMenu.add(datasource = newMenuItem(LanguageEncoder
            .getText("Change Data Source"), "Change data source"));
        dataMenu.add(database = newMenuItem(LanguageEncoder
            .getText("Modify Database"), "Modify Database"));
        dataMenu.add(dataquery = newMenuItem(LanguageEncoder
            .getText("Modify Query"), "Modify query"));

        dataMenu.addSeparator();

        dataMenu.add(newMenuItem(LanguageEncoder.getText("View Column Mapping"),
            "View Column Mapping"));
        dataMenu.add(newMenuItem(LanguageEncoder.getText("View Table"),
            "View table"));
        dataMenu.add(newMenuItem(LanguageEncoder.getText("View Data Source "
            + "Info"), "View Data Source Info"));

        dataMenu.addSeparator();

        dataMenu.add(subReportParamShare = newMenuItem(LanguageEncoder
            .getText("Sub-Report Parameter Sharing"),
            "Sub-Report Parameter Sharing"));
        dataMenu.add(subReportParamMap = newMenuItem(LanguageEncoder
            .getText("Sub-Report Parameter Mapping..."),
            "Sub-Report Parameter Mapping..."));
        dataMenu.add(chartParamMap = newMenuItem(LanguageEncoder
            .getText("Chart Parameter Mapping..."),
            "Chart Parameter Mapping..."));
        dataMenu.add(multiDrillDown = newMenuItem(LanguageEncoder
            .getText("Select Multiple Drill-Down Values..."),
            "Select Multiple Drill-Down Values..."));
        dataMenu.addSeparator();
        dataMenu.add(security = newMenuItem(LanguageEncoder
            .getText("Security..."), "Security"));

        dataMenu.add(cellProp = newMenuItem(LanguageEncoder
            .getText("Cell Properties"), "Cell Properties"));

        dataMenu.addSeparator();
        dataMenu.add(setSecurityLevel = newMenuItem(LanguageEncoder
            .getText("Set Preview Security Level"),
            "Set Preview Security Level"));

        dataMenu.add(setDisplayRow = newMenuItem(LanguageEncoder
            .getText("Set Preview Data Options"), "Set Preview Data Options"));

        dataMenu.addSeparator();

        dataMenu.add(setSecuredQuery = newMenuItem(LanguageEncoder
            .getText("Secured Query Parameters..."),
            "Secured Query Parameters"));

        // With no report the check box defaults to checked; otherwise it mirrors
        // report.isPrevParamPrompt.
        boolean isParamPrompt = true; // default
        if (reportMain != null && reportMain.report != null) {
            isParamPrompt = reportMain.report.isPrevParamPrompt;
        }
        prevParamPrompt = new JCheckBoxMenuItem(LanguageEncoder
            .getText("Preview Parameter Prompt"), isParamPrompt);
        prevParamPrompt.addActionListener(this);
        prevParamPrompt.setActionCommand("Preview Parameter Prompt");
        dataMenu.add(prevParamPrompt);

        add(dataMenu);
        this.dataMenu = dataMenu;
    }

    // Drill-Down holds Navigate and the Drill-Down Link item. The link item is kept in a field
    // because license and mode checks switch it apart from the menu.
    private void addDrillDownMenu() {
        drillMenu = new JMenu(LanguageEncoder.getText("Drill-Down"));
        drillMenu.add(newMenuItem(LanguageEncoder.getText("Navigate"),
            "Navigate"));
        drillDownLink = newMenuItem(LanguageEncoder.getText("Drill-Down Link"),
            "Drill-Down Link");
        drillMenu.add(drillDownLink);
        add(drillMenu);
    }

    // Syncs the check mark when explorer visibility changes elsewhere. setSelected fires no action
    // event, so setExplorerVisible is not called back.
    void setExplorerItemState(boolean isVisible) {
        explorerItem.setSelected(isVisible);
    }

    // Builds Option. Check boxes take their initial state from the current report, or false with
    // no report. Shift and Report Explorer take theirs from ReportMain.
    private void addOptionMenu() {
        JMenu optionMenu = new JMenu(LanguageEncoder.getText("Option"));
        explorerItem = new JCheckBoxMenuItem(LanguageEncoder
            .getText("Report Explorer"), reportMain.isExplorerVisible());
        explorerItem.addActionListener(this);
        explorerItem.setActionCommand("Report Explorer");

        optionMenu.add(explorerItem);

        optionMenu
            .add(newMenuItem(LanguageEncoder.getText("Page Setup"), "Page Setup"));
        optionMenu.add(newMenuItem(LanguageEncoder.getText("HTML Page Title"),
            "HTML Page Title"));
        optionMenu.add(newMenuItem(LanguageEncoder
            .getText("Background Color..."), "Report Background Color"));
        optionMenu.add(newMenuItem(LanguageEncoder
            .getText("Background Image..."), "Report Background Image"));
        optionMenu.add(newMenuItem(LanguageEncoder.getText("Snap To Grid"),
            "Snap To Grid"));
        optionMenu.add(newMenuItem(LanguageEncoder.getText("Font Mapping..."),
            "Font Mapping"));
        optionMenu.add(newMenuItem(LanguageEncoder.getText("Viewer Font "
            + "Setup..."), "Viewer Font Setup"));
        optionMenu.add(newMenuItem(LanguageEncoder.getText("Export Style "
            + "Sheet..."), "Export Style Sheet"));
        optionMenu.addSeparator();

        boolean showOutline = false;
        boolean showFormulaName = false;
        boolean isTocEnabled = false;

        if (reportMain.report != null) {
            showOutline = reportMain.report.showCellOutline;
            showFormulaName = reportMain.report.showFormulaNameSelected;
            isTocEnabled = reportMain.report.isTocEnabled();
        }

        showCellOutline = new JCheckBoxMenuItem(LanguageEncoder
            .getText("Show Cell Outline"), showOutline);
        showCellOutline.addActionListener(this);
        showCellOutline.setActionCommand("CellOutline");
        optionMenu.add(showCellOutline);

        shift = new JCheckBoxMenuItem(LanguageEncoder.getText("Shift"),
            reportMain.isShiftSelected);
        shift.addActionListener(this);
        shift.setActionCommand("Shift");
        optionMenu.add(shift);

        formulaName = new JCheckBoxMenuItem(LanguageEncoder
            .getText("Show formula Name"), showFormulaName);
        formulaName.addActionListener(this);
        formulaName.setActionCommand("FormulaName");
        optionMenu.add(formulaName);

        enableToc = new JCheckBoxMenuItem(LanguageEncoder
            .getText("Enable Table Of Contents"), isTocEnabled);
        enableToc.addActionListener(this);
        enableToc.setActionCommand("Enable Toc");
        optionMenu.add(enableToc);

        optionMenu.addSeparator();
        // Crosstab element moving always starts unchecked, whatever ReportMain currently holds.
        allowCrosstabElementMove = new JCheckBoxMenuItem(LanguageEncoder
            .getText("Allow Crosstab elements to move/delete/insert"), false);
        allowCrosstabElementMove.addActionListener(this);
        allowCrosstabElementMove.setActionCommand("CrosstabElementMove");
        optionMenu.add(allowCrosstabElementMove);

        optionMenu.addSeparator();

        // Global Format commands are short words such as Label, Grid or ColumnHeader. The first
        // dispatch chain in actionPerformed matches them exactly, so a new command must not reuse
        // these strings.
        JMenu globalFormatMenu = new JMenu(LanguageEncoder
            .getText("Global Format"));
        globalFormatMenu.add(newMenuItem(LanguageEncoder.getText("Label"),
            "Label"));
        globalFormatMenu.add(newMenuItem(LanguageEncoder.getText("Formula"),
            "Formula"));
        globalFormatMenu.add(newMenuItem(LanguageEncoder.getText("Column"),
            "Column"));
        globalFormatMenu.add(newMenuItem(LanguageEncoder.getText("Chart"),
            "Chart"));
        globalFormatMenu.add(newMenuItem(LanguageEncoder.getText("Image"),
            "Image"));
        globalFormatMenu
            .add(newMenuItem(LanguageEncoder.getText("Line"), "Line"));
        globalFormatMenu.add(newMenuItem(LanguageEncoder.getText("Rectangle"),
            "Grid"));
        globalFormatMenu.add(newMenuItem(LanguageEncoder
            .getText("Column Header"), "ColumnHeader"));
        globalFormatMenu.add(newMenuItem(LanguageEncoder.getText("Title"),
            "Title"));
        globalFormatMenu.addSeparator();
        globalFormatMenu.add(newMenuItem(LanguageEncoder.getText("Export..."),
            "Export..."));
        globalFormatMenu.add(newMenuItem(LanguageEncoder.getText("Import..."),
            "Import..."));
        optionMenu.add(globalFormatMenu);

        optionMenu.addSeparator();
        optionMenu.add(newMenuItem(LanguageEncoder.getText("Null Data Handler"),
            "Null Data Handler"));
        add(optionMenu);
        this.optionMenu = optionMenu;
    }

    private void addHelpMenu() {
        JMenu helpMenu = new JMenu(LanguageEncoder.getText("Help"));

        helpMenu.add(newMenuItem(LanguageEncoder.getText("About..."), "About..."));
        helpMenu.add(newMenuItem(LanguageEncoder.getText("Contents..."),
            "Contents..."));
        add(helpMenu);
    }

    // Copy and cut are always switched together.
    void setCopyCutEnabled(boolean isEnabled) {
        copy.setEnabled(isEnabled);
        cut.setEnabled(isEnabled);
    }

    void setPasteEnabled(boolean isEnabled) {
        paste.setEnabled(isEnabled);
    }

    private void setColumnWrapEnabled(boolean isEnabled) {
        columnWrap.setEnabled(isEnabled);
    }

    @SuppressWarnings("unused")
    private void setDualColorsEnabled(boolean isEnabled) {
        dualColors.setEnabled(isEnabled);
    }

    public void setUndoEnabled(boolean isEnabled) {
        undo.setEnabled(isEnabled);
    }

    public void setRedoEnabled(boolean isEnabled) {
        redo.setEnabled(isEnabled);
    }

    // Creates an item with this bar as listener and a shortcut for key. On macOS the shortcut uses
    // the toolkit's menu shortcut modifier. Elsewhere it uses Ctrl, except the Delete key, which
    // gets no modifier. Example: VK_S gives Ctrl+S on Windows, and VK_DELETE gives a bare Delete.
    // actionPerformed compares the command, not the title.
    JMenuItem newMenuItem(String title, String command, int key) {
        JMenuItem item = new JMenuItem(title);
        if (IOUtil.isMac()) {
            item.setAccelerator(KeyStroke.getKeyStroke(key, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask()));
        } else {
            int mask = InputEvent.CTRL_MASK;
            if (key == KeyEvent.VK_DELETE) {
                mask = 0;
            }
            item.setAccelerator(KeyStroke.getKeyStroke(key, mask));
        }
        item.addActionListener(this);
        item.setActionCommand(command);
        return item;
    }

    // Same without a shortcut. Dynamic submenu items are made with this variant, so they also
    // dispatch through actionPerformed.
    JMenuItem newMenuItem(String title, String command) {
        JMenuItem item = new JMenuItem(title);
        item.addActionListener(this);
        item.setActionCommand(command);
        return item;
    }

    // The state is set before the listener is attached, so the initial setSelected does not reach
    // itemStateChanged.
    private void addWordwrapMenu(JMenu menu) {
        wordWrap = new JCheckBoxMenuItem(LanguageEncoder.getText("Wordwrap"));
        wordWrap.setActionCommand("Wordwrap");
        refreshWordWrapItem();
        wordWrap.addItemListener(this);
        menu.add(wordWrap);
    }

    private void addResizeToFitContentMenu(JMenu menu) {
        resizeToFitContent = new JCheckBoxMenuItem(LanguageEncoder
            .getText("Resize To Fit Content"));
        resizeToFitContent.setActionCommand("Resize To Fit Content");
        refreshResizeToFitContentItem();
        resizeToFitContent.addItemListener(this);
        menu.add(resizeToFitContent);
    }

    // Listeners are detached while the states are reloaded, because setSelected fires item events.
    // Otherwise itemStateChanged would write the values back to the element, mark the report
    // modified, or show a warning when nothing valid is selected.
    private void refreshFormatMenu() {
        wordWrap.removeItemListener(this);
        resizeToFitContent.removeItemListener(this);
        refreshWordWrapItem();
        refreshResizeToFitContentItem();
        wordWrap.addItemListener(this);
        resizeToFitContent.addItemListener(this);
    }

    // Checked means wrapping is on, that is, the element is not marked noWrap. The &&
    // short-circuits, so isNoWrap is called only after the validity test, which returns false for
    // a null selection.
    private void refreshWordWrapItem() {
        ReportElement selectedElt = reportMain.selectedObject;
        wordWrap.setSelected(isSelectedItemValidForWordWrap()
            && !selectedElt.isNoWrap());
    }

    // As with wordwrap, isResizeToFitContent is read only after the validity test has ruled out a
    // null selection.
    private void refreshResizeToFitContentItem() {
        ReportElement selectedElt = reportMain.selectedObject;
        resizeToFitContent.setSelected(isSelectedItemValidForResizeToFitContent()
            && selectedElt.isResizeToFitContent());
    }

    // Java evaluates && before ||, so the result is: (not a ReportImage and one of ReportCell,
    // SubReportObject, ReportRTFObject, ReportColumn) or groupFormatFlag. With any non-null
    // selection, group formatting alone makes it valid. A null selection is always invalid.
    private boolean isSelectedItemValidForWordWrap() {
        ReportElement elt = reportMain.selectedObject;
        if (elt == null) {
            return false;
        }
        return !(elt instanceof ReportImage) && (elt instanceof ReportCell
            || elt instanceof SubReportObject
            || elt instanceof ReportRTFObject || elt instanceof ReportColumn)
            || reportMain.groupFormatFlag();
    }

    // Same precedence as the wordwrap test, but only ReportCell and ReportColumn qualify without
    // group formatting.
    private boolean isSelectedItemValidForResizeToFitContent() {
        ReportElement elt = reportMain.selectedObject;
        if (elt == null) {
            return false;
        }
        return !(elt instanceof ReportImage)
            && (elt instanceof ReportCell || elt instanceof ReportColumn)
            || reportMain.groupFormatFlag();
    }

    /**
     * Invoked when an action occurs.
     */

    public void actionPerformed(ActionEvent e) {
        // Events arriving while the bar or a submenu is being rebuilt are dropped.
        if (!isReady) {
            return;
        }
        // A backup of the report is taken before any dispatch. The option toggles further down
        // discard it again with clearBackupReport.
        reportMain.createBackupReport();

        // Sub-report items are matched by parent menu rather than by command. Their commands are
        // tab titles, and the insert submenu's New... item has the same command as File's New....
        if (e.getSource() instanceof JMenuItem) {
            if (insertSubReport != null
                && this.insertSubReport
                    .isMenuComponent(((JMenuItem) e.getSource()).getComponent())) {
                // Undo is turned off before a sub-report is added.
                reportMain.menuBar.setUndoEnabled(false);
                // The label, not the command, is compared with the translated New... text. New...
                // calls the no-argument addSubReport; any other item passes its title.
                if (((JMenuItem) e.getSource()).getText().equals(
                    LanguageEncoder.getText("New..."))) {
                    reportMain.addSubReport();
                } else {
                    reportMain.addSubReport(((JMenuItem) e.getSource())
                        .getText());
                }

                return;
            } else if (removeSubReport != null
                && this.removeSubReport
                    .isMenuComponent(((JMenuItem) e.getSource()).getComponent())) {
                // The item's text is the title of the sub-report to remove. The submenu's enabled
                // state is then recomputed from the remaining count.
                reportMain.removeSubReport(((JMenuItem) e.getSource())
                    .getText());
                removeSubReport
                    .setEnabled(reportMain.subReports != null
                        && reportMain.subReports.size() > 0);
                return;
            }
        }

        // Everything else is dispatched by action command through a chain of exact string
        // comparisons.
        String str = e.getActionCommand();
        if (str.equals("Insert Table Of Contents")) {
            reportMain.addTableOfContents();
        } else if (str.equals("Exit")) {
            reportMain.exit();
        } else if (str.equals("New...")) {
            reportMain.newFile();
        } else if (str.equals("Open...")) {
            // When openFile returns false, any drill-down navigation frame is hidden and disposed.
            boolean ret = reportMain.openFile();
            if (!ret && reportMain.drillDownNavigationFrame != null) {
                reportMain.drillDownNavigationFrame.setVisible(false);
                reportMain.drillDownNavigationFrame.dispose();
            }
        } else if (str.equals("Close")) {
            // The file and item names are cleared before the report is closed.
            reportMain.reportFileName = null;
            reportMain.setItemName(null);
            reportMain.closeReportCompletely();
        } else if (str.equals("Apply Template...")) {
            reportMain.applyTemplate();
        } else if (str.equals("Save")) {
            // The no-data flag is cleared explicitly, so a plain Save never inherits it.
            reportMain.setSaveWithNoData(false);
            reportMain.saveFromReportDesigner();
        } else if (str.equals("Save With No Data")) {

            // The flag is set only around this one save and reset right after it.
            reportMain.setSaveWithNoData(true);
            reportMain.saveFromReportDesigner();
            reportMain.setSaveWithNoData(false);
        } else if (str.equals("Save As...")) {
            reportMain.saveAs();
        } else if (str.equals("Generate DHTML")) {
            // Each export passes a fixed numeric format code to ReportMain.export. The PAK branch
            // compares with the translated constant.
            reportMain.export(4);
        } else if (str.equals("Generate PDF")) {
            reportMain.export(2);
        } else if (str.equals("Generate CSV")) {
            reportMain.export(3);
        } else if (str.equals("Generate EXCEL (XLS)")) {
            reportMain.export(9);
        } else if (str.equals("Generate EXCEL 2007 (XLSX)")) {
            reportMain.export(17);
        } else if (str.equals("Generate XML")) {
            reportMain.export(6);
        } else if (str.equals("Generate TXT")) {
            reportMain.export(5);
        } else if (str.equals("Generate Rich Text")) {
            reportMain.export(13);
        } else if (str.equals(GENERATE_PAK_FILE)) {
            reportMain.export(10);
        } else if (str.equals("HyperLink")) {
            reportMain.setEltWebLink();
        } else if (str.equals("Scripting")) {
            reportMain.setEltScript();

        } else if (str.equals("About...")) {
            reportMain.aboutReportDesigner();
        } else if (str.equals("Contents...")) {
            reportMain.showDocumentation();
        } else if (str.equals("Insert Label")) {
            // Label, formula, chart, image and rich text inserts pass true. The field, header and
            // parameter inserts take no argument.
            reportMain.setInsertLabel(true);
        } else if (str.equals("Insert Formula")) {
            reportMain.setInsertFormula(true);
        } else if (str.equals("Insert Column Field")) {
            reportMain.setInsertColumnField();

        } else if (str.equals("Insert Database Field")) {
            reportMain.setInsertDatabaseField();

        } else if (str.equals("Insert Column Header")) {
            reportMain.setInsertColumnHeader();

        } else if (str.equals("Insert Parameter Value")) {
            reportMain.setInsertParameterValue();

        } else if (str.equals("Insert Chart")) {
            reportMain.setInsertChart(true);
        } else if (str.equals("Insert Image")) {
            reportMain.setInsertImage(true);
        } else if (str.equals("Insert Rich Text Field")) {
            reportMain.setInsertRichTextField(true);
        } else if (str.equals("Column Wrap")) {
            reportMain.setColumnWrapInfo();
        } else if (str.equals("Auto Fit Columns")) {
            reportMain.autoFitColumns();
        } else if (str.equals("Drill-Down Link")) {
            reportMain.setEltDrillDownLink();
        } else if (str.equals("Horizontal Line")) {
            // Both line commands enable line insertion; the vertical one also sets the vertical
            // flag.
            reportMain.setInsertLine(true);
        } else if (str.equals("Vertical Line")) {
            reportMain.setInsertLine(true);
            reportMain.setVerticalLine(true);
        } else if (str.equals("Horizontal")) {
            // Both guideline commands clear the current selection before guideline insertion
            // begins.
            reportMain.resetSelectedObject();

            reportMain.setInsertGuideLine(true);
        } else if (str.equals("Vertical")) {
            reportMain.resetSelectedObject();

            reportMain.setInsertGuideLine(true);
            reportMain.setVerticalGuideLine(true);
        } else if (str.equals("Insert Grid")) {
            reportMain.setInsertGrid(true);
        } else if (str.equals("Swap Columns")) {
            reportMain.swapReportCell();
        }

        else if (str.equals("Navigate")) {
            reportMain.showDrillDownNavigationFrame();
        } else if (str.equals("Print")) {
            reportMain.printReport();
        } else if (str.equals("Page Setup")) {
            reportMain.pageSetup();
        } else if (str.equals("HTML Page Title")) {
            reportMain.setHTMLPageTitle();
        } else if (str.equals("Report Background Color")) {
            reportMain.setReportBackgroundColor();
        } else if (str.equals("Report Background Image")) {
            reportMain.setReportBackgroundImage();
        } else if (str.equals("Font Mapping")) {
            reportMain.setFontMapping();
        } else if (str.equals("Viewer Font Setup")) {
            reportMain.setViewerFontProperty();
        } else if (str.equals("Export Style Sheet")) {
            reportMain.exportStyleSheet();
        } else if (str.equals("Snap To Grid")) {
            reportMain.setSnapToGrid();
        } else if (str.equals("Label")) {
            reportMain.setGlobalFormatLabel();
        } else if (str.equals("Chart")) {
            reportMain.setGlobalFormatChart();
        } else if (str.equals("Column")) {
            reportMain.setGlobalFormatColumn();
        } else if (str.equals("Formula")) {
            reportMain.setGlobalFormatFormula();
        } else if (str.equals("Image")) {
            reportMain.setGlobalFormatImage();
        } else if (str.equals("Grid")) {
            reportMain.setGlobalFormatGrid();
        } else if (str.equals("Line")) {
            reportMain.setGlobalFormatLine();
        } else if (str.equals("ColumnHeader")) {
            reportMain.setGlobalFormatColumnHeader();
        } else if (str.equals("Title")) {
            reportMain.setGlobalFormatTitle();
        } else if (str.equals("Null Data Handler")) {
            reportMain.setNullDataHandler();
        } else if (str.equals("Export...")) {
            reportMain.exportGlobalFormat();
        } else if (str.equals("Import...")) {
            reportMain.importGlobalFormat();
        } else if (str.equals("Shift")) {
            // Option toggles copy the check box state into ReportMain or the report, then discard
            // the backup taken at the top.
            if (shift.isSelected()) {
                reportMain.isShiftSelected = true;
            } else {
                reportMain.isShiftSelected = false;
            }
            reportMain.clearBackupReport();
        } else if (str.equals("Enable Toc")) {
            // Table of contents is stored on both the report and ReportMain and marks the document
            // modified. The display toggles below only repaint.
            reportMain.report.setTocEnabled(enableToc.isSelected());
            reportMain.setEnableToc(enableToc.isSelected());
            reportMain.setModified();
            reportMain.clearBackupReport();
        } else if (str.equals("CellOutline")) {
            if (showCellOutline.isSelected()) {
                reportMain.report.showCellOutline = true;
            } else {
                reportMain.report.showCellOutline = false;
            }
            reportMain.clearBackupReport();
            reportMain.repaintPanel();
        } else if (str.equals("CrosstabElementMove")) {
            // Crosstab element moving is set through ReportMain, then the panel is repainted.
            if (allowCrosstabElementMove.isSelected()) {
                reportMain.setAllowCrosstabElementMove(true);
            } else {
                reportMain.setAllowCrosstabElementMove(false);
            }
            reportMain.clearBackupReport();
            reportMain.repaintPanel();
        } else if (str.equals("FormulaName")) {
            if (formulaName.isSelected()) {
                reportMain.report.showFormulaNameSelected = true;
            } else {
                reportMain.report.showFormulaNameSelected = false;
            }
            reportMain.clearBackupReport();
            reportMain.repaintPanel();
        } else if (str.equals("Group Set Width")) {
            reportMain.groupSetWidth();
        } else if (str.equals("Undo")) {
            reportMain.do_undo();
        } else if (str.equals("Redo")) {
            reportMain.do_redo();
        }

        else if (str.equals("Edit")) {
            reportMain.setEltText();
        } else if (str.equals("Copy")) {
            // Copy and cut work through the design panel's ruler panel, while paste only sets a
            // paste flag on ReportMain.
            reportMain.designPanel.rulerPanel.copyToClipBoard();
        } else if (str.equals("Cut")) {
            reportMain.designPanel.rulerPanel.cutToClipBoard();
        } else if (str.equals("Paste")) {
            reportMain.setIsPasteOp(true);
        } else if (str.equals("Data Format")) {
            reportMain.setEltFormat();
        } else if (str.equals("Chart Export Format")) {
            reportMain.setEltImageOptions();
        } else if (str.equals("Edit Attributes"))

        {
            reportMain.editEltAttributes();
        } else if (str.equals("Delete")) {
            reportMain.deleteElt();
        } else if (str.equals("Font Style And Size")) {
            reportMain.setEltFont();
        } else if (str.equals("Background Color")) {
            reportMain.setEltBackgroundColor();
        } else if (str.equals("Line Color & Thickness")) {
            reportMain.setEltLineThickness();
        }
        // A second if chain begins here. Every command that has not returned yet, including one
        // already handled above, is also compared with the strings that follow.
        if (str.equals("Border")) {
            reportMain.setEltBorder();
        } else if (str.equals("Dual Colors")) {
            reportMain.setEltDualColors();
        } else if (str.equals("Z-index")) {
            reportMain.setEltZIndex();
        } else if (str.equals("Rotation")) {
            reportMain.setEltRotation();
        } else if (str.equals("Bounds")) {
            reportMain.setEltBounds();
        } else if (str.equals("Left")) {
            // Horizontal codes are Left 1, Center 0 and Right 2. The vertical codes follow the
            // same pattern with Top 1, Middle 0 and Bottom 2.
            reportMain.setEltAlign((short) 1);
        } else if (str.equals("Center")) {
            reportMain.setEltAlign((short) 0);
        } else if (str.equals("Right")) {
            reportMain.setEltAlign((short) 2);
        } else if (str.equals("Top")) {
            reportMain.setEltVAlign((short) 1);
        } else if (str.equals("Middle")) {
            reportMain.setEltVAlign((short) 0);
        } else if (str.equals("Bottom")) {
            reportMain.setEltVAlign((short) 2);
        } else if (str.equals("Invisible")) {
            reportMain.setEltVisible(false);
        } else if (str.equals("Design")) {
            reportMain.selectDesignPanel();
        } else if (str.equals("Preview")) {
            reportMain.selectPreviewPanel();
        } else if (str.equals("First Page")) {
            // Page navigation goes straight to previewPanel, so it needs the preview panel to
            // exist. Only setMenuForPreview enables View.
            reportMain.previewPanel.goToFirstPage();
        } else if (str.equals("Previous Page")) {
            reportMain.previewPanel.goToPreviousPage();
        } else if (str.equals("Next Page")) {
            reportMain.previewPanel.goToNextPage();
        } else if (str.equals("Last Page")) {
            reportMain.previewPanel.goToLastPage();
        } else if (str.equals("Sort by ... ")) {

            // The plain Sort by item opens a dialog. The sort submenus dispatch through the column
            // branch further down instead.
            SortByDialog dialog = new SortByDialog(reportMain);
            dialog.setVisible(true);

        } else if (str.equals("Launch PageViewer")) {
            reportMain.launchPageViewer();
        } else if (str.equals("Go To Page...")) {
            reportMain.previewPanel.goTo();
        } else if (str.equals("Refresh")) {
            // Refresh and the data items call ReportMain directly. The mapping, source, database
            // and query items are enabled only while no preview security level is applied.
            reportMain.do_Refresh();
        } else if (str.equals("Change data mapping")) {

            reportMain.redoDataMapping();

        } else if (str.equals("Change data source")) {
            reportMain.updateDataSource();
        } else if (str.equals("Modify Database"))

        {
            reportMain.updateDatabase();
        } else if (str.equals("Modify query")) {

            reportMain.updateQuery();
        } else if (str.equals("View table")) {
            reportMain.do_ViewRecord();
        } else if (str.equals("View Column Mapping")) {
            reportMain.do_ColInfoRecord();
        } else if (str.equals("View Data Source Info")) {
            reportMain.do_ViewDataSourceInfo();
        } else if (str.equals("Sub-Report Parameter Sharing")) {
            reportMain.setSubReportParameterSharing();
        } else if (str.equals("Sub-Report Parameter Mapping...")) {
            reportMain.setSubReportParameters();
        } else if (str.equals("Chart Parameter Mapping...")) {
            reportMain.setChartParametersMapping();
        } else if (str.equals("Select Multiple Drill-Down Values...")) {
            // An exception is logged at FINE and its message is shown in a message dialog.
            try {
                reportMain.previewPanel.viewer.getReportCanvas()
                    .setDrillDownParameterValues();
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to set multiple drill-downs "
                    + "values", ex);
                new JMessageDialog(reportMain,
                    "Multiple drill-down value", ex.getMessage());
            }
        } else if (str.equals("Security")) {
            reportMain.setEltSecurity();
        } else if (str.equals("Cell Properties")) {
            reportMain.getEltProperties();
        } else if (str.equals("Set Preview Data Options")) {
            reportMain.setPreviewDataOptions();
        } else if (str.equals("Set Preview Security Level")) {
            reportMain.setPreviewSecurityLevel();
        } else if (str.equals("Secured Query Parameters")) {
            reportMain.setSecuredQueryParameters();
        } else if (str.equals("Preview Parameter Prompt")) {
            // Unlike the display toggles, this one marks the report modified.
            if (prevParamPrompt.isSelected()) {
                reportMain.report.isPrevParamPrompt = true;
            } else {
                reportMain.report.isPrevParamPrompt = false;
            }
            reportMain.setModified(true);
        } else if (str.equals("Report Explorer")) {
            // Explorer visibility follows the check box; setExplorerItemState handles the reverse
            // direction.
            reportMain.setExplorerVisible(explorerItem.isSelected());
        }

        else if (str.equals("Date")) {
            // Each preset disables undo and inserts a formula with a fixed name, expression and
            // numeric code. Both page-number variants pass code 12.
            reportMain.menuBar.setUndoEnabled(false);
            reportMain.setInsertFormula(true, "todaysDate", "getCurrentDate()",
                91);
        } else if (str.equals("Date & Time")) {
            reportMain.menuBar.setUndoEnabled(false);
            reportMain.setInsertFormula(true, "todaysDateTime",
                "getCurrentDateTime()", 93);
        } else if (str.equals("Time")) {
            reportMain.menuBar.setUndoEnabled(false);
            reportMain.setInsertFormula(true, "todaysTime", "getCurrentTime()",
                92);
        } else if (str.equals("Page Number")) {
            reportMain.menuBar.setUndoEnabled(false);
            reportMain.setInsertFormula(true, "pageNumber",
                "\"Page \"+getPage()", 12);
        } else if (str.equals("Page Number Of Total Pages")) {
            reportMain.menuBar.setUndoEnabled(false);
            reportMain.setInsertFormula(true, "pageNumberOfTotalPages",
                "\"Page \"+getPage()+ \" of \"+getTotalPages()",
                12);
        } else if (str.endsWith(" Column")) {
            if (reportMain.isDesignMode) {
                if (reportMain.groupFormatFlag()) {
                    reportMain.deselectGroupOption();
                }

                // columnList holds the hidden ReportColumns collected when Make Column Visible
                // opened. The first one whose text plus Column equals the command is made visible,
                // both in the column and in its colInfo entry.
                for (int i = 0; i < columnList.size(); i++) {
                    ReportColumn reportColumn = (ReportColumn) columnList
                        .elementAt(i);
                    if (str.equals(reportColumn.getText() + " Column")) {
                        reportColumn.setVisible(true);
                        int index = reportMain.report
                            .getColInfoIndex(reportColumn);
                        reportMain.report.colInfo[index].setVisible(true);

                        // If the report's minimum width now exceeds RulerPanel.MAX_XWIDTH, the
                        // report and panel are updated before the table is repainted.
                        double x = reportMain.report.getMinWidth();
                        if (x > RulerPanel.MAX_XWIDTH) {
                            reportMain.setUpdateReport();
                            reportMain.updatePanel();
                        }

                        reportMain.setModified();
                        reportMain.repaintTablePanel();
                        return;
                    }
                }
            } else {
                /** This is previewPanel sort **/
                Report report = reportMain.previewPanel.viewer
                    .getReportCanvas().getReport();
                // Only the first table of the previewed report is sorted. A column matches by its
                // text or by colInfo's name at the same index.
                ReportTable reportTable = report
                    .getReportTables().elementAt(0);
                for (int i = 0; i < reportTable.getColumnCount(); i++) {
                    ReportColumn reportColumn = reportTable.getColumn(i);
                    if (str.equals(reportColumn.getText() + " Column")
                        || str
                            .equals(report.colInfo[i].getName() + " Column")) {
                        // isAsc was set by menuSelected when the ascending or descending submenu
                        // opened.
                        reportTable.createIndexArray(i, isAsc, report, 0);
                        reportMain.previewPanel.viewer.getReportCanvas()
                            .setRepaint(report);
                        return;
                    }
                }
            }
        } else if (str.endsWith(" Section")) {

            // columnList holds the hidden ReportElementPanels collected when Make Section Visible
            // opened. The matching panel is made visible, then the vertical ruler and the panel
            // are updated.
            if (reportMain.groupFormatFlag()) {
                reportMain.deselectGroupOption();
            }

            for (int i = 0; i < columnList.size(); i++) {
                ReportElementPanel reportElementPanel = (ReportElementPanel) columnList
                    .elementAt(i);
                if (str.equals(reportElementPanel.getElementName() + " Section")
                    || str.equals(reportElementPanel.getElementName())) {
                    reportElementPanel.setElementVisible(true);
                    reportMain.setModified();
                    reportMain.designPanel.rulerPanel.yRuler
                        .updateYRuler();
                    reportMain.updatePanel();
                    return;
                }
            }
        }

    }

    // No action is needed when a menu is cancelled.
    public void menuCanceled(MenuEvent event) {
    }

    // No action is needed when a menu closes.
    public void menuDeselected(MenuEvent event) {
    }

    // Refills dynamic submenus as they open, doing nothing when not ready or when no report is
    // loaded. Each refill clears isReady, starts with removeAll so entries never pile up between
    // openings, and sets isReady again at the end.
    public void menuSelected(MenuEvent event) {
        if (!isReady || reportMain.report == null) {
            return;
        }

        if (event.getSource() == formatMenu) {
            refreshFormatMenu();
        } else if (event.getSource() == visibleColumnMenu) {
            // Lists every invisible column of every table. The label uses the translated word
            // Column, while the command uses the column text plus the English word Column, which
            // actionPerformed matches.
            isReady = false;
            visibleColumnMenu.removeAll();
            Vector tablist = reportMain.report.getReportTables();
            columnList = new Vector();
            for (int k = 0; k < tablist.size(); k++) {
                ReportTable reportTable = (ReportTable) tablist.elementAt(k);
                for (int i = 0; i < reportTable.getColumnCount(); i++) {
                    if (!reportTable.getColumn(i).isVisible()) {
                        columnList.addElement(reportTable.getColumn(i));
                        visibleColumnMenu.add(newMenuItem(reportTable
                            .getColumn(i).getText()
                            + " "
                            + LanguageEncoder.getText("Column"), reportTable
                            .getColumn(i).getText()
                            + " Column"));
                    }
                }
            }
            isReady = true;
        } else if (event.getSource() == visibleSectionMenu) {
            isReady = false;
            visibleSectionMenu.removeAll();
            // Nothing is listed when the ruler panel has no panels. isReady is restored before
            // this early return.
            Vector panelList = reportMain.designPanel.rulerPanel.panelList;
            if (panelList == null || !(panelList.size() > 0)) {
                isReady = true;
                return;
            }
            columnList = new Vector();
            for (int k = 0; k < panelList.size(); k++) {

                // Only ReportElementPanel entries are considered; other panel types are skipped.
                if (panelList.elementAt(k) instanceof ReportElementPanel) {
                    ReportElementPanel reportElementPanel = (ReportElementPanel) panelList
                        .elementAt(k);
                    if (!reportElementPanel.isElementVisible()) {
                        columnList.addElement(reportElementPanel);
                        visibleSectionMenu.add(newMenuItem(reportElementPanel
                            .getElementName()
                            + LanguageEncoder.getText("Section"),
                            reportElementPanel.getElementName() + " Section"));
                    }
                }
            }

            // The master section panel is not taken from panelList; it is appended here when
            // hidden, with its bare element name as command.
            ReportElementPanel reportElementPanel = reportMain.designPanel.rulerPanel
                .getMasterSectionPanel();
            if (reportElementPanel != null
                && !reportElementPanel.isElementVisible()) {
                columnList.addElement(reportElementPanel);
                visibleSectionMenu.add(newMenuItem(reportElementPanel
                    .getElementName(), reportElementPanel.getElementName()));
            }
            isReady = true;
        }

        else if (event.getSource() == insertSubReport) {
            // Sub-report i is labelled with tab i+1 of reportDesignerPane; for example, two
            // sub-reports list tabs 1 and 2. A failure reading a title skips that entry and is
            // logged at FINEST.
            isReady = false;
            insertSubReport.removeAll();
            insertSubReport.add(newMenuItem(LanguageEncoder.getText("New..."),
                "New..."));

            if (reportMain.subReports != null
                && reportMain.subReports.size() > 0) {
                insertSubReport.addSeparator();
                for (int i = 0; i < reportMain.subReports.size(); i++) {
                    try {
                        insertSubReport
                            .add(newMenuItem(reportMain.reportDesignerPane
                                .getTitleAt(i + 1),
                                reportMain.reportDesignerPane
                                    .getTitleAt(i + 1)));
                    } catch (Exception exception) {
                        LOGGER.log(Level.FINEST, "Failed to insert sub-report "
                            + "menu items", exception);
                    }
                }
            }
            isReady = true;
        }

        else if (event.getSource() == removeSubReport) {
            isReady = false;
            removeSubReport.removeAll();

            if (reportMain.subReports != null
                && reportMain.subReports.size() > 0) {
                for (int i = 0; i < reportMain.subReports.size(); i++) {
                    try {
                        removeSubReport
                            .add(newMenuItem(reportMain.reportDesignerPane
                                .getTitleAt(i + 1),
                                reportMain.reportDesignerPane
                                    .getTitleAt(i + 1)));
                    } catch (Exception exception) {
                        LOGGER.log(Level.FINEST, "Failed to remove sub-report "
                            + "menu items", exception);
                    }
                }
            }
            isReady = true;
        }

        else if (event.getSource() == sortMenu
            || event.getSource() == sortMenu2) {
            isReady = false;
            JMenu tempSortMenu = (JMenu) event.getSource();

            // Which of the two submenus opened decides isAsc for the later column command.
            if (tempSortMenu == sortMenu) {
                isAsc = true;
            }
            if (tempSortMenu == sortMenu2) {
                isAsc = false;
            }
            tempSortMenu.removeAll();
            columnList = new Vector();
            Report report = reportMain.previewPanel.viewer.getReportCanvas()
                .getReport();
            Vector tablist = report.getReportTables();

            // Report types other than 2 take their columns from the tables, while type 2 uses
            // colInfo directly.
            if (report.getReportType() != 2) {

                for (int k = 0; k < tablist.size(); k++) {
                    ReportTable reportTable = (ReportTable) tablist
                        .elementAt(k);
                    for (int i = 0; i < reportTable.getColumnCount(); i++) {
                        // A column qualifies if it is visible or, for report type 3, if its
                        // colInfo entry is a master column.
                        if (reportTable.getColumn(i).isVisible()
                            || (report.getReportType() == 3 && report.colInfo[i]
                                .isMaster())) {
                            ReportTable reportTable2 = reportTable;

                            // Tree tables are followed through their first subtable down to a
                            // plain table, whose column i is used only to inspect the first data
                            // value.
                            while (reportTable2 instanceof ReportTreeTable) {
                                reportTable2 = ((ReportTreeTable) reportTable2)
                                    .getSubTable().elementAt(0);
                            }

                            // Columns whose first value is a ReportImage or a ReportDocument are
                            // not offered for sorting.
                            if (reportTable2.getColumn(i).getData(0) instanceof ReportImage) {
                                continue;
                            }

                            if (reportTable2.getColumn(i).getData(0) instanceof ReportDocument) {
                                continue;
                            }
                            // The column stored and labelled is the one from the outer table, not
                            // the table reached by descending.
                            columnList.addElement(reportTable.getColumn(i));
                            tempSortMenu.add(newMenuItem(reportTable.getColumn(
                                i).getText()
                                + " " + LanguageEncoder.getText("Column"),
                                reportTable.getColumn(i).getText() + " Column"));
                        }
                    }
                }
            } else {
                // Type 2 lists visible row-break columns by colInfo name and adds nothing to
                // columnList. The preview branch of actionPerformed matches these by colInfo name.
                ColInfo[] colinfo = report.colInfo;
                for (int i = 0; i < colinfo.length; i++) {
                    if (colinfo[i].isVisible() && colinfo[i].isRowBreak()) {
                        tempSortMenu
                            .add(newMenuItem(colinfo[i].getName() + " "
                                + LanguageEncoder.getText("Column"), colinfo[i]
                                .getName()
                                + " Column"));
                    }
                }
            }

            isReady = true;
        }

    }

    // Resets option check marks to their defaults: formula name off, table of contents on, and
    // Shift from ReportMain. The null checks allow calls before the Option menu exists.
    // setSelected fires no action event, so the report itself is not changed.
    public void setDefaultOptions() {
        if (formulaName != null) {
            formulaName.setSelected(false);
        }

        if (shift != null)
        {
            shift.setSelected(reportMain.isShiftSelected);
        }

        if (enableToc != null)
        {
            enableToc.setSelected(true);
        }

    }

    // Replaces the recent-file entries in the File menu, leaving the menu untouched when the array
    // is null or empty.
    void updateRecentFiles(String[] recentFiles) {
        // Number of File menu components kept before any recent files: 11 without an applet, and
        // one less with one, where Print is not added.
        int origTotalItems = (ServerMessage.getApplet() == null) ? 11 : 10;

        if (recentFiles == null || recentFiles.length == 0) {
            return;
        }

        // Old entries are removed from index origTotalItems - 1 until only the base count remains.
        // Example: base 11 and 14 components removes index 10 three times.
        while (fileMenu.getItemCount() > origTotalItems) {
            fileMenu.remove(origTotalItems - 1);
        }
        JMenuItem recentFileItem = null;

        // Going from last to first and inserting each entry at the same index leaves
        // recentFiles[0] first in the menu. Null entries, the text null and SaveReport.VERSIONNAME
        // are skipped.
        for (int i = recentFiles.length - 1; i >= 0; i--) {
            if (recentFiles[i] == null || recentFiles[i].equals("null")
                || recentFiles[i].equals(SaveReport.VERSIONNAME)) {
                continue;
            }
            recentFileItem = new JMenuItem(recentFiles[i]);
            recentFileItem.addActionListener(recentFileOpener);
            fileMenu.insert(recentFileItem, origTotalItems - 1);
        }

        // If anything was inserted, a separator is placed just before the last component.
        if (fileMenu.getItemCount() > origTotalItems) {
            fileMenu.insertSeparator(fileMenu.getItemCount() - 1);
        }

    }

    // Handles the two Format check boxes. With an invalid selection it shows a warning and
    // returns. Otherwise group formatting applies the value to the group through the ruler panel,
    // or the single selection receives it directly, and the report is marked modified. Wordwrap is
    // stored inverted, as noWrap.
    @Override
    public void itemStateChanged(ItemEvent e) {
        JMenuItem source = (JMenuItem) e.getSource();
        String command = source.getActionCommand();
        boolean groupFormat = reportMain.groupFormatFlag();
        if (command.equals("Wordwrap")) {
            if (!isSelectedItemValidForWordWrap()) {
                // The warning dialog is owned by a new JDialog rather than by the main window.
                new JMessageDialog(new JDialog(), LanguageEncoder
                    .getText("Warning"), LanguageEncoder
                    .getText("Please select a text object first!"));
                return;
            }

            if (groupFormat) {
                reportMain.designPanel.rulerPanel
                    .groupWordwrap(wordWrap.isSelected());
            } else {
                reportMain.selectedObject
                    .setNoWrap(!wordWrap.isSelected());
            }
            reportMain.setModified();
        } else if (command.equals("Resize To Fit Content")) {
            if (!isSelectedItemValidForResizeToFitContent()) {
                new JMessageDialog(new JDialog(), LanguageEncoder
                    .getText("Warning"), LanguageEncoder
                    .getText("Please select a text object first!"));
                return;
            }

            if (groupFormat) {
                reportMain.designPanel.rulerPanel
                    .groupResizeToFitContent(resizeToFitContent.isSelected());
            } else {
                reportMain.selectedObject
                    .setResizeToFitContent(resizeToFitContent.isSelected());
            }
            reportMain.setModified();
        }
    }

    // Opens a recent file when its item is chosen. Choosing the file already open does nothing.
    // Otherwise the current report must close through tryClose(null), and the display options are
    // reset. A .pak suffix, in any case, switches on both in-memory sub-files and PAK mode. The
    // file is then loaded by its item text.
    class RecentFileOpener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (!(e.getSource() instanceof JMenuItem)) {
                return;
            }
            JMenuItem item = (JMenuItem) e.getSource();
            String fileName = reportMain.getReportFile();
            if (fileName != null && fileName.equals(item.getText())) {
                return;
            }
            if (reportMain.tryClose(null))
            {
                reportMain.reset_displayOptions();

                reportMain.getSubFilesTable().setFileInMemEnabled(
                    item.getText().toLowerCase().endsWith(".pak") ? true
                        : false);
                reportMain.setReportOpenedInPakFormat(item.getText()
                    .toLowerCase().endsWith(".pak") ? true : false);
                reportMain.loadFile(null, item.getText(), null);
            }
        }

    }

}
