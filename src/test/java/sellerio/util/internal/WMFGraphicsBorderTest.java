package sellerio.util.internal;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A bar filled with "draw border for WMF" on, as chart/Area fills it, is written with its border. */
class WMFGraphicsBorderTest {

	private static byte[] bar(boolean drawBorderForWMF) throws Exception {
		WMFGraphics g = new WMFGraphics(100, 80);
		g.setColor(Color.red);
		g.setDrawBorderFor3DRect(drawBorderForWMF);
		g.fillRect(10, 10, 30, 60);
		// The flag is cleared before write, so the difference must come from the fill alone.
		g.setDrawBorderFor3DRect(false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		g.write(out);
		return out.toByteArray();
	}

	@Test
	void aBarFilledWithTheBorderFlagOnDiffersFromOneWithoutIt() throws Exception {
		// This shows only that the bytes differ, not how the border is drawn.
		assertFalse(Arrays.equals(bar(false), bar(true)));
	}
}
