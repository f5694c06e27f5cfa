/*
 * Lets the user edit the input parameter definitions of a chart's query, then enter their values
 * and reload the chart. The constructor embeds the main panel of an INParametersDialog built from
 * the chart's QueryFileInfo. On OK the edited info is stored on the chart, saved to the query file
 * when one is named, and an EnterInParamDialog is opened for values; that dialog reports back
 * through actionPerformed, which copies the values into the query's input set, reloads ChartMain
 * and closes this dialog. Failures are logged and shown in message boxes, leaving this dialog
 * open.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;

import sellerio.common.paramquery.EnterInParamDialog;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.datasourcemanager.manager.INParametersDialog;

public class ParamDialog extends QbDialog implements ActionListener {
    private static final Logger LOGGER = Logger.getLogger(ParamDialog.class.getName());
    ChartMain chartmain;
    JButton okButton;
    JButton cancelButton;
    INParametersDialog step32;
    EnterInParamDialog enterDialog;


    public ParamDialog(ChartMain chartmain) throws Exception {
        super(findFrame(chartmain), LanguageEncoder.getText("Parameter Dialog"), true);
        this.chartmain = chartmain;
        step32 = new INParametersDialog(this,
                chartmain.chart.getQueryFileInfo(), true, false,
                0);

        JPanel mainPanel = step32.getMainPanel();
        JPanel cop = (JPanel) getContentPane();
        cop.setLayout(new BorderLayout());

        setBackground(Color.lightGray);

        JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        okPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        cop.add("Center", mainPanel);
        cop.add("South", okPanel);

        pack();
        validate();
        setCenter();
    }

    /**
     * Centers the dialog at its preferred height; a dialog wider than the main window's preferred
     * width is set to 70% of the screen width. Example: a 1920-wide screen, a 1500-wide dialog and
     * a 1200-wide main window give width 1344 and x 288.
     */
    private void setCenter() {
        Dimension screenSize = getToolkit().getScreenSize();
        Dimension dialogSize = getPreferredSize();

        int width = dialogSize.width;
        int height = dialogSize.height;
        int p_width = chartmain.getPreferredSize().width;

        // limit the dialog width if it is wider than the main window
        if (width > p_width)
            width = (int) (screenSize.width * 0.70);

        int x = (screenSize.width - width) / 2;
        int y = (screenSize.height - height) / 2;
        setBounds(x, y, width, height);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == okButton) {
            // When makeCurrParam returns false nothing else happens and the dialog stays open.
            if (step32.makeCurrParam()) {
                QueryFileInfo info = step32.getQueryFileInfo();
                chartmain.chart.setQueryFileInfo(info);
                try {
                    // Saving is skipped when no file name is set or it is blank; a save failure
                    // returns before the value dialog opens.
                    if (chartmain.chart.queryFilename != null
                            && !chartmain.chart.queryFilename.trim().equals(
                            "")) {
                        info.saveFile(chartmain.chart.queryFilename);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Cannot save query file", ex);
                    new MessageDialog(chartmain,
                            LanguageEncoder.getText( "Error")).show(LanguageEncoder.getText("Cannot save query file")
                            + "\n" + ex.toString());
                    return;
                }

                // The previous value dialog is detached first, so only the newest one can reach
                // the reload branch below.
                try {
                    // Input Parameter Dialog, if needed
                    if (enterDialog != null)
                        enterDialog.removeActionListener(this);

                    try {
                        enterDialog = new EnterInParamDialog(findFrame(this),
                                info, true);
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINEST, "Can't initialize EnterInParamDialog", ex);
                        enterDialog = null;
                        throw ex;
                    }
                    // If the constructor above failed, enterDialog is cleared and the outer catch
                    // reports the original exception.
                    enterDialog.addActionListener(this);
                    enterDialog.setVisible(true);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Cannot read database", ex);
                    new MessageDialog(chartmain,
                            LanguageEncoder.getText( "Error")).show(LanguageEncoder.getText("Cannot read database")
                            + "\n" + ex.toString());
                    return;
                }

            }
        } else if (source == cancelButton) {
            setVisible(false);
            dispose();
        }
        // from EnterInParamDialog
        else if (source == enterDialog) {

            // Reached when the value dialog fires: its values go into the input set of the chart's
            // query info, then the data is reloaded; if the reload fails this dialog stays open
            // after the message.
            QueryFileInfo info = chartmain.chart.getQueryFileInfo();
            QueryInParamSet inSet = info.getInSet();
            inSet.setParameter(enterDialog.getInParamValue());
            try {
                chartmain.do_Reload();
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Cannot read data from database", ex);
                String message = LanguageEncoder.getText(
                		"Cannot read data from database.  Please make sure the attributes are correct")
                        + " " + ex.toString();
                new MessageDialog(chartmain, LanguageEncoder.getText(
                        "Error")).show(message);
                return;
            }

            setVisible(false);
            dispose();
        }
    }

}
