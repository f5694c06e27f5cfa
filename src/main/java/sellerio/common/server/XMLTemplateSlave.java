package sellerio.common.server;

import sellerio.chart.Chart;
import sellerio.chart.xml.XMLChart;
import sellerio.common.network.IConnection;

/**
 * Server daemon that applies an XML template file to the chart that
 * the caller sent, and sends the chart back.
 */
public class XMLTemplateSlave extends XMLChartSlave {

	public XMLTemplateSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
	}

	Chart createChart() throws Exception {
		// The template read from the requested file is applied to the chart that the caller sent.
		return new XMLChart(getInputStream(), null).createChart(messageThread.chart);
	}
}
