package sellerio.common.util.flash;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Picture helpers of the export writers.
 */
public class Pictures {

	/**
	 * The image drawn into a buffered image with an alpha channel, so its transparent pixels stay
	 * transparent. An image that is still loading (one from Toolkit.createImage) is loaded first.
	 */
	public static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		// Wrapping the image in an ImageIcon waits until it has loaded, so the sizes read next are
		// known rather than -1.
		image = new ImageIcon(image).getImage();
		// At least 1 by 1, since BufferedImage rejects a zero or negative size.
		BufferedImage bufferedImage = new BufferedImage(Math.max(1, image.getWidth(null)),
				Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufferedImage.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return bufferedImage;
	}
}
