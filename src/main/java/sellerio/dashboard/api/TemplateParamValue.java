/*
 * Collects parameter values for one template, keyed by parameter name, and renders them as JSON of
 * the form {"tn": id, "p": [{"pn": name, "pv": [values]}]}; toString returns that JSON text.
 */
package sellerio.dashboard.api;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateParamValue
{
  private String templateInfoID = "";
  private Hashtable paramValueTable;

  public TemplateParamValue()
  {
    paramValueTable = new Hashtable();
  }

  public TemplateParamValue(String templateInfoID, Hashtable paramValueTable)
  {
    this.templateInfoID = templateInfoID;
    this.paramValueTable = paramValueTable;
  }

  /**
   * A first value is stored bare; a second one turns a String entry into a Vector of both, and
   * later values are appended only when not already present. E.g. adding "A", "B", "B" gives [A,
   * B], but "A", "A" gives [A, A], since the first pair is not checked. An existing entry that is
   * neither a String nor a Vector is left unchanged.
   */
  public void addParamValue(String paramName, Object paramValue)
  {
    Object paramObj = paramValueTable.get(paramName);
    if(paramObj == null)
    {
      paramValueTable.put(paramName, paramValue);
    }
    else if(paramObj instanceof String)
    {
      Vector vect = new Vector();
      vect.add(paramObj);
      vect.add(paramValue);
      paramValueTable.put(paramName,vect);
    }
    else if(paramObj instanceof Vector)
    {
      Vector vect = (Vector)paramObj;
      if(!vect.contains(paramValue))
        vect.add(paramValue);
    }
  }

  @SuppressWarnings("unchecked")
public JSONObject toJSONObject()
  {
    JSONObject jObj = new JSONObject();
    try
    {
      jObj.put("tn",templateInfoID);
      JSONArray paramJA = new JSONArray();
      Enumeration pvEnum = paramValueTable.keys();
      while(pvEnum.hasMoreElements())
      {
        String paramName = (String)pvEnum.nextElement();
        JSONArray paramValueJA = new JSONArray();
        Object pvObj = paramValueTable.get(paramName);
        // A Vector becomes an array of its elements, a String a one-element array, and anything
        // else its toString text; the order of "p" entries follows Hashtable enumeration, which is
        // unspecified.
        if(pvObj instanceof Vector)
        {
          Vector pvVect = (Vector)pvObj;
          paramValueJA = new JSONArray(pvVect);
        }
        else if(pvObj instanceof String)
        {
          paramValueJA.put(pvObj);
        }
        else
        {
          paramValueJA.put(pvObj.toString());
        }

        JSONObject paramJObj = new JSONObject();
        paramJObj.put("pn",paramName);
        paramJObj.put("pv",paramValueJA);
        paramJA.put(paramJObj);
      }
      jObj.put("p",paramJA);
    }
    catch(JSONException je)
    {
      // The exception is only printed, and the partly filled object is still returned.
      je.printStackTrace();
    }

    return jObj;
  }


  @Override
  public String toString()
  {
    JSONObject jObj = toJSONObject();

    return jObj.toString();
  }

  public String getTemplateInfoID()
  {
    return templateInfoID;
  }

  public void setTemplateInfoID(String templateInfoID)
  {
    this.templateInfoID = templateInfoID;
  }

  public Hashtable getParamValueTable()
  {
    return paramValueTable;
  }

  public void setParamValueTable(Hashtable paramValueTable)
  {
    this.paramValueTable = paramValueTable;
  }
}
