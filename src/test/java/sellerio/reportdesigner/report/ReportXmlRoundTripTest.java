package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Report parts written as SaveXMLReport writes them and read back as LoadXMLReportHelper reads them.
 */
class ReportXmlRoundTripTest {

	static Node xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	void parameterKeepsItsShareLinkAndAfternoonTime() throws Exception {
		Parameter param = new Parameter("start", FormatUtil.createTime("15:30:00"), 4);
		param.setShared(true);
		param.setSharedReportName("main.rpt");
		param.setSharedParamName("Region");
		StringWriter out = new StringWriter();
		param.writeXML(out);
		Parameter read = new Parameter();
		read.readXML(xml(out.toString()), 7004);
		assertEquals("main.rpt", read.getSharedReportName());
		assertEquals("Region", read.getSharedParamName());
		Calendar cal = Calendar.getInstance();
		cal.setTime((Date) read.getDefaultValue());
		assertEquals(15, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, cal.get(Calendar.MINUTE));
	}
}
