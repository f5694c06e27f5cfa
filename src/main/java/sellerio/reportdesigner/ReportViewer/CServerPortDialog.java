/*
 * Modal dialog asking for a server name, a port and a servlet directory. The values reach the
 * getters only when OK is pressed and the input is accepted, which also sets isModified. Until
 * then, the getters report an empty server, an empty directory and port -1, not the text prefilled
 * in the fields.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sellerio.common.util.internal.LanguageEncoder;

public class CServerPortDialog extends CDialog implements ActionListener {

	private Button okButton;

	private Button cancelButton;

	private TextField serverText;

	private TextField portText;

	private TextField directoryText;

	private String server;

	private int port;

	private String servletDirectory;

	private boolean modified;

	public CServerPortDialog(Object frame) {
		super(frame, "Servlet Location", true);
		server = "";
		servletDirectory = "";
		port = -1;
		modified = false;
		init();
		setPosition();
	}

	private void init() {
		this.setBackground(Color.lightGray);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		Component comp;
		// CDialog's two-argument setLayout ignores its component and sets the dialog's own layout.
		setLayout(this, gbl);

		// One constraints object is reused for every cell, so weight 1 and 5-pixel insets carry to
		// every later cell; setConstraints stores a copy, so later changes leave placed cells
		// alone.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(5, 5, 5, 5);
		comp = new Label(LanguageEncoder
				.getText("Please specify the location of the drill-down servlet:"));
		gbl.setConstraints(comp, gbc);
		add(comp);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		// Labels sit right-aligned in column 0 and fields left-aligned in column 1, in rows 1 to
		// 3; the prompt and the button row span both columns.
		gbc.anchor = GridBagConstraints.EAST;
		comp = new Label(LanguageEncoder.getText("Server Name:"));
		gbl.setConstraints(comp, gbc);
		add(comp);
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		comp = new Label(LanguageEncoder.getText("Port Number:"));
		gbl.setConstraints(comp, gbc);
		add(comp);

		gbc.gridx = 0;
		gbc.gridy = 3;
	    comp = new Label(LanguageEncoder.getText("Servlet Directory:"));
		gbl.setConstraints(comp, gbc);
		add(comp);
		
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		serverText = new TextField("127.0.0.1", 15);
		Dimension d = serverText.getPreferredSize();
		d.setSize(5.0, d.getHeight());
		gbl.setConstraints(serverText, gbc);
		add(serverText);

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		portText = new TextField("8080", 15);
		d = portText.getPreferredSize();
		d.setSize(5.0, d.getHeight());
		gbl.setConstraints(portText, gbc);
		add(portText);
		
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.WEST;
		directoryText = new TextField("servlet/", 15);
		d = directoryText.getPreferredSize();
		d.setSize(5.0, d.getHeight());
		gbl.setConstraints(directoryText, gbc);
		add(directoryText);
		
		Panel okpanel = new Panel();
		okpanel.setLayout(new FlowLayout());
		okButton = new Button(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		okpanel.add(okButton);

		cancelButton = new Button(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		okpanel.add(cancelButton);

		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbl.setConstraints(okpanel, gbc);
		add(okpanel);

	}

	private void setPosition() {
		pack();
		this.setLocationRelativeTo(this.getParent());
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			server = serverText.getText().trim();
			servletDirectory = directoryText.getText().trim();
			// A non-numeric port leaves port at its previous value, so a first such attempt keeps
			// -1 and is rejected below.
			try {
				port = Integer.parseInt(portText.getText().trim());
			} catch (Exception e1){
			}
			// Rejected input returns without closing or showing a message, e.g. port 60000 or an
			// empty server; server and servletDirectory have already been overwritten by then.
			if (server == null || server.equals("") || port < 0 || port > 50000) { // server
				// name must not be empty and port must be in range
				return;
			}
			else	modified = true;
			this.setVisible(false);
			this.dispose();
		} else if (e.getSource() == cancelButton) {
			// Cancel clears modified but keeps any values stored by an earlier rejected OK.
			modified = false;
			this.setVisible(false);
			this.dispose();
		} 
	}

	public String getServerName() {
		return server;
	}

	public int getPortNumber() {
		return port;
	}

	public String getServletDirectory() {
		return servletDirectory;
	}

	public boolean isModified() {
		return modified;
	}
}
