// Stand-in for the Jimi image library (com.sun.jimi); see com/sun/jimi/core/Jimi.java.
package com.sun.jimi.core.options;

/**
 * PNG writing options. javax.imageio's PNG writer chooses its own compression, so the type is
 * only kept.
 */
public class PNGOptions {

	private int compressionType;

	public void setCompressionType(int type) {
		this.compressionType = type;
	}

	public int getCompressionType() {
		return compressionType;
	}
}
