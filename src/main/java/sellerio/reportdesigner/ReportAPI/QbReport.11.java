package sellerio.reportdesigner.ReportAPI;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import sellerio.ChartAPI.QbChart;
import sellerio.chart.Chart;
import sellerio.chart.LoadChart;
import sellerio.common.param.Param;
import sellerio.common.param.Parameters;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IDatabaseInfo;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IInputData;
import sellerio.reportdesigner.util.IQbQueryFileInfo;
import sellerio.reportdesigner.util.IQueryFileInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.ReplaceColumnInfoList;
import sellerio.reportdesigner.util.SimpleQueryFileInfo;

public class QbReport implements IReportTypeConstants , IExportConstants,IReportPropertiesConstants , IReport, IAlertable
{
	public Report report ;
	protected Vector<SubReportObject> subReports = null;
	private boolean optimizeMemory;

class CInputData implements IInputData
 {
  QbReport qbReport;



   /**
    * Preset parameters are applied to the loader before the chart is read, so they take effect
    * during loading. Charts are read from a DataInputStream over the given stream.
    */
   public Chart openChart(InputStream instream, sellerio.chart.ColData[] colData, boolean isTemplate,Vector preSetParams) throws Exception
  {
    LoadChart chart;
    chart=new LoadChart();
    
    chart.setParameterField(preSetParams);
    
    return (chart.loadChartFromReport(new DataInputStream(instream) ,colData,isTemplate));
  }
  

/*
* Replaces the database connection information of all the queries of
* the report, its sub reports, drill down reports and charts whose
* database url equals originalUrl with the new database information.
*
* @param qbReport report to update
* @param originalUrl Database Url to be replaced.
* @param url New url to set
* @param driver New driver name
* @param usr New user name
* @param pwd New password
* @param conn new Sql Connection, or null to connect with url, driver, usr and pwd
* @param rootReport true for the top level report, whose parameter values are kept
* @param setNewData true to set the data
* @param sorteddata true if the data is sorted
*/
 void  replaceDatabaseInfo(QbReport qbReport,String originalUrl, String url, String driver, String usr, String pwd, Connection conn,boolean rootReport, boolean setNewData,boolean sorteddata)
	throws Exception
{

	//Store original values before any change in order to restore them.

	Parameters myParams = null;
	// Parameter values are captured before any connection is swapped, because the nested calls can
	// reload queries and reset them. Only the root call saves and restores them; nested calls pass
	// false.
	if(rootReport)
		myParams = qbReport.getAllParameters(true);
	
	IInputData inputData = qbReport.getInputData();

  IDatabaseInfo databaseInfo = inputData.getDatabaseInfo();
  String dbquery = databaseInfo.getQuery();
  // The match uses String.equals, so it is exact and case-sensitive. A report whose url differs is
  // left as is, but its charts, sub reports and drill-downs are still visited.
  if(databaseInfo.getURLString().equals(originalUrl ))
  {
  	if( databaseInfo instanceof IQueryFileInfo)
  	{
		sellerio.reportdesigner.util.IQueryInParam [] paramSet = ((IQueryFileInfo)databaseInfo).getInParam();
			
  		// A non-null conn takes precedence, and url, driver, usr and pwd are then not used for
  		// this query. The query text itself is kept unchanged.
  		SimpleQueryFileInfo newDatabaseInfo=(conn==null)?
			new SimpleQueryFileInfo(url, driver, usr, pwd, dbquery):
			new SimpleQueryFileInfo(conn, dbquery);
				
  		// In-parameters are carried over to the new query file info so the prompts and bindings
  		// survive the swap.
  		newDatabaseInfo.setInParam(paramSet);
  		inputData.setDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
  	}
  	else
  	{
  		DBInfo newDatabaseInfo=(conn==null)?
			new DBInfo(url, driver, usr, pwd, dbquery):
			new DBInfo(conn, dbquery);
  		inputData.setDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
  	}
  }
  
  replaceChartDatabaseInfo(qbReport, originalUrl, url, driver, usr, pwd, conn);

  Vector<SubReportObject> subReportObjects = qbReport.getReportObj().subReports;

  // A null sub report vector is treated like an empty one, and the loop does not run.
  for (int i = 0; subReportObjects != null && i < subReportObjects.size(); i++)
  {
  	   SubReportObject sro = (SubReportObject) subReportObjects.elementAt(i);

          	// The sub report is updated first and saved afterwards. Reversing these steps would
          	// store bytes that still hold the old connection.
          	QbReport subReport = (QbReport)sro.getSubReport(false, false, true, qbReport);

		replaceDatabaseInfo(subReport, originalUrl, url, driver, usr, pwd, conn,false, setNewData,sorteddata);
            
            	// The sub report is serialized again and stored on its SubReportObject, so later
            	// loads from those bytes see the new connection. The cached instance is then
            	// cleared so the stale copy is not reused.
            	SaveReport sr=new SaveReport(subReport.getReportObj());
            	ByteArrayOutputStream bout = new ByteArrayOutputStream();
            	DataOutputStream dout =new DataOutputStream(bout);
            	sr.saveData(dout);
            	sro.setByteArray(bout.toByteArray());
		sro.clearReportCache(1.0);

  }

  // Cleared whether or not this report's own url matched, once its charts and sub reports have
  // been processed.
  qbReport.getReportObj().useBackupData = false;

 int numberOfDrillDowns = qbReport.getDrillDownReportCount();

  for (int i=0; i<numberOfDrillDowns; i++)
  {
     // Each drill-down report is processed with rootReport false, so its parameters are not
     // restored separately.
     QbReport drillDownReport= qbReport.getDrillDownReportAt(i,true);

     replaceDatabaseInfo(drillDownReport, originalUrl, url, driver, usr, pwd, conn,false, setNewData,sorteddata);
  }

	// Restores the saved values by position, so this relies on getAllParameters returning the
	// parameters in the same order and count as before. Multi-value parameters get the whole value
	// list and the others a single value.
	if(rootReport)
	{
		Parameters  newParams = qbReport.getAllParameters(true);
		if(newParams.size() > 0 && myParams !=null)
		{
			for(int i=0; i<newParams.size();i++)
			{
					Param currentParam = newParams.get(i);
					if(currentParam.multiValue())
						currentParam.setValues(myParams.get(i).getValues());
					else
						currentParam.setValue(myParams.get(i).getValue());
			}
		}
	}
}

  void replaceChartDatabaseInfo(QbReport qbReport,String originalUrl, String url, String driver, String usr, String pwd, Connection conn)
  {
    ReportChartObject[] reportChartObjects = qbReport.getReportChartObjects();
    for (int i=0; i<reportChartObjects.length; i++)
    {
      // Charts that draw from the report's own data have no separate connection and are skipped.
      if (!reportChartObjects[i].isReportDataUsed( ))
      {

         // The domain path is set before the chart is loaded, because loading by path below relies
         // on it.
         reportChartObjects[i].setDomainPath(qbReport.report.domainPath);

         String chartLocation1=reportChartObjects[i].getText( );

         QbChart tempChart =null;
		if(reportChartObjects[i].getBytes()!=null)
		{

           // A chart whose name ends in .TPL, in any case, is loaded as a template.
           boolean isTemplate = reportChartObjects[i].getText().toUpperCase().endsWith(".TPL");

           // If the stored bytes fail to load, the chart is loaded again from the location in
           // getText. An exception from that second load is not caught here.
           try
           {
		   		Vector preSetParams = sellerio.reportdesigner.report.ChartObject.getPresetParams(report,qbReport.getTable(),reportChartObjects[i]);
				tempChart = new QbChart(openChart(new ByteArrayInputStream(reportChartObjects[i].getBytes()),
				null,isTemplate,preSetParams) );
			}
           catch(Exception e)
           {
        	   System.out.println("Following error occured when attempting to use Chart bytes..." + "\n" + e.getMessage() + "\n" + "Attempting to find chart from path.");
        	   tempChart = new QbChart((Applet)null, chartLocation1);
           }
		}
		else
			tempChart = new QbChart((Applet)null, chartLocation1);

        // Only the connection is replaced. The chart keeps its existing query, which is passed to
        // the ChartModifier.
        String chartQuery = tempChart.gethInputData().getDatabaseInfo().getQuery();
			if(tempChart.gethInputData().getDatabaseInfo().getURLString().equals(originalUrl ))
			{
			          	// The modifier is stored on the chart object and also applied right away,
			          	// so the object holds both the rule and the modified chart.
			          	ChartModifier chartMod = new ChartModifier(url, driver, usr, pwd, chartQuery,conn);
					reportChartObjects[i].setChartModifier( chartMod );
			          	reportChartObjects[i].setChart( chartMod.modifyChart( tempChart.getChart()) );
			}

      }
     }
  }

/*
* Replaces the database connection information of all the queries of
* the report, its sub reports, drill down reports and charts with the
* database information mapped to their current database url.
*
* @param qbReport report to update
* @param databaseMap Hashtable keyed by the database url to be replaced;
* each value is a java.util.Properties holding the new URL, DRIVER,
* USERNAME and PASSWORD.
* @param defaultVal Properties used for urls not found in databaseMap
* @param conn new Sql Connection, or null to connect with the mapped properties
* @param rootReport true for the top level report, whose parameter values are kept
* @param setNewData true to set the data
* @param sorteddata true if the data is sorted
*/

 void replaceDatabaseInfo(QbReport qbReport,Hashtable<String,Properties> databaseMap, Properties defaultVal, Connection conn,boolean rootReport, boolean setNewData,boolean sorteddata)
	throws Exception
{

	Parameters myParams = null;
	if(rootReport)
		myParams = qbReport.getAllParameters(true);

	IInputData inputData = qbReport.getInputData();

  IDatabaseInfo databaseInfo = inputData.getDatabaseInfo();
  String dbquery = databaseInfo.getQuery();
  // The current url is looked up in the map, and defaultVal is used when there is no entry. When
  // neither exists the report keeps its connection, and recursion still continues below.
  if(databaseMap.get(databaseInfo.getURLString()) !=null || defaultVal !=null )
  {
	Properties prop=databaseMap.get(databaseInfo.getURLString());
	if(prop == null)
		prop = defaultVal;

	if(prop!=null)
	{

		String url =prop.getProperty("URL");
	       String driver=prop.getProperty("DRIVER");
       String usr=prop.getProperty("USERNAME");
       String pwd=prop.getProperty("PASSWORD");

		// All four properties must be present, even when conn is supplied. Otherwise nothing is
		// replaced and only the first missing property is printed.
		if(url !=null && driver !=null && usr !=null && pwd !=null)
  		{
			if( databaseInfo instanceof IQueryFileInfo)
			{
				sellerio.reportdesigner.util.IQueryInParam [] paramSet = ((IQueryFileInfo)databaseInfo).getInParam();

		  		SimpleQueryFileInfo newDatabaseInfo=(conn==null)?
					new SimpleQueryFileInfo(url, driver, usr, pwd, dbquery):
					new SimpleQueryFileInfo(conn, dbquery);


		  		// In-parameters are copied before the new info is installed, as in the url
		  		// variant.
		  		newDatabaseInfo.setInParam(paramSet);
				// This query type also carries the order in which parameters are prompted, which
				// is copied as well.
				if( databaseInfo instanceof IQbQueryFileInfo)
				{
			    		sellerio.reportdesigner.util.IQueryInParam[][] parameterInPromptSequence = ((IQbQueryFileInfo)databaseInfo).getParameterInPromptSequence();
			    		newDatabaseInfo.setParameterInPromptSequence(parameterInPromptSequence);
				}

		  		inputData.setDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
		  	}
		  	else
		  	{
		  		DBInfo newDatabaseInfo=(conn==null)?
					new DBInfo(url, driver, usr, pwd, dbquery):
					new DBInfo(conn, dbquery);
		  		inputData.setDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
		  	}

		}
		else 
		{

		if(url ==null)
			System.out.println("Database URL is not available");
		else if(driver ==null)
			System.out.println("Database DRIVER is not available");
		else if(usr ==null)
			System.out.println("Database USERNAME is not available");
		else if(pwd ==null)
			System.out.println("Database PASSWORD is not available");

		}
	}
	else
		System.out.println("Internal Error - Database MAP property is null");
  }

  replaceChartDatabaseInfo(qbReport, databaseMap, defaultVal, conn);

     Vector<SubReportObject> subReportObjects = qbReport.getReportObj().subReports;

     for (int i = 0; subReportObjects != null && i < subReportObjects.size(); i++)
     {
     	SubReportObject sro = (SubReportObject) subReportObjects.elementAt(i);
     	QbReport subReport = (QbReport)sro.getSubReport(false, false, true, qbReport);
		replaceDatabaseInfo(subReport,databaseMap,  defaultVal, conn, false, setNewData,sorteddata);
            
     	SaveReport sr=new SaveReport(subReport.getReportObj());
     	ByteArrayOutputStream bout = new ByteArrayOutputStream();
     	DataOutputStream dout =new DataOutputStream(bout);
     	sr.saveData(dout);
     	sro.setByteArray(bout.toByteArray());
	sro.clearReportCache(1.0);

     }

     qbReport.getReportObj().useBackupData = false;

     int numberOfDrillDowns = qbReport.getDrillDownReportCount();

     for (int i=0; i<numberOfDrillDowns; i++)
     {
      QbReport drillDownReport= qbReport.getDrillDownReportAt(i,true);

      replaceDatabaseInfo(drillDownReport,databaseMap, defaultVal, conn,false, setNewData,sorteddata);
     }

	  if(rootReport)
	{
		Parameters  newParams = qbReport.getAllParameters(true);
		if(newParams.size() > 0 && myParams !=null)
		{
			for(int i=0; i<newParams.size();i++)
			{
				Param currentParam = newParams.get(i);
				if(currentParam.multiValue())
					currentParam.setValues(myParams.get(i).getValues());
				else
					currentParam.setValue(myParams.get(i).getValue());
			}
		}
	}
}


   void replaceChartDatabaseInfo(QbReport qbReport, Hashtable<String, Properties> databaseMap, Properties defaultVal, Connection conn)
   {
        ReportChartObject[] reportChartObjects = qbReport.getReportChartObjects();
        for (int i=0; i<reportChartObjects.length; i++)
        {
      	if (!reportChartObjects[i].isReportDataUsed( ))
      	{

        		 reportChartObjects[i].setDomainPath(qbReport.report.domainPath);

        		 String chartLocation1=reportChartObjects[i].getText( );

        		 QbChart tempChart = null;
			if(reportChartObjects[i].getBytes()!=null)
			{
					 boolean isTemplate = (reportChartObjects[i].getText().toUpperCase().endsWith(".TPL"));
        		 	try
					{
						Vector preSetParams = sellerio.reportdesigner.report.ChartObject.getPresetParams(report,qbReport.getTable(),reportChartObjects[i]);
						tempChart = new QbChart(openChart(new ByteArrayInputStream(reportChartObjects[i].getBytes()),null,isTemplate,preSetParams));
					}
					catch(Exception e)
					{
						System.out.println("Following error occured when attempting to use Chart bytes..." + "\n" + e.getMessage() + "\n" + "Attempting to find chart from path.");
        		 		tempChart = new QbChart((Applet)null, chartLocation1);
					}
			}
			else
				tempChart = new QbChart((Applet)null, chartLocation1);

        		 String chartQuery = tempChart.gethInputData().getDatabaseInfo().getQuery();
			  // This follows the same lookup rule as the report: a map entry first, then
			  // defaultVal, and no change when neither exists.
			  if(databaseMap.get(tempChart.gethInputData().getDatabaseInfo().getURLString()) != null || defaultVal != null)
				{
				      Properties prop=(Properties)databaseMap.get(tempChart.gethInputData().getDatabaseInfo().getURLString());
				      if(prop == null)
					prop = defaultVal;

				      if(prop != null)
				      {
					      String url = prop.getProperty("URL");
					       String driver=prop.getProperty("DRIVER");
        		     		       String usr=prop.getProperty("USERNAME");
   				               String pwd=prop.getProperty("PASSWORD");
					       if(url !=null && driver !=null && usr !=null && pwd !=null)
					      {

				        		ChartModifier chartMod = new ChartModifier(url, driver, usr, pwd, chartQuery,conn);
								reportChartObjects[i].setChartModifier( chartMod );
				        		reportChartObjects[i].setChart( chartMod.modifyChart( tempChart.getChart()) );
					}
					else
					{

						if(url ==null)
							System.out.println("Database URL is not available");
						else if(driver ==null)
							System.out.println("Database DRIVER is not available");
						else if(usr ==null)
							System.out.println("Database USERNAME is not available");
						else if(pwd ==null)
							System.out.println("Database PASSWORD is not available");


					}
				    }
				    else
					System.out.println("Internal Error - databaseMap properties is null");
				}
      	}
         }
   }


/**
* Replaces the database connection information of all the queries of
* the report, its sub reports, drill down reports and charts whose
* database url equals originalUrl with the new database information.
*
* @param originalUrl Database Url to be replaced.
* @param url New url to set
* @param driver New driver name
* @param usr New user name
* @param pwd New password
* @param setNewData true to set the data
* @exception Exception
*/

public void replaceAllDatabaseInfo( String originalUrl, String url, String driver,
                                   String usr, String pwd,boolean setNewData) throws Exception
{

	// Public entry point. It starts at the root with no connection object, restores parameters and
	// treats the data as unsorted.
	replaceDatabaseInfo(qbReport, originalUrl,  url,  driver, usr,  pwd, null,true, setNewData,false);
}


/**
* Replaces the database connection information of all the queries of
* the report, its sub reports, drill down reports and charts with the
* database information mapped to their current database url.
*
* @param databaseMap Hashtable keyed by the database url to be replaced;
* each value holds the new URL, DRIVER, USERNAME and PASSWORD.
* @param defaultVals Properties used for urls not found in databaseMap
* @param setNewData true to set the data
* @exception Exception
*/

@Override
public void replaceAllDatabaseInfo( Hashtable<String,Properties> databaseMap, Properties defaultVals,
                                   boolean setNewData) throws Exception
{
	// Same defaults as the url variant, with the map and the default properties applied throughout
	// the tree.
	replaceDatabaseInfo(qbReport, databaseMap, defaultVals, null, true, setNewData, false);
}


@Override
public void replaceColumns(ReplaceColumnInfoList colList) throws Exception
{
	replaceColumns(qbReport, colList);
}


/*
* Replaces columns in the report, its sub reports and drill down reports,
* refreshing each sub and drill down report afterwards.
*/
   void replaceColumns(QbReport qbReport, ReplaceColumnInfoList colList) throws Exception
{
	// A null list makes this a no-op for the whole tree.
	if(colList == null)
		return;

	qbReport.getReportObj().replaceColumns(colList);

	// Nested sub reports are updated before their parent is refreshed, so each refresh sees the
	// new column names.
	SubReportObject[] subReportObjects = qbReport.getSubReports();
	for(SubReportObject subReportObject : subReportObjects)
	{
		QbReport subReport = (QbReport)subReportObject.getSubReport(false, false, true, qbReport);
		replaceColumns(subReport, colList);
		subReport.refreshWithOriginalData();
	}

	int numberOfDrillDowns = qbReport.getDrillDownReportCount();

	for (int i=0; i<numberOfDrillDowns; i++)
	{
		QbReport drillDownReport= qbReport.getDrillDownReportAt(i,true);
		replaceColumns(drillDownReport, colList);
		drillDownReport.refreshWithOriginalData();
	}
}


@Override
public final void setJNDIDatabaseInfo(sellerio.common.util.IDatabaseInfo dbinfo, boolean setNewData, boolean sorteddata) throws Exception
{
	// The parameter query is checked before any data is loaded or any state is changed.
	checkParamQuery(dbinfo);

	ColData[] data = null;
	if(setNewData)
	{
		// From the result array, element 0 holds the column data and element 2 the sorted flag.
		// That flag replaces the caller's sorteddata, so the value stored at the end comes from
		// the load.
		Object[] res = QbReport.this.setColData(sorteddata, dbinfo, getMapping(), false,
				QbReport.this.report.getReportType(), QbReport.this.optimizeMemory, true);
		data = (ColData[])res[0];
		sorteddata = (Boolean)res[2];
	}

	// The query file name is cleared in both branches. Plain database info also drops any query
	// file info, so no stale query file is used later.
	if(dbinfo instanceof IQueryFileInfo)
	{
		QbReport.this.report.queryFilename = null;
		QbReport.this.report.dbInfo = new QueryFileInfo((IQueryFileInfo)dbinfo, setNewData);
	}
	else
	{
		QbReport.this.report.queryFilename = null;
		QbReport.this.report.setQueryFileInfo(null);
		QbReport.this.report.dbInfo = new DBInfo(dbinfo);
	}

	if(setNewData)
	{
		// setNewData returns a new report object, so the domain path is carried over
		String domainPath = QbReport.this.report.domainPath;
		QbReport.this.report = QbReport.this.report.setNewData(data, sorteddata);
		QbReport.this.report.domainPath = domainPath;
	}

	QbReport.this.report.sourceData = 1;
	QbReport.this.report.colDataSorted = sorteddata;
}


/**
* Replaces the JNDI information of all the queries of the report, its
* sub reports, drill down reports and charts with the given JNDI
* environment and data source name.
*
* @param env Hashtable JNDI environment properties
* @param jndiName JNDI data source name to use
* @exception Exception
*/

public void setAllJNDIDatabaseInfo( Hashtable<String,String> env, String jndiName) throws Exception
{
	// Unlike the url variants, this replaces every query in the tree with the JNDI source,
	// whatever its current url.
	setJNDIDatabaseInfo(qbReport, env, jndiName, true, false,false);
}


   void setJNDIDatabaseInfo(QbReport qbReport, Hashtable<String,String> env, String jndiName, boolean rootReport, boolean setNewData,boolean sorteddata)
	throws Exception
{

	Parameters myParams = null;
	if(rootReport)
		myParams = qbReport.getAllParameters(true);

	IInputData inputData = qbReport.getInputData();

  IDatabaseInfo databaseInfo = inputData.getDatabaseInfo();
  String dbquery = databaseInfo.getQuery();

	// No url check is made here, so every report in the tree is switched to the given JNDI name.
	if( databaseInfo instanceof IQueryFileInfo)
  	{
		sellerio.reportdesigner.util.IQueryInParam [] paramSet = ((IQueryFileInfo)databaseInfo).getInParam();

  		SimpleQueryFileInfo newDatabaseInfo=new SimpleQueryFileInfo(jndiName,dbquery, env);

  		newDatabaseInfo.setInParam(paramSet);
  		inputData.setJNDIDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
  	}
  	else
  	{
  		DBInfo newDatabaseInfo=new DBInfo(jndiName, dbquery, env);

  		inputData.setJNDIDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
  	}

  	setJNDIChartDatabaseInfo(qbReport, env, jndiName);

  Vector<SubReportObject> subReportObjects = qbReport.getReportObj().subReports;

  for (int i = 0; subReportObjects != null && i < subReportObjects.size(); i++)
  {
  	   SubReportObject sro = (SubReportObject) subReportObjects.elementAt(i);

          	QbReport subReport = (QbReport)sro.getSubReport(false, false, true, qbReport);

		setJNDIDatabaseInfo(subReport, env, jndiName,false, setNewData,sorteddata);
            
            	SaveReport sr=new SaveReport(subReport.getReportObj());
            	ByteArrayOutputStream bout = new ByteArrayOutputStream();
            	DataOutputStream dout =new DataOutputStream(bout);
            	sr.saveData(dout);
            	sro.setByteArray(bout.toByteArray());
		sro.clearReportCache(1.0);

  }

  qbReport.getReportObj().useBackupData = false;

 int numberOfDrillDowns = qbReport.getDrillDownReportCount();

  for (int i=0; i<numberOfDrillDowns; i++)
  {
     QbReport drillDownReport= qbReport.getDrillDownReportAt(i,true);

     setJNDIDatabaseInfo(drillDownReport, env, jndiName,false, setNewData,sorteddata);
  }

	if(rootReport)
	{
		Parameters  newParams = qbReport.getAllParameters(true);
		if(newParams.size() > 0 && myParams !=null)
		{
			for(int i=0; i<newParams.size();i++)
			{
					Param currentParam = newParams.get(i);
					if(currentParam.multiValue())
						currentParam.setValues(myParams.get(i).getValues());
					else
						currentParam.setValue(myParams.get(i).getValue());
			}
		}
	}
}


  void setJNDIChartDatabaseInfo(QbReport qbReport, Hashtable<String, String> env, String jndiName)
  {
    ReportChartObject[] reportChartObjects = qbReport.getReportChartObjects();
    for (int i=0; i<reportChartObjects.length; i++)
    {
      if (!reportChartObjects[i].isReportDataUsed( ))
      {

         reportChartObjects[i].setDomainPath(qbReport.report.domainPath);

         String chartLocation1=reportChartObjects[i].getText( );

         QbChart tempChart =null;
		if(reportChartObjects[i].getBytes()!=null)
		{

           boolean isTemplate = reportChartObjects[i].getText().toUpperCase().endsWith(".TPL");

           try
           {
		   		Vector preSetParams = sellerio.reportdesigner.report.ChartObject.getPresetParams(report,qbReport.getTable(),reportChartObjects[i]);
				tempChart = new QbChart(openChart(new ByteArrayInputStream(reportChartObjects[i].getBytes()),
				null,isTemplate,preSetParams) );
			}
           catch(Exception e)
           {
        	   System.out.println("Following error occured when attempting to use Chart bytes..." + "\n" + e.getMessage() + "\n" + "Attempting to find chart from path.");
        	   tempChart = new QbChart((Applet)null, chartLocation1);
           }
		}
		else
			tempChart = new QbChart((Applet)null, chartLocation1);

        String chartQuery = tempChart.gethInputData().getDatabaseInfo().getQuery();
			
	  	// Every chart that does not use report data is switched to JNDI, keeping its own query.
	  	ChartModifier chartMod = new ChartModifier(jndiName, chartQuery,env);
		reportChartObjects[i].setChartModifier( chartMod );
	  	reportChartObjects[i].setChart( chartMod.modifyChart( tempChart.getChart()) );
			
      }
     }
  }
   
} 

}// QbReport
