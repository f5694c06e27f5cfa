package sellerio.queryproc;

import java.io.PrintStream;
import java.util.Enumeration;

import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;
import sellerio.util.internal.IQueryProcInfo;

/**
 * <p>Description: The QueryProc class implements the IQueryProc interface. It
 * operates on an input result set and produces
 * a summary by grouping rows based on a list of grouping columns. Aggregate
 * operations are applied over a list of aggregate columns over
 * each summary row.

 */
public abstract class QueryProc implements IQueryProc, ITreeNodeFactory, IAggregatorFactory
{
  static final String NO_METADATA = "Input metadata not yet available";
  static final int MAX_CHILDREN = 500;
  static boolean init = false;

  /**
  * Object buffering mode makes the query processor read the used columns of
  * each input row in ascending column order before the row is inserted into
  * the multi-level tree.
  */

  // Indicates if object buffering is to be done
  boolean useObjectBuffer;

  // The input result set to process
  IResultSet rs;

  // input metadata
  IRSMetaData md;

  // category column
  int mainCol = -1;

  // Lower bound of part of selected range. null if not applicable.
  Object lBoundVal;

  // Upper bound of part of selected range. null if not applicable.
  Object uBoundVal;

  // true to output rows for all possible values of the category column.
  boolean isLinear = false;

  // true if numeric range is split into intervals
  boolean isCatRounded;

  // group by column list
  int[] groupCols;

  // aggregate columns
  int[] aggrColNo;

  // aggregate operators
  int[] aggrOp;

  // The root node of the processed Tree.
  ATreeNode tree;

  // The root tree node information
  TreeLevelInfo rootInfo;

  // The Range-equality Checker/enumerator provider.
  IRECProvider rec;

  // Specify whether to draw null column
  boolean drawNullColumn;

  // Attribute name for null row
  String nullHandleName;

  // sorted column indexes read when buffering objects
  int[] indexMap;

  /**
   * constructor for QueryProc class
   * @param useObjectBuffer specify whether to use buffered mode
   */
  public QueryProc(boolean useObjectBuffer) {
    this.useObjectBuffer = useObjectBuffer;
    // The node and aggregator factories are static on ATreeNode and are set only by the first
    // QueryProc constructed; later instances never replace them.
    if(!init)
    {
      ATreeNode.setNodeFactory(this);
      ATreeNode.setAggrFactory(this);
      init = true;
    }
  }

  public void setDrawNullColumn(boolean state, String nullHandleName)
  {
    drawNullColumn = state;
    this.nullHandleName = nullHandleName;
  }

  /**
   * set the data set for query processing
   * @param resultSet input result set
   */
  public void setInputResultSet(IResultSet resultSet)
  {
    this.rs = resultSet;
  }

  /**
   * set the selection column
   * @param colNo column index to select
   */
  public void setSelectionCol(int colNo)
  {
    this.mainCol = colNo;
  }

  /**
   * set the group-by column set
   * @param gCols specify an array to columns to group by
   */
  public void setGroupColList( int[] gCols)
  {
    this.groupCols = gCols;
  }

  /**
   * set aggregation columns and operators
   * @param colNo list of column index to aggregate on
   * @param aggr array of aggregation operations for each column
   */
  public void setAggregateList(int[] colNo, int[] aggr)
  {
     this.aggrColNo = colNo;
     this.aggrOp = aggr;
  }

  /**
   * set if category column should produce categories for
   * all possible values
   * @param isLinear enable processor to create output for all possible values
   */
  public void setLinearOutput(boolean isLinear)
  {
    this.isLinear = isLinear;
  }

  /**
   * Returns whether the output contains rows in linear fashion, fow all
   * possible values.
   * @return true if output has contain rows for all possible values
   */
  public boolean isLinearOutput()
  {
    return isLinear;
  }


  /**
   * set lower and upper bounds of the range of first column to be selected
   * @param lBound lower bound of selection range
   * @param uBound upper bound of selection range
   */
  public void setSelectionRange(Object lBound, Object uBound)
  {
    this.lBoundVal = lBound;
    this.uBoundVal = uBound;
  }

  /**
   * Returns lower bound of selection range
   * @return lower bound of selection range
   */
  public Object getSelectionLBound()
  {
    return lBoundVal;
  }


  /**
   * Returns upper bound of selection range
   * @return upper bound of selection range
   */
  public Object getSelectionUBound()
  {
    return uBoundVal;
  }

  /**
   * enable rounding of numeric data to interval
   * @param round true for applying rounding on category columns data
   */
  public void setRounded(boolean round)
  {
    this.isCatRounded = round;
  }

  /**
   * Returns if rounding of numeric data to intervals has been set
   * @return true if rounding  is applied
   */
  public boolean isRounded()
  {
    return isCatRounded;
  }

  /**
   * Returns the result set containing grouped rows
   * @return result set containing output rows
   * @throws Exception if error occurred during result set creation
   */
  public IResultSet getOutputRows() throws Exception
  {
    if(tree==null)
      throw new IllegalArgumentException("Result not ready");
    // We construct an iterator over the results
    IResultSet rs = new TreeResultSet(md, tree);
    // getSmallestChild is null when no row reached the tree, so an empty result skips the outer
    // join and returns the plain tree rows.
    if(isLinear && tree.getSmallestChild()!=null)
    {
      // Obtain an enumeration which enumerates all values in the given range.
      // If lBound/uBound are null, we get the enumeration based on the
      // smallest/largest value in the tree.
      Object lb = lBoundVal==null? tree.getSmallestChild().getId():lBoundVal;
      Object ub = uBoundVal==null? tree.getLargestChild().getId():uBoundVal;
      Enumeration e = rec.getEnumeration(lb, ub);
      // The outer join fills in every value of the range, keyed on output column 1, so values with
      // no rows still appear.
      return new OuterJoin(rs, e, 1, rec.getCollator());
    }
    return rs;
  }

  /**
   * Loads md from the result set; later steps (run, StringQueryProc.verifyInput) depend on md
   * being set here first.
   */
  void verifyInput() throws Exception
  {
    md = rs.getMetaData();
    // Check if metadata available
    if(md==null)
        throw new IllegalArgumentException(NO_METADATA);

    // Verify key input values.
    int numCols = md.getColumnCount();
    // Column numbers are 1-based, so 0 and anything above the column count are rejected.
    if(mainCol<=0 ||mainCol>numCols)
       throw new IllegalArgumentException("Invalid category column :"+mainCol);
    if(groupCols!=null)
    {
      for(int groupCol:groupCols)
        if(groupCol<=0 || groupCol>numCols)
           throw new IllegalArgumentException("Invalid group column :"+
                                              groupCol);
    }
    // Aggregates are mandatory: if either array is null the else branch throws.
    if(aggrColNo !=null && aggrOp!=null)
    {
      for(int i =0; i<aggrColNo.length; i++)
      {
        if(aggrColNo[i]<=0 || aggrColNo[i]>numCols)
        {
           int colNo = aggrColNo[i];
           // Both aggregate arrays are cleared before throwing, so a later run fails with
           // "Aggregates not specified" until setAggregateList is called again.
           aggrOp = aggrColNo = null;
           throw new IllegalArgumentException("Invalid aggregate column: "+
                                              colNo);
        }
      }
      for(int i =0; i<aggrOp.length; i++)
      {
        // Valid operators are 0 to 11; createAggregator has no case for 11 and would throw there.
        if(aggrOp[i]<0 ||
           aggrOp[i]>11)
        {
           int op = aggrOp[i];
           aggrOp = aggrColNo = null;
           throw new IllegalArgumentException("Invalid aggregate operator: "+
                                              op);
        }
        // every operator except count (0) needs a numeric or datetime column
        if(aggrOp[i]!=0 &&
           !isNumeric(md.getColumnType(aggrColNo[i])) &&
           !isDateTime(md.getColumnType(aggrColNo[i])))
           throw new IllegalArgumentException("Non-numeric aggregate column: " +
           aggrColNo[i]);
      }
    }
    else
        throw new IllegalArgumentException("Aggregates not specified!");
  }


  // returns true if java.sql.Types input parameter is numeric (SMALLINT,
  // INTEGER, BIGINT, TINYINT, NUMERIC, DECIMAL, REAL, FLOAT, DOUBLE)
  boolean isNumeric(int sqlType)
  {
    return (
        sqlType == java.sql.Types.INTEGER ||
        sqlType == java.sql.Types.REAL ||
        sqlType == java.sql.Types.FLOAT ||
        sqlType == java.sql.Types.DOUBLE ||
        sqlType == java.sql.Types.NUMERIC ||
        sqlType == java.sql.Types.DECIMAL ||
        sqlType == java.sql.Types.TINYINT ||
        sqlType == java.sql.Types.SMALLINT ||
        sqlType == java.sql.Types.BIGINT
      );
  }

  // returns true if java.sql.Types input parameter is datetime (DATE, TIME
  // or TIMESTAMP)
  boolean isDateTime(int sqlType)
  {
    return (
        sqlType == java.sql.Types.DATE ||
        sqlType == java.sql.Types.TIME ||
        sqlType == java.sql.Types.TIMESTAMP
      );
  }

  /**
   * set the input parameters for query processing based on an IQueryProcInfo
   * object
   * @param info query processor information object
   */
  public void setInputInfo(IQueryProcInfo info)
  {
    setSelectionCol(info.getSelectionCol());
    setGroupColList(info.getGroupCols());
    setAggregateList(info.getAggrCols(), info.getAggrOps());
    setLinearOutput(info.isLinearOutput());
    setSelectionRange(info.getSelectionLBound(), info.getSelectionUBound());
    setRounded(info.isRounded());
    // The interval unit and size are copied only when rounding is on; otherwise the processor
    // keeps its previous values.
    if(isRounded())
    {
      setRoundingIntervalUnit(info.getRoundingIntervalUnit());
      setRoundingIntervalSize(info.getRoundingIntervalSize());
    }
  }

  /**
   * initiate query processing operation
   * @throws Exception if error occurred during processing
   */
  public void run() throws Exception
  {
    verifyInput();
    // Set up RoundingFunction
    rec = newRECProvider();


    // The root level carries column 1 only as a placeholder; the tree's real first level is the
    // category column set below.
    rootInfo = new TreeLevelInfo(md, 1);
    rootInfo.setMaxChildren(MAX_CHILDREN);

    // Set up selection column's RoundingFunction
    TreeLevelInfo t= rootInfo;
    t.setChildCol(mainCol);
    t = t.getChildInfo();

    IRoundingFunc rf = rec.getRoundingFunc();
    // With rounding off the function only filters by range; StringRECProvider throws if asked to
    // round.
    rf.setRangeOnly(!isRounded());
    t.setRoundingFunc(rec.getRoundingFunc());
    t.setCollator((ICollator)rec);
    t.setMaxChildren(MAX_CHILDREN);

    // Set up child columns
    if(groupCols!=null)
    {
      for(int groupCol: groupCols)
      {
        t.setChildCol(groupCol);
        t = t.getChildInfo();
        t.setMaxChildren(MAX_CHILDREN);
      }
    }

    // Set up aggregators
    t.setAggregateList(aggrColNo, aggrOp);

    // The root key is the literal "ROOT" under the root level's own collator.
    tree = ATreeNode.getNodeFactory().createATreeNode(rootInfo,
           rootInfo.getCollator().getCollationKey("ROOT"),
           drawNullColumn, nullHandleName);

    // reset indexMap for the case input columns have been changed
    indexMap = null;

    // Add the rows from the result set
    while(rs.next())
    {
      if(useObjectBuffer)
      {
        // Reads every used column in ascending order before addRow, so the input is touched in
        // column order once per row.
        makeObjectBuffer(rs);
      }
      tree.addRow(rs);
    }
    indexMap = null;
  }

  /**
   * print out the result set
   * @param out output stream used to print results
   * @throws Exception if error occurred during print operation
   */
  public void printResultSet(PrintStream out) throws Exception
  {
    IResultSet ors = getOutputRows();
    IRSMetaData omd = ors.getMetaData();
    int numCols= omd.getColumnCount();
    // Print Column Headers
    for(int i = 1; i <= numCols; i++)
    {
      out.print(omd.getColumnName(i)+"("+omd.getColumnType(i)+")\t");
    }

    out.println("");
    String tmpStr = "";
    // Print rowed values
    while(ors.next())
    {
      for(int i = 1; i <= numCols; i++)
      {
        // Concatenating with "" prints null values as "null" instead of throwing.
        tmpStr = ors.getObject(i)+"";
        out.print(tmpStr +"\t");
      }
      out.println("");
    }
    ors.close();
  }


  /**
   * Creates a tree node.
   * param info The information object for the tree level of the node.
   * param key The collation key of the node.
   * @throws Exception if error occurred during operation
   */
  public ATreeNode createATreeNode(TreeLevelInfo info, ICollationKey key,
                                   boolean drawNullColumn,
                                   String nullHandleName) throws Exception
  {
    return new VecTreeNode(info, key, drawNullColumn, nullHandleName);
  }

  /**
   * Creates an aggregator_node of the given type
   * param func The aggregator function type
   */
  public Aggregator createAggregator( int func, int sqlType)
  {
    // Operator codes: 0 count, 1/2 max/min, 3 sum, 4 average, 5/6 first/last, 7 sum of squares, 8
    // variance, 9 standard deviation, 10 distinct count.
    switch(func)
    {
      case 0 :
        return new AggrCount();
      case 1 :
      case 2 :
        return new AggrMinMax(sqlType, func);
      case 3 :
        return new AggrSum(sqlType);
      case 4 :
        return new AggrAvg(sqlType);
      case 5 :
      case 6 :
        return new AggrFirstLast(sqlType, func);
      case 7 :
        return new AggrSumSquare(sqlType);
      case 8 :
        return new AggrVariance(sqlType);
      case 9 :
        return new AggrStdDev(sqlType);
      case 10 :
        return new AggrCountDistinct();
      default :
        throw new IllegalArgumentException("Invalid aggregate type :" + func);
    }
  }

  abstract IRECProvider newRECProvider();

  /**
   * Duplicate column numbers in indexMap are skipped by requiring each read to be strictly above
   * the last, e.g. [2,3,3,5] reads 2, 3, 5.
   */
  void makeObjectBuffer(IResultSet resultSet) throws Exception
 {
   if(indexMap==null)
    sortColIndex();

   int lastValue = indexMap[0];
   resultSet.getObject(lastValue);
   int arraySize = indexMap.length;
   for(int i=1; i < arraySize; i++)
   {
     int curValue = indexMap[i];
     if(curValue > lastValue)
     {
       resultSet.getObject(curValue);
       lastValue = curValue;
     }
   }
 }

 public int[] getSortedColIndex()
 {
   if(indexMap==null)
    sortColIndex();
   return indexMap;
 }

 private void sortColIndex()
 {
   int nAggregator = aggrColNo==null ? 0: aggrColNo.length;
   int nGroupBy = groupCols==null ? 0: groupCols.length;
   // One slot per aggregate, one per group column, plus one for the category column, e.g. 2
   // aggregates and 1 group column give 4.
   int bufferSize = nAggregator + nGroupBy + 1;
   indexMap = new int[bufferSize];
   for(int i=0; i<nAggregator;i++)
   {
     indexMap[i] =  aggrColNo[i];
   }
   for(int i=0; i<nGroupBy; i++)
   {
     indexMap[i+nAggregator] = groupCols[i];
   }
   indexMap[bufferSize-1] = mainCol;
   // sort frOm smallest index to largest index
   for(int i=0; i<bufferSize-1; i++)
    for(int j=i+1; j<bufferSize; j++)
    {
      int value1 = indexMap[i];
      int value2 = indexMap[j];
      if(value1 > value2)
      {
        int temp = value1;
        indexMap[i] = value2;
        indexMap[j] = temp;
      }
    }
 }

}
