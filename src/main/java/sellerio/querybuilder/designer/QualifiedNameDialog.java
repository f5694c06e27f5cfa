/*
 * Lets the user choose how table names are qualified: unqualified, two-part or three-part. A
 * caller constructs it with the current format, which preselects one radio button, and then shows
 * it. Because the superclass is created modal, setVisible(true) blocks until OK or Cancel hides
 * and disposes the dialog. The caller then reads isModified to learn whether OK was pressed, and
 * getSelectedFormat for the choice, which still reads the radio buttons after disposal.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.util.internal.LanguageEncoder;

 /**
 * A dialog for selecting the format for a qualified table name.
 * 
 */
 public class QualifiedNameDialog extends JDialog implements ActionListener
 {
  /**
   * Format codes returned by getSelectedFormat and accepted as the initial format.
   */
  public static final int UNQUALIFIED = 0;
  public static final int TWO_PART = 1;
  public static final int THREE_PART = 2;
 
  private JButton okButton;
  private JButton cancelButton;
  private JRadioButton unqualified, twoPart, threePart;
 
  private int initialFormat;
  /**
   * Stays false unless OK is pressed, including when the window is closed from its title bar.
   */
  private boolean modified = false;
 
  /** Constructs an instance of QualifiedNameDialog. */
  public QualifiedNameDialog(JFrame parent, int format) {
  super(parent, "Table Name Format", true);
  initialFormat = format;
  init();
  }
 
  public QualifiedNameDialog(JDialog parent, int format) {
  super(parent, "Table Name Format", true);
  initialFormat = format;
  init();
  }

 
  private void init() {
 
    setBackground(Color.lightGray);
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
 
    ButtonGroup bgroup = new ButtonGroup();
    unqualified = new JRadioButton(LanguageEncoder.getText("Unqualified Name"));
    twoPart = new JRadioButton(LanguageEncoder.getText("2-Part Qualified Name"));
    threePart = new JRadioButton(LanguageEncoder.getText("3-Part Qualified Name"));
    bgroup.add(unqualified);
    bgroup.add(twoPart);
    bgroup.add(threePart);
    // Any value other than TWO_PART or THREE_PART, such as 5 or -1, preselects the unqualified
    // option.
    if (initialFormat == TWO_PART)
        twoPart.setSelected(true);
    else if (initialFormat == THREE_PART)
        threePart.setSelected(true);
    else
        unqualified.setSelected(true);
 
    JPanel topPanel = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    topPanel.setLayout(gridbag);
 
    // One column with rows 0 to 2, left-aligned; only the first row gets a top margin of 10 and
    // only the last a bottom margin of 10, so the group is padded as a block.
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10,10,2,10);
    gridbag.setConstraints(unqualified, c);
    topPanel.add(unqualified);
 
    c.gridy = 1;
    c.insets = new Insets(2,10,2,10);
    gridbag.setConstraints(twoPart, c);
    topPanel.add(twoPart);
 
    c.gridy = 2;
    c.insets = new Insets(2,10,10,10);
    gridbag.setConstraints(threePart, c);
    topPanel.add(threePart);
 
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout());
 
    okButton = new JButton(LanguageEncoder.getText("OK"));
    okButton.addActionListener(this);
    bottomPanel.add(okButton);
 
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);
    bottomPanel.add(cancelButton);
 
 
    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());
 
    contentPane.add(BorderLayout.CENTER, topPanel);
    contentPane.add(BorderLayout.SOUTH, bottomPanel);
    setPosition();
  }
 
  private void setPosition() {
  // pack sizes the dialog first, so centering on the parent uses its real size.
  pack();
  setLocationRelativeTo(getParent());
  }
 
  /**
  * Returns <tt>true</tt> if the dialog was closed with the OK button,
  * and otherwise returns <tt>false</tt>.
  */
  public boolean isModified() {
  return modified;
  }
 
  /**
  * Returns a value indicating the format selected by the user, which will be
  * one of the constants <tt>UNQUALIFIED</tt>, <tt>TWO_PART</tt>, or
  * <tt>THREE_PART</tt>.
  */
  public int getSelectedFormat() {
    // init always selects one button and the group keeps one on, so UNQUALIFIED is returned only
    // when neither other option is selected.
    if (twoPart.isSelected())
        return TWO_PART;
    if (threePart.isSelected())
        return THREE_PART;
    return UNQUALIFIED;
  }
 
  public void actionPerformed(ActionEvent e) {
    // Any source other than the OK button, which here means Cancel, counts as not modified; both
    // buttons close the dialog.
    if (e.getSource() == okButton)
        modified = true;
    else
        modified = false;
    setVisible(false);
    dispose();
  }
 }
