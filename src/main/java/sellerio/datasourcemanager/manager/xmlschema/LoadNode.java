/*
 * Holds one node read back from a saved .xst file: its kind (attribute or element), namespace,
 * name, data type and date format. Its children rebuild the saved hierarchy, which is then matched
 * against the freshly built schema tree.
 */
package sellerio.datasourcemanager.manager.xmlschema;

import javax.swing.tree.DefaultMutableTreeNode;

public class LoadNode extends DefaultMutableTreeNode{
    private String  name;
    private String  namespace;
    private int     dataType;
    private String  dateFormatString;
    /**
     * Defaults to true, but readNodeHelper in XMLSchemaTree always overwrites it from the stream.
     */
    private boolean attribute=true;

    public LoadNode(){
        super("temp");
    }

    public void    setIsAttribute(boolean b){
        attribute=b;
    }
    public boolean isAttribute(){
        return attribute;
    }
    public void setName(String n){
        name=n;
    }
    public String getName(){
        return name;
    }
    public void setNamespace(String ns){
        namespace=ns;
    }
    public String getNamespace(){
        return namespace;
    }
    public void setDataType(int d){
        dataType=d;
    }
    public int getDataType(){
        return dataType;
    }
    public void setDateFormatString(String d){
        dateFormatString=d;
    }
    public String getDateFormatString(){
        return dateFormatString;
    }
}
