package sellerio.reportdesigner.report;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a font mapping table from the XML file that ExportFontMapping writes: one PDFFONTMAPPING
 * element for each font, its Key the font's name and its Value the font file used for it in PDF.
 */
public class ImportFontMapping {

	private static final Logger LOGGER = Logger.getLogger(ImportFontMapping.class.getName());

	/**
	 * @param fileName the XML file, read locally, from a URL or through the server
	 * @return the font mapping: font name to font file
	 */
	public Hashtable<String, String> importXML(String fileName) throws IOException {
		// A null or blank name is rejected before anything is opened.
		if (fileName == null || fileName.trim().equals(""))
			throw new IOException("No file name selected !");
		ReadDataFile readFile = new ReadDataFile();
		try {
			DataInputStream in = readFile.getInputStream(null, fileName);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities, external DTDs and XInclude are turned off, so parsing reads
			// nothing beyond the given file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder().parse(in);
			Hashtable<String, String> fontMapping = new Hashtable<String, String>();
			NodeList list = doc.getElementsByTagName("PDFFONTMAPPING");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				// By the DOM rules, a missing Key or Value attribute gives "". For a repeated Key,
				// the later element wins.
				fontMapping.put(e.getAttribute("Key"), e.getAttribute("Value"));
			}
			return fontMapping;
		} catch (IOException ex) {
			// I/O errors pass through unchanged. Parser and configuration errors below become an
			// IOException that keeps only their message.
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Failed to import the font mapping", ex);
			throw new IOException(ex.getMessage());
		} finally {
			// A failure to close is only logged, so it never replaces the result or the exception
			// already thrown.
			try {
				readFile.close();
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to close " + fileName, ex);
			}
		}
	}
}
