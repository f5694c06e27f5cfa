/*
 * Lets the user keep a table that maps a font family and style, keyed as "Name STYLE", to a font
 * file path, where a true type collection entry is stored as "path.ttc,index". The constructor
 * copies the given table, and init builds the editor fields, the list of mapped keys and the Ok,
 * Cancel, Import and Export buttons. Add, Edit and Delete change the copy and rebuild the list
 * from it. Ok sets the modified flag, Import replaces the table from an XML file and Export writes
 * it out, and the caller reads the result through getFontMapping and isModified.
 */
package sellerio.chart.designer;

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

import sellerio.chart.ExportFontMapping;
import sellerio.chart.ImportFontMapping;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * <P>
 * Font mapping dialog
 * 
 */

public class FontMappingDialog extends JDialog implements ActionListener,
		ListSelectionListener {
	private static final Logger LOGGER = Logger.getLogger(FontMappingDialog.class.getName());

	JButton okButton;

	JButton cancelButton;

	JButton importButton;

	JButton exportButton;

	JButton addButton;

	JButton editButton;

	JButton deleteButton;

	ChartMain chartMain;

	String ttfName;

	/**
	 * Holds the last collection index parsed by doAdd; it is only appended to the file name when
	 * that name ends in ".ttc".
	 */
	int ttcIndex = 0;

	/**
	 * May be null when the constructor gets null; doAdd creates it on first use and
	 * getMappedFontNames treats null as empty.
	 */
	Hashtable<String, String> fontMapping = new Hashtable<String, String>();

	JComboBox nameList;

	JComboBox styleList;

	JList fontList;

	JLabel label;

	JTextField fileLoc;

	JTextField ttcIndexField;

	JButton browseButton;

	DefaultListModel model;

	JFileChooser fileChooser;

	BrowseDialog browseDialog;

	/**
	 * Overwritten by loadFile with the fonts directory from browseDir on each Browse.
	 */
	String currentDir = null;

	/**
	 * Extensions offered by both file pickers in loadFile.
	 */
	private final String[] ext = { "TTF", "AFM", "TTC", "OTF" };

	/**
	 * Set only by Ok and by a finished import, so Cancel leaves it false even when the copy was
	 * edited.
	 */
	private boolean modified = false;

	/**
	 * Untranslated style words used in map keys; their order here matches the styleList entries
	 * that doAdd indexes.
	 */
	private static final String PLAIN = "PLAIN";

	private static final String BOLD = "BOLD";

	private static final String ITALIC = "ITALIC";

	private static final String BOLDITALIC = "BOLDITALIC";

	BrowseDirectories browseDir;

	/**
	 * A copy of the mapping passed in is edited, so it reaches the caller only through
	 * getFontMapping.
	 * setBrowseDirectories must be called before Browse, Import or Export is used, since those
	 * read browseDir.
	 */
	public FontMappingDialog(ChartMain chartMain, Hashtable<String, String> mappings) {
		super(chartMain, LanguageEncoder.getText("Set Font Mapping ..."), true);
		this.chartMain = chartMain;
		this.currentDir = "";
		// Copying means edits made before Cancel never touch the caller's table.
		this.fontMapping = mappings == null ? null : new Hashtable<String, String>(mappings);
		init();
		// Runs after init, so pack sizes the full layout before the dialog is centred on its
		// owner.
		setPosition();
	}

	private void setPosition() {
		pack();
		this.setLocationRelativeTo(getParent());
	}

	private void init() {
		setBackground(Color.lightGray);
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
		nameList = new JComboBox<String>();
		// Every family the local graphics environment reports can be chosen, whether or not it is
		// already mapped.
		String[] fontNameList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (String element : fontNameList) {
			nameList.addItem(element);
		}
		styleList = new JComboBox<String>();
		// Entries are added in the order PLAIN, BOLD, ITALIC, BOLDITALIC; doAdd turns the selected
		// index back into the untranslated word, so this order must stay in step with the array
		// there.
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
		// The BorderLayout passed to the constructor is replaced, so the label, text field and
		// Browse button share one GridBag row.
		p2.setLayout(new GridBagLayout());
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
		// REMAINDER makes the Browse button the last cell of that row.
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
		// Now Add The Mapped Font List
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Mapped Fonts...")));
		model = new DefaultListModel<String>();
		// The list shows map keys in the table's enumeration order, not sorted.
		String[] ls = getMappedFontNames();
		for (String element : ls) {
			model.addElement(element);
		}
		fontList = new JList<String>(model);
		fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fontList.clearSelection();
		// Registered after clearSelection, so nothing is loaded into the editor fields while the
		// dialog is built.
		fontList.addListSelectionListener(this);
		JScrollPane scroll = new JScrollPane(fontList);
		Dimension d = scroll.getPreferredSize();
		// Only the width is fixed at 200; the height keeps the scroll pane's preferred value.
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

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", mappingPanel);
		contentPane.add("South", buttonPanel);
		// Edit and Delete start disabled because no list entry is selected yet.
		setButtons();
		pack();
	}

	/**
	 * Returns all mapped font names
	 * 
	 * @return String[], list of mapped font names
	 */
	public String[] getMappedFontNames() {
		if (fontMapping == null) {
			return new String[0];
		}
		// The array is sized from size() and filled by enumerating keys, so it holds each key
		// once; an empty table gives an empty array.
		String[] names = new String[fontMapping.size()];
		Enumeration<String> keys = fontMapping.keys();
		int i = 0;
		while (keys.hasMoreElements()) {
			names[i] = keys.nextElement();
			i++;
		}
		return names;
	}

	/**
	 * Returns the currnet font mapping
	 * 
	 * @return Hashtable, font mapping consisting of font name as key and font file name as value.
	 */
	public Hashtable<String, String> getFontMapping() {
		return this.fontMapping;
	}

	public boolean isModified() {
		return this.modified;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Runs before the early return so that clearing the selection, as refreshFontList does,
		// disables Edit and Delete.
		setButtons();
		if (fontList.getSelectedIndex() == -1) {
			return;
		}

		String key = (String) fontList.getSelectedValue();
		// The key is split at its last space, so "Times New Roman BOLD" gives the name "Times New
		// Roman" and the style "BOLD"; a key without a space keeps the whole key as the name and
		// PLAIN as the style.
		int index = key.lastIndexOf(' ');
		String fontname = key;
		String style = PLAIN;
		if (index > -1) {
			fontname = key.substring(0, index);
			style = key.substring(index + 1);
		}
		// Any last word that is not one of the three other style words falls back to PLAIN.
		if (!style.equals(BOLD) && !style.equals(ITALIC) && !style.equals(BOLDITALIC)) {
			style = PLAIN;
		}
		// The stored entry is split back into a file path and a collection index so that Add can
		// rebuild it.
		if (fontMapping != null && fontMapping.containsKey(key)) {
			// add font file location
			String name = fontMapping.get(key);
			fileLoc.setText(getTrueTypeFontFileName(name));
			ttcIndexField.setText(getTTCIndex(name));
		}
		// The style is passed through LanguageEncoder so that it matches the text of the styleList
		// entry added in init.
		nameList.setSelectedItem(fontname);
		styleList.setSelectedItem(LanguageEncoder.getText(style));
	}

	private void setButtons() {
		// Both buttons act on the selected entry, so they are enabled only while one is selected.
		editButton.setEnabled(fontList.getSelectedIndex() > -1);
		deleteButton.setEnabled(fontList.getSelectedIndex() > -1);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Closing only hides and disposes the dialog; the edited copy stays readable through
			// getFontMapping afterwards.
			modified = true;
			setVisible(false);
			dispose();
		} else if (e.getSource() == cancelButton) {
			setVisible(false);
			dispose();
		} else if (e.getSource() == browseButton) {
			String filename = loadFile();
			if (filename != null && !filename.trim().equals("")) {
				fileLoc.setText(filename);
			}
		} else if (e.getSource() == importButton) {
			// The dialog is closed before the import file dialog opens, so the imported table is
			// not shown in this list; the caller gets it through getFontMapping with modified set.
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
	 * A true type collection entry is stored as "file.ttc,index"; for it only the file name
	 * "file.ttc" is returned. Any other name is returned unchanged.
	 * 
	 * @param name
	 *            , the mapped font file entry
	 * @return String, the font file name
	 */
	private String getTrueTypeFontFileName(String name) {
		// AFM and TTF paths never carry an index and are returned as they are.
		if (name.toLowerCase().endsWith(".afm")) {
			return name;
		}
		if (name.toLowerCase().endsWith(".ttf")) {
			return name;
		}
		// index must be above zero, so a name that starts with ".ttc," is returned whole.
		int index = name.toLowerCase().indexOf(".ttc,");
		if (index > 0) {
			// For "fonts/a.ttc,2" index is 7, and cutting at 7 + 4 = 11 keeps "fonts/a.ttc" and
			// drops the comma and index.
			return name.substring(0, index + 4);
		}
		return name;
	}

	/**
	 * Returns the index of true type collection
	 * 
	 * @param name
	 *            , the mapped font file entry
	 * @return String, the index of named font in a true type collection
	 */
	private String getTTCIndex(String name) {
		int index = name.toLowerCase().indexOf(".ttc,");
		if (index > 0) {
			// Skips the five characters of ".ttc," and trims, so "fonts/a.ttc, 2" gives "2"; an
			// entry that is not a collection gives the empty string.
			return name.substring(index + 5).trim();
		}
		return "";
	}

	private void doAdd() {
		String fontName = (String) nameList.getSelectedItem();
		// Uses the selected index rather than the shown text, so the key always gets the
		// untranslated word; for the third entry this is ITALIC.
		String style = new String[] { PLAIN, BOLD, ITALIC, BOLDITALIC }[styleList.getSelectedIndex()];
		String fileName = fileLoc.getText().trim();
		if (fileName.equals("")) {
			new JMessageDialog(this, LanguageEncoder.getText("Error"),
					"Please specify the path of the true type font file!");
			return;
		}

		// Only a path ending in ".ttc" needs a collection index; for other files the index field
		// is ignored.
		if (fileName.toLowerCase().endsWith(".ttc")) {
			if (ttcIndexField.getText().trim().equals("")) {
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						"Please specify the index of true type collection!");
				return;
			}
			try {
				// Any text that Integer.parseInt rejects shows an error and stops the add before
				// the table is touched.
				ttcIndex = Integer.parseInt(ttcIndexField.getText().trim());
			} catch (NumberFormatException e) {
				LOGGER.log(Level.FINEST, "TTC Index : Integer Only!", e);
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						LanguageEncoder.getText("TTC Index : Integer Only!"));
				return;
			}
		}

		// The key takes the untranslated style word of the chosen entry, so it matches the style
		// words checked in valueChanged under any language.
		String key = fontName + " " + style;
		if (fontMapping == null) {
			fontMapping = new Hashtable<String, String>();
		}
		// With "C:/fonts/a.ttc" and index 2 the stored value becomes "C:/fonts/a.ttc,2", which
		// getTrueTypeFontFileName and getTTCIndex later split again.
		if (fileName.toLowerCase().endsWith(".ttc")) {
			fileName += "," + ttcIndex;
		}
		// put replaces an existing entry under the same key, so adding the same name and style
		// again changes its file instead of adding a second entry.
		fontMapping.put(key, fileName);
		refreshFontList();
	}

	private void doEdit() {
		// Only loads the selected entry into the editor fields; the table changes only when Add is
		// pressed afterwards, and a changed name or style is added under a new key.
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
		if (!style.equals(BOLD) && !style.equals(ITALIC) && !style.equals(BOLDITALIC)) {
			style = PLAIN;
		}

		if (fontMapping != null && fontMapping.containsKey(key)) {
			// add font file location
			String name = fontMapping.get(key);
			fileLoc.setText(getTrueTypeFontFileName(name));
			ttcIndexField.setText(getTTCIndex(name));
		} else {
			// Puts this message into the path field when the selected key is missing from the
			// table, so an Add at this point would store the message text as the path.
			fileLoc.setText("Can't find the mapped font file!");
			ttcIndexField.setText("");
		}

		nameList.setSelectedItem(fontname);
		styleList.setSelectedItem(LanguageEncoder.getText(style));

		// Rebuilding the list clears the selection, so Edit and Delete become disabled again after
		// loading.
		refreshFontList();
	}

	private void doDelete() {
		if (fontList.getSelectedIndex() == -1) {
			return;
		}
		String key = (String) fontList.getSelectedValue();
		// Removes only the selected key; the editor fields keep whatever they showed.
		if (fontMapping != null && fontMapping.containsKey(key)) {
			fontMapping.remove(key);
		}
		refreshFontList();
	}

	private void refreshFontList() {
		// A fresh model is built from the table each time, so the list always shows the current
		// keys in table order.
		model = new DefaultListModel<String>();
		String[] ls = getMappedFontNames();
		for (String element : ls) {
			model.addElement(element);
		}
		fontList.setModel(model);
		fontList.clearSelection();
		fontList.validate();
		fontList.repaint();
	}

	private void importFontMapping() {
		ImportFontMapping importFontMapping = new ImportFontMapping(chartMain);
		try {
			// browseDir must already be set through setBrowseDirectories, and the starting
			// directory is the stored font mapping XML directory.
			String currentDir = browseDir.getFontMappingXmlDir();
			OpenFileDialog fDialog = new OpenFileDialog(chartMain, LanguageEncoder.getText("Import Font Mapping From ..."), currentDir,
					new String[] { "XML" }, currentDir);
			fDialog.setVisible(true);
			String selectedFile = fDialog.getSelectedFile();
			if (selectedFile == null) {
				return;
			}

			// A name without an ".xml" ending, in any case, gets ".xml" added before it is read.
			if (!selectedFile.toUpperCase().endsWith(".XML")) {
				selectedFile += ".xml";
			}
			browseDir.setFontMappingXmlDir(fDialog.getCurrentDirectory());
			// The imported table replaces the edited copy completely, and modified is set only
			// when importXML returns without an IOException.
			fontMapping = importFontMapping.importXML(selectedFile);
			modified = true;
		} catch (IOException ex) {
			// A failed import is only logged, and the table and modified flag stay as they were.
			LOGGER.log(Level.FINE, "Failed to import font mapping", ex);
		}
	}

	private void exportFontMapping() {
		// Exports the table as it is at this moment, including edits not yet confirmed with Ok.
		ExportFontMapping export = new ExportFontMapping(getFontMapping());
		try {
			String currentDir = browseDir.getFontMappingXmlDir();
			OpenFileDialog fDialog = new OpenFileDialog(chartMain, LanguageEncoder.getText("Export Font Mapping"), currentDir,
					new String[] { "XML" }, currentDir);
			fDialog.setVisible(true);
			String selectedFile = fDialog.getSelectedFile();
			if (selectedFile == null) {
				return;
			}

			if (!selectedFile.toUpperCase().endsWith(".XML")) {
				selectedFile += ".xml";
			}

			// Stops without writing and without saving the directory when the overwrite check
			// returns false.
			if (!OverWriteDialog.continueSave(chartMain, selectedFile)) {
				return;
			}
			// The directory is stored only after the user has agreed, so a cancelled export leaves
			// the stored location unchanged.
			browseDir.setFontMappingXmlDir(fDialog.getCurrentDirectory());
			export.exportXML(selectedFile);
		} catch (IOException ex) {
			LOGGER.log(Level.FINE, "Failed to export font mapping", ex);
			new JMessageDialog(this, LanguageEncoder.getText("Error"),
					LanguageEncoder.getText("Failed to export font mapping"));
		}
	}

	private String loadFile() {
		currentDir = browseDir.getFontMappingFontsDir();
		// The ServerMessage flags choose the picker: the local JFileChooser when useServer is
		// false and isLoadBalancer is true, otherwise BrowseDialog.
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {

			// The chooser is created once and reused, so its start directory comes from browseDir
			// only the first time and later opens start where the last one ended.
			if (fileChooser == null) {
				fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
				ExtensionFilter fileFilter = new ExtensionFilter(ext);
				fileChooser.addChoosableFileFilter(fileFilter);
				fileChooser.setCurrentDirectory(new File(currentDir));
			}
			int result = fileChooser.showDialog(chartMain, null);

			if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
				return null;
			} else {
				// The directory is stored only when a file was approved; a cancel returns null and
				// keeps the stored directory.
				browseDir.setFontMappingFontsDir(fileChooser.getCurrentDirectory().getAbsolutePath());
				return fileChooser.getSelectedFile().getAbsolutePath();
			}
		} else {
			if (browseDialog == null) {
				// The browse dialog is also created once and reused, keeping its own directory
				// between opens.
				browseDialog = BrowseDialog.create(chartMain, currentDir, ext);
			}
			browseDialog.setVisible(true);
			// Here the directory is stored even when nothing was picked, and the result may be
			// null or blank, which actionPerformed checks before using it.
			browseDir.setFontMappingFontsDir(browseDialog.getCurrentDirectory());
			return browseDialog.getSelectedFile();
		}
	}

	/**
	 * Set browse direcotries
	 * 
	 * @param browseDir
	 *            , directory configuration
	 */
	public void setBrowseDirectories(BrowseDirectories browseDir) {
		// Must be set before Browse, Import or Export is used, since loadFile, importFontMapping
		// and exportFontMapping read it.
		this.browseDir = browseDir;
	}

}
