package sellerio.datasourcemanager.manager;

/**
 * A SOAP service node: the WSDL of the service. Its SOAP views are its children.
 */
public class SOAPDataSourceNode extends DefaultDataSourceNode {

  String wsdlURI;

  public SOAPDataSourceNode( String name ){
    super( name );
  }

  /**
   * The name is kept as the node's user object. The WSDL location is stored as given.
   */
  public String getName(){
    return (String)getUserObject();
  }

  public void setName( String name ){
    setUserObject( name );
  }

  public String getWsdlURI(){
    return wsdlURI;
  }

  public void setWsdlURI( String uri ){
    wsdlURI = uri;
  }
}
