/*
 * Modal dialog that asks for a template file name plus two options, applying formulas and scripts
 * and applying empty sections. The name is typed or picked with Browse, which opens either a local
 * JFileChooser or a BrowseDialog depending on ServerMessage flags and stores the last used folder
 * in the BrowseDirectories given by setBrowseDirectories. OK or Enter in the text field validates
 * the name, adds ".rpt" when it has no extension, checks that the file exists and stores the name
 * and option states. Cancel stores a null name. After the modal call returns, the caller reads
 * getSelectedFile, the two option getters and windowClosed.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ApplyTemplateDialog extends JDialog implements ActionListener
{

	private static final Logger LOGGER = Logger
			.getLogger(ApplyTemplateDialog.class.getName()); //NOI18N

	JTextField tf;

	JButton browseButton, okButton, cancelButton;

	JFileChooser fileChooser;

	BrowseDialog browseDialog;

	/**
	 * Holds the name passed in until OK or Enter replaces it, or Cancel sets it to null.
	 */
	String selectedFile = ""; //NOI18N

	JFrame frame;

	String[] ext;

	String currentDir = null;

	/**
	 * currentDir with backslashes turned into slashes and a trailing slash; stays empty when no
	 * directory is given. It prefills the field and is rejected as a name.
	 */
	String defaultDir = ""; //NOI18N

	boolean showBrowseButton = true;

	JCheckBox applyFormula, applyEmptySec;

	boolean isFormulaApplied = false;

	boolean isEmptySectionApplied = false;

	BrowseDirectories browseDir;

	/**
	 * Cleared by OK, Enter and Cancel alike; stays true only when the dialog is closed some other
	 * way, such as from the window frame.
	 */
	boolean windowClosed = true;

	public ApplyTemplateDialog(JFrame frame, String title, String fileName,
			String[] ext)
	{
		// Chains with no starting directory and the Browse button shown.
		this(frame, title, fileName, ext, null);
	}

	public ApplyTemplateDialog(JFrame frame, String title, String fileName,
			String[] ext, String currentDir)
	{
		this(frame, title, fileName, ext, currentDir, true);
	}

	public ApplyTemplateDialog(JFrame frame, String title, String fileName,
			String[] ext, String currentDir, boolean showBrowseButton)
	{
		super(frame, title, true);
		this.frame = frame;
		this.ext = ext;
		this.showBrowseButton = showBrowseButton;
		// The field keeps the raw argument; only defaultDir gets the normalized form, e.g.
		// "C:\rpt" becomes defaultDir "C:/rpt/".
		this.currentDir = currentDir;

		selectedFile = fileName;
		if (currentDir != null) {
			currentDir = currentDir.replace('\\', '/');
			if (currentDir.endsWith("/")) { //NOI18N
				defaultDir = currentDir;
			}
			else {
				defaultDir = currentDir + "/"; //NOI18N
			}
		}

		init();
		setPosition();
	}

	private void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}

	private void init()
	{
		setBackground(Color.lightGray);
		// A given file name takes priority over the default directory as the initial text.
		if (selectedFile != null && !selectedFile.equals("")) { //NOI18N
			tf = new JTextField(selectedFile, 25);
		}
		else {
			tf = new JTextField(defaultDir, 25);
		}
		tf.addActionListener(this);

		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.CENTER));
		p1.add(new JLabel(LanguageEncoder.getText("Name :") + " ")); //NOI18N
		p1.add(tf);
		// When hidden, browseButton stays null, so the event-source check against it never
		// matches.
		if (showBrowseButton) {
			browseButton = new JButton(LanguageEncoder
					.getText("Browse...")); //NOI18N
			browseButton.addActionListener(this);
		}
		okButton = new JButton(LanguageEncoder.getText("OK")); //NOI18N
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel")); //NOI18N
		cancelButton.addActionListener(this);
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));

		applyFormula = new JCheckBox(
				LanguageEncoder.getText("Apply Formula And Script"), false); //NOI18N
		applyEmptySec = new JCheckBox(
				LanguageEncoder.getText("Apply Empty Section"), false); //NOI18N
		p2.add(applyFormula);
		p2.add(applyEmptySec);

		JPanel p3 = new JPanel();
		p3.setLayout(new FlowLayout(FlowLayout.RIGHT));
		if (showBrowseButton) {
			p3.add(browseButton);
		}
		p3.add(okButton);
		p3.add(cancelButton);
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("North", p1); //NOI18N
		contentPane.add("Center", p2); //NOI18N
		contentPane.add("South", p3); //NOI18N
		pack();
		tf.requestFocus();
	}

	private String loadFile()
	{
		// Reads the start folder anew each call, so browseDir must already be set.
		currentDir = browseDir.getApplyTemplateDir();

		// The local file chooser is used only when ServerMessage.useServer is false and
		// isLoadBalancer is true; every other case goes through BrowseDialog.
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			if (fileChooser == null) {
				fileChooser = new JFileChooser(LanguageEncoder
						.getText("Select file")); //NOI18N
				ExtensionFilter fileFilter = new ExtensionFilter(ext);

				fileChooser.addChoosableFileFilter(fileFilter);
				// The start folder is set only when the chooser is first created; later calls open
				// wherever it was left.
				fileChooser.setCurrentDirectory(new File(currentDir));
			}
			// Cancelling, or approving with no file, returns null, which leaves the text field
			// unchanged.
			if (fileChooser.showDialog(frame, null) != JFileChooser.APPROVE_OPTION
					|| fileChooser.getSelectedFile() == null)
				return null;
			browseDir.setApplyTemplateDir(fileChooser.getCurrentDirectory()
					.getAbsolutePath());
			return fileChooser.getSelectedFile().getAbsolutePath();
		}
		if (browseDialog == null) {
			// Created once with the first folder and reused on later Browse clicks.
			browseDialog = BrowseDialog.create(frame, currentDir, ext);
		}

		browseDialog.setVisible(true);
		// The folder is recorded whether or not a file was picked.
		browseDir.setApplyTemplateDir(browseDialog.getCurrentDirectory());

		return browseDialog.getSelectedFile();
	}

	public boolean windowClosed()
	{
		return windowClosed;
	}

	public String getSelectedFile()
	{
		return selectedFile;
	}

	public boolean isFormulaApplied()
	{
		return isFormulaApplied;
	}

	public boolean isEmptySectionApplied()
	{
		return isEmptySectionApplied;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Read before dispatch; only the OK and Enter branches use it.
		String filename = tf.getText();
		if (e.getSource() == browseButton) {
			String fileText = loadFile();
			if (fileText != null)
				tf.setText(fileText);
			return;
		}
		else if (e.getSource() == okButton || e.getSource() == tf) {

			// The checks trim, but the untrimmed text goes on; e.g. with defaultDir "C:/rpt/", the
			// unchanged prefilled field is rejected.
			if (filename == null || filename.trim().equals("") //NOI18N
					|| filename.trim().equals(defaultDir)) {
				new JMessageDialog(frame, LanguageEncoder.getText("Error"), LanguageEncoder
                        .getText("Please input a file name!")); //NOI18N
				return;
			}

			String fname = filename;
			// Only a dot after the first character counts as an extension: ".rpt" becomes
			// ".rpt.rpt", while "C:/my.dir/report" is rejected. The suffix check ignores case, so
			// "A.RPT" passes.
			if (filename.indexOf('.') > 0) {
				if (!filename.toLowerCase().endsWith(".rpt") //NOI18N
						&& !filename.toLowerCase().endsWith(".xml") //NOI18N
						&& !filename.toLowerCase().endsWith(".qrp") //NOI18N
						&& !filename.toLowerCase().endsWith(".pak")) { //NOI18N
					new JMessageDialog(frame, LanguageEncoder.getText("Error"), //NOI18N
                            LanguageEncoder.getText("Please enter file with extension PAK, RPT, QRP or XML!"));
					return;
				}
			}
			else {
				fname = filename + ".rpt"; //NOI18N
			}

			// If the existence check throws, the failure is only logged and the name is accepted.
			try {
				FileInfo fInfo = new FileInfo(fname);
				if (!fInfo.exists()) {
					new JMessageDialog(frame, LanguageEncoder.getText("Error"),
                            fname + LanguageEncoder.getText("(The system cannot find the file specified)")); //NOI18N
					return;
				}
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Can't check if file exists", ex); //NOI18N
			}

			// The stored file is fname, the name whose existence was checked. A name without a
			// dot is passed back with ".rpt" added.
			selectedFile = fname;
			// The option states are read only here; Cancel leaves their earlier values, which
			// start as false.
			isFormulaApplied = applyFormula.isSelected();
			isEmptySectionApplied = applyEmptySec.isSelected();
		}
		else if (e.getSource() == cancelButton) {
			// A null name is how the caller recognises Cancel.
			selectedFile = null;
		}
		// Reached by OK, Enter and Cancel, so windowClosed alone does not tell OK from Cancel.
		windowClosed = false;
		setVisible(false);
		dispose();
	}

	/**
	 * Must be called before the user can press Browse, because loadFile reads this object without
	 * a null check.
	 */
	public void setBrowseDirectories(BrowseDirectories browseDir)
	{
		this.browseDir = browseDir;
	}
}
