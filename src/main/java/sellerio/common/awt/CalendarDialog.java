/*
 * Modal picker for a JDBC date, time or timestamp value, where the SQL type given at construction
 * decides whether a QbCalendar, a TimePanel or both are shown. Callers seed it with setTime, show
 * it, then check isCancelled and read getTime. getTime merges the panels into one Calendar and
 * wraps the result in the matching java.sql class. Ok marks the dialog as accepted, while Cancel
 * and the window close button leave it cancelled, and each of the three disposes it.
 */
package sellerio.common.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

import sellerio.awt.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

public class CalendarDialog extends Dialog implements ActionListener {
	QbCalendar calendar;
	TimePanel timePanel;
	/**
	 * One of Types.DATE, TIME or TIMESTAMP; any other value gives a dialog with only the buttons
	 * and a null getTime.
	 */
	private int sqlType;

	private Button okButton;
	private Button cancelButton;
	/**
	 * Starts true so that any close other than Ok counts as a cancel.
	 */
	private boolean isCancel = true;

	public CalendarDialog(Frame frame, int sqlType) {
		super(frame, LanguageEncoder.getText("Calendar"), true);
		this.sqlType = sqlType;
		init();
	}


	public CalendarDialog(Dialog dialog, int sqlType) {
		super(dialog, LanguageEncoder.getText("Calendar"),true);
		this.sqlType = sqlType;
		init();
	}

	private void init() {

		this.setLayout(new BorderLayout());

		if (sqlType == Types.DATE) {
			add("Center", calendar = new QbCalendar());

		} else if (sqlType == Types.TIME) {
			add("Center", timePanel = new TimePanel());

		} else if (sqlType == Types.TIMESTAMP) {
			add("North", calendar = new QbCalendar());
			add("Center", timePanel = new TimePanel());
		}

		Panel butPanel = new Panel();
		butPanel.setLayout(new GridLayout(1,2,5,5));
		okButton = new Button("Ok");
		butPanel.add(okButton);
		okButton.addActionListener(this);
		cancelButton = new Button("Cancel");
		butPanel.add(cancelButton);
		cancelButton.addActionListener(this);
		add("South", butPanel);

		pack();
		
		// center the dialog on the screen
		Dimension screensize = getToolkit().getScreenSize();
        int width = getSize().width;
        int height = getSize().height;
        // For a 1024-pixel-wide screen and a 300-pixel-wide dialog, the left edge lands at 362.
        setBounds((screensize.width - width) / 2, (screensize.height - height) / 2,
                width, height);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		});

	}

	/**
	 * Each panel present takes its fields from the same Calendar; panels absent for this SQL type
	 * are skipped.
	 */
	public void setTime(Date date) {
    Calendar cal;
    cal = Calendar.getInstance();
		cal.setTime(date);
		
		if (calendar != null) {
			calendar.setCalendar(cal);
		}
		if (timePanel != null) {
			timePanel.setValues(cal);
		}
	}


	public Date getTime() {
    Calendar cal;
		if (calendar != null) {
			cal = calendar.getCalendar();
		} else {
			// With no date panel (the TIME type) the date part is today's date in the default time
			// zone.
			cal = Calendar.getInstance();
		}

		// In a TIMESTAMP dialog the time panel overrides the time of day from the date panel; for
		// the DATE type, whatever time fields QbCalendar returns pass through unchanged.
		if (timePanel != null) {
			cal.set(Calendar.HOUR_OF_DAY, timePanel.getHour());
			cal.set(Calendar.MINUTE, timePanel.getMinute());
			cal.set(Calendar.SECOND, timePanel.getSecond());
			cal.set(Calendar.MILLISECOND, timePanel.getMilliSecond());
		}

		if (sqlType == Types.DATE) {
			return new java.sql.Date(cal.getTime().getTime());
		} else if (sqlType == Types.TIME) {
			return new Time(cal.getTime().getTime());
		} else if (sqlType == Types.TIMESTAMP) {
			return new Timestamp(cal.getTime().getTime());
		}
		return null;
	}


	public boolean isCancelled() {
		return isCancel;
	}


	/**
	 * Any button lands here, and only Ok clears the cancel flag before the dialog is hidden and
	 * disposed.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			isCancel = false;
		}
		setVisible(false);
		dispose();
	}







	/**
	 * A row of four spin boxes with labels for hour, minute, second and millisecond, each starting
	 * at zero; the getters read the boxes directly.
	 */
	public class TimePanel extends Panel {

		SpinBox hour;
		SpinBox min;
		SpinBox sec;
		SpinBox msec;

		public TimePanel() {
			this.setLayout(new GridLayout(1,8,5,5));
			hour = new SpinBox(0, 23, 1, 2);
			hour.setValue(0);
			add(hour);
			add(new Label(LanguageEncoder.getText("HRS")));
			min = new SpinBox(0, 59, 1, 2);
			min.setValue(0);
			add(min);
			add(new Label(LanguageEncoder.getText("MINS")));
			sec = new SpinBox(0, 59, 1, 2);
			sec.setValue(0);
			add(sec);
			add(new Label(LanguageEncoder.getText("SECS")));
			// The millisecond box covers 0..999, the full MILLISECOND range that setValues passes in.
			msec= new SpinBox(0, 999, 1, 3);
			msec.setValue(0);
			add(msec);
			add(new Label(LanguageEncoder.getText("MSECS")));
		}

		public int getHour() {
			return hour.getValue();
		}

		public int getMinute() {
			return min.getValue();
		}

		public int getSecond() {
			return sec.getValue();
		}

		public int getMilliSecond() {
			return msec.getValue();
		}

		public void setValues(Calendar cal) {
			hour.setValue(cal.get(Calendar.HOUR_OF_DAY));
			min.setValue(cal.get(Calendar.MINUTE));
			sec.setValue(cal.get(Calendar.SECOND));
			msec.setValue(cal.get(Calendar.MILLISECOND));
		}

		/**
		 * Enables or disables only the four spin boxes, not the panel itself or its labels.
		 */
		public void setEnabled(boolean b) {
			hour.setEnabled(b);
			min.setEnabled(b);
			sec.setEnabled(b);
			msec.setEnabled(b);
		}

	}


}
