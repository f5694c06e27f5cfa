package sellerio.common.server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import sellerio.common.network.IConnection;
import sellerio.reportdesigner.report.LoadXMLReport;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.Report;

/**
 * Server daemon that reads the XML report (template) that the caller
 * sent and sends it back in the report file format that LoadReport reads.
 */
public class XMLReportDataSlave extends XMLReportSlave {

	public XMLReportDataSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
	}

	byte[] loadReport() throws Exception {
		// The report comes from the request body, packageLen bytes long, not from a file.
		// readFully throws if the connection ends first.
		byte[] data = new byte[messageThread.packageLen];
		new DataInputStream(client_socket.getInputStream()).readFully(data, 0, data.length);
		LoadXMLReportHelper helper = new LoadXMLReportHelper(new LoadXMLReport());
		Report report = helper.loadReport(new DataInputStream(new ByteArrayInputStream(data)), null, null, true);
		// The report is written with the same save as a report file, including drill-down and
		// subreports.
		return save(report, helper.getDrillDownNode(), helper.getSubReports());
	}
}
