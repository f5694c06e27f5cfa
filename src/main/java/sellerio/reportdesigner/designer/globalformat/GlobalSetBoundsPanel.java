/*
 * Builds a Swing panel that edits the size of one kind of report element, chosen by elementType,
 * and pushes the values onto every matching element of the open report. init lays out width and
 * height fields (length and thickness for lines, plus a radius field for grids) and calls setField
 * to load the report's stored setting for that type, shown in inches or centimetres depending on
 * reportMain.isCm. Text, caret and item listeners tick the Apply Property box once initialization
 * is over. apply() does nothing unless that box is ticked; otherwise it runs one set...Bounds
 * method, which walks the designer's panels, converts the fields back to inches in setValues for
 * each matching element, and finally updates the report's stored setting for the type.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.GridLine;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;

/**
 * The panel is its own listener for every input widget, so each listener method below is shared by
 * all fields and boxes registered in init.
 */
public class GlobalSetBoundsPanel extends JPanel implements IGlobalSet,InputMethodListener,CaretListener,ItemListener
{

	private static final Logger LOGGER = Logger.getLogger(GlobalSetBoundsPanel.class.getName());

    /**
     * Supplies the isCm unit flag, the report with its per-type settings, and the design panel
     * whose rulerPanel.panelList the set...Bounds methods walk.
     */
    private ReportMain reportMain;
	
	/**
	 * radiusField is created for every element type but added to the layout only for grids.
	 */
	private JTextField widthField,heightField,radiusField;
	/**
	 * Exists only for images; when ticked, apply() leaves image sizes unchanged.
	 */
	private JCheckBox selection;
		
	/**
	 * matchColumnWidthsBox exists for lines and grids and autoSizeBox only for titles; both stay
	 * null otherwise, which is why init checks them before adding listeners.
	 */
	private JCheckBox matchColumnWidthsBox , autoSizeBox;
	
	/**
	 * Auto position choices for titles, mapped to 0 off, 1 left, 2 center and 3 right in init,
	 * setField and getPosition.
	 */
	private JRadioButton pOff,pLeft,pCenter,pRight;
	
	/**
	 * Set after setValues or setGridLineSettingsValue finishes writing an element, and read
	 * through isModified().
	 */
	private boolean isModified = false;
	
	/**
	 * The Apply Property box gates apply(); the listeners tick it when the user edits a field or
	 * box.
	 */
	private JCheckBox apply;
	
	/**
	 * When true, setField shows the height in the same pixel form it uses for lines.
	 */
	private boolean imported = false;
	
	/**
	 * True for the whole of init, so events fired while building and filling widgets do not tick
	 * the apply box.
	 */
	private boolean initializing = false;
	
	/**
	 * One of the ReportElement type constants; it picks the layout, the setting loaded in init and
	 * the set...Bounds method that apply() runs.
	 */
	private int elementType;
		
	public GlobalSetBoundsPanel(ReportMain reportMain, int elementType)
	{
		this.reportMain = reportMain;
		this.elementType = elementType;
		
		init();
	}

	private void init()
	{
		// Must be set before any listener is attached, because setField at the end of init changes
		// fields and boxes that fire those listeners.
		initializing = true;
		
		JPanel boundsPanel = new JPanel();
		
		boundsPanel.setLayout(new BorderLayout());
		boundsPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Dimension ...")));
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(0,1));
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(0,1));
		mainPanel.add(widthField = new JTextField(7));
		mainPanel.add(heightField = new JTextField(7));
		radiusField = new JTextField(7);
		String unit = LanguageEncoder.getText("(in inches)");
		// The unit text only labels the fields; the conversion itself happens in setField and
		// setValues.
		if(reportMain.isCm)
			unit = LanguageEncoder.getText("(in cms)");
		// For lines the first field is the length and the second the thickness; every other type
		// uses width and height.
		if ( elementType == ReportElement.LINE )
		{
			labelPanel.add(new JLabel(LanguageEncoder.getText("Length") + " " + unit + " "));
			labelPanel.add(new JLabel(LanguageEncoder.getText("Thickness")));
		}
		else {
			labelPanel.add(new JLabel(LanguageEncoder.getText("Width") + " " + unit + " "));
			labelPanel.add(new JLabel(LanguageEncoder.getText("Height") + " " + unit + " "));
		}
		
		if(elementType == ReportElement.GRID )
		{
			mainPanel.add(radiusField);
			radiusField.addInputMethodListener(this);
			labelPanel.add(new JLabel(LanguageEncoder.getText("Radius") + " " + unit + " "));
		}
		
		boundsPanel.add("West",labelPanel);
		boundsPanel.add("East",mainPanel);
		
		if ( elementType == ReportElement.LINE || elementType == ReportElement.GRID )
		{
			JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			boolean match = false;
			// The box starts unticked; setField later ticks it from the stored setting, and
			// because the listener is attached by then, itemStateChanged also updates the width
			// field.
			checkBoxPanel.add(matchColumnWidthsBox = new JCheckBox(LanguageEncoder.getText("Match Column Widths"),match));
			if ( elementType == ReportElement.LINE)
				match = reportMain.report.lineSetting.isMatchColumnWidths();
			else
				match = reportMain.report.gridSetting.isMatchColumnWidths();
			boundsPanel.add("South",checkBoxPanel);
		}	
		else if(elementType == ReportElement.TITLE)
		{
			JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			boolean autoResize = reportMain.report.titleSetting.autoResize;
			checkBoxPanel.add(autoSizeBox = new JCheckBox(LanguageEncoder.getText("Auto Size"),autoResize));
			boundsPanel.add("South",autoSizeBox);
		}
			
		if ( elementType == ReportElement.IMAGE ) {
			boolean isSelected =reportMain.report.isApplyBoundSelected();
			// Default Size is ticked when the report's apply-bound flag is false, the inverse of
			// what apply() writes back for images.
			selection = new JCheckBox(LanguageEncoder.getText("Default Size"),!isSelected);
			boundsPanel.add("South",selection);
		}	
		
		// Listeners are attached before setField runs below, so loading values does fire them; the
		// initializing flag keeps the apply box unticked during that.
		widthField.addInputMethodListener(this);
		heightField.addInputMethodListener(this);
		widthField.addCaretListener(this);
		heightField.addCaretListener(this);
		radiusField.addCaretListener(this);
		if ( selection != null )
			selection.addItemListener(this);
		if ( matchColumnWidthsBox != null )
			matchColumnWidthsBox.addItemListener(this);
		if (autoSizeBox != null)
			autoSizeBox.addItemListener(this);
		
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(LanguageEncoder.getText("Bounds ...")));
		
		add("North",boundsPanel);


		if ( elementType == ReportElement.TITLE)
		{
			JPanel positionPanel = new JPanel(new FlowLayout());
			
			positionPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Auto Position")));
			
			pOff = new JRadioButton( LanguageEncoder.getText("Off"),false );
			pLeft = new JRadioButton( LanguageEncoder.getText("Left"),false );
			pCenter = new JRadioButton( LanguageEncoder.getText("Center"),false );
			pRight = new JRadioButton( LanguageEncoder.getText("Right"),false );
			// The stored position picks the initial radio button; a value outside 0 to 3 leaves
			// none selected.
			int position = reportMain.report.titleSetting.position;
			if( position == 0 )
				pOff.setSelected( true );
			if ( position == 2 )
				pCenter.setSelected(true);
			if ( position == 1 )
				pLeft.setSelected(true);
			if ( position == 3 )
				pRight.setSelected(true);

			positionPanel.add(pOff);
			positionPanel.add(pLeft);
			positionPanel.add(pCenter);
			positionPanel.add(pRight);

			// The group makes the four buttons mutually exclusive once the user picks one.
			ButtonGroup group = new ButtonGroup();
			group.add(pOff);
			group.add(pLeft);
			group.add(pCenter);
			group.add(pRight);
			
			add("Center",positionPanel);
			
			pOff.addItemListener(this);
			pLeft.addItemListener(this);
			pCenter.addItemListener(this);
			pRight.addItemListener(this);
		}


		JPanel applyPanel = new JPanel();
		applyPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		apply = new JCheckBox(LanguageEncoder.getText("Apply Property"));
		applyPanel.add(apply);
		add("South",applyPanel);
	
		
		// Loads the report's stored setting for this type into the fields; a type with no branch
		// here leaves the fields empty.
		if ( elementType == ReportElement.LABEL )
		{
			setField(reportMain.report.labelSetting);
		}
		else if ( elementType == ReportElement.COLUMNHEADER )
		{
			setField(reportMain.report.columnHeaderSetting);
		}
		else if ( elementType == ReportElement.TITLE )
		{
			setField(reportMain.report.titleSetting);
		}
		else if ( elementType == ReportElement.FORMULA )
		{
			setField(reportMain.report.stringFormulaSetting);
		}
		else if ( elementType == ReportElement.COLUMN )
		{
			setField(reportMain.report.stringColumnSetting);
		}
		else if ( elementType == ReportElement.CHART )
		{
			setField(reportMain.report.chartSetting);
		}
		else if ( elementType == ReportElement.IMAGE )
		{
			setField(reportMain.report.imageSetting);
		}
		else if ( elementType == ReportElement.GRID)
		{
			setField(reportMain.report.gridSetting);
		}
		else if ( elementType == ReportElement.LINE )
		{
			setField(reportMain.report.lineSetting);
		}
		initializing = false;
	}
	
	/**
	 * Fills the fields from elt in the display unit, rounded to hundredths: a width of 2.0 inches
	 * in cm mode gives round(2.0*2.54*100)=508, shown as "5.08"; in inch mode 1.5 gives 150, shown
	 * as "1.50". With an elementType of -1 it first creates the line, grid or title widgets it
	 * needs, since init builds those only for the matching type.
	 */
	void setField(ReportElement elt)
	{	
		double multiplier = 1.0;
		if(reportMain.isCm)
		{
			multiplier = 2.54;
		}
				
		String width = setFractionDigits(  (int)Math.round(elt.getWidth()* multiplier* 100) );
		String height = setFractionDigits(  (int)Math.round(elt.getHeight()* multiplier* 100) );
		
		// Lines, and any element while imported is set, show the height as QbUtil.toPixel of the
		// height minus 0.02; setValues and setGridLineSettingsValue read it back as QbUtil.toInch
		// of the value plus 0.02.
		if ( elementType == ReportElement.LINE || imported )
			height =QbUtil.toPixel( elt.getHeight()-0.02 )+"";
		widthField.setText(width);
		heightField.setText(height);
		
		if( elt instanceof ReportLine )
		{
			if ( elementType == -1 ){
				matchColumnWidthsBox = new JCheckBox(LanguageEncoder.getText("Match Column Width"));
                matchColumnWidthsBox.addItemListener(this);
            }
			boolean matchColumnWidths = ((ReportLine)elt).isMatchColumnWidths();
			matchColumnWidthsBox.setSelected(matchColumnWidths);
			
			widthField.setEnabled(!matchColumnWidths);
			// When match column widths is on, this overwrites the width set above with "-1.0".
			// setValues treats a width of zero or less as match column widths.
			if ( matchColumnWidths )
				widthField.setText("-1.0");
		}
		
		if( elt instanceof ReportGrid )
		{
			if ( elementType == -1 )
				matchColumnWidthsBox = new JCheckBox(LanguageEncoder.getText("Match Column Width"));
			// For grids, ticking the box here fires itemStateChanged, which disables the width
			// field and sets it to "-1.0".
			matchColumnWidthsBox.setSelected(((ReportGrid)elt).isMatchColumnWidths());
		}
		
		if( elt instanceof ReportTitle )
		{
			if ( elementType == -1 ){
				autoSizeBox = new JCheckBox(LanguageEncoder.getText("Auto Size"));
				pOff = new JRadioButton(LanguageEncoder.getText("Off"),false );
				pLeft = new JRadioButton( LanguageEncoder.getText("Left"),false );
				pCenter = new JRadioButton( LanguageEncoder.getText("Center"),false );
				pRight = new JRadioButton( LanguageEncoder.getText("Right"),false );
			}
			// Reloads auto size and the position radio buttons from the title.
			autoSizeBox.setSelected(((ReportTitle)elt).autoResize);
			if(((ReportTitle)elt).position == 0)
				pOff.setSelected(true);
			if(((ReportTitle)elt).position == 1)
				pLeft.setSelected(true);
			if(((ReportTitle)elt).position == 2)
				pCenter.setSelected(true);
			if(((ReportTitle)elt).position == 3)
				pRight.setSelected(true);

		}
	}
	
	/**
	 * Returns the index of the first selected radio button; panels that are not for titles have
	 * null buttons, and they, like a title with none selected, get 0 (Off).
	 */
	private int getPosition()
	{
		
		if ( pOff != null && pOff.isSelected() )
			return 0;
		if ( pLeft != null && pLeft.isSelected() )
			return 1;
		if ( pCenter != null && pCenter.isSelected() )
			return 2;
		if ( pRight != null && pRight.isSelected() )
			return 3;
		
		return 0;
	}
	
	boolean isModified()
	{
		return isModified;	
	}
	
	/**
	 * Writes the two fields onto one element, dividing by 2.54 in cm mode so "5.08" becomes 2.0
	 * inches. Lines and grids whose chain continues into another section are rebuilt through
	 * GridLine. Any exception in the body, not only a parse error, is logged and rethrown as the
	 * numeric-input message, and isModified is set only when the body ends without the early
	 * returns.
	 */
	private void setValues(ReportElement elt) throws Exception
	{
		double multiplier = 1.0;
		if(reportMain.isCm)
			multiplier = 1/2.54;
		
		try
		{
			double w = Double.parseDouble(widthField.getText())*multiplier;
			double h = Double.parseDouble(heightField.getText())*multiplier;
			
			if( elt instanceof ReportLine )
			{
				// A vertical line keeps its length in height, so the first field goes to height
				// and the pixel thickness from the second field becomes the width.
				if( ((ReportLine)elt).isVertical() ) // if vertical, width and height must be swapped
				{
					elt.setHeight(w);
					elt.setWidth(QbUtil.toInch(Double.parseDouble(heightField.getText()))+0.02 );
				}
				else // is horizontal
				{
					// A width of zero or less, such as the "-1.0" shown while matching, keeps the
					// current width and ticks the match box, so the line is then stored as
					// matching column widths.
					if( w > 0 ) // handle for match column width
						elt.setWidth(w);
					else
						matchColumnWidthsBox.setSelected(true);
					elt.setHeight(QbUtil.toInch(Double.parseDouble(heightField.getText()))+0.02 );
					
					((ReportLine)elt).setMatchColumnWidths(matchColumnWidthsBox.isSelected());
				}
				
				// For a line chained across sections, the head cell is found among the visible
				// panels, w and h are recomputed in the head's orientation, and GridLine.set
				// builds a new element from the head's position to position plus size; the old
				// head cell is then removed.
				if( gridSpansMultiSection((ReportLine)elt)){
					Vector<JPanel> vec = reportMain.designPanel.rulerPanel.getVisiblePanel();
					ReportLine cell = (ReportLine)ReportElementPanel.getHeadNode(elt, vec);
					boolean isVertical = cell.isVertical();
					if(isVertical){
						// Vertical case: the length from the first field becomes the height and
						// the pixel thickness the width, as in the vertical branch above.
						h = w;
						w = QbUtil.toInch(Double.parseDouble(heightField.getText()))+0.02 ;
					}
					else
						h = QbUtil.toInch(Double.parseDouble(heightField.getText()))+0.02 ;
					
					GridLine gl = new GridLine(vec);
					int panelIdx = ReportElementPanel.getPanel(cell, vec);
					// If the head cell is on no visible panel, the method returns without
					// rebuilding and without setting isModified.
					if (panelIdx < 0) 
						return;
					
					ReportElement newCell = gl.set(panelIdx, QbUtil.toPixel(cell.getX()), QbUtil.toPixel( cell.getY() ), 
							QbUtil.toPixel( (w+cell.getX()) ), QbUtil.toPixel((h+cell.getY())), true,isVertical,cell);
					gl.remove(cell);
					elt = newCell;
				}
			}
			else if( !( elt instanceof ReportGrid ) )
			{
				if (elt instanceof ReportTitle)
				{
					// Titles also take auto size, when the box exists, and the auto position
					// before their size is written.
					if(autoSizeBox != null)
						((ReportTitle)elt).autoResize = autoSizeBox.isSelected();
					((ReportTitle)elt).position = getPosition();
					elt.setWidth(w);
					elt.setHeight(h);
				}
				else
				{
					elt.setWidth(w);
					elt.setHeight(h);
				}
			}
			else {
				// Grids use the same rule as horizontal lines: a width of zero or less keeps the
				// current width.
				if( w > 0 )
					elt.setWidth(w);
				elt.setHeight(h);
				
				((ReportGrid)elt).setMatchColumnWidths(matchColumnWidthsBox.isSelected());
				// Same multi-section rebuild as for lines, with both horizontal and vertical flags
				// passed as false to GridLine.set.
				if( gridSpansMultiSection((ReportGrid)elt)){
					Vector<JPanel> vec = reportMain.designPanel.rulerPanel.getVisiblePanel();
					ReportGrid cell = (ReportGrid)ReportElementPanel.getHeadNode(elt, vec);
					GridLine gl = new GridLine(vec);
					int panelIdx = ReportElementPanel.getPanel(cell, vec);
					if (panelIdx < 0) 
						return;
					ReportElement newCell = gl.set(panelIdx, QbUtil.toPixel(cell.getX()), QbUtil.toPixel( cell.getY() ), 
							QbUtil.toPixel( (w+cell.getX()) ), QbUtil.toPixel((h+cell.getY())), false,false,cell);
					gl.remove(cell);
					elt = newCell;
				}
			}
			
		}
		catch(Exception ex)
		{    
			LOGGER.log(Level.WARNING, "Failed to set report element values", ex);
			throw new Exception(LanguageEncoder.getText("Please input numeric values only."));
		}
		isModified = true;
	}
	
	/**
	 * Both overloads report whether the chain starting at the element's head node has a second
	 * node, that is, whether it continues into another section.
	 */
	private static boolean gridSpansMultiSection(ReportGrid grid)
    {
        ReportGrid head = grid.getHeadNode();
        return head.next() != null;
    }
	
	private static boolean gridSpansMultiSection(ReportLine line)
    {
        ReportLine head = line.getHeadNode();
        return head.next() != null;
    }
	
	/**
	 * Applies the fields to a stored line or grid setting with the same conversions as setValues
	 * but no multi-section rebuild. Only the first parse of both fields is wrapped into the
	 * numeric-input message; the later reparse of the height cannot fail once that succeeded.
	 * Other element kinds are left unchanged, yet isModified is still set.
	 */
	private void setGridLineSettingsValue(ReportElement elt) throws Exception
	{
		double multiplier = 1.0;
		if(reportMain.isCm)
			multiplier = 1/2.54;

		double w;
		double h;
		try
		{
			w = Double.parseDouble(widthField.getText())*multiplier;
			h = Double.parseDouble(heightField.getText())*multiplier;
		}
		catch(NumberFormatException ex)
		{
			LOGGER.log(Level.FINEST, "Field dimensions: Invalid number", ex);
			throw new Exception(LanguageEncoder.getText("Please input numeric values only."));
		}
		if( elt instanceof ReportLine )
		{
			boolean isVertical = ((ReportLine)elt).isVertical();
			if(isVertical )
			{
				elt.setHeight(w);
				elt.setWidth(QbUtil.toInch(Double.parseDouble(heightField.getText()))+0.02 );
			}
			else
			{
				if( w > 0 )
					elt.setWidth(w);
				elt.setHeight(QbUtil.toInch(Double.parseDouble(heightField.getText()))+0.02 );
				((ReportLine)elt).setMatchColumnWidths(matchColumnWidthsBox.isSelected());
			}
		}
		else if( elt instanceof ReportGrid )
		{
			if( w > 0 )
				elt.setWidth(w);
			elt.setHeight(h);
			
			((ReportGrid)elt).setMatchColumnWidths(matchColumnWidthsBox.isSelected());
		}
		isModified = true;
	}
	
	/**
	 * Turns a count of hundredths into text with two decimals where Double.toString would give
	 * one: 150 gives 1.5 and then "1.50", 0 gives "0.00", while 125 gives "1.25" directly.
	 */
	private String setFractionDigits(int v)
	{
		String t = Integer.toString(v);
		
		if(t.endsWith("0"))
		{
			double d =v/100.0;
			t = Double.toString(d).concat("0");
			return t;
		}
		
			double d =v/100.0;
			t = Double.toString(d);
			return t;
	}

	/**
	 * Visits each section panel except the last entry of panelList, sets every label in it, then
	 * the report's label setting; the first element that throws stops the remaining ones.
	 */
	public void setLabelBounds() throws Exception
	{
		int size = reportMain.designPanel.rulerPanel.panelList.size();
		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			ReportElement relt = elt.getElement();
			if (relt instanceof ReportSection)
			{
				ReportCell [] cells = ((ReportSection)relt).getData();				
				Vector<ReportElement> temp= new Vector<ReportElement>();
				// Selects elements from the cells by the type name passed as a string.
				temp = ReportElement.findSpecificElements(cells,"Label");
				
				for(int j=0;j<temp.size();j++)
				{
					ReportElement t = temp.elementAt(j);
					setValues(t);
					
				}
			}
		}
		setValues(reportMain.report.labelSetting);
	}
	
	/**
	 * Titles are taken only from the report header section before the stored title setting is
	 * updated.
	 */
	public void setTitleBounds() throws Exception
	{
		ReportSection section = reportMain.report.getReportHeader();
		ReportCell [] cells = section.getData();				
		Vector<ReportElement> temp= new Vector<ReportElement>();
		temp = ReportElement.findSpecificElements(cells,"Title");
		
		for(int j=0;j<temp.size();j++)
		{
			ReportElement t = temp.elementAt(j);
			setValues(t);
			
		}	
		setValues(reportMain.report.titleSetting);
	}
	
	/**
	 * Starts with the first table's header; for report types 1 and 3 the table is cast to
	 * ReportTreeTable and the first sub-table header and the master section are processed as well.
	 */
	public void setColumnHeaderBounds() throws Exception
	{
		ReportTable table = reportMain.report.getReportTables().elementAt(0);
		ReportSection section = table.getHeader();
		
		ReportCell [] cells = section.getData();				
		Vector<ReportElement> temp= new Vector<ReportElement>();
		temp = ReportElement.findSpecificElements(cells,"ColumnHeader");
		
		for(int j=0;j<temp.size();j++)
		{
			ReportElement t = temp.elementAt(j);
			setValues(t);
			
		}
		
		if((reportMain.report.getReportType() == 3) ||  (reportMain.report.getReportType() == 1))
		{
			if(((ReportTreeTable)table).getSubTable().size() >0	) 
			    section = ((ReportTreeTable)table).getSubTable(0).getHeader();
			cells = section.getData();				
			temp= new Vector<ReportElement>();
			temp = ReportElement.findSpecificElements(cells,"ColumnHeader");
				
			for(int j=0;j<temp.size();j++)
			{
				ReportElement t = temp.elementAt(j);
				setValues(t);
						
			}
			section = table.getMasterSection();
			if(section != null)
			{
				cells = section.getData();				
				temp= new Vector<ReportElement>();
				temp = ReportElement.findSpecificElements(cells,"ColumnHeader");
				for(int j=0;j<temp.size();j++)
				{
					ReportElement t = temp.elementAt(j);
					setValues(t);
					
				}
			}
		}
		setValues(reportMain.report.columnHeaderSetting);
	}
	
	
	/**
	 * Covers formulas in section panels and in the master section of table panels, then every
	 * entry of the report's formula array.
	 */
	public void setFormulaBounds() throws Exception
	{
		int size = reportMain.designPanel.rulerPanel.panelList.size();
		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			ReportElement relt = elt.getElement();
			if (relt instanceof ReportSection)
			{
				ReportCell [] cells = ((ReportSection)relt).getData();				
				Vector<ReportElement> temp= new Vector<ReportElement>();
				temp = ReportElement.findSpecificElements(cells,"Formula");
				
				for(int j=0;j<temp.size();j++)
				{
					ReportElement t = temp.elementAt(j);
					setValues(t);
				}
			}
					
			else if(relt instanceof ReportTable)
			{
				ReportSection rs = ((ReportTable)relt).getMasterSection();
				if (rs != null)
				{
					ReportCell [] cells = rs.getData();
					Vector<ReportElement> temp= new Vector<ReportElement>();
					temp = ReportElement.findSpecificElements(cells,"Formula");
					
					for(int j=0;j<temp.size();j++)
					{
						ReportElement t = temp.elementAt(j);
						setValues(t);
					}
				}
			}
		}
		ReportCell[] formula = reportMain.report.formula;
		for(int j=0;j<Array.getLength(reportMain.report.formula);j++){			
			setValues(formula[j]);
		}
	}
	
	/**
	 * Columns come only from table panels, through each panel's original report table, followed by
	 * every entry of the report's column array.
	 */
	public void setColumnBounds() throws Exception
	{
		int size = reportMain.designPanel.rulerPanel.panelList.size();

		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			if( !elt.isReportSection() )
			{
				ReportTable relt = elt.getOriginalReportTable();
				ReportColumn [] columns = relt.getColumn();
				Vector<ReportElement> temp= new Vector<ReportElement>();
				temp = ReportElement.findSpecificElements(columns,"Column");
				
				for(int j=0;j<temp.size();j++)
				{
					ReportElement t = temp.elementAt(j);
					setValues(t);
					
				}
			}
		}
		ReportColumn[] column = reportMain.report.column;
		for(int j=0;j<Array.getLength(reportMain.report.column);j++){			
			setValues(column[j]);
		}
	}
	
	/**
	 * Each panel replaces temp with its own matches, taken from the section's cells or from the
	 * table's image array.
	 */
	public void setImageBounds() throws Exception 
	{
		int size = reportMain.designPanel.rulerPanel.panelList.size();
		Vector<ReportElement> temp= new Vector<ReportElement>();
		ReportCell [] cells;
		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			if( elt.isReportSection() )
			{	
				ReportElement relt = elt.getElement();
				cells = ((ReportSection)relt).getData();
				temp = ReportElement.findSpecificElements(cells,"Image");
			}
			else
			{	
				ReportTable rt =  elt.getOriginalReportTable();			
				ReportImage[] images = rt.getImage();
				temp = ReportElement.findSpecificElements(images,"Image");
			}
			
			for(int j=0;j<temp.size();j++)
			{
				ReportElement t = temp.elementAt(j);
				setValues(t);
			}
		}
		setValues(reportMain.report.imageSetting);

	}
	
	/**
	 * Charts are looked up in section cells or, for table panels, in the table's image array.
	 */
	public void setChartBounds() throws Exception 
	{
		int size = reportMain.designPanel.rulerPanel.panelList.size();
		Vector<ReportElement> temp= new Vector<ReportElement>();
		ReportCell [] cells;
		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			if( elt.isReportSection() )
			{	
				ReportElement relt = elt.getElement();
				cells = ((ReportSection)relt).getData();
				temp = ReportElement.findSpecificElements(cells,"Chart");
			}
			else
			{	
				ReportTable rt =  elt.getOriginalReportTable();			
				ReportImage[] images = rt.getImage();
				temp = ReportElement.findSpecificElements(images,"Chart");
			}
			
			for(int j=0;j<temp.size();j++)
			{
				ReportElement t = temp.elementAt(j);
				setValues(t);
			}
		}
		setValues(reportMain.report.chartSetting);

	}
		
	/**
	 * Only grids with no previous node are set, so a grid spanning sections is resized once
	 * through its head; the stored setting goes through setGridLineSettingsValue.
	 */
	public void setGridBounds() throws Exception 
	{
		int size = reportMain.designPanel.rulerPanel.panelList.size();
		Vector<ReportElement> temp= new Vector<ReportElement>();
		ReportCell [] cells;
		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			if( elt.isReportSection() )
			{
				ReportElement relt = elt.getElement();
				cells = ((ReportSection)relt).getData();
				temp = ReportElement.findSpecificElements(cells,"ReportGrid");
			}
			else
			{
				ReportTable rt1 =  elt.getOriginalReportTable();			
				ReportImage[] images = rt1.getImage();
				temp = ReportElement.findSpecificElements(images,"ReportGrid");
			}
			
			for(int j=0;j<temp.size();j++)
			{
				ReportElement t = temp.elementAt(j);
				if( t instanceof ReportGrid &&
					((ReportGrid) t).previous() == null )
				setValues(t);
			}
		}
		setGridLineSettingsValue(reportMain.report.gridSetting);

	}

	/**
	 * Only horizontal lines that are not guide lines and have no previous node are set; vertical
	 * lines keep their size.
	 */
	public void setLineBounds() throws Exception 
	{
		int size = reportMain.designPanel.rulerPanel.panelList.size();
		Vector<ReportElement> temp= new Vector<ReportElement>();
		ReportCell [] cells;
		for(int i=0;i<size-1;i++)
		{
			ReportElementPanel elt = (ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			if( elt.isReportSection() )
			{	
				ReportElement relt = elt.getElement();
				cells = ((ReportSection)relt).getData();
				temp = ReportElement.findSpecificElements(cells,"ReportLine");
			}
			else
			{
				ReportTable rt =  elt.getOriginalReportTable();			
				ReportImage[] images = rt.getImage();
				temp = ReportElement.findSpecificElements(images,"ReportLine");	
			}
			
			for(int j=0;j<temp.size();j++)
			{
				ReportElement t = temp.elementAt(j);
				if( t instanceof ReportLine && !(t instanceof GuideLine) && 
						((ReportLine) t).previous() == null &&
						!((ReportLine)t).isVertical() )
				setValues(t);
			}
		}
		setGridLineSettingsValue(reportMain.report.lineSetting);
	}

	/**
	 * Typed text from the width, height or radius field ticks the apply box once init is over.
	 */
	public void inputMethodTextChanged( InputMethodEvent e )
	{
		if ( initializing )
			return;
		apply.setSelected(true);
	}
	
	/**
	 * Left empty; caret movement is handled through CaretListener in caretUpdate instead.
	 */
	public void caretPositionChanged(InputMethodEvent e)
	{

	}
	
	/**
	 * Any caret move, including those caused by setText, ticks the apply box once init is over.
	 */
	public void caretUpdate(CaretEvent e)
	{
		if ( initializing )
			return;
		apply.setSelected(true);
	}
	
	/**
	 * The match box handling runs before the initializing check, so loading the match state in
	 * setField still updates the width field without ticking the apply box.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		Object srcObj = e.getSource();

		// matching column widths disables the width field and sets it to -1.0, otherwise to 1.0
		if( srcObj == matchColumnWidthsBox )
		{
			widthField.setEnabled(!matchColumnWidthsBox.isSelected());
			widthField.setText((matchColumnWidthsBox.isSelected()?-1.0:1.0)+"");
		}
		if ( initializing )
			return;
		apply.setSelected(true);
	}

	/**
	 * Checks that both fields parse as numbers without writing anything; the radius field is not
	 * checked.
	 */
	public void verify() throws Exception
	{
		try
		{
			Double.parseDouble(widthField.getText());
			Double.parseDouble(heightField.getText());
		}
		catch(NumberFormatException ex)
		{
			LOGGER.log(Level.FINEST, "Field dimensions: Invalid number", ex);
			throw new Exception(LanguageEncoder.getText("Please input numeric values only."));
		}
	}

	/**
	 * Affects only later calls to setField, because init has already run in the constructor.
	 */
	public void setImported(boolean imported)
	{
		this.imported = imported;	
	}
	
	/**
	 * Runs the set...Bounds method for elementType; the whole call is skipped while the apply box
	 * is unticked.
	 */
	public void apply() throws Exception
	{

		if (!apply.isSelected())
			return;

		if ( elementType == ReportElement.LABEL )
		{
			setLabelBounds();
		}
		
		if ( elementType == ReportElement.COLUMNHEADER )
		{
			setColumnHeaderBounds();
		}
		
		if ( elementType == ReportElement.TITLE )
		{
			setTitleBounds();
		}
		
		if ( elementType == ReportElement.FORMULA )
		{
			setFormulaBounds();
		}
		
		if ( elementType == ReportElement.COLUMN )
		{
			setColumnBounds();
		}
		if ( elementType == ReportElement.CHART )
		{
			setChartBounds();
		}
		if ( elementType == ReportElement.GRID )
		{
			setGridBounds();
		}
		if ( elementType == ReportElement.LINE )
		{
			setLineBounds();
		}
		if ( elementType == ReportElement.IMAGE )
		{
			// With Default Size ticked the report flag is cleared and no image changes; otherwise
			// the flag is set before setImageBounds runs, so it stays set even if that throws.
			if ( selection.isSelected() )
			{
				reportMain.report.setIsApplyBoundSelected( false );
			}
			else
			{
				reportMain.report.setIsApplyBoundSelected( true );
				setImageBounds();
			}
		}
		
	}

}
