/*
 * Modal dialog that creates or edits one control line on the chart held by a ChartMain. The
 * constructor builds an inner form panel whose rows depend on the chart (series, hi-low value,
 * stack side, circular style, secondary axis), then loads the given line, or defaults when it is
 * null, through displayLine. Both buttons are routed through the dialog's actionPerformed to the
 * panel. OK writes the form back via getControlLine, which edits the passed line in place or asks
 * the chart's line set for a new one, then refreshes the legend and marks the chart modified.
 * Cancel clears curDataLine, so callers read the outcome from getDataLine after the dialog closes.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import sellerio.chart.CAnnotation;
import sellerio.chart.Chart;
import sellerio.chart.ControlLine;
import sellerio.chart.DataLine;
import sellerio.chart.HiLowMap;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.IAnnotation;

/**
 *  Bring up a dialog that allows the user to define a control line on the chart.
 */
public class ControlLineDialog extends QbDialog {
     private final static Logger LOGGER = Logger.getLogger(ControlLineDialog.class.getName());

     /**
      * Placeholder put at index 0 of the line type combo; selecting it makes getControlLine return
      * null instead of a line.
      */
     final static String NONE = "none"; 

     Chart chart;
     ChartMain chartmain;
     /**
      * Checked only when OK is pressed; when true, chart.newSurface() runs before the line is
      * written back, and the flag is then reset.
      */
     boolean callNewSurface = false;
     /**
      * The line being edited. It is replaced by a new line when OK creates one and set to null on
      * Cancel, so after the dialog closes it is the result seen by getDataLine.
      */
     ControlLine curDataLine = null;
     ControlLinePanel controlLinePanel;
     JButton okButton;
     JButton cancelButton;

     public ControlLineDialog(ChartMain chartmain, ControlLine contLine) {
        super(chartmain, LanguageEncoder.getText("Define Control Line..."), true);
        setBackground(Color.lightGray);
        chart = chartmain.chart;
        this.chartmain = chartmain;
        curDataLine = contLine;

        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        bottomPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        bottomPanel.add(cancelButton=new JButton(LanguageEncoder.getText("Cancel")));

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        contentPane.add("South", bottomPanel);

        controlLinePanel = new ControlLinePanel();
        contentPane.add("Center", controlLinePanel);
        // The form is filled before the title text is selected, so the selection below covers the
        // loaded title rather than the default "New Line".
        controlLinePanel.displayLine(curDataLine);

        controlLinePanel.txt_title.setSelectionStart(0);
        controlLinePanel.txt_title.
                       setSelectionEnd(controlLinePanel.txt_title.getText().length());
        this.pack();
        // Sizing happens after pack so that the rows added conditionally by the panel are counted.
        this.setSize(this.getPreferredSize());
    }

    DataLine getDataLine() {
        return curDataLine;
    }

    /**
     *  Does not search for what fired the event;
     *  just calls controlLinePanel.actionPerformed directly.
     */
    public void actionPerformed(ActionEvent e) {
        controlLinePanel.actionPerformed(e);
    }

	/**
	 * Skips negative or out-of-range column indices, so a hi-low role with no column (for example
	 * -1) adds no item and the combo can hold fewer than four entries.
	 */
	private void addHiLowValue(JComboBox choice, int v)
	{
		if(v >= 0 && v < chart.colData.length)
			choice.addItem(chart.colData[v].getName() );
	}

	private void addComponent(JPanel p, Component c, String label)
	{
		addComponent(p, c, null, label);
	}
	/**
	 * Each call wraps the optional label and one or two components in its own left-aligned row,
	 * which stacks as one line in the panel's vertical BoxLayout.
	 */
	private void addComponent(JPanel p, Component c, Component c2, String label)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		if(label != null)
			panel.add(new JLabel(label) );
		panel.add(c);
		if(c2 != null)
			panel.add(c2);
		p.add(panel);
	}

	/**
	 * Maps a stored value-column code to a column name: 1 is low, 2 is close, 3 is open, and any
	 * other code is hi. Returns null when that role's index is -1 or past the end of colData;
	 * findColumn performs the reverse mapping.
	 */
	private String findColumnName(int v)
	{
		int no;
		switch(v){
		case 1:
			no = chart.hilowCol.low;
			break;
		case 2:
			no = chart.hilowCol.close;
			break;
		case 3:
			no = chart.hilowCol.open;
			break;
		default:
			no = chart.hilowCol.hi;
			break;
		}
		if(no < chart.colData.length && no != -1)
			return chart.colData[no].getName();
		return null;
	}

	/**
	 * Linear search; returns -1 when the type is not in the map. displayLine adds 1, so an unknown
	 * type selects index 0, the NONE entry.
	 */
	private static int getMapIndex(int[] map, int linetype)
	{
		for(int i = 0; i < map.length; i++) {
			if(map[i] == linetype)
				return i;
		}
		return -1;
	}
    
    /**
     * The secondary-axis checkbox is created only under this test, and every later use of
     * checksubValue is guarded by the same test.
     */
    private boolean showSubValue() {
        return chart.mData2 != null;
    }

    private void invalidateLegend() {
        this.chartmain.invalidateLegend();
    }

	// Inner class.
	private class ControlLinePanel extends JPanel 
				implements ActionListener, ItemListener {
		JComboBox ch_series;
		JComboBox ch_value;
		JComboBox ch_linetype;
		SpinBox spin_thickness;
		JCheckBox checktitle;
		JCheckBox checkanno;
        JCheckBox checksubValue;
        JCheckBox checkcircular;
        JRadioButton check_neg;
        JRadioButton check_pos;
		JTextField txt_title;

		Color linecolor = Color.black;
		SpinBox line_value;
		int[] linetypeMap;

		public ControlLinePanel() {
			linetypeMap = ControlLine.linetypeMap;
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			addComponent(this, (txt_title=new JTextField("New Line", 20) ),
					 	LanguageEncoder.getText("Label"));
			addComponent(this,
				(line_value = new SpinBox(-3, 3)), 
				LanguageEncoder.getText("Standard deviation from average :"));
			line_value.setValue(1);
			line_value.setEnabled(false);
			// A series chooser is added only when there is more than one series to pick from: more
			// than one data dimension for ordinary charts, more than two for stacked ones.
			if((chart.dataDim > 1 && !chart.isStackType())
			   || chart.dataDim > 2 && chart.isStackType()) {
				addComponent(this, 
					(ch_series = new JComboBox()), 
					LanguageEncoder.getText("Series :"));
				Object []name = chart.colData[chart.mDataMap[0]].getFieldName();
				for(Object element : name){
					ch_series.addItem(element.toString());
				}
			}
			if(chart.isHiLow() ) {
				addComponent(this,
					(ch_value = new JComboBox()), 
					LanguageEncoder.getText("Value :"));
				addHiLowValue(ch_value, chart.hilowCol.hi);
				addHiLowValue(ch_value, chart.hilowCol.low);
				addHiLowValue(ch_value, chart.hilowCol.close);
				addHiLowValue(ch_value, chart.hilowCol.open);
			}
			if(chart.isStackType() ) {
				addComponent(this, 
					(check_pos = new JRadioButton(LanguageEncoder.getText("Positive"), true)),
					(check_neg = new JRadioButton(LanguageEncoder.getText("Negative"), false)),
					LanguageEncoder.getText("Stack line :"));
				
				ButtonGroup bg = new ButtonGroup();
				bg.add(check_pos); bg.add(check_neg);
			}
			addComponent(this, 
				(spin_thickness = new SpinBox(1, 100)), 
				LanguageEncoder.getText("Line thickness :"));
			addComponent(this, 
				(ch_linetype = new JComboBox()), 
				LanguageEncoder.getText("Line type :"));
			// Combo index i+1 corresponds to linetypeMap[i] and defaultNames[i]; index 0 is NONE,
			// and getControlLine and itemStateChanged both subtract 1 to undo this offset.
			ch_linetype.addItem(ControlLineDialog.NONE);
			for(int i = 0; i < ControlLine.linetypeMap.length; i++)
				ch_linetype.addItem(ControlLine.defaultNames[i]);
			selectDefaultType();
			// The listener is registered after selectDefaultType, so the initial selection does
			// not run itemStateChanged.
			ch_linetype.addItemListener(this);
			if(chart.chartType == 16) {
				// circular line.
				addComponent(this, (checkcircular = new JCheckBox()), 
					LanguageEncoder.getText("Circular Style"));
			}
			addComponent(this, (checktitle = new JCheckBox(LanguageEncoder.getText("Show Label In Legend"))), null);
			addComponent(this, (checkanno = new JCheckBox(LanguageEncoder.getText("Show attached text"))), null);
			if(showSubValue()) {
				add(checksubValue = new JCheckBox(LanguageEncoder.getText("Use secondary axis value") ) );
			}
	
		}
	
		/**
		 * Circular charts default to no line type. Every other chart defaults to the first real
		 * type, at combo index 1.
		 */
		void selectDefaultType() {
			if(chart.isCircularChart())	// no linetype, has circular flag.
				ch_linetype.setSelectedItem(ControlLineDialog.NONE);
			else
				ch_linetype.setSelectedIndex(1);
		}
	
	
		void displayLine(ControlLine cLine) {
			curDataLine = cLine;
			if(cLine == null) {
				txt_title.setText(LanguageEncoder.getText("New Line"));
				selectDefaultType();
				line_value.setValue(0);
				spin_thickness.setValue(1);
				linecolor = java.awt.Color.black;
                if(showSubValue())
                    checksubValue.setSelected(false);
			}

			else {
				txt_title.setText(cLine.getTitle());
				// A stored type of 100 or more carries the circular flag in its hundreds, so % 100
				// gives the base type used for the lookup. For example, 111 looks up 11 and also
				// ticks the circular box below.
				ch_linetype.setSelectedIndex(getMapIndex(
						linetypeMap, cLine.getLineType() % 100)+1);
				if(checkcircular != null)
					checkcircular.setSelected(cLine.getLineType() >= 100);
				if(ch_series != null)
					ch_series.setSelectedItem(cLine.getSeries() );
				if(ch_value != null){
					String s = findColumnName(cLine.getValueColumn() );
					if(s != null)
						ch_value.setSelectedItem(s);
					else 
						ch_value.setSelectedIndex(0);
				}
				// The cast truncates toward zero, so a stored value of 1.7 shows as 1 in the spin
				// box, whose range is -3 to 3.
				line_value.setValue( (int)cLine.getLineValue() );
				// Only base type 11 uses the standard deviation value, the same test
				// itemStateChanged applies when the user changes the type.
				line_value.setEnabled(cLine.getLineType() % 100 == 11);
				linecolor = cLine.getColor();
				spin_thickness.setValue(cLine.getThickness() );
				if(check_pos != null)
					check_pos.setSelected(cLine.getStackChartLine() );
				checktitle.setSelected(cLine.isTitleVisibleInLegend() );
				// If the annotation vector is null or empty, fall back to
				// the default (attached text not shown).
				Vector<IAnnotation> annoVector = cLine.getAnnotations();
				if(annoVector == null || annoVector.size() == 0) { 
                    LOGGER.finest("DISPLAY LINE  2 - ANNO SIZE IS NULL!"); 
                    checkanno.setSelected(false);
                }
				else {
					// Only the first annotation's visibility is shown. getControlLine later
					// applies the checkbox state to every annotation on the line.
					checkanno.setSelected(annoVector.elementAt(0).isVisible());
                }
				if(showSubValue())
					checksubValue.setSelected(cLine.isSecondaryValueUsed() );
				
				txt_title.requestFocus();
			}
		}
	
		/**
		 *  get the user specified control line type from the gui
		 */ 
		ControlLine getControlLine() {
			int typeIndex = ch_linetype.getSelectedIndex();
			if(typeIndex == 0) {
				return null;
			}
			String label = txt_title.getText();
			// For example, combo index 3 stores linetypeMap[2], and 100 is added when the circular
			// box is ticked, matching the % 100 and >= 100 tests in displayLine.
			int linetype = linetypeMap[typeIndex-1];
			if(checkcircular != null && checkcircular.isSelected())
				linetype += 100;
			// Edits the line passed to the constructor in place; without one a new line is made.
			ControlLine cLine = curDataLine;
			if(cLine == null)
				cLine = curDataLine = chart.dataLineSet.newControlLine(linetype, label);
			cLine.setTitle(label);
			cLine.setLineType(linetype);
			// findColumn turns the chosen column name into the 0 to 3 code that findColumnName
			// decodes when the line is shown again.
			if(ch_value != null)
				cLine.setValueColumn(findColumn(ch_value.getSelectedItem().toString()));
			if(ch_series != null)
				cLine.setSeries(ch_series.getSelectedItem().toString() );
			cLine.setThickness(spin_thickness.getValue());
			if(check_pos != null)
				cLine.setStackChartLine(check_pos.isSelected() ); 
			cLine.setTitleVisibleInLegend(checktitle.isSelected() );
			
			//set the correct attached text attribute 
			boolean showAnnotation = checkanno.isSelected();
			Vector<IAnnotation> annoVector = cLine.getAnnotations(); 
			// An existing but empty vector adds nothing here. A new annotation is created only
			// when the vector is null and the checkbox is ticked.
			if(annoVector != null)
			{
				int nAnno = annoVector.size();
				for(int i = 0; i < nAnno; i++)
					annoVector.elementAt(i).setVisible(showAnnotation);
			} 
				else
				{ 
				 //this would imply that this is basically a new annotation (default)
   
                 LOGGER.finest("GET CONTROL LINE:  ANNO IS NULL");
				 if(showAnnotation) {
                     CAnnotation anno = new CAnnotation(chart, cLine, "New Text");
                     cLine.addAnnotation(anno);
                 }
				}
			// get line color value
			cLine.setColor(linecolor);
			if(showSubValue()) 
				cLine.useSecondaryValue(checksubValue.isSelected() );
			cLine.setLineValue(line_value.getValue() );
			return cLine;
		}
	
		/**
		 * Compares the name against close, low and open in that order, returning 2, 1 or 3. Any
		 * other name, including the hi column, gives 0, which findColumnName maps back to hi.
		 */
		int findColumn(String s) {
			HiLowMap col = chart.hilowCol;
			if(col.close >= 0 && chart.colData[col.close].getName().equals(s) )
				return 2;
			if(chart.colData[col.low].getName().equals(s) )
				return 1;
			if(col.open >= 0 && chart.colData[col.open].getName().equals(s) )
				return 3;
			return 0;
		}
	
		/**
		 *  update the source data line based on what's currently
		 *  in the gui.
		 */
		void updateControlLine() {
			// The returned line is ignored here; the result reaches callers through curDataLine,
			// which getControlLine sets when it creates a line.
			getControlLine();
		}
	
		/**
		 *  action handler for the OK and Cancel buttons.
		 */
		public void actionPerformed(ActionEvent e) {
			Object target = e.getSource();
			// The line is written back before the legend is invalidated and the chart repainted,
			// so both reflect the edited line.
			if(target == okButton) {
				if(callNewSurface) {
				    chart.newSurface();
					callNewSurface = false;
				} 
                updateControlLine();
                invalidateLegend();
                chartmain.setModified();
                chartmain.qbrepaint();
				setVisible(false);
				ControlLineDialog.this.dispose();
			}
			else if(target == cancelButton) {
				// Clearing the line makes getDataLine return null, which is how a caller can tell
				// the dialog was cancelled.
				curDataLine = null;
				callNewSurface = false;
				setVisible(false);
				ControlLineDialog.this.dispose();
			}
		}
	
		/**
		 *  itemStateChanged is called when a line type
		 *  is changed from the combobox.  When that happens
		 *  if the latest type is the standard deviation type
		 *  enable the spin box for the standard deviation value
		 */
		public void itemStateChanged(ItemEvent e) {
			Object source = e.getSource();
			if(source == ch_linetype) {
				// A combo fires separate deselect and select events, but each reads the current
				// selection, so both leave the spin box in the same state.
				int index = ch_linetype.getSelectedIndex() - 1;
				if(index < 0) {
					line_value.setEnabled(false);
					return;
				}
				if(linetypeMap[index] == 11)
					line_value.setEnabled(true);
				else
					line_value.setEnabled(false);
			}
		}
	}		// end of inner class 'ControlLinePanel'

}
