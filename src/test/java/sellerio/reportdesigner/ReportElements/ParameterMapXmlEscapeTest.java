/*
 * Writes a chart and a sub-report whose string arrays hold "&" or "<" with their writeXML, parses
 * the text into a DOM node through the xml helper of ReportElementXmlRoundTripTest, and rebuilds
 * each element with its create method at that test's VERSION.
 */
package sellerio.reportdesigner.ReportElements;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** Parameter map values with "&" or "<" written to an XML report and read back. */
class ParameterMapXmlEscapeTest {

	@Test
	void chartAndSubReportParameterMapsKeepAmpersandAndLessThan() throws Exception {
		ReportChartObject chart = new ReportChartObject();
		chart.setParameterMap(new String[] { "AT&T" });
		chart.setColDataMapping(new String[] { "a<b" });
		// The parse in xml() needs well-formed XML, so a bare "&" or "<" left unescaped would fail
		// there, before any assertion runs.
		ReportChartObject readChart = ReportChartObject.createChartObject(
				ReportElementXmlRoundTripTest.xml(out -> chart.writeXML(out, true)), ReportElementXmlRoundTripTest.VERSION);
		// The parameter map and column mapping must come back as the same single strings.
		assertArrayEquals(new String[] { "AT&T" }, readChart.getParameterMap());
		assertArrayEquals(new String[] { "a<b" }, readChart.getColDataMapping());

		SubReportObject sub = new SubReportObject("main.rpt");
		sub.setFileName("sub.rpt");
		sub.setParameterMap(new String[] { "AT&T" });
		SubReportObject readSub = SubReportObject.createSubReportObject(
				ReportElementXmlRoundTripTest.xml(out -> sub.writeXML(out, true)), ReportElementXmlRoundTripTest.VERSION);
		assertArrayEquals(new String[] { "AT&T" }, readSub.getParameterMap());
	}
}
