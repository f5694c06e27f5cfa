package sellerio.reportdesigner.report;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.Chart;
import sellerio.common.param.MergeParameters;
import sellerio.common.param.OrderedParameterSet;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;

public class Report implements IReportTypeConstants, IReport, IAlertable {
	private static final Logger LOGGER = Logger.getLogger(Report.class.getName());


	public DrillDownNode currentNode = null;
	public DrillDownNode parentNode = null;



	public DrillDownNode rootNode = null;
	public Report[] subReportArray = null;
	public Vector<Script> scripts = new Vector<>();

	private Vector<ReportTable> reportTables = new Vector<ReportTable>();
	private boolean keepDataSourceOrder = false;

	private FileInMemTable subFilesTable = new FileInMemTable();
	private String filename = null;
	private PaginationSettings paginationSettings;
	private String easyReportStyle;


	/**
	 * This stays null until the first alert is added, and the getters treat null the same as
	 * empty.
	 */
	private Set<ReportAlertObject> triggeredAlerts=null;
	public OrderedParameterSet getParametersInSequence(DrillDownNode ddnode) {
		try {
			MergeParameters mp = new MergeParameters(this, ddnode );
			return mp.getParametersInSequence();		
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Failed to get parameters in sequence", e);
			// Any failure in the merge yields null, so callers must check for it.
			return null;
		}
	}

	public OrderedParameterSet getParametersInSequence() {
		return getParametersInSequence(currentNode, false);
	}

	public OrderedParameterSet getParametersInSequence(int order) {
		return getParametersInSequence(order, currentNode, false);
	}

	public OrderedParameterSet getParametersInSequence(int order, DrillDownNode ddnode,boolean ignoreSubreports) {
		try {
			MergeParameters mp = new MergeParameters(this, ddnode,ignoreSubreports );
			return mp.getParametersInSequence(order);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Failed to get parameters in sequence", e);
			return null;
		}
	}

	public OrderedParameterSet getParametersInSequence(boolean ignoreSubreports) {
		return getParametersInSequence(currentNode, ignoreSubreports);
	}
	public OrderedParameterSet getParametersInSequence(DrillDownNode ddnode,  boolean ignoreSubreports) {
		try {
			MergeParameters mp = new MergeParameters(this, ddnode,ignoreSubreports );
			// Only this overload fixes shared parameter references before the merge, and it logs
			// failures at WARNING rather than FINE.
			mp.fixSharedParamReferences();
			return mp.getParametersInSequence();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to get parameters in sequence", e);
			return null;
		}
	}



	public ReportChartObject[] getReportChartObjects() {
		Vector<ReportChartObject> charts = new Vector<ReportChartObject>();
		// Charts are collected in this fixed order: page header, report header, report footer,
		// page footer, then the tables.
		QbUtil.addArrayToVector(charts, getPageHeader().getReportChartObjects());
		QbUtil.addArrayToVector(charts, getReportHeader().getReportChartObjects());
		QbUtil.addArrayToVector(charts, getReportFooter().getReportChartObjects());
		QbUtil.addArrayToVector(charts, getPageFooter().getReportChartObjects());

		// format the first table before collecting chart objects from the tables
		if(getReportTables().size() > 0){
			try {
				((ReportTable) getReportTables().elementAt(0)).formatTable();
			} catch (Exception e) {
				// A formatting failure is ignored, and charts are still collected from the table
				// as it stands.
				LOGGER.log(Level.FINE, "Failed to format table", e);
			}
		}

		Vector<ReportTable> reportTables = getReportTables();
		for (int i = 0; reportTables != null && i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			QbUtil.addArrayToVector(charts, tbl.getAllReportChartObjects());

		}

		ReportChartObject[] temp = new ReportChartObject[charts.size()];
		for (int i = 0; i < charts.size(); i++) {
			temp[i] = charts.elementAt(i);
		}
		return temp;
	}

	public String getFileName() {
		return filename;
	}

	public void setFileName(String fn) {
		filename = fn;
	}

	private void clearTriggeredAlerts(){
		if (triggeredAlerts!=null)
			triggeredAlerts.clear();
	}

	public void addTriggeredAlert(ReportAlertObject alert) {
		if(triggeredAlerts==null) {
			triggeredAlerts = Collections.synchronizedSet(new HashSet<ReportAlertObject>());
		}
		triggeredAlerts.add(alert);
	}
	public void addTriggeredAlerts(Vector<ReportAlertObject> alerts, String subReportName) {
		if(alerts==null) {
			return;
		}
		if(triggeredAlerts==null) {
			triggeredAlerts = Collections.synchronizedSet(new HashSet<ReportAlertObject>());
		}
		for(int i=0;i<alerts.size(); i++) {
			ReportAlertObject rao = alerts.get(i);
			// This changes the caller's alert objects in place, so they report the sub-report file
			// name from then on.
			if(subReportName!=null)
				rao.setFileName(subReportName);
			triggeredAlerts.add(rao);
		}
	}

	public void addTriggeredAlerts(Map alertDetails, String chartName) {
		if(alertDetails==null)
			return;
		if(triggeredAlerts==null) {
			triggeredAlerts = Collections.synchronizedSet(new HashSet<ReportAlertObject>());
		}
		Object[] alerts = alertDetails.keySet().toArray();
		for (Object alert : alerts) {
			// Keys must be Strings and values Vectors, or the casts throw.
			ReportAlertObject rao = new ReportAlertObject( null, (String)alert, (Vector)alertDetails.get(alert), chartName, true );
			triggeredAlerts.add(rao);
		}
	}

	public Vector<ReportAlertObject> getTriggeredAlerts() {
		Vector<ReportAlertObject> temp = new Vector<ReportAlertObject>();
		// Both a set that was never created and an empty set give null rather than an empty
		// Vector.
		if(triggeredAlerts==null || triggeredAlerts.size()==0)
			return null;
		// Iterating a synchronizedSet requires holding its lock, so the copy is made under it.
		synchronized(triggeredAlerts) {
			temp.addAll(triggeredAlerts);
		}
		return temp;
	}

	@Override
	public String[] getTriggeredAlertIds() {
		if (triggeredAlerts==null || triggeredAlerts.size()==0)
			return null;
		// Alerts that share a name collapse to a single id here.
		HashSet<String> temp = new HashSet<String>();
		synchronized(triggeredAlerts) {			
			for(ReportAlertObject rao : triggeredAlerts) {
				temp.add(rao.getAlertName());
			}
		}
		String[] results = temp.toArray(new String[temp.size()]);
		if(results.length==0)
			return null;
		return results;
	}
	
	@Override
	public Map<String, Vector<String>> getTriggeredAlertDetails() {
		Vector<ReportAlertObject> alerts = getTriggeredAlerts();
		if(alerts==null)
			return null;
		HashMap<String, Vector<String>> result = new HashMap<String, Vector<String>>(alerts.size());
		for(int i=0;i<alerts.size(); i++) {
			ReportAlertObject rao = alerts.get(i);
			// When two alerts share a name, only one description survives, and set order decides
			// which one.
			result.put(rao.getAlertName(), rao.getDesc());
		}
		return result;
	}	
	
	@Override
	public String[] getAllAlertIds() {
		// collect from scripts, charts and sub-reports
		HashSet<String> ids = new HashSet<String>();
		
		// get from scripts
		if (scripts != null) {
			for (int i = 0; i < scripts.size(); i++) {
				Script script = scripts.get(i);
				Vector stmts = script.getStatements();
				extractAlertIds(stmts, ids);				
			}
		}
		
		// get from charts
		Vector<ReportChartObject> charts = getAllCharts();
		if (charts != null) {
			for (int i = 0; i < charts.size(); i++) {
				try {
					ReportChartObject rco = charts.get(i);
					// The chart object is rebuilt with setNewData(null) only to read its alert
					// ids, and is released again below on both paths. A failure on one chart is
					// logged, and the remaining charts are still scanned.
					Chart c = rco.getChartObject().setNewData(null);
					String[] chartAlerts = c.getAllAlertIds();
					if (chartAlerts == null)
						rco.setChart(null); // release the chart
					else {
						//prefix with filename of the chart
						for (int j = 0; j < chartAlerts.length; j++)
							chartAlerts[j] = new File(rco.getText()).getName() + ReportAlertObject.separator + chartAlerts[j];
						ids.addAll(Arrays.asList(chartAlerts));
						rco.setChart(null); // release the chart
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINER, "Failed to get all charts", e);
				}
			}
		}
		
		// get alerts from sub-reports
		if (subReportArray != null) {
			for (Report element : subReportArray) {
				// This recurses into each sub-report, so ids from nested sub-reports carry one
				// file-name prefix per level.
				String[] subAlerts = element.getAllAlertIds();
				if (subAlerts == null)
					continue;
				// prefix with filename of the sub-report
				for (int j = 0; j < subAlerts.length; j++)
					subAlerts[j] = element.getFileNameWithoutPath()
							+ ReportAlertObject.separator + subAlerts[j];
				ids.addAll(Arrays.asList(subAlerts));
			}
		}
		String[] results = ids.toArray(new String[ids.size()]);
		// No ids from scripts, charts or sub-reports gives null, not an empty array.
		if (results.length == 0)
			return null;
		return results;
	}
    
	public String getFileNameWithoutPath() {
		String filename;
		if ( ( filename = getFileName()) == null) {
			// With no file name set, this falls back to the current node, so currentNode must not
			// be null here.
			filename = currentNode.getFileName(subFilesTable);
		}
		return new File( filename ).getName();
	}

	public String getFileNameWithoutExtension() {
        // Only the last extension is removed, e.g. "a.b.rpt" becomes "a.b", and a name with no dot
        // is returned unchanged.
        return getFileNameWithoutPath().replaceFirst( "[.][^.]+$", "" );
	}

	public boolean isKeepDataSourceOrder() {
		return keepDataSourceOrder;
	}

	public void setKeepDataSourceOrder(boolean keepDataSourceOrder) {
		this.keepDataSourceOrder = keepDataSourceOrder;
	}

	public boolean isSubReport() {
		return parentNode != null;
	}

	/**
	 * Simple check to see if this report is the root report (not a drill down or a sub report)
	 */
	public boolean isRootReport() {
		// The root must have no rootNode and no parentNode, and its currentNode must exist with no
		// parent.
		return (
			rootNode == null &&
			! isSubReport() &&
			currentNode != null &&
			currentNode.parent == null
		);
	}

	/**
	 * A drill down report is neither a sub report nor the root report
	 */
	public boolean isDrillDownReport() {
		// This also holds when currentNode is null, because such a report is never the root.
		return ! isSubReport() && ! isRootReport();
	}

	public PaginationSettings getPaginationSettings() {
		return paginationSettings;
	}

	public void setPaginationSettings(PaginationSettings paginationSettings) {
		this.paginationSettings = paginationSettings;
	}

	public String getEasyReportStyle() {
		return easyReportStyle;
	}

	public void setEasyReportStyle(String easyReportStyle) {
		this.easyReportStyle = easyReportStyle;
	}

}
