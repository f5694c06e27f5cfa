package sellerio.common.pak;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * This class must be used to read from a PakFile.
 */
public class PakFileReader {

	private ZipFile zipFile;

	public PakFileReader(String path) throws IOException {
		zipFile = new ZipFile(path);
	}

	/**
	 * This will return the InputStream for the main entry in the pak file. This
	 * call does not close the ZipFile.
	 */
	public InputStream getMainInputStream() throws IOException {
		// The main entry is the first one entries() returns. An empty archive throws
		// NoSuchElementException.
		ZipEntry firstEntry = (ZipEntry) zipFile.entries().nextElement();
		return zipFile.getInputStream(firstEntry);
	}

	/**
	 * Returns a file InputStream given the name of the file. Note that the file
	 * names are case sensitive. Use getFileList() to get the file names.
	 */
	public InputStream getInputStream(String filename) throws IOException {
		ZipEntry entry = zipFile.getEntry(filename);
		if (entry == null)
			throw new FileNotFoundException("File " + filename + " not found in "
					+ this.zipFile.getName());
		return zipFile.getInputStream(entry);
	}

	/**
	 * This will return a Collection containing all the file names (String) in
	 * the PAK file.
	 */
	public Collection getFileList() {
		Vector result = new Vector();
		Enumeration entries = zipFile.entries();

		while (entries.hasMoreElements()) {
			final ZipEntry entry = (ZipEntry) entries.nextElement();
			result.add(entry.getName());
		}
		return result;
	}

	/**
	 * This will return a Vector of PakEntries containing pak information about each
	 * zip entry.
	 */
	public Vector getPakEntries() throws IOException {
		Enumeration entries = zipFile.entries();

		Vector result = new Vector();
		while (entries.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) entries.nextElement();
			// Each entry must carry a serialized PakEntry in its extra field, as PakFileWriter
			// writes. An entry without one makes readFromByteArray fail.
			byte[] extra = zipEntry.getExtra();
			PakEntry pakEntry = PakEntry.readFromByteArray(extra);
			result.add(pakEntry);
		}
		return result;
	}
	
	public void close() throws IOException {
		zipFile.close();
	}
	
	/**
	 * The returned stream is positioned at the first entry's data; closing it also closes in.
	 */
	public static InputStream getMainInputStream(InputStream in) throws IOException {
		ZipInputStream zin = new ZipInputStream(in);
		zin.getNextEntry(); // skip to the first one
		return zin;
	}

	public static Vector getPakEntries(InputStream in) throws IOException {
		Vector result = new Vector();
		ZipInputStream zin = new ZipInputStream(in);
		try {
			ZipEntry zipEntry;
			while ((zipEntry = zin.getNextEntry()) != null) {
				// Read from each entry's local header as the stream is walked.
				byte[] extra = zipEntry.getExtra();
				PakEntry pakEntry = PakEntry.readFromByteArray(extra);
				result.add(pakEntry);
			}
			return result;
		} finally {
			// Closes the caller's stream as well.
			zin.close();
		}
	}
}
