/*
 * Modal dialog that wraps a SetFontPanel with OK and Cancel buttons. OK first calls
 * checkAndUpdateFont. If that succeeds, it saves the panel, marks the report modified, repaints
 * the ruler panel and closes; if it fails, the dialog stays open. Cancel just closes. The getters
 * read the panel's current state, so callers should check isModified before using them.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;

public class SetFontDialog extends JDialog implements ActionListener {

  private JButton okButton;
  private JButton cancelButton;
  private ReportMain reportMain;

  private boolean isModified = false;
  private SetFontPanel setFontPanel;
  private Font font;
  private Color fontColor;
  private boolean isUnderline;
  private int option;

  /**
   * Chains to the full constructor with no font, no color, no underline and option 0.
   */
  public SetFontDialog(ReportMain reportMain) {
	this(reportMain, null, false, 0);
  }

  public SetFontDialog(ReportMain reportMain, Font font, boolean isUnderline, int option) {
	this(reportMain, font, isUnderline, null, option);
  }

  public SetFontDialog(ReportMain reportMain, Font font, boolean isUnderline, Color fontColor, int option) {
	super(reportMain, LanguageEncoder.getText("Set Font Style and Size ..."),
		true);
	this.reportMain = reportMain;
	this.font = font;
	this.isUnderline = isUnderline;
	this.fontColor = fontColor;
	this.option = option;
	init();
  }

  private void setPosition() {
	pack();
	setLocationRelativeTo(getParent());
  }

  private void init() {
	// Option 5 gets a shorter dialog, 340 pixels high instead of 400.
	if (option == 5) {
	  setPreferredSize(new Dimension(430, 340));
	} else {
	  setPreferredSize(new Dimension(430, 400));
	}
	setBackground(Color.lightGray);
	JPanel contentPane = (JPanel) getContentPane();
	contentPane.setLayout(new BorderLayout());

	setFontPanel = new SetFontPanel(reportMain, font, isUnderline, false,
		fontColor, option);

	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	okButton = new JButton(LanguageEncoder.getText("OK"));
	okButton.addActionListener(this);
	cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
	cancelButton.addActionListener(this);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);

	contentPane.add("Center", setFontPanel);
	contentPane.add("South", buttonPanel);
	// Positioning runs after the content is added so pack sizes the dialog to it.
	setPosition();
  }

  public void actionPerformed(ActionEvent e) {
	if (e.getSource() == okButton) {
	  // A failed check keeps the dialog open so the user can correct the input.
	  if( setFontPanel.checkAndUpdateFont() ){
		setFontPanel.saveChanges();
		reportMain.setModified();                                      
		reportMain.designPanel.rulerPanel.repaintPanel();
		isModified = true;        
		setVisible(false);
		dispose();
	  }
	} else {
	  setVisible(false);
	  dispose();
	}
  }

  /**
   * True only after a successful OK.
   */
  public boolean isModified() {
	return isModified;
  }

  public boolean isUnderline() {
	return setFontPanel.isUnderline();
  }
    
  public Color getFontColor() {
	return setFontPanel.getFontColor();
  }    

  /**
   * Overrides the dialog's own getFont, returning the panel's selected font rather than the font
   * of the window.
   */
  public Font getFont() {
	return setFontPanel.getFont();
  }
}
