/*
 * Writes two 400-row columns with SaveChart's saveColData through a VersioningDataOutput, then
 * reads the bytes back with LoadChart.createColData at SaveChart.VERSION. The same version
 * constant feeds both the reader and the writer, so the two agree on the layout.
 */
package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;

/** The binary chart file: arrays that SaveChart writes are read back by LoadChart. */
class ChartFileRoundTripTest {

	@Test
	void columnDataOf400RowsReadsBack() throws Exception {
		ColData name = new ColData("Name", Types.VARCHAR, 2);
		ColData value = new ColData("Value", Types.INTEGER, 2);
		for (int i = 0; i < 400; i++) {
			name.add("row number " + i);
			value.add(i * 7);
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// saveColData is private, so it is reached by reflection, and the null receiver passed to
		// invoke shows that it is static.
		Method save = SaveChart.class.getDeclaredMethod("saveColData", DataOutput.class, ColData[].class);
		save.setAccessible(true);
		save.invoke(null, new VersioningDataOutput(new DataOutputStream(bytes)), new ColData[] { name, value });

		VersioningDataInput in = new VersioningDataInput(
				new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), (short) SaveChart.VERSION);
		ColData[] read = LoadChart.createColData(in, SaveChart.VERSION, true);
		assertEquals("Value", read[1].getName());
		assertEquals(400, read[1].getDataSet().size());
		// Row 399 is the last row, so its text and its value 399 * 7 = 2793 show that no rows were
		// dropped or shifted.
		assertEquals("row number 399", read[0].getData(399));
		assertEquals(399 * 7, read[1].getData(399));
	}
}
