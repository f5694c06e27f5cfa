/*
 * Tracks, for one template info id, a list of alert ids with watched and triggered flags kept in
 * parallel arrays at matching indexes. Instances come from a plain id list, a JSON object, or the
 * encoded text that toString produces. toJSONObject writes the same keys setAttributesFromJSON
 * reads, so the two round-trip. updateAlertIdList realigns the flags to a new id list, and
 * updateTriggeredList refreshes the triggered flags by id.
 */
package sellerio.dashboard3.components;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

public class AlertAttr {
	public static final String JSON_KEY_TEMPLATEINFOID = "templateInfoID";
	public static final String JSON_KEY_ALERTLIST = "alertList";
	public static final String JSON_KEY_ALERTID = "alertId";
	public static final String JSON_KEY_ISWATCHED = "isWatched";
	public static final String JSON_KEY_ISTRIGGERED = "isTriggered";

	private String templateInfoID;
	/**
	 * Index i in alertIds, isWatched and isTriggered always describes the same alert.
	 */
	private String[] alertIds;
	private boolean[] isWatched;
	private boolean[] isTriggered;

	/**
	 * Each given id starts neither watched nor triggered; a null list yields empty arrays rather
	 * than null.
	 */
	public AlertAttr(String templateInfoID, String[] alertIds) {
		this.templateInfoID = templateInfoID;
		if (alertIds == null) {
			this.alertIds = new String[0];
			this.isWatched = new boolean[0];
			this.isTriggered = new boolean[0];
		} else {
			this.alertIds = new String[alertIds.length];
			this.isWatched = new boolean[alertIds.length];
			this.isTriggered = new boolean[alertIds.length];
			for (int i = 0; i < alertIds.length; i++) {
				this.alertIds[i] = alertIds[i];
				this.isWatched[i] = false;
				this.isTriggered[i] = false;
			}
		}
	}

	public AlertAttr(JSONObject alertAttrJObj) {
		setAttributesFromJSON(alertAttrJObj);
	}

	/**
	 * Reverses toString by decoding the text and then parsing it as JSON. If parsing throws, the
	 * constructor returns with every field still null.
	 */
	public AlertAttr(String encodedAlertAttrStr) {
		String str = DashboardUtil.decodeString(encodedAlertAttrStr);
		try {
			JSONObject jObj = new JSONObject(str);
			setAttributesFromJSON(jObj);
		} catch (JSONException e) {
			return;
		}
	}

	private void setAttributesFromJSON(JSONObject jObj) {
		this.templateInfoID = jObj.optString(JSON_KEY_TEMPLATEINFOID);
		JSONArray alertJArray = jObj.optJSONArray(JSON_KEY_ALERTLIST);
		// A missing or non-array alertList gives empty arrays, so later loops run zero times.
		if (alertJArray == null) {
			this.alertIds = new String[0];
			this.isWatched = new boolean[0];
			this.isTriggered = new boolean[0];
			return;
		}
		this.alertIds = new String[alertJArray.length()];
		this.isWatched = new boolean[this.alertIds.length];
		this.isTriggered = new boolean[this.alertIds.length];
		for (int i = 0; i < alertJArray.length(); i++) {
			JSONObject alertJO = alertJArray.optJSONObject(i);
			// A non-object entry leaves its slot with a null id and both flags false.
			if (alertJO != null) {
				this.alertIds[i] = alertJO.optString(JSON_KEY_ALERTID);
				this.isWatched[i] = alertJO.optBoolean(JSON_KEY_ISWATCHED);
				this.isTriggered[i] = alertJO.optBoolean(JSON_KEY_ISTRIGGERED);
			}
		}
	}

	// Sync alert id list with the actual list, keeping the flags of known ids
	public void updateAlertIdList(String[] allAlertIds) {
		if (allAlertIds == null) {
			this.alertIds = new String[0];
			this.isWatched = new boolean[0];
			return;
		}
		// New arrays start all false, so ids not in the old list begin unwatched and untriggered.
		// Example: old ids [a, b] with watched [false, true] and new ids [b, c] give watched
		// [true, false].
		boolean[] newIsWatched = new boolean[allAlertIds.length];
		boolean[] newIsTriggered = new boolean[allAlertIds.length];
		for (int i = 0; i < allAlertIds.length; i++) {
			for (int j = 0; j < this.alertIds.length; j++) {
				if (allAlertIds[i] != null && allAlertIds[i].equals(this.alertIds[j])) {
					newIsWatched[i] = this.isWatched[j];
					newIsTriggered[i] = this.isTriggered[j];
					break;
				}
			}
		}
		this.alertIds = allAlertIds;
		this.isWatched = newIsWatched;
		this.isTriggered = newIsTriggered;
	}

	// Update Alert isTriggered attribute for display
	public void updateTriggeredList(String[] triggeredIds) {
		// Every flag is cleared first, so ids absent from triggeredIds end false, even when
		// triggeredIds is null or empty.
		for (int i = 0; i < this.isTriggered.length; i++) {
			this.isTriggered[i] = false;
		}
		if (triggeredIds == null || triggeredIds.length == 0)
			return;
		for (int i = 0; i < this.alertIds.length; i++) {
			for (String triggeredId : triggeredIds) {
				if (this.alertIds[i].equals(triggeredId)) {
					this.isTriggered[i] = true;
					break;
				}
			}
		}
	}

	public String[] getWatchedAlertIds() {
		Vector<String> v = new Vector<String>();
		// Keeps list order; the result is an empty array, not null, when nothing is watched.
		for (int i = 0; i < this.isWatched.length; i++) {
			if (this.isWatched[i]) {
				v.add(this.alertIds[i]);
			}
		}
		return v.toArray(new String[v.size()]);
	}

	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(JSON_KEY_TEMPLATEINFOID, this.templateInfoID);
			// With null ids, as after a failed parse in the string constructor, the output holds
			// only the template info id.
			if (this.alertIds == null)
				return jObj;
			JSONArray alertListJA = new JSONArray();
			for (int i = 0; i < this.alertIds.length; i++) {
				JSONObject jo = new JSONObject();
				jo.put(JSON_KEY_ALERTID, this.alertIds[i]);
				jo.put(JSON_KEY_ISWATCHED, this.isWatched[i]);
				jo.put(JSON_KEY_ISTRIGGERED, this.isTriggered[i]);
				alertListJA.put(jo);
			}
			jObj.put(JSON_KEY_ALERTLIST, alertListJA);
		} catch (JSONException e) {
			// nothing to do
		}
		return jObj;
	}

	public String toString() {
		JSONObject jObj = toJSONObject();
		String str = jObj.toString();
		// Encoded so the result can be passed straight back to the String constructor.
		return DashboardUtil.encodeString(str);
	}

	public String getTemplateInfoID() {
		return templateInfoID;
	}

	public void setTemplateInfoID(String templateInfoID) {
		this.templateInfoID = templateInfoID;
	}

	public String[] getAlertIds() {
		return alertIds;
	}

	public void setAlertIds(String[] alertIds) {
		this.alertIds = alertIds;
	}

	public boolean[] getIsWatched() {
		return isWatched;
	}

	public void setIsWatched(boolean[] isWatched) {
		this.isWatched = isWatched;
	}

	public boolean[] getIsTriggered() {
		return isTriggered;
	}

	public void setIsTriggered(boolean[] isTriggered) {
		this.isTriggered = isTriggered;
	}

}
