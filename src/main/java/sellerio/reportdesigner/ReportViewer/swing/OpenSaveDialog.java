/*
 * Modal dialog that asks for a file name with a required extension, either typed or picked through
 * a browser, and reports it through getSelectedFile. OK, or Enter in the text field, validates the
 * name, appends the extension when it is missing and confirms overwriting an existing file. Cancel
 * sets the result to null. The browse choosers are created on first use and reused, with
 * currentDir carrying the last chosen folder between browses and, through its accessors, between
 * dialogs.
 */
package sellerio.reportdesigner.ReportViewer.swing;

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
import sellerio.reportdesigner.PageViewer.swing.CButton;
import sellerio.reportdesigner.PageViewer.swing.CDialog;
import sellerio.reportdesigner.PageViewer.swing.CLabel;
import sellerio.reportdesigner.PageViewer.swing.CPanel;
import sellerio.reportdesigner.PageViewer.swing.CTextField;
import sellerio.reportdesigner.ReportViewer.CBrowseDialog;
import sellerio.reportdesigner.ReportViewer.CFileChooser;

public class OpenSaveDialog extends CDialog implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(OpenSaveDialog.class.getName());

	CTextField tf;
	CButton browseButton;
	CButton okButton;
	CButton cancelButton;
	CFileChooser fileChooser;
	CBrowseDialog browseDialog;
	Object frame;

	/**
	 * Starts as the name passed in; OK replaces it with the validated name and Cancel sets it to
	 * null.
	 */
	String selectedFile = "";//when OK is pressed and a valid file is selected
	String currentDir = "";

	String ext = "";

	public OpenSaveDialog(Object frame, String title, String fileName, String ext)
	{
		super(frame, title, true);
		selectedFile = fileName;
		this.frame = getFrame();
		this.ext = ext;
		init();
		setPosition();
	}

	void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}

	void init()
	{
		setBackground(Color.lightGray);

		if(selectedFile!=null)
   			tf=new CTextField(selectedFile, 25);
   		else
   			tf=new CTextField(25);

		tf.addActionListener(this);

		CPanel p1=new CPanel();
		p1.setLayout(new FlowLayout(FlowLayout.CENTER));

		p1.add(new CLabel("Name "));
		p1.add(tf);

		browseButton=new CButton("Browse...");
		browseButton.addActionListener(this);

		okButton=new CButton("OK");
		okButton.addActionListener(this);

		cancelButton=new CButton("Cancel");
		cancelButton.addActionListener(this);

		CPanel p2=new CPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));

		p2.add(browseButton);
		p2.add(okButton);
		p2.add(cancelButton);

		add("Center", p1);
		add("South", p2);

		pack();
		tf.requestFocus();
	}

	/**
	 * Uses a local file chooser when ServerMessage.useServer is false and isLoadBalancer is true,
	 * and the browse dialog otherwise. Either way it returns null when nothing is picked and
	 * updates currentDir only on a pick.
	 */
	private String loadFile()
	{
	    if(!ServerMessage.useServer && ServerMessage.isLoadBalancer)
    	{
    		if(fileChooser==null)
    		{
    			fileChooser=new CFileChooser(frame,"Select file");
    			fileChooser.setDirectory(currentDir);
    		}

    		fileChooser.show();
    		if(fileChooser.getFile()==null)
    			return null;
    		else
    		{
    			currentDir = fileChooser.getDirectory();
    			// The result is the chooser's directory and file name joined with no separator
    			// added.
    			return fileChooser.getDirectory()+fileChooser.getFile();
    		}
    	}
    	else
    	{
    		if(browseDialog==null)
    		{
    			browseDialog=new CBrowseDialog(frame, currentDir, null);
    		}
    		browseDialog.show();

    		if(browseDialog.getSelectedFile()!=null)
    			currentDir = browseDialog.getCurrentDirectory();
    		return browseDialog.getSelectedFile();
    	}
	}

	public String getSelectedFile()
	{
		return selectedFile;
	}

	public void actionPerformed(ActionEvent e)
	{
   		String filename=tf.getText();

   		if(e.getSource()==browseButton)                // for "Browse.." button
   		{   			
   			String fileText=loadFile();
   			if(fileText!=null)
   			{
	   			// A result ending in '/' gets the file-name part of the typed text appended: text
	   			// out/report.pdf and result /data/ give /data/report.pdf. With no separator in the
	   			// text, pos is -1 and the whole text is appended.
	   			if(fileText.endsWith("/"))
   				{
   					int pos=Math.max(filename.lastIndexOf('\\'),filename.lastIndexOf('/'));
   					fileText=fileText+filename.substring(pos+1, filename.length());
   				}

   				tf.setText(fileText);
   			}

   			// Browsing only fills the text field; the dialog stays open until OK or Cancel.
   			return;
   		}
   		
   		// Enter in the text field takes the OK path below, since only Browse and Cancel are told
   		// apart by source.
   		if(e.getSource()==cancelButton) selectedFile=null;
   		else
   		{
   			if(filename==null || filename.equals(""))
   			{
   				String msg = LanguageEncoder.getText("Invalid Export File Location");
   				new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
   				return;
   			}

   			if(filename.endsWith("/") || filename.endsWith("\\"))
   			{
   				String msg = LanguageEncoder.getText("Please enter a file name");
   				new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
   				return;
   			}

   			// The check ignores case: with ext .pdf, Report.PDF is kept and report becomes
   			// report.pdf.
   			if (!filename.toUpperCase().endsWith(ext.toUpperCase()))
   				filename=filename+ext;

   			FileInfo f=new FileInfo(filename);

   			try
   			{
   				if(f.exists())
   				{
   					String msg = LanguageEncoder.getText("File exists already!  Do you want to overwrite the file?");
   					JMessageDialog dialog = new JMessageDialog(this, LanguageEncoder.getText("Error"), msg, 2);
   					int response = dialog.getResponse();
   					// A response of 5 returns with the dialog still open, and any other response
   					// goes on to the validity check.
   					if(response==5) return;
   				}

   				if(!f.isValidFile())
   				{
   					String msg = LanguageEncoder.getText("The filename is not valid, please reenter.");
   					new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
   					return;
   				}
   			}
   			catch(Exception ex)
   			{
   				// A failure while checking existence or validity is only logged, and the name is
   				// still accepted below.
   				LOGGER.log(Level.WARNING, "Failed to connect server", ex);
   			}

   			selectedFile=filename;
   		}
		setVisible(false);
		dispose();
	}

	public void setCurrentDirectory(String currentDir)
   	{
   		this.currentDir=currentDir;
   	}

   	public String getCurrentDirectory()
   	{
   		return currentDir;
   	}
}
