/*
 * Shows a modal dialog that edits one format value, picking its editor panel by a numeric type
 * code and adding OK and Cancel below it. The constructor builds, sizes, centres and shows the
 * dialog, and it blocks until either button closes it. Callers then read getFormat for the result
 * and isModified to learn whether OK was pressed.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.designer.DateTimeSamplePanel;
import sellerio.reportdesigner.designer.LogicalPanel;
import sellerio.reportdesigner.designer.NumericSamplePanel;
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.designer.StringPanel;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LogicalFormat;

public class GlobalSetFormatDialog extends JDialog implements ActionListener {
    private JButton okButton;
    private JButton cancelButton;
    private ReportMain reportMain;
    private IFormat initFormat;
    private int type;
    private JPanel formatPanel;
    /**
     * Set only by OK; Cancel leaves it false.
     */
    private boolean modified = false;

    public GlobalSetFormatDialog(ReportMain pMain, IFormat pInitFormat, int pType) {
        super(pMain, LanguageEncoder.getText("Set Format ..."), true);
        reportMain = pMain;
        initFormat = pInitFormat;
        type = pType;

        init();
        setPosition();
        // Because the dialog is modal, this call returns only after OK or Cancel hides it.
        setVisible(true);
    }

    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init() {
        setBackground(Color.lightGray);
        // Type codes: 7 is string and 0 is logical; 9, 8 and 10 are date-time panels that differ
        // only in their first two flags; any other value gets the numeric panel.
        if (type == 7) {
            formatPanel = new StringPanel(reportMain, initFormat);
        } else if (type == 0) {
            // Type 0 needs initFormat to be a LogicalFormat, because the next line casts it to
            // seed the panel.
            formatPanel = new LogicalPanel(true);
            ((LogicalPanel) formatPanel).setFormat(((LogicalFormat) initFormat).getformat());
        } else if (type == 9) {
            formatPanel = new DateTimeSamplePanel(reportMain, initFormat, false, true, true);
        } else if (type == 8) {
            formatPanel = new DateTimeSamplePanel(reportMain, initFormat, true, false, true);
        } else if (type == 10) {
            formatPanel = new DateTimeSamplePanel(reportMain, initFormat, true, true, true);
        } else {
            formatPanel = new NumericSamplePanel(reportMain, initFormat);
        }

        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);

        p2.add(okButton);
        p2.add(cancelButton);

        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", formatPanel);
        contentPane.add("South", p2);

        pack();
    }

    /**
     * Returns the format passed in unless OK replaced it.
     */
    public IFormat getFormat() {
        return initFormat;
    }

    public void actionPerformed(ActionEvent e) {
        // OK replaces initFormat with the format read from whichever panel was built; Cancel skips
        // this step.
        if (e.getSource() == okButton) {
            modified = true;
            if (formatPanel instanceof NumericSamplePanel) {
                initFormat = ((NumericSamplePanel) formatPanel).getformat();
            } else if (formatPanel instanceof DateTimeSamplePanel) {
                initFormat = ((DateTimeSamplePanel) formatPanel).getFormat();
            } else if (formatPanel instanceof LogicalPanel) {
                // The logical panel yields an int code, which is wrapped in a new LogicalFormat.
                initFormat = new LogicalFormat(((LogicalPanel) formatPanel).getFormatInt());
            } else if (formatPanel instanceof StringPanel) {
                initFormat = ((StringPanel) formatPanel).getFormat();
            }
        }
        // Both buttons end here, and hiding the dialog lets the constructor's blocking setVisible
        // call return.
        setVisible(false);
        dispose();
    }

    public boolean isModified() {
        return modified;
    }
}
