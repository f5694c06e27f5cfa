/*
 * Reduced menu bar for the master section dialog, with File, Edit, Insert and Format menus built
 * from the inherited newMenuItem factory. Its only new command is Close, which hides and disposes
 * the owning dialog; every other command goes to the inherited actionPerformed. In free license
 * mode the chart insert and chart export format items are created disabled. isReady is false while
 * menus are built, and actionPerformed ignores events until it becomes true.
 */
package sellerio.reportdesigner.designer;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;

public class MasterSectionMenuBar extends ReportMenuBar {

    /**
     * The dialog that the Close command hides and disposes.
     */
    private MasterSectionDialog masterSectionDialog;

    public MasterSectionMenuBar(ReportMain reportMain, MasterSectionDialog mDialog) {
        super(reportMain);
        masterSectionDialog = mDialog;
    }

    /**
     * Switches the insert, edit and format menus together and always turns undo off, whatever b
     * is. The File menu is not touched, so Close stays usable.
     */
    public void setMenuEnabled(boolean b) {
        insertMenu.setEnabled(b);
        editMenu.setEnabled(b);
        formatMenu.setEnabled(b);
        setUndoEnabled(false);
    }

    void initMenu() {
        // Cleared during building so actionPerformed returns early on events raised
        // mid-construction. It is set again only after all four menus exist.
        isReady = false;
        addFileMenu();
        addEditMenu();
        addInsertMenu();
        addFormatMenu();
        isReady = true;
    }

    void addFileMenu() {
        JMenu fileMenu = new JMenu(LanguageEncoder.getText("File"));
        fileMenu.add(newMenuItem(LanguageEncoder.getText("Close"), "Close"));
        this.add(fileMenu);
    }

    void addInsertMenu() {
        insertMenu = new JMenu(LanguageEncoder.getText("Insert"));
        // Labels are translated, but each action command is a fixed English string, so command
        // handling does not depend on the language. The third argument passes a key code to
        // newMenuItem.
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Label"), "Insert Label", KeyEvent.VK_L));
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Formula"), "Insert Formula", KeyEvent.VK_F));
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Column Field"), "Insert Column Field"));
        insertChart = newMenuItem(LanguageEncoder.getText("Insert Chart"), "Insert Chart");
        insertMenu.add(insertChart);
        // In free license mode the chart item stays in the menu but is disabled, with a tooltip
        // saying the feature needs the full version.
        if (LCKey.isFree()) {
            insertChart.setEnabled(false);
            insertChart.setToolTipText(LanguageEncoder.getText("This feature is only included in full version, please contact sales@sellerio.com for more information."));
        }
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Image"), "Insert Image"));
        insertMenu.addSeparator();
        JMenu insertLineMenu = new JMenu(LanguageEncoder.getText("Insert Line"));
        insertLineMenu.add(newMenuItem(LanguageEncoder.getText("Horizontal Line"), "Horizontal Line"));
        insertLineMenu.add(newMenuItem(LanguageEncoder.getText("Vertical Line"), "Vertical Line"));
        insertMenu.add(insertLineMenu);
        // This item's label and command differ: it sends "Insert Grid", so command handling must
        // match that string, not the label.
        insertMenu.add(newMenuItem(LanguageEncoder.getText("Insert Rectangle"), "Insert Grid"));
        insertMenu.addSeparator();
        JMenu todayMenu = new JMenu(LanguageEncoder.getText("Today's Date"));
        todayMenu.add(newMenuItem(LanguageEncoder.getText("Date"), "Date"));
        todayMenu.add(newMenuItem(LanguageEncoder.getText("Date & Time"), "Date & Time"));
        todayMenu.add(newMenuItem(LanguageEncoder.getText("Time"), "Time"));
        insertMenu.add(todayMenu);
        JMenu pageMenu = new JMenu(LanguageEncoder.getText("Page Number"));
        pageMenu.add(newMenuItem(LanguageEncoder.getText("Page Number"), "Page Number"));
        pageMenu.add(newMenuItem(LanguageEncoder.getText("Page Number Of Total Pages"), "Page Number Of Total Pages"));
        insertMenu.add(pageMenu);
        this.add(insertMenu);
    }

    void addEditMenu() {
        super.addEditMenu();
        // Copies the paste state from the main window's menu bar so both bars agree.
        // MasterSectionDialog.setVisible(boolean, boolean) can override it each time the dialog
        // opens.
        setPasteEnabled(reportMain.menuBar.paste.isEnabled());
    }

    void addFormatMenu() {
        formatMenu = new JMenu(LanguageEncoder.getText("Format"));
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Data Format"), "Data Format"));
        chartExportFormat = newMenuItem(LanguageEncoder.getText("Chart Export Format"), "Chart Export Format");
        formatMenu.add(chartExportFormat);
        if (LCKey.isFree()) {
            // Unlike the chart insert item, this one gets no explanatory tooltip when disabled.
            chartExportFormat.setEnabled(false);
        }
        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Font Style And Size"), "Font Style And Size"));
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Background Color"), "Background Color"));
        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Border"), "Border"));
        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("HyperLink"), "HyperLink"));
        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Scripting"), "Scripting"));
        formatMenu.addSeparator();
        formatMenu.add(newMenuItem(LanguageEncoder.getText("Bounds"), "Bounds"));

        JMenu alignmentMenu = new JMenu(LanguageEncoder.getText("Alignment"));
        JMenu horizontalMenu = new JMenu(LanguageEncoder.getText("Horizontal"));
        JMenu verticalMenu = new JMenu(LanguageEncoder.getText("Vertical"));
        horizontalMenu.add(newMenuItem(LanguageEncoder.getText("Left"), "Left"));
        horizontalMenu.add(newMenuItem(LanguageEncoder.getText("Center"), "Center"));
        horizontalMenu.add(newMenuItem(LanguageEncoder.getText("Right"), "Right"));
        verticalMenu.add(newMenuItem(LanguageEncoder.getText("Top"), "Top"));
        verticalMenu.add(newMenuItem(LanguageEncoder.getText("Middle"), "Middle"));
        verticalMenu.add(newMenuItem(LanguageEncoder.getText("Bottom"), "Bottom"));
        alignmentMenu.add(horizontalMenu);
        alignmentMenu.add(verticalMenu);
        formatMenu.add(alignmentMenu);

        this.add(formatMenu);
    }

    public void actionPerformed(ActionEvent e) {
        // Events that arrive before initMenu finishes are dropped.
        if (!isReady) {
            return;
        }
        String menuStr = e.getActionCommand();
        if (menuStr.equals("Close")) {
            // Hiding first runs the dialog's setVisible(false) override, which clears the format
            // section selection, before dispose releases the window.
            masterSectionDialog.setVisible(false);
            masterSectionDialog.dispose();
        } else {
            super.actionPerformed(e);
        }
    }
}
