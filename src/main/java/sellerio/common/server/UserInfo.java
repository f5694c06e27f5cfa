package sellerio.common.server;

import java.util.Date;

/**
 * A user of the server as its config file lists him ("[users]": name and encoded password), with
 * the machine that he is logged in from and when he last logged in.
 */
public class UserInfo {

	String user;
	String password;
	/** The machine that the user is logged in from; null when he is not logged in. */
	String machine;
	Date time;
	boolean loggedin = false;
	/** Whether the user may do everything (a machine that no user entry names). */
	boolean admin = false;

	public UserInfo(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * The user of a machine that is not in the user list.
	 */
	public UserInfo(String machine, boolean admin) {
		// User and password stay null, so getUser returns null for such an entry.
		this.machine = machine;
		this.admin = admin;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Replaces the stored password of this entry only.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLoggedIn() {
		return loggedin;
	}
}
