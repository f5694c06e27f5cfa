package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.IFormat;

/**
 * Panel that handles configuration options for numbers.
 *
 */
public class NumericSamplePanel extends PanelAction {

    NumericPanel npanel;
    JLabel sampleText;

    /**
     * Creates panel that configures formatting options for numbers.
     *
     * @param frame the parent frame used to show the format dialogs.
     * @param format format used to initialize the default settings of the
     * components
     */
    public NumericSamplePanel(JFrame frame, IFormat format) {
        this(frame, format, true);
    }

    /**
     * Creates panel that configures formatting options for numbers.
     *
     * @param frame the parent frame used to show the format dialogs.
     * @param format format used to initialize the default settings of the
     * components
     * @param allowBarcode flag that indicates whether to show barcode options
     */
    public NumericSamplePanel(JFrame frame, IFormat format, boolean allowBarcode) {
        setLayout(new BorderLayout());
        JPanel opanel = new JPanel();
        opanel.setBorder(new TitledBorder(LanguageEncoder.getText("Format Options")));
        opanel.setLayout(new BorderLayout());
        npanel = new NumericPanel(frame, format, allowBarcode);
        npanel.addActionListener(this);
        opanel.add("Center", npanel);
        add("Center", opanel);
        // The initial sample is read after the NumericPanel is fully built; it can be null if that
        // panel has no format yet.
        sampleText = new JLabel(npanel.getSampleText());
        JPanel bpanel = new JPanel();
        bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Sample")));
        bpanel.setLayout(new BorderLayout());
        bpanel.add("Center", sampleText);
        add("South", bpanel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        sampleText.setText(npanel.getSampleText());
    }

    /**
     * Returns the current format in this panel
     */
    public IFormat getformat() {
        return npanel.getformat();
    }
}
