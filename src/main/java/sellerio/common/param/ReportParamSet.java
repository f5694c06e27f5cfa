/*
 * Groups a report's query parameters by prompt order so they can be shared. The constructor takes
 * the prompt sequence from the query info, falling back to one group of all input parameters,
 * picks the report's query parameters (replacing same-named ones with entries from the main
 * report's subquery table), and setup pairs them into QueryParamObj groups plus a flat array
 * indexed by report-parameter position. Each pair is then marked selected unless ReportUtil lists
 * it as unselected and the array argument has no value at its position. When dbInfo is not an
 * IQueryFileInfo the constructor returns early, leaving paramObjs and paramsInOrigSequence null.
 */
package sellerio.common.param;

import java.util.Vector;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * This class collects the query parameters of a report for parameter sharing.
 */
public class ReportParamSet {

    /**
     * Set before the early return, so formula parameters are available even without query info.
     */
    Vector<Parameter> formParams;
    /**
     * One inner vector per prompt group that got at least one pairing; empty groups are dropped,
     * so the outer position can be lower than the order stored in each object.
     */
    Vector<Vector<QueryParamObj>> paramObjs;
    String name;
    /**
     * Entry k is the object paired with the k-th report parameter, or null when that parameter
     * matched no query input parameter.
     */
    QueryParamObj[] paramsInOrigSequence;

    public ReportParamSet(Report report, String name, Object array, String securityLevel) {
        this(report, name, array, securityLevel, null);
    }

    public ReportParamSet(Report report, String name, Object array, String securityLevel, Report mainReport) {
        formParams = report.getFormulaParameters();
        this.name = name;
        if (report.dbInfo == null || !(report.dbInfo instanceof IQueryFileInfo)) {
            return;
        }
        IQueryFileInfo queryInfo = (IQueryFileInfo)report.dbInfo;

        IQueryInParam[][] paramInSequence = null;
        if (queryInfo instanceof QueryFileInfo) {
            QueryFileInfo fileInfo = (QueryFileInfo)queryInfo ;
            paramInSequence = fileInfo.getInSet().getParameterInPromptSequence();
        } else {
            paramInSequence = ReportUtil.getParamInSequence(queryInfo);
        }

        // The break leaves only the inner loop; the flag just needs to turn false once any entry
        // is non-null.
        boolean paramInSeqAllNull = true;
        for (int i = 0; paramInSequence != null && i < paramInSequence.length; i++) {
            for (int j = 0; paramInSequence[i] != null && j < paramInSequence[i].length; j++) {
                if (paramInSequence[i][j] != null) {
                    paramInSeqAllNull = false;
                    break;
                }
            }
        }

        // With no usable prompt sequence, all input parameters go into one group at order 0.
        if (paramInSequence == null || paramInSeqAllNull) {
            IQueryInParam[] queryParamSet = queryInfo instanceof QueryFileInfo
                    ? ((QueryFileInfo)queryInfo).getInParam() : ReportUtil.getInParam(queryInfo);

            if (queryParamSet == null) {
                return;
            }

            // For example, three input parameters give a 1x3 array, so all three land in order 0
            // at indexes 0, 1 and 2.
            paramInSequence = new IQueryInParam[1][queryParamSet.length];
            for (int i = 0; i < queryParamSet.length; i++) {
                paramInSequence[0][i] = queryParamSet[i];
            }
        }

        Vector<Parameter> parameters = null;

        // With a main report, each of this report's query parameters is swapped for the same-named
        // entry in mainReport.subQueryParamTable under this name; report order is kept and
        // unmatched ones are kept as they are.
        if (mainReport == null) {
            parameters = report.getQueryParameters();
        } else {
            Parameter[] params = mainReport.subQueryParamTable.get(name);

            Vector<Parameter> tmpParams = report.getQueryParameters();

            parameters = new Vector<>();
            for (int i = 0; i < tmpParams.size(); i++) {
                boolean found = false;
                for (Parameter param : params) {
                    if (tmpParams.get(i).getName().equals(param.getName())) {
                        parameters.add(param);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    parameters.add(tmpParams.get(i));
                }
            }
        }

        setup(paramInSequence, parameters, name);

        IQueryInParam[] queryParamSet = null;

        if (queryInfo instanceof QueryFileInfo) {
            queryParamSet = ((QueryFileInfo)queryInfo).getInParam();
        } else {
            queryParamSet = ReportUtil.getInParam(queryInfo);
        }


        IQueryInParam[] securityQueryParams = null;
        // Security parameters are computed only when a security level and a security map are both
        // present; otherwise null is passed on.
        if (securityLevel != null && queryParamSet != null && report.getSecurityQueryParameterMap() != null) {
            securityQueryParams = QueryParser.verifyParameters(queryParamSet, (IQueryInParam[])report.getSecurityQueryParameterMap().get(securityLevel));
        }


        IQueryInParam[] unselectedParams = ReportUtil.getUnSelectedParams(queryParamSet, securityQueryParams, true);

        // Entries of paramsInOrigSequence stay null for report parameters that matched no query
        // parameter, and a null entry is skipped here.
        for (int i = 0; i < paramsInOrigSequence.length; i++) {
            if (paramsInOrigSequence[i] == null) {
                continue;
            }
            boolean selected = true;
            for (int j = 0; unselectedParams != null && j < unselectedParams.length; j++) {
                // A parameter counts as unselected only when both its name and its SQL type match
                // an entry in unselectedParams.
                if (paramsInOrigSequence[i].getQueryInParam().getParamName().equals(unselectedParams[j].getParamName()) &&
                        paramsInOrigSequence[i].getQueryInParam().getSqlType() == unselectedParams[j].getSqlType()) {
                    selected = false;
                }
            }

            if (!selected) {
                // keep the parameter selected if the given array has a value for it
                if (array instanceof String[]) {
                    String[] srmap = (String[])array;
                    if (i < srmap.length && srmap[i] != null) {
                        selected = true;
                    }
                }
            }

            // The flag is only ever set to true here; objects not selected keep their initial
            // false.
            if (selected) {
                paramsInOrigSequence[i].setSelected(true);
            }
        }
    }


    /**
     * For each prompt row i and each non-null column j, pairs the first report parameter with the
     * same name and either the same SQL type or a query SQL type of -1. A report parameter
     * matching in several rows is recorded in paramsInOrigSequence by its last match.
     */
    public void setup(IQueryInParam[][] queryInParamSet,
            Vector<Parameter> shareParamVect, String reportName) {

        paramObjs = new Vector();
        paramsInOrigSequence = new QueryParamObj[shareParamVect.size()];

        for (int i = 0; i < queryInParamSet.length; i++) {
            Vector<QueryParamObj> innerShareParam = new Vector<QueryParamObj>();
            for (int j = 0; j < queryInParamSet[i].length; j++) {
                if (queryInParamSet[i][j] == null) {
                    continue;
                }
                for (int k = 0; k < shareParamVect.size(); k++) {
                    Parameter shareParam = shareParamVect.get(k);
                    if (shareParam.getName().equals(queryInParamSet[i][j].getParamName())
                            && (shareParam.getSQLType() == queryInParamSet[i][j].getSqlType()
                            || queryInParamSet[i][j].getSqlType() == -1)) {
                        QueryParamObj qPObj = new QueryParamObj(queryInParamSet[i][j],
                                shareParamVect.get(k), reportName, i, j);
                        innerShareParam.add(qPObj);
                        paramsInOrigSequence[k] = qPObj;
                        break;
                    }
                }
            }

            // Rows with no pairing are not added, so getOrderCount counts only non-empty groups.
            if (innerShareParam.size() > 0) {
                paramObjs.add(innerShareParam);
            }
        }
    }


    /**
     * returns the parameter in the query file at the given order and index
     */
    public IQueryInParam getQueryInParam(int order, int index) {
        // order indexes paramObjs and index indexes the inner vector; Vector.get throws when
        // either is out of range.
        if (paramObjs == null || paramObjs.size() == 0) {
            return null;
        }
        return ((QueryParamObj)((Vector)paramObjs.get(order)).get(index)).getQueryInParam();
    }

    public Parameter getParameter(int order, int index) {
        if (paramObjs == null || paramObjs.size() == 0) {
            return null;
        }
        return ((QueryParamObj)((Vector)paramObjs.get(order)).get(index)).getParameter();
    }

    /**
     * Returns -1 when there are no groups, so a loop from 0 to this value runs zero times.
     */
    public int getMaxOrder() {
        if (paramObjs == null || paramObjs.size() == 0) {
            return -1;
        }
        return paramObjs.size() - 1;
    }

    /**
     * this will return the number of orders with shared parameters
     * @return int
     */
    public int getOrderCount() {
        if (paramObjs == null || paramObjs.size() == 0) {
            return 0;
        }
        return paramObjs.size();
    }

    /**
     * order must be below getOrderCount(), since Vector.get throws otherwise.
     */
    public int getParamCountAt(int order) {
        if (paramObjs == null || paramObjs.get(order) == null) {
            return 0;
        }
        return ((Vector)paramObjs.get(order)).size();
    }

    public String getReportName() {
        return name;
    }


    /**
     * Returns the array itself, which is null when the constructor returned early.
     */
    public QueryParamObj[] getParamsInOrigSequence() {
        return paramsInOrigSequence;
    }

    public QueryParamObj getParamObj(int order, int index) {
        if (paramObjs == null || paramObjs.size() == 0) {
            return null;
        }
        return ((QueryParamObj)((Vector)paramObjs.get(order)).get(index));
    }


    public Vector<Parameter> getFormulaParams() {
        return formParams;
    }

}
