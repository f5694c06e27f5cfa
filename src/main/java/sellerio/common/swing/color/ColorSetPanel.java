package sellerio.common.swing.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import sellerio.chart.ChartColorSet;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Lets the user pick one color set per value axis. Both axes share one group of radio buttons, so
 * the selection shown always belongs to the axis chosen in the combo box.
 */
public class ColorSetPanel
    extends PanelAction implements ItemListener {

  private static final long serialVersionUID = 1L;
  public static final int VALUE_AXIS_COLOR_SET = 0;
  public static final int SECOND_VALUE_AXIS_COLOR_SET = 1;

//	Components
  ButtonGroup radioButtonGroup;
  boolean isValueColorSetActive = true;
  boolean isSecondValueColorSetActive = true;
  /**
   * Selections start at color set 0 for the value axis and 6 for the second value axis.
   */
  int selectedValueColorSet = 0;
  int selectedSecondValueColorSet = 6;

  JPanel selectValueAxisPanel;
  JRadioButton[] radioButtonArray;
  JComboBox selectValueAxis = new JComboBox();

  /**
   * constructor
   */
  public ColorSetPanel() {
    Color[][] colors = ChartColorSet.colorSetArr;
    radioButtonGroup = new ButtonGroup();
    // One slot more than there are color sets; the last slot holds the hidden button used to clear
    // the visible selection.
    radioButtonArray = new JRadioButton[colors.length + 1];
    selectValueAxisPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    JLabel selectValueAxisLabel = new JLabel(LanguageEncoder.getText(
        "Select Axis"));
    selectValueAxis.addItem("Value");
    selectValueAxis.addItem("2nd Value");
    selectValueAxis.setSelectedIndex(0);
    selectValueAxis.addItemListener(this);

    selectValueAxisPanel.add(selectValueAxisLabel);
    selectValueAxisPanel.add(selectValueAxis);
    selectValueAxisPanel.setVisible(true);

    this.setBorder(new EmptyBorder(5, 5, 5, 5));
    this.setLayout(new BorderLayout(5, 5));

    this.add("North", selectValueAxisPanel);

    BorderPanel borderPanel = new BorderPanel(LanguageEncoder.getText(
        "Color Sets"));
    // One row per color set, so each radio button lines up with its swatches.
    borderPanel.setLayout(new GridLayout(colors.length, 1, 2, 5));

    for (int i = 0; i < colors.length; i++) {
      JPanel jpanel = new JPanel();
      jpanel.setLayout(new FlowLayout(FlowLayout.LEFT));

      radioButtonArray[i] = new JRadioButton();
      // The action command carries the color set index, which actionPerformed parses back into the
      // selection.
      radioButtonArray[i].setActionCommand(Integer.toString(i));
      radioButtonArray[i].addActionListener(this);
      jpanel.add(radioButtonArray[i]);
      createColorPanel(jpanel, colors, i);
      jpanel.addMouseListener(this);

      borderPanel.add(jpanel);
      radioButtonGroup.add(radioButtonArray[i]);
    }

    /** add a hidden Radiobutton to the last index of radiobuttonarray
     * to make sure that all normal radio buttons are unselected when
     * switching between value and 2nd value axis. */
    JRadioButton hiddenButton = new JRadioButton();
    hiddenButton.setVisible(false);
    radioButtonArray[colors.length] = hiddenButton;
    radioButtonGroup.add(radioButtonArray[colors.length]);

    this.add("Center", borderPanel);
  }

  /**
   * create a panel showing the colors of the given colorset.
   */
  private void createColorPanel(JPanel parentPanel,
                                Color[][] colors,
                                int colorSetIndex) {
    JPanel innerPanel = new JPanel();
    // Eight swatches per row; a set with fewer than eight colors gives zero rows, and GridLayout
    // then sizes by columns instead.
    innerPanel.setLayout(new GridLayout(colors[colorSetIndex].length / 8, 8, 5,
                                        5));

    for (int i = 0; i < colors[colorSetIndex].length; i++) {
      JPanel panel = new JPanel();
      panel.setBorder(new LineBorder(Color.black, 1));
      panel.setBackground(colors[colorSetIndex][i]);

      innerPanel.add(panel);
    }

    parentPanel.add(innerPanel);
  }

  /**
   * get selected value colorset.
   */
  public int getSelectedValueColorSet() {
    return selectedValueColorSet;
  }

  /**
   * get selected second value colorset.
   */
  public int getSelectedSecondValueColorSet() {
    return selectedSecondValueColorSet;
  }

  /**
   * set default selected value colorset.
   * @param i ColorSet ID
   */
  public void setSelectedValueColorSet(int i) {
    // Any index outside the visible buttons, including the hidden slot itself, clears the
    // selection rather than storing it.
    if ( (i < 0) || (i >= radioButtonArray.length - 1)) {
      clearValueColorSetSelection();
    }
    else {
      selectedValueColorSet = i;
      isValueColorSetActive = true;
      // The index is stored always, but the button is only selected while the value axis is
      // showing; otherwise it would overwrite the other axis's display.
      if (selectValueAxis.getSelectedIndex() == 0) {
        this.radioButtonArray[selectedValueColorSet].setSelected(true);
      }
    }
  }

  /**
   * set default selected second value colorset.
   * @param i colorset ID
   */
  public void setSelectedSecondValueColorSet(int i) {
    if ( (i < 0) || (i >= radioButtonArray.length - 1)) {
      clearSecondValueColorSetSelection();
    }
    else {
      selectedSecondValueColorSet = i;
      isSecondValueColorSetActive = true;
      // Same rule for the second axis: show the selection only while index 1 is chosen.
      if (selectValueAxis.getSelectedIndex() == 1) {
        this.radioButtonArray[selectedSecondValueColorSet].setSelected(true);
      }
    }
  }

  /**
   * Show/Hide Select Value Axis Panel, according to given parameter(true/false).
   */
  public void setSelectAxisPanelVisible(boolean visible) {
    selectValueAxisPanel.setVisible(visible);
  }

  /**
   * Clear value colorset selection by selecting the hidden radio button
   * instead of calling setSelected(false).
   */
  public void clearValueColorSetSelection() {
    // The stored index is kept, so a later switch back to this axis can restore nothing until a
    // button is clicked or a color set is set again.
    isValueColorSetActive = false;
    if (selectValueAxis.getSelectedIndex() == 0) {
      // A ButtonGroup cannot be emptied by setSelected(false), so selecting the hidden last button
      // deselects every visible one.
      this.radioButtonArray[radioButtonArray.length - 1].setSelected(true);
    }
  }

  /**
   * Clear second value colorset selection by selecting the hidden radio button
   * instead of calling setSelected(false).
   */
  public void clearSecondValueColorSetSelection() {
    isSecondValueColorSetActive = false;
    if (selectValueAxis.getSelectedIndex() == 1) {
      this.radioButtonArray[radioButtonArray.length - 1].setSelected(true);
    }
  }

  /** RadioButton listener implementation*/
  public void actionPerformed(ActionEvent e) {
    Object target = e.getSource();
    if (target instanceof JRadioButton) {
      // The click is credited to whichever axis is showing in the combo box.
      if (selectValueAxis.getSelectedIndex() == 0) {
        selectedValueColorSet = Integer.valueOf(e.getActionCommand()).
            intValue();
        isValueColorSetActive = true;
      }
      else {
        selectedSecondValueColorSet = Integer.valueOf( (e.getActionCommand())).
            intValue();
        isSecondValueColorSetActive = true;
      }
      // Listeners are notified only for radio button clicks, not for programmatic selection or
      // axis switches.
      fireEvent(this, 0);
    }
  }

  /**
   * get selected value axis
   * @return a value axis flag (0 = first value axis / 1= second value axis)
   */
  public int getSelectedValueAxis() {
    return selectValueAxis.getSelectedIndex();
  }

  /**
   * Implementation of itemstatechanged event.
   * Set the selected colorset to the selected axis
   *
   */
  public void itemStateChanged(ItemEvent e) {
    // Fires for both the deselected and the selected item; both paths just redraw the current axis
    // state, so the repeat is harmless.
    Object target = e.getSource();
    if (target == selectValueAxis) {
      // Switching axes re-applies that axis's stored choice, or the hidden button if it was
      // cleared.
      if (selectValueAxis.getSelectedIndex() == 0) {
        if (isValueColorSetActive) {
          setSelectedValueColorSet(selectedValueColorSet);
        }
        else {
          clearValueColorSetSelection();
        }
      }
      else {
        if (isSecondValueColorSetActive) {
          setSelectedSecondValueColorSet(selectedSecondValueColorSet);
        }
        else {
          clearSecondValueColorSetSelection();
        }
      }
    }
  }
}
