package sellerio.reportdesigner.ReportElements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;

/** The name a chart gets when a report is saved with its charts, as QbReport and ReportMain ask for it. */
class ReportChartObjectNameTest {

	@Test
	void nameComesFromTheFileNotFromADottedFolder() {
		// With this false, the chart name is worked out without a report server.
		ServerMessage.useServer = false;
		ReportChartObject chart = new ReportChartObject();
		chart.setText("my.charts/sales.cht");
		// The folder "my.charts" holds a dot. The expected name keeps only "sales.cht" under
		// "chart/", so the folder's dot must not be taken for the file extension.
		assertEquals("chart/sales.cht", chart.getNewChartName(null, "my.charts/sales.cht"));
	}
}
