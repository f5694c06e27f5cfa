/*
 * Converts an XML report into the binary report format and sends it. readData calls loadReport
 * and, on failure, answers through cleanup and returns null. loadReport reads messageThread.infile
 * here, while XMLReportDataSlave overrides it to read the report from the connection. Both hand
 * the report, its drill-down node and subreports to the static save.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadXMLReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;

/**
 * Server daemon that reads an XML report file and sends the report
 * to the caller in the report file format that LoadReport reads.
 */
public class XMLReportSlave extends StreamSlave {

	public XMLReportSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket, true);
	}

	byte[] readData() {
		try {
			return loadReport();
		} catch (Exception ex) {
			cleanup(3, "Server failed to read report :" + ex.toString() + "\n");
		} catch (Error err) {
			cleanup(-1, err.toString() + "\n");
		}
		return null;
	}

	byte[] loadReport() throws Exception {
		LoadXMLReport loader = new LoadXMLReport();
		Report report = loader.loadReportFromFile(messageThread.infile);
		return save(report, loader.getDrillDownNode(), loader.getSubReports());
	}

	/**
	 * The drill-down node and subreports are given to SaveReport before saveData writes into an
	 * in-memory buffer.
	 */
	static byte[] save(Report report, DrillDownNode drillDownNode, Vector<SubReportObject> subReports) throws Exception {
		SaveReport save = new SaveReport(report);
		save.setDrillDownNode(drillDownNode);
		save.setSubReports(subReports);
		ByteArrayOutputStream bout = new ByteArrayOutputStream(2048);
		DataOutputStream dout = new DataOutputStream(bout);
		save.saveData(dout);
		// Closing flushes the data stream before the bytes are taken.
		dout.close();
		return bout.toByteArray();
	}
}
