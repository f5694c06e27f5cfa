package sellerio.datasourcemanager.manager;

/**
 * A text (CSV) file node: the data registry keeps its name and the location of the file.
 */
public class TextFileNode extends DefaultDataSourceNode {

  // location of the text file
  String fileLocation;

  public TextFileNode( String name ){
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
