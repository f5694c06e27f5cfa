/*
 * Tree node whose leaf status comes from the wrapped schema object rather than from its child
 * count, so a node not yet filled can still show as expandable.
 */
package sellerio.datasourcemanager.manager.xmlschema;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.util.dtd.elements.XSObjectWrapper;

public class SchemaNode extends DefaultMutableTreeNode{
    public SchemaNode(Object object,boolean allowsChildren){
        super(object,allowsChildren);
    }
    public boolean isLeaf(){
        Object obj=getUserObject();

        if(obj!=null && obj instanceof XSObjectWrapper){
            return ((XSObjectWrapper)obj).isLeaf();
        }
        return false;
    }
}
