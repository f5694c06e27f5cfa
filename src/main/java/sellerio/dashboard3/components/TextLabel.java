/*
 * Keeps a dashboard text label's attributes in insertion order together with an optional
 * Background, converting them to and from JSON and two spec strings. The text spec carries only
 * the attributes; the background travels separately in the BG spec, keyed by the label's id
 * attribute.
 */
package sellerio.dashboard3.components;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

/**
 * A text label placed on the dashboard: its attributes (id, text, position, font and the like, as
 * the dashboard page sets them) and its title bar background.
 */
public class TextLabel {
	public static final String ATTR_NAME_ID = "id";
	public static final String ATTR_NAME_BACKGROUND = "background";

	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private Background background;

	/**
	 * Parses "key:value;key:value" with each value URL-encoded, the form getTextSpecString writes.
	 */
	public TextLabel(String specString) {
		StringTokenizer st = new StringTokenizer(specString, ";");
		while (st.hasMoreTokens()) {
			String attr = st.nextToken();
			int loc = attr.indexOf(':');
			// loc > 0 drops tokens with no colon or an empty key; a repeated key keeps its first
			// position but takes the last value.
			if (loc > 0) {
				attributes.put(attr.substring(0, loc), DashboardUtil.decodeString(attr.substring(loc + 1)));
			}
		}
	}

	public TextLabel(JSONObject jObj) {
		for (Iterator it = jObj.keys(); it.hasNext();) {
			String key = (String) it.next();
			// The background key becomes a Background object and stays out of the attribute map,
			// so it never appears in the text spec.
			if (key.equals(ATTR_NAME_BACKGROUND)) {
				background = new Background(jObj.optJSONObject(key));
			} else {
				attributes.put(key, jObj.optString(key));
			}
		}
	}

	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				jObj.put(entry.getKey(), entry.getValue());
			}
			if (background != null) {
				jObj.put(ATTR_NAME_BACKGROUND, background.toJSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	public String getTextSpecString() {
		StringBuffer buf = new StringBuffer();
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			buf.append(entry.getKey() + ":" + DashboardUtil.encodeString(entry.getValue()) + ";");
		}
		return buf.toString();
	}

	/**
	 * "labelId:background style", the form setLabelBGImageFromSpec reads.
	 */
	public String getBGSpecString() {
		return getId() + ":" + (background == null ? "" : background.toStyleString());
	}

	public void setLabelBGImageFromSpec(String specString) {
		// With no colon, indexOf gives -1 and the whole string is read as the style.
		background = new Background(specString.substring(specString.indexOf(':') + 1));
	}

	public String getId() {
		return attributes.get(ATTR_NAME_ID);
	}

	public String getBgImageURL() {
		return background == null ? null : background.getBgImgURL();
	}

	public void setBgImageURL(String bgImageURL) {
		// Does nothing while the label has no background; no Background is created here.
		if (background != null) {
			background.setBgImgURL(bgImageURL);
		}
	}
}
