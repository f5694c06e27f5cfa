/*
 * Lets the user pick the aggregate function for the chart's primary value and, when
 * isSecondaryAxis is set, its secondary value, then hands the choices to the chart and moves on to
 * naming the drill-down. Both combos list the same localized function names. getAggregateName
 * turns the chart's stored integer codes into the initial selection, and on OK
 * getAggregateFunction turns the chosen names back into codes. After fillAggregators, OK shows a
 * DrillDynamicName prompt, or a DrillNameDialog when no drill-down name exists yet, or opens the
 * drill-down display when requested. isCancelled reports whether the user backed out.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class DrillDownAggregate extends QbDialog {

	JComboBox  primaryAggregateChoice=null;
	JComboBox secondaryAggregateChoice=null;
	boolean    isSecondaryAxis   = false;
	JButton    okButton=null,cancelButton=null;
	JPanel     centerPanel=null;
	JPanel     	buttonPanel=null;
	ChartMain   chartMain=null;
	Dimension screensize;
	/**
	 * displayWizardOnDone decides whether OK opens the drill-down display when a name already
	 * exists. isForDynamic switches OK to the template-name prompt. isCancelled is set by Cancel,
	 * by closing the window, or by cancelling the template-name prompt.
	 */
	boolean displayWizardOnDone=false;
	boolean isForDynamic = false;
	boolean isCancelled = false;
	
	public DrillDownAggregate(ChartMain chartMain, 
		boolean isSecondaryAxis, boolean displayWizard) {
	    // Defaults isForDynamic to false, so OK takes the base drill-down name path.
	    this(chartMain, isSecondaryAxis, displayWizard, false);
	}
	
	public DrillDownAggregate(ChartMain chartMain, 
			boolean isSecondaryAxis, boolean displayWizard, boolean isForDynamic) {
		super(chartMain,LanguageEncoder.getText("Aggregate Options..."),true);
		this.chartMain = chartMain;
		this.displayWizardOnDone=displayWizard;
		this.isSecondaryAxis = isSecondaryAxis;
		this.isForDynamic = isForDynamic;		
		// init must run first because it creates centerPanel and buttonPanel, which the next lines
		// place in the content pane.
		init();
		JPanel cop=(JPanel)getContentPane();
		cop.setLayout(new java.awt.BorderLayout());
		cop.add("Center",centerPanel);
		cop.add("South",buttonPanel);
		setSize(getPreferredSize());
	    Dimension dim;
	    screensize=getToolkit().getScreenSize();
	    dim=getPreferredSize();
	    // Centers the dialog on the screen using its preferred size; for example, a 300x100 dialog
	    // on a 1920x1080 screen lands at x 810, y 490.
	    this.setBounds((screensize.width-dim.width)/2,(screensize.height-dim.height)/2,getPreferredSize().width,getPreferredSize().height);
	}
		
	private void init() {
	    	setBackground(Color.lightGray);
		centerPanel=new BorderPanel();
		// Each row holds one label and one combo: two rows with a secondary aggregate, one row
		// without.
		if (isSecondaryAxis)
			centerPanel.setLayout(new GridLayout(2,2,5,5));
		else
			centerPanel.setLayout(new GridLayout(1,2,5,5));
		buttonPanel=new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		primaryAggregateChoice = new JComboBox();
		primaryAggregateChoice.addItem(LanguageEncoder.getText("minimum"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("maximum"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("average"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("sum"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("count"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("first"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("last"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("sumsquare"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("variance"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("stddev"));
		primaryAggregateChoice.addItem(LanguageEncoder.getText("countdistinct"));
		centerPanel.add(new JLabel(LanguageEncoder.getText("Primary Aggregate:")));
		centerPanel.add(primaryAggregateChoice);

		// The name built from the stored code equals one of the item strings, so setSelectedItem
		// preselects it; a code with no case of its own shows as sum.
		String aggName = getAggregateName(this.chartMain.chartPanel.chart.primaryAggregate);
		this.primaryAggregateChoice.setSelectedItem(aggName);
		
		if(this.isSecondaryAxis){
			secondaryAggregateChoice = new JComboBox();
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("minimum"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("maximum"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("average"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("sum"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("count"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("first"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("last"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("sumsquare"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("variance"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("stddev"));
			secondaryAggregateChoice.addItem(LanguageEncoder.getText("countdistinct"));		
			centerPanel.add(new JLabel(LanguageEncoder.getText("Secondary Aggregate:")));
			centerPanel.add(this.secondaryAggregateChoice);			
			aggName = this.getAggregateName(this.chartMain.chartPanel.chart.secondaryAggregate);
			this.secondaryAggregateChoice.setSelectedItem(aggName);
		}
		
		okButton=new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton=new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		pack();
    }	
		
	
	// aggregate codes: 0 count, 1 maximum, 2 minimum, 3 sum, 4 average, 5 first, 6 last,
	// 7 sumsquare, 8 variance, 9 stddev, 10 countdistinct
	private int getAggregateFunction(int option) {
		// Reads the primary combo for option 0 and the secondary combo for any other value, then
		// compares the selected text case-insensitively with each localized name and returns -1 if
		// none matches. A nonzero option is passed only when isSecondaryAxis is set, because
		// secondaryAggregateChoice stays null otherwise.
		String aggFunction;
		if(option == 0)
			aggFunction = primaryAggregateChoice.getSelectedItem().toString();
		else
			aggFunction = secondaryAggregateChoice.getSelectedItem().toString();
		int retValue = -1;
		if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("minimum"))){
			retValue = 2;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("maximum"))){
			retValue = 1;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("average"))){
			retValue = 4;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("sum"))){
			retValue = 3;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("count"))){
			retValue = 0;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("first"))){
			retValue = 5;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("last"))){
			retValue = 6;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("sumsquare"))){
			retValue = 7;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("variance"))){
			retValue = 8;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("stddev"))){
			retValue = 9;
		}else if(aggFunction.equalsIgnoreCase(LanguageEncoder.getText("countdistinct"))){
			retValue = 10;			
		}
		return retValue;
	}
	
	private String getAggregateName(int value) {
		// Reverses getAggregateFunction. Code 3 and any unlisted code fall to the default and
		// yield sum; for example, -1 also shows as sum.
		String functionName = null;
		switch(value) {
			case 2:       functionName = LanguageEncoder.getText("minimum");
		            				  break;
			case 1:       functionName = LanguageEncoder.getText("maximum");
		            				  break;
			case 4:   	  functionName = LanguageEncoder.getText("average");
		            				  break;
			case 0:  		  functionName = LanguageEncoder.getText("count");
		            				  break;
			case 5: 		  functionName = LanguageEncoder.getText("first");
		            				  break;
			case 6:  		  functionName = LanguageEncoder.getText("last");
		            				  break;
			case 7:     functionName = LanguageEncoder.getText("sumsquare");
		            				  break;
			case 8:      functionName = LanguageEncoder.getText("variance");
			    					  break;
			case 9:        functionName = LanguageEncoder.getText("stddev");
			    					  break;
			case 10: functionName = LanguageEncoder.getText("countdistinct");
			    					  break;
			default:                  functionName = LanguageEncoder.getText("sum");
		}
		return functionName;
	}

	public boolean isCancelled(){
		return isCancelled;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Closing the window counts as a cancel, the same as the Cancel button.
		isCancelled=true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object target=e.getSource();
		int primaryAggFunction = -1;
		// Stays -1 when there is no secondary axis and is passed to fillAggregators unchanged.
		int secondaryAggFunction = -1;
		String drillName = null;
        if(target==cancelButton){
        	// Returns before any chart change, so Cancel keeps the chart's aggregates as they
        	// were.
        	setVisible(false);
        	isCancelled = true;
        	return;
        }            
        if(target==okButton){
			primaryAggFunction = getAggregateFunction(0);
			if(this.isSecondaryAxis)
				secondaryAggFunction = getAggregateFunction(1);
			// The aggregates are stored on the chart before any name prompt, so cancelling a later
			// prompt does not undo them.
			this.chartMain.chartPanel.chart.fillAggregators(
				 primaryAggFunction
				,secondaryAggFunction );
			this.setVisible(false);
			if(isForDynamic) {
			    DrillDynamicName dnameDialog = new DrillDynamicName(this.chartMain,
                    		LanguageEncoder.getText("Enter a drill-down template name")
                            ,this.chartMain.getDrillDownName());
                dnameDialog.pack();
        	dnameDialog.setVisible(true);
        	// A cancelled template-name prompt marks this dialog cancelled too, so callers
        	// checking isCancelled see it once setVisible returns.
        	if(dnameDialog.isCancelled()){
        	    isCancelled=true;
        	}
			}
			else {
			    DrillNameDialog dnameDialog = null;			    
				drillName = this.chartMain.getDrillDownName();
				// A name prompt opens only when no drill-down name is set. displayDrillDown runs
				// only when a name already exists and displayWizardOnDone is true.
				if(drillName == null || drillName.equals("")){
                    dnameDialog = new DrillNameDialog(this.chartMain,
                    		LanguageEncoder.getText("Enter a base drill-down name to use")
                            ,drillName);
					dnameDialog.pack();
					dnameDialog.setVisible(true);
				}else if(displayWizardOnDone){
					this.chartMain.displayDrillDown();
				}
	        }
        }	
	}

}
