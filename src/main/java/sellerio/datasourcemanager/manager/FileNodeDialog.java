/*
 * Modal dialog that adds or edits a class-file or text-file data source node under a given tree
 * parent. isClass decides the title, the node class and the default path form, and whether a
 * Browse button is shown. OK, or Enter in either field, checks that the name is non-empty and not
 * already taken under the parent and that a file name was given; for text files it also asks
 * OverWriteDialog about the file. It then creates or updates the node and sets isModified. The
 * caller reads isModified() and getNode() once the dialog has closed.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class FileNodeDialog extends JDialog implements ActionListener {
	private JTextField baseField;

	private JTextField tf;

	private JButton browseButton;

	private JButton okButton;

	private JButton cancelButton;

	private JFileChooser fileChooser;

	private BrowseDialog browseDialog;

	private DefaultMutableTreeNode parent;

	private DefaultMutableTreeNode node;

	private Manager frame;

	/**
	 * Set to true only after a node has been created or updated, so Cancel leaves it false.
	 */
	private boolean isModified = false;

	private boolean isClass;
	private Manager manager;

	public FileNodeDialog(Manager frame, DefaultMutableTreeNode parent,
			DefaultMutableTreeNode node, boolean isClass) {
		super(	frame,
				isClass ? LanguageEncoder.getText("Setup Class File...") : LanguageEncoder.getText("Setup Text File..."),
				true);
		this.frame = frame;
		// frame and manager refer to the same Manager.
		this.manager = frame;
		this.parent = parent;
		this.node = node;
		this.isClass = isClass;
		init();
		setPosition();
	}

	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	private void init() {
		setBackground(Color.lightGray);

		JPanel labelPanel = new JPanel(new GridLayout(2, 1, 5, 5));
		JPanel textPanel = new JPanel(new GridLayout(2, 1, 5, 5));
		JPanel browsePanel = new JPanel(new GridLayout(2, 1, 5, 5));

		labelPanel.add(new JLabel(LanguageEncoder.getText("Name :") + " "));
		labelPanel.add(new JLabel(LanguageEncoder.getText("File :") + " "));

		textPanel.add(baseField = new JTextField(25));
		textPanel.add(tf = new JTextField(25));

		browsePanel.add(new JLabel(""));
		browsePanel.add(browseButton = new JButton(LanguageEncoder.getText("Browse...")));
		browseButton.addActionListener(this);

		baseField.addActionListener(this);
		tf.addActionListener(this);

		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new BorderLayout());
		fieldPanel.add(BorderLayout.WEST, labelPanel);
		fieldPanel.add(BorderLayout.CENTER, textPanel);
		if (!isClass) {
			fieldPanel.add(BorderLayout.EAST, browsePanel);
		}
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setBorder(new TitledBorder(LanguageEncoder.getText("Data Source Information")));
		contentPane.add(BorderLayout.CENTER, fieldPanel);
		contentPane.add(BorderLayout.SOUTH, buttonPanel);
		pack();
		setValues();
	}

	private void setValues() {
		if (node != null) {
			if (isClass) {
				ClassFileNode classNode = (ClassFileNode) node;
				baseField.setText(classNode.getName());
				tf.setText(classNode.getFile());
			} else {
				TextFileNode txtNode = (TextFileNode) node;
				baseField.setText(txtNode.getName());
				tf.setText(txtNode.getFile());
			}
		} else {
			String val = manager.getDataSourceTextDir();
			if (isClass) {
				// Class nodes get the default directory in dotted form, with both separator kinds
				// replaced; for example "data/src" becomes "data.src".
				val = val.replace('/', '.');
				val = val.replace('\\', '.');
			}
			tf.setText(val);
		}
	}

	private String loadFile() {
		String currentDir = manager.getDataSourceTextDir();
		// A local JFileChooser is used only when useServer is false and isLoadBalancer is true;
		// otherwise a BrowseDialog is used. Both are created on first use and reused afterwards.
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			if (fileChooser == null) {
				fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
				fileChooser.setCurrentDirectory(new File(currentDir));
			}
			int result = fileChooser.showDialog(frame, null);
			// If the chooser is cancelled, null is returned and actionPerformed leaves the file
			// field unchanged.
			if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
				return null;
			}
			// The chosen directory is saved back to the manager, so the next default or browse
			// starts there.
			manager.setDataSourceTextDir(fileChooser.getCurrentDirectory().getAbsolutePath());
			return fileChooser.getSelectedFile().getAbsolutePath();
		} else {
			if (browseDialog == null) {				
				browseDialog = BrowseDialog.create(frame, currentDir);
			}

			browseDialog.setVisible(true);
			manager.setDataSourceTextDir(browseDialog.getCurrentDirectory());
			return browseDialog.getSelectedFile();
		}
	}

	boolean isModified() {
		return isModified;
	}

	DefaultMutableTreeNode getNode() {
		return node;
	}

	public void actionPerformed(ActionEvent e) {
		// The file name is used exactly as typed, with no trimming.
		String filename = tf.getText();
		String msg = null;

		if (e.getSource() == browseButton) {
			String fileText = loadFile();
			if (fileText != null) {
				tf.setText(fileText);
			}
			return;
		} else if (e.getSource() == okButton || e.getSource() == tf
				|| e.getSource() == baseField) {
			String name = baseField.getText().trim();
			if (name != null && !name.trim().equals("")) {
				// A new node is always checked for a duplicate name; an edited node is checked
				// only when its name has changed, so keeping the same name passes.
				if (node == null
						|| !name.equals(node.getUserObject().toString())) {
					// node already exist
					if (manager.managerPane.isChildNode(parent, name)) {
						msg = name + " " + LanguageEncoder.getText("already exists!");
					}
				}
			} else {
				msg = LanguageEncoder.getText("Please enter data source name");
			}
			// The empty-file message is set only when no earlier message is set, so the first
			// problem found is the one reported.
			if (msg == null && (filename == null || filename.equals(""))) {
				msg = LanguageEncoder.getText("Please input a file name");
			}

			// This check runs before any pending message is shown. If it returns false, the dialog
			// stays open and no message is shown.
			if (!isClass) {					
				if(!OverWriteDialog.isFileExisted(frame,filename)){
					return;
				}					
			}

			if (msg != null) {
				new JMessageDialog(frame, LanguageEncoder.getText("Error"), msg);
				return;
			}

			if (isClass) {
				ClassFileNode classNode = (ClassFileNode) node;
				if (classNode == null) {
					// A new node is appended to parent; an existing node is renamed in place
					// through setUserObject.
					parent.add(classNode = new ClassFileNode(name));
				} else {
					classNode.setUserObject(name);
				}
				classNode.setFile(filename);
				node = classNode;
			} else {
				TextFileNode txtNode = (TextFileNode) node;
				if (txtNode == null) {
					parent.add(txtNode = new TextFileNode(name));
				} else {
					txtNode.setUserObject(name);
				}
				txtNode.setFile(filename);
				node = txtNode;
			}

			isModified = true;
		}
		// Cancel comes straight here, as does a completed OK; browsing and failed checks have
		// already returned and leave the dialog open.
		setVisible(false);
		manager.managerPane.closeEditOrAddNode();
		dispose();
	}

}
