package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Modal login window of the report designer started as an application. It holds a LoginPanel,
 * which closes it after a successful login; login and loginUser then give the result.
 */
public class LoginDialog extends JDialog {
	private LoginPanel loginPanel;

	public LoginDialog() {
		// Modal with no owner, so setVisible(true) blocks until the panel or the user closes it.
		// login() and loginUser() are read after that.
		super((Frame) null, LanguageEncoder.getText("Login"), true);
		loginPanel = new LoginPanel(this);
		getContentPane().add(loginPanel, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}

	boolean login() {
		return loginPanel.login();
	}

	String loginUser() {
		return loginPanel.loginUser();
	}
}
