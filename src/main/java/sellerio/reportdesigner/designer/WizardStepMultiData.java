/*
 * Asks whether to merge data from another source before the report is built. Next with "Get Other
 * Data Source" pushes the current result onto the wizard's lists (colDataList, doTranspose,
 * transposeColList, sourceInfo, sourceType) and starts a new data source. "Process Data" sends a
 * single source on to mapping or report type; with several it merges them with ColData.merge, sets
 * sourceData to 3 and shows the merge result. Back after a merge restores the earlier sourceData
 * and pops the last pushed entry from each list, returning that source's data to wizard.colData.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.ColData;

public class WizardStepMultiData extends JPanel implements ActionListener 
{
	private static final Logger LOGGER = Logger.getLogger(WizardStepMultiData.class.getName());
    JRadioButton cb_Yes, cb_No;
    ReportWizard wizard;
    JButton nextButton;
    JButton prevButton;
    JButton cancelButton;
    /**
     * Holds sourceData from before a merge set it to 3, so Back can restore it; -1 until a merge
     * has happened.
     */
    int prevSourceData=-1;

	public WizardStepMultiData(ReportWizard wizard)
    {
        this.wizard=wizard;
        setBackground(Color.lightGray);
        JPanel bpanel=new JPanel();
        bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Merge Data From Other Source")));
        bpanel.setLayout(new BorderLayout());
            
        // create radio buttons
        cb_Yes = new JRadioButton(LanguageEncoder.getText("Get Other Data Source"));
        cb_No = new JRadioButton(LanguageEncoder.getText("Process Data"));
        cb_No.setSelected( true );
        ButtonGroup bg = new ButtonGroup();
        bg.add( cb_Yes );
        bg.add( cb_No );
        JPanel gridpanel=new JPanel();
        gridpanel.setLayout(new GridLayout(2,1));
        gridpanel.add( cb_No );
        gridpanel.add( cb_Yes );
        bpanel.add("Center",gridpanel);

        JPanel okpanel=new JPanel();
        okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okpanel.add(prevButton=new JButton(LanguageEncoder.getText("<< Back")));
        prevButton.addActionListener(this);
        okpanel.add(cancelButton=new JButton(LanguageEncoder.getText("Cancel")));
        okpanel.add(nextButton=new JButton(LanguageEncoder.getText("Next >>")));
        cancelButton.addActionListener(this);
        nextButton.addActionListener(this);
        nextButton.requestFocus();

        bpanel.add("South",okpanel);

        setLayout(new BorderLayout());
        add("Center",bpanel);
    }
    public void actionPerformed(ActionEvent e)
    {
        Object source=e.getSource();
        if (source == nextButton)
        {
        	if (cb_Yes.isSelected())
        	{
        		// The current result is pushed first, then wizard.colData is cleared before the
        		// wizard asks for another source.
        		addColData();
        		wizard.colData=null;
        		wizard.newReport(false,false,this);
        	}
        	else
        	{
        		// An empty colDataList means nothing was pushed earlier, so the current data is
        		// used on its own without merging.
        		if (wizard.colDataList.size()<=0)
        		{//one source only
        			if(wizard instanceof UpdateDataSourceWizard)
              	   {
              		   ((UpdateDataSourceWizard)wizard).redoDataMapping(this);
              	   }
              	   else
              	   {
              		   wizard.newreportType(this);
              	   }
        		}
        		else
        		{//merge two or more sources.
        			ColData[] colData=null;
                    try
                    {
                    	// addColData runs first so the current source is part of the merge; any
                    	// failure shows the error and cancels the whole wizard.
                    	addColData();
            			colData = ColData.merge(wizard.colDataList, true);
            			wizard.colData=colData;
            			prevSourceData=wizard.sourceData;
                        wizard.sourceData=3;
                        wizard.displayMergeResult(this);
                    }
                    catch (Exception ex)
                    {
                        LOGGER.log(Level.FINE, "Failed to to set mutli data", ex);
                        new JMessageDialog(wizard.reportmain,LanguageEncoder.getText("Error"),ex.toString());
                        wizard.cancel();
                    }
        		}
        	}
        }
        else if (source==prevButton)
        {
        	// Undoes the merge: sourceData is restored and the last pushed source becomes
        	// wizard.colData again, so step41 shows it.
        	if (wizard.sourceData==3)
        	{//return back to the previous merged source.
        		wizard.sourceData=prevSourceData;
        		int lastIndex=wizard.colDataList.size()-1;
        		if (lastIndex>=0)
        		{
        			wizard.colData=wizard.colDataList.elementAt(lastIndex);
        			wizard.colDataList.removeElementAt(lastIndex);
        			wizard.sourceInfo.removeElementAt(lastIndex);
        			wizard.sourceType.removeElementAt(lastIndex);
        	    	wizard.doTranspose.removeElementAt(lastIndex);
        	    	wizard.transposeColList.removeElementAt(lastIndex);
        		}
        	}
            wizard.doMultiDataBack(this,wizard.step41);
        }
        else
            wizard.cancel();
    }
    private void addColData()
    {
    	// Pushes only when data exists, is not a merged result, and is not the same array as the
    	// last pushed entry (a reference check), so repeated Next presses do not add the same
    	// source twice.
    	if (wizard.colData != null && wizard.sourceData!=3 &&
    		(wizard.colDataList.size()<=0 || wizard.colData!=(ColData[])wizard.colDataList.lastElement()))
        {//add the first source, or multi sources will but needed to continue.
			wizard.colDataList.addElement(wizard.colData);
        	wizard.doTranspose.addElement(wizard.isTransposed);
        	wizard.transposeColList.addElement(wizard.transposeCol);
        	// The transpose state is copied into the lists, then reset for the next source.
        	wizard.isTransposed=false;
        	wizard.transposeCol=null;
        	// The source description depends on sourceData: 1 stores dbInfo, 2, 4 and 6 store
        	// sourceFile, 5 builds an EJBInfo from the wizard's fields, and 7 stores the XML query
        	// info.
        	if (wizard.sourceData==1)
        		wizard.sourceInfo.addElement(wizard.dbInfo);
        	else if (wizard.sourceData==2 || 
        			 wizard.sourceData==6 || 
        			 wizard.sourceData==4)
        		wizard.sourceInfo.addElement(wizard.sourceFile);
        	else if (wizard.sourceData==5)
        		wizard.sourceInfo.addElement(new EJBInfo(wizard.jndiName,wizard.homeName,
        				 wizard.remoteName,wizard.selectedMethodName,wizard.selectedMethodParamVal,wizard.environment));
        	else if (wizard.sourceData==7)
        		wizard.sourceInfo.addElement(wizard.xmlFileQueryInfo);
        	wizard.sourceType.addElement(wizard.sourceData);
        }
    }

}
