package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.util.IChartTypeConstants;

/**
 * Charts of every type that IChartTypeConstants names are made from column data, given as arrays
 * or read from a text data file, and drawn into images whose pixels show the data.
 */
class ChartTypesTest implements IChartTypeConstants {

	@BeforeAll
	static void local() {
		System.setProperty("java.awt.headless", "true");
		// the data is read here, not through a report server
		ServerMessage.useServer = false;
	}

	private static Chart chart(int type, boolean is2D, ColData[] data) {
		Chart c = Chart.createChart(new Panel(), type, is2D, null, data);
		// hi-low items run from the sales down to the cost
		if (type == HILOW || type == HLCO || type == GANTT)
			c.setDataColumn(0, -1, -1, 2, 3, -1, -1, -1, -1);
		return c;
	}

	@Test
	void everyTypeIsDrawnFromArraysAndShowsItsData() throws Exception {
		int drawn = 0;
		for (int d = 0; d < 2; d++) {
			boolean is2D = d == 0;
			for (int type = 0; type < TOTALTYPE; type++) {
				if (type == SURFACE || !Chart.isValidChartType(is2D, type))
					continue;
				String name = (is2D ? "2D " : "3D ") + CHARTTYPENAME[type];
				Chart c = chart(type, is2D, ChartTestData.columns());
				assertEquals(type, c.getChartType(), name);
				assertEquals(is2D, c.is2DimChart(), name);
				BufferedImage img = ChartTestData.draw(c);
				assertTrue(ChartTestData.colouredInPlot(img, c) > 150, name + " draws its data");

				// other values give another picture
				ColData[] other = ChartTestData.columns(ChartTestData.NAMES, scaled(ChartTestData.records()));
				BufferedImage img2 = ChartTestData.draw(chart(type, is2D, other));
				assertFalse(same(img, img2), name + " follows its values");
				drawn++;
			}
		}
		assertEquals(IChartTypeConstants.TOTALTYPE_2D + IChartTypeConstants.TOTALTYPE_3D - 1, drawn);
	}

	@Test
	void surfaceIsDrawnFromAGrid() throws Exception {
		String[] names = {"X", "Z", "Height"};
		Object[][] rows = new Object[16][];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				rows[i * 4 + j] = new Object[] {Integer.valueOf(i), Integer.valueOf(j), Double.valueOf(i * j + 1)};
		Chart c = Chart.createChart(new Panel(), SURFACE, false, null, ChartTestData.columns(names, rows));
		assertTrue(ChartTestData.colouredInPlot(ChartTestData.draw(c), c) > 150);
	}

	@Test
	void columnsAreAsHighAsTheirValues() throws Exception {
		Object[][] rows = {{"A", Double.valueOf(10)}, {"B", Double.valueOf(40)}};
		Chart c = Chart.createChart(new Panel(), COL, true, null, ChartTestData.columns(new String[] {"Name", "Value"}, rows));
		c.setAxisScale(1, 50, 0, 10);
		BufferedImage img = ChartTestData.draw(c);
		Color[] colors = c.getDataColor();
		int[] heights = new int[2];
		for (int i = 0; i < 2; i++) {
			int x = c.a_x.ticker.point[i].x;
			for (int y = 0; y < ChartTestData.HEIGHT; y++)
				if ((img.getRGB(x, y) & 0xffffff) == (colors[i].getRGB() & 0xffffff))
					heights[i]++;
		}
		assertTrue(heights[0] > 10, "the first column is drawn");
		assertEquals(4.0, heights[1] / (double) heights[0], 0.15);
	}

	@Test
	void aChartOfADataFileIsTheChartOfItsRecords(@TempDir File dir) throws Exception {
		File file = ChartTestData.dataFile(dir);
		ColData[] read = new DataFileInput().readProcessedData(file.getPath(), false, null, null, null);
		assertNotNull(read);
		assertEquals(ChartTestData.NAMES.length + 1, read.length, "the columns and the record numbers");
		for (int type : new int[] {COL, LINE, PIE, STACKCOL}) {
			BufferedImage fromFile = ChartTestData.draw(chart(type, true, read));
			BufferedImage fromArrays = ChartTestData.draw(chart(type, true, ChartTestData.columns()));
			assertTrue(same(fromFile, fromArrays), CHARTTYPENAME[type]);
		}
	}

	private static Object[][] scaled(Object[][] rows) {
		Object[][] s = new Object[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			s[i] = rows[i].clone();
			double f = ((i * 7) % 5) + 0.5;
			s[i][2] = Double.valueOf(((Double) rows[i][2]) * f);
			s[i][3] = Double.valueOf(((Double) rows[i][3]) * (3.5 - f));
			s[i][4] = Integer.valueOf(((Integer) rows[i][4]) * 2 + 1);
		}
		return s;
	}

	private static boolean same(BufferedImage a, BufferedImage b) {
		int[] pa = a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth());
		int[] pb = b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
		try {
			assertArrayEquals(pa, pb);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}
}
