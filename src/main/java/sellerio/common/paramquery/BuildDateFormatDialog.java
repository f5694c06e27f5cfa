/*
 * Lets the user edit a date format pattern in a modal dialog, with a text area on the left and a
 * tree of pattern elements on the right. Double-clicking a leaf in the tree, or pressing one of
 * the symbol buttons, puts a pattern fragment at the caret through insertText. On OK the text is
 * checked with QbDateFormat.checkDateFormat, and the dialog only closes when that check returns
 * null. Because the dialog is modal, callers read isModified and then getDateFormat after
 * setVisible returns.
 */
package sellerio.common.paramquery;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDateFormat;

/**
 * BuildDateFormatDialog class lets the user build a date format pattern.
 */
@SuppressWarnings("serial")
public class BuildDateFormatDialog extends JDialog
		implements ActionListener, MouseListener {
	/**
	 * Becomes true only when OK is pressed and the text passes validation; Cancel and closing the
	 * window leave it false.
	 */
	private boolean modified = false;

	/**
	 * Holds the initial pattern until OK is pressed, then the text area contents, even when that
	 * text fails validation, so callers should check isModified before using it.
	 */
	private String dateFormat;

	/**
	 * Receives every inserted fragment through insertText, and its text becomes dateFormat on OK.
	 */
	private UndoTextArea ta;

	private JButton okBtn;

	private JButton cancelBtn;

	/**
	 * Built in getHelperPanel and read in mousePressed and getSelectedText to find the selected
	 * element.
	 */
	private JTree tableTree;

	/**
	 * Each group is one tree folder, and each row is {category label, variant label, pattern
	 * letters, example tooltip}; getSelectedText finds a pattern by matching the first two entries
	 * against the displayed node texts.
	 */
	protected String[][][] types = { { { LanguageEncoder.getText("Year"),LanguageEncoder.getText("4 Digit"), "yyyy",
			LanguageEncoder.getText("Ex: 1984, 2000, 2008") },
			{ LanguageEncoder.getText("Year"),LanguageEncoder.getText("2 Digit"), "yy", LanguageEncoder.getText("Ex: 84, 00, 08") } },
			{ { LanguageEncoder.getText("Month"),LanguageEncoder.getText("Numeric With Leading 0"), "MM",
					LanguageEncoder.getText("Ex: 02, 07, 12") },
					{ LanguageEncoder.getText("Month"),LanguageEncoder.getText("Numeric Without Leading 0"), "M",
							LanguageEncoder.getText("Ex: 2, 7, 12") },
					{ LanguageEncoder.getText("Month"),LanguageEncoder.getText("Full Name"), "MMMM",
							LanguageEncoder.getText("Ex: February, July, December") },
					{ LanguageEncoder.getText("Month"),LanguageEncoder.getText("Abbrev. Name"), "MMM",
							LanguageEncoder.getText("Ex: Feb, Jul, Dec") } },
			{ { LanguageEncoder.getText("Day"),LanguageEncoder.getText("With Leading 0"), "dd",
					LanguageEncoder.getText("Ex: 01, 14, 31") },
					{ LanguageEncoder.getText("Day"), LanguageEncoder.getText("Without Leading 0"), "d",
							LanguageEncoder.getText("Ex: 1, 14, 31") } },
			{ { LanguageEncoder.getText("Era"),LanguageEncoder.getText("Abbrev. Name"), "G", LanguageEncoder.getText("Ex: AD") } },
			{ { LanguageEncoder.getText("Day in Week"),LanguageEncoder.getText("Full Name"), "EEEE",
					LanguageEncoder.getText("Ex: Monday, Friday, Sunday") },
					{ LanguageEncoder.getText("Day in Week"),LanguageEncoder.getText("Abbrev. Name"), "E", LanguageEncoder.getText("Ex: Mon, Fri, Sun") } },
			{ { LanguageEncoder.getText("Day in Year"),LanguageEncoder.getText("With Leading 0"), "DDD",
					LanguageEncoder.getText("Ex: 001, 065, 365") },
					{ LanguageEncoder.getText("Day in Year"),LanguageEncoder.getText("Without Leading 0"), "D",
							LanguageEncoder.getText("Ex: 1, 65, 365") } },
			{ { LanguageEncoder.getText("Day of Week in Month"),LanguageEncoder.getText("One Digit Number"), "F",
					LanguageEncoder
							.getText("Ex: For a given Wed - 2 (Second Wed of that month), 4 (Fourth Wed of that month)") } },
			{ { LanguageEncoder.getText("Week in Year"),LanguageEncoder.getText("With Leading 0"), "ww",
					LanguageEncoder.getText("Ex: 05, 12, 52") },
					{ LanguageEncoder.getText("Week in Year"), LanguageEncoder.getText("Without Leading 0"), "w",
							LanguageEncoder.getText("Ex: 5, 12, 52") } },
			{ { LanguageEncoder.getText("Week in Month"), LanguageEncoder.getText("One Digit Number"), "W",
					LanguageEncoder.getText("Ex: 2, 4") } },
			{ { LanguageEncoder.getText("Hour"),LanguageEncoder.getText("1-12 With Leading 0"), "hh",
					LanguageEncoder.getText("Ex: 02, 04, 12") },
					{ LanguageEncoder.getText("Hour"), LanguageEncoder.getText("1-12 Without Leading 0"), "h",
							LanguageEncoder.getText("Ex: 2, 4, 12") },
					{ LanguageEncoder.getText("Hour"), LanguageEncoder.getText("0-23 With Leading 0"), "HH",
							LanguageEncoder.getText("Ex: 00, 01, 03") },
					{ LanguageEncoder.getText("Hour"), LanguageEncoder.getText("0-23 Without Leading 0"), "H",
							LanguageEncoder.getText("Ex: 0, 1, 3") },
					{ LanguageEncoder.getText("Hour"), LanguageEncoder.getText("0-11 With Leading 0"), "KK",
							LanguageEncoder.getText("Ex: 00, 01, 03") },
					{ LanguageEncoder.getText("Hour"), LanguageEncoder.getText("0-11 Without Leading 0"), "K",
							LanguageEncoder.getText("Ex: 0, 1, 3") },
					{ LanguageEncoder.getText("Hour"), LanguageEncoder.getText("1-24 With Leading 0"), "kk",
							LanguageEncoder.getText("Ex: 01, 03, 24") },
					{ LanguageEncoder.getText("Hour"), LanguageEncoder.getText("1-24 Without Leading 0"), "k",
							LanguageEncoder.getText("Ex: 1, 3, 24") } },
			{ { LanguageEncoder.getText("Minute"),LanguageEncoder.getText("With Leading 0"), "mm",
					LanguageEncoder.getText("Ex: 05, 20, 59") },
					{ LanguageEncoder.getText("Minute"), LanguageEncoder.getText("Without Leading 0"), "m",
							LanguageEncoder.getText("Ex: 5, 20, 59") } },
			{ { LanguageEncoder.getText("Second"), LanguageEncoder.getText("With Leading 0"), "ss",
					LanguageEncoder.getText("Ex: 05, 20, 59") },
					{ LanguageEncoder.getText("Second"), LanguageEncoder.getText("Without Leading 0"), "s",
							LanguageEncoder.getText("Ex: 5, 20, 59") } },
			{ { LanguageEncoder.getText("Millisecond"), LanguageEncoder.getText("With Leading 0"), "SSS",
					LanguageEncoder.getText("Ex: 000, 017, 132") },
					{ LanguageEncoder.getText("Millisecond"), LanguageEncoder.getText("Without Leading 0"), "S",
							LanguageEncoder.getText("Ex: 0, 17, 132") } },
			{ { LanguageEncoder.getText("Time Zone"), LanguageEncoder.getText("Abbrev. Name"), "z",
					LanguageEncoder.getText("Ex: EST, PDT") },
					{ LanguageEncoder.getText("Time Zone"), LanguageEncoder.getText("Full Name"), "zzzz",
							LanguageEncoder.getText("Ex: Eastern Standard Time, Pacific Daylight Time") } } };

	/**
	 * Constructor builds the modal date format dialog.
	 * 
	 * @param parent
	 *            dialog that opens this dialog
	 * @param dateFormat
	 *            initial date format pattern
	 */
	public BuildDateFormatDialog(JDialog parent, String dateFormat) {
		// The true flag makes the dialog modal, so showing it blocks the caller until dispose is
		// called from actionPerformed.
		super(parent, "Date Format Builder", true);
		this.dateFormat = dateFormat;
		init(dateFormat);
		// Runs after init because pack sizes the window from the components that init adds.
		setPosition();
	}

	/**
	 * Init method initializes main panel with three panel, one is to display date format text, other is to pick format elements, and third
	 * is buttons.
	 * 
	 * @param str
	 *            date format text
	 */
	private void init(String str) {
		JScrollPane editPanel = new JScrollPane();
		// The text area is created here with the initial pattern, 16 rows by 60 columns.
		editPanel.getViewport().add(ta = new UndoTextArea(str, 16, 60));

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
		splitPane.setLeftComponent(editPanel);
		// getHelperPanel also assigns tableTree, which mousePressed relies on later.
		splitPane.setRightComponent(getHelperPanel());

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(splitPane, BorderLayout.CENTER);
		// getButtonPanel assigns okBtn and cancelBtn, which actionPerformed compares against.
		contentPane.add(getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * getHelperPanel() method builds the Helper Panel, a tree of format elements that can be inserted into the text area
	 * 
	 * @return scroll display scrolling tree nodes
	 */
	public JScrollPane getHelperPanel() {
		DefaultMutableTreeNode[] allTables = new DefaultMutableTreeNode[types.length];
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Elements");

		for (int i = 0; i < types.length; i++) {
			// The folder is named after the category label of its first row, and its tooltip
			// counts its rows, e.g. "Contains 2 formats" for Year.
			NodeObject folderObj = new NodeObject(types[i][0][0], "Contains " + types[i].length + " formats");
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(folderObj);
			for (int j = 0; j < types[i].length; j++) {
				NodeObject obj = new NodeObject(types[i][j][1], types[i][j][3]);

				DefaultMutableTreeNode subnode = new DefaultMutableTreeNode(obj);
				// Together with the asksAllowsChildren flag passed to the JTree below, this makes
				// variant nodes display as leaves.
				subnode.setAllowsChildren(false);
				node.add(subnode);
			}
			allTables[i] = node;
		}

		for (int i = 0; i < allTables.length; i++)
			root.add(allTables[i]);

		tableTree = new JTree(root, true);
		// Without registering, the JTree shows none of the tooltips set by the renderer.
		ToolTipManager.sharedInstance().registerComponent(tableTree);
		TreeCellRenderer renderer = new ToolTipTreeCellRenderer();

		tableTree.setCellRenderer(renderer);
		// The "Elements" root stays hidden, so only the category folders appear at the top level.
		tableTree.setRootVisible(false);
		tableTree.setVisibleRowCount(14);
		tableTree.addMouseListener(this);

		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(tableTree);

		Dimension d = scroll.getPreferredSize();
		// Fixes the width at 250 pixels but keeps the height the tree preferred for 14 visible
		// rows.
		scroll.setPreferredSize(new Dimension(250, (int) d.getHeight()));
		return scroll;
	}

	public JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel(new BorderLayout());

		JPanel symbolButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		addSymbolToPanel("/", symbolButtonPanel);
		addSymbolToPanel("-", symbolButtonPanel);
		// Passing false keeps the default font for the "Space" label, which actionPerformed turns
		// into a literal space.
		addSymbolToPanel("Space", symbolButtonPanel, false);
		addSymbolToPanel(",", symbolButtonPanel);
		addSymbolToPanel(".", symbolButtonPanel);
		addSymbolToPanel(":", symbolButtonPanel);
		addSymbolToPanel("_", symbolButtonPanel);

		JPanel actionButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		actionButtonPanel.add(okBtn = new JButton(LanguageEncoder.getText("OK")));
		okBtn.addActionListener(this);
		actionButtonPanel.add(cancelBtn = new JButton(LanguageEncoder.getText("Cancel")));
		cancelBtn.addActionListener(this);

		buttonPanel.add(symbolButtonPanel, BorderLayout.NORTH);
		buttonPanel.add(actionButtonPanel, BorderLayout.SOUTH);
		return buttonPanel;
	}

	private void addSymbolToPanel(String buttonText, JPanel panel) {
		addSymbolToPanel(buttonText, panel, true);
	}

	private void addSymbolToPanel(String buttonText, JPanel panel, boolean changeFont) {
		JButton btn = new JButton(buttonText);
		if (changeFont)
			btn.setFont(new Font("Dialog", Font.BOLD, 12));
		panel.add(btn);
		// Every symbol button shares this dialog as its listener, so actionPerformed treats any
		// other JButton as a symbol to insert.
		btn.addActionListener(this);
	}

	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * actionPerformed() method gets called when ever user do actions such as OK, Cancel button is clicked
	 * 
	 * @param e
	 *            this is an object of ActionEvent
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The OK and Cancel buttons are tested first because they are also JButtons and would
		// otherwise fall through to the symbol branch and insert their labels.
		if (source == okBtn) {
			dateFormat = ta.getText();
			// A null result means the pattern is valid; any other result is a message key that is
			// translated and shown, while the dialog stays open for correction.
			if (QbDateFormat.checkDateFormat(dateFormat) != null) {
				new JMessageDialog(this, "ERROR", LanguageEncoder.getText(QbDateFormat.checkDateFormat(dateFormat)));
				return;
			}
			modified = true;
			setVisible(false);
			dispose();
		} else if (source == cancelBtn) {
			setVisible(false);
			dispose();
		} else if (source instanceof JButton) {
			JButton btn = (JButton) source;
			// Any other symbol button inserts its own label, e.g. "/" or ":".
			if (btn.getText().equalsIgnoreCase("Space"))
				insertText(" ");
			else
				insertText("" + btn.getText().trim());
		}
	}

	/**
	 * isModified() method returns boolean value whether date format is modified
	 * 
	 * @return boolean true if date is modified
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * getDateFormat() method returns string of date format used
	 * 
	 * @return dateFormat date time format text
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (tableTree.getSelectionPath() == null)
			return;
		// selRow is -1 when the press lands outside any row, so double-clicking empty space
		// inserts nothing.
		int selRow = tableTree.getRowForLocation(e.getX(), e.getY());
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tableTree.getSelectionPath()
				.getLastPathComponent();

		// Only childless nodes qualify, so double-clicking a category folder expands or collapses
		// it rather than inserting text; the second press acts on the node selected by the first.
		if (node.isLeaf() && (selRow != -1) && (e.getClickCount() >= 2)) {
			insertText(getSelectedText());
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Method getSelectedText returns the format pattern of the selected tree node
	 * 
	 * @return selected pattern
	 */
	private String getSelectedText() {
		if (tableTree.isSelectionEmpty())
			return null;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tableTree.getSelectionPath()
				.getLastPathComponent();
		DefaultMutableTreeNode pNode = (DefaultMutableTreeNode) node.getParent();
		// A direct child of the root is a category folder, which maps to the pattern of its first
		// variant, e.g. Year gives "yyyy".
		if (pNode.isRoot()) {
			for (int i = 0; i < types.length; i++) {
				if (node.getUserObject().toString().equals(types[i][0][0]))
					return types[i][0][2];
			}
		} else {
			for (int i = 0; i < types.length; i++) {
				for (int j = 0; j < types[i].length; j++) {
					// A variant is found by matching both its folder text and its own text, e.g.
					// Hour plus "0-23 With Leading 0" gives "HH".
					if (pNode.getUserObject().toString().equals(types[i][j][0])
							&& node.getUserObject().toString().equals(types[i][j][1]))
						return types[i][j][2];
				}
			}
		}
		// An empty string is returned when no label matches, so insertText then inserts nothing
		// visible.
		return "";
	}

	private void insertText(String newStr) {
		// Null comes from getSelectedText when nothing is selected.
		if (newStr == null)
			return;
		// Replaces any selected text, or inserts at the caret when nothing is selected.
		ta.replaceSelection(newStr);
	}

	public String getText() {
		return getDateFormat();
	}

	private class NodeObject {
		private String name;

		private String tooltip;

		public NodeObject(String name, String tooltip) {
			this.name = name;
			this.tooltip = tooltip;
		}

		String getTooltip() {
			return tooltip;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private class ToolTipTreeCellRenderer implements TreeCellRenderer {
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

		public ToolTipTreeCellRenderer() {
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
				int row, boolean hasFocus) {
			// One shared DefaultTreeCellRenderer draws every cell, so it is configured for the
			// current node and then returned.
			renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (value != null && value instanceof DefaultMutableTreeNode) {
				Object tipKey = ((DefaultMutableTreeNode) value).getUserObject();
				// Only NodeObject user objects carry a tooltip, so the hidden root, whose user
				// object is a plain String, never sets one.
				if (tipKey instanceof NodeObject) {
					renderer.setToolTipText(((NodeObject) tipKey).getTooltip());
				}
			}
			return renderer;
		}
	}
}
