/*
 * Modal Swing dialog that edits a table mapping keys of the form "Family STYLE" to font file
 * paths, working on a copy of the table it is given. The caller constructs it, calls
 * setBrowseDirectories before the user can browse, import or export (those paths read browseDir
 * without a check), shows it, then reads getFontMapping and isModified. Add builds a key from the
 * two combo boxes and stores the chosen path, with ",index" appended for .ttc files. Selecting a
 * list entry splits the key back into family and style to refill the form. Add, Edit and Delete
 * each rebuild the list model from the table's keys.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.ImportFontMapping;

/**
 * Registers itself as the listener for every button and for the mapped-font list, so
 * actionPerformed and valueChanged handle all user input.
 */
public class FontMappingDialog extends JDialog implements ActionListener , ListSelectionListener {
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(FontMappingDialog.class.getName());
	JButton okButton, cancelButton, importButton, exportButton, addButton, editButton, deleteButton;
	ReportMain reportMain;
	String ttfName ;
	/**
	 * Collection index from the last successful parse in doAdd; it is appended to the stored path
	 * only when the path ends in .ttc.
	 */
	int ttcIndex = 0;
	/**
	 * Replaced by a copy of the caller's table in the constructor, so edits reach the caller only
	 * through getFontMapping, and the field may be null until the first add.
	 */
	Hashtable<String, String> fontMapping = new Hashtable<String, String>();
	JComboBox nameList, styleList;
	JList fontList;
	JLabel label ;
	JTextField fileLoc, ttcIndexField;
	JButton browseButton;
	/**
	 * Replaced with a new instance by refreshFontList rather than edited in place.
	 */
	DefaultListModel model;
	/**
	 * Created on the first local browse and then reused, so its filter and start directory are set
	 * only once.
	 */
	JFileChooser fileChooser;
	/**
	 * Created once on the first non-local browse and reused afterwards.
	 */
	BrowseDialog browseDialog ;
	/**
	 * Overwritten from browseDir each time loadFile runs.
	 */
	String currentDir = null;
	/**
	 * Extensions offered by both file pickers in loadFile.
	 */
	private final String[] ext = new String[] { "TTF", "AFM" , "TTC","OTF"};
	/**
	 * Set to true by OK and by a successful import.
	 */
	private boolean modified = false;
	/**
	 * The style names are both the suffixes stored in keys and, once passed through
	 * LanguageEncoder, the labels in the style combo box.
	 */
	private static final String PLAIN = "PLAIN";
	private static final String BOLD = "BOLD";
	private static final String ITALIC = "ITALIC";
	private static final String BOLDITALIC = "BOLDITALIC";
	BrowseDirectories browseDir ;
	@SuppressWarnings("unchecked")
	public  FontMappingDialog(ReportMain reportMain, Hashtable<String, String> mappings) {
		super(reportMain, LanguageEncoder.getText("Set Font Mapping ..."), true);
		this.reportMain = reportMain;
		currentDir = "";
		fontMapping = mappings == null ? null : new Hashtable<String, String>(mappings);
		init();
		// setPosition packs and centres over the owner, so it has to run after init has added
		// every component.
		setPosition();
	}
	
	private void setPosition(){
		this.pack();
		this.setLocationRelativeTo(this.getParent());
		
	}
	
	private void init() {

		this.setBackground(Color.lightGray);

		JPanel mappingPanel = new JPanel();
		mappingPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Font Mapping ...")));
		mappingPanel.setLayout(new BorderLayout());

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.setBorder(new TitledBorder(LanguageEncoder.getText("Select Font")));
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(0, 1));
		labelPanel.add(new JLabel(LanguageEncoder.getText("Name")));
		labelPanel.add(new JLabel(LanguageEncoder.getText("Style")));
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(0, 1));
		nameList = new JComboBox();

		// Font families come from the local graphics environment, so a mapped family that is not
		// installed here cannot be reselected in the name box.
		String fontNameList[] = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames();

		for (String element : fontNameList)
			nameList.addItem(element);
		styleList = new JComboBox();
		// Style entries are shown translated, in the order PLAIN, BOLD, ITALIC, BOLDITALIC; keys
		// store the raw constant at the chosen index.
		styleList.addItem(LanguageEncoder.getText(PLAIN));
		styleList.addItem(LanguageEncoder.getText(BOLD));
		styleList.addItem(LanguageEncoder.getText(ITALIC));
		styleList.addItem(LanguageEncoder.getText(BOLDITALIC));
		mainPanel.add(nameList);
		mainPanel.add(styleList);
		p1.add(labelPanel);
		p1.add(mainPanel);
		JPanel selectFilePanel = new JPanel();
		selectFilePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Select Font File")));
		selectFilePanel.setLayout(new BorderLayout());
		JPanel p2 = new JPanel(new BorderLayout());
		p2.setLayout(new GridBagLayout());

		// One GridBag row: the label, the path field, and the Browse button, which ends the row
		// with REMAINDER.
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.EAST;
		cons.insets = new Insets(0, 0, 0, 5);
		label = new JLabel(LanguageEncoder.getText("Map To:"));
		p2.add(label, cons);

		GridBagConstraints cons2 = new GridBagConstraints();
		cons2.gridwidth = 1;
		cons2.insets = new Insets(0, 0, 0, 5);
		fileLoc = new JTextField(20);
		p2.add(fileLoc, cons2);
		fileLoc.setText("");
		GridBagConstraints cons3 = new GridBagConstraints();
		cons3.gridwidth = GridBagConstraints.REMAINDER;
		cons3.insets = new Insets(0, 0, 0, 5);
		browseButton = new JButton(LanguageEncoder.getText("Browse"));
		browseButton.addActionListener(this);
		p2.add(browseButton, cons3);

		JPanel indexPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		indexPanel.add(new JLabel(LanguageEncoder.getText("True Type Collection Index :")));
		ttcIndexField = new JTextField(2);
		indexPanel.add(ttcIndexField);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton = new JButton(LanguageEncoder.getText("Add"));
		addButton.addActionListener(this);
		p3.add(addButton);

		selectFilePanel.add("North", p2);
		selectFilePanel.add("Center", indexPanel);
		selectFilePanel.add("South", p3);
	
		JPanel fontPanel = new JPanel(new BorderLayout());
		fontPanel.add("North", p1);
		fontPanel.add("Center", selectFilePanel);
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Mapped Fonts...")));
		model = new DefaultListModel();
	
		// The list starts from the table's keys in Hashtable enumeration order, which is not
		// sorted.
		String ls[] = getMappedFontNames();
		for (String element : ls)
			model.addElement(element);
		fontList = new JList(model);
		fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fontList.clearSelection();
		fontList.addListSelectionListener(this);
		JScrollPane scroll = new JScrollPane(fontList);
		Dimension d = scroll.getPreferredSize();
		// Fixes the list width at 200 while keeping the preferred height.
		scroll.setPreferredSize(new Dimension(200, (int) d.getHeight()));
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		editButton = new JButton(LanguageEncoder.getText("Edit"));
		editButton.addActionListener(this);
		deleteButton = new JButton(LanguageEncoder.getText("Delete"));
		deleteButton.addActionListener(this);
		p4.add(editButton);
		p4.add(deleteButton);
		listPanel.add("Center", scroll);
		listPanel.add("South", p4);
		mappingPanel.add("West", fontPanel);
		mappingPanel.add("Center", listPanel);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		okButton = new JButton(LanguageEncoder.getText("Ok"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		importButton = new JButton(LanguageEncoder.getText("Import"));
		importButton.addActionListener(this);
		exportButton = new JButton(LanguageEncoder.getText("Export"));
		exportButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(importButton);
		buttonPanel.add(exportButton);
		JPanel contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", mappingPanel);
		contentPane.add("South", buttonPanel);
		// Nothing is selected yet, so this starts with Edit and Delete disabled.
		setButtons();
		this.pack();
	}

	/**
	 * Copies the keys into an array sized from size(); a null table yields an empty array.
	 */
	public String[] getMappedFontNames() {
		if (fontMapping == null)
			return (new String[0]);
		String[] names = new String[fontMapping.size()];
		Enumeration<String> keys = fontMapping.keys();
		int i = 0;
		while (keys.hasMoreElements()) {
			names[i] = keys.nextElement();
			i++;
		}
		return (names);
	}

	public Hashtable<String, String> getFontMapping() {
		return (fontMapping);
	}

	public boolean isModified() {
		return (modified);
	}

/**
 * Also runs when refreshFontList clears the selection, so button state is updated before the early
 * return for no selection.
 */
public void valueChanged(ListSelectionEvent e) {
	setButtons();
	if (fontList.getSelectedIndex() == -1) {
		return;
	}
	String key = (String) fontList.getSelectedValue();
	// The key is split at its last space, so "Arial Narrow BOLD" gives family "Arial Narrow" and
	// style "BOLD", while "Arial Narrow XYZ" gives family "Arial Narrow" and falls back to PLAIN.
	int index = key.lastIndexOf(' ');
	String fontname = key;
	String style = "PLAIN";
	if (index > -1) {
		fontname = key.substring(0, index);
		style = key.substring(index + 1);
	}
	if (!style.equals(BOLD) && !style.equals(ITALIC) && !style.equals(BOLDITALIC))
		style = PLAIN;

	// The path and index fields are only refilled when the key is in the table; otherwise they
	// keep their previous text.
	if (fontMapping != null && fontMapping.containsKey(key)) {
		String name = fontMapping.get(key);
		fileLoc.setText(getTrueTypeFontFileName(name));
		ttcIndexField.setText(getTTCIndex(name));
	}
	nameList.setSelectedItem(fontname);
	// Selects by translated label, which matches how init filled the combo box.
	styleList.setSelectedItem(LanguageEncoder.getText(style));

}

	private void setButtons() {
		editButton.setEnabled(fontList.getSelectedIndex() > -1);
		deleteButton.setEnabled(fontList.getSelectedIndex() > -1);

	}

	public void actionPerformed(ActionEvent e) {
		// Only OK sets modified; Cancel drops the edited copy and reports it unchanged.
		if (e.getSource() == okButton) {
			modified = true;
			setVisible(false);
			dispose();
		} else if (e.getSource() == cancelButton) {
			setVisible(false);
			dispose();
		} else if (e.getSource() == browseButton) {

			String filename = loadFile();
			if (filename == null || filename.trim().equals(""))
				return;
			fileLoc.setText(filename);
		} else if (e.getSource() == importButton) {
			// The dialog is hidden and disposed first, so the file picker and import run without
			// it on screen.
			setVisible(false);
			dispose();
			importFontMapping();
		} else if (e.getSource() == exportButton) {
			exportFontMapping();
		} else if (e.getSource() == addButton) {
			doAdd();
		} else if (e.getSource() == editButton) {
			doEdit();
		} else if (e.getSource() == deleteButton) {
			doDelete();
		}

	}

	/**
	 * Strips a collection index from a stored path. For example, "fonts/x.ttc,2" finds ".ttc," at
	 * position 7 and returns the substring up to 11, "fonts/x.ttc". .afm and .ttf paths and paths
	 * without ",index" are returned unchanged, and so is a name that begins with ".ttc," because
	 * the check needs index > 0.
	 */
	private String getTrueTypeFontFileName(String name) {
		if (name.toLowerCase().endsWith(".afm"))
			return (name);
		if (name.toLowerCase().endsWith(".ttf"))
			return (name);
		int index = name.toLowerCase().indexOf(".ttc,");
		if (index > 0) {
			return (name.substring(0, index + 4));
		}
		return (name);
	}

	/**
	 * Returns the trimmed text after ".ttc,", so "fonts/x.ttc, 2" gives "2"; any other path gives
	 * an empty string.
	 */
	private String getTTCIndex(String name) {
		int index = name.toLowerCase().indexOf(".ttc,");
		if (index > 0) {
			return (name.substring(index + 5).trim());
		}
		return ("");
	}


/**
 * Adds or replaces one mapping. An empty path, or a .ttc path with a missing or non-numeric index,
 * shows an error and leaves the table as it was.
 */
private void doAdd() {
	String fontName = (String) nameList.getSelectedItem();
	// The array order must match the order of the style items in init, because the selected index
	// picks the raw style name.
	String style = new String[] { PLAIN, BOLD, ITALIC, BOLDITALIC }[styleList.getSelectedIndex()];
	String fileName = fileLoc.getText().trim();
	if (fileName.equals("")) {
		new JMessageDialog(this, LanguageEncoder.getText("Error"),
					"Please specify the path of the true type font file!");
		return;
	}
	// The extension check ignores case, and only .ttc paths need an index.
	if (fileName.toLowerCase().endsWith(".ttc")) {
    if (ttcIndexField.getText().trim().equals("")) {
    	new JMessageDialog(this, LanguageEncoder.getText("Error"),
    			"Please specify the index of true type collection!");
    			return;
	    }
    try {
    	// Any integer text is accepted here, negative values included.
    	ttcIndex = Integer.parseInt(ttcIndexField.getText().trim());

    }
    catch (Exception e) {
    	LOGGER.log(Level.FINEST, "TTC Index: Invalid number", e);
    	new JMessageDialog(this, LanguageEncoder.getText("Error"),
    			LanguageEncoder.getText("TTC Index : Integer Only!"));
    			return;
	    }
    }

	// For example, family "Serif" and the third style give the key "Serif ITALIC".
	String key = fontName + " " + style;
	if (fontMapping == null) {
		fontMapping = new Hashtable<String, String>();
	}
	if (fileName.toLowerCase().endsWith(".ttc")) {
		// With index 2, "fonts/x.ttc" is stored as "fonts/x.ttc,2", the form that
		// getTrueTypeFontFileName and getTTCIndex split apart.
		fileName = fileName + "," + ttcIndex;
	}
	// put replaces any earlier path stored under the same key, so the same family and style are
	// never listed twice.
	fontMapping.put(key, fileName);
	refreshFontList();
}

	/**
	 * Loads the selected mapping into the form so it can be changed and stored again with Add; the
	 * table itself is not changed here. If the key is not in the table, an error text goes into
	 * the path field. The refresh at the end clears the selection.
	 */
	private void doEdit() {
		if (fontList.getSelectedIndex() == -1) {
			return;
		}
		String key = (String) fontList.getSelectedValue();
		int index = key.lastIndexOf(' ');
		String fontname = key;
		String style = PLAIN;
		if (index > -1) {
			fontname = key.substring(0, index);
			style = key.substring(index + 1);
		}
		if (!style.equals(BOLD) && !style.equals(ITALIC) && !style.equals(BOLDITALIC))
			style = PLAIN;

		if (fontMapping != null && fontMapping.containsKey(key)) {
			String name = fontMapping.get(key);
			fileLoc.setText(getTrueTypeFontFileName(name));
			ttcIndexField.setText(getTTCIndex(name));
		}
		else {
			fileLoc.setText("Can't find the mapped font file!");
			ttcIndexField.setText("");
		}
		nameList.setSelectedItem(fontname);
		styleList.setSelectedItem(LanguageEncoder.getText(style));
		refreshFontList();
	}

	/**
	 * Removes the selected key from the table; with no selection, nothing happens.
	 */
	private void doDelete() {
		if (fontList.getSelectedIndex() == -1) {
			return;
		}
		String key = (String) fontList.getSelectedValue();
		if (fontMapping != null && fontMapping.containsKey(key)) {
			fontMapping.remove(key);
		}
		refreshFontList();
	}

	/**
	 * Builds a new model from the table's keys and clears the selection, so Edit and Delete need a
	 * new pick before they can be used.
	 */
	private void refreshFontList() {
		model = new DefaultListModel();
		String ls[] = getMappedFontNames();
		for (String element : ls)
			model.addElement(element);
		fontList.setModel(model);
		fontList.clearSelection();
		fontList.validate();
		fontList.repaint();
	}

	/**
	 * Asks for an XML file and adds ".xml" when the chosen name lacks it. A cancelled pick changes
	 * nothing, and an IOException is logged and shown through reportMain with the table left as it
	 * was.
	 */
	private void importFontMapping() {
		ImportFontMapping importFontMapping = new ImportFontMapping();
		try {
			OpenFileDialog fDialog;
			String selectedFile;
			String currentDir = browseDir.getFontMappingXmlDir();
			fDialog = new OpenFileDialog(reportMain, LanguageEncoder.getText("Import Font Mapping From ..."),
					 currentDir,
					new String[] { "XML" }, currentDir);
			fDialog.setVisible(true);
			selectedFile = fDialog.getSelectedFile();
			if (selectedFile == null)
				return;
			else if (!selectedFile.toUpperCase().endsWith(".XML"))
				selectedFile = selectedFile + ".xml";
			browseDir.setFontMappingXmlDir(fDialog.getCurrentDirectory());
			// The imported table replaces the current one instead of merging with it.
			fontMapping = importFontMapping.importXML(selectedFile);
			modified = true;
		} catch (IOException ex) {
			LOGGER.log(Level.FINE, "Import font mapping failed", ex);
			String msg = ex.getMessage();
			reportMain.errorMessage( msg);
		}
	}

	/**
	 * Writes the current table to a chosen XML file, adding ".xml" when needed. It stops if the
	 * user declines to overwrite, and remembers the directory only after that confirmation.
	 */
	private void exportFontMapping() {
		ExportFontMapping export = new ExportFontMapping(getFontMapping());
		try {
			OpenFileDialog fDialog;
			String selectedFile;
			String currentDir = browseDir.getFontMappingXmlDir();
			fDialog = new OpenFileDialog(reportMain, LanguageEncoder.getText("Export Font Mapping"), 
					currentDir, new String[] { "XML" }, currentDir);
			fDialog.setVisible(true);
			selectedFile = fDialog.getSelectedFile();
			if (selectedFile == null)
				return;
			else if (!selectedFile.toUpperCase().endsWith(".XML"))
				selectedFile = selectedFile + ".xml";
			if (!OverWriteDialog.continueSave(reportMain, selectedFile))
				return;
			browseDir.setFontMappingXmlDir(fDialog.getCurrentDirectory());
			export.exportXML(selectedFile);
		} catch (IOException ex) {
			LOGGER.log(Level.FINE, "Export font mapping failed", ex);
			String msg = ex.getMessage();
			reportMain.errorMessage(msg);
		}
	}

	/**
	 * Returns the chosen font file path, or null when the user cancels. The local JFileChooser is
	 * used only when the server is not in use and the load-balancer flag is set; otherwise
	 * BrowseDialog is used. The BrowseDialog branch stores its directory even when no file was
	 * picked.
	 */
	private String loadFile() {
		currentDir = browseDir.getFontMappingFontsDir();	
		if (!ServerMessage.useServer && (ServerMessage.isLoadBalancer)) {
			if (fileChooser == null) {
				fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
				ExtensionFilter fileFilter = new ExtensionFilter(ext);
				fileChooser.addChoosableFileFilter(fileFilter);
				// The start directory is applied only when the chooser is created; later opens
				// keep the chooser's own current directory.
				fileChooser.setCurrentDirectory(new File(currentDir));
			}
			if (fileChooser.showDialog(reportMain, null) != JFileChooser.APPROVE_OPTION
					|| fileChooser.getSelectedFile() == null) {
				return null;
			} else {
				browseDir.setFontMappingFontsDir(fileChooser.getCurrentDirectory().getAbsolutePath());
				return (fileChooser.getSelectedFile().getAbsolutePath());
			}
		} else {
			if (browseDialog == null)
				browseDialog = BrowseDialog.create(reportMain, currentDir, ext, true, false);
			browseDialog.setVisible(true);
			browseDir.setFontMappingFontsDir(browseDialog.getCurrentDirectory());
			return (browseDialog.getSelectedFile());
		}
	}
	
	/**
	 * Has to be called before Browse, Import or Export is used, since those read browseDir
	 * directly.
	 */
	public void setBrowseDirectories(BrowseDirectories browseDir){
		this.browseDir = browseDir;
	}
}
