package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import sellerio.chart.Chart;
import sellerio.chart.SaveChart;
import sellerio.chart.xml.XMLChart;
import sellerio.common.network.IConnection;

/**
 * Server daemon that reads an XML chart file and sends the chart
 * to the caller in the chart file format that LoadChart reads.
 */
public class XMLChartSlave extends StreamSlave {

	public XMLChartSlave(MessageThread messageThread, Server server, IConnection socket) {
		// Read only: no permission check and no lock.
		super(messageThread, server, socket, true);
	}

	byte[] readData() {
		try {
			// createChart opens the stream through getInputStream, which sets the field that is
			// closed on the next line.
			Chart chart = createChart();
			inputstream.close();
			ByteArrayOutputStream bout = new ByteArrayOutputStream(2048);
			DataOutputStream dout = new DataOutputStream(bout);
			new SaveChart(chart).saveToDataOutput(dout, false);
			dout.close();
			return bout.toByteArray();
		} catch (Exception ex) {
			// Code 3 means the chart could not be read or written. Null tells the caller the reply
			// has already been sent.
			cleanup(3, "Server failed to read chart :" + ex.toString() + "\n");
		} catch (Error err) {
			cleanup(-1, err.toString() + "\n");
		}
		return null;
	}

	Chart createChart() throws Exception {
		return new XMLChart(getInputStream(), null).createChart();
	}
}
