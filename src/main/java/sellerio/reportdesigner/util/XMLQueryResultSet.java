/*
 * Loads an XML document into in-memory rows and serves them through IResultSet, keeping only rows
 * that pass an optional condition. The constructor parses the condition text into a tree and adds
 * each field the condition reads to the requested columns. It then works out column types and
 * names and runs a SAX parse whose handler fills DataRow objects. The handler tracks the open
 * element path: attribute columns are read when their element opens, element columns when it
 * closes, and a row is stored once every column is found, after which a copy of it continues as
 * the next row. next() evaluates the condition tree on each stored row and skips rejected ones,
 * while getObject reads the current row by 1-based column.
 */
package sellerio.reportdesigner.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.common.util.internal.XMLConditionNode;
import sellerio.common.util.internal.XMLDataTypeUtil;
import sellerio.common.util.internal.XMLDefaultTreeNode;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.common.util.internal.XMLOperatorNode;
import sellerio.common.util.xmlcondition.ConditionParser;

public class XMLQueryResultSet implements IResultSet {

	/**
	 * Codes compared with XMLFieldInfo.getXMLType(); only the element and attribute codes are
	 * acted on here, element columns taking their value from text at the closing tag and attribute
	 * columns from the opening tag, while any other code gets type -1.
	 */
	final int ELEMENT_TYPE = 1; 
	final int ATTR_TYPE = 2; 
	final int TEXT_TYPE = 3; 
	final int CDATA_TYPE = 4; 
	final int ENTITYREF_TYPE = 5; 
	final int ENTITY_TYPE = 6; 
	final int PROCINSTR_TYPE = 7; 
	final int COMMENT_TYPE = 8; 
	final int DOCUMENT_TYPE = 9; 
	final int DOCTYPE_TYPE = 10; 
	final int DOCFRAG_TYPE = 11; 
	final int NOTATION_TYPE = 12; 

	/**
	 * Column names, one per entry of leafNodes after the condition fields are merged in, taken
	 * from each field's alias.
	 */
	private String[] fieldName; 
	/**
	 * Column types parallel to fieldName, as returned by DataType.findType, or -1 for a field that
	 * is neither element nor attribute.
	 */
	private int[] dataTypes; 
	
	/**
	 * Requested fields followed by any condition-only fields; an index here is the column index in
	 * every DataRow, so the array must not change after setDataType.
	 */
	private XMLFieldInfo[] leafNodes; 
	/**
	 * Root of the parsed condition tree, or null when the condition text is null or blank, in
	 * which case every row is accepted.
	 */
	private XMLDefaultTreeNode conditionRoot; 
	
	private Vector<DataRow> dataRows = new Vector<DataRow>(); //Hold all parsed rows; the condition is applied in next().
	/**
	 * Index into dataRows; it starts at -1 because next() increments before reading.
	 */
	private int currentRow = -1;
	
	/**
	 * Construct a XMLQueryResultSet from the file, fields and condition of the query info.
	 * */
	public XMLQueryResultSet(XMLFileQueryInfo info) throws Exception
	{
		this(info.getFileName(), info.getFieldInfo(), info.getCondition(), info.getConditionInfo(), info.getDTDName(), info.isVerify(), info.getInSet());
	}
	
	public XMLQueryResultSet(String uri, XMLFieldInfo[] leafNode,  
			String conditionSQL, XMLFieldInfo[] conditionNode, String externalDTD, boolean verify, QueryInParamSet paramSet) 
	throws Exception
	{
		this((new ReadDataFile()).getInputStream(uri, false, true), leafNode, conditionSQL, conditionNode, externalDTD, verify, paramSet);
	}
	public XMLQueryResultSet(File file, XMLFieldInfo[] leafNode,  
			String conditionSQL, XMLFieldInfo[] conditionNode, String externalDTD, boolean verify, QueryInParamSet paramSet) 
	throws Exception
	{
		this(new FileInputStream(file), leafNode, conditionSQL, conditionNode, externalDTD, verify, paramSet);
	}	
	public XMLQueryResultSet(InputStream xmlStream, XMLFieldInfo[] leafNode,  
			String conditionSQL, XMLFieldInfo[] conditionNode, String externalDTD, boolean verify, QueryInParamSet paramSet) 
	throws Exception
	{
		this.leafNodes = leafNode;

		// The condition is parsed before the fields are merged, because organizeXMLFieldInfo
		// collects its fields from this tree.
		if(conditionSQL != null && !conditionSQL.trim().equals(""))
		{
			// The text is turned into UTF-8 bytes and read back as UTF-8 so the parser gets a
			// Reader over the same characters.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(conditionSQL.getBytes("UTF-8"));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8") ;
			ConditionParser parser = new ConditionParser(inputStreamReader);
			Vector paramVec = new Vector();
			// Query parameters are copied into the Vector in order; a null set or a null parameter
			// array leaves it empty.
			for(int i =0; paramSet !=null && paramSet.getParameter()!=null && i < paramSet.getParameter().length; i++)
			{
				paramVec.addElement(paramSet.getParameter()[i]);
			}
			this.conditionRoot = parser.parse(conditionNode, paramVec);
		}

		// Merging must come before setDataType and before parsing, because DataRow sizes its
		// arrays from leafNodes.length.
		this.leafNodes = organizeXMLFieldInfo(this.leafNodes);
		setDataType();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Validation follows the verify flag, and the external general and parameter entity
		// features are turned off so such entities are not included.
		factory.setValidating(verify);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		SAXContentHandler handler = new SAXContentHandler();
		reader.setContentHandler(handler);
		reader.setErrorHandler(handler);
		InputSource is = new InputSource(xmlStream);
		//If an external DTD file is given, its path becomes the system id of the document.
		if(externalDTD != null)
		{
			is.setSystemId(ServerMessage.getPath(externalDTD));
		}
		// Parsing runs fully inside the constructor, so every row is in memory before next() is
		// first called.
		reader.parse(is);
	}
	
	public XMLQueryResultSet(InputStream xmlStream, XMLFieldInfo[] leafNode,  
			String conditionSQL, XMLFieldInfo[] conditionNode, QueryInParamSet paramSet) 
	throws Exception
	{
		this(xmlStream, leafNode, conditionSQL, conditionNode, null, false, paramSet);
	}
	/**
	 * Fills both arrays index by index from leafNodes, so column i of the metadata describes value
	 * i of every row.
	 */
	private void setDataType()
	{
		this.dataTypes = new int[this.leafNodes.length];
		this.fieldName = new String[this.leafNodes.length];
		for(int i = 0; i < this.leafNodes.length; i++)
		{
			this.dataTypes[i] = getDataType(this.leafNodes[i]);
			this.fieldName[i] = this.leafNodes[i].getAlias();
		}
	}
	
	private int getDataType(XMLFieldInfo leafNode)
	{
		if(leafNode.getXMLType() == ELEMENT_TYPE)
			return DataType.findType(leafNode.getElementDataType());
		else if(leafNode.getXMLType() == ATTR_TYPE)
			return DataType.findType(leafNode.getAttributeDataType());
		else
			return -1; 
	}
	
	/**
	 * Returns base extended by each condition field whose path is not already in it; requested
	 * fields keep their positions and new ones are appended in condition-tree order.
	 */
	private XMLFieldInfo[] organizeXMLFieldInfo(XMLFieldInfo[] base)
	{
		Vector condNodes = getConditionNodes();
		return mergeXMLFieldInfo(base, condNodes);
	}
	
	private Vector getConditionNodes()
	{
		Vector res = new Vector();
		if(conditionRoot == null)
			return res;
		else 
			return getConditionNodes(this.conditionRoot, res);
	}

	/**
	 * Walks the tree depth first and adds the field of every leaf, which is cast to
	 * XMLConditionNode; a field used twice is added twice here and dropped later by
	 * addXMLFieldInfo.
	 */
	private Vector getConditionNodes(XMLDefaultTreeNode tNode, Vector res)
	{
		XMLDefaultTreeNode child;
		int ct = tNode.getChildCount();
		if(ct == 0)
		{
			XMLConditionNode condNode = (XMLConditionNode)tNode;
			res.addElement(condNode.getXMLFieldInfo());
			return res;
		}
		
		for(int i = 0; i < ct; i++)
		{
			child = tNode.getChildAt(i);
			res = getConditionNodes(child, res);			
		}
		return res;
	}
	
	private XMLFieldInfo[] mergeXMLFieldInfo(XMLFieldInfo[] base, Vector cond)
	{
		XMLFieldInfo newInfo;
		int ct = cond.size();
		for(int i = 0; i < ct; i++)
		{
			newInfo = (XMLFieldInfo)cond.elementAt(i);
			base = addXMLFieldInfo(base, newInfo);
		}
		return base;
	}
	
	/**
	 * Compares by equalsPath, so a duplicate path returns base itself; otherwise a new array one
	 * longer is built, e.g. two fields become three with newInfo at index 2.
	 */
	private XMLFieldInfo[] addXMLFieldInfo(XMLFieldInfo[] base, XMLFieldInfo newInfo)
	{
		for(XMLFieldInfo element : base)
		{
			if(element.equalsPath(newInfo))
				return base;
		}
		
		//need to add 
		XMLFieldInfo[] res = new XMLFieldInfo[base.length + 1];
		for(int i = 0; i < base.length; i++)
			res[i] = base[i];
		res[base.length] = newInfo;
		return res;
	}
	/**
	 * Loads the row into the condition leaves, then runs the root; a root that is neither an
	 * operator nor a condition node rejects every row.
	 */
	private boolean isRowAccepted(Object[] obj)
	{
		//set condition
		if(this.conditionRoot == null)
			return true;
		
		// Each call replaces the input of every leaf with this row's values before the tree is
		// executed.
		this.setConditionNode(obj, this.conditionRoot);
		
		if(this.conditionRoot instanceof XMLOperatorNode)
		{
			XMLOperatorNode opNode = (XMLOperatorNode)this.conditionRoot;
			return opNode.execute();
		}
		else if(this.conditionRoot instanceof XMLConditionNode)
		{
			XMLConditionNode condNode = (XMLConditionNode)this.conditionRoot;
			return condNode.execute();
		}
		else
			return false;
	}
	
	/**
	 * A leaf gets the value of the column holding its field as a one-element Vector; an inner node
	 * recurses into each child.
	 */
	private void setConditionNode(Object[] obj, XMLDefaultTreeNode tNode)
	{
		XMLDefaultTreeNode child;
		int ct = tNode.getChildCount();
		if(ct == 0)
		{
			XMLConditionNode condNode = (XMLConditionNode)tNode;
			Vector res = new Vector();
			res.addElement(obj[getXMLFieldInfoIndex(condNode.getXMLFieldInfo())]);
			condNode.setInputData(res);
		}
		else
		{
			for(int i = 0; i < ct; i++)
			{
				child = tNode.getChildAt(i);
				setConditionNode(obj, child);
			}
		}
	}
	
	/**
	 * Returns the first position whose path matches; since condition fields were merged into
	 * leafNodes, lookups from the condition tree find one.
	 */
	private int getXMLFieldInfoIndex(XMLFieldInfo node)
	{
		for(int i = 0; i < this.leafNodes.length; i++)
		{
			if(this.leafNodes[i].equalsPath(node))
				return i;
		}
		
		// According to the logic, this will not happen.
		System.out.println("XMLQueryResultSet:  Should Not happen 2!");
		return -1;
	}
	
	public void close() 
	{
		// Only the cursor is reset; the parsed rows stay, so next() can walk them again.
		this.currentRow = -1;	
	}

	/**
	 * Returns true at the first later row the condition accepts and leaves currentRow on it; e.g.
	 * with rows 0 to 2 where only row 2 passes, the first call tests 0 and 1 and stops at 2, and
	 * the next call returns false with currentRow at 3.
	 */
	public boolean next()
	{
        this.currentRow++;
        while(this.currentRow < dataRows.size())
        {
        	Object[] data = dataRows.get(currentRow).getValues();
        	if(isRowAccepted(data))
        		return true;
        	//try next line.
        	this.currentRow++;
        }
    	return false;
	}

    public Object getObject(int col) 
    {
		// Columns are 1-based, as in JDBC, so col 1 reads value 0.
		return dataRows.get(this.currentRow).getValueAt(col-1);
    }

    public IRSMetaData getMetaData()
    {
        return new MetaData();
    }


    class MetaData implements IRSMetaData
    {

        public int getColumnCount()
        {
            // Counts every merged field, so columns added only for the condition are reported too.
            return dataTypes.length;
        }

        public String getColumnName(int col)
        {
            return fieldName[col - 1];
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
    
    /**
     * One output row indexed like leafNodes; found settles a column for the completion test even
     * when it holds no value, while mapped marks a column that actually received one.
     */
    private class DataRow implements Cloneable{
    	private Object[] values; // the field values of this row.
    	private boolean[] mapped; //this data is mapped to specific field; mapped values are carried over 
    							// when the row is cloned.  This is mainly used for attributes
    							// that are in the middle of level element.
    	private boolean[] found;
    	
    	public DataRow()
    	{
    		values = new Object[XMLQueryResultSet.this.leafNodes.length];
    		mapped = new boolean[values.length];
    		found = new boolean[values.length];
    	}
    	
    	public void setFound(int i)
    	{
    		found[i] = true;
    	}
    	
    	public boolean isFound(int i)
    	{
    		return found[i];
    	}
    	
    	public boolean isMapped(int i)
    	{
    		return mapped[i];
    	}

    	/**
    	 * True only when every column is settled; an empty leafNodes array gives true.
    	 */
    	public boolean isAllFound()
    	{
    		for(int i=0; i<found.length; i++) {
    			if(!found[i]) {
    				return false;
    			}
    		}
    		return true;
    	}
    	
    	/**
    	 * must set mapped to true.
    	 */
    	public void setValueAt(Object value, int i) {
    		values[i] = value;
    		mapped[i] = true;
    		found[i] = true;
    	}
    	
    	/**
    	 * Clears the value and both flags, so the column must be found again before this row can
    	 * be completed.
    	 */
    	public void removeValueAt(int i) {
    		values[i] = null;
    		mapped[i] = false;
    		found[i] = false;
    	}
    	
    	public Object getValueAt(int i) {
    		return values[i];
    	}
    	
    	public Object[] getValues() {
    		return values;
    	}

    	/**
    	 * Copies every found flag, but the value and mapped flag only for mapped columns, so a
    	 * column found without a value stays found and null in the copy.
    	 */
    	protected DataRow clone() {
    		DataRow result = new DataRow();
    		for(int i=0; i<values.length; i++) {
    			if(isFound(i)) {
    				result.setFound(i);
    			}
    			if(isMapped(i)) {
    				result.setValueAt(getValueAt(i), i);
    			}
    		}
    		return result;
    	}
    }
    
    /**
     * Builds rows while the SAX parser walks the document; currentDataRow is always the last entry
     * of dataRows, and completing it appends a copy that becomes the new current row.
     */
    private class SAXContentHandler extends DefaultHandler
    {
		/**
		 * Names of the open elements from the root down; its size is the current depth.
		 */
		private Vector<String> currentPath = new Vector<String>();
		private DataRow currentDataRow = null;
		
		/**
		 * One text buffer per depth up to the longest leaf path; text deeper than that is dropped,
		 * as no column can read it.
		 */
		private StringBuffer[] currentStrings;
		/**
		 * For each depth, the dataRows index that was current when the open element at that depth
		 * started, used to tell whether a row was completed inside it.
		 */
		private int[] startRows;

		int maxPathLength;
		
		/**
		 * Set when a row has just been completed and kept through the following end tags until the
		 * next start tag; while set, moveUp clears the columns under each closing element from the
		 * new row.
		 */
		boolean goingUp; 
		
		public void startDocument() throws SAXException
        {
			// The first row exists from the start, so dataRows is not empty while the handler
			// runs.
			this.currentDataRow = new DataRow();
			dataRows.add(this.currentDataRow);
			maxPathLength = 0;
			for(XMLFieldInfo leafNode: leafNodes) {
				if(leafNode.getPath().length > maxPathLength) {
					maxPathLength = leafNode.getPath().length;
				}
			}
			this.currentStrings = new StringBuffer[maxPathLength];
			for(int i=0; i<currentStrings.length; i++) {
				currentStrings[i] = new StringBuffer();
			}
			this.startRows = new int[maxPathLength];
        }

		
        public void endDocument() throws SAXException
        {
        	//Remove the current row if the partial data is not needed.
        	if(dataRows.size() > 0 && !this.currentDataRow.isAllFound()) {
        		// The last row is still being built, e.g. the copy made after the final completed
        		// record, and is dropped unless all its columns were found.
        		dataRows.remove(dataRows.size()-1);
        	}
        }
		
		public void startElement(String uri, String localName, String elementName,
                Attributes attributes) throws SAXException {
			currentPath.add(elementName);
			goingUp = false;
			for (int i = 0; i < leafNodes.length; i++) {
				if(equals(currentPath, leafNodes[i])) {
					if(leafNodes[i].getXMLType() == ATTR_TYPE) {
						String stringValue = attributes.getValue(leafNodes[i].getAttributeName());  
						currentDataRow.setValueAt(createObject(stringValue, i), i);
					}
				}
			}
			// Elements deeper than any leaf path have no slot.
			if(currentPath.size() <= maxPathLength) {
				// startRows holds the row index at which each open element started.
				startRows[currentPath.size()-1] = dataRows.size()-1;
			}
		}

		/**
		 * Order matters: element text columns are set first, then missing columns under a finished
		 * record are settled, then the row may be completed, and only then are this element's
		 * columns cleared and the path popped.
		 */
		public void endElement(String uri, String localName, String elementName)
				throws SAXException {
			
			 
			List<Integer> found = new ArrayList<Integer>();
			for (int i = 0; i < leafNodes.length; i++) {
				if(equals(currentPath, leafNodes[i])) {
					if(leafNodes[i].getXMLType() == ELEMENT_TYPE) {
						// Text for this element was collected at its depth by characters().
						String stringValue = currentStrings[currentPath.size()-1].toString();
						currentDataRow.setValueAt(createObject(stringValue,i), i);
						found.add(i);
					}
				}
			}
			markAllSubElementsFound(found);
			checkMoveToNextRow();
			moveUp(elementName);
		}

		/**
		 * After a completed row, removes from the new copy every column at or below the closing
		 * element, so the finished record's values do not carry into the next one while columns of
		 * enclosing elements stay; the text buffer at this depth is then emptied for the next
		 * sibling.
		 */
		private void moveUp(String elementName) {
			for (int i = 0; i < leafNodes.length; i++) {
				XMLFieldInfo leafNode = leafNodes[i];
				if(isSubElement(leafNode.getPath(), currentPath)) {
					if(goingUp) {
						currentDataRow.removeValueAt(i);   
					}
				}
			}
			if(currentPath.size() <= maxPathLength) {
				currentStrings[currentPath.size()-1].setLength(0);
			}
			// Removes the last occurrence of the name, which is the element being closed.
			currentPath.remove(currentPath.lastIndexOf(elementName));
		}

		/**
		 * A closing element that holds some found column and no completed row is a record: its
		 * missing columns are marked found and stay null.
		 */
		private void markAllSubElementsFound(List<Integer> found) {
			// Skipped right after a completion, for elements deeper than any leaf, and when a row
			// was completed since this element started; e.g. with columns item/name and
			// item/price, an item holding only name closes with price marked found and null, so
			// the row is then completed.
			if(goingUp || currentPath.size() > maxPathLength
					|| startRows[currentPath.size()-1] != dataRows.size()-1) {
				return;
			}
			boolean hasColumn = false;
			for (int i = 0; i < leafNodes.length; i++) {
				if(isSubElement(leafNodes[i].getPath(), currentPath) && currentDataRow.isFound(i)) {
					hasColumn = true;
				}
			}
			if(!hasColumn) {
				return;
			}
			for (int i = 0; i < leafNodes.length; i++) {
				XMLFieldInfo leafNode = leafNodes[i];
				if(isSubElement(leafNode.getPath(), currentPath)) {
					currentDataRow.setFound(i);
				}
			}
		}

		/**
		 * E.g. with columns root/item/name and root/item/price, closing price after name completes
		 * the row; the copy then loses price at once and name when item closes.
		 */
		private void checkMoveToNextRow() {
			if(currentDataRow.isAllFound()) {
				//move to the next row.
				currentDataRow = currentDataRow.clone();
				dataRows.add(currentDataRow);
				goingUp = true;
			}
		}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(currentPath.size() > maxPathLength) {
				return;
			}
			currentStrings[currentPath.size()-1].append(ch, start, length);
		}

		/**
		 * Null or empty text gives null before any trimming; otherwise the trimmed text becomes a
		 * date, time or timestamp through the field's date format, or any other type through
		 * DataType.
		 */
		private Object createObject(String stringValue, int i) {
			if(stringValue == null || stringValue.length()==0) {
				return null;
			}
			stringValue = stringValue.trim();
			int dataType = getDataType(leafNodes[i]);
			String dateFormat = leafNodes[i].getDateFormat();
			if(dataType==java.sql.Types.DATE || dataType == java.sql.Types.TIME
					|| dataType == java.sql.Types.TIMESTAMP) 
		    {
		    	return XMLDataTypeUtil.getDate(stringValue, dateFormat, dataType);
		    }
		    else {
		    	return DataType.createObject(stringValue, DataType.mapType(dataType));
		    }        
		}

		/**
		 * True when path is a prefix of leafPath, i.e. the leaf lies at or below the current
		 * element. Like equals(), this ignores case in element names.
		 */
		private boolean isSubElement(String[] leafPath, Vector<String> path) {
			if(leafPath.length < path.size()) {
				return false;
			}
			for (int i = 0; i < path.size(); i++) {
				String string = path.get(i);
				if(!string.equalsIgnoreCase(leafPath[i]) ) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Exact path match ignoring case; the lengths must be equal, so a leaf is matched only at
		 * its own depth, never by an ancestor or descendant.
		 */
		private boolean equals(Vector<String> path, XMLFieldInfo leafNode) {
			String[] leafPath = leafNode.getPath();
			if(path.size () != leafPath.length) {
				return false;
			}
			for (int i = 0; i < path.size(); i++) {
				if(!leafPath[i].equalsIgnoreCase(path.get(i)) ) {
					return false;
				}
			}
			return true;
		}
		
    	
    }// end of DefaultHandler inner class -- SAXContentHandler

}
