/*
 * Holds one pairing of a query input parameter with a report Parameter, together with its position
 * (order is the prompt group, index the position inside it) and a selection flag that starts
 * false. ReportParamSet.setup creates these objects and the ReportParamSet constructor marks the
 * selected ones.
 */
package sellerio.common.param;

import sellerio.common.util.IQueryInParam;
import sellerio.reportdesigner.report.Parameter;

/**
 * This class is used by the ReportParamSet class to store the information of a Parameter
 */
public class QueryParamObj {
    IQueryInParam queryInParam;
    Parameter param;
    String reportName;
    /**
     * In ReportParamSet.setup, index is the column in the prompt-sequence row, which differs from
     * the object's position in its group vector when earlier columns were null or unmatched.
     */
    int order, index;
    boolean selectedFlag = false;

    /**
     * Reads both values from paramSet at (order, index); they are null when paramSet holds no
     * groups, and Vector.get throws when either position is out of range.
     */
    public QueryParamObj(ReportParamSet paramSet, int order, int index) {
        queryInParam = paramSet.getQueryInParam(order, index);
        param = paramSet.getParameter(order, index);
        reportName = paramSet.getReportName();
        this.order = order;
        this.index = index;
    }

    public QueryParamObj(IQueryInParam qip, Parameter p, String reportName, int order,
            int index) {
        this.queryInParam = qip;
        this.param = p;
        this.reportName = reportName;
        this.order = order;
        this.index = index;
    }


    public int getIndex() {
        return index;
    }


    public void setIndex(int index) {
        this.index = index;
    }


    public int getOrder() {
        return order;
    }


    public void setOrder(int order) {
        this.order = order;
    }


    public Parameter getParameter() {
        return param;
    }

    public void setParam(Parameter param) {
        this.param= param;
    }

    public IQueryInParam getQueryInParam() {
        return queryInParam;
    }

    public void setQueryInParam(IQueryInParam queryInParam) {
        this.queryInParam = queryInParam;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public boolean isSelected() {
        return selectedFlag;
    }

    public void setSelected(boolean selected) {
        selectedFlag = selected;
    }

}
