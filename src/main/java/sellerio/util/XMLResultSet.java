/*
 * Reads a table exported as XML: a root element, then DataType elements, then FieldName elements,
 * then Row elements of Data values. The SAX handler enforces that order by throwing SAXException
 * and stores each value as raw text per row. At the end of the document it turns the collected
 * type and name texts into the shared dataTypes and fieldNames arrays. Values are converted only
 * when getObject is called, with the SELLERIO_NULL marker read as null.
 */
package sellerio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.ReadDataFile;

public class XMLResultSet
	implements IResultSet
{

	/**
	 * Indexes into elementName; the three root names are accepted alike.
	 */
	private final int ECD = 0;	// EspressChartData
	private final int ERD = 1;	// EspressReportData
	private final int ED = 2;	// EspressData
	private final int DTYPE = 3;	// DataType
	private final int FNAME = 4;	// FieldName
	private final int ROW = 5;
	private final int DATA = 6;

	/**
	 * Data text that getObject returns as null.
	 */
	public static final String SELLERIO_NULL = "[SELLERIO_XML_EXPORT_NULL]";

	String[] elementName = new String[] {
		"EspressChartData",		/* 0 */
		"EspressReportData",	/* 1 */
		"EspressData",				/* 2 */
		"DataType",						/* 3 */
		"FieldName",					/* 4 */
		"Row",								/* 5 */
		"Data"								/* 6 */
	};

  private int currentRow = -1;
  private int[] dataTypes;
  private String[] fieldNames;
  /**
   * Raw text of each Data element, row by row, in document order.
   */
  private Vector<Vector<StringBuffer>> dataRows = new Vector<Vector<StringBuffer>>();

  public XMLResultSet(String uri) throws Exception {
    this(new ReadDataFile().getInputStream(uri, false, true));
  }

  public XMLResultSet(File file) throws Exception {
    this(new FileInputStream(file));
  }

  /**
   * Parses the whole stream before returning; validation is off.
   */
  public XMLResultSet(InputStream xmlStream) throws Exception {
     SAXParserFactory factory = SAXParserFactory.newInstance();
     factory.setValidating(false);
     // external entities are not resolved
     factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
     factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

     SAXParser     parser    = factory.newSAXParser();
     XMLReader xmlreader = parser.getXMLReader();
     SAXContentHandler handler = new SAXContentHandler();

     xmlreader.setContentHandler(handler);
     xmlreader.setErrorHandler(handler);

     // And parse the XML file
     InputSource is = new InputSource(xmlStream);
     xmlreader.parse(is);
  }

  public void close(){
    currentRow = -1;
  }

  public IRSMetaData getMetaData(){
    return new MetaData();
  }

  /**
   * Stops early when ServerMessage.exceedLimit reports the row index over its limit; otherwise
   * true while rows remain.
   */
  public boolean next(){
  	currentRow ++;

		if (ServerMessage.exceedLimit(currentRow)) {
			return false;
		}

    if (currentRow >= dataRows.size()) return false;
    return true;
  }

  /**
   * Returns null for a column outside the declared types or beyond the Data elements of a short
   * row. Example: a row with two Data elements and three types gives null for column 3.
   */
  public Object getObject(int col) {
    Vector<StringBuffer> row = dataRows.elementAt(currentRow);
    if (col < 1 || col > dataTypes.length || col > row.size())
      return null;
    String stringValue = row.elementAt(col - 1).toString();
    if (stringValue.equals(SELLERIO_NULL))
      return null;

    return DataType.createObject(stringValue, DataType.mapType(dataTypes[col - 1]));
  }

  /**
   * The column count comes from FieldName elements; it equals the DataType count whenever a Row
   * was read, since the first Row checks that.
   */
  class MetaData
	implements IRSMetaData
  {
    public int getColumnCount(){
      return fieldNames.length;
    }

    public String getColumnName( int col ){
      return fieldNames[col - 1];
    }

    public String getTableName( int col ){
      return "";
    }

    public int getColumnType( int col ){
      return dataTypes[col - 1];
    }

  }

  private class SAXContentHandler extends DefaultHandler {
    /**
     * The found flags record how far the fixed element order has progressed and are never cleared;
     * insideRow, insideData and dataInAttribute track the current element.
     */
    private boolean startElementFound = false;
    private boolean dataTypeFound = false;
    private boolean fieldNameFound = false;
    private boolean rowFound = false;
    private boolean insideRow = false;
    private boolean insideData = false;
    private boolean dataInAttribute = false;
    private boolean finished = false;
    private Vector<StringBuffer> dataTypeStrings = new Vector<StringBuffer>();
    private Vector<StringBuffer> fieldNameStrings = new Vector<StringBuffer>();

    public void startElement (String uri, String localName, String name, Attributes attributes)
	throws SAXException {
	// Any element starting after the root closed is an error.
	if (finished) throw new SAXException("Data found after " + elementName[ED] + " element.");

	if (name.equalsIgnoreCase(elementName[ECD]) ||
	    name.equalsIgnoreCase(elementName[ERD]) ||
	    name.equalsIgnoreCase(elementName[ED]))
	    startElementFound = true;
	else if (name.equalsIgnoreCase(elementName[DTYPE])) {
	    if (!startElementFound)
		throw new SAXException("Start element (" + elementName[ED] + ") not found.");
	    if (fieldNameFound)
		throw new SAXException("dataType element must not appear after fieldName element");
	    dataTypeFound = true;
	    dataTypeStrings.add(new StringBuffer());
	} else if (name.equalsIgnoreCase(elementName[FNAME])) {
	    if (!dataTypeFound)
		throw new SAXException("Data type element (" + elementName[DTYPE] + ") not found.");
	    if (rowFound)
		throw new SAXException("fieldName element must not appear after row element");
	    fieldNameFound = true;
	    fieldNameStrings.add(new StringBuffer());
	} else if (name.equalsIgnoreCase(elementName[ROW])) {
	    if (!fieldNameFound)
		throw new SAXException("Field name element (" + elementName[FNAME] + ") not found.");
	    // Counts are compared once, at the first Row.
	    if (!rowFound) {
		rowFound = true;
		if (fieldNameStrings.size() != dataTypeStrings.size())
		    throw new SAXException("Different count of fieldName and dataType elements.");
	    }
	    insideRow = true;
            dataRows.add(new Vector<StringBuffer>(dataTypeStrings.size()));
	} else if (name.equalsIgnoreCase(elementName[DATA])) {
	    if (!insideRow)
		throw new SAXException("Data element must be inside row element.");
	    insideData = true;
	    // A value attribute takes precedence; text inside such a Data element is then ignored.
	    String stringValue = attributes.getValue("value");
	    if (stringValue != null) {		// Save data from attribute
		dataInAttribute = true;
		dataRows.get(dataRows.size() - 1).add(new StringBuffer(stringValue));
	    }
	    else {
		dataInAttribute = false;
	  	dataRows.get(dataRows.size() - 1).add(new StringBuffer());
	    }
        }
    }

    public void endElement (String uri, String localName, String name)
	throws SAXException {
	if (name.equalsIgnoreCase(elementName[ROW]))
	    insideRow = false;
	else if (name.equalsIgnoreCase(elementName[DATA]))
	    insideData = false;
	else if (name.equalsIgnoreCase(elementName[ECD]) ||
		 name.equalsIgnoreCase(elementName[ERD]) ||
		 name.equalsIgnoreCase(elementName[ED]))
	    finished = true;
    }

    /**
     * Outside Data, text goes to the last FieldName buffer once any FieldName was seen, else to
     * the last DataType buffer, and after the first Row it is dropped. Whitespace between these
     * elements also lands there, which is why endDocument trims.
     */
    public void characters (char ch[], int start, int length)
	throws SAXException {
	if (insideData && !dataInAttribute) {
	    Vector<StringBuffer> row = dataRows.get(dataRows.size() - 1);
	    row.get(row.size() - 1).append(ch, start, length);
	} else {
	    if (rowFound) return;
	    if (fieldNameFound) fieldNameStrings.get(fieldNameStrings.size() - 1).append(ch, start, length);
	    else if (dataTypeFound) dataTypeStrings.get(dataTypeStrings.size() - 1).append(ch, start, length);
	}
    }

    /**
     * Types map through DataType.findType on the trimmed text; names are trimmed too.
     */
    public void endDocument() throws SAXException {
	dataTypes = new int[dataTypeStrings.size()];
	for (int i = 0; i < dataTypes.length; i++)
	   dataTypes[i] = DataType.findType(dataTypeStrings.get(i).toString().trim());
	fieldNames = new String[fieldNameStrings.size()];
	for (int i = 0; i < fieldNames.length; i++)
	    fieldNames[i] = fieldNameStrings.get(i).toString().trim();
    }
  }
}
