package sellerio.reportdesigner.util;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Shows a value as text, cut to a maximum number of characters. A maximum of -1 shows the whole
 * text.
 */
public class StringFormat implements IFormat {

	int maxCharacter = -1;

	public StringFormat() {
	}

	public StringFormat(int maxCharacter) {
		this.maxCharacter = maxCharacter;
	}

	public int getFormatType() {
		return 5;
	}

	public String format(Object obj) {
		String text = (obj == null) ? FormatUtil.nullString : obj.toString();
		// Any negative maximum shows the whole text, not only -1, and 0 gives an empty string.
		// With a maximum of 3, "abcdef" becomes "abc".
		if (maxCharacter >= 0 && text.length() > maxCharacter)
			return text.substring(0, maxCharacter);
		return text;
	}

	public int getMaxCharacter() {
		return maxCharacter;
	}

	public void setMaxCharacter(int maxCharacter) {
		this.maxCharacter = maxCharacter;
	}

	public String getTextFormat() {
		// For example "5:-1" for no limit, or "5:20".
		return "5:" + maxCharacter;
	}
}
