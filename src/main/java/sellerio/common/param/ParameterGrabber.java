/*
 * Collects the prompt parameters of a report and merges the prompt sequences of the main report
 * and its sub-reports. getParameters builds, for one prompt level or for a single page, the root
 * query parameters left after the preview security filter, then formula parameters, then
 * non-shared sub-report parameters. getParamInSequence joins the input-parameter sequences of the
 * main report and its sub-reports level by level. getParamsInSequence reorders the collected
 * parameters to follow the main report's sequence. Prompt levels come from
 * ReportUtil.getParamInSequence on the report's query file info.
 */
package sellerio.common.param;

import java.util.Iterator;
import java.util.Vector;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.internal.ReportUtil;

public class ParameterGrabber
{
   /**
    * Gets all parameters use by this report.
    */
   public static Parameters getParameters(Report report)
   {
      // With a maximum order of 0, everything is built in one pass with order -1. Otherwise levels
      // 0 through getMaxParameterOrder inclusive are appended in level order, so a maximum order
      // of 2 collects levels 0, 1 and 2.
      if (report.getMaxParameterOrder() == 0) return getParameters(report, -1);
      ParameterSet result = new ParameterSet();
      for (int i = 0; i <= report.getMaxParameterOrder(); i ++)
      {
         Parameters parameters = getParameters(report, i);
         for (int j = 0; j < parameters.size(); j ++)
            result.add(parameters.get(j));
      }
      return result;
   }

   /**
    * Gets a particular level (for multi-level prompting). If -1, generates all parameters for this page.
    */
   public static Parameters getParameters(Report report, int order)
   {
      // The result holds query parameters first, then formula parameters, then non-shared
      // sub-report parameters. Formula parameters are added whatever the order value.
      ParameterSet result = new ParameterSet();
      // query
      Vector queryParams = getAuthQueryParam(report, order);
      if (queryParams != null)
      {
         Iterator iter = queryParams.iterator();
         while (iter.hasNext())
            result.add((Param) iter.next());
      }
      // formula
      Vector formulaParams = report.getFormulaParameters();
      if (formulaParams != null)
      {
         Iterator iter = formulaParams.iterator();
         while (iter.hasNext())
         {
            // Formula parameters are wrapped under the owner name Main_Report, the same owner used
            // for root query parameters, and bound to this report.
            Param param = new FormulaParam("Main_Report", (Parameter) iter.next());
            param.setReport(report);
            result.add(param);
         }
      }
      // non-shared sub-report parameters
      Vector subReportParams = report.getNonSharedAvailableSubReportParamsAsParam(order);
      if (subReportParams != null)
      {
         Iterator iter = subReportParams.iterator();
         while (iter.hasNext())
            result.add((Param) iter.next());
      }
      return result;
   }

   /**
    * Generates the parameters at order, merging in those of the sub-reports.
    */
   public static IQueryInParam[][] getParamInSequence(Report report)
   {
      // report.dbInfo must be an IQueryFileInfo or null, or this cast throws ClassCastException.
      // Without sub-reports, the main sequence is returned as is, which may be null.
      IQueryFileInfo queryInfo = (IQueryFileInfo) report.dbInfo;
      IQueryInParam[][] paramInSequence = ReportUtil.getParamInSequence(queryInfo);
      if (report.subReports == null || report.subReports.size() == 0) return paramInSequence;

      Vector vec = new Vector();
      Report sreport[] = report.getSubReportArray();
      // Holds one sequence per sub-report, index-aligned with sreport, so a null entry can fall
      // back to that sub-report's flat parameter list.
      for (Report element : sreport)
         vec.addElement(ReportUtil.getParamInSequence(element.dbInfo));

      Vector result = new Vector();
      int max = 0;
      // Only the main report sets the level count. A main report with no sequence yields an empty
      // array, and sub-report levels past the main count are dropped.
      if (paramInSequence != null) max = paramInSequence.length;
      for (int i = 0; i < max; i ++)
      {
         Vector level = new Vector();
         if (paramInSequence != null && paramInSequence.length >= i)
            for (int j = 0; paramInSequence[i] != null && j < paramInSequence[i].length; j ++)
               if (paramInSequence[i][j] != null) level.addElement(paramInSequence[i][j]);
         // Each level lists the main report's non-null parameters, then each sub-report's in turn;
         // an unsequenced sub-report puts all its parameters into level 0. Example: main
         // [[A],[B]], sub one [[C]] and an unsequenced sub two with D and E give [[A,C,D,E],[B]].
         for (int j = 0; j < vec.size(); j ++)
         {
            IQueryInParam[][] ps = (IQueryInParam[][]) vec.elementAt(j);
            if (ps == null && i == 0)
            {
               IQueryInParam[] p = ReportUtil.getInParam(sreport[j].dbInfo);
               for (int k = 0; p != null && k < p.length; k ++)
                  if (p[k] != null) level.addElement(p[k]);
            }
            if (ps != null && ps.length > i)
               for (int k = 0; ps[i] != null && k < ps[i].length; k ++)
                  if (ps[i][k] != null) level.addElement(ps[i][k]);
         }
         result.add(level);
      }
      // The level vectors are copied into a jagged array that already excludes null entries.
      paramInSequence = new IQueryInParam[result.size()][];
      for (int i = 0; i < result.size(); i ++)
      {
         Vector level = (Vector) result.elementAt(i);
         if (level != null)
         {
            paramInSequence[i] = new IQueryInParam[level.size()];
            for (int j = 0; j < level.size(); j ++)
               paramInSequence[i][j] = (IQueryInParam) level.elementAt(j);
         }
      }

      return paramInSequence;
   }

   /**
    * Returns the parameter in sequence with actual param object.
    */
   public static Parameters getParamsInSequence(Report report)
   {
      Parameters allPromptParams = ParameterGrabber.getParameters(report);
      IQueryFileInfo queryInfo = (IQueryFileInfo) report.dbInfo;
      IQueryInParam[][] paramInSequence = ReportUtil.getParamInSequence(queryInfo);
      // Without a main sequence every prompt parameter is returned unchanged. With one, the result
      // follows the sequence flattened row by row, and parameters whose names are absent from it
      // are left out.
      if (paramInSequence == null) return allPromptParams;
      ParameterSet result = new ParameterSet();
      for (IQueryInParam[] element : paramInSequence)
         for (IQueryInParam element2 : element)
            if (element2 != null && allPromptParams.get(element2.getParamName()) != null && allPromptParams.get(element2.getParamName()).size() > 0)
            {
               // A sequenced name not found in allPromptParams is skipped; otherwise the first
               // parameter with that name is taken.
               Param param = allPromptParams.get(element2.getParamName()).get(0);
               result.add(param);
            }
      return result;
   }

   // ==== private
   private static Vector getAuthQueryParam(Report report, int order)
   {
      // Returns null, not an empty vector, when there is no query file info.
      if (report.dbInfo == null || !(report.dbInfo instanceof IQueryFileInfo)) return null;
      IQueryFileInfo queryInfo = (IQueryFileInfo) report.dbInfo;
      IQueryInParam queryParamSet[] = null;
      if ((queryInfo) instanceof QueryFileInfo)
         queryParamSet = ((QueryFileInfo) queryInfo).getInParam();
      else
         queryParamSet = ReportUtil.getInParam(queryInfo);
      IQueryInParam securityQueryParams[] = null;
      // The security filter applies only when a preview security level, query parameters and a
      // security map are all present. QueryParser.verifyParameters checks the list stored for that
      // level against the query parameters.
      if (report.getPreviewSecurityLevel() != null && queryParamSet != null && report.getSecurityQueryParameterMap() != null)
         securityQueryParams = QueryParser.verifyParameters(queryParamSet, (IQueryInParam[]) report.getSecurityQueryParameterMap().get(report.getPreviewSecurityLevel()));
      IQueryInParam unselectedParams[] = ReportUtil.getUnSelectedParams(queryParamSet, securityQueryParams, true);

      int queryCt = queryParamSet != null ? queryParamSet.length : 0;
      boolean isNotSelected = false;
      Vector result = new Vector();
      for (int i = 0; i < queryCt; i ++)
      {
         // Only parameters for which queryParamIsNotSelected returns true against the unselected
         // list become prompt parameters.
         isNotSelected = ReportUtil.queryParamIsNotSelected(queryParamSet[i], unselectedParams);
         if (isNotSelected)
         {
            IQueryInParam[][] paramInSequence = ReportUtil.getParamInSequence(queryInfo);
            // With a non-empty sequence and order above -1, a parameter is kept only if its name
            // appears in row order, so order must be a valid row index. Otherwise it is kept only
            // for order -1 or 0. Example: with no sequence, order 1 yields no query parameters.
            if (order > -1 && paramInSequence != null && isNotEmpty(paramInSequence))
            {
               for (int j = 0; j < paramInSequence[order].length; j ++)
                  if (paramInSequence[order][j] != null && paramInSequence[order][j].getParamName().equals(queryParamSet[i].getParamName()))
                  {
                     // The root parameter carries the main report's query info and, when the
                     // source is a concrete QueryInParam, copies its two variables and two SQL
                     // strings.
                     Param param = new RootQueryParam("Main_Report", queryParamSet[i]);
                     param.setQueryFileInfo((IQueryFileInfo) report.dbInfo);
                     param.setReport(report);
                     if (queryParamSet[i] instanceof QueryInParam)
                     {
                        param.setDefaultValueVariable(((QueryInParam) queryParamSet[i]).getDefaultValueVariable());
                        param.setValueVariable(((QueryInParam) queryParamSet[i]).getValueVariable());
                        param.setSqlSelect(((QueryInParam) queryParamSet[i]).getSqlSelect());
                        param.setDefaultSql(((QueryInParam) queryParamSet[i]).getDefaultSql());
                     }
                     result.add(param);
                  }
            }
            else if (order == -1 || order == 0)
            {
               Param param = new RootQueryParam("Main_Report", queryParamSet[i]);
               param.setQueryFileInfo((IQueryFileInfo) report.dbInfo);
               param.setReport(report);
               if (queryParamSet[i] instanceof QueryInParam)
               {
                  param.setDefaultValueVariable(((QueryInParam) queryParamSet[i]).getDefaultValueVariable());
                  param.setValueVariable(((QueryInParam) queryParamSet[i]).getValueVariable());
                  param.setSqlSelect(((QueryInParam) queryParamSet[i]).getSqlSelect());
                  param.setDefaultSql(((QueryInParam) queryParamSet[i]).getDefaultSql());
               }
               result.add(param);
            }
         }
      }
      return result;
   }

   /**
    * Returns true at the first non-null cell, so rows that are empty or all null count as empty;
    * rows themselves must not be null.
    */
   private static boolean isNotEmpty(IQueryInParam[][] paramInSequence)
   {
      for (IQueryInParam element[] : paramInSequence)
         for (IQueryInParam element2 : element)
            if (element2 != null) return true;
      return false;
   }
}
