/*
 * Offers three number formats with a live sample, backed by two format objects: lnf serves the
 * locale choice, and nf serves both fixed point and scientific, told apart by its sciExp flag.
 * getformat picks one of them from the selected radio button, and showSample formats SAMPLE with
 * it. A change of radio button, or an edit in the Format dialog, updates the sample and then
 * notifies listeners through fireEvent with id 0. The starting choice comes from the format passed
 * in and is set before any item listener is attached.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.IFormat;
import sellerio.util.LocaleNumericFormat;
import sellerio.util.NumericFormat;

/**
 * Lets the user choose a locale-specific, fixed point or scientific number format, edit the fixed
 * point one in a dialog, and see a sample number in the chosen format.
 */
public class NumericSamplePanel extends PanelAction implements ItemListener
{
    /**
     * A negative value with nine integer and six fraction digits, formatted by showSample.
     */
    private static final double SAMPLE = -999999999.999999;

    JFrame frame;
    JRadioButton chkLocale, chkFixed, chkScientific;
    JButton btnFormat;
    JLabel sampleText;

    /**
     * Null until a NumericFormat is passed in or fixed point or scientific is first chosen.
     */
    NumericFormat nf;
    /**
     * Null when a NumericFormat was passed in, until the locale choice is made.
     */
    LocaleNumericFormat lnf;

    public NumericSamplePanel(JFrame frame, IFormat format)
    {
        this.frame = frame;

        ButtonGroup group = new ButtonGroup();
        chkLocale = new JRadioButton(LanguageEncoder.getText("Locale-specific fixed point"), true);
        chkFixed = new JRadioButton(LanguageEncoder.getText("Fixed point"), false);
        chkScientific = new JRadioButton(LanguageEncoder.getText("Scientific"), false);
        btnFormat = new JButton(LanguageEncoder.getText("Format..."));
        // The button's clicks reach this panel's actionPerformed, through PanelAction implementing
        // ActionListener.
        btnFormat.addActionListener(this);

        JPanel options = new JPanel(new BorderLayout());
        JPanel choices = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JRadioButton b : new JRadioButton[] { chkLocale, chkFixed, chkScientific })
        {
            group.add(b);
            choices.add(b);
        }
        JPanel plFormat = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        plFormat.add(btnFormat);
        options.add("Center", choices);
        options.add("South", plFormat);
        options.setBorder(new TitledBorder(LanguageEncoder.getText("Format Options")));

        // fixed point and scientific share one NumericFormat and differ only in sciExp
        if (format instanceof NumericFormat)
        {
            nf = (NumericFormat) format;
            // Selecting either button deselects chkLocale, since all three share the group.
            if (nf.sciExp)
                chkScientific.setSelected(true);
            else
                chkFixed.setSelected(true);
        }
        else if (format instanceof LocaleNumericFormat)
            lnf = (LocaleNumericFormat) format;
        else
            lnf = LocaleNumericFormat.getNumberInstance();
        // Attached only now, so the setSelected calls above do not run itemStateChanged or fire an
        // event.
        for (JRadioButton b : new JRadioButton[] { chkLocale, chkFixed, chkScientific })
            b.addItemListener(this);

        sampleText = new JLabel();
        JPanel bpanel = new JPanel(new BorderLayout());
        bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Sample")));
        bpanel.add("Center", sampleText);

        setLayout(new BorderLayout());
        add("Center", options);
        add("South", bpanel);
        // At this point either nf is set and fixed point or scientific is selected, or lnf is set
        // and locale is selected, so getformat never gives null here.
        showSample();
    }

    /**
     * Creates the format of the chosen kind when there is none yet.
     */
    public void itemStateChanged(ItemEvent e)
    {
        // Reads the current selection rather than the event, so the result is the same whichever
        // button's event arrives.
        if (chkLocale.isSelected())
        {
            if (lnf == null)
                lnf = LocaleNumericFormat.getNumberInstance();
        }
        else
        {
            if (nf == null)
                nf = new NumericFormat();
            // Switching between fixed point and scientific keeps nf's other settings and only
            // flips this flag.
            nf.sciExp = chkScientific.isSelected();
        }
        showSample();
        fireEvent(this, 0);
    }

    /**
     * The Format button edits the fixed point format.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Reachable only while fixed point is selected, because showSample enables the button only
        // then, so nf is set.
        FixedPointDialog fpd = new FixedPointDialog(frame, LanguageEncoder.getText("Fixed Point..."), nf);
        fpd.setVisible(true);
        // nf becomes whatever the dialog's getFormat returns, so the dialog decides what a cancel
        // leaves in place.
        nf = fpd.getFormat();
        showSample();
        fireEvent(this, 0);
    }

    private void showSample()
    {
        // Scientific shares nf, yet only the fixed point choice may edit it.
        btnFormat.setEnabled(chkFixed.isSelected());
        sampleText.setText(getformat().format(Double.valueOf(SAMPLE)));
    }

    /**
     * For example, with scientific selected this returns nf with sciExp true.
     */
    public IFormat getformat()
    {
        if (chkLocale.isSelected())
            return lnf;
        return nf;
    }
}
