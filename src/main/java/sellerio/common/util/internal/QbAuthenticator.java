package sellerio.common.util.internal;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/*
 * Supplies a fixed user name and password to JavaMail when a mail
 * session needs authentication.
 */

public class QbAuthenticator extends Authenticator
{
	/**
	 * The credentials are kept as given and handed back unchanged on every request, whatever the
	 * site or protocol asking.
	 */
	String user;
	String pass;

	public QbAuthenticator(String user, String pass)
	{
		this.user = user;
		this.pass = pass;
	}

	/**
	 * JavaMail calls this method when the session needs authentication. A new object is built from
	 * the stored fields on each call.
	 */
	public PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(user, pass);
	}
}
