/*
 * Loads an XML document into an in-memory table whose columns are element-text or attribute paths,
 * then serves it through the IResultSet cursor with an optional row filter. The constructor parses
 * the condition text into a tree and appends any condition field missing from the requested
 * columns. It then derives column types and names and runs a SAX pass. The inner handler fills
 * DataRow objects in the shared dataRows list, cloning the current row to start the next one
 * whenever every column has been found. The condition is applied lazily: next() skips stored rows
 * the tree rejects, and getObject reads the row next() stopped on.
 */
package sellerio.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Types;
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

public class XMLQueryResultSet
	implements IResultSet
{

	/**
	 * Node-kind codes compared with XMLFieldInfo.getXMLType(); only ELEMENT_TYPE and ATTR_TYPE are
	 * tested in this class, so a field of any other kind gets type -1 from getDataType and no
	 * value from the handler.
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
   * Parallel to leafNodes: index i describes column i+1.
   */
  private String[] fieldName;
  private int[] dataTypes;
  /**
   * Columns to extract, in column order; after construction it also holds condition fields not
   * among the requested ones, appended at the end, so those appear as extra columns.
   */
  private XMLFieldInfo[] leafNodes;
  /**
   * Root of the parsed condition tree, or null when no condition was given; its leaves are
   * XMLConditionNode objects tied to a field path.
   */
  private XMLDefaultTreeNode conditionRoot;

  /**
   * Every row the handler completed, whether or not it passes the condition; filtering happens
   * only in next().
   */
  private Vector<DataRow> dataRows = new Vector<DataRow>();
  /**
   * Cursor into dataRows; -1 means before the first row.
   */
  private int currentRow = -1;


  public XMLQueryResultSet(XMLFileQueryInfo info) throws Exception {

    this(info.getFileName(),
    info.getFieldInfo(),
    info.getCondition(),
    info.getConditionInfo(),
    info.getDTDName(),
    info.isVerify(),
    info.getInSet());
  }

  /**
   * Opens the source through ReadDataFile and hands the stream to the InputStream constructor,
   * which does all the work.
   */
  public XMLQueryResultSet(String uri, XMLFieldInfo[] leafNode, String conditionSQL, XMLFieldInfo[] conditionNode, String externalFile, boolean verify, QueryInParamSet paramSet) throws Exception {
    this(new ReadDataFile().getInputStream(uri, false, true), leafNode, conditionSQL, conditionNode, externalFile, verify, paramSet);
  }

  public XMLQueryResultSet(File file, XMLFieldInfo[] leafNode, String conditionSQL, XMLFieldInfo[] conditionNode, String externalFile, boolean verify, QueryInParamSet paramSet) throws Exception {
    this(new FileInputStream(file), leafNode, conditionSQL, conditionNode, externalFile, verify, paramSet);
  }

  public XMLQueryResultSet(InputStream xmlStream, XMLFieldInfo[] leafNode, String conditionSQL, XMLFieldInfo[] conditionNode, String externalFile, boolean verify, QueryInParamSet paramSet) throws Exception {

    this.leafNodes = leafNode;

    // Null or blank condition text leaves conditionRoot null, so every row is accepted.
    if (conditionSQL != null && !conditionSQL.trim().equals("")) {
      // The text is passed through UTF-8 bytes because ConditionParser reads from a Reader.
      ByteArrayInputStream inputStream = new ByteArrayInputStream(conditionSQL.getBytes("UTF-8"));
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

      ConditionParser parser = new ConditionParser(inputStreamReader);
      Vector paramVec = new Vector();
      // Parameter values are copied in order; a null set or null parameter array gives an empty
      // list.
      for (int i=0;paramSet!=null && paramSet.getParameter()!=null && i<paramSet.getParameter().length;i++) {
      	paramVec.addElement(paramSet.getParameter()[i]);
      }
      conditionRoot = parser.parse(conditionNode, paramVec);
    }

    // Must run after the condition is parsed, so condition fields exist, and before setDataType
    // and the SAX pass, so those fields get types, names and values too.
    leafNodes = organizeXMLFieldInfo(leafNodes);
    setDataType();

     SAXParserFactory factory = SAXParserFactory.newInstance();
     factory.setValidating(verify);
     // external entities are not resolved; the external DTD is only loaded for validation
     factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
     factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
     factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", verify);

     SAXParser     parser    = factory.newSAXParser();
     XMLReader xmlreader = parser.getXMLReader();
     SAXContentHandler handler = new SAXContentHandler();

     xmlreader.setContentHandler(handler);
     xmlreader.setErrorHandler(handler);

     // And parse the XML file
     InputSource is = new InputSource(xmlStream);
     // The system id lets the parser resolve a relative DTD reference against the path returned
     // for externalFile.
     if (externalFile!=null) is.setSystemId(ServerMessage.getPath(externalFile));
     xmlreader.parse(is);
  }

  /**
   * Short form with no DTD system id and no validation.
   */
  public XMLQueryResultSet(InputStream xmlStream, XMLFieldInfo[] leafNode, String conditionSQL, XMLFieldInfo[] conditionNode, QueryInParamSet paramSet) throws Exception {
    this(xmlStream, leafNode, conditionSQL, conditionNode, null, false, paramSet);
  }

  /**
   * Builds the type and name arrays from the merged leafNodes; each column name is the field
   * alias.
   */
  private void setDataType() {
    dataTypes = new int[leafNodes.length];
    fieldName = new String[leafNodes.length];
    for (int i=0; i<leafNodes.length; i++) {
      dataTypes[i] = getDataType(leafNodes[i]);
      fieldName[i] = leafNodes[i].getAlias();
    }
  }

  /**
   * Element fields use their element data type and attribute fields their attribute data type,
   * both mapped by DataType.findType; other kinds give -1.
   */
  private int getDataType(XMLFieldInfo leafNode) {

    if (leafNode.getXMLType() == ELEMENT_TYPE)
      return DataType.findType(leafNode.getElementDataType());
    else if (leafNode.getXMLType() == ATTR_TYPE)
      return DataType.findType(leafNode.getAttributeDataType());

    return -1;
  }

  /*add condition nodes to leafNodes if necessary*/
  private XMLFieldInfo[] organizeXMLFieldInfo(XMLFieldInfo[] base){

    Vector condNodes = getConditionNodes();
    return mergeXMLFieldInfo(base, condNodes);
  }

  private Vector getConditionNodes(){

    Vector res = new Vector();

    if (conditionRoot == null) return res;

    return getConditionNodes(conditionRoot, res);
  }

  /**
   * Collects the field of every leaf of the condition tree, depth first in child order; a path
   * used twice is collected twice and deduplicated later by addXMLFieldInfo.
   */
  private Vector getConditionNodes( XMLDefaultTreeNode tNode , Vector res){

    int ct = tNode.getChildCount();
    if (ct == 0) {
      XMLConditionNode condNode = (XMLConditionNode) tNode;
      res.addElement(condNode.getXMLFieldInfo());
      return res;
    }

    for (int i=0; i<ct; i++) {
      getConditionNodes(tNode.getChildAt(i),res);
    }
    return res;
  }

  private XMLFieldInfo[] mergeXMLFieldInfo(XMLFieldInfo[] base, Vector cond){

    int ct = cond.size();
    XMLFieldInfo newInfo;
    for (int i=0; i<ct; i++) {
      newInfo = (XMLFieldInfo) cond.elementAt(i);
      base = addXMLFieldInfo(base, newInfo);
    }
    return base;
  }

  /**
   * Returns base unchanged when a field with the same path exists, else a copy one longer with
   * newInfo last. Example: base [a/x, a/y] plus a/x gives the same array; plus a/z gives [a/x,
   * a/y, a/z].
   */
  private XMLFieldInfo[] addXMLFieldInfo(XMLFieldInfo[] base, XMLFieldInfo newInfo){
    for (int i=0; i<base.length; i++)
      if (base[i].equalsPath(newInfo)) return base;

    XMLFieldInfo[] res = new XMLFieldInfo[base.length + 1];
    int i;
    for (i=0; i<base.length; i++) {
      res[i] = base[i];
    }
    res[base.length] = newInfo;
    return res;
  }


  /**
   * Loads the row into every condition leaf, then evaluates the root; a root of neither node class
   * rejects all rows.
   */
  private boolean isRowAccepted(Object[] obj) {

    if (conditionRoot == null) return true;

    setConditionNode(obj, conditionRoot);
    if (conditionRoot instanceof XMLOperatorNode)
      return ((XMLOperatorNode) conditionRoot).execute();
    if (conditionRoot instanceof XMLConditionNode)
      return ((XMLConditionNode) conditionRoot).execute();
    return false;
  }

  /**
   * Each leaf gets a one-element Vector holding the row value of the column with its path, which
   * may be null.
   */
  private void setConditionNode(Object[] obj, XMLDefaultTreeNode tNode){

    int ct = tNode.getChildCount();
    if (ct == 0) {
      XMLConditionNode condNode = (XMLConditionNode) tNode;
      Vector res = new Vector();
      res.addElement(obj[getXMLFieldInfoIndex(condNode.getXMLFieldInfo())]);
      condNode.setInputData(res);
    } else {
      for (int i = 0; i < ct; i++) {
        setConditionNode(obj,tNode.getChildAt(i));
      }
    }
  }


  /**
   * Condition fields were merged into leafNodes by the same path test, so each condition leaf is
   * expected to match here.
   */
  private int getXMLFieldInfoIndex(XMLFieldInfo node){
    for (int i=0; i<leafNodes.length; i++)
      if (leafNodes[i].equalsPath(node))
        return i;
    System.out.println("XMLQueryResultSet:  Should Not happen 2!");
    return -1;
  }

  /**
   * Only rewinds the cursor; the rows stay, so next() starts over from the first row.
   */
  public void close(){
    currentRow = -1;
  }

  /**
   * Skips rows the condition rejects; on false, currentRow is left at dataRows.size().
   */
  public boolean next(){
    currentRow ++;
    while (currentRow < dataRows.size()) {
      if (isRowAccepted(dataRows.get(currentRow).getValues()))
        return true;
      currentRow ++;
    }
    return false;
  }

  /**
   * col is 1-based; reads the row next() last stopped on.
   */
  public Object getObject(int col){
    return dataRows.get(currentRow).getValueAt(col - 1);
  }

  public IRSMetaData getMetaData(){
    return new MetaData();
  }

  /**
   * Metadata from the arrays built by setDataType; columns are 1-based and the count includes
   * merged condition fields.
   */
  class MetaData
    implements IRSMetaData
  {
    public int getColumnCount() {
      return dataTypes.length;
    }

    public String getColumnName( int col ) {
      return fieldName[col - 1];
    }

    public String getTableName( int col ) {
      return "";
    }

    public int getColumnType( int col ) {
      return dataTypes[col - 1];
    }
  }

  /**
   * One table row. mapped marks a column given a value; found marks a column that counts as done
   * for completing the row, and can be set without a value.
   */
  private class DataRow
          implements Cloneable {
    private Object[] values;
    private boolean[] mapped;
    private boolean[] found;

    public DataRow() {
      values = new Object[leafNodes.length];
      mapped = new boolean[leafNodes.length];
      found = new boolean[leafNodes.length];
    }

    public void setFound(int i) {
      found[i] = true;
    }

    public boolean isFound(int i) {
      return found[i];
    }

    public boolean isMapped(int i) {
      return mapped[i];
    }

    /**
     * checkMoveToNextRow uses this to decide that the record is complete.
     */
    public boolean isAllFound() {
      for (int i = 0; i < found.length; i++) {
        if (!found[i]) return false;
      }
      return true;
    }

    public void setValueAt(Object value, int i) {
      values[i] = value;
      mapped[i] = true;
      found[i] = true;
    }

    /**
     * Clears a column so the next record does not keep the value of an element that has closed.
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
     * Copies found flags and mapped values into a fresh row, so the next record starts with the
     * values of enclosing elements; moveUp then clears those under the closing element.
     */
    protected DataRow clone() {
      DataRow result = new DataRow();

      for (int i = 0; i < values.length; i++) {
        if (isFound(i)) result.setFound(i);
        if (isMapped(i)) result.setValueAt(getValueAt(i), i);
      }
      return result;
    }

  }

  /**
   * Tracks the open element path; attributes are read when an element opens and element text when
   * it closes. Once the current row is complete it is cloned, and goingUp makes each following
   * closing tag clear the columns under it until a new element opens.
   */
  private class SAXContentHandler extends DefaultHandler {
    private Vector<String> currentPath = new Vector<String>();
    private DataRow currentDataRow = null;
    /**
     * One text buffer per depth, index depth-1; elements deeper than every field path are not
     * tracked.
     */
    private StringBuffer[] currentStrings;
    private int[] startRows;

    /**
     * Length of the longest field path; bounds both per-depth arrays.
     */
    int maxPathLength;
    /**
     * Set when a row was just completed and cleared by the next start tag.
     */
    boolean goingUp;

    /**
     * Starts with one empty row in dataRows, which the handler keeps filling in place.
     */
    public void startDocument() throws SAXException {
      currentDataRow = new DataRow();
      dataRows.add(currentDataRow);
      maxPathLength = 0;
      for (XMLFieldInfo leafNode : leafNodes) {
        if (leafNode.getPath().length > maxPathLength) {
          maxPathLength = leafNode.getPath().length;
        }
      }
      currentStrings = new StringBuffer[maxPathLength];
      for (int i = 0; i < currentStrings.length; i++) {
        currentStrings[i] = new StringBuffer();
      }
      startRows = new int[maxPathLength];
    }

    /**
     * The last row is either the clone made after the final complete record or an unfinished one;
     * it is dropped unless every column was found. dataRows always holds at least the row added in
     * startDocument.
     */
    public void endDocument() throws SAXException {
      if (dataRows.size() > 0) {
        if (!currentDataRow.isAllFound()) {
          dataRows.remove(dataRows.size() - 1);
        }
      }
    }

    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
      currentPath.add(name);
      goingUp = false;

      for (int i = 0; i < leafNodes.length; i++) {
        // Attribute columns are filled when the element named by their path opens; a missing
        // attribute gives null but still counts as found.
        if (equals(currentPath, leafNodes[i]) && leafNodes[i].getXMLType() == ATTR_TYPE) {
          String stringValue = attributes.getValue(leafNodes[i].getAttributeName());
          currentDataRow.setValueAt(createObject(stringValue, i), i);
        }
      }
      // startRows holds the row index at which each open element started.
      if (currentPath.size() <= maxPathLength) {
        // Example: opening a second-level element while dataRows has three rows stores 2 in
        // startRows[1].
        startRows[currentPath.size() - 1] = dataRows.size() - 1;
      }
    }

    public void endElement(String uri, String localName, String name)
            throws SAXException {
      List<Integer> found = new ArrayList<Integer>();
      for (int i = 0; i < leafNodes.length; i++) {
        if (equals(currentPath, leafNodes[i]) && leafNodes[i].getXMLType() == ELEMENT_TYPE) {
          // Text gathered at this depth since the element opened; text of child elements lands in
          // the next slot, not here.
          String stringValue = currentStrings[currentPath.size() - 1].toString();
          currentDataRow.setValueAt(createObject(stringValue, i), i);
          found.add(i);
        }
      }
      // Marking must come before the completeness check so a record with absent columns can
      // complete at its closing tag.
      markAllSubElementsFound(found);

      checkMoveToNextRow();

      // moveUp runs last so the completeness check still sees this element's values.
      moveUp(name);

    }

    /**
     * After a completed row, clears the columns whose paths lie under the closing element, then
     * resets its text slot and pops it.
     */
    private void moveUp(String name) {
      for (int i = 0; i < leafNodes.length; i++) {
        XMLFieldInfo leafNode = leafNodes[i];
        if (isSubElement(leafNode.getPath(), currentPath) && goingUp) {
          currentDataRow.removeValueAt(i);
        }
      }
      if (currentPath.size() <= maxPathLength) {
        currentStrings[currentPath.size() - 1].setLength(0);
      }

      // Removes the last occurrence of the name, the element now closing.
      currentPath.remove(currentPath.lastIndexOf(name));
    }

    /**
     * A closing element that holds some found column and no completed row is a record: its
     * missing columns are marked found and stay null.
     */
    private void markAllSubElementsFound(List<Integer> list) {
      // Example: leaves a/b/c and a/b/d with <b><c>1</c></b>: at </b> startRows[1] still equals
      // the last row index and c is found, so d is marked found and the row completes with d null.
      if (goingUp || currentPath.size() > maxPathLength
          || startRows[currentPath.size() - 1] != dataRows.size() - 1) return;
      boolean hasColumn = false;
      for (int i = 0; i < leafNodes.length; i++) {
        if (isSubElement(leafNodes[i].getPath(), currentPath) && currentDataRow.isFound(i)) hasColumn = true;
      }
      if (!hasColumn) return;
      for (int i = 0; i < leafNodes.length; i++) {
        XMLFieldInfo leafNode = leafNodes[i];
        if (isSubElement(leafNode.getPath(), currentPath)) {
          currentDataRow.setFound(i);
        }
      }
    }

    /**
     * goingUp makes the closing tags that follow clear the columns under them.
     */
    private void checkMoveToNextRow() {
      if (currentDataRow.isAllFound()) {
        currentDataRow = currentDataRow.clone();
        dataRows.add(currentDataRow);
        goingUp = true;
      }
    }

    /**
     * Text may arrive in several calls, so it is appended; text deeper than the longest field path
     * is dropped.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
      if (currentPath.size() > maxPathLength) return;
      currentStrings[currentPath.size() - 1].append(ch, start, length);
    }

    /**
     * Null or empty text gives null; other text is trimmed and converted by the column type, dates
     * using the field's date format.
     */
    private Object createObject(String stringValue, int i) {
      if (stringValue == null || stringValue.length() == 0) return null;
      stringValue = stringValue.trim();

      int dataType = getDataType(leafNodes[i]);
      String dateFormat = leafNodes[i].getDateFormat();
      
      if (dataType == Types.DATE
      || dataType == Types.TIME
      || dataType == Types.TIMESTAMP) {
      	return XMLDataTypeUtil.getDate(stringValue, dateFormat, dataType);
      } else {
        return DataType.createObject(stringValue, DataType.mapType(dataType));
      }
      
    }

    /**
     * True when currentPath is a prefix of elementPath, ignoring case like equals below. Example:
     * a/b is a prefix of a/b/c.
     */
    private boolean isSubElement(String[] elementPath, Vector<String> currentPath) {
      if (elementPath.length < currentPath.size()) return false;
      for (int i = 0; i < currentPath.size(); i++) {
        String currentPathElement = currentPath.get(i);
        if (!currentPathElement.equalsIgnoreCase(elementPath[i])) {
          return false;
        }
      }
      return true;
    }

    /**
     * Exact path match ignoring case: a/b matches A/B but not a/b/c.
     */
    private boolean equals(Vector<String> path, XMLFieldInfo leafNode) {
      String[] leafPath = leafNode.getPath();
      if (path.size() != leafPath.length) return false;

      for (int i = 0; i < path.size(); i++) {
        if (!leafPath[i].equalsIgnoreCase(path.get(i))) return false;
      }
      return true;
    }
  }
}
