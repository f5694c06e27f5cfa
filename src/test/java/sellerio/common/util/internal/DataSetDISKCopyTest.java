package sellerio.common.util.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;

/** A column paged to disk is copied, as DataSet's copy does when a data set is cloned. */
class DataSetDISKCopyTest {

	@TempDir
	Path dir;

	@Test
	void aCopyHoldsTheRowsStillInTheWriteBuffer() throws Exception {
		// The flag and the temp directory are shared static state, so both are put back in the
		// finally block.
		boolean useServer = ServerMessage.useServer;
		String temp = ServerMessage.getTempDirectory();
		ServerMessage.useServer = false;
		// Column files go under the test's own directory, which is removed afterwards.
		ServerMessage.setTempDirectory(dir.toString() + "/");
		DataSetDISK disk = null, copy = null;
		try {
			// LONG rows of 8 bytes and a marker, 10 rows a buffer: the 3 rows stay in the buffer
			disk = new DataSetDISK("longs", 9, 1, 10);
			for (long v = 1; v <= 3; v++)
				disk.addElement(Long.valueOf(v));
			// The copy is taken while the rows are still unflushed, so it must read them from the
			// buffer.
			copy = new DataSetDISK(disk, "copy");
			assertEquals(3, copy.size());
			for (int i = 0; i < 3; i++)
				assertEquals(Long.valueOf(i + 1), copy.elementAt(i), "row " + i);
		} finally {
			// Both columns are cleaned up even when an assertion fails.
			if (copy != null)
				copy.cleanup();
			if (disk != null)
				disk.cleanup();
			ServerMessage.setTempDirectory(temp);
			ServerMessage.useServer = useServer;
		}
	}
}
