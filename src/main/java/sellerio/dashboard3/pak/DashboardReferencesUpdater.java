/*
 * Rewrites an unpacked dashboard file so that its template and image references point to where the
 * PAK entries were placed. updateReferences loads the attributes from the main entry's disk path
 * and rewrites template IDs in templates, drilldowns, shared parameters, folders, links and
 * z-index entries. It then maps image paths, serializes the dashboard in memory and overwrites the
 * same file. Template IDs take the form name,nodeID,itemID, built by getIdForDashboard from the
 * new organizer location. Image paths are normalized as in DashboardPacker, matched to an original
 * entry by disk path, and replaced with the URL of the new entry that has the same entry name.
 */
package sellerio.dashboard3.pak;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.pak.AbstractReferencesUpdater;
import sellerio.common.pak.PakEntry;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.dashboard3.api.DashboardLoader;
import sellerio.dashboard3.api.DashboardSaver;
import sellerio.dashboard3.components.AlertAttr;
import sellerio.dashboard3.components.Background;
import sellerio.dashboard3.components.ComboSharedParam;
import sellerio.dashboard3.components.DashboardAttributes;
import sellerio.dashboard3.components.DrillDownInfo;
import sellerio.dashboard3.components.ExpandedSharedParam;
import sellerio.dashboard3.components.FolderAttributes;
import sellerio.dashboard3.components.SharedParam;
import sellerio.dashboard3.components.TemplateInfo;
import sellerio.dashboard3.components.TemplateParamForShare;
import sellerio.dashboard3.components.TextLabel;
import sellerio.dashboard3.components.ZIndexAttr;
import sellerio.reportdesigner.report.WriteDataFile;

public class DashboardReferencesUpdater extends AbstractReferencesUpdater {
  private final static Logger LOGGER = Logger.getLogger(DashboardReferencesUpdater.class.getName());

  /**
   * Loaded in updateReferences and changed in place by both update methods before it is saved.
   */
  DashboardAttributes dashboardAttr;
  String userName;

  public DashboardReferencesUpdater(PakEntry mainPakEntry) {
    // Uses an empty user name when loading the dashboard.
    this(mainPakEntry, "");
  }

  public DashboardReferencesUpdater(PakEntry mainPakEntry, String userName){
    this.mainPakEntry = mainPakEntry;
    this.userName = userName;
  }

  @Override
  public void updateReferences(PakEntry originalPakEntries[],
                               PakEntry[] newPakEntries) throws Exception {
    String path = mainPakEntry.getFullDiskPath();
    DashboardLoader loader = new DashboardLoader();
    dashboardAttr = loader.loadDBAttributes(path, userName);
    // Any exception from the template step propagates before saving, so the file on disk is left
    // unchanged.
    updateTemplatePaths(newPakEntries);
    updateImagePaths(originalPakEntries, newPakEntries);
    DashboardSaver saver = new DashboardSaver();
    ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
    saver.saveDashboard(fstream, dashboardAttr);
    WriteDataFile wdfile = new WriteDataFile();
    // Overwrites the dashboard file at the path it was loaded from.
    wdfile.output(null, fstream.toByteArray(), path);

  }
  private void updateTemplatePaths(PakEntry[] pakEntries) throws Exception{
    TemplateInfo[] templateInfos = dashboardAttr.getTemplateInfos();
    for(int i = 0; templateInfos != null && i < templateInfos.length; i++){
      String templateInfoID = templateInfos[i].getTemplateID();
      PakEntry pakEntry = getPakEntryByName(pakEntries, templateInfoID);
      // Every template must be both unpacked and inserted into the organizer. Otherwise the whole
      // update fails and nothing is written.
      if(!pakEntry.unpackFile || !pakEntry.insertToOrganizer){
        throw new Exception(LanguageEncoder.getText("All templates from dashbord PAK must be inserted to Organizer\nif you want to unpack main dashboard file"));
      }
      // The name, node and item are taken from the entry's new organizer location.
      templateInfos[i].setName(QbUtil.convertToHTMLFileName(pakEntry.organizerName));
      templateInfos[i].setNodeID(pakEntry.nodeID);
      templateInfos[i].setItemID(pakEntry.itemID);
      AlertAttr alertAttr = templateInfos[i].getAlertAttr();
      if (alertAttr != null) {
        // Alerts refer to their template by its dashboard ID, so the ID must follow the template's
        // new location.
        alertAttr.setTemplateInfoID(getIdForDashboard(pakEntry));
      }
    }

    //ddInfos = drilldown attributes
    DrillDownInfo[] ddInfos = dashboardAttr.getDrilldowns();
    for(int i = 0; ddInfos != null && i < ddInfos.length; i++){
      // Only the destination entry is checked for unpacking and insertion; the source ID is
      // remapped without that check.
      PakEntry pakEntry = getPakEntryByName(pakEntries, ddInfos[i].getDestTemplateInfoID());
      if(!pakEntry.unpackFile || !pakEntry.insertToOrganizer){
        //every template must be inserted to Organizer,
        //otherwise the exception is thrown
        throw new Exception(LanguageEncoder.getText("All templates from dashbord PAK must be inserted to Organizer\nif you want to unpack main dashboard file"));
      }
      ddInfos[i].setDestTemplateInfoID(getIdForDashboard(pakEntry));
      // The destination path becomes the disk path of the unpacked entry.
      ddInfos[i].setDestPath(pakEntry.getFullDiskPath());
      ddInfos[i].setSrcTemplateInfoID(getIdForDashboard(getPakEntryByName(pakEntries, ddInfos[i].getSrcTemplateInfoID())));

    }

    SharedParam[] sharedParams = dashboardAttr.getSharedParams();
    for(int i = 0; sharedParams != null && i < sharedParams.length; i++){
      Vector tpList = sharedParams[i].getTemplateParamList();

      // Each parameter shared between templates names its template by dashboard ID.
      for(int j=0; j<tpList.size(); j++){
        TemplateParamForShare tpfs = (TemplateParamForShare)tpList.elementAt(j);
        String oldName = tpfs.getTemplateInfoID();
        PakEntry pakEntry = getPakEntryByName(pakEntries, oldName);
        tpfs.setTemplateInfoID(getIdForDashboard(pakEntry));
      }
    }

    FolderAttributes[] folders = dashboardAttr.getFolders();
    for(int i = 0; folders != null && i < folders.length; i++){
      String[] templateInfoIDList = folders[i].getTemplateList();
      for(int j = 0; j < templateInfoIDList.length; j++){
        // The folder's ID array is rewritten element by element and then set back.
        templateInfoIDList[j] = getIdForDashboard(getPakEntryByName(pakEntries, templateInfoIDList[j]));
      }
      folders[i].setTemplateList(templateInfoIDList);
    }

    DrillDownInfo[] links = dashboardAttr.getLinkAttrs();
    List<DrillDownInfo> linksList = new ArrayList<DrillDownInfo>();
    // The link array is rebuilt in the original order. A link is dropped when its destination
    // lookup throws. A failing source lookup is not caught and aborts the update.
    for(int i = 0; links != null && i < links.length; i++){
      String destTemplateID = links[i].getDestTemplateInfoID();
      String srcTemplateID = links[i].getSrcTemplateInfoID();
      srcTemplateID = getIdForDashboard(getPakEntryByName(pakEntries, srcTemplateID));
      try{
        destTemplateID = getIdForDashboard(getPakEntryByName(pakEntries, destTemplateID));
      } catch(Exception ex){
        continue; //the template was not found in the PAK file, so we skip this link
      }

      links[i].setDestTemplateInfoID(destTemplateID);
      links[i].setSrcTemplateInfoID(srcTemplateID);
      linksList.add(links[i]);
    }
    dashboardAttr.setLinkAttrs(linksList.toArray(new DrillDownInfo[linksList.size()]));


    ZIndexAttr[] zAttr = dashboardAttr.getZIndexAttrs();
    for (int i = 0; zAttr != null && i < zAttr.length; i++) {
       // Only z-index entries of type "Template" carry a template ID in their name, and the others
       // are left as they are.
       if (zAttr[i].getType().equals("Template")) {
         String tinfoID = zAttr[i].getName();
         tinfoID= getIdForDashboard(getPakEntryByName(pakEntries, tinfoID));
         zAttr[i].setName(tinfoID);
       }
    }
  }

  private void updateImagePaths(PakEntry[] originalPakEntries, PakEntry[] newPakEntries) throws Exception{
    Background bgAttr = dashboardAttr.getBackground();
    String bgImageURL = bgAttr.getBgImgURL();
    // Text labels below are passed even when empty or "none", because getNewFilePath returns such
    // values unchanged.
    if(bgImageURL != null && !bgImageURL.equals("") && !bgImageURL.equals("none")){
      bgImageURL = getNewFilePathNoFail(originalPakEntries, newPakEntries, bgImageURL, false);
      bgAttr.setBgImgURL(bgImageURL);
    }


    TextLabel[] textLabels = dashboardAttr.getTextLabels();
    for(int i = 0; textLabels != null && i < textLabels.length; i++){
      bgImageURL = textLabels[i].getBgImageURL();
      bgImageURL = getNewFilePathNoFail(originalPakEntries, newPakEntries, bgImageURL, false);
      textLabels[i].setBgImageURL(bgImageURL);
    }

    ExpandedSharedParam[] expSp = dashboardAttr.getExpSpList();
    for (int i = 0; expSp != null && i<expSp.length; i++)
    {
        // The url(...) wrapper is removed before mapping, so the stored value becomes a plain
        // path.
        bgImageURL = DashboardPacker.getPureBGImageUrl(expSp[i].getPanelAttr().getBgImageURL());
        if (bgImageURL!=null && bgImageURL.trim().length() != 0)
        {
            bgImageURL = getNewFilePathNoFail(originalPakEntries, newPakEntries, bgImageURL, false);
            expSp[i].getPanelAttr().setBgImageURL(bgImageURL);
        }
    }

    //update images
    for(int i = 0; expSp != null && i < expSp.length; i++){
      Vector butnImageMap = expSp[i].getButnImageMap();
      for(int j = 0; butnImageMap != null && j < butnImageMap.size(); j++){
        String[] pair = (String[])butnImageMap.elementAt(j);
        bgImageURL = pair[1];
        bgImageURL = getNewFilePathNoFail(originalPakEntries, newPakEntries, bgImageURL, false);
        // The pair array is updated in place, so the button image map needs no setter.
        pair[1] = bgImageURL;
      }
    }

    for(int i = 0; expSp != null && i < expSp.length; i++) {
      bgImageURL = expSp[i].getButnAttr().getBgImageURL();
      if(bgImageURL != null && !bgImageURL.equals("") && !bgImageURL.equals("none")){
        bgImageURL = getNewFilePathNoFail(originalPakEntries, newPakEntries,
            DashboardPacker.getPureBGImageUrl(bgImageURL), false);
        expSp[i].getButnAttr().setBgImageURL(bgImageURL);
      }
    }

    if(dashboardAttr.getDetParamPanel() != null){
      bgImageURL = dashboardAttr.getDetParamPanel().getBgImageURL();
      if(bgImageURL != null && !bgImageURL.equals("") && !bgImageURL.equals("none")){
        bgImageURL = getNewFilePathNoFail(originalPakEntries, newPakEntries, bgImageURL, false);
        dashboardAttr.getDetParamPanel().setBgImageURL(bgImageURL);
      }
    }
    ComboSharedParam[] combo = dashboardAttr.getComboParams();
    for(int i = 0; combo != null && i < combo.length; i++){
      bgImageURL = combo[i].getBgImageURL();
      if(bgImageURL != null && !bgImageURL.equals("") && !bgImageURL.equals("none")){
        bgImageURL = getNewFilePathNoFail(originalPakEntries, newPakEntries,
            DashboardPacker.getPureBGImageUrl(bgImageURL), false);
        combo[i].setBgImageURL(bgImageURL);
      }
    }
  }

  /**
   * A failed lookup is logged as a warning and the old path is kept, so one missing image does not
   * stop the update. An entry not marked for unpacking makes getNewFilePath return null, and that
   * null is stored.
   */
  private String getNewFilePathNoFail(PakEntry[] originalEntries, PakEntry[] newEntries, String oldPath, boolean isEncoded){
    try{
      return getNewFilePath(originalEntries, newEntries, oldPath, isEncoded);
    } catch(Exception e){
        LOGGER.log(Level.WARNING, "PAK entry not found", e);
      return oldPath;
    }
  }

  /**
   * Local paths go through the same normalization as DashboardPacker.addToOtherFilesList, so
   * "img/bg.png" becomes "Dashboard/img/bg.png". When possible, the path is made relative to the
   * server working directory and then matched against the original entries' full disk paths. http
   * and https URLs pass through unchanged, and the isEncoded flag decodes the input and encodes
   * the result.
   */
  private String getNewFilePath(PakEntry[] originalEntries, PakEntry[] newEntries, String oldPath, boolean isEncoded) throws Exception{
    if (oldPath == null || oldPath.length() == 0
        || oldPath.equals("none") || oldPath.equals("_$_none_$_")) {
      return oldPath;
    }
    if(isEncoded)
      oldPath = URLDecoder.decode(oldPath, "UTF-8");
    if (!oldPath.toLowerCase().startsWith("http://")
        && !oldPath.toLowerCase().startsWith("https://"))
    {
        File file = new File(oldPath);
        if(!file.isAbsolute()){
          oldPath = "Dashboard/"+oldPath;
        }
    }
    String relativePath = QbUtil.createRelativePath(oldPath,
      ServerMessage.getWorkingDirectory());
    // A null result from createRelativePath keeps the path as it was before.
    if (relativePath != null) {
      oldPath = relativePath;
    }
    String newPath;
    if(!oldPath.toLowerCase().startsWith("http://") && !oldPath.toLowerCase().startsWith("https://")){
      PakEntry pakEntry = getPakEntryByOriginalPath(originalEntries, newEntries, oldPath);
      if(!pakEntry.unpackFile)
        return null;
      newPath = pakEntry.url;
    } else
      newPath = oldPath;
    if(isEncoded)
      newPath = URLEncoder.encode(newPath, "UTF-8");
    return newPath;
  }

  private PakEntry getPakEntryByOriginalPath(PakEntry[] originalEntries, PakEntry[] newEntries, String originalPath) throws Exception{
    // The match is a linear scan with exact string equality. The new entry is then found by the
    // original entry's name.
    for(int i = 0; i < originalEntries.length; i++){
      if(originalEntries[i].getFullDiskPath().equals(originalPath))
        return getPakEntryByName(newEntries, originalEntries[i].entryName);
    }
    throw new Exception("Entry "+originalPath+" not found in the PAK file");
  }



  private String getIdForDashboard(PakEntry pakEntry){
    // A converted organizer name, node 4 and item 17 give "name,4,17", the form DashboardPacker
    // parses from drilldown IDs.
    return QbUtil.convertToHTMLFileName(pakEntry.organizerName)+","+pakEntry.nodeID+","+pakEntry.itemID;
  }
}
