package sellerio.datasourcemanager.manager;

/**
 * A class file node: the data registry keeps its name and the location of the class that
 * supplies the data.
 */
public class ClassFileNode extends DefaultDataSourceNode {

  // location of the class file
  String fileLocation;

  public ClassFileNode( String name ){
    super( name );
  }

  /**
   * The name is kept as the node's user object, so setName replaces that object.
   */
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
}
