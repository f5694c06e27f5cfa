/*
 * Singly linked chain of DList values; addBunches recurses along nextNode and appends a new node
 * at the tail.
 */
package sellerio.chart.chart3d.lib3d;

public class BunchesNode {
    DList vec;
    BunchesNode nextNode;
  
    public BunchesNode( DList vec ){
      this.vec = vec;
    }
  
    public void addBunches( DList vec ){
      if( nextNode != null )
        nextNode.addBunches( vec );
      else
        nextNode = new BunchesNode( vec );
    }
}
