/*
 * Builds a Swing panel for viewing and editing the range, step and origin of one chart axis.
 * Values are shown either as four plain numbers or as year/month/day/hour/minute parts. The
 * constructor reads the axis type and display flags from the chart, initializeValues splits the
 * stored millisecond values into calendar parts, and init lays out one row of text fields per
 * value. setValues reads the fields back, checks their order and writes them to the chart,
 * returning null on success or a message on bad input. The numeric-or-calendar choice is fixed at
 * construction, so it decides which field references stay null, and setEnabled checks each for
 * null.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.chart.Chart;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.IOUtil;

/**
* Panel for editing the date/time (or numeric) scale options of a chart axis.
* <p>
* The caller to this class must call the <code>setValues</code> method to apply the user data
* (if the result of the method call is a String, it is an error message describing the invalid input)
* <p>
* The <code>setEnabled</code> method enables or disables the text fields for inputs,
* depending on whether the axis holds date or time data.
*/
public class DateAxisPanel extends JPanel {
	private static final Logger LOGGER = Logger.getLogger(DateAxisPanel.class.getName());
	/**
	 * Year fields of the minimum, maximum, step and origin rows. The Mo, D, H and M groups below
	 * hold month, day, hour and minute. In numeric mode only the four M fields are created, and
	 * each then holds a whole decimal value.
	 */
	private JTextField textMinY;
	private JTextField textMaxY;
	private JTextField textScaleY;
	private JTextField textOriginY;

	private JTextField textMinMo;
	private JTextField textMaxMo;
	private JTextField textScaleMo;
	private JTextField textOriginMo;

	private JTextField textMinD;
	private JTextField textMaxD;
	private JTextField textScaleD;
	private JTextField textOriginD;

	private JTextField textMinH;
	private JTextField textMaxH;
	private JTextField textScaleH;
	private JTextField textOriginH;

	private JTextField textMinM;
	private JTextField textMaxM;
	private JTextField textScaleM;
	private JTextField textOriginM;

	/**
	 * Calendar parts shown in the fields. Months are 1-based when shown; setValues overwrites
	 * these with what it parsed, and stores the months 0-based.
	 */
	private long minY;
	private long maxY;
	private long scaleY;
	private long originY;

	private long minMo;
	private long maxMo;
	private long scaleMo;
	private long originMo;

	private long minD;
	private long maxD;
	private long scaleD;
	private long originD;

	private long minH;
	private long maxH;
	private long scaleH;
	private long originH;

	private long minM;
	private long maxM;
	private long scaleM;
	private long originM;

	private java.util.Date minDate;
	private java.util.Date maxDate;
	private java.util.Date originDate;
	/**
	 * Axis step in milliseconds. initializeValues reduces it in place while splitting it into
	 * days, hours and minutes, and setValues rebuilds it from those parts.
	 */
	private long scale;
	/**
	 * Step counted in whole months, kept apart from the millisecond step.
	 */
	private int scaleMonth;
	private int rawOffset = TimeZone.getDefault().getRawOffset() / 3600000 + 24; // default time zone offset in hours, plus 24
	/**
	 * Numeric mode is used only when isNumericData and isNumericDisplay are both true; the date
	 * and time flags only drive setEnabled.
	 */
	private boolean isNumericData = false;
	private boolean isNumericDisplay = false;
	private boolean isTimeData = false;
	private boolean isDateData = false;
	/**
	 * Plain values used in numeric mode; they stay 0 in calendar mode.
	 */
	private double minDouble;
	private double maxDouble;
	private double scaleDouble;
	private double originDouble;

	private JCheckBox checkDisplayTime;
	private JCheckBox checkDisplayWeek;

	private Chart chart;
	ChartMain chartMain;

	/**
	 * 0, 1 or 2 give the X, Y or Z border title; any other id leaves the title without an axis
	 * letter.
	 */
	private int axisId = 0;
	/**
	 * When true, the two checkbox rows are hidden, the origin row is shown, and setValues checks
	 * that the origin lies between minimum and maximum.
	 */
	private boolean axisScalePanel = false;

	public DateAxisPanel(ChartMain chartMain, Chart chart, int axisId) {
		this(chartMain, chart, axisId, false);
	}

	/**
	 * Fields are assigned before init because init and initializeValues read the chart and axisId.
	 */
	public DateAxisPanel(ChartMain chartMain, Chart chart, int axisId, boolean axisScalePanel) {
		this.axisId = axisId;
		this.chartMain = chartMain;
		this.chart = chart;
		this.axisScalePanel = axisScalePanel;
		init();
	}

	private void init() {
		// Type code 99 marks numeric data; a null column field counts as not numeric.
		isNumericData = chart.axis[axisId].columnField == null ? false : chart.axis[axisId].columnField.axisType == 99;
		isNumericDisplay = !chart.isLabelDateTimeDisplay(axisId);
		isTimeData = chart.axis.length >= 1 && chart.axis[axisId].columnField != null
				? DataType.isTime(chart.axis[axisId].columnField.axisType) : false;
		isDateData = chart.axis.length >= 1 && chart.axis[axisId].columnField != null
				? DataType.isDate(chart.axis[axisId].columnField.axisType) : false;

		// Must run before the fields are built, since every field's starting text comes from the
		// values it sets.
		initializeValues();

		String axisType = "";
		if (axisId == 0) {
			axisType = "X";
		} else if (axisId == 1) {
			axisType = "Y";
		} else if (axisId == 2) {
			axisType = "Z";
		}
		setBorder(new TitledBorder(axisType + " " + LanguageEncoder.getText("Axis Date/Time Options")));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel timePanel = new JPanel(new BorderLayout());
		timePanel.add("West", checkDisplayTime = new JCheckBox(LanguageEncoder.getText("Display X-Axis in Time")));
		checkDisplayTime.setSelected(chart.isLabelDateTimeDisplay(axisId));
		if (!axisScalePanel) {
			this.add(timePanel);
		}
		JPanel weekPanel = new JPanel(new BorderLayout());
		weekPanel.add("West", checkDisplayWeek = new JCheckBox(LanguageEncoder.getText("Display X-Axis in Day of Week")));
		checkDisplayWeek.setSelected(chart.isDisplayByWeek(axisId));
		if (!axisScalePanel) {
			this.add(weekPanel);
		}
		JPanel minPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (isNumericData && isNumericDisplay) {
			minPanel.add(new JLabel(LanguageEncoder.getText("Minimum Scale")));
			minPanel.add(textMinM = new JTextField(minDouble + "", 7));
		} else {
			JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			// An empty label pads the heading row so the column titles line up over the fields
			// next to the "Minimum:" label.
			titlePanel.add(new JLabel(LanguageEncoder.getText("")));
			JLabel titleY;
			titlePanel.add(titleY = new JLabel("year", JLabel.CENTER));
			JLabel titleMo;
			titlePanel.add(titleMo = new JLabel("month", JLabel.CENTER));
			JLabel titleD;
			titlePanel.add(titleD = new JLabel("day", JLabel.CENTER));
			JLabel titleH;
			titlePanel.add(titleH = new JLabel("hour", JLabel.CENTER));
			JLabel titleM;
			titlePanel.add(titleM = new JLabel("min", JLabel.CENTER));
			this.add(titlePanel);
			minPanel.add(new JLabel(LanguageEncoder.getText("Minimum:")));
			minPanel.add(textMinY = new JTextField(minY + "", 4));
			minPanel.add(textMinMo = new JTextField(minMo + "", 3));
			minPanel.add(textMinD = new JTextField(minD + "", 2));
			minPanel.add(textMinH = new JTextField(minH + "", 2));
			minPanel.add(textMinM = new JTextField(minM + "", 2));
			// Each title takes the width of the field below it so the headings line up with the
			// columns.
			titleY.setPreferredSize(textMinY.getPreferredSize());
			titleMo.setPreferredSize(textMinMo.getPreferredSize());
			titleD.setPreferredSize(textMinD.getPreferredSize());
			titleH.setPreferredSize(textMinH.getPreferredSize());
			titleM.setPreferredSize(textMinM.getPreferredSize());
		}
		this.add(minPanel);

		JPanel maxPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (isNumericData && isNumericDisplay) {
			maxPanel.add(new JLabel(LanguageEncoder.getText("Maximum Scale:")));
			maxPanel.add(textMaxM = new JTextField(maxDouble + "", 7));
		} else {
			maxPanel.add(new JLabel(LanguageEncoder.getText("Maximum:")));
			maxPanel.add(textMaxY = new JTextField(maxY + "", 4));
			maxPanel.add(textMaxMo = new JTextField(maxMo + "", 3));
			maxPanel.add(textMaxD = new JTextField(maxD + "", 2));
			maxPanel.add(textMaxH = new JTextField(maxH + "", 2));
			maxPanel.add(textMaxM = new JTextField(maxM + "", 2));
		}
		this.add(maxPanel);

		JPanel scalePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (isNumericData && isNumericDisplay) {
			scalePanel.add(new JLabel(LanguageEncoder.getText("Scale Step:")));
			scalePanel.add(textScaleM = new JTextField(scaleDouble + "", 7));
		} else {
			scalePanel.add(new JLabel(LanguageEncoder.getText("Scale Step:")));
			scalePanel.add(textScaleY = new JTextField(scaleY + "", 4));
			scalePanel.add(textScaleMo = new JTextField(scaleMo + "", 3));
			scalePanel.add(textScaleD = new JTextField(scaleD + "", 2));
			scalePanel.add(textScaleH = new JTextField(scaleH + "", 2));
			scalePanel.add(textScaleM = new JTextField(scaleM + "", 2));
		}
		this.add(scalePanel);

		// The origin fields are always created, so setValues can read them, but the row is only
		// added to the panel in axis-scale mode; otherwise they keep their starting values.
		JPanel originPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (isNumericData && isNumericDisplay) {
			originPanel.add(new JLabel(LanguageEncoder.getText("Origin Scale:")));
			originPanel.add(textOriginM = new JTextField(originDouble + "", 7));
		} else {
			originPanel.add(new JLabel(LanguageEncoder.getText("Origin:")));
			originPanel.add(textOriginY = new JTextField(originY + "", 4));
			originPanel.add(textOriginMo = new JTextField(originMo + "", 3));
			originPanel.add(textOriginD = new JTextField(originD + "", 2));
			originPanel.add(textOriginH = new JTextField(originH + "", 2));
			originPanel.add(textOriginM = new JTextField(originM + "", 2));
		}
		if (axisScalePanel) {
			this.add(originPanel);
		}
	}

	private void initializeValues() {
		if (isNumericData && isNumericDisplay) {
			minDouble = chart.axis[axisId].minScale;
			maxDouble = chart.axis[axisId].maxScale;
			scaleDouble = chart.axis[axisId].stepScale;
			originDouble = chart.axis[axisId].axisShift;
		} else {
			try {
				// The chart stores calendar minimum, maximum and origin as epoch milliseconds in
				// double fields, so they are cast to long here.
				minDate = new java.util.Date((long) chart.axis[axisId].minScale);
				maxDate = new java.util.Date((long) chart.axis[axisId].maxScale);
				scale = (long) chart.axis[axisId].stepScale;
				originDate = new java.util.Date((long) chart.axis[axisId].axisShift);
				scaleMonth = chart.axis[axisId].stepScaleMonth;
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Failed to initialize axis values! Using current date.", ex);
				minDate = new java.util.Date();
				maxDate = new java.util.Date();
				originDate = new java.util.Date();
				scale = 1;

			}
			GregorianCalendar gCal = new GregorianCalendar();
			gCal.setTime(minDate);
			minY = gCal.get(GregorianCalendar.YEAR);
			minMo = gCal.get(GregorianCalendar.MONTH) + 1;
			minD = gCal.get(GregorianCalendar.DAY_OF_MONTH);
			// Week display, a missing column field or type code 8 hides the time of day by showing
			// hour and minute as 0.
			if (chart.isDisplayByWeek(axisId) || chart.axis[axisId].columnField == null || chart.axis[axisId].columnField.axisType == 8) {
				minH = 0;
				minM = 0;
			} else {
				minH = gCal.get(GregorianCalendar.HOUR_OF_DAY);
				minM = gCal.get(GregorianCalendar.MINUTE);
			}

			gCal.setTime(maxDate);
			maxY = gCal.get(GregorianCalendar.YEAR);
			maxMo = gCal.get(GregorianCalendar.MONTH) + 1;
			maxD = gCal.get(GregorianCalendar.DAY_OF_MONTH);
			if (chart.isDisplayByWeek(axisId) || chart.axis[axisId].columnField == null || chart.axis[axisId].columnField.axisType == 8) {
				maxH = 0;
				maxM = 0;
			} else {
				maxH = gCal.get(GregorianCalendar.HOUR_OF_DAY);
				maxM = gCal.get(GregorianCalendar.MINUTE);
			}

			// Integer division already drops the remainder, so 14 months gives scaleY 1 and
			// scaleMo 2.
			scaleY = (int) Math.floor(scaleMonth / 12);
			scaleMo = scaleMonth % 12;
			// The step is split into parts: 90,000,000 ms becomes 90,000 s, giving 1 day, leaving
			// 3,600 s, giving 1 hour and 0 minutes. Seconds below a minute are dropped.
			scale = scale / 1000;
			scaleD = (int) (scale) / (24 * 3600);
			scale = (int) (scale) % (24 * 3600);
			scaleH = (int) (scale) / 3600;
			scale = (int) (scale) % 3600;
			scaleM = (int) (scale) / 60;

			gCal.setTime(originDate);
			originY = gCal.get(GregorianCalendar.YEAR);
			originMo = gCal.get(GregorianCalendar.MONTH) + 1;
			originD = gCal.get(GregorianCalendar.DAY_OF_MONTH);

			// Unlike the minimum and maximum, only the week flag zeroes the origin's hour and
			// minute.
			if (chart.isDisplayByWeek(axisId)) {
				originH = 0;
				originM = 0;
			} else {
				originH = gCal.get(GregorianCalendar.HOUR_OF_DAY);
				originM = gCal.get(GregorianCalendar.MINUTE);
			}
		}
	}

	/**
	 * Returns null when the chart was updated, or a message to show the user. Both checkbox states
	 * are written before any field is checked, so they are saved even when validation later fails.
	 */
	String setValues() {
		try {
			chart.setLabelDateTimeDisplay(axisId, checkDisplayTime.isSelected());
			chart.setDisplayByWeek(axisId, checkDisplayWeek.isSelected());
			if (isNumericData && isNumericDisplay) {
				// Double.valueOf throws NumberFormatException on empty or non-numeric text, which
				// the catch below turns into a message.
				minDouble = Double.valueOf(textMinM.getText()).doubleValue();
				maxDouble = Double.valueOf(textMaxM.getText()).doubleValue();
				scaleDouble = Double.valueOf(textScaleM.getText()).doubleValue();
				originDouble = Double.valueOf(textOriginM.getText()).doubleValue();

				if (maxDouble < minDouble) {
					return LanguageEncoder.getText("Maximum or minimum value is not set correctly!");
				}

				if (axisScalePanel && originDouble < minDouble) {
					return LanguageEncoder.getText("Origin value must be equal or greater minimum value!");
				}
				if (axisScalePanel && originDouble > maxDouble) {
					return LanguageEncoder.getText("Origin value must be eqaul or lesser maximum value!");
				}
			} else {
				GregorianCalendar gCal;
				// An empty or zero year becomes 1970, and an empty or zero month or day becomes 1.
				// The month is then lowered by one to match the 0-based GregorianCalendar month.
				minY = validateDateInt(textMinY.getText(), 1970);
				minMo = validateDateInt(textMinMo.getText()) - 1;
				minD = validateDateInt(textMinD.getText());
				// Hours are clamped to 0..23 and minutes to 0..59, so "75" minutes becomes 59 and
				// "-3" becomes 0. Months and days are not clamped.
				minH = validateIntInput(textMinH.getText(), 23);
				minM = validateIntInput(textMinM.getText(), 59);
				// On this path the minimum hour is moved by rawOffset and capped at 23 when the
				// calendar is built. The shown hour is then reduced by rawOffset, floored at 0,
				// and written back to the minimum hour box.
				if (!IOUtil.isJava2D() && chart.axis[axisId].columnField != null
						&& DataType.isDateTime(chart.axis[axisId].columnField.axisType) && chart.axis[axisId].columnField.axisType != 9) {
					gCal = new GregorianCalendar((int) minY, (int) minMo,
							(int) minD, minH + rawOffset > 23 ? 23 : (int) minH + rawOffset, (int) minM);
					minH = minH - rawOffset;
					if (minH < 0) {
						minH = 0;
					}
					String hourStr = Integer.toString((int) minH);
					textMinH.setText(hourStr);
				} else {
					gCal = new GregorianCalendar((int) minY, (int) minMo,
							(int) minD, (int) minH, (int) minM);
				}
				minDate = gCal.getTime();

				maxY = validateDateInt(textMaxY.getText(), 1970);
				maxMo = validateDateInt(textMaxMo.getText()) - 1;
				maxD = validateDateInt(textMaxD.getText());
				maxH = validateIntInput(textMaxH.getText(), 23);
				maxM = validateIntInput(textMaxM.getText(), 59);
				// GregorianCalendar is lenient by default, so out-of-range parts roll over; for
				// example, month 13 becomes January of the next year.
				gCal = new GregorianCalendar((int) maxY, (int) maxMo, (int) maxD,
						(int) maxH, (int) maxM);
				maxDate = gCal.getTime();

				if (maxDate.before(minDate)) {
					return LanguageEncoder.getText("Maximum or minimum date is not set correctly!");
				}

				scaleY = validateIntInput(textScaleY.getText());
				// the step month count is shown as is, not 1-based like a calendar month
				scaleMo = validateIntInput(textScaleMo.getText());
				scaleD = validateIntInput(textScaleD.getText());
				scaleH = validateIntInput(textScaleH.getText(), 23);
				scaleM = validateIntInput(textScaleM.getText(), 59);
				// 1 day, 2 hours and 30 minutes give (86,400 + 7,200 + 1,800) × 1,000 = 95,400,000
				// ms.
				scale = ((scaleD * 24 * 3600) + (scaleH * 3600) + (scaleM * 60)) * 1000;
				originY = validateDateInt(textOriginY.getText(), 1970);
				originMo = validateDateInt(textOriginMo.getText()) - 1;
				originD = validateDateInt(textOriginD.getText());
				originH = validateIntInput(textOriginH.getText(), 23);
				originM = validateIntInput(textOriginM.getText(), 59);
				gCal = new GregorianCalendar((int) originY, (int) originMo, (int) originD, (int) originH, (int) originM);
				originDate = gCal.getTime();

				if (axisScalePanel) {
					if (originDate.before(minDate)) {
						return LanguageEncoder.getText("Origin or minimum date is not set correctly!");
					}

					if (originDate.after(maxDate)) {
						return LanguageEncoder.getText("Origin or maximum date is not set correctly!");
					}
				}
			}

			// Numeric mode always takes this branch, because the calendar step fields keep their
			// default of 0 there. The chart is only changed when the numeric step is positive.
			if (scale == 0 && scaleMo <= 0 && scaleY <= 0) {
				if (scaleDouble > 0) {
					chart.setAxisAutoScale(axisId, false);
					chart.setAxisMinScale(axisId, minDouble);
					chart.setAxisMaxScale(axisId, maxDouble);
					chart.setAxisStepSize(axisId, scaleDouble);
					if (axisScalePanel) {
						chart.setUserOriginX(originDouble);
					} else {
						chart.setUserOriginX(minDouble);
					}
				}
			} else {
				chart.setAxisAutoScale(axisId, false);
				try {
					// The chart may reject the range with IllegalArgumentException; its message is
					// returned as the user-facing error.
					chart.setAxisMinScale(axisId, minDate.getTime(), true);
					chart.setAxisMaxScale(axisId, maxDate.getTime(), true);
				} catch (IllegalArgumentException e) {
					LOGGER.log(Level.FINER, "Failed to set axis min/max scale", e);
					return e.getMessage();
				}
				chart.setAxisStepSize(axisId, scale);
				// Years and months are combined into one month count; 1 year and 3 months give 15.
				if (scaleMo >= 0 || scaleY >= 0) {
					int val = (int) ((scaleY * 12) + scaleMo);
					chart.setAxisStepMonth(axisId, val);

				}
				if (axisScalePanel) {
					chart.setUserOriginX(originDate.getTime());
				} else {
					// In the non-axis-scale mode the origin is set from the minimum date.
					chart.setUserOriginX(minDate.getTime());
				}
			}

			return null;
		} catch (NumberFormatException ex) {
			LOGGER.log(Level.FINEST, "Failed to set date axis parameters (Invalid number)", ex);
			return LanguageEncoder.getText("Invalid number") + "\n" + ex.getMessage();
		}
	}

	/**
	 * Defaults an empty or zero month or day to 1.
	 */
	private int validateDateInt(String s) {
		return validateDateInt(s, 1);
	}

	/**
	 * Treats both empty text and an explicit 0 as missing and returns def instead.
	 */
	private int validateDateInt(String s, int def) {
		int i = validateIntInput(s);
		if (i == 0) {
			return def;
		}
		return i;
	}

	/**
	 * Empty or blank text gives 0. Only the blank check trims; the untrimmed text is parsed, so "
	 * 5" throws NumberFormatException.
	 */
	private int validateIntInput(String s) {
		int i = 0;
		if (s.trim().length() > 0) {
			i = Integer.parseInt(s);
		}
		return i;
	}

	/**
	 * Same parsing as above, but the result is clamped to 0..maxValue; blank text still gives 0.
	 */
	private int validateIntInput(String s, int maxValue) {
		int i = 0;
		if (s.trim().length() > 0) {
			i = Integer.parseInt(s);
			if (i > maxValue) {
				return maxValue;
			} else if (i < 0) {
				return 0;
			}
		}
		return i;
	}

	/**
	 * This does not turn off or on the textfield, this resets the value to ""
	 */
	private void resetValue(JTextField textField) {
		if (textField == null) {
			return;
		}
		textField.setText("");
	}

	/**
	 * Along with the panel, year/month/day fields are enabled only for non-time data and
	 * hour/minute fields only for non-date data. Disabling always turns off every field.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);

		// the origin date fields only exist in date/time mode
		if (b && textOriginY != null) {
			textOriginY.setEnabled(!isTimeData);
			textOriginMo.setEnabled(!isTimeData);
			textOriginD.setEnabled(!isTimeData);
		}

		// With b true and isTimeData true, enableYMD is false and enableHM is true; with b false,
		// both are false.
		boolean enableYMD = b ? !isTimeData ? b : false : b, enableHM = b ? !isDateData ? b : false : b;

		if (textMinY != null) {
			textMinY.setEnabled(enableYMD);
		}

		if (textMaxY != null) {
			textMaxY.setEnabled(enableYMD);
		}

		if (textScaleY != null) {
			textScaleY.setEnabled(enableYMD);
		}

		if (textOriginY != null) {
			textOriginY.setEnabled(enableYMD);
		}

		if (textMinMo != null) {
			textMinMo.setEnabled(enableYMD);
		}

		if (textMaxMo != null) {
			textMaxMo.setEnabled(enableYMD);
		}

		if (textScaleMo != null) {
			textScaleMo.setEnabled(enableYMD);
		}

		if (textOriginMo != null) {
			textOriginMo.setEnabled(enableYMD);
		}

		if (textMinD != null) {
			textMinD.setEnabled(enableYMD);
		}

		if (textMaxD != null) {
			textMaxD.setEnabled(enableYMD);
		}

		if (textScaleD != null) {
			textScaleD.setEnabled(enableYMD);
		}

		if (textOriginD != null) {
			textOriginD.setEnabled(enableYMD);
		}

		if (textMinH != null) {
			textMinH.setEnabled(enableHM);
		}

		if (textMaxH != null) {
			textMaxH.setEnabled(enableHM);
		}

		if (textScaleH != null) {
			textScaleH.setEnabled(enableHM);
		}

		if (textOriginH != null) {
			textOriginH.setEnabled(enableHM);
		}

		// In numeric mode the four M fields hold the whole values, so they follow enableHM.
		if (textMinM != null) {
			textMinM.setEnabled(enableHM);
		}

		if (textMaxM != null) {
			textMaxM.setEnabled(enableHM);
		}

		if (textScaleM != null) {
			textScaleM.setEnabled(enableHM);
		}

		if (textOriginM != null) {
			textOriginM.setEnabled(enableHM);
		}
	}
}
