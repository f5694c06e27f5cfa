/*
 * Feeds XML report fragments to the loader helper and checks two links it makes: a formula column
 * to the formula of the same name, and a parameterised Salesforce source to the query info the
 * helper hands out.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringWriter;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.reportdesigner.util.ColInfo;

/**
 * Parts of an XML report that LoadXMLReportHelper links as LoadReport does, read up to where the report is made.
 */
class LoadXMLReportHelperLinkTest {

	@Test
	void formulaColumnIsLinkedToItsFormula() throws Exception {
		StringWriter out = new StringWriter();
		// The formula is written ahead of the column that names it, so it is already known when
		// the column is read.
		new Formula("Total", "{Price} * 2").writeXML(out);
		new ColInfo(new Formula("Total", "{Price} * 2"), "Total", Types.DOUBLE).writeXML(out);
		LoadXMLReport loader = ReportXmlRoundTripTest.load(out);
		// The column comes back holding the formula's text, showing that it was linked by the name
		// "Total".
		assertEquals("{Price} * 2", loader.helper.colInfo[0].getFormula());
	}

	@Test
	void parameterisedSalesforceSourceIsTheQueryInfo() throws Exception {
		String query = "SELECT Name FROM Account WHERE Name = :n";
		StringWriter out = new StringWriter();
		out.write("<DATASOURCE Type=\"salesforce\">");
		new SalesForceQueryFileInfo("user", "pw", query,
				new QueryInParamSet(new QueryInParam[] { ReportXmlRoundTripTest.param("n") }, query)).writeXML(out);
		out.write("</DATASOURCE>");
		LoadXMLReport loader = ReportXmlRoundTripTest.load(out);
		// The helper must return the very object the loader stored, not a copy.
		assertSame(loader.sfQueryInfo, loader.helper.getDBInfo());
	}
}
