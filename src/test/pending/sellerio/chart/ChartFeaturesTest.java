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
import sellerio.util.Point_2D;

/**
 * Trend and control lines, annotations, legends, zoom and drill-down of a chart, seen in the
 * pixels of the drawn chart and in the data of the drill-down levels.
 */
class ChartFeaturesTest implements IChartTypeConstants {

	@BeforeAll
	static void local() {
		System.setProperty("java.awt.headless", "true");
		ServerMessage.useServer = false;
	}

	/** A column chart of four categories A to D with the values 10, 20, 30 and 40. */
	private static Chart columns() throws Exception {
		Object[][] rows = {{"A", 10.0}, {"B", 20.0}, {"C", 30.0}, {"D", 40.0}};
		Chart c = Chart.createChart(new Panel(), COL, true, null,
				ChartTestData.columns(new String[] {"Name", "Value"}, rows));
		c.setAxisScale(1, 50, 0, 10);
		return c;
	}

	/** The screen row of a value of the y axis of a drawn chart. */
	private static int row(Chart c, double value) {
		return c.winHeight - c.a_y.stepsize.interpolatePixel(value);
	}

	/** The screen rows where a colour is in the screen column x. */
	private static int[] rows(BufferedImage img, int x, Color color) {
		int first = -1, last = -1;
		for (int y = 0; y < img.getHeight(); y++)
			if ((img.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) {
				if (first < 0)
					first = y;
				last = y;
			}
		return new int[] {first, last};
	}

	@Test
	void aLinearTrendLineRunsThroughLinearData() throws Exception {
		Chart c = columns();
		TrendLine line = c.dataLineSet.newTrendLine(0, 1, "Trend");
		line.setColor(Color.magenta);
		c.dataLineSet.updateDataLine(line);
		BufferedImage img = ChartTestData.draw(c);
		for (int i = 0; i < 4; i++) {
			int x = c.a_x.ticker.point[i].x;
			int[] r = rows(img, x, Color.magenta);
			assertTrue(r[0] >= 0, "the trend line crosses category " + i);
			assertEquals(row(c, 10 * (i + 1)), (r[0] + r[1]) / 2.0, 3.0, "the trend line at category " + i);
		}
	}

	@Test
	void anAverageControlLineIsDrawnAtTheAverage() throws Exception {
		Chart c = columns();
		ControlLine line = c.dataLineSet.newControlLine(10, "Average");
		line.setColor(Color.orange);
		c.dataLineSet.updateDataLine(line);
		BufferedImage img = ChartTestData.draw(c);
		int x = c.chartxorigin + c.chartwidth / 2;
		int[] r = rows(img, x, Color.orange);
		assertTrue(r[0] >= 0, "the control line is drawn");
		assertEquals(row(c, 25), (r[0] + r[1]) / 2.0, 3.0);
	}

	@Test
	void anAnnotationIsShownUntilItIsRemoved() throws Exception {
		Chart c = columns();
		CAnnotation note = (CAnnotation) c.annotationSet.newAnnotation(new String[] {"Best quarter"}, null, null, c);
		note.setRelativePosition(new Point_2D(0.4f, 0.6f));
		note.setBackgroundVisible(true);
		note.setBackgroundColor(Color.red);
		c.annotationSet.addAnnotation(note);
		BufferedImage img = ChartTestData.draw(c);
		assertTrue(ChartTestData.count(img, Color.red, 0, 0, img.getWidth(), img.getHeight()) > 50);
		c.annotationSet.removeAnnotation(note);
		img = ChartTestData.draw(c);
		assertEquals(0, ChartTestData.count(img, Color.red, 0, 0, img.getWidth(), img.getHeight()));
	}

	@Test
	void theLegendShowsEverySeriesUntilItIsHidden() throws Exception {
		Chart c = Chart.createChart(new Panel(), COL, true, null, ChartTestData.columns());
		BufferedImage img = ChartTestData.draw(c);
		Color[] colors = c.getDataColor();
		assertEquals(ChartTestData.REGIONS.length, colors.length, "a colour for each region");
		int right = c.chartxorigin + c.chartwidth + 1;
		for (Color color : colors)
			assertTrue(ChartTestData.count(img, color, right, 0, img.getWidth(), img.getHeight()) > 4,
					"the legend shows " + color);
		c.setLegendState(false);
		img = ChartTestData.draw(c);
		for (Color color : colors)
			assertEquals(0, ChartTestData.count(img, color, right, 0, img.getWidth(), img.getHeight()));
	}

	@Test
	void zoomingTheCategoriesWidensTheirColumns() throws Exception {
		Chart c = columns();
		BufferedImage whole = ChartTestData.draw(c);
		Color a = c.getDataColor()[0];
		Color d = c.getDataColor()[3];
		int y = row(c, 5);
		int widthA = ChartTestData.count(whole, a, 0, y, whole.getWidth(), y + 1);
		assertTrue(widthA > 5);

		// the first half of the categories fills the plot area
		c.setZoomOption(0);
		c.setXZoom(0f, 0.5f, true);
		BufferedImage zoomed = ChartTestData.draw(c);
		int zoomedA = ChartTestData.count(zoomed, a, 0, y, zoomed.getWidth(), y + 1);
		assertEquals(2.0, zoomedA / (double) widthA, 0.2);
		int plotRight = c.chartxorigin + c.chartwidth;
		assertEquals(0, ChartTestData.count(zoomed, d, c.chartxorigin, 0, plotRight, zoomed.getHeight()),
				"the last category is out of the plot area");

		c.setXZoom(0f, 1f, false);
		assertFalse(c.checkZoomStatus());
		assertArrayEquals(whole.getRGB(0, 0, 500, 375, null, 0, 500),
				ChartTestData.draw(c).getRGB(0, 0, 500, 375, null, 0, 500), "zoomed out again");
	}

	@Test
	void drillingDownARegionShowsTheSalesOfItsProducts(@TempDir File dir) throws Exception {
		File file = ChartTestData.dataFile(dir);
		ColData[] data = new DataFileInput().readProcessedData(file.getPath(), false, null, null, null);
		Chart parent = Chart.createChart(new Panel(), COL, true, null, data);
		parent.setDataColumn(-1, 0, -1, 2, -1, -1, -1, -1, -1);
		parent.sourceData = DataFileInput.TEXTFILE;
		parent.sourceFile = file.getPath();
		parent.fillAggregators(3, -1);
		// the next level shows the products of the picked region
		parent.insertDrillDownAt(0, COL, new int[] {1}, 1, true);
		assertTrue(parent.isDrillDownDefined());
		parent.fillUsedColumns2(ReloadChart.getMetaDataInfo(parent), parent.getDrillNumber());
		assertEquals(3, parent.countUnusedCol, "product, cost and units are left for the next level");

		// a click on the column of West picks West
		ChartTestData.draw(parent);
		int x = parent.a_x.ticker.point[1].x;
		int y = parent.winHeight - (parent.chartyorigin + 2);
		assertNotNull(parent.select(parent.cgraphics, x, y));
		assertEquals("West", parent.pickdata.category);

		DrillHistory history = new DrillHistory(parent, ReloadChart.getMetaDataInfo(parent));
		PreprocInfo level = history.createPreprocInfo(parent.getDrillDownMap(), parent.getDrillDownDimension(),
				parent.getValueMap(), parent.getSubValueMap(), parent.getDrillDownType(), parent.isDrillDown2D(),
				parent.primaryAggregate, parent.secondaryAggregate);
		Chart child = Chart.createChart(new Panel(), parent.getDrillDownType(), parent.isDrillDown2D(), null,
				history.nextDrill(parent.pickdata, level));
		history.setChartType(child, level);
		parent.incrementDrillNumber();
		assertFalse(parent.isDrillDownDefined(), "no level is set below the products");
		parent.fillUsedColumns2(ReloadChart.getMetaDataInfo(parent), parent.getDrillNumber());
		assertEquals(2, parent.countUnusedCol, "cost and units are left below the products");

		Object[] products = child.colData[child.getCategoryIndex()].getFieldName();
		assertEquals(3, products.length);
		Object[][] records = ChartTestData.records();
		for (int i = 0; i < products.length; i++) {
			double expected = 0;
			for (Object[] r : records)
				if (r[0].equals("West") && r[1].equals(products[i]))
					expected += (Double) r[2];
			assertEquals(expected, child.mData.getValue(new int[] {i}), 1e-9, String.valueOf(products[i]));
		}
		assertTrue(ChartTestData.colouredInPlot(ChartTestData.draw(child), child) > 150);
	}
}
