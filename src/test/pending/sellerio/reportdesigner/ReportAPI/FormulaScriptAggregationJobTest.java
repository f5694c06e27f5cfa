package sellerio.reportdesigner.ReportAPI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.util.ColInfo;

/**
 * Job 3: a report's formulas, scripts and aggregations compute what they say, and a malformed
 * formula is refused, through QbReport as the report API's users call it.
 *
 * Needs a report licence key (QbKey.dat on the class path): without one every Report refuses to
 * be made (LCKey.isValidER) and QbReport throws "Cannot Create Report", so this test waits in
 * src/test/pending.
 */
class FormulaScriptAggregationJobTest {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static DbData sales() {
		return new DbData(new String[] { "Region", "Product", "Price", "Qty" },
				new Object[][] { { "East", "Apple", 2.0, 10 }, { "East", "Pear", 3.0, 20 },
						{ "West", "Apple", 2.0, 5 }, { "West", "Plum", 7.0, 1 } });
	}

	private static String csv(QbReport qb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		qb.export(QbReport.CSV, out);
		return out.toString("UTF-8");
	}

	@Test
	void formulaColumnAndGroupSumsAreComputed() throws Exception {
		ColInfo amount = new ColInfo("{Price} * {Qty}", "Amount", Types.DOUBLE);
		amount.setAggregation(true, (short) 1);
		ColInfo[] mapping = { new ColInfo(0), new ColInfo(1), new ColInfo(2), new ColInfo(3), amount };
		mapping[0].setRowBreak(true);
		QbReport qb = new QbReport(null, QbReport.SUMMARY, sales(), mapping, null);
		String text = csv(qb);
		// 2*10, 3*20, 2*5, 7*1, and the sums of the regions
		for (String v : new String[] { "20", "60", "10", "7", "80", "17" })
			assertTrue(text.contains(v), v + " missing in:\n" + text);
	}

	@Test
	void malformedFormulaIsRefusedAndAGoodOneComputes() throws Exception {
		QbReport qb = new QbReport(null, QbReport.COLUMNAR, sales(), null, null);
		qb.addFormula(new Formula("bad", "{Price} * * 2"));
		qb.addFormula(new Formula("good", "max({Price}) + count({Qty})"));
		boolean bad = false, good = false;
		for (Formula f : qb.getReportInfo().formulas) {
			bad |= f.getName().equals("bad");
			if (f.getName().equals("good")) {
				good = true;
				Object v = f.getValue((sellerio.reportdesigner.ReportElements.ReportTable) qb.getReportInfo()
						.getReportTables().elementAt(0), 0, 1, 1, 1, 1, qb.getReportInfo(), null, null, false);
				assertEquals(11.0, ((Number) v).doubleValue(), 1e-9);
			}
		}
		assertFalse(bad);
		assertTrue(good);
	}
}
