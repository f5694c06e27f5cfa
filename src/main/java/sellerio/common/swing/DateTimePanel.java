/*
 * Lets the user choose between a locale-specific and a standard date/time format with two radio
 * buttons, and edit the chosen one through a Format button. The showDate and showTime flags decide
 * which kind of value is formatted: both means Timestamp, time only means Time, otherwise Date.
 * Each format object is created lazily on first selection and replaced by the result of its edit
 * dialog. After any change the panel fires its inherited event, so a listener can refresh itself,
 * for example from getSampleText with its fixed demo values.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.DateTimeFormat;
import sellerio.util.IFormat;
import sellerio.util.LocaleDateTimeFormat;

public class DateTimePanel extends PanelAction implements ItemListener
{
    /**
     * Fixed sample values built with deprecated java.sql constructors, used only by getSampleText.
     */
    static Timestamp timestamp_demo = new Timestamp(97, 10, 10, 22, 19, 4, 2000);
    static Time time_demo = new Time(22, 19, 4);
    static Date date_demo = new Date(97, 10, 1);

    JFrame frame;

    JRadioButton chkLocale, chkStandard;
    JButton btnFormat;

    /**
     * showHide is only passed on to the standard format dialog.
     */
    boolean showDate, showTime, showHide;
    /**
     * Only one of dtf and ldtf is in use at a time: getFormat returns the one whose radio button
     * is selected.
     */
    DateTimeFormat dtf;
    LocaleDateTimeFormat ldtf;

    ButtonGroup bg;

    public DateTimePanel(JFrame frame, IFormat format, boolean showDate, boolean showTime, boolean showHide)
    {
        this.frame = frame;
        this.showDate = showDate;
        this.showTime = showTime;
        this.showHide = showHide;
        init(format);
    }

    private void init(IFormat format)
    {
        JPanel plLocale = new JPanel(new FlowLayout(FlowLayout.LEFT));
        plLocale.add(chkLocale = new JRadioButton(LanguageEncoder.getText("Locale-specific"), true));
        chkLocale.addItemListener(this);

        JPanel plBottom = new JPanel(new BorderLayout());

        JPanel plStandard = new JPanel(new FlowLayout(FlowLayout.LEFT));
        plStandard.add(chkStandard = new JRadioButton(LanguageEncoder.getText("Standard"), false));
        chkStandard.addItemListener(this);

        bg = new ButtonGroup();
        bg.add(chkLocale);
        bg.add(chkStandard);

        JPanel plFormat = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnFormat = new JButton(LanguageEncoder.getText("Format..."));
        btnFormat.addActionListener(this);
        plFormat.add(btnFormat);

        plBottom.add("West", plStandard);
        plBottom.add("East", plFormat);

        this.setLayout(new BorderLayout());

        this.add("North", plLocale);
        this.add("South", plBottom);

        // select the radio button matching the given format
        if (format instanceof DateTimeFormat)
        {
            dtf = (DateTimeFormat) format;
            chkStandard.setSelected(true);
        }
        else if (format instanceof LocaleDateTimeFormat)
        {
            ldtf = (LocaleDateTimeFormat) format;
            chkLocale.setSelected(true);
        }
        else
        {
            // A null or unknown format leaves both fields null until the user toggles a radio
            // button.
            System.out.println("DateTimePanel: should not happen");
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (!(chkStandard.isSelected() || chkLocale.isSelected())) return;

        if (chkStandard.isSelected())
        {
            if (dtf == null) dtf = new DateTimeFormat();
        }
        else if (chkLocale.isSelected())
        {
            if (ldtf == null)
            {
                // If neither showDate nor showTime is set, no locale format is made, so getFormat
                // can return null.
                if (showDate && !showTime) ldtf = LocaleDateTimeFormat.getDateInstance();
                else if (!showDate && showTime) ldtf = LocaleDateTimeFormat.getTimeInstance();
                else if (showDate && showTime) ldtf = LocaleDateTimeFormat.getDateTimeInstance();
            }
        }
        // This runs for each item event, and a switch produces one event on each button, so
        // listeners hear of it twice.
        fireEvent(this, 0);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!(chkStandard.isSelected() || chkLocale.isSelected())) return;

        showFormatDialog();

        fireEvent(this, 0);
    }

    private void showFormatDialog()
    {
        if (chkLocale.isSelected())
        {
            LocaleDateTimeDialog ldtd = new LocaleDateTimeDialog(frame, LanguageEncoder.getText("Locale-specific..."), ldtf);
            ldtd.setVisible(true);
            // The format is read back right after setVisible returns and replaces the current one.
            ldtf = ldtd.getFormat();
        }
        else if (chkStandard.isSelected())
        {
            StandardDateTimeDialog sdtd = new StandardDateTimeDialog(frame, LanguageEncoder.getText("Standard..."), dtf, showDate, showTime, showHide);
            sdtd.setVisible(true);
            dtf = sdtd.getFormat();
        }
    }

    public String formatValue(String value)
    {
        // Parses JDBC escape text. For a time-only panel, "yyyy-mm-dd hh:mm:ss.fff" is cut to
        // "hh:mm:ss" before Time.valueOf; for a date-only panel, everything after the first space
        // is dropped.
        int spacePos = value.indexOf(' ');
        if(showTime)
        {
            if(showDate) return formatValue(Timestamp.valueOf(value));
            // Both cuts are skipped when the text has no space or dot, so a bare "hh:mm:ss" is
            // used as is.
            if(spacePos != -1) value = value.substring(spacePos+1);
            int dotPos = value.indexOf('.');
            if(dotPos != -1) value = value.substring(0, dotPos);
            return formatValue(Time.valueOf(value));
        }
        if(spacePos != -1) value = value.substring(0, spacePos);
        return formatValue(Date.valueOf(value));
    }

    public String formatValue(java.sql.Date value)
    {
        return getFormat().format(value);
    }
    public String formatValue(Time value)
    {
        return getFormat().format(value);
    }
    public String formatValue(Timestamp value)
    {
        return getFormat().format(value);
    }

    public IFormat getFormat()
    {
        if (chkLocale.isSelected())
        {
            return ldtf;
        }
        else if (chkStandard.isSelected())
        {
            return dtf;
        }
        else
            return null;
    }

    public String getSampleText()
    {
        if(showTime)
        {
            if(showDate) return formatValue(timestamp_demo);
            else return formatValue(time_demo);
        }
        else return formatValue(date_demo);
    }
}
