/*
 * Shows, in a non-modal dialog, the product name, URL, driver and user name from the parent's
 * database info as label pairs, and closes when its button is pressed.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.querybuilder.query.DatabaseInfo;

/**
 * This class shows the database connection data.
 */
public class DatabaseInfoDialog extends JDialog implements ActionListener {
  JButton closeButton;
  DatabaseInfo info;

  /**
   * Construct the dialog showing database and connection data of query designer
   * @param queryMain QueryMain The parent of the dialog
   */
  public DatabaseInfoDialog(QueryMain queryMain) {
    // Non-modal, so the designer stays usable while this dialog is open.
    super(queryMain , LanguageEncoder.getText("Database Information ..."), false);
    info =  queryMain.databaseInfo;
    init();
    setPosition();
  }

  private void init() {
    JPanel bpanel = new JPanel();
    bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Database")));
    bpanel.setLayout(new BorderLayout());

    JPanel mainPanelWest = new JPanel(new GridLayout(0, 1, 5, 5));
    JPanel mainPanelCenter = new JPanel(new GridLayout(0, 1, 5, 5));

    // Both labels are added only after getProductName returns, so on failure the whole row is
    // skipped. The two single-column grids then keep the same row count, which keeps each name
    // beside its value.
    try {
      String prodName = info.getProductName();
      mainPanelWest.add(new JLabel(LanguageEncoder.getText("Product Name :")));
      mainPanelCenter.add(new JLabel(prodName));
    }
    catch (Exception e) {
    }
    mainPanelWest.add(new JLabel(LanguageEncoder.getText("URL :")));
    mainPanelCenter.add(new JLabel(info.getURL()));
    mainPanelWest.add(new JLabel(LanguageEncoder.getText("Driver :")));
    mainPanelCenter.add(new JLabel(info.getDriver()));
    mainPanelWest.add(new JLabel(LanguageEncoder.getText("User Name :")));
    mainPanelCenter.add(new JLabel(info.getUserName()));

    bpanel.add(BorderLayout.WEST, mainPanelWest);
    bpanel.add(BorderLayout.CENTER, mainPanelCenter);
    closeButton = new JButton(LanguageEncoder.getText("Close"));
    closeButton.addActionListener(this);
    JPanel buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.add(BorderLayout.CENTER , closeButton);
    JPanel contentPane = (JPanel)this.getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(BorderLayout.CENTER, bpanel);
    contentPane.add(BorderLayout.SOUTH, closeButton);
  }

  private void setPosition() {
    this.pack();
    this.setLocationRelativeTo(getParent());
  }

  /**
   * Only the close button registers this listener; the dialog is disposed, not just hidden, so
   * each showing needs a new instance.
   */
  public void actionPerformed(ActionEvent e) {
    this.setVisible(false);
    this.dispose();
  }
}
