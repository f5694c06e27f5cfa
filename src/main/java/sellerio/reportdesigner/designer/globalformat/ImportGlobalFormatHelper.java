package sellerio.reportdesigner.designer.globalformat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import sellerio.reportdesigner.report.ReadDataFile;

/**
 * Reads a global format file without the server: from the file system or a URL.
 */
public class ImportGlobalFormatHelper {

	/**
	 * @param path the global format file
	 * @return the file's bytes
	 */
	public byte[] getInputStream(String path) throws Exception {
		ReadDataFile readFile = new ReadDataFile();
		try {
			DataInputStream in = readFile.getInputStream(null, path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop stops at the end of the stream, where read returns -1.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			// The whole file is held in memory.
			return out.toByteArray();
		} finally {
			// The reader is closed in finally, which also runs when reading throws.
			readFile.close();
		}
	}
}
