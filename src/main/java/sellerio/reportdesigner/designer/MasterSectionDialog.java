/*
 * Modal dialog for editing the master section of a side-by-side report. It takes the master
 * section scroll pane from the design panel's ruler panel, puts it in its own content pane and
 * adds a master-section menu bar on top. updatePanel swaps in whatever scroll pane the ruler panel
 * currently holds. updateHeight moves the split divider to the master section's height. Hiding the
 * dialog clears the format section selection.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;

public class MasterSectionDialog extends JDialog implements KeyListener {

    private static final Logger LOGGER = Logger.getLogger(MasterSectionDialog.class.getName());
    private ReportMain reportMain;
    private JScrollPane scrollPane;
    private JPanel parentPanel;

    public MasterSectionDialog(ReportMain rMain) throws Exception {
        super(rMain, LanguageEncoder.getText("Master Section"), true);
        reportMain = rMain;
        initialize();
        MasterSectionMenuBar masterMenuBar = new MasterSectionMenuBar(rMain, this);
        addKeyListener(this);
        setJMenuBar(masterMenuBar);
        setPosition();
    }

    private void initialize() throws Exception {
        // Both conditions must hold. Otherwise construction fails with a translated message, so
        // callers must handle the exception.
        if (reportMain.report.isSideBySideLayout() && reportMain.designPanel.rulerPanel.getMasterSectionScrollPane() != null) {
            JPanel contentPanel = (JPanel) getContentPane();
            contentPanel.setLayout(new BorderLayout());
            // A Swing component has only one parent, so adding the ruler panel's scroll pane here
            // moves it out of any container that held it before.
            contentPanel.add(reportMain.designPanel.rulerPanel.getMasterSectionScrollPane(), "Center");
            scrollPane = reportMain.designPanel.rulerPanel.getMasterSectionScrollPane();
            // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog
            // rather than only hiding it.
            setDefaultCloseOperation(2);
            return;
        } else throw new Exception(LanguageEncoder.getText("Failed to edit master section. Please re-open this report and try again."));

    }

    private void setPosition() {
        Dimension dim = getPreferredSize();
        // Preferred size is ignored; the dialog always opens at 400 by 300 pixels, centered on its
        // owner.
        dim.width = 400;
        dim.height = 300;
        setSize(dim);
        setLocationRelativeTo(getParent());
    }

    void updateHeight() {
        if (scrollPane != null) {
            try {
                // Assumes the viewport's first child is a JPanel whose first child is the split
                // pane. Any other structure throws here, and the catch below logs it at FINE and
                // leaves the divider unchanged.
                JSplitPane splitPane = (JSplitPane) ((JPanel) scrollPane.getViewport().getComponent(0)).getComponent(0);
                ReportElement elt = ((ReportTreeTable) reportMain.report.getReportTables().elementAt(0)).getMasterSection();
                // The divider sits at the master section height in inches converted to pixels and
                // rounded up. For example, 1.3 inches at 96 pixels per inch gives 124.8, so the
                // divider goes to 125.
                splitPane.setDividerLocation((int) Math.ceil(QbUtil.getPixelPerInch() * elt.getHeight()));
                this.validate();
                splitPane.repaint();
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to update MasterSectionDialog height", ex);
            }
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent keyevent) {
    }

    public void keyReleased(KeyEvent keyevent) {
    }

    /**
     * Paste state is set before showing because setVisible(true) on a modal dialog blocks until
     * the dialog is hidden. If the cast or call fails, the failure is logged and the dialog still
     * opens.
     */
    public void setVisible(boolean state, boolean pasteMenuState) {
        if (state) {
            try{
                ((ReportMenuBar) this.getJMenuBar()).setPasteEnabled(pasteMenuState);
            }catch(Exception ex){
                LOGGER.log(Level.FINEST, "Failed to update state of the 'Paste' menu item", ex);
            }
        }
        super.setVisible(state);
    }
    public void setVisible(boolean state) {
        // Hiding clears the format section selection in the master section panel. The Close menu
        // item passes through this path too.
        if(!state && reportMain.designPanel.rulerPanel.getMasterSectionPanel() != null)
            reportMain.designPanel.rulerPanel.getMasterSectionPanel().deselectFormatSection();
        super.setVisible(state);
    }

    void updatePanel() {
        if (reportMain.designPanel.rulerPanel != null && reportMain.designPanel.rulerPanel.getMasterSectionScrollPane() != null) {
            JPanel contentPane = (JPanel) getContentPane();
            // Removes the old pane before adding the current one, so the content pane holds only
            // one. When the ruler panel has no master section pane, the checks above leave
            // everything unchanged.
            contentPane.remove(scrollPane);
            scrollPane = reportMain.designPanel.rulerPanel.getMasterSectionScrollPane();
            contentPane.add(scrollPane, "Center");
            validate();
            repaint();
        }
    }

    void setParentPanel(JPanel p) {
        this.parentPanel = p;
    }

    public JPanel getParentPanel() {
        return parentPanel;
    }

}
