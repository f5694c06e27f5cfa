/*
 * Reads an XML export of fixed layout into memory and serves it through IResultSet. The SAX
 * handler expects a root element with one of three accepted names, then DataType elements, then
 * FieldName elements, then Row elements holding Data elements. It throws SAXException when this
 * order is broken or when anything starts after the root closes. Cell text is kept as strings and
 * converted by column type only in getObject, with a marker string read as null, and element names
 * are compared ignoring case.
 */
package sellerio.reportdesigner.util;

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

/**
 * This class parses the XML file and provides JDBC ResultSet
 * functionality to access the data. 
 *
 */
public class XMLResultSet implements IResultSet
{
	/**
	 * Indexes into elementName; the first three are the accepted root names.
	 */
	private final int ECD = 0;
	private final int ERD = 1;
	private final int ED = 2;
	private final int DTYPE = 3;
	private final int FNAME = 4;
	private final int ROW = 5;
	private final int DATA = 6;
	
	/**
	 * Cell text equal to this marker is returned as null by getObject.
	 */
	public static final String SELLERIO_NULL = "[SELLERIO_XML_EXPORT_NULL]";
	
	/**
	 * The handler reaches this field as XMLResultSet.this.elementName because its method
	 * parameters of the same name shadow it.
	 */
	String []elementName = { "EspressChartData", "EspressReportData", "EspressData", "DataType", 
							"FieldName", "Row", "Data"};

	private int currentRow = -1; //Ensure the first data is -1. By next(), current row will be equal to 0

	private int [] dataTypes; //These java.sql.Types constants are used.
    
    private String [] fieldNames;
    
    /**
     * One Vector per Row element and one buffer per Data element in document order; a row may hold
     * fewer or more cells than there are columns.
     */
    private Vector<Vector<StringBuffer>> dataRows = new Vector<Vector<StringBuffer>>();

	public XMLResultSet(String uri) throws Exception
	{
		this((new ReadDataFile()).getInputStream(uri, false, true));
	}
	
	public XMLResultSet(File file) throws Exception
	{
		this(new FileInputStream(file));
	}
    
	/**
	 * Validation is off and external entities are disabled; the column arrays exist only after
	 * endDocument has run during this parse.
	 */
	public XMLResultSet(InputStream xmlStream) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		SAXContentHandler handler = new SAXContentHandler();
		reader.setContentHandler(handler);
		reader.setErrorHandler(handler);
		InputSource is = new InputSource(xmlStream);
		
		reader.parse(is);
	}
	
	public void close() 
	{
		currentRow = -1;	
	}

	public IRSMetaData getMetaData()
    {
        return new MetaData();
    }

    class MetaData implements IRSMetaData
    {

        public int getColumnCount()
        {
            return fieldNames.length;
        }

        public String getColumnName(int col)
        {
            return fieldNames[col - 1];
        }

        public String getTableName(int col)
        {
            return "";
        }

        public int getColumnType(int col)
        {
            return dataTypes[col - 1];
        }
    }

	public boolean next()
	{
		currentRow++;

		// Stops once ServerMessage.exceedLimit reports this row index as over the allowed count,
		// even if more rows were parsed.
		if(ServerMessage.exceedLimit(currentRow)) //if current row to be accessed is more than max rows
    		return false;

    	if(currentRow >= dataRows.size() )
    		return false;
    	else
    		return true;
	}

    public Object getObject(int col) 
    {
    	Vector<StringBuffer> row = dataRows.elementAt(currentRow);
    	
    	// Columns are 1-based; a column past the declared types or past this row's cells gives
    	// null instead of an exception.
    	if(col < 1 || col > dataTypes.length || col > row.size()) 
    		return null; 
    	
    	String stringValue = row.elementAt(col-1).toString();
    	
    	// The marker is compared untrimmed, while other text goes to DataType.createObject with
    	// the type mapped from the column's java.sql.Types code.
    	if(stringValue.equals(SELLERIO_NULL))
    		return null;
    	else
    		return DataType.createObject(stringValue, DataType.mapType(dataTypes[col-1]));        
    }

	private class SAXContentHandler extends DefaultHandler 
	{
		/**
		 * Flags track how far the fixed order has advanced; each found flag stays set once its
		 * element first appears.
		 */
		private boolean startElementFound = false;
		private boolean dataTypeFound = false;
		private boolean fieldNameFound = false;
		private boolean rowFound = false;
		private boolean insideRow = false;
		private boolean insideData = false;
        private boolean dataInAttribute = false;
		/**
		 * Set when the root closes; any later start tag throws.
		 */
		private boolean finished = false;
		
		private Vector<StringBuffer> dataTypeStrings = new Vector<StringBuffer>();
		private Vector<StringBuffer> fieldNameStrings = new Vector<StringBuffer>();

		public void startElement(String uri, String localName, String elementName,
				Attributes attributes) throws SAXException 
		{
			if(finished) 
			{
				throw new SAXException("Data found after " + XMLResultSet.this.elementName[ED] + " element.");
			}

			// Root names are not checked for position, so one only has to appear before the first
			// DataType.
			if(elementName.equalsIgnoreCase(XMLResultSet.this.elementName[ECD]) 
					|| elementName.equalsIgnoreCase(XMLResultSet.this.elementName[ERD]) 
					|| elementName.equalsIgnoreCase(XMLResultSet.this.elementName[ED]) )
			{
				startElementFound = true;
			}
			else if(elementName.equalsIgnoreCase(XMLResultSet.this.elementName[DTYPE] ) )
			{
				if(!startElementFound) 
	            {
	                throw new SAXException("Start element (" + XMLResultSet.this.elementName[ED] + ") not found.");
	            }
				if(fieldNameFound)
				{
					throw new SAXException("dataType element must not appear after fieldName element" );
				}
				
				dataTypeFound = true;
				dataTypeStrings.add (new StringBuffer());
			}
			else if(elementName.equalsIgnoreCase(XMLResultSet.this.elementName[FNAME]) )
			{
				if(!dataTypeFound) 
	            {
	                throw new SAXException("Data type element (" + XMLResultSet.this.elementName[DTYPE] + ") not found.");
	            }
				if(rowFound)
				{
					throw new SAXException("fieldName element must not appear after row element" );
				}
				fieldNameFound = true;
				fieldNameStrings.add(new StringBuffer());
			}
			else if(elementName.equalsIgnoreCase(XMLResultSet.this.elementName[ROW]) )
			{
				if(!fieldNameFound) 
	            {
	                throw new SAXException("Field name element (" + XMLResultSet.this.elementName[FNAME] + ") not found.");
	            }
				// Column counts are compared once, at the first Row; e.g. three DataType and two
				// FieldName elements fail here.
				if(!rowFound)
				{
					rowFound = true;
					//check that numbers of dataTypes and fieldNames match
					if(fieldNameStrings.size() != dataTypeStrings.size()) 
                    {
                        throw new SAXException("Different count of fieldName and dataType elements.");
                    }
				}
				insideRow = true;
				// The initial capacity is the column count; cells are appended as Data elements
				// open.
				dataRows.add(new Vector<StringBuffer>(dataTypeStrings.size()));
			}
			else if(elementName.equalsIgnoreCase(XMLResultSet.this.elementName[DATA]) )
			{
				if(!insideRow) 
	            {
	                throw new SAXException("Data element must be inside row element.");
	            }
				insideData = true;
				// A value attribute, even an empty one, supplies the cell and the element's text
				// is then ignored; otherwise the text is collected by characters().
				String stringValue = attributes.getValue("value");
				if(stringValue != null) 
	            {
                    dataInAttribute = true;
					dataRows.get(dataRows.size()-1).add(new StringBuffer(stringValue));
	            }
	            else 
	            {
                    dataInAttribute = false;
					dataRows.get(dataRows.size()-1).add(new StringBuffer());
				}
			}
		}

		public void endElement(String uri, String localName, String elementName)
				throws SAXException 
		{
			if(elementName.equalsIgnoreCase(XMLResultSet.this.elementName[ROW] ) )
			{
				insideRow = false;
			}
			else if(elementName.equalsIgnoreCase(XMLResultSet.this.elementName[DATA]) ) 
			{
				insideData = false;
			}
			else if(elementName.equalsIgnoreCase(XMLResultSet.this.elementName[ECD])  
					|| elementName.equalsIgnoreCase(XMLResultSet.this.elementName[ERD])
					|| elementName.equalsIgnoreCase(XMLResultSet.this.elementName[ED])) 
			{
				finished = true;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException 
		{
			// Branch order matters: after the first Row, text outside Data is dropped; before it,
			// text goes to the last FieldName buffer once any FieldName was seen, else to the last
			// DataType buffer, so whitespace between those elements lands there and is removed by
			// trim in endDocument.
			if(insideData && !dataInAttribute) 
			{
				Vector<StringBuffer> row = dataRows.get(dataRows.size()-1);
				row.get(row.size()-1).append(ch,start,length); 
			}
			else if(rowFound) 
			{
				//Characters occur between row elements so they don't matter.
			}
			else if(fieldNameFound) 
			{
                fieldNameStrings.get(fieldNameStrings.size()-1).append( ch,start,length);
			}
			else if(dataTypeFound) 
			{
                dataTypeStrings.get(dataTypeStrings.size()-1).append( ch,start,length);
			}
		}
        
		/**
		 * Builds the column arrays from the trimmed buffers, with type names passed through
		 * DataType.findType.
		 */
		public void endDocument() throws SAXException 
		{
			//Initialize dataTypes array
			dataTypes = new int[dataTypeStrings.size()];
			for(int i=0; i<dataTypes.length; i++) 
            {
                 dataTypes[i] = DataType.findType(dataTypeStrings.get(i).toString().trim());
            }

            //Initialize fieldNames array
            fieldNames = new String[fieldNameStrings.size()];
            for(int i=0; i<fieldNames.length; i++) 
            {
                fieldNames[i] = fieldNameStrings.get(i).toString().trim();
            }
 		}
	} // end of DefaultHandler inner class -- SAXContentHandler
}
