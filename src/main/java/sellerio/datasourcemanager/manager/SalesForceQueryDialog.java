/*
 * Modal dialog that creates or edits a named SOQL query node under a SalesForce data source node.
 * inSet holds the query's parameter set: it is loaded from an existing node, filtered against the
 * current text by SalesForceQueryParser, and replaced by the result of SalesForceParametersDialog
 * when parameters must be set up. OK checks that the name is unique, resolves parameters, then
 * adds or updates the node with the query and inSet. Preview resolves parameters the same way and
 * opens SalesForceQueryPreview with the parent data source's credentials.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryParser;
import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class SalesForceQueryDialog extends JDialog implements ActionListener {

	private JTextField nameField;
	private UndoTextArea queryArea;
	private JButton okButton;
	private JButton cancelButton;
	private JButton initializeButton;
	private JButton previewButton;

	private SalesForceDataSourceNode parent;
	private SalesForceQueryNode node;
	private Manager manager;

	boolean isModified = false;

	/**
	 * Null while the query has no parameters; otherwise the current set, passed to
	 * filterParameters so values entered earlier can carry over.
	 */
	private QueryInParamSet inSet = null;

	public SalesForceQueryDialog(Manager frame, SalesForceDataSourceNode parent,
			SalesForceQueryNode node) {
		super(frame, LanguageEncoder.getText("Setup SalesForce query..."), true);
		manager = frame;
		this.parent = parent;
		this.node = node;

		init();
		setPosition();
	}

	private void setPosition() {
		pack();
		this.setLocationRelativeTo(this.getParent());
	}

	private void init() {
		setBackground(java.awt.Color.lightGray);

		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new BorderLayout());
		upperPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel namePanel = new JPanel();
		// name
		namePanel.add(new JLabel(LanguageEncoder.getText("Name:") + " "));
		namePanel.add(nameField = new JTextField(25));

		// SOQL query input
		JScrollPane textPane = new JScrollPane(queryArea = new UndoTextArea(6,
				60));
		textPane.setBorder(new TitledBorder("SOQL Query"));
		queryArea.setLineWrap(true);
		queryArea.setWrapStyleWord(true);

		upperPanel.add("North", namePanel);
		upperPanel.add("Center", textPane);

		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		initializeButton = new JButton(LanguageEncoder
				.getText("Initialize Parameters"));
		initializeButton.addActionListener(this);
		previewButton = new JButton(LanguageEncoder.getText("Preview Result"));
		previewButton.addActionListener(this);

		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		lowerPanel.add(okButton);
		lowerPanel.add(cancelButton);
		lowerPanel.add(initializeButton);
		lowerPanel.add(previewButton);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("Center", upperPanel);
		contentPane.add("South", lowerPanel);

		// No pack here; setPosition packs once init has returned.
		setValues();
	}

	private void setValues() {
		if (this.node != null) {
			nameField.setText(node.getName());
			queryArea.setText(node.getQuery());
			// The node's existing parameter set is kept so later filtering starts from it rather
			// than from nothing.
			this.inSet = node.getInSet();
		}
	}

	public boolean isModified() {
		return isModified;
	}

	public SalesForceQueryNode getNode() {
		return node;
	}

	private void cancel() {
		isModified = false;
		this.setVisible(false);
		manager.managerPane.closeEditOrAddNode();
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
		String msg = null;
		if (e.getSource() == okButton) {
			String nodeName = nameField.getText().trim();
			if (nodeName == null || nodeName.trim().equals(""))
				msg = LanguageEncoder
						.getText("Please enter SalesForce query name!");
			else {
				// As in the data source dialog, an unchanged name on an existing node skips the
				// duplicate check.
				if (node == null
						|| !nodeName.equals(node.getUserObject().toString())) {
					if (manager.managerPane.isChildNode(parent, nodeName))
						msg = nodeName + " "
								+ LanguageEncoder.getText("already exists!");
				}
			}
			if (msg != null) {
				new JMessageDialog(manager, LanguageEncoder.getText("Error"),
						msg);
				return;
			}

			String newQuery = queryArea.getText();
			// When the parser reports that initialization is required, the parameters dialog must
			// be completed; cancelling it returns with the dialog still open and the node
			// untouched.
			if (SalesForceQueryParser.hasParameters(newQuery)) {
				inSet = SalesForceQueryParser.filterParameters(newQuery, inSet);
				if (SalesForceQueryParser.initializationRequired(inSet)) {
					if (!showParameters(null)) {
						return;
					}
				}
			} else {
				// A query without parameters stores a null set on the node, dropping any earlier
				// one.
				inSet = null;
			}

			// The node is created or renamed only after the name and parameters are both resolved.
			if (this.node == null) {
				parent.add(this.node = new SalesForceQueryNode(nodeName));
			} else {
				node.setUserObject(nodeName);
			}

			node.setQuery(newQuery);
			node.setInSet(inSet);
			isModified = true;

			this.setVisible(false);
			this.dispose();

		} else if (e.getSource() == cancelButton) {
			cancel();
		} else if (e.getSource() == initializeButton) {
			// Initialize opens the parameters dialog whenever the query has parameters, even if
			// the parser would not require it; on cancel inSet keeps the filtered set.
			String newQuery = queryArea.getText();
			if (!SalesForceQueryParser.hasParameters(newQuery)) {
				new JMessageDialog(this, "Information", LanguageEncoder
						.getText("This query does not contain parameters."));
			} else {
				inSet = SalesForceQueryParser.filterParameters(newQuery, inSet);
				showParameters(null);
			}
		} else if (e.getSource() == previewButton) {
			String newQuery = queryArea.getText();
			if (SalesForceQueryParser.hasParameters(newQuery)) {
				inSet = SalesForceQueryParser.filterParameters(newQuery, inSet);
				if (SalesForceQueryParser.initializationRequired(inSet)) {
					if (!showParameters(null)) {
						return;
					}
				}
			} else {
				inSet = null;
			}

			// Preview uses the parent data source's stored credentials and never changes the node.
			SalesForceQueryFileInfo qfi = new SalesForceQueryFileInfo(parent.getUserName(), parent
					.getPassword(), newQuery,inSet);
			
			// The wait cursor covers constructing the preview, because its constructor runs the
			// query.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            SalesForceQueryPreview preview = new SalesForceQueryPreview(this,qfi);
			this.setCursor(Cursor.getDefaultCursor());

			// The preview is not shown if the user cancelled its own parameter entry.
			if(!preview.isCanceled())
			    preview.setVisible(true);
		}
	}

	/**
	 * Returns true only when the parameters dialog closes without cancel, and then replaces inSet
	 * with its set. It returns false on cancel or on an exception, after showing the error. A null
	 * qfi is built from the parent's credentials, the current text and inSet.
	 */
	private boolean showParameters(SalesForceQueryFileInfo qfi) {
		if (qfi == null) {
			qfi = new SalesForceQueryFileInfo(parent.getUserName(), parent
					.getPassword(), queryArea.getText(),inSet);
		}

		try {
			SalesForceParametersDialog d = new SalesForceParametersDialog(this,qfi);
			d.setVisible(true);
			if (d.isCancel())
				return false;
			this.inSet = d.getQueryInParamSet();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			new JMessageDialog(this, LanguageEncoder.getText("Error"),
					LanguageEncoder
							.getText("Failed to obtain column info from SalesForce.\n")
							+ ex.getLocalizedMessage());

			return false;
		}
	}

}
