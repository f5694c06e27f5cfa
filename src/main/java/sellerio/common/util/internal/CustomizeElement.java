package sellerio.common.util.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sellerio.reportdesigner.ReportAPI.QbReport;

/**
 * Static holder for the customization table read from the customization XML. All state is static,
 * so every caller in the process shares one table.
 */
public class CustomizeElement {
	public CustomizeElement() {
		super();
	}

	public static final String CUSTOMIZEXML = "Customization.xml";
	public static final String CUSTOMIZEDTD = "Customization.dtd";

    public static final String EDABMAINPAGE = "[EDAB Main Page]";
    public static final String EDABLOGINPAGE = "[EDAB Login Page]";
    public static final String ERESMAINPAGE = "[ERES Main Page]";
    public static final String ERESLOGINPAGE = "[ERES Login Page]";
    public static final String ERESORGANIZER = "[ERES Organizer]";
    public static final String ORGANIZER = "[Organizer]";
    public static final String QUICKDESIGNER = "[QuickDesigner]";
    public static final String MENUPAGE = "[Menu Page]";
    public static final String QUICKSTARTEXAMPLES = "[Quick Start Examples]";
    public static final String GENERAL = "[General]";
    public static final String IMAGES = "[Images]";
    public static final String TEXT = "[Text]";
    public static final String CSS = "[CSS]";
    public static final String MAPS = "[Maps]";
    public static final String DASHBOARD = "[Dashboard]";
    
	/**
	 * Keyed "[component][category][item]", with no dots between the brackets. It is null or empty
	 * until load succeeds, and every getter then returns its default.
	 */
	private static Hashtable<String, CustomizeNode> 	customizeTable = null;
	
    public static void main(String[] args) {        
    	QbReport.useServlet(true);
    	QbReport.setServletRunner("http://localhost:8080");      //yours

    	QbReport.setServletContext("ERES/servlet");//yours

    	load();
    	// This dotted key is never built by addToHash, so the lookup always misses. The next line
    	// uses the real key format.
    	customizeTable.get("[ERES Main Page].[Images].[Login Background]");
    	System.out.println(getCustomData("[ERES Organizer][Images][Launch Page Logo]", "def"));
    }
	
    /**
     * Reports ERES mode from the license check. If that check throws, it falls back to whether the
     * customization file can be opened: true if it opens, false if anything fails.
     */
    public static boolean isERES() {
    	boolean eres = false;

    	try {
    			eres = LCKey.isERES();
    			return eres;
    	} catch (Exception ex) {
    			ReadDataFile rdf = null;
    			try {
    				rdf = new ReadDataFile();
	    			rdf.getInputStream(getXMLFileName());
	    			rdf.close();
	    			return true;
    			} catch (Exception ex2) {
    				return false;
    			} finally {
    				try {
    					if(rdf != null) {
    						rdf.close();
    					}
    				} catch (Exception e) {}
    			}
    	}
    }
    
	/**
	 * Gets the filename of the customization xml file
	 * @return customization xml file name
	 */
	public static String getXMLFileName() {
		return CUSTOMIZEXML;
	}
	
	/**
	 * Gets the RENDERED custom data and images from the customization.
	 * Do not use this method to danamically populate value or link of widget. 
	 * Use getCustomData(key, defaultVal, navUp) method instead
	 * @param key to get a correct name/value pair from customization xml file
	 * @param defaultVal value returned when no customization is found
	 * @param imNavUp to get a correct image from customization xml file
	 * @param linkPrefix to get a correct prefix for the link
	 * @param parameters parameters for the image tag
	 * @return string containing the value of the name/value pair
	 */
	public static String getCustomDataForHTML(String key, String defaultVal, int imNavUp, String linkPrefix, String parameters) {
		// Builds HTML for the key's category. [Images] keys give an img tag, optionally wrapped in
		// a link. [Text] keys get their XML entities unescaped. Any other key returns its value
		// unchanged.
		String data = getCustomData(key, defaultVal);
		
		if (key.indexOf(IMAGES) > -1){
			StringBuffer buf = new StringBuffer();
			// With no table loaded there is no node, so only the bare img tag is written and no
			// link is possible.
			if((customizeTable == null) ||(customizeTable.size() == 0)){
				if(data.startsWith("http://") || data.startsWith("https://")){
					imNavUp = 0;
				}
				buf.append("<img src=\"");
				for (int i=0; i< imNavUp; i++) {buf.append("../");}
				buf.append(data + "\" " + parameters + ">");
				return buf.toString();
			}
			CustomizeNode node = customizeTable.get(key);
			if(node!=null){
				if ((node.getCustomizedLink() != null) && (node.getCustomizedLink() != "")){
					// if a link is defined
					if(node.getCustomizedLink().startsWith("http://")||node.getCustomizedLink().startsWith("https://")){
						linkPrefix = "";
					}
					buf.append("<a href=\""+ linkPrefix + node.getCustomizedLink() + "\">");
				}
			}
			buf.append("<img src=\"");
			if(data.startsWith("http://")||data.startsWith("https://")){
				imNavUp = 0;
			}
			for (int i=0; i< imNavUp; i++) {buf.append("../");}
			buf.append(data + "\" " + parameters + ">");
			
			if(node!=null){
				if ((node.getCustomizedLink() != null) && (node.getCustomizedLink() != "")){
				// if a link is defined
					buf.append("</a>");
				}
			}
			return buf.toString();
		} else if (key.indexOf(TEXT) > -1){
			// Order matters. Plain entities are decoded first, then the "*_&xx;_*" markers are
			// turned into literal entities. So "*_&lt;_*" yields the text "&lt;", while "&lt;"
			// yields "<".
			data=data.replaceAll("(?<!\\*_)&apos;", "'");
			data=data.replaceAll("(?<!\\*_)&quot;", "\"");

			data=data.replaceAll("\\*_&apos;_\\*", "&apos;");
			data=data.replaceAll("\\*_&quot;_\\*", "&quot;");

			data=data.replaceAll("(?<!\\*_)&gt;", ">");
			data=data.replaceAll("(?<!\\*_)&lt;", "<");

			data=data.replaceAll("\\*_&gt;_\\*", "&gt;");
			data=data.replaceAll("\\*_&lt;_\\*", "&lt;");
			
			// &amp; is decoded last so that "&amp;lt;" becomes "&lt;" and not "<".
			data=data.replaceAll("(?<!\\*_)&amp;", "&");
			data=data.replaceAll("\\*_&amp;_\\*", "&amp;");
			
			return data;
		} else {
			return data;
		}
	}
	
	/**
	 * Gets the RENDERED custom data and images from the customization.
	 * Do not use this method to danamically populate value or link of widget. 
	 * Use getCustomData(key, defaultVal, navUp) method instead
	 * @param key to get a correct name/value pair from customization xml file
	 * @param defaultVal value returned when no customization is found
	 * @return string containing the value of the name/value pair
	 */
	public static String getCustomDataForHTML(String key, String defaultVal) {
		String data = getCustomData(key, defaultVal);
		
		if (key.indexOf(IMAGES) > -1){
			StringBuffer buf = new StringBuffer();
			if((customizeTable == null) ||(customizeTable.size() == 0)){
				buf.append("<img src=\"" + data + "\">");
			}else{
				CustomizeNode node = customizeTable.get(key);
				if((node!=null)&&(node.getCustomizedLink()!=null) && (node.getCustomizedLink() != "")){
					String link = node.getCustomizedLink().trim();
					if ( (!link.toLowerCase().startsWith("http://")) && (!link.toLowerCase().startsWith("https://"))) {
						link = "http://" + link;
					}
					buf.append("<a href=\"" + link + "\">");
					buf.append("<img src=\"" + data + "\" border=0>");
					buf.append("</a>");
				}else{
					buf.append("<img src=\"" + data + "\">");
				}
			}
			return buf.toString();
		} else if (key.indexOf(TEXT) > -1){
			data=data.replaceAll("(?<!\\*_)&apos;", "'");
			data=data.replaceAll("(?<!\\*_)&quot;", "\"");

			data=data.replaceAll("\\*_&apos;_\\*", "&apos;");
			data=data.replaceAll("\\*_&quot;_\\*", "&quot;");

			data=data.replaceAll("(?<!\\*_)&gt;", ">");
			data=data.replaceAll("(?<!\\*_)&lt;", "<");

			data=data.replaceAll("\\*_&gt;_\\*", "&gt;");
			data=data.replaceAll("\\*_&lt;_\\*", "&lt;");
			
			data=data.replaceAll("(?<!\\*_)&amp;", "&");
			data=data.replaceAll("\\*_&amp;_\\*", "&amp;");
			
			return data;
		} else {
			return data;
		}
	}
	
	/**
	 * Gets the custom data from the customization xml file
	 * @param key to get a correct name/value pair from customization xml file
	 * @param defaultVal to get a correct name/value pair from customization xml file
	 * @return string containing the value of the name/value pair
	 */
	public static String getCustomData(String key, String defaultVal) {
		// Returns defaultVal for an empty or null key, for a missing table, or for an unknown key.
		// Otherwise it returns the node's value: the default value when nothing differs from the
		// defaults, else the customized value.
		if (key == null || key.equals("")){ 
			return defaultVal;
		}else{
			if((customizeTable == null) ||(customizeTable.size() == 0)){
				return defaultVal;
			}else{
				CustomizeNode node = customizeTable.get(key);
				if (node==null){
					return defaultVal;
				} else if (((node.getCustomizedValue().equals(node.getDefaultValue())) && (((node.getDefaultLink() == null) && (node.getCustomizedLink() == null)) ||
						((node.getDefaultLink() !=null) && (node.getDefaultLink().equals(node.getCustomizedLink())))))) {
					return node.getDefaultValue();
				}else{
					String custVal = node.getCustomizedValue();
					// A customized value containing "http" is kept only if
					// QbUtil.isThisMyIpAddress accepts it. Otherwise it becomes the empty string.
					if (custVal.contains("http")){
						if ( !QbUtil.isThisMyIpAddress(custVal)){
							custVal = "";
						}
					}
					return custVal;
				}
			}
		}
	}
	
	/**
	 * Gets the custom data from the customization xml file
	 * @param key to get a correct name/value pair from customization xml file
	 * @param defaultVal to get a correct name/value pair from customization xml file
	 * @return string containing the value of the name/value pair
	 */
	public static String getCustomData(String key, String defaultVal, int navUp) {
		// Prefixes the value with navUp "../" segments unless it is an absolute http(s) URL. A
		// zero or negative navUp adds nothing.
		String data = getCustomData(key, defaultVal);
		StringBuffer buf = new StringBuffer();
		
		if(data.startsWith("http://")||data.startsWith("https://")){
			navUp = 0;
		}
		
		for (int i=0; i< navUp; i++) {buf.append("../");}
		buf.append(data);
		return buf.toString();
	}
	
	/**
	 * Gets the custom link from the customization xml file
	 * for images/links
	 * @param key to get a correct name/value pair from customization xml file
	 * @param defaultVal to get a correct name\value pair from customization xml file
	 * @return string containing the value of the name/value pair
	 */
	public static String getCustomLink(String key, String defaultVal, int imNavUp) {
		// Link version of the "../" prefixing. It throws if the resolved link is null.
		String link = getCustomLink(key, defaultVal);

		if(link.startsWith("http://")||link.startsWith("https://")){
			imNavUp = 0;
		}
			
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < imNavUp; i++) {buf.append("../");}
		buf.append(link);
		return buf.toString();
	}

	/**
	 * Gets the custom link from the customization xml file
	 * for images/links
	 * @param key to get a correct name/value pair from customization xml file
	 * @param defaultVal to get a correct name\value pair from customization xml file
	 * @return string containing the value of the name/value pair
	 */
	public static String getCustomLink(String key, String defaultVal) {
		if (key == null || key.equals("")) {
			return defaultVal;
		}
		
		if((customizeTable == null) ||(customizeTable.size() == 0)){
			return defaultVal;
		}else{
			 CustomizeNode node = customizeTable.get(key);
			 if (node == null) {
			     return defaultVal;
			 } else if (((node.getCustomizedValue().equals(node.getDefaultValue())) && (((node.getDefaultLink() == null) && (node.getCustomizedLink() == null)) ||
			 						((node.getDefaultLink() !=null) && (node.getDefaultLink().equals(node.getCustomizedLink())))))) {
			     return defaultVal;
			 } else {
			     return node.getCustomizedLink();
			 }
		}
	}

	/**
	 * Reloads the customization xml file.
	 */
	public static void reload() {
		reload(getXMLFileName());
	}

	
	/**
	 * Clears and reloads the customizeTable Hashtable from the given file
	 * @param filename customization xml file name
	 */
	public static void reload(String filename) {
		// load() returns early while a table is present, so the table must be cleared first for
		// the file to be read again.
		customizeTable = null;
		load(filename);
	}

	public static void clean() {
		customizeTable = null;
	}
	
	/**
	 * Loads CustomizeElement from the xml file.
	 */
	public static void load() {
		load(getXMLFileName());
	}
	
	/**
	 * Loads the customizeTable Hashtable from the given file
	 * @param filename customization xml file name
	 */
	public static void load(String filename) {
		// Customization will be used in ERES & Dashboard mode only
		if (!LCKey.isERES() && !LCKey.isDashboard()) {	
			// Outside ERES and Dashboard the table stays null, so every getter falls back to its
			// defaults.
			return;
		}
		if((customizeTable != null) && (customizeTable.size() > 0)) {
			return;
		}
		
		// Only files ending in ".xml" are read. Any other name leaves the table unchanged.
		if (filename.endsWith(".xml")) {
			Document xmlDoc = null;
			InputStream inputStream = null;
			try {
				// The table is reset before reading. A failed read can therefore leave it empty,
				// and a later load() will then retry.
				customizeTable = new Hashtable<String, CustomizeNode>();
                ReadDataFile rdf = new ReadDataFile();
                inputStream = rdf.getInputStream(filename, false, true);
                xmlDoc = createXmlTree(inputStream);
				createHashtable(xmlDoc);
				inputStream.close();
			} catch (IOException e) {
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
			try {
		        if(inputStream != null) inputStream.close();
			} catch (IOException e) {
			}
		} 
	}
	
	/**
	 * Uses the shared tmpKey path, so the component and category must already have been set by
	 * enclosing elements. An item with a repeated key replaces the earlier one.
	 */
	private static void addToHash(CustomizeNode node) {
		String key = "[" + tmpKey[0] + "]" + "[" + tmpKey[1] + "]" + "[" + tmpKey[2] + "]";
		customizeTable.put(key, node);
	}

	// component, category and item name of the item currently being read
	private static String[] tmpKey;
	/**
	 * Depth-first walk. A ComponentName or CategoryName attribute sets tmpKey[0] or tmpKey[1] for
	 * the items below it. Only the first attribute of an element is examined.
	 */
	private static void buildTree(Node domNode) {
		if (domNode.getNodeType() == Node.ELEMENT_NODE && domNode.getNodeName().equalsIgnoreCase("Item")) {
			NodeList	nodeList = domNode.getChildNodes();
			CustomizeNode	custNode	= new CustomizeNode();
			for (int i=0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
					if (node.getNodeName().equalsIgnoreCase("Name")) {
						// An Item with no Name keeps the previous item's name in tmpKey[2], so it
						// overwrites that item's entry.
						tmpKey[2] = getData(node);
						custNode.setName(tmpKey[2]);
					} else if (node.getNodeName().equalsIgnoreCase("Description")) {
						custNode.setDescription(getData(node));
					} else if (node.getNodeName().equalsIgnoreCase("DefaultValue")) {
						custNode.setDefaultValue(getData(node));
					} else if (node.getNodeName().equalsIgnoreCase("CustomizedValue")) {
						custNode.setCustomizedValue(getData(node));
					} else if (node.getNodeName().equalsIgnoreCase("DefaultLink")) {
						custNode.setDefaultLink(getData(node));
					} else if (node.getNodeName().equalsIgnoreCase("CustomizedLink")) {
						custNode.setCustomizedLink(getData(node));
					} else if (node.getNodeName().equalsIgnoreCase("isCustomized")) {
						// Any text other than "true", ignoring case, gives false.
						custNode.setCustomized(new Boolean(getData(node)).booleanValue());
					} else if (node.getNodeName().equalsIgnoreCase("DefaultCheckSum")) {
						// A missing or non-numeric checksum throws. load then catches it, and the
						// table is left partly filled.
						custNode.setChecksum(Long.parseLong(getData(node)));
					}
			}
			addToHash(custNode);
		} else if ((domNode.getNodeType() == Node.ELEMENT_NODE) &&(domNode.getAttributes() != null) &&(domNode.getAttributes().item(0) != null) && (domNode.getAttributes().item(0).getNodeName() != null) && (domNode.getAttributes().item(0).getNodeName().equalsIgnoreCase("ComponentName"))) {
			tmpKey[0] = domNode.getAttributes().item(0).getNodeValue();
			NodeList	nodeList = domNode.getChildNodes();
			for (int i=0; i< nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				buildTree(node);
			}
			
		} else if ((domNode.getNodeType() == Node.ELEMENT_NODE) &&(domNode.getAttributes() != null) &&(domNode.getAttributes().item(0) != null) && (domNode.getAttributes().item(0).getNodeName() != null) && (domNode.getAttributes().item(0).getNodeName().equalsIgnoreCase("CategoryName"))) {
			tmpKey[1] = domNode.getAttributes().item(0).getNodeValue();
			NodeList	nodeList = domNode.getChildNodes();
			for (int i=0; i< nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				buildTree(node);
			}
		} else {
			NodeList	nodeList = domNode.getChildNodes();
			for (int i=0; i< nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				buildTree(node);
			}
		}
	}

	public static void createHashtable(Node domNode) {
		NodeList	nodeList = domNode.getChildNodes();
		customizeTable = new Hashtable<String, CustomizeNode>();
		// tmpKey is reset for each document and stays shared static state, so concurrent loads
		// would interfere.
		tmpKey = new String[3];
		for (int i=0; i< nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			buildTree(node);
		}
	}
    
	/**
	 * Concatenates all text and CDATA beneath the node, recursing into elements and entity
	 * references. An element with no text gives "".
	 */
	private static String getData(Node domNode) {
		if (domNode == null) return "";
		NodeList nodeList = domNode.getChildNodes();
		String s = "";
		for ( int i=0; i< nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			int type = node.getNodeType();
			if (type == Node.ELEMENT_NODE) {
				s += getData(node);
			} else if (type == Node.TEXT_NODE) {
				s += node.getNodeValue();
			} else if (type == Node.ENTITY_REFERENCE_NODE) {
				s += getData(node);
			} else if (type == Node.CDATA_SECTION_NODE) {
				s += node.getNodeValue();
			}
		}//for loop ends
		return s;
	}

    /**
     * Returns null if parsing fails. load then fails when it builds the table.
     */
    public static Document createXmlTree(InputStream customizeXmlFileName) {
       
       DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
       try {
           // no external entities; the DTD itself is still supplied by the resolver
           factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
           factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           DocumentBuilder 	builder 	= factory.newDocumentBuilder();
           DTDEntityResolver dtder = new DTDEntityResolver();
           builder.setEntityResolver(dtder);
           /* Parse the stream with an empty system identifier. */
           return builder.parse(customizeXmlFileName, "");

       } catch (SAXException sxe) {
           Exception  x = sxe;
           if (sxe.getException() != null) {
               x = sxe.getException();
           }
           x.printStackTrace();
       } catch (ParserConfigurationException pce) {
           pce.printStackTrace();
       } catch (IOException ioe) {
          ioe.printStackTrace();
       } 
       return null;
    }
}
