/*
 * Shows a message in a read-only wrapping text area above a right-aligned row of buttons built
 * from a comma-separated label list. Pressing a button closes the dialog and stores its label. It
 * then fires an ActionEvent with the label as command to listeners added through
 * QbDialog.addActionListener. A dialog made with once set is disposed on close instead of hidden,
 * as showError does.
 */
package sellerio.common.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

public class MessageDialog extends QbDialog {

	TextParagraph ta;
	
	/**
	 * True disposes on close; false only hides, so the same dialog can be shown again.
	 */
	private boolean useOnce = false;
	private String lastActionCommand = "";

	public MessageDialog(Frame f, String title, boolean modal) {
		this(f, title, modal, false, null);
	}

	public MessageDialog(Frame f, boolean once) {
		this(f, "", true, once, null);
	}

	public MessageDialog(Frame f) {
		this(f, "", true, false, null);
	}

	public MessageDialog(Frame f, String title) {
		this(f, title, true, false, null);
	}

	public MessageDialog(Frame f, String title, String button) {
		this(f, title, true, true, button);
	}

	public MessageDialog(Frame f, String title, boolean modal, boolean once, String button) {
		super(f, title, modal);
		
		// A null button list falls back to a single OK button.
		if (button == null)
			init("OK");
		else
			init(button);
			
		useOnce = once;
	}

	public static void showError(Frame f, boolean modal, String msg) {
		new MessageDialog(f, LanguageEncoder.getText("Error"), modal, true, null).show(msg);
	}
	
	protected void init(String buttons) {
		setBackground(Color.lightGray);
		setFont(new Font("dummy", Font.PLAIN, 14));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.weightx = gbc.weighty = 0;

		ta = new TextParagraph(8, 40);
		ta.setEditable(false);

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		// one button per comma-separated label
		StringTokenizer st = new StringTokenizer(buttons, ",");
		while (st.hasMoreTokens())
		{
			String label;
			Button but;
			
			// The label doubles as the action command, so "Yes,No" yields two buttons whose events
			// carry "Yes" or "No".
			buttonPanel.add(but = new Button(label=st.nextToken()));
			but.addActionListener(this);
			but.setActionCommand(label);
		}


		gbl = new GridBagLayout();
		setLayout(gbl);
		QbUtil.add(this , ta          , gbl, gbc, 0, 0, 1, 1);
		QbUtil.add(this , buttonPanel , gbl,gbc, 0, 1, 1, 1);
		pack();

		setSize(getPreferredSize());
		setResizable(false);
	}

	public TextArea  getTextArea() {
		return ta;
	}

	public void show(String s) {
		ta.setText(s);
		setVisible(true);
	}

	/**
	 * Unlike show(String), this positions the dialog over the given frame rather than over the
	 * owner passed at construction.
	 */
	public void show(String s, Frame f) {
		ta.setText(s);
		display(f);
	}

	public void onClose() {
		if (useOnce)
			dispose();
		else
			setVisible(false);
	}

	public String getLastActionCommand() {
		return lastActionCommand;
	}

	public void actionPerformed(ActionEvent e) {
		onClose();
		// Stays an empty string until a button has been pressed at least once.
		lastActionCommand = e.getActionCommand();
		fireEvent(this, 0,e.getActionCommand());
	}
}
