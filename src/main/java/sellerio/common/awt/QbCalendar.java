package sellerio.common.awt;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * AWT date picker: a month list and a year spin box above the days of the month. getCalendar gives
 * the picked day, at the time of day of the calendar last set.
 */
public class QbCalendar extends Panel implements ItemListener
{
    /**
     * Holds the picked date; it is only handed out and taken in as copies, so callers cannot
     * change it behind the view.
     */
    private Calendar calendar;
    private Choice monthChoice;
    private YearChooser yearChooser;
    private DayChooser dayChooser;

    public QbCalendar()
    {
        calendar = Calendar.getInstance();

        monthChoice = new Choice();
        String[] months = new DateFormatSymbols().getMonths();
        for (int i = Calendar.JANUARY; i <= Calendar.DECEMBER; i++)
            monthChoice.add(months[i]);
        monthChoice.addItemListener(this);

        yearChooser = new YearChooser(this);
        dayChooser = new DayChooser(this);
        yearChooser.setDayChooser(dayChooser);

        Panel top = new Panel(new BorderLayout(5, 5));
        top.add("Center", monthChoice);
        top.add("East", yearChooser);

        setLayout(new BorderLayout(5, 5));
        add("North", top);
        add("Center", dayChooser);
        show(calendar);
    }

    public Calendar getCalendar()
    {
        return (Calendar) calendar.clone();
    }

    public void setCalendar(Calendar cal)
    {
        calendar = (Calendar) cal.clone();
        show(calendar);
    }

    private void show(Calendar cal)
    {
        // Choice indexes start at 0, as Calendar.JANUARY does.
        monthChoice.select(cal.get(Calendar.MONTH) - Calendar.JANUARY);
        yearChooser.setYear(cal.get(Calendar.YEAR));
        dayChooser.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Moves to another year or month, keeping the day where the new month has it.
     */
    private void setMonth(int year, int month)
    {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Day 1 first, so that changing year or month cannot roll over: 31 January moved to
        // February would otherwise land in March. Then the old day is cut to the new month's
        // length, e.g. 31 becomes 28 or 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        show(calendar);
    }

    /**
     * Called by the year chooser.
     */
    public void setYear(int year)
    {
        setMonth(year, calendar.get(Calendar.MONTH));
    }

    /**
     * Called by the day chooser.
     */
    public void setDay(int day)
    {
        // The day comes from a button of the month shown, so it is always within the month.
        calendar.set(Calendar.DAY_OF_MONTH, day);
        show(calendar);
    }

    public void itemStateChanged(ItemEvent e)
    {
        setMonth(calendar.get(Calendar.YEAR), monthChoice.getSelectedIndex() + Calendar.JANUARY);
    }
}
