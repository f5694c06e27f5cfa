package sellerio.reportdesigner.ReportElements;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.reportdesigner.report.SaveReport;

/**
 * A packed report (.pak) holds the bytes of its images and charts; arrays over 8,192 bytes are
 * written as SaveReport packs them and read back as LoadReport reads them.
 */
class PackedBytesTest {

	@Test
	void imageAndChartOver8KBReadBack() throws Exception {
		// 20,000 bytes is over the 8,192-byte limit, so both objects take the packed path. The i *
		// 31 pattern wraps past 255, so a chunk read from the wrong place shows up.
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31);

		ReportImage image = new ReportImage();
		image.setBytes(data);
		ReportChartObject chart = new ReportChartObject();
		chart.setBytes(data);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		VersioningDataOutput out = new VersioningDataOutput(new DataOutputStream(bytes));
		// The image and then the chart go into one stream.
		image.write(out, true);
		chart.write(out, true);

		VersioningDataInput in = new VersioningDataInput(
				new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), (short) SaveReport.VERSION);
		// Both are read back from the same stream, in the order they were written. The chart
		// reader starts where the image reader stopped, so each reader must consume exactly the
		// bytes its writer wrote.
		assertArrayEquals(data, ReportImage.createImage(in, SaveReport.VERSION, true, null).getBytes());
		assertArrayEquals(data, ReportChartObject.createChartObject(in, SaveReport.VERSION, true, null, "").getBytes());
	}
}
