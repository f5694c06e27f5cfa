package sellerio.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import sellerio.ChartAPI.DbData;

/**
 * Data and drawing shared by the chart tests: a small sales table given as arrays or as a text
 * data file, and a chart drawn into an image the size of its window.
 */
final class ChartTestData {

	static final int WIDTH = 500, HEIGHT = 375;

	static final String[] NAMES = {"Region", "Product", "Sales", "Cost", "Units"};
	static final String[] TYPES = {"string", "string", "double", "double", "int"};
	static final String[] REGIONS = {"East", "West", "North", "South"};
	static final String[] PRODUCTS = {"Apples", "Pears", "Plums"};

	private ChartTestData() {
	}

	/** A record for each region and product, with sales of 10 to 39. */
	static Object[][] records() {
		Object[][] rows = new Object[REGIONS.length * PRODUCTS.length][];
		int k = 0;
		for (String region : REGIONS)
			for (String product : PRODUCTS) {
				rows[k] = new Object[] {region, product, Double.valueOf(10 + ((k + 1) * 7) % 30),
						Double.valueOf(5 + ((k + 1) * 3) % 17), Integer.valueOf(k + 1)};
				k++;
			}
		return rows;
	}

	/** The columns of the records, as the chart API makes them from arrays. */
	static ColData[] columns(String[] names, Object[][] rows) throws Exception {
		return ColData.getColData(new DbData(names, rows));
	}

	static ColData[] columns() throws Exception {
		return columns(NAMES, records());
	}

	/** Writes the records as a text data file: a line of types, a line of names, the records. */
	static File dataFile(File dir) throws IOException {
		File f = new File(dir, "sales.dat");
		try (Writer w = new FileWriter(f)) {
			w.write(String.join(",", TYPES) + "\n");
			w.write(String.join(",", NAMES) + "\n");
			for (Object[] row : records()) {
				StringBuilder s = new StringBuilder();
				for (int i = 0; i < row.length; i++)
					s.append(i > 0 ? "," : "").append(row[i]);
				w.write(s + "\n");
			}
		}
		return f;
	}

	/** Draws the chart into an image the size of its window, on white. */
	static BufferedImage draw(Chart chart) {
		chart.setSize(WIDTH, HEIGHT);
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		chart.draw(g, new Panel(), WIDTH, HEIGHT);
		g.dispose();
		return img;
	}

	/** The pixels of a colour in a rectangle of the image, given in screen coordinates. */
	static int count(BufferedImage img, Color c, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = Math.max(0, x0); x < Math.min(img.getWidth(), x1); x++)
			for (int y = Math.max(0, y0); y < Math.min(img.getHeight(), y1); y++)
				if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff))
					n++;
		return n;
	}

	/** The coloured (not grey) pixels of the plot area of a chart. */
	static int colouredInPlot(BufferedImage img, Chart chart) {
		int n = 0;
		int top = chart.winHeight - (chart.chartyorigin + chart.chartheight);
		int bottom = chart.winHeight - chart.chartyorigin;
		for (int x = chart.chartxorigin; x < chart.chartxorigin + chart.chartwidth; x++)
			for (int y = top; y < bottom; y++) {
				int rgb = img.getRGB(x, y);
				int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
				if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 60)
					n++;
			}
		return n;
	}
}
