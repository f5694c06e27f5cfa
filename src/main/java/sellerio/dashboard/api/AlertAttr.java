/*
 * Holds one template id plus three parallel arrays (alert ids, watched flags, triggered flags)
 * that share an index. An instance can be built from an id list, a JSONObject, or a URL-encoded
 * JSON string. toString produces that last form again, so the string can round-trip through the
 * String constructor. updateAlertIdList realigns the flags to a new id list, and
 * updateTriggeredList recomputes the triggered flags. Code that changes one array must keep all
 * three the same length.
 */
package sellerio.dashboard.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.util.internal.QbUtil;

public class AlertAttr {
    /**
     * Both setAttributesFromJSON and toJSONObject use these keys, so the JSON they read and write
     * matches.
     */
    static public final String JSON_KEY_TEMPLATEINFOID= "templateInfoID";
    static public final String JSON_KEY_ALERTLIST= "alertList";
    static public final String JSON_KEY_ALERTID= "alertId";
    static public final String JSON_KEY_ISWATCHED= "isWatched";
    static public final String JSON_KEY_ISTRIGGERED= "isTriggered";

    /** Unique id. */
    private String templateInfoID;

    /** Alert List, details saved in array index. */
    private String[] alertIds;
    /** Is this alert watched? */
    private boolean[] isWatched;
    /** Are any of this alert's condition being triggered? */
    private boolean[] isTriggered;

    /**
     * A null id list gives three empty arrays. Otherwise the ids are copied element by element
     * into a new array, so later writes to the caller's array do not reach this object. Both flags
     * start false.
     */
    public AlertAttr(String templateInfoID, String[] alertIds) {
        // We don't take clone of templateInfoID, clone and save param alertIds.
        this.templateInfoID= templateInfoID;
        if (alertIds==null) {
            this.alertIds= new String[0];
            this.isWatched= new boolean[0];
            this.isTriggered = new boolean[0];
        } else {
            this.alertIds= new String[alertIds.length];
            this.isWatched= new boolean[alertIds.length];
            this.isTriggered= new boolean[alertIds.length];
            for(int i= 0; i<alertIds.length; i++) {
                this.alertIds[i]= alertIds[i];
                isWatched[i] = false;
                isTriggered[i] = false;
            }
        }
    }

    public AlertAttr(JSONObject alertAttrJObj) {
        setAttributesFromJSON(alertAttrJObj);
    }

    /**
     * On a JSON parse error no field is assigned, so all three arrays stay null. toJSONObject then
     * writes only the template id.
     */
    public AlertAttr(String encodedAlertAttrStr) {
        String str= QbUtil.urlDecode(encodedAlertAttrStr);
        try {
            JSONObject jObj= new JSONObject(str);
            setAttributesFromJSON(jObj);
        } catch (JSONException e) {
            // do nothing (ToDo: report corrupt input)
        }
    }

    /**
     * A missing alert list gives empty arrays. A non-object entry leaves a null id and false
     * flags at its index.
     */
    private void setAttributesFromJSON(JSONObject jObj) {
        // optString yields an empty string when the key is absent.
        templateInfoID= jObj.optString(JSON_KEY_TEMPLATEINFOID);
        JSONArray alertJArray= jObj.optJSONArray(JSON_KEY_ALERTLIST);
        if (alertJArray == null) {
            alertIds= new String[0];
            isWatched= new boolean[0];
            isTriggered= new boolean[0];
            return;
        }
        alertIds = new String[alertJArray.length()];
        isWatched= new boolean[alertIds.length];
        isTriggered= new boolean[alertIds.length];
        for(int i= 0; i<alertJArray.length(); i++) {
            JSONObject alertJO=  alertJArray.optJSONObject(i);
            if (alertJO==null)
                continue;
            alertIds[i]= alertJO.optString(JSON_KEY_ALERTID);
            isWatched[i]= alertJO.optBoolean(JSON_KEY_ISWATCHED);
            isTriggered[i]= alertJO.optBoolean(JSON_KEY_ISTRIGGERED);
        }
    }

    /**
     * For each new id, the old list is searched for an equal id and its two flags are copied. New
     * ids start false, and ids that are gone lose their flags. Example: old [a,b] with watched
     * [false,true], new [b,c] gives watched [true,false]. Unlike the constructor, the caller's
     * array is stored as is, not copied.
     */
    public void updateAlertIdList(String[] allAlertIds) {
        if (allAlertIds == null) {
            alertIds= new String[0];
            isWatched= new boolean[0];
            return;
        }
        boolean[] newIsWatched= new boolean[allAlertIds.length];
        boolean[] newIsTriggered= new boolean[allAlertIds.length];
        for(int i= 0; i<allAlertIds.length; i++) {
            for(int j= 0; j<alertIds.length; j++) {
                if (alertIds[j].equals(allAlertIds[i])) {
                    newIsWatched[i]= isWatched[j];
                    newIsTriggered[i]= isTriggered[j];
                    break; // next i
                }
            }
        }
        alertIds= allAlertIds;
        isTriggered= newIsTriggered;
        isWatched= newIsWatched;
    }

    public void updateTriggeredList(String[] triggeredIds) {
        // Every flag is cleared first, so any id absent from triggeredIds ends false. A null or
        // empty triggeredIds leaves every flag false.
        for(int i= 0; i<isTriggered.length; i++)
            isTriggered[i]= false;
        if (triggeredIds ==null || triggeredIds.length==0)
            return;
        // alertIds not changed, no need to update watchedList
        for(int i= 0; i<alertIds.length; i++) {
            for(String trigId: triggeredIds) {
                if (alertIds[i].equals(trigId)) {
                    isTriggered[i]= true;
                    break; // next i
                }
            }
        }
    }

    public JSONObject toJSONObject() {
        JSONObject jObj= new JSONObject();
        try {
            jObj.put(JSON_KEY_TEMPLATEINFOID, templateInfoID);
            // Null only after a failed parse in the String constructor; the object then holds just
            // the template id.
            if (alertIds==null)
                return jObj;
            JSONArray alertListJA= new JSONArray();
            // Index i is read from all three arrays, so isWatched and isTriggered must be at least
            // as long as alertIds.
            for(int i= 0; i<alertIds.length; i++) {
                JSONObject jo= new JSONObject();
                jo.put(JSON_KEY_ALERTID, alertIds[i]);
                jo.put(JSON_KEY_ISWATCHED, isWatched[i]);
                jo.put(JSON_KEY_ISTRIGGERED, isTriggered[i]);
                alertListJA.put(jo);
            }
            jObj.put(JSON_KEY_ALERTLIST, alertListJA);
        } catch (JSONException e) {
            // do nothing
        }
        return jObj;
    }

    @Override
    public String toString() {
        JSONObject jObj= toJSONObject();
        String str= jObj.toString();
        // URL-encoding the JSON lets the String constructor decode and parse it back.
        return QbUtil.urlEncode2(str);
    }


    public String getTemplateInfoID() {
        return templateInfoID;
    }

    public void setTemplateInfoID(String templateInfoID) {
        this.templateInfoID = templateInfoID;
    }

    /**
     * The getters return the internal arrays, so a caller's writes change this object directly.
     */
    public String[] getAlertIds() {
        return alertIds;
    }

    /**
     * Each setter replaces one array alone; the caller must keep the three lengths in step.
     */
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
