/*
 * Modal dialog for a chart's viewer options: the popup menu, its 2D/3D and Type entries, and 3D
 * auto-rotation. init seeds every checkbox from chartMain.chart. itemStateChanged greys out the
 * two entry boxes while the main menu box is cleared. actionPerformed writes all four selections
 * back to the chart and marks the designer modified only for OK, and it closes the dialog on any
 * button.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The ChartViewerDialog class
 *
 */
public class ChartViewerDialog extends QbDialog {
  /**
   * The owning designer window; its chart field supplies the initial checkbox states and receives
   * the values written on OK.
   */
  ChartMain chartMain;
  JButton okButton, cancelButton;
  JCheckBox enableMenu, enableType, enableDim;
  JCheckBox autoRotate;


  public ChartViewerDialog(ChartMain parent, String title) {
    super(parent, title, true);
    chartMain = parent;
    init();
  }

  /**
   * Builds the layout as animation box, then popup menu box, then buttons. The constructor must
   * set chartMain before calling this, because every checkbox reads its initial state from
   * chartMain.chart.
   */
  private void init() {
    JPanel cop = (JPanel) getContentPane();
    cop.setLayout(new BorderLayout());
    setBackground(Color.lightGray);

    JPanel buttonPanel = new JPanel();

    okButton = new JButton(LanguageEncoder.getText("OK"));
    okButton.addActionListener(this);

    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);

    // Three equal cells with an empty label first, so OK and Cancel fill the right two thirds.
    buttonPanel.setLayout(new GridLayout(1, 3, 5, 5));
    buttonPanel.add(new JLabel(""));

    buttonPanel.add(okButton);

    buttonPanel.add(cancelButton);

    BorderPanel borderPanel = new BorderPanel(LanguageEncoder.getText("Popup Menu"));
    borderPanel.setLayout(new GridLayout(0, 1));

    enableMenu = new JCheckBox(LanguageEncoder.getText("Enable Menu"), chartMain.chart.isPopupMenuEnabled());
    enableDim = new JCheckBox(LanguageEncoder.getText("2D/3D"), chartMain.chart.isDimMenuEnabled());
    enableType = new JCheckBox(LanguageEncoder.getText("Type"), chartMain.chart.isTypeMenuEnabled());
    enableMenu.addItemListener(this);
    enableDim.addItemListener(this);
    enableType.addItemListener(this);
    // Applies at open the same rule itemStateChanged keeps later: the entry boxes can be edited
    // only while the menu itself is enabled. A disabled box keeps its selection, and OK still
    // writes that selection to the chart.
    if (!enableMenu.isSelected()) {
      enableDim.setEnabled(false);
      enableType.setEnabled(false);
    }

    JPanel menuPanel = new JPanel();
    menuPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    menuPanel.add(enableMenu);

    JPanel dimPanel = new JPanel();
    dimPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    // The blank label indents the entry boxes under Enable Menu.
    dimPanel.add(new JLabel("  "));
    dimPanel.add(enableDim);

    JPanel typePanel = new JPanel();
    typePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    typePanel.add(new JLabel("  "));
    typePanel.add(enableType);

    borderPanel.add(menuPanel);;
    borderPanel.add(dimPanel);
    borderPanel.add(typePanel);

    BorderPanel animatePanel = new BorderPanel(LanguageEncoder.getText("3D Chart Animation"));
    animatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    autoRotate = new JCheckBox(LanguageEncoder.getText("Auto Rotation"), chartMain.chart.isAutoRotate());
    autoRotate.addItemListener(this);
    animatePanel.add(autoRotate);
    // For a 2D chart the box is disabled, but its stored state is still written back on OK.
    if (chartMain.chart.is2DimChart()) {
      autoRotate.setEnabled(false);
    }

    cop.add("North", animatePanel);
    cop.add("Center", borderPanel);
    cop.add("South", buttonPanel);

    pack();

    setSize(getPreferredSize());
  }

  /**
   * Only the Enable Menu box changes enabling; events from the other boxes do nothing here.
   */
  public void itemStateChanged(ItemEvent e) {
    Object target = e.getSource();
    if (target == enableMenu) {
       enableDim.setEnabled(enableMenu.isSelected());
       enableType.setEnabled(enableMenu.isSelected());
    }
  }

  /**
   * Invoked when a button is pressed.
   */
  public void actionPerformed(ActionEvent e) {

    // Cancel skips this block and goes straight to dispose, so it discards the edits.
    if (e.getSource() == okButton) {
      chartMain.chart.setPopupMenuEnabled(enableMenu.isSelected());
      chartMain.chart.setDimMenuEnabled(enableDim.isSelected());
      chartMain.chart.setTypeMenuEnabled(enableType.isSelected());
      chartMain.chart.setAutoRotate(autoRotate.isSelected());
      chartMain.setModified();
    }

    dispose();
  }


}
