/*
 * Wizard step panel that asks whether to fetch another data source or to process the data gathered
 * so far. Before fetching another source or merging, it records the wizard's current column data
 * and its source details by appending to parallel vectors held on the wizard. Choosing to process
 * merges every recorded set with ColData.merge and sets the wizard's sourceData to 3. Back undoes
 * that merge by restoring the previous sourceData and popping the last recorded entry, then
 * returns to step 3.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.chart.ColData;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * This wizard step allows the user to merge data from multiple sources.
 * <br>
 */
public class WizardStepMultiData extends PanelAction {

    private static final Logger LOGGER = Logger.getLogger(WizardStepMultiData.class.getName());

    JRadioButton cb_Yes, cb_No;
    ChartWizard wizard;
    JButton nextButton, prevButton, cancelButton;

    /**
     * Holds the wizard's sourceData from just before a merge so Back can restore it; it stays -1
     * until the first merge.
     */
    int prevSourceData = -1;
    final static int width = 220;
    final static int height = 10;


    public WizardStepMultiData(ChartWizard wizard) {
	super();

        this.wizard = wizard;

        setBackground(Color.lightGray);

        BorderPanel bpanel = new BorderPanel( LanguageEncoder.getText("Merge Data From Other Source") );
        bpanel.setLayout(new BorderLayout());


        cb_Yes = new JRadioButton( LanguageEncoder.getText("Get Other Data Source"), false);
	cb_No = new JRadioButton( LanguageEncoder.getText("Process Data"), true);

	ButtonGroup bg1 = new ButtonGroup();
	bg1.add( cb_Yes );
	bg1.add( cb_No );

	// Merging is not offered when the current source is a QueryFileInfo, so the user can only
	// choose to process the data.
	if ( wizard.dbInfo instanceof QueryFileInfo ) {
	    cb_Yes.setEnabled( false );
	}

	JPanel gridpanel = new JPanel();
	gridpanel.setLayout(new GridLayout(2,1));
	gridpanel.add(cb_No);
	gridpanel.add(cb_Yes);
	bpanel.add("Center",gridpanel);

	JPanel okpanel = new JPanel();
        okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okpanel.add( prevButton = new JButton( LanguageEncoder.getText("<< Back") ) );
        prevButton.addActionListener(this);
        okpanel.add( cancelButton = new JButton( LanguageEncoder.getText("Cancel" ) ) );
	okpanel.add( nextButton = new JButton( LanguageEncoder.getText("Next >>") ) );
        cancelButton.addActionListener(this);
	nextButton.addActionListener(this);
	nextButton.requestFocus();

        bpanel.add( "South", okpanel );

        setLayout(new BorderLayout());
	add("Center", bpanel);
    }


    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();

        if (source == nextButton) {
	    if ( cb_Yes.isSelected() ) { // merge
	        addColData();
                // Once colData is cleared, addColData returns early until a new source sets
                // colData again, so this object is not appended twice.
                wizard.colData = null;
                wizard.newChart(false, this);
	    }
            else {
                // Nothing has been recorded yet, so there is nothing to merge: a ModifyWizard
                // redoes its data mapping and any other wizard goes on through newchartType.
                if ( wizard.colDataList.size() <= 0 ) {
                    if ( wizard instanceof ModifyWizard ) {
                        ((ModifyWizard)wizard).redoDataMapping( this );
                    }
                    else {
                        wizard.newchartType( true, this );
                    }
                }
                else {
                    ColData[] colData = null;

                    // Process data
                    try {
		        // The current source is appended first if not already stored, so it takes part in
		        // the merge; with two sources recorded and a third in colData, all three are
		        // merged.
		        addColData();
                        colData = ColData.merge( wizard.colDataList, true );
                        wizard.colData = colData;
		        prevSourceData = wizard.sourceData;
		        // A value of 3 marks colData as merged data: addColData skips recording while it
		        // is set, and Back uses it to know that a merge must be undone.
		        wizard.sourceData = 3;
                        wizard.displayMergeResult( this );
                    }
		    catch (Exception ex) {
                       // Any failure while merging or showing the result reports the error and
                       // ends the whole wizard instead of staying on this step.
                       LOGGER.log(Level.FINE, "Error initializing next wizard step", ex);
		       new MessageDialog(wizard.chartmain, LanguageEncoder.getText("Error") ).show( ex.toString() );
		       wizard.cancel();	
                       return;
		    }

                }
            }

	}
        else if ( source == prevButton ) {
	    // Back undoes something only after a merge; otherwise it simply returns to step 3.
	    if ( wizard.sourceData == 3 ) {
		// resume previous state
		wizard.sourceData = prevSourceData;
		int lastIndex = wizard.colDataList.size() - 1; // reset displayed data

		// Restore wizard state to current
		if ( lastIndex >= 0 ) {
		  
		    // The last recorded source becomes the current data again, and its entry is removed at
		    // the same index from each parallel vector, so a later Next records it afresh without
		    // a duplicate.
		    wizard.colData = wizard.colDataList.elementAt(lastIndex);
		    wizard.colDataList.removeElementAt( lastIndex );
                    wizard.doTranspose.removeElementAt( lastIndex );
                    wizard.transposeColList.removeElementAt( lastIndex );
                    wizard.sourceInfo.removeElementAt( lastIndex );
                    wizard.sourceType.removeElementAt( lastIndex );

		}	
	    }

            wizard.getStep3( this );
	}
	else {  // Cancel event
	    wizard.cancel();
	}
    }


    /**
     * Returns early when there is no data, when the data is a merge result (sourceData 3), or when
     * the same object is already the last recorded entry. These checks keep repeated Next presses
     * from storing one data set twice.
     */
    private void addColData() {
	if ( wizard.colData == null || 
             wizard.sourceData == 3 ||
             ( wizard.colDataList.size() > 0 && wizard.colData == wizard.colDataList.lastElement() ) ) {
	    return;
	}
        wizard.colDataList.addElement( wizard.colData );
        wizard.doTranspose.addElement( wizard.isTransposed );
        wizard.transposeColList.addElement( wizard.transposeCol );
        // The source detail stored depends on sourceData: the database info for 1, the source file
        // for 2, 4 and 6, a new EJBInfo built from the wizard's EJB fields for 5, and the XML
        // query info for 7.
        if ( wizard.sourceData == 1 ) {
            wizard.sourceInfo.addElement( wizard.dbInfo );
        }
        else if ( wizard.sourceData == 2 ||
                  wizard.sourceData == 6 ||
                  wizard.sourceData == 4 ) {
            wizard.sourceInfo.addElement( wizard.sourceFile );
        }
        else if ( wizard.sourceData == 5 ) {

            wizard.sourceInfo.addElement( new EJBInfo( wizard.jndiName, wizard.homeName, wizard.remoteName, wizard.selectedMethodName, wizard.selectedMethodParamVal, wizard.environment ) );
        }
        else if ( wizard.sourceData == 7 ) {
            wizard.sourceInfo.addElement( wizard.xmlFileQueryInfo );
        }

        wizard.sourceType.addElement( wizard.sourceData );

    }


    public Dimension getPreferredSize() {
	// Width is raised to at least 220 pixels while height is kept, so a default of 180x90 becomes
	// 220x90 and 300x90 is unchanged.
	Dimension defaultDim = super.getPreferredSize();
	int defaultWidth = defaultDim.width;
	return new Dimension( Math.max(defaultWidth, width),
			      defaultDim.height );
    }


}
