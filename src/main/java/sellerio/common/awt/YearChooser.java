/*
 * Spin box over the Calendar YEAR range, starting at the current year. Each action pushes the
 * selected year to the linked DayChooser, if one was set, and to the owning QbCalendar.
 */
package sellerio.common.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import sellerio.awt.SpinBox;

public class YearChooser extends SpinBox
		implements ActionListener {
	private DayChooser dayChooser;
  private int year;
	private QbCalendar qbCalendar;

	public YearChooser(QbCalendar qbCalendar) {
		super(Calendar.getInstance().getMinimum(Calendar.YEAR),Calendar.getInstance().getMaximum(Calendar.YEAR));

		this.qbCalendar = qbCalendar;

    dayChooser = null;

    addActionListener(this);

    setValue(Calendar.getInstance().get(Calendar.YEAR));
	}

  public void actionPerformed(ActionEvent e) {
		// Ignores a nested action that arrives while the year is being pushed out, as could happen
		// if those setYear calls trigger this box again.
		if (inAction) {
			return;
		}
		inAction = true;

		super.actionPerformed(e);

		int year = super.getValue();

    if (dayChooser != null) dayChooser.setYear(year);
		qbCalendar.setYear(year);

		inAction = false;
  }

  public void setYear(int y) {
    super.setValue(y);
  }

  public int getYear() {
    return super.getValue();
  }

  public void setDayChooser(DayChooser dayChooser) {
    this.dayChooser = dayChooser;
  }

	private boolean inAction = false;
}
