/*
 * Runs the steps for creating or editing a scheduled report task in a chain of modal dialogs. This
 * dialog collects the display name, report template, report options and export location. On Next
 * it fills a ScheduleObject and calls next(), which shows the date/time dialog. next1 handles the
 * server port, security level and parameter dialogs, and next2 handles the email dialog and sends
 * the task to the server through ScheduleModifier. Each stage's back choice makes the earlier
 * stage's loop run again. Cancelling any stage sets isCancelled, which callers read through
 * isCancelled(). The browse buttons use browseDir, and only setBrowseDirectories assigns it.
 */
package sellerio.scheduler;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.client.FileInfo;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

public class ScheduleReportDialog extends JDialog
	implements ActionListener, ItemListener
{
	// widgets
	private JButton browse;		/* browse button */
	/**
	 * browse picks the export location for pathField, and browse2 picks the report template for
	 * fileField.
	 */
	private JButton ok, cancel; /* ok and cancel buttons */			
	private JButton browse2;
  	private JTextField fileField; /* file field */
  	private JTextField nameField; /* Name Field */
  	private JTextField pathField; /* Report export directory */
  	private JCheckBox chosenByServer;	/* chosenByServer checkbox */
  	private JCheckBox appendTimestamp;
	private Scheduler parent;	/* parent */
  	private BrowseDialog browseDialog;	/* browse dialog */
  	private BrowseDialog browseDialog2;
  	/**
  	 * Null in add mode until Next is first pressed; in edit mode it is the task passed in, which
  	 * is changed in place.
  	 */
  	private ScheduleObject schObj = null; /* schedule object */
  	private SetScheduleDialog schDialog = null; /* scheduler date and time setting dialog */
  	private SetScheduleEmailDialog2 emailDialog = null; /* email dialog */
  	/**
  	 * Set from schObj in edit mode and replaced by the template's absolute path on each Next.
  	 */
  	private String reportLocation; /* report template file */
  	private boolean editSchedule = false; /* modify schedule status */
  	/**
  	 * The row index that modifyScheduleTask sends in edit mode; it is not used in add mode.
  	 */
  	private int row;
  	private ReportOptionPanel rptPanel;
  	/**
  	 * Together with SCHEDULEDREPORT, forms the relative export path used when the server chooses
  	 * the location.
  	 */
  	static String SEPARATOR = "/";
    static String SCHEDULEDREPORT = "ScheduledReports";

	// exit status
	private boolean isCancelled = false;
   	/**
   	 * Cleared for good once a multi-page export is seen, so later passes skip the email dialog.
   	 */
   	private boolean showEmailDialog = true;
   	/**
   	 * A level already authorized. If the report offers a level equal to it, next1 applies it
   	 * without asking the user.
   	 */
   	private String securityLevel = null;
   	BrowseDirectories browseDir;

	/**
	 * Kept as a field so that next() can check whether the user went back from the parameter
	 * stage.
	 */
	private ParamReportDialog paramDialog = null;
	
	public ScheduleReportDialog(Scheduler parent)
	{
		super(parent.getFrame(), LanguageEncoder.getText("Set Schedule"), true);
		this.parent = parent;
		init();
		setPosition();
	}

	public ScheduleReportDialog(Scheduler parent, ScheduleObject schObj, int row)
	{
		super(parent.getFrame(), LanguageEncoder.getText("Edit Schedule"), true);
		this.parent = parent;
		this.editSchedule = true;
		this.schObj = schObj;
		this.row = row;
		// Set before init, because init calls setValues and builds the option panel from schObj.
		reportLocation = schObj.getReportLocation();
		init();
		setPosition();
	}

	void setPosition()
	{
		// Packing first gives the dialog its size, so setLocationRelativeTo can center it on the
		// parent.
		pack();

		// set location relative to dialog's parent
		setLocationRelativeTo(getParent());
	}

	void init()
	{
		// set layout manager
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

		JPanel topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Name")));
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel nameLbl = new JLabel(LanguageEncoder.getText("Display Name:"));
		nameField = new JTextField(20);
		nameLbl.setAlignmentY(0.5f);
		topPanel.add(nameLbl);
		topPanel.add(nameField);
		
		// file panel
		JPanel filePanel = new JPanel();
		filePanel.setBorder(
							new TitledBorder(LanguageEncoder.getText("Report Location")));
		filePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		fileField = new JTextField(20);

		browse2 = new JButton(LanguageEncoder.getText("Browse..."));
		browse2.addActionListener(this);

		filePanel.add(fileField);
		filePanel.add(browse2);

		// In add mode schObj is still null when the option panel is built.
		rptPanel = new ReportOptionPanel(this, schObj);

    	// Export Location
    	JPanel radioPanel = new JPanel();
		radioPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Export Location")));
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));

		
		// absolute path panel
		JPanel pathPanel = new JPanel();
		pathPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPanel urlPanel = new JPanel();
		urlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPanel pathFieldPanel = new JPanel();
		pathFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		pathField = new JTextField(20);

		browse = new JButton(LanguageEncoder.getText("Browse..."));
		browse.addActionListener(this);

		// place the components
		pathFieldPanel.add(pathField);
		pathFieldPanel.add(browse);		
										
		radioPanel.add(pathPanel);
		radioPanel.add(pathFieldPanel);
		radioPanel.add(urlPanel);

    	JPanel checkBoxPanel = new JPanel();
    	checkBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// Both boxes start checked. In edit mode setValues then clears "Chosen by server" so the
		// stored export path stays in use.
		checkBoxPanel.add(chosenByServer = new JCheckBox(LanguageEncoder.getText("Chosen by server"),true));
		checkBoxPanel.add(appendTimestamp = new JCheckBox(LanguageEncoder.getText("Append Timestamp"),true));
		chosenByServer.addItemListener(this);
		appendTimestamp.addItemListener(this);
		radioPanel.add(checkBoxPanel);
		// END of Export Location

		contentPane.add(topPanel);
		contentPane.add(filePanel);
		contentPane.add(rptPanel);
		contentPane.add(radioPanel);

		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		// create buttons
		ok = new JButton(LanguageEncoder.getText("Next"));
		cancel = new JButton(LanguageEncoder.getText("Cancel"));

		// place the buttons
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(ok);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(cancel);
		buttonPanel.add(Box.createHorizontalGlue());

		// add listener
		ok.addActionListener(this);
		cancel.addActionListener(this);

		// add buttonPanel
		contentPane.add(buttonPanel);

		// set values
		setValues();
		// Makes the path field and its browse button match the starting checkbox state.
		// itemStateChanged does not read its event, so null is accepted.
		itemStateChanged(null);
	}

	// fill the user interface
	private void setValues()
	{
		// set values for ScheduleObject
		if(schObj == null)
			return;
		fileField.setText(schObj.getReportLocation());
		nameField.setText(schObj.getName());
		pathField.setText(schObj.getExportLocation());
		chosenByServer.setSelected(false);
		rptPanel.setValues();
	}
	private String loadFile()
	{

		// The browser is created once and reused, so browseDir's export directory sets its start
		// only on first use. The directory is saved back only when a file was actually picked.
		if (browseDialog == null)
			browseDialog = BrowseDialog.create(parent.getFrame(),
														 browseDir.getSchedulerReportExportsDir());
		browseDialog.setVisible(true);
		if(browseDialog.getSelectedFile() != null)
			browseDir.setSchedulerReportExportsDir(browseDialog.getCurrentDirectory());
		return browseDialog.getSelectedFile();
	}

	private String loadFile2()
	{
		// The template browser lists only RPT, XML and PAK files.
		if (browseDialog2 == null)
			browseDialog2 = 
				BrowseDialog.create(parent.getFrame(),
														 browseDir.getReportTemplatesDirectory(),
														 new String[] {
															 "RPT", "XML", "PAK"
														 });
		browseDialog2.setVisible(true);
		if(browseDialog2.getSelectedFile() != null)
			browseDir.setReportTemplatesDirectory(browseDialog2.getCurrentDirectory());

		return browseDialog2.getSelectedFile();
	}
	
    ScheduleObject getScheduleObject() {
		return schObj;
    }

	public void itemStateChanged(ItemEvent e)
	{
		// A server-chosen location turns off manual entry and browsing of the export path.
		pathField.setEditable(!chosenByServer.isSelected());
		browse.setEnabled(!chosenByServer.isSelected());
	}

	boolean isCancelled()
	{
		return isCancelled;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object target = e.getSource();

		if(target == cancel) {
			isCancelled = true;
			setVisible(false);
			dispose();
		}
		else if(target == browse) {
			// The name is replaced by the picked file's name when it is blank, or when it equals
			// QbUtil.findName of the current path, meaning the user has not changed it.
			boolean replaceName = false;
			if(nameField.getText().trim().equals("") || nameField.getText() == null)
				replaceName = true;
			if(replaceName == false){
				if(QbUtil.findName(pathField.getText()).equals("") == false)
					if(QbUtil.findName(pathField.getText()).equals(nameField.getText()))
						replaceName = true;
			}
			String path = loadFile();
			if(path != null) {
				pathField.setText(path);
				if(replaceName == true)
					nameField.setText(QbUtil.findName(path));
			}
		}
		else if(target == browse2) {
			String path = loadFile2();
			if(path != null)
				fileField.setText(path);
		}
		else if(target == ok) {
			try {
				String schName;
				String absolutePath = "";
				String msg = null;
				// The checks run in order (blank, missing, directory), and the first message found
				// is the one shown.
				if(fileField.getText() == null || fileField.getText().trim().equals("")) {
					msg = (LanguageEncoder.getText("Please enter report file location!"));
				}
				FileInfo fileInfo = new FileInfo(fileField.getText());
				if(msg == null && fileInfo.exists() == false) {
					msg = (LanguageEncoder.getText("File doesn't exist!"));
				}
				if(msg == null && fileInfo.isDirectory() == true) {
					msg = (LanguageEncoder.getText("Please enter report file location!"));
				}
				if(msg != null) {
					new JMessageDialog(this,LanguageEncoder.getText("Error"),msg);
					return;
				}
				reportLocation = (fileInfo.getAbsolutePath());

				if(!chosenByServer.isSelected()) { 
					if(pathField.getText() == null || pathField.getText().trim().equals("")) { // checks the pathField
						msg = (LanguageEncoder.getText("Please enter export file location!"));
						new JMessageDialog(this,LanguageEncoder.getText("Error"),msg);
						return;
					}
					fileInfo = new FileInfo(pathField.getText());
					absolutePath = fileInfo.getAbsolutePath();
				} 
				else {
					// With the server choosing, the export path is ScheduledReports/ followed by
					// QbUtil.findName of the template, made absolute by FileInfo.
					fileInfo = new FileInfo(SCHEDULEDREPORT + SEPARATOR + QbUtil.findName(reportLocation));
					absolutePath = fileInfo.getAbsolutePath();
				}

				// msg is still null here, so the only errors left are a blank title or a title
				// longer than 40 characters.
				if(nameField.getText() == null || nameField.getText().trim().equals(""))
					msg = LanguageEncoder.getText("Invalid Task Title!");
				else if(nameField.getText().length() > 40) {
					msg = LanguageEncoder.getText("A task title you specified contains more than 40 characters");
				}

				if(msg == null) {
					// Hidden before the chain of follow-on dialogs starts, and shown again only if
					// next() reports a back from the date stage.
					setVisible(false);
					schName = "";
					schName = nameField.getText();
					if(schObj == null) {
						// A new task gets default times relative to now, in epoch milliseconds: if
						// it is 09:00 now, the start is 09:10 and the end is 09:15.
						schObj = new ScheduleObject(schName, false);
						Calendar startDate = Calendar.getInstance();

						startDate.add(Calendar.MINUTE, 10);
						Calendar endDate = Calendar.getInstance();

						endDate.add(Calendar.MINUTE, 15);
						schObj.setStartDate((startDate.getTime()).getTime());
						schObj.setEndDate((endDate.getTime()).getTime());
					} else 
						schObj.setName(schName);

						// Only the setName call belongs to the else. This line and the ones after
						// it run for both new and edited tasks.
						schObj.setReportType(rptPanel.getReportType());
						// Panel options are copied only when the user changed them, so an edited
						// task keeps its stored values otherwise.
						if(rptPanel.isOptionChanged()) {
							schObj.setExportToMultiPages(rptPanel.isExportToMultiPages());
							schObj.setMemoryOptimized(rptPanel.isMemoryOptimized());
			            	schObj.setExportToSingleWPagination(rptPanel.isExportToSingleWPagination());
			            	schObj.setUseInternalStyleSheet(rptPanel.isUseInternalStyleSheet());
			            	schObj.setUseExternalStyleSheet(rptPanel.isUseExternalStyleSheet());
			            	if(rptPanel.isUseExternalStyleSheet())
			            		schObj.setExternalStyleSheetName(rptPanel.getExternalStyleSheetName());
			            	schObj.setEncodePDF(rptPanel.isEncodePDF());
			            	if(rptPanel.isEncodePDF()) {
			            		schObj.setPDFUserPassword(rptPanel.getPDFUserPassword());
			            		schObj.setPDFOwnerPassword(rptPanel.getPDFOwnerPassword());
			            	}
			            	schObj.setTextDelimiter(rptPanel.getTextDelimiter());
						}
					schObj.setTimestampAttached(appendTimestamp.isSelected());
					schObj.setReportLocation(reportLocation);
					schObj.setExportLocation(absolutePath);
					// true means the user went back from the date/time dialog, so this dialog is
					// shown again. false means the chain finished or was cancelled.
					if(next()) {
						setVisible(true);
					} else {
						setVisible(false);
						dispose();
					}
				}
				else
					new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			} catch(Exception ex) {
				ex.printStackTrace();
				// Any failure while building or sending the task counts as a cancel for the
				// caller.
				isCancelled = true;
				new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
			}
		}
	}

	/**
	 * Loops over the date/time stage. It returns true only for a back at that stage; otherwise it
	 * sets isCancelled or finishes through next1 and returns false.
	 */
	boolean next() throws Exception {
		//stage - 1  choose date & time for scheduling 
		while(true) {
			// The date dialog is created once and refilled from schObj on each pass, so values
			// entered earlier show again after a back.
			if(schDialog == null)
				schDialog = new SetScheduleDialog(parent, schObj);
			
			if(schObj != null)
				schDialog.preSetValues(schObj);
			
			schDialog.setVisible(true);
			if(schDialog.goBack()) {
				return true;
			} else
				schDialog.setValues(schObj);
			
	    	if (schDialog.isCancel()) {
				isCancelled = true;
				return false;
			}
	    	boolean finishd = next1();
	    	// repeat while a later stage asked to go back
	    	if(finishd == false && (paramDialog == null || paramDialog.isBack() == false))
	    		break;
		}
		return false;
	}
	
	boolean next1() throws Exception {
		// If the report cannot be created from its location, the whole chain is treated as
		// cancelled.
		ParamReport paramReport = new ParamReport(schObj.getReportLocation(), null);
		if(paramReport.isReportCreated() == false) {
			isCancelled = true;
			return false;
		}

		if (paramReport.promptServletPortDialog(schObj.getReportType()) == true) {
			// If the user cancels the server/port dialog, the chain stops. Otherwise its server
			// name, servlet directory and port are copied into the task.
			ServerPortDialog sDialog = new ServerPortDialog(parent.getFrame());
			sDialog.setVisible(true);
			if (sDialog.isModified() == false) {//cancelled
				isCancelled = true;
				return false;
			}
			// set server name and port number 
			schObj.setServerName(sDialog.getServerName());
			schObj.setServletDirectory(sDialog.getServletDirectory());
			schObj.setPortNumber(sDialog.getPortNumber());
		}
		
		// A parameter dialog left from an earlier pass is reset before this pass runs.
		if(paramDialog != null)
			paramDialog.resetDialog();
		//stage -2
		//report security dialog 
		String[] securitylevels = paramReport.getSecurityLevels();
		String oldSecurityLevel = null;
		if (securitylevels.length > 0) {
			String initialChoice;
			// The default entry is put first; for example, the levels {"A","B"} give the choices
			// {"-- Default --","A","B"}.
			String[] choices = new String[securitylevels.length + 1];
			choices[0] = "-- Default --";
			boolean showDialog = true;
			for (int i = 0; i < securitylevels.length; i++) {
				if (securityLevel != null
						&& securityLevel.equals(securitylevels[i])) {
					showDialog = false;
					schObj.setSecurityLevel(securityLevel);
				}
				choices[i + 1] = securitylevels[i];
			}
			if (showDialog) { // no previously authorized level matches,
								// ask the user
				initialChoice = schObj.getSecurityLevel();
				// oldSecurityLevel is set only when the prompt is shown, and it stays null when a
				// stored level was applied without asking.
				oldSecurityLevel = initialChoice;
				if (initialChoice == null)
					initialChoice = "-- Default --";
				Object selectedValue = JOptionPane.showInputDialog(parent, 
						LanguageEncoder.getText("Choose Security Level:"),
						LanguageEncoder.getText("Export Security Level"), 
						JOptionPane.INFORMATION_MESSAGE, 
						null, 
						choices, 
						initialChoice);
				// A null result means the user closed or cancelled the choice dialog. Picking the
				// default entry stores a null level.
				if (selectedValue == null)
				{
					isCancelled = true;
					return false;
				}
				else if (selectedValue.equals("-- Default --"))
					schObj.setSecurityLevel(null); //set default 
				else
					schObj.setSecurityLevel(selectedValue.toString());
			}
		}

		// The current parameters are saved so they can be put back if the parameter dialog is
		// cancelled or left with back.
		Vector<Object[]> paramList = schObj.getParamList();
		// param dialog
		paramReport.setSecurityLevel(schObj.getSecurityLevel());
		// With no prompt parameters, the flow goes straight to the email stage. A back there
		// returns true so that next() shows the date dialog again.
		if(paramReport.containsPromptParam() == false) {
			// all parameters are bound
			boolean result = next2();
			if(emailDialog != null && emailDialog.isBack())
				return true;
			return result;
		}
		
		// security level changed, previous parameter values no longer apply
		if(oldSecurityLevel != null && schObj.getSecurityLevel() != null) {
    		if(oldSecurityLevel.equals(schObj.getSecurityLevel()) == false)
    			schObj.setParamList(null);
    	}
    	else if((oldSecurityLevel == null && schObj.getSecurityLevel() != null) 
		|| (oldSecurityLevel != null && schObj.getSecurityLevel() == null))
    			schObj.setParamList(null);
    	// stage - 3 	
		while(true) {
			// A new parameter dialog is made on each pass. A back from the email stage comes
			// through the continue and shows it again. A cancel at the email stage sets
			// isCancelled.
			paramDialog = new ParamReportDialog(parent,paramReport,schObj);
			paramDialog.setVisible(true);
			
			if (paramDialog.isCancelled() || paramDialog.isBack()) {
				break;
			} else if(next2()) {
					return true;
			} else if(emailDialog != null && emailDialog.isCancel()) {
					isCancelled = true;
					return false;
			} else if(emailDialog != null && emailDialog.isBack()) {
					continue;
			} else
					return false;
		}
		// Reached only by a cancel or back in the parameter dialog: the saved parameters are put
		// back. isCancelled stays false on a back, so next() can loop.
		schObj.setParamList(paramList);
		isCancelled = paramDialog.isCancelled();
		return false;
	}
	
	boolean next2() throws Exception {
		
		
		// A multi-page export turns off email and hides the email dialog from then on.
		if(schObj != null && schObj.isExportToMultiPages()) {
			schObj.setSendEmail(false);
			showEmailDialog = false;
		}
    	if(showEmailDialog) {
    		if(emailDialog == null)
    			emailDialog = new SetScheduleEmailDialog2(parent, schObj);
    		
    		if(schObj!= null && emailDialog != null)
    			emailDialog.preSetValues(schObj);
    		
    		emailDialog.setVisible(true);
    		// The email dialog is created once and refilled on each pass. Its values are copied
    		// into the task only when the user goes forward.
    		if(emailDialog.isCancel()) {
    			isCancelled=true;
    			return false;
    		} else if(emailDialog.isBack())
    			return false;
    		else {
    			emailDialog.setValues(schObj);
    		}
    	}
		
		// In edit mode the export time is reset, then the task is sent to replace the entry at
		// row. Otherwise the task is added. A server error propagates up to actionPerformed's
		// catch.
		if (editSchedule) {
			schObj.resetExportTime();
			ScheduleModifier.modifyScheduleTask(schObj, row);
		}
		else
			ScheduleModifier.addScheduleTask(schObj);
		new ScheduleSummaryDialog(parent, schObj).setVisible(true);
		// Returns false in every case. Callers tell a back or a cancel apart by reading
		// emailDialog's state.
		return false;
	}

	/**
	 * Sets the last security level authorized by the user
	 */
	public void setSecurityLevel(String sl) {
		this.securityLevel = sl;
	}
	
	/**
	 * Returns the last security level authorized by the user
	 */
	public String getSecurityLevel() {
		return this.securityLevel;
	}
	
	public void setBrowseDirectories(BrowseDirectories dir){
		browseDir = dir;
		// Only blank fields get the stored template and export directories, so values set by
		// setValues in edit mode are kept.
		if(fileField.getText() == null || fileField.getText().trim().length() == 0)
			fileField.setText(browseDir.getReportTemplatesDirectory());
		if(pathField.getText() == null || pathField.getText().trim().length() == 0)
			pathField.setText(browseDir.getSchedulerReportExportsDir());
	}
}
