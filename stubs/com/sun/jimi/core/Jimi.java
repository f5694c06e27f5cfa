// Stand-in for the Jimi image library (com.sun.jimi), which no package registry serves. It holds
// the calls that this project makes and hands the work on to javax.imageio.
package com.sun.jimi.core;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Reads images and makes writers for them.
 */
public class Jimi {

	/**
	 * Reads an image from a stream; null when the stream holds no image that can be read.
	 */
	public static Image getImage(InputStream in) {
		try {
			return ImageIO.read(in);
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * A writer of the given MIME type ("image/png", "image/jpg") to a stream.
	 */
	public static JimiWriter createJimiWriter(String mimeType, OutputStream out) throws JimiException {
		return new JimiWriter(JimiWriter.formatOf(mimeType));
	}

	/**
	 * A writer to a file, of the type that the file name's extension names.
	 */
	public static JimiWriter createJimiWriter(String fileName) throws JimiException {
		int dot = fileName.lastIndexOf('.');
		return new JimiWriter(JimiWriter.formatOf(dot < 0 ? "" : fileName.substring(dot + 1)));
	}
}
