/*
 * Modal dialog for chart-wide text settings: font resize ratio, Java 2D text rotation, an optional
 * cap on displayed characters, and runtime text substitution pairs kept in the chart's value
 * table. The fields start from the chart's current values. The rotation checkbox writes through to
 * the chart at once, while the other settings are applied only on OK. OK also writes each
 * deleteList entry back as a key mapped to itself before adding the typed original and replacement
 * pair. Cancel closes the replacement list and the dialog without applying the pending values.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
*   Allow user to specify the text display characters and resize ratio
*/

public class TextPropertiesDialog extends QbDialog{

    private static final Logger LOGGER = Logger.getLogger(TextPropertiesDialog.class.getName());    
    
	/**
	 * Column width of the original and replacement text fields.
	 */
	static final int LEN=15;
	JTextField ratioText;
	JTextField maxDisplayChar;
	JTextField originalText;
	JTextField replacingText;
	TextReplacementList textList;
    JButton okButton,cancelButton;
    JButton listButton;
    JCheckBox checkJ2DRotate;
    JCheckBox checkMaxDisplayChar;
    Chart chart;
    ChartMain chartMain;
    /**
     * Guards itemStateChanged against re-entry from item events raised while it updates the
     * checkboxes.
     */
    private boolean disableListener=false;
    /**
     * Reset each time the replacement list is first opened.
     */
    Vector<String> deleteList=new Vector<>();
    
	public TextPropertiesDialog(ChartMain frame , String title){
		super(frame, title, true);
		chartMain=frame;
		chart=chartMain.chart;
        init();
	}
	
	private void init() {  
        setBackground(Color.lightGray);
        
        ratioText=new JTextField(Float.valueOf(chart.getFontResizeRatio()).toString(),5);
        maxDisplayChar=new JTextField(Integer.valueOf(chart.getCutOffThresholdForText()).toString(),5);        
        checkJ2DRotate= new JCheckBox(LanguageEncoder.getText("use Java 2D Rotate Text"),chart.isJ2DRotateEnabled());
        // The cap is treated as on when the chart's threshold is zero or more; OK stores -1 to
        // switch it off.
        checkMaxDisplayChar=new JCheckBox(LanguageEncoder.getText("Set Max Display Characters"), chart.getCutOffThresholdForText()>=0);
        originalText=new JTextField(LEN);
        replacingText=new JTextField(LEN);
        listButton=new JButton(LanguageEncoder.getText("List..."));
        okButton=new JButton(LanguageEncoder.getText("OK"));
        cancelButton=new JButton(LanguageEncoder.getText("Cancel"));
        
		ratioText.addActionListener(this);
		maxDisplayChar.addActionListener(this);
		checkJ2DRotate.addItemListener(this);
		checkMaxDisplayChar.addItemListener(this);
		originalText.addActionListener(this);
		replacingText.addActionListener(this);
		listButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		/* ------------------------------ */
		/*        Layout the Panel        */
		/* ------------------------------ */
		BorderPanel resizePanel=new BorderPanel(LanguageEncoder.getText("Font Resize"));
		resizePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		resizePanel.add(new Label(LanguageEncoder.getText("Resize Ratio"), Label.LEFT));
		resizePanel.add(ratioText);
		
		BorderPanel rotatePanel=new BorderPanel(LanguageEncoder.getText("Rotate"));
		rotatePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		rotatePanel.add(checkJ2DRotate);
		
		BorderPanel maxCharPanel=new BorderPanel(LanguageEncoder.getText("Max Display Characters"));
		maxCharPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		maxCharPanel.add(checkMaxDisplayChar);
		maxCharPanel.add(maxDisplayChar);
		
		BorderPanel titlePanel=new BorderPanel(LanguageEncoder.getText("Runtime Text Substitution"));
		titlePanel.setLayout(new GridLayout(2,1));
		titlePanel.add(new JLabel(LanguageEncoder.getText("Original Text"),JLabel.LEFT));
		titlePanel.add(originalText);
		titlePanel.add(new JLabel(LanguageEncoder.getText("Subsitute With (Runtime Only)"),JLabel.LEFT));
		titlePanel.add(replacingText);		

		//button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(listButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);			
	
		JPanel topPanel=new JPanel(new GridLayout(3,1));
		topPanel.add(resizePanel);
		topPanel.add(rotatePanel);
		topPanel.add(maxCharPanel);		
		JPanel cop = (JPanel)getContentPane();
		cop.add("North",topPanel);
		cop.add("Center",titlePanel);
		cop.add("South",buttonPanel);							
		pack();
		setSize(getPreferredSize());
		
		// Syncs the enabled state at start-up, which also writes the chart's current rotate
		// setting back to it.
		itemStateChanged(null);
	}
	
    public void itemStateChanged(ItemEvent e) {
    	if (disableListener)
    		return;
    		
    	disableListener=true;
    	// Rotation is applied to the chart immediately, so Cancel does not undo it.
    	setRotateEnabled(checkJ2DRotate.isSelected());
    	maxDisplayChar.setEnabled(checkMaxDisplayChar.isSelected());
    	disableListener=false;
    }
    
    public void setRotateEnabled(boolean b) {
        checkJ2DRotate.setSelected(b);
        chart.setJ2DRotateEnabled(b);
    }
    
    
    public void actionPerformed(ActionEvent e) {
    	Object source=e.getSource();
    	if (source== listButton) {
    		// The replacement list is created once and reused, shown again and brought forward on
    		// later clicks.
    		if (textList==null){
    			    deleteList=new Vector<>();
    			    textList=new TextReplacementList(this);    				
    				textList.setVisible(true);
    		} else {
    			textList.setVisible(true);
    			textList.toFront();
    		}
    		return;
    	} 
    	else if (source==okButton) {
    		if (textList!=null){
    			textList.close();
    		}
    	    // Each entry in deleteList is stored mapped to itself.
    	    if (deleteList!= null){
    	    	for (int i=0;i<deleteList.size();i++){
    	    		chart.valueTable.addUniqueKeyValue(deleteList.elementAt(i),deleteList.elementAt(i));
    	    	}
    	    }
    	    
    	    // The typed pair is added on every OK, whatever the two fields hold.
    	    chart.valueTable.addUniqueKeyValue(originalText.getText(), replacingText.getText());

            try {
                // An unparsable ratio leaves the old ratio in place and is only logged at FINEST
                // level.
                chart.setFontResizeRatio(Float.parseFloat(ratioText.getText()));
            } catch (NumberFormatException ex) {
                //Invalid number, keep old ratio
                LOGGER.log(Level.FINEST, "Invalid number, keeping old resize ratio", ex);
            }
            
            // With the cap checked an unparsable number keeps the old threshold; unchecked stores
            // -1.
            if (checkMaxDisplayChar.isSelected()) {
                try {
                    chart.setCutOffThresholdForText(Integer.parseInt(maxDisplayChar.getText()));
                } catch (NumberFormatException ex) {
                    //Invalid number, keep old threshold
                    LOGGER.log(Level.FINEST, "Invalid number, keeping old cutoff threshold",ex);
                }
            } else {
            	chart.setCutOffThresholdForText(-1);
            }

            chartMain.setModified();
            setVisible(false);
            dispose();
            // Both legends are marked invalid before the repaint so the new text settings are
            // picked up.
            chartMain.chartPanel.chart.legend.invalidate();
            chartMain.chartPanel.chart.legend2.invalidate();            
            chartMain.chartPanel.paint();
    	}
    	else if (source==cancelButton) {
    		if (textList!=null){
    			textList.close();
    		}
    		setVisible(false);
    		dispose();
    	}	
    }
}
