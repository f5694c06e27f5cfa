/*
 * Helpers that link report parameters to query input parameters. They find which sub-report
 * parameter is tied to a main-report parameter, rebuild concrete parameter sets from query file
 * info, lay prompt levels out into a two-dimensional sequence, and detect shared parameters behind
 * sub-report maps. Lookups go by name from a Report's query parameters to the QueryInParam entries
 * of its QueryFileInfo. getShareMapConflict drives checkForConflict, which pairs each sub-report
 * map slot with the query parameter at the same index.
 */
package sellerio.common.param;

import java.util.Vector;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

public class ParamUtil
{
  /**
   * Find out, if there is a subreport that is using parameter rptName::param
   * if so, return the IQueryInParam of that shared subreport param
   */
  
  //rptName -- is the 2nd level parameter name. 
  //i.e. A Parameter named "Shared" is defined on Shared Report/Sub-report.
  //When Shared report is used as a sub-report within the Main Report,
  //the Parameter "Shared" will imply another name refered as Main::Shared.
  //Main Report is referring to Shared.
  public IQueryInParam findSharedParamsInSubReport(String rptName, Parameter param, Report subreport)
  {
    Report subr =subreport;
    // Returns null unless the sub-report exists and its dbInfo is an IQueryFileInfo; the lookup at
    // the end also needs a QueryFileInfo, or it yields null.
    if(subr == null || subr.dbInfo == null || ! (subr.dbInfo instanceof IQueryFileInfo))
      return null;

    Vector<Parameter> subparams = subr.getQueryParameters();
    for(int k=0; k<subparams.size(); k++)
    {
      Parameter subparam = subparams.get(k);
      if(subparam == null)
        continue;
      
      if(subparam.getSharedReportName() == null || subparam.getSharedParamName() == null)
        continue;

      // The report name is compared ignoring case, but the parameter name is compared exactly, and
      // the first linked sub-parameter wins. Example: shared names "MAIN" and "Region" match
      // rptName "Main" with a param named "Region", but not one named "region".
      if(subparam.getSharedReportName().equalsIgnoreCase(rptName) &&
          subparam.getSharedParamName().equals(param.getName()))
      {
        return getQueryInParamFromParameter(subreport, subparam);
      }
    }

    return null;
  }
  
  public IQueryInParam getQueryInParamFromParameter(Report report,Parameter param)
  {
     // Finds the report's input parameter whose name equals the parameter's name exactly, taking
     // the first when names repeat; returns null when nothing matches.
     if(report.dbInfo == null || ! (report.dbInfo instanceof QueryFileInfo))
        return null;
      
      QueryFileInfo qfi =(QueryFileInfo) report.dbInfo;
      
      IQueryInParam qip[] = qfi.getInParam();
      for(IQueryInParam element : qip)
      {
        if(element.getParamName().equals(param.getName()))
        {
          return element;
        }
      }
      
      return null;
  }
  
  /**
   * For each prompt level, root query parameters found by name in inParam are stored in
   * paramInPromptSequence and given that level's current value. The caller must supply rows and
   * columns large enough for them.
   */
  public void setupParamInPromptSequence(QueryInParam inParam[], OrderedParameterSet allPromptParams, QueryInParam paramInPromptSequence[][])
  {
    OrderedParameterSet ops =allPromptParams;
    int order =0;
    for(int i=0; i<ops.getOrderCount(); i++)
    {
      boolean hasParamAtCurOrder =false;

      for(int j=0; j<ops.getParamsAt(i).size(); j++)
      {
        for(QueryInParam element : inParam)
        {

          if(element.getParamName().equals(ops.get(i,j).name()) && ops.get(i, j) instanceof RootQueryParam)
          {
            paramInPromptSequence[order][j] =element;

            paramInPromptSequence[order][j].setValue(ops.get(i, j).getValue());

            hasParamAtCurOrder =true;
          }
        }
      }

      // The output row advances only when a level matched something, so levels without root query
      // parameters are squeezed out. Example: level 0 holding only formula params and level 1
      // holding root A puts A in row 0, at column j, its index within level 1.
      if(hasParamAtCurOrder)
        order++;
    }
  }
  public Parameter getShareMapConflict(Report mainReport)
  {
    // Runs before any sub-report map is read below.
    mainReport.setupSubReportParamMap();

    String map[] = null;

    // Sub-reports are checked in list order, and the first conflict ends the scan; a null
    // subReports list gives no conflict.
    for(int i = 0; mainReport.subReports != null && i < mainReport.subReports.size(); i ++)
    {
      map = getSubReportParameterMap(mainReport, i);

      Parameter conflict = checkForConflict(mainReport, i, map);

      if(conflict != null)
        return conflict;
    }

    // no conflicts detected
    return null;
  }
  public Parameter checkForConflict(Report mainReport, int subIndex, String map[])
  {
    if(map == null)
      return null;

    // Map positions must follow getQueryParameters order, since slot mapI is paired with the
    // parameter at that index.
    for(int mapI = 0; mapI < map.length; mapI ++)
    {
      if(map[mapI] == null)
        continue;

      Parameter p = getParam(mainReport, subIndex, mapI);

      if(isParamShared(p))
      {
        return p;
      }
    }

    return null;
  }
  
  /**
   * Builds a parameter set from the query file info, keeping its original prompt sequence.
   */
  public static QueryInParamSet getQueryParamSet(QueryFileInfo queryFileInfo)
  {
    // Each input parameter becomes a concrete QueryInParam bound to the query text, with nulls
    // kept as nulls. The existing prompt sequence is carried over only when both the set and its
    // sequence exist.
    IQueryInParam iqip[] = queryFileInfo.getInParam();
    QueryInParam queryInParam[] =new QueryInParam[iqip.length];
    
    String queryStr =queryFileInfo.getQuery();

    for(int i = 0; i < iqip.length; i ++)
      queryInParam[i] = castParam(iqip[i], queryStr);
    
    QueryInParamSet paramSetOrig =queryFileInfo.getInSet();
    QueryInParamSet queryParamSet =new QueryInParamSet(queryInParam);
    if(paramSetOrig!=null)
    {
        QueryInParam[][] pSeqOrig =paramSetOrig.getParameterInPromptSequence();
        
        if(pSeqOrig!=null)
            queryParamSet.setParameterInPromptSequence(pSeqOrig);
    }
    
    return queryParamSet;
  }
  
  private static QueryInParam castParam(IQueryInParam iqip,String queryStr )
  {
      if(iqip==null)
          return null;
      
      QueryInParam resultParam =null;
      
      // The multi-value interface is tested first so that such parameters keep a multi-value
      // concrete type.
      if(iqip instanceof IQueryMultiValueInParam)
      {
          IQueryMultiValueInParam rparam =(IQueryMultiValueInParam)iqip;
          resultParam =new QueryMultiValueInParam(rparam,queryStr );
      }
      else
          resultParam =new QueryInParam(iqip,queryStr);
      
      return resultParam;
  }

  private boolean isParamShared(Parameter p)
  {
    // A parameter counts as shared when its flag is on with both link names set, or when its
    // reference degree is above zero.
    if(p.isShared() && p.getSharedReportName() != null && p.getSharedParamName() != null)
      return true;

    if(p.getReferenceDegree() > 0)
      return true;

    return false;
  }

  private Parameter getParam(Report mainReport, int sub, int paramIndex)
  {
    // sub indexes getSubReportArray(true) while maps come from subReports, so both must list
    // sub-reports in the same order; an out-of-range index gives null.
    Report[] subreports = mainReport.getSubReportArray(true);

    if(sub < subreports.length && sub >= 0)
    {
      Report r = subreports[sub];
      Vector<Parameter> qp = r.getQueryParameters();
      
      if(paramIndex >= 0 && paramIndex < qp.size())
      	return qp.get(paramIndex);
    }
    else
      return null;

    return null;   
  }

  /**
   * 
   * @param report - Report reference
   * @param subIndex - Index referencing a particular sub-report
   * 
   * @return parameter map for this particular sub-report.
   */
  private String[] getSubReportParameterMap(Report report, int subIndex)
  {
    if(report.subReports != null && subIndex > -1 && subIndex < report.subReports.size())
    {
      return report.subReports.get(subIndex).getParameterMap();
    }

    // something is wrong
    return null;
  }
}
