/*
 * Panel of line options for combo charts: step lines with their ratio and, only for chart type 2,
 * data-source drawing order and connector arrows. itemStateChanged handles checkbox toggles and
 * pushes the step-line state to the chart at once. setValues is the commit step called by the
 * owning dialog. It writes the remaining options, parses the ratio, and returns an error message
 * or null. Step-line state and ratio are each written through two chart setters, the plain one and
 * the 2 one.
 */
package sellerio.chart.designer;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The ComboLinePanel class
 *
 */
public class ComboLinePanel extends BorderPanel implements ItemListener {
  JComboBox choice[];
  JButton okButton, cancelButton;
  Chart chart;
  ChartMain chartMain;
  /**
   * The ratio field is enabled only while this box is selected.
   */
  JCheckBox checkStep;
  JCheckBox drawLinesInOrderFromDataSource;
  JCheckBox drawArrows;
  JTextField stepRatio;
  private boolean isListenerEnabled = true;
  boolean stateChanged = false;

  public ComboLinePanel(JFrame frame, Chart chart) {
    super(LanguageEncoder.getText("Line Options"));
    chartMain = (ChartMain) frame;
    this.chart = chart;
    init();
  }

  private void init() {

    JPanel stepPanel = new JPanel(new GridLayout(0, 1));
    // The order and arrow boxes exist only for chart type 2; setValues checks the same condition
    // before reading them.
    if (chart.getChartType() == 2) {
      drawLinesInOrderFromDataSource = new JCheckBox(LanguageEncoder.getText("Draw Lines In Data Source Order"),
          chart.isLineInOriginalOrder());
      drawLinesInOrderFromDataSource.addItemListener(this);
      drawArrows = new JCheckBox(LanguageEncoder.getText("Draw Arrows"), chart.isDrawConnectLineArrows());
      drawArrows.addItemListener(this);
      stepPanel.add(drawLinesInOrderFromDataSource);
      stepPanel.add(drawArrows);
    }
    checkStep = new JCheckBox(LanguageEncoder.getText("Draw Step Lines"), chart.showStepLine2);
    checkStep.addItemListener(this);
    stepRatio = new JTextField(5);
    stepRatio.setText(Double.toString(chart.stepRatio2));
    stepRatio.setEnabled(chart.showStepLine2);
    JPanel ratioPanel = new JPanel();
    ratioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    ratioPanel.add(new JLabel(LanguageEncoder.getText("The ratio of the step line")));
    ratioPanel.add(stepRatio);

    stepPanel.add(checkStep);
    stepPanel.add(ratioPanel);
    this.add("Center", stepPanel) ;
  }

   /**
    * Returns a user message for blank or non-numeric text. Otherwise it writes the parsed ratio to
    * both setters and returns null. Example: "abc" makes Double.valueOf throw before either setter
    * runs, while "0.25" sets both to 0.25.
    */
   private String setLineRatio() {
      if (stepRatio.getText() == null || stepRatio.getText().trim().equals("")) {
        return "Please enter step ratio value!";
      }
      else {
        try {
          chart.setStepLineRatio(Double.valueOf(stepRatio.getText()).doubleValue());
          chart.setStepLineRatio2(Double.valueOf(stepRatio.getText()).doubleValue());
        } catch (NumberFormatException e) {
          return "Please enter a numeric step ratio value!";
        }
      }
      return null;
  }

  /**
   * This callback method needs to be implemented for listeners to ItemEvent
   *
   * @param e an <code>ItemEvent</code> value
   */
  public void itemStateChanged(ItemEvent e) {
    // The flag blocks re-entry if the setSelected call inside setStepLineEnabled fires another
    // item event.
    if (!isListenerEnabled) {
      return;
    }
    isListenerEnabled = false;
    // All three boxes report here, so toggling order or arrows also reapplies the current
    // step-line state to the chart.
    setStepLineEnabled(checkStep.isSelected());
    stateChanged = true;
    isListenerEnabled = true;
  }

  public void setStepLineEnabled(boolean b) {
    checkStep.setSelected(b);
    stepRatio.setEnabled(b);
    chart.setStepLineState(b);
    chart.setStepLineState2(b);
  }

  public String setValues() {
    // Step-line state and the type-2 flags are written before the ratio is checked, so they reach
    // the chart even when this returns an error.
    setStepLineEnabled(checkStep.isSelected());
    if (chart.getChartType() == 2) {
      chart.setLineInOriginalOrder(drawLinesInOrderFromDataSource.isSelected());
      chart.setDrawConnectLineArrows(drawArrows.isSelected());
    }
    String errorValues = setLineRatio();
    if (errorValues != null) {
      return errorValues;
    }
    // Reached only on success; the legend is invalidated so that it picks up the new line
    // settings.
    stateChanged = false;
    chartMain.invalidateLegend();
    return null;
  }

}
