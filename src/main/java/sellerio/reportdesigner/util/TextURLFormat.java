package sellerio.reportdesigner.util;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Marks a value as the URL of a text: the report shows the text found there; the formatted value
 * is the URL itself.
 */
public class TextURLFormat implements IFormat {

	public int getFormatType() {
		return 8;
	}

	public String format(Object obj) {
		// Null becomes FormatUtil.nullString. Other values become their toString, used as the URL
		// of the text.
		return (obj == null) ? FormatUtil.nullString : obj.toString();
	}

	public String getTextFormat() {
		// There are no options, so the text form is the type code alone.
		return "8";
	}
}
