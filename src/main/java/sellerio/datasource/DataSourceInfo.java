/*
 * Builds a description of one report data source, either from an XML data-source element or from
 * an existing report. The node constructor picks a parser by the element's tag name. Each parser
 * fills only the fields its type uses, and where a type nests under a data-source element it reads
 * connection details from the parent or grandparent element. setAttributesFromReport instead fills
 * the same fields from a QbReport and resets name and id. Callers read the result through the
 * getters, choosing by getTypeName, which also covers a "memory" type that only the report path
 * produces.
 */
package sellerio.datasource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.param.ParamUtil;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SOAPParam;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.common.util.internal.XMLUtil;
import sellerio.datasource.dataview.DataView;
import sellerio.datasource.dataview.DataViewQuery;
import sellerio.datasource.dataview.DataViewQueryReader;
import sellerio.datasource.dataview.DataViewReader;
import sellerio.datasourcemanager.manager.EJBNode;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.datasourcemanager.manager.ReadXMLDataSources;
import sellerio.datasourcemanager.manager.SOAPViewNode;
import sellerio.datasourcemanager.manager.XMLNode;
import sellerio.datasourcemanager.manager.XMLQueryNode;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTree;
import sellerio.reportdesigner.ReportAPI.DbData;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.util.IRSMetaData;
import sellerio.util.SimpleQueryMultiValueInParam;

/**
 * Most fields stay null except those that belong to the current typeName. A default-constructed
 * instance has all of them null until setters or setAttributesFromReport fill them.
 */
public class DataSourceInfo
{

	/**
	 * Attribute and element names read from data-source XML. PARAMETER is the child element whose
	 * presence makes getQueryParamSet(Node) skip QUERY_PARAMETER_SET.
	 */
	public static final String NODE_ATTRIBUTE_NAME = "name";
	public static final String NODE_ATTRIBUTE_LOCATION = "location";
	public static final String NODE_ATTRIBUTE_DTD = "dtd";
	public static final String NODE_ATTRIBUTE_VERIFY = "verify";
	public static final String NODE_ATTRIBUTE_QUERY_FILE = "queryFile";
	public static final String NODE_ATTRIBUTE_DATAVIEW_FILE = "dataviewFile";
	public static final String NODE_ATTRIBUTE_ID = "id";
	public static final String NODE_ATTRIBUTE_LAST_ID = "lastID";
	public static final String PARAMETER 		= "Parameter";
	
	/**
	 * Tag name of the source element, or a name assigned by setAttributesFromReport such as
	 * "memory". It decides which of the fields below carry data.
	 */
	private String typeName;
	private String name;
	private String description;
	private String id;

	/**
	 * Source element passed to the node constructor. It is null when the object is built from a
	 * report or with the no-argument constructor.
	 */
	private Node node;
	/**
	 * Path for TXTFile and XMLFile sources. ClassFile sources use location instead.
	 */
	private String textFileLocation;

	private String location;
	/**
	 * queryFile attribute of a Query element. DataView and DataViewQuery elements store the same
	 * attribute in dataViewQueryFile.
	 */
	private String queryQueryFile;
	private String dataViewQueryFile;
	/**
	 * Name attribute of the element that encloses a DataViewQuery.
	 */
	private String dataViewQueryParentName;

	private DataView dataView;
	
	private DatabaseNodeInfo databaseNodeInfo;
	private JNDINodeInfo jndiNodeInfo;
	private String sql;
	/**
	 * Input parameters, filled by the Query, XMLQuery, SOAPView and SalesForceQuery parsers and by
	 * the report path for parameterised sources. Null when there are none.
	 */
	private QueryInParamSet queryParamSet;
	
	private String dataviewFile;
	private DataViewQuery dataViewQuery;
	
	private XMLFileQueryInfo xmlFileQueryInfo;
	private EJBNode ejbNode;
	private SOAPQueryFileInfo soapInfo;
	private SalesForceQueryFileInfo sfQueryInfo;

	private ExcelFileInfo excelInfo;

	/**
	 * Backup query copied from the report. Only setAttributesFromReport assigns it.
	 */
	private String backupQuery;

	private DbData dbData;
	
	/**
	 * True only after setAttributesFromReport has run. The node constructor sets it to false.
	 */
	private boolean attributesFromReport;
	
	/**
	 * Column data for the "memory" type, taken from the report.
	 */
	private ColData[] memoryColData;
	
	public DataSourceInfo()
	{
	}
	
	/**
	 * An unknown tag throws before id and name are read. Parsers that read nested structure expect
	 * the usual nesting: for example, a Query sits inside a data-source element, and a
	 * DataViewQuery sits two levels below one.
	 */
	public DataSourceInfo(Node node) throws InvalidDataSourcesNodeException
	{
		this.node = node;
		typeName = node.getNodeName();
		// Read before dispatch so that every type gets a description. An element with no children
		// gets an empty string.
		parseDescription(node);
	
		if (typeName.equals("TXTFile"))
		{
			parseTxtfile(node);
		}
		else if (typeName.equals("ClassFile"))
		{
			parseClassfile(node);
		}
		else if (typeName.equals("EJB"))
		{
			parseEjb(node);
		}
		else if (typeName.equals("DataView"))
		{
			parseDataview(node);
		}
		else if (typeName.equals("DataViewQuery"))
		{
			parseDataviewQuery(node);
		}
		else if (typeName.equals("XMLFile"))
		{
			parseXmlFile(node);
		}
		else if (typeName.equals("XMLQuery"))
		{
			parseXmlQuery(node);
		}
		else if (typeName.equals("Query"))
		{
			parseQuery(node);
		}
		else if (typeName.equals("SOAPView"))
		{
			parseSOAPView(node);
		}
		else if (typeName.equals("SalesForceQuery"))
		{
			parseSalesForceQuery(node);
		}
		else if (typeName.equals("ExcelFile"))
		{
			parseExcelDataSource(node);
		}
		else
		{
			throw new InvalidDataSourcesNodeException("Unsupported Datasource in XML node (" + typeName + ")");
		}
		
		// id and name come from the element's own attributes after the type parser has run, so
		// they are set the same way for every supported type. A missing attribute leaves its field
		// null.
		if (node.hasAttributes())
		{
			NamedNodeMap nodeMap = node.getAttributes();
			if (nodeMap.getNamedItem(NODE_ATTRIBUTE_ID) != null)
			{
				id = nodeMap.getNamedItem(NODE_ATTRIBUTE_ID).getNodeValue();
			}
			if (nodeMap.getNamedItem(NODE_ATTRIBUTE_NAME) != null)
			{
				name = nodeMap.getNamedItem(NODE_ATTRIBUTE_NAME).getNodeValue();
			}
		}
		
		attributesFromReport = false;
		
	}  
	
	
	
	/**
	 * Stores the location attribute as textFileLocation. An element without any attributes is
	 * rejected.
	 */
	private void parseTxtfile(Node node) throws InvalidDataSourcesNodeException
    {
        if (node.hasAttributes())
        {
			NamedNodeMap nodeMap = node.getAttributes();
			textFileLocation = nodeMap.getNamedItem("location").getNodeValue();
			parseDescription(node);
        }
        else
        {
            throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
        } 
    }

	/**
	 * Stores the location attribute in location, the field that ClassFile sources use.
	 */
	private void parseClassfile(Node node) throws InvalidDataSourcesNodeException
	{
		if (node.hasAttributes())
		{
			NamedNodeMap nodeMap = node.getAttributes();
			location = nodeMap.getNamedItem("location").getNodeValue();
		}
		else
		{
			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		}
	}

	private void parseSOAPView(Node node) throws InvalidDataSourcesNodeException
	{
		try
		{
		    // The WSDL address sits on the enclosing element. The service, port, operation, schema
		    // tree and return parameter details are on this element.
		    Element parent = (Element)node.getParentNode();
		    
		    String wsdlUri = parent.getAttribute("wsdlUri");
		    Element el = (Element)node;
		    String serviceNameNamespace = el.getAttribute("serviceNameNamespace");
		    String serviceNameLocalName = el.getAttribute("serviceNameLocalName");
		    // The qualified service name joins the two attributes: namespace N and local part S
		    // give the QName {N}S.
		    QName serviceName = new QName(serviceNameNamespace, serviceNameLocalName);
		    String portName = el.getAttribute("portName");
		    String operationName = el.getAttribute("operationName");
		    String schemaTreeFileName = el.getAttribute("schemaTreeFileName");
		    String returnParamName = el.getAttribute("returnParamName");
			SOAPParam[] params = SOAPParam.readArrayXML(node);
	
		    // The SOAPViewNode is built only to turn the schema tree file name and return
		    // parameter name into the field info handed to SOAPQueryFileInfo.
		    SOAPViewNode svn = new SOAPViewNode(null);
		    svn.setSchemaTreeFileName(schemaTreeFileName);
		    svn.setReturnParamName(returnParamName);

			soapInfo = new SOAPQueryFileInfo(wsdlUri, serviceName, portName, operationName, svn.getXmlFieldInfo(), params);
			// Parameters come from the SOAP info, not from a separate QUERY_PARAMETER_SET element.
			queryParamSet = soapInfo.getInSet();
		}
		catch (Exception e)
		{
			// Any failure, including a cast failure when the node or its parent is not an Element,
			// collapses into this one generic message.
			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		} 
	}

	private void parseSalesForceQuery(Node node) throws InvalidDataSourcesNodeException
	{
		try
		{
		    Element parent = (Element)node.getParentNode();
		    
		    // Credentials live on the enclosing element. When an encryptedPassword attribute node
		    // exists, its decoded value replaces the plain password attribute.
		    String username = parent.getAttribute("username");
		    String password = parent.getAttribute("password");
		    if (parent.getAttributeNode("encryptedPassword") != null)
		    	password = Coder.decode(parent.getAttribute("encryptedPassword"));

		    Element el = (Element)node;
		    // getElementsByTagName searches all descendants in document order, and only the first
		    // SOQLQuery found supplies the query text. A missing SOQLQuery raises its own specific
		    // error.
		    NodeList queries = el.getElementsByTagName("SOQLQuery");
		    if (queries == null || queries.getLength() == 0)
				throw new InvalidDataSourcesNodeException ("SOQLQuery element not found in the " + el.getNodeName() + " element.");
		    
		    Element queryElement = (Element)queries.item(0);
		    String query = XMLUtil.readCDATA(queryElement);

			// Reset first so that a query with no QUERY_PARAMETER_SET descendant is stored with a
			// null parameter set.
			queryParamSet = null;
		    NodeList params = el.getElementsByTagName("QUERY_PARAMETER_SET");
			if (params != null && params.getLength() > 0)
				queryParamSet = QueryInParamSet.readXML(params.item(0), 0);

			sfQueryInfo = new SalesForceQueryFileInfo(username, password, query, queryParamSet);
		}
		catch (Exception e)
		{
			// The not-found error keeps its own message. Any other failure is replaced by the
			// generic attribute error.
			if (e instanceof InvalidDataSourcesNodeException)
				throw (InvalidDataSourcesNodeException)e;

			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		} 
	}

	private void parseExcelDataSource(Node node) throws InvalidDataSourcesNodeException
	{
		try
		{
		    String filename = getAttribute(node, "filename");
		    String sheetName = getAttribute(node, "sheetName");
		    // Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
		    // bound. The catch below turns that into InvalidDataSourcesNodeException.
		    int minRow = Integer.parseInt(getAttribute(node, "minRow"));
		    int minColumn = Integer.parseInt(getAttribute(node, "minColumn"));
		    int maxRow = Integer.parseInt(getAttribute(node, "maxRow"));
		    int maxColumn = Integer.parseInt(getAttribute(node, "maxColumn"));
		    // Boolean.valueOf yields true only for "true" in any letter case, so a missing flag
		    // reads as false.
		    boolean includeNewData = Boolean.valueOf(getAttribute(node, "includeNewData"));
		    boolean hasHeader = Boolean.valueOf(getAttribute(node, "hasHeader"));
		    boolean dataAreRows = Boolean.valueOf(getAttribute(node, "dataAreRows"));

		    excelInfo = new ExcelFileInfo(filename, sheetName, minRow, minColumn, maxRow, maxColumn, 
		    								includeNewData, hasHeader, dataAreRows);

		    // Read in the optional data types
		    NodeList typeList = ((Element)node).getElementsByTagName("DATATYPE");
			if (typeList != null && typeList.getLength() > 0)
			{
				// One int per DATATYPE element, in document order. For example, two elements
				// holding 12 and 4 give {12, 4}. Non-numeric content fails the whole parse.
				int[] dataTypes = new int[typeList.getLength()];
				for (int i = 0; i < typeList.getLength(); i++)
				{
					dataTypes[i] = Integer.parseInt(XMLUtil.readCDATA(typeList.item(i)));
				}
				excelInfo.setDataTypes(dataTypes);
			}

		}
		catch (Exception e)
		{
			if (e instanceof InvalidDataSourcesNodeException)
				throw (InvalidDataSourcesNodeException)e;

			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		} 
	}

	/**
	 * Wraps any failure from getEjbNode, keeping only its message.
	 */
	private void parseEjb(Node node) throws InvalidDataSourcesNodeException
	{
		try
		{
			ejbNode = getEjbNode(node);
		}
		catch (Exception e)
		{
			throw new InvalidDataSourcesNodeException(e.getMessage());
		}
	}

	/**
	 * Rebuilds an EJBNode from the element in separate passes, one per child tag: Method names,
	 * ParamType class lists, ReturnType classes, ParamValue argument values and Environment pairs,
	 * plus the single Selected method. The size attribute bounds the first four passes and envsize
	 * bounds the Environment pass.
	 */
	private static EJBNode getEjbNode(Node node) throws Exception
	{
		String baseName = getAttribute(node, "name");
	    EJBNode subNode = new EJBNode(baseName);
	    
		String ID = getAttribute(node, "id");
		subNode.setID(ID);
		
		subNode.setJNDIName(getAttribute(node, "jndiname"));
		subNode.setHomeName(getAttribute(node, "homename"));
		subNode.setRemoteName(getAttribute(node, "remotename"));
		
		// size is required, because a missing value makes Integer.parseInt throw. envsize is
		// optional and defaults to 0, which leaves the environment null.
		int count = Integer.parseInt(getAttribute(node, "size"));
		String envSizeStr = getAttribute(node, "envsize");
		int envsize = 0;
		if (envSizeStr != null)
		{
			envsize = Integer.parseInt(envSizeStr);
		}	
		
		// If fewer Method elements exist than size says, the trailing array slots stay null.
		String[] methods = new String[count]; 
		Hashtable paramTable = new Hashtable();
		Hashtable retTable = new Hashtable();
		Hashtable valueTable = new Hashtable();
		
		XMLNode methodNode = new XMLNode(node);
		for (int i = 0; i < count; i++)
		{
			Node tmp = methodNode.getNextElement("Method");
			if (tmp != null)
			{
				methods[i] = getAttribute(tmp, "name");				
			}	  
		}	
		
		methodNode = new XMLNode(node);
		for (int i = 0; i < count; i++)
		{
			Node tmp = methodNode.getNextElement("ParamType");	  	
			if (tmp != null)
			{
				String methodname = getAttribute(tmp, "methodname");
				
				// Parameter classes come from attributes param1 to paramN. For example, size 2
				// reads param1 and param2 into param[0] and param[1].
				int paramSize = Integer.parseInt(getAttribute(tmp, "size"));
				Class[] param = new Class[paramSize];
				for (int j = 0; j < paramSize; j++)
				{
					String paramType = getAttribute(tmp, "param" + (j + 1));
					param[j] = EJBUtil.mapTypeToClass(paramType);
				}
				// All three tables are keyed by method name, so a repeated methodname keeps only
				// its last entry.
				paramTable.put(methodname, param);
			}
		}
		
		methodNode = new XMLNode(node);
		for (int i = 0; i < count; i++)
		{
			Node tmp = methodNode.getNextElement("ReturnType");	  	
			if (tmp != null)
			{
				String methodname = getAttribute(tmp, "methodname");
				
				String returnType = getAttribute(tmp, "returntype");
				// void and the primitive types are mapped by name; any other return type must load
				// as a class, or the whole EJB parse fails.
				Class retType = EJBUtil.mapTypeToClass(returnType);
				retTable.put(methodname, retType);
			}
		}
		
		methodNode = new XMLNode(node);
		for (int i = 0; i < count; i++)
		{
			Node tmp = methodNode.getNextElement("ParamValue");	  
			if (tmp != null)
			{		
				String methodname = getAttribute(tmp, "methodname");			
				
				int valueSize = Integer.parseInt(getAttribute(tmp, "size"));						
				// The size attribute sets how many Value children are read. Each Value contributes
				// one argument, converted from its type and value strings.
				Object[] values = new Object[valueSize];				
				
				XMLNode valueNode = new XMLNode(tmp);
				for (int j = 0; j < valueSize; j++)
				{
				  Node tmpNode = valueNode.getNextElement("Value");
				  String valueType = getAttribute(tmpNode, "type");
				  String value = getAttribute(tmpNode, "value");
				  values[j] = EJBUtil.getRuntimeInputValue(valueType, value);
				}
				valueTable.put(methodname, values);
			}
		}
		
		methodNode = new XMLNode(node);
		// The Selected child names the chosen method, and this code expects it to be present.
		Node tmp = methodNode.getNextElement("Selected");		
		String methodname = getAttribute(tmp, "name");
		
		methodNode = new XMLNode(node);
		Hashtable env = null;		
		// An environment table is created only when envsize is positive. Otherwise setEnvironment
		// receives null.
		if (envsize > 0) 
		{
			env = new Hashtable();
			for (int i = 0; i < envsize; i++) 
			{
				Node tmp2 = methodNode.getNextElement("Environment");		
				if (tmp2 != null) 
				{			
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
		
		return subNode;
	}
	
	
	private void parseDataview(Node node) throws InvalidDataSourcesNodeException
	{
		// The enclosing element decides the connection type. A JNDIDataSource parent fills
		// jndiNodeInfo and any other parent fills databaseNodeInfo, so only one of the two is set.
		if (node.getParentNode().getNodeName().equals("JNDIDataSource"))
			jndiNodeInfo = new JNDINodeInfo(node.getParentNode());
		else
			databaseNodeInfo = new DatabaseNodeInfo(node.getParentNode());

		if (node.hasAttributes())
		{
			NamedNodeMap nodeMap = node.getAttributes();
			// queryFile is optional. An element that has other attributes but no queryFile leaves
			// dataViewQueryFile null.
			Node dvQueryFileNode = nodeMap.getNamedItem(NODE_ATTRIBUTE_QUERY_FILE);
			if (dvQueryFileNode != null)
			{
				dataViewQueryFile = dvQueryFileNode.getNodeValue();
			}
		}
		else
		{
			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		}
	}
	
	/**
	 * Expects the nesting data source, then data view, then query. The grandparent gives the
	 * connection, and the parent's name attribute gives dataViewQueryParentName.
	 */
	private void parseDataviewQuery(Node node) throws InvalidDataSourcesNodeException
	{
		// Cleared first so that a query without an SQLStatement CDATA section ends with sql null.
		sql = null;
		if (node.getParentNode().getParentNode().getNodeName().equals("JNDIDataSource"))
			jndiNodeInfo = new JNDINodeInfo(node.getParentNode().getParentNode());
		else
			databaseNodeInfo = new DatabaseNodeInfo(node.getParentNode().getParentNode());
		
		dataViewQueryParentName = node.getParentNode().getAttributes().getNamedItem(NODE_ATTRIBUTE_NAME).getNodeValue();

		if (node.hasAttributes())
		{
			NamedNodeMap nodeMap = node.getAttributes();
			Node dvQueryFileNode = nodeMap.getNamedItem(NODE_ATTRIBUTE_QUERY_FILE);
			if (dvQueryFileNode != null)
			{
				dataViewQueryFile = dvQueryFileNode.getNodeValue();
			}
			Node dvFile = nodeMap.getNamedItem(NODE_ATTRIBUTE_DATAVIEW_FILE);
			if (dvFile != null)
			{
				dataviewFile = dvFile.getNodeValue();
			}
		}
		else
		{
			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		}	

		if (node.hasChildNodes())
		{
			NodeList children = node.getChildNodes();
			for (int i=0;i<children.getLength();i++)
			{
				Node child = children.item(i);
				if (child.getNodeName().equals("SQLStatement") && child.hasChildNodes())
				{	
					NodeList sqlChilds = child.getChildNodes();
					for (int j=0; j<sqlChilds.getLength(); j++)
					{
						Node sqlNode = sqlChilds.item(j);
						// Only CDATA sections count, and the last one read across all SQLStatement
						// children wins. Plain text inside SQLStatement is ignored.
						if (sqlNode.getNodeType() == Node.CDATA_SECTION_NODE)
						{
							sql = sqlNode.getNodeValue();
						}
					}
				}
			}
		}
		else
		{
			// An element with no children at all is rejected, even though the SQL statement itself
			// is optional.
			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		}
	}	
	
	/**
	 * Only the location attribute is read. Any failure, such as a missing attribute, is rethrown
	 * with the underlying message.
	 */
	private void parseXmlFile(Node node) throws InvalidDataSourcesNodeException
	{
		try
		{
			textFileLocation = node.getAttributes().getNamedItem(NODE_ATTRIBUTE_LOCATION).getNodeValue();
		}
		catch (Exception e)
		{
			throw new InvalidDataSourcesNodeException(e.getMessage());
		}
	}
	
	/**
	 * Combines attributes of the enclosing element (location, dtd, verify, dtdTreeFileName) with
	 * this element's condition statement, selected fields and parameters into one
	 * XMLFileQueryInfo.
	 */
	private void parseXmlQuery(Node node) throws InvalidDataSourcesNodeException
	{
		String xmlFileName = null;
		String dtdFileName = null;
		String conditionStatement = null;
		boolean isVerify = false;
		
		String dtdTreeFileName = null;
		try
		{
			// dtdTreeFileName on the parent is mandatory. Its absence fails the parse with a
			// specific message.
			dtdTreeFileName = node.getParentNode().getAttributes().getNamedItem("dtdTreeFileName").getNodeValue();
		}
		catch (Exception e)
		{
			throw new InvalidDataSourcesNodeException("cannot find dtdTreeFileName from XMLQuery parent node");
		}
		
		Node parentNode = node.getParentNode();
		if (parentNode.hasAttributes())
		{
			NamedNodeMap nodeMap = parentNode.getAttributes();
			Node xmlFileNameNode = nodeMap.getNamedItem(NODE_ATTRIBUTE_LOCATION);
			if (xmlFileNameNode != null)
			{
				xmlFileName = xmlFileNameNode.getNodeValue();
			}
			Node dtdFileNode = nodeMap.getNamedItem(NODE_ATTRIBUTE_DTD);
			if (dtdFileNode != null)
			{
				dtdFileName = dtdFileNode.getNodeValue();
			}
			Node isVerifyNode = nodeMap.getNamedItem(NODE_ATTRIBUTE_VERIFY);
			if (isVerifyNode != null)
			{
				// verify is parsed with Boolean.valueOf, so only "true" in any letter case turns
				// it on.
				isVerify = Boolean.valueOf(isVerifyNode.getNodeValue()).booleanValue();
			}
		}
		else
		{
			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		}	

		if (node.hasChildNodes())
		{
			NodeList children = node.getChildNodes();
			for (int i=0;i<children.getLength();i++)
			{
				Node child = children.item(i);
				if (child.getNodeName().equals("ConditionStatement") && child.hasChildNodes())
				{
					NodeList sqlChilds = child.getChildNodes();
					for (int j=0; j<sqlChilds.getLength(); j++)
					{
						Node sqlNode = sqlChilds.item(j);
						if (sqlNode.getNodeType() == Node.CDATA_SECTION_NODE)
						{
							// As with SQL statements, the last CDATA section read becomes the
							// condition, and text nodes are skipped.
							conditionStatement = sqlNode.getNodeValue();
						}
					}
				}
			}
		}
		else
		{
			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		}	
		
		// getXMLAllFields returns null when there is no data type file or it cannot be loaded;
		// getXMLSelectedFields then keeps the types read from XML.
		XMLFieldInfo[] allFields = getXMLAllFields(dtdTreeFileName);
		XMLFieldInfo[] selectedFields = null;
		try
		{
			// Both calls may throw. The stack trace is printed and the message is rethrown as
			// InvalidDataSourcesNodeException.
			selectedFields = getXMLSelectedFields(node, allFields);
			queryParamSet = getQueryParamSet(node);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new InvalidDataSourcesNodeException(e.getMessage());
		}
		xmlFileQueryInfo = new XMLFileQueryInfo(xmlFileName, selectedFields, conditionStatement, allFields, dtdFileName, isVerify, queryParamSet);
	}

	/**
	 * The file name picks the parser. A name ending in ".ddt" in any letter case is read as a DTD
	 * and expanded into a tree from its root element; any other name is loaded as an XML schema
	 * tree. Either tree is then flattened by DTDUtil.getXMLAllFields, and a null name gives null.
	 */
	private static XMLFieldInfo[] getXMLAllFields(String xmlFileName)
	{
		if (xmlFileName == null)
		{
			return null;
		}
		DefaultMutableTreeNode root = null;
		if (xmlFileName.toLowerCase().endsWith(".ddt"))
		{
			DTD dtd = DTDUtil.readDTD(xmlFileName);
			DTDElement rootElt = dtd.getRootElement();
			Hashtable elements = dtd.getElements();
			root = DTDUtil.buildTree(rootElt, elements, new DefaultMutableTreeNode(rootElt), true);
		}
		else
		{
			try
			{
				XMLSchemaTree schemaTree = XMLSchemaTree.load(xmlFileName);
				root = (DefaultMutableTreeNode)schemaTree.getModel().getRoot();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		return DTDUtil.getXMLAllFields(root);
	}

	/**
	 * Builds the selected fields from XML, then overrides each field's data type with that of the
	 * first entry in allFields that has the same display name. Element fields (xmlType 1) take the
	 * element type and attribute fields (xmlType 2) take the attribute type. The date format is
	 * copied only when that type is "date".
	 */
	private static XMLFieldInfo[] getXMLSelectedFields(Node node, XMLFieldInfo[] allFields) throws Exception
	{
		XMLQueryNode queryNode = getXMLQueryNode(node);
		Object[] temp = queryNode.getSelectedFields().toArray();
		XMLFieldInfo[] info = new XMLFieldInfo[temp.length];
				
		for (int i=0; i < temp.length; i++) 
		{
			info[i] = (XMLFieldInfo) temp[i];
			boolean found = false;
			for (int j=0; allFields != null && j < allFields.length && !found; j++) 
			{
				if (info[i].getDisplayName().equals(allFields[j].getDisplayName())) 
				{
					if (info[i].getXMLType() == 1) 
					{
						info[i].setElementDataType(allFields[j].getElementDataType());
						if (allFields[j].getElementDataType().equals("date"))
						{
							info[i].setDateFormat(allFields[j].getDateFormat());
						}
					}
					else if (info[i].getXMLType() == 2) 
					{
						info[i].setAttributeDataType(allFields[j].getAttributeDataType());
						if (allFields[j].getAttributeDataType().equals("date"))
						{
							info[i].setDateFormat(allFields[j].getDateFormat());
						}
					}
					found = true;
				}
			}
		}			
			
		return info;
	}

	/**
	 * Reads fieldCt SelectedField children into XMLFieldInfo objects, plus the optional
	 * ConditionStatement. Returns null for a null node.
	 */
	private static XMLQueryNode getXMLQueryNode(Node node) throws Exception
	{	  
		if (node == null) 
		{			
			return null;			
		}  
		String baseName = getAttribute(node, NODE_ATTRIBUTE_NAME);
		XMLQueryNode subNode = new XMLQueryNode(baseName);
		
		String ID = getAttribute(node, NODE_ATTRIBUTE_ID);
		subNode.setID(ID);
		
		// fieldCt bounds the loop, so SelectedField children beyond that count are ignored.
		int count = Integer.parseInt(getAttribute(node, "fieldCt"));
		Vector fields = new Vector();
		XMLNode fieldNode = new XMLNode(node);
		for (int i = 0; i < count; i++) 
		{
			Node tmp = fieldNode.getNextElement("SelectedField");
			if (tmp != null) 
			{			   
				XMLFieldInfo field = new XMLFieldInfo();
				
				String pathStr = getAttribute(tmp, "path");
				String[] path = XMLFieldInfo.createPathFromString(pathStr);
				
				int xmlType = Integer.parseInt(getAttribute(tmp, "xmltype"));
				boolean isExpandable = getBooleanAttribute(tmp, "isExpandable");
				boolean isRequired = getBooleanAttribute(tmp, "isRequired");
				String alias = getAttribute(tmp, "alias");
				// A blank alias is stored as null, so the field has no alias.
				if (alias.trim().equals(""))
				{
					alias = null;
				}			
				
				field.setPath(path);
				field.setXMLType(xmlType);
				field.setIsExpandable(isExpandable);
				field.setIsRequired(isRequired);
				field.setAlias(alias);
				
				// 1 = element field, 2 = attribute field
				if (xmlType == 1)
				{
					String eltDataType = getAttribute(tmp, "eltDataType");
					field.setElementDataType(eltDataType);
				
					String dateFormat = getAttribute(tmp, "dateFormat");
					if (dateFormat == null || dateFormat.trim().equals(""))
					{
						dateFormat = null;
					}
					field.setDateFormat(dateFormat);					
					// The type slot that does not apply is cleared, so an element field never
					// carries an attribute type and an attribute field never carries an element
					// type.
					field.setAttributeDataType(null);
				}
				else if (xmlType == 2) 
				{ 		
					String attrName = getAttribute(tmp, "attrName");
					String attrDataType = getAttribute(tmp, "attrDataType");
					field.setAttributeName(attrName);
					field.setAttributeDataType(attrDataType);
				
					String dateFormat = getAttribute(tmp, "dateFormat");
					if (dateFormat == null || dateFormat.trim().equals(""))
					{
						dateFormat = null;
					}
					field.setDateFormat(dateFormat);					
					field.setElementDataType(null);
				}
				
				fields.addElement(field);
	    	}
	  	}		
		
		XMLNode queryNode = new XMLNode(node);
		Node tmp = queryNode.getNextElement("ConditionStatement");
		if (tmp != null)
		{
			subNode.setConditionStatement(ReadXMLDataSources.getData(tmp));
		}
		
		subNode.setSelectedFields(fields);
		return subNode;
	}
	
	/**
	 * Returns null when the attribute is absent. Callers rely on this for optional values such as
	 * envsize and dateFormat.
	 */
	private static String getAttribute(Node domNode, String attr)
	{
		NamedNodeMap nodeMap = domNode.getAttributes();
		Node node = nodeMap.getNamedItem(attr);
		if (node != null)
		{
			return node.getNodeValue();
		}
		return null;
	}
	
	/**
	 * A missing value, or any value other than "true" in some letter case, gives false.
	 */
	private static boolean getBooleanAttribute(Node domNode, String str)
	{
		return Boolean.valueOf(getAttribute(domNode, str)).booleanValue();
	}

	
	/**
	 * Reads the connection from the parent element, then the optional queryFile attribute, then
	 * the SQLStatement and QUERY_PARAMETER_SET children.
	 */
	private void parseQuery(Node node) throws InvalidDataSourcesNodeException
	{
		sql = null;
		
		if (node.getParentNode().getNodeName().equals("JNDIDataSource"))
			jndiNodeInfo = new JNDINodeInfo(node.getParentNode());
		else
			databaseNodeInfo = new DatabaseNodeInfo(node.getParentNode());

		if (node.hasAttributes())
		{
			NamedNodeMap nodeMap = node.getAttributes();
			Node queryFileNode = nodeMap.getNamedItem(NODE_ATTRIBUTE_QUERY_FILE);
			if (queryFileNode != null)
			{
				queryQueryFile = queryFileNode.getNodeValue();
			}
		}
		else
		{
			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		}	
		
		if (node.hasChildNodes())
		{
			NodeList children = node.getChildNodes();
			for (int i=0;i<children.getLength();i++)
			{
				Node child = children.item(i);
				if (child.getNodeName().equals("SQLStatement") && child.hasChildNodes())
				{
					// A failure while reading the SQL text is ignored. sql stays null unless an
					// earlier SQLStatement was read successfully.
					try {sql = XMLUtil.readCDATA(child);} catch (Exception e){}
				}
				else if (child.getNodeName().equals("QUERY_PARAMETER_SET"))
				{
					// A malformed parameter set, unlike malformed SQL, fails the whole parse.
					try {queryParamSet=QueryInParamSet.readXML(child, 0);} catch (Exception e){throw new InvalidDataSourcesNodeException(e.getMessage());}
				}
			}
		}
		else
		{
			throw new InvalidDataSourcesNodeException ("XML node (" + typeName + ") contains incorrect attributes");
		}	
	}		
	
	/**
	 * Looks for a Description child among the non-text children and reads its CDATA. A Description
	 * with no children stops the scan and leaves description unchanged. A read error is printed
	 * and ignored.
	 */
	private void parseDescription(Node node)
	{
		if (!node.hasChildNodes())
		{
			description = "";
			return;
		}
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node child = nodeList.item(i);
			if (child.getNodeType() != Node.TEXT_NODE)
			{
				if (child.getNodeName().equals("Description"))
				{
					if (!child.hasChildNodes())
					{
						break;
					}
					try
					{
						description = XMLUtil.readCDATA(child);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String str)
	{
		typeName = str;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String str)
	{
		id = str;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String str)
	{
		name = str;
	}
    
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String descr)
	{
		description = descr;
	}

	public Node getNode()
	{
		return node;
	}

	public String getSql()
	{
		return sql;
	}
	
	public void setSql(String sql)
	{
		this.sql = sql;
	}
	
	
  /**
   * Before returning, gives each parameter that has a default but no value that default.
   * Multi-value parameters with no values list get a one-element Vector holding the default, which
   * may itself be null. The stored parameters are changed in place: for example, a parameter with
   * default 10 and no value comes back with value 10 on this and every later call.
   */
  public QueryInParamSet getQueryParamSet()
  {
    
    if (this.queryParamSet == null) return this.queryParamSet;
    
    QueryInParam[] params = this.queryParamSet.getParameter();
    for (QueryInParam param : params)
    {
      Object defaultValue = param.getDefaultValue();
      if (defaultValue != null && param.getValue() == null)
      {
        param.setValue(defaultValue);
      }
      
      if (param instanceof QueryMultiValueInParam && ((QueryMultiValueInParam)param).getValues()==null)
      {
        Vector v = new Vector();
        v.add(defaultValue);
        ((QueryMultiValueInParam)param).setValues(v);
      }
    }
    return this.queryParamSet;
  }
  
  public String getTextfileLocation()
	{
		return textFileLocation;
	}
  
  public String getLocation()
  {
  	return location;
  }
  
	public SOAPQueryFileInfo getSoapInfo()
	{
		return this.soapInfo;
	}

	public void setSoapInfo(SOAPQueryFileInfo soapInfo) 
	{
		this.soapInfo = soapInfo;
  }
  
  public String getDataViewQueryFile()
	{
		return dataViewQueryFile;
	}
  
  public void setDataViewQueryFile(String str)
	{
		dataViewQueryFile = str;
	}
  
  public String getDataViewQueryParentName()
  {
		return dataViewQueryParentName;
	}
  
  public String getDataViewFile()
	{
		return dataviewFile;
	}
  
  public void setDataViewFile(String str)
	{
		dataviewFile = str;
	}  
  
  public String getQueryQueryFile()
	{
		return queryQueryFile;
	}
  
  public DatabaseNodeInfo getDatabaseNodeInfo()
	{
		return databaseNodeInfo;
	}
  
  public JNDINodeInfo getJNDINodeInfo()
	{
		return jndiNodeInfo;
	}

	public XMLFileQueryInfo getXMLFileQueryInfo()
	{
		return xmlFileQueryInfo;
	}

	public SalesForceQueryFileInfo getSalesForceQueryFileInfo()
	{
		return sfQueryInfo;
	}
	public void setSalesForceQueryInfo(SalesForceQueryFileInfo sfQueryInfo)
	{
		this.sfQueryInfo = sfQueryInfo;
	}

	public ExcelFileInfo getExcelFileInfo()
	{
		return excelInfo;
	}
	public void setExcelFileInfo(ExcelFileInfo excelInfo)
	{
		this.excelInfo = excelInfo;
	}

  
  public EJBNode getEjbNode()
	{
		return ejbNode;
	}
  
  public DataView getDataView()
  {
  	return dataView;
  }
  
  public void setDataView(DataView dv)
	{
		dataView = dv;
	}
  
  public DataViewQuery getDataViewQuery()
  {
  	return dataViewQuery;
  }
  
  public void setDataViewQuery(DataViewQuery dvq)
	{
  	dataViewQuery = dvq;
	}
  
  public String getBackupQuery()
	{
		return backupQuery;
	}
  
  public void setAttributesFromReport(QbReport report) throws Exception
  {
		// name and id are set to empty strings rather than left null, and attributesFromReport
		// marks the object as report-derived.
		name = "";
		id = "";
		attributesFromReport = true;
	
    backupQuery = report.getReportObj().getBackupQuery();
		
		// A type of -1, or 0 (memory) when the report uses backup data, is replaced by the
		// report's original source type. For example, type 0 with useBackupData and original type
		// 1 continues as 1, a Query.
		int dataSourceType = report.getDataSourceType();
		if (dataSourceType == -1 ||
			(dataSourceType == 0 && report.report.useBackupData))
		{
			dataSourceType = report.getReportObj().getOriginalSourceData();
		}
		
		int dbSourceType = report.report.getDBSourceType();

    // A database source type of QUERY or DATAVIEW takes precedence over dataSourceType and returns
    // before the switch.
    if (dbSourceType != -1)
    {
      if (dbSourceType ==  Manager.QUERY)
      {       
        typeName = "Query";
        DBInfoBasic dbInfoObj = report.getReportObj().dbInfo;
        sql = dbInfoObj.getQuery();
        // A parameter set is derived only when the SQL contains parameters. Otherwise
        // queryParamSet keeps its previous value.
        if (QueryParser.hasParameters(sql))
        {
        	queryParamSet = ParamUtil.getQueryParamSet((QueryFileInfo)dbInfoObj);
        }
        if (dbInfoObj.isUseJNDIDataSource())
        	jndiNodeInfo = new JNDINodeInfo(report);
        else
        	databaseNodeInfo = new DatabaseNodeInfo(report);
        return;
      }
      else if (dbSourceType == Manager.DATAVIEW)
      {
				typeName = "DataViewQuery";
        // Element 0 holds the serialized data view and element 1 holds its query. Either may
        // deserialize to null if reading fails.
        byte[][] queryFileBytes = report.report.getQueryFileBytes();
        if (queryFileBytes == null)
				{
					throw new Exception("Report doesn't have Data View Information");
				}
				dataView = getDataView(queryFileBytes[0]);
				dataViewQuery = getDataViewQuery(queryFileBytes[1]);
				DBInfoBasic dbInfoObj = report.getReportObj().dbInfo;
        sql = dbInfoObj.getQuery();
        if (QueryParser.hasParameters(sql))
        {
        	queryParamSet = ParamUtil.getQueryParamSet((QueryFileInfo)dbInfoObj);
        }				
        if (dbInfoObj.isUseJNDIDataSource())
        	jndiNodeInfo = new JNDINodeInfo(report);
        else
        	databaseNodeInfo = new DatabaseNodeInfo(report);

        // dataSourceType here is the value resolved above. So a memory report keeps the data view,
        // SQL and connection info but is typed "memory".
        if (dataSourceType == 0)
        {
          // If the data source is memory the data is copied to the local
          //  col data object.
          typeName = "memory";
          memoryColData = report.report.getColData();
        }
        return;
      }
    }

		// Maps the resolved type number to a type name and fills the matching field. Numbers
		// without a case, including 3 and 8 to 10, only print a message and leave typeName as it
		// was.
		switch (dataSourceType)
		{
			case 0:
			{
        typeName = "memory";
        memoryColData = report.report.getColData();
        break;
			}
			case 1:
			{
				typeName = "Query";
				DBInfoBasic dbInfoObj = report.getReportObj().dbInfo;
				sql = dbInfoObj.getQuery();
				if (QueryParser.hasParameters(sql))
				{
					queryParamSet = ParamUtil.getQueryParamSet((QueryFileInfo)dbInfoObj);
				}
				if (dbInfoObj.isUseJNDIDataSource())
					jndiNodeInfo = new JNDINodeInfo(report);
				else
					databaseNodeInfo = new DatabaseNodeInfo(report);
				break;
			}
			case 2:
			{
				typeName = "TXTFile";
				textFileLocation = report.getInputData().getDataFile();
				break;
			}
			case 4:
			{
				typeName = "XMLFile";
				textFileLocation = report.getInputData().getXMLFile();
				break;
			}
			case 5:
			{
				typeName = "EJB";
				
				String jndiName = report.report.jndiName;
				ejbNode = new EJBNode(jndiName);
				ejbNode.setJNDIName(jndiName);
				ejbNode.setHomeName(report.report.homeName);
				ejbNode.setRemoteName(report.report.remoteName);

				ejbNode.setSelectedMethod(report.report.selectedMethodName);
				// The parameter table is set to null, and methods, return types and argument
				// values are not taken from the report.
				ejbNode.setParamTable(null);
				ejbNode.setEnvironment(report.report.environment);				


				break;
			}
			case 6:
			{
				typeName = "ClassFile";
				location = report.getInputData().getClassFile();
				break;
			}
      case 7:
      {
        typeName = "XMLQuery";
        xmlFileQueryInfo = report.getInputData().getXMLFileQueryInfo();
        // Parameters come from the XML query info itself.
        queryParamSet = xmlFileQueryInfo.getInSet();
        break;
      }
			case 11:
			{
				typeName = "SalesForceQuery";
				sfQueryInfo = report.getInputData().getSalesForceQueryInfo();
        if (sfQueryInfo.isParameterized())
        {
        	queryParamSet = ParamUtil.getQueryParamSet(sfQueryInfo);
        }
				break;
			}
			case 12:
			{
				typeName = "SOAPView";
				soapInfo = report.report.soapInfo;
				if (soapInfo.isParameterized())
        {
        	queryParamSet = ParamUtil.getQueryParamSet(soapInfo);
        }
				break;
			}
			case 13:
			{
				typeName = "ExcelFile";
				excelInfo = report.report.excelInfo;
				break;
			}
			default:
			{          
				System.out.println("DataSourceType = " + dataSourceType + ".... NONE MATCH");
			}
		}
  }

	/**
	 * Deserializes a DataView from bytes. Any failure prints the stack trace and returns null.
	 */
	private DataView getDataView(byte[] bDataViewObj)
  {
		try
		{
			ByteArrayInputStream bai = new ByteArrayInputStream(bDataViewObj);
			DataView dv = DataViewReader.getDataView(new DataInputStream(bai));
			bai.close();
			return dv;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	  return null;
  }
	
	/**
	 * Deserializes a DataViewQuery the same way, returning null on any failure.
	 */
	private DataViewQuery getDataViewQuery(byte[] bDataViewQueryObj)
	{
		try
		{
			ByteArrayInputStream bai = new ByteArrayInputStream(bDataViewQueryObj);
			DataViewQuery dvq = DataViewQueryReader.getDataViewQuery(new DataInputStream(bai));
			bai.close();
			return dvq;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    return null;
	}
	
	/**
	 * A QUERY_PARAMETER_SET child is tried only when no Parameter element is found. A read failure
	 * there is swallowed and yields null.
	 */
	private QueryInParamSet getQueryParamSet(Node domNode) throws Exception
	{
		XMLNode xmlNode = new XMLNode(domNode);
		Node node = xmlNode.getNextElement(PARAMETER);
		if (node == null)
		{			
			node = xmlNode.getNextElement("QUERY_PARAMETER_SET");
			if (node != null)
			{	
				try
				{
					return QueryInParamSet.readXML(node, 0);
				}
				catch(Exception e)
				{
					
				}
			}
		}
		return null;
	}

	/**
	 * Copies each property of the report-designer parameter, including its values Vector, into a
	 * new SimpleQueryMultiValueInParam.
	 */
	public static IQueryMultiValueInParam cast(sellerio.reportdesigner.util.IQueryMultiValueInParam rparam)
	{
		String columnName = rparam.getColumnName();
		Object defaultValue = rparam.getDefaultValue();
		String paramName = rparam.getParamName();
		String promptName = rparam.getPromptName();
		int sqlType = rparam.getSqlType();
		String tableName = rparam.getTableName();
		boolean mapToColumn = rparam.isMapToColumn();
		Vector values = rparam.getValues();
		return new SimpleQueryMultiValueInParam(paramName,promptName,mapToColumn,tableName,columnName,sqlType,defaultValue,values);
	}
	
  public boolean areAttributesFromReport()
  {
    return this.attributesFromReport;
  }

	public void setDbData(DbData reportDbData)
	{
		this.dbData = reportDbData;
	}

	public DbData getDbData()
	{
		return dbData;
	}
	
	/**
	 * Pairs the column names from dbData's metadata with its data rows in the chart library's
	 * DbData type.
	 */
	public sellerio.ChartAPI.DbData getDbDataForChart()
	{
		String[] names;
		try
		{
			IRSMetaData metaData = this.dbData.getMetaData();
			names = new String[metaData.getColumnCount()];
      // Metadata columns are 1-based while the array is 0-based: for 3 columns, names[0], names[1]
      // and names[2] come from getColumnName(1), getColumnName(2) and getColumnName(3).
      for (int i=0; i<metaData.getColumnCount(); i++)
      {
      	names[i] = metaData.getColumnName(i+1);
      }
		}
		catch (Exception e)
		{
			// Any failure, including a null dbData, returns null instead of a chart DbData.
			e.printStackTrace();
			return null;
		}
		
		return new sellerio.ChartAPI.DbData(names, dbData.getData());
	}

	public ColData[] getMemoryColData()
	{
		return this.memoryColData;
	}
	
	public void setMemoryColData(ColData[] memoryColData)
	{
		this.memoryColData = memoryColData;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setQueryParamSet(QueryInParamSet queryParamSet) {
		this.queryParamSet = queryParamSet;
	}

	public void setDatabaseNodeInfo(DatabaseNodeInfo databaseNodeInfo) {
		this.databaseNodeInfo = databaseNodeInfo;
	}

	public void setJndiNodeInfo(JNDINodeInfo jndiNodeInfo) {
		this.jndiNodeInfo = jndiNodeInfo;
	}

	public void setEjbNode(EJBNode ejbNode) {
		this.ejbNode = ejbNode;
	}

	public void setTextFileLocation(String textFileLocation) {
		this.textFileLocation = textFileLocation;
	}

	public void setXmlFileQueryInfo(XMLFileQueryInfo xmlFileQueryInfo) {
		this.xmlFileQueryInfo = xmlFileQueryInfo;
	}
	
	
}
