/*
 * Lets the user pick a locale-specific or a standard date/time format with two grouped radio
 * buttons, and edit the chosen kind in a matching dialog opened by the Format button. One format
 * object is kept for each kind, so switching back and forth keeps what was edited, and getFormat
 * returns the one that belongs to the selected button. The showDate and showTime flags decide
 * which locale default is built and which fixed demo value getSampleText formats. After each radio
 * change and each dialog, fireEvent is called so that a listener can refresh its preview.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.DateTimeFormat;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LocaleDateTimeFormat;

public class DateTimePanel extends PanelAction implements ItemListener
{
	private static final Logger LOGGER = Logger.getLogger(DateTimePanel.class.getName());

	/**
	 * Fixed demo values that getSampleText formats for the preview; showDate and showTime decide
	 * which one is used.
	 */
	static Timestamp timestamp_demo = new Timestamp(97,10,10,22,19,4,2000);
	static Time time_demo = new Time(22,19,4);
	static Date  date_demo = new Date(97,10,1);

	JFrame frame;
	ButtonGroup group;
	JRadioButton chkLocale;
	JRadioButton chkStandard;
	JButton btnFormat;
	
	boolean showDate;
	boolean showTime;
	boolean showHide;
	
	/**
	 * Each kind keeps its own format, and the one that is not selected is kept rather than
	 * cleared.
	 */
	DateTimeFormat dtf;	
	LocaleDateTimeFormat ldtf;

	public DateTimePanel(JFrame frame,IFormat format,boolean showDate,boolean showTime,boolean showHide)
	{
		this.frame=frame;
		this.showDate = showDate;
		this.showTime = showTime;
		this.showHide = showHide;
		this.init(format);  
	}
  private void init(IFormat format)
	{
		group = new ButtonGroup();	
        JPanel plLocale = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Item listeners are attached before the incoming format is applied below, so selecting a
        // button there already runs itemStateChanged.
        plLocale.add(chkLocale = new JRadioButton(LanguageEncoder.getText("Locale-specific"),true));
        chkLocale.addItemListener(this);
        Panel plBottom = new Panel(new BorderLayout());
        Panel plStandard = new Panel(new FlowLayout(FlowLayout.LEFT));
        plStandard.add(chkStandard = new JRadioButton(LanguageEncoder.getText("Standard"),false));
        chkStandard.addItemListener(this);
        group.add(chkLocale);
      	group.add(chkStandard);
		JPanel plFormat = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnFormat = new JButton(LanguageEncoder.getText("Format..."));
        btnFormat.addActionListener(this);
        plFormat.add(btnFormat);
        plBottom.add("West",plStandard);
        plBottom.add("East",plFormat);
        setLayout(new BorderLayout());
        add("North",plLocale);
        add("South",plBottom);
        // The radio button matching the incoming format is selected; if the format is neither
        // kind, the locale button stays selected from its construction and its default format is
        // created here.
        if (format instanceof DateTimeFormat)
        {
        	// dtf is assigned before the standard button is selected because that selection fires
        	// itemStateChanged, which would otherwise build a fresh DateTimeFormat in its place.
        	dtf = (DateTimeFormat) format;
        	chkStandard.setSelected(true);
           }
        else if (format instanceof LocaleDateTimeFormat)
        {
        	ldtf = (LocaleDateTimeFormat) format;   
            chkLocale.setSelected(true);
         	}
        else {
        LOGGER.warning("DateTimePanel: should not happen");
        // Called directly with a null event; since the locale button is selected, this builds the
        // default ldtf.
        itemStateChanged(null);
        }
 	}

  /**
   * Creates a format for the selected kind only when none exists yet. For the locale kind the
   * flags choose the factory: date only gives a date instance, time only a time instance, and both
   * a date-time instance. With neither flag set, ldtf stays null.
   */
  public void itemStateChanged(ItemEvent e)
  {
	if (chkStandard.isSelected())
        {
			if (dtf == null) {
            dtf = new DateTimeFormat();
            	}
			}
    else if (chkLocale.isSelected())
                        if (ldtf == null) {
                        if (showDate && !showTime)
                        ldtf = LocaleDateTimeFormat.getDateInstance();
                        else if (!showDate && showTime)
                        ldtf = LocaleDateTimeFormat.getTimeInstance();
                        else if (showDate && showTime)
                        ldtf = LocaleDateTimeFormat.getDateTimeInstance();
    					}         
    // Fires on every item event, including the ones caused during init.
    fireEvent(this, 0);
	}

  public void actionPerformed(ActionEvent e)
	{
	  // The format is read back from the dialog once setVisible returns, and it replaces the
	  // stored format for the selected kind.
	  showFormatDialog();
	  fireEvent(this, 0);
	  }

  private void showFormatDialog()
    	{
    	if (chkLocale.isSelected())
    	{
    		LocaleDateTimeDialog ldtd = new LocaleDateTimeDialog(this.frame ,LanguageEncoder.getText("Locale-specific..."),ldtf);
    		ldtd.setVisible(true);
    		ldtf = ldtd.getFormat();		
        }
        else if (chkStandard.isSelected())
    	{
    		StandardDateTimeDialog sdtd = new StandardDateTimeDialog(this.frame, LanguageEncoder.getText("Standard..."),dtf,showDate,showTime,showHide);     		
    		sdtd.setVisible(true);
    		dtf = sdtd.getFormat();		
	        }
    }

    /**
     * Each overload returns null while the selected kind has no format, for example the locale
     * kind when both flags are false.
     */
    private String formatValue(Date value) {
        if (getFormat() != null) {
            return getFormat().format(value);
        } else {
            return null;
        }
    }

    private String formatValue(Time value) {
        if (getFormat() != null) {
            return getFormat().format(value);
        } else {
            return null;
        }
    }

    private String formatValue(Timestamp value) {
        if (getFormat() != null) {
            return getFormat().format(value);
        } else {
            return null;
        }
    }

    public IFormat getFormat()
	{
		if (this.chkLocale.isSelected())
		{
			return this.ldtf;
		}
		else if (this.chkStandard.isSelected())
		{
			return this.dtf;
		}
		else
			return null;
	}

	public String getSampleText()
{
// Time and date together use the timestamp and time alone uses the time; every other case,
// including neither flag, falls back to the date.
if (showTime)
	{
 	if  (showDate)
 	  return formatValue(timestamp_demo);
	else  
		return formatValue(time_demo);
	}
 else
	return formatValue(date_demo);
  }
}
