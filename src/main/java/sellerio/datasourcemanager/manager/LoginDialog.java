/*
 * Modal dialog that asks for a database user name and password. Both constructors build the same
 * form and centre it on the owner. Only OK copies the trimmed field values into name and pwd and
 * sets isModified; any button closes the dialog. After the modal call returns, callers read
 * isModified(), getUserName() and getPassword().
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Database login dialog
 */
public class LoginDialog extends JDialog implements ActionListener
{
	public JTextField nameText;
	public JPasswordField pwdText;

	/**
	 * Filled only when OK is pressed. They are empty until then, so after a cancel getUserName and
	 * getPassword return empty strings.
	 */
	private String name = "";
	private String pwd = "";
	JButton okButton, cancelButton;

	private boolean isModified = false;

	public LoginDialog(Dialog parent)
	{
		super(parent, LanguageEncoder.getText("New Database..."), true);
		this.init();
		this.setPosition();
	}

	public LoginDialog(Frame parent)
	{
		super(parent, LanguageEncoder.getText("New Database..."), true);
		this.init();
		this.setPosition();
	}

	private void init()
	{
		JPanel bpanel = new JPanel();

		bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Please type in database source")));
		bpanel.setLayout(new BorderLayout());

		// The fields start with the current name and pwd, which are always empty when init runs
		// from a constructor.
		nameText = new JTextField(name, 15);
		pwdText = new JPasswordField(pwd, 15);

		JPanel mainPanelWest = new JPanel(new GridLayout(2, 1, 5, 5));
		JPanel mainPanelCenter = new JPanel(new GridLayout(2, 1, 5, 5));

		mainPanelWest.add(new JLabel(LanguageEncoder.getText("User Name :")));
		mainPanelCenter.add(nameText);

		mainPanelWest.add(new JLabel(LanguageEncoder.getText("Password :") + " "));
		mainPanelCenter.add(pwdText);
		bpanel.add("West", mainPanelWest);
		bpanel.add("Center", mainPanelCenter);

		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", bpanel);
		contentPane.add("South", buttonPanel);
	}

	private void setPosition()
	{
		pack();
		setLocationRelativeTo(this.getParent());
	}

	boolean isModified()
	{
		return isModified;
	}

	String getUserName()
	{
		return this.name;
	}

	String getPassword()
	{
		return this.pwd;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == okButton)
		{
			name = nameText.getText().trim();
			// Both values are trimmed, so leading and trailing spaces typed in the password are
			// dropped.
			pwd = pwdText.getText().trim();
			isModified = true;
		}
		// Every action, including Cancel, closes the dialog; only OK changes the stored values.
		setVisible(false);
		dispose();
	}
}
