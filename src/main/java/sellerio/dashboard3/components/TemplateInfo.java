/*
 * Holds one dashboard template's identity and settings and converts them among three forms: a JSON
 * object (JSON constructor and toJSONObject), a compact spec string of ID plus parameter entries
 * (string constructor and getSelectedChartString), and narrower strings for position, parameter
 * types, ad hoc filters and container properties. The template ID that getTemplateID builds from
 * name, nodeID and itemID tags every one of these strings, so those three fields must be set
 * before any string is produced. Once a chart, report or map is attached, it decides the template
 * type written to JSON and to the parameter type string, ahead of any stored type.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.ChartAPI.QbChart;
import sellerio.common.util.internal.DataType;
import sellerio.dashboard3.api.DashboardUtil;
import sellerio.maps.QbMap;
import sellerio.reportdesigner.ReportAPI.QbReport;

/**
 * One template (chart, report or map) placed on a dashboard. It is identified by its organizer
 * name, node ID and item ID ("name,nodeID,itemID", the template ID) and carries the values of its
 * parameters, its position, alerts, container properties and ad hoc filters, and, once loaded, its
 * chart, report or map.
 */
public class TemplateInfo {
	public static final String ATTR_NAME_NAME = "name";
	public static final String ATTR_NAME_NODEID = "nodeID";
	public static final String ATTR_NAME_ITEMID = "itemID";
	public static final String ATTR_NAME_PATH = "path";
	public static final String ATTR_NAME_GRIDXY = "gridXY";
	public static final String ATTR_NAME_POSITION = "position";
	public static final String ATTR_NAME_TEMPLATETYPE = "templateType";
	public static final String ATTR_NAME_PARAMS = "params";
	public static final String ATTR_NAME_ALERTATTR = "alertAttr";
	public static final String ATTR_NAME_CONTAINERPROPS = "containerProps";
	public static final String ATTR_NAME_ADHOCFILTERS = "adHocFilters";
	public static final String ATTR_NAME_TEMPLATEINFOID = "templateInfoID";

	public static final String TYPE_CHART = "CHT";
	public static final String TYPE_REPORT = "RPT";
	public static final String TYPE_MAP = "MAP";

	private String name;
	/**
	 * -1 marks an ID not yet known; the JSON constructor falls back to it when the key is missing,
	 * and it then goes into the template ID as is.
	 */
	private int nodeID = -1;
	private int itemID = -1;
	private String path;
	private String nodePath;
	private String gridXY;
	private String position;
	/**
	 * Type read from JSON or from a parameter type spec; getTemplateType uses it only while no
	 * chart, report or map is attached.
	 */
	private String templateType;
	private Vector<TemplateParam> params = new Vector<TemplateParam>();
	private AlertAttr alertAttr;
	private ContainerProps containerProps;
	private Vector<AdHocFilter> adHocFilters = new Vector<AdHocFilter>();

	private QbChart chart;
	private QbReport report;
	private QbMap map;

	/**
	 * Parses "name,nodeID,itemID" followed by optional "-K-name-V-value" parameter entries. The name
	 * may hold commas, so the two IDs are split off from the right.
	 */
	public TemplateInfo(String specString) {
		String id = specString;
		// Everything before the first "-K-" is the ID, and everything from it on is the parameter
		// list. Example: "Sales,3,17-K-region-V-East-K-qty-V-5" gives the ID "Sales,3,17" and two
		// parameter entries.
		int idx = specString.indexOf("-K-");
		if (idx >= 0) {
			id = specString.substring(0, idx);
			String paramList = specString.substring(idx);
			while (paramList.startsWith("-K-")) {
				// Searching from index 3 skips the entry's own leading "-K-", so next is the start
				// of the following entry, or -1 for the last one, which then takes the rest of the
				// list.
				int next = paramList.indexOf("-K-", 3);
				String paramSpec = next > 0 ? paramList.substring(0, next) : paramList;
				params.add(new TemplateParam(paramSpec));
				paramList = next > 0 ? paramList.substring(next) : "";
			}
		}
		// Splitting from the right lets the name keep its commas: "A,B,3,17" gives itemID 17,
		// nodeID 3 and name "A,B". The ID needs at least two commas with integers after the last
		// two, or substring or parseInt throws.
		int lastIdx = id.lastIndexOf(',');
		this.itemID = Integer.parseInt(id.substring(lastIdx + 1).trim());
		String tmp = id.substring(0, lastIdx);
		lastIdx = tmp.lastIndexOf(',');
		this.nodeID = Integer.parseInt(tmp.substring(lastIdx + 1).trim());
		this.name = tmp.substring(0, lastIdx);
	}

	public TemplateInfo(JSONObject jObj) {
		this.name = jObj.optString(ATTR_NAME_NAME);
		this.nodeID = jObj.optInt(ATTR_NAME_NODEID, -1);
		this.itemID = jObj.optInt(ATTR_NAME_ITEMID, -1);
		this.path = jObj.optString(ATTR_NAME_PATH, null);
		this.gridXY = jObj.optString(ATTR_NAME_GRIDXY, null);
		this.position = jObj.optString(ATTR_NAME_POSITION, null);
		this.templateType = jObj.optString(ATTR_NAME_TEMPLATETYPE, null);
		JSONArray paramJA = jObj.optJSONArray(ATTR_NAME_PARAMS);
		for (int i = 0; paramJA != null && i < paramJA.length(); i++) {
			params.add(new TemplateParam(paramJA.optJSONObject(i)));
		}
		JSONObject alertJO = jObj.optJSONObject(ATTR_NAME_ALERTATTR);
		if (alertJO != null) {
			this.alertAttr = new AlertAttr(alertJO);
		}
		JSONObject propsJO = jObj.optJSONObject(ATTR_NAME_CONTAINERPROPS);
		if (propsJO != null) {
			// getTemplateID reads name, nodeID and itemID, so these must be assigned above before
			// the container properties are built.
			this.containerProps = new ContainerProps(getTemplateID(), propsJO);
		}
		// With replace set, the freshly created empty list is cleared and each object entry of the
		// array is added; a missing array leaves no filters.
		setAdHocFilters(jObj.optJSONArray(ATTR_NAME_ADHOCFILTERS), true);
	}

	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(ATTR_NAME_NAME, name);
			jObj.put(ATTR_NAME_NODEID, nodeID);
			jObj.put(ATTR_NAME_ITEMID, itemID);
			jObj.put(ATTR_NAME_PATH, path);
			jObj.put(ATTR_NAME_GRIDXY, gridXY);
			jObj.put(ATTR_NAME_POSITION, position);
			// Writes the type derived from any attached chart, report or map, not only the stored
			// field.
			jObj.put(ATTR_NAME_TEMPLATETYPE, getTemplateType());
			JSONArray paramJA = new JSONArray();
			for (TemplateParam param : params) {
				paramJA.put(param.toJSONObject());
			}
			jObj.put(ATTR_NAME_PARAMS, paramJA);
			if (alertAttr != null) {
				jObj.put(ATTR_NAME_ALERTATTR, alertAttr.toJSONObject());
			}
			if (containerProps != null) {
				jObj.put(ATTR_NAME_CONTAINERPROPS, containerProps.toJSONObject());
			}
			jObj.put(ATTR_NAME_ADHOCFILTERS, getAdHocFiltersJSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * The template ID and parameter values in the form the constructor parses:
	 * "name,nodeID,itemID-K-p1-V-v1-K-p2-V-a,b-MV".
	 */
	public String getSelectedChartString() {
		StringBuffer buf = new StringBuffer(getTemplateID());
		for (TemplateParam param : params) {
			buf.append(param.toSpecString());
		}
		return buf.toString();
	}

	public String getTemplateID() {
		return name + "," + nodeID + "," + itemID;
	}

	public String getGridPosition() {
		return gridXY;
	}

	public void setGridXY(String gridXY) {
		this.gridXY = gridXY;
	}

	/**
	 * "templateID:position", the entry the loader splits at ':'.
	 */
	public String getPositionString() {
		// A position never set gives "templateID:null".
		return getTemplateID() + ":" + position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * "templateID-_-name:sqlType:typeName,...-_-type", where type is CHT, RPT, MAP or empty while
	 * unknown, and each parameter name is URL-encoded.
	 */
	public String getParamTypeString() {
		StringBuffer buf = new StringBuffer();
		for (TemplateParam param : params) {
			if (buf.length() > 0) {
				buf.append(",");
			}
			// Example: a parameter "region" of SQL type 12 adds "region:12:" followed by the name
			// DataType.getTypeName2 gives for 12; entries are separated by commas.
			buf.append(DashboardUtil.encodeString(param.getName()) + ":" + param.getSqlType() + ":"
					+ DataType.getTypeName2(param.getSqlType()));
		}
		String type = getTemplateType();
		// An unknown type leaves the text after the last separator empty, which
		// setParamTypeFromSpec reads back as null.
		return getTemplateID() + "-_-" + buf + "-_-" + (type == null ? "" : type);
	}

	/**
	 * Reads the form getParamTypeString writes: the SQL type of each named parameter of this
	 * template, and the template type.
	 */
	public void setParamTypeFromSpec(String specString) {
		int loc1 = specString.indexOf("-_-");
		int loc2 = specString.lastIndexOf("-_-");
		// Fewer than two "-_-" separators means the string is not in this form, and nothing is
		// changed.
		if (loc1 < 0 || loc2 <= loc1) {
			return;
		}
		// An empty type clears the stored type to null rather than leaving the old one.
		String type = specString.substring(loc2 + 3);
		this.templateType = type.length() == 0 ? null : type;
		StringTokenizer st = new StringTokenizer(specString.substring(loc1 + 3, loc2), ",");
		while (st.hasMoreTokens()) {
			StringTokenizer entry = new StringTokenizer(st.nextToken(), ":");
			// Entries without both a name and a type are skipped.
			if (entry.countTokens() < 2) {
				continue;
			}
			String paramName = DashboardUtil.decodeString(entry.nextToken());
			// A type that is not an integer falls back to 0, the default passed here.
			int sqlType = DashboardUtil.getInteger(entry.nextToken(), 0);
			// Every parameter with this name gets the type; a name that matches no parameter is
			// ignored.
			for (TemplateParam param : params) {
				if (param.getName().equals(paramName)) {
					param.setSqlType(sqlType);
				}
			}
		}
	}

	/**
	 * A loaded chart, report or map fixes the type, checked in that order, so with more than one
	 * attached the first wins; the stored templateType is only the fallback.
	 */
	private String getTemplateType() {
		if (chart != null) {
			return TYPE_CHART;
		} else if (report != null) {
			return TYPE_REPORT;
		} else if (map != null) {
			return TYPE_MAP;
		}
		return templateType;
	}

	/**
	 * The filters as the loader reads them back: {"templateInfoID":..., "adHocFilters":[...]}.
	 */
	public String getAdHocFiltersString() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(ATTR_NAME_TEMPLATEINFOID, getTemplateID());
			jObj.put(ATTR_NAME_ADHOCFILTERS, getAdHocFiltersJSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}

	/**
	 * Builds a new array on each call from each filter's own JSON, so the result does not change
	 * when the filter list later does.
	 */
	private JSONArray getAdHocFiltersJSONArray() {
		JSONArray ja = new JSONArray();
		for (AdHocFilter filter : adHocFilters) {
			ja.put(filter.toJSONObject());
		}
		return ja;
	}

	/**
	 * Adds the filters of the array; with replace, they take the place of the current ones.
	 */
	public void setAdHocFilters(JSONArray filterJA, boolean replace) {
		// Without replace, the array's filters are appended after the existing ones; entries that
		// are not JSON objects are skipped.
		if (replace) {
			adHocFilters.clear();
		}
		for (int i = 0; filterJA != null && i < filterJA.length(); i++) {
			JSONObject filterJO = filterJA.optJSONObject(i);
			if (filterJO != null) {
				adHocFilters.add(new AdHocFilter(filterJO));
			}
		}
	}

	/**
	 * The container properties as JSON, tagged with this template's ID, or "none".
	 */
	public String getContainerPropsString() {
		if (containerProps == null) {
			return "none";
		}
		// Stamps the current template ID first, so a name or ID changed after the properties were
		// made shows in the output.
		containerProps.setTemplateInfoID(getTemplateID());
		return containerProps.toString();
	}

	public void setContainerProps(ContainerProps containerProps) {
		this.containerProps = containerProps;
	}

	public AlertAttr getAlertAttr() {
		return alertAttr;
	}

	public void setAlertAttr(AlertAttr alertAttr) {
		this.alertAttr = alertAttr;
	}

	public TemplateParam[] getParams() {
		// Returns a new array on each call, but the TemplateParam objects in it are the ones this
		// template holds, so changes to them carry over.
		return params.toArray(new TemplateParam[params.size()]);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setNodePath(String nodePath) {
		this.nodePath = nodePath;
	}

	public QbChart getChart() {
		return chart;
	}

	public void setChart(QbChart chart) {
		this.chart = chart;
	}

	public QbReport getReport() {
		return report;
	}

	public void setReport(QbReport report) {
		this.report = report;
	}

	public QbMap getMap() {
		return map;
	}

	public void setMap(QbMap map) {
		this.map = map;
	}
}
