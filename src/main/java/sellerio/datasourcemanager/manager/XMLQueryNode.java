package sellerio.datasourcemanager.manager;

import java.util.Vector;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.XMLFieldInfo;

/**
 * This class represents XMLQuery node in data source manager's tree. 
 * It has no child. It stores the selected fields and the where condition statement.
 */
public class XMLQueryNode extends DefaultDataSourceNode {

  /**
   * Each entry is expected to be an XMLFieldInfo. A null field list counts as zero fields.
   */
  Vector selectedFields = null;
  String condition = null;
  QueryInParamSet inSet = null;

  public XMLQueryNode( String name ){
    super( name );
  }

  public String getName(){
    return (String)getUserObject();
  }

  public void setName( String name ){
    setUserObject( name );
  }

  public Vector getSelectedFields(){
    return selectedFields;
  }
  
  public void setSelectedFields( Vector fields ){
    this.selectedFields = fields;
  }

  public String getConditionStatement(){
    return condition;
  }
  
  public void setConditionStatement( String query ){
    condition = query;
  }

  public QueryInParamSet getInSet(){
    return inSet;
  }  

  public void setInSet( QueryInParamSet inSet ){
    this.inSet = inSet;
  }  

  public boolean hasInSet(){
    return inSet != null;
  }

  /**
   * Get the number of selected fields
   */
  int getSelectedFieldCt(){
    // Null means no fields were selected, which gives a count of 0 rather than an error.
    if( selectedFields == null ){
      return 0;
    }else
      return selectedFields.size();
  }

  /**
   * Get the selected field info at position i, 
   * return null if no field exist in this position, 
   * XMLFieldInfo if it's available
   */
  XMLFieldInfo getSelectedFieldInfo( int i ){
    // A negative index is passed to elementAt and throws; only an index that is too large returns
    // null.
    if( selectedFields == null )
      return null;
    else if( selectedFields.size() > i )
      return (XMLFieldInfo)selectedFields.elementAt(i);
    else
      return null;
  }

  /**
   * The version number is separate from the fields written to XML.
   */
  public static final int VERSION = 3;
}
