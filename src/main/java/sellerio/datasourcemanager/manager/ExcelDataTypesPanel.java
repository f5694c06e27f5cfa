/*
 * Displays spreadsheet column data in a table whose top row holds each column's data type, with
 * one combo box per column for editing it. Column 0 holds the row index and the rest of the table
 * holds the values. When a type is picked, every value in that column is converted to the new type
 * first. If any value fails, those values are listed in an error dialog and the combo box is set
 * back. The renderer draws each value as converted to its column's current type, and getDataTypes
 * turns the selected names into type codes through DataType.findType.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import sellerio.chart.ColData;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ExcelDataTypesPanel extends JScrollPane{
	private static final String [] DATA_TYPES = {"Varchar", "Integer", "Double", "Date", "Time", "Timestamp"};

	private JComboBox[]dataTypesCombo;
	
	public ExcelDataTypesPanel(ColData[] colData) {
		// The row count is taken from the first ColData, and the last ColData is not shown; for
		// example, 4 entries with 10 values each give the columns INDEX plus 3 fields, and 11 rows
		// (the type row plus 10 data rows).
		int size = colData[0].getSize();
		int fieldNo = colData.length-1;
		String[] name = new String[fieldNo+1];
		name[0]="INDEX";
		for(int i=1;i<=fieldNo;i++){
			name[i]=colData[i-1].getName().trim();
		}
		Object[][] data = new Object[size + 1][fieldNo + 1];
		// One combo per data column, so combo index = table column − 1.
		dataTypesCombo = new JComboBox[fieldNo];
		data[0][0] = "TYPE";
		for (int i = 1; i <= fieldNo; i++) {
			data[0][i] = DataType.getTypeName(colData[i-1].getOriginalDataType());
			dataTypesCombo[i-1] = new JComboBox(DATA_TYPES);
			dataTypesCombo[i-1].setSelectedItem(data[0][i]);
		}
		for(int i=1;i<=size;i++){
			// Rows are numbered from 1, so table row i shows ColData value i − 1.
			data[i][0]=i+"";
			for (int j = 1; j <= fieldNo; j++) {
				data[i][j] = colData[j-1].getData(i-1);
			}
		}
		JTable table = new DataTypesTable(data, name);
		setViewportView(table);
	}
	
	public int[] getDataTypes() {
		int[] result = new int[dataTypesCombo.length];
		for (int i = 0; i < dataTypesCombo.length; i++) {
			result[i] = DataType.findType((String)dataTypesCombo[i].getSelectedItem());			
		}
		return result;
	}
	
	private class DataTypesTable extends JTable {
        private TableCellRenderer cellRenderer = new DataTypesTableCellRenderer();

		public DataTypesTable(Object[][] rowData, Object[] columnNames) {
			super(rowData, columnNames);
			getTableHeader().setReorderingAllowed(false);
			setCellSelectionEnabled(true);
			setAutoResizeMode(AUTO_RESIZE_OFF);
			for (int i = 0; i < getColumnCount(); i++) {
				getColumnModel().getColumn(i).setPreferredWidth(80);
			}
			setRowHeight(18);
		}
		
        public boolean isCellEditable(int row, int column) {
            // Only the type cells are editable: row 0, past the INDEX column.
            return row == 0 && column > 0;
        }

        public TableCellEditor getCellEditor(int row,int column) {
        	if (row == 0) {
        		// The editor wraps the same combo instance that the renderer returns for this
        		// cell, so the drawn cell and the edited cell show the same selection.
        		return new DefaultCellEditor(dataTypesCombo[column-1]);
        	} else {
        		return super.getCellEditor(row, column);
        	}
        }

        public TableCellRenderer getCellRenderer(int row,int column) {
        	return cellRenderer;
        }

        public void setValueAt(Object value, int row, int column) {
        	if (row == 0 && column > 0) {
        		// Converts the chosen type name into the code that createObject uses for its
        		// conversion check.
        		int newDataType = DataType.mapType(DataType.findType((String)value));
        		Vector incorrectValues = verifyDataType(column, newDataType);
        		if (!incorrectValues.isEmpty()) {
    				JDialog parentDialog = (JDialog)SwingUtilities.getWindowAncestor(DataTypesTable.this);   				
    				JPanel errorPanel = new JPanel(new BorderLayout(10, 10));
    				errorPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
    				errorPanel.add("North", new JLabel(LanguageEncoder.getText("These values cannot be changed to the selected data type:")));
    		    	errorPanel.add("Center", new JScrollPane(new JList(incorrectValues)));    		    	
    		        new JMessageDialog(parentDialog, LanguageEncoder.getText("Error"), errorPanel);
					// Row 0 still holds the previous type name here, since the new value has not
					// been stored yet, so this puts the combo back to the old type and the table
					// keeps it.
					dataTypesCombo[column-1].setSelectedItem(getValueAt(row, column));
        			return;
        		} else {
        			super.setValueAt(value, row, column);
           			repaint();
        		}
        	}
            super.setValueAt(value, row, column);
        }
        
        private Vector verifyDataType(int column, int newDataType) {
        	Vector result = new Vector();
        	// Starts at row 1 to skip the type row. Null cells are not checked, and each value
        	// whose conversion throws is added, including repeats.
        	for (int row = 1; row < getRowCount(); row++) {
            	Object o = getValueAt(row, column);
            	if (o != null) {
            		try {
            			DataType.createObject(o.toString(), newDataType);
					} catch (Exception e) {
						result.add(o);
					}
            	}
        	}
        	return result;
        }
	}
	
	private class DataTypesTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,
                boolean hasFocus,int row,int column) {
        	if (column == 0) {
        		// The INDEX column is drawn as a button showing its text, both for the "TYPE"
        		// label and for the row numbers.
        		return new JButton(value+"");
        	} else if (row == 0) {
        		// Returns the shared combo itself, so the type cell shows whatever that combo has
        		// selected.
        		return dataTypesCombo[column-1];
        	} else {
        		if (value == null) {
        			// Null cells are drawn as the text "null" and are not converted.
        			return super.getTableCellRendererComponent(table, "null", isSelected, hasFocus, row, column);
        		}
        		int dataType = DataType.mapType(DataType.findType((String)table.getValueAt(0, column)));
        		// Each value is converted with the type currently in row 0 of its column, so the
        		// preview shows how a newly chosen type reads the data.
        		Object o = DataType.createObject(value.toString(), dataType);
        		return super.getTableCellRendererComponent(table, o, isSelected, hasFocus, row, column);
        	}
        }
	}
}
