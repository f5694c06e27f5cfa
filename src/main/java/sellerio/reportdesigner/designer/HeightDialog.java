/*
 * Modal dialog that asks for an element height, showing it in centimetres or inches according to
 * reportMain.isCm. init reads the element's height and the printable page height (page height
 * minus top and bottom margins), scales both by modifier and builds a non-negative number field.
 * On OK, actionPerformed checks that the typed value lies strictly between 0 and that printable
 * height, divides it back by modifier into theHeight and sets modified; any other button just
 * closes. Callers read isModified and getTheHeight after the modal show returns.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;

/**
 * Enter the height of the element
 */

public class HeightDialog extends JDialog  implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(HeightDialog.class .getName());
  ReportMain reportMain;
  ReportElement elt;
  /**
   * Result in the report's own unit (the display value divided by modifier); it only holds a user
   * value when modified is true.
   */
  double theHeight = 0;
  boolean modified = false;
  JButton okButton;
  JButton cancelButton;
  JTextField tf;
  
  /**
   * Printable page height in display units, the exclusive upper bound checked on OK.
   */
  double maxHeight = 0;
  /**
   * Display scale: 2.54 in centimetre mode, 1 otherwise; element and page values are multiplied by
   * it to show them and divided by it on OK.
   */
  double modifier = 1;
  
  public HeightDialog(ReportMain reportMain, ReportElement elt)
  {
    super(reportMain, LanguageEncoder.getText("Set Height ..."), true);
    this.reportMain = reportMain;
    this.elt = elt;
    init();
    setPosition();
  }

  /**
   * pack must run before centring so that the size used to centre on the parent is final.
   */
  private void setPosition() {
    pack();
    setLocationRelativeTo(getParent());
  }
  
  private void init() {
    String units;
    
    if (reportMain.isCm) {
    	units = "cms";
    	modifier = 2.54;   // modify values to cm
    } else {
    	units = "inches";
    	modifier = 1;
    }

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());

    JPanel panel = new JPanel();
    panel.setBorder(new TitledBorder(LanguageEncoder.getText("")));

    panel.setLayout(new GridLayout(1,2));
    panel.add(new JLabel(LanguageEncoder.getText("Height (in "+ units + "):")));
    String s = "";
    // With no element the field starts empty, and pressing OK then fails to parse and shows the
    // number-only warning.
    if (elt != null) {
    	s = (Double.valueOf(elt.getHeight()*modifier)).toString();
    }
    // Example: page height 11 with margins 0.5 and 0.5 in centimetre mode gives (11 - 0.5 - 0.5) *
    // 2.54 = 25.4.
    maxHeight= (reportMain.report.getPageHeight() - reportMain.report.getTopMargin() - reportMain.report.getBottomMargin())* modifier;
    
    NumberFormat format = DecimalFormat.getNumberInstance(Locale.US);
    format.setMinimumFractionDigits(2);
    format.setMaximumFractionDigits(5);
    NumberFormatter formatter = new NumberFormatter(format);
    formatter.setMinimum(0.0);
    // Edits the formatter cannot turn into a number of at least 0.0 are refused as they are typed.
    formatter.setAllowsInvalid(false);
    panel.add(tf = new JFormattedTextField(formatter));
    tf.setColumns(5);
    tf.setText(s);
    tf.setToolTipText(LanguageEncoder.getText("Please a number greater than 0 and less than")+ " " + maxHeight +" "+ units);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
    buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    contentPane.add("Center", panel);
    contentPane.add("South", buttonPanel);
  }


  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source == okButton) {
      try {
        theHeight = Double.parseDouble(tf.getText());
        // Both bounds are exclusive, so 0 and exactly maxHeight are refused; returning keeps the
        // dialog open for another try.
        if  (! ((theHeight > 0)&&(theHeight < maxHeight))) {
          new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Number greater than 0 and less than")+" "+maxHeight+" "+LanguageEncoder.getText("please!"));
          return;
        }
        // Example in centimetre mode: typing 5.08 stores 5.08 / 2.54 = 2.
        theHeight = theHeight /modifier ;
        modified = true;
       reportMain.setModified();
      }
      catch (NumberFormatException nfe)  {
    	LOGGER.log(Level.FINEST, "Invalid number", nfe);
        new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Number only please!"));
        return;
      }
    }
    // Reached after a valid OK or after Cancel; on Cancel modified stays false and theHeight stays
    // 0.
    setVisible(false);
    dispose();
  }

  public boolean isModified() {
    return modified;
  }

  public double getTheHeight() {
    return theHeight;
  }

}
