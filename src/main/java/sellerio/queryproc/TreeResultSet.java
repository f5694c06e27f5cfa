package sellerio.queryproc;

import java.util.Enumeration;

import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;

// This iterator walks in Depth-First fashion over the processed tree
// and returns values for the given column.

/**
 * TreeResultSet class is the IResultSet implementation for sub-queries
 * containing aggregations or grouping. Each row holds the ids of the nodes
 * on every tree level followed by the aggregate results of the leaf node.
 * @see sellerio.util.IResultSet
 */

class TreeResultSet implements IResultSet {
  // Root node of the tree
  ATreeNode root;

  // Current node on that level.
  // node[0] is a child of the root.
  ATreeNode[] node;

  // List of enumeration objects representing
  // the current position on that level. Child enumeration for an empty node is null.
  Enumeration[] enums;

  // Number of tree levels below the root.
  int numLevels = 0;
  int currLevel = 0;
  int aggrCount;
  boolean cursorValid = true;
  IRSMetaData inputMD;

  TreeResultSet(IRSMetaData md, ATreeNode root) throws Exception
  {
    this.root = root;
    TreeLevelInfo info = root.getInfo();
    while(!info.isLeaf())
    {
        info = info.getChildInfo();
        numLevels++;
    }
    // last TreeInfo is the info for the leaf level:
    aggrCount = info.getAggregateCount();
    // Arrays have one slot per level below the root; a root that is itself a leaf makes enums[0]
    // fail here.
    enums =  new Enumeration[numLevels];
    node =  new ATreeNode[numLevels];
    enums[0] = root.sortedChildren();
    inputMD = md;
  }

  public boolean next()
  {
    if(cursorValid==false) return false;
    int i;
    // Advances the deepest level that still has siblings, like an odometer, then resets every
    // level beneath it.
    for(i=numLevels-1; i>=0; i--)
    {
      // A null enumeration means the node has no children.
      if(enums[i]!=null && enums[i].hasMoreElements())
      {
        node[i] = (ATreeNode) enums[i].nextElement();
        break;
      }
    }

    if(i<0) // if no more levels
    {
      cursorValid = false;
      return false;
    }

    // Now propagate the found state to all lower levels.
    for(int j= i+1; j<numLevels; j++)
    {
      // An empty parent yields null for all deeper levels, so a group with no children still gives
      // one row with nulls.
      if(node[j-1] == null)
      {
        enums[j] = null;
        node[j] = null;
      }
      else
      {
     		enums[j] = node[j-1].sortedChildren();
           	if(enums[j].hasMoreElements())
           	{
           		node[j] = (ATreeNode) enums[j].nextElement();
           	}
           	else
           	{
              node[j] = null;
        	}
     	}
    }
    return true;
  }

  public void close()
  {
    for (int i = 0; i < numLevels; i++)
    {
      node[i] = null;
      enums[i] = null;
    }
  }

  public IRSMetaData getMetaData() throws Exception
  {
    return new MetaData(root.getInfo());
  }

  public Object getObject(int index)
  {
     // Output columns are the level ids first, then the leaf aggregates, e.g. 2 levels and 3
     // aggregates give columns 1..5, and column 4 is aggregate index 1.
     if(index <=0 || index > numLevels + aggrCount)
        throw new IllegalArgumentException("Invalid column index :"+index);
     if(index <= numLevels)
     {
       if(node[index-1] == null) return null;
       return node[index-1].getId();
     } else
     {
       if(node[numLevels - 1] == null) return null;
       return node[numLevels-1].getAggregateResult(index-1 - numLevels);
     }
  }

  void printStatistics()
  {
    System.out.println("Tree root enumeration :");
    ATreeNode x = root;
    while(!x.getInfo().isLeaf())
    {
      Enumeration e = x.sortedChildren();
      while(e.hasMoreElements())
      {
        x = (ATreeNode) e.nextElement();
        System.out.print(x.getId() + "\t");
      }
      System.out.println("]");
    }
  }

  class MetaData implements IRSMetaData
  {
    int colMap[];
    int sqlType[];
    TreeLevelInfo leafInfo;

    public MetaData(TreeLevelInfo info) throws Exception
    {
      sqlType = new int[numLevels+aggrCount];
      colMap = new int[numLevels+aggrCount];
      int j=0;
      // The root level is skipped; colMap holds input column numbers for each level below it, then
      // for each aggregate.
      while(!info.isLeaf())
      {
        info = info.getChildInfo();
        colMap[j] = info.getIdCol();
        sqlType[j] = inputMD.getColumnType(colMap[j]);
        j++;
      }
      leafInfo = info;
      for(int i=0; i<aggrCount; i++,j++)
      {
        colMap[j] = leafInfo.getAggregateCol(i);
        // Aggregate output types come from the operator and input type, so they can differ from
        // the input column type.
        sqlType[j] = Aggregator.getResultType(leafInfo.getAggregateOp(i),
                     inputMD.getColumnType(colMap[j]));
      }
    }

    public int getColumnCount()
    {
      return sqlType.length;
    }

    public String getColumnName(int index) throws Exception
    {
      if(index <=0 || index > sqlType.length)
        throw new IllegalArgumentException("Invalid column index :"+index);
      String name = inputMD.getColumnName(colMap[index-1]);
      if(index <= numLevels) return name;
      // Aggregate columns are named operator name, underscore, input column name.
      return Aggregator.getName(leafInfo.getAggregateOp(
             index - numLevels-1))+"_"+ name;
    }
    
    public String getTableName(int index) throws Exception
    {
      if(index <=0 || index > sqlType.length)
        throw new IllegalArgumentException("Invalid column index :"+index);
      String name = inputMD.getTableName(colMap[index-1]);
      if(index <= numLevels) return name;
      return Aggregator.getName(leafInfo.getAggregateOp(
             index - numLevels-1))+"_"+ name; 
    }


    public int getColumnType(int index) throws Exception
    {
      if(index <=0 || index > sqlType.length)
        throw new IllegalArgumentException("Invalid column index :"+index);
      return sqlType[index-1];
    }
  }


}
