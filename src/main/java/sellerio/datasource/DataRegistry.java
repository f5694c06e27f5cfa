/*
 * Loads an XML data source registry, finds its DataSources element and turns that subtree into
 * either a dTree JavaScript snippet (toHtmlString) or a flat JSON node list (toJSONObject). Both
 * renderers walk the DOM recursively and share the nodeCount counter and the invisibleNodes set.
 * They record selectable nodes in the datasources table under slash-separated paths. Database
 * elements are regrouped into Queries and Data Views folders, and queries that look like stored
 * procedures are dropped. The editing methods change the same DOM, and writeXmlFile serializes the
 * DataSources subtree back in the encoding read from the source file. setDataRegistryFile or
 * setDataSourcesRoot must run before rendering, and an HTML render must run before getDataSources.
 */
package sellerio.datasource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.ReadDataFile;
import sellerio.reportdesigner.report.WriteDataFile;
import sellerio.util.internal.QbUtil;

/**
 * Only the four DataViewQuery methods and updateNodeDescription are synchronized; rendering writes
 * the shared nodeCount, invisibleNodes and datasources fields without a lock.
 */
public class DataRegistry {

	/**
	 * Static switch for debug(), so it applies to every instance; when true each debug message
	 * goes to standard output.
	 */
	private static boolean debug = false;

	/**
	 * Joined with '/' to an image file name to form each icon path written into the tree, e.g.
	 * img/Database.gif.
	 */
	private static String imagesDir = "img"; // Place images dir

	/**
	 * Icon file names that printNodeImgTag picks by element name; several constants name the same
	 * file.
	 */
	private static final String DATABASES_IMAGE = "Database.gif";

	private static final String BIGDATAS_IMAGE = "BigData.gif";

	private static final String XMLFILES_IMAGE = "XML.gif";

	private static final String TXTFILES_IMAGE = "Text.gif";

	private static final String CLASSFILES_IMAGE = "Class.gif";

	private static final String EJBS_IMAGE = "EJB.gif";

	private static final String DATABASE_IMAGE = "Database.gif";

	private static final String BIGDATA_IMAGE = "BigData.gif";

	private static final String XMLFILE_IMAGE = "XML.gif";

	private static final String TXTFILE_IMAGE = "Text.gif";

	private static final String CLASSFILE_IMAGE = "Class.gif";

	private static final String EJB_IMAGE = "EJB.gif";

	private static final String QUERY_IMAGE = "SQL.gif";

	private static final String DATAVIEW_IMAGE = "DataView.gif";

	private static final String XMLQUERY_IMAGE = "XMLQuery.gif";

	private static final String SQLSTATEMENT_IMAGE = "SQL.gif";

	private static final String DATAVIEWQUERY_IMAGE = "DSQL.gif";

	private static final String SOAP_IMAGE = "soap.gif";
	
	private static final String SALESFORCE_IMAGE = "salesforce.gif";

	private static final String EXCEL_IMAGE = "excel.gif";
	
	/**
	 * Attribute on the DataSources element that getRegistryId reads.
	 */
	private static final String NODE_ATTRIBUTE_REGISTRY_ID = "registryID";

	/**
	 * Keys of the JSON from toJSONObject: registryName and nodeList at the top level, the others
	 * on each node object inside nodeList.
	 */
	public static final String JSON_KEY_REGISTRYNAME = "registryName";

	public static final String JSON_KEY_NODELIST = "nodeList";

	public static final String JSON_KEY_NODEINDEX = "nodeIndex";

	public static final String JSON_KEY_PARENTINDEX = "parentIndex";

	public static final String JSON_KEY_NODEPATH = "nodePath";

	public static final String JSON_KEY_DISPLAYNAME = "displayName";

	public static final String JSON_KEY_NODENAME = "nodeName";

	public static final String JSON_KEY_ISLEAFNODE = "isLeafNode";

	/**
	 * Message of the DuplicateNameException thrown by insertDataViewQuery when a sibling already
	 * has the same name attribute.
	 */
	public static final String DATA_VIEW_QUERY_NODE_ALREADY_EXIST = "Data view query node already exist.";

	/**
	 * Charset named in the written declaration and used to encode the written bytes. It stays
	 * ISO-8859-1 unless parseEncoding finds a double-quoted encoding value on the file's first
	 * line.
	 */
	private String encoding = "ISO-8859-1";

	/**
	 * Registry location passed to ReadDataFile, and reused as the write target by refresh and the
	 * update methods.
	 */
	private String xmlDataRegistry;

	/**
	 * Maps a node path such as Databases/Sales/Queries/Q1/ to the DataSourceInfo built for that
	 * selectable node; filled during rendering, where a later entry with the same path replaces
	 * the earlier one.
	 */
	private Hashtable datasources;

	/**
	 * Set to true only by printFromRootNode, i.e. after an HTML render of a DataSources element
	 * that has children; the JSON render leaves it unchanged.
	 */
	private boolean datasourcesReady;

	/**
	 * Paths to hide, replaced on every toHtmlString or toJSONObject call and read by the recursive
	 * printers instead of being passed to them.
	 */
	private Vector invisibleNodes;

	/**
	 * Parsed registry; insert and update create their new elements from it, so it must be loaded
	 * through setDataRegistryFile first.
	 */
	private Document document;

	/**
	 * The DataSources element, where rendering and writing back both start.
	 */
	private Node root;

	/**
	 * Emitted into the script as d.config.useCookies.
	 */
	private boolean useCookie = true;

	// following member is for the recursive method printNode to keep track of
	// the current node index
	// when printing dtree
	int nodeCount;

	/**
	 * Label of dTree entry 0 and value of the registryName key; the HTML label falls back to
	 * DataSource when this is null.
	 */
	String registryName = null;

	/**
	 * Leaves root and document null, so rendering throws InvalidDataSourcesNodeException until a
	 * registry file or root node is set.
	 */
	public DataRegistry() {
		datasources = new Hashtable();
		datasourcesReady = false;
	}

	/**
	 * Parses the given registry at once; read and parse failures propagate out of the constructor.
	 */
	public DataRegistry(String xmlDataRegistry) throws Exception {
		this();
		setDataRegistryFile(xmlDataRegistry);
	}

	public void setDataRegistryFile(String xmlDataRegistry) throws Exception {
		this.xmlDataRegistry = xmlDataRegistry;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External general and parameter entities and external DTD loading are turned off. If the
		// parser rejects one feature, the ParserConfigurationException skips the remaining
		// setFeature calls and is ignored.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// read the encoding declared in the xml file first, it is used
		// again when the registry is written back
		parseEncoding(xmlDataRegistry);
		// The file is opened a second time, after parseEncoding has closed its own stream. The DOM
		// parser works out the character encoding from the bytes and the declaration, not from the
		// encoding field.
		InputStream in = new ReadDataFile().getInputStream(null,
				xmlDataRegistry, true);
		document = builder.parse(in);
		in.close();
		// Throws InvalidDataSourcesNodeException when no DataSources element exists anywhere in
		// the document.
		setDataSourcesRoot(document);
	}

	/**
	 * From the data registry file it is possible to get the dataSourcesNode.
	 */
	public void setDataSourcesRoot(Node root)
			throws InvalidDataSourcesNodeException {
		// The search is depth-first and includes the given node, so passing the Document or any
		// ancestor finds the first DataSources element in document order.
		this.root = getDataSourcesRoot(root);
		if (this.root == null) {
			throw new InvalidDataSourcesNodeException(
					"Data Registry file missing (DataSources) element");
		}
	}

	public String getFile() {
		return xmlDataRegistry;
	}

	/**
	 * Parse the xml again and rebuild the datasource hashtable
	 */
	public void refresh() throws Exception {
		setDataRegistryFile(xmlDataRegistry); // this will parse it again
		// The render uses an empty invisible set, so every selectable node is registered again;
		// the returned HTML is discarded.
		toHtmlString(); // this fills the hashtable
	}

	public String toHtmlString() throws IOException,
			InvalidDataSourcesNodeException {
		return toHtmlString(new Vector());
	}

	public String toHtmlString(Vector invisibleNodes) throws IOException,
			InvalidDataSourcesNodeException {
		// root stays null until a registry file or root node has been set.
		if (root == null) {
			throw new InvalidDataSourcesNodeException(
					"Data Sources Root or Data Registry File not set");
		}
		StringWriter stringWriter = new StringWriter();
		// Kept in a field because printNode, printChildren and printDatabaseChildren read it; it
		// applies until the next render replaces it.
		this.invisibleNodes = invisibleNodes;
		printHtml(stringWriter);
		stringWriter.flush();
		stringWriter.close();
		return stringWriter.toString();
	}

	/**
	 * Will return the hashtable based on the nodePath. Note that the
	 * toHtmlString() must be invoked at one point before this can be called
	 */
	public Hashtable getDataSources() throws DataSourcesNotReadyException {
		// Only an HTML render sets the flag, so calling toJSONObject alone still leaves this
		// method throwing.
		if (!datasourcesReady) {
			throw new DataSourcesNotReadyException(
					"need to invoke method (toHtmlString()) to parse the xml file first");
		}
		return datasources;
	}

	/**
	 * Writes the registry document as xml in its declared encoding to the given data file.
	 * 
	 * @param xmlDataRegistry
	 * @throws Exception
	 */
	public void writeXmlFile(String xmlDataRegistry) throws Exception {
		// The text is built in memory and handed to WriteDataFile in one piece, so a failure while
		// building writes nothing. An unsupported encoding name fails here in the
		// OutputStreamWriter constructor with UnsupportedEncodingException.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		OutputStreamWriter outputWriter = new OutputStreamWriter(byteStream,
				encoding);
		PrintWriter out = new PrintWriter(outputWriter);
		// The declaration repeats the encoding read from the source file, which is ISO-8859-1 when
		// none was found, and the bytes below are written in it.
		out.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		// Only the DataSources subtree is written, so nodes outside it in the source document,
		// such as comments or enclosing elements, are not carried into the output.
		writeXmlRoot(out, root);
		out.flush();
		out.close();
		byte[] data = byteStream.toByteArray();
		byteStream.close();
		new WriteDataFile().output(null, data, xmlDataRegistry);
	}

	/**
	 * Changes only the in-memory DOM; a writeXmlFile call is needed to persist the change. The new
	 * element takes child's id and goes after the existing children. For any type other than
	 * DataViewQuery it returns false and attaches nothing.
	 */
	public synchronized boolean insertDataViewQuery(Node parentNode,
			DataSourceInfo child) throws DuplicateNameException {
		// check for duplicate name
		if (parentNode.hasChildNodes()) {
			NodeList children = parentNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node chNode = children.item(i);
				// Only children with attributes are compared, so text and comment children are
				// skipped; the name comparison is case-sensitive.
				if (chNode.hasAttributes()) {
					String attrName = chNode.getAttributes().getNamedItem(
							"name").getNodeValue();
					debug("attrName = [" + attrName + "]");
					debug("child.getName() = [" + child.getName() + "]");
					if (attrName != null && attrName.equals(child.getName())) {
						throw new DuplicateNameException(
								DATA_VIEW_QUERY_NODE_ALREADY_EXIST);
					} else {
						continue;
					}
				}
			}
		}
		String typeName = child.getTypeName();
		Element childNode = document.createElement(typeName);

		// The element has already been created, but for other types it is dropped without being
		// attached.
		if (typeName.equals("DataViewQuery")) {
			createChildNode(child, childNode, child.getId());
			return parentNode.appendChild(childNode) != null;
		} else {
			return false;
		}
	}

	/**
	 * Replaces the data view query node with the same name and writes the
	 * registry back. Returns false if no such node is found or the child is
	 * not a data view query.
	 * 
	 * @param parentNode
	 * @param child
	 * @return
	 * @throws DuplicateNameException
	 */
	public synchronized boolean updateDataViewQuery(Node parentNode,
			DataSourceInfo child) throws DuplicateNameException {
		// look for the node with the same name
		if (parentNode.hasChildNodes()) {
			// Only the first child whose name attribute matches is handled. It is replaced
			// whatever its own element type is, as long as child describes a DataViewQuery.
			NodeList children = parentNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node chNode = children.item(i);
				if (chNode.hasAttributes()) {
					String attrName = chNode.getAttributes().getNamedItem(
							"name").getNodeValue();
					if (attrName != null && attrName.equals(child.getName())) {
						String typeName = child.getTypeName();
						Element childNode = document.createElement(typeName);

						if (typeName.equals("DataViewQuery")) {
							// The replacement keeps the old node's id attribute; child.getId() is
							// not used here.
							createChildNode(child, childNode, chNode
									.getAttributes().getNamedItem("id")
									.getNodeValue());
							// Removing and then appending moves the query to the end of
							// parentNode's children, so its position in the written file and in
							// the tree order changes.
							parentNode.removeChild(chNode);
							if (parentNode.appendChild(childNode) != null) {
								try {

									// Unlike insert, this writes the whole registry at once; a
									// write error is only printed, and true is still returned.
									writeXmlFile(xmlDataRegistry);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return true;
							}
						} else {
							return false;
						}
					} else {
						continue;
					}
				}
			}

		}
		return false;
	}

	/**
	 * To check if a data view query is already exist.
	 * 
	 * @param parentNode
	 * @param child
	 * @return
	 * @throws DuplicateNameException
	 */
	public synchronized boolean checkDataViewQuery(Node parentNode,
			DataSourceInfo child) throws DuplicateNameException {
		// check for duplicate name
		if (parentNode.hasChildNodes()) {
			NodeList children = parentNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node chNode = children.item(i);
				if (chNode.hasAttributes()) {
					String attrName = chNode.getAttributes().getNamedItem(
							"name").getNodeValue();
					// Matches by name on any element type, and no DuplicateNameException is raised
					// here despite the throws clause.
					if (attrName != null && attrName.equals(child.getName())) {
						return true;
					} else {
						continue;
					}
				}
			}

		}
		return false;
	}

	/**
	 * To remove a data view query node from a xml registry file.
	 * 
	 * @param parentNode
	 * @param child
	 * @return
	 * @throws DuplicateNameException
	 */
	public synchronized boolean removeDataViewQuery(Node parentNode,
			DataSourceInfo child) throws DuplicateNameException {
		// look for the node with the same name
		if (parentNode.hasChildNodes()) {
			NodeList children = parentNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node chNode = children.item(i);
				if (chNode.hasAttributes()) {
					String attrName = chNode.getAttributes().getNamedItem(
							"name").getNodeValue();
					if (attrName != null && attrName.equals(child.getName())) {
						// Removes the first child with that name whatever its type, and only from
						// the DOM; writeXmlFile must follow to persist it.
						return parentNode.removeChild(chNode) != null;
					} else {
						continue;
					}
				}
			}

		}
		return false;
	}

	/**
	 * Builds the DataViewQuery layout: id, name, queryFile and dataviewFile attributes plus one
	 * SQLStatement child holding the SQL as a CDATA section. The SQL's leading and trailing
	 * whitespace is trimmed later by writeXmlCdata.
	 */
	private void createChildNode(DataSourceInfo child, Element childNode,
			String id) {
		childNode.setAttribute("id", id);
		childNode.setAttribute("name", child.getName());
		childNode.setAttribute("queryFile", child.getDataViewQueryFile());
		childNode.setAttribute("dataviewFile", child.getDataViewFile());

		Element sqlStatement = document.createElement("SQLStatement");
		CDATASection cdata = document.createCDATASection(child.getSql());

		sqlStatement.appendChild(cdata);

		childNode.appendChild(sqlStatement);
	}

	/**
	 * Will either update an exisiting description element for the node or
	 * create new description element
	 * 
	 * @param nodeID
	 * @param description
	 * @return
	 */
	public synchronized boolean updateNodeDescription(String nodeID,
			String description) {
		boolean foundDescrNode = false;
		// nodeID is a datasources key, i.e. a node path recorded during rendering. The method
		// returns false before any render and for nodes that were never registered.
		DataSourceInfo dsInfo = getDataSourceInfo(nodeID);
		if (dsInfo == null) {
			return false;
		}
		// The cached DataSourceInfo changes before the DOM does, so it keeps the new text even if
		// the later file write fails.
		dsInfo.setDescription(description);

		// now update the data registry node
		Node node = dsInfo.getNode();
		// search for child of type Description

		if (node.hasChildNodes()) {
			NodeList children = node.getChildNodes();
			// Every Description child is updated, not only the first. In each one only the first
			// CDATA section is replaced, and plain text children are left as they are.
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeName() == null) {
					continue;
				} else if (child.getNodeName().equals("Description")) {
					// found it so now will check if it has an child node whose
					// type is CDATA section
					// this is where that description is stored
					boolean foundData = false;
					NodeList descrNL = children.item(i).getChildNodes();
					for (int j = 0; j < descrNL.getLength(); j++) {
						if (descrNL.item(j).getNodeType() == Node.CDATA_SECTION_NODE) {
							// already exist so update the description
							descrNL.item(j).setNodeValue(description);
							foundData = true;
							break;
						}
					}
					// A Description that holds only ordinary text gets a CDATA section appended
					// after that text; the text is not replaced.
					if (!foundData) {
						// no CDATA section yet so create one
						CDATASection cdata = document
								.createCDATASection(description);
						child.appendChild(cdata);
					}
					foundDescrNode = true;
				}
			}
		}
		if (!foundDescrNode) {
			// not found (no Description element) so create a new description
			// element
			Element descrElem = document.createElement("Description");
			CDATASection cdata = document.createCDATASection(description);
			descrElem.appendChild(cdata);
			node.appendChild(descrElem);
		}

		// write the document back out
		try {
			// The write error is swallowed, so true means the in-memory update happened, not that
			// the file changed.
			writeXmlFile(xmlDataRegistry);
		} catch (Exception e) {
			e.printStackTrace();
			// just continue
		}
		return true;
	}

	/**
	 * used to add new nodes to the registry file ie. the document itself.
	 * 
	 * @return
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * the root node of the registry
	 * 
	 * @return
	 */
	public Node getRoot() {
		return root;
	}

	/**
	 * this is the registry node attribute registryID
	 * 
	 * @return
	 */
	public String getRegistryId() {
		// Returns null when the DataSources element has no attributes or lacks registryID.
		if (!root.hasAttributes()) {
			return null;
		}
		Node registryIdMap = root.getAttributes().getNamedItem(
				NODE_ATTRIBUTE_REGISTRY_ID);
		if (registryIdMap == null) {
			return null;
		}
		return registryIdMap.getNodeValue();
	}

	/**
	 * the last reported id of the registry node (attribute lastID)
	 */
	public String getRootLastId() {
		if (!root.hasAttributes()) {
			return null;
		}
		Node lastIdMap = root.getAttributes().getNamedItem("lastID");
		if (lastIdMap == null) {
			return null;
		}
		return lastIdMap.getNodeValue();
	}

	/**
	 * this is node attribute lastID
	 * 
	 * @param value
	 *            the new lastID value for the registry
	 */
	public void setRootLastId(String value) {
		// Only an existing lastID attribute is changed; if the attribute is absent nothing is
		// created and the call does nothing. The change reaches the file only with a later
		// writeXmlFile.
		if (!root.hasAttributes()) {
			return;
		}
		Node lastIdMap = root.getAttributes().getNamedItem("lastID");
		if (lastIdMap == null) {
			return;
		}
		lastIdMap.setNodeValue(value);
	}

	public void setDataRegistryName(String registryName) {
		this.registryName = registryName;
	}

	public String getDataRegistryName() {
		return registryName;
	}

	public String getXmlDataRegistry() {
		return xmlDataRegistry;
	}

	/**
	 * Keys are paths ending in '/', e.g. Databases/Sales/; the lookup returns null for unknown
	 * paths and before any render.
	 */
	public DataSourceInfo getDataSourceInfo(String idStr) {
		return (DataSourceInfo) datasources.get(idStr);
	}

	/**
	 * This is whether to allow cookie usage for the tree control so that it
	 * remembers state between postbacks
	 */
	public void setUseCookie(boolean useCookie) {
		this.useCookie = useCookie;
	}

	public boolean getUseCookie() {
		return useCookie;
	}

	// method to parse the xml encoding
	private void parseEncoding(String xml) throws Exception {
		// Reads only the first line, through an InputStreamReader that uses the platform default
		// charset.
		InputStream rawStream = new ReadDataFile().getInputStream(null, xml,
				true);
		BufferedReader in = new BufferedReader(new InputStreamReader(rawStream));
		String line = in.readLine();
		int index = line.indexOf("encoding");
		// Each early return keeps the previous value, so after refresh on a file without a
		// declaration the encoding found earlier stays in use.
		if (index == -1) {
			in.close();
			rawStream.close();
			return;
		}
		// index + 8 skips the eight letters of encoding. For <?xml version="1.0"
		// encoding="UTF-8"?>, start and end enclose UTF-8; a single-quoted value finds no double
		// quote and keeps the default.
		int start = line.indexOf('"', index + 8);
		if (start == -1) {
			in.close();
			rawStream.close();
			return;
		}
		int end = line.indexOf('"', start + 1);
		if (end == -1) {
			in.close();
			rawStream.close();
			return;
		}
		encoding = line.substring(start + 1, end).trim();
		in.close();
		rawStream.close();
	}

	/**
	 * Emits a script block that builds a dTree named d. Entry 0 is the root label with parent -1,
	 * each registry node follows as a d.add call, and document.write renders the tree.
	 */
	private void printHtml(Writer writer) throws InvalidDataSourcesNodeException {
		PrintWriter out = new PrintWriter(writer);
		out.println("<script type=\"text/javascript\">");
		out.println("<!-- ");
		out.println("d = new dTree('d');");
		// The label is HTML-escaped first and then JavaScript-escaped so it can sit inside the
		// double-quoted string literal.
		out
				.println("d.add(0,-1,\""
						+ escapeJavaScript(QbUtil
								.escapeHTML(registryName == null ? "DataSource"
										: registryName)) + "\");");
		out.println("d.config.useStatusText=true;");
		// The boolean is concatenated as the literal true or false.
		out.println("d.config.useCookies=" + getUseCookie() + ";");
		printFromRootNode(root, out);
		out.println("document.write(d);");
		out.println("-->\n </script>");
	}

	/**
	 * To convert the datasource objects into the JSON
	 * 
	 * @return
	 * @throws InvalidDataSourcesNodeException
	 * @throws JSONException 
	 */
	public JSONObject toJSONObject() throws InvalidDataSourcesNodeException, JSONException {
		return toJSONObject(new Vector());
	}

	/**
	 * To convert the datasource objects into the JSON
	 * 
	 * @param invisibleNodes
	 * @return
	 * @throws InvalidDataSourcesNodeException
	 * @throws JSONException 
	 */
	public JSONObject toJSONObject(Vector invisibleNodes) throws InvalidDataSourcesNodeException, JSONException {
		JSONObject jObj = new JSONObject();
		// Unlike the HTML path, a null set is replaced by an empty one here.
		if(invisibleNodes == null) {
			invisibleNodes = new Vector();
		}
		this.invisibleNodes = invisibleNodes;		
		// With org.json, putting a null value removes the key, so a null registryName leaves
		// registryName out of the result.
		jObj.put(JSON_KEY_REGISTRYNAME, registryName);
		JSONArray nodeJArray = new JSONArray();
		// The list has no entry for the root itself; top-level nodes carry parentIndex 0 to point
		// to it.
		toJSONArrayFromRootNode(root, nodeJArray);
		jObj.put(JSON_KEY_NODELIST, nodeJArray);
		return jObj;
	}

	private Node getDataSourcesRoot(Node root) {
		// Element names are matched exactly and case-sensitively.
		if (root.getNodeName().equals("DataSources")) {
			return root;
		}
		if (root.hasChildNodes()) {
			NodeList nodeList = root.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node temp = getDataSourcesRoot(nodeList.item(i));
				if (temp != null) {
					return temp;
				}

			}
		}
		return null;
	}

	private void printFromRootNode(Node node, PrintWriter out)
			throws InvalidDataSourcesNodeException {
		// An empty DataSources element returns here before datasourcesReady is set, so
		// getDataSources keeps throwing for it.
		if (!node.hasChildNodes()) {
			return;
		}
		NodeList children = node.getChildNodes();
		// not at the database level
		nodeCount = 0;
		for (int i = 0; i < children.getLength(); i++) {
			// Children of DataSources get parent 0 and an empty parent path, so their paths start
			// with their own name, e.g. Databases/. Whitespace text nodes also take an index, so
			// the numbers in the output have gaps.
			printNode(children.item(i), out, 0, new boolean[0], true, "",
					++nodeCount, 0);
		}
		datasourcesReady = true;
	}

	/**
	 * to write root node to JSON
	 * 
	 */
	private void toJSONArrayFromRootNode(Node node, JSONArray nodeJArray)
			throws InvalidDataSourcesNodeException {
		if (!node.hasChildNodes()) {
			return;
		}
		NodeList children = node.getChildNodes();
		// not at the database level
		nodeCount = 0;
		for (int i = 0; i < children.getLength(); i++) {
			saveNodeToJSONArray(children.item(i), nodeJArray, 0, new boolean[0],
					true, "", ++nodeCount, 0);
		}
	}

	/**
	 * Handles one DOM node: it computes the node's path, registers the node when selectable, emits
	 * its d.add line and decides whether to descend. Selectable nodes other than DataView are
	 * leaves, and a DataView's children are visited whenever it has any. A Database's children go
	 * through printDatabaseChildren instead of the generic loop.
	 */
	private void printNode(Node node, PrintWriter out, int level,
			boolean lastChilds[], boolean recurse, String parentPath,
			int nodeIndex, int parentIndex)
			throws InvalidDataSourcesNodeException {
		String nodeName = node.getNodeName();
		// Description nodes are not shown in the tree
		if (nodeName.equals("Description")) {
			return;

		}
		boolean radioButton = needRadioButton(nodeName, node);

		String nodeAttributeName = null;
		// A name attribute replaces the element name in the path and label; e.g. <Database
		// name="Sales"> under Databases/ gives the path Databases/Sales/.
		if (node.hasAttributes()) {
			NamedNodeMap nodeMap = node.getAttributes();
			debug("printing node map: ");
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node nodeMapItem = nodeMap.item(i);
				if (nodeMapItem.getNodeName().equals("name")) {
					nodeAttributeName = nodeMapItem.getNodeValue();
				}
				if (nodeName.equals("Database")) { // hack to prevent lots of
													// debug printing
					debug("   name = " + nodeMap.item(i).getNodeName()
							+ " | value = " + nodeMap.item(i).getNodeValue());
				}
			}
		}
		String thisPath = parentPath
				+ (nodeAttributeName == null ? nodeName : nodeAttributeName)
				+ "/";
		// Text nodes are neither printed nor registered; the code below still runs for them but
		// finds no children.
		if (!(node.getNodeType() == Node.TEXT_NODE)) {
			if (radioButton) {
				// Registration comes before the hidden check inside the printing overload, so on
				// this path a hidden selectable node is still added to datasources.
				DataSourceInfo dsInfo = new DataSourceInfo(node);
				datasources.put(thisPath, dsInfo);
			}
			printNode(nodeName, out, nodeAttributeName, radioButton,
					parentPath, nodeIndex, parentIndex);
		}

		// Tests the path with and without the trailing slash. Hiding Databases/Sales without the
		// slash still prints the Sales entry, since the printing overload checks only
		// Databases/Sales/, but none of its children.
		boolean printChildren = printChildren(parentPath, nodeName,
				nodeAttributeName);
		if (!printChildren)
			return;
		// recurse is false for the queries listed under a Queries folder, so each one is printed
		// as a single entry.
		if ((recurse && !radioButton && node.hasChildNodes())
				|| (nodeName.equals("DataView") && node.hasChildNodes())) {
			NodeList children = node.getChildNodes();
			printNodeChildren(children, out, nodeName.equals("Database"),
					level, lastChilds, thisPath, nodeIndex);
		}
	}

	/**
	 * Create JSONArray for dTree
	 * 
	 * @param node
	 * @param nodeJArray
	 * @param level
	 * @param lastChilds
	 * @param recurse
	 * @param parentPath
	 * @param nodeIndex
	 * @param parentIndex
	 * @throws InvalidDataSourcesNodeException
	 */
	private void saveNodeToJSONArray(Node node, JSONArray nodeJArray,
			int level, boolean lastChilds[], boolean recurse,
			String parentPath, int nodeIndex, int parentIndex)
			throws InvalidDataSourcesNodeException {
		// Returns before any output, although the caller has already spent an index on the text
		// node.
		if (node.getNodeType() == Node.TEXT_NODE) {
			// no need to save this node to JSONArray
			return;
		}
		String nodeName = node.getNodeName();
		// Description nodes are not shown in the tree
		if (nodeName.equals("Description")) {
			return;
		}
		boolean radioButton = needRadioButton(nodeName, node);

		String nodeAttributeName = null;
		if (node.hasAttributes()) {
			NamedNodeMap nodeMap = node.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node nodeMapItem = nodeMap.item(i);
				if (nodeMapItem.getNodeName().equals("name")) {
					nodeAttributeName = nodeMapItem.getNodeValue();
				}
			}
		}
		String thisPath = parentPath
				+ (nodeAttributeName == null ? nodeName : nodeAttributeName)
				+ "/";

		boolean printChildren = printChildren(parentPath, nodeName,
				nodeAttributeName);
		// Here the hidden check runs before registration. Unlike the HTML path, a node hidden by
		// either form of its path is neither registered nor listed, and its subtree is skipped.
		if (!printChildren)
			return;
		if (radioButton) {
			DataSourceInfo dsInfo = new DataSourceInfo(node);
			datasources.put(thisPath, dsInfo);
		}
		saveNodeToJSONArray(nodeName, nodeJArray, nodeAttributeName,
				radioButton, level, lastChilds, parentPath, nodeIndex,
				parentIndex);

		if ((recurse && !radioButton && node.hasChildNodes())
				|| (nodeName.equals("DataView") && node.hasChildNodes())) {
			NodeList children = node.getChildNodes();
			saveNodeChildrenToJSONArray(children, nodeJArray,
					nodeName.equals("Database"), level, lastChilds, thisPath,
					nodeIndex, parentIndex);
		}
	}

	/**
	 * Print the dTree node
	 * 
	 * @param nodeName
	 * @param out
	 * @param nodeAttributeName
	 * @param radioButton
	 * @param parentPath
	 * @param nodeIndex
	 * @param parentIndex
	 */
	private void printNode(String nodeName, PrintWriter out,
			String nodeAttributeName, boolean radioButton, String parentPath,
			int nodeIndex, int parentIndex) {

		// Recomputed from the caller's inputs. For the folder entries made by
		// printDatabaseChildren it is parentPath plus Query/ or DataView/, not the Queries/ or
		// Data Views/ paths their items use.
		String thisPath = parentPath
				+ (nodeAttributeName == null ? nodeName : nodeAttributeName)
				+ "/";
		debug("checking = " + thisPath);
		// Matching uses the exact string, so hidden paths must end with '/' and match case.
		if ((invisibleNodes != null) && (invisibleNodes.contains(thisPath))) {
			return;
		}

		// A name attribute is shown with a leading space; without one the element name is shown as
		// is, e.g. Databases.
		String displayName = nodeAttributeName == null ? nodeName
				: " " + nodeAttributeName;
		// The arguments are index, parent index, label, link, two empty strings, and then the same
		// image path twice.
		out
				.print("d.add("
						+ nodeIndex
						+ ", "
						+ parentIndex
						+ ", \""
						+ escapeJavaScript(QbUtil.escapeHTML(displayName))
						+ "\", \"");
		if (radioButton) {
			out.print(escapeJavaScript("javascript:select('"
					+ escapeJavaScript(thisPath) + "', '"
					+ escapeJavaScript(nodeName) + "');"));
		}
		out.print("\", \"\", \"\", ");

		out.print("\"");
		printNodeImgTag(nodeName, out);
		out.print("\", ");

		out.print("\"");
		printNodeImgTag(nodeName, out);
		out.print("\"");
		out.print(");\n");

	}

	/**
	 * Save the dTree node into the JSONArray
	 * 
	 * @param nodeName
	 * @param nodeJArray
	 * @param nodeAttributeName
	 * @param radioButton
	 * @param nodeIndex
	 * @param parentIndex
	 */
	private void saveNodeToJSONArray(String nodeName, JSONArray nodeJArray,
			String nodeAttributeName, boolean radioButton, int level,
			boolean lastChilds[], String parentPath, int nodeIndex,
			int parentIndex) {

		// Each object holds the index, parent index, path, label, element name and isLeafNode,
		// which is the selectable flag. A Database named Sales under Databases/ gives nodePath
		// Databases/Sales/, displayName " Sales", nodeName Database and isLeafNode false.
		String thisPath = parentPath
				+ (nodeAttributeName == null ? nodeName : nodeAttributeName)
				+ "/";

		if ((invisibleNodes != null) && (invisibleNodes.contains(thisPath))) {
			return;
		}
		JSONObject jObj = new JSONObject();
		try {

			jObj.put(JSON_KEY_NODEINDEX, nodeIndex);
			jObj.put(JSON_KEY_PARENTINDEX, parentIndex);
			jObj.put(JSON_KEY_NODEPATH, thisPath);
			String displayName = nodeAttributeName == null ? nodeName
					: " " + nodeAttributeName;
			jObj.put(JSON_KEY_DISPLAYNAME, displayName);
			jObj.put(JSON_KEY_NODENAME, nodeName);
			jObj.put(JSON_KEY_ISLEAFNODE, radioButton);
			nodeJArray.put(jObj);
		} catch (JSONException je) {
			je.printStackTrace();

		}
	}

	/**
	 * Decides which nodes are selectable leaves. TXTFile, ClassFile, EJB, DataViewQuery, XMLQuery,
	 * Query, SalesForceQuery, SOAPView and ExcelFile always are. DataView is selectable only when
	 * ServerMessage.isDataViewInQuickDesignerEnabled() is true, and XMLFile only when its
	 * isQBFormat attribute trims to true in any case. Every other name, Database and the folder
	 * elements included, is not.
	 */
	private boolean needRadioButton(String nodeName, Node node) {
		if ((!nodeName.equals("TXTFile")) && (!nodeName.equals("ClassFile"))
				&& (!nodeName.equals("EJB"))
				&& (!nodeName.equals("DataViewQuery"))
				&& (!nodeName.equals("XMLQuery"))
				&& (!nodeName.equals("Query"))
				&& (!nodeName.equals("SalesForceQuery"))
				&& (!nodeName.equals("SOAPView")) 
				&& (!nodeName.equals("ExcelFile"))) {
			if (nodeName.equals("DataView")) { // selectable only when enabled
				return ServerMessage.isDataViewInQuickDesignerEnabled();
			} else if (nodeName.equals("XMLFile")) {
				// Catching Exception also covers a node with no attribute map; a value of " TRUE "
				// counts as selectable.
				try {
					// a missing isQBFormat attribute means not selectable
					String isQbFormat = node.getAttributes().getNamedItem(
							"isQBFormat").getNodeValue();
					return (isQbFormat.trim().equalsIgnoreCase("true"));
				} catch (Exception e) {
					return false;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Writes imagesDir/file for known element names and nothing for any other name, which leaves
	 * an empty icon string in the d.add call.
	 */
	private void printNodeImgTag(String nodeName, PrintWriter out) {
		if (nodeName.equals("BigDatas")) {
			out.print(imagesDir + "/" + BIGDATAS_IMAGE);
		} else if (nodeName.equals("Databases")) {
			out.print(imagesDir + "/" + DATABASES_IMAGE);
		} else if (nodeName.equals("XMLFiles")) {
			out.print(imagesDir + "/" + XMLFILES_IMAGE);
		} else if (nodeName.equals("TXTFiles")) {
			out.print(imagesDir + "/" + TXTFILES_IMAGE);
		} else if (nodeName.equals("ClassFiles")) {
			out.print(imagesDir + "/" + CLASSFILES_IMAGE);
		} else if (nodeName.equals("EJBs")) {
			out.print(imagesDir + "/" + EJBS_IMAGE);
		} else if (nodeName.equals("BigData")) {
			out.print(imagesDir + "/" + BIGDATA_IMAGE);
		} else if (nodeName.equals("Database")) {
			out.print(imagesDir + "/" + DATABASE_IMAGE);
		} else if (nodeName.equals("XMLFile")) {
			out.print(imagesDir + "/" + XMLFILE_IMAGE);
		} else if (nodeName.equals("TXTFile")) {
			out.print(imagesDir + "/" + TXTFILE_IMAGE);
		} else if (nodeName.equals("ClassFile")) {
			out.print(imagesDir + "/" + CLASSFILE_IMAGE);
		} else if (nodeName.equals("EJB")) {
			out.print(imagesDir + "/" + EJB_IMAGE);
		} else if (nodeName.equals("Query")) {
			out.print(imagesDir + "/" + QUERY_IMAGE);
		} else if (nodeName.equals("DataView")) {
			out.print(imagesDir + "/" + DATAVIEW_IMAGE);
		} else if (nodeName.equals("DataViewQuery")) {
			out.print(imagesDir + "/" + DATAVIEWQUERY_IMAGE);
		} else if (nodeName.equals("XMLQuery")) {
			out.print(imagesDir + "/" + XMLQUERY_IMAGE);
		} else if (nodeName.equals("SQLStatement")) {
			out.print(imagesDir + "/" + SQLSTATEMENT_IMAGE);
		} else if (nodeName.equals("JNDIDataSources")) {
			out.print(imagesDir + "/" + "Database.gif");
		} else if (nodeName.equals("JNDIDataSource")) {
			out.print(imagesDir + "/" + "SQL.gif");
		} else if (nodeName.equals("SOAPService")) {
			out.print(imagesDir + "/" + SOAP_IMAGE);
		} else if (nodeName.equals("SOAPServices")) {
			out.print(imagesDir + "/" + SOAP_IMAGE);
		} else if (nodeName.equals("SOAPView")) {
			out.print(imagesDir + "/" + XMLFILE_IMAGE);
		} else if (nodeName.equals("SalesForceConnections")) {
			out.print(imagesDir + "/" + SALESFORCE_IMAGE);
		} else if (nodeName.equals("SalesForceConnection")) {
			out.print(imagesDir + "/" + SALESFORCE_IMAGE);
		} else if (nodeName.equals("SalesForceQuery")) {
			out.print(imagesDir + "/" + SALESFORCE_IMAGE);
		} else if (nodeName.equals("ExcelFiles")) {
			out.print(imagesDir + "/" + EXCEL_IMAGE);
		} else if (nodeName.equals("ExcelFile")) {
			out.print(imagesDir + "/" + EXCEL_IMAGE);
		}
	}

	private void printNodeChildren(NodeList children, PrintWriter out,
			boolean databaseParent, int level, boolean lastChilds[],
			String parentPath, int nodeIndex)
			throws InvalidDataSourcesNodeException {
		if (databaseParent) {
			printDatabaseChildren(children, out, level, lastChilds, parentPath,
					nodeIndex);
			return;
		} else {
			int len = children.getLength();
			for (int i = 0; i < len; i++) {
				// True for the final child, or for the next-to-last when the final one's name
				// starts with '#', as text, comment and CDATA nodes do. Because && binds tighter
				// than ||, the second test applies only when i + 2 == len.
				boolean childIsLast = (i + 1 == len)
						|| (i + 2 == len)
						&& children.item(i + 1).getNodeName().startsWith("#");
				// Index 0 holds this child's flag, and the ancestors' flags shift one place right.
				boolean nextLastChilds[] = new boolean[lastChilds.length + 1];
				nextLastChilds[0] = childIsLast;
				for (int j = 0; j < lastChilds.length; j++) {
					nextLastChilds[j + 1] = lastChilds[j];
				}
				// Each child takes the next counter value and uses the current node's index as its
				// parent.
				printNode(children.item(i), out, level + 1, nextLastChilds,
						true, parentPath, ++nodeCount, nodeIndex);
			}
		}
	}

	/**
	 * Save the children node from the given NodeList into the JSONArray
	 */
	private void saveNodeChildrenToJSONArray(NodeList children,
			JSONArray nodeJArray, boolean databaseParent, int level,
			boolean lastChilds[], String parentPath, int nodeIndex,
			int parentIndex) throws InvalidDataSourcesNodeException {
		// Same structure and numbering as printNodeChildren, with JSON objects in place of script
		// lines.
		if (databaseParent) {
			saveDBChildrenToJSONArray(children, nodeJArray, level, lastChilds,
					parentPath, nodeIndex);
			return;
		} else {
			int len = children.getLength();
			for (int i = 0; i < len; i++) {
				boolean childIsLast = (i + 1 == len)
						|| (i + 2 == len)
						&& children.item(i + 1).getNodeName().startsWith("#");
				boolean nextLastChilds[] = new boolean[lastChilds.length + 1];
				nextLastChilds[0] = childIsLast;
				for (int j = 0; j < lastChilds.length; j++) {
					nextLastChilds[j + 1] = lastChilds[j];
				}
				saveNodeToJSONArray(children.item(i), nodeJArray, level + 1,
						nextLastChilds, true, parentPath, ++nodeCount,
						nodeIndex);
			}
		}
	}

	/**
	 * Regroups a Database's children into a Queries folder holding its Query children and a Data
	 * Views folder holding its DataView children, each in document order. Any other child is left
	 * out of the tree. Each folder takes the next index with the database as parent, and its items
	 * use the folder's index as parent.
	 */
	private void printDatabaseChildren(NodeList databaseChilds,
			PrintWriter out, int level, boolean lastChilds[], String parentPath,
			int nodeIndex) throws InvalidDataSourcesNodeException {
		LinkedList queries = new LinkedList();
		LinkedList dataviews = new LinkedList();
		// The folder items get paths like Databases/Sales/Queries/Q1/. Listing
		// Databases/Sales/Queries/ or Databases/Sales/Data Views/ as hidden removes a whole
		// folder.
		String queryPath = parentPath + "Queries" + "/";
		String dataviewPath = parentPath + "Data Views" + "/";
		int len = databaseChilds.getLength();
		for (int i = 0; i < len; i++) {
			Node child = databaseChilds.item(i);
			if (child.getNodeName().equals("Query")) {
				// might be a stored procedure that we don't want to show
				// --> flag that program must not display this child
				boolean isStoredProcedure = false;
				NodeList detailList = child.getChildNodes();
				for (int j = 0; j < detailList.getLength(); j++) {
					String detailName = detailList.item(j).getNodeName();
					if (detailName != null
							&& detailName.equals("SQLStatement")) {
						// Only the first child of SQLStatement is checked; if it is whitespace
						// text rather than CDATA, the query is kept.
						Node sqlStatementNode = detailList.item(j)
								.getChildNodes().item(0);
						if (sqlStatementNode != null
								&& sqlStatementNode.getNodeType() == Node.CDATA_SECTION_NODE) {
							String queryStr = sqlStatementNode.getNodeValue();
							// Word-bounded and case-insensitive: SELECT * FROM t is kept, exec
							// getTotals is dropped, and a column named fromDate does not count as
							// from.
							Pattern p = Pattern.compile("(?i)\\bfrom\\b");
							if (!p.matcher(queryStr).find()) {
								// queries with no from must be stored procedures
								isStoredProcedure = true;
							}
						}
					}
				}
				if (!isStoredProcedure)
					queries.add(child);
			} else if (child.getNodeName().equals("DataView")) {
				dataviews.add(child);
			}
		}
		// now print out all the query elements add(id parentId text url
		// description target)
		// then print out all the dataviews
		boolean nextLastChilds[] = new boolean[lastChilds.length + 1];
		for (int j = 0; j < lastChilds.length; j++) {
			nextLastChilds[j + 1] = lastChilds[j];
		}
		// queries
		debug("checking queryPath = " + queryPath);
		if (!invisibleNodes.contains(queryPath)) {
			int tempNode = ++nodeCount;
			// The Queries folder is flagged last only when the Data Views folder is hidden.
			nextLastChilds[0] = invisibleNodes.contains(dataviewPath);
			// A non-selectable folder entry labelled Query, shown with the Query icon.
			printNode("Query", out, null, false, parentPath, tempNode,
					nodeIndex);
			for (int i = 0; i < queries.size(); i++) {
				boolean childIsLast = (i + 1 == queries.size());
				boolean nextNextLastChilds[] = new boolean[nextLastChilds.length + 1];
				nextNextLastChilds[0] = childIsLast;
				for (int j = 0; j < nextLastChilds.length; j++) {
					nextNextLastChilds[j + 1] = nextLastChilds[j];
				}
				// Queries are printed as single entries under the folder, with the folder path as
				// their parent path.
				printNode((Node) queries.get(i), out, level + 2,
						nextNextLastChilds, false, queryPath, ++nodeCount,
						tempNode); // note false recursion
			}
		}
		// data views
		debug("checking dataviewPath = " + dataviewPath);
		if (!invisibleNodes.contains(dataviewPath)) {
			int tempNode = ++nodeCount;
			// Data Views is always the last folder of a database.
			nextLastChilds[0] = true;
			printNode("DataView", out, null, false, parentPath, tempNode,
					nodeIndex);
			for (int i = 0; i < dataviews.size(); i++) {
				boolean childIsLast = (i + 1 == dataviews.size());
				boolean nextNextLastChilds[] = new boolean[nextLastChilds.length + 1];
				nextNextLastChilds[0] = childIsLast;
				for (int j = 0; j < nextLastChilds.length; j++) {
					nextNextLastChilds[j + 1] = nextLastChilds[j];
				}
				Node dvNode = (Node) dataviews.get(i);

				// recurse is true, so the data view's own children appear beneath it, with paths
				// under Data Views/.
				printNode(dvNode, out, level + 2, nextNextLastChilds, true,
						dataviewPath, ++nodeCount, tempNode);
			}
		}
	}

	/**
	 * Save DB children into the JSONArray
	 */
	private void saveDBChildrenToJSONArray(NodeList databaseChilds,
			JSONArray nodeJArray, int level, boolean lastChilds[],
			String parentPath, int nodeIndex) throws InvalidDataSourcesNodeException {
		// Same grouping, stored-procedure filter and numbering as printDatabaseChildren. The
		// folder objects carry nodeName Query or DataView and isLeafNode false.
		LinkedList queries = new LinkedList();
		LinkedList dataviews = new LinkedList();
		String queryPath = parentPath + "Queries" + "/";
		String dataviewPath = parentPath + "Data Views" + "/";
		int len = databaseChilds.getLength();
		for (int i = 0; i < len; i++) {
			Node child = databaseChilds.item(i);
			if (child.getNodeName().equals("Query")) {
				// might be a stored procedure that we don't want to show
				// --> flag that program must not display this child
				boolean isStoredProcedure = false;
				NodeList detailList = child.getChildNodes();
				for (int j = 0; j < detailList.getLength(); j++) {
					String detailName = detailList.item(j).getNodeName();
					if (detailName != null
							&& detailName.equals("SQLStatement")) {
						Node sqlStatementNode = detailList.item(j)
								.getChildNodes().item(0);
						if (sqlStatementNode != null
								&& sqlStatementNode.getNodeType() == Node.CDATA_SECTION_NODE) {
							String queryStr = sqlStatementNode.getNodeValue();
							Pattern p = Pattern.compile("(?i)\\bfrom\\b");
							if (!p.matcher(queryStr).find()) {
								// queries with no from must be stored procedures
								isStoredProcedure = true;
							}
						}
					}
				}
				if (!isStoredProcedure)
					queries.add(child);
			} else if (child.getNodeName().equals("DataView")) {
				dataviews.add(child);
			}
		}
		// now save all the query elements
		// then all the dataviews
		boolean nextLastChilds[] = new boolean[lastChilds.length + 1];
		for (int j = 0; j < lastChilds.length; j++) {
			nextLastChilds[j + 1] = lastChilds[j];
		}
		// queries
		debug("checking queryPath = " + queryPath);
		if (!invisibleNodes.contains(queryPath)) {
			int tempNode = ++nodeCount;
			nextLastChilds[0] = invisibleNodes.contains(dataviewPath);
			saveNodeToJSONArray("Query", nodeJArray, null, false, level + 1,
					nextLastChilds, parentPath, tempNode, nodeIndex);

			for (int i = 0; i < queries.size(); i++) {
				boolean childIsLast = (i + 1 == queries.size());
				boolean nextNextLastChilds[] = new boolean[nextLastChilds.length + 1];
				nextNextLastChilds[0] = childIsLast;
				for (int j = 0; j < nextLastChilds.length; j++) {
					nextNextLastChilds[j + 1] = nextLastChilds[j];
				}
				saveNodeToJSONArray((Node) queries.get(i), nodeJArray,
						level + 2, nextNextLastChilds, false, queryPath,
						++nodeCount, tempNode); // note false recursion
			}
		}
		// data views
		debug("checking dataviewPath = " + dataviewPath);
		if (!invisibleNodes.contains(dataviewPath)) {
			int tempNode = ++nodeCount;
			nextLastChilds[0] = true;
			saveNodeToJSONArray("DataView", nodeJArray, null, false,
					level + 1, nextLastChilds, parentPath, tempNode, nodeIndex);
			for (int i = 0; i < dataviews.size(); i++) {
				boolean childIsLast = (i + 1 == dataviews.size());
				boolean nextNextLastChilds[] = new boolean[nextLastChilds.length + 1];
				nextNextLastChilds[0] = childIsLast;
				for (int j = 0; j < nextLastChilds.length; j++) {
					nextNextLastChilds[j + 1] = nextLastChilds[j];
				}
				Node dvNode = (Node) dataviews.get(i);

				saveNodeToJSONArray(dvNode, nodeJArray, level + 2,
						nextNextLastChilds, true, dataviewPath, ++nodeCount,
						tempNode);
			}
		}
	}

	private boolean printChildren(String parentPath, String nodeName,
			String nodeAttributeName) {

		// path1 is the form without the trailing slash, so an entry in either form hides the
		// subtree.
		String path1 = parentPath
				+ (nodeAttributeName == null ? nodeName : nodeAttributeName);
		String thisPath = path1 + "/";

		// what this basically does is if the item is to be considered invisible
		// then no point in exposing any of its children in the box
		if (invisibleNodes != null
				&& (invisibleNodes.contains(thisPath) || invisibleNodes
						.contains(path1))) {
			return false;
		}

		return true;
	}

	private static void writeXmlRoot(PrintWriter out, Node root) {
		writeXml(out, root, "");
	}

	/**
	 * Builds the XML text by hand. Whitespace-only text disappears after trimming, every element
	 * and comment starts on a new line indented two spaces per depth, and each closing tag is
	 * followed by a newline.
	 */
	private static void writeXml(PrintWriter out, Node node, String prefix) {
		String name = node.getNodeName();
		if (node.getNodeType() == Node.TEXT_NODE) {
			String nodeVal = node.getNodeValue();
			// Text is trimmed before encoding, so whitespace around mixed content is lost on each
			// write.
			nodeVal = XMLUtil.encodeXML(nodeVal.trim());
			out.print(nodeVal);
			return;
		} else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
			writeXmlCdata(out, node);
			return;
		} else if (node.getNodeType() == Node.COMMENT_NODE) {
			out.println();
			out.print(prefix + "<!--" + node.getNodeValue() + "-->");
			return;
		}
		NamedNodeMap nodeMap = node.hasAttributes() ? node.getAttributes()
				: null;
		out.println();
		out.print(prefix);

		// Child output follows the open tag directly, so an element holding only text is written
		// as <a>value</a> on one line.
		writeXmlOpenTag(out, name, nodeMap);

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			writeXml(out, children.item(i), prefix + "  ");

		}
		writeXmlCloseTag(out, name);
	}

	private static void writeXmlCdata(PrintWriter out, Node node) {
		if (node == null) {
			return;
		}
		// CDATA content is trimmed as well, so leading or trailing spaces in SQL or descriptions
		// do not survive a write.
		String cdata = "<![CDATA[" + node.getNodeValue().trim() + "]]>";
		out.print(cdata);

	}

	private static void writeXmlOpenTag(PrintWriter out, String name,
			NamedNodeMap nodeMap) {
		out.print("<" + name);
		if (nodeMap != null) {
			// Attribute values go through XMLUtil.encodeXML; names are written unchanged, in
			// NamedNodeMap order.
			out.print(" ");
			writeXmlAttributes(out, nodeMap);
		}
		out.print(">");
	}

	private static void writeXmlAttributes(PrintWriter out,
			NamedNodeMap nodeMap) {
		if (nodeMap == null) {
			return;
		}
		for (int i = 0; i < nodeMap.getLength(); i++) {
			if (i > 0) {
				out.print(" ");
			}
			Node attr = nodeMap.item(i);
			out.print(attr.getNodeName() + "=" + "\""
					+ XMLUtil.encodeXML(attr.getNodeValue()) + "\"");
		}
	}

	private static void writeXmlCloseTag(PrintWriter out, String name) {
		out.println("</" + name + ">");
	}

	private static String escapeJavaScript(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c < 0x20 || c == '"' || c == '\'' || c == '<'
					|| c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Messages are still built when debugging is off; only the printing is skipped.
	 */
	private static void debug(String msg) {
		if (debug) {
			System.out.println("DEBUG: " + msg);
		}
	}

	/**
	 * Scans the registered nodes for the first whose data view query file equals the argument.
	 * Hashtable iteration order is unspecified, so with several matches any one may be returned; a
	 * null argument or an unrendered registry gives null.
	 */
	public DataSourceInfo getDataSource(String dataviewQueryFile) {
		Iterator it = datasources.values().iterator();
		while (it.hasNext()) {
			DataSourceInfo ds = (DataSourceInfo) it.next();
			String dvqFile = ds.getDataViewQueryFile();
			debug("dvqFile = " + dvqFile);
			if (dvqFile != null && dvqFile.equals(dataviewQueryFile)) {
				return ds;
			}
		}
		return null;
	}

}
