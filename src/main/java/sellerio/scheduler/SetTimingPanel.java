/*
 * Builds the scheduling step of a job wizard: the user picks one-time, regular-interval or
 * fixed-days runs, a begin and end date, and, for fixed days, either a list of clock times or a
 * from/to window with a repeat interval. Radio and checkbox changes go through itemStateChanged,
 * which enables only the controls that fit the current choice and opens the interval or fixed-days
 * sub-dialog when one is picked. On Next or Done, actionPerformed checks the dates, run times and
 * next run time before setValues copies everything into the owning PackageDialog's ScheduleObject.
 * preSetValues loads an existing ScheduleObject back into the controls, and minuteToString and
 * parseTime convert between minutes-since-midnight and text such as 9:30PM.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.JCalendar;
import sellerio.common.swing.JSpinField;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Listens to its own buttons and radio buttons; the owner reads isCancel, goBack and popWarning
 * after a button press to decide what to do next.
 */
public class SetTimingPanel extends JPanel implements ActionListener, ItemListener
{
	private JRadioButton oneTimeButton, timeIntervalButton, fixedDaysButton, dailyRunTime, dailyFixedInterval;
	private JTextField dailyRunTimeField;
	private TimePanel dailyStart, dailyEnd;
	private JSpinField intervalField;
	private JComboBox intervalTypeField;
	private JButton back, ok, cancel, done, setTimeIntervalButton, setDayIntervalButton;
	private JLabel startLabel, endLabel;
	private JButton changeBut1, changeBut2;
	/**
	 * Start and end are kept as full Calendar values; for one-time or indefinite runs the end date
	 * is still kept for the picker, but it is saved as -1.
	 */
	private Calendar startDate;
	private Calendar endDate;
	private JCheckBox runIndefinity;
	private Scheduler parent;
	/**
	 * Both sub-dialogs are created on first use and reused after that; while they are null,
	 * setValues skips their settings.
	 */
	private TimeIntervalDialog intervalDialog;
	private FixedDaysDialog fixedDaysDialog;
	private boolean isCancel = false;
	private boolean goBack = false;
	/**
	 * Shared with the sub-dialogs: they are pre-filled from it and write their accepted values
	 * back into it.
	 */
	private ScheduleObject schObj;
	/**
	 * While false, item events only resync which controls are enabled and never open a sub-dialog;
	 * init and preSetValues clear it while they select buttons in code.
	 */
	private boolean initDone = false;
	private boolean isEditMode = true;
	private JDialog parentDialog;
	private boolean isTabVersion;
	/**
	 * Set when the last Next or Done press showed a warning dialog, so the owner can tell that the
	 * panel refused to move on.
	 */
	private boolean popWarning = false;

	public SetTimingPanel(Scheduler organizer, JDialog parentDialog, ScheduleObject schObj, boolean editSchedule, boolean isTabVersion)
	{
		this.parentDialog = parentDialog;
		this.isEditMode = editSchedule;
		this.parent = organizer; 
		this.schObj = schObj;
		this.isTabVersion = isTabVersion;
		init();
	}
	
	void init()
	{
		// Cleared first so that selecting the default radio buttons below cannot open a
		// sub-dialog.
		initDone = false;
		
		//Create the GUI for this class...
		JPanel pTasks 			= new JPanel();
		JPanel pTimeInterval 	= new JPanel();
		JPanel pDayInterval 	= new JPanel();
		pTasks.setBorder(new TitledBorder(LanguageEncoder.getText("Schedule a job to run task"))); 
		pTasks.setLayout(new GridLayout(3, 1, 5, 5));
		pTimeInterval.setLayout(new BoxLayout(pTimeInterval, BoxLayout.X_AXIS));
		pDayInterval.setLayout(new BoxLayout(pDayInterval, BoxLayout.X_AXIS));
		
		oneTimeButton 		= new JRadioButton(LanguageEncoder.getText("One time only"));
		oneTimeButton.setSelected(true);
		timeIntervalButton 	= new JRadioButton(LanguageEncoder.getText("At a regular time interval"));
		setTimeIntervalButton = new JButton(LanguageEncoder.getText("Time Interval"));
		setTimeIntervalButton.addActionListener(this);
		setTimeIntervalButton.setEnabled(false);
		fixedDaysButton 	= new JRadioButton(LanguageEncoder.getText("On fixed days/dates every week/month"));
		setDayIntervalButton = new JButton(LanguageEncoder.getText("Day Interval"));
		setDayIntervalButton.addActionListener(this);
		setDayIntervalButton.setEnabled(false);
		ButtonGroup radio_gp = new ButtonGroup();
		radio_gp.add(oneTimeButton);
		radio_gp.add(timeIntervalButton);
		radio_gp.add(fixedDaysButton);
		
		//Add button to each radio button...
		pTasks.add(oneTimeButton);
		pTimeInterval.add(timeIntervalButton);
		pTimeInterval.add(setTimeIntervalButton);
		pTasks.add(pTimeInterval);
		pDayInterval.add(fixedDaysButton);		
		pDayInterval.add(setDayIntervalButton);
		pTasks.add(pDayInterval);
		
		//Get the dates...
		startDate = Calendar.getInstance();	
		// The new-job check in actionPerformed needs a start at least 5 minutes ahead, so a
		// 10-minute default passes it unless the panel sits open for more than 5 minutes.
		startDate.add(Calendar.MINUTE, 10);	//Default start is 10 minutes from now.
		endDate = Calendar.getInstance();
		// The default end is one day after the default start, for example start 14:10 today gives
		// end 14:10 tomorrow.
		endDate.add(Calendar.DATE, 1);
		endDate.add(Calendar.MINUTE, 10);
		
		//Get the dates panel for begin and end for these two dates to begin with..
		JPanel pBeginOn = new JPanel();
		pBeginOn.setBorder(new TitledBorder(LanguageEncoder.getText("Begin On"))); 
		pBeginOn.setLayout(new FlowLayout(FlowLayout.LEFT));
		startLabel = new JLabel(toString(startDate));
		pBeginOn.add(startLabel);
		changeBut1 = new JButton("change");
		changeBut1.addActionListener(this);
		pBeginOn.add(changeBut1);
		
		JPanel pEndOn = new JPanel();
		pEndOn.setBorder(new TitledBorder(LanguageEncoder.getText("End On"))); 
		pEndOn.setLayout(new FlowLayout(FlowLayout.LEFT));
		endLabel = new JLabel(toString(endDate));
		pEndOn.add(endLabel);
		changeBut2 = new JButton("change");
		changeBut2.addActionListener(this);
		pEndOn.add(changeBut2);
		pEndOn.add(runIndefinity = new JCheckBox(LanguageEncoder.getText("Run Indefinitely"), false));
		runIndefinity.addItemListener(this);
		
		//Get the datePanel.
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new GridLayout(2, 1, 5, 5));
		datePanel.add(pBeginOn);
		datePanel.add(pEndOn);
		
		//Add okay, cancel and back button panel.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		back = new JButton(LanguageEncoder.getText("Back"));
		ok = new JButton(LanguageEncoder.getText("Next"));
		cancel = new JButton(LanguageEncoder.getText("Cancel"));
		done = new JButton(LanguageEncoder.getText("Done"));
		
		//Back button,
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(back);
		back.addActionListener(this);
		buttonPanel.add(Box.createHorizontalGlue());
		
		//Okay button,
		buttonPanel.add(ok);
		buttonPanel.add(Box.createHorizontalGlue());
		
		//Cancel button,
		buttonPanel.add(cancel);
		buttonPanel.add(Box.createHorizontalGlue());
		
		//Done button,
		if (isEditMode)
		{
			buttonPanel.add(done);
			buttonPanel.add(Box.createHorizontalGlue());
		}
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		done.addActionListener(this);
		
		//Get the Daily Run times for this dialog..
		JPanel pDailyFrequency = new JPanel();
		pDailyFrequency.setBorder(new TitledBorder(LanguageEncoder.getText("Daily Frequency"))); 
		pDailyFrequency.setLayout(new GridLayout(2, 1, 5, 5));
		
		dailyRunTime = new JRadioButton(LanguageEncoder.getText("Set Run Times:"));
		dailyRunTime.setSelected(true);
		dailyFixedInterval = new JRadioButton(LanguageEncoder.getText("Set Fixed Interval"));
		
		ButtonGroup radio_gp2 = new ButtonGroup();
		radio_gp2.add(dailyRunTime);
		radio_gp2.add(dailyFixedInterval);
		
		JPanel pDailyRunTime = new JPanel();
		pDailyRunTime.setLayout(new FlowLayout(FlowLayout.LEFT));
		pDailyRunTime.add(dailyRunTime);
		pDailyRunTime.add(dailyRunTimeField = new JTextField(50));
	
		JPanel pDailyFixedInterval = new JPanel();
		pDailyFixedInterval.setLayout(new BoxLayout(pDailyFixedInterval, BoxLayout.X_AXIS));
		pDailyFixedInterval.add(dailyFixedInterval);
		pDailyFixedInterval.add(dailyStart = new TimePanel(LanguageEncoder.getText("From:")));
		pDailyFixedInterval.add(dailyEnd = new TimePanel(LanguageEncoder.getText("To:")));
		pDailyFixedInterval.add(new JLabel(LanguageEncoder.getText("Every")));
		intervalField = new JSpinField();
		intervalField.setMinimum(1);
		// The spinner starts in Hours mode, so it is capped at 23; itemStateChanged raises the cap
		// to 1440 when Minutes is chosen.
		intervalField.setMaximum(23);
		intervalTypeField = new JComboBox();
		intervalTypeField.addItem("Hours");
		intervalTypeField.addItem("Minutes");
		intervalTypeField.setSelectedIndex(0);
		intervalTypeField.addItemListener(this);
		pDailyFixedInterval.add(intervalField);
		pDailyFixedInterval.add(intervalTypeField);
		
		pDailyFrequency.add(pDailyRunTime);
		pDailyFrequency.add(pDailyFixedInterval);
		
		dailyRunTime.addItemListener(this);
		dailyFixedInterval.addItemListener(this);
		
		//Get the main panel for this setTiming panel...
		JPanel pMain = new JPanel();
		pMain.setLayout(new BorderLayout());
		pMain.add("North", pTasks);
		pMain.add("Center", datePanel);
		pMain.add("South", pDailyFrequency);
		
		oneTimeButton.addItemListener(this);
		timeIntervalButton.addItemListener(this);
		fixedDaysButton.addItemListener(this);
		
		setLayout(new BorderLayout());
		add("Center", pMain);
		add("South", buttonPanel);
		
		// With no schedule object supplied, a blank one is created and the panel is treated as a
		// new job, which makes the 5-minute start rule apply.
		if (schObj == null)
		{
			schObj = new ScheduleObject("", false);
			isEditMode = false;
		}
		// A null event only syncs the enabled state of all controls; initDone is still false here,
		// so no dialog opens.
		itemStateChanged(null);
		
		initDone = true;
	}
	
	String toString(Calendar cal)
	{
		// Uses the default locale's short date and time style, so the label text differs between
		// locales.
		return DateFormat.getInstance().format(cal.getTime());
	}
	
	/**
	 * Must run after init. The task option is set before the dates because setEndDate reads
	 * startDate and the one-time radio button.
	 */
	void preSetValues(ScheduleObject obj)
	{
		initDone = false;
		
		setTaskOption(obj.getTaskOption());		
		setStartDate(obj.getStartDate());		
		setEndDate(obj.getEndDate());
		
		itemStateChanged(null);
		
		// 23:59 is the default end of the daily window when the stored schedule has no fixed
		// interval.
		dailyEnd.setHour(23);
		dailyEnd.setMinute(59);
		
		//Task option 2: fixed days
		if (obj.getTaskOption() == ScheduleObject.FIXED_DAYS)
		{
			int [] specifyTime = obj.getSpecifyTime();
			
			if (specifyTime != null && specifyTime.length > 0)
			{
				String val = "";
				
				// Joins the stored run times into text such as "9:30AM, 1:05PM", the same format
				// parseTimeField reads back.
				for (int i = 0; i < specifyTime.length; i++)
				{
					if (i != 0)
						val += ", "+minuteToString(specifyTime[i]);
					else
						val = minuteToString(specifyTime[i]);
				}
				
				//Use the daily run time field instead...
				dailyRunTime.setSelected(true);
				dailyRunTimeField.setText(val);
			}
			else if (obj.getTimeInterval() > 0)
			{
				dailyFixedInterval.setSelected(true);
				
				int stTime = obj.getStartTime();
				
				// A negative stored start time is shown as midnight, and an end time of zero or
				// less as 23:59 (1439 minutes).
				if (stTime < 0)
					stTime = 0;
				
				dailyStart.setHour(stTime / 60);
				dailyStart.setMinute(stTime % 60);

				int edTime = obj.getEndTime();
				
				if (edTime <= 0)
					edTime = 23 * 60 + 59;
				
				dailyEnd.setHour(edTime / 60);
				dailyEnd.setMinute(edTime % 60);
					
				int interval = obj.getTimeInterval();
				
				// Whole hours are shown in Hours mode and anything else in minutes: 120 shows as 2
				// Hours, and 90 shows as 90 Minutes.
				if (interval % 60 == 0)
				{
					intervalTypeField.setSelectedIndex(0);
					intervalField.setMaximum(23);							
					intervalField.setValue(interval / 60);
				}
				else
				{
					intervalTypeField.setSelectedIndex(1);
					intervalField.setMaximum(60 * 24);
					intervalField.setValue(interval);
				}
			}
		}
		
		initDone = true;
	}
	
	boolean isCancel()
	{
		return isCancel;
	}
	
	boolean goBack()
	{
		return goBack;
	}
	
	void setValues(ScheduleObject schObj)
	{
		try
		{
			// Mirrors isWithinValidTimeRange, but the end date is written as -1 whenever the job
			// is one-time or runs indefinitely.
			schObj.setTaskOption(getTaskOption());	
			schObj.setStartDate(startDate == null ? -1 : startDate.getTime().getTime());	
			schObj.setEndDate(endDate == null || oneTimeButton.isSelected() || runIndefinity.isSelected() ? -1 : endDate.getTime().getTime());
			
			// The sub-dialog's values are written first; for fixed days, the daily settings below
			// then add the run times or the window and interval on top of them.
			if (timeIntervalButton.isSelected() && intervalDialog != null)
			{
				intervalDialog.setValues(schObj);
			}
			else if (fixedDaysButton.isSelected() && fixedDaysDialog != null)
			{
				fixedDaysDialog.setValues(schObj);
			}
			
			if (fixedDaysButton.isSelected()) {
				if (dailyRunTime.isSelected())
					schObj.setSpecifyTime(parseTimeField(dailyRunTimeField.getText()));
				else
				{
					schObj.setStartTime(dailyStart.getHour() * 60 + dailyStart.getMinute());
					schObj.setEndTime(dailyEnd.getHour() * 60 + dailyEnd.getMinute());
					if (intervalTypeField.getSelectedIndex() == 0)
						schObj.setTimeInterval(intervalField.getValue() * 60);
					else
						schObj.setTimeInterval(intervalField.getValue());
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Splits on commas, spaces and semicolons, so "9:30PM, 10:00PM;22:15" gives three entries in
	 * minutes since midnight. Empty text gives an empty array, and any bad token makes the whole
	 * call throw.
	 */
	int[] parseTimeField(String text) throws Exception
	{
		StringTokenizer stToken = new StringTokenizer(text, ", ;");
		Vector slot = new Vector();
		while (stToken.hasMoreTokens())
		{
			slot.add(Integer.valueOf(parseTime(stToken.nextToken())));
		}
		
		int [] val = new int[slot.size()];
		for (int i = 0; i < slot.size(); i++)
			val[i] = ((Integer)slot.elementAt(i)).intValue();
		
		return val;
	}
	
	/**
	 * Accepts 12-hour text with an AM or PM suffix, or 24-hour text with none. "9:30PM" starts at
	 * 720, adds 9 * 60 and 30, and gives 1290, the same as "21:30". A missing colon or a
	 * non-numeric part throws.
	 */
	int parseTime(String time) throws Exception
	{
		time = time.trim();
		int val = 0;
		boolean in24Clock = false;
		
		if (time.toUpperCase().endsWith("PM"))
		{
			val = 12 * 60;
		}
		else if (!time.toUpperCase().endsWith("AM"))
		{
			in24Clock = true;
		}
		
		// Removes the two-letter AM or PM suffix before the hours and minutes are split at the
		// colon.
		if (!in24Clock)
			time = time.substring(0, time.length() - 2);
		
		int idx = time.indexOf(':');
		int hrs = Integer.parseInt(time.substring(0, idx));
		
		if (in24Clock)
		{
			val += hrs * 60;
		}
		else
		{
			//12 AM/PM adds no hours
			if (hrs == 12)
				;
			else
				val += hrs * 60;
		}

		val += Integer.parseInt(time.substring(idx + 1));
		
		return val;
	}
	
	/**
	 * Reverses parseTime into 12-hour text: 1265 minutes becomes PM with 545 left, so hours are 9
	 * and minutes 5.
	 */
	String minuteToString(int time)
	{
		String val = "";
		
		if (time >= 12 * 60)
		{
			time = time - 12 * 60;
			val = "PM";
		}
		else
			val = "AM";
		
		int hrs = time / 60;			
		val = time % 60 + val;
		
		// A single-digit minute leaves three characters, such as "5PM", so a zero is added to give
		// ":05PM".
		if (val.length() == 3)
			val = ":0" + val;
		else
			val = ":" + val;
		
		// Hour zero is shown as 12, so 0 minutes becomes "12:00AM" and 720 becomes "12:00PM".
		if (hrs == 0)
			hrs = 12;
		
		return hrs + val;
	}
	
	/**
	 * Builds a throwaway ScheduleObject from the current controls and reports whether it yields
	 * any next run time. One-time and indefinite jobs pass without this check.
	 */
	private boolean isWithinValidTimeRange()
	{		
		if (oneTimeButton.isSelected())
			return true;

		//If you run indefinitely... there is no end date...
		if (runIndefinity.isSelected())
			return true;
		
		//Else this is a recurring task....
		//So we must ensure that it has time to process it...
		ScheduleObject schObj = new ScheduleObject("TESTING", false);
		schObj.setTaskOption(getTaskOption());	
		schObj.setStartDate(startDate == null ? -1 : startDate.getTime().getTime());	
		// Unlike setValues, the real end date is kept here, because only bounded recurring jobs
		// reach this point.
		schObj.setEndDate(endDate == null ? -1 : endDate.getTime().getTime());
			
		if (timeIntervalButton.isSelected() && intervalDialog != null)
		{
			intervalDialog.setValues(schObj);
		}
		else if (fixedDaysButton.isSelected() && fixedDaysDialog != null)
		{
			fixedDaysDialog.setValues(schObj);
		}
		
		if (fixedDaysButton.isSelected())
		{
			if (dailyRunTime.isSelected())
			{
				try
				{
					schObj.setSpecifyTime(parseTimeField(dailyRunTimeField.getText()));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				schObj.setStartTime(dailyStart.getHour() * 60 + dailyStart.getMinute());
				schObj.setEndTime(dailyEnd.getHour() * 60 + dailyEnd.getMinute());
				if (intervalTypeField.getSelectedIndex() == 0)
					schObj.setTimeInterval(intervalField.getValue() * 60);
				else
					schObj.setTimeInterval(intervalField.getValue());
			}
		}
		
		//Get the value of the next export time to see if it has a viable value...
		long value = schObj.getNextExportTime();
				
		// A result of -1 means no run falls between the start and end, for example daily 9:00AM
		// runs with a start and end on the same afternoon.
		return (value != -1);
	}

	//To synchronise up all the selector.
	public void itemStateChanged(ItemEvent e)
	{
		// The end date and the Run Indefinitely box mean nothing for a one-time job, so they are
		// disabled while it is selected.
		runIndefinity.setEnabled(!oneTimeButton.isSelected());
		
		endLabel.setEnabled(!oneTimeButton.isSelected() && !runIndefinity.isSelected());
		changeBut2.setEnabled(!oneTimeButton.isSelected() && !runIndefinity.isSelected());
		setTimeIntervalButton.setEnabled(timeIntervalButton.isSelected());
		setDayIntervalButton.setEnabled(fixedDaysButton.isSelected());
	
		dailyRunTime.setEnabled(fixedDaysButton.isSelected());
		dailyRunTimeField.setEnabled(fixedDaysButton.isSelected() && dailyRunTime.isSelected());
		dailyFixedInterval.setEnabled(fixedDaysButton.isSelected());
		dailyStart.setEnabled(fixedDaysButton.isSelected() && dailyFixedInterval.isSelected());
		dailyEnd.setEnabled(fixedDaysButton.isSelected() && dailyFixedInterval.isSelected());
		
		intervalField.setEnabled(fixedDaysButton.isSelected() && dailyFixedInterval.isSelected());
		intervalTypeField.setEnabled(fixedDaysButton.isSelected() && dailyFixedInterval.isSelected());
		
		// Switching to Minutes raises the cap to 24 hours of minutes; switching back to Hours
		// lowers it to 23 and clamps a larger value, so 90 becomes 23.
		if (intervalTypeField.getSelectedIndex() == 1)
		{
			int val = intervalField.getValue();
			intervalField.setMaximum(60 * 24);
			intervalField.setValue(val);
		}
		else
		{
			int val = intervalField.getValue();
			intervalField.setMaximum(23);
			if (val > 23)
				intervalField.setValue(23);
			else
				intervalField.setValue(val);
		}
		
		if (!initDone)
			return;
		
		if (e != null)
		{
			//Open the dialog at this time....
			if (e.getSource() == fixedDaysButton || e.getSource() == timeIntervalButton)
			{
				if (fixedDaysButton.isSelected())
					openFixedDaysDialog();
				
				if (timeIntervalButton.isSelected())
					openTimeIntervalDialog();
			}
		}
	}
	
	/**
	 * The sub-dialog is expected to block in setVisible, so isCancel is read after the user closes
	 * it; only an accepted dialog writes back into schObj.
	 */
	void openFixedDaysDialog()
	{
		if (fixedDaysDialog == null)
			fixedDaysDialog = new FixedDaysDialog(parent);
		fixedDaysDialog.preSetValues(schObj);
		fixedDaysDialog.setVisible(true);
		if (!fixedDaysDialog.isCancel())
			fixedDaysDialog.setValues(schObj);
	}
	
	void openTimeIntervalDialog()
	{
		if (intervalDialog == null)
			intervalDialog = new TimeIntervalDialog(parent);
		intervalDialog.preSetValues(schObj);
		intervalDialog.setVisible(true);
		if (!intervalDialog.isCancel())
			intervalDialog.setValues(schObj);
	}
	
	boolean popWarning()
	{
		return this.popWarning;
	}
	
	void resetWarning()
	{
		popWarning = false;
	}
	
	/**
	 * A null event acts as Next triggered by switching tabs: it validates and stores the values
	 * but does not move to the next panel.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Cleared on every action so that it only reflects the current press.
		popWarning = false;
		
		Object target;
		
		boolean switchByTab = false;
		
		if(e == null)
		{
			target = ok;
			switchByTab = true;
		}
		else
		{
			target = e.getSource();
		}
		
		if (target == setTimeIntervalButton)
		{
			openTimeIntervalDialog();
		}	
		else if (target == setDayIntervalButton)
		{
			openFixedDaysDialog();
		}
		else if (target == back)
		{
			goBack = true;
			isCancel = false;
	
			if(!isTabVersion)
				parentDialog.setVisible(false);
			else
			{
				// In the tabbed layout, Back returns to the first panel instead of hiding the
				// dialog.
				if(parentDialog instanceof PackageDialog)
					((PackageDialog)parentDialog).showFirstPanel();
			}
		}
		else if (target == cancel)
		{
			isCancel = true;
			goBack = false;
			// Marks the PackageDialog as cancelled before it is hidden and disposed, so its caller
			// can tell a cancel from a finish.
			if(parentDialog instanceof PackageDialog)
					((PackageDialog)parentDialog).setCancelled();
			parentDialog.setVisible(false);
			parentDialog.dispose();
		}
		else if (target == ok || target == done)
		{
			isCancel = false;
			goBack = false;
			
			//Verify the dates to ensure that they makes sense...
			String msg = null;
				
			//1) If it is a new job to be added,
			if (!isEditMode)
			{
				//ensure that the start date is at least 5 mins from the current date. 		
				Calendar currentCal = Calendar.getInstance();
				currentCal.add(Calendar.MINUTE, 5);
				if (startDate.before(currentCal))
					msg = LanguageEncoder.getText("Start time has to be at least 5 mins ahead from the current time!");
			}
			else
			{
				//if it is a one time only... start date must be ahead of the current date.
				if (oneTimeButton.isSelected())
				{
					Calendar currentCal = Calendar.getInstance();
					if (startDate.before(currentCal))
						msg = LanguageEncoder.getText("Start time has to be ahead from the current time!");
				}
			}
			
			// One-time and indefinite schedules carry no end date, so endDate is kept for the
			// picker but saved as -1.
			if (!oneTimeButton.isSelected() && !runIndefinity.isSelected()) // there is an end.
			{
				//End date must always be after start date...
				if (endDate != null && startDate != null)
					if (!endDate.after(startDate))
					{
						msg = LanguageEncoder.getText("End date must after start date!");
					}
			
				if (isEditMode)
				{
					//End date must be at least 1 minute ahead of the current date.
					Calendar currentCal = Calendar.getInstance();	
					currentCal.add(Calendar.MINUTE, 1);
					if (endDate != null && endDate.before(currentCal))
					{
						msg = LanguageEncoder.getText("Start time has to be at least 1 min ahead from the current time!");
					}
				}
			}
			
			//Check if there is a valid time to invoke this job...
			if (msg == null && fixedDaysButton.isSelected() && dailyRunTime.isSelected()) {
				try
				{
					parseTimeField(dailyRunTimeField.getText());
				}
				catch (Exception ex)
				{
					msg = LanguageEncoder.getText("Invalid daily run time input! [Correct Format: 9:30PM, 10:00PM]");
				}
			}

			if (msg == null && !isWithinValidTimeRange())
			{
				msg = LanguageEncoder.getText("There is no time interval found between start date and end date!");
			}
				
			if (msg != null)
			{
				//Popup warning message...
				popWarning = true;
				// The owner can detect this refusal through popWarning(); the values are not
				// stored.
				new JMessageDialog(parent.getFrame(), LanguageEncoder.getText("Warning"), msg);
				return;
			}
		
			//Store the values in the package dialog's schedule object...
			if(parentDialog instanceof PackageDialog)
				setValues(((PackageDialog)parentDialog).getScheduleObject());
			
			
			//Get the dialog to hide itself...
			if (!isTabVersion)
			{
				parentDialog.setVisible(false);
				parentDialog.dispose();
			}
			else 
			{
				if(parentDialog instanceof PackageDialog)
				{
					// Done goes straight to the summary; Next moves to the parameters panel,
					// except when the call came from a tab switch.
					if(target == done)
				 	((PackageDialog)parentDialog).showSummaryDialog();
					else
					{
						//goes to the next panel.
						if (!switchByTab)
							((PackageDialog)parentDialog).showSetParametersPanel();
					}
					
				}
			}
		}
		else if (target == changeBut1) // Begin on startDate
		{
			CalendarDialog popup1 = new CalendarDialog(parentDialog, startDate, LanguageEncoder.getText("Begin On"));
			popup1.setVisible(true);
			// The calendar popup is modal, so the date and its label only change after the user
			// accepts it.
			if (!popup1.isCancelled())
			{
				startDate = popup1.getDate();
				startLabel.setText(toString(startDate));
			}
		}
		else if (target == changeBut2) // End on endDate
		{			
			CalendarDialog popup2 = new CalendarDialog(parentDialog, endDate, LanguageEncoder.getText("End On"));
			popup2.setVisible(true);
			if (!popup2.isCancelled())
			{
				endDate = popup2.getDate();
				endLabel.setText(toString(endDate));
			}
		}
	}
	
	//0: one time only, 1: time interval, 2: fixed days
	private int getTaskOption()
	{
		if (oneTimeButton.isSelected())
			return ScheduleObject.ONE_TIME;
		else if (timeIntervalButton.isSelected())
			return ScheduleObject.TIME_INTERVAL;
		return ScheduleObject.FIXED_DAYS;
	}

	/**
	 * Any value other than the one-time or interval constants selects fixed days.
	 */
	private void setTaskOption(int option)
	{
		if (option == ScheduleObject.ONE_TIME)
			oneTimeButton.setSelected(true);
		else if (option == ScheduleObject.TIME_INTERVAL)
			timeIntervalButton.setSelected(true);
		else
			fixedDaysButton.setSelected(true);
	}
	
	/**
	 * The long is treated as epoch milliseconds, and the begin label is refreshed to match.
	 */
	private void setStartDate(long time)
	{
		startDate = Calendar.getInstance();
		startDate.setTime(new Date(time));
		startLabel.setText(toString(startDate));
	}	
	
	private void setEndDate(long time)
	{
		// A negative end time, which stands for no end, defaults the picker to one day after the
		// start; zero is still loaded as an actual date.
		if (time >= 0)
		{
			endDate = Calendar.getInstance();
			endDate.setTime(new Date(time));
			endLabel.setText(toString(endDate));
		}
		else
		{
			endDate = Calendar.getInstance();
			endDate.setTime(startDate.getTime());
			endDate.add(Calendar.DATE, 1);
			endLabel.setText(toString(endDate));
		}
		// An end of zero or less ticks Run Indefinitely, except for one-time jobs, which never
		// show that box as ticked.
		runIndefinity.setSelected(time <= 0 && !oneTimeButton.isSelected());
	}
	
	/**
	 	Internal class
	 */
	 
	 class CalendarDialog extends JDialog implements ActionListener
	 {
	 	JCalendar calBox;
	 	TimePanel timePanel;
	 	JButton okButton, cancelButton;
	 	boolean isCancel = false;
	 	
	 	public CalendarDialog(Dialog parent, Calendar date, String titleText)
	 	{
	 		// The modal flag makes setVisible(true) block its caller until actionPerformed hides
	 		// the dialog.
	 		super(parent, "Calendar", true);
	 		JPanel  panel = (JPanel)getContentPane();
	 		panel.setBorder(new TitledBorder(titleText));
	 		panel.setLayout(new BorderLayout());
	 		
	 		//--jCalendar--
	 		calBox = new JCalendar();
	 		calBox.setCalendar(date);	 		
	 		panel.add("North", calBox);	 		
	 		
	 		//--Time--
	 		JPanel timePanel1 = new JPanel();
	 		timePanel1.setLayout(new GridLayout(2, 1, 5, 5));
	 		timePanel1.add(timePanel = new TimePanel(LanguageEncoder.getText("Time:")));
	 		timePanel.setValues(date);
	 		timePanel1.add(new JLabel(" "));
	 		panel.add("Center", timePanel1);
	 		
	 		//--button panel--
	 		JPanel butPanel = new JPanel();
	 		butPanel.setLayout(new GridLayout(1, 2, 5, 5));
	 		butPanel.add(okButton = new JButton("Ok"));
	 		butPanel.add(cancelButton = new JButton("Cancel"));
	 		panel.add("South",butPanel);
	 		okButton.addActionListener(this);
	 		cancelButton.addActionListener(this);
	 		
	 		setPosition();
	 	}
	 	
	 	public void actionPerformed(ActionEvent e)
	 	{
	 		// Both buttons close the dialog; only Cancel sets the flag, so OK counts as accepted.
	 		if (e.getSource() == cancelButton)
	 			isCancel = true;
	 		setVisible(false);
	 		dispose();
	 	}
	 	
	 	boolean isCancelled()
	 	{
	 		return isCancel;
	 	}
	 			
		/**
		 * Takes the day chosen in the calendar, then sets the hour and minute from the time panel
		 * and zeroes the seconds: a chosen day of the 5th with 14 HRS and 30 MINS gives 14:30:00
		 * on the 5th.
		 */
		public Calendar getDate()
		{
			Calendar date;
			date = calBox.getCalendar();
			date.set(Calendar.HOUR_OF_DAY, timePanel.getHour());
			date.set(Calendar.MINUTE, timePanel.getMinute());
			date.set(Calendar.SECOND, 0);
			return date;
		}
		
		public void setDate(Calendar date)
		{
			calBox.setCalendar(startDate);
			timePanel.setValues(startDate);
		}
		
		void setPosition()
		{
			pack();
			setLocationRelativeTo(getParent());
		}
	}
	
	/**
	 	Internal class
	 */
	 public class TimePanel extends JPanel
	 {
	 	JSpinField hour;
	 	JSpinField min;
	 	
	 	public TimePanel()
	 	{
	 		this(null);
	 	}
	 	
	 	public TimePanel(String label)
	 	{
	 		if (label != null)
	 		{	
	 			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	 			add(new JLabel(label));
	 		}
	 		else
	 			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	 			
	 		hour = new JSpinField();
	 		hour.setMinimum(0);
	 		hour.setMaximum(23);
	 		hour.setValue(0);
	 		add(hour);
	 		add(new JLabel(LanguageEncoder.getText("HRS")));
	 		
	 		min = new JSpinField();
	 		min.setMinimum(0);
	 		min.setMaximum(59);
	 		min.setValue(0);
	 		add(min);
	 		add(new JLabel(LanguageEncoder.getText("MINS")));	 		
	 	}
	 	
	 	public int getHour(){ return hour.getValue();}
	 	public int getMinute(){ return min.getValue();}
	 	public void setHour(int hr) { hour.setValue(hr);}
	 	public void setMinute(int mi) { min.setValue(mi);}
	 	public void setValues(Calendar cal)
	 	{
	 		hour.setValue(cal.get(Calendar.HOUR_OF_DAY));
	 		min.setValue(cal.get(Calendar.MINUTE));	
	 	}
	 	
	 	/**
	 	 * Only the two spinners are enabled or disabled; the labels keep their state.
	 	 */
	 	public void setEnabled(boolean b)
	 	{
	 		hour.setEnabled(b);
	 		min.setEnabled(b);
	 	}
	 }
}
