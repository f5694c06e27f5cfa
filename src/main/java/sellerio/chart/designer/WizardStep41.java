/*
 * Previews the query result as a table and lets the user go on to chart type selection or go back.
 * A result longer than TABLESIZE rows first shows only its first TABLESIZE rows, with a Show All
 * Records checkbox that switches to the full table. The table views are kept as cards in one
 * CardLayout under the keys originalAll, originalSome and transposedSome, and some of them are
 * only built when first needed. Whenever the view changes, the panel writes the matching column
 * data and transpose settings back into the wizard, so later steps chart the data that was
 * previewed.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.PanelAction;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.TransposeRS;

/**
 * The wizard step for preview query data and select preview query page
 */
public class WizardStep41 extends PanelAction implements ItemListener {

	private static final Logger LOGGER = Logger.getLogger(WizardStep41.class.getName());
	/**
	 * The width is not final because getPreferredSize widens it to the largest preferred width
	 * seen. Since it is static, that width is shared by every instance.
	 */
	static int width = 600;
	static final int height = 480;
	/**
	 * Row count above which only a partial table is shown at first.
	 */
	static final int TABLESIZE = 20;
	ChartWizard wizard;

	JPanel okpanel;
	JPanel originalAllPanel;
	JPanel originalSomePanel;
	JPanel transposedAllPanel;
	JPanel transposedSomePanel;
	JButton okButton, prevButton, cancelButton;
	JCheckBox showAllCheckbox;
	YAStatusBar statusBar;
	JPanel switchPanel;
	CardLayout card;

	ColData[] originalData, transposedData;
	boolean doPrevious = true; // whether the back button is shown
	boolean[] transposeCol;
	/**
	 * Guards itemStateChanged against re-entry while a table is being built, including the event
	 * fired when that method resets the checkbox after an error.
	 */
	boolean processing = false;

	public WizardStep41( ChartWizard wizard ) {
		this( wizard, true );
	}

	public WizardStep41( ChartWizard wizard, boolean doPrevious ) {
		this.wizard = wizard;
		this.doPrevious = doPrevious;

		originalData = wizard.colData;
		transposedData = null;

		// the screen panel
		setBackground( Color.lightGray );
		BorderPanel bpanel = new BorderPanel( LanguageEncoder.getText("Query Result") );
		bpanel.setLayout( new BorderLayout() );
		switchPanel = new JPanel( card = new CardLayout() );

		// decide on original data panel
		boolean showSomeData = originalData[0].getSize() > TABLESIZE;
		// The row count is taken from the first column, so at least one column is required. For
		// example, 25 rows give a 20-row table plus the checkbox, while 20 rows show everything
		// with no checkbox.
		if ( showSomeData ) {
			// add partial data panel
			switchPanel.add( "originalSome", originalSomePanel = new QueryResultPanel( originalData, TABLESIZE ) );
		}
		else {
			// add all data panel
			switchPanel.add( "originalAll", originalSomePanel = new QueryResultPanel( originalData ) );
		}
		bpanel.add( "Center", switchPanel );

		// the ok panel
		okpanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		if ( showSomeData ) {
			okpanel.add( showAllCheckbox = new JCheckBox( LanguageEncoder.getText("Show All Records"), false ) );
			showAllCheckbox.addItemListener( this );
		}
		prevButton = new JButton( LanguageEncoder.getText("<< Back") );
		// The Back button is always created and has a listener, but it is placed on screen only
		// when doPrevious is true. enableComponents and disableComponents still toggle it either
		// way.
		if ( doPrevious ) {
			okpanel.add( prevButton );
		}
		okpanel.add( cancelButton = new JButton( LanguageEncoder.getText("Cancel") ) );
		okpanel.add( okButton = new JButton( LanguageEncoder.getText("Next >>") ) );
		prevButton.addActionListener( this );
		cancelButton.addActionListener( this );
		okButton.addActionListener( this );

		statusBar = new YAStatusBar();
		statusBar.setDelay( 30000 );
		if ( showSomeData ) {
			statusBar.showHint(LanguageEncoder.getText("Showing the first 20 of") +
                    originalData[0].getSize() + " " +
                    LanguageEncoder.getText("records") );
		}

		// put components into panel
		bpanel.add( "South", okpanel );
		setLayout( new BorderLayout() );
		add( "Center", bpanel );
		add( "South", statusBar );
		addFocusListener( this );

		// If the wizard already holds a transposed state, the transposed table is rebuilt from the
		// untransposed data and shown. On failure the wizard falls back to untransposed data, and
		// the original card stays visible.
		if ( wizard.isTransposed ) {
			transposeCol = wizard.transposeCol;
			try {
				transposedData = ColData.getColData( TransposeRS.doTranspose( originalData, wizard.transposeCol ) );
				transposedSomePanel = new QueryResultPanel( transposedData, TABLESIZE );
				switchPanel.add( "transposedSome", transposedSomePanel );

				wizard.colData = transposedData;
				wizard.isTransposed = true;
				wizard.transposeCol = transposeCol;

				// Shows the transposed card added above.
				card.show( switchPanel, "transposedSome" );
			}
			catch( Exception ex ) {
				LOGGER.log(Level.WARNING, "Failed to set transposing", ex);
				wizard.isTransposed = false;
				wizard.transposeCol = null;
			}
		}
		else {
			wizard.transposeCol = null;
		}
	}

	/**
	 * Applies a saved chart's transpose setting. If the chart is transposed, the transpose is
	 * redone on the preview data with the chart's column choice, shown, and pushed into the
	 * wizard; otherwise nothing changes.
	 */
	public void presetValue( Chart chart ) {

		boolean transposeState = chart.isTransposed();
		LOGGER.finest("IS TRANSPOSE = " + transposeState);
		if ( !transposeState ) {
			return;
		}

		transposeCol = chart.getTransposeColumn();

		try {
			transposedData = ColData.getColData( TransposeRS.doTranspose( originalData, transposeCol ) );
			transposedSomePanel = new QueryResultPanel( transposedData, TABLESIZE );
			switchPanel.add( "transposedSome", transposedSomePanel );

			wizard.colData = transposedData;
			wizard.isTransposed = true;
			wizard.transposeCol = transposeCol;

			card.show( switchPanel, "transposedSome" );

		}
		catch( Exception ex ) {
			LOGGER.log(Level.WARNING, "Failed to set transposing", ex);
			// On failure only this panel's transpose fields are cleared; the wizard's fields are
			// not touched in this branch.
			transposedData = null;
			transposeCol = null;
			transposedSomePanel = null;
		}


	}

	/**
	 * @return the preferred size
	 */
	public Dimension getPreferredSize() {
		width = Math.max( width, super.getPreferredSize().width );
		return new Dimension( width, height );
	}

	// go to chart type selection page
	private void newchart() {
		// A ModifyWizard redoes the data mapping instead of opening chart type selection.
		if ( wizard instanceof ModifyWizard ) {
			( ( ModifyWizard ) wizard ).redoDataMapping( this );
		}
		else {
			statusBar.showHint( "" );

			wizard.newchartType( true, this );

			statusBar.showHint(LanguageEncoder.getText("Loading icons, please wait..."));
		}
	}

	public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		if ( source == okButton ) {
			// Next goes to the multi-source step unless the data already comes from multiple
			// sources (sourceData 3) or stepMultiOp is false. Taking the direct route sets
			// stepMultiOp, so later presses go to getMultiSource whenever sourceData is not 3.
			if ( wizard.sourceData != 3 && wizard.stepMultiOp ) {
				wizard.getMultiSource( this );
			}
			else {
				newchart();
				wizard.stepMultiOp = true;
			}
		}
		else if ( source == prevButton ) {
			wizard.getStep3( this );
		}
		else if ( source == cancelButton ) {
			wizard.cancel();
		}
	}

	/**
	 * Handles the Show All checkbox. Any toggle drops the transposed views and puts the
	 * untransposed data back into the wizard, building the needed table only if it is not cached
	 * yet.
	 */
	public void itemStateChanged( ItemEvent e ) {

		if ( processing ) {
			return;
		}
		processing = true;

		disableComponents();

		// True means show the full table, which also applies when there is no checkbox or the data
		// has at most TABLESIZE rows. The row count comes from wizard.colData, which may still
		// hold transposed data when this runs.
		boolean showState = showAllCheckbox == null ||
					showAllCheckbox.isSelected() || wizard.colData[0].getSize() <= TABLESIZE;

		transposedData = null;
		transposedSomePanel = null;
		transposedAllPanel = null;

		if ( showState && ( originalAllPanel == null ) ) {
			showBuildMessage();
			// Only Errors, such as running out of memory, are caught while the table is built;
			// exceptions are not handled here.
			try {
				originalAllPanel = new QueryResultPanel( originalData );
			}
			catch( Error er ) {
				LOGGER.log(Level.FINE, "Cannot build table", er);
				new MessageDialog( QbDialog.findFrame( this ),LanguageEncoder.getText("Error") ).show(
						LanguageEncoder.getText("Cannot build table") + "\n" + er.toString());
				// Resetting the checkbox fires this listener again, but that call returns at once
				// because processing is still true. The shown card stays unchanged.
				showAllCheckbox.setSelected( false );
				enableComponents();
				processing = false;
				return;
			}
			switchPanel.add( "originalAll", originalAllPanel );

		}
		else if ( !showState && ( originalSomePanel == null ) ) {
			showBuildMessage();
			try {
				originalSomePanel = new QueryResultPanel( originalData, TABLESIZE );

			}
			catch( Error er ) {
				LOGGER.log(Level.FINE, "Cannot build table", er);
				new MessageDialog( QbDialog.findFrame( this ),LanguageEncoder.getText("Error") ).show(
						LanguageEncoder.getText("Cannot build table") + "\n" + er.toString());
				showAllCheckbox.setSelected( true );
				enableComponents();
				processing = false;
				return;
			}
			switchPanel.add( "originalSome", originalSomePanel );

		}

		wizard.colData = originalData;
		wizard.isTransposed = false;
		wizard.transposeCol = null;

		if ( showState ) {
			card.show( switchPanel, "originalAll" );
		}
		else {
			card.show( switchPanel, "originalSome" );
		}

		// Clears any chart already built from the previous data.
		wizard.chart = null;

		enableComponents();
		processing = false;
	}

	private void enableComponents() {
		if ( showAllCheckbox != null ) {
			showAllCheckbox.setEnabled( true );
		}
		okButton.setEnabled( true );
		prevButton.setEnabled( true );
		cancelButton.setEnabled( true );
		statusBar.showHint( "" );
	}

	private void disableComponents() {
		if ( showAllCheckbox != null ) {
			showAllCheckbox.setEnabled( false );
		}
		okButton.setEnabled( false );
		prevButton.setEnabled( false );
		cancelButton.setEnabled( false );
	}

	private void showBuildMessage() {
		statusBar.showHint(LanguageEncoder.getText("Building table, please wait...") );

	}
}
