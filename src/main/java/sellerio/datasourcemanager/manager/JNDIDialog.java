/*
 * Modal dialog that creates or edits a JNDI data source node under a given parent tree node. The
 * constructor builds the form, and setValues fills it from the node when one is being edited.
 * actionPerformed has three paths. Test Connection builds a DBInfoBasic from the JNDI name,
 * context factory and provider URL, and either sends it to the server or opens it locally, then
 * reports the result. OK, or Enter in any text field, checks the name and then creates or updates
 * the node. Any other source closes the dialog through the manager pane. After the modal call
 * returns, callers read isModified() and getNode().
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.IOUtil2;

/**
 * JNDI Data source dialog
 */
public class JNDIDialog extends JDialog implements ActionListener
{
	/**
	 * The four text fields hold, in order, the display name, the JNDI lookup name, the initial
	 * context factory and the provider URL; Enter in any of them is handled the same as OK.
	 */
	JTextField nameField, DBField, ctxFactoryField, urlField;
	JCheckBox autoJoin;
	private JComboBox tableNameFormat = null;
	JButton okButton, cancelButton, connectButton;
	/**
	 * parent is where a new node is attached and whose children are checked for duplicate names;
	 * node is null when adding and holds the created node after a successful OK.
	 */
	DefaultMutableTreeNode parent;
	JNDIDataSourceNode node;
	Manager frame;
	/**
	 * Becomes true only after OK has written the form values into the node; it stays false after a
	 * cancel or a rejected name.
	 */
	boolean isModified = false;

	/**
	 * The owner must be the Manager frame, because actionPerformed reaches its managerPane for the
	 * duplicate check and for closing the edit.
	 */
	public JNDIDialog(Manager frame, DefaultMutableTreeNode parent, JNDIDataSourceNode node)
	{
		super(frame, LanguageEncoder.getText("Setup JNDI data source..."), true);
		this.frame = frame;
		this.parent = parent;
		this.node = node;
		init();
		setPosition();
	}

	private void setPosition()
	{
		pack();
		setLocationRelativeTo(this.getParent());
	}

	private void init()
	{
		setBackground(Color.lightGray);

		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new BorderLayout());
		upperPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Data Source Information")));
		//----- data source connect -------
		JPanel p1 = new JPanel();

		// Two parallel four-row grids keep each label on the same row as its text field.
		JPanel labelPanel = new JPanel(new GridLayout(4, 1, 5, 5));
		JPanel textPanel = new JPanel(new GridLayout(4, 1, 5, 5));

		labelPanel.add(new JLabel(LanguageEncoder.getText("Name :") + " "));
		labelPanel.add(new JLabel(LanguageEncoder.getText("JNDI lookup Name:") + " "));
		labelPanel.add(new JLabel(LanguageEncoder.getText("Intial_Context_Factory:")));
		labelPanel.add(new JLabel(LanguageEncoder.getText("Provider_URL:")));

		textPanel.add(nameField = new JTextField(25));
		textPanel.add(DBField = new JTextField(25));
		textPanel.add(ctxFactoryField = new JTextField(25));
		textPanel.add(urlField = new JTextField(25));

		nameField.addActionListener(this);
		DBField.addActionListener(this);
		ctxFactoryField.addActionListener(this);
		urlField.addActionListener(this);

		p1.setLayout(new BorderLayout());
		p1.add("West", labelPanel);
		p1.add("Center", textPanel);

		//-- connect button --//
		JPanel cpanel = new JPanel();
		cpanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		cpanel.add(connectButton = new JButton(LanguageEncoder.getText("Test Connection")));
		connectButton.addActionListener(this);

		upperPanel.add("Center", p1);
		upperPanel.add("South", cpanel);
		//----- data source setup & formatter menu ------//
		JPanel p2 = new JPanel();
		p2.setBorder(new TitledBorder(LanguageEncoder.getText("Default Options")));

		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout gbl = new GridBagLayout();
		p2.setLayout(gbl);

		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 10, 5, 10);
		gbc.anchor = GridBagConstraints.WEST;
		autoJoin = new JCheckBox(LanguageEncoder.getText("Auto Join"));
		gbl.setConstraints(autoJoin, gbc);
		p2.add(autoJoin);
		// Auto Join is on by default, matching the node's own default; setValues overwrites it
		// when editing.
		autoJoin.setSelected(true);

		//-- Table Name Format --
		gbc.insets = new Insets(0, 10, 10, 10);
		// The combo index 0..2 is passed straight to and from the node's table name format, so the
		// item order must match the format codes.
		tableNameFormat =
			new JComboBox(
				new String[] { "Unqualified Table Name", "2-Part Qualified Table Name", "3-Part Qualified Table Name" });
		gbl.setConstraints(tableNameFormat, gbc);
		p2.add(tableNameFormat);

		//--- bottom panels ------//
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		JPanel p3 = new JPanel();
		p3.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p3.add(okButton);
		p3.add(cancelButton);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("North", upperPanel);
		contentPane.add("Center", p2);
		contentPane.add("South", p3);

		pack();
		setValues();
	}

	private void setValues()
	{
		//if node is not null, it is editing a JNDI data source
		if (node != null)
		{
			nameField.setText(node.getName());
			DBField.setText(node.getJNDIName());
			ctxFactoryField.setText(node.getContextFactory());
			urlField.setText(node.getProviderURL());
			autoJoin.setSelected(node.isAutoJoin());
			// The node's setter clamps the format to 0..2, so the stored value is always a valid
			// index for this three-item combo.
			tableNameFormat.setSelectedIndex(node.getTableNameFormat());

		}
	}

	boolean isModified()
	{
		return isModified;
	}

	DefaultMutableTreeNode getNode()
	{
		return node;
	}

	public void actionPerformed(ActionEvent e)
	{

		String msg = null;
		if (e.getSource() == connectButton)
		{
			// The test uses the trimmed field values without saving them to the node; an empty
			// factory or URL is still put into env here, whereas OK skips blank values.
			String JNDIName = DBField.getText().trim();
			String ctxFactory = ctxFactoryField.getText().trim();
			String url = urlField.getText().trim();
			Hashtable env = new Hashtable();
			env.put("java.naming.factory.initial", ctxFactory);
			env.put("java.naming.provider.url", url);
			DBInfoBasic dbInfo = new DBInfoBasic(JNDIName, "", env);
			// When ServerMessage.useServer is set, the server performs the test; otherwise this
			// client opens the connection itself.
			if (ServerMessage.useServer)
			{
				ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
				DataOutputStream dout = new DataOutputStream(bstream);
				IConnection socket = null;
				try
				{
					// server request: validate the connection
					int messageType = 32000;
					// The request body is a short message type followed by the serialized
					// DBInfoBasic; the content length is set from the whole buffer before it is
					// written.
					dout.writeShort(messageType);
					dbInfo.write(dout);
					socket = ServerMessage.createConnection();
					byte[] array = bstream.toByteArray();
					socket.setContentLength(array.length);
					socket.getOutputStream().write(array);
					socket.getOutputStream().flush();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					try
					{
						if (socket != null)
						{
							socket.close();
						}
					}
					catch (Exception ex2)
					{
						ex2.printStackTrace();
					}
					// If the request cannot be sent, the server info and the exception message are
					// shown to the user.
					new JMessageDialog(
						this,
						"Info",
						LanguageEncoder.getText("Failed to contact EspressReport server at")
							+ " "
							+ ServerMessage.getServerInfo()
							+ " "
							+ ex.getMessage());
				}

				try
				{
					DataInputStream instream = new DataInputStream(socket.getInputStream());
					// The reply starts with an int status. 0 means success; any other code becomes
					// an SQLException whose message joins IOUtil2's text for that code with a
					// string read from the stream, and the catch below shows it.
					int code = instream.readInt();
					if (code == 0)
						new JMessageDialog(this, "Info", LanguageEncoder.getText("Connected to database successfully!"));
					else
						throw new SQLException(IOUtil2.getErrorString(code) + "\n" + IOUtil.readString(instream, true));

					instream.close();
					socket.close();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					new JMessageDialog(
						this,
						"Info",
						LanguageEncoder.getText("connection failed because the following exception occurred")
							+ "\n"
							+ t.toString());
				}
				finally
				{
					try
					{
						// The socket is closed again whichever branch ran, and any error from
						// close is ignored.
						socket.close();
					}
					catch (Exception ex)
					{
					}
				}
			}
			else // not use server
			{
				try
				{
					// In local mode, any exception from opening the connection is shown and the
					// handler returns.
					dbInfo.openConnection();
					new JMessageDialog(this, "Info", LanguageEncoder.getText("Connected to database successfully!"));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					new JMessageDialog(
						this,
						"Info",
						LanguageEncoder.getText("connection failed because the following exception occurred")
							+ "\n"
							+ ex.getMessage());
					return;
				}
			}
		}
		else if (
			(e.getSource() == okButton)
				|| (e.getSource() == nameField)
				|| (e.getSource() == DBField)
				|| (e.getSource() == ctxFactoryField)
				|| (e.getSource() == urlField))
		{
			//Check JNDI data source name to avoid duplicate name
			String nodeName = nameField.getText().trim();

			// An empty name is rejected. A name that matches a sibling under parent is also
			// rejected, unless this is an edit that keeps the same name. For example, editing
			// "Sales" and keeping "Sales" passes, but renaming it to an existing sibling "HR"
			// fails.
			if (nodeName == null || nodeName.trim().equals(""))
			{
				msg = LanguageEncoder.getText("Please enter database name!");
			}
			else if (
				(node == null || !nodeName.equals(node.getUserObject().toString()))
					&& frame.managerPane.isChildNode(parent, nodeName))
			{
				msg = nodeName + " " + LanguageEncoder.getText("already exists!");
			}

			if (msg != null)
			{
				// On a rejected name the message is shown and the dialog stays open for
				// correction.
				new JMessageDialog(this, "Info", msg);
				return;
			}
			if (node == null)
			{ //created a new one
				// A new node gets its Queries and Data Views children at once, so the node's
				// lookups by those labels find them.
				parent.add(node = new JNDIDataSourceNode(nodeName));
				node.add(new DefaultDataSourceNode("Queries"));
				node.add(new DefaultDataSourceNode("Data Views"));
			}
			else
			{ //otherwise, it is modifying an existing node, reset the node name to nodeName
				node.setUserObject(nodeName);
			}
			node.setJNDIName(DBField.getText());
			// A blank factory or URL leaves the existing env entries as they are, so clearing a
			// field while editing keeps the value stored earlier.
			if (!ctxFactoryField.getText().trim().equals(""))
			{
				node.setContextFactory(ctxFactoryField.getText());
			}
			if (!urlField.getText().trim().equals(""))
			{
				node.setProviderURL(urlField.getText());
			}
			node.setAutoJoin(autoJoin.isSelected());
			node.setTableNameFormat(tableNameFormat.getSelectedIndex());
			// isModified is set before dispose so the caller sees it once the modal call returns.
			isModified = true;
			this.setVisible(false);
			dispose();
		}
		else
		{
			//close dialog
			this.setVisible(false);
			// Cancel or any other source hides the dialog and tells the manager pane the edit or
			// add is over; the node and isModified are left unchanged.
			frame.managerPane.closeEditOrAddNode();
			dispose();
		}
	}
}
