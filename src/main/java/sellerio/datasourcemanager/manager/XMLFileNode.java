package sellerio.datasourcemanager.manager;

/**
 * This class stores information for xml node. Inside this node, there
 * will be number of xml queries.
 */
public class XMLFileNode extends DefaultDataSourceNode {


  // information about how to access the xml file
  String fileLocation;

  // dtd or schema file
  String dtdLocation = null;
  
  // used for schema mapping
  boolean qbFormat = true;
  /**
   * These two flags are written as the isQBFormat and verify attributes.
   */
  boolean verify = false;
  String dtdTreeFileName;

  public XMLFileNode( String name ){
    super( name );
  }

  public String getName(){
    return (String)getUserObject();
  }

  public void setName( String name ){
    setUserObject( name );
  }

  public String getFile(){
    return fileLocation;
  }

  public void setFile( String loc ){
    fileLocation = loc;
  }
  
   public String getDTD(){
    return dtdLocation;
  }

  public void setDTD( String loc ){
    dtdLocation = loc;
  }
  
  //used for schema mapping
  public String getDTDTreeFileName(){
    return dtdTreeFileName;
  }

  public void setDTDTreeFileName( String dtdTreeLoc ){
    dtdTreeFileName = dtdTreeLoc;
  }
  
  public boolean isQBFormat(){
    return qbFormat;
  }
  
  public void setQBFormat( boolean state){
    qbFormat = state;
  }
  
  public boolean isVerify(){
    return verify;
  }
  
  public void setVerify( boolean state){
    verify = state;
  }
  /**
   * The version constant is kept apart from the node state and is not written by
   * WriteXMLDataSources.
   */
  public static final int VERSION = 1;
}
