/*
 * A non-modal Swing dialog that lists the report's scripts in sorted order. From it the user can
 * edit, create, rename and delete scripts, test and apply the selected script to the element
 * selected in the designer, detach a script from that element, and step through elements that use
 * a script. Every button is routed through actionPerformed, and a double-click in the list opens
 * the same editor as Edit. The list shows a sorted copy of report.scripts, so a list index is
 * mapped back with indexOf before it reaches NewEditDialog. refreshList must run after any change
 * to the report's scripts. Changes set isModified, which is passed to ReportMain when the window
 * is deactivated.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.report.Operand;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.Script;

public class ScriptDialog extends JDialog
        implements ActionListener, WindowListener {
    /**
     * Used only when applying a script fails; the exception is logged at FINE before the user sees
     * the error dialog.
     */
    private static final Logger LOGGER = Logger
            .getLogger(ScriptDialog.class.getName());
    /**
     * Remove, View All, Find Next and Find Prev start disabled in init. The three navigation
     * buttons are enabled by a single click on a list entry, and Remove is enabled by update or by
     * a successful search.
     */
    JButton editButton, newButton, renameButton, deleteButton, applyButton,
            cancelButton, removeButton, viewAllButton, findNextButton,
            findPrevButton;

    JList scriptList;

    JScrollPane scrollPane;

    JPanel buttonPanel;

    ReportMain reportMain;

    Report report;

    /**
     * This dialog only ever sets the flag to true, after an edit, create, rename, delete, apply or
     * remove. windowDeactivated forwards it to ReportMain.
     */
    boolean isModified = false;

    /**
     * The designer element the dialog is working on. The renderer stars the script applied to it,
     * and Remove clears its script fields. It is re-read from ReportMain by update, by Apply and
     * after each search.
     */
    ReportElement elt;

    /**
     * Scripts that may never be deleted. The Delete check compares these by object identity, not
     * by name.
     */
    private Script[] referencedScripts = null;

    /**
     * Names of secured scripts, read from the report in init and again after a rename. The
     * renderer labels them, and in secure mode Edit and double-click refuse to open them.
     */
    private String[] securedScripts = null;

    /**
     * The sorted copy shown in the list. List indexes refer to this vector, not to report.scripts,
     * and its elements are the same Script objects the report holds.
     */
    private Vector<Script> scripts;

    /**
     * The dialog is built as non-modal, so the designer stays usable while it is open. The report
     * and the selected element are captured before init because refreshList and the renderer read
     * them. setPosition runs last because it packs the finished layout.
     */
    public ScriptDialog(ReportMain reportMain) {
        super(reportMain, LanguageEncoder.getText("Script"), false);
        this.reportMain = reportMain;
        this.report = reportMain.report;
        this.elt = reportMain.selectedObject;
        init();
        setPosition();
    }

    /**
     * Re-syncs with ReportMain and enables Remove only when the selected script's name equals the
     * element's script name. With no list selection, the Remove button keeps its current state.
     */
    public void update(ReportMain reportMain) {
        this.reportMain = reportMain;
        this.report = reportMain.report;
        this.elt = reportMain.selectedObject;
        int idx = scriptList.getSelectedIndex();
        if (idx >= 0) {
            Script script = scripts.get(idx);
            if (elt != null && script.getName().equals(elt.getScriptName())) {
                removeButton.setEnabled(true);
            } else {
                removeButton.setEnabled(false);
            }
        }

        this.scriptList.validate();
        this.scriptList.repaint();
    }

    /**
     * setListData installs a new model, which clears the list selection, so callers that want to
     * keep a selection set it again afterwards. Sorting uses the natural ordering of Script.
     */
    private void refreshList() {
        this.scripts = new Vector<>(this.report.scripts);
        Collections.sort(this.scripts);
        scriptList.setListData(this.scripts);
    }

    private void init() {
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        // Read before the renderer is installed so the first paint can already mark secured
        // scripts.
        this.securedScripts = this.report.getSecuredScripts();
        scriptList = new JList();
        MyMouseListener addListener = new MyMouseListener();
        scriptList.addMouseListener(addListener);
        scriptList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                Component component = super.getListCellRendererComponent(list,
                        value, index, isSelected, cellHasFocus);
                // The list only holds Script objects, because refreshList fills it from the
                // scripts vector.
                Script script = (Script) value;
                String name = script.getName();
                // mark secured scripts enclosed in ()
                boolean secured = false;
                // The scan stops at the first matching name. A null array means no script is
                // marked.
                for (int j = 0; securedScripts != null &&
                        j < securedScripts.length && !secured; j++) {
                    if (name.equals(securedScripts[j])) {
                        secured = true;
                    }
                }

                if (secured) {
                    name = name + " (Secured)";
                }

                // With no selected element, no entry gets the star.
                if (name != null && elt != null && name.equals(elt
                        .getScriptName())) {
                    name = name + "*";
                }

                // Replaces the toString text set by the superclass call. The same component is
                // returned because DefaultListCellRenderer is itself the label.
                setText(name);
                return component;
            }
        });
        refreshList();
        scrollPane = new JScrollPane(scriptList);
        contentPane.add(scrollPane, BorderLayout.CENTER);

        buttonPanel = new JPanel();
        // Ten rows in a single column, one for each button added below, with 5-pixel gaps.
        buttonPanel.setLayout(new GridLayout(10, 1, 5, 5));
        buttonPanel.add(editButton = new JButton(LanguageEncoder.getText("EDIT")));
        buttonPanel.add(newButton = new JButton(LanguageEncoder.getText("NEW")));
        buttonPanel.add(renameButton = new JButton(LanguageEncoder.getText("RENAME")));
        buttonPanel.add(deleteButton = new JButton(LanguageEncoder.getText("DELETE")));
        buttonPanel.add(applyButton = new JButton(LanguageEncoder.getText("APPLY")));
        buttonPanel.add(removeButton = new JButton(LanguageEncoder.getText("REMOVE")));
        buttonPanel.add(viewAllButton = new JButton(LanguageEncoder.getText("VIEW ALL")));
        buttonPanel.add(findNextButton
                = new JButton(LanguageEncoder.getText("FIND NEXT")));
        buttonPanel.add(findPrevButton
                = new JButton(LanguageEncoder.getText("FIND PREV")));
        buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("CLOSE")));
        editButton.addActionListener(this);
        newButton.addActionListener(this);
        renameButton.addActionListener(this);
        deleteButton.addActionListener(this);
        applyButton.addActionListener(this);
        removeButton.addActionListener(this);
        // Remove stays disabled until update or a search confirms the element uses the selected
        // script.
        removeButton.setEnabled(false);
        viewAllButton.addActionListener(this);
        viewAllButton.setEnabled(false);
        findNextButton.addActionListener(this);
        findNextButton.setEnabled(false);
        findPrevButton.addActionListener(this);
        findPrevButton.setEnabled(false);
        cancelButton.addActionListener(this);
        contentPane.add(buttonPanel, BorderLayout.EAST);
        addWindowListener(this);
    }

    private void setPosition() {
        // pack runs first so the dialog is realized before the size is overridden.
        this.pack();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Dimension dim = this.getPreferredSize();
        // The size is fixed to a share of the screen rather than to the content. For example, a
        // 1920x1080 screen gives 672 wide by 486 high.
        dim.height = (int) (screenSize.height * 0.45);
        dim.width = (int) (screenSize.width * 0.35);
        this.setSize(dim);
        this.setLocationRelativeTo(this.getParent());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The branches below compare the event source by identity against each button field.
        Object src = e.getSource();
        if (src == editButton) {
            // The script count before editing, used afterwards to tell whether the edit added a
            // script to the report.
            int size = this.scripts.size();
            int idx = scriptList.getSelectedIndex();
            if (idx >= 0 && this.scripts.size() > 0) {
                Script selectedScript = this.scripts.elementAt(idx);
                String title = "Edit Script " + selectedScript.getName();
                // Secured scripts can only be edited when the designer is not in secure mode. The
                // names are compared exactly.
                if (reportMain.isSecureMode() && securedScripts != null) {
                    for (String securedScript : securedScripts) {
                        if (selectedScript.getName().equals(securedScript)) {
                            // it is a secured script, prompt and return
                            JMessageDialog prompt = new JMessageDialog(this,
                                    LanguageEncoder.getText("Warning"),
                                    LanguageEncoder.getText("Cannot edit secured scripts " +
                                            "when report designer is running in secured mode."));
                            return;
                        }
                    }
                }

                // The sorted index differs from the report's order, so the report index is looked
                // up with indexOf, which matches by equals.
                int reportIdx = this.report.scripts.indexOf(this.scripts.get(idx));
                NewEditDialog dialog = new NewEditDialog(reportMain, reportIdx, false, title);
                dialog.setVisible(true);
                // isModified is read from the editor after setVisible returns.
                if (dialog.isModified) {
                    isModified = true;
                }

            } else {
                JMessageDialog prompt = new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Select a script first"));
            }

            // refreshList clears the selection, so it is restored below. For example, with 5
            // scripts before an edit that adds one, index 5 is selected; otherwise the old index
            // is selected again.
            this.refreshList();
            // It is possible that the edit function modifies the scripts in
            // the report, so need to reset the selected index
            if (size < this.report.scripts.size())
                this.scriptList.setSelectedIndex(size);
            else
                this.scriptList.setSelectedIndex(idx);
        } else if (src == newButton) {
            String inputValue = JOptionPane
                    .showInputDialog(
                            this,
                            LanguageEncoder.getText("Please enter script name"),
                            LanguageEncoder.getText("Script Name"),
                            JOptionPane.PLAIN_MESSAGE);
            // Keeps prompting while the name is empty or already used. Cancelling returns null,
            // which ends the loop and is handled by the return below.
            while (report.scriptExists(inputValue) || "".equals(inputValue)) {
                if (report.scriptExists(inputValue)) {
                    JMessageDialog prompt = new JMessageDialog(this,
                            LanguageEncoder.getText("Warning"), inputValue
                            + " "
                            + LanguageEncoder
                            .getText("already exists!"));
                } else {
                    // The empty-name branch prepends inputValue, which is the empty string here,
                    // so only the message text shows.
                    JMessageDialog prompt = new JMessageDialog(this,
                            LanguageEncoder.getText("Warning"), inputValue
                            + LanguageEncoder
                            .getText("Script name can not be empty!"));
                }
                inputValue = JOptionPane
                        .showInputDialog(
                                this,
                                LanguageEncoder.getText("Please enter script name"),
                                LanguageEncoder.getText("Script Name"),
                                JOptionPane.PLAIN_MESSAGE);
            }

            if (inputValue == null)
                return;

            // The new Script is only given to NewEditDialog. After refreshList it appears in the
            // list only if that dialog put it into report.scripts.
            Script sc = new Script(inputValue);
            NewEditDialog dialog = new NewEditDialog(reportMain, null, sc, null,
                    "Edit Script " + inputValue);
            dialog.setVisible(true);
            if (dialog.isModified) {
                this.isModified = true;
            }

            refreshList();
            scriptList.setSelectedValue(inputValue, true);
        } else if (src == renameButton) {
            int idx = scriptList.getSelectedIndex();
            if (idx >= 0 && this.scripts.size() > 0) {
                // The prompt is pre-filled with the current name. Cancelling returns null, which
                // stops the loop and leaves the name unchanged.
                String inputValue = (String) JOptionPane
                        .showInputDialog(
                                this,
                                LanguageEncoder.getText("Please enter script name"),
                                LanguageEncoder.getText("Script Name"),
                                JOptionPane.PLAIN_MESSAGE, null, null,
                                this.scripts.elementAt(idx)
                                        .getName());

                while (report.scriptExists(inputValue)
                        || "".equals(inputValue)) {
                    if (report.scriptExists(inputValue)) {
                        JMessageDialog prompt = new JMessageDialog(this,
                                LanguageEncoder.getText("Warning"), inputValue
                                + " "
                                + LanguageEncoder
                                .getText("already exists!"));
                    } else {
                        JMessageDialog prompt = new JMessageDialog(this,
                                LanguageEncoder.getText("Warning"), inputValue
                                + LanguageEncoder
                                .getText("Script name can not be empty!"));
                    }
                    inputValue = (String) JOptionPane
                            .showInputDialog(
                                    this,
                                    LanguageEncoder.getText("Please enter script name"),
                                    LanguageEncoder
                                            .getText("Script Name"),
                                    JOptionPane.PLAIN_MESSAGE, null,
                                    null, this.scripts
                                            .elementAt(idx).getName());
                }

                if (inputValue == null)
                    return;
                // Renames the shared Script object, so the report's own list sees the new name
                // without being copied back.
                this.scripts.elementAt(idx).setName(inputValue);

                // reset secured scripts
                securedScripts = this.report.getSecuredScripts();
                this.isModified = true;
                boolean secured = false;
                // re-mark secured scripts
                for (int j = 0; securedScripts != null &&
                        j < securedScripts.length && !secured; j++) {
                    if (inputValue.equals(securedScripts[j])) {
                        secured = true;
                    }
                }

                refreshList();
                scriptList.setSelectedValue(inputValue, true);
            } else {
                new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder
                        .getText("Select a script first"));
            }
        } else if (src == deleteButton) {
            // Deletion needs a selection; otherwise a warning is shown and nothing changes.
            int idx = scriptList.getSelectedIndex();
            if (idx < 0 || this.scripts.size() == 0) {
                new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder
                        .getText("Select a script first"));
                return;
            }

            // A script listed in referencedScripts or used by report security is blocked outright.
            // A script used only by report elements can be deleted after confirmation, which first
            // detaches it from those elements.
            Script deleteScript = this.scripts.elementAt(idx);
            boolean internalReferenced = false;
            if (referencedScripts != null) {
                for (int i = 0; i < referencedScripts.length
                        && !internalReferenced; i++) {
                    if (deleteScript == referencedScripts[i]) {
                        internalReferenced = true;
                    }
                }
            }

            if (!internalReferenced) {
                internalReferenced =
                        this.report.securityScriptReferenced(deleteScript);
            }

            boolean delete_Script = false;
            if (internalReferenced) {
                JMessageDialog prompt = new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"),
                        LanguageEncoder.getText("Cannot delete this script " +
                                "because it is referenced by at least one report elements"));
            } else if (report.scriptReferenced(deleteScript)) {
                JMessageDialog prompt = new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"),
                        LanguageEncoder.getText("This script is referenced by at " +
                                "least one report elements, remove anyway?"),
                        3);

                // Only this response value from the confirmation leads to deletion. Any other
                // answer leaves delete_Script false.
                if (prompt.getResponse() == 6) {
                    delete_Script = true;
                    report.removeScriptReferenced(deleteScript);
                    reportMain.repaint();
                }
            } else
                delete_Script = true;

            if (delete_Script) {
                // Removes the first element of report.scripts equal to the selected Script.
                report.scripts.remove(
                        (Object) this.scripts.get(idx));
                this.isModified = true;
                // Each formula parameter drops the deleted script's formula name. A parameter left
                // with an empty, non-null name list is removed from the vector. After a removal i
                // steps back, so the element that slides into the freed slot is still visited.
                for (int i = 0; i < report.getFormulaParameters().size(); i++) {
                    Parameter param =
                            report.getFormulaParameters()
                                    .elementAt(i);
                    param.removeFormula(deleteScript.getName());
                    if (param.getFormulaNames() != null
                            && param.getFormulaNames().size() == 0)
                        report.getFormulaParameters().remove(i--);
                }
                refreshList();
            }
        } else if (src == applyButton) {
            // Apply needs both a designer selection and a list selection, checked in that order.
            if (reportMain.selectedObject == null) {
                new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder
                        .getText("Please select a cell first!"));
                return;
            }
            int idx = scriptList.getSelectedIndex();
            if (idx >= 0 && this.scripts.size() > 0) {
                try {
                    int datatype = -1;
                    Script script = this.scripts.elementAt(idx);
                    // Re-read here because the designer selection may have changed since the last
                    // update.
                    this.elt = reportMain.getSelectedObject();

                    // An element holds at most one script, so one that already has a script is
                    // refused.
                    if (this.elt.getScript() != null) {
                        JMessageDialog prompt = new JMessageDialog(this,
                                LanguageEncoder.getText("Warning"),
                                LanguageEncoder
                                        .getText("This cell already has a script applied, " +
                                                "cannot apply script again!"));
                        return;
                    }
                    // in a cross-tab, a script must not redefine the value of a column break value
                    if (reportMain.report.isCrossTab()
                            && elt instanceof ColumnBreakColumn
                            && ((script.getText().toLowerCase().contains("value=")) ||
                            (script.getText().toLowerCase().contains(
                                    "value =")))
                    ) {
                        JMessageDialog prompt = new JMessageDialog(this,
                                LanguageEncoder.getText("Warning"),
                                LanguageEncoder
                                        .getText("Please do NOT change Column Break Value's value!"));
                        return;
                    }
                    ReportCell cell = null;
                    Object dataobj = null;
                    ReportTableElement tableElt = null;
                    // The first report table is the context for the trial run. If the report has
                    // no table, elementAt throws, and the catch below shows the error dialog.
                    ReportTable tbl = report.getReportTables().elementAt(0);
                    // Each branch builds a copy or a temporary object, so the trial run below
                    // works on a copy of a cell, column, section or table rather than on the real
                    // one. datatype is set only for cells and columns.
                    if (this.elt instanceof ReportImage) {
                        cell = ReportCell.clone((ReportCell) elt);
                    } else {
                        if (this.elt instanceof ReportCell) {
                            // The cell's SQL type is mapped to an operand type and stored on the
                            // script before the trial run.
                            datatype =
                                    Operand.mapToOperandType(((ReportCell) elt)
                                            .getSQLType());
                            script.setThisDataType(datatype);
                            cell = ReportCell.clone((ReportCell) this.elt);
                            // a formula cell is evaluated to get the value the script works on
                            if (((ReportCell) elt).getFormulaObj() != null) {
                                // The formula is evaluated against the clone to give the value the
                                // script would see.
                                dataobj =
                                        ((ReportCell) elt).getFormulaObj().getValue(
                                                tbl, 0, 1, 1, 1, 1, this.report,
                                                cell, null);
                            } else
                                dataobj = ((ReportCell) elt).getText();

                        } else if (this.elt instanceof ReportColumn) {
                            // A column is tried through a temporary cell built for row 0, with the
                            // column's first data value as its input.
                            datatype =
                                    Operand.mapToOperandType(report
                                            .getSQLType(report
                                                    .getColInfoIndex((ReportColumn) elt)));
                            script.setThisDataType(datatype);
                            cell =
                                    new ReportCell((ReportColumn) elt,
                                            0);
                            dataobj = ((ReportColumn) elt).getData(0);
                        } else if (this.elt instanceof ReportSection
                                || this.elt instanceof ReportTable) {
                            // Sections and tables are copied, through a copy constructor or
                            // copy(), before the trial run.
                            if (this.elt instanceof ReportSection)
                                tableElt =
                                        new ReportSection((ReportSection) elt);
                            else {
                                tableElt = new ReportTable();
                                tableElt.copy((ReportTable) elt);
                            }
                        }
                    }
                    // Table elements use the table form of testApplyScript, and everything else
                    // uses the cell form with the computed value. The trial runs before
                    // setSelectedScript, so a script that throws is never attached.
                    if (this.elt instanceof ReportTableElement)
                        script.testApplyScript(tbl, 1, 1, 1, 1,
                                this.report, tableElt);
                    else
                        script.testApplyScript(tbl, 0, 1, 1, 1, 1, this.report,
                                cell, dataobj, null);
                    // Only after a successful trial does ReportMain attach the script to the
                    // element and refresh the panel.
                    reportMain.setSelectedScript(script);
                    reportMain.doneSetEltScript();
                    refreshList();
                    reportMain.selectedPanel.repaintFromScratch();
                    this.isModified = true;
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE,
                            "The script can not be applied to the cell", ex);
                    new JMessageDialog(this,
                            LanguageEncoder.getText("Error"),
                            LanguageEncoder.getText("The script can not be applied to the cell, please check the script again"));
                }
            }
            else {
                JMessageDialog prompt = new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"),
                        LanguageEncoder.getText("Select a script first"));
            }
        } else if (src == removeButton) {
            // The selection index is saved because refreshList clears it. The index is restored
            // after the script, its name and its script object are cleared on the element.
            int idx = scriptList.getSelectedIndex();
            elt.setScriptObj(null);
            elt.setScriptName(null);
            elt.setScript(null);
            refreshList();
            removeButton.setEnabled(false);
            scriptList.setSelectedIndex(idx);
            reportMain.selectedPanel.repaintFromScratch();
            this.isModified = true;
        } else if (src == viewAllButton) {
            int idx = scriptList.getSelectedIndex();
            if (idx >= 0 && this.scripts.size() > 0) {
                Script script = this.scripts.elementAt(idx);
                // currentScript tells ReportMain which script to search for. Remove is enabled
                // when a matching element is found.
                reportMain.currentScript = script;
                boolean found = reportMain.findFirstElementWithCurrentScript();
                if (found) {
                    removeButton.setEnabled(true);
                }
            }

            // Re-read whether or not a search ran, so the star and the Remove target follow the
            // designer's current selection.
            elt = reportMain.getSelectedObject();
            refreshList();
        } else if (src == findNextButton) {
            // Same flow as View All, but asks ReportMain for the next element using the script.
            int idx = scriptList.getSelectedIndex();
            if (idx >= 0 && this.scripts.size() > 0) {
                Script script = this.scripts.elementAt(idx);
                reportMain.currentScript = script;
                boolean found = reportMain.findNextElementWithCurrentScript();
                if (found) {
                    removeButton.setEnabled(true);
                }
            }
            elt = reportMain.getSelectedObject();
            refreshList();
        } else if (src == findPrevButton) {
            // Same flow as View All, searching backwards for the previous element.
            int idx = scriptList.getSelectedIndex();
            if (idx >= 0 && scripts.size() > 0) {
                Script script = scripts.elementAt(idx);
                reportMain.currentScript = script;
                boolean found = reportMain.findPreviousElementWithCurrentScript();
                if (found) {
                    removeButton.setEnabled(true);
                }
            }

            elt = reportMain.getSelectedObject();
            refreshList();
        } else if (src == cancelButton) {
            // Close does the same as windowClosing: it enables undo if the report is modified,
            // clears currentScript so searches stop targeting a script, then hides and disposes
            // the dialog.
            if (reportMain.isModified())
                reportMain.menuBar.setUndoEnabled(true);
            reportMain.currentScript = null;
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Stores the given array as is; Delete then refuses any script in it, compared by identity.
     */
    protected void setReferencedScripts(Script[] scripts) {
        referencedScripts = scripts;
    }

    /**
     * The title-bar close does the same as the Close button.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (reportMain.isModified())
            reportMain.menuBar.setUndoEnabled(true);

        reportMain.currentScript = null;
        this.setVisible(false);
        this.dispose();
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    /**
     * Runs whenever the dialog loses focus. Once isModified is true, every later deactivation
     * calls setModified again.
     */
    @Override
    public void windowDeactivated(WindowEvent e) {
        if (isModified) {
            reportMain.setModified();
        }
    }

    /**
     * A double-click repeats the Edit button's flow for the clicked entry. A single click enables
     * the search buttons and re-syncs Remove through update.
     */
    class MyMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                int size = scripts.size();
                // locationToIndex returns the nearest entry, or -1 for an empty list. A click
                // below the last item therefore picks the last script.
                int idx = scriptList.locationToIndex(e.getPoint());
                if (idx < 0 || size == 0)
                    return;
                Script selectedScript = scripts.elementAt(idx);
                String title = "Edit Script " + selectedScript.getName();
                if (reportMain.isSecureMode() && securedScripts != null) {
                    for (String securedScript : securedScripts) {
                        if (selectedScript.getName().equals(securedScript)) {
                            // it is a secured script, prompt and return
                            JMessageDialog prompt = new JMessageDialog(
                                    ScriptDialog.this, LanguageEncoder.getText("Warning"),
                                    LanguageEncoder
                                            .getText("Cannot edit secured scripts when "
                                                    + "report designer is running in secured mode."));
                            return;
                        }
                    }
                }

                int reportIdx =
                        report.scripts.indexOf(scripts.get(idx));
                NewEditDialog dialog = new NewEditDialog(reportMain, reportIdx, false, title);
                dialog.setVisible(true);
                if (dialog.isModified) {
                    isModified = true;
                }
                // refreshList clears the selection, so it is restored the same way as in the Edit
                // branch.
                refreshList();
                // It is possible that the edit function modifies the scripts in
                // the report, so need to reset the selected index
                if (size < report.scripts.size())
                    scriptList.setSelectedIndex(size);
                else
                    scriptList.setSelectedIndex(idx);
            } else {
                // The index is only checked for being non-negative here. update then reads the
                // list's selected index, not this one.
                int idx = scriptList.locationToIndex(e.getPoint());
                if (idx >= 0) {
                    viewAllButton.setEnabled(true);
                    findPrevButton.setEnabled(true);
                    findNextButton.setEnabled(true);
                    update(reportMain);
                }
            }
        }
    }
}
