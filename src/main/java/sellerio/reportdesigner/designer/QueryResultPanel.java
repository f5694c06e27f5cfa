/*
 * Shows a read-only grid of query results built from an array of ColData columns. The constructor
 * copies up to rowNo values per column into a string matrix and hands it to a JTable inside a
 * scroll pane. Row 0 of the matrix holds each column's type name and column 0 holds a 1-based row
 * index. The inner renderer draws that top row and index column as buttons and every other cell as
 * a label coloured by selection.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import sellerio.common.util.internal.DataType;
import sellerio.reportdesigner.report.ColData;

// ---------------------------------------------------------
// Query Result Panel
// ---------------------------------------------------------
public class QueryResultPanel extends JPanel
{
	JScrollPane		scroller;
	public QueryResultPanel (ColData[] colData)
	{
		// Uses the row count of the first column as the limit, so every row held by colData[0] is
		// shown.
		this (colData, colData[0].getSize());
	}
	public QueryResultPanel (ColData[] colData, int rowNo)
	{
		// Clamps rowNo to the rows actually held; e.g. rowNo 500 with 120 rows gives a 121-row
		// grid, counting the type row.
		int actualSize = colData[0].getSize();
		if (rowNo > actualSize)
			rowNo = actualSize;
		int fieldNo = colData.length -1;		
		String[] name = new String[fieldNo + 1];
		// Row 0 and column 0 are extra slots for the type row and index column, so grid positions
		// are one higher than colData indexes.
		String[][] data = new String[rowNo + 1][fieldNo + 1];
		name[0] = "INDEX";
		for (int i = 1; i <= fieldNo; i++)
		{
			name[i] = colData[i-1].getName().trim();
		}
		data[0][0] = "TYPE";
		for (int i = 1; i <= fieldNo; i++)
		{
			data[0][i] = DataType.getTypeName(colData[i-1].getOriginalDataType());
		}
		for (int i = 1; i <= rowNo; i++)
		{
			data[i][0] = i + "";
			for (int j = 1; j <= fieldNo; j++)
			{
				Object obj = colData[j-1].getData(i-1); 
				// A null value is shown as the text "null" rather than as an empty cell.
				if (obj != null)
					data[i][j] = obj.toString().trim(); 
				else
					data[i][j] = "null";				
			}
		}
		JTable table = new JTable(data, name);
		table.setGridColor(Color.lightGray);
		table.setCellSelectionEnabled(true);
		table.getTableHeader().setReorderingAllowed(false);
		JTextField notEditableField = new JTextField();
		notEditableField.setEditable(false);
		notEditableField.setHorizontalAlignment(JTextField.LEFT);
		DefaultCellEditor noEditor = new DefaultCellEditor(notEditableField);
		table.setCellEditor(noEditor);
		MyRenderer myRenderer = new MyRenderer();
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			table.getColumnModel().getColumn(i).setCellRenderer(myRenderer);
			table.getColumnModel().getColumn(i).setCellEditor(noEditor);
		}
		// Columns keep their own widths instead of being squeezed into the viewport, so wide
		// results scroll horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scroller = new JScrollPane();
		scroller.getViewport().add(table);
		scroller.getViewport().setBackground(table.getBackground());
		setLayout(new BorderLayout());
		add("Center", scroller);
	}
	private class MyRenderer implements TableCellRenderer
	{
	    private JTextField text = new JTextField("TEMP");
	    public MyRenderer() {}
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {
	    	// Row 0 and column 0 hold the type names and indexes, so they are drawn as buttons to
	    	// look like headers.
	    	if (row == 0 || column == 0)
	    	{
	    		return new JButton(value.toString());
			}
			else
			{
				JLabel label = new JLabel(value.toString());
				label.setOpaque(true);
				if (isSelected)
				{
					// Borrows the selection colours of a text field that is never displayed, so
					// selected cells match the look and feel's text selection.
					label.setBackground(text.getSelectionColor());
					label.setForeground(text.getSelectedTextColor());
				}
				else
				{
					label.setBackground(table.getBackground());
					label.setForeground(table.getForeground());
				}		
				return label;
			}
	    }
    }
}
