package sellerio.reportdesigner.report;

import java.io.InputStream;

import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.XMLQueryResultSet;

/**
 * Reads the data of a report from a SOAP web service: the service is called through the chart's
 * SOAPAccess (directly, or through the server), and the fields of the query are read from the XML
 * that it returns.
 */
public class SOAPAccess {

	/**
	 * @param soapInfo the service, its operation and parameters, and the XML fields read
	 * @return the columns of the data
	 */
	public static ColData[] retrieveResult(SOAPQueryFileInfo soapInfo) throws Exception {
		InputStream xml = sellerio.chart.SOAPAccess.getRawXMLStream(soapInfo);
		// The stream is closed in finally, so it is also closed when parsing the XML or building
		// the columns throws.
		try {
			IResultSet rs = new XMLQueryResultSet(xml, soapInfo.getXMLFieldInfo(), null, null, null);
			return ColData.getColData(rs);
		} finally {
			xml.close();
		}
	}
}
