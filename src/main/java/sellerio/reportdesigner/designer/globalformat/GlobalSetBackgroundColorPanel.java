/*
 * A panel that lets the user pick one background colour, or transparency, for one kind of report
 * element, then pushes it to every matching element in the open report. Its starting state comes
 * from the stored setting for that kind, where a null colour means transparent. The colour button
 * opens a dialog and the Transparent box toggles transparency; either action ticks the Apply
 * Property box, and apply() does nothing unless that box is ticked. apply() reads the widgets and
 * dispatches on elementType to one set...Background method. That method walks the design panels or
 * report structures and calls setBgColor on each element it finds, and five of the seven also save
 * the colour into the report's per-kind setting.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.ColorButton;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.ColorDialog;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;

public class GlobalSetBackgroundColorPanel extends JPanel implements IGlobalSet, ActionListener, ItemListener
{
    /**
     * Shows the colour the user picked; apply() takes the colour from here, not from currentColor.
     */
    private ColorButton       colorButton;
    private JCheckBox transparentCheck;
    private ReportMain reportMain;
    /**
     * Last colour chosen or loaded; null when the stored setting had no colour or the dialog
     * returned none.
     */
    private Color currentColor;
    /**
     * True when the element kind should get no background; getColor() then returns null whatever
     * currentColor holds.
     */
    private boolean isTransparent;
    /**
     * Ticked automatically by any edit; apply() skips all work while it is clear.
     */
    private JCheckBox apply ;
    /**
     * One of the ReportElement kind constants; chooses both the setting read in init() and the
     * setter run in apply().
     */
    private int elementType;
    
    public GlobalSetBackgroundColorPanel(ReportMain reportMain,int elementType)
    {
        this.reportMain = reportMain;
        this.elementType = elementType;
        currentColor = null;
        init();
    }
    
    private void init()
    {
        JPanel centerPanel = new JPanel();
        
        centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        centerPanel.add(new JLabel(LanguageEncoder.getText("Current Color :")));
        
        centerPanel.add(colorButton = new ColorButton(LanguageEncoder.getText("Click")));
        
        Color c;
        
        // Reads the stored background of the chosen kind; any other kind gives null and so starts
        // as transparent.
        if(elementType == ReportElement.LABEL) // Label
        	c = reportMain.report.labelSetting.getBgColor();
        else if(elementType == ReportElement.COLUMNHEADER) // Column header
        	c = reportMain.report.columnHeaderSetting.getBgColor();
        else if(elementType == ReportElement.TITLE) // Title
        	c = reportMain.report.titleSetting.getBgColor();
        else if(elementType == ReportElement.FORMULA) // Formula
        	c = reportMain.report.stringFormulaSetting.getBgColor();
        else if(elementType == ReportElement.COLUMN) // Column
        	c = reportMain.report.stringColumnSetting.getBgColor();
        else if(elementType == ReportElement.LINE) // Line
        	c = reportMain.report.lineSetting.getBgColor();
        else if(elementType == ReportElement.GRID) // Grid
        	c= reportMain.report.gridSetting.getBgColor();
        else 
        	c = null;
        
        // A null stored colour is how transparency is kept, e.g. after apply() with the
        // Transparent box ticked passes null to setBgColor.
        if(c == null)
            isTransparent = true;
        else
            isTransparent = false;
        
        centerPanel.add(transparentCheck = new JCheckBox(LanguageEncoder.getText("Transparent"), isTransparent));
        // The picker is disabled while transparent, so only the check box can bring a colour back.
        colorButton.setEnabled(isTransparent == false);
        // setColor ignores null, so a transparent start leaves the button at its own default
        // colour.
        setColor(c);
        currentColor = c;
              
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Starts unticked, so opening the panel and applying without edits changes nothing.
        apply = new JCheckBox(LanguageEncoder.getText("Apply Property"));
    	southPanel.add(apply);
        
        // Listeners are attached only after the initial state is set, so building the panel does
        // not tick Apply Property.
        colorButton.addActionListener(this);
        transparentCheck.addItemListener(this);
        
        setLayout(new BorderLayout());
        setBorder(new TitledBorder(LanguageEncoder.getText("Set Color ...")));
        add("Center", centerPanel);
        add("South", southPanel);
    }
   
    public Color getColor()
    {
        if(isTransparent)
            return null;
        else
            return currentColor;
    }
    
    /**
     * Ignores null; otherwise shows the colour on the button and records it in the main window's
     * recent colours list.
     */
    public void setColor(Color color)
    {
        if(color == null)
            return;
        
        colorButton.setColor(color);
        reportMain.addRecentColor(color);
    }
    
    public void itemStateChanged(ItemEvent e)
    {
        // Keeps the button's enabled state opposite the Transparent box and marks the panel as
        // edited.
        colorButton.setEnabled(transparentCheck.isSelected() == false);
        apply.setSelected(true);
    }
    
    //Labels 
    public void setLabelBackground(Color color)
    {
    	Vector<ReportElement> temp;
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        
		// The loop stops before the last panelList entry, so that panel is never visited; only
		// ReportSection panels are searched for Label elements.
		for(int i =0; i < size -1 ; i++)
		 {
			  ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
       		  ReportElement relt = elt.getElement();
		      if (relt instanceof ReportSection){
		    	  ReportCell[] rc = ( (ReportSection) relt).getData();
		           temp = new Vector<ReportElement>();
		           temp = ReportElement.findSpecificElements(rc,"Label");
		           for(int j=0;j<temp.size();j++){
		        	   ReportElement t = temp.elementAt(j);
		        	   t.setBgColor(color);
		           }
		      }
		 }
	
		 // Stored so a later panel opens with this colour, or as transparent when color is null.
		 reportMain.report.labelSetting.setBgColor(color);
    }

    //Title 
    public void setTitleBackground(Color color)
    {
    	Vector<ReportElement> temp;
    	ReportSection section;
    	// Only the report header is searched for titles.
    	section = reportMain.report.getReportHeader();
    	
    	ReportCell[] rc = section.getData();
    	temp = new Vector<ReportElement>();
    	temp = ReportElement.findSpecificElements(rc,"Title");
    	for(int j=0;j<temp.size();j++){
 		   ReportElement t = temp.elementAt(j);
 		   t.setBgColor(color);
 		}
    	
    	reportMain.report.titleSetting.setBgColor(color);
    }
    
    //ColumnHeader 
    public void setColumnHeaderBackground(Color color)
    {
    	Vector<ReportElement> temp;
        ReportTable table ;
        ReportSection section;
     
        // Only the first report table's header is searched here.
        table = reportMain.report.getReportTables().elementAt(0);
        section = table.getHeader();
	    	
	    ReportCell[] rc = section.getData();
	    temp = new Vector<ReportElement>();
		temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
		for(int j=0;j<temp.size();j++){
			  ReportElement t = temp.elementAt(j);
			  t.setBgColor(color);
		}
		// report types whose table is a ReportTreeTable with sub tables
		if(reportMain.report.getReportType() == 3 
		       || reportMain.report.getReportType() == 1){  
				
			// For report types 1 and 3 the table is cast to ReportTreeTable; with at least one sub
			// table the first sub table's header is handled next, otherwise section still points
			// at the main header and those headers are set again with the same colour.
			if( ((ReportTreeTable) table).getSubTable().size() > 0){
				 section = ((ReportTreeTable) table).getSubTable(0).getHeader();
	    	}
	    		rc = section.getData();
			    temp = new Vector<ReportElement>();
				temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
					
				for(int j=0;j<temp.size();j++){
						  ReportElement t = temp.elementAt(j);
						  t.setBgColor(color);
				}
			  
			   	// The master section, when the table has one, is searched for column headers as
			   	// well.
			   	section = table.getMasterSection();
    			
		    	if(section!=null){
		    		rc = section.getData();
				    temp = new Vector<ReportElement>();
					temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
							
					for(int j=0;j<temp.size();j++){
								  ReportElement t = temp.elementAt(j);
								  t.setBgColor(color);
					}
		    	}
		 }
		 reportMain.report.columnHeaderSetting.setBgColor(color);
    }
    
    //Formula
    public void setFormulaBackground(Color color)
    {
    	Vector<ReportElement> temp;
    	 int size = reportMain.designPanel.rulerPanel.panelList.size();
    	 
    	 // Visits each panel but the last; sections are searched directly, tables only through
    	 // their master section.
    	 for(int i=0;i < size -1;i++)
 		 {
 			  ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
        	  ReportElement relt = elt.getElement();
 		      if (relt instanceof ReportSection){
 		    	  ReportCell[] rc = ( (ReportSection) relt).getData();
 		           temp = new Vector<ReportElement>();
 		           temp = ReportElement.findSpecificElements(rc,"Formula");
 		           for(int j=0;j<temp.size();j++){
 		        	   ReportElement t = temp.elementAt(j);
 		        	   t.setBgColor(color);
 		           }
 		      }else{ 
 		    	  if(relt instanceof ReportTable){
 		    		  ReportSection rs = ( (ReportTable) relt).getMasterSection();
 		    		  if(rs!=null){
 		  	    		ReportCell rc1[] = rs.getData();
 		  		    	temp = new Vector<ReportElement>();
 		  				temp = ReportElement.findSpecificElements(rc1, "Formula");
 		  				for(int j=0;j<temp.size();j++){
 						   ReportElement t = temp.elementAt(j);
 						   t.setBgColor(color);
 		  			   }
 		  	    	 }
 		  	      }
 		      }
    	   }
    	 
		 // Formula
		 ReportCell rcc[] = reportMain.report.formula;
			
		 // Every cell of the report's own formula array is then given the colour, without any type
		 // filtering.
		 for( int k=0;k<rcc.length;k++)
		 {	
			 rcc[k].setBgColor(color);		
		 }
		 
    }
    
    //Column
    public void setColumnBackground(Color color)
    {
    
    	Vector<ReportElement> temp;
		 int size = reportMain.designPanel.rulerPanel.panelList.size();
		 
		for( int i=0;i < size - 1; i++)
		{
				ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
	    		   // Only table panels are searched here, through their original table's columns.
	    		   if(elt.isReportSection()==false){
	    			   ReportTable relt = elt.getOriginalReportTable();
	    			   
	    			   ReportColumn[] rc = relt.getColumn();
	    			   temp = new Vector<ReportElement>();
	    			   temp = ReportElement.findSpecificElements(rc,"Column");
	    			   for(int j=0;j<temp.size();j++){
						   ReportElement t = temp.elementAt(j);
						   t.setBgColor(color);
	    			   }
	    		   }
		}
		
		// Column
		 ReportColumn[] rc = reportMain.report.column;
			
		 // Then every entry of the report's column array is recoloured.
		 for( int k=0;k<rc.length;k++)
		 {	
			 rc[k].setBgColor(color);		
		 }
		 
    }
  	//Line
    public void setLineBackground(Color color)
    {
    	Vector<ReportElement> temp = new Vector<ReportElement>();
    	
	    int size = reportMain.designPanel.rulerPanel.panelList.size();
	     // Sections are searched in their cells and tables in their images for ReportLine
	     // elements; the last panel is skipped as in the other walks.
	     for (int i = 0; i < size-1; i++) {
	    	 ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
	         if (elt.isReportSection()){
	        	 	ReportElement relt = elt.getElement();
	            	ReportCell[] rc = ((ReportSection) relt).getData();
	            	temp = ReportElement.findSpecificElements(rc, "ReportLine");
	         }else{
	          		ReportTable rt = elt.getOriginalReportTable();
	          		ReportImage[] ri = rt.getImage();
	          		temp = ReportElement.findSpecificElements(ri, "ReportLine");
	         }
	         for(int j=0;j<temp.size();j++){
				   ReportElement t = temp.elementAt(j);
				   // GuideLine elements keep their own background.
				   if(!(t instanceof GuideLine))
					   t.setBgColor(color);
			 	}
	     }
	     
	     reportMain.report.lineSetting.setBgColor(color);
    }
    
    //Grid
    public void setGridBackground(Color color)
    {
    	 Vector<ReportElement> temp = new Vector<ReportElement>();
    	 int size = reportMain.designPanel.rulerPanel.panelList.size();
	     // Same walk as setLineBackground but for ReportGrid, with no GuideLine exception.
	     for (int i = 0; i < size-1; i++) {
	    	 ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
	         if (elt.isReportSection() ){
	        	 	ReportElement relt = elt.getElement();
	            	ReportCell[] rc = ((ReportSection) relt).getData();
	            	temp = ReportElement.findSpecificElements(rc, "ReportGrid");
	         }else{
          		ReportTable rt = elt.getOriginalReportTable();
          		ReportImage[] ri = rt.getImage();
          		temp = ReportElement.findSpecificElements(ri, "ReportGrid");
	         }
	         for(int j=0;j<temp.size();j++){
	        	   ReportElement t = temp.elementAt(j);
	        	   t.setBgColor(color);
	         }
	     }
        
	     reportMain.report.gridSetting.setBgColor(color);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == colorButton)
        {
            // Ticked before the dialog opens, so the panel counts as edited even if the user keeps
            // the old colour.
            apply.setSelected(true);
        	// With no colour yet, e.g. after a transparent start, the dialog opens on light gray.
        	Color initColor = Color.lightGray;
            if(currentColor != null)
                initColor = currentColor;
            currentColor = ColorDialog.showDialog(reportMain, LanguageEncoder.getText("Set Background Color..."), initColor);
            // If the dialog result is null, setColor leaves the button as it was while
            // currentColor becomes null.
            setColor(currentColor);
            return;
        }
    }
    
    /**
     * Has no checks; apply() reads the widgets directly.
     */
    public void verify()
    {
        
    }
    
    public void apply()
    {
        if(apply.isSelected()==false)
            return;
        
        // Fields are refreshed from the widgets because the user may have toggled transparency
        // after picking a colour.
        isTransparent = transparentCheck.isSelected();
        currentColor = colorButton.getColor();
            // Every setter gets getColor(), so with Transparent ticked each receives null; for
            // LINE, lineSetting then stores null and the next panel for lines opens transparent.
            if(elementType == ReportElement.LABEL){
            	setLabelBackground(getColor());
            }else if ( elementType == ReportElement.COLUMNHEADER)
            	setColumnHeaderBackground(getColor());
            else if(elementType == ReportElement.TITLE)
            	setTitleBackground(getColor());
            else if( elementType == ReportElement.FORMULA)
            	setFormulaBackground(getColor());
            else if( elementType == ReportElement.COLUMN)
            	setColumnBackground(getColor());
            else if( elementType == ReportElement.LINE)
            	setLineBackground(getColor());
            else if( elementType == ReportElement.GRID)
            	setGridBackground(getColor());
    }
}
