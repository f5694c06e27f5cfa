package sellerio.reportdesigner.util.internal;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * The image resampler of the report designer: that of sellerio.util.internal, with the clean-up
 * of resampled transparent images.
 */
public class ImageResample extends sellerio.util.internal.ImageResample {

	public ImageResample(Image image) {
		super(image);
	}

	/**
	 * Resampling mixes the colours of transparent pixels into their neighbours. This makes every
	 * pixel that is wholly transparent transparent black again, so that none of it shows.
	 */
	public static Image resetTransparentBackgroundColor(Image image) {
		// With no observer, these are -1 while the size is not yet known; such images are returned
		// as they are.
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		if (w <= 0 || h <= 0)
			return image;
		int[] pixels = new int[w * h];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, w, h, pixels, 0, w);
		try {
			if (!grabber.grabPixels())
				return image;
		} catch (InterruptedException e) {
			return image;
		}
		for (int i = 0; i < pixels.length; i++) {
			// The top byte is the alpha of the default RGB model, so 0x00FF8000 has alpha 0 and
			// becomes 0.
			if ((pixels[i] >>> 24) == 0)
				pixels[i] = 0;
		}
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, pixels, 0, w));
	}
}
