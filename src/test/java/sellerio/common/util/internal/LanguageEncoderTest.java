/*
 * Checks LanguageEncoder with a two-line file that maps Open to Oeffnen. After a failed load, a
 * failed read through the server path or a switch to an encoding never loaded, getText must give
 * back the text unchanged.
 */
package sellerio.common.util.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;

/** A language file that cannot be read leaves the texts in the default language. */
class LanguageEncoderTest {

	@TempDir
	Path dir;

	@Test
	void aFailedLoadIsReportedAndKeepsTheDefaultLanguage() throws Exception {
		Path german = dir.resolve("german.txt");
		// The text and its translation sit on consecutive lines.
		Files.write(german, "Open\nOeffnen\n".getBytes(StandardCharsets.UTF_8));
		LanguageEncoder.load(german.toString(), "UTF-8");
		assertEquals("Oeffnen", LanguageEncoder.getText("Open"));
		// load reports the missing file by throwing, and the translation loaded before is dropped.
		assertThrows(Exception.class, () -> LanguageEncoder.load(dir.resolve("missing.txt").toString(), "UTF-8"));
		assertEquals("Open", LanguageEncoder.getText("Open"));
	}

	@Test
	void aFailedReadFromTheServerKeepsTheDefaultLanguage() throws Exception {
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			Path german = dir.resolve("german.txt");
			Files.write(german, "Open\nOeffnen\n".getBytes(StandardCharsets.UTF_8));
			LanguageEncoder.loadFromServer(german.toString(), "UTF-8");
			assertEquals("Oeffnen", LanguageEncoder.getText("Open"));
			// Unlike load, loadFromServer does not throw here for the missing file, yet it still
			// falls back to the default language.
			LanguageEncoder.loadFromServer(dir.resolve("missing.txt").toString(), "UTF-8");
			assertEquals("Open", LanguageEncoder.getText("Open"));
		} finally {
			ServerMessage.useServer = useServer;
		}
	}

	@Test
	void choosingAnEncodingNotLoadedKeepsTheDefaultLanguage() throws Exception {
		Path german = dir.resolve("german.txt");
		Files.write(german, "Open\nOeffnen\n".getBytes(StandardCharsets.UTF_8));
		LanguageEncoder.load(german.toString(), "UTF-8");
		// Only UTF-8 was loaded, so choosing ISO-8859-1 finds no translations.
		LanguageEncoder.setEncoding("ISO-8859-1");
		assertEquals("Open", LanguageEncoder.getText("Open"));
	}
}
