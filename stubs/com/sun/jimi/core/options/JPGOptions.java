// Stand-in for the Jimi image library (com.sun.jimi); see com/sun/jimi/core/Jimi.java.
package com.sun.jimi.core.options;

/**
 * JPEG writing options: the quality, 0 to 100.
 */
public class JPGOptions {

	private int quality = 75;

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getQuality() {
		return quality;
	}
}
