/*
 * Parses one shared parameter from a "-_-"-delimited string into its name, prompt, default value,
 * SQL type, mapped data type and the chart parameters it is bound to; toString writes it back in
 * the same delimited form. The default value is a comma-separated list, which the getters split
 * and convert to typed objects using dataType.
 */
package sellerio.dashboard.api;

import java.util.StringTokenizer;
import java.util.Vector;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;

public class SharedParam
{
  public String paramName = null;
  public String promptName = null;
  public String defaultValue = null;
  public int sqlType = -1000; //-1000 stand for there is no this value
  public int dataType = -1000;
  /**
   * Parallel with chartParamNameList; after construction both are non-null and hold at least one
   * entry.
   */
  public Vector chartParamList = null;
  public Vector chartParamNameList = null;

  public SharedParam(String tmp)
  {
    //Each parameter format:
    //   <parameter name> "-_-" <promptName> "-_-" <default value> "-_-" "," [<chartID> "__" <parameter name> "__" <sqlType> "-_-"] {"," [<chartID> "__" <parameter name> "__" <sqlType> "-_-"]
    //   
    //   e.g.
    //   "Name-_-SpParam-_-a,b-_-,-_-1__Name1__30-_-"
    int idx = tmp.indexOf("-_-");
    paramName = QbUtil.urlEncode2IfNecessary(tmp.substring(0,idx));
    tmp = tmp.substring(idx+"-_-".length());
    idx = tmp.indexOf("-_-");
    promptName = QbUtil.urlEncode2IfNecessary(tmp.substring(0,idx));
    tmp = tmp.substring(idx+"-_-".length());
    idx = tmp.indexOf("-_-");
    defaultValue = tmp.substring(0,idx);
    defaultValue = QbUtil.urlDecode(defaultValue);
    tmp = tmp.substring(idx+"-_-".length());
    // Each chunk that ends in "-_-" is a chart entry "<chart>__<sqlType>", and only the first
    // one's sqlType sets sqlType and dataType. E.g. "r,5,2__Region__12" stores cpStr
    // "r,5,2__Region" and the name "Region", which is the text after the first "__" following the
    // second comma.
    idx = tmp.indexOf("-_-");
    while(idx >= 0)
    {
      String tmp2 = tmp.substring(0,idx);
      if(chartParamList == null)
      {
        chartParamList = new Vector();
        chartParamNameList = new Vector();
        sqlType = Integer.valueOf(tmp2.substring(tmp2.lastIndexOf("__")+2));
        dataType = DataType.mapType(sqlType);
      }

      int loc = tmp2.lastIndexOf("__");
      String cpStr = tmp2.substring(0,loc);
      chartParamList.add(cpStr);
      
      int loc2;
      loc2 = cpStr.indexOf(',');
      loc2 = cpStr.indexOf(",", loc2+1);
      loc2 = cpStr.indexOf("__", loc2+1);
      chartParamNameList.add(cpStr.substring(loc2+2));

      tmp = tmp.substring(idx+"-_-".length());
      idx = tmp.indexOf("-_-");
    }

    if(chartParamList == null)
    {
      chartParamList = new Vector();
      chartParamNameList = new Vector();
    }

    // The text after the last "-_-" is the final chart entry, located by its "__" marks instead;
    // its sqlType is read only when no earlier entry set one, and any further "__" part after it
    // is ignored.
    int loc;
    loc = tmp.indexOf(',');
    loc = tmp.indexOf(",", loc+1);
    int loc1 = tmp.indexOf("__", loc+1);

    int loc2 = tmp.indexOf("__", loc1+2);
    String cpStr = tmp.substring(0, loc2);
    // This local shadows the field, so the field keeps the name parsed from the header.
    String paramName = tmp.substring(loc1+2, loc2);
    loc=loc2;

    if(chartParamList.size() == 0)
    {
      loc2 = tmp.indexOf("__", loc+2);
      if(loc2 < 0)
      {
        sqlType = Integer.parseInt(tmp.substring(loc+2));
      }
      else
      {
        sqlType = Integer.parseInt(tmp.substring(loc+2,loc2));
      }

      dataType = DataType.mapType(sqlType);
    }

    chartParamList.add(cpStr);
    chartParamNameList.add(paramName);
  }
  public Object getValueObject() throws Exception
  {
    // Overwrites defaultValue with '+' turned into spaces, so later getters see the replaced text.
    defaultValue = defaultValue.replace('+',' ');
    return DataType.createObject(defaultValue, dataType, null);
  }

  public Vector getValueStrings() throws Exception
  {
    return tokenizeValues(defaultValue);
  }

  public Vector getValueObjects() throws Exception
  {
    Vector vec1 = tokenizeValues(defaultValue);
    Vector vec2 = new Vector();


    for(int i = 0; i < vec1.size(); i++)
    {
      String val = (String) vec1.elementAt(i);
      val = val.replace('+',' ');
      vec2.addElement(DataType.createObject(val,dataType,null));
    }

    return vec2;
  }

  /**
   * StringTokenizer drops empty tokens, so "a,,b" gives [a, b] and "" gives an empty Vector.
   */
  public static Vector tokenizeValues(String valueStr)
  {
    StringTokenizer st = new StringTokenizer(valueStr,",");
    Vector vect = new Vector();

    while(st.hasMoreTokens())
    {
      vect.add(st.nextToken());
    }

    return vect;
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(paramName).append("-_-");
    buf.append(promptName).append("-_-");
    buf.append(QbUtil.encodeURIComponent(defaultValue));

    // Every entry is written with the one shared sqlType, and each entry, the first included,
    // follows a single "-_-", which matches what the constructor reads after the default value.
    for(int i=0; i<chartParamList.size(); i++)
      buf.append("-_-").append(chartParamList.elementAt(i)).append("__").append(sqlType);

    return buf.toString();
  }
}
