/*
 * Shows a modal Swing dialog where an operator picks a user, types a new password twice and has it
 * written into the server's config.txt. Submit first checks that both fields are filled and
 * identical. It then copies the file line by line to a temporary file, replacing each line whose
 * first word matches the user name (ignoring case) with the name and the encoded password, and
 * moves the copy over the original. On success the fields are cleared, succeeded is set and
 * matching entries in the caller's UserInfo vector get the encoded password; a failed write only
 * sets succeeded to false, with no message shown.
 */
package sellerio.common.server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.LineBorder;

import sellerio.common.swing.SortedComboBoxModel;
import sellerio.common.util.internal.Coder;

public class ChangePasswordDialog 
	extends JDialog {
private JComboBox<String> cbUsers;
private JPasswordField pfPassword;
private JPasswordField pfPassword2;
private JLabel lbUsername;
private JLabel lbPassword;
private JLabel lbPassword2;
private JButton btnAdd;
private JButton btnCancel;
private boolean succeeded;
/**
 * This is the caller's vector, not a copy, so a successful change updates its entries in place.
 */
private Vector<UserInfo> userInfo;

public ChangePasswordDialog(Frame parent, Vector<UserInfo> userInfo) {
	super(parent, "Change Password", true);
	this.userInfo = userInfo;
	JPanel panel = new JPanel(new GridBagLayout());
	GridBagConstraints cs = new GridBagConstraints();
	cs.fill = GridBagConstraints.HORIZONTAL;
	lbUsername = new JLabel("Username: ");
	cs.gridx = 0;
	cs.gridy = 0;
	cs.gridwidth = 1;
	panel.add(lbUsername, cs);
	// The combo box is filled with the user names that getUserList takes from userInfo.
	SortedComboBoxModel<String> model = 
		new SortedComboBoxModel<String>(getUserList(userInfo));
	cbUsers = new JComboBox<String>(model);
	cs.gridx = 1;
	cs.gridy = 0;
	cs.gridwidth = 2;
	panel.add(cbUsers, cs);
	
	lbPassword = new JLabel("Password: ");
	cs.gridx = 0;
	cs.gridy = 1;
	cs.gridwidth = 1;
	panel.add(lbPassword, cs);

	pfPassword = new JPasswordField(20);
	cs.gridx = 1;
	cs.gridy = 1;
	cs.gridwidth = 2;
	panel.add(pfPassword, cs);
	panel.setBorder(new LineBorder(Color.GRAY));
	
	lbPassword2 = new JLabel("Type Password again: ");
	cs.gridx = 0;
	cs.gridy = 2;
	cs.gridwidth = 1;
	panel.add(lbPassword2, cs);

	pfPassword2 = new JPasswordField(20);
	cs.gridx = 1;
	cs.gridy = 2;
	cs.gridwidth = 2;
	panel.add(pfPassword2, cs);
	panel.setBorder(new LineBorder(Color.GRAY));

	btnAdd = new JButton("Submit");
	btnAdd.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Blank or whitespace-only entries are rejected first; after that the two entries must
			// match exactly, untrimmed, before the file is touched.
			if(getPassword().trim().length() == 0 ||
			   ((getPassword2().trim().length() == 0))) { 
				JOptionPane.showMessageDialog(ChangePasswordDialog.this,
						"Please fill in Password!",
						"Change Password",
						JOptionPane.ERROR_MESSAGE);
			} else if( !isPwdMatched()) {
					JOptionPane.showMessageDialog(ChangePasswordDialog.this,
							"Password doesn't match, please try again!",
							"Change Password",
							JOptionPane.ERROR_MESSAGE);
			} else if(changePassword()) {
				JOptionPane.showMessageDialog(ChangePasswordDialog.this,
						"User " +getUsername()+"'s password is changed!",
						"Change Password",
						JOptionPane.INFORMATION_MESSAGE);	
				// After a successful change the fields are cleared but the dialog stays open, so
				// another user can be changed.
				pfPassword.setText("");
				pfPassword2.setText("");
				succeeded = true;
			} else {
				succeeded = false;
			}
		}
	});
	// Close only disposes the dialog; afterwards isSucceeded reports the outcome of the last
	// Submit.
	btnCancel = new JButton("Close");
	btnCancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dispose();
		}
	});

	JPanel bp = new JPanel();
	bp.add(btnAdd);
	bp.add(btnCancel);

	getContentPane().add(panel, BorderLayout.CENTER);
	getContentPane().add(bp, BorderLayout.PAGE_END);

	pack();
	setResizable(false);
	setLocationRelativeTo(parent);
}

/**
 * Throws when nothing is selected, for example when userInfo is empty.
 */
public String getUsername() {
	return cbUsers.getSelectedItem().toString();
}

public String getPassword() {
	return new String(pfPassword.getPassword());
}

public String getPassword2() {
	return new String(pfPassword2.getPassword());
}

public boolean isSucceeded() {
	return succeeded;
}

private boolean isPwdMatched() {
	return getPassword().equals(getPassword2());
}

private String[] getUserList(Vector<UserInfo> userInfos) {
	String[] result = new String[userInfos.size()];
	int i = 0;
	for(UserInfo uinfo: userInfos) {
		result[i] = uinfo.getUser();
		i++;
	}
	return result;
}

/**
 * Any exception from the file rewrite is swallowed and reported only as false.
 */
private boolean changePassword() {
	try {
		changePassword(getUsername(), getPassword());
		return true;
	} catch (Exception ex) {
		return false;
	}
}

/**
 * Reads config.txt from the server config directory and writes every line, trimmed, to
 * tempfile.txt in the same directory.
 */
private void changePassword(String username, String password) throws Exception {
	File inFile = new File(Server.configDir,"config.txt");
	File outFile = new File(Server.configDir,"tempfile.txt");
	FileInputStream fis = new FileInputStream(inFile);
	BufferedReader in = new BufferedReader(new InputStreamReader(fis));
	FileOutputStream fos = new FileOutputStream(outFile);
	PrintWriter out = new PrintWriter(fos);
	String thisLine = "";
	while ((thisLine = in.readLine()) != null) {
		thisLine = thisLine.trim();
		String name = "";
		// The name is the text before the first space; after trimming, the whole line is used only
		// when it contains no space.
		int idx = thisLine.indexOf(' ');
		if(idx <= 0) {
			name= thisLine;
		} else {
			name = thisLine.substring(0,idx);
		}
	    // Every line whose name matches is replaced, and the new line starts with the name exactly
	    // as selected in the combo box.
	    if(name.equalsIgnoreCase(username)) {
	    	out.println(username + " " + Coder.encode(getPassword()));
	    } else {
		    out.println(thisLine);
	    }
	}
	out.flush();
	out.close();
	in.close();

    // The original is deleted before the rename, so if the rename fails the exception is thrown
    // with the new contents existing only in tempfile.txt.
    inFile.delete();
    if(!outFile.renameTo(inFile)) {
    	throw new Exception("Could not replace " + inFile.getPath() + " with " + outFile.getPath());
    }
    // Unlike the file, this comparison is case-sensitive, and it runs only after the file swap has
    // succeeded.
    for(UserInfo uInfo: userInfo) {
    	if(uInfo.getUser().equals(username)) 
    		uInfo.setPassword(Coder.encode(password));
    }
 }
}
