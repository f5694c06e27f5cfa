/*
 * Maps a font style int to a DirectHash. The four standard styles are held in fixed fields, and
 * any other style value goes into a Hashtable that is created on first need.
 */
package sellerio.common.util.internal;

import java.awt.Font;
import java.util.Hashtable;

public class StyleHash {
	//We will do direct access for plain, bold, italic and bold-italic
	DirectHash plain, bold, italic, boldItalic;
	//let use hash table for other cases
	Hashtable other;
	
	public void put(int styleKey, DirectHash sizeHash) {
		switch (styleKey) {
			case Font.PLAIN:
				plain = sizeHash;
				break;
			case Font.BOLD:
				bold = sizeHash;
				break;
			case Font.ITALIC:
				italic = sizeHash;
				break;
			case Font.BOLD | Font.ITALIC:
				boldItalic = sizeHash;
				break;
			default:
				if (other == null)
					other = new Hashtable();
				// The int key is autoboxed to Integer.
				other.put(styleKey, sizeHash);
		}
	}
	
	public Object get(int styleKey) {
		switch (styleKey) {
			case Font.PLAIN:
				return plain;
			case Font.BOLD:
				return bold;
			case Font.ITALIC:
				return italic;
			case Font.BOLD | Font.ITALIC:
				return boldItalic;
			default:
				// No other style has been stored yet, so the table was never created.
				if (other == null)
					return null;
				return other.get(styleKey);
		}
	}

}
