/*
 * Checks that dashboard settings survive being written to a file and read back. The first test
 * fills a DashboardAttributes with one of each kind of setting, saves it with DashboardSaver and
 * loads it with DashboardLoader.loadLocally. It then loads the same file through QbDashboard,
 * saves that to a second file and checks it with the same assertAllSettings helper, so the
 * QbDashboard path has to carry each setting too. Other tests cover the parameter list built from
 * shared parameters, an encoded comma inside panel text, and a JSON layout whose container has
 * only a header font.
 */
package sellerio.dashboard3.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.dashboard3.components.Background;
import sellerio.dashboard3.components.ComboSharedParam;
import sellerio.dashboard3.components.ContainerProps;
import sellerio.dashboard3.components.DashboardAttributes;
import sellerio.dashboard3.components.DetSPPanelAttributes;
import sellerio.dashboard3.components.DrillDownInfo;
import sellerio.dashboard3.components.ExpandedSharedParam;
import sellerio.dashboard3.components.FloatOrderAttributes;
import sellerio.dashboard3.components.FolderAttributes;
import sellerio.dashboard3.components.PseqPanelAttributes;
import sellerio.dashboard3.components.SharedParam;
import sellerio.dashboard3.components.TemplateInfo;
import sellerio.dashboard3.components.TextLabel;

/**
 * A dashboard saved to its file (DashboardSaver) and read back (DashboardLoader), and read
 * through QbDashboard.load, which passes it through its JSON form, and saved again.
 */
class DashboardRoundTripTest {

	/**
	 * JUnit fills this instance field with a new temporary directory for each test method, so the
	 * files written by one test never meet another's.
	 */
	@TempDir
	File dir;

	/**
	 * Comma-separated panel spec with fifteen fields. Commas inside the colour values are written
	 * as %2C so they do not split a field; the last field, vertical, is what the tests read back
	 * as the panel direction.
	 */
	private static final String PANEL = "300px,80px,5px,6px,1px,solid,rgb(0%2C0%2C0),rgb(255%2C255%2C255),100,none,"
			+ "no-repeat,left,none,true,vertical";
	/**
	 * Starts with a semicolon so it can be appended straight after the last key:value pair of a
	 * folder spec.
	 */
	private static final String TABS = ";fontStyle:bold;textColor:rgb(0,0,0);activeBGColor:rgb(0,0,0);borderColor:rgb(0,0,0)"
			+ ";inactiveFontStyle:bold;inactiveTextColor:rgb(0,0,0);inactiveBGColor:rgb(0,0,0);inactiveBorderColor:rgb(0,0,0)";
	/**
	 * The parameter name and its position string are joined with a colon, and only the position
	 * string is passed through DashboardUtil.encodeString.
	 */
	private static final String PARAM = "Region:" + DashboardUtil.encodeString("top:1px;left:2px;width:3px;height:4px");

	/**
	 * Runs the same assertions twice: once on the file loaded directly, and once on a file that
	 * QbDashboard has loaded and saved again.
	 */
	@Test
	void everySettingComesBackFromTheFileAndFromQbDashboardLoad() throws Exception {
		// The static flag is switched off before any save or load, and this class never restores
		// it, so later tests in the same JVM also see it off.
		ServerMessage.useServer = false;
		DashboardAttributes da = new DashboardAttributes();
		da.setSpace(12);
		// The same "Sales,12,34" string names this template in the shared parameter, the
		// drill-down and folder1's template list below.
		TemplateInfo sales = new TemplateInfo("Sales,12,34");
		// Relaxed JSON with unquoted keys. assertAllSettings later reads headerFont.fontWeight
		// back out of it as "bold".
		sales.setContainerProps(new ContainerProps("{headerFont:{fontWeight:bold,color:[0,0,0]},"
				+ "headerBG:{startColor:[0,0,0],endColor:[0,0,0]},border:{color:[0,0,0]}}"));
		da.setTemplateInfos(new TemplateInfo[] { sales });
		da.setBackground(new Background("background-color:rgb(1,2,3)"));
		da.setTextLabels(new TextLabel[0]);
		SharedParam region = new SharedParam("Region-_-Region-_-x-_-Sales,12,34__Region__12__12");
		// The %2B is expected back as it was written, so the shared parameter default is stored
		// and read back without being decoded.
		region.setDefaultValue("C++ 100%2B");
		da.setSharedParams(new SharedParam[] { region });
		// The text after the last -_- separator comes back as the first drill parameter value, and
		// the drill column index is read back as {3}.
		da.setDrilldowns(new DrillDownInfo[] {
				new DrillDownInfo("Sales,12,34-_-Sales,12,34-_-CHT-_-x.cht-_-p1-_-Chart:Region,3__12") });
		DetSPPanelAttributes panel = new DetSPPanelAttributes(PANEL, PARAM);
		panel.setOKButnEnabled(true);
		panel.setOkButnText("Go");
		panel.setOkButnTop(5);
		panel.setOkButnWidth(70);
		da.setDetParamPanel(panel);
		// The "casc=1;" prefix comes back on its own as cascadeParamProperties, separate from the
		// Region parameter that follows it.
		da.setPseqParamPanel(new PseqPanelAttributes(PANEL, "casc=1;" + PARAM));
		// The = inside the option list is written as %3D. The header and direction flags are read
		// back as true and "vertical".
		da.setComboParams(new ComboSharedParam[] {
				new ComboSharedParam("name:Period;optionList:name%3DAll;showHeader:true;direction:vertical") });
		da.setFloatOrderAttributes(new FloatOrderAttributes("P^Q"));
		// The two folders test different things: folder1's "7px" padding must come back as the int
		// 7, and folder2's empty templateList value must give a zero-length template array.
		da.setFolders(new FolderAttributes[] {
				new FolderAttributes("folderID:folder1;templateList:Sales,12,34;padding:7px" + TABS),
				new FolderAttributes("folderID:folder2;templateList:" + TABS) });
		// The background image value is decoded exactly once on reading. %2F becomes /, %2B
		// becomes a literal +, and %2520 becomes %20, which stays encoded; the expected value in
		// assertAllSettings is "images/a+b%20c.png".
		da.setExpSpList(new ExpandedSharedParam[] { new ExpandedSharedParam("Region:{}",
				"Region:100,50,10,true,true,true,Arial,normal,left,12,rgb(0%2C0%2C0),true,images%2Fa%2Bb%2520c.png,"
						+ "left,no-repeat,rgb(0%2C0%2C0),horizontal", "none") });

		File file = new File(dir, "all.dsb");
		// First path: the saver writes straight to the file and the loader reads it back with no
		// server involved.
		new DashboardSaver().saveDashboard(new FileOutputStream(file), da);
		assertAllSettings(new DashboardLoader().loadLocally(new FileInputStream(file), "guest"));

		// Second path: QbDashboard.load reads the first file, its space setting is checked
		// directly, and it is then saved to again.dsb and put through the same checks.
		QbDashboard qb = new QbDashboard();
		qb.load(file.getPath());
		assertEquals(12, qb.getSpace());
		String again = new File(dir, "again.dsb").getPath();
		qb.save(again);
		assertAllSettings(new DashboardLoader().loadLocally(new FileInputStream(again), "guest"));
	}

	/**
	 * A filter on a template (-K-Region-V-East) plus a shared parameter that names the same
	 * template give one ParamInfo whose file paths list that template's chart path.
	 */
	@Test
	void aParameterSharedByTemplatesIsListedWithTheirChartPaths() {
		QbDashboard qb = new QbDashboard();
		TemplateInfo sales = new TemplateInfo("Sales,12,34-K-Region-V-East");
		sales.setPath("sales.cht");
		qb.setTemplateInfos(new TemplateInfo[] { sales });
		qb.setSharedParams(new SharedParam[] { new SharedParam("Region-_-Region-_-East-_-Sales,12,34__Region__12") });
		Vector<ParamInfo> params = qb.getParameterList();
		assertEquals(1, params.size());
		assertEquals(new Vector<String>(List.of("sales.cht")), params.get(0).getFilePaths());
	}

	/**
	 * A comma inside panel text must stay inside one field when written as %2C.
	 */
	@Test
	void panelTextHoldingACommaComesBackFromTheFile() throws Exception {
		ServerMessage.useServer = false;
		DashboardAttributes da = new DashboardAttributes();
		da.setTemplateInfos(new TemplateInfo[0]);
		da.setBackground(new Background("background-color:rgb(1,2,3)"));
		da.setTextLabels(new TextLabel[0]);
		// String.replace changes every match, but ",none,true," occurs only once: the earlier none
		// is followed by no-repeat. So only the text field becomes "Pick%2C then Go".
		DetSPPanelAttributes panel = new DetSPPanelAttributes(PANEL.replace(",none,true,", ",Pick%2C then Go,true,"), PARAM);
		da.setDetParamPanel(panel);

		File file = new File(dir, "panel.dsb");
		new DashboardSaver().saveDashboard(new FileOutputStream(file), da);
		DetSPPanelAttributes read = new DashboardLoader().loadLocally(new FileInputStream(file), "guest")
				.getDetParamPanel();
		// If the escaped comma had split the field, the fields would shift and the direction would
		// no longer be "vertical".
		assertEquals("vertical", read.toJSONObject().optJSONObject("panelAttr").optString("direction"));
		assertEquals(panel.getPanelSpecString(), read.getPanelSpecString());
	}

	/**
	 * Builds the attributes from a JSON object rather than setters. containerProps here has a
	 * headerFont but no headerBG or border.
	 */
	@Test
	void aLayoutWhoseContainerHasOnlyAHeaderFontIsLoadedAndSaved() throws Exception {
		ServerMessage.useServer = false;
		// Only background, dashboardOptions and templateList are given. The template's name,
		// nodeID and itemID match the "Sales,12,34" form used in the other tests.
		DashboardAttributes da = new DashboardAttributes(new JSONObject("{background:{},dashboardOptions:{},"
				+ "templateList:[{name:Sales,nodeID:12,itemID:34,"
				+ "containerProps:{headerFont:{fontWeight:bold,color:[0,0,0]}}}]}"));

		File file = new File(dir, "layout.dsb");
		new DashboardSaver().saveDashboard(new FileOutputStream(file), da);
		TemplateInfo read = new DashboardLoader().loadLocally(new FileInputStream(file), "guest").getTemplateInfos()[0];
		assertEquals("bold", read.toJSONObject().optJSONObject("containerProps").optJSONObject("headerFont")
				.optString("fontWeight"));
	}

	/**
	 * Shared by both reads in the first test, so every expected value here must survive both the
	 * direct save and load and the QbDashboard load and save.
	 */
	private static void assertAllSettings(DashboardAttributes read) {
		assertEquals(12, read.getSpace());
		assertEquals("bold", read.getTemplateInfos()[0].toJSONObject()
				.optJSONObject("containerProps").optJSONObject("headerFont").optString("fontWeight"));
		DrillDownInfo dd = read.getDrilldowns()[0];
		assertArrayEquals(new int[] { 3 }, dd.getColIndex());
		assertEquals("Chart:Region,3__12", dd.getDrillParamValue().elementAt(0));
		DetSPPanelAttributes panel = read.getDetParamPanel();
		assertEquals(true, panel.isOKButnEnabled());
		assertEquals("Go", panel.getOkButnText());
		assertEquals(5, panel.getOkButnTop());
		assertEquals(70, panel.getOkButnWidth());
		assertEquals("vertical", panel.toJSONObject().optJSONObject("panelAttr").optString("direction"));
		assertEquals(true, panel.toJSONObject().optJSONObject("panelAttr").optBoolean("showHeader"));
		assertEquals(true, read.getComboParams()[0].isShowHeader());
		assertEquals("vertical", read.getComboParams()[0].getDirection());
		assertEquals("casc=1", read.getPseqParamPanel().toJSONObject().optString("cascadeParamProperties"));
		assertEquals("P^Q", read.getFloatOrderAttributes().toJSONObject().optString("floatOrderAttributes"));
		FolderAttributes[] folders = read.getFolders();
		assertEquals("folder1", folders[0].getFolderID());
		assertEquals(7, folders[0].getPadding());
		assertEquals(0, folders[1].getTemplateList().length);
		assertEquals("C++ 100%2B", read.getSharedParams()[0].getDefaultValue());
		// Shows the single decoding of the button background image URL set above.
		assertEquals("images/a+b%20c.png", read.getExpSpList()[0].getButnAttr().getBgImageURL());
	}
}
