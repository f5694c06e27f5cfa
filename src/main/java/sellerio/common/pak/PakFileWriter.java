package sellerio.common.pak;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.ReadDataFile;

/**
 * This class will create a PAK file that contains any number of files. Note PakEntry entry name
 * will be used as the file name in the PAK file. 
 */
public class PakFileWriter {
	private ZipOutputStream zout;
	private EntryOutputStream eout = null;
	/**
	 * Becomes true when the first entry stream is closed; getOutputStream refuses to run until
	 * then.
	 */
	private boolean mainStreamWritten = false;
	
	public PakFileWriter(String path) throws IOException {
		zout = new ZipOutputStream(new FileOutputStream(path));
	}

	public PakFileWriter(OutputStream out) throws IOException {
		zout = new ZipOutputStream(out);
	}

	/**
	 * This will get the output stream for the main entry in the PAK file.
	 * Note that you have to actually write data to the stream and close it, or you will
	 * get corrupted file. Failing to close the stream properly will cause
	 * your data to be not complete.
	 */
	public OutputStream getMainOutputStream(
			PakEntry pakEntry) throws IOException {
		if (mainStreamWritten)
			throw new IllegalStateException("Main stream is already written.");
		ZipEntry entry = new ZipEntry(pakEntry.entryName);
		// The PakEntry travels in the zip extra field, where PakFileReader.getPakEntries reads it
		// back. setExtra rejects data longer than 65535 bytes with IllegalArgumentException.
		entry.setExtra(pakEntry.toByteArray());
		zout.putNextEntry(entry);
		eout = new EntryOutputStream();
		return eout;
	}

	/**
	 * This will write the byte[] to the main entry in the PAK file.
	 */
	public void writeMainFile(byte[] content, PakEntry pakEntry)
			throws IOException {
		OutputStream out = getMainOutputStream(pakEntry);
		out.write(content);
		out.close();
	}

	/**
	 * This will get the output stream for subsequent entries in the PAK file.
	 * Note that you have to actually write data to the stream and close it, or you will
	 * get corrupted file. Failing to close the stream properly will cause
	 * your data to be not complete.
	 */
	public OutputStream getOutputStream(
			PakEntry pakEntry) throws IOException {
		if (!mainStreamWritten)
			throw new IllegalStateException(
					"Main stream must be written and closed before calling getOutputStream.");

		// ZipOutputStream writes entries one after another, so only one entry stream may be open
		// at a time.
		if (eout != null)
			throw new IllegalStateException(
					"You must close the previous output stream before getting new one.");
		
		ZipEntry entry = new ZipEntry(pakEntry.entryName);
		entry.setExtra(pakEntry.toByteArray());
		zout.putNextEntry(entry);
		eout = new EntryOutputStream();
		return eout;
	}

	/**
	 * Adds the file of the PakEntry as the main stream entry.
	 */ 
	public void addMainFile(PakEntry pakEntry) throws Exception {
		InputStream in = new ReadDataFile().getInputStream(pakEntry.getFullDiskPath());
		OutputStream out = this.getMainOutputStream(pakEntry);
		// The entry's bytes reach the zip only when out is closed.
		IOUtil.copyStream(in, out);
	}

	
	/**
	 * Adds the file of the PakEntry as a subsequent entry.
	 */ 
	public void addFile(PakEntry pakEntry) throws Exception {
		InputStream in = new ReadDataFile().getInputStream(pakEntry.getFullDiskPath());
		OutputStream out = this.getOutputStream(pakEntry);
		IOUtil.copyStream(in, out);
	}
	
	/**
	 * Closes the last entry stream returned by getMainOutputStream() or
	 * getOutputStream(), if still open, and then the PAK file.
	 */
	public void close() throws IOException {
		// The pending entry must be written before the zip is finished, or its data is lost.
		if (eout != null)
			eout.close();
		zout.flush();
		zout.close();
	}

	/**
	 * This stream will delay writting file contents to the ZipOutputStream until
	 * close() is called.
	 */ 
	private class EntryOutputStream extends ByteArrayOutputStream {
		/**
		 * Holds the whole entry in memory and writes it in one piece on close. Repeated close
		 * calls do nothing.
		 */
		boolean isClosed = false;

		@Override
		public void close() throws IOException {
			if (isClosed)
				return;
			zout.write(this.toByteArray());
			// Set by whichever entry closes first. While it is false, only the main entry can be
			// open.
			PakFileWriter.this.mainStreamWritten = true;
			eout = null;
			isClosed = true;
		}
	}
}
