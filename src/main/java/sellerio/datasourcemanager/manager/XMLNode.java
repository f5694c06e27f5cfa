package sellerio.datasourcemanager.manager;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a DOM XMLNode wrapper for easy access. 
 */
public class XMLNode{

  /**
   * The wrapper keeps a read position, so repeated calls walk through the children in order.
   */
  Node domNode;
  int idx = 0;

  public XMLNode( Node domNode ) {
    this.domNode = domNode;
  }

  /**
   * Get the next element with the given name.
   * if there are no more elements, return null.
   */
  public Node getNextElement( String element ) throws Exception {


    if( domNode == null )
      return null;

    NodeList nodeList = domNode.getChildNodes() ;
       
    // The scan runs twice: first from the saved position to the end, then from the start again. A
    // name found only before the position is still returned, but a miss costs two full scans and
    // leaves the position at 0.
    for (int j=0; j<2; j++){
      // check all the child elements in this document
      while( idx < nodeList.getLength() ){
        Node node = nodeList.item(idx);
        int type = node.getNodeType();

        if (type == Node.ELEMENT_NODE &&
            node.getNodeName().equalsIgnoreCase(element)) {
          // Advance past the match so that the next call with the same name finds the following
          // occurrence.
          idx++;
          return node;
        }
        idx++;
      }
      idx = 0;
    }

    return null;
  }
}
