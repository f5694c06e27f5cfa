/*
 * Editable combo box that narrows a list of function signatures to those matching what the user
 * has typed. Each key release starts a thread that sleeps PAUSE_DURATION milliseconds and then
 * asks the event thread to run updateList, unless a later key release has flagged that wait as
 * cancelled. updateList takes the text before any '(' as a case-insensitive prefix and rebuilds
 * the items as "None" plus the matching entries. Choosing a "None" item also rebuilds the list.
 */
package sellerio.datasourcemanager.manager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import sellerio.common.util.internal.LanguageEncoder;

public class FunctionComboBox extends JComboBox implements ItemListener {

	/**
	 * Delay, in milliseconds, after the last key release before the list is filtered.
	 */
	protected int PAUSE_DURATION = 1000;

	/**
	 * A Vector of groups, each a Vector of function strings; updateList only lists entries that
	 * contain '('.
	 */
	private Vector availFunctions;

	private KeyWait wait;

	private JTextField tf;

	private int width = 150;

	/**
	 * Starting at -1 means updateList does not resize anything until setDimensions has been given
	 * two positive values.
	 */
	private int height = -1;

	private Window window;

	private INParametersDialog dialog;

	public FunctionComboBox(INParametersDialog dialog, Window window,
			Vector functions) {
		this.window = window;
		this.dialog = dialog;
		availFunctions = functions;
		setEditable(true);
		Component editorComponent = getEditor().getEditorComponent();
		if (editorComponent instanceof JTextField) {
			tf = (JTextField) editorComponent;
			tf.addKeyListener(new FunctionKeyAdapter());
		}
		addItemListener(this);
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (e.getItem().toString().equalsIgnoreCase("NONE")) {
				setNone();
				updateList();
			}
		}
	}

	public void setNone() {
		tf.setText("None");
	}

	public void setDimensions(int width, int height) {
		// Values that are zero or negative are ignored, so the last valid size is kept.
		if (width > 0 && height > 0) {
			this.width = width;
			this.height = height;
		}
	}

	public void setAvailFunctions(Vector functions) {
		availFunctions = functions;
	}

	public Dimension getDimensions() {
		return new Dimension(width, height);
	}

	public synchronized void updateList() {
		if (availFunctions != null) {
			// The listeners are taken off while the items are rebuilt, so the selection changes
			// caused by removeAllItems and addItem reach none of them, including this class's own
			// handler, which would otherwise call updateList again. They are put back at the end.
			ActionListener[] actionListeners = getActionListeners();
			ItemListener[] itemListeners = getItemListeners();
			for (ActionListener element : actionListeners) {
				removeActionListener(element);
			}
			for (ItemListener element : itemListeners) {
				removeItemListener(element);
			}
			String text = tf.getText().trim();
			String textFunction = text;
			int caretPosition = tf.getCaretPosition();
			// Example: "sum(a, b)" gives the prefix "sum"; "None" gives an empty prefix, so every
			// function with '(' is listed.
			int openParam = text.indexOf('(');
			if (openParam > -1) {
				textFunction = text.substring(0, openParam);
			} else if (text.equalsIgnoreCase("None")) {
				textFunction = "";
			}
			removeAllItems();
			addItem(LanguageEncoder.getText("None"));
			int sizeFunGroups = availFunctions.size();
			for (int i = 0; i < sizeFunGroups; i++) {
				int sizeFun = ((Vector) (availFunctions.get(i))).size();
				for (int j = 0; j < sizeFun; j++) {
					String tmp = (String) (((Vector) (availFunctions.get(i)))
							.get(j));
					if (tmp.indexOf('(') > -1
							&& tmp.toLowerCase().startsWith(
									textFunction.toLowerCase())) {
						addItem(tmp);
					}
				}
			}
			if (width > -1 && height > -1) {
				setPreferredSize(new Dimension(width, height));
				window.pack();
				window.validate();
			}
			// Rebuilding the items can change the editor text, so the typed text is put back. The
			// caret is clamped because the text was trimmed; for example, a caret at 7 in "  sum
			// " becomes 3 in "sum".
			tf.setText(text);
			tf.setCaretPosition(Math.min(caretPosition, text.length()));
			dialog.setParamPanel(false);
			for (ActionListener element : actionListeners) {
				addActionListener(element);
			}
			for (ItemListener element : itemListeners) {
				addItemListener(element);
			}
		}
	}

	/**
	 * Runs updateList after PAUSE_DURATION ms unless a later key release has cancelled it.
	 * updateList then runs on the event thread.
	 */
	public class KeyWait implements Runnable {
		boolean keyPressed = false;

		public void run() {
			try {
				Thread.sleep(PAUSE_DURATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (!keyPressed) {
						updateList();
					}
				}
			});
		}

		public void setKeyPressed(boolean pressed) {
			keyPressed = pressed;
		}
	}

	public class FunctionKeyAdapter extends KeyAdapter {

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
			// Marks the previous wait as cancelled, so only the newest wait updates the list; for
			// example, with key releases at 0 ms and 300 ms, the first wait wakes at 1000 ms and
			// does nothing, and the second runs updateList at about 1300 ms.
			if (wait != null) {
				wait.setKeyPressed(true);
			}

			wait = new KeyWait();
			Thread waitThread = new Thread(wait);
			waitThread.start();
		}

		public void keyTyped(KeyEvent e) {
		}
	}
}
