package sellerio.common.param;

import java.util.Vector;

import sellerio.common.util.IQueryFileInfo;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

public class MergeParameters {

	ReportParamSet[] reportParamSets;
	Vector<ParameterSet> parameterVect = null;
	Report report;
	Report[] subreports; 
	int[] ddMap;

	boolean debug = false;
	boolean hasSubReport = true;
	boolean ignoreSubreports = false;

	/**
	 * This merges parameters for the given report and drilldown node.
	 */
	public MergeParameters(Report report, DrillDownNode ddnode) {
		this(report, ddnode, false);
	}
	
	/**
	 * This merges parameters for the given report without a drilldown node.
	 */
	public MergeParameters(Report report){
		this(report, null);
	}
	
	/**
	 * This merges parameters for the given report and its current drilldown node.
	 * @param ignoreSubreports - If true, only the parameters
	 * of the main report will be examined ignoring the subreports.
	 */
	public MergeParameters(Report report, boolean ignoreSubreports) throws Exception{		
		this(report, report.currentNode, ignoreSubreports);	
	}

	/**
	 * This merges parameters for the given report and drilldown node.
	 * @param ignoreSubreports - If true, only the parameters
	 * of the main report will be examined ignoring the subreports.
	 */
	public MergeParameters(Report report, DrillDownNode ddnode, boolean ignoreSubreports) {
		this.ignoreSubreports = ignoreSubreports;
		setParametersForEachReport(report, ddnode);
		updateSharedSelectedReports();
	}
	
	
	/**
	 * Parameters are returned in order without duplicates.
	 * Returns null if merging fails.
	 */
	public static OrderedParameterSet getParametersInSequence(Report report, DrillDownNode ddnode) {
		try {
			MergeParameters mp = new MergeParameters(report, ddnode);
			return mp.getParametersInSequence();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Marks the parameters shared with an already selected parameter
	 * as selected too.
	 */
	private void updateSharedSelectedReports() {
		
		for(ReportParamSet reportParamSet : reportParamSets) {

			QueryParamObj[] params = reportParamSet.getParamsInOrigSequence();
			
			for(int j=0; params!=null && j<params.length; j++) {
				
				if(params[j]!=null && params[j].isSelected()) {
					
					setSelected(params[j], true);
				}
			}
		}
	}
	
	
	/**
	 * Extract the columnMapping[] from the drilldown node.
	 */	
	public int[] getDrillDownMap(DrillDownNode ddnode) {
		
		if(ddnode==null || ddnode.getColumnMapping().length==0)
			return null;
		
		return ddnode.getColumnMapping();
	}

	/**
	 * For each report in the report tree collect the parameters from 
	 * its parameter map. The parameters are stored in a ReportParamSet 
	 * grouped by order.
	 */	
	public void setParametersForEachReport(Report report, DrillDownNode ddnode)  {
		
		this.report = report;
		subreports = report.getSubReportArray(true);
		int size = 1;
		
		if (!ignoreSubreports && subreports != null && subreports.length > 0){
			for(int i = 0; i < subreports.length ; i++){
				if (subreports[i] != null){
					size++;
					hasSubReport = true;
				}
			}
		}else{
			hasSubReport = false;
			subreports = null;
		}
		
		reportParamSets = new ReportParamSet[size];
		ddMap = getDrillDownMap(ddnode);
		
		reportParamSets[0] = new ReportParamSet(report, "MAIN_REPORT", null, report.getPreviewSecurityLevel(), null);
		
		if(ignoreSubreports){
			return;
		}
		
		if(subreports != null && subreports.length > 0) {
			//Setup for sharing parameters.
			report.setupSubReportParamMap(subreports);
		}
		
		Report[] setReports = new Report[size-1];
		int k = 1;
		for(int i=0; subreports != null && i<subreports.length; i++) {
			if (subreports[i] == null) continue;
					
			String name = report.subReports.get(i).getParamShareReportID();
			
			setReports[k-1] = subreports[i];
			reportParamSets[k++] = new ReportParamSet(subreports[i], name, 
					report.subReports.get(i).getParameterMap(), report.getPreviewSecurityLevel(), report);
		}
		if(subreports != null) subreports = setReports;
	}

/**
 * Merge the reportParamSets and sort them in the order of execution. 
 * The merged parameters are stored in the parameterVect.
 * When the drilldown option is turned on, the parameters for the first order, 
 * i.e., those used to drill down on, should be added at the very beginning 
 * of the parameterVect[0].
 * The actual merging is done here. 
 * When no report has parameters, the parameterVect is set to null.
 * @param remerge If true, merge for new execution. If false, use saved vector.
 * @exception Throws an exception if the given set of parameters cannot be merged.
 */

	public void merge(boolean remerge) throws Exception {

		if(this.parameterVect!=null && remerge==false) return;

      
        synchronized(this) {

	        if(this.parameterVect!=null && remerge==false) return;
	        
	        parameterVect = new Vector<ParameterSet>();
	        int reportCt = reportParamSets.length;
	
	        //Check if any report has parameters to see if merging must be performed.
	        boolean hasParameters = false;
	        for(int i=0; i<reportCt; i++) {
	        	// A report counts as having parameters if it has any ordered query parameters or
	        	// any formula parameters.
	        	if((reportParamSets[i].getOrderCount()>0) || 
        	    	(reportParamSets[i].getFormulaParams()!=null && reportParamSets[i].getFormulaParams().size()>0))
	            	hasParameters = true;
	        }
	        //No report has parameters. Return with null param set (null means can run with no parameters). 
	        if(hasParameters==false){
	        	// A null vector means the report family can run without prompting; callers treat
	        	// it as an empty sequence.
	        	this.parameterVect=null;
	            return; 
	        }
	
	        boolean allFinished = false;
	        boolean[] finished = new boolean[reportCt];

	        int curOrder[] = new int[reportCt];
	        int prevOrder[] = new int[reportCt];
	        
	        // Starting at -2 keeps the first round from ever matching prevOrder, since
	        // updateCurOrder returns only -1 or a value of at least 0.
	        for(int i=0; i<reportCt; i++) { prevOrder[i] = -2; }

	        boolean includeFormulaParameters = true;
	        boolean runDD = (ddMap != null && ddMap.length > 0);
	        
	        // Each round takes the lowest unselected order of every report, emits one ParameterSet
	        // and marks what it emitted as selected, so later rounds move forward.
	        while(!allFinished) {
	
	            //Get the next set of parameters to run.
	            for(int i=0; i<reportCt; i++) {
	
	                curOrder[i] = updateCurOrder(i, curOrder[i], includeFormulaParameters);
	                debug("CurOrder for report "+ i +" after update : "+curOrder[i]);
	                if(curOrder[i]==-1) { 
	                    finished[i] = true;
	                }
	            }
	            
	            //Compare curOrder to prevOrder to see if any progress made. If not, throw ex.
	            boolean sameAsPrev = true;
	            for(int i=0; i<reportCt; i++) {
	                if(curOrder[i]!=prevOrder[i]) sameAsPrev = false;
	            }
	
	            // No report advanced since the last round, so looping again would emit the same
	            // set forever.
	            if(sameAsPrev) throw new Exception("Unable to Merge Parameters.");
	            
	            allFinished = checkFinished(finished);
	
	       		if(!allFinished) {
                
	       			// On the first round with a drilldown map, the mapped main-report parameters
	       			// are emitted alone as set 0, ahead of all other orders.
	       			if(runDD) {
        				ParameterSet ps = new ParameterSet();
        				for(int i=0; i<ddMap.length;i++) {
        					// -1 in the column mapping means that parameter is not driven by the
        					// drilldown; any other value is emitted.
        					if(ddMap[i]==-1) continue;
        					QueryParamObj qPObj = reportParamSets[0].getParamsInOrigSequence()[i];
			                QueryParam qp = new RootQueryParam("Main_Report", qPObj.getQueryInParam()); 
			                qp.setQueryFileInfo((IQueryFileInfo) report.dbInfo);
			                qp.setReport(report);
        					ps.add(qp); 
        			    	setSelected(qPObj, true);
        				}
        				
        				parameterVect.addElement(ps);
        			}else{
            			parameterVect.addElement(getParametersForCurrentOrder(curOrder, includeFormulaParameters));
            			// Formula parameters are emitted only with the first regular set, so they
            			// never appear twice.
            			if(includeFormulaParameters) includeFormulaParameters=false;
	                }
	            } 
	            
	            // prevOrder is left alone after the drilldown round because curOrder was not
	            // consumed then; the next round reuses it.
	            if(!runDD)  
	            	for(int i=0; i<reportCt; i++) { 
	            		prevOrder[i] = curOrder[i];
	            	}
         		runDD = false;   
	        }

        } //parameterVect
	}
	
	/**
	 * Merge, if necessary.
	 * Returns a set of parameters to run sequentially in execution order.
	 */
	public OrderedParameterSet getParametersInSequence() throws Exception {
		
		merge(false);
		if(parameterVect==null) {
			return new OrderedParameterSet(new Vector<ParameterSet>());
		}
		return new OrderedParameterSet(parameterVect);
	}
	
	/**
	 * Removes parameters with execution order less than the given.
	 * Remove 0 for all parameters. 1 to remove initial set.
	 * @param order must be >= 0.
	 */
	public OrderedParameterSet getParametersInSequence(int order) throws Exception {
		
		merge(true);
		if(parameterVect==null) {
			return new OrderedParameterSet(new Vector<ParameterSet>());
		}
		
		// Removes from the highest index down so earlier removals do not shift the ones still to
		// go; order 2 removes sets 1 then 0.
		for(int i=order-1; i>=0; i--)
			parameterVect.remove(i);
			
		return new OrderedParameterSet(parameterVect);
	}

	
	/**
	 * Sometimes, the chain of shared links among parameters breaks 
	 * down into a transitive link. In such a case, fix the link so 
	 * that all the parameters that are shared refer to a non-shared
	 * parameter.
	 */
	public void fixTransitiveLinks() {

		for(ReportParamSet reportParamSet : reportParamSets) {

			for(int j=0; reportParamSet.paramsInOrigSequence!=null && j<reportParamSet.paramsInOrigSequence.length; j++) {
				
				QueryParamObj paramObj = reportParamSet.getParamsInOrigSequence()[j];
				if(paramObj==null) continue;
				Parameter param = paramObj.getParameter(); 
					
				if(param.isShared()==true) {

					QueryParamObj shareRoot, tmpParam; 
					// Follows shared links until it reaches a non-shared parameter, or a link that
					// points back to itself.
					for(shareRoot = getSharedTarget(paramObj); true; shareRoot = tmpParam) {
						
						if(!shareRoot.getParameter().isShared())
							break;
						tmpParam = getSharedTarget(shareRoot);
						if(tmpParam==shareRoot)
							break;
					}
					if(!shareRoot.getParameter().isShared()) {
						param.setSharedReportName(shareRoot.getReportName());
						param.setSharedParamName(shareRoot.getParameter().getName());
					}else{
						// The chain ends at a shared parameter with no further target, so the link
						// is dropped and the parameter becomes independent.
						param.setShared(false);
						param.setSharedReportName(null);
						param.setSharedParamName(null);
					}
					
					
				} 
			}
		}	
	}

	/** 
	 * Fixes the shared parameter references among the subreports.
	 * This needs to be done only when there are subreports.
	 */
	public void fixSharedParamReferences() {

		if(hasSubReport==false) return;
		
		fixTransitiveLinks();
			
		for(ReportParamSet reportParamSet : reportParamSets) {

			for(int j=0; reportParamSet.paramsInOrigSequence!=null && j<reportParamSet.paramsInOrigSequence.length; j++) {
				
				QueryParamObj paramObj = reportParamSet.getParamsInOrigSequence()[j];
				if(paramObj==null) continue;
				Parameter param = paramObj.getParameter(); 
					
				if(param.isShared()==false) {
					Vector<QueryParamObj> sharedParams = getSharedParameters(paramObj,true);

					if(sharedParams!=null && sharedParams.size()>1) {
						// The degree counts only the referring parameters: a target plus 3 sharers
						// gives a vector of 4 and degree 3.
						param.setReferenceDegree(sharedParams.size()-1);
					}
				} 
			}
		}	
	}
	
	/**
	 * Returns ParameterSet containing parameters for the current execution order.
	 * 
	 */
	private ParameterSet getParametersForCurrentOrder(int[] order, boolean includeFormulaParameters) {

		ParameterSet pSet = new ParameterSet();
				
		for(int i=0; i<order.length; i++) {
			
			// Formula parameters are added per report before any query parameter, with the parent
			// name "Sub_Report_<i>" for subreports.
			String parentName = Param.ROOT_REPORT;
			if(i>0) 
				parentName = "Sub_Report_"+i;
			
			if(includeFormulaParameters) {
				Vector<Parameter> formParams = reportParamSets[i].getFormulaParams();
				for(int j=0; j<formParams.size(); j++) {
					boolean exists = false;
					
					//Check if there's a parameter pointing to this formula parameter. if yes, exists = true.
					
					if(!exists) {
						if(formParams.get(j).isShared() == false) {
							FormulaParam fp = new FormulaParam(parentName,  formParams.get(j));
							if(i==0)
								fp.setReport(report);
							else
								fp.setReport(subreports[i-1]);
							pSet.add(fp);
						}
					}
				}	
			}
		}
		
		for(int i=0; i<order.length; i++) {
			
			String parentName = Param.ROOT_REPORT;
			if(order[i]==-1) continue; 
			if(!(order[i] <= reportParamSets[i].getMaxOrder()) ) {
				continue;
			}
			
			for(int j=0; j<reportParamSets[i].getParamCountAt(order[i]); j++) {
			
				QueryParamObj qPObj = reportParamSets[i].getParamObj(order[i], j);
					
				// Already emitted through a shared partner, so it is skipped here.
				if (qPObj.isSelected() == true) continue;
				
				// A shared group is emitted only at the highest order any member has, so the value
				// is asked for when the last report needs it.
				if (qPObj.getOrder() != getSharedParamWithMaxOrder(qPObj).getOrder()) continue;
				
				QueryParam qp = null;
				QueryParamObj target = getSharedTarget(qPObj);

				// The value is taken from the share target, whose own report supplies the query
				// info and parent name.
				if(target.reportName.equals(reportParamSets[0].getReportName())) {
					qp = new RootQueryParam(parentName, target.getQueryInParam()); 
					qp.setQueryFileInfo((IQueryFileInfo) report.dbInfo);
					qp.setReport(report);
				} else {
					
					Report tarReport = null;
					for(int k=0; k<reportParamSets.length; k++) {
						if(target.reportName.equals(reportParamSets[k].getReportName())) {
							// Report set k maps to subreports[k-1] because set 0 is the main
							// report.
							tarReport = subreports[k-1];
							parentName = "Sub_Report_"+k;
						}
					}

					qp = new QueryParam(parentName,  target.getParameter()); 
					if(tarReport != null){
						qp.setQueryFileInfo((IQueryFileInfo) tarReport.dbInfo);
						qp.setReport(tarReport);
					}
				}
				pSet.add(qp);
				
		    	setSelected(qPObj, true);
			}
		}
		
		return pSet;
	}
	
	/**
	 * Returns reportParamSets[reportIndex] which indicates the parameters contained in that report.
	 */
	public ReportParamSet getReportParamSet(int index) {
		return reportParamSets[index];
	}

	/**
	 * Updates the curOrder in each report so the next parameters are selected. 
	 */
   	private int updateCurOrder(int reportIndex, int start, boolean considerFormulaParams){
						
   	    //If finished -  return -1
   	    if(start==-1) return -1;
  
		int order = start;
   	    while(true) {
   	      
   	    	ReportParamSet rps = reportParamSets[reportIndex];

   	    	// If no regular order params but there are formula params then run at order = 0
			if (considerFormulaParams) {
				// A report with only formula parameters must still take part in the first round,
				// or they would never be emitted.
				if (ddMap == null && rps.getMaxOrder() == -1 &&
						(rps.getFormulaParams() != null && rps.getFormulaParams().size() > 0))
					return 0;

				// If starting after the 0 order(passing drilldown) and max order is 0, then 
				// return 0 to run formula params only
				if (ddMap != null && rps.getMaxOrder() == 0 &&
						(rps.getFormulaParams() != null && rps.getFormulaParams().size() > 0))
					return 0;
			}
			
			// -1 marks the report finished; merge treats it as done for every later round.
			if(order > rps.getMaxOrder()) return -1;


   	        // An order whose parameters are all selected is passed over, so already-emitted shared
   	        // parameters do not hold a report back.
   	        for(int i=0; i<rps.getParamCountAt(order); i++) {
   	        	if(rps.getParamObj(order, i).isSelected()==false) {
   	        	    debug("reportIndex -- " + reportIndex + " order -- "+ order + " param -- " + rps.getParamObj(order, i).getParameter().getName());
			        return order;
                }
   	        }
   	        order++;
		}
	}
   	
   	/**
   	 * Returns true if all reports have finished.
   	 */
   	private boolean checkFinished(boolean[] fin) {
   		for(int i=0; i<fin.length; i++)
   			if(fin[i]==false)
   				return false;
		return true;
	}

   	/**
   	 * Sets selected to true/false.
   	 */
	public  void setSelected(QueryParamObj qPObj, boolean selected) {
		Vector<QueryParamObj> sharedParams = getSharedParameters(qPObj); 
		for(int i=0; i<sharedParams.size(); i++) {
			sharedParams.get(i).setSelected(selected);
		}
	}

	public int getReportCount() {
		return reportParamSets.length;  
	}

	/**
	 * Returns the shared parameter of the given parameter.
	 * The given parameter could be a shared parameter itself or not. 
	 */
	public QueryParamObj getSharedTarget(QueryParamObj param) {
				
		// Shared targets are matched by parameter name in the shared report (in every report when
		// none is named), and only if the candidate is referenced.
		if(!param.getParameter().isShared() || param.getParameter().getSharedParamName()==null) return param;
		String sharedReport = param.getParameter().getSharedReportName();
		for(ReportParamSet paramSet : reportParamSets) {
			if(sharedReport!=null && !sharedReport.equals(paramSet.name)) continue;
			for(int porder=0; porder<paramSet.getOrderCount(); porder++) {
				for(int pindex=0; pindex<paramSet.getParamCountAt(porder); pindex++) {
					Parameter p = paramSet.getParamObj(porder, pindex).getParameter();
					if(param.getParameter().getSharedParamName().equals(p.getName())) {
						if(p.getReferenceDegree()>0)
							return paramSet.getParamObj(porder, pindex);
					}
				}
			}
		}
		return param;   
	}
	
	/**
	 * Returns the shared parameter with the max order. 
	 */
	public QueryParamObj getSharedParamWithMaxOrder(ReportParamSet param, int order, int index) {
		return getSharedParamWithMaxOrder(param.getParamObj(order, index));
	}
	
	/**
	 * Returns the shared parameter with the max order.
	 * @param param must be a parameter stored in one of the reportParamSets[].
	 */
	public QueryParamObj getSharedParamWithMaxOrder(QueryParamObj param) { 			
		Vector<QueryParamObj> sharedParams = getSharedParameters(param);				
		QueryParamObj maxOrder = param;  
		for(int i=0; i<sharedParams.size(); i++) {
			QueryParamObj paramObj = sharedParams.get(i);
			if(paramObj.getOrder() > maxOrder.getOrder())
				maxOrder = paramObj;
		}
		return maxOrder;    
	}
	
	/**
	 * Returns parameters that are shared with the given parameter. 
	 */
	public Vector<QueryParamObj> getSharedParameters(ReportParamSet origReportParamSet, int order, int index) {
		return getSharedParameters(origReportParamSet.getParamObj(order, index));
	}
	
	/**
	 * Returns parameters that are shared with the given parameterObj. 
	 * @param paramObj must be a parameter contained in one of the reportParamSets[].
	 */
	public Vector<QueryParamObj> getSharedParameters(QueryParamObj paramObj) {
		return getSharedParameters(paramObj, false);
	}

	/**
	 * If the param is a shared parameter itself, return the set of parameters that are sharing.
	 * If the param is the target of the shared parameters, return the target parameter and the shared parameters.
	 * If the param is a non-shared parameter and has no reference, return the parameter only. 
	 * @param exhaustive If false, a non-shared parameter without references is returned alone.
	 * If true, its actual shared parameters are searched for as well.
	 */
	public  Vector<QueryParamObj> getSharedParameters(QueryParamObj paramObj, boolean exhaustive) {
		Parameter param = paramObj.getParameter();
		Vector<QueryParamObj> sharedParams = new Vector<QueryParamObj>();
		sharedParams.add(paramObj); 
		
		// Without subreports there is nothing to share with, so the parameter stands alone.
		if(!hasSubReport) return sharedParams;
		
		//Regular non shared parameter (including target of shared parameters)
		if(!exhaustive && !param.isShared() && param.getReferenceDegree()==0)
			return sharedParams;
		
		for(ReportParamSet paramSet : reportParamSets) {
			
			//paramSet must correspond to shared report name (If it exists)
			if(param.isShared() && !param.getSharedReportName().equals(paramSet.name)) 
				continue;
			
			for(int porder=0; porder<paramSet.getOrderCount(); porder++) {
				
				for(int pindex=0; pindex<paramSet.getParamCountAt(porder); pindex++) {
					
					Parameter p = paramSet.getParameter(porder, pindex);
					
					if(param.isShared()) {
						
						//Param is shared parameter. Find the target and return it and the other shared parameters. 
						if(param.getSharedParamName().equals(p.getName())) {
							
							//Recursive call to find other shared parameters
							return getSharedParameters(paramSet, porder, pindex);
						}
					
					} else	if(p.isShared() && p.getSharedReportName().equals(paramObj.getReportName()) &&
									p.getSharedParamName().equals(param.getName())) {
							//Param is regular non shared parameter with references.
							sharedParams.add(paramSet.getParamObj(porder, pindex));
					}
				}
			}
		 }
		 
		 return sharedParams;
	}

	/**
	 * Prints the message when debugging is on.
	 */		
	private void debug(String msg) {
		if(debug) System.out.println(msg);
	}

	

   	
}
