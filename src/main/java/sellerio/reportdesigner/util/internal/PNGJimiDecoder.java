package sellerio.reportdesigner.util.internal;

import java.awt.Image;
import java.io.ByteArrayInputStream;

import com.sun.jimi.core.Jimi;

/**
 * Reads PNG images through the Jimi library, for the images that the AWT toolkit fails to read.
 */
public class PNGJimiDecoder {

	/**
	 * @return the image, or null when the bytes hold none
	 */
	public static Image getImage(byte[] data) {
		// Nothing is closed here; closing a ByteArrayInputStream has no effect.
		return Jimi.getImage(new ByteArrayInputStream(data));
	}
}
