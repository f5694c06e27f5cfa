/*
 * Writes a DTD and two XML files that carry no DOCTYPE, and checks that XMLVerifierHandler
 * validates each against the DTD passed to it: verify returns null for the file that matches and a
 * non-null result for the one using an undeclared element.
 */
package sellerio.common.util.internal;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An XML file checked against a DTD file chosen for it, as the XML data source dialog asks. */
class XMLVerifierHandlerTest {

	@TempDir
	Path dir;

	@Test
	void aDocumentWithoutDoctypeIsCheckedAgainstTheChosenDtd() throws Exception {
		Path dtd = Files.writeString(dir.resolve("items.dtd"),
				"<!ELEMENT root (item*)>\n<!ELEMENT item (#PCDATA)>\n");
		Path good = Files.writeString(dir.resolve("good.xml"), "<?xml version=\"1.0\"?>\n<root><item>x</item></root>\n");
		Path bad = Files.writeString(dir.resolve("bad.xml"), "<?xml version=\"1.0\"?>\n<root><other>x</other></root>\n");

		assertNull(new XMLVerifierHandler(good.toString(), XMLVerifier.DTD, dtd.toString()).verify());
		// The element other is not declared in the DTD, so this file must fail.
		assertNotNull(new XMLVerifierHandler(bad.toString(), XMLVerifier.DTD, dtd.toString()).verify());
	}
}
