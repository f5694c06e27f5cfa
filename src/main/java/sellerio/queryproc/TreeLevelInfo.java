package sellerio.queryproc;

import sellerio.util.IRSMetaData;

/**

 * <p>Description: The TreeLevelInfo is used by QueryProc and ATreeNode
 * implementations. The TreeLevelInfo structure is used at node creation time
 * to provide extra information for the createNode method: the column,
 * rounding function, collator, child limit and aggregates of a tree level.
 * E.g. the root node needs to know the column and the rounding_mode of
 * its child nodes..
 */
public class TreeLevelInfo implements ICollator
{
  static final int MAX_CHILDREN = 50;

  int colNo;
  IRSMetaData md;
  TreeLevelInfo childInfo;
  int maxChildren;
  IRoundingFunc rndFunc;
  ICollator collator;
  int[] aggrColNo;
  int[] aggrOp;


  /**
   * Each level starts with its own string collator and a 50-child limit; QueryProc overrides the
   * limit on each level it builds.
   */
  public TreeLevelInfo(IRSMetaData md, int colNo)
  {
    this.md = md;
    this.colNo = colNo;
    collator = this;
    maxChildren = MAX_CHILDREN;
  }

  public int getIdCol()
  {
    return colNo;
  }

  public boolean isLeaf()
  {
    return childInfo==null;
  }

  public TreeLevelInfo getChildInfo()
  {
    return childInfo;
  }

  public int getChildCol()
  {
    // Throws NullPointerException on a leaf, which has no child level.
    return childInfo.colNo;
  }

  public void setChildCol(int childCol)
  {
    // Replaces any existing child level, dropping everything below it.
    childInfo = new TreeLevelInfo(md, childCol);

  }

  public void setAggregateList(int[] cols, int[] aggr)
  {
    // A null array leaves previous aggregates in place; getAggregateCount then throws on a level
    // that never had any.
    if(cols==null || aggr==null) return;
    if(cols.length != aggr.length)
      throw new IllegalArgumentException(
      "Number of aggregate columns don't match operators.");
    aggrColNo = cols;
    aggrOp = aggr;
  }

  public int getAggregateCount()
  {
    return aggrColNo.length;
  }

  public int getAggregateCol(int index)
  {
    return aggrColNo[index];
  }

  public int getAggregateOp(int index)
  {
    return aggrOp[index];
  }

  public String getColName(int index) throws Exception
  {
    return md.getColumnName(index);
  }

  public int getColType(int index) throws Exception
  {
    return md.getColumnType(index);
  }

  public void setRoundingFunc(IRoundingFunc f)
  {
    this.rndFunc = f;
  }

  public IRoundingFunc getRoundingFunc()
  {
    return rndFunc;
  }

  public void setCollator(ICollator c)
  {
    collator = c;
  }

  public ICollator getCollator()
  {
    return collator;
  }

  public int getMaxChildren()
  {
    return maxChildren;
  }

  public void setMaxChildren(int c)
  {
    maxChildren = c;
  }

  public ICollationKey getCollationKey(Object x)
  {
    return new StringCollationKey(x);
  }
}
