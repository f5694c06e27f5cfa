/*
 * Exports a one-entry font mapping whose path contains "&" to an XML file in a temporary folder
 * and imports it back, requiring an equal Hashtable.
 */
package sellerio.reportdesigner.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.reportdesigner.report.ImportFontMapping;

/** The report designer's font mapping, exported to XML and imported back. */
class ReportFontMappingTest {

	@TempDir
	File dir;

	@Test
	void aMappingWithAnAmpersandInItsPathIsImportedAsExported() throws Exception {
		ServerMessage.useServer = false;
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		mapping.put("Comic", "fonts/Tom & Jerry/comic.ttf");
		String file = new File(dir, "fonts.xml").getPath();
		new ExportFontMapping(mapping).exportXML(file);
		// Hashtable equality compares every key and value, so the full path with its ampersand
		// must come back unchanged.
		assertEquals(mapping, new ImportFontMapping().importXML(file));
	}
}
