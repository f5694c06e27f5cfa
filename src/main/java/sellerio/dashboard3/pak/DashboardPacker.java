/*
 * Gathers the templates and images that a dashboard file references, so they can be packed
 * alongside it. readAllPaths loads the dashboard's attributes into dba and then fills the
 * inherited parallel vectors. For templates, these are the name keys, disk paths, organizer names
 * and organizer paths. For other files, they are the image paths and their names inside the PAK.
 * Templates come from the dashboard's TemplateInfo list and from drilldown destinations whose
 * source template is in that list. Images come from the background, text labels, shared parameter
 * panels and buttons, combo parameters and parameter panels. Template disk paths are read from the
 * organizer database after a read-permission check.
 */
package sellerio.dashboard3.pak;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.Vector;

import sellerio.common.pak.AbstractFilePacker;
import sellerio.common.util.internal.QbUtil;
import sellerio.dashboard3.api.DashboardLoader;
import sellerio.dashboard3.components.ComboSharedParam;
import sellerio.dashboard3.components.DashboardAttributes;
import sellerio.dashboard3.components.DrillDownInfo;
import sellerio.dashboard3.components.ExpandedSharedParam;
import sellerio.dashboard3.components.TemplateInfo;
import sellerio.dashboard3.components.TextLabel;
import sellerio.reportorganizer.data.DataTreeDatabase;
import sellerio.reportorganizer.data.OrganizerDataImpl;
import sellerio.reportorganizer.data.OrganizerNode;
import sellerio.reportorganizer.data.PathImpl;
import sellerio.reportorganizer.data.Util;

public class DashboardPacker extends AbstractFilePacker{

  /**
   * Set by readAllPaths; every other reader of dashboard data uses it, so readAllPaths must run
   * first.
   */
  private DashboardAttributes dba;

  public DashboardPacker(String dsbFilePath, String username) {
    super(dsbFilePath, username);
    PAK_TYPE = 1;
  }

  /**
   * reads the template and image paths
   * referenced by the dashboard
   */
   @Override
  protected void readAllPaths() throws Exception {
    // Templates are read before images, and both depend on dba being loaded here.
    dba = new DashboardLoader().loadDBAttributes(mainFilePath, username);
    readTemplatePaths();
    readImagePaths();
  }


  private void readTemplatePaths() throws Exception{
    TemplateInfo[] tInfo = dba.getTemplateInfos();
    DrillDownInfo[] dInfo = dba.getDrilldowns();
    // The four vectors are parallel: index i in each describes the same template. The sum of both
    // array lengths is an upper bound on their size.
    templateNames = new Vector(tInfo.length + dInfo.length);
    templatePaths = new Vector(tInfo.length + dInfo.length);
    templateOrganizerPaths = new Vector(tInfo.length + dInfo.length);
    templateOrganizerNames = new Vector(tInfo.length + dInfo.length);

    //read templates from TemplateInfo
    for(int i = 0; tInfo != null && i < tInfo.length; i++){             //TInfo
      // Throws when the user may not read the item, which aborts the whole path collection.
      String path = getDiskPath(tInfo[i].getName(), tInfo[i].getNodeID(), tInfo[i].getItemID());

      // The extension keeps its dot: a path ending in "b.rpt" gives ".rpt", and a path with no dot
      // gives "".
      int idx = path.lastIndexOf('.');
      String extension = "";
      if (idx >= 0) {
        extension = path.substring(idx);
      }

      // Key format is name,nodeID,itemID plus extension, e.g. Sales, 4, 17 and ".rpt" give
      // "Sales,4,17.rpt". Drilldowns build the same form, so their duplicates are detected.
      templateNames.add(tInfo[i].getName()+","+tInfo[i].getNodeID()+","+tInfo[i].getItemID()+extension); //extension is added to distinguish between template with the same id and name but different extensions
      templatePaths.add(path);
      // The key keeps the name as stored, while the organizer name is URL-decoded as UTF-8.
      templateOrganizerNames.add(URLDecoder.decode(tInfo[i].getName(), "UTF-8"));
      templateOrganizerPaths.add(getOrganizerPath(tInfo[i].getNodeID()));
    }

    //read templates from DrillDowns
    for(int i = 0; dInfo != null && i < dInfo.length; i++){             //DDInfo
      // A drilldown is packed only when its source template ID matches a template in the
      // dashboard's TemplateInfo list.
      String srcTemplateId = dInfo[i].getSrcTemplateInfoID();
      boolean found = false;
      for(TemplateInfo templateInfo : tInfo)
      {
        if (srcTemplateId.equals(templateInfo.getTemplateID()))
        {
          found = true;
          break;
        }
      }
      if (!found)
        continue;
     //first we read the name and ids of the template ("name,nodeID,itemID")
      String nameWithIds = dInfo[i].getDestTemplateInfoID();
      String tmp = nameWithIds;
      int lastIdx = tmp.lastIndexOf(',');
      // The ID string is parsed from the right, so commas inside the name survive. "A,B,4,17"
      // gives item 17, node 4 and name "A,B". A non-numeric part makes Integer.valueOf throw.
      int itemID = Integer.valueOf(tmp.substring(lastIdx + 1));
      tmp = tmp.substring(0, lastIdx);

      lastIdx = tmp.lastIndexOf(',');
      int nodeID = Integer.valueOf(tmp.substring(lastIdx + 1));
      String name = tmp.substring(0, lastIdx);

         //now we can get the disk path of the template
      String path = getDiskPath(name, nodeID, itemID);
      int idx = path.lastIndexOf('.');
      String extension = "";
      if (idx >= 0) {
        extension = path.substring(idx);
      }

      // Skips destinations already added, such as a drilldown target that is also shown on the
      // dashboard.
      if(!templateNames.contains(nameWithIds+extension)) //extension is added to distinguish between template with the same id and name but different extensions
      {
        templateNames.add(nameWithIds+extension);
        templatePaths.add(path);
        templateOrganizerNames.add(URLDecoder.decode(name, "UTF-8"));
        templateOrganizerPaths.add(getOrganizerPath(nodeID));
      }
    }
  }

  private void readImagePaths(){
    // Parallel vectors: otherFilePaths holds source paths, and otherFileNames holds the matching
    // "images/..." entry names.
    otherFileNames = new Vector();
    otherFilePaths = new Vector();
    // Null, empty and "none" values are ignored by addToOtherFilesList, so unset images add
    // nothing.
    addToOtherFilesList(dba.getBackground().getBgImgURL());

    TextLabel[] textLabels = dba.getTextLabels();
    for(TextLabel textLabel : textLabels){
      addToOtherFilesList(textLabel.getBgImageURL());
    }

    ExpandedSharedParam[] expSp = dba.getExpSpList();
    if(expSp != null){
      for (ExpandedSharedParam element : expSp) {
        // Panel, button and combo backgrounds can be in CSS url(...) form, so they are unwrapped
        // first. Text-label and parameter-panel URLs are passed as they are.
        addToOtherFilesList(getPureBGImageUrl(element.getPanelAttr().getBgImageURL()));
      }
      for (ExpandedSharedParam element : expSp) {
        Vector butnImageMap = element.getButnImageMap();
        for (int j = 0; j < butnImageMap.size(); j++) {
          // The second element of each pair is the image path.
          String[] pair = (String[]) butnImageMap.elementAt(j);
          if(!pair.equals("none"))
            addToOtherFilesList(pair[1]);
        }
      }
      for (ExpandedSharedParam element : expSp) {
        addToOtherFilesList(getPureBGImageUrl(element.getButnAttr().getBgImageURL()));
      }
    }

    if(dba.getDetParamPanel() != null)
      addToOtherFilesList(dba.getDetParamPanel().getBgImageURL());

    ComboSharedParam[] combo = dba.getComboParams();
    if(combo != null){
      for (ComboSharedParam element : combo) {
        addToOtherFilesList(getPureBGImageUrl(element.getBgImageURL()));
      }
    }

    if (dba.getPseqParamPanel() != null)
      addToOtherFilesList(dba.getPseqParamPanel().getBgImageURL());

  }


  private static final String URL = "url(";
  /**
   * When the value starts with "url(" (any case), the method drops those four characters and the
   * final character, then URL-decodes the rest. Surrounding quotes are stripped afterwards, so
   * url(%22bg.png%22) becomes bg.png. If decoding fails, the raw value goes on to the quote
   * stripping. DashboardReferencesUpdater also calls this method.
   */
  public static String getPureBGImageUrl(String url) {
    String imgUrl = url;
    if ((url != null) && (url.toLowerCase().startsWith(URL))) {
      try {
        imgUrl = URLDecoder.decode(url.substring(URL.length(), url.length() - 1), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

    }

    return removeStartingEndingDoubleQuotesFromUrlString(imgUrl);
  }

  /**
   * Returns the new "images/..." entry name, or null when the path is a none marker or already
   * listed. Local relative paths are prefixed with "Dashboard/", and http and https URLs are kept
   * as they are. Duplicates are detected on the adjusted path.
   */
  private String addToOtherFilesList(String path){
    if(path == null || path.length() == 0 || path.equals("none") || path.equals("_$_none_$_")){
      return null;
    }
    String result = null;
    path = removeStartingEndingDoubleQuotesFromUrlString(path);
    if (!path.toLowerCase().startsWith("http://") && !path.toLowerCase().startsWith("https://" ))
    {
        File file = new File(path);
        if(!file.isAbsolute()){
          path = "Dashboard/"+path;
        }
    }
    if(!otherFilePaths.contains(path)){
      otherFilePaths.add(path);
      result =  "images/"+getFileNameForPak(path);
      otherFileNames.add(result);
    }
    return result;
  }


  /**
   * Removes the first and last character if both are double quotations "
   * or returns the given String if the instructions above are not satisfied
   *
   * @param url String url
   * @return String
   */
  private static String removeStartingEndingDoubleQuotesFromUrlString(String url){
      String urlPath = url;
      // The length must exceed 2, so a lone quote or a bare pair of quotes is returned unchanged.
      if ((url != null) && (url.length() > 2)
             && url.startsWith("\"") && url.endsWith("\"")) {
              urlPath = url.substring(1, url.length() - 1);
      }
      return urlPath;
  }

  /**
   * Makes the entry name unique under "images/". If logo.png is taken, it tries logo_1.png,
   * logo_2.png and so on. The split is at the first dot, so "a.b.png" becomes "a_1.b.png".
   */
  private String getFileNameForPak(String path){
    String name = QbUtil.getFileNameForPak(path);
    String nameWithoutExtension;
    String extension;
    int idx = name.indexOf('.');
    if (idx >= 0) {
      nameWithoutExtension = name.substring(0, idx);
      extension = name.substring(idx);
    }
    else {
      nameWithoutExtension = name;
      extension = "";
    }

    int i = 1;
    while(true){
      // The check runs against names already added, so this must be called before the result is
      // added to otherFileNames.
      if(!otherFileNames.contains("images/"+name))
        break;
      else
        name = nameWithoutExtension + "_" + i++ + extension;
    }
    return name;
  }

  private String getDiskPath(String name, int nodeID, int itemID) throws Exception{
    Connection conn = OrganizerDataImpl.getConnection();
    PathImpl pathImpl = new PathImpl(nodeID);
    // The value in column 5 is used as the owner ID for the read-permission check.
    String ownerID = (String) pathImpl.getValueAt(conn, itemID,5);
    if (!OrganizerDataImpl.canReadFile(username, itemID, ownerID)) {
      String path = getOrganizerPath(nodeID);
      throw new Exception("Cannot read file " + path + "/" + name + " from Organizer.\nThe file does not exist or you don't have sufficient privileges.");
    }
   // we get the disk path of the source file
    String path = (String)pathImpl.getValueAt(conn, itemID,3);
    // Column 3 is read as the disk path, and column 4 is used when column 3 is null or empty.
    if(path == null || path.equals(""))
	path = (String)pathImpl.getValueAt(conn, itemID,4);
    return path;
  }

  /**
   * Organizer tree root, loaded lazily on the first getOrganizerPath call and reused for later
   * lookups.
   */
  private OrganizerNode rootNode = null;
  /*
   * @return the organizer path of the orgNode
   */
  private String getOrganizerPath(int nodeID) throws Exception{
    if (rootNode == null){
      rootNode = DataTreeDatabase.getTreeNode(0, true);
    }
    OrganizerNode node = rootNode.findChild(nodeID); //returns the root node for subnodeID=0
    return Util.nodeToString(node);
  }

}
