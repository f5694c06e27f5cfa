package sellerio.reportdesigner.util;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Marks a value as the URL of an image: the report draws the image found there in place of the
 * text, which is the URL itself.
 */
public class ImageURLFormat implements IFormat {

	public int getFormatType() {
		return 7;
	}

	public String format(Object obj) {
		// Null becomes FormatUtil.nullString. Any other value becomes its toString, which is used
		// as the image URL.
		return (obj == null) ? FormatUtil.nullString : obj.toString();
	}

	public String getTextFormat() {
		// There are no options, so the text form is the type code alone.
		return "7";
	}
}
