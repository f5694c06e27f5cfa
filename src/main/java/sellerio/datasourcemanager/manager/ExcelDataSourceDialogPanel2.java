/*
 * Lets the user pick how a spreadsheet source is read (data in columns or rows, a header row,
 * whether more data is taken in) and shows a preview of the result whose column types can be
 * edited. The preview comes from asking excelDialog for an ExcelFileInfo and reading ColData from
 * it through ExcelAccess. Every option change clears the stored dataTypes and rebuilds the
 * preview. setValues must run before option changes reach this panel, because it is the method
 * that registers the item listeners. The two setAttributes methods copy the current choices back
 * into a node or an info object.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.chart.ColData;
import sellerio.chart.ExcelAccess;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

public class ExcelDataSourceDialogPanel2 extends JPanel implements
		ItemListener {
	private ExcelDataSourceDialog excelDialog;

	private JRadioButton dataAreRowsRadio;

	private JRadioButton dataAreColumnsRadio;

	private JCheckBox includeNewDataCheckbox;

	private JCheckBox hasHeaderCheckBox;

	private JPanel previewPanel;

	private ExcelDataTypesPanel dataTypesPanel;

	/**
	 * Type codes loaded from a node by setValues; reloadPreview sets this back to null.
	 * setAttributes(ExcelFileInfo) passes it on as it stands, while setAttributes(ExcelFileNode)
	 * takes its types from the preview table instead.
	 */
	int[] dataTypes = null;

	public ExcelDataSourceDialogPanel2(ExcelDataSourceDialog excelDialog) {
		super(new BorderLayout());
		this.excelDialog = excelDialog;
		init();
	}

	public String getErrorMessage() {
		// dataTypesPanel is null before any preview has been built and after a preview that
		// failed, so in both cases there is nothing to save.
		if (dataTypesPanel == null) {
			return LanguageEncoder.getText("Cannot save datasource without any data.");
		}
		return null;
	}
	
	public void setAttributes(ExcelFileNode node) {
		node.setIncludeNewData(includeNewDataCheckbox.isSelected());
		node.setHasHeader(hasHeaderCheckBox.isSelected());
		node.setDataAreRows(dataAreRowsRadio.isSelected());
		// dataTypesPanel is non-null only after a successful preview, which getErrorMessage
		// reports on.
		node.setDataTypes(dataTypesPanel.getDataTypes());
	}
	
	public void setAttributes(ExcelFileInfo info) {
		info.setIncludeNewData(includeNewDataCheckbox.isSelected());
		info.setHasHeader(hasHeaderCheckBox.isSelected());
		info.setDataAreRows(dataAreRowsRadio.isSelected());
		info.setDataTypes(dataTypes);
	}

	public void setValues(ExcelFileNode node) {
		if (node != null) {
			includeNewDataCheckbox.setSelected(node.isIncludeNewData());
			hasHeaderCheckBox.setSelected(node.isHasHeader());
			if (node.isDataAreRows()) {
				dataAreRowsRadio.setSelected(true);
			} else {
				dataAreColumnsRadio.setSelected(true);
			}
			dataTypes = node.getDataTypes();
			// The listeners are added only after the stored values are applied, so setting the
			// boxes here does not set off a reload for each one; showPreview runs once instead.
			showPreview();
		}
		hasHeaderCheckBox.addItemListener(this);
		includeNewDataCheckbox.addItemListener(this);
		dataAreColumnsRadio.addItemListener(this);
		dataAreRowsRadio.addItemListener(this);
	}
	
	public void reloadPreview() {
		// Clearing the stored types before fetching again means a changed layout is not paired
		// with types that were chosen for the old one.
		dataTypes = null;
		showPreview();
	}
	
	private void init() {
		JPanel optionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 5, 0, 5);
		gbc.anchor = GridBagConstraints.WEST;
		optionsPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Data options")));
		gbc.gridy = 0;
		optionsPanel.add(new JLabel(LanguageEncoder.getText("Data are in:") +" "), gbc);
		dataAreColumnsRadio = new JRadioButton(LanguageEncoder.getText("columns"), true);
		optionsPanel.add(dataAreColumnsRadio, gbc);
		dataAreRowsRadio = new JRadioButton(LanguageEncoder.getText("rows"), false);
		optionsPanel.add(dataAreRowsRadio, gbc);
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(dataAreColumnsRadio);
		radioGroup.add(dataAreRowsRadio);
		
		// An empty filler panel with weight 1.0 takes up the spare width, which keeps the label
		// and radio buttons packed to the left.
		gbc.weightx = 1.0;
		optionsPanel.add(new JPanel(), gbc);
		
		gbc.gridy++;
		gbc.weightx = 0.0;
		gbc.gridwidth = 4;
		hasHeaderCheckBox = new JCheckBox(LanguageEncoder.getText("Table has headers"), true);
		optionsPanel.add(hasHeaderCheckBox, gbc);
		
		gbc.gridy++;
		includeNewDataCheckbox = new JCheckBox("", true); //$NON-NLS-1$
		optionsPanel.add(includeNewDataCheckbox, gbc);
		
		previewPanel = new JPanel(new BorderLayout());
		previewPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Preview")));
		
		add("North", optionsPanel);
		add("Center", previewPanel);
		// The columns radio starts out selected, so the label set here is "Include additional
		// rows"; itemStateChanged changes it later.
		if (dataAreColumnsRadio.isSelected()) {
			includeNewDataCheckbox.setText(LanguageEncoder.getText("Include additional rows"));
		} else {
			includeNewDataCheckbox.setText(LanguageEncoder.getText("Include additional columns"));
		}
	}
	
	private void showPreview() {
		String errorMsg = null;
		ColData[] colData = null;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			ExcelFileInfo info = excelDialog.createExcelFileInfo();
			colData = ExcelAccess.getColData(info);
			// ExcelDataTypesPanel shows colData.length - 1 fields, so an array of length 1 gives a
			// table with no data columns and is reported as having no data.
			if (colData == null || colData.length == 1) {
				errorMsg = LanguageEncoder.getText("No data available.");
			}
		} catch (Exception e) {
			errorMsg = LanguageEncoder.getText("Failed to retrieve data.");
			if (e.getMessage() != null) {
				errorMsg += "\n" + e.getMessage();
			}
		}
		previewPanel.removeAll();
		if (errorMsg == null && colData != null) {
			dataTypesPanel = new ExcelDataTypesPanel(colData);
			previewPanel.add("Center", dataTypesPanel);
		} else {
			errorMsg = "<html>"+QbUtil.escapeHTML(errorMsg)+"</html>";
			JLabel text = new JLabel(errorMsg);
			dataTypesPanel = null;
			// The text has already been wrapped in "<html>", so a match can never be at index 0
			// and any match counts. Only a parse failure gets the retry button, which calls
			// reloadPreview to clear the stored types and fetch again.
			if (errorMsg.indexOf("Failed to parse value")>0) {
				JButton button = new JButton("Auto-detect data types");
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						reloadPreview();
					}
				});
				JPanel p = new JPanel();
				p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
				p.add(text);
				p.add(Box.createVerticalStrut(10));
				p.add(button);
				previewPanel.add("North", p);
			} else {
				previewPanel.add("North", text);
			}
		}
		previewPanel.revalidate();
		previewPanel.repaint();
		setCursor(Cursor.getDefaultCursor());
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == dataAreColumnsRadio || source == dataAreRowsRadio) {
			// Switching radios inside the button group fires DESELECTED on one button and SELECTED
			// on the other, so reloading only on SELECTED gives one reload per switch; the
			// checkboxes reload on both states.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				reloadPreview();
			}
		} else if (source == hasHeaderCheckBox) {
			reloadPreview();
		} else if (source == includeNewDataCheckbox) {
			reloadPreview();
		}

		// The label is updated on every SELECTED event, whatever its source; only the two radio
		// buttons change the text.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (source == dataAreColumnsRadio) {
				includeNewDataCheckbox.setText(LanguageEncoder.getText("Include additional rows"));
			} else if (source == dataAreRowsRadio) {
				includeNewDataCheckbox.setText(LanguageEncoder.getText("Include additional columns"));
			}
		}
	}
}
