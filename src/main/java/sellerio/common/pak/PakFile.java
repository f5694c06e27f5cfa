package sellerio.common.pak;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.ReadDataFile;

/**
 * This class represents a file that may be normal file or zipped file.  If the
 * file points to zipped file, this class can read from and write to the zipped file.
 */ 
public class PakFile {
	private String zippedUrl;

	private String mainFilePath;

	private String zipPath;

	/**
	 * When we reference individual file _in_ a zip file, we have to pass
	 * something like "zip:http://localhost:8080/qb?MyPrivateSpace.qpc?myzip.zip?mysubdir1?mysubdir2?picture.gif"
	 * So we can't use ReadDataFile or just assume file is file. PakFile
	 * parses the URL so you can just call getInputStream to get the content.
	 * 
	 * @param zippedUrl
	 *            Must start with 'zip:'. Names inside zip files are separated
	 *            by '?' character. Everything between 'zip:' and the first
	 *            '?' is the main file path.
	 */
	public PakFile(String zippedUrl) throws MalformedURLException {
		if (zippedUrl == null)
			throw new NullPointerException("zippedUrl cannot be null");
		if (!zippedUrl.startsWith("zip:"))
			throw new MalformedURLException(
					"ZippedUrl must start with 'zip:' protocol");

		// Splits at the first '?'. For "zip:/data/a.pak?in.zip?b.gif", mainFilePath is
		// "/data/a.pak" and zipPath is "?in.zip?b.gif".
		int index = zippedUrl.indexOf('?');
		if (index < 0) {
			// With no '?', zipPath stays null, meaning the main file itself is the target.
			mainFilePath = zippedUrl.substring(4);
			zipPath = null;
		} else {
			mainFilePath = zippedUrl.substring(4, index);
			zipPath = zippedUrl.substring(index);
		}
		// Resolution happens after the split, so a '?' in the resolved path cannot affect it.
		mainFilePath = ServerMessage.getPath(mainFilePath);
		this.zippedUrl = zippedUrl;
	}

	/**
	 * Returns the file name except for path part. For instance, if zippedUrl is,
	 * "zip:http://localhost:8080/qb?MyPrivateSpace.qpc?myzip.zip?mysubdir1?mysubdir2?picture.gif",
	 * this call will return "picture.gif".
	 */ 
	public String getFileName() {
		// Requires a non-null zipPath. For "?in.zip?b.gif" it returns "b.gif".
		return zipPath.substring(zipPath.lastIndexOf('?') + 1);
	}

	/**
	 * Returns the main file path. For instance, if zippedUrl is,
	 * "zip:http://localhost:8080/qb?MyPrivateSpace.qpc?myzip.zip?mysubdir1?mysubdir2?picture.gif",
	 * this call will return the path resolved from
	 * "http://localhost:8080/qb".
	 */ 
	public String getMainFilePath() {
		return mainFilePath;
	}

	/**
	 * Returns the zip path part only. For instance, if zippedUrl is,
	 * "zip:http://localhost:8080/qb?MyPrivateSpace.qpc?myzip.zip?mysubdir1?mysubdir2?picture.gif",
	 * this call will
	 * return "MyPrivateSpace.qpc?myzip.zip?mysubdir1?mysubdir2?picture.gif".
	 * 
	 * If the file is non-zip file, this call will always return null;
	 * 
	 */ 
	public String getZipPath() {
		if (zipPath == null)
			return null;
		return zipPath.substring(1); // excludes the first '?' character
	}

	/**
	 * This call will return path part of the file name found in<code>zipUrl</code>
	 * passed to the constructor. For instance, if zippedUrl is,
	 * "zip:http://localhost:8080/qb?MyPrivateSpace.qpc?myzip.zip?mysubdir1?mysubdir2?picture.gif",
	 * this call will return
	 * "zip:http://localhost:8080/qb?MyPrivateSpace.qpc?myzip.zip?mysubdir1?mysubdir2"
	 */ 
	public String getPath() {
		// With no '?', lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
		return zippedUrl.substring(0, zippedUrl.lastIndexOf('?'));
	}

	/**
	 * Checks for existence of the file.
	 * 
	 * @return true if the file inside the zip file can be opened.
	 */ 
	public boolean exists() {
		// getInputStream throws when zipPath is null, so a URL without '?' always reports false
		// here.
		InputStream in = null;
		try {
			in = getInputStream();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ignore) {
			}
		}
		return true;
	}

	/**
	 * Checks to see if the file points to a zipped directory, that is, its
	 * content can be read as a zip stream with at least one entry.
	 * 
	 * @return true if the content has a zip entry, false otherwise.
	 */ 
	public boolean isDirectory() throws Exception {
		// With no zipPath, the main file is opened straight from disk rather than through
		// ReadDataFile. A missing file throws here, outside the try.
		InputStream in;
		if (zipPath == null)
			in = new FileInputStream(mainFilePath);
		else
			in = getInputStream();
		ZipInputStream zin = new ZipInputStream(in);
		try {
			ZipEntry zipEntry = zin.getNextEntry();
			return zipEntry != null;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (zin != null)
					zin.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Descends one zip level per '?' segment. Each name is matched either raw or URL-decoded, and
	 * the stream left positioned at that entry becomes the input for the next level. The result
	 * reads only the innermost entry's data.
	 */
	public InputStream getInputStream() throws Exception {
		if (zipPath == null)
			throw new IOException("Cannot call getInputStream() on zipped directory " + this.zippedUrl);

		String path = zipPath.substring(1);
		InputStream in = new ReadDataFile().getInputStream(mainFilePath);
		do {
			int index = path.indexOf('?');
			String name;
			if (index < 0) {
				name = path;
				path = null;
			} else {
				name = path.substring(0, index);
				path = path.substring(index + 1);
			}
			ZipInputStream zin = new ZipInputStream(in);
			boolean found = false;
			ZipEntry zipEntry;
			while ((zipEntry = zin.getNextEntry()) != null) {
				if (zipEntry.getName().equals(name)
						|| QbUtil.urlDecode(zipEntry.getName()).equals(name)) {
					found = true;
					break;
				}
			}
			if (!found) {
				throw new FileNotFoundException(name + " not found in " + this.zippedUrl);
			}
			in = zin;
		} while (path != null);

		return in;
	}

	public OutputStream getOutputStream() throws Exception {
		// isDirectory must read the current target first, so the target must already exist.
		// Content that opens as a non-empty zip is refused.
		if (isDirectory())
			throw new IOException("Cannot call getOutputStream() on zipped directory " + this.zippedUrl);
		return new ZippedFileOutputStream();
	}
	
	/**
	 * Written bytes stay in memory; the main file on disk changes only in close().
	 */
	private class ZippedFileOutputStream extends ByteArrayOutputStream {
		private byte[] buf = new byte[1024];

		/**
		 * Rewrites the main file with the buffered content placed at the zip path.
		 */
		@Override
		public void close() throws IOException {
			super.close();
			File file = new File(mainFilePath);
			// The temp file is placed in the main file's directory so renameTo stays on one file
			// system. It is deleted right away so the main file can be renamed onto that name.
			File tempFile = File.createTempFile(zipPath == null ? file.getName() : getFileName(), null, new File(file.getParent()));
			tempFile.delete();
			if (!file.renameTo(tempFile))
				throw new IOException("Failed copying " + file.getAbsolutePath() + " to temporary file " + tempFile.getAbsolutePath());
			
			InputStream in = null;
			OutputStream out = null;
			boolean keepTemp = false;
			try {
				in = new FileInputStream(tempFile);
				out = new FileOutputStream(file);
				// getZipPath drops the leading '?'. A null path replaces the whole main file with
				// the buffer.
				writeOneFile(in, out, getZipPath(), toByteArray());
				out.flush();
				out.close();
			} catch (IOException e) {
				try {
					if (in != null)
						in.close();
				} catch (IOException ignore) {
				}
				try {
					if (out != null)
						out.close();
				} catch (IOException ignore) {
				}
				in = null;
				out = null;
				file.delete();
				keepTemp = !tempFile.renameTo(file);
				throw e;
			} finally {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
				if (!keepTemp)
					tempFile.delete();
			}
		}
		
		/**
		 * Recursive, one zip level per '?' segment. Entries are copied in order, keeping only
		 * name, time and extra. The matching entry is rebuilt from its own content. Unlike
		 * getInputStream, names match raw only, not URL-decoded.
		 */
		private void writeOneFile(InputStream in, OutputStream out, String path, byte[] barray) throws IOException {
			if (path == null) {
				out.write(barray);
				return;
			}
			int index = path.indexOf('?');
			String name;
			if (index < 0) {
				name = path;
				path = null;
			} else {
				name = path.substring(0, index);
				path = path.substring(index + 1);
			}
			ZipOutputStream zout = new ZipOutputStream(out);
			ZipInputStream zin = new ZipInputStream(in);
			boolean found = false;
			ZipEntry zipEntry;
			while ((zipEntry = zin.getNextEntry()) != null) {
				ZipEntry outEntry = new ZipEntry(zipEntry.getName());
				outEntry.setTime(zipEntry.getTime());
				outEntry.setExtra(zipEntry.getExtra());
				zout.putNextEntry(outEntry);
				if (zipEntry.getName().equals(name)) {
					found = true;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					writeOneFile(zin, bos, path, barray);
					zout.write(bos.toByteArray());
				} else {
					int len;
					while ((len = zin.read(buf)) > 0) {
						zout.write(buf, 0, len);
					}
				}
			}
			if (!found) {
				zout.putNextEntry(new ZipEntry(name));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// zin is exhausted at this point, so any deeper levels are built fresh, each
				// holding only the new entry.
				writeOneFile(zin, bos, path, barray);
				zout.write(bos.toByteArray());
			}
			// Closing writes the zip directory and also closes out.
			zout.close();

		}
	}
}
