/*
 * Collects a user name and password and checks them through ReportMain.addUser when the start
 * button is clicked or Enter is pressed in either field. A blank name, or a non-null message from
 * addUser, is shown in a message dialog and nothing else changes. On success the panel records the
 * login and the user name. Inside a LoginDialog it closes that dialog so the caller can read
 * login() and loginUser(); without one it opens a ReportMain window, or raises one that is already
 * visible.
 */
package sellerio.reportdesigner.designer;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.Coder;

public class LoginPanel extends JPanel implements ActionListener, KeyListener {
	private JButton startReport;
	private JTextField nameField;
	private JPasswordField password;
	private LoginDialog loginDialog;
	/**
	 * Set to true only by a successful check and never reset.
	 */
	private boolean login = false;
    private String templates_dir = null;
    private ReportMain reportMain;
    private String loginUser;

	public LoginPanel(LoginDialog loginDialog) {
		this(loginDialog, null);
	}
	
	public LoginPanel(LoginDialog loginDialog, String templates) {
		this.loginDialog = loginDialog;
        this.templates_dir = templates;
		init();
	}

	private void init() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Login")));
		topPanel.setLayout(new FlowLayout());
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new GridLayout(2,1,5,5));
		
		JLabel nameLbl = new JLabel(LanguageEncoder.getText("Name :")+ " ");
        JLabel passLbl = new JLabel(LanguageEncoder.getText("Password :")+ " ");
        nameField = new JTextField(20);
		password = new JPasswordField(20);
		nameField.addKeyListener(this);
		password.addKeyListener(this);

		// In eval or free mode the fields start filled in, so Enter or the button submits them
		// unchanged.
		if(ServerMessage.isEvalVersion() || LCKey.isFree()){
            nameField.setText("guest");
            password.setText("*****");
        }
		
		namePanel.add(nameLbl);
		namePanel.add(passLbl);
		JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout(new GridLayout(2,1,5,5));
        fieldPanel.add(nameField);
        fieldPanel.add(password);
		topPanel.add(namePanel);
		topPanel.add(fieldPanel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		startReport = new JButton(LanguageEncoder.getText("Start Report Designer"));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(startReport);
		buttonPanel.add(Box.createHorizontalGlue());
		
		startReport.addActionListener(this);
		this.add(topPanel);
		this.add(buttonPanel);
	}
	
	boolean login() {
		return login;
	}

	String loginUser() {
		return loginUser;
	}
	
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if(target == startReport) {
			String msg = null;
			String userName = nameField.getText();
            char[] passChar = password.getPassword();
            // addUser receives the password only as returned by Coder.encode; the char array from
            // getPassword is then overwritten with '0' characters.
            String pass = Coder.encode(String.valueOf(passChar));
            Arrays.fill(passChar, '0');

			if(userName == null || userName.trim().equals("")) {
				msg = LanguageEncoder.getText("Invalid user name: Please enter the user name!");
            }
			if(msg == null) {
				// Reached only for a non-blank name; the return is treated as an error message,
				// with null meaning success.
				msg = ReportMain.addUser(userName, pass, false, false);
			}
			if(msg != null) {
				if(loginDialog != null)
					new JMessageDialog(loginDialog, "Login", msg);
				else
					new JMessageDialog((JFrame)null, "Login", msg);
				return;
			}
			login = true;
            loginUser = userName;
				
			if(loginDialog != null) {
				loginDialog.setVisible(false);
                loginDialog.dispose();
		    } else {
				// Without a dialog the panel keeps one ReportMain: a later successful click while
				// it is visible only raises it, and a hidden one is replaced by a new window.
				if(reportMain != null && reportMain.isVisible()) {
					reportMain.toFront();
					return;
				}
                reportMain = new ReportMain();
                reportMain.setLoginUser(userName);
                if(templates_dir != null) {
                    reportMain.setTemplatesDirectory(templates_dir);
                }
                reportMain.setVisible(true);
			}
		}
	}

	public void keyPressed(KeyEvent e) {
		// Enter in either field acts as a click on the start button and runs the same checks.
		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			startReport.doClick();
        }
	}
	public void keyReleased(KeyEvent e){};
	public void keyTyped(KeyEvent e){};
}
