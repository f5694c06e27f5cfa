/*
 * Modal dialog that asks for a file name, typed or picked through a browse dialog, checks it, and
 * keeps the result for the caller to read through getSelectedFile. In actionPerformed, Browse
 * fills the text field and leaves the dialog open, Cancel sets the result to null, and any other
 * source validates the name, adds the extension, asks before overwriting and checks validity
 * before storing it. currentDir persists across browse calls and can be set or read by the caller.
 */
package sellerio.reportdesigner.ReportViewer;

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

public class OpenSaveDialog extends CDialog implements ActionListener{

    private static final Logger LOGGER = Logger
                .getLogger(OpenSaveDialog.class.getName());
    CTextField tf;
    CButton browseButton, okButton,cancelButton;
    CFileChooser fileChooser;
    CBrowseDialog browseDialog;
    Object frame;
    
    /**
     * selectedFile keeps the initial name until OK replaces it or Cancel sets it to null.
     */
    String selectedFile = "", currentDir = "", ext= "";

    public OpenSaveDialog(Object frame, String title, String fileName, String ext) {
    	super(frame,title,true);
    	this.ext = ext;
    	selectedFile = fileName;
    	// Holds this dialog's getFrame(), not the frame argument; it becomes the owner of the file
    	// chooser and the browse dialog.
    	this.frame = getFrame();
    	init();
    	setPosition();
    }
	
    void setPosition() {
    	pack();
	setLocationRelativeTo(getParent());
    }

    void init() {
    	setBackground(Color.lightGray);
    	// A null initial name gives an empty field.
    	if (selectedFile != null)
    		tf = new CTextField(selectedFile, 25);
   		else
   		    tf = new CTextField(25);
    	// Pressing Enter in the field fires an event whose source is tf, which takes the same path
    	// as OK.
    	tf.addActionListener(this);
    	CPanel p1 = new CPanel();
    	p1.setLayout(new FlowLayout(FlowLayout.CENTER));
    	p1.add(new CLabel("Name "));
    	p1.add(tf);

    	browseButton = new CButton("Browse...");
    	browseButton.addActionListener(this);
    	okButton = new CButton("OK");
    	okButton.addActionListener(this);
    	cancelButton = new CButton("Cancel");
    	cancelButton.addActionListener(this);
    	CPanel p2 = new CPanel();
    	p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p2.add(browseButton);
		p2.add(okButton);
    	p2.add(cancelButton);
    	add("Center",p1);
    	add("South",p2);
    	pack();
    	tf.requestFocus();
    }
    
    /**
     * Uses a local file chooser when not using the server and running as load balancer, otherwise
     * the browse dialog. Either one is created once and reused, and currentDir changes only when a
     * file was picked. Returns null when nothing was chosen.
     */
    private String loadFile() {
    	String fileText;
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			if (fileChooser == null) {
				fileChooser = new CFileChooser(frame, "Select file");
				fileChooser.setDirectory(currentDir);
			}
			fileChooser.show();
			if (fileChooser.getFile() == null)
				return null;
			currentDir = fileChooser.getDirectory();
			fileText = fileChooser.getDirectory() + fileChooser.getFile();
		} else {
			if (browseDialog == null)
				browseDialog = new CBrowseDialog(frame,currentDir, null);
			browseDialog.show();
			if (browseDialog.getSelectedFile() != null)
				currentDir = browseDialog.getCurrentDirectory();
			fileText = browseDialog.getSelectedFile();
		}
		return fileText;
	}

	public String getSelectedFile() {
		return selectedFile;
	}

    public void actionPerformed(ActionEvent e) {
    	String filename = tf.getText(); 	
    	if (e.getSource() == browseButton) {
			String fileText = loadFile();
			if (fileText != null)
				tf.setText(fileText);
			// Browse never closes the dialog.
			return;
    	} else {
			if (e.getSource() != cancelButton) {
				// An empty name, or one ending in a path separator, shows an error and keeps the
				// dialog open.
				if (filename == null || filename.equals("")) {
					String msg = LanguageEncoder.getText("Invalid Export File Location");
					new JMessageDialog(this, LanguageEncoder
							.getText("Error"), msg);
					return;
				} else if (filename.endsWith("/") || filename.endsWith("\\")) {
					String msg = LanguageEncoder
							.getText("Please enter a file name");
					new JMessageDialog(this, LanguageEncoder
							.getText("Error"), msg);
					return;
				}

				// Make sure it ends with the correct extension.
				if (!filename.toUpperCase().endsWith(ext.toUpperCase())) {
					filename = filename + ext;
				}
				FileInfo f = new FileInfo(filename);
				try {
					if (f.exists()) {
						String msg = LanguageEncoder
								.getText("File exists already!  Do you want to overwrite the file?");
						JMessageDialog dialog = new JMessageDialog(this,
								LanguageEncoder.getText("Error"), msg,
								2);
						int response = dialog.getResponse();
						// A response of 5 returns without closing, so the user can edit the name.
						if (response == 5)
							return;
					}
					// An invalid name shows an error and keeps the dialog open.
					if (!f.isValidFile()) {
						String msg = LanguageEncoder
								.getText("The filename is not valid, please reenter.");
						new JMessageDialog(this, LanguageEncoder
								.getText("Error"), msg);
						return;
					}
				} catch (Exception e1) {
					// If exists or isValidFile throws, the failure is only logged and the name is
					// still accepted.
					LOGGER.log(Level.WARNING, "Failed to connect server", e1);
				}

				selectedFile = filename;
			} else {
				selectedFile = null;
			}
		}
		setVisible(false);
		dispose();
    }	
	
	public void setCurrentDirectory(String currentDir){
		this.currentDir = currentDir;
	}
	
	public String getCurrentDirectory(){
		return currentDir;
	}
}
