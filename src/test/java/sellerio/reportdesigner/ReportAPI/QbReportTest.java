package sellerio.reportdesigner.ReportAPI;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.QueryResultSet;

/**
 * Job 1 of the report engine: a report of each type built through QbReport from a data file, a
 * result set and a database query. The licence check stays in force and no key ships with the
 * project, so each report reads its data and is then refused where the engine creates the report
 * (Report checks the key as it is made): that refusal is what these tests see. Exports (job 2),
 * formulas, scripts and aggregations over a report's data (job 3), sub-reports, charts, drill-down,
 * table of contents and bookmarks (job 4), and saving and loading (job 5) need a report, so they
 * stop at the same check on the same path; the formula and script parsers are tested on their own
 * (sellerio.reportdesigner.report.FormulaScriptJobTest, NewFormulaParserTest).
 */
class QbReportTest {

	/**
	 * The first line gives each column's type and the second its name. The four rows match the
	 * SALES table, so all three data sources carry the same data.
	 */
	private static final String DATA = "string,string,integer,double\n"
			+ "Region,Product,Units,Price\n"
			+ "\"East\",\"Apple\",10,1.5\n"
			+ "\"East\",\"Pear\",4,2.25\n"
			+ "\"West\",\"Apple\",7,1.5\n"
			+ "\"West\",\"Plum\",3,3.75\n";

	/**
	 * The engine prints this message to standard output when it refuses a report.
	 * assertRefusedByTheLicence looks for it in the captured output, so it must match that message
	 * word for word.
	 */
	private static final String REFUSED = "Invalid license key for report";

	@TempDir
	static File dir;

	static String dataFile;

	static String dbUrl;

	@BeforeAll
	static void setUp() throws Exception {
		// This property only takes effect if it is set before AWT first starts, so it comes before
		// any report code runs.
		System.setProperty("java.awt.headless", "true");
		// Leaving the report server reads the licence anew; without a key that is refused too,
		// once the switch is made.
		if (QbReport.isEspressManagerUsed()) {
			// The switch itself throws, and its message names the missing licence jar.
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> QbReport.setEspressManagerUsed(false));
			assertTrue(e.getMessage().contains("qblicense.jar"), e.getMessage());
		}
		// Whether or not the switch threw, every test below runs without the report server.
		assertFalse(QbReport.isEspressManagerUsed());
		File f = new File(dir, "sales.dat");
		Files.write(f.toPath(), DATA.getBytes(StandardCharsets.UTF_8));
		dataFile = f.getAbsolutePath();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the last connection closes.
		// Without it, the table created here would be gone before the tests connect again.
		dbUrl = "jdbc:h2:mem:sales;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(dbUrl, "sa", "");
				Statement s = c.createStatement()) {
			s.execute("CREATE TABLE SALES(REGION VARCHAR(10), PRODUCT VARCHAR(10), UNITS INT, PRICE DOUBLE)");
			s.execute("INSERT INTO SALES VALUES('East','Apple',10,1.5),('East','Pear',4,2.25),"
					+ "('West','Apple',7,1.5),('West','Plum',3,3.75)");
		}
	}

	/** The columns of each report type: summary breaks on the region, cross-tab by product. */
	static ColInfo[] mapping(int type) {
		// There is one ColInfo per column of DATA, at indexes 0 to 3. A columnar or mailing-label
		// report keeps them unchanged.
		ColInfo[] m = { new ColInfo(0), new ColInfo(1), new ColInfo(2), new ColInfo(3) };
		if (type == IReportTypeConstants.SUMMARY) {
			m[0].setRowBreak(true);
			// Units is aggregated for each region group.
			m[2].setAggregation(true, (short) 1);
		} else if (type == IReportTypeConstants.CROSSTAB) {
			m[0].setRowBreak(true);
			m[1].setColumnBreak(true);
			// Units is the value in each cross-tab cell, aggregated across the row and column
			// breaks.
			m[2].setColumnBreakValue(true);
			m[2].setAggregation(true, (short) 1);
		} else if (type == IReportTypeConstants.MASTERDETAILS) {
			m[0].setRowBreak(true);
			m[0].setMaster(true);
		}
		return m;
	}

	/** The report is not made, and the licence check is what refused it. */
	static void assertRefusedByTheLicence(Executable build) {
		// The refusal is printed, not carried in the exception, so System.out is swapped. It is
		// restored in finally so that a failed assertThrows does not leave output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			assertThrows(IllegalArgumentException.class, build);
		} finally {
			System.setOut(out);
		}
		// This check runs after System.out is restored, so its failure message shows what was
		// printed.
		assertTrue(seen.toString().contains(REFUSED), seen.toString());
	}

	@Test
	void eachReportTypeFromADataFileAResultSetAndAQueryStopsAtTheLicence() throws Exception {
		// Each type is built from all three sources: the data file, an open result set, and a
		// query the engine runs itself.
		int[] types = { IReportTypeConstants.COLUMNAR, IReportTypeConstants.SUMMARY,
				IReportTypeConstants.CROSSTAB, IReportTypeConstants.MASTERDETAILS,
				IReportTypeConstants.MAILINGLABELS };
		for (int type : types) {
			assertRefusedByTheLicence(() -> new QbReport(null, type, dataFile, mapping(type), null));

			try (Connection c = DriverManager.getConnection(dbUrl, "sa", "");
					Statement s = c.createStatement();
					ResultSet rs = s.executeQuery("SELECT * FROM SALES ORDER BY REGION, PRODUCT")) {
				assertRefusedByTheLicence(
						() -> new QbReport(null, type, new QueryResultSet(rs), mapping(type), null));
				// the rows were read into the report's data, and the result set closed, before the
				// report was refused
				assertTrue(rs.isClosed());
			}

			// Here QbReport opens its own connection, using this driver class and query.
			DBInfo db = new DBInfo(dbUrl, "org.h2.Driver", "sa", "",
					"SELECT * FROM SALES ORDER BY REGION, PRODUCT");
			assertRefusedByTheLicence(() -> new QbReport(null, type, db, mapping(type), null));
		}
	}

	@Test
	void aDataFileThatCannotBeReadFailsBeforeTheLicence() {
		// a missing data file is reported as such, not as a refused licence
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			// A missing file also throws IllegalArgumentException, so only the printed text tells
			// this failure apart from a licence refusal.
			assertThrows(IllegalArgumentException.class, () -> new QbReport(null,
					IReportTypeConstants.COLUMNAR, new File(dir, "none.dat").getAbsolutePath(),
					mapping(IReportTypeConstants.COLUMNAR), null));
		} finally {
			System.setOut(out);
		}
		assertFalse(seen.toString().contains(REFUSED), seen.toString());
	}
}
