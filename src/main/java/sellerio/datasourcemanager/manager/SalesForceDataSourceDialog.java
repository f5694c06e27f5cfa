/*
 * Modal dialog that creates or edits a SalesForce data source node under a tree parent, holding a
 * name, a user name and a password. The constructor builds the form, fills it from an existing
 * node if one is given, then packs and centres it. OK, or Enter in any text field, checks the name
 * against the parent's other children through the manager pane. It then either appends a new node
 * to the parent or renames the existing one, copies the credentials onto it and sets isModified.
 * Test Connection checks the typed credentials, either by sending them to a server when
 * ServerMessage.useServer is set or by opening a SalesForce connection directly. Callers read
 * isModified and getNode after the modal dialog returns.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.chart.IOUtil2;
import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.SalesForceConnection;

public class SalesForceDataSourceDialog extends JDialog implements ActionListener {

	JTextField nameField;
	JTextField usernameField;
	JTextField passwordField;

	JButton okButton;
	JButton cancelButton;
	JButton testButton;

	DefaultMutableTreeNode parent;
	SalesForceDataSourceNode node;
	Manager manager;

	/**
	 * Stays false until OK passes validation; cancel sets it back to false, so callers see no
	 * change after a cancel.
	 */
	boolean isModified = false;

	/**
	 * A null node means a new data source is being added under parent; a non-null node is edited
	 * in place.
	 */
	public SalesForceDataSourceDialog(Manager frame,
			DefaultMutableTreeNode parent, SalesForceDataSourceNode node) {
		super(frame, LanguageEncoder.getText("Setup SalesForce data source..."),
				true);
		manager = frame;
		this.parent = parent;
		this.node = node;

		// init must run first so that pack in setPosition has components to size.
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
		upperPanel.setBorder(new TitledBorder(LanguageEncoder
				.getText("Data Source Information")));

		JPanel p1 = new JPanel(); // for top most group of widgets

		// Name Input
		JPanel labelPanel = new JPanel();
		// Three rows match the three text fields in textPanel, so labels and fields line up only
		// while both panels add their widgets in the same order.
		labelPanel.setLayout(new GridLayout(3, 1, 5, 5));

		JPanel textPanel = new JPanel();
		textPanel.setLayout(new GridLayout(3, 1, 5, 5));

		labelPanel.add(new JLabel(LanguageEncoder.getText("Name:") + " "));
		labelPanel.add(new JLabel(LanguageEncoder
				.getText("SalesForce User Name:") + " "));
		labelPanel.add(new JLabel(LanguageEncoder
				.getText("SalesForce Password:")));

		textPanel.add(nameField = new JTextField(25));
		textPanel.add(usernameField = new JTextField(25));
		textPanel.add(passwordField = new JPasswordField(25));
		// Enter in any of the three fields is handled in actionPerformed exactly like pressing OK.
		nameField.addActionListener(this);
		usernameField.addActionListener(this);
		passwordField.addActionListener(this);

		p1.setLayout(new BorderLayout());
		p1.add("West", labelPanel);
		p1.add("Center", textPanel);
		upperPanel.add("North", p1);

		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		testButton = new JButton(LanguageEncoder.getText("Test Connection"));
		testButton.addActionListener(this);

		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		lowerPanel.add(okButton);
		lowerPanel.add(cancelButton);
		lowerPanel.add(testButton);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("Center", upperPanel);
		contentPane.add("South", lowerPanel);

		this.pack();
		// Runs after the fields exist; with no node the fields stay empty.
		setValues();
	}

	private void setValues() {
		if (this.node != null) {
			nameField.setText(node.getName());
			usernameField.setText(node.getUserName());
			passwordField.setText(node.getPassword());
		}
	}

	public boolean isModified() {
		return isModified;
	}

	public SalesForceDataSourceNode getNode() {
		return node;
	}

	/**
	 * The manager pane is told to close its edit-or-add state before the dialog is disposed.
	 */
	private void cancel() {
		isModified = false;
		this.setVisible(false);
		manager.managerPane.closeEditOrAddNode();
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
		String msg = null;
		if (e.getSource() == okButton || e.getSource() == nameField
				|| e.getSource() == usernameField
				|| e.getSource() == passwordField) {
			// Trimming means a name made only of spaces counts as empty and is rejected.
			String nodeName = nameField.getText().trim();
			if (nodeName == null || nodeName.trim().equals(""))
				msg = LanguageEncoder.getText("Please enter data source name!");
			else {
				// The duplicate check is skipped when editing with an unchanged name, so a node
				// may keep its own name; renaming "Sales" to "Sales" gives no "already exists"
				// error.
				if (node == null
						|| !nodeName.equals(node.getUserObject().toString())) {
					if (manager.managerPane.isChildNode(parent, nodeName))
						msg = nodeName + " "
								+ LanguageEncoder.getText("already exists!");
				}
			}
			// On any validation error the dialog stays open with the entries kept, and no node is
			// touched.
			if (msg != null) {
				new JMessageDialog(manager, LanguageEncoder.getText("Error"),
						msg);
				return;
			}

			// A new node is appended to parent only after validation passes; an edited node keeps
			// its place in the tree and only its user object changes.
			if (this.node == null) {
				parent.add(this.node = new SalesForceDataSourceNode(nodeName));
			} else {
				node.setUserObject(nodeName);
			}

			node.setUserName(usernameField.getText());
			node.setPassword(passwordField.getText());

			// Set before hiding, because setVisible(false) lets the caller's modal
			// setVisible(true) return and read isModified.
			isModified = true;

			this.setVisible(false);
			this.dispose();

		} else if (e.getSource() == cancelButton) {
			cancel();
		} else if (e.getSource() == testButton) {
			testConnection();
		}
	}

	private void testConnection() {
		// The wait cursor is reset to the default before each result or error message below is
		// shown.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (ServerMessage.useServer) {
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
			DataOutputStream dout = new DataOutputStream(bstream);
			IConnection socket = null;
			try {
				// The request body is this type code as a short, followed by the user name and the
				// password as strings, in that order.
				int messageType = 11001;
				dout.writeShort(messageType);
				IOUtil.writeString(dout, usernameField.getText());
				IOUtil.writeString(dout, passwordField.getText());
				socket = ServerMessage.createConnection();

				byte[] array = bstream.toByteArray();
				// The length is taken from the finished buffer, so it covers the type code and
				// both strings.
				socket.setContentLength(array.length);

				// send the credentials to the server
				socket.getOutputStream().write(array);
				socket.getOutputStream().flush();
			} catch (Exception ex) {
				// A failure while building or sending closes the socket, reports the server
				// address with the error and returns without reading a reply.
				ex.printStackTrace();

				try {
					if (socket != null)
						socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				setCursor(Cursor.getDefaultCursor());
				new JMessageDialog(this, "Info", LanguageEncoder
						.getText("Failed to contact EspressReport server at")
						+ " " + ServerMessage.getServerInfo() + " "
						+ ex.getMessage());
				return;
			} // catch
			try {
				// Get the server's response and see if an error occurs
				DataInputStream instream = new DataInputStream(socket
						.getInputStream());
				// The reply starts with an int status where zero means success; a nonzero code is
				// turned into text by IOUtil2.getErrorString, extended with a detail string from
				// the stream and thrown so the catch below shows it.
				int code = instream.readInt();
				if (code != 0) {
					String msg = IOUtil2.getErrorString(code);
					msg += '\n' + IOUtil.readString(instream, true);
					throw new Exception(msg);
				}

				setCursor(Cursor.getDefaultCursor());
				new JMessageDialog(this, "Info",
						LanguageEncoder.getText("SalesForce connection successful."));

				instream.close();
				socket.close();

			} catch (Throwable t) {
				t.printStackTrace();
				setCursor(Cursor.getDefaultCursor());
				new JMessageDialog(this, "Info", LanguageEncoder
						.getText("SalesForce connection failed because of the following exception:")
						+ '\n' + t.toString());
			} finally {
				// make sure to close the open socket
				try {
					// Runs on success and failure alike; errors from closing are ignored.
					socket.close();
				} catch (Exception e) {
				}
			}
		} else {
			try {
				// Success here means only that no exception was thrown; the returned connection is
				// not kept.
				SalesForceConnection.getSalesForceConnection(usernameField
						.getText(), passwordField.getText(), null);
			} catch (Exception ex) {
				setCursor(Cursor.getDefaultCursor());
				new JMessageDialog(this, "Info", LanguageEncoder
						.getText("SalesForce connection failed because of the following exception:")
						+ '\n' + ex.getLocalizedMessage());
				return;
			}
			setCursor(Cursor.getDefaultCursor());
			new JMessageDialog(this, "Info", LanguageEncoder
					.getText("SalesForce connection successful."));
		}
	}

}
