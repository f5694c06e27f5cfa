/*
 * Lets the user jump the report preview to a given page and section in a modal dialog. The fields
 * start at the canvas's current page and section. OK parses both, clamps them into range and moves
 * the canvas, while a parse error shows a message and keeps the dialog open. Any other button
 * closes the dialog with the canvas unchanged.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportViewer.swing.ReportCanvas;

public class GoToDialog extends JDialog implements ActionListener{

	private static final Logger LOGGER = Logger.getLogger(GoToDialog.class.getName());
	JTextField pageField, sectionField;
	JButton okButton, cancelButton;
	ReportMain reportMain;
	/**
	 * Preview canvas taken from reportMain's preview panel; it supplies the initial values and
	 * ranges and is updated on OK.
	 */
	ReportCanvas canvas;
			
	public GoToDialog(ReportMain reportMain){
		super(reportMain, LanguageEncoder.getText("Go To ..."), true);
		this.reportMain = reportMain;
		this.canvas = reportMain.previewPanel.viewer.getReportCanvas();
		init();
		setPosition();
	}
	
	private void setPosition(){
		pack();
		setLocationRelativeTo(getParent());
	}
	
	private void init(){
		setBackground(Color.lightGray);
		
		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		fieldPanel.add(new JLabel(LanguageEncoder.getText("Page")));
		fieldPanel.add(pageField = new JTextField(canvas.getPage() + "", 3));
		
		// Always created so that actionPerformed can parse it, but shown only for reports with
		// more than one section; when hidden it keeps the current section.
		sectionField = new JTextField(canvas.getSection() + "", 3);
		if (canvas.getTotalSections() > 1){
			fieldPanel.add(new JLabel(LanguageEncoder.getText("Section")));
			fieldPanel.add(sectionField);
		}
		
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.add("Center", fieldPanel);
		contentPane.add("South", buttonPanel);
		pack();
	}
	
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == okButton){
			int page = canvas.getPage();
			int section = canvas.getSection();
			String msg = null;
			try {
				page = Integer.parseInt(pageField.getText());
			} catch (NumberFormatException ex) {
				LOGGER.log(Level.FINEST, "Page field: Invalid number", ex);
				msg = LanguageEncoder.getText("Page Field : Invalid Input!");
			}
			// Values are clamped to the range 1 through the total, so 0 becomes 1, and 12 with 10
			// pages becomes 10.
			if(page <= 0)
				page = 1;
			if(page > canvas.getTotalPages())
				page = canvas.getTotalPages();
			try {
				section = Integer.parseInt(sectionField.getText());
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Section field: Invalid number", ex);
				// A section error overwrites a page error, so only the last failing field is
				// reported.
				msg = LanguageEncoder.getText("Section Field : Invalid Input!");
			}
			if(section <= 0)
				section = 1;
			if(section > canvas.getTotalSections())
				section = canvas.getTotalSections();
			// The message is shown only after both fields are checked, and return keeps the dialog
			// open without moving the canvas.
			if(msg != null) {
				new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
				return;
			}
			canvas.setPage(page);
			canvas.setSection(section);
			canvas.repaint();
		}
		// Reached after a successful OK and after Cancel.
		setVisible(false);
		dispose();
	}
}
