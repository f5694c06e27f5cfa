package sellerio.dashboard3.components;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

/**
 * An image placed on the dashboard: its attributes (id, image URL, position, size and the like,
 * as the dashboard page sets them).
 */
public class ImageLabel {

	/**
	 * LinkedHashMap keeps insertion order, so toSpecString writes attributes in the order they
	 * were read.
	 */
	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

	/**
	 * Parses "key:value;key:value" with each value URL-encoded, the form toSpecString writes.
	 */
	public ImageLabel(String specString) {
		StringTokenizer st = new StringTokenizer(specString, ";");
		while (st.hasMoreTokens()) {
			String attr = st.nextToken();
			int loc = attr.indexOf(':');
			// Only the first ':' splits, so values may contain ':'. Entries with no ':' or an
			// empty key are skipped.
			if (loc > 0) {
				attributes.put(attr.substring(0, loc), DashboardUtil.decodeString(attr.substring(loc + 1)));
			}
		}
	}

	public ImageLabel(JSONObject jObj) {
		for (Iterator it = jObj.keys(); it.hasNext();) {
			String key = (String) it.next();
			// Every value is kept as a string; optString turns numbers and nested objects into
			// their text.
			attributes.put(key, jObj.optString(key));
		}
	}

	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				jObj.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	public String toSpecString() {
		StringBuffer buf = new StringBuffer();
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			buf.append(entry.getKey() + ":" + DashboardUtil.encodeString(entry.getValue()) + ";");
		}
		return buf.toString();
	}
}
