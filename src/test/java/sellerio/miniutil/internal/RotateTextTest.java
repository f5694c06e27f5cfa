package sellerio.miniutil.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Text turned by Java 2D past 50 degrees is drawn at the same place on every repaint. */
class RotateTextTest {

	private static int[] draw(RotateText text) {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.fillRect(0, 0, 200, 200);
		text.draw(g);
		g.dispose();
		return image.getRGB(0, 0, 200, 200, null, 0, 200);
	}

	@Test
	void repaintKeepsThePlace() {
		RotateText text = new RotateText("Sales", null, 90);
		text.setJava2DRotateText(true);
		text.setPos(100, 100);
		assertArrayEquals(draw(text), draw(text), "the text moved on the second draw");
	}
}
