/*
 * Parses a data-source registry XML document into a Swing tree of typed data source nodes. A
 * constructor parses the file once into the shared document field. readTree then searches it
 * depth-first for the DataSources element, and parseDataSource builds one header child per section
 * in a fixed order. Each section reader walks its entries with an XMLNode cursor, copies
 * attributes onto a typed node, and reads nested queries, data views, fields, methods or
 * parameters. Small helpers read plain and boolean attributes, concatenated text content and
 * Description children.
 */
package sellerio.datasourcemanager.manager;

import java.io.File;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.SOAPParam;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLUtil;

/**
 * This class reads the XML file containing data source information
 * and creates a tree representation.
 */

public class ReadXMLDataSources {
	/**
	 * DOM node type codes, copied from org.w3c.dom.Node; readTree and getData compare
	 * getNodeType() against these.
	 */
	public static final int ELEMENT_TYPE = Node.ELEMENT_NODE;
	public static final int ATTR_TYPE = Node.ATTRIBUTE_NODE;
	public static final int TEXT_TYPE = Node.TEXT_NODE;
	public static final int CDATA_TYPE = Node.CDATA_SECTION_NODE;
	public static final int ENTITYREF_TYPE = Node.ENTITY_REFERENCE_NODE;
	public static final int ENTITY_TYPE = Node.ENTITY_NODE;
	public static final int PROCINSTR_TYPE = Node.PROCESSING_INSTRUCTION_NODE;
	public static final int COMMENT_TYPE = Node.COMMENT_NODE;
	public static final int DOCUMENT_TYPE = Node.DOCUMENT_NODE;
	public static final int DOCTYPE_TYPE = Node.DOCUMENT_TYPE_NODE;
	public static final int DOCFRAG_TYPE = Node.DOCUMENT_FRAGMENT_NODE;
	public static final int NOTATION_TYPE = Node.NOTATION_NODE;

	/**
	 * Element names of the section containers; parseDataSource looks up each one by this name,
	 * while readTree matches DataSources itself ignoring case.
	 */
	public static final String DATASOURCES = "DataSources";
	public static final String DATABASES = "Databases";
	public static final String BIGDATAS = "BigDatas";
	public static final String XMLFILES = "XMLFiles";
	public static final String TXTFILES = "TXTFiles";
	public static final String CLASSFILES = "ClassFiles";
	public static final String EJBS = "EJBs";
    public static final String JNDIDATASOURCES = "JNDIDataSources";
	public static final String SOAPSERVICES = "SOAPServices";
	public static final String SALESFORCECONNECTIONS = "SalesForceConnections";

	public static final String EXCELFILES = "ExcelFiles";

	/**
	 * Element names of individual entries and their nested children; each section reader passes
	 * one of these to XMLNode.getNextElement.
	 */
	public static final String DATABASE = "Database";
	public static final String BIGDATA = "BigData";
	public static final String XMLFILE = "XMLFile";
	public static final String XMLQUERY = "XMLQuery";
	public static final String TXTFILE = "TXTFile";
	public static final String CLASSFILE = "ClassFile";
  	public static final String JNDIDATASOURCE = "JNDIDataSource";
	public static final String SOAPSERVICE = "SOAPService";
	public static final String SOAPVIEW = "SOAPView";

	public static final String SALESFORCECONNECTION = "SalesForceConnection";

	public static final String SALESFORCEQUERY = "SalesForceQuery";
	public static final String SOQLQUERY = "SOQLQuery";

	public static final String EXCELFILE = "ExcelFile";

	public static final String QUERY = "Query";
	public static final String DATAVIEW = "DataView";
	public static final String EJB = "EJB";


	public static final String SQLSTATEMENT = "SQLStatement";
	public static final String DATAVIEWQUERY = "DataViewQuery";
	public static final String PARAMETER = "Parameter";

	public static final String FIELD = "SelectedField";
    public static final String CONDITION = "ConditionStatement";
	public static final String METHOD = "Method";
    public static final String PARAMTYPE = "ParamType";
    public static final String PARAMVALUE = "paramValue";
	public static final String RETURNTYPE = "ReturnType";
	public static final String SELECTED = "Selected";
	public static final String ENVIRONMENT = "Environment";
	public static final String DESCRIPTION = "Description";

	/**
	 * DOM tree parsed once by a constructor; every readTree call builds a fresh node tree from it,
	 * and getDocument returns this same instance.
	 */
	Document document;

	// ----- Constructors -----

	/**
	 * Creates a new ReadXMLDataSources object.
	 *
	 * @param uri String: the whole filename with path (xml file)
	 */
    public ReadXMLDataSources(String uri) throws Exception {
		// A default factory is neither namespace aware nor validating, and element names are later
		// compared through getNodeName, which includes any prefix as written.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// external entities and DTDs are not fetched
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		// Parse and I/O failures propagate out of the constructor, so a constructed object always
		// holds a parsed document.
		document = builder.parse(uri);
    }

	/**
	 * Creates a new ReadXMLDataSources object.
	 *
	 * @param file File: the xml file
	 */
    public ReadXMLDataSources(File file) throws Exception {
		// Same setup as the URI constructor but reading from a File; the two must stay in step so
		// both inputs parse alike.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// external entities and DTDs are not fetched
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		document = builder.parse(file);
    }

	// ----- Public methods -----

	/**
	 * This method reads the XML file and creates a tree representing
	 * the data source information in the file.
	 *
	 * @return DefaultMutableTreeNode object of the tree
	 */
    public DefaultMutableTreeNode readTree() throws Exception {
		// Returns null when the document has no DataSources element; otherwise returns the root
		// built by parseDataSource.
		return readTree(document);
	}

	// ----- Private methods -----

	private DefaultMutableTreeNode readTree(Node domNode) throws Exception {
		// Searches depth-first in document order, and the first DataSources element found wins. A
		// node's children are searched before its later siblings, so a DataSources nested inside
		// an earlier branch beats one in a later branch. Text and other leaf nodes have no
		// children and give null.
		NodeList nodeList = domNode.getChildNodes();
		for (int i = 0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			int type = node.getNodeType();
			// Matching ignores case, so an element written as datasources is accepted too.
			if (type == ELEMENT_TYPE
				&& node.getNodeName().equalsIgnoreCase(DATASOURCES)) {
				return parseDataSource(node);
			}
			else {
				DefaultMutableTreeNode result = readTree(node);
				if(result != null) {
					return result;
				}
			}
		}
		return null;
	}

    private DefaultMutableTreeNode getJNDIDataSources(Node domNode)
    throws Exception {
	// When the section element is absent (domNode null) or has no JNDIDataSource entry, the empty
	// header is still returned, so parseDataSource always has a child to add.
	DefaultMutableTreeNode root = new DefaultDataSourceNode(JNDIDATASOURCES);

	if(domNode == null) return root; // empty node

	XMLNode xmlNode = new XMLNode(domNode);
	Node node = xmlNode.getNextElement(JNDIDATASOURCE);
	if(node == null) return root; // empty node

	String baseName = getAttribute(node, "name");
	// Reading stops as soon as a later entry reports the same name as the first one, so the first
	// name acts as the stop marker rather than a count. Every section loop below uses this same
	// rule.
	String firstSet = baseName; // loop guard

	do {
	    JNDIDataSourceNode subNode = new JNDIDataSourceNode(baseName);
	    subNode.setJNDIName(getAttribute(node, "JNDIName"));
	    subNode.setContextFactory(getAttribute(node, "Context_Factory"));
	    subNode.setProviderURL(getAttribute(node, "Provider_URL"));
	    String autoJoin = getAttribute(node, "autoJoin");
		String descr = getNodeDescription(node);
		subNode.setDescription(descr);

	    if(autoJoin != null) {
		// autoJoin is set only when present, so a missing attribute keeps the node's own default;
		// any value other than true (ignoring case) gives false.
		subNode.setAutoJoin(Boolean.valueOf(autoJoin));
	    }
	    try {
		// A missing or non-numeric tableNameFormat makes parseInt throw. The empty catch then
		// keeps the node's default instead of failing the whole read.
		subNode.setTableNameFormat(Integer.parseInt(getAttribute(node, "tableNameFormat")));
	    }
	    catch(Exception e) {}

	    // Every JNDI entry gets both a Queries and a Data Views header, even when empty, because
	    // getQueries and getDataViews return the header they were given.
	    DefaultMutableTreeNode header = new DefaultDataSourceNode("Queries");
	    subNode.add(getQueries(header, node));
	    header = new DefaultDataSourceNode("Data Views");
	    subNode.add(getDataViews(header, node));

	    root.add(subNode);

	    node = xmlNode.getNextElement(JNDIDATASOURCE);
	    baseName = getAttribute(node, "name");
	} while(!baseName.equals(firstSet));

	return root;
    }


	private DefaultMutableTreeNode getDatabase(Node domNode, boolean isDB)
	throws Exception {
		// isDB chooses the section and entry names (Databases/Database or BigDatas/BigData) and
		// the node class. Everything else is read the same way, with BigDataNode handled through
		// the DatabaseNode type.
		DefaultMutableTreeNode root = null;
		if(isDB) {
			root = new DefaultDataSourceNode(DATABASES);
		}
		else {
			root = new DefaultDataSourceNode(BIGDATAS);
		}

		if(domNode == null) return root; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = null;
		if(isDB) {
			node = xmlNode.getNextElement(DATABASE);
		}
		else {
			node = xmlNode.getNextElement(BIGDATA);
		}
		if(node == null) return root; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			DatabaseNode subNode;
			if(isDB) {
				subNode = new DatabaseNode(baseName);
			}
			else {
				subNode = new BigDataNode(baseName);
			}
			subNode.setURL(getAttribute(node, "url"));
			subNode.setDriver(getAttribute(node, "driver"));
			// Credentials are read only when requireLogin is true; otherwise userName and password
			// stay unset.
			subNode.setLoginRequired(getBooleanAttribute(node, "requireLogin"));
			if(subNode.isLoginRequired()) {
				subNode.setUserName(getAttribute(node, "userName"));
				// An encryptedPassword attribute takes precedence over a plain password attribute
				// and is passed through Coder.decode. When neither is present, the password is set
				// to null.
				String enPass = getAttribute(node, "encryptedPassword");
				if(enPass != null) {
					subNode.setPassword(Coder.decode(enPass));
				}
				else {
					subNode.setPassword(getAttribute(node, "password"));
				}
			}
			String autoJoin = getAttribute(node, "autoJoin");
			if(autoJoin != null) {
				subNode.setAutoJoin(Boolean.valueOf(autoJoin));
			}

			try {
				subNode.setTableNameFormat(Integer.parseInt(getAttribute(node, "tableNameFormat")));
			}
			catch(Exception e) {}

			// additionalDb is copied as it is, or null when missing.
			subNode.setAdditionalDb(getAttribute(node, "additionalDb"));
			
			//read description
			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			DefaultMutableTreeNode header = new DefaultDataSourceNode("Queries");
			subNode.add(getQueries(header, node));
			header = new DefaultDataSourceNode("Data Views");
			subNode.add(getDataViews(header, node));

			root.add(subNode);

			// The cursor must advance with the same entry name chosen at the start, or entries of
			// the other kind would be read into this section.
			if(isDB) {
				node = xmlNode.getNextElement(DATABASE);
			}
			else {
				node = xmlNode.getNextElement(BIGDATA);
			}
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return root;
	}

	private DefaultMutableTreeNode getQueries(DefaultMutableTreeNode qNode,
			                                  Node domNode) throws Exception {
		// Adds one QueryNode per Query child of domNode to qNode and returns qNode itself, so the
		// caller can add the result directly.
		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(QUERY);
		if(node == null) return qNode;  // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard

		do {
			QueryNode subNode = new QueryNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);
			
			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			subNode.setQueryBuilderUsed(getBooleanAttribute(node, "useQueryBuilder"));
			// queryFile and dictionary are read only for query-builder queries. When queryFile is
			// missing, the query's name is used; for example, a query named Orders without
			// queryFile gets the queryFile Orders.
			if(subNode.isQueryBuilderUsed()) {
				String queryfile = getAttribute(node, "queryFile");
				if(queryfile == null) queryfile = baseName;
				subNode.setQueryFile(queryfile);
				subNode.setDictionaryCompatible(getBooleanAttribute(node, "dictionary"));
			}

			// A separate cursor on the query element finds its SQLStatement child without moving
			// the outer Query cursor. The SQL is getData's concatenated text, so plain text and
			// CDATA both work.
			XMLNode sqlNode = new XMLNode(node);
			Node tmp = sqlNode.getNextElement(SQLSTATEMENT);
			if(tmp != null) {
				subNode.setSQL(getData(tmp));
			}

			// Parameters come from Parameter children or from a QUERY_PARAMETER_SET; null means
			// the query has none or its set failed to parse.
			subNode.setInSet(getQueryParamSet(node));
			qNode.add(subNode);

			node = xmlNode.getNextElement(QUERY);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return qNode;
	}

	private DefaultMutableTreeNode getDataViews(DefaultMutableTreeNode qNode,
												Node domNode) throws Exception {
		// Each DataViewNode is filled with its DataViewQuery children by getDataViewQueries before
		// being added; here queryFile stays null when absent, with no name fallback.
		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(DATAVIEW);
		if(node == null) return qNode;  // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard

		do {
			DataViewNode subNode = new DataViewNode(baseName);
			subNode.setQueryFile(getAttribute(node, "queryFile"));

			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			qNode.add(getDataViewQueries(subNode, node));

			node = xmlNode.getNextElement(DATAVIEW);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return qNode;
	}

	private DefaultMutableTreeNode getDataViewQueries(DefaultMutableTreeNode qNode,
							 						  Node domNode) throws Exception {
		// Adds one DataViewQueryNode per DataViewQuery child to the data view node and returns
		// that node.
		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(DATAVIEWQUERY);
		if(node == null) return qNode;  // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard

		do {
			DataViewQueryNode subNode = new DataViewQueryNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);

			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			// queryFile and dataviewFile both fall back to the entry's name; for example, an entry
			// named Sales with neither attribute gets Sales for both.
			String queryfile = getAttribute(node, "queryFile");
			if(queryfile == null) queryfile = baseName;
			subNode.setQueryFile(queryfile);

			queryfile = getAttribute(node, "dataviewFile");
			if(queryfile == null) queryfile = baseName;
			subNode.setDataViewFile(queryfile);

			XMLNode sqlNode = new XMLNode(node);
			Node tmp = sqlNode.getNextElement(SQLSTATEMENT);
			if(tmp != null) {
				subNode.setSQL(getData(tmp));
			}

			qNode.add(subNode);

			node = xmlNode.getNextElement(DATAVIEWQUERY);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return qNode;
	}

	private DefaultMutableTreeNode getXMLFiles(Node domNode) throws Exception {
		// Builds the XMLFiles header with one XMLFileNode per XMLFile entry, each holding its XML
		// queries; a missing section gives an empty header.
		DefaultMutableTreeNode root = new DefaultDataSourceNode(XMLFILES);

		if(domNode == null) return root; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(XMLFILE);
		if(node == null) return root; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			XMLFileNode subNode = new XMLFileNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);
			
			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			subNode.setFile(getAttribute(node, "location"));
			// Flags read through getBooleanAttribute are false when the attribute is missing.
			subNode.setQBFormat(getBooleanAttribute(node, "isQBFormat"));
			subNode.setVerify(getBooleanAttribute(node, "verify"));
			subNode.setDTD(getAttribute(node,"dtd"));
			subNode.setDTDTreeFileName(getAttribute(node, "dtdTreeFileName"));

			// XML queries are attached directly under the file node, with no Queries header as
			// databases use.
			addXMLQueries(subNode, node);

			root.add(subNode);

			node = xmlNode.getNextElement(XMLFILE);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return root;
	}

	private void addXMLQueries(DefaultMutableTreeNode qNode,
							   Node domNode) throws Exception {
		// Adds an XMLQueryNode to qNode for each XMLQuery child, with its selected fields,
		// condition and parameters; nothing is added when there are no queries.
		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(XMLQUERY);
		if(node == null) return; // node not found

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
        do {
            XMLQueryNode subNode = new XMLQueryNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);
			
			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			// fieldCt is required and limits how many SelectedField lookups are made. A lookup
			// that returns null is skipped, so the list can end up shorter than fieldCt, and
			// SelectedField elements beyond the count are not read.
			int count = Integer.parseInt(getAttribute(node, "fieldCt"));

			Vector<XMLFieldInfo> fields = new Vector<XMLFieldInfo>();
			XMLNode fieldNode = new XMLNode(node);

			for(int i=0; i<count; i++) { // read fields
				Node tmp = fieldNode.getNextElement(FIELD);
				if(tmp !=  null) {  // skip a field if it's not found
					XMLFieldInfo field = new XMLFieldInfo();

					String pathStr = getAttribute(tmp, "path");
					String[] path = XMLFieldInfo.createPathFromString(pathStr);
					// xmltype is required. A value other than 1 or 2 leaves the data types,
					// attribute name and date format unset on the field.
					int xmlType = Integer.parseInt(getAttribute(tmp, "xmltype"));
					boolean isExpandable = getBooleanAttribute(tmp, "isExpandable");
					boolean isRequired = getBooleanAttribute(tmp, "isRequired");
					String alias = getAttribute(tmp, "alias");
					// A blank alias is stored as null, so the field has no alias rather than an
					// empty one.
					if(alias.trim().equals("")) alias = null;

					field.setPath(path);
					field.setXMLType(xmlType);
					field.setIsExpandable(isExpandable);
					field.setIsRequired(isRequired);
					field.setAlias(alias);

					// xml type 1: element field, 2: attribute field
					if(xmlType == 1) {
						String eltDataType = getAttribute(tmp, "eltDataType");
						field.setElementDataType(eltDataType);
						String dateFormat = getAttribute(tmp, "dateFormat");
						// A missing or blank dateFormat is stored as null rather than as an empty
						// pattern.
						if(dateFormat != null && !dateFormat.trim().equals("")) {
							field.setDateFormat(dateFormat);
						}
						else {
							field.setDateFormat(null);
						}
						// The data type that does not apply is cleared, so an element field never
						// carries an attribute data type, and the attribute branch mirrors this.
						field.setAttributeDataType(null);
					}
					else if(xmlType == 2) {
						String attrName = getAttribute(tmp, "attrName");
						String attrDataType = getAttribute(tmp, "attrDataType");
						field.setAttributeName(attrName);
						field.setAttributeDataType(attrDataType);
						String dateFormat = getAttribute(tmp, "dateFormat");
						if(dateFormat != null && !dateFormat.trim().equals("")) {
							field.setDateFormat(dateFormat);
						}
						else {
							field.setDateFormat(null);
						}
						field.setElementDataType(null);
					}

					fields.addElement(field);
				}
			}

			// A fresh cursor on the query element reads its ConditionStatement, independent of how
			// far the field cursor advanced.
			XMLNode queryNode = new XMLNode(node);
			Node tmp = queryNode.getNextElement(CONDITION);
			if(tmp != null) {
				subNode.setConditionStatement(getData(tmp));
			}

			subNode.setSelectedFields(fields);
			// Parameters follow the same Parameter or QUERY_PARAMETER_SET rules as database
			// queries.
			subNode.setInSet(getQueryParamSet(node));
            qNode.add(subNode);

            node = xmlNode.getNextElement(XMLQUERY);
            baseName = getAttribute(node, "name");
        }
        while(!baseName.equals(firstSet));
    }

	private DefaultMutableTreeNode getTXTFiles(Node domNode) throws Exception {
		// Text file entries carry only an id, a description and a location, and have no child
		// nodes.
		DefaultMutableTreeNode root = new DefaultDataSourceNode(TXTFILES);

		if(domNode == null) return root; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(TXTFILE);
		if(node == null) return root; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			TextFileNode subNode = new TextFileNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);

			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			subNode.setFile(getAttribute(node, "location"));

			root.add(subNode);

			node = xmlNode.getNextElement(TXTFILE);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return root;
	}

    private DefaultMutableTreeNode getExcelFiles(Node domNode) throws Exception {
		// Builds the ExcelFiles header with one ExcelFileNode per ExcelFile entry, holding the
		// sheet, the cell range, the layout flags and the column data types.
		DefaultMutableTreeNode root = new DefaultDataSourceNode(EXCELFILES);

		if(domNode == null) return root; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(EXCELFILE);
		if(node == null) return root; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			ExcelFileNode subNode = new ExcelFileNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);

			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			String filename = getAttribute(node, "filename");
			String sheetName = getAttribute(node, "sheetName");

			int minRow = 0;
			int minColumn = 0;
			int maxRow = -1;
			int maxColumn = -1;
			boolean includeNewData = false;
			// The range attributes are all or nothing: minRow decides. Once minRow is present,
			// minColumn, maxRow and maxColumn must parse too, or the read fails. Without minRow,
			// the range starts at row 0 and column 0 with -1 for both maxima, and includeNewData
			// stays false.
			if(getAttribute(node, "minRow") != null) { // range attributes are optional
				minRow = Integer.parseInt(getAttribute(node, "minRow"));
				minColumn = Integer.parseInt(getAttribute(node, "minColumn"));
				maxRow = Integer.parseInt(getAttribute(node, "maxRow"));
				maxColumn = Integer.parseInt(getAttribute(node, "maxColumn"));
				includeNewData = Boolean.valueOf(getAttribute(node, "includeNewData")).booleanValue();
			}

			// Boolean.valueOf gives false for a missing value, so hasHeader and dataAreRows
			// default to false.
			boolean hasHeader = Boolean.valueOf(getAttribute(node, "hasHeader")).booleanValue();
			boolean dataAreRows = Boolean.valueOf(getAttribute(node, "dataAreRows")).booleanValue();

			int[] dataTypes = null;
			// getElementsByTagName searches all descendants, not just direct children, so DATATYPE
			// elements nested anywhere under the entry count, in document order. Each one's CDATA
			// text is parsed as an int; with no DATATYPE element, dataTypes stays null rather than
			// an empty array.
			NodeList typeList = ((Element)node).getElementsByTagName("DATATYPE");
			if(typeList != null && typeList.getLength() > 0) {
				dataTypes = new int[typeList.getLength()];

				for(int i=0; i<typeList.getLength(); i++) {
					dataTypes[i] = Integer.parseInt(XMLUtil.readCDATA(typeList.item(i)));
				}
			}

			subNode.setFilename(filename);
			subNode.setSheetName(sheetName);
			subNode.setMinRow(minRow);
			subNode.setMinColumn(minColumn);
			subNode.setMaxRow(maxRow);
			subNode.setMaxColumn(maxColumn);
			subNode.setIncludeNewData(includeNewData);
			subNode.setHasHeader(hasHeader);
			subNode.setDataAreRows(dataAreRows);
			subNode.setDataTypes(dataTypes);

			root.add(subNode);

			node = xmlNode.getNextElement(EXCELFILE);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return root;
	}

	private DefaultMutableTreeNode getSOAPServices(Node domNode) throws Exception {
		// Builds the SOAPServices header from SOAPService entries; an entry without wsdlUri is
		// still stepped over by the cursor but leaves no node.
		DefaultMutableTreeNode root = new DefaultDataSourceNode(SOAPSERVICES);

		if(domNode == null) return root; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(SOAPSERVICE);
		if(node == null) return root; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			SOAPDataSourceNode subNode = new SOAPDataSourceNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);

			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

            String wsdlUri = getAttribute(node, "wsdlUri");
            // The node is added only when wsdlUri is present.
            if (wsdlUri!=null) {
                subNode.setWsdlURI(wsdlUri);
				// addSOAPView adds the service's views to subNode itself before the service is
				// attached.
				addSOAPView(subNode, node);

				root.add(subNode);
            }

			node = xmlNode.getNextElement(SOAPSERVICE);
			baseName = getAttribute(node, "name");
		} while(!baseName.equals(firstSet));

		return root;
	}

	private DefaultMutableTreeNode addSOAPView(DefaultMutableTreeNode qNode,
			Node domNode) throws Exception {
		// The SOAPView node created here never receives children; the views found are added to
		// qNode.
		DefaultMutableTreeNode root = new DefaultDataSourceNode(SOAPVIEW);

		if(domNode == null) return root; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(SOAPVIEW);
		if(node == null) return root; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			SOAPViewNode subNode = new SOAPViewNode(baseName);

			String id = getAttribute(node, "id");
			subNode.setID(id);

			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			String serviceNameNamespace = getAttribute(node, "serviceNameNamespace");
			String serviceNameLocalName = getAttribute(node, "serviceNameLocalName");

            // QName treats a null namespace as the empty namespace, but a null local name throws
            // IllegalArgumentException and fails the whole read.
            subNode.setServiceName(new QName(serviceNameNamespace,
                    serviceNameLocalName));

			subNode.setPortName(getAttribute(node, "portName"));
			subNode.setOperationName(getAttribute(node, "operationName"));
			subNode.setSchemaTreeFileName(getAttribute(node,
					"schemaTreeFileName"));
			subNode.setReturnParamName(getAttribute(node, "returnParamName"));
			// The operation parameters are read from the view element by SOAPParam.readArrayXML.
			subNode.setParameters(SOAPParam.readArrayXML(node));

			qNode.add(subNode);

			node = xmlNode.getNextElement(SOAPVIEW);
			baseName = getAttribute(node, "name");
		} while(!baseName.equals(firstSet));

		return root;
	}

	private DefaultMutableTreeNode getClassFiles(Node domNode) throws Exception {
		// Class file entries carry only an id, a description and a location.
		DefaultMutableTreeNode root = new DefaultDataSourceNode(CLASSFILES);

		if(domNode == null) return root; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(CLASSFILE);
		if(node == null) return root; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			ClassFileNode subNode = new ClassFileNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);

			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			subNode.setFile(getAttribute(node, "location"));

			root.add(subNode);

			node = xmlNode.getNextElement(CLASSFILE);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return root;
	}

	private DefaultMutableTreeNode getSalesForceConnections(Node domNode)
	throws Exception {
		// Builds the SalesForceConnections header, one node per connection with its credentials
		// and its queries.
		DefaultMutableTreeNode root = new DefaultDataSourceNode(SALESFORCECONNECTIONS);

		if(domNode == null) return root; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(SALESFORCECONNECTION);
		if(node == null) return root; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			SalesForceDataSourceNode subNode = new SalesForceDataSourceNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);

			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			// The user attribute here is username in lower case, unlike userName on databases.
			// Credentials are read unconditionally, since there is no requireLogin flag;
			// encryptedPassword takes precedence as with databases.
			subNode.setUserName(getAttribute(node, "username"));
			String enPass = getAttribute(node, "encryptedPassword");
			if(enPass != null) {
				subNode.setPassword(Coder.decode(enPass));
			}
			else {
				subNode.setPassword(getAttribute(node, "password"));
			}

			root.add(subNode);
			// The connection is attached before its queries are added, which works because tree
			// nodes accept children after being attached.
			addSalesForceQueries(subNode, node);

			node = xmlNode.getNextElement(SALESFORCECONNECTION);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return root;
	}

	private void addSalesForceQueries(DefaultMutableTreeNode qNode, Node domNode)
	throws Exception {
		// Adds a SalesForceQueryNode per SalesForceQuery child, with its query text and optional
		// parameter set; no description is read for these.
		if(domNode == null) return; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(SALESFORCEQUERY);
		if(node == null) return; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			SalesForceQueryNode subNode = new SalesForceQueryNode(baseName);

			String id = getAttribute(node, "id");
			subNode.setID(id);

			// One cursor on the query element serves both lookups, first SOQLQuery and then
			// QUERY_PARAMETER_SET.
			XMLNode queryNode = new XMLNode(node);
			Node soqlQuery = queryNode.getNextElement(SOQLQUERY);
			if(soqlQuery != null) {
				subNode.setQuery(getData(soqlQuery));
			}
			qNode.add(subNode);

			Node params = queryNode.getNextElement("QUERY_PARAMETER_SET");
			if(params != null) {
				// Unlike getQueryParamSet, a parse failure of this parameter set propagates and
				// aborts the whole read.
				subNode.setInSet(QueryInParamSet.readXML(params, 361));
			}

			node = xmlNode.getNextElement(SALESFORCEQUERY);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));
	}

	private DefaultMutableTreeNode getEJBs(Node domNode) throws Exception {
		// Builds the EJBs header; each EJBNode gets its method names, parameter and return
		// classes, parameter values, selected method and environment.
		DefaultMutableTreeNode root = new DefaultDataSourceNode(EJBS);

		if(domNode == null) return root; // empty node

		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(EJB);
		if(node == null) return root; // empty node

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			EJBNode subNode = new EJBNode(baseName);

			String ID = getAttribute(node, "id");
			subNode.setID(ID);

			String descr = getNodeDescription(node);
			subNode.setDescription(descr);

			subNode.setJNDIName(getAttribute(node, "jndiname"));
			subNode.setHomeName(getAttribute(node, "homename"));
			subNode.setRemoteName(getAttribute(node, "remotename"));

			// size, the method count, is required; envsize is optional and defaults to 0, which
			// means no environment table.
			int count = Integer.parseInt(getAttribute(node, "size"));
			String envSizeStr = getAttribute(node, "envsize");
			int envsize = 0;
			if(envSizeStr != null) {
				envsize = Integer.parseInt(envSizeStr);
			}

			// A slot stays null for each Method lookup that returns null.
			String[] methods = new String[count];
			Hashtable paramTable = new Hashtable();
			Hashtable retTable =  new Hashtable();
			Hashtable valueTable = new Hashtable();

			// Each of the four passes starts a fresh cursor on the EJB element, so Method,
			// ParamType, ReturnType and ParamValue children are each read from the first one,
			// however they interleave; each pass makes at most size lookups.
			XMLNode methodNode = new XMLNode(node);
			for(int i=0; i<count;i++) { // read methods
				Node tmp = methodNode.getNextElement(METHOD);
				if(tmp != null) {
					methods[i] = getAttribute(tmp, "name");
				}

			}
			methodNode = new XMLNode(node);
			for(int i=0; i<count; i++) { // read parameter info
				Node tmp = methodNode.getNextElement(PARAMTYPE);
				if(tmp != null) {
					String methodname = getAttribute(tmp, "methodname");
					// paramN attributes are numbered from 1: size 2 reads param1 and param2 into
					// param[0] and param[1], each mapped to a Class by EJBUtil.mapTypeToClass.
					int paramSize = Integer.parseInt(getAttribute(tmp, "size"));
					Class[] param = new Class[paramSize];
					for(int j=0; j<paramSize; j++) {
						String paramType = getAttribute(tmp, "param" + (j+1));
						param[j] = EJBUtil.mapTypeToClass(paramType);
					}

					// The tables are keyed by method name, so a repeated methodname keeps only the
					// last entry read.
					paramTable.put(methodname, param);
				}
			}

			methodNode = new XMLNode(node);
			for(int i=0; i<count; i++) { // read return type info
				Node tmp = methodNode.getNextElement(RETURNTYPE);
				if(tmp != null) {
					String methodname = getAttribute(tmp, "methodname");
					String returnType = getAttribute(tmp, "returntype");
					// void and the primitive types are mapped by name; any other return type must
					// be a class name loadable here, or the whole read fails.
					Class retType = EJBUtil.mapTypeToClass(returnType);
					retTable.put(methodname, retType);
				}
			}

			methodNode = new XMLNode(node);
			for(int i=0; i<count; i++) { // read parameter value info
				// Each Value element's type and string value are turned into a runtime object by
				// EJBUtil.getRuntimeInputValue, kept in element order.
				Node tmp = methodNode.getNextElement("ParamValue");
				if(tmp != null) {
					String methodname = getAttribute(tmp, "methodname");
					int valueSize = Integer.parseInt(getAttribute(tmp, "size"));
					Object[] values = new Object[valueSize];
					XMLNode valueNode = new XMLNode(tmp);

					for(int j=0; j<valueSize; j++) {
						Node tmpNode = valueNode.getNextElement("Value");
						String valueType = getAttribute(tmpNode, "type");
						String value = getAttribute(tmpNode, "value");
						values[j] = EJBUtil.getRuntimeInputValue(valueType, value);
					}

					valueTable.put(methodname, values);
				}
			}


			methodNode = new XMLNode(node);
			// The Selected element must be present; its name attribute becomes the selected
			// method.
			Node tmp = methodNode.getNextElement(SELECTED); // read the selected method
			String methodname = getAttribute(tmp, "name");
			// The cursor is reset again, so Environment lookups start from the first child.
			methodNode = new XMLNode(node);

			// read environment (key, value) pair
			Hashtable env = null;
			// env stays null when envsize is 0; a repeated key keeps the last value read.
			if(envsize > 0) {
				env = new Hashtable();
				for(int i=0; i<envsize; i++) {
					Node tmp2 = methodNode.getNextElement(ENVIRONMENT);
					if(tmp2 != null) {
						String key = getAttribute(tmp2, "name");
						String val = getAttribute(tmp2, "value");
						env.put(key, val);
					}
				}
			}

			subNode.setMethods(methods);
			subNode.setParamTable(paramTable);
			subNode.setRetTable(retTable);
			subNode.setValueTable(valueTable);
			subNode.setSelectedMethod(methodname);
			subNode.setEnvironment(env);
			root.add(subNode);

			node = xmlNode.getNextElement(EJB);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		return root;
	}

	private QueryInParamSet getQueryParamSet(Node domNode) throws Exception {
		// Parameter children take precedence. Only when there are none does it fall back to a
		// QUERY_PARAMETER_SET element, whose parse failure is turned into null. With neither, the
		// result is null, not an empty set.
		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(PARAMETER);
		if(node == null) {
			// No Parameter elements: try a parameter set element instead.
			node = xmlNode.getNextElement("QUERY_PARAMETER_SET");
			if(node != null) {
				try {
					return QueryInParamSet.readXML(node, 0);
				}
				catch(Exception e) {
					return null;
				}
			}
			return null;
		}

		Vector vect = new Vector();

		String baseName = getAttribute(node, "name");
		String firstSet = baseName; // loop guard
		do {
			String prompt = getAttribute(node, "prompt");
			boolean mapToColumn = getBooleanAttribute(node, "mapToColumn");
			String table = getAttribute(node, "table");
			String column = getAttribute(node, "column");
			// sqlType is required and parsed as an int, while the other attributes may be missing
			// and read as null or false.
			int sqlType = Integer.parseInt(getAttribute(node, "sqlType"));
			boolean isMultiValue = getBooleanAttribute(node, "multiValue");

			XMLNode paramNode = new XMLNode(node);
			Node defaultNode = paramNode.getNextElement("Default");
			Object defaultValue = null;
			if(defaultNode != null) {
				// The Default element's text is converted to a typed value by DataType.read.
				defaultValue = DataType.read(getData(defaultNode));
			}

			Node indexNode = paramNode.getNextElement("Index");

			// read indices from different nodes and regard the indices as one array index
			if(indexNode != null) {
				// Index children are collected in order until a lookup returns null or a value
				// equal to the first comes back. For example, Index elements 2, 5 and 7 give
				// paramMap [2, 5, 7], but 2, 5, 2 gives [2, 5].
				Integer firstInt = Integer.valueOf(getData(indexNode));
				Integer index = firstInt.intValue();
				Vector indices = new Vector();
				do {
					indices.addElement(index);
					indexNode = paramNode.getNextElement("Index");
					if(indexNode != null) {
						index = Integer.valueOf(getData(indexNode));
					}
				}
				while(indexNode != null && !firstInt.equals(index));

				int[] paramMap = new int[indices.size()];
				for(int i=0; i<indices.size(); i++) {
					paramMap[i] = ((Integer)indices.elementAt(i)).intValue();
				}

				QueryInParam param = null;
				// multiValue chooses QueryMultiValueInParam; a Parameter with no Index child is
				// left out of the set entirely.
				if(!isMultiValue) {
					param = new QueryInParam(paramMap, baseName, prompt,
							mapToColumn, table, column, sqlType, defaultValue, null);
				}
				else {
					param = new QueryMultiValueInParam(paramMap, baseName, prompt,
							mapToColumn, table, column, sqlType, defaultValue, null, null);
				}
				vect.addElement(param);
			}
			node = xmlNode.getNextElement(PARAMETER);
			baseName = getAttribute(node, "name");
		}
		while(!baseName.equals(firstSet));

		// Parameters keep document order in the resulting set.
		QueryInParam[] ps = ((QueryInParam[])vect.toArray(new QueryInParam[0]));
		return new QueryInParamSet(ps);
	}


	private DefaultMutableTreeNode parseDataSource(Node domNode)
	throws Exception {
		DefaultMutableTreeNode root = new DefaultDataSourceNode(DATASOURCES);

		// Read the lastID and registryID attributes.
		String lastID = getAttribute(domNode, "lastID");
		// lastID and registryID stay null when missing and are stored only on the root node.
		String registryID = getAttribute(domNode, "registryID");
		((DefaultDataSourceNode)root).setLastID(lastID);
		((DefaultDataSourceNode)root).setRegistryID(registryID);

		// Sections are looked up in this fixed order, and every getter returns a header even for a
		// missing section. So the root always gets ten children, in this order: Databases,
		// BigDatas, JNDIDataSources, XMLFiles, TXTFiles, ClassFiles, EJBs, SOAPServices,
		// SalesForceConnections, ExcelFiles.
		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(DATABASES);

		root.add(getDatabase(node, true));

		node = xmlNode.getNextElement(BIGDATAS);
		root.add(getDatabase(node, false));

		node = xmlNode.getNextElement(JNDIDATASOURCES);
		root.add(getJNDIDataSources(node));

		node = xmlNode.getNextElement(XMLFILES);
		root.add(getXMLFiles(node));

		node = xmlNode.getNextElement(TXTFILES);
		root.add(getTXTFiles(node));

		node = xmlNode.getNextElement(CLASSFILES);
		root.add(getClassFiles(node));

		node = xmlNode.getNextElement(EJBS);
		root.add(getEJBs(node));

		node = xmlNode.getNextElement(SOAPSERVICES);
		root.add(getSOAPServices(node));

		node = xmlNode.getNextElement(SALESFORCECONNECTIONS);
		root.add(getSalesForceConnections(node));

		node = xmlNode.getNextElement(EXCELFILES);
		root.add(getExcelFiles(node));

		return root;
	}

	// ------------ Utility functions ------------

	private String getAttribute(Node domNode, String attr) {
		// Returns the attribute's string value, or null when the element has no attribute with
		// that exact name.
		NamedNodeMap nodeMap = domNode.getAttributes();
		Node node = nodeMap.getNamedItem(attr);
		if(node != null) return node.getNodeValue();

		return null;
	}

	private boolean getBooleanAttribute(Node domNode, String name) {
		// Boolean.valueOf is true only for true ignoring case, so a missing attribute or a value
		// such as yes or 1 reads as false.
		return Boolean.valueOf(getAttribute(domNode, name)).booleanValue();
	}

	public static String getData(Node domNode) {
		// Concatenates all text and CDATA below the node in document order, recursing through
		// elements and entity references and skipping comments and processing instructions. For
		// example, text "x = " followed by a CDATA section holding "a<b" yields "x = a<b". A null
		// node gives an empty string.
		if(domNode == null) {
			return "";
		}

		NodeList nodeList = domNode.getChildNodes();
		String s = "";
		for(int i=0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			int type = node.getNodeType();
			if(type == ELEMENT_TYPE) {
				s = s + getData(node);
			}
			else if(type == TEXT_TYPE) {
				s = s + node.getNodeValue();
			}
			else if(type == ENTITYREF_TYPE) {
				s = s + getData(node);
			}
			else if(type == CDATA_TYPE) {
				s = s + node.getNodeValue();
			}
		}
		return s;
	}

	private static String getNodeDescription(Node domNode) {
		// Only direct children count, and the name must be exactly Description, case-sensitive.
		// The first match wins and its full text comes from getData; with no match the result is
		// an empty string, never null.
		if(!domNode.hasChildNodes()) return "";

		NodeList nodeList = domNode.getChildNodes();
		for(int i=0; i<nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE &&
			   child.getNodeName().equals(DESCRIPTION)) {
				return getData(child);
			}
		}
		return "";
	}

	/**
	 * Returns the internal DOM document.
	 */
	public Document getDocument() {
		// Returns the same DOM instance the trees are built from, so edits made through it show up
		// in later readTree calls.
		return document;
	}
}
