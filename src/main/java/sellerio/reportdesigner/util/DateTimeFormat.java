package sellerio.reportdesigner.util;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * The date/time format of reports: the chart's date/time format (its public fields and output)
 * under the report format type, with the report's null text.
 */
public class DateTimeFormat extends sellerio.util.DateTimeFormat implements IFormat {

	public DateTimeFormat() {
		super();
	}

	public DateTimeFormat(boolean useTimestamp) {
		super(useTimestamp);
	}

	@Override
	public String format(Object obj) {
		// A null value is swapped for FormatUtil.nullDateTime before the parent formats it, so
		// null goes through the same formatting as any date.
		if (obj == null)
			obj = FormatUtil.nullDateTime;
		return super.format(obj);
	}

	/**
	 * "3:" then the fields in the order FormatUtil writes them, ":" between them.
	 */
	public String getTextFormat() {
		String sep = ":";
		// Booleans are written as T or F. Fields are told apart by position only, so this order
		// must stay in step with FormatUtil.
		return 3 + sep + yearSymbol + sep + monthSymbol + sep + orderSymbol + sep + separator1 + sep
				+ separator2 + sep + (hour24 ? "T" : "F") + sep + (showMinute ? "T" : "F") + sep
				+ (showSecond ? "T" : "F") + sep + hourMinuteSep + sep + minuteSecondSep + sep
				+ nanoDecimal + sep + (timeBeforeDate ? "T" : "F") + sep + timeDateSep + sep
				+ (hidedate ? "T" : "F") + sep + (hidemonth ? "T" : "F") + sep + (hideyear ? "T" : "F")
				+ sep + (fixDigitLen ? "T" : "F") + sep + (hideTimestampTime ? "T" : "F");
	}
}
