/*
 * Each test works in a fresh temporary directory, with the server switch saved, turned off and
 * then restored. One test builds a zip by hand holding one stored entry, writes new content
 * through a zip: path naming that entry, reads it back, and checks that the entry keeps its name.
 * The other test writes through a zip: path that names a plain file, with no entry.
 */
package sellerio.common.pak;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;

/** Content written through PakFile.getOutputStream lands in the archive. */
class PakFileTest {

	@TempDir
	Path dir;

	boolean useServer;

	@BeforeEach
	void localFiles() {
		useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
	}

	@AfterEach
	void restore() {
		ServerMessage.useServer = useServer;
	}

	@Test
	void replacesEntryWhoseSizeIsInTheHeader() throws Exception {
		File pak = dir.resolve("test.pak").toFile();
		byte[] old = "old".getBytes("UTF-8");
		try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(pak))) {
			ZipEntry entry = new ZipEntry("main.rpt");
			// A stored entry needs its size, compressed size and CRC set before putNextEntry,
			// because ZipOutputStream writes them into the local header.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(old.length);
			entry.setCompressedSize(old.length);
			CRC32 crc = new CRC32();
			crc.update(old);
			entry.setCrc(crc.getValue());
			// The extra field carries a PakEntry's bytes, which getPakEntries reads later to give
			// the entry name.
			entry.setExtra(new PakEntry("main.rpt", dir.resolve("main.rpt").toString(), null, null).toByteArray());
			zout.putNextEntry(entry);
			zout.write(old);
		}
		OutputStream out = new PakFile("zip:" + pak.getAbsolutePath() + "?main.rpt").getOutputStream();
		out.write("new content".getBytes("UTF-8"));
		out.close();

		InputStream in = new PakFile("zip:" + pak.getAbsolutePath() + "?main.rpt").getInputStream();
		try {
			assertEquals("new content", new String(in.readAllBytes(), "UTF-8"));
		} finally {
			in.close();
		}
		assertEquals("main.rpt",
				((PakEntry) PakFileReader.getPakEntries(new FileInputStream(pak)).get(0)).entryName);
	}

	@Test
	void writesPlainFile() throws Exception {
		File file = dir.resolve("plain.txt").toFile();
		Files.write(file.toPath(), "old".getBytes("UTF-8"));
		OutputStream out = new PakFile("zip:" + file.getAbsolutePath()).getOutputStream();
		out.write("new".getBytes("UTF-8"));
		out.close();
		assertEquals("new", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
