/*
 * Builds a modal, tabbed dialog that changes formatting across every report element of one element
 * type and applies all tabs in one step. The constructor picks which IGlobalSet panels to create
 * from the element type code, so any panel field left null has no tab and is skipped on OK.
 * Switching tabs first runs verify() on the tab being left and goes back to it if that throws. OK
 * backs up the report, runs apply() on each created panel in a fixed order with undo disabled,
 * then repaints the design, marks the report modified and closes; Cancel only closes.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.designer.ReportMain;

/**
 * Listens to its tab pane so it can veto tab switches, and to its own OK and Cancel buttons.
 */
public class GlobalFormatDialog extends JDialog implements ActionListener, ChangeListener {

    private static final Logger LOGGER = Logger.getLogger(GlobalFormatDialog.class.getName());
    private JButton okButton, closeButton;
    private ReportMain reportMain;
    private GlobalSetBoundsPanel setBoundsPanel = null;
    private GlobalSetAlignmentPanel setAlignmentPanel = null;
    private GlobalSetRotationPanel setRotationPanel = null;
    private GlobalSetBorderThicknessPanel setThicknessPanel = null;
    private GlobalSetBackgroundColorPanel setBackgroundColorPanel = null;
    private GlobalSetBorderColorPanel setBorderColorPanel = null;
    private GlobalSetFontColorPanel setFontColorPanel = null;
    private GlobalSetFontPanel setFontPanel = null;
    private GlobalSetFormatPanel setFormatPanel = null;
    private GlobalSetScriptPanel setScriptPanel = null;
    private GlobalSetDualColorsPanel globalSetDualColorsPanel = null;
    private GlobalSetLineStylePanel setLineStylePanel = null;
    /**
     * Panel of the last accepted tab; it starts as the bounds panel, which is always tab 0, and is
     * replaced only after that panel's verify() succeeds.
     */
    private IGlobalSet currentTab;
    private int elementType;

    public GlobalFormatDialog(ReportMain reportMain, int elementType) {
        // The dialog title wraps the element type name in translated words, and the true flag
        // makes the dialog modal.
        super(reportMain, LanguageEncoder.getText("Global") + " " + ReportElement.getElementTypeName(elementType) + " " + LanguageEncoder.getText("Format ..."), true);

        this.reportMain = reportMain;
        this.elementType = elementType;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        init();
        setPosition();
        // Called after pack() in setPosition, so this fixed size replaces the packed size.
        setSize(new Dimension(770, 450));
    }

    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init() {
        JTabbedPane tabbedPane = new JTabbedPane();

        // Tabs offered depend on the element type code
        int idx = 0;
        setBoundsPanel = new GlobalSetBoundsPanel(reportMain,
                elementType);
        tabbedPane.insertTab(LanguageEncoder.getText("Set Bounds"), null, setBoundsPanel, null, idx++);

        if (elementType != ReportElement.IMAGE
                && elementType != ReportElement.GRID
                && elementType != ReportElement.LINE
                && elementType != ReportElement.CHART) {
            setAlignmentPanel = new GlobalSetAlignmentPanel(reportMain,
                    elementType);
            tabbedPane.insertTab(LanguageEncoder.getText("Alignment"), null, setAlignmentPanel, null, idx++);
        }

        if (elementType != ReportElement.IMAGE
                && elementType != ReportElement.CHART) {
            setBackgroundColorPanel = new GlobalSetBackgroundColorPanel(reportMain,
                    elementType);
            // The same background panel is reused for line elements and only its tab label changes
            // to Line Color.
            tabbedPane.insertTab((elementType == ReportElement.LINE ? LanguageEncoder.getText("Line Color") : LanguageEncoder.getText("Background Color")),
                    null, setBackgroundColorPanel, null, idx++);
        }

        if (elementType != ReportElement.IMAGE
                && elementType != ReportElement.GRID
                && elementType != ReportElement.LINE
                && elementType != ReportElement.CHART) {
            setFontColorPanel = new GlobalSetFontColorPanel(reportMain,
                    elementType);
            tabbedPane.insertTab(LanguageEncoder.getText("Font Color"), null, setFontColorPanel, null, idx++);

            setFontPanel = new GlobalSetFontPanel(reportMain,
                    elementType);
            tabbedPane.insertTab(LanguageEncoder.getText("Font Style and Size"), null, setFontPanel, null, idx++);
        }

        // Line elements get neither of the border tabs.
        if (elementType != ReportElement.LINE) {
            setThicknessPanel = new GlobalSetBorderThicknessPanel(reportMain,
                    elementType);
            tabbedPane.insertTab(LanguageEncoder.getText("Border Thickness"), null, setThicknessPanel, null, idx++);

            setBorderColorPanel = new GlobalSetBorderColorPanel(reportMain, elementType);
            tabbedPane.insertTab(LanguageEncoder.getText("Border Color"), null, setBorderColorPanel, null, idx++);
        }

        if (elementType == ReportElement.COLUMN || elementType == ReportElement.FORMULA) {
            setFormatPanel = new GlobalSetFormatPanel(reportMain, elementType);
            tabbedPane.insertTab(LanguageEncoder.getText("Data Format"), null, setFormatPanel, null, idx);
        }
        if (elementType == ReportElement.COLUMN) {
            globalSetDualColorsPanel = new GlobalSetDualColorsPanel(reportMain);
            tabbedPane.insertTab(LanguageEncoder.getText("Dual Colors"), null, globalSetDualColorsPanel, null, idx++);
        }
        if (elementType != ReportElement.TITLE
                && elementType != ReportElement.CHART) {
            setScriptPanel = new GlobalSetScriptPanel(reportMain, elementType);
            tabbedPane.insertTab(LanguageEncoder.getText("Script"), null, setScriptPanel, null, idx++);
        }

        if (elementType != ReportElement.TITLE
                && elementType != ReportElement.IMAGE
                && elementType != ReportElement.GRID
                && elementType != ReportElement.LINE
                && elementType != ReportElement.CHART) {
            setRotationPanel = new GlobalSetRotationPanel(reportMain,
                    elementType);

            tabbedPane.insertTab(LanguageEncoder.getText("Rotation"), null, setRotationPanel, null, idx++);
        }
        if (elementType != ReportElement.CHART && (elementType == ReportElement.GRID || elementType == ReportElement.LINE)) {
            setLineStylePanel = new GlobalSetLineStylePanel(reportMain, elementType, true);
        }
        currentTab = setBoundsPanel;

        // Registered after all tabs are inserted, so building the tabs never reaches stateChanged.
        tabbedPane.addChangeListener(this);
        tabbedPane.setSelectedIndex(0);
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", tabbedPane);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        closeButton = new JButton(LanguageEncoder.getText("Cancel"));
        closeButton.addActionListener(this);

        buttonPanel.add(okButton);
        buttonPanel.add(closeButton);
        contentPane.add("South", buttonPanel);

    }

    /**
     * Vetoes leaving a tab whose input does not pass verify() by moving the selection back to it.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof JTabbedPane) {
            JTabbedPane tabbedPane = (JTabbedPane) e.getSource();

            // Reselecting currentTab at the veto below fires this listener again, and this test
            // then skips verify(), which stops the listener from looping.
            if (tabbedPane.getSelectedComponent() != currentTab) {
                try {
                    currentTab.verify();
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Failed to perform action", ex);
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
                    // The cast back to JComponent works because each tab was inserted as a panel
                    // component.
                    tabbedPane.setSelectedComponent((JComponent) currentTab);
                    return;
                }
                // The cast requires every component placed in the tab pane to implement
                // IGlobalSet.
                currentTab = (IGlobalSet) tabbedPane.getSelectedComponent();
            }
        }
    }

    /**
     * Any event not coming from okButton, meaning Cancel, skips straight to closing without
     * applying anything.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // The backup is taken before any panel touches the report. Undo stays disabled until
            // every apply() has run or one has failed.
            reportMain.createBackupReport();
            reportMain.menuBar.setUndoEnabled(false);
            try {
                // Panels apply in this fixed order, which differs from the tab order; only panels
                // created for this element type are non-null.
                if (setBoundsPanel != null) {
                    setBoundsPanel.apply();
                }
                if (setAlignmentPanel != null) {
                    setAlignmentPanel.apply();
                }
                if (setThicknessPanel != null) {
                    setThicknessPanel.apply();
                }
                if (setBackgroundColorPanel != null) {
                    setBackgroundColorPanel.apply();
                }
                if (setBorderColorPanel != null) {
                    setBorderColorPanel.apply();
                }
                if (setFontColorPanel != null) {
                    setFontColorPanel.apply();
                }
                if (setFontPanel != null) {
                    setFontPanel.apply();
                }

                if (setFormatPanel != null) {
                    setFormatPanel.apply();
                }
                if (globalSetDualColorsPanel != null) {
                    globalSetDualColorsPanel.apply();
                }
                if (setRotationPanel != null) {
                    setRotationPanel.apply();
                }
                if (setScriptPanel != null) {
                    setScriptPanel.apply();
                }
                if (setLineStylePanel != null) {
                    setLineStylePanel.apply();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to apply new settings", ex);
                new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
                if (setFontPanel != null) {
                    // Turns preview drawing back on in the font tab before the user continues in
                    // the still-open dialog.
                    setFontPanel.setDrawPreviewPanel(true);
                }
                reportMain.menuBar.setUndoEnabled(true);
                return;

            }

            // Repainting happens once, after all panels have applied, so the design view shows the
            // combined result.
            reportMain.designPanel.rulerPanel.repaintPanel();

            reportMain.setModified();

            reportMain.menuBar.setUndoEnabled(true);
        }
        setVisible(false);
        dispose();
    }

}
