/*
 * Builds a panel that picks one border color for every element of a single kind and writes it into
 * the open report design. The constructor reads that kind's stored border color from
 * reportMain.report, treats null as transparent, and sets the color button and the Transparent box
 * to match. Clicking the button or toggling the box ticks the Apply Property box, and apply() does
 * nothing unless that box is ticked. apply() then calls the one setter chosen by elementType. That
 * setter walks the designer's panels or the report's sections, sets the color on each matching
 * element, and updates the kind's stored setting.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.ColorButton;
import sellerio.common.util.internal.LanguageEncoder;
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

/**
 * The IGlobalSet work happens only in apply(), because verify() is empty; the panel listens to its
 * own button and checkbox.
 */
public class GlobalSetBorderColorPanel extends JPanel implements IGlobalSet, ActionListener, ItemListener {

	private ColorButton colorButton;
	private JCheckBox transparentCheck;
	private ReportMain reportMain;
	/**
	 * Holds the last color chosen or read, even while transparent is on, so switching transparency
	 * off brings that color back.
	 */
	private Color currentColor;
	/**
	 * Set from the stored color in init() and from the checkbox in apply(); getColor() reads it.
	 */
	private boolean isTransparent;
	/**
	 * Gate for apply(). If the user never touches the button or the transparency box, nothing is
	 * written to the report.
	 */
	private JCheckBox apply;
	/**
	 * Compared against the ReportElement constants in init() and apply(). A value that matches
	 * none leaves the color null and makes apply() write nothing to the report.
	 */
	private int elementType;

	public GlobalSetBorderColorPanel(ReportMain reportMain,int elementType) {
		this.reportMain=reportMain;
		this.elementType=elementType;
		currentColor=null;
		init();
	}

	private void init(){
    	JPanel p1=new JPanel();
    	p1.setLayout(new FlowLayout(FlowLayout.LEFT));
    	p1.add(new JLabel(LanguageEncoder.getText("Current Color :")));
		p1.add(colorButton=new ColorButton(LanguageEncoder.getText("Click")));
		// Stays null when elementType matches no branch below, and the code then treats it like a
		// transparent stored color.
		Color c = null;
		// element type codes: 6 label, 12 column header, 13 title, 5 formula, 4 column, 3 image, 0 chart, 1 grid
		if (elementType==ReportElement.LABEL)
			c=reportMain.report.labelSetting.getBorderColor();
		else if (elementType==ReportElement.COLUMNHEADER)
			c=reportMain.report.columnHeaderSetting.getBorderColor();
		else if (elementType==ReportElement.TITLE)
			c=reportMain.report.titleSetting.getBorderColor();
		else if (elementType==ReportElement.FORMULA)
			c=reportMain.report.stringFormulaSetting.getBorderColor();
		else if (elementType==ReportElement.COLUMN)
			c=reportMain.report.stringColumnSetting.getBorderColor();
		else if (elementType==ReportElement.IMAGE)
			c=reportMain.report.imageSetting.getBorderColor();
		else if (elementType==ReportElement.CHART)
			c=reportMain.report.chartSetting.getBorderColor();
		else if (elementType==ReportElement.GRID)
			c=reportMain.report.gridSetting.getBorderColor();

		// A null stored color means transparent, so the box starts ticked and the color button
		// starts disabled.
		if (c == null)
			isTransparent = true;
		else
			isTransparent = false;
		p1.add(transparentCheck = new JCheckBox(LanguageEncoder.getText("Transparent"),
				isTransparent));
		colorButton.setEnabled(!isTransparent);

		// setColor ignores null, so a transparent setting leaves the button at its own initial
		// color; a real color is also added to reportMain's recent colors.
		this.setColor(c);
		currentColor = c;
		JPanel p2=new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		apply=new JCheckBox(LanguageEncoder.getText("Apply Property"));
		p2.add(apply);
		colorButton.addActionListener(this);
		transparentCheck.addItemListener(this);
		this.setLayout(new BorderLayout());
    	this.setBorder(new TitledBorder(LanguageEncoder.getText("Set Border Color ...")));
		add("Center",p1);
		add("South",p2);
	}
    /**
     * Null stands for transparent. The setters receive this value, so a ticked Transparent box
     * writes null border colors into the elements and the stored setting.
     */
    public Color getColor() {
        if (isTransparent)
            return null;
        else
            return currentColor;
    }

    /**
     * Null is skipped, so the button keeps its previous color and no recent-color entry is made.
     */
    public void setColor(Color color) {
        if (color == null)
            return;
        colorButton.setColor(color);
        reportMain.addRecentColor(color);
    }
	/**
	 * Any toggle of the box, on or off, marks the change for apply().
	 */
	public void itemStateChanged(ItemEvent e) {
		colorButton.setEnabled(!transparentCheck.isSelected());
		apply.setSelected(true);
	}
	public void setLabelBorderColor(Color color){
        // The loop stops at size-1, so the last entry of panelList is not visited. Only
        // ReportSection entries are searched for "Label" elements.
        int size=reportMain.designPanel.rulerPanel.panelList.size();
        for(int i=0;i<size-1;i++){
        	ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
        	ReportElement relt=elt.getElement();
        	if(relt instanceof ReportSection){
	            ReportCell[] rc=((ReportSection)relt).getData();
	            Vector<ReportElement> temp=new Vector<ReportElement>();
	            temp=ReportElement.findSpecificElements(rc, "Label");
	            for(int j=0;j<temp.size();j++){
	            	ReportElement t=temp.elementAt(j);
	            	t.setBorderColor(color);
	            }
        	}
        }
		// The stored label setting is updated after the elements, so labels made later get the
		// same border color.
		reportMain.report.labelSetting.setBorderColor(color);
	}
	/**
	 * Only the report header section is searched for titles.
	 */
	public void setTitleBorderColor(Color color){
		ReportSection section=reportMain.report.getReportHeader();
        ReportCell[] rc=section.getData();
        Vector<ReportElement> temp=new Vector<ReportElement>();
        temp=ReportElement.findSpecificElements(rc, "Title");
        for(int j=0;j<temp.size();j++){
        	ReportElement t=temp.elementAt(j);
        	t.setBorderColor(color);
        }
        reportMain.report.titleSetting.setBorderColor(color);
	}
	public void setColumnHeaderBorderColor(Color color){
		// Only the first report table is used; an empty table list would make elementAt(0) throw.
		ReportTable table=reportMain.report.getReportTables().elementAt(0);
        ReportSection section=table.getHeader();
        ReportCell[] rc=section.getData();
        Vector<ReportElement> temp=new Vector<ReportElement>();
        temp=ReportElement.findSpecificElements(rc, "ColumnHeader");
        for(int j=0;j<temp.size();j++){
        	ReportElement t=temp.elementAt(j);
        	t.setBorderColor(color);
        }
        // For report types 3 and 1 the first table is cast to ReportTreeTable, and its first
        // sub-table header and its master section are also searched.
        if(reportMain.report.getReportType()==3 || reportMain.report.getReportType()==1){
            // With no sub-tables, section still points to the first table's header, so the loop
            // below sets the same headers again.
            if(((ReportTreeTable)table).getSubTable().size()>0)
            	section=((ReportTreeTable)table).getSubTable(0).getHeader();
	        rc=section.getData();
	        temp=new Vector<ReportElement>();
	        temp=ReportElement.findSpecificElements(rc, "ColumnHeader");
	        for(int j=0;j<temp.size();j++){
	        	ReportElement t=temp.elementAt(j);
	        	t.setBorderColor(color);
	        }
	        // The master section may be null, and then it is skipped.
	        section=table.getMasterSection();
	        if(section!=null){
	        	rc=section.getData();
		        temp=new Vector<ReportElement>();
		        temp=ReportElement.findSpecificElements(rc, "ColumnHeader");
		        for(int j=0;j<temp.size();j++){
		        	ReportElement t=temp.elementAt(j);
		        	t.setBorderColor(color);
		        }
	        }
        }
        reportMain.report.columnHeaderSetting.setBorderColor(color);
	}
	/**
	 * Sections and table master sections are scanned for formulas, and every entry in
	 * report.formula is updated too; its entries are the formula default settings.
	 */
	public void setFormulaBorderColor(Color color){
        int size=reportMain.designPanel.rulerPanel.panelList.size();
        for(int i=0;i<size-1;i++){
        	ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
        	ReportElement relt=elt.getElement();
        	if(relt instanceof ReportSection){
	            ReportCell[] rc=((ReportSection)relt).getData();
	            Vector<ReportElement> temp=new Vector<ReportElement>();
	            temp=ReportElement.findSpecificElements(rc, "Formula");
	            for(int j=0;j<temp.size();j++){
	            	ReportElement t=temp.elementAt(j);
	            	t.setBorderColor(color);
	            }
        	}
        	else if(relt instanceof ReportTable){
        		ReportSection rs=((ReportTable)relt).getMasterSection();
        		if(rs!=null){
	        		ReportCell[] rc=rs.getData();
		            Vector<ReportElement> temp=new Vector<ReportElement>();
		            temp=ReportElement.findSpecificElements(rc, "Formula");
		            for(int j=0;j<temp.size();j++){
		            	ReportElement t=temp.elementAt(j);
		            	t.setBorderColor(color);
		            }
        		}
        	}
        }
        // Every entry of report.formula is set, whether or not a panel shows it.
        ReportCell[] formula=reportMain.report.formula;
        for(int j=0;j<Array.getLength(reportMain.report.formula);j++){
        	formula[j].setBorderColor(color);
        }
	}
	/**
	 * Only table panels are visited here, using their original ReportTable columns, and every
	 * entry of report.column is then updated as well; its entries are the column default settings.
	 */
	public void setColumnBorderColor(Color color){
		int size=reportMain.designPanel.rulerPanel.panelList.size();
        for(int i=0;i<size-1;i++){
        	ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
        	// Here only non-section panels are searched, through the ReportTable they were built
        	// from.
        	if(!elt.isReportSection()){
	            ReportTable relt=elt.getOriginalReportTable();
	            ReportColumn[] rc=relt.getColumn();
	            Vector<ReportElement> temp=new Vector<ReportElement>();
	            temp=ReportElement.findSpecificElements(rc, "Column");
	            for(int j=0;j<temp.size();j++){
	            	ReportElement t=temp.elementAt(j);
	            	t.setBorderColor(color);
	            }
        	}
        }
        // Every entry of report.column is set after the tables are done.
        ReportColumn[] column=reportMain.report.column;
        for(int j=0;j<Array.getLength(reportMain.report.column);j++){
        	column[j].setBorderColor(color);
        }
	}

	public void setImageBorderColor(Color color){
		int size=reportMain.designPanel.rulerPanel.panelList.size();
        // temp is replaced on each pass, so the inner loop only colors what the current panel
        // holds.
        Vector<ReportElement> temp=new Vector<ReportElement>();
        for(int i=0;i<size-1;i++){
        	ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
        	if(elt.isReportSection()){
        		ReportElement relt=elt.getElement();
	            ReportCell[] rc=((ReportSection)relt).getData();
	            // Section panels are searched through their cells; table panels are searched
	            // through their image array.
	            temp=ReportElement.findSpecificElements(rc, "Image");
        	}
        	else {
	            ReportTable rt=elt.getOriginalReportTable();
	            ReportImage[] ri=rt.getImage();
	            temp=ReportElement.findSpecificElements(ri, "Image");
        	}
            for(int j=0;j<temp.size();j++){
            	ReportElement t=temp.elementAt(j);
            	t.setBorderColor(color);
            }
        }
        // The stored image setting is updated after all panels are done.
        reportMain.report.imageSetting.setBorderColor(color);
	}
	/**
	 * Charts are searched in sections and in the same getImage() array that tables use for images,
	 * matched by the "Chart" name.
	 */
	public void setChartBorderColor(Color color){
		int size=reportMain.designPanel.rulerPanel.panelList.size();
        Vector<ReportElement> temp=new Vector<ReportElement>();
        for(int i=0;i<size-1;i++){
        	ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
        	if(elt.isReportSection()){
        		ReportElement relt=elt.getElement();
	            ReportCell[] rc=((ReportSection)relt).getData();
	            temp=ReportElement.findSpecificElements(rc, "Chart");
        	}
        	else {
	            ReportTable rt=elt.getOriginalReportTable();
	            ReportImage[] ri=rt.getImage();
	            temp=ReportElement.findSpecificElements(ri, "Chart");
        	}
            for(int j=0;j<temp.size();j++){
            	ReportElement t=temp.elementAt(j);
            	t.setBorderColor(color);
            }
        }
        reportMain.report.chartSetting.setBorderColor(color);
	}
	/**
	 * Grids are found like charts, matched by the "ReportGrid" name in section cells and in the
	 * tables' image arrays.
	 */
	public void setGridBorderColor(Color color){
		int size=reportMain.designPanel.rulerPanel.panelList.size();
        Vector<ReportElement> temp=new Vector<ReportElement>();
        for(int i=0;i<size-1;i++){
        	ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
        	if(elt.isReportSection()){
        		ReportElement relt=elt.getElement();
	            ReportCell[] rc=((ReportSection)relt).getData();
	            temp=ReportElement.findSpecificElements(rc, "ReportGrid");
        	}
        	else {
	            ReportTable rt=elt.getOriginalReportTable();
	            ReportImage[] ri=rt.getImage();
	            temp=ReportElement.findSpecificElements(ri, "ReportGrid");
        	}
            for(int j=0;j<temp.size();j++){
            	ReportElement t=temp.elementAt(j);
            	t.setBorderColor(color);
            }
        }
        reportMain.report.gridSetting.setBorderColor(color);
	}

	/**
	 * Only the color button is handled; the item listener handles the checkbox.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==colorButton){
			apply.setSelected(true);
            // The dialog opens on currentColor, or on light gray when no color has been set yet.
            Color initColor = Color.lightGray;
            if (currentColor != null)
                initColor = currentColor;

            // The dialog result replaces currentColor; if it is null, setColor leaves the button
            // unchanged.
            currentColor=ColorDialog.showDialog(reportMain,LanguageEncoder.getText("Set Border Color..."),initColor);
            setColor(currentColor);
            return;
        }
	}
	/**
	 * There is nothing to check, so verify() does nothing.
	 */
	public void verify() {
	}
	public void apply() {
		if(!apply.isSelected())
			return;
		// Both values are read here first, because getColor() below depends on isTransparent and
		// currentColor. For example, a ticked box gives getColor() null, and
		// setLabelBorderColor(null) then clears the label borders.
		isTransparent=transparentCheck.isSelected();
		currentColor=colorButton.getColor();
		if (elementType==ReportElement.LABEL)   setLabelBorderColor(getColor());
		else if (elementType==ReportElement.COLUMNHEADER)   setColumnHeaderBorderColor(getColor());
		else if (elementType==ReportElement.TITLE)	  setTitleBorderColor(getColor());
		else if (elementType==ReportElement.FORMULA)	  setFormulaBorderColor(getColor());
		else if (elementType==ReportElement.COLUMN)	  setColumnBorderColor(getColor());
		else if (elementType==ReportElement.IMAGE)	  setImageBorderColor(getColor());
		else if (elementType==ReportElement.CHART)   setChartBorderColor(getColor());
		else if (elementType==ReportElement.GRID)	  setGridBorderColor(getColor());
	}
}
