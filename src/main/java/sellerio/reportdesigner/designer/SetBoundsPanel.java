/*
 * Edits the size and position of one report element, or of the current group selection when group
 * formatting is on. init builds the width/height and X/Y fields, which share one US-locale number
 * formatter. It adds checkboxes that depend on the element kind, then setFields loads the current
 * values, converting stored inches to centimetres when reportMain.isCm is set. saveChanges reads
 * the fields back, divides by 2.54 for centimetres, and applies the result in one of several ways:
 * as group bounds on the ruler panel, through direct setters, as formatted cells of a section or
 * column, or as crosstab shifts. It then marks the report modified and repaints. The Apply button
 * calls saveChanges; without that button the caller must call it.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.report.crosstab.CrossTabHelper;

public class SetBoundsPanel extends JPanel implements ActionListener,
  ItemListener {
  private static final Logger LOGGER = Logger.getLogger(SetBoundsPanel.class.getName());
  /**
   * Element whose bounds are shown and edited; in group mode its own size is not loaded into the
   * fields.
   */
  private ReportElement elt;
  private ReportMain reportMain;
  private JFormattedTextField widthField, heightField, xField, yField;
  private JLabel xLabel, yLabel;
  private JCheckBox matchColumnWidthsBox;
  private JCheckBox resizeToFitSectionHeight;
  private JCheckBox wBox, hBox;
  /**
   * True when group formatting is active and the element is neither a grid nor a line; it switches
   * both setFields and saveChanges into group mode.
   */
  boolean groupSelect = false;
  private boolean showApplyButton;
  /**
   * Row index used only when elt is a ReportColumn, to fetch and store that row's formatted cell;
   * only the row constructor sets it.
   */
  private int row;
  /**
   * Sub-table index path for tree tables; while null, saveChanges skips the sub-table walk and
   * passes a null path.
   */
  private Vector<Integer> tree = null;
  private JButton applyButton;

  /**
   * With showApplyButton set, the panel saves itself on Apply; otherwise the enclosing dialog must
   * call saveChanges.
   */
  public SetBoundsPanel(ReportMain reportMain, ReportElement elt,
    boolean showApplyButton) {
    this.reportMain = reportMain;
    this.elt = elt;
    this.showApplyButton = showApplyButton;

    init();
  }

  /**
   * Row-based variant for column cells, with no Apply button, so saving relies on the caller
   * invoking saveChanges.
   */
  public SetBoundsPanel(ReportMain reportMain, ReportElement elt, int row) {
    this.reportMain = reportMain;
    this.elt = elt;
    this.row = row;
    this.showApplyButton = false;

    init();
  }

  /**
   * Order matters: the X/Y fields are created before the crosstab check enables them, and every
   * field and label exists before setFields fills them at the end.
   */
  private void init() {
    setBorder(new TitledBorder(LanguageEncoder.getText("Bounds ...")));
    setLayout(new BorderLayout());

    JPanel dimensionPanel = new JPanel();
    dimensionPanel.setBorder(new TitledBorder(LanguageEncoder
      .getText("Dimension")));
    dimensionPanel.setLayout(new BorderLayout());
    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new GridLayout(0, 1));
    String units = reportMain.isCm ? LanguageEncoder.getText("cms")
      : LanguageEncoder.getText("inches");

    // For lines the width field holds the length and the height field holds the thickness, which
    // setFields shows in pixels.
    if (elt instanceof ReportLine) {
      labelPanel.add(new JLabel(LanguageEncoder.getText("Length (in") + " "
        + units + ") "));
      labelPanel.add(new JLabel(LanguageEncoder.getText("Thickness")));
    } else {
      labelPanel.add(new JLabel(LanguageEncoder.getText("Width (in") + " "
        + units + ") "));
      labelPanel.add(new JLabel(LanguageEncoder.getText("Height (in") + " "
        + units + ") "));
    }

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridLayout(0, 1));
    // A fixed US locale keeps the decimal point a period whatever the default locale; 2 to 5
    // fraction digits, so 1.5 shows as "1.50".
    NumberFormat numberFormat = DecimalFormat.getNumberInstance( Locale.US );
        numberFormat.setMinimumFractionDigits( 2 );
        numberFormat.setMaximumFractionDigits( 5 );
    NumberFormatter numberFormatter = new NumberFormatter( numberFormat );
    // Minimum zero plus setAllowsInvalid(false) makes the formatter refuse typed edits that do not
    // form an acceptable number.
    numberFormatter.setMinimum( 0.0 );
    numberFormatter.setAllowsInvalid( false );

    mainPanel.add(widthField = new JFormattedTextField( numberFormatter ));
    widthField.setColumns(5);
    mainPanel.add(heightField = new JFormattedTextField( numberFormatter ));
    heightField.setColumns(5);

    dimensionPanel.add("West", labelPanel);
    dimensionPanel.add("East", mainPanel);

    // Grids and lines are kept out of group mode because they get their own match/resize checkbox
    // in the else branch below.
    groupSelect = reportMain.groupFormatFlag()
      && !(elt instanceof ReportGrid) && !(elt instanceof ReportLine);

    // Checking "Use Original" disables the field; saveChanges then leaves that dimension at -1 for
    // groupFormatSetBounds.
    if (groupSelect) {
      JPanel chPanel = new JPanel();
      chPanel.setLayout(new GridLayout(0, 2));
      wBox = new JCheckBox(LanguageEncoder.getText("Use Original Width"),
        false);
      chPanel.add(wBox);
      wBox.addItemListener(this);
      hBox = new JCheckBox(LanguageEncoder.getText("Use Original Height"),
        false);
      chPanel.add(hBox);
      dimensionPanel.add("South", chPanel);
      hBox.addItemListener(this);
    }

    xField = new JFormattedTextField( numberFormatter );
    yField = new JFormattedTextField( numberFormatter );

    // Ordinary elements inside a crosstab section get disabled position fields unless crosstab
    // moves are allowed.
    if (!(elt instanceof ReportLine) && !(elt instanceof ReportGrid)) {

    boolean fromCrossTabSection = 
       sellerio.reportdesigner.report.crosstab.CrossTabHelper.isElementFromCrossTabSection(
            reportMain.report, elt );  
            
    xField.setEnabled( !fromCrossTabSection || reportMain.isAllowCrosstabElementMove() );
    yField.setEnabled( !fromCrossTabSection || reportMain.isAllowCrosstabElementMove() );    
    
    } else {
      // Lines and grids get a checkbox panel in place of the X/Y enable check.
      JPanel checkBoxPanel = new JPanel();
      boolean match = false;
      if (elt instanceof ReportLine) {
        // A negative height on a vertical line means it stretches to the section height, so the
        // box starts checked, and the length field shows -1 and is disabled.
        if(((ReportLine)elt).isVertical()) {
          checkBoxPanel.add(resizeToFitSectionHeight=
            new JCheckBox(LanguageEncoder.getText("Resize to Fit Section Height"),elt.getHeight()<0));
          resizeToFitSectionHeight.addItemListener(this);
          if(resizeToFitSectionHeight.isSelected()){
            widthField.setEnabled(!resizeToFitSectionHeight.isSelected());
            widthField.setValue(-1);
          }
        } else{
          // When a horizontal line matches column widths, its length field is disabled and shows
          // -1.
          match = ((ReportLine) elt).isMatchColumnWidths();
          if(match){
            widthField.setEnabled(!match);
            widthField.setValue(-1);
          }
          checkBoxPanel.add(matchColumnWidthsBox=
            new JCheckBox(LanguageEncoder
            .getText("Match Column Widths"), match));
            matchColumnWidthsBox.addItemListener(this);
        }
      }
      // For grids the box reflects the stored flag, but the width field stays enabled until the
      // box is toggled.
      if (elt instanceof ReportGrid) {
        match = ((ReportGrid) elt).isMatchColumnWidths();
        checkBoxPanel.add(matchColumnWidthsBox=
          new JCheckBox(LanguageEncoder.getText("Match Column Widths"), match));
          matchColumnWidthsBox.addItemListener(this);
      }
      dimensionPanel.add("South", checkBoxPanel);
    }

    JPanel positionPanel = new JPanel();
    positionPanel.setBorder(new TitledBorder(LanguageEncoder
      .getText("Position")));
    positionPanel.setLayout(new BorderLayout());
    JPanel dimensionLabelsPanel = new JPanel();
    dimensionLabelsPanel.setLayout(new GridLayout(0, 1));
    dimensionLabelsPanel.add(xLabel=new JLabel(LanguageEncoder.getText("X Position (in")
      + " " + units + ") "));
    dimensionLabelsPanel.add(yLabel=new JLabel(LanguageEncoder.getText("Y Position (in")
      + " " + units + ") "));

    JPanel dimensionFieldsPanel = new JPanel();
    dimensionFieldsPanel.setLayout(new GridLayout(0, 1));
    dimensionFieldsPanel.add(xField);
    xField.setColumns(5);
    dimensionFieldsPanel.add(yField);
    yField.setColumns(5);

    // Enter in these fields reaches actionPerformed, which only reacts to the Apply button.
    widthField.addActionListener(this);
    heightField.addActionListener(this);
    xField.addActionListener(this);
    yField.addActionListener(this);
    
    positionPanel.add("Center", dimensionLabelsPanel);
    positionPanel.add("East", dimensionFieldsPanel);

    JPanel dimensionPositionPanel = new JPanel();
    dimensionPositionPanel.setLayout(new BorderLayout());
    dimensionPositionPanel.add("North", dimensionPanel);
    dimensionPositionPanel.add("Center", positionPanel);
    setLayout(new BorderLayout());
    add("North", dimensionPositionPanel);

    if (showApplyButton) {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      applyButton = new JButton(LanguageEncoder.getText("Apply"));
      applyButton.addActionListener(this);
      buttonPanel.add(applyButton);
      add("South", buttonPanel);
    }

    setFields();
  }

  /**
   * Fills the fields. In group mode it uses the ruler panel's initial group bounds, falling back
   * to 0, and locks the position; otherwise it uses the element's bounds.
   */
  private void setFields() {
    double bounds[] = null;
    if (reportMain.groupFormatFlag()) {
      bounds = reportMain.designPanel.rulerPanel.groupFormatInitBounds();
    }

    // Bounds are stored in inches; for example, a width of 2 displays as 5.08 in centimetre mode.
    double modifier = reportMain.isCm ? 2.54 : 1;
    if (groupSelect) {
      if (bounds != null) {
      	widthField.setValue(bounds[0] * modifier);
      	heightField.setValue(bounds[1] * modifier);
      } else {
      	widthField.setValue(0.0);
      	heightField.setValue(0.0);
      }
      xField.setEditable(false);
      yField.setEditable(false);
      xLabel.setEnabled(false);
      yLabel.setEnabled(false);
    } else {	
      widthField.setValue(elt.getWidth() * modifier);
      heightField.setValue(elt.getHeight() * modifier);
      // Lines override the plain values. Length comes from width (horizontal, or -1 when matching
      // columns) or from height (vertical). Thickness is the other dimension minus 0.02 inch,
      // shown in pixels; saveChanges adds the 0.02 back.
      if (elt instanceof ReportLine) {
        if(!((ReportLine)elt).isVertical()){
          double width = elt.getWidth() * modifier;
          widthField.setValue(((ReportLine)elt).isMatchColumnWidths() ? -1 : width);
          heightField.setValue(1.0*sellerio.common.util.internal.QbUtil.toPixel(elt.getHeight() - 0.02));
        }else{
          widthField.setValue(elt.getHeight() * modifier);
          heightField.setValue(1.0*sellerio.common.util.internal.QbUtil.toPixel(elt.getWidth()- 0.02));
        }
      }
      xField.setValue(elt.getX() * modifier);
      yField.setValue(elt.getY() * modifier);
    }
    // A locked element makes all four fields read-only, overriding every branch above.
    if ( elt.isLocked() ) {
      widthField.setEditable(false);
      heightField.setEditable(false);
      xField.setEditable(false);
      yField.setEditable(false);
    }
  }

  //itemListener
  public void itemStateChanged(ItemEvent e) {
    // Checking resize or match disables the length field and sets it to -1; unchecking re-enables
    // it with 1.0. The wBox/hBox sync runs on every event.
    Object srcObj = e.getSource();
    if(resizeToFitSectionHeight!=null && srcObj== resizeToFitSectionHeight){
          widthField.setEnabled(!resizeToFitSectionHeight.isSelected());
          widthField.setValue(resizeToFitSectionHeight.isSelected()?-1.0:1.0);
    }
    if(matchColumnWidthsBox!=null && srcObj== matchColumnWidthsBox){
          widthField.setEnabled(!matchColumnWidthsBox.isSelected());
          widthField.setValue(matchColumnWidthsBox.isSelected()?-1.0:1.0);      
    }
    if (wBox != null) {
      widthField.setEnabled(!wBox.isSelected());
    }
    if (hBox != null) {
      heightField.setEnabled(!hBox.isSelected());
    }
  }

  /**
   * Applies the field values; reached from the Apply button or called directly by the owner of the
   * panel.
   */
  public void saveChanges() {
    // In group mode -1 remains for any disabled field, meaning that dimension keeps its original
    // value.
    double w = -1, h = -1;
    boolean match = false;
    if (groupSelect) {
      try {
        // Centimetre input is divided by 2.54, so 5.08 becomes 2 inches.
        if (!reportMain.isCm) {
          if (widthField.isEnabled()) {
            w = ((Double)widthField.getValue()).doubleValue();
          }
          if (heightField.isEnabled()) {
            h = ((Double)heightField.getValue()).doubleValue();
          }
        } else {
          if (widthField.isEnabled()) {
            w = ((Double)widthField.getValue()).doubleValue() / 2.54;
          }
          if (heightField.isEnabled()) {
            h = ((Double)heightField.getValue()).doubleValue() / 2.54;
          }
        }
      } catch (NumberFormatException ex) {
      	LOGGER.log(Level.FINEST, "Dimension & Position: Invalid number", ex);
        new JMessageDialog(new JDialog(), LanguageEncoder.getText("Error"),
          LanguageEncoder.getText("Dimension & Position : Numeric Only!"));
        // Returning here skips groupFormatSetBounds, so nothing is applied or marked modified.
        return;
      }
      // Group bounds go to the ruler panel, which applies them across the selection, and undo is
      // enabled.
      reportMain.designPanel.rulerPanel.groupFormatSetBounds(w, h);
      reportMain.setModified();
      reportMain.setIsUndoEnabled(true);
    } else {
	  w = ((Double)widthField.getValue()).doubleValue();
      h = ((Double)heightField.getValue()).doubleValue();
      double x = ((Double)xField.getValue()).doubleValue();
      double y = ((Double)yField.getValue()).doubleValue();
      if (reportMain.isCm) {
        w /= 2.54;
        // For lines the height field holds pixel thickness, so it is not converted from
        // centimetres.
        if(!(elt instanceof ReportLine)){
          h /= 2.54;
        }
        x /= 2.54;
        y /= 2.54;
      }


      // Only horizontal lines and grids created matchColumnWidthsBox, so only they read it.
      if((elt instanceof ReportLine && !(((ReportLine)elt).isVertical())) || elt instanceof ReportGrid ) {
        match=matchColumnWidthsBox.isSelected();
      }

      // Lines bypass the crosstab logic. Thickness goes back through toInch plus 0.02; a vertical
      // line stores its length as height, or -1 when resizing to fit the section.
      if (elt instanceof ReportLine) {
        if (!((ReportLine) elt).isVertical()){
          elt.setWidth(w);
          elt.setHeight(sellerio.common.util.internal.QbUtil.toInch(h) + 0.02);
        } else {
        	elt.setWidth(sellerio.common.util.internal.QbUtil.toInch(h) + 0.02);
        	elt.setHeight(resizeToFitSectionHeight.isSelected()? -1.0:w);
        }
        elt.setX( x );
        elt.setY( y );
      } else {
        // In design mode, bounds are written to the element itself.
        if (reportMain.isDesignMode) {
          setElementDimensions(w, h, x, y);
        } else if (elt instanceof ReportCell) {
          ReportElement relt = reportMain.selectedPanel.getElement();
          if (relt instanceof ReportTable) {
            setElementDimensions(w, h, x, y);
          } else if (relt instanceof ReportSection) {
            if (((ReportSection) relt).hasSectionCell((ReportCell) reportMain.selectedObject, tree)
              || ((ReportSection) relt).hasFormattedCell((ReportCell) reportMain.selectedObject, tree)) {
              setElementDimensions(w, h, x, y);
            } else {
              ReportCell newCell = new ReportCell();
              newCell.copy((ReportCell) reportMain.selectedObject);
              newCell.setWidth(w);
              newCell.setHeight(h);
              newCell.setX(x);
              newCell.setY(y);
              ((ReportSection) relt).addFormattedCell(newCell, (ReportCell) reportMain.selectedObject, tree);
            }
          }
        } else if (elt instanceof ReportColumn) {
          // Builds a formatted cell for this row from the column's format cell, adds it to the
          // column, then registers it on the matching column of the first report table.
          try {
            ReportElement relt = ((ReportColumn) elt).getFormatCell(row);
            if (relt instanceof ReportCell) {
              FormattedCell cell = new FormattedCell(((ReportCell) relt), row);
              cell.setWidth(w);
              cell.setHeight(h);
              cell.setX(x);
              cell.setY(y);
              ((ReportColumn) elt).addFormattedCell(cell);

              // The first report table is treated as the main table that owns the formatted-cell
              // registry.
              java.util.Vector tables = reportMain.report.getReportTables();
              ReportTable mainTable = (ReportTable) tables.elementAt(0);
              ReportTable table = mainTable;

              // Follow the treeTable tree nodes to find the table.
              for (int i = 0; tree != null && i < tree.size(); i++) {
                if (table instanceof ReportTreeTable) {
                  table = ((ReportTreeTable) table).getSubTable(tree
                    .elementAt(i).intValue());
                }
              }
              // The loop leaves i at the index of elt within the resolved table.
              int i;
              for (i = 0; i < table.getColumnCount()
                && table.getColumn(i) != elt; i++) {
              }
              mainTable.getColumn(i).addFormattedCell(row, tree == null ? null : QbUtil.convertVectorToIntArray(tree), cell);
            }
          } catch (Exception ex) {
            // Any failure here is only logged at FINEST; the column may already hold the new cell.
            LOGGER.log(Level.FINEST, "Failed to apply cell attributes", ex);
          }

        }
      }
      // The match flag is written after the bounds so the checkbox state persists on lines and
      // grids.
      if (elt instanceof ReportLine && !(((ReportLine) elt).isVertical())) {
        ((ReportLine) elt).setMatchColumnWidths(match);
      }
      if (elt instanceof ReportGrid) {
        ((ReportGrid) elt).setMatchColumnWidths(match);
      }
      reportMain.setModified();
      // Ruler update failures are logged and ignored so the repaint still happens.
      try {
        reportMain.selectedPanel.updateRulers();
      } catch (Exception ex) {
    	LOGGER.log(Level.FINEST, "Failed to update rulers", ex);
      }      
      reportMain.repaintPanel(reportMain.selectedPanel);
    }
  }

  /**
   * Elements in a crosstab section keep their position. Other elements shift by the size change
   * instead: widening from 1.0 to 1.5 moves the elements with greater X by 0.5. The size is set
   * last, because the deltas are computed from the old width and height.
   */
  private void setElementDimensions(double w, double h, double x, double y) {
  
    boolean fromCrossTabSection = 
       sellerio.reportdesigner.report.crosstab.CrossTabHelper.isElementFromCrossTabSection(
            reportMain.report, elt );

    if( fromCrossTabSection )
    {    
      sellerio.reportdesigner.report.crosstab.CrossTabHelper.adjustAllElementsWithGreaterX(
          reportMain.selectedPanel, elt, w - elt.getWidth() );
      sellerio.reportdesigner.report.crosstab.CrossTabHelper.adjustReportElementsByDeltaY(
          reportMain.selectedPanel, elt, h - elt.getHeight() );

      reportMain.repaintPanel();
    }
    else
    {
      elt.setX( x );
      elt.setY( y );
    }

    elt.setWidth( w );
    elt.setHeight( h );
  }

  /**
   * Only the Apply button saves; afterwards dragged-object state is cleared.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == applyButton) {
      saveChanges();
      reportMain.clearAllDraggedObjects();  
    }
  }
}
