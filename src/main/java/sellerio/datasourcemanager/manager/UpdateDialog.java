/*
 * A modal dialog in which the user picks report or chart files from one or more directories and
 * gathers their full paths into a second list. Choosing a directory in the combo box refills the
 * left list with matching file names, either from the local file system or from ReadURL, depending
 * on two ServerMessage flags. The Add and Remove buttons and double-clicks move names between the
 * lists, and each path is kept only once. After the dialog closes, the caller reads
 * getSelectedNames, isConnectionOnly and isCancelled.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ReadURL;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class UpdateDialog extends JDialog implements ActionListener, ItemListener {

	private JComboBox dirCombo;

	private JButton addDir, addFile, removeFile, okButton, cancelButton;

	private JList availList, selectedList;

	private JCheckBox connectionCheck;

	/**
	 * Rebuilt in step with fileNames on each local directory listing in itemStateChanged.
	 */
	private Vector<File> files = new Vector<File>();

	private Vector<String> fileNames = new Vector<String>();

	/**
	 * Full paths (directory, backslash, file name) in the order added; this vector backs
	 * selectedList. Cancel sets it to null, so getSelectedNames then returns null.
	 */
	private Vector<String> selectedNames = new Vector<String>();

	/**
	 * Copied from the checkbox only when OK succeeds, so it stays false after Cancel or closing
	 * the window.
	 */
	private boolean connectionOnly;

	/**
	 * Chooses the titles and the extension filter used in itemStateChanged.
	 */
	private boolean isReport;

	Manager manager;

	/**
	 * Starting folder for both directory browsers. It is null until setCurrentDirectory is called
	 * or a browse completes.
	 */
	private String currentDir;

	/**
	 * Set by Cancel and by closing the window; a successful OK leaves it false.
	 */
	public boolean isCancelled = false;

	public UpdateDialog(Manager manager) {
		super(manager, "Update data sources of reports", true);
		this.manager = manager;
		isReport = true;
		// init must run before setPosition, because pack measures the components that init
		// creates.
		init();
		setPosition();
	}
	
	public UpdateDialog(Manager manager, boolean isReport) {
		super(manager, (isReport ? "Update data sources of reports" : "Update data sources of charts"), true);
		this.manager = manager;
		this.isReport = isReport;
		init();
		setPosition();
	}

	private void init() {
		JPanel panel = (JPanel) this.getContentPane();
		panel.setLayout(new BorderLayout());

		JPanel topPanel = new JPanel();
		if (isReport)
			topPanel.setBorder(new TitledBorder(LanguageEncoder
					.getText("Please select the reports you want to update data source of")));
		else
			topPanel.setBorder(new TitledBorder(LanguageEncoder
					.getText("Please select the charts you want to update data source of")));
		topPanel.setLayout(new BorderLayout());

		JPanel dirPanel = new JPanel();
		dirPanel.setLayout(new BorderLayout());
		dirPanel.add("West", new JLabel(LanguageEncoder.getText("Directory")));
		dirPanel.add("Center", dirCombo = new JComboBox());
		dirCombo.addItemListener(this);
		dirPanel.add("East", addDir = new JButton(LanguageEncoder.getText("Add")));
		addDir.addActionListener(this);

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new GridLayout(1, 2, 5, 5));
		if (isReport) {
			titlePanel.add(new JLabel(LanguageEncoder.getText("reports in the directory")));
			titlePanel.add(new JLabel(LanguageEncoder.getText("selected reports")));
		}
		else {
			titlePanel.add(new JLabel(LanguageEncoder.getText("charts in the directory")));
			titlePanel.add(new JLabel(LanguageEncoder.getText("selected charts")));
		}

		JPanel buttonPanel = new JPanel();
		// Eight rows with blank labels place Add in row three and Remove in row six, roughly
		// centred beside the list.
		buttonPanel.setLayout(new GridLayout(8, 1, 5, 5));
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(addFile = new JButton(LanguageEncoder.getText("Add")));
		addFile.addActionListener(this);
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(removeFile = new JButton(LanguageEncoder.getText("Remove")));
		removeFile.addActionListener(this);
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(new JLabel(""));

		JPanel selectPanel = new JPanel();
		selectPanel.setLayout(new GridLayout(1, 2, 5, 5));
		selectPanel.add(new JScrollPane(availList = new JList()));
		selectPanel.add(buttonPanel);

		MouseListener addListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// mouse double clicked, add new file
					String dir = (String) dirCombo.getSelectedItem();
					// Builds the path the same way as the Add button, and adds it only if an equal
					// string is not already selected.
					if (!dir.endsWith("\\"))
						dir += "\\";
					boolean exists = false;
					for (int i = 0; i < selectedNames.size(); i++) {
						if (selectedNames.elementAt(i)
								.equals(dir + (String) availList.getSelectedValue())) {
							exists = true;
						}
					}
					if (!exists) {
						selectedNames.addElement(dir + (String) availList.getSelectedValue());
						selectedList.setListData(selectedNames);
					}
				}
			}
		};
		availList.addMouseListener(addListener);

		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new GridLayout(1, 1, 5, 5));
		resultPanel.add(new JScrollPane(selectedList = new JList()));

		MouseListener removeListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// mouse double clicked, remove file
					int idx = selectedList.locationToIndex(e.getPoint());
					if (idx >= 0) {
						selectedNames.removeElementAt(idx);
						selectedList.setListData(selectedNames);
					}
				}
			}
		};
		selectedList.addMouseListener(removeListener);

		JPanel listPanel = new JPanel();
		listPanel.setLayout(new GridLayout(1, 2, 5, 5));
		listPanel.add(selectPanel);
		listPanel.add(resultPanel);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add("North", titlePanel);
		mainPanel.add("Center", listPanel);

		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		checkPanel.add(connectionCheck = new JCheckBox(LanguageEncoder
				.getText("connection info only")));

		topPanel.add("North", dirPanel);
		topPanel.add("Center", mainPanel);
		topPanel.add("South", checkPanel);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bottomPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
		bottomPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		panel.add("Center", topPanel);
		panel.add("South", bottomPanel);

		// Closing through the window frame marks the dialog cancelled but leaves selectedNames as
		// it is.
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				isCancelled = true;
			}
		});
	}

	private void setPosition() {
		// pack supplies the preferred height, then the width is forced to half the screen; on a
		// 1920-pixel-wide screen that gives 960 pixels.
		pack();

		Dimension screenSize = getToolkit().getScreenSize();
		Dimension dim = getPreferredSize();
		dim.width = (int) (screenSize.width * 0.5);
		setSize(dim);
		setLocationRelativeTo(this.getParent());
	}

	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == addDir) {
			// add directory
			String directory;
			// The local file chooser is used only when the server is off and isLoadBalancer is
			// set; otherwise the server-side BrowseDialog is used.
			if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
				JFileChooser fileChooser = new JFileChooser(LanguageEncoder
						.getText("Select file"));
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fileChooser.setCurrentDirectory(new File(currentDir));
				int result = fileChooser.showDialog(manager, null);
				// Dismissing the chooser leaves the combo box unchanged.
				if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null)
					return;
				directory = fileChooser.getSelectedFile().getAbsolutePath();
				// Remembers the folder the chooser was showing, so the next browse starts there.
				currentDir = fileChooser.getCurrentDirectory().getAbsolutePath();
			}
			else {
				BrowseDialog browseDialog = null;
				browseDialog = BrowseDialog.create(manager, currentDir,
						new String[] { "*" });
				browseDialog.setVisible(true);
				// The chosen directory is whatever current directory the browse dialog reports
				// once it is hidden.
				currentDir = browseDialog.getCurrentDirectory();
				directory = currentDir;
			}
			
			// Compares the text of each item. A new directory is added and selected, which fires
			// itemStateChanged and refills the left list. An existing directory is not reselected.
			boolean exists = false;
			for (int i = 0; i < dirCombo.getItemCount(); i++) {
				if (dirCombo.getItemAt(i) == null)
					continue;
				String item = dirCombo.getItemAt(i).toString();
				if (item.equals(directory))
					exists = true;
			}
			if (!exists) {
				dirCombo.addItem(directory);
				dirCombo.setSelectedItem(directory);
			}
		}
		else if (target == addFile) {
			// add files
			String dir = (String) dirCombo.getSelectedItem();
			if (dir == null)
				return;
			// Example: "C:\reports" becomes "C:\reports\", and a selected "a.rpt" yields
			// "C:\reports\a.rpt". Only a trailing backslash counts as already terminated.
			if (!dir.endsWith("\\"))
				dir += "\\";
			// Every selected name is checked against the whole current selection, so repeated
			// clicks never add a path twice.
			for (int i = 0; i < availList.getSelectedValues().length; i++) {
				boolean exists = false;
				for (int j = 0; j < selectedNames.size(); j++) {
					if (selectedNames.elementAt(j).equals(
							dir + (String) availList.getSelectedValues()[i])) {
						exists = true;
					}
				}
				if (!exists)
					selectedNames.addElement(dir + availList.getSelectedValues()[i]);
			}

			selectedList.setListData(selectedNames);
		}
		else if (target == removeFile) {
			// remove files
			int len = selectedList.getSelectedIndices().length;
			// Removes from the highest selected index down, so each removal does not shift the
			// indices still to be removed.
			for (int i = len - 1; i >= 0; i--) {
				selectedNames.removeElementAt(selectedList.getSelectedIndices()[i]);
			}
			selectedList.setListData(selectedNames);
		}
		else if (target == okButton) {
			// An empty selection shows a warning and keeps the dialog open.
			if (selectedNames == null || selectedNames.size() == 0) {
				new JMessageDialog(this, LanguageEncoder.getText("Warning"),
						LanguageEncoder.getText("Please select at least one report/chart!"));
				return;
			}
			connectionOnly = connectionCheck.isSelected();
			setVisible(false);
			dispose();
		}
		else if (target == cancelButton) {
			isCancelled = true;
			// Nulling the selection lets callers detect Cancel through getSelectedNames as well as
			// through isCancelled.
			selectedNames = null;
			setVisible(false);
			dispose();
		}

	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == dirCombo) {
			String directory = (String) dirCombo.getSelectedItem();
			String[] validExtension;
			// Suffixes are matched without a dot against the upper-cased name, so "q.rpt" matches
			// "RPT".
			if (isReport)
				validExtension = new String[] { "RPT", "XML", "PAK" };
			else
				validExtension = new String[] { "CHT", "TPL", "QCH", "PAC" };

			if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
				File dir = new File(directory);
				// listFiles returns null when the path is not a readable directory; the loop guard
				// then leaves both lists empty.
				File[] fileList = dir.listFiles();

				files = new Vector<File>();
				fileNames = new Vector<String>();

				for (int i = 0; fileList != null && i < fileList.length; i++) {
					// Only regular files with a listed suffix are shown; subdirectories are
					// skipped.
					if (fileList[i].isFile()
							&& hasValidExtension(fileList[i].getName(), validExtension)) {
						files.addElement(fileList[i]);
						fileNames.addElement(fileList[i].getName());
					}
				}
				availList.setListData(fileNames);
			}
			else {
				String[] filenameList;
				try {
					// A failed server listing is printed and replaced by an empty list, so the
					// dialog stays usable.
					filenameList = ReadURL.getFilename(directory, validExtension, "", false, false);
				} catch (Exception ex) {
					ex.printStackTrace();
					filenameList = new String[0];
				}

				availList.setListData(filenameList);
			}
		}
	}

	/**
	 * Returns true on the first suffix that the upper-cased name ends with, and false for an empty
	 * suffix array.
	 */
	private boolean hasValidExtension(String filename, String[] extension) {
		for (String element : extension)
			if (filename.toUpperCase().endsWith(element))
				return true;
		return false;
	}

	public Vector<String> getSelectedNames() {
		return selectedNames;
	}

	public boolean isConnectionOnly() {
		return connectionOnly;
	}

	/**
	 * Call before the user browses so that both directory choosers open in this folder.
	 */
	public void setCurrentDirectory(String dir) {
		currentDir = dir;
	}

	public String getCurrentDirectory() {
		return currentDir;
	}
}
