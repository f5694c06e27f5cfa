/*
 * Shows a query result as a table and lets the user transpose it or switch between the first
 * TABLESIZE rows and all rows before going on to create a report or a chart. The constructor reads
 * wizard.colData and builds one card in a CardLayout. itemStateChanged builds each other card
 * (original or transposed, partial or full) the first time that combination is asked for, fetching
 * all rows through the wizard when needed. It then writes the displayed data, the transpose flag
 * and the transposed columns back into the wizard, where the later steps read them. The buttons
 * hand control back to the wizard: on to the multi-source step or report type, on to the chart
 * target, back with the transpose state cleared, or cancel.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.util.internal.IDataInterchange;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.util.internal.TransposeRS;

public class WizardStep41 extends JPanel implements ActionListener, ItemListener
{
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(WizardStep41.class.getName());
    /**
     * Row count of the partial view; the constructor starts with the partial card when the first
     * column holds at least this many rows.
     */
    static int TABLESIZE=20;
    boolean retrievedAll=false;
    ReportWizard wizard;

    /**
     * When set, Back swaps straight to this panel; otherwise the wizard rebuilds step 3 from
     * step1.
     */
    WizardStep41 previousPanel;
    JPanel okpanel;
    JPanel originalAllPanel;
    JPanel originalSomePanel;
    JPanel transposedAllPanel;
    JPanel transposedSomePanel;
    
    JButton createReportButton;
    JButton prevButton;
    JButton cancelButton;

    JButton chtButton;
    JCheckBox transposeCheckbox;
    JCheckBox showAllCheckbox;
    JLabel statusBar;
    JPanel switchPanel;
    CardLayout card;

    /**
     * Starts as the wizard's own colData array and is replaced by wizard.colData after all rows
     * are fetched.
     */
    ColData[] originalData;
    /**
     * Null until the user confirms transpose columns; reset to null when transpose is unticked, so
     * re-ticking opens the column dialog again.
     */
    ColData[] transposedData;
    boolean[] transposeCol;
    boolean allRowsRetrieved=false;
    private boolean showBackButton = true;

    /**
     * When non-null, a Create Chart button is added and forwards the current transpose state to
     * this target.
     */
    private IDataInterchange toChart;
    
    public WizardStep41(ReportWizard wizard)
    {
        this(wizard,true);
    }
    public WizardStep41(ReportWizard wizard, boolean showBack)
    {
        this(wizard,showBack,null,false);
    }
    public WizardStep41(ReportWizard wizard, boolean showBack, IDataInterchange toChart)
    {
        this(wizard,showBack,toChart,false);
    }
    /**
     * Every shorter constructor delegates here; inReadOnlyDirectory is accepted but not read in
     * this body.
     */
    public WizardStep41(ReportWizard wizard, boolean showBack, IDataInterchange toChart, boolean inReadOnlyDirectory)
    {
        this.wizard=wizard;
        this.showBackButton=showBack;
        this.toChart=toChart;
        originalData=wizard.colData;

        transposedData=null;
        // A new result always starts untransposed, so any transpose state left in the wizard is
        // cleared.
        wizard.isTransposed=false;
        wizard.transposeCol=null;

        setBackground(Color.lightGray);
        JPanel bpanel=new JPanel();
        bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Query Result")));
        bpanel.setLayout(new BorderLayout());

        switchPanel=new JPanel(card=new CardLayout());
        // The first column's size is used as the row count: 25 rows starts with the "originalSome"
        // card of 20 rows plus a Show All checkbox, while 12 rows starts with "originalAll" and no
        // checkbox.
        boolean showSomeData=originalData[0].getSize() >= TABLESIZE;
        if (showSomeData)
        {
            originalSomePanel=new QueryResultPanel(originalData,TABLESIZE);
            switchPanel.add("originalSome",originalSomePanel);
        }
        else
        {
            originalAllPanel=new QueryResultPanel(originalData);
            switchPanel.add("originalAll",originalAllPanel);
        }
       
        bpanel.add("Center",switchPanel);

        
        okpanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
        transposeCheckbox=new JCheckBox(LanguageEncoder.getText("Transpose Data"),false);
        transposeCheckbox.setToolTipText(LanguageEncoder.getText("This transpose is for Create Report only."));
        okpanel.add(transposeCheckbox);
        transposeCheckbox.addItemListener(this);
        // showAllCheckbox exists only in the partial case and stays null otherwise, which is why
        // later code checks it for null.
        if (showSomeData)
        {
            okpanel.add(showAllCheckbox=new JCheckBox(LanguageEncoder.getText("Show All Records"),false));
            showAllCheckbox.addItemListener(this);
        }
        // The Back button is always created and listened to, even when hidden, so the enable and
        // disable helpers can use it without a null check.
        prevButton=new JButton(LanguageEncoder.getText("<< Back"));
        if ((showBackButton))
        {
            okpanel.add(prevButton);
        }
        okpanel.add(cancelButton=new JButton(LanguageEncoder.getText("Cancel")));
        // With no chart target the single forward button reads Next; with one, Create Chart and
        // Create Report are both offered, and Create Report still uses the report path through
        // doOK.
        if (toChart == null)
        {
            okpanel.add(createReportButton=new JButton(LanguageEncoder.getText("Next >>")));
        }
        else
        {
            okpanel.add(chtButton=new JButton(LanguageEncoder.getText("Create Chart >>")));
            chtButton.setToolTipText(LanguageEncoder.getText("Chart data transpose is in chart Data Mapping using Multi Selection."));
            okpanel.add(createReportButton=new JButton(LanguageEncoder.getText("Create Report >>")));
        }
        prevButton.addActionListener(this);
        cancelButton.addActionListener(this);
        if (chtButton != null)
        {
            chtButton.addActionListener(this);
        }
        createReportButton.addActionListener(this);
        statusBar=new JLabel("");
        statusBar.setHorizontalAlignment(SwingConstants.LEFT);
        if (showSomeData)
        	statusBar.setText(LanguageEncoder.getText("Showing the first 20 records"));

        bpanel.add("South",okpanel);

        setLayout(new BorderLayout());
        add("Center",bpanel);
        add("South",statusBar);
    }
    /**
     * Update-data-source wizards redo their data mapping on outPanel instead of choosing a report
     * type; the status text is shown only around the newreportType call.
     */
    private void newreport(JPanel outPanel)
    {
    	if(wizard instanceof UpdateDataSourceWizard)
    	{
    		((UpdateDataSourceWizard) wizard).redoDataMapping(outPanel);
    	}
    	else
    	{
    		statusBar.setText(LanguageEncoder.getText("Loading icons, please wait..."));
    		wizard.newreportType(outPanel);
    		statusBar.setText("");
    	}
    }
    public void actionPerformed(ActionEvent e)
    {
        Object source=e.getSource();
        if (source == createReportButton)
        {
        	doOK(this);
        }
        else if (chtButton != null && source == chtButton)
        {
            // For query-file sources with a parameter sequence, the chart is created only if the
            // user answers OK to the warning; any other answer returns without changes.
            if (wizard.dbInfo instanceof QueryFileInfo)
            {
                QueryFileInfo qfi = (QueryFileInfo)wizard.dbInfo;
                if (qfi.getInSet() != null && qfi.getInSet().hasParameterSequence())
                {
                    if (JOptionPane.showConfirmDialog(null,
                                                  "This data source contains cascading parameters which are not supported in Charts.  \nWould you like to continue without cascading parameters?",
                                                  LanguageEncoder.getText("Warning"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
                }
            }
            // The chart receives the transpose flag and columns that itemStateChanged last wrote
            // into the wizard.
            toChart.next(true, wizard.isTransposed, wizard.transposeCol, this);
        }
        else if (source==prevButton)
        {
        	// Going back clears the wizard's transpose flag and columns, so the chart button is
        	// re-enabled.
        	wizard.isTransposed=false;
        	if (chtButton != null)
                chtButton.setEnabled(!wizard.isTransposed);
        	wizard.transposeCol=null;
            if (previousPanel != null)
                wizard.swapPanel(this,previousPanel);
            else
                wizard.getStep3(this,wizard.step1);
        }
        else if (source==cancelButton)
            wizard.cancel();
    }
    protected void doOK(JPanel outPanel) 
    {		
		// The merge step is offered only when the data is not already a merged result (sourceData
		// 3, set by WizardStepMultiData), the source is not a query file, Back is shown and the
		// report main does not skip that step; otherwise report creation starts directly.
		if (wizard.sourceData != 3  && !(wizard.dbInfo instanceof QueryFileInfo) && showBackButton
				&& !wizard.reportmain.isSkipMultiDataSourceStep())
		{
			wizard.getMultiSource(outPanel);			
		}
		else
			newreport(outPanel);
	}
    
    /**
     * Set while this class calls setSelected itself, so the ItemEvent that call fires returns at
     * once instead of reopening the dialog or rebuilding cards.
     */
    private boolean changingItemState = false; // use to prevent recursive calls

    public void itemStateChanged(ItemEvent e) 
    {
        if (changingItemState)
            return;
        // Controls stay disabled during the work and every exit path calls enableComponents.
        disableComponents();
        boolean transposeState=transposeCheckbox.isSelected();
        if (chtButton != null)
            chtButton.setEnabled(!transposeState);
        // True when there is no Show All checkbox, when it is ticked, or when the wizard's data
        // fits within TABLESIZE and allRowsRetrieved is set.
        boolean showState=showAllCheckbox == null || showAllCheckbox.isSelected() ||
        		(wizard.colData[0].getSize()<=TABLESIZE && allRowsRetrieved);
        if (transposeState)
        {
        	if (transposedData == null)
        	{
	            try
	            {
	                TransposeColumnDialog transposeDialog=new TransposeColumnDialog(
	                                                            wizard.reportmain, originalData);
	                transposeDialog.setVisible(true);
	                // A null result means the dialog was cancelled: the checkbox is unticked to
	                // match, and controls are restored without touching any card.
	                transposeCol=transposeDialog.getTransposeColumn();
                    changingItemState = true;
	                transposeCheckbox.setSelected(transposeCol != null);
	                if (chtButton != null)
	                    chtButton.setEnabled(!transposeCheckbox.isSelected());
                    changingItemState = false;
	                if (transposeCol == null)
	                {
	                    changingItemState = true;
	                	enableComponents();
	                    changingItemState = false;
	                	return;
	                }
	                statusBar.setText(LanguageEncoder.getText("Transposing data, please wait..."));
	                // Transposes the rows currently held in originalData using the chosen columns.
	                transposedData=ColData.getColData(TransposeRS.doTranspose(originalData,transposeCol));
	            }
	            catch (Exception ex)
	            {
                    LOGGER.log(Level.FINE, "Cannot transpose data", ex);
	                new JMessageDialog(wizard.reportmain,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Cannot transpose data")+"\n"+ex.toString());
                    transposeCol = null;
                    changingItemState = true;
	                transposeCheckbox.setSelected(false);
	                if (chtButton != null)
	                    chtButton.setEnabled(true);
                    enableComponents();
                    changingItemState = false;
                    return;
	            }
        	}
        	// The full transposed card is built only once; when all rows are fetched first, the
        	// refreshed wizard.colData is transposed again with the same columns so the full card
        	// covers every row.
        	if (showState && transposedAllPanel==null)
        	{
        		showBuildMessage();
	            try
	            {
	            	if (!allRowsRetrieved)
	            	{
	            		wizard.getAllRows();
	            		originalData=wizard.colData;
	                	transposedData=ColData.getColData(TransposeRS.doTranspose(originalData,transposeCol));
	            	}
	                transposedAllPanel=new QueryResultPanel(transposedData);
	            }
	            catch (java.lang.Error er)
	            {
                    LOGGER.log(Level.FINE, "Cannot build table", er);
	                new JMessageDialog(wizard.reportmain,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Cannot build table")+"\n"+er.toString());
	                // Show All is unticked so the checkbox matches the card that stays visible.
	                if (showAllCheckbox != null)
	                    showAllCheckbox.setSelected(false);
	                enableComponents();
	                return;
	            }
	            catch (Exception ex)
	            {
                    LOGGER.log(Level.FINE, "Cannot build table", ex);
	                new JMessageDialog(wizard.reportmain,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Cannot build table")+"\n"+ex.toString());
	                if (showAllCheckbox != null)
	                    showAllCheckbox.setSelected(false);
	                enableComponents();
	                return;
	            }
	            // Each card is registered under the name that card.show uses below.
	            switchPanel.add("transposedAll",transposedAllPanel);
        	}
            else if (!showState && transposedSomePanel==null)
            {
        		showBuildMessage();
	            try
	            {
	                transposedSomePanel=new QueryResultPanel(transposedData,TABLESIZE);
	            }
	            catch (java.lang.Error er)
	            {
                    LOGGER.log(Level.FINE, "Cannot build table", er);
	                new JMessageDialog(wizard.reportmain,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Cannot build table")+"\n"+er.toString());
	                // showAllCheckbox cannot be null here because showState is always true when it
	                // is null; it is ticked again to match the card still shown.
	                showAllCheckbox.setSelected(true);
	                enableComponents();
	                return;
	            }
	            switchPanel.add("transposedSome",transposedSomePanel);
            }
        }
        else
        {
        	// Unticking transpose discards the transposed data and both transposed cards, so a
        	// later transpose starts again from the column dialog.
        	transposedData = null;
        	transposedSomePanel = null;
        	transposedAllPanel = null;
            if (showState && originalAllPanel==null)
            {
        		showBuildMessage();
	            if (!allRowsRetrieved)
	            {
	            	wizard.getAllRows();
	            	originalData=wizard.colData;
	            }
	            try  
	            {
	                originalAllPanel=new QueryResultPanel(originalData);
	            }
	            catch (java.lang.Error er)
	            {
                    LOGGER.log(Level.FINE, "Cannot build table", er);
	                new JMessageDialog(wizard,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Cannot build table")+"\n"+er.toString());
	                showAllCheckbox.setSelected(false);
	                enableComponents();
	                return;
	            }
	            switchPanel.add("originalAll",originalAllPanel);
            }
            else if (!showState && originalSomePanel==null)
            {
        		showBuildMessage();
	            try  
	            {
	                originalSomePanel=new QueryResultPanel(originalData,TABLESIZE);
	            }
	            catch (java.lang.Error er)
	            {
                    LOGGER.log(Level.FINE, "Cannot build table", er);
	                new JMessageDialog(wizard,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Cannot build table")+"\n"+er.toString());
	                showAllCheckbox.setSelected(true);
	                enableComponents();
	                return;
	            }
	            switchPanel.add("originalSome",originalSomePanel);
            }
        }
        // The wizard's data now follows the visible card: with transpose ticked and Show All
        // unticked, "transposedSome" is shown and wizard.colData becomes transposedData.
        if (transposeState)
        {
            wizard.colData=transposedData;
            wizard.isTransposed=true;
            wizard.transposeCol=transposeCol;
        	if (showState)
	            card.show(switchPanel,"transposedAll");
	        else
	            card.show(switchPanel,"transposedSome");
        }
        else
        {
        	wizard.colData=originalData;
            wizard.isTransposed=false;
            wizard.transposeCol=null;
            if (showState)
            {
	            card.show(switchPanel,"originalAll");
            }
	        else
	        {
	            card.show(switchPanel,"originalSome");
	        }
        }
        // Any report the wizard already holds is cleared once the data changes, except in the
        // update-data-source wizard.
        if(!(wizard instanceof UpdateDataSourceWizard))
        {
        	   wizard.report=null;
        }
        enableComponents();
    }
    /**
     * Restores every control disabled by disableComponents and clears the status text; the chart
     * button is left alone because it follows the transpose state instead.
     */
    private void enableComponents()
    {
    	if (transposeCheckbox!=null) transposeCheckbox.setEnabled(true);
    	if (showAllCheckbox!=null) showAllCheckbox.setEnabled(true);
    	createReportButton.setEnabled(true);
    	prevButton.setEnabled(true);
    	cancelButton.setEnabled(true);
    	statusBar.setText("");
    }
    private void disableComponents()
    {
    	if (transposeCheckbox!=null) transposeCheckbox.setEnabled(false);
    	if (showAllCheckbox!=null) showAllCheckbox.setEnabled(false);
       	createReportButton.setEnabled(false);
    	prevButton.setEnabled(false);
    	cancelButton.setEnabled(false);
    }
    private void showBuildMessage()
    {
        statusBar.setText(LanguageEncoder.getText("Building table, please wait..."));
    }
}
