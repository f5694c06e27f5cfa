/*
 * Turns a tree of data source nodes into indented XML and passes the bytes to a file writer. The
 * static entry point wraps the root in an instance and writes the whole document into an in-memory
 * buffer through saveToOutputStream. Only after that does it hand the buffer to WriteDataFile. The
 * printElt overloads are chosen by node type: each opens an element with attributes, walks the
 * children it knows about and closes the element. The index field is shared by all writers as the
 * nesting depth, and out must be set by saveToOutputStream before any print method runs.
 */
package sellerio.datasourcemanager.manager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.SOAPParam;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.WriteDataFile;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLUtil;

/**
 * Write the datasource nodes to XML file.
 */
public class WriteXMLDataSources{

  
  /**
   * Set only in saveToOutputStream and closed there once the tree is written; every open, close
   * and print method writes through it.
   */
  Writer out;      // used as a stream writer
  /**
   * Starts at -1 so the root element, raised to 0 when opened, gets no indent; a direct child at
   * depth 1 gets two spaces.
   */
  int index = -1;  // for indent

  DefaultMutableTreeNode root;
  /**
   * Used both as the charset of the stream writer and in the XML declaration, so the bytes always
   * match what the header claims.
   */
  String encoding = ServerMessage.xmlEncoding;
  /**
   * Write the datasources in the tree to a file.
   */
  public static void writeDataSources( String xmlFile, Object root ) throws Exception{
    // Defaults: append .xml when missing, keep the default encoding and pass false for the load
    // balancer flag.
    writeDataSources(xmlFile, root, true, null, false);
  }

  /**
   * Write the datasources in the tree to a file.
   * @param formalizeFileName set to true means add .xml extension
   * @param inputEncoding the output encoding
   */
  public static void writeDataSources( String xmlFile, Object root, boolean formalizeFileName,
                                       String inputEncoding, boolean fromLoadBalancer) throws Exception{
    // A null or blank name is rejected before any XML is built.
    if (xmlFile == null || xmlFile.trim().equals("")) {
      throw new IOException("No file name provided!");
    }
    
    // The document is built fully in memory first; if serialization throws, WriteDataFile.output
    // is never reached and the target file is not touched.
    ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
    // The root must be a DefaultMutableTreeNode, otherwise this cast throws ClassCastException.
    WriteXMLDataSources writer = new WriteXMLDataSources( (DefaultMutableTreeNode)root);
    writer.encoding = ServerMessage.xmlEncoding;
    
    // Null or ISO-8859-1 keeps ServerMessage.xmlEncoding; any other name, such as UTF-8, replaces
    // it.
    if (inputEncoding != null && !inputEncoding.equals("ISO-8859-1")) {
      writer.setEncoding( inputEncoding );
    }
    // This closes the writer and so fstream as well, but closing a ByteArrayOutputStream has no
    // effect, so toByteArray below still returns the bytes.
    writer.saveToOutputStream( fstream );
    try{
      WriteDataFile wdfile = new WriteDataFile();
      if(formalizeFileName) {
        // The check is case sensitive: "report" becomes "report.xml", "a.xml" stays as is, and
        // "A.XML" becomes "A.XML.xml".
        if (!xmlFile.endsWith(".xml")){
          xmlFile += ".xml";
        }
      }
      wdfile.output(fstream.toByteArray(), xmlFile, false, fromLoadBalancer);
    } catch(Exception ex) {
      // Any failure while writing the file is rethrown as an IOException carrying only the
      // original message.
      throw new IOException( ex.getMessage() );
    }finally {
      fstream.close();
    }

  }


  public WriteXMLDataSources( DefaultMutableTreeNode root ){
    this.root = root;
    encoding = ServerMessage.xmlEncoding;
  }

  public void setEncoding( String encoding ){
    this.encoding = encoding;
  }
  

  /**
   * Save the configuration information to a given output stream.
   */
  public void saveToOutputStream(OutputStream sout) throws IOException {
    // An unknown encoding name makes the OutputStreamWriter constructor throw
    // UnsupportedEncodingException, an IOException, before anything is written. The flush before
    // close pushes the buffered text into sout.
    out = new BufferedWriter(new OutputStreamWriter( sout, encoding ));
    saveToDataOutput();
    out.flush();
    out.close();
  }

// 
// Write XML file
// 
  private void tab() throws IOException {
    // Writes index pairs of spaces; at index 0 or -1 nothing is written.
    for( int i = 0; i < index; i++ ){
      out.write( "  " );
    }
  }

  /**
   * Generic node: its user object's text becomes the tag name, so any unrecognised node type still
   * produces a matching open and close pair.
   */
  private void printElt( DefaultMutableTreeNode node ) throws IOException {
    String elt = node.getUserObject().toString();

    // Matched case-insensitively; such a node must be a DefaultDataSourceNode, because it is cast
    // to one to read the registry and last ID attributes.
    if( elt.equalsIgnoreCase("DataSources") ) {
      String[] attr = { "registryID", "lastID" };
      String[] vals = { ((DefaultDataSourceNode)node).getRegistryID(), 
                        ((DefaultDataSourceNode)node).getLastID() };
      openElt(elt, attr, vals);
    }
    else {
      openElt( elt );
    }

    // print out all children
    int ct = node.getChildCount();
    // The order of these checks matters: BigDataNode is tested before DatabaseNode because it goes
    // to the same overload, and a BigDataNode reaching the DatabaseNode branch would be written as
    // Database. Any child matching none of the types recurses through this generic overload.
    for( int i= 0; i< ct; i++ ){
      TreeNode tmp = node.getChildAt(i);
      if( tmp instanceof BigDataNode ){
        printElt( (BigDataNode)tmp, false );
      }else if( tmp instanceof DatabaseNode ){
        printElt( (DatabaseNode)tmp, true );
      }else if( tmp instanceof JNDIDataSourceNode ){
        printElt( (JNDIDataSourceNode)tmp );
      }else if( tmp instanceof XMLFileNode ){
        printElt( (XMLFileNode)tmp );
      }else if( tmp instanceof TextFileNode ){
        printElt( (TextFileNode)tmp );
      }else if( tmp instanceof ClassFileNode ){
        printElt( (ClassFileNode)tmp );
      }else if( tmp instanceof EJBNode ){
        printElt( (EJBNode)tmp ); 
      }else if( tmp instanceof SOAPDataSourceNode ){
        printElt( (SOAPDataSourceNode)tmp ); 
      }else if( tmp instanceof SOAPViewNode ){
        printElt( (SOAPViewNode)tmp ); 
      }else if( tmp instanceof SalesForceDataSourceNode ) {
        printElt( (SalesForceDataSourceNode)tmp );
      }else if( tmp instanceof ExcelFileNode ) {
        printElt( (ExcelFileNode)tmp );
      }
      else {
        printElt( (DefaultMutableTreeNode)tmp );
      }
    }

    // print out closing tag for this elt
    closeElt( elt );
  }

  /**
   * print out JNDI Data Source Node
   */
  private void printElt( JNDIDataSourceNode node ) throws IOException {
    
    // Booleans and the table name format are turned into text by string concatenation, so true is
    // written as "true".
    String[] attr = { "name", "JNDIName", "Context_Factory", "Provider_URL","autoJoin","tableNameFormat" };
    String[] vals = { node.getName(), node.getJNDIName(), node.getContextFactory(), node.getProviderURL(),node.isAutoJoin()+"",node.getTableNameFormat()+"" };
    openElt( "JNDIDataSource", attr, vals );

    // data view node and big data node will already contain data views
    int ct = node.getChildCount();
    // The data source has two levels below it: the direct children are grouping nodes that are not
    // written themselves, and their children are written. A child that is not a QueryNode is cast
    // to DataViewNode.
    for( int i= 0; i< ct; i++ ){
      TreeNode subNode = node.getChildAt(i);

      // There are data views here
      for( int j = 0; j<subNode.getChildCount(); j++ ){
        if( subNode.getChildAt(j) instanceof QueryNode )
          printElt( (QueryNode)subNode.getChildAt(j) );
        else
          printElt( (DataViewNode)subNode.getChildAt(j) );
      }
    }

    closeElt( "JNDIDataSource" );
  }

  /**
   * print out the BigData & Database Node
   */
  private void printElt( DatabaseNode node, boolean isDB ) throws IOException {
    String[] attr, vals;
    
    // Joins the extra database names with "_&_"; for example [a, b, c] gives "a_&_b_&_c", and a
    // null or empty vector gives "".
    String addDb = "";
    Vector dbs = node.getAdditionalDb();
    if(dbs != null) {
      for(int i=0; i<dbs.size(); i++) {
        addDb += dbs.get(i);
        if(i < dbs.size()-1)
          addDb += "_&_";
      }
    }
    // Only when the password is saved are userName and encryptedPassword written, with the
    // password encoded by Coder. Otherwise both attributes are left out.
    if( node.isPasswordSaved() ) {
      attr = new String[]{ "name", "url", "driver", "requireLogin", "userName",
                               "encryptedPassword","autoJoin","tableNameFormat","additionalDb" };
      vals = new String[]{ node.getName(), node.getURL(), node.getDriver(),
                               node.isLoginRequired()+"", node.getUserName(), 
                               Coder.encode(node.getPassword()),
                               node.isAutoJoin()+"",(node.getTableNameFormat()+""),addDb};
    }else {
      attr = new String[]{ "name", "url", "driver", "requireLogin", "autoJoin","tableNameFormat","additionalDb" };
      vals = new String[]{ node.getName(), node.getURL(), node.getDriver(),
                               node.isLoginRequired()+"",node.isAutoJoin()+"",node.getTableNameFormat()+"",addDb};
    }
    // right now, we are using the same code to print big data and dbs
    if( isDB )
      openElt( "Database", attr, vals );
    else
      openElt( "BigData", attr, vals );

    // data view node and big data node will already contain data views
    int ct = node.getChildCount();
    // Same two-level walk as the JNDI source: grouping nodes are skipped, and their QueryNode or
    // DataViewNode children are written.
    for( int i= 0; i< ct; i++ ){
      TreeNode subNode = node.getChildAt(i);

      // There are data views here
      for( int j = 0; j<subNode.getChildCount(); j++ ){
        if( subNode.getChildAt(j) instanceof QueryNode )
          printElt( (QueryNode)subNode.getChildAt(j) );
        else
          printElt( (DataViewNode)subNode.getChildAt(j) );
      }
    }

    // Closes with the same tag chosen when opening, so the flag must not change between the two.
    if( isDB )
      closeElt( "Database" );
    else
      closeElt( "BigData" );
  }

  /**
   * print out the Query Node
   */
  private void printElt( QueryNode node ) throws IOException {
    String[] attr, vals;

    // queryFile and dictionary are only written when the query builder is used; a plain query
    // carries just id, name and the flag.
    if( node.isQueryBuilderUsed() ){
      attr = new String[]{ "id", "name", "useQueryBuilder", "queryFile", "dictionary" };
      vals = new String[]{ node.getID(), node.getName(), node.isQueryBuilderUsed()+"", 
                           node.getQueryFile(), node.isDictionaryCompatible()+"" };
    }else{
      attr = new String[]{ "id", "name", "useQueryBuilder" };
      vals = new String[]{ node.getID(), node.getName(), node.isQueryBuilderUsed()+"" };
    }
    openElt( "Query", attr, vals );

    // Parameters are written before the SQL statement, inside the Query element.
    if( node.getInSet() != null )
      printElt( node.getInSet() ); //  write out the query parameters

    // A null or empty SQL gives a self-closing <SQLStatement/>.
    printElt( "SQLStatement", node.getSQL() );

    closeElt( "Query" );
  }

  /**
   * print out the DataView Node
   */
  private void printElt( DataViewNode node ) throws IOException {
    // Children other than DataViewQueryNode are not written.
    String[] attr = { "name","queryFile" };
    String[] vals = { node.getName(), node.getQueryFile() };

    openElt( "DataView", attr, vals );

    int ct = node.getChildCount();
    for(int i=0; i<ct; i++ ){
      TreeNode subNode = node.getChildAt(i);
      if( subNode instanceof DataViewQueryNode )
        printElt( (DataViewQueryNode)subNode );
    }
    closeElt( "DataView" );
  }

  /**
   * print out the DataViewQuery Node
   */
  private void printElt( DataViewQueryNode node ) throws IOException {
    String[] attr = { "id", "name","queryFile","dataviewFile" };
    String[] vals = { node.getID(), node.getName(), 
                      node.getQueryFile(), node.getDataViewFile() };

    openElt( "DataViewQuery", attr, vals );
  
    printElt( "SQLStatement", node.getSQL() );
    closeElt( "DataViewQuery" );
  }

  /**
   * print out the XMLFile Node
   */
  private void printElt( XMLFileNode node ) throws IOException {
    String[] attr = { "id", "name", "location","isQBFormat","verify","dtd","dtdTreeFileName"};
    // A null DTD or tree file name is written as an empty attribute rather than left out, so the
    // attribute list is always the same.
    String dtd = node.getDTD();
    if( dtd == null )
      dtd = "";
    String dtdTreeFileName = node.getDTDTreeFileName();
    if( dtdTreeFileName == null )
      dtdTreeFileName = "";
    String[] vals = { node.getID(), node.getName(), node.getFile(),
                      node.isQBFormat()+"",node.isVerify()+"",dtd, dtdTreeFileName };

    openElt( "XMLFile", attr, vals );

    int ct = node.getChildCount();
    for(int i=0; i<ct; i++ ){
      TreeNode subNode = node.getChildAt(i);
      if( subNode instanceof XMLQueryNode )
        printElt( (XMLQueryNode)subNode );
    }
    closeElt( "XMLFile" );
  }

  /**
   * print out the XMLQuery Node
   */
  private void printElt( XMLQueryNode node ) throws IOException {
    // fieldCt records how many selected fields the node holds. The loop uses the same count, so
    // getSelectedFieldInfo is never asked for a position past the end.
    int ct = node.getSelectedFieldCt();
    String[] attr = { "id", "name", "fieldCt" };
    String[] vals = { node.getID(), node.getName(), ct+""};

    openElt( "XMLQuery", attr, vals );
    // <SelectedField> path </SelectedField>
    for( int i=0; i<ct; i++ ){
      XMLFieldInfo field = node.getSelectedFieldInfo(i);
      int xmlType = field.getXMLType();
      String alias = null;
      // Null alias and date format become "" so the attribute values passed to encodeXML are not
      // null.
      if(field.getAlias() == null) {
        alias = "";
      } else {
        alias = field.getAlias();
      }
      String dateFormat = null;
      if(field.getDateFormat() == null)
        dateFormat = "";
      else
        dateFormat = field.getDateFormat();

      //print out element
      if( xmlType == 1 ){
        // Type 1 is an element field and carries eltDataType. Type 2 below is an attribute field
        // and carries attrName and attrDataType. A field of any other type is counted in fieldCt
        // but produces no SelectedField.
        String[] tagname = { "path", "xmltype", "eltDataType", 
                             "dateFormat", "isExpandable", "isRequired", "alias"};
        String[] fieldname = { field.getPathToString(), xmlType+"", 
                               field.getElementDataType(), 
                               dateFormat, field.isExpandable()+"", 
                               field.isRequired()+"", alias };
        // A null body gives an empty pair, <SelectedField ...></SelectedField>, with everything
        // held in attributes.
        printElt( "SelectedField", null, tagname, fieldname );
      }

      else if( xmlType == 2 ){
        String[] tagname = { "path", "xmltype", "attrName", "attrDataType", 
                             "dateFormat", "isExpandable", "isRequired", "alias"};
        String[] fieldname = { field.getPathToString(), xmlType+"", 
                               field.getAttributeName(),
                               field.getAttributeDataType(), 
                               dateFormat, field.isExpandable()+"", 
                               field.isRequired()+"", alias };
        printElt( "SelectedField", null, tagname, fieldname );
      }
    }

    String condition = node.getConditionStatement();
    // A null condition becomes "", which gives a self-closing <ConditionStatement/>.
    if( condition == null ) condition = "";
    printElt( "ConditionStatement", condition );
    if( node.getInSet() != null )
      printElt( node.getInSet() ); //  write out the query parameters

    closeElt( "XMLQuery" );
  }

  /**
   * print out the TextFile Node
   */
  private void printElt( TextFileNode node ) throws IOException {
    String[] attr = { "id", "name", "location" };
    String[] vals = { node.getID(), node.getName(), node.getFile() };
    // A text file source is one element with no children.
    printElt( "TXTFile", null, attr, vals );
  }

  /**
   * print out SOAPService Node
   */
  private void printElt( SOAPDataSourceNode node ) throws IOException {

    String[] attr = { "id", "name", "wsdlUri" };
    String[] vals = { node.getID(), 
                      node.getName(), node.getWsdlURI() };

    openElt( "SOAPService", attr, vals );

    // There are SOAP Views
    int ct = node.getChildCount();
    for(int i=0; i<ct; i++ ){
      TreeNode subNode = node.getChildAt(i);
      if(subNode instanceof SOAPViewNode) {
        printElt( (SOAPViewNode)subNode );
      }
    }
    closeElt( "SOAPService" );
  }

  /**
   * print out the SOAPView Node
   */
  private void printElt( SOAPViewNode node ) throws IOException {
    String[] attr = { "id", "name","serviceNameNamespace","serviceNameLocalName","portName","operationName","schemaTreeFileName","returnParamName" };
    // The service name is split into its namespace URI and local part, so getServiceName must not
    // return null here.
    String[] vals = { 
        node.getID(), node.getName(), node.getServiceName().getNamespaceURI(),node.getServiceName().getLocalPart(),
        node.getPortName(),node.getOperationName(), node.getSchemaTreeFileName(), node.getReturnParamName()};

    openElt( "SOAPView", attr, vals );
  
    try {
      // The parameters are written straight to out by SOAPParam without this class's indent
      // tracking. An IOException is printed and swallowed so that the closing tag is still
      // written.
      SOAPParam.writeArrayXML(out, node.getParameters());
    } catch (IOException e) {
      e.printStackTrace();
    }
    closeElt( "SOAPView" );
  }

  /**
   * print out the SalesForceDataSourceNode
   */
  private void printElt( SalesForceDataSourceNode node ) throws IOException {
    String[] attr = { "id", "name", "username", "encryptedPassword" };
    // Unlike Database, the encoded password is always written here, whatever its state.
    String[] vals = { node.getID(), node.getName(), node.getUserName(), Coder.encode(node.getPassword()) };
    openElt( "SalesForceConnection", attr, vals );
    int ct = node.getChildCount();
    for(int i = 0; i< ct; i++) {
      TreeNode subNode = node.getChildAt(i);
      if(subNode instanceof SalesForceQueryNode) {
        printElt( (SalesForceQueryNode)subNode );
      }
    }
    closeElt( "SalesForceConnection" );
  }

  private void printElt( SalesForceQueryNode node ) throws IOException {
    String[] attr = { "id", "name" };
    String[] vals = { node.getID(), node.getName() };
    openElt( "SalesForceQuery", attr, vals );
    // Empty or null query text gives a self-closing <SOQLQuery/>.
    printElt("SOQLQuery", node.getQuery());
    try {
      if(node.getInSet() != null) {
        node.getInSet().writeXML(out);
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
    closeElt( "SalesForceQuery" ); 
  }
  private void printElt( ExcelFileNode node ) throws IOException {

    String[] attr = { "id", "name", "filename", "sheetName", "minRow", "minColumn", "maxRow", "maxColumn", "includeNewData", "hasHeader", "dataAreRows" };
    String[] vals = { node.getID(), node.getName(), node.getFilename(), node.getSheetName(), node.getMinRow() + "", node.getMinColumn() + "", node.getMaxRow() + "", node.getMaxColumn() + "", node.isIncludeNewData() + "", node.isHasHeader() + "", node.isDataAreRows() + "" };

    openElt( "ExcelFile", attr, vals );
    // Each type code becomes its own element with text content; for example {3, 7} gives
    // <DATATYPE>3</DATATYPE> then <DATATYPE>7</DATATYPE>.
    int[] dataTypes = node.getDataTypes();
    if(dataTypes!=null) {
      for(int dataType: dataTypes ) {
        printElt("DATATYPE", dataType+"", null, null);
      }
    }
    closeElt( "ExcelFile" );
  }


  /**
   * print out the ClassFile Node
   */
  private void printElt( ClassFileNode node ) throws IOException {
    String[] attr = { "id", "name", "location" };
    String[] vals = { node.getID(), node.getName(), node.getFile() };
    printElt( "ClassFile", null, attr, vals );
  }

  /**
   * print out the EJB Node
   */
  private void printElt( EJBNode node ) throws IOException {

    //  used for method tag
    int ct = node.getMethodCount();

    // envsize is 0 when there is no environment, so the count attribute is always present.
    Hashtable env = node.getEnvironment();
    int envsize = 0;
    if(env != null)
      envsize = env.size();
    // size is the method count, which the Method, ParamType, ReturnType and ParamValue passes
    // below all use.
    String[] attr = { "id", "name", "jndiname", "homename","remotename", "size", "envsize" };
    String[] vals = { node.getID(), node.getName(), node.getJNDIName(), node.getHomeName(),
                          node.getRemoteName(), (new Integer(ct)).toString(), (new Integer(envsize)).toString() };

    openElt( "EJB", attr, vals );

    // print out methods
    for( int i =0; i<ct; i++ ){
      String[] methodAttr = { "name" };
      String[] methodVals = { node.getMethod(i) };
      printElt( "Method", null, methodAttr, methodVals );
    }

    // print out paramType
    for( int i = 0; i<ct; i++ ){
      Class[] param = node.getParam(i);
      int size = param.length;
      // For a method with two parameters the attributes are param1, param2, methodname, size, and
      // the values are the two class names, the method name and "2".
      String[] paramAttr = getEJBAttr( "param", size );
      String[] paramVals = new String[size+2];
      for( int j=0; j<size; j++ )
        paramVals[j] = param[j].getName();
      paramVals[size] = node.getMethod(i);
      paramVals[size+1] = (new Integer(size)).toString();
      printElt( "ParamType", null, paramAttr, paramVals );
    }

    // print return type
    for( int i=0; i<ct; i++ ){
      Class retClass = node.getReturnType(i);
      String[] retAttr = { "methodname", "returntype" };
      String[] retVals = { node.getMethod(i), retClass.getName() };
      printElt( "ReturnType", null, retAttr, retVals );
    }

    // print parameter value
    for( int i=0; i<ct; i++ ){
      // Each stored input value is written with its runtime class name and toString text, so
      // entries must be non-null.
      Object[] values = node.getInputValue(i);
      int size = values.length;
      String[] paramValueAttr = { "methodname", "size" };
      String[] paramValueVals = { node.getMethod(i), (new Integer(size)).toString() };
      openElt( "ParamValue", paramValueAttr, paramValueVals );
      for( int j=0; j<size; j++ ){
        String[] valueAttr = { "type", "value" };
        String[] valueVal = { values[j].getClass().getName(), values[j].toString() };
        printElt( "Value", null, valueAttr, valueVal );
      }
      closeElt( "ParamValue" );
    }

    // print selected method
    String[] selectedAttr = { "name" };
    String[] selectedVals = { node.getSelectedMethod() };
    printElt( "Selected", null, selectedAttr, selectedVals );

    // print environment
    if(env != null) {
      Enumeration e = env.keys();
      while( e.hasMoreElements() ){
        Object key = e.nextElement();
        String[] envAttr = { "name", "value" };
        // Keys and values must be Strings, as both are cast to String.
        String[] envVals = { (String)key, (String) env.get(key) };
        printElt( "Environment", null, envAttr, envVals );
      }
    }

    closeElt( "EJB" );
  }

  /**
   * A utility function..get paramType1 param2, etc paras..
   */
  private String[] getEJBAttr( String prefix, int size ){
    // With size 0 the result is just {"methodname", "size"}; the trailing two slots line up with
    // the values built in the ParamType pass.
    String[] temp = new String[size+2];
    for( int i=0; i<size; i++ )
      temp[i] = prefix+(i+1);
    temp[size] = "methodname";
    temp[size+1] = "size";
    return temp;
  }

  /**
   * Print out one element only
   */
  private void printElt( String elt, String obj ) throws IOException {
    // Raises index only for the indent and lowers it again, so a leaf element leaves the depth
    // unchanged.
    index++;
    tab();
    // Null or empty content gives a self-closing tag; otherwise the text goes through encodeCDATA
    // between the tags.
    if( obj == null || obj.equals("") )
      out.write( "<" + elt + "/>\n" );
    else
      out.write( "<" +  elt + ">" + XMLUtil.encodeCDATA(obj) + "</" + elt + ">\n" );
    index--;
  }

  /**
   * Print out one element with all attr and end tag
   * @param obj used to embed in between start tag and end tag
   */
  private void printElt( String elt, String obj, String[] attr, String[] vals)
          throws IOException{
    // attr and vals are parallel arrays, so vals needs at least as many entries as attr; a null
    // attr writes a bare tag.
    index++;
    tab();
    out.write( "<" + elt );

    if(attr != null) {
      for( int i = 0; i < attr.length; i++ ){
        out.write(" " + attr[i] + "=\"" + XMLUtil.encodeXML(vals[i]) + "\"");
      }
    }

    out.write( ">" );

    // The body is only written when non-empty, so null and "" give the same empty pair.
    if( obj != null && !obj.equals("") )
      out.write(XMLUtil.encodeCDATA( obj ));

    out.write( "</" + elt + ">\n" );
    index--;
  }

  /**
   * open a tag, and keep it open
   */
  private void openElt( String elt ) throws IOException {
    // Leaves index raised; every open must be matched by one closeElt, which indents at this same
    // depth and then lowers it.
    index ++;
    tab();
    out.write( "<" + elt + ">\n" );
  }

  /**
   * Open an element with all attr, keep it open
   */
  private void openElt( String elt, String[] attr, String[] vals) throws IOException{
    index ++;
    tab();
    out.write( "<" + elt );
    
    if(attr != null) {
      for( int i = 0; i < attr.length; i++ ){
        out.write(" " + attr[i] + "=\"" + XMLUtil.encodeXML(vals[i]) + "\"");
      }
    }
    out.write (">\n");
  }

  /**
   * Close an element
   */
  private void closeElt( String elt ) throws IOException {
    // Indents before lowering index so the closing tag lines up with its opening tag.
    tab();
    out.write( "</" + elt + ">\n" );
    index--;
  }

  /**
   *  Pass message to writeXML
   */
  private void printElt( QueryInParamSet inSet ){
    try{
      // Any IOException from the parameter set is dropped, so the enclosing element is still
      // closed.
      inSet.writeXML( out );
    }catch( IOException e ) {}
  }

  public void saveToDataOutput() throws IOException {
    // Requires out to have been set by saveToOutputStream; the declared encoding is the same field
    // used to create the writer.
    out.write( "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n" );
    printElt( root );
  }

}
