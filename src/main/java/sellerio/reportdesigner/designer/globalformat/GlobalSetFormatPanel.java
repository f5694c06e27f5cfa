/*
 * Lets the user choose new default data formats for four value kinds (string, logic, numeric,
 * time) and push them onto the formula cells or columns already placed in the report design. The
 * slot arrays are filled from the report's formula or column settings, depending on the element
 * type, and changed through the format dialog that each button opens. A successful edit marks its
 * slot and ticks the apply checkbox. apply() then calls setFormulaFormat or setColumnFormat once
 * per marked slot, each of which rewrites matching elements in the design panels and the report's
 * own array, then repaints and flags the report as modified.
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
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.util.DateTimeFormat;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LocaleDateTimeFormat;
import sellerio.reportdesigner.util.LogicalFormat;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.StringFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class GlobalSetFormatPanel extends JPanel implements IGlobalSet, ActionListener{
    private ReportMain reportMain;
    
    /**
     * buttons, formats and modified are parallel arrays sharing one index: 0 string, 1 logic, 2
     * numeric, 3 time.
     */
    private JButton buttons[]=new JButton[4];
    private IFormat[] formats=new IFormat[4];
    /**
     * A slot is marked only when its dialog reports a change, so apply() leaves unedited kinds
     * untouched.
     */
    private boolean modified[]=new boolean[4];
    /**
     * Gate for apply(); while unticked, nothing is written back even if slots were edited.
     */
    private JCheckBox apply=null;
    private int elementType;
    
    public GlobalSetFormatPanel(ReportMain reportMain, int elementType){
        this.reportMain=reportMain;
        this.elementType=elementType;
        init();
    }
    
    /**
     * Seeds each slot with the report's current setting so the dialogs open on the format now in
     * force; the assignment order of slots 2 and 3 does not matter.
     */
    private void init(){
        // element type 5: formulas; otherwise columns
        if(elementType==ReportElement.FORMULA){
            formats[0]=reportMain.report.stringFormulaSetting.getDataFormat();
            formats[1]=reportMain.report.logicFormulaSetting.getDataFormat();
            formats[3]=reportMain.report.timeFormulaSetting.getDataFormat();
            formats[2]=reportMain.report.numericFormulaSetting.getDataFormat();
        }else{
            formats[0]=reportMain.report.stringColumnSetting.getDataFormat();
            formats[1]=reportMain.report.logicColumnSetting.getDataFormat();
            formats[3]=reportMain.report.timeColumnSetting.getDataFormat();
            formats[2]=reportMain.report.numericColumnSetting.getDataFormat();
        }
        JPanel p1=new JPanel();
        p1.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        buttons[0]=new JButton(LanguageEncoder.getText("String Format"));
        buttons[1]=new JButton(LanguageEncoder.getText("Logic Format"));
        buttons[2]=new JButton(LanguageEncoder.getText("Numeric Format"));
        buttons[3]=new JButton(LanguageEncoder.getText("Time Format"));
        // Every button shares this panel as its listener; actionPerformed tells them apart by
        // event source.
        for(int i=0;i<buttons.length;i++){
            buttons[i].addActionListener(this);
            p1.add(buttons[i]);
            modified[i]=false;
        }
        
        JPanel p2=new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.LEFT));
        apply=new JCheckBox(LanguageEncoder.getText("Apply Property"));
        p2.add(apply);
        
        setLayout(new BorderLayout());
        this.setBorder(new TitledBorder(LanguageEncoder.getText("Data Format...")));
        add(BorderLayout.CENTER,p1);
        add(BorderLayout.SOUTH,p2);
    }
    
    /**
     * Replaces the format of every formula cell whose current format FormatUtil.isFormatAppliabled
     * judges to match selectedFormat, which apply() passes as a fresh prototype of one format
     * kind, with initFormat.
     */
    public void setFormulaFormat(IFormat selectedFormat,IFormat initFormat){
        
        int size=reportMain.designPanel.rulerPanel.panelList.size();
        // The loop stops one short of the list size, so the final panel in panelList is never
        // visited.
        for(int i=0;i<size-1;i++){
            ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            
            ReportElement relt=elt.getElement();
            ReportCell[] rc=null;
            // A section panel yields its own cells; a table panel yields the cells of its master
            // section, or nothing when it has none.
            if(relt instanceof ReportSection){
            	rc=((ReportSection)relt).getData();
            }
            else if(relt instanceof ReportTable){
            	ReportSection rs=((ReportTable)relt).getMasterSection();
            	if (rs!=null) rc=rs.getData();
            }
            
            if (rc!=null) {
                Vector<ReportElement> temp=new Vector<ReportElement>();
                temp=ReportElement.findSpecificElements(rc, "Formula");
                
                for(int j=0;j<temp.size();j++){
                   ReportElement t=temp.elementAt(j);
                   IFormat elementFormat=((ReportCell)t).getDataFormat();
                   
                   // A cell with no format first gets a default built from its mapped SQL type and
                   // the report's locale and time zone, so the match test below always has a
                   // format to compare.
                   if(elementFormat==null){
                       int x = DataType.mapType(((ReportCell)t).getSQLType()); 
                       ((ReportCell)t).setDataFormat(FormatUtil.createFormat(x,reportMain.report.getLocale(),reportMain.report.getTimeZone()));
                       elementFormat=((ReportCell)t).getDataFormat();
                   }
                    
                   
                    // Cells whose format kind differs from selectedFormat are skipped.
                    if(FormatUtil.isFormatAppliabled(selectedFormat,elementFormat)){
                        if(initFormat instanceof LocaleDateTimeFormat){
                            // A locale date-time format is split by column type: a time cell (9)
                            // gets a time-only instance with initFormat's time style, a date cell
                            // (8) a date-only instance with its date style, and a timestamp cell
                            // (10) initFormat itself. Any other mapped type keeps its current
                            // format.
                            int datatype=DataType.mapType(((ReportCell)t).getSQLType());
                            IFormat tempformat=null;
                            // mapped data types: 9 time, 8 date, 10 timestamp
                            if(datatype==9){
                                tempformat= LocaleDateTimeFormat.getTimeInstance(((LocaleDateTimeFormat)initFormat).getTimeStyle());
                                ((ReportCell)t).setDataFormat(tempformat);
                            }else if(datatype==8){
                                tempformat= LocaleDateTimeFormat.getDateInstance(((LocaleDateTimeFormat)initFormat).getDateStyle());
                                ((ReportCell)t).setDataFormat(tempformat);
                            }else if(datatype==10){
                                ((ReportCell)t).setDataFormat(initFormat);
                            }
                        }else{
                            ((ReportCell)t).setDataFormat(initFormat);
                        }
                    }
                }
            
            }
        }
        
        // The report-level formula array is handled separately: only the first matching entry is
        // changed, then the loop breaks.
        ReportCell[] formula=reportMain.report.formula;
        for(int i=0;i<Array.getLength(formula);i++){
            if(FormatUtil.isFormatAppliabled(selectedFormat,formula[i].getDataFormat())){
                formula[i].setDataFormat(initFormat);
                break;
            }
        }
        
        // Repaints so the new formats show in the design view, and flags the report as changed.
        reportMain.designPanel.rulerPanel.repaintPanel();
        reportMain.setModified();
    }
 
    /**
     * Column counterpart of setFormulaFormat. It walks only table panels, has no default-format
     * step for columns without a format, and otherwise applies the same matching and date-time
     * splitting.
     */
    public void setColumnFormat(IFormat selectedFormat,IFormat initFormat){
        
        int size=reportMain.designPanel.rulerPanel.panelList.size();
        for(int i=0;i<size-1;i++){
            ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            
            // Section panels carry no columns, so they are skipped.
            if(!elt.isReportSection()) {
                ReportTable relt=elt.getOriginalReportTable();
                ReportColumn[] rc=relt.getColumn();
                Vector<ReportElement> temp=new Vector<ReportElement>();
                temp=ReportElement.findSpecificElements(rc, "Column");
                
                for(int j=0;j<temp.size();j++){
                    ReportElement t=temp.elementAt(j);
                    IFormat elementFormat=((ReportColumn)t).getDataFormat();
                    
                    if(FormatUtil.isFormatAppliabled(selectedFormat,elementFormat)){
                        if(initFormat instanceof LocaleDateTimeFormat){
                            IFormat tempformat=null;
                            // The column's data type comes from the report's column info, found
                            // through the column's index, not from a SQL type on the element.
                            int datatype=reportMain.report.getDataType(reportMain.report.getColInfoIndex((ReportColumn)t));
                            // mapped data types: 9 time, 8 date, 10 timestamp
                            if(datatype==9){
                                tempformat= LocaleDateTimeFormat.getTimeInstance(((LocaleDateTimeFormat)initFormat).getTimeStyle());
                                ((ReportColumn)t).setDataFormat(tempformat);
                            }else if(datatype==8){
                                tempformat= LocaleDateTimeFormat.getDateInstance(((LocaleDateTimeFormat)initFormat).getDateStyle());
                                ((ReportColumn)t).setDataFormat(tempformat);
                            }else if(datatype==10){
                                ((ReportColumn)t).setDataFormat(initFormat);
                            }
                        }else{
                            ((ReportColumn)t).setDataFormat(initFormat);
                        }
                    }
                }
            
            }
        }
        
        // As with formulas, only the first matching entry of the report's column array is
        // replaced.
        ReportColumn[] column=reportMain.report.column;
        for(int i=0;i<Array.getLength(column);i++){
            if(FormatUtil.isFormatAppliabled(selectedFormat,column[i].getDataFormat())){
                column[i].setDataFormat(initFormat);
                break;
            }
        }
        
        reportMain.designPanel.rulerPanel.repaintPanel();
        reportMain.setModified();
    }
  
    
    /**
     * Opens the format dialog for the clicked slot, passing the slot's current format and a
     * per-slot type code. The result is read right after the dialog is constructed.
     */
    public void actionPerformed(ActionEvent e) {
        GlobalSetFormatDialog sfd;
        if(e.getSource()==buttons[0]){
            sfd= new GlobalSetFormatDialog(reportMain,formats[0],7);
            // Only a changed dialog result replaces the slot; a successful edit also ticks apply
            // so the change is not lost by default.
            if(sfd.isModified()){
                formats[0]=sfd.getFormat();
                modified[0]=true;
                apply.setSelected(true);
            }
        }else if(e.getSource()==buttons[1]){
            sfd= new GlobalSetFormatDialog(reportMain,formats[1],0);
            if(sfd.isModified()){
                formats[1]=sfd.getFormat();
                modified[1]=true;
                apply.setSelected(true);
            }
        }else if(e.getSource()==buttons[2]){
            sfd= new GlobalSetFormatDialog(reportMain,formats[2],5);
            if(sfd.isModified()){
                formats[2]=sfd.getFormat();
                modified[2]=true;
                apply.setSelected(true);
            }
        }else if(e.getSource()==buttons[3]){
            sfd= new GlobalSetFormatDialog(reportMain,formats[3],10);
            if(sfd.isModified()){
                formats[3]=sfd.getFormat();
                modified[3]=true;
                apply.setSelected(true);
            }
        }
    }
    
    public void verify(){
        
    }
    
    public void apply (){
        // Returns without effect unless the checkbox is ticked, whether by the user or by a
        // successful edit.
        if(!apply.isSelected()) return;
        if(elementType==ReportElement.FORMULA){
            
            if(modified[0]){
                // The new StringFormat serves only as a prototype naming the kind to match;
                // formats[0] is what is written. For example, editing only the numeric slot leads
                // to a single setFormulaFormat(new NumericFormat(), formats[2]) call.
                setFormulaFormat(new StringFormat(),formats[0]);
            }
            
            if(modified[1]){
                setFormulaFormat(new LogicalFormat(1),formats[1]);
            }
            
            if(modified[2]){
                setFormulaFormat(new NumericFormat(),formats[2]);
            }
            
            if(modified[3]){
                setFormulaFormat(new DateTimeFormat(),formats[3]);
            }
            
        }else{
            
            // Same per-slot sequence as the formula branch, but routed to setColumnFormat.
            if(modified[0]){
                setColumnFormat(new StringFormat(),formats[0]);
            }
      
            if(modified[1]){
                setColumnFormat(new LogicalFormat(1),formats[1]);
            }
  
            if(modified[2]){
                setColumnFormat(new NumericFormat(),formats[2]);
            }
  
            if(modified[3]){
                setColumnFormat(new DateTimeFormat(),formats[3]);
            }
  
        }
        
        
    }
    
    
    
}
