/*
 * Lets the user pick a date, a time of day or both, depending on the java.sql.Types constant
 * passed in, and returns the choice as the matching java.sql value. Construction builds a
 * JCalendar, a TimePanel or both, packs the dialog and centers it on screen. A caller can preload
 * it with setTime, show it, then check isCancelled before reading getTime. Only the OK button
 * clears the cancelled flag, so Cancel or any other way of closing leaves it set.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;

public class CalendarDialog extends JDialog implements ActionListener
{
    /**
     * Null unless the type is DATE or TIMESTAMP; setTime and getTime test it before use.
     */
    JCalendar calendar;
    /**
     * Null unless the type is TIME or TIMESTAMP.
     */
    TimePanel timePanel;
    
    private int sqlType;
    private Button okButton, cancelButton;
    /**
     * Starts true, so a dialog closed without OK reports itself as cancelled.
     */
    private boolean isCancel = true;
    
    public CalendarDialog(Frame frame, int sqlType)
    {
        super(frame, LanguageEncoder.getText("Calendar"), true);
        this.sqlType = sqlType;
        init();
    }
    
    public CalendarDialog(Dialog dialog, int sqlType)
    {
        super(dialog, LanguageEncoder.getText("Calendar"), true);
        this.sqlType = sqlType;
        init();
    }
    
    private void init()
    {
        JPanel contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        // For any type other than DATE, TIME or TIMESTAMP, neither field is created and only the
        // buttons appear.
        if(sqlType == Types.DATE)
        {
            contentPane.add("Center", calendar=new JCalendar());
        }
        else if(sqlType == Types.TIME)
        {
            contentPane.add("Center", timePanel=new TimePanel());
        }
        else if(sqlType == Types.TIMESTAMP)
        {
            contentPane.add("North", calendar=new JCalendar());
            contentPane.add("Center", timePanel=new TimePanel());
        }
        
        Panel butPanel = new Panel();
        butPanel.setLayout(new GridLayout(1,2,5,5));
        okButton = new Button("Ok");
        butPanel.add(okButton);
        okButton.addActionListener(this);
        cancelButton = new Button("Cancel");
        butPanel.add(cancelButton);
        cancelButton.addActionListener(this);

        contentPane.add("South", butPanel);

        pack();
        
        Dimension screensize = this.getToolkit().getScreenSize();
        int width = this.getSize().width;
        int height = this.getSize().height;
        // Centers the packed dialog: on a 1920x1080 screen, a 400x300 dialog lands at (760, 390).
        this.setBounds((screensize.width-width)/2, (screensize.height-height)/2, width, height);
    }
    
    public void setTime(java.util.Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Both parts are filled from one Calendar, so the date and the time stay in step.
        if(calendar != null) calendar.setCalendar(cal);
        if(timePanel != null) timePanel.setValues(cal);
    }
    
    public java.util.Date getTime()
    {
        Calendar cal;
        // A TIME dialog has no calendar, so its date part comes from the current date and only the
        // time fields are then overwritten.
        if(calendar != null)
            cal = calendar.getCalendar();
        else
            cal = Calendar.getInstance();
            
        // Without a TimePanel, the time of day is not reset here.
        if(timePanel != null)
        {
            cal.set(Calendar.HOUR_OF_DAY, timePanel.getHour());
            cal.set(Calendar.MINUTE,      timePanel.getMinute());
            cal.set(Calendar.SECOND,      timePanel.getSecond());
            cal.set(Calendar.MILLISECOND, timePanel.getMilliSecond());
        }
        // The type chosen at construction picks the result class; an unsupported type gives null.
        if(sqlType == Types.DATE)
            return new java.sql.Date(cal.getTime().getTime());
        else if(sqlType == Types.TIME)
            return new Time(cal.getTime().getTime());
        else if(sqlType == Types.TIMESTAMP)
            return new Timestamp(cal.getTime().getTime());
        else
            return null;
    }
    
    public boolean isCancelled()
    {
        return isCancel;
    }
    
    /**
     * Both buttons close and dispose the dialog; only OK marks it as not cancelled.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == okButton)
            isCancel = false;
            
        this.setVisible(false);
        this.dispose();
    }
    
    /**
     * Four spinners with labels, for hour 0-23, minute and second 0-59 and millisecond 0-999, laid
     * out in one row of eight cells.
     */
    public class TimePanel extends JPanel
    {
        JSpinField hour, min, sec, msec;
        public TimePanel()
        {
            this.setLayout(new GridLayout(1,8, 5, 5));
            hour =  new JSpinField();
            hour.setMinimum(0);
            hour.setMaximum(23);
            hour.setValue(0);
            add(hour);
            add(new JLabel(LanguageEncoder.getText("HRS")));
            
            min =  new JSpinField();
            min.setMinimum(0);
            min.setMaximum(59);
            min.setValue(0);
            add(min);
            add(new JLabel(LanguageEncoder.getText("MINS")));
            
            sec =  new JSpinField();
            sec.setMinimum(0);
            sec.setMaximum(59);
            sec.setValue(0);
            add(sec);
            add(new JLabel(LanguageEncoder.getText("SECS")));
            
            msec =  new JSpinField();
            msec.setMinimum(0);
            msec.setMaximum(999);
            msec.setValue(0);
            add(msec);
            add(new JLabel(LanguageEncoder.getText("MILLISECS")));
        }

        public int getHour()
        {
            return hour.getValue();
        }

        public int getMinute()
        {
            return min.getValue();
        }

        public int getSecond()
        {
            return sec.getValue();
        }

        public int getMilliSecond()
        {
            return msec.getValue();
        }
        
        public void setValues(Calendar cal)
        {
            hour.setValue(cal.get(Calendar.HOUR_OF_DAY));
            min.setValue(cal.get(Calendar.MINUTE));
            sec.setValue(cal.get(Calendar.SECOND));
            msec.setValue(cal.get(Calendar.MILLISECOND));
        }
        
        /**
         * Enables or disables only the four spinners, not the panel itself.
         */
        public void setEnabled(boolean b)
        {
            hour.setEnabled(b);
            min.setEnabled(b);
            sec.setEnabled(b);
            msec.setEnabled(b);
        }
    }
}
