/*
 * Groups three data sets for one column and returns one of them for a type code. Each set is
 * created on first request as a DataSet named with a D_, AD_ or SD_ prefix on this column's
 * address, using the same character limit and column count. Cleanup and disk-buffer release are
 * passed on only to sets that have been created.
 */
package sellerio.common.util.internal;

import java.util.Properties;

public class DataSetColumn extends DataSet{
 private IDataSet orgData = null;
 private IDataSet actualData = null;
 private IDataSet scriptedData = null;
 private Properties treeProperties = null;
 
 /**
  * The parent is built with null, and then address, maxChar and noOfCol are set from the
  * arguments. The child sets read these fields when they are created, so they must be set before
  * any getColumnData call.
  */
 public DataSetColumn(String address, int maxChar, int noOfCol, boolean isTreeReport, Properties treeProperties){
  super(null);
  this.address = address;
  this.maxChar = maxChar;
  this.noOfCol = noOfCol;
  this.treeProperties = treeProperties;
 }
 
 // 0 = original data, 1 = actual data, 2 = scripted data
 public IDataSet getColumnData(int colDataType){
  // A code other than 0, 1 or 2, such as -1, returns this column itself instead of a child set.
  switch(colDataType){
   case 0:
    return getOriginalData();
   case 1:
    return getActualData();
   case 2:
    return getScriptedData();   
   default:
    return this;    
  }
 }
 
 private IDataSet getOriginalData(){
  if (orgData == null)
   orgData = new DataSet("D_" + address, maxChar, noOfCol, false, treeProperties);
  return orgData;
 }
 
 private IDataSet getActualData(){
  if (actualData == null)
   actualData = new DataSet("AD_" + address, maxChar, noOfCol, false, treeProperties);
  return actualData;
 }
 
 private IDataSet getScriptedData(){
  if (scriptedData == null)
   scriptedData = new DataSet("SD_" + address, maxChar, noOfCol, false, treeProperties);
  return scriptedData;
 }
 
 public void cleanup(){
  try{
   finalize();
  }catch(Throwable ex){
   throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
  }
 }
 
 protected void finalize() throws Throwable {
  // Sets that were never requested are still null and are skipped. super.finalize runs even if a
  // child's cleanup throws.
  try{
   if (orgData != null)
    orgData.cleanup();
   if (actualData != null)
    actualData.cleanup();
   if (scriptedData != null)
    scriptedData.cleanup();
  }finally{
   super.finalize();
  }
 }

 public void releaseDiskBuffer(){
  if (orgData != null)
   orgData.releaseDiskBuffer();
  if (actualData != null)
   actualData.releaseDiskBuffer();
  if (scriptedData != null)
   scriptedData.releaseDiskBuffer();
 }

}
