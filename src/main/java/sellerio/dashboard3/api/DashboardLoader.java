/*
 * Reads a saved dashboard, either a plain binary file or a .dpak zip archive whose first entry
 * holds that binary, into a DashboardAttributes object that can also be returned as JSON. Calls
 * run loadDB, then loadDBAttributes, then loadDBAttributesInternal, which resolves http(s) names
 * and unpacks the archive, and finally loadLocally, which reads the sections strictly in file
 * order. After the header, templates, shared params and drilldowns, each later section is read
 * only while bytes remain, and several of them patch TemplateInfo and TextLabel objects built
 * earlier. For .dpak files, image URLs are then rewritten to point into the archive.
 */
package sellerio.dashboard3.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.util.internal.QbUtil;
import sellerio.dashboard3.components.AlertAttr;
import sellerio.dashboard3.components.Background;
import sellerio.dashboard3.components.ComboSharedParam;
import sellerio.dashboard3.components.ContainerProps;
import sellerio.dashboard3.components.DashboardAttributes;
import sellerio.dashboard3.components.DashboardOptions;
import sellerio.dashboard3.components.DetSPPanelAttributes;
import sellerio.dashboard3.components.DrillDownInfo;
import sellerio.dashboard3.components.ExpandedSharedParam;
import sellerio.dashboard3.components.FloatOrderAttributes;
import sellerio.dashboard3.components.FolderAttributes;
import sellerio.dashboard3.components.ImageLabel;
import sellerio.dashboard3.components.PseqPanelAttributes;
import sellerio.dashboard3.components.SharedParam;
import sellerio.dashboard3.components.TemplateInfo;
import sellerio.dashboard3.components.TextLabel;
import sellerio.dashboard3.components.ZIndexAttr;
import sellerio.reportdesigner.report.ReadDataFile;
import sellerio.reportorganizer.data.IOUtil;

public class DashboardLoader{
	/**
	 * Filled on each .dpak load with the names of every zip entry after the first, in archive
	 * order; a fresh Vector replaces the old one each time, and loads of non-.dpak files leave it
	 * untouched.
	 */
	Vector<String> realPakFileNames;
	/**
	 * Prefix of every rewritten image URL built by getZippedImagePath.
	 */
	private static final String IMAGE_SERVLET_URL = "../servlet/RPTImageGenerator?zippedUrl=";
	
	/**
	 * Loads the dashboard and returns it as JSON
	 */

	public JSONObject loadDB(String fileName, String userName) throws Exception {
		// All parsing and .dpak image path rewriting happen here, so the JSON reflects the
		// rewritten URLs.
		DashboardAttributes dba = loadDBAttributes(fileName, userName);
		return dba.toJSONObject();
	}
	
	public DashboardAttributes loadDBAttributes(String fileName, String userName) throws Exception {
		DashboardAttributes result = loadDBAttributesInternal(fileName, userName);
		
		// The extension check ignores case, so "Sales.DPAK" also gets its image paths rewritten.
		if( fileName.toLowerCase().endsWith(".dpak")) {
			updateImagePaths(result, fileName);
		}
		return result;
	}
	
	private DashboardAttributes loadDBAttributesInternal(String fileName, String userName) throws Exception{
		// Remote names are converted through QbUtil before opening; the converted name is also the
		// one checked for the .dpak extension below.
		if(fileName.startsWith("http://") || fileName.startsWith("https://"))			
			fileName = QbUtil.convertToHTMLFileName(fileName);
		InputStream in = new ReadDataFile().getInputStream(null, fileName,true);
		if ( fileName.toLowerCase().endsWith(".dpak")) {
			// The first entry of the archive holds the dashboard binary; it is read fully into
			// memory before advancing, because getNextEntry closes the current entry's data.
			ZipInputStream zin = new ZipInputStream(in);
			ZipEntry zEntry = zin.getNextEntry();

			ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
			int c;
			// If the archive has no entries, read returns -1 at once, the buffer stays empty, and
			// loadLocally fails on its first readInt with an EOFException.
			while((c =zin.read()) != -1) {
				bout.write(c);
			}
            in = new ByteArrayInputStream(bout.toByteArray());
			realPakFileNames = new Vector<String>();
			// The loop only records entry names; their contents are not read here.
			while( (zEntry = zin.getNextEntry()) != null ) {
				
				String entryName = zEntry.getName();
				realPakFileNames.add( entryName);
				
			}
			zin.close();
		}
		// For a .dpak, in now points at the in-memory copy of the first entry, so loadLocally
		// never touches the zip stream.
		return loadLocally(in, userName);
	}

	/**
	 * Parses the binary layout section by section; the order of reads must match the writer
	 * exactly, since each value is read with no tag. Files that end early are valid: after the
	 * drilldown section, each check of available() returns what has been read so far, and sections
	 * absent from the file keep their defaults.
	 */
	public DashboardAttributes loadLocally(InputStream in, String userName) throws Exception{
		DataInputStream din = new DataInputStream(in);
        
		DashboardAttributes dbAttr = new DashboardAttributes();
		// Version is stored on the result and also decides below whether chart strings need
		// convertChartStrBack.
		int version = din.readInt();
		
		dbAttr.setVersion(version);
		
		int space = din.readInt();
		dbAttr.setSpace(space);
		
		//template
		int chartLen = readCount(din);
		Vector<TemplateInfo> templateList = new Vector<TemplateInfo>();
		for(int i=0; i<chartLen; i++){
			String templateSpecStr = IOUtil.readString(din, true);						
			
			// For version 2 and later the "-NODE-" part is stripped; if conversion throws, only a
			// warning is printed and the unconverted spec is used.
			if ( version >= 2) {
				try {
					templateSpecStr = convertChartStrBack(templateSpecStr);
				} catch (Exception e) {
					System.out.println("WARNING: Organizer Folder Path Mismatch");
				}
			}
				
			String positionStr = IOUtil.readString(din, true);			
			TemplateInfo templateInfo = new TemplateInfo(templateSpecStr);						
			templateInfo.setGridXY(positionStr);
			templateList.add(templateInfo);
		}
		TemplateInfo[] templateInfos = templateList.toArray(new TemplateInfo[templateList.size()]);
		dbAttr.setTemplateInfos(templateInfos);

		//shared params
		int sharedLen = readCount(din);
		Vector<SharedParam> sharedParamList = new Vector<SharedParam>();
		for(int i=0; i<sharedLen; i++){
			String sharedParamStr = IOUtil.readString(din, true);
			sharedParamList.add(new SharedParam(sharedParamStr));
		}
		SharedParam[] sharedParams = sharedParamList.toArray(new SharedParam[sharedParamList.size()]);
		dbAttr.setSharedParams(sharedParams);

		//drilldowns
		int drillLen = readCount(din);

		Vector<DrillDownInfo> ddList = new Vector<DrillDownInfo>();

		for(int i=0; i<drillLen; i++){
			String drillDownStr = IOUtil.readString(din, true);
			ddList.add(new DrillDownInfo(drillDownStr));
		}
		DrillDownInfo[] ddInfo = ddList.toArray(new DrillDownInfo[ddList.size()]);
		dbAttr.setDrilldowns(ddInfo);

		// Files that stop after the drilldowns end here; this same check guards every later
		// section.
		if(din.available()==0){
			din.close();
			in.close();			
			return dbAttr;
		}

		//update position
		int posCount = din.readInt();
		for(int i=0; i<posCount; i++){
			String pos = IOUtil.readString(din, true);
			StringTokenizer st = new StringTokenizer(pos, ":");
			String templateInfoID = st.nextToken();
			String position = st.nextToken();

			for(TemplateInfo templateInfo : templateInfos) {
				if(templateInfo.getTemplateID().equals(templateInfoID)) {
					templateInfo.setPosition(position);
					break;
				}
			}
		}
		dbAttr.setTemplateInfos(templateInfos);

		//text labels
		int labelCount = readCount(din);

		Vector<TextLabel> textLabelList = new Vector<TextLabel>();

		for(int i=0; i<labelCount; i++){
			String labelProps = IOUtil.readString(din, true);
			textLabelList.add(new TextLabel(labelProps));
		}

		TextLabel[] textLabels = textLabelList.toArray(new TextLabel[textLabelList.size()]);

		dbAttr.setTextLabels(textLabels);

		//template shared params
		int tplParamCount = din.readInt();
		
		//template ID -> index in templateInfos
		Hashtable<String, Integer> templateIDTable= new Hashtable<String, Integer>();
		for(int i=0; i<templateInfos.length; i++)
			templateIDTable.put(templateInfos[i].getTemplateID(), i);

		for(int i=0; i<tplParamCount; i++){
			String templateParamType = IOUtil.readString(din, true);
			// The template ID is the text before the first "-_-"; entries without that separator
			// or with an unknown ID are skipped, and the full string is handed to
			// setParamTypeFromSpec.
			int loc = templateParamType.indexOf("-_-");
			if (loc >= 0) {
				String paramTemplateInfoID = templateParamType.substring(0, loc);
				Object obj = templateIDTable.get(paramTemplateInfoID);
				if (obj != null) {
					int idx = ((Integer) obj).intValue();
					templateInfos[idx].setParamTypeFromSpec(templateParamType);
				}
			}
		}

		dbAttr.setTemplateInfos(templateInfos);

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//db background
		String dbBackground = IOUtil.readString(din, true);
		Background background = new Background(dbBackground);
		dbAttr.setBackground(background);

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//textLabel backgrounds
		int labelBgCount = din.readInt();
		for(int i=0; i<labelBgCount; i++){
			String bgSpec = IOUtil.readString(din, true);
			// The label ID is the text before the first ':'; a spec with no ':' throws
			// StringIndexOutOfBoundsException. Every label with that ID receives the spec, since
			// the loop does not stop at the first match.
			String labelId = bgSpec.substring(0, bgSpec.indexOf(':'));			

			for(TextLabel textLabel : textLabels) {
				if(textLabel.getId().equals(labelId)) {
					textLabel.setLabelBGImageFromSpec(bgSpec);;
				}
			}		
		}
		dbAttr.setTextLabels(textLabels);

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//expanded shared params
		String expSpPanelAttrStr = IOUtil.readString(din, true);
		String expSpButnAttrStr = IOUtil.readString(din, true);
		String expSpIconMapStr = IOUtil.readString(din, true);

		// The three strings are matched up by shared-param name in getExpSpList; a null result
		// leaves the dashboard with no expanded shared params.
		ExpandedSharedParam[] expSpList = getExpSpList(expSpPanelAttrStr, expSpButnAttrStr, expSpIconMapStr);
		dbAttr.setExpSpList(expSpList);

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//details parm panel
		String spDetPanelAttr = IOUtil.readString(din, true);
		String spDetParamAttr = IOUtil.readString(din, true);

		// "none" in either string means the details panel was not saved, so nothing is set.
		if(!spDetPanelAttr.equals("none") && !spDetParamAttr.equals("none")) {
			DetSPPanelAttributes detParamPanel = new DetSPPanelAttributes(spDetPanelAttr, spDetParamAttr);
			dbAttr.setDetParamPanel(detParamPanel);
		}

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//dashboard previewOptions
		String previewOptions = IOUtil.readString(din, true);
		DashboardOptions dbOptions = new DashboardOptions(previewOptions);
		dbAttr.setDashboardOptions(dbOptions);

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//dashboard folders
		String folderAttrs = IOUtil.readString(din, true);

		FolderAttributes[] folders;
		// "none" means no folders; otherwise the string is split on "-_-", for example
		// "f1-_-f2-_-f3" gives three FolderAttributes and the last piece is taken after the loop.
		if(folderAttrs.equals("none"))
			folderAttrs = "";
		else{
			int loc1 = 0;
			int loc2 = folderAttrs.indexOf("-_-");
			Vector<String> vect = new Vector<String>();
			while(loc2>0){
				vect.addElement(folderAttrs.substring(loc1, loc2));
				loc1 = loc2 + 3;
				loc2 = folderAttrs.indexOf("-_-", loc1);
			}
			vect.addElement(folderAttrs.substring(loc1));

			folders = new FolderAttributes[vect.size()];
			for(int i=0; i<folders.length; i++)
				folders[i] = new FolderAttributes(vect.elementAt(i));

			dbAttr.setFolders(folders);
		}

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//Combo shared params
		String comboParamAttrs = IOUtil.readString(din, true);

		if(!comboParamAttrs.equals("none")){
			// Combo params are separated by '^'; StringTokenizer drops empty pieces, so
			// countTokens gives the exact array size.
			StringTokenizer st = new StringTokenizer(comboParamAttrs, "^");
			ComboSharedParam[] comboParams = new ComboSharedParam[st.countTokens()];
			int counter = 0;
			while(st.hasMoreTokens()){
				String cpAttr = st.nextToken();				
				comboParams[counter] = new ComboSharedParam(cpAttr);
				counter++;
			}

			dbAttr.setComboParams(comboParams);
		}

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//link
		String linkAttrsStr = IOUtil.readString(din, true);

		if(!linkAttrsStr.equals("none")){
			// Link attributes reuse DrillDownInfo, built with the extra true argument and marked
			// as same-page drilldowns.
			StringTokenizer st = new StringTokenizer(linkAttrsStr, "^");
			DrillDownInfo[] linkAttrs = new DrillDownInfo[st.countTokens()];
			
			int counter = 0;
			while(st.hasMoreElements()){
				String laStr = st.nextToken();
				
				linkAttrs[counter] = new DrillDownInfo(laStr, true);
				linkAttrs[counter].setSamePageDrillDown(true);
				counter++;
			}

			dbAttr.setLinkAttrs(linkAttrs);
		}

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//zindex
		String zIndexAttr = IOUtil.readString(din, true);

		if(!zIndexAttr.equals("none")){
			// Z-index entries are separated by ';' rather than '^'.
			StringTokenizer st = new StringTokenizer(zIndexAttr, ";");
			ZIndexAttr[] zIndexAttrs = new ZIndexAttr[st.countTokens()];
			
			int counter = 0;
			while(st.hasMoreTokens()){
				String ziStr = st.nextToken();
				
				zIndexAttrs[counter] = new ZIndexAttr(ziStr);				
				counter++;
			}

			dbAttr.setZIndexAttrs(zIndexAttrs);
		}

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//template link to database
		String templateLinkToDB = IOUtil.readString(din, true);		
		
		if(templateLinkToDB.equals("none"))
			templateLinkToDB = "";

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//alert attrs
		String alertAttrStr = IOUtil.readString(din, true);

		// The alert string is decoded and matched to templates in setupAlertAttr; a JSON error
		// there is printed and does not stop loading.
		if(!alertAttrStr.equals("none"))
			setupAlertAttr(dbAttr, alertAttrStr);

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//parameter sequence panel
		String pSeqPanelAttr = IOUtil.readString(din, true);
		String pSeqParamAttr = IOUtil.readString(din, true);

		// As with the details panel, both strings must differ from "none" for the sequence panel
		// to be built.
		if(!pSeqPanelAttr.equals("none") && !pSeqParamAttr.equals("none")) {
			PseqPanelAttributes pseqParamPanel = new PseqPanelAttributes(pSeqPanelAttr, pSeqParamAttr);
			dbAttr.setPseqParamPanel(pseqParamPanel);
		}

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//float order 
		String floatOrderAttr = IOUtil.readString(din, true);

		if(!floatOrderAttr.equals("none")) {
			FloatOrderAttributes floatOrderAttributes = new FloatOrderAttributes(null);
			floatOrderAttributes.setFloatOrderAttributes(floatOrderAttr);
			dbAttr.setFloatOrderAttributes(floatOrderAttributes);
		}

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//imageLabels
		int imgLabelCount = readCount(din);
		Vector<ImageLabel> imgLabelList = new Vector<ImageLabel>();
		
		for(int i=0; i<imgLabelCount; i++){
			String imgLabelSpecStr = IOUtil.readString(din, true);						
			imgLabelList.add(new ImageLabel(imgLabelSpecStr));						
		}
		ImageLabel[] imgLabels = imgLabelList.toArray(new ImageLabel[imgLabelList.size()]);
		
		dbAttr.setImageLabels(imgLabels);
		
		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//drilldowns as JSON
		drillLen = readCount(din);
		// JSON drilldowns replace the legacy ones by index, and legacy entries beyond the JSON
		// count are kept: with 5 legacy and 3 JSON entries, the result holds the 3 JSON entries
		// followed by legacy entries 3 and 4. A count of 0 keeps the legacy array unchanged.
		if(drillLen > 0){
			Vector<DrillDownInfo> jsonDdList = new Vector<DrillDownInfo>();
			for(int i=0; i<drillLen; i++){
				String drillDownStr = IOUtil.readString(din, true);
				// Each entry must be valid JSON; a JSONException here propagates out of
				// loadLocally.
				JSONObject ddJO = new JSONObject(drillDownStr);
				jsonDdList.add(new DrillDownInfo(ddJO));
			}
			for(int i=drillLen; i<ddInfo.length; i++)
				jsonDdList.add(ddInfo[i]);
			ddInfo = jsonDdList.toArray(new DrillDownInfo[jsonDdList.size()]);
			dbAttr.setDrilldowns(ddInfo);
		}

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//ad hoc filters, one entry per template
		for(TemplateInfo templateInfo : templateInfos) {
			String ahfStr = IOUtil.readString(din, true);
			JSONObject ahfJObj = new JSONObject(ahfStr);
			JSONArray ahfJArray = ahfJObj.optJSONArray("adHocFilters");
			if(ahfJArray != null){
				String tInfoID = ahfJObj.optString("templateInfoID");
				for(TemplateInfo templateInfo2 : templateInfos) {
					String tiid = templateInfo2.getTemplateID();
					if(tiid.equals(tInfoID)) {
						templateInfo2.setAdHocFilters(ahfJArray, true);
					}
				}
			}
		}

		if(din.available()==0){
			din.close();
			in.close();
			return dbAttr;
		}

		//container properties, one entry per template
		for(TemplateInfo templateInfo : templateInfos) {
			String propStr = IOUtil.readString(din, true);
			// Like ad hoc filters, one string per template, matched by the ID inside
			// ContainerProps; an empty string or "none" marks a template with no container
			// properties.
			if( !propStr.equals("") && !propStr.equals("none")) {
				ContainerProps containerProps = new ContainerProps(propStr);
				String tInfoID = containerProps.getTemplateInfoID();
				for(TemplateInfo templateInfo2 : templateInfos) {
					String tiid = templateInfo2.getTemplateID();
					if(tiid.equals(tInfoID)) {
						templateInfo2.setContainerProps(containerProps);
					}
				}
			}
		}
		
		// Reached only when every section was present; both streams are closed, as on each early
		// return.
		din.close();
		in.close();


		return dbAttr;
	}	

	/**
	 * Counts read through here must not be negative; a negative value throws IOException before
	 * any loop or array is sized from it.
	 */
	private static int readCount(DataInputStream din) throws IOException {
		int count = din.readInt();
		if(count < 0)
			throw new IOException("Invalid entry count: " + count);
		return count;
	}

	/*
	 * Removes the part from "-NODE-" up to "-K-" (or to the end) from the chart string.
	 */
	private String convertChartStrBack(String chartStr){
		String str = ""; 
		int loc = chartStr.indexOf("-NODE-");
		if (loc > 0) {
			int kLoc = chartStr.indexOf("-K-", loc);
			if (kLoc > 0) {
				str = chartStr.substring(0, loc);
				str += chartStr.substring(kLoc);
			} else 
				str = chartStr.substring(0, loc);				
		} else 
			str = chartStr;
		return str;
	}	

	/**
	 * Pairs each panel entry with a button entry and an icon map entry that share its name, the
	 * text before ':'. Searches resume after the last match, so buttons and icon maps must follow
	 * panel order. A missing button makes the whole result null, while a missing icon map becomes
	 * "none". For panels "A:..;B:.." and icon maps "B:..", A gets "none" and the icon cursor stays
	 * at 0, then B matches at 0.
	 */
	private ExpandedSharedParam[] getExpSpList(String expSpPanelStr, String expSpButnStr, String expSpIconMapStr){
		if(expSpPanelStr==null || expSpPanelStr.equals("none"))
			return null;		
			
		String[] panelAttr = splitString(expSpPanelStr, "none", ";");
		String[] butnAttr = splitString(expSpButnStr, "none", ";");
		String[] iconMapStr = splitString(expSpIconMapStr, "none", ";");
		ExpandedSharedParam[] expSpList = new ExpandedSharedParam[panelAttr.length];

		int currButnIndex = 0;
		int currIconMapIndex = 0;
		for(int i=0; i<panelAttr.length; i++){
			int loc = panelAttr[i].indexOf(':');
			// Any entry with no ':' makes substring throw StringIndexOutOfBoundsException; the
			// same holds for button and icon map entries.
			String spName = panelAttr[i].substring(0, loc);

			String butnAttrStr = "";
			for(int j=currButnIndex; j<butnAttr.length; j++){
				int loc2 = butnAttr[j].indexOf(':');
				String butnSpName = butnAttr[j].substring(0, loc2);				

				if(butnSpName.equals(spName)){
					butnAttrStr = butnAttr[j];
					currButnIndex = j + 1;
					break;
				}
			}

			if(butnAttrStr.equals("")){
				System.out.println("Error: Button attribute for '" + spName + "(" + currButnIndex + ")' is not found");
				return null;
			}

			String mapStr = "";
			for(int j=currIconMapIndex; j<iconMapStr.length; j++){
				int loc2 = iconMapStr[j].indexOf(':');
				String imSpName = iconMapStr[j].substring(0, loc2);				

				if(imSpName.equals(spName)){
					mapStr = iconMapStr[j];
					currIconMapIndex = j + 1;
					break;
				}
			}

			if(mapStr.equals(""))
				mapStr = "none";

			expSpList[i] = new ExpandedSharedParam(panelAttr[i], butnAttrStr, mapStr);
		}
		
		return expSpList;
	}
	
	/**
	 * Each alert in the decoded JSON array goes to the first template whose "name,nodeID,itemID"
	 * string equals the alert's template ID after both sides are decoded. Alerts that match no
	 * template are dropped, and a JSONException stops the remaining alerts but is only printed.
	 */
	private void setupAlertAttr(DashboardAttributes da, String alertAttrStr){
		String str = DashboardUtil.decodeString(alertAttrStr);
			
		try {
			TemplateInfo[] templateInfos = da.getTemplateInfos();
			
			JSONArray aaJArray = new JSONArray(str);
			for(int i=0; i<aaJArray.length(); i++){
				JSONObject aaJObj = aaJArray.getJSONObject(i);
				AlertAttr aa = new AlertAttr(aaJObj);
				String templateInfoID = aa.getTemplateInfoID();
				for(TemplateInfo templateInfo : templateInfos){
					String tinfoID = templateInfo.getName() + "," + templateInfo.getNodeID() + "," + templateInfo.getItemID();
					tinfoID = DashboardUtil.decodeString(tinfoID);
					templateInfoID = DashboardUtil.decodeString(templateInfoID);
					if(tinfoID.equals(templateInfoID)){
						templateInfo.setAlertAttr(aa);
						break;
					}
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty array for null, the skip term or a blank string; otherwise tokens are taken
	 * with StringTokenizer, so empty pieces vanish, for example "a;;b" gives ["a", "b"].
	 */
	private static String[] splitString(String str, String skipTerm, String delim){		
		if(str==null || str.equals(skipTerm) || str.trim().equals(""))
			return new String[0];


		StringTokenizer st = new StringTokenizer(str, delim);
		int len = st.countTokens();
		String[] sa = new String[len];
		for(int i=0; i<sa.length; i++)
			sa[i] = st.nextToken();
		
		return sa;		
	}	

	/**
	 * Points every image URL that can sit inside a .dpak at the servlet instead: the background,
	 * text labels, expanded-param panels, button image maps and button backgrounds, the details
	 * panel and combo params. Null arrays and null objects are skipped.
	 */
	private void updateImagePaths(DashboardAttributes dbAttr, String filePath) {
		Background background;
		TextLabel[] textLabels;
		ExpandedSharedParam[] expSp;
		Vector<String[]> butnImageMap;
		DetSPPanelAttributes detParamPanel;
		ComboSharedParam[] combo;
		
		background = dbAttr.getBackground();
		if( background != null ) {
			background.setBgImgURL( getZippedImagePath(background.getBgImgURL(), filePath));
		}
		
		textLabels = dbAttr.getTextLabels();
		for(int i=0;textLabels!=null && i<textLabels.length; i++){
			textLabels[i].setBgImageURL( getZippedImagePath(textLabels[i].getBgImageURL(), filePath));
		}
			
		expSp = dbAttr.getExpSpList();
		for( int i=0; expSp != null && i<expSp.length; i++) {
			expSp[i].getPanelAttr().setBgImageURL( getZippedImagePath(expSp[i].getPanelAttr().getBgImageURL(), filePath) );
		}

		for( int i=0; expSp != null && i<expSp.length; i++) {
			butnImageMap = expSp[i].getButnImageMap();
			
			for( int j=0; butnImageMap != null && j <butnImageMap.size(); j++) {
				String[] pair = butnImageMap.elementAt(j);
				if ( !pair.equals("none")) {
					// Only the second element of each pair, the image path, is rewritten; the
					// first element is left as stored.
					String zippenedPath = pair[1];
					pair[1] = getZippedImagePath( zippenedPath, filePath);					
				}
			}			
		}
		
		for( int i=0; expSp != null && i<expSp.length; i++) {
			expSp[i].getButnAttr().setBgImageURL( getZippedImagePath( expSp[i].getButnAttr().getBgImageURL(), filePath ));
		}

		detParamPanel = dbAttr.getDetParamPanel();
		if( detParamPanel != null ) {
			detParamPanel.setBgImageURL( getZippedImagePath(detParamPanel.getBgImageURL(), filePath));			
		}
		
		combo = dbAttr.getComboParams();
		
		for( int i=0; combo != null && i<combo.length; i++) {
			combo[i].setBgImageURL(getZippedImagePath(combo[i].getBgImageURL(), filePath));
		}
	}

	/**
	 * Null, empty and "none" paths are returned as they are. Any other path becomes
	 * IMAGE_SERVLET_URL + "zip:" + the dashboard path + "?images/" followed by the name
	 * QbUtil.getFileNameForPak gives for the old path, so the servlet reads the image from inside
	 * the archive.
	 */
	private String getZippedImagePath( String oldPath, String mainFilePath ) {
		String newPath;
		String zippedUrl;
		
		if( oldPath == null || oldPath.length()==0 || oldPath.equals("none")) 
			return oldPath;
			
		newPath = "images/"+ QbUtil.getFileNameForPak(oldPath);
		zippedUrl = IMAGE_SERVLET_URL +"zip:"+mainFilePath+"?"+newPath;
	
		return zippedUrl;
	}
}
