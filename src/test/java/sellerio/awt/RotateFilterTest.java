package sellerio.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;

import org.junit.jupiter.api.Test;

/** The filter that turns the charts' rotated labels, as RotateText.prepareImage uses it. */
class RotateFilterTest {

	/** A row of three pixels: the given one at the left end, background for the others. */
	private static int[] rotate(int background, int left, boolean reverse, int[] size) throws Exception {
		// TYPE_INT_RGB has no alpha, so any transparency seen below comes from the filter.
		BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, left);
		image.setRGB(1, 0, background);
		image.setRGB(2, 0, background);
		RotateFilter filter = new RotateFilter(Math.PI / 2);
		if (reverse)
			filter.reverseMask();
		PixelGrabber grabber = new PixelGrabber(
				Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), filter)), 0, 0, -1, -1, true);
		// False if the pixels are not in within 5000 ms.
		assertTrue(grabber.grabPixels(5000));
		// The rotated width and height go out through size.
		size[0] = grabber.getWidth();
		size[1] = grabber.getHeight();
		return (int[]) grabber.getPixels();
	}

	@Test
	void turnsCounterClockwiseAndClearsTheBackground() throws Exception {
		int[] size = new int[2];
		int[] pixels = rotate(0xffffff, 0x000000, false, size);
		// a quarter turn to the left stands the row up with its left end at the bottom
		assertEquals(1, size[0]);
		assertEquals(3, size[1]);
		// Index 2 is the bottom pixel of the 1 by 3 column, opaque black.
		assertEquals(0xff000000, pixels[2]);
		// Background pixels come out with alpha 0.
		assertEquals(0, pixels[0] >>> 24);
		assertEquals(0, pixels[1] >>> 24);

		// white text on black: after reverseMask black is the background
		pixels = rotate(0x000000, 0xffffff, true, size);
		assertEquals(0xffffffff, pixels[2]);
		assertEquals(0, pixels[0] >>> 24);
	}
}
