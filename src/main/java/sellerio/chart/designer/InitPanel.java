/*
 * Login screen and the client side of the login and logout exchange with the server. The
 * constructor loads language text when both a file name and an encoding are given, loads
 * customization, and builds the name and password fields with a start button. Pressing the button,
 * or Enter in either field, sends a login request. On success it hides an InitFrame host and
 * creates or reuses a ChartDesignManager to load the designer view. The static login and
 * logoutFromServer each open one connection, write a small request, read one int status and close.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.CustomizeElement;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.IOUtil;

public class InitPanel extends JPanel implements ActionListener, KeyListener {
	private static final Logger LOGGER = Logger.getLogger(InitPanel.class.getName());
	
	JButton startbutton;
	JTextField tf_name;
	JPasswordField tf_password;
	/**
	 * Blocks a second start while one is running. resumeButton clears it after a failed login.
	 */
	boolean pressOnce = false;
	
	/**
	 * True only when the host container is an InitFrame; that frame is hidden once the designer
	 * opens.
	 */
	boolean isFromInitFrame = false;
	
	CanShowHint statusBar;
	
	ChartDesignManager manager;
	
	JFrame frame;
	
	/**
	 * When true, the start action skips the login request.
	 */
	boolean disableLogin = false;
	
	public InitPanel() {
	}
	
	public InitPanel(Container c, String filename, String enc) {
		if(c instanceof InitFrame) {
			isFromInitFrame = true;
		}
		
		// Language text comes from a local file when no server is used and the load-balancer flag
		// is set, and from the server otherwise. Any failure is logged, and the text already
		// loaded stays.
		if (filename != null && enc != null) {
			try{
				if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
					LanguageEncoder.load(filename, enc);
				} else {
					LanguageEncoder.loadFromServer(filename, enc);	
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Failed to parse file name", e);
			}	
		}
		
		CustomizeElement.load();
		
		// For a non-frame host the enclosing JFrame is looked up. getAncestorOfClass returns null
		// when there is none, so frame can be null.
		if(c instanceof JFrame) {
			frame = (JFrame) c;
		}else {
			frame = (JFrame) javax.swing.SwingUtilities.getAncestorOfClass(JFrame.class, c);
		}
		
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		
		JPanel bPanel = new JPanel();
		bPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Login")));
		bPanel.setLayout(new BorderLayout());
		
		JPanel pleft = new JPanel();
		pleft.setLayout(new GridLayout(2, 1));
		pleft.add(new JLabel(LanguageEncoder.getText("User Name :")));
		pleft.add(new JLabel(LanguageEncoder.getText("Password :") + " "));
		JPanel pright = new JPanel();
		pright.setLayout(new GridLayout(2, 1));
		pright.add(tf_name = new JTextField(15));
		pright.add(tf_password = new JPasswordField(15));
		tf_name.addKeyListener(this);
		tf_password.addKeyListener(this);
		
		JPanel upanel = new JPanel();
		upanel.setLayout(new BorderLayout());
		upanel.add("West", pleft);
		upanel.add("East", pright);
		bPanel.add("North", upanel);
		
		JPanel lpanel = new JPanel();
		lpanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		lpanel.add(startbutton = new JButton(LanguageEncoder.getText("Start EspressChart")));
		startbutton.addActionListener(this);
		bPanel.add("South", lpanel);
		
		statusBar = new YAStatusBar();
		((YAStatusBar) statusBar).setDelay(30000L);

		add("Center" , bPanel);
		add("South", (Component) statusBar);
		
		tf_name.requestFocus();
		
		// In evaluation mode both fields are filled in ahead of time.
		if (ServerMessage.isEvalVersion()) {
			tf_name.setText("guest");
			tf_password.setText("*****");
		}
		
	}
	
	void initFocus() {
		tf_name.requestFocus();
	}
	
	/**
	 * A click while pressOnce is set is ignored. If a designer is already open, it is brought to
	 * the front instead of logging in again. Otherwise the button is disabled during login. A
	 * non-null error message or an exception re-enables it and shows an error dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (pressOnce) 
			return ;
			
		pressOnce = true;
			
		if (manager != null && manager.getDesigner() != null) {
			manager.getDesigner().toFront();
			pressOnce = false;
		}else {
			startbutton.setText(LanguageEncoder.getText("Please wait..."));
			startbutton.setEnabled(false);
				
			if (!disableLogin) {
				try {
				char[] passChar = tf_password.getPassword();
				// The password is passed through Coder.encode here, and the static login passes it
				// through Coder.encode again before writing it.
				String errmessage = this.login(tf_name.getText(), 
								Coder.encode(String.valueOf(passChar)));
				// Overwrites the char array returned by getPassword once its text has been used.
				Arrays.fill(passChar, '0');
				if (errmessage != null) {
					resumeButton();
					new MessageDialog(frame, LanguageEncoder.getText("Error")).show(errmessage);
					return ;
				}
				} catch (Exception ex) {
					LOGGER.log(Level.FINE, "Failed to log in", ex);
					resumeButton();
					new MessageDialog(frame, LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Failed to login.\n") + ex.getMessage());
					return ;
				}
			}
			if(isFromInitFrame){
				frame.setVisible(false);
			}
			
			// The manager is created once and kept, so later starts reuse it.
			if (manager == null) {
				manager = new ChartDesignManager(frame, this);
			}
			manager.setLoginUser(tf_name.getText());
			manager.loadView();
		}
		
	}
		
	
	/**
	 * Same open-or-focus logic as the start action, but with no login step.
	 */
	void loadDesigner(){
		if (manager != null && manager.getDesigner() != null) {
			manager.getDesigner().toFront();
		}else {
			if (manager == null) {
				manager = new ChartDesignManager(frame, this);
			}
			manager.loadView();
		}
		
	}
	
	
	void resumeButton() {
		pressOnce = false;
		startbutton.setText(LanguageEncoder.getText("Start EspressChart"));
		startbutton.setEnabled(true);
	}
	
	//login as organizer
	public String organizerLogin() throws Exception {
		return(login(null, null, true));
	}
	
	public String login(String name, String password) throws Exception {
		return login(name, password, false);
	}
	
	public String login(String name, String password, boolean fromOrganizer) throws Exception {
		return login(name, password, fromOrganizer, false, statusBar);
	}
	
	/**
	 * Returns null when the server answers status 0, otherwise the error text that follows the
	 * status. A failure while connecting or writing closes the connection and becomes an
	 * IOException naming the server. A failure while reading is rethrown as it is. Once the write
	 * has succeeded, the stream and the connection are closed on every path.
	 */
	public static String login(String name, String password, boolean fromOrganizer, boolean fromQbChartDesigner, CanShowHint statusBar) throws Exception {
		if (statusBar != null) {
			statusBar.showHint(LanguageEncoder.getText("Getting port no and server IP..."));
		}
		
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		
		// Request layout: a fixed short marker, a boolean that is true for login and false for
		// logout, the organizer flag, the designer flag, then, for non-organizer logins only, the
		// encoded name and password as strings.
		dout.writeShort(0x786F);
		dout.writeBoolean(true);
		dout.writeBoolean(fromOrganizer);
		dout.writeBoolean(fromQbChartDesigner);
		if (!fromOrganizer) {
			IOUtil.writeString(dout, Coder.encode(name));
			IOUtil.writeString(dout, Coder.encode(password));
		}

		if (statusBar != null) {
			statusBar.showHint(LanguageEncoder.getText("Connecting to") + " " + ServerMessage.getServerInfo());	
		}
		
		IConnection socket = null;
		String errmessage = null;
		DataInputStream dstream = null;
		try {
			socket = ServerMessage.createConnection();
			byte[] array = bstream.toByteArray();
			
			// The content length is taken from the finished byte array before any bytes are
			// written.
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Can't close socket", ex2);
			}
			LOGGER.log(Level.FINE, "Can't contact Chart Server", ex);
			throw new IOException(LanguageEncoder.getText("Can't contact Chart Server at") + ":\n" + ServerMessage.getServerInfo());
		}


		try {
			dstream = new DataInputStream(socket.getInputStream());
			int code = dstream.readInt();
			if (code != 0) {
				errmessage = IOUtil.readString(dstream, true);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Failed to read data from server", ex);
			throw ex;
		} finally {
			CloseUtils.close(dstream);
			CloseUtils.close(socket);
		}
		
		return errmessage;
	}
	
	public void organizerLogoutFromServer() throws Exception {
		logoutFromServer(true);
	}
	
	public void logoutFromServer() throws Exception {
		logoutFromServer(false);
	}
	
	public void logoutFromServer(boolean fromOrganizer) throws Exception{
		logoutFromServer(fromOrganizer, false);
	}
	
	/**
	 * Sends the same header as login with the login flag false and no credentials. Returns at once
	 * when useServer is off. createConnection sits outside the try, so its exception reaches the
	 * caller without being logged. A non-zero status becomes an IOException carrying the server's
	 * message.
	 */
	public static void logoutFromServer(boolean fromOrganizer, boolean fromQbChartDesigner) throws Exception {
		if (!ServerMessage.useServer) {
			return ;
		}
		
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		
		dout.writeShort(0x786F);
		dout.writeBoolean(false);
		dout.writeBoolean(fromOrganizer);
		dout.writeBoolean(fromQbChartDesigner);
		
		IConnection socket = ServerMessage.createConnection();
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			LOGGER.log(Level.FINER, "Failed to write data", ex);
			CloseUtils.close(socket);
			throw ex;
		}
		
		String errmessage = null;
		DataInputStream dstream = null;
		try {
			dstream = new DataInputStream (socket.getInputStream());
			int code = dstream.readInt();
			if (code != 0) {
				errmessage = IOUtil.readString(dstream, true);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINER, "Failed to read data", ex);
			throw ex;
		} finally {
			CloseUtils.close(dstream);
			CloseUtils.close(socket);
		}
			
		if (errmessage != null) {
			throw new IOException(errmessage);
		}
		
	}
	
	/**
	 * Returns whether the host may exit. With an open designer, the answer comes from its do_exit.
	 * Otherwise a server logout is tried, and true is returned even if it fails. With no manager,
	 * true is returned without contacting the server.
	 */
	boolean logout(){
		if(manager!=null){
			if (manager.getDesigner() != null) {
				return manager.getDesigner().do_exit();
			}
			try {
				logoutFromServer();
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to log out from server", ex);
			}
		}
		return true;
	}
	
	public void keyPressed(KeyEvent e) {
		// Enter in either field acts like clicking start, so the pressOnce guard applies as well.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			startbutton.doClick();
		}
	}
	public void keyReleased(KeyEvent e) {
	}
	public void keyTyped(KeyEvent e) {
	}

}
