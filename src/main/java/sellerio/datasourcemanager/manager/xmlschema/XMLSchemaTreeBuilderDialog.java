/*
 * Shows a modal dialog in which the user assigns a data type, and for date, time and datetime
 * types a format string, to each node of an XML schema tree. A constructor builds the
 * XMLSchemaTree either from schema and XML file paths, from a schema stream, or by loading a saved
 * XST file, registers the dialog as its selection listener, lays out the components, and then
 * packs and centres the dialog. Selecting a node fills the combo box and format panel from the
 * node's XSObjectWrapper. Editing the combo box or pressing Apply writes straight back to that
 * wrapper. The two building constructors also save the new tree to the XST file before the dialog
 * is shown.
 */
package sellerio.datasourcemanager.manager.xmlschema;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import sellerio.common.util.dtd.elements.XSObjectWrapper;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * XMLSchemaTreeBuilderDialog : The data type tree dialog used to create and interact with the XML schema tree. 
 */
public class XMLSchemaTreeBuilderDialog extends JDialog implements TreeSelectionListener, ActionListener {

	/**
	 * Format version passed to XMLSchemaTree.save each time the tree is written.
	 */
	public static final int VERSION = 1;

	private JLabel dataTypeLabel = null;
	private JLabel dateFormatLabel = null;

	private JComboBox dataTypeComboBox = null;
	private JTextField dateFormatTextField = null;

	private JPanel dateFormatPanel = null;

	/**
	 * Combo box entries. An entry's position is the combo index, and typesMap at the same position
	 * gives the stored data type code.
	 */
	private String typeNames[] = { "string", "boolean", "byte", "short", "int", "long", "float", "double", "date", "time", "datetime", };
	// data type codes matching the entries of typeNames by index
	private int typesMap[] = { 7, 0, 11, 12, 2, 1, 3, 4, 8, 9, 10, };

	private XMLSchemaTree xsdTree = null;
	/**
	 * Set only by the OK button, so Cancel or simply closing the dialog leaves it false.
	 */
	private boolean modified = false;

	/**
	 * Constructor : Creates a new XMLSchemaTreeBuilderDialog with the input parameters.
	 * @param parent JDialog 
	 * @param xsdfile XML Schema file path
	 * @param xmlFile XML file path
	 * @param xstSaveFilename String XST location file to write.
	 * @throws Exception
	 */
	public XMLSchemaTreeBuilderDialog(JDialog parent, String xsdfile, String xmlFile, String xstSaveFilename) throws Exception {
		// Modal dialog, so setVisible(true) blocks the caller until OK or Cancel disposes it.
		super(parent, LanguageEncoder.getText("Setup XML schema data types..."), true);

		xsdTree = new XMLSchemaTree(xsdfile, xmlFile);
		xsdTree.addTreeSelectionListener(this);

		init();
		// The tree is saved as soon as it is built, before the user edits anything; later edits
		// reach the file only through save(String).
		xsdTree.save(xstSaveFilename, VERSION);
		setPosition();
	}

	/**
	 * Constructor : Creates a new XMLSchemaTreeBuilderDialog with the input parameters. 
	 * @param parent JDialog 
	 * @param stream InputStream Stream of XML Schema to parse for its data structure.
	 * @param xstSaveFilename String XST location file to write.
	 * @throws Exception
	 */
	public XMLSchemaTreeBuilderDialog(JDialog parent, InputStream stream, String xstSaveFilename) throws Exception {
		super(parent, LanguageEncoder.getText("Setup XML schema data types..."), true);

		xsdTree = new XMLSchemaTree(stream);
		xsdTree.addTreeSelectionListener(this);

		init();
		xsdTree.save(xstSaveFilename, VERSION);
		setPosition();
	}

	/**
	 * Constructor 
	 * @param parent JDialog
	 * @param xstSaveFilename String XST location file to read.
	 */
	public XMLSchemaTreeBuilderDialog(JDialog parent, String xstSaveFilename) throws Exception {
		super(parent, LanguageEncoder.getText("Setup XML schema data types..."), true);

		// Loads an existing XST file, so unlike the other constructors it writes nothing.
		xsdTree = XMLSchemaTree.load(xstSaveFilename);
		xsdTree.addTreeSelectionListener(this);

		init();
		setPosition();
	}

	/**
	 * Save method to write data to XST location file
	 * @param file String Location of XST data file.
	 * @throws Exception
	 */
	public void save(String file) throws Exception {
		xsdTree.save(file, VERSION);
	}

	/**
	 * Stacks the tree, the type panel and the format panel in one column; each component gets its
	 * own row because gridy stays RELATIVE.
	 */
	private void init() throws Exception {
		setBackground(Color.lightGray);

		JPanel contentPane = (JPanel) getContentPane();
		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout gbl = new GridBagLayout();
		contentPane.setLayout(gbl);

		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;

		//add tree
		JScrollPane scrollPane = new JScrollPane(xsdTree);
		// Only the tree row has weighty 1.0, so extra dialog height goes to the tree and the two
		// panels keep their preferred height.
		scrollPane.setPreferredSize(new Dimension(400, 300));
		gbl.setConstraints(scrollPane, gbc);
		contentPane.add(scrollPane);
		gbc.weighty = 0.0;

		//add type panel
		JPanel panel = getTypePanel();
		gbl.setConstraints(panel, gbc);
		contentPane.add(panel);

		//add format panel
		dateFormatPanel = getFormatPanel();
		gbl.setConstraints(dateFormatPanel, gbc);
		contentPane.add(dateFormatPanel);

		// Must run last: selecting row 0 fires valueChanged, which uses the combo box, labels and
		// format panel created above.
		xsdTree.setSelectionRow(0);
		
	}

	private JPanel getTypePanel() {
		JPanel panel = new JPanel();
		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);

		// The label goes in column 0 but is added last; GridBagLayout places components by gridx,
		// not by the order they are added.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		dataTypeComboBox = new JComboBox(typeNames);
		gbl.setConstraints(dataTypeComboBox, gbc);
		panel.add(dataTypeComboBox);
		// This listener fires on user choices and also on programmatic setSelectedIndex calls from
		// valueChanged.
		dataTypeComboBox.addActionListener(this);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.gridx = 2;
		JButton button = new JButton(LanguageEncoder.getText("OK"));
		button.setActionCommand("OK");
		button.addActionListener(this);
		gbl.setConstraints(button, gbc);
		panel.add(button);

		gbc.gridx = 3;
		button = new JButton(LanguageEncoder.getText("Cancel"));
		button.setActionCommand("Cancel");
		button.addActionListener(this);
		gbl.setConstraints(button, gbc);
		panel.add(button);

		gbc.gridx = 0;
		gbc.insets = new Insets(5, 5, 5, 0);
		dataTypeLabel = new JLabel(LanguageEncoder.getText("Data Type:"));
		gbl.setConstraints(dataTypeLabel, gbc);
		panel.add(dataTypeLabel);

		return panel;
	}

	/**
	 * Built once and reused for all three temporal types; showFormatPanel changes only the label
	 * text and visibility.
	 */
	private JPanel getFormatPanel() {
		JPanel panel = new JPanel();
		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		dateFormatTextField = new JTextField();
		gbl.setConstraints(dateFormatTextField, gbc);
		panel.add(dateFormatTextField);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.gridx = 2;
		JButton button = new JButton(LanguageEncoder.getText("Apply"));
		button.setActionCommand("Apply");
		gbl.setConstraints(button, gbc);
		panel.add(button);
		// Apply handles only the format text, because a data type change is written as soon as the
		// combo box fires.
		button.addActionListener(this);

		gbc.gridx = 0;
		gbc.insets = new Insets(0, 5, 5, 0);
		dateFormatLabel = new JLabel(LanguageEncoder.getText("Date Format:"));
		gbl.setConstraints(dateFormatLabel, gbc);
		panel.add(dateFormatLabel);

		return panel;
	}

	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Writes the chosen type to the selected node immediately. When valueChanged sets the
		// index programmatically, the listed codes map back to themselves, so the node keeps its
		// stored value.
		if (event.getSource() == dataTypeComboBox) {
			TreePath path = xsdTree.getSelectionPath();
			if (path != null) {
				XSObjectWrapper obj = (XSObjectWrapper) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				// For example, choosing "int" gives index 4 and stores typesMap[4] = 2.
				obj.setDataType(typesMap[dataTypeComboBox.getSelectedIndex()]);
				showFormatPanel(obj);
			}
		} else if ("Apply".equals(event.getActionCommand())) {
			doApply();
		} else if ("OK".equals(event.getActionCommand())) {
			// Cancel and OK both dispose the dialog, and values already written to nodes stay as
			// they are; only this flag tells the caller which button closed it.
			modified = true;
			setVisible(false);
			dispose();
		} else if ("Cancel".equals(event.getActionCommand())) {
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Copies the text field into the selected node's date format; with no selection it does
	 * nothing.
	 */
	private void doApply() {
		TreePath path = xsdTree.getSelectionPath();
		if (path != null) {
			XSObjectWrapper obj = (XSObjectWrapper) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			obj.setDateFormatString(dateFormatTextField.getText());
		}
	}

	/**
	 * A null object gives type -1, so the panel is hidden.
	 */
	private void showFormatPanel(XSObjectWrapper obj) {
		int dataType = -1;
		String dateformat = "";

		if (obj != null) {
			dataType = obj.getDataType();
			dateformat = obj.getDateFormatString();
		}

		if (dataType == 8) {
			dateFormatLabel.setText(LanguageEncoder.getText("Date Format:"));
			dateFormatTextField.setText(dateformat);
			dateFormatPanel.setVisible(true);
		} else if (dataType == 9) {
			dateFormatLabel.setText(LanguageEncoder.getText("Time Format:"));
			dateFormatTextField.setText(dateformat);
			dateFormatPanel.setVisible(true);
		} else if (dataType == 10) {
			dateFormatLabel.setText(LanguageEncoder.getText("Datetime Format:"));
			dateFormatTextField.setText(dateformat);
			dateFormatPanel.setVisible(true);
		} else {
			dateFormatPanel.setVisible(false);
		}
	}

	/**
	 * Inverse of typesMap: returns the combo index whose typesMap entry equals the code. For
	 * example, 11 gives 2 ("byte"). Code 7 and any unlisted code fall through to index 0
	 * ("string").
	 */
	private static int mapSellerioTypeToIndex(int type) {
		if (type == 0)
			return 1;
		else if (type == 11)
			return 2;
		else if (type == 12)
			return 3;
		else if (type == 2)
			return 4;
		else if (type == 1)
			return 5;
		else if (type == 3)
			return 6;
		else if (type == 4)
			return 7;
		else if (type == 8)
			return 8;
		else if (type == 9)
			return 9;
		else if (type == 10)
			return 10;
		return 0; //default to string
	}

	/**
	 * isModified : Return the dialogue state 
	 * @return Boolean dialog state
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Allows access to this class's tree.
	 * @return JTree Return the dialog tree
	 */
	public JTree getTree() {
		return xsdTree;
	}

	/**
	 * Requires every tree node to be a DefaultMutableTreeNode holding an XSObjectWrapper.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent event) {
		XSObjectWrapper obj = (XSObjectWrapper) ((DefaultMutableTreeNode) event.getPath().getLastPathComponent()).getUserObject();

		int dataType = -1;
		dataType = obj.getDataType();

		// A negative data type disables type editing for the node and hides the format panel.
		if (dataType >= 0) {
			dataTypeLabel.setEnabled(true);
			dataTypeComboBox.setEnabled(true);
			// This fires actionPerformed, which writes the mapped type back and calls
			// showFormatPanel before the call below does so again.
			dataTypeComboBox.setSelectedIndex(mapSellerioTypeToIndex(dataType));

			showFormatPanel(obj);
		} else {
			dataTypeLabel.setEnabled(false);
			dataTypeComboBox.setEnabled(false);
			dateFormatPanel.setVisible(false);
		}
	}

}
