package sellerio.common.util.internal;

import java.awt.Color;

/**
 * Hex colour codes as typed in the colour dialogs: "#RRGGBB" or the short "#RGB".
 */
public class HexColor {

	/** True for '#' followed by three or six hex digits. */
	public static boolean validate(String code) {
		return code != null && code.matches("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6})");
	}

	/** The colour of a valid code; "#RGB" stands for "#RRGGBB". */
	public static Color decode(String code) {
		// code must have passed validate(); otherwise substring or parseInt throws.
		String hex = code.substring(1);
		if (hex.length() == 3) {
			// For example, "#1aF" is expanded to "11aaFF".
			hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
					+ hex.charAt(2) + hex.charAt(2);
		}
		return new Color(Integer.parseInt(hex, 16));
	}
}
