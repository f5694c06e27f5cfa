/*
 * Modal dialog that lists the chart's variables, each prefixed with "&", and positions itself to
 * the right of its owner window. Insert asks the owner to insert the selection while the list
 * still holds it, then closes. close always tells the owner through resetVariableDialog before the
 * dialog is disposed.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * <code>VariableDialog</code> shows list of variables.
 */
public class VariableDialog extends JDialog implements ActionListener {
	/**
	 * Parent window.
	 */
	IVariableDialogOwner td;
	/**
	 * Button "Insert"-inserts the selected variable.
	 */
	JButton insertButton;
	/**
	 * Button "Close"-closes this dialog.
	 */
	JButton closeButton;
	/**
	 * List of variables.
	 */
	JList variableList;


	/**
	 * Construct VariableDialog.
	 *
	 * @param w the IVariableDialogOwner.
	 */
	public VariableDialog(IVariableDialogOwner w) {
		super(w.getChartMain(), LanguageEncoder.getText("Variables..."), true);
		setBackground(Color.lightGray);
		td = w;
		variableList = new JList();
		// Must come after td is set, because getVariables reads the variables through td.
		getVariables(variableList);
		JPanel cop = (JPanel) getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("Center", variableList);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(insertButton = new JButton(LanguageEncoder.getText("Insert")));
		insertButton.addActionListener(this);
		buttonPanel.add(closeButton = new JButton(LanguageEncoder.getText("Close")));
		closeButton.addActionListener(this);
		cop.add("South", buttonPanel);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		pack();
		Dimension dim = getPreferredSize();
		Rectangle tdPos = td.getBounds();
		// The dialog sits 20 pixels right of the owner and is centred on it vertically. For an
		// owner at x=100, width 400, y=50, height 300 and a dialog 200 high, it goes to x=520 and
		// y=100.
		int x = tdPos.x + tdPos.width + 20;
		int y = tdPos.y + (tdPos.height - dim.height) / 2;
		setBounds(x, y, dim.width, dim.height);
	}

	/* ===== ActionListener Implementation ===== */
	/**
	 * Handle ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == closeButton) {
			close();
		} else if (target == insertButton && variableList.getSelectedValue() != null) {
			// The owner is called before close so the selection can still be read.
			td.insertSelectedString();
			close();
		}
	}

	/**
	 * Close the panel.
	 */
	public void close() {
		td.resetVariableDialog();
		setVisible(false);
		dispose();
	}

	/**
	 * Get selected text
	 */
	public String getSelectedString() {
		// Throws NullPointerException when no item is selected.
		return (variableList.getSelectedValue().toString());
	}

	/**
	 * Get All variables available.
	 */
	private void getVariables(JList variableList) {
		String[] variable = td.getChartMain().chartPanel.chart.valueTable.getAllVariables();
		String[] varList = new String[variable.length];
		int nVariable = variable.length;
		for (int i = 0; i < nVariable; i++) {
			// A variable named total is listed as "&total".
			varList[i] = "&" + variable[i];
		}
		variableList.setListData(varList);
		// Preselects the first entry so Insert works at once; an empty list stays unselected.
		if (variable.length > 0) {
			variableList.setSelectedIndex(0);
		}
	}
}
