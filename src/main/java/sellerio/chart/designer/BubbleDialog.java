/*
 * Shows a modal dialog that edits a Chart's bubble settings: the axis-unit-to-radius ratio, fill,
 * border, 3D shading and light intensity. The form is built from the chart's current fields.
 * getValues then records those values as saved copies. On OK the chart is written back, marked
 * modified and repainted, but only if isModified finds a difference from the saved copies; Cancel
 * just disposes. The fill checkbox enables or disables the border and 3D checkboxes, and the 3D
 * checkbox controls whether the light field is editable.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.chart.PieChart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The dialog class to define options for Bubble Chart
 *
 */
public class BubbleDialog extends QbDialog
{
    private static final Logger LOGGER = Logger.getLogger(BubbleDialog.class.getName());
    /**
     * Saved copies are filled by getValues and compared by isModified; getRatio and getLight also
     * fall back to them when the typed text does not parse.
     */
    boolean checkFillSave;
    boolean checkBorderSave;
    double ratioSave;
    JTextField textRatio;
    JCheckBox checkFill;
    JCheckBox checkBorder;
    
    boolean check3DBubbleSave = false;
	int lightSave;
	JCheckBox check3DBubble;
	JTextField text3DBubbleLight;
	
    SpinBox spinRatio;
    JButton okButton, cancelButton;
    Chart chart;
    PieChart pieChart;
    ChartMain chartMain;
	
	public BubbleDialog (JFrame frame, Chart chart) {
		super(frame, LanguageEncoder.getText("Bubble Options"), true);		
		// The frame must be a ChartMain, otherwise the cast throws ClassCastException before any
		// widget is built.
		chartMain = (ChartMain) frame;
		this.chart = chart;
      	init();
    }
	
	private void init () {
		setBackground(Color.lightGray);
		JPanel mainPanel = new BorderPanel(LanguageEncoder.getText("Bubble Options"));
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
				
		JPanel subPanel1 = new JPanel(new BorderLayout());
		subPanel1.add("West", new JLabel(LanguageEncoder.getText("x-axis unit length : radius =")));
		subPanel1.add("East", textRatio = new JTextField(chart.axisUnitToRadiusRatio + "", 10));
		mainPanel.add(subPanel1);
		
		JPanel subPanel2 = new JPanel(new BorderLayout());
		subPanel2.add("West", checkFill = new JCheckBox(LanguageEncoder.getText("Fill Bubble")));
		checkFill.addItemListener(this);
		subPanel2.add("East", checkBorder = new JCheckBox(LanguageEncoder.getText("Draw Border")));
		mainPanel.add(subPanel2);
		
    	JPanel subPanel3 = new JPanel(new BorderLayout());
		subPanel3.add("North", check3DBubble = new JCheckBox(LanguageEncoder.getText("3D Shading;")));
		check3DBubble.addItemListener(this);
		JPanel subPanel31 = new JPanel(new BorderLayout());
		subPanel31.add("West", new JLabel(LanguageEncoder.getText("light intensity =")));
		subPanel31.add("East", text3DBubbleLight = new JTextField(chart.bubble3DLight + "", 3));
		subPanel3.add("East", subPanel31);
		mainPanel.add(subPanel3);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("Center", mainPanel);
		contentPane.add("South", buttonPanel);
		
		pack();
		this.setSize(getPreferredSize());
		// getValues must run last because it sets the selection and enabled state of widgets
		// created above.
		getValues();
	}
	
	private void getValues ()	{
		ratioSave = chart.axisUnitToRadiusRatio;
		lightSave = chart.bubble3DLight;
		check3DBubbleSave = chart.bubble3D;
    	  check3DBubble.setSelected(check3DBubbleSave);
    	  text3DBubbleLight.setEditable(check3DBubbleSave);
		  // Fill is shown as checked only when bubbleDrawMode equals 1; any other mode shows it
		  // unchecked and disables border and 3D below.
		  checkFillSave = (chart.bubbleDrawMode == 1);
		checkFill.setSelected(checkFillSave);
		checkBorderSave = chart.drawDataBorder;
		checkBorder.setSelected(checkBorderSave);
		
		// This initial enabled state matches what itemStateChanged applies later when fill is
		// toggled.
		check3DBubble.setEnabled(checkFillSave);
    	checkBorder.setEnabled(checkFillSave);
	}
	
	private void setValues () 	{
		chart.axisUnitToRadiusRatio = getRatio();
		chart.bubbleDrawMode = checkFill.isSelected()?1:0;
		// The border and 3D selections are written even when their checkboxes are disabled because
		// fill is off.
		chart.drawDataBorder = checkBorder.isSelected();
    	chart.bubble3D = check3DBubble.isSelected();
    	chart.bubble3DLight = getLight();
    	// Turning 3D shading on also switches translucency off; turning it off does not switch
    	// translucency back on.
    	if (check3DBubble.isSelected()) {
    		chart.setTranslucent(false);
    	}
	}
	
	private double getRatio()	{
		// Unparseable text keeps the saved ratio, e.g. "abc" yields ratioSave; no range check is
		// applied.
		double result = ratioSave;
		try	{
			result = Double.valueOf(textRatio.getText()).doubleValue();
		} catch (NumberFormatException ex) {
			LOGGER.log(Level.FINEST, "Failed to parse double. Invalid number.", ex);
		}
		return result;
	}

    private int getLight()	{
		int light = lightSave;
		try	{
			// Text is parsed as a double and truncated, then clamped to 0..100: "55.9" gives 55,
			// "150" gives 100 and "-5" gives 0.
			light = Double.valueOf(text3DBubbleLight.getText()).intValue();
			
			if (light > 100) light = 100;
			else if (light < 0) light = 0;
		} catch (NumberFormatException ex) {
			LOGGER.log(Level.FINEST, "Failed to parse integer. Invalid number.", ex);
		}
		return light;
	}
	
	private boolean isModified ()	{
		// Compares parsed values, so invalid text, which falls back to the saved value, never
		// counts as a change on its own.
		if (ratioSave != getRatio()) return true;
		if (checkFillSave != checkFill.isSelected()) return true;
		if (checkBorderSave != checkBorder.isSelected()) return true;
		if (lightSave != getLight()) return true;
		if (check3DBubbleSave != check3DBubble.isSelected()) return true;
		return false;
	}

	/**
	 * Callback method for action events listener to OK/Cancel button
	 */
	@Override
	public void actionPerformed (ActionEvent e)	{
		Object source = e.getSource();
		if (source == okButton) {
			// When nothing changed, the chart is not written, not marked modified and not
			// repainted.
			if (isModified()) {
				setValues();
				chartMain.setModified();
				chartMain.qbpaint();
			}
			dispose();
		} else if (source == cancelButton) {
			dispose();
		}
	}
	
	/**
	 * Callback method for item state change event
	 */
	@Override
	public void itemStateChanged (ItemEvent e)	{
		Object source = e.getSource();
		if (source == checkFill) {
			checkBorder.setEnabled(checkFill.isSelected());
			check3DBubble.setEnabled(checkFill.isSelected());
		}	else if (source == check3DBubble) {
			text3DBubbleLight.setEditable(check3DBubble.isSelected());
		}
	}
}
