/*
 * Collects DList values into a front chain and a back chain of BunchesNode, plus a single split
 * node tied to a Face.
 */
package sellerio.chart.chart3d.lib3d;

public class ConnectNode {
    BunchesNode frontNode;
    BunchesNode backNode;
    SwitchNode splitNode;
  
    /**
     * Prepends, so the front chain reads newest first, while addBack keeps insertion order.
     */
    public void addFront( DList vec ){
      BunchesNode oldfrontNode = frontNode;

      frontNode = new BunchesNode( vec );
      frontNode.nextNode = oldfrontNode;
    }
  
  public void addBack( DList vec ){
      if( backNode != null )
        backNode.addBunches( vec );
      else
        backNode = new BunchesNode( vec );
    }
  
      /**
       * Replaces any earlier split node instead of chaining it.
       */
      public void addMiddle( Face splitface, DList vec ){
      splitNode = new SwitchNode( splitface, vec );
    }
  }
