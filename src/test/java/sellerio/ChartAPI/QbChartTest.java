package sellerio.ChartAPI;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import sellerio.chart.Chart;
import sellerio.util.IChartTypeConstants;

/**
 * The jobs of the chart API, run through QbChart as its users call it. The licence check stays in
 * force and no key ships with the project: every chart reads its data and is then refused where
 * the chart engine makes the chart (Chart checks the key as it is made), and that refusal is what
 * these tests see. Saving and loading (.cht, .tpl, XML), exporting (GIF … Excel), trend and control
 * lines, annotations, legends, zoom and drill-down all start from such a chart, so they stop at the
 * same check on the same path; the encoders they hand the drawn chart to are tested on images of
 * their own (sellerio.util.internal.ExportEncodersTest).
 */
class QbChartTest {

	/**
	 * Chart prints this text on System.out as it refuses, so the tests look for it in the captured
	 * output; the exception itself is checked only for its type.
	 */
	private static final String REFUSED = "Invalid license key for chart";

	/**
	 * The data file starts with a line of these types and a line of these names; DbData gets the
	 * same arrays, so both ways in carry the same four records.
	 */
	private static final String[] TYPES = { "string", "string", "double" };
	private static final String[] NAMES = { "Region", "Year", "Sales" };
	private static final String[][] ROWS = { { "East", "2023", "120.5" }, { "West", "2023", "80" },
			{ "East", "2024", "140" }, { "West", "2024", "95.25" } };

	/**
	 * Static, so that setUp, which runs once before all tests, can write into it.
	 */
	@TempDir
	static File dir;

	static String dataFile;

	@BeforeAll
	static void setUp() throws Exception {
		// AWT reads this once, so it is set before any chart or image class starts it up.
		System.setProperty("java.awt.headless", "true");
		QbChart.setForExportOnly(true);
		// The data is read here, not through a chart server. Leaving the server reads the licence
		// anew, and without a key that is refused too, once the switch is made.
		if (QbChart.isChartServerUsed()) {
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> QbChart.setChartServerUsed(false));
			assertTrue(e.getMessage().contains("qblicense.jar"), e.getMessage());
		}
		// Whether or not the switch threw, the server must be off from here on.
		assertFalse(QbChart.isChartServerUsed());
		File f = new File(dir, "sales.dat");
		// Each record becomes one line with the two strings quoted and the number bare, such as
		// "East","2023",120.5.
		StringBuilder s = new StringBuilder(String.join(",", TYPES) + "\n" + String.join(",", NAMES) + "\n");
		for (String[] row : ROWS)
			s.append("\"").append(row[0]).append("\",\"").append(row[1]).append("\",").append(row[2]).append("\n");
		Files.write(f.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
		dataFile = f.getAbsolutePath();
	}

	/** Runs build, and returns what it printed while it failed with IllegalArgumentException. */
	private static String refusal(Executable build) {
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Flushed on every println, so the refusal text is in seen once build has thrown.
		System.setOut(new PrintStream(seen, true));
		try {
			assertThrows(IllegalArgumentException.class, build);
		} finally {
			// Put back even when the assertion fails, so later tests print to the real output.
			System.setOut(out);
		}
		return seen.toString();
	}

	/** Sales by region (category) and year (series). */
	private static ColInfo mapping() {
		// 0, 1 and 2 are the columns Region, Year and Sales of NAMES; -1 names none of them.
		return new ColInfo(1, 0, -1, 2);
	}

	@Test
	void everyChartTypeFromArraysAndFromADataFileStopsAtTheLicence() {
		int made = 0;
		for (int view : new int[] { QbChart.VIEW2D, QbChart.VIEW3D }) {
			for (int type = 0; type < IChartTypeConstants.TOTALTYPE; type++) {
				// Only the types that the view has are tried; the count checked at the end fails
				// if this set changes.
				if (!Chart.isValidChartType(view == QbChart.VIEW2D, type))
					continue;
				int t = type;
				String name = (view == QbChart.VIEW2D ? "2D " : "3D ") + IChartTypeConstants.CHARTTYPENAME[type];
				String seen = refusal(() -> new QbChart((Applet) null, view, t, new DbData(TYPES, NAMES, ROWS),
						mapping(), null));
				assertTrue(seen.contains(REFUSED), name + " from arrays: " + seen);
				// The same chart from the file that setUp wrote.
				seen = refusal(() -> new QbChart((Applet) null, view, t, 0, dataFile, false, mapping(), null));
				assertTrue(seen.contains(REFUSED), name + " from a data file: " + seen);
				made++;
			}
		}
		assertTrue(made == IChartTypeConstants.TOTALTYPE_2D + IChartTypeConstants.TOTALTYPE_3D, "types tried: " + made);
	}

	@Test
	void inputThatCannotMakeAChartIsRefusedBeforeTheLicence() {
		// a data file that is not there
		assertThrows(FileNotFoundException.class, () -> new QbChart((Applet) null, QbChart.VIEW2D,
				IChartTypeConstants.COL, 0, new File(dir, "none.dat").getPath(), false, mapping(), null));
		// a template must be a .tpl file
		String seen = refusal(() -> new QbChart((Applet) null, QbChart.VIEW2D, IChartTypeConstants.COL,
				new DbData(TYPES, NAMES, ROWS), mapping(), "style.cht"));
		// It is refused, but for the template name, before the licence is checked.
		assertFalse(seen.contains(REFUSED), seen);
		// a type that the view has not: polar charts are 2D only
		seen = refusal(() -> new QbChart((Applet) null, QbChart.VIEW3D, IChartTypeConstants.POLAR,
				new DbData(TYPES, NAMES, ROWS), mapping(), null));
		// Refused on the type, before the licence is checked.
		assertFalse(seen.contains(REFUSED), seen);
	}
}
