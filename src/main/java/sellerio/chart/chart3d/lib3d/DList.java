/*
 * Singly linked list behind a sentinel head holding null; lastNode tracks the tail so add takes
 * constant time, and every add and remove updates the size counter.
 */
package sellerio.chart.chart3d.lib3d;

import java.util.logging.Logger;

public class DList {

    private static final Logger LOGGER = Logger.getLogger(DList.class.getName());

    ListNode headNode;
    ListNode lastNode;

    private int size=0;

    /**
     * An empty list has head and tail on the same sentinel.
     */
    public DList(){
      lastNode = new ListNode(null);
      headNode = lastNode;
    }
  
    public ListNode getHeadNode() {
      return headNode;
    }
    
    public final void add( Object obj ){
      lastNode.next = new ListNode( obj );
      lastNode = lastNode.next;
      size++;
    }
  
    /** Removes the next element of the given node. */
    public final void remove( ListNode prevNode ){
      // prevNode.next must be non-null; removing the tail moves lastNode back to prevNode so later
      // adds still link on.
      ListNode currNode = prevNode.next;
      prevNode.next = currNode.next;
      if( currNode == lastNode )
        lastNode = prevNode;
        size--;            
    }
    
    /**
     * Positions count from zero after the sentinel; an out-of-range pos changes nothing and only
     * logs.
     */
    public final void remove( int pos ){
        int i = 0;
        ListNode currNode = headNode.next;
        ListNode prevNode = headNode;
        while( currNode != null ){
            if (i++ == pos ){
                prevNode.next = currNode.next;
                if ( currNode == lastNode )
                    lastNode = prevNode;
                size--;
                return;
            }
            prevNode = currNode;
            currNode = currNode.next;
        }

        LOGGER.finest("Can't found " + i + " from size " + size );
    }

    /**
     * Matches by reference identity; returns the zero-based index of the first match, e.g. 1 for
     * the second element, or -1 if absent.
     */
    public final int remove( Object obj ){
        int i = 0;
        ListNode prevNode = null;
        ListNode currNode = headNode.next;
        
        prevNode = headNode;                            
        
        while( currNode != null ){
            if( currNode.getElement() == obj ){
                prevNode.next = currNode.next;
                if( currNode == lastNode )
                    lastNode = prevNode;
                
                size--;                
                return i;
            }
        
            prevNode = currNode;
            currNode = currNode.next;            
            i++;                
        }
        
        return -1;
    }    
      
    public final boolean isEmpty(){
      return headNode.next == null;
    }
  
    public final int size(){
        return size;
    }
  }
