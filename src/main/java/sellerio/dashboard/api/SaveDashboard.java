/*
 * Serializes a QbDashboard into a versioned binary blob and registers it as a new row in the
 * report organizer. saveLocally builds the bytes with toDashboardBytes. It stores them either as
 * dashboard data under a newly allocated ID or as a file at a resolved path, then adds an
 * organizer row that points at that location and carries a URL. The OrganizerDataImpl must be set
 * through setDb before saving; it is also used during serialization, where translateToPath looks
 * up each chart's node and item.
 */
package sellerio.dashboard.api;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.OrgUtil;
import sellerio.common.util.internal.WriteDataFile;
import sellerio.reportorganizer.data.OrganizerDataImpl;
import sellerio.reportorganizer.data.OrganizerNode;
import sellerio.reportorganizer.data.PathImpl;
import sellerio.reportorganizer.data.Util;

public class SaveDashboard {
private QbDashboard qbDashboard;
/**
 * Must be set via setDb before saving; saveLocally returns false while it is null.
 */
private OrganizerDataImpl db;
/**
 * Written as the first int of every blob built by toDashboardBytes.
 */
public static final int VERSION = 5;
public SaveDashboard(QbDashboard qbDashboard)
{
  this.qbDashboard = qbDashboard;
}
/**
 * Saves through saveLocally; reports false when that fails.
 */
public boolean save(int nodeID, String filePath, String userName, boolean isSaveToDB, String removeAddr)
{
  try
  {
    return saveLocally(nodeID, filePath, userName, isSaveToDB, removeAddr);
  }
  catch(Exception e)
  {
    e.printStackTrace();
    return false;
  }
}

/**
 * Returns false when db is unset or the path already exists; exceptions from storage or organizer
 * calls propagate, and save turns them into false.
 */
public boolean saveLocally(int nodeID, String filePath, String userName, boolean isSaveToDB, String removeAddr)
      throws Exception 
{
  if(db == null)
  {
    System.out.println("Error: Please set OrganizerDataImpl before calling save dashboard");
    return false;
  }

  // Bytes are built before the existence check below, so database data is written even when the row
  // is then rejected as a duplicate; a file is only written when its path is not already present.
  byte[] dashboardBytes = toDashboardBytes();
  String absFileName = "";
  // In database mode the stored name is derived from a newly allocated ID rather than from
  // filePath.
  if(isSaveToDB)
  {
    int id = db.getNewDashboardDataID(null,null,removeAddr,3);
    absFileName = OrgUtil.createDashboardDataID(id);
    OrgUtil.setDashboardData(absFileName, dashboardBytes);
  }
  else
  {
    absFileName = OrganizerDataImpl.getPath(filePath);
    if(new PathImpl(nodeID).isPathExisted(db,absFileName))
    {
      System.out.println("Save Dashboard Error: File: "+absFileName+" already exists");
      return false;
    }
    WriteDataFile wdfile = new WriteDataFile();
    wdfile.output(dashboardBytes,absFileName);
  }

  String dsbURL = null;
  // For stored data the row's URL is built from the organizer's URL mapping; for files the
  // resolved path itself serves as the URL.
  if(isSaveToDB)
  {
    dsbURL = Util.createURL(db.getUrlMapping(null,null), absFileName);
  }
  else
  {
    dsbURL = absFileName;
  }

  PathImpl path = new PathImpl(nodeID);

  if(path.isPathExisted(db,absFileName))
  {
    System.out.println("Save Dashboard Error: File: "+absFileName+" already exists");
    return false;
  }

  // The current row count is passed into the row data as its position; e.g. with 4 rows present
  // the new row carries position 4.
  int pos = path.getRowCount(null,null);

  // replace keeps the string length, so the index found in the normalized copy is valid in
  // filePath; e.g. "q1\Sales.dsb" gives lastSlash 2 and fileName "Sales.dsb". A slash at index 0
  // is not stripped.
  int lastSlash = filePath.replace('\\','/').lastIndexOf('/');
  String fileName = filePath;
  if(lastSlash > 0)
  {
    fileName = filePath.substring(lastSlash+1);
  }
  // strip the 4-character extension from the file name
  String orgName = fileName.substring(0, fileName.length()-4);
  Object[] data = path.createRowData(userName, orgName, "", absFileName, dsbURL, pos);

  path.addRow(null,null,data,removeAddr,3);

  return true;
}

/**
 * The write order here is the blob layout: version, the int 20, the chart count with a path and a
 * position string per chart, then count-prefixed lists (shared params, drill-down, template
 * positions, label properties, template parameter types), the background string, the label
 * background list, and a fixed run of single strings. Absent lists write count 0 and absent
 * strings a placeholder, so each field keeps its slot; adding, removing or reordering a write
 * shifts everything after it.
 */
private byte[] toDashboardBytes() throws Exception
{
 ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
 DataOutputStream out = new DataOutputStream(fstream);
 out.writeInt(VERSION);
 int  freeSpace = 20;
 out.writeInt(freeSpace);

 ChartInfo chartInfos[] = qbDashboard.getChartInfos();
 // positionStr is indexed in step with chartInfos, so it needs at least as many entries.
 String[] positionStr = qbDashboard.getPositionStr();

 out.writeInt(chartInfos.length);
 for(int i=0; i<chartInfos.length; i++)
 {
   IOUtil.writeString(out,translateToPath(chartInfos[i].getChartStr()));
   IOUtil.writeString(out,positionStr[i]);
 }

 //Here write shared parameter information
 String[] sharedParamStr = qbDashboard.getSharedParamStr();
 
 if(sharedParamStr == null)
 {
   out.writeInt(0);
 }
 else
 {
   out.writeInt(sharedParamStr.length);
   for(String element : sharedParamStr)
     IOUtil.writeString(out, element);
 }

 String[] drillDownParamStr = qbDashboard.getDrillDownStr();
 if(drillDownParamStr == null)
 {
   out.writeInt(0);
 }
 else
 {
   out.writeInt(drillDownParamStr.length);
   for(String element : drillDownParamStr)
     IOUtil.writeString(out, element);
 }

 // Entries are written as "name:pos" in Hashtable enumeration order, which is unspecified, so the
 // order may differ between saves of equal tables.
 Hashtable templatePositions = qbDashboard.getTemplatePositions();
 if(templatePositions != null)
 {
   out.writeInt(templatePositions.size());
   Enumeration tpEnum = templatePositions.keys();
   while(tpEnum.hasMoreElements())
   {
     String templateName = (String)tpEnum.nextElement();
     String pos = (String)templatePositions.get(templateName);
     IOUtil.writeString(out, templateName+":"+pos);
   }
 }
 else
   out.writeInt(0);


 String[] textLabelProp = qbDashboard.getLabelProperties();
 if(textLabelProp != null)
 {
   out.writeInt(textLabelProp.length);
   for(String element : textLabelProp)
     IOUtil.writeString(out, element);
 }
 else
   out.writeInt(0);

 //Write template parameter types into dashboard data
 String[] templateParamType = qbDashboard.getTemplateParamType();
 if(templateParamType != null)
 {
   out.writeInt(templateParamType.length);
   for(String element : templateParamType)
     IOUtil.writeString(out, element);
 }
 else
   out.writeInt(0);

 //design mode: dashboard background
 String bgSetting = qbDashboard.getDbBackground();
 // always one string slot, empty when there is no background, as the reader expects
 IOUtil.writeString(out,bgSetting);

//Designer Mode: Label Title Bar Background Image
 String[] labelBGSettings = qbDashboard.getLabelBGImage();
 if(labelBGSettings != null)
 {
   out.writeInt(labelBGSettings.length);
   for(String labelBGSetting : labelBGSettings)
   {
    IOUtil.writeString(out, labelBGSetting);
   }
 }
 else
   out.writeInt(0);


//Viewer Mode: Expand panels for Swap Items
 String[] spExpPanelAttr = qbDashboard.getSpExpPanelAttrs();
 // The array is collapsed into one ';'-joined string, e.g. {"a","b"} becomes "a;b"; null or empty
 // writes the literal "none".
 if(spExpPanelAttr != null && spExpPanelAttr.length != 0)
 {
   StringBuffer buf = new StringBuffer();
   for(int i=0; i<spExpPanelAttr.length; i++)
   {
     if(i > 0)
       buf.append(";");

     buf.append(spExpPanelAttr[i]);
   }
   IOUtil.writeString(out, buf.toString());
 }
 else
   IOUtil.writeString(out, "none");


//Viewer Mode: Expand buttons for Swap Items
 String[] spExpButnAttr = qbDashboard.getSpExpButnAttrs();
 // Same ';'-join and "none" rule as the panel attributes above.
 if(spExpButnAttr != null && spExpButnAttr.length != 0)
 {
   StringBuffer buf = new StringBuffer();
   for(int i=0; i<spExpButnAttr.length; i++)
   {
     if(i > 0)
       buf.append(";");

     buf.append(spExpButnAttr[i]);
   }
   IOUtil.writeString(out, buf.toString());
 }
 else
   IOUtil.writeString(out, "none");


//Viewer Mode: IconMap for Swap Items
 String[] spExpIconMap = qbDashboard.getSpExpIconMap();
 if(spExpIconMap != null && spExpIconMap.length != 0)
 {
   StringBuffer buf = new StringBuffer();
   for(int i=0; i<spExpIconMap.length; i++)
   {
     if(i > 0)
       buf.append(";");

     buf.append(spExpIconMap[i]);
   }
   IOUtil.writeString(out, buf.toString());
 }
 else
   IOUtil.writeString(out, "none");


//Viewer Mode: Details Panel
 String spDetPanelAttr = qbDashboard.getSpDetPanelAttr();
 // Null, empty or whitespace-only values are written as "none".
 if(spDetPanelAttr != null && !spDetPanelAttr.trim().equals(""))
 {
   IOUtil.writeString(out, spDetPanelAttr);
 }
 else
 {
   IOUtil.writeString(out, "none");
 }

 String spDetParamAttr = qbDashboard.getSpDetParamAttr();
 if(spDetParamAttr != null && !spDetParamAttr.trim().equals(""))
   IOUtil.writeString(out, spDetParamAttr);
 else
   IOUtil.writeString(out, "none");

//Design Mode: Preview Options
 String dbOptions = qbDashboard.getPreviewOptions();
 // When no preview options are set, a full default option string is written instead of "none".
 if(dbOptions != null && !dbOptions.trim().equals(""))
   IOUtil.writeString(out, dbOptions);
 else
   IOUtil.writeString(out, "CanResize:false;CanMove:false;ShowToolbar:true;ShowHeader:true;RptSinglePage:false");

//Design Mode: Expand panels for Folders
 String folderAttrs = qbDashboard.getFolderAttrs();
 if(folderAttrs != null && !folderAttrs.trim().equals(""))
   IOUtil.writeString(out, folderAttrs);
 else
   IOUtil.writeString(out, "none");

//Design Mode: Combo Boxes for Parameters
 String comboParamAttrs = qbDashboard.getComboParamAttrs();
 if(comboParamAttrs != null && !comboParamAttrs.trim().equals(""))
   IOUtil.writeString(out, comboParamAttrs);
 else
   IOUtil.writeString(out, "none");
   
//Design Mode: Link Attrs for Components
 String linkAttrs = qbDashboard.getLinkAttrs();
 if(linkAttrs != null && !linkAttrs.trim().equals(""))
   IOUtil.writeString(out, linkAttrs);
 else
   IOUtil.writeString(out, "none");

//Design Mode: Z-Index Attrs for Components
String zIndexAttr = qbDashboard.getZIndexAttr();
if(zIndexAttr != null && !zIndexAttr.trim().equals(""))
  IOUtil.writeString(out, zIndexAttr);
else
  IOUtil.writeString(out, "none");
  
//Design Mode: ID Binding of all the report templates
String templateLinkToDB = qbDashboard.getTemplateLinkToDB();

// Unlike the fields above, this check and the alert check do not trim, so a whitespace-only value
// is written as it is.
if(templateLinkToDB != null && !templateLinkToDB.equals(""))
{
	IOUtil.writeString(out, templateLinkToDB);
}
else
{
	IOUtil.writeString(out, "none");
}

//Design Mode: Alert Attrs for Components
String alertAttrs = qbDashboard.getAlertAttrs();
if(alertAttrs != null && !alertAttrs.equals(""))
{
  IOUtil.writeString(out, alertAttrs);
}
else
{
  IOUtil.writeString(out, "none");
}


 // Closing the DataOutputStream flushes it into fstream; a ByteArrayOutputStream keeps its buffer
 // after close, so toByteArray still returns every byte.
 out.close();
 fstream.close();

 return fstream.toByteArray();
}

/**
 * Rewrites a chart string "name,nodeID,itemID" with an optional "-K-" suffix by inserting -NODE-
 * and -ITEM- parts looked up in the organizer. E.g. "Sales,12,3-K-p" gives paramList "-K-p",
 * itemID 3, nodeID 12 and name "Sales", and yields "Sales,12,3-NODE-<node text>-ITEM-<item
 * text>-K-p". The IDs come from the last two commas, so the name may itself contain commas.
 */
private String translateToPath(String chartPath)
{
  int idx = chartPath.indexOf("-K-");
  String tmp = chartPath;
  String paramList = "";
  // idx > 0 rather than >= 0, so a "-K-" at the very start is not split off as a suffix.
  if(idx > 0)
  {
    tmp = chartPath.substring(0,idx);
    paramList = chartPath.substring(idx);
  }
  int lastIdx = tmp.lastIndexOf(',');
  int itemID = Integer.valueOf(tmp.substring(lastIdx+1));
  
  String name = tmp.substring(0,lastIdx);
  lastIdx = name.lastIndexOf(',');

  int nodeID = Integer.valueOf(name.substring(lastIdx+1));
  name = name.substring(0, lastIdx);

  String nodeStr = "";
  String itemStr = "";
  // A failed lookup is only printed; nodeStr and itemStr then stay empty and the string is still
  // built.
  try
  {
    OrganizerNode rootNode = db.getRootNode(null,null);
    OrganizerNode nodeObj = rootNode.findChild(nodeID);
    nodeStr = Util.getNodeToString(nodeObj);
    // The item text is column 0 of row itemID in the node's table.
    itemStr = (String)nodeObj.getTable().getValueAt(null,null,itemID,0);
  }
  catch(Exception ex)
  {
    ex.printStackTrace();
  }
  return name+","+nodeID+","+itemID+"-NODE-"+nodeStr+"-ITEM-"+itemStr+paramList;
}

public OrganizerDataImpl getDb()
{
  return db;
}

public void setDb(OrganizerDataImpl db)
{
  this.db = db;
}
}
