/*
 * Radio-button panel that chooses how a number is formatted (locale fixed point, fixed point,
 * scientific or barcode) and edits the chosen format through a dialog. It keeps one object per
 * kind: lnf, nf and bf. nf is shared by fixed point and scientific through its sciExp flag, so
 * switching buttons keeps each kind's settings. itemStateChanged creates a missing format object
 * and showFormatDialog replaces it with the dialog's result; both then call fireEvent so that
 * listeners can re-read getformat or getSampleText.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LocaleNumericFormat;
import sellerio.reportdesigner.util.NumericFormat;

/**
 * Specialized configuration panel for numbers.
 *
 */
public class NumericPanel extends PanelAction implements ItemListener {

    private static final Logger LOGGER = Logger.getLogger(NumericPanel.class.getName());
    /**
     * Owner window for the format dialogs opened by the Format button.
     */
    JFrame frame;
    ButtonGroup group;
    JRadioButton chkLocaleFixed;
    JRadioButton chkFixed;
    JRadioButton chkBarcode;
    JRadioButton chkScientific;
    JButton btnFormat;
    NumericFormat nf;
    LocaleNumericFormat lnf;
    BarcodeFormat bf;

    public NumericPanel(JFrame frame, final IFormat format, final boolean allowBarcode) {
        this.frame = frame;
        init(format, allowBarcode);
    }

    private void init(IFormat format, boolean allowBarcode) {
        group = new ButtonGroup();
        JPanel plLocaleFixed = new JPanel(new FlowLayout(FlowLayout.LEFT));
        plLocaleFixed.add(chkLocaleFixed = new JRadioButton(LanguageEncoder.getText("Locale-specific fixed point"), true));
        chkLocaleFixed.addItemListener(this);
        group.add(chkLocaleFixed);
        JPanel plFixed = new JPanel(new FlowLayout(FlowLayout.LEFT));
        plFixed.add(chkFixed = new JRadioButton(LanguageEncoder.getText("Fixed point"), false));
        chkFixed.addItemListener(this);
        group.add(chkFixed);
        // The barcode button joins the group even when it is not shown, so a BarcodeFormat passed
        // in still selects it, and getformat returns it, while allowBarcode is false.
        chkBarcode = new JRadioButton(LanguageEncoder.getText("Barcode"), false);
        if (allowBarcode) {
            plFixed.add(chkBarcode);
            chkBarcode.addItemListener(this);
        }
        group.add(chkBarcode);
        JPanel plBottom = new JPanel(new BorderLayout());
        JPanel plScientific = new JPanel(new FlowLayout(FlowLayout.LEFT));
        plScientific.add(chkScientific = new JRadioButton(LanguageEncoder.getText("Scientific"), false));
        chkScientific.addItemListener(this);
        group.add(chkScientific);
        JPanel plFormat = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnFormat = new JButton(LanguageEncoder.getText("Format..."));
        btnFormat.addActionListener(this);
        plFormat.add(btnFormat);
        plBottom.add("West", plScientific);
        plBottom.add("East", plFormat);
        setLayout(new BorderLayout());
        add("North", plLocaleFixed);
        add("Center", plFixed);
        add("South", plBottom);
        // The format's type decides the initial button. setSelected fires itemStateChanged, which
        // only creates objects that are still null, so it keeps the object assigned here.
        if (format instanceof NumericFormat) {
            nf = (NumericFormat) format;
            if (nf.sciExp) {
                chkScientific.setSelected(true);
            } else {
                chkFixed.setSelected(true);
            }
        } else if (format instanceof LocaleNumericFormat) {
            this.lnf = (LocaleNumericFormat) format;
            chkLocaleFixed.setSelected(true);
        } else if (format instanceof BarcodeFormat) {
            this.bf = (BarcodeFormat) format;
            chkBarcode.setSelected(true);
        } else {
            // No button is forced on here, so chkLocaleFixed stays selected from its constructor
            // and its default format is created here.
            LOGGER.warning("Invalid format");
            lnf = LocaleNumericFormat.getNumberInstance();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // This runs both for the button losing selection and for the one gaining it, and the
        // branch follows whatever is selected at call time. Fixed and scientific share nf, so
        // switching between them only flips sciExp and keeps nf's other settings.
        if (chkFixed.isSelected()) {
            if (nf == null) {
                nf = new NumericFormat();
            }
            nf.sciExp = false;
        } else if (chkScientific.isSelected()) {
            if (nf == null) {
                nf = new NumericFormat();
            }
            nf.sciExp = true;
        } else if (chkLocaleFixed.isSelected()) {
            if (lnf == null) {
                lnf = LocaleNumericFormat.getNumberInstance();
            }
        } else if (chkBarcode.isSelected()) {
            if (bf == null) {
                //By default set to barcode type 0
                bf = new BarcodeFormat(0);
            }
        }
        fireEvent(this, 0);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog blocks until closed, so the event fires only after the new format has been
        // stored.
        showFormatDialog();
        fireEvent(this, 0);
    }

    /**
     * Each dialog is modal, so getFormat is read only after the user closes it, and its result
     * replaces the stored object for the selected kind.
     */
    private void showFormatDialog() {
        if (chkLocaleFixed.isSelected()) {
            LocaleFixedPointDialog lfpd = new LocaleFixedPointDialog(
                    frame,
                    LanguageEncoder.getText("Locale-specific fixed point..."), lnf);
            lfpd.setVisible(true);
            lnf = lfpd.getFormat();
        } else if (chkFixed.isSelected()) {
            FixedPointDialog fpd = new FixedPointDialog(frame,
                    LanguageEncoder.getText("Fixed Point..."), nf);
            fpd.setVisible(true);
            nf = fpd.getFormat();
        } else if (chkScientific.isSelected()) {
            ScientificDialog sd = new ScientificDialog(frame,
                    LanguageEncoder.getText("Scientific..."), nf);
            sd.setVisible(true);
            nf = sd.getFormat();
        } else if (chkBarcode.isSelected()) {
            NumericBarcodeDialog nbd = new NumericBarcodeDialog(frame,
                    LanguageEncoder.getText("Barcode..."), bf);
            nbd.setVisible(true);
            bf = nbd.getFormat();
        }
    }

    /**
     * Returns null only when no radio button is selected.
     */
    public IFormat getformat() {
        if (chkLocaleFixed.isSelected()) {
            return lnf;
        } else if (chkFixed.isSelected() || chkScientific.isSelected()) {
            return nf;
        } else if (chkBarcode.isSelected()) {
            return bf;
        } else {
            return null;
        }

    }

    /**
     * A barcode format gets a label instead of a formatted number. Other formats render the fixed
     * value -999999999.999999, which is negative and has nine integer digits and six decimals. The
     * method returns null when getformat gives null.
     */
    public String getSampleText() {
        if (getformat() != null) {
            if (getformat() instanceof BarcodeFormat) {
                return LanguageEncoder.getText("Barcode");
            }
            return getformat().format(-999999999.999999);
        } else {
            LOGGER.finest("Format is null");
        }
        return null;
    }
}
