package sellerio.reportdesigner.util;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * Convenience class to deliver detail information about a report event
 * (adding a drill-down or a sub-report).
 */
public class ReportEvent {

  /**
   * Operation type for adding a drill-down.
   */
  public static final int ADD_DRILLDOWN = 0;
  /**
   * Operation type for adding a sub-report.
   */
  public static final int ADD_SUBREPORT = 1;

  private int operation = -1;
  private DBInfoBasic dbInfo = null;
  private QueryInParamSet inSet = null;

  /**
   * Constructor method.
   * @param operation ADD_DRILLDOWN or ADD_SUBREPORT.
   */
  public ReportEvent(int operation) {
    // Only ADD_DRILLDOWN or ADD_SUBREPORT is accepted, so getOperation never returns the initial
    // -1.
    if (!(operation == ADD_DRILLDOWN || operation == ADD_SUBREPORT))
      throw new IllegalArgumentException("Unrecognizable operation.");
    this.operation = operation;
  }

  /**
   * Get the operation type.
   * Method returns value identifying the drill-down or sub-report operation.
   *
   * To Get Report DBInfo and sellerio.common.paramquery.QueryInParamSet Object use following methods.
   * <ul>
   * <li>{@link #getDBInfo}</li>
   * <li>{@link #getInSet}</li>
   * </ul>
   * @return Operation type.
   */
  public int getOperation() {
    return operation;
  }

  public void setDBInfo(DBInfoBasic di){
    dbInfo = di;
  }
  /**
   * Get the DBInfo of report.
   *
   * @return DBInfo.
   */
  public DBInfoBasic getDBInfo() {
    return dbInfo;
  }

  public void setInSet(QueryInParamSet is){
    inSet = is;
  }

  /**
   * Get the InSet of the report query.
   *
   * @return InSet.
   */
  public QueryInParamSet getInSet() {
    return inSet;
  }
}
