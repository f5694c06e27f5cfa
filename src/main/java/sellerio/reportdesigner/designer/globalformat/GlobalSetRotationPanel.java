/*
 * Builds a Swing panel that offers three rotations (0, 90 or -90 degrees) and applies the chosen
 * one to report elements of one kind and to the report-wide default setting for that kind. The
 * constructor reads the current default angle and preselects a radio button. Any later button
 * change ticks the Apply Property box. When the owner calls apply() with that box ticked, the
 * element type given to the constructor picks one of the set…Rotation methods. Each walks the
 * design panels or report tables, finds cells by type name and rotates them through setValues,
 * which also raises isModified.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;

	public class GlobalSetRotationPanel extends JPanel implements IGlobalSet, ItemListener {

	
	  private ReportMain reportMain;  

        private JRadioButton none;
        private JRadioButton clockwise;
        private JRadioButton counterclockwise;
		/**
		 * Starts false and only setValues sets it to true; nothing here resets it, so after one
		 * rotation it stays true for the life of the panel.
		 */
		private boolean isModified=false;
        private JCheckBox apply=null;
        /**
         * Compared against ReportElement constants; any value other than LABEL, COLUMNHEADER,
         * TITLE or FORMULA is treated as a column, both when reading the start angle and in
         * apply().
         */
        private int elementType;
	  
	  public GlobalSetRotationPanel(ReportMain reportMain, int elementType) {
	    this.reportMain=reportMain;
            this.elementType=elementType;
	    init();
	  }
	  
	  private void init() {


	
		JPanel rotationPanel=new JPanel();
		rotationPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Rotation")));
		rotationPanel.setLayout(new FlowLayout());
                // Current default angle for the chosen element kind, read from the matching report
                // setting below.
                double r;
		none=new JRadioButton(LanguageEncoder.getText("None"),false);
		clockwise=new JRadioButton(LanguageEncoder.getText("Clockwise"),false);
		counterclockwise=new JRadioButton(LanguageEncoder.getText("Counterclockwise"),false);


        if(elementType== ReportElement.LABEL)
            r=reportMain.report.labelSetting.getRotateAngle();
            else if(elementType== ReportElement.COLUMNHEADER)
                 r=reportMain.report.columnHeaderSetting.getRotateAngle();
            else if (elementType==ReportElement.TITLE)
                 r=reportMain.report.titleSetting.getRotateAngle();
                else if(elementType == ReportElement.FORMULA)
                     r=reportMain.report.stringFormulaSetting.getRotateAngle();
            else

                r=reportMain.report.stringColumnSetting.getRotateAngle();

            // Only exactly 0 and exactly 90 select None and Clockwise; every other angle, for
            // example -90 or 45, preselects Counterclockwise.
            if(r==0){
                none.setSelected(true);
            }
            else if(r==90){
                clockwise.setSelected(true);
            }
            else {
                counterclockwise.setSelected(true);
            }

		ButtonGroup group=new ButtonGroup();
		group.add(none);
		group.add(clockwise);
		group.add(counterclockwise);
		rotationPanel.add(none);
		rotationPanel.add(clockwise);
		rotationPanel.add(counterclockwise);

		JPanel centerPanel=new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add("Center",rotationPanel);
		
		JPanel applyPanel=new JPanel();
		applyPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.apply=new JCheckBox(LanguageEncoder.getText("Apply Property"));
		applyPanel.add(apply);
		
		// Listeners are attached after the initial setSelected calls, so preselecting a button
		// does not tick Apply Property; only a later change does.
		none.addItemListener(this);
		clockwise.addItemListener(this);
		counterclockwise.addItemListener(this);
		
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(LanguageEncoder.getText("Rotation...")));
		add("Center",centerPanel);
		add("South",applyPanel);
	
	  }

	/**
	 * Maps the selected button to degrees: None 0, Clockwise 90, Counterclockwise -90, and falls
	 * back to 0 if no button is selected.
	 */
	public double getSelection() {
		if(none.isSelected())
			return 0;
		else if(clockwise.isSelected())
			return 90;
		else if(counterclockwise.isSelected())
			return -90;
                return 0;
        }

        boolean isModified() {
                return isModified;
        }

	/**
	 * Every rotated element, including the report-level setting objects, passes through here, and
	 * this is what raises isModified.
	 */
	private void setValues(ReportElement elt,double rotation){
		elt.setRotateAngle(rotation);
		isModified=true;
	}

	/**
	 * Fires on both select and deselect events of the three buttons and only ticks Apply Property,
	 * so that apply() will act.
	 */
	public  void itemStateChanged(ItemEvent e){

		this.apply.setSelected(true);

	}

	public void setLabelRotation(double rotation){

		int size=reportMain.designPanel.rulerPanel.panelList.size();

		 // The loop stops at size-1, so the last panelList entry is not visited; only section
		 // panels are searched for cells of type name Label.
		 for(int i=0;i<size-1;i++){
	          ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
	          ReportElement relt=elt.getElement();
	          if(relt instanceof ReportSection){
		          ReportCell[] rc=((ReportSection)relt).getData();
		          Vector<ReportElement> temp=new Vector<ReportElement>();
		          temp=ReportElement.findSpecificElements(rc,"Label");
		          for(int j=0;j<temp.size();j++){
			          ReportElement t=temp.elementAt(j);
			          setValues(t,rotation);
		          }
	          }
         }
		// The report-wide label setting gets the same angle, and this is the value the constructor
		// reads to preselect a button next time.
		setValues(reportMain.report.labelSetting,rotation);
	}

	public void setTitleRotation(double rotation){
		
			// Titles are looked up only in the report header section, not through the panel list.
			ReportSection section=reportMain.report.getReportHeader();
			ReportCell[] rc=section.getData();
			Vector<ReportElement> temp=new Vector<ReportElement>();
			temp=ReportElement.findSpecificElements(rc,"Title");
			for(int j=0;j<temp.size();j++){
				ReportElement t=temp.elementAt(j);
				setValues(t,rotation);
			}
			setValues(reportMain.report.titleSetting,rotation);
	}


	public void setColumnHeaderRotation(double rotation){
	   	
			// Only the first report table is used, so getReportTables must hold at least one
			// table.
			ReportTable table=reportMain.report.getReportTables().elementAt(0);
			ReportSection section=table.getHeader();
			ReportCell[] rc=section.getData();
			Vector<ReportElement> temp=new Vector<ReportElement>();
			temp=ReportElement.findSpecificElements(rc,"ColumnHeader");
			for(int j=0;j<temp.size();j++){
				ReportElement t=temp.elementAt(j);
				setValues(t,rotation);
			}
		
		// For report types 1 and 3 the first table is cast to ReportTreeTable. If it has no
		// subtable, section still points at the main header, so those column headers are visited
		// again with the same angle.
		if(reportMain.report.getReportType()==3 || reportMain.report.getReportType()==1){
			if (((ReportTreeTable)table).getSubTable().size()>0)
					section=((ReportTreeTable)table).getSubTable(0).getHeader();
			rc=section.getData();
			temp=new Vector<ReportElement>();
			temp=ReportElement.findSpecificElements(rc,"ColumnHeader");
			for(int j=0;j<temp.size();j++){
				ReportElement t=temp.elementAt(j);
				setValues(t,rotation);
			}
			section=table.getMasterSection();

			// A null master section is skipped.
			if(section!=null){
				rc=section.getData();
				temp=new Vector<ReportElement>();
				temp=ReportElement.findSpecificElements(rc,"ColumnHeader");
				for(int j=0;j<temp.size();j++){
					ReportElement t=temp.elementAt(j);
					setValues(t,rotation);
				}
			}
		}
			setValues(reportMain.report.columnHeaderSetting,rotation);
	}


	public void setFormulaRotation(double rotation){
		 int size=reportMain.designPanel.rulerPanel.panelList.size();
		 for(int i=0;i<size-1;i++){
			ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			ReportElement relt=elt.getElement();
			if(relt instanceof ReportSection){
				 ReportCell[] rc=((ReportSection)relt).getData();
				 Vector<ReportElement> temp=new Vector<ReportElement>();
				 temp=ReportElement.findSpecificElements(rc,"Formula");
				 for(int j=0;j<temp.size();j++){
					 ReportElement t=temp.elementAt(j);
					 setValues(t,rotation);
				 }
			}
			else if(relt instanceof ReportTable){
				// For table panels, formulas are searched only in the master section, and only
				// when it exists.
				ReportSection rs=((ReportTable)relt).getMasterSection();
				if(rs!=null){
					ReportCell[] rc=rs.getData();
					Vector<ReportElement> temp=new Vector<ReportElement>();
					temp=ReportElement.findSpecificElements(rc,"Formula");
					for(int j=0;j<temp.size();j++){
					   ReportElement t=temp.elementAt(j);
					   setValues(t,rotation);
					}
				}
			}
		  }

		 // Then every cell in the report's formula array receives the angle.
		 ReportCell[] formula=reportMain.report.formula;
		 for(int j=0;j<Array.getLength(reportMain.report.formula);j++){
		   setValues(formula[j],rotation);
		  }

	}
	public void setColumnRotation(double rotation){
		int size=reportMain.designPanel.rulerPanel.panelList.size();

		for(int i=0;i<size-1;i++){
			ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			// Non-section panels hold tables; the columns of each panel's original table are
			// searched for elements of type name Column.
			if(!elt.isReportSection()){
				ReportTable relt=elt.getOriginalReportTable();
				ReportColumn[] rc=relt.getColumn();
				Vector<ReportElement> temp=new Vector<ReportElement>();
				temp=ReportElement.findSpecificElements(rc,"Column");
				for(int j=0;j<temp.size();j++){
					ReportElement t=temp.elementAt(j);
					setValues(t,rotation);
				}
			}
		}
		// Every entry of the report's column array is rotated as well.
		ReportColumn[] column=reportMain.report.column;
		for(int j=0;j<Array.getLength(reportMain.report.column);j++){
			setValues(column[j],rotation);		
		}
	}

          // IGlobalSet implement methods start -----------------------------------------

          public void verify() {
	  }

	  public void apply() {
	  
		  /* The element type saved in the constructor decides which
		   * settings get the selected rotation.
	  	 */

		 if(!apply.isSelected())
			return; 

		 // For example, with elementType LABEL and Clockwise selected, all found labels and
		 // labelSetting get 90.
		 double rotation=getSelection();
		if(this.elementType == ReportElement.LABEL){
			setLabelRotation(rotation);
		}
		else if(this.elementType == ReportElement.COLUMNHEADER){
			setColumnHeaderRotation(rotation);
		}
		else if(this.elementType == ReportElement.TITLE){	
			setTitleRotation(rotation);
		}
		else if(this.elementType == ReportElement.FORMULA){
			setFormulaRotation(rotation);
		}
		else{
			setColumnRotation(rotation);
		}

     }
       
	  
	 // IGlobalSet implement methods end -----------------------------------------

	}
