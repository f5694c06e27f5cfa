/*
 * Checks that CGraphics.fillRect, called with style 4 and the corner flag false, paints the whole
 * rectangle in the current colour and leaves the white background outside it.
 */
package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Filled rectangles as chart bars and areas are drawn. */
class CGraphicsTest {

	@Test
	void rectangleOfStyle4WithoutCutCornerFillsTheWholeRectangle() {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 100, 100);
		g.setColor(Color.red);
		// The rectangle covers x 20 to 69 and y 30 to 69, so the probes at 22 and 67 sit just
		// inside all four corners.
		new CGraphics(g, null, 100, 100, null).fillRect(20, 30, 50, 40, 4, 1, null, false, 0, null);
		g.dispose();
		int red = Color.red.getRGB();
		assertEquals(red, image.getRGB(22, 32));
		assertEquals(red, image.getRGB(67, 32));
		assertEquals(red, image.getRGB(22, 67));
		assertEquals(red, image.getRGB(67, 67));
		assertEquals(Color.white.getRGB(), image.getRGB(10, 10));
	}
}
