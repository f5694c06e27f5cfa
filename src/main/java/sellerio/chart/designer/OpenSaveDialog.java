/*
 * Modal dialog that the chart designer uses to open a chart, open a template, or save; the mode
 * passed to the constructor decides which controls are built and which branch of actionPerformed
 * runs. Open modes resolve the typed path through ChartMain and hand it to its open or load
 * method. SAVECHART either saves under a database label or adjusts the file extension, asks about
 * overwriting, optionally asks for a viewer, and then calls do_saveChart. Any other mode, such as
 * NONE, writes the file directly through SaveChart and updates the window title. Browsing and
 * setCurrentDirectory share currentDir, so the last browsed folder is reused on the next browse.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.chart.SaveChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

public class OpenSaveDialog extends QbDialog {
	/**
	 * Dialog modes; only OPENCHART, OPENTEMPLATE and SAVECHART have branches of their own, and
	 * every other value takes the direct-save path.
	 */
	public static final int NONE = 0;
	public static final int OPENCHART = 1;
	public static final int OPENTEMPLATE = 2;
	public static final int SAVECHART = 3;
	/**
	 * Format codes; PAC, CHT and TPL equal the combo box indices 0 to 2, while XML has no combo
	 * entry and is expressed by the Create XML checkbox.
	 */
	public static final int PAC = 0;
	public static final int CHT = 1;
	public static final int TPL = 2;
	public static final int XML = 3;

	private static final Logger LOGGER = Logger.getLogger(OpenSaveDialog.class.getName()); //$NON-NLS-1$

	/**
	 * Path or file name of the chart to open or save; pressing Enter in it triggers
	 * actionPerformed like OK.
	 */
	protected JTextField chartNameTextField;

	/**
	 * Name used when saving to the database; it is pre-filled with the designer's current item
	 * name.
	 */
	protected JTextField dbtf;

	private JCheckBox createHtml = null;
	private JCheckBox createXML = null;
	private ChartMain chartmain;

	private JButton okButton;

	private JButton cancelButton;

	private JButton browseButton;

	/**
	 * When true, a successful direct save also runs chartmain.doQuery().
	 */
	private boolean runquery = false;

	private JRadioButton saveToDatabase = null;

	private JRadioButton saveToFile = null;

	private int mode;

	/**
	 * Created on first browse and reused afterwards, keeping the directory and extensions it was
	 * built with.
	 */
	private BrowseDialog bDialog = null;

	/**
	 * Created on first browse and reused; its directory is reset to currentDir before each
	 * showing.
	 */
	private JFileChooser fDialog = null;

	private JComboBox choiceFormats;

	private JPanel saveToDBPanel;
	
	private String currentDir = ""; //$NON-NLS-1$

	/**
	 * Set only by a database save; getDBLabel exposes it only while the database option is
	 * selected.
	 */
	private String dbLabel = null;

	public OpenSaveDialog(ChartMain frame, String title) {
		this(frame, title, NONE, NONE);
	}

	public OpenSaveDialog(ChartMain frame, String title, int mode) {
		this(frame, title, mode, NONE);
	}

	public OpenSaveDialog(ChartMain frame, String title, final int mode,
			final int defaultSaveFormat) {
		super(frame, title, true);
		this.mode = mode;

		chartmain = frame;
		this.setBackground(Color.lightGray);

		chartNameTextField = new JTextField(42);
		chartNameTextField.addActionListener(this);
		createXML = new JCheckBox(LanguageEncoder.getText("Create XML"), false); //$NON-NLS-1$
		createHtml = new JCheckBox(
				LanguageEncoder.getText("Create HTML File"), false); //$NON-NLS-1$
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));

		// Keep the original index 0,1,2,3 as PAC, CHT, TPL, XML.
		choiceFormats = new JComboBox();
		choiceFormats.addItem(LanguageEncoder.getText("PAC - Chart In Pack Format")); //$NON-NLS-1$
		choiceFormats.addItem(LanguageEncoder.getText("CHT - Chart Format")); //$NON-NLS-1$
		choiceFormats.addItem(LanguageEncoder.getText("TPL - Chart Template")); //$NON-NLS-1$

		// The first item added becomes selected, so an XML default leaves PAC selected and checks
		// Create XML instead; for example, CHT (1) selects the CHT entry and leaves XML unchecked.
		if(defaultSaveFormat != XML)
			choiceFormats.setSelectedIndex(defaultSaveFormat);		
		createXML.setSelected(defaultSaveFormat == XML);
				
		JPanel p3 = new JPanel();
		p3.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.weightx = 0;

		gbc.gridx = 0;
		gbc.gridy = 0;
		
		p3.add(new JLabel(LanguageEncoder.getText("Path")), gbc); // $NON-NLS-1$
		if (mode != OPENCHART && mode != OPENTEMPLATE) {
			gbc.gridy = 1;
			p3.add(new JLabel(LanguageEncoder.getText("Type")), gbc); //$NON-NLS-1$
		}

		// colspan counts the columns that row 1 uses so that the path field in row 0 spans all of
		// them; a save mode gives 2, or 3 when the server condition below holds. In open modes it
		// stays 0, which GridBagConstraints treats as REMAINDER, so the field fills the rest of
		// its row.
		int colspan = 0;
		gbc.gridy = 1;
		if (mode != OPENCHART && mode != OPENTEMPLATE) {
			gbc.gridx++;
			colspan++;
			p3.add(choiceFormats, gbc);
		}

		// In this case a column is reserved but nothing is added to it, which moves the XML
		// checkbox one column to the right.
		if (ServerMessage.useServer && mode != OPENCHART && mode != OPENTEMPLATE && !LCKey.isDashboardOnly()) {
			gbc.gridx++;
			colspan++;
		}

		if (mode != OPENCHART && mode != OPENTEMPLATE) {
			gbc.gridx++;
			colspan++;
			p3.add(createXML, gbc);
			
		}
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = colspan;
		gbc.weightx = 1;
		p3.add(chartNameTextField, gbc);
		
		if (chartmain.getItemName() != null && !chartmain.getItemName().equals("")) //$NON-NLS-1$
			dbtf = new JTextField(chartmain.getItemName(), 30);
		else
			dbtf = new JTextField(30);
		saveToDBPanel = new JPanel();
		saveToDBPanel.setLayout(new BorderLayout());
		saveToDBPanel.add("West", new JLabel(LanguageEncoder.getText("Name"))); //$NON-NLS-1$
		saveToDBPanel.add("Center", dbtf); //$NON-NLS-1$

		saveToFile = new JRadioButton(
				LanguageEncoder.getText("Save To File"), true); //$NON-NLS-1$
		saveToDatabase = new JRadioButton(
				LanguageEncoder.getText("Save To Database"), false); //$NON-NLS-1$
		saveToFile.addItemListener(this);
		saveToDatabase.addItemListener(this);

		ButtonGroup group2 = new ButtonGroup();
		group2.add(saveToFile);
		group2.add(saveToDatabase);

		browseButton = new JButton(LanguageEncoder.getText("Browse...")); //$NON-NLS-1$
		browseButton.addActionListener(this);
		okButton = new JButton(LanguageEncoder.getText("OK")); //$NON-NLS-1$
		okButton.addActionListener(this);

		// disable file name, browse and format controls
		if (mode != OPENCHART && mode != OPENTEMPLATE && chartmain.allowOpeningSaveAsDialogForSaveColorsForCategories ) {
			chartNameTextField.setEnabled(false);
			browseButton.setEnabled(false);
			createXML.setEnabled(false);
			choiceFormats.setEnabled(false);			
		}
		// A forced save directory accepts only bare file names, so an empty label takes the Browse
		// button's place.
		if (ServerMessage.getForcedSaveDirectory() != null && (mode != OPENCHART && mode != OPENTEMPLATE)) {
			p2.add(new JLabel());
		} else {
			p2.add(browseButton);
		}
		p2.add(okButton);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(this);
		p2.add(cancelButton);
		JPanel cop = (JPanel) getContentPane();
		cop.setBorder(new EmptyBorder(5, 5, 5, 5));
		// An Organizer "Save As" puts the path controls under a titled border; the other layout
		// sets a fixed size, but setVisible(true) packs again before showing.
		if (chartmain.isFromOrganizer()
				&& getTitle().startsWith(LanguageEncoder.getText("Save As"))) { //$NON-NLS-1$
			// this request is from Organizer
			JPanel selectPanel1 = new JPanel();
			selectPanel1.setBorder(new TitledBorder(
					"Save To File")); //$NON-NLS-1$
			selectPanel1.setLayout(new BorderLayout());
			selectPanel1.add("Center", p3); //$NON-NLS-1$
			
			JPanel selectPanel2 = new JPanel();
			selectPanel2.setLayout(new BorderLayout());
			selectPanel2
					.setBorder(new TitledBorder(
							"Save To Database")); //$NON-NLS-1$
			selectPanel2.add("North", saveToDatabase); //$NON-NLS-1$

			cop.add("Center", selectPanel1); //$NON-NLS-1$
			cop.add("South", p2);//$NON-NLS-1$
			pack();
		} else {
			cop.add("Center", p3); //$NON-NLS-1$
			cop.add("South", p2);//$NON-NLS-1$
			setSize(400, 110);
		}
		chartNameTextField.requestFocus();
	}

	public void setVisible(boolean visible) {
		// Packing on every show resizes the dialog to the current contents, for example after
		// setCurrentDirectory changes the name field.
		if (visible)
			pack();
		super.setVisible(visible);
	}

	private String loadFile() {
		// The accepted extensions depend on the mode: templates accept TPL and XML, opening a
		// chart adds CHT and PAC, and saving offers TPL, CHT and PAC.
		String[] ext = null;
		if (mode == OPENTEMPLATE)
			ext = new String[] { "TPL", "XML" }; //$NON-NLS-1$ //$NON-NLS-2$
		else if (mode == OPENCHART)
			ext = new String[] { "TPL", "CHT", "XML", "PAC" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		else
			ext = new String[] { "TPL", "CHT", "PAC" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The Swing chooser is used only when no server is in use and the load-balancer flag is
		// set; otherwise the library's BrowseDialog is used. Either branch returns the absolute or
		// selected path, or null when nothing was chosen.
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			if (fDialog == null) {
				fDialog = new JFileChooser();
				fDialog.setCurrentDirectory(new File(currentDir));
				fDialog.setFileFilter(new ExtensionFilter(ext));
			}
			fDialog.setCurrentDirectory(new File(currentDir));
			fDialog.showDialog(this, null);
			if (fDialog.getSelectedFile() == null)
				return null;
			currentDir = fDialog.getCurrentDirectory().getAbsolutePath();
			return fDialog.getSelectedFile().getAbsolutePath();
		} else {
			if (bDialog == null) {
				bDialog = BrowseDialog.create(chartmain, currentDir,
						ext, true, false);
			}
			bDialog.setVisible(true);
			currentDir = bDialog.getCurrentDirectory();
			return bDialog.getSelectedFile();
		}
	}

	/**
	 * These checks compare the combo index with the format constants, so they depend on the order
	 * in which items were added in the constructor.
	 */
	private boolean isTemplate() {
		return choiceFormats.getSelectedIndex() == TPL;
	}

	private boolean isPack() {
		return choiceFormats.getSelectedIndex() == PAC;
	}

	private boolean isXML() {
		return createXML.isSelected();
	}

	private boolean isHTML() {
		return createHtml.isSelected();
	}

	public String getDBLabel() {
		return saveToDatabase.isSelected() ? dbLabel : null;
	}

	public void actionPerformed(ActionEvent e) {
		// The name is read first; the Browse and Cancel branches return without using it.
		String filename = chartNameTextField.getText();

		if (e.getSource() == browseButton) {
			// Show open file dialog.
			String fileText = loadFile();

			if (fileText != null) {
				chartNameTextField.setText(fileText);
			}
			return;
		}

		if (e.getSource() == cancelButton) {
			setVisible(false);
			dispose();
			return;
		}

		// This check runs before the mode branches, so an empty path field blocks every mode.
		if (filename == null || filename.equals("")) { //$NON-NLS-1$
			new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Please enter file name")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (mode == OPENCHART) {
			// The dialog closes only when the open succeeds; on failure it stays up so the user
			// can fix the path.
			if (chartmain.do_openChart(chartmain.getPath(chartNameTextField
					.getText()))) {
				chartmain.linkhistory.removeAllElements();
				setVisible(false);
				dispose();
			}
			return;
		}
		if (mode == OPENTEMPLATE) {
			setVisible(false);
			dispose();
			chartmain.do_loadTemplate(chartmain.getPath(chartNameTextField
					.getText()));
			return;
		}

		// if forced save in a directory, only allow to file name
		if (ServerMessage.getForcedSaveDirectory() != null) {
			if (filename.contains("/") || filename.contains("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
				new MessageDialog(QbDialog.findFrame(this),
						LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("File name cannot contain / and \\.")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			filename = chartmain.getPath(ServerMessage.getForcedSaveDirectory()
					+ "/" + filename); //$NON-NLS-1$
		} else {
			filename = chartmain.getPath(filename);
		}

		if (mode == SAVECHART) {
			// Turn off step lines for combo charts other than chart type 3.
			if ( chartmain.chart.chartType != 3 && chartmain.chart.getComboType() != 0) {
				chartmain.chart.setStepLineState(false);
				chartmain.chart.setStepLineState2(false);
			}

			// The database label is checked in order: it must not be empty, must not contain
			// invalid characters, and must not duplicate an existing organizer name unless it
			// matches the current item name, ignoring case.
			if (saveToDatabase.isSelected()) {
				// Save in Sellerio database for Web
				dbLabel = dbtf.getText();
				if (dbLabel.equals("")) { //$NON-NLS-1$
					new JMessageDialog(
							this,
							LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please enter a database file name!")); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				} else if (QbUtil.containInvalidChar(dbLabel)) {
					String msg = LanguageEncoder.getText("A database file name cannot contain any of the following characters:") //$NON-NLS-1$
							+ " " + QbUtil.invalidCharSet; //$NON-NLS-1$
					new JMessageDialog(this,
							LanguageEncoder.getText("Error"), msg); //$NON-NLS-1$
					return;
				} else if (chartmain.isFileNameExisted(dbLabel)
						&& !dbLabel.equalsIgnoreCase(chartmain.getItemName())) {
					String msg = LanguageEncoder.getText("A file with the name you specified already exists in the organizer folder.  Do you want specify a different file name?"); //$NON-NLS-1$
					JMessageDialog dialog = new JMessageDialog(this,
							LanguageEncoder.getText("Error"), msg, //$NON-NLS-1$
							1);
					int response = dialog.getResponse();
					// Response 4 keeps the dialog open and response 7 closes it without saving;
					// any other response goes on to save under the duplicate name.
					if (response == 4)
						return;
					else if (response == 7) {
						setVisible(false);
						dispose();
						return;
					}
				}
				chartmain.do_SaveToDatabase(dbLabel);
				setVisible(false);
				dispose();
				return;
			}

			// A trailing .xml is removed so that the selected format's extension can be added; for
			// example, "report.xml" with CHT selected becomes "report.cht".
			if (filename.endsWith(".xml")) {
				filename = filename.substring(0, filename.length() - 4);
			}

			if (isTemplate() && !filename.endsWith(".tpl"))
				filename += ".tpl"; //$NON-NLS-1$
			else if (isPack() && !filename.endsWith(".pac"))
				filename += ".pac";
			else if (!isTemplate() && !isPack() && !filename.endsWith(".cht") && !filename.endsWith(".qch"))
				filename += ".cht"; //$NON-NLS-1$
			else if (isXML() && !filename.endsWith(".xml"))
				filename += ".xml";

			// Removing the 4-character extension leaves the bare path, and if that ends in a
			// separator the file name was empty; for example, input "charts/" becomes
			// "charts/.cht" and is rejected here.
			String newName = filename.substring(0, filename.length() - 4);
			int dirIdx = newName.lastIndexOf('/');
			if (dirIdx == newName.length() - 1) {
				new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Please enter file name")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			dirIdx = newName.lastIndexOf('\\');
			if (dirIdx == newName.length() - 1) {
				new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Please enter file name")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			if (chartmain.allowOpeningSaveAsDialogForSaveColorsForCategories 
				||
				OverWriteDialog.continueSave(chartmain, filename)) {

				// Show select viewer dialog.

				int viewerType = 0;
				boolean useSwing = false;

				// The viewer dialog appears only when HTML output is requested; cancelling it
				// stops the save and leaves this dialog open.
				if (createHtml.isSelected()) {
					SelectViewerDialog viewerDialog = new SelectViewerDialog(
							chartmain);

					viewerDialog.setVisible(true);

					if (viewerDialog.isCancelled())
						return;

					viewerType = viewerDialog.getValue();
					useSwing = viewerDialog.getSwingValue();
				}

				setVisible(false);
				dispose();
				chartmain.do_saveChart(filename, isHTML(), viewerType,
						useSwing, isXML());
			}
		} else {
			// In the direct-save path the format combo is ignored: only .cht or .qch is kept, and
			// any other name gets .cht appended.
			if (!(filename.endsWith(".cht") || filename.endsWith(".qch"))) //$NON-NLS-1$
				filename += ".cht"; //$NON-NLS-1$

			String newName = filename.substring(0, filename.length() - 4);
			int dirIdx = newName.lastIndexOf('/');
			if (dirIdx == newName.length() - 1) {
				new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Please enter file name")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			dirIdx = newName.lastIndexOf('\\');
			if (dirIdx == newName.length() - 1) {
				new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Please enter file name")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			if (!OverWriteDialog.continueSave(chartmain, filename)) {
				return;
			}

			// Show select viewer dialog.
			int viewerType = 0;
			boolean useSwing = false;
			if (isHTML()) {
				SelectViewerDialog viewerDialog = new SelectViewerDialog(
						chartmain);

				viewerDialog.setVisible(true);

				if (viewerDialog.isCancelled())
					return;

				viewerType = viewerDialog.getValue();
				useSwing = viewerDialog.getSwingValue();
			}

			setVisible(false);
			dispose();
			// This saves to the extension-adjusted filename checked for overwrite above.
			newName = filename;
			// The window title shows "Saving..." while the file is written; it is restored on
			// failure and set to the saved path on success.
			String oldtitle = chartmain.getTitle();
			chartmain.setTitle(LanguageEncoder.getText("Saving...")); //$NON-NLS-1$

			try {
				// The HTML and XML options are set on SaveChart before save(), and the file is
				// added to the organizer only after the save succeeds.
				SaveChart sChart = new SaveChart(chartmain.chartPanel.chart);
				sChart.generateHtmlFile(isHTML(), viewerType, useSwing);
				sChart.generateXMLFile(isXML());
				sChart.save(newName);
				chartmain.insertChartFileToOrganizer(null, isXML());
			} catch (Exception ex) {
				// Any exception is logged at FINEST and shown to the user; the dialog is already
				// disposed, so the user must reopen it to try again.
				LOGGER.log(Level.FINEST, "Failed to save in file" + newName, ex); //$NON-NLS-1$ 
				chartmain.setTitle(oldtitle);
				new MessageDialog(QbDialog.findFrame(this),
						LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Fail to save in file") + " " + newName + "\n" + ex.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			chartmain.setTitle(newName);
			chartmain.setUnModified();

			if (runquery)
				chartmain.doQuery();
			// If the designer is closing, it exits after a successful save.
			if (chartmain.isClose) {
				dispose();
				chartmain.do_exit();
			}
		}
	}

	public void itemStateChanged(ItemEvent e) {
		Object obj = e.getItem();
		// Choosing the database option enables only the database name field and disables the file
		// controls; choosing file reverses this.
		if (obj == saveToDatabase || obj == saveToFile) {
			if (chartNameTextField != null)
				chartNameTextField.setEnabled(!saveToDatabase.isSelected());
			if (dbtf != null)
				dbtf.setEnabled(saveToDatabase.isSelected());
			if (choiceFormats != null)
				choiceFormats.setEnabled(!saveToDatabase.isSelected());
			if (createHtml != null) {
				createHtml.setEnabled(!saveToDatabase.isSelected());
			}
			if (createXML != null) {
				createXML.setEnabled(!saveToDatabase.isSelected());
			}
			if (browseButton != null) {
				browseButton.setEnabled(!saveToDatabase.isSelected());
			}
		}
	}

	public String getCurrentDirectory() {
		return currentDir;
	}

	public void setCurrentDirectory(String dir) {
		// The directory also serves as the default file name.
		setCurrentDirectory(dir, dir);
	}
	
	/**
	 * Set the current directory and the default file name
	 * 
	 * @param dir the current directory
	 * @param defaultFileName the file name shown when the name field is empty
	 */
	public void setCurrentDirectory(String dir, String defaultFileName) {
		// Under a forced save directory, currentDir is cleared, and the name field shows only a
		// bare default name. After backslashes become slashes, any path separator clears the
		// field, so "a.cht" is kept but "dir\\a.cht" is not.
		if (ServerMessage.getForcedSaveDirectory() != null) {
			// in this case, we don't care of the dir info
			this.currentDir = ""; //$NON-NLS-1$
			if (defaultFileName != null && !defaultFileName.replace('\\', '/').contains("/")) //$NON-NLS-1$
				chartNameTextField.setText(QbUtil.getFileName(defaultFileName));
			else
				chartNameTextField.setText("");  //$NON-NLS-1$

		} else {
			// Without a forced directory, the name field is filled only when it is empty, using
			// the default name, or the directory if that is null, with every "*" removed.
			currentDir = dir;
			if (chartNameTextField != null && chartNameTextField.getText().equals("")) //$NON-NLS-1$
			{            
				if (defaultFileName != null) {
					String tmp = QbUtil.replace(defaultFileName, "*", ""); //$NON-NLS-1$
					chartNameTextField.setText(tmp);
				} else {
					if (currentDir != null) {
						String tmp = QbUtil.replace(currentDir, "*", ""); //$NON-NLS-1$
						chartNameTextField.setText(tmp);
					} else
						chartNameTextField.setText(currentDir);
				}
			}
		}
	}
}
