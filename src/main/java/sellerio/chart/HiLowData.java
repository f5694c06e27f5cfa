/*
 * Holds one high, low, open and close record, using -Double.MAX_VALUE as the SpecNo marker for a
 * missing value. max and min compare high and low plus whichever of open and close are present.
 * setpick copies the record into a PickData, formatting the values and looking up column names
 * through the column indices of a HiLowMap.
 */
package sellerio.chart;

import java.sql.Date;

import sellerio.util.IFormat;
import sellerio.util.PickData;

/**
 * A class for storing price/data records
 */

public class HiLowData
{
  public static final double SpecNo = -Double.MAX_VALUE; //special value
  public double vhi = SpecNo;//special value
  public double vlow = SpecNo;
  public double vclose = SpecNo; //skipped while equal to SpecNo
  public double vopen = SpecNo; //skipped while equal to SpecNo

  public HiLowData(){}
  public HiLowData(double hi, double low, double open, double close){
    vhi = hi;
    vlow = low;
    vopen = open;
    vclose = close;
  }

  public double max(){
    double l = (vhi>vlow)? vhi : vlow;
    if(vclose!=SpecNo && vclose>l) l = vclose;
    if(vopen!=SpecNo && vopen>l) l = vopen;
    return l;
  }
  public double min(){
    double s = (vhi>vlow)? vlow : vhi;
    if(vclose!=SpecNo && vclose<s) s = vclose;
    if(vopen!=SpecNo && vopen<s) s = vopen;
    return s;
  }
  public double getcloseValue() {
    // Falls back to the high value when no close value is present.
    return(vclose!=SpecNo)? vclose : vhi;
  }

public void setpick(PickData pd, IFormat nf, ColData[] cDat, HiLowMap hilow, boolean isGantt) {
  pd.vhigh=vhi;
  pd.vlow=vlow;
  pd.vopen=vopen;
  pd.vclose=vclose;
  pd.s_vhigh = nf != null ? nf.format(vhi) : vhi + "";
  pd.s_vlow = nf != null ? nf.format(vlow) : vlow + "";
  pd.high_name = cDat[hilow.hi].getName();
  pd.low_name = cDat[hilow.low].getName();

  // A negative index in the map marks that column as unmapped and overrides whatever this record
  // holds, so its text and name are set to null.
  if(hilow.open<0) pd.vopen = SpecNo;
  if(hilow.close<0) pd.vclose = SpecNo;

  if(pd.vopen!=SpecNo) {
    pd.s_vopen = nf != null ? nf.format(vopen) : vopen + "";
    pd.open_name = cDat[hilow.open].getName();
  } else {
      pd.open_name = null;
    pd.s_vopen = null;
  }
  if(pd.vclose!=SpecNo) {
      pd.s_vclose = nf != null ? nf.format(vclose) : vclose + "";
      pd.close_name = cDat[hilow.close].getName();
  } else {
      pd.close_name = null;
    pd.s_vclose = null;
  }

  // For Gantt data, low and high are millisecond timestamps for the start and end dates, truncated
  // to long.
  if( isGantt )
  {
      pd.venddate = (long)vhi;
      pd.vstartdate = (long)vlow;

      pd.s_vstartdate    = (nf != null)? nf.format(new Date((long)vlow)) : (new Date((long)vlow)).toString();
      pd.s_venddate      = (nf != null)? nf.format(new Date((long)vhi)) : (new Date((long)vhi)).toString();

      pd.startdateName = cDat[hilow.low].getName();
      pd.enddateName = cDat[hilow.hi].getName();
  }
  }

};
