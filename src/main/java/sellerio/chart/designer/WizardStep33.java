/*
 * Collects values for a query's input parameters and then runs the query to get column data for
 * the chart wizard. The constructor builds a parameter entry panel from the QueryFileInfo, a
 * titled box around it, Back/Cancel/Next buttons and a status bar. Pressing Next copies the
 * entered values into the query's input set and calls gotoStep4. gotoStep4 builds connection info,
 * either JNDI or driver/URL, fetches the result through DBAccess and hands it to the wizard. The
 * panel shows a wait cursor and is disabled while the query runs, and it is re-enabled on both
 * success and failure.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;

import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.chartviewer.swing.EnterInParamPanel;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The wizard step for entering values for the input parameters of a query
 * and retrieving the query data.
 */
public class WizardStep33 extends PanelAction {

	private static final Logger LOGGER = Logger.getLogger(WizardStep33.class.getName());
	ChartWizard wizard;
	QueryFileInfo queryFileInfo;

	EnterInParamPanel editPanel;
	CanShowHint statusBar;

	JButton prevPanelButton, cancelButton, nextPanelButton;
	/**
	 * Holds the values last read from the edit panel on Next. It stays null until then, and
	 * getQueryInParamSet returns null in that case.
	 */
	QueryInParam[] queryInParam;

	public WizardStep33( ChartWizard wizard, QueryFileInfo queryFileInfo ) {

		this.wizard = wizard;
		this.queryFileInfo = queryFileInfo;

		setLayout( new BorderLayout() );

		try {
			editPanel = new EnterInParamPanel( queryFileInfo, false );
		}
		catch( Exception ex ) {
			LOGGER.log(Level.WARNING, "Failed to initialize EnterInParamPanel", ex);
		}

		String label = null;

		// The heading is plural only for more than one input parameter; a query with zero or one
		// parameter gets the singular text.
		if ( queryFileInfo.getInParam().length > 1 ) {
			label = "Please enter values";
		}
		else {
			label = "Please enter value";
		}
		JPanel mainPanel = new BorderPanel( label );
		mainPanel.setLayout( new BorderLayout() );
		// If the EnterInParamPanel constructor threw, editPanel is null here and is left out; later
		// code in actionPerformed and setEnabled checks for it.
		if ( editPanel != null ) {
			mainPanel.add( "Center", editPanel );
		}

		JPanel okPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		okPanel.add( prevPanelButton = new JButton( "<< Back" ) );
		okPanel.add( cancelButton = new JButton( "Cancel" ) );
		okPanel.add( nextPanelButton = new JButton( "Next >>" ) );

		prevPanelButton.addActionListener( this );
		cancelButton.addActionListener( this );
		nextPanelButton.addActionListener( this );

		// The status bar is stored as CanShowHint, so it is cast back to YAStatusBar to set the
		// delay and to Component to add it to the layout.
		statusBar = new YAStatusBar();
		( ( YAStatusBar ) statusBar ).setDelay( 30000 );

		add( "North", mainPanel );
		add( "Center", okPanel );
		add( "South", ( Component ) statusBar );

	}

	public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();

		if ( source == prevPanelButton ) {

			wizard.getStep32( false );

		}
		else if ( source == nextPanelButton ) {
			// If the edit panel failed to build or returns null values, Next does nothing and the
			// user stays on this step.
			queryInParam = editPanel != null ? editPanel.getQueryInParam() : null;
			if ( queryInParam != null ) {
				// The values must be stored in the query's input set before gotoStep4, which reads
				// the QueryFileInfo again through makeVector.
				queryFileInfo.getInSet().setParameter( queryInParam );
				gotoStep4();
			}
		}
		else {
			// Any source other than Back or Next, which here means the Cancel button, cancels the
			// wizard.
			wizard.cancel();
		}
	}

	private void gotoStep4() {
		// Disabling first blocks repeated clicks and shows the wait cursor while the query runs
		// synchronously below.
		setEnabled( false );
		Vector<QueryInParamSet> inOutParam = queryFileInfo.makeVector();
		String driver = queryFileInfo.getDriverName();
		String url = queryFileInfo.getURLString();
		String userid = queryFileInfo.getUserID();
		String password = queryFileInfo.getPassword();
		String query = queryFileInfo.getQuery();
		Vector<String> addDb = queryFileInfo.getAdditionalDb();

		statusBar.showHint( "Fetching result..." );
		ColData[] colData = null;
		try {
			DBInfoBasic dbInfo;
			// A JNDI data source needs only its name, the query and environment properties.
			// Otherwise the driver, URL, credentials and additional databases are used.
			if ( queryFileInfo.isUseJNDIDataSource() ) {
				dbInfo = new DBInfoBasic( queryFileInfo.getJNDIName(), query, queryFileInfo.getEnvProperties() );
			}
			else {
				dbInfo = new DBInfoBasic( url, driver, userid, password, query, addDb );
			}
			colData = DBAccess.retrieveResult( inOutParam, dbInfo, true, false, null, null, null );
		}
		catch( Exception ex ) {
			// On any failure the error is shown in a dialog, the hint is cleared and the controls
			// are re-enabled. The wizard's data is left untouched, so the user can correct the
			// values and retry.
			LOGGER.log(Level.FINE, "Error in SQL", ex);
			statusBar.showHint( "Error in SQL" );
			new MessageDialog( wizard.chartmain, LanguageEncoder.getText("Error") ).show( ex.toString() );
			statusBar.showHint( "" );
			setEnabled( true );
			return;
		}
		// sourceData 1 marks the data as coming from a query; WizardStep5 checks this value to
		// attach the query file name.
		wizard.colData = colData;
		wizard.sourceData = 1;

		statusBar.showHint( "" );
		// Controls and the cursor are restored before this panel is handed to displayResult.
		setEnabled( true );
		wizard.displayResult( this );
	}

	/**
	 * Toggles the three buttons, the edit panel (when present) and the cursor together.
	 * super.setEnabled is not called, so the panel's own enabled flag does not change.
	 */
	public void setEnabled( boolean state ) {
		prevPanelButton.setEnabled( state );
		cancelButton.setEnabled( state );
		nextPanelButton.setEnabled( state );
		if ( editPanel != null ) {
			editPanel.setEnabled( state );
		}
		if ( state ) {
			setCursor( Cursor.getDefaultCursor() );
		}
		else {
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		}
	}

	public QueryFileInfo getQueryFileInfo() {
		return queryFileInfo;
	}

	/**
	 * Returns a new set on every call, wrapping the values read on the last Next.
	 */
	public QueryInParamSet getQueryInParamSet() {
		if ( queryInParam == null ) {
			return null;
		}
		return new QueryInParamSet( queryInParam );
	}
}
