/*
 * Serializes a dashboard, given as JSON text, into a versioned binary stream and stores it either
 * as a dashboard data record or as a file, then records its location in an organizer node's row
 * table. saveDashboard() chooses between a new save and an overwrite, and an overwrite first
 * checks the user's modify permission. Both paths build the whole stream in memory before touching
 * storage. The results reach the caller as JSON strings with success, message, itemID and filePath
 * keys. Serialization writes its sections in one fixed order, so any reader must consume them in
 * the same order. During a save, filePath and itemID are rewritten in place.
 */
package sellerio.dashboard3.api;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.OrgUtil;
import sellerio.dashboard3.components.AlertAttr;
import sellerio.dashboard3.components.ComboSharedParam;
import sellerio.dashboard3.components.DashboardAttributes;
import sellerio.dashboard3.components.DashboardOptions;
import sellerio.dashboard3.components.DetSPPanelAttributes;
import sellerio.dashboard3.components.DrillDownInfo;
import sellerio.dashboard3.components.ExpandedSharedParam;
import sellerio.dashboard3.components.FloatOrderAttributes;
import sellerio.dashboard3.components.FolderAttributes;
import sellerio.dashboard3.components.ImageLabel;
import sellerio.dashboard3.components.PseqPanelAttributes;
import sellerio.dashboard3.components.TemplateInfo;
import sellerio.dashboard3.components.TextLabel;
import sellerio.dashboard3.components.ZIndexAttr;
import sellerio.reportdesigner.report.WriteDataFile;
import sellerio.reportorganizer.data.DashboardDataTable;
import sellerio.reportorganizer.data.OrganizerDataImpl;
import sellerio.reportorganizer.data.OrganizerNode;
import sellerio.reportorganizer.data.PathImpl;
import sellerio.reportorganizer.data.UserPermission;
import sellerio.reportorganizer.data.Util;

public class DashboardSaver  {
	
	/**
	 * Written as the first int of every stream that saveDashboard(OutputStream,
	 * DashboardAttributes) produces.
	 */
	public static final int VERSION = 6;
	
	public static final String JSON_KEY_SUCCESS = "success";
	public static final String JSON_KEY_MESSAGE = "message";
	
	public static final String JSON_KEY_NODEID = "nodeID";
	public static final String JSON_KEY_ITEMID = "itemID";
	public static final String JSON_KEY_FILEPATH = "filePath";
	
	public static final String FILE_EXTENSION = ".dsb";
	
	/**
	 * Organizer node whose row table holds the dashboard entry; a PathImpl is built on it for
	 * every row read or write.
	 */
	private int nodeID;
	/**
	 * Row of the dashboard within that node; doOverwrite rejects negative values and may replace
	 * this with the value returned by updateDashboardOrgPath.
	 */
	private int itemID;
	private String filePath;
	/**
	 * Display name; getUniqueFileName also builds the stored file name from it, and addToOrganizer
	 * uses it as the row's name.
	 */
	private String fileName;
	/**
	 * True stores the bytes through OrgUtil as dashboard data; false writes a .dsb file under
	 * filePath.
	 */
	private boolean saveToDB;
	
	private OrganizerDataImpl db;
	private boolean overwrite;
	private String remoteAddr;
	private String userName;	
	
	/**
	 * Parsed once by the constructor and serialized by both save paths.
	 */
	private DashboardAttributes dashboardAttr;
	
	/**
	 * This form sets no dashboardAttr, and no setter exists for it, so it suits direct calls to
	 * saveDashboard(OutputStream, DashboardAttributes) that pass their own attributes.
	 */
	public DashboardSaver () {
		
	}
	
	public DashboardSaver (int nodeID, int itemID,  String filePath, 
			String fileName, String dashboardData,
			boolean saveToDB, OrganizerDataImpl db, boolean overWrite,
			String remoteAddr, String userName ) {
		
		this.nodeID = nodeID;
		this.itemID = itemID;
		this.filePath = filePath;
		this.fileName = fileName;
		this.saveToDB = saveToDB;
		this.db = db;
		this.overwrite = overWrite;
		this.remoteAddr = remoteAddr;
		this.userName = userName;
		
		// Parsing happens here, so saveDashboard() works on the attributes as they were at
		// construction time.
		setupDashboardAttr(dashboardData);		
	}	

	private void setupDashboardAttr(String dashboardData) {
		JSONObject dbJObj = null;
		try {
			dbJObj = new JSONObject(dashboardData);
			this.dashboardAttr = new DashboardAttributes (dbJObj);
		} catch (JSONException e) {
				
		}
		
	}

	/**
	 * Any exception from the permission check, serialization or storage becomes {success:false,
	 * message:<exception message>}, so the caller always gets a JSON string and never an
	 * exception.
	 */
	public  String saveDashboard() {
		JSONObject msgJO = new JSONObject();
		boolean isWriteable = false;
		try {
			if (overwrite) {
				// Admins pass at once; other users need a permission record on itemID with
				// canModify set.
				isWriteable = canWrite(userName, itemID);
				if (!isWriteable) {
					msgJO.put(JSON_KEY_SUCCESS, false);
					msgJO.put(JSON_KEY_MESSAGE, "The file is not writeable");
					return msgJO.toString();			
				} else {
					return doOverwrite();
				}						
			} else {
				return doSave();
			}
		} catch (Exception e) {
			try {
				msgJO.put(JSON_KEY_SUCCESS, false);
				msgJO.put(JSON_KEY_MESSAGE, e.getMessage());
			} catch (JSONException je) {
				je.printStackTrace();
			}
			e.printStackTrace();
			return msgJO.toString();
		}	
				
	}

	/**
	 * Serializes first, then stores, then adds a new organizer row, and returns the new item ID
	 * with the stored path or data key.
	 */
	private String doSave() throws Exception {
		
		JSONObject msgJO = new JSONObject();
		ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
		this.saveDashboard(fstream, this.dashboardAttr);
		String absFileName = "";
		if (this.saveToDB) {
			// A database save gets a fresh data ID, which OrgUtil turns into the key used both for
			// storage and as the row's path.
			int id = db.getNewDashboardDataID(null, null, remoteAddr, 3);
			absFileName = OrgUtil.createDashboardDataID(id);			
			OrgUtil.setDashboardData(absFileName, fstream.toByteArray());
		}
		else {							
			// Normalizes the folder so the file name can be appended directly, e.g. "C:\dash "
			// becomes "C:/dash/".
			this.filePath = this.filePath.replace('\\', '/').trim();
			if (!this.filePath.endsWith("/"))
				this.filePath = this.filePath + "/";
			// The timestamp suffix keeps two saves with the same display name from writing to the
			// same file.
			String userFileName = getUniqueFileName(this.fileName); 
			absFileName = OrganizerDataImpl.getPath(this.filePath + userFileName + FILE_EXTENSION);
			WriteDataFile wdfile = new WriteDataFile();
			wdfile.output(null, fstream.toByteArray(), absFileName);						 		
		}
		// Uses the display name for the row, not the unique stored name.
		int itemID = addToOrganizer(absFileName, this.fileName );
		msgJO.put(JSON_KEY_SUCCESS, true);
		msgJO.put(JSON_KEY_ITEMID, itemID);
		msgJO.put(JSON_KEY_FILEPATH, absFileName);
		return msgJO.toString();
	}
	
	/**
	 * Handles four cases: DB to DB rewrites the same key; file to file rewrites the same file; a
	 * change of storage type writes the new copy, points the row at it, and only then removes the
	 * old copy.
	 */
	private String doOverwrite() throws Exception {
		
		JSONObject msgJO = new JSONObject();
		if (this.itemID < 0) {
			msgJO.put(JSON_KEY_SUCCESS, false);
			msgJO.put(JSON_KEY_MESSAGE, "The Item ID is not specified or lost");
			return msgJO.toString();					
		}
		ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
		this.saveDashboard(fstream, this.dashboardAttr);
		
		PathImpl path = new PathImpl(this.nodeID);
		// Column 3 of the row holds the stored path or data key, the same column that
		// updateDashboardOrgPath writes.
		String origFilePath = (String) path.getValueAt(null, null, this.itemID, 3);
		// Decides whether the existing content lives in dashboard data or in a file, which selects
		// the branch below.
		boolean origSaveToDB = OrgUtil.isDashboardData(origFilePath);
		String absFileName = "";
				
		if (this.saveToDB) {
			if (origSaveToDB) {
				absFileName = origFilePath;
				OrgUtil.setDashboardData(absFileName, fstream.toByteArray());
			} else {
				int id = db.getNewDashboardDataID(null, null, remoteAddr, 3);
				absFileName = OrgUtil.createDashboardDataID(id);			
				OrgUtil.setDashboardData(absFileName, fstream.toByteArray());
				// The row is repointed before the old file is deleted, so a failed update throws
				// and leaves the old file still referenced.
				this.itemID = updateDashboardOrgPath(this.nodeID, this.itemID, absFileName, this.saveToDB);
				if (this.itemID == -1) throw new Exception("The organizer path could not be updated");
				// Runs only after the new data and the row update have both succeeded.
				db.deleteFile(origFilePath);
			}
			
		}
		else {
			if (origSaveToDB) {
				this.filePath = this.filePath.replace('\\', '/').trim();
				if (!this.filePath.endsWith("/"))
					this.filePath = this.filePath + "/";
				// Moving from DB to a file needs a new unique file name, exactly as a fresh save
				// does.
				String userFileName = getUniqueFileName(this.fileName); 
				absFileName = OrganizerDataImpl.getPath(this.filePath + userFileName + FILE_EXTENSION);
				WriteDataFile wdfile = new WriteDataFile();
				wdfile.output(null, fstream.toByteArray(), absFileName);
				this.itemID = updateDashboardOrgPath(this.nodeID, this.itemID, absFileName, this.saveToDB);			 								
				if (this.itemID == -1) throw new Exception("The organizer path could not be updated");
				// Failures during this removal are printed inside deleteDashboardFromDB, so the
				// overwrite still reports success.
				deleteDashboardFromDB(origFilePath);
			} else {
				// The row already points at this file, so the row and itemID stay as they are.
				absFileName = origFilePath;
				WriteDataFile wdfile = new WriteDataFile();
				wdfile.output(null, fstream.toByteArray(), origFilePath);				
			}
		}
		
		msgJO.put(JSON_KEY_SUCCESS, true);
		msgJO.put(JSON_KEY_ITEMID, this.itemID);
		msgJO.put(JSON_KEY_FILEPATH, absFileName);
		return msgJO.toString();
	}	
	
	/**
	 * Example: display name "Sales" for user "bob" gives "Sales_bob_" followed by the current
	 * milliseconds.
	 */
	private String getUniqueFileName (String displayFileName) {
		return displayFileName + "_" + this.userName + "_" + System.currentTimeMillis();
	}
	
	/**
	 * Appends a row at position getRowCount, which is the end of the node's table. For files the
	 * row's URL comes from the database URL mapping; for DB saves the data key also serves as the
	 * URL.
	 */
	private int addToOrganizer (String dashboardFilePath, String dashboardName) throws Exception {

		String dashboardURL = "";
		if (this.saveToDB) {
			dashboardURL = dashboardFilePath;
		} else {
			dashboardURL = Util.createURL (this.db.getUrlMapping(null, null), dashboardFilePath); 		
		}

		PathImpl path = new PathImpl(this.nodeID);
		int pos = path.getRowCount(null, null);
		Object data[] = path.createRowData( 
				getUserName(), 
				dashboardName,
				"Dashboard", 
				dashboardFilePath, 
				dashboardURL, pos, "Insert Dashboard to Organizer", remoteAddr, 3);
		
		// Replaces the second row value for database-stored dashboards.
		if (this.saveToDB)
			data[1] = "DSB File";
		
		path.addRow(null, null, data, remoteAddr, 3);
		// Returns the value held at index 7 of the row array after addRow, cast to Integer.
		return (Integer) data[7];
	}	

	/**
	 * Writes the URL to column 4 and the path or key to column 3 of the row. Returns pItemID on
	 * success, and -1 if pItemID is -1 or any step throws; both callers treat -1 as failure and
	 * throw.
	 */
	private int updateDashboardOrgPath(int pNodeID, int pItemID, String fileAbsPath, boolean pSaveToDB) {
		try {
			String dashboardURL = "";
			if (pSaveToDB) {
				dashboardURL = fileAbsPath;
			} else {
				dashboardURL = Util.createURL (this.db.getUrlMapping(null, null), fileAbsPath); 
			}
			if (pItemID == -1) return -1;
			String userName = getUserName();
			PathImpl pathObj = new PathImpl(pNodeID);
			pathObj.setValueAt(userName, null, dashboardURL, pItemID, 4, remoteAddr, 3);
			pathObj.setValueAt(userName, null, fileAbsPath, pItemID, 
				3, remoteAddr, 3);
			return pItemID;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}	

	/**
	 * Acts only on paths that OrgUtil recognizes as dashboard data with a non-negative ID. A
	 * removal error is printed and not rethrown.
	 */
	private void deleteDashboardFromDB(String dashboardPath) {
		int id = -1;
		if (!OrgUtil.isDashboardData(dashboardPath)) {
			return;
		} else {
			id = OrgUtil.getDashboardDataID(dashboardPath);
			if (id < 0) return;
			try {
				DashboardDataTable.remove(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}	

	
	/**
	 * Writes sections in a fixed order. Counted lists write their length and then one string per
	 * element, with 0 when the list is absent. Single-string sections write "none" when empty.
	 * Always returns "".
	 */
	public String saveDashboard(OutputStream out, DashboardAttributes da) throws Exception {
		DataOutputStream dout = new DataOutputStream(out);
		dout.writeInt(DashboardSaver.VERSION);
		dout.writeInt(da.getSpace());
		dout.writeInt(da.getTemplateInfos().length);
		TemplateInfo[] templateInfos = da.getTemplateInfos();
		for (TemplateInfo templateInfo : templateInfos) {
			// Each template stores its chart reference, expanded by translateToPath, followed by
			// its grid position.
			IOUtil.writeString(dout, translateToPath(templateInfo.getSelectedChartString()));
			IOUtil.writeString(dout, templateInfo.getGridPosition());
		}

		// A null array and an empty array both write a count of 0.
		if(da.getSharedParams() == null || da.getSharedParams().length == 0) {
			dout.writeInt(0);
		} else {
			dout.writeInt(da.getSharedParams().length);
			for (int i = 0; i < da.getSharedParams().length; i++) {
				IOUtil.writeString(dout, da.getSharedParams()[i].toString());
			}
		}

		// Drilldowns are written here as toString() text; they are written again as JSON near the
		// end of the stream.
		if(da.getDrilldowns() == null) {
			dout.writeInt(0);
		} else {
			DrillDownInfo ddInfo[] = da.getDrilldowns();
			dout.writeInt(ddInfo.length);
			for (DrillDownInfo element : ddInfo) {
				String ddStr = element.toString();;
				IOUtil.writeString(dout, ddStr);
			}
		}

		if (templateInfos != null) {
			// Each per-template section repeats the template count before its strings.
			dout.writeInt(templateInfos.length);
			for (TemplateInfo templateInfo : templateInfos) {
				IOUtil.writeString(dout, templateInfo.getPositionString());
			}
		} else {
			dout.writeInt(0);
		}

		// Text label specs; the same labels' background specs come later as a separate counted
		// section.
		if (da.getTextLabels() != null) {
			TextLabel tl[] = da.getTextLabels();
			dout.writeInt(tl.length);
			for (TextLabel element : tl) {
				IOUtil.writeString(dout, element.getTextSpecString());
			}
		} else {
			dout.writeInt(0);
		}

		if (templateInfos != null) {
			dout.writeInt(templateInfos.length);
			for (TemplateInfo templateInfo : templateInfos) {
				IOUtil.writeString(dout, templateInfo.getParamTypeString());
			}
		} else {
			dout.writeInt(0);
		}

		if (da.getBackground() != null) {
			IOUtil.writeString(dout, da.getBackground().toString());
		}

		if (da.getTextLabels() != null) {
			TextLabel tl[] = da.getTextLabels();
			dout.writeInt(tl.length);
			for (TextLabel element : tl) {
				IOUtil.writeString(dout, element.getBGSpecString());
			}
		} else {
			dout.writeInt(0);
		}

		// Expanded shared params produce three strings, each ";"-joined or "none": panel specs,
		// button specs, then icon maps.
		ExpandedSharedParam[] expSpList = da.getExpSpList();
		String spExpPanelStr = getExpSPPanelAttrStr(expSpList);
		IOUtil.writeString(dout, spExpPanelStr);
		String spExpButnStr = getExpSPButnAttrStr(expSpList);
		IOUtil.writeString(dout, spExpButnStr);
		String spExpIconMapStr = getExpSPIconMapStr(expSpList);
		IOUtil.writeString(dout, spExpIconMapStr);

		DetSPPanelAttributes detParamPanel = da.getDetParamPanel();
		if (detParamPanel == null) {
			// Both panel and param strings become "none" so the stream always holds exactly two
			// strings here.
			IOUtil.writeString(dout, "none");
			IOUtil.writeString(dout, "none");
		} else {
			String detSPPanelStr = detParamPanel.getPanelSpecString();
			String detSPParamStr = detParamPanel.getParamSpecString();
			IOUtil.writeString(dout, detSPPanelStr);
			IOUtil.writeString(dout, detSPParamStr);
		}

		DashboardOptions dbOptions = da.getDashboardOptions();
		// Fallback options written when the dashboard has none, so the reader always finds an
		// option string.
		String dbOptionStr = "CanResize:false;CanMove:false;ShowToolbar:true;ShowHeader:true;RptSinglePage:false";
		if (dbOptions != null) {
			dbOptionStr = dbOptions.toSpecString();
		}
		IOUtil.writeString(dout, dbOptionStr);

		// Folder specs are joined with "-_-", e.g. specs A and B give "A-_-B". Combo params and
		// link attributes below use "^", and z-index specs use ";".
		FolderAttributes[] folders = da.getFolders();
		if (folders == null || folders.length == 0) {
			IOUtil.writeString(dout, "none");
		} else {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < folders.length; i++) {
				if (i > 0) buf.append("-_-");
				buf.append(folders[i].toSpecString());
			}
			IOUtil.writeString(dout, buf.toString());
		}

		ComboSharedParam[] comboParams = da.getComboParams();
		if (comboParams == null || comboParams.length == 0) {
			IOUtil.writeString(dout, "none");
		} else {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < comboParams.length; i++) {
				if (i > 0) buf.append("^");
				buf.append(comboParams[i].toSpecString());
			}
			IOUtil.writeString(dout, buf.toString());
		}

		DrillDownInfo[] linkAttrs = da.getLinkAttrs();
		if (linkAttrs == null || linkAttrs.length == 0) {
			IOUtil.writeString(dout, "none");
		} else {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < linkAttrs.length; i++) {
				if (i > 0) buf.append("^");
				buf.append(linkAttrs[i].toString());
			}
			IOUtil.writeString(dout, buf.toString());
		}

		ZIndexAttr[] zIndexAttrs = da.getZIndexAttrs();
		if (zIndexAttrs == null || zIndexAttrs.length == 0) {
			IOUtil.writeString(dout, "none");
		} else {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < zIndexAttrs.length; i++) {
				if (i > 0) buf.append(";");
				buf.append(zIndexAttrs[i].toSpecString());
			}
			IOUtil.writeString(dout, buf.toString());
		}

		// A fixed "none" section that keeps the positions of the sections after it.
		IOUtil.writeString(dout, "none");

		// Alerts are collected from all templates into one encoded string, or "none".
		IOUtil.writeString(dout, getAlertAttrStr(da.getTemplateInfos()));

		PseqPanelAttributes pseqParamPanel = da.getPseqParamPanel();
		if (pseqParamPanel == null) {
			IOUtil.writeString(dout, "none");
			IOUtil.writeString(dout, "none");
		} else {
			String pseqPanelStr = pseqParamPanel.getPanelSpecString();
			String pseqParamStr = pseqParamPanel.getParamSpecString();
			IOUtil.writeString(dout, pseqPanelStr);
			IOUtil.writeString(dout, pseqParamStr);
		}

		FloatOrderAttributes floatOrderAttributes = da.getFloatOrderAttributes();
		if (floatOrderAttributes == null) {
			IOUtil.writeString(dout, "none");
		} else {
			String floatOrderAttributesString = floatOrderAttributes.getFloatOrderAttributesString();
			IOUtil.writeString(dout, floatOrderAttributesString);
		}

		if (da.getImageLabels() != null) {
			dout.writeInt(da.getImageLabels().length);
			ImageLabel imgLabels[] = da.getImageLabels();
			for (ImageLabel imgLabel : imgLabels) {
				IOUtil.writeString(dout, imgLabel.toSpecString());
			}
		} else {
			dout.writeInt(0);
		}

		// The second drilldown section, written as JSON objects; here a null array and an empty
		// array both write 0.
		DrillDownInfo ddInfo[] = da.getDrilldowns();
		if (ddInfo == null || ddInfo.length == 0) {
			dout.writeInt(0);
		} else {
			dout.writeInt(ddInfo.length);
			for (DrillDownInfo element : ddInfo) {
				JSONObject ddInfoJO = element.toJSONObject();
				IOUtil.writeString(dout, ddInfoJO.toString());
			}
		}

		//adHoc filters
		for (TemplateInfo templateInfo : templateInfos) {
			// One ad hoc filter string per template with no count before it, so a reader must use
			// the template count written at the start.
			IOUtil.writeString(dout, templateInfo.getAdHocFiltersString());
		}

		// Container properties also follow per template without a count.
		for (TemplateInfo templateInfo : templateInfos) {
			IOUtil.writeString(dout, templateInfo.getContainerPropsString());
		}

		// full attributes as JSON, written after the individual sections above
		IOUtil.writeString(dout, da.toJSONString());

		// Closing also closes the caller's stream. For the ByteArrayOutputStream used by the save
		// paths, close has no effect, and toByteArray still works afterwards.
		dout.flush();
		out.close();

		return "";
	}

	// chartPath is "name,nodeID,itemID" optionally followed by a "-K-" parameter list
	private String translateToPath(String chartPath){
		// Only an index above 0 counts as a parameter list. Example: "Sales,12,5-K-p1" splits into
		// "Sales,12,5" and "-K-p1".
		int idx = chartPath.indexOf("-K-");
		String paramList = "";
		String chartInfoID = "";
		if(idx > 0){
			chartInfoID = chartPath.substring(0, idx);
			paramList = chartPath.substring(idx);
		} else {
			chartInfoID = chartPath;
		}

		// Parses from the right, so the name may itself contain commas. In the example the item ID
		// is 5, the node ID is 12 and the name is "Sales". A non-numeric ID throws, and that
		// exception reaches saveDashboard()'s catch.
		int lastIdx = chartInfoID.lastIndexOf(',');
		int itemID = Integer.valueOf(chartInfoID.substring(lastIdx + 1)).intValue();
		String name = chartInfoID.substring(0, lastIdx);
		lastIdx = name.lastIndexOf(',');
		int nodeID = Integer.valueOf(name.substring(lastIdx + 1)).intValue();
		name = name.substring(0, lastIdx);

		String nodeStr = "";
		String itemStr = "";
		try{
			// Looks up readable forms of the node and of the item's column 0. Any lookup failure
			// leaves both as empty strings.
			OrganizerNode rootNode = db.getRootNode(null, null);
			OrganizerNode nodeObj = rootNode.findChild(nodeID);
			nodeStr = Util.getNodeToString(nodeObj);
			itemStr = (String) nodeObj.getTable().getValueAt(null, null, itemID, 0);
		} catch(Exception e) {}

		// Example result: "Sales,12,5-NODE-<node text>-ITEM-<item text>-K-p1".
		return name + "," + nodeID + "," + itemID + "-NODE-" + nodeStr + "-ITEM-" + itemStr + paramList;
	}

	/**
	 * Joins the panel specs with ";", or returns "none" for a null or empty list.
	 */
	private String getExpSPPanelAttrStr(ExpandedSharedParam[] expSpList) {
		if (expSpList == null || expSpList.length == 0) {
			return "none";
		} else {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < expSpList.length; i++) {
				if (i == 0 ) { 
					buf.append(expSpList[i].getPanelSpecString());
				} else {
					buf.append(";" + expSpList[i].getPanelSpecString());
				}
			}
			return buf.toString();
		}
	}

	/**
	 * Same joining as the panel specs, applied to the button specs.
	 */
	private String getExpSPButnAttrStr(ExpandedSharedParam[] expSpList) {
		if (expSpList == null || expSpList.length == 0) {
			return "none";
		} else {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < expSpList.length; i++) {
				if (i == 0 ) { 
					buf.append(expSpList[i].getButnSpecString());
				} else {
					buf.append(";" + expSpList[i].getButnSpecString());
				}
			}
			return buf.toString();
		}
	}	

	/**
	 * Skips params whose map string is null or empty. Maps "", "m1" and "m2" give "m1;m2"; if
	 * every map is empty, the result is "none".
	 */
	private String getExpSPIconMapStr(ExpandedSharedParam[] expSpList) {
		if (expSpList == null || expSpList.length == 0) {
			return "none";
		} else {
			int mapCounter = 0;
			StringBuffer buf = new StringBuffer();
			for (ExpandedSharedParam element : expSpList) {
				String mapStr = element.getButnImageMapString();
				if (mapStr != null && !mapStr.equals("")) {
					if (mapCounter == 0 ) { 
						buf.append(mapStr);
					} else {
						buf.append(";" + mapStr);
					}
					mapCounter++;
				}
			}
			if (mapCounter == 0) {
				return "none";
			} else {
				return buf.toString();
			}
		}
	}	
	
	/**
	 * Templates without an alert are skipped. The remaining alerts form a JSON array that is
	 * encoded with DashboardUtil.encodeString.
	 */
	private String getAlertAttrStr(TemplateInfo[] templateInfos) {

		JSONArray alertAttrList = new JSONArray();
		for (TemplateInfo templateInfo : templateInfos) {
			AlertAttr aa = templateInfo.getAlertAttr();
			if (aa == null) continue;
			else {
				JSONObject alertAttrJObj = aa.toJSONObject();
				alertAttrList.put(alertAttrJObj);
			}
		}
		if (alertAttrList.length() == 0) {
			return "none";
		} else {
			String aaStr = alertAttrList.toString();
			aaStr = DashboardUtil.encodeString(aaStr);
			return aaStr;
		}
	}	
	
	/**
	 * Admins can always write. For other users a missing permission record means no write access.
	 */
	private boolean canWrite (String userName, int itemID) throws Exception {

		if (OrganizerDataImpl.isAdmin(userName)) return true;

		UserPermission userPerm = this.db.getFilePermission(itemID, userName);
		if (userPerm == null)
			return false;
		return userPerm.canModify;	
	}	
	
	public static String getJSONMsgString(boolean success, String msg) {
		return getJSONMessage(success, msg).toString();
	}	
	
	/**
	 * If a put throws, the exception is printed and the object is returned with whatever keys were
	 * already set.
	 */
	public static JSONObject getJSONMessage (boolean success, String msg) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(JSON_KEY_SUCCESS, success);
			jObj.put(JSON_KEY_MESSAGE, msg);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jObj;
	}

	public int getNodeID() {
		return nodeID;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

	public int getItemID() {
		return itemID;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isSaveToDB() {
		return saveToDB;
	}

	public void setSaveToDB(boolean saveToDB) {
		this.saveToDB = saveToDB;
	}

	public OrganizerDataImpl getDb() {
		return db;
	}

	public void setDb(OrganizerDataImpl db) {
		this.db = db;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
