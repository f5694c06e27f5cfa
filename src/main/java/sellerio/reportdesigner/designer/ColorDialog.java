/*
 * Provides a modal dialog that picks a background, font or border color and applies it to the
 * selected report object when OK is pressed. When transparency is allowed, the constructor builds
 * a panel with a color button, a transparent checkbox and a hex field; actionPerformed,
 * itemStateChanged and hexUpdated keep these three in step. Otherwise setDialogVisible opens only
 * a bare chooser and applies its result as a font color. On OK, option picks the property and the
 * target is chosen in this order: group formatting, design mode, a cell in a table or section,
 * then a column's per-row formatted cell. The static showDialog builds a chooser with swatch, HSB
 * and RGB panels and returns null when cancelled.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import sellerio.common.swing.ColorButton;
import sellerio.common.swing.HexPanel;
import sellerio.common.swing.HexUpdateEvent;
import sellerio.common.swing.HexUpdateEventListener;
import sellerio.common.swing.JRGBChooserPanel;
import sellerio.common.swing.JSwatchChooserPanel;
import sellerio.common.swing.color.DefaultHSBChooserPanel;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.internal.ReportUtil;

public class ColorDialog extends JDialog implements ActionListener, ItemListener, HexUpdateEventListener
{
  private static final Logger LOGGER = Logger.getLogger(ColorDialog.class.getName());
  /**
   * Package-visible button that shows the color being chosen; OK commits the button's color, not
   * currentColor.
   */
  ColorButton colorButton;
  private JButton okButton;
  private JButton cancelButton;
  private JCheckBox transparentCheck;
  private HexPanel hexPanel;
  private ReportMain reportMain;  
  /**
   * When false, init is never run and setDialogVisible takes the chooser-only path.
   */
  private boolean isTransparentEnabled = false;  
  private Color  initColor;
  /**
   * Null here at construction means the dialog starts with the transparent box checked.
   */
  private Color  currentColor;
  private boolean isTransparent = false;
  /**
   * Any value other than 1, 2 or 3 applies nothing on OK, but the dialog still closes and is
   * marked modified.
   */
  private int option; //1=BackgroundColor, 2=Foreground, 3=BorderColor
  /**
   * Row index passed to getFormatCell and FormattedCell when the selection is a report column.
   */
  private int    row = 0;
  /**
   * Path of sub-table indexes from the first report table down to the selection's table; also
   * passed to the section lookups.
   */
  private Vector<Integer> tree;
  /**
   * Set only on OK, so isModified tells OK apart from Cancel or closing.
   */
  private boolean modified = false;
  /**
   * Passed unchanged to every background-color setter.
   */
  private boolean forLine = false;
      

  public ColorDialog(ReportMain reportMain,
                     boolean    isTransparentEnabled,
                     int        option,
                     Color      initColor)
  {
    // Delegates with row 0 and a null tree, for targets that need neither.
    this(reportMain, isTransparentEnabled, option, initColor, 0, null);
  }

  public ColorDialog(ReportMain reportMain,
                     boolean    isTransparentEnabled,
                     int        option,
                     Color      initColor,
                     int        row,
                     Vector<Integer> tree)
  {
    this(reportMain, isTransparentEnabled, option, initColor, row, tree, false);
  }

  public ColorDialog(ReportMain reportMain,
                     boolean    isTransparentEnabled,
                     int        option,
                     Color      initColor,
                     int        row,
                     Vector<Integer> tree,
                     boolean    forLine)
  {
    // The final true makes the dialog modal, so showing it blocks the caller until it closes.
    super(reportMain, LanguageEncoder.getText("Set Color ..."), true);
    this.reportMain = reportMain;
    this.isTransparentEnabled = isTransparentEnabled;
    this.option = option;
    this.initColor = initColor;
    this.row = row;
    this.tree = tree;
    this.forLine = forLine;
    // new Color(int) drops the alpha of getRGB, so the copy is always opaque: a 0x80FF0000 start
    // color becomes 0xFFFF0000.
    currentColor = initColor == null?null:new Color(initColor.getRGB());  
    if(option == 2)
    {
      // A font color never starts as null; it falls back to black, so the transparent box starts
      // unchecked.
      currentColor = initColor == null?Color.black:new Color(initColor.getRGB());
    }
    // Only the transparency-enabled dialog gets its own widgets and position; the other mode
    // relies on showDialog.
    if(isTransparentEnabled)
    {
      init();
      setPosition();
    }
  }
  
  private void setPosition()
  {
    // Packing first gives the dialog its real size, so centering over the parent is correct.
    this.pack();    
    this.setLocationRelativeTo(this.getParent());
  }

  private void init()
  {
    setBackground(Color.lightGray); 
    JPanel colorPanel = new JPanel();
    colorPanel.setLayout(new BorderLayout());
    colorPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Set Color ...")));   
    JPanel p1 = new JPanel();
    p1.setLayout(new FlowLayout(FlowLayout.LEFT));   
    p1.add(new JLabel(LanguageEncoder.getText("Current Color :")));
    p1.add(colorButton = new ColorButton(LanguageEncoder.getText("Click")));
    colorButton.addActionListener(this); 
    // The hex panel must exist before setColor below, because setColor reads it.
    hexPanel = new HexPanel(currentColor);
    hexPanel.addHexUpdateEventListener(this);
    // Transparency at start is taken from whether the color is null.
    isTransparent = this.currentColor == null;
    if(!isTransparent)
      setColor(this.currentColor);
    p1.add(transparentCheck = new JCheckBox(LanguageEncoder.getText("Transparent"), isTransparent));  
    transparentCheck.addItemListener(this); 
    // Both editors are disabled while transparent, since no color applies.
    colorButton.setEnabled(!isTransparent);
    hexPanel.getTxtHexCode().setEnabled(!isTransparent);
     
    // Uses the string-constraint form of add with BorderLayout position names.
    colorPanel.add("Center", p1);   
    colorPanel.add("South", hexPanel);
    JPanel p2 = new JPanel();       
    p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
    okButton = new JButton(LanguageEncoder.getText("OK"));
    okButton.addActionListener(this);   
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);  
    p2.add(okButton);
    p2.add(cancelButton);
    JPanel contentPane = (JPanel)this.getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add("Center", colorPanel);
    contentPane.add("South", p2);

    this.pack();
  }
  
  /**
   * Returns null while transparent; the setters called on OK receive that null as "no color".
   */
  public Color getColor()
  {
    if(isTransparent)
      return null;
    return currentColor;
  }
  
  /**
   * A null color is ignored, so the button keeps its previous color. The hex text is rewritten
   * only when the change did not come from the hex field itself and differs from it, so the field
   * the user is typing in is not overwritten.
   */
  public void setColor(Color color)
  {
    if(color == null)
    	return;
    setButtonColor(color);
    if(!hexPanel.isHexField() && !color.equals(hexPanel.getUpdatedColor()))
      hexPanel.updateTxtHexcode(color);   
  }
  
  private Color getButtonColor()
  {
    return colorButton.getColor();
  }
  
  private void setButtonColor(Color color)
  {
    colorButton.setColor(color);
  }
  
  /**
   * With transparency enabled, this is plain visibility. Otherwise it shows the chooser at once
   * and always applies the result as a font color, whatever option holds. A cancelled chooser
   * returns null, so initColor is applied again.
   */
  public void setDialogVisible(boolean b)
  {
    if(isTransparentEnabled)
      super.setVisible(b);
    else
    {
      currentColor = showDialog(this.reportMain, LanguageEncoder.getText("Set Color ..."),
                                this.currentColor); 
      if(currentColor == null)
        currentColor = initColor;   
      
      // Group formatting applies through the ruler panel; otherwise the selected object is changed
      // and its panel repainted.
      if (this.reportMain.groupFormatFlag())
      {
        this.reportMain.designPanel.rulerPanel.groupFormatSetFontColor(getColor());
        this.reportMain.setModified();
      }
      else
      {
        this.reportMain.selectedObject.setFontColor(getColor());
        this.reportMain.setModified();
        this.reportMain.selectedPanel.repaintPanel();
      }
    }             
  }
  
  /**
   * Toggling the box enables or disables the editors. On uncheck, the hex text is resynced to the
   * button color in case they drifted apart.
   */
  public void itemStateChanged(ItemEvent e)
  {
    colorButton.setEnabled(!transparentCheck.isSelected());
    hexPanel.getTxtHexCode().setEnabled(!transparentCheck.isSelected());
    isTransparent = transparentCheck.isSelected();
    if(!isTransparent && !getButtonColor().equals(hexPanel.getUpdatedColor()))
      hexPanel.updateTxtHexcode(getButtonColor());
  }

  public void actionPerformed(ActionEvent e)
  {
    // Clears the hex-origin flag so that any setColor from here may rewrite the hex text.
    hexPanel.setIsHexField(false);
    if(e.getSource() == colorButton)
    {
      // Cancelling returns null; setColor then ignores it and the button keeps its color, and OK
      // reads the button anyway.
      currentColor = showDialog(this.reportMain, LanguageEncoder.getText("Set Color ..."),
                                getButtonColor());
      
      setColor(currentColor);
    }
    if(e.getSource() == okButton)
    {     
      // The committed value comes from the checkbox and the button, never from the hex text
      // directly.
      isTransparent = transparentCheck.isSelected();
      currentColor = getButtonColor();
      // The button color goes into the recent list even when transparent is checked.
      this.reportMain.addRecentColor(currentColor);

      // Font color. For group formatting, only design mode changes the ruler, but the report is
      // marked modified either way.
      if(option == 2)
      {             
        if(this.reportMain.groupFormatFlag())
        {        
          if(this.reportMain.isDesignMode)
            this.reportMain.designPanel.rulerPanel.groupFormatSetFontColor(getColor());
        
          this.reportMain.setModified();
        }
        else
        {
          if(this.reportMain.isDesignMode)
          {    
            this.reportMain.selectedObject.setFontColor(getColor());
          }
          else if(this.reportMain.selectedObject instanceof ReportCell)
          {                                  
            ReportElement elt = this.reportMain.selectedPanel.getElement();
            if(elt instanceof ReportTable)
              this.reportMain.selectedObject.setFontColor(getColor());
            else if(elt instanceof ReportSection)
            {   
              if(!((ReportSection)elt).hasSectionCell(
                   (ReportCell)this.reportMain.selectedObject, tree) &&
                 !((ReportSection)elt).hasFormattedCell(
                 (ReportCell)this.reportMain.selectedObject, tree))
              {      
                // The copy keeps the ColumnHeader type so header-specific fields survive copy.
                if(this.reportMain.selectedObject instanceof ColumnHeader)
                {                                
                  ColumnHeader newCell = new ColumnHeader();
                  newCell.copy((ColumnHeader)this.reportMain.selectedObject);
                  newCell.setFontColor(getColor());
                  ((ReportSection)elt).addFormattedCell(newCell, 
                       (ReportCell)this.reportMain.selectedObject, tree);
                }
                else
		{
                  ReportCell newCell = new ReportCell();
                  newCell.copy((ReportCell)this.reportMain.selectedObject);
                  newCell.setFontColor(getColor());
                  ((ReportSection)elt).addFormattedCell(newCell, 
                     (ReportCell)this.reportMain.selectedObject, tree);                  
		}
              }
              else
	      {
                this.reportMain.selectedObject.setFontColor(getColor());
	      }
            }
          }
          else if(this.reportMain.selectedObject instanceof ReportColumn)
          {
            try
            {
              // For a column, the row's format cell is wrapped in a FormattedCell, colored and
              // added to the column, then mirrored onto the first report table.
              ReportElement relt = ((ReportColumn)this.reportMain.selectedObject).getFormatCell(row);
              if(relt instanceof ReportCell)
              {
                FormattedCell cell = new FormattedCell((ReportCell)relt, row);
                cell.setFontColor(getColor());
                ((ReportColumn)this.reportMain.selectedObject).addFormattedCell(cell);
                ReportTable mainTable = this.reportMain.report.getReportTables().elementAt(0);
                ReportTable table = mainTable;
                int i;
                // Walks the tree path: each index selects a sub-table while the current table is a
                // tree table. For example, [2, 0] gives subtable 2, then that table's subtable 0.
                for(i=0;i<tree.size();i++)
                {
                  if(table instanceof ReportTreeTable)
                    table = ((ReportTreeTable)table).getSubTable((tree.elementAt(i)).intValue());
                }
                
                // Empty-bodied search by identity; i stops at the index of the selected column in
                // the nested table.
                for(i=0;i<table.getColumnCount() && 
                  table.getColumn(i) != this.reportMain.selectedObject;i++);
                // The index found in the nested table is applied to the top table's column, with
                // row and tree locating the nested position.
                mainTable.getColumn(i).addFormattedCell(row, tree, cell);
              }
            }
            catch(Exception ex)
            {
                // Failures are logged only at FINEST; the report is still marked modified and the
                // dialog still closes.
                LOGGER.log(Level.FINEST, "Failed to perform action with report column", ex);
            }
          }

          this.reportMain.setModified();
          this.reportMain.repaintPanel(this.reportMain.selectedPanel);
        }
      }
      else if(option == 1)
      {
        if(this.reportMain.groupFormatFlag())
        {        
          if(this.reportMain.isDesignMode)
            this.reportMain.designPanel.rulerPanel.groupFormatSetBackgroundColor(getColor(), forLine);
        
          this.reportMain.setModified();  
        }
       else
       {
          if(this.reportMain.isDesignMode)
          { 
            ReportUtil.setBgColor(this.reportMain.selectedObject, getColor(), forLine);	       
          }
          else if(this.reportMain.selectedObject instanceof ReportCell)
          {                                             
            ReportElement elt = this.reportMain.selectedPanel.getElement();
            if(elt instanceof ReportTable)
	    {		
              ReportUtil.setBgColor(this.reportMain.selectedObject, getColor(), forLine);
	    }
            else if(elt instanceof ReportSection)
            {
              if(!((ReportSection)elt).hasSectionCell(
                  (ReportCell)this.reportMain.selectedObject, tree) &&
                 !((ReportSection)elt).hasFormattedCell(
                 (ReportCell)this.reportMain.selectedObject, tree))
              {
                if(this.reportMain.selectedObject instanceof ColumnHeader)
	        {
                  ColumnHeader newCell = new ColumnHeader();
                  newCell.copy((ColumnHeader)this.reportMain.selectedObject);
                  ReportUtil.setBgColor(newCell, getColor(), forLine);
                  ((ReportSection)elt).addFormattedCell(newCell, 
                    (ReportCell)this.reportMain.selectedObject, tree);
		}
                else
		{
                  ReportCell newCell = new ReportCell();
                  newCell.copy((ReportCell)this.reportMain.selectedObject);
                  ReportUtil.setBgColor(newCell, getColor(), forLine);
                  ((ReportSection)elt).addFormattedCell(newCell, 
                     (ReportCell)this.reportMain.selectedObject, tree);
		}
              }
              else
                ReportUtil.setBgColor(this.reportMain.selectedObject, getColor(), forLine);
            }
          }
          else if(this.reportMain.selectedObject instanceof ReportColumn)
          {
            try
            {
              ReportElement relt = ((ReportColumn)this.reportMain.selectedObject).getFormatCell(row);
              if(relt instanceof ReportCell)
              {
                FormattedCell cell = new FormattedCell((ReportCell)relt, row);
                ReportUtil.setBgColor(cell, getColor(), forLine);
                ((ReportColumn)this.reportMain.selectedObject).addFormattedCell(cell);
                ReportTable mainTable = this.reportMain.report.getReportTables().elementAt(0);
                ReportTable table = mainTable;
                int i;
                for(i=0;i<tree.size();i++)
                {
                  if(table instanceof ReportTreeTable)
                    table = ((ReportTreeTable)table).getSubTable((tree.elementAt(i)).intValue());
                }
                
                for(i=0;i<table.getColumnCount() && 
                  table.getColumn(i) != this.reportMain.selectedObject;i++);
                mainTable.getColumn(i).addFormattedCell(row, tree, cell);
              }
            }
            catch(Exception ex)
            {
                LOGGER.log(Level.FINEST, "Failed to perform action with report column", ex);
            }
          }
          
          this.reportMain.setModified();
          this.reportMain.repaintPanel(this.reportMain.selectedPanel);  
        }                
      }
      else if(option == 3)
      {
        if(this.reportMain.groupFormatFlag())
        {        
          if(this.reportMain.isDesignMode)
            this.reportMain.designPanel.rulerPanel.groupFormatSetBorderColor(getColor());
        
          this.reportMain.setModified();
        }
        else
        {
          if(this.reportMain.isDesignMode)
          {    
            this.reportMain.selectedObject.setBorderColor(getColor());
          }
          else if(this.reportMain.selectedObject instanceof ReportCell)
          {            
            ReportElement elt = this.reportMain.selectedPanel.getElement();
            if(elt instanceof ReportTable)
              this.reportMain.selectedObject.setBorderColor(getColor());
            else if(elt instanceof ReportSection)
            {   
              if(!((ReportSection)elt).hasSectionCell(
                  (ReportCell)this.reportMain.selectedObject, tree) &&
                 !((ReportSection)elt).hasFormattedCell(
                 (ReportCell)this.reportMain.selectedObject, tree))
              {
                if(this.reportMain.selectedObject instanceof ColumnHeader)
                {
                  ColumnHeader newCell = new ColumnHeader();
                  newCell.copy((ColumnHeader)this.reportMain.selectedObject);
                  newCell.setBorderColor(getColor());
                  ((ReportSection)elt).addFormattedCell(newCell, 
                       (ReportCell)this.reportMain.selectedObject, tree);
                }
                else
                {
                  ReportCell newCell = new ReportCell();
                  newCell.copy((ReportCell)this.reportMain.selectedObject);
                  newCell.setBorderColor(getColor());
                  ((ReportSection)elt).addFormattedCell(newCell, 
                     (ReportCell)this.reportMain.selectedObject, tree);
                }
              }
              else
                this.reportMain.selectedObject.setBorderColor(getColor());
            }
          }
          else if(this.reportMain.selectedObject instanceof ReportColumn)
          {
            try
            {
              ReportElement relt = ((ReportColumn)this.reportMain.selectedObject).getFormatCell(row);
              if(relt instanceof ReportCell)
              {
                FormattedCell cell = new FormattedCell((ReportCell)relt, row);
                cell.setBorderColor(getColor());
                ((ReportColumn)this.reportMain.selectedObject).addFormattedCell(cell);
                ReportTable mainTable = this.reportMain.report.getReportTables().elementAt(0);
                ReportTable table = mainTable;
                int i;
                for(i=0;i<tree.size();i++)
                {
                  if(table instanceof ReportTreeTable)
                    table = ((ReportTreeTable)table).getSubTable((tree.elementAt(i)).intValue());
                }
                
                for(i=0;i<table.getColumnCount() && 
                  table.getColumn(i) != this.reportMain.selectedObject;i++);
                mainTable.getColumn(i).addFormattedCell(row, tree, cell);
              }
            }
            catch(Exception ex)
            {
                LOGGER.log(Level.FINEST, "Failed to perform action with report column", ex);
            }
          }
          
          this.reportMain.setModified();
          this.reportMain.repaintPanel(this.reportMain.selectedPanel);
        }
      }
      
      // Every OK ends here. In design mode, undo is enabled through group formatting or through
      // the menu bar.
      setVisible(false);
      if(this.reportMain.isDesignMode)
      {
        if(this.reportMain.groupFormatFlag())
          this.reportMain.setIsUndoEnabled(true);
        else
          this.reportMain.menuBar.setUndoEnabled(true);
      }
      // Set even when the column branch logged an exception.
      modified = true;
      dispose(); 
    }
    else if(e.getSource() == cancelButton)
    {
      // Cancel restores the start color; getColor then returns initColor, which may itself be
      // null.
      isTransparent = false;
      currentColor = initColor;
      setVisible(false);
      dispose(); 
    }
  }
  
  /**
   * True only after OK has been pressed.
   */
  public boolean isModified()
  {
    return modified;
  }
  
  /**
   * Replaces the default chooser panels with three: a swatch panel fed by reportMain's recent
   * colors, HSB, and RGB.
   */
  private static JColorChooser getColorChooser(ReportMain reportMain, Color initColor) 
  {
    JColorChooser colorChooser = new JColorChooser();
    AbstractColorChooserPanel newPanels[] = new AbstractColorChooserPanel[] 
       { new JSwatchChooserPanel(reportMain.getRecentColorArray()),
         new DefaultHSBChooserPanel(),new JRGBChooserPanel() };
    colorChooser.setChooserPanels(newPanels);
    colorChooser.setColor(initColor);
    
    return colorChooser;
  }

  /**
   * createDialog wires okTracker to OK and nothing to Cancel. The dialog is modal, so setVisible
   * blocks, and the tracker's color is non-null only if OK was pressed.
   */
  public static Color showDialog(ReportMain reportMain, String title, Color initColor)
  {
    JColorChooser pane = getColorChooser(reportMain, initColor); 
    ColorTracker okTracker = new ColorTracker(pane);
    JDialog dialog = JColorChooser.createDialog(reportMain, title,
      true, pane, okTracker, null);
      
    dialog.setVisible(true);

    return okTracker.getColor();
  }

  // Records the chooser's color when OK is pressed; stays null on cancel
  static class ColorTracker implements ActionListener, Serializable
  {
    JColorChooser chooser;
    Color         color;

    public ColorTracker(JColorChooser c)
    {
      chooser = c;
    }

    public void actionPerformed(ActionEvent e)
    {
      // Reads the chooser at the moment OK is pressed.
      color = chooser.getColor();
    }

    public Color getColor()
    {
      return color;
    }
  }

  /**
   * Marks the change as hex-originated so setColor updates only the button. OK then commits that
   * button color.
   */
  public void hexUpdated(HexUpdateEvent evt)
  {
    hexPanel.setIsHexField(true);
    setColor(hexPanel.getUpdatedColor());
  }
}
