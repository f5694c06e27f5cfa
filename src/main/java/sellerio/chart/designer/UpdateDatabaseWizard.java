/*
 * Reconfigures the database connection of an existing database-backed chart. updateChart shows a
 * connection dialog and then either copies the new connection settings straight into the chart
 * through doUpdateChart, or runs validateQuery, prepareResultSet and displayResult in turn.
 * validateQuery leaves its result in the inherited dbInfo field and prepareResultSet reads it, so
 * the two must run in that order. prepareResultSet fills the inherited colData field before
 * displayResult builds a WizardStep41 panel. The navigation and data-registry overrides do nothing
 * or return null.
 */
package sellerio.chart.designer;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.datasourcemanager.manager.INParametersDialog;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.datasourcemanager.manager.SimpleDbJndiDialog;

public class UpdateDatabaseWizard extends ModifyWizard {
	/** Logger for debugging Information. */
	private static final Logger LOGGER = Logger.getLogger(UpdateDatabaseWizard.class.getName());


	public UpdateDatabaseWizard(ChartMain f) {
		super(f, true);
		this.setTitle(LanguageEncoder.getText("Modify Database Infomation"));
		// The chart is read from the owning ChartMain here, so later changes go to that same Chart
		// object.
		chart = chartmain.chart;
		stepMultiOp = false;
	}

	/**
	 * Lets the user change the database settings of a database-backed chart.
	 */
	public void updateChart(boolean promptRetrieveData) {
		// Runs only when sourceData is 1, or when it is 0 and the original source data is 1; any
		// other chart is left untouched.
		if ((chart.sourceData == 1)
			|| (chart.sourceData == 0 && chart.getOriginalSourceData() == 1)) {
			int sourceType = chart.getDBSourceType();
			registryID = chartmain.chart.registryID;
			dataSourceID = chartmain.chart.dataSourceID;
			dataSourceLoc = chartmain.chart.dataSourceLoc;
			// Any other source type leaves dbSourceType as it was.
			if (sourceType == Manager.QUERY) {
				dbSourceType = Manager.QUERY;
			} else if (sourceType == Manager.DATAVIEW) {
				dbSourceType = Manager.DATAVIEW;
			}
			dbFileBytes = chart.getQueryFileBytes();
			DBInfoBasic tmpdbInfo = doDatabaseInfo();
			// A null result means the connection dialog was closed without changes, so nothing
			// further happens.
			if (tmpdbInfo != null) {
				if (promptRetrieveData) {
					JMessageDialog msgDialog = new JMessageDialog(this, "Verification",
						LanguageEncoder.getText("Do you want to verify data?"),
						1);
					int response = msgDialog.getResponse();
					// A response of 5 applies only the connection settings and skips querying, and
					// 7 returns without changes. Any other response falls through to validation
					// and retrieval.
					if (response == 5) {
						doUpdateChart(chart, tmpdbInfo);
						return;
					} else if (response == 7) {
						LOGGER.finest("Cancel");
						return;
					}
				}
				validateQuery(tmpdbInfo);
				prepareResultSet();
			}
		}
	}

	/**
	 * set database
	 */
	private DBInfoBasic doDatabaseInfo() {
		// Opens with the chart's current connection settings.
		SimpleDbJndiDialog dbDialog = new SimpleDbJndiDialog(chartmain,
				chart.dbInfo,
				chartmain.getChangeDataRegObj(),
				chartmain.getChangeDataRegPlusObj());
		dbDialog.setBrowseDirectories(chartmain.getBrowseDirectories());
		dbDialog.setVisible(true);
		if (dbDialog.isModified()) {
			return (dbDialog.getDBInfo());
		} else {
			return null;
		}
	}
  
	/**
	 * Displays the Result panel.
	 */
	private void displayResult() {
		if (chartmain != null && chartmain.chart != null) {
			isTransposed = chartmain.chart.isTransposed();
			transposeCol = chartmain.chart.getTransposeColumn();
		}
		step41 = new WizardStep41(this, false);
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("Center", step41);
		pack();
		validate();
		setpos();
		setVisible(true);

	}
 
	/**
	 * validate query
	 */
	private void validateQuery(DBInfoBasic tempdbInfo) {
		// The query always comes from the chart's existing dbInfo, not from the dialog result, so
		// the user cannot edit the query here.
		String query = chart.dbInfo.getQuery();
		tempdbInfo.setQuery(query);
		if (QueryParser.hasParameters(query)) {
			// query files may already contain parameters; refill the query from 
			// existing parameter metadata
			QueryInParamSet paramSet = chart.getQueryFileInfo().getInSet();
			paramSet = QueryParser.filterParameters(query, paramSet);
			boolean initializationRequired = QueryParser.initializationRequired(paramSet);
			// When the parameter dialog is closed without changes, this.dbInfo keeps its previous
			// value.
			if (initializationRequired) {
				try {
					QueryFileInfo tempqInfo = new QueryFileInfo("", 0, tempdbInfo, paramSet);
					INParametersDialog pDialog = new INParametersDialog(manager, tempqInfo, false, 0);
					pDialog.setVisible(true);
					if (pDialog.isModified()) {
						QueryFileInfo qinfo = pDialog.getQueryFileInfo();
						if (qinfo == null) {
							// Thrown into the local catch, which logs it and shows an error
							// dialog; dbInfo is not replaced.
							throw (new Exception(
								LanguageEncoder.getText("This query contains irrecoverable errors.")));
						} else {
							this.dbInfo = qinfo;
							// The JNDI flag is set only when the dialog returned a JNDI name, here
							// and in both other branches.
							this.dbInfo.setUseJNDIDataSource((tempdbInfo.getJNDIName() != null));
						}
					}
				} catch (Exception ex) {
					LOGGER.log(Level.FINE, "Failed to initialize parameters for parameterized query", ex);
					new JMessageDialog(manager, LanguageEncoder.getText("Error"),
						LanguageEncoder.getText("Failed to initialize parameters for parameterized query."));
				}
			} else {
				this.dbInfo = new QueryFileInfo("", 0, tempdbInfo, paramSet);
				this.dbInfo.setUseJNDIDataSource((tempdbInfo.getJNDIName() != null));
			}
		} else {
			this.dbInfo = tempdbInfo;
			this.dbInfo.setUseJNDIDataSource((tempdbInfo.getJNDIName() != null));
		}
	}
  
	/**
	 * Updates database data for chart.
	 */
	public static void doUpdateChart(Chart chart, DBInfoBasic tdbInfo) {
		// Copies only the connection fields, so the chart keeps its query and parameters. It also
		// resets the source markers and drops the cached in-memory column data.
		try {
			chart.dbInfo.setURLString(tdbInfo.getURLString());
			chart.dbInfo.setDriverName(tdbInfo.getDriverName());
			chart.dbInfo.setUserID(tdbInfo.getUserID());
			chart.dbInfo.setPassword(tdbInfo.getPassword());
			chart.dbInfo.setJNDIName(tdbInfo.getJNDIName());
			chart.dbInfo.setEnvProperties(tdbInfo.getEnvProperties());
			chart.dbInfo.setUseJNDIDataSource((tdbInfo.getJNDIName() != null));
			chart.setOriginalSourceData(-1);
			chart.sourceData = 1;
			chart.originalColDataFromMemSource = null;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to set database settings", ex);
		}
	}

	/**
	 * Retrieve data from input database
	 */
	private void prepareResultSet() {
		// dbInfo is still null when validateQuery produced nothing, so retrieval is skipped.
		if (dbInfo == null) {
			return;
		}
		sourceData = 1;
		ColData[] colData2 = null;
		try {
			if ((dbInfo instanceof QueryFileInfo)) {               
				QueryInParam[] paramarray = ((QueryFileInfo) dbInfo).getInSet().getParameter();
				// Every parameter value is cleared before QueryFileInfo.getParameter is asked for
				// values.
				for (QueryInParam element : paramarray) {
					element.setValue(null);
				}               
				QueryFileInfo.setParentDialog(manager);
				sqlParams =
					QueryFileInfo.getParameter((QueryFileInfo) dbInfo, true);
				// A null parameter result stops retrieval without showing the result panel.
				if (sqlParams == null) {
					return;
				}
			} else {
				sqlParams = null;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to get parameter value(s)", ex);
			// After a failure here, retrieval still runs with no parameter values.
			sqlParams = null;
		}       
		try {
			colData2 = DBAccess.retrieveResult(sqlParams, dbInfo, true, false, null, null, null, 0, -1);
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Failed to retrieve result set from database", ex);
			new JMessageDialog(
				this,
				LanguageEncoder.getText("Error"),
				LanguageEncoder.getText("Failed to retrieve result set from database.\n") + ex.toString());
			// When retrieval fails, the wizard is finished through doneWizard after the error
			// message.
			super.doneWizard(chart);
			return;
		}
		this.colData = colData2;
		displayResult();
	}
    
        
	/**
	 * The wizard has a single result step, so the navigation and registry overrides below do
	 * nothing or return null.
	 */
	@Override
	public void back() {
	}
	
	@Override
	public void next() {
	}

	@Override
	public void setPresetDataRegistry(String data) {
	}

	@Override
	public String getPresetDataRegistry() {
		return null;
	}

	@Override
	public void setDataRegistryHiddenNodes(Vector<String> data) {
	}

	@Override
	public Vector<String> getDataRegistryHiddenNodes() {
		return null;
	}
}
