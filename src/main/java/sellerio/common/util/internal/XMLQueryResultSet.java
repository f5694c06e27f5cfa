/*
 * Reads an XML stream with SAX and turns it into a table of rows, then serves them through a
 * forward cursor in the style of a JDBC result set. Each column is one leaf path, holding either
 * element text or an attribute value. The constructor first parses the optional condition text
 * into a tree. It then appends any field paths the condition uses that are not already columns,
 * and fixes column names and types. Only after that does it parse the XML, because each DataRow is
 * sized from the final column list. The handler fills one current row and copies it as the next
 * row once every column is found; next() filters rows by the condition, and columns are addressed
 * from 1.
 */
package sellerio.common.util.internal;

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
import sellerio.common.util.xmlcondition.ConditionParser;

public class XMLQueryResultSet {
  /**
   * Node-kind codes that follow the DOM Node type numbering; each field's getXMLType() is compared
   * against them.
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
   * Column aliases, index for index with leafNodes and dataTypes.
   */
  private String[] fieldName;
  private int[] dataTypes;
  /**
   * Columns: the requested fields followed by any condition-only fields; every row array and
   * column index uses this order.
   */
  private XMLFieldInfo[] leafNodes;
  /**
   * Null when no condition text was given, and then every row is accepted.
   */
  private XMLDefaultTreeNode conditionRoot;
  /**
   * While parsing, the last row here is the one being filled.
   */
  private Vector<DataRow> dataRows = new Vector<DataRow>();
  /**
   * -1 means before the first row, so the first next() moves to index 0.
   */
  private int currentRow = -1;
  
  public XMLQueryResultSet(XMLFileQueryInfo info) throws Exception{
	  this(info.getFileName(), info.getFieldInfo(), info.getCondition(),
				  info.getConditionInfo(), info.getDTDName(), info.isVerify() , info.getInSet());
  }

  /** XMLQueryResultSet
   * 
   * @param leafNode XMLFieldInfo[]
   * @param conditionSQL String
   * @param conditionNode XMLFieldInfo[]
   * @throws Exception
   */
  public XMLQueryResultSet(String uri, XMLFieldInfo[] leafNode, String conditionSQL, XMLFieldInfo[] conditionNode, String externalFile, boolean verify, QueryInParamSet paramSet) throws Exception
  {
  this(new ReadDataFile().getInputStream(uri,false,true), leafNode, conditionSQL, conditionNode, externalFile, verify, paramSet);
  }  
  
  /** XMLQueryResultSet
   * 
   * @param leafNode XMLFieldInfo[]
   * @param conditionSQL String
   * @param conditionNode XMLFieldInfo[]
   * @throws Exception
   */
  public XMLQueryResultSet(File file, XMLFieldInfo[] leafNode, String conditionSQL, XMLFieldInfo[] conditionNode, String externalFile, boolean verify, QueryInParamSet paramSet) throws Exception
  {
  this(new FileInputStream(file), leafNode, conditionSQL, conditionNode, externalFile, verify, paramSet);
  }

  /** XMLQueryResultSet 
   * 
   * @param xmlStream InputStream
   * @param leafNode XMLFieldInfo[]
   * @param conditionSQL String
   * @param conditionNode XMLFieldInfo[]
   * @throws Exception
   */
  public XMLQueryResultSet(InputStream xmlStream, XMLFieldInfo[] leafNode,
		  String conditionSQL, XMLFieldInfo[] conditionNode, String externalFile,
		  boolean verify, QueryInParamSet paramSet) throws Exception {
	  leafNodes = leafNode;
	  // A null or blank condition leaves conditionRoot null. The text is encoded to UTF-8 and read
	  // back as UTF-8, so the condition parser gets the same characters through a Reader.
	  if ((conditionSQL != null) && !conditionSQL.trim().equals("")) {
		 ByteArrayInputStream inputStream = new ByteArrayInputStream(conditionSQL.getBytes("UTF-8"));
		 InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
		 ConditionParser parser = new ConditionParser(inputStreamReader);
		 Vector paramVec = new Vector();
		  // A null parameter set or null parameter array gives an empty Vector; otherwise the
		  // parameters keep their order.
		  for (int i = 0; paramSet!= null && paramSet.getParameter()!= null && i < paramSet.getParameter().length; i++) {
		   paramVec.addElement(paramSet.getParameter()[i]);
		  }
		  
	     conditionRoot = parser.parse(conditionNode,paramVec);
	  }

	  // Must follow the condition parse, since it walks conditionRoot to append condition fields
	  // whose path is not yet a column.
	  leafNodes = organizeXMLFieldInfo(leafNodes);

	  // Sized from the merged list, so getColumnCount also counts condition-only columns.
	  setDataType();

	  SAXParserFactory factory = SAXParserFactory.newInstance();
	  // SAXContentHandler does not override error(), so DefaultHandler ignores non-fatal
	  // validation errors and only fatal ones end the parse.
	  factory.setValidating(verify);
	  // do not resolve external general or parameter entities (XXE)
	  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  SAXParser parser = factory.newSAXParser();
	  XMLReader reader = parser.getXMLReader();
	  SAXContentHandler handler = new SAXContentHandler();
	  reader.setContentHandler(handler);
	  reader.setErrorHandler(handler);
	  InputSource is = new InputSource(xmlStream);
	  if (externalFile != null) {
		  // The system id gives the parser a base for relative references such as an external DTD.
		  is.setSystemId(ServerMessage.getPath(externalFile));
	  }
	  // All rows are built here, before the first next().
	  reader.parse(is);

  }
  /** XMLQueryResultSet
   * 
   * @param xmlStream InputStream
   * @param leafNode XMLFieldInfo[]
   * @param conditionSQL String
   * @param conditionNode XMLFieldInfo[]
   * @throws Exception
   */
  public XMLQueryResultSet(InputStream xmlStream, XMLFieldInfo[] leafNode,
		  String conditionSQL, XMLFieldInfo[] conditionNode, QueryInParamSet paramSet) throws Exception {
	  this(xmlStream, leafNode, conditionSQL, conditionNode, null, false, paramSet);
  }


  private void setDataType() {
	  dataTypes = new int[leafNodes.length];
	  fieldName = new String[leafNodes.length];
	  for (int i = 0; i < leafNodes.length; i++) {
		  dataTypes[i] = getDataType(leafNodes[i]);
		  fieldName[i] = leafNodes[i].getAlias();
	  }
  }

  /**
   * Elements and attributes carry their type names separately, so the XML kind decides which one
   * DataType.findType maps; createObject later compares the result with java.sql.Types codes.
   */
  private int getDataType(XMLFieldInfo leafNode) {
	  if (leafNode.getXMLType() == ELEMENT_TYPE) {
		  return DataType.findType(leafNode.getElementDataType());
	  } else if (leafNode.getXMLType() == ATTR_TYPE) {
		  return DataType.findType(leafNode.getAttributeDataType());
	  }
	  //never occur here
	  return -1;
  }


  private XMLFieldInfo[] organizeXMLFieldInfo(XMLFieldInfo[] base) {
	  Vector condNodes = getConditionNodes();
	  return mergeXMLFieldInfo(base, condNodes);
  }

  private Vector getConditionNodes() {
	  Vector res = new Vector();
	  if (conditionRoot == null) {
		  return res;
	  }
	  return getConditionNodes(conditionRoot, res);
  }

  /**
   * Condition leaves are XMLConditionNode objects, each holding one field; inner nodes are only
   * walked. Duplicates collected here are dropped by addXMLFieldInfo.
   */
  private Vector getConditionNodes(XMLDefaultTreeNode tNode, Vector res) {
	  int ct = tNode.getChildCount();
	  if (ct == 0) {
		  XMLConditionNode condNode = (XMLConditionNode) tNode;
		  res.addElement(condNode.getXMLFieldInfo());
		  return res;
	  }
	  for (int i = 0; i < ct; i++) {
		  getConditionNodes(tNode.getChildAt(i), res);
	  }
	  return res;
  }


  private XMLFieldInfo[] mergeXMLFieldInfo(XMLFieldInfo[] base, Vector cond) {
	  int ct = cond.size();
	  for (int i = 0; i < ct; i++) {
		  XMLFieldInfo newInfo = (XMLFieldInfo) cond.elementAt(i);
		  base = addXMLFieldInfo(base, newInfo);
	  }
	  return base;
  }

  /**
   * Fields match by path, so a condition on a selected path reuses that column. Otherwise a copy
   * one longer is made: two columns plus a new path give three, with the new one at index 2.
   */
  private XMLFieldInfo[] addXMLFieldInfo(XMLFieldInfo[] base, XMLFieldInfo newInfo) {
	  for (int i = 0; i < base.length; i++) {
		  if (base[i].equalsPath(newInfo)) {
			  return base;
		  }
	  }
	  //add a XMLFieldInfo
	  XMLFieldInfo[] res = new XMLFieldInfo[base.length + 1];
	  for (int i = 0; i < base.length; i++) {
		  res[i] = base[i];
	  }
	  res[base.length] = newInfo;
	  return res;
  }

  /**
   * Loads the row's values into the condition leaves, then evaluates the root; a root of any other
   * node class rejects the row.
   */
  private boolean isRowAccepted(Object[] obj) {
	  if (conditionRoot == null) {
		  return true;
	  }
	  setConditionNode(obj, conditionRoot);
	  if (conditionRoot instanceof XMLOperatorNode) {
		  return ( (XMLOperatorNode) conditionRoot).execute();
	  }
	  else if (conditionRoot instanceof XMLConditionNode) {
		  return ( (XMLConditionNode) conditionRoot).execute();
	  }
	  return false;
  }

  /**
   * Each condition leaf receives a one-element Vector holding the value of the column whose path
   * matches its field.
   */
  private void setConditionNode(Object[] obj, XMLDefaultTreeNode tNode) {
	  int ct = tNode.getChildCount();
	  if (ct == 0) {
		  XMLConditionNode condNode = (XMLConditionNode) tNode;
		  Vector res = new Vector();
		  res.addElement(obj[getXMLFieldInfoIndex(condNode.getXMLFieldInfo())]);
		  condNode.setInputData(res);
	  }
	  else {
		  for (int i = 0; i < ct; i++) {
			  setConditionNode(obj, tNode.getChildAt(i));
		  }
	  }

  }

  private int getXMLFieldInfoIndex(XMLFieldInfo node) {
	  for (int i = 0; i < leafNodes.length; i++) {
		  if (leafNodes[i].equalsPath(node)) {
			  return i;
		  }
	  }
	  System.out.println("XMLQueryResultSet:  Should Not happen 2!");
	  return -1;
  }


  /**
   * values holds column data; mapped marks columns set through setValueAt; found marks columns
   * counted toward completing the row, which can be set without a value so a missing column stays
   * null.
   */
  private class DataRow implements Cloneable{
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
	   * A row with no columns counts as complete at once.
	   */
	  public boolean isAllFound() {

			  for (int i = 0; i < found.length; i++) {
				  if (!found[i]) {
					  return false;
				  }
			  }
			  return true;
	  }

	  public void setValueAt(Object value, int i) {
		  values[i] = value;
		  mapped[i] = true;
		  found[i] = true;
	  }

	  public void removeValueAt(int i) {
		  values[i] = null;
		  mapped[i] = false;
		  found[i] = false;
	  }

	  public Object getValueAt(int i) {
		  return values[i];
	  }
	  
	  public Object[] getValues()
	  {
		  return values;
	  }

	  /**
	   * Copies found flags and mapped values into a new row; the value objects themselves are
	   * shared.
	   */
	  protected DataRow clone()
	  {
		  DataRow result = new DataRow();
		  for(int i = 0; i < values.length; i++)
		  {
			  if(isFound(i))
			  result.setFound(i);
			  if(isMapped(i))
				  result.setValueAt(getValueAt(i), i);
		  }
		  return result;
	  }
  }

  /**
   * currentPath is the stack of open element names. currentStrings[d] collects text for the open
   * element at depth d+1. startRows[d] is the row index current when that element opened. goingUp
   * is set when a row has just completed and is cleared by the next start tag, so enclosing end
   * tags clear their columns instead of marking them found.
   */
  private class SAXContentHandler extends DefaultHandler {
	  private Vector<String> currentPath = new Vector<String>();
	  private DataRow currentDataRow = null;
	  private StringBuffer[] currentStrings;
	  private int[] startRows;
	  int maxPathLength;
	  boolean goingUp;

	  /**
	   * Buffers are sized to the longest column path; deeper elements are never recorded.
	   */
	  public void startDocument() throws SAXException {
		   currentDataRow = new DataRow();
		   dataRows.add(currentDataRow);
		   maxPathLength = 0;
		   for (XMLFieldInfo leafNode : leafNodes)
		   {
			   if(leafNode.getPath().length > maxPathLength)
				   maxPathLength = leafNode.getPath().length;
		   }
		   currentStrings = new StringBuffer[maxPathLength];
		   for(int i = 0; i < currentStrings.length; i++)
		   {
			   currentStrings[i] = new StringBuffer();
		   }
		   startRows = new int[maxPathLength];
	  }
	  public void endDocument() throws SAXException
	  {
		  // The open last row is kept only if every column was found, so the empty row started
		  // after the final record is dropped.
		  if (dataRows.size() > 0 && !currentDataRow.isAllFound())
			  dataRows.remove(dataRows.size() - 1);
	  }
	  
	  public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		  currentPath.add(name);
		  goingUp = false;
		  for (int i = 0; i < leafNodes.length; i++) {
			  // Attribute columns are filled when their element opens; a missing attribute gives
			  // null.
			  if (equals(currentPath, leafNodes[i] ) && leafNodes[i].getXMLType() == ATTR_TYPE) {
				  String stringValue = attributes.getValue(leafNodes[i].getAttributeName());
				  currentDataRow.setValueAt(createObject(stringValue, i), i);
			  }
		  }
		  // startRows holds the row index at which each open element started.
		  if(currentPath.size() <= maxPathLength)
			  startRows[currentPath.size() - 1] = dataRows.size() - 1;
	  }

	  /**
	   * Example with columns a/b/c and a/b/d and input
	   * <a><b><c>1</c><d>2</d></b><b><c>3</c></b></a>. Closing d completes [1,2] and a copy
	   * starts, which the closing b clears. The second b closes with only c found, so d is marked
	   * found as null, giving [3,null].
	   */
	  public void endElement(String uri, String localName, String name) throws SAXException
	  {
		  List<Integer> found = new ArrayList<Integer>();
		  for (int i = 0; i < leafNodes.length; i++) {
			  if (equals(currentPath, leafNodes[i]) && leafNodes[i].getXMLType() == ELEMENT_TYPE) {
				  // Only reached when depth equals a column's path length, which never exceeds
				  // maxPathLength, so the index is in range.
				  String stringValue = currentStrings[currentPath.size() - 1].toString();
				  currentDataRow.setValueAt(createObject(stringValue, i), i);
				  found.add(i);
			  }
		  }
		  markAllSubElementsFound(found);
		  checkMoveToNextRow();
		  moveUp(name);
	  }
	  
	  /**
	   * After a completed row, columns inside the closing element are cleared in the new row,
	   * while columns outside it, such as parent attributes, carry over to later records.
	   */
	  private void moveUp(String name)
	  {
		  for(int i = 0; i < leafNodes.length; i++)
		  {
			  XMLFieldInfo leafNode = leafNodes[i];
			  if(isSubElement(leafNode.getPath(), currentPath) && goingUp)
				  currentDataRow.removeValueAt(i);
		  }
		  if(currentPath.size() <= maxPathLength)
			  currentStrings[currentPath.size() - 1].setLength(0);
		  // lastIndexOf removes the innermost open element of this name, the top of the stack for
		  // well-formed input.
		  currentPath.remove(currentPath.lastIndexOf(name));
		  
	  }
	  
	  /**
	   * A closing element that holds some found column and no completed row is a record: its
	   * missing columns are marked found and stay null.
	   */
	  private void markAllSubElementsFound(List<Integer> list)
	  {
		  // Skipped right after a completion, beyond the deepest column, or when a row completed
		  // since this element opened, because the element then held records rather than being
		  // one.
		  if(goingUp || currentPath.size() > maxPathLength
				  || startRows[currentPath.size() - 1] != dataRows.size() - 1)return;
		  boolean hasColumn = false;
		  for(int i = 0; i < leafNodes.length; i++)
		  {
			  if(isSubElement(leafNodes[i].getPath(), currentPath) && currentDataRow.isFound(i))
				  hasColumn = true;
		  }
		  if(!hasColumn)return;
		  for(int i = 0; i < leafNodes.length; i++)
		  {
			  XMLFieldInfo leafNode = leafNodes[i];
			  if(isSubElement(leafNode.getPath(), currentPath))
				  currentDataRow.setFound(i);
		  }
	  }
	  
	  private void checkMoveToNextRow()
	  {
		  if(currentDataRow.isAllFound())
		  {
			  currentDataRow = currentDataRow.clone();
			  dataRows.add(currentDataRow);
			  goingUp = true;
		  }
	  }
	  
	  /**
	   * Text accumulates per depth because SAX may split one text node across several calls.
	   */
	  public void characters(char ch[], int start, int length) throws SAXException {
		  if(currentPath.size() > maxPathLength) return;
		  currentStrings[currentPath.size() - 1].append(ch, start, length);
	  }

	  private Object createObject(String stringValue, int i) {
		  // Null or empty text gives null; date, time and timestamp columns are parsed with the
		  // field's date format.
		  if ( (stringValue == null) || (stringValue.length() == 0)) {
			  return null;
		  }
		  
		  stringValue = stringValue.trim();
		  int dataType = getDataType(leafNodes[i]);
		  String dateFormat = leafNodes[i].getDateFormat();     
		  if(dataType == Types.DATE || dataType == Types.TIME || dataType == Types.TIMESTAMP)
		  {
		  	return XMLDataTypeUtil.getDate(stringValue,dateFormat,dataType);
		  }
		  return DataType.createObject(stringValue, DataType.mapType(dataType));
		  
		 }
	  /**
	   * True when currentPath is a prefix of elementPath, ignoring case like equals() below.
	   */
	  private boolean isSubElement(String[] elementPath, Vector<String> currentPath)
	  {
		  if(elementPath.length < currentPath.size())return false;
		  for(int i = 0; i < currentPath.size(); i++)
		  {
			  String currentPathElement = currentPath.get(i);
			  if(!currentPathElement.equalsIgnoreCase(elementPath[i])){return false;}
		  }
		  return true;
	  }
	  
	  
	  /**
	   * Exact-length path match, ignoring case.
	   */
	  private boolean equals(Vector<String> path, XMLFieldInfo leafNode) {
		  String[] leafPath = leafNode.getPath();
		  if (path.size() != leafPath.length) {
			  return false;
		  }
		  for (int i = 0; i < path.size(); i++) {
			  if (!leafPath[i].equalsIgnoreCase( path.get(i))) {
				  return false;
			  }
		  }
		  return true;
	  }
  }

  
  //resultSet methods
  public void close() {
	  // Only rewinds the cursor; rows are kept, so next() can read them again.
	  currentRow = -1;
  }
  
  /**
   * The condition is evaluated on each call and rejected rows are skipped.
   */
  public boolean next() {
	  currentRow++;
	  while(currentRow < dataRows.size())
	  {
		  if(isRowAccepted(dataRows.get(currentRow).getValues()))
			  return true;
		  currentRow++;
	  }
	  
	  return false;
  }
  
  public Object getObject(int col) {
	  // Columns are 1-based as in JDBC: col 1 reads index 0.
	  return dataRows.get(currentRow).getValueAt(col -1);
  }
  
  public int getColumnCount() {
	  return dataTypes.length;
  }
  
  public String getColumnName(int col) {
	  return fieldName[col -1];
  }
  
  public int getColumnType(int col) {
	  return dataTypes[col -1];
  }

}
