/*
 * Tree node whose children are kept in a Vector sorted by the collation keys of the child level's
 * collator. getChild looks up a child by binary search, reuses a match, or else creates one
 * through the node factory and inserts it at its sorted position, up to the level's child limit.
 * sortedChildren, getSmallestChild and getLargestChild all depend on that ascending order.
 */
package sellerio.queryproc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>Title: VecTreeNode tree node implementation</p>
 * <p>Description: Tree node keeping its children sorted in a Vector</p>
 *
 */

public class VecTreeNode extends ATreeNode {
  static final int DEFAULT_SIZE=10;
  static final int DEFAULT_INCR=10;
  Vector childNodes;
  ICollator collator;

  public VecTreeNode(TreeLevelInfo nodeInfo, ICollationKey key,
                     boolean drawNullColumn, String nullHandleName) throws Exception {
    super(nodeInfo, key, drawNullColumn, nullHandleName);
    // A leaf node gets neither a vector nor a collator; non-leaf nodes compare keys with the child
    // level's collator.
    if (!info.isLeaf())
    {
      childNodes = new Vector(DEFAULT_SIZE, DEFAULT_INCR);
      collator = info.getChildInfo().getCollator();
    }
  }


  @SuppressWarnings("static-access")
  public int getChildCount()
  {
    return childNodes.size();
  }

  @SuppressWarnings("static-access")
  public int getSubTreeCount()
  {
    if(info.isLeaf())
      return 0;
    else
    {
      int size = childNodes.size();
      Enumeration e = childNodes.elements();
      while(e.hasMoreElements())
      {
        ATreeNode node = (ATreeNode)e.nextElement();
        // The result counts all descendants: two children with three leaves each gives 2+3+3=8.
        size +=node.getSubTreeCount();
      }
      return size;
    }
  }

  @SuppressWarnings("static-access")
  protected ATreeNode getChild(Object childId) throws Exception
  {
      ICollationKey childKey = collator.getCollationKey(childId);
      // The result is either the matching index or the insertion point, so one equality check
      // below decides between reuse and insertion.
      int index = binarySearch(childKey);
      if(index<childNodes.size())
      {
        ATreeNode node = (ATreeNode)childNodes.elementAt(index);
        if(node.getKey().equals(childKey))
        {
          return node;
        }
      }
      TreeLevelInfo childInfo = this.info.getChildInfo();
      // A full level returns null for a new key, while existing keys are still found above.
      if(childInfo.getMaxChildren()<=childNodes.size())
        return null;
      ATreeNode node =  getNodeFactory().createATreeNode(childInfo,
                           childKey, drawNullColumn, nullHandleName);
      if(index<childNodes.size())
        childNodes.insertElementAt(node, index);
      else
        childNodes.addElement(node);
      return node;
    }

    @SuppressWarnings("static-access")
    protected int binarySearch(ICollationKey key)
    {
      int csize=0, lsize = 0; int rsize = childNodes.size()-1;
      while(lsize<=rsize)
      {
        csize=(lsize+rsize)/2;
        ATreeNode candidate = (ATreeNode)childNodes.elementAt(csize);
        int value = candidate.getKey().compareTo(key);
        if(value==0)
          return csize;
        else if(value>0)
          rsize=csize -1;
        else
          lsize =csize+1;
      }
      // The loop ends with lsize at the insertion point. For keys "a","c" and a search for "b":
      // csize=0 moves lsize to 1, then csize=1 moves rsize to 0, so 1 is returned.
      return lsize;
    }

   @SuppressWarnings("static-access")
   public Enumeration sortedChildren()
    {
       // Children come out in ascending key order, which gives TreeResultSet its sorted rows.
       return childNodes.elements();
    }

    @SuppressWarnings("static-access")
   public ATreeNode getSmallestChild()
    {
       if(childNodes.isEmpty()) return null;
       return (ATreeNode)childNodes.firstElement();
    }

    @SuppressWarnings("static-access")
   public ATreeNode getLargestChild()
    {
       if(childNodes.isEmpty()) return null;
       return (ATreeNode)childNodes.lastElement();
    }
}
