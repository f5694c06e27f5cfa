package sellerio.maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.OrgUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.common.util.internal.WriteDataFile;
import sellerio.datasource.DataSource;
import sellerio.datasource.ParameterizedDataSource;
import sellerio.maps.googlemaps.GoogleMap;
import sellerio.maps.svgmaps.SvgMap;
import sellerio.reportdesigner.ReportAPI.DataSheet;

/**
 * A map document (a Google map, .gxml, or an SVG map, .sxml): an XML file whose root element names
 * the kind of map and holds the data source the map shows and the map's own settings. A map
 * defines no alerts.
 */
public abstract class QbMap implements IAlertable {

	protected DataSource dataSource;
	/** The data last queried by refresh, null before. */
	public DataSheet dataSheet;

	protected QbMap(Element root) throws Exception {
		Element ds = getChild(root, "datasource");
		if (ds == null) {
			throw new Exception("Missing datasource tag in the " + root.getTagName() + " tag");
		}
		dataSource = DataSource.readDataSource(ds);
		// The parameters get their defaults so that refresh can query without asking for values.
		if (dataSource.isParameterized()) {
			((ParameterizedDataSource) dataSource).setDefaultParameters();
		}
	}

	/**
	 * Reads a map file, or a map stored in the organizer, without querying its data.
	 */
	public static QbMap readMap(String path) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs while parsing
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// If the parser does not support one of these features, setFeature throws, and readMap
		// fails before anything is read.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputStream in;
		// Maps stored in the organizer are checked first. Any other path is read as a data file.
		if (OrgUtil.isMapData(path)) {
			in = new ByteArrayInputStream(OrgUtil.getMapData(path));
		} else {
			in = new ReadDataFile().getInputStream(path);
		}
		Document doc;
		try {
			doc = builder.parse(in);
		} finally {
			in.close();
		}
		Element root = doc.getDocumentElement();
		// The root tag alone picks the class. Any other tag is rejected.
		if (root.getTagName().equals(GoogleMap.TAG)) {
			return new GoogleMap(root);
		} else if (root.getTagName().equals(SvgMap.TAG)) {
			return new SvgMap(root);
		}
		throw new Exception("The root tag must be " + GoogleMap.TAG + " or " + SvgMap.TAG + " in " + path);
	}

	/**
	 * Reads a map; unless useBackupData, its data is queried at once.
	 */
	public static QbMap readMap(String path, boolean useBackupData) throws Exception {
		QbMap map = readMap(path);
		if (!useBackupData) {
			// A failing query is thrown, and no map is returned.
			map.refresh();
		}
		return map;
	}

	/**
	 * Queries the map's data again from its data source.
	 */
	public void refresh() throws Exception {
		// The sheet is replaced only when the query succeeds. On failure the previous sheet stays.
		dataSheet = dataSource.getDataSheet();
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Writes the map file, or the map stored in the organizer.
	 */
	public void save(String path) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(getTag());
		doc.appendChild(root);
		Element ds = doc.createElement("datasource");
		// The constructor finds the datasource element by its tag, not by its position, so its
		// place among the map's settings does not matter.
		dataSource.writeXML(ds);
		root.appendChild(ds);
		writeXML(root);

		// The whole document is transformed in memory first, so a transform failure writes nothing
		// to the target.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		xformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// This key is namespaced, so a transformer that does not know it ignores it rather than
		// failing.
		xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		xformer.transform(new DOMSource(doc), new StreamResult(bos));
		if (OrgUtil.isMapData(path)) {
			OrgUtil.setMapData(path, bos.toByteArray());
		} else {
			new WriteDataFile().output(bos.toByteArray(), path);
		}
	}

	protected abstract String getTag();

	/**
	 * Writes the map's own settings into its root element.
	 */
	protected abstract void writeXML(Element root) throws Exception;

	/**
	 * The first child element with the given tag, or null.
	 */
	public static Element getChild(Element parent, String tag) {
		// Only direct children are searched, and the first match wins.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * The attribute's value, or null when the element does not have it.
	 */
	public static String getAttribute(Element e, String name) {
		// hasAttribute is needed because getAttribute returns "" both for an absent attribute and
		// for an empty one.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public String[] getAllAlertIds() {
		// Returns null, not an empty array, so callers must test for null. The other two alert
		// methods do the same.
		return null;
	}

	public String[] getTriggeredAlertIds() {
		return null;
	}

	public Map<String, Vector<String>> getTriggeredAlertDetails() {
		return null;
	}
}
