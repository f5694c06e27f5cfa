/*
 * A modal dialog asks for a file name, typed or chosen with Browse, and returns the accepted path
 * through getSelectedFile once the dialog closes. Browse opens either a server-side browse dialog
 * or a local file chooser, depending on the ServerMessage flags. OK, or Enter in the text field,
 * rejects empty names and names ending in a separator. It then appends the extension if missing,
 * asks before overwriting an existing file, and requires FileInfo to accept the name. Cancel sets
 * the result to null, and both outcomes close the dialog.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportViewer.CBrowseDialog;
import sellerio.reportdesigner.ReportViewer.CButton;
import sellerio.reportdesigner.ReportViewer.CDialog;
import sellerio.reportdesigner.ReportViewer.CFileChooser;
import sellerio.reportdesigner.ReportViewer.CLabel;
import sellerio.reportdesigner.ReportViewer.CPanel;
import sellerio.reportdesigner.ReportViewer.CTextField;

public class OpenSaveDialog  extends CDialog implements ActionListener {
		private static final Logger LOGGER =  Logger.getLogger(OpenSaveDialog.class.getName());
		CTextField tf;
		CButton browseButton;
		CButton okButton;
		CButton cancelButton;
		CFileChooser fileChooser;
		CBrowseDialog browseDialog;
		Object	frame;
		/**
		 * This holds the name given at construction until OK replaces it with the accepted path,
		 * or Cancel sets it to null.
		 */
		String	selectedFile = "";
		String	currentDir = "";
		String ext	;
		public OpenSaveDialog(Object frame,String title,String fileName, String ext) {
			super(frame,title,true);
			selectedFile = fileName;
			this.ext = ext;
			// The owner for the browse dialogs comes from getFrame, not from the constructor
			// argument.
			this.frame = getFrame();
			init();
			setPosition();
		}
		private void setPosition() {
			pack();
			setLocationRelativeTo(getParent() );
		}
		private void init() {
			setBackground(Color.lightGray);
			if( selectedFile !=null )
				tf = new CTextField(selectedFile,25);
			else 
				tf = new CTextField(25);
			tf.addActionListener(this);
			CPanel p1 = new CPanel();
			p1.setLayout(new FlowLayout(FlowLayout.CENTER));
			p1.add(new CLabel("Name "));
			p1.add(tf);        
			browseButton= new CButton("Browse...");
			browseButton.addActionListener(this);
			okButton= new CButton("OK");
			okButton.addActionListener(this);
			cancelButton= new CButton("Cancel");
			cancelButton.addActionListener(this);
			CPanel p2 = new CPanel();
			p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
			p2.add( browseButton );
			p2.add( okButton); p2.add(cancelButton);

			this.add("Center",p1);this.add("South",p2);
			pack();
			tf.requestFocus();
		}
		private String loadFile() {
			// The local file chooser is used only when useServer is false and isLoadBalancer is
			// true. Every other combination uses the browse dialog.
			if( ServerMessage.useServer || !ServerMessage.isLoadBalancer ){
				// The browse dialog is created once and reused. currentDir changes only when a
				// file was actually picked.
				if( browseDialog==null ) browseDialog = new CBrowseDialog(frame,currentDir,null);
				browseDialog.setVisible(true);
				if( browseDialog.getSelectedFile()!=null )
					currentDir = browseDialog.getCurrentDirectory();
				return browseDialog.getSelectedFile();
			}
			else {
				if( fileChooser == null ) {
					fileChooser = new CFileChooser(frame,"Select file");
					// The chooser's start directory is set only when it is created, so a later
					// setCurrentDirectory does not move an existing chooser.
					fileChooser.setDirectory(currentDir);
				}
				fileChooser.setVisible(true);
				if( fileChooser.getFile() ==null ) return null;
				currentDir = fileChooser.getDirectory();
				// For example, directory "C:\reports\" and file "a.pdf" give "C:\reports\a.pdf".
				return fileChooser.getDirectory() + fileChooser.getFile();
			}
		}
		public String getSelectedFile() {
			return selectedFile;
		}
	/*----------------------- implements ActionListener interface ----------------------------*/
		public void actionPerformed(ActionEvent e) {
			String filename = tf.getText();
			if( e.getSource() == browseButton ) {
				String fileText = loadFile();
				if( fileText!=null ) {
					tf.setText( fileText );
				}
				// Browsing only fills the text field and leaves the dialog open.
				return;
			}
			else if( e.getSource() == cancelButton ) {
				selectedFile = null;
			}
			else {	// OK
				// Each error message returns without closing, so the user can edit the name.
				if(filename == null || filename.equals("")){
					String msg = LanguageEncoder.getText(("Invalid Export File Location"));   
					@SuppressWarnings("unused")
					JMessageDialog dialog = new JMessageDialog(this, LanguageEncoder.getText(("Error")),msg);
					return;
				}
				else if(filename.endsWith("/")|| filename.endsWith("\\") ){
					String msg = LanguageEncoder.getText(("Please enter a file name"));
					@SuppressWarnings("unused")
					JMessageDialog dialog = new JMessageDialog(this, LanguageEncoder.getText(("Error")),msg);
					return;
				} 
				// The comparison ignores case: with ext ".pdf", "Report.PDF" is kept and "report"
				// becomes "report.pdf".
				if(!filename.toUpperCase().endsWith(ext.toUpperCase()) ){
					filename +=ext;
				}
				FileInfo f = new FileInfo(filename);
				boolean valid = false;
				try {
					if (f.exists()) {						
			            String msg = LanguageEncoder.getText(("File exists already!  Do you want to overwrite the file?"));
						JMessageDialog dialog = new JMessageDialog(this, LanguageEncoder.getText(("Error")), msg, 2);
						int response = dialog.getResponse();						
						// Any other response goes on to the validity check, so the file may be
						// overwritten.
						if (response == 5) {		// user says no/cancel
							return;
						}
					} 
					if (f.isValidFile()) {
						valid = true;
					} 
					if(!valid){
						String msg = LanguageEncoder.getText(("The filename is not valid, please reenter."));
						@SuppressWarnings("unused")
						JMessageDialog dialog = new JMessageDialog(this, LanguageEncoder.getText(("Error")),msg);
						return;
					}
				} catch( Exception e1 ) {
					// If exists or isValidFile throws, the exception is only logged and the name
					// is still accepted below.
					LOGGER.log(Level.WARNING, "Failed to connect server", e1);
				}
				selectedFile = filename;
			}
			// Reached after a Cancel or an accepted OK, since Enter in the text field also lands
			// in the OK branch.
			setVisible(false);
			dispose();
		}
		/**
		 * Seeds the starting folder; it takes effect only if set before Browse first creates its
		 * dialog or chooser.
		 */
		@SuppressWarnings("javadoc")
		public void setCurrentDirectory(String currentDir) {
			this.currentDir = currentDir;
		}
		@SuppressWarnings("javadoc")
		public String getCurrentDirectory() {
			return currentDir;
		}
	}
