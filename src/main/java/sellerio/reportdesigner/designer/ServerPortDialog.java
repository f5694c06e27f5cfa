package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ServerPortDialog extends JDialog implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(ServerPortDialog.class.getName());
	private JButton okButton;
	private JButton cancelButton;
	private JTextField serverText;
	private JTextField portText;
	private JTextField directoryText;
	/**
	 * Stays at these defaults until OK is pressed; server and servletDirectory are overwritten
	 * even on a rejected OK, but modified stays false then.
	 */
	private String server="";
	private String servletDirectory="";
	/**
	 * Stays -1 until a port parses, and the range check rejects -1.
	 */
	private int port=-1;
	private boolean modified=false;

	public ServerPortDialog(JFrame frame)
	{
		super(frame, true);
		init();
		setPosition();
	}

	private void init()
	{
		// The window's close button is ignored, so only OK or Cancel ends the dialog and sets
		// modified.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setBackground(Color.lightGray);
		setTitle(LanguageEncoder.getText("Servlet Location"));
		JPanel bpanel = (JPanel)getContentPane();
		GridBagLayout       gbl = new GridBagLayout();
		GridBagConstraints  gbc = new GridBagConstraints();
		bpanel.setLayout(gbl);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// Row 0 holds the prompt across both columns. Rows 1 to 3 pair right-aligned labels in
		// column 0 with left-aligned fields in column 1, and row 4 holds the buttons across both
		// columns.
		gbc.gridwidth = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		JComponent comp = new JLabel(LanguageEncoder.getText("Please specify the location of the drill-down servlet:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor=GridBagConstraints.EAST;
		comp = new JLabel(LanguageEncoder.getText("Server Name:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);
		gbc.gridx = 0;
		gbc.gridy = 2;
		comp = new JLabel(LanguageEncoder.getText("Port Number:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);
		gbc.gridx = 0;
		gbc.gridy = 3;
		comp = new JLabel(LanguageEncoder.getText("Servlet Directory:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor=GridBagConstraints.WEST;
		serverText = new JTextField("127.0.0.1", 15);
		Dimension d = serverText.getPreferredSize();
		// Keeps the preferred height but lowers the minimum width to 5, so GridBagLayout can
		// narrow the field when the dialog is smaller than its preferred size.
		d.setSize(5,d.getHeight());
		serverText.setMinimumSize(d);
		gbl.setConstraints(serverText, gbc);
		bpanel.add(serverText);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.anchor=GridBagConstraints.WEST;
		portText = new JTextField("8080", 15);
		d = portText.getPreferredSize();
		d.setSize(5,d.getHeight());
		portText.setMinimumSize(d);
		gbl.setConstraints(portText, gbc);
		bpanel.add(portText);
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.anchor=GridBagConstraints.WEST;
		directoryText = new JTextField("servlet/", 15);
		d = directoryText.getPreferredSize();
		d.setSize(5,d.getHeight());
		directoryText.setMinimumSize(d);
		gbl.setConstraints(directoryText, gbc);
		bpanel.add(directoryText);
		JPanel okpanel = new JPanel();
		okpanel.setLayout(new FlowLayout());
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		okpanel.add(okButton);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		okpanel.add(cancelButton);
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.anchor=GridBagConstraints.CENTER;
		gbl.setConstraints(okpanel, gbc);
		bpanel.add(okpanel);
	}

	private void setPosition()
	{
		// Packing first gives the dialog its size, which centering over the parent needs.
		pack();
		setLocationRelativeTo(getParent());
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			server = serverText.getText().trim();
			servletDirectory = directoryText.getText().trim();
			try
			{
				// On a non-numeric entry, port keeps its previous value, which is -1 unless an
				// earlier OK parsed a number.
				port = Integer.parseInt(portText.getText().trim());
			}
			catch(NumberFormatException ex){LOGGER.log(Level.FINEST, "Port number: Invalid number", ex); }
			// Accepts ports 0 to 50000 inclusive: 8080 passes, while 60000 and -1 fail and keep
			// the dialog open.
			if (server == null || server.equals("") || port < 0 || port > 50000)
			{
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Invalid server name and/or port number."));
				return;
			}
			// Tells the caller the getters now hold accepted values.
			modified=true;
			setVisible(false);
			dispose();
		}
		else if (e.getSource() == cancelButton)
		{
			modified=false;
			setVisible(false);
			dispose();
		}
	}

	public String getServerName()
	{
		return server;
	}

	public int getPortNumber()
	{
		return port;
	}

	public String getServletDirectory()
	{
		return servletDirectory;
	}

	public boolean isModified()
	{
		return modified;
	}
}
