/*
 * Modal dialog that asks for a query file name and writes the given QueryFileInfo to it. The text
 * field starts with the wizard's current query file name. Pressing Enter in the field or clicking
 * OK runs the save, and Cancel only hides the dialog. Once the modal call returns, the caller
 * reads getQueryFilename for the saved name and hasError for whether the attempt failed or was
 * abandoned.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class SaveQueryFileDialog extends QbDialog {
	
	private static final Logger LOGGER = Logger.getLogger(SaveQueryFileDialog.class.getName());
	
	ChartWizard wizard;
	QueryFileInfo queryFileInfo;
	/**
	 * True after a declined overwrite, a failed save, or a cancel while the wizard has no file
	 * name. It is reset at the start of every save attempt.
	 */
	boolean hasError;
	
	String queryFilename = "";
	
	JTextField tf;
	JButton okButton, cancelButton;	
	
	public SaveQueryFileDialog(ChartWizard wizard, QueryFileInfo queryFileInfo) {
		super(QbDialog.findFrame(wizard), LanguageEncoder.getText("Saving Query File (*.qry)"),true);
		this.wizard = wizard;	
		this.queryFileInfo = queryFileInfo;
		
		setBackground(Color.lightGray);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		JPanel filenamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filenamePanel.add(new JLabel(LanguageEncoder.getText("Filename:")));
		filenamePanel.add(tf = new JTextField(wizard.queryFilename,42));	
		tf.addActionListener(this);
		
		mainPanel.add("North", filenamePanel);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
		buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		mainPanel.add("South", buttonPanel);
		
		JPanel cop = (JPanel) getContentPane();
		cop.add("Center", mainPanel);
		
		// pack runs before the size is read, so width and height are the laid-out size. The dialog
		// is then centred: a 600-pixel-wide dialog on a 1920-pixel screen gets x = 660.
		Dimension screensize = getToolkit().getScreenSize();
		pack();
		int width = getSize().width;
		int height = getSize().height;
		setBounds((screensize.width - width) / 2,
			(screensize.height - height) / 2, width, height);
	}

	public String getQueryFilename() {
		return queryFilename;
	}	

	public boolean hasError() {
		return hasError;
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == okButton || source == tf) {
			saveQueryFileInfo();
		} else if(source == cancelButton) {
			setVisible(false);
			// Cancelling counts as an error only when the wizard has no file name yet, either null
			// or empty.
			if(wizard.queryFilename == null || wizard.queryFilename.equals("")) {
				hasError = true;	
			} else {
				hasError = false;	
			}			
		}
	}
	
	private void saveQueryFileInfo() {
		queryFilename = "";
		hasError = false;
		String filename = "";
		try {
			filename = tf.getText().trim();
			// A blank name shows a message and returns with the dialog still open and hasError
			// false, so the user can retry.
			if (filename.equals("")) {
				new MessageDialog(wizard.chartmain, LanguageEncoder.getText("Error"))
					.show(LanguageEncoder.getText("Please enter a filename"));
				return;
			}

			// The extension is added only when missing: 'sales' becomes 'sales.qry', while
			// 'sales.qry' is kept as is.
			if (!filename.endsWith(".qry")) {
				filename += ".qry";
			}
			// If this check refuses, nothing is written and the dialog stays open with hasError
			// set.
			if (!OverWriteDialog.continueSave(wizard.chartmain, filename)) {
				hasError = true;
				return;
			}
			queryFileInfo.saveFile(filename);
		} catch (Exception ex) {
			hasError = true;
			LOGGER.log(Level.FINE, "Cannot save file: " + filename, ex);
			String message = LanguageEncoder.getText("Cannot save file") 
				+ " " + filename + " \n " + ex.toString();
			new MessageDialog(wizard.chartmain,
			LanguageEncoder.getText("Error")).show(message);
			return;
		}
		// This line is reached only after saveFile returns normally, and the name is stored before
		// the dialog is hidden.
		queryFilename = filename;
		setVisible(false);
	}
	
}
