/*
 * Parses a saved chart key of the form "name,nodeID,itemID", optionally followed by
 * "-K-key-V-value" filter pairs, into public fields. getChartStr rebuilds the key with its
 * filters. updateSharedParameters sets containNonSharedParam by checking each of the chart's
 * parameter names against the shared-parameter definitions that list this chart.
 */
package sellerio.dashboard.api;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import sellerio.ChartAPI.QbChart;
import sellerio.common.util.internal.QbUtil;
import sellerio.maps.QbMap;
import sellerio.reportdesigner.ReportAPI.QbReport;

public class ChartInfo{

    public String name = null;
    public int nodeID = -1;
    public int itemID = -1;
    public QbChart chart = null;
    public QbReport report = null;
    public QbMap qbMap = null;
    public String path = null;

    public String chartID = null;
    public Map filterParamList = null;

    public boolean containNonSharedParam = false;
    /**
     * Example: "Sales,3,7-K-region-V-East-K-year-V-2020" gives chartID "Sales,3,7", filters
     * {region=East, year=2020}, itemID 7, nodeID 3 and name "Sales". The name may itself contain
     * commas because only the last two commas are split off. A key with no "-V-" or a non-integer
     * id throws.
     */
    public ChartInfo(String tmp)
    {
        this.chartID = tmp;
        // first parse out parameters if any
        String pList;     // parameters
        int idx = tmp.indexOf("-K-");
        // Insertion order is kept so that getChartStr writes the pairs back in their parsed order.
        filterParamList = new LinkedHashMap();
        if (idx >= 0)
        {
            pList = tmp.substring(idx);
            tmp = tmp.substring(0, idx);
            while (pList.startsWith("-K-"))
            {
                idx = pList.indexOf("-V-");
                // The key is the text between the "-K-" prefix (three characters) and the next
                // "-V-". The value runs up to the next "-K-" or to the end of the string.
                String key = pList.substring(3, idx);
                pList = pList.substring(idx + 3);
                idx = pList.indexOf("-K-");
                String val = null;
                if (idx >= 0)
                {
                    val = pList.substring(0, idx);
                    pList = pList.substring(idx);
                } else
                {
                    val = pList;
                    pList = "";
                }
                filterParamList.put(key, val);
            }
        }
        chartID = tmp;
        int lastIdx = tmp.lastIndexOf(',');
        // Splitting from the right: the text after the last comma is itemID, and the text after
        // the comma before it is nodeID.
        itemID = Integer.valueOf(tmp.substring(lastIdx + 1)).intValue();
        name = tmp.substring(0, lastIdx);
        lastIdx = name.lastIndexOf(',');
        nodeID = Integer.valueOf(name.substring(lastIdx + 1)).intValue();
        name = name.substring(0, lastIdx);
    }

    /**
     * A Vector value is joined with commas and marked with "-MV": [East,West] is written as
     * "-K-region-V-East,West-MV". Any other value is cast to String and written as is. The
     * constructor itself only stores strings.
     */
    public String getChartStr()
    {
        String ret = chartID;
        for (Iterator it = filterParamList.entrySet().iterator(); it
                .hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String tmp = (String) entry.getKey();
            Object obj = entry.getValue();
            String val = null;
            if (obj != null && obj instanceof Vector)
            {
                Vector vec = (Vector) obj;
                for (int i = 0; i < vec.size(); i++)
                {
                    if (i == 0)
                    {
                        val = (String) vec.elementAt(i);
                    } else
                    {
                        val += "," + vec.elementAt(i);
                    }
                }
                val += "-MV";
            } else
            {
                val = (String) obj;
            }
            ret += "-K-" + tmp + "-V-" + val;
        }
        return ret;
    }
    /**
     * all the shared params are stored here as SharedParam Array
     * @param sharedParamsStr shared parameters string array
     * @param paramName names of the parameters
     */
    public void updateSharedParameters(String[] sharedParamsStr, String[] paramName)
    {
        // The key is rebuilt and URL-decoded because each shared-parameter chart entry is compared
        // by its text before "__".
        String chartName = name + "," + nodeID + "," + itemID;
        chartName = QbUtil.urlDecode(chartName);
        // Only the first element is tested for emptiness. With no shared definitions, the flag is
        // true exactly when the chart has any parameter.
        if (sharedParamsStr != null && !sharedParamsStr[0].equals(""))
        {
            boolean paramFound = false;
            SharedParam[] sharedParams = new SharedParam[sharedParamsStr.length];
            for (int i = 0; i < sharedParamsStr.length; i++)
            {
                sharedParams[i] = new SharedParam(sharedParamsStr[i]);
            }
            //checking all the parameters of this chart,
            //the flag containNonSharedParam is set if chart contains a non-shared param
            containNonSharedParam = false;
            // For each parameter name, the code searches every shared definition that lists this
            // chart for that name. The first name that is not found sets the flag and stops the
            // search. If every name is found, the flag stays false.
            for (String element : paramName) {
                paramFound = false;
                // compare each param to all the shared params
                for (SharedParam sharedParam : sharedParams) {
                    Iterator it = sharedParam.chartParamList.iterator();
                    while (it.hasNext()) {
                        String spName = (String) it.next();
                        String sName = spName.substring(0, spName.indexOf("__"));
                        if (chartName.equals(sName)) {
                            for (Iterator it2 = sharedParam.chartParamNameList.iterator(); it2.hasNext();) {
                                sName = (String) it2.next();
                                if (element.equals(sName)) {
                                    paramFound = true;
                                    break;
                                }
                            }
                        }
                        if (paramFound) {
                            break;
                        }
                    }
                    if (paramFound) {
                        break;
                    }
                }
                if (!paramFound) {
                    containNonSharedParam = true;
                    break;
                }
            }
        } else if (paramName.length == 0)
        {
            containNonSharedParam = false;
        } else
        {
            containNonSharedParam = true;
        }
    }

}
