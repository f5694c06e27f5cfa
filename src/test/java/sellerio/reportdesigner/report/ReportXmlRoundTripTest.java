/*
 * Writes parameters and data-source descriptions as XML and loads them back through
 * LoadXMLReportHelper, checking what each source type yields. load wraps the fragments in a REPORT
 * element at version 7004 and stops once column info is read, so no real data source is opened.
 * The param and xml helpers are shared with the link test.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.StringWriter;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import javax.xml.namespace.QName;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Report parts written as SaveXMLReport writes them and read back as LoadXMLReportHelper reads them.
 */
class ReportXmlRoundTripTest {

	/**
	 * Returns the document's root element, which readXML expects to receive.
	 */
	static Node xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	void parameterKeepsItsShareLinkAndAfternoonTime() throws Exception {
		// 15:30 is after noon, so a 12-hour reading would come back as hour 3 instead of 15.
		Parameter param = new Parameter("start", FormatUtil.createTime("15:30:00"), 4);
		param.setShared(true);
		param.setSharedReportName("main.rpt");
		param.setSharedParamName("Region");
		StringWriter out = new StringWriter();
		param.writeXML(out);
		Parameter read = new Parameter();
		// 7004 is the same version number load writes into the REPORT element.
		read.readXML(xml(out.toString()), 7004);
		assertEquals("main.rpt", read.getSharedReportName());
		assertEquals("Region", read.getSharedParamName());
		Calendar cal = Calendar.getInstance();
		cal.setTime((Date) read.getDefaultValue());
		assertEquals(15, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, cal.get(Calendar.MINUTE));
	}

	/** Data sources as SaveXMLReport writes them, read by LoadXMLReportHelper up to where the report is made. */
	static LoadXMLReport load(StringWriter sources) throws Exception {
		LoadXMLReport loader = new LoadXMLReport();
		// Stops the load after column info, before any data source is queried.
		loader.retrieveColInfoOnly = true;
		loader.helper = new LoadXMLReportHelper(loader);
		// The VERSION element comes first so the sources that follow are read under that version's
		// rules.
		String text = "<REPORT Name=\"r\"><VERSION>7004</VERSION>" + sources + "</REPORT>";
		loader.helper.loadReport(new DataInputStream(new ByteArrayInputStream(text.getBytes("UTF-8"))), null, null,
				false);
		return loader;
	}

	static QueryInParam param(String name) {
		// A VARCHAR in-parameter whose display name equals its name and whose value is "x".
		return new QueryInParam(new int[] { 0 }, name, name, false, null, null, Types.VARCHAR, "x", null, null);
	}

	@Test
	void databaseSourcesReadBack() throws Exception {
		StringWriter out = new StringWriter();
		out.write("<DATASOURCE Type=\"database\">");
		new DBInfoBasic("jdbc:h2:mem:a", "org.h2.Driver", "sa", "", "select * from t where c = :p").writeXML(out);
		param("p").writeXML(out);
		// PARAM_ORDER lists the prompt order; its one name becomes the first entry of the first
		// level.
		out.write("<PARAM_ORDER>\n<PARAM_NAME>p</PARAM_NAME>\n</PARAM_ORDER>\n</DATASOURCE>");
		LoadXMLReport loader = load(out);
		assertEquals("jdbc:h2:mem:a", loader.helper.dbInfo.getURLString());
		assertEquals("p", loader.helper.queryFileInfo.getInSet().getParameterInPromptSequence()[0][0].getParamName());

		out = new StringWriter();
		out.write("<DATASOURCE Type=\"database\">");
		// A JNDI source carries only a lookup name and a query, with no URL or driver.
		new DBInfoBasic("jdbc/Sales", "select 1", new Hashtable<String, String>()).writeXML(out);
		// The file source comes after the JNDI one, and the assertions show the later source
		// setting sourceData while dbInfo still holds the JNDI source.
		out.write("</DATASOURCE><DATASOURCE Type=\"file\"><![CDATA[data.dat]]></DATASOURCE>");
		loader = load(out);
		assertEquals("jdbc/Sales", loader.helper.dbInfo.getJNDIName());
		assertEquals(3, loader.sourceData);
	}

	@Test
	void databaseSourceReadsALevelOfTwoParameters() throws Exception {
		StringWriter out = new StringWriter();
		out.write("<DATASOURCE Type=\"database\">");
		new DBInfoBasic("jdbc:h2:mem:a", "org.h2.Driver", "sa", "", "select * from t where c = :p and d = :q")
				.writeXML(out);
		param("p").writeXML(out);
		param("q").writeXML(out);
		// Both names in one PARAM_ORDER put them on the same prompt level: p at [0][0] and q at
		// [0][1].
		out.write("<PARAM_ORDER>\n<PARAM_NAME>p</PARAM_NAME>\n<PARAM_NAME>q</PARAM_NAME>\n</PARAM_ORDER>\n</DATASOURCE>");
		LoadXMLReport loader = load(out);
		assertEquals("q", loader.helper.queryFileInfo.getInSet().getParameterInPromptSequence()[0][1].getParamName());
	}

	@Test
	void fileAndServiceSourcesReadBack() throws Exception {
		StringWriter out = new StringWriter();
		out.write("<DATASOURCE Type=\"excel\">");
		// Each source is wrapped in its own DATASOURCE element, and its Type attribute picks which
		// field of the loader it fills.
		new ExcelFileInfo("book.xls", "Sheet1", 1, 1, 9, 3, false, true, true).writeXML(out);
		out.write("</DATASOURCE>");
		assertEquals("Sheet1", load(out).excelInfo.getSheetName());

		out = new StringWriter();
		out.write("<DATASOURCE Type=\"salesforce\">");
		new SalesForceQueryFileInfo("user", "pw", "SELECT Name FROM Account").writeXML(out);
		out.write("</DATASOURCE>");
		assertEquals("SELECT Name FROM Account", load(out).sfQueryInfo.getQuery());

		XMLFieldInfo[] fields = { new XMLFieldInfo(new String[] { "a", "b" }) };
		out = new StringWriter();
		out.write("<DATASOURCE Type=\"soap\">");
		new SOAPQueryFileInfo("http://localhost/ws?wsdl", new QName("urn:s", "Svc"), "Port", "Op", fields, null)
				.writeXML(out);
		out.write("</DATASOURCE>");
		assertEquals("Op", load(out).soapInfo.getOperationName());

		out = new StringWriter();
		// Here PARAM_ORDER comes before the query info inside the element.
		out.write("<DATASOURCE Type=\"xmlfilequery\"><PARAM_ORDER>\n<PARAM_NAME>q</PARAM_NAME>\n</PARAM_ORDER>\n");
		new XMLFileQueryInfo("data.xml", fields, "b = :q", new XMLFieldInfo[0], null, false,
				new QueryInParamSet(new QueryInParam[] { param("q") }), null).writeXML(out);
		// ISPARAMQUERY true makes the loader expose the source as a QueryXMLFileInfo in dbInfo,
		// and that object carries the prompt order.
		out.write("<ISPARAMQUERY>true</ISPARAMQUERY></DATASOURCE>");
		LoadXMLReport loader = load(out);
		assertEquals("data.xml", loader.xmlFileQueryInfo.getFileName());
		assertTrue(loader.dbInfo instanceof QueryXMLFileInfo);
		assertEquals("q", ((QueryFileInfo) loader.dbInfo).getParameterInPromptSequence()[0][0].getParamName());
	}
}
