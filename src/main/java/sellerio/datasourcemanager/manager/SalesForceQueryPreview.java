/*
 * Modal dialog that runs a SalesForce query described by a SalesForceQueryFileInfo and shows at
 * most DISPLAY_ROW rows of the result in a table. All the work happens in the constructor: it asks
 * for parameter values when the query is parameterized, fetches column data through
 * SalesForceAccess, then adds either the table or an error text above an OK button and packs. If
 * the user cancels parameter entry, canceled is set, and callers check isCanceled before showing
 * the dialog.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import sellerio.chart.ColData;
import sellerio.chart.SalesForceAccess;
import sellerio.common.paramquery.EnterInParamDialog;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * SalesForceQueryPreview shows the result of running a SOQL query on a
 * SalesForceQueryFileInfo
 * 
 */
public class SalesForceQueryPreview extends JDialog {
	/**
	 * Upper limit on the number of result rows copied into the table.
	 */
	private final static int DISPLAY_ROW = 20;
	private SalesForceQueryFileInfo sfQueryInfo;
	private JDialog parent;
	private boolean canceled = false;

	public SalesForceQueryPreview(JDialog parent,
			SalesForceQueryFileInfo sfQueryInfo) {
		super(parent, LanguageEncoder.getText("Query Result Preview"), true);

		this.parent = parent;
		this.sfQueryInfo = sfQueryInfo;
		init();
		setPosition();
	}

	public boolean isCanceled() {
		return canceled;
	}

	private void setPosition() {
		this.pack();
		this.setLocationRelativeTo(this.getParent());
	}

	private void init() {
		Container c = this.getContentPane();
		this.setBackground(java.awt.Color.lightGray);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		c.setLayout(new BorderLayout());

		JButton okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		c.add("South", okButton);

		try {
			// The entered values are stored into the caller's info object, so that object is
			// changed before the fetch.
			if (sfQueryInfo.isParameterized()) {
				EnterInParamDialog enterDialog = new EnterInParamDialog(
						(JFrame) null, sfQueryInfo,true);
				enterDialog.show();
				if (enterDialog.isCancelled()) {
					canceled = true;
					// Returning here leaves only the OK button in the dialog; canceled tells the
					// caller not to show it.
					return;
				}
				sfQueryInfo.getInSet()
						.setParameter(enterDialog.getInParamValue());
			}

			ColData[] colData = SalesForceAccess.getColData(sfQueryInfo);
			// A null or empty result is treated as a failure and ends up in the error text below.
			if (colData == null || colData.length == 0) {
				throw new Exception(LanguageEncoder
						.getText("Cannot obtain data"));
			}
			c
					.add("Center", new JScrollPane(createTable(colData),
							ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		} catch (Exception ex) {
			// Any failure in parameter entry or fetching is shown as read-only wrapped text in
			// place of the table, so the dialog can still be shown.
			JTextArea text = new JTextArea(LanguageEncoder
					.getText("Failed to retrieve data")
					+ '\n' + ex.toString(), 10, 50);
			text.setEditable(false);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			c.add("Center", text);
		}
	}

	private Component createTable(ColData[] colData) {
		JTable table = new JTable(getRowData(colData), getColumnNames(colData));
		table.setGridColor(java.awt.Color.lightGray);
		table.getTableHeader().setReorderingAllowed(false);

		JTextField notEditableField = new JTextField();
		notEditableField.setEditable(false);
		notEditableField.setHorizontalAlignment(JTextField.LEFT);
		DefaultCellEditor noEditor = new DefaultCellEditor(notEditableField);
		table.setCellEditor(noEditor);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		return table;
	}

	/**
	 * The last ColData entry is left out of the columns; with 4 entries the table gets 3 columns,
	 * each headed "name (type)".
	 */
	private String[] getColumnNames(ColData[] colData) {
		String[] result = new String[colData.length - 1];
		for (int i = 0; i < colData.length - 1; ++i) {
			result[i] = colData[i].getName()
					+ " ("
					+ DataType.getTypeName(colData[i].getOriginalDataType())
					+ ")";
		}
		return result;
	}

	private Object[][] getRowData(ColData[] colData) {
		// The row count comes from the first column's size, capped at DISPLAY_ROW: 35 rows give
		// 20, and 7 rows give 7.
		int rowCount = colData[0].getSize() > DISPLAY_ROW ? DISPLAY_ROW
				: colData[0].getSize();
		Object[][] result = new Object[rowCount][colData.length - 1];
		for (int i = 0; i < rowCount; ++i) {
			for (int j = 0; j < colData.length - 1; ++j) {
				// colData is held by column, so the values are transposed into the row-by-column
				// array that JTable takes.
				result[i][j] = colData[j].getData(i);
			}
		}

		return result;
	}
}
