/*
 * Draws a ReportGrid cell twice through ReportGraphics onto a white image, with its section made
 * taller between the two draws. It checks that the grid then reaches into the section's added
 * height.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.util.Dimension2D;

/**
 * Cells drawn by ReportGraphics on an image, without a report.
 */
class ReportGraphicsTest {

	@Test
	void aRubberBandGridStretchesToItsSectionOnEveryDraw() throws Exception {
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 300, 300);
		ReportGraphics rg = new ReportGraphics(new ReportUI(null, g, false), g, 0, 0, 0, 0, 3, 3);
		ReportGrid grid = new ReportGrid();
		// The test treats a height of -1 as a grid that takes its drawn height from the section
		// instead of its own height.
		grid.setHeight(-1);
		grid.setFontColor(null);
		ReportSection section = new ReportSection();
		section.setHeight(1);
		rg.drawCell(grid, new Dimension2D(0.5, 0), grid.getGridStyle(), section);
		// the section grows and is drawn again: the grid reaches its new bottom
		section.setHeight(2);
		rg.drawCell(grid, new Dimension2D(0.5, 0), grid.getGridStyle(), section);
		// The point at x 0.5, y 1.5 lies below the section's first height of 1 but inside its new
		// height of 2, so a non-white pixel there shows the second draw used the grown section.
		assertNotEquals(Color.white.getRGB(), image.getRGB(QbUtil.toPixel(0.5), QbUtil.toPixel(1.5)));
	}
}
