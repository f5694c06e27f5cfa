/*
 * Writes a 300-byte RTF payload through ReportRTFObject.write into a VersioningDataOutput, then
 * reads it back with createReportRTFObject, telling both the input wrapper and the reader the
 * current SaveReport.VERSION.
 */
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

/** RTF data written to a binary report (.rpt) through VersioningDataOutput reads back. */
class RTFObjectVersionedDataTest {

	@Test
	void rtfDataReadsBackThroughVersioningDataInput() throws Exception {
		byte[] data = new byte[300];
		// Byte i holds i * 7 cut to a byte, so values wrap, for example byte 37 is 259 and is
		// stored as 3; a varied pattern shows a shifted or truncated read.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ReportRTFObject(data).write(new VersioningDataOutput(new DataOutputStream(bytes)));

		// The version goes to the input as a short and to the reader as an int.
		VersioningDataInput in = new VersioningDataInput(
				new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), (short) SaveReport.VERSION);
		assertArrayEquals(data, ReportRTFObject.createReportRTFObject(in, SaveReport.VERSION).getData());
	}
}
