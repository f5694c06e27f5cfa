package sellerio.common.util.internal;

import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Finds the root element of an XML file (its namespace URI and local name), so that a schema tree
 * can start from the element that the data file really holds. Parsing stops at the root's start
 * tag.
 */
public class XMLRootFinder extends DefaultHandler {

	/**
	 * Holds the result of the last findRoot, so one instance must not serve two parses at once.
	 */
	private QName root;

	/** Thrown to stop the parse once the root is known. */
	private static class RootFound extends SAXException {
		/**
		 * RootFound is a SAXException because handler callbacks may throw only that. Other parse
		 * errors still reach the caller.
		 */
		private static final long serialVersionUID = 1L;
	}

	/**
	 * @param xmlFile the XML file, as ReadDataFile takes it; null for none
	 * @return the root element's name, or null when no file is given
	 */
	public QName findRoot(String xmlFile) throws Exception {
		// Reset so that a failed parse cannot return the root of an earlier file.
		root = null;
		if (xmlFile == null || xmlFile.trim().length() == 0) {
			return null;
		}
		ReadDataFile readFile = new ReadDataFile();
		InputStream in = readFile.getInputStream(xmlFile);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			InputSource source = new InputSource(in);
			// The system id lets relative references in the file resolve against its location.
			source.setSystemId(xmlFile);
			factory.newSAXParser().parse(source, this);
		} catch (RootFound found) {
			// the root was read
		} finally {
			// Runs on every outcome, including the deliberate stop at the root.
			readFile.close();
		}
		return root;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// A namespace-aware parser fills localName, and qName is only the fallback. An element
		// without a namespace gets "".
		root = new QName(uri == null ? "" : uri, localName == null || localName.length() == 0 ? qName : localName);
		throw new RootFound();
	}

	/** The DTD of the file is not needed to find its root. */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity reads as empty text, so no DTD or other external file is fetched.
		return new InputSource(new java.io.StringReader(""));
	}
}
