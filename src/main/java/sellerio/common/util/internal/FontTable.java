/*
 * Caches Font objects in a three-level table keyed by name, then style, then size. newFont returns
 * one shared instance for each combination and creates a Font only on the first request for it.
 */
package sellerio.common.util.internal;

import java.awt.Font;
import java.util.Hashtable;

/**
 * Caches fonts by name, style and size so equal fonts are shared.
 */

public class FontTable {
	private static Hashtable nameHash = new Hashtable(100);

	public static Font clone(Font font) {
		// Builds a fresh, uncached Font from only the name, style and integer size.
		return new Font(font.getName(), font.getStyle(), font.getSize());
	}

    public static Font newFont(String name, int style, int size) {
          StyleHash styleHash = (StyleHash)nameHash.get(name);
          if (styleHash==null) {
          	styleHash = new StyleHash();
            nameHash.put(name, styleHash);
          }
		  DirectHash sizeHash = (DirectHash)styleHash.get(style);
		  if (sizeHash==null) {
		  	sizeHash = new DirectHash();
			styleHash.put(style, sizeHash);
		  }

		  Font font = (Font)sizeHash.get(size);
          if (font==null) {
          	font = new Font(name, style, size);
            sizeHash.put(size, font);
          }
          return font;
	}
} // class FontTable
