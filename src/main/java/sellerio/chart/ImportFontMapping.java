package sellerio.chart;

import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the font mapping of PDF export from an XML file that ExportFontMapping wrote.
 */
public class ImportFontMapping {

	/**
	 * @param owner the window that asks for the import.
	 */
	public ImportFontMapping(Frame owner) {
	}

	/**
	 * @return the fonts mapped to PDF fonts, by the name of the font.
	 */
	public Hashtable<String, String> importXML(String file) throws IOException {
		// A null or blank name fails before any file is opened.
		if (file == null || file.trim().equals(""))
			throw new IOException("No file name selected !");
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		ReadDataFile read = new ReadDataFile();
		try {
			InputStream in = read.getInputStream(file);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities, external DTDs and XInclude are off, so only the named file is
			// read.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			NodeList list = root.getElementsByTagName(ExportFontMapping.PDFFONTMAPPING);
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				String key = e.getAttribute(ExportFontMapping.KEY);
				String value = e.getAttribute(ExportFontMapping.VALUE);
				// Entries without a key are skipped; a missing value attribute is kept as an empty
				// string.
				if (!key.equals(""))
					mapping.put(key, value);
			}
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			// Any other failure, such as a parse error, becomes an IOException naming the file.
			throw new IOException("Failed to read font mapping from " + file + ": " + ex.getMessage(), ex);
		} finally {
			try {
				// Closing runs on every path; its own failure is ignored so it cannot replace the
				// result.
				read.close();
			} catch (Exception ex) {
				// the stream is closed with the reader; nothing is left to release
			}
		}
		return mapping;
	}
}
