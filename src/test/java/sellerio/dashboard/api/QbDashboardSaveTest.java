package sellerio.dashboard.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.reportorganizer.data.OrganizerDataImpl;

/**
 * A dashboard saved to a file through QbDashboard.save and read back through QbDashboard.load.
 * The file is written here, not through the server; the organizer stand-in stores no row for it.
 */
class QbDashboardSaveTest {

	@TempDir
	File dir;

	@Test
	void aDashboardWithNoBackgroundAndAFilteredChartIsSavedAndReadBackWhole() throws Exception {
		// The flag is static and shared with other tests.
		ServerMessage.useServer = false;
		QbDashboard dashboard = new QbDashboard();
		dashboard.setUserName("guest");
		// The string carries the chart name and one filter, read back as name Sales and
		// {Region=North}.
		dashboard.setChartInfos(new ChartInfo[] { new ChartInfo("Sales,0,3-K-Region-V-North") });
		dashboard.setPositionStr(new String[] { "0,0,300,200" });
		// Options are key:value pairs separated by semicolons, read back as properties, so
		// CanResize gives "true".
		dashboard.setPreviewOptions("CanResize:true;ShowToolbar:false");
		dashboard.setZIndexAttr("Sales:2");
		String file = new File(dir, "sales.dsb").getPath();
		dashboard.save(0, new OrganizerDataImpl(), file, false, "127.0.0.1");

		QbDashboard read = new QbDashboard();
		read.load(file);
		assertEquals("Sales", read.getChartInfos()[0].name);
		assertEquals("{Region=North}", read.getChartInfos()[0].filterParamList.toString());
		assertArrayEquals(new String[] { "0,0,300,200" }, read.getPositionStr());
		// No background was set, and it reads back as an empty string, not null.
		assertEquals("", read.getDbBackground());
		assertEquals("true", read.getPreviewOptionProps().get("CanResize"));
		assertEquals("Sales:2", read.getZIndexAttr());
	}
}
