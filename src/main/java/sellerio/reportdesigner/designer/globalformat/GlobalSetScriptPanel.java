/*
 * Builds a Swing panel that shows the script name attached to the report's default setting for one
 * element kind and lets the user pick another from the report's script list. The Change button
 * opens a selection dialog and stores the chosen name in currentScript. When the owner calls
 * apply() with Apply Property ticked, that name is resolved to a Script object from
 * reportMain.report.scripts. The object is passed through setScriptObjNull to every matching
 * element found in the design panels or tables and to the report-level setting for that kind. The
 * element type given to the constructor picks which set method runs.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.report.Script;

public class GlobalSetScriptPanel extends JPanel implements IGlobalSet, ActionListener
{
	  private ReportMain reportMain;
          /**
           * Holds a script name, not an object: it starts null, init fills it from the matching
           * setting, and a dialog choice replaces it.
           */
          private String currentScript;
	private JTextField scriptField;
	private JButton changeButton;
	private JCheckBox apply;
        private int elementType;

	public GlobalSetScriptPanel(ReportMain reportMain, int elementType)
	{
		this.reportMain=reportMain;
                this.elementType = elementType;
                currentScript = null;
		init();
	}

	  private void init()
	  {
	
		JPanel controlPanel=new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		controlPanel.add(new JLabel(LanguageEncoder.getText("Current Script :")));
		controlPanel.add(scriptField=new JTextField(20));
		controlPanel.add(changeButton=new JButton(LanguageEncoder.getText("Change")));
                // Only LABEL, COLUMNHEADER, FORMULA, COLUMN and LINE read an existing name; for
                // other types such as GRID, IMAGE or TITLE, currentScript stays null and the field
                // starts without a name.
                if(elementType == ReportElement.LABEL){
                    currentScript = reportMain.report.labelSetting.getScriptName();
                }
                else if (elementType == ReportElement.COLUMNHEADER) {
                    currentScript = reportMain.report.columnHeaderSetting.getScriptName();                   
                }
                else if (elementType == ReportElement.FORMULA){
                    currentScript = reportMain.report.stringFormulaSetting.getScriptName();            
                }
                else if (elementType == ReportElement.COLUMN) {
                    currentScript = reportMain.report.stringColumnSetting.getScriptName();                            
                }
                else if (elementType == ReportElement.LINE) {
                    currentScript = reportMain.report.lineSetting.getScriptName();                            
                }
		scriptField.setText(currentScript);
		// The field is disabled, so the name changes only through the Change button's dialog.
		scriptField.setEnabled(false);

		JPanel applyPanel=new JPanel();
		applyPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.apply=new JCheckBox(LanguageEncoder.getText("Apply Property"));
		applyPanel.add(apply);
		
		changeButton.addActionListener(this);
		
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(LanguageEncoder.getText("Script ...")));
		add("Center",controlPanel);
		add("South",applyPanel);				

	  }

	//*************for LabelSetting*****************

	public void setLabelScript(Script script)
	{
		int size=reportMain.designPanel.rulerPanel.panelList.size();
		// As in the other set methods, the loop stops before the last panelList entry; only
		// section panels are searched for cells of type name Label.
		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			ReportElement relt=elt.getElement();
			if(relt instanceof ReportSection)
			{
				ReportCell[] rc=((ReportSection)relt).getData();
				Vector<ReportElement> temp=new Vector<ReportElement>();
				temp=ReportElement.findSpecificElements(rc,"Label");
				for(int j=0;j<temp.size();j++)
				{
					ReportElement t=temp.elementAt(j);
					t.setScriptObjNull(script);					
				}
			}
		}
		// The report-wide label setting gets the same script, and init reads its name next time
		// the panel is built.
		reportMain.report.labelSetting.setScriptObjNull(script);
	}

	//********************end*************************

	//***********for ColumnHeaderSetting**************

	public void setColumnHeaderScript(Script script)
	{
		// Only the first report table is used, and its header section is searched first.
		ReportTable table=reportMain.report.getReportTables().elementAt(0);
		ReportSection section=table.getHeader();
		ReportCell[] rc=section.getData();
		Vector<ReportElement> temp=new Vector<ReportElement>();
		temp=ReportElement.findSpecificElements(rc,"ColumnHeader");
		for(int j=0;j<temp.size();j++)
		{
			ReportElement t=temp.elementAt(j);
			t.setScriptObjNull(script);
		}

		// For report types 1 and 3 the first table is cast to ReportTreeTable and the header of
		// subtable 0 is read directly; after that the master section is searched if it is not
		// null.
		if(reportMain.report.getReportType()==3 || reportMain.report.getReportType()==1)
		{
			section=((ReportTreeTable)table).getSubTable(0).getHeader();
			rc=section.getData();
			temp=new Vector<ReportElement>();
			temp=ReportElement.findSpecificElements(rc,"ColumnHeader");
			for(int j=0;j<temp.size();j++)
			{
				ReportElement t=temp.elementAt(j);
				t.setScriptObjNull(script);
			}	
			section=table.getMasterSection();
			if(section!=null)
			{
				rc=section.getData();
				temp=new Vector<ReportElement>();
				temp=ReportElement.findSpecificElements(rc,"ColumnHeader");
				for(int j=0;j<temp.size();j++)
				{
					ReportElement t=temp.elementAt(j);
					t.setScriptObjNull(script);
				}
			}
		}
		reportMain.report.columnHeaderSetting.setScriptObjNull(script);
	}
	
	//********************end*************************

	//*************for StringFormulaSetting*****************
	public void setFormulaScript(Script script)
	{
		int size=reportMain.designPanel.rulerPanel.panelList.size();
		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			ReportElement relt=elt.getElement();
			if(relt instanceof ReportSection)
			{
				ReportCell[] rc=((ReportSection)relt).getData();
				Vector<ReportElement> temp=new Vector<ReportElement>();
				temp=ReportElement.findSpecificElements(rc,"Formula");
				for(int j=0;j<temp.size();j++)
				{
					 ReportElement t=temp.elementAt(j);
					 t.setScriptObjNull(script);
				}
			}
			else if(relt instanceof ReportTable)
			{
				// For table panels, formulas are searched only in the master section, and only
				// when it exists.
				ReportSection rs=((ReportTable)relt).getMasterSection();
				if(rs!=null)
				{
					ReportCell[] rc=rs.getData();
					Vector<ReportElement> temp=new Vector<ReportElement>();
					temp=ReportElement.findSpecificElements(rc,"Formula");
					for(int j=0;j<temp.size();j++)
					{
						ReportElement t=temp.elementAt(j);
						t.setScriptObjNull(script);
					}
				}
			}
		}
		// Every cell of the report's formula array gets the script too.
		ReportCell[] formula=reportMain.report.formula;
		for(int j=0;j<Array.getLength(reportMain.report.formula);j++)
		{
			 formula[j].setScriptObjNull(script);
		}
	}
	//********************end*************************

	//****************for ColumnSetting*****************

	public void setColumnScript(Script script)
	{
		int size=reportMain.designPanel.rulerPanel.panelList.size();

		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			if(!elt.isReportSection())
			{
				// Each table panel is flagged with setApplyScript(true) before its original
				// table's columns are searched for Column elements; section panels are skipped in
				// this method.
				elt.setApplyScript(true);
				ReportTable relt=elt.getOriginalReportTable();
				ReportColumn[] rc=relt.getColumn();
				Vector<ReportElement> temp=new Vector<ReportElement>();
				temp=ReportElement.findSpecificElements(rc,"Column");
				for(int j=0;j<temp.size();j++)
				{
					ReportElement t=temp.elementAt(j);
					t.setScriptObjNull(script);
				}
			}
		}
		ReportColumn[] column=reportMain.report.column;
		for(int j=0;j<Array.getLength(reportMain.report.column);j++)
		{
			column[j].setScriptObjNull(script);			
		}	
	}

	//********************end*************************

        
        // Line Script begin 
        
          public void setLineScript(Script script)
	{
		int size=reportMain.designPanel.rulerPanel.panelList.size();
                // Reassigned on every pass, so each iteration handles only the lines of the
                // current panel: section cells for section panels, the table's images for table
                // panels.
                Vector<ReportElement> temp=new Vector<ReportElement>();

		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
                        if(elt.isReportSection())
			{
                                ReportElement relt=elt.getElement();
				ReportCell[] rc=((ReportSection)relt).getData();		
                                temp=ReportElement.findSpecificElements(rc,"ReportLine");
			}
			else
			{
				
				ReportTable rt=elt.getOriginalReportTable();
				ReportImage[] ri=rt.getImage();
				temp=ReportElement.findSpecificElements(ri,"ReportLine");
                           
                        }
                             for(int j=0;j<temp.size();j++)
			     {
	                          ReportElement t=temp.elementAt(j);
                                  // guide lines keep their script
                                  if(!(t instanceof GuideLine))
                                     t.setScriptObjNull(script);
                             }
			    
                }
		// The report-wide line setting receives the script; init reads this name for LINE.
		reportMain.report.lineSetting.setScriptObjNull(script);
	}         
          
         // Line Script end


        // Grid Script begin
        
          public void setGridScript(Script script)
	{
		// Same walk as setLineScript, but for ReportGrid elements and with no GuideLine exception.
		int size=reportMain.designPanel.rulerPanel.panelList.size();
                Vector<ReportElement> temp=new Vector<ReportElement>();

		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
                        if(elt.isReportSection())
			{
                                ReportElement relt=elt.getElement();
				ReportCell[] rc=((ReportSection)relt).getData();		
                                temp=ReportElement.findSpecificElements(rc,"ReportGrid");
			}
			else
			{
				
				ReportTable rt=elt.getOriginalReportTable();
				ReportImage[] ri=rt.getImage();
				temp=ReportElement.findSpecificElements(ri,"ReportGrid");
			}
                                for(int j=0;j<temp.size();j++)
			        {
                                        ReportElement t=temp.elementAt(j);
                                        t.setScriptObjNull(script);
                                }
			    
		}
		// The grid setting gets the script here, but init never reads it, so a GRID panel opens
		// with an empty name.
		reportMain.report.gridSetting.setScriptObjNull(script);
	}         
          
         // grid Script end

         // Image Script begin
        
          public void setImageScript(Script script)
	{
		// Same walk as setGridScript, searching for ReportImage elements in section cells or table
		// images.
		int size=reportMain.designPanel.rulerPanel.panelList.size();
                Vector<ReportElement> temp=new Vector<ReportElement>();

		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
                        if(elt.isReportSection())
			{
                                ReportElement relt=elt.getElement();
				ReportCell[] rc=((ReportSection)relt).getData();		
                                temp=ReportElement.findSpecificElements(rc,"ReportImage");
			}
			else
			{
				
				ReportTable rt=elt.getOriginalReportTable();
				ReportImage[] ri=rt.getImage();
				temp=ReportElement.findSpecificElements(ri,"ReportImage");
			}
                                for(int j=0;j<temp.size();j++)
			        {
                                        ReportElement t=temp.elementAt(j);
                                        t.setScriptObjNull(script);
                                }
			    
		}
		reportMain.report.imageSetting.setScriptObjNull(script);
	}         
          
         // Image Script end
        


	public void actionPerformed(ActionEvent e)
	{
		// Apply Property is ticked before the dialog opens, so it stays ticked even when the
		// dialog reports no change.
		if(e.getSource()==changeButton)
		{
			this.apply.setSelected(true);
			// The dialog gets a fresh JDialog as owner and the report's script list. isModified is
			// read once setVisible returns, and only then is the chosen name copied into
			// currentScript and the field.
			GlobalScriptSelectionDialog d=new GlobalScriptSelectionDialog(new JDialog(),reportMain.report.scripts);
			d.setVisible(true);
			if(d.isModified())
			{
				currentScript=d.getSelectedScript();
				scriptField.setText(currentScript);
			}
		}
	}

    public void verify() {

    }

    public void apply() {
        if(!this.apply.isSelected())
            return;
        // A null name or the literal None leaves script null, and null is what the set methods
        // then pass on.
        Script script = null;
        if(currentScript != null && !currentScript.equals("None"))
            for(int i=0;i<reportMain.report.scripts.size();i++){
                Script s = reportMain.report.scripts.elementAt(i);
                if(s.getName().equals(currentScript))
                    script = s;
            }
		// For TITLE, or any type not listed below, no set method runs and nothing changes.
		if(this.elementType == ReportElement.LABEL){
			setLabelScript(script);
		}
		else if(this.elementType == ReportElement.COLUMNHEADER){
			setColumnHeaderScript(script);	
		}
		else if(this.elementType == ReportElement.FORMULA){
			setFormulaScript(script);
		}
		else if(this.elementType == ReportElement.COLUMN){
			setColumnScript(script);
		}
                else if(this.elementType == ReportElement.LINE){
                        setLineScript(script);
                }
                else if(this.elementType == ReportElement.GRID){
                        setGridScript(script);
                }
                else if(this.elementType == ReportElement.IMAGE){
                        setImageScript(script);
                }
    }
    
}
