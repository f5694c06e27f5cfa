package sellerio.ChartAPI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.util.IChartTypeConstants;
import sellerio.util.IInputData;

/**
 * Job 2: a chart is saved as a chart file (.cht), a template (.tpl) and XML, and loaded back
 * with the same type, data and settings.
 */
class QbChartSaveLoadTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
		QbChart.setForExportOnly(true);
		// files are written and read here, not through a chart server
		QbChart.setEspressManagerUsed(false);
	}

	/** Sales by region (category) and year (series). */
	static QbChart salesChart(int type) {
		DbData data = new DbData(new String[] { "string", "string", "double" },
				new String[] { "Region", "Year", "Sales" },
				new String[][] { { "East", "2023", "120.5" }, { "West", "2023", "80" },
						{ "East", "2024", "140" }, { "West", "2024", "95.25" } });
		return new QbChart((Applet) null, QbChart.VIEW2D, type, data, new ColInfo(1, 0, -1, 2), null);
	}

	private static void assertSameData(QbChart expected, QbChart actual) throws Exception {
		IInputData e = expected.gethInputData(), a = actual.gethInputData();
		assertEquals(e.getRowCount(), a.getRowCount());
		for (int i = 0; i < e.getRowCount(); i++)
			for (int j = 1; j <= 3; j++)
				assertEquals(String.valueOf(e.getRow(i).getObject(j)), String.valueOf(a.getRow(i).getObject(j)));
	}

	@Test
	void chartFileKeepsTypeDataAndSettings() throws Exception {
		QbChart chart = salesChart(IChartTypeConstants.BAR);
		chart.gethMainTitle().setValue("Sales by region");
		chart.gethLegend().setVisible(false);
		File cht = dir.resolve("sales.cht").toFile();
		chart.export(QbChart.CHT, cht.getPath());

		QbChart loaded = new QbChart((Applet) null, cht.getPath());
		assertEquals(IChartTypeConstants.BAR, loaded.getType());
		assertEquals("Sales by region", loaded.gethMainTitle().getValue());
		assertEquals(false, loaded.gethLegend().isVisible());
		assertSameData(chart, loaded);
	}

	@Test
	void templateCarriesSettingsToAnotherChart() throws Exception {
		QbChart styled = salesChart(IChartTypeConstants.LINE);
		styled.gethMainTitle().setValue("From the template");
		File tpl = dir.resolve("style.tpl").toFile();
		styled.export(QbChart.TPL, tpl.getPath());

		QbChart plain = salesChart(IChartTypeConstants.COL);
		plain.applyTemplateFile(tpl.getPath());
		// a template brings the look of a chart; the chart keeps its own type and data
		assertEquals("From the template", plain.gethMainTitle().getValue());
		assertEquals(IChartTypeConstants.COL, plain.getType());
		assertSameData(salesChart(IChartTypeConstants.COL), plain);
	}

	@Test
	void xmlChartFileLoadsBack() throws Exception {
		QbChart chart = salesChart(IChartTypeConstants.COL);
		chart.gethMainTitle().setValue("As XML");
		// the XML file refers to the chart file by the name given plus ".cht"
		String base = dir.resolve("xmlchart").toString();
		File xml = dir.resolve("xmlchart.xml").toFile();
		chart.export(QbChart.CHT, base, xml.getPath());
		assertTrue(new File(base + ".cht").length() > 0 && xml.length() > 0);

		QbChart loaded = new QbChart((Applet) null, xml.getPath());
		assertEquals(IChartTypeConstants.COL, loaded.getType());
		assertEquals("As XML", loaded.gethMainTitle().getValue());
		assertSameData(chart, loaded);
	}
}
