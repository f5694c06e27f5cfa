/*
 * Modal dialog for editing a report column's alternate ("second") format: whether dual colours are
 * on, what switches rows to it (a fixed row index, a row break, or a change in the values of
 * chosen columns), an optional style class name, a background colour and a font. The constructor
 * copies the column's current settings into fields and builds the controls. itemStateChanged keeps
 * the controls' enabled state in step. OK checks the input, writes it back into the fields and
 * sets modified. The caller reads the result through the package-level getters once the dialog has
 * closed. In crosstab reports only the column-value mode is offered, and only columns flagged as
 * row breaks are listed.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.util.ColInfo;

public class DualColorsDialog extends JDialog implements ActionListener, ItemListener { 
	
	private static final Logger LOGGER = Logger.getLogger(DualColorsDialog.class.getName());
	
	private JButton bgColorButton;	
	private JButton fontStyleButton;

	private JButton okButton;
	private JButton cancelButton;
	
	private JCheckBox dualCheck;
	private JCheckBox styleCheck;
	private JTextField styleNameField;
	
	private JRadioButton rowIndexButton;
	private JRadioButton rowBreakButton;
	private JRadioButton columnValueButton;
	
	private JTextField indexField;
	
	private JList columnList;
	
	/**
	 * May be null, in which case the defaults set in init are kept.
	 */
	private ReportColumn column;
	private ReportMain reportMain; 

    private ColorDialog bgColorDialog;
    
    private SetFontDialog setFontDialog;
	
    /**
     * Working values returned by the getters; they start from the column's settings and change
     * only when OK passes validation.
     */
    private Color bgColor;
    private Color fontColor;
    private boolean isUnderline;
    private Font font;
    
    /**
     * A value of 0 means row-index mode is off; a value above 0 preselects that radio button and
     * ticks the dual checkbox.
     */
    private int rowIndex;
    private boolean rowBreak;
    /**
     * Holds indices into reportMain.report.colInfo, not list positions; null means column-value
     * mode is off.
     */
    private int[] colInfoIndex;
    
    /**
     * Lets the caller tell an accepted OK apart from Cancel or closing the window.
     */
    private boolean modified = false;
    
	private String styleName;
	
	/**
	 * Maps each position in columnList to its index in report.colInfo. For example, if only
	 * colInfo entries 1 and 4 are row breaks in a crosstab, this is {1, 4}, so list row 1 stands
	 * for column 4.
	 */
	private int[] colInfo;
	
	public DualColorsDialog( ReportMain reportMain, ReportColumn column ) {
		// The final argument makes the dialog modal, so showing it blocks until OK or Cancel
		// closes it.
		super( (reportMain), LanguageEncoder.getText("Dual Colors ..."), true );
		this.reportMain = reportMain;
		this.column = column;
		init();
		// Runs after init so that pack sizes the window to the finished contents before it is
		// centred.
		setPosition();
	}
	
	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}
	
	private void init(){
		setBackground( Color.lightGray ); 

		this.bgColor = new Color( 233,233,233);
		this.fontColor = Color.black;
		
 		// Font adjustment defaults to true when no report is loaded.
 		boolean isAdjustFont = reportMain.report == null ? true : reportMain.report.isAdjustFont();
		this.font = new Font("Dialog", Font.PLAIN, QbUtil.getAdjustedFont(12,isAdjustFont));
		
		rowIndex = 0;
		rowBreak = false;
		colInfoIndex = null;
		styleName = "";
		// The column's stored second format overrides the defaults above.
		if( column != null ) {
			bgColor = column.getBgColor2();
			fontColor = column.getFontColor2();
			font = column.getFont2();
			isUnderline = column.isUnderline2();
			rowIndex = column.getAlternateRow();
			rowBreak = column.isDualColorOnRowBreak();
			colInfoIndex = column.getDualColorColInfoIndex();
			styleName = column.getStyleName2();
		}

		JPanel p1 = new JPanel();
		p1.setBorder( new TitledBorder( LanguageEncoder.getText("Set Dual Colors"))); 
		p1.setLayout( new BorderLayout());
		
		
		JPanel upperPanel = new JPanel();
		upperPanel.setLayout( new BorderLayout() );
		JPanel dualCheckPanel = new JPanel(new FlowLayout( FlowLayout.LEFT ));
		// The checkbox starts ticked if any of the three trigger modes is already set.
		dualCheckPanel.add( dualCheck = new JCheckBox( LanguageEncoder.getText("Enable Dual Colors"), (rowIndex > 0) || (rowBreak) || (colInfoIndex!=null)));
		dualCheck.addItemListener( this );
		
		JPanel stylePanel = new JPanel();
		stylePanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
		styleCheck = new JCheckBox( LanguageEncoder.getText("Use Div Style Class Name"), !styleName.equals("") );
		styleNameField = new JTextField( styleName, 20 );
		styleNameField.setEnabled( styleCheck.isSelected() );
		styleCheck.addItemListener(this);
		stylePanel.add( styleCheck );
		stylePanel.add( styleNameField );
		
		JPanel radioButtonPanel = new JPanel();
		radioButtonPanel.setBorder( new TitledBorder( "" ));
		radioButtonPanel.setLayout( new BorderLayout() );
		
		JPanel indexPanel = new JPanel();
		indexPanel.setLayout( new GridLayout( 1, 2 ));
		rowIndexButton = new JRadioButton( LanguageEncoder.getText("Row Index"), (rowIndex > 0) );
		rowIndexButton.addItemListener( this );
		indexField = new JTextField( rowIndex+"", 5 );
		// In crosstabs the row-index controls are still created but never added, so setDualEnabled
		// can use them without null checks.
		if( !isCrosstab() ) {
			indexPanel.add( rowIndexButton );
			indexPanel.add( indexField );
		}
			
		JPanel breakPanel = new JPanel();
		breakPanel.setLayout( new GridLayout( 1,2 ));
		rowBreakButton = new JRadioButton( LanguageEncoder.getText("Row Break"), rowBreak );
		if( !isCrosstab() )	breakPanel.add( rowBreakButton);
		
		JPanel columnPanel = new JPanel();
		columnPanel.setLayout( new GridLayout( 1, 2 ));
		columnValueButton = new JRadioButton( LanguageEncoder.getText("Column Value Change"), colInfoIndex!=null );
		columnValueButton.addItemListener( this );
		// Two passes over colInfo: the first counts the row-break columns to size the array, the
		// second fills it with their indices.
		if( isCrosstab() ) {
			columnPanel.add( new Label( "Column Value Change" ) );
			int ct = 0;
			for( ColInfo element : reportMain.report.colInfo ) {
				if( element.isRowBreak() ) ct++;
			}
			colInfo = new int[ct];
			ct = 0;
			for( int i = 0 ; i < reportMain.report.colInfo.length; i++ ) {
				if( reportMain.report.colInfo[i].isRowBreak() ) colInfo[ct++] = i;
			}
		}
		else { 
			columnPanel.add(	columnValueButton );
			// Outside crosstabs every column is listed, so list position and colInfo index are the
			// same.
			colInfo = new int[reportMain.report.colInfo.length];
			for( int i = 0 ; i < reportMain.report.colInfo.length; i++ ) {
				colInfo[i] = i;
			}
		}
		
		String[] columnNames = new String[colInfo.length];
		for( int i = 0 ; i < columnNames.length; i++ ) columnNames[i] = reportMain.report.colInfo[colInfo[i]].getName();
		columnList = new JList(columnNames);
		
		// Turns stored colInfo indices back into list positions; with colInfo {1, 4} and stored
		// {4}, temp becomes {1}.
		if( colInfoIndex != null ) {
			int[] temp = new int[colInfoIndex.length];
			for( int i = 0 ; i < colInfoIndex.length; i++ ) {
				for( int j = 0 ; j < colInfo.length; j++ ) {
					if( colInfoIndex[i] == colInfo[j] ) temp[i] = j;
				}
			}
			columnList.setSelectedIndices( temp );
		}
		columnPanel.add(  new JScrollPane( columnList ) );
		
		radioButtonPanel.add( indexPanel, BorderLayout.NORTH );
		radioButtonPanel.add( breakPanel, BorderLayout.CENTER );
		radioButtonPanel.add( columnPanel, BorderLayout.SOUTH );
		
		upperPanel.add( dualCheckPanel, BorderLayout.NORTH );
		upperPanel.add( stylePanel, BorderLayout.CENTER );
		upperPanel.add( radioButtonPanel, BorderLayout.SOUTH );
		
		
		JPanel optionPanel = new JPanel();
		optionPanel.setLayout( new GridLayout(1, 3, 5,5 ));
		optionPanel.add(bgColorButton = new JButton( LanguageEncoder.getText("Background Color"))); 
		bgColorButton.addActionListener( this );
		optionPanel.add(fontStyleButton = new JButton( LanguageEncoder.getText("Font Style And Size")) );
		fontStyleButton.addActionListener( this );
		
		// Grouping makes the three modes exclusive; crosstabs skip it because their radio buttons
		// are not shown.
		if( !isCrosstab() ) {
			ButtonGroup group = new ButtonGroup();
			group.add( rowIndexButton );
			group.add( rowBreakButton );
			group.add( columnValueButton );
		}
		
		p1.add( upperPanel, BorderLayout.CENTER);
		p1.add( optionPanel, BorderLayout.SOUTH);

		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		p2.add(okButton);
		p2.add(cancelButton);
		
		// Must come after every control has been created, since it reads and enables all of them.
		setDualEnabled();
		
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add( BorderLayout.CENTER, p1 );
		contentPane.add( BorderLayout.SOUTH, p2);

	}
	
	// report type 2 is a crosstab report
	private boolean isCrosstab() {
		return reportMain.report.reportType == 2;
	}
	
	/**
	 * Listens to the dual and style checkboxes and to the row-index and column-value radio
	 * buttons.
	 */
	public void itemStateChanged( ItemEvent e ) {
		setDualEnabled();	
	}
	
	private void setDualEnabled() {
		
		rowIndexButton.setEnabled( dualCheck.isSelected() );
		rowBreakButton.setEnabled( dualCheck.isSelected() );
		indexField.setEnabled( rowIndexButton.isSelected() );
		// Selecting row index while the value is still 0 puts 1 in the field, because 0 would mean
		// the mode is off.
		if( rowIndexButton.isSelected() && rowIndex == 0 ) {
			rowIndex = 1;
			indexField.setText( rowIndex+"" );
		}
		
		columnValueButton.setEnabled( dualCheck.isSelected() );
		// In crosstabs column value is the only mode, so the list depends on the dual checkbox
		// alone.
		columnList.setEnabled( dualCheck.isSelected() && (isCrosstab() || columnValueButton.isSelected()) );
		bgColorButton.setEnabled( dualCheck.isSelected() );
		fontStyleButton.setEnabled( dualCheck.isSelected() );
		
		styleNameField.setEnabled( styleCheck.isSelected() );
		
	}
	
    Color getBackgroundColor() {
        return bgColor;
    }

    Color getFontColor() {
        return fontColor;
    }
    
    Font getFontStyle() {
        return font;
    }
    
    boolean isUnderline() {
    	return isUnderline;
    }
    
    int getRowIndex() {
    	return rowIndex;
    }
    
    boolean getRowBreak() {
    	return rowBreak;
    }
    
    int[] getDualColorColInfoIndex() {
    	return colInfoIndex;
    }

    boolean isModified() {
    	return modified;
    }
	
    String getStyleName() {
    	return styleName;
    }
    
	/**
	 * The colour and font buttons open sub-dialogs and return; OK and Cancel both fall through to
	 * close this dialog, but only OK stores values.
	 */
	public void actionPerformed( ActionEvent e ){

		if( e.getSource() == bgColorButton ){
			// Created once and reused, so reopening it shows the previous choice.
			if( bgColorDialog == null) bgColorDialog = new ColorDialog(this.reportMain, true, 4, bgColor);
			bgColorDialog.setVisible(true);
			return;
		} else if (e.getSource() == fontStyleButton) {
			if( setFontDialog == null )
				setFontDialog = new SetFontDialog( this.reportMain, font, isUnderline, fontColor, 4 );
			setFontDialog.setVisible(true);
			return;
		} else if( e.getSource() == okButton ){
			
			// The style-name check comes before any field is changed, so returning here leaves
			// both the state and the open dialog as they were.
			if( styleCheck.isSelected() && styleNameField.getText().trim().equals("") ) {
				new JMessageDialog( this, LanguageEncoder.getText("Error"),
						LanguageEncoder.getText("Please specify the style class name!"));
				return;				
			}
			
			if( dualCheck.isSelected() ) { 
				if( rowIndexButton.isSelected() ) {
					try {
						// Text that is not an integer shows an error and keeps the dialog open.
						int tmpIndex = Integer.parseInt( indexField.getText() );
						rowIndex = tmpIndex;
					}
					catch( NumberFormatException ex ) {
						LOGGER.log(Level.FINEST, "Row Index: Invalid number", ex);
						new JMessageDialog( this, LanguageEncoder.getText("Error"), 
							LanguageEncoder.getText("Row Index: Integer Only!"));
						return;
					}
				}
				else rowIndex = 0;
				
				rowBreak = rowBreakButton.isSelected();
				// Outside crosstabs, a mode other than column value clears the column selection;
				// in crosstabs the list is always read.
				if( !(columnValueButton.isSelected() ) && !isCrosstab() ) { 
					colInfoIndex = null;
				}
				else {
					if( columnList.getSelectedIndices() == null || columnList.getSelectedIndices().length == 0  ) {
						new JMessageDialog( this, LanguageEncoder.getText("Warning"), 
								LanguageEncoder.getText("You must select at least one column which the value change is based on"));
						return;
					}
					// Turns the selected list positions back into report colInfo indices through
					// the colInfo map.
					colInfoIndex = new int[columnList.getSelectedIndices().length];
					for( int i = 0 ; i < columnList.getSelectedIndices().length; i++ ) {
						colInfoIndex[i] = colInfo[columnList.getSelectedIndices()[i]];
					}
				}
			} else {
				// With dual colours off, all three triggers are reset to their "off" values.
				rowIndex = 0;
				rowBreak = false;
				colInfoIndex = null;
			}
			
			modified = true;
			
			// The style name is trimmed, and stored as empty when its checkbox is off.
			styleName = styleNameField.getText().trim();
			if( !styleCheck.isSelected() ) styleName="";
			
            // Colour and font values are taken over only from sub-dialogs that were actually
            // opened.
            if( bgColorDialog != null ) bgColor = bgColorDialog.getColor();
            if( setFontDialog != null ) {
	            font = setFontDialog.getFont();
	            fontColor = setFontDialog.getFontColor();
	            isUnderline = setFontDialog.isUnderline();
            }
            // Undo is switched on through ReportMain when groupFormatFlag is set, and through its
            // menu bar otherwise.
            if( reportMain.groupFormatFlag() )
            	reportMain.setIsUndoEnabled(true);
            else
            	reportMain.menuBar.setUndoEnabled(true);
		}
		// Reached by OK after a successful store and by Cancel; the colour and font buttons
		// returned earlier.
		setVisible(false);
		dispose();
	}

}
