/*
 * Modal dialog for the HTML border of one ReportTableElement: a checkbox turns the border on, and
 * a thickness field and colour button are enabled only while it is checked. Values are read from
 * the element when the dialog is built and written back only on OK, which also marks the owning
 * ReportMain modified.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportTableElement;

public class HTMLTableBorderDialog extends JDialog implements ActionListener, ItemListener {
	private static final Logger LOGGER = Logger.getLogger(HTMLTableBorderDialog.class.getName());
	JButton okButton, cancelButton;
	ReportMain reportMain;
	JCheckBox setHTMLTableBorder;
	JTextField borderThickness;
	JButton borderColor;
	ReportTableElement elt;
	/**
	 * Created on the first colour-button click and reused, so a colour chosen earlier is kept; if
	 * it stays null, OK leaves the element's colour as it was.
	 */
	ColorDialog colorDialog;

	public HTMLTableBorderDialog(ReportMain reportMain, ReportTableElement elt) {
		super(reportMain, LanguageEncoder.getText("Set HTML Table Border ..."), true);
		this.reportMain = reportMain;
		this.elt=elt;
		init();
		setPosition();
	}
	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}
	private void init() {
		setBackground(Color.lightGray);
		JPanel upperPanel=new JPanel();
		upperPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Border")));
		upperPanel.setLayout(new BorderLayout());
		JPanel p1=new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		p1.add(setHTMLTableBorder=new JCheckBox(LanguageEncoder.getText("Set HTML Table Border"), elt.hasHTMLTableBorder()));		
		setHTMLTableBorder.addItemListener(this);
		JPanel p2=new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		p2.add(new JLabel(LanguageEncoder.getText("Thickness")));
		p2.add(borderThickness=new JTextField(3));
		borderThickness.setEnabled(elt.hasHTMLTableBorder());
		borderThickness.setText(elt.getHTMLTableBorderThickness()+"");
		p2.add(new JLabel("       "));
		p2.add(borderColor=new JButton(LanguageEncoder.getText("Border Color")));
		borderColor.setEnabled(elt.hasHTMLTableBorder());
		borderColor.addActionListener(this);
		upperPanel.add(BorderLayout.CENTER, p1);
		upperPanel.add(BorderLayout.SOUTH, p2);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(BorderLayout.CENTER, upperPanel);
		contentPane.add(BorderLayout.SOUTH, buttonPanel);
		pack();
	}
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource()==setHTMLTableBorder) {
			// The null checks cover events that arrive before the thickness field and colour
			// button exist, since the listener is added before they are created.
			if(borderThickness!=null) borderThickness.setEnabled(setHTMLTableBorder.isSelected());
			if(borderColor!=null) borderColor.setEnabled(setHTMLTableBorder.isSelected());
		}
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// The flag is stored first, so with a thickness that is not an integer the flag is
			// still saved while thickness and colour keep their old values; the error is logged at
			// FINEST and shown, and the dialog still closes and marks the report modified.
			elt.setHTMLTableBorder(setHTMLTableBorder.isSelected());
			if(setHTMLTableBorder.isSelected()) {
				try {
					int thickness=Integer.parseInt(borderThickness.getText());
					elt.setHTMLTableBorderThickness(thickness);
					if(colorDialog!=null)
						elt.setHTMLTableBorderColor(colorDialog.getColor());
				} catch(NumberFormatException ex) {
					LOGGER.log(Level.FINEST, "Border thickness: Invalid number", ex);
					new JMessageDialog(this,LanguageEncoder.getText("Error"), LanguageEncoder.getText("Integer only"));
				} 
			}
			this.setVisible(false);
			this.dispose();
			reportMain.setModified(true);
		} else if (e.getSource() == cancelButton) {
			this.setVisible(false);
			this.dispose();
		} else if(e.getSource() == borderColor) {
			// The colour dialog opens on the element's current border colour.
			if (colorDialog == null) colorDialog = new ColorDialog(reportMain, true, 3, elt.getHTMLTableBorderColor());
			colorDialog.setVisible(true);
		}
	}
}
