/*
 * Reshapes a result set from wide to long: each input row becomes one output row per transposed
 * column, holding the untransposed values, then that column's name in a label column, then its
 * cell in a value column. The constructor fixes the output columns and their types from the
 * input's metadata. next() walks a cursor over the transposed columns of one input row before
 * advancing the input, and getObject() reads the current input row through that cursor. The static
 * helpers build, normalise and convert the per-column flags, whose default keeps the first column
 * and transposes every other one.
 */
package sellerio.util.internal;

import java.sql.Types;
import java.util.Vector;

import sellerio.chart.ColData;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;

/**
 * Serves as its own metadata, so getMetaData returns this object and the column accessors below
 * describe the output columns.
 */
public class TransposeRS implements IResultSet,IRSMetaData{

  
  
  /**
   * Replaced in the constructor by the untransposed column count plus the label and value columns.
   */
  int ncol=3;
  IResultSet inFormat;
  int inFormatnCol;
  
  String[] colNames;
  /**
   * Table names of the untransposed columns; the label and value slots stay null.
   */
  String[] tableNames;
  int[] colTypes;

  /**
   * Names of the transposed columns in input order, one per output row of an input row; bestMap
   * may turn them into Integer or Double.
   */
  Object[] seriesNames;

  /**
   * Index into transposeCol of the column the current output row reads; -1 until the first next().
   */
  int colCursor=-1;
  /**
   * Untransposed values of the current input row, read on the first getObject and cleared when
   * next() moves to another input row.
   */
  Object[] currentRowLabel;
  boolean[] doTranspose;
  /**
   * 0-based input column indices whose flag is set, in ascending order.
   */
  int[] transposeCol;
  // set when the transposed columns' types differ, so the value column is typed DOUBLE
  boolean needConvertToDouble;
  
  
  
  /**
   * Keeps the first column and transposes all the others.
   */
  public static IResultSet doTranspose(IResultSet inRS)throws Exception{
    return doTranspose(inRS,getDefaultTransposeColumn(inRS));
  }
  public static IResultSet doTranspose(IResultSet inRS,boolean[] doTranspose)throws Exception{
    return new TransposeRS(inRS,doTranspose);
  }
  
  public static IResultSet doTranspose(ColData[] dataSet)throws Exception{
    // Makes default flags for dataSet.length-1 columns; the constructor pads or cuts them to the
    // column count of the result set that ColData.getResultSet builds.
    return doTranspose(dataSet,getDefaultTransposeColumn(dataSet.length-1));
  }
  
  public static IResultSet doTranspose(ColData[] dataSet,boolean[] doTranspose)throws Exception{
    IResultSet inRS=ColData.getResultSet(dataSet);
    return doTranspose(inRS,doTranspose);
  }
  public TransposeRS(IResultSet inFormat,boolean[] doTranspose) throws Exception{
    // Normalises to one flag per input column: null gives the default, a short array is padded
    // with false.
    doTranspose=getTransposeColumn(inFormat.getMetaData().getColumnCount(),doTranspose);
    needConvertToDouble=false;
    if(!isCorrectType(inFormat,doTranspose)){
      // mixed types in the transposed columns: the value column becomes double
      needConvertToDouble=true;
    }
    
    
    this.doTranspose=doTranspose;
    // With flags [false,true,true] this collects transposeCol = {1,2}.
    transposeCol=new int[countTransposeColumn(doTranspose)];
    int ct=0;
    for(int i=0;i<doTranspose.length;i++){
      if(doTranspose[i]){
        transposeCol[ct++]=i;
      }
    }
    
    // the untransposed columns plus a label column and a value column
    ncol=doTranspose.length-transposeCol.length+2;
    IRSMetaData md=inFormat.getMetaData();
    inFormatnCol=md.getColumnCount();
    colNames=new String[ncol];
    tableNames=new String[ncol];
    colTypes=new int[ncol];
    
    seriesNames=new Object[transposeCol.length];
    
    // j fills the untransposed output columns in order; k fills the series names.
    int j=0;
    int k=0;
    for(int i=0;i< doTranspose.length;i++){
      if(!doTranspose[i]){
        colNames[j]=md.getColumnName(i+1);
        tableNames[j]=md.getTableName(i+1);
        colTypes[j++]=md.getColumnType(i+1);
      }else{
        // Each transposed column overwrites the value column's type, so it ends as the last one's;
        // isCorrectType found them all equal unless needConvertToDouble is set, and then DOUBLE
        // replaces it below.
        colTypes[colNames.length-1]=md.getColumnType(i+1);
        seriesNames[k++]=md.getColumnName(i+1);
      }
    }
    
    if(needConvertToDouble){
      colTypes[colNames.length-1]=Types.DOUBLE;
    }
    
    // Label and value are always the last two columns; input Region, 2023, 2024 with the default
    // flags gives Region, ColumnLabel, Value.
    colNames[colNames.length-2]="ColumnLabel";
    colNames[colNames.length-1]="Value";
    
    // The label column starts as text; bestMap may change it to a number type.
    colTypes[colNames.length-2]=Types.VARCHAR;
    
    bestMap(seriesNames, colTypes);
    
    this.inFormat=inFormat;
  }
  
  /**
   * Turns the series names into Integer or Double labels, in place, when all of them parse as
   * such, and sets the label column's type (the second to last of colTypes) to match.
   */
  public static void bestMap(Object[] seriesNames, int[] colTypes){
    int nSeriesNames=seriesNames.length;
    Object[] tempNames=new Integer[nSeriesNames];
    // Integer is tried first: {"2023","2024"} become Integer labels typed INTEGER; {"1.5","2"}
    // fail at "1.5" and then become 1.5 and 2.0 typed DOUBLE; names that fail both stay as they
    // are. An empty array passes the first test and sets INTEGER.
    if(parseAll(seriesNames, tempNames, true)){
      colTypes[colTypes.length-2]=Types.INTEGER;
      // Copies only after every name parsed, so a failed try leaves seriesNames unchanged.
      System.arraycopy(tempNames, 0, seriesNames, 0, nSeriesNames);
      return;
    }
    tempNames=new Double[nSeriesNames];
    if(parseAll(seriesNames, tempNames, false)){
      colTypes[colTypes.length-2]=Types.DOUBLE;
      System.arraycopy(tempNames, 0, seriesNames, 0, nSeriesNames);
    }
  }

  /**
   * Stops at the first name that fails; a null name becomes the string "null" and so fails.
   */
  private static boolean parseAll(Object[] names, Object[] parsed, boolean asInteger){
    for(int i=0;i< names.length; i++){
      try{
        String name=String.valueOf(names[i]);
        parsed[i]=asInteger? (Object)Integer.valueOf(name) : (Object)Double.valueOf(name);
      }catch(NumberFormatException ex){
        return false;
      }
    }
    return true;
  }
  
  public static int countTransposeColumn(boolean[] doTranspose){
    int ct=0;
    for( boolean element:doTranspose){
        if(element) {
            ct++;
        }
    }
    return ct;
  }
  
  @Override
  public boolean next() throws Exception {
    // The first call only advances the input and points at its first transposed column.
    if(colCursor==-1){
      colCursor=0;
      return inFormat.next(); 
    }else{
      // Later calls step through the transposed columns: with two of them an input row yields
      // output rows for cursor 0 and 1, and the third call reads the next input row.
      colCursor++;
      if(colCursor<transposeCol.length) {
          return true;
      }else{
        boolean more=inFormat.next(); 
        if(more){
          // The new input row starts at its first transposed column and needs its untransposed
          // values read again.
          colCursor=0;
          currentRowLabel=null;
        }
        return more;
      }
    }
  }

  @Override
  public void close() throws Exception {
    inFormat.close();
  }

  @Override
  public IRSMetaData getMetaData() {
    return this;
  }
 
  @Override
  public Object getObject(int colNo) throws Exception {
    if(colNo<=0||colNo>ncol) {
         throw new IllegalArgumentException("Column number must be greater than 0 and less than 4");
    }
    if(colCursor==-1) {
        throw new IllegalArgumentException("Must call next() method first");


    }
    // Read once per input row, since every output row of that input row repeats them.
    if(currentRowLabel==null){
      // Sized to the untransposed count, because doTranspose has exactly one flag per input
      // column.
      currentRowLabel=new Object[inFormatnCol-seriesNames.length];
      int k=0;
      for(int i=1; i<=inFormatnCol;i++){
        if(!doTranspose[i-1]) {
            currentRowLabel[k++]=inFormat.getObject(i);
        }
      }
    }



    // Column ncol-1 is the label column.
    if(colNo==ncol-1) {
        return seriesNames[colCursor];
    }
    if(colNo==ncol) {
        // transposeCol holds 0-based indices while the input is read 1-based, hence the +1.
        Object value=inFormat.getObject(transposeCol[colCursor]+1);
        // Matches the DOUBLE type of the value column; like ColData.add, a value that does not
        // parse as a number becomes null.
        if(needConvertToDouble && value!=null && !(value instanceof Double)) {
            try {
                value=Double.valueOf(value.toString());
            }catch(NumberFormatException ex) {
                value=null;
            }
        }
        return value;
    }else {
        // Columns 1 to ncol-2 are the untransposed values in input order.
        return currentRowLabel[colNo-1];
    }

  }



  @Override
  public int getColumnCount() {
    return ncol;
  }

  @Override
  public String getColumnName(int col) throws Exception {
    if(col<=0||col>ncol) {
        throw new IllegalArgumentException("Column number must be greater than 0 and less than 4");
    }else {
        return colNames[col-1];
    }
  }

  
  @Override
  public String getTableName(int col) throws Exception {
    if(col<=0||col>ncol) {
        throw new IllegalArgumentException("Column number must be greater than 0 and less than 4");
    }else {
        return tableNames[col-1];
    }
  }

  @Override
  public int getColumnType(int col) throws Exception {
    if(col<=0||col>ncol) {
        throw new IllegalArgumentException("Column number must be greater than 0 and less than 4");
    }else {
        return colTypes[col-1];
    }
  }

  
  /**
   * True when all transposed columns share one SQL type; with zero or one transposed column the
   * answer is true.
   */
  public static boolean isCorrectType(IResultSet inFormat,boolean[] doTranspose) throws Exception{
    doTranspose=getTransposeColumn(inFormat.getMetaData().getColumnCount(),doTranspose);

    IRSMetaData md= inFormat.getMetaData();
    if(md==null) {
        throw new IllegalArgumentException("IRSMetaData returned by input format cannot be null");
    }
    int count=md.getColumnCount();
    // Input with fewer than two columns is refused.
    if(count<2) {
        throw new IllegalArgumentException("Input format must have at leat one data series column");
    }
    // null marks that no column type has been seen yet
    Integer type=null;
    for(int i=0;i<count;i++){
      if(doTranspose[i]){
        if(type==null) {
            type=md.getColumnType(i+1);
        }else if(type!=md.getColumnType(i+1)) {
            return false;
        }
      }
    }
    return true;
   }
  
  
  public static boolean isCorrectType(ColData[] colData){
    return isCorrectType(colData,getDefaultTransposeColumn(colData.length));
  }
  
  /**
   * Looks only at the first colData.length-1 entries; with fewer than two of them the answer is
   * false.
   */
  public static boolean isCorrectType(ColData[] colData, boolean[] doTranspose){
    doTranspose=getTransposeColumn(colData.length-1,doTranspose);
    if(colData.length-1<2) {
        return false;
    }
    // -5 marks that no data type has been seen yet
    int dataType=-5;
    colData[1].getDataType();
    for(int i=0;i<colData.length-1;i++){
      if(doTranspose[i]){
        if(dataType==-5) {
            dataType=colData[i].getDataType();
        }else if(colData[i].getDataType()!=dataType) {
            return false;
        }
      }
    }
    return true;
   }

  private static boolean[] getDefaultTransposeColumn(IResultSet inRS )throws Exception{
    return getDefaultTransposeColumn(inRS.getMetaData().getColumnCount());
  }
  
  /**
   * len 3 gives [false,true,true]; len 0 gives an empty array.
   */
  public static boolean[] getDefaultTransposeColumn(int len){
    boolean[] tmp=new boolean[len];
    for(int i=0;i<tmp.length;i++){
      tmp[i]=( i==0)?false:true;
    }
    return tmp;
    
  }
  
  /**
   * An array of the right length is returned itself, not copied; any other is cut or padded with
   * false, so len 4 and [false,true] give [false,true,false,false].
   */
  private static boolean[] getTransposeColumn(int len, boolean[] doTranspose){
    if(doTranspose==null) {
        return getDefaultTransposeColumn(len);
    }
    if(len==doTranspose.length) {
        return doTranspose;
    }
    boolean[] tmp=new boolean[len];
    for(int i=0;i<len;i++){
      if(i<doTranspose.length) {
          tmp[i]=doTranspose[i];
      }else {
          tmp[i]=false;
      }
    }
    return tmp;
  }
  
  
  /**
   * Turns indices into flags sized by the largest index: {1,3} gives [false,true,false,true];
   * null, empty or all-negative input gives null.
   */
  public static boolean[] getTransposeColumn(int[] transposeCol){
    if(transposeCol==null) {
        return null;
    }
    int max=-1;
    for( int element:transposeCol){
        if(element > max) {
            max = element;
        }
    }
    if(max<0) {
        return null;
    }
    boolean[] tmp=new boolean[max+1];
    for(int i=0;i<transposeCol.length;i++){
      tmp[transposeCol[i]]=true;
    }
    return tmp;
  }
  
  /**
   * The inverse of the method above: [false,true,true] gives {1,2}; null gives null.
   */
  public static int[] getTransposeIndex(boolean[] transposeCol){
    if(transposeCol==null) {
        return null;
    }
    Vector vec=new Vector();
    for(int i=0;i<transposeCol.length;i++){
      if(transposeCol[i]) {
          vec.addElement(Integer.valueOf(i));
      }
    }
    int[] tmp=new int[vec.size()];
    for(int i=0;i<vec.size();i++){
      tmp[i]=((Integer)vec.elementAt(i)).intValue();
    }
    return tmp;
  }
}
