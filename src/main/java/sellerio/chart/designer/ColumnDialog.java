/*
 * Modal options dialog for column and bar charts whose content depends on chart.dataDim. A dataDim
 * of 2 shows a unique-color-per-column box, and a dataDim of 1 shows a
 * single-color-for-all-categories box. getValues copies the chart's current setting into a field
 * and into the checkbox while the dialog is built. On OK, isModified compares the box with that
 * copy, and setValues writes it back only if it differs. With doComboLine set, a ComboLinePanel
 * tab is added and its values are applied first; an error from it keeps the dialog open.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The ColumnDialog class
 *
 */
public class ColumnDialog extends QbDialog {
  /**
   * Only one of these two boxes is created, chosen by dataDim; the other stays null.
   */
  JCheckBox checkUniqueColorCol;
  JCheckBox singleColorForCategs;
  /**
   * Chart values captured when the dialog opens; isModified compares the boxes against them.
   */
  boolean uniqueColor = false;
  boolean singleColorForCategories = false;

  JButton okButton, cancelButton;
  Chart chart;
  ChartMain chartMain;
  /**
   * Selects the tabbed layout with the combo-line tab; the two-argument constructor leaves it
   * false.
   */
  Boolean doComboLine = false;
  ComboLinePanel comboLinePanel;

  public ColumnDialog(JFrame frame, Chart chart) {
    super(frame, LanguageEncoder.getText(chart.dataDim == 1 ? "Column/Bar Options" : "Column Options"), true);
    // frame must be a ChartMain, or this cast throws ClassCastException.
    this.chartMain = (ChartMain) frame;
    this.chart = chart;
    init();
  }

  public ColumnDialog(JFrame frame, Chart chart, Boolean doComboLine) {
    super(frame, LanguageEncoder.getText(chart.dataDim == 1 ? "Column/Bar Options" : "Column Options"), true);
    this.chartMain = (ChartMain) frame;
    this.chart = chart;
    this.doComboLine = doComboLine;
    init();
  }

  private void init() {
    setBackground(Color.lightGray);

    JPanel mainPanel = new BorderPanel(LanguageEncoder.getText(chart.dataDim == 1 ? "Column/Bar Options" : "Column Options"));

    mainPanel.setLayout(new BorderLayout());
    if (chart.dataDim == 2) {
      mainPanel.add("Center", checkUniqueColorCol = new JCheckBox(LanguageEncoder.getText("Unique Color Column")));
    }
    if (chart.dataDim == 1) {
      mainPanel.add("Center", singleColorForCategs = new JCheckBox(LanguageEncoder.getText("Single Color For All Categories")));
    }

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    okButton = new JButton(LanguageEncoder.getText("OK"));
    okButton.addActionListener(this);
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    JPanel contentPane = (JPanel) getContentPane();
    // In tabbed mode the options panel and the combo-line panel become two tabs. Otherwise
    // comboLinePanel stays null, and actionPerformed uses that to skip the combo step.
    if (this.doComboLine) {
      comboLinePanel = new ComboLinePanel(chartMain, chart);
      JTabbedPane tabPanel = new JTabbedPane();
      tabPanel.add(LanguageEncoder.getText("Column/Bar"), mainPanel);
      tabPanel.add(LanguageEncoder.getText("Combo Line"), comboLinePanel);
      contentPane.add("Center", tabPanel);
    }
    else {
      contentPane.add("Center", mainPanel);
    }

    contentPane.add("South", buttonPanel);

    pack();

    setSize(getPreferredSize());

    // Runs last because it selects a checkbox that must already exist.
    getValues();
  }

  private void getValues() {
    if (chart.dataDim == 2) {
      uniqueColor = chart.isUniqueColorForCol();
      checkUniqueColorCol.setSelected(uniqueColor);
    }
    else {
      singleColorForCategories = chart.isSingleColorForCategories();
      singleColorForCategs.setSelected(singleColorForCategories);
    }
  }

  private void setValues() {
    if (chart.dataDim == 2)
      chart.setUniqueColorForCol(checkUniqueColorCol.isSelected());
    else
      chart.setSingleColorForCategories(singleColorForCategs.isSelected());
  }

  private boolean isModified() {
    if (chart.dataDim == 2)
      return checkUniqueColorCol.isSelected() != uniqueColor;
    else
      return singleColorForCategs.isSelected() != singleColorForCategories;
  }

  /**
   * Invoked when a button is pressed.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == okButton) {
      // The combo panel writes its settings and returns a message on bad input, for example a
      // blank step ratio. The error dialog is then shown, and the early return leaves this dialog
      // open for correction.
      if (comboLinePanel != null) {
        String errorMsg = comboLinePanel.setValues();
        if (errorMsg != null) {
          new MessageDialog(chartMain, LanguageEncoder.getText("Error")).show(errorMsg);
          return;
        }
      }
      if (isModified()) {
        setValues();
      }
      // The surface is rebuilt and repainted on OK even when nothing changed.
      chartMain.chart.newSurface();
      chartMain.setModified();
      chartMain.qbpaint();
      dispose();
    }
    else if (source == cancelButton) {
      dispose();
    }
  }


}
