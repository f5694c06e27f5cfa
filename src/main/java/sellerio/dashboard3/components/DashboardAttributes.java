/*
 * Root model of a dashboard definition: a version and spacing value plus templates, background,
 * text and image labels, shared parameters, parameter panels, folders, drilldowns, link attributes
 * and z-index entries. The JSON constructor hands its object to loadDashboardFromJSON, which
 * builds each child from its own sub-object or array. toJSONObject reverses this by calling each
 * child's toJSONObject under the same keys. The copy constructor shares the source's arrays and
 * child objects rather than duplicating them. setDrilldowns and setLinkAttrs filter entries
 * against templateInfos through getTemplateInfoByID, so templates must be set before either is
 * called.
 */
package sellerio.dashboard3.components;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardAttributes {
	public static final String ATTR_NAME_VERSION="version";
	public static final String ATTR_NAME_TEMPLATELIST="templateList";
	public static final String ATTR_NAME_BACKGROUND="background";
	public static final String ATTR_NAME_TEXTLABELS="textLabels";
	public static final String ATTR_NAME_IMAGELABELS="imageLabels";
	public static final String ATTR_NAME_SHAREDPARAMS="sharedParams";
	public static final String ATTR_NAME_DASHBOARDOPTIONS="dashboardOptions";
	public static final String ATTR_NAME_EXPSPLIST="expSpList";
	public static final String ATTR_NAME_DETPARAMPANEL="detParamPanel";
	public static final String ATTR_NAME_PSEQ_PARAM_PANEL = "pseqParamPanel";
	public static final String ATTR_NAME_FLOAT_ORDER_ATTRIBUTES = "floatOrderAttributes";
	public static final String ATTR_NAME_COMBOPARAMS="comboParams";
	public static final String ATTR_NAME_FOLDERS="folders";
	public static final String ATTR_NAME_DRILLDOWNS="drilldowns";
	public static final String ATTR_NAME_LINKATTRS="linkAttrs";
	public static final String ATTR_NAME_ZINDEXATTRS="zIndexAttrs";
	public static final String ATTR_NAME_SPACE="space";
	/**
	 * loadDashboardFromJSON falls back to this value when the JSON has no version key, so such
	 * input is treated as version 6.
	 */
	public static final int VERSION=6;
	int version=VERSION;
	/**
	 * Default spacing of 20. loadDashboardFromJSON also keeps whatever value is current when the
	 * space key is absent.
	 */
	private int space=20;
	private TemplateInfo[] templateInfos;
	private Background background;
	private TextLabel[] textLabels;
	private ImageLabel[] imageLabels;
	private SharedParam[] sharedParams;
	private DashboardOptions dashboardOptions;
	private ExpandedSharedParam[] expSpList;
	private DetSPPanelAttributes detParamPanel;
	private PseqPanelAttributes pSeqParamPanel;
	private FloatOrderAttributes floatOrderAttributes;
	private ComboSharedParam[] comboParams;
	private FolderAttributes[] folders;
	private DrillDownInfo[] drilldowns;
	private DrillDownInfo[] linkAttrs;
	private ZIndexAttr[] zIndexAttrs;

	public DashboardAttributes(){
		
	}
	
	/**
	 * Shallow copy: arrays and child objects are the same instances as in da, so editing an
	 * element through either object affects both. version and space are not read from da, so the
	 * copy keeps VERSION and 20.
	 */
	public DashboardAttributes(DashboardAttributes da){ //copy constructor
		templateInfos = da.getTemplateInfos();
		background = da.getBackground();
		textLabels=da.getTextLabels();
		imageLabels=da.getImageLabels();
		sharedParams=da.getSharedParams();
		dashboardOptions=da.getDashboardOptions();
		expSpList=da.getExpSpList();
		detParamPanel = da.getDetParamPanel();
		pSeqParamPanel = da.getPseqParamPanel();
		floatOrderAttributes = da.getFloatOrderAttributes();
		comboParams=da.getComboParams();
		folders=da.getFolders();
		drilldowns=da.getDrilldowns();
		linkAttrs = da.getLinkAttrs();
		zIndexAttrs=da.getZIndexAttrs();
	}
	public DashboardAttributes(JSONObject jObj) {
		loadDashboardFromJSON(jObj);
	}
	
	/**
	 * When absent, templateInfos, textLabels and imageLabels become empty arrays. The remaining
	 * arrays and panels are assigned only when their key is present. In expSpList, comboParams,
	 * folders, drilldowns, linkAttrs and zIndexAttrs, an entry that is not a JSON object leaves a
	 * null slot, so each array length always matches its JSON array length.
	 */
	protected void loadDashboardFromJSON(JSONObject jObj) {
		version=jObj.optInt(ATTR_NAME_VERSION,VERSION);
		// The current value serves as the default, so a missing key keeps it. A fresh object stays
		// at 20, while reloading into an object whose space is 35 keeps 35.
		space=jObj.optInt(ATTR_NAME_SPACE,space);
		
		JSONArray templateListJA = jObj.optJSONArray(ATTR_NAME_TEMPLATELIST);
		if (templateListJA!=null){
			templateInfos=new TemplateInfo[templateListJA.length()];
			for (int i=0;i<templateListJA.length();i++){
				// optJSONObject yields null for a non-object entry, and that null is still passed
				// to the TemplateInfo constructor. Text labels, image labels and shared params
				// below do the same.
				JSONObject templateJO = templateListJA.optJSONObject(i);
				templateInfos[i]=new TemplateInfo(templateJO);
			}
		}else{
			templateInfos = new TemplateInfo[0];
		}
		
		JSONObject dbBGJO = jObj.optJSONObject(ATTR_NAME_BACKGROUND);
		// Background is built even when the key is absent, with a null argument, so background is
		// non-null after loading. toJSONObject relies on that.
		background = new Background(dbBGJO);

		JSONArray textLabelJA = jObj.optJSONArray(ATTR_NAME_TEXTLABELS);
		if (textLabelJA!=null){
			textLabels=new TextLabel[textLabelJA.length()];
			for (int i=0;i<textLabelJA.length();i++){
				textLabels[i]=new TextLabel(textLabelJA.optJSONObject(i));
			}
		}else{
			textLabels = new TextLabel[0];
		}
		
		JSONArray imageLabelJA = jObj.optJSONArray(ATTR_NAME_IMAGELABELS);
		if (imageLabelJA!=null){
			imageLabels=new ImageLabel[imageLabelJA.length()];
			for (int i=0;i<imageLabelJA.length();i++){
				imageLabels[i]=new ImageLabel(imageLabelJA.optJSONObject(i));
			}
		}else{
			imageLabels = new ImageLabel[0];
		}
		
		JSONArray spJA = jObj.optJSONArray(ATTR_NAME_SHAREDPARAMS);
		if (spJA!=null){
			sharedParams = new SharedParam[spJA.length()];
			for(int i=0;i<spJA.length();i++){
				sharedParams[i]=new SharedParam(spJA.optJSONObject(i));
			}
		}
		
		JSONArray expSpJA = jObj.optJSONArray(ATTR_NAME_EXPSPLIST);
		// An empty array is treated like an absent key, here and for comboParams, folders,
		// drilldowns, linkAttrs and zIndexAttrs: the field keeps its previous value, which is null
		// on a fresh object. sharedParams, by contrast, becomes a zero-length array when its JSON
		// array is empty.
		if (expSpJA!=null && expSpJA.length()>0){
			expSpList = new ExpandedSharedParam[expSpJA.length()];
			for(int i=0;i<expSpJA.length();i++){
				JSONObject expSpObj = expSpJA.optJSONObject(i);
				if (expSpObj!=null){
					expSpList[i]=new ExpandedSharedParam(expSpObj);
				}
			}
		}
		
		JSONObject detParamPanelJObj = jObj.optJSONObject(ATTR_NAME_DETPARAMPANEL);
		if (detParamPanelJObj != null) {
			detParamPanel=new DetSPPanelAttributes(detParamPanelJObj);
		}
		JSONObject pseqParamPanelJObj = jObj.optJSONObject(ATTR_NAME_PSEQ_PARAM_PANEL);
		if (pseqParamPanelJObj != null) {
			pSeqParamPanel=new PseqPanelAttributes(pseqParamPanelJObj);
		}
		JSONObject floatOrderJObj = jObj.optJSONObject(ATTR_NAME_FLOAT_ORDER_ATTRIBUTES);
		if (floatOrderJObj != null) {
			// Only the string stored under FloatOrderAttributes.FLOAT_ORDER_ATTRIBUTES inside the
			// sub-object reaches the constructor, or null when that key is absent. toJSONObject
			// writes back whatever floatOrderAttributes.toJSONObject returns under the outer key.
			floatOrderAttributes=new FloatOrderAttributes(floatOrderJObj.optString(FloatOrderAttributes.FLOAT_ORDER_ATTRIBUTES, null));
		}
		
		JSONArray comboSpJA = jObj.optJSONArray(ATTR_NAME_COMBOPARAMS);
		if (comboSpJA!=null && comboSpJA.length()>0){
			comboParams = new ComboSharedParam[comboSpJA.length()];
			for(int i=0;i<comboSpJA.length();i++){
				JSONObject comboSpJO = comboSpJA.optJSONObject(i);
				if (comboSpJO!=null){
					comboParams[i]=new ComboSharedParam(comboSpJO);
				}
			}
		}
		JSONObject dbOptJO=jObj.optJSONObject(ATTR_NAME_DASHBOARDOPTIONS);
		// Like background, this is built even from a null sub-object, so it is non-null after
		// loading.
		dashboardOptions=new DashboardOptions(dbOptJO);
		
		JSONArray folderJA = jObj.optJSONArray(ATTR_NAME_FOLDERS);
		if (folderJA!=null && folderJA.length()>0){
			folders = new FolderAttributes[folderJA.length()];
			for(int i=0;i<folderJA.length();i++){
				JSONObject folderJO = folderJA.optJSONObject(i);
				if (folderJO!=null){
					folders[i]=new FolderAttributes(folderJO);
				}
			}
		}
		
		JSONArray ddInfoJA = jObj.optJSONArray(ATTR_NAME_DRILLDOWNS);
		if (ddInfoJA!=null && ddInfoJA.length()>0){
			drilldowns = new DrillDownInfo[ddInfoJA.length()];
			for(int i=0;i<ddInfoJA.length();i++){
				JSONObject ddInfoJO = ddInfoJA.optJSONObject(i);
				if (ddInfoJO!=null){
					drilldowns[i]=new DrillDownInfo(ddInfoJO);
				}
			}
		}
		JSONArray linkAttrJA = jObj.optJSONArray(ATTR_NAME_LINKATTRS);
		if (linkAttrJA!=null && linkAttrJA.length()>0){
			linkAttrs = new DrillDownInfo[linkAttrJA.length()];
			for(int i=0;i<linkAttrJA.length();i++){
				JSONObject laJO = linkAttrJA.optJSONObject(i);
				if (laJO!=null){
					linkAttrs[i]=new DrillDownInfo(laJO);
				}
			}
		}
		
		JSONArray zIndexAttrJA = jObj.optJSONArray(ATTR_NAME_ZINDEXATTRS);
		if (zIndexAttrJA!=null && zIndexAttrJA.length()>0){
			zIndexAttrs = new ZIndexAttr[zIndexAttrJA.length()];
			for(int i=0;i<zIndexAttrJA.length();i++){
				JSONObject ziJO = zIndexAttrJA.optJSONObject(i);
				if (ziJO!=null){
					zIndexAttrs[i]=new ZIndexAttr(ziJO);
				}
			}
		}
	}

	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(ATTR_NAME_VERSION,version);
			jObj.put(ATTR_NAME_SPACE,space);
			// background, templateInfos and textLabels are dereferenced without null checks, so
			// they must be set. loadDashboardFromJSON always sets them; the no-argument
			// constructor does not.
			jObj.put(ATTR_NAME_BACKGROUND,background.toJSONObject());
			JSONArray templateJA = new JSONArray();
			for (TemplateInfo templateInfo : templateInfos) {
				templateJA.put(templateInfo.toJSONObject());
			}
			jObj.put(ATTR_NAME_TEMPLATELIST,templateJA);
			
			JSONArray imageLabelJA = new JSONArray();
			// imageLabels, by contrast, is null-guarded and written as an empty array when null.
			for (int i=0;imageLabels!=null && i<imageLabels.length;i++){
				imageLabelJA.put(imageLabels[i].toJSONObject());
			}
			jObj.put(ATTR_NAME_IMAGELABELS,imageLabelJA);
			
			JSONArray textLabelJA = new JSONArray();
			for (TextLabel textLabel : textLabels) {
				textLabelJA.put(textLabel.toJSONObject());
			}
			jObj.put(ATTR_NAME_TEXTLABELS,textLabelJA);
			
			// sharedParams and expSpList are omitted entirely when null or empty. comboParams
			// below is omitted only when null, and is written as an empty array when empty.
			if(sharedParams!=null && sharedParams.length>0){
				JSONArray spJA = new JSONArray();
				for(SharedParam sharedParam: sharedParams){
					spJA.put(sharedParam.toJSONObject());
				}
				jObj.put(ATTR_NAME_SHAREDPARAMS,spJA);
			}
			
			if(expSpList!=null && expSpList.length>0){
				JSONArray expSpJA = new JSONArray();
				// Every element is dereferenced, so no slot may be null. The same holds for the
				// combo, folder, drilldown, link and z-index loops.
				for(ExpandedSharedParam element: expSpList){
					expSpJA.put(element.toJSONObject());
				}
				jObj.put(ATTR_NAME_EXPSPLIST,expSpJA);
			}
			
			if (detParamPanel != null) {
				JSONObject detSPPanelJObj = detParamPanel.toJSONObject();
				jObj.put(ATTR_NAME_DETPARAMPANEL,detSPPanelJObj);
			}
			
			if (pSeqParamPanel != null) {
				JSONObject pSeqPanelJObj = pSeqParamPanel.toJSONObject();
				jObj.put(ATTR_NAME_PSEQ_PARAM_PANEL,pSeqPanelJObj);
			}
			
			if (floatOrderAttributes != null) {
				JSONObject floatOrderAttributesJObj = floatOrderAttributes.toJSONObject();
				jObj.put(ATTR_NAME_FLOAT_ORDER_ATTRIBUTES, floatOrderAttributesJObj);
			}
			
			if(comboParams!=null){
				JSONArray comboSpJA = new JSONArray();
				for(ComboSharedParam comboParam: comboParams){
					comboSpJA.put(comboParam.toJSONObject());
				}
				jObj.put(ATTR_NAME_COMBOPARAMS,comboSpJA);
			}
			if(dashboardOptions!=null){
				jObj.put(ATTR_NAME_DASHBOARDOPTIONS,dashboardOptions.toJSONObject());
			}
			// folders, drilldowns, linkAttrs and zIndexAttrs are always written, as an empty array
			// when the field is null, so the output always carries these four keys.
			if(folders!=null){
				JSONArray folderJA = new JSONArray();
				for(FolderAttributes folder: folders){
					folderJA.put(folder.toJSONObject());
				}
				jObj.put(ATTR_NAME_FOLDERS,folderJA);
			}else{
				JSONArray folderJA = new JSONArray();
				jObj.put(ATTR_NAME_FOLDERS,folderJA);
			}
			if(drilldowns!=null){
				JSONArray ddInfoJA = new JSONArray();
				for(DrillDownInfo drilldown: drilldowns){
					ddInfoJA.put(drilldown.toJSONObject());
				}
				jObj.put(ATTR_NAME_DRILLDOWNS,ddInfoJA);
			}else{
				JSONArray ddInfoJA = new JSONArray();
				jObj.put(ATTR_NAME_DRILLDOWNS,ddInfoJA);
			}
			if(linkAttrs!=null){
				JSONArray linkAttrsJA = new JSONArray();
				for(DrillDownInfo linkAttr: linkAttrs){
					linkAttrsJA.put(linkAttr.toJSONObject());
				}
				jObj.put(ATTR_NAME_LINKATTRS,linkAttrsJA);
			}else{
				JSONArray linkAttrsJA = new JSONArray();
				jObj.put(ATTR_NAME_LINKATTRS,linkAttrsJA);
			}
			JSONArray ziAttrJA = new JSONArray();
			if (zIndexAttrs!=null){
				for(ZIndexAttr zIndexAttr : zIndexAttrs){
					ziAttrJA.put(zIndexAttr.toJSONObject());
				}
			}
			jObj.put(ATTR_NAME_ZINDEXATTRS,ziAttrJA);
		} catch (JSONException e) {
			// The exception is printed and swallowed, and the caller gets the object with whatever
			// keys were added before the failure.
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * The returned text can be parsed back into a JSONObject for the JSON constructor.
	 */
	public String toJSONString() {
		JSONObject jObj = toJSONObject();
		return jObj.toString();
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getSpace() {
		return space;
	}
	public void setSpace(int space) {
		this.space = space;
	}
	public TemplateInfo[] getTemplateInfos() {
		return templateInfos;
	}
	public void setTemplateInfos(TemplateInfo[] templateInfos) {
		this.templateInfos = templateInfos;
	}
	public Background getBackground() {
		return background;
	}
	public void setBackground(Background background) {
		this.background = background;
	}
	public TextLabel[] getTextLabels() {
		return textLabels;
	}
	public void setTextLabels(TextLabel[] textLabels) {
		this.textLabels = textLabels;
	}
	public ImageLabel[] getImageLabels() {
		return imageLabels;
	}
	public void setImageLabels(ImageLabel[] imageLabels) {
		this.imageLabels = imageLabels;
	}
	public SharedParam[] getSharedParams() {
		return sharedParams;
	}
	public void setSharedParams(SharedParam[] sharedParams) {
		this.sharedParams = sharedParams;
	}
	public DashboardOptions getDashboardOptions() {
		return dashboardOptions;
	}

	public void setDashboardOptions(DashboardOptions dashboardOptions) {
		this.dashboardOptions = dashboardOptions;
	}
	
	public ExpandedSharedParam[] getExpSpList() {
		return expSpList;
	}
	public void setExpSpList(ExpandedSharedParam[] expSpList) {
		this.expSpList = expSpList;
	}

	public DetSPPanelAttributes getDetParamPanel() {
		return detParamPanel;
	}

	public void setDetParamPanel(DetSPPanelAttributes detParamPanel) {
		this.detParamPanel = detParamPanel;
	}

	public ComboSharedParam[] getComboParams() {
		return comboParams;
	}

	public void setComboParams(ComboSharedParam[] comboParams) {
		this.comboParams = comboParams;
	}

	public FolderAttributes[] getFolders() {
		return folders;
	}

	public void setFolders(FolderAttributes[] folders) {
		this.folders = folders;
	}

	public DrillDownInfo[] getDrilldowns() {
		return drilldowns;
	}

	/**
	 * Builds a new array from the entries whose source template is found, so the caller's array
	 * itself is not stored. For example, with templates "A" and "B" loaded, entries sourced from
	 * "A", "C" and "B" leave two entries, A then B, in their original order. The argument must be
	 * non-null and hold no null entries. If templateInfos is still null, every entry is dropped.
	 */
	public void setDrilldowns(DrillDownInfo[] drilldowns) {
		//DrillDownInfo whose source TemplateInfo is not present are dropped.
		ArrayList<DrillDownInfo> verifiedDrilldowns = new ArrayList<DrillDownInfo>();
		for (DrillDownInfo drillDownInfo : drilldowns) {
			String srcTemplateInfoID = drillDownInfo.getSrcTemplateInfoID();
			if (this.getTemplateInfoByID(srcTemplateInfoID)!=null) {
				verifiedDrilldowns.add(drillDownInfo);
			}
		}
		this.drilldowns = verifiedDrilldowns.toArray(new DrillDownInfo[0]);
	}

	public DrillDownInfo[] getLinkAttrs() {
		return linkAttrs;
	}

	/**
	 * Same filtering as setDrilldowns, applied to link attributes and matched against the same
	 * templateInfos.
	 */
	public void setLinkAttrs(DrillDownInfo[] linkAttrs) {
		//DrillDownInfo whose source TemplateInfo is not present are dropped.
		ArrayList<DrillDownInfo> verifiedDrilldowns = new ArrayList<DrillDownInfo>();
		for (DrillDownInfo drillDownInfo : linkAttrs) {
			String srcTemplateInfoID = drillDownInfo.getSrcTemplateInfoID();
			if (this.getTemplateInfoByID(srcTemplateInfoID)!=null) {
				verifiedDrilldowns.add(drillDownInfo);
			}
		}
		this.linkAttrs = verifiedDrilldowns.toArray(new DrillDownInfo[0]);
	}

	public ZIndexAttr[] getZIndexAttrs() {
		return zIndexAttrs;
	}

	/**
	 * Stores the given array as is. Unlike drilldowns and link attributes, z-index entries are not
	 * checked against templates.
	 */
	public void setZIndexAttrs(ZIndexAttr[] indexAttrs) {
		zIndexAttrs = indexAttrs;
	}
	
	/**
	 * Linear search that returns the first template whose getTemplateID equals templateId, or null
	 * when none matches. Each template's ID must be non-null, since equals is called on it.
	 */
	public TemplateInfo getTemplateInfoByID(String templateId){
		if (templateInfos==null){return null;} //templates not loaded yet
		for (TemplateInfo templateInfo : templateInfos) {
			if (templateInfo.getTemplateID().equals(templateId)){
				return templateInfo;
			}
		}
		return null;
	}

	//PSeq
	public PseqPanelAttributes getPseqParamPanel() {
		return pSeqParamPanel;
	}

	public void setPseqParamPanel(PseqPanelAttributes pSeqParamPanel) {
		this.pSeqParamPanel = pSeqParamPanel;
	}

	public FloatOrderAttributes getFloatOrderAttributes() {
		return floatOrderAttributes;
	}

	public void setFloatOrderAttributes(FloatOrderAttributes floatOrderAttributes) {
		this.floatOrderAttributes = floatOrderAttributes;
	}
	
}
