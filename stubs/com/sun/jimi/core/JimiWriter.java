// Stand-in for the Jimi image library (com.sun.jimi); see Jimi.java. Writes through javax.imageio.
package com.sun.jimi.core;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import com.sun.jimi.core.options.JPGOptions;

/**
 * Writes one image in one format (png or jpg).
 */
public class JimiWriter {

	private final String format;
	private Image source;
	private Object options;

	JimiWriter(String format) throws JimiException {
		if (format == null)
			throw new JimiException("No writer for this image type");
		this.format = format;
	}

	/**
	 * Only a type ending in png, jpg or jpeg maps to a format; any other gives null, so the
	 * constructor throws. Jimi itself could write further formats.
	 */
	static String formatOf(String type) {
		String t = type.toLowerCase();
		if (t.endsWith("png"))
			return "png";
		if (t.endsWith("jpg") || t.endsWith("jpeg"))
			return "jpg";
		return null;
	}

	public void setSource(Image image) {
		this.source = image;
	}

	public void setSource(ImageProducer producer) {
		this.source = Toolkit.getDefaultToolkit().createImage(producer);
	}

	public void setOptions(Object options) {
		this.options = options;
	}

	public void putImage(String fileName) throws JimiException {
		try {
			write(ImageIO.createImageOutputStream(new File(fileName)));
		} catch (IOException ex) {
			throw new JimiException(ex.getMessage());
		}
	}

	public void putImage(OutputStream out) throws JimiException {
		try {
			write(ImageIO.createImageOutputStream(out));
		} catch (IOException ex) {
			throw new JimiException(ex.getMessage());
		}
	}

	private void write(ImageOutputStream ios) throws IOException, JimiException {
		BufferedImage image = toBufferedImage(source, format.equals("jpg"));
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext())
			throw new JimiException("No writer for " + format);
		ImageWriter writer = writers.next();
		try {
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (options instanceof JPGOptions && param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(((JPGOptions) options).getQuality() / 100f);
			}
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			writer.dispose();
			ios.close();
		}
	}

	private static BufferedImage toBufferedImage(Image image, boolean opaque) throws JimiException {
		if (image == null)
			throw new JimiException("No image to write");
		if (image instanceof BufferedImage && !opaque)
			return (BufferedImage) image;
		new javax.swing.ImageIcon(image); // waits until the image is loaded
		int w = image.getWidth(null), h = image.getHeight(null);
		if (w <= 0 || h <= 0)
			throw new JimiException("The image has no size");
		BufferedImage bi = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return bi;
	}
}
